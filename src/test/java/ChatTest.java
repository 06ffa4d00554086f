import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * On the world view '#' opens the chat input; a line typed on the keypad by multi-tap goes
 * to the server on the world channel, comes back into the chat log and over the hero's head.
 */
public class ChatTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void lineTypedOnTheKeypadIsSaidAndComesBack() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null);
        Emulator.press(35);
        assertTrue("the input is open", context.keypadInput.open);
        // c: 2 three times, h: 4 twice, à: 2 four times, o: 6 three times.
        Emulator.press('2', '2', '2', '4', '4', '2', '2', '2', '2', '6', '6', '6');
        assertEquals("chào", context.keypadInput.text);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the line back in the log", () -> worldLine(context.chat) != null);

        Wire sent = Emulator.game.last(ChatLog.CMD_CHAT);
        assertEquals("world channel", 0, sent.i8());
        assertEquals("no target", "", sent.str());
        assertEquals("chào", sent.str());
        assertEquals("[Thế giới]Long:chào", worldLine(context.chat).fullText);
        assertTrue("said over the hero's head", context.hero.bubble != null);
    }

    /** The first line of the world channel in the log (NPCs near the hero may add lines too). */
    private static ChatPanel worldLine(ChatLog log) {
        for (int i = 0; i < log.lines.size(); i++) {
            if (((ChatPanel) log.lines.elementAt(i)).colorKey == 0) {
                return (ChatPanel) log.lines.elementAt(i);
            }
        }
        return null;
    }
}

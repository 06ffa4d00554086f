import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * On the world view '#' opens the chat input; a line typed on the keypad by multi-tap goes
 * to the server on the world channel, comes back into the chat log and over the hero's head.
 * Once a channel is chosen in the main menu's "Kênh phát biểu", '#' opens the line on it and the
 * line goes out and comes back on that channel.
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
        Emulator.waitUntil("the line back in the log", () -> line(context.chat, 0) != null);

        Wire sent = Emulator.game.last(ChatLog.CMD_CHAT);
        assertEquals("world channel", 0, sent.i8());
        assertEquals("no target", "", sent.str());
        assertEquals("chào", sent.str());
        assertEquals("[Thế giới]Long:chào", line(context.chat, 0).fullText);
        assertTrue("said over the hero's head", context.hero.bubble != null);

        // "9. Hệ thống", "4. Kênh phát biểu", "5. Gia đình" (channel 4), then back to the map.
        Emulator.press(Emulator.LEFT_SOFT, '9', Emulator.FIRE, '4', Emulator.FIRE);
        Emulator.waitUntil("the channels", () -> context.menuVisible && context.subMenu.mode == 1);
        Emulator.press('5');
        Emulator.waitUntil("the channel chosen", () -> Emulator.game.last(GameContext.CMD_CHANNEL) != null);
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the map", () -> context.screen.screenId == 10);
        Emulator.press(35, '2', '2', '2', '4', '4', '2', '2', '2', '2', '6', '6', '6', Emulator.FIRE);
        Emulator.waitUntil("the family line back in the log", () -> line(context.chat, 4) != null);
        assertEquals("family channel", 4, Emulator.game.last(ChatLog.CMD_CHAT).i8());
        assertEquals("[Gia đình]Long:chào", line(context.chat, 4).fullText);
    }

    /** The first line of channel in the log (NPCs near the hero may add lines too). */
    private static ChatPanel line(ChatLog log, int channel) {
        for (int i = 0; i < log.lines.size(); i++) {
            if (((ChatPanel) log.lines.elementAt(i)).colorKey == channel) {
                return (ChatPanel) log.lines.elementAt(i);
            }
        }
        return null;
    }
}

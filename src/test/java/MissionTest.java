import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Bà Lý, up the map, shows her mission's status icon; when the hero walks within her
 * range she says her text with her mission, named by MissionText, in the chat log.
 */
public class MissionTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void npcShowsItsMissionAndSpeaksWhenTheHeroComesNear() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("Bà Lý on the map", () -> context.world != null && context.world.getEntity(5002, (byte) 2) != null);
        MissionNpc npc = (MissionNpc) context.world.getEntity(5002, (byte) 2);
        assertEquals("status icon 0", 0, npc.iconIndex);
        assertFalse("out of her range at first", npc.inRange());
        assertEquals(null, line(context.chat));

        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess();
        display.keyPressed(Emulator.UP);
        Emulator.waitUntil("the hero within her range", npc::inRange);
        display.keyReleased(Emulator.UP);
        Emulator.waitUntil("her line", () -> line(context.chat) != null);
        assertEquals("[Hệ thống]Bà Lý:Con thỏ rừng ăn hết rau của ta, giúp ta bắt nó nhé!"
                + " (Các nhiệm vụ chính, Thu thập: Chưa xong)", line(context.chat).fullText);
    }

    /** Bà Lý's line in the chat log, or null. */
    private static ChatPanel line(ChatLog log) {
        for (int i = 0; i < log.lines.size(); i++) {
            ChatPanel message = (ChatPanel) log.lines.elementAt(i);
            if ("Bà Lý".equals(message.prefix)) {
                return message;
            }
        }
        return null;
    }
}

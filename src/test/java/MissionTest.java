import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Bà Lý, up the map, shows her mission's status icon; when the hero walks within her
 * range she says her text with her mission, named by MissionText, in the chat log. Her dialog's
 * confirm accepts the mission, and main menu 5 shows it on the mission page: the page's keys
 * change the tab and the row, and the mission is the selected row of its category's tab.
 */
public class MissionTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void npcShowsItsMissionAndSpeaksAndTheAcceptedMissionIsOnTheMissionPage() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("Bà Lý on the map", () -> context.world != null && context.world.getEntity(5002, (byte) 2) != null);
        MissionNpc npc = (MissionNpc) context.world.getEntity(5002, (byte) 2);
        assertEquals("status icon 0", 0, npc.iconIndex);
        assertFalse("out of her range at first", npc.inRange());
        assertEquals(null, line(context.chat));

        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess();
        MissionNpc lao = (MissionNpc) context.world.getEntity(5001, (byte) 2);
        display.keyPressed(Emulator.UP);
        Emulator.waitUntil("the hero within her range only", () -> npc.inRange() && !lao.inRange());
        display.keyReleased(Emulator.UP);
        Emulator.waitUntil("her line", () -> line(context.chat) != null);
        assertEquals("[Hệ thống]Bà Lý:Con thỏ rừng ăn hết rau của ta, giúp ta bắt nó nhé!"
                + " (Các nhiệm vụ chính, Thu thập: Chưa xong)", line(context.chat).fullText);

        // Fire talks to her; her dialog's confirm sends the mission id (691), the list comes back.
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("her dialog", () -> context.menuVisible && context.serverDialog instanceof OptionDialog);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the accepted mission", () -> context.tasks.size() == 1);
        stub.Wire accept = Emulator.game.last(GameContext.CMD_ACCEPT_MISSION);
        assertEquals(true, accept.bool());
        assertEquals(1, accept.i8());
        assertEquals(1, accept.i8());

        MenuSteps.open(context, '5', -1, 180);
        Task task = (Task) context.tasks.elementAt(0);
        assertEquals("Bắt thỏ rừng", task.name);
        assertEquals("Thu thập: Chưa xong", MissionText.types[task.type] + ": " + MissionText.statuses[task.status]);
        // Left and right change the tab, round the categories; down selects the tab's next mission.
        Emulator.press(Emulator.LEFT);
        assertEquals("Công việc hàng ngày", MissionText.categories[context.missionTab]);
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals("Nhiệm vụ", MissionText.categories[context.missionTab]);
        Emulator.press(Emulator.LEFT, Emulator.DOWN);
        assertEquals("Các nhiệm vụ chính", MissionText.categories[context.missionTab]);
        assertEquals("the mission's tab", task.category, context.missionTab);
        assertEquals("the selected row", task.id, context.missionId);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("back to the menu", 11, context.screen.screenId);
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

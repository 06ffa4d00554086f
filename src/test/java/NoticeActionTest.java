import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The actions of the '*' key's notices (ChatPanel2.executeAction): kinds 1, 2, 15, 17, 19, 20, 22
 * and 25 reach the game server as request 700 + kind and its answer shows as a system line; kind 3
 * locks the hero onto a unit of the map, kind 9 asks for a player's details (196) and shows them.
 */
public class NoticeActionTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void eachActionReachesTheServerAndItsAnswerShows() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Vector queue = (Vector) Emulator.field(context.events, "messages");
        Emulator.waitUntil("the notices", () -> queue.size() == 13);
        // Rows 4 to 13 hold kinds 1, 2, 3, 9, 17, 19, 20, 22, 25 and 15; acting from the bottom up
        // leaves the rows above in place.
        assertEquals("the stance", 1, act(context, 13, 715, "Đã chuyển sang thế chiến đấu 1.").i32());
        act(context, 12, 725, "Đã làm mới: 11 thông báo còn lại.");
        Wire place = act(context, 11, 722, null);
        assertEquals(LayoutConstants.fourThirdsOf(context.hero.cursorY), place.i16());
        assertEquals(LayoutConstants.fourThirdsOf(context.hero.cellSize), place.i16());
        act(context, 10, 720, context.hero.codeName + ", cấp " + context.hero.level + ": đã cập nhật.");
        act(context, 9, 719, "Đã đổi 100 lượng bạc lấy 10 vàng: còn 900 bạc, 10 vàng.");
        assertEquals(7010, act(context, 8, 717, "Bạn đã nhận quà của Hắc Hổ.").i32());
        // Kind 9: the details of Tiểu Long (7002) show over the map until a key closes them.
        Wire details = act(context, 7, 196, null);
        assertEquals(7002, details.i32());
        Emulator.waitUntil("the details", () -> context.screen.detailText != null);
        Emulator.press(Emulator.FIRE);
        assertFalse(context.screen.showingDetail);
        // Kind 3: the hero locks onto Thỏ rừng (7001, a map unit); its notice stays.
        act(context, 6, -1, null);
        Emulator.waitUntil("the lock", () -> context.world.targetId == 7001 && context.world.targetType == 9);
        assertEquals(6, queue.size());
        assertEquals(7004, act(context, 5, 702, "Bạn đã chào lại Tiểu Mai.").i32());
        Wire mode = act(context, 4, 701, "Tiểu Long: đã chọn chế độ -2.");
        assertEquals(7002, mode.i32());
        assertEquals(-2, mode.i8());
        // The server closed the notices the client keeps (1, 2, 25); the lock's stays.
        Emulator.waitUntil("four notices left", () -> queue.size() == 4 && Emulator.game.events.open.size() == 4);
    }

    /**
     * Opens '*', acts on the notice of row (confirming it), waits for request command (none for
     * -1) and for the system line (when given), and returns the request.
     */
    private static Wire act(GameContext context, int row, int command, String line) throws Exception {
        Emulator.press(42);
        for (int i = 1; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        if (command == -1) {
            return null;
        }
        Emulator.waitUntil("request " + command, () -> Emulator.game.last(command) != null);
        if (line != null) {
            Emulator.waitUntil(line, () -> shown(context, "[Hệ thống]" + line));
        }
        return Emulator.game.last(command);
    }

    private static boolean shown(GameContext context, String text) {
        for (int i = 0; i < context.chat.lines.size(); i++) {
            if (text.equals(((ChatPanel) context.chat.lines.elementAt(i)).fullText)) {
                return true;
            }
        }
        return false;
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The family's member list (373, page 112); a member's details ('0') close back
 * onto the list, and the management popup sets the member's post (378). A player invited from
 * the list's popup who joins (372) shows in the open list, its cursor on the same row.
 */
public class FamilyTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void memberListSetsAMembersPost() throws Exception {
        GameContext context = Social.open(0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the member list", () -> context.screen.screenId == 112 && !context.isBusy());
        Wire list = Emulator.game.last(373);
        assertEquals("first page", 0, list.i8());
        assertEquals("the hero's family", 11, list.i32());
        TableView table = context.screen.getCell(0);
        assertEquals(3, table.getRowCount());
        assertEquals("Tiểu Long", Social.cell(table, 1, 0));

        Emulator.press(Emulator.DOWN, '0');
        Emulator.waitUntil("Tiểu Long's details", () -> context.screen.detailText != null);
        // Closed, the details leave the list to take the keys again, its cursor on Tiểu Long.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.FIRE, '7', '1', '1');
        Emulator.waitUntil("the new post", () -> "Phó tộc trưởng".equals(Social.cell(context.screen.getCell(0), 1, 1)));
        Wire sent = Emulator.game.last(378);
        assertEquals("Tiểu Long", 7002, sent.i32());
        assertEquals("Phó tộc trưởng", 1, sent.i8());
        assertEquals(112, context.screen.screenId);
        assertEquals("the cursor stays", 1, context.screen.getCell(0).getSelectedIndex());

        // "1. Thêm thành viên", typed "tieu phong" (the o is let go before the n on the same key).
        Emulator.press(Emulator.FIRE, '1', '8', '4', '4', '4', '3', '3', '8', '8', '0', '7', '4', '4', '6', '6', '6');
        Emulator.waitUntil("the o taken", () -> Emulator.number(GameController.getDataStore(), "repeatCount") == 10);
        Emulator.press('6', '6', '4', Emulator.FIRE);
        Emulator.waitUntil("Tiểu Phong in the list", () -> context.screen.getCell(0).getRowCount() == 4);
        assertEquals("Tiểu Phong", Social.cell(context.screen.getCell(0), 3, 0));
        assertEquals("the cursor stays", 1, context.screen.getCell(0).getSelectedIndex());
    }
}

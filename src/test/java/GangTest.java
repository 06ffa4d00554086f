import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gang's member list (537, page 75); its popup, moved through, lists the
 * gang's families (99).
 */
public class GangTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void memberListPopupListsTheFamilies() throws Exception {
        GameContext context = Social.open(1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the member list", () -> context.screen.screenId == 75 && !context.isBusy());
        assertEquals(5, context.screen.getCell(0).getRowCount());
        assertEquals("Hắc Hổ", Social.cell(context.screen.getCell(0), 3, 0));

        // Moving in the popup keeps its items.
        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, '6');
        Emulator.waitUntil("the family list", () -> Emulator.number(context.guildScreen, "state") == 2 && !context.isBusy());
        assertEquals("first page", 0, Emulator.game.last(99).i8());
        TableView table = context.screen.getCell(0);
        assertEquals(2, table.getRowCount());
        assertEquals("Thanh Long", Social.cell(table, 0, 0));
        assertEquals("Hắc Phong", Social.cell(table, 1, 0));
    }
}

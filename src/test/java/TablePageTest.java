import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * A server table menu (MenuScreen2) asks for its next page with the page byte alone, and the page
 * comes with the icon of its first row.
 */
public class TablePageTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void pageRequestIsTheOneByteAlone() throws Exception {
        GameContext context = InGame.toNpcDialog();
        // The ninth link, "Bảng hàng", opens the table.
        for (int i = 0; i < 8; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the table", () -> context.menuVisible && context.tableMenu != null);
        MenuScreen2 first = context.tableMenu;
        assertEquals("Cửa hàng 1/2", Emulator.field(first, "title"));

        Emulator.press(Emulator.RIGHT);
        Emulator.waitUntil("the second page", () -> context.tableMenu != first && context.menuVisible);
        assertEquals("Cửa hàng 2/2", Emulator.field(context.tableMenu, "title"));
        // The first row's icon 0; its bank was asked for when the first page came.
        TableView table = (TableView) ((WidgetContainer) Emulator.field(context.tableMenu, "list")).getItem((byte) 0);
        assertNotNull("the icon", Emulator.field(table.getRow(0)[0], "icon"));
        assertNull(Emulator.field(table.getRow(1)[0], "icon"));
        Wire sent = Emulator.game.last(594);
        assertEquals("the next page", 3, sent.i8());
        assertFalse("and nothing else", sent.more());
    }
}

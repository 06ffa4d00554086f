import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * A server table menu (MenuScreen2) asks for its next page with the page byte alone, and the page
 * comes.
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
        Wire sent = Emulator.game.last(594);
        assertEquals("the next page", 3, sent.i8());
        assertFalse("and nothing else", sent.more());
    }
}

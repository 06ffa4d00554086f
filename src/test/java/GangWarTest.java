import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The gang war's schedule command (113) asks for 564, whose reply opens page 164. */
public class GangWarTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void scheduleOpensItsPage() throws Exception {
        GameContext context = Social.open(2);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the schedule", () -> context.screen.screenId == 164);
        assertEquals("the request", 0, Emulator.game.last(564).bytes().length);
        TableView table = context.screen.getCell(0);
        assertEquals(2, table.getRowCount());
        assertEquals("Bạch Hổ", Social.cell(table, 0, 0));
        assertEquals("Thiên Ưng", Social.cell(table, 0, 1));
        assertEquals("Thứ bảy 20:00", Social.cell(table, 0, 2));
    }
}

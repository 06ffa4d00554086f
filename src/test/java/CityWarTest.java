import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The city war's town battle list (106, 552, page 161); its popup declares war
 * on the gang of the row (562), and the answer shows on the status line.
 */
public class CityWarTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void townListDeclaresWar() throws Exception {
        GameContext context = Social.open(3);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the town battle list", () -> context.screen.screenId == 161);
        TableView table = context.screen.getCell(0);
        assertEquals(2, table.getRowCount());
        assertEquals("Thiên Ưng", Social.cell(table, 1, 0));
        assertEquals("6000", Social.cell(table, 1, 1));

        Emulator.press(Emulator.DOWN, Emulator.FIRE, '2');
        Emulator.waitUntil("the answer", () -> "Đã tuyên chiến với Thiên Ưng".equals(Emulator.field(context.screen, "statusText")));
        Wire sent = Emulator.game.last(562);
        assertEquals(0, sent.i8());
        assertEquals(0, sent.i8());
        assertEquals("Thiên Ưng", 31, sent.i32());
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The city war's town battle list (106, 552, page 161); its popup declares war
 * on the gang of the row (562), and the answer shows on the status line. On the battlefield
 * page (162) the popup's second option makes the chosen member a battlefield's deputy (559).
 */
public class CityWarTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void townListDeclaresWarAndBattlefieldTakesADeputy() throws Exception {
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

        // The popup closed, back to "Xã hội", the city war again and "6. Battlefield cài đặt"
        // (557, page 162); Battlefield2, its popup's second option, the deputy, then the first
        // member, Long.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT, Emulator.FIRE);
        Emulator.waitUntil("the commands", () -> context.screen.screenId == 18);
        Emulator.press('6', Emulator.FIRE);
        Emulator.waitUntil("the battlefields", () -> context.screen.screenId == 162);
        Emulator.press(Emulator.DOWN, Emulator.FIRE, '2');
        Emulator.waitUntil("the members", () -> Emulator.number(context.townListScreen, "listMode") == 1 && !context.isBusy());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the answer", () -> "Đã thiết lập chỉ huy phó Long".equals(Emulator.field(context.screen, "statusText")));
        sent = Emulator.game.last(559);
        assertEquals("Battlefield2", 2, sent.i32());
        assertEquals("the deputy", 2, sent.i8());
        assertEquals("Long", 101, sent.i32());
        assertArrayEquals(new int[] {2, 0, 101}, Emulator.game.wars.battlefields.get(1));
    }
}

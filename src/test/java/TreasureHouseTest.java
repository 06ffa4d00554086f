import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The treasure house. Its prices (635) are answered by the opening request (633 action 0, page
 * 190, the prizes, '0' shows one); "Mở" enters it (633 action 1) and fire on a closed slot picks
 * it (633 action 2), which opens the slot on its prize.
 */
public class TreasureHouseTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void enteringAndPickingASlotOpensItsPrize() throws Exception {
        GameContext context = Activity.open('4');
        Emulator.waitUntil("the prizes", () -> context.screen.screenId == 190 && !context.isBusy());
        TreasureHouse house = context.treasureHouse;
        assertEquals(1, house.mode);
        Wire open = Emulator.game.last(633);
        assertArrayEquals("open at the first price", new int[] {0, 0, 10, context.hero.unitId},
                new int[] {open.i8(), open.i8(), open.i8(), open.i32()});

        // Down to the "Mở" button (8) and in.
        Activity.viewItem(context, 190);
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the closed slots", () -> house.mode == 2 && !context.isBusy());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the pick", () -> !context.isBusy() && ((int[]) Emulator.field(house, "unlocked"))[0] == 1);
        Wire pick = Emulator.game.last(633);
        assertEquals("action 2", 2, pick.i8());
        pick.i8();
        pick.i8();
        pick.i32();
        assertEquals("slot 0", 0, pick.i8());
        assertEquals("Bình máu nhỏ", ((String[][]) Emulator.field(house, "items"))[0][4]);
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Qi (page 175). Lianqi refines a new qi into the bag (636); upgrading it (639)
 * swallows another qi, which leaves the bag (638); the collection takes a qi of its slot's element
 * (637). The qi sea's item view ('0') closes on the right soft key, which then leaves the page.
 */
public class QiTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void refineUpgradeAndCollect() throws Exception {
        GameContext context = CraftingTest.toMainMenu();
        // "4. Tu luyện", its third feature "Lianqi", then the view "1.Lianqi"
        Emulator.press('4', Emulator.FIRE, '3', Emulator.FIRE, '1');
        Emulator.waitUntil("the refining options", () -> context.screen.screenId == 175 && !context.isBusy());
        assertEquals("the options", -1, Emulator.game.last(636).i8());

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the new qi", () -> context.bag.buffs[4] != null && !context.isBusy());
        assertEquals("refined with option 0", 0, Emulator.game.last(636).i8());
        assertEquals("Khí Kim", context.bag.buffs[4].name);
        assertArrayEquals("its experience, the next level's and its power", new int[] {0, 50, 15},
                new int[] {context.bag.buffs[4].minValue, context.bag.buffs[4].maxValue, context.bag.buffs[4].defaultValue});

        // down to the qi list, whose cursor is on the new qi: upgrade it, swallowing the first qi
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the upgrade view", () -> Emulator.number(context.gasScreen, "state") == 2 && !context.isBusy());
        Wire view = Emulator.game.last(639);
        assertArrayEquals("the bag's qi 4", new byte[] {0, 4}, new byte[] {view.i8(), view.i8()});
        Emulator.press(Emulator.FIRE, Emulator.LEFT_SOFT, Emulator.FIRE);
        Emulator.waitUntil("the swallowed qi gone", () -> context.bag.buffs[0] == null && !context.isBusy());
        Wire swallow = Emulator.game.last(638);
        assertArrayEquals("qi 4 swallows qi 0", new byte[] {0, 4, 1, 0},
                new byte[] {swallow.i8(), swallow.i8(), swallow.i8(), swallow.i8()});
        assertEquals("its experience", 20, context.bag.buffs[4].minValue);

        // back to the options, the main menu, and the collection: Kim's first slot takes a Kim qi
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the options again", () -> !context.isBusy());
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.FIRE, '3', Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the collected qi", () -> context.hero.skillSlots[0] != null && !context.isBusy());
        assertEquals("Khí Kim nhỏ", context.hero.skillSlots[0].name);
        assertNull("out of the bag", context.bag.buffs[2]);
        assertEquals("Đã đặt Khí Kim nhỏ", Emulator.field(context.screen, "statusText"));

        // back to the main menu, Lianqi's qi sea and the view of its first qi
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.FIRE, '2');
        Activity.viewItem(context, 175);
    }
}

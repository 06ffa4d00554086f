import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Synthesis (page 170). The chosen material (607) is synthesised once the player
 * and then the server's question are confirmed (608); the bag and the view show the result. A
 * second synthesis asks the server's question again.
 */
public class SynthesisTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void synthesiseTwiceEachTimeConfirmingTheServersQuestion() throws Exception {
        GameContext context = CraftingTest.toMainMenu();
        Emulator.press('6', Emulator.FIRE, '2', Emulator.FIRE);
        Emulator.waitUntil("the materials", () -> context.screen.screenId == 170 && !context.isBusy());
        assertEquals("Đá thô", context.screen.getSlot(0).getSelectedItem().name);

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the chosen material", () -> Emulator.number(context.craftScreen2, "selectedIndex") == 0);
        assertEquals("Đá thô 10/2；", ((String[]) Emulator.field(context.craftScreen2, "requirementLines"))[0]);
        for (int round = 1; round <= 2; round++) {
            Emulator.press(Emulator.FIRE);
            assertTrue("the player's question", context.screen.hasDialog());
            Emulator.press(Emulator.LEFT_SOFT);
            Emulator.waitUntil("the server's question", () -> context.craftScreen2.isPending());
            assertEquals("asked the server first", -1, choice());
            Emulator.press(Emulator.LEFT_SOFT);
            int left = 10 - 2 * round;
            Emulator.waitUntil("the bag after round " + round, () -> context.bag.armors[0].price == left);
            assertEquals("confirmed", 1, choice());
            assertEquals("Đá tinh luyện", context.bag.armors[4].name);
            assertEquals(round, context.bag.armors[4].price);
            Emulator.waitUntil("the view again", () -> !context.isBusy()
                    && ((String[]) Emulator.field(context.craftScreen2, "requirementLines"))[0].equals("Đá thô " + left + "/2；"));
        }
    }

    /** The choice of the last synthesis request: material, multiplier, choice. */
    private static int choice() {
        Wire w = Emulator.game.last(608);
        assertEquals("the material", 0, w.i8());
        assertEquals("once", 1, w.i8());
        return w.i8();
    }
}

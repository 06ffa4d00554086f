import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Gem inlay (page 171). The sword's sockets (605) take a gem into the open socket,
 * the closed one is punched after the server's question and the inlaid gem is removed (606); each
 * time the bag and the dragon's sockets show the result.
 */
public class GemInlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void inlayPunchAndRemove() throws Exception {
        GameContext context = CraftingTest.toMainMenu();
        Emulator.press('6', Emulator.FIRE, '3', Emulator.FIRE);
        assertEquals("the equipment list", 171, context.screen.screenId);
        assertEquals("Kiếm Thanh Phong", context.screen.getSlot(0).getSelectedItem().name);
        DeviceSelectScreen inlay = context.deviceSelectScreen;
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the sockets", () -> Emulator.number(inlay, "stage") == 1 && !context.isBusy());
        assertEquals("the sword", 0, Emulator.game.last(605).i8());

        // socket 1 is open: the gems are offered, Ngọc lam first
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        assertEquals("Ngọc lam", context.screen.getSlot(0).getSelectedItem().name);
        Emulator.press(Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitUntil("the gem in socket 1", () -> socket(inlay, 1).getType() == 2 && !context.isBusy());
        assertEquals("Ngọc lam", socket(inlay, 1).getName());
        assertEquals("one gem used", 2, context.bag.armors[1].price);
        assertAction(0, 1, 1, 1, false);

        // socket 0 is closed: punching it asks the server's question first
        Emulator.press(Emulator.LEFT, Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitUntil("the server's question", () -> context.screen.hasDialog() && !context.isBusy());
        assertAction(0, 0, 0, 1, false);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("socket 0 open", () -> socket(inlay, 0).getType() == 1 && !context.isBusy());
        assertAction(0, 0, 0, 1, true);

        // socket 2 holds Ngọc đỏ: removed, it goes back to the bag
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitUntil("socket 2 open", () -> socket(inlay, 2).getType() == 1 && !context.isBusy());
        assertEquals("Ngọc đỏ", context.bag.armors[4].name);
    }

    private static SettingEntry socket(DeviceSelectScreen inlay, int index) {
        return ((SettingEntry[]) Emulator.field(inlay, "devices"))[index];
    }

    /** The last socket action (606): equipment, socket, action, gem, confirmed. */
    private static void assertAction(int equipment, int socket, int action, int gem, boolean confirmed) {
        Wire w = Emulator.game.last(606);
        assertEquals(equipment, w.i8());
        assertEquals(socket, w.i8());
        assertEquals(action, w.i8());
        assertEquals(gem, w.i8());
        assertEquals(confirmed, w.bool());
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings page turns the experience notice (tab 1, row 5) off; the change is
 * kept in RMS and read back as at the next start.
 */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void aSwitchedOffRowIsKeptAcrossStarts() throws Exception {
        GameContext context = MenuSteps.toWorld();
        MenuSteps.open(context, '9', 1, SettingsScreen.PAGE);
        Emulator.press(Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertFalse(GameResources.isSlotEnabled((byte) 1, (byte) 5));
        assertEquals("Đóng", GameResources.slotLabels[1][5][1]);

        // What a new start finds: the table as built, then GameController.initialize's load.
        GameResources.setSlotEnabled((byte) 1, (byte) 5, true);
        assertTrue(ResourceStore.loadSettings());
        assertFalse(GameResources.isSlotEnabled((byte) 1, (byte) 5));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(11, context.screen.screenId);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The closing row that PopupMenu appends to a server menu (SpriteAnimator2, mode 3) closes the
 * menu without an answer, and the game goes on.
 */
public class ServerMenuCloseTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void closingRowClosesTheMenuAndTheGameGoesOn() throws Exception {
        GameContext context = InGame.toNpcDialog();
        // The eleventh link, "Thực đơn", opens the server menu of two items and the closing row.
        for (int i = 0; i < 10; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the menu", () -> context.menuVisible && context.serverDialog instanceof SpriteAnimator2);

        // Up from the first item wraps to the closing row.
        Emulator.press(Emulator.UP, Emulator.FIRE);
        assertFalse("closed", context.menuVisible);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the NPC's dialog again", () -> context.menuVisible && context.serverDialog instanceof OptionDialog);
        assertEquals("no answer was sent for the closing row", null, Emulator.game.last(596));
    }
}

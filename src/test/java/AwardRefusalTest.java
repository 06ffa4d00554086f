import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Asking for the award again before its time gives the server's refusal on the title
 * frame (AwardScreen stage 1), whose images the role screen had released; any key goes back to
 * the menu.
 */
public class AwardRefusalTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void refusalPageShowsTheMessageAndAnyKeyGoesBack() throws Exception {
        GameContext context = Activity.open('2');
        Emulator.waitUntil("the award", () -> context.screen.screenId == 173);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the countdown", () -> context.busy && !context.isBusy());

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the refusal", () -> context.screen.screenId == 173 && !context.isBusy());
        String message = (String) Emulator.field(context.awardScreen, "errorMessage");
        assertTrue(message, message.endsWith("giây nữa mới nhận được quà."));
        assertFalse("the countdown ends", context.busy);
        int frame = GameContext.frameTick;
        Emulator.waitUntil("the loop draws the page", () -> GameContext.frameTick > frame + 5);

        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("back in the menu", 11, context.screen.screenId);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timed award (610, page 173): '0' shows its item; taking it sends 611, goes back to the menu
 * and starts the countdown to the next award, drawn over the world.
 */
public class AwardTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void takingTheAwardConfirmsItAndStartsTheCountdown() throws Exception {
        GameContext context = Activity.open('2');
        Emulator.waitUntil("the award", () -> context.screen.screenId == 173);
        AwardScreen award = context.awardScreen;
        assertEquals("Túi quà online", Emulator.field(award, "awardTitle"));
        Activity.viewItem(context, 173);
        assertEquals("not taken", null, Emulator.game.last(611));

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the countdown", () -> context.busy && !context.isBusy());
        assertTrue("611 sent", Emulator.game.last(611) != null);
        assertEquals("back in the menu", 11, context.screen.screenId);
        long left = ((Long) Emulator.field(award, "deadline")).longValue() - GameUtil.now();
        assertTrue("about ten minutes left: " + left, left > 590000 && left <= 600000);
    }
}

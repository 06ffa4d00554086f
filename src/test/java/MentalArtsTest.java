import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "Võ tim" lists the mental arts (405) with the one circulating; '0' shows an
 * art's details (406), fire and confirm start circulating the art under the cursor (407), and
 * the same on it stops (408).
 */
public class MentalArtsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void artsShowDetailsAndStartAndStopCirculating() throws Exception {
        GameContext context = MeridianTest.openCultivation(1, 187);
        MenuScreen arts = context.mentalArts;
        assertEquals("three arts", 3, Emulator.number(arts, "count"));
        assertEquals("Dịch Cân Kinh circulates", 0, Emulator.number(arts, "confirmedIndex"));

        Emulator.press('0');
        Emulator.waitUntil("the details", () -> context.screen.isBusy);
        assertEquals(1, Emulator.game.last(406).i32());
        assertEquals("Dịch Cân Kinh", context.infoLines.elementAt(0));
        assertEquals("Nội lực +30", context.infoLines.elementAt(2));

        Emulator.press(Emulator.RIGHT_SOFT, Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitUntil("Cửu Dương Thần Công circulating", () -> Emulator.number(arts, "confirmedIndex") == 1);
        assertEquals(2, Emulator.game.last(407).i32());
        assertEquals(2, Emulator.game.skills.circulating);

        Emulator.press(Emulator.FIRE, Emulator.LEFT_SOFT);
        Emulator.waitUntil("none circulating", () -> Emulator.number(arts, "confirmedIndex") == -1);
        assertTrue(Emulator.game.last(408) != null);
        assertEquals(0, Emulator.game.skills.circulating);
    }
}

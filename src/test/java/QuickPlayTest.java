import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Quick play: notice, the auto-registered account (39), its quick login (22), the game. */
public class QuickPlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void quickPlayRegistersAndEntersTheGame() throws Exception {
        GameScreen screen = Pregame.toTitleMenu();
        Pregame.choose(0);
        Pregame.waitForNotice();
        Emulator.press(Emulator.LEFT_SOFT);
        Pregame.waitForGame(screen);
        assertEquals(Arrays.asList(32, 34, 39, 22), Emulator.login.received.subList(0, 4));
        assertTrue(GameResources.fieldValues[0].startsWith("khach"));
        assertEquals(Emulator.login.account(GameResources.fieldValues[0]).password, GameResources.fieldValues[1]);
    }
}

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** With an account stored, the title menu offers quick login (22), which enters the game. */
public class QuickLoginTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void quickLoginWithTheStoredAccount() throws Exception {
        Emulator.login.register("tester1", "secret1");
        GameScreen screen = Pregame.toTitleMenu();
        Pregame.enterAccount("tester1", "secret1");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the title menu", () -> Pregame.menu().screen == 1);
        assertEquals(2, AccountSecurityScreen.getMappedValue(AccountSecurityScreen.getBindState(), Pregame.menu().selectedIndex));
        Emulator.press(Emulator.FIRE);
        Pregame.waitForGame(screen);
        assertEquals(Arrays.asList(22), Emulator.login.received.subList(0, 1));
    }
}

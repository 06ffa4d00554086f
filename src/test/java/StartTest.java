import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program's start: splash, title (GameScreen state 16), then any key to the title menu. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void startReachesTitleMenu() throws Exception {
        Emulator.waitUntil("the title", () -> Emulator.current() instanceof GameScreen);
        GameScreen title = (GameScreen) Emulator.current();
        Emulator.waitUntil("state 16", () -> Emulator.number(title, "state") == 16);
        Emulator.press(Emulator.FIRE);
        AccountSecurityScreen menu = AccountSecurityScreen.getInstance();
        Emulator.waitUntil("the title menu", () -> Emulator.number(title, "state") == -8 && menu.screen == 1);
        assertEquals("no stored account: quick play is the first entry", 0,
                AccountSecurityScreen.getMappedValue(AccountSecurityScreen.getBindState(), menu.selectedIndex));
    }
}

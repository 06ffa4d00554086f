import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Account login (1, then the device report 23) to the server list, choosing the server,
 * connecting and the in-game canvas; before that, the checks that keep a login from being sent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.login.register("tester1", "secret1");
        Pregame.toTitleMenu();
    }

    @Test
    public void a_emptyFieldsShowTheProgramsOwnMessage() throws Exception {
        Pregame.choose(1);
        Emulator.waitUntil("the account screen", () -> Pregame.menu().screen == 3);
        Emulator.press(Emulator.LEFT, Emulator.FIRE);
        assertEquals(3, Emulator.number(Pregame.login(), "errorCode"));
        assertEquals(0, Emulator.login.received.size());
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the title menu", () -> Pregame.menu().screen == 1);
    }

    @Test
    public void b_wrongPasswordShowsTheServersMessage() throws Exception {
        Pregame.enterAccount("tester1", "wrong11");
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the reply", () -> "Tên người dùng hoặc mật khẩu không đúng".equals(Emulator.field(Pregame.login(), "message")));
        Emulator.waitUntil("the error dialog", () -> Emulator.number(Pregame.login(), "step") == 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the account screen", () -> Pregame.menu().screen == 3);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the title menu", () -> Pregame.menu().screen == 1);
    }

    @Test
    public void c_loginListsServersAndConnects() throws Exception {
        Emulator.login.received.clear();
        Pregame.enterAccount("tester1", "secret1");
        Emulator.press(Emulator.FIRE);
        GameScreen screen = (GameScreen) Emulator.current();
        Emulator.waitUntil("the server list", () -> Emulator.number(screen, "state") == 6);
        String[][] servers = (String[][]) Emulator.field(screen, "serverList");
        assertEquals("Máy chủ thử nghiệm", servers[0][1]);
        Emulator.waitUntil("the device report", () -> Emulator.login.received.contains(23));
        assertEquals(Arrays.asList(1, 23), Emulator.login.received.subList(0, 2));
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("connecting", () -> Emulator.number(screen, "state") == 22);
        Pregame.waitForGame(screen);
        assertEquals(1, GameResources.menuState);
    }
}

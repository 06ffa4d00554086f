import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Registration (2): the form's own checks, a taken name, then a new account that plays. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.login.register("taken01", "secret1");
        Pregame.toTitleMenu();
        Pregame.choose(1);
        Emulator.waitUntil("the account screen", () -> Pregame.menu().screen == 3);
        Emulator.press(Emulator.FIRE);
        Pregame.waitForNotice();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the registration form", () -> Emulator.current() instanceof AccountActionForm);
    }

    @Test
    public void a_passwordsThatDifferAreRefusedByTheForm() throws Exception {
        AccountActionForm form = (AccountActionForm) Emulator.current();
        Emulator.fill("newbie1", "secret1", "secret2");
        Emulator.command("confirmCommand");
        Emulator.waitUntil("the alert", () -> Emulator.current() instanceof Alert);
        assertEquals("Hai mật khẩu là không phù hợp.", ((Alert) Emulator.current()).getString());
        assertFalse(Emulator.login.received.contains(2));
        Emulator.waitUntil("the form", () -> Emulator.current() == form);
    }

    @Test
    public void b_aTakenNameGetsASuggestion() throws Exception {
        Emulator.fill("taken01", "secret1", "secret1");
        Emulator.command("confirmCommand");
        Emulator.waitUntil("the reply", () -> "Tài khoản đã tồn tại".equals(Emulator.field(Pregame.login(), "message")));
        assertEquals("taken011", Emulator.field(Pregame.login(), "pendingText"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the form again", () -> Emulator.current() instanceof AccountActionForm);
    }

    @Test
    public void c_aNewAccountIsRegisteredAndPlays() throws Exception {
        GameScreen screen = (GameScreen) GameController.getInstance().getGameScreen();
        Emulator.fill("newbie1", "secret1", "secret1");
        Emulator.command("confirmCommand");
        Pregame.waitForGame(screen);
        assertNotNull(Emulator.login.account("newbie1"));
        assertEquals("newbie1", GameResources.fieldValues[0]);
        int registration = Emulator.login.received.lastIndexOf(2);
        assertEquals(22, (int) Emulator.login.received.get(registration + 1));
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Password change (14) and a personal-centre form (set the advanced password, 20). */
public class AccountSecurityTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void passwordChangeAndAdvancedPassword() throws Exception {
        Emulator.login.register("tester1", "secret1");
        Pregame.toTitleMenu();
        Pregame.enterAccount("tester1", "secret1");
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the password form", () -> Emulator.current() instanceof AccountActionForm);
        Emulator.fill("tester1", "secret1", "secret2", "secret2");
        Emulator.command("confirmCommand");
        Emulator.waitUntil("the reply", () -> "Thay đổi mật khẩu thành công".equals(Emulator.field(Pregame.login(), "message")));
        assertEquals("secret2", Emulator.login.account("tester1").password);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the account screen", () -> Pregame.menu().screen == 3);

        Emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitUntil("the personal centre", () -> Pregame.menu().screen == 19);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the advanced password form", () -> Emulator.current() instanceof AccountActionForm);
        Emulator.fill("tester1", "secret2", "adv123", "adv123");
        Emulator.command("confirmCommand");
        Emulator.waitUntil("the reply", () -> "Thiết lập mật khẩu cấp cao thành công".equals(Emulator.field(Pregame.login(), "message")));
        assertEquals("adv123", Emulator.login.account("tester1").advanced);
    }
}

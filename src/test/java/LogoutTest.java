import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leaving the session, by the back key of the role list or by the log-out dialog (428,
 * GameContext.reset), shows the login screens: they log in again (1, 23) to the server list,
 * and choosing the server shows the role list again.
 */
public class LogoutTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void backAndLogOutReturnToTheServerListAndTheRoles() throws Exception {
        InGame.toRoleList();
        Emulator.press(Emulator.RIGHT_SOFT);
        GameContext context = loginAgain();

        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the hero by Lão Trương", () -> context.world != null
                && ((MissionNpc) context.world.getEntity(5001, (byte) 2)).inRange());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the NPC's dialog", () -> context.menuVisible);
        // The last link, "Đăng xuất", opens dialog 428; its left soft key logs out.
        for (int i = 0; i < 12; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the log-out dialog", () -> context.screen.hasDialog());
        Emulator.press(Emulator.LEFT_SOFT);
        loginAgain();
    }

    /** The login screens log in again to the server list; fire on it shows the role list. */
    private static GameContext loginAgain() throws Exception {
        Emulator.waitUntil("the login screens", () -> Emulator.current() instanceof GameScreen);
        GameScreen screen = (GameScreen) Emulator.current();
        Emulator.waitUntil("the server list", () -> Emulator.number(screen, "state") == 6);
        int n = Emulator.login.received.size();
        assertEquals(Arrays.asList(1, 23), Emulator.login.received.subList(n - 2, n));
        Emulator.press(Emulator.FIRE);
        return InGame.roleList();
    }
}

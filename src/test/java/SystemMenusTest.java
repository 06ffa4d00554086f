import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Main menu "9. Hệ thống": the title (3), chat channel (4) and system (5) menus, whose entries the
 * server sends (760). A title and a channel go to the server (761, 762) and show; the system
 * commands tell the hero's place (763), send a feedback line, clear the chat, free the screen and
 * lead back to the login screens, from which the role list comes again.
 */
public class SystemMenusTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void titleChannelAndSystemMenus() throws Exception {
        GameContext context = MenuSteps.toWorld();
        Emulator.press(Emulator.LEFT_SOFT, '9', Emulator.FIRE, '3', Emulator.FIRE);
        waitForMenu(context, 0);
        // "1. Cấp bậc" opens the level titles; "2. Hiệp khách".
        Emulator.press('1', '2');
        waitForStatus(context, "Danh hiệu: Hiệp khách");
        assertEquals(2, Emulator.game.last(GameContext.CMD_TITLE).i32());
        assertEquals("Hiệp khách", context.screen.currentTitle);
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        assertFalse(context.menuVisible);
        assertEquals(11, context.screen.screenId);

        Emulator.press('4', Emulator.FIRE);
        waitForMenu(context, 1);
        Emulator.press('5');
        waitForStatus(context, "Kênh phát biểu: Gia đình");
        assertEquals(4, Emulator.game.last(GameContext.CMD_CHANNEL).i32());
        assertEquals("Gia đình", context.screen.currentChannel);
        assertEquals(4, context.screen.canSell);
        Emulator.press(Emulator.RIGHT_SOFT);

        Emulator.press('5', Emulator.FIRE);
        waitForMenu(context, 2);
        Emulator.press('1');
        waitForStatus(context, "Long ở (200, 150).");
        Wire command = Emulator.game.last(GameContext.CMD_SYSTEM);
        assertEquals(0, command.i8());
        assertEquals("", command.str());
        // "3. Góp ý": o (6 three times), k (5 twice).
        Emulator.press('3', '6', '6', '6', '5', '5', Emulator.FIRE);
        waitForStatus(context, "Đã nhận góp ý: ok");
        command = Emulator.game.last(GameContext.CMD_SYSTEM);
        assertEquals(2, command.i8());
        assertEquals("ok", command.str());
        assertTrue(context.chat.lines.size() > 0);
        Emulator.press('6');
        assertEquals(0, context.chat.lines.size());
        Emulator.press('5');
        assertFalse(context.menuVisible);

        Emulator.press(Emulator.FIRE);
        waitForMenu(context, 2);
        Emulator.press('4');
        Emulator.waitUntil("the server list", () -> Emulator.current() instanceof GameScreen
                && Emulator.number(Emulator.current(), "state") == 6);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the role list", () -> Emulator.current() instanceof GameScreen2
                && ((GameScreen2) Emulator.current()).gameState.roleScreen != null
                && Emulator.number(((GameScreen2) Emulator.current()).gameState.roleScreen, "screenState") == 7);
    }

    private static void waitForMenu(GameContext context, int mode) throws Exception {
        Emulator.waitUntil("menu " + mode, () -> context.menuVisible && context.subMenu.mode == mode);
    }

    private static void waitForStatus(GameContext context, String text) throws Exception {
        Emulator.waitUntil(text, () -> text.equals(Emulator.field(context.screen, "statusText")));
    }
}

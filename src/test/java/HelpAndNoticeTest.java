import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Title menu: the help pages (/help.bin, netHelp.bin), then the server notice page (32, 34). */
public class HelpAndNoticeTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void helpPagesThenNoticePage() throws Exception {
        Pregame.toTitleMenu();
        AccountSecurityScreen menu = Pregame.menu();
        Pregame.choose(4);
        Emulator.waitUntil("the help screen", () -> menu.screen == 4);
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        WidgetContainer titles = (WidgetContainer) Emulator.field(menu, "helpMenu");
        assertEquals(2, titles.focusId);
        assertEquals(1, Emulator.number(menu, "viewMode"));
        String[][] pages = (String[][]) Emulator.field(menu, "helpPages");
        assertTrue(pages[1][0].startsWith("Khi đăng nhập"));
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the title menu", () -> menu.screen == 1);

        Pregame.choose(0);
        Emulator.waitUntil("the notice page", () -> menu.screen == 88);
        Emulator.waitUntil("the acknowledgement", () -> Emulator.login.received.contains(34));
        LoginCanvas login = Pregame.login();
        assertEquals("Thông báo", Emulator.field(login, "hint"));
        assertEquals("http://127.0.0.1/thongbao", Emulator.field(login, "link"));
    }
}

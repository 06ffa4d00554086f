import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game main menu opens from the world and goes back to it. */
public class MainMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void leftSoftKeyOpensTheMenuWhoseLevelsLeadBackToTheWorld() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        MainMenu menu = context.mainMenu;

        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals("the main menu", 11, context.screen.screenId);
        // Down to "4. Tu luyện" and into its features; '3' moves to the third, "Lianqi".
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, '3');
        assertEquals(3, Emulator.number(menu, "category"));
        assertEquals(1, Emulator.number(menu, "level"));
        assertEquals(2, Emulator.number(menu, "row"));

        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("back to the categories", 0, Emulator.number(menu, "level"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("back to the world", 10, context.screen.screenId);
    }
}

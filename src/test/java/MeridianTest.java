import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * "Qui kinh" from the main menu opens the meridian screen (362) on its tabs and
 * tree; the first acupoint, raised with fire, is learned at level 1 (364).
 */
public class MeridianTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void meridianScreenOpensAndFireRaisesTheFirstAcupoint() throws Exception {
        GameContext context = openCultivation(0, 186);
        assertNotNull("asked for the screen", Emulator.game.last(GameContext.CMD_MERIDIANS));
        String[] tabs = (String[]) Emulator.field(SkillWheelScreen.class, "tabNames");
        assertEquals("Nhâm mạch", tabs[0]);
        assertEquals(3, tabs.length);
        assertEquals("the tree's points", 5, ((DataFile) Emulator.field(context.pendingScreen, "skillTree")).items.length);

        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the learned acupoint", () -> context.hero.getEntry("100") != null);
        Wire upgrade = Emulator.game.last(364);
        assertEquals("Thiên Trì huyệt", 100, upgrade.i16());
        assertEquals("no menu option", 0, upgrade.i8());
        assertEquals("level 1", 1, context.hero.getEntry("100").kind);
        assertEquals("skill points left", 190, context.hero.elapsedTime);
        assertEquals("Thiên Trì huyệt lên cấp 1", Emulator.field(context.screen, "statusText"));
    }

    /**
     * From the start into the world with the first role (level 12), then main menu "4. Tu luyện"
     * and its feature at row; returns once the feature's page is on screen.
     */
    static GameContext openCultivation(int row, int page) throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        Emulator.press(Emulator.LEFT_SOFT, '4', Emulator.FIRE);
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the page", () -> context.screen.screenId == page);
        return context;
    }
}

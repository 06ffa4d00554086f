import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A meridian tab above the hero's level is refused (365): the tab stays and the refusal
 * asks to level up; confirming it levels the hero up (367), and then the tab opens.
 */
public class MeridianTabTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void refusedTabLevelsUpOnConfirmAndThenOpens() throws Exception {
        GameContext context = MeridianTest.openCultivation(0, 186);
        SkillWheelScreen wheel = context.pendingScreen;
        Emulator.press(Emulator.LEFT);
        Emulator.waitUntil("the refusal", () -> context.screen.hasDialog());
        assertEquals("asked for Xung mạch", 3, Emulator.game.last(365).i16());
        assertEquals("the tab stays", 0, Emulator.number(wheel, "cursor"));
        assertEquals("highlight stays", 0, Emulator.number(wheel, "highlight"));

        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the new level", () -> context.hero.typeId == 13);
        assertTrue(Emulator.game.last(367) != null);
        assertEquals(300, context.hero.lastActionTime);
        assertEquals(1400, context.hero.cooldownTime);

        Emulator.press(Emulator.LEFT);
        Emulator.waitUntil("Xung mạch", () -> Emulator.number(wheel, "highlight") == 2);
        assertEquals("300", ((DataFile) Emulator.field(wheel, "skillTree")).getActiveKey());
    }
}

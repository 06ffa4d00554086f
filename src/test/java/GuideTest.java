import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new role gets the guide (513) after entering the world; its first group
 * walks the hero to the NPC, opens the mission page and reports the group done (512).
 */
public class GuideTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void newRoleIsGuidedToTheNpcAndTheMenu() throws Exception {
        GameContext context = InGame.toRoleList();
        // Create a role with the suggested name: it enters the world at level 1.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the create screen", () -> Emulator.number(context.roleScreen, "screenState") == 8);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the guide's first text", () -> context.guide != null && Emulator.number(context.guide, "state") == 1);
        assertEquals(0, Emulator.number(context.guide, "step"));

        // Any key closes the text; the hero then walks to the NPC by itself.
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the group reported done", () -> Emulator.game.last(512) != null);
        assertEquals(0, Emulator.game.last(512).i8());
        Unit npc = context.world.getEntity(5001, (byte) 2);
        assertTrue("the hero reached the NPC", Math.abs(context.hero.cursorY - npc.cursorY) < 8);
        assertEquals("the guide opened the mission page", 180, context.screen.screenId);
        assertEquals("on mission 1", 1, context.missionId);
        assertEquals(5001, context.world.targetId);
    }
}

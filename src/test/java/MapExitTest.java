import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Map exits: walking left onto the exit of scene 1 asks for map 2 (30), which shows with the hero
 * and its own units; walking right onto scene 2's exit leads back to scene 1.
 */
public class MapExitTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void exitsLeadToTheSecondMapAndBack() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        HeroSprite hero = context.hero;
        Emulator.waitUntil("the hero on scene 1", () -> context.world != null && hero.focused);

        InGame.hold(Emulator.LEFT, 2500);
        Emulator.waitUntil("scene 2 with the hero on it", () -> "2".equals(context.world.resourceName) && hero.focused);
        assertEquals(2, Emulator.game.last(30).i16());
        assertEquals("the wait is over", 0, context.pendingCount);
        assertEquals("the hero on scene 2", context.world, hero.owner);
        assertEquals("at its arrival place", 100, hero.cursorY);
        assertNotNull("Lão Vương on scene 2", context.world.getEntity(5003, (byte) 2));
        assertNull("Lão Trương stayed on scene 1", context.world.getEntity(5001, (byte) 2));

        InGame.hold(Emulator.RIGHT, 2500);
        Emulator.waitUntil("scene 1 again", () -> "1".equals(context.world.resourceName) && hero.focused);
        assertEquals(1, Emulator.game.last(30).i16());
        assertEquals(0, context.pendingCount);
        assertEquals("the hero on scene 1", context.world, hero.owner);
        assertEquals("at the start place", 200, hero.cursorY);
        assertNotNull("Lão Trương on scene 1", context.world.getEntity(5001, (byte) 2));
        assertNull(context.world.getEntity(5003, (byte) 2));
    }
}

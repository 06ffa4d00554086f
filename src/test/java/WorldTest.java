import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Entering the world with a role shows the map and its units; the arrow keys walk the hero. */
public class WorldTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void arrowKeyWalksTheHeroAndTheMoveReachesTheServer() throws Exception {
        GameContext context = InGame.toRoleList();
        // The first role's menu, then its first entry: enter the game.
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        HeroSprite hero = context.hero;
        Emulator.waitUntil("the hero drawn on the map", () -> context.world != null && hero.focused && Emulator.number(hero, "animIndex") != -1);
        assertEquals(101, Emulator.game.last(24).i32());
        assertTrue("the NPC next to the hero is in view", context.world.getEntity(5001, (byte) 2).focused);

        int x = hero.cursorY;
        InGame.hold(Emulator.RIGHT, 1000);
        Emulator.waitUntil("the stop reported", () -> Emulator.game.world.place(101)[0] == (hero.cursorY << 2) / 3);
        assertTrue("walked right", hero.cursorY > x + 20);
        int[] place = Emulator.game.world.place(101);
        assertEquals("facing right", 1, place[2]);
        assertEquals("standing after the key is released", 0, place[3]);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.GameServer;
import stub.Wire;

/**
 * The fight: fire away from the NPCs sends the hero to the nearest monster and acts on it (32:
 * target id, type, action slot); the damage of each blow, or a miss, rises over the monster; a
 * killed monster blinks out and the hero goes for the next; an arrow key stops the fight, and
 * fire with no monster in view does nothing.
 */
public class FightTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void fireFightsTheNearestMonstersUntilAnArrowKey() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        HeroSprite hero = context.hero;
        Emulator.waitUntil("the hero on the map", () -> context.world != null && hero.focused);
        // Down, out of Lão Trương's range, towards the wolves (5101-5103).
        Emulator.waitUntil("the hero by Lão Trương", () -> ((MissionNpc) context.world.getEntity(5001, (byte) 2)).inRange());
        MissionNpc npc = (MissionNpc) context.world.getEntity(5001, (byte) 2);
        while (npc.inRange()) {
            InGame.hold(Emulator.DOWN, 300);
        }
        Creature first = null;
        for (int id = 5101; id <= 5103; id++) {
            Creature wolf = (Creature) context.world.getEntity(id, (byte) 2);
            if (first == null || distance(hero, wolf) < distance(hero, first)) {
                first = wolf;
            }
        }
        Creature nearest = first;

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("a blow", () -> Emulator.game.last(32) != null);
        Wire blow = Emulator.game.last(32);
        assertEquals("at the nearest monster", nearest.unitId, blow.i32());
        assertEquals(2, blow.i8());
        assertEquals("the plain attack", -1, blow.i8());
        // Long (level 12) strikes 29; the third blow at a monster misses.
        Emulator.waitUntil("the damage over it", () -> shows(nearest, 1, 29));
        Emulator.waitUntil("the miss over it", () -> shows(nearest, 3, -1));
        Emulator.waitUntil("killed, it blinks out", () -> !nearest.enabled);
        Emulator.waitUntil("the hero on the next monster", () -> Emulator.game.last(32).i32() != nearest.unitId);

        Emulator.press(Emulator.UP);
        assertNull("an arrow key stops the fight", hero.followTarget);
        int blows = blows();
        Thread.sleep(1500);
        assertEquals("no blow after the arrow key", blows, blows());

        // Fire again: the fight goes on until no monster is left in view.
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the monsters in view killed", () -> context.world.getDefaultTarget() == null && !context.blowPending);
        Emulator.press(Emulator.UP);
        blows = blows();
        int x = hero.cursorY;
        int y = hero.cellSize;
        Emulator.press(Emulator.FIRE);
        Thread.sleep(1000);
        assertEquals("fire with no monster about sends nothing", blows, blows());
        assertEquals(0, hero.moveState);
        assertTrue("nor moves the hero", hero.cursorY == x && hero.cellSize == y);
    }

    private static int distance(Unit a, Unit b) {
        int dx = a.cursorY - b.cursorY;
        int dy = a.cellSize - b.cellSize;
        return dx * dx + dy * dy;
    }

    /** Whether a floating effect of this kind and value is queued or shown over the creature. */
    private static boolean shows(Creature creature, int kind, int value) {
        for (Vector effects : new Vector[] {creature.pendingEffects, creature.activeEffects}) {
            for (Object each : effects.toArray()) {
                int[] effect = (int[]) each;
                if (effect[4] == kind && effect[0] == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The blows (32) the game server has received. */
    private static int blows() {
        synchronized (Emulator.game) {
            int n = 0;
            for (GameServer.Request r : (List<GameServer.Request>) Emulator.field(Emulator.game, "received")) {
                n += r.command == 32 ? 1 : 0;
            }
            return n;
        }
    }
}

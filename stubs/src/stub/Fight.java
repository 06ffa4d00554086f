package stub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the game server stand-in: the hero's blows on the monsters of World (id chosen by the
 * client, GameContext CMD_BLOW). 32: int target id, byte target type, byte action slot (-1 the
 * plain attack); answered with 32: int target id, byte target type, i16 damage (-1 a miss), bool
 * killed. Each monster's health is kept here. A blow takes 5 + 2 × the hero's level, and 10 more
 * for each slot above the plain attack; every third blow on a monster misses. A killed monster is
 * left out of its scene's units and comes back with full health after RESPAWN_MS, sent (28) to
 * the heroes on its scene.
 */
public final class Fight {
    static final long RESPAWN_MS = 30_000;

    private final World world;
    /** Health left of each monster that was hit, by id (absent: full). */
    private final Map<Integer, Integer> health = new ConcurrentHashMap<>();
    /** Blows struck at each monster since it (last) came on the map, by id. */
    private final Map<Integer, Integer> blows = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    Fight(GameServer server) {
        this.world = server.world;
        server.on(32, this::blow);
    }

    /** Whether the unit is on its map: any unit but a killed monster. */
    boolean alive(World.Unit unit) {
        return unit.health == 0 || health.getOrDefault(unit.id, unit.health) > 0;
    }

    /** 32: the blow's damage or miss; a blow at no monster misses. */
    private void blow(GameServer.Session session, Wire in) throws IOException {
        int id = in.i32();
        int type = in.i8();
        int slot = in.i8();
        Roles.Role hero = world.hero(session);
        World.Unit monster = World.find(id);
        if (monster == null || type != 2 || monster.health == 0 || hero == null) {
            session.send(32, new Wire().s32(id).b(type).s16(-1).bool(false));
            return;
        }
        int left = health.getOrDefault(id, monster.health);
        int damage = -1;
        if (left > 0 && blows.merge(id, 1, Integer::sum) % 3 != 0) {
            damage = 5 + 2 * hero.level + 10 * (slot + 1);
            left = Math.max(0, left - damage);
            health.put(id, left);
            if (left == 0) {
                timer.schedule(() -> comeBack(monster), RESPAWN_MS, TimeUnit.MILLISECONDS);
            }
        }
        session.send(32, new Wire().s32(id).b(type).s16(damage).bool(left == 0));
    }

    private void comeBack(World.Unit monster) {
        health.remove(monster.id);
        blows.remove(monster.id);
        world.showUnit(monster);
    }
}

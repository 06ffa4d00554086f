package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the map and the moves (ids chosen by the client,
 * GameContext): 24 enters the world with a role (scene, hero place and body), then 28 lists the
 * units around it (the NPCs, the monsters Fight keeps, a wandering map unit, the hero's pet;
 * a killed monster is left out until it comes back); 26 reports the moves of the
 * units the client steers, which are kept as the hero's place; 30 takes the hero through an exit
 * of its scene to the other scene (scene 1 and scene 2 lead to each other), answered like 24 with
 * the new scene's units. Positions on the wire are server units, 4/3 of a map pixel.
 */
public final class World {
    static final int SCENE = 1;
    /** Where a role enters for the first time, in map pixels. */
    static final int START_X = 200, START_Y = 150;

    /**
     * A unit on the map: type (2 NPC, 9 map unit, 8 pet), id, place in map pixels, name, sprite
     * set, and for a monster (a type-2 unit that gives no dialog) its full health, else 0.
     */
    static final class Unit {
        final int type, id, x, y, sprite, health;
        final String name;

        Unit(int type, int id, int x, int y, String name, int sprite) {
            this(type, id, x, y, name, sprite, 0);
        }

        Unit(int type, int id, int x, int y, String name, int sprite, int health) {
            this.type = type;
            this.id = id;
            this.x = x;
            this.y = y;
            this.name = name;
            this.sprite = sprite;
            this.health = health;
        }
    }

    static final Unit[] UNITS = {
        new Unit(2, 5001, 260, 150, "Lão Trương", 2101),
        new Unit(9, 7001, 180, 230, "Thỏ rừng", 2102),
        new Unit(8, 9001, 185, 160, "Tiểu Hổ", 2103),
        new Unit(2, 5002, 200, 60, "Bà Lý", 2101),
        new Unit(2, 5101, 150, 240, "Sói xám", 2102, 100),
        new Unit(2, 5102, 205, 275, "Sói xám", 2102, 100),
        new Unit(2, 5103, 260, 240, "Sói xám", 2102, 100),
    };

    /** The second scene: where the hero arrives from scene 1's exit, in map pixels, and its units. */
    static final int SCENE2 = 2, SCENE2_X = 100, SCENE2_Y = 150;
    static final Unit[] UNITS2 = {
        new Unit(2, 5003, 220, 200, "Lão Vương", 2101),
        new Unit(9, 7002, 240, 80, "Nai rừng", 2102),
        new Unit(8, 9001, 85, 160, "Tiểu Hổ", 2103),
        new Unit(2, 5201, 40, 160, "Heo rừng", 2102, 100),
        new Unit(2, 5202, 120, 215, "Heo rừng", 2102, 100),
    };

    private final GameServer server;
    private final Roles roles;
    /** Last reported place of each role's hero: x, y (server units), direction, state. */
    private final Map<Integer, int[]> places = new ConcurrentHashMap<>();
    /** The scene each role's hero is on (SCENE until it takes an exit). */
    private final Map<Integer, Integer> scenes = new ConcurrentHashMap<>();
    /** The role each connection entered the world with. */
    private final Map<GameServer.Session, Roles.Role> heroes = new ConcurrentHashMap<>();

    World(GameServer server) {
        this.server = server;
        this.roles = server.roles;
        server.on(24, this::enter);
        server.on(26, (s, in) -> move(in));
        server.on(30, this::changeMap);
    }

    /** The hero's last known place: x, y (server units), direction, state; null before it entered. */
    public int[] place(int roleId) {
        return places.get(roleId);
    }

    static int serverUnits(int pixels) {
        return (pixels * 4 + 2) / 3;
    }

    /** 24: role id; 1, scene, x, y, direction, body sprite set, name, then the units (28). */
    private void enter(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = roles.find(in.i32());
        if (role == null) {
            session.send(24, new Wire().b(0));
            return;
        }
        heroes.put(session, role);
        places.computeIfAbsent(role.id, id -> new int[] {serverUnits(START_X), serverUnits(START_Y), 2, 0});
        show(session, 24, role);
    }

    /**
     * 30: i16 map id, the target of the exit the hero stepped on. The hero moves to that scene's
     * arrival place (an unknown map leaves it where it is); the answer is 30 in the layout of 24.
     */
    private void changeMap(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = heroes.get(session);
        if (role == null) {
            return;
        }
        int target = in.i16();
        int[] place = places.get(role.id);
        if (target == SCENE || target == SCENE2) {
            scenes.put(role.id, target);
            place[0] = serverUnits(target == SCENE ? START_X : SCENE2_X);
            place[1] = serverUnits(target == SCENE ? START_Y : SCENE2_Y);
        }
        show(session, 30, role);
    }

    /** Reply 24 or 30 with the hero's scene and place, then that scene's units (28). */
    private void show(GameServer.Session session, int command, Roles.Role role) throws IOException {
        int scene = scenes.getOrDefault(role.id, SCENE);
        int[] place = places.get(role.id);
        session.send(command, new Wire().b(1).s16(scene).s16(place[0]).s16(place[1]).b(place[2]).s16(role.sprite()).str(role.name));
        List<Unit> list = new ArrayList<>();
        for (Unit u : scene == SCENE ? UNITS : UNITS2) {
            if (server.fight.alive(u)) {
                list.add(u);
            }
        }
        Wire units = new Wire().b(list.size());
        for (Unit u : list) {
            write(units, u);
        }
        session.send(28, units);
    }

    /** One unit's record in the units packet (28). */
    private static void write(Wire units, Unit u) {
        units.b(u.type).s32(u.id).s16(serverUnits(u.x)).s16(serverUnits(u.y));
        if (u.type == 9) {
            // MissionScreen.readState: wanders (1), name colour, highlight, name, sprite set,
            // state, action, direction, no effect
            units.b(1).b(0).b(0).str(u.name).s16(u.sprite).b(0).b(0).b(2).b(0);
        } else {
            units.str(u.name).s16(u.sprite).b(2);
            if (u.type == 2) {
                // the NPC's or monster's mission record (MissionNpc.readMission)
                Missions.write(units, u.id);
            }
        }
    }

    /** The role the session entered the world with, or null. */
    Roles.Role hero(GameServer.Session session) {
        return heroes.get(session);
    }

    /** The scene a unit of UNITS (1) or UNITS2 (2) stands on, 0 for neither. */
    static int sceneOf(Unit unit) {
        return Arrays.asList(UNITS).contains(unit) ? SCENE : Arrays.asList(UNITS2).contains(unit) ? SCENE2 : 0;
    }

    /** The unit with this id on either scene, or null. */
    static Unit find(int id) {
        for (Unit[] list : new Unit[][] {UNITS, UNITS2}) {
            for (Unit u : list) {
                if (u.id == id) {
                    return u;
                }
            }
        }
        return null;
    }

    /** Sends the unit (28) to each hero on its scene. */
    void showUnit(Unit unit) {
        Wire units = new Wire().b(1);
        write(units, unit);
        for (Map.Entry<GameServer.Session, Roles.Role> e : heroes.entrySet()) {
            if (scenes.getOrDefault(e.getValue().id, SCENE) == sceneOf(unit)) {
                try {
                    e.getKey().send(28, units);
                } catch (IOException closed) {
                    // that hero's connection is gone
                }
            }
        }
    }

    /** 26: n moves of unit id, type, x, y, direction, state; the hero's (type 3) are kept. */
    private void move(Wire in) {
        int n = in.i8();
        for (int i = 0; i < n; i++) {
            int id = in.i32();
            int type = in.i8();
            int[] place = {in.i16(), in.i16(), in.i8(), in.i8()};
            if (type == 3) {
                places.put(id, place);
            }
        }
    }
}

package stub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the map and the moves (ids chosen by the client,
 * GameContext): 24 enters the world with a role (scene, hero place and body), then 28 lists the
 * units around it (an NPC, a wandering map unit, the hero's pet); 26 reports the moves of the
 * units the client steers, which are kept as the hero's place. Positions on the wire are server
 * units, 4/3 of a map pixel.
 */
public final class World {
    static final int SCENE = 1;
    /** Where a role enters for the first time, in map pixels. */
    static final int START_X = 200, START_Y = 150;

    /** A unit on the map: type (2 NPC, 9 map unit, 8 pet), id, place in map pixels, name, sprite set. */
    static final class Unit {
        final int type, id, x, y, sprite;
        final String name;

        Unit(int type, int id, int x, int y, String name, int sprite) {
            this.type = type;
            this.id = id;
            this.x = x;
            this.y = y;
            this.name = name;
            this.sprite = sprite;
        }
    }

    static final Unit[] UNITS = {
        new Unit(2, 5001, 260, 150, "Lão Trương", 2101),
        new Unit(9, 7001, 180, 230, "Thỏ rừng", 2102),
        new Unit(8, 9001, 185, 160, "Tiểu Hổ", 2103),
        new Unit(2, 5002, 200, 60, "Bà Lý", 2101),
    };

    private final Roles roles;
    /** Last reported place of each role's hero: x, y (server units), direction, state. */
    private final Map<Integer, int[]> places = new ConcurrentHashMap<>();

    World(GameServer server) {
        this.roles = server.roles;
        server.on(24, this::enter);
        server.on(26, (s, in) -> move(in));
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
        int[] place = places.computeIfAbsent(role.id, id -> new int[] {serverUnits(START_X), serverUnits(START_Y), 2, 0});
        session.send(24, new Wire().b(1).s16(SCENE).s16(place[0]).s16(place[1]).b(place[2]).s16(role.sprite()).str(role.name));
        Wire units = new Wire().b(UNITS.length);
        for (Unit u : UNITS) {
            units.b(u.type).s32(u.id).s16(serverUnits(u.x)).s16(serverUnits(u.y));
            if (u.type == 9) {
                // MissionScreen.readState: wanders (1), name colour, highlight, name, sprite set,
                // state, action, direction, no effect
                units.b(1).b(0).b(0).str(u.name).s16(u.sprite).b(0).b(0).b(2).b(0);
            } else {
                units.str(u.name).s16(u.sprite).b(2);
                if (u.type == 2) {
                    // the NPC's mission record (MissionNpc.readMission)
                    Missions.write(units, u.id);
                }
            }
        }
        session.send(28, units);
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

package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the missions. The mission record of each NPC that World lists
 * in its units packet (28), read by MissionNpc.readMission. Layout: byte n, n × byte message codes
 * (the first one the status icon 0-4), byte trigger type (1: the NPC speaks when the hero comes
 * within its ±60 px range), byte trigger action (-1 none), str dialog text, byte mission category
 * (-1: no mission), then for a mission byte type and byte status (MissionText indices).
 * The NPC's dialog (Dialogs) offers its mission; confirmed, it comes back as 691 (ids chosen by
 * the client, GameContext: bool confirm, byte n, n × byte, the mission id) and joins the missions
 * of the role the session entered with, which are kept and sent as 690 (str message, byte n, n ×
 * {int id, str name, byte category, byte type, byte status}) after entering (24) and after 691.
 */
public final class Missions {
    /** An NPC's mission: id, name, status icon, what it says, category, type and status. */
    static final class Mission {
        final int id, npc, icon, category, type, status;
        final String name, text;

        Mission(int id, String name, int npc, int icon, String text, int category, int type, int status) {
            this.id = id;
            this.name = name;
            this.npc = npc;
            this.icon = icon;
            this.text = text;
            this.category = category;
            this.type = type;
            this.status = status;
        }
    }

    /** Bà Lý gives a main mission (category 0) of type 2 "Thu thập", not finished yet (status 0). */
    static final Mission[] MISSIONS = {
        new Mission(1, "Bắt thỏ rừng", 5002, 0, "Con thỏ rừng ăn hết rau của ta, giúp ta bắt nó nhé!", 0, 2, 0),
    };

    /** The accepted missions of each role, and the role each session entered with. */
    private final Map<Integer, List<Mission>> accepted = new ConcurrentHashMap<>();
    private final Map<GameServer.Session, Integer> players = new ConcurrentHashMap<>();
    private final Roles roles;

    Missions(GameServer server) {
        this.roles = server.roles;
        server.on(24, (s, in) -> {
            Roles.Role role = roles.find(in.i32());
            if (role != null) {
                players.put(s, role.id);
                s.send(690, list(s, ""));
            }
        });
        server.on(691, this::accept);
    }

    /** The missions the session's role has accepted. */
    private List<Mission> accepted(GameServer.Session session) {
        Integer role = players.get(session);
        return accepted.computeIfAbsent(role == null ? 0 : role, r -> new ArrayList<>());
    }

    /** 691: bool confirm, byte n, n × byte (the mission id); answered with the list (690). */
    private void accept(GameServer.Session session, Wire in) throws IOException {
        boolean confirm = in.bool();
        int id = in.i8() > 0 ? in.i8() : 0;
        Mission m = null;
        for (Mission each : MISSIONS) {
            if (each.id == id) {
                m = each;
            }
        }
        if (!confirm || m == null) {
            return;
        }
        List<Mission> list = accepted(session);
        String message = "Đã nhận nhiệm vụ: " + m.name;
        if (list.contains(m)) {
            message = "Đã nhận nhiệm vụ này rồi";
        } else {
            list.add(m);
        }
        session.send(690, list(session, message));
    }

    private Wire list(GameServer.Session session, String message) {
        List<Mission> list = accepted(session);
        Wire w = new Wire().str(message).b(list.size());
        for (Mission m : list) {
            w.s32(m.id).str(m.name).b(m.category).b(m.type).b(m.status);
        }
        return w;
    }

    static Mission of(int npc) {
        for (Mission m : MISSIONS) {
            if (m.npc == npc) {
                return m;
            }
        }
        return null;
    }

    /**
     * Writes the NPC's mission record; an NPC without a mission gets an empty one, with trigger
     * kind 1 all the same: it talks; a monster (World.Unit with health) has 0.
     */
    static void write(Wire w, int npc) {
        Mission m = of(npc);
        if (m == null) {
            w.b(0).b(World.find(npc).health > 0 ? 0 : 1).b(-1).str("").b(-1);
            return;
        }
        w.b(1).b(m.icon).b(1).b(-1).str(m.text).b(m.category).b(m.type).b(m.status);
    }
}

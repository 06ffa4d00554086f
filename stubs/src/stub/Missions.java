package stub;

/**
 * Part of the game server stand-in: the mission record of each NPC that World lists in its
 * units packet (28), read by MissionNpc.readMission. Layout: byte n, n × byte message codes (the
 * first one the status icon 0-4), byte trigger type (1: the NPC speaks when the hero comes
 * within its ±60 px range), byte trigger action (-1 none), str dialog text, byte mission category
 * (-1: no mission), then for a mission byte type and byte status (MissionText indices).
 */
public final class Missions {
    /** An NPC's mission: status icon, what it says, category, type and status. */
    static final class Mission {
        final int npc, icon, category, type, status;
        final String text;

        Mission(int npc, int icon, String text, int category, int type, int status) {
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
        new Mission(5002, 0, "Con thỏ rừng ăn hết rau của ta, giúp ta bắt nó nhé!", 0, 2, 0),
    };

    static Mission of(int npc) {
        for (Mission m : MISSIONS) {
            if (m.npc == npc) {
                return m;
            }
        }
        return null;
    }

    /** Writes the NPC's mission record; an NPC without a mission gets an empty one. */
    static void write(Wire w, int npc) {
        Mission m = of(npc);
        if (m == null) {
            w.b(0).b(0).b(-1).str("").b(-1);
            return;
        }
        w.b(1).b(m.icon).b(1).b(-1).str(m.text).b(m.category).b(m.type).b(m.status);
    }
}

package stub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the new-player guide (GuideManager). After the enter reply
 * (24) a new role (level 1, as roles are created) gets the guide data, 513 (id chosen by the
 * client, GameContext.CMD_GUIDE): its progress stage, then the groups it has done as flag bits
 * and the sample guide: the NPC by the start place to walk to, two targets and the answers
 * that start groups. 512 reports a finished group (byte group), which is kept for the role.
 */
public final class Guide {
    /** Progress stage of a new role; the first groups only play at 1001 (GuideManager.startAction). */
    static final int PROGRESS = 1001;
    /**
     * The NPC next to the start place (Lão Trương), and the two targets: A the unit the hero
     * attacks, the Sói xám below the start place (World.UNITS), B Lão Vương on scene 2 (World.UNITS2).
     */
    static final int NPC = 5001, TARGET_A = 5103, TARGET_B = 5003;
    static final String[] ANSWERS = {"Học võ công", "Thiết lập kỹ năng", "Chiến đấu", "Thú nuôi", "Luyện khí"};

    private final Roles roles;
    /** Finished groups of each role, as bits. */
    private final Map<Integer, Integer> done = new ConcurrentHashMap<>();
    private int roleId;

    Guide(GameServer server) {
        this.roles = server.roles;
        server.on(24, this::start);
        server.on(512, (s, in) -> done.merge(roleId, 1 << in.i8(), (a, b) -> a | b));
    }

    /** Groups the role has finished, as bits (0 before any). */
    public int done(int roleId) {
        return done.getOrDefault(roleId, 0);
    }

    /** 24: role id; a new role then gets 513. */
    private void start(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = roles.find(in.i32());
        if (role == null || role.level != 1) {
            return;
        }
        roleId = role.id;
        Wire w = new Wire().s32(PROGRESS).s32(done(role.id)).s32(NPC).s32(TARGET_A).s32(TARGET_B).b(ANSWERS.length);
        for (String a : ANSWERS) {
            w.str(a);
        }
        session.send(513, w);
    }
}

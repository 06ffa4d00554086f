package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the event notices of the '*' key (client ChatPanel2; ids
 * chosen by the client, GameContext). After a role enters the world (24) the notices still open
 * are sent (496). 497 acknowledges a notice, which closes it; 498 acts on one: a notice that waits
 * for the answer (type 2) gets the result (498: text, then action 3 of kind 14, which the client
 * runs by acknowledging the notice), one that does not (type 4) is closed and taken off the
 * client's queue (497). A notice of type 3 carries an action that the client runs when it is
 * confirmed; those of kinds 1, 2, 15, 17, 19, 20, 22 and 25 come back as request 700 + kind (layouts
 * at the handlers below), answered with a system chat line (494, channel 7); kind 3 locks the hero
 * onto a unit and kind 9 asks for a player's details (196, Family) on the phone's side. The
 * notices the client keeps after the action (kinds 1, 2, 25) are closed here (497); the others
 * the client acknowledges itself.
 */
public final class Events {
    /**
     * A notice: id, type (1 acknowledge, 2 act and wait, 3 run its action, 4 act), button flags,
     * caption, text; for type 3 the action: int kind and its ints (1, 9, 17: player, target; 2,
     * 3: target; 15, 19, 20, 22, 25: none).
     */
    public static final class Notice {
        public final int id, type, flags;
        public final String caption, text;
        public final int[] action;

        Notice(int id, int type, int flags, String caption, String text, int... action) {
            this.id = id;
            this.type = type;
            this.flags = flags;
            this.caption = caption;
            this.text = text;
            this.action = action;
        }
    }

    /** The players the notices name. */
    static final Map<Integer, String> PLAYERS = Map.of(7002, "Tiểu Long", 7004, "Tiểu Mai", 7010, "Hắc Hổ");

    /** The notices not closed yet, newest last. */
    public final List<Notice> open = new ArrayList<>();
    /** Silver and gold of the exchange (kind 19): 100 silver buys 10 gold. */
    public int silver = 1000, gold;
    /** The role each connection entered the world with. */
    private final Map<GameServer.Session, Roles.Role> heroes = new ConcurrentHashMap<>();

    Events(GameServer server) {
        // One notice per action kind; added first, so that '*' lists them after the three below,
        // as rows 4 to 13 in this order (7001 is the unit Thỏ rừng on the map).
        Notice[] actions = {
            new Notice(4, 3, 2, "Tỷ thí", "Tiểu Long mời bạn tỷ thí. Chọn chế độ?", 1, 7002, 7002),
            new Notice(5, 3, 2, "Lời chào", "Tiểu Mai gửi lời chào. Chào lại?", 2, 7004),
            new Notice(6, 3, 2, "Thỏ rừng", "Thỏ rừng phá ruộng. Khóa mục tiêu?", 3, 7001),
            new Notice(7, 3, 2, "Lên cấp", "Tiểu Long đã lên cấp 10. Xem thông tin?", 9, 7002, 7002),
            new Notice(8, 3, 2, "Quà tặng", "Hắc Hổ tặng bạn một món quà. Nhận?", 17, 7010, 7010),
            new Notice(9, 3, 2, "Đổi bạc", "Đổi 100 lượng bạc lấy 10 vàng?", 19),
            new Notice(10, 3, 2, "Cập nhật", "Cập nhật thông tin nhân vật?", 20),
            new Notice(11, 3, 2, "Vị trí", "Báo vị trí của bạn?", 22),
            new Notice(12, 3, 2, "Làm mới", "Làm mới các thông báo?", 25),
            new Notice(13, 3, 2, "Thế chiến đấu", "Chuyển sang thế chiến đấu 1?", 15),
        };
        for (int i = actions.length - 1; i >= 0; i--) {
            open.add(actions[i]);
        }
        open.add(new Notice(1, 1, 1, "Chào mừng", "Chào mừng bạn đến với thế giới võ lâm!"));
        open.add(new Notice(2, 2, 2, "Quà đăng nhập", "Nhận quà đăng nhập hôm nay?"));
        open.add(new Notice(3, 4, 2, "Đấu trường", "Đấu trường đã mở cửa. Tham gia?"));
        server.on(24, (s, in) -> {
            Roles.Role role = server.roles.find(in.i32());
            if (role != null) {
                heroes.put(s, role);
                welcome(s);
            }
        });
        server.on(497, (s, in) -> close(in.i32()));
        server.on(498, this::act);
        // 701: int target, byte mode; 702 and 717: int target.
        server.on(701, (s, in) -> {
            int target = in.i32();
            answer(s, 1, target, PLAYERS.get(target) + ": đã chọn chế độ " + in.i8() + ".");
        });
        server.on(702, (s, in) -> {
            int target = in.i32();
            answer(s, 2, target, "Bạn đã chào lại " + PLAYERS.get(target) + ".");
        });
        server.on(717, (s, in) -> {
            int target = in.i32();
            answer(s, 17, target, "Bạn đã nhận quà của " + PLAYERS.get(target) + ".");
        });
        // 715: int stance.
        server.on(715, (s, in) -> answer(s, 15, 0, "Đã chuyển sang thế chiến đấu " + in.i32() + "."));
        // 719, 720 and 725: empty; 722: i16 x, i16 y (server units).
        server.on(719, (s, in) -> answer(s, 19, 0, exchange()));
        server.on(720, (s, in) -> {
            Roles.Role role = heroes.get(s);
            answer(s, 20, 0, role.name + ", cấp " + role.level + ": đã cập nhật.");
        });
        server.on(722, (s, in) -> answer(s, 22, 0, "Vị trí của bạn: " + in.i16() + ", " + in.i16() + "."));
        server.on(725, (s, in) -> answer(s, 25, 0, "Đã làm mới: " + (open.size() - 1) + " thông báo còn lại."));
    }

    /**
     * The answer to a notice action: the line shows in the system channel (494), and a notice
     * the client keeps (kinds 1, 2, 25) is closed (497); target 0 matches any of the kind.
     */
    private void answer(GameServer.Session session, int kind, int target, String line) throws IOException {
        session.send(494, new Wire().b(7).s32(0).str("").str(line));
        for (Notice n : new ArrayList<>(open)) {
            int[] a = n.action;
            if ((kind == 1 || kind == 2 || kind == 25) && a.length > 0 && a[0] == kind
                    && (target == 0 || a[a.length - 1] == target)) {
                close(n.id);
                session.send(497, new Wire().s32(n.id));
                return;
            }
        }
    }

    /** Kind 19: 100 silver for 10 gold, while the silver lasts. */
    private String exchange() {
        if (silver < 100) {
            return "Không đủ bạc để đổi.";
        }
        silver -= 100;
        gold += 10;
        return "Đã đổi 100 lượng bạc lấy 10 vàng: còn " + silver + " bạc, " + gold + " vàng.";
    }

    /**
     * 496: int id, int icon, int type, byte flags (bit 0 confirm only, bit 1 confirm and back,
     * bit 2 open at once), str caption, str text, i16 lifetime in frames (-1 none), then for type
     * 3 the action: int kind and its ints.
     */
    private void welcome(GameServer.Session session) throws IOException {
        List<Wire> notices = new ArrayList<>();
        for (Notice n : new ArrayList<>(open)) {
            Wire w = new Wire().s32(n.id).s32(-1).s32(n.type).b(n.flags).str(n.caption).str(n.text).s16(-1);
            for (int v : n.action) {
                w.s32(v);
            }
            notices.add(w);
        }
        // One frame for all, so that what is sent after entering is not held up behind them.
        session.send(496, notices);
    }

    private Notice close(int id) {
        for (Notice n : open) {
            if (n.id == id) {
                open.remove(n);
                return n;
            }
        }
        return null;
    }

    private void act(GameServer.Session session, Wire in) throws IOException {
        int id = in.i32();
        Notice n = find(id);
        if (n == null) {
            return;
        }
        if (n.type == 2) {
            session.send(498, new Wire().str("Bạn đã nhận được 100 lượng bạc.").s32(3).s32(14));
        } else {
            close(id);
            session.send(497, new Wire().s32(id));
        }
    }

    private Notice find(int id) {
        for (Notice n : open) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }
}

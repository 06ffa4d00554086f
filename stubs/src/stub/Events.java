package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game server stand-in: the event notices of the '*' key (client ChatPanel2; ids
 * chosen by the client, GameContext). After a role enters the world (24) the notices still open
 * are sent (496). 497 acknowledges a notice, which closes it; 498 acts on one: a notice that waits
 * for the answer (type 2) gets the result (498: text, then action 3 of kind 14, which the client
 * runs by acknowledging the notice), one that does not (type 4) is closed and taken off the
 * client's queue (497).
 */
public final class Events {
    /** A notice: id, type (1 acknowledge, 2 act and wait, 4 act), button flags, caption, text. */
    public static final class Notice {
        public final int id, type, flags;
        public final String caption, text;

        Notice(int id, int type, int flags, String caption, String text) {
            this.id = id;
            this.type = type;
            this.flags = flags;
            this.caption = caption;
            this.text = text;
        }
    }

    /** The notices not closed yet, newest last. */
    public final List<Notice> open = new ArrayList<>();

    Events(GameServer server) {
        open.add(new Notice(1, 1, 1, "Chào mừng", "Chào mừng bạn đến với thế giới võ lâm!"));
        open.add(new Notice(2, 2, 2, "Quà đăng nhập", "Nhận quà đăng nhập hôm nay?"));
        open.add(new Notice(3, 4, 2, "Đấu trường", "Đấu trường đã mở cửa. Tham gia?"));
        server.on(24, (s, in) -> {
            if (server.roles.find(in.i32()) != null) {
                welcome(s);
            }
        });
        server.on(497, (s, in) -> close(in.i32()));
        server.on(498, this::act);
    }

    /**
     * 496: int id, int icon, int type, byte flags (bit 0 confirm only, bit 1 confirm and back,
     * bit 2 open at once), str caption, str text, i16 lifetime in frames (-1 none).
     */
    private void welcome(GameServer.Session session) throws IOException {
        for (Notice n : new ArrayList<>(open)) {
            session.send(496, new Wire().s32(n.id).s32(-1).s32(n.type).b(n.flags).str(n.caption).str(n.text).s16(-1));
        }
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

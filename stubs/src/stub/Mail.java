package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game server stand-in: the mailbox (ids chosen by the client, GameContext). 686 lists
 * the mails; 687 reads one (it is then read); 688 acts on mails: byte action (1 favourite, 2 mark,
 * 3 delete), bool on, byte n, n × int id, and answers with the list again (686).
 */
public final class Mail {
    public static final class Letter {
        public final int id;
        public final String sender, subject, date, body;
        public boolean read, favourite, marked;

        Letter(int id, String sender, String subject, String date, String body) {
            this.id = id;
            this.sender = sender;
            this.subject = subject;
            this.date = date;
            this.body = body;
        }
    }

    public final List<Letter> letters = new ArrayList<>();

    Mail(GameServer server) {
        letters.add(new Letter(1, "Hệ thống", "Chào mừng", "01/05", "Chào mừng bạn đến với võ lâm. Hãy mở ba lô để xem quà tân thủ."));
        letters.add(new Letter(2, "Lão Trương", "Nhiệm vụ", "02/05", "Hãy đến gặp ta ở phía đông thôn."));
        letters.add(new Letter(3, "Bà Lý", "Quà tặng", "03/05", "Tặng ngươi ít thuốc trị thương."));
        server.on(686, (s, in) -> s.send(686, list()));
        server.on(687, (s, in) -> {
            Letter l = find(in.i32());
            if (l != null) {
                l.read = true;
                s.send(687, new Wire().s32(l.id).str(l.sender).str(l.subject).str(l.body));
            }
        });
        server.on(688, (s, in) -> {
            act(in);
            s.send(686, list());
        });
    }

    /** 686: byte n, n × {int id, str subject, str date, bool read, bool favourite, bool marked}. */
    synchronized Wire list() {
        Wire w = new Wire().b(letters.size());
        for (Letter l : letters) {
            w.s32(l.id).str(l.subject).str(l.date).bool(l.read).bool(l.favourite).bool(l.marked);
        }
        return w;
    }

    private synchronized void act(Wire in) {
        int action = in.i8();
        boolean on = in.bool();
        int n = in.i8();
        for (int i = 0; i < n; i++) {
            Letter l = find(in.i32());
            if (l == null) {
                continue;
            }
            if (action == 1) {
                l.favourite = on;
            } else if (action == 2) {
                l.marked = on;
            } else if (action == 3) {
                letters.remove(l);
            }
        }
    }

    public synchronized Letter find(int id) {
        for (Letter l : letters) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }
}

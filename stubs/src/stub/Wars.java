package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game server stand-in: the gang war (client ClanWarScreen, 563-567) and the city war
 * (TownListScreen, 550-561; 562, the declaration of war of its list's popup, id chosen by the
 * client, GameContext). The city war is fought for Lạc Dương: the gangs of Gang bid for it, the
 * hero's gang sets the commanders of its battlefields from its members.
 */
public final class Wars {
    /** Gang war schedule: colour flag (1 the hero's gang), side, side, state. */
    static final String[][] SCHEDULE = {{"1", "Bạch Hổ", "Thiên Ưng", "Thứ bảy 20:00"}, {"0", "Hắc Long", "Phi Phượng", "Đã kết thúc"}};
    /** Gang war results: side, side, result. */
    static final String[][] RESULTS = {{"Bạch Hổ", "Hắc Long", "Thắng"}, {"Thiên Ưng", "Bạch Hổ", "Thua"}};
    /** City war schedule, as (label, time) pairs. */
    static final String[] CITY_SCHEDULE = {"Ghi danh", "Thứ hai - Thứ sáu", "Đấu giá", "Thứ sáu 20:00", "Khai chiến", "Thứ bảy 20:00"};

    /** Bids for the town: gang id → amount. */
    public final List<int[]> bids = new ArrayList<>();
    /** Battlefields: id, commander id, deputy id (0 none). */
    public final List<int[]> battlefields = new ArrayList<>();
    public boolean enlisted;
    private final Gang gang;
    private final Family family;

    Wars(GameServer server) {
        gang = server.gang;
        family = server.family;
        bids.add(new int[] {21, 8000});
        bids.add(new int[] {31, 6000});
        battlefields.add(new int[] {1, 101, 7002});
        battlefields.add(new int[] {2, 0, 0});
        server.on(563, (s, in) -> {
            s.send(563, new Wire().str(enlisted ? "Băng đảng đã ghi danh" : "Ghi danh thành công, chờ đến giờ khai chiến"));
            enlisted = true;
        });
        server.on(564, (s, in) -> s.send(564, table(SCHEDULE)));
        server.on(565, (s, in) -> s.send(565, warLists()));
        server.on(566, this::history);
        server.on(567, (s, in) -> s.send(567, new Wire().bool(true).str("Chiến trường chưa mở")));
        server.on(550, (s, in) -> {
            Wire w = new Wire().b(CITY_SCHEDULE.length);
            for (String t : CITY_SCHEDULE) {
                w.str(t);
            }
            // status 1 (bidding), text, then an int, the cycle in days, start and end hours
            s.send(550, w.b(1).str("Đang trong thời gian đấu giá").s32(0).s32(7).s32(20).s32(22));
        });
        server.on(551, this::bid);
        server.on(552, (s, in) -> s.send(552, bidList()));
        server.on(553, (s, in) -> s.send(553, new Wire().bool(false).str("Thành chiến chưa bắt đầu")));
        server.on(554, (s, in) -> s.send(554, new Wire().str("Giá thầu cao nhất được khiêu chiến")));
        server.on(555, (s, in) -> s.send(555, new Wire().str("Lạc Dương đang do Thiên Ưng chiếm giữ")));
        server.on(557, (s, in) -> s.send(557, battlefieldList()));
        server.on(558, (s, in) -> s.send(558, ratings()));
        server.on(559, this::setPost);
        server.on(561, (s, in) -> s.send(561, new Wire().b(0).str("Chưa có phần thưởng")));
        server.on(562, (s, in) -> {
            in.i8();
            in.i8();
            Gang.Gng g = gang.find(in.i32());
            s.send(562, new Wire().str("Đã tuyên chiến với " + (g == null ? "?" : g.name)));
        });
    }

    /** byte n, n × {byte flag, str, str, str}. */
    private static Wire table(String[][] rows) {
        Wire w = new Wire().b(rows.length);
        for (String[] r : rows) {
            w.b(Integer.parseInt(r[0])).str(r[1]).str(r[2]).str(r[3]);
        }
        return w;
    }

    /** 565: byte n, n × {str war, byte m, m × {byte flag, str name, str score}}: the two sides' members. */
    private Wire warLists() {
        Wire w = new Wire().b(2);
        Gang.Gng own = gang.own();
        w.str("Bạch Hổ - Thiên Ưng");
        List<Family.Member> members = new ArrayList<>();
        if (own != null) {
            for (Family.Fam f : own.families) {
                members.addAll(f.members);
            }
        }
        w.b(members.size());
        for (Family.Member m : members) {
            w.b(m.id == family.heroId ? 1 : 0).str(m.name).str(String.valueOf(m.level * 10));
        }
        w.str("Hắc Long - Phi Phượng").b(1).b(0).str("Hắc Hổ").str("60");
        return w;
    }

    /** 566 int gang (0 the hero's): str gang, byte n, n × {int id, str name}, byte f, f × {str, str, str}. */
    private void history(GameServer.Session s, Wire in) throws IOException {
        int id = in.i32();
        Gang.Gng g = id == 0 ? gang.own() : gang.find(id);
        Wire w = new Wire().str(g == null ? "" : g.name).b(gang.gangs.size());
        for (Gang.Gng each : gang.gangs) {
            w.s32(each.id).str(each.name);
        }
        List<String[]> rows = new ArrayList<>();
        for (String[] r : RESULTS) {
            if (g != null && (r[0].equals(g.name) || r[1].equals(g.name))) {
                rows.add(r);
            }
        }
        w.b(rows.size());
        for (String[] r : rows) {
            w.str(r[0]).str(r[1]).str(r[2]);
        }
        s.send(566, w);
    }

    /** 551 int amount: byte, str text. */
    private void bid(GameServer.Session s, Wire in) throws IOException {
        int amount = in.i32();
        Gang.Gng own = gang.own();
        if (own == null) {
            s.send(551, new Wire().b(0).str("Bạn không băng đảng"));
            return;
        }
        bids.removeIf(b -> b[0] == own.id);
        bids.add(0, new int[] {own.id, amount});
        s.send(551, new Wire().b(1).str("Đã đặt giá thầu " + amount));
    }

    /** 552: byte n, n × {byte flag, int gang, str gang name, str leader, int bid}. */
    private Wire bidList() {
        Wire w = new Wire().b(bids.size());
        Gang.Gng own = gang.own();
        for (int[] b : bids) {
            Gang.Gng g = gang.find(b[0]);
            String leader = g == null || g.families.isEmpty() ? "Ưng Vương" : g.families.get(0).leader().name;
            w.b(own != null && own.id == b[0] ? 1 : 0).s32(b[0]).str(g == null ? "?" : g.name).str(leader).s32(b[1]);
        }
        return w;
    }

    private String name(int id) {
        for (Family.Fam f : family.families) {
            if (f.member(id) != null) {
                return f.member(id).name;
            }
        }
        return "--";
    }

    /** 557: bool ok; byte n, n × {int id, int level, str commander, int cost, str deputy}. */
    private Wire battlefieldList() {
        Wire w = new Wire().bool(true).b(battlefields.size());
        for (int[] b : battlefields) {
            w.s32(b[0]).s32(1).str(name(b[1])).s32(0).str(name(b[2]));
        }
        return w;
    }

    /** 558: bool ok; int n, n × {int id, str name, int level}: the gang's members. */
    private Wire ratings() {
        Gang.Gng own = gang.own();
        if (own == null) {
            return new Wire().bool(false).str("Bạn không băng đảng");
        }
        List<Family.Member> members = new ArrayList<>();
        for (Family.Fam f : own.families) {
            members.addAll(f.members);
        }
        Wire w = new Wire().bool(true).s32(members.size());
        for (Family.Member m : members) {
            w.s32(m.id).str(m.name).s32(m.level);
        }
        return w;
    }

    /** 559 int battlefield, byte post (1 the commander, 2 the deputy), int member: bool ok, str text. */
    private void setPost(GameServer.Session s, Wire in) throws IOException {
        int id = in.i32();
        int post = in.i8();
        int member = in.i32();
        for (int[] b : battlefields) {
            if (b[0] == id) {
                b[post == 2 ? 2 : 1] = member;
            }
        }
        s.send(559, new Wire().bool(true).str((post == 2 ? "Đã thiết lập chỉ huy phó " : "Đã thiết lập lệnh ") + name(member)));
    }
}

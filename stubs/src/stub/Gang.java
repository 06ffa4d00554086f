package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game server stand-in: gangs (client GuildManageScreen, requests 96-107, 226, 252,
 * 254, 276, 537-543; ids the tree lacks are chosen by the client, GameContext). A gang is made of
 * families (Family): the sample gang Bạch Hổ holds Thanh Long, the hero's family, whose head is
 * the gang's leader, and Hắc Phong. After the enter reply (24) the hero's gang is sent (101).
 * The leader leaving is asked to disband instead (103); other requests that ask first (disband,
 * upgrade, transfer, merchant change) are answered with a question until they come back
 * confirmed.
 */
public final class Gang {
    public static final class Gng {
        public final int id;
        public final String name, code;
        int level = 3, funds = 20000;
        public String notice = "Bang hội tuyển thành viên";
        /** Its families, the core family first. */
        public final List<Family.Fam> families = new ArrayList<>();

        Gng(int id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }
    }

    /** Merchant places: id (0 empty), member id, status (0 not started .. 3 done). */
    static final int MERCHANT_PLACES = 3;
    /** Towns of the city war are held by these gangs (Wars). */
    public final List<Gng> gangs = new ArrayList<>();
    public final List<int[]> merchants = new ArrayList<>();
    private final Family family;
    private int nextId = 22;

    Gang(GameServer server) {
        family = server.family;
        Gng g = new Gng(21, "Bạch Hổ", "BH");
        g.families.add(family.find(11));
        g.families.add(family.find(12));
        gangs.add(g);
        gangs.add(new Gng(31, "Thiên Ưng", "TU"));
        merchants.add(new int[] {1, 7002, 1});
        server.on(24, (s, in) -> {
            Gng own = own();
            s.send(101, own == null ? new Wire().s32(0).str("").str("").b(-1).s32(0)
                : new Wire().s32(own.id).str(own.name).str(own.code).b(rank()).s32(0));
        });
        server.on(96, this::create);
        server.on(97, this::addFamily);
        server.on(99, (s, in) -> s.send(99, families()));
        server.on(102, this::expel);
        server.on(103, this::disband);
        server.on(104, (s, in) -> s.send(104, new Wire().str("Đã gửi đơn xin vào băng đảng")));
        server.on(105, this::leave);
        server.on(107, (s, in) -> {
            Gng g2 = own();
            s.send(107, g2 == null ? new Wire().bool(false).str("Bạn không băng đảng")
                : new Wire().bool(true).str(g2.name).b(g2.level).s16(g2.families.size()).s32(g2.funds).s32(g2.level * 100));
        });
        server.on(226, this::upgrade);
        server.on(252, this::info);
        server.on(254, (s, in) -> {
            in.i32();
            own().notice = in.str();
            s.send(254, new Wire().bool(true));
        });
        server.on(276, this::transfer);
        server.on(537, this::members);
        server.on(540, (s, in) -> s.send(540, merchantList()));
        server.on(541, this::setMerchant);
        server.on(542, (s, in) -> {
            int id = in.i32();
            merchants.removeIf(m -> m[0] == id);
            s.send(542, new Wire().b(1).str("Đã xóa doanh nhân"));
        });
        server.on(543, this::runInfo);
    }

    /** The hero's gang, or null. */
    public Gng own() {
        Family.Fam f = family.own();
        for (Gng g : gangs) {
            if (f != null && g.families.contains(f)) {
                return g;
            }
        }
        return null;
    }

    public Gng find(int id) {
        for (Gng g : gangs) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The hero's post (ChoiceOptions.kindNames): 0 for the core family's head, else 5. */
    private int rank() {
        Family.Fam f = family.own();
        return own().families.get(0) == f && f.member(family.heroId).rank == 0 ? 0 : 5;
    }

    private int memberCount(Gng g) {
        int n = 0;
        for (Family.Fam f : g.families) {
            n += f.members.size();
        }
        return n;
    }

    /** 96 str name, str code: bool ok; int id, str name, str code, long gold; or the reason. */
    private void create(GameServer.Session s, Wire in) throws IOException {
        String name = in.str();
        String code = in.str();
        Family.Fam f = family.own();
        if (f == null || own() != null) {
            s.send(96, new Wire().bool(false).str(f == null ? "Cần có gia đình" : "Bạn đã có băng đảng"));
        } else if (family.gold < 5000) {
            s.send(96, new Wire().bool(false).str("Không đủ vàng"));
        } else {
            Gng g = new Gng(nextId++, name, code);
            g.families.add(f);
            gangs.add(g);
            family.gold -= 5000;
            s.send(96, new Wire().bool(true).s32(g.id).str(name).str(code).s64(family.gold));
        }
    }

    /**
     * 97 bool direct, str family (its name in any case, with or without diacritics: "bach van"):
     * bool sent, [reason]; the family joins at once (98, type 1).
     */
    private void addFamily(GameServer.Session s, Wire in) throws IOException {
        in.bool();
        String name = in.str();
        Gng g = own();
        Family.Fam f = null;
        for (Family.Fam each : family.families) {
            if (Family.plain(each.name).equals(Family.plain(name))) {
                f = each;
            }
        }
        if (g == null || f == null || gangOf(f) != null) {
            s.send(97, new Wire().bool(false).str("Không thể mời gia đình " + name));
            return;
        }
        s.send(97, new Wire().bool(true));
        g.families.add(f);
        // GuildManageScreen.onFamilyEvent: type, int, text, int, str, gang code, then the family
        s.send(98, new Wire().b(1).s32(g.id).str("Gia đình " + f.name + " đã gia nhập băng đảng").s32(0).str("").str(g.code)
            .s32(f.id).b(f.level).b(f.members.size()).str(f.name));
    }

    private Gng gangOf(Family.Fam f) {
        for (Gng g : gangs) {
            if (g.families.contains(f)) {
                return g;
            }
        }
        return null;
    }

    /** 99: byte n, n × {int id, byte level, byte members, str name}. */
    private Wire families() {
        Gng g = own();
        List<Family.Fam> list = g == null ? new ArrayList<>() : g.families;
        Wire w = new Wire().b(list.size());
        for (Family.Fam f : list) {
            w.s32(f.id).b(f.level).b(f.members.size()).str(f.name);
        }
        return w;
    }

    /** 102 int family: bool ok, [reason]. */
    private void expel(GameServer.Session s, Wire in) throws IOException {
        Gng g = own();
        Family.Fam f = family.find(in.i32());
        if (g == null || f == null || f == g.families.get(0) || rank() != 0) {
            s.send(102, new Wire().bool(false).str("Không thể trục xuất gia đình này"));
            return;
        }
        g.families.remove(f);
        s.send(102, new Wire().bool(true));
    }

    /** 103 bool confirm: bool answered, bool done (false: ask); a refusal false, false, reason. */
    private void disband(GameServer.Session s, Wire in) throws IOException {
        boolean confirm = in.bool();
        Gng g = own();
        if (g == null || rank() != 0) {
            s.send(103, new Wire().bool(false).bool(false).str("Chỉ bang chủ mới có thể giải thể"));
        } else if (!confirm) {
            s.send(103, new Wire().bool(true).bool(false));
        } else {
            gangs.remove(g);
            s.send(103, new Wire().bool(true).bool(true));
        }
    }

    /** 105: bool ok, [reason]; the leader is asked to disband instead (103). */
    private void leave(GameServer.Session s, Wire in) throws IOException {
        Gng g = own();
        if (g == null) {
            s.send(105, new Wire().bool(false).str("Bạn không băng đảng"));
        } else if (rank() == 0) {
            s.send(103, new Wire().bool(true).bool(false));
        } else {
            g.families.remove(family.own());
            s.send(105, new Wire().bool(true));
        }
    }

    /** 226 bool confirm: bool ok; else bool told (false: the question), str text. */
    private void upgrade(GameServer.Session s, Wire in) throws IOException {
        Gng g = own();
        if (!in.bool()) {
            s.send(226, new Wire().bool(false).bool(false).str("Nâng cấp băng đảng cần " + g.level * 2000 + " quỹ, đồng ý?"));
        } else if (g.funds < g.level * 2000) {
            s.send(226, new Wire().bool(false).bool(true).str("Quỹ băng đảng không đủ"));
        } else {
            g.funds -= g.level * 2000;
            g.level++;
            s.send(226, new Wire().bool(true));
        }
    }

    /**
     * 252 bool own, int gang: bool ok; str name, str code, str core family, str leader, byte
     * families, byte level, int funds, int upkeep, str notice; or the reason.
     */
    private void info(GameServer.Session s, Wire in) throws IOException {
        boolean ownGang = in.bool();
        int id = in.i32();
        Gng g = ownGang && own() != null ? own() : find(id);
        if (g == null) {
            s.send(252, new Wire().bool(false).str("Không có băng đảng này"));
            return;
        }
        String core = g.families.isEmpty() ? "" : g.families.get(0).name;
        String leader = g.families.isEmpty() ? "Ưng Vương" : g.families.get(0).leader().name;
        s.send(252, new Wire().bool(true).str(g.name).str(g.code).str(core).str(leader).b(g.families.size()).b(g.level)
            .s32(g.funds).s32(g.level * 100).str(g.notice));
    }

    /** 276 int family, bool confirm: bool answered (false: the question), bool done, [reason]. */
    private void transfer(GameServer.Session s, Wire in) throws IOException {
        Family.Fam f = family.find(in.i32());
        boolean confirm = in.bool();
        Gng g = own();
        if (g == null || f == null || !g.families.contains(f) || rank() != 0 || f == g.families.get(0)) {
            s.send(276, new Wire().bool(true).bool(false).str("Không thể truyền chức bang chủ"));
        } else if (!confirm) {
            s.send(276, new Wire().bool(false).str("Truyền chức bang chủ cho gia đình " + f.name + "?"));
        } else {
            g.families.remove(f);
            g.families.add(0, f);
            s.send(276, new Wire().bool(true).bool(true));
        }
    }

    /**
     * 537 byte page: byte n (0: no gang); int id, byte the hero's post, str name, str code, str
     * leader, str core family, byte pages; n × {Record, int, str family}.
     */
    private void members(GameServer.Session s, Wire in) throws IOException {
        in.i8();
        Gng g = own();
        if (g == null) {
            s.send(537, new Wire().b(0));
            return;
        }
        Family.Fam core = g.families.get(0);
        Wire w = new Wire().b(memberCount(g)).s32(g.id).b(rank()).str(g.name).str(g.code).str(core.leader().name)
            .str(core.name).b(1);
        for (Family.Fam f : g.families) {
            for (Family.Member m : f.members) {
                m.write(w, m.rank != 0 ? 5 : f == core ? 0 : 3);
                w.s32(0).str(f.name);
            }
        }
        s.send(537, w);
    }

    /** 540: byte 1, byte places, byte n, n × {int id, str merchant, str family, byte status, bool on}. */
    private Wire merchantList() {
        Wire w = new Wire().b(1).b(MERCHANT_PLACES).b(merchants.size());
        for (int[] m : merchants) {
            Family.Member member = null;
            String familyName = "";
            for (Family.Fam f : family.families) {
                if (f.member(m[1]) != null) {
                    member = f.member(m[1]);
                    familyName = f.name;
                }
            }
            w.s32(m[0]).str(member == null ? "?" : member.name).str(familyName).b(m[2]).bool(true);
        }
        return w;
    }

    /** 541 int place (-1 a new one), int member, bool confirm: byte refresh, str text, bool ask. */
    private void setMerchant(GameServer.Session s, Wire in) throws IOException {
        int place = in.i32();
        int member = in.i32();
        if (!in.bool()) {
            s.send(541, new Wire().b(0).str("Đặt thành viên này làm doanh nhân?").bool(true));
            return;
        }
        merchants.removeIf(m -> m[0] == place);
        merchants.add(new int[] {place > 0 ? place : merchants.size() + 2, member, 0});
        s.send(541, new Wire().b(1).str("Đã thay đổi doanh nhân").bool(false));
    }

    /** 543 byte index, byte 8: byte, byte runs, byte n, n × {byte status, str title, str text}. */
    private void runInfo(GameServer.Session s, Wire in) throws IOException {
        int index = in.i8();
        s.send(543, new Wire().b(index).b(2).b(2).b(1).str("Chuyến " + (index + 1) + ": Lạc Dương - Trường An")
            .str("Đang vận chuyển 20 hàng hóa").b(3).str("Chuyến trước").str("Lãi 1200 vàng"));
    }
}

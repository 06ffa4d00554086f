package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in: families (client FamilyScreen, requests 370-389 and 432-435;
 * the ids the tree lacks are chosen by the client, GameContext) and the player requests of the
 * family and gang popups (195 team invitation, 57 friend request, 196 player details). After the
 * enter reply (24) the hero's family is sent (376). The sample role Long (101) leads the family
 * Thanh Long; two more families exist for the gang. Requests that ask first (disband, transfer,
 * upgrade, research, learn) are answered with a question until they come back confirmed.
 */
public final class Family {
    /** A member, in the client's Record layout. */
    public static final class Member {
        public final int id;
        public final String name;
        public int rank;
        final boolean online;
        final int level, school, hours;
        int contribution;
        final String spouse;

        Member(int id, String name, int rank, boolean online, int level, int school, int contribution, String spouse, int hours) {
            this.id = id;
            this.name = name;
            this.rank = rank;
            this.online = online;
            this.level = level;
            this.school = school;
            this.contribution = contribution;
            this.spouse = spouse;
            this.hours = hours;
        }

        /** BaseScreen.copyStateTo: id, name, post, online, level, school, contribution, spouse, hours. */
        void write(Wire w) {
            write(w, rank);
        }

        /** The record with another post (the member's post in the gang). */
        void write(Wire w, int post) {
            w.s32(id).str(name).b(post).bool(online).s16(level).b(school).s32(contribution).str(spouse).s16(hours);
        }
    }

    public static final class Fam {
        public final int id;
        public final String name;
        public int level;
        int funds;
        final int activity;
        public String message;
        public final List<Member> members = new ArrayList<>();
        /** Researched skills: id → level. */
        final Map<Integer, Integer> skills = new LinkedHashMap<>();

        Fam(int id, String name, int level, int funds, int activity, String message) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.funds = funds;
            this.activity = activity;
            this.message = message;
        }

        public Member member(int id) {
            for (Member m : members) {
                if (m.id == id) {
                    return m;
                }
            }
            return null;
        }

        Member leader() {
            for (Member m : members) {
                if (m.rank == 0) {
                    return m;
                }
            }
            return members.get(0);
        }
    }

    /** Family skills: id, name, icon id, level a character needs. */
    static final Object[][] SKILLS = {{1, "Gia đình tâm pháp", 32000, 10}, {2, "Gia đình khí công", 32001, 20},
        {3, "Gia đình thân pháp", 32002, 15}};
    /** Formations: id, icon, name, level, progress, needed. */
    static final Object[][] MATRICES = {{1, 32003, "Thiên địa trận", 1, 30, 100}, {2, 32004, "Bát quái trận", 2, 0, 200},
        {3, 32005, "Ngũ hành trận", 1, 10, 150}};
    /** A player online outside the families, who joins when invited. */
    static final int NEW_MEMBER = 7006;

    public final List<Fam> families = new ArrayList<>();
    private final Roles roles;
    /** The role that entered, its gold, and the formation the family uses (0 none). */
    public int heroId;
    public long gold = 50000;
    public int activeMatrix = 1;
    private int nextId = 14;

    Family(GameServer server) {
        this.roles = server.roles;
        Fam f = new Fam(11, "Thanh Long", 2, 5000, 300, "Chào mừng các huynh đệ!");
        f.members.add(new Member(101, "Long", 0, true, 12, 0, 800, "", 20));
        f.members.add(new Member(7002, "Tiểu Long", 3, true, 10, 1, 300, "Tiểu Mai", 12));
        f.members.add(new Member(7004, "Tiểu Mai", 3, false, 9, 4, 150, "Tiểu Long", 5));
        f.skills.put(1, 2);
        families.add(f);
        f = new Fam(12, "Hắc Phong", 1, 2000, 120, "");
        f.members.add(new Member(7010, "Hắc Hổ", 0, true, 15, 2, 500, "", 30));
        f.members.add(new Member(7011, "Lão Ngũ", 3, false, 11, 3, 90, "", 2));
        families.add(f);
        f = new Fam(13, "Bạch Vân", 1, 1000, 80, "");
        f.members.add(new Member(7020, "Vân Nhi", 0, true, 14, 4, 400, "", 9));
        families.add(f);
        server.on(24, (s, in) -> enter(s, in.i32()));
        server.on(370, this::create);
        server.on(371, this::invite);
        server.on(373, this::list);
        server.on(374, this::kick);
        server.on(375, this::disband);
        server.on(377, this::leave);
        server.on(378, this::setRank);
        server.on(379, this::skillView);
        server.on(380, (s, in) -> {
            own().message = in.str();
            s.send(380, new Wire().bool(true));
        });
        server.on(381, this::details);
        server.on(382, this::transfer);
        server.on(384, (s, in) -> {
            s.send(383, tree());
            s.send(384, skills(new Wire().bool(true).b(own().level).s32(self().contribution)));
        });
        server.on(385, this::building);
        server.on(386, (s, in) -> {
            s.send(383, tree());
            s.send(386, skills(new Wire().bool(true)));
        });
        server.on(387, this::upgrade);
        server.on(388, this::research);
        server.on(389, this::learn);
        server.on(432, (s, in) -> s.send(432, matrices(new Wire())));
        server.on(433, (s, in) -> {
            activeMatrix = in.i32();
            s.send(433, matrices(new Wire().str("Đã dùng " + MATRICES[activeMatrix - 1][2])));
        });
        server.on(434, (s, in) -> {
            activeMatrix = 0;
            s.send(434, matrices(new Wire().str("Đã bỏ phương pháp ma trận")));
        });
        server.on(435, this::matrixDetails);
        server.on(195, (s, in) -> s.send(590, notice("Đã mời " + in.str() + " vào đội.")));
        server.on(57, (s, in) -> {
            in.bool();
            s.send(590, notice("Đã gửi lời mời kết bạn tới " + in.str() + "."));
        });
        server.on(196, this::playerInfo);
    }

    /** The hero's family, or null. */
    public Fam own() {
        for (Fam f : families) {
            if (f.member(heroId) != null) {
                return f;
            }
        }
        return null;
    }

    Fam find(int id) {
        for (Fam f : families) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private Member self() {
        return own().member(heroId);
    }

    /** A DialogController dialog (590) with only a confirm button (10000). */
    static Wire notice(String text) {
        return new Wire().s32(10000).str(text).s32(0).s32(0).b(0).b(0).str("");
    }

    /** 24: the hero's family (376): id, name, rank, contribution. */
    private void enter(GameServer.Session s, int roleId) throws IOException {
        heroId = roleId;
        Fam f = own();
        s.send(376, f == null ? new Wire().s32(0).str("").b(-1).s32(0)
            : new Wire().s32(f.id).str(f.name).b(self().rank).s32(self().contribution));
    }

    /** A name as the phone's text line types it most simply: lower case, no diacritics, đ as d. */
    static String plain(String name) {
        return java.text.Normalizer.normalize(name.toLowerCase().replace('đ', 'd'), java.text.Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "");
    }

    /** 370 str name: bool ok; int id, str name, long gold; or the reason. */
    private void create(GameServer.Session s, Wire in) throws IOException {
        String name = in.str();
        if (own() != null) {
            s.send(370, new Wire().bool(false).str("Bạn đã có gia đình"));
        } else if (gold < 1500) {
            s.send(370, new Wire().bool(false).str("Không đủ vàng"));
        } else {
            Roles.Role role = roles.find(heroId);
            Fam f = new Fam(nextId++, name, 1, 0, 0, "");
            f.members.add(new Member(heroId, role == null ? "" : role.name, 0, true, role == null ? 1 : role.level, 0, 0, "", 0));
            families.add(f);
            gold -= 1500;
            s.send(370, new Wire().bool(true).s32(f.id).str(f.name).s64(gold));
        }
    }

    /**
     * 371 str name: the invitation; the sample player Tiểu Phong, named in any case and with or
     * without diacritics ("tieu phong"), accepts at once (372, sub 1 and its record).
     */
    private void invite(GameServer.Session s, Wire in) throws IOException {
        String name = in.str();
        Fam f = own();
        if (f == null || f.member(NEW_MEMBER) != null || !plain(name).equals("tieu phong")) {
            s.send(371, new Wire().bool(false).str("Không thể mời " + name));
            return;
        }
        name = "Tiểu Phong";
        s.send(371, new Wire().bool(true));
        Member m = new Member(NEW_MEMBER, name, 3, true, 8, 5, 0, "", 0);
        f.members.add(m);
        Wire w = new Wire().b(1).s32(heroId).s32(NEW_MEMBER).str("").str(name + " đã gia nhập gia đình");
        m.write(w);
        s.send(372, w);
    }

    /**
     * 373 byte page, int family: byte n (0: no family); int id, str name, [byte the hero's rank
     * in his own family], byte pages, n records.
     */
    private void list(GameServer.Session s, Wire in) throws IOException {
        in.i8();
        Fam f = find(in.i32());
        if (f == null) {
            s.send(373, new Wire().b(0));
            return;
        }
        Wire w = new Wire().b(f.members.size()).s32(f.id).str(f.name);
        if (f == own()) {
            w.b(self().rank);
        }
        w.b(1);
        for (Member m : f.members) {
            m.write(w);
        }
        s.send(373, w);
    }

    /** 374 int member: bool ok, [reason]. */
    private void kick(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        Member m = f == null ? null : f.member(in.i32());
        if (m == null || m.id == heroId || self().rank > 1) {
            s.send(374, new Wire().bool(false).str("Không thể đuổi thành viên này"));
            return;
        }
        f.members.remove(m);
        s.send(374, new Wire().bool(true));
    }

    /** 375 bool confirm: bool answered, bool done (false: ask first); a refusal is false, false, reason. */
    private void disband(GameServer.Session s, Wire in) throws IOException {
        boolean confirm = in.bool();
        Fam f = own();
        if (f == null || self().rank != 0) {
            s.send(375, new Wire().bool(false).bool(false).str("Chỉ tộc trưởng mới có thể giải thể gia đình"));
        } else if (!confirm) {
            s.send(375, new Wire().bool(true).bool(false));
        } else {
            families.remove(f);
            s.send(375, new Wire().bool(true).bool(true));
        }
    }

    /** 377: bool ok, [reason]; the head may not leave. */
    private void leave(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        if (f == null || self().rank == 0) {
            s.send(377, new Wire().bool(false).str("Tộc trưởng không thể rời gia đình"));
            return;
        }
        f.members.remove(self());
        s.send(377, new Wire().bool(true));
    }

    /** 378 int member, byte rank: bool ok; byte rank, or the reason. */
    private void setRank(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        Member m = f == null ? null : f.member(in.i32());
        int rank = in.i8();
        if (m == null || self().rank != 0 || rank == 0) {
            s.send(378, new Wire().bool(false).str("Không thể thiết lập vị trí"));
            return;
        }
        m.rank = rank;
        s.send(378, new Wire().bool(true).b(rank));
    }

    /** 379 i16 skill, i16 level: byte n, n × {str line, int colour}. */
    private void skillView(GameServer.Session s, Wire in) throws IOException {
        Object[] skill = SKILLS[Math.max(0, Math.min(SKILLS.length - 1, in.i16() - 1))];
        int level = in.i16();
        s.send(379, new Wire().b(3).str("Cấp: " + level).s32(14327619).str("Yêu cầu cấp:" + skill[3]).s32(14327619)
            .str("Tăng thuộc tính cho thành viên gia đình.").s32(7590856));
    }

    /**
     * 381: bool ok; str name, str head, i16 members, str message, int funds, int daily cost, byte
     * level, int activity, int daily activity, the skill table.
     */
    private void details(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        if (f == null) {
            s.send(381, new Wire().bool(false).str("Bạn không có gia đình"));
            return;
        }
        s.send(381, skills(new Wire().bool(true).str(f.name).str(f.leader().name).s16(f.members.size()).str(f.message)
            .s32(f.funds).s32(100).b(f.level).s32(f.activity).s32(10)));
    }

    /** 382 int member, bool confirm: bool answered (false: the question), bool done, [reason]. */
    private void transfer(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        Member m = f == null ? null : f.member(in.i32());
        boolean confirm = in.bool();
        if (m == null || self().rank != 0) {
            s.send(382, new Wire().bool(true).bool(false).str("Không thể truyền chức tộc trưởng"));
        } else if (!confirm) {
            s.send(382, new Wire().bool(false).str("Truyền chức tộc trưởng cho " + m.name + "?"));
        } else {
            self().rank = 3;
            m.rank = 0;
            s.send(382, new Wire().bool(true).bool(true));
            s.send(376, new Wire().s32(f.id).str(f.name).b(3).s32(self().contribution));
        }
    }

    /** 385: bool ok; int id, str name, byte level, i16 members, int funds, int activity. */
    private void building(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        if (f == null) {
            s.send(385, new Wire().bool(false).str("Bạn không có gia đình"));
            return;
        }
        s.send(385, new Wire().bool(true).s32(f.id).str(f.name).b(f.level).s16(f.members.size()).s32(f.funds).s32(f.activity));
    }

    /** 387 bool confirm: bool ok; else bool told (false: the question), str text. */
    private void upgrade(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        int cost = f == null ? 0 : f.level * 1000;
        if (!in.bool()) {
            s.send(387, new Wire().bool(false).bool(false).str("Nâng cấp gia đình cần " + cost + " quỹ, đồng ý?"));
        } else if (f.funds < cost) {
            s.send(387, new Wire().bool(false).bool(true).str("Quỹ gia đình không đủ"));
        } else {
            f.funds -= cost;
            f.level++;
            s.send(387, new Wire().bool(true));
        }
    }

    /** 388 int skill, bool confirm: bool ok, bool told; byte family level, or str text. */
    private void research(GameServer.Session s, Wire in) throws IOException {
        Fam f = own();
        int skill = in.i32();
        if (!in.bool()) {
            s.send(388, new Wire().bool(false).bool(false).str("Nghiên cứu " + SKILLS[skill - 1][1] + " cần 500 quỹ, đồng ý?"));
        } else if (f.funds < 500) {
            s.send(388, new Wire().bool(false).bool(true).str("Quỹ gia đình không đủ"));
        } else {
            f.funds -= 500;
            f.skills.merge(skill, 1, Integer::sum);
            s.send(388, new Wire().bool(true).bool(true).b(f.level));
        }
    }

    /** 389 int skill, bool confirm, i16 level: bool ok, bool told; long gold and the skill, or text. */
    private void learn(GameServer.Session s, Wire in) throws IOException {
        int skill = in.i32();
        boolean confirm = in.bool();
        int level = in.i16();
        if (!confirm) {
            s.send(389, new Wire().bool(false).bool(false).str("Học " + SKILLS[skill - 1][1] + " cần 100 đóng góp, đồng ý?"));
            return;
        }
        if (self().contribution < 100) {
            s.send(389, new Wire().bool(false).bool(true).str("Đóng góp không đủ"));
            return;
        }
        self().contribution -= 100;
        // ItemRecord.read: i16 id, str name, byte min level, byte max level, byte level, byte kind,
        // i16 icon, byte n extra bytes
        s.send(389, new Wire().bool(true).bool(true).s64(gold).s16(skill).str((String) SKILLS[skill - 1][1]).b(1).b(99)
            .b(level).b(1).s16((Integer) SKILLS[skill - 1][2]).b(0));
    }

    /** 435 int formation: byte n, n × {byte type (1 in use), str effect, byte k, k × str}. */
    private void matrixDetails(GameServer.Session s, Wire in) throws IOException {
        boolean used = in.i32() == activeMatrix;
        s.send(435, new Wire().b(2).b(used ? 1 : 0).str("Tấn công +5%").b(1).str("Cần 3 thành viên trong đội")
            .b(used ? 1 : 0).str("Phòng thủ +5%").b(0));
    }

    /** 196 int id, str name (blank: named here by the id): str text. */
    private void playerInfo(GameServer.Session s, Wire in) throws IOException {
        int id = in.i32();
        String name = in.str();
        for (Fam f : families) {
            Member m = f.member(id);
            if (m != null) {
                s.send(196, new Wire().str((name.isEmpty() ? m.name : name) + "\r\nCấp: " + m.level + "\r\nGia đình: " + f.name
                    + "\r\nĐóng góp: " + m.contribution));
                return;
            }
        }
        s.send(196, new Wire().str(name + "\r\nKhông có thông tin"));
    }

    /** The family's skills: byte n, n × {int id, str name, i16 level, i16 min level, i16 icon}. */
    private Wire skills(Wire w) {
        Fam f = own();
        Map<Integer, Integer> skills = f == null ? new LinkedHashMap<>() : f.skills;
        w.b(skills.size());
        for (Map.Entry<Integer, Integer> e : skills.entrySet()) {
            Object[] skill = SKILLS[e.getKey() - 1];
            w.s32(e.getKey()).str((String) skill[1]).s16(e.getValue()).s16(0).s16((Integer) skill[2]);
        }
        return w;
    }

    /**
     * 383, the skill tree (ItemTable.readFrom): i16 id, str, i16 length and the tree (SkillTree:
     * byte n, n × {i16 key, byte column, byte row, 4 × i16 neighbour up, right, down, left, byte
     * k, k × i16 child}), then per node str title, byte visible, u8 level, i16 icon, byte rarity,
     * byte 0.
     */
    static Wire tree() {
        Wire t = new Wire().b(3);
        t.s16(1).b(5).b(0).s16(-1).s16(-1).s16(2).s16(-1).b(2).s16(2).s16(3);
        t.s16(2).b(2).b(3).s16(1).s16(3).s16(-1).s16(-1).b(0);
        t.s16(3).b(8).b(3).s16(1).s16(-1).s16(-1).s16(2).b(0);
        byte[] bytes = t.bytes();
        Wire w = new Wire().s16(1).str("").s16(bytes.length).raw(bytes);
        for (Object[] skill : SKILLS) {
            w.str((String) skill[1]).b(1).b((Integer) skill[3]).s16((Integer) skill[2]).b(1).b(0);
        }
        return w;
    }

    /** Formations: byte n, n × {int id, i16 icon, str name, byte level, bool active, int cur, int max}. */
    private Wire matrices(Wire w) {
        w.b(MATRICES.length);
        for (Object[] m : MATRICES) {
            w.s32((Integer) m[0]).s16((Integer) m[1]).str((String) m[2]).b((Integer) m[3]).bool((Integer) m[0] == activeMatrix)
                .s32((Integer) m[4]).s32((Integer) m[5]);
        }
        return w;
    }
}

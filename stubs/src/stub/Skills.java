package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the game server stand-in: the meridian screen (SkillWheelScreen) and the mental arts
 * list (MenuScreen). 362 (id chosen by the client, GameContext.CMD_MERIDIANS) opens the meridians:
 * three tabs, each a small tree of acupoints sent as a DataFile resource with the nodes' texts;
 * 365 switches the tab (the third needs level 13), 364 raises an acupoint a level for skill
 * points, 366 describes one, 367 levels the hero up with its cultivation. The client learns the
 * hero's acupoints only from the 364 replies of its session (the skill list at login is not in the
 * client's code), so the levels, points and tab are kept per connection. 405 (GameContext
 * .CMD_MENTAL_ARTS) lists the mental arts, 406 describes one, 407 starts circulating one and 408
 * stops; which one circulates is kept for the server.
 */
public final class Skills {
    /** Tabs: name, id, hero level needed. */
    static final String[] TABS = {"Nhâm mạch", "Đốc mạch", "Xung mạch"};
    static final int[] TAB_LEVELS = {1, 1, 13};
    /** Icon bank of the acupoints (pgg/29.pgg, icons 29000 to 29004). */
    static final int ICONS = 29000;
    static final int MAX_LEVEL = 5;

    /** An acupoint of a tab's tree: grid place, neighbours up/right/down/left, links to the next. */
    static final class Point {
        final int index, col, row, level;
        final int[] near, next;
        final String name, effect;

        Point(int index, int col, int row, int level, int[] near, int[] next, String name, String effect) {
            this.index = index;
            this.col = col;
            this.row = row;
            this.level = level;
            this.near = near;
            this.next = next;
            this.name = name;
            this.effect = effect;
        }
    }

    /** The same five-point shape in every tab: A above B and C, both leading to D, then E. */
    static final Point[] POINTS = {
        new Point(0, 6, 4, 1, new int[] {-1, 2, 1, 1}, new int[] {1, 2}, "Thiên Trì huyệt", "Sinh lực +20"),
        new Point(1, 4, 6, 5, new int[] {0, 2, 3, -1}, new int[] {3}, "Khúc Trì huyệt", "Công kích +5"),
        new Point(2, 8, 6, 8, new int[] {0, -1, 3, 1}, new int[] {3}, "Dương Khê huyệt", "Phòng thủ +5"),
        new Point(3, 6, 8, 10, new int[] {0, 2, 4, 1}, new int[] {4}, "Khí Hải huyệt", "Nội lực +30"),
        new Point(4, 6, 10, 15, new int[] {3, -1, -1, -1}, new int[0], "Quan Nguyên huyệt", "Bạo kích +1%"),
    };
    /** Skill points each level of an acupoint costs, by level reached. */
    static final int[] COSTS = {10, 20, 30, 40, 50};

    /** What one connection's hero has. */
    static final class Hero {
        int level = 1;
        int tab = 1;
        long cultivation = 1500, needed = 1200, points = 200;
        final Map<Integer, Integer> learned = new HashMap<>();
    }

    /** Mental arts: id, name, level, mastery in tenths of a percent. */
    static final int[] ART_IDS = {1, 2, 3};
    static final String[] ART_NAMES = {"Dịch Cân Kinh", "Cửu Dương Thần Công", "Bắc Minh Thần Công"};
    static final int[] ART_LEVELS = {3, 1, 5};
    static final int[] ART_MASTERY = {257, 40, 1000};

    private final Roles roles;
    private final Map<GameServer.Session, Hero> heroes = new HashMap<>();
    /** The mental art circulating (0: none). */
    public int circulating = 1;

    Skills(GameServer server) {
        this.roles = server.roles;
        server.on(24, (s, in) -> {
            Roles.Role role = roles.find(in.i32());
            hero(s).level = role == null ? 1 : role.level;
        });
        server.on(362, (s, in) -> s.send(362, open(hero(s))));
        server.on(365, (s, in) -> s.send(365, tab(hero(s), in.i16())));
        server.on(364, (s, in) -> s.send(364, upgrade(hero(s), in.i16())));
        server.on(366, (s, in) -> s.send(366, describe(hero(s), in.i16())));
        server.on(367, (s, in) -> s.send(367, levelUp(hero(s))));
        server.on(405, (s, in) -> s.send(405, arts()));
        server.on(406, (s, in) -> s.send(406, art(in.i32())));
        server.on(407, (s, in) -> {
            circulating = in.i32();
            s.send(407, arts());
        });
        server.on(408, (s, in) -> {
            circulating = 0;
            s.send(408, arts());
        });
    }

    private Hero hero(GameServer.Session session) {
        return heroes.computeIfAbsent(session, k -> new Hero());
    }

    /** Node id of point p of tab t. */
    static int id(int tab, int p) {
        return tab * 100 + p;
    }

    /** 362: no extra menu option, the tabs, the current tab and its tree. */
    private Wire open(Hero hero) {
        Wire w = new Wire().b(0).b(TABS.length);
        for (int i = 0; i < TABS.length; i++) {
            w.str(TABS[i]).s16(i + 1);
        }
        return tree(w.s16(hero.tab), hero.tab);
    }

    /**
     * The tree of a tab (ItemTable.readFrom): resource id, name, the DataFile resource, then each
     * point's title, max level, level needed, icon, level step, one effect line; then the point
     * selected first.
     */
    private static Wire tree(Wire w, int tab) {
        byte[] data = dataFile(tab);
        w.s16(2900 + tab).str(TABS[tab - 1]).s16(data.length).raw(data);
        for (Point p : POINTS) {
            w.str(p.name).b(MAX_LEVEL).b(p.level).s16(ICONS + p.index).b(1).b(1).b(1).str("Hiệu quả: " + p.effect);
        }
        return w.s16(id(tab, 0));
    }

    /**
     * DataFile.readFrom: an empty header and section, the point count, then per point (DataNode
     * and ProfileRecord.load) i16 id, column, row, four neighbour ids, the linked ids, enabled,
     * a skipped byte, entry flag, the cost of each level (second of four bytes), an empty header.
     */
    static byte[] dataFile(int tab) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(POINTS.length);
        for (Point p : POINTS) {
            short16(out, id(tab, p.index));
            out.write(p.col);
            out.write(p.row);
            for (int n : p.near) {
                short16(out, n < 0 ? -1 : id(tab, n));
            }
            out.write(p.next.length);
            for (int n : p.next) {
                short16(out, id(tab, n));
            }
            out.write(0);
            out.write(0);
            out.write(p.index == 0 ? 1 : 0);
            out.write(COSTS.length);
            for (int c : COSTS) {
                out.write(0);
                out.write(c);
                out.write(0);
                out.write(0);
            }
            out.write(0);
        }
        return out.toByteArray();
    }

    private static void short16(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    /** 365: the tab's tree, or a refusal below its level. */
    private Wire tab(Hero hero, int tab) {
        if (tab < 1 || tab > TABS.length) {
            return new Wire().b(0).str("Không có kinh mạch này");
        }
        if (hero.level < TAB_LEVELS[tab - 1]) {
            return new Wire().b(0).str("Cần cấp " + TAB_LEVELS[tab - 1] + " để mở " + TABS[tab - 1]
                + ". Xác định để thăng cấp.");
        }
        hero.tab = tab;
        return tree(new Wire().b(1), tab);
    }

    private static Point point(int id) {
        int p = id % 100;
        return id / 100 >= 1 && id / 100 <= TABS.length && p >= 0 && p < POINTS.length ? POINTS[p] : null;
    }

    /** 364: raises the acupoint when the points before it are full, the level and points suffice. */
    private Wire upgrade(Hero hero, int id) {
        Point p = point(id);
        int level = hero.learned.getOrDefault(id, 0);
        String refusal = null;
        if (p == null) {
            refusal = "Không có huyệt này";
        } else if (level >= MAX_LEVEL) {
            refusal = "Đã được giới hạn";
        } else if (hero.level < p.level + level) {
            refusal = "Thiếu trình độ nhân vật";
        } else if (hero.points < COSTS[level]) {
            refusal = "Không đủ điểm kỹ năng";
        } else {
            for (Point before : POINTS) {
                for (int n : before.next) {
                    if (n == p.index && hero.learned.getOrDefault(id(id / 100, before.index), 0) < MAX_LEVEL) {
                        refusal = "Pre-điểm châm cứu đã không nhận được thông qua";
                    }
                }
            }
        }
        if (refusal != null) {
            return new Wire().b(0).s64(hero.cultivation).s64(hero.points).str(refusal);
        }
        hero.points -= COSTS[level];
        hero.learned.put(id, level + 1);
        return new Wire().b(level + 1).s64(hero.cultivation).s64(hero.points)
            .b(level == 0 ? 0 : -1).b(0).b(0).str(p.name + " lên cấp " + (level + 1));
    }

    /** 366: a passive acupoint: its level and effect, and the next level's. */
    private Wire describe(Hero hero, int id) {
        Point p = point(id);
        if (p == null) {
            return new Wire().b(0);
        }
        int level = hero.learned.getOrDefault(id, 0);
        Wire w = new Wire().b(1).b(1).str(p.name).b(level).b(0).b(0).b(0).s16(0).s16(0).s16(0)
            .b(1).str(p.effect + " × " + level);
        if (level < MAX_LEVEL) {
            w.b(level + 1).b(0).b(0).b(0).s16(0).s16(0).s16(0).b(1).str(p.effect + " × " + (level + 1));
        } else {
            w.b(-1);
        }
        return w.b(0).b(0);
    }

    /** 367: a level more for the cultivation the next level needs. */
    private Wire levelUp(Hero hero) {
        if (hero.cultivation < hero.needed) {
            return new Wire().bool(false).str("Tu vi chưa đủ để thăng cấp");
        }
        hero.cultivation -= hero.needed;
        hero.needed += 200;
        hero.level++;
        return new Wire().bool(true).s16(hero.level).s64(hero.cultivation).s64(hero.needed)
            .str("Thăng cấp " + hero.level);
    }

    /** The mental arts list (MenuScreen.parseEntries). */
    private Wire arts() {
        Wire w = new Wire().b(ART_IDS.length);
        for (int i = 0; i < ART_IDS.length; i++) {
            w.s32(ART_IDS[i]).str(ART_NAMES[i]).b(ART_LEVELS[i]).bool(ART_IDS[i] == circulating).s32(ART_MASTERY[i]);
        }
        return w;
    }

    /** 406: the art's effects now and at the next level (MenuScreen.fillRanking). */
    private Wire art(int id) {
        int i = id - 1;
        if (i < 0 || i >= ART_IDS.length) {
            return new Wire().b(0);
        }
        int level = ART_LEVELS[i];
        return new Wire().b(2)
            .b(1).str("Cấp " + level).b(2).str("Nội lực +" + level * 10).str("Phòng thủ +" + level * 4)
            .b(0).str("Cấp " + (level + 1)).b(2).str("Nội lực +" + (level + 1) * 10).str("Phòng thủ +" + (level + 1) * 4);
    }
}

package stub;

import java.io.IOException;

import stub.Items.Bag;
import stub.Items.Item;

/**
 * Part of the game server stand-in: the pets (PetScreen; the ids the tree does not have are
 * chosen by the client, GameContext's pets section). 396 lists the pets carried (six places, the
 * first three open), 395 a pet's attributes, 399 sends a pet out or lets it rest, 400 renames,
 * 401 reincarnates, 397 releases, 398 opens a place (asking first), 416 feeds an item of the bag
 * (food raises happiness and heals; the attribute pill rolls new attributes, 403, which 402 keeps).
 * 411 lists a pet's skills, 412 selects the pet of the skill views, 447 sends its battle setup,
 * 413 stores the equipped skills, 414 shows the skill mosaic and learns a skill from a book,
 * 415 stores the mosaic's new order, 483 describes a skill. 450 opens the depot, 448 moves a pet in
 * or out, 449 opens a depot place (asking first). The pet items are tools (kind 4) of the role's
 * bag (Items.Bag); feeding, books and the reset card use them up (458, Bag.patch).
 */
public final class Pets {
    /** Pet skills: id, icon, name, passive. */
    static final Object[][] SKILLS = {
        {1, 31004, "Cắn xé", false}, {2, 31005, "Gầm thét", false}, {3, 31006, "Da cứng", true},
        {4, 31007, "Tốc biến", false},
    };
    static final int EQUIPPED = 6, LEARNED = 6, MOSAIC = 10;

    /** A pet. Growth is in hundredths. */
    public static final class Pet {
        public final int id;
        public String name;
        public int level, hp, maxHp, category, growth, quality, happiness, perception, tier, lives;
        public final String potential;
        /** Equipped skills (-1 none), learned skills, mosaic skills, with their levels. */
        public final int[] equipped = {1, -1, -1, -1, -1, -1};
        public final int[] learned = {1, 3, -1, -1, -1, -1};
        public int[] mosaic = {4, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        Pet(int id, String name, int level, int category, int growth, int quality, int happiness, String potential,
                int perception, int lives) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.maxHp = 100 + level * 25;
            this.hp = maxHp - 60;
            this.category = category;
            this.growth = growth;
            this.quality = quality;
            this.happiness = happiness;
            this.potential = potential;
            this.perception = perception;
            this.tier = 1;
            this.lives = lives;
        }
    }

    /** Categories of the pet items in the bag (kind 4): food, attribute pill, skill book, skill reset card. */
    static final int FOOD = 33, PILL = 55, BOOK = 36, RESET_CARD = 37;

    public int gold = 50000;
    /** The places for pets carried; the first open ones can hold a pet. */
    public final Pet[] carried = new Pet[6];
    public int open = 3;
    /** The pet out on the map (World lists it), or -1. */
    public int out = 9001;
    public final Pet[] depot = new Pet[6];
    public int depotSize = 2;
    /** The pet of the skill views (412). */
    public int selected;
    /** The attributes rolled by the pill and not kept yet: pet, quality, growth. */
    private int[] roll;
    private final Items items;

    Pets(GameServer server) {
        items = server.items;
        carried[0] = new Pet(9001, "Tiểu Hổ", 12, 100, 1234, 2, 3, "Trung bình", 5, 2);
        carried[1] = new Pet(9002, "Hạc Trắng", 5, 101, 980, 1, 2, "Thấp", 3, 0);
        depot[0] = new Pet(9003, "Rùa Vàng", 8, 103, 1105, 0, 2, "Cao", 4, 1);
        server.on(396, (s, in) -> s.send(396, list()));
        server.on(395, (s, in) -> s.send(395, detail(find(in.i32()))));
        server.on(399, this::play);
        server.on(400, (s, in) -> s.send(400, rename(in.i32(), in.str())));
        server.on(401, (s, in) -> s.send(401, rebirth(find(in.i32()))));
        server.on(397, (s, in) -> s.send(397, release(in.i32())));
        server.on(398, (s, in) -> s.send(398, expand(in.i8())));
        server.on(416, this::feed);
        server.on(402, (s, in) -> s.send(402, keep(in.i32())));
        server.on(411, (s, in) -> s.send(411, skillList(find(in.i32()))));
        server.on(412, (s, in) -> selected = in.i32());
        server.on(447, (s, in) -> s.send(447, setup(find(selected))));
        server.on(413, (s, in) -> s.send(413, commit(find(in.i32()), in)));
        server.on(414, this::mosaic);
        server.on(415, this::reorder);
        server.on(483, (s, in) -> s.send(483, skillInfo(in.i32(), in.i16())));
        server.on(450, (s, in) -> s.send(450, depotPacket()));
        server.on(448, (s, in) -> s.send(448, move(in.i8(), in.i8())));
        server.on(449, (s, in) -> s.send(449, expandDepot(in.i8())));
    }

    /** Reply ids the client chose that the stand-in sends unasked. */
    static final class GameContextIds {
        static final int BAG_ITEMS = 458, ROLL = 403, UNITS = 28;
    }

    public Pet find(int id) {
        for (Pet[] places : new Pet[][] {carried, depot}) {
            for (Pet p : places) {
                if (p != null && p.id == id) {
                    return p;
                }
            }
        }
        return null;
    }

    private int placeOf(int id) {
        for (int i = 0; i < carried.length; i++) {
            if (carried[i] != null && carried[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /** The pet item (kind 4) at a bag place, if it is of one of the categories. */
    private static Item petItem(Bag bag, int place, int... categories) {
        Item it = bag.at(4, place);
        for (int category : categories) {
            if (it != null && it.count > 0 && it.category == category) {
                return it;
            }
        }
        return null;
    }

    /** 396: gold, open places, then each open place (PetScreen.readPetList). */
    Wire list() {
        Wire w = new Wire().s32(gold).b(open);
        for (int i = 0; i < open; i++) {
            Pet p = carried[i];
            if (p == null) {
                w.s32(0);
                continue;
            }
            w.s32(p.id).str(p.name).b(p.level).s32(p.hp).s32(p.maxHp).s32(p.category).s32(p.level + 3)
                .s32(p.growth).b(p.quality).s16(2103).b(p.happiness).str(p.potential).s32(0).b(p.perception)
                .b(p.tier).b(p.lives).b(0);
        }
        return w;
    }

    /** 395: PetScreen.readPetDetail, the attribute rows in ChoiceOptions.statTable's order. */
    static Wire detail(Pet p) {
        if (p == null) {
            return new Wire().b(0);
        }
        Wire w = new Wire().b(1).s16(2103).b(0).str("Hổ con").str(p.name).b(0).b(p.level).s32(p.category)
            .str(p.potential).s32(p.growth).b(p.perception).b(p.happiness).s32(p.level * 40).s32(600)
            .s32(p.hp).s32(p.maxHp);
        for (int i = 0; i < 5; i++) {
            w.s16(10 + p.level + i).b(i == 0 ? 3 : 1);
        }
        for (int i = 0; i < 4; i++) {
            w.s32(20 * p.level + i).s16(0);
        }
        for (int i = 0; i < 9; i++) {
            w.s16(5 + i);
        }
        return w;
    }

    /** 399: the pet goes out (and is shown on the map, 28) or rests. */
    private void play(GameServer.Session s, Wire in) throws IOException {
        Pet p = find(in.i32());
        if (p == null || placeOf(p.id) < 0) {
            s.send(399, new Wire().b(2).str("Không có thú nuôi này"));
            return;
        }
        out = out == p.id ? -1 : p.id;
        s.send(399, new Wire().b(1).s32(out));
        if (out != -1) {
            s.send(GameContextIds.UNITS, new Wire().b(1).b(8).s32(p.id).s16(World.serverUnits(185))
                .s16(World.serverUnits(160)).str(p.name).s16(2103).b(2));
        }
    }

    Wire rename(int id, String name) {
        Pet p = find(id);
        if (p == null || name.isEmpty() || name.length() > 8) {
            return new Wire().b(2).str("Tên không hợp lệ");
        }
        p.name = name;
        return new Wire().b(1).s32(id).str(name);
    }

    /** 401: back to level 1 with more growth, one reincarnation fewer. */
    static Wire rebirth(Pet p) {
        if (p == null || p.lives <= 0) {
            return new Wire().b(2).str("Không thể tái sinh");
        }
        p.level = 1;
        p.growth += 150;
        p.lives--;
        return new Wire().b(1).s32(p.growth).s32(0).b(p.quality).b(p.lives).str("Tái sinh thành công");
    }

    /** 397: the pet leaves; the places and the gold stay. */
    Wire release(int id) {
        int place = placeOf(id);
        if (place < 0 || id == out) {
            return new Wire().b(2).str("Không thể phóng thích thú nuôi đang chơi");
        }
        carried[place] = null;
        return new Wire().b(1).b(open).s32(gold);
    }

    /** 398: action 0 asks, 1 opens the next place for 1000 gold. */
    Wire expand(int action) {
        if (open >= carried.length) {
            return new Wire().b(2).str("Chuồng đã mở hết");
        }
        if (action == 0) {
            return new Wire().b(0).str("Mở thêm một chỗ trong chuồng cần 1000 vàng, đồng ý?");
        }
        open++;
        gold -= 1000;
        return new Wire().b(1).b(open).s32(gold);
    }

    /** 416: pet, bag place of kind 4. Food: 458 then 416; the pill: 458 then the roll (403). */
    private void feed(GameServer.Session s, Wire in) throws IOException {
        Pet p = find(in.i32());
        Bag bag = items.bag(s);
        Item item = petItem(bag, in.i8(), FOOD, PILL);
        if (p == null || item == null) {
            s.send(416, new Wire().bool(false).str("Không thể dùng vật phẩm này"));
            return;
        }
        item.count--;
        s.send(GameContextIds.BAG_ITEMS, bag.patch(item));
        if (item.category == PILL) {
            roll = new int[] {p.id, Math.min(4, p.quality + 1), p.growth + 20};
            Wire w = new Wire().s32(p.id).s32(100).str("1 " + item.name).str("tốc độ tăng trưởng +0.20");
            String[][] rows = {{"Hiện tại", "Mới"}, {q(p.quality), q(roll[1])}, {g(p.growth), g(roll[2])},
                {"30", "32"}, {"28", "29"}, {"31", "31"}, {"25", "27"}, {"" + p.level, "1"}, {"" + p.perception, "" + p.perception}};
            for (String[] row : rows) {
                w.str(row[0]).str(row[1]);
            }
            s.send(GameContextIds.ROLL, w);
            return;
        }
        p.happiness = Math.min(4, p.happiness + 1);
        p.hp = p.maxHp;
        s.send(416, new Wire().bool(true).b(p.happiness).s32(p.hp).b(p.perception).str(p.name + " đã ăn " + item.name));
    }

    private static String q(int quality) {
        return new String[] {"Bình thường", "Tốt", "Xuất sắc", "Hoàn mỹ", "Thần thú"}[quality];
    }

    private static String g(int growth) {
        return growth / 100 + "." + (growth % 100 < 10 ? "0" : "") + growth % 100;
    }

    /** 402: keeps the rolled quality and growth; the pet starts again at level 1. */
    Wire keep(int id) {
        Pet p = find(id);
        if (p == null || roll == null || roll[0] != id) {
            return new Wire().b(2).str("Không có thuộc tính mới");
        }
        p.quality = roll[1];
        p.growth = roll[2];
        p.level = 1;
        roll = null;
        return new Wire().b(1).str("Đã giữ thuộc tính mới");
    }

    /** A skill entry of the battle-setup groups: id, then icon, level, name and (flagged) passive. */
    private static void skill(Wire w, int id, boolean flagged) {
        w.s32(id);
        if (id == -1) {
            return;
        }
        Object[] sk = SKILLS[id - 1];
        w.s16((Integer) sk[1]).b(id == 1 ? 3 : 1).str((String) sk[2]);
        if (flagged) {
            w.b((Boolean) sk[3] ? 1 : 0);
        }
    }

    /** 411: the learned and mosaic skills, one row each. */
    static Wire skillList(Pet p) {
        Wire w = new Wire();
        int n = 0;
        Wire rows = new Wire();
        for (int[] group : p == null ? new int[0][] : new int[][] {p.learned, p.mosaic}) {
            for (int id : group) {
                if (id != -1) {
                    skill(rows, id, true);
                    n++;
                }
            }
        }
        return w.b(n).raw(rows.bytes());
    }

    /** 447: byte 1, the equipped, learned and mosaic groups (the last with its count). */
    static Wire setup(Pet p) {
        if (p == null) {
            return new Wire().b(0);
        }
        Wire w = new Wire().b(1);
        for (int id : p.equipped) {
            skill(w, id, false);
        }
        for (int id : p.learned) {
            skill(w, id, true);
        }
        w.b(p.mosaic.length);
        for (int id : p.mosaic) {
            skill(w, id, true);
        }
        return w;
    }

    /** 413: the equipped skills, one int per slot. */
    static Wire commit(Pet p, Wire in) {
        if (p == null) {
            return new Wire().b(0);
        }
        for (int i = 0; i < EQUIPPED; i++) {
            p.equipped[i] = in.i32();
        }
        return new Wire().b(1);
    }

    /** 414: action 0 shows the mosaic, 1 asks to learn the book at a bag place, 2 learns it. */
    private void mosaic(GameServer.Session s, Wire in) throws IOException {
        Pet p = find(in.i32());
        int action = in.i8();
        Bag bag = items.bag(s);
        Item book = action != 0 ? petItem(bag, in.i8(), BOOK) : null;
        if (p == null || (action != 0 && book == null)) {
            s.send(414, new Wire().b(0).str("Không thể học kỹ năng"));
            return;
        }
        if (action == 1) {
            s.send(414, new Wire().b(1).str("Học kỹ năng Gầm thét cần 500 vàng, đồng ý?"));
            return;
        }
        Wire w = new Wire().b(1);
        if (action == 2) {
            book.count--;
            gold -= 500;
            p.mosaic[1] = 2;
            s.send(GameContextIds.BAG_ITEMS, bag.patch(book));
            w.s64(gold).str(p.name + " đã học Gầm thét");
        }
        w.b(MOSAIC);
        for (int id : p.mosaic) {
            skill(w, id, true);
        }
        s.send(414, w);
    }

    /** 415: the mosaic's skills in their new order (the reset card is used up). */
    private void reorder(GameServer.Session s, Wire in) throws IOException {
        Pet p = find(in.i32());
        int n = in.i8();
        if (p == null) {
            s.send(415, new Wire().b(0).str("Không có thú nuôi này"));
            return;
        }
        for (int i = 0; i < n && i < MOSAIC; i++) {
            p.mosaic[i] = in.i16();
        }
        Bag bag = items.bag(s);
        for (Item card : bag.items[4]) {
            if (card != null && card.category == RESET_CARD) {
                card.count--;
                s.send(GameContextIds.BAG_ITEMS, bag.patch(card));
                break;
            }
        }
        s.send(415, new Wire().b(1));
    }

    /** 483: PetScreen.readSkillInfo: the skill's level, costs and effects, no next level. */
    static Wire skillInfo(int pet, int id) {
        if (id < 1 || id > SKILLS.length) {
            return new Wire().b(0);
        }
        Object[] sk = SKILLS[id - 1];
        return new Wire().b(1).b((Boolean) sk[3] ? 1 : 0).str((String) sk[2]).b(id == 1 ? 3 : 1).b(0)
            .b(3).b(5).s16(80).s16(20).s16(0).b(1).str("Gây 120% sát thương").b(0);
    }

    /** 450: gold, capacity, the depot's places, a skipped byte, then the places carried with state. */
    Wire depotPacket() {
        Wire w = new Wire().s32(gold).b(depot.length).b(depotSize);
        for (int i = 0; i < depotSize; i++) {
            Pet p = depot[i];
            w.s32(p == null ? 0 : p.id);
            if (p != null) {
                w.str(p.name).b(p.level);
            }
        }
        w.b(0).b(open);
        for (int i = 0; i < open; i++) {
            Pet p = carried[i];
            w.s32(p == null ? 0 : p.id);
            if (p != null) {
                w.str(p.name).b(p.level).b(p.id == out ? 1 : 0);
            }
        }
        return w;
    }

    /** 448: direction 1 puts the pet of a carried place into the first free depot place, 0 the other way. */
    Wire move(int slot, int direction) {
        Pet[] from = direction == 1 ? carried : depot;
        Pet[] to = direction == 1 ? depot : carried;
        int limit = direction == 1 ? depotSize : open;
        if (slot < 0 || slot >= from.length || from[slot] == null || from[slot].id == out) {
            return new Wire().b(0).str("Không thể chuyển thú nuôi này");
        }
        for (int i = 0; i < limit; i++) {
            if (to[i] == null) {
                to[i] = from[slot];
                from[slot] = null;
                return direction == 1 ? new Wire().b(1).b(slot).b(i) : new Wire().b(1).b(i).b(slot);
            }
        }
        return new Wire().b(0).str("Không còn chỗ trống");
    }

    /** 449: 0 asks, 1 opens the next depot place for 2000 gold. */
    Wire expandDepot(int confirm) {
        if (depotSize >= depot.length) {
            return new Wire().b(2).str("Kho đã mở hết");
        }
        if (confirm == 0) {
            return new Wire().b(0).str("Mở thêm một chỗ trong kho cần 2000 vàng, đồng ý?");
        }
        depotSize++;
        gold -= 2000;
        return new Wire().b(1).b(depotSize).s32(gold);
    }
}

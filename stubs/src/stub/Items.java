package stub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the hero's bag and equipment (ids chosen by the client,
 * GameContext). 680 sends the bag (also right after entering the world); 681 uses an item (a
 * piece of equipment is put on), 682 splits a stack, 683 puts on the equipment at a bag place,
 * 684 takes off the equipment of a slot: each answers with its own id (a message) and then the
 * whole bag again (680). 685 answers the item view ('0' key) of a bag place (source 0), an item id
 * (4) or an equipment slot (12); an id the bag lacks is looked up among the items the stand-in
 * has sent (SENT: every item record, the award, goal and treasure items of Activities, the
 * gems in sockets). Each role keeps one bag in memory; Crafting and Pets take items from it and
 * put items into it, and send the changed places (458, Bag.patch).
 */
public final class Items {
    /** Item kinds (ItemStore): 0 equipment, 1 consumables, 2 materials, 3 cards, 4 tools, 5 qi. */
    static final int KINDS = 6;
    /** Places per kind (ItemStore's capacities). */
    static final int[] CAPACITY = {60, 12, 20, 20, 20, 60};
    static final String[] QUALITY = {"Thường", "Tốt", "Hiếm", "Quý", "Sử thi"};
    /** The category of a sword: weapon type 2 in the high nibble, equipment slot 4 in the low one. */
    static final int SWORD = (2 << 4) | 4;
    /** The id of the sample sword in the bag, whose gem sockets Crafting keeps. */
    static final int SOCKETED_SWORD = 104;

    /**
     * One item: kind, id, icon (bank * 1000 + slot; the icons of bank 2, which the JAR does not
     * hold, the client asks for: stub/Resources.java), name, quality, level, count, category.
     */
    public static final class Item {
        public final int kind, icon, quality, category;
        public final String name;
        public int id, level, count;
        public boolean bound;
        /** Qi only: experience, experience of the next level, power. */
        public int exp, maxExp = 50, power;

        Item(int kind, int id, int icon, String name, int quality, int level, int count, int category) {
            this.kind = kind;
            this.id = id;
            this.icon = icon;
            this.name = name;
            this.quality = quality;
            this.level = level;
            this.count = count;
            this.category = category;
            power = level * 10 + quality * 5;
        }

        /** The same item, count of them (a bag that puts it gives it an id of its own). */
        Item copy(int count) {
            Item it = new Item(kind, id, icon, name, quality, level, count, category);
            it.bound = bound;
            return it;
        }

        /** The equipment slot of a piece of equipment: the low nibble of its category. */
        int slot() {
            return category & 0x0F;
        }
    }

    /** A role's bag: items by kind and place, the worn equipment by slot, and money. */
    public static final class Bag {
        public final Item[][] items = new Item[KINDS][];
        public final Item[] worn = new Item[16];
        public long money = 12345;
        private int nextId = 1000;

        Bag() {
            for (int k = 0; k < KINDS; k++) {
                items[k] = new Item[CAPACITY[k]];
            }
            worn[1] = new Item(0, 102, 2001, "Áo giáp Huyền Thiết", 1, 8, 1, 1);
            worn[4] = new Item(0, 101, 2000, "Thanh Phong Kiếm", 2, 1, 1, SWORD);
            items[0][0] = new Item(0, SOCKETED_SWORD, 1001, "Kiếm Thanh Phong", 2, 10, 1, SWORD);
            items[0][1] = new Item(0, 103, 2002, "Mũ da", 0, 5, 1, 0);
            items[1][0] = new Item(1, 201, 2003, "Kim sang dược", 1, 1, 5, 0);
            items[1][1] = new Item(1, 202, 2004, "Hồi khí đan", 1, 1, 3, 0);
            // materials: synthesis, recipes and gems (Crafting); category 29 the guide points at
            items[2][0] = new Item(2, 301, 1010, "Đá thô", 0, 1, 10, 0);
            items[2][1] = new Item(2, 302, 1011, "Ngọc lam", 2, 1, 3, Crafting.GEM);
            items[2][2] = new Item(2, 303, 1012, "Quặng sắt", 0, 1, 6, 0);
            items[2][3] = new Item(2, 304, 1013, "Gỗ", 0, 1, 5, 0);
            items[2][5] = new Item(2, 305, 2005, "Huyền thiết", 3, 10, 8, 29);
            // pet food, the attribute pill, a skill book and the skill reset card (Pets, by category)
            items[4][16] = new Item(4, 801, 31000, "Thịt tươi", 1, 1, 5, 33);
            items[4][17] = new Item(4, 802, 31001, "Tẩy tủy đan", 1, 1, 2, 55);
            items[4][18] = new Item(4, 803, 31002, "Sách: Gầm thét", 1, 1, 1, 36);
            items[4][19] = new Item(4, 804, 31003, "Thẻ tẩy kỹ năng", 1, 1, 1, 37);
            // qi, the category their element (Crafting)
            items[5][0] = new Item(5, 501, 1020, "Khí Kim", 1, 1, 1, 0);
            items[5][1] = new Item(5, 502, 1021, "Khí Mộc", 1, 1, 1, 1);
            items[5][2] = new Item(5, 503, 1022, "Khí Kim nhỏ", 0, 1, 1, 0);
            items[5][3] = new Item(5, 504, 1023, "Khí Thủy", 2, 1, 1, 2);
        }

        int free(int kind) {
            for (int i = 0; i < items[kind].length; i++) {
                if (items[kind][i] == null) {
                    return i;
                }
            }
            return -1;
        }

        /** The item at a place, or null (also for a place out of range). */
        Item at(int kind, int place) {
            if (kind < 0 || kind >= KINDS || place < 0 || place >= items[kind].length) {
                return null;
            }
            return items[kind][place];
        }

        int placeOf(Item item) {
            for (int i = 0; i < items[item.kind].length; i++) {
                if (items[item.kind][i] == item) {
                    return i;
                }
            }
            return -1;
        }

        Item find(int kind, int id) {
            for (Item it : items[kind]) {
                if (it != null && it.id == id) {
                    return it;
                }
            }
            for (Item it : worn) {
                if (it != null && it.kind == kind && it.id == id) {
                    return it;
                }
            }
            return null;
        }

        Item named(int kind, String name) {
            for (Item it : items[kind]) {
                if (it != null && it.name.equals(name)) {
                    return it;
                }
            }
            return null;
        }

        /** Puts the item, with an id of its own, into the first free place of its kind; null if full. */
        Item put(Item item) {
            int free = free(item.kind);
            if (free < 0) {
                return null;
            }
            item.id = nextId++;
            items[item.kind][free] = item;
            return item;
        }

        /** Adds count of the item to its stack (by name), or puts a new stack; returns the stack. */
        Item add(Item item, int count) {
            Item stack = named(item.kind, item.name);
            if (stack == null) {
                return put(item.copy(count));
            }
            stack.count += count;
            return stack;
        }

        /**
         * 458 (GameContext.readBagItems): byte n, n × {byte place, item record}; an item whose
         * count has come to 0 is sent with count 0 and leaves the bag.
         */
        Wire patch(Item... changed) {
            Wire w = new Wire().b(changed.length);
            for (Item it : changed) {
                int place = placeOf(it);
                item(w.b(place), it, true);
                if (it.count <= 0) {
                    items[it.kind][place] = null;
                }
            }
            return w;
        }
    }

    /** The items sent outside the bag, by kind (high half) and id: what the view by id (source 4) finds. */
    private static final Map<Long, Item> SENT = new ConcurrentHashMap<>();

    /** Keeps the item for the view by id; returns it. */
    static Item sent(Item it) {
        SENT.put(key(it.kind, it.id), it);
        return it;
    }

    private static long key(int kind, int id) {
        return ((long) kind << 32) | (id & 0xFFFFFFFFL);
    }

    private final Roles roles;
    private final Map<Integer, Bag> bags = new ConcurrentHashMap<>();
    private final Map<GameServer.Session, Integer> players = new ConcurrentHashMap<>();

    Items(GameServer server) {
        this.roles = server.roles;
        server.on(24, (s, in) -> {
            Roles.Role role = roles.find(in.i32());
            if (role != null) {
                players.put(s, role.id);
                s.send(680, bagPacket(bag(s)));
            }
        });
        server.on(680, (s, in) -> s.send(680, bagPacket(bag(s))));
        server.on(681, (s, in) -> answer(s, 681, use(bag(s), in.i8(), in.i8())));
        server.on(682, (s, in) -> answer(s, 682, split(bag(s), in.i8(), in.i8(), in.i8())));
        server.on(683, (s, in) -> answer(s, 683, wear(bag(s), in.i8())));
        server.on(684, (s, in) -> answer(s, 684, takeOff(bag(s), in.i8())));
        server.on(685, (s, in) -> s.send(685, view(bag(s), in.i8(), in.i8(), in.i32())));
    }

    /** The bag of the role the session entered the world with. */
    public Bag bag(GameServer.Session session) {
        Integer role = players.get(session);
        return bags.computeIfAbsent(role == null ? 0 : role, r -> new Bag());
    }

    /** The bag of a role (tests). */
    public Bag bagOf(int roleId) {
        return bags.computeIfAbsent(roleId, r -> new Bag());
    }

    /** The item record GameContext.createItem(details) reads; a qi's ends in exp, next, power. */
    static Wire item(Wire w, Item it, boolean details) {
        sent(it);
        w.b(it.kind).s32(it.id).s16(it.icon).str(it.name).b(it.quality).b(it.level).b(it.count);
        if (details) {
            w.b(it.category).bool(it.bound);
        }
        return it.kind == 5 ? w.s16(it.exp).s16(it.maxExp).s16(it.power) : w;
    }

    /** 680: money, the items with their place in their kind, then the worn equipment by slot. */
    static Wire bagPacket(Bag bag) {
        Wire w = new Wire().s64(bag.money);
        int n = 0;
        for (Item[] kind : bag.items) {
            for (Item it : kind) {
                n += it == null ? 0 : 1;
            }
        }
        w.b(n);
        for (Item[] kind : bag.items) {
            for (int i = 0; i < kind.length; i++) {
                if (kind[i] != null) {
                    item(w.b(i), kind[i], true);
                }
            }
        }
        n = 0;
        for (Item it : bag.worn) {
            n += it == null ? 0 : 1;
        }
        w.b(n);
        for (int slot = 0; slot < bag.worn.length; slot++) {
            if (bag.worn[slot] != null) {
                item(w.b(slot), bag.worn[slot], true);
            }
        }
        return w;
    }

    private void answer(GameServer.Session s, int command, String message) throws IOException {
        s.send(command, new Wire().str(message));
        s.send(680, bagPacket(bag(s)));
    }

    static String use(Bag bag, int kind, int place) {
        Item it = bag.at(kind, place);
        if (it == null) {
            return "Không có vật phẩm";
        }
        if (kind == 0) {
            return wear(bag, place);
        }
        if (kind != 1) {
            return it.name + " không thể dùng";
        }
        if (--it.count == 0) {
            bag.items[kind][place] = null;
        }
        return "Đã dùng " + it.name;
    }

    static String split(Bag bag, int kind, int place, int amount) {
        Item it = bag.at(kind, place);
        if (it == null || kind == 0 || amount <= 0 || amount >= it.count) {
            return "Không thể tách";
        }
        if (bag.put(it.copy(amount)) == null) {
            return "Ba lô đã đầy";
        }
        it.count -= amount;
        return "Đã tách " + amount + " " + it.name;
    }

    /** Puts on the equipment at a bag place; what the slot held goes to that place. */
    static String wear(Bag bag, int place) {
        Item it = bag.at(0, place);
        if (it == null) {
            return "Không có trang bị";
        }
        bag.items[0][place] = bag.worn[it.slot()];
        bag.worn[it.slot()] = it;
        return "Đã mặc " + it.name;
    }

    static String takeOff(Bag bag, int slot) {
        if (slot < 0 || slot >= bag.worn.length || bag.worn[slot] == null) {
            return "Không có trang bị";
        }
        int free = bag.free(0);
        if (free < 0) {
            return "Ba lô đã đầy";
        }
        Item it = bag.worn[slot];
        bag.items[0][free] = it;
        bag.worn[slot] = null;
        return "Đã tháo " + it.name;
    }

    /**
     * 685 (the layout GasScreen.onConfirm reads): str the quality line, byte n, n × {byte 1 for
     * the plain colour, str label, str value}.
     */
    static Wire view(Bag bag, int source, int kind, int id) {
        Item it;
        if (source == 0) {
            it = bag.at(kind, id);
        } else if (source == 12) {
            it = kind >= 0 && kind < bag.worn.length ? bag.worn[kind] : null;
        } else {
            it = kind >= 0 && kind < KINDS ? bag.find(kind, id) : null;
            it = it != null ? it : SENT.get(key(kind, id));
        }
        if (it == null) {
            return new Wire().str("Không rõ vật phẩm").b(0);
        }
        Wire w = new Wire().str("Phẩm chất: " + QUALITY[Math.min(it.quality, QUALITY.length - 1)]).b(it.bound ? 3 : 2);
        w.b(1).str("Cấp yêu cầu").str(String.valueOf(it.level));
        w.b(1).str("Số lượng").str(String.valueOf(it.count));
        if (it.bound) {
            w.b(0).str("Đã khóa").str("");
        }
        return w;
    }
}

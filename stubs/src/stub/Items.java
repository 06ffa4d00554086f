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
 * (4) or an equipment slot (12). Each role keeps its own bag in memory.
 */
public final class Items {
    /** Item kinds (ItemStore): 0 equipment, 1 consumables, 2 materials, 3 cards, 4 tools, 5 qi. */
    static final int KINDS = 6;
    /** Places per kind (ItemStore's capacities). */
    static final int[] CAPACITY = {60, 12, 20, 20, 20, 60};
    static final String[] QUALITY = {"Thường", "Tốt", "Hiếm", "Quý", "Sử thi"};

    /**
     * One item: kind, id, icon (bank * 1000 + slot; the bag's icons are bank 2, which the JAR does
     * not hold: the client asks for it, stub/Resources.java), name, quality, level, count, category.
     */
    public static final class Item {
        public final int kind, id, icon, quality, level, category;
        public final String name;
        public int count;
        public boolean bound;

        Item(int kind, int id, int icon, String name, int quality, int level, int count, int category) {
            this.kind = kind;
            this.id = id;
            this.icon = icon;
            this.name = name;
            this.quality = quality;
            this.level = level;
            this.count = count;
            this.category = category;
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
            // category: weapon type in the high nibble (2 a sword), equipment slot in the low one
            worn[4] = new Item(0, 101, 2000, "Thanh Phong Kiếm", 2, 1, 1, (2 << 4) | 4);
            items[0][0] = new Item(0, 102, 2001, "Áo vải", 1, 1, 1, 1);
            items[0][1] = new Item(0, 103, 2002, "Mũ da", 0, 5, 1, 0);
            items[1][0] = new Item(1, 201, 2003, "Kim sang dược", 1, 1, 5, 0);
            items[1][1] = new Item(1, 202, 2004, "Hồi khí đan", 1, 1, 3, 0);
            // category 29: the material the new-player guide points at
            items[2][0] = new Item(2, 301, 2005, "Huyền thiết", 3, 10, 8, 29);
        }

        int free(int kind) {
            for (int i = 0; i < items[kind].length; i++) {
                if (items[kind][i] == null) {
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

    /** The item record GameContext.createItem(true) reads. */
    static Wire item(Wire w, Item it) {
        return w.b(it.kind).s32(it.id).s16(it.icon).str(it.name).b(it.quality).b(it.level).b(it.count)
                .b(it.category).bool(it.bound);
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
                    item(w.b(i), kind[i]);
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
                item(w.b(slot), bag.worn[slot]);
            }
        }
        return w;
    }

    private void answer(GameServer.Session s, int command, String message) throws IOException {
        s.send(command, new Wire().str(message));
        s.send(680, bagPacket(bag(s)));
    }

    static String use(Bag bag, int kind, int place) {
        Item it = at(bag, kind, place);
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
        Item it = at(bag, kind, place);
        if (it == null || kind == 0 || amount <= 0 || amount >= it.count) {
            return "Không thể tách";
        }
        int free = bag.free(kind);
        if (free < 0) {
            return "Ba lô đã đầy";
        }
        it.count -= amount;
        Item part = new Item(kind, bag.nextId++, it.icon, it.name, it.quality, it.level, amount, it.category);
        part.bound = it.bound;
        bag.items[kind][free] = part;
        return "Đã tách " + amount + " " + it.name;
    }

    /** Puts on the equipment at a bag place; what the slot held goes to that place. */
    static String wear(Bag bag, int place) {
        Item it = at(bag, 0, place);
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

    private static Item at(Bag bag, int kind, int place) {
        if (kind < 0 || kind >= KINDS || place < 0 || place >= bag.items[kind].length) {
            return null;
        }
        return bag.items[kind][place];
    }

    /**
     * 685 (the layout GasScreen.onConfirm reads): str the quality line, byte n, n × {byte 1 for
     * the plain colour, str label, str value}.
     */
    static Wire view(Bag bag, int source, int kind, int id) {
        Item it;
        if (source == 0) {
            it = at(bag, kind, id);
        } else if (source == 12) {
            it = kind >= 0 && kind < bag.worn.length ? bag.worn[kind] : null;
        } else {
            it = kind >= 0 && kind < KINDS ? bag.find(kind, id) : null;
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

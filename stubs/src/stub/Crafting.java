package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stub.Items.Bag;
import stub.Items.Item;

/**
 * Part of the game server stand-in: life skills and crafting (453-460, 588), synthesis (607, 608),
 * gem inlay (605, 606) and qi (636-639), on the role's bag (Items.Bag: equipment kind 0,
 * materials and gems kind 2, qi kind 5). Every item the server puts into the bag or takes out of
 * it is sent with 458 (an id chosen by the client, GameContext.CMD_BAG_ITEMS; Bag.patch), before
 * the reply that used it. Item records follow GameContext.createItem (Items.item).
 */
public final class Crafting {
    /** Materials of category GEM can be inlaid. */
    static final int GEM = 1;
    /** Life skills, in the client's order (CraftScreen.titles): name, skill id, price, rating. */
    static final Object[][] SKILLS = {
        {"Chế tạo trang bị", 1, 100, 2}, {"Luyện đan", 2, 100, 0}, {"Tổng hợp vật liệu", 3, 150, 0},
        {"Thu thập", 4, 50, 1},
    };

    /** A crafting recipe: category and sub (CraftScreen's grid), product, materials and their needs. */
    static final class Recipe {
        final int id, category, sub;
        final Item product;
        final String[] materials;
        final int[] needs;

        Recipe(int id, int category, int sub, Item product, String[] materials, int[] needs) {
            this.id = id;
            this.category = category;
            this.sub = sub;
            this.product = product;
            this.materials = materials;
            this.needs = needs;
        }
    }

    static final Recipe[] RECIPES = {
        new Recipe(1001, 0, 4, new Item(0, 0, 1003, "Kiếm sắt", 1, 5, 1, Items.SWORD), new String[] {"Quặng sắt", "Gỗ"}, new int[] {2, 1}),
        new Recipe(1002, 0, 0, new Item(0, 0, 1004, "Mũ sắt", 1, 5, 1, 0), new String[] {"Quặng sắt"}, new int[] {3}),
        new Recipe(2001, 1, 0, new Item(2, 0, 1005, "Hồi phục đan", 0, 1, 1, 0), new String[] {"Gỗ"}, new int[] {2}),
    };
    /** Synthesis: material, how many make one product, the product. */
    static final Object[][] SYNTHESES = {
        {"Đá thô", 2, new Item(2, 0, 1015, "Đá tinh luyện", 1, 1, 1, 0)},
        {"Quặng sắt", 3, new Item(2, 0, 1016, "Thép tốt", 1, 1, 1, 0)},
    };
    static final String[] ELEMENTS = {"Kim", "Mộc", "Thủy", "Hỏa", "Thổ"};
    static final int[] QI_GRADES = {1, 2, 3, 4, 7};

    /** Learnt life skills, by CraftScreen's category. */
    public final boolean[] learnt = new boolean[4];
    /** Sockets of each equipment by item id: 0 not punched, 1 open, 2 a gem (gems[]). */
    final java.util.Map<Integer, int[]> sockets = new java.util.HashMap<>();
    final java.util.Map<Integer, Item[]> gems = new java.util.HashMap<>();
    /** The qi collection: 15 slots, three per element. */
    public final Item[] slots = new Item[15];
    /** Refining options enabled; the summon opens the third. */
    final boolean[] refining = {true, true, false, false, false};
    private int refined;
    private final Items items;
    /** The recipes of the last crafting list (453), whose rows a produce reply updates. */
    private List<Recipe> shown = new ArrayList<>();

    Crafting(GameServer server) {
        items = server.items;
        // the bag's sample sword: socket 0 closed, 1 open, 2 holding a ruby
        sockets.put(Items.SOCKETED_SWORD, new int[] {0, 1, 2});
        gems.put(Items.SOCKETED_SWORD, new Item[] {null, null, new Item(2, 306, 1014, "Ngọc đỏ", 2, 1, 1, GEM)});
        server.on(588, (s, in) -> s.send(588, skills()));
        server.on(459, this::learnList);
        server.on(460, this::learn);
        server.on(453, this::recipes);
        server.on(456, this::recipe);
        server.on(457, this::produce);
        server.on(607, (s, in) -> s.send(607, synthesis(items.bag(s), in.i8(), null)));
        server.on(608, this::synthesise);
        server.on(605, (s, in) -> s.send(605, sockets(items.bag(s), in.i8())));
        server.on(606, this::inlay);
        server.on(636, this::refine);
        server.on(639, this::upgradeView);
        server.on(638, this::swallow);
        server.on(637, this::collect);
    }

    // ---- the bag (Items.Bag) ----

    /** Takes count of the item; returns it for Bag.patch. */
    static Item take(Item item, int count) {
        item.count -= count;
        return item;
    }

    static int have(Item item) {
        return item == null ? 0 : item.count;
    }

    // ---- life skills and crafting ----

    /** 588: byte n, n × rating; none until a skill is learnt. */
    private Wire skills() {
        boolean any = false;
        for (boolean b : learnt) {
            any |= b;
        }
        Wire w = new Wire().b(any ? SKILLS.length : 0);
        for (int i = 0; any && i < SKILLS.length; i++) {
            w.str(learnt[i] ? "Cấp 1" : "Chưa học");
        }
        return w;
    }

    /** 459: int user, i16 code, byte page → true, pages, n × {name, id, price, rating}. */
    private void learnList(GameServer.Session session, Wire in) throws IOException {
        Wire w = new Wire().bool(true).b(1).b(SKILLS.length);
        for (Object[] skill : SKILLS) {
            w.str((String) skill[0]).s32((Integer) skill[1]).s32((Integer) skill[2]).b((Integer) skill[3]);
        }
        session.send(459, w);
    }

    /** 460: int user, int skill id → bool (list again), message. */
    private void learn(GameServer.Session session, Wire in) throws IOException {
        in.i32();
        int id = in.i32();
        if (id < 1 || id > SKILLS.length) {
            session.send(460, new Wire().bool(false).str("Không có kỹ năng này"));
        } else if (learnt[id - 1]) {
            session.send(460, new Wire().bool(false).str("Bạn đã học kỹ năng này"));
        } else {
            learnt[id - 1] = true;
            session.send(460, new Wire().bool(true).str("Bạn đã học " + SKILLS[id - 1][0]));
        }
    }

    private static int producible(Bag bag, Recipe r) {
        int n = Integer.MAX_VALUE;
        for (int i = 0; i < r.materials.length; i++) {
            n = Math.min(n, have(bag.named(2, r.materials[i])) / r.needs[i]);
        }
        return n;
    }

    private Recipe recipe(int id) {
        for (Recipe r : RECIPES) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** 453: byte category, byte sub, byte page → the recipes {id, name, how many can be made}. */
    private void recipes(GameServer.Session session, Wire in) throws IOException {
        int category = in.i8();
        int sub = in.i8();
        if (!learnt[category]) {
            session.send(453, new Wire().bool(false).str("Bạn chưa học kỹ năng này"));
            return;
        }
        shown = new ArrayList<>();
        for (Recipe r : RECIPES) {
            if (r.category == category && r.sub == sub) {
                shown.add(r);
            }
        }
        if (shown.isEmpty()) {
            session.send(453, new Wire().bool(false).str("Chưa có công thức"));
            return;
        }
        Wire w = new Wire().bool(true).b(1).b(shown.size());
        for (Recipe r : shown) {
            w.s32(r.id).str(r.product.name).b(producible(items.bag(session), r));
        }
        session.send(453, w);
    }

    /**
     * 456: int recipe id, byte condition (0 produce, 1 only look) → 1, view (0 produce, 1 detail),
     * requirements, materials {item, have, need, price}, products, attributes, bound, time left.
     */
    private void recipe(GameServer.Session session, Wire in) throws IOException {
        Recipe r = recipe(in.i32());
        int condition = in.i8();
        if (r == null) {
            session.send(456, new Wire().b(0));
            return;
        }
        Wire w = new Wire().b(1).b(condition == 0 ? 0 : 1).str("Cấp độ yêu cầu: " + r.product.level + "|Kỹ năng: " + SKILLS[r.category][0]);
        w.b(r.materials.length);
        for (int i = 0; i < r.materials.length; i++) {
            Item m = items.bag(session).named(2, r.materials[i]);
            // a material the bag lacks gets an id of its own, for its view by id
            Items.item(w, m != null ? m : new Item(2, r.id * 10 + i, 1012, r.materials[i], 0, 1, 0, 0), false);
            w.s16(have(m)).s16(r.needs[i]).s16(0);
        }
        w.b(1);
        Items.item(w, r.product, false);
        w.b(2).str("Tấn công +12").b(1).str("Yêu cầu cấp " + r.product.level).b(0);
        w.b(0).str("");
        session.send(456, w);
    }

    /**
     * 457: byte command (2 produce; 0, 1 after the bound-material question), int recipe id → 1,
     * how many can still be made, the product {bag index, item}, the materials' {have, need},
     * how many of each listed recipe can be made; or 0 and a message.
     */
    private void produce(GameServer.Session session, Wire in) throws IOException {
        in.i8();
        Recipe r = recipe(in.i32());
        Bag bag = items.bag(session);
        if (r == null || producible(bag, r) == 0) {
            session.send(457, new Wire().b(0).str("Không đủ nguyên liệu"));
            return;
        }
        Item[] used = new Item[r.materials.length];
        int[] left = new int[r.materials.length];
        for (int i = 0; i < r.materials.length; i++) {
            used[i] = take(bag.named(2, r.materials[i]), r.needs[i]);
            left[i] = have(used[i]);
        }
        session.send(458, bag.patch(used));
        Wire w = new Wire().b(1).s16(producible(bag, r));
        Item product = bag.put(r.product.copy(1));
        Items.item(w.b(1).b(bag.placeOf(product)), product, false);
        w.b(r.materials.length);
        for (int i = 0; i < r.materials.length; i++) {
            w.s16(left[i]).s16(r.needs[i]);
        }
        w.b(shown.size());
        for (Recipe s : shown) {
            w.s16(producible(bag, s));
        }
        session.send(457, w);
    }

    // ---- synthesis ----

    private static Object[] synthesisOf(Item item) {
        for (Object[] s : SYNTHESES) {
            if (item != null && item.kind == 2 && s[0].equals(item.name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * 607: byte material (bag index, -1 none) → true, title, labels, the index; for -1 the hint
     * and the materials that can be used; else the product (details), the highest multiplier and
     * the materials {name, have, need}; a message last (null: the view's own).
     */
    static Wire synthesis(Bag bag, int index, String message) {
        Wire w = new Wire();
        String[] labels = {"Vật liệu:", "Sản phẩm:", "Số lần tổng hợp:"};
        if (index < 0) {
            List<Integer> usable = new ArrayList<>();
            for (int i = 0; i < bag.items[2].length; i++) {
                if (synthesisOf(bag.items[2][i]) != null) {
                    usable.add(i);
                }
            }
            if (usable.isEmpty()) {
                return w.bool(false).str("Không có nguyên liệu để tổng hợp");
            }
            w.bool(true).str("Tổng hợp").b(labels.length);
            for (String l : labels) {
                w.str(l);
            }
            w.b(-1).str("Chọn nguyên liệu thô trong ba lô").b(usable.size());
            for (int i : usable) {
                w.b(i);
            }
            return w.str(message != null ? message : "Chọn nguyên liệu thô");
        }
        Item material = bag.at(2, index);
        Object[] s = synthesisOf(material);
        if (s == null) {
            return w.bool(false).str("Không thể tổng hợp vật phẩm này");
        }
        int need = (Integer) s[1];
        w.bool(true).str("Tổng hợp").b(labels.length);
        for (String l : labels) {
            w.str(l);
        }
        w.b(index);
        Items.item(w, (Item) s[2], true);
        w.b(material.count / need).b(1).str(material.name + " ").s32(material.count).s32(need);
        return w.str(message != null ? message : "Đã chọn " + material.name);
    }

    /**
     * 608: byte material, byte multiplier, byte choice (-1 ask, 1 confirmed, 0 declined) → byte
     * result (2 asks to confirm; -1, 0, 1 final), message. Done, the bag changes and the view
     * comes again (607).
     */
    private void synthesise(GameServer.Session session, Wire in) throws IOException {
        int index = in.i8();
        int times = Math.max(1, in.i8());
        int choice = in.i8();
        Bag bag = items.bag(session);
        Item material = bag.at(2, index);
        Object[] s = synthesisOf(material);
        if (s == null) {
            session.send(608, new Wire().b(0).str("Xin vui lòng chọn các nguyên liệu thô"));
            return;
        }
        int need = (Integer) s[1] * times;
        Item product = (Item) s[2];
        if (choice == 0) {
            session.send(608, new Wire().b(-1).str("Đã hủy tổng hợp"));
        } else if (material.count < need) {
            session.send(608, new Wire().b(0).str("Không đủ nguyên liệu"));
        } else if (choice != 1) {
            session.send(608, new Wire().b(2).str("Tổng hợp tiêu hao " + need + " " + material.name + ". Đồng ý?"));
        } else {
            Item made = bag.add(product, times);
            boolean left = take(material, need).count > 0;
            session.send(458, bag.patch(made, material));
            String text = "Tổng hợp thành công: " + product.name + " x" + times;
            session.send(608, new Wire().b(1).str(text));
            session.send(607, synthesis(bag, left ? index : -1, text));
        }
    }

    // ---- gem inlay ----

    /** 605: byte equipment (bag index) → true, 3 sockets {entry, description}, the gems' indices. */
    Wire sockets(Bag bag, int index) {
        Item equipment = bag.at(0, index);
        if (equipment == null) {
            return new Wire().bool(false).str("Trang bị không tồn tại");
        }
        int[] state = sockets.computeIfAbsent(equipment.id, id -> new int[3]);
        Item[] inlaid = gems.computeIfAbsent(equipment.id, id -> new Item[3]);
        Wire w = new Wire().bool(true).b(3);
        for (int i = 0; i < 3; i++) {
            if (state[i] == 2) {
                Items.sent(inlaid[i]);
                // SettingEntry type 2: value (gem id), icon, an int, options
                w.str(inlaid[i].name).b(2).s32(inlaid[i].id).s16(inlaid[i].icon).s32(0).b(1).str("Tấn công +5");
                w.str(inlaid[i].name + "|Tấn công +5");
            } else if (state[i] == 1) {
                w.str("Lỗ khảm trống").b(1).str("Lỗ khảm đã mở|Chọn đá quý để khảm");
            } else {
                w.str("Lỗ khảm chưa mở").b(0).str("Lỗ khảm chưa mở|Đục lỗ tốn 1000 bạc");
            }
        }
        List<Integer> usable = new ArrayList<>();
        for (int i = 0; i < bag.items[2].length; i++) {
            if (bag.items[2][i] != null && bag.items[2][i].category == GEM) {
                usable.add(i);
            }
        }
        w.b(usable.size());
        for (int i : usable) {
            w.b(i);
        }
        return w;
    }

    /**
     * 606: byte equipment, byte socket, byte action (0 punch, 1 inlay, 2 remove), byte gem (bag
     * index), bool confirmed → byte result (2 asks to confirm the punch), message; done, the bag
     * changes and the sockets come again (605).
     */
    private void inlay(GameServer.Session session, Wire in) throws IOException {
        int index = in.i8();
        int socket = in.i8();
        int action = in.i8();
        int gem = in.i8();
        boolean confirmed = in.bool();
        Bag bag = items.bag(session);
        Item equipment = bag.at(0, index);
        if (equipment == null || socket < 0 || socket > 2) {
            session.send(606, new Wire().b(0).str("Trang bị không tồn tại"));
            return;
        }
        int[] state = sockets.computeIfAbsent(equipment.id, id -> new int[3]);
        Item[] inlaid = gems.computeIfAbsent(equipment.id, id -> new Item[3]);
        Item changed = null;
        String text;
        if (action != state[socket]) {
            session.send(606, new Wire().b(0).str("Lỗ khảm đã thay đổi"));
            return;
        } else if (action == 0) {
            if (!confirmed) {
                session.send(606, new Wire().b(2).str("Đục lỗ tốn 1000 bạc. Đồng ý?"));
                return;
            }
            state[socket] = 1;
            text = "Đục lỗ thành công";
        } else if (action == 1) {
            Item stone = bag.at(2, gem);
            if (stone == null || stone.category != GEM) {
                session.send(606, new Wire().b(0).str("Xin vui lòng lựa chọn vật liệu"));
                return;
            }
            inlaid[socket] = stone.copy(1);
            changed = take(stone, 1);
            state[socket] = 2;
            text = "Khảm " + stone.name + " thành công";
        } else {
            changed = bag.add(inlaid[socket], 1);
            text = "Đã tháo " + inlaid[socket].name;
            inlaid[socket] = null;
            state[socket] = 1;
        }
        if (changed != null) {
            session.send(458, bag.patch(changed));
        }
        session.send(606, new Wire().b(1).str(text));
        session.send(605, sockets(bag, index));
    }

    // ---- qi: refining, upgrade, collection ----

    /**
     * 636: byte option (-1 the options, 0-4 refine, -2 summon, -3 summon confirmed) → byte status
     * (2 asks to confirm), message, bool details, 5 × {detail, text, enabled}, selected option.
     */
    private void refine(GameServer.Session session, Wire in) throws IOException {
        int option = in.i8();
        int status = 0;
        String text = option == -1 ? "Chọn phẩm chất khí để luyện" : "";
        int selected = Math.max(0, option);
        if (option >= 0 && option < 5 && refining[option]) {
            String element = ELEMENTS[refined % 5];
            Bag bag = items.bag(session);
            Item qi = bag.put(new Item(5, 0, 1020 + refined % 5, "Khí " + element, QI_GRADES[option], 1, 1, refined % 5));
            refined++;
            if (qi == null) {
                text = "Biển khí đã đầy";
            } else {
                session.send(458, bag.patch(qi));
                status = 1;
                text = "Luyện được " + qi.name;
            }
        } else if (option >= 0 && option < 5) {
            text = "Chưa mở";
        } else if (option == -2) {
            status = 2;
            text = "Triệu hồi Phách Phục cần 10 vàng. Đồng ý?";
            selected = 0;
        } else if (option == -3) {
            refining[2] = true;
            status = 1;
            text = "Phách Phục đã đến: mở Có nghĩa là cho";
            selected = 2;
        }
        Wire w = new Wire().b(status).str(text).bool(true);
        for (int i = 0; i < 5; i++) {
            w.str("Luyện khí phẩm chất " + QI_GRADES[i]).str("Tiêu hao " + (i + 1) * 100 + " bạc, luyện ra một khí phẩm chất " + QI_GRADES[i]).bool(refining[i]);
        }
        session.send(636, w.b(selected));
    }

    private Item qi(Bag bag, int source, int index) {
        if (source == 0) {
            return bag.at(5, index);
        }
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    /** 639: byte source (0 bag, 1 collection), byte index → ready, message, name, effect, grade, experience. */
    private void upgradeView(GameServer.Session session, Wire in) throws IOException {
        Item qi = qi(items.bag(session), in.i8(), in.i8());
        if (qi == null) {
            session.send(639, new Wire().bool(false).str("Không có khí"));
            return;
        }
        session.send(639, new Wire().bool(true).str("").str(qi.name).str("Sức mạnh +" + qi.power)
            .str(qi.level + " Grade").str(qi.exp + "/" + qi.maxExp));
    }

    /**
     * 638: byte source, byte index, byte n (-1: every lower qi), n × bag index → ok, [i16 exp,
     * i16 next, i16 power, byte level], message. The swallowed qi leave the bag (458) first.
     */
    private void swallow(GameServer.Session session, Wire in) throws IOException {
        int source = in.i8();
        int index = in.i8();
        Bag bag = items.bag(session);
        Item target = qi(bag, source, index);
        int n = in.i8();
        List<Item> eaten = new ArrayList<>();
        for (int i = 0; target != null && i < (n < 0 ? bag.items[5].length : n); i++) {
            Item qi = bag.at(5, n < 0 ? i : in.i8());
            if (qi != null && qi != target && (n >= 0 || qi.quality < target.quality) && !eaten.contains(qi)) {
                eaten.add(qi);
            }
        }
        if (eaten.isEmpty()) {
            session.send(638, new Wire().bool(false).str("Không có khí để nuốt"));
            return;
        }
        int gained = 0;
        for (Item qi : eaten) {
            gained += 10 * (qi.quality + 1) * qi.level;
            take(qi, qi.count);
        }
        session.send(458, bag.patch(eaten.toArray(new Item[0])));
        target.exp += gained;
        while (target.exp >= target.maxExp) {
            target.exp -= target.maxExp;
            target.level++;
            target.maxExp = target.level * 50;
        }
        target.power = target.level * 10 + target.quality * 5;
        session.send(638, new Wire().bool(true).s16(target.exp).s16(target.maxExp).s16(target.power).b(target.level)
            .str("Nuốt " + eaten.size() + " khí, kinh nghiệm +" + gained));
    }

    /**
     * 637: byte mode; 0: byte slot, byte bag index (the qi goes into the slot, the slot's qi into
     * that place); 1: byte slot (its qi goes back to the bag) → ok, [byte slot, byte bag index],
     * message. The client moves the items itself.
     */
    private void collect(GameServer.Session session, Wire in) throws IOException {
        int mode = in.i8();
        int slot = in.i8();
        if (slot < 0 || slot >= slots.length) {
            session.send(637, new Wire().bool(false).str("Không có ô này"));
            return;
        }
        Bag bag = items.bag(session);
        if (mode == 0) {
            int index = in.i8();
            Item qi = bag.at(5, index);
            if (qi == null || qi.category != slot / 3) {
                session.send(637, new Wire().bool(false).str("Khí không hợp ngũ hành"));
                return;
            }
            bag.items[5][index] = slots[slot];
            slots[slot] = qi;
            session.send(637, new Wire().bool(true).b(slot).b(index).str("Đã đặt " + qi.name));
            return;
        }
        Item qi = slots[slot];
        int free = bag.free(5);
        if (qi == null || free < 0) {
            session.send(637, new Wire().bool(false).str(qi == null ? "Ô trống" : "Biển khí đã đầy"));
            return;
        }
        bag.items[5][free] = qi;
        slots[slot] = null;
        session.send(637, new Wire().bool(true).b(slot).b(free).str("Đã lấy " + qi.name + " ra"));
    }
}

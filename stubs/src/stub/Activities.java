package stub;

import java.io.IOException;

/**
 * Part of the game server stand-in: the activities of the main menu's second category (client
 * GameContext). 597 lists the arena's final eight with the gold bet on each, 617 bets
 * (row, amount × 100, player) and gets the new list; 610 shows the timed award, 611 takes it and
 * starts the wait for the next one (610 meanwhile refuses); 612 sends one day of the seven-day
 * goals, 613 claims its reward; 635 sends the treasure house's prices and texts, 633 opens it
 * (action 0), refreshes its prizes or enters it (action 1) and picks a slot (action 2).
 */
public final class Activities {
    /** The final eight: character id, name, gold bet on them. */
    static final int[] FIGHTER_IDS = {301, 302, 303, 304, 305, 306, 307, 308};
    static final String[] FIGHTERS = {"Tiểu Long", "Tiểu Mai", "Hắc Hổ", "Bạch Hạc", "Thanh Xà",
        "Kim Ưng", "Lục Lâm", "Hoàng Phong"};
    final int[] bets = {120000, 80000, 50000, 30000, 20000, 10000, 10000, 0};

    /** Seconds until the next award once one was taken. */
    static final int AWARD_WAIT = 600;
    /** When the next award may be taken (ms), 0: now. */
    long nextAward;

    /** Days of the seven-day goals; the days up to DONE_DAYS are reached, claimed[d] once taken. */
    static final int DAYS = 7, DONE_DAYS = 2;
    final boolean[] claimed = new boolean[DAYS];

    /** Treasure house prizes: id, kind, icon, colour index, name, value, count. */
    static final Object[][] PRIZES = {
        {1, 4, 4001, 1, "Bình máu nhỏ", 10, 5}, {2, 4, 4002, 2, "Bình khí nhỏ", 10, 5},
        {3, 4, 4003, 3, "Đá cường hóa", 50, 1}, {4, 4, 4004, 4, "Ngọc tím", 80, 1},
        {5, 4, 4005, 0, "Vàng", 1, 20}, {6, 4, 4006, 5, "Lệnh bài", 30, 2},
        {7, 4, 4007, 6, "Sách kỹ năng", 120, 1}, {8, 4, 4008, 7, "Thú cưỡi", 300, 1},
        {9, 4, 4009, 8, "Rương báu vật", 500, 1},
    };
    /** Refreshes left, the first prize shown (refresh moves it), picks left and the opened slots. */
    int refreshes = 3, shift;
    int picks;
    int[] opened = new int[8];
    int openedCount;
    boolean bonusOpened;

    Activities(GameServer server) {
        server.on(597, (s, in) -> s.send(597, betList()));
        server.on(617, this::bet);
        server.on(610, (s, in) -> s.send(610, award()));
        server.on(611, this::takeAward);
        server.on(612, (s, in) -> s.send(612, goal(in.i8())));
        server.on(613, this::claim);
        server.on(635, (s, in) -> s.send(635, treasureInfo()));
        server.on(633, this::treasure);
    }

    private Wire betList() {
        Wire w = new Wire().s32(FIGHTERS.length);
        for (int i = 0; i < FIGHTERS.length; i++) {
            w.s32(FIGHTER_IDS[i]).str(FIGHTERS[i]).s32(bets[i]);
        }
        return w;
    }

    /** 617: int row, int amount × 100, int player. */
    private void bet(GameServer.Session session, Wire in) throws IOException {
        int row = in.i32();
        int amount = in.i32() / 100;
        if (row >= 0 && row < bets.length && amount > 0) {
            bets[row] += amount;
        }
        session.send(597, betList());
    }

    /** 610: byte 1, the award (icon, title, count, name, id, kind, second line, confirm); else byte 0, msg. */
    private Wire award() {
        long left = nextAward - System.currentTimeMillis();
        if (left > 0) {
            return new Wire().b(0).str("Còn " + (left / 1000 + 1) + " giây nữa mới nhận được quà.");
        }
        Items.Item gift = Items.sent(new Items.Item(4, 9001, 4005, "Túi quà online", 1, 1, 1, 0));
        return new Wire().b(1).s16(gift.icon).str(gift.name).b(gift.count)
            .str("Nhận quà vì đã online đủ giờ: 1000 vàng và 2 bình máu.").s32(gift.id).b(gift.kind)
            .b(1).str("Quà tiếp theo sau 10 phút.").bool(true);
    }

    /** 611: taken; bool 1, int seconds to the next award. */
    private void takeAward(GameServer.Session session, Wire in) throws IOException {
        nextAward = System.currentTimeMillis() + AWARD_WAIT * 1000L;
        session.send(611, new Wire().bool(true).s32(AWARD_WAIT));
    }

    /** 612: the day's goal (GoalListScreen.onMessage); an item record as GameContext.createItem reads it. */
    private Wire goal(int day) {
        Wire w = new Wire().b(DAYS);
        for (int d = 0; d < DAYS; d++) {
            w.str("N" + (d + 1)).s32(d < DONE_DAYS ? 0x00ff00 : 0xffffff);
        }
        w.b(day).str("Mục tiêu ngày " + (day + 1) + ": đạt cấp " + (5 * (day + 1)));
        Items.item(w, new Items.Item(4, 7000 + day, 4001 + day, "Quà ngày " + (day + 1), 1 + day % 3, 1, 1 + day, 0), true);
        String state = claimed[day] ? "Đã nhận" : day < DONE_DAYS ? "Đã hoàn thành" : "Chưa hoàn thành";
        return w.b(1 + day % 5).str("Phần thưởng ngày " + (day + 1)).s32(0x00ff00).str(state)
            .str("Lên cấp " + (5 * (day + 1)) + " trong 7 ngày đầu để nhận quà.[$newline$]Mỗi ngày một mục tiêu.")
            .s32(0xffff00).str("Phím trái: nhận thưởng");
    }

    /** 613: byte day; byte result, msg. */
    private void claim(GameServer.Session session, Wire in) throws IOException {
        int day = in.i8();
        String text;
        int result = 0;
        if (day < 0 || day >= DONE_DAYS) {
            text = "Chưa hoàn thành mục tiêu ngày " + (day + 1);
        } else if (claimed[day]) {
            text = "Đã nhận thưởng ngày " + (day + 1) + " rồi";
        } else {
            claimed[day] = true;
            result = 1;
            text = "Nhận thưởng ngày " + (day + 1) + " thành công";
        }
        session.send(613, new Wire().b(result).str(text));
    }

    /** 635: n prices {byte value, byte kind, str}, then the ten footer texts. */
    private Wire treasureInfo() {
        Wire w = new Wire().b(2).b(10).b(0).str("10 vàng").b(20).b(1).str("20 vàng");
        String[] texts = {"Giải thưởng|có thể nhận", "Làm mới giải|thưởng", "Mở kho báu|để chọn",
            "Hết lượt|làm mới", "Mở đủ 4 ô|để nhận quà", "Chọn ô quà|thưởng", "Chọn một ô|để mở",
            "Ô này|đã mở", "Quà thưởng|đã nhận", "Bắt đầu|lượt mới"};
        w.b(texts.length);
        for (String t : texts) {
            w.str(t);
        }
        return w;
    }

    /** 633: byte action, byte option, byte value, int player, then the action's bytes. */
    private void treasure(GameServer.Session session, Wire in) throws IOException {
        int action = in.i8();
        in.i8();
        in.i8();
        in.i32();
        if (action == 1 && in.i8() == 0) {
            // refresh (0, 1)
            if (refreshes == 0) {
                session.send(633, new Wire().b(1).b(1).b(-1).str("Hết lượt làm mới"));
                return;
            }
            refreshes--;
            shift++;
        } else if (action == 1) {
            // enter (1, 0): eight closed slots
            picks = 5;
            openedCount = 0;
            bonusOpened = false;
            opened = new int[8];
            session.send(633, house(0));
            return;
        } else if (action == 2) {
            int slot = in.i8();
            if (slot == 9) {
                refreshes = 3;
            } else if (slot == 8 && openedCount < 4) {
                session.send(633, new Wire().b(2).b(1).b(-1).str("Mở đủ 4 ô để nhận quà"));
                return;
            } else if (picks == 0) {
                session.send(633, new Wire().b(2).b(1).b(-1).str("Hết lượt mở"));
                return;
            } else {
                if (slot == 8) {
                    bonusOpened = true;
                } else {
                    opened[slot] = 1 + (shift + openedCount * 3) % 8;
                    openedCount++;
                }
                picks--;
                session.send(633, house(-1));
                return;
            }
        }
        // open (action 0) and the refreshed prizes: mode 1
        Wire w = new Wire().b(1).b(0).b(-1).b(refreshes).b(8);
        for (int i = 0; i < 8; i++) {
            prize(w, (shift + i) % 8);
        }
        session.send(633, w);
    }

    /** Mode 2, cursor on slot (-1: kept): the slots (opened ones with their prize), picks left, cost, tier, the bonus prize. */
    private Wire house(int cursor) {
        Wire w = new Wire().b(2).b(0).b(cursor).b(8);
        for (int i = 0; i < 8; i++) {
            w.bool(opened[i] > 0);
            if (opened[i] > 0) {
                prize(w, opened[i] - 1);
            }
        }
        w.b(picks).s32(openedCount == 0 ? 0 : 10 * openedCount).b(openedCount).bool(bonusOpened);
        if (bonusOpened) {
            prize(w, 8);
        }
        return w;
    }

    /**
     * Item9: i16 id, i16 kind, i16 icon, byte colour, str name, i16 value, int count, byte arrow,
     * byte extra; the prize is kept for its view by id, its colour index as its quality.
     */
    private static void prize(Wire w, int i) {
        Object[] p = PRIZES[i];
        Items.sent(new Items.Item((Integer) p[1], (Integer) p[0], (Integer) p[2], (String) p[4], (Integer) p[3], 1, (Integer) p[6], 0));
        w.s16((Integer) p[0]).s16((Integer) p[1]).s16((Integer) p[2]).b((Integer) p[3]).str((String) p[4])
            .s16((Integer) p[5]).s32((Integer) p[6]).b(0).b(0);
    }
}

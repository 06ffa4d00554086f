package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the game server stand-in: the server-described dialogs (ids chosen by the client,
 * GameContext 589-596). Talking to an NPC (589, int npc id) opens its dialog, titled with its
 * name (World): Lão Trương (5001) offers one link per kind of dialog, a mission NPC says its
 * mission text and offers it (691, Missions), any other NPC only greets. A chosen link comes back
 * on 591 (bool confirm, str value, byte n, n × byte) and opens the dialog it names. Each dialog's
 * answer comes back on the request id its packet names, here the packet's own id (592-596); the
 * DialogController dialogs (590) answer on their own ids (194 team invitation, 58 friend request,
 * 192 join group, 490 trade, 363 shop refresh, 575 save); 428 (log out) answers on the phone
 * only. Answers are only recorded (GameServer.last), except the table's page requests (594 with
 * one byte, 2 or 3), which get the other page, and the answers of the dialogs under "Việc khác"
 * (MORE), which are kept in answers and answered with a message dialog (590, dialog 193) naming
 * what arrived.
 */
public final class Dialogs {
    /** Closes on confirm (bit 4) and on back (bit 5), sends on confirm (bit 2). */
    static final int CLOSE_SEND = 0x34;
    /** Closes on confirm and on back, sends nothing. */
    static final int CLOSE = 0x30;
    /** Lão Trương, the NPC whose dialog offers LINKS. */
    static final int TRUONG = 5001;

    /** Lão Trương's links: label and the dialog it opens. */
    static final String[][] LINKS = {
        {"Mời vào đội", "194"}, {"Kết bạn", "58"}, {"Vào nhóm", "192"}, {"Giao dịch", "490"},
        {"Làm mới cửa hàng", "364"}, {"Lưu thiết lập", "574"}, {"Chọn phần thưởng", "choice"},
        {"Về thành", "confirm"}, {"Bảng hàng", "table"}, {"Đăng ký thi đấu", "form"},
        {"Thực đơn", "menu"}, {"Việc khác", "more"}, {"Đăng xuất", "428"},
    };

    /**
     * A DialogController dialog (590) of the link "Việc khác": id, link label, question, posX2,
     * posY2, selectable, style, and the layout of its answer, a request on the dialog's own id
     * (i int, b byte, z bool, s str, n byte n + n × str; 634 refused answers "bbi"). The fields
     * some packets carry after the name are written by extras.
     */
    record Ask(int id, String label, String text, int x, int y, int sel, int style, String layout) {
    }

    static final Ask[] MORE = {
        new Ask(13, "Theo dõi", "Theo dõi Tiểu Long?", 7002, 5, 1, 3, "ibib"),
        new Ask(38, "Trang sau", "Xem trang sau của bảng xếp hạng?", 0, 0, 0, 0, "iib"),
        new Ask(40, "Ô hành trang", "Mở ô đã chọn của hành trang?", 0, 0, 0, 0, "ib"),
        new Ask(48, "Lời mời chờ", "Từ chối lời mời của Tiểu Mai?", 0, 0, 0, 0, "zs"),
        new Ask(52, "Chế độ", "Chuyển sang chế độ chiến đấu?", 0, 0, 0, 0, "b"),
        new Ask(72, "Chia vật phẩm", "Kim sang dược rơi ra. Nhu cầu hay từ bỏ?", 301, 0, 0, 0, "iz"),
        new Ask(81, "Chuyển trang", "Chuyển trang của danh sách?", 0, 0, 0, 0, "ib"),
        new Ask(86, "Gửi đơn", "Gửi đơn đăng ký?", 0, 0, 0, 0, ""),
        new Ask(114, "Ô trang bị", "Đặt vào ô trang bị 3?", 3, 0, 0, 0, "ziz"),
        new Ask(181, "Góc nhìn", "Trở về góc nhìn mặc định?", 0, 0, 0, 0, "b"),
        new Ask(200, "Biểu mẫu", "Mở biểu mẫu đăng ký?", 0, 0, 0, 0, "i"),
        new Ask(201, "Lời nhắn", "Gửi lời nhắn cho Tiểu Long?", 7002, 0, 0, 0, "zi"),
        new Ask(213, "Gửi danh sách", "Gửi danh sách đã chọn?", 0, 0, 0, 0, "n"),
        new Ask(230, "Dùng vật phẩm", "Dùng Hồi khí đan?", 1, 0, 0, 0, "i"),
        new Ask(233, "Xóa vật phẩm", "Xóa Mũ da?", 1, 0, 0, 0, "i"),
        new Ask(318, "Thực đơn cửa hàng", "Mở thực đơn cửa hàng?", 3, 0, 0, 0, "i"),
        new Ask(333, "Tự động đánh", "Bật tự động đánh?", 0, 0, 0, 0, "z"),
        new Ask(368, "Trả vàng", "Trả 100 vàng?", 0, 0, 0, 0, "z"),
        new Ask(429, "Hiện tên", "Hiện tên người chơi?", 0, 0, 0, 0, "z"),
        new Ask(430, "Lộ trình", "Đi theo lộ trình đến Lạc Dương?", 0, 0, 0, 0, "i"),
        new Ask(446, "Chi tiết", "Xem chi tiết của Tiểu Mai?", 0, 0, 0, 0, "i"),
        new Ask(452, "Bộ lọc", "Chỉ hiện trang bị?", 0, 0, 0, 0, "zzi"),
        new Ask(491, "Loại thưởng", "Nhận thưởng loại Vàng?", 0, 0, 0, 0, "zi"),
        new Ask(499, "Rời phó bản", "Rời khỏi phó bản?", 0, 0, 0, 0, ""),
        new Ask(560, "Bàn cờ", "Đặt quân vào ô (3, 4)?", 3, 4, 0, 0, "bb"),
        new Ask(581, "Treo cờ", "Treo cờ bang?", 0, 0, 0, 0, "z"),
        new Ask(584, "Ràng buộc", "Ràng buộc vật phẩm?", 0, 0, 0, 0, "b"),
        new Ask(634, "Trả lời", "Tiểu Long hỏi: cùng đi săn không?", 1, 0, 0, 0, "ii"),
        new Ask(644, "Nhóm Thanh Long", "Chọn nhóm Thanh Long?", 0, 0, 0, 0, "i"),
        new Ask(645, "Nhóm Bạch Hổ", "Chọn nhóm Bạch Hổ?", 0, 0, 0, 0, "i"),
        new Ask(646, "Nhóm Chu Tước", "Chọn nhóm Chu Tước?", 0, 0, 0, 0, "i"),
        new Ask(647, "Nhóm Huyền Vũ", "Chọn nhóm Huyền Vũ?", 0, 0, 0, 0, "i"),
    };

    /** The last answer of each dialog of MORE, by id: its fields, comma-separated. */
    public final Map<Integer, String> answers = new HashMap<>();

    Dialogs(GameServer server) {
        server.on(589, this::talk);
        server.on(591, this::link);
        server.on(594, this::page);
        for (Ask ask : MORE) {
            server.on(ask.id, (session, in) -> answer(session, in, ask));
        }
    }

    /** 589: the NPC's dialog (591). */
    private void talk(GameServer.Session session, Wire in) throws IOException {
        int npc = in.i32();
        String name = World.find(npc).name;
        Missions.Mission mission = Missions.of(npc);
        if (mission != null) {
            // confirm accepts the mission: 691 with its id (Missions)
            session.send(591, new Wire().str(name).str(mission.text).b(1).str("Nhận").str("Quay trở lại")
                .b(CLOSE_SEND).s16(691).b(1).b(mission.id));
            return;
        }
        if (npc != TRUONG) {
            session.send(591, options(name, "Chào ngươi, ta là " + name + "."));
            return;
        }
        StringBuilder text = new StringBuilder("Ngươi cần gì?");
        for (String[] link : LINKS) {
            text.append("\r\n<#|c=9|a=591@").append(CLOSE_SEND).append('@').append(link[1]).append("|$>")
                .append(link[0]).append("</#>");
        }
        session.send(591, options("Lão Trương", text.toString()));
    }

    /** OptionDialog (OptionDialog.read), full screen (mode 1), closing on both keys. */
    private static Wire options(String title, String text) {
        return new Wire().str(title).str(text).b(1).str("Xác định").str("Quay trở lại").b(CLOSE)
            .s16(591).b(0);
    }

    /** 591: a link of Lão Trương's dialog; confirmed, it opens the dialog it names. */
    private void link(GameServer.Session session, Wire in) throws IOException {
        if (!in.bool()) {
            return;
        }
        String value = in.str();
        switch (value) {
            case "194":
                session.send(590, dialog(194, "Tiểu Long mời bạn vào đội.", 7002, "Tiểu Long"));
                break;
            case "58":
                session.send(590, dialog(58, "Tiểu Mai muốn kết bạn với bạn.", 7004, "Tiểu Mai"));
                break;
            case "192":
                session.send(590, dialog(192, "Gia nhập nhóm Thanh Long?", 31, ""));
                break;
            case "490":
                session.send(590, dialog(490, "Tiểu Long muốn giao dịch với bạn.", 7002, "Tiểu Long"));
                break;
            case "364":
                session.send(590, dialog(364, "Làm mới hàng của cửa hàng?", 0, ""));
                break;
            case "574":
                session.send(590, dialog(574, "Lưu thiết lập trò chơi?", 0, ""));
                break;
            case "428":
                session.send(590, dialog(428, "Trở về màn hình đăng nhập?", 0, ""));
                break;
            case "choice":
                // ChoiceList.read: message, items, labels, flags, request id, ids
                session.send(592, new Wire().str("Chọn phần thưởng:").b(3).str("Vàng").str("Kinh nghiệm")
                    .str("Vật phẩm").str("Xác định").str("Quay trở lại").b(CLOSE_SEND).s16(592).b(1).b(7));
                break;
            case "confirm":
                // SoftKeyMenu.read: text, labels, flags, request id, payload
                session.send(593, new Wire().str("Bạn có chắc muốn về thành?").str("Xác định")
                    .str("Quay trở lại").b(CLOSE_SEND).s16(593).b(1).b(3));
                break;
            case "table":
                session.send(594, table(0));
                break;
            case "form":
                // title, then OptionsForm.loadLayout: request id, flags (bit 2: send on OK), labels,
                // items (0 label, 2 single choice, 3 text input), trailing bytes
                session.send(595, new Wire().str("Đăng ký thi đấu").s16(595).b(4).str("Gửi").str("Hủy").b(3)
                    .b(0).str("Điền thông tin thi đấu.")
                    .b(2).s32(1).str("Hạng").b(2).str("Sơ cấp").str("Cao cấp")
                    .b(3).s32(2).str("Tên đội").s32(0).str("").b(16)
                    .b(1).b(9));
                break;
            case "more":
                // Links that send (bit 2) and close only on back (bit 5): the list stays open.
                StringBuilder text = new StringBuilder("Việc khác:");
                for (Ask ask : MORE) {
                    text.append("\r\n<#|c=9|a=591@").append(0x24).append('@').append(ask.id).append("|$>")
                        .append(ask.label).append("</#>");
                }
                session.send(591, options("Lão Trương", text.toString()));
                break;
            case "menu":
                // SpriteAnimator2.read: items {name, value, flags, sub-items {name, value, flags}},
                // request id, extra bytes
                session.send(596, new Wire().b(2)
                    .str("Đội ngũ").b(1).b(CLOSE_SEND).b(0)
                    .str("Giao dịch").b(2).b(CLOSE).b(2)
                    .str("Mua").s32(21).b(CLOSE_SEND).str("Bán").s32(22).b(CLOSE_SEND)
                    .s16(596).b(1).b(5));
                break;
            default:
                for (Ask ask : MORE) {
                    if (value.equals(String.valueOf(ask.id))) {
                        session.send(590, extras(ask.id, new Wire().s32(ask.id).str(ask.text).s32(ask.x)
                            .s32(ask.y).b(ask.sel).b(ask.style).str("")));
                    }
                }
                break;
        }
    }

    /**
     * What some dialogs act on, after the name: the pages (38, 81: base 10, index 2), a row and
     * the slots (40), a row and the waiting requests {kind, player} (48; kind 0 can be declined),
     * an item (72), the form mode (200), the current entry (213), an entry and the entry ids
     * (230, 233), the route, target, filter, category and reply target (430-634).
     */
    private static Wire extras(int id, Wire w) {
        switch (id) {
            case 38:
            case 81:
                return w.s32(10).s32(2);
            case 40:
                return w.b(1).b(3).s32(4).s32(7).s32(9);
            case 48:
                return w.b(0).b(2).b(0).str("Tiểu Mai").b(1).str("Tiểu Long");
            case 72:
                return Items.item(w, new Items.Item(1, 201, 2003, "Kim sang dược", 1, 1, 5, 0), false);
            case 200:
                return w.s32(2);
            case 213:
                return w.s32(41);
            case 230:
                return w.b(1).b(2).s32(201).s32(202);
            case 233:
                return w.b(0).b(2).s32(103).s32(201);
            case 430:
                return w.s32(3);
            case 446:
                return w.s32(7004);
            case 452:
                return w.s32(2);
            case 491:
                return w.s32(1);
            case 634:
                return w.s32(7002);
            default:
                return w;
        }
    }

    /** An answer of a dialog of MORE: kept, and told back in a message dialog (193). */
    private void answer(GameServer.Session session, Wire in, Ask ask) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (in.more()) {
            bytes.write(in.u8());
        }
        Wire body = new Wire(bytes.toByteArray());
        String layout = ask.id == 634 && bytes.size() == 6 ? "bbi" : ask.layout;
        StringBuilder fields = new StringBuilder();
        for (char c : layout.toCharArray()) {
            fields.append(fields.length() > 0 ? ", " : "");
            if (c == 'i') {
                fields.append(body.i32());
            } else if (c == 'b') {
                fields.append(body.i8());
            } else if (c == 'z') {
                fields.append(body.bool() ? "có" : "không");
            } else if (c == 's') {
                fields.append(body.str());
            } else {
                for (int n = body.i8(); n > 0; n--) {
                    fields.append(body.str()).append(n > 1 ? ", " : "");
                }
            }
        }
        answers.put(ask.id, fields.toString());
        String line = ask.label + ": đã nhận" + (fields.length() > 0 ? " (" + fields + ")" : "");
        session.send(590, dialog(193, line, 0, ""));
    }

    /** DialogController dialog (590): id, text, posX2, posY2, selectable, style, player name. */
    private static Wire dialog(int id, String text, int posX2, String player) {
        return new Wire().s32(id).str(text).s32(posX2).s32(0).b(0).b(0).str(player);
    }

    /** 594 with one byte: 2 the page before, 3 the page after; other answers are only recorded. */
    private void page(GameServer.Session session, Wire in) throws IOException {
        int first = in.i8();
        if (!in.more() && (first == 2 || first == 3)) {
            session.send(594, table(first == 3 ? 1 : 0));
        }
    }

    /**
     * MenuScreen2.read, two pages of goods: title, 2 columns, headers, two ints, pageable,
     * page, last page, labels, request id, rows {cells, row id, flags, colour, rich text,
     * options {name, value, flags}}, the image flag and an icon id per row (the first row icon 0,
     * the second none), then the extra bytes.
     */
    static Wire table(int page) {
        Wire w = new Wire().str("Cửa hàng " + (page + 1) + "/2").b(2).str("Tên").str("Giá").s32(0).s32(0)
            .bool(true).b(page).b(1).str("Mua").str("Quay trở lại").s16(594).b(2);
        w.str(page == 0 ? "Kiếm sắt" : "Giáp da").str("100").s32(100 + page * 10).b(CLOSE_SEND).s32(0xffffff).str("").b(0);
        w.str(page == 0 ? "Bình máu" : "Mũ sắt").str("20").s32(101 + page * 10).b(CLOSE_SEND).s32(0xffffff).str("")
            .b(2).str("Mua 1").s32(1).b(CLOSE_SEND).str("Mua 10").s32(10).b(CLOSE_SEND);
        return w.bool(true).s16(0).s16(-1).b(1).b(6);
    }
}

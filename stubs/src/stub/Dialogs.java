package stub;

import java.io.IOException;

/**
 * Part of the game server stand-in: the server-described dialogs (ids chosen by the client,
 * GameContext 589-596). Talking to an NPC (589, int npc id) opens its dialog: Lão Trương (5001)
 * offers one link per kind of dialog, a mission NPC says its mission text. A chosen link comes
 * back on 591 (bool confirm, str value, byte n, n × byte) and opens the dialog it names. Each
 * dialog's answer comes back on the request id its packet names, here the packet's own id
 * (592-596); the DialogController dialogs (590) answer on their own ids (194 team invitation,
 * 58 friend request, 192 join group, 490 trade, 363 shop refresh, 575 save); 428 (log out)
 * answers on the phone only. Answers are only
 * recorded (GameServer.last), except the table's page requests (594 with one byte, 2 or 3),
 * which get the other page.
 */
public final class Dialogs {
    /** Closes on confirm (bit 4) and on back (bit 5), sends on confirm (bit 2). */
    static final int CLOSE_SEND = 0x34;
    /** Closes on confirm and on back, sends nothing. */
    static final int CLOSE = 0x30;

    /** Lão Trương's links: label and the dialog it opens. */
    static final String[][] LINKS = {
        {"Mời vào đội", "194"}, {"Kết bạn", "58"}, {"Vào nhóm", "192"}, {"Giao dịch", "490"},
        {"Làm mới cửa hàng", "364"}, {"Lưu thiết lập", "574"}, {"Chọn phần thưởng", "choice"},
        {"Về thành", "confirm"}, {"Bảng hàng", "table"}, {"Đăng ký thi đấu", "form"},
        {"Thực đơn", "menu"}, {"Đăng xuất", "428"},
    };

    Dialogs(GameServer server) {
        server.on(589, this::talk);
        server.on(591, this::link);
        server.on(594, this::page);
    }

    /** 589: the NPC's dialog (591). */
    private void talk(GameServer.Session session, Wire in) throws IOException {
        int npc = in.i32();
        Missions.Mission mission = Missions.of(npc);
        if (mission != null) {
            session.send(591, options("Bà Lý", mission.text));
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
                break;
        }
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
     * options {name, value, flags}}, no images, then the extra bytes.
     */
    static Wire table(int page) {
        Wire w = new Wire().str("Cửa hàng " + (page + 1) + "/2").b(2).str("Tên").str("Giá").s32(0).s32(0)
            .bool(true).b(page).b(1).str("Mua").str("Quay trở lại").s16(594).b(2);
        w.str(page == 0 ? "Kiếm sắt" : "Giáp da").str("100").s32(100 + page * 10).b(CLOSE_SEND).s32(0xffffff).str("").b(0);
        w.str(page == 0 ? "Bình máu" : "Mũ sắt").str("20").s32(101 + page * 10).b(CLOSE_SEND).s32(0xffffff).str("")
            .b(2).str("Mua 1").s32(1).b(CLOSE_SEND).str("Mua 10").s32(10).b(CLOSE_SEND);
        return w.bool(false).b(1).b(6);
    }
}

package stub;

import java.io.IOException;

/**
 * Part of the game server stand-in: recharge (RechargeScreen; ids 297 and 298 chosen by the
 * client, GameContext.CMD_RECHARGE). 298 opens the recharge menu (596, SpriteAnimator2.read); its
 * entry comes back on 297 (bool confirm, int entry, byte n, n × byte) and is answered with the
 * screen of the entry on 297 (byte type, str title, RechargeScreen.setModeWithText's fields): the
 * exchange query (type 1) or a channel (type 2: prepaid card, SMS, mobile platform). The query
 * (290, int days) reports the coins accepted payments have credited. Payment is billing, which
 * this stand-in does not do: every card (289, 603, 623, 629) and mobile (299) payment is
 * answered unpaid, unless a test called acceptNextPayment.
 */
public final class Recharge {
    /** Closes on confirm and back, sends the choice on confirm and waits for the reply. */
    static final int CLOSE_SEND_WAIT = 0x35;
    /** The menu's entries, by entry value 1 to 4. */
    static final String[] ENTRIES = {"Truy vấn đổi tiền", "Thẻ cào", "Tin nhắn SMS", "Di động"};
    /** Face values of the prepaid card and of the mobile platform, in đồng. */
    static final int[] VALUES = {10000, 20000, 50000};
    static final int CARD_TYPE = 1;
    static final String SMS_NUMBER = "8785", SMS_TEXT = "NAP XU";
    /** Days the exchange query covers at most. */
    static final int MAX_DAYS = 30;
    static final String UNPAID = "Giao dịch chưa được thanh toán.";

    private volatile boolean acceptNext;
    /** Coins credited by accepted payments (one coin per 100 đồng). */
    private int coins;

    Recharge(GameServer server) {
        server.on(298, this::menu);
        server.on(297, this::screen);
        server.on(290, this::query);
        // 289: str account, str card number, str password, str amount, int card type
        server.on(289, (s, in) -> {
            in.str();
            in.str();
            in.str();
            card(s, 289, in.str());
        });
        // 603, 623, 629: int card type, str amount, str card number, str password
        for (int id : new int[] {603, 623, 629}) {
            server.on(id, (s, in) -> {
                in.i32();
                card(s, id, in.str());
            });
        }
        server.on(299, this::mobile);
    }

    /** Test only: the next payment is answered as paid. */
    public void acceptNextPayment() {
        acceptNext = true;
    }

    private boolean paid(int amount) {
        boolean paid = acceptNext;
        acceptNext = false;
        if (paid) {
            coins += amount / 100;
        }
        return paid;
    }

    /** 298: the recharge menu. */
    private void menu(GameServer.Session session, Wire in) throws IOException {
        Wire w = new Wire().b(ENTRIES.length);
        for (int i = 0; i < ENTRIES.length; i++) {
            w.str(ENTRIES[i]).b(i + 1).b(CLOSE_SEND_WAIT).b(0);
        }
        session.send(596, w.s16(297).b(0));
    }

    /** 297: the screen of the chosen menu entry. */
    private void screen(GameServer.Session session, Wire in) throws IOException {
        if (!in.bool()) {
            return;
        }
        Wire w = new Wire();
        switch (in.i32()) {
            case 1:
                w.b(1).str("").str("Tỷ lệ đổi: 100 đồng = 1 xu.").str("Hỗ trợ: 1900 0000").s32(MAX_DAYS);
                break;
            case 2:
                w.b(2).str("Nạp thẻ cào: nhập số thẻ, mật khẩu và mệnh giá.").str("").str("CARD").s32(0)
                    .s32(CARD_TYPE).b(VALUES.length);
                for (int v : VALUES) {
                    w.str(String.valueOf(v));
                }
                break;
            case 3:
                w.b(2).str("Soạn " + SMS_TEXT + " gửi " + SMS_NUMBER + ", 10.000 đồng một tin.").str("").str("SMS")
                    .s32(0).str(SMS_NUMBER).str(SMS_TEXT);
                break;
            case 4:
                w.b(2).str("Nạp qua di động: chọn mệnh giá.").str("").str("CMCC_NEW_PLT").s32(0).b(VALUES.length);
                for (int v : VALUES) {
                    w.str(v + " đồng");
                }
                break;
            default:
                return;
        }
        session.send(297, w);
    }

    /** 290: int days; the coins credited. */
    private void query(GameServer.Session session, Wire in) throws IOException {
        int days = in.i32();
        session.send(290, new Wire().b(1).str("Trong " + days + " ngày qua bạn đã được cộng " + coins + " xu."));
    }

    /** A prepaid card: 289 answers byte 1 alone when accepted, 603/623/629 a text as well. */
    private void card(GameServer.Session session, int id, String amount) throws IOException {
        String digits = amount.replaceAll("\\D", "");
        if (paid(digits.isEmpty() ? 0 : Integer.parseInt(digits))) {
            session.send(id, id == 289 ? new Wire().b(1) : new Wire().b(1).str("Nạp thẻ thành công."));
        } else {
            session.send(id, new Wire().b(0).str(UNPAID));
        }
    }

    /** 299: str channel, byte value index. Byte 1 is the client's server error, 2 is accepted here. */
    private void mobile(GameServer.Session session, Wire in) throws IOException {
        in.str();
        int index = in.i8();
        if (paid(VALUES[index])) {
            session.send(299, new Wire().b(2).str("Nạp tiền thành công."));
        } else {
            session.send(299, new Wire().b(0).str(UNPAID));
        }
    }
}

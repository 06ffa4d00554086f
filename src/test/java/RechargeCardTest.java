import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Prepaid card: with the server code of the quick login (1) the card page is
 * card_recharge.bin and sends 289; a blank card number is refused first, and the server's answer,
 * unpaid, is shown over the form.
 */
public class RechargeCardTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void cardIsSentWithTheAccountAndTheUnpaidAnswerShows() throws Exception {
        GameContext context = RechargeSteps.openMenu();
        RechargeSteps.choose(context, 2);
        assertEquals("Nạp thẻ cào: nhập số thẻ, mật khẩu và mệnh giá.", RechargeSteps.text(RechargeSteps.item(context, 0)));

        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the refusal", () -> Emulator.current() instanceof Alert);
        assertEquals("Vui lòng nhập số thẻ!", ((Alert) Emulator.current()).getString());
        assertNull("nothing sent", Emulator.game.last(289));
        Emulator.waitUntil("the page again", () -> Emulator.current() instanceof GameScreen2);

        // Down from the account to the card number, the password (letters: 'p', 'd') and the amount.
        Emulator.press(Emulator.DOWN, '1', '2', '3', '4', Emulator.DOWN, '7', '3', Emulator.DOWN, '5', '0', '0', '0', '0');
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the answer", () -> RechargeSteps.status(context) != null);
        Wire card = Emulator.game.last(289);
        assertEquals("the account", GameResources.fieldValues[0], card.str());
        assertEquals("1234", card.str());
        assertEquals("pd", card.str());
        assertEquals("50000", card.str());
        assertEquals("card type", 1, card.i32());
        assertEquals("Giao dịch chưa được thanh toán.", RechargeSteps.status(context));

        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        assertEquals("back on the main menu", 11, context.screen.screenId);
    }
}

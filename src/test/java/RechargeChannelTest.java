import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The server code of the quick login (GameResources.serverCode) selects the channel
 * layouts; with 61075 the card page is card_recharge_Channel.bin, without the account, and sends
 * 623 (card type, amount, number, password). A payment the server accepts (set by this test)
 * shows its text.
 */
public class RechargeChannelTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.login.serverCode = 61075;
    }

    @Test
    public void serverCodeSelectsTheChannelCardRequest() throws Exception {
        GameContext context = RechargeSteps.openMenu();
        RechargeSteps.choose(context, 2);
        assertTrue("the card number is field 4", RechargeSteps.item(context, 4) instanceof InputField);
        assertNull("no account field", RechargeSteps.item(context, 7));

        Emulator.game.recharge.acceptNextPayment();
        Emulator.press('9', '8', Emulator.DOWN, '7', Emulator.DOWN, '2', '0', '0', '0', '0');
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the answer", () -> RechargeSteps.status(context) != null);
        assertNull(Emulator.game.last(289));
        Wire card = Emulator.game.last(623);
        assertEquals("card type", 1, card.i32());
        assertEquals("20000", card.str());
        assertEquals("98", card.str());
        assertEquals("p", card.str());
        assertEquals("Nạp thẻ thành công.", RechargeSteps.status(context));
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Mobile platform: the page (NewMobile_recharge.bin) lists the server's values;
 * the chosen one goes out with the channel (299) and the unpaid answer is shown.
 */
public class RechargeMobileTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void chosenValueIsSentAndTheUnpaidAnswerShows() throws Exception {
        GameContext context = RechargeSteps.openMenu();
        RechargeSteps.choose(context, 4);

        Emulator.press(Emulator.DOWN, Emulator.LEFT_SOFT);
        Emulator.waitUntil("the answer", () -> RechargeSteps.status(context) != null);
        Wire request = Emulator.game.last(299);
        assertEquals("CMCC_NEW_PLT", request.str());
        assertEquals("the second value", 1, request.i8());
        assertEquals("Giao dịch chưa được thanh toán.", RechargeSteps.status(context));
    }
}

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SMS: the SMS page (sms_recharge.bin) sends the count of messages through
 * SmsSender; the emulator's SMS connection sends nothing, so the failure is shown and the page
 * goes back to the main menu.
 */
public class RechargeSmsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void smsThatCannotBeSentIsReported() throws Exception {
        GameContext context = RechargeSteps.openMenu();
        RechargeSteps.choose(context, 3);
        assertEquals("Soạn NAP XU gửi 8785, 10.000 đồng một tin.", RechargeSteps.text(RechargeSteps.item(context, 0)));

        Emulator.press('2', Emulator.LEFT_SOFT);
        Emulator.waitUntil("the report", () -> Emulator.current() instanceof Alert);
        assertEquals("Nạp tiền gửi tin nhắn SMS không, xin vui lòng gửi lại!", ((Alert) Emulator.current()).getString());
        assertEquals("back on the main menu", 11, context.screen.screenId);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exchange query (type 1, QueryChange.bin) sends the days (290) and shows the
 * server's answer; more days than the server allows are refused without a request.
 */
public class RechargeQueryTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void queryAsksForTheDaysAndShowsTheAnswer() throws Exception {
        GameContext context = RechargeSteps.openMenu();
        RechargeSteps.choose(context, 1);
        assertEquals("Tỷ lệ đổi: 100 đồng = 1 xu.", RechargeSteps.text(RechargeSteps.item(context, 0)));

        // The server allows 30 days at most.
        Emulator.press('3', '1', Emulator.LEFT_SOFT);
        Emulator.waitUntil("the refusal", () -> Emulator.current() instanceof Alert);
        assertEquals("Vẻ như ngày không nhiều tiền xu!", ((Alert) Emulator.current()).getString());
        assertNull("nothing was asked", Emulator.game.last(290));
        Emulator.waitUntil("the page again", () -> Emulator.current() instanceof GameScreen2);

        Emulator.press(-8, -8, '7', Emulator.LEFT_SOFT);
        Emulator.waitUntil("the answer", () -> Emulator.game.last(290) != null && Emulator.current() instanceof Alert);
        assertEquals("days", 7, Emulator.game.last(290).i32());
        String answer = "Trong 7 ngày qua bạn đã được cộng 0 xu.";
        assertEquals(answer, ((Alert) Emulator.current()).getString());
        assertEquals("shown on the page", answer, RechargeSteps.text(RechargeSteps.item(context, 0)));

        Emulator.waitUntil("the page again", () -> Emulator.current() instanceof GameScreen2);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("back on the main menu", 11, context.screen.screenId);
        assertNull("the recharge screens are dropped", context.recharge);
        assertEquals("no reply is awaited", GameContext.MODE_NORMAL, context.mode);
    }
}

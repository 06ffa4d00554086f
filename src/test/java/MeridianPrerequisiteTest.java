import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An acupoint whose point before it is not full is refused on the phone (ItemTable
 * .evaluateItem gives 1): the status line says so and nothing is sent.
 */
public class MeridianPrerequisiteTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void pointAfterAnUnfilledOneIsRefusedWithoutARequest() throws Exception {
        GameContext context = MeridianTest.openCultivation(0, 186);
        // Down into the tree on Thiên Trì huyệt, down again to Khúc Trì huyệt, which follows it.
        Emulator.press(Emulator.DOWN, Emulator.DOWN);
        assertEquals("101", Emulator.field(context.pendingScreen, "selectedId"));
        Emulator.press(Emulator.FIRE);
        assertEquals("Pre-điểm châm cứu đã không nhận được thông qua", Emulator.field(context.screen, "statusText"));
        assertNull(Emulator.game.last(364));
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The equipment page shows the worn pieces; a piece from the bag is put on and
 * taken off again. The cursor passes empty slot boxes on the way (their name popup has no item).
 */
public class EquipmentTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void aPieceFromTheBagIsPutOnAndTakenOff() throws Exception {
        GameContext context = MenuSteps.toWorld();
        MenuSteps.open(context, '8', 1, BagScreen.PAGE_EQUIPMENT);
        assertEquals("Thanh Phong Kiếm", context.getEquip(4).name);
        assertNull(context.getEquip(0));

        // Down through the empty boxes to the bag's equipment, right to Mũ da, fire, "Mặc".
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN,
                Emulator.RIGHT, Emulator.FIRE, '1');
        Emulator.waitUntil("the helmet on", () -> context.getEquip(0) != null);
        assertEquals(1, Emulator.game.last(GameContext.CMD_WEAR).i8());
        assertEquals("Mũ da", context.getEquip(0).name);

        // Up to the head box ("Đầu"), fire, "Tháo dỡ".
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE, '1');
        Emulator.waitUntil("the helmet off", () -> context.getEquip(0) == null);
        assertEquals(0, Emulator.game.last(GameContext.CMD_TAKE_OFF).i8());
        assertEquals(BagScreen.PAGE_EQUIPMENT, context.screen.screenId);
    }
}

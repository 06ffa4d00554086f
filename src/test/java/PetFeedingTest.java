import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Feeding (data/ui/SinglePack.bin, 416) with food, which is used up from the bag
 * (458), and with the attribute pill, whose roll (403) is kept (402, then the list again); then
 * reincarnation after its question (401).
 */
public class PetFeedingTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void foodPillAndReincarnation() throws Exception {
        GameContext context = PetPages.toPetList();
        PetScreen pets = context.petScreen;

        // "Nuôi": the bag's pet items; the food is at place 16 (second row, seventh column).
        Emulator.press(Emulator.FIRE, '2');
        assertEquals(6, pets.state);
        Emulator.press(Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT,
                Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitUntil("fed", () -> "Tiểu Hổ đã ăn Thịt tươi".equals(PetPages.status(context)));
        Wire feed = Emulator.game.last(416);
        assertEquals(9001, feed.i32());
        assertEquals(16, feed.i8());
        assertEquals("happier", 4, pets.happiness[0]);
        assertEquals("one less", 4, context.bag.devices[16].price);

        // The pill beside it rolls new attributes; the left soft key keeps them.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitUntil("the roll", () -> pets.state == 8);
        assertEquals("Hoàn mỹ", pets.rightColumn[1]);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the list again", () -> pets.levelLabels[0].equals("1Cấp"));
        assertEquals(9001, Emulator.game.last(GameContext.CMD_PET_KEEP).i32());
        assertEquals("quality kept", 3, pets.imageIds[0]);
        assertEquals("the last pill used up", 1, context.bag.devices[17].price);
        assertEquals(6, pets.state);

        // Back to the list; "Đầu thai" asks first.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.FIRE, '5');
        assertEquals(9, pets.state);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("reincarnated", () -> "Tái sinh thành công".equals(PetPages.status(context)));
        assertEquals(9001, Emulator.game.last(GameContext.CMD_PET_REBIRTH).i32());
        assertEquals("growth up by 1.50", 1404, pets.strength[0]);
        assertEquals("1", pets.levelLabels[0]);
    }
}

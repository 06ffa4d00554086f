import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The pet list (396) and a pet's attributes (395), rest (399: the pet leaves the
 * map), rename (openChannel 21, 400), and release after its confirmation (dialog 397); the
 * server refuses to release the pet that is out.
 */
public class PetsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void listAttributesRestRenameAndRelease() throws Exception {
        GameContext context = PetPages.toPetList();
        PetScreen pets = context.petScreen;
        assertEquals(3, pets.petCount);
        assertEquals("Tiểu Hổ", pets.petNames[0]);
        assertEquals("Hạc Trắng", pets.petNames[1]);
        assertEquals("12Cấp", pets.levelLabels[0]);

        // Menu entry 3 "Bất động sản": the attributes over the list.
        Emulator.press(Emulator.FIRE, '3');
        Emulator.waitUntil("the attributes", () -> context.screen.isBusy);
        assertEquals(9001, Emulator.game.last(395).i32());
        assertTrue(context.infoLines.contains("Nickname:Tiểu Hổ"));

        // Releasing the pet that is out: the server says why not, and it stays.
        Emulator.press(Emulator.RIGHT_SOFT, '7', Emulator.LEFT_SOFT);
        Emulator.waitUntil("the refusal", () -> Emulator.game.last(397) != null && !context.isBusy());
        assertEquals("Không thể phóng thích thú nuôi đang chơi", PetPages.status(context));
        assertEquals(9001, pets.petIds[0]);

        // The menu again, whose first entry is "Phần còn lại" for the pet that is out.
        Emulator.press(Emulator.FIRE, '1');
        Emulator.waitUntil("the pet resting", () -> context.hero.watchedId == -1);
        assertNull("it left the map", context.world.getEntity(9001, (byte) 8));
        assertEquals("Phần còn lại", ((String[]) Emulator.field(pets, "statusTexts"))[0]);

        // "Tên": c = 2 three times, h = 4 twice, a = 2.
        Emulator.press(Emulator.FIRE, '6', '2', '2', '2', '4', '4', '2', Emulator.FIRE);
        Emulator.waitUntil("the new name", () -> "cha".equals(pets.petNames[0]));
        Wire rename = Emulator.game.last(GameContext.CMD_PET_RENAME);
        assertEquals(9001, rename.i32());
        assertEquals("cha", rename.str());

        // "Phát hành" on the second pet, confirmed.
        Emulator.press(Emulator.DOWN, Emulator.FIRE, '7');
        Emulator.waitUntil("the question", () -> context.screen.hasDialog());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the place emptied", () -> pets.petIds[1] == 0);
        assertEquals(9002, Emulator.game.last(397).i32());
        assertNull("no level left on the empty row", pets.levelLabels[1]);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * '#' on the pet list opens the pet depot (450, /data/ui/petDepot.bin, page 192);
 * a pet moves out of it and back in (448), a depot place is opened after its question (449), the
 * pet that is out cannot go in, and back on the list the pets carried are shown again.
 */
public class PetDepotTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void movesAndExpansion() throws Exception {
        GameContext context = PetPages.toPetList();
        PetScreen pets = context.petScreen;

        Emulator.press('#');
        Emulator.waitUntil("the depot", () -> context.screen.screenId == GameContext.PAGE_PET_DEPOT);
        assertEquals("Rùa Vàng", depot(pets, "depotPets")[0].name);

        // Out of the depot into the first free place carried (the third).
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("moved out", () -> depot(pets, "depotPets")[0] == null);
        assertEquals("Rùa Vàng", depot(pets, "bagPets")[2].name);
        Wire move = Emulator.game.last(448);
        assertEquals(0, move.i8());
        assertEquals("out of the depot", 0, move.i8());

        // The third depot row opens a place, after the question.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the question", () -> context.screen.depotMode == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("opened", () -> depot(pets, "depotPets").length == 3);
        assertEquals(1, Emulator.game.last(449).i8());

        // The pets carried: the one that is out cannot go in; the resting one can.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        assertEquals("Nhà nước phần còn lại của các con vật cưng có thể được đặt trong thanh vật nuôi.", PetPages.status(context));
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("moved in", () -> depot(pets, "bagPets")[2] == null);
        assertEquals("Rùa Vàng", depot(pets, "depotPets")[0].name);
        move = Emulator.game.last(448);
        assertEquals(2, move.i8());
        assertEquals("into the depot", 1, move.i8());

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the list again", () -> context.screen.screenId == 185 && !context.isBusy());
        assertEquals(0, pets.petIds[2]);
    }

    private static DepotSlot[] depot(PetScreen pets, String list) {
        return (DepotSlot[]) Emulator.field(pets, list);
    }
}

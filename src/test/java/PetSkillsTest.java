import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The pet menu's "Kỹ năng" selects the pet (412) and offers its skill views: the
 * skill list (411) with a skill's details on '0' (483), the battle settings (447) committed with
 * 413, and the skill mosaic (414) learning from a skill book, which opens right again afterwards.
 */
public class PetSkillsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void skillListBattleSettingsAndMosaic() throws Exception {
        GameContext context = PetPages.toPetList();
        PetScreen pets = context.petScreen;

        Emulator.press(Emulator.FIRE, '4', '1');
        Emulator.waitUntil("the skill list", () -> pets.state == 2);
        assertEquals(9001, Emulator.game.last(GameContext.CMD_PET_SELECT).i32());
        assertArrayEquals(new int[] {1, 3, 4}, context.slotMap);
        Emulator.press('0');
        Emulator.waitUntil("the skill's details", () -> context.screen.isBusy);
        assertEquals("Cắn xé", context.infoLines.elementAt(0));

        // Battle settings: "Tốc biến" from the mosaic grid into the second equipped place.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT, '4', '2');
        Emulator.waitUntil("the battle settings", () -> pets.state == 3);
        Emulator.press(Emulator.RIGHT, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT, Emulator.FIRE);
        Emulator.waitUntil("committed", () -> "Gửi thành công".equals(PetPages.status(context)));
        Wire commit = Emulator.game.last(413);
        assertEquals(9001, commit.i32());
        assertEquals(1, commit.i32());
        assertEquals(4, commit.i32());

        // The mosaic: the skill book at bag place 18, learnt after the question.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.FIRE, '4', '3');
        Emulator.waitUntil("the mosaic", () -> pets.state == 5);
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < 8; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the question", () -> Emulator.number(pets, "subState") == 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("learnt", () -> context.screen.hasDialog());
        assertEquals("Gầm thét", ((String[]) Emulator.field(pets, "mosaicNames"))[1]);
        assertNull("the book is used up", context.bag.devices[18]);

        // Opened again after learning, the mosaic reads its grid (not a learning answer).
        Emulator.press(Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT, Emulator.FIRE, '4', '3');
        Emulator.waitUntil("the mosaic again", () -> pets.state == 5 && !context.isBusy());
        Wire open = Emulator.game.last(414);
        assertEquals(9001, open.i32());
        assertEquals("action 0: the grid", 0, open.i8());
        assertEquals("Gầm thét", ((String[]) Emulator.field(pets, "mosaicNames"))[1]);
    }
}

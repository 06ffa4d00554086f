import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The member list of another family, opened from the gang's family list, greys out the entries
 * only a family's own members may use; choosing one does nothing. Back from that list returns to
 * the gang's family list, asked for again (99).
 */
public class GangFamilyMembersTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void greyedEntryDoesNothingAndBackReturnsToTheFamilies() throws Exception {
        GameContext context = Social.open(1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the member list", () -> context.screen.screenId == 75 && !context.isBusy());
        Emulator.press(Emulator.FIRE, '6');
        Emulator.waitUntil("the family list", () -> Emulator.number(context.guildScreen, "state") == 2 && !context.isBusy());
        Emulator.press(Emulator.DOWN, Emulator.FIRE, '1');
        Emulator.waitUntil("Hắc Phong's members", () -> context.screen.screenId == 112 && !context.isBusy());
        assertEquals("Hắc Hổ", Social.cell(context.screen.getCell(0), 0, 0));

        // "Thêm thành viên" is greyed out: nothing happens.
        Emulator.press(Emulator.FIRE, '1');
        assertFalse("no name input", context.keypadInput.open);
        assertEquals("the popup stays", 1, Emulator.number(context.familyScreen, "state"));

        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the gang's families again", () -> context.screen.screenId == 75 && !context.isBusy());
        assertEquals(2, Emulator.number(context.guildScreen, "state"));
        assertEquals("Hắc Phong", Social.cell(context.screen.getCell(0), 1, 0));
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bag shows the items of a kind with their icons; a stack is split (the
 * server gets the amount and the new stack shows) and '0' shows an item's details.
 */
public class BagTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void bagSplitsAStackAndShowsAnItemsDetails() throws Exception {
        GameContext context = MenuSteps.toWorld();
        MenuSteps.open(context, '8', 0, BagScreen.PAGE_BAG);
        assertEquals("the equipment tab: two pieces", 2, context.bagCount);

        // '2': the consumables; the first holds 5 Kim sang dược. Fire, "Tách", 3 of them.
        Emulator.press('2', Emulator.FIRE, '2');
        // The title "Tách bao nhiêu?" takes one line: 4 item rows, the title, its spare row and one more.
        PopupMenu amounts = (PopupMenu) Emulator.field(context.bagScreen, "popup");
        assertEquals(GameResources.fontHeight * 7, Emulator.field(amounts, "menuHeight"));
        Emulator.press('3');
        Emulator.waitUntil("the new stack", () -> context.bagCount == 3);
        stub.Wire split = Emulator.game.last(GameContext.CMD_SPLIT_ITEM);
        assertEquals(1, split.i8());
        assertEquals(0, split.i8());
        assertEquals(3, split.i8());
        assertEquals(2, context.bagSlots[0].price);
        assertEquals(3, context.bagSlots[2].price);
        assertNotNull("its icon, from the server's icon bank", GameContext.iconCache.get("2003"));

        Emulator.press('0');
        Emulator.waitUntil("the details", () -> context.screen.isBusy);
        assertEquals("Kim sang dược Lv1", context.infoLines.elementAt(0));
        assertEquals("Số lượng: 2", context.infoLines.elementAt(3));
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        assertEquals("back to the menu", 11, context.screen.screenId);
    }
}

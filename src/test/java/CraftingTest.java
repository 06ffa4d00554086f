import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Life skills. Without a skill, "Kỹ năng sống" opens the learn list (459, page
 * 136); once one is learnt (460) it opens the skills (588, page 140), whose equipment grid, recipe
 * list (453) and production view (456) make a sword (457) that goes into the bag.
 */
public class CraftingTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** From the start into the world and its main menu. */
    static GameContext toMainMenu() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        Emulator.press(Emulator.LEFT_SOFT);
        return context;
    }

    @Test
    public void learnASkillThenMakeASword() throws Exception {
        GameContext context = toMainMenu();
        // "6. Chế tạo", its first feature "Kỹ năng sống"
        Emulator.press('6', Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the learn list", () -> context.screen.screenId == 136 && !context.isBusy());
        Wire list = Emulator.game.last(459);
        assertEquals("the hero", context.hero.unitId, list.i32());
        assertEquals("all the skills, first page", GameContext.CRAFT_LEARN_LIST, list.i16());
        CraftScreen crafts = context.craftScreen;
        assertEquals("Chế tạo trang bị", ((String[]) Emulator.field(crafts, "names"))[0]);

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the skill learnt", () -> Emulator.game.crafting.learnt[0]);
        Wire learn = Emulator.game.last(460);
        learn.i32();
        assertEquals("skill 1", 1, learn.i32());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals("back to the main menu", 11, context.screen.screenId);

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the skills", () -> context.screen.screenId == 140 && !context.isBusy());
        assertEquals("Cấp 1", ((String[]) Emulator.field(crafts, "valueTexts"))[0]);
        // "Để tạo": the grid of equipment parts, "Arms" first (slot 4), then its recipes
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the recipes", () -> Emulator.number(crafts, "state") == 2);
        assertArrayEquals("equipment, Arms, first page", new byte[] {0, 4, 0}, body(453));
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the production view", () -> Emulator.number(crafts, "state") == 3);
        String[] rows = (String[]) Emulator.field(crafts, "rowLabels");
        assertEquals("Quặng sắt(6/2)", rows[rows.length - 2]);
        // '0' on the sword opens its view; back closes only the view
        Emulator.press(Emulator.DOWN);
        Activity.viewItem(context, 140);
        assertEquals("the production view stays", 3, Emulator.number(crafts, "state"));

        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the sword", () -> context.bag.dataItems[2] != null);
        assertEquals("Kiếm sắt", context.bag.dataItems[2].name);
        rows = (String[]) Emulator.field(crafts, "rowLabels");
        assertEquals("Quặng sắt(4/2)", rows[rows.length - 2]);
        assertTrue("two more can be made", rows[0].endsWith(":2"));
    }

    private static byte[] body(int command) {
        Wire w = Emulator.game.last(command);
        return new byte[] {w.i8(), w.i8(), w.i8()};
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * A new role gets the guide (513) after entering the world; its first group
 * walks the hero to the NPC, opens the mission page and reports the group done (512). The
 * fighting hero taking the guide's target A (a wolf) starts group 3, whose next key strikes;
 * talking to target B (Lão Vương, on map 2), which answers with a dialog of his own, starts
 * group 4, which opens the mission page on the first mission and keeps him as the NPC to walk to.
 */
public class GuideTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void newRoleIsGuidedToTheNpcAndTheMenu() throws Exception {
        GameContext context = InGame.toRoleList();
        // Create a role with the suggested name: it enters the world at level 1.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the create screen", () -> Emulator.number(context.roleScreen, "screenState") == 8);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the guide's first text", () -> context.guide != null && Emulator.number(context.guide, "state") == 1);
        assertEquals(0, Emulator.number(context.guide, "step"));

        // Any key closes the text; the hero then walks to the NPC by itself.
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the group reported done", () -> Emulator.game.last(512) != null);
        assertEquals(0, Emulator.game.last(512).i8());
        Unit npc = context.world.getEntity(5001, (byte) 2);
        assertTrue("the hero reached the NPC", Math.abs(context.hero.cursorY - npc.cursorY) < 8);
        assertEquals("the guide opened the mission page", 180, context.screen.screenId);
        assertEquals("on mission 1", 1, context.missionId);
        assertEquals(5001, context.world.targetId);

        // Down out of Lão Trương's range, fire: the hero fights the wolves, and group 3's step
        // starts when it takes the guide's target A (the wolf 5103) as its target.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the map", () -> context.screen.screenId == 10);
        walk(Emulator.DOWN, () -> !((MissionNpc) npc).inRange());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("group 3", () -> Emulator.number(context.guide, "group") == 3);
        assertEquals(34, Emulator.number(context.guide, "step"));
        assertEquals("the wolf is the target", 5103, context.world.targetId);
        // The next key, an arrow, strikes as fire does instead of stopping the fight.
        Emulator.press(Emulator.DOWN);
        Emulator.waitUntil("group 3 reported done", () -> Emulator.game.last(512).i8() == 3);
        assertTrue("the fight goes on", context.hero.followTarget != null);

        // Up to Bà Lý, whose confirm accepts her mission; then down and left onto the exit to
        // map 2, then down and right to Lão Vương; fire talks to him.
        MissionNpc ly = (MissionNpc) context.world.getEntity(5002, (byte) 2);
        walk(Emulator.UP, () -> ly.inRange());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("her dialog", () -> context.menuVisible && context.serverDialog instanceof OptionDialog);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the accepted mission", () -> context.tasks.size() == 1 && !context.menuVisible);
        walk(Emulator.DOWN, () -> context.hero.cellSize >= 150);
        walk(Emulator.LEFT, () -> "2".equals(context.world.resourceName));
        Emulator.waitUntil("the hero on map 2", () -> context.hero.focused);
        walk(Emulator.DOWN, () -> context.hero.cellSize >= 190);
        MissionNpc wang = (MissionNpc) context.world.getEntity(5003, (byte) 2);
        walk(Emulator.RIGHT, () -> wang.inRange());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("group 4 reported done", () -> Emulator.game.last(512).i8() == 4);
        assertEquals("Lão Vương is the target", 5003, context.world.targetId);
        assertEquals("the NPC to walk to", 5003, context.targetNpc);
        assertEquals("the guide opened the mission page", 180, context.screen.screenId);
        assertEquals("on the first mission", 1, context.missionId);
        assertEquals(0, context.missionTab);
        Emulator.waitUntil("his dialog", () -> context.menuVisible && context.serverDialog instanceof OptionDialog);
        assertEquals("Lão Vương", Emulator.field(context.serverDialog, "title"));
    }

    /** Holds the arrow key until the condition holds. */
    private static void walk(int key, java.util.function.BooleanSupplier until) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess();
        display.keyPressed(key);
        Emulator.waitUntil("the walk's end", until);
        display.keyReleased(key);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * A new role gets the guide (513) after entering the world; its first group
 * walks the hero to the NPC, opens the mission page and reports the group done (512). Talking to
 * the guide's target NPC A (Bà Lý) makes her the world's target and starts group 3; talking to
 * target B (Lão Vương, on map 2), which answers with a dialog of his own, starts group 4, which
 * opens the mission page on the first mission and keeps him as the NPC to walk to.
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

        // Up to Bà Lý; fire talks to her: her dialog, and group 3's step.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the map", () -> context.screen.screenId == 10);
        MissionNpc ly = (MissionNpc) context.world.getEntity(5002, (byte) 2);
        walk(Emulator.UP, () -> ly.inRange());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("her dialog", () -> context.menuVisible && context.serverDialog instanceof OptionDialog);
        assertEquals("Bà Lý is the target", 5002, context.world.targetId);
        Emulator.waitUntil("group 3", () -> Emulator.number(context.guide, "group") == 3);
        assertEquals(34, Emulator.number(context.guide, "step"));
        // Her confirm accepts the mission; the next key ends the step (and, as fire, talks again).
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the accepted mission", () -> context.tasks.size() == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("group 3 reported done", () -> Emulator.game.last(512).i8() == 3);
        Emulator.waitUntil("her dialog again", () -> context.menuVisible);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the map", () -> !context.menuVisible);

        // Down and left onto the exit to map 2, then down and right to Lão Vương; fire talks to him.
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

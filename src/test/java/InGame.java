import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Steps shared by the in-game tests. */
final class InGame {
    /** From the start through quick play (which enters its server at once) to the role list. */
    static GameContext toRoleList() throws Exception {
        Pregame.toTitleMenu();
        Pregame.choose(0);
        Pregame.waitForNotice();
        Emulator.press(Emulator.LEFT_SOFT);
        return roleList();
    }

    /** Waits for the in-game canvas and its role list. */
    static GameContext roleList() throws Exception {
        Emulator.waitUntil("the in-game canvas", () -> Emulator.current() instanceof GameScreen2);
        GameContext context = ((GameScreen2) Emulator.current()).gameState;
        Emulator.waitUntil("the role list", () -> context.roleScreen != null && Emulator.number(context.roleScreen, "screenState") == 7);
        return context;
    }

    /** Holds a key down for ms milliseconds, then releases it. */
    static void hold(int key, long ms) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(ms);
        display.keyReleased(key);
        Thread.sleep(250);
    }

    /** Enters the world with the first role and talks to Lão Trương, next to the hero: his dialog. */
    static GameContext toNpcDialog() throws Exception {
        GameContext context = toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the hero by Lão Trương", () -> context.world != null
                && ((MissionNpc) context.world.getEntity(5001, (byte) 2)).inRange());
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the NPC's dialog", () -> context.menuVisible && context.serverDialog instanceof OptionDialog);
        return context;
    }
}

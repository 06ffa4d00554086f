import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit: the confirmation (state 13), the farewell dialog (14), then the MIDlet quits. */
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void exitConfirmsThenQuits() throws Exception {
        GameScreen screen = Pregame.toTitleMenu();
        Pregame.choose(6);
        Emulator.waitUntil("the confirmation", () -> Emulator.number(screen, "state") == 13);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the farewell dialog", () -> Emulator.number(screen, "state") == 14);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the loop to stop", () -> !((Boolean) Emulator.field(screen, "running")));
        Emulator.waitUntil("the MIDlet to close", () -> MIDletBridge.getMIDletContext(GameMIDlet.getInstance()) == null);
    }
}

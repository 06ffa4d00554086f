import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The notices the server sends on entering the world queue on the '*' key; one is acted on
 * (498, the server's answer shown and confirmed), which acknowledges it (497).
 */
public class EventQueueTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void starListsTheNoticesAndTheServerHearsTheAnswers() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Vector queue = (Vector) Emulator.field(context.events, "messages");
        Emulator.waitUntil("the thirteen notices", () -> queue.size() == 13);
        // '*' lists them newest first; the second is the gift, which waits for the server.
        Emulator.press(42, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the server's answer", () -> context.screen.screenId == 12);
        assertEquals(2, Emulator.game.last(498).i32());
        // Confirming the answer acknowledges the notice, which leaves the queue.
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the gift acknowledged", () -> queue.size() == 12);
        assertEquals(2, Emulator.game.last(497).i32());
        assertEquals(12, Emulator.game.events.open.size());
        assertEquals(10, context.screen.screenId);
    }
}

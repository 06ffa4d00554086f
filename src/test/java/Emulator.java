import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stub.GameServer;
import stub.LoginServer;

/**
 * Test harness: starts the stand-in servers and MicroEmulator with GameMIDlet in this JVM, the
 * way run.sh does (one emulator per test class; surefire forks a JVM per class), and drives it
 * with key presses through the emulator's display.
 */
public final class Emulator {
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static int loginPort;
    public static int gamePort;
    public static LoginServer login;
    /** The game server stand-in; last(command) and its feature parts show what it received. */
    public static GameServer game;

    public static void start() throws Exception {
        game = new GameServer();
        gamePort = game.start(0);
        login = new LoginServer("127.0.0.1", gamePort);
        loginPort = login.start(0).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(loginPort));
        org.microemu.app.Main.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "GameMIDlet"});
        waitUntil("the MIDlet", () -> GameMIDlet.getInstance() != null);
    }

    public static Displayable current() {
        return Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
    }

    /** Presses and releases a key, then gives the game loop time to take it. */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess();
            Displayable canvas = display.getCurrent();
            display.keyPressed(key);
            // Held until the canvas's loop has taken the key (a phone key stays down that long),
            // however slow the frames are.
            long end = System.currentTimeMillis() + 3000;
            do {
                Thread.sleep(50);
            } while (taken(canvas) == Boolean.FALSE && System.currentTimeMillis() < end);
            display.keyReleased(key);
            Thread.sleep(250);
        }
    }

    /** Whether the canvas's loop took the last key; null for screens without a key loop. */
    private static Boolean taken(Displayable canvas) {
        if (!(canvas instanceof GameScreen || canvas instanceof GameScreen2)) {
            return null;
        }
        return number(canvas, "lastKey") == -1000;
    }

    /** Types the values into the text fields of the form on screen, in order. */
    public static void fill(String... values) {
        Form form = (Form) current();
        int next = 0;
        for (int i = 0; i < form.size() && next < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[next++]);
            }
        }
    }

    /** Chooses the command that the screen on display keeps in the named field. */
    public static void command(String field) throws InterruptedException {
        Displayable screen = current();
        MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess()
                .commandAction((Command) field(screen, field), screen);
        Thread.sleep(300);
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** Reads a field of the program's objects, private ones included. */
    public static Object field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static int number(Object target, String name) {
        return ((Number) field(target, name)).intValue();
    }
}

/*
 * Connects the login canvas, the game screen and a shared network thread. The constructor starts
 * that thread and registers the canvas as its response handler. Paint, key and show calls are
 * passed straight on to the canvas or the screen. On each call, tick counts past 120 and then
 * takes one of three paths: it gives up after too many retries, restarts the thread against the
 * other server when a reconnect is pending, or resends the saved command once the thread's status
 * is 1. Server choice lives in static GameResources fields that toggleServer and selectServer
 * share.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreenManager {
    private LoginCanvas engine = null;
    private GameScreen view = null;
    /**
     * Shared by every instance and by getSession, and replaced whenever the constructor or tick
     * starts a new thread.
     */
    private static NetworkThread session;
    public static boolean running = false;
    public static byte retryCount = 0;
    public static byte maxRetries = 3;
    public static boolean reconnectPending = false;
    public static int frameTick = 0;
    private byte savedState = 0;

    /**
     * The canvas has to exist before it is registered as the handler of the newly started thread.
     * Any session thread already held in the static field is replaced by the new one.
     */
    public GameScreenManager(GameScreen view) {
        this.view = view;
        this.engine = new LoginCanvas(this);
        (session = new NetworkThread()).start();
        NetworkThread.setResponseHandler(this.engine);
        this.view.showCanvas();
    }

    /** 返回网络线程,如果还没有则创建并启动 */
    public static NetworkThread getSession() {
        if (session == null) {
            (session = new NetworkThread()).start();
        }
        return session;
    }

    /**
     * A failure moves the screen to state 13. On success both server tables are stored first, then
     * the screen moves to state 6 and the input block is lifted.
     */
    public final void showResult(String[][] serverNames, String[][] serverInfo, boolean failed) {
        if (failed) {
            this.view.setState((byte) 13, (byte) -8);
        } else {
            this.view.setServerList(serverNames, serverInfo);
            this.view.setState((byte) 6, (byte) -8);
            GameResources.inputBlocked = false;
        }
    }

    public static void showDialog(LoginCanvas canvas, AccountSecurityScreen screen, byte mode, String message) {
        // Drawing is switched off before the form replaces the canvas on the display.
        GameScreen.drawEnabled = false;
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(new AccountActionForm(canvas, screen, mode, message));
    }

    public final void startEngine() {
        this.engine.logout();
    }

    public final void stopEngine() {
        this.engine.refresh();
    }

    /**
     * Painting and key handling all go to the canvas created in the constructor, so these calls
     * require that dispose has not run.
     */
    public final void paintEngine(Graphics graphics) {
        this.engine.paint(graphics);
    }

    /** 点击键盘 */
    public final void handleKey(int key) {
        this.engine.keyPressed(key);
    }

    public final void paintOverlay(Graphics graphics) {
        this.engine.paintScreen(graphics);
    }

    /** 显示画布 */
    public final void refresh() {
        // The view must be a GameCanvas at run time, or the cast in flushFrame throws
        // ClassCastException.
        this.view.showCanvas();
    }

    /** 刷新 */
    public final void flushFrame() {
        ((GameCanvas) this.view).flushGraphics();
    }

    /** dispose  */
    public final void dispose() {
        // Releases the canvas before both references are dropped. After this, none of the
        // forwarding methods can be called.
        this.engine.release();
        this.engine = null;
        this.view = null;
    }

    public static void selectServer() {
        // Mode 0 picks the fixed primary host and path. Every other mode picks the backup host
        // with the channel path.
        if (GameResources.defaultMode == 0) {
            GameResources.loginHost = "login.example:8081";
            GameResources.loginServletPath = "/identity1/AuthPowerServlet";
        } else {
            GameResources.loginHost = GameResources.loginHostBackup;
            GameResources.loginServletPath = GameResources.loginServletPathWithChannel;
        }
    }

    /** 超时后重发请求或切换服务器重连 */
    public final boolean tick() {
        if (!running) {
            return false;
        } else {
            boolean waiting = false;
            // The counter wraps at 16777215. Nothing here sets it back below 120, so once it
            // passes 120 every later call takes this branch until it wraps.
            if ((frameTick = ++frameTick % 16777215) > 120) {
                // retryCount is only read here. With maxRetries 3 this branch fires once
                // retryCount reaches 4: it switches to mode 2, resets the thread status and hands
                // control back to the canvas.
                if (retryCount > maxRetries) {
                    GameResources.defaultMode = 2;
                    NetworkThread.resetStatus();
                    this.engine.onShow();
                    return false;
                }

                waiting = true;
                // The old thread's pending command is saved before the reference is dropped, so
                // that it can be resent once the new thread reaches status 1.
                if (reconnectPending) {
                    reconnectPending = false;
                    toggleServer();
                    if (session != null) {
                        this.savedState = session.getCommand();
                        session = null;
                    }

                    (session = new NetworkThread()).start();
                    NetworkThread.setResponseHandler(this.engine);
                } else if (session != null && NetworkThread.status == 1) {
                    session.enqueue(this.savedState);
                    waiting = false;
                }
            }

            return waiting;
        }
    }

    public static final void toggleServer() {
        // Flips between mode 0 and mode 2. Any other value, such as 1, becomes 0.
        GameResources.defaultMode = GameResources.defaultMode == 0 ? (byte) 2 : (byte) 0;
    }
}

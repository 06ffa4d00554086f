/*
 * Keeps a single shared instance that forwards paint, mode, key and action calls to a
 * RechargeScreen created along with it. It also holds the display, network model and packet
 * buffers, which other code sets through setDisplay and setData. sendCommand, setFlag and
 * showAlert go to the display instead of the delegate, so setDisplay must be called before them.
 * refresh releases everything, after which getInstance builds a fresh manager.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 单例管理类, 将界面调用转发给委托对象
 */

public final class ScreenManager implements Screen {

    private static ScreenManager instance = null; // 唯一实例
    private Screen delegate = null; // 当前实际使用的对象
    public GameScreen2 display;
    public NetConnection currentModel;
    public PacketBuffer inputStream, outputStream;

    // 私有构造器
    private ScreenManager() {
        this.delegate = new RechargeScreen(this); // 创建委托对象
    }

    // 公有方法获取实例
    public static ScreenManager getInstance() {
        // The instance is created on first use, and no locking is done.
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public final void setDisplay(GameScreen2 display) {
        this.display = display;
    }

    public final void setData(NetConnection model, PacketBuffer in, PacketBuffer out) {
        this.currentModel = model;
        this.inputStream = in;
        this.outputStream = out;
    }

    public final void paint(Graphics g) {
        delegate.paint(g);
    }

    public final void setMode(byte value) {
        delegate.setMode(value);
    }

    public final void handleAction(int value) {
        delegate.handleAction(value);
    }

    public final void setModeWithText(byte value, String b) {
        delegate.setModeWithText(value, b);
    }

    public final void sendCommand(byte value) {
        // Bypasses the delegate and sets the mode on the display's gameState.
        display.gameState.setMode(value);
    }

    public final void setFlag(byte _method, boolean value) {
        display.switchState((short) _method, value);
    }

    public final void showAlert(String text) {
        display.showAlert(text, 2000);
    }

    public final void handleKey(int key) {
        delegate.handleKey(key);
    }

    public final void refresh() {
        delegate.refresh();
        // Clearing the static instance makes the next getInstance call create a new manager and
        // delegate. The object refreshed here is left with no delegate or display.
        instance = null;
        delegate = null;
        display = null;
        currentModel = null;
    }

    public final boolean isEnabled(int value) {
        return delegate.isEnabled(value);
    }

    /** Whether the recharge screen has a screen to show (RechargeScreen.isOpen). */
    public final boolean isOpen() {
        // Casts the delegate, which is always the RechargeScreen created by the constructor.
        return ((RechargeScreen) delegate).isOpen();
    }
}

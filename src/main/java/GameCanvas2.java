import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Splash canvas that GameController.showTitle shows first. Once it is on screen it runs
 * GameController.initialize on its own thread and then hands over to the pre-game canvas through
 * showGame.
 */
public final class GameCanvas2 extends Canvas implements Runnable {
    private boolean started = false;

    public GameCanvas2() {
        setFullScreenMode(true);
    }

    protected final void showNotify() {
        start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (GameResources.logoImage != null) {
            g.drawImage(GameResources.logoImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        start();
    }

    private synchronized void start() {
        if (!started) {
            started = true;
            new Thread(this).start();
        }
    }

    public final void run() {
        GameController controller = GameController.getInstance();
        if (!GameController.initialized) {
            controller.initialize();
        }
        repaint();
        controller.showGame();
    }
}

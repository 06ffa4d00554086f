/*
 * Singleton that owns the MIDlet's displayables and switches between the title canvas, GameScreen
 * and GameScreen2. It drops the reference to the screen it leaves and calls System.gc, so the big
 * screens are not kept together. initialize loads stores, settings and images, then reads UTF
 * strings from /Channels.bin into GameResources. channelsReady is set by restartGame and read by
 * the GameScreen constructor to choose its first state.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GameController {
    private static TextInput dataStore;

    private GameMIDlet midlet = GameMIDlet.getInstance();

    private GameScreen gameScreen;

    private GameScreen2 menuScreen;

    private GameCanvas2 titleScreen;

    private static GameController instance = null;
    /**
     * Set by restartGame and read through isReady when a GameScreen is built.
     */
    private static boolean channelsReady = false;
    public static boolean initialized = false;

    public static GameController getInstance() {
        if (instance == null)
            instance = new GameController();
        return instance;
    }

    private GameController() {
    }

    public static boolean isReady() {
        return channelsReady;
    }

    public static void setReady(boolean ready) {
        channelsReady = false;
    }

    public final void showTitle() {
        GameController self = this;
        if (self.titleScreen == null)
            self.titleScreen = new GameCanvas2();
        self.showDisplayable(self.titleScreen);
    }

    /**
     * Stores and images load before the channel file is read, and initialized is set even when
     * that read fails.
     */
    public final void initialize() {
        ResourceStore.collectGarbage();
        ResourceStore.openStores();
        ResourceStore.loadUserInfo();
        ResourceStore.loadSettings();
        GameResources.loadCommonImages();
        GameResources.loadMenuImages();
        ResourceStore.initCache();
        dataStore = new TextInput();
        String url = "/Channels.bin";
        GameController self = this;
        try {
            DataInputStream dis;
            if ((dis = new DataInputStream(self.getClass().getResourceAsStream(url))).available() > 0) {
                GameResources.versionCode = dis.readUTF();
                // The second string is read only to move past it. It is not kept.
                dis.readUTF();
                GameResources.wapHomeUrl = dis.readUTF();
                GameResources.welcomeText = dis.readUTF();
            }
        } catch (Exception exception) {
        }
        initialized = true;
    }

    public static TextInput getDataStore() {
        return dataStore;
    }

    public final void showDisplayable(Displayable displayable) {
        Display.getDisplay(this.midlet).setCurrent(displayable);
    }

    public final void showGame() {
        this.titleScreen = null;
        if (this.gameScreen == null)
            this.gameScreen = new GameScreen();
        showDisplayable(this.gameScreen);
        System.gc();
    }

    /**
     * The game screen is dropped and returnedFromGame is cleared once the menu is shown.
     */
    public final void showMenu() {
        this.gameScreen = null;
        if (this.menuScreen == null)
            this.menuScreen = new GameScreen2();
        showDisplayable(this.menuScreen);
        GameResources.returnedFromGame = false;
        System.gc();
    }

    /**
     * channelsReady is set before a new GameScreen is built, so its constructor starts in state
     * 11. Images are reloaded only when a new screen has to be created.
     */
    public final void restartGame() {
        channelsReady = true;
        this.menuScreen = null;
        if (this.gameScreen == null) {
            GameResources.loadCommonImages();
            this.gameScreen = new GameScreen();
        }
        showDisplayable(this.gameScreen);
        System.gc();
    }

    public final GameScreen getGameScreen() {
        return this.gameScreen;
    }

    public final void stopMidlet() {
        this.midlet.quit();
    }
}

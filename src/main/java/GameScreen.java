/*
 * Full-screen canvas with its own loop thread. Each frame, the thread reads the last key, runs the
 * handler for the current byte state, paints that state and sleeps so a frame lasts about 100 ms.
 * Key callbacks only store lastKey and keyHeld, and the loop consumes them and resets lastKey to
 * -1000. setState changes state and subState and runs each state's entry step. connectServer and
 * releaseResources lead to GameController.showMenu, which ends the loop. menuView handles state -8
 * and can take over a whole tick.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private Graphics g;
    private byte state = 16;
    /**
     * In state 11 it names the state to enter next, 7 or 8.
     */
    private byte subState = -8;
    private WidgetContainer resources = null;
    private String message = "";
    /**
     * Wraps through 0..79 and drives the title's blinking prompt, which is visible in 10 of every
     * 15 frames.
     */
    private byte frameCounter;
    private volatile boolean running = true;
    public static boolean drawEnabled = true;
    /**
     * Counts frames down, and drawEnabled turns back on when it reaches 0.
     */
    private byte drawDelay = 0;
    /**
     * -1000 means no key is waiting.
     */
    private volatile int lastKey = -1000;

    private GameScreenManager menuView = null;
    /**
     * Counts 0..121 and then wraps to 0.
     */
    private byte tick = 40;
    private volatile boolean keyHeld = false;

    private String[][] serverList = null;
    private int selectedIndex = -1;
    /**
     * 1 while the selected server's message is flashing. Painting sets it back to 0 after the
     * flash.
     */
    private int pendingAction = -1;
    /**
     * Records that hideNotify stopped the music, so showNotify restarts only what it stopped.
     */
    private boolean pausedByHide = false;

    private OptionDialog dialog;
    private int idleCounter = 0;
    private byte blinkCounter = 0;

    /**
     * Chooses the starting state from global flags. Back from the game it starts in the engine state
     * (-8), either starting the engine or clearing the waiting flags. After restartGame (channels
     * ready) it goes to state 11, and the flag is consumed. Otherwise it shows the title (16). The
     * loop thread starts last so the state is set before the first frame.
     */
    protected GameScreen() {
        super(false);
        setFullScreenMode(true);
        g = getGraphics();
        FrameRenderer.getInstance().setGraphics(g);
        menuView = new GameScreenManager(this);
        if (GameResources.returnedFromGame) {
            // setState(-8) first calls stopEngine, and the next branch may start the engine again.
            setState((byte) -8, (byte) -9);
            if (!GameResources.isWaiting) {
                menuView.startEngine();
            } else {
                GameResources.inputBlocked = false;
                GameResources.isWaiting = false;
            }
        } else if (GameController.isReady()) {
            setState((byte) -8, (byte) 11);
            GameController.setReady(false);
        } else {
            setState((byte) 16, (byte) 16);
        }
        new Thread(this).start();
    }

    /**
     * Only records the key. The loop thread acts on it, and the fields are volatile so the value
     * crosses threads.
     */
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        keyHeld = true;
    }

    public final void keyReleased(int keyCode) {
        lastKey = keyCode;
        GameUtil.resetCounter();
        keyHeld = false;
    }

    /**
     * Every state change resets UiPainter.loadProgress. The cases below are entry steps for each
     * state.
     */
    public final void setState(byte simpleState, byte subState) {
        this.state = simpleState;
        this.subState = subState;
        UiPainter.loadProgress = 0;
        switch (simpleState) {
            case 6:
                // serverList must already be set, since connectServer reads row 0.
                if (GameResources.isRunning) {
                    GameResources.isRunning = false;
                    connectServer(0);
                }
                if (GameResources.isLoggedIn) {
                    releaseResources();
                    return;
                }
                return;
            case 9:
                frameCounter = 0;
                // Here this.subState is the value just assigned, so -9 starts the engine at once.
                if (this.subState == -9) {
                    menuView.startEngine();
                    return;
                }
                return;
            case 14:
                dialog = new OptionDialog(null, GameResources.welcomeText, 14202742, null, (byte) 2);
                return;
            case 22:
                // State 22's painting counts frames with idleCounter, so it starts from 0.
                idleCounter = 0;
                return;
            case -8:
                menuView.stopEngine();
                return;
            default:
                return;
        }
    }

    /**
     * A non-empty column 5 only starts the flashing message for that row. Otherwise column 0 is
     * parsed as menuState, which throws NumberFormatException if it is not numeric, column 2
     * becomes the socket address, and the screen moves to state 22.
     */
    private void connectServer(int serverIndex) {
        int row = serverIndex;
        if (!serverList[row][5].equals("")) {
            selectedIndex = row;
            pendingAction = 1;
            return;
        }
        GameResources.menuState = (byte) Integer.parseInt(serverList[row][0]);
        GameResources.lastMessage = serverList[row][1];
        NetConnection.address = "socket://" + serverList[row][2];
        setState((byte) 22, (byte) 6);
        if (this.resources != null) {
            this.resources.reset();
            this.resources = null;
        }
    }

    /**
     * content2 fills the visible table and content holds the rows connectServer uses. Both are
     * indexed by the same table row. Each row of content2 needs at least getColumnCount entries. A
     * null content2 changes nothing.
     */
    public final void setServerList(String[][] content, String[][] content2) {
        if (content2 == null) {
            return;
        }
        this.serverList = content;
        if (this.resources != null) {
            this.resources.reset();
        }
        this.resources = null;
        this.resources = new WidgetContainer();
        this.resources.loadFromResource("/data/ui/commList3.bin");
        TableView table = (TableView) this.resources.getItem((byte) 0);
        this.resources.height = 268;
        table.y = (short) (this.resources.y + 2);
        table.setHeight((short) (this.resources.height - 4));
        table.setHeaders(new String[]{"Máy chủ", "Vai trò", "Tình trạng"});
        for (int i = 0; i < content2.length; i++) {
            Cell[] cell = new Cell[table.getColumnCount()];
            for (int j = 0; j < table.getColumnCount(); j++) {
                cell[j] = new Cell(table);
                // The last argument is true for every column except the first.
                cell[j].setup(null, new int[]{GameResources.colorSelected}, new String[]{content2[i][j]}, null, -1, -1, null, j != 0);
            }
            table.addRow(cell);
        }
        this.resources.setFocusId(table.style);
        this.resources.navMode = 2;
    }

    public final void run() {
        while (running) {
            if (frameCounter == 79) {
                frameCounter = 0;
            } else {
                frameCounter++;
            }
            long currentTime = GameUtil.now();
            GameScreen self = this;
            if (self.tick <= 120) {
                self.tick = (byte) (self.tick + 1);
            } else {
                self.tick = (byte) 0;
            }
            // When menuView.tick() returns true, the whole input step is skipped, including the
            // lastKey reset, so the key is still pending next frame.
            if (!self.menuView.tick()) {
                // Input is ignored while inputBlocked is set or no key is held.
                if (!GameResources.inputBlocked && self.keyHeld && self.lastKey != -1000) {
                    int key;
                    GameScreen self2 = self;
                    // The widget container sees the key before the state handler does.
                    if (self.resources != null) {
                        self2.resources.handleKey(self2.lastKey);
                    }
                    GameScreen self3 = self;
                    switch (self.state) {
                        case -8:
                            self3.menuView.handleKey(self3.lastKey);
                            break;
                        case 6:
                            key = self3.lastKey;
                            GameScreen self4 = self3;
                            // The focused table's row is read only while pendingFocus is not -1.
                            // Keys -6 and -5 then connect to that row.
                            if (self3.resources.pendingFocus != -1) {
                                self4.selectedIndex = ((TableView) self4.resources.getFocused()).getSelectedIndex();
                                if (key == -6 || key == -5) {
                                    self4.connectServer(self4.selectedIndex);
                                    break;
                                }
                            }
                            if (key == -7) {
                                if (self4.resources != null) {
                                    self4.resources.reset();
                                    self4.resources = null;
                                }
                                self4.setState((byte) -8, (byte) 6);
                            }
                            break;
                        case 9:
                            // Once the load bar is full, a key re-enters state 9 with subState 6,
                            // which makes painting release the screen two frames later.
                            if (UiPainter.loadProgress >= UiPainter.loadBarWidth) {
                                self3.setState((byte) 9, (byte) 6);
                                break;
                            }
                            break;
                        case 11:
                            key = self3.lastKey;
                            GameScreen self5 = self3;
                            // Confirm keys and -7 lead to the same state here, 7 or 8 as named by
                            // subState.
                            if (key != -6 && key != -5) {
                                if (key == -7) {
                                    if (self5.subState == 7) {
                                        self5.setState(self5.subState, (byte) 11);
                                        break;
                                    }
                                    if (self5.subState == 8) {
                                        self5.setState((byte) 8, (byte) 11);
                                    }
                                }
                                break;
                            }
                            if (self5.subState == 7) {
                                self5.setState((byte) 7, (byte) 11);
                                break;
                            }
                            if (self5.subState == 8) {
                                self5.setState((byte) 8, (byte) 11);
                            }
                            break;
                        case 13:
                            key = self3.lastKey;
                            GameScreen self6 = self3;
                            if (key != -6 && key != -5) {
                                if (key == -7) {
                                    self6.setState((byte) -8, (byte) 13);
                                }
                                break;
                            }
                            self6.setState((byte) 14, (byte) 13);
                            break;
                        case 14:
                            key = self3.lastKey;
                            GameScreen self7 = self3;
                            // Confirm opens wapHomeUrl, -7 stops the loop and quits the MIDlet,
                            // and any other key goes to the dialog.
                            if (key != -6 && key != -5) {
                                if (key == -7) {
                                    GameScreen self8 = self7;
                                    self7.running = false;
                                    GameController.getInstance().stopMidlet();

                                    break;
                                }
                                self7.dialog.onKey(key);
                                break;
                            }
                            UiPainter.openUrl(GameMIDlet.getInstance(), GameResources.wapHomeUrl);
                            break;
                        case 16:
                            key = self3.lastKey;
                            GameScreen self9 = self3;
                            // The outer check already ruled out -1000, so any key here leaves the
                            // title for state -8.
                            if (key != -1000) {
                                ResourceStore.flushPendingSaves();
                                GameResources.defaultMode = (byte) 2;
                                GameScreenManager.selectServer();
                                self9.setState((byte) -8, (byte) 16);
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Clearing the key makes each press act once, even if the key is still held.
                self.lastKey = -1000;
            }
            if (running && drawEnabled) {
                GameScreen self10 = this;

                this.g.setFont(GameResources.smallFont);
                int midX = 120;
                int midY = 320 >> 1;
                switch (self10.state) {
                    case -8:
                        self10.menuView.paintEngine(self10.g);
                        break;
                    case 6: {
                        Graphics g = self10.g;
                        GameScreen self11 = self10;

                        // The shift binds after the minus, so y is (320 - height) / 2. Anchor 17
                        // is HCENTER | TOP.
                        g.drawImage(GameResources.gameImage, midX, 320 - GameResources.gameImage.getHeight() >> 1, 17);
                        UiPainter.drawTitleScreen("Chọn máy chủ", g);
                        UiPainter.drawFooterButtons("Nhập", "Quay trở lại", g);
                        if (self11.resources != null) {
                            self11.resources.paint(g);
                        }

                        if (self11.pendingAction == 1) {
                            String connMsg = self11.serverList[self11.selectedIndex][5];
                            Graphics graphics = g;
                            GameScreen self12 = self11;
                            // The message shows on counts 1 to 12. On count 13 it is hidden and
                            // the counter resets, so it lasts about 1.2 s at 100 ms a frame.
                            byte blinkCounter = (byte) (self11.blinkCounter + 1);
                            self12.blinkCounter = blinkCounter;
                            if (blinkCounter < 13) {
                                UiPainter.drawBoxBorder(0, 145, 240, 30, 0, graphics);
                                // Centres the message on x 120 using the small font's width.
                                int msgX = 120 - (GameResources.smallFont.stringWidth(connMsg) / 2);
                                UiPainter.drawTextLine(connMsg, msgX, 149, 20, -1, 16777215, graphics);
                            } else {
                                self12.blinkCounter = (byte) 0;
                                if (self12.state == 6) {
                                    self12.pendingAction = 0;
                                }
                            }
                        }
                        break;
                    }
                    case 9: {
                        Graphics g1 = self10.g;
                        GameScreen self13 = self10;

                        UiPainter.drawLoadingScreen(g1);
                        // With subState 6, the screen is released on the second painted frame.
                        if (self13.subState == 6 && self13.idleCounter < 2) {
                            self13.idleCounter++;
                            if (self13.idleCounter == 2) {
                                self13.releaseResources();
                            }
                        }

                        if (UiPainter.loadProgress >= UiPainter.loadBarWidth) {
                            UiPainter.drawChoiceDialog(g1, "Điều kiện mạng, hãy cố gắng sửa chữa mạng hoặc thử lại sau.", (byte) 0);

                        }
                        break;
                    }
                    case 11: {
                        Graphics graphics = self10.g;
                        UiPainter.drawChoiceDialog(graphics, self10.message, (byte) 3);
                        break;
                    }
                    case 13: {
                        self10.g.setColor(0);
                        self10.g.fillRect(0, 0, 240, 320);

                        String txt = "Xác nhận xuất cảnh?";
                        String btnTxt = "Thật vậy";
                        Font font = GameResources.smallFont;

                        int txtX = midX - (font.stringWidth(txt) >> 1);
                        int txtY = midY - font.stringWidth(btnTxt);
                        UiPainter.drawTextLine(txt, txtX, txtY, Graphics.TOP | Graphics.LEFT, -1, 16777215, self10.g);

                        UiPainter.drawFooterButtons("Hãy", "Không", self10.g);
                        break;
                    }
                    case 14: {
                        Graphics g = self10.g;
                        GameScreen self14 = self10;
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(16777215);
                        UiPainter.drawFooterButtons("Xác nhận", "Bỏ thuốc lá", g);
                        self14.dialog.paint(g);
                    }
                    break;
                    case 16: {
                        Graphics g = self10.g;
                        GameScreen self16 = self10;

                        // Draw main image centered
                        g.drawImage(GameResources.gameImage, midX, 320 - GameResources.gameImage.getHeight() >> 1, 17);
                        g.drawImage(GameResources.menuLogoImage, midX, 320 - GameResources.gameImage.getHeight() - 15 >> 1, 17);
                        // Anchor 24 is RIGHT | TOP, so the image hangs from the top-right corner.
                        g.drawImage(GameResources.noMoneyImage, 240, 0, 24);

                        g.setColor(0);

                        // Draw menu overlay
                        self16.menuView.paintOverlay(g);

                        // Show blinking prompt text
                        if (self16.frameCounter % 15 < 10) {
                            UiPainter.drawStringAt(g, "Phím bất kỳ để vào trò chơi", 120, 320 - 3 * GameResources.fontHeight, Graphics.TOP | Graphics.HCENTER, 0, 16774656, 1);
                            break;
                        }
                        break;
                    }
                    case 22: {
                        Graphics graphics2 = self10.g;
                        GameScreen self15 = self10;

                        // Draw a full-screen box and an inner box (y=140)
                        UiPainter.drawBoxWithShadow(0, 0, 240, 320, 0, graphics2);
                        UiPainter.drawBoxWithShadow(10, 140, 220, 40, 0, graphics2);
                        UiPainter.drawDialogScreen(graphics2, "Kết nối, xin vui lòng chờ trong giây lát ...", null, null);

                        // Releasing on the second frame lets the first frame, with the connecting
                        // text, be flushed to the screen first.
                        if (self15.idleCounter < 2) {
                            self15.idleCounter++;

                            if (self15.idleCounter == 2) {
                                self15.releaseResources();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                self10.g.setColor(65280);
                flushGraphics();
            }
            if (drawDelay > 0) {
                drawDelay = (byte) (drawDelay - 1);
                if (drawDelay == 0) {
                    drawEnabled = true;
                }
            }
            // Sleeps for the rest of 100 ms. For example, a 30 ms frame waits 70 ms, and a frame
            // of 100 ms or more only yields.
            long elapsed = GameUtil.now() - currentTime;
            try {
                if (elapsed < 100) {
                    synchronized (this) {
                        wait(100 - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException e) {
            }
        }
    }


    public final void showCanvas() {
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this);
    }

    /**
     * Stops the session, sets running to false so the loop ends after its current pass, drops
     * images and the server list, then switches to the menu screen.
     */
    private void releaseResources() {
        GameScreen self = this;
        GameScreenManager.getSession().stop();
        self.running = false;
        UiPainter.loadingImage = null;
        GameController.getDataStore().listener = null;

        self.serverList = null;
        menuView.dispose();
        ResourceStore.collectGarbage();
        GameResources.unloadMenuImages();
        GameController.getInstance().showMenu();
    }

    protected final void hideNotify() {
        if (Platform.musicEnabled) {
            // Music is paused only in state -8, the same state in which showNotify resumes it.
            if (state == -8) {
                GameResources.musicPlayer.stop();
                pausedByHide = true;
            }
        }
    }

    protected final void showNotify() {
        if (Platform.musicEnabled && state == -8 && pausedByHide) {
            GameResources.musicPlayer.play("/mid/0.mid");
            pausedByHide = false;
        }
    }
}

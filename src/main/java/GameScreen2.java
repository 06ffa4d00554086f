import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * In-game canvas with its own loop thread, shown by GameController.showMenu. Its gameState is the
 * GameContext. SlotRenderer, DialogScreen and GameSettings in some files are this class.
 * Input arrives on the event thread as lastKey/keyHeld and the loop thread consumes it once per
 * frame; the session's packets, state changes and painting all run on the loop thread.
 */
public final class GameScreen2 extends GameCanvas implements Runnable, CommandListener {
    public GameContext gameState;
    private Graphics g;
    /**
     * Loop flag. Once false the loop ends and this canvas is never resumed; GameController
     * builds a new one for the next session.
     */
    private volatile boolean alive = true;
    /** -1000 is the "no key" sentinel; run() resets to it after each frame. */
    private volatile int lastKey = -1000;
    private volatile boolean keyHeld = false;

    /**
     * Top-level in-game state (see switchState): 1 role screens, 2 input prompt, 10 world view,
     * 11 main menu, 12 event dialog, 18 sub-menu, 21 tab view, 23 second input view.
     */
    public int screenId = 1;
    /** The state left by the last switchState; 99 returns to it. */
    public int previousScreen = 1;
    /** Popup currently open over the screen, or null; its owner handles the keys. */
    public PopupMenu dialog;
    /** Widget layout of the current view, or null. */
    public WidgetContainer menu;
    /** Non-zero: text is asked for with LCDUI forms instead of the in-canvas input. */
    public byte nativeInputMode = 0;

    /** Status line shown at the bottom for statusTicks frames. */
    private String statusText;
    private int statusTicks;
    private Alert alert;

    public GameScreen2() {
        super(false);
        setFullScreenMode(true);
        g = getGraphics();
        // The frames of the guide, the speech bubbles and the role screens are drawn through
        // FrameRenderer, which draws on the canvas it was given (GameScreen gives it its own).
        FrameRenderer.getInstance().setGraphics(g);
        gameState = new GameContext(this);
        // The loop thread starts last, so the session exists before the first frame.
        new Thread(this).start();
    }

    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        keyHeld = true;
    }

    /**
     * Both press and release store the code. On release keyHeld is false, so run() hands the code
     * to GameContext.handleKeyRelease instead of handleKey.
     */
    public final void keyReleased(int keyCode) {
        lastKey = keyCode;
        keyHeld = false;
    }

    public final void run() {
        while (alive) {
            long currentTime = GameUtil.now();
            GameContext.frameTick++;
            // Connects on the first frame, then hands the received packets to the dispatcher.
            gameState.update();
            if (alive && keyHeld && lastKey != -1000) {
                gameState.handleKey(lastKey);
            } else if (alive && lastKey != -1000) {
                gameState.handleKeyRelease(lastKey);
            }
            tickDialog();
            // Cleared every frame so a held key fires once per press.
            lastKey = -1000;
            if (alive) {
                g.setFont(GameResources.smallFont);
                g.setClip(0, 0, 240, 320);
                gameState.paint(g);
                paintStatus(g);
                flushGraphics();
            }
            // Aims for a frame about every 100 ms. Slower frames only yield.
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
        // Only the end of the session (GameContext.showScreen(-11)) stops the loop.
        GameController.getInstance().restartGame();
    }

    /** Ends the loop thread after the current frame; the login screens start then. */
    public final void stop() {
        alive = false;
    }

    public final void showCanvas() {
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this);
    }

    /**
     * Changes the top-level in-game state. 99 returns to the state that was left by the last
     * switch. With clearKeys the key that caused the switch is dropped, so it does not act again
     * in the new state.
     */
    public final void switchState(short id, boolean clearKeys) {
        int target = id;
        if (id == 99) {
            target = previousScreen;
        }
        previousScreen = screenId;
        screenId = target;
        if (clearKeys) {
            lastKey = -1000;
            keyHeld = false;
        }
        // The world view and the main menu start without a popup left from the state before.
        if (target == 10 || target == 11) {
            dialog = null;
        }
        gameState.stateChanged(previousScreen, target);
    }

    /** Shows text on the bottom status line for about three seconds. */
    public final void showStatus(String text) {
        statusText = text;
        statusTicks = 30;
    }

    /**
     * Shows text in an Alert that closes itself after duration ms; it also works while a Form
     * covers the canvas, and the previous screen comes back afterwards.
     */
    public final void showAlert(String text, int duration) {
        if (alert == null) {
            alert = new Alert("");
        }
        alert.setString(text);
        alert.setTimeout(duration);
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(alert);
    }

    /** Closes a Form or Alert shown over the game and brings this canvas back. */
    public final void close() {
        lastKey = -1000;
        keyHeld = false;
        showCanvas();
    }

    private void paintStatus(Graphics graphics) {
        if (statusTicks <= 0 || statusText == null) {
            return;
        }
        statusTicks--;
        int width = GameResources.smallFont.stringWidth(statusText) + 10;
        int x = 120 - (width >> 1);
        int y = 296 - GameResources.fontHeight - 6;
        graphics.setColor(0);
        graphics.fillRect(x, y, width, GameResources.fontHeight + 4);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, width - 1, GameResources.fontHeight + 3);
        graphics.drawString(statusText, 120, y + 2, 17);
    }

    /**
     * Keeps the selected row of a list of total rows inside the visible window by moving
     * UiPainter.scrollOffset, e.g. 4 rows, 3 visible, row 3 selected gives offset 1.
     */
    public static void updateListScroll(int total, int visible, byte selected) {
        if (selected < UiPainter.scrollOffset) {
            UiPainter.scrollOffset = selected;
        } else if (selected >= UiPainter.scrollOffset + visible) {
            UiPainter.scrollOffset = selected - visible + 1;
        }
        if (UiPainter.scrollOffset > total - visible) {
            UiPainter.scrollOffset = total - visible;
        }
        if (UiPainter.scrollOffset < 0) {
            UiPainter.scrollOffset = 0;
        }
    }

    /**
     * Which unit names the map shows: 0 names every NPC, player and pet; GameTables.kindB only
     * friendly NPCs, the battle's active unit and its pet; any other value only the target.
     */
    public static int viewMode = 0;

    /** Table widget id of the current view's menu (loaded by the screen that shows it). */
    public final TableView getCell(int id) {
        return (TableView) menu.getItem((byte) id);
    }

    /**
     * Feature screens call this first in paint: while the detail popup is open it is drawn over
     * the whole screen, and while the session waits for a reply the loading screen is drawn
     * instead; true tells the screen to skip its own painting.
     */
    public final boolean paintOverlay(Graphics graphics) {
        if (isBusy) {
            paintFullscreen(graphics);
            return true;
        }
        if (!gameState.isBusy()) {
            return false;
        }
        UiPainter.drawLoadingScreen(graphics);
        return true;
    }

    // ---- Dialogs (MenuItem), answered through the session's DialogController ----

    /** Dialogs waiting to be shown, oldest first; the first one is on screen and takes the keys. */
    private Vector dialogQueue = new Vector();
    /** Key for the dialog on screen; -1000 when no key is waiting. */
    private int pendingKey = -1000;

    /**
     * Queues a question dialog. Answering it runs the action DialogController has for dialogId,
     * and it stays until answered.
     */
    public final void showMessage(String text, int dialogId) {
        dialogQueue.addElement(new MenuItem(gameState.dialogController, text, dialogId, (short) -1));
    }

    /** Queues a dialog built from a server packet. */
    public final void addDialog(MenuItem dialog) {
        dialogQueue.addElement(dialog);
    }

    public final boolean hasDialog() {
        return dialogQueue.size() > 0;
    }

    /** Id of the dialog on screen, the one being answered; -1 when there is none. */
    public final int dialogId() {
        return dialogQueue.size() > 0 ? ((MenuItem) dialogQueue.elementAt(0)).itemId : -1;
    }

    public final int getPendingKey() {
        return pendingKey;
    }

    public final void setPendingKey(int key) {
        pendingKey = key;
    }

    /** The dialog on screen takes keys only while no popup is open over it (see drawPopup). */
    public final boolean isFinished() {
        return dialog == null;
    }

    /** True while a request waits for its reply. */
    public final boolean isBusy() {
        return gameState.isBusy();
    }

    /** The world view with nothing open over it. */
    public final boolean isIdle() {
        return screenId == 10 && dialog == null && dialogQueue.size() == 0;
    }

    /**
     * Runs the dialog on screen for one frame: MenuItem.tick answers the waiting key (or the
     * timeout) and returns true once the dialog is done, which removes it.
     */
    private void tickDialog() {
        if (dialogQueue.size() > 0 && ((MenuItem) dialogQueue.elementAt(0)).tick()) {
            dialogQueue.removeElementAt(0);
        }
    }

    /** Paints the dialog on screen, if any; drawn over everything else. */
    public final void paintDialog(Graphics graphics) {
        if (dialogQueue.size() > 0) {
            ((MenuItem) dialogQueue.elementAt(0)).paint(graphics);
        }
    }

    /** Paints the popup open over the dialog; false when there is none. */
    public final boolean drawPopup(Graphics graphics) {
        if (dialog == null) {
            return false;
        }
        dialog.paint(graphics);
        return true;
    }

    /** Cached text of the invite dialog (194); cleared after it is answered. */
    public TextLayout infoText;
    /** The player details asked for from the invite dialog are shown over it. */
    public boolean showingDetail;
    /** Player details to show while showingDetail is set; null until they arrive. */
    public TextLayout detailText;

    public final void drawDetail(Graphics graphics) {
        if (detailText != null) {
            UiPainter.drawListDialog(graphics, detailText, null, "Quay tr\u1edf l\u1ea1i");
        }
    }

    public final void closeDetail() {
        showingDetail = false;
        detailText = null;
    }

    /**
     * Draws text in color over a one pixel shadow in shadowColor, anchored TOP|LEFT at x or, with
     * centered, centred on x.
     */
    public final void drawColoredText(String text, int x, int y, Graphics graphics, int color, int shadowColor, int offset, boolean centered) {
        if (centered) {
            x -= GameResources.smallFont.stringWidth(text) >> 1;
        }
        x += offset;
        graphics.setColor(shadowColor);
        graphics.drawString(text, x + 1, y + 1, 20);
        graphics.setColor(color);
        graphics.drawString(text, x, y, 20);
    }

    // ---- Item slots ----

    /**
     * Draws an item in a 20 px slot: the slot frame (framed: the plain frame), the item's icon
     * from GameContext.iconCache (its definition id) and, when checked, a corner mark.
     */
    public final void drawItemSlot(int x, int y, Graphics graphics, ItemDef item, boolean checked, boolean framed) {
        if (framed) {
            UiPainter.drawFrameSlot(x, y, graphics);
        } else {
            UiPainter.drawSlotBox(x, y, graphics);
        }
        if (item == null) {
            return;
        }
        javax.microedition.lcdui.Image icon = (javax.microedition.lcdui.Image) GameContext.iconCache.get(String.valueOf(item.maxCount));
        if (icon != null) {
            graphics.drawImage(icon, x + 2, y + 2, 20);
        }
        if (checked) {
            UiPainter.drawCornerFrame(x, y, 20, 20, (byte) 0, graphics);
        }
    }

    /** Draws the item's name, with its level, in the colour of its quality, kept on screen. */
    public final void drawItem(ItemDef item, int x, int y, Graphics graphics) {
        String name = item.getFullName();
        int width = GameResources.smallFont.stringWidth(name) + 6;
        if (x + width > 240) {
            x = 240 - width;
        }
        UiPainter.drawFilledPanel(x, y, width, GameResources.fontHeight + 2, 0, graphics);
        UiPainter.drawTextLine(name, x + 3, y + 1, 20, -1, GameTables.colors[item.slot], graphics);
    }

    // ---- Pages, lists and forms of the in-game views ----

    /** Widget panels of the pages opened from the main menu, by page index; null until loaded. */
    public WidgetContainer[] pages = new WidgetContainer[8];
    /** Tab of the tab view (21) and of tabbed lists. */
    public int tabIndex;
    /** Selected row of the current list. */
    public int selectedIndex;
    /** List sub-state of the current list view: 0 first row, 1 other rows, 2 leaving. */
    public int listState;
    /** Set when a list selection was confirmed and waits to be submitted (dialog 213). */
    public boolean done;
    /** Entry of a pending per-entry action (dialogs 230 and 233). */
    public int pendingIndex;
    /** Id of the current entry of the current list. */
    public int currentId;
    /** Caption of the current entry. */
    public String titleText;
    /** Which owner handles the popup in dialog (2: the check list). */
    public int eventIndex;
    /** Current entry of the check list. */
    public ItemSlot chatInput;
    /** Time of the last save request (dialog 574). */
    public long lastSaveTime;
    /** Set when the session should save its settings on the next frame. */
    public boolean autoSave;
    /**
     * Where the family formation list (FamilyScreen, request 432) was opened from, so that closing
     * it goes back there: showGuildPanel from the family popup, showFamilyPanel from dialog 64 in
     * the world view; neither means the main menu.
     */
    public static boolean showFamilyPanel;
    public static boolean showGuildPanel;

    public final WidgetContainer getEntity(int index) {
        return pages[index];
    }

    /** Item slot list with this style id in the current view. */
    public final AttachmentSlot getSlot(int styleId) {
        return (AttachmentSlot) menu.getItem((byte) styleId);
    }

    /** Numeric input (amount, price) with this style id in the current form. */
    public final PriceLabel getSprite(int styleId) {
        return (PriceLabel) menu.getItem((byte) styleId);
    }

    public final void selectTab(int tab) {
        tabIndex = tab;
        selectedIndex = 0;
    }

    /** Keeps selectedIndex inside the rows of the current view. */
    public final void clampSelection() {
        int count = menu == null ? 0 : menu.count();
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    /**
     * Opens page id of the in-game menu: the page's screen loads its data when it is shown, so
     * this is the switch with the key that chose it dropped.
     */
    public final void setStage(short id) {
        switchState(id, true);
    }

    // ---- Check list (mail and reward lists, CheckListMenu) ----

    private String[] checkTitles;
    /** Entries checked in the list. */
    private Vector checkedItems = new Vector();
    /** Every entry is checked. */
    private boolean allChecked;
    /** Check flag per entry, by scrollOffset * rows + row. */
    private boolean[] checkFlags;
    /** Page of the list shown. */
    private int checkPage;
    /** Rows of the check list per page. */
    private static int checkRows = 8;

    public final Vector getItems() {
        return checkedItems;
    }

    static void setTitles(GameScreen2 screen, String[] titles) {
        screen.checkTitles = titles;
    }

    static String[] getTitles(GameScreen2 screen) {
        return screen.checkTitles;
    }

    static Vector getMessages(GameScreen2 screen) {
        return screen.checkedItems;
    }

    static boolean isLoaded(GameScreen2 screen) {
        return screen.allChecked;
    }

    static Graphics getGraphics2(GameScreen2 screen) {
        return screen.g;
    }

    static boolean[] getChecked(GameScreen2 screen) {
        return screen.checkFlags;
    }

    static int getScrollOffset(GameScreen2 screen) {
        return screen.checkPage;
    }

    static int getMaxLines() {
        return checkRows;
    }

    /** Moves index by the key of this frame: up (-1) and down (-2) within 0..max, no wrap. */
    public final byte stepIndex(byte index, byte max) {
        if (lastKey == -1 && index > 0) {
            index--;
        } else if (lastKey == -2 && index < max) {
            index++;
        }
        return index;
    }

    // ---- World view ----

    /** Hero command set by a server action (resetCommand), and the unit it is aimed at. */
    public byte command;
    public int targetId = -1;
    /** Set by server action 3 together with the target lock. */
    public boolean muted;
    /** Cleared by server action 13 before it returns to the previous state. */
    public boolean running = true;
    /** The guide opened a page of the main menu (GuideManager.openGuidePage). */
    public boolean guideMode;
    /** Skills on the shortcut bar, by key; null or empty when none is set. */
    public short[] shortcuts;
    /** 1 while the custom battle settings are shown. */
    public int battleMode;
    /** Title, chat channel and trade setting chosen in the sub-menus (SpriteAnimator2). */
    public String currentTitle;
    public String currentChannel;
    public int canSell;

    public final void resetCommand(byte command) {
        this.command = command;
        targetId = -1;
    }

    public final void setTargetId(int id) {
        targetId = id;
    }

    // ---- Text input (openChannel) ----

    private TextBox inputBox;
    private Command inputOk;
    private Command inputBack;
    private int inputPurpose;
    private String inputTarget;
    private int inputChannel;

    /**
     * Asks for a line of text for purpose (2 a chat line: on chat channel channel, or a private
     * message when target names a player; 17 advanced password, 18 family name, 19 family message,
     * 20 family member to add, 21 pet name, 13 and 14 gang name and code...). The text goes to
     * GameContext.submitText when confirmed; secret masks it. With nativeInputMode 0 it is typed
     * in the canvas (KeypadInput), else in an LCDUI TextBox.
     */
    public final void openChannel(int purpose, boolean secret, String target, int channel) {
        if (nativeInputMode == 0) {
            gameState.keypadInput.open(purpose, secret, target, channel);
            return;
        }
        inputPurpose = purpose;
        inputTarget = target;
        inputChannel = channel;
        inputBox = new TextBox(target == null ? "" : target, "", 64, secret ? TextField.PASSWORD : TextField.ANY);
        inputOk = new Command("X\u00e1c \u0111\u1ecbnh", Command.OK, 1);
        inputBack = new Command("Quay tr\u1edf l\u1ea1i", Command.BACK, 1);
        inputBox.addCommand(inputOk);
        inputBox.addCommand(inputBack);
        inputBox.setCommandListener(this);
        keyReleased(-1000);
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(inputBox);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d != inputBox) {
            return;
        }
        String text = inputBox.getString();
        inputBox = null;
        close();
        if (c == inputOk && !TextUtil.isBlank(text)) {
            gameState.submitText(inputPurpose, text, inputTarget, inputChannel);
        }
    }

    /** Display level for crowded maps (GameTables.stateA..stateD); at stateC only team effects and names show. */
    public static byte difficultyLevel = 0;
    /** Divisor of StreamReader.speedScale in the step count of queued unit moves; 100 keeps one step per step size. */
    public static int mapHeight = 100;
    /** Fixed step count of queued unit moves longer than eight step sizes. */
    public static int itemLimit = 8;

    // ---- Detail popup: the lines of GameContext.infoLines that a feature screen filled ----

    /**
     * The detail popup is open over the screen that filled GameContext.infoLines; that screen
     * paints it (paintFullscreen) and hands it the keys (handlePopupInput) until it closes.
     */
    public boolean isBusy;
    /** First line of the detail popup on screen; screens set it to 0 when they open the popup. */
    public static int focusIndex;

    /** The detail popup is open. */
    public final boolean isShowing() {
        return isBusy;
    }

    /** The detail popup is open: it takes the keys, the screen below takes none. */
    public final boolean isInputBlocked() {
        return isBusy;
    }

    /** Paints the detail popup over the whole screen, the selectedTarget icon above the text. */
    public final void paintFullscreen(Graphics graphics) {
        drawItemDetail((short) 0, (short) 0, (short) 240, (short) 320, gameState.infoLines, graphics,
                gameState.infoColors, focusIndex, gameState.selectedTarget, true);
    }

    /**
     * Gives this frame's key to the detail popup while it is open: up and down scroll it by a
     * line, back and the soft keys close it. False when it is closed, so the screen takes the key.
     */
    public final boolean handlePopupInput() {
        if (!isBusy) {
            return false;
        }
        switch (lastKey) {
            case -1:
                if (focusIndex > 0) {
                    focusIndex--;
                }
                break;
            case -2:
                if (focusIndex < gameState.infoLines.size() - 1) {
                    focusIndex++;
                }
                break;
            case -5:
            case -6:
            case -7:
                isBusy = false;
                focusIndex = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws lines in a frame at x, y of width and height, from firstLine on, each in the colour
     * kept as an Integer at the same index of colors, with a scroll bar when they do not all fit.
     * iconId >= 0 puts that icon from GameContext.iconCache above the text; withFooter keeps the
     * bottom 24 pixels for the back soft key.
     */
    public final void drawItemDetail(short x, short y, short width, short height, Vector lines, Graphics graphics,
            Vector colors, int firstLine, int iconId, boolean withFooter) {
        int bottom = withFooter ? y + height - 24 : y + height;
        UiPainter.drawButtonFrame(graphics, x, y, width, bottom - y);
        int top = y + 6;
        if (iconId >= 0) {
            javax.microedition.lcdui.Image icon = (javax.microedition.lcdui.Image) GameContext.iconCache.get(String.valueOf(iconId));
            if (icon != null) {
                graphics.drawImage(icon, x + 8, top, 20);
                top += icon.getHeight() + 2;
            }
        }
        int rows = (bottom - 6 - top) / GameResources.fontHeight;
        int count = lines.size();
        for (int i = firstLine; i < count && i < firstLine + rows; i++) {
            int color = i < colors.size() ? ((Integer) colors.elementAt(i)).intValue() : 14327619;
            UiPainter.drawTextLine((String) lines.elementAt(i), x + 8, top + (i - firstLine) * GameResources.fontHeight, 20, -1, color, graphics);
        }
        UiPainter.drawScrollbar(count, rows, firstLine, x + width - 2, y + 4, bottom - y - 8, graphics);
        if (withFooter) {
            UiPainter.drawPairedFooter((byte) -1, (byte) 1, graphics);
        }
    }

    /**
     * Session mode (GameContext.setMode) to go back to when the gang's donation list, shown over
     * the current view, is closed.
     */
    public byte previousMode = GameContext.MODE_NORMAL;

    // ---- Tooltip of a selected node (family skill tree) ----

    /** Time of the last key on a view that shows a tooltip for its selection. */
    private long idleSince = 0;

    /** The selection moved: its tooltip waits for the cursor to rest again. */
    public final void resetIdle() {
        idleSince = GameUtil.now();
    }

    /** The cursor has rested between one and six seconds: the tooltip is shown meanwhile. */
    public final boolean isIdleRange() {
        long idle = GameUtil.now() - idleSince;
        return idle >= 1000 && idle < 6000;
    }

    /** Keys of the player details view (drawDetail): back and the soft keys close it. */
    public final void processKey(int keyCode) {
        if (keyCode == -7 || keyCode == -6 || keyCode == -5) {
            closeDetail();
        }
    }

    /**
     * Draws a two-column table of rows at x, y (second column colWidth to the right), visible rows
     * at a time, scrolled so that row selected is on screen and, with highlight, marked. colors
     * gives a text colour per row (null: the default); iconIds an icon per row from
     * GameContext.iconCache, drawn before the first column (-1: none).
     */
    public final void drawOptionRows(Graphics graphics, short x, short y, byte selected, byte visible, boolean highlight,
            String[][] rows, int[] colors, int colWidth, short[] iconIds) {
        if (rows == null) {
            return;
        }
        int first = selected - visible + 1 > 0 ? selected - visible + 1 : 0;
        int lineHeight = GameResources.fontHeight;
        for (int i = first; i < rows.length && i < first + visible; i++) {
            int rowY = y + (i - first) * lineHeight;
            if (highlight && i == selected) {
                UiPainter.drawPanel(graphics, x - 2, rowY - 1, 220, lineHeight + 2);
            }
            int textX = x;
            if (iconIds != null && i < iconIds.length && iconIds[i] >= 0) {
                javax.microedition.lcdui.Image icon = (javax.microedition.lcdui.Image) GameContext.iconCache.get(String.valueOf(iconIds[i]));
                if (icon != null) {
                    graphics.drawImage(icon, x, rowY, 20);
                    textX += icon.getWidth() + 2;
                }
            }
            int color = colors == null ? 14327619 : colors[i];
            UiPainter.drawTextLine(rows[i][0], textX, rowY, 20, -1, color, graphics);
            UiPainter.drawTextLine(rows[i][1], x + colWidth, rowY, 20, -1, color, graphics);
        }
    }

    /** Page of the main menu shown (GuideManager opens pages by number). */
    public int menuPage;

    public final void showPage(int page) {
        menuPage = page;
        // Pages 49-57 are the key codes of '1'-'9': on the main menu they select that entry.
        if (screenId == 11) {
            gameState.mainMenu.handleKey(page);
        }
    }

    /** Length of the last frame in milliseconds (100 at the nominal rate); hero steps scale with it. */
    public static int frameDelay2 = 100;
    /** Non-zero suppresses the glow effects that heroes' equipment spawns. */
    public static int enabled = 0;

    // ---- Item lists of the feature screens (GasScreen, CraftScreen2, DeviceSelectScreen) ----

    /**
     * A screen put the items of this bag kind (ItemStore.getItemArray) into its slot list: their
     * icons are loaded into GameContext.iconCache, which drawItemSlot draws them from. The icons
     * already loaded for the screen stay.
     */
    public final void updateItemView(byte kind) {
        short[] ids = gameState.bag.collectValues(kind);
        if (ids != null) {
            gameState.loadSkillIcons(ids, false);
        }
    }

    /** Colour of the quality of the item last asked for with the '0' key (GasScreen's detail popup). */
    public int highlightColor;
    /**
     * Set to 1 when the qi collection view that the tab view (21) opened for a player is closed,
     * so the tab view takes over again instead of the main menu.
     */
    public byte returnMode;

    /** Takes the status line down before its time is up (a hint that no longer applies). */
    public final void clearStatus() {
        statusTicks = 0;
    }

    // ---- Pet screens (PetScreen) ----

    /** Pet skill list shown by PetScreen in its state 2 (GameContext.buildSkillPanel), or null. */
    public WidgetContainer infoPanel;
    /** Pet depot view: 0 the two lists take the keys, 1 the expansion question is shown. */
    public int depotMode;

    /**
     * Draws text in a small box with its top left corner at x, y (beside a selected slot or
     * cell), wrapped to 210 pixels and moved left or up when it would leave the screen, in colour
     * color; a non-null icon is drawn before the text.
     */
    public final void drawTooltip(String text, int x, int y, Graphics graphics, int color,
            javax.microedition.lcdui.Image icon) {
        if (text == null) {
            return;
        }
        String[] lines = TextUtil.wrapByWidth(text, 210);
        int iconWidth = icon == null ? 0 : icon.getWidth() + 2;
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, GameResources.smallFont.stringWidth(lines[i]));
        }
        width += iconWidth + 4;
        int height = Math.max(GameResources.fontHeight * lines.length, icon == null ? 0 : icon.getHeight()) + 4;
        if (x + width > 240) {
            x = 240 - width;
        }
        if (y + height > 296) {
            // Above the slot instead of below it.
            y = y - height - 21;
        }
        UiPainter.drawFilledPanel(x, y, width, height, 0x38555E, graphics);
        if (icon != null) {
            graphics.drawImage(icon, x + 2, y + 2, 20);
        }
        for (int i = 0; i < lines.length; i++) {
            UiPainter.drawTextLine(lines[i], x + 2 + iconWidth, y + 1 + i * GameResources.fontHeight,
                    Graphics.TOP | Graphics.LEFT, -1, color, graphics);
        }
    }

    /** Number of chat lines the world view shows (settings tab 1, slot 6). */
    public static byte defaultColumns = 3;

    /** Draws the slot's item as a row: its icon, then its name in the colour of its quality. */
    public final void drawItemRow(ItemDef item, byte index, int x, int y, Graphics graphics) {
        String name = item.getFullName();
        int width = GameResources.smallFont.stringWidth(name) + 28;
        if (x + width > 240) {
            x = 240 - width;
        }
        UiPainter.drawFilledPanel(x, y, width, 22, 0, graphics);
        javax.microedition.lcdui.Image icon = (javax.microedition.lcdui.Image) GameContext.iconCache.get(String.valueOf(item.maxCount));
        if (icon != null) {
            graphics.drawImage(icon, x + 2, y + 1, 20);
        }
        UiPainter.drawTextLine(name, x + 25, y + 3, 20, -1, GameTables.colors[item.slot], graphics);
    }

    /** Sets the check flags of the check list's rows (CheckListMenu) and whether all are checked. */
    public final void setChecks(boolean[] flags, boolean all) {
        checkFlags = flags;
        allChecked = all;
    }

    /**
     * Draws the icon of an item row (CraftScreen's product and material rows): the icon cached
     * under key, the item's definition id (GameContext.iconCache, filled by the reply that listed
     * the items), at x, y; an item the hero cannot use yet (available false) is crossed out in
     * color. Without its icon the key is written instead, in color over shadowColor.
     */
    public final void drawCount(String key, int x, int y, Graphics graphics, int color, int shadowColor, int offset, boolean available) {
        javax.microedition.lcdui.Image icon = (javax.microedition.lcdui.Image) GameContext.iconCache.get(key);
        if (icon == null) {
            drawColoredText(key, x, y, graphics, color, shadowColor, offset, false);
            return;
        }
        graphics.drawImage(icon, x, y, 20);
        if (!available) {
            graphics.setColor(color);
            graphics.drawLine(x, y, x + icon.getWidth() - 1, y + icon.getHeight() - 1);
            graphics.drawLine(x + icon.getWidth() - 1, y, x, y + icon.getHeight() - 1);
        }
    }
}

/**
 * Base of the feature screens opened from the in-game menu (award, gang war, city war, seven-day
 * goals, bet ranking, treasure house, crafting, synthesis, gem inlay, qi). It holds the session
 * and its canvas, the packet reader and writer, the server connection, the widget panel loaded for
 * the current page and the option popup opened over it.
 *
 * Canonical names (subclasses use these):
 *   game           GameContext      the in-game session
 *   screenManager  GameScreen2      the in-game canvas (switchState, menu, getCell, getSlot...)
 *   renderer       PacketBuffer     body of the reply being handled (= game.reader)
 *   painter        PacketBuffer     request being built (= game.writer); rewind, write..., then
 *                                   dialogs.send(command, painter.toByteArray())
 *   dialogs        NetConnection    the game server connection (= game.connection)
 *   textPanel      WidgetContainer  panel loaded by showTextPanel, also screenManager.menu
 *   popup          PopupMenu        option menu opened by showOptions; null when closed
 *   setMode(byte)               wait/ready mode of the session (game.setMode)
 *   showMessage(String, int)    question dialog (screenManager.showMessage); DialogController
 *                               acts on the answer by the dialog id (563, 598, 606, 608, 636)
 *   showStatus(String)          short notice on the canvas status line
 *   showTextPanel(String)       loads a /data/ui/*.bin widget panel into textPanel
 *   showOptions(String[])       opens popup with these options
 *   openScreen(short)           switches the canvas to a page of this screen
 *   goToDefault()               back to the main menu (state 11), dropping the screen's data
 *   clearPanels()               drops the panel, the popup and (in subclasses) the loaded data
 */
public abstract class BaseScreen2 {
    protected GameContext game;
    protected GameScreen2 screenManager;
    protected PacketBuffer renderer;
    protected PacketBuffer painter;
    protected NetConnection dialogs;
    protected WidgetContainer textPanel;
    protected PopupMenu popup;

    /** Build screens once the session is connected: the connection is taken here. */
    public BaseScreen2(GameContext game) {
        this.game = game;
        screenManager = game.screen;
        renderer = game.reader;
        painter = game.writer;
        dialogs = game.connection;
    }

    protected final void setMode(byte mode) {
        game.setMode(mode);
    }

    protected final void showMessage(String text, int dialogId) {
        screenManager.showMessage(text, dialogId);
    }

    protected final void showStatus(String text) {
        screenManager.showStatus(text);
    }

    /**
     * Replaces the panel with the one stored in the resource and hands it to the canvas, whose
     * getCell and getSlot read the widgets of its menu.
     */
    protected final void showTextPanel(String resource) {
        if (textPanel != null) {
            textPanel.reset();
        }
        textPanel = new WidgetContainer();
        textPanel.loadFromResource(resource);
        screenManager.menu = textPanel;
    }

    protected final void showOptions(String[] options) {
        popup = new PopupMenu(options);
    }

    protected final void openScreen(short page) {
        screenManager.switchState(page, true);
    }

    protected final void goToDefault() {
        screenManager.switchState((short) 11, true);
        clearPanels();
    }

    protected void clearPanels() {
        if (popup != null) {
            popup.release();
            popup = null;
        }
        if (textPanel != null) {
            if (screenManager.menu == textPanel) {
                screenManager.menu = null;
            }
            textPanel.reset();
            textPanel = null;
        }
    }
}

import java.util.Vector;

/**
 * Chat log of the in-game session (GameContext.chat): the lines shown in the chat window as
 * ChatPanel messages, oldest first, and the notices and questions the chat code raises.
 */
public final class ChatLog {
    /** Lines kept; older ones are dropped. */
    private static final int MAX_LINES = 30;
    /** Channel (ChatPanel.colorKey) of system lines. */
    private static final byte SYSTEM_CHANNEL = 7;

    private final GameContext game;
    /** ChatPanel messages, oldest first. */
    public Vector lines = new Vector();

    public ChatLog(GameContext game) {
        this.game = game;
    }

    public final void add(ChatPanel message) {
        lines.addElement(message);
        if (lines.size() > MAX_LINES) {
            lines.removeElementAt(0);
        }
    }

    /** Adds a system line. */
    public final void addLine(String text) {
        ChatPanel message = new ChatPanel();
        message.colorKey = SYSTEM_CHANNEL;
        message.parse(text);
        add(message);
    }

    /**
     * Shows a line the player says in the log. The request that carries it to the server is not
     * in the client's code yet.
     */
    public final void send(String text) {
        ChatPanel message = new ChatPanel();
        message.colorKey = 0;
        message.prefix = GameResources.roleInfo[GameResources.roleNameIndex];
        message.parse(text);
        add(message);
    }

    /** Channel the chat window shows, -1 for all. */
    public byte shownChannel = -1;

    /** Shows the lines of one channel in the chat window, or of all with -1. */
    public final void selectTab(byte channel) {
        shownChannel = channel;
    }

    /** Removes the lines of one channel, or every line with -1. */
    public final void clear(byte channel) {
        if (channel == -1) {
            lines.removeAllElements();
            return;
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (((ChatPanel) lines.elementAt(i)).colorKey == channel) {
                lines.removeElementAt(i);
            }
        }
    }

    /** Question dialog; answering it runs the action for dialogId (see DialogController). */
    public final void showDialog(String text, int dialogId) {
        game.screen.showMessage(text, dialogId);
    }

    /** Short notice on the status line. */
    public final void showWarning(String text) {
        game.screen.showStatus(text);
    }

    /**
     * Invitation dialog that carries two ids (MenuItem.posX2 and posY2); accepting or refusing it
     * runs the action for dialogId with them, e.g. 98 for a gang and 372 for a family invitation.
     */
    public final void addReplyLine(String text, int firstId, int secondId, int dialogId) {
        MenuItem dialog = new MenuItem(game.dialogController, text, dialogId, (short) -1);
        dialog.posX2 = firstId;
        dialog.posY2 = secondId;
        game.screen.addDialog(dialog);
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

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
     * Chat line, both ways. The tree has no chat packet; the id and layouts are chosen here, next
     * to the event notices (ChatPanel2, 496-498). Request: byte channel (ChoiceOptions.names index), str target
     * (the player a private line goes to, blank for a public line), str text. The server hands
     * every line, the player's own included, to the players who get it: byte channel, int
     * speaker id, str speaker name, str text (receive).
     */
    public static final int CMD_CHAT = 494;
    /** Channel of private lines. */
    public static final byte PRIVATE_CHANNEL = 5;

    /** Says a line on the world channel (0). */
    public final void send(String text) {
        send(text, null, (byte) 0);
    }

    /**
     * Sends a line on channel, or privately to target when one is given; it shows when the server
     * hands it back. The line is kept in RecentSendHistory for the input's up and down keys.
     */
    public final boolean send(String text, String target, byte channel) {
        RecentSendHistory.getInstance().add(text);
        game.writer.rewind();
        game.writer.writeByte(target == null ? channel : PRIVATE_CHANNEL);
        game.writer.writeString(target == null ? "" : target);
        game.writer.writeString(text);
        return game.connection.send(CMD_CHAT, game.writer.toByteArray());
    }

    /**
     * Reply 494: a line joins the log. A public line of a player on the map also shows in a
     * bubble over its head (Creature.setBubble) until the next one; the hero's is taken down when
     * the player walks (HeroSprite.handleMenuAction).
     */
    public final void receive() {
        PacketBuffer reader = game.reader;
        ChatPanel message = new ChatPanel();
        message.colorKey = reader.readByte();
        int speaker = reader.readInt();
        message.prefix = reader.readString();
        String text = reader.readString();
        message.parse(text);
        add(message);
        if (message.colorKey != PRIVATE_CHANNEL && game.world != null) {
            Unit unit = game.world.getEntity(speaker, (byte) 3);
            if (unit instanceof Creature) {
                ((Creature) unit).setBubble(text);
            }
        }
    }

    /**
     * Draws the newest GameScreen2.defaultColumns lines of the shown channel at the bottom of the
     * world view, over a dark band that ends at the soft key bar (y 296).
     */
    public final void paint(Graphics g) {
        int rows = GameScreen2.defaultColumns;
        int count = 0;
        int first = lines.size();
        while (first > 0 && count < rows) {
            ChatPanel message = (ChatPanel) lines.elementAt(first - 1);
            if (shownChannel == -1 || message.colorKey == shownChannel) {
                count += message.totalLines;
            }
            first--;
        }
        if (count == 0) {
            return;
        }
        int height = Math.min(count, rows) * GameResources.fontHeight + 2;
        g.setColor(0x102030);
        g.fillRect(0, 296 - height, 240, height);
        // The oldest message shown may have more lines than fit: its first lines are left out.
        int skip = count > rows ? count - rows : 0;
        int y = 296 - height + 1;
        for (int i = first; i < lines.size(); i++) {
            ChatPanel message = (ChatPanel) lines.elementAt(i);
            if (shownChannel != -1 && message.colorKey != shownChannel) {
                continue;
            }
            message.paintLines(5, y, g, skip, message.totalLines);
            y += (message.totalLines - skip) * GameResources.fontHeight;
            skip = 0;
        }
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

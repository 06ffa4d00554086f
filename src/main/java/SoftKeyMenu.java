/*
 * Shows a server-sent confirm box with a confirm soft key and a back soft key, and, depending on
 * keyMask bits, hides the game menu and sends an answer. read builds it from the packet, paint
 * draws the text and labels, handleKey maps keys -6 and -5 to confirm and -7 to back, and
 * sendMessage writes the answer through the writer and connection of GameContext.
 */
import javax.microedition.lcdui.Graphics;

public final class SoftKeyMenu
 {
    String backText = "Quay trở lại";
    String confirmText = "Xác định";
    int posX;
    int posY;
    byte[] payload;
    int commandId = 0;
    private GameContext app;
    /**
     * Bits 0 and 1: show waiting on confirm or back; bits 2 and 3: send a reply on confirm or
     * back; bits 4 and 5: hide the menu on confirm or back. E.g. 0x15 makes confirm hide the menu
     * and send with waiting, while back does nothing.
     */
    byte keyMask = 0;
    private String background;

    public SoftKeyMenu(final String bg, final GameContext app) {
        this.background = bg;
        this.app = app;
    }

    public final void handleKey(final int keyCode) {
        switch (keyCode) {
            case -6:
            case -5: {
                // A null label disables its key entirely, so neither the menu flag nor a reply is
                // touched.
                if (this.confirmText == null) {
                    return;
                }
                if (((this.keyMask >> 4) & 0x1) == 0x1) {
                    this.app.menuVisible = false;
                }
                if (((this.keyMask >> 2) & 0x1) == 0x1) {
                    this.sendMessage(true, (this.keyMask & 0x1) == 0x1);
                    break;
                }
                break;
            }
            case -7: {
                if (this.backText == null) {
                    return;
                }
                if (((this.keyMask >> 5) & 0x1) == 0x1) {
                    this.app.menuVisible = false;
                }
                if (((this.keyMask >> 3) & 0x1) == 0x1) {
                    this.sendMessage(false, (this.keyMask >> 1 & 0x1) == 0x1);
                    break;
                }
                break;
            }
        }
    }

    public final void paint(final Graphics g) {
        UiPainter.drawDialogScreen(g, this.background, this.confirmText, this.backText);
    }

    /**
     * Reply layout: boolean confirmed, one length byte, then the payload bytes, sent under the
     * command id from the packet; returns the result of connection.send.
     */
    private boolean sendMessage(final boolean confirmed, final boolean showWaiting) {
        if (showWaiting) {
            this.app.setMode(GameContext.MODE_WAITING);
        }
        this.app.writer.rewind();
        this.app.writer.writeBoolean(confirmed);
        this.app.writer.writeByte((byte) this.payload.length);
        for (byte i = 0; i < this.payload.length; ++i) {
            this.app.writer.writeByte(this.payload[i]);
        }
        return this.app.connection.send(this.commandId, this.app.writer.toByteArray());
    }

    /**
     * Builds the confirm box of server packet 593 (GameContext.CMD_CONFIRM): str text, str confirm
     * label, str back label (blank: no such key), byte keyMask, i16 commandId, byte n, n × byte
     * payload.
     */
    static SoftKeyMenu read(final PacketBuffer in, final GameContext app) {
        final SoftKeyMenu menu = new SoftKeyMenu(in.readString(), app);
        menu.confirmText = GameContext.labelOrNull(in.readString());
        menu.backText = GameContext.labelOrNull(in.readString());
        menu.keyMask = in.readByte();
        menu.commandId = in.readShort();
        menu.payload = GameContext.readArgs(in);
        return menu;
    }
}

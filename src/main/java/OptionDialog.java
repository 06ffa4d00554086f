/*
 * Shows a scrolling text dialog whose text may contain selectable links, drawn in a layout chosen
 * by mode, and turns key presses into requests on the owner's connection. read builds it from a
 * server packet. onKey either moves through text lines or steps between links, and on select or
 * back it sends either the chosen link's request (sendChoice) or the dialog's own requestCode
 * (sendRequest). Both write through the owner's shared writer after rewinding it. scrollPos is the
 * index of the bottom visible line, and paint shows the visibleRows lines ending there.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionDialog
{
        int lastChosen;
        int rowCount;
        private TextLayout list;
        /**
         * Index of the selected link in the layout's markRanges, linkRanges and linkTargets. It is
         * -1 when the text has no links, and then the keys only scroll and the buttons act.
         */
        int cursor;
        private int scrollPos;
        private String title;
        private int panelWidth;
        /**
         * Sets the text wrap width (panelHeight - 20) and is passed to the scrollbar. The titled
         * panel's drawn height comes from panelWidth.
         */
        private int panelHeight;
        private int margin;
        private int panelY;
        private int visibleRows;
        String okLabel;
        String backLabel;
        /**
         * Bits for the ok and back keys when no link is selected. Bits 4 and 5 hide the owner's
         * menu, bits 2 and 3 send requestCode, and bits 0 and 1 switch to waiting mode, but only
         * together with the send bit. For example, 21 (bits 0, 2, 4) makes ok hide the menu,
         * switch modes and send, while back does nothing.
         */
        byte buttonFlags;
        int requestCode;
        byte[] extraArgs;
        GameContext owner;
        /**
         * Modes 0 and 3 draw a titled panel with buttons, mode 1 a header screen with buttons, and
         * mode 2 only the text and scrollbar; other values draw nothing. Mode 3 also ignores
         * select and back when no link is chosen.
         */
        byte mode;
        public OptionDialog(String title, String text, int color, GameContext owner, byte mode) {
                this.lastChosen = -1;
                this.cursor = 0;
                this.scrollPos = 5;
                this.panelWidth = 256;
                this.panelHeight = 220;
                this.margin = 10;
                // By Java precedence this is (296 - 256) >> 1 = 20.
                this.panelY = 296 - this.panelWidth >> 1;
                // The rows that fit below the 28-pixel title and 8 pixels of padding. With
                // fontHeight 16 this is 220 / 16 = 13.
                this.visibleRows = (this.panelWidth - 28 - 8) / GameResources.fontHeight;
                this.okLabel = "X\u00e1c \u0111\u1ecbnh";
                this.backLabel = "Quay tr\u1edf l\u1ea1i";
                this.buttonFlags = 0;
                this.requestCode = 0;
                this.mode = 0;
                this.mode = mode;
                if (mode == 1) {
                        this.panelHeight = 240;
                        this.panelWidth = 256;
                        this.margin = 10;
                        this.panelY = 33;
                        this.visibleRows = 268 / GameResources.fontHeight;
                }
                this.title = title;
                this.owner = owner;
                // Wraps at panelHeight - 20: 200 pixels, or 220 in mode 1.
                this.list = new TextLayout(text, color, (short)(this.panelHeight - 20));
                if (this.list.markRanges.length == 0) {
                        this.cursor = -1;
                }
                // Starts on the first page, whose bottom line is visibleRows - 1.
                this.scrollPos = this.visibleRows - 1;
            }

        public final void onKey(int keyCode) {
            switch (keyCode) {
                        case -1:
                        case -3:
                        {
                                // Up when the page is not at the top: the previous link is
                                // selected only once its last row is at most one row above the
                                // visible top; until then the page scrolls one line. With
                                // visibleRows 13 and scrollPos 20 the top line is 8. A link ending
                                // on row 7 is selected at once, while one ending on row 6 first
                                // takes a scroll step.
                                if (this.scrollPos > this.visibleRows - 1) {
                                        if (this.cursor != -1) {
                                                if (this.cursor > 0) {
                                                        int lineIndex = (int)this.list.markRanges[this.cursor - 1].lastElement();
                                                        int lineRow = ((int[])this.list.lineInfos.elementAt(lineIndex))[3];
                                                        if (this.scrollPos > this.visibleRows - 1) {
                                                                if (lineRow < this.scrollPos - this.visibleRows) {
                                                                        --this.scrollPos;
                                                                }
                                                                else {
                                                                        --this.cursor;
                                                                        // The page then ends at that link's row, or goes
                                                                        // back to the first page when the row is 5 or less.
                                                                        this.scrollPos = ((lineRow > 5) ? lineRow : (this.visibleRows - 1));
                                                                }
                                                        }
                                                        else {
                                                                --this.cursor;
                                                                this.scrollPos = ((lineRow > 5) ? lineRow : (this.visibleRows - 1));
                                                        }
                                                }
                                                else {
                                                        --this.scrollPos;
                                                }
                                        }
                                        else {
                                                --this.scrollPos;
                                        }
                                }
                                else if (this.cursor != -1 && this.cursor > 0) {
                                        --this.cursor;
                                }
                                break;
                        }
                        case -2:
                        case -4:
                        {
                                // Down while lines remain below the page. With no links it scrolls
                                // one line. Otherwise it scrolls until the next link's first row
                                // is at most one below the bottom, then selects that link and
                                // moves the page bottom to the link's last row.
                                if (this.scrollPos < this.list.getLineCount() - 1) {
                                        if (this.cursor == -1) {
                                                ++this.scrollPos;
                                        }
                                        else if (this.cursor < this.list.markRanges.length - 1) {
                                                int lineIndex = (int)this.list.markRanges[this.cursor + 1].firstElement();
                                                int lineRow = ((int[])this.list.lineInfos.elementAt(lineIndex))[3];
                                                if (this.scrollPos > this.visibleRows - 1) {
                                                        if (lineRow > this.scrollPos + 1) {
                                                                ++this.scrollPos;
                                                        }
                                                        else {
                                                                ++this.cursor;
                                                                this.scrollPos = ((int[])this.list.lineInfos.elementAt((int)this.list.markRanges[this.cursor].lastElement()))[3];
                                                        }
                                                }
                                                else if (lineRow > this.scrollPos) {
                                                        ++this.scrollPos;
                                                }
                                                else {
                                                        ++this.cursor;
                                                        if (lineRow >= this.visibleRows - 1) {
                                                                this.scrollPos = ((int[])this.list.lineInfos.elementAt((int)this.list.markRanges[this.cursor].lastElement()))[3];
                                                        }
                                                }
                                        }
                                        else {
                                                ++this.scrollPos;
                                        }
                                }
                                else if (this.cursor != -1 && this.cursor < this.list.markRanges.length - 1) {
                                        ++this.cursor;
                                }
                                break;
                        }
                        case -6:
                        case -5:
                        {
                                // A selected link sends its own request: the id comes from the
                                // second entry of its link range, and the flags and argument come
                                // from its targets.
                                if (this.cursor != -1) {
                                        this.sendChoice(((short[])this.list.linkRanges.elementAt(this.cursor))[1], (String[])this.list.linkTargets.elementAt(this.cursor), true);
                                        break;
                                }
                                if (this.mode == 3) {
                                        break;
                                }
                                if (this.okLabel != null) {
                                        // Without a link, ok applies buttonFlags bits 4, 2 and 0;
                                        // with okLabel null nothing happens.
                                        if ((this.buttonFlags >> 4 & 0x1) == 0x1) {
                                                this.owner.menuVisible = false;
                                        }
                                        if ((this.buttonFlags >> 2 & 0x1) == 0x1) {
                                                this.sendRequest(true, (this.buttonFlags & 0x1) == 0x1);
                                                return;
                                        }
                                        break;
                                }
                                break;
                        }
                        case -7:
                        {
                                if (this.cursor != -1) {
                                        this.sendChoice(((short[])this.list.linkRanges.elementAt(this.cursor))[1], (String[])this.list.linkTargets.elementAt(this.cursor), false);
                                        break;
                                }
                                if (this.mode == 3) {
                                        break;
                                }
                                // Back mirrors ok with bits 5, 3 and 1 and sends confirm as false.
                                if (this.backLabel != null) {
                                        if ((this.buttonFlags >> 5 & 0x1) == 0x1) {
                                                this.owner.menuVisible = false;
                                        }
                                        if ((this.buttonFlags >> 3 & 0x1) == 0x1) {
                                                this.sendRequest(false, (this.buttonFlags >> 1 & 0x1) == 0x1);
                                                return;
                                        }
                                        break;
                                }
                                break;
                        }
                      }
            }

        public final void paint(Graphics graphics) {
                if (this.mode != 0 && this.mode != 3) {
                        if (this.mode == 1) {
                                UiPainter.drawHeaderScreen(this.title, graphics);
                                // Each layout shows lines max(0, scrollPos - visibleRows + 1)
                                // through max(visibleRows - 1, scrollPos), with cursor marking the
                                // selected link.
                                this.list.paint(this.margin, this.panelY - 2, (this.scrollPos - (this.visibleRows - 1) < 0) ? 0 : (this.scrollPos - (this.visibleRows - 1)), (this.scrollPos < this.visibleRows) ? (this.visibleRows - 1) : this.scrollPos, graphics, this.cursor, false);
                                UiPainter.drawScrollbar(this.list.getLineCount() - 1, this.visibleRows, this.scrollPos, this.panelHeight - 4, this.panelY, this.panelWidth, graphics);
                                UiPainter.drawFooterButtons(this.okLabel, this.backLabel, graphics);
                        }
                        else if (this.mode == 2) {
                                this.list.paint(this.margin + 5, this.panelY + 3, (this.scrollPos - (this.visibleRows - 1) < 0) ? 0 : (this.scrollPos - (this.visibleRows - 1)), (this.scrollPos < this.visibleRows) ? (this.visibleRows - 1) : this.scrollPos, graphics, this.cursor, false);
                                UiPainter.drawScrollbar(this.list.getLineCount() - 1, this.visibleRows, this.scrollPos, this.panelHeight - 4, this.panelY, this.panelWidth - 28, graphics);
                        }
                }
                else {
                        // Modes 0 and 3 use a panel 240 - 20 = 220 pixels wide and panelWidth
                        // tall. The text is indented 6 pixels and starts 28 pixels down, below the
                        // title.
                        UiPainter.drawTitledPanel(this.title, this.margin, this.panelY, 240 - (this.margin << 1), this.panelWidth, graphics);
                        this.list.paint(this.margin + 6, this.panelY + 28, (this.scrollPos - (this.visibleRows - 1) < 0) ? 0 : (this.scrollPos - (this.visibleRows - 1)), (this.scrollPos < this.visibleRows) ? (this.visibleRows - 1) : this.scrollPos, graphics, this.cursor, false);
                        UiPainter.drawScrollbar(this.list.getLineCount(), this.visibleRows, this.scrollPos, this.margin + this.panelHeight - 4, this.panelY + 28 + 2, this.panelWidth - 28 - 8, graphics);
                        UiPainter.drawFooterButtons(this.okLabel, this.backLabel, graphics);
                }
        }

        /**
         * args[0] is parsed as a flag byte with the buttonFlags layout: the ok bits when confirm
         * is true, the back bits otherwise. A non-numeric value throws NumberFormatException. Here
         * the waiting-mode bit applies even when nothing is sent. The body is confirm, args[1],
         * then the extraArgs count and bytes, or a single 0 when extraArgs is null. Returns the
         * send result, or false when args is null or no send bit is set.
         */
        private boolean sendChoice(int requestId, String[] args, boolean confirm) {
                boolean shouldSend = false;
                if (args != null) {
                        byte flags = Byte.parseByte(args[0]);
                        if (confirm) {
                                if ((flags >> 4 & 0x1) == 0x1) {
                                        this.owner.menuVisible = false;
                                }
                                if ((flags >> 2 & 0x1) == 0x1) {
                                        shouldSend = true;
                                }
                                if ((flags & 0x1) == 0x1) {
                                        this.owner.setMode(GameContext.MODE_WAITING);
                                }
                        }
                        else {
                                if ((flags >> 5 & 0x1) == 0x1) {
                                        this.owner.menuVisible = false;
                                }
                                if ((flags >> 3 & 0x1) == 0x1) {
                                        shouldSend = true;
                                }
                                if ((flags >> 1 & 0x1) == 0x1) {
                                        this.owner.setMode(GameContext.MODE_WAITING);
                                }
                        }
                        if (shouldSend) {
                                this.owner.writer.rewind();
                                this.owner.writer.writeBoolean(confirm);
                                this.owner.writer.writeString(args[1]);
                                if (this.extraArgs == null) {
                                        this.owner.writer.writeByte((byte)0);
                                }
                                else {
                                        this.owner.writer.writeByte((byte)this.extraArgs.length);
                                        for (byte idx = 0; idx < this.extraArgs.length; ++idx) {
                                                this.owner.writer.writeByte(this.extraArgs[idx]);
                                        }
                                }
                                return this.owner.connection.send(requestId, this.owner.writer.toByteArray());
                        }
                }
                return false;
        }

        /**
         * The body is confirm followed by the extraArgs count and bytes, sent under requestCode.
         * extraArgs must be non-null here, since its length is written directly.
         */
        private boolean sendRequest(boolean confirm, boolean switchMode) {
                if (switchMode) {
                        this.owner.setMode(GameContext.MODE_WAITING);
                }
                this.owner.writer.rewind();
                this.owner.writer.writeBoolean(confirm);
                this.owner.writer.writeByte((byte)this.extraArgs.length);
                for (byte idx = 0; idx < this.extraArgs.length; ++idx) {
                        this.owner.writer.writeByte(this.extraArgs[idx]);
                }
                return this.owner.connection.send(this.requestCode, this.owner.writer.toByteArray());
            }

        /**
         * Builds the dialog of server packet 591 (GameContext.CMD_OPTIONS): str title, str text
         * (links "<#|a=request@flags@value|$>text</#>", see sendChoice), byte mode, str ok label,
         * str back label (blank: no such key), byte buttonFlags, i16 requestCode, byte n, n × byte
         * extraArgs.
         */
        static OptionDialog read(PacketBuffer in, GameContext owner) {
                String title = in.readString();
                String text = in.readString();
                // The mode byte is read inline as the constructor argument, between the text and
                // the labels, which keeps the packet order. 14202742 is the colour handed to the
                // text layout.
                OptionDialog dialog = new OptionDialog(title, text, 14202742, owner, in.readByte());
                dialog.okLabel = GameContext.labelOrNull(in.readString());
                dialog.backLabel = GameContext.labelOrNull(in.readString());
                dialog.buttonFlags = in.readByte();
                dialog.requestCode = in.readShort();
                dialog.extraArgs = GameContext.readArgs(in);
                return dialog;
        }
    }

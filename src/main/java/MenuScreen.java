/*
 * Shows a list of entries parsed from server packets, four rows at a time, with a cursor and a
 * confirmation dialog. openRanking and openNoSelection fill parallel arrays through parseEntries
 * and return to list state 0. handleKey moves the cursor, sends request 406, 407 or 408 through
 * the context connection after setting waiting mode, or leaves the screen. fillRanking turns a
 * reply packet into coloured info lines on the shared GameContext. State 0 is the list and state 2
 * the confirmation dialog. The entry marked in confirmedIndex gets different labels and a
 * different confirm request.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    /**
     * ids, values, names, descriptions and details are parallel arrays that parseEntries sizes to
     * count, so one index names one entry in each.
     */
    private int[] ids;
    /**
     * Filled only when parseEntries receives a valueMode other than -1; otherwise every slot keeps
     * the default 0.
     */
    private short[] values;
    private String[] names;
    private String[] descriptions;
    /**
     * Index of the entry the server flagged, or of the cursor after openRanking; -1 means none.
     */
    private byte confirmedIndex = -1;
    private String[] details;
    private byte count;
    /**
     * Kept within 0..count-1 by the arrow keys, and 0 when the list is empty.
     */
    private byte cursor = 0;
    private PopupMenu subMenu;
    private GameScreen2 game;
    private GameContext context;
    private byte state = 0;

    public MenuScreen(GameScreen2 game, GameContext context) {
        this.game = game;
        this.context = context;
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                UiPainter.drawHeaderScreen("Võ tim", graphics);
                byte scroll;
                // Once the cursor passes the fourth row, the window scrolls so that the cursor
                // sits on the last visible row. With count 6 and cursor 5, scroll is 2 and rows
                // show entries 2 to 5.
                if (this.count > 4 && this.cursor + 1 > 4) {
                    scroll = (byte) (this.cursor + 1 - 4);
                } else {
                    scroll = 0;
                }

                // Rows start at y 33 and sit 62 pixels apart: a 57-pixel frame plus a 5-pixel gap.
                int rowY = 33;
                int lineOffset = GameResources.fontHeight + 5;
                byte row = 0;

                while (row < 4) {
                    int entry;
                    if ((entry = row + scroll) < this.count) {
                        int textX = 0;
                        int textY = 0;
                        int panelColor;
                        int textColor;
                        // Only the entry under the cursor gets a filled panel and the frame text
                        // colour; the other rows use no fill.
                        if (entry == this.cursor) {
                            panelColor = 7232059;
                            textColor = ColorPalette.frameColor;
                        } else {
                            panelColor = -1;
                            textColor = 7590856;
                        }
                        UiPainter.drawPanelFrame(5, rowY, 230, 57, panelColor, graphics);
                        UiPainter.drawTextLine(this.names[entry], 10, rowY + 5, Graphics.TOP | Graphics.LEFT, -1, textColor, graphics);
                        UiPainter.drawTextLine(this.descriptions[entry], 230, rowY + 5, Graphics.TOP | Graphics.RIGHT, -1, textColor, graphics);
                        int lineY = rowY + lineOffset;
                        // The confirmed entry shows a different label in front of its mastery
                        // text.
                        if (entry == this.confirmedIndex) {
                            UiPainter.drawTextLine("Yungong",
                                    10, lineY + 5, Graphics.TOP | Graphics.LEFT, -1, textColor, graphics);
                        } else {
                            UiPainter.drawTextLine("Công suất thu được",
                                    10, lineY + 5, Graphics.TOP | Graphics.LEFT, -1, textColor, graphics);
                        }

                        UiPainter.drawTextLine(this.details[entry], 230, lineY + 5, Graphics.TOP | Graphics.RIGHT, -1, textColor, graphics);
                    } else {
                        // Slots past the last entry still get an empty frame, so the four-row
                        // layout keeps its shape.
                        UiPainter.drawPanelFrame(5, rowY, 230, 57, -1, graphics);
                    }

                    rowY += 62;
                    ++row;
                }

                UiPainter.drawScrollbar(this.count, 1, this.cursor, 240, 28, 240, graphics);
                UiPainter.drawPairedFooter((byte) 2, (byte) 1, graphics);
                UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
                break;
            case 1:
                ((PopupMenu) null).paint(graphics);
                break;
            case 2:
                // The dialog text depends on whether the cursor is on the confirmed entry,
                // matching the request that confirming will send.
                if (this.cursor == this.confirmedIndex) {
                    UiPainter.drawChoiceDialog(graphics, "Hãy chắc chắn rằng sức mạnh nhận được" + this.names[this.cursor], (byte) 3);
                } else {
                    UiPainter.drawChoiceDialog(graphics, "Vui lòng xác nhận để thực hiện các quyền hạn của chúng tôi" + this.names[this.cursor], (byte) 3);
                }
        }

    }

    public final void handleKey(int key) {
        switch (this.state) {
            case 0:
                switch (key) {
                    // Leaving switches the game state and drops every reference, including game
                    // and context. This instance cannot handle another key after that.
                    case -7:
                        this.game.switchState((short) 11, true);
                        this.ids = null;
                        this.names = null;
                        this.descriptions = null;
                        this.details = null;
                        this.subMenu = null;
                        this.game = null;
                        this.context = null;
                        break;
                    case -6:
                    case -5:
                        if (this.count > 0) {
                            this.state = 2;
                        }
                        break;
                    case -2:
                        // Steps forward, then back again if that went past the end, so the cursor
                        // stops at count-1. With count 3 and cursor 2, it goes 3 and back to 2.
                        this.cursor++;
                        this.cursor = this.cursor > this.count - 1 ? (byte) (this.cursor - 1) : this.cursor;
                        break;
                    case -1:
                        this.cursor--;
                        this.cursor = this.cursor < 0 ? 0 : this.cursor;
                        break;
                    // Key code 48 is the character '0'. It sends request 406 with the selected
                    // entry's id, which needs at least one entry.
                    case 48:
                        if (this.count < 1) {
                            break;
                        }
                        this.context.setMode(GameContext.MODE_WAITING);
                        PacketBuffer packet;
                        (packet = this.context.writer).rewind();
                        // The shared writer is rewound first, so the packet holds only this
                        // request's fields.
                        packet.writeInt(this.ids[this.cursor]);
                        this.context.connection.send(406, packet.toByteArray());
                }
                break;
            case 1:
                ((PopupMenu) null).handleKey(key);
                switch (((PopupMenu) null).getResult()) {
                    case -2:
                        this.subMenu = null;
                        this.state = 0;
                        break;
                    case 0:
                        this.state = 2;
                        this.subMenu = null;
                }
                break;
            case 2:
                // In the dialog, -7 returns to the list and other keys except -6 and -5 are
                // ignored.
                if (key != -6 && key != -5) {
                    if (key == -7) {
                        this.state = 0;
                    }
                } else if (this.cursor == this.confirmedIndex) {
                    // Confirming the confirmed entry sends 408 with an empty body; any other entry
                    // sends 407 with its id.
                    this.context.setMode(GameContext.MODE_WAITING);
                    PacketBuffer packet;
                    (packet = this.context.writer).rewind();
                    this.context.connection.send(408, packet.toByteArray());
                } else {
                    this.context.setMode(GameContext.MODE_WAITING);
                    PacketBuffer packet;
                    (packet = this.context.writer).rewind();
                    packet.writeInt(this.ids[this.cursor]);
                    this.context.connection.send(407, packet.toByteArray());
                }
        }

    }

    /**
     * Packet layout: a group count byte, then per group a flag byte, a heading string, a
     * line-count byte and that many strings. The list starts with the selected entry's name, and a
     * blank line follows each group. One group with two lines gives 5 lines, so infoLineCount
     * becomes 4, the last index.
     */
    public final void fillRanking(PacketBuffer packet) {
        this.context.setMode((byte) 0);

        this.context.infoLines.removeAllElements();
        this.context.infoColors.removeAllElements();
        this.context.addLine(this.names[this.cursor], GameResources.rarityColors[0]);
        byte groupCount = packet.readByte();

        for (byte group = 0; group < groupCount; ++group) {
            int color = GameResources.rarityColors[0];
            // A flag of 1 keeps rarity colour 0, and any other value switches the whole group to
            // rarity colour 5.
            if (packet.readByte() != 1) {
                color = GameResources.rarityColors[5];
            }

            this.context.addLine(packet.readString(), color);

            byte lineCount = packet.readByte();
            for (byte line = 0; line < lineCount; ++line) {
                this.context.addLine(packet.readString(), color);
            }

            this.context.addLine(" ", color);
        }

        this.game.isBusy = true;
        GameScreen2.focusIndex = 0;
        this.context.infoLineCount = (byte) (this.context.infoLines.size() - 1);
        this.context.selectedSlotId = this.values[this.cursor];
        this.context.setSelection((byte) 5, this.values[this.cursor]);
    }

    /**
     * Marks the cursor entry as confirmed after parsing, replacing any flag that parseEntries
     * found.
     */
    public final void openRanking(PacketBuffer packet) {
        this.context.setMode((byte) 0);

        byte entryCount = packet.readByte();

        this.parseEntries(packet, entryCount, (byte) -1);
        this.confirmedIndex = this.cursor;
        this.state = 0;
    }

    /**
     * Clears the confirmed mark after parsing, even if an entry arrived flagged.
     */
    public final void openNoSelection(PacketBuffer packet) {
        this.context.setMode((byte) 0);
        this.parseEntries(packet, packet.readByte(), (byte) -1);
        this.confirmedIndex = -1;
        this.state = 0;
    }

    /**
     * Each entry is read as an int id, a string name, an optional short value, a level byte, a
     * flag boolean and an int mastery in tenths. Mastery 1234 becomes "123.4%". Calling it again
     * replaces all arrays and the count, but not the cursor.
     */
    public final void parseEntries(PacketBuffer packet, byte entryCount, byte valueMode) {
        this.count = entryCount;
        this.ids = new int[entryCount];
        this.values = new short[entryCount];
        this.names = new String[entryCount];
        this.descriptions = new String[entryCount];
        this.details = new String[entryCount];
        StringBuffer buffer = new StringBuffer();

        for (byte i = 0; i < entryCount; ++i) {
            this.ids[i] = packet.readInt();
            this.names[i] = packet.readString();
            if (valueMode != -1) {
                this.values[i] = packet.readShort();
            }

            this.descriptions[i] = formatLevel(packet.readByte());
            buffer.delete(0, buffer.length());
            // When several entries are flagged, the last one wins.
            if (packet.readBoolean()) {
                this.confirmedIndex = i;
            }

            int mastery = packet.readInt();
            buffer.append("Thành thạo:").append(mastery / 10).append('.').append(mastery % 10).append('%');
            this.details[i] = buffer.toString();
            buffer.delete(0, buffer.length());
        }

    }

    /**
     * Levels of 0 or below give a fixed word. Otherwise each decimal digit is looked up in
     * numerals and followed by a unit picked by its position from the right, with a prefix and a
     * suffix around the result.
     */
    private static String formatLevel(byte level) {
        String result = "Hide";
        if (level > 0) {
            String digits;
            int length = (digits = String.valueOf(level)).length();
            String[] units = new String[]{"", "Pick up", "Bài"};
            // A positive byte has at most three digits, so this check against the three units
            // always passes.
            if (length <= units.length) {
                String[] numerals = new String[]{"Bằng không", "Một", "II", "Ba", "Stanford", "Wu", "Đất đai", "SEVEN", "Tám",
                        "Nine"};
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("Đầu tiên");

                // For level 25: numerals[2] then units[1], then numerals[5] then units[0], which
                // is empty.
                for (int i = 0; i < length && i < units.length; ++i) {
                    buffer.append(numerals[Integer.parseInt(digits.substring(i, i + 1))]);
                    buffer.append(units[length - i - 1]);
                }

                buffer.append("Trọng lượng");
                result = buffer.toString().trim();
            }
        }

        return result;
    }
}

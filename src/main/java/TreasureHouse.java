/*
 * Shows a reward screen that the server drives through message types 633 and 635. A 635 reply
 * supplies price rows and footer texts, then immediately sends a 633 request. Each 633 reply sets
 * the mode, flag, selection and item rows. Mode 1 shows eight items plus two buttons in slots 8
 * and 9. Mode 2 shows per-slot unlocked items, a bonus item in slot 8, and a button in slot 9 that
 * is reachable only when at least one item is unlocked. Key presses move the selection through the
 * neighbour tables or build requests in the shared painter buffer via sendAction. state stays 0,
 * which draws nothing and ignores keys, until the first 633 reply arrives.
 */
import javax.microedition.lcdui.Graphics;


public final class TreasureHouse extends BaseScreen2 {

    /**
     * 0 draws only the overlay; 1 and 2 select the two layouts described by paint.
     */
    public byte mode = 1;
    /**
     * Ten slot flags; 1 means the slot's item row was read and is drawn. Index 8 holds the bonus
     * flag in mode 2.
     */
    private int[] unlocked;
    /**
     * Slots 0 to 7 form two rows of four (index = row * 4 + col); 8 and 9 are the extra buttons or
     * the bonus slot.
     */
    private int selected = 0;
    /**
     * Printed in mode 1. When it is 0, slot 9's footer text switches from texts[1] to texts[3].
     */
    private byte remaining = 0;
    /**
     * Each row holds nine string columns in the order readItem reads them.
     */
    private String[][] items;
    private String[][] bonusItems;
    private byte tier = 0;
    /**
     * Echoed as the option byte of every request. A reply with flag 1 carries a message instead of
     * items.
     */
    public byte flag = 0;
    private int count = 0;
    private int cost = 0;
    // neighbour slot for key codes -1, -2, -3, -4; -1 means no move
    private final int[][] navLeftTable = {{-1, 4, -1, 1}, {-1, 5, 0, 2}, {-1, 6, 1, 3}, {-1, 7, 2, 4}, {0, 8, 3, 5}, {1, 8, 4, 6}, {2, 9, 5, 7}, {3, 9, 6, 8}, {4, -1, 7, 9}, {6, -1, 8, -1}};
    /**
     * Mutable, unlike navLeftTable. Each mode 2 reply resets row 8's entries 1 and 3 to -1 and
     * sets them to 9 if any item is unlocked, so slot 9 can be reached only then.
     */
    private int[][] navTable = {{-1, 4, -1, 1}, {-1, 5, 0, 2}, {-1, 6, 1, 3}, {-1, 7, 2, 4}, {0, 8, 3, 5}, {1, 8, 4, 6}, {2, 8, 5, 7}, {3, 8, 6, 8}, {4, -1, 7, -1}, {8, -1, 8, -1}};
    private byte state = 0;
    /**
     * Price rows of three strings. The shown code reads only prices[0][0], as the value byte of
     * the first 633 request.
     */
    private String[][] prices;
    private byte state2 = 0;
    /**
     * Footer text pairs split on '|'. paint indexes entries 0 to 9, so a 635 reply must have
     * delivered at least ten.
     */
    private String[][] texts;

    public TreasureHouse(GameContext context) {
        super(context);
    }

    public final void paint(Graphics g0) {
        switch (this.state) {
            case 0:
                return;
            case 1:
                // While an overlay paints itself, the screen underneath is not drawn.
                if (this.screenManager.paintOverlay(g0)) {
                    return;
                }

                if (this.mode == 0) {
                    return;
                }

                Graphics g = g0;
                TreasureHouse self = this;

                UiPainter.drawHeaderScreen("Treasure House", g);
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 4; col++) {
                        int x = 70 + col * 30;
                        int y = 45 + row * 30;

                        // Example: row 1, col 2 is slot 6 at x 130, y 75. Column 3 of the item row
                        // picks the colour index, and locked slots show "0" in the first colour.
                        if (self.unlocked[(row << 2) + col] == 1) {
                            self.drawItem(g, row, col, x, y,
                                    Integer.parseInt(self.items[(row << 2) + col][3]),
                                    self.items);
                        } else {
                            self.screenManager.drawColoredText("0", x, y, g,
                                    GameTables.colors[0],
                                    GameTables.tints[0], 0, false);
                        }

                        if ((row << 2) + col == self.selected) {
                            drawCursor(g, x, y);
                        }
                    }
                }

                UiPainter.drawSegmentedBar(0, 266, 240, 30, 1, 1, 2048595, 7187845, g);

                if (self.mode == 1) {
                    UiPainter.drawFooterLabel(82, 105, "M\u01a1\u0309", g, (byte) 2);

                    UiPainter.drawFooterLabel(158, 105, "Chải", g, (byte) 2);
                    // Slots 8 and 9 are highlighted with two nested rectangles around their footer
                    // labels instead of the 20-pixel slot cursor.
                    if (self.selected == 8) {
                        g.setColor(16771916);
                        g.drawRect(66, 104, GameResources.fontHeight + 12 + 1, GameResources.fontHeight + 1);
                        g.drawRect(65, 103, GameResources.fontHeight + 12 + 3, GameResources.fontHeight + 3);
                    }
                    if (self.selected == 9) {
                        g.setColor(16771916);
                        g.drawRect(170 - GameResources.fontHeight - 9 - 1, 104,
                                GameResources.fontHeight + 12 + 1, GameResources.fontHeight + 1);
                        g.drawRect(170 - GameResources.fontHeight - 9 - 2, 103,
                                GameResources.fontHeight + 12 + 3, GameResources.fontHeight + 3);
                    }
                    String s = new StringBuffer().append("Làm mới số còn lại:").append(self.remaining).toString();
                    UiPainter.drawStringAt(g, s, 240 - g.getFont().stringWidth(s) - 10, 105 + GameResources.fontHeight + 10,
                            20, 0, 16547072, 1);

                    if (self.selected >= 0 && self.selected <= 7) {
                        s = "'0 'Key để xem chi tiết";
                        g.setColor(14327619);
                        g.drawString(s, 240 - g.getFont().stringWidth(s) >> 1, 296, 20);
                    }
                } else if (self.mode == 2) {
                    if (self.selected == 8) {
                        drawCursor(g, 70, 115);
                    }

                    if (self.unlocked[8] == 1) {
                        self.drawItem(g, 0, 0, 70, 115,
                                Integer.parseInt(self.bonusItems[0][3]), self.bonusItems);
                    } else {
                        self.screenManager.drawColoredText("0", 70, 115, g,
                                GameTables.colors[0],
                                GameTables.tints[0], 0, false);
                    }
                    g.setColor(16547072);

                    String s = "Raiders của các chi phí:";
                    // Labels are right-aligned (anchor 24 is TOP|RIGHT) at a margin sized to the
                    // text "1000" plus 24 pixels. The numeric values are left-aligned from the
                    // same x.
                    int i = g.getFont().stringWidth("1000") + 24;
                    UiPainter.drawStringAt(g, "Số lượng còn lại của thời gian:", 240 - i, 115,
                            24, 0, 16547072, 1);
                    UiPainter.drawStringAt(g, s, 240 - i, 115 + GameResources.fontHeight + 2, 24, 0, 16547072, 1);
                    UiPainter.drawItemValue(null, self.cost, 240 - i, 115 + GameResources.fontHeight + 4,
                            (byte) 2, 16547072, g, "");
                    g.drawString(String.valueOf(self.count), 240 - i, 115, 20);

                    // The button appears only when the mode 2 reply left row 8 pointing at slot 9,
                    // which happens when at least one item is unlocked.
                    if (self.navTable[8][1] != -1) {
                        UiPainter.drawFooterLabel(190, 115 + (GameResources.fontHeight << 1) + 4, "Mới", g, (byte) 2);

                        if (self.selected == 9) {
                            g.setColor(16771916);
                            g.drawRect(174, 115 + (GameResources.fontHeight << 1) + 4 - 1, GameResources.fontHeight + 12 + 1, GameResources.fontHeight + 1);
                            g.drawRect(173, 115 + (GameResources.fontHeight << 1) + 4 - 2, GameResources.fontHeight + 12 + 3, GameResources.fontHeight + 3);
                        }
                    }
                    // The detail hint is shown only for an unlocked slot, matching the check that
                    // key 48 makes.
                    if (self.selected >= 0 && self.selected <= 8 && self.unlocked[self.selected] == 1) {
                        s = "'0 'Key để xem chi tiết";
                        g.setColor(14327619);
                        g.drawString(s, 240 - g.getFont().stringWidth(s) >> 1, 296, 20);
                    }
                    g.setColor(16711680);
                    g.drawString("Miễn phí",
                            70 - g.getFont().stringWidth("Miễn phí") + 20, 135, 20);
                }

                // ===== Footer scroll =====
                int y0 = 30;
                int y1 = 266;

                Graphics g2 = g;
                TreasureHouse self2 = self;

                // Fallback footer when no branch below picks a text, for example in mode 2 with a
                // locked bonus and slot 9 not selected.
                String[] lines = {"Treasure House", "Treasure House"};

                switch (self2.mode) {
                    case 1:
                        if (self2.selected >= 0 && self2.selected <= 7) {
                            lines[0] = self2.texts[0][0];
                            lines[1] = self2.texts[0][1];
                        } else if (self2.selected == 8) {
                            lines[0] = self2.texts[2][0];
                            lines[1] = self2.texts[2][1];
                        } else if (self2.selected == 9) {
                            if (self2.remaining > 0) {
                                lines[0] = self2.texts[1][0];
                                lines[1] = self2.texts[1][1];
                            } else {
                                lines[0] = self2.texts[3][0];
                                lines[1] = self2.texts[3][1];
                            }
                        }
                        break;

                    case 2:
                        // An unlocked bonus item overrides the grid texts whatever is selected.
                        // Slot 9, checked afterwards, overrides everything in mode 2.
                        if (self2.unlocked[8] == 1) {
                            lines[0] = self2.texts[8][0];
                            lines[1] = self2.texts[8][1];
                        } else if (self2.selected >= 0 && self2.selected <= 7) {
                            if (self2.unlocked[self2.selected] == 1) {
                                lines[0] = self2.texts[7][0];
                                lines[1] = self2.texts[7][1];
                            } else {
                                lines[0] = self2.texts[6][0];
                                lines[1] = self2.texts[6][1];
                            }
                        } else if (self2.selected == 8) {
                            if (self2.tier == 4) {
                                lines[0] = self2.texts[5][0];
                                lines[1] = self2.texts[5][1];
                            } else {
                                lines[0] = self2.texts[4][0];
                                lines[1] = self2.texts[4][1];
                            }
                        }

                        if (self2.selected == 9) {
                            lines[0] = self2.texts[9][0];
                            lines[1] = self2.texts[9][1];
                        }
                        break;
                }

                // Centres the footer text in the 30-pixel bar. With a 14-pixel font, footerY = 266
                // + 8 = 274.
                int footerY = y1 + (y0 - GameResources.fontHeight) / 2;
                g2.setColor(14327619);
                // The two text halves are joined with no separator before scrolling.
                UiPainter.drawScrollingText(g2,
                        new StringBuffer().append(lines[0]).append(lines[1]).toString(),
                        2048595, 14327619, 0, footerY, 240, (byte) 3, false);
                break;
            default:
                return;
        }
    }

    public final void handleKey(int keyCode) {
        switch (this.state) {
            case 0:
                return;
            case 1:
                // An open popup swallows every key.
                if (this.game.popup.isShowing()) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                        releasePanels();
                        return;
                    case -6:
                    case -5:
                        confirm();
                        return;
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        navigate(keyCode);
                        return;
                    // Key 48 opens the detail view. In mode 1 it applies only to slots 0 to 7. In
                    // mode 2 it applies to slots 0 to 7 from items and to slot 8 from bonusItems,
                    // all only when the slot is unlocked.
                    case 48: {
                        if (unlocked[selected] == 1) {
                            if (mode != 1 || selected < 0 || selected > 7) {
                                if (mode != 2 || selected < 0 || selected > 8) {
                                    return;
                                }
                                if (selected == 8) {
                                    applyItem(bonusItems, 0);
                                    return;
                                }
                            }
                            applyItem(items, selected);
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Setting state 0 stops both painting and key handling until the next 633 reply.
     */
    public final void releasePanels() {
        this.state = 0;
        this.selected = 0;
        goToDefault();
    }

    /**
     * Copies columns 4, 2, 3 and 5 into the game's detail fields. It then requests view type 4
     * with column 1 as a byte and column 0 as an int.
     */
    private void applyItem(String[][] items, int index) {
        this.game.detailName = items[index][4];
        this.game.detailIcon = Integer.parseInt(items[index][2]);
        this.game.detailColor = Integer.parseInt(items[index][3]);
        this.game.detailValue = Short.parseShort(items[index][5]);
        this.game.requestItemView((byte) 4, Byte.parseByte(items[index][1]), Integer.parseInt(items[index][0]));
    }

    /**
     * Mode 1 uses the fixed table and mode 2 the mutable one; any other mode jumps to slot 0. A -1
     * entry leaves the selection unchanged. Example: in mode 1 from slot 4, key -1 reads
     * navLeftTable[4][0] = 0 and selects slot 0.
     */
    private void navigate(int keyCode) {
        int i;
        if (this.mode == 1) {
            i = lookupNeighbor(keyCode, this.navLeftTable[this.selected]);
        } else {
            i = this.mode == 2 ? lookupNeighbor(keyCode, this.navTable[this.selected]) : 0;
        }

        this.selected = i == -1 ? this.selected : i;
    }

    /**
     * Maps key codes -1 to -4 onto table columns 0 to 3. The default of 0 is never reached from
     * navigate, because handleKey passes only those four codes.
     */
    private static int lookupNeighbor(int keyCode, int[] navTable) {
        switch (keyCode) {
            case -4:
                return navTable[3];
            case -3:
                return navTable[2];
            case -2:
                return navTable[1];
            case -1:
                return navTable[0];
            default:
                return 0;
        }
    }

    /**
     * Mode 1 sends action 1 only for slots 8 and 9, appending 1,0 for slot 8 or 0,1 for slot 9.
     * Mode 2 sends action 2 with the slot index, but only for a locked slot. Any other mode sends
     * action 0 with option 1 without entering the waiting mode.
     */
    public final void confirm() {
        if (this.mode == 1) {
            if (this.selected == 9 || this.selected == 8) {
                sendAction(GameContext.MODE_WAITING, (byte) 1, this.flag, (byte) 0, this.game.hero.unitId);
                if (this.selected == 9) {
                    this.painter.writeByte((byte) 0);
                    this.painter.writeByte((byte) 1);
                } else if (this.selected == 8) {
                    this.painter.writeByte((byte) 1);
                    this.painter.writeByte((byte) 0);
                }
                this.dialogs.send(633, this.painter.toByteArray());
                return;
            }
            return;
        }

        if (this.mode == 2) {
            if (this.unlocked[this.selected] == 0) {
                sendAction(GameContext.MODE_WAITING, (byte) 2, this.flag, (byte) 0, this.game.hero.unitId);
                this.painter.writeByte((byte) this.selected);
                this.dialogs.send(633, this.painter.toByteArray());
            }
            return;
        }

        sendAction((byte) -1, (byte) 0, (byte) 1, (byte) 0, this.game.hero.unitId);
        this.dialogs.send(633, this.painter.toByteArray());
    }

    /**
     * Rewinds the shared buffer so it holds only this request, then writes the action, option and
     * value bytes and the player id. Callers append extra bytes afterwards and send toByteArray().
     * A waitState of -1 skips the mode change.
     */
    private void sendAction(byte waitState, byte action, byte option, byte value, int playerId) {
        if (waitState != -1) {
            this.game.setMode(waitState);
        }
        this.painter.rewind();
        this.painter.writeByte(action);
        this.painter.writeByte(option);
        this.painter.writeByte(value);
        this.painter.writeInt(playerId);
    }

    public final void handleMessage(int messageType) {
        switch (messageType) {
            case 633: {
                // Mode 0 ends the waiting mode set when the request was sent.
                this.game.setMode((byte) 0);
                this.state = 1;
                this.mode = this.renderer.readByte();
                this.flag = this.renderer.readByte();
                byte selected;
                // A selection byte of -1 keeps the current slot.
                if ((selected = this.renderer.readByte()) != -1) {
                    this.selected = selected;
                }

                // With flag 1 the method returns before reading items, so items, unlocked and
                // texts from the previous reply stay in use.
                if (this.flag == 1) {
                    this.showMessage(this.renderer.readString(), 633);
                    return;
                }
                switch (this.mode) {
                    case 1: {
                        this.remaining = this.renderer.readByte();
                        byte count;
                        // Mode 1 layout: remaining, item count, item rows. Every one of the ten
                        // slots is then marked unlocked, including buttons 8 and 9.
                        this.items = new String[count = this.renderer.readByte()][9];
                        for (int index = 0; index < count; index++) {
                            readItem(index, this.items);
                        }
                        this.unlocked = new int[10];
                        for (int index = 0; index < this.unlocked.length; index++) {
                            this.unlocked[index] = 1;
                        }
                        break;
                    }
                    case 2: {
                        byte count;
                        this.items = new String[count = this.renderer.readByte()][9];
                        this.unlocked = new int[10];
                        this.navTable[8][1] = -1;
                        this.navTable[8][3] = -1;
                        // Mode 2 layout: per slot, an unlocked byte followed by item data only
                        // when it equals 1. Then come count, cost, tier, the bonus flag, and the
                        // bonus item only when that flag is 1. The read order must match the reply
                        // exactly.
                        for (int index = 0; index < count; index++) {
                            this.unlocked[index] = this.renderer.readByte() == 1 ? 1 : 0;
                            if (this.unlocked[index] != 1) {
                                continue;
                            }
                            readItem(index, this.items);
                            this.navTable[8][1] = 9;
                            this.navTable[8][3] = 9;
                        }
                        this.count = this.renderer.readByte();
                        this.cost = this.renderer.readInt();
                        this.tier = this.renderer.readByte();
                        this.unlocked[8] = this.renderer.readByte();
                        this.bonusItems = new String[1][9];
                        if (this.unlocked[8] == 1) {
                            readItem(0, this.bonusItems);
                            break;
                        }
                        break;
                    }
                }

                break;
            }
            case 635: {
                byte count;
                // A zero or negative count only leaves the waiting mode; nothing is parsed or
                // requested.
                if ((count = this.renderer.readByte()) > 0) {
                    this.prices = new String[count][3];
                    for (int index = 0; index < count; index++) {
                        this.prices[index][0] = String.valueOf(this.renderer.readByte());
                        this.prices[index][1] = String.valueOf(this.renderer.readByte());
                        this.prices[index][2] = this.renderer.readString();
                    }
                    byte count2;
                    this.texts = new String[count2 = this.renderer.readByte()][];
                    if (count2 > 0) {
                        for (int index = 0; index < count2; index++) {
                            String message = this.renderer.readString();
                            // Each text is split at '|' and wrapped to 240 pixels; paint uses the
                            // first two pieces.
                            this.texts[index] = TextUtil.splitByCharAndWidth(message, 240, '|');
                        }
                    }

                    // Once the texts are stored, the first 633 request goes out, using the first
                    // price row's first byte as its value.
                    sendAction(GameContext.MODE_WAITING, (byte) 0, (byte) 0,
                            Byte.parseByte(this.prices[0][0]), this.game.hero.unitId);
                    this.dialogs.send(633, this.painter.toByteArray());
                } else {
                    this.game.setMode((byte) 0);
                }

                break;
            }
        }
    }

    /**
     * Reply layout: short, short, short, byte, string, short, int, byte, byte. Column 6 is the
     * number drawn on the slot, column 7 the arrow flag, and column 8 is not used for drawing.
     */
    private void readItem(int index, String[][] items) {
        items[index][0] = String.valueOf(this.renderer.readShort());
        items[index][1] = String.valueOf(this.renderer.readShort());
        items[index][2] = String.valueOf(this.renderer.readShort());
        items[index][3] = String.valueOf(this.renderer.readByte());
        items[index][4] = this.renderer.readString();
        items[index][5] = String.valueOf(this.renderer.readShort());
        items[index][6] = String.valueOf(this.renderer.readInt());
        items[index][7] = String.valueOf(this.renderer.readByte());
        items[index][8] = String.valueOf(this.renderer.readByte());
        // The icon is cached once per item as it is read, from the icon column.
        GameUtil.storeIcon(GameContext.iconCache, Short.parseShort(items[index][2]));
    }

    /**
     * Two rectangles 1 and 2 pixels outside a 20x20 slot.
     */
    private static void drawCursor(Graphics g, int x, int y) {
        g.setColor(16771916);
        g.drawRect(x - 1, y - 1, 21, 21);
        g.drawRect(x - 2, y - 2, 23, 23);
    }

    protected final void clearPanels() {
        super.clearPanels();
    }

    /**
     * Column 2 is drawn as the slot text. A value of 10 or more starts 4 pixels further left (x +
     * 7 instead of x + 11) so two digits fit; 0 or less draws no number. Column 7 equal to "1"
     * places the arrow image at the slot's top right.
     */
    private void drawItem(Graphics g, int row, int col, int x, int y, int colorIndex, String[][] items) {
        this.screenManager.drawColoredText(items[(row << 2) + col][2], x, y, g, GameTables.colors[colorIndex], GameTables.tints[colorIndex], 0, false);
        int value = Integer.parseInt(items[(row << 2) + col][6]),
                val1 = items[(row << 2) + col][7].equals("1") ? 1 : 0;
        items[(row << 2) + col][8].equals("1");

        if (value > 0) {
            if (value >= 10) {
                UiPainter.drawNumber(x + 7, y + 11, value, g);
            } else {
                UiPainter.drawNumber(x + 11, y + 11, value, g);
            }
        }

        if (val1 != 0) {
            g.drawImage(ItemSlot.arrowImage, x + 11, y, 20);
        }
    }
}

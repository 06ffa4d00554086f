/*
 * Runs a crafting exchange with the server through commands 607 and 608. Command 607 sends the
 * chosen index from the bag's armor list, or -1 for none. Its reply fills the title, the label
 * list and the requirement text, plus either the indices that may be chosen or the extra item, the
 * multiplier range and per-ingredient numbers. Command 608 sends the index, the multiplier and a
 * choice byte, and its reply either ends the exchange or marks it pending. releasePanels puts the
 * bag into list slot 0, paint draws the info box above it, and handleKey moves a focus mode
 * between the list (0), the chosen slot (1), the extra slot (2) and the multiplier counter (3).
 */
import javax.microedition.lcdui.Graphics;

public final class CraftScreen2 extends BaseScreen2 {
    /**
     * Y where the upper info box ends and the lower list panel begins; paint and releasePanels
     * both split the area down to y 296 here.
     */
    private static final int headerHeight = LayoutConstants.panelBottom;
    /**
     * Focus mode: 0 list, 1 chosen-item slot, 2 extra-item slot, 3 multiplier counter; it is
     * changed through setMode2 so the list focus follows it.
     */
    private byte mode;
    private ItemDef extraItem;

    private int[] ingredientAmounts;

    private String[] requirementLines;
    /**
     * True after a 608 reply with result 2, until a later result, setActive(false) or clearPanels;
     * setActive reads it to pick the choice byte.
     */
    private boolean pending;
    /**
     * Multiplier sent with 608; 0 and 1 give the same requirement text, because
     * rebuildRequirements only scales amounts when it is above 0.
     */
    private byte multiplier;
    /**
     * One more than the byte the server sends, so the increment key cycles the multiplier through
     * 0 to limit - 1.
     */
    private byte multiplierLimit;
    private int[] itemQuantities;

    private byte ingredientCount;
    private String[] ingredientNames;
    private String title;
    private String[] itemNames;
    /**
     * Index into game.bag.armors of the chosen entry, or -1 when nothing is chosen; both requests
     * send it.
     */
    private byte selectedIndex;
    /**
     * Indices into game.bag.armors that stay selectable; it is filled by a 607 reply whose
     * selected index is -1, and releasePanels needs at least one entry.
     */
    private byte[] itemCounts;
    /**
     * X of the slot column; starts at 120 and is recomputed on each paint from the width of the
     * last label.
     */
    private int labelX = 120;

    public CraftScreen2(GameContext game) {
        super(game);
        this.selectedIndex = -1;
    }

    public final void paint(Graphics g) {
        if (super.screenManager.paintOverlay(g))
            return;
        UiPainter.drawHeaderScreen(this.title, g);
        UiPainter.drawFooterText(
                mode == 3
                        ? "Phím mũi tên để điều chỉnh số lượng"
                        : "'0 'Key để nhanh chóng xem",
                g);
        int itemIndex = 0;
        final int lineHeight = GameResources.fontHeight;
        int firstSlotY = 28;
        int secondSlotY = 28;
        final int offset = 0;
        UiPainter.drawBoxWithShadow(0, 28, 240, headerHeight - 28, 2048595, g);
        // itemNames must hold at least one entry, because the last one fixes both the slot column
        // and the counter row.
        final int cnt = this.itemNames.length;
        UiPainter.drawStringList(g, this.itemNames, 10, 32, 14327619, 0, cnt);
        final String lastLine = this.itemNames[cnt - 1];
        // The slot column sits 4 pixels right of the last label; e.g. a 50-pixel label gives
        // labelX 64, the counter at 84 and the mode-3 frame at 94.
        this.labelX = 10 + GameResources.smallFont.stringWidth(lastLine) + 4;
        UiPainter.drawSlotBox(this.labelX, 32, g);
        UiPainter.drawSlotBox(this.labelX, lineHeight + 32, g);
        // Slot boxes are always drawn; they are filled only once an item is chosen, and the second
        // one only when the reply carried an extra item.
        if (this.selectedIndex > -1) {
            firstSlotY = 32;
            itemIndex = this.selectedIndex;
            final ItemDef item = super.game.bag.armors[itemIndex];
            super.screenManager.drawItemSlot(this.labelX, 32, g, item, false, true);
            UiPainter.drawTextLine(item.name, this.labelX + 20, 32, 0, -1, 14327619, g);
            if (this.extraItem != null) {
                secondSlotY = lineHeight + 32;
                super.screenManager.drawItemSlot(this.labelX, secondSlotY, g, this.extraItem, false, true);
                UiPainter.drawTextLine(this.extraItem.name, this.labelX + 20, secondSlotY, 0, -1,
                        14327619, g);
            }
        }
        // The counter shares the row of the last label; e.g. 3 labels with a 12-pixel font put it
        // at 32 + 24 = 56, with the heading one line below.
        final int counterY = 32 + lineHeight * (cnt - 1);
        final int cornerY = counterY;
        UiPainter.drawCounterValue(g, this.multiplier, this.labelX + 20, counterY, false);
        final int requirementY = counterY + lineHeight;
        UiPainter.drawTextLine("Cần phải:", 10, requirementY, 0, -1, 7590856, g);
        // requirementLines must be set here: a 607 reply without a selection sets it, and with a
        // selection releasePanels rebuilds it.
        UiPainter.drawStringList(g, this.requirementLines, 10, requirementY + lineHeight, 7590856, 0,
                this.requirementLines.length);
        UiPainter.drawBoxWithShadow(0, headerHeight, 240, 296 - headerHeight, 2048595, g);
        super.textPanel.paint(g);
        // The mode picks the focus frame: 1 and 2 frame a slot, 3 frames the counter 30 pixels
        // right of the slot column, and 0 draws none.
        switch (this.mode) {
            default:
                return;
            case 1: {
                UiPainter.drawCornerFrameDefault(this.labelX, firstSlotY, (byte) 1, g);
                return;
            }
            case 2: {
                UiPainter.drawCornerFrameDefault(this.labelX, secondSlotY, (byte) 1, g);
                return;
            }
            case 3:
                break;
        }
        UiPainter.drawCornerFrameDefault(this.labelX + 20 + 10, cornerY, (byte) 1, g);
    }

    /**
     * Only state 2 acts: it resets the screen and sends 607 with index -1, which clearPanels has
     * just set, starting the exchange again from no selection.
     */
    public final void handleState(final short state) {
        switch (state) {
            case 2: {
                this.clearPanels();
                this.sendSelectRequest();
            }
            default: {
            }
        }
    }

    /**
     * Fills list slot 0 with the bag's armors, checks them all and then unchecks those named in
     * itemCounts, so only those entries can be picked in mode 0.
     */
    public final void releasePanels() {
        super.showTextPanel("data/ui/SinglePack.bin");
        final AttachmentSlot slot = super.screenManager.getSlot(0);
        slot.renderer = super.screenManager;
        slot.y = (short) (CraftScreen2.headerHeight + 4);
        slot.height = (short) (296 - CraftScreen2.headerHeight);
        slot.setItems(super.game.bag.armors);
        slot.checkAll();
        for (int i = 0; i < this.itemCounts.length; ++i)
            slot.setChecked(this.itemCounts[i], false);
        // Highlights the first selectable entry; when an item is already chosen, the highlight
        // moves to it and focus goes to the multiplier counter.
        slot.selectSlot(this.itemCounts[0]);
        super.screenManager.updateItemView((byte) 2);
        if (this.selectedIndex > -1) {
            this.rebuildRequirements();
            slot.selectSlot(this.selectedIndex);
            this.setMode2((byte) 3);
        } else
            this.setMode2((byte) 0);
        // A chosen item starts at multiplier 1; with nothing chosen it is 0.
        this.multiplier = (byte) (this.selectedIndex > -1 ? 1 : 0);
    }

    /**
     * Asks for confirmation under id 608 once an item is chosen; without one it only shows a
     * status line.
     */
    private void showPrompt() {
        if (this.selectedIndex > -1) {
            super.showMessage("Chắc chắn bạn muốn được tổng hợp?", 608);
            return;
        }
        super.showStatus("Xin vui lòng chọn các nguyên liệu thô");
    }

    public final void handleKey(final int keyCode) {
        if (super.screenManager.handlePopupInput())
            return;
        // -7 leaves the screen in every mode; -6 shows the prompt and then still goes through the
        // mode handling below.
        if (keyCode == -7) {
            this.goToDefault();
            return;
        }
        if (keyCode == -6)
            this.showPrompt();
        switch (this.mode) {
            case 0: {
                super.textPanel.handleKey(keyCode);
                switch (keyCode) {
                    case -5: {
                        final AttachmentSlot slot = super.screenManager.getSlot(0);
                        // Checked entries are those outside itemCounts; picking an unchecked one
                        // stores its index and sends 607 for its details.
                        if (!slot.isChecked(slot.getSelectedIndex())) {
                            this.selectedIndex = slot.getSelectedIndex();
                            this.sendSelectRequest();
                            return;
                        }
                        super.showStatus("Xin vui lòng chọn các nguyên liệu thô");
                        return;
                    }
                    // Key 48 passes the highlighted entry to game.useItem, but only when that
                    // entry is selectable.
                    case 48: {
                        final AttachmentSlot slot2 = super.screenManager.getSlot(0);
                        if (!slot2.isChecked(slot2.getSelectedIndex()))
                            super.game.useItem(slot2.getSelectedItem());
                        break;
                    }
                }
                return;
            }
            case 1: {
                // -5 returns focus to the list, and -2 moves it to the counter; other keys do
                // nothing here.
                switch (keyCode) {
                    case -5: {
                        this.setMode2((byte) 0);
                        return;
                    }
                    case 48: {
                        super.game.useItem(super.screenManager.getSlot(0).getSelectedItem());
                        return;
                    }
                    case -2: {
                        this.setMode2((byte) 3);
                    }
                    default: {
                    }
                }
                return;
            }
            case 2: {
                // -1 goes back to the chosen-item slot, -2 to the counter, and key 48 passes the
                // extra item to game.useItem.
                switch (keyCode) {
                    case -1: {
                        this.setMode2((byte) 1);
                        return;
                    }
                    case -5: {
                        this.showPrompt();
                        return;
                    }
                    case 48: {
                        super.game.useItem(this.extraItem);
                        return;
                    }
                    case -2: {
                        this.setMode2((byte) 3);
                    }
                    default: {
                    }
                }
                return;
            }
            case 3: {
                switch (keyCode) {
                    case -5: {
                        this.showPrompt();
                        return;
                    }
                    case -3: {
                        // Decrement stops at 1: multiplier 3 becomes 2, 1 stays 1, and 0 also
                        // stays 0; a limit above 0 is set only by a reply with a selection.
                        if (this.multiplierLimit > 0) {
                            this.multiplier = this.multiplier > 1 ? (byte) (this.multiplier - 1)
                                    : this.multiplier;
                            this.rebuildRequirements();
                            return;
                        }
                        return;
                    }
                    case -4: {
                        // Increment wraps modulo multiplierLimit; with limit 6 (server byte 5), 5
                        // goes to 0, which rebuildRequirements shows the same as 1.
                        if (this.multiplierLimit > 0) {
                            ++this.multiplier;
                            this.multiplier %= this.multiplierLimit;
                            this.rebuildRequirements();
                            return;
                        }
                        return;
                    }
                    case -1: {
                        // -1 moves focus to the extra-item slot.
                        this.setMode2((byte) 2);
                    }
                    default: {
                    }
                }
            }
        }
    }

    /**
     * On activation sends 608 with choice 1 if a reply left the exchange pending, otherwise -1; on
     * deactivation a pending exchange is cleared and answered with choice 0.
     */
    public final void setActive(final boolean active) {
        if (active) {
            this.sendCraftRequest(this.pending ? ((byte) 1) : -1);
            return;
        }
        if (this.pending) {
            this.pending = false;
            this.sendCraftRequest((byte) 0);
        }
    }

    public final void onCommand(final int command) {
        // Command 607 opens screen 170; other commands are ignored.
        switch (command) {
            case 607: {
                super.openScreen((short) 170);
            }
            default: {
            }
        }
    }

    /**
     * Reads each reply field by field in the order the server writes them, so any change here must
     * match that layout exactly.
     */
    public final void handleMessage(final int messageId) {
        switch (messageId) {
            case 607: {
                final CraftScreen2 gameScreen = this;
                // A false flag drops to mode 0 and skips the body; both paths then read the
                // trailing status string.
                if (gameScreen.renderer.readBoolean()) {
                    this.setMode(GameContext.MODE_READY);
                    gameScreen.title = gameScreen.renderer.readString();
                    gameScreen.itemNames = new String[gameScreen.renderer.readByte()];
                    for (int i = 0; i < gameScreen.itemNames.length; ++i)
                        gameScreen.itemNames[i] = gameScreen.renderer.readString();
                    gameScreen.selectedIndex = gameScreen.renderer.readByte();
                    // Index -1 carries a fixed requirement text and the selectable indices; any
                    // other index carries the extra item, the multiplier range and, per
                    // ingredient, its name, held quantity and base amount.
                    if (gameScreen.selectedIndex == -1) {
                        gameScreen.requirementLines = TextUtil.wrapByWidth(gameScreen.renderer.readString(),
                                220);
                        gameScreen.itemCounts = new byte[gameScreen.renderer
                                .readByte()];
                        for (int i = 0; i < gameScreen.itemCounts.length; ++i)
                            gameScreen.itemCounts[i] = gameScreen.renderer.readByte();
                    } else {
                        gameScreen.extraItem = gameScreen.game.createItem(true);
                        gameScreen.multiplierLimit = gameScreen.renderer.readByte();
                        final CraftScreen2 screen = gameScreen;
                        // Stored one above the sent value so the modulo in handleKey can reach the
                        // sent value: sent 5 allows 0 to 5.
                        ++screen.multiplierLimit;
                        final byte count;
                        gameScreen.ingredientCount = (count = gameScreen.renderer.readByte());
                        // A count of 0 or less leaves the arrays untouched, and
                        // rebuildRequirements then builds an empty text.
                        if (count > 0) {
                            gameScreen.ingredientNames = new String[count];
                            gameScreen.itemQuantities = new int[count];
                            gameScreen.ingredientAmounts = new int[count];
                            for (int i = 0; i < count; ++i) {
                                gameScreen.ingredientNames[i] = gameScreen.renderer
                                        .readString();
                                gameScreen.itemQuantities[i] = gameScreen.renderer
                                        .readInt();
                                gameScreen.ingredientAmounts[i] = gameScreen.renderer
                                        .readInt();
                            }
                        }
                    }
                } else
                    this.setMode((byte) 0);
                this.showStatus(this.renderer.readString());
                break;
            }
            case 608: {
                this.setMode(GameContext.MODE_READY);
                final byte result = this.renderer.readByte();
                final String s = this.renderer.readString();
                // Result -1, 0 or 1 ends the exchange with a status line; 2 asks again under id
                // 608 and marks it pending; other results change nothing.
                switch (result) {
                    default:
                        return;
                    case -1:
                    case 0:
                    case 1: {
                        this.pending = false;
                        this.showStatus(s);
                        return;
                    }
                    case 2:
                        break;
                }
                super.showMessage(s, 608);
                this.pending = true;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sends the index, multiplier and choice byte as 608 and puts the game into waiting mode;
     * returns the result of dialogs.send.
     */
    private boolean sendCraftRequest(final byte choice) {
        this.setMode(GameContext.MODE_WAITING);
        this.painter.rewind();
        this.painter.writeByte(this.selectedIndex);
        this.painter.writeByte(this.multiplier);
        this.painter.writeByte(choice);
        return super.dialogs.send(608, this.painter.toByteArray());
    }

    /**
     * Builds one entry per ingredient: name, held quantity, '/', needed amount and a full-width
     * semicolon, wrapped to 220 pixels; e.g. quantity 3, base 2 and multiplier 4 give the name
     * followed by 3/8.
     */
    private void rebuildRequirements() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.ingredientCount; ++i) {
            sb.append(this.ingredientNames[i]);
            sb.append(this.itemQuantities[i]);
            sb.append("/");
            sb.append(
                    this.multiplier > 0 ? (this.ingredientAmounts[i] * this.multiplier)
                            : this.ingredientAmounts[i]);
            sb.append("；");
        }
        this.requirementLines = TextUtil.wrapByWidth(sb.toString(), 220);
    }

    /**
     * Sends 607 with only the chosen index (-1 when nothing is chosen) and waits for
     * handleMessage.
     */
    private boolean sendSelectRequest() {
        this.setMode(GameContext.MODE_WAITING);
        this.painter.rewind();
        this.painter.writeByte(this.selectedIndex);
        return super.dialogs.send(607, this.painter.toByteArray());
    }

    /**
     * Stores the mode and gives slot 0 focus only in mode 0.
     */
    private void setMode2(final byte mode) {
        super.screenManager.getSlot(0).setFocus((this.mode = mode) == 0);
    }

    /**
     * Resets every per-exchange field, including the selection to -1, and empties the shared
     * GameContext.iconCache.
     */
    protected final void clearPanels() {
        super.clearPanels();
        this.pending = false;
        this.selectedIndex = -1;
        this.multiplier = 0;
        this.extraItem = null;
        this.multiplierLimit = 0;
        this.ingredientCount = 0;
        this.ingredientNames = null;
        this.itemQuantities = null;
        this.ingredientAmounts = null;
        this.itemCounts = null;
        this.requirementLines = null;
        GameContext.iconCache.clear();
    }

    public final boolean isPending() {
        return this.pending;
    }
}

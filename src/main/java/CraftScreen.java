/*
 * Runs a two-screen production interface whose content comes from server messages. Screen 140
 * moves through a state byte: a category table (0), a grid of slots or item kinds (1), a list of
 * producible entries (2), and a row-based detail view (3 or 8), with a popup (5) layered over the
 * detail view. Screen 136 shows one table of entries (state 4) and can open the same detail view.
 * Each request is written into painter and sent through dialogs.send under a numeric id. Replies
 * arrive in handleMessage, which reads them from renderer, fills the parallel arrays held in
 * fields, and calls setState to rebuild the panel that the next paintScreen and handleInput calls
 * depend on.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * Every public entry point switches first on the screen id (136 or 140) and then on state, so
 * paintScreen, handleInput and setState must agree on which states exist for each screen.
 */
public final class CraftScreen extends BaseScreen2 {
    private static final String[] titles = {"Để tạo", "Alchemy", "Tổng hợp", "Bộ sưu tập"};
    private static final String[] hints = {"Bạn cần xây dựng các bộ phận của thiết bị", "Bạn cần tinh chỉnh loại của sự bất tử", "Bạn cần phải tổng hợp những loại vật liệu"};
    private static final String[] descriptions = {"Có thể tạo ra nhiều loại vũ khí, áo giáp, đồ trang sức, và các thiết bị, tiêu thụ khoáng sản, gỗ và các vật liệu khác", "Bất tử, và tiêu thụ nguyên liệu thảo dược có thể được sản xuất", "Quặng, gỗ, dược thảo dựa trên một tổng hợp của vật liệu tiên tiến", "Có thể được thu thập trên bản đồ quặng, gỗ, các loại thảo mộc, và nhận được để tạo ra các vật liệu giả kim thuật"};
    private static final String[][] itemNames = {{"Phục hồi Dược", "Các tính chất của dược phẩm", "Đặc biệt Dược"}, {"Các loại thảo mộc", "Gỗ", "Quặng"}};
    /**
     * Each row runs parallel to the matching row of itemNames (three entries each). Category 1
     * uses row 0 and category 2 uses row 1, because setState indexes with categoryIndex - 1.
     */
    private static final short[][] iconIds = {{1027, 1014, 6101}, {6023, 6022, 6021}};
    private static final String[] slotNames = {"Arms", "Đầu", "Vai", "Ngực", "Cổ tay", "Vòng eo", "Chân", "Chân", "Cloak", "Vòng", "Phụ kiện"};
    /**
     * Runs parallel to slotNames position by position (eleven entries each). The value is used
     * both as the icon tile drawn in the grid and as the sub-index sent by sendUse for category 0.
     */
    private static final byte[] slotIndices = {4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10};
    private String[] currentItems;
    /**
     * Grid shape for state 1, set by setState(1): two columns over slotNames for category 0, one
     * column over three item kinds otherwise.
     */
    private byte columns, itemCount;
    private Image[] icons;
    private byte categoryIndex;
    /**
     * State to return to when the detail view is left with the back key; setState records it only
     * on forced entry into state 3 or 8.
     */
    private byte savedState;
    /**
     * names, itemIds, quantities and qualities are parallel by row index. Message 459 fills all
     * four; message 453 fills every one except quantities, which stays as it was.
     */
    private String[] names;
    private int[] quantities;
    private int[] itemIds;
    private byte[] qualities;
    /**
     * Second-column texts of the category table, one per row, filled by message 588 and required
     * before state 0 is built.
     */
    private String[] valueTexts;
    private ItemDef[] outfitParts = null;
    private ItemDef[] requiredMaterials = null;
    private byte rowIndex = 0;
    /**
     * rowLabels, rowColors and rowFlags are parallel, one entry per detail row, sized and filled
     * by message 456. rowFlags packs the row kind, sub-kind and item index as set by setRow.
     */
    private String[] rowLabels;
    private int[] rowColors;
    private short[] rowFlags;
    /**
     * Last code passed to sendSelect, reused when the list is paged and when a 460 reply asks for
     * a refresh.
     */
    private short requestCode;
    /**
     * Item id of the last sendCraft call; sendCommand sends it again, so a command always refers
     * to the most recently requested item.
     */
    private int actionArg;
    /**
     * entryCount is the number of list positions reported by the server, focusIndex is the current
     * one (sent with each list request and drawn on the slider track), and cursorIndex is the
     * selected grid cell.
     */
    private byte entryCount, focusIndex, cursorIndex;
    /**
     * tabIndex is the highlighted popup choice in state 5 (0 to 2); subIndex is the second byte
     * sent by sendUse.
     */
    private byte state, tabIndex, subIndex;

    public CraftScreen(GameContext gc) {
        super(gc);
    }

    /**
     * Painting has no side effects. States without a case draw nothing, so a screen id and state
     * pair with no branch leaves the frame as it was.
     */
    public final void paintScreen(Graphics graphics, short screenId) {
        switch (screenId) {
            case 136:
                switch (state) {
                    case 4:
                        UiPainter.drawScreenWithHeader("Kỹ năng sống học tập danh sách", "Học tập", "Quay trở lại", graphics);
                        if (textPanel != null) {
                            // Places the slider track above the footer; with a font height of 12
                            // this gives 320 - 12 - 24 - 1 = 283.
                            int hintY = 320 - GameResources.fontHeight - 24 - 1;
                            textPanel.paint(graphics);
                            UiPainter.drawSliderTrack(graphics, focusIndex, entryCount, 120, hintY, false);
                            UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
                        }
                        return;
                    case 7:
                    default:
                        return;
                    case 8:
                        drawDetailScreen(graphics);
                        return;
                }
            case 140:
                switch (state) {
                    case 0:
                        UiPainter.drawHeaderScreen("Kỹ năng", graphics);
                        if (textPanel != null) {
                            textPanel.paint(graphics);
                        }
                        // The description box holds two text lines plus 2 px and ends at y 296.
                        // With a font height of 12 it is 26 px tall and starts at y 270.
                        int detailHeight = (GameResources.fontHeight << 1) + 2;
                        int detailY = 296 - detailHeight;
                        // The selected table row doubles as the index into descriptions; the table
                        // rows come from titles, which has the same four entries.
                        short skillIdx = ((TableView) textPanel.getItem(textPanel.focusId)).getSelected();
                        drawSection(graphics, descriptions[skillIdx], detailY, detailHeight);
                        return;
                    case 1:
                        UiPainter.drawHeaderScreen(titles[categoryIndex], graphics);
                        byte rowHeight = LayoutConstants.paddingSmall;
                        // hints has only three entries; handleInput lets categoryIndex reach state
                        // 1 only when it is below 3, which keeps this index in range.
                        drawSection(graphics, hints[categoryIndex], 28, rowHeight);
                        // Two columns give 120 px cells and one column gives 240 px cells. Each
                        // cell starts 10 px in from its column edge.
                        int cellWidth = 240 / columns;
                        int startY = 28 + rowHeight;
                        int spacing = LayoutConstants.paddingTiny;
                        int listHeight = 296 - startY;
                        UiPainter.drawBoxWithShadow(0, startY, 240, listHeight, 2048595, graphics);
                        startY += 4;
                        // row advances by whole grid rows and row / columns is the visual row
                        // number. For example, with two columns, item 5 is drawn at row = 4, col =
                        // 1, so x = 130 and y = startY + 2 * spacing.
                        for (int row = 0; row < itemCount; row += columns) {
                            for (int col = 0; col < columns; col++) {
                                if (row + col < itemCount) {
                                    int itemX = 10 + cellWidth * col;
                                    int itemY = startY + spacing * (row / columns);
                                    int itemIndex = row + col;
                                    UiPainter.drawSlotBox(itemX, itemY, graphics);
                                    // Category 0 draws a tile chosen by slotIndices. Categories 1
                                    // and 2 draw the images that setState loaded into icons,
                                    // offset 2 px inside the slot box.
                                    switch (categoryIndex) {
                                        case 0:
                                            UiPainter.drawSmallIconTile(itemX, itemY, slotIndices[itemIndex], graphics);
                                            break;
                                        case 1:
                                        case 2:
                                            graphics.drawImage(icons[itemIndex], itemX + 2, itemY + 2, 0);
                                            break;
                                    }
                                    UiPainter.drawTextLine(currentItems[itemIndex], itemX + 20, itemY, 0, -1, 14327619, graphics);
                                    if (cursorIndex == itemIndex) {
                                        UiPainter.drawCornerFrameDefault(itemX, itemY, (byte) 1, graphics);
                                    }
                                }
                            }
                        }
                        return;
                    case 2:
                        UiPainter.drawHeaderScreen(titles[categoryIndex], graphics);
                        if (textPanel != null) {
                            int hintY = 320 - GameResources.fontHeight - 24 - 1;
                            textPanel.paint(graphics);
                            UiPainter.drawSliderTrack(graphics, focusIndex, entryCount, 120, hintY, false);
                            UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
                        }
                        return;
                    case 3:
                        drawProduceScreen(graphics);
                        return;
                    case 5:
                        drawProduceScreen(graphics);
                        // Draws over the detail view. tabIndex marks one of three choices: choices
                        // 0 and 1 are sent as command bytes, and choice 2 goes back to state 3.
                        UiPainter.drawPopupMenu((short) 20, (short) 200, "Bạn có một vật liệu liên kết, chọn loại vật liệu", new String[]{"Chưa cam kết vật liệu", "Không quan trọng", "Quay trở lại"}, tabIndex, graphics);
                        return;
                    case 8:
                        drawDetailScreen(graphics);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Entering screen 140 forces state 0, which builds its table from valueTexts. Entering screen
     * 136 builds its table here from the arrays filled by message 459.
     */
    public final void loadScreen(short screenId) {
        switch (screenId) {
            case 136:
                setState((byte) 4, true);
                showTextPanel("/data/ui/commList2.bin");
                TableView table = (TableView) textPanel.getItem((byte) 0);
                // names, qualities, quantities and itemIds must already hold the 459 reply;
                // otherwise names.length fails.
                String[][] rows = new String[names.length][table.getColumnCount()];
                int[][] colors = new int[names.length][table.getColumnCount()];
                table.setHeaders(new String[]{"Tên", "Đánh giá"});
                // Splits the width in two, with the left column taking the rounded-down half. A
                // width of 201 gives 100 and 101.
                short wLeft = (short) (table.width >> 1);
                table.setColumnWidths(new short[]{wLeft, (short) (table.width - wLeft)}, table.width);

                for (byte i = 0; i < rows.length; i++) {
                    // Every row starts with the default color. A quality of 2 or 1 replaces it
                    // with one of two other colors.
                    colors[i] = new int[]{0x13DD47};
                    rows[i][0] = names[i];
                    if (2 == qualities[i]) {
                        colors[i] = new int[]{0xC0FEA6};
                    } else if (1 == qualities[i]) {
                        colors[i] = new int[]{0xFF0000};
                    }
                    // Wraps the quantity in the table's inline markup rather than writing it as
                    // plain text.
                    rows[i][1] = new StringBuffer().append("<$|0*").append(quantities[i]).append("|>").toString();
                }

                table.hasTitle = false;
                table.setRows(null, rows, colors, null);
                textPanel.setFocusId(table.style);
                textPanel.navMode = WidgetContainer.MODE_BOTH;
                return;
            case 140:
                setState((byte) 0, true);
                return;
            default:
        }
    }


    /**
     * Some branches call textPanel.handleKey before reading the selection, so a movement key
     * changes the selected row before that row is used.
     */
    public final void handleInput(int key, short screenId) {
        switch (screenId) {
            case 136:
                switch (state) {
                    case 4:
                        textPanel.handleKey(key);
                        TableView table = (TableView) textPanel.getItem(textPanel.focusId);
                        short sel = table.getSelected();
                        switch (key) {
                            case -7:
                                clearPanels();
                                // Leaving screen 136 drops every panel and array through
                                // clearPanels before opening screen 18.
                                openScreen((short) 18);
                                return;
                            case -6:
                            case -5:
                                // Sends the hero's unit id and the selected entry's item id under
                                // 460. The reply is handled in the 460 case of handleMessage.
                                int itemId = itemIds[sel];
                                setMode(GameContext.MODE_WAITING);
                                painter.rewind();
                                painter.writeInt(game.hero.unitId);
                                painter.writeInt(itemId);

                                dialogs.send(460, painter.toByteArray());
                                return;
                            case -4:
                                // Cycles through entryCount positions, wrapping at both ends. With
                                // 3 positions, 2 goes to 0 and 0 goes back to 2 via (-1 + 3) % 3.
                                // entryCount must be nonzero. Each change requests the list again
                                // with the stored requestCode.
                                focusIndex = (byte) (++focusIndex % entryCount);
                                sendSelect(requestCode);
                                return;
                            case -3:
                                focusIndex = (byte) (((--focusIndex) + entryCount) % entryCount);
                                sendSelect(requestCode);
                                return;
                            case 48:
                                // Requests the detail for the selected entry with condition 1. The
                                // 456 reply then opens the detail view in state 8 or the produce
                                // view in state 3.
                                sendCraft(itemIds[sel], (byte) 1);
                                return;

                        }
                        return;
                    case 5:
                    case 6:
                    case 7:
                    default:
                        return;
                    case 8:
                        handleRowKey(key);
                        return;
                }
            case 140:
                switch (state) {
                    case 0:
                        switch (key) {
                            case -7:
                                clearPanels();
                                goToDefault();
                                return;
                            case -6:
                            case -5:
                                // The selected row of the category table becomes categoryIndex.
                                // Rows 0 to 2 open the grid; row 3 only shows a status message.
                                categoryIndex = (byte) ((TableView) textPanel.getItem(textPanel.focusId)).getSelected();
                                if (categoryIndex < 3) {
                                    setState((byte) 1, true);
                                    return;
                                }
                                showStatus("Thụ động kỹ năng không hoạt động");
                                return;
                            default:
                                textPanel.handleKey(key);
                                return;
                        }
                    case 1:
                        switch (key) {
                            case -7:
                                setState((byte) 0, true);
                                return;
                            case -6:
                            case -5:
                                // Category 0 sends the slot value from slotIndices; the other
                                // categories send the cursor position itself. focusIndex is reset
                                // so the list request starts at position 0.
                                subIndex = (categoryIndex == 0) ? slotIndices[cursorIndex] : cursorIndex;
                                focusIndex = 0;
                                sendUse();
                                return;
                            case -4:
                                // Moves one cell with wraparound over itemCount.
                                cursorIndex = (byte) (++cursorIndex % itemCount);
                                return;
                            case -3:
                                cursorIndex = (byte) (((--cursorIndex) + itemCount) % itemCount);
                                return;
                            case -2:
                                // Moves one grid row, wrapping by modulo rather than by column.
                                // With 11 cells and 2 columns, cell 10 moves to (10 + 2) % 11 = 1.
                                cursorIndex = (byte) ((cursorIndex + columns) % itemCount);
                                return;
                            case -1:
                                cursorIndex = (byte) (((cursorIndex - columns) + itemCount) % itemCount);
                                return;
                            default:
                                return;
                        }
                    case 2:
                        textPanel.handleKey(key);
                        TableView table = (TableView) textPanel.getItem(textPanel.focusId);
                        short selRow = table.getSelected();
                        switch (key) {
                            case -7:
                                // Drops the list arrays but returns to the grid without forcing
                                // setState, so the grid's currentItems, icons and cursor are kept.
                                clearItems();
                                setState((byte) 1, false);
                                return;
                            case -6:
                            case -5:
                                // Condition 0 here and condition 1 on the 0 key; both store the
                                // item id in actionArg for later commands.
                                sendCraft(itemIds[selRow], (byte) 0);
                                return;
                            case -4:
                                focusIndex = (byte) (++focusIndex % entryCount);
                                sendUse();
                                return;
                            case -3:
                                focusIndex = (byte) (((--focusIndex) + entryCount) % entryCount);
                                sendUse();
                                return;
                            case 48:
                                sendCraft(itemIds[selRow], (byte) 1);
                                return;
                            default:
                                return;
                        }
                    case 3:
                        switch (key) {
                            case -6:
                            case -5:
                                // Command byte 2 asks to produce the item in actionArg. The reply
                                // is handled by handleMaterials.
                                sendCommand((byte) 2);
                                return;
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                            default:
                                // Movement keys, the back key and the 0 key on the detail rows are
                                // handled by handleRowKey.
                                handleRowKey(key);
                                return;
                        }
                    case 4:
                    case 6:
                    case 7:
                    default:
                        return;
                    case 5:
                        switch (key) {
                            case -7:
                                // Closes the popup without forcing setState, so savedState and the
                                // rows stay intact.
                                setState((byte) 3, false);
                                return;
                            case -6:
                            case -5:
                                // tabIndex 0 or 1 is sent as the command byte itself; any other
                                // value closes the popup.
                                switch (tabIndex) {
                                    case 0:
                                    case 1:
                                        sendCommand(tabIndex);
                                        return;
                                    default:
                                        setState((byte) 3, false);
                                        return;
                                }
                            case -4:
                            case -3:
                            default:
                                return;
                            case -2:
                                // Cycles the three popup choices with wraparound.
                                tabIndex = (byte) (++tabIndex % 3);
                                return;
                            case -1:
                                tabIndex = (byte) (((--tabIndex) + 3) % 3);
                                return;
                        }
                    case 8:
                        handleRowKey(key);
                        return;
                }
            default:
        }
    }

    /**
     * Maps action 459 to screen 136 and action 588 to screen 140, the same ids used by sendSelect
     * and sendRefresh.
     */
    public final void navigate(int action) {
        switch (action) {
            case 459:
                openScreen((short) 136);
                return;
            case 588:
                openScreen((short) 140);
                return;
            default:
        }
    }

    /**
     * Each case reads fields from renderer in the exact order the message was written. Reading one
     * field too many or too few shifts every later field.
     */
    public final void handleMessage(int msgId) {
        switch (msgId) {
            case 456:
                setMode((byte) 0);
                // Only a value of 1 carries a detail payload; any other value shows a status
                // message instead.
                byte dialog = renderer.readByte();
                if (dialog == 1) {
                    byte btn = renderer.readByte();
                    if (btn == 0) {
                        // The state is set before the rows are counted, so the state == 3 checks
                        // below see the new state. The forced call also records the previous state
                        // in savedState for the back key.
                        setState((byte) 3, true);
                    } else {
                        setState((byte) 8, true);
                    }
                    String requirements = renderer.readString();
                    // The requirement text is split at '|' and wrapped to 182 px, and each
                    // resulting line becomes one row.
                    String[] reqLines = TextUtil.splitByCharAndWidth(requirements, 182, '|');
                    int totalRows = reqLines.length;

                    // For each required part, the item is created first and then shorts are read
                    // for the current and required counts, followed by a third short.
                    byte outfitCount = renderer.readByte();
                    totalRows += outfitCount;
                    short[] itemPrices;
                    String[] itemCounts = new String[outfitCount];
                    if (outfitCount > 0) {
                        outfitParts = new ItemDef[outfitCount];
                        itemCounts = new String[outfitCount];
                        itemPrices = new short[outfitCount];
                        for (byte i = 0; i < outfitCount; i++) {
                            outfitParts[i] = game.createItem(false);
                            GameUtil.storeIcon(GameContext.iconCache, outfitParts[i].maxCount);
                            short current = renderer.readShort();
                            short required = renderer.readShort();
                            // Formats the count as "(current/required)". handleMaterials later
                            // relies on this exact shape when it rewrites the current count.
                            itemCounts[i] = new StringBuffer().append("(").append(current).append("/").append(required).append(")").toString();
                            itemPrices[i] = renderer.readShort();
                        }
                    }

                    byte matCount = renderer.readByte();
                    totalRows += matCount;
                    if (matCount > 0) {
                        requiredMaterials = new ItemDef[matCount];
                        for (byte i = 0; i < matCount; i++) {
                            requiredMaterials[i] = game.createItem(false);
                            GameUtil.storeIcon(GameContext.iconCache, requiredMaterials[i].maxCount);
                        }
                    }

                    byte abilityCount = renderer.readByte();
                    String[] abilities = null;
                    String[] abilityColors = null;
                    if (abilityCount > 0) {
                        // A long ability name wraps into several rows, each given the same color.
                        // Colors are kept as strings so they fit in a Vector, and are parsed back
                        // when the rows are set.
                        Vector abilityVec = new Vector();
                        Vector colorVec = new Vector();
                        for (byte i = 0; i < abilityCount; i++) {
                            String name = renderer.readString();
                            byte canAbility = renderer.readByte();
                            int color = canAbility == 0 ? GameResources.colorDisabled : GameResources.colorAccent;
                            String[] wrapped = TextUtil.wrapByWidth(name, 200);
                            for (int w = 0; w < wrapped.length; w++) {
                                abilityVec.addElement(wrapped[w]);
                                colorVec.addElement(String.valueOf(color));
                            }
                        }
                        int vecSize = abilityVec.size();
                        totalRows += vecSize;
                        abilities = new String[vecSize];
                        abilityColors = new String[vecSize];
                        abilityVec.copyInto(abilities);
                        colorVec.copyInto(abilityColors);
                    }

                    byte isTimeLimit = renderer.readByte();
                    String limitTime = renderer.readString();
                    // Adds 2 rows for the binding line and the parts header. For example, state 3
                    // with 2 requirement lines, 1 part, 2 materials, no abilities and a blank time
                    // gives 2 + 1 + 2 + 0 + 2 + 1 = 8 rows.
                    totalRows += 2;
                    if (state == 3) {
                        totalRows++;
                    }
                    if (!TextUtil.isBlank(limitTime)) {
                        totalRows++;
                    }
                    rowLabels = new String[totalRows];
                    rowColors = new int[totalRows];
                    rowFlags = new short[totalRows];
                    byte flagIdx = 0;

                    // Only the produce view has a leading row showing the count for the entry
                    // selected in the list. Later rows start at flagIdx 1 so this row is not
                    // overwritten.
                    if (state == 3) {
                        flagIdx = 1;
                        setRow(0, new StringBuffer().append("Vật liệu hiện tại có thể được sản xuất:").append(qualities[screenManager.getCell(0).getSelectedIndex()]).toString(), 0x73D3C8, (byte) 0, (byte) 1);
                    }

                    // Material rows are item rows with sub-kind 0, and the low byte of each flag
                    // is the index into requiredMaterials.
                    for (byte i = 0; i < matCount; i++) {
                        byte idx = flagIdx;
                        flagIdx++;
                        setRow(idx, requiredMaterials[i].getFullName(), GameTables.colors[requiredMaterials[i].slot], (byte) 1, i);
                    }

                    byte idx = flagIdx;
                    flagIdx++;
                    // A plain row with parameter 0, so drawRows does not indent it.
                    setRow(idx, isTimeLimit == 0 ? "Không ràng buộc" : "Ràng buộc", 0x73D3C8, (byte) 0, (byte) 0);

                    // Ability lines and requirement lines use parameter 1, which drawRows indents
                    // by 22 px.
                    for (byte i = 0; abilities != null && abilityColors != null && i < abilities.length; i++) {
                        idx = flagIdx;
                        flagIdx++;
                        setRow(idx, abilities[i], Integer.parseInt(abilityColors[i]), (byte) 0, (byte) 1);
                    }

                    for (byte i = 0; i < reqLines.length; i++) {
                        idx = flagIdx;
                        flagIdx++;
                        setRow(idx, reqLines[i], GameResources.colorWhite, (byte) 0, (byte) 1);
                    }

                    idx = flagIdx;
                    flagIdx++;
                    setRow(idx, "Yêu cầu các mục:", 0x73D3C8, (byte) 0, (byte) 0);
                    // Part rows are item rows with sub-kind 1 and come last, just before any
                    // time-left row. handleMaterials counts back from the end of the rows to reach
                    // them.
                    for (byte i = 0; i < outfitCount; i++) {
                        idx = flagIdx;
                        flagIdx++;
                        setRow(idx, new StringBuffer().append(outfitParts[i].name).append(itemCounts[i]).toString(), GameTables.colors[outfitParts[i].slot], (byte) 2, (byte) i);
                    }

                    // When present, this row fills the last slot, which was reserved when
                    // totalRows was counted.
                    if (!TextUtil.isBlank(limitTime)) {
                        setRow(flagIdx, new StringBuffer().append("Thời gian còn lại:").append(limitTime).toString(), 0x73D3C8, (byte) 0, (byte) 0);
                    }
                    // The selection starts at the first row of each new detail payload.
                    rowIndex = 0;
                    return;
                }
                showStatus("Chưa sản xuất được");
                return;
            case 453:
                handleList();
                return;
            case 457:
                handleMaterials();
                return;
            case 588:
                // A positive count stores the category values and marks the context ready. A count
                // of zero or less only resets the mode.
                byte valCount = renderer.readByte();
                if (valCount > 0) {
                    setMode(GameContext.MODE_READY);
                    valueTexts = new String[valCount];
                    for (byte i = 0; i < valCount; i++) {
                        valueTexts[i] = renderer.readString();
                    }
                    return;
                }
                setMode((byte) 0);
                return;
            case 460:
                setMode((byte) 0);
                // If the flag is set, the list is refreshed with the stored requestCode before the
                // server's message is shown.
                boolean hasDetail = renderer.readBoolean();
                if (hasDetail) {
                    sendSelect(requestCode);
                }
                String msg = renderer.readString();
                showStatus(msg);
                return;
            case 459:
                // Entries arrive as name, id, quantity and quality. This is a different order and
                // field set from message 453, which handleList reads.
                boolean nonEmpty = renderer.readBoolean();
                if (nonEmpty) {
                    entryCount = renderer.readByte();
                    byte total = renderer.readByte();
                    if (total > 0) {
                        setMode(GameContext.MODE_READY);
                        names = new String[total];
                        itemIds = new int[total];
                        quantities = new int[total];
                        qualities = new byte[total];
                        for (byte i = 0; i < total; i++) {
                            names[i] = renderer.readString();
                            itemIds[i] = renderer.readInt();
                            quantities[i] = renderer.readInt();
                            qualities[i] = renderer.readByte();
                        }
                    }
                } else {
                    setMode((byte) 0);
                    showStatus(renderer.readString());
                }
                return;
            default:
        }
    }

    /**
     * Stores t in requestCode so paging and the 460 reply can repeat the same request with a new
     * focusIndex.
     */
    public final boolean sendSelect(short t) {
        setMode(GameContext.MODE_WAITING);
        requestCode = t;
        painter.rewind();
        painter.writeInt(game.hero.unitId);
        painter.writeShort(requestCode);
        painter.writeByte(focusIndex);
        return dialogs.send(459, painter.toByteArray());
    }

    /**
     * Stores id in actionArg before sending, so a later sendCommand refers to this item.
     */
    private boolean sendCraft(int id, byte condition) {
        actionArg = id;
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeInt(actionArg);
        painter.writeByte(condition);
        return dialogs.send(456, painter.toByteArray());
    }

    /**
     * Sends the command byte followed by actionArg, which holds zero until sendCraft has run.
     */
    private boolean sendCommand(byte command) {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(command);
        painter.writeInt(actionArg);
        return dialogs.send(457, painter.toByteArray());
    }

    /**
     * Sends category, sub-index and list position; the reply is handled by handleList.
     */
    private boolean sendUse() {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(categoryIndex);
        painter.writeByte(subIndex);
        painter.writeByte(focusIndex);
        return dialogs.send(453, painter.toByteArray());
    }

    /**
     * Sends an empty body under 588; the reply fills valueTexts.
     */
    public final boolean sendRefresh() {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        return dialogs.send(588, painter.toByteArray());
    }

    // Packs the row kind (high nibble), sub-kind (next nibble) and item index (low byte)
    private void setRow(int index, String text, int color, byte flag, byte param) {
        // Label and color are stored as given; only the flag word is derived.
        rowLabels[index] = text;
        rowColors[index] = color;
        short rowFlag = 0;
        switch (flag) {
            case 0:
                // Kind 0 keeps param as the sub-kind, so param 1 produces 0x0100, which drawRows
                // indents.
                rowFlag = (short) (0 | (param & 0xF) << 8);
                break;
            case 1:
            case 2:
                // Kind 1 stores flag - 1 as the sub-kind and param as the index. For example, part
                // index 3 with flag 2 gives 4096 | 1 << 8 | 3 = 0x1103.
                rowFlag = (short) (4096 | ((byte) (flag - 1) & 0xF) << 8 | param & 0xFF);
                break;
        }
        rowFlags[index] = rowFlag;
    }

    /**
     * Drops the detail rows and item definitions; handleRowKey calls this before leaving the
     * detail view.
     */
    private void clearLists() {
        requiredMaterials = null;
        outfitParts = null;
        rowFlags = null;
        rowLabels = null;
        rowColors = null;
    }

    private void clearItems() {
        quantities = null;
        qualities = null;
        itemIds = null;
        names = null;
    }

    /**
     * Draws a full-width box with wrapped text starting at 6 px in and 2 px down, followed by the
     * paired footer.
     */
    private static void drawSection(Graphics graphics, String text, int y, int height) {
        UiPainter.drawBoxWithShadow(0, y, 240, height, 2048595, graphics);
        UiPainter.drawWrappedText(text, 6, y + 2, 7590856, graphics);
        UiPainter.drawPairedFooter((byte) 2, (byte) 1, graphics);
    }

    private void drawRows(Graphics graphics) {
        // When the screen manager draws an overlay, the rows are skipped for that frame.
        if (screenManager.paintOverlay(graphics)) {
            return;
        }
        int length = rowLabels.length;
        // Shows a window of maxVisibleRows + 2 rows that keeps the selected row last once it moves
        // past the window. With a window of 10 and 15 rows, rowIndex 12 shows rows 3 to 12.
        int visible = GameResources.maxVisibleRows + 2;
        int begin = 0;
        int end = length;
        if (length > visible) {
            if (rowIndex + 1 > visible) {
                begin = rowIndex + 1 - visible;
                end = begin + visible;
            } else {
                end = visible;
            }
        }
        for (byte row = (byte) begin; row < end; row++) {
            int x = 15;
            // Unpacks the flag word that setRow built: the top nibble is the kind and the next
            // nibble is the sub-kind.
            int type = rowFlags[row] >> 12 & 0xF;
            int subType = rowFlags[row] >> 8 & 0xF;
            if (type == 0 && subType == 1) {
                x += 22;
            } else
                if (type == 1) {
                    int itemIndex = rowFlags[row] & 0xFF;
                    // The icon column reads maxCount from whichever array the sub-kind names.
                    // Outfit parts are always shown as available.
                    short count = subType == 0 ? requiredMaterials[itemIndex].maxCount : outfitParts[itemIndex].maxCount;
                    boolean available = subType == 0 ? requiredMaterials[itemIndex].isAvailableAt(((Unit) game.hero).typeId) : true;
                    // The count is drawn at the left edge, and the label is moved 22 px right to
                    // make room for it.
                    screenManager.drawCount(String.valueOf(count), 15, 33 + (row - begin) * GameResources.fontHeight, graphics, rowColors[row], rowColors[row], -1, available);
                    x += 22;
                    // The 0-key hint appears only when the selected row is an item row.
                    if (row == rowIndex) {
                        UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
                    }
                }
            // Blank labels draw nothing. The selected label gets a frame 2 px wider and taller
            // than its text.
            if (!TextUtil.isBlank(rowLabels[row])) {
                if (row == rowIndex) {
                    UiPainter.drawFilledFrame(graphics, x - 1, 33 + (row - begin) * GameResources.fontHeight - 1, GameResources.smallFont.stringWidth(rowLabels[row]) + 2, GameResources.fontHeight + 2, 0x313B5A, 0x1B495D, 0x386269);
                }
                UiPainter.drawTextLine(rowLabels[row], x, 33 + (row - begin) * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, -1, rowColors[row], graphics);
            }
        }
    }

    private void drawProduceScreen(Graphics graphics) {
        // Same rows as the detail screen, with the extra middle header label used by the produce
        // view.
        UiPainter.drawScreenWithHeader("Xem chi tiết", "Sản xuất", "Quay trở lại", graphics);
        drawRows(graphics);
    }

    private void drawDetailScreen(Graphics graphics) {
        UiPainter.drawScreenWithHeader("Xem chi tiết", null, "Quay trở lại", graphics);
        drawRows(graphics);
    }

    private void handleRowKey(int keyCode) {
        // Key presses are ignored while the screen manager reports busy.
        if (screenManager.isBusy()) {
            return;
        }
        switch (keyCode) {
            case -7:
                clearLists();
                // Returns to the saved state without forcing setState, so the list or table panel
                // of that state is reused rather than rebuilt.
                setState(savedState, false);
                return;
            case -2:
                // Cycles the selection through all rows with wraparound; rowLabels must be
                // non-empty.
                rowIndex = (byte) (++rowIndex % rowLabels.length);
                return;
            case -1:
                rowIndex = (byte) (((--rowIndex) + rowLabels.length) % rowLabels.length);
                return;
            case 48:
                // Plain rows (kind 0) ignore the 0 key.
                if ((rowFlags[rowIndex] >> 12 & 0xF) == 0) {
                    return;
                }
                byte type = (byte) (rowFlags[rowIndex] >> 8 & 0xF);
                // Casting the flag to byte keeps the low byte, the index that setRow stored.
                // Sub-kind 0 selects requiredMaterials; any other value selects outfitParts.
                byte itemIndex = (byte) rowFlags[rowIndex];
                if (type == 0) {
                    game.useItem(requiredMaterials[itemIndex]);
                } else
                    game.useItem(outfitParts[itemIndex]);
                return;
            default:
        }
    }

    /**
     * Handles the reply to sendCommand. Flag 1 updates the open produce view, flag 0 shows a
     * message, and any other value opens the popup in state 5.
     */
    private void handleMaterials() {
        setMode((byte) 0);
        byte flag = renderer.readByte();
        if (flag == 1) {
            short quality = renderer.readShort();
            // Overwrites row 0, which is the count row only in the state 3 layout. sendCommand is
            // reached only from states 3 and 5, which both use that layout.
            rowLabels[0] = new StringBuffer().append("Vật liệu hiện tại có thể được sản xuất:").append(quality).toString();
            byte hasReward = renderer.readByte();
            if (hasReward > 0) {
                byte qualityCode = renderer.readByte();
                ItemDef reward = game.createItem(false);
                // The reward item is added to the bag with the received code and announced as a
                // chat line colored by its slot.
                game.bag.addItem(reward, qualityCode);
                String msg = new StringBuffer().append("获得 <#|c=").append(reward.slot + 17).append("|a=|$>").append(reward.name).append("</#>").toString();
                game.chat.addLine(msg);
            }
            int updateCount = renderer.readByte();
            // The updated rows are the last updateCount entries. If the final row is the time-left
            // line, the start is moved back one row to skip it. This matches the time-left label
            // written in handleMessage.
            int start = rowLabels.length - updateCount;
            if (rowLabels[rowLabels.length - 1].startsWith("Thời gian còn lại:")) {
                start--;
            }
            for (byte i = 0; i < updateCount; i++) {
                short current = renderer.readShort();
                short required = renderer.readShort();
                // Rewrites only the current count in a label. For example, "Name(1/5)" with
                // current 3 splits into "Name" and "1/5)", takes "5)" after the slash, and becomes
                // "Name(3/5)". The label keeps the required part already shown, and the name must
                // contain no '('.
                String[] parts = TextUtil.split(rowLabels[start + i], "(");
                parts[1] = new StringBuffer().append("(").append(current).append("/").append(TextUtil.split(parts[1], "/")[1]).toString();
                rowLabels[start + i] = new StringBuffer().append(parts[0]).append(parts[1]).toString();
            }
            // Updates the second table column and qualities together for the first otherCount
            // rows, so the count row stays in step with the list.
            byte otherCount = renderer.readByte();
            TableView tbl = screenManager.getCell(0);
            for (byte i = 0; i < otherCount; i++) {
                short value = renderer.readShort();
                tbl.setCellText((short) i, 1, String.valueOf(value));
                qualities[i] = (byte) value;
            }
            // A non-forced call keeps savedState and the rows that were just updated.
            setState((byte) 3, false);
            return;
        }
        if (flag == 0) {
            String msg = renderer.readString();
            showStatus(msg);
            return;
        }
        // Forcing state 5 resets tabIndex so the popup opens on its first choice.
        setState((byte) 5, true);
    }

    /**
     * Handles the reply to sendUse. Only a non-empty list opens state 2. An empty list leaves the
     * current state unchanged, and a failure shows the server's message.
     */
    private void handleList() {
        setMode((byte) 0);
        boolean newList = renderer.readBoolean();
        if (newList) {
            entryCount = renderer.readByte();
            byte len = renderer.readByte();
            // With a length of zero the arrays keep their previous contents and the grid stays
            // open.
            if (len > 0) {
                itemIds = new int[len];
                names = new String[len];
                qualities = new byte[len];
                for (byte i = 0; i < len; i++) {
                    itemIds[i] = renderer.readInt();
                    names[i] = renderer.readString();
                    qualities[i] = renderer.readByte();
                }
                setState((byte) 2, true);
                return;
            }
        } else {
            String msg = renderer.readString();
            showStatus(msg);
        }
    }

    /**
     * A non-forced call only changes state. A forced call also rebuilds the panel or data the new
     * state paints from, and for states 3 and 8 records the state being left.
     */
    private void setState(byte t, boolean force) {
        if (force) {
            switch (t) {
                case 3:
                case 8:
                    savedState = state;
                    break;
            }
            switch (t) {
                case 0:
                    currentItems = null;
                    icons = null;
                    showTextPanel("/data/ui/commList2.bin");
                    TableView table = (TableView) textPanel.getItem((byte) 0);
                    table.setHeaders(new String[]{"Tên", "Đánh giá"});
                    short w = (short) (table.width >> 1);
                    table.setColumnWidths(new short[]{w, (short) (table.width - w)}, table.width);

                    // One row is built per entry in valueTexts, and its name comes from titles, so
                    // valueTexts must be set and hold no more entries than titles.
                    String[][] rows = new String[valueTexts.length][table.getColumnCount()];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i][0] = titles[i];
                        rows[i][1] = valueTexts[i];
                    }
                    table.setRows(null, rows, null, null);
                    textPanel.setFocusId(table.style);
                    textPanel.navMode = WidgetContainer.MODE_BOTH;
                    break;
                case 1:
                    switch (categoryIndex) {
                        case 0:
                            // Loads an image into a shared slot in GameResources; the slot tiles
                            // drawn for category 0 depend on it.
                            GameResources.tempImage = GameUtil.loadImage("/ui/outfitPos.png");
                            currentItems = slotNames;
                            columns = 2;
                            break;
                        case 1:
                        case 2:
                            int index = categoryIndex - 1;
                            currentItems = itemNames[index];
                            columns = 1;
                            icons = new Image[iconIds[index].length];
                            for (int i = 0; i < iconIds[index].length; i++) {
                                icons[i] = GameUtil.loadIconById(iconIds[index][i]);
                            }
                            break;
                    }
                    cursorIndex = 0;
                    // itemCount is taken from the chosen list, so the grid cursor wraps over 11
                    // slots or 3 item kinds.
                    itemCount = (byte) currentItems.length;
                    break;
                case 2:
                    showTextPanel("/data/ui/commList2.bin");
                    TableView table2 = (TableView) textPanel.getItem((byte) 0);
                    table2.setHeaders(new String[]{"Tên", "Số lượng của sản xuất được"});
                    short w2 = (short) (table2.width >> 1);
                    // Unlike the other tables, the name column here gets the larger half. A width
                    // of 201 gives 101 for names and 100 for counts.
                    table2.setColumnWidths(new short[]{(short) (table2.width - w2), w2}, table2.width);

                    String[][] rows2 = new String[names.length][table2.getColumnCount()];
                    for (int i = 0; i < rows2.length; i++) {
                        rows2[i][0] = names[i];
                        rows2[i][1] = String.valueOf(qualities[i]);
                    }
                    table2.setRows(null, rows2, null, null);
                    textPanel.setFocusId(table2.style);
                    textPanel.navMode = WidgetContainer.MODE_BOTH;
                    break;
                case 3:
                case 8:
                    savedState = state;
                    break;
                case 5:
                    tabIndex = 0;
                    break;
            }
        }
        // Always assigned last, so the forced branches above still see the previous state.
        state = t;
    }

    /**
     * Besides the base panels, drops every array this screen fills, so reopening a screen needs
     * fresh data from the server.
     */
    protected final void clearPanels() {
        super.clearPanels();
        valueTexts = null;
        currentItems = null;
        icons = null;
        clearItems();
        clearLists();
    }

    /**
     * Ignores its argument and only resets the list position that the next request will send.
     */
    public final void resetFocus(byte t) {
        focusIndex = 0;
    }
}

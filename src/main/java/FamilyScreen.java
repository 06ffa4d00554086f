/*
 * Drives the family screens: the build menu and family skill tree, the paged member list with its
 * popup menus, family creation, the family detail view and the list of family matrix methods. Key
 * handlers turn key codes into changes of `state`, `viewMode` or `matrixMode`, or into requests
 * sent through `context.connection` with a numeric opcode. Most requests are written into the
 * shared `secondarySource` buffer after `rewind()` and put the context into `MODE_WAITING`. Each
 * response handler reads `sourceData` field by field in a fixed order, sets the mode back and
 * updates `rows`, `items`, the matrix arrays or `eventSink`. The paint methods then draw from
 * those same fields, so a response must have filled them before its screen is painted.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.data.ChoiceOptions;

public final class FamilyScreen extends BaseScreen {

    /**
     * Activity value read by both family info handlers and shown as a row of `rows`.
     */
    private int activityCount;
    /**
     * Daily consumption value; only the two family detail readers set it.
     */
    private int dailyConsumption;
    /**
     * String key of the skill node under the cursor. It keys both `skills` and
     * `clanRenderer.findItem`, and `sendLearn`/`sendJoinSkill` parse it as an int, so it must hold
     * decimal digits.
     */
    private String selectedId;
    /**
     * Maps `String.valueOf(itemId)` to `ItemRecord`. `readSkillTable` rebuilds it in full on each
     * read, and `clearState` sets it to null.
     */
    private Hashtable skills;
    /**
     * Skill tree drawer and node lookup; `clearState` hands it back with
     * `ResourceStore.releaseHandle` before dropping it.
     */
    private SkillTree clanRenderer;
    /**
     * Build screen sub-view: 0 is the two-entry option list and 1 is the skill tree.
     */
    private byte viewMode;
    private byte selectedOption;
    private static final String[] nameLabels = new String[]{"T\u00ean"};
    /**
     * Slot count for `loadMatrixMethods`; only `readMatrixList` sets it, from a positive count.
     */
    private byte matrixCount = 0;
    /**
     * Parallel arrays indexed by matrix slot, all filled together by `readMatrixCount` and cleared
     * together when the screen is left.
     */
    private int[] matrixIds;
    private String[] matrixTitles;
    private short[] matrixIconIds;
    private String[] matrixStats;
    /**
     * Table row under the cursor, copied from the table on every key press in `handleKey` outside
     * the confirm dialog.
     */
    private byte selectedMatrixSlot;
    /**
     * Slot the server flagged as active, or -1 if none. Comparing it with `selectedMatrixSlot`
     * decides between the remove and use requests and prompts.
     */
    private byte matrixIndex;
    /**
     * True while the matrix confirm dialog is open; `handleKey` then swallows every key and the
     * menu gets none.
     */
    private boolean matrixMode;
    /**
     * Y of the text line drawn under the skill tree, one font height plus 2 above 296.
     */
    private short textY;
    /**
     * Tree node under the cursor. Its `stats` entries 0 to 3 hold neighbour node ids, where -1
     * means there is no neighbour in that direction.
     */
    private DataNode currentEntry;
    /**
     * Main member popup. A chosen index is mapped through `menuActionIds`, and `openCreateMenu`
     * disables entries 0, 6 and 8 by position, so the order here must match both.
     */
    private static final String[] memberMenuItems = {"Th\u00eam th\u00e0nh vi\u00ean", "Truy\u1ec1n d\u1eabn \u00e2m thanh v\u00e0o b\u00ed m\u1eadt", "Nh\u00f3m m\u1eddi",
            "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n", "Th\u00e0nh vi\u00ean th\u00f4ng tin", "Gia \u0111\u00ecnh th\u00f4ng tin",
            "Gia \u0111\u00ecnh qu\u1ea3n l\u00fd", "Ph\u01b0\u01a1ng ph\u00e1p gia \u0111\u00ecnh ma tr\u1eadn", "T\u1eeb c\u00e1c gia \u0111\u00ecnh"};
    /**
     * When set, the next `returnToMenu` goes to stage 75 instead of the given level and clears the
     * flag.
     */
    private boolean pendingFlag;
    /**
     * Manage submenu opened from action 6; chosen indices map through `memberActionIds`.
     */
    private static final String[] optionMenuItems = {"Thi\u1ebft l\u1eadp v\u1ecb tr\u00ed", "H\u1ee7y b\u1ecf c\u00e1c th\u00e0nh vi\u00ean", "Tuiweirangxian"
            , "Gi\u1ea3i th\u1ec3 c\u1ee7a gia \u0111\u00ecnh"};
    /**
     * Maps a main popup index to the action number switched on in `handleListKey` state 1; here
     * each index maps to itself.
     */
    private static final byte[] menuActionIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Maps a manage submenu index to an action in state 4: 0 opens the rank list, 1 asks to kick,
     * 2 transfers, 3 asks to disband, 6 goes back.
     */
    private static final byte[] memberActionIds = {0, 1, 2, 3, 6};
    /**
     * Icon id for each row of the detail grid. It is -1 for plain info rows and the skill's
     * `count` for skill rows; `buildSlotFlags` fills it.
     */
    private short[] slotFlags;

    public FamilyScreen(GameContext ctx) {
        super(ctx);
        selectedMatrixSlot = 0;
        viewMode = 0;
        matrixIndex = -1;
        selectedOption = 0;
        currentEntry = null;
        // With a font height of 16 this gives 296 - 16 - 2 = 278.
        textY = (short) (296 - GameResources.fontHeight - 2);
    }

    /**
     * Sends opcode 382 again with the confirm flag set, for the member at `idleTicks`. 382 is also
     * the dialog id that `onInviteResult` passes to `showDialog` when the first attempt fails.
     */
    public final void reloadMember() {
        int id = getItem(idleTicks).accountId;
        sendTransferLeader(id, true);
    }

    /**
     * Sends the kick request, opcode 374, for the member at `idleTicks`. 374 is the id of the
     * question asked in `handleListKey` state 4 before kicking.
     */
    public final void sendKickMember() {
        int accountId = getItem(idleTicks).accountId;
        secondarySource.rewind();
        secondarySource.writeInt(accountId);
        context.connection.send(374, secondarySource.toByteArray());
    }

    /**
     * Key handling for the matrix methods screen. While the confirm dialog is open only the dialog
     * sees keys; otherwise the widget menu navigates, and its `pendingFocus` says which widget
     * fired.
     */
    public final void handleKey(int keyCode) {
        if (matrixMode) {
            switch (keyCode) {
                // Closes the dialog without sending anything.
                case -7:
                    matrixMode = false;
                    break;
                case -6:
                case -5:
                    // When the slot under the cursor is the active one, the request is 434; any
                    // other slot sends 433 instead. Both carry just the slot's id.
                    if (matrixIndex == selectedMatrixSlot) {
                        setMode(GameContext.MODE_WAITING);
                        secondarySource.rewind();
                        secondarySource.writeInt(matrixIds[selectedMatrixSlot]);
                        context.connection.send(434, secondarySource.toByteArray());
                    } else {
                        setMode(GameContext.MODE_WAITING);
                        secondarySource.rewind();
                        secondarySource.writeInt(matrixIds[selectedMatrixSlot]);
                        context.connection.send(433, secondarySource.toByteArray());
                    }
                    // The dialog closes at once, and the reply handlers also set `matrixMode`
                    // false.
                    matrixMode = false;
                    return;
            }
            return;
        }
        WidgetContainer menu = renderer.menu;
        menu.handleKey(keyCode);
        // The cursor row is read before the switch, so the dialog and the '0' request use the row
        // just moved to.
        selectedMatrixSlot = (byte) renderer.getCell(0).getSelectedIndex();
        switch (menu.pendingFocus) {
            case 0:
                // Focus 0 opens the confirm dialog that `paintMatrixMethods` draws.
                matrixMode = true;
                break;
            case 1:
                // Focus 1 leaves the screen. The arrays are dropped so no stale slots survive, and
                // the destination comes from the panel flags that action 7 in `handleListKey`
                // sets.
                matrixTitles = null;
                matrixStats = null;
                matrixIds = null;
                matrixIconIds = null;
                renderer.menu = null;
                if (GameScreen2.showGuildPanel) {
                    renderer.setStage((short) 112);
                    openCreateMenu();
                } else if (GameScreen2.showFamilyPanel) {
                    renderer.switchState((short) 10, true);
                } else {
                    renderer.switchState((short) 11, true);
                }
                break;
        }
        // The '0' key asks for details of the selected slot with opcode 435; `readMatrixSlots`
        // builds the info lines from a slot list.
        if (keyCode == 48) {
            setMode(GameContext.MODE_WAITING);
            secondarySource.rewind();
            secondarySource.writeInt(matrixIds[selectedMatrixSlot]);
            context.connection.send(435, secondarySource.toByteArray());
        }
        // Clears the fired focus so the same activation is not handled again on the next key.
        menu.clearFocus();
    }

    /**
     * Paints the build screen: in `viewMode` 0 the option list with `selectedOption` highlighted,
     * in `viewMode` 1 the skill tree with the fund line, tooltip and info popup.
     */
    public final void paintMain(Graphics g) {
        if (viewMode == 0) {
            String[] labels = new String[2];
            labels[0] = "Gia \u0111\u00ecnh k\u1ef9 n\u0103ng nghi\u00ean c\u1ee9u";
            labels[1] = "Gia \u0111\u00ecnh n\u00e2ng c\u1ea5p";
            drawOptionList(g, "Gia \u0111\u00ecnh x\u00e2y d\u1ef1ng", labels, selectedOption);
        } else {
            if (viewMode == 1) {
                if (clanRenderer != null && skills != null) {
                    // Nodes are judged against a bound of `columnCount * 5 + 15`, e.g. 30 for
                    // `columnCount` 3.
                    clanRenderer.drawTree(g, skills, GameContext.iconCache, selectedId, (short) (columnCount * 5 + 15));
                    UiPainter.drawTextLine(new StringBuffer().append("Gia \u0111\u00ecnh c\u1ee7a c\u00e1c qu\u1ef9:").append(itemCountLimit).toString(), 13, textY, Graphics.TOP | Graphics.LEFT, -1, 14327619, g);
                    // Tooltip and popup are drawn only when the renderer is not busy, and the
                    // tooltip only within the idle range.
                    if (!renderer.isBusy()) {
                        if (renderer.isIdleRange()) {
                            clanRenderer.drawTooltip(g, selectedId);
                        }
                        if (renderer.isBusy) {
                            int idx;
                            if (context.infoLines != null && !context.infoLines.isEmpty()) {
                                // The popup line that starts with the level prefix is rewritten in
                                // place with the required family value. That value is `(level - 1)
                                // / 10`, e.g. 1 for node level 15 and 0 for level 1.
                                idx = findRowByPrefix("Y\u00eau c\u1ea7u c\u1ea5p:");
                                if (idx != -1) {
                                    int requiredLevel = (currentEntry.level - 1) / 10;
                                    context.infoLines.setElementAt(new StringBuffer().append("\u0110\u00e1nh gi\u00e1 gia \u0111\u00ecnh \u0111\u01b0\u1ee3c y\u00eau c\u1ea7u:").append(requiredLevel).toString(), idx);
                                    context.infoColors.elementAt(idx);
                                    Object newColor = null;
                                    // When `columnCount` is below the required value, the line
                                    // takes `rarityColors[1]`; otherwise it keeps its color.
                                    if (columnCount < requiredLevel) {
                                        newColor = new Integer(GameResources.rarityColors[1]);
                                        context.infoColors.setElementAt(newColor, idx);
                                    }
                                }
                            }
                            renderer.paintFullscreen(g);
                        }
                        // Hint that the '0' key opens the quick view handled in `handleSelectKey`.
                        UiPainter.drawFooterText("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", g);
                    }
                }
            }
        }
    }

    /**
     * Paints the member list: header with the family name in `footer`, the table, and a slider for
     * page `selectedIndex` of `itemTotal`. It then draws the overlay for `state`: popups in 1, 4
     * and 7, player detail in 6, the member info table in 3, family detail in 5 and a hint in 0.
     */
    public final void paintMemberList(Graphics g) {
        String title = new StringBuffer().append("[").append(footer).append("Th\u00e0nh vi\u00ean gia \u0111\u00ecnh c\u1ee7a danh s\u00e1ch").toString();
        UiPainter.drawHeaderScreen(title, g);
        UiPainter.drawPairedFooter((byte) 2, (byte) 1, g);
        renderer.menu.paint(g);
        UiPainter.drawSliderTrack(g, selectedIndex, itemTotal, 120, 320 - GameResources.fontHeight - 24 - 1, false);
        switch (state) {
            case 7:
            case 4:
            case 1:
                if (animation != null) {
                    animation.paint(g);
                }
                break;
            case 6:
                renderer.drawDetail(g);
                break;
            case 3:
                drawTable(g);
                break;
            case 5:
                paintMemberDetail(g);
                break;
            case 0:
                UiPainter.drawFooterText("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", g);
                break;
        }
    }

    /**
     * Paints the create-family form. The name box shows `description`, which `handleSoftKey`
     * sends, and below it the wrapped warning text with the number 1500 inside.
     */
    public final void paintNewFamily(Graphics g) {
        UiPainter.drawHeaderScreen("Gia \u0111\u00ecnh m\u1edbi", g);
        int y = 43;
        // `nameLabels` has one entry, so this draws a single row; row 0 gets the filled highlight
        // bar.
        for (int i = 0; i < nameLabels.length; i++) {
            g.setColor(0x4B4B4B);
            if (i == 0) {
                g.fillRect(13, y - 2, 214, GameResources.lineSpacing + 5);
            }
            UiPainter.drawTextLine(nameLabels[i], 13, y, Graphics.TOP | Graphics.LEFT, -1, ColorPalette.highlightColor, g);
            String text = "";
            int width = GameResources.panelWidth - 15;
            if (i == 0) {
                text = description;
            }
            UiPainter.drawLabeledBox(g, text, 50, y - 2, width, GameResources.lineSpacing + 4, 0, 3);
            // Each row advances by the line spacing plus 8, and the warning starts 10 pixels under
            // the last row.
            y += GameResources.lineSpacing + 8;
        }
        String warning = new StringBuffer().append("T\u00ean gia \u0111\u00ecnh l\u00ean \u0111\u1ebfn s\u00e1u k\u00fd t\u1ef1, h\u00ecnh th\u00e0nh v\u1ec1 s\u1ef1 c\u1ea7n thi\u1ebft c\u1ee7a gia \u0111\u00ecnh")
                .append(1500).append("V\u00e0ng, b\u1ea1n ch\u1eafc ch\u1eafn r\u1eb1ng b\u1ea1n mu\u1ed1n t\u1ea1o ra m\u1ed9t gia \u0111\u00ecnh?").toString();
        UiPainter.drawWrappedText(warning, 20, y + 10, 14202742, g);
        UiPainter.drawPairedFooter((byte) 23, (byte) 1, g);
        UiPainter.drawFooterText("# Key \u0111\u1ec3 thay \u0111\u1ed5i", g);
    }

    /**
     * Paints the contribution skill tree. Node availability is judged against the character level
     * instead of `columnCount`, and the text line shows `eventSink.contribution`.
     */
    public final void paintContribution(Graphics g) {
        if (clanRenderer != null) {
            if (skills != null) {
                clanRenderer.drawTree(g, skills, GameContext.iconCache, selectedId, ((Unit) eventSink).level);
                int status = eventSink.contribution;
                UiPainter.drawTextLine(new StringBuffer().append("Gia \u0111\u00ecnh \u0111\u00f3ng g\u00f3p:").append(status).toString(), 13, textY, Graphics.TOP | Graphics.LEFT, -1, 14327619, g);
                if (!renderer.isBusy()) {
                    if (renderer.isIdleRange()) {
                        clanRenderer.drawTooltip(g, selectedId);
                    }
                    if (renderer.isBusy) {
                        int idx;
                        if (context.infoLines != null && !context.infoLines.isEmpty()) {
                            idx = findRowByPrefix("Y\u00eau c\u1ea7u c\u1ea5p:");
                            if (idx != -1) {
                                // Same required-value rewrite as in `paintMain`, e.g. node level
                                // 21 requires 2.
                                int requiredLevel = (currentEntry.level - 1) / 10;
                                context.infoLines.setElementAt(new StringBuffer().append("\u0110\u00e1nh gi\u00e1 gia \u0111\u00ecnh \u0111\u01b0\u1ee3c y\u00eau c\u1ea7u:").append(requiredLevel).toString(), idx);
                                context.infoColors.elementAt(idx);
                                Object newColor = null;
                                if (columnCount < requiredLevel) {
                                    newColor = new Integer(GameResources.rarityColors[1]);
                                    context.infoColors.setElementAt(newColor, idx);
                                }
                                // Adds a level requirement line: `rarityColors[1]` when the
                                // character level is below the node level, `rarityColors[0]`
                                // otherwise. `addLine` runs on each paint in which the popup is
                                // shown.
                                if (((Unit) eventSink).level < currentEntry.level) {
                                    context.addLine(new StringBuffer().append("Y\u00eau c\u1ea7u nh\u00e2n v\u1eadt c\u00f3 Level:").append(currentEntry.level).toString(), GameResources.rarityColors[1]);
                                } else {
                                    context.addLine(new StringBuffer().append("Y\u00eau c\u1ea7u nh\u00e2n v\u1eadt c\u00f3 Level:").append(currentEntry.level).toString(), GameResources.rarityColors[0]);
                                }
                            }
                        }
                        renderer.paintFullscreen(g);
                    }
                }
            }
        }
        UiPainter.drawFooterText("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", g);
    }

    /**
     * Paints the matrix list, and while `matrixMode` is set a yes/no dialog. Its prompt follows
     * the same active-slot test that `handleKey` uses to choose between 434 and 433.
     */
    public final void paintMatrixMethods(Graphics g) {
        UiPainter.drawHeaderScreen("Ph\u01b0\u01a1ng ph\u00e1p gia \u0111\u00ecnh ma tr\u1eadn", g);
        UiPainter.drawFooterText("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", g);
        renderer.menu.paint(g);
        if (matrixMode) {
            String prompt;
            if (matrixIndex == selectedMatrixSlot) {
                prompt = "C\u00f3 hay kh\u00f4ng \u0111\u1ec3 lo\u1ea1i b\u1ecf c\u00e1c ph\u01b0\u01a1ng ph\u00e1p ma tr\u1eadn";
            } else {
                prompt = "C\u00f3 hay kh\u00f4ng s\u1eed d\u1ee5ng ph\u01b0\u01a1ng ph\u00e1p ma tr\u1eadn";
            }
            UiPainter.drawChoiceDialog(g, prompt, (byte) 3);
        }
    }

    /**
     * Fills the matrix table from the parallel arrays, creating the widget menu from the commList2
     * resource the first time.
     */
    public final void loadMatrixMethods() {
        if (renderer.menu == null) {
            renderer.menu = new WidgetContainer();
            renderer.menu.navMode = 2;
            renderer.menu.loadFromResource("/data/ui/commList2.bin");
        }
        TableView table = renderer.getCell(0);
        table.setHeaders(new String[]{"Matrix ph\u01b0\u01a1ng ph\u00e1p t\u00ean", "Th\u00e0nh th\u1ea1o"});
        for (byte i = 0; i < matrixCount; i++) {
            Cell[] row = new Cell[table.getColumnCount()];
            for (byte c = 0; c < table.getColumnCount(); c++) {
                row[c] = new Cell(table);
                Image icon = null;
                // Only column 0 gets an icon, looked up in `iconCache` by the icon id as a decimal
                // string; a missing entry leaves the icon null.
                if (c == 0 && matrixIconIds[i] >= -1) {
                    icon = (Image) GameContext.iconCache.get(String.valueOf(matrixIconIds[i]));
                }
                // Column 0 shows the title with level and state text; column 1 shows the
                // `current/max` text.
                String text = c == 0 ? matrixTitles[i] : matrixStats[i];
                row[c].setup(icon, new int[]{14327619}, new String[]{text}, null, -1, -1, null, false);
            }
            // Rows already in the table are replaced in place by index, and rows past its end are
            // appended, so reloading after a reply updates the existing rows.
            if (i >= table.getRowCount()) {
                table.addRow(row);
            } else {
                table.replaceRow(row, i);
            }
        }
    }

    /**
     * Key handling for the build screen. In `viewMode` 0 it moves through the two options with
     * wrap-around, so -2 at option 1 goes to 0 and -1 at option 0 goes to 1. In `viewMode` 1 it
     * drives the skill tree.
     */
    public final void handleBuildKey(int keyCode) {
        if (viewMode == 0) {
            String[] labels = new String[2];
            labels[0] = "Gia \u0111\u00ecnh k\u1ef9 n\u0103ng nghi\u00ean c\u1ee9u";
            labels[1] = "Gia \u0111\u00ecnh n\u00e2ng c\u1ea5p";
            switch (keyCode) {
                case -7:
                    viewMode = 0;
                    selectedOption = 0;
                    // Leaving resets the sub-view and option so the next visit starts at the top,
                    // then returns to level 18.
                    returnToMenu((byte) 18);
                    break;
                case -6:
                case -5:
                    if (selectedOption == 0) {
                        // Option 0 requests the research tree (opcode 386) and switches to the
                        // tree view at once; its reply arrives later.
                        sendResearch();
                        context.setFocus((short) 1101);
                        viewMode = 1;
                        return;
                    } else if (selectedOption == 1) {
                        // Option 1 sends opcode 387 without confirmation; `onUpgradeResult` asks a
                        // question with id 387 when the server wants confirmation.
                        sendEnlist(false);
                    }
                    break;
                case -2:
                    if (selectedOption < labels.length - 1) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                    break;
                case -1:
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = (byte) (labels.length - 1);
                    }
                    break;
            }
        } else {
            if (viewMode == 1) {
                // The info popup consumes keys first, and tree keys are handled only when it did
                // not.
                boolean flag = renderer.handlePopupInput();
                if (!flag) {
                    if (keyCode == -7) {
                        viewMode = 0;
                        return;
                    }
                    if (keyCode == -6 || keyCode == -5) {
                        // Fire sends learn (opcode 388) for `selectedId`; `onStudyResult` handles
                        // the reply.
                        sendLearn(false);
                        return;
                    }
                    handleSelectKey(keyCode);
                }
            }
        }
    }

    /**
     * State machine for the member list. 0 is the table, 1 the main popup, 3 the member info
     * table, 4 the manage submenu, 5 the family detail, 6 player detail and 7 the rank list. Each
     * state consumes the key on its own.
     */
    public final void handleListKey(int keyCode) {
        PopupMenu menu;
        int selectionIndex;
        String itemName;
        byte result;
        Record member;
        FamilyScreen self;
        switch (state) {
            case 0:
                renderer.menu.handleKey(keyCode);
                // `idleTicks` holds the index of the selected member and is read by every member
                // action below.
                idleTicks = renderer.getCell(0).getSelected();
                switch (keyCode) {
                    case -7:
                        // Leaving resets the member cursor and the page before going back to level
                        // 11.
                        idleTicks = 0;
                        selectedIndex = 0;
                        returnToMenu((byte) 11);
                        break;
                    case -6:
                    case -5:
                        // The popup opens only when there are members to act on.
                        if (!isListEmpty()) {
                            openCreateMenu();
                        }
                        break;
                    case -4:
                    case -3:
                        // When `turnPage` reports a page change, opcode 373 requests that page
                        // with the page index and `timer` as the family id; `readMemberList`
                        // handles the reply.
                        if (turnPage(keyCode)) {
                            sendDonate(timer);
                        }
                        break;
                    case 48:
                        // Requests info on the selected member and shows it through `drawDetail`;
                        // the close keys are handled in state 6.
                        state = 6;
                        context.requestPlayerInfo(getItem(idleTicks).name, getItem(idleTicks).accountId);
                        break;
                }
                break;
            case 1:
                if (animation != null) {
                    menu = animation;
                    menu.handleKey(keyCode);
                    selectionIndex = animation.getResult();
                    // -1 and -3 leave the popup open, -2 returns to the table, and any other value
                    // is an item index.
                    if (-1 != selectionIndex && -3 != selectionIndex) {
                        if (-2 == selectionIndex) {
                            state = 0;
                        } else {
                            // An empty list ignores the choice but leaves the popup open.
                            if (isListEmpty()) {
                                return;
                            }
                            switch (menuActionIds[selectionIndex]) {
                                case 0:
                                    renderer.openChannel(20, false, null, 0);
                                    break;
                                case 3:
                                    context.applyRole(true, getItem(idleTicks).name);
                                    break;
                                case 1:
                                    openWhisper(idleTicks);
                                    break;
                                case 2:
                                    itemName = getItem(idleTicks).name;
                                    // Inviting is refused when the selected name equals the
                                    // player's own `codeName`.
                                    if (((Unit) eventSink).codeName.equals(itemName)) {
                                        showNotice("Kh\u00f4ng th\u1ec3 m\u1eddi \u0111\u1ed9i b\u00f3ng c\u1ee7a ri\u00eang b\u1ea1n!");
                                    } else {
                                        context.inviteTo(itemName);
                                    }
                                    break;
                                case 11:
                                    state = 0;
                                    break;
                                case 4:
                                    state = 3;
                                    member = getMember(idleTicks);
                                    // Builds the member info table for state 3. `flags` indexes
                                    // `schoolNames` and `kind` indexes `rankNames`, so both must
                                    // be within those arrays.
                                    rows = new String[][]{{"T\u00ean", member.name},
                                    {"\u0110\u00e1nh gi\u00e1", String.valueOf(member.level)},
                                    {"V\u00f5 ngh\u1ec7 thu\u1eadt", ChoiceOptions.schoolNames[member.flags]},
                                    {"\u0110\u0103ng", ChoiceOptions.rankNames[member.kind]},
                                    {"\u0110\u00f3ng g\u00f3p", String.valueOf(member.value)},
                                    {"Ng\u01b0\u1eddi ph\u1ed1i ng\u1eabu", member.title},
                                    {"Tu\u1ea7n n\u00e0y", new StringBuffer().append(member.rank).append("Gi\u1edd").toString()}};
                                    break;
                                case 5:
                                    // Sends opcode 381 with an empty payload and shows the family
                                    // detail in state 5.
                                    setMode(GameContext.MODE_WAITING);
                                    secondarySource.rewind();
                                    context.connection.send(381, secondarySource.toByteArray());
                                    state = 5;
                                    break;
                                case 6:
                                    openMemberMenu();
                                    break;
                                case 7:
                                    // These flags make a later exit from the matrix screen (focus
                                    // 1 in `handleKey`) come back to this popup. Opcode 432 then
                                    // requests the matrix list.
                                    GameScreen2.showFamilyPanel = false;
                                    GameScreen2.showGuildPanel = true;
                                    sendPromote();
                                    break;
                                case 8:
                                    // Asks a question with id 377, the opcode that `sendAccept`
                                    // sends.
                                    showQuestion("B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n b\u1ecf thu\u1ed1c l\u00e1?", 377);
                                    break;
                            }
                        }
                    }
                    // Clears the result so the same choice is not acted on again on the next key.
                    animation.clearResult();
                    break;
                }
                break;
            case 2:
            default:
                break;
            case 3:
                switch (keyCode) {
                    case -7:
                        state = 1;
                        break;
                }
                break;
            case 4:
                // The manage submenu reads the member under the table's focus again before acting,
                // because the popup covers the table.
                menu = animation;
                menu.handleKey(keyCode);
                selectionIndex = animation.getResult();
                if (-1 != selectionIndex) {
                    if (-2 == selectionIndex) {
                        state = 1;
                        // -2 goes back to the main popup, rebuilt without the disabled-item states
                        // that `openCreateMenu` sets.
                        animation = new PopupMenu(memberMenuItems);
                    } else {
                        idleTicks = ((TableView) renderer.menu.getItem(renderer.menu.getFocusId())).getSelected();
                        switch (memberActionIds[selectionIndex]) {
                            case 0:
                                openRemoveMenu();
                                break;
                            case 1:
                                // Kicking and transferring are blocked when the member's account
                                // id equals the player's own unit id.
                                if (((Unit) eventSink).unitId != getItem(idleTicks).accountId) {
                                    showQuestion("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n \u0111u\u1ed5i n\u00f3?", 374);
                                } else {
                                    showNotice("B\u1ea1n kh\u00f4ng th\u1ec3 x\u00f3a ri\u00eang c\u1ee7a b\u1ea1n");
                                }
                                break;
                            case 2:
                                if (((Unit) eventSink).unitId != getItem(idleTicks).accountId) {
                                    sendTransferLeader(getItem(idleTicks).accountId, false);
                                } else {
                                    context.chat.addLine("Kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng ng\u00e0y c\u1ee7a ri\u00eang m\u00ecnh");
                                }
                                break;
                            case 3:
                                context.chat.showDialog("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n gi\u1ea3i th\u1ec3 c\u1ee7a gia \u0111\u00ecnh n\u00f3?", 375);
                                break;
                            case 6:
                                state = 1;
                                animation = new PopupMenu(memberMenuItems);
                                break;
                        }
                    }
                }
                animation.clearResult();
                break;
            // Family detail view. When no info popup is up, -2 moves the row cursor to the last
            // row and then scrolls the message lines; -1 scrolls the message back first and then
            // the rows.
            case 5:
                if (!renderer.isBusy) {
                    switch (keyCode) {
                        case -7:
                            // Leaving resets the row cursor and drops `rows`, so the next detail
                            // request rebuilds them.
                            rowCount = 0;
                            rows = null;
                            state = 1;
                            break;
                        case -6:
                        case -5:
                            // Only a leader of the player's own family (`canLearnFlag(false)`,
                            // rank 0) may edit the family message through channel 19.
                            if (canLearnFlag(false)) {
                                renderer.openChannel(19, false, null, 0);
                            } else {
                                showNotice("B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n s\u1eeda \u0111\u1ed5i c\u00e1c tin nh\u1eafn b\u0103ng \u0111\u1ea3ng");
                            }
                            break;
                        case -2:
                            if (rowCount < rows.length - 1) {
                                rowCount++;
                            } else if (lines != null && scrollPos < lines.length - 1) {
                                scrollPos++;
                            }
                            break;
                        case -1:
                            if (scrollPos > 0) {
                                scrollPos--;
                            } else if (rowCount > 0) {
                                rowCount--;
                            }
                            break;
                    }
                } else {
                    // While the info popup is up, -7 closes it and -2/-1 move `focusIndex`, kept
                    // between 0 and the last info line.
                    switch (keyCode) {
                        case -7:
                            GameScreen2.focusIndex = 0;
                            renderer.isBusy = false;
                            break;
                        case -2:
                            if (GameScreen2.focusIndex < context.infoLines.size() - 1) {
                                GameScreen2.focusIndex++;
                            }
                            break;
                        case -1:
                            if (GameScreen2.focusIndex > 0) {
                                GameScreen2.focusIndex--;
                            }
                            break;
                    }
                }
                break;
            case 6:
                renderer.processKey(keyCode);
                if (-7 == keyCode || -6 == keyCode || -5 == keyCode) {
                    // Any close or confirm key returns to stage 112 after the detail has seen the
                    // key.
                    renderer.setStage((short) 112);
                }
                break;
            case 7:
                self = this;
                if (animation != null) {
                    animation.handleKey(keyCode);
                    result = (byte) animation.getResult();
                    switch (result) {
                        case -2:
                            self.openMemberMenu();
                            break;
                        case -1:
                            break;
                        default:
                            int memberId = self.getItem(self.idleTicks).accountId;
                            // The rank list skips `rankNames[0]`, so popup index 0 is sent as rank
                            // 1 and index 2 as rank 3. The request is opcode 378, and
                            // `onMemberUpdated` stores the new rank.
                            byte roleIndex = (byte) (result + 1);
                            self.setMode(GameContext.MODE_WAITING);
                            secondarySource.rewind();
                            secondarySource.writeInt(memberId);
                            secondarySource.writeByte(roleIndex);
                            context.connection.send(378, secondarySource.toByteArray());
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Key handling for the create-family form: -7 goes back to level 18, fire sends the name, and
     * '#' opens text input on channel 18.
     */
    public final void handleSoftKey(int keyCode) {
        switch (keyCode) {
            case -7:
                setLevel((short) 18);
                return;
            case -6:
            case -5:
                // A non-blank name is sent as opcode 370 and the form closes at once;
                // `onCreateResult` reports the outcome.
                if (!TextUtil.isBlank(description)) {
                    setMode(GameContext.MODE_WAITING);
                    secondarySource.rewind();
                    secondarySource.writeString(description);
                    context.connection.send(370, secondarySource.toByteArray());
                    returnToMenu((byte) 18);
                    return;
                }
                // an empty name opens the input box instead
            case 35:
                renderer.openChannel(18, false, null, 0);
                return;
        }
    }

    /**
     * Key handling for the contribution skill tree. The popup gets keys first, then back, fire and
     * cursor moves are handled.
     */
    public final void handleSkillKey(int keyCode) {
        if (!renderer.handlePopupInput()) {
            if (keyCode == -7) {
                // Back goes to level 18 when that was the previous screen; otherwise it returns to
                // the member list popup.
                if (renderer.previousScreen == 18) {
                    setLevel((short) 18);
                } else {
                    renderer.setStage((short) 112);
                    openCreateMenu();
                }
                return;
            }
            if (keyCode == -6 || keyCode == -5) {
                // Joining needs the node in `skills`, because `sendJoinSkill` reads the record's
                // `kind` without a null check.
                ItemRecord selectedSkill = (ItemRecord) skills.get(selectedId);
                if (selectedSkill == null) {
                    showNotice("K\u1ef9 n\u0103ng kh\u00f4ng h\u1ecdc");
                    return;
                } else {
                    sendJoinSkill(false);
                    return;
                }
            }
            handleSelectKey(keyCode);
        }
    }

    /**
     * Handles a member event packet read in this order: sub-action byte, admin id, target id, a
     * string that is skipped, then the message.
     */
    public final void readMemberPacket() {
        byte subAction = sourceData.readByte();
        int adminId = sourceData.readInt();
        int targetId = sourceData.readInt();
        sourceData.readString();
        String message = sourceData.readString();
        if (subAction == 1) {
            context.chat.addLine(message);
            // Sub-action 1 announces a new member and appends a record built by `readMember` when
            // a list is loaded.
            Record newMember = readMember();
            if (items != null) {
                items.addElement(newMember);
                // The open member list shows him at once; its cursor and state stay.
                if (renderer.screenId == 112) {
                    // `enterMatrixScreen` resets `state` to 0 and rebuilds the table, so the state
                    // and cursor row are saved first and restored after.
                    int shown = state;
                    short row = renderer.getCell(0).getSelectedIndex();
                    enterMatrixScreen();
                    renderer.getCell(0).setSelected((byte) row);
                    state = shown;
                }
            }
        } else if (subAction == 0) {
            context.chat.addLine(message);
        } else {
            // Other sub-actions show a reply line carrying both ids and id 372, the opcode of
            // `sendAssignSlot`.
            context.chat.addReplyLine(message, targetId, adminId, 372);
        }
    }

    /**
     * Reads a short family summary in this order: id into `timer`, name into `footer`,
     * `columnCount` byte, `style` short, fund int, activity int. It then builds five display rows;
     * on failure it shows the server's message.
     */
    public final void readFamilyInfo() {
        boolean success = sourceData.readBoolean();
        if (success) {
            setMode(GameContext.MODE_READY);
            timer = sourceData.readInt();
            footer = sourceData.readString();
            columnCount = sourceData.readByte();
            style = sourceData.readShort();
            itemCountLimit = sourceData.readInt();
            activityCount = sourceData.readInt();
            rows = new String[][]{
                    {"Gia \u0111\u00ecnh t\u00ean", footer},
                    {"Gia \u0111\u00ecnh \u0110\u00e1nh gi\u00e1", String.valueOf(columnCount)},
                    {"Th\u00e0nh vi\u00ean gia \u0111\u00ecnh", String.valueOf(style)},
                    {"Gia \u0111\u00ecnh c\u1ee7a c\u00e1c qu\u1ef9", String.valueOf(itemCountLimit)},
                    {"Ho\u1ea1t \u0111\u1ed9ng", String.valueOf(activityCount)}};
        } else {
            setMode((byte) 0);
            showNotice(sourceData.readString());
        }
    }

    /**
     * Reads one or two booleans. A failed first flag shows a dialog with id 382; on success a
     * second flag chooses between the server's message and a fixed notice.
     */
    public final void onInviteResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (!success) {
            String msg = sourceData.readString();
            context.chat.showDialog(msg, 382);
        } else {
            boolean done = sourceData.readBoolean();
            if (!done) {
                String msg = sourceData.readString();
                showNotice(msg);
            } else {
                showNotice("Chuan-bit th\u00e0nh c\u00f4ng");
            }
        }
    }

    /**
     * Reply to the disband request, reading two flags up front. If confirmation is needed but was
     * not given, the question with id 375 (the opcode of `sendSetRole`) is asked again. Success
     * clears the family from `eventSink` and switches to state 10; otherwise the server message is
     * shown.
     */
    public final void onDisbandResult() {
        setMode(GameContext.MODE_READY);
        boolean needConfirm = sourceData.readBoolean();
        boolean success = sourceData.readBoolean();
        if (needConfirm) {
            if (!success) {
                showQuestion("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n gi\u1ea3i th\u1ec3 c\u1ee7a gia \u0111\u00ecnh n\u00f3?", 375);
            } else {
                resetFamilyState();
                renderer.switchState((short) 10, false);
                showNotice("Gia \u0111\u00ecnh \u0111\u00e3 b\u1ecb gi\u1ea3i th\u1ec3");
            }
        } else {
            String msg = sourceData.readString();
            showNotice(msg);
        }
    }

    /**
     * Same field layout as `readFamilyDetail`, but preceded by a success flag; a failure carries
     * only a message.
     */
    public final void readFamilyDetails() {
        setMode((byte) 0);
        boolean success = sourceData.readBoolean();
        if (success) {
            footer = sourceData.readString();
            title = sourceData.readString();
            style = sourceData.readShort();
            body = sourceData.readString();
            itemCountLimit = sourceData.readInt();
            cursorIndex = sourceData.readInt();
            columnCount = sourceData.readByte();
            activityCount = sourceData.readInt();
            dailyConsumption = sourceData.readInt();
            readSkillTable(sourceData);
            rows = new String[][]{
                    {"Gia \u0111\u00ecnh t\u00ean", footer},
                    {"Gia \u0111\u00ecnh t\u1ed9c tr\u01b0\u1edfng", title},
                    {"Gia \u0111\u00ecnh \u0110\u00e1nh gi\u00e1", new StringBuffer().append(columnCount).append("C\u1ea5p").toString()},
                    {"Th\u00e0nh vi\u00ean gia \u0111\u00ecnh", new StringBuffer().append(style).append("Nh\u00e2n d\u00e2n").toString()},
                    {"Gia \u0111\u00ecnh c\u1ee7a c\u00e1c qu\u1ef9", String.valueOf(itemCountLimit)},
                    {"Ng\u00e0y ti\u00eau th\u1ee5 ti\u1ec1n", String.valueOf(cursorIndex)},
                    {"Ho\u1ea1t \u0111\u1ed9ng", String.valueOf(activityCount)},
                    {"Ti\u00eau th\u1ee5 h\u00e0ng ng\u00e0y c\u1ee7a ho\u1ea1t \u0111\u1ed9ng", String.valueOf(dailyConsumption)},
                    {"---- Gia \u0111\u00ecnh k\u1ef9 n\u0103ng ----", ""}};
            // `buildSlotFlags` must run while `rows` still holds only the nine info rows, because
            // it uses `rows.length` as the offset of the first skill row. After the next line
            // merges the skill rows in, that offset would point past the flags array.
            slotFlags = buildSlotFlags();
            String[][] memberTable = buildMemberTable();
            rows = memberTable;
        } else {
            String msg = sourceData.readString();
            showNotice(msg);
        }
    }

    /**
     * Shows the server's message on failure, or a fixed notice that the message was sent.
     */
    public final void onMailSent() {
        boolean success = sourceData.readBoolean();
        if (!success) {
            String msg = sourceData.readString();
            showNotice(msg);
        } else {
            showNotice("Th\u00f4ng b\u00e1o m\u1eddi \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi");
        }
    }

    /**
     * Same pattern: the server's text on failure, a fixed notice on success.
     */
    public final void onDeleteResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (!success) {
            String msg = sourceData.readString();
            showNotice(msg);
        } else {
            showNotice("\u0110\u00e3 xo\u00e1 th\u00e0nh c\u00f4ng");
        }
    }

    /**
     * On success it shows a notice and immediately sends opcode 385 to refresh. On failure the
     * second flag decides: false asks the question with id 387 so the request can be re-sent
     * confirmed, true just shows the message.
     */
    public final void onUpgradeResult() {
        setMode((byte) 0);
        boolean success = sourceData.readBoolean();
        if (success) {
            showNotice("Gia \u0111\u00ecnh \u0111\u1ec3 n\u00e2ng c\u1ea5p th\u00e0nh c\u00f4ng!");
            sendDisband();
        } else {
            boolean needConfirm = sourceData.readBoolean();
            if (!needConfirm) {
                String msg = sourceData.readString();
                showQuestion(msg, 387);
            } else {
                String msg = sourceData.readString();
                showNotice(msg);
            }
        }
    }

    /**
     * Reads one page of members. The count byte comes first, and a count of 0 or below means no
     * family. The family id, name, an optional rank byte, the page total and then `count` member
     * records follow.
     */
    public final void readMemberList() {
        byte count = (byte) sourceData.readByte();
        setMode((byte) 0);
        if (count > 0) {
            style = (short) count;
            // `active` is set by `sendDonate`, so only a page requested that way returns the mode
            // to ready.
            if (active) {
                setMode(GameContext.MODE_READY);
            }
            timer = sourceData.readInt();
            footer = sourceData.readString();
            // The rank byte is present only for the player's own family. `isMyFamily` compares the
            // id just read into `timer`, so this test must follow that read.
            if (isMyFamily()) {
                eventSink.familyRank = sourceData.readByte();
            }
            itemTotal = sourceData.readByte();
            items = null;
            // The list is replaced, not merged, and sized to this page's count.
            items = new Vector(count);
            for (int i = 0; i < count; i++) {
                Record member = readMember();
                items.addElement(member);
            }
        } else {
            showNotice("B\u1ea1n kh\u00f4ng c\u00f3 gia \u0111\u00ecnh");
        }
    }

    public final void onCreateResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (success) {
            // Stores the new family's id and name in `eventSink`. Gold arrives as a long and is
            // narrowed to int.
            timer = sourceData.readInt();
            footer = sourceData.readString();
            eventSink.familyId = timer;
            eventSink.familyName = footer;
            eventSink.gold = (int) sourceData.readLong();
            showNotice("T\u1ea1o th\u00e0nh c\u00f4ng!");
        } else {
            String msg = sourceData.readString();
            showNotice(msg);
        }
    }

    public final void onMemberUpdated() {
        setMode((byte) 0);
        if (sourceData.readBoolean()) {
            // Writes the new rank into the selected record and the table's rank column. It relies
            // on `idleTicks` still pointing at the member chosen in state 7.
            Record member = getItem(idleTicks);
            member.kind = sourceData.readByte();
            items.setElementAt(member, idleTicks);
            renderer.getCell(0).setCellText((short) idleTicks, 1, ChoiceOptions.rankNames[member.kind]);
            renderer.setStage((short) 112);
            showNotice("Th\u00e0nh c\u00f4ng thi\u1ebft");
        } else {
            String msg = sourceData.readString();
            showNotice(msg);
        }
    }

    /**
     * Reply to the learn request (opcode 388). Success stores the new `columnCount` and asks for
     * the research tree again to redraw it. A failure without confirmation asks the question with
     * id 388 so it can be confirmed.
     */
    public final void onStudyResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        boolean needConfirm = sourceData.readBoolean();
        if (success) {
            showNotice("Th\u00e0nh c\u00f4ng nghi\u00ean c\u1ee9u.");
            columnCount = sourceData.readByte();
            sendResearch();
        } else if (!needConfirm) {
            String msg = sourceData.readString();
            showQuestion(msg, 388);
        } else {
            String msg = sourceData.readString();
            showNotice(msg);
        }
    }

    /**
     * On success replaces `skills` from the packet; otherwise shows a fixed notice.
     */
    public final void onSkillResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (success) {
            readSkillTable(sourceData);
        } else {
            showNotice("Gia \u0111\u00ecnh k\u1ef9 n\u0103ng");
        }
    }

    /**
     * On success stores `columnCount` and the player's contribution, then rebuilds the skill table
     * from the rest of the packet.
     */
    public final void onContributeResult() {
        boolean success = sourceData.readBoolean();
        if (success) {
            setMode(GameContext.MODE_READY);
            columnCount = sourceData.readByte();
            eventSink.contribution = sourceData.readInt();
            readSkillTable(sourceData);
        } else {
            setMode((byte) 0);
            showNotice("Gia \u0111\u00ecnh k\u1ef9 n\u0103ng");
        }
    }

    /**
     * Reply to the join request (opcode 389). Success stores gold, lets the context apply the rest
     * of the packet, then refreshes with opcode 384. A failure without confirmation asks the
     * question with id 389.
     */
    public final void onLearnResult() {
        setMode((byte) 0);
        boolean success = sourceData.readBoolean();
        boolean needConfirm = sourceData.readBoolean();
        if (success) {
            eventSink.gold = (int) sourceData.readLong();
            context.applyPacket(sourceData);
            showNotice("H\u1ecdc t\u1eadp th\u00e0nh c\u00f4ng!");
            sendSkillUp();
        } else if (!needConfirm) {
            String msg = sourceData.readString();
            showQuestion(msg, 389);
        } else {
            String msg = sourceData.readString();
            showNotice(msg);
        }
    }

    /**
     * Leaving clears the family fields and switches to state 11 instead of 10.
     */
    public final void onLeaveResult() {
        setMode((byte) 0);
        boolean success = sourceData.readBoolean();
        if (!success) {
            String msg = sourceData.readString();
            showNotice(msg);
        } else {
            resetFamilyState();
            renderer.switchState((short) 11, false);
            showNotice("\u0110\u1ec3 tho\u00e1t kh\u1ecfi s\u1ef1 th\u00e0nh c\u00f4ng c\u1ee7a gia \u0111\u00ecnh");
        }
    }

    /**
     * Shows a notice only on success; a failure is silent here.
     */
    public final void onMessageResult() {
        setMode((byte) 0);
        boolean success = sourceData.readBoolean();
        if (success) {
            showNotice("Tin nh\u1eafn th\u00e0nh c\u00f4ng!");
        }
    }

    /**
     * Builds the info popup for the selected matrix slot. The first line is the slot title, then
     * for each entry a header line with the 1-based index and a string, followed by that entry's
     * detail lines.
     */
    public final void readMatrixSlots() {
        setMode((byte) 0);
        context.infoLines.removeAllElements();
        context.infoColors.removeAllElements();
        context.addLine(matrixTitles[selectedMatrixSlot], GameResources.rarityColors[0]);
        byte count = (byte) sourceData.readByte();
        for (byte i = 0; i < count; i++) {
            int color = GameResources.rarityColors[0];
            byte type = (byte) sourceData.readByte();
            // Entries whose type byte is not 1 are drawn in `rarityColors[5]`, and so are their
            // detail lines.
            if (type != 1) {
                color = GameResources.rarityColors[5];
            }
            String info = new StringBuffer().append("\u0110\u1ea7u ti\u00ean")
                    .append(i + 1)
                    .append("Tr\u1ecdng l\u01b0\u1ee3ng")
                    .append(sourceData.readString())
                    .toString();
            context.addLine(info, color);
            byte detailCount = (byte) sourceData.readByte();
            for (byte j = 0; j < detailCount; j++) {
                String detail = sourceData.readString();
                context.addLine(detail, color);
            }
        }
        renderer.isBusy = true;
        GameScreen2.focusIndex = 0;
        // Stores the last line index. For example, a title plus two entries with two details each
        // gives 7 lines and a stored value of 6.
        context.infoLineCount = (byte) (context.infoLines.size() - 1);
        context.selectedTarget = matrixIconIds[selectedMatrixSlot];
        context.setSelection((byte) 5, matrixIconIds[selectedMatrixSlot]);
    }

    /**
     * Shows the server message, replaces the matrix arrays from the rest of the packet and closes
     * the confirm dialog.
     */
    public final void onMatrixResult() {
        setMode(GameContext.MODE_READY);
        String msg = sourceData.readString();
        context.chat.addLine(msg);
        byte count = (byte) sourceData.readByte();
        readMatrixCount(count);
        matrixMode = false;
    }

    /**
     * A positive count fills the arrays and stores `matrixCount`; otherwise a notice reports that
     * no matrix methods exist.
     */
    public final void readMatrixList() {
        byte count = (byte) sourceData.readByte();
        if (count > 0) {
            matrixCount = count;
            readMatrixCount(count);
            setMode(GameContext.MODE_READY);
        } else {
            setMode((byte) 0);
            showNotice("Kh\u00f4ng c\u00f3 ph\u01b0\u01a1ng ph\u00e1p ma tr\u1eadn c\u00f3 s\u1eb5n");
        }
    }

    /**
     * Same handling as `onMatrixResult`.
     */
    public final void onMatrixSelected() {
        setMode(GameContext.MODE_READY);
        String msg = sourceData.readString();
        context.chat.addLine(msg);
        byte count = (byte) sourceData.readByte();
        readMatrixCount(count);
        matrixMode = false;
    }

    /**
     * Runs the base release first, then drops this screen's tree, skills and matrix data.
     */
    public final void release() {
        super.release();
        clearState();
    }

    /**
     * Writes the confirm flag, the member id and the family id in that order, and stores the
     * family id in `eventSink` before sending opcode 372.
     */
    public final boolean sendAssignSlot(boolean confirm, int familyId, int memberId) {
        secondarySource.rewind();
        secondarySource.writeBoolean(confirm);
        secondarySource.writeInt(memberId);
        secondarySource.writeInt(familyId);
        eventSink.familyId = familyId;
        return context.connection.send(372, secondarySource.toByteArray());
    }

    public final boolean sendDisband() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        return context.connection.send(385, secondarySource.toByteArray());
    }

    public final boolean sendSetRole(boolean confirm) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeBoolean(confirm);
        return context.connection.send(375, secondarySource.toByteArray());
    }

    /**
     * Sends text on opcode 371 through the shared buffer, so it overwrites whatever a caller left
     * there.
     */
    public final boolean sendChat(String message) {
        secondarySource.rewind();
        secondarySource.writeString(message);
        return context.connection.send(371, secondarySource.toByteArray());
    }

    /**
     * Same opcode as `sendChat`, but uses a fresh buffer and so leaves `secondarySource`
     * untouched; no send result is returned.
     */
    public final void sendChatText(String message) {
        PacketBuffer buf = new PacketBuffer();
        buf.rewind();
        buf.writeString(message);
        context.connection.send(371, buf.toByteArray());
    }

    public final boolean sendEnlist(boolean confirm) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeBoolean(confirm);
        return context.connection.send(387, secondarySource.toByteArray());
    }

    /**
     * Requests a member page: the page index as a byte and then the family id, on opcode 373.
     * `active` is set so `readMemberList` returns the mode to ready.
     */
    public final boolean sendDonate(int timer) {
        active = true;
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeByte((byte) selectedIndex);
        secondarySource.writeInt(timer);
        return context.connection.send(373, secondarySource.toByteArray());
    }

    public final boolean sendLearn(boolean confirm) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        // `Integer.parseInt` throws if `selectedId` is not numeric.
        secondarySource.writeInt(Integer.parseInt(selectedId));
        secondarySource.writeBoolean(confirm);
        return context.connection.send(388, secondarySource.toByteArray());
    }

    public final boolean sendSkillUp() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        return context.connection.send(384, secondarySource.toByteArray());
    }

    /**
     * Sends the skill id, the confirm flag and the skill's current `kind` as a short. The caller
     * must make sure `selectedId` is in `skills`; `handleSkillKey` checks this.
     */
    public final boolean sendJoinSkill(boolean confirm) {
        int skillId = Integer.parseInt(selectedId);
        ItemRecord selectedSkill = (ItemRecord) skills.get(selectedId);
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeInt(skillId);
        secondarySource.writeBoolean(confirm);
        secondarySource.writeShort((short) selectedSkill.kind);
        return context.connection.send(389, secondarySource.toByteArray());
    }

    public final boolean sendAccept() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        return context.connection.send(377, secondarySource.toByteArray());
    }

    /**
     * Sends the family message text `body` on opcode 380 through a fresh buffer.
     */
    public final void sendMatrixSelect() {
        PacketBuffer buf = new PacketBuffer();
        buf.rewind();
        buf.writeString(body);
        context.connection.send(380, buf.toByteArray());
    }

    public final boolean sendPromote() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        return context.connection.send(432, secondarySource.toByteArray());
    }

    /**
     * Makes the next `returnToMenu` go to stage 75.
     */
    public final void setMarkPending(boolean flag) {
        pendingFlag = true;
    }

    /**
     * Installs a tree and puts the cursor on its first item.
     */
    public final void setClanRenderer(SkillTree renderer) {
        clanRenderer = renderer;
        currentEntry = renderer.items[0];
        selectedId = ((DataNode) currentEntry).key;
    }

    /**
     * Moves the cursor through the node's neighbours: -1 follows `stats[0]`, -2 `stats[2]`, -3
     * `stats[3]` and -4 `stats[1]`, staying put where the entry is -1. The '0' key instead fills
     * the context with the node's details.
     */
    private void handleSelectKey(int keyCode) {
        if (keyCode == -1) {
            if (currentEntry.stats[0] != -1) {
                selectedId = String.valueOf(currentEntry.stats[0]);
            }
        } else if (keyCode == -2) {
            if (currentEntry.stats[2] != -1) {
                selectedId = String.valueOf(currentEntry.stats[2]);
            }
        } else if (keyCode == -3) {
            if (currentEntry.stats[3] != -1) {
                selectedId = String.valueOf(currentEntry.stats[3]);
            }
        } else if (keyCode == -4) {
            if (currentEntry.stats[1] != -1) {
                selectedId = String.valueOf(currentEntry.stats[1]);
            }
        } else if (keyCode == 48) {
            ItemRecord skill = (ItemRecord) skills.get(selectedId);
            currentEntry = clanRenderer.findItem(selectedId);
            if (skill != null) {
                // The slot gets the learned level from `skills`, or 1 when the skill is not
                // learned yet.
                context.assignSlot(Short.parseShort(selectedId), (short) skill.kind);
            } else {
                context.assignSlot(Short.parseShort(selectedId), (short) 1);
            }
            context.selectedSlotId = Integer.parseInt(selectedId);
            context.title = ((DataNode) currentEntry).title;
            context.selectedTarget = currentEntry.cost;
            context.scrollOffset = 0;
            GameScreen2.focusIndex = 0;
        }
        // Re-syncing `currentEntry` after every key keeps the next move based on the node now
        // selected.
        currentEntry = clanRenderer.findItem(selectedId);
        renderer.resetIdle();
    }

    /**
     * Draws the detail grid with the icon ids in `slotFlags`. The message pane and its footer
     * appear only for the player's own family.
     */
    public final void paintMemberDetail(Graphics g) {
        if (rows != null) {
            drawGrid(g, "Gia \u0111\u00ecnh th\u00f4ng tin", 0, 0, 183, slotFlags);
            if (isMyFamily()) {
                drawPagedText(g, "Gia \u0111\u00ecnh tin nh\u1eafn", 0, 183, 240, 113);
                UiPainter.drawPairedFooter((byte) 22, (byte) 1, g);
            } else {
                UiPainter.drawPairedFooter((byte) -1, (byte) 1, g);
            }
            // The hint appears once the row cursor has moved past the last row.
            if (rowCount > rows.length - 1) {
                UiPainter.drawFooterText("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", g);
            }
        }
    }

    /**
     * Returns one icon id per merged row: -1 for the info rows, then each skill's `count`. For
     * example, 9 info rows and 3 skills give flags 0 to 8 set to -1 and flags 9 to 11 set to the
     * skill counts.
     */
    private short[] buildSlotFlags() {
        String[][] table = buildMemberTable();
        short[] flags = new short[table.length];
        for (int i = 0; i < rows.length; i++) {
            flags[i] = -1;
        }
        if (skills != null) {
            int index = 0;
            // Enumerates the same unchanged hashtable as `buildMemberTable`, so the flags line up
            // with the skill rows in order.
            Enumeration e = skills.elements();
            while (e.hasMoreElements()) {
                ItemRecord skill = (ItemRecord) e.nextElement();
                flags[index + rows.length] = skill.count;
                index++;
            }
        }
        return flags;
    }

    /**
     * Appends one row of name and `Lv.` plus `kind` for each skill after the info rows. With no
     * skills it returns `rows` itself, not a copy.
     */
    private String[][] buildMemberTable() {
        String[][] skillRows = null;
        if (skills != null) {
            int size = skills.size();
            if (size > 0) {
                skillRows = new String[size][2];
                int idx = 0;
                Enumeration e = skills.elements();
                while (e.hasMoreElements()) {
                    ItemRecord skill = (ItemRecord) e.nextElement();
                    skillRows[idx][0] = skill.name;
                    skillRows[idx][1] = new StringBuffer().append("Lv.").append(skill.kind).toString();
                    idx++;
                }
            }
        }
        if (skillRows == null) {
            return rows;
        } else {
            String[][] merged = new String[rows.length + skillRows.length][2];
            System.arraycopy(rows, 0, merged, 0, rows.length);
            System.arraycopy(skillRows, 0, merged, rows.length, skillRows.length);
            return merged;
        }
    }

    private MemberRecord getMember(int index) {
        return (MemberRecord) getItem(index);
    }

    /**
     * Matches a line longer than the prefix whose first `prefix.length()` characters equal the
     * prefix. A line exactly equal to the prefix does not match.
     */
    private int findRowByPrefix(String prefix) {
        for (int i = 0; i < context.infoLines.size(); i++) {
            String line = (String) context.infoLines.elementAt(i);
            if (line.length() > prefix.length() && line.substring(0, prefix.length()).endsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the main popup. In `disabledItems`, -1 marks an enabled item and an item's own index
     * marks it disabled.
     */
    private void openCreateMenu() {
        state = 1;
        animation = null;
        animation = new PopupMenu(memberMenuItems);
        byte[] states = new byte[animation.itemCount];
        for (byte i = 0; i < animation.itemCount; i++) {
            states[i] = -1;
        }
        // Item 0 needs a rank below 3 in the player's own family, and item 6 needs rank 0. For
        // another family, items 0, 6 and 8 are all disabled.
        if (!canLearnFlag(true)) {
            states[0] = 0;
        }
        if (!canLearnFlag(false)) {
            states[6] = 6;
        }
        if (!isMyFamily()) {
            states[0] = 0;
            states[6] = 6;
            states[8] = 8;
        }
        animation.disabledItems = states;
    }

    private void openMemberMenu() {
        animation = null;
        animation = new PopupMenu(optionMenuItems);
        state = 4;
    }

    /**
     * Offers every rank name except index 0; for example, 4 rank names give 3 options. Choosing
     * one moves to state 7.
     */
    private void openRemoveMenu() {
        String[] options = new String[ChoiceOptions.rankNames.length - 1];
        for (int i = 0; i < options.length; i++) {
            options[i] = ChoiceOptions.rankNames[i + 1];
        }
        animation = null;
        animation = new PopupMenu(options);
        state = 7;
    }

    /**
     * True only for the player's own family with rank 0, or with `flag` set and rank below 3. For
     * example, rank 2 gives true with `flag` and false without.
     */
    private boolean canLearnFlag(boolean flag) {
        if (isMyFamily() && (0 == eventSink.familyRank || flag && eventSink.familyRank < 3)) {
            return true;
        }
        return false;
    }

    /**
     * Per skill it reads: int id (kept as short), name, short level stored in `kind` as a byte,
     * short min level as a byte, and short icon id in `count`. It then loads the icons for all
     * counts.
     */
    private void readSkillTable(PacketBuffer buf) {
        byte count = (byte) buf.readByte();
        skills = new Hashtable();
        short[] skillIds = new short[count];
        for (int i = 0; i < count; i++) {
            ItemRecord skill = new ItemRecord();
            skill.itemId = (short) buf.readInt();
            skill.name = buf.readString();
            skill.kind = (byte) buf.readShort();
            skill.minLevel = (byte) buf.readShort();
            skill.count = (short) buf.readShort();
            skillIds[i] = skill.count;
            skills.put(String.valueOf(skill.itemId), skill);
        }
        context.loadSkillIcons(skillIds, true);
    }

    /**
     * Per slot it reads: int id, short icon id, name, level byte, active flag, and two ints for
     * current and max progress. The title is name, level and suffix plus the state text; the stats
     * read like `120/500`. If several slots are flagged active, `matrixIndex` keeps the last one.
     */
    private void readMatrixCount(byte count) {
        matrixTitles = new String[count];
        matrixIconIds = new short[count];
        matrixIds = new int[count];
        matrixStats = new String[count];
        matrixIndex = -1;
        StringBuffer sb = new StringBuffer();
        for (byte i = 0; i < count; i++) {
            matrixIds[i] = sourceData.readInt();
            matrixIconIds[i] = sourceData.readShort();
            String name = sourceData.readString();
            byte level = (byte) sourceData.readByte();
            sb.append(name).append(level).append("C\u1ea5p");
            if (sourceData.readBoolean()) {
                matrixIndex = i;
                sb.append("(B\u1eadt)");
            } else {
                sb.append("(Kh\u00f4ng k\u00edch ho\u1ea1t)");
            }
            matrixTitles[i] = sb.toString();
            // The buffer is emptied after each use so the next field starts clean.
            sb.delete(0, sb.length());
            int current = sourceData.readInt();
            int max = sourceData.readInt();
            sb.append(current).append('/').append(max);
            matrixStats[i] = sb.toString();
            sb.delete(0, sb.length());
        }
        context.loadSkillIcons(matrixIconIds, true);
    }

    /**
     * Sends the member id and the confirm flag on opcode 382.
     */
    private boolean sendTransferLeader(int memberId, boolean confirm) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeInt(memberId);
        secondarySource.writeBoolean(confirm);
        return context.connection.send(382, secondarySource.toByteArray());
    }

    private boolean sendResearch() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        return context.connection.send(386, secondarySource.toByteArray());
    }

    /**
     * Clears screen data, then goes either to stage 75 once when `pendingFlag` is set, or to the
     * given level.
     */
    private void returnToMenu(byte returnLevel) {
        clearState();
        if (pendingFlag) {
            pendingFlag = false;
            renderer.setStage((short) 75);
        } else {
            setLevel((short) returnLevel);
        }
    }

    /**
     * Runs the base clear, then frees the current node and the tree handle before dropping the
     * skill and matrix data.
     */
    protected final void clearState() {
        super.clearState();
        if (currentEntry != null) {
            currentEntry.clear();
            currentEntry = null;
        }
        if (clanRenderer != null) {
            ResourceStore.releaseHandle(clanRenderer);
            clanRenderer = null;
        }
        selectedId = null;
        skills = null;
        matrixStats = null;
        matrixIconIds = null;
        matrixIds = null;
        matrixTitles = null;
    }

    /**
     * Clears the player's family id, contribution, rank (to -1) and name, so `isMyFamily` and
     * `canLearnFlag` turn false.
     */
    private void resetFamilyState() {
        eventSink.familyId = 0;
        eventSink.contribution = 0;
        eventSink.familyRank = -1;
        eventSink.familyName = "";
        clearState();
    }

    /**
     * Loads the member table layout from the commList3 resource and fills it from `items`. The
     * name column takes the width left after 50 and 80, e.g. 90 for a 220-pixel table.
     */
    protected final void enterMatrixScreen() {
        state = 0;
        renderer.menu = new WidgetContainer();
        renderer.menu.loadFromResource("/data/ui/commList3.bin");
        TableView table = renderer.getCell(renderer.menu.focusId);
        table.setColumnWidths(new short[]{(short) (table.width - 50 - 80), 50, 80}, table.width);
        String[][] data = null;
        String[][] memberRows = new String[items.size()][3];
        for (int i = 0; i < memberRows.length; i++) {
            Record member = getMember(i);
            memberRows[i][0] = member.name;
            memberRows[i][1] = ChoiceOptions.rankNames[member.kind];
            memberRows[i][2] = new StringBuffer().append(member.rank).append("Gi\u1edd").toString();
        }
        data = memberRows;
        String[] headers = new String[]{"Vai tr\u00f2", "\u0110\u0103ng", "Tr\u1ef1c tuy\u1ebfn"};
        int[][] colors = new int[data.length][table.getColumnCount()];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < headers.length; j++) {
                // Online members use one color and offline members another.
                colors[i][j] = getItem(i).online ? 14327619 : 8947848;
            }
        }
        table.setHeaders(headers);
        table.setRows(null, data, colors, null);
        renderer.menu.setFocusId(table.style);
        renderer.menu.navMode = 2;
    }

    /**
     * `timer` holds the id of the family being shown; an id of 0 never counts as the player's own
     * family.
     */
    private boolean isMyFamily() {
        if (timer != 0 && timer == eventSink.familyId) {
            return true;
        }
        return false;
    }

    /**
     * Creates a member record filled by the base class's `copyStateTo`.
     */
    private Record readMember() {
        MemberRecord member = new MemberRecord();
        super.copyStateTo(member);
        return member;
    }

    /**
     * Reads the detail layout from the given buffer: name, leader, member count, message, fund,
     * `cursorIndex`, `columnCount`, activity, daily consumption, then the skill table. It builds
     * the same rows and flags as `readFamilyDetails`.
     */
    public final void readFamilyDetail(PacketBuffer data) {
        footer = data.readString();
        title = data.readString();
        style = data.readShort();
        body = data.readString();
        itemCountLimit = data.readInt();
        cursorIndex = data.readInt();
        columnCount = data.readByte();
        activityCount = data.readInt();
        dailyConsumption = data.readInt();
        readSkillTable(data);
        rows = new String[][]{
                {"Gia \u0111\u00ecnh t\u00ean", footer},
                {"Gia \u0111\u00ecnh t\u1ed9c tr\u01b0\u1edfng", title},
                {"Gia \u0111\u00ecnh \u0110\u00e1nh gi\u00e1", new StringBuffer().append(columnCount).append("C\u1ea5p").toString()},
                {"Th\u00e0nh vi\u00ean gia \u0111\u00ecnh", new StringBuffer().append(style).append("Nh\u00e2n d\u00e2n").toString()},
                {"Gia \u0111\u00ecnh c\u1ee7a c\u00e1c qu\u1ef9", String.valueOf(itemCountLimit)},
                {"Ng\u00e0y ti\u00eau th\u1ee5 ti\u1ec1n", String.valueOf(cursorIndex)},
                {"Ho\u1ea1t \u0111\u1ed9ng", String.valueOf(activityCount)},
                {"Ti\u00eau th\u1ee5 h\u00e0ng ng\u00e0y c\u1ee7a ho\u1ea1t \u0111\u1ed9ng", String.valueOf(dailyConsumption)},
                {"---- Gia \u0111\u00ecnh k\u1ef9 n\u0103ng ----", ""}};
        // This must come before `rows` is replaced, for the same offset reason as in
        // `readFamilyDetails`.
        slotFlags = buildSlotFlags();
        String[][] memberTable = buildMemberTable();
        rows = memberTable;
    }
}

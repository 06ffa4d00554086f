/*
 * Shows one goal tab at a time: a row of tab buttons, the tab's description, an item with
 * name×price, a star reward row, a caption, a subtitle and a paged text box. Tab data arrives in
 * message 612, which requestTabData asks for per tab; onMessage stores it in parallel arrays
 * indexed by tab, and paint reads the selected slot. Keys move focus between three areas, page the
 * text, switch tabs or send request 613. paint computes pageCount and pageSize, which key paging
 * relies on afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class GoalListScreen extends BaseScreen2 {
    /**
     * Set in the static block at the end, to white and red; paint uses the first for labels and
     * the second for the description and the item line.
     */
    private static final int backgroundColor;
    private static final int errorColor;
    /**
     * Parallel arrays of length tabCount, one slot per tab; a slot stays null until a 612 reply
     * has carried that tab's body.
     */
    private String[] tabNames;
    private int[] rowColors;
    private String[] descriptions;
    private ItemDef[] itemInfos;
    private byte[] rewardCounts;
    private TextLayout[] listViews;
    private String[] captions;
    private String[] subtitles;
    private String[] hints;
    private int[] subtitleColors;
    private int[] footerColors;
    private byte tabCount;
    private byte selectedIndex;
    /**
     * 0 is the tab row, 1 the item, 2 the paged text box; paint highlights the focused area and
     * handleKey moves between them.
     */
    private int focusArea;
    private int pageIndex;
    /**
     * itemCount is the line count of the selected tab's text, set by resetSelection; pageCount and
     * pageSize are recomputed on every paint.
     */
    private int itemCount;
    private int pageCount;
    private int pageSize;

    public GoalListScreen(GameContext gameContext) {
        super(gameContext);
    }

    public final void paint(Graphics g) {
        // If paintOverlay reports true, nothing of this screen is drawn.
        if (screenManager.paintOverlay(g)) {
            return;
        }
        UiPainter.drawHeaderScreen("Về mục tiêu thứ 7", g);
        UiPainter.drawPairedFooter((byte) 18, (byte) 1, g);
        // Header and footer are drawn even before the selected tab has arrived; the body needs its
        // slot filled.
        if (!isTabLoaded(selectedIndex)) {
            return;
        }

        // With a font height of 16, rows are 20 pixels apart and a section gap is 24.
        int rowH = GameResources.fontHeight + 4;
        int sectionGap = GameResources.fontHeight + (GameResources.fontHeight / 2);

        int y = 28;
        int tabIdx = 0;
        int maxW = 0;
        int wideTab = 0;
        int i = 0;
        // Finds the widest label; on equal widths the first one wins because the test is strict.
        while (i < tabNames.length) {
            String name = tabNames[i];
            int w = GameResources.smallFont.stringWidth(name);
            if (maxW < w) {
                maxW = w;
                wideTab = i;
            }
            i++;
        }
        // The widest tab keeps its width, the others share the rest
        int normalW = tabNames.length > 1 ? ((240 - maxW) / (tabNames.length - 1)) - 1 : maxW;
        // For three tabs with the widest at 60 pixels, the other two get (240 - 60) / 2 - 1 = 89
        // each; x starts at 4 and advances by each tab's width.
        int tabIdx2 = 0;
        int x = 4;
        while (tabIdx2 < tabNames.length) {
            int w = tabIdx2 == wideTab ? maxW : normalW;
            UiPainter.drawButtonBackground(g, selectedIndex == tabIdx2, focusArea == 0, x, y, w, rowH, tabNames[tabIdx2],
                    rowColors[tabIdx2]);
            x += w;
            tabIdx2++;
        }
        int y2 = y + sectionGap;
        int useTextColor = backgroundColor;
        int useBackColor = -1;
        UiPainter.drawTextLine(descriptions[selectedIndex], 10, y2, 0, useBackColor, errorColor, g);
        y2 += rowH;
        // The item slot goes at x 10 and its name×price text beside it at x 50.
        screenManager.drawItemSlot(10, y2, g, itemInfos[selectedIndex], false, true);
        useTextColor = errorColor;
        useBackColor = -1;
        int itemX = 50;
        StringBuffer sb = new StringBuffer()
                .append(itemInfos[selectedIndex].name)
                .append("×");
        sb.append(itemInfos[selectedIndex].price);
        UiPainter.drawTextLine(sb.toString(), itemX, y2, 0, useBackColor, useTextColor, g);
        // When the item has focus, its slot is framed and the footer names key 0, which handleKey
        // maps to game.useItem.
        if (focusArea == 1) {
            UiPainter.drawCornerFrameDefault(10, y2, (byte) 1, g);
            UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", g);
        }
        y2 += rowH;
        int rewardX = 30;
        int useTextColor2 = backgroundColor;
        int useBackColor2 = -1;
        String rewardLabel = "Giá trị giải thưởng:";
        UiPainter.drawTextLine(rewardLabel, rewardX, y2, 0, useBackColor2, useTextColor2, g);
        rewardX += GameResources.smallFont.stringWidth(rewardLabel);
        // One star per reward count, all of type 1; a negative count fails at the array
        // allocation.
        int rc = rewardCounts[selectedIndex];
        byte[] starTypes = new byte[rc];
        for (int s = 0; s < starTypes.length; s++) {
            starTypes[s] = 1;
        }
        UiPainter.drawStarsFromArray(g, rewardX, y2, rewardCounts[selectedIndex], starTypes);
        y2 += sectionGap;

        UiPainter.drawTextLine(captions[selectedIndex], 10, y2, 0, -1, 0xff7800, g);
        y2 += rowH;
        UiPainter.drawTextLine(subtitles[selectedIndex], 10, y2, 0, -1, subtitleColors[selectedIndex], g);
        y2 += rowH;
        // The box ends one font height plus 2 above 296, leaving the last line for the hint drawn
        // at contentBottom.
        int contentBottom = (296 - GameResources.fontHeight) - 2;
        int lineCount = (296 - y2) / GameResources.fontHeight;
        UiPainter.drawBoxWithShadow(0, y2, 239, contentBottom - y2, 0x1f4253, g);
        if (focusArea == 2) {
            UiPainter.drawBevelBox(g, 10, y2 + 2, 220, (contentBottom - y2) - 2 - 2, 0x313b5a, 0x1b495d, 0x386269);
        }
        // One line is held back: with y2 at 200 and font height 16, lineCount is 6 and pageSize 5;
        // pageSize never drops below 1, so the division below never divides by zero.
        pageSize = lineCount - 1;
        if (pageSize < 1) {
            pageSize = 1;
        }
        // Round up to whole pages
        pageCount = (itemCount / pageSize) + ((itemCount % pageSize > 0) ? 1 : 0);
        int s2 = pageIndex * pageSize;
        int e = (((pageIndex + 1) * pageSize) - 1);
        if (e > itemCount) {
            e = itemCount;
        }
        listViews[selectedIndex].paint(10, y2 + 2, s2, e, g, -1, false);
        UiPainter.drawSliderTrack(g, pageIndex, pageCount, 120, contentBottom - 8, false);
        UiPainter.drawTextLine(hints[selectedIndex], 10, contentBottom, 0, -1, footerColors[selectedIndex], g);
    }

    public final void refresh() {
        // Coming back to the screen puts focus on the tabs and the text on its first page.
        resetSelection();
    }

    public final void handleKey(int key) {
        // While input is blocked every key is ignored, tab switches included.
        if (screenManager.isInputBlocked()) {
            return;
        }
        // These keys act in any focus area and return before the focus-area switch below.
        switch (key) {
            case -7 -> {
                goToDefault();
                return;
            }
            case -6 -> {
                // Sends request 613 carrying the selected tab index and waits; the reply is
                // handled in onMessage.
                setMode(GameContext.MODE_WAITING);
                painter.rewind();
                painter.writeByte(selectedIndex);
                dialogs.send(613, painter.toByteArray());
                return;
            }
            case -4, -3 -> {
                // Stepping back adds tabCount before the modulo so the result stays non-negative:
                // with 3 tabs, index 0 goes to 2. A loaded tab only resets focus; otherwise its
                // data is requested and paint draws just header and footer until it arrives.
                selectedIndex = (byte) ((key == -3) ? ((selectedIndex - 1) + tabCount) % tabCount
                        : (selectedIndex + 1) % tabCount);
                if (isTabLoaded(selectedIndex)) {
                    resetSelection();
                } else {
                    requestTabData(selectedIndex);
                }
                return;
            }
        }
        // -2 moves focus forward from 0 to 1 to 2 and -1 backward, with -1 on the tab row jumping
        // to the text box.
        switch (focusArea) {
            case 0:
                switch (key) {
                    case -2 -> {
                        focusArea = 1;
                        return;
                    }
                    case -1 -> {
                        focusArea = 2;
                        return;
                    }
                    default -> {
                        return;
                    }
                }
            case 1:
                switch (key) {
                    case -2 -> {
                        focusArea = 2;
                        return;
                    }
                    case -1 -> {
                        focusArea = 0;
                        return;
                    }
                    // 48 is the character code of '0', the key named in the footer while the item
                    // has focus.
                    case 48 -> {
                        game.useItem(itemInfos[selectedIndex]);
                        return;
                    }
                    default -> {
                        return;
                    }
                }
            case 2:
                switch (key) {
                    case -2 -> {
                        // pageCount comes from the last paint; on the last page -2 returns to page
                        // 0 with focus on the tabs.
                        if (pageIndex < pageCount - 1) {
                            pageIndex++;
                            return;
                        } else {
                            resetSelection();
                            return;
                        }
                    }
                    case -1 -> {
                        // On the first page -1 hands focus back to the item.
                        if (pageIndex > 0) {
                            pageIndex--;
                            return;
                        } else {
                            focusArea = 1;
                            return;
                        }
                    }
                    default -> {
                        return;
                    }
                }
            default:
        }
    }

    public final void handleAction(int action) {
        switch (action) {
            // 0x264 is 612 in decimal; this action opens screen 172.
            case 0x264 -> {
                openScreen((short) 172);
                return;
            }
            default -> {
            }
        }
    }

    public final void onMessage(int messageType) {
        switch (messageType) {
            // Reply 612 holds tabCount, a name and color per tab, then the selected index and that
            // tab's fields; the reads must keep this order to match the byte stream.
            case 612 -> {
                setMode(GameContext.MODE_READY);
                tabCount = renderer.readByte();
                if (tabCount > 0) {
                    // Arrays are rebuilt only when the tab count changes, so tabs loaded earlier
                    // keep their data across replies of the same size.
                    if (tabNames == null || tabNames.length != tabCount) {
                        tabNames = new String[tabCount];
                        rowColors = new int[tabCount];
                        descriptions = new String[tabCount];
                        itemInfos = new ItemDef[tabCount];
                        rewardCounts = new byte[tabCount];
                        listViews = new TextLayout[tabCount];
                        hints = new String[tabCount];
                        captions = new String[tabCount];
                        subtitles = new String[tabCount];
                        footerColors = new int[tabCount];
                        subtitleColors = new int[tabCount];
                    }
                    for (int i = 0; i < tabNames.length; i++) {
                        tabNames[i] = renderer.readString();
                        rowColors[i] = renderer.readInt();
                    }
                    byte index = renderer.readByte();
                    // An index outside 0 to tabCount - 1 selects tab 0 and stops before reading
                    // any tab body.
                    if (index < 0 || index >= tabCount) {
                        selectedIndex = 0;
                        setMode(GameContext.MODE_NORMAL);
                        return;
                    }
                    selectedIndex = index;
                    // descriptions is filled first, and isTabLoaded treats a non-null entry as a
                    // loaded tab.
                    descriptions[selectedIndex] = renderer.readString();
                    itemInfos[selectedIndex] = game.createItem(true);
                    GameUtil.storeIcon(GameContext.iconCache, itemInfos[selectedIndex].maxCount);
                    rewardCounts[selectedIndex] = renderer.readByte();
                    captions[selectedIndex] = renderer.readString();
                    subtitleColors[selectedIndex] = renderer.readInt();
                    subtitles[selectedIndex] = renderer.readString();
                    String textProvider = TextUtil.applyReplacements(renderer.readString());
                    // The text is wrapped to 220 pixels, the width of the focus box paint draws
                    // around it.
                    listViews[selectedIndex] = new TextLayout(textProvider, ColorPalette.white, (short) 220);
                    footerColors[selectedIndex] = renderer.readInt();
                    hints[selectedIndex] = renderer.readString();
                    // break leaves the switch, so after a tab body the MODE_NORMAL call below is
                    // skipped and the screen stays in MODE_READY; that call runs only when
                    // tabCount is zero or negative.
                    break;
                }
                setMode(GameContext.MODE_NORMAL);
                return;
            }
            case 613 -> {
                // Reply 613: one byte is read and discarded, then the string is shown as status
                // text.
                setMode((byte) 0);
                renderer.readByte();
                showStatus(renderer.readString());
            }
        }
    }

    /**
     * Puts the screen in waiting mode and sends request 612 with the tab index as its only byte,
     * returning the result of dialogs.send.
     */
    public final boolean requestTabData(byte tabIndex) {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(tabIndex);
        return dialogs.send(612, painter.toByteArray());
    }

    /**
     * Expects the selected tab to be loaded, since it reads that tab's TextLayout line count.
     */
    private void resetSelection() {
        focusArea = 0;
        pageIndex = 0;
        itemCount = listViews[selectedIndex].getLineCount();
    }

    /**
     * Expects index to lie within the tab arrays when they exist.
     */
    private boolean isTabLoaded(byte index) {
        return descriptions != null && descriptions[index] != null;
    }

    /**
     * Drops every per-tab array, releasing TextLayouts up to the first empty slot, then clears the
     * shared icon cache.
     */
    protected final void clearPanels() {
        super.clearPanels();
        rowColors = null;
        footerColors = null;
        subtitleColors = null;
        if (listViews != null) {
            for (int i = 0; i < listViews.length && listViews[i] != null; i++) {
                listViews[i]
                        .release();
                listViews[i] = null;
            }
            listViews = null;
        }
        tabNames = null;
        rewardCounts = null;
        captions = null;
        subtitles = null;
        hints = null;
        if (itemInfos != null) {
            for (int i = 0; i < itemInfos.length; i++) {
                itemInfos[i] = null;
            }
            itemInfos = null;
        }
        GameContext.iconCache.clear();
    }

    static {
        backgroundColor = ColorPalette.white;
        errorColor = ColorPalette.red;
    }
}

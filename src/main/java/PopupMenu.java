/*
 * Numbered option list drawn either as a framed list or below a wrapped title. The constructor
 * prefixes labels, appends a fixed closing item and sizes the layout. handleKey moves the
 * selection and records one result that callers poll once with getResult. The result is an item
 * index, -2 for the closing item or cancel, -3 for a disabled item, or -1 for none. paint scrolls
 * the rows so the selected one stays visible.
 */
import javax.microedition.lcdui.Graphics;

// Generic popup option list used for dialogs and small menus.
public final class PopupMenu {
    /**
     * Per-row text colours that override the disabled and selection colours; buildItems clears it
     * and setOptionValues fills it.
     */
    private int[] optionValues = null;

    /**
     * -1 means no result is pending; getResult returns the value and clears it.
     */
    private byte pendingResult = -1;

    private int titleColor;

    private int highlightColor;

    private int disabledColor;

    private int normalColor;

    private int selectedColor;

    private String title;

    // 0 = framed list, 1 = list below a wrapped title.
    private byte hasTitle;

    private int frameColor;

    private int shadowColor;

    /**
     * Item indexes that isDisabled reports as disabled.
     */
    byte[] disabledItems = null;

    byte selectedIndex;

    /**
     * Includes the closing item appended by buildItems, so the last index is always that item.
     */
    byte itemCount;

    private byte visibleRows;

    String[] items;

    private int originX;

    private int originY;

    private int menuWidth;

    private int menuHeight;

    public PopupMenu(String[] items) {
        this(items, null);
    }

    public PopupMenu(String[] items, String title) {
        if (title != null) {
            this.title = title;
            this.hasTitle = 1;
        }
        this.buildItems(items);
        int maxWidth = 0;
        for (int index = 0; index < this.itemCount; index++) {
            String item = this.items[index];
            int width;
            if ((width = GameResources.smallFont.stringWidth(item)) > maxWidth) {
                maxWidth = width;
            }
        }
        // Height limit is the number of whole rows fitting in 256 plus 10 padding: a font height
        // of 15 gives 15*17+10 = 265.
        int maxHeight = GameResources.fontHeight * (256 / GameResources.fontHeight) + 10;
        // Five items at font height 15 give 5*15+10 = 85, below the cap.
        this.menuHeight = this.itemCount * GameResources.fontHeight + 10 > maxHeight ? maxHeight : this.itemCount * GameResources.fontHeight + 10;
        this.originY = (296 - this.menuHeight) / 2;
        this.visibleRows = (byte) ((this.menuHeight - 10) / GameResources.fontHeight);
        this.menuWidth = maxWidth + 10;
        // The untitled menu is centred around x 120 and vertically within a height of 296.
        this.originX = 120 - (this.menuWidth >> 1);
        if (this.hasTitle == 1) {
            String[] lines;
            // The title is wrapped as drawTextPanel wraps it in the 220-wide panel.
            int lineCount = (lines = TextUtil.wrapByWidth(this.title, 220 - 20)) != null ? lines.length : 0;
            // One extra row beyond the wrapped title lines separates the title from the list.
            int titleRows = lineCount + 1;
            // A titled menu shows at most four rows and sits above y 240 with 10-pixel side
            // margins, giving a width of 220.
            if (this.visibleRows > 4) {
                this.visibleRows = 4;
            }
            this.menuHeight = GameResources.fontHeight * (this.visibleRows + titleRows + 1);
            this.originY = 240 - this.menuHeight;
            this.originX = 10;
            this.menuWidth = 240 - this.originX - this.originX;
        }
        this.titleColor = 13619135;
        this.highlightColor = 16777215;
        this.normalColor = 16777215;
        this.selectedColor = 2239294;
        this.disabledColor = 8224125;
        this.frameColor = 4616839;
        this.shadowColor = 2313322;
    }

    public final void clearResult() {
        this.pendingResult = -1;
    }

    public final void paint(Graphics g) {
        int top = this.originY;
        int left = this.originX;
        byte visible = this.visibleRows;
        byte firstRow;
        byte endRow;
        // The window ends at the selected row once it passes the visible count: 4 visible rows
        // with index 6 selected show rows 3 to 6.
        if (this.itemCount > visible) {
            if (this.selectedIndex + 1 > visible) {
                firstRow = (byte) (this.selectedIndex + 1 - visible);
                endRow = (byte) (firstRow + visible);
            } else {
                firstRow = 0;
                endRow = visible;
            }
        } else {
            firstRow = 0;
            endRow = this.itemCount;
        }
        switch (this.hasTitle) {
            case 0:
                g.setColor(1454142);
                // Framed style: two outline rectangles, a segmented fill, an inner frame and a top
                // border, then the rows.
                g.drawRect(this.originX - 13, this.originY - 7, this.menuWidth + 25, this.menuHeight + 13);
                g.setColor(1127210);
                g.drawRect(this.originX - 13, this.originY - 8, this.menuWidth + 25, this.menuHeight + 15);
                UiPainter.drawSegmentedBar(this.originX - 12, this.originY - 5, this.menuWidth + 24, this.menuHeight + 10, 5, 12, this.shadowColor, this.frameColor, g);
                g.setColor(this.frameColor);
                g.drawRect(this.originX + 1, this.originY + 1, this.menuWidth - 3, this.menuHeight - 3);
                UiPainter.drawTopBorder(this.originX - 12, this.originY - 7, this.menuWidth + 24, this.menuHeight + 14, g);
                for (byte row = firstRow; row < endRow; row++) {
                    if (this.selectedIndex == row) {
                        g.setColor(this.selectedColor);
                        int rowY = top + (row - firstRow) * GameResources.fontHeight + 6;
                        g.fillRect(this.originX + 3, rowY, this.menuWidth - 6, GameResources.fontHeight);
                        // Selection markers are the two 8x7 halves of selectBorderImage, placed
                        // just outside the right and left edges.
                        UiPainter.drawImageClipped(GameResources.selectBorderImage, this.originX + this.menuWidth, rowY + GameResources.fontHeight / 4, 0, 0, 8, 7, g);
                        UiPainter.drawImageClipped(GameResources.selectBorderImage, this.originX - 8, rowY + GameResources.fontHeight / 4, 8, 0, 8, 7, g);
                    }
                    boolean selected = row == this.selectedIndex;
                    byte itemIndex = row;
                    PopupMenu menu = this;
                    // Colour precedence is optionValues, then the disabled colour, then the
                    // selection colours, which share one value.
                    int textColor = menu.optionValues != null ? menu.optionValues[itemIndex]
                            : menu.isDisabled(itemIndex) ? menu.disabledColor
                                    : selected ? menu.normalColor : menu.highlightColor;
                    UiPainter.drawTextLine(this.items[row], 120, top + 5 + (row - firstRow) * GameResources.fontHeight,
                            17, this.titleColor, textColor, g);
                }
                break;
            case 1:
                // drawTextPanel returns the y where the rows begin; rows are indented 40 pixels
                // from the panel's left edge.
                int textTop = UiPainter.drawTextPanel(g, this.title, left, top, this.menuWidth, this.visibleRows * GameResources.fontHeight);
                left += 40;
                for (byte row = firstRow; row < endRow; row++) {
                    if (this.selectedIndex == row) {
                        g.setColor(this.selectedColor);
                        g.fillRect(left, textTop + (row - firstRow) * GameResources.fontHeight, this.menuWidth - 40 - 16,
                                GameResources.fontHeight);
                    }
                    int textColor = row == this.selectedIndex ? ColorPalette.frameColor : 14327619;
                    UiPainter.drawTextLine(this.items[row], left, textTop + (row - firstRow) * GameResources.fontHeight, 20,
                            this.titleColor, textColor, g);
                    UiPainter.drawScrollbar(this.itemCount, this.visibleRows, this.selectedIndex, this.originX + this.menuWidth, textTop,
                            this.visibleRows * GameResources.fontHeight, g);
                }
                break;
        }
    }

    /**
     * One-shot read: the pending result is cleared, so a second call returns -1.
     */
    public final byte getResult() {
        byte result = this.pendingResult;
        this.pendingResult = -1;
        return result;
    }

    public final void handleKey(int keyCode) {
        byte lastIndex = (byte) (this.itemCount - 1);
        // Keys '1' to '9' (codes 49–57) select items 0–8 and confirm, but only for real items:
        // with 3 user items, lastIndex is 3 and key '4' gives 3 > 2, so it is ignored.
        if (keyCode >= 49 && keyCode <= 57) {
            if (keyCode - 49 <= lastIndex - 1) {
                this.selectedIndex = (byte) (keyCode - 49);
                keyCode = -5;
            }
        } else if (keyCode == 35) {
            if (9 <= lastIndex - 1) {
                this.selectedIndex = 9;
                keyCode = -5;
            }
        } else if (keyCode == 42) {
            if (10 <= lastIndex - 1) {
                this.selectedIndex = 10;
                keyCode = -5;
            }
        } else if (keyCode == 48) {
            keyCode = -7;
        }
        // Key -1 moves up and key -2 moves down, both wrapping between the first and the closing
        // item.
        if (keyCode == -1) {
            if (this.selectedIndex == 0) {
                this.selectedIndex = lastIndex;
            } else {
                this.selectedIndex--;
            }
        } else if (keyCode == -2) {
            if (this.selectedIndex == lastIndex) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex++;
            }
        } else if (keyCode == -5 || keyCode == -6) {
            if (this.selectedIndex > lastIndex) {
                this.pendingResult = -1;
            } else if (this.selectedIndex == lastIndex) {
                this.pendingResult = -2;
            } else {
                byte index = this.selectedIndex;
                PopupMenu menu = this;
                this.pendingResult = menu.isDisabled(index) ? -3 : index;
            }
        } else if (keyCode == -7) {
            this.pendingResult = -2;
        }
    }

    /**
     * Drops the arrays, so the menu must not be painted or keyed afterwards.
     */
    public final void release() {
        this.optionValues = null;
        this.disabledItems = null;
        this.items = null;
    }

    /**
     * Copies the colours into an array one slot longer and sets the closing item's colour to 0, so
     * indexing by any row stays in range.
     */
    public final void setOptionValues(int[] values) {
        this.optionValues = new int[values.length + 1];
        for (byte index = 0; index < values.length; index++) {
            this.optionValues[index] = values[index];
        }
        this.optionValues[values.length] = 0;
    }

    /**
     * Labels items 0–8 as "1." to "9.", item 9 with "#." and item 10 with "*."; later items are
     * unprefixed. The closing label always fills the last slot.
     */
    private void buildItems(String[] items) {
        this.itemCount = (byte) (items.length + 1);
        this.items = new String[this.itemCount];
        for (int index = 0; index < items.length; index++) {
            if (index <= 8) {
                this.items[index] = new StringBuffer().append(index + 1).append(".").append(items[index]).toString();
            } else if (index == 9) {
                this.items[index] = new StringBuffer().append("#.").append(items[index]).toString();
            } else if (index == 10) {
                this.items[index] = new StringBuffer().append("*.").append(items[index]).toString();
            } else {
                this.items[index] = items[index];
            }
        }
        this.items[this.itemCount - 1] = "0.tr\u01a1\u0309 la\u0323i";
        this.optionValues = null;
    }

    /**
     * Linear search of disabledItems; a null array means no item is disabled.
     */
    private boolean isDisabled(byte selectedIndex) {
        if (this.disabledItems != null) {
            for (byte index = 0; index < this.disabledItems.length; index++) {
                if (selectedIndex == this.disabledItems[index]) {
                    return true;
                }
            }
        }
        return false;
    }
}

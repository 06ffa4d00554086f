/*
 * Reads a scrollable panel of components from a binary stream and stores each one under its style
 * id. It tracks the focused item by that id, passes keys to it, and moves focus along the up,
 * down, left and right links that each item carries. After a focus move the scroll offset is
 * recomputed so the focused item's bottom edge stays inside the panel. Painting clips to the
 * panel, draws every item, then draws a scrollbar when the content is taller than the view.
 * readFromStream adds items and applies the initial focus; reset releases and removes all of them.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class WidgetContainer {
    short width;
    short height;
    short x;
    short y;

    /**
     * Advanced once per paint and wrapped back to 0 after 16777215.
     */
    public int frameCounter = 0;
    public byte focusId;
    /**
     * Set by setFocusId and by handleKey once a pending focus exists, and cleared by clearFocus;
     * moveFocus does not update it.
     */
    private Component focused;
    private boolean needsRefresh = false;
    private byte flags = 0;
    /**
     * -1 until a group widget is loaded; then 0, 1 or 2 from the group layers seen, and it decides
     * which keys record pendingFocus.
     */
    byte navMode = -1;
    public short scrollOffset;
    private short total;
    private byte state = -1;
    /**
     * readFromStream applies the loaded focusId only while this is 0.
     */
    private byte cursorState = 0;
    private boolean locked = false;
    /**
     * Set by moveFocus and read-and-cleared by consumePendingChange.
     */
    private boolean pendingChange = false;
    private short contentSize;
    private short thumbPos;
    /**
     * -1000 means no unconsumed key; otherwise it holds the key that failed to move focus.
     */
    int lastKey;
    /**
     * MODE_FIRST and MODE_BOTH equal the navMode values 1 and 2 set during loading.
     */
    public static byte MODE_NONE = 0;
    public static byte MODE_FIRST = 1;
    public static byte MODE_BOTH = 2;
    byte pendingFocus;
    /**
     * Keys are the decimal string of the style byte; style 3 is stored under "3".
     */
    private Hashtable items;

    public WidgetContainer() {
        lastKey = -1000;
        pendingFocus = -1;
        items = new Hashtable();
        focused = null;
    }

    /**
     * Moves focus along the links of the item named by focusId: -1 uses upLink, -2 downLink, -3
     * leftLink, -4 rightLink. A link below zero keeps the focus where it is. The item must exist,
     * or the dereference throws.
     */
    public final void moveFocus(byte focusId, int keyCode) {
        // Cleared first so a stale key from an earlier call cannot survive a successful move.
        lastKey = -1000;
        Component focused = getItem(focusId);
        switch (keyCode) {
            case -4 :
                this.focusId = focused.rightLink > -1 ? focused.rightLink : this.focusId;
                break;
            case -3 :
                this.focusId = focused.leftLink > -1 ? focused.leftLink : this.focusId;
                break;
            case -2 :
                this.focusId = focused.downLink > -1 ? focused.downLink : this.focusId;
                break;
            case -1 :
                this.focusId = focused.upLink > -1 ? focused.upLink : this.focusId;
                break;
        }
        // Compared with the argument, not with this.focusId as it was before the call.
        if (this.focusId == focusId) {
            // Focus did not move; remember the key for the caller
            lastKey = keyCode;
            return;
        }
        focused.setFocus(false);
        // True only when the item being left has kind 10 and focus really moved.
        pendingChange = focused.kind == 10 && focusId != this.focusId;
        Component next = getItem(this.focusId);
        next.setFocus(true);
        // The scroll follows the bottom edge of the item that gained focus.
        updateScroll((short) (next.y + next.height));
    }

    public final byte getFocusId() {
        return focusId;
    }

    /**
     * Does nothing while no item is focused (-1) or when the current item is missing. The target
     * item must exist, or the dereference throws.
     */
    public final void setFocusId(byte focusId) {
        if (this.focusId == -1) {
            return;
        }
        lastKey = -1000;
        Component last = getItem(this.focusId);
        if (last == null) {
            return;
        }
        last.setFocus(false);
        this.focusId = focusId;
        Component current = getItem(focusId);
        current.setFocus(true);
        this.focused = current;
        updateScroll((short) (current.y + current.height));
    }

    /**
     * With y=20, height=100 and itemBottom=150, scrollOffset becomes 30 and thumbPos 130. With
     * itemBottom=90, scrollOffset becomes 0 and thumbPos 70.
     */
    private void updateScroll(short itemBottom) {
        if (itemBottom - (y + height) > 0) {
            scrollOffset = (short) (itemBottom - (y + height));
        } else {
            scrollOffset = 0;
        }
        thumbPos = (short) (itemBottom - y);
    }

    public final Component getFocused() {
        return focused;
    }

    /**
     * Forgets the confirmed item and any pending soft-key choice; focusId is kept.
     */
    public final void clearFocus() {
        focused = null;
        pendingFocus = -1;
    }

    public final void handleKey(int keyCode) {
        if (focusId == -1) {
            return;
        }
        Component current = getItem(focusId);
        if (!(current != null)) {
            return;
        }
        current.handleKey(keyCode);
        // Checked after the item handled the key, because the item may have changed its own
        // enabled flag.
        if (current.enabled) {
            // A check list in select mode 0 is disabled after the key
            if (current.kind == 9) {
                if (((CheckList) current).selectMode == 0) {
                    current.enabled = false;
                }
            }
            if (navMode == 0) {
                // Example: with navMode 2, key -7 records pendingFocus 1, while key -5 or -6
                // records 0.
                if (keyCode == -5 || keyCode == -6) {
                    pendingFocus = 0;
                }
            } else if (navMode == MODE_FIRST) {
                if (keyCode == -5 || keyCode == -7) {
                    pendingFocus = 1;
                }
            } else if (navMode == MODE_BOTH) {
                if (keyCode == -5 || keyCode == -6) {
                    pendingFocus = 0;
                } else if (keyCode == -7) {
                    pendingFocus = 1;
                }
            }
        }
        // pendingFocus is not reset here, so a value from an earlier key keeps updating focused.
        if (pendingFocus != -1) {
            focused = current;
        }
    }

    public final void paint(Graphics g) {
        if (frameCounter < 16777215) {
            ++frameCounter;
        } else {
            frameCounter = 0;
        }
        // Items and the scrollbar are confined to the panel rectangle until the clip is reset
        // below.
        g.setClip(x, y, width, height);

        // Hidden detail forms are skipped here and only drawn when focused
        Enumeration widgetList = items.elements();
        // Hashtable enumeration order is unspecified, so the drawing order of overlapping items is
        // not fixed.
        while (widgetList.hasMoreElements()) {
            Component widgetForm = (Component) widgetList.nextElement();
            if (widgetForm.kind == 7 && ((GoodDetailForm) widgetForm).equipped) {
                continue;
            }
            widgetForm.paint(g, scrollOffset);
        }
        Component focused;
        if (focusId != -1) {
            focused = getItem(focusId);
            // An equipped detail form is drawn only when focused, and last, so it lies over the
            // other items.
            if (focused != null && focused.kind == 7 && ((GoodDetailForm) focused).equipped) {
                focused.paint(g, scrollOffset);
            }
        }
        paintScrollbar(g, contentSize, height, thumbPos, x + width - 3, y, height);
        UiPainter.resetClip(g);
    }

    private static void paintScrollbar(Graphics g, short contentSize, short viewHeight, short thumbPos, int right, short top, short trackHeight) {
        // Drawn only when content exceeds the view; the track is a 4-pixel-wide rectangle left of
        // right.
        if (contentSize > viewHeight) {
            g.setColor(ColorPalette.scrollColor);
            g.drawRect(right - 4, top, 4, trackHeight);
            g.setColor(16777215);
            // Example: contentSize 300 and viewHeight 100 give 3+1 = 4 pages, no remainder, so
            // thumbHeight is 25.
            int pages = contentSize / viewHeight + 1;
            if (contentSize % viewHeight > 0) {
                pages++;
            }
            int thumbHeight = viewHeight / pages;
            // Continuing: thumbPos 150 gives page 1, so the thumb top is top + 25 + 50/4 = top +
            // 37. A thumbPos equal to contentSize pins the thumb to the bottom of the track.
            if (thumbPos > viewHeight) {
                int page = thumbPos / viewHeight;
                if (thumbPos == contentSize) {
                    g.fillRect(right - 3, top + trackHeight - thumbHeight, 2, thumbHeight);
                } else {
                    g.fillRect(right - 3, top + page * thumbHeight + thumbPos % viewHeight / pages, 2, thumbHeight);
                }
            } else {
                g.fillRect(right - 3, top, 2, thumbHeight);
            }
        }
    }

    public final void loadFromResource(String resourcePath) {
        // A null path loads nothing; other failures are printed by readFromStream's handler.
        if (null == resourcePath) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resourcePath));
            readFromStream(dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stream layout: x, y, width and height as shorts, then focusId, one skipped byte, contentSize
     * and thumbPos as shorts, and a count byte. Each entry then has a type byte followed by that
     * component's own data. Entries from earlier reads stay in items unless reset ran first.
     */
    public final void readFromStream(DataInputStream dis) {
        try {
            x = dis.readShort();
            y = dis.readShort();
            width = dis.readShort();
            height = dis.readShort();
            focusId = dis.readByte();
            dis.readByte();
            contentSize = dis.readShort();
            thumbPos = dis.readShort();
            byte componentCount = dis.readByte();
            for (byte i = 0; i < componentCount; ++i) {
                byte styleId = dis.readByte();
                Component widget = null;
                // A type byte outside 1 to 13 creates nothing and reads no further data for that
                // entry.
                switch (styleId) {
                    case 1 : {
                        widget = new TextWidget(this);
                        break;
                    }
                    case 2 : {
                        widget = new InputField(this);
                        break;
                    }
                    case 3 : {
                        widget = new TextBlock(this);
                        break;
                    }
                    case 4 : {
                        widget = new IconWidget(this);
                        break;
                    }
                    case 5 : {
                        widget = new TextItem2(this);
                        break;
                    }
                    case 6 : {
                        widget = new PriceLabel(this);
                        break;
                    }
                    case 7 : {
                        widget = new GoodDetailForm(this);
                        break;
                    }
                    case 8 : {
                        widget = new TableView(this);
                        break;
                    }
                    case 9 : {
                        widget = new CheckList(this);
                        break;
                    }
                    case 10 : {
                        widget = new ActionPanel(this, new WidgetContainer());
                        break;
                    }
                    case 11 : {
                        widget = new GroupWidget(this);
                        break;
                    }
                    case 12 : {
                        widget = new AttachmentSlot(this);
                        break;
                    }
                    case 13 : {
                        widget = new TreeMenu(this);
                        break;
                    }
                }
                if (widget != null) {
                    widget.load(dis);
                    widget.reset();
                    // The key is the style read by load, so a later item with the same style
                    // replaces the earlier one.
                    items.put(String.valueOf(widget.style), widget);
                    // Group widgets decide which soft keys take the focus
                    if (styleId == 11) {
                        GroupWidget group = (GroupWidget) widget;
                        byte groupType = group.layer;
                        // Layer 0 and layer 1 combine. For example, a layer 1 group then a layer 0
                        // group move navMode from -1 to 1 to 2.
                        if (groupType == 0) {
                            if (navMode == -1) {
                                navMode = 0;
                            } else if (navMode == 1) {
                                navMode = 2;
                            }
                        } else if (groupType == 1) {
                            if (navMode == -1) {
                                navMode = 1;
                            } else if (navMode == 0) {
                                navMode = 2;
                            }
                        }
                    }
                }
            }
            if (0 == cursorState) {
                // Requires focusId to name a loaded item, unless it is -1, in which case
                // setFocusId returns at once.
                setFocusId(focusId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unfocuses the current item and sets focusId to 0 without giving item 0 focus.
     */
    public final void clearSelection() {
        Component focused = getItem(focusId);
        if (focused != null) {
            focused.setFocus(false);
        }
        focusId = 0;
    }

    /**
     * Each item releases its own data before the table is emptied; focusId is left unchanged.
     */
    public final void reset() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Component item = (Component) e.nextElement();
            item.release();
        }
        items.clear();
    }

    /**
     * Returns null when no item has that style.
     */
    public final Component getItem(byte styleId) {
        Component item = null;
        item = (Component) items.get(String.valueOf(styleId));
        return item;
    }

    public final boolean hasScrollBar() {
        return false;
    }

    public final short getTotal() {
        return total;
    }

    public final short getMargin() {
        return 0;
    }

    public final void setY(short y) {
        this.y = y;
    }

    public final short getWidth() {
        return width;
    }

    public final short getHeight() {
        return height;
    }

    public final void setHeight(short height) {
        this.height = 264;
    }

    public final byte getFlags() {
        return flags;
    }

    public final byte getState() {
        return state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final byte getCursorState() {
        return cursorState;
    }

    public final void setCursorState(byte cursorState) {
        this.cursorState = 1;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final int count() {
        return items.size();
    }

    /**
     * The item must exist, or the first link lookup throws. Example: if A is above B and C is
     * below B, removing B sets A.downLink to C and C.upLink to A. Focus is not moved off the
     * removed item.
     */
    public final void removeItem(int styleId) {
        byte id = (byte) styleId;
        Component removed = getItem(id);
        // Relink the neighbours so navigation skips the removed item
        Component above = getItem(removed.upLink);
        if (above != null) {
            above.downLink = removed.downLink;
        }
        Component below = getItem(removed.downLink);
        if (below != null) {
            below.upLink = removed.upLink;
        }
        Component onLeft = getItem(removed.leftLink);
        if (onLeft != null) {
            onLeft.rightLink = removed.rightLink;
        }
        Component onRight = getItem(removed.rightLink);
        if (onRight != null) {
            onRight.leftLink = removed.leftLink;
        }
        items.remove(String.valueOf(id));
    }

    /**
     * Reads the flag and clears it, so each change is reported once.
     */
    public final boolean consumePendingChange() {
        boolean result = pendingChange;
        pendingChange = false;
        return result;
    }

    public final void applyClip(Graphics g) {
        // A negative scroll offset resets the clip instead of restricting it to the panel.
        if (scrollOffset < 0) {
            UiPainter.resetClip(g);
        } else {
            g.setClip(x, y, width, height);
        }
    }
}

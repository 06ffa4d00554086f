/*
 * Draws a scrollable grid of item cells and moves a cursor through it from key codes. load or
 * setItems sizes the per-slot arrays (stackCounts and checked) through allocateSlots, and paint
 * and the per-index setters rely on those arrays. paint reads the cursor, the checked flags, the
 * counts and the selection bit mask that handleKey and the setters change, and scrolls only as far
 * as needed to keep the cursor row in view. At a grid edge the cursor either wraps or hands focus
 * to the screen through the inherited link fields, but it never hands focus on while a
 * multi-selection is held. idleTicks is reset by key presses and focus gain, and it times the
 * tooltip drawn beside the cursor.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class AttachmentSlot extends Component
{

    /**
     * May hold null entries, which are drawn as empty slots; navigation and the scrollbar count
     * slots from this array's length.
     */
    private ItemDef[] items;
    private boolean readOnly;
    /**
     * Per-slot counts, drawn only in read-only mode; setItems seeds them from each item's price.
     */
    byte[] stackCounts;
    /**
     * A true flag makes paint draw a bare slot box instead of the item (in editable mode only when
     * not dimmed); addCount sets it when a count reaches zero.
     */
    private boolean[] checked;
    /**
     * Set by setFocus; gates the cursor frame and the tooltip.
     */
    boolean selecting;
    /**
     * -1 means no slot is held; any other value highlights heldIndex and stops the cursor from
     * wrapping or leaving at an edge.
     */
    byte holdState;
    byte heldIndex;
    /**
     * Offset from the last paint, reused for the cursor frame and the tooltip.
     */
    private int scrollY;
    /**
     * Pixel size of one square cell: 21 from the constructor, 28 after setLayout.
     */
    private byte cellSize;
    boolean drawEmpty;
    byte cursorCol;
    byte cursorRow;
    private byte visibleRows;
    private byte slotCount;
    private boolean multiSelect;
    /**
     * Bit i set means slot i is in the multi-selection, so a long covers 64 slots; while it is
     * non-zero the cursor cannot hand focus out of the grid.
     */
    private long selectionMask;
    boolean showIcons;
    boolean dimmed;
    private byte columns;
    boolean showPreview;
    String[] slotHints;
    byte[] slotIcons;
    GameScreen2 renderer;
    private boolean exitRequested;
    /**
     * Paints since the last key press or focus gain; paint stops it at 42.
     */
    private byte idleTicks;
    /**
     * Written by countSelected and used by getSelectedIndices as its fill limit.
     */
    private byte selectedCount;

    public final byte getSlotCount()
    {
        return slotCount;
    }

    /**
     * Starts with 21-pixel cells, no held slot and no items; columns and the slot count come later
     * from load, setLayout or setItems.
     */
    public AttachmentSlot(WidgetContainer container)
    {
        super(container);
        drawEmpty = false;
        multiSelect = false;
        selectionMask = 0L;
        showIcons = false;
        dimmed = false;
        showPreview = false;
        items = null;
        readOnly = false;
        stackCounts = null;
        checked = null;
        selecting = false;
        holdState = -1;
        renderer = null;
        idleTicks = 0;
        cellSize = 21;
        kind = 12;
    }

    /**
     * Reads the base component fields, then one byte for the slot count and one for columns, in
     * that order; a read failure is only printed, which can leave the grid partly set up.
     */
    public final void load(DataInputStream dis)
    {
        try
        {
            super.load(dis);
            byte count = dis.readByte();
            columns = dis.readByte();
            allocateSlots(count);
            return;
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        
    }

    /**
     * slotCount only ever grows here, and both per-slot arrays are replaced, so earlier counts and
     * checked flags are lost. Example: height 90 with 21-pixel cells gives 4 visible rows and a
     * height of 84.
     */
    private void allocateSlots(byte count)
    {

        if(count > this.slotCount)
            this.slotCount = count;
        // snap the height to a whole number of cells
        visibleRows = (byte)(height / cellSize);
        height = (short)(visibleRows * cellSize);
        // Sized by slotCount, which can exceed items.length if an earlier call set a larger count.
        checked = new boolean[slotCount];
        stackCounts = new byte[slotCount];
        byte i = 0;
        for(; i < slotCount; i++)
            checked[i] = false;

    }

    /**
     * The size argument is ignored: cells always become 28 pixels. Example: width 112 and height
     * 90 give 4 columns and 3 rows, and height snaps to 84.
     */
    public final void setLayout(byte size)
    {
        cellSize = 28;
        visibleRows = (byte)(height / cellSize);
        height = (short)(visibleRows * cellSize);
        columns = (byte)(width / cellSize);
    }

    public final void requestExit()
    {
        exitRequested = true;
    }

    /**
     * A null array is ignored and the current items stay. Each non-null item's price seeds its
     * slot count, and the byte cast keeps only its low 8 bits.
     */
    public final void setItems(ItemDef[] newItems)
    {
        if(null == newItems)
        {
            return;
        }
        else
        {
            items = newItems;
            allocateSlots((byte)items.length);
            
            for(byte i = 0; i < items.length; i++)
                if(null != items[i])
                    stackCounts[i] = (byte)items[i].price;
            
            return;
            
        }
        
    }

    /**
     * scrollOffset is subtracted from y. idleTicks counts painted frames since the last key press
     * or focus gain, capped at 42.
     */
    public final void paint(Graphics g, short scrollOffset)
    {
        int flashShift;
        int endRow;

        this.scrollY = scrollOffset;
        if (this.idleTicks < 42) {
            this.idleTicks++;
        }

        if (null == this.items) {
            return;
        }

        // Example: 10 slots in 4 columns give 3 rows.
        byte totalRows = (byte)GameUtil.ceilDiv(slotCount, columns);

        // scroll so that the cursor row stays inside the visible rows
        byte startRow;
        if (totalRows > visibleRows) {
            if (cursorRow + 1 > visibleRows) {
                startRow = (byte)(cursorRow + 1 - visibleRows);
                // endRow is exclusive. Example: 3 visible rows with the cursor on row 4 paints
                // rows 2 to 4.
                endRow = startRow + visibleRows;
            } else {
                startRow = 0;
                endRow = visibleRows;
            }
        } else {
            startRow = 0;
            endRow = totalRows;
        }

        // Each row is drawn relative to startRow from the top of the component, shifted up by
        // scrollOffset.
        for (byte row = startRow; row < endRow; row++)
        {
            for (byte col = 0; col < columns; col++)
            {
                short index = (short)(row * columns + col);
                int cellX = this.x + col * cellSize;
                int cellY = this.y - scrollOffset + (row - startRow) * cellSize;

                // Cells past the end of items hold nothing; they show a frame only when drawEmpty
                // is set.
                if (index < items.length)
                {
                    if (null != items[index])
                    {
                        // A dirty item flashes until the cursor rests on it, and that clears its
                        // flag for good.
                        boolean shouldFlash = items[index].dirty;
                        if (getSelectedIndex() == index && shouldFlash) {
                            items[index].dirty = false;
                            shouldFlash = false;
                        }

                        // Editable mode draws no counts and lets items flash; read-only mode draws
                        // counts and never shifts items.
                        if (!readOnly)
                        {
                            // The flash shift is 2 pixels for two frames of every four, otherwise
                            // 0.
                            flashShift = ((screen.frameCounter % 4 < 2) && shouldFlash) ? 2 : 0;
                            if (checked[index] && !dimmed) {
                                UiPainter.drawSlotBox(cellX + flashShift, cellY - flashShift, g);
                            } else {
                                renderer.drawItemSlot(cellX + flashShift, cellY - flashShift, g,
                                        items[index], false, false);
                            }
                        }
                        else if (!checked[index])
                        {
                            renderer.drawItemSlot(cellX, cellY, g, items[index], checked[index], true);
                            // Counts show only for items of non-zero kind; two-digit counts start
                            // 4 pixels further left so they stay inside the cell.
                            if (items[index].kind != 0 && stackCounts[index] > 0) {
                                if (stackCounts[index] >= 10) {
                                    UiPainter.drawNumber(cellX + 7, cellY + 11, stackCounts[index], g);
                                } else {
                                    UiPainter.drawNumber(cellX + 11, cellY + 11, stackCounts[index], g);
                                }
                            }
                        }
                        else
                        {
                            UiPainter.drawSlotBox(cellX, cellY, g);
                        }
                    }
                    else if (!exitRequested)
                    {
                        // Empty slots are outlined until requestExit is called; with showPreview,
                        // slotIcons supplies a small icon for the same index.
                        UiPainter.drawSlotBox(cellX, cellY, g);
                        if (showPreview) {
                            UiPainter.drawSmallIconTile(cellX + 2, cellY + 2, slotIcons[index], g);
                        }
                    }

                    // The held slot's yellow outline alternates every 3 frames between a 19-pixel
                    // rectangle and a 21-pixel one set one pixel further out.
                    if (holdState != -1 && heldIndex == index)
                    {
                        g.setColor(0xFFFF00);
                        if (screen.frameCounter % 6 < 3) {
                            g.drawRect(cellX, cellY, 19, 19);
                        } else {
                            g.drawRect(cellX - 1, cellY - 1, 21, 21);
                        }
                    }
                }
                else if (drawEmpty)
                {
                    UiPainter.drawFrameSlot(cellX, cellY, g);
                }

                // Marks each slot whose bit is set in selectionMask.
                if (multiSelect && (selectionMask >>> index & 1L) == 1L)
                {
                    UiPainter.drawCornerFrame(cellX, cellY, 20, 20, (byte)2, g);
                }
            }
        }

        if (selecting)
        {
            // The cursor row is placed relative to startRow, matching the cells drawn above.
            UiPainter.drawCornerFrameDefault(this.x + cursorCol * cellSize,
                    (cursorRow - startRow) * cellSize + this.y - scrollY, (byte)1, g);
        }

        // The tooltip shows only while the grid has focus and for the paints that bring idleTicks
        // from 1 up to 40. After a key press idleTicks is 0, the next paint makes it 1, and from
        // the 41st paint it stays hidden until the next key press or focus gain, since the count
        // stops at 42.
        if (!checked[getSelectedIndex()] || dimmed)
        {
            if (idleTicks >= 1 && idleTicks <= 40 && selecting)
            {
                byte selected = this.getSelectedIndex();

                // A slot with an item gets its details; an empty slot with showPreview and a hint
                // at its index gets the hint text instead. Both are placed one cell right of and
                // one cell below the cursor cell.
                if (null != items[selected] || !showPreview || selected >= slotHints.length) {
                    if (null != items[getSelectedIndex()]) {
                        if (showIcons) {
                            renderer.drawItemRow(items[selected], selected,
                                    this.x + cursorCol * cellSize + cellSize,
                                    (cursorRow - startRow + 1) * cellSize + this.y - scrollY, g);
                        } else {
                            renderer.drawItem(items[selected],
                                    this.x + cursorCol * cellSize + cellSize,
                                    (cursorRow - startRow + 1) * cellSize + this.y - scrollY, g);
                        }
                    }
                } else {
                    renderer.drawTooltip(slotHints[selected],
                            this.x + cursorCol * cellSize + cellSize,
                            (cursorRow - startRow + 1) * cellSize + this.y - scrollY,
                            g, 0x73D3C8, null);
                }
            }
        }

        // The scrollbar counts rows from items.length, not slotCount, and is drawn 8 pixels right
        // of the grid.
        totalRows = (byte)GameUtil.ceilDiv(items.length, columns);
        UiPainter.drawScrollbar(totalRows, visibleRows, cursorRow, x + width + 8, y - scrollOffset, height, g);
    }

    /**
     * Key -1 to -4 move the cursor up, down, left and right; -5 toggles the cursor slot in the
     * multi-selection; other codes change nothing but idleTicks. At an edge the cursor stays put
     * while a slot is held, wraps when the matching link field is -1, and otherwise hands focus to
     * the screen only if the selection is empty.
     */
    public final void handleKey(int key)
    {
        int remainder;

        if (items == null)
        {
            return;
        }
        else
        {
            int rowCount = GameUtil.ceilDiv(items.length, columns);
            int length = items.length;
            // Every key code, including unhandled ones, restarts the tooltip timer.
            idleTicks = 0;

            if (key == -1)
            {
                idleTicks = 0;
                if (cursorRow != 0)
                {
                    cursorRow -= 1;
                    return;
                }
                else if (holdState != -1)
                {
                    return;
                }
                else if (-1 == upLink)
                {
                    // With no upward neighbour, a positive cursor state and an empty selection
                    // lock the screen instead of wrapping.
                    if (this.screen.getCursorState() > 0 && selectionMask == 0L)
                    {
                        this.screen.setLocked(true);
                        return;
                    }
                    else
                    {
                        // Wrapping to the last row needs the cell in the same column there to be
                        // below items.length - 1 and non-null; otherwise the cursor stays.
                        // Example: 10 items in 4 columns make 3 rows, and the last row starts at
                        // index 8. From column 0 the check is 8 < 9, so the cursor wraps if that
                        // item exists; from column 1 it is 9 < 9, so the cursor stays.
                        if (columns * (rowCount - 1) + cursorCol < items.length - 1)
                        {
                            if (items[columns * (rowCount - 1) + cursorCol] == null)
                            {
                                return;
                            }
                        }
                        else
                        {
                            return;
                        }

                        cursorRow = (byte)(rowCount - 1);
                        return;
                    }
                }
                else
                {
                    if (selectionMask == 0L)
                    {
                        screen.moveFocus(style, key);
                        return;
                    }

                    return;
                }
            }
            else if (key == -2)
            {
                idleTicks = 0;
                if (cursorRow == rowCount - 1)
                {
                    if (holdState != -1)
                    {
                        return;
                    }
                    else if (-1 == downLink)
                    {
                        // With no downward neighbour, the bottom row wraps to the top row in the
                        // same column.
                        cursorRow = 0;
                        return;
                    }
                    else if (this.screen.getCursorState() > 0)
                    {
                        // With a positive cursor state, the bottom edge locks the screen and
                        // passes downLink to removeItem only when nothing is selected; with a
                        // selection held, nothing happens.
                        if (selectionMask == 0L)
                        {
                            this.screen.setLocked(true);
                            this.screen.removeItem(downLink);
                            return;
                        }
                    }
                    else
                    {
                        if (selectionMask == 0L)
                        {
                            this.screen.moveFocus(style, key);
                            return;
                        }

                        return;
                    }
                }
                else
                {
                    // Example: 10 items in 4 columns with the cursor at row 1, column 3 (index 7).
                    // The cell below would be index 11, past the end, so the cursor goes to row 2,
                    // column 0 (index 8).
                    if (this.cursorCol + (cursorRow + 1) * this.columns >= length)
                    {
                        cursorCol = 0;
                        ++cursorRow;
                        return;
                    }

                    if (this.cursorCol + (cursorRow + 1) * columns < length)
                    {
                        ++cursorRow;
                        return;
                    }
                }

                return;
            }
            else if (key == -3)
            {
                idleTicks = 0;
                if (cursorCol != 0)
                {
                    cursorCol -= 1;
                    return;
                }
                else if (holdState != -1)
                {
                    return;
                }
                else if (-1 == leftLink)
                {
                    if (cursorRow == 0)
                    {
                        // Example: 10 items in 4 columns leave 2 in the last row, so moving left
                        // from row 0, column 0 lands on row 2, column 1, the last item; a full
                        // last row lands on its last column.
                        remainder = length % columns;
                        cursorCol = (byte)(remainder > 0 ? remainder - 1 : columns - 1);
                        cursorRow = (byte)(rowCount - 1);
                        return;
                    }
                    else
                    {
                        cursorCol = (byte)(columns - 1);
                        cursorRow -= 1;
                        return;
                    }
                }
                else
                {
                    if (selectionMask == 0L)
                    {
                        this.screen.moveFocus(style, key);
                        return;
                    }

                    return;
                }
            }
            else if (key == -4)
            {
                idleTicks = 0;
                // Moving right stops at the last column and at slot slotCount - 1. Within a row
                // the step is also refused when the next index is past items, and the cursor stays
                // where it is.
                if (cursorCol != columns - 1 && getSelectedIndex() != slotCount - 1)
                {
                    if (cursorCol + 1 + cursorRow * columns < length)
                    {
                        cursorCol += 1;
                        return;
                    }
                }
                else if (holdState != -1)
                {
                    return;
                }
                else if (-1 == rightLink)
                {
                    // With no right-hand neighbour, the cursor goes to column 0 of the next row,
                    // and from the last row back to row 0.
                    cursorCol = 0;
                    if (cursorRow == rowCount - 1)
                    {
                        cursorRow = 0;
                        return;
                    }

                    cursorRow += 1;
                    return;
                }
                else
                {
                    if (selectionMask == 0L)
                    {
                        this.screen.moveFocus(style, key);
                        return;
                    }

                    return;
                }
            }
            else if (key == -5)
            {
                if (!multiSelect)
                {
                    return;
                }

                // Empty slots cannot join the selection; otherwise the bit at the cursor index is
                // flipped.
                if (items[getSelectedIndex()] == null)
                {
                    return;
                }

                byte selected = getSelectedIndex();
                if (GameUtil.isBitSetLong(selectionMask, selected))
                {
                    selectionMask = GameUtil.clearBitLong(selectionMask, selected);
                    return;
                }

                selectionMask = GameUtil.setBitLong(selectionMask, selected);
                return;
            }

            return;
        }
    }

    /**
     * Negative indices are ignored. Example: index 9 with 4 columns puts the cursor on row 2,
     * column 1.
     */
    public final void selectSlot(byte index)
    {
        if (index >= 0)
        {
            this.cursorRow = (byte)(index / this.columns);
            this.cursorCol = (byte)(index % this.columns);
        }

        return;
    }

    public final byte getSelectedIndex()
    {
        return (byte)(this.cursorRow * this.columns + this.cursorCol);
        
    }

    /**
     * Returns the item under the cursor, or null when no items are loaded.
     */
    public final ItemDef getSelectedItem()
    {
        if (items != null)
        {
            return items[this.cursorRow * this.columns + this.cursorCol];
        }

        return null;
    }

    /**
     * With items gone, paint and handleKey return at once.
     */
    public final void release()
    {
        items = null;
        return;
    }

    /**
     * Gaining focus restarts the tooltip timer. With multiSelect on and a renderer set, a fixed
     * status text is shown on every call, whether focus is gained or lost.
     */
    public final void setFocus(boolean focus)
    {
        if((this.selecting = focus) && this.idleTicks != 0)
            this.idleTicks = 0;
            
        if(this.multiSelect && null != renderer)
            this.renderer.showStatus("Nhấp vào nút lựa chọn mặt hàng mục tiêu của bạn có thể được lựa chọn nhiều mục hoạt động");
    }

    /**
     * Counts only the first slotCount bits and keeps the result in selectedCount.
     */
    public final byte countSelected()
    {
        this.selectedCount = 0;
        for(byte i = 0; i < this.slotCount; i++)
            if((selectionMask >>> i & 1L) == 1L)
                selectedCount++;
        
        return selectedCount;
    }

    /**
     * With an empty mask the cursor slot alone is returned, so the result always has at least one
     * index. Otherwise the indices come back in ascending order. Example: mask 0b1010 gives {1,
     * 3}.
     */
    public final byte[] getSelectedIndices()
    {
        if(0L == selectionMask)
            return (new byte[]{
                getSelectedIndex()
            });
        byte[] indices = new byte[countSelected()];
        byte count = 0;
        for(byte i = 0; i < this.slotCount && count < this.selectedCount; i++)
            if((this.selectionMask >>> i & 1L) == 1L)
                indices[count++] = i;
        
        return indices;
    }

    /**
     * The argument is ignored; multi-select is always switched on.
     */
    public final void enableMultiSelect(boolean on)
    {
        multiSelect = true;
    }
    

    public final void clearSelection()
    {
        selectionMask = 0L;
        selectedCount = 0;
    }

    /**
     * Leaves the slot's count and checked flag unchanged, unlike setItemWithLevel and removeItem.
     */
    public final void setItem(byte index, ItemDef item)
    {
        items[index] = item;
    }

    public final void setItemWithLevel(byte index, ItemDef item, byte level)
    {
        items[index] = item;
        stackCounts[index] = level;
    }

    public final void removeItem(byte index)
    {
        items[index] = null;
        stackCounts[index] = 0;
    }

    /**
     * Also zeroes the slot's count, whatever the flag.
     */
    public final void setChecked(byte index, boolean check)
    {
        checked[index] = check;
        stackCounts[index] = 0;
    }

    /**
     * Stores the caller's array itself, so later writes through either reference are shared; paint
     * reads it by slot index and by cursor index.
     */
    public final void setCheckedArray(boolean[] flags)
    {
        checked = flags;
    }

    public final void checkAll()
    {
        for(int i = 0; i < checked.length; i++)
            checked[i] = true;

    }

    public final boolean isChecked(byte index)
    {
        return checked[index];
    }

    /**
     * Byte addition wraps. Example: a count of 3 plus -3 gives 0 and marks the slot checked; 3
     * plus -1 gives 2 and clears the flag.
     */
    public final void addCount(byte index, byte amount)
    {
        stackCounts[index] += amount;
        checked[index] = stackCounts[index] == 0;
    }

    public final byte getCountAtSelected()
    {
        return stackCounts[getSelectedIndex()];
    }

    /**
     * The argument is ignored; the grid always becomes read-only.
     */
    public final void setReadOnly(boolean on)
    {
        readOnly = true;
    }

    /**
     * Unlike allocateSlots, this can lower slotCount, and it leaves the per-slot arrays as they
     * are. slotCount bounds the right-key stop, countSelected and the row count in paint.
     */
    public final void setSlotCount(byte count)
    {
        this.slotCount = count;
    }

    /**
     * Returns the live array, so writes to it change what the grid shows.
     */
    public final ItemDef[] getItems()
    {
        return this.items;
    }
}

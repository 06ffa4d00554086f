/*
 * Base for a scrolled view made of cells. It holds the viewport rectangle, the cell size, the
 * scroll offset, the selected and hovered cells and a cursor sprite. layout fixes the viewport and
 * how many columns and rows of cells cover it, paint fills the viewport when fillColor is set, and
 * execute drops the buffer and returns the cursor to ResourceStore.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ScrollableView extends LoadableResource
{
    public byte anchor;
    public int startX;
    public int startY;
    public short step;
    public int columns;
    public int originX;
    public int originY;
    public int endX;
    public int endY;
    public int viewWidth;
    public int halfWidth;
    public int viewHeight;
    public int halfHeight;
    public int columnCount;
    public int rowCount;
    public int scrollX;
    public int scrollY;
    public int selectedX;
    public int selectedY;
    public int tick;
    public int extent;
    public int frame;
    public int hoverX;
    public int hoverY;
    public int focusX;
    public int focusY;
    public int fillColor;
    public boolean dirty;
    public byte[] buffer;
    public byte cellWidth;
    public byte cellHalfWidth;
    public byte cellHeight;
    public byte cellHalfHeight;
    public short pivot;
    public short flags;
    public SpriteSheet cursor;
    
    /**
     * Defaults to a 240 by 320 view with 8-pixel cells, no selected or hovered cell (-1) and no
     * fill.
     */
    public ScrollableView() {
        this.step = 1;
        this.originX = 0;
        this.originY = 0;
        this.endX = 0;
        this.endY = 0;
        this.viewWidth = 240;
        this.halfWidth = 120;
        this.viewHeight = 320;
        this.halfHeight = 160;
        this.scrollX = 0;
        this.scrollY = 0;
        this.selectedX = -1;
        this.selectedY = -1;
        this.hoverX = -1;
        this.hoverY = -1;
        this.dirty = false;
        this.pivot = -1;
        this.fillColor = -1;
        this.flags = 0;
        this.cellWidth = 8;
        this.cellHalfWidth = 4;
        this.cellHeight = 8;
        this.cellHalfHeight = 4;
    }
    
    @Override
    public void execute() {
        super.execute();
        this.buffer = null;
        if (this.cursor != null) {
            ResourceStore.releaseHandle(this.cursor);
        }
        this.cursor = null;
        this.dirty = false;
    }
    
    /**
     * Sizes are stored in byte fields, so values above 127 do not fit; the halves round down, e.g.
     * 15 gives 7.
     */
    public final void setCellSize(final int width, final int height) {
        this.cellWidth = (byte)width;
        this.cellHeight = (byte)height;
        this.cellHalfWidth = (byte)(this.cellWidth >> 1);
        this.cellHalfHeight = (byte)(this.cellHeight >> 1);
    }
    
    /**
     * x and width are ignored: the view starts at x 0 and is 240 wide. Cell sizes must be non-zero
     * before this call, as they are used as divisors.
     */
    public final void layout(final int x, final int y, final int width, final int height) {
        this.originX = 0;
        this.originY = y;
        this.viewWidth = 240;
        this.viewHeight = height;
        this.halfWidth = 120;
        this.halfHeight = height / 2;
        this.endX = this.originX + this.viewWidth;
        this.endY = this.originY + this.viewHeight;
        // An extra column or row covers cells cut at each edge when scrolled: 240 with 8-pixel
        // cells gives 30 + 1 = 31, and with 7-pixel cells 34 + 2 = 36.
        if (this.viewWidth % this.cellWidth == 0) {
            this.columnCount = this.viewWidth / this.cellWidth + 1;
        }
        else {
            this.columnCount = this.viewWidth / this.cellWidth + 2;
        }
        if (this.viewHeight % this.cellHeight == 0) {
            this.rowCount = this.viewHeight / this.cellHeight + 1;
        }
        else {
            this.rowCount = this.viewHeight / this.cellHeight + 2;
        }
    }
    
    public void paint(final Graphics graphics) {
        // A fillColor of -1 means no background fill.
        if (this.fillColor != -1) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.originX, this.originY, this.viewWidth, this.viewHeight);
        }
    }
}

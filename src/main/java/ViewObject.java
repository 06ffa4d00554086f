import javax.microedition.lcdui.Graphics;

public final class ViewObject extends Widget
{
    private TileSource tileSource;
    public ViewObject() {
        this.type = 0;
        this.state = 1;
        this.flags = 0;
        this.priority = 0;
    }

    public final void execute() {
        super.execute();
        this.tileSource = null;
    }

    /**
     * Once its position leaves the owner's bounds, the view clears bit 1 of the owner's first flag
     * word and removes itself. Always returns 1.
     */
    public final byte syncFrame() {
        if (this.bufferX < this.owner.minX || this.bufferX >= this.owner.maxX || this.cursorX < this.owner.minY || this.cursorX >= this.owner.maxY) {
            final int[] visibilityFlags = this.owner.visibilityFlags;
            final int n = 0;
            visibilityFlags[n] &= 0xfd;
            this.owner.removeView(this);
        }
        return 1;
    }

    public final void paintBackground(Graphics g) {
        this.owner.renderer.drawTiles(g, 0, 0, this.left - this.owner.left, this.top - this.owner.top, this.visible, this.active);
    }

    public final void paintContent(Graphics g) {
    }

    public final void paintBorder(Graphics g) {
    }
}

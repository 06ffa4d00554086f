/*
 * A Widget that paints itself as one cell through its owner's cursor and leaves the owner's view
 * when its position falls outside the owner's bounds.
 */
import javax.microedition.lcdui.Graphics;

public final class ViewObject extends Widget
{
    private SpriteSheet tileSource;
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

    public final byte syncFrame() {
        // It is out of view when bufferX lies outside [hoverX, focusX) or cursorX outside [hoverY,
        // focusY). Bit 1 of visibilityFlags[0] is then cleared before removal. The method always
        // returns 1.
        if (this.bufferX < this.owner.hoverX || this.bufferX >= this.owner.focusX || this.cursorX < this.owner.hoverY || this.cursorX >= this.owner.focusY) {
            final int[] visibilityFlags = this.owner.visibilityFlags;
            final int n = 0;
            visibilityFlags[n] &= 0xfd;
            this.owner.removeFromView(this);
        }
        return 1;
    }

    public final void paintBackground(Graphics g) {
        this.owner.cursor.drawCell(g, 0, 0, this.left - this.owner.scrollX, this.top - this.owner.scrollY, this.visible, this.active);
    }

    public final void paintContent(Graphics g) {
    }

    public final void paintBorder(Graphics g) {
    }
}

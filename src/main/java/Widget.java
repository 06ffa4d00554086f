/*
 * Abstract base for UI elements owned by a WidgetHost. It holds bounds, four-way neighbour links
 * for focus moves, and painting split into background, content and border. syncFrame lets
 * per-frame work run once per host frame. execute resets a widget's links and scroll state so that
 * it can be reused.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget extends Action {
    public byte type;
    public byte state = 0;
    public byte flags = 0;
    public boolean visible = false;
    public boolean active = false;
    public short scrollX;
    public short scrollY;
    public short itemsPerRow;
    public short visibleItems;
    public WidgetHost owner;
    /**
     * prev and next, and up and down, link neighbouring widgets, and execute clears all four.
     */
    public Widget prev = null;
    public Widget next = null;
    public Widget up = null;
    public Widget down = null;
    public short left;
    public short top;
    public short right;
    public short bottom;
    public boolean focused = false;
    public boolean enabled = true;
    private short lastFrame;
    public byte mode = 0;
    public static byte defaultState = 0;
    public static byte defaultSpeed = 4;

    public Widget() {
        this.enabled = true;
    }

    /**
     * Returns 1 on the first call in a host frame and 0 on later calls in the same frame, by
     * remembering the host's frameCount.
     */
    public byte syncFrame() {
        if (this.lastFrame == this.owner.frameCount) {
            return 0;
        }
        this.lastFrame = this.owner.frameCount;
        return 1;
    }

    public abstract void paintBackground(Graphics graphics);

    public abstract void paintContent(Graphics graphics);

    public abstract void paintBorder(Graphics graphics);

    /**
     * Bounds, type, state, flags, visibility, enabled and the cursor fields are left as they are;
     * only the links, scroll values, payload, focus and mode are reset.
     */
    public void execute() {
        this.payload = null;
        this.itemsPerRow = 0;
        this.visibleItems = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.up = null;
        this.down = null;
        this.prev = null;
        this.next = null;
        this.focused = false;
        this.mode = 0;
    }

    public short cursorY;
    public short cellSize;
    public short bufferX;
    public short cursorX;

    /** Data attached while the widget is in use; cleared by execute() before pooling. */
    public Object payload;
}

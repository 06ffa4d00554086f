import javax.microedition.lcdui.Graphics;

// Menu item that routes drawing and update results to a dialog controller
public final class MenuItem extends Actor {
    private DialogController owner;
    public int itemId;
    public byte selectable;
    public int posX2, posY2;
    public byte style;
    // Create a menu entry bound to a dialog controller with label text and timer
    public MenuItem(DialogController owner, String label, int itemId, short timer) {
        super((byte) 1, label, (byte) 0, (byte) 0, timer, ColorPalette.white);
        this.owner = owner;
        this.itemId = itemId;
    }
    public final void paint(Graphics g) {
        // The controller draws this item, so its look depends on the controller's state.
        owner.drawDialog(g, this);
    }

    // Run the base update and let the dialog controller decide the result
    public final boolean tick() {
        boolean k = super.tick();
        // The controller can override the base tick result, for example to keep or remove the
        // item.
        return owner.handleCommand(this, k);
    }
}

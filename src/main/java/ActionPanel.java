import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Widget of kind 10: a panel holding its own nested container of widgets, read from the stream
 * right after the panel's header. Keys go to the nested widgets; a key they do not use moves the
 * focus in the outer container.
 */
public final class ActionPanel extends Component {
    private WidgetContainer panel;
    private boolean focused = false;

    public ActionPanel(WidgetContainer container, WidgetContainer panel) {
        super(container);
        this.panel = panel;
        this.kind = 10;
    }

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.panel.readFromStream(stream);
    }

    public final void paint(Graphics g, short scrollY) {
        this.panel.paint(g);
        this.screen.applyClip(g);
    }

    public final void handleKey(int key) {
        if (!this.focused) {
            return;
        }
        this.panel.lastKey = -1000;
        this.panel.handleKey(key);
        // lastKey keeps a key the nested focus could not move on.
        if (this.panel.lastKey != -1000) {
            this.screen.moveFocus(this.style, key);
        }
    }

    public final void setFocus(boolean state) {
        this.focused = state;
    }

    public final void release() {
        this.panel.reset();
    }
}

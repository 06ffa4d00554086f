/*
 * Draws one image region, taken from the first effect-frame image, at the component's position
 * shifted up by the container's scroll offset. load reads the region's source origin and a frame
 * value after the shared Component data. Keys, focus and release have no effect here.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class IconWidget extends Component {
    private byte sourceX;
    private byte sourceY;
    private int frame;

    public IconWidget(WidgetContainer container) {
        super(container);
        kind = 4;
        hasBorder = false;
    }

    public final void load(DataInputStream dis) {
        try {
            super.load(dis);
            // Set again after super.load, so whatever the shared data left in hasBorder is
            // overridden.
            hasBorder = false;
            sourceX = dis.readByte();
            sourceY = dis.readByte();
            frame = dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g, short scrollOffset) {
        UiPainter.drawImageRegion(g, GameResources.effectFrames[0], sourceX, sourceY, width, height, frame, x, y - scrollOffset, Graphics.TOP | Graphics.LEFT);
    }

    public final void handleKey(int keyCode) {
    }

    public final void release() {
    }

    public final void setFocus(boolean focused) {
    }
}

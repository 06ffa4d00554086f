import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Widget that draws a label in one of two styles plus an optional badge image.
public final class GroupWidget extends Component {

    private byte mode = 0;

    private byte frame = -1;

    // Optional overlay badge frame.
    private byte badge;

    byte layer = 0;

    private int centerX;

    private int centerY;

    /**
     * Copies the palette title and subtitle colours into the two colours that mode 1 passes to
     * drawTextLine.
     */
    public final void reset() {
        this.centerX = ColorPalette.titleColor;
        this.centerY = ColorPalette.subtitleColor;
    }

    public GroupWidget(WidgetContainer container) {
        super(container);
        this.kind = 11;
    }

    /**
     * After the base fields, the stream holds one byte each for layer, mode, frame and badge, in
     * that order. On an IOException, the fields not yet read keep their previous values.
     */
    public final void load(DataInputStream stream) {
        try {
            super.load(stream);
            int temp = stream.readByte();
            // `layer` is read here but not used within this class.
            this.layer = (byte) temp;
            this.mode = stream.readByte();
            this.frame = stream.readByte();
            this.badge = stream.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mode 0 draws the label only when frame is not -1, and modes other than 0 and 1 draw no
     * label. The badge is drawn last, over the label, whenever it is not -1.
     */
    public final void paint(Graphics g, short screenOffset) {
        if (this.mode == 0) {
            if (this.frame != -1) {
                UiPainter.drawFooterLabel(super.x, super.y - screenOffset, GameResources.menuLabels[this.frame], g, (byte) 0);
            }
        } else if (this.mode == 1) {
            UiPainter.drawTextLine(GameResources.menuLabels[this.frame], super.x, super.y - screenOffset, Graphics.TOP | Graphics.LEFT, this.centerX, this.centerY, g);
        }
        if (this.badge != -1) {
            g.drawImage(GameResources.effectFrames[this.badge], super.x, super.y - screenOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void handleKey(int keyCode) {
    }

    public final void release() {
    }

    public final void setFocus(boolean flag) {
    }
}

/*
 * Shows a line of text or a single image, and adds fill, border and highlight effects only while
 * it holds focus. load reads a display type, an image index and three style flags after the shared
 * Component data. paint then chooses between text (type 0) and image (type 1); any other type
 * draws nothing. Keys are passed to the container to move focus, and the container is locked when
 * focus could not move.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TextWidget extends Component {
    private boolean selected;
    private int textColor;
    String text;
    private byte displayType;
    /**
     * Hides the inherited hasBorder; load and paint in this class use this field, not the
     * Component one.
     */
    boolean hasBorder;
    private byte imageIndex;
    private boolean highlighted;
    private int highlightColor;
    private boolean filled;
    private int fillColor;
    private int borderColor;

    /**
     * WidgetContainer calls this right after load, so these fixed colours replace any colour
     * values present at that point.
     */
    public final void reset() {
        super.reset();
        textColor = 7586515;
        highlightColor = 16777215;
        fillColor = ColorPalette.tipColor;
        borderColor = 6178362;
    }

    public TextWidget(WidgetContainer container) {
        super(container);
        kind = 1;
    }

    public final void load(DataInputStream dis) {
        try {
            super.load(dis);
            displayType = dis.readByte();
            imageIndex = dis.readByte();
            hasBorder = dis.readBoolean();
            highlighted = dis.readBoolean();
            filled = dis.readBoolean();
            // Four bytes are read and discarded so the stream stays aligned for the next
            // component.
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g, short scrollOffset) {
        if (displayType == 0) {
            if (selected) {
                if (filled) {
                    g.setColor(fillColor);
                    g.fillRect(x, y - scrollOffset, width, height);
                }
                // When bordered, the text is drawn here in textColor and then drawn again by the
                // branch below, so with highlighting the highlight colour ends up on top.
                if (hasBorder) {
                    g.setColor(borderColor);
                    g.drawRect(x, y - scrollOffset, width, height);
                    UiPainter.drawTextLine(text, x, y - scrollOffset, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                }
                if (highlighted) {
                    UiPainter.drawTextLine(text, x, y - scrollOffset, Graphics.TOP | Graphics.LEFT, -1, highlightColor, g);
                } else {
                    UiPainter.drawTextLine(text, x, y - scrollOffset, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                }
            } else {
                UiPainter.drawTextLine(text, x, y - scrollOffset, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
            }
        } else if (displayType == 1) {
            // imageIndex picks the image directly from effectFrames, so it must be a valid index
            // into that array.
            g.drawImage(GameResources.effectFrames[imageIndex], x, y - scrollOffset, Graphics.TOP | Graphics.LEFT);
            if (selected) {
                g.setColor(borderColor);
                g.drawRect(x, y - scrollOffset, width, height);
            }
        }
    }

    public final void handleKey(int keyCode) {
        // The widget's own style is the focus id. moveFocus leaves lastKey at -1000 only when
        // focus moved, so the lock is taken only when the key hit an edge with no link.
        super.screen.moveFocus(super.style, keyCode);
        if (super.screen.lastKey != -1000) {
            super.screen.setLocked(true);
        }
    }

    public final void release() {
        // Drops the text reference when the container releases its items.
        text = null;
    }

    public final void setFocus(boolean focused) {
        // Only records the flag; paint reads it on the next draw.
        selected = focused;
    }
}

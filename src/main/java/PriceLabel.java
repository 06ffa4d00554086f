import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Renders a price value in one of several layout modes
public final class PriceLabel extends Component {
    // Stored layout mode provided by data; matches a small set of rendering styles
    byte mode;
    // Price value; shown as a whole part and a remainder below 100
    long price;
    // Internal dirty flag causing re-evaluation of layout/widths on next paint
    boolean dirty;
    // Wrapped display lines for multi-line modes
    private String[] lines;
    // Layout variant selected based on measured widths vs. available width
    private byte layout;
    // Coin icons used to render gold/silver markers
    private Image icons;
    // Text color applied to all rendered text fragments
    private int textColor;

    // Restore the default text color
    public final void reset() {
        textColor = ColorPalette.labelColor;
    }

    // Construct a price label in the given owner panel; loads required icon sprites and sets up layout cache
    public PriceLabel(WidgetContainer owner) {
        super(owner);
        kind = 6;
        // One slot is enough for a single line; mode 1 grows the array to two entries only when
        // the text wraps.
        lines = new String[1];
        GameResources.setCoinImageLoaded(true);
        icons = GameResources.coinImage;
        // Mode is still 0 and width is not yet known here, so the result is provisional until load
        // sets dirty.
        computeLayout();
    }

    // Measure available width and choose the layout/lines for the current mode
    private void computeLayout() {
        // Pick the rendering plan given the cached mode and current width constraints
        switch (mode) {
            case 0:
                // Use a single row only when text plus icons fits; else stack
                boolean fit0 = GameResources.smallFont.stringWidth(getWholePart() + getFractionPart())
                    + 36 < width - 2;
                layout = (byte) (fit0 ? 1 : 2);
            break;
            case 1:
                // Try a single-line label unless it overflows; else wrap into two lines
                String line1 = "";
                if (GameResources.smallFont.stringWidth(getWholePart()+"Vàng"+getFractionPart()+"Bạc") < width - 2) {
                    line1 = getWholePart()+"Vàng"+getFractionPart()+"Bạc";
                    // A single fitting line replaces the array, so a second line left by an
                    // earlier overflow is dropped and no longer painted.
                    lines = new String[] { line1 };
                } else {
                    // When the single line overflows, the array grows to two entries so paint
                    // draws the whole part and the fraction part on separate rows.
                    line1 = getWholePart()+"Vàng";
                    lines = TextUtil.setElement(lines, 0, line1);
                    line1 = getFractionPart()+"Bạc";
                    lines = TextUtil.setElement(lines, 1, line1);
                }
         break;
            case 2:
                // Prefer single-line when it fits; fall back to stacked layout on overflow
                boolean fit2 = GameResources.smallFont.stringWidth(getWholePart() + getFractionPart())
                    + 24 >= width - 2;
                layout = (byte) (fit2 ? 2 : 1);
            break;
            case 3:
                // Same width heuristic as mode 2
                boolean fit3 = GameResources.smallFont.stringWidth(getWholePart() + getFractionPart())
                    + 24 >= width - 2;
                layout = (byte) (fit3 ? 2 : 1);
            break;
            // Single number followed by one icon
            case 4:
                // Layout is never read for mode 4; paint always draws one row.
                layout = 1;
            break;
        }
    }

    // Read the mode byte, skip two bytes and mark dirty to recompute layout on next paint
    public final void load(DataInputStream in) {
        try {
            super.load(in);
            // The two bytes after the mode are read only to advance the stream; their values are
            // dropped.
            this.mode = in.readByte();
            in.readByte();
            in.readByte();
             // Layout depends on mode and width, so it is recomputed on the next paint rather than
             // here.
             this.dirty= true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // Split price into whole part (gold) for left slice of display
    private String getWholePart() {
        // With a price of 12345 this gives "123", and the fraction part gives "45"; the remainder
        // is not zero-padded, so 12305 shows "5".
        return Long.toString(this.price/100);
    }

    // Split price into fraction part (silver) for right slice of display
    private String getFractionPart() {
        return Long.toString(this.price%100);
    }

    // Paint price content with the selected mode and layout; draw icons and numerals
    public final void paint(Graphics g, short scrollY) {
        g.setClip(super.x, y - scrollY, width, height);
        // Layout is computed lazily on the first paint after load, so width is current when it is
        // measured.
        if (dirty) { computeLayout(); dirty = false; }
        // Emit text and icon marks per chosen mode/layout, handling scroll offset
        switch (mode) {
            case 0:
                int xText = super.x;
                int yText = y - scrollY;
                if (layout == 1) {
                    UiPainter.drawTextLine(getWholePart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getWholePart());
                    // The icon strip is indexed in 12 pixel cells; modes 0, 2 and 3 use cells 0-1,
                    // 2-3 and 4-5, and mode 4 uses cell 7.
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 0, 0, 12, 12, g);
                    xText += 12;
                    UiPainter.drawTextLine(getFractionPart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getFractionPart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 12, 0, 12, 12, g);
                } else {
                    UiPainter.drawTextLine(getWholePart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getWholePart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 0, 0, 12, 12, g);
                    // In the stacked layout the fraction part starts a new row at the left edge,
                    // one font height lower.
                    yText += GameResources.fontHeight;

                    xText = super.x;
                    UiPainter.drawTextLine(getFractionPart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getFractionPart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 12, 0, 12, 12, g);
                }
                break;
            case 1: 
                // Render up to two lines; y increments by line height for wrapped layout
                for (int i = 0; i < lines.length; i++) {
                    // The row count comes from the array length, which computeLayout keeps in step
                    // with the current wrap.
                    UiPainter.drawTextLine(lines[i], super.x, y - scrollY + i * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                }
            break;
            case 2:
                // Uses the third and fourth icons; same geometry as mode 0
                xText = super.x;
                yText = y - scrollY;
                if (layout == 1) {
                    UiPainter.drawTextLine(getWholePart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getWholePart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 24, 0, 12, 12, g);
                    xText += 12;
                    UiPainter.drawTextLine(getFractionPart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getFractionPart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 36, 0, 12, 12, g);
                } else {
                    UiPainter.drawTextLine(getWholePart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getWholePart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 24, 0, 12, 12, g);
                    yText += GameResources.fontHeight;

                    xText = super.x;
                    UiPainter.drawTextLine(getFractionPart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getFractionPart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 36, 0, 12, 12, g);
                }
            break;
            case 3:
                // Uses the fifth and sixth icons; same geometry as mode 0
                xText = super.x;
                yText = y - scrollY;
                if (layout == 1) {
                    UiPainter.drawTextLine(getWholePart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getWholePart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 48, 0, 12, 12, g);
                    xText += 12;
                    UiPainter.drawTextLine(getFractionPart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getFractionPart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 60, 0, 12, 12, g);
                } else {
                    UiPainter.drawTextLine(getWholePart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getWholePart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 48, 0, 12, 12, g);
                    yText += GameResources.fontHeight;

                    xText = super.x;
                    UiPainter.drawTextLine(getFractionPart(), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                    xText += GameResources.smallFont.stringWidth(getFractionPart());
                    UiPainter.drawImageClipped(icons, xText, yText + 3, 60, 0, 12, 12, g);
                }
            break;
            
            case 4: // The whole value with a single icon
                xText = super.x;
                yText = y - scrollY;
                // Mode 4 shows the raw price without splitting it into whole and fraction parts.
                UiPainter.drawTextLine(String.valueOf(this.price), xText, yText, Graphics.TOP | Graphics.LEFT, -1, textColor, g);
                xText += GameResources.smallFont.stringWidth(String.valueOf(""+this.price));
                UiPainter.drawImageClipped(icons, xText, yText + 3, 84, 0, 12, 12, g);
            break;
        }
        // Clip is handed back to the screen so widgets painted later are not confined to this
        // label's rectangle.
        screen.applyClip(g);
    }

    // Forward key input to the owning screen when the flag is set
    public final void handleKey(int key) {
        // Key forwarding happens only after setFocus(true); style is passed to moveFocus along
        // with the key.
        if (hasBorder)
            screen.moveFocus(style, key);
    }

    // Drop references to line array and icon image to release memory
    public final void release() {
        // After release, paint will fail, so this must come only once the label is discarded.
        lines = null;
        icons = null;
    }

    // Set the flag that enables key forwarding
    public final void setFocus(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }
}

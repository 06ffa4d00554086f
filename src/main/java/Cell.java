/*
 * Holds and paints one table cell: an optional icon, then a row of labels drawn side by side on
 * one line, plus an optional check box. setup fills the cell and measures the labels. paint lays
 * out the icon and text inside the given rectangle and, for the active row, scrolls text that is
 * wider than the cell as a marquee. drawRichLines renders each label and turns "<$|id*amount|>"
 * tags into item icons. paint keeps its scroll position between calls, so each call moves the
 * marquee one step.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Cell {

    private String[] labels;

    /**
     * Summed pixel width of all non-null labels in the small font, measured as raw strings with
     * any tag markup. Only setup recomputes it, and only when labels are present.
     */
    private int textWidth;

    public int[] colors;

    /**
     * Colors used when the row is active. This is the same array as colors unless the
     * constructor's flag makes setup build a uniform replacement.
     */
    private int[] paletteColors;


    private Image icon;

    String[] richParts;

    String[] lines;

    int textColor;

    int backColor;

    private boolean centered;

    /**
     * How many pixels the text has scrolled left. paint advances it by one on each call while
     * scrolling is allowed.
     */
    private int scrollOffset;

    Vector highlightTexts;

    Vector highlightPositions;

    Vector plainTexts;

    Vector plainPositions;

    private boolean showBox;

    private boolean checked;

    private boolean grayscale;

    public Cell(final TableView list) {
        this.labels = null;
        this.icon = null;
        this.colors = null;
        this.paletteColors = null;
        this.richParts = null;
        this.textColor = -1;
        this.backColor = -1;
        this.centered = false;
        this.showBox = false;
        this.checked = false;
        this.scrollOffset = 0;
        // Taken from the owning table at construction. When it is true, setup gives the active-row
        // palette a single fixed color.
        this.grayscale = list.visible;
    }


    public final void setFlags(final boolean checked, final boolean showBox) {
        this.checked  = checked;
        this.showBox = showBox;
    }


    public final void setup(final Image icon, final int[] colors, final String[] labels, final String s, final int backColor, final int textColor, final String[] subLabels, final boolean centered) {
        this.icon = icon;
        this.colors = colors;
        this.paletteColors = this.colors;
        // A new array is built so that colors itself is left untouched, and every entry is set to
        // 0xFFFFFF.
        if (this.grayscale && this.colors != null) {
            this.paletteColors = new int[this.colors.length];
            for (byte b = 0; b < this.paletteColors.length; ++b) {
                this.paletteColors[b] = 16777215;
            }
        }
        this.labels = labels;
        if (s != null) {
            this.richParts = TextUtil.split(s, "$#");
        }
        else {
            this.richParts = null;
        }
        this.textColor = textColor;
        this.backColor = backColor;
        this.lines = subLabels;
        this.centered = centered;
        // Without labels the cell paints only its icon, so rich text and colors are dropped and
        // textWidth keeps its earlier value.
        if (this.labels == null) {
            this.richParts = null;
            this.colors = null;
        }
        else {
            this.textWidth = 0;
            // Widths add up as if all labels sat on one line, which matches drawRichLines carrying
            // x from one label to the next. For example, labels of 30 and 20 px give 50.
            for (int i = 0; i < this.labels.length; ++i) {
                if (this.labels[i] != null) {
                    this.textWidth += GameResources.smallFont.stringWidth(this.labels[i]);
                }
            }
        }
        // The four vectors exist only while rich text is set, and clear sets them back to null.
        if (this.richParts != null) {
            this.highlightTexts = new Vector();
            this.highlightPositions = new Vector();
            this.plainTexts = new Vector();
            this.plainPositions = new Vector();
        }
    }


    /**
     * n, n2, n3 and n4 are the cell's x, y, width and height. The offset only advances while n5
     * exceeds 20. b marks the active row, which gets the palette colors and the marquee.
     */
    public final void paint(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int n5, final boolean b) {
        final int n6 = graphics.getClipX();
        final int n7 = graphics.getClipY();
        final int n8 = graphics.getClipWidth();
        final int n9 = graphics.getClipHeight();
        // Limits drawing to the cell's columns while keeping the caller's vertical clip; the
        // caller's clip is restored at the end.
        graphics.setClip(n, n7, n3, n9);
        if (n5 <= 20) {
            this.scrollOffset = 0;
        }
        else {
            ++this.scrollOffset;
        }
        // An inactive row never keeps a scroll position, so its text starts again from the left
        // edge when the row becomes active.
        if (!b) {
            this.scrollOffset = 0;
        }
        // Icon-only cell: the icon is centered both ways when centered is set; otherwise it is
        // left-aligned and vertically centered.
        if (this.labels == null || this.colors == null) {
            if (this.icon != null) {
                if (this.centered) {
                    graphics.drawImage(this.icon, n + (n3 - this.icon.getWidth() >> 1), n2 + (n4 - this.icon.getHeight() >> 1), 0);
                }
                else {
                    graphics.drawImage(this.icon, n, n2 + (n4 - this.icon.getHeight() >> 1), 0);
                }
            }
        }
        else {
            int n10 = 0;
            if (this.icon != null) {
                if (b) {
                    // Text wider than the space right of the icon scrolls. The icon stays fixed,
                    // and the clip shrinks to start one pixel past it so the moving text never
                    // covers the icon.
                    if (this.textWidth > n3 - this.icon.getWidth()) {
                        graphics.drawImage(this.icon, n, n2 + (n4 - this.icon.getHeight() >> 1), 0);
                        graphics.setClip(n + this.icon.getWidth() + 1, n2, n3 - this.icon.getWidth() - 1, n4);
                        // Marquee cycle, with overflow = textWidth - (n3 - icon width). The offset
                        // scrolls from 0 to overflow, the text then rests at its end for up to 19
                        // more frames, and 20 frames past the end the offset returns to 0.
                        // Example: textWidth 120, n3 100 and icon 16 give an overflow of 36;
                        // offsets 37 to 55 hold the end position and 56 resets.
                        if (this.scrollOffset <= this.textWidth - n3 + this.icon.getWidth()) {
                            this.drawRichLines(n + this.icon.getWidth() - this.scrollOffset + 1, n2, this.labels, this.paletteColors, graphics);
                        }
                        else if (this.scrollOffset - (this.textWidth - n3 + this.icon.getWidth()) >= 20) {
                            this.scrollOffset = 0;
                            this.drawRichLines(n + this.icon.getWidth() - this.scrollOffset + 1, n2, this.labels, this.paletteColors, graphics);
                        }
                        else {
                            this.drawRichLines(n + this.icon.getWidth() - (this.textWidth - n3 + this.icon.getWidth()) + 1, n2, this.labels, this.paletteColors, graphics);
                        }
                    }
                    else {
                        // When the text fits, centering splits the spare width, less the one-pixel
                        // gap, evenly on both sides of the icon and text.
                        if (this.centered) {
                            n10 = (n3 - this.icon.getWidth() - this.textWidth - 1 >> 1);
                        }
                        graphics.drawImage(this.icon, n + n10, n2 + (n4 - this.icon.getHeight() >> 1), 0);
                        this.drawRichLines(n + this.icon.getWidth() + n10 + 1, n2, this.labels, this.paletteColors, graphics);
                    }
                }
                else {
                    // An inactive row uses the normal colors and centers only when the text fits;
                    // wider text is simply clipped.
                    if (this.textWidth <= n3 - this.icon.getWidth() - 1 && this.centered) {
                        n10 = (n3 - this.icon.getWidth() - this.textWidth - 1 >> 1);
                    }
                    graphics.drawImage(this.icon, n + n10, n2 + (n4 - this.icon.getHeight() >> 1), 0);
                    this.drawRichLines(n + this.icon.getWidth() + n10 + 1, n2, this.labels, this.colors, graphics);
                }
            }
            else if (b) {
                // Same marquee without an icon, so the overflow is textWidth - n3. For example,
                // 150 px of text in 100 px scrolls 50 px, holds through offset 69 and resets at
                // 70.
                if (this.textWidth > n3) {
                    if (this.scrollOffset <= this.textWidth - n3) {
                        this.drawRichLines(n - this.scrollOffset, n2, this.labels, this.paletteColors, graphics);
                    }
                    else if (this.scrollOffset - (this.textWidth - n3) >= 20) {
                        this.scrollOffset = 0;
                        this.drawRichLines(n - this.scrollOffset, n2, this.labels, this.paletteColors, graphics);
                    }
                    else {
                        this.drawRichLines(n - (this.textWidth - n3), n2, this.labels, this.paletteColors, graphics);
                    }
                }
                else {
                    if (this.centered) {
                        n10 = (n3 - this.textWidth >> 1);
                    }
                    this.drawRichLines(n + n10, n2, this.labels, this.paletteColors, graphics);
                }
            }
            else {
                if (this.textWidth <= n3 && this.centered) {
                    n10 = (n3 - this.textWidth >> 1);
                }
                this.drawRichLines(n + n10, n2, this.labels, this.colors, graphics);
            }
        }
        // The box sits at a fixed x of 215, independent of n, so it appears only when that column
        // lies inside the cell's clip. The tick is drawn as two parallel two-segment lines, giving
        // a two-pixel stroke.
        if (this.showBox) {
            graphics.setColor(255);
            graphics.drawRect(215, n2 + 2, 13, 13);
            if (this.checked) {
                graphics.setColor(GameResources.colorAccent);
                graphics.drawLine(215, n2 + 2 + 7, 220, n2 + 2 + 12);
                graphics.drawLine(215, n2 + 2 + 6, 220, n2 + 2 + 11);
                graphics.drawLine(220, n2 + 2 + 12, 227, n2 + 2 + 3);
                graphics.drawLine(220, n2 + 2 + 11, 227, n2 + 2 + 2);
            }
        }
        graphics.setClip(n6, n7, n8, n9);
    }


    /**
     * Leaves textWidth, the palette, both flags and the scroll position as they were. A cleared
     * cell paints nothing except its check box.
     */
    public final void clear() {
        this.labels = null;
        this.colors = null;
        this.icon = null;
        this.richParts = null;
        this.highlightTexts = null;
        this.highlightPositions = null;
        this.plainTexts = null;
        this.plainPositions = null;
        this.lines = null;
    }


    public final void setText(final String s) {
        // textWidth is not remeasured here, so layout keeps using the width from the last setup.
        this.labels = new String[] { s };
    }

    /**
     * Draws each non-null label from x = n at y = n2 in color array2[b], so array2 needs at least
     * as many entries as array. x keeps advancing from one label to the next.
     */
    private void drawRichLines(int n, final int n2, final String[] array, final int[] array2, final Graphics graphics) {
        int index;
        int index2 = 0;
        for (byte b = 0; b < array.length; ++b) {
            if (array[b] != null) {
                index2 = 0;
                // Scans for "<$|" markers. The plain text before each marker is drawn and
                // measured, and index2 ends up just past the closing '>'.
                for (; (index = array[b].indexOf("<$|", index2)) >= 0; index2++) {
                    if (index > index2) {
                        final String s;
                        UiPainter.drawTextLine(s = array[b].substring(index2, index), n, n2, Graphics.TOP | Graphics.LEFT, -1, array2[b], graphics);
                        n += GameResources.smallFont.stringWidth(s);
                    }
                    // With no closing '>', the loop stops and everything from the marker onward is
                    // drawn as plain text below.
                    if ((index2 = array[b].indexOf(">", index)) <= 0) {
                        index2 = index;
                        break;
                    }
                    // tag body "$|id*amount|...": draws an item icon followed by the amount
                    final String tag = array[b].substring(index + 1, index2);
                    int tagWidth = 0;
                    if (tag != null) {
                        int separator;
                        if ((separator = tag.indexOf("|")) == -1) {
                            graphics.drawString(tag, n, n2, 0);
                            tagWidth = GameResources.smallFont.stringWidth(tag);
                        }
                        else {
                            final String kind = tag.substring(0, separator);
                            separator++;
                            int end;
                            if ((end = tag.indexOf("|", separator)) == -1) {
                                graphics.drawString(tag, n, n2, 0);
                                tagWidth = GameResources.smallFont.stringWidth(tag);
                            }
                            else if ("$".equals(kind) && n2 >= graphics.getClipY()
                                    && n2 + 20 <= graphics.getClipY() + graphics.getClipHeight() && end > 0
                                    && end - separator > 2) {
                                // An item is drawn only when the row's 20 px fit inside the
                                // vertical clip and the field between the bars has more than two
                                // characters; otherwise tagWidth stays 0 and the tag takes no
                                // space. For example, "<$|5*10|>" gives id 5 and amount "10", and
                                // x advances by the width of "10" plus 24.
                                final String item = tag.substring(separator, end);
                                final int star = item.indexOf("*");
                                // A field with no '*', or with a non-numeric id or amount, throws
                                // here, and paint does not catch it.
                                final byte parseByte = Byte.parseByte(item.substring(0, star));
                                final String amount = item.substring(star + 1);
                                tagWidth = GameResources.smallFont.stringWidth(amount);
                                UiPainter.drawItemIcon((Image)null, Integer.parseInt(amount), n, n2, parseByte, array2[b], graphics);
                                tagWidth += 24;
                            }
                        }
                    }
                    n += tagWidth;
                }
                // Draws the text after the last tag, or the whole label when it has no tag.
                if (index2 < array[b].length()) {
                    final String s2;
                    UiPainter.drawTextLine(s2 = array[b].substring(index2), n, n2, Graphics.TOP | Graphics.LEFT, -1, array2[b], graphics);
                    n += GameResources.smallFont.stringWidth(s2);
                }
            }
        }

    }
}

/*
 * Word-wraps a string into lines and shows them in one of two ways. With multiLine set it scrolls
 * a line at a time beside a scrollbar; otherwise it shows pages of visibleLines lines above a page
 * indicator. setText derives the lines, visibleLines and page count from the widget's width and
 * height, so it must run once those are set and before paint reads lines. While focused, up and
 * down scroll or page and pass focus on at either end.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Component {
    /**
     * Null before setText and after release.
     */
    private String[] lines;
    private byte iconIndex;
    /**
     * Vertical text inset, set to 7 on load.
     */
    private byte padding;
    private short textX;
    private short textY;
    boolean multiLine;
    private boolean focused;
    /**
     * Index of the first line shown in multiLine mode.
     */
    private byte scrollOffset = 0;
    /**
     * Current page, from 1 up to lineCount, which holds the number of pages.
     */
    private byte selectedLine = 1;
    private byte visibleLines;
    private byte lineCount;
    /**
     * A non-zero value draws the triple frame; each decoration takes two bytes in the loaded
     * record.
     */
    private byte decorationCount;
    private int backColor;
    private int textColor;
    private int focusColor;
    private int frameColor;
    private int cornerColor;
    private int highlightColor;
    private int shadowColor;

    public final void reset() {
        super.reset();
        // -1 means no background fill, since paint fills only for values above -1.
        this.backColor = -1;
        this.textColor = 6668468;
        this.focusColor = 16777215;
        this.frameColor = 1712950;
        this.cornerColor = 6336186;
        this.highlightColor = 3098683;
        this.shadowColor = 2245728;
    }

    public TextBlock(WidgetContainer parent) {
        super(parent);
        super.kind = 3;
    }

    public final void load(DataInputStream stream) {
        try {
            super.load(stream);
            this.iconIndex = stream.readByte();
            stream.readByte();
            stream.readByte();
            this.decorationCount = stream.readByte();

            // Each decoration's two bytes are read and dropped to keep the stream in step.
            for(int i = 0; i < this.decorationCount; ++i) {
                stream.readByte();
                stream.readByte();
            }

            stream.readByte();
            this.padding = (byte)7;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(this.iconIndex != -1 && GameResources.effectFrames[this.iconIndex] != null) {
            this.textX |= (short)GameResources.effectFrames[this.iconIndex].getWidth();
            this.textY |= (short)GameResources.effectFrames[this.iconIndex].getHeight();
        } else if(this.decorationCount == 0) {
            this.textX = (short)0;
            this.textY = (short)0;
        } else {
            this.textX = (short)18;
            this.textY = (short)13;
        }

        // Both insets end at 4 px; setText wraps to the width minus twice textX.
        this.textY = (short)4;
        this.textX = (short)4;
    }

    public final void paint(Graphics g, short scroll) {
        if(this.backColor > -1) {
            g.setColor(this.backColor);
            g.fillRect(super.x, super.y - scroll, super.width, super.height);
        }

        if(this.decorationCount > 0) {
            UiPainter.drawTripleFrame(g, super.x, super.y - scroll, super.width, super.height, this.frameColor, this.cornerColor, this.highlightColor, this.shadowColor);
        }

        // When no line fits or there is none, a focused block shows a fixed prompt instead.
        if(this.visibleLines < 1 && this.focused) {
            UiPainter.drawTextLine("Xin vui lòng nhập", super.x + this.textX, super.y - scroll + this.padding, Graphics.TOP | Graphics.LEFT, -1, this.focusColor, g);
        } else if(this.multiLine) {
            for(byte line = 0; line < this.visibleLines + 1 && this.scrollOffset + line < this.lines.length; ++line) {
                UiPainter.drawTextLine(this.lines[this.scrollOffset + line], super.x + this.textX, super.y - scroll + line * GameResources.fontHeight + this.padding, Graphics.TOP | Graphics.LEFT, -1, this.focused ? this.focusColor : this.textColor, g);
            }

            // The scrollbar gets the last line index, the page size and the last visible index. It
            // sits on the right edge, inset by textY at top and bottom.
            UiPainter.drawScrollbar(this.lines.length - 1, this.visibleLines, this.visibleLines + this.scrollOffset - 1, super.x + super.width, super.y - scroll + this.textY, super.height - (this.textY << 1), g);
        } else {
            for(byte line = 0; line < this.visibleLines; ++line) {
                UiPainter.drawTextLine(this.lines[(this.selectedLine - 1) * this.visibleLines + line], super.x + this.textX, super.y - scroll + line * GameResources.fontHeight + this.padding, Graphics.TOP | Graphics.LEFT, -1, this.focused ? this.focusColor : this.textColor, g);
                if((this.selectedLine - 1) * this.visibleLines + line + 1 >= this.lines.length) {
                    break;
                }
            }

            if(this.visibleLines > 0) {
                // The current page is drawn 10 px left of center and the total 10 px right, with a
                // short slash between.
                int centerX = super.x + (super.width >>> 1);
                int indicatorY = super.y - scroll + super.height - this.padding - 2;
                UiPainter.drawNumber(centerX - 10, indicatorY, this.selectedLine, g);
                UiPainter.drawNumber(centerX + 10, indicatorY, this.lineCount, g);
                g.setColor(this.textColor);
                g.drawLine(centerX + 0, indicatorY + 5, centerX + 5, indicatorY + 0);
            }
        }

    }

    public final void handleKey(int key) {
        if(this.focused) {
            if(this.multiLine) {
                // In both modes, -3 and -4 go straight to focus movement, -2 and -1 scroll and
                // move focus only at an end, and other keys are ignored.
                switch(key) {
                case -4:
                case -3:
                    break;
                case -2:
                    // The offset stops where the remaining lines just fill the view; 10 lines with
                    // 4 visible allow offsets 0 to 6.
                    if(this.lines.length - this.scrollOffset > this.visibleLines) {
                        ++this.scrollOffset;
                        return;
                    }
                    break;
                case -1:
                    if(this.scrollOffset > 0) {
                        --this.scrollOffset;
                        return;
                    }
                    break;
                default:
                    return;
                }

                screen.moveFocus(super.style, key);
            } else {
                switch(key) {
                case -4:
                case -3:
                    break;
                case -2:
                    if(this.selectedLine < this.lineCount) {
                        ++this.selectedLine;
                        return;
                    }
                    break;
                case -1:
                    if(this.selectedLine > 1) {
                        --this.selectedLine;
                        return;
                    }
                    break;
                default:
                    return;
                }

                screen.moveFocus(super.style, key);
            }

        }
    }

    public final void release() {
        lines = null;
    }

    public final void setFocus(boolean focused) {
        this.focused = focused;
    }

    public final void setText(String text) {
        String[] paragraphs = TextUtil.split(text, "/r/n");
        Vector wrapped = new Vector();

        for(byte p = 0; p < paragraphs.length; ++p) {
            // The wrap width excludes textX on both sides, for example width - 8 with the 4 px
            // inset.
            String[] parts = TextUtil.wrapByWidth(paragraphs[p], super.width - (this.textX << 1));

            for(byte i = 0; i < parts.length; ++i) {
                wrapped.addElement(parts[i]);
            }
        }

        int size = wrapped.size();
        this.lines = new String[size];

        for(int i = 0; i < size; ++i) {
            this.lines[i] = (String)wrapped.elementAt(i);
        }

        // Counts the lines that fit between the paddings. Height 60, padding 7 and a 12 px font
        // give (60 - 14) / 12 = 3, capped at the line count. These fields are bytes, so counts
        // above 127 wrap.
        this.visibleLines = (byte)((super.height - (this.padding << 1)) / GameResources.fontHeight);
        if(this.visibleLines > this.lines.length) {
            this.visibleLines = (byte)this.lines.length;
        }

        // Ceiling division: 10 lines at 3 per page give 3 + 1 = 4 pages. With no visible line the
        // count is 1, which avoids dividing by zero.
        if(this.visibleLines == 0) {
            this.lineCount = 1;
        } else {
            this.lineCount = (byte)(this.lines.length / this.visibleLines + (this.lines.length % this.visibleLines > 0 ? 1 : 0));
        }

        // hasBorder marks text that overflows the view.
        if(this.visibleLines < this.lines.length) {
            super.hasBorder = true;
        } else {
            super.hasBorder = false;
        }

        // The position restarts at the top and first page, since the old one may not fit the new
        // text.
        this.scrollOffset = (byte)0;
        this.selectedLine = (byte)1;
    }
}

/*
 * Splits a string carrying two-digit "=NN" codes into text and icon segments with precomputed x
 * offsets. paint then draws those segments from the origin it is given.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichTextLayout {

    private Vector segments;

    public RichTextLayout(final String s) {
        this.segments = new Vector();
        this.parse(s);
    }


    private void parse(final String s) {
        if (s.indexOf("=") == -1) {
            this.segments.addElement(new TaggedValue(s, 0));
            return;
        }
        // An '=' in the last two characters cannot carry a code, so the whole string stays plain
        // text. Only the first '=' is checked here.
        if (s.indexOf("=") == s.length() - 1 || s.indexOf("=") == s.length() - 2) {
            this.segments.addElement(new TaggedValue(s, 0));
            return;
        }
        int n = 0;
        int index = 0;
        for (int i = 0; i < s.length(); ++i) {
            // Example: "Hi=05!" gives "Hi" at 0, code 5 at width("Hi"), and "!" at that position
            // plus width("=00"). Each icon takes the width of "=00", whatever its image.
            if (s.charAt(i) == '=' && i < s.length() - 2) {
                int int1;
                try {
                    int1 = Integer.parseInt(s.substring(i + 1, i + 3));
                }
                catch (NumberFormatException ex) {
                    // A non-digit code, or a code of 30 or more, leaves the '=' in the text as
                    // ordinary characters.
                    int1 = -1;
                }
                if (int1 >= 0) {
                    if (int1 < 30) {
                        final String o2;
                        this.segments.addElement(new TaggedValue(o2 = s.substring(index, i), n));
                        n += GameResources.smallFont.stringWidth(o2);
                        if (int1 < 25) {
                            this.segments.addElement(new TaggedValue(0, int1, n));
                        }
                        else {
                            this.segments.addElement(new TaggedValue(1, int1, n));
                        }
                        n += GameResources.smallFont.stringWidth("=00");
                        index = i + 3;
                        i += 2;
                    }
                }
            }
        }
        if (index < s.length()) {
            final String s2;
            this.segments.addElement(new TaggedValue(s2 = s.substring(index, s.length()), n));
        }
    }


    public final void paint(final int n, final int n2, final Graphics graphics) {
        final int size = this.segments.size();
        for (int b = 0; b < size; ++b) {
            final TaggedValue taggedValue;
            if ((taggedValue = (TaggedValue)this.segments.elementAt(b)).getKind() == 0) {
                taggedValue.getText().toCharArray();
                graphics.drawString(taggedValue.getText(), n + taggedValue.getValue(), n2, 0);
            }
            else if (taggedValue.getKind() == 1) {
                if (taggedValue.getX() == 0) {
                    // Face frames are 18×16 px, chosen at code × 18. Coin frames are 12×12 at
                    // (code - 20) × 12, so codes 25 to 29 map to frames 5 to 9.
                    UiPainter.drawImageClipped(GameResources.faceImages[0], n + taggedValue.getValue(), n2, taggedValue.getY() * 18, 0, 18, 16, graphics);
                }
                else if (taggedValue.getX() == 1) {
                    UiPainter.drawImageClipped(GameResources.coinImage, n + taggedValue.getValue(), n2, (taggedValue.getY() - 20) * 12, 0, 12, 12, graphics);
                }
            }
        }
    }
}

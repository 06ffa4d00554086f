import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Static string helpers: blank tests, splitting and wrapping text to a pixel width. Widths are
 * measured with GameResources.smallFont.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** True for null and for text made only of spaces. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Splits text at every occurrence of separator. The pieces keep empty entries between adjacent
     * separators; null or empty text gives null.
     */
    public static String[] split(String text, String separator) {
        if (text == null || text.length() == 0) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        parts.addElement(text.substring(start));
        return toArray(parts);
    }

    /**
     * Wraps text into lines no wider than width pixels. Lines break after the last space that
     * fits, or inside a word that is wider than a line, and after a '\n'. No character is dropped,
     * so the lines joined give the text back. Null text gives null, empty text one empty line.
     */
    public static String[] wrapByWidth(String text, int width) {
        if (text == null) {
            return null;
        }
        Font font = GameResources.smallFont;
        Vector lines = new Vector();
        int length = text.length();
        int start = 0;
        while (start < length) {
            int end = start;
            int lineWidth = 0;
            int lastSpace = -1;
            boolean newline = false;
            while (end < length) {
                char c = text.charAt(end);
                if (c == '\n') {
                    end++;
                    newline = true;
                    break;
                }
                int charWidth = font.charWidth(c);
                // At least one character goes on each line, even when it alone is too wide.
                if (lineWidth + charWidth > width && end > start) {
                    break;
                }
                lineWidth += charWidth;
                if (c == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (!newline && end < length) {
                // A space at the break stays at the end of the line, where it is not seen.
                if (text.charAt(end) == ' ') {
                    end++;
                } else if (lastSpace != -1) {
                    end = lastSpace + 1;
                }
            }
            lines.addElement(text.substring(start, end));
            start = end;
        }
        if (lines.size() == 0) {
            lines.addElement("");
        }
        return toArray(lines);
    }

    /** Splits text at every separator character, then wraps each piece to width pixels. */
    public static String[] splitByCharAndWidth(String text, int width, char separator) {
        String[] pieces = split(text, String.valueOf(separator));
        if (pieces == null) {
            return null;
        }
        return wrapPieces(pieces, width);
    }

    /**
     * Wraps text that uses markup markers: blankMarker stands for a space and newlineMarker for a
     * line break. Each line is wrapped to width pixels.
     */
    public static String[] wrapLines(String text, String blankMarker, String newlineMarker, int width) {
        String[] pieces = split(replace(text, blankMarker, " "), newlineMarker);
        if (pieces == null) {
            return new String[] { "" };
        }
        return wrapPieces(pieces, width);
    }

    /** Wraps each piece to width pixels; the lines of all pieces, in order. */
    private static String[] wrapPieces(String[] pieces, int width) {
        Vector lines = new Vector();
        for (int i = 0; i < pieces.length; i++) {
            String[] wrapped = wrapByWidth(pieces[i], width);
            for (int j = 0; j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        return toArray(lines);
    }

    /**
     * Turns the markup markers of server and help texts into plain characters: "[$newline$]"
     * becomes a CRLF line break and "[$blank$]" a space.
     */
    public static String applyReplacements(String text) {
        return replace(replace(text, "[$newline$]", "\r\n"), "[$blank$]", " ");
    }

    /**
     * Keeps each "=NN" icon code on one line: when wrapping cut a code after its '=' or after its
     * first digit, the cut part moves to the start of the next line. The number of lines and the
     * joined text stay the same.
     */
    public static String[] joinEqualsTokens(String[] lines) {
        for (int i = 0; i < lines.length - 1; i++) {
            String line = lines[i];
            String next = lines[i + 1];
            int length = line.length();
            int cut = -1;
            if (length >= 1 && line.charAt(length - 1) == '=' && next.length() >= 2
                    && isDigit(next.charAt(0)) && isDigit(next.charAt(1))) {
                cut = length - 1;
            } else if (length >= 2 && line.charAt(length - 2) == '=' && isDigit(line.charAt(length - 1))
                    && next.length() >= 1 && isDigit(next.charAt(0))) {
                cut = length - 2;
            }
            if (cut != -1) {
                lines[i + 1] = line.substring(cut) + next;
                lines[i] = line.substring(0, cut);
            }
        }
        return lines;
    }

    /** Fixed-point text: formatDecimal(15, 1) is "1.5", formatDecimal(5, 2) is "0.05". */
    public static String formatDecimal(int value, int decimals) {
        int scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        String sign = value < 0 ? "-" : "";
        if (value < 0) {
            value = -value;
        }
        if (decimals <= 0) {
            return sign + value;
        }
        StringBuffer fraction = new StringBuffer(String.valueOf(value % scale));
        while (fraction.length() < decimals) {
            fraction.insert(0, '0');
        }
        return sign + (value / scale) + "." + fraction.toString();
    }

    /**
     * Text of a stat value without its sign (callers add "+" or "-"): decimals fixed-point digits,
     * and a '%' suffix when percent is not 0.
     */
    public static String formatStat(int value, int decimals, int percent) {
        return formatDecimal(value < 0 ? -value : value, decimals) + (percent != 0 ? "%" : "");
    }

    /** Stores text at index, growing the array (or creating it) when it is too short. */
    public static String[] setElement(String[] items, int index, String text) {
        if (items == null || items.length <= index) {
            String[] grown = new String[index + 1];
            if (items != null) {
                System.arraycopy(items, 0, grown, 0, items.length);
            }
            items = grown;
        }
        items[index] = text;
        return items;
    }

    private static String replace(String text, String target, String replacement) {
        int index = text.indexOf(target);
        if (index == -1) {
            return text;
        }
        StringBuffer result = new StringBuffer();
        int start = 0;
        while (index != -1) {
            result.append(text.substring(start, index)).append(replacement);
            start = index + target.length();
            index = text.indexOf(target, start);
        }
        result.append(text.substring(start));
        return result.toString();
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static String[] toArray(Vector items) {
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }
}

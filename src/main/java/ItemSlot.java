/*
 * Draws one list row: an optional highlight band, a tag image picked by selected, an arrow icon at
 * the right edge, the name cut to 7 characters plus "..", and the count text right-aligned before
 * the tag. The text colour follows status: 4 uses the warning colour, 5 uses -1, and any other
 * value uses white.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemSlot {
    private int highlightColor = 4934475;
    private int slotWidth = 240;

    int index = 0;
    int status = -1;
    
    String itemName = "[Bộ] không có thông tin";
    String countText = "00/00";
    boolean showIcon = true;
    boolean selected = false;
    
    boolean enabled = false;


    private Image icon;
    private Image tagImage;
    /**
     * These static references are taken once, when the class is first initialised; later changes
     * to the GameResources fields are not seen here.
     */
    static Image arrowImage = GameResources.mailIcon3;
    private static Image selectedTag = GameResources.mailIcon0;
    private static Image normalTag = GameResources.mailIcon1;
    static Image sideImage = GameResources.mailIcon2;

    private int textColor = 0;

    private static int warnColor = 16776960;   // 0xFFFF00
    private static int fallbackColor = -1;
    private static int defaultColor = 16777215; // 0xFFFFFF

    final void paintSlot(Graphics g, int x, int y, boolean focused) {
        if (focused) {
            g.setColor(highlightColor);
            g.fillRect(x + 5, y, slotWidth - 10, GameResources.fontHeight);
        }


        if (selected) {
            tagImage = selectedTag;
        } else {
            tagImage = normalTag;
        }
        g.drawImage(tagImage, slotWidth - tagImage.getWidth() - 7, y, 0);


        if (showIcon) {
            icon = arrowImage;
            g.drawImage(icon, slotWidth - 2, y + 5, Graphics.TOP | Graphics.RIGHT);
        }


        if (status == 4) {
            textColor = warnColor;
        } else if (status == 5) {
            textColor = fallbackColor;
        } else {
            textColor = defaultColor;
        }


        // The clip keeps the name within 158 by 23 pixels; e.g. "ABCDEFGHIJ" is drawn as
        // "ABCDEFG..". The clip is then widened to the full row so the count text is not cut.
        g.setClip(x, y, 158, 23);
        if (itemName.length() > 7) {
            UiPainter.drawTextLine(
                    new StringBuffer()
                            .append(itemName.substring(0, 7))
                            .append("..")
                            .toString(),
                    x + 3, y, 0, -1, textColor, g);
        } else {
            UiPainter.drawTextLine(itemName, x + 3, y, 0, -1, textColor, g);
        }
        g.setClip(0, 0, slotWidth, 320);


        // The count text sits 10 pixels left of the left edge of the tag chosen above.
        UiPainter.drawTextLine(countText,
                slotWidth - tagImage.getWidth() - 10,
                y, Graphics.TOP | Graphics.RIGHT,
                -1, textColor, g);
    }
}

/**
 * Layout sizes derived from GameResources.fontHeight when the class is initialised, plus integer
 * helpers that scale by 3/4 and 4/3. With fontHeight 12: paddingSmall is 26, paddingTiny 18,
 * panelWidth 148, panelLeft 40, panelHeight ((40−28)·2)+28 = 52 and panelBottom 112. The static
 * block assigns panelLeft inside the panelHeight expression. threeQuartersOf(10) gives 30>>2 = 7
 * and fourThirdsOf(10) gives 40/3 = 13.
 */
public final class LayoutConstants {
    public static short baseSize = 25;
    public static final byte paddingSmall = (byte) ((GameResources.fontHeight << 1) + 2);
    public static final byte paddingTiny = (byte) (GameResources.fontHeight * 3 / 2);
    public static final short panelWidth = (short) (28 + 2 * (GameResources.fontHeight + 4) + 5 * (GameResources.fontHeight + 4) + 8);
    public static final int panelLeft;
    public static final int panelHeight;
    public static final int panelBottom;

    public static final int threeQuartersOf(int value) {
        return value * 3 >> 2;
    }

    public static final int threeQuartersOfCopy(int value) {
        return value * 3 >> 2;
    }

    public static final int fourThirdsOf(int value) {
        return (value << 2) / 3;
    }

    public static final int fourThirdsOfCopy(int value) {
        return (value << 2) / 3;
    }

    public static short threeQuartersOfShort(short value) {
        return (short) (value * 3 >> 2);
    }

    static {
        panelHeight = ((panelLeft = 28 + GameResources.fontHeight) - 28 << 1) + 28;
        panelBottom = 28 + GameResources.fontHeight * 7;
    }
}

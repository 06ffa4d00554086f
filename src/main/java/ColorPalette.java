/**
 * Holds the game's colors as 0x00RRGGBB ints. There are named base colors, and role colors such as
 * text, border and warning that copy a base color when the class initializes. A 32-entry indexed
 * palette is read through colorAt, and the class cannot be instantiated.
 */
public final class ColorPalette {

	public static int white = 0x00ffffff;
	public static int green = 0x0000ff00;
	public static int teal = 0x0002d54c;
	public static int blueGray = 0x000070dd;
	private static int darkGray = 0x005e7271;
	private static int darkSlate = 0x00313e3d;
	private static int cream = 0x00fff799;
	public static int peach = 0x00ffce5c;
	private static int navy = 0x00493f2e;
	private static int lightGray = 0x00c9aa6b;
	public static int ivory = 0x00fff799;
	private static int lavender = 0x00faac41;
	public static int red = 0x00FF0000;
	private static int brown = 0x00984f56;
	private static int olive = 0x00b94f44;
	private static int mauve = 0x00904148;
	public static int black = 0x00000000;
	private static int pinkGray = 0x00d49b5f;
	private static int steel = 0x006e5a3b;
	private static int steelGray = 0x006e5a3b;
	public static int slate = 0x007d7d7d;
	private static int charcoal = 0x00362f2d;
	private static int midnight = 0x00313e3d;
	private static int graphite = 0x003b3e47;
	/**
	 * Role colors take the base value once, at class initialization; the base fields are not
	 * final, so reassigning one later leaves these copies unchanged.
	 */
	public static final int textColor = ivory;
	public static final int highlightColor = lavender;
	private static int accentColor = ivory;
	public static final int borderColor = slate;
	public static final int frameColor = white;
	public static final int warningColor = red;
	public static final int labelColor = ivory;
	public static final int panelColor = white;
	private static int hoverColor = cream;
	public static final int shadowColor = charcoal;
	private static int focusColor = ivory;
	private static int selectColor = steel;
	public static byte fontHeight = 25;
	/**
	 * Static initializers run in source order, so accentColor, focusColor and selectColor already
	 * hold their values when these three copy them.
	 */
	public static final int titleColor = accentColor;
	public static final int subtitleColor = focusColor;
	public static final int tipColor = selectColor;
	public static final int buttonColor = panelColor;
	public static final int buttonTextColor = panelColor;
	public static final int dialogColor = hoverColor;
	public static final int scrollColor = frameColor;
	public static final int errorColor = red;
	public static final int linkColor = green;
	static {
		int[] shadowColors = { 0x002b3a3b, 0x002b3a3b, 0x002b3a3b, 0x002b3a3b,
		0x002b3a3b, 0x002b3a3b };	}
    private ColorPalette() {}
    /**
     * Thirty-two entries, each 0xRRGGBB with the top byte zero.
     */
    public static final int[] palette = {
        0x000000, 0x808080, 0xC0C0C0, 0xFFFFFF,
        0xFF0000, 0x800000, 0x800080, 0xFF00FF,
        0x008000, 0x00FF00, 0x808000, 0xFFFF00,
        0x0000FF, 0x000080, 0x008080, 0x00FFFF,
        0x87CEEB, 0x00BFFF, 0x1E90FF, 0x4169E1,
        0x00FF7F, 0x32CD32, 0xADFF2F, 0xFF6347,
        0xFF4500, 0xFFA500, 0xFFD700, 0xDAA520,
        0xF0E68C, 0xFFFF8C, 0xADD8E6, 0x87CEFA
    };
    /**
     * Indexes palette directly with the signed byte, so only 0 to 31 are valid; a negative byte
     * such as (byte) 0x80, which is -128, or any index from 32 up throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int colorAt(byte index) { return palette[index]; }
}

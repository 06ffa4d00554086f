package app.game.data;

/** 32-color palette (0xRRGGBB). */
public final class ColorPalette {
    /**
     * Holds only static tables, so the constructor is private and no instance is ever made.
     */
    private ColorPalette() {}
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
     * Indexes directly with a signed byte, so negative indexes or ones of 32 or more throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int colorAt(byte index) { return palette[index]; }
}

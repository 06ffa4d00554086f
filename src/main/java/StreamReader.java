import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that read big-endian values from streams and byte arrays, the PNG pieces that
 * ImageBank puts around its icon data, and the fixed tables of scene movement. IoUtil, StreamUtil
 * and ByteUtil in some files are this class.
 */
public final class StreamReader {
    /** Folder of the packed resources in the JAR: basePath + prefix + "/" + id + "." + prefix. */
    public static final String basePath = "/";

    /** PNG signature, the start of every icon ImageBank rebuilds. */
    public static final byte[] HEADER = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
    /**
     * tRNS chunk that makes palette entry 0 fully transparent, added after the shared IHDR/PLTE
     * bytes of banks that ask for it.
     */
    public static final byte[] HEADER_TAILOFF = { 0, 0, 0, 1, 't', 'R', 'N', 'S', 0, 0x40, (byte) 0xE6, (byte) 0xD8, 0x66 };
    /** IEND chunk that closes every rebuilt icon. */
    public static final byte[] trailer = { 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82 };
    /** Room for the fixed pieces of a rebuilt icon: signature, optional tRNS chunk and IEND. */
    public static final int HEADER_LEN = HEADER.length + HEADER_TAILOFF.length + trailer.length;

    /**
     * Scales the distance term of a unit's step count (Unit.startMove). With
     * GameScreen2.mapHeight equal to it, a move takes one step per step size.
     */
    public static final long speedScale = 100L;

    /**
     * Bit of a collision row for each pair of pixels across a 16-pixel cell; the leftmost pair is
     * bit 7.
     */
    public static final short[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
    /**
     * Blocked pixels of the partly blocked scene tiles 1 to 12 (row set tile - 1), one row mask per
     * pixel row of a 16x16 cell. Tiles 1-4 are the top, bottom, left and right halves, 5-8 the
     * top-left, top-right, bottom-left and bottom-right quarters, and 9-12 the triangles in the
     * same corners. Tile 0 is open and 13 solid, so they need no rows.
     */
    public static final short[][] collisionTable = new short[12][16];

    static {
        for (int row = 0; row < 16; row++) {
            for (int pair = 0; pair < 8; pair++) {
                int px = pair << 1;
                boolean top = row < 8;
                boolean left = px < 8;
                boolean[] blocked = { top, !top, left, !left, top && left, top && !left, !top && left, !top && !left,
                        px + row < 15, row < px, row > px, px + row > 15 };
                for (int tile = 0; tile < 12; tile++) {
                    if (blocked[tile]) {
                        collisionTable[tile][row] |= bitMasks[pair];
                    }
                }
            }
        }
    }

    private StreamReader() {
    }

    /** One unsigned byte, 0 to 255. */
    public static int readByte(InputStream in) throws IOException {
        return in.read() & 0xFF;
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        return in.read() != 0;
    }

    public static short readShort(InputStream in) throws IOException {
        int high = in.read();
        int low = in.read();
        return (short) ((high & 0xFF) << 8 | (low & 0xFF));
    }

    public static int readInt(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | (in.read() & 0xFF);
        }
        return value;
    }

    /** A u16 byte length followed by that many UTF-8 bytes, as PacketBuffer writes strings. */
    public static String readString(InputStream in) throws IOException {
        int length = readShort(in) & 0xFFFF;
        if (length == 0) {
            return "";
        }
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes, "UTF-8");
    }

    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    public static void writeIntAt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static byte[] intToBytes(int value) {
        byte[] data = new byte[4];
        writeIntAt(data, 0, value);
        return data;
    }

    /** Skips a header block: one length byte, then that many bytes. */
    public static void skipHeader(InputStream in) throws IOException {
        skipFully(in, in.read() & 0xFF);
    }

    /** Skips a section: a u16 length, then that many bytes. */
    public static void skipSection(InputStream in) throws IOException {
        skipFully(in, readShort(in) & 0xFFFF);
    }

    public static void skipFully(InputStream in, int count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException();
                }
                skipped = 1;
            }
            count -= (int) skipped;
        }
    }

    /**
     * Screen box {left, top, right, bottom} of cell cell of a part sheet drawn at (x, y); bit 1
     * of flip mirrors x and bit 0 mirrors y, as SpriteSheet.drawSprite does. A sheet that is not
     * loaded gives the point (x, y).
     */
    public static short[] tileBounds(SpriteSheet sheet, short cell, byte flip, short x, short y) {
        short[] box = { x, y, x, y };
        byte[] cells;
        int index = cell & 0xFF;
        if (sheet == null || (cells = sheet.cellData) == null || index >= sheet.columns) {
            return box;
        }
        boolean flipX = (flip & 2) != 0;
        boolean flipY = (flip & 1) != 0;
        int offset = index * 6;
        if ((cells[offset + 2] & 0x80) != 0) {
            // A linked cell draws another cell with its own mirror flags on top of the caller's.
            boolean linkFlipX = (cells[offset + 5] & 0x40) != 0;
            boolean linkFlipY = (cells[offset + 5] & 0x80) != 0;
            flipX = flipX ? !linkFlipX : linkFlipX;
            flipY = flipY ? !linkFlipY : linkFlipY;
            offset = (cells[offset + 4] & 0xFF) * 6;
        }
        int width = cells[offset + 2] & 0x7F;
        int height = cells[offset + 3] & 0xFF;
        int left = x + (flipX ? -(width - 1) - cells[offset + 4] : cells[offset + 4]);
        int top = y + (flipY ? -(height - 1) - cells[offset + 5] : cells[offset + 5]);
        box[0] = (short) left;
        box[1] = (short) top;
        box[2] = (short) (left + width);
        box[3] = (short) (top + height);
        return box;
    }

    /**
     * Screen box {left, top, right, bottom} of a decoration drawn at (x, y). display is the
     * decoration word of TileMapView: the low byte is the frame (or, with effect bits 2-3 equal to
     * 2, the flag group whose first frame is measured) and the high byte holds the mirror bits
     * (1 flips x, 0 flips y) and the effect bits. Parts that draw frames of child sets are not
     * measured.
     */
    public static short[] animationBounds(SpriteSet set, short display, short x, short y) {
        short[] box = { x, y, x, y };
        if (set == null || set.frameOffsets == null || set.frameData == null) {
            return box;
        }
        int effect = display >> 8 & 0xFF;
        int frame = 0;
        if ((effect >> 2 & 3) == 1) {
            frame = display & 0xFF;
        } else if ((effect >> 2 & 3) == 2 && set.flagOffsets != null) {
            frame = set.flagData[set.flagOffsets[display & 0xFF] + 3] & 0xFF;
        }
        if (frame >= set.frameOffsets.length) {
            return box;
        }
        byte[] data = set.frameData;
        int offset = set.frameOffsets[frame];
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        if (set.animType == 0 || set.animType == 2) {
            SpriteSheet sheet = set.frames.length > 0 ? set.frames[0] : null;
            if (sheet == null) {
                return box;
            }
            left = data[offset + 2] * sheet.tileWidth;
            top = data[offset + 3] * sheet.tileHeight;
            right = left + data[offset] * sheet.tileWidth;
            bottom = top + data[offset + 1] * sheet.tileHeight;
        } else {
            if (set.format == 7) {
                offset += (data[offset] << 1) + 1;
            }
            offset += 2;
            int partCount = data[offset++];
            for (int part = 0; part < partCount; part++, offset += 4) {
                int head = data[offset];
                int layer = head & 0xF;
                int cell = data[offset + 1] & 0xFF;
                int packed = data[offset + 2];
                int dx;
                int dy;
                if (set.format == 4 || set.format == 7) {
                    if ((packed & 0x80) != 0) {
                        continue;
                    }
                    dx = (packed & 0x40) == 0 ? packed & 0x3F : -(packed & 0x3F);
                    dy = data[offset + 3];
                } else if (set.format == 6) {
                    dx = (head >> 5 & 1) == 1 ? -(packed & 0xFF) : packed & 0xFF;
                    dy = (head >> 4 & 1) == 1 ? -(data[offset + 3] & 0xFF) : data[offset + 3] & 0xFF;
                } else {
                    dx = packed;
                    dy = data[offset + 3];
                }
                if (layer >= set.frames.length) {
                    continue;
                }
                short[] partBox = tileBounds(set.frames[layer], (short) cell,
                        (byte) (((head & 0x40) != 0 ? 2 : 0) | ((head & 0x80) != 0 ? 1 : 0)), (short) dx, (short) dy);
                left = Math.min(left, partBox[0]);
                top = Math.min(top, partBox[1]);
                right = Math.max(right, partBox[2]);
                bottom = Math.max(bottom, partBox[3]);
            }
            if (left > right) {
                return box;
            }
        }
        if ((effect & 2) != 0) {
            int mirrored = -right;
            right = -left;
            left = mirrored;
        }
        if ((effect & 1) != 0) {
            int mirrored = -bottom;
            bottom = -top;
            top = mirrored;
        }
        box[0] = (short) (x + left);
        box[1] = (short) (y + top);
        box[2] = (short) (x + right);
        box[3] = (short) (y + bottom);
        return box;
    }
}

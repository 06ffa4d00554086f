package stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in servers (not the real services): reads and writes the client's field
 * encoding (PacketBuffer): big-endian numbers, booleans as one byte, strings as a u16 byte length
 * and UTF-8, a blank string as length 0.
 */
public final class Wire {
    private final byte[] data;
    private int pos;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Wire(byte[] data) {
        this.data = data;
    }

    public Wire() {
        this(new byte[0]);
    }

    public boolean more() {
        return pos < data.length;
    }

    public int u8() {
        return data[pos++] & 0xff;
    }

    public byte i8() {
        return data[pos++];
    }

    public boolean bool() {
        return i8() != 0;
    }

    public short i16() {
        return (short) ((u8() << 8) | u8());
    }

    public int i32() {
        return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
    }

    public long i64() {
        return ((long) i32() << 32) | (i32() & 0xffffffffL);
    }

    public String str() {
        int n = i16();
        if (n <= 0) {
            return "";
        }
        String s = new String(data, pos, n, StandardCharsets.UTF_8);
        pos += n;
        return s;
    }

    public Wire b(int v) {
        out.write(v);
        return this;
    }

    public Wire bool(boolean v) {
        return b(v ? 1 : 0);
    }

    public Wire s16(int v) {
        return b(v >> 8).b(v);
    }

    public Wire s32(int v) {
        return s16(v >> 16).s16(v);
    }

    public Wire s64(long v) {
        return s32((int) (v >> 32)).s32((int) v);
    }

    public Wire str(String s) {
        byte[] bytes = s == null ? new byte[0] : s.trim().isEmpty() ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        s16(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public Wire raw(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] bytes() {
        return out.toByteArray();
    }

    public int size() {
        return out.size();
    }
}

package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the game server stand-in: packed resources the client does not have in its JAR (id
 * chosen by the client, ResourceRequests). 689 from the client: byte type (ResourceStore's
 * img, obj, scn, pgg, wmp), str id; the answer 689: byte type, str id, int length (0: the server
 * has none), the bytes. It makes the icon banks (type 3, ImageBank's format 0): bank N holds the
 * icons N*1000 to N*1000+COUNT-1, 16 px squares in a colour of their own with a dark frame.
 */
public final class Resources {
    static final int ICON = 16;
    static final int COUNT = 8;

    /** The resources asked for, as "type/id", oldest first. */
    public final java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();

    Resources(GameServer server) {
        server.on(689, (s, in) -> {
            int type = in.i8();
            String id = in.str();
            byte[] data = type == 3 ? iconBank(Integer.parseInt(id)) : new byte[0];
            asked.add(type + "/" + id);
            s.send(689, new Wire().b(type).str(id).s32(data.length).raw(data));
        });
    }

    /**
     * ImageBank format 0: byte 0, i16 count, bool false (no tRNS), byte n, n bytes of the shared
     * IHDR chunk, count × i16 blob size, the blobs (IDAT data and its CRC).
     */
    static byte[] iconBank(int bank) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] ihdr = chunk("IHDR", new byte[] {0, 0, 0, ICON, 0, 0, 0, ICON, 8, 6, 0, 0, 0});
        byte[][] blobs = new byte[COUNT][];
        for (int i = 0; i < COUNT; i++) {
            byte[] idat = chunk("IDAT", pixels(bank * 1000 + i));
            // the blob is the chunk without its length and type
            blobs[i] = java.util.Arrays.copyOfRange(idat, 8, idat.length);
        }
        out.writeByte(0);
        out.writeShort(COUNT);
        out.writeBoolean(false);
        out.writeByte(ihdr.length);
        out.write(ihdr);
        for (byte[] b : blobs) {
            out.writeShort(b.length);
        }
        for (byte[] b : blobs) {
            out.write(b);
        }
        return bytes.toByteArray();
    }

    /** Deflated RGBA rows of one icon: a colour made from its id inside a dark frame. */
    static byte[] pixels(int icon) {
        int rgb = java.awt.Color.HSBtoRGB((icon % 1000) * 0.13f, 0.7f, 0.95f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < ICON; y++) {
            raw.write(0);
            for (int x = 0; x < ICON; x++) {
                boolean frame = x == 0 || y == 0 || x == ICON - 1 || y == ICON - 1;
                int c = frame ? 0x202020 : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
                raw.write(255);
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        return java.util.Arrays.copyOf(buf, n);
    }

    /** A PNG chunk: length, type, data, CRC of type and data. */
    static byte[] chunk(String type, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
        return bytes.toByteArray();
    }
}

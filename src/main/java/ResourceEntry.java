import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Cache record of one packed resource, kept per type by ResourceStore and saved as one record of
 * the "index" store. SaveRecord in some files is this class.
 */
public final class ResourceEntry {
    /** kind of an entry that has to be requested from the server. */
    public static final int KIND_MISSING = 0;
    /** kind of an entry that is ready: bundled in the JAR or stored in a chunk store. */
    public static final int KIND_READY = 3;

    /** Record id in the "index" store, -1 until the entry is written there. */
    public int indexId = -1;
    /** Low nibble: resource type 0-4; bit 0x80: the resource is bundled in the JAR. */
    public int status;
    /** The resource id. */
    public String accountId;
    /** 0 needs a download, 1 download pending, 2 marked for deletion, 3 ready. */
    public byte kind;
    /** Downloaded bytes not yet written to a chunk store; null otherwise. */
    public byte[] payload;
    /** Index of the chunk store holding the bytes, within the stores of the type. */
    public byte flags;
    /** Record id of the bytes in that chunk store, -1 when none was written. */
    public short expireTime = -1;

    public ResourceEntry() {
    }

    /** A bundled resource is ready at once, whatever kind is passed. */
    public ResourceEntry(String accountId, int kind, int flags, byte type, boolean bundled, int expireTime) {
        this.accountId = accountId;
        this.kind = (byte) (bundled ? KIND_READY : kind);
        this.flags = (byte) flags;
        this.status = (type & 0x0F) | (bundled ? 0x80 : 0);
        this.expireTime = (short) expireTime;
    }

    /** The resource type kept in the low nibble of status. */
    public final byte getFlagType() {
        return (byte) (status & 0x0F);
    }

    /** Fields in the order parse reads them back; the payload is stored apart. */
    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(accountId);
            out.writeByte(status);
            out.writeByte(kind);
            out.writeByte(flags);
            out.writeShort(expireTime);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /** Returns false when the record is short or broken; indexId is left as set by the caller. */
    public final boolean parse(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            accountId = in.readUTF();
            status = in.readByte() & 0xFF;
            kind = in.readByte();
            flags = in.readByte();
            expireTime = in.readShort();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

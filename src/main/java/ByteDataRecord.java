// Record holding a flag and a raw byte payload
public final class ByteDataRecord extends ItemDef {
    public boolean flagged = false;
    public byte[] data = null;

    public ByteDataRecord() {
        // Sets the record type tag for this class.
        kind = 4;
    }
}

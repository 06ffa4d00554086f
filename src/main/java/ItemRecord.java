/**
 * Holds one item entry filled by read from a PacketBuffer, which also keeps the id as decimal
 * text.
 */
public final class ItemRecord {


    public short itemId;
    String name;
    public byte level;
    public byte kind;
    public short count;
    public short minLevel;
    public short maxLevel;
    public String itemIdText;
    private byte[] extraData;
    
    public ItemRecord() {
        this.name = "";
        this.extraData = null;
    }
    
    /**
     * Reads in this order: short id, string name, two unsigned level bytes (0 to 255, so byte -1
     * becomes 255), byte level, byte kind, short count, then a count byte and that many extra
     * bytes; a count of 0 or less leaves extraData null.
     */
    public final void read(final PacketBuffer dataInputStream) {
        this.itemId = dataInputStream.readShort();
        this.name = dataInputStream.readString();
        this.minLevel = (short)(dataInputStream.readByte() & 0xFF);
        this.maxLevel = (short)(dataInputStream.readByte() & 0xFF);
        this.itemIdText = String.valueOf(this.itemId);
        this.level = dataInputStream.readByte();
        this.kind = dataInputStream.readByte();
        this.count = dataInputStream.readShort();
        final byte extraCount;
        if ((extraCount = dataInputStream.readByte()) > 0) {
            this.extraData = new byte[extraCount];
            for (byte i = 0; i < extraCount; ++i) {
                this.extraData[i] = dataInputStream.readByte();
            }
        }
    }
}

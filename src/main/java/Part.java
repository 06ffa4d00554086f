/**
 * Reads a kind byte and an index short from a packet, and an extra short only when the index is
 * not -1; fields left unread stay -1.
 */
public final class Part
{

    byte kind;
    short index;
    short extra;

    public Part()
    {
        kind = -1;
        index = -1;
        extra = -1;
    }

    public final void read(PacketBuffer packetbufferNew)
    {
        kind = packetbufferNew.readByte();
        index = packetbufferNew.readShort();
        if(index != -1)
            extra = packetbufferNew.readShort();
    }
}

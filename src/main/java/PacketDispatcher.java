/**
 * Splits the bytes that NetConnection.flush hands on into packets and passes each one to
 * GameContext.handlePacket. In a frame's payload each packet is: u16 command id, u16 body length,
 * body.
 */
public final class PacketDispatcher {
    private final GameContext context;

    public PacketDispatcher(GameContext context) {
        this.context = context;
    }

    /**
     * Runs on the game loop thread (NetConnection.flush). A packet whose declared body runs past
     * the end of the data is cut off there; the rest of the data is dropped with it.
     */
    public final void dispatch(byte[] data, int length) {
        int pos = 0;
        while (pos + 4 <= length) {
            int command = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
            int bodyLength = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            pos += 4;
            if (pos + bodyLength > length) {
                bodyLength = length - pos;
            }
            byte[] body = new byte[bodyLength];
            System.arraycopy(data, pos, body, 0, bodyLength);
            pos += bodyLength;
            context.reader.loadData(body, bodyLength);
            context.handlePacket(command);
        }
    }
}

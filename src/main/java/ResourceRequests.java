/**
 * The ResourceStore.listener of a game session: a packed resource that is neither in the JAR nor
 * cached in RMS is asked of the game server (request 689: byte type, str id; the id is chosen
 * here). The answer (689: byte type, str id, int
 * length, the bytes; length 0 when the server has none) is stored in the entry's payload and
 * saved to the RMS chunk stores and the "index" store (ResourceStore.enqueueSave), so the next
 * load, in this run or the next, reads it from RMS. A handle still waiting for it is loaded.
 */
public final class ResourceRequests implements ResourceListener {
    public static final int CMD_RESOURCE = 689;

    private final GameContext game;
    /** Own request buffer: a resource may be asked for while a screen builds a request in game.writer. */
    private final PacketBuffer out = new PacketBuffer();

    ResourceRequests(GameContext game) {
        this.game = game;
        ResourceStore.listener = this;
    }

    /** Marks the entry pending (kind 1) and asks for it; without a connection it stays missing. */
    public final void requestEntry(ResourceEntry entry) {
        NetConnection connection = game.connection;
        if (connection == null || connection.status != NetConnection.statusConnected) {
            return;
        }
        entry.kind = 1;
        out.rewind();
        out.writeByte(entry.getFlagType());
        out.writeString(entry.accountId);
        connection.send(CMD_RESOURCE, out.toByteArray());
    }

    /** Reply 689. A resource the server does not have is marked deleted (kind 2): loads of it fail. */
    public final void receive(PacketBuffer in) {
        byte type = in.readByte();
        String id = in.readString();
        int length = in.readInt();
        ResourceEntry entry = ResourceStore.getOrCreateRecord(type, id);
        if (length <= 0) {
            entry.kind = 2;
            return;
        }
        entry.payload = in.readBytes(length);
        entry.kind = ResourceEntry.KIND_READY;
        ResourceStore.enqueueSave(entry);
        ResourceStore.flushPendingSaves();
        LoadableResource handle = ResourceStore.getLoaded(type, id);
        if (handle != null && !handle.isLoaded()) {
            ResourceStore.requestLoad(handle, false);
        }
    }
}

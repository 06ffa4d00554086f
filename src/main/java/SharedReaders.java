/**
 * Interface fields are implicitly static and final, so every user shares these two buffers and
 * their read state.
 */
public interface SharedReaders {

    /**
     * Bộ đọc dữ liệu dùng chung thứ nhất.
     */
    PacketBuffer primary = new PacketBuffer();

    /**
     * Bộ đọc dữ liệu dùng chung thứ hai.
     */
    PacketBuffer secondary = new PacketBuffer();
}

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A record loaded from a stream. linkKeys name other items in the board. resolveLinks adds this
 * node to their linkedBy lists.
 */
public class DataNode {
    private ItemTable board;
    public byte state = 0;
    public String key, title = "Tài năng";
    public short level = 1;
	public byte rarity = 1;
	public short cost;
    public byte kind = 0;
	public short stats[] = null;
    public byte flags = 0;
    public byte[] data;
	public String[] linkKeys = null;

	public Vector linkedBy = null;

    public String[] tags;
    public byte visible = 1;

    /**
     * Khởi tạo đối tượng DataNode với board.
     * @param board Đối tượng bảng dữ liệu chứa DataNode
     */
    public DataNode(ItemTable board) {
        this.board = board;
    }

    /**
     * Xóa toàn bộ dữ liệu của DataNode.
     */
    public final void clear() {
        stats = null;
		linkKeys = null;
        key = null;
		// Empty the vector before dropping it, so any other holder of it sees no entries.
		if (linkedBy != null)
			linkedBy.removeAllElements();
        linkedBy = null;
    }

    /**
     * Giải quyết các liên kết của DataNode với các mục khác trong board.
     */
    public final void resolveLinks() {
		// Keys not found in the board are skipped. Each call appends again, so calling twice adds
		// duplicates.
		if (linkKeys == null)
			return;
		DataNode node = null;
        for (int i = 0; i < linkKeys.length; i++) {
            node = board.findItem(linkKeys[i]);
			if (node != null) {
				if ((node).linkedBy == null)
                    (node).linkedBy = new Vector();
                (node).linkedBy.addElement(this);
            }
        }
    }

    /**
     * Tải dữ liệu của DataNode từ luồng nhập (InputStream).
     * @param source Luồng dữ liệu đến DataNode
     */
    public void load(InputStream source) throws IOException {
        // The field order is fixed: key value, kind, flags, four stats, a link count byte, then
        // that many key values.
        key = String.valueOf(StreamReader.readShort(source));
        kind = (byte) source.read();
        flags = (byte) source.read();
        stats = new short[4];
        for (int i = 0; i < 4; i = (byte) (i + 1))
            stats[i] = StreamReader.readShort(source);
        int linkCount = source.read();
		linkKeys = new String[linkCount];
        for (int i = 0; i < linkCount; i++)
			linkKeys[i] = String.valueOf(StreamReader.readShort(source));
    }
}

/*
 * Holds one cache's lookup table next to parallel arrays; clearAll empties the table and drops
 * every array reference, so cache must be set beforehand.
 */
import java.util.Hashtable;

public final class CacheData {
    public byte kind;
    public String[] names;
    public byte[] codes;
    public byte[] flags;
    public short[] offsets;
    public short[][] ranges;
    public short[] indices;
    public Hashtable cache;

    /**
     * Xóa toàn bộ dữ liệu trong đối tượng cache.
     */
    public final void clearAll() {
        cache.clear();
        names = null;
        codes = null;
        flags = null;
        offsets = null;
        ranges = null;
        indices = null;
    }
}

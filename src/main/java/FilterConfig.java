/**
 * MenuData subclass that holds public layout, timing and style settings, plus two optional byte id
 * lists. isAllowed and isBlocked each answer a membership question by scanning one list. Both
 * return true when their list is null. Otherwise they return true only if the id appears in the
 * list.
 */
public final class FilterConfig extends MenuData {
    public int maxItems = 10;
    public int minItems = 3;
    public int pageSize = 4;
    public int timeout = 5;
    public byte mode = 0;
    public byte align = 0;
    public boolean enabled = false;
    public byte style = 0;
    public byte group = -1;
    public int maxLength = 10;
    public byte orientation = 0;
    public short xOffset = 0;
    public short yOffset = 0;
    public short spacing = 0;
    public byte weight = 0;
    public byte level = 0;
    public short delay = 0;
    public byte kind = 0;
    public byte role = 0;
    public short extent = 0;
    public byte phase = 0;
    public byte status2 = 0;
    public byte index = 0;
    public short[] sizes = null;
    public short limit = 0;
    public byte slot = 0;
    public byte variant = 0;
    PartSet handler = null;
    public byte[] allowedIds = null;
    public byte[] blockedIds = null;

    /**
     * Scans allowedIds from the start and returns on the first equal entry, so duplicates change
     * nothing. For example, with {2, 5}, id 5 gives true and id 3 gives false. An empty array
     * gives false.
     */
    public final boolean isAllowed(byte brandId) {
        boolean result = false;
        if (allowedIds != null) {
            for (byte i = 0; i < allowedIds.length; ++i) {
                if (brandId == allowedIds[i]) {
                    return true;
                }
            }
        } else {
            // Without a list every id matches
            result = true;
        }
        return result;
    }

    /**
     * Same scan over blockedIds. For example, with {7}, id 7 gives true and any other id gives
     * false. An empty array gives false.
     */
    public final boolean isBlocked(byte brandId) {
        boolean result = false;
        if (blockedIds != null) {
            for (byte i = 0; i < blockedIds.length; ++i) {
                if (brandId == blockedIds[i]) {
                    return true;
                }
            }
        } else {
            // Without a list every id matches
            result = true;
        }
        return result;
    }
}

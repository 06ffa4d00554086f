public final class ItemInfo {
    short typeCode;
    byte flags;
    int amount;
    String label;
    /**
     * Starts at -1, so an unassigned slot differs from slot 0.
     */
    byte slot = -1;
}

/**
 * Plain data holder. text defaults to empty and the numeric fields to zero.
 */
public final class DepotSlot {
    public int code;
    public String text = "";
    public byte level;
    public byte flags;
}

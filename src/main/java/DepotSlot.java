/**
 * Plain data holder. name defaults to empty and the numeric fields to zero.
 */
public final class DepotSlot {
    public int id;
    public String name = "";
    public byte level;
    public byte state;
}

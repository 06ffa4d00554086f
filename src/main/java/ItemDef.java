/**
 * An item definition, base of the item kinds (PlayerRecord 0, BasicElement 1, PriorityItem 2,
 * CardItem 3, ByteDataRecord 4, ValueRange 5). Item, Element, DataRecord, InventoryItem and
 * SkillData in some files are this class.
 */
public class ItemDef {
    /** Item kind 0 to 5, fixed by the subclass constructor. */
    public byte kind;
    /** Id of this item; ItemStore looks items up by it. */
    public int quantity;
    public String name;
    /** Stack count; 0 empties the slot. */
    public byte price;
    /** Id of the item's definition (ItemStore.collectValues gathers these). */
    public short maxCount;
    /** Quality; indexes GameTables.colors for the name colour. */
    public byte slot;
    /** Level required to use the item. */
    public byte level;
    public byte category;
    public boolean locked;
    public boolean available;
    public boolean equipped;
    public boolean selected;
    /** Set when the item changed, so its slot flashes once. */
    public boolean dirty;

    /**
     * Takes count from the stack. Returns false and leaves the stack as it is when it holds
     * fewer.
     */
    public boolean consume(short count) {
        if (this.price < count) {
            return false;
        }
        this.price = (byte) (this.price - count);
        return true;
    }

    /**
     * The name followed by the required level when there is one.
     */
    public String getFullName() {
        if (this.level > 0) {
            return this.name + " Lv" + this.level;
        }
        return this.name;
    }

    /**
     * True when a character of the given level may use the item.
     */
    public boolean isAvailableAt(short playerLevel) {
        return playerLevel >= this.level;
    }
}

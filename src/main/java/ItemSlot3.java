/**
 * Plain holder for one slot's kind, data bytes, item, quantity and level.
 */
public final class ItemSlot3
{

    public byte kind;
    public byte data[];
    public ItemDef item;
    public byte quantity;
    public byte level;

    public ItemSlot3()
    {
        quantity = 0;
        level = 0;
    }
}

/**
 * ItemDef whose constructor sets kind to 2 and adds nothing else.
 */
public final class PriorityItem extends ItemDef
{
    public PriorityItem() {
        this.kind = 2;
    }
}

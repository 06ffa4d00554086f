/**
 * Plain holder for a name, numeric id, and byte-sized type and level.
 */
public final class ItemInfo3 {

   public String name;
   public int id;
   public byte type;
   public byte level;
}

public final class ItemInfo2 {
	public int itemId;
	public String name;
	public byte kind;
	public byte level;
	/**
	 * -1 marks an item that is in no slot.
	 */
	public byte slot = -1;
	public byte quantity;
	public String description;

	public ItemInfo2() {
		super();
	}
}

/**
 * 种类为 3 的物品定义。
 */
public final class CardItem extends ItemDef {
	/** 索引；默认 -1。 */
	public int index = -1;

	public CardItem() {
		// Every instance fixes kind to 3. index stays -1 until it is assigned.
		kind = 3;
	}
}

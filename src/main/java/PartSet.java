/*
 * Holds one equipment set decoded from a PacketBuffer as up to five Part arrays: type 0 reads a
 * leading byte, then head, body, tail, feet and accessory arrays, and type 1 reads body, feet and
 * tail. getParts picks the current Part for a slot, using frame to step through the body, tail and
 * feet arrays, while head and accessory always give their first element. draw and drawLayered hand
 * the chosen parts to the owner Creature and to the Creatures in items, and advance steps frame
 * and reports whether any framed array still has an entry. reset rewinds frame and empties items.
 */
import java.util.Vector;

//一整套装备
public final class PartSet {
	private byte type = -1;

	/**
	 * Decides visibility in drawLayered whenever the resource-slot check is not used.
	 */
	boolean active = false;
	/**
	 * Shared position into the body, tail and feet arrays: advance raises it by one and reset sets
	 * it to zero.
	 */
	private byte frame;//帧
	/**
	 * Holds Creature objects; element 0 always receives the feet-slot part, and the tail-slot part
	 * goes to several of them.
	 */
	public Vector items = new Vector();	

	/**
	 * Set back to true before advance returns, so between calls it is always true.
	 */
	private boolean hasMore = true;
	private Part[] headParts = null;
	private Part[] bodyParts = null;
	private Part[] tailParts = null;
	private Part[] feetParts = null;
	private Part[] accessoryParts = null;

	
	public PartSet(byte type) {
		this.type = type;
	}

	/**
	 * Slots 0 to 4 map to head, body, tail, feet and accessory. Any other index, a missing array,
	 * or a frame past the end gives null; for example, frame 2 with a body array of length 2 gives
	 * null for slot 1.
	 */
	public final Part getParts(byte index) {
		Part result = null;
		if (index == 0) {
			if (this.headParts != null)
				result = this.headParts[0];
		} else if (index == 1) {
			if (this.bodyParts != null && this.frame < this.bodyParts.length)
				result = this.bodyParts[this.frame];
		} else if (index == 2) {
			if (this.tailParts != null && this.frame < this.tailParts.length)
				result = this.tailParts[this.frame];
		} else if (index == 3) {
			if (this.feetParts != null && this.frame < this.feetParts.length)
				result = this.feetParts[this.frame];
		} else if (index == 4) {
			if (this.accessoryParts != null)
				result = this.accessoryParts[0];
		}
		return result;
	}

	public final void readParts(PacketBuffer buffer) {
		if (this.type == 0) {//武器套装
			buffer.readByte();
			this.headParts = readPartArray(buffer);
			this.bodyParts = readPartArray(buffer);
			this.tailParts = readPartArray(buffer);
			this.feetParts = readPartArray(buffer);
			this.accessoryParts = readPartArray(buffer);
		}else if (this.type == 1) {
			this.bodyParts = readPartArray(buffer);//身体装备
			this.feetParts = readPartArray(buffer);//鞋
			this.tailParts = readPartArray(buffer);
		}
	}

	/**
	 * A count byte of zero or less yields null rather than an empty array, so the null checks in
	 * getParts cover both cases.
	 */
	private static Part[] readPartArray(PacketBuffer buffer) {
		byte m;
		Part[] parts = null;
		if ((m = buffer.readByte()) > 0) {
			parts = new Part[m];
			for (byte i = 0; i < m; i++) {
				parts[i] = new Part();
				parts[i].read(buffer);
			}
		}
		return parts;
	}

	/**
	 * A body part switches sf to state 5 and sets its action from the part's kind, keeping the
	 * current direction.
	 */
	public final void draw(Creature sf) {
		Part weapon = this.getParts((byte) 1);
		if (weapon != null) {
			sf.setState((byte) 5);
			sf.setAction(weapon.kind, sf.direction);
		}
		
		Creature actor = null;
		int size = this.items.size();
		
		Part sail = this.getParts((byte) 2);
		if (sail != null) {
			// With more than one item, element 0 is skipped and every item from 1 onward gets the
			// part; with exactly one item, element 0 gets it.
			if (size > 1)
				for (byte i = 1; i < size; i++) {
					actor = (Creature) this.items.elementAt(i);
					actor.addMoveNoType(sail.index, sail.extra, sf.getLayerValue((byte) 1), 0, 0);
				}
			else if (items.size() > 0 && (actor = (Creature) this.items.elementAt(0)) != null) {
				actor.addMoveNoType(sail.index, sail.extra, sf.getLayerValue((byte) 1), 0, 0);
			}
		}

		Part horseActor = this.getParts((byte) 3);
		if (horseActor != null && size > 0 && (actor = (Creature) this.items.elementAt(0)) != null) {
			actor.addMoveNoType(horseActor.index, horseActor.extra, sf.getLayerValue((byte) 1), 0, 0);
		}				
	}	
	
	
	public final void drawLayered(Creature sf, byte layer, boolean res) {
		// For a type 0 set with res true, visibility comes from GameResources.isSlotEnabled(2, 5);
		// otherwise it comes from active.
		boolean draw = (res && this.type == 0) ? GameResources.isSlotEnabled((byte) 2, (byte) 5) : this.active;  
				
		if (!draw) return;

		int size;

		Part shoe;
		// Bit 2 of layer (value 4) draws the body part on sf at layer value 0, and bit 1 (value 2)
		// draws the tail and feet parts on items, so layer 6 draws both.
		if (((layer >> 2) & 0x01) != 0) {
			if ((shoe = this.getParts((byte) 1)) != null && shoe.index != -1) {
				sf.addMoveNoType(shoe.index, shoe.extra, sf.getLayerValue((byte) 0), 0, 0);
			}
		}

		Creature actor;		
		size = this.items.size();
		if (((layer >> 1) & 0x01) != 0) {
			Part wing;
			if ((wing = this.getParts((byte) 2)) != null) {
				// Unlike draw, this loop starts at 0, so every item gets the part when there are
				// two or more.
				if (size > 1)
					for (byte i = 0; i < size; i++) {
						actor = (Creature) this.items.elementAt(i);
						actor.addMoveNoType(wing.index, wing.extra, sf.getLayerValue((byte) 1), 0, 0);
					}
				else if (items.size() > 0 && (actor = (Creature) this.items.elementAt(0)) != null) {
					actor.addMoveNoType(wing.index, wing.extra, sf.getLayerValue((byte) 1), 0, 0);
				}
			}

			Part vice;
			if ((vice = this.getParts((byte) 3)) != null && size > 0 && (actor = (Creature) this.items.elementAt(0)) != null) {
				actor.addMoveNoType(vice.index, vice.extra, sf.getLayerValue((byte) 1), 0, 0);
			}
		}
	}

	public final void reset() {
		this.frame = 0;
		this.items.removeAllElements();
	}

	public final boolean advance() {
		this.frame++;
		this.hasMore = false;
		if (this.bodyParts != null && this.frame < this.bodyParts.length)
			this.hasMore = true;
		if (this.tailParts != null && this.frame < this.tailParts.length)
			this.hasMore = true;
		if (this.feetParts != null && this.frame < this.feetParts.length)
			this.hasMore = true;
		Creature item;
		// A first item of type 2, or one that is inactive, ends the sequence whatever frames
		// remain.
		if (this.items.size() > 0 && (item = (Creature) this.items.elementAt(0)) != null && (item.type == 2 || !item.active)) {
			this.hasMore = false;
		}
		// With a body array of length 3 and no other arrays, the calls return true at frame 1,
		// true at frame 2 and false at frame 3.
		boolean more = this.hasMore;
		if (!this.hasMore)
			this.hasMore = true;
		return more;
	}
}

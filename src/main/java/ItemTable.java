import java.io.InputStream;
import java.util.Hashtable;

// Abstract table of data nodes indexed by name
// Deserializes packet rows, resolves links between nodes and evaluates access rules
public abstract class ItemTable extends LoadableResource {
	// Ordered array of node entries parsed from storage
	public DataNode[] items;
	// Fast lookup by key once loaded and indexed
	public Hashtable itemsByName = new Hashtable();
	// Minimum value a prerequisite record must exceed in access evaluation
	public byte minLevel = 0;
public ItemTable(){
	super();
	minLevel = 0;
} 
	
	// Lookup a node by key in the in-memory index; null if missing
	public final DataNode findItem(String itemName) {
		
		return (DataNode) itemsByName.get(itemName);
	}

	// Release per-node memory and clear indexes for this table
	public final void execute() {

		int len = items.length;
		for (int i = 0; i < len; i++) {
			// Every entry must be non-null here; calling this twice fails because items is null
			// after the first call.
			items[i].clear();
			items[i] = null;
		}
		items = null;
		itemsByName.clear();
		itemsByName = null;
	}

	// Backend-specific parsing of raw stream content into node entries
	public abstract boolean readFrom(InputStream in);

	// Rebuild linked lists after all nodes are loaded so references can resolve
	protected final void updateItems() {
		// The byte counter wraps past 127, so this loop assumes fewer than 128 entries.
		for (byte i = 0; i < items.length; i++)
			items[i].resolveLinks();
	}

	// Parse serialized rows including metadata, flags, rules, and optional tags
	public final void readFrom(PacketBuffer pb) {
		// The name is taken from a numeric id; the string read next is consumed only to advance
		// the buffer.
		resourceName = String.valueOf(pb.readShort());
		
		pb.readString();

		int dataLen = pb.readShort();

		// Load the embedded data block
		loadFromBytes(pb.readBytes(dataLen));

		for (byte i = 0; i < items.length; i++) {
			items[i].title = pb.readString();
			items[i].visible = pb.readByte();
			items[i].level = (short) pb.readUnsignedByte();
			items[i].cost = pb.readShort();
			items[i].rarity = pb.readByte();
			items[i].state = pb.readByte();

			if (items[i].state > 0) {
				// Index 0 stays unused, so state entries occupy positions 1 to state.
				items[i].data = new byte[items[i].state + 1];
				items[i].tags = new String[items[i].state + 1];

				for (int j = 0; j < items[i].state; j++) {
					items[i].data[j + 1] = pb.readByte();
					items[i].tags[j + 1] = pb.readString();
				}
			} else {
				items[i].data = new byte[1];
				items[i].tags = new String[1];
			}
		}
	}

	// Collect the cost value of every entry
	public final short[] getItemIds() {
		short[] ids = new short[items.length];
		for (byte i = 0; i < ids.length; i++)
			ids[i] = items[i].cost;

		return ids;
	}

	// Return 1 when prerequisites are unmet, otherwise 2 if the level requirement is met, else 0
	public final byte evaluateItem(String itemName, Hashtable importMap, short playerLevel) {
		byte result = 0;
		boolean required = true;
		byte sat = 0;

		// An unknown name returns null here and the field access below throws.
		DataNode item = findItem(itemName);

		// Each linked node counts as satisfied only when its import record exists and its kind is
		// above minLevel.
		if (item.linkedBy != null && item.linkedBy.size() > 0) {

			for (byte i = 0; i < item.linkedBy.size(); i++) {

				DataNode tmp = (DataNode) item.linkedBy.elementAt(i);
				ItemRecord signal = (tmp != null) ? (ItemRecord) importMap.get(tmp.key) : null;
				if (signal != null && signal.kind > this.minLevel) {
					sat++;
				}
			}

			required = sat == item.linkedBy.size();
			if (!required)
				result = 1;
		}

		if (required) {
			int curLevel = 0;

			// The level check runs only when every link is satisfied or no links exist.
			result = (byte) ((playerLevel >= item.level) ? 2 : 0);
		}

		return result;
	}
}

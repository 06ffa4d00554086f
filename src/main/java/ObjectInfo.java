/**
 * Holds a byte payload whose first value of at most 4 becomes index; execute drops the payload and
 * the next link.
 */
public final class ObjectInfo extends Action {

	public short width;
	public short height;
	private byte[] data = null;
	public byte kind = 3;

	public byte mode = 0;
	public String label;
	public byte index = -1;

	public ObjectInfo()
	{
		priority = 12;
	}

	public final void setData(byte[] data) {
		this.data = data;
		if (this.data != null) {
			for (byte i = 0; i < this.data.length; i++) {
				// Negative bytes qualify too; with null data or no match, index keeps its old
				// value.
				if (this.data[i] <= 4) {
					this.index = this.data[i];
					break;
				}
			}
		}
	}

	public final void execute() {
		next = null;
		data = null;
	}

}

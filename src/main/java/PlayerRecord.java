public final class PlayerRecord extends ItemDef {
	public short level2;
	public byte version;
	public byte flags;
	public int score;
	public byte slot2;
	public byte count;
	public byte[] data;

	/**
	 * Starts at version 1 with an 8-byte data buffer and kind 0.
	 */
	public PlayerRecord() {
		this.version = 1;
		this.flags = 0;
		this.score = 0;
		this.slot2 = 0;
		this.count = 0;
		this.data = new byte[8];
		this.kind = 0;
	}
}

/**
 * Holds a value tagged either with text (kind 0) or with an x/y position (kind 1).
 */
public final class TaggedValue {
	private int kind;
	private String text;
	private int x;
	private int y;
	private int value;

	public final int getKind() {
		return this.kind;
	}

	public final String getText() {
		return this.text;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getValue() {
		return this.value;
	}

	public TaggedValue(String text, int value) {
		super();
		// text starts as an empty string so getText on a kind 1 value never returns null.
		this.text = "";
		this.kind = 0;
		this.text = text;
		this.value = value;
	}

	public TaggedValue(int x, int y, int value) {
		super();
		this.text = "";
		this.kind = 1;
		this.x = x;
		this.y = y;
		this.value = value;
	}
}

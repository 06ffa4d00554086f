import javax.microedition.lcdui.Graphics;

public final class ChoiceList {
	private String[] itemTexts;
	private GameContext canvas;
	private int panelX;
	private int focusIndex;
	private int visibleCount;
	private int itemCount;
	private int wrappedCount;
	private String[] wrappedLines;
	int posX;
	int posY;
	String confirmLabel;
	String backLabel;
	byte actionFlags;
	int extraFlag;
	byte[] selectedIds;
	private int panelHeight;
	private int firstVisible;
	private int lastVisible;

	public ChoiceList(String message, GameContext canvas, String[] items) {
		super();
		this.panelX = 30;
		this.focusIndex = 0;
		this.wrappedCount = 0;
		this.confirmLabel = "Xác định";
		this.backLabel = "Quay trở lại";
		this.actionFlags = 0;
		this.extraFlag = 0;
		this.itemTexts = null;
		this.canvas = canvas;
		this.itemTexts = items;
		this.itemCount = items.length;
		this.wrappedLines = TextUtil.wrapByWidth(message, 170);
		this.wrappedCount = this.wrappedLines.length;
		// The message lines take rows first, and the remaining rows are left for the items.
		this.visibleCount = GameResources.maxVisibleRows - this.wrappedCount;
		// The panel height is capped at maxVisibleRows lines of text.
		if (this.itemCount + this.wrappedCount >= GameResources.maxVisibleRows) {
			this.panelHeight = GameResources.maxVisibleRows * GameResources.fontHeight;
		} else {
			this.panelHeight = (this.itemCount + this.wrappedCount) * GameResources.fontHeight;
		}

	}

	public final void handleKey(int keyCode) {
		int digitIndex;
		// number keys 1-9 pick a visible entry and confirm it
		if (keyCode >= 49 && keyCode <= 57 && (digitIndex = keyCode - 49) < this.itemCount && digitIndex < this.visibleCount) {
			this.focusIndex = this.firstVisible + digitIndex;
			keyCode = -5;
		}

		// Up and down wrap around between the first and last entries.
		if (keyCode == -1) {
			if (this.focusIndex > 0) {
				--this.focusIndex;
				return;
			}

			this.focusIndex = this.itemCount - 1;
			return;
		}

		if (keyCode == -2) {
			if (this.focusIndex < this.itemCount - 1) {
				++this.focusIndex;
				return;
			}

			this.focusIndex = 0;
			return;
		}

		if (keyCode == -6 || keyCode == -5) {
			if (this.confirmLabel != null) {
				// actionFlags bits: 0 means wait for a reply on confirm, 1 wait on back, 2 send on
				// confirm, 3 send on back, 4 and 5 clear repaintPending on confirm and back.
				if ((this.actionFlags >> 4 & 1) == 1) {
					this.canvas.menuVisible = false;
					++this.canvas.animTicks;
				}

				if ((this.actionFlags >> 2 & 1) == 1) {
					this.sendSelection(true, (this.actionFlags & 1) == 1);
					return;
				}
			}
		} else if (keyCode == -7 && this.backLabel != null) {
			if ((this.actionFlags >> 5 & 1) == 1) {
				this.canvas.menuVisible = false;
				++this.canvas.animTicks;
			}

			if ((this.actionFlags >> 3 & 1) == 1) {
				this.sendSelection(false, (this.actionFlags >> 1 & 1) == 1);
			}
		}

	}

	public final void paint(Graphics graphics) {
		if (this.itemCount > this.visibleCount) {
			if (this.focusIndex + 1 > this.visibleCount) {
				// Scrolls so the focused row is the last visible one; the byte cast limits this to
				// lists of fewer than 128 rows.
				this.firstVisible = (byte)(this.focusIndex + 1 - this.visibleCount);
				this.lastVisible = (byte)(this.firstVisible + this.visibleCount);
			} else {
				this.firstVisible = 0;
				this.lastVisible = this.visibleCount;
			}
		} else {
			this.firstVisible = 0;
			this.lastVisible = this.itemCount;
		}

		// Centres the panel vertically on a 320-pixel-high screen.
		int panelY = (320 - this.panelHeight) / 2;
		UiPainter.drawBoxWithShadow(this.panelX, panelY, 180, this.panelHeight + 10, 3691870, graphics);

		for(int line = 0; line < this.wrappedLines.length; ++line) {
			UiPainter.drawTextLine(this.wrappedLines[line], this.panelX + 5, panelY + 5 + line * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, 0, 7590856, graphics);
		}

		for(int row = this.firstVisible; row < this.lastVisible; ++row) {
			if (this.focusIndex == row) {
				graphics.setColor(7232059);
				graphics.fillRect(this.panelX + 5, panelY + 5 + (row - this.firstVisible + this.wrappedCount) * GameResources.fontHeight, 170, GameResources.fontHeight);
				UiPainter.drawTextLine(new StringBuffer().append(row - this.firstVisible + 1).append(".").append(this.itemTexts[row]).toString(), this.panelX + 5, panelY + 5 + (row - this.firstVisible + this.wrappedCount) * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, 0, 16777215, graphics);
			} else {
				UiPainter.drawTextLine(new StringBuffer().append(row - this.firstVisible + 1).append(".").append(this.itemTexts[row]).toString(), this.panelX + 5, panelY + 5 + (row - this.firstVisible + this.wrappedCount) * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, 0, 14327619, graphics);
			}
		}

		UiPainter.drawFooterButtons(this.confirmLabel, this.backLabel, graphics);
	}

	private boolean sendSelection(boolean confirmed, boolean waitForReply) {
		if (waitForReply) {
			this.canvas.setMode(GameContext.MODE_WAITING);
		}

		this.canvas.writer.rewind();
		this.canvas.writer.writeBoolean(confirmed);
		this.canvas.writer.writeByte((byte)this.focusIndex);
		// selectedIds must be set before sending; the packet holds confirmed, focus, count, then
		// the ids.
		this.canvas.writer.writeByte((byte)this.selectedIds.length);

		for(byte index = 0; index < this.selectedIds.length; ++index) {
			this.canvas.writer.writeByte(this.selectedIds[index]);
		}

		return this.canvas.connection.send(this.extraFlag, this.canvas.writer.toByteArray());
	}

	/**
	 * Builds the list of server packet 592 (GameContext.CMD_CHOICES): str message, byte n, n × str
	 * item, str confirm label, str back label (blank: no such key), byte actionFlags, i16
	 * extraFlag (the request id of the answer), byte m, m × byte selectedIds.
	 */
	static ChoiceList read(PacketBuffer in, GameContext owner) {
		String message = in.readString();
		String[] items = new String[in.readByte()];
		for (int i = 0; i < items.length; i++) {
			items[i] = in.readString();
		}
		ChoiceList list = new ChoiceList(message, owner, items);
		list.confirmLabel = GameContext.labelOrNull(in.readString());
		list.backLabel = GameContext.labelOrNull(in.readString());
		list.actionFlags = in.readByte();
		list.extraFlag = in.readShort();
		list.selectedIds = GameContext.readArgs(in);
		return list;
	}
}

/*
 * Draws a list of labelled boxes that works either as a single choice (selectMode 0, round
 * markers) or as independent toggles (square boxes with a tick). itemStates holds one entry per
 * label: -1 when unchecked, otherwise the item's own index, so getSelectedIndices reads the chosen
 * indices straight from it. Up and down move cursor and shift scrollOffset one font row at a time,
 * handing focus to the owning screen at either end. paint and handleKey do nothing until setItems
 * supplies labels.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CheckList extends Component {
	byte[] itemStates;
	String[] itemLabels;
	byte selectMode;
	private byte[] altStates;
	/**
	 * Set to -1 when leaving upward into a screen that gets locked. setFocus puts it back to 0 for
	 * style 0.
	 */
	byte cursor = 0;
	private boolean focused;
	private short scrollOffset;
	private byte savedIndex = 0;
	private byte savedCount = 0;
	private byte[] extraData;
	/**
	 * Used only in single-choice mode, where a press that sets the choice sets it to 1 and a
	 * confirming press sets it back to 0.
	 */
	private byte lastAction = 0;
	private int textColor;
	private int highlightTextColor;
	private int boxBorderColor;
	private int boxFillColor;
	private int checkColor;
	private int expandColor;
	private int tickColor;
	public final void reset() {
		super.reset();
		this.textColor = 7586515;
		this.highlightTextColor = 16777215;
		this.boxBorderColor = 7586515;
		this.boxFillColor = 16777215;
		this.checkColor = 8947848;
		this.expandColor = 7586515;
		this.tickColor = 7586515;
	}
	public CheckList(WidgetContainer widgetContainer) {
		super(widgetContainer);
		super.kind = 9;
	}
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		try {
			this.selectMode = dis.readByte();
			if (this.selectMode == 0) {
				this.enabled = false;
			}
			// Two byte pairs, then a counted list of byte pairs, are read and dropped; a negative
			// count skips the list. An IOException ends the reads quietly and keeps whatever was
			// read before it.
			for (int n = 0; n < 2; n++) {
				dis.readByte();
				dis.readByte();
			}
			byte n2 = dis.readByte();
			for (int n = 0; n < n2; n++) {
				dis.readByte();
				dis.readByte();
			}
		} catch (IOException ex) {
		}
		this.updateScroll();
	}
	public final void updateScroll() {
		this.scrollOffset = (short) (super.y - this.screen.scrollOffset);
	}
	public final byte[] getSelectedIndices() {
		if (this.itemStates == null) {
			return null;
		}
		// Single choice returns the first checked entry alone. If none is checked, the count below
		// is zero and null is returned.
		if (this.selectMode == 0) {
			for (byte b = 0; b < this.itemStates.length; ++b) {
				if (this.itemStates[b] != -1) {
					return new byte[] { b };
				}
			}
		}
		byte b2 = 0;
		for (byte b3 = 0; b3 < this.itemStates.length; ++b3) {
			if (this.itemStates[b3] != -1) {
				++b2;
			}
		}
		if (b2 == 0) {
			return null;
		}
		final byte[] array = new byte[b2];
		byte b4 = 0;
		// Each pass resumes after the entry just found, since stored values equal their index. For
		// states {-1, 1, -1, 3} the count is 2: the first pass finds 1 and resumes at 2, the
		// second finds 3, giving {1, 3}.
		for (byte b5 = 0; b5 < b2; ++b5) {
			for (byte b6 = b4; b6 < this.itemStates.length; ++b6) {
				if (this.itemStates[b6] != -1) {
					array[b5] = this.itemStates[b6];
					b4 = (byte) (array[b5] + 1);
					break;
				}
			}
		}
		return array;
	}
	public final void reset2() {
		this.itemLabels = null;
		this.altStates = null;
		this.itemStates = null;
		this.extraData = null;
		this.scrollOffset = (short) (super.y - this.screen.scrollOffset);
		this.savedIndex = 0;
		this.savedCount = 0;
		this.cursor = 0;
	}
	public final void paint(final Graphics graphics, final short n) {
		if (this.itemLabels == null) {
			return;
		}
		// n is the parent's vertical scroll. Drawing is clipped to the widget's own rectangle
		// shifted by n.
		int y = this.scrollOffset - n;
		int applyStyle = 0;
		int state = 0;
		graphics.setClip(super.x, super.y - n, super.width, super.height);
		for (int i = 0; i < this.itemLabels.length; ++i) {
			if (this.selectMode == 0) {
				graphics.setColor(this.boxBorderColor);
				graphics.fillRoundRect(super.x + 10 / 2, y + (GameResources.fontHeight - 10 >> 1), 10, 10, 10, 10);
				graphics.setColor(this.boxFillColor);
				graphics.fillRoundRect(super.x + 10 / 2 + 1, y + (GameResources.fontHeight - 10 >> 1) + 1, 8, 8, 8, 8);
				if (this.itemStates[i] != -1) {
					graphics.setColor(this.checkColor);
					graphics.fillRoundRect(super.x + 3 + 10 / 2, y + 3 + (GameResources.fontHeight - 10 >> 1), 4, 4, 4, 4);
				}
			} else {
				graphics.setColor(this.expandColor);
				graphics.drawRect(super.x + 4, y + (GameResources.fontHeight - 12 >> 1), 12, 12);
				if (this.itemStates[i] != -1) {
					graphics.setColor(this.tickColor);
					graphics.drawLine(super.x + 4, y + (GameResources.fontHeight - 12 >> 1) + 7, super.x + 5 + 4, y + (GameResources.fontHeight - 12 >> 1) + 12);
					graphics.drawLine(super.x + 4, y + (GameResources.fontHeight - 12 >> 1) + 6, super.x + 5 + 4, y + (GameResources.fontHeight - 12 >> 1) + 11);
					graphics.drawLine(super.x + 5 + 4, y + (GameResources.fontHeight - 12 >> 1) + 12, super.x + 12 + 4, y + (GameResources.fontHeight - 12 >> 1) + 3);
					graphics.drawLine(super.x + 5 + 4, y + (GameResources.fontHeight - 12 >> 1) + 11, super.x + 12 + 4, y + (GameResources.fontHeight - 12 >> 1) + 2);
				}
			}
			if (this.focused && this.cursor == i) {
				graphics.setColor(this.highlightTextColor);
			} else {
				graphics.setColor(this.textColor);
			}
			final String[] wrapByWidth = TextUtil.wrapByWidth(this.itemLabels[i], super.width - 20);
			for (int j = 0; j < wrapByWidth.length; ++j) {
				UiPainter.drawTextLine(wrapByWidth[j], super.x + 20, y, 0, -1, graphics.getColor(), graphics);
				y += GameResources.fontHeight;
				++state;
				// applyStyle counts the wrapped lines of the cursor item and of the items after
				// it. state counts all lines. Both go to the scrollbar together with the number of
				// rows that fit.
				if (this.cursor <= i) {
					++applyStyle;
				}
			}
		}
		UiPainter.drawScrollbar(state, super.height / GameResources.fontHeight, applyStyle, super.x + super.width, super.y - n, super.height, graphics);
		this.screen.applyClip(graphics);
	}
	public final void handleKey(final int n) {
		if (this.itemLabels == null) {
			return;
		}
		switch (n) {
		case -1:
			// At the top edge with no link above, a screen whose cursor state is positive is
			// locked and the cursor is parked at -1; otherwise the cursor wraps to the last item.
			// With a link above, the cursor stays at 0. Focus moves in every case.
			if (this.cursor <= 0) {
				if (-1 == super.upLink) {
					if (this.screen.getCursorState() > 0) {
						this.screen.setLocked(true);
						this.cursor = -1;
					} else {
						this.cursor = (byte) (this.itemLabels.length - 1);
					}
				} else {
					this.cursor = 0;
				}
				this.screen.moveFocus(super.style, n);
				break;
			}
			--this.cursor;
			final int n2 = this.cursor * GameResources.fontHeight + this.scrollOffset;
			if (n2 < super.y - this.screen.scrollOffset) {
				if (this.cursor == 0) {
					this.scrollOffset = (short) (super.y - this.screen.scrollOffset);
					break;
				}
				this.scrollOffset += GameResources.fontHeight;
				break;
			} else {
				break;
			}
		case -2:
			if (this.cursor < this.itemLabels.length - 1) {
				++this.cursor;
				final int n3 = (this.cursor + 1) * GameResources.fontHeight + this.scrollOffset;
				// On the last item the list shifts by only fontHeight - height % fontHeight, so
				// the last row ends flush with the widget bottom. With height 50 and fontHeight 16
				// the shift is 14.
				if (n3 > super.y - this.screen.scrollOffset + super.height) {
					if (this.cursor + 1 == this.itemLabels.length) {
						this.scrollOffset -= GameResources.fontHeight - super.height % GameResources.fontHeight;
						break;
					}
					this.scrollOffset -= GameResources.fontHeight;
					break;
				} else {
					break;
				}
			} else {
				// At the bottom edge with no link below, the cursor wraps to 0 and focus moves on.
				// Otherwise a positive cursor state locks the screen and removes the item linked
				// below.
				if (-1 == super.downLink) {
					this.cursor = 0;
					this.screen.moveFocus(super.style, n);
					break;
				}
				if (this.screen.getCursorState() > 0) {
					this.screen.setLocked(true);
					this.screen.removeItem(super.downLink);
					break;
				}
				this.screen.moveFocus(super.style, n);
				break;
			}
		case -5:
		case -6:
			// Makes the cursor item the only chosen one. A press on the item already chosen, while
			// focused, sets enabled instead if lastAction is 1 when the loop reaches it. Any
			// earlier item in the loop sets lastAction to 1, so only a press on the first item
			// depends on the previous press.
			if (this.selectMode == 0) {
				for (byte b = 0; b < this.itemStates.length; ++b) {
					if (this.focused && this.itemStates[b] == this.cursor && this.lastAction == 1) {
						super.enabled = true;
						this.lastAction = 0;
					} else if (this.cursor == b) {
						this.itemStates[b] = this.cursor;
						this.lastAction = 1;
					} else {
						this.itemStates[b] = -1;
						this.lastAction = 1;
					}
				}
				break;
			}
			if (this.itemStates[this.cursor] == -1) {
				this.itemStates[this.cursor] = this.cursor;
				break;
			}
			this.itemStates[this.cursor] = -1;
			break;
		case -3:
		case -4:
			this.screen.moveFocus(super.style, n);
			break;
		case -7:
			super.enabled = true;
			break;
		}
	}
	public final void release() {
		this.itemLabels = null;
		this.altStates = null;
		this.itemStates = null;
		this.extraData = null;
	}
	public final void setFocus(final boolean focused) {
		this.focused = focused;
		if (focused && super.style == 0 && this.cursor == -1) {
			this.cursor = 0;
		}
	}
	/**
	 * Returns 1 for null labels and leaves the list unchanged; for any other labels it returns 0.
	 */
	public final int setItems(final String[] itemLabels, final byte[] altStates) {
		if (itemLabels == null) {
			return 1;
		}
		this.itemLabels = itemLabels;
		this.altStates = null;
		this.itemStates = new byte[this.itemLabels.length];
		for (int i = 0; i < this.itemLabels.length; ++i) {
			// Single choice starts with the first item chosen; multiple choice starts with none.
			if (this.selectMode == 0 && i == 0) {
				this.itemStates[i] = 0;
			} else {
				this.itemStates[i] = -1;
			}
		}
		if (this.altStates != null && this.itemLabels.length != this.altStates.length) {
			return 1;
		}
		return 0;
	}
}

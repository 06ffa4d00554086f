/*
 * A focusable item-slot widget. load reads two flags after the base fields and discards one byte.
 * paint draws, depending on isEmpty, either the item through host, an empty slot box, or a framed
 * slot. While equipped, it adds a corner frame and briefly draws the item beside it.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GoodDetailForm extends Component {
	ItemDef item = null;
	boolean equipped = false;
	private boolean isEmpty = false;
	GameScreen2 host = null;
	private byte timer = 0;

	public GoodDetailForm(WidgetContainer container) {
		super(container);
		this.kind = 7;
	}

	@Override
	public final void load(DataInputStream stream) {
		try {
			super.load(stream);
			this.equipped = stream.readBoolean();
			this.isEmpty = stream.readBoolean();
			stream.readByte();  // 读取后丢弃
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制物品栏；选中时在前 40 帧内额外绘制物品。
	 */
	public final void paint(Graphics graphics, short scrollY) {
		// The timer stops at 42, which keeps it within byte range. Because setFocus(true) resets
		// it to 0, the item preview appears on the first 40 paints after focus.
		if(this.timer < 42) {
			++this.timer;
		}

		if(this.isEmpty) {
			if(this.item != null) {
				if(this.host != null) {
					this.host.drawItemSlot(this.x + 2, this.y - scrollY, graphics, this.item, false, false);
				}
			} else if(this.host != null) {
				UiPainter.drawSlotBox(this.x, this.y - scrollY, graphics);
			}
		} else if(this.host != null) {
			UiPainter.drawFrameSlot(this.x, this.y - scrollY, graphics);
		}

		if(this.equipped) {
			UiPainter.drawCornerFrameDefault(this.x, this.y - scrollY, (byte)1, graphics);
			int visible = 0;
			if(this.timer >= 1 && this.timer <= 40) {
				visible = 1;
			}

			if(visible != 0 && this.item != null) {
				this.host.drawItem(this.item, this.x + 20, this.y - scrollY, graphics);
			}
		}

	}

	public final void handleKey(int key) {
		// Key handling is fully delegated to the screen's focus movement, using this widget's
		// style.
		this.screen.moveFocus(this.style, key);
	}

	public final void release() {
		this.item = null;
	}

	public final void setFocus(boolean focused) {
		this.equipped = focused;
		if(this.equipped) {
			this.timer = (byte)0;
		}

	}
}

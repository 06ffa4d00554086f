/*
 * A component that draws a row of text columns. load reads the column count, each column's x
 * offset and palette colour index, and one shared y. texts is not filled by load; it is set
 * through the public field. paint indexes xPositions and fontIndices by the same position as
 * texts, so texts must not be longer than the loaded columns.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

//文本-式样多
public final class TextItem2 extends Component {
	public String[] texts;

	/** 每一文本框左边到容器左边的距离 */
	private short[] xPositions;
	
	/**页面上的纵坐标*/
	private short yPosition;
	
	/** 所有文本框的对齐模式 */
	int alignment = Graphics.TOP | Graphics.HCENTER;
	
	/** 所有文本框字体颜色 */
	byte[] fontIndices;

	public final void reset() {
		super.reset();
	}

	public TextItem2(WidgetContainer owner) {
		super(owner);
		this.kind = 5;
	}

	public final void load(DataInputStream buffer) {
		try {
			super.load(buffer);
			byte n = buffer.readByte();
			buffer.readByte();
			this.texts = new String[n];
			this.xPositions = new short[n];
			this.fontIndices = new byte[n];
			for (int i = 0; i < n; i++) {
				this.xPositions[i] = buffer.readShort();
				this.fontIndices[i] = buffer.readByte();
			}
			buffer.readByte();
			this.yPosition = buffer.readShort();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g, short ofy) {
		// Nothing is drawn when no columns were loaded, or when alignment is neither of the two
		// forms handled below.
		if (this.xPositions.length > 0)
			for (int i = 0; i < texts.length; i++) {
				if (this.alignment == (Graphics.TOP | Graphics.HCENTER)) {
					// A column spans from its own offset to the next column's offset, and the last
					// column spans to width. With offsets 0 and 40 and width 100, the centres fall
					// at x+20 and x+70.
					int x;
					if (i != texts.length - 1)
						x = this.x + (xPositions[i + 1] - xPositions[i] >> 1)
								+ xPositions[i];
					else
						x = this.x + xPositions[texts.length - 1]
								+ (this.width - xPositions[texts.length - 1] >> 1);
					UiPainter.drawTextLine(texts[i], x, yPosition - ofy,
							alignment, -1, GameResources.colorPalette[fontIndices[i]], g);
				} else if (this.alignment == (Graphics.TOP | Graphics.LEFT)) {
					int w;
					if (i != texts.length - 1)
						w = xPositions[i + 1] - xPositions[i];
					else
						w = this.width - xPositions[i];
					// Wrapped lines start at the column's left edge and are stacked fontHeight
					// apart below yPosition.
					String[] ss = TextUtil.wrapByWidth(this.texts[i],
							w);
					for (int c = 0; c < ss.length; c++)
						UiPainter.drawTextLine(ss[c], this.x + this.xPositions[i],
								this.yPosition - ofy + GameResources.fontHeight * c,
								alignment, -1, GameResources.colorPalette[fontIndices[i]], g);
				}
			}
	}

	public final void handleKey(int keyCode) {
	}

	public final void release() {
		texts = null;
	}

	public final void setFocus(boolean isFocused) {
	}
}

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Actor {
	public TextItem(String text, byte mode) {
		super((byte)0, text, mode, (byte)0, (short)15, ColorPalette.white);
		this.posX = 0;
		this.width = 240;
		// Mode 0 uses plain wrapping and mode 1 uses TextLayout; both are 220 pixels wide with one
		// pixel extra per line.
		switch (mode) {
			case 0:
				this.height = TextUtil.wrapByWidth(text, 220).length * (GameResources.fontHeight + 1);
				break;
			case 1:
				this.height = (new TextLayout(text, this.color, (short)220)).getLineCount() * (GameResources.fontHeight + 1);
		}

		// The box is anchored above the bottom, leaving two text lines of space under it before y
		// 296.
		this.posY = 296 - this.height - (GameResources.fontHeight << 1);
	}

	public final void paint(Graphics graphics) {
		switch (this.layer) {
			case 0:
				String[] lines = TextUtil.wrapByWidth(this.label, 220);
				int centerX = this.posX + this.width / 2;
				UiPainter.drawBoxBorder(this.posX, this.posY, this.width, this.height, 0, graphics);

				for(int line = 0; line < lines.length; ++line) {
					UiPainter.drawTextLine(lines[line], centerX, this.posY + line * GameResources.fontHeight, 17, -1, this.color, graphics);
				}

				return;
			case 1:
				TextLayout layout = new TextLayout(this.label, this.color, (short)220);
				UiPainter.drawBoxBorder(this.posX, this.posY, this.width, this.height, 0, graphics);
				layout.paint(this.posX + this.width / 2, this.posY, 0, layout.getLineCount(), graphics, -1, true);
		}

	}
}

/*
 * Draws one sprite from a SpriteSet at a position offset by the owner's scroll, using frame 0, a
 * set frame, or an animation frame that advances on each paint, chosen by type. paintBackground
 * first calls syncFrame, which takes a focused widget out of the owner's view once its bounds
 * leave the owner's range and clears the top bit of its slot entry in decorData.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteObject extends Widget {

	public int frameIndex;
	public byte animation;

	short slot = 0;

	public SpriteSet sprite;

	public SpriteObject() {
		type = 1;
		state = 1;
		flags = 0;
		priority = 1;
	}

	public final void execute() {
		super.execute();
		if (sprite != null) {
			sprite = null;
		}
	}

	public final byte syncFrame() {
		byte result = super.syncFrame();
		if (result == 0) {
			return 0;
		}

		// Detach from the owner once the bounds leave its visible area
		if (right < owner.selectedX
		|| left > owner.tick || bottom < owner.selectedY
		|| top > owner.frame) {
			if (focused) {
				owner.removeFromView(this);
				// Bit 15 of the entry is cleared, e.g. 0x8003 becomes 0x0003.
				owner.decorData[slot + 7] = (short) (owner.decorData[slot + 7] & 0x7FFF);
			}
		}

		return 1;
	}

	public final void paintContent(Graphics graphics) {
	}

	public final void paintBorder(Graphics graphics) {
	}

	public final void paintBackground(Graphics graphics) {

		syncFrame();
		if (!focused) {
			return;
		}

		int drawX = cursorY;
		int drawY = cellSize;

		// With animType 0 the point is shifted up and left by half an owner cell.
		if (sprite.animType == 0) {
			drawX -= owner.cellHalfWidth;
			drawY -= owner.cellHalfHeight;
		}

		drawX = drawX - owner.scrollX;
		drawY = drawY - owner.scrollY;

		sprite.setClip(owner);
		if (type == 0) {
			sprite.paintFrame(graphics, 0, drawX, drawY, visible, active, null, (byte) 0,
					null);
		} else if (type == 1) {
			sprite.paintFrame(graphics, frameIndex, drawX, drawY, visible, active, null,
					(byte) 0, null);
		} else if (type == 2) {
			// frameIndex grows by one on each paint.
			sprite.paintFrameAt(graphics, animation, frameIndex++, drawX, drawY,
					visible, active, null, (byte) 0);
		}
		sprite.resetClip();
	}
}

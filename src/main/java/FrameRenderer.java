/*
 * Draws menu and bubble frames at any size from a few loaded images. It keeps the corners and caps
 * fixed and tiles the parts that stretch. Callers set the Graphics with setGraphics and load the
 * images before calling drawFrame. drawFrame looks up a patch entry giving the image, the drawing
 * kind and the layout, then runs the matching branch; the nine-patch kinds go through
 * drawNinePatch. The single shared instance keeps the images and the Graphics between calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameRenderer {
	private static FrameRenderer instance;
	/**
	 * Slots 0-3 hold the menu images and slot 4 the bubble image; releaseMenuImages clears only
	 * slots 0-3.
	 */
	private Image[] images;
	
	/**
	 * Pixel measures for each layout. For nine-patches they are image width, image height, inner
	 * left, inner top, inner right and inner bottom; the other kinds read the entries named in
	 * their own branches.
	 */
	private byte[][] layouts = {
			{ 35, 0, 34, 35 },
			{ 127, 0, 115, 127 },
			{ 81, 75, 24, 24, 50, 30 },
			{ 30, 30, 10, 10, 20, 20 }
	};
	
	/**
	 * Each entry is an image slot, a drawing kind and a layout index, selected by the frameIndex
	 * passed to drawFrame.
	 */
	private byte[][] patches = {
			{ 0, 4, 1 },
			{ 1, 2, 2 },
			{ 2, 4, 0 },
			{ 3, 4, 0 },
			{ 4, 2, 3 }
	};
	private Graphics graphics;

	private FrameRenderer() {
		images = new Image[5];
	}

	public static FrameRenderer getInstance() {
		if (instance == null) {
			instance = new FrameRenderer();
		}
		return instance;
	}

	public final void setGraphics(Graphics g) {
		graphics = g;
	}

	public final void loadMenuImages() {
		images[0] = GameUtil.loadImage("/menu_title_bg.png");
		images[1] = GameUtil.loadImage("/menu_frame.png");
		images[2] = GameUtil.loadImage("/menu_btn_sel.png");
		images[3] = GameUtil.loadImage("/menu_btn.png");
	}
	
	public final void loadBubbleImage() {
		images[4] = GameUtil.loadImage("/bubble_bg.png");
	}

	public final void releaseMenuImages() {
		images[0] = null;
		images[1] = null;
		images[2] = null;
		images[3] = null;
	}

	public final void drawFrame(byte frameIndex, int x, int y, int width, int height) {
		// An index outside the patch table draws nothing.
		if (frameIndex < 0 || frameIndex >= patches.length) {
			return;
		}
		byte patchValues[] = patches[frameIndex];
		Image img = images[patchValues[0]];
		
		switch (patchValues[1]) {
		case 0: // Full Image
			graphics.drawImage(img, x, y, 0);
			break;
			
		case 4: // Horizontal bar: tiled middle between mirrored end caps
			int layoutIdx = patchValues[2];
			int targetW = width;
			int targetY = y;
			int targetX = x;
			// Example with layout 0 at width 100: 100 exceeds both 35 and 2*34, so the 1-pixel
			// column at x 34 is tiled over 32 pixels. That strip sits between a 34-pixel left cap
			// and its mirror anchored at x + 100.
			int layEdge = layouts[layoutIdx][2];
			int layCenter = layouts[layoutIdx][0];
			int slice = img.getHeight();
			
			// Too narrow for a middle part: two halves only
			if (targetW <= layCenter || targetW <= (layEdge << 1)) {
				// At width 60 each half is 31 pixels and the mirror is anchored on the right edge,
				// so the halves overlap by 2 pixels; odd widths leave no gap either.
				int halfW = targetW / 2 + 1;
				graphics.drawRegion(img, 0, 0, halfW, slice, Sprite.TRANS_NONE, targetX, targetY, 0);
				graphics.drawRegion(img, 0, 0, halfW, slice, Sprite.TRANS_MIRROR, targetX + targetW, targetY, Graphics.RIGHT | Graphics.TOP);
				return;
			}
			
			UiPainter.drawTiledRegion(graphics, img, layEdge, 0, layCenter - layEdge, slice, Sprite.TRANS_NONE, targetX + layEdge, targetY, 
					targetW - (layEdge << 1), slice);
			graphics.drawRegion(img, 0, 0, layEdge, slice, Sprite.TRANS_NONE, targetX, targetY, 0);
			graphics.drawRegion(img, 0, 0, layEdge,slice, Sprite.TRANS_MIRROR, targetX + targetW,
					targetY, Graphics.RIGHT | Graphics.TOP);
			break;
		
		case 3: // 9-slice with a solid fill color
			// The colour goes in as the mask, so drawNinePatch fills the centre with it.
			drawNinePatch(img, layouts[patchValues[2]], 16776960, x, y, width, height);
			break;
		case 2: // Standard 9-slice
			// Passing the kind as the mask makes drawNinePatch tile the centre for kind 2 and
			// leave it empty for kind 1.
			drawNinePatch(img, layouts[patchValues[2]], patchValues[1], x, y, width, height);
			break;
		case 1: // 9-slice without center
			drawNinePatch(img, layouts[patchValues[2]], patchValues[1], x, y, width, height);
			break;
		
		case 6: // Horizontally symmetric frame: left half and its mirror
			int layIdxBorder = patchValues[2]; // Layout index

			byte[] layoutSplit = layouts[layIdxBorder];

			int borderThick = layoutSplit[2];
			int flipEdgePos = layoutSplit[3];
			int imgW = img.getWidth();
			int imgH = img.getHeight();
			
			// Draws nothing unless the border is thinner than flipEdgePos, the width exceeds twice
			// the image width minus its tiled strip, and the border lies within the image.
			if (borderThick >= flipEdgePos || width <= (imgW - (flipEdgePos - borderThick)) << 1 || 
					borderThick <= 0 || borderThick >= imgW) {
				break;
				}
			
			// Left edge
			graphics.drawRegion(img, 0, 0, borderThick, imgH, Sprite.TRANS_NONE, x, y, 
					Graphics.LEFT | Graphics.TOP);
			if (flipEdgePos < imgW) {
				UiPainter.drawTiledRegion(graphics, img, borderThick, 0, flipEdgePos - borderThick, 
						imgH, 0, x + borderThick, y, (width >> 1) - borderThick - (imgW - flipEdgePos), imgH);
			}
			
			// Center piece and its mirror
			if (flipEdgePos < imgW) {
				// The piece right of flipEdgePos ends exactly at the middle and its mirror starts
				// there, so the frame is symmetric about x + width/2.
				graphics.drawRegion(img, flipEdgePos, 0, imgW - flipEdgePos, imgH, Sprite.TRANS_NONE, 
						x + (width >> 1) - (imgW - flipEdgePos), y, Graphics.LEFT | Graphics.TOP);
				
				graphics.drawRegion(img, flipEdgePos, 0, imgW - flipEdgePos, imgH, Sprite.TRANS_MIRROR, 
						x + (width >> 1),
						y, Graphics.LEFT | Graphics.TOP);
			}
			if (flipEdgePos < imgW) {
				UiPainter.drawTiledRegion(graphics, img, borderThick, 0, flipEdgePos - borderThick, 
						imgH, 0, x + (width >> 1) + (imgW - flipEdgePos), y, (width >> 1) - borderThick - (imgW - flipEdgePos), imgH);
			}

			// Right edge, mirrored
			graphics.drawRegion(img, 0, 0, borderThick, imgH, 2, x + width - borderThick - 1, y, Graphics.LEFT | Graphics.TOP);
			break;

		case 7: // Vertical bar: tiled middle between top and flipped bottom caps
			int layIdxBorder2 = patchValues[2]; // Layout index
			byte[] layoutSplit2 = layouts[layIdxBorder2];
			int borderThick2 = layoutSplit2[2];
			int flipEdgePos2 = layoutSplit2[1];
			int imgW2 = img.getWidth();

			// The strip between the top cap and flipEdgePos is tiled over the height minus both
			// caps. The bottom cap is the top cap mirrored and rotated 180 degrees, which flips it
			// vertically, and is anchored at y + height.
			UiPainter.drawTiledRegion(graphics, img, 0, borderThick2, imgW2, flipEdgePos2 - borderThick2, Sprite.TRANS_NONE, x, y + borderThick2, imgW2,
					height - (borderThick2 << 1));
			graphics.drawRegion(img, 0, 0, imgW2, borderThick2, Sprite.TRANS_NONE, x, y, 0);
			graphics.drawRegion(img, 0, 0, imgW2, borderThick2, Sprite.TRANS_MIRROR_ROT180, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
			break;

		case 5: // Tiled left part with a fixed right end
			int layIdxExt = patchValues[2];
			byte[] layoutExt = layouts[layIdxExt];
			int leftPad = layoutExt[2];
			int rightPadFull = layoutExt[0];
			int hExt = img.getHeight();

			// Left part filling the remaining width
			UiPainter.drawTiledRegion(graphics, img, 0, 0, leftPad, hExt, Sprite.TRANS_NONE, x, y, width - (rightPadFull - leftPad), hExt);
			// Right Full Part
			graphics.drawRegion(img, leftPad, 0, rightPadFull - leftPad, hExt, Sprite.TRANS_NONE,
					x + width - (rightPadFull - leftPad), y, Graphics.TOP | Graphics.LEFT);
			
			break;
		}
	}

	/**
	 * Paints the centre first, then the four tiled edges, then the corners on top. A mask of 1
	 * skips the centre, 2 tiles it, and any other value fills it with that colour. Example with
	 * layout 2 at 200 by 100: the centre spans 200 - 24 - 31 = 145 by 100 - 24 - 45 = 31 pixels at
	 * offset 24, 24.
	 */
	private final void drawNinePatch(Image image, byte[] layout, int mask, int x, int y, int width, int height) {
		int innerX = layout[2];
		int innerY = layout[3];
		int innerX2 = layout[4];
		int innerY2 = layout[5];
		int imageW = layout[0];
		int imageH = layout[1];

		if (mask != 1) {
			if (mask == 2) {
				UiPainter.drawTiledRegion(graphics, image, innerX, innerY, innerX2 - innerX, innerY2 - innerY, Sprite.TRANS_NONE, x + innerX,
						y + innerY, width - innerX - (imageW - innerX2), height - innerY - (imageH - innerY2));
			} else {
				graphics.setColor(mask);
				graphics.fillRect(x + innerX, y + innerY, width - innerX - (imageW - innerX2), height - innerY - (imageH - innerY2));
			}
		}

		UiPainter.drawTiledRegion(graphics, image, innerX, 0, innerX2 - innerX, innerY, Sprite.TRANS_NONE, x + innerX, y, width - innerX - (imageW - innerX2),
				innerY);
		UiPainter.drawTiledRegion(graphics, image, innerX, innerY2, innerX2 - innerX, imageH - innerY2, Sprite.TRANS_NONE, x + innerX, y + height - (imageH - innerY2),
				width - innerX - (imageW - innerX2), imageH - innerY2);
		UiPainter.drawTiledRegion(graphics, image, 0, innerY, innerX, innerY2 - innerY, Sprite.TRANS_NONE, x, y + innerY, innerX,
				height - innerY - (imageH - innerY2));
		UiPainter.drawTiledRegion(graphics, image, innerX2, innerY, imageW - innerX2, innerY2 - innerY,
				Sprite.TRANS_NONE, x + width - (imageW - innerX2), y + innerY, imageW - innerX2, height - innerY - (imageH - innerY2));
		graphics.drawRegion(image, 0, 0, innerX, innerY, Sprite.TRANS_NONE, x, y, 0);
		graphics.drawRegion(image, innerX2 + 0, 0, imageW - innerX2, innerY, Sprite.TRANS_NONE, x + width, y, Graphics.TOP | Graphics.RIGHT);
		graphics.drawRegion(image, 0, innerY2 + 0, innerX, imageH - innerY2, Sprite.TRANS_NONE, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawRegion(image, innerX2 + 0, innerY2 + 0, imageW - innerX2, imageH - innerY2, Sprite.TRANS_NONE, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
	}
}

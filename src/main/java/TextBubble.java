import javax.microedition.lcdui.Graphics;

// Speech bubble renderer with optional tail, frame animation, and placement logic
public final class TextBubble {

	/**
	 * Upper bounds for the height and width of the bubble's text area.
	 */
	private static final short maxHeight = (short) (GameResources.fontHeight << 1);
	/**
	 * These bounds clamp to two lines of height and eight characters of width.
	 */
	private static final short maxWidth = (short) (GameResources.charWidth << 3);

	/**
	 * Text box to the right of and below the anchor.
	 */
	private final static byte POINTER_LEFT = 0;

	/**
	 * Text box to the right of and above the anchor.
	 */
	private final static byte POINTER_RIGHT = 1;

	/**
	 * Text box to the left of and below the anchor.
	 */
	private final static byte POINTER_TOP = 2;

	/**
	 * Text box to the left of and above the anchor.
	 */
	private final static byte POINTER_BOTTOM = 3;

	/**
	 * Text box centred below the anchor.
	 */
	private final static byte POINTER_TOP_CENTER = 4;

	/**
	 * Text box centred above the anchor.
	 */
	private final static byte POINTER_BOTTOM_CENTER = 5;

	private short lineCount;

	// Wrapped text content to display inside the bubble
	private String[] lines;

	// Ticks since activation to support surge animation and lifespan
	private short frameCounter;

	// True only when text is measured and lines buffered
	private boolean ready;

	// Display width/height computed from wrapped lines
	private int height, textWidth;

	// Display lifespan in frame-ish ticks; zero means persist until reset
	private short duration;

	// Anchor position of the bubble tail for directional orientation
	private byte position;

	// When true, hide tail and shift text to fit compact popups
	private boolean compact;
	// Anchor point used as the bubble's focal location in world/screen space
	// - Interpreted differently per position/compact case
	// - In default mode, represents the base point for tail/text arrangement
	private short x, y;

	// Build an empty bubble awaiting text and anchor; the temporary instance is discarded
	public TextBubble() {
		// This builds a separate object, so this instance keeps the default fields: position 0 and
		// duration 0, meaning it never expires.
		new TextBubble((short) 0);
	}

	// Compact bubble variant with tail suppressed
	public TextBubble(boolean compact) {
		new TextBubble((short) 0);
		// The argument is ignored, and compact is always set to true.
		this.compact = true;
	}

	// Default bubble sized by font and duration
	public TextBubble(short duration) {
		this.position = (byte) 5;
		this.duration = duration;
		this.compact = false;
	}

	// Reset visibility and content for reuse
	public final void reset() {
		ready = false;
		this.lineCount = 0;
		lines = (String[]) null;
	}

	// Set text content: wrap, measure, and clamp to defined limits
	public final void setText(String text) {
		if (TextUtil.isBlank(text))
			return;

		textWidth = GameResources.smallFont.stringWidth(text);

		// Text is wrapped to the clamped width; height is then capped at two lines, so extra lines
		// are drawn past the frame.
		textWidth = textWidth > maxWidth ? maxWidth : textWidth;

		lines = TextUtil.joinEqualsTokens(TextUtil.wrapByWidth(text, textWidth));

		this.lineCount = (short) lines.length;
		height = this.lineCount * GameResources.fontHeight;
		height = height > maxHeight ? maxHeight : height;
		ready = true;
		frameCounter = 0;
	}

	// Set text plus desired anchor and directional orientation
	public final void show(String text, short x, short y, byte position) {
		this.position = position;
		this.x = x;
		this.y = y;
		setText(text);
	}

	// Draw bubble in default coordinates, animate tail, and auto-hide after duration
	public final void draw(Graphics g) {
		// The counter is a short, so a bubble with duration 0 eventually wraps it, which only
		// affects the tail animation.
		++frameCounter;
		// Once expired the bubble stays hidden until resetTimer or setText resets the counter.
		if (frameCounter > duration && duration > 0) {
			return;
		}
		else if (!ready || lineCount <= 0)
			return;

		int tx = 0, ty = 0, arrow1x = 0, arrow1y = 0, arrow2x = 0, arrow2y = 0, arrow3x = 0, arrow3y = 0;

		int arth = GameResources.bubbleArrow1.getHeight();
		int artw = GameResources.bubbleArrow1.getWidth();
		int a2th = GameResources.bubbleArrow2.getHeight();

		boolean arrowMirrored = false;
		boolean arrowFlip = false;

		if (!compact) {
			switch (position) {
			case POINTER_LEFT:
				tx = x + 10;
				ty = y + 26 + 5;

				arrow1x = x + 10;
				arrow1y = y + 26 - arth + 2;

				arrow2x = arrow1x - 5;
				// Arrow 2 sits half a tail height from arrow 1, and arrow 3 half its own height
				// further out.
				arrow3y = (arrow2y = arrow1y - (arth >> 1)) - (a2th >> 1);
				arrow3x = arrow2x - (a2th >> 1);

				arrowMirrored = true;
				arrowFlip = true;
				break;
			case POINTER_RIGHT:
				tx = x + 10;
				ty = y - 26 - (height + 5);

				arrow1y = y - 26 - 1;
				arrow1x = tx;

				arrow2x = tx - 3;
				arrow2y = (arrow1y + (arth >> 1));
				arrow3y = arrow2y + (a2th >> 1);
				arrow3x = arrow2x - (a2th >> 1);

				arrowMirrored = true;
				arrowFlip = false;
				break;
			case POINTER_TOP:
				tx = x - 10 - textWidth;
				ty = y + 26 + 5;

				arrow1y = y + 26;
				arrow1x = x - 10;

				arrow2x = arrow1x + (artw << 1) / 3;
				arrow3y = (arrow2y = arrow1y - (arth >> 1)) - (a2th >> 1);
				arrow3x = arrow2x + (a2th >> 1);

				arrowMirrored = false;
				arrowFlip = true;
				break;
			case POINTER_BOTTOM:
				tx = x - 16 - textWidth;
				ty = y - 26 - (height + 5);

				arrow1y = y - 26 - 1;
				arrow1x = x - 16 - artw;

				arrow2x = arrow1x + (artw << 1) / 3;
				arrow3y = (arrow2y = arrow1y + (arth >> 1)) + (a2th >> 1);
				arrow3x = arrow2x + (a2th >> 1);

				arrowMirrored = false;
				arrowFlip = false;
				break;
			case POINTER_TOP_CENTER:
				tx = x - (textWidth >> 1);
				ty = y + 26 + 5;

				arrow1y = y + 26 - (artw >> 1);
				arrow1x = x - 6 - (artw >> 1);

				arrow2x = arrow1x + (artw << 2) / 5;
				arrow3y = (arrow2y = arrow1y - (arth >> 1) + 1) - (a2th >> 1)
					+ 1;
				arrow3x = arrow2x + (a2th >> 1);

				arrowMirrored = false;
				arrowFlip = true;
				break;
			case POINTER_BOTTOM_CENTER:
				tx = x - (textWidth >> 1);
				ty = y - 26 - (height + 5);

				arrow1y = y - 26 - 1;
				arrow1x = x - 6;

				arrow2x = arrow1x + (artw << 1) / 3;
				arrow3y = (arrow2y = arrow1y + (arth >> 1)) + (a2th >> 1);
				arrow3x = arrow2x + (a2th >> 1);

				arrowMirrored = false;
				arrowFlip = false;
				break;
			}
		} // end if(!compact) 
		else {
			tx = x - (textWidth >> 1);
			ty = y - (height + 5);
		}

		// The frame adds a 5 pixel margin on each side around the text rectangle.
		int rx = tx - 5, ry = ty - 5, rw = textWidth + 10, rh = height + 10;
		FrameRenderer.getInstance().drawFrame((byte) 4, rx + 1, ry + 1, rw - 1, rh - 1);

		if (!compact) {
			// Every five frames, arrow 3 is drawn on one tick and arrow 2 on two ticks, which
			// makes the tail pulse.
			if (frameCounter % 5 == 1 || frameCounter % 5 == 0) {
				if (frameCounter % 5 == 1)
					UiPainter.drawImageFlipped(g, GameResources.bubbleArrow3, arrow3x, arrow3y,
							arrowMirrored, arrowFlip);
				UiPainter.drawImageFlipped(g, GameResources.bubbleArrow2, arrow2x, arrow2y,
						arrowMirrored, arrowFlip);
			}

			UiPainter.drawImageFlipped(g, GameResources.bubbleArrow1, arrow1x, arrow1y, arrowMirrored,
					arrowFlip);
		}

		g.setColor(0xFFFFFF);

		for (int i = 0; i < lineCount; i++) {

			UiPainter.drawTextWithNumbers(g, lines[i], tx, ty + i * GameResources.fontHeight);
		}
	}

	// Draw bubble anchored at a custom point by updating internal x/y first
	public final void drawAt(Graphics g, short xx, short yy) {
		this.x = xx;
		this.y = yy;
		draw(g);
	}

	// Release cached text lines
	public final void clear() {
		ready = false;
		lines = null;
	}

	// Reset duration tracking to make the bubble visible again for another period
	public final void resetTimer() {
		this.frameCounter = 0;
	}

}

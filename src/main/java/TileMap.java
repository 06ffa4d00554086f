/*
 * Loads and draws a scrolling map read from a stream: its size in cells, optional 3-byte tile
 * records drawn from the cursor sheet, optional placed sprites drawn from tileSet, and an optional
 * colour palette. paint reads buffer and spriteData as readFrom fills them; it fills the screen
 * with palette[0], draws tiles inside the hover-to-focus cell range, then sprites whose bounds
 * overlap the selected range. execute releases tileSet and drops the arrays.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends ScrollableView {

	private byte cellWidth2;
	private byte cellHeight2;

	private int palette[];
	private short spriteData[];

	private SpriteSheet tileSet;

	public TileMap() {
		palette = new int[] { 6599390 };
		cellWidth2 = 10;
		cellHeight2 = 30;
		tileSet = null;

		setCellSize(15, 15);
		layout(0, 0, 240, 296);
	}

	public final boolean readFrom(InputStream stream) {
		try {

			startX = StreamReader.readShort(stream);
			startY = StreamReader.readShort(stream);
			// Cell counts times cellWidth give pixel sizes, e.g. 20 cells at width 15 give 300.
			extent = startX * cellWidth;
			columns = startY * cellWidth;

			int spare = 0;

			int hitCell;
			// A positive count is followed by a sheet id as a short, then count records of 3 bytes
			// each.
			if ((hitCell = stream.read()) > 0) {
				cursor = (SpriteSheet)ResourceStore.acquire( (byte)0 , String.valueOf( StreamReader.readShort(stream) ), false);
				spare = hitCell * 3;
				buffer = new byte[spare];
				new DataInputStream(stream).readFully( buffer );
			}

			int anchorY;
			// Each sprite record reads x, y and a packed word, then derives its bounds, for 7
			// shorts per sprite.
			if ((anchorY = stream.read()) > 0) {
				tileSet = (SpriteSheet)ResourceStore.acquire( (byte)0 , String.valueOf( StreamReader.readShort(stream) ), false);

				spare = anchorY * 7;
				spriteData = new short[spare];

				for (int direction = 0; direction < anchorY; direction++) {
					int handle = direction * 7;
					spriteData[handle] = StreamReader.readShort(stream);
					spriteData[handle + 1] = StreamReader.readShort(stream);
					spriteData[handle + 6] = StreamReader.readShort(stream);

					// The low byte picks the sprite, bit 15 flips it horizontally and bit 14
					// vertically; each sprite has 6 cellData entries, with width, height and x/y
					// offsets at +2 to +5.
					int spritePtr = (spriteData[handle + 6] & 255) * 6;
					boolean hFlip = (spriteData[handle + 6] & 32768) != 0;
					boolean vFlip = (spriteData[handle + 6] & 16384) != 0;

					int frameW = (tileSet.cellData[spritePtr + 2] & 0xFFFF);
					int frameH = (tileSet.cellData[spritePtr + 3] & 0xFFFF);
					// A flip mirrors the offset, e.g. width 8 and offset 2 give -7 - 2 = -9.
					int offX = hFlip ? -(frameW - 1) - tileSet.cellData[spritePtr + 4] : tileSet.cellData[spritePtr + 4];
					int offY = vFlip ? -(frameH - 1) - tileSet.cellData[spritePtr + 5] : tileSet.cellData[spritePtr + 5];

					// Entries 2 to 5 hold left, top, right and bottom, which paint uses to skip
					// sprites out of range.
					spriteData[handle + 2] = (short) (spriteData[handle] + offX);
					spriteData[handle + 3] = (short) (spriteData[handle + 1] + offY);

					spriteData[handle + 4] = (short) (spriteData[handle + 2] + frameW);
					spriteData[handle + 5] = (short) (spriteData[handle + 3] + frameH);

				}
			}

			int maxExtent;
			if ((maxExtent = stream.read()) > 0) {
				palette = new int[maxExtent];
				for (int i = 0; i < maxExtent; i++) {
					palette[i] = StreamReader.readInt(stream);
				}
				// A zero quotient makes the next division throw, so readFrom returns false.
				cellWidth2 = (byte) (columns / maxExtent);
				cellHeight2 = (byte) (viewHeight / cellWidth2);
			}

			return true;
		} catch (Exception e) {
			// Any failure, including a truncated stream, ends here and yields false.
			e.printStackTrace();
		}
		return false;
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(palette[0]);
		graphics.fillRect(0, 0, 240, 320);

		if( cursor != null && cursor.isLoaded() ) {

			int x = 0;
			int y = 0;
			int tmpInt = 0;
			int spare;

			int count = buffer.length / 3;
			spare = 0;

			for (int i = 0; i < count; i++) {
				// Bytes 0 and 1 hold column and row in their low 7 bits with a flip flag in bit 7;
				// byte 2 holds frame in the low nibble and index in the high nibble.
				x = buffer[spare] & 0x7F;
				boolean hFlip = (buffer[spare] & 0x80 ) != 0;
				spare++;

				y = buffer[spare] & 0x7F;
				boolean vFlip = (buffer[spare] & 0x80 ) != 0;
				spare++;

				int frame = buffer[spare] & 0x0F;
				int index = (buffer[spare] & 0xF0) >> 4;
				spare++;

				// Only cells in the hover-to-focus range are drawn, converted to pixels and offset
				// by the scroll.
				if (x >= hoverX && x < focusX
						&& y >= hoverY && y < focusY) {
					tmpInt = (x * cellWidth - scrollX);
					int tmpInt1 = (y * cellHeight - scrollY);

					cursor.drawCell(graphics, frame, index, tmpInt, tmpInt1, hFlip, vFlip );
				}
			}
		}

		if( tileSet != null && tileSet.isLoaded() ) {
			int spare = 0;
			int spritePtr = 0;

			int count = spriteData.length / 7;

			for (int i = 0; i < count; i++) {
				spritePtr = i * 7;
				int posRight = spriteData[spritePtr + 4];
				int posLeft = spriteData[spritePtr + 2];
				int posBottom = spriteData[spritePtr + 5];
				int posTop = spriteData[spritePtr + 3];

				// Sprites are skipped when their bounds miss selectedX..tick horizontally or
				// selectedY..frame vertically.
				if (posRight < selectedX || posLeft > tick || posBottom < selectedY
						|| posTop > frame) {
					continue;
				}

				int spriteIndex = spriteData[spritePtr + 6] & 0xFF;
				boolean hFlip = (spriteData[spritePtr + 6] & 0x8000) != 0;
				boolean vFlip = (spriteData[spritePtr + 6] & 0x4000) != 0;

				// Positions are taken relative to selectedX and selectedY, not scrollX and
				// scrollY.
				tileSet.drawSprite(graphics, spriteIndex, spriteData[spritePtr] - selectedX,
						spriteData[spritePtr + 1] - selectedY, hFlip, vFlip, (byte) 0 );
			}
		}
	}

	public final void execute() {
		super.execute();

		if (tileSet != null) {
			// tileSet was obtained through ResourceStore.acquire, so its handle is released before
			// the field is cleared.
			ResourceStore.releaseHandle( tileSet );
		}
		tileSet = null;
		palette = null;
		spriteData = null;
	}
}

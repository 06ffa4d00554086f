/*
 * Reads one timed element of a sprite animation from a byte record, then steps it and draws it.
 * parse fills the fields from the record and must run before advance or drawWithFlip, because both
 * read the state it sets. advance moves step forward until the step count in the high nibble of
 * repeatCount is used up, and drawWithFlip paints the current step. The low nibble of flags picks
 * the kind: a frame of a sheet, a frame from the owning set or from a separately acquired set, an
 * animated sub-sequence, a shake, a screen flash, or one of three arc and ring effects. execute
 * clears the references, releases any acquired set and returns step to -1.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Action {
	private SpriteAnimator world;
	private SpriteSet sprite;
	private SpriteSet altSprite;
	private SpriteSheet frame;
	public AnimatedSprite next2;
	/**
	 * The low nibble is the kind, and bits 0x20 and 0x10 flip the drawing horizontally and
	 * vertically. For sprite format 2, bits 0x40 and 0x80 make offsetX and offsetY negative.
	 */
	public byte flags;
	/**
	 * Stays -1 until the first advance or draw; advance adds one per call, and a draw at -1 shows
	 * step 0.
	 */
	private byte step = -1;
	/**
	 * The high nibble is the number of steps advance allows, and the low nibble is the layer that
	 * kind 6 compares.
	 */
	public byte repeatCount;
	public short offsetX = 0;
	public short offsetY = 0;
	private byte imageIndex = -1;
	private byte subIndex = -1;
	/**
	 * For the effect kinds, bits 0-1 are the ring spacing, bits 2-4 the speed or seed, and bits
	 * 5-7 the growth factor; for kind 0 it is the frame index.
	 */
	private byte param1;
	/**
	 * The low nibble is the shake option or the arc count, and the high nibble is the colour
	 * count.
	 */
	private byte param2;
	private int colors[];

	public AnimatedSprite() {
		priority = 5;
	}

	public final boolean parse(SpriteAnimator animator, SpriteSet sprite, byte[] data) {
		this.world = animator;
		this.sprite = sprite;
		int type = 0;
		flags = data[type++];
		int imgType = flags & 0xf;
		// Offsets are read only for formats 5 and 2, so any other format leaves both at 0.
		if (this.sprite.format == 5) {
			offsetX = StreamReader.readShort(data, type);
			type+=2;
			offsetY = StreamReader.readShort(data, type);
			type+=2;
		} else if (this.sprite.format == 2) {
			// Format 2 stores unsigned bytes, and a flag turns each one negative: byte 200 with
			// 0x40 set gives 200 - 256 = -56.
			offsetX = (short) (data[type++] & 0xff);
			offsetY = (short) (data[type++] & 0xff);
			if ((flags & 0x40) > 0) {
				offsetX = (short) (offsetX - 256);
			}
			if ((flags & 0x80) > 0) {
				offsetY = (short) (offsetY - 256);
			}
		}
		repeatCount = data[type++];
		if (imgType == 0) {
			byte imgId = data[type++];
			frame = this.sprite.frames[imgId];
			param1 = data[type];
		} else if (imgType == 1) {
			imageIndex = (byte) data[type];
		} else if (imgType == 8) {
			// Kind 8 draws from another sprite set looked up by a numeric id, and execute releases
			// that handle.
			altSprite = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(StreamReader.readShort(data, type)), false);
			type+=2;
			imageIndex = (byte) data[type];
		} else if (imgType == 2) {
			// Bit 7 goes to param1, and the low seven bits choose the sub-sequence that is drawn
			// step by step.
			byte packed = data[type];
			param1 = (byte) (packed >> 7 & 1);
			subIndex = (byte) (packed & 0x7f);
		} else {
			param1 = data[type++];
			param2 = data[type++];
			// The high nibble of param2 gives the number of four-byte colours that follow.
			// With no colours the array is empty, so the kinds that draw colours draw nothing.
			int nColors = param2 >> 4 & 0xf;
			colors = new int[nColors];
			if (nColors > 0) {
				for (int i = 0; i < nColors; i++) {
					colors[i] = StreamReader.readInt(data, type);
					type+=4;
				}
			}
		}
		return true;
	}

	public final void execute() {
		world = null;
		sprite = null;
		if (altSprite != null) {
			// Only the set that kind 8 acquired is released; the owning sprite is not released
			// here.
			ResourceStore.releaseHandle(altSprite);
		}
		altSprite = null;
		next2 = null;
		step = -1;
		frame = null;
		colors = null;
	}

	public final boolean advance() {
		step++;
		// With repeatCount 0x35 the element yields steps 0, 1 and 2, and the fourth call returns
		// false.
		if (step >= (repeatCount >> 4 & 0xf)) {
			return false;
		}
		int imgType;
		// Kind 3 has no drawing branch and only rewrites the public offsets, flipping their sign
		// every step.
		if ((imgType = flags & 0xf) == 3) {
			int moveSpeed = (param1 >> 2 & 7);
			int option = (param2 & 0xf);
			// Example: speed 5 gives half 2, so the main axis moves between 3 and 7 pixels and the
			// cross axis in options 0 and 1 between -2 and 2.
			int halfSpeed = moveSpeed >> 1;
			// Option 0 shakes vertically, 1 horizontally, 2 along one diagonal and 3 along the
			// other; higher options leave the offsets unchanged.
			if (option == 0) {
				int randVal = GameUtil.randomRange(moveSpeed - halfSpeed, moveSpeed + halfSpeed);
				offsetX = (short) GameUtil.randomRange(-halfSpeed, halfSpeed);
			    if (step % 2 == 0) {
					offsetY = (short) randVal;
			    } else {
					offsetY = (short) (-randVal);
			    }
			} else if (option == 1) {
				int randVal = GameUtil.randomRange(moveSpeed - halfSpeed, moveSpeed + halfSpeed);
				offsetY = (short) GameUtil.randomRange(-halfSpeed, halfSpeed);
			    if (step % 2 == 0) {
					offsetX = (short) randVal;
			    } else {
					offsetX = (short) (-randVal);
			    }
			} else if (option == 2) {
				int randX = GameUtil.randomRange(moveSpeed - halfSpeed, moveSpeed + halfSpeed);
				int randY = GameUtil.randomRange(moveSpeed - halfSpeed, moveSpeed + halfSpeed);
			    if (step % 2 == 0) {
					offsetX = (short) randX;
					offsetY = (short) randY;
			    } else {
					offsetX = (short) (-randX);
					offsetY = (short) (-randY);
			    }
			} else if (option == 3) {
				int randX = GameUtil.randomRange(moveSpeed - halfSpeed, moveSpeed + halfSpeed);
				int randY = GameUtil.randomRange(moveSpeed - halfSpeed, moveSpeed + halfSpeed);
			    if (step % 2 == 0) {
					offsetX = (short) randX;
					offsetY = (short) (-randY);
			    } else {
					offsetX = (short) (-randX);
					offsetY = (short) randY;
			    }
			}
		}
		return true;
	}

	public final boolean draw(Graphics g, int x, int y) {
		return drawWithFlip(g, x, y, false, false);
	}

	public final boolean drawWithFlip(Graphics g, int x, int y, boolean flipH, boolean flipV) {
		// Becomes true only when kind 4 fills the view with a colour.
		boolean flag = false;
		ScrollableView view = world.owner;
		int direction;
		if (step == -1) {
			step = 0;
		}
		int imgType = (flags & 0xf);
		boolean frameH = (flags & 0x20) > 0;
		boolean frameV = (flags & 0x10) > 0;
		// The flipped offsets are locals, so the element keeps its own offsets for the next draw.
		short offsetX = (flipH ? (short) -this.offsetX : this.offsetX);
		short offsetY = (flipV ? (short) -this.offsetY : this.offsetY);
		frameH = (flipH ? !frameH : frameH);
		frameV = (flipV ? !frameV : frameV);
		if (imgType == 0) {
			frame.drawSprite(g, param1 & 0xff, x + offsetX, y + offsetY, frameH, frameV, (byte) 0);
		}  else if (imgType == 1) {
			// An index of 255 means no frame, and nothing is drawn while the set reports it is not
			// loaded.
			if ((direction = imageIndex & 0xff) != 255 && sprite.isLoaded()) {
				sprite.setClip(view);
				sprite.paintFrame(g, direction, x + offsetX, y + offsetY, frameH, frameV, null, (byte) 0, null);
				sprite.resetClip();
			}
		} else if (imgType == 8) {
			if ((direction = imageIndex & 0xff) != 255 && altSprite.isLoaded()) {
				altSprite.setClip(view);
				altSprite.paintFrame(g, direction, x + offsetX, y + offsetY, frameH, frameV, null, (byte) 0, null);
				altSprite.resetClip();
			}
		}  else if (imgType == 2) {
			sprite.setClip(view);
			// The current step selects the frame within sub-sequence subIndex.
			sprite.paintFrameAt(g, subIndex, step, x + offsetX, y + offsetY, frameH, frameV, null, (byte) 0);
			sprite.resetClip();
		}  else if (imgType == 4) {
			int nColors;
			if ((nColors = colors.length) > 0) {
				// A single colour flashes on even steps only, while several colours cycle: with
				// three colours, step 4 uses colour 1.
				if (nColors == 1) {
					if (step % 2 == 0) {
						g.setColor(colors[0]);
						g.fillRect(view.originX, view.originY, view.viewWidth, view.viewHeight);
						flag = true;
					}
				} else {
					int colorIdx = step % nColors;
					g.setColor(colors[colorIdx]);
					g.fillRect(view.originX, view.originY, view.viewWidth, view.viewHeight);
					flag = true;
				}
			}
		} else if (imgType == 5) {
			int seed = (param1 >> 2 & 7);
			int maxSeeds = (param2 & 0xf);
			int maxRadius = (param1 >> 5 & 7);
			int nColors;
			if ((nColors = colors.length) > 0 && maxSeeds > 0) {
				// The sectors belong to one ellipse sized twice SpriteAnimator.effectRadius and
				// placed by the offsets rather than by x and y. They start evenly spaced and sweep
				// wider each step.
				int maxRadiusPoint = SpriteAnimator.effectRadius;
				int x1 = offsetX - maxRadiusPoint;
				int y1 = offsetY - maxRadiusPoint;
				int angle = 360 / maxSeeds;
				int arcAngle = 0;
				// Sweep = (step+1) * (seed + (step+1)*growth/2). With seed 2 and growth 1 this
				// gives 2 at step 0 and 3 * (2 + 1) = 9 at step 2.
				int radius = (step + 1) * (seed + (step + 1) * maxRadius / 2);
				for (int i = 0; i < maxSeeds; i++) {
					int colorIdx = i % nColors;
					g.setColor(colors[colorIdx]);
					g.fillArc(x1, y1, maxRadiusPoint << 1, maxRadiusPoint << 1, arcAngle, radius);
					arcAngle += angle;
				}
			}
		} else if (imgType == 6) {
			int seed = (param1 >> 2 & 7);
			int maxSeeds = (param2 & 0xf);
			int maxRadius = (param1 >> 5 & 7);
			int drawDepth = (param1 & 3);
			int layer = (repeatCount & 0xf);
			int nColors;
			if ((nColors = colors.length) > 0 && drawDepth > 0) {
				// Each ring lasts drawDepth steps, so with drawDepth 2, step 5 is ring 2 in its
				// second step. The ring number is capped at the last of maxSeeds.
				int iteration = step / drawDepth;
				int offSeed = step % drawDepth;
				if (iteration >= maxSeeds) {
					iteration = maxSeeds - 1;
				}
				// Below the threshold, every ring down to 0 is painted, largest first so the
				// smaller ones stay on top; otherwise only the current ring is painted.
				if (layer < SpriteAnimator.layerThreshold) {
					int index = iteration;
					while (index >= 0) {
						int radius = (index * drawDepth + offSeed + 1) * (seed + (index * drawDepth + offSeed + 1) * maxRadius / 2);
						int colorIdx = index % nColors;
						g.setColor(colors[colorIdx]);
						// Each ring is a column 200 pixels high that ends at the anchor, capped by
						// an arc of an ellipse twice radius wide and radius high, centred there.
						g.fillRect(x + offsetX - radius, y - 200 + offsetY, radius << 1, 200);
						g.fillArc(x + offsetX - radius, y + offsetY - radius / 2, radius << 1, radius, 0, 0xffffff4c);
						index--;
					}
				} else {
					int radius = (iteration * drawDepth + offSeed + 1) * (seed + (iteration * drawDepth + offSeed + 1) * maxRadius / 2);
					int colorIdx = iteration % nColors;
					g.setColor(colors[colorIdx]);
					g.fillRect(x + offsetX - radius, y - 200 + offsetY, radius << 1, 200);
					g.fillArc(x + offsetX - radius, y + offsetY - radius / 2, radius << 1, radius, 0, 0xffffff4c);
				}
			}
		} else if (imgType == 7) {
			int seed = (param1 >> 2 & 7);
			int maxSeeds = (param2 & 0xf);
			int maxRadius = (param1 >> 5 & 7);
			int drawDepth = (param1 & 3);
			int nColors;
			if ((nColors = colors.length) > 0 && drawDepth > 0) {
				int sub = step / drawDepth;
				int offset = step % drawDepth;
				int iteration = sub;
				// Outlines run from the current ring down to ring 0, at most maxSeeds of them.
				// Each is drawn twice, the second ellipse 2 pixels wider on each side and 1 taller
				// above and below.
				for (int index = 0; index < maxSeeds; index++) {
					int radius = (iteration * drawDepth + offset + 1) * (seed + (iteration * drawDepth + offset + 1) * maxRadius / 2);
					int colorIdx = iteration % nColors;
					g.setColor(colors[colorIdx]);
					g.drawArc(x + offsetX - radius, y + offsetY - radius / 2, radius << 1, radius, 0, 0x168);
					g.drawArc(x + offsetX - radius - 2, y + offsetY - radius / 2 - 1, (radius << 1) + 4, radius + 2, 0, 0x168);
					iteration--;
					if (iteration < 0) {
						break;
					}
				}
			}
		}
		return flag;
	}
}

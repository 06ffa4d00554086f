/*
 * Static drawing helpers for a 240x320 MIDP canvas: bevelled and notched boxes, frames, bitmap
 * digits, text with inline icons, wrapped and scrolling text, selectable lists with scrollbars,
 * dialogs, header and footer bars, and a loading screen. Every method paints straight into the
 * Graphics it is given and reads shared images, the small font, fontHeight and palette values from
 * GameResources. Blinking and bouncing effects come from GameContext.frameTick, mostly split into
 * two three-frame halves with frameTick % 6 < 3. The class keeps static state between calls:
 * loading progress, one shared marquee position, one saved clip rectangle for pushClip and
 * popClip, a paging counter, and pixel buffers built on first use. Many helpers end by resetting
 * the clip to the full 240x320 screen, so a caller's own clip does not survive them.
 */
import app.game.data.ChoiceOptions;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiPainter {
  /**
   * Translucent strip built on the first drawTiledStrip call, 240 px wide and one fontHeight tall,
   * then reused by every later call.
   */
  private static Image stripImage;
  /**
   * Frame counter for drawLoadingScreen that cycles 0, 1, 2, 3, 0; progress grows by one pixel
   * only on calls where it reaches 3, so once every four calls.
   */
  private static int loadingTick;
  /**
   * Filled width in pixels of the loading bar. drawLoadingScreen raises it by one per step until
   * it reaches loadBarWidth and never lowers it.
   */
  public static int loadProgress;
  /**
   * Sprite with the two 18x13 end caps of the loading bar, loaded lazily by drawLoadingScreen and
   * dropped by resetLoading.
   */
  static Image loadingImage;
  /**
   * Full width of the loading bar in pixels; also the divisor for the percentage shown under it.
   */
  static int loadBarWidth;
  /**
   * Horizontal scroll offset of the one marquee shared by every drawScrollingText call, so two
   * scrolling texts drawn in one frame advance the same offset.
   */
  private static int marqueeOffset;
  /**
   * Counts paused calls while the marquee rests at offset 0; compared with the pause length passed
   * to drawScrollingText.
   */
  private static int marqueeTimer;
  /**
   * True while the marquee is moving, false while it rests at offset 0.
   */
  private static boolean marqueeForward;
  /**
   * Single saved clip slot filled by pushClip and read back by popClip; a second pushClip before
   * popClip overwrites it.
   */
  private static int clipSavedX;
  private static int clipSavedY;
  private static int clipSavedWidth;
  private static int clipSavedHeight;
  /**
   * 28x28 translucent pixel block created on first use by drawCellGrid and shared by all later
   * grids.
   */
  private static int[] cellPixels;
  /**
   * First line shown by drawScrollingList; advanced by its own tick counter below.
   */
  private static int scrollPage;
  /**
   * Call counter for drawScrollingList; every 20th call moves scrollPage on, and it restarts from
   * 0 after reaching 1000.
   */
  private static int scrollTicks;

  static {
    // Sets the starting state; apart from loadBarWidth = 178 and marqueeForward = true, these
    // match Java's default field values.
    stripImage = null;
    loadingTick = 0;
    loadProgress = 0;
    loadBarWidth = 178;
    marqueeOffset = 0;
    marqueeTimer = 0;
    marqueeForward = true;
    scrollPage = 0;
    scrollTicks = 0;
  }

  /**
   * style 0 is static corners, 1 is corners that grow by 1 px every 3 frames, 2
   * alternates corners and edges, and 3 is a rectangle that blinks. Any other value draws nothing.
   */
  public static void drawCornerFrame(int x, int y, int width, int height,
      byte style, Graphics g) {
    // The guard returns before any colour is set, so an unsupported style leaves the Graphics
    // untouched.
    if (style < 0 || style >= 4) {
      return;
    }
    // Styles 0 to 2 draw their marks in palette entry 0. Style 3 calls drawRect without setColor,
    // so it blinks in whatever colour the Graphics already holds.
    int color = GameResources.colorPalette[0];
    switch (style) {
      case 0:
        // The second pass, inset by one pixel on each side, thickens every mark to two pixels.
        drawCornerMarks(x, y, width, height, 4, color, g);
        drawCornerMarks(x + 1, y + 1, width - 2, height - 2, 4, color, g);
        return;

      case 1:
        // In frames 0 to 2 of each six-frame cycle the box grows one pixel outward on every side.
        // For example, x=10 and width=20 become x=9 and width=22, which makes the corners pulse.
        if (GameContext.frameTick % 6 < 3) {
          x--;
          y--;
          // Subtracting -2 adds 2. Together with x-- this widens the box by one pixel on each
          // side.
          width -= -2;
          height -= -2;
        }
        drawCornerMarks(x, y, width, height, 4, color, g);
        drawCornerMarks(x + 1, y + 1, width - 2, height - 2, 4, color, g);
        return;

      case 2:
        // Switches every three frames between corner marks and edge marks, which fill the gaps the
        // corners leave. The inner pass uses a length of 3, so the two layers differ slightly.
        if (GameContext.frameTick % 6 < 3) {
          drawCornerMarks(x, y, width, height, 4, color, g);
          drawCornerMarks(x + 1, y + 1, width - 2, height - 2, 3, color, g);
        } else {
          drawEdgeMarks(x, y, width, height, 4, color, g);
          drawEdgeMarks(x + 1, y + 1, width - 2, height - 2, 3, color, g);
        }
        return;

      case 3:
        // Both rectangles are drawn only in the first half of the cycle, so the outline shows for
        // 3 of every 6 frames.
        if (GameContext.frameTick % 6 < 3) {
          g.drawRect(x, y, width - 1, height - 1);
          g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
        return;
    }
  }

  public static void drawPanel(Graphics g, int x, int y, int width, int height) {
    // A bevel box with a fixed outline, body and fill colour, used as the standard panel and
    // list-highlight look.
    drawBevelBox(g, x, y, width, height, 3226458, 1788253, 3695209);
  }

  public static void drawCornerFrameDefault(int x, int y, byte style, Graphics g) {
    // Uses a fixed 20x20 box, which suits a single slot cell.
    drawCornerFrame(x, y, 20, 20, style, g);
  }

  /**
   * armLength is the arm length of each corner mark. width and height are reduced by 1 so the marks
   * land on the last pixel inside the box.
   */
  private static void drawCornerMarks(int x, int y, int width, int height, int armLength, int color,
      Graphics g) {
    // After the decrement, x + width is the last pixel column. For example, x=0 and width=20 put
    // the right-hand arms at x=19, inside the box.
    width--;
    height--;
    g.setColor(color);

    // The top-left corner gets one horizontal and one vertical arm; each of the other three
    // corners below gets its own pair pointing inward.
    g.drawLine(x, y, x + armLength, y);
    g.drawLine(x, y, x, y + armLength);

    g.drawLine(x + width, y, x + width - armLength, y);
    g.drawLine(x + width, y, x + width, y + armLength);

    g.drawLine(x, y + height, x, y + height - armLength);

    g.drawLine(x, y + height, x + armLength, y + height);

    g.drawLine(x + width, y + height, x + width - armLength, y + height);

    g.drawLine(x + width, y + height, x + width, y + height - armLength);
  }

  /**
   * Marks the middle of each side, leaving inset pixels free at both ends where drawCornerMarks
   * would draw. For example, width=20 and inset=4 draw the top line from x+4 to x+15.
   */
  private static void drawEdgeMarks(int x, int y, int width, int height, int inset, int color,
      Graphics g) {
    width--;
    height--;
    g.setColor(color);

    g.drawLine(x + inset, y, x + width - inset, y);
    g.drawLine(x + inset, y + height, x + width - inset, y + height);

    g.drawLine(x, y + inset, x, y + height - inset);
    g.drawLine(x + width, y + inset, x + width, y + height - inset);
  }

  /**
   * Two overlapping rectangles clip the corners to give a rounded outline: outlineColor is the
   * outline, bodyColor the body, and fillColor the inner fill. The box needs a width and height of
   * at least 6.
   */
  public static void drawBevelBox(Graphics g, int x, int y,
      int width, int height, int outlineColor, int bodyColor, int fillColor) {
    g.setColor(outlineColor);
    // The two outline rectangles are offset by one pixel on different axes, so each corner pixel
    // is left out and the outline looks rounded. With width=20 the first spans x+1..x+18 and the
    // second x..x+19.
    g.drawRect(x + 1, y, width - 3, height - 1);
    g.drawRect(x, y + 1, width - 1, height - 3);
    g.setColor(bodyColor);
    // The body is filled in the same notched cross shape, one pixel inside the outline.
    g.fillRect(x + 2, y + 1, width - 4, height - 2);
    g.fillRect(x + 1, y + 2, width - 2, height - 4);
    g.setColor(fillColor);
    // The fill cross is one more pixel inside the body, leaving a one-pixel body-coloured rim
    // between outline and fill.
    g.fillRect(x + 2, y + 3, width - 4, height - 6);
    g.fillRect(x + 3, y + 2, width - 6, height - 4);
  }
  /**
   * Like drawBevelBox but with a wider curve. MIDP drawRect covers width+1 by height+1 pixels, so
   * the result spans x..x+width and y..y+height, one pixel more each way than the width and height
   * given.
   */
  public static void drawRaisedBox(Graphics g, int x, int y,
      int width, int height, int outlineColor, int middleColor, int innerColor) {
    g.setColor(outlineColor);
    // Four outline rectangles at insets 4, 2, 1 and 0 build a corner that curves over four pixels
    // instead of one.
    g.drawRect(x + 4, y, width - 8, height);
    g.drawRect(x + 2, y + 1, width - 4, height - 2);
    g.drawRect(x + 1, y + 2, width - 2, height - 4);
    g.drawRect(x, y + 4, width, height - 8);
    g.setColor(middleColor);
    // The middle layer repeats the shape one pixel further in and then fills the interior, so any
    // inner layer is drawn on a solid base.
    g.drawRect(x + 4, y + 1, width - 8, height - 2);
    g.drawRect(x + 1, y + 4, width - 2, height - 8);
    g.fillRect(x + 2, y + 2, width - 3, height - 3);
    // A negative innerColor skips the inner fill, leaving only the outline and the middle layer.
    if (innerColor > -1) {
      g.setColor(innerColor);
      // The inner layer is inset again with the same stepped corners and a smaller fill, giving
      // three nested colour bands.
      g.drawRect(x + 5, y + 2, width - 10, height - 4);
      g.drawRect(x + 2, y + 5, width - 4, height - 10);
      g.fillRect(x + 3, y + 3, width - 5, height - 5);
    }
  }

  public static void drawFilledFrame(Graphics g, int x, int y,
      int width, int height, int outerColor, int innerColor, int fillColor) {
    // The fill is painted first so the two outlines stay visible on top of it.
    g.setColor(fillColor);
    g.fillRect(x, y, width, height);
    g.setColor(outerColor);
    g.drawRect(x, y, width - 1, height - 1);
    g.setColor(innerColor);
    g.drawRect(x + 1, y + 1, width - 3, height - 3);
  }

  public static void drawTripleFrame(Graphics g, int x, int y,
      int width, int height, int outerColor, int middleColor, int innerColor, int fillColor) {
    // A negative fillColor leaves the inside unfilled, so only the three nested outlines are drawn.
    if (fillColor > -1) {
      g.setColor(fillColor);
      g.fillRect(x, y, width, height);
    }
    g.setColor(outerColor);
    // Three outlines nested one pixel apart. With width=20 they span x..x+19, x+1..x+18 and
    // x+2..x+17, so every band is one pixel wide.
    g.drawRect(x, y, width - 1, height - 1);
    g.setColor(middleColor);
    g.drawRect(x + 1, y + 1, width - 3, height - 3);
    g.setColor(innerColor);
    g.drawRect(x + 2, y + 2, width - 5, height - 5);
  }

  /**
   * selected is the selected index and right the right edge. It draws nothing when everything
   * fits on screen, when there are fewer than two items, or when the selection is beyond the
   * count.
   */
  public static void drawScrollbar(int itemCount, int visibleRows, int selected, int right, int top,
      int trackHeight, Graphics g) {
    if (itemCount < 2 || itemCount < selected || (itemCount > 0 && visibleRows >= itemCount)) {
      return;
    }
    // A negative selection, such as -1 for no selection, is treated as 0 so the thumb sits at the
    // top.
    selected = selected >= 0 ? selected : 0;

    g.setColor(3030586);
    // Dark track background, 7 px wide and ending one pixel left of right, shortened by 5 px at
    // each end.
    g.fillRect(right - 8, top + 5, 7, trackHeight - 10);

    // From here, right is the horizontal centre of the scrollbar images, which are drawn with
    // anchor 17 (TOP | HCENTER).
    right -= 5;
    selected = selected >= 0 ? selected : 0;

    int tileY = top;
    // The clip limits the tiled rail to the track height, so the last 40-px tile is cut at the
    // bottom; popClip restores the caller's clip afterwards.
    pushClip(g, right - 10, top, 20, trackHeight);
    // The scrollbar sheet is loaded into the shared GameResources.effectImage slot on first use
    // and reused after that.
    if (GameResources.effectImage == null) {
      GameResources.effectImage = GameUtil.loadImage("/ui/scroll.png");
    }

    for (; tileY < top + trackHeight; tileY += 40) {
      // Repeats the 3x40 rail strip at source x 9 down the whole track.
      drawImageRegion(g, GameResources.effectImage, 9, 0, 3, 40, 0, right, tileY, 17);
    }

    popClip(g);

    // The top cap (source rows 0 to 6) is anchored at the top. The bottom cap (rows 33 to 39) uses
    // anchor 33 (BOTTOM | HCENTER), so it ends exactly at top + trackHeight.
    drawImageRegion(g, GameResources.effectImage, 0, 0, 9, 7, 0, right, top, 17);
    drawImageRegion(g, GameResources.effectImage, 0, 33, 9, 7, 0, right, top + trackHeight, 33);
    // The 26-px thumb and the two 7-px caps take 40 px, so the rest of the track is the thumb's
    // travel. For example, trackHeight=100 leaves 60 px.
    int thumbRange = trackHeight - 40;
    int thumbTop = top + 7;
    // The thumb position is proportional to the selection. For example, selected=5 of 11 items
    // with a 100 px track (thumbRange=60) gives 5*60/10 = 30. The last item pins the thumb to the
    // bottom.
    int thumbOffset = selected * thumbRange / (itemCount - 1);
    // The guard still allows selected == itemCount, which would put the offset past the range, so
    // it is capped here. The divisor is at least 1 because itemCount is at least 2.
    int thumbY = thumbOffset > thumbRange ? thumbRange : thumbOffset;
    thumbY = selected != itemCount - 1 ? thumbY : thumbRange;
    drawImageRegion(g, GameResources.effectImage, 0, 7, 9, 26, 0, right, thumbTop + thumbY, 17);
  }

  public static final void drawImageFlipped(Graphics g, Image image, int x,
      int y, boolean flipX, boolean flipY) {
    // TRANS_MIRROR flips horizontally and TRANS_MIRROR_ROT180 flips vertically. OR-ing both gives
    // 3, TRANS_ROT180, which is the same as flipping on both axes.
    int transform = flipX ? Sprite.TRANS_MIRROR : 0;
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform | (flipY ? Sprite.TRANS_MIRROR_ROT180 : 0), x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Draws the width x height cell at srcX,srcY of a sprite sheet at x,y by clipping. The cell is
   * skipped when it would run past the image edge. The caller's clip is restored afterwards.
   */
  public static final void drawImageClipped(Image image, int x, int y,
      int srcX, int srcY, int width, int height, Graphics g) {
    // The caller's clip is saved because setClip replaces the clip instead of intersecting it. The
    // cell can therefore draw outside the caller's clip rectangle.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.setClip(x, y, width, height);
    if (image != null && image.getWidth() >= srcX + width && image.getHeight() >= srcY + height) {
      // The whole sheet is shifted so srcX,srcY lands on x,y and only the cell shows through the
      // clip. For example, digit 3 on the 5-px sheet has srcX=15, so the sheet is drawn at x-15.
      g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static final void drawImageRegion(Graphics g, Image image,
      int srcX, int srcY, int width, int height, int transform,
      int x, int y, int anchor) {
    // A direct pass-through to drawRegion: transform and anchor reach the platform unchanged.
    g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
  }

  public static final void drawImageRegionFlipped(Graphics g, Image image,
      int srcX, int srcY, int width, int height, int x, int y,
      boolean flipX, boolean flipY) {
    int transform = flipX ? Sprite.TRANS_MIRROR : 0;
    // Uses the same flip combination as drawImageFlipped, for a source region instead of the whole
    // image, always with a top-left anchor.
    g.drawRegion(image, srcX, srcY, width, height, transform | (flipY ? Sprite.TRANS_MIRROR_ROT180 : 0), x, y, Graphics.LEFT | Graphics.TOP);
  }

  public static void drawMenuPopup(Graphics g, String[] labels, int x, int y,
      int[] colors) {
    if (labels == null) {
      return;
    }

    // The loop keeps the last index whose label is longer than the one just before it. For
    // example, lengths 3, 5, 4 give index 1, and that label sets the popup width.
    byte longest = 0;
    int count = labels.length;
    if (count > 1) {
      for (byte index = 1; index < count; index++) {
        if (labels[index - 1].length() < labels[index].length()) {
          longest = index;
        }
      }

    }
    String longestLabel = labels[longest];
    int width = GameResources.smallFont.stringWidth(longestLabel) + 4;
    // Moves the popup left so its right edge stays at x=220. For example, x=200 with width=40
    // becomes x=180.
    if (width + x > 220) {
      x = 220 - width;
    }
    if (y + GameResources.fontHeight * labels.length + 4 > 290) {
      // When the popup would pass y=290 it is moved up, allowing one extra row. For example,
      // fontHeight=16 and 3 labels give y = 286 - 64 = 222.
      y = 286 - GameResources.fontHeight * (count + 1);
    }
    drawFilledPanel(x, y, width, GameResources.fontHeight * count + 4, 3691870, g);
    for (byte row = 0; row < labels.length; row++) {
      // Rows are placed fontHeight apart with anchor 20 (TOP | LEFT). colors needs at least one
      // entry per label.
      drawTextLine(labels[row], x + 2, y + 1 + row * GameResources.fontHeight, 20, -1, colors[row], g);
    }
  }

  private static int[] createTransparentPixels(int w, int h, int alpha,
      int x, boolean flip) {
    // Every pixel is set to 136 << 24, which is alpha 136 with all colour channels zero, a partly
    // transparent black.
    int[] pixels = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int px = 0; px < w; px++) {
        pixels[y * w + px] = 136 << 24;
      }
    }
    return pixels;
  }

  private static void drawCellGrid(Graphics g, int x, int y, int cellWidth, int cellHeight,
      int rows, int cols) {
    for (int row = 0; row < rows; row++) {
      int cellX = x;
      for (int col = 0; col < cols; col++) {
        if (cellPixels == null) {
          cellPixels = createTransparentPixels(28, 28, 136, 0, false);
        }
        // Cells wider or taller than 28 are drawn as 28 so the 28x28 buffer is never read past its
        // end. Because every entry is identical, reading with scanlength w still gives a uniform
        // block for smaller cells.
        int w = cellWidth > 28 ? 28 : cellWidth;
        int h = cellHeight > 28 ? 28 : cellHeight;
        // processAlpha is true, so the block blends over what is already on screen and darkens it.
        g.drawRGB(cellPixels, 0, w, cellX, y, w, h, true);
        cellX += cellWidth;
      }

      y += cellHeight;
    }

  }

  public static void drawTiledStrip(int x, int y, int width, int height, Graphics g) {
    // The clip is set to the strip band here and reset to the full screen at the end, not to the
    // caller's clip.
    g.setClip(0, y, width, height);
    if (stripImage == null) {
      int[] pixels = createTransparentPixels(240, GameResources.fontHeight, 136, 0, false);
      stripImage = Image.createRGBImage(pixels, 240, GameResources.fontHeight, true);
    }
    // Adds one extra row to cover the partial remainder, which the clip then cuts. For example,
    // height 40 with fontHeight 16 gives 3 rows.
    int rows = height / GameResources.fontHeight + 1;
    for (int row = 0; row < rows; row++) {
      g.drawImage(stripImage, 0, y + row * GameResources.fontHeight, 0);
    }
    g.setClip(0, 0, 240, 320);
  }

  public static void drawTiledPanel(int x, int y, int width, int height, Graphics g) {
    // A shared settings flag picks between a translucent grid and an opaque filled box with an
    // outline.
    boolean translucent = GameResources.slotEnabledTable[0][4];
    if (translucent) {
      // The panel is split into whole 28-px cells plus a right strip, a bottom strip and a corner
      // piece. For example, width 100 gives 3 columns and a 16-px right strip.
      int rows = height / 28;
      int cols = width / 28;
      int restWidth = width - cols * 28;
      int restHeight = height - rows * 28;
      if (rows > 0 && cols > 0) {
        drawCellGrid(g, x, y, 28, 28, rows, cols);
      }
      if (restWidth > 0) {
        // The right strip is one column of restWidth-wide cells, as tall as the whole-cell rows.
        drawCellGrid(g, x + width - restWidth, y, restWidth, 28, rows, 1);
      }
      if (restHeight > 0) {
        drawCellGrid(g, x, y + height - restHeight, 28, restHeight, 1, cols);
      }
      if (restWidth > 0 && restHeight > 0) {
        // The corner piece fills the bottom-right area that neither strip covers.
        drawCellGrid(g, x + width - restWidth, y + height - restHeight, restWidth, restHeight, 1, 1);
      }
    } else {
      g.setColor(3691870);
      g.fillRect(x, y, width, height);
      g.setColor(0xffff00);
      g.drawRect(x, y, width - 1, height - 1);
    }
  }

  public static void drawGrayscaleImage(Image image, Graphics g,
      int x, int y, int srcX, int srcY, int width,
      int height) {
    int[] pixels = new int[width * height];
    // The whole width x height block is read into a fresh buffer on every call.
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < width; col++) {
        int argb = pixels[row * width + col];
        int alpha = argb >> 24 & 0xff;
        int red = argb >> 16 & 0xff;
        int green = argb >> 8 & 0xff;
        int blue = argb & 0xff;
        // Uses the integer luma weights 0.299, 0.587 and 0.114. For example, pure red 255 gives
        // 255*299/1000 = 76. The alpha byte is kept.
        int gray = (red * 299 + green * 587 + blue * 114) / 1000;
        pixels[row * width + col] = alpha << 24 | gray << 16 | gray << 8 | gray;
      }

    }

    // processAlpha is true, so transparent pixels of the source stay transparent.
    g.drawRGB(pixels, 0, width, x, y, width, height, true);
  }

  public static void drawTintedImage(int tint, Graphics g, Image image,
      int x, int y, int srcX, int srcY, int width,
      int height, int transform) {
    int[] pixels = new int[width * height];
    // Unlike drawGrayscaleImage, this reads the source region at srcX,srcY.
    image.getRGB(pixels, 0, width, srcX, srcY, width, height);
    for (int index = 0; index < pixels.length; index++) {
      // Adds tint to each non-transparent ARGB value as a plain integer. Channel overflow carries
      // into the next channel and is not clamped.
      if (pixels[index] >> 24 != 0) {
        pixels[index] += tint;
      }
    }

    // A new image is made on every call, so the tint costs an allocation each frame.
    Image tinted = Image.createRGBImage(pixels, width, height, true);
    if (tinted != null) {
      // Anchor 20 (TOP | LEFT) places the tinted copy with its corner at x,y after the transform.
      drawImageRegion(g, tinted, 0, 0, width, height, transform, x, y, 20);
    }
  }

  public static void drawImageBottomCentered(Graphics g, Image image,
      int centerX, int bottom) {
    if (image == null) {
      return;
    }
    int width = image.getWidth();
    int height = image.getHeight();
    // The image's bottom edge sits on bottom and it is centred on centerX. For example, a 30x40
    // image at centerX=100, bottom=200 draws at 85,160.
    int top = bottom - height;
    int left = centerX - width / 2;
    // Every three frames the image switches to its horizontal mirror, which gives a simple flip
    // animation.
    if (GameContext.frameTick % 6 < 3) {
      g.drawImage(image, left, top, 0);
    } else {
      g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR, left, top, 0);
    }
  }

  public static void drawNumber(int x, int y, int value, Graphics g) {
    // Negative values are shown as 0, so no minus sign ever reaches drawDigits.
    if (value < 0) {
      value = 0;
    }
    String digits = Integer.toString(value);
    drawDigits(x, y, digits, g);
  }

  public static void drawNumberRight(int right, int y, int value, Graphics g) {
    if (value < 0) {
      value = 0;
    }
    String digits = Integer.toString(value);
    // Digits are 5 px wide, so the number ends at right. For example, 123 starts at right-15.
    int width = digits.length() * 5;
    drawDigits(right - width, y, digits, g);
  }

  private static void drawDigits(int x, int y, String digits, Graphics g) {
    int count = digits.length();
    int[] values = new int[count];
    for (int index = 0; index < count; index++) {
      // Each character is parsed on its own, so digits must be plain 0 to 9. Each glyph is a 5x7
      // cell at source x = digit*5.
      values[index] = Integer.parseInt(digits.substring(index, index + 1));
      drawImageClipped(GameResources.normalNumImage, x + index * 5, y, values[index] * 5, 0, 5, 7, g);
    }

  }

  public static void drawNumber(int x, int y, int value, boolean useCell10, byte style,
      Graphics g, boolean useCell11) {
    if (value < 0) {
      value = 0;
    }
    String digits = Integer.toString(value);
    int count = digits.length();
    int[] values = new int[count];
    // Styles below 3 use a prefix icon and glyphs from the small sheets (12 px apart) or from the
    // big sheet (13 px apart). Style 3 draws big glyphs twice with an offset. When both flags are
    // set, useCell10 wins.
    if (style < 3) {
      if (useCell10) {
        drawSmallIcon(style, x - 12, y, 10, g);
      } else if (useCell11) {
        drawSmallIcon(style, x - 12, y, 11, g);
      } else {
        // With neither flag set, the prefix is big-sheet cell 11 (source x 143), drawn 13 px left
        // of x.
        drawImageClipped(GameResources.numBigImage, x - 13, y, 143, 0, 13, 14, g);
      }
      for (int index = 0; index < count; index++) {
        values[index] = Integer.parseInt(digits.substring(index, index + 1));
        if (useCell10) {
          drawSmallIcon(style, x + index * 12, y, values[index], g);
        } else if (useCell11) {
          drawSmallIcon(style, x + index * 12, y, values[index], g);
        } else {
          drawImageClipped(GameResources.numBigImage, x + index * 13, y, values[index] * 13, 0, 13, 14, g);
        }
      }

    } else if (style == 3) {
      if (useCell10) {
        // Each style-3 glyph is drawn twice, first one pixel right and up, then at its position,
        // so the first copy shows as an edge behind the second. The prefix is cell 10 (source x
        // 130) or cell 11 (143).
        drawImageClipped(GameResources.numBigImage, x - 13 + 1, y - 1, 130, 0, 13, 14, g);
        drawImageClipped(GameResources.numBigImage, x - 13, y, 130, 0, 13, 14, g);
      } else {
        drawImageClipped(GameResources.numBigImage, x - 13 + 1, y - 1, 143, 0, 13, 14, g);
        drawImageClipped(GameResources.numBigImage, x - 13, y, 143, 0, 13, 14, g);
      }
      for (int index = 0; index < count; index++) {
        values[index] = Integer.parseInt(digits.substring(index, index + 1));
        drawImageClipped(GameResources.numBigImage, x + index * 13 + 1, y - 1, values[index] * 13, 0, 13, 14, g);
        drawImageClipped(GameResources.numBigImage, x + index * 13, y, values[index] * 13, 0, 13, 14, g);
      }

    }
  }

  private static void drawSmallIcon(int sheet, int x, int y, int cell, Graphics g) {
    if (sheet == 0) {
      // Sheet 0 has 12x12 cells and every other sheet has 11x13 cells. For example, cell 7 on
      // sheet 1 starts at source x 77.
      drawImageClipped(GameResources.numSmallImages[sheet], x, y, cell * 12, 0, 12, 12, g);
    } else {
      drawImageClipped(GameResources.numSmallImages[sheet], x, y, cell * 11, 0, 11, 13, g);
    }
  }

  public static final void drawTimerDigits(int x, int y, int value, Graphics g) {
    if (value < 0) {
      value = 0;
    }
    String digits = Integer.toString(value);
    int count = digits.length();
    int[] values = new int[count];
    for (int index = 0; index < count; index++) {
      values[index] = Integer.parseInt(digits.substring(index, index + 1));
      // The digits go to fixed screen coordinates 120,160, 13 px apart, using big-sheet cells.
      drawImageClipped(GameResources.numBigImage, 120 + index * 13, 160, values[index] * 13, 0, 13, 14, g);
    }

  }

  public static void drawTextWithNumbers(Graphics g, String text, int x, int y) {
    // Parsing runs only when the first '=' leaves room for two code digits; otherwise the whole
    // text is drawn as one plain line.
    if (text.indexOf("=") != -1 && text.indexOf("=") != text.length() - 1 && text.indexOf("=") != text.length() - 2) {
      int cursorX = x;
      int segmentStart = 0;
      for (int index = 0; index < text.length(); index++) {
        // Only an '=' followed by two more characters can start a code.
        if (text.charAt(index) != '=' || index >= text.length() - 2) {
          continue;
        }
        int code = 0;
        try {
          // Reads the two characters after '=' as a number. Text such as "=-1" or "=ab" gives a
          // code outside 0..29, so it stays in the text.
          code = Integer.parseInt(text.substring(index + 1, index + 3));
        } catch (NumberFormatException _ex) {
          code = -1;
        }
        // Codes 0 to 29 become icons. For example, "Hi=03 you" draws "Hi", face cell 3 (source x
        // 54) and then " you".
        if (code >= 0 && code < 30) {
          String segment = text.substring(segmentStart, index);
          drawTextLine(segment, cursorX, y,
              Graphics.TOP | Graphics.LEFT, -1, g.getColor(), g);
          cursorX += GameResources.smallFont.stringWidth(segment);
          if (code >= 25) {
            // Codes 25 to 29 use coin-sheet cells 5 to 9 (code - 20), 12x12. Lower codes use 18x16
            // cells of the first face sheet.
            drawImageClipped(GameResources.coinImage, cursorX, y, (code - 20) * 12, 0, 12, 12, g);
          } else {
            drawImageClipped(GameResources.faceImages[0], cursorX, y, code * 18, 0, 18, 16, g);
          }
          // The cursor moves by the width of "=00" rather than by the icon width, so the space
          // matches what the code took in measured text.
          cursorX += GameResources.smallFont.stringWidth("=00");
          // The next segment starts after the two code digits. index += 2 plus the loop's ++ jumps
          // past them.
          segmentStart = index + 3;
          index += 2;
        }
      }

      // Draws whatever follows the last code, or the whole text when no code was in range.
      if (segmentStart < text.length()) {
        String rest = text.substring(segmentStart, text.length());
        drawTextLine(rest, cursorX, y,
            Graphics.TOP | Graphics.LEFT, -1, g.getColor(), g);
      }
    } else {
      drawTextLine(text, x, y,
          Graphics.TOP | Graphics.LEFT, -1, g.getColor(), g);
    }
  }

  public static void drawStarRating(Graphics g, int x, int y, int count,
      int max) {
    if (GameResources.emptyImage == null) {
      GameResources.emptyImage = GameUtil.loadImage("/xing.png");
    }
    if (count < 0) {
      count = 0;
    }
    // count is always at least 0 here, so max is always replaced by count. The cap of 15 then
    // limits both.
    if (-1 < count) {
      max = count;
    }
    if (max > 15) {
      max = 15;
    }
    if (count > max) {
      count = max;
    }
    // Stars are grouped in fives, each group with a pair of frames. Counts 1 to 5 use cells 0/1, 6
    // to 10 use cells 2/3, and 11 to 15 use 4/5. For example, count 7 gives (6/5)*2 = 2.
    int cell = (count - 1) / 5;
    cell = cell < 0 ? 0 : cell;
    cell = cell << 1;
    // Alternate three-frame halves use the second frame of the pair, so stars blink.
    if (GameContext.frameTick % 6 < 3) {
      cell++;
    }
    for (int star = 0; star < max; star++) {
      if (star >= count) {
        break;
      }
      // Stars are 11 px apart. A count of 0 draws nothing.
      drawImageClipped(GameResources.emptyImage, x, y, cell * 11, 0, 11, 12, g);
      x += 11;
    }

  }

  public static void drawStarsFromArray(Graphics g, int x, int y, byte count,
      byte[] starTypes) {
    if (GameResources.emptyImage == null) {
      GameResources.emptyImage = GameUtil.loadImage("/xing.png");
    }
    for (int index = 0; index < count; index++) {
      // A zero entry is skipped without moving x, so later stars close up to the left.
      if (starTypes[index] == 0) {
        continue;
      }
      // Entry t selects frame pair t-1, cells (t-1)*2 and (t-1)*2+1. count must not exceed the
      // array length.
      int pair = starTypes[index] - 1;
      int cell = pair << 1;
      if (GameContext.frameTick % 6 < 3) {
        cell++;
      }
      drawImageClipped(GameResources.emptyImage, x, y, cell * 11, 0, 11, 12, g);
      x += 11;
    }

  }

  public static void drawLabeledBox(Graphics g, String text, int x, int y,
      int width, int height, int focusIndex, int fieldIndex) {
    g.setColor(GameResources.colorTextDim);
    // The box starts 4 px right of x. The fill is width-2 wide while the border lines run to
    // x+width+2.
    g.fillRect(x + 4, y + 1, width - 2, height - 2);
    g.setColor(GameResources.colorBorder);
    g.drawLine(x + 4 + 0, y + 1, x + width + 2, y + 1);
    g.drawLine(x + 4 + 0, y + 1, x + 0 + 4, (y + height) - 2);
    g.drawLine(x + width + 2, y + 1, x + width + 2, (y + height) - 2);
    g.setColor(GameResources.colorHighlight);
    g.drawLine(x + 4 + 0, (y + height) - 1, x + width + 2, (y + height) - 1);
    // focusIndex 3 selects the background colour for the text and any other value selects white.
    if (focusIndex == 3) {
      g.setColor(GameResources.colorBackground);
    } else {
      g.setColor(GameResources.colorWhite);
    }
    drawTextLine(text, x + 2 + 4, y,
        Graphics.LEFT | Graphics.TOP, -1, g.getColor(), g);
  }

  public static void drawTextField(Graphics g, String text, int x, int y,
      int width, int height, int fieldIndex, int focusIndex,
      boolean masked, int tick) {
    g.setColor(GameResources.colorTextDim);
    // The box is drawn at fixed x 65 to 168 and is 25 px tall starting one pixel below y.
    g.fillRect(65, y + 1, 103, 23);
    g.setColor(GameResources.colorBorder);
    g.drawLine(65, y + 1, 168, y + 1);
    g.drawLine(65, y + 1, 65, (y + 25) - 2);
    g.drawLine(168, y + 1, 168, (y + 25) - 2);
    g.setColor(GameResources.colorHighlight);
    g.drawLine(65, (y + 25) - 1, 168, (y + 25) - 1);
    if (masked) {
      int textLength = text.length();
      // A masked value is replaced by as many asterisks as it has characters, taken from an
      // 18-character mask string.
      String mask = "******************";
      text = mask.substring(0, textLength);
    }
    if (text == "") {
      // fieldIndex == focusIndex marks the focused field. The cursor blinks when tick%6 is 4 or 5.
      if (fieldIndex == focusIndex && tick % 6 > 3) {
        g.setColor(0xffffff);
        // (y-21)+4+21 is y+4, so an empty focused field shows a 2x17 cursor at x 67.
        g.fillRect(65 + 2, (y - 21) + 4 + 21, 2, 17);
      }
      return;
    }
    if (fieldIndex == focusIndex) {
      if (tick % 6 > 3) {
        // The cursor follows the text width, but text wider than 105 px keeps it at 99. For
        // example, width 120 draws the cursor at 99+67 = 166.
        int cursorX = GameResources.smallFont.stringWidth(text);
        cursorX = cursorX > 105 ? 99 : cursorX;
        g.setColor(0xffffff);
        g.fillRect(cursorX + 61 + 6, (y - 21) + 4 + 21, 2, 17);
      }
      g.setColor(GameResources.colorBackground);
    } else {
      g.setColor(GameResources.colorWhite);
    }
    // Text is clipped to the field interior, x 61 for 105 px and 25 px high from y; the clip is
    // set back to the full screen at the end.
    g.setClip(61, y - 21 + 21, 105, 25);
    if (masked) {
      if (fieldIndex == focusIndex) {
        // The focused field scrolls text that does not fit with the shared marquee (97 px wide
        // when masked, 95 otherwise, pause 2). Unfocused fields draw it unmoved and cut by the
        // clip.
        drawScrollingText(g, text, g.getColor(), g.getColor(), 65 + 2, y - 21 + 21, 105 - 8, (byte) 2, false);
      } else {
        drawTextLine(text, 65 + 2, y - 21 + 21, Graphics.LEFT | Graphics.TOP, -1, g.getColor(), g);
      }
    } else if (fieldIndex == focusIndex) {
      drawScrollingText(g, text, g.getColor(), g.getColor(), 65 + 2, y - 21 + 21, 105 - 10, (byte) 2, false);
    } else {
      drawTextLine(text, 65 + 2, y - 21 + 21, Graphics.LEFT | Graphics.TOP, -1, g.getColor(), g);
    }
    g.setClip(0, 0, 240, 320);
  }

  public static void drawTextLine(String text, int x, int y, int anchor, int outlineColor,
      int color, Graphics g) {
    // All plain text output goes through here and then drawStringAt, which sets the colour and
    // calls drawString.
    drawStringAt(g, text, x, y, anchor, outlineColor, color, 0);
  }

  public static void drawStringAt(Graphics g, String text, int x, int y, int anchor,
      int outlineColor, int color, int outlineStyle) {
    // Null text returns before setColor, so the Graphics colour is left as it was.
    if (text == null) {
      return;
    }
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  public static final void drawColoredLines(int x, int y, String[] parts,
      int[] colors, Graphics g) {
    String drawn = "";
    for (byte index = 0; index < parts.length; index++) {
      if (index == 0) {
        drawTextLine(parts[index], 10, y, Graphics.TOP | Graphics.LEFT,
            -1, colors[index], g);
      } else {
        // Each part starts at 10 plus the width of all earlier parts joined together. For example,
        // parts "HP:" and "50" draw "50" at 10 + width("HP:").
        drawTextLine(parts[index], 10 + GameResources.smallFont.stringWidth(drawn), y,
            Graphics.TOP | Graphics.LEFT, -1, colors[index], g);
      }
      drawn = drawn + parts[index];
    }

  }

  public static void drawStringList(Graphics g, String[] lines, int x, int y,
      int color, int first, int count) {
    if (lines == null) {
      return;
    }
    int lineX = x;
    int lineY = y;
    // count is the row count from first. A negative count gives an end of 0, so nothing is drawn.
    // The end is capped at the array length.
    int end = count < 0 ? 0 : first + count;
    if (end >= lines.length) {
      end = lines.length;
    }
    // Rows are placed fontHeight apart from y, one per array entry from first up to end.
    for (int index = first; index < end; index++) {
      drawTextLine(lines[index], lineX, lineY,
          Graphics.TOP | Graphics.LEFT, -1, color, g);
      lineY += GameResources.fontHeight;
    }

  }

  public static int drawStringListHeight(Graphics g, String[] lines, int x,
      int y) {
    if (lines != null) {
      int rows = 13;
      int lineY = y;
      // Each entry is wrapped with a 13-px margin in one fixed colour. The next entry starts below
      // all wrapped lines of the previous one. A null array returns y unchanged.
      for (int index = 0; index < lines.length; index++) {
        rows = drawWrappedText(lines[index], 13, lineY, 14327619, g);
        lineY += rows * GameResources.fontHeight;
      }

      y = lineY;
    }
    return y;
  }

  public static int drawWrappedText(String text, int margin, int y, int color,
      Graphics g) {
    // Text width is the 240 px screen minus the margin on each side.
    int width = 240 - (margin << 1);
    // A '|' in the text forces a line break in addition to wrapping by width. For example, margin
    // 13 gives a 214-px line width.
    String lines[] = TextUtil.splitByCharAndWidth(text, width, '|');
    if (lines == null) {
      return 0;
    }
    byte row = 0;
    for (byte index = 0; null != lines && index < lines.length; index++) {
      row = index;
      drawTextLine(lines[index], margin, y + row * GameResources.fontHeight,
          Graphics.TOP | Graphics.LEFT, -1, color, g);
    }

    // Returns the number of lines drawn, or 0 when the split gives null, so callers can move down
    // by that many rows.
    return lines.length;
  }

  public static void drawWrappedLines(String text, int x, int y, int width,
      int anchor, int outlineColor, int color, Graphics g) {
    // Rows are placed fontHeight apart with the caller's anchor, so the block can be centred or
    // right-aligned.
    String lines[] = TextUtil.wrapByWidth(text, width);
    byte count = (byte) lines.length;
    for (byte index = 0; index < count; index++) {
      drawTextLine(lines[index], x, y + GameResources.fontHeight * index,
          anchor, -1, color, g);
    }

  }

  public static void drawSegmentedBar(int x, int y, int width, int height, int borderHeight,
      int borderWidth, int fillColor, int borderColor,
      Graphics g) {
    // With no border sizes, only the fill is drawn. A border colour of -1 skips the border. The
    // fill needs fillColor > 1.
    if (borderHeight == 0 && borderWidth == 0 && fillColor > -1) {
      g.setColor(fillColor);
      g.fillRect(x, y, width, height);
      return;
    }
    if (borderColor > -1) {
      g.setColor(borderColor);
      // The side columns are borderWidth wide and run the full height. The top and bottom rows fit
      // between them. For example, width 100 and borderWidth 12 give 76-px rows.
      g.fillRect((x + width) - borderWidth, y, borderWidth, height);
      g.fillRect(x, y, borderWidth, height);
      if (borderHeight > 0) {
        g.fillRect(x + borderWidth, y, width - (borderWidth << 1), borderHeight);
        g.fillRect(x + borderWidth, (y + height) - borderHeight, width - (borderWidth << 1), borderHeight);
      }
    }
    if (fillColor > 1) {
      g.setColor(fillColor);
      // The fill is inset by the border sizes on all sides.
      g.fillRect(x + borderWidth, y + borderHeight, width - (borderWidth << 1), height - (borderHeight << 1));
    }
  }

  public static void drawScreenFrame(int x, int y, int width, int height, Graphics g) {
    g.setColor(1717786);
    // Two nested outlines frame the body between the 28-px header and the 24-px footer. The outer
    // one covers y 29 to 296.
    g.drawRect(0 + 1, 0 + 30, 240 - 3, 320 - 55);
    g.setColor(7187845);
    g.drawRect(0, 0 + 29, 240 - 1, 320 - 53);
  }

  public static final void drawBoxWithShadow(int x, int y, int width, int height,
      int innerColor, Graphics g) {
    // A raised box in fixed outline and middle colours. The caller picks the inner colour, and a
    // negative one leaves only two layers.
    drawRaisedBox(g, x, y, width, height, 1711926, 7186861, innerColor);
  }

  public static final void drawPlainBox(int x, int y, int width, int height,
      Graphics g) {
    // Zero border sizes make drawSegmentedBar fill one solid rectangle, with no outline.
    drawSegmentedBar(x, y, width, height, 0, 0, 2048595, -1, g);
  }

  public static final void drawBoxBorder(int x, int y, int width, int height,
      int style, Graphics g) {
    // Draws the same box as drawPanelWithHeader, whatever style is passed.
    drawPanelWithHeader(x, y, width, height, g);
  }

  public static final void drawPanelFrame(int x, int y, int width, int height, int fillColor,
      Graphics g) {
    // The fill is one pixel wider than width. The two outlines then sit on the edge and one pixel
    // outside it.
    drawFilledPanel(x, y, width + 1, height, fillColor, g);
    g.setColor(4293557);
    g.drawRect(x, y, width, height);
    g.setColor(2370074);
    g.drawRect(x - 1, y - 1, width + 2, height + 2);
    Image corners = GameResources.smallBoxTop1;
    int frameHeight = height + 5;
    int frameWidth = width + 5;
    int frameY = y - 2;
    int frameX = x - 2;
    // Four 6x6 corner pieces come from the quadrants of smallBoxTop1: (0,0) top-left, (0,6)
    // bottom-left, (6,0) top-right and (6,6) bottom-right. They are placed on a frame 2 px outside
    // the box.
    drawImageRegionFlipped(g, corners, 0, 0, 6, 6, frameX, frameY, false, false);
    drawImageRegionFlipped(g, corners, 0, 6, 6, 6, frameX, frameY + frameHeight - 6, false, false);
    drawImageRegionFlipped(g, corners, 6, 0, 6, 6, frameX + frameWidth - 6, frameY, false, false);
    drawImageRegionFlipped(g, corners, 6, 6, 6, 6, frameX + frameWidth - 6, frameY + frameHeight - 6, false, false);
  }

  public static void drawPanelWithHeader(int x, int y, int width, int height,
      Graphics g) {
    drawRaisedBox(g, x, y, width, height, 1856105, 1217980, 1856105);
    // Cloud corners are added only to panels taller than 40 px; shorter boxes stay plain.
    if (height > 40) {
      drawTiledImage(GameResources.cloudImage, x + 1 + 1,
          y + 1 + 1, width - 2 - 1,
          height - 4, g);
    }
  }

  public static final void drawFilledPanel(int x, int y, int width, int height,
      int fillColor, Graphics g) {
    if (fillColor > -1) {
      g.setColor(fillColor);
      // A negative fillColor skips the fill and keeps only the border.
      g.fillRect(x, y, width, height);
    }
    g.setColor(ColorPalette.borderColor);
    // The border's height argument is height rather than height-1, so it covers height+1 rows, one
    // more than the fill.
    g.drawRect(x, y, width - 1, height);
  }

  public static void drawOptionList(Graphics g, String[] options, int selected) {
    int boxWidth = 0;
    int boxHeight = options.length * GameResources.fontHeight + 20;
    for (int index = 0; index < options.length; index++) {
      int labelWidth = GameResources.smallFont.stringWidth(options[index]);
      // boxWidth is set to the measured width plus 20 without keeping the plain maximum. A later
      // label can compare against this padded value.
      if (labelWidth > boxWidth) {
        boxWidth = labelWidth + 2 + 18;
      }
    }

    boxWidth += 20;
    // Shift binds looser than minus, so this is (240 - boxWidth) / 2, centring the box. For
    // example, boxWidth 120 gives x 60.
    int boxX = 240 - boxWidth >> 1;
    int boxY = 320 - boxHeight >> 1;
    drawPlainBox(boxX, boxY, boxWidth, boxHeight, g);
    int innerHeight = boxHeight;
    int innerWidth = boxWidth - 24;
    int innerY = boxY;
    int innerX = boxX + 12;
    g.setColor(5860435);
    // Three outlines a pixel apart and a bordered bar surround the plain box, and drawTopBorder
    // adds the decorated top and bottom edges last.
    g.drawRect(innerX - 13, innerY - 7, innerWidth + 25, innerHeight + 13);
    g.setColor(7439203);
    g.drawRect(innerX - 13, innerY - 6, innerWidth + 25, innerHeight + 11);
    g.setColor(1127210);
    g.drawRect(innerX - 13, innerY - 8, innerWidth + 25, innerHeight + 15);
    drawSegmentedBar(innerX - 12, innerY - 5, innerWidth + 24, innerHeight + 10, 5, 12, 2313322, 4616839, g);
    g.setColor(4616839);
    g.drawRect(innerX + 1, innerY + 1, innerWidth - 3, innerHeight - 3);
    drawTopBorder(boxX, boxY, boxWidth, boxHeight, g);
    for (int row = 0; row < options.length; row++) {
      // The selected row gets a full-width highlight bar behind its text. Every label is drawn in
      // white 15 px from the box edge.
      if (selected == row) {
        g.setColor(2239294);
        g.fillRect(boxX + 13, boxY + 10 + row * GameResources.fontHeight, boxWidth - 26, GameResources.fontHeight);
      }
      drawTextLine(options[row], boxX + 15, boxY + 10 + row * GameResources.fontHeight,
          Graphics.LEFT | Graphics.TOP, -1, 0xffffff, g);
    }

  }

  public static void drawTopBorder(int x, int y, int width, int height, Graphics g) {
    if (GameResources.smallBoxTop == null) {
      GameResources.smallBoxTop = GameUtil.loadImage("ui/smallBoxTop.png");
    }
    // The end caps come from smallBoxTop2: source x 0 on the left and x 50 on the right, each
    // 34x21, placed 13 px above the box top.
    drawImageClipped(GameResources.smallBoxTop2, x - 11, y - 13, 0, 0, 34, 21, g);
    drawImageClipped(GameResources.smallBoxTop2, (x + width) - 23, y - 13, 50, 0, 34, 21, g);
    // The bottom edge reuses the same pieces flipped vertically, and the bottom-right one is also
    // mirrored horizontally.
    drawImageRegionFlipped(g, GameResources.smallBoxTop2, 0, 0, 34, 21, x - 11, y + height - 13, false, true);
    drawImageRegionFlipped(g, GameResources.smallBoxTop2, 0, 0, 34, 21, (x + width) - 23, y + height - 13, true, true);
    // Fills between the 23 px end caps with 17 px tiles, then adds one partial tile for the
    // remainder. For example, width=100 gives 3 tiles and 3 px.
    int tiles = (width - 46) / 17;
    int rest = (width - 46) % 17;
    for (byte tile = 0; tile < tiles; tile++) {
      // The tiles use the 17-px strip at source x 34 and start 23 px in from the left edge.
      drawImageClipped(GameResources.smallBoxTop2, x + 23 + tile * 17, y - 13, 34, 0, 17, 21, g);
    }

    for (byte tile = 0; tile < tiles; tile++) {
      drawImageRegionFlipped(g, GameResources.smallBoxTop2, 34, 0, 17, 21, x + 23 + tile * 17, y + height - 13, true, true);
    }

    if (rest > 0) {
      drawImageClipped(GameResources.smallBoxTop2, x + 23 + tiles * 17, y - 13, 34, 0, rest, 21, g);
      drawImageRegionFlipped(g, GameResources.smallBoxTop2, 34, 0, rest, 21, x + 23 + tiles * 17, y + height - 13, true, true);
    }
  }

  public static final void drawHighlightedLabel(Graphics g, String label, int panelX,
      int y, int panelWidth, int panelHeight, int tabX, int tabWidth,
      int tabHeight, boolean selected, boolean focused,
      boolean showPanel) {
    // The tab is drawn first and then, if wanted, the panel under it, whose top line covers the
    // tab's lower edge.
    drawButtonBackground(g, selected, focused, tabX, y, tabWidth, tabHeight, label, -1);
    int outerColor = 2106687;
    int middleColor = 989463;
    int innerColor = 989463;
    int fillColor = 2449036;
    // Both branches give the same fill colour, so panelHeight does not change what is drawn.
    if (panelHeight < 160) {
      fillColor = 2449036;
    }
    if (selected || showPanel) {
      g.setColor(3226458);
      // When the panel shows, a separator line and a 2-px band join the tab to the frame below,
      // which starts at y + tabHeight + 2.
      g.drawLine(panelX, (y + tabHeight) - 1, panelX + panelWidth, (y + tabHeight) - 1);
      g.setColor(1527704);
      g.fillRect(panelX, y + tabHeight, panelWidth, 2);
      drawTripleFrame(g, panelX, y + tabHeight + 2, panelWidth, panelHeight, outerColor, middleColor, innerColor, fillColor);
    }
  }

  public static void drawButtonBackground(Graphics g, boolean selected,
      boolean focused, int x, int y,
      int width, int height, String label,
      int customColor) {
    int outerColor = 2106687;
    int innerColor = 1788253;
    int fillColor = 1856105;
    int selectedOuter = 2106687;
    int selectedMiddle = 1217980;
    int selectedInner = 4683631;
    int selectedFill = 1217980;
    int textColor = 11064016;
    int selectedTextColor = 13564394;
    if (customColor > -1) {
      textColor = customColor;
    }
    // The clip is exactly height tall while the frames below are height+6 tall, so their bottom
    // edges are cut off and the tab looks open toward the panel.
    g.setClip(x, y, width + 2, height);
    if (selected) {
      drawTripleFrame(g, x, y, width, height + 6, selectedOuter, selectedMiddle, selectedInner, selectedFill);
      // Anchor 33 (BOTTOM | HCENTER) centres the label and sets its baseline area one pixel above
      // the tab's bottom.
      drawStringAt(g, label, x + (width >> 1), (y + height) - 1, 33, -1,
          selectedTextColor, 0);
      if (focused) {
        // Only a tab that is both selected and focused gets the animated style-1 corner marks.
        drawCornerFrame(x, y + 1, width, height - 1, (byte) 1, g);
      }
    } else {
      drawFilledFrame(g, x, y + 1, width, height + 6, outerColor, innerColor, fillColor);
      drawStringAt(g, label, x + (width >> 1), (y + height) - 1, 33, -1,
          textColor, 0);
    }
    // Resets to the full screen, not to the clip that was set before the call.
    resetClip(g);
  }

  public static void drawButtonFrame(Graphics g, int x, int y,
      int width, int height) {
    // The frame starts one pixel below y, matching the unselected tab in drawButtonBackground.
    drawFilledFrame(g, x, y + 1, width, height, 2106687, 989463, 2582683);
  }

  private static int drawGoldValue(Graphics g, long amount, int x, int y,
      boolean alignRight, int color) {
    int totalWidth = 0;
    if (GameResources.coinImage == null) {
      GameResources.setCoinImageLoaded(true);
    }
    // The amount is split into hundreds and a remainder, each followed by a 12-px coin icon (cell
    // 0 and cell 1). For example, 1234 draws "12", cell 0, "34", cell 1.
    long hundreds = amount / 100L;
    long units = amount % 100L;
    int hundredsWidth = 0;
    int unitsWidth = 0;
    int drawX = x;
    // The hundreds group is drawn only when positive, so 50 shows just "50" with cell 1. A
    // negative amount gives a negative remainder, draws nothing and returns 0.
    if (hundreds > 0L) {
      hundredsWidth = GameResources.smallFont.stringWidth(String.valueOf(hundreds));
      if (alignRight) {
        // With right alignment, drawX moves left by both groups' widths before drawing, so the
        // group ends at x.
        drawX -= hundredsWidth + 12;
      }
      // The returned width includes 12 px for each coin icon drawn. With alignRight set, the whole
      // group is right-aligned to x.
      totalWidth += hundredsWidth + 12;
    }
    if (units >= 0L) {
      unitsWidth = GameResources.smallFont.stringWidth(String.valueOf(units));
      if (alignRight) {
        drawX -= unitsWidth + 12;
      }
      totalWidth += unitsWidth + 12;
    }
    if (hundreds > 0L) {
      drawTextLine(String.valueOf(hundreds), drawX, y,
          Graphics.TOP | Graphics.LEFT, -1, color, g);
      drawImageClipped(GameResources.coinImage, drawX + hundredsWidth, y + 3, 0, 0, 12, 12, g);
      // The remainder starts after the hundreds text and its coin icon.
      drawX += hundredsWidth + 12;
    }
    if (units >= 0L) {
      drawTextLine(String.valueOf(units), drawX, y,
          Graphics.TOP | Graphics.LEFT, -1, color, g);
      drawImageClipped(GameResources.coinImage, drawX + unitsWidth, y + 3, 12, 0, 12, 12, g);
    }
    return totalWidth;
  }

  public static int drawGoldAmount(Graphics g, long amount, int x, int y,
      boolean alignRight) {
    // Draws left-aligned in a fixed colour and returns the total width for the caller's layout.
    return drawGoldValue(g, amount, x, y, false, 7590856);
  }

  public static void drawItemIcon(Image image, int value, int x, int y,
      byte type, int color, Graphics g) {
    // Forwards with no image and no label, so only the value and any built-in icon are drawn.
    drawItemValue(null, value, x, y, type, color, g, null);
  }

  public static void drawItemValue(Image image, int value, int x, int y,
      byte type, int color, Graphics g, String label) {
    if (color == -1) {
      // -1 means the default colour, white.
      color = 0xffffff;
    }
    if (GameResources.coinImage == null) {
      GameResources.setCoinImageLoaded(true);
    }
    // Types 1 and 2 show two value groups with their own coin cells: 4 and 5 for type 1, 2 and 3
    // for type 2. Type 0 uses drawGoldValue. Type 5 shows a label, the value and an optional
    // image. Any other type except -1 shows statLabels[type] and the value.
    if (type == 2 || type == 1) {
      long hundreds = value / 100;
      // Subtracting hundreds * 100 gives the same remainder as value % 100.
      long units = (int) (value - hundreds * 100L);
      int hundredsWidth = 0;
      int unitsWidth = 0;
      if (hundreds > 0L) {
        hundredsWidth = GameResources.smallFont.stringWidth(String.valueOf(hundreds));
      }
      if (units >= 0L) {
        unitsWidth = GameResources.smallFont.stringWidth(String.valueOf(units));
      }
      int coinCell = type != 2 ? 4 : 2;
      if (hundreds > 0L) {
        int iconX = x + hundredsWidth;
        drawTextLine(String.valueOf(hundreds), x, y,
            Graphics.TOP | Graphics.LEFT, -1, color, g);
        drawImageClipped(GameResources.coinImage, iconX, y + 3, coinCell * 12, 0, 12, 12, g);
      }
      if (units >= 0L) {
        // The remainder group starts after the hundreds text plus its 12-px icon, but only when
        // the hundreds group was drawn.
        int unitsX = x + hundredsWidth + (hundreds > 0L ? 12 : 0);
        drawTextLine(String.valueOf(units), unitsX, y,
            Graphics.TOP | Graphics.LEFT, -1, color, g);
        drawImageClipped(GameResources.coinImage, unitsX + unitsWidth, y + 3, (coinCell + 1) * 12, 0, 12, 12, g);
      }
    } else if (type == 0) {
      drawGoldValue(g, value, x, y, false, 7590856);
    } else if (type == 5) {
      String text;
      if (label != null) {
        text = label + ":";
      } else {
        // Without a label, type 5 takes its text from statLabels[5].
        text = GameTables.statLabels[type];
      }
      text = text + String.valueOf(value);
      drawTextLine(text, x, y, Graphics.TOP | Graphics.LEFT, -1, color, g);
      if (image != null) {
        drawImageClipped(image, x + GameResources.smallFont.stringWidth(text), y + 3, 0, 0, image.getWidth(), image.getHeight(), g);
      }
    } else if (type != -1) {
      String text = GameTables.statLabels[type] + String.valueOf(value);
      drawTextLine(text, x, y,
          Graphics.TOP | Graphics.LEFT, -1, color, g);
      int coinCell = 0;
      // Only types 4, 13, 14, 16 and 19 add an icon after the text (coin cells 6 to 10); for the
      // other types only the text is drawn.
      if (type == 4) {
        coinCell = 6;
      } else if (type == 13) {
        coinCell = 7;
      } else if (type == 14) {
        coinCell = 8;
      } else if (type == 16) {
        coinCell = 9;
      } else if (type == 19) {
        coinCell = 10;
      }
      if (coinCell != 0) {
        drawImageClipped(GameResources.coinImage, x + GameResources.smallFont.stringWidth(text), y + 3, coinCell * 12, 0, 12, 12, g);
      }
    }
  }

  public static void drawSliderTrack(Graphics g, int page, int pageCount, int x, int y,
      boolean unusedFlag) {
    // A page count below 1 draws nothing.
    if (pageCount < 1) {
      return;
    }
    // bounce runs 0, 1, 2 with the frame, pushing both arrows outward by that many pixels to
    // animate them.
    int bounce = GameContext.frameTick % 3;
    drawNumber(120 - 10, y, page + 1, g);
    drawNumber(120 + 10, y, pageCount, g);
    g.setColor(ColorPalette.white);
    // A short slanted line at x 120 to 125 separates the page number, left of centre, from the
    // page count, right of centre.
    g.drawLine(120, y + 5, 125, y);
    drawArrowTriangle(g, 120 - 23, y, (byte) 2, bounce,
        7590856);
    drawArrowTriangle(g, 120 + 26, y, (byte) 3, bounce,
        7590856);
  }

  public static void drawCounterValue(Graphics g, int value, int x, int y,
      boolean unusedFlag) {
    y += 4;
    // The value is drawn 18 px right of the given x and 4 px lower, so the left arrow lands on the
    // original x.
    x += 18;
    int bounce = GameContext.frameTick % 3;
    drawNumber(x, y, value, g);
    drawArrowTriangle(g, x - 18, y, (byte) 2, bounce,
        7590856);
    // The right arrow is placed after the digits at 5 px each. For example, a 3-digit value puts
    // it 15 + 18 px right of the number's start.
    drawArrowTriangle(g, x + 18 + Integer.toString(value).length() * 5,
        y, (byte) 3, bounce, 7590856);
  }

  public static void drawArrowTriangle(Graphics g, int x, int y, byte direction,
      int offset, int color) {
    g.setColor(color);
    // Direction 0 points up, 1 down, 2 left and 3 right. offset moves each triangle away from its
    // resting point, and any other direction only sets the colour.
    switch (direction) {
      case 0:
        g.fillTriangle(x, y - offset, x - 5, (y + 5) - offset, x + 5, (y + 5) - offset);
        break;

      case 1:
        g.fillTriangle(x + 3, y + 5 + offset, x - 2, y + offset, x + 8, y + offset);
        break;

      case 2:
        g.fillTriangle(x - offset, y + 7, x - offset, y, (x - 5) - offset, y + 3);
        break;

      case 3:
        g.fillTriangle(x + offset, y + 7, x + offset, y, x + 5 + offset, y + 3);
        break;
    }
  }

  public static void drawPairedFooter(byte leftIndex, byte rightIndex, Graphics g) {
    // An index of -1 hides that side's button. Any other index selects a label from
    // GameResources.menuLabels.
    if (leftIndex == -1) {
      drawFooterButtons(null, GameResources.menuLabels[rightIndex], g);
    } else if (rightIndex == -1) {
      drawFooterButtons(GameResources.menuLabels[leftIndex], null, g);
    } else {
      drawFooterButtons(GameResources.menuLabels[leftIndex], GameResources.menuLabels[rightIndex], g);
    }
  }

  public static void drawFooterButtons(String leftLabel, String rightLabel, Graphics g) {
    g.setColor(1911107);
    // The footer is a 24-px strip at the bottom of the screen. The left label is anchored at x 0
    // and the right label at x 240, with right alignment.
    g.fillRect(0, 320 - 24, 240, 24);
    if (leftLabel != null) {
      drawFooterLabel(0, 320 - 24, leftLabel, g, (byte) 0);
    }
    if (rightLabel != null) {
      drawFooterLabel(240, 320 - 24, rightLabel, g, (byte) 1);
    }
  }

  public static void drawFooterLabel(int x, int y, String label, Graphics g,
      byte align) {
    GameResources.smallFont.stringWidth(label);
    // Forwards to drawTopBar, which draws the label without the highlight.
    drawTopBar(label, x, y, g, align);
  }

  public static void drawFooterLabelRight(int x, int y, String label, Graphics g,
      byte align) {
    GameResources.smallFont.stringWidth(label);
    // Draws the same way as drawFooterLabel; the two methods only differ in name.
    drawTopBar(label, x, y, g, align);
  }

  public static void drawSplitFooter(int y, String leftLabel, String rightLabel, Graphics g) {
    // With both labels, the left one ends 2*charWidth left of centre and the right one starts
    // 2*charWidth right of centre. A single label is centred on x 120.
    int offset = GameResources.charWidth << 1;
    if (null != rightLabel && null != leftLabel) {
      drawFooterLabelRight(120 - offset, y, leftLabel, g, (byte) 1);
      drawFooterLabelRight(120 + offset, y, rightLabel, g, (byte) 0);
    } else if (null != leftLabel || null != rightLabel) {
      drawFooterLabelRight(120, y, leftLabel == null ? rightLabel : leftLabel, g, (byte) 2);
    }
  }

  private static void drawTopBar(String label, int x, int y, Graphics g,
      byte align) {
    // Draws a boxed label with the highlight turned off.
    drawTextSegment(label, x, y, g, align, false);
  }

  public static void drawTextSegment(String label, int x, int y, Graphics g, byte align,
      boolean highlighted) {
    // 120 - (120 - x) equals x, so left alignment starts the box at x.
    int boxX = 120 - (120 - x);
    int boxY = y;
    int boxHeight = GameResources.fontHeight;
    int boxWidth = GameResources.smallFont.stringWidth(label) + 12;
    // Alignment 1 right-aligns to x with a minimum box x of 6. Alignment 2 centres on x. Any other
    // value left-aligns at x.
    if (align == 1) {
      // For example, a 40-px label gives boxWidth 52. Right-aligned at x=240 the box starts at
      // 186.
      boxX = x - boxWidth - 2;
      if (boxX < 6) {
        boxX = 6;
      }
    }
    if (align == 2) {
      boxX = x - (boxWidth >> 1) + 2;
    }
    // An outer raised box with a bevel box inset 3 px, then the label centred on the box with
    // anchor TOP | HCENTER.
    drawRaisedBox(g, boxX, boxY + 1, boxWidth, boxHeight, 1395048, 11845317, 1993368);
    drawBevelBox(g, boxX + 3, (boxY + 1) + 3, boxWidth - 5, boxHeight - 5, 2309705, 2575701, 3101277);
    int outlineColor = 2309705;
    int textColor = 16775065;
    if (highlighted) {
      outlineColor = 13063507;
    }
    drawStringAt(g, label, boxX + (boxWidth >> 1), boxY + 1, Graphics.TOP | Graphics.HCENTER, outlineColor, textColor, 1);
  }

  public static void drawTextBubble(String label, int x, int y, Graphics g,
      byte align, boolean highlighted) {
    int boxY = y;
    int boxHeight = GameResources.fontHeight;
    int boxWidth = GameResources.smallFont.stringWidth(label) + 12;
    // The bubble is centred on screen x 120 whatever x and align are.
    int boxX = 120 - (boxWidth >> 1) + 2;
    if (!highlighted) {
      drawRaisedBox(g, boxX, boxY + 1, boxWidth, boxHeight, 1395048, 11845317, 1993368);
      drawBevelBox(g, boxX + 3, (boxY + 1) + 3, boxWidth - 5, boxHeight - 5, 2309705, 2575701, 3101277);
    } else {
      drawRaisedBox(g, boxX, boxY + 1, boxWidth, boxHeight, 1395048, 11845317, 1993368);
      // Highlighting only changes the inner bevel's fill colour, compared with the plain bubble.
      drawBevelBox(g, boxX + 3, (boxY + 1) + 3, boxWidth - 5, boxHeight - 5, 2309705, 2575701, 16711680);
    }
    int outlineColor = 2309705;
    int textColor = 16775065;
    if (highlighted) {
      outlineColor = 13063507;
    }
    drawStringAt(g, label, boxX + (boxWidth >> 1), y + 1, Graphics.TOP | Graphics.HCENTER, outlineColor, textColor, 1);
  }

  public static void drawTitleScreen(String title, Graphics g) {
    // Two frames from FrameRenderer: a full-height body frame and a header frame across the top,
    // both extending a few pixels off screen.
    FrameRenderer.getInstance().drawFrame((byte) 1, 0 - 6, 0 - 6, 252, 320 - 15);
    FrameRenderer.getInstance().drawFrame((byte) 0, 0 - 10, 0 - 4, 260, 40 - 6);
    // The title image is centred at x 120 with its top 18 px above the screen, so only its lower
    // part shows behind the title text.
    g.drawImage(GameResources.fontLightImage, 120, -18, Graphics.TOP | Graphics.HCENTER);
    drawStringAt(g, title, 120, 0 + 2, Graphics.TOP | Graphics.HCENTER, 21564, 0xffffff, 1);
    drawFooterButtons(GameResources.menuLabels[0], GameResources.menuLabels[1], g);
  }

  public static void drawTitleWithPanel(String title, int panelY, Graphics g) {
    FrameRenderer.getInstance().drawFrame((byte) 0, 0 - 10, 0 - 4, 260, 40 - 6);
    // The body frame starts at panelY and ends 20 px above the bottom of the screen.
    FrameRenderer.getInstance().drawFrame((byte) 1, 0 - 6, panelY, 252, 320 - panelY - 20);
    g.drawImage(GameResources.fontLightImage, 120, -18, Graphics.TOP | Graphics.HCENTER);
    drawStringAt(g, title, 120, 0 + 2, Graphics.TOP | Graphics.HCENTER, 0, 0xffffff, 1);
    drawFooterButtons(GameResources.menuLabels[0], GameResources.menuLabels[1], g);
  }

  public static void drawScreenWithHeader(String title, String leftLabel, String rightLabel,
      Graphics g) {
    drawHeaderBar(0, 0, title, g);
    g.setColor(2048595);
    // The body fill runs from the 28-px header to the 24-px footer, 268 px high.
    g.fillRect(0, 0 + 28, 240, 320 - 28 - 24);
    drawScreenBorder(g);
    drawFooterButtons(leftLabel, rightLabel, g);
  }

  public static void drawHeaderScreen(String title, Graphics g) {
    drawScreenWithHeader(title, GameResources.menuLabels[0], GameResources.menuLabels[1], g);
  }

  public static void drawCardPanel(Graphics g, String title, int x, int y, int width, int height) {
    // The body box starts 28 px below y.
    drawBoxWithShadow(x, y + 28, width, height - 28, 2713755, g);
    if (title != null) {
      // The title box is two lines tall and centred on y+10. The title text is centred over the
      // same point.
      drawBoxWithShadow(x, y + 10 - GameResources.fontHeight, width, GameResources.fontHeight << 1, 2713755, g);
      drawTextLine(title, x + width / 2, y + 10 - (GameResources.fontHeight >> 1),
          Graphics.HCENTER | Graphics.TOP, -1, 14327619, g);
    }
    drawPairedFooter((byte) 0, (byte) 1, g);
  }

  public static void drawTitle(String title, Graphics g) {
    // Draws the body first so the header bar and footer paint over its edges.
    drawPlainBox(0, 0 + 28, 240, 320 - 28 - 24, g);
    drawHeaderBar(0, 0, title, g);
    drawPairedFooter((byte) 0, (byte) 1, g);
  }

  private static void drawHeaderBar(int x, int y, String title, Graphics g) {
    g.setColor(2200036);
    // The header is a fixed 240x28 bar at the top of the screen, with white lines on its first and
    // last rows.
    g.fillRect(0, 0, 240, 28);
    g.setColor(0xffffff);
    g.drawLine(0, 0, 240, 0);
    g.drawLine(0, 27, 240, 27);
    // Draws btbjImage into the four corners of the bar, mirrored as drawTiledImage does.
    drawTiledImage(GameResources.btbjImage, 0, 0, 240, 28, g);
    g.setColor(2304575);
    g.fillRect(30, 2, 180, 23);
    g.setColor(989977);
    g.drawRect(29, 3, 180, 20);
    // 9x23 end caps from dialogTopImage sit at x 21 and x 209 on either side of the 180-px title
    // plate.
    drawImageClipped(GameResources.dialogTopImage, 21, 2, 0, 0, 9, 23, g);
    drawImageClipped(GameResources.dialogTopImage, 209, 2, 9, 0, 9, 23, g);
    drawStringAt(g, title, 120, 4, Graphics.TOP | Graphics.HCENTER, 4543563, 15264489, 1);
  }

  public static void drawHeaderOnly(String title, Graphics g) {
    drawHeaderBar(0, 0, title, g);
  }

  public static void drawFooterText(String text, Graphics g) {
    // Anchor 33 (BOTTOM | HCENTER) centres the text with its bottom 2 px above the screen edge.
    drawTextLine(text, 120, 320 - 2, 33, -1, 7590856, g);
  }

  public static void drawFrameSlot(Graphics g, Image image, int x, int y, int colorIndex) {
    if (colorIndex != -1) {
      // The index selects one colour from ChoiceOptions.frameColors and draws a 16x16 bevel box
      // with outline, body and fill all in that colour. -1 skips the box.
      int color = ChoiceOptions.frameColors[colorIndex];
      drawBevelBox(g, x, y, 16, 16, color, color, color);
    }
    if (image != null) {
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void drawTile(int x, int y, short resId, Graphics g) {
    if (resId == -1) {
      g.setColor(ColorPalette.borderColor);
      // -1 draws an empty outline; drawRect with size 10 covers 11x11 pixels.
      g.drawRect(x, y, 10, 10);
      return;
    } else {
      // Passes the low four bits and then the next four bits of resId to the image loader. For
      // example, 0x23 passes 3 and 2.
      GameResources.imageLoader.drawCell(g, resId & 0xf, resId >> 4 & 0xf, x, y, false, false);
      return;
    }
  }

  public static void drawSmallIconTile(int x, int y, int index, Graphics g) {
    // levels[index] chooses a 16-px cell of tempImage (source x = level * 16). -1 draws nothing.
    if (GameTables.levels[index] != -1) {
      drawImageClipped(GameResources.tempImage, x, y, GameTables.levels[index] << 4, 0, 16, 16, g);
    }
  }

  public static void drawSlotBox(int x, int y, Graphics g)
    
  {
    // Every plain, toggle and pressed slot shares drawPlainSlotFrame and differs only in colours.
    drawPlainSlotFrame(x, y, 2314825, 4087640, 4087640, 2832955, g);
  }

  public static void drawSlotHighlight(int x, int y, Graphics g, byte style)  {
    g.setColor(GameResources.colorPalette[5]);
    // A 16x16 fill one pixel in from x,y, with two outlines in one rarity colour on top of it.
    g.fillRect(x + 0 + 1, y + 1, 16, 16);
    g.setColor(GameResources.rarityColors[6]);
    g.drawRect(x + 1, y + 1, 16, 16);
    g.drawRect(x + 2, y + 2, 14, 14);
  }

  public static void drawFrameSlot(int x, int y, Graphics g) {
    drawBevelBox(g, x, y, 20, 20, 2309202, 4083807, 1054748);
  }

  public static void drawToggleSlot(int x, int y, int bodyColor, int ringColor, boolean enabled,
    Graphics g) {
    // The enabled state only changes the innermost fill colour.
    drawPlainSlotFrame(x, y, 2314825, bodyColor, ringColor, enabled ? 2832955 : 8857124, g);
  }

  public static void drawPressedSlot(int x, int y, Graphics g)
    {
    drawPlainSlotFrame(x, y, 661785, 4584700, 2524810, 1583398, g);
  }

  private static void drawPlainSlotFrame(int x, int y, int outlineColor,
      int bodyColor, int ringColor, int innerColor, Graphics g) {
    g.setColor(outlineColor);
    // The same notched-corner shape as drawBevelBox at a fixed 20x20 size, plus a ring layer that
    // shows at the corners between the body and the inner fill.
    g.drawRect(x + 1, y, 17, 19);
    g.drawRect(x, y + 1, 19, 17);
    g.setColor(bodyColor);
    g.fillRect(x + 2, y + 1, 16, 18);
    g.fillRect(x + 1, y + 2, 18, 16);
    g.setColor(ringColor);
    g.drawRect(x + 5, y + 1, 9, 17);
    g.drawRect(x + 1, y + 5, 17, 9);
    g.setColor(innerColor);
    g.fillRect(x + 2, y + 3, 16, 14);
    g.fillRect(x + 3, y + 2, 14, 16);
  }

  public static void drawTimeHms(long millis, Graphics g, int x,
      int y) {
    // A negative time draws nothing, not even the side image.
    if (millis < 0L) {
      return;
    }
    // For example, 3725000 ms is 3725 s, shown as 01:02:05.
    int totalSeconds = (int) (millis / 1000L);
    int seconds = totalSeconds % 60;
    int totalMinutes = totalSeconds / 60;
    int minutes = totalMinutes % 60;
    int hours = totalMinutes / 60;
    // Colour 0 is used for the two 2x2 dots of each colon, drawn with fillRect.
    g.setColor(0);
    g.drawImage(ItemSlot.sideImage, x, y - 1, 0);
    int drawX = x + 10;
    // Each field is zero-padded to two digits, taking 10 px plus a 2-px gap, and then each colon
    // adds 5 px.
    String field = hours >= 10 ? "" + hours : "0" + hours;
    drawDigits(drawX, y, field, g);
    drawX += 12;
    g.fillRect(drawX, y + 1, 2, 2);
    g.fillRect(drawX, y + 4, 2, 2);
    drawX += 5;
    if (minutes < 10) {
      field = "0" + minutes;
    } else {
      field = "" + minutes;
    }
    drawDigits(drawX, y, field, g);
    drawX += 12;
    g.fillRect(drawX, y + 1, 2, 2);
    g.fillRect(drawX, y + 4, 2, 2);
    drawX += 5;
    if (seconds < 10) {
      field = "0" + seconds;
    } else {
      field = "" + seconds;
    }
    drawDigits(drawX, y, field, g);
  }

  public static void drawCountdown(long endTime, Graphics g, int x, int y) {
    long currentTime = GameUtil.now();
    // The remaining milliseconds are narrowed to int. Time that has run out shows 00:00:00.
    int remaining = (int) (endTime - currentTime);
    if (remaining <= 0) {
      drawTimeHms(0L, g, x, y);
    } else {
      // In the last 10 seconds the time is drawn only when frameTick % 3 == 0, so it blinks.
      if (remaining <= 10000 && GameContext.frameTick % 3 != 0) {
        return;
      }
      drawTimeHms(remaining, g, x, y);
    }
  }

  public static void drawDialogScreen(Graphics g, String s) {
    drawDialogScreen(g, s, null, null);
  }

  public static void drawDialogScreen(Graphics g, String s,
      String s1, String s2) {
    // Forwards with no extra height below the text.
    drawMultiLineDialog(g, s, s1, s2, 0);
  }

  private static int drawOptionListRows(Graphics g, String[] as, int i,
      int j) {
    int k = 0;
    // A null array draws nothing and returns 0, not the starting y.
    if (as == null) {
      return k;
    }
    int l = GameResources.fontHeight;
    int i1 = as.length;
    // A single line is centred on x 120. Several lines are left-aligned at x i. Either way, the
    // method returns the y below the last line.
    if (i1 == 1) {
      drawTextLine(as[0], 120, j, Graphics.TOP | Graphics.HCENTER,
          -1, ColorPalette.frameColor, g);
      j += l;
    } else {
      for (k = 0; k < i1; k++) {
        drawTextLine(as[k], i, j, Graphics.TOP | Graphics.LEFT, -1,
            ColorPalette.frameColor, g);
        j += l;
      }

    }
    return j;
  }

  public static void drawMultiLineDialog(Graphics g, String s, String s1,
      String s2, int i) {
    if (TextUtil.isBlank(s)) {
      return;
    }
    int j = GameResources.fontHeight;
    String as[] = TextUtil.wrapByWidth(s, 230);
    // The height is one line per text line, plus one spare line and half a line of padding.
    int k = (as.length + 1) * j + (j >> 1);
    // Room for the footer labels is added when at least one is given; the non-short-circuit |
    // gives the same result as ||.
    if ((s1 != null) | (s2 != null)) {
      k += j + 2;
    }
    k += i;
    // The panel is centred vertically. For example, fontHeight 16, two lines and one label give
    // height 74 and top 123.
    int l = 320 - k >> 1;
    drawPanelWithHeader(4 + 1, l, 230, k, g);
    int i1 = l + (j >> 1);
    i1 = drawOptionListRows(g, as, 4 + 1 + 3, i1);
    // The footer sits half a line below the text plus the caller's extra height.
    i1 += (j >> 1) + i;
    drawSplitFooter(i1, s1, s2, g);
  }

  public static void drawListDialog(Graphics g, TextLayout mw, String s,
      String s1) {
    int i = GameResources.fontHeight;
    // The height is the layout's line count plus two lines and half a line, centred vertically on
    // the 320-px screen.
    int j = 320 - ((mw.getLineCount() + 2) * i + (i >> 1)) >> 1;
    if (mw != null) {
      drawPanelWithHeader(4 + 1, j, 230, (mw.getLineCount() + 2) * i + (i >> 1), g);
      int k = j + i;
      // The layout text starts one line below the panel top, and the footer follows after all its
      // lines.
      mw.paint(120, k, 0, mw.getLineCount(), g, -1, true);
      drawSplitFooter(k + (mw.getLineCount() * i + ((i >> 1) - 5)), s, s1, g);
    }
  }

  public static void drawChoiceDialog(Graphics g, String s, byte byte0) {
    // 0 shows only the left label, 1 only the right label, 3 both; any other value draws nothing.
    switch (byte0) {
      case 0:
        drawDialogScreen(g, s, "X\u00e1c \u0111\u1ecbnh", null);
        break;

      case 1:
        drawDialogScreen(g, s, null, "Quay tr\u1edf l\u1ea1i");
        break;

      case 3:
        drawDialogScreen(g, s, "X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i");
        break;
    }
  }

  public static void drawProgressBar(Graphics g, int i) {
    // The phase cycles 0 to 9. Two balls move 8 px per step toward each other, one mirrored. For
    // example, phase 5 puts them at 107 and 117.
    int j = i % 10;
    g.setColor(2893873);
    g.fillRect(78, 160, 85, 9);
    g.setColor(227010);
    g.fillRect(78, 160 + 1, 85, 9 - 2);
    g.setColor(1840132);
    g.fillRect(78 - 3, 162, 85 + 6, 9 - 4);
    drawImageRegion(g, GameResources.yinchangImage, 0, 0, 10, 9, 0, 68, 160, Graphics.TOP | Graphics.LEFT);
    drawImageRegion(g, GameResources.yinchangImage, 10, 0, 10, 9, 0, 68 + 95, 160, Graphics.TOP | Graphics.LEFT);
    // The clip keeps the balls inside the 85x9 bar, and resetClip then sets the full screen again.
    g.setClip(78, 160, 85, 9);
    g.drawImage(GameResources.loadingBallImage, 78 - 11 + (j << 3), 162, Graphics.TOP | Graphics.LEFT);
    drawImageFlipped(g, GameResources.loadingBallImage, 157 - (j << 3), 162, true, false);
    resetClip(g);
  }

  public static void drawLoadBar(int i, int j, Graphics g) {
    // Centres the bar. For example, width 178 gives left edge 31.
    int k = 120 - (loadBarWidth >> 1);
    g.setColor(3421504);
    g.drawRect(k, 250, loadBarWidth, 8);
    g.setColor(13005328);
    g.drawRect(k, 251, loadBarWidth, 6);
    g.setColor(0x1c0604);
    g.fillRect(k, 252, loadBarWidth, 5);
    g.setColor(9701415);
    // The filled part is i pixels wide, drawn as three nested layers.
    g.drawRect(k, 252, i, 4);
    g.setColor(12134215);
    g.drawRect(k, 253, i, 2);
    g.setColor(14302303);
    g.drawLine(k, 254, k + i, 254);
    int l = 13;
    int i1 = 18;
    // The two 18x13 caps overlap each end of the bar by one pixel and start 2 px above it.
    drawImageRegion(g, loadingImage, 0, 0, i1, l, 0, (k - i1) + 1, 250 - 2, Graphics.TOP | Graphics.LEFT);
    drawImageRegion(g, loadingImage, i1, 0, i1, l, 0, (k + loadBarWidth) - 1, 250 - 2, Graphics.TOP | Graphics.LEFT);
  }

  public static void drawLoadingScreen(Graphics g) {
    if (loadingImage == null) {
      loadingImage = GameUtil.loadImage("/loading2.png");
    }
    g.setColor(2048595);
    g.fillRect(0, 0, 240, 320);
    drawTiledImage(GameResources.cloudImage, 1, 0 + 26, 240 - 2, 266, g);
    // Each call also advances the animation, so it should be called once per frame.
    drawScreenBars(g);
    drawLoadBar(loadProgress, 250, g);
    loadingTick++;
    if (loadingTick > 3) {
      loadingTick = 0;
    }
    // Progress grows by one pixel every fourth call and stops at loadBarWidth.
    if (loadProgress < loadBarWidth && loadingTick == 3) {
      loadProgress++;
    }
    String s = "\u0110\u1ecdc";
    // The number of trailing dots cycles 0 to 3 with the progress value.
    int i = loadProgress % 4;
    for (int k = 0; k < i; k++) {
      s += ".";
    }

    // The percentage is measured against the bar width. For example, progress 89 of 178 gives 50.
    int j = (byte) (loadProgress * 100 / loadBarWidth);
    String s1 = (j + "%").trim();
    int l = 270 - (GameResources.fontHeight << 1);
    // The text is placed from the widths of fixed sample strings, so its position does not shift
    // as the dots and percentage change.
    int i1 = GameResources.smallFont.stringWidth("Loading ... 10%") >> 1;
    int j1 = GameResources.smallFont.stringWidth("Loading ...");
    int k1 = 120 - i1;
    drawTextLine(s, k1, l, Graphics.LEFT | Graphics.TOP, -1,
        7590856, g);
    drawTextLine(s1, k1 + j1, l, Graphics.LEFT | Graphics.TOP, -1, 7590856, g);
  }

  public static void resetLoading() {
    // Only the cap image is dropped, so the next loading screen reloads it; loadProgress keeps its
    // value.
    loadingImage = null;
  }

  // Draws the version number in the bottom-left corner, with dot separators between the parts.
  public static void drawVersionNumber(int i, int j, Graphics g) {
    drawNumber(2, 308, 1, g);
    // The separator glyph is a 3x2 region at 51,5 of normalNumImage, placed on the baseline of the
    // digits.
    drawImageClipped(GameResources.normalNumImage, 7, 313, 51, 5, 3, 2, g);
    drawNumber(10, 308, 0, g);
    drawNumber(15, 308, 2, g);
    drawImageClipped(GameResources.normalNumImage, 20, 313, 51, 5, 3, 2, g);
    drawNumber(23, 308, 0, g);
    drawNumber(28, 308, 2, g);
    drawImageClipped(GameResources.normalNumImage, 33, 313, 51, 5, 3, 2, g);
    drawNumber(38, 308, 120418, g);
  }

  public static void drawScrollingText(Graphics g, String s, int i, int j,
      int k, int l, int i1, byte byte0, boolean flag) {
    int j1 = GameResources.smallFont.stringWidth(s);
    // Text that fits is clipped to its box. Wider text is clipped to a narrower area that is a
    // whole number of characters wide, centred in the box.
    g.setClip(0 + k, 0 + l, i1, GameResources.fontHeight);
    if (j1 > i1) {
      int k1 = i1 / GameResources.charWidth * GameResources.charWidth;
      // For example, width 97 and charWidth 6 give a 96-px window starting k + 0.
      int i2 = k + (i1 - k1 >> 1);
      g.setClip(i2, 0 + l, k1, GameResources.fontHeight);
      if (marqueeForward) {
        // While the offset is negative the text is still sliding in from the right. When it
        // reaches 0 it stops and the marquee pauses.
        if (marqueeOffset++ < 0) {
          marqueeForward = false;
          if (marqueeOffset != 0) {
            marqueeForward = true;
          }
        } else {
          // Once the offset passes the text width the text has left on the left, so it jumps to
          // -width and enters again from the right edge.
          marqueeOffset = marqueeOffset > j1 ? -i1 : marqueeOffset;
        }
      } else if (marqueeTimer++ > byte0) {
        marqueeForward = true;
        marqueeTimer = 0;
      }
      drawTextLine(s, (i2 - marqueeOffset) + 0, 0 + l,
          Graphics.LEFT | Graphics.TOP, i, j, g);
    } else if (flag) {
      // Text that fits is centred when flag is set and left-aligned otherwise.
      drawTextLine(s, k + (i1 >> 1), 0 + l,
          Graphics.HCENTER | Graphics.TOP, i, j, g);
    } else {
      drawTextLine(s, 0 + k, 0 + l,
          Graphics.LEFT | Graphics.TOP, i, j, g);
    }
    resetClip(g);
  }

  public static void drawTiledImage(Image image, int i, int j, int k, int l,
      Graphics g) {
    if (image == null) {
      return;
    }
    int i1 = image.getWidth();
    int j1 = image.getHeight();
    // Draws the image into the four corners of the k x l area, mirrored so each copy faces
    // outward. The middle is left empty when the area is wider or taller than two images.
    drawImageRegionFlipped(g, image, 0, 0, i1, j1, i, j, false, false);
    drawImageRegionFlipped(g, image, 0, 0, i1, j1, i, j + l - j1, false, true);
    drawImageRegionFlipped(g, image, 0, 0, i1, j1, i + k - i1, j, true, false);
    drawImageRegionFlipped(g, image, 0, 0, i1, j1, i + k - i1, j + l - j1, true, true);
  }

  public static void drawScreenBorder(Graphics g) {
    g.setColor(3484230);
    // A line under the header at y 28, then two outlines from y 29 and 30 framing the body above
    // the footer.
    g.drawLine(0, 0 + 28, 240, 0 + 28);
    g.setColor(3226458);
    g.drawRect(0, 0 + 29, 240 - 1, 266);
    g.setColor(3822191);
    g.drawRect(0 + 1, 0 + 30, 240 - 3, 320 - 56);
  }

  public static void drawSelectableList(int i, int k, int j, String as[],
    int l, Graphics g, boolean flag, byte byte0, String s) {
    byte k1 = 0;
    byte l1 = 0;
    int i2 = as.length;
    // With more items than visible rows, the window moves so the selection is its last row. For
    // example, 10 items, 4 rows and selection 6 show items 3 to 6.
    if (i2 > byte0) {
      if (l + 1 > byte0) {
        k1 = (byte) (l + 1 - byte0);
        l1 = (byte) (byte0 + k1);
      } else {
        k1 = 0;
        l1 = byte0;
      }
    } else {
      k1 = 0;
      l1 = (byte) i2;
    }
    int j1 = j;
    for (int j2 = k1; j2 < l1; j2++) {
      // A blank entry is shown as the placeholder s.
      String s1 = TextUtil.isBlank(as[j2]) ? s : as[j2];
      if (l == j2) {
        // The selected row is drawn in white, on a bevel highlight when flag is set.
        if (flag) {
          drawBevelBox(g, i + 3, j1 + (j2 - k1) * GameResources.fontHeight,
              k - 9, GameResources.fontHeight, 3226458, 1788253, 3695209);
        }
        drawTextLine(s1, i + 5, j1 + (j2 - k1) * GameResources.fontHeight,
            Graphics.TOP | Graphics.LEFT, 0, 0xffffff, g);
      } else {
        drawTextLine(s1, i + 5, j1 + (j2 - k1) * GameResources.fontHeight,
            Graphics.TOP | Graphics.LEFT, 0, 14327619, g);
      }
    }

    if (flag) {
      // The scrollbar sits at the list's right edge, i + k, and is exactly as tall as the visible
      // rows.
      drawScrollbar(i2, byte0, l, i + k, j1, byte0 * GameResources.fontHeight, g);
    }
  }

  public static void drawCompactList(int i, int j, int k, String as[],
    int l, Graphics g, boolean flag, byte byte0, String s, int i1) {
    byte byte1 = 4;
    byte k1 = 0;
    byte l1 = 0;
    int i2 = as.length;
    // Same windowing as drawSelectableList, with a fixed window of 4 rows.
    if (i2 > 4) {
      if (l + 1 > 4) {
        k1 = (byte) (l + 1 - 4);
        l1 = (byte) (4 + k1);
      } else {
        k1 = 0;
        l1 = 4;
      }
    } else {
      k1 = 0;
      l1 = (byte) i2;
    }
    // The list has fixed geometry: rows start at y 32 and x 25, the highlight runs from x 23, and
    // the scrollbar is at x 220.
    int j1 = 32;
    for (int j2 = k1; j2 < l1; j2++) {
      String s1 = TextUtil.isBlank(as[j2]) ? s : as[j2];
      if (l == j2) {
        drawBevelBox(g, 23, j1 + (j2 - k1) * GameResources.fontHeight,
            223 - 32, GameResources.fontHeight, 3226458, 1788253, 3695209);
        drawTextLine(s1, 25, j1 + (j2 - k1) * GameResources.fontHeight,
            Graphics.TOP | Graphics.LEFT, 0, 0xffffff, g);
      } else {
        drawTextLine(s1, 25, j1 + (j2 - k1) * GameResources.fontHeight,
            Graphics.TOP | Graphics.LEFT, 0, i1, g);
      }
    }

    drawScrollbar(i2, byte1, l, 220, j1, 4 * GameResources.fontHeight, g);
  }

  public static void drawPopupMenu(short word0, short word1, String s,
      String as[], short word2, Graphics g) {
    int k = as.length;
    int l = GameResources.fontHeight;
    // The prompt is wrapped to 190 px, the box width minus padding.
    String as1[] = TextUtil.wrapByWidth(s, 208 - 18);
    int i1 = as1.length;
    byte maxRows = GameResources.maxVisibleRows;
    int k1;
    // Prompt and items together are capped at maxVisibleRows lines, and the box is centred on y
    // 160.
    if (k + i1 >= GameResources.maxVisibleRows) {
      k1 = GameResources.maxVisibleRows * l;
    } else {
      k1 = (k + i1) * l;
    }
    int j1 = 160 - (k1 >> 1);
    drawBoxWithShadow(20, j1 - 5, 200, k1 + 10, 3691870, g);
    for (byte byte0 = 0; byte0 < as1.length; byte0++) {
      drawTextLine(as1[byte0], 20 + 5, j1 + 5 + byte0 * l,
          Graphics.TOP | Graphics.LEFT, 0, 14202742, g);
    }

    // The list starts below the prompt lines and gets the rows the prompt leaves. For example,
    // maxRows 8 and 2 prompt lines leave 6 list rows.
    drawSelectableList(20, 200, j1 + i1 * GameResources.fontHeight + 3,
        as, word2, g, true, (byte) (maxRows - i1), null);
    drawPairedFooter((byte) 0, (byte) 1, g);
  }

  public static void pushClip(Graphics g, int i, int j, int k, int l) {
    // Only one clip is saved, so pushClip and popClip must be paired without nesting.
    clipSavedX = g.getClipX();
    clipSavedY = g.getClipY();
    clipSavedWidth = g.getClipWidth();
    clipSavedHeight = g.getClipHeight();
    g.setClip(i, j, k, l);
  }

  public static void popClip(Graphics g) {
    g.setClip(clipSavedX, clipSavedY, clipSavedWidth, clipSavedHeight);
  }

  public static void resetClip(Graphics g) {
    // Sets the full screen as the clip, whatever it was before.
    g.setClip(0, 0, 240, 320);
  }

  public static void drawGauge(int i, int j, int k, int l, int i1, Graphics g) {
    g.setColor(3757889);
    // Three overlapping fills make a 6-px track with rounded ends, with darker inner layers.
    g.fillRect(i, j + 2, k, 2);
    g.fillRect(i + 2, j, k - 4, 6);
    g.fillRect(i + 1, j + 1, k - 2, 4);
    g.setColor(6218157);
    g.fillRect(i + 2, j + 1, k - 4, 4);
    g.fillRect(i + 1, j + 2, k - 2, 2);
    g.setColor(2890519);
    g.fillRect(i + 2, j + 2, k - 4, 2);
    // The filled length is l/i1 of the inner width. For example, k=50, l=30, i1=60 give 23, drawn
    // from i+2 to i+23. i1 = 0 throws ArithmeticException.
    int j1 = l * (k - 3) / i1;
    g.setColor(15356416);
    g.drawLine(i + 2, j + 2, i + j1, j + 2);
    g.setColor(11548672);
    g.drawLine(i + 2, j + 3, i + j1, j + 3);
  }

  public static void drawScrollingList(Graphics g, String s, int i, int j,
      int k, int l, int i1) {
    // The text is split on '|' and by a 226-px width, and i1 lines are drawn from scrollPage at x
    // 7.
    String as[] = TextUtil.splitByCharAndWidth(s, 226, '|');
    drawStringList(g, as, 0 + 7, j, l, scrollPage, i1);
    if (scrollTicks < 1000) {
      // Every 20th call moves on one line. After passing the last line, paging starts again at 0.
      if (++scrollTicks % 20 == 0) {
        if (scrollPage < as.length) {
          scrollPage++;
        } else {
          scrollPage = 0;
        }
      }
    } else {
      // The counter restarts from 0 once it reaches 1000. The scroll state is shared by every list
      // drawn here.
      scrollTicks = 0;
    }
  }

  public static void drawTitledPanel(String s, int i, int j, int k, int l,
      Graphics g) {
    // A one-line header box sits over the body box and overlaps it, so the header's lower edge is
    // covered.
    drawRaisedBox(g, i, j, k, GameResources.fontHeight + 7, 1711926, 7186861, 1856105);
    drawRaisedBox(g, i, j + GameResources.fontHeight, k, l - GameResources.fontHeight + 4, 1711926, 7186861, 2048595);
    g.setColor(2106687);
    // A 2-px band in a darker colour divides the header from the body.
    g.fillRect(i + 1, j + GameResources.fontHeight, k - 1, 1 + 1);
    drawImageClipped(GameResources.cloudImage, i + 1, j + 1 + 1, 0, 0, 35, 15 + 3 + 1, g);
    // Transform 2 (TRANS_MIRROR) with a RIGHT anchor puts a mirrored copy of the cloud corner at
    // the header's right end.
    drawImageRegion(g, GameResources.cloudImage, 0, 0, 35, 15 + 3 + 1, 2, (i + k) - 1, j + 1 + 1, Graphics.TOP | Graphics.RIGHT);
    if (s != null) {
      // The title is centred on screen x 120, not on the panel's centre.
      drawTextLine(s, 120, j, Graphics.TOP | Graphics.HCENTER, -1, 16243827,
          g);
    }
  }

  public static void drawScreenBars(Graphics g) {
    g.setColor(3091513);
    g.fillRect(0, 296, 240, 24);
    // Top and bottom 24-px bars, plus a 2-px line at y 293 just above the bottom bar.
    g.fillRect(0, 0, 240, 24);
    g.fillRect(0, 293, 240, 2);
    if (null != GameResources.logoImage) {
      // The logo is centred on point 120,310 inside the bottom bar, when it has been loaded.
      drawImageFlipped(g, GameResources.logoImage, 120 - GameResources.logoImage.getWidth() / 2,
          310 - GameResources.logoImage.getHeight() / 2, false, false);
    }
  }

  public static void drawFillRgbBackground(int i, int j, int k, int l, int i1,
      Graphics g) {
    // A full-screen buffer of 76800 ints is allocated and filled with i on every call.
    // processAlpha is true, so the alpha byte of i sets how much it covers.
    int j1 = 240 * 320;
    int[] ai = new int[j1];
    for (int k1 = 0; k1 < j1; k1++) {
      ai[k1] = i;
    }

    g.drawRGB(ai, 0, 240, 0, 0, 240, 320, true);
  }

  public static void resetScrollState() {
    // Puts the shared marquee back at its start: offset 0, moving, and no pause count.
    marqueeTimer = 0;
    marqueeOffset = 0;
    marqueeForward = true;
  }

  public static int drawTextPanel(Graphics g, String s, int i, int j, int k, int l) {
    // Wraps at 20 px less than the panel width. A null result counts as zero lines.
    String as[] = TextUtil.wrapByWidth(s, k - 20);
    int j1 = 0;
    int k1 = 0;
    if (as != null) {
      j1 = as.length;
    }
    k1 = j1 * GameResources.fontHeight;
    // The panel is tall enough for l extra pixels, the text lines, and 2.5 lines of padding and
    // header.
    drawTitledPanel(null, i, j, k, (l + k1) + 2 * GameResources.fontHeight + (GameResources.fontHeight >> 1), g);
    int l1 = j + GameResources.fontHeight;
    l1 += GameResources.fontHeight >> 1;
    // The text starts 1.5 lines below y. For example, fontHeight 16 and 3 lines put the separator
    // at y+81, and the method returns y+88.
    drawStringList(g, as, i + 4, l1, 14202742, 0, j1);
    l1 += k1;
    l1 += GameResources.fontHeight >> 1;
    g.setColor(4217933);
    g.drawLine(i + 3, l1 + 1, (i + k) - 6, l1 + 1);
    l1 += GameResources.fontHeight >> 1;
    // Returns a y half a line below the separator, where callers continue drawing.
    return l1;
  }

  public static int drawTextDialogWithChoice(Graphics g, String s, String s1, byte byte0) {
    int j = 160;
    int j1 = 0;
    int l1 = GameResources.fontHeight;
    String as[] = TextUtil.wrapByWidth(s1, 230 - 10);
    int k1 = 0;
    if (as != null) {
      k1 = as.length;
    }
    // j1 reserves space for the option lines, plus a footer row unless byte0 is 1.
    j1 = k1 * l1 + (l1 >> 1);
    if (byte0 != 1) {
      j1 += l1 + (l1 >> 1);
    }
    String as1[] = TextUtil.wrapByWidth(s, 230 - 10);
    int k = 0;
    if (as1 != null) {
      k = as1.length;
    }
    k = k + 2;
    k = k * l1 + (l1 >> 1) + j1;
    // The dialog's top is set so it ends at y 240. Its height counts the message lines, two more
    // lines, padding and j1.
    j = 240 - k;
    j = drawTextPanel(g, s, 10, j, 220, j1);
    // The option lines start right after the text panel, 13 px from the left edge.
    j = drawOptionListRows(g, as, 4 + 1 + 8, j);
    j += l1 >> 1;
    switch (byte0) {
      case 0:
        drawFooterLabel(120, j, "X\u00e1c \u0111\u1ecbnh", g, (byte) 2);
        break;

      case 1:
        drawFooterLabel(120, j, "Quay tr\u1edf l\u1ea1i", g, (byte) 2);
        break;

      case 3:
        // With both labels, the first is right-aligned ending at x 120 and the second left-aligned
        // from it.
        drawFooterLabel(120, j, "X\u00e1c \u0111\u1ecbnh", g, (byte) 1);
        drawFooterLabel(120, j, "Quay tr\u1edf l\u1ea1i", g, (byte) 0);
        break;
    }
    return j;
  }

  public static void openUrl(GameMIDlet midlet, String url) {
    try {
      // Any exception from platformRequest is ignored, so quit runs whether or not the request was
      // accepted.
      midlet.platformRequest(url);
    } catch (Exception ex) {
    }
    midlet.quit();
  }

  // Tiles a source region of the image over a width x height area, clipping the last row and column.
  public static void drawTiledRegion(Graphics g, Image imageSrc, int srcX,
      int srcY, int tileW, int tileH, int transform, int dstX, int dstY,
      int width, int height) {
    // Counts whole tiles and any remainder. For example, width 50 with tileW 16 gives 3 columns
    // and a 2-px column.
    int rows = height / tileH;
    int cols = width / tileW;
    int rw = 0;
    int rh = 0;
    if (height % tileH > 0) {
      rh = height % tileH;
    }
    if (width % tileW > 0) {
      rw = width % tileW;
    }
    int sy = 0;
    for (int i = 0; i < rows; i++) {
      int sx = 0;
      for (int j = 0; j < cols; j++) {
        g.drawRegion(imageSrc, srcX, srcY, tileW, tileH, Sprite.TRANS_NONE,
            dstX + sx, dstY + sy, 0);
        sx += tileW;
      }

      if (rw > 0) {
        // A remainder tile shows only the left or top part of the source tile.
        g.drawRegion(imageSrc, srcX, srcY, rw, tileH, Sprite.TRANS_NONE,
            dstX + sx, dstY + sy, 0);
      }
      sy += tileH;
    }

    // The last partial row uses the top rh pixels of the source tile across all columns, with a
    // corner piece when both remainders exist.
    if (rh > 0) {
      int sx = 0;
      for (int i = 0; i < cols; i++) {
        g.drawRegion(imageSrc, srcX, srcY, tileW, rh, Sprite.TRANS_NONE,
            dstX + sx, dstY + sy, 0);
        sx += tileW;
      }

      if (rw > 0) {
        g.drawRegion(imageSrc, srcX, srcY, rw, rh, Sprite.TRANS_NONE,
            dstX + sx, dstY + sy, 0);
      }
    }
  }

  /**
   * First visible row of the list on screen; set by GameScreen2.updateListScroll and cleared
   * when a screen changes view.
   */
  public static int scrollOffset = 0;

  /**
   * drawTextWithNumbers placed like drawStringAt: anchor k with HCENTER or RIGHT moves the text
   * left by half or all of its width (an inline icon is as wide as its "=NN" code), then it is
   * drawn top-left in colour i1. l and j1 are unused, as in drawStringAt.
   */
  public static void drawTextWithNumbers(Graphics g, String s, int i, int j, int k,
      int l, int i1, int j1) {
    if (s == null) {
      return;
    }
    if ((k & Graphics.HCENTER) != 0) {
      // The whole string is measured, including its "=NN" codes. For example, a 60-px string with
      // HCENTER moves i left by 30.
      i -= GameResources.smallFont.stringWidth(s) >> 1;
    } else if ((k & Graphics.RIGHT) != 0) {
      i -= GameResources.smallFont.stringWidth(s);
    }
    // The four-argument overload draws each segment in g.getColor(), so setting i1 here colours
    // all of its text.
    g.setColor(i1);
    drawTextWithNumbers(g, s, i, j);
  }
}

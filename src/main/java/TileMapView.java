/*
 * Loads a tile map from a stream and draws it in a scrollable view: up to three tile layers per
 * cell, static sprites, animated decorations, text labels and selectable map objects. readFrom
 * fills the arrays and acquires sheets from ResourceStore, and execute releases them. The
 * selection methods center the view on a MapObject through setScroll, which clamps the position
 * and rebuilds the visible tile range. selectChild instead starts a ten-step eased scroll that
 * tick advances, and paint culls each layer against the rectangle setScroll keeps.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/** Tile-based map view supporting flip/tile combos, overlay labels, and decorations. */
public final class TileMapView extends ScrollableView {
    /** Horizontal flip bit masks, indexed by tile layer. */
    private static final byte[] flipXMasks = {1, 4, 16};
    /** Vertical flip bit masks, indexed by tile layer. */
    private static final byte[] flipYMasks = {2, 8, 32};

    /** True while a scroll animation is in progress. */
    public boolean moving = false;
    /** Target X position for smooth scrolling animation. */
    private int scrollTargetX = 0;
    /** Target Y position for smooth scrolling animation. */
    private int scrollTargetY = 0;
    /** Starting X position for smooth scrolling animation. */
    private int scrollStartX = 0;
    /** Starting Y position for smooth scrolling animation. */
    private int scrollStartY = 0;
    /** Velocity component for smooth scrolling. */
    private int scrollVelX = 0;
    /** Velocity component for smooth scrolling. */
    private int scrollVelY = 0;
    /** Acceleration component for smooth scrolling. */
    private int scrollAccX = 0;
    /** Acceleration component for smooth scrolling. */
    private int scrollAccY = 0;
    /** Current tick within the scroll animation (0-9). */
    private int scrollStep = 0;
    /** Overall frame counter for animations. */
    private int frameCount = 0;
    /** All map objects parsed from the map data. */
    private MapObject[] objects;
    /** Object lookup by ID string. */
    private Hashtable objectsById;
    /** Currently selected object. */
    public MapObject selected;
    /** Sprite data: 7 shorts per entry (x, y, spriteAndFlags, left, top, right, bottom). */
    private short[] spriteData;
    /** Tile sets referenced by this map (one per tileSetId). */
    private SpriteSheet[] tileSets;
    /** Overlay label strings. */
    private String[] labels;
    /** Overlay label X positions in tile coordinates. */
    private short[] labelX;
    /** Overlay label Y positions in tile coordinates. */
    private short[] labelY;
    /** Overlay label text colors. */
    private int[] labelColors;
    /** Decoration entries: each 8 shorts (x, y, displayId, typeIndexAndState, left, top, right, bottom). */
    private short[] decorData;
    /** Decoration types referenced by this map. */
    private SpriteSet[] decorTypes;
    /** Map type and style bytes of the map header. */
    public byte mapType;
    public short mapStyle;

    /**
     * Cells are 10 by 10 pixels. The 28 and 268 given to layout reappear in paint's letterbox
     * bars, which run down to 28 + barH at the top and up from 296 = 28 + 268 at the bottom.
     */
    public TileMapView() {
        languageIndex = ResourceStore.TYPE_LONG_AUDIO;
        priority = 10;
        setCellSize(10, 10);
        layout(0, 28, 240, 268);
    }

    /**
     * Draws back to front: tile layers, static sprites, decorations, labels, the other objects,
     * the selected object, then the letterbox bars. Any exception is printed and ends the frame's
     * drawing where it occurred.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (!dirty) {
            return;
        }
        try {
            // Byte offset of the first visible cell at four bytes per cell: with startX 30, hoverY
            // 2 and hoverX 3 it is 120*2 + 12 = 252.
            int ptr = (startX << 2) * hoverY + (hoverX << 2);
            int drawX = hoverX * cellWidth - scrollX;
            int drawY = hoverY * cellHeight - scrollY;

            // Paint tile rows
            for (int ty = hoverY; ty < focusY; ty++) {
                // Rows outside the map (negative, or at or past startY) draw nothing but still
                // advance the offset by a full row, so later rows stay aligned.
                if (ty < 0 || ty >= startY) {
                    ptr += startX << 2;
                    drawY += cellHeight;
                } else {
                    int cellPtr = ptr;
                    int cellDrawX = drawX;
                    for (int tx = hoverX; tx < focusX; tx++) {
                        if (tx < 0 || tx >= startX) {
                            cellPtr += 4;
                            cellDrawX += cellWidth;
                        } else {
                            byte cellFlags = buffer[cellPtr];
                            if (cellFlags != 0) {
                                // The top two flag bits give the layer count, 0 to 3, matching the
                                // three bytes after the flag byte. Bit pairs 0-1, 2-3 and 4-5 hold
                                // the flips of layers 0, 1 and 2.
                                int tileCount = (cellFlags & 0xFF) >> 6;
                                for (int layer = 0; layer < tileCount; layer++) {
                                    boolean flipX = (cellFlags & flipXMasks[layer]) > 0;
                                    boolean flipY = (cellFlags & flipYMasks[layer]) > 0;
                                    // Each tile byte holds the sheet row in its high nibble and
                                    // the column in its low nibble, so a byte of 35 draws row 2,
                                    // column 3 of cursor.
                                    int tileRow = (buffer[cellPtr + layer + 1] & 240) >> 4;
                                    int tileColumn = buffer[cellPtr + layer + 1] & 15;
                                    cursor.drawCell(g, tileColumn, tileRow, cellDrawX, drawY, flipX, flipY);
                                }
                            }
                            cellPtr += 4;
                            cellDrawX += cellWidth;
                        }
                    }
                    ptr += startX << 2;
                    drawY += cellHeight;
                }
            }

            // Paint static sprites
            short[] sprites = spriteData;
            short[] decors = decorData;
            if (sprites != null) {
                int count = sprites.length / 7;

                for (int i = 0; i < count; i++) {
                    int off = i * 7;
                    // Culls against the rectangle selectedX..tick by selectedY..frame that
                    // setScroll keeps. An entry is drawn when its stored left, top, right and
                    // bottom (offsets 3 to 6) overlap it.
                    if (sprites[off + 5] >= selectedX && sprites[off + 3] <= tick
                            && sprites[off + 6] >= selectedY && sprites[off + 4] <= frame) {
                        int px = sprites[off] - scrollX;
                        int py = sprites[off + 1] - scrollY;
                        // In spriteAndFlags, bits 2-7 pick the tile set, the high byte picks the
                        // sprite, and bits 1 and 0 go as the two flip arguments.
                        tileSets[(sprites[off + 2] >> 2) & 63].drawSprite(g,
                                (byte) (sprites[off + 2] >> 8), px, py,
                                (sprites[off + 2] & 2) > 0,
                                (sprites[off + 2] & 1) > 0,
                                (byte) 0);
                    }
                }
            }

            // Paint decorations (animated sprites with effects)
            if (decors != null) {
                int count = decors.length >> 3;

                for (int i = 0; i < count; i++) {
                    int off = i << 3;
                    if (decors[off + 6] >= selectedX && decors[off + 4] <= tick
                            && decors[off + 7] >= selectedY && decors[off + 5] <= frame) {
                        // Word 3 holds the type index in its low byte and a per-entry animation
                        // counter in its high byte. In word 2 the high byte carries effect bits
                        // and the low byte a frame or group id.
                        SpriteSet decor = decorTypes[decors[off + 3] & 255];
                        byte frameEffect = (byte) ((decors[off + 2] >> 8) & 255);
                        byte effectState = (byte) (decors[off + 3] >> 8);
                        // Bits 2-3 of the effect byte choose the mode: 0 draws frame 0, 1 draws
                        // the frame in word 2's low byte, and 2 steps through a group with the
                        // stored counter. Mode 3 only sets and resets the clip.
                        byte fxFlags = (byte) ((frameEffect >> 2) & 3);
                        int px = decors[off];
                        int py = decors[off + 1];
                        // Only types with animType 0 are shifted by their origin before the scroll
                        // offset is applied.
                        if (decor.animType == 0) {
                            px -= decor.originX;
                            py -= decor.originY;
                        }
                        px -= scrollX;
                        py -= scrollY;
                        decor.setClip(this);
                        if (fxFlags == 0) {
                            decor.paintFrame(g, 0, px, py,
                                    (frameEffect & 2) > 0, (frameEffect & 1) > 0,
                                    null, (byte) 0, null);
                        } else if (fxFlags == 1) {
                            decor.paintFrame(g, decors[off + 2] & 255, px, py,
                                    (frameEffect & 2) > 0, (frameEffect & 1) > 0,
                                    null, (byte) 0, null);
                        } else if (fxFlags == 2) {
                            // The counter is a byte, so after 127 it is stored as -128. This
                            // resets it to 0, so the group cycles through counter values 0 to 127.
                            if (effectState < 0) {
                                effectState = 0;
                            }
                            int groupId = decors[off + 2] & 255;
                            int effectFrame = effectState;
                            effectState = (byte) (effectState + 1);
                            decor.paintFrameAt(g, groupId, (byte) effectFrame, px, py,
                                    (frameEffect & 2) > 0, (frameEffect & 1) > 0,
                                    null, (byte) 0);
                            // Writes the advanced counter back into the high byte of word 3 and
                            // keeps the type index, so each painted frame advances the animation
                            // by one.
                            decors[off + 3] = (short) (decors[off + 3] & 255 | effectState << 8);
                        }
                        decor.resetClip();
                    }
                }
            }

            // Paint static text labels
            for (int i = 0; i < labels.length; i++) {
                int lx = labelX[i] * cellWidth - scrollX;
                int ly = labelY[i] * cellHeight - scrollY;
                // Label positions are in tiles and are scaled by cell size. The text is centered
                // horizontally on that point and raised half a font height, so it sits vertically
                // centered too.
                UiPainter.drawTextLine(labels[i], lx, ly - GameResources.fontHeight / 2, Graphics.TOP | Graphics.HCENTER, -1, labelColors[i], g);
            }

            // Paint clickable objects, then the selected one
            if (objects != null) {
                int count = objects.length;
                for (int i = 0; i < count; i++) {
                    MapObject mapObject = objects[i];
                    if (mapObject != null) {
                        int relX = mapObject.x - selectedX;
                        int relY = mapObject.y - selectedY;
                        int w = mapObject.width;
                        int h = mapObject.height;
                        boolean visible = relX + w >= 0 && relY + h >= 0
                                && relX <= viewWidth && relY <= viewHeight;
                        // Other objects are drawn only while some object is selected, and only if
                        // their box overlaps the view. The selected one is skipped here and drawn
                        // last, on top.
                        if (selected == null || selected.id == mapObject.id || !visible) {
                            continue;
                        }
                        mapObject.paint(g, false);
                    }
                }
                if (selected != null) {
                    selected.paintSelected(g);
                }
            }

            // Paint letterbox borders if the viewport is larger than the map
            if (viewWidth > extent) {
                // The shift binds after the subtraction. For a map narrower than the view, with
                // viewWidth 240, extent 200 and originX 0, each side bar is 20 pixels wide, at x 0
                // and x 220.
                int barW = (viewWidth - extent >> 1) + originX;
                g.setColor(2048595);
                g.fillRect(0, 0, barW, 320);
                g.fillRect(240 - barW, 0, barW, 320);
            }
            if (viewHeight > columns) {
                // Here too the shift applies after the subtraction, and the top bar also covers
                // the first 28 rows of the screen.
                int barH = viewHeight - columns >> 1;
                g.setColor(2048595);
                g.fillRect(0, 0, 240, barH + 28);
                g.fillRect(0, 296 - barH, 240, barH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves a map object by numeric hash key string.
     *
     * @param objectId the object ID to look up
     * @return the matching node, or null
     */
    public final MapObject getObject(int objectId) {
        // Keys are the decimal string of the id, matching what readFrom stores.
        return (MapObject) objectsById.get(String.valueOf(objectId));
    }

    /** Parses the map from the input stream. */
    public final boolean readFrom(InputStream stream) throws IOException {
        // The leading string and two single header bytes are read and discarded, and startX keeps
        // only the low 14 bits of its short. startX and startY are used as cell counts per row and
        // per column, so extent and columns come out in pixels.
        StreamReader.readString(stream);
        mapType = (byte) stream.read();
        stream.read();
        flags = (short) stream.read();
        stream.read();
        mapStyle = (short) stream.read();
        startX = StreamReader.readShort(stream) & 16383;
        startY = StreamReader.readShort(stream);
        extent = startX * cellWidth;
        columns = startY * cellHeight;
        fillColor = StreamReader.readInt(stream);
        // Each cell slot has four bytes: the flag byte and up to three tile bytes. In the stream
        // an empty cell is a single zero byte, and its slot stays zero.
        buffer = new byte[(startX * startY) << 2];
        int ptr = 0;
        for (int row = 0; row < startY; row++) {
            for (int col = 0; col < startX; col++) {
                byte cellFlags = (byte) stream.read();
                if (cellFlags != 0) {
                    buffer[ptr] = cellFlags;
                    stream.read(buffer, ptr + 1, (cellFlags & 255) >> 6);
                }
                ptr += 4;
            }
        }

        // Parse clickable objects
        int objectCount = stream.read();
        // stream.read returns -1 at end of stream, which this check treats like zero objects,
        // leaving objects and objectsById null.
        if (objectCount > 0) {
            objects = new MapObject[objectCount];
            objectsById = new Hashtable();
            for (int i = 0; i < objectCount; i++) {
                MapObject mapObject = new MapObject(this);
                mapObject.id = (short) stream.read();
                mapObject.panel.invalidate();
                mapObject.flag = (byte) stream.read();
                mapObject.attribute = StreamReader.readShort(stream);
                mapObject.name = StreamReader.readString(stream);
                mapObject.linkedAttribute = StreamReader.readShort(stream);
                // A linked attribute of -1 means it equals the attribute.
                if (mapObject.linkedAttribute == -1) {
                    mapObject.linkedAttribute = mapObject.attribute;
                }
                mapObject.style = (byte) stream.read();
                mapObject.x = (short) stream.read();
                mapObject.y = (short) stream.read();
                mapObject.width = (short) stream.read();
                mapObject.height = (short) stream.read();
                // Position and size arrive in cells and are converted to pixels with the panel's
                // cell size before the centers are taken.
                mapObject.x *= mapObject.panel.cellWidth;
                mapObject.y *= mapObject.panel.cellHeight;
                mapObject.width *= mapObject.panel.cellWidth;
                mapObject.height *= mapObject.panel.cellHeight;
                mapObject.centerX = (short) (mapObject.x + mapObject.width / 2);
                mapObject.centerY = (short) (mapObject.y + mapObject.height / 2);
                objects[i] = mapObject;
                objectsById.put(String.valueOf(mapObject.id), mapObject);
            }

            // The stream holds every object header first and only then each object's details, so
            // the details are read in a second pass.
            for (int i = 0; i < objectCount; i++) {
                objects[i].readDetails(stream);
            }
        }

        // Parse resource IDs: tile sets, sprites, labels, decorations
        int tileSetCount = stream.read();
        if (tileSetCount > 0) {
            tileSets = new SpriteSheet[tileSetCount];
        }

        for (int i = 0; i < tileSetCount; i++) {
            // Tile sets must be loaded before readSpriteData, which looks them up to compute
            // sprite bounds.
            tileSets[i] = (SpriteSheet) ResourceStore.acquire((byte) 0, String.valueOf(StreamReader.readShort(stream)), false);
        }

        spriteData = readSpriteData(stream);

        short labelCount = StreamReader.readShort(stream);
        labels = new String[labelCount];
        labelX = new short[labelCount];
        labelY = new short[labelCount];
        labelColors = new int[labelCount];

        for (int i = 0; i < labelCount; i++) {
            labels[i] = StreamReader.readString(stream);
            labelX[i] = StreamReader.readShort(stream);
            labelY[i] = StreamReader.readShort(stream);
            labelColors[i] = StreamReader.readInt(stream);
        }

        // Force the visible tile range to be recomputed
        hoverX = -1;
        // With -1 here, the next setScroll that moves the view rebuilds the visible tile range
        // even if the first visible tile is 0, 0.
        hoverY = -1;

        dirty = true;
        cursor = (SpriteSheet) ResourceStore.acquire((byte) 0, String.valueOf(1013), false);

        if (objects != null && objects.length > 0) {
            // The first object becomes the selection and the view is centered on it. With no
            // objects, setScroll gets selectedX and selectedY minus halfWidth and halfHeight.
            selected = objects[0];
            setScroll(selected.centerX - halfWidth, selected.centerY - halfHeight);
        } else {
            setScroll(selectedX - halfWidth, selectedY - halfHeight);
        }

        // Parse decoration types
        int decorTypeCount = stream.read();
        if (decorTypeCount > 0) {
            decorTypes = new SpriteSet[decorTypeCount];
        }

        for (int i = 0; i < decorTypeCount; i++) {
            // Decoration types must be loaded before readDecorData, which indexes them to compute
            // bounds.
            decorTypes[i] = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(StreamReader.readShort(stream)), false);
        }

        decorData = readDecorData(stream);
        return true;
    }

    /** Parses decoration chunk data. */
    private short[] readDecorData(InputStream stream) throws IOException {
        // A count of zero or less returns null, which paint treats as no decorations. Each entry
        // takes 8 shorts. The type byte is stored alone in word 3, so every animation counter
        // starts at 0, and slots from 4 receive the bounds from animationBounds.
        short count = StreamReader.readShort(stream);
        if (count > 0) {
            short typeId = 0;
            short[] decorEntries = new short[count << 3];
            for (int i = 0; i < count; i++) {
                int off = i << 3;
                decorEntries[off] = StreamReader.readShort(stream);      // x
                decorEntries[off + 1] = StreamReader.readShort(stream);  // y
                decorEntries[off + 2] = StreamReader.readShort(stream);  // displayId/effect
                typeId = (short) stream.read();
                decorEntries[off + 3] = typeId;                    // type index

                // Resolve bounds
                SpriteSet decorType = decorTypes[decorEntries[off + 3] & 255];
                short[] box = StreamReader.animationBounds(decorType,
                        decorEntries[off + 2],
                        decorEntries[off],
                        decorEntries[off + 1]);
                System.arraycopy(box, 0, decorEntries, off + 4, box.length);
            }
            return decorEntries;
        }
        return null;
    }

    /** Parses static sprite chunk data. */
    private short[] readSpriteData(InputStream stream) throws IOException {
        // Each entry takes 7 shorts: x, y and spriteAndFlags, then from slot 3 the tileBounds
        // result that paint reads as left, top, right and bottom. The tile set, sprite index and
        // flip bits come from spriteAndFlags as in paint. A count of zero or less returns null.
        short count = StreamReader.readShort(stream);
        if (count > 0) {
            short spriteAndFlags = 0;
            short[] spriteEntries = new short[count * 7];
            for (int i = 0; i < count; i++) {
                int off = i * 7;
                spriteEntries[off] = StreamReader.readShort(stream);      // x
                spriteEntries[off + 1] = StreamReader.readShort(stream);  // y
                spriteEntries[off + 2] = StreamReader.readShort(stream);  // spriteId
                spriteAndFlags = spriteEntries[off + 2];

                // Resolve bounds
                short[] box = StreamReader.tileBounds(tileSets[(spriteAndFlags >> 2) & 63],
                        (short) (spriteAndFlags >> 8),
                        (byte) (spriteAndFlags & 3),
                        spriteEntries[off],
                        spriteEntries[off + 1]);
                System.arraycopy(box, 0, spriteEntries, off + 3, box.length);
            }
            return spriteEntries;
        }
        return null;
    }

    /**
     * Initiates a smooth scroll animation to navigate to the child of the
     * currently selected object.
     *
     * @param childIndex index into selected.children array
     * @return true if the navigation was initiated
     */
    public final boolean selectChild(int childIndex) {
        // Refuses while an animation runs, with no selection, or when the child slot is null. A
        // childIndex outside the children array throws.
        if (moving) {
            return false;
        }
        if (selected == null) {
            return false;
        }
        MapObject child = selected.children[childIndex];
        if (child == null) {
            return false;
        }
        selected = child;
        int targetX = selected.centerX - halfWidth;
        int targetY = selected.centerY - halfHeight;
        // The deltas use clamped targets, so a move blocked by the map edge starts no animation;
        // the selection still changes and true is returned.
        int deltaX = clampX(targetX) - selectedX;
        int deltaY = clampY(targetY) - selectedY;
        if (deltaX != 0 || deltaY != 0) {
            scrollTargetX = targetX;
            scrollTargetY = targetY;
            scrollStartX = selectedX;
            scrollStartY = selectedY;
            // Velocity and acceleration are scaled by 1000. With a = -v/10, the distance after 10
            // steps is 10v - 5v = 5v = 1000*delta, so the view slows onto the target. For example,
            // delta 30 gives v 6000 and a -600, and step 10 reaches (60000 - 30000) / 1000 = 30.
            scrollVelX = deltaX * 2 * 1000 / 10;
            scrollVelY = deltaY * 2 * 1000 / 10;
            scrollAccX = -scrollVelX / 10;
            scrollAccY = -scrollVelY / 10;
            moving = true;
            scrollStep = 0;
        }
        return true;
    }

    /**
     * Lets the parent run first, then releases the cursor by its key and each tile set and
     * decoration type by handle, and drops the map data. readFrom must run again before there is
     * anything to draw.
     */
    public final void execute() {
        super.execute();
        objects = null;
        selected = null;
        if (cursor != null) {
            ResourceStore.releaseByKey((byte) 0, cursor.resourceName);
            cursor = null;
        }
        if (tileSets != null) {
            for (byte i = 0; i < tileSets.length; i++) {
                ResourceStore.releaseHandle(tileSets[i]);
            }
        }
        tileSets = null;
        spriteData = null;
        labels = null;
        labelX = null;
        labelY = null;
        labelColors = null;
        if (decorTypes != null) {
            for (int i = 0; i < decorTypes.length; i++) {
                ResourceStore.releaseHandle(decorTypes[i]);
            }
        }
        decorTypes = null;
        decorData = null;
    }

    /** Sets the scroll position, clamping to valid bounds. */
    private void setScroll(int x, int y) {
        // Returns early when the request equals the current position. tick and frame become the
        // right and bottom pixel edges of the view, which paint culls against.
        if (x == selectedX && y == selectedY) {
            return;
        }
        selectedX = clampX(x);
        selectedY = clampY(y);
        tick = (short) (selectedX + viewWidth);
        frame = (short) (selectedY + viewHeight);
        scrollX = selectedX - originX;
        scrollY = selectedY - originY;
        // A map narrower than the view is centered instead: with viewWidth 240, extent 200 and
        // originX 0, scrollX is -20, so map pixel 0 lands at x 20.
        if (viewWidth > extent) {
            scrollX = -((viewWidth - extent) / 2 + originX);
        }
        if (viewHeight > columns) {
            scrollY = -((viewHeight - columns) / 2 + originY);
        }
        int tx = selectedX / cellWidth;
        int ty = selectedY / cellHeight;
        // The tile range is rebuilt only when the first visible tile changes, and it spans
        // columnCount by rowCount tiles from there.
        if (tx != hoverX || ty != hoverY) {
            hoverX = (short) tx;
            hoverY = (short) ty;
            focusX = (short) (hoverX + columnCount);
            focusY = (short) (hoverY + rowCount);
        }
    }

    /** Clamps a horizontal scroll position to valid range. */
    private short clampX(int x) {
        // Keeps the view inside the map: with extent 300 and viewWidth 240, x 100 becomes 60 and x
        // -5 becomes 0. A map narrower than the view always gives 0.
        if (viewWidth > extent) {
            x = 0;
        } else if (x < 0) {
            x = 0;
        } else if (x + viewWidth >= extent) {
            x = extent - viewWidth;
        }
        return (short) x;
    }

    /** Clamps a vertical scroll position to valid range. */
    private short clampY(int y) {
        // Same rule vertically, with columns as the map height in pixels.
        if (viewHeight > columns) {
            y = 0;
        } else if (y < 0) {
            y = 0;
        } else if (y + viewHeight > columns) {
            y = columns - viewHeight;
        }
        return (short) y;
    }

    /** Selects an object by ID and scrolls to it. */
    public final void selectById(int objectId) {
        if (objects == null || objects.length == 0) {
            return;
        }
        // Reselecting the current object does nothing, so the view stays where it is.
        if (selected != null && objectId == selected.id) {
            return;
        }
        if (objectId != -1) {
            int count = objects.length;
            // The search does not stop at a match, so with duplicate ids the last one wins and
            // each match calls setScroll. An id of -1 skips the search.
            for (int i = 0; i < count; i++) {
                if (objects[i].id == objectId) {
                    selected = objects[i];
                    setScroll(selected.centerX - halfWidth, selected.centerY - halfHeight);
                }
            }
        }
        // Object 0 is the fallback only when nothing is selected; an unknown id keeps an existing
        // selection.
        if (selected == null) {
            selected = objects[0];
            setScroll(selected.centerX - halfWidth, selected.centerY - halfHeight);
        }
    }

    /** Selects an object by flag+attribute key and scrolls to it. */
    public final void selectByKey(int flag, int attribute) {
        if (objects == null || objects.length == 0) {
            return;
        }
        if (selected != null && flag == selected.flag && attribute == selected.attribute) {
            return;
        }
        // A match needs both flag and attribute, and an attribute of -1 skips the search. As in
        // selectById, the last match wins and object 0 is the fallback.
        if (attribute != -1) {
            int count = objects.length;
            for (int i = 0; i < count; i++) {
                if ((flag == objects[i].flag) && objects[i].attribute == attribute) {
                    selected = objects[i];
                    setScroll(selected.centerX - halfWidth, selected.centerY - halfHeight);
                }
            }
        }
        if (selected == null) {
            selected = objects[0];
            setScroll(selected.centerX - halfWidth, selected.centerY - halfHeight);
        }
    }

    /** Advances the frame counter and the scroll animation. */
    public final void tick() {
        if (!dirty) {
            return;
        }
        try {
            frameCount++;
            // Resets the counter once it reaches Integer.MAX_VALUE, so it never overflows.
            if (frameCount >= Integer.MAX_VALUE) {
                frameCount = 0;
            }
            if (!moving) {
                return;
            }
            scrollStep++;
            // Steps 1 to 9 follow the eased curve from the start position. Step 10 ends the
            // animation and jumps to the stored target, which setScroll clamps.
            if (scrollStep < 10) {
                setScroll(scrollStartX + (scrollVelX * scrollStep + scrollAccX * scrollStep * scrollStep / 2) / 1000,
                        scrollStartY + (scrollVelY * scrollStep + scrollAccY * scrollStep * scrollStep / 2) / 1000);
                return;
            }
            moving = false;
            scrollStep = 0;
            setScroll(scrollTargetX, scrollTargetY);
        } catch (Exception e) {}
    }

    /** Forgets the visible tile range, so the next scroll recomputes it. */
    public final void invalidate() {
        // Same reset as in readFrom: the next setScroll that moves the view rebuilds the tile
        // range.
        hoverX = -1;
        hoverY = -1;
    }
}

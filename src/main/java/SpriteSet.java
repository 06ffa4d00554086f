/*
 * Loads and draws composite sprite animations. readFrom parses a header of SpriteSheet and child
 * SpriteSet references acquired from ResourceStore, then byte tables addressed through short
 * offset arrays: frame records in frameData, animation sequences in flagData, and for formats 4
 * and 7 an 80-byte lookup from state and direction to a sequence. paintFrame decodes one frame
 * record and draws either a grid of tiles or a list of parts, recursing into its own frames or a
 * child set's; paintFrameAt steps through a sequence and paintCell picks which sequence. Nothing
 * is drawn until loadState is 3, and parts whose sheet is missing or not loaded are skipped.
 * execute gives the acquired references back to ResourceStore and drops the tables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSet extends LoadableResource {
    /**
     * Sheets indexed by layer number; a slot is null where readFrom met id -1.
     */
    public SpriteSheet[] frames;
    /**
     * Child sets, indexed by a part's layer, drawn for parts whose packed byte has bit 7 set.
     */
    private SpriteSet[] children;
    /**
     * Start of each frame's record in frameData, indexed by the frame number masked to 0-255.
     */
    public short[] frameOffsets;
    public byte[] frameData;
    /**
     * Start of each animation sequence in flagData: byte +2 holds its step count, followed by two
     * bytes per step (frame number, flags).
     */
    public short[] flagOffsets;
    public byte[] flagData;
    /**
     * Four shorts per rectangle, read only for formats 3 and 6.
     */
    public short[] clipData;
    /**
     * 80 bytes read only for formats 4 and 7, looked up at state * 4 + direction by getCellFlag.
     */
    private byte[] extraData;
    /**
     * 0 and 2 mean a tiled grid frame in paintFrame; any other value means a list of parts.
     */
    public byte animType = 0;
    public byte format = 0;   // 0-7: layout of the frame data
    public short originX;
    public short originY;
    public short spriteCount;
    public short flags;
    public SpriteReader[] entries;
    /**
     * Bounds set by setClip: clipX and clipY are the left and top edges, clipWidth and clipHeight
     * the right and bottom edges; a zero width or height turns culling off on that axis.
     */
    private short clipX;
    private short clipY;
    private short clipWidth;
    private short clipHeight;

    public SpriteSet() {
        // The same type code under which child sets are acquired and released in readFrom and
        // execute.
        super.languageIndex = ResourceStore.TYPE_SPRITE_SHEET;
        this.priority = 8;
    }

    public final void execute() {
        super.execute();
        int length;
        int index;
        if (frames != null) {
            length = frames.length;
            for (index = 0; index < length; index++) {
                if (frames[index] != null) {
                    // Sheets are released under type 0, the type readFrom acquires them with.
                    ResourceStore.releaseByKey((byte) 0, frames[index].resourceName);
                }
            }
            frames = null;
        }
        if (children != null) {
            length = children.length;
            for (index = 0; index < length; index++) {
                if (children[index] != null) {
                    ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, children[index].resourceName);
                }
            }
            children = null;
        }
        frameData = null;
        flagData = null;
        extraData = null;
        if (entries != null) {
            length = entries.length;
            for (index = 0; index < length; index++) {
                if (entries[index] != null) {
                    SpriteReader le;
                    (le = entries[index]).layerIds = null;
                    le.frames = null;
                }
                entries[index] = null;
            }
            entries = null;
        }
        frameOffsets = null;
        frameData = null;
        flagOffsets = null;
        clipData = null;
    }

    /**
     * Reads two tables in turn, frames then flags, each as a count byte, a short byte size, that
     * many short offsets and then the data bytes. A count of 0 leaves that table's arrays as they
     * were.
     */
    private void readFrameTables(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int read;
        // read gives 0-255, or -1 at end of stream, so only a positive count builds the table.
        if ((read = stream.read()) > 0) {
            this.frameOffsets = new short[read];
            final short size = StreamReader.readShort(stream);
            for (int i = 0; i < read; i++) {
                this.frameOffsets[i] = StreamReader.readShort(stream);
            }
            this.frameData = new byte[size];
            // A single read call may return fewer bytes than asked, so the array is read until
            // it is full.
            in.readFully(this.frameData);
        }

        int read2;
        if ((read2 = stream.read()) > 0) {
            this.flagOffsets = new short[read2];
            final short size2 = StreamReader.readShort(stream);
            for (int i = 0; i < read2; i++) {
                this.flagOffsets[i] = StreamReader.readShort(stream);
            }
            this.flagData = new byte[size2];
            in.readFully(this.flagData);
        }
    }

    public final boolean readFrom(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        // The first header byte chooses tiled or part drawing; the second is the frame-data
        // layout.
        this.animType = (byte) stream.read();
        this.format = (byte) stream.read();
        // The third byte packs two counts: the low nibble is the number of sheets and the high
        // nibble the number of child sets, so 0x23 gives 3 sheets and 2 children.
        int format = stream.read();
        this.frames = new SpriteSheet[format & 0xf];
        for (int i = 0; i < this.frames.length; i++) {
            int id;
            // An id of -1 leaves the layer's slot empty, and the paint code then uses another
            // sheet for that layer or skips it.
            if ((id = StreamReader.readShort(stream)) == -1) {
                this.frames[i] = null;
            } else {
                this.frames[i] = (SpriteSheet) ResourceStore.acquire((byte) 0, String.valueOf(id), false);
            }
            // One byte after each sheet id is read and discarded to keep the stream in step.
            stream.read();
        }

        this.children = new SpriteSet[format >> 4 & 0xf];
        for (int j = 0; j < this.children.length; j++) {
            final int childId = StreamReader.readShort(stream);
            this.children[j] = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(childId), false);
        }
        this.originX = StreamReader.readShort(stream);
        this.originY = StreamReader.readShort(stream);
        this.spriteCount = StreamReader.readShort(stream);
        this.flags = StreamReader.readShort(stream);
        if (this.format == 3 || this.format == 6) {
            final int read = stream.read();
            // Each rectangle takes four shorts from k * 4 on, so rectangle 2 sits at indexes 8 to
            // 11.
            this.clipData = new short[read << 2];
            for (int k = 0; k < read; ++k) {
                this.clipData[k << 2] = StreamReader.readShort(stream);
                this.clipData[(k << 2) + 1] = StreamReader.readShort(stream);
                this.clipData[(k << 2) + 2] = StreamReader.readShort(stream);
                this.clipData[(k << 2) + 3] = StreamReader.readShort(stream);
            }
        }
        // Formats 0-2 read both tables through readFrameTables, and format 2 adds an entry list;
        // formats 3-7 read them below; any other format reads no tables, leaving frameOffsets
        // null.
        if (this.format != 1 && this.format != 0 && this.format != 2) {
            if (this.format == 3 || this.format == 4 || this.format == 5 || this.format == 6 || this.format == 7) {
                if (this.animType != 0 && this.animType != 2) {
                    this.readFrameTables(stream);
                } else {
                    // Same layout as readFrameTables: count byte, short byte size, the offsets,
                    // then the bytes.
                    int read2;
                    if ((read2 = stream.read()) > 0) {
                        this.frameOffsets = new short[read2];
                        final short size = StreamReader.readShort(stream);
                        for (int l = 0; l < read2; ++l) {
                            this.frameOffsets[l] = StreamReader.readShort(stream);
                        }
                        this.frameData = new byte[size];
                        in.readFully(this.frameData);
                    }
                    int read3;
                    if ((read3 = stream.read()) > 0) {
                        this.flagOffsets = new short[read3];
                        final short size2 = StreamReader.readShort(stream);
                        for (int n = 0; n < read3; ++n) {
                            this.flagOffsets[n] = StreamReader.readShort(stream);
                        }
                        this.flagData = new byte[size2];
                        in.readFully(this.flagData);
                    }
                }
                // Formats 4 and 7 skip one byte and then read the 80-byte state and direction
                // table used by getCellFlag.
                if (this.format == 4 || this.format == 7) {
                    stream.read();
                    in.readFully(this.extraData = new byte[80]);
                } else if (this.format == 5) {
                    // Format 5 ends with an int count of entries, each parsed in stream order by
                    // its own SpriteReader.readFrom.
                    final int entryCount = StreamReader.readInt(stream);
                    this.entries = new SpriteReader[entryCount];
                    for (int e = 0; e < entryCount; ++e) {
                        final SpriteReader entry = new SpriteReader();
                        entry.readFrom(stream);
                        this.entries[e] = entry;
                    }
                }
            }
        } else {
            this.readFrameTables(stream);
            if (this.format == 2) {
                final int entryCount = StreamReader.readInt(stream);
                this.entries = new SpriteReader[entryCount];
                for (int e = 0; e < entryCount; ++e) {
                    final SpriteReader entry = new SpriteReader();
                    entry.readFrom(stream);
                    this.entries[e] = entry;
                }
            }
        }
        // The result is always true; any failure leaves the method through an exception.
        return true;
    }

    public final byte getFrameFlag(final int index) {
        // -1 stands for no sequence and gives 0.
        if (index == -1) {
            return 0;
        }
        try {
            if (this.flagOffsets == null || this.flagData == null) {
                return 0;
            }
            // Byte +2 of a sequence is the same byte paintFrameAt reads as its step count.
            return this.flagData[this.flagOffsets[index] + 2];
        } catch (Exception err) {
            err.printStackTrace();
            return 0x0;
        }
    }

    public final boolean isLoaded() {
        // Ready only when this set is loaded and each non-null sheet is; child sets are checked
        // later, by paintFrame, when a part needs one.
        if (super.loadState != 3) {
            return false;
        }
        for (int length = this.frames.length, i = 0; i < length; ++i) {
            if (this.frames[i] != null && !this.frames[i].isLoaded()) {
                return false;
            }
        }
        return true;
    }

    public final void setClip(final ScrollableView scrollableView) {
        if (scrollableView == null) {
            return;
        }
        // The view's origin becomes the left and top edges and its endX and endY the right and
        // bottom edges, which is how paintFrame compares cell positions against them.
        this.clipX = (short) (scrollableView.originX + 0);
        this.clipY = (short) (scrollableView.originY + 0);
        this.clipWidth = (short) scrollableView.endX;
        this.clipHeight = (short) scrollableView.endY;
    }

    public final void resetClip() {
        // Zero bounds disable culling, because paintFrame requires clipWidth and clipHeight to be
        // above 0 before it culls.
        this.clipHeight = 0;
        this.clipWidth = 0;
        this.clipY = 0;
        this.clipX = 0;
    }

    public final void paintFrame(Graphics graphics, int frame, final int x, final int y, boolean flipX, boolean flipY, final SpriteGroup spriteGroup, byte mode, final SpriteSheet[] overrideSheets) {
        if (super.loadState != 3) {
            return;
        }
        // The mask makes a frame number passed as a negative byte still index 0-255.
        int offset = this.frameOffsets[frame & 0xFF];
        if (this.animType == 0 || this.animType == 2) {
            // tiled frame: a grid of cells drawn from the first sheet
            final SpriteSheet sheet;
            if ((sheet = this.frames[0]) == null || !sheet.isLoaded()) {
                return;
            }
            // Tiled record: column count, row count, starting column and row in tiles, then three
            // bytes per cell in row order (flags, first cell, second cell).
            final byte cols = this.frameData[offset++];
            final byte rows = this.frameData[offset++];
            final byte startCol = this.frameData[offset++];
            final byte startRow = this.frameData[offset++];
            final byte tileWidth = sheet.tileWidth;
            final byte tileHeight = sheet.tileHeight;
            final int rowStride = cols * 3;
            // Rows start startRow tiles below y: with tileHeight 16, startRow 2 and y 10 the first
            // row is drawn at 42.
            int rowY = y + startRow * tileHeight;
            final int startX = startCol * tileWidth;
            for (int i = 0; i < rows; ++i) {
                // With clipping on, a row whose top is at or above clipY - tileHeight or at or
                // below the bottom edge is skipped; offset still advances by cols * 3 bytes so the
                // next row's cells are read from the right place.
                if (this.clipHeight > 0 && (rowY <= this.clipY - tileHeight || rowY >= this.clipHeight)) {
                    rowY += tileHeight;
                    offset += rowStride;
                } else {
                    int colX = startX;
                    for (int j = 0; j < cols; ++j) {
                        // Under flipX the columns grow leftward from x, and each drawn cell's own
                        // flip is inverted.
                        final int cellX = flipX ? x - colX : x + colX;
                        // A culled cell still advances offset past its three bytes.
                        if (this.clipWidth > 0 && (cellX <= this.clipX - tileWidth || cellX >= this.clipWidth)) {
                            colX += tileWidth;
                            offset += 3;
                        } else {
                            final short cellFlags = (short) this.frameData[offset++];
                            final short firstCell = (short) this.frameData[offset++];
                            final short secondCell = (short) this.frameData[offset++];
                            // Bit 0 draws the first cell and bit 1 the second, each with its own
                            // flip bit (4 or 5); each cell byte gives drawCell its low nibble and
                            // then its high nibble, so 0x2A passes 10 and 2.
                            if ((cellFlags & 0x1) != 0x0) {
                                final boolean cellFlip = (cellFlags & 0x10) != 0x0;
                                sheet.drawCell(graphics, firstCell & 0xF, (firstCell & 0xF0) >> 4, cellX, rowY, flipX ? !cellFlip : cellFlip, false);
                            }
                            if ((cellFlags & 0x2) != 0x0) {
                                final boolean cellFlip = (cellFlags & 0x20) != 0x0;
                                sheet.drawCell(graphics, secondCell & 0xF, (secondCell & 0xF0) >> 4, cellX, rowY, flipX ? !cellFlip : cellFlip, false);
                            }
                            colX += tileWidth;
                        }
                    }
                    rowY += tileHeight;
                }
            }
        } else {
            SpriteSheet[] groupSheets = null;
            if (spriteGroup != null) {
                groupSheets = spriteGroup.getSprites();
            }
            // Part records begin with two header bytes, skipped here, then a part count; each part
            // is a head byte plus three bytes.
            offset++;
            offset++;
            final byte partCount = this.frameData[offset++];
            for (int part = 0; part < partCount; part++) {
                final byte head = this.frameData[offset++];
                // Head bits 0-3 give the layer; bits 6 and 7 are the part's horizontal and
                // vertical flip.
                final int layer = head & 0xF;
                // packed is the second of the part's three bytes, read ahead before the cell byte
                // is consumed.
                final short packed = (short) this.frameData[offset + 1];
                if (this.format != 4 && this.format != 7) {
                    SpriteSheet sheet = null;
                    // A sheet from the group at the same layer takes precedence over this set's
                    // own sheet.
                    if (groupSheets != null && layer < groupSheets.length) {
                        sheet = groupSheets[layer];
                    }
                    if (sheet == null && layer < this.frames.length) {
                        sheet = this.frames[layer];
                    }
                    if (sheet != null && sheet.isLoaded()) {
                        short cell;
                        if ((cell = (short) (this.frameData[offset++] & 0xFF)) >= 0 && cell < sheet.columns) {
                            short dx;
                            short dy;
                            // Format 6 stores unsigned x and y distances, with head bits 5 and 4
                            // making them negative: bytes 10 and 3 with only bit 5 set give dx -10
                            // and dy 3.
                            if (this.format == 6) {
                                final int negateX = head >> 5 & 1;
                                final int negateY = head >> 4 & 1;
                                dx = (short) (this.frameData[offset++] & 0xFF);
                                dy = (short) (this.frameData[offset++] & 0xFF);
                                if (negateX == 1) {
                                    dx = (short) -dx;
                                }
                                if (negateY == 1) {
                                    dy = (short) -dy;
                                }
                            } else {
                                // Other formats read the second byte as a signed dx and the third
                                // as a signed dy.
                                offset++;
                                dx = packed;
                                dy = (short) this.frameData[offset++];
                            }
                            // When the whole frame is flipped, each part's offset is mirrored and
                            // its own flip inverted.
                            final int offX = flipX ? -dx : (int) dx;
                            final int offY = flipY ? -dy : (int) dy;
                            final boolean partFlipX = (head & 0x40) != 0;
                            final boolean partFlipY = (head & 0x80) != 0;
                            final boolean drawFlipX = flipX ? !partFlipX : partFlipX;
                            final boolean drawFlipY = flipY ? !partFlipY : partFlipY;
                            if (spriteGroup != null) {
                                spriteGroup.drawSprite(graphics, sheet, layer, cell, x + offX, y + offY, offX, offY, GameUtil.packFlags(drawFlipX, drawFlipY));
                            } else {
                                sheet.drawSprite(graphics, cell, x + offX, y + offY, drawFlipX, drawFlipY, mode);
                            }
                        } else {
                            // A cell outside the sheet skips the part's remaining two bytes; a
                            // missing or unloaded sheet skips all three below.
                            offset += 2;
                        }
                    } else {
                        offset += 3;
                    }
                } else if ((packed & 0x80) == 0) {
                    SpriteSheet sheet = null;
                    // Sheet precedence here is the group sheet, then the override sheet, then this
                    // set's own sheet.
                    if (overrideSheets != null && layer < overrideSheets.length && overrideSheets[layer] != null) {
                        sheet = overrideSheets[layer];
                    }
                    if (groupSheets != null && layer < groupSheets.length && groupSheets[layer] != null) {
                        sheet = groupSheets[layer];
                    }
                    if (sheet == null && layer < this.frames.length) {
                        sheet = this.frames[layer];
                    }
                    if (sheet != null && sheet.isLoaded()) {
                        short cell;
                        if ((cell = (short) (this.frameData[offset++] & 0xFF)) >= 0 && cell < sheet.columns) {
                            offset++;
                            // Bit 6 of packed is the sign and bits 0-5 the size of dx, so 0x45
                            // gives -5 and 0x05 gives 5; dx stays within -63 to 63.
                            final byte dx = (byte) ((packed & 0x40) == 0 ? packed & 0x3F : -(packed & 0x3F));
                            final short dy = (short) this.frameData[offset++];
                            final int offX = flipX ? -dx : (int) dx;
                            final int offY = flipY ? -dy : (int) dy;
                            final boolean partFlipX = (head & 0x40) != 0;
                            final boolean partFlipY = (head & 0x80) != 0;
                            final boolean drawFlipX = flipX ? !partFlipX : partFlipX;
                            final boolean drawFlipY = flipY ? !partFlipY : partFlipY;
                            // mode -1 leaves out layers 6 and 11
                            if (mode != -1 || layer != 6 && layer != 11) {
                                if (spriteGroup != null) {
                                    spriteGroup.drawSprite(graphics, sheet, layer, cell, x + offX, y + offY, offX, offY, GameUtil.packFlags(drawFlipX, drawFlipY));
                                } else {
                                    sheet.drawSprite(graphics, cell, x + offX, y + offY, drawFlipX, drawFlipY, mode);
                                }
                            }
                        } else {
                            offset += 2;
                        }
                    } else {
                        offset += 3;
                    }
                } else {
                    // the part is a frame of this set (layer 15) or of a child set
                    final short childFrame = (short) (this.frameData[offset++] & 0xFF);
                    offset++;
                    final byte dx = (byte) ((packed & 0x40) == 0 ? packed & 0x3F : -(packed & 0x3F));
                    final short dy = (short) this.frameData[offset++];
                    final int offX = flipX ? -dx : (int) dx;
                    final int offY = flipY ? -dy : (int) dy;
                    final boolean partFlipX = (head & 0x40) != 0;
                    final boolean partFlipY = (head & 0x80) != 0;
                    final boolean drawFlipX = flipX ? !partFlipX : partFlipX;
                    final boolean drawFlipY = flipY ? !partFlipY : partFlipY;
                    if (layer == 15) {
                        // Layer 15 draws another frame of this same set at the part's offset,
                        // without passing overrides on.
                        paintFrame(graphics, childFrame, x + offX, y + offY, drawFlipX, drawFlipY, spriteGroup, mode, null);
                    } else if (this.children[layer].isLoaded()) {
                        // A child set draws with the overrides handed in, or else with this set's
                        // sheets, so its parts can use the parent's sheets; an unloaded child is
                        // skipped.
                        this.children[layer].paintFrame(graphics, childFrame, x + offX, y + offY, drawFlipX, drawFlipY, spriteGroup, mode, overrideSheets == null ? this.frames : overrideSheets);
                    }
                }
            }
        }
    }


    /**
     * Draws only the parts of a frame whose head bits 4-5 equal depth, so calls with depth 0 to 3
     * can draw a frame's parts in separate passes; sheet and nested parts are drawn for formats 4
     * and 7.
     */
    public final void paintFrameGroup(Graphics graphics, int frame, int x, int y, boolean flipX, boolean flipY, SpriteGroup spriteGroup, int depth, byte mode) {
        int frameIdx = frame & 0xff;
        SpriteSheet[] sheets = null;
        if (spriteGroup != null) {
            sheets = spriteGroup.getSprites();
        }

        int frameDataOffset;
        if (format == 7) {
            // Format 7 records start with a count byte and two bytes per counted item before the
            // usual two header bytes; with a count of 3 the part count sits at base + 3 * 2 + 1 +
            // 2 = base + 9.
            short frameBase = frameOffsets[frameIdx];
            frameDataOffset = frameBase + ((frameData[frameBase] << 1) + 1 + 2);
        } else {
            frameDataOffset = frameOffsets[frameIdx] + 2;
        }

        byte partCount = frameData[frameDataOffset++];

        for (int i = 0; i < partCount; i++) {
            byte head = frameData[frameDataOffset++];
            // A part for another depth is passed over by its three data bytes.
            if ((head >> 4 & 0x3) != depth) {
                frameDataOffset += 3;
                continue;
            }

            int layer = head & 0xF;
            byte packed = frameData[frameDataOffset + 1];

            if (format == 4 || format == 7) {
                if ((packed & 0x80) == 0) {
                    SpriteSheet sheet = null;
                    // Here a group sheet takes precedence over this set's own; no override sheets
                    // are consulted and mode 0 is always used.
                    if (sheets != null && layer < sheets.length) {
                        sheet = sheets[layer];
                    }
                    if (sheet == null && layer < frames.length) {
                        sheet = frames[layer];
                    }
                    if (sheet != null && sheet.isLoaded()) {
                        short cell;
                        if ((cell = (short) (frameData[frameDataOffset++] & 0xFF)) >= 0 && cell < sheet.columns) {
                            frameDataOffset++;
                            // Same sign-and-magnitude dx as paintFrame: 0x45 gives -5.
                            byte posX = (byte) ((packed & 0x40) == 0 ? packed & 0x3F : -(packed & 0x3F));
                            byte posY = frameData[frameDataOffset++];
                            int offX = flipX ? -posX : (int) posX;
                            int offY = flipY ? -posY : (int) posY;

                            boolean spriteFlipX = (head & 0x40) != 0;
                            boolean spriteFlipY = (head & 0x80) != 0;
                            if (flipX) spriteFlipX = !spriteFlipX;
                            if (flipY) spriteFlipY = !spriteFlipY;

                            if (spriteGroup != null) {
                                spriteGroup.drawSprite(graphics, sheet, layer, cell, x + offX, y + offY, offX, offY, GameUtil.packFlags(spriteFlipX, spriteFlipY));
                            } else {
                                sheet.drawSprite(graphics, cell, x + offX, y + offY, spriteFlipX, spriteFlipY, (byte) 0);
                            }
                        } else {
                            frameDataOffset += 2;
                        }
                    } else {
                        frameDataOffset += 3;
                    }
                } else {
                    // the part is a frame of this set (layer 15) or of a child set
                    short childFrame = (short) (frameData[frameDataOffset++] & 0xFF);
                    frameDataOffset++;
                    byte posX = (byte) ((packed & 0x40) == 0 ? packed & 0x3F : -(packed & 0x3F));
                    byte posY = frameData[frameDataOffset++];
                    int offX = flipX ? -posX : (int) posX;
                    int offY = flipY ? -posY : (int) posY;

                    boolean spriteFlipX = (head & 0x40) != 0;
                    boolean spriteFlipY = (head & 0x80) != 0;
                    if (flipX) spriteFlipX = !spriteFlipX;
                    if (flipY) spriteFlipY = !spriteFlipY;

                    // Nested frames are drawn whole through paintFrame, without depth filtering; a
                    // child set gets this set's sheets as overrides.
                    if (layer == 15) {
                        paintFrame(graphics, childFrame, x + offX, y + offY, spriteFlipX, spriteFlipY, spriteGroup, (byte) 0, null);
                    } else if (children[layer].isLoaded()) {
                        children[layer].paintFrame(graphics, childFrame, x + offX, y + offY, spriteFlipX, spriteFlipY, spriteGroup, (byte) 0, frames);
                    }
                }
            }
        }
    }

    public final void paintFrameAt(Graphics graphics, int index, int frame, int x, int y, boolean flipX, boolean flipY, SpriteGroup spriteGroup, byte mode) {
        // index selects a sequence in the flag tables; its step count is at +2 and the two-byte
        // steps follow.
        int offset = this.flagOffsets[index] + 2;
        final byte frameCount = this.flagData[offset++];
        int targetFrame;
        // Negative steps clamp to 0 and steps past the end wrap: with 4 steps, frame 9 becomes
        // step 1, read at offset + 2.
        if ((targetFrame = frame) < 0) {
            targetFrame = 0;
        }
        if (targetFrame >= frameCount) {
            targetFrame %= frameCount;
        }
        final int entry = offset + (targetFrame << 1);
        // Step flags: bits 6 and 7 toggle the flips, bits 2-3 move x by 0-3 with bit 5 choosing
        // plus, bits 0-1 move y by 0-3 with bit 4 choosing plus. Flags 0x2C give x + 3 and y
        // unchanged.
        final byte entryFlags = this.flagData[entry + 1];
        final boolean partFlipX = (entryFlags & 0x40) > 0;
        final boolean partFlipY = (entryFlags & 0x80) > 0;
        flipX = (flipX ? (!partFlipX) : partFlipX);
        flipY = (flipY ? (!partFlipY) : partFlipY);
        if ((entryFlags & 0x20) == 0x0) {
            x += 0 - ((entryFlags >> 2) & 0x3);
        } else {
            x += ((entryFlags >> 2) & 0x3);
        }
        if ((entryFlags & 0x10) == 0x0) {
            y += 0 - (entryFlags & 0x3);
        } else {
            y += (entryFlags & 0x3);
        }
        // The step's first byte is the frame number, drawn without override sheets.
        this.paintFrame(graphics, this.flagData[entry] & 0xFF, x, y, flipX, flipY, spriteGroup, mode, null);
    }


    public final byte getCellFlag(final int state, final int direction) {
        // -1 when there is no state table (formats other than 4 and 7) or the state is -1.
        if (this.extraData == null || state == -1) {
            return -1;
        }
        byte flag;
        // Each state has four bytes, one per direction, and -1 there falls back to state 0 for the
        // same direction: state 2, direction 1 reads index 9 and, if that holds -1, index 1.
        if ((flag = this.extraData[(state << 2) + direction]) == -1) {
            flag = this.extraData[direction];
        }
        return flag;
    }

    public final byte getCellFlagOrDefault(final int state, int direction) {
        // Direction 1 is looked up as direction 3; every other direction is unchanged.
        if (direction == 1) {
            direction = 3;
        }
        return this.getCellFlag(state, direction);
    }

    public final void paintCell(final Graphics graphics, final int state, final int direction, final int frame, final int x, final int y, boolean flipX, final boolean flipY, final SpriteGroup spriteGroup, final byte mode) {
        byte index;
        // When no sequence exists for the direction, direction 1 retries as direction 3 and is
        // drawn mirrored by forcing flipX; for any other direction the retry repeats the same
        // lookup.
        if ((index = this.getCellFlag(state, direction)) == -1) {
            index = this.getCellFlagOrDefault(state, direction);
            flipX = true;
        }
        // If both lookups give -1, nothing is drawn.
        if (index != -1) {
            this.paintFrameAt(graphics, index, frame, x, y, flipX, false, spriteGroup, mode);
        }
    }
}

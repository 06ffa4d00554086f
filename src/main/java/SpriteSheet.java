/*
 * Loads a sprite sheet from a binary stream and draws pieces of it, with a layout set by the first
 * byte. Grid formats (0, 2 and unknown values) split the image into columns by rows tiles; format
 * 2 also cuts every tile into its own Image and drops the sheet. Formats 1 and 4 carry six-byte
 * cell records instead: source x, source y, width with an alias bit, height, and signed x and y
 * offsets. drawCell serves grids; drawSprite and drawTile serve cell records. Every draw method
 * returns at once unless the inherited loadState is 3.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet extends LoadableResource {
    private Image image;
    public short imageWidth = 0;
    public short imageHeight = 0;
    public Image[] frames = null;
    /**
     * Grid column count for grid formats, but the number of cell records for formats 1 and 4,
     * which is what index checks compare against.
     */
    public short columns;
    public byte rows;
    /**
     * Defaults to 20×20, and readFrom overwrites it only for grid formats.
     */
    public byte tileWidth = 20;
    public byte tileHeight = 20;
    /**
     * For format 0 this holds rows·columns raw bytes; for formats 1 and 4 it holds six bytes per
     * cell.
     */
    public byte[] cellData;
    public byte[] cellFlags;
    /**
     * Each record is a five-byte header followed by pairCount byte pairs. Index 0 stays 0, bytes
     * 1–3 are copied from the stream and byte 4 holds pairCount.
     */
    public byte[][] extraRecords;
    private byte[][] extraRecordsA;
    private byte[][] extraRecordsB;
    public byte format;

    public SpriteSheet() {
        super.languageIndex = 0;
        super.priority = 7;
    }

    /**
     * Drops every image and table after the inherited cleanup. Draw calls that follow then return
     * early because image and frames are null.
     */
    @Override
    public final void execute() {
        super.execute();
        this.image = null;
        this.cellData = null;
        if (null != this.frames) {
            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i] = null;
            }
        }
        this.frames = null;
        this.cellFlags = null;
        this.extraRecords = null;
        this.extraRecordsA = null;
        this.extraRecordsB = null;
    }

    /**
     * Returns the stored frame when frames exist. Otherwise it copies one tile into a new mutable
     * image, which starts white, and reads its pixels back. Every 0xFFFFFFFF pixel becomes fully
     * transparent, and the result is built as an alpha image. scratch and reserved are not used.
     */
    public final Image getFrame(int column, int row, int[] scratch, int reserved) {
        if (this.frames == null) {
            int pixelCount;
            int[] pixels = new int[pixelCount = this.tileWidth * this.tileHeight];
            Image tile;
            Graphics tileGraphics;
            UiPainter.drawImageRegion(tileGraphics = (tile = Image.createImage(this.tileWidth, this.tileHeight)).getGraphics(), this.image, column * this.tileWidth, row * this.tileHeight, this.tileWidth, this.tileHeight, 0, 0, 0, 20);
            tile.getRGB(pixels, 0, this.tileWidth, 0, 0, this.tileWidth, this.tileHeight);
            for (int i = 0; i < pixelCount; ++i) {
                if (pixels[i] == -1) {
                    pixels[i] = 0;
                }
            }
            return Image.createRGBImage(pixels, this.tileWidth, this.tileHeight, true);
        } else {
            // Frames are stored row-major, so column 2 of row 1 in an 8-column grid is index 10.
            return this.frames[row * this.columns + column];
        }
    }

    /**
     * Reads the layout first and the PNG-style image bytes next; format 4 then reads two more
     * tables. The stream is consumed to its last field and closed.
     */
    @Override
    public final boolean readFrom(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            // Read with raw stream.read, so end of stream gives -1 and falls into the grid-only
            // branch.
            this.format = (byte) stream.read();
            if (this.format == 0) {
                this.columns = (short) stream.read();
                this.rows = (byte) stream.read();
                this.cellData = null;
                this.cellData = new byte[this.rows * this.columns];
                in.readFully(this.cellData);
            } else if (this.format == 1) {
                int recordCount;
                if ((recordCount = stream.read()) > 0) {
                    this.extraRecords = new byte[recordCount][];
                    for (int i = 0; i < recordCount; ++i) {
                        byte first = (byte) stream.read();
                        byte second = (byte) stream.read();
                        byte third = (byte) stream.read();
                        byte pairCount;
                        // Record length is pairCount·2+5. pairCount 3 gives 11 bytes, with the
                        // pairs in indices 5–10.
                        byte[] record = new byte[((pairCount = (byte) stream.read()) << 1) + 5];
                        in.readFully(record, 5, pairCount << 1);
                        record[1] = first;
                        record[2] = second;
                        record[3] = third;
                        record[4] = pairCount;
                        this.extraRecords[i] = record;
                    }
                }

                // The cell count doubles as columns, so drawSprite's index < columns test bounds
                // the six-byte lookups.
                int cellCount = stream.read();
                this.columns = (short) cellCount;
                if (cellCount > 0) {
                    this.cellData = new byte[cellCount * 6];
                    in.readFully(this.cellData);
                    this.cellFlags = new byte[cellCount];
                    in.readFully(this.cellFlags);
                }
            } else if (this.format == 4) {
                int recordCount;
                if ((recordCount = stream.read()) > 0) {
                    this.extraRecords = new byte[recordCount][];
                    for (int i = 0; i < recordCount; ++i) {
                        byte first = (byte) stream.read();
                        byte second = (byte) stream.read();
                        byte third = (byte) stream.read();
                        byte pairCount;
                        byte[] record = new byte[((pairCount = (byte) stream.read()) << 1) + 5];
                        in.readFully(record, 5, pairCount << 1);
                        record[1] = first;
                        record[2] = second;
                        record[3] = third;
                        record[4] = pairCount;
                        this.extraRecords[i] = record;
                    }
                }

                int cellCount = stream.read();
                this.columns = (short) cellCount;
                if (cellCount > 0) {
                    this.cellData = new byte[cellCount * 6];
                    in.readFully(this.cellData);
                    this.cellFlags = new byte[cellCount];
                    in.readFully(this.cellFlags);
                }
            } else {
                // Other formats carry only grid dimensions and no cell data.
                this.columns = (short) stream.read();
                this.rows = (byte) stream.read();
            }

            int imageLength;
            // The image length is read as an int through StreamReader, then exactly that many
            // bytes are decoded.
            byte[] imageData = new byte[imageLength = StreamReader.readInt(stream)];
            in.readFully(imageData);
            this.image = null;
            this.image = Image.createImage(imageData, 0, imageLength);
            this.imageWidth = (short) this.image.getWidth();
            this.imageHeight = (short) this.image.getHeight();
            // Tile size is the image size divided by the grid. A 160×80 image with 8 columns and 4
            // rows gives 20×20. A zero count makes the division throw, and the catch rethrows
            // that.
            if (this.format != 1 && this.format != 4) {
                this.tileWidth = (byte) (this.imageWidth / this.columns);
                this.tileHeight = (byte) (this.imageHeight / this.rows);
                // frames is still null at this point, so getFrame cuts from the sheet. The sheet
                // is dropped once every tile is stored.
                if (this.format == 2) {
                    SpriteSheet sheet = this;
                    Image[] frameImages = new Image[this.rows * sheet.columns];

                    for (byte row = 0; row < sheet.rows; ++row) {
                        for (byte column = 0; column < sheet.columns; ++column) {
                            frameImages[row * sheet.columns + column] = sheet.getFrame(column, row, null, 0);
                        }
                    }

                    sheet.frames = frameImages;
                    sheet.image = null;
                }
            }

            // Format 4 ends with countA three-byte records and countB five-byte records.
            if (this.format == 4) {
                int countA;
                if ((countA = stream.read()) > 0) {
                    this.extraRecordsA = new byte[countA][];
                    for (int i = 0; i < countA; ++i) {
                        byte[] record = new byte[3];
                        in.readFully(record);
                        this.extraRecordsA[i] = record;
                    }
                }

                int countB;
                if ((countB = stream.read()) > 0) {
                    this.extraRecordsB = new byte[countB][];
                    for (int i = 0; i < countB; ++i) {
                        byte[] record = new byte[5];
                        in.readFully(record);
                        this.extraRecordsB[i] = record;
                    }
                }
            }

            // The caller's stream is closed here on success.
            stream.close();
            return true;
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged, so readFrom only ever returns true.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Format 1 sheets draw nothing here. Pre-cut frames are used when present; otherwise the tile
     * is cut from the sheet with a flip transform.
     */
    public final void drawCell(Graphics graphics, int column, int row, int x, int y, boolean flipX, boolean flipY) {
        if (super.loadState != 3) {
            return;
        }
        if (this.format == 1) {
            return;
        }
        if (this.frames != null) {
            int frameIndex;
            // An index beyond the stored frames, or an empty frame slot, draws nothing.
            if ((frameIndex = row * this.columns + column) >= this.frames.length) {
                return;
            }

            Image frame;
            if ((frame = this.frames[row * this.columns + column]) == null) {
                return;
            }

            UiPainter.drawImageFlipped(graphics, frame, x, y, flipX, flipY);
        } else {
            if (null == this.image) {
                return;
            }
            // flipX adds 2 and flipY adds 1, so both together give 3.
            int transform = (flipX ? 2 : 0) + (flipY ? 1 : 0);
            UiPainter.drawImageRegion(graphics, this.image, column * this.tileWidth, row * this.tileHeight, this.tileWidth, this.tileHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws cell record index for formats 1 and 4. It needs a loaded image and cell table, and the
     * index must be below the cell count.
     */
    public final void drawSprite(Graphics graphics, int index, int x, int y, boolean flipX, boolean flipY, byte tint) {
        if (super.loadState != 3) {
            return;
        }
        if (this.image == null) {
            return;
        }
        if (this.cellData == null) {
            return;
        }
        if ((this.format == 1 || this.format == 4) && index < this.columns) {
            int offset = index * 6;
            int widthByte;
            // a set high bit marks a cell that reuses another cell with its own flip flags
            if (((widthByte = this.cellData[offset + 2] & 0xFF) & 0x80) != 0) {
                // Byte 4 names the source cell and byte 5 holds its flips in bits 0x80 and 0x40. A
                // requested flip inverts the source's own flip: a source flipped in x and drawn
                // with flipX comes out unflipped.
                int sourceIndex = this.cellData[offset + 4] & 0xFF;
                boolean sourceFlipY = (this.cellData[offset + 5] & 0x80) != 0;
                boolean sourceFlipX = (this.cellData[offset + 5] & 0x40) != 0;
                // Only one level of redirection happens, because drawSpriteAt masks off the alias
                // bit instead of testing it.
                this.drawSpriteAt(graphics, sourceIndex, x, y, flipX ? !sourceFlipX : sourceFlipX, flipY ? !sourceFlipY : sourceFlipY, tint);
                return;
            }
            this.drawSpriteAt(graphics, index, x, y, flipX, flipY, tint);
        }
    }

    /**
     * Cells no larger than 2×2 count as empty and are skipped.
     */
    private final void drawSpriteAt(Graphics graphics, int index, int x, int y, boolean flipX, boolean flipY, byte tint) {
        int offset = index * 6;
        int width = this.cellData[offset + 2] & 0x7F;
        int height = this.cellData[offset + 3] & 0xFF;
        if (width <= 2 && height <= 2) {
            return;
        }
        int transform = (flipX ? 2 : 0) + (flipY ? 1 : 0);
        int sourceX = this.cellData[offset] & 0xFF;
        int sourceY = this.cellData[offset + 1] & 0xFF;
        // Offsets are signed bytes, mirrored about the anchor when flipped. With width 10 and
        // offset 3, the cell spans x+3..x+12 unflipped and x−12..x−3 flipped.
        int offsetX = flipX ? -(width - 1) - this.cellData[offset + 4] : (int) this.cellData[offset + 4];
        int offsetY = flipY ? -(height - 1) - this.cellData[offset + 5] : (int) this.cellData[offset + 5];
        int drawX = x + offsetX;
        int drawY = y + offsetY;
        // Cells lying wholly outside a fixed 240×296 area are not drawn.
        if (drawX + width >= 0 && drawX <= 240 && drawY + height >= 0 && drawY <= 296) {
            // A tint of 0 or below draws plainly; a positive tint goes through drawTintedImage.
            if (tint <= 0) {
                UiPainter.drawImageRegion(graphics, this.image, sourceX, sourceY, width, height, transform, x + offsetX, y + offsetY, 20);
                return;
            }
            UiPainter.drawTintedImage(1073741824, graphics, this.image, x + offsetX, y + offsetY, sourceX, sourceY, width, height, transform);
        }
    }

    /**
     * Draws a cell with the caller's transform at exactly x and y: no alias handling, offsets or
     * culling. For formats other than 1, the index must be below columns.
     */
    public final void drawTile(Graphics graphics, int index, int x, int y, byte transform) {
        if (super.loadState != 3) {
            return;
        }
        if (this.image == null) {
            return;
        }
        if (this.format != 1 && index >= this.columns) {
            return;
        }
        if (this.cellData == null) {
            return;
        }
        int offset = index * 6;
        int width = this.cellData[offset + 2] & 0x7F;
        int height = this.cellData[offset + 3] & 0xFF;
        if (width <= 2 && height <= 2) {
            return;
        }
        int sourceX = this.cellData[offset] & 0xFF;
        int sourceY = this.cellData[offset + 1] & 0xFF;
        UiPainter.drawImageRegion(graphics, this.image, sourceX, sourceY, width, height, transform, x, y, 20);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so this throws the original object unchecked; the declared
        // return value is never produced.
        throw (T) thrown;
    }
}

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Sprite bank whose sprites are stored as bare PNG IDAT payloads. readFrom parses the header once.
 * Sprites are then read forward only, so they must be requested in ascending offset order.
 */
public final class ImageBank extends LoadableResource {

    // ── Stream state ──────────────────────────────────────────────────────────

    private InputStream   stream;
    /**
     * Bytes already consumed from the blob section by loadNextImage. It is compared with offsets[]
     * to work out how far to skip.
     */
    private int           position;   // offset reached within the blob section

    // ── Form / encoding ───────────────────────────────────────────────────────

    private byte          format;     // 0 = shared chunk data follows the sprite count
    private short         dataStart = 0;  // number of header bytes read

    // ── Inline PNG data (format == 0) ─────────────────────────────────────────

    private boolean       hasHeader;  // true → append StreamReader.HEADER_TAILOFF after imageData
    private byte[]        imageData;  // shared PNG bytes placed after StreamReader.HEADER

    // ── Sprite index ──────────────────────────────────────────────────────────

    private short         count;      // number of sprites in this bank
    private short[]       sizes;      // per-sprite byte size
    private int[]         offsets;    // per-sprite byte offset within blob section

    // ── Image list ────────────────────────────────────────────────────────────

    byte                  mode;
    private short[]       indices;    // requested sprite ids
    int                   index;      // cursor into indices
    int                   total;      // number of requested ids

    // ─────────────────────────────────────────────────────────────────────────
    // Constructor
    // ─────────────────────────────────────────────────────────────────────────

    public ImageBank() {
        languageIndex = ResourceStore.TYPE_IMAGE_BANK;
        priority       = 9;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LoadableResource – lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    public final void execute() {
        super.execute();

        // reset all per-load-cycle state
        mode  = 0;
        index   = 0;
        total   = 0;
        indices  = null;
        position      = 0;
        imageData = null;
        sizes     = null;
        offsets   = null;

        // close the file stream
        try {
            if (stream != null) stream.close();
            stream = null;
        } catch (Exception e) { }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LoadableResource – parse header from the open InputStream
    // ─────────────────────────────────────────────────────────────────────────

    public final boolean readFrom(InputStream in) throws IOException {
        stream = in;

        // --- Header ---
        format = (byte) in.read();
        count  = StreamReader.readShort(in);

        // One format byte plus the two-byte sprite count.
        dataStart = 3;
        // With no sprites, nothing past the count is read and the size tables stay unset.
        if (count == 0) return false;   // empty resource

        // --- Inline PNG data (only for format 0) ---
        if (format == 0) {
            hasHeader = StreamReader.readBoolean(in);
            int pngLen = StreamReader.readByte(in);
            imageData  = new byte[pngLen];
            new DataInputStream(in).readFully(imageData);
            // Adds the length byte and the shared bytes, e.g. a 40-byte block adds 41.
            dataStart += pngLen + 1;
        }

        // --- Per-sprite index ---
        sizes   = new short[count];
        offsets = new int[count];
        int offset = 0;
        // Offsets are running sums of the sizes, e.g. sizes 100, 250, 80 give offsets 0, 100, 350.
        for (int i = 0; i < count; i++) {
            sizes[i]   = StreamReader.readShort(in);
            offsets[i] = offset;
            offset    += sizes[i] ;
        }
        // The size table takes two bytes per sprite, e.g. 5 sprites add 10.
        dataStart += count << 1 ;  // size table: two bytes per sprite

        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Loading – batch by id
    // Ids are (resource number * 1000 + slot); ids outside this bank are skipped
    // ─────────────────────────────────────────────────────────────────────────

    public final Hashtable loadImages(short[] ids, Hashtable existing) {

        // A null stream means readFrom has not run since the last execute.
        if (stream == null) return null;

        if (ids == null) {
            // no IDs supplied, nothing to load; mark and bail
            ResourceStore.releaseByKey(languageIndex, resourceName);
            return null;
        }

        if (existing == null) existing = new Hashtable();

        try {
            int streamPos = 0;
            // resourceName must parse as an integer. Resource "3" owns ids 3000 to 3000+count-1. A
            // parse failure is caught below and returns null.
            int idOffset = Integer.parseInt(resourceName) * 1000;
            int n        = ids.length;

            for (int i = 0; i < n; i++) {
                int slot = ids[i] - idOffset;
                if (slot >= 0 && slot < count) {
                    short size = sizes[slot];

                    // Skip to the next position in the stream where this
                    // sprite's blob is actually stored
                    int skip = (offsets[slot] - streamPos);
                    // A negative skip means the sprite lies behind bytes already read. The stream
                    // cannot rewind, so the batch stops here and the remaining ids stay unloaded.
                    if (skip < 0) break;
                    if (skip > 0) StreamReader.skipFully(stream, skip);

                    // The blob is decoded even when the id is already in the table, so the stream
                    // stays aligned with streamPos.
                    Image img = decodeImage(size);
                    // The first image stored under an id wins; later duplicates are discarded.
                    if (!existing.containsKey(String.valueOf(ids[i])))
                        existing.put(String.valueOf(ids[i]), img);
                    streamPos = offsets[slot] + size;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ResourceStore.releaseByKey(languageIndex, resourceName);
        return existing;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Image decoding – reads sprite blob from stream and converts to Image
    // ─────────────────────────────────────────────────────────────────────────

    private Image decodeImage(int blobLen) throws IOException {
        int pos = 0;

        // The two extra 4-byte fields are the IDAT length and the IDAT type.
        byte[] fullPng = new byte[StreamReader.HEADER_LEN + blobLen + 4 + 4 + imageData.length];

        System.arraycopy(StreamReader.HEADER, 0, fullPng, pos, StreamReader.HEADER.length);
        pos += StreamReader.HEADER.length;

        System.arraycopy(imageData, 0, fullPng, pos, imageData.length);
        pos += imageData.length;

        if (hasHeader) {
            System.arraycopy(StreamReader.HEADER_TAILOFF, 0, fullPng, pos, StreamReader.HEADER_TAILOFF.length);
            pos += StreamReader.HEADER_TAILOFF.length;
        }

        // The blob carries its own 4-byte chunk CRC at the end, so the chunk data length is
        // blobLen - 4, e.g. 204 gives 200.
        StreamReader.writeIntAt(fullPng, pos, blobLen - 4);
        pos += 4;

        fullPng[pos++] = 'I';
        fullPng[pos++] = 'D';
        fullPng[pos++] = 'A';
        fullPng[pos++] = 'T';

        // The blob lands right after the type bytes, so its last four bytes fill the PNG CRC
        // position.
        new DataInputStream(stream).readFully(fullPng, pos, blobLen);
        pos += blobLen;

        System.arraycopy(StreamReader.trailer, 0, fullPng, pos, StreamReader.trailer.length);

        return Image.createImage(fullPng, 0, fullPng.length);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Image list helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Prepare loading the given ids one at a time.
     *
     * @param imageIds list of sprite ids to load
     * @param mode     stored in {@link #mode}
     */
    public final void setImageList(short[] imageIds, byte mode) {
        this.mode = mode;

        // Moving the cursor to the end makes loadNextImage report that nothing remains.
        if (stream == null) {
            // nothing to read: leave the cursor at the end of the list
            index = total;
            return;
        }
        if (imageIds == null) {
            // no IDs supplied, nothing to load; mark and bail
            ResourceStore.releaseByKey(languageIndex, resourceName);
            index = total;
            return;
        }

        indices   = imageIds;
        total       = imageIds.length;
        index         = 0;
        // Restarts skip bookkeeping from the start of the blob section, where the stream is
        // expected to stand.
        position        = 0;
    }

    /**
     * Load the next image in the list.
     *
     * @param existing existing image table to populate (or null to create new)
     * @return updated image table; null if no images remain
     */
    public final Hashtable loadNextImage(Hashtable existing) {

        if (stream == null) return null;

        // Reaching the end of the list marks the resource loaded once and yields null.
        if (index == total) {
            // all images loaded, mark resource done
            ResourceStore.releaseByKey(languageIndex, resourceName);
            return null;
        }

        if (existing == null) {
            existing = new Hashtable();
        }

        try {
            int idOffset = Integer.parseInt(resourceName) * 1000;

            int slot = indices[index] - idOffset;
            if (slot < 0 || slot >= count) {
                index++;
                return existing;
            }
            short size = sizes[slot];

            // Skip to the current image's position in the stream
            // An id behind the bytes already read cannot be reached; the cursor passes it by.
            int skip =  (offsets[slot] - position);
            if (skip < 0) {
                index++;
                return existing;
            }
            if (skip > 0) StreamReader.skipFully(stream, skip);

            Image img = decodeImage(size);
            if (!existing.containsKey(String.valueOf(indices[index])))
                existing.put(String.valueOf(indices[index]), img);
            position = offsets[slot] + size;

            // Advanced only after a successful decode. An exception leaves the cursor on the same
            // id.
            index++;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return existing;
    }


}

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Static helpers: images, time, random numbers and bit operations. ImageLoader and Clock in some
 * files are this class.
 */
public final class GameUtil {
    private static final Random random = new Random();
    /** Time of the last key release, restarted by resetCounter. */
    public static long idleSince = System.currentTimeMillis();

    private GameUtil() {
    }

    /**
     * Loads a PNG from the JAR. A missing or broken file gives null, so callers that tolerate a
     * missing image simply skip drawing it. A name without a leading '/' is taken from the root.
     */
    public static Image loadImage(String path) {
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Icon id b*1000+s is slot s of icon bank b (resource type 3). The bank is read forward only
     * and released once the icon is taken out; null when the bank is not available.
     */
    public static Image loadIconById(int iconId) {
        ImageBank bank = (ImageBank) ResourceStore.acquire(ResourceStore.TYPE_IMAGE_BANK, String.valueOf(iconId / 1000), false);
        if (bank == null) {
            return null;
        }
        Hashtable icons = bank.loadImages(new short[] { (short) iconId }, null);
        if (icons == null) {
            ResourceStore.releaseHandle(bank);
            return null;
        }
        return (Image) icons.get(String.valueOf(iconId));
    }

    /** Puts the icon into cache under its id string unless it is already there. */
    public static void storeIcon(Hashtable cache, int iconId) {
        String key = String.valueOf(iconId);
        if (cache.containsKey(key)) {
            return;
        }
        Image icon = loadIconById(iconId);
        if (icon != null) {
            cache.put(key, icon);
        }
    }

    /** Nearest-neighbour resize that keeps the alpha channel. */
    public static Image scaleImage(Image source, int width, int height) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int[] srcPixels = new int[srcWidth * srcHeight];
        source.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int srcRow = (y * srcHeight / height) * srcWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = srcPixels[srcRow + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Restarts the idle time on every key release. */
    public static void resetCounter() {
        idleSince = System.currentTimeMillis();
    }

    /** A random value from 0 to bound - 1. */
    public static int randomBelow(int bound) {
        return random.nextInt(bound);
    }

    /** A random value from min to max, both included; min when the range is empty. */
    public static int randomRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * One of five indices, picked at random and shifted by seed, so callers passing a growing seed
     * spread their picks.
     */
    public static int pickIndex(int seed) {
        return (seed + random.nextInt(5)) % 5;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    /** Index of the [start, end] range holding position, or -1 when none does. */
    public static short findRangeIndex(short[][] ranges, short position) {
        for (short i = 0; i < ranges.length; i++) {
            if (position >= ranges[i][0] && position <= ranges[i][1]) {
                return i;
            }
        }
        return -1;
    }

    /** Steps index up (key -1) or down (key -2) through count entries, wrapping at both ends. */
    public static byte cycleIndex(byte index, int count, int key) {
        if (key == -1) {
            index = (byte) (index <= 0 ? count - 1 : index - 1);
        } else if (key == -2) {
            index = (byte) (index >= count - 1 ? 0 : index + 1);
        }
        return index;
    }

    /**
     * Direction of the vector along its longer axis: 0 up, 1 right, 2 down, 3 left (screen y grows
     * downwards).
     */
    public static byte directionOf(int deltaX, int deltaY) {
        if (abs(deltaX) > abs(deltaY)) {
            return (byte) (deltaX > 0 ? 1 : 3);
        }
        return (byte) (deltaY > 0 ? 2 : 0);
    }

    /** True when (x2, y2) lies within radius of (x1, y1). */
    public static boolean withinCircle(int x1, int y1, int x2, int y2, int radius) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy <= radius * radius;
    }

    /** Returns a copy of items with text inserted at index; a null array counts as empty. */
    public static String[] insertString(String[] items, String text, int index) {
        int count = items == null ? 0 : items.length;
        String[] result = new String[count + 1];
        if (index > 0) {
            System.arraycopy(items, 0, result, 0, index);
        }
        result[index] = text;
        if (count > index) {
            System.arraycopy(items, index, result, index + 1, count - index);
        }
        return result;
    }

    /** Mirror flags as SpriteGroup.drawSprite reads them: bit 1 flips x, bit 0 flips y. */
    public static byte packFlags(boolean flipX, boolean flipY) {
        return (byte) ((flipX ? 2 : 0) | (flipY ? 1 : 0));
    }

    public static byte highNibble(int value) {
        return (byte) ((value >> 4) & 0x0F);
    }

    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) != 0;
    }

    public static boolean isBitSetInt(int value, int bit) {
        return ((value >> bit) & 1) != 0;
    }

    public static int setBit(int value, int bit) {
        return value | (1 << bit);
    }

    public static boolean isBitSetLong(long value, int bit) {
        return ((value >> bit) & 1L) != 0;
    }

    public static long setBitLong(long value, int bit) {
        return value | (1L << bit);
    }

    public static long clearBitLong(long value, int bit) {
        return value & ~(1L << bit);
    }
}

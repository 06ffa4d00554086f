/*
 * Loads a resource from a bundled file or from a byte array through readFrom, which here returns
 * true without reading. loadState moves from 0 to 3 on success or to 2 on failure, and execute
 * resets it to 0.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadableResource extends Action
{
    public String resourceName;
    public short priority2;
    public byte languageIndex;
    public byte loadState;
    public short refCount;
    public byte flagBits;

    public LoadableResource() {
        loadState = 0;
        refCount = 0;
        flagBits = 0;
    }

    public final int getNumericId() {
        if (resourceName == null) {
            return -1;
        }
        // Throws NumberFormatException when the name is not a decimal integer.
        return Integer.parseInt(resourceName);
    }

    public void execute() {
        loadState = 0;
        next = null;
        flagBits = 0;
        refCount = 0;
    }

    public boolean isLoaded() {
        return loadState == 3;
    }

    public boolean loadFromResource() {
        try {
            final String s = ResourceStore.storePrefixes[languageIndex];
            // The path is basePath, the language prefix, a slash, the name, a dot and the prefix
            // again. An exception while reading marks the resource with ResourceStore.markForSave
            // before it falls to state 2.
            if (this.readFrom(this.getClass().getResourceAsStream(String.valueOf(String.valueOf(String.valueOf(StreamReader.basePath)).concat(String.valueOf(s))).concat("/").concat(String.valueOf(resourceName)).concat(".").concat(String.valueOf(s))))) {
                loadState = 3;
                return true;
            }
        }
        catch (Exception e) {
            ResourceStore.markForSave(this);
            e.printStackTrace();
        }
        loadState = 2;
        return false;
    }

    public boolean loadFromBytes(byte[] b) {
        try {
            if (this.readFrom(new ByteArrayInputStream(b))) {
                loadState = 3;
                return true;
            }
        }
        catch (Exception e) {
            ResourceStore.markForSave(this);
            e.printStackTrace();
        }
        loadState = 2;
        return false;
    }

    public boolean readFrom(InputStream is) throws IOException {
        return true;
    }
}

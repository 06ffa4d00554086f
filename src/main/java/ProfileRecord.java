/*
 * Reads a record that follows the DataNode base fields: a flag byte, one skipped byte, a second
 * flag byte, then a count byte and that many four-byte groups. Only the second byte of each group
 * is kept in values. A flag is true only when its byte is 1.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ProfileRecord extends DataNode {
    public boolean enabled;

    public boolean visible2;

    public int[] values;

    public ProfileRecord(DataFile file) {
        super(file);
    }

    public final void load(InputStream stream) throws IOException {
        super.load(stream);
        
        this.enabled = (StreamReader.readByte(stream) == 1);
        
        StreamReader.readByte(stream);
        
        this.visible2 = (StreamReader.readByte(stream) == 1);
        
        int len = StreamReader.readByte(stream);
        this.values = new int[len];
        for (int i = 0; i < len; i++) {
            StreamReader.readByte(stream);
            
            this.values[i] = StreamReader.readByte(stream);
            
            StreamReader.readByte(stream);

            StreamReader.readByte(stream);
        }
    }
}

/**
 * Reads one setting from a PacketBuffer: a name and a type byte, then, for type 2 only, an int
 * value, a short index, one more int that is read and discarded, and a signed count byte followed
 * by that many option strings. A count of zero or less leaves options unchanged. The index is then
 * passed to GameUtil.storeIcon with GameContext.iconCache. For other types, index stays -1.
 * clearOptions drops the option array.
 */
public final class SettingEntry {
    private String name;
    private byte type;
    private short index = -1;
    private String[] options;
    private int value;
    public final void readFrom(PacketBuffer source) {
        name = source.readString();
        type = source.readByte();
        if (type == 2) {
            value = source.readInt();
            index = source.readShort();
            source.readInt();
            byte optionCount;
            if ((optionCount = source.readByte()) > 0) {
                options = new String[optionCount];
                for (int i = 0; i < options.length; i = (byte) (i + 1))
                    options[i] = source.readString();
            }
            GameUtil.storeIcon(GameContext.iconCache, index);
        }
    }

    public final void clearOptions() {
        options = null;
    }

    public final String getName() {
        return name;
    }

    public final byte getType() {
        return type;
    }

    public final short getIndex() {
        return index;
    }

    public final String[] getOptions() {
        return options;
    }

    public final int getValue() {
        return value;
    }
}

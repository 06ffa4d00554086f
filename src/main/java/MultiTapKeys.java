/**
 * Multi-tap letter entry for TextInput's text mode: each press of the same number key moves on to
 * the next character printed on it (with the Vietnamese accented vowels), ending with the digit
 * itself. '!' means the key carries no character.
 */
final class MultiTapKeys {
    /** Characters of keys '0' to '9', in tap order. */
    private static final String[] keyChars = {
        " 0",
        ".,?-_@1",
        "abcàáảãạăằắẳẵặâầấẩẫậ2",
        "defđèéẻẽẹêềếểễệ3",
        "ghiìíỉĩị4",
        "jkl5",
        "mnoòóỏõọôồốổỗộơờớởỡợ6",
        "pqrs7",
        "tuvùúủũụưừứửữự8",
        "wxyzỳýỷỹỵ9"
    };

    /** Key of the previous press; TextInput sets it after each mapped key. */
    public int lastKey = -1000;
    private int tapIndex = 0;

    public MultiTapKeys(TextInput input) {
    }

    /**
     * A press of the same key as lastKey steps to the key's next character, wrapping after the
     * last; any other key starts at its first character.
     */
    public final char mapKey(int keyCode) {
        if (keyCode < 0x30 || keyCode > 0x39) {
            return '!';
        }
        String chars = keyChars[keyCode - 0x30];
        if (keyCode == this.lastKey) {
            this.tapIndex = (this.tapIndex + 1) % chars.length();
        } else {
            this.tapIndex = 0;
        }
        return chars.charAt(this.tapIndex);
    }

    /**
     * Ends the pending character, so the next press starts a new one.
     */
    public final void reset() {
        this.lastKey = -1000;
        this.tapIndex = 0;
    }
}

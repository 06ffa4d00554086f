
/** Static game tables. */
public final class GameTables {
    /**
     * Six rows of two triples, with every element set to -1; final only fixes the reference, so
     * code holding it can still overwrite elements.
     */
    public static final short[][][] emptySlots = {{{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}};
    /**
     * Nine values, each within 24 bits; colors[0] is 0xFFFFFF and colors[8] is 0xFF0000.
     */
    public static final int[] colors = {0xFFFFFF, 0x00FF00, 0x00AEEF, 0xEC008C, 0xFF8400, 0x11D3CC, 0x7E05CB, 0xFCFF00, 0xFF0000};
    /**
     * Nine values, the same count as colors, so an index valid in one is valid in the other.
     */
    public static final int[] tints = {0xC7B299, 0x00B300, 0x0070DD, 0xB100AB, 0xC34500, 0x1C8D6C, 0x3F137B, 0xD09F0B, 0x9C2222};
    /**
     * Sixteen entries (indices 0 to 15) holding values 0 to 12; 8, 9 and 10 repeat, and 7 comes
     * before 6.
     */
    public static final byte[] levels = {0, 1, 2, 3, 4, 5, 7, 6, 8, 8, 9, 9, 10, 10, 10, 12};
    /**
     * Not final, so the array reference itself can be replaced at run time.
     */
    public static String[] modeNames = {"Một bản sao của", "Battlefield", "Arena", "Gang Wars", "Hoa chiến tranh"};
    public static final String[] titles = {"Blood Feud", "Lửa và băng", "Người lạ", "Gặp gỡ tình cờ", "Đôi mắt xanh", "Giới thiệu tóm tắt Encounter", "Awe", "Five-cơ thể diễn viên"};
    /**
     * Eight values, one per index of titles; in hex 16711680 is 0xFF0000 and 16777215 is 0xFFFFFF,
     * matching colors[8] and colors[0].
     */
    public static final int[] labelColors = {16711680, 8597760, 16777215, 16777215, 16777215, 1301831, 1301831, 16771584};
    /**
     * Twenty-six labels, the same count as the rewards table built in MissionText.
     */
    public static final String[] statLabels = {"Tiền:", "Quà tặng:", "Phôi:", "Những kỳ công:", "Gang đóng góp:", "Item:", "Sông và hồ phiêu lưu:", "Tình trạng:", "Tiêu đề:", "Kinh nghiệm:", "Gang of quỹ:", "Danh tiếng:", "Trồng trọt:", "Hôn nhân:", "Gia đình đóng góp:", "Gia đình của các quỹ:", "Tao Li giá trị:", "Thành tích đạt được:", "Tăng cường các mục:", "Thư nháp:", "Sự thịnh vượng và giá trị:", "Năng lượng giá trị", "Hào hiệp các giá trị", "Giết chết các giá trị của", "Battlefield tách rời", "Rơi vào nhóm"};
    /**
     * Not final, so these three byte values (0, 1, 2) can be reassigned by other code.
     */
    public static byte kindA = 0;
    public static byte kindB = 1;
    public static byte kindC = 2;
    /**
     * Ten entries, indices 0 to 9.
     */
    public static final String[] categoryNames = new String[] {"", "大", "二", "三", "Bốn", "五", "Sáu", "七", "Tám", "九"};
    public static final String[] relationNames = {"Thạc sĩ", "Em trai", "Line of Duty", "Trẻ", "Không có trở lại", "Riêng", "Apprentice"};
    public static String[] regionNames = {"Tianyu", "Họ tiết lộ", "Bảo vệ bởi con thú", "Jane con thú", "Bảo vệ A", "Mysterious vỏ", "Lội nước", "Ma thuật độc", "Di chuyển đến"};
    /**
     * Four non-final bytes numbered 0 to 3.
     */
    public static byte stateA = 0;
    public static byte stateB = 1;
    public static byte stateC = 2;
    public static byte stateD = 3;

    /**
     * Any byte outside the bounds of titles, negative included, yields an empty string instead of
     * throwing.
     */
    public static String nameOf(byte n) { return (n >= 0 && n < titles.length) ? titles[n] : ""; }
    /**
     * Returns false for every byte, ignoring n.
     */
    public static boolean isEnabled(byte n) { return false; }
}

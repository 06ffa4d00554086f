package app.game.data;

/**
 * Static option and name tables read by the screens.
 */
public final class ChoiceOptions {
    /**
     * Chat channels: names[i] is shown as "[name]" before a message of channel i and palette[i]
     * is its text colour. Channel 7 (system) is also used for experience notices and NPC speech.
     */
    public static final String[] names = {"Thế giới", "Hiện tại", "Đội ngũ", "Gang", "Gia đình", "Tư nhân", "Quốc gia", "Hệ thống", "Loa"};
    public static final int[] palette = {0xFFFFFF, 0xC7B299, 0x00AEEF, 0x00FF00, 0xFF8400, 0xEC008C, 0x11D3CC, 0xFCFF00, 0xFF0000};

    /**
     * Tabs of the settings screen. optionLabels[tab][slot] is {label, value text}; the rows have
     * 6, 7 and 9 slots like GameResources.slotEnabledTable, and setSlotEnabled/setSlotValue write
     * the value text. Tab 1 slot 6 is the chat line count and tab 2 slot 7 the name display level.
     */
    public static final String[] choices = {"Hệ thống", "Tin nhắn", "Hiển thị"};
    public static final String[][][] optionLabels = {
        {{"Âm nhạc", "Mở"}, {"Hiệu ứng âm thanh", "Mở"}, {"Rung", "Mở"}, {"Đèn nền luôn sáng", "Mở"}, {"Nhận lời mời đội", "Mở"}, {"Nhận lời mời giao dịch", "Đóng"}},
        {{"Kênh thế giới", "Mở"}, {"Kênh gang", "Mở"}, {"Kênh gia đình", "Mở"}, {"Kênh đội ngũ", "Mở"}, {"Tin nhắn tư nhân", "Mở"}, {"Thông báo kinh nghiệm", "Mở"}, {"Số dòng tin nhắn", "3"}},
        {{"Hiện người chơi khác", "Mở"}, {"Hiện NPC", "Mở"}, {"Hiện hiệu ứng kỹ năng", "Mở"}, {"Hiện sát thương", "Mở"}, {"Hiện thú nuôi", "Mở"}, {"Hiện thú cưỡi", "Mở"}, {"Hiện bóng", "Mở"}, {"Hiển thị tên", "Cao"}, {"Hiện danh hiệu", "Đóng"}}};

    /** Occupation of a family or gang member, by the member's school byte. */
    public static final String[] schoolNames = {"Đao khách", "Kiếm khách", "Thương khách", "Đạo sĩ", "Y sư", "Thích khách"};
    /** Family posts; 0 is the head, and popups that assign a post offer 1 onwards. */
    public static final String[] rankNames = {"Tộc trưởng", "Phó tộc trưởng", "Trưởng lão", "Thành viên"};
    /** Gang posts; 0 is the gang master and 1 the deputy, the two officer posts. */
    public static final String[] kindNames = {"Bang chủ", "Phó bang chủ", "Hộ pháp", "Đường chủ", "Tinh anh", "Bang chúng"};

    /**
     * Sprite layer (0 to 15) to the equipment slot whose effect queue is drawn over that layer;
     * -1 draws none.
     */
    public static final byte[] animSlots = {-1, 0, 1, 2, 3, -1, 4, 5, 6, 7, 8, 4, -1, -1, -1, -1};

    /** Weapon types a skill can require. */
    public static final String[] weaponNames = {"Tay không", "Đao", "Kiếm", "Thương", "Quạt", "Trượng", "Song nhận", "Cung"};

    /** Pet skill slots: mosaic skills (two rows of 5), learned skills and the equipped row. */
    public static final byte passiveSlotCount = 10;
    public static final byte mosaicSlotCount = 6;
    public static final byte equippedSlotCount = 6;

    /**
     * Pet attributes by stat index, with statFormats[stat] = {decimal places, 1 for a percent
     * sign}. statTable lists the stats a pet info reply carries, in wire order: {stat index, delta
     * encoding (0 none, 1 short, 2 byte plus one), value width (0 byte, 1 short, 2 int)}; the
     * first five rows are the base attributes, whose delta is shown beside the value.
     */
    public static final String[] attributeNames = {"Sức mạnh", "Thể lực", "Nhanh nhẹn", "Trí lực", "Tinh thần", "Ngoại công", "Ngoại phòng", "Nội công", "Nội phòng", "Chính xác", "Né tránh", "Bạo kích", "Kháng bạo kích", "Tốc độ đánh", "Tốc độ di chuyển", "Hồi máu", "Hồi nội lực", "Hút máu", "Phản đòn", "Giảm sát thương"};
    public static final byte[][] statFormats = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {0, 0}, {0, 0}, {1, 1}, {1, 1}, {1, 1}};
    public static final byte[][] statTable = {{0, 2, 1}, {1, 2, 1}, {2, 2, 1}, {3, 2, 1}, {4, 2, 1}, {5, 1, 2}, {6, 1, 2}, {7, 1, 2}, {8, 1, 2}, {9, 0, 1}, {10, 0, 1}, {11, 0, 1}, {12, 0, 1}, {13, 0, 1}, {15, 0, 1}, {16, 0, 1}, {17, 0, 1}, {19, 0, 1}};
    /** Pet quality, by the quality byte of a pet. */
    public static final String[] qualityNames = {"Bình thường", "Tốt", "Xuất sắc", "Hoàn mỹ", "Thần thú"};

    /** Gender choice when creating a role; 0 is male. */
    public static final String[] genderLabels = {"Nam", "Nữ"};

    /** Colours of the "|c=N|" text tags. */
    public static final int[] colorMap = {0xFFFFFF, 0xFF0000, 0x00FF00, 0x00AEEF, 0xFCFF00, 0xFF8400, 0xEC008C, 0x11D3CC, 0x7E05CB, 0xC7B299, 0x888888, 0x000000};

    /** Names of the category nodes of the function menu tree, by node id. */
    public static final String[] categoryNames = {"Nhân vật", "Vật phẩm", "Kỹ năng", "Nhiệm vụ", "Xã hội", "Đội ngũ", "Gang", "Gia đình", "Giao dịch", "Hoạt động", "Hệ thống", "Trợ giúp"};

    /** Slot background colour by item quality, parallel to GameTables.colors. */
    public static final int[] frameColors = {0x3C3C3C, 0x1E4D1E, 0x1B3F66, 0x551A51, 0x5C3311, 0x1A4F4B, 0x35154F, 0x5E5A12, 0x5C1A1A};

    private ChoiceOptions() {
    }
}

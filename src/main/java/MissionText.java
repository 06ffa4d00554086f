
/** Mission category and status texts. */
public final class MissionText {

    /**
     * Twelve entries; the array is not final, so the reference can be swapped.
     */
    public static String[] categories = {"Các nhiệm vụ chính", "Nhiệm vụ", "Một bản sao của nhiệm vụ", "Gang nhiệm vụ", "Quốc gia nhiệm vụ", "Kỳ nghỉ nhiệm vụ", "Võ nghệ thuật nhiệm vụ", "Chạy nhiệm vụ vòng", "Gia đình nhiệm vụ", "Hoạt động nhiệm vụ", "Giáo phái chạy vòng", "Công việc hàng ngày"};
    /**
     * Null until the static initializer runs, then holds the five-entry array assigned at its end;
     * types is set the same way earlier in that block.
     */
    public static String[] statuses;
    /** Mission type names, by the type index of a mission record (MissionNpc.readMission). */
    public static String[] types;

    static {
        // Eleven rows, each the same four counts {10, 10, 3, 10}.
        short[][] counts = {{10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}, {10, 10, 3, 10}};
        // The tables declared below, except types, are locals of the static initializer, so they
        // are discarded once it finishes.
        types = new String[] {"Conversation", "Shaguai", "Thu thập", "Để gửi những thứ", "Khám phá", "Đến", "Tiêu diệt", "Escort", "Nâng cấp", "Bộ sưu tập", "Hệ thống hoạt động", "Hoạt động kinh doanh", "Trả lời nhiệm vụ", "Đội hộ tống", "Học kỹ năng", "Ngẫu nhiên Shaguai", "Mua lại số lượng", "Gang Shaguai", "Gang mua lại số lượng", "Gia đình Shaguai", "Gia đình bộ sưu tập", "Đội khám phá", "Một sự kiện đạt"};
        // Twenty-eight entries.
        String[] sourceTexts = {"Tài năng điểm kỹ năng", "Thiết lập trận chiến tùy chỉnh", "Nhiệm vụ hướng dẫn thao tác, NPC chuyển hướng", "Thiết lập phím tắt", "Xem hoạt động mới", "Nhóm nhà nước", "Thêm một người bạn", "Apprentice", "Vào sự giúp đỡ", "E-mail", "Kênh phát biểu", "Thiết bị", "Ràng buộc Phục Sinh", "Inn truyền", "Sửa chữa thiết bị", "NPC điều trị", "Để nhận được quà tặng tiền mặt", "Trao đổi những kỳ công", "Chức năng bán đấu giá để hướng dẫn", "Để tạo ra một phần của thiết bị", "Tăng cường một phần của thiết bị", "Sử dụng kho", "Sử dụng các mục", "Sử dụng các phím sao", "Thiết lập số điện thoại", "Thiết lập mật khẩu tiên tiến", "Nâng cấp phẫu thuật tamer", "Để hoàn thành nhiệm vụ được giao"};
        // The literal uses Unicode escapes; Java resolves them before parsing, so they behave like
        // the characters themselves.
        String[] sourceNames = {"M\u01a1\u0309", "Hoàn thành"};
        String[] sourceKinds = {"Hướng dẫn Tập đoàn", "Quy định NPC", "Người chơi", "Lôi"};
        String[] sources = {"Quy định cảnh", "Tuỳ chỉnh dữ liệu"};
        String[] ownerTypes = {"Không", "Thuộc về những người", "Đội ngũ", "Gang", "Quốc gia"};
        // Twenty-six entries, the same length as GameTables.statLabels.
        String[] rewards = {"Tiền", "Quà tặng", "Phôi", "Huân Bằng khen quốc gia", "Gang đóng góp", "Hàng hóa", "Hướng dẫn", "BUFF", "Tiêu đề", "Kinh nghiệm", "Gang quỹ", "Uy tín", "Trồng trọt", "Hôn nhân giá trị", "Gia đình đóng góp", "Gia đình của các quỹ", "Quả đào và mận giá trị", "Thành tựu", "Tăng cường hàng hoá", "Nháp", "Sự thịnh vượng của các giá trị của", "Năng lượng giá trị", "Hào hiệp các giá trị", "Giết chết các giá trị của", "Battlefield tách rời", "Rơi vào nhóm"};
        // Six ascending byte values: 0, 1, 3, 4, 9, 10.
        byte[] flags = {0, 1, 3, 4, 9, 10};
        // Twenty entries, some of them empty strings.
        String[] units = {"Đồng", "Lá bạc", "Bạc thỏi", "Điểm", "Điểm", "A", "A", "A", "", "Điểm", "Điểm", "Điểm", "Điểm", "Điểm", "Điểm", "", "", "", "", ""};
        // Assigned last in the block, so statuses stays null until every preceding local table has
        // been built; once the class is initialized it is non-null.
        statuses = new String[] {"Chưa xong", "Hoàn thành", "Đã được bàn giao", "Không", "Từ bỏ"};
    }
}

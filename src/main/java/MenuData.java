/**
 * Holds one menu entry: source, target and reward ids that start at -1, a category that starts at
 * 6 and a status of 0, plus a shared table of twenty category labels.
 */
public class MenuData {

	public int sourceId = -1;
	public int targetId = -1;
	public short category = 6;
	public byte status = 0;
	public short rewardId = -1;
	public static final String[] categoryNames = { "Nhiệm vụ", "Lớn bản đồ",
			"NPC chuyển hướng", "Di chuyển lên", "Di chuyển xuống",
			"Di chuyển sang trái", "Di chuyển sang phải", "Tự động đi bộ",
			"Nhân vật thuộc tính", "Thiết bị", "Treasure", "Đội ngũ",
			"E-mail", "Đồng đội để chuyển đổi", "Điều trị chuyển đổi",
			"Tự động treo lên", "Chất lượng", "Thu\u0301 nuôi", "Kỹ năng",
			"Qui kinh" };
}

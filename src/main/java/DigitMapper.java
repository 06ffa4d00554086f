final class DigitMapper {
    private int[] digitMap;

    /**
     * Khởi tạo đối tượng DigitMapper.
     * @param input Đối tượng TextInput (không được lưu lại)
     */
    public DigitMapper(TextInput input) {
		digitMap = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    }

    /**
     * Ánh xạ mã phím số sang chữ số, dựa trên bảng ánh xạ digitMap.
     * @param keyCode Mã phím cần ánh xạ
     * @return Chữ số tương ứng, hoặc -1 nếu không phải phím số
     */
    public final int mapDigit(int keyCode) {
        int mappedKey = -1;
		// Only '0'..'9' (0x30..0x39) map, and every other key returns -1. For example, '7' (0x37)
		// maps to 7.
		if (keyCode >= 0x30 && keyCode <= 0x39) 
			 mappedKey = digitMap[keyCode - 0x30];
		return mappedKey;
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

final class CheckListMenu {
    Vector items;
    public byte selected;
    byte[] menuOrder;
    private int checkX = 18 + 4;
    private int rowStartY = 28 + GameResources.fontHeight + 4;
	private String[] headers = new String[] { "Cho\u0323n","Tóm tắt thông tin", "Chuẩn bị để nhận được thời gian" };
	private int[] headerX = new int[] { 6, 46, 180 };
    private final GameScreen2 screen;

    /**
     * Khởi tạo đối tượng CheckListMenu với tham chiếu tới màn hình.
     * @param screen Tham chiếu tới màn hình hiển thị
     */
    CheckListMenu(GameScreen2 screen) {
        this.screen = screen;
        items = new Vector();
        selected = 0;
        menuOrder = new byte[5];
    }

    /**
     * Xử lý các phím bấm được nhấn trên menu.
     * @param keyCode Mã phím được nhấn
     */
    public final void handleKey(int keyCode) {
        // Indices into this list come from menuOrder. Each popup slot switches between two titles
        // depending on the item or screen state.
        String[] menuTitles = new String[]{"Xem", "Yêu thích", "Đánh dấu", "Xóa", "Hủy đăng ký", "Hủy dấu", "Để xóa các lựa chọn", "Đánh dấu tất cả", "Tất cả Bỏ chọn"};
        GameScreen2.setTitles(screen, new String[5]);
        // selected is stepped and bounded to the item range before the current item is read.
        selected = screen.stepIndex(selected, (byte) (items.size() - 1));
        ItemSlot currentDataNode = getItem(selected);
        switch (keyCode) {
            // Select: make the current item the chat target and the selected index.
            case -5:
                {
                    screen.chatInput = currentDataNode;
                    screen.currentId = currentDataNode.index;
                    screen.gameState.setSelectedIndex(currentDataNode.index);
                    screen.titleText = currentDataNode.itemName;
                    currentDataNode.selected = true;
                    break;
                }

            case -6:
                {
                    byte menuID = 0;
                    menuOrder[0] = menuID;
                    menuOrder[1] = currentDataNode.showIcon ? (byte) 4 : (byte) 1;

                    menuOrder[2] = currentDataNode.enabled ? (byte) 5 : (byte) 2;

                    menuOrder[3] = GameScreen2.getMessages(screen).size() > 0 ? (byte) 6 : (byte) 3;

                    menuOrder[4] = GameScreen2.isLoaded(screen) ? (byte) 8 : (byte) 7;
                    for (int i = 0; i < menuOrder.length; i++) {
                        GameScreen2.getTitles(screen)[i] = menuTitles[menuOrder[i]];
                    }
                    screen.dialog = new PopupMenu(GameScreen2.getTitles(screen));
                    screen.eventIndex = 2;
                    break;
                }
            // Cancel a pending confirmation if there is one; otherwise switch to state 99.
            case -7:
                {
                    if (screen.gameState.confirmPending) {
                        screen.gameState.confirmPending = false;

                        screen.gameState.cancelConfirm();
                    } else {
                        screen.switchState((short) 99, true);
                    }
                    break;
                }
        }
    }

    /**
     * Vẽ tiêu đề cột và các mục chọn kèm ô đánh dấu.
     * @param g Đối tượng đồ họa dùng để vẽ menu
     */
    public final void paint(Graphics g) {
        CheckListMenu self = this;
        GameScreen2.getGraphics2(screen).setColor(0x73D3C8);
        int i = 0;
		while (i < 3) {
			GameScreen2.getGraphics2(self.screen).drawString(self.headers[i], self.headerX[i], self.rowStartY - GameResources.fontHeight, 0);
			i++;
		}
        i = 0;
        while (i < items.size()) {
            getItem(i).paintSlot(g, this.checkX, this.rowStartY + i * GameResources.fontHeight, this.selected == i);
            int x = this.checkX;
            int y = this.rowStartY + i * GameResources.fontHeight;
            int g2 = i;
            GameScreen2.getGraphics2(self.screen).setColor(ColorPalette.textColor);
			GameScreen2.getGraphics2(self.screen).setColor(0xff0000);
			GameScreen2.getGraphics2(self.screen).drawRect(x - (10 + 4), y + (4), 10, 10);
			// The checked flag index is the row plus scroll offset times max lines.
			if (GameScreen2.getChecked(self.screen)[GameScreen2.getScrollOffset(self.screen) * GameScreen2.getMaxLines() + g2])
				GameScreen2.getGraphics2(self.screen).fillRect(x - (10 + 4 - 2), y + (4 + 2), 7, 7);
            i++;
        }
    }

    /**
     * Lấy một mục chọn từ danh sách theo chỉ mục.
     * @param index Chỉ mục của mục cần lấy
     * @return Mục chọn tương ứng với chỉ mục
     */
    public final ItemSlot getItem(int index) {
        return (ItemSlot) items.elementAt(index);
    }
}

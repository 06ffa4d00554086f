import javax.microedition.lcdui.Graphics;

/**
 * The bag (page 181) and the equipment (page 182) of the main menu. The bag shows the items of
 * one kind (GameContext.bag, ItemStore's arrays: the tabs) in the AttachmentSlot grid 6 of
 * /data/ui/bag.bin, with the money (PriceLabel 7). The equipment page shows the hero's
 * equipSlots in the GoodDetailForm boxes 20 + slot of /data/ui/equip.bin, placed and named like
 * GameResources.equipSlotLayout, and the equipment the bag holds in the grid 2.
 *
 * Keys: the arrows move in the grid (and between the boxes), fire and the left soft key open the
 * actions of the item (use, split, put on, take off, view), '0' views it (GameContext
 * requestItemView), '*' and '#' (or '1' to '6') change the bag's tab, the right soft key goes back
 * to the main menu. Every change goes to the server, which answers with a message and the whole
 * bag (GameContext.CMD_BAG).
 */
public final class BagScreen {
    /** Names of the item kinds, the bag's tabs. */
    static final String[] KIND_NAMES = {"Trang bị", "Tiêu hao", "Nguyên liệu", "Thẻ", "Đạo cụ", "Khí"};
    public static final short PAGE_BAG = 181;
    public static final short PAGE_EQUIPMENT = 182;
    /** Widget ids: the bag grid, the money, the grid of the equipment in the bag, the first slot box. */
    static final byte GRID = 6, MONEY = 7, BAG_EQUIPMENT = 2, SLOT_BASE = 20;
    /** Item actions: their labels and the request each sends (0: the view). */
    static final String[] ACTION_NAMES = {"Dùng", "Tách", "Mặc", GameResources.menuLabels[13], GameResources.menuLabels[21]};
    static final byte USE = 0, SPLIT = 1, WEAR = 2, TAKE_OFF = 3, VIEW = 4;

    private final GameContext game;
    WidgetContainer bagPanel;
    WidgetContainer equipPanel;
    /** Tab of the bag: the item kind shown. */
    byte kind;
    /** Page to show when the bag arrives (0: none was asked for). */
    short pendingPage;
    long money;
    /** Open popup: the item's actions (popupMode 1) or the amounts to split off (2). */
    PopupMenu popup;
    byte popupMode;
    byte[] actions;

    BagScreen(GameContext game) {
        this.game = game;
    }

    /** Main menu entry: asks for the bag; its reply opens the page. */
    public final void open(short page) {
        pendingPage = page;
        game.writer.rewind();
        game.connection.send(GameContext.CMD_BAG, game.writer.toByteArray());
        game.setMode(GameContext.MODE_WAITING);
    }

    /**
     * Reply 680 (also sent after entering the world): long money, byte n, n × {byte place in the
     * array of the item's kind, item record (createItem(true))}, byte m, m × {byte equipment slot,
     * item record}. The bag is replaced whole.
     */
    public final void readBag() {
        PacketBuffer in = game.reader;
        money = in.readLong();
        ItemStore bag = new ItemStore();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            byte place = in.readByte();
            bag.addItem(game.createItem(true), place);
        }
        game.bag = bag;
        // setEquipSlot shows the weapon of the hero the hero view is about: this hero.
        game.activeDialog = game.hero;
        for (int slot = 0; slot < game.hero.equipSlots.length; slot++) {
            game.hero.setEquipSlot(slot, null);
        }
        count = in.readByte();
        for (int i = 0; i < count; i++) {
            byte slot = in.readByte();
            game.hero.setEquipSlot(slot, (PlayerRecord) game.createItem(true));
        }
        game.setMode(GameContext.MODE_NORMAL);
        refresh();
        if (pendingPage != 0) {
            game.screen.switchState(pendingPage, true);
            pendingPage = 0;
        }
        if (isShowing()) {
            game.screen.menu = game.screen.screenId == PAGE_BAG ? bagPanel : equipPanel;
        }
    }

    private boolean isShowing() {
        return game.screen.screenId == PAGE_BAG || game.screen.screenId == PAGE_EQUIPMENT;
    }

    /** Puts the bag and the equipment into the widgets. */
    private void refresh() {
        if (bagPanel == null) {
            bagPanel = load("/data/ui/bag.bin");
            equipPanel = load("/data/ui/equip.bin");
        }
        showKind(kind);
        grid(equipPanel, BAG_EQUIPMENT).setItems(game.bag.getItemArray((byte) 0));
        for (int i = 0; i < GameResources.equipSlotLayout.length; i++) {
            int slot = GameResources.equipSlotLayout[i][0];
            ((GoodDetailForm) equipPanel.getItem((byte) (SLOT_BASE + slot))).item = game.hero.equipSlots[slot];
        }
        PriceLabel label = (PriceLabel) bagPanel.getItem(MONEY);
        label.price = money;
        label.dirty = true;
        loadIcons();
    }

    private WidgetContainer load(String path) {
        WidgetContainer panel = new WidgetContainer();
        panel.loadFromResource(path);
        for (int i = 0; i < GameResources.equipSlotLayout.length; i++) {
            Component box = panel.getItem((byte) (SLOT_BASE + GameResources.equipSlotLayout[i][0]));
            if (box != null) {
                ((GoodDetailForm) box).host = game.screen;
            }
        }
        for (byte id = 0; id < 10; id++) {
            if (panel.getItem(id) instanceof AttachmentSlot) {
                grid(panel, id).renderer = game.screen;
                grid(panel, id).setReadOnly(true);
            }
        }
        return panel;
    }

    private static AttachmentSlot grid(WidgetContainer panel, byte id) {
        return (AttachmentSlot) panel.getItem(id);
    }

    /** Shows the items of kind k in the bag grid; they are the backpack page the guide reads. */
    private void showKind(byte k) {
        if (k != kind) {
            grid(bagPanel, GRID).selectSlot((byte) 0);
        }
        kind = k;
        ItemDef[] items = game.bag.getItemArray(k);
        grid(bagPanel, GRID).setItems(items);
        grid(bagPanel, GRID).setSlotCount((byte) items.length);
        game.bagSlots = items;
        game.bagCount = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                game.bagCount++;
            }
        }
    }

    /** Loads the icons of every item and worn piece (icon banks the JAR lacks come from the server). */
    public final void loadIcons() {
        for (byte k = 0; k < KIND_NAMES.length; k++) {
            game.screen.updateItemView(k);
        }
        for (int slot = 0; slot < game.hero.equipSlots.length; slot++) {
            if (game.hero.equipSlots[slot] != null) {
                GameUtil.storeIcon(GameContext.iconCache, game.hero.equipSlots[slot].maxCount);
            }
        }
    }

    /** The equipment slot whose box has the focus on the equipment page, or -1. */
    private int focusedSlot() {
        if (game.screen.screenId != PAGE_EQUIPMENT || equipPanel.focusId < SLOT_BASE) {
            return -1;
        }
        return equipPanel.focusId - SLOT_BASE;
    }

    /** The grid that has the focus: the bag's, or on the equipment page the equipment in the bag. */
    private AttachmentSlot focusedGrid() {
        if (game.screen.screenId == PAGE_BAG) {
            return grid(bagPanel, GRID);
        }
        return focusedSlot() == -1 ? grid(equipPanel, BAG_EQUIPMENT) : null;
    }

    private ItemDef selectedItem() {
        int slot = focusedSlot();
        if (slot != -1) {
            return game.hero.equipSlots[slot];
        }
        return focusedGrid().getSelectedItem();
    }

    public final void paint(Graphics g) {
        if (game.screen.paintOverlay(g)) {
            return;
        }
        boolean bagPage = game.screen.screenId == PAGE_BAG;
        UiPainter.drawScreenWithHeader(bagPage ? "Ba lô" : KIND_NAMES[0], GameResources.menuLabels[26], GameResources.menuLabels[1], g);
        if (bagPage) {
            UiPainter.drawTextLine("< " + (kind + 1) + ". " + KIND_NAMES[kind] + " >  " + game.bagCount + "/" + game.bagSlots.length,
                    120, 34, Graphics.HCENTER | Graphics.TOP, -1, 14327619, g);
            bagPanel.paint(g);
        } else {
            UiPainter.drawTextLine(game.hero.codeName + "  Cấp " + game.hero.level, 120, 40, Graphics.HCENTER | Graphics.TOP, -1,
                    14327619, g);
            for (int i = 0; i < GameResources.equipSlotLayout.length; i++) {
                int[] box = GameResources.equipSlotLayout[i];
                UiPainter.drawTextLine(GameResources.equipSlotNames[i], box[1] + 24, box[2] + 3, 20, -1, 7590856, g);
            }
            equipPanel.paint(g);
        }
        if (popup != null) {
            popup.paint(g);
        }
    }

    public final void handleKey(int key) {
        if (game.screen.handlePopupInput() || game.isBusy()) {
            return;
        }
        if (popup != null) {
            popupKey(key);
            return;
        }
        boolean bagPage = game.screen.screenId == PAGE_BAG;
        switch (key) {
            case -7:
                game.screen.switchState((short) 11, true);
                return;
            case -5:
            case -6:
                openActions();
                return;
            case 48:
                view();
                return;
            case 35:
            case 42:
                if (bagPage) {
                    showKind((byte) ((kind + (key == 35 ? 1 : KIND_NAMES.length - 1)) % KIND_NAMES.length));
                }
                return;
            default:
                if (bagPage && key >= 49 && key < 49 + KIND_NAMES.length) {
                    showKind((byte) (key - 49));
                    return;
                }
                (bagPage ? bagPanel : equipPanel).handleKey(key);
                return;
        }
    }

    private void openActions() {
        ItemDef item = selectedItem();
        if (item == null) {
            return;
        }
        if (focusedSlot() != -1) {
            actions = new byte[] {TAKE_OFF, VIEW};
        } else if (item.kind == 0) {
            actions = new byte[] {WEAR, VIEW};
        } else if (item.price > 1) {
            actions = new byte[] {USE, SPLIT, VIEW};
        } else {
            actions = new byte[] {USE, VIEW};
        }
        String[] labels = new String[actions.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ACTION_NAMES[actions[i]];
        }
        popup = new PopupMenu(labels);
        popupMode = 1;
    }

    private void popupKey(int key) {
        popup.handleKey(key);
        byte result = popup.getResult();
        if (result == -1) {
            return;
        }
        popup = null;
        if (result < 0) {
            return;
        }
        if (popupMode == 2) {
            send(GameContext.CMD_SPLIT_ITEM, (byte) (result + 1));
            return;
        }
        switch (actions[result]) {
            case SPLIT: {
                // Up to nine can be split off, and one stays.
                String[] amounts = new String[Math.min(selectedItem().price - 1, 9)];
                for (int i = 0; i < amounts.length; i++) {
                    amounts[i] = String.valueOf(i + 1);
                }
                popup = new PopupMenu(amounts, "Tách bao nhiêu?");
                popupMode = 2;
                return;
            }
            case USE:
                send(GameContext.CMD_USE_ITEM, (byte) -1);
                return;
            case WEAR:
                send(GameContext.CMD_WEAR, (byte) -1);
                return;
            case TAKE_OFF:
                send(GameContext.CMD_TAKE_OFF, (byte) -1);
                return;
            default:
                view();
                return;
        }
    }

    /**
     * Sends an item request: use (681: byte kind, byte place), split (682: byte kind, byte place,
     * byte amount), put on (683: byte place of the equipment in the bag), take off (684: byte
     * slot). The answer is a message, then the bag.
     */
    private void send(int command, byte amount) {
        PacketBuffer out = game.writer;
        out.rewind();
        if (command == GameContext.CMD_TAKE_OFF) {
            out.writeByte((byte) focusedSlot());
        } else if (command == GameContext.CMD_WEAR) {
            out.writeByte(focusedGrid().getSelectedIndex());
        } else {
            out.writeByte(kind);
            out.writeByte(focusedGrid().getSelectedIndex());
            if (command == GameContext.CMD_SPLIT_ITEM) {
                out.writeByte(amount);
            }
        }
        game.connection.send(command, out.toByteArray());
        game.setMode(GameContext.MODE_WAITING);
    }

    /** '0': the details of the item, by its place in the bag or its equipment slot. */
    private void view() {
        ItemDef item = selectedItem();
        if (item == null) {
            return;
        }
        game.detailName = item.getFullName();
        game.detailIcon = item.maxCount;
        game.detailColor = item.slot;
        int slot = focusedSlot();
        if (slot != -1) {
            game.requestItemView((byte) 12, (byte) slot, game.hero.unitId);
        } else {
            game.requestItemView((byte) 0, item.kind, focusedGrid().getSelectedIndex());
        }
    }

    /** Reply to 681-684: the server's message; the bag follows (680). */
    public final void readResult() {
        game.setMode(GameContext.MODE_NORMAL);
        game.screen.showStatus(game.reader.readString());
    }
}

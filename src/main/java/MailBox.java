import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The mailbox (page 183): the mails are the rows (ItemSlot) of a CheckListMenu, which moves the
 * cursor, selects a row with fire and opens its popup of actions with the left soft key. Fire reads
 * the mail (its text shows in the detail popup); '#' checks or unchecks the row. The popup views,
 * favours, marks and deletes the row (the checked rows once any is checked, after a confirmation)
 * and checks or unchecks all rows. The list comes from the server and comes back after each
 * change (GameContext.CMD_MAIL_LIST).
 */
public final class MailBox {
    public static final short PAGE = 183;
    /** Requests of the popup actions (688): favourite, mark, delete. */
    static final byte FAVOURITE = 1, MARK = 2, DELETE = 3;

    private final GameContext game;
    private final GameScreen2 screen;
    final CheckListMenu list;
    /** Ids (String) of the checked mails: the screen's check list items (GameScreen2.getItems). */
    private final Vector checked;
    /** Mails to delete once the confirmation is answered. */
    private Vector pendingDelete;
    /** The list was asked for by the main menu: its reply opens the page. */
    private boolean opening;

    MailBox(GameContext game) {
        this.game = game;
        this.screen = game.screen;
        list = new CheckListMenu(screen);
        checked = screen.getItems();
    }

    public final void open() {
        opening = true;
        game.writer.rewind();
        game.connection.send(GameContext.CMD_MAIL_LIST, game.writer.toByteArray());
        game.setMode(GameContext.MODE_WAITING);
    }

    /**
     * Reply 686: byte n, n × {int id, str subject, str date, bool read, bool favourite, bool
     * marked}. An unread mail is drawn in yellow (ItemSlot status 4). Checks stay on the mails
     * still listed.
     */
    public final void readList() {
        PacketBuffer in = game.reader;
        list.items.removeAllElements();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            ItemSlot row = new ItemSlot();
            row.index = in.readInt();
            row.itemName = in.readString();
            row.countText = in.readString();
            row.selected = in.readBoolean();
            row.status = row.selected ? 0 : 4;
            row.showIcon = in.readBoolean();
            row.enabled = in.readBoolean();
            list.items.addElement(row);
        }
        for (int i = checked.size() - 1; i >= 0; i--) {
            if (find((String) checked.elementAt(i)) == -1) {
                checked.removeElementAt(i);
            }
        }
        updateChecks();
        if (list.selected >= count) {
            list.selected = (byte) (count > 0 ? count - 1 : 0);
        }
        game.setMode(GameContext.MODE_NORMAL);
        if (opening) {
            opening = false;
            screen.switchState(PAGE, true);
        }
    }

    private int find(String id) {
        for (int i = 0; i < list.items.size(); i++) {
            if (String.valueOf(list.getItem(i).index).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The check flag of each row (at least a page of them, CheckListMenu.paint reads a page). */
    private void updateChecks() {
        int count = list.items.size();
        boolean[] flags = new boolean[Math.max(count, GameScreen2.getMaxLines())];
        for (int i = 0; i < count; i++) {
            flags[i] = checked.contains(String.valueOf(list.getItem(i).index));
        }
        screen.setChecks(flags, count > 0 && checked.size() == count);
    }

    public final void paint(Graphics g) {
        if (screen.paintOverlay(g)) {
            return;
        }
        UiPainter.drawScreenWithHeader(MenuData.categoryNames[12], GameResources.menuLabels[32], GameResources.menuLabels[1], g);
        if (list.items.size() == 0) {
            UiPainter.drawTextLine("Không có thư", 120, 60, Graphics.HCENTER | Graphics.TOP, -1, 14327619, g);
        } else {
            list.paint(g);
        }
        if (screen.dialog != null) {
            screen.dialog.paint(g);
        }
    }

    public final void handleKey(int key) {
        if (screen.handlePopupInput() || game.isBusy()) {
            return;
        }
        if (screen.dialog != null) {
            popupKey(key);
            return;
        }
        if (list.items.size() == 0) {
            // CheckListMenu reads the row under the cursor first, so an empty list only leaves.
            if (key == -7) {
                screen.switchState((short) 99, true);
            }
            return;
        }
        list.handleKey(key);
        if (key == -5) {
            read(screen.currentId);
        } else if (key == 35) {
            String id = String.valueOf(list.getItem(list.selected).index);
            if (!checked.removeElement(id)) {
                checked.addElement(id);
            }
            updateChecks();
        }
    }

    private void popupKey(int key) {
        PopupMenu popup = screen.dialog;
        popup.handleKey(key);
        byte result = popup.getResult();
        if (result == -1) {
            return;
        }
        screen.dialog = null;
        if (game.confirmPending) {
            if (result == 0) {
                game.confirmPending = false;
                send(DELETE, true, pendingDelete);
            } else {
                game.cancelConfirm();
            }
            return;
        }
        if (result < 0) {
            return;
        }
        ItemSlot row = list.getItem(list.selected);
        Vector one = new Vector();
        one.addElement(String.valueOf(row.index));
        switch (list.menuOrder[result]) {
            case 0:
                row.selected = true;
                read(row.index);
                break;
            case 1:
            case 4:
                send(FAVOURITE, !row.showIcon, one);
                break;
            case 2:
            case 5:
                send(MARK, !row.enabled, one);
                break;
            case 3:
                confirmDelete(one);
                break;
            case 6:
                confirmDelete(checked);
                break;
            case 7:
            case 8:
                checked.removeAllElements();
                for (int i = 0; list.menuOrder[result] == 7 && i < list.items.size(); i++) {
                    checked.addElement(String.valueOf(list.getItem(i).index));
                }
                updateChecks();
                break;
            default:
                break;
        }
    }

    /** Asks before deleting: the popup's one entry confirms, its back key cancels. */
    private void confirmDelete(Vector ids) {
        pendingDelete = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            pendingDelete.addElement(ids.elementAt(i));
        }
        game.confirmPending = true;
        screen.dialog = new PopupMenu(new String[] {GameResources.menuLabels[17]}, "Xóa " + ids.size() + " thư?");
        screen.eventIndex = 2;
    }

    /** Request 687: int id. */
    private void read(int id) {
        game.writer.rewind();
        game.writer.writeInt(id);
        game.connection.send(GameContext.CMD_MAIL_READ, game.writer.toByteArray());
        game.setMode(GameContext.MODE_WAITING);
    }

    /** Request 688: byte action, bool on, byte n, n × int id; the list comes back (686). */
    private void send(byte action, boolean on, Vector ids) {
        PacketBuffer out = game.writer;
        out.rewind();
        out.writeByte(action);
        out.writeBoolean(on);
        out.writeByte((byte) ids.size());
        for (int i = 0; i < ids.size(); i++) {
            out.writeInt(Integer.parseInt((String) ids.elementAt(i)));
        }
        game.connection.send(GameContext.CMD_MAIL_ACT, out.toByteArray());
        game.setMode(GameContext.MODE_WAITING);
    }

    /**
     * Reply 687: int id, str sender, str subject, str text. The mail is read from now on; its
     * text shows in the detail popup.
     */
    public final void readMail() {
        PacketBuffer in = game.reader;
        int id = in.readInt();
        int row = find(String.valueOf(id));
        if (row != -1) {
            list.getItem(row).selected = true;
            list.getItem(row).status = 0;
        }
        game.infoLines.removeAllElements();
        game.infoColors.removeAllElements();
        game.addLine("Từ: " + in.readString(), GameResources.colorPalette[0]);
        game.addLine(in.readString(), GameTables.colors[7]);
        String[] lines = TextUtil.wrapByWidth(in.readString(), 220);
        for (int i = 0; i < lines.length; i++) {
            game.addLine(lines[i], 14327619);
        }
        game.selectedTarget = -1;
        game.infoLineCount = (byte) (game.infoLines.size() - 1);
        GameScreen2.focusIndex = 0;
        screen.isBusy = true;
        game.setMode(GameContext.MODE_NORMAL);
    }
}

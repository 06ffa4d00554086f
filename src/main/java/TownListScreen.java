/*
 * Drives three list screens for town and battlefield management: 160 shows a schedule, 161 a town
 * table, and 162 battlefield settings with a rating sub-list. onMenuAction and several key paths
 * send numbered requests through dialogs, with the payload built in the shared painter buffer.
 * handleKey parses the data for each such number from renderer into parallel arrays, and
 * captureCreator maps the same numbers to the screen to open. onNavigateForward turns the arrays
 * into TableView rows, onNavigateBack routes keys, popups and follow-up requests, and paintScreen
 * draws headers and footers. Table row indexes are used directly as indexes into the parallel
 * arrays, so each set of arrays must stay as long as its count.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds the parsed lists between the parse step and the table build, so a screen can only show
 * what the last matching parse stored.
 */
public final class TownListScreen extends BaseScreen2 {
    /**
     * Schedule text read in pairs: index 2i is a row label and 2i+1 its time column, which is how
     * onNavigateForward reads them.
     */
    private String[] scheduleEntries;
    /**
     * Set only when a town list with at least one entry is parsed; the town key and paint paths
     * test it before touching the arrays.
     */
    private byte townCount;
    private int[] townIds;
    private String[] townNames;
    private String[] townKeys;
    private int[] townPrices;
    /**
     * Per-town flag; 1 picks the peach text colour and any other value the fixed fallback colour.
     */
    private byte[] townFlags;
    private byte battlefieldCount;
    private int[] battlefieldIds;
    private int[] battlefieldLevels;
    private int[] battlefieldCosts;
    private String[] battlefieldLeaders;
    private String[] battlefieldDescs;
    /**
     * Kept within 0..127 by the parser, because loops over it use a byte index.
     */
    private int ratingCount;
    private int[] ratingIds;
    private String[] ratingNames;
    private int[] ratingLevels;
    /**
     * Number of full schedule rows, half the entry count rounded down.
     */
    private byte pairCount;
    /**
     * cycle, startTime and endTime are only written when the schedule status is 1; otherwise they
     * keep their earlier values.
     */
    public int cycle;
    public int startTime;
    public int endTime;
    /**
     * Battlefield id chosen from the popup, written first when a rating is confirmed.
     */
    private int selectedId;
    /**
     * Schedule status; 1 enables the bid footer on screen 160 and the reading of the time fields.
     */
    private byte status;
    /**
     * 0 shows the battlefield list on screen 162; 1 shows the rating list built over the same
     * panel.
     */
    private byte listMode;
    /** The post the rating list fills: 1 the commander, 2 the deputy (the popup's option plus one). */
    private byte post;

    public TownListScreen(GameContext game) {
        super(game);
    }

    /**
     * Routes a key for the current screen. On 161 and 162 an open popup takes the key first, and
     * the row is read from the focused table before the popup handles the key, so the popup result
     * acts on the row selected at that moment.
     */
    public final void onNavigateBack(int key, short screen) {
        switch (screen) {
            case 160:
                switch (key) {
                    case -7:
                        this.goToDefault();
                        break;
                    case -6:
                    case -5:
                        // Both -6 and -5 open channel 31 with no key string.
                        this.screenManager.openChannel(31, false, null, 0);
                        break;
                    default:
                        if (this.textPanel != null) {
                            this.textPanel.handleKey(key);
                        }
                }
                break;
            case 161:
                // -7 first closes an open popup and only leaves the screen when no popup is
                // showing.
                if (key == -7) {
                    if (null != this.popup) {
                        this.popup = null;
                        break;
                    }
                    this.goToDefault();
                    break;
                }
                // With no towns, every key other than -7 is ignored here.
                if (this.townCount >= 1) {
                    if (null != this.popup) {
                        TableView table = (TableView) this.textPanel.getItem(this.textPanel.focusId);
                        byte row = (byte) table.getSelectedIndex();
                        this.popup.handleKey(key);
                        // Result -2 closes the popup and 0 to 3 act on the selected town; any
                        // other result leaves the popup open.
                        switch (this.popup.getResult()) {
                            case -2:
                                this.popup = null;
                                break;
                            case 0:
                                // The guild screen fields are set before requestGuildInfo is
                                // called, so that call runs with this town id and action state 2.
                                this.game.guildScreen.timer = this.townIds[row];
                                this.game.guildScreen.actionState = 2;
                                this.game.guildScreen.requestGuildInfo();
                                break;
                            case 1:
                                this.game.declareWar((byte) 0, (byte) 0, this.townIds[row]);
                                break;
                            case 2:
                                this.game.joinGang(this.townIds[row]);
                                break;
                            case 3:
                                // Opens channel 2 keyed by the selected town's key string.
                                this.screenManager.openChannel(2, false, this.townKeys[row], 2);
                                break;
                            default:
                                break;
                        }
                    } else if (key == -6 || key == -5) {
                        // Confirming with no popup open shows the four town actions; their order
                        // matches the result cases above.
                        this.showOptions(new String[]{"Gang thông tin", "Tuyên bố của chiến tranh",
                                "Vào băng đảng của cư dân",
                                "Liên hệ với thực tế chính"});
                    } else {
                        this.textPanel.handleKey(key);
                    }
                }
                break;
            case 162:
                // Screen 162 has two modes sharing one panel, and listMode picks which set of key
                // rules applies.
                switch (this.listMode) {
                    case 0:
                        if (key == -7) {
                            if (null != this.popup) {
                                this.popup = null;
                                break;
                            }
                            this.goToDefault();
                            break;
                        }
                        if (null != this.popup) {
                            TableView table = (TableView) this.textPanel.getItem(this.textPanel.focusId);
                            byte row = (byte) table.getSelectedIndex();
                            this.popup.handleKey(key);
                            switch (this.popup.getResult()) {
                                case -2:
                                    this.popup = null;
                                    break;
                                case 0:
                                // Both menu options load the same rating list; the chosen
                                // battlefield id and post are kept for the follow-up request.
                                case 1:
                                    this.selectedId = this.battlefieldIds[row];
                                    this.post = (byte) (this.popup.selectedIndex + 1);
                                    this.setMode(GameContext.MODE_WAITING);
                                    this.painter.rewind();
                                    // Requests the rating list with nothing written after rewind;
                                    // the 558 data fills the rating arrays, and captureCreator
                                    // rebuilds the panel in rating mode.
                                    this.dialogs.send(558, this.painter.toByteArray());
                                    break;
                                default:
                                    break;
                            }
                        } else if (key == -6 || key == -5) {
                            // The options popup is only offered when there is a battlefield to act
                            // on.
                            if (this.battlefieldCount > 0) {
                                this.showOptions(new String[]{"Thiết lập lệnh để làm cho",
                                        "Thiết lập các chỉ huy phó"});
                            }
                        } else {
                            this.textPanel.handleKey(key);
                        }
                        break;
                    case 1:
                        if (key == -7) {
                            // Backing out of rating mode requests the battlefield list again
                            // instead of restoring the old panel directly.
                            this.releasePanels();
                            break;
                        }
                        if (key != -6 && key != -5) {
                            this.textPanel.handleKey(key);
                            break;
                        }
                        // Confirming with an empty rating list does nothing.
                        if (this.ratingCount < 1) {
                            break;
                        }
                        // Confirming in rating mode sends battlefield id, the post byte and the
                        // chosen rating id, in that order.
                        TableView table = (TableView) this.textPanel.getItem(this.textPanel.focusId);
                        byte row = (byte) table.getSelectedIndex();
                        this.setMode(GameContext.MODE_WAITING);
                        this.painter.rewind();
                        this.painter.writeInt(this.selectedId);
                        this.painter.writeByte(this.post);
                        this.painter.writeInt(this.ratingIds[row]);
                        this.dialogs.send(559, this.painter.toByteArray());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Despite its parameter name, this parses the data for a numbered message from renderer. Each
     * case must read its fields in exactly the order shown, since a skipped or extra read shifts
     * every later value.
     */
    public final void handleKey(int code) {
        switch (code) {
            case 550: {
                byte n = this.renderer.readByte();
                if (n > 0) {
                    this.setMode(GameContext.MODE_READY);
                    // Entries come as label/time pairs; for example n = 6 gives 3 rows, and n = 5
                    // gives 2 rows with the last entry unused.
                    this.pairCount = (byte) (n >> 1);
                    this.scheduleEntries = new String[n];

                    for (int x = 0; x < n; x++) {
                        this.scheduleEntries[x] = this.renderer.readString();
                    }
                }

                // The status byte and message follow the entry list even when n is zero, so they
                // are read outside the if.
                this.status = this.renderer.readByte();
                this.showStatus(this.renderer.readString());
                // Status 1 carries four ints; the first is read only to move past it.
                if (this.status == 1) {
                    // leading value is skipped
                    this.renderer.readInt();
                    this.cycle = this.renderer.readInt();
                    this.startTime = this.renderer.readInt();
                    this.endTime = this.renderer.readInt();
                } else {
                    // Any other status switches to mode 0, and the fixed no-schedule message
                    // replaces the one just shown.
                    this.setMode((byte) 0);
                    this.showStatus("Không có bảng lịch trình");
                }
                break;
            }
            case 551:
                this.setMode(GameContext.MODE_READY);
                this.renderer.readByte();
                this.showStatus(this.renderer.readString());
                break;
            case 552: {
                byte n = this.renderer.readByte();
                // A count of zero or less leaves the old town arrays and townCount untouched.
                if (n > 0) {
                    this.setMode(GameContext.MODE_READY);
                    this.townCount = n;
                    this.townNames = new String[n];
                    this.townKeys = new String[n];
                    this.townPrices = new int[n];
                    this.townIds = new int[n];
                    this.townFlags = new byte[n];

                    for (int x = 0; x < n; x++) {
                        // Each town record is read as flag, id, name, key and price, in that
                        // order.
                        this.townFlags[x] = this.renderer.readByte();
                        this.townIds[x] = this.renderer.readInt();
                        this.townNames[x] = this.renderer.readString();
                        this.townKeys[x] = this.renderer.readString();
                        this.townPrices[x] = this.renderer.readInt();
                    }
                } else {
                    this.setMode((byte) 0);
                    this.showStatus("Không có Town ứng Trạm");
                }
                break;
            }
            case 553:
                // Only a false flag carries a message; on true nothing more is read.
                if (!this.renderer.readBoolean()) {
                    this.showStatus(this.renderer.readString());
                }
                break;
            case 554:
                this.setMode(GameContext.MODE_READY);
                this.showStatus(this.renderer.readString());
                break;
            case 555:
                this.setMode(GameContext.MODE_READY);
                this.showStatus(this.renderer.readString());
                break;
            case 556:
                this.setMode(GameContext.MODE_READY);
                this.showStatus(this.renderer.readString());
                break;
            case 557:
                if (this.renderer.readBoolean()) {
                    this.setMode(GameContext.MODE_READY);
                    byte n = this.renderer.readByte();
                    // A negative count would fail the array allocation, so it drops to mode 0
                    // instead.
                    if (n < 0) {
                        this.setMode((byte) 0);
                        break;
                    }
                    this.battlefieldCount = n;
                    this.battlefieldIds = new int[n];
                    this.battlefieldLevels = new int[n];
                    this.battlefieldCosts = new int[n];
                    this.battlefieldLeaders = new String[n];
                    this.battlefieldDescs = new String[n];

                    for (int x = 0; x < n; x++) {
                        // Each battlefield is read as id, level, leader, cost and description;
                        // only id, leader and description are shown later.
                        this.battlefieldIds[x] = this.renderer.readInt();
                        this.battlefieldLevels[x] = this.renderer.readInt();
                        this.battlefieldLeaders[x] = this.renderer.readString();
                        this.battlefieldCosts[x] = this.renderer.readInt();
                        this.battlefieldDescs[x] = this.renderer.readString();
                    }
                } else {
                    this.setMode((byte) 0);
                    this.showStatus(this.renderer.readString());
                }
                break;
            case 558:
                if (this.renderer.readBoolean()) {
                    this.setMode(GameContext.MODE_READY);
                    int n = this.renderer.readInt();
                    // The count arrives as an int, but the loops over ratingCount use a byte
                    // index, so values above 127 are rejected; with 200, a byte index would wrap
                    // to negative before ever reaching it.
                    if (n < 0 || n > Byte.MAX_VALUE) {
                        this.setMode((byte) 0);
                        break;
                    }
                    this.ratingCount = n;
                    this.ratingIds = new int[n];
                    this.ratingLevels = new int[n];
                    this.ratingNames = new String[n];

                    for (int x = 0; x < n; x++) {
                        this.ratingIds[x] = this.renderer.readInt();
                        this.ratingNames[x] = this.renderer.readString();
                        this.ratingLevels[x] = this.renderer.readInt();
                    }
                } else {
                    this.setMode((byte) 0);
                    this.showStatus(this.renderer.readString());
                }
                break;
            case 559: {
                // The message is shown either way; on success a new battlefield list request is
                // sent.
                boolean succ = this.renderer.readBoolean();
                this.showStatus(this.renderer.readString());
                if (succ) {
                    this.releasePanels();
                }
                break;
            }
            case 561:
                // The leading byte is read only to reach the message.
                this.renderer.readByte();
                this.showStatus(this.renderer.readString());
                break;
            default:
                break;
        }

    }

    /**
     * Sends a request for a menu action, using the shared painter after rewind so only fields
     * written after that go out. Most actions set waiting mode first, while 107 and 111 send
     * without it.
     */
    public final void onMenuAction(short action) {
        switch (action) {
            case 105:
                this.setMode(GameContext.MODE_WAITING);
                this.painter.rewind();
                this.dialogs.send(550, this.painter.toByteArray());
                break;
            case 106:
                this.setMode(GameContext.MODE_WAITING);
                this.painter.rewind();
                this.dialogs.send(552, this.painter.toByteArray());
                break;
            case 107:
                this.painter.rewind();
                this.dialogs.send(553, this.painter.toByteArray());
                break;
            case 108:
                this.setMode(GameContext.MODE_WAITING);
                this.painter.rewind();
                this.dialogs.send(554, this.painter.toByteArray());
                break;
            case 109:
                this.setMode(GameContext.MODE_WAITING);
                this.painter.rewind();
                this.dialogs.send(555, this.painter.toByteArray());
                break;
            case 110:
                this.releasePanels();
                break;
            case 111:
                this.painter.rewind();
                // Sends the game-wide selectedId, not this screen's battlefield id.
                this.painter.writeInt(this.game.selectedId);
                this.dialogs.send(561, this.painter.toByteArray());
                break;
            default:
                break;
        }

    }

    /**
     * Builds the table for a screen from the arrays parsed earlier. With no entries, rows stay
     * null on 160 and 162, and 161 skips setRows entirely.
     */
    public final void onNavigateForward(short screen) {
        switch (screen) {
            case 160: {
                // Only screen 160 replaces textPanel with a fresh container before loading the
                // layout.
                this.textPanel = new WidgetContainer();
                this.showTextPanel("/data/ui/commList2.bin");
                TableView table = (TableView) this.textPanel.getItem((byte) 0);
                String[][] rows = null;
                if (this.pairCount > 0) {
                    rows = new String[this.pairCount][table.getColumnCount()];
                    table.setHeaders(new String[]{"Lịch trình", "Thời gian"});
                    // The first column takes a quarter of the width; for example, width 200 gives
                    // 50 and 150.
                    short col1 = (short) (table.width / 4);
                    table.setColumnWidths(new short[]{col1, (short) (table.width - col1)}, table.width);

                    for (byte i = 0; i < this.pairCount; i++) {
                        // Row i takes entries 2i and 2i+1 through the shifts.
                        rows[i][0] = this.scheduleEntries[i << 1];
                        rows[i][1] = this.scheduleEntries[(i << 1) + 1];
                    }
                }

                table.setRows(null, rows, null, null);
                this.textPanel.setFocusId(table.style);
                this.textPanel.navMode = WidgetContainer.MODE_BOTH;
                break;
            }
            case 161: {
                this.showTextPanel("/data/ui/commList2.bin");
                TableView table = (TableView) this.textPanel.getItem((byte) 0);
                if (this.townCount > 0) {
                    String[][] rows = new String[this.townCount][table.getColumnCount()];
                    table.setHeaders(new String[]{"Gang", "Giá thầu"});
                    // For example, width 240 gives columns of 80 and 80.
                    short col1 = (short) (table.width / 3);
                    table.setColumnWidths(new short[]{col1, (short) (table.width - col1 - col1)}, table.width);

                    for (byte i = 0; i < rows.length; i++) {
                        rows[i][0] = this.townNames[i];
                        // A price of zero or less shows a fixed text label instead of the number.
                        rows[i][1] = this.townPrices[i] > 0 ? String.valueOf(this.townPrices[i]) : "Bán đấu giá";
                    }

                    int[][] colors = new int[rows.length][table.getColumnCount()];

                    for (int n = 0; n < colors.length; n++) {
                        for (int k = 0; k < colors[n].length; k++) {
                            // Every cell in a row gets the same colour, chosen from that town's
                            // flag.
                            colors[n][k] = this.townFlags[n] == 1 ? ColorPalette.peach : 8947848;
                        }
                    }

                    table.setRows(null, rows, colors, null);
                }

                this.textPanel.setFocusId(table.style);
                this.textPanel.navMode = WidgetContainer.MODE_BOTH;
                break;
            }
            case 162: {
                // Entering screen 162 always starts in battlefield mode.
                this.listMode = 0;
                this.showTextPanel("/data/ui/commList3.bin");
                TableView table = (TableView) this.textPanel.getItem((byte) 0);
                String[][] rows = null;
                if (this.battlefieldCount > 0) {
                    rows = new String[this.battlefieldCount][table.getColumnCount()];
                    table.setHeaders(new String[]{"Battlefield", "Lệnh để làm cho", "Lệnh Phó"});
                    short col1 = (short) (table.width / 3);
                    // For example, width 240 gives three columns of 80.
                    table.setColumnWidths(new short[]{col1, col1, (short) (table.width - col1 - col1)}, table.width);

                    for (byte i = 0; i < this.battlefieldCount; i++) {
                        // The word and the id are joined with no space, so id 3 gives
                        // Battlefield3.
                        rows[i][0] = "Battlefield" + this.battlefieldIds[i];
                        rows[i][1] = this.battlefieldLeaders[i];
                        rows[i][2] = this.battlefieldDescs[i];
                    }
                }

                table.setRows(null, rows, null, null);
                this.textPanel.setFocusId(table.style);
                this.textPanel.navMode = WidgetContainer.MODE_BOTH;
                break;
            }
            default:
                break;
        }

    }

    /**
     * Maps a message number to the screen to open. For 558 it instead rebuilds the current panel
     * as the rating list and sets listMode to 1, so the key and paint paths of screen 162 change
     * mode without a new screen.
     */
    public final void captureCreator(int menuId) {
        switch (menuId) {
            case 550:
                this.openScreen((short) 160);
                break;
            case 551:
                break;
            case 552:
                this.openScreen((short) 161);
                break;
            case 556:
                this.openScreen((short) 163);
                break;
            case 557:
                this.openScreen((short) 162);
                break;
            case 558: {
                this.listMode = 1;
                this.showTextPanel("/data/ui/commList2.bin");
                TableView table = (TableView) this.textPanel.getItem((byte) 0);
                String[][] rows = null;
                if (this.ratingCount > 0) {
                    rows = new String[this.ratingCount][table.getColumnCount()];
                    table.setHeaders(new String[]{"Tên", "Đánh giá"});

                    for (byte i = 0; i < this.ratingCount; i++) {
                        rows[i][0] = this.ratingNames[i];
                        // For example, level 5 becomes 5 followed directly by the fixed suffix.
                        rows[i][1] = this.ratingLevels[i] + "Cấp";
                    }
                }

                table.setRows(null, rows, null, null);
                this.textPanel.setFocusId(table.style);
                this.textPanel.navMode = WidgetContainer.MODE_BOTH;
                break;
            }
            default:
                break;
        }

    }

    /**
     * Draws the header, then the panel, then any popup over the panel, then the footer; a popup is
     * only painted when a panel exists.
     */
    public final void paintScreen(Graphics g, short screen) {
        switch (screen) {
            case 160:
                UiPainter.drawHeaderScreen("City chiến tranh chương trình nghị sự", g);
                if (this.textPanel != null) {
                    this.textPanel.paint(g);
                }

                // The bid footer appears only when the schedule status is 1.
                if (this.status == 1) {
                    UiPainter.drawFooterButtons("Giá thầu", "Quay trở lại", g);
                } else {
                    UiPainter.drawPairedFooter((byte) -1, (byte) 1, g);
                }
                break;
            case 161:
                UiPainter.drawHeaderScreen("Danh mục Town trận chiến", g);
                if (this.textPanel != null) {
                    this.textPanel.paint(g);
                    if (this.popup != null) {
                        this.popup.paint(g);
                    }
                }

                // The footer's first argument drops from 2 to -1 when the town count is zero, the
                // same count that makes onNavigateBack ignore every key but -7.
                if (this.townCount > 0) {
                    UiPainter.drawPairedFooter((byte) 2, (byte) 1, g);
                } else {
                    UiPainter.drawPairedFooter((byte) -1, (byte) 1, g);
                }
                break;
            case 162:
                switch (this.listMode) {
                    case 0:
                        UiPainter.drawHeaderScreen("Battlefield cài đặt", g);
                        if (this.textPanel != null) {
                            this.textPanel.paint(g);
                            if (this.popup != null) {
                                this.popup.paint(g);
                            }
                        }

                        UiPainter.drawPairedFooter((byte) 2, (byte) 1, g);
                        break;
                    case 1:
                        UiPainter.drawHeaderScreen("Đặt lệnh", g);
                        if (this.textPanel != null) {
                            this.textPanel.paint(g);
                        }

                        UiPainter.drawPairedFooter((byte) 0, (byte) 1, g);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Drops the town, battlefield and schedule data and zeroes their counts, so the key and paint
     * paths that test those counts treat the lists as empty. townIds, townFlags, the rating arrays
     * and status are left as they are.
     */
    protected final void clearPanels() {
        super.clearPanels();
        this.battlefieldLevels = null;
        this.battlefieldLeaders = null;
        this.battlefieldCosts = null;
        this.battlefieldCount = 0;
        this.battlefieldDescs = null;
        this.battlefieldIds = null;
        this.townPrices = null;
        this.townKeys = null;
        this.townNames = null;
        this.townCount = 0;
        this.scheduleEntries = null;
        this.pairCount = 0;
    }

    /**
     * Sends 551 with the given id, using a freshly made buffer rather than the shared painter; the
     * data parsed under 551 is only a byte and a message.
     */
    public final void requestDetail(int resourceId) {
        this.setMode(GameContext.MODE_WAITING);
        PacketBuffer buffer = new PacketBuffer();
        buffer.rewind();
        buffer.writeInt(resourceId);
        this.dialogs.send(551, buffer.toByteArray());
    }

    /**
     * Requests the battlefield list again; the result is whatever send returns.
     */
    private boolean releasePanels() {
        // Runs both when leaving rating mode and after 559 reports success, so both paths end with
        // a new battlefield list request.
        this.setMode(GameContext.MODE_WAITING);
        this.painter.rewind();
        return this.dialogs.send(557, this.painter.toByteArray());
    }
}

/*
 * Shows three lists filled from server replies: a schedule table on page 164, per-war member lists
 * with a war picker on page 165, and a query history with a name picker on page 166. handleCommand
 * and the request helpers rewind painter, build a payload and send a numbered request through
 * dialogs. onMessage reads each reply from renderer into the fields below, and onResult opens the
 * matching page. That page's loadPage turns the stored fields into TableView rows. paintPage draws
 * the header, panel, popup and footer for the page, and handleKey sends keys to the popup or the
 * panel.
 */
import javax.microedition.lcdui.Graphics;

public final class ClanWarScreen extends BaseScreen2 {

    /**
     * Number of schedule rows read from the 564 reply; it sizes the table on page 164.
     */
    private byte entryCount;
    private String[][] entries;
    /**
     * One flag per schedule row; a flag of 1 colors every cell of that row peach, and any other
     * value uses the other color.
     */
    private byte[] entryFlags;
    private String[][] results;
    /**
     * Number of history rows in results; it picks the footer on page 166 and sizes that table.
     */
    private byte resultCount;
    private String queryText;
    /**
     * Names offered in the page 166 popup; resultIds holds the id sent back for the name at the
     * same index.
     */
    private String[] resultNames;
    private int[] resultIds;
    /**
     * Size of resultNames and resultIds; handleKey on page 166 ignores every key except -7 while
     * it is below 1, and clearPanels leaves it unchanged.
     */
    private byte nameCount;
    private byte warCount;
    private String[] warNames;
    /**
     * Index into warNames and the per-war arrays for the list shown on page 165; each 565 reply
     * resets it to 0.
     */
    private byte selectedWar;
    /**
     * Member count per war, indexed like warNames; it stays 0 for a war whose count byte was not
     * positive, and that war's warEntries and warFlags slots then stay null.
     */
    private byte[] warWarCounts;
    private String[][][] warEntries;
    private byte[][] warFlags;

    public ClanWarScreen(GameContext context) {
        super(context);
    }

    /**
     * Runs the base reset and then drops the schedule, history and war data, so later pages show
     * empty tables until a new reply arrives.
     */
    protected final void clearPanels() {
        super.clearPanels();
        this.entryFlags = null;
        this.results = null;
        this.resultCount = 0;
        this.queryText = null;
        this.warFlags = null;
        this.warEntries = null;
        this.warWarCounts = null;
        this.warNames = null;
        this.warCount = 0;
        this.selectedWar = 0;
        this.entries = null;
        this.entryCount = 0;
    }

    /**
     * Draws the header, then the text panel, and the popup only while a panel exists. The footer
     * on pages 165 and 166 shows the extra option only when there is more than one entry to pick
     * from.
     */
    public final void paintPage(Graphics g, short page) {
        switch (page) {
            case 164: {
                Graphics graphics = g;
                ClanWarScreen screen = this;
                UiPainter.drawHeaderScreen("Gang Wars Lịch", graphics);
                if (screen.textPanel != null) {
                    screen.textPanel.paint(graphics);
                }
                UiPainter.drawPairedFooter((byte) -1, (byte) 1, graphics);
                break;
            }
            case 165: {
                Graphics graphics = g;
                ClanWarScreen screen = this;
                // The header puts the name of the selected war in brackets, so warNames must
                // already be filled by a 565 reply.
                UiPainter.drawHeaderScreen("Để giúp các danh sách chiến tranh [" + screen.warNames[screen.selectedWar] + "]", graphics);
                if (screen.textPanel != null) {
                    screen.textPanel.paint(graphics);
                    if (screen.popup != null) {
                        screen.popup.paint(graphics);
                    }
                }
                // A footer for picking a war is offered only when there are at least two wars,
                // which matches the warCount >= 2 test in handleKey.
                if (screen.warCount > 1) {
                    UiPainter.drawPairedFooter((byte) 2, (byte) 1, graphics);
                    break;
                }

                UiPainter.drawPairedFooter((byte) -1, (byte) 1, graphics);
                break;
            }
            case 166: {
                Graphics graphics = g;
                ClanWarScreen screen = this;
                UiPainter.drawHeaderScreen("Lịch sử truy vấn [" + screen.queryText + "]", graphics);
                if (screen.textPanel != null) {
                    screen.textPanel.paint(graphics);
                    if (screen.popup != null) {
                        screen.popup.paint(graphics);
                    }
                }
                if (screen.resultCount > 1) {
                    UiPainter.drawPairedFooter((byte) 2, (byte) 1, graphics);
                    break;
                }

                UiPainter.drawPairedFooter((byte) -1, (byte) 1, graphics);
            }
            default:
        }
    }

    /**
     * Maps UI commands to requests. Commands 113, 114 and 115 put the screen in waiting mode
     * before sending. Command 116 sends 567 without changing the mode, and command 112 passes id
     * 563 to showMessage.
     */
    public final void handleCommand(short cmd) {
        switch (cmd) {
            case 112:
                this.showMessage("Xác định ghi danh vào để giúp chống lại nó?", 563);
                break;
            case 113:
                this.setMode(GameContext.MODE_WAITING);
                this.painter.rewind();
                this.dialogs.send(564, this.painter.toByteArray());
                break;
            case 114:
                this.setMode(GameContext.MODE_WAITING);
                this.painter.rewind();
                this.dialogs.send(565, this.painter.toByteArray());
                break;
            case 115:
                // Asks for the query history with id 0, and the 566 reply fills page 166.
                this.requestChallenge(0);
                break;
            case 116:
                this.painter.rewind();
                this.dialogs.send(567, this.painter.toByteArray());
                break;
        }

    }

    /**
     * Builds the page's table from the stored reply fields. On page 164 each of the three columns
     * gets width/3 and the last takes what is left, so a width of 100 gives 33, 33 and 34.
     */
    public final void loadPage(short page) {
        switch (page) {
            case 164: {
                this.showTextPanel("/data/ui/commList3.bin");
                TableView table = (TableView) this.textPanel.getItem((byte) 0);
                // Starts as an empty array, so an empty schedule still reaches setRows with zero
                // rows and the color loop below never reads entryFlags.
                String[][] rows = new String[0][];
                if (this.entryCount > 0) {
                    rows = new String[this.entryCount][table.getColumnCount()];
                    table.setHeaders(new String[]{"Chiến Quốc bên", "Chiến Quốc bên", "Tình trạng"});
                    short columnWidth = (short) (table.width / 3);
                    table.setColumnWidths(new short[]{columnWidth, columnWidth, (short) (table.width - columnWidth - columnWidth)}, table.width);

                    for (byte row = 0; row < rows.length; ++row) {
                        rows[row][0] = this.entries[row][0];
                        rows[row][1] = this.entries[row][1];
                        rows[row][2] = this.entries[row][2];
                    }
                }

                int[][] colors = new int[rows.length][table.getColumnCount()];

                for (int row = 0; row < colors.length; ++row) {
                    for (int column = 0; column < colors[row].length; ++column) {
                        colors[row][column] = this.entryFlags[row] == 1 ? ColorPalette.peach : 8947848;
                    }
                }

                // Colors are built for every row, even when all rows share one color, because the
                // row's flag decides the color cell by cell.
                table.setRows(null, rows, colors, null);
                this.textPanel.setFocusId(table.style);
                this.textPanel.navMode = WidgetContainer.MODE_BOTH;
                break;
            }
            case 165:
                // Page 165 is built by releasePanels, which handleKey also calls when a different
                // war is picked.
                this.releasePanels();
                break;
            case 166: {
                this.showTextPanel("/data/ui/commList3.bin");
                TableView table = (TableView) this.textPanel.getItem((byte) 0);
                // With no history rows the table is left without headers or rows, but navMode is
                // still set below.
                if (this.resultCount > 0) {
                    String[][] rows = new String[this.resultCount][table.getColumnCount()];
                    table.setHeaders(new String[]{"Chiến Quốc bên", "Chiến Quốc bên", "Kết quả"});
                    short columnWidth = (short) (table.width / 3);
                    table.setColumnWidths(new short[]{columnWidth, columnWidth, (short) (table.width - columnWidth - columnWidth)}, table.width);

                    for (byte row = 0; row < rows.length; ++row) {
                        rows[row][0] = this.results[row][0];
                        rows[row][1] = this.results[row][1];
                        rows[row][2] = this.results[row][2];
                    }

                    table.setRows(null, rows, null, null);
                    this.textPanel.setFocusId(table.style);
                }
                this.textPanel.navMode = WidgetContainer.MODE_BOTH;
            }
        }

    }

    /**
     * Fills the two-column member table for selectedWar, giving the first column width/2 and the
     * second the rest, so a width of 101 gives 50 and 51. The guard skips the table when there are
     * no wars, when the index is out of range, or when the war has no members, because that war's
     * warEntries and warFlags are null.
     */
    private void releasePanels() {
        this.showTextPanel("/data/ui/commList2.bin");
        TableView table = (TableView) this.textPanel.getItem((byte) 0);
        if (this.warCount > 0 && this.selectedWar < this.warCount && this.warWarCounts[this.selectedWar] > 0) {
            String[][] rows = new String[this.warWarCounts[this.selectedWar]][table.getColumnCount()];
            table.setHeaders(new String[]{"Tên", "Tích hợp"});
            short columnWidth = (short) (table.width / 2);

            table.setColumnWidths(new short[]{columnWidth, (short) (table.width - columnWidth)}, table.width);

            for (byte row = 0; row < rows.length; ++row) {
                rows[row][0] = this.warEntries[this.selectedWar][row][0];
                rows[row][1] = this.warEntries[this.selectedWar][row][1];
            }

            int[][] colors = new int[rows.length][table.getColumnCount()];

            for (int row = 0; row < colors.length; ++row) {
                for (int column = 0; column < colors[row].length; ++column) {
                    // The same rule as the schedule: a member flag of 1 colors the whole row
                    // peach.
                    colors[row][column] = this.warFlags[this.selectedWar][row] == 1 ? ColorPalette.peach : 8947848;
                }
            }

            table.setRows(null, rows, colors, null);
            this.textPanel.setFocusId(table.style);
        }
        this.textPanel.navMode = WidgetContainer.MODE_BOTH;

    }

    /**
     * On every page key -7 closes an open popup first and only leaves the screen when no popup is
     * open. On pages 165 and 166 keys -6 and -5 open the picker, and other keys go to the panel.
     */
    public final void handleKey(int key, short page) {
        switch (page) {
            case 164:
                if (key == -7) {
                    this.goToDefault();
                    return;
                }

                this.textPanel.handleKey(key);
                break;
            case 165:
                if (key == -7) {
                    if (null != this.popup) {
                        this.popup = null;
                    } else {
                        this.goToDefault();
                    }

                    return;
                }

                if (this.warCount >= 2) {
                    if (null != this.popup) {
                        this.textPanel.getItem((byte) 0);
                        this.popup.handleKey(key);
                        // getResult returns -2 to close the popup and -1 while no choice has been
                        // made yet, so the method returns and keeps the popup. Any other value is
                        // a war index: it becomes selectedWar and the table is rebuilt.
                        byte choice = this.popup.getResult();
                        switch (choice) {
                            case -2:
                                this.popup = null;
                                break;
                            case -1:
                                return;
                            default:
                                this.selectedWar = choice;
                                this.releasePanels();
                        }

                        return;
                    } else {
                        if (key == -6 || key == -5) {
                            this.showOptions(this.warNames);
                            return;
                        }

                        this.textPanel.handleKey(key);
                    }
                }
                break;
            case 166:
                if (key == -7) {
                    if (null != this.popup) {
                        this.popup = null;
                    } else {
                        this.goToDefault();
                    }

                    return;
                }

                if (this.nameCount >= 1) {
                    if (null != this.popup) {
                        this.textPanel.getItem((byte) 0);
                        this.popup.handleKey(key);
                        byte choice = this.popup.getResult();
                        switch (choice) {
                            case -2:
                                this.popup = null;
                                break;
                            case -1:
                                return;
                            default:
                                // The chosen index is mapped through resultIds, and a new 566
                                // request is sent, so the reply replaces the query text and the
                                // lists on this page.
                                this.requestChallenge(this.resultIds[choice]);
                        }

                        return;
                    } else {
                        if (key == -6 || key == -5) {
                            this.showOptions(this.resultNames);
                            return;
                        }

                        this.textPanel.handleKey(key);
                    }
                }
        }

    }

    /**
     * Opens the page that shows the data of each answered request. For 563 and 567 no page is
     * opened.
     */
    public final void onResult(int requestId) {
        switch (requestId) {
            case 564:
                this.openScreen((short) 164);
                break;
            case 565:
                this.openScreen((short) 165);
                break;
            case 566:
                this.openScreen((short) 166);
            default:
        }

    }

    /**
     * Reads each reply in the fixed field order the server writes. For 564, 565 and 566 a leading
     * count byte at or below zero means no data, and a status string follows instead. Because byte
     * is signed, a count above 127 also reads as negative and takes that path.
     */
    public final void onMessage(int requestId) {
        switch (requestId) {
            case 563: {
                BaseScreen2 screen = this;
                this.setMode(GameContext.MODE_READY);
                screen.showStatus(this.renderer.readString());
                break;
            }
            case 564: {
                byte count;
                if ((count = this.renderer.readByte()) > 0) {
                    ClanWarScreen screen = this;
                    this.setMode(GameContext.MODE_READY);
                    screen.entryCount = count;
                    screen.entries = new String[count][3];
                    screen.entryFlags = new byte[count];

                    // Each schedule row is read as one flag byte followed by three strings.
                    for (int i = 0; i < count; ++i) {
                        screen.entryFlags[i] = this.renderer.readByte();
                        screen.entries[i][0] = this.renderer.readString();
                        screen.entries[i][1] = this.renderer.readString();
                        screen.entries[i][2] = this.renderer.readString();
                    }
                } else {
                    this.setMode((byte) 0);
                    this.showStatus(this.renderer.readString());
                }
                break;
            }
            case 565: {
                byte count;
                if ((count = this.renderer.readByte()) > 0) {
                    ClanWarScreen screen = this;
                    this.setMode(GameContext.MODE_READY);
                    screen.selectedWar = 0;
                    screen.warCount = count;
                    screen.warNames = new String[count];
                    screen.warWarCounts = new byte[count];
                    screen.warFlags = new byte[count][];
                    screen.warEntries = new String[count][][];

                    // Each war is read as its name, then a member count, then that many members,
                    // each a flag byte and two strings. A war whose count is not positive reads
                    // nothing more, so the next war's name follows straight after.
                    for (int war = 0; war < screen.warCount; ++war) {
                        screen.warNames[war] = this.renderer.readString();
                        byte memberCount;
                        if ((memberCount = this.renderer.readByte()) > 0) {
                            screen.warWarCounts[war] = memberCount;
                            screen.warEntries[war] = new String[memberCount][2];
                            screen.warFlags[war] = new byte[memberCount];

                            for (int member = 0; member < memberCount; ++member) {
                                screen.warFlags[war][member] = this.renderer.readByte();
                                screen.warEntries[war][member][0] = this.renderer.readString();
                                screen.warEntries[war][member][1] = this.renderer.readString();
                            }
                        }
                    }
                } else {
                    this.setMode((byte) 0);
                    this.showStatus(this.renderer.readString());
                }
                break;
            }
            case 566: {
                ClanWarScreen screen;
                screen = this;
                // The query text is read before the count, so it is updated even when the reply
                // holds no names and ends with a status string.
                this.queryText = this.renderer.readString();
                byte count;
                if ((count = this.renderer.readByte()) > 0) {
                    screen.setMode(GameContext.MODE_READY);
                    screen.nameCount = count;
                    screen.resultNames = new String[count];
                    screen.resultIds = new int[count];

                    // Each name entry is an int id followed by its display string.
                    for (int i = 0; i < count; ++i) {
                        screen.resultIds[i] = this.renderer.readInt();
                        screen.resultNames[i] = this.renderer.readString();
                    }

                    byte found;
                    // The result rows have their own count, read after the name list. Zero rows
                    // clears resultCount here.
                    screen.resultCount = 0;
                    if ((found = this.renderer.readByte()) > 0) {
                        screen.resultCount = found;
                        screen.results = new String[found][3];

                        for (int i = 0; i < found; ++i) {
                            screen.results[i][0] = this.renderer.readString();
                            screen.results[i][1] = this.renderer.readString();
                            screen.results[i][2] = this.renderer.readString();
                        }
                    }
                } else {
                    screen.setMode((byte) 0);
                    screen.showStatus(this.renderer.readString());
                }

                break;
            }
            case 567: {
                BaseScreen2 screen;
                // A status string follows only when the leading boolean is true; otherwise the
                // reply holds nothing more to show.
                if ((screen = this).renderer.readBoolean()) {
                    screen.showStatus(this.renderer.readString());
                }
            }
            default:
        }

    }

    /**
     * Sends request 563 with an empty payload and returns whatever dialogs.send reports. Its reply
     * only shows a status string.
     */
    public final boolean requestEnlist() {
        this.setMode(GameContext.MODE_WAITING);
        this.painter.rewind();
        return this.dialogs.send(563, this.painter.toByteArray());
    }

    /**
     * The id is the only payload field; command 115 sends 0, and a choice in the page 166 picker
     * sends the matching id from resultIds.
     */
    private boolean requestChallenge(int id) {
        this.setMode(GameContext.MODE_WAITING);
        this.painter.rewind();
        this.painter.writeInt(id);
        return this.dialogs.send(566, this.painter.toByteArray());
    }
}

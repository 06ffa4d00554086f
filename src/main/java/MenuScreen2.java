/*
 * Builds a table menu from a server packet, shows it over the game and answers key presses with
 * command packets. read parses the packet through load, which fills a TableView of Cells and
 * parallel per-row arrays (ids, flags, sub-options). read then takes commandArgs, which
 * sendCommand appends to every reply. handleKey works in two states: state 0 drives the table and
 * the page keys, and state 1 routes keys to a PopupMenu holding the selected row's sub-options.
 * Replies are built in the shared game.writer, and flag bits decide whether the menu hides and
 * whether the game waits.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 {

    int pendingKey;

    int pendingValue;

    private WidgetContainer list;

    private String title;

    private byte state;

    private boolean cancelable;

    /**
     * Page position read from the packet. The page keys go back only while it is above 0 and
     * forward only while it is below itemCount.
     */
    private byte selected;

    private byte itemCount;

    private byte columnCount;

    private String okLabel;

    private String backLabel;


    /**
     * Action bits for each row, indexed like rowIds and subOptions.
     */
    private byte[] rowFlags ;
    /**
     * Popup labels for each row; the entry is null for rows that act directly on OK or back.
     */
    private String[][] subOptions ;

    /**
     * The row whose popup is open in state 1.
     */
    private int activeRow ;
    private byte[][] subFlags;
    private int[][] subValues;
    /**
     * Footer labels used while a popup is open. They are fixed, whereas the packet may replace or
     * blank okLabel and backLabel.
     */
    private String okText;
    private String cancelText;

    private PopupMenu popup;
    private int[] rowIds;

    private int menuId ;
    /**
     * Bytes appended to every command reply. Only read sets them, so sendCommand needs a menu
     * built through read.
     */
    byte[] commandArgs ;
    private GameContext game;
    private Hashtable imageCache;
    /**
     * Icon id for each row, with -1 meaning no icon. The array is allocated only when the packet's
     * image flag is set.
     */
    private short[] imageIndices;

    public MenuScreen2(GameContext game) {
        this.cancelText = "Quay tr\u1edf l\u1ea1i";
        this.okText = "X\u00e1c \u0111\u1ecbnh";
        this.okLabel = "X\u00e1c \u0111\u1ecbnh";
        this.backLabel = "Quay tr\u1edf l\u1ea1i";
        this.state = 0;
        this.activeRow = 0;
        this.popup = null;
        this.list = new WidgetContainer();
        this.imageCache = new Hashtable();
        this.menuId = 0;
        this.rowFlags  = null;
        this.subOptions  = null;
        this.subFlags = null;
        this.subValues= null;
        this.rowIds = null;
        this.imageIndices = null;
        this.game = game;
    }


    public final void load(PacketBuffer pr) {
        this.title = pr.readString();
        this.columnCount = pr.readByte();
        // A negative column count ends the load early, leaving the table and the row arrays as
        // they were.
        if (this.columnCount < 0) {
            return;
        }
        final String[] array = new String[this.columnCount];
        for (byte b2 = 0; b2 < this.columnCount; ++b2) {
            array[b2] = pr.readString();
        }
        // Two ints are read and thrown away to keep the stream aligned with the fields that
        // follow.
        pr.readInt();
        pr.readInt();
        this.cancelable = pr.readBoolean();
        this.selected = pr.readByte();
        this.itemCount = pr.readByte();
        final String string = pr.readString();
        // A blank label becomes null, which turns off the direct action on rows without
        // sub-options.
        this.okLabel = (TextUtil.isBlank(string) ? null : string);
        final String string2 = pr.readString();
        this.backLabel = (TextUtil.isBlank(string2) ? null : string2);
        this.menuId = pr.readShort();
        // A negative row count is clamped to 0, which gives an empty table.
        final byte b4 = (byte) Math.max(pr.readByte(), 0);
        final String[][] array2 = new String[b4][this.columnCount];
        this.rowFlags = new byte[b4];
        // Each row gets a one-element color array. Every cell holds exactly one label, so Cell
        // only ever reads index 0.
        final int[][] array4 = new int[b4][1];
        this.rowIds = new int[b4];
        this.subOptions = new String[b4][];
        this.subValues = new int[b4][];
        this.subFlags = new byte[b4][];
        final String[] array5 = new String[b4];
        for (byte b5 = 0; b5 < b4; ++b5) {
            for (byte b6 = 0; b6 < this.columnCount; ++b6) {
                array2[b5][b6] = pr.readString();
            }
            this.rowIds[b5] = pr.readInt();
            this.rowFlags[b5] = pr.readByte();
            array4[b5][0] = pr.readInt();
            array5[b5] = pr.readString();
            final byte optionCount;
            // Rows with options open a popup instead of acting directly; the other rows keep null
            // entries in all three option arrays.
            if ((optionCount = pr.readByte()) > 0) {
                this.subOptions[b5] = new String[optionCount];
                this.subValues[b5] = new int[optionCount];
                this.subFlags[b5] = new byte[optionCount];
                for (int i = 0; i < optionCount; ++i) {
                    this.subOptions[b5][i] = pr.readString();
                    this.subValues[b5][i] = pr.readInt();
                    this.subFlags[b5][i] = pr.readByte();
                }
            }
            else {
                this.subOptions[b5] = null;
                this.subValues[b5] = null;
                this.subFlags[b5] = null;
            }
        }
        boolean b7;
        // Icons are read row by row only when this flag is set. Ids other than -1 go to
        // GameUtil.storeIcon, and setup later looks them up by String.valueOf of the id.
        if (b7 = pr.readBoolean()) {
            this.imageIndices = new short[b4];
            for (byte b9 = 0; b9 < b4; ++b9) {
                this.imageIndices[b9] = pr.readShort();
                if (this.imageIndices[b9] != -1) {
                    GameUtil.storeIcon(this.imageCache, this.imageIndices[b9]);
                }
            }
        }
        // The layout file depends on the column count, and the item it focuses must be a TableView
        // or the cast below fails.
        this.list.loadFromResource("/data/ui/commList" + this.columnCount + ".bin");
        this.list.navMode = 2;
        final TableView tableView = (TableView)this.list.getItem(this.list.focusId);
        tableView.setHeaders(array);
        tableView.clearRows();
        this.list.setFocusId((byte)0);
        for (int i = 0; i < array2.length; ++i) {
            final Cell[] array6 = new Cell[this.columnCount];
            for (int j = 0; j < this.columnCount; ++j) {
                array6[j] = new Cell(tableView);
                if (j == 0) {
                    // Only column 0 gets the icon, the rich text and the fixed colors 16711680 and
                    // 65280; the other columns pass -1 for both.
                    array6[j].setup(b7 ? ((Image)this.imageCache.get(String.valueOf(this.imageIndices[i]))) : null, array4[i], new String[] { array2[i][j] }, (array5[i].equals("") ? null : array5[i]), 16711680, 65280, null, false);
                }
                else {
                    array6[j].setup(null, array4[i], new String[] { array2[i][j] }, null, -1, -1, null, false);
                }
            }
            tableView.addRow(array6);
        }
        this.list.setY(((Component)tableView).style);
    }


    public final void handleKey(final int n) {
        if (this.state == 0) {


            // The list handles the key first, so the selection read on the next line already
            // reflects it.
            this.list.handleKey(n);
            final short selectedIndex = ((TableView)this.list.getItem((byte)0)).getSelectedIndex();
            // Guards against an empty table and against a selection beyond the parsed rows.
            final boolean validRow = this.subOptions != null && selectedIndex >= 0 && selectedIndex < this.subOptions.length;
            if (validRow && (n == -6 || n == -5)) {
                if (this.subOptions[selectedIndex] == null) {
                    if (this.okLabel != null) {
                        byte b;
                        // OK path row flags: bit 4 clears the alert, bit 2 sends the command, and
                        // bit 0 also waits for the reply. The back path uses bits 5, 3 and 1.
                        if (((b = this.rowFlags[selectedIndex]) >> 4 & 0x1) == 0x1)
                            game.menuVisible = false;
                        if ((b >> 2 & 1) == 1)
                            this.sendCommand(true, (b & 1) == 1, this.rowIds[selectedIndex], -1);
                    }
                }
                else {
                    // A row with sub-options opens its popup on either OK or back, even when the
                    // matching footer label is null.
                    this.state = 1;
                    this.activeRow = selectedIndex;
                    this.popup = new PopupMenu(this.subOptions[selectedIndex]);
                }
            }
            else if (validRow && n == -7) {
                // The back path sends false as its first field, where the OK path sends true.
                if (this.subOptions[selectedIndex] == null) {
                    if (this.backLabel != null) {
                        byte b2;
                        if (((b2 = this.rowFlags[selectedIndex]) >> 5 & 0x1) == 0x1)
                            game.menuVisible = false;
                        if ((b2 >> 3 & 1) == 1)
                            this.sendCommand(false, (b2 >> 1 & 1) == 1, this.rowIds[selectedIndex], -1);
                    }
                }
                else {
                    this.state = 1;
                    this.activeRow = selectedIndex;
                    this.popup = new PopupMenu(this.subOptions[selectedIndex]);
                }
            }
            // Page keys work separately from the row actions: -3 asks for the previous page and -4
            // for the next, each limited by selected and itemCount.
            if (this.cancelable) {
                if (n == -3) {
                    if (this.selected > 0) {
                        this.sendSimple(true);
                    }
                }
                else if (n == -4 && this.selected < this.itemCount) {
                    this.sendSimple(false);
                }
            }
        }
        else if (this.state == 1) {
            this.popup.handleKey(n);
            final byte takeResult;
            // -1 means no choice has been made yet, and -2 closes the popup and returns to the
            // table. Any other result is bounds-checked against both option arrays.
            if ((takeResult = this.popup.getResult()) != -1) {
                if (takeResult == -2) {
                    this.state = 0;
                }
                else if (takeResult >= 0 && takeResult < this.subFlags[this.activeRow].length
                        && takeResult < this.subValues[this.activeRow].length) {
                    byte b3;
                    // Sub-option bits: 4 hides the menu, 2 sends, and 1 waits. The reply carries
                    // false, the row id and the option's value.
                    if (((b3 = this.subFlags[this.activeRow][takeResult]) >> 4 & 0x1) == 0x1)
                        game.menuVisible = false;
                    if ((b3 >> 2 & 1) == 1)
                        this.sendCommand(false, (b3 >> 1 & 1) == 1, this.rowIds[this.activeRow], this.subValues[this.activeRow][takeResult]);
                }
            }
            // The result is cleared after every key, so one choice acts only once.
            if (this.popup != null) {
                this.popup.clearResult();
            }
        }
    }


    /** Shows this table menu again over the game; it takes the keys until a flag bit closes it. */
    public final void show() {
        game.tableMenu = this;
        game.menuVisible = true;
    }

    /**
     * In the popup state the table is still drawn underneath, and the fixed footer labels replace
     * the packet's labels.
     */
    public final void paint(final Graphics graphics) {
        UiPainter.drawHeaderScreen(this.title, graphics);
        if (this.state == 0) {
            this.list.paint(graphics);
            UiPainter.drawFooterButtons(this.okLabel, this.backLabel, graphics);
        }
        else if (this.state == 1) {
            this.list.paint(graphics);
            this.popup.paint(graphics);
            UiPainter.drawFooterButtons(this.okText, this.cancelText, graphics);
        }
    }


    /**
     * b selects OK (true) or back/sub-option (false), b2 switches to waiting first, n is the row
     * id, and n2 is the option value or -1. The reply is a boolean, two ints, a count byte and
     * then commandArgs. The callers shown here ignore the result of send.
     */
    private boolean sendCommand(final boolean b, final boolean b2, final int n, final int n2) {
        if (b2) {
            game.setMode(GameContext.MODE_WAITING);
        }
        game.writer.rewind();
        game.writer.writeBoolean(b);
        game.writer.writeInt(n);
        game.writer.writeInt(n2);
        game.writer.writeByte((byte) commandArgs.length);
        for (byte b3 = 0; b3 < commandArgs.length; ++b3) {
            game.writer.writeByte(commandArgs[b3]);
        }
        return game.connection.send(menuId, game.writer.toByteArray());
    }



    /**
     * Always hides the menu and waits, whatever the row flags say.
     */
    private boolean sendSimple(final boolean b) {
        game.setMode(GameContext.MODE_WAITING);
        game.menuVisible = false;
        int b2 = b ? 2 : 3;
        // The page request holds the page byte alone.
        game.writer.rewind();
        game.writer.writeByte((byte) b2);
        return game.connection.send(menuId, game.writer.toByteArray());
    }

    /**
     * Builds the table menu of server packet 594 (GameContext.CMD_TABLE): its layout (load),
     * then byte n, n × byte commandArgs, the bytes every answer ends with.
     */
    static MenuScreen2 read(final PacketBuffer pr, final GameContext game) {
        final MenuScreen2 menu = new MenuScreen2(game);
        menu.load(pr);
        menu.commandArgs = GameContext.readArgs(pr);
        return menu;
    }
}

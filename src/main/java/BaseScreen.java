/*
 * Abstract base for list screens. It draws option lists, grids, tables and paged text through
 * UiPainter and the shared GameScreen2 renderer, and keeps a Vector of Record items with a
 * selection index. The constructor copies the renderer, reader, writer and hero from the
 * GameContext. release clears per-screen data and then drops those references, so no method that
 * uses them may run afterwards. copyStateTo fills a Record from sourceData, and turnPage moves the
 * selection inside 0..itemTotal-1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    public String description = "";

    protected String title;
    protected String footer = "";
    protected String[][] rows;
    protected int rowCount;
    protected int columnCount;
    protected String[] lines;
    /**
     * Index of the first wrapped line drawPagedText shows. It is public so callers can scroll the
     * text.
     */
    public int scrollPos;
    protected String body = "";

    /**
     * Holds Record objects, since getItem casts every element to Record. clearState sets it to
     * null.
     */
    protected Vector items = new Vector();
    protected int itemCountLimit, cursorIndex;
    protected int itemTotal = 0;
    /**
     * Moved only by turnPage, which keeps it between 0 and itemTotal-1.
     */
    protected int selectedIndex = 0;
    protected int state = 0;
    protected boolean active;
    protected int timer;
    protected short style;
    protected GameContext context;

    protected GameScreen2 renderer;

    protected PopupMenu animation;
    protected PacketBuffer sourceData;
    protected HeroSprite eventSink;
    /**
     * turnPage sets it back to 0 each time the selection actually moves.
     */
    protected int idleTicks = 0;
    protected PacketBuffer secondarySource;

    public BaseScreen(GameContext context) {
        this.context = context;
        renderer = context.screen;
        sourceData = context.reader;
        secondarySource = context.writer;
        eventSink = context.hero;
    }

    /**
     * After this runs, renderer, sourceData and eventSink are null, so the draw, dialog and read
     * methods must not be called again.
     */
    public void release() {
        clearState();
        context = null;
        renderer = null;
        sourceData = null;
        secondarySource = null;
        eventSink = null;
    }

    protected final void showQuestion(String text, int dialogId) {
        renderer.showMessage(text, dialogId);
    }

    protected final void showNotice(String text) {
        renderer.showStatus(text);
    }

    /**
     * Nulls references so the screen can be collected. Only isListEmpty tolerates items being null
     * afterwards.
     */
    protected void clearState() {
        active = false;
        lines = null;
        rows = null;
        title = null;
        footer = null;
        body = null;
        items = null;
        description = null;

        if (animation != null) {
            animation.release();
            animation = null;
        }
    }

    protected final void openWhisper(int index) {
        // Compares the item's id with the sink's unitId. When they match, chat is refused with a
        // notice instead of opening a channel.
        if (((Unit) eventSink).unitId == getItem(index).accountId) {
            showNotice("Có thể không, và trò chuyện riêng của họ!");
            return;
        }
        // Reached only for an item of another account. index must lie inside items, or
        // Vector.elementAt throws.
        renderer.openChannel(2, false, getItem(index).name, 2);
    }

    /**
     * The selectedIndex parameter hides the field of the same name, so the caller picks which
     * option is highlighted. The option panel's top follows the info rows. For example, with 3
     * rows and fontHeight 14, labelY is 3*14+8 = 50 and the panel starts at y 78 with height 218.
     */
    protected final void drawOptionList(Graphics graphics, String headerText, String[] optionLabels, byte selectedIndex) {
        UiPainter.drawHeaderScreen(headerText, graphics);

        int labelY = 0;
        if (rows != null) {
            // The option panel moves down by the height of the info rows plus 8 px. The rows loop
            // below is skipped when rows is null.
            labelY = rows.length * GameResources.fontHeight + 8;
        }

        byte rowHeight = 0;
        byte columnCount = 2;
        int startX = 20;
        // rowHeight is 0, so the info rows start at y 32.
        int startY = rowHeight + 32;
        int panelPadding = 10;

        for (int rowIdx = 0; rows != null && rowIdx < rows.length; rowIdx++) {
            int currentX = startX;
            for (int colIdx = 0; colIdx < columnCount; colIdx++) {
                UiPainter.drawTextLine(rows[rowIdx][colIdx], currentX, startY, Graphics.TOP | Graphics.LEFT, -1, 14327619, graphics);
                // Columns sit 90 px apart, at x 20 and x 110. Only the first two entries of each
                // row are read.
                currentX += 70 + 20;
            }
            startY += GameResources.fontHeight;
        }

        int optionPanelY = labelY + 28;
        // The panel's bottom edge is always at y 296, whatever its top.
        int optionPanelHeight = 296 - optionPanelY;
        UiPainter.drawButtonFrame(graphics, 0, optionPanelY, 240, optionPanelHeight);

        int optionStartY = optionPanelY + panelPadding;
        for (int i = 0; i < optionLabels.length; i++) {
            if (i == selectedIndex) {
                // The highlight bar starts 1 px above the line and is 2 px taller than a line of
                // text.
                UiPainter.drawPanel(graphics, 10, optionStartY - 1, 220, GameResources.fontHeight + 2);
            }
            UiPainter.drawTextLine(optionLabels[i], startX, optionStartY, Graphics.TOP | Graphics.LEFT, -1, 14327619, graphics);
            optionStartY += GameResources.fontHeight;
        }

        UiPainter.drawPairedFooter((byte) 0, (byte) 1, graphics);
    }

    /**
     * The local rowCount (visible rows) hides the field. this.rowCount goes to drawScrollbar in
     * the same slot where drawPagedText passes scrollPos. With fontHeight 14, 142/14 = 10, minus 1
     * gives 9 visible rows. rows must not be null, since rows.length is read.
     */
    protected final void drawGrid(Graphics graphics, String title, int x1, int y1, int x2, short[] widths) {
        UiPainter.drawHeaderScreen(title, graphics);

        byte rowCount = (byte) ((142 / GameResources.fontHeight) - 1);

        renderer.drawOptionRows(
                graphics,
                (short) 10,
                (short) 33,
                (byte) this.rowCount,
                rowCount,
                true,
                rows,
                null,
                120,
                widths
        );

        UiPainter.drawScrollbar(
                rows.length,
                rowCount,
                this.rowCount,
                235,
                36,
                136,
                graphics
        );
    }

    protected final void drawTable(Graphics graphics) {
        int startY;
        int y;
        // Height of the frame, allowing fontHeight+2 per row.
        int tableHeight = rows.length * (GameResources.fontHeight + 2);
        // Centres the frame in the 268 px area below y 28. For example, 4 rows at fontHeight 14
        // give a height of 64 and startY = 28 + 102 = 130.
        startY = 28 + ((268 - tableHeight) / 2);
        UiPainter.drawButtonFrame(graphics, 25, startY, 190, tableHeight);

        y = startY + 0;
        for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
            int x = 45;
            // Only columns 0 and 1 are drawn, at x 45 and x 115, so each row needs at least two
            // entries.
            for (int colIndex = 0; colIndex < 2; colIndex++) {
                UiPainter.drawTextLine(
                        rows[rowIndex][colIndex],
                        x,
                        y + (GameResources.fontHeight >> 1),
                        Graphics.TOP | Graphics.LEFT,
                        -1,
                        14327619,
                        graphics
                );
                x += 70;
            }
            y += GameResources.fontHeight;
        }

        UiPainter.drawPairedFooter((byte) -1, (byte) 1, graphics);
    }

    protected final void drawPagedText(Graphics graphics, String title, int x1, int y1, int x2, int y2) {
        // The card panel is drawn before the null check, so an empty card still shows when body is
        // null.
        UiPainter.drawCardPanel(graphics, title, 0, 183, 240, 113);

        if (body == null) {
            return;
        }

        // Split text into lines that fit max width
        lines = TextUtil.wrapByWidth(body, 220);

        int totalLines = lines.length;
        // The text area is 80 px tall. With fontHeight 14, that gives 80/14 = 5, minus 1, so 4
        // lines per page.
        int linesPerPage = (byte) ((80 / GameResources.fontHeight) - 1);

        int currentLineIndex = scrollPos;
        int startY = 219;
        int endLineIndex = scrollPos + linesPerPage;

        // Clamping the end lets the last page show fewer lines. If scrollPos is past the end, the
        // loop draws nothing. scrollPos must not be negative, or lines[-1] is read.
        if (endLineIndex > totalLines) {
            endLineIndex = totalLines;
        }

        int lineX = 12;
        int lineY = startY;

        for (int i = currentLineIndex; i < endLineIndex; i++) {
            UiPainter.drawTextLine(lines[i], lineX, lineY, Graphics.TOP | Graphics.LEFT, 0, 7590856, graphics);
            lineY += GameResources.fontHeight;
        }

        int panelRight = 235;
        int panelTop = 218;
        int panelHeight = 67;

        UiPainter.drawScrollbar(totalLines, (byte) linesPerPage, scrollPos, panelRight, panelTop, panelHeight, graphics);
    }

    protected final Record getItem(int index) {
        return (Record) items.elementAt(index);
    }
    /**
     * The only list check that still works after clearState has set items to null.
     */
    protected final boolean isListEmpty() {
        return (items == null || items.size() == 0);
    }

    /**
     * -3 moves the selection up and -4 moves it down. It returns true only if the selection moved.
     * For example, with itemTotal 5 and selectedIndex 4, -4 returns false. Any other code returns
     * false.
     */
    protected final boolean turnPage(int pageDirection) {
        if (pageDirection == -3) {
            if (selectedIndex <= 0) {
                return false;
            }
            selectedIndex--;
            idleTicks = 0;
            return true;
        }
        if (pageDirection == -4 && selectedIndex < itemTotal - 1) {
            selectedIndex++;
            idleTicks = 0;
            return true;
        }
        return false;
    }

    /**
     * Reads nine fields in a fixed order from sourceData. The order must match the layout of the
     * incoming data, because a change shifts every read that follows.
     */
    protected final void copyStateTo(Record unit) {
        unit.accountId = sourceData.readInt();
        unit.name = sourceData.readString();
        unit.kind = sourceData.readByte();
        unit.online = sourceData.readBoolean();
        unit.level = sourceData.readShort();
        unit.flags = sourceData.readByte();
        unit.value = sourceData.readInt();
        unit.title = sourceData.readString();
        unit.rank = sourceData.readShort();
    }

    protected final void setMode(byte type) {
        context.setMode(type);
    }
    protected final void setLevel(short id) {
        renderer.switchState(id, true);
    }
}

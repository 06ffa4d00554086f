/*
 * Displays rows of Cell objects as a scrollable table inside a WidgetContainer screen. It has an
 * optional header bar, a focus frame on the selected row, and a panel that expands under that row
 * to show a cell's wrapped text with highlighted keywords, its extra lines and a star rating. load
 * reads the geometry from a stream, and setRows, addRow and insertRow fill the row list. Row
 * changes and handled key presses then run updateLayout, which computes the expansion size, the
 * scroll offset and the screen positions of text fragments and stores them on the Cell. paint
 * draws from that state each frame and advances the expansion auto-scroll and the hint countdown.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TableView extends Component {

    /**
     * Height in pixels of one data row. Row positions, the visible-row count and the expansion
     * height are multiples of it, and the divisions in setHeaders, measure and setHeight need it
     * to be nonzero.
     */
    private short rowHeight;
    private byte visibleRows; //if has title, the title height is excluded;
    /**
     * Scratch x accumulator that paint rewrites for the header and for every row; its value
     * between frames means nothing.
     */
    private short columnOffset;
    // 列宽
    private short[] columnWidths;
    // 是否有标题
    boolean hasTitle;
    // 标题高度
    short titleHeight;
    // 列标题，如果为null则不显示
    private String[] headers;
    // 行数据向量
    Vector rows;
    /**
     * Column count. It bounds columnWidths, headers and cells, and every row given to addRow,
     * insertRow or replaceRow must have exactly this many entries.
     */
    private byte columnCount;
    /**
     * One Cell per column, created in load and cleared in release; each row holds its own separate
     * Cell array.
     */
    private Cell[] cells;
    // 输入焦点
    private boolean focused = false;
    // 选中的行
    private byte selected = -1;
    // 选择的列
    private byte selectedColumn;
    // 焦点项的行数
    private byte selectedLineCount = 0;
    // 表格整体滚动偏移
    private short scrollY;
    /**
     * Cell being drawn in the current paint pass; it is only read within that pass.
     */
    private Cell currentCell;
    private byte headerOffset = 0;
    /**
     * Background colour, where -1 means paint draws no background; reset sets it to -1.
     */
    private int fillColor;
    private int textColor;
    private int borderColor;
    /**
     * Fill colour of the frame drawn behind the focused row.
     */
    private int cursorColor;
    /**
     * Fill colour of the expansion panel under the focused row.
     */
    private int hintColor;
    /**
     * Fill colour of the header cells; -1 skips the header frames but still draws the header text.
     */
    private int gridColor;
    private int headerTextColor;
    private int highlightColor;
    /**
     * Extra x offset in pixels, applied to the first column only.
     */
    private int paddingLeft = 4;
    /**
     * Line count above which the expansion auto-scrolls. updateLayout sets it to visibleRows - 2,
     * so the initial 5 only holds until the first layout.
     */
    private byte scrollThreshold = 5;
    /**
     * Pixel height of the expansion panel, 0 when the selected row has none; paint adds it to the
     * row pitch after the focused row.
     */
    private short expandedHeight;
    /**
     * Pixels the expansion text has scrolled up; paint raises it by 2 per frame once scrollPause
     * reaches 0.
     */
    private short cellScroll = 0;
    /**
     * Frames to wait before the expansion starts scrolling; resetScrollPause restores it to 50.
     */
    private short scrollPause = 50;
    /**
     * Hint strings indexed by row; setHints only accepts an array at least as long as the current
     * row count.
     */
    private String[] hints;
    /**
     * Frames left for the current hint bubble. paint decrements it, and renderCellHint only draws
     * while it is between 37 and 1.
     */
    private byte hintTimer;

    
    /**
     * Sets fillColor to -1 so paint draws no background.
     */
    public final void clearFill(int color) {
        fillColor = -1;
    }

    
    public final short getSelected() {
        return selected;
    }

    /**
     * Stores the index without a bounds check and without a relayout; scroll and expansion follow
     * only when updateLayout runs.
     */
    public final void setSelected(byte val) {
        selected = val;
    }

    // 构造时设置容器引用和组件类型
    public TableView(WidgetContainer container) {
        super(container);
        kind = 8;
    }

    /**
     * Reads this table's layout after the base Component fields, in stream order: a short row
     * height, two ignored bytes, a byte visible-row count, a short title height, a byte column
     * count, then one short width per column.
     */
    public final void load(DataInputStream dis) throws IOException {
        // 初始化自定义成员
        selectedColumn = -1;
        // A reload starts with no expandable column and an empty row list, dropping any earlier
        // rows.
        rows = new Vector();
        // 加载父类字段
        super.load(dis);

        // 读取行高
        rowHeight = dis.readShort();
        // 跳过两个字节
        dis.readByte();
        // These two bytes are only consumed so that the reads after them line up with the stream.
        dis.readByte();
        // 读取可见行数
        visibleRows = dis.readByte();
        // 读取标题高度
        titleHeight = dis.readShort();
        // 读取列数
        columnCount = dis.readByte();
        // 初始化列宽数组和单元格数组
        columnWidths = new short[columnCount];
        // The visible-row count and title height just read do not survive: setHeaders(null) below
        // sets titleHeight to 0 and recomputes visibleRows as height / rowHeight, so a loaded
        // table starts without a title bar.
        headers = new String[columnCount];
        cells = new Cell[columnCount];
        // 读取每列宽度并初始化对应的 Cell
        for (int i = 0; i < columnCount; i++) {
            columnWidths[i] = dis.readShort();
            // Each column gets its own Cell owned by this table; release clears them.
            cells[i] = new Cell(this);
        }
        // 初始无选中行
        selected = -1;
        // 无列标题
        setHeaders(null);
        // 如果容器要求，按容器尺寸重新计算各字段
        if (screen.hasScrollBar()) {
            // When the screen reports a scroll bar, measure replaces the stream's width, height,
            // row height and column widths with values taken from the screen.
            measure();
        }
    }

    /**
     * Restores the default colours after the base reset. fillColor -1 turns the background off.
     */
    public final void reset() {
        super.reset();
        fillColor = -1;
        borderColor = 0x313b5a;
        textColor = 0x1b495d;
        gridColor = 0x3a4e59;
        cursorColor = 0x386269;
        headerTextColor = 0xa8d2d0;
        highlightColor = 0xd29657;
        hintColor = 0x2c3e48;
    }

    /**
     * Convenience form with one string and one colour per cell. It wraps each value into a
     * one-element array and delegates to the array-per-cell overload.
     */
    public final void setRows(Image[][] imgs, String[][] strings, int[][] colors, boolean[] centered) {
        String[][][] texts = null;
        int[][][] argbGlobal = null;
        TableView table = this;
        byte cols = this.columnCount; // byte 类型

        // 处理文本
        if (strings != null) {
            // Text rows stop at the first null row, and each row stops at its first null string.
            // The skipped entries stay null arrays, which the other overload hands to Cell.setup
            // as null text.
            texts = new String[strings.length][cols][];
            // 遇到空行即停止
            for (int r = 0; r < strings.length && strings[r] != null; ++r) {
                // 遇到空文本即停止该行
                for (int c = 0; c < strings[r].length && strings[r][c] != null; ++c) {
                    texts[r][c] = new String[]{strings[r][c]};
                }
            }
        }

        // 处理颜色
        if (colors != null) {
            // Colour rows also stop at the first null row. A short colour row is padded with its
            // own last colour: with 3 columns, {a, b} becomes {a, b, b}.
            argbGlobal = new int[colors.length][cols][];
            // 遇到空行即停止
            for (int r = 0; r < colors.length && colors[r] != null; ++r) {
                for (int c = 0; c < cols; ++c) {  // byte 类型的 columnCount
                    if (c < colors[r].length) {
                        // 使用对应的颜色
                        argbGlobal[r][c] = new int[]{colors[r][c]};
                    } else {
                        // 超出部分沿用该行最后一个颜色
                        argbGlobal[r][c] = new int[]{colors[r][colors[r].length - 1]};
                    }
                }
            }
        }
        setRows(imgs, texts, argbGlobal, centered);
    }

    /**
     * Builds one Cell array per row and appends it with addRow, so updateLayout runs once for
     * every row added.
     */
    public final void setRows(Image[][] imgs, String[][][] texts, int[][][] argb, boolean[] centered) {
        TableView table = this;

        byte columns = this.columnCount; // byte 类型
        // When texts is null the row count comes from the colours, or else from the images.
        int rowCount = texts != null ? texts.length : (argb != null ? argb.length : (imgs != null ? imgs.length : 0));

        // 如果没有传入显示文字，补充全空行列
        if (null == texts) {
            // 创建全空文本数组
            texts = new String[rowCount][columns][];
            // When no texts are given, every cell gets one empty string, so each column still
            // receives a Cell.
            for (int r = 0; r < rowCount; ++r) {
                for (int c = 0; c < columns; ++c) {
                    texts[r][c] = new String[]{""};
                }
            }
        }

        // 如果没有传入行/列颜色信息，补充默认颜色
        if (null == argb) {
            // When no colours are given, every cell gets the single default value 14327619.
            argb = new int[rowCount][columns][];
            for (int r = 0; r < rowCount; ++r) {
                for (int c = 0; c < columns; ++c) {
                    // 默认使用 14327619 颜色
                    argb[r][c] = new int[]{14327619};
                }
            }
        }

        // 如果没有传入列对齐信息，补充默认值
        if (null == centered) {
            // Missing alignment defaults every column to true. When centered and imgs are supplied
            // they need an entry for each column that has text, because the cell loop indexes them
            // by column. Columns past texts[r].length stay null, and paint skips null cells.
            centered = new boolean[columns];
            for (int c = 0; c < columns; ++c) {
                centered[c] = true; // 默认居中
            }
        }

        // 开始填充行数据
        for (int r = 0; r < rowCount; ++r) {
            // 创建单元格数组，根据列数分配单元格
            Cell[] currentRowCells = new Cell[columns];

            // 为每列创建 Cell
            for (int c = 0; null != texts[r] && c < texts[r].length && c < columns; ++c) {
                // 创建新的 Cell 对象
                currentRowCells[c] = new Cell(this);

                // 填充单元格内容：图像、颜色、文本等
                if (null == imgs) {
                    // 没有图像时，传递空图像
                    currentRowCells[c].setup((Image) null, argb[r][c], texts[r][c], null, -1, -1, null, centered[c]);
                } else {
                    // 有图像时，传递实际图像
                    currentRowCells[c].setup(imgs[r][c], argb[r][c], texts[r][c], null, -1, -1, null, centered[c]);
                }
            }

            // 将构建好的行数据加入表格行列表
            table.addRow(currentRowCells);
        }
    }

    // 设置各列宽度
    public final void setColumnWidths(short[] widths, short tableWidth) {
        // 计算宽度总和
        int totalWidth = 0;
        // Widths are applied only when they add up exactly to tableWidth. For example, {60, 80,
        // 100} with 240 is accepted, while the same widths with 239 are ignored and nothing
        // reports it.
        byte i = 0;
        while (i < widths.length) {
            totalWidth += widths[i];
            i++;
        }

        // 严格检查宽度
        if (totalWidth != tableWidth) {
            return;
        }

        // 检查完毕，设置表格宽度
        super.width = (short) tableWidth;

        // 最后记录列宽数据
        columnCount = (byte) widths.length;
        // columnCount follows the new array length, but cells and existing rows keep their old
        // size. After a change, addRow only accepts rows of the new length.
        columnWidths = widths;
    }


    public final byte getColumnCount() {
        return columnCount;
    }

    /**
     * Returns the stored Cell array itself, so edits to it show on the next paint. Returns null
     * when the list is missing or the index is out of range.
     */
    public final Cell[] getRow(int row) {
        if (this.rows == null) {
            return null;
        }

        // 检查索引是否有效
        if (row < 0 || row >= this.rows.size()) {
            return null;
        }

        return (Cell[]) this.rows.elementAt(row);
    }


    // 有标题时可见行数按去掉标题后的高度计算
    public final void setHeaders(String[] headers) {
        // A null array removes the title bar; any other array turns it on with a fixed height of
        // 20. paint reads headers[col] for every column, so the array needs columnCount entries.
        this.headers = headers;
        this.hasTitle = (this.headers != null);

        if (this.hasTitle) {
            this.titleHeight = 20; // 标题栏固定高度
            this.headerOffset = 0; // 标题下偏移
            int contentTotalHeight = this.height - this.titleHeight;
            // Example: height 200 and rowHeight 24 give (200 - 20) / 24 = 7 visible rows with a
            // title, and 200 / 24 = 8 without one.
            this.visibleRows = (byte) (contentTotalHeight / this.rowHeight);
        } else {
            this.titleHeight = 0;
            this.headerOffset = 0;
            this.visibleRows = (byte) (this.height / this.rowHeight);
        }

        // 总是重置滚动位置
        TableView table = this;
        // Scrolling restarts from the top because the visible-row count may have changed.
        table.scrollY = 0;
    }


    // 插入行
    public final void addRow(Cell[] cells) {

        // 检查传入的行的列数是否匹配
        if (cells.length != columnCount) {
            // A row of the wrong width is dropped silently.
            return;
        }

        // 遍历检查并设置焦点列
        for (byte col = 0; col < this.columnCount; ++col) {
            // selectedColumn becomes the last column whose Cell has lines, which marks the cell
            // that can expand. A row with no such cell leaves the earlier value in place.
            if (cells[col] != null && cells[col].lines != null) {
                selectedColumn = col;
            }
        }

        // 确保行容器已初始化
        if (this.rows == null) {
            // rows is null after release, so it is recreated here and adding can start a new list.
            this.rows = new Vector();
        }

        // 添加新行
        this.rows.addElement(cells);

        // 更新表格布局
        updateLayout();
    }

    // 插入行，按指定索引
    public final void insertRow(Cell[] cells, byte index) {
        // Insertion needs a matching width and a non-empty list. index may equal the size, which
        // appends at the end, and the inserted row becomes the selection.
        if (cells.length != columnCount || this.rows == null || rows.size() == 0) return;
        if (index > rows.size()) {
            return;
        }
        for (byte col = 0; col < this.columnCount; ++col) {
            if (cells[col] != null && cells[col].lines != null) {
                selectedColumn = col;
            }
        }
        selected = index;
        rows.insertElementAt(cells, index);
        updateLayout();
    }

    // 替换指定索引的行
    public final void replaceRow(Cell[] cells, byte index) {
        // Unlike addRow and insertRow, replacing a row does not touch selectedColumn, so the
        // expandable column stays whatever earlier rows set.
        if (cells.length != columnCount || this.rows == null || index >= rows.size()) {
            return;
        }
        this.rows.setElementAt(cells, index);
        updateLayout();
    }

    // 删除行
    public final void removeRow(short index) {

        // 检查行容器是否有效
        if (this.rows == null || this.rows.size() == 0) {
            return;
        }

        // 删除指定索引的行
        this.rows.removeElementAt(index);

        // 如果删除后没有行了，重置选中状态
        int currentSize = this.rows.size();
        // index must lie inside the list, since Vector.removeElementAt throws otherwise. When the
        // last row goes, selection and scroll reset and focus is handed to a neighbour.
        if (currentSize == 0) {
            this.selected = -1;
            TableView table = this;
            table.scrollY = 0;

            // 更新焦点状态
            updateEmptyState();
        } else {
            // 调整选中行
            --this.selected;

            // 确保选中行不小于0
            if (this.selected < 0) {
                // Otherwise the selection moves up one row whatever index was removed, stopping at
                // 0. For example, removing row 5 while row 3 is selected leaves row 2 selected.
                this.selected = 0;
            }

            // 更新布局
            updateLayout();
        }
    }

    // 更新空状态下的焦点处理
    private void updateEmptyState() {
        // 检查行容器是否有效且为空
        if (this.rows == null || this.rows.size() == 0) {

            // 防止焦点滞空
            if (super.upLink != -1) {
                // Focus leaves through the first existing link in the order up, down, left, right,
                // passing the codes -1 to -4 that handleKey uses for those directions. With no
                // link the table simply drops focus.
                screen.moveFocus(super.style, -1);
            } else if (super.downLink != -1) {
                screen.moveFocus(super.style, -2);
            } else if (super.leftLink != -1) {
                screen.moveFocus(super.style, -3);
            } else if (super.rightLink != -1) {
                screen.moveFocus(super.style, -4);
            } else {
                // 如果没有可用焦点，则正常失去焦点
                this.setFocus(false);
            }
        }
    }

    // 获得焦点
    public final void setFocus(boolean focused) {
        // Gaining focus restarts the shared frame counter, selects row 0 if nothing was selected
        // and arms that row's hint. Losing focus keeps the selection.
        this.focused = focused;

        // 如果获得焦点，重置动画相关状态
        if (this.focused) {
            screen.frameCounter = 0;

            // 如果当前没有选中行，默认选中第一行
            if (this.selected == -1) {
                this.selected = 0;
            }
            updateHintTimer();
        }
        // In both cases the expansion scroll goes back to 0 and waits out the 50-frame pause
        // again.
        resetScrollPause();
    }


    public final short getSelectedIndex() {
        return (short) this.selected;
    }

    /**
     * rows must exist here, so clearRows cannot follow release. Afterwards focus is handed away
     * just as when removeRow empties the table.
     */
    public final void clearRows() {
        // 清空行数据
        this.rows.removeAllElements();

        this.selected = -1;
        TableView table = this;
        table.scrollY = 0;

        // 更新空状态下的焦点处理
        updateEmptyState();
    }

    public final int getRowCount() {
        if (this.rows != null) {
            return this.rows.size();
        }
        return 0;
    }


    /**
     * Moves the top edge down by deltaY and shrinks the height by the same amount, keeping the
     * bottom edge fixed: y 40, height 200 and delta 10 give y 50, height 190. visibleRows is not
     * recomputed here.
     */
    public final void shift(int deltaY) {
        // 组件向下移动
        super.y += deltaY;

        // 组件高度相应减少
        super.height -= deltaY;

        // 重置滚动偏移
        TableView table = this;
        table.scrollY = 0;
    }

    // 获取内容区域可见区总高度（需根据选中行情况返回）
    private int getContentHeight() {
        // Drawing area for rows: visibleRows * rowHeight, plus 6 when the selected row has an
        // expansion, capped at the component height. For example, 8 rows of 20 with an expansion
        // give 166, or 160 if the height is only 160.
        int contentHeight = this.visibleRows * this.rowHeight;

        // 如果选中项有展开内容，增加内边距
        if (this.selectedLineCount > 0) {
            int paddedHeight = contentHeight + 6;
            contentHeight = paddedHeight;
        }

        // 确保不超过实际高度
        if (contentHeight > this.height) {
            return this.height;
        }

        return contentHeight;
    }

    // 绘制表格
    public final void paint(Graphics g, short screenOffsetY) {
        // 计算组件的绝对坐标
        short elementAbsoluteX = super.x;
        // Screen y of the table: the component y minus the vertical offset the caller passes in.
        short elementAbsoluteY = (short) (super.y - screenOffsetY);

        // 绘制背景
        if (this.fillColor != -1) {
            g.setColor(this.fillColor);
            g.fillRect(elementAbsoluteX, elementAbsoluteY, super.width, this.height);
        }

        // 绘制标题 - 仅在有标题时绘制
        if (this.hasTitle) {
            // Header cells are placed left to right by adding up column widths. Every frame but
            // the last is drawn one pixel wider, so neighbouring frames overlap by a pixel.
            this.columnOffset = 0;
            for (int col = 0; col < this.columnCount; ++col) {
                int x = elementAbsoluteX + this.columnOffset;
                // 绘制标题框
                if (this.gridColor != -1) {
                    UiPainter.drawFilledFrame(
                            g,
                            x,
                            elementAbsoluteY,
                            this.columnWidths[col] + (col == this.columnCount - 1 ? 0 : 1),
                            this.titleHeight,
                            this.borderColor,
                            this.textColor,
                            this.gridColor
                    );
                }

                // 绘制标题文本
                x += (this.columnWidths[col] >> 1);
                // Header text sits at the column's horizontal middle and is vertically centred in
                // the bar. With titleHeight 20 and a font height of 12, (20 - 12) >> 1 puts it 4
                // pixels down.
                UiPainter.drawTextLine(
                        this.headers[col],
                        x,
                        elementAbsoluteY + (this.titleHeight - GameResources.fontHeight >> 1),
                        17,
                        -1,
                        this.headerTextColor,
                        g
                );

                // 更新列偏移
                this.columnOffset += this.columnWidths[col];
            }
        }

        // 绘制数据行
        if (this.rows == null || this.rows.size() == 0) {
            // With no rows, only the background and header are drawn: no scroll bar and no hint.
            return;
        }
        // Data rows start below the title bar.
        elementAbsoluteY += this.titleHeight;
        // 使用内容区域高度作为裁剪高度
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Saves the caller's clip, then confines rows to one pixel more than the content area in
        // each direction, so rows scrolled out of view are cut off.
        g.setClip(elementAbsoluteX, elementAbsoluteY, super.width + 1, this.getContentHeight() + 1);
        // Screen y passed to renderCellHint; it stays 0 when no row is focused.
        int selectedCellOffset = 0;
        // y is the screen top of row 0, and scrollY is 0 or negative. The focus frame sits
        // selected * rowHeight below this, and it is 9 pixels narrower when there are more rows
        // than fit, leaving room for the scroll bar.
        int y = elementAbsoluteY + this.scrollY;
        // 绘制焦点行效果
        if (this.focused && this.selected != -1) {
            // 焦点行
            int focusRowY = y + this.selected * this.rowHeight;
            // 如果有滚动条，要减去其宽度
            UiPainter.drawFilledFrame(
                    g,
                    elementAbsoluteX,
                    focusRowY,
                    super.width - (rows.size() > visibleRows ? 9 : 0),
                    this.rowHeight,
                    this.borderColor,
                    this.textColor,
                    this.cursorColor
            );
        }


        // 绘制表格行数据
        for (int row = 0; row < this.rows.size(); ++row) {
            // Each row recomputes column x from 0. Column c starts at the sum of the widths before
            // it, and column 0 is also shifted right by paddingLeft.
            this.columnOffset = 0;
            // 遍历每列
            for (int col = 0; col < this.columnCount; ++col) {
                // 计算X坐标
                if (col > 0) {
                    int x = this.columnOffset;
                    x += this.columnWidths[col - 1];
                    this.columnOffset = (short) x;
                }

                // 当前单元格
                this.currentCell = ((Cell[]) this.rows.elementAt(row))[col];
                // Null cells are skipped, but the column offset has already advanced, so later
                // columns keep their places.
                if (this.currentCell == null) {
                    continue;
                }

                // 绘制单元格
                this.currentCell.paint(
                        g,
                        (short) (elementAbsoluteX + this.columnOffset + (col == 0 ? this.paddingLeft : 0)),
                        (short) y,
                        this.columnWidths[col],
                        this.rowHeight,
                        screen.frameCounter, this.selected == row && this.focused
                );
                // 判断是否需要绘制展开区域
                if (this.selectedColumn >= 0 && this.selected == row && this.focused) {
                    // The expansion is drawn only in the focused selected row, for a cell that has
                    // lines. It starts one row below that row, using the same scroll as the rows.
                    if (this.currentCell.lines != null) {
                        // 计算展开区域的位置
                        int expandY = (int) elementAbsoluteY + this.scrollY + (row + 1) * this.rowHeight;

                        // 绘制带有边框的展开区域 - 传入宽度以避开滚动条
                        UiPainter.drawBevelBox(g, super.x, expandY, super.width - (rows.size() > visibleRows ? 9 : 0),
                                this.expandedHeight, this.borderColor, this.textColor, this.hintColor);

                        // 更新滚动计数器
                        if (this.selectedLineCount > this.scrollThreshold) {
                            // Auto-scroll runs only when there are more lines than
                            // scrollThreshold. After 50 paused frames the text moves up 2 pixels
                            // per frame until cellScroll reaches expandedHeight, then the pause
                            // starts over; with expandedHeight 126 that is 63 moving frames per
                            // cycle.
                            if (this.scrollPause > 0) {
                                --this.scrollPause;
                            } else {
                                this.cellScroll += 2;
                                int expandPanelBottom = this.expandedHeight - this.cellScroll;

                                // 当滚动完全结束时，重置滚动计数器
                                if (expandPanelBottom <= 0) {
                                    this.resetScrollPause();
                                }
                            }
                        }

                        // The row clip is saved so it can be restored after the narrower expansion
                        // clip.
                        int oldClipX = g.getClipX();
                        int oldClipY = g.getClipY();
                        int oldClipWidth = g.getClipWidth();
                        int oldClipHeight = g.getClipHeight();

                        // 展开区域的可视区域
                        int expandAreaTop = expandY + 3;
                        // The text clip is the panel minus 3 pixels at the top and bottom, so
                        // scrolled text vanishes inside the bevel.
                        int expandAreaLeft = (int) super.x;
                        int expandAreaWidth = super.width;
                        int expandAreaHeight = this.expandedHeight - 6;

                        // 设置展开区域的裁剪区域
                        g.setClip(expandAreaLeft, expandAreaTop, expandAreaWidth, expandAreaHeight);

                        // 绘制展开区域的内容（使用每个文本块的原始屏幕位置）
                        for (int i = 0; i < this.currentCell.plainTexts.size(); ++i) {
                            // 绘制非高亮文本
                            UiPainter.drawTextLine(
                                    (String) this.currentCell.plainTexts.elementAt(i),
                                    ((short[]) this.currentCell.plainPositions.elementAt(i))[0],  // 使用原始 X 位置
                                    ((short[]) this.currentCell.plainPositions.elementAt(i))[1] - this.cellScroll,  // 使用原始 Y 位置减去滚动偏移
                                    0,
                                    -1,
                                    this.currentCell.textColor,
                                    g
                            );
                        }
                        // Fragment positions from updateLayout are already screen coordinates, so
                        // only cellScroll is subtracted. Plain fragments use the cell's textColor
                        // and highlighted ones its backColor.
                        if (this.currentCell.highlightTexts.size() > 0) {
                            for (int i = 0; i < this.currentCell.highlightTexts.size(); ++i) {
                                UiPainter.drawTextLine(
                                        (String) this.currentCell.highlightTexts.elementAt(i),
                                        ((short[]) this.currentCell.highlightPositions.elementAt(i))[0],  // 使用高亮文本的原始X位置
                                        ((short[]) this.currentCell.highlightPositions.elementAt(i))[1] - this.cellScroll,  // 使用高亮文本的原始Y位置减去滚动偏移
                                        0,
                                        -1,
                                        this.currentCell.backColor,
                                        g
                                );
                                // 下划线
                                g.setColor(ColorPalette.errorColor);
                                // The underline lies one rowHeight below the fragment's top and is
                                // as wide as the fragment in smallFont.
                                g.drawLine(
                                        ((short[]) this.currentCell.highlightPositions.elementAt(i))[0],
                                        ((short[]) this.currentCell.highlightPositions.elementAt(i))[1] + this.rowHeight - this.cellScroll,
                                        (int) ((short[]) this.currentCell.highlightPositions.elementAt(i))[0] + GameResources.smallFont.stringWidth((String) this.currentCell.highlightTexts.elementAt(i)),
                                        ((short[]) this.currentCell.highlightPositions.elementAt(i))[1] + this.rowHeight - this.cellScroll
                                );
                            }
                        }
                        // lines[1] to lines[length - 2] follow the wrapped main text one rowHeight
                        // apart; lines[0] was drawn as fragments and the last entry is the rating.
                        // With 3 wrapped lines and 4 entries, the extras land on panel rows 3 and
                        // 4 and the rating on row 5.
                        for (int i = 1; i < this.currentCell.lines.length - 1; ++i) {
                            // 计算当前行的显示位置 - 考虑折叠后的行位置
                            int contentY = expandY + (this.selectedLineCount - this.currentCell.lines.length + i) * this.rowHeight + 2;

                            UiPainter.drawTextLine(
                                    this.currentCell.lines[i],
                                    elementAbsoluteX + 5,
                                    contentY - this.cellScroll,
                                    0,
                                    -1,
                                    this.currentCell.textColor,
                                    g
                            );
                        }

                        // 获取并绘制评分
                        int ratingValue = Integer.parseInt(this.currentCell.lines[this.currentCell.lines.length - 1]);
                        // The last entry of lines must be a decimal integer; it is parsed and
                        // narrowed to a byte to give the star count.
                        byte rating = (byte) ratingValue;
                        // The rating sits 10 pixels into the last panel row. It is drawn only
                        // while its 10-pixel height stays above the panel's bottom edge, so
                        // scrolling brings it into view.
                        int ratingYOffset = expandY + (this.selectedLineCount - 1) * this.rowHeight - this.cellScroll + 10;
                        // 确保评分在展开区域内
                        if (ratingYOffset + 10 <= expandY + this.expandedHeight) {
                            UiPainter.drawStarRating(g, elementAbsoluteX + 5, ratingYOffset, rating, -1);
                        }

                        // 恢复裁剪区域
                        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                    }
                }
            }

            // Rows after the focused one are pushed down by the expansion. selectedCellOffset
            // keeps the focused row's y after that push, so the hint is placed under the
            // expansion.
            if (this.selected == row && this.focused) {
                if (this.selectedColumn >= 0) {
                    y += this.expandedHeight;
                }
                selectedCellOffset = y;
            }

            // 更新Y坐标
            y += this.rowHeight;
        }

        // The caller's clip is restored before the scroll bar, which is drawn at x + width, right
        // of the table.
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        // 绘制滚动条
        UiPainter.drawScrollbar(
                this.rows.size(),
                this.visibleRows,
                this.selected,
                super.x + super.width,
                elementAbsoluteY,
                this.getContentHeight(),
                g
        );

        // 绘制气泡提示
        if (this.hintTimer > 0) {
            // The hint countdown drops once per paint, before the bubble check.
            this.hintTimer--;
        }
        this.renderCellHint(g, selectedCellOffset);
    }


    // 辅助方法：重置滚动状态
    private void resetScrollPause() {
        this.cellScroll = 0;
        this.scrollPause = 50; // 滚动暂停的总帧数
    }

    // 处理按键
    public final void handleKey(int key) {
        // Keys do nothing unless hasBorder is set. Otherwise -1 and -2 move the selection up and
        // down, -3 and -4 act sideways, and every handled key ends with updateLayout.
        if (!this.hasBorder) {
            return;
        }
        // 上 下 显示气泡
        if (key == -1 || key == -2) {
            // Vertical keys re-arm the hint timer, checking the hint of the row selected before
            // the move.
            this.updateHintTimer();
        }
        // 上
        if (key == -1) {
            // Restarts the shared frame counter that paint passes to Cell.paint.
            screen.frameCounter = 0;
            // 检查是否有上一行
            if (this.selected <= 0) {
                // 没有可转移焦点的相邻组件
                if (-1 == super.upLink) {
                    // At the top with no upward link, a positive cursor state locks the screen;
                    // otherwise the selection wraps to the last row.
                    if (screen.getCursorState() > 0) {
                        screen.setLocked(true);
                    } else {
                        // 移动到最后一行
                        if (rows.size() > 0) {
                            // Wrapping does not reset the expansion scroll, unlike a one-row step.
                            this.selected = (byte) (this.rows.size() - 1);
                        }
                    }
                } else {
                    // 转移焦点
                    screen.moveFocus(super.style, key);
                }
            } else {
                // 向上移动到前一行
                --this.selected;
                // 重置滚动状态
                this.resetScrollPause();
            }
        }
        // 下
        else if (key == -2) {
            // At the bottom with a downward link, a positive cursor state locks the screen and
            // removes the linked item instead of moving focus. Without a link the selection wraps
            // to row 0.
            screen.frameCounter = 0;
            // 检查是否有下一行
            if (this.selected >= this.rows.size() - 1) {
                // 有可转移焦点的相邻组件
                if (-1 != super.downLink) {
                    if (screen.getCursorState() > 0) {
                        screen.setLocked(true);
                        screen.removeItem(super.downLink);
                    } else {
                        // 转移焦点
                        screen.moveFocus(super.style, key);
                    }
                } else {
                    // 移动到第一行
                    if (rows.size() > 0) {
                        this.selected = 0;
                    }
                }
            } else {
                // 向下移动到下一行
                ++this.selected;
                // 重置滚动状态
                this.resetScrollPause();
            }
        }
        // 左
        // 右
        else if (key == -3 || key == -4) {
            // Sideways keys never change the row: a positive cursor state sets the screen state to
            // -1, otherwise focus moves in that direction.
            if (screen.getCursorState() > 0) {
                this.screen.setState((byte) -1);
            } else {
                // 转移焦点
                this.screen.moveFocus(super.style, key);
            }
            this.resetScrollPause();
        }

        // Expansion and scroll are recomputed even when focus has just moved away.
        this.updateLayout();
    }

    // 更新布局
    public final void updateLayout() {
        // Recomputes, in order, the size of the selected row's expansion, the scroll offset that
        // keeps it in view, and the screen positions of the wrapped main text split into plain and
        // highlighted fragments. The fragments are stored on the Cell for paint to read.
        Vector[] searchTextData = null;
        Cell cellToProcess = null;

        // 默认没有选中行时重置数据
        this.expandedHeight = 0;

        // 确保获得焦点且有选中的单元格
        if (this.selected < 0 || this.selectedColumn < 0) {
            this.selectedLineCount = 0;
        } else {
            // 获取选中的单元格
            cellToProcess = ((Cell[]) this.rows.elementAt(this.selected))[this.selectedColumn];
            // Line count = wrapped lines of lines[0] at width - 25, plus lines.length - 2 extra
            // lines, plus 1 for the rating. For example, 3 wrapped lines and 4 entries give 6.
            if (cellToProcess != null && cellToProcess.lines != null) {
                // 计算当前选中行文本可折叠的行数
                this.selectedLineCount = (byte) (TextUtil.wrapByWidth(cellToProcess.lines[0], super.width - 25).length + cellToProcess.lines.length - 2);
                // 额外加一行
                ++this.selectedLineCount;
                // 计算展开高度，确保不超过最大可见行
                this.scrollThreshold = (byte) (this.visibleRows - 2);
                // The panel shows at most visibleRows - 2 rows. With visibleRows 8 and 6 lines,
                // expandedHeight = 6 * 20 + 6 = 126 for rowHeight 20; a 7th line would start
                // auto-scroll in paint.
                this.expandedHeight = (short) ((this.selectedLineCount >= this.scrollThreshold ? this.scrollThreshold : this.selectedLineCount) * this.rowHeight + 6);
            } else {
                this.selectedLineCount = 0;
            }
        }


        // 位置计算函数，根据选中的行位置调整scrollY
        // 选中首行时不需要滚动
        if (this.selected <= 0) {
            TableView table = this;
            // Row 0, or no selection, always scrolls to the top.
            table.scrollY = 0;
        } else if (this.selected < this.getRowCount()) {
            // 获取内容区域高度
            int contentHeight = this.getContentHeight();

            // 先计算选中行的顶部位置
            int selectedRowTop = this.selected * this.rowHeight;
            // 计算选中行底部位置（包括展开区域的高度）
            int selectedRowBottom = selectedRowTop + this.rowHeight + this.expandedHeight;

            // 调整滚动位置 - 考虑展开项目
            // 首先尝试确保选中行顶部在可视区域内
            if (selectedRowTop + this.scrollY < 0) {
                // A selected row above the view is brought to the top edge, keeping scrollY at 0
                // or below.
                this.scrollY = (short) (-selectedRowTop);
            }

            // 然后确保选中行底部（包括展开区域）在可视区域内
            if (selectedRowBottom > contentHeight) {
                // This test ignores the current scroll, so a row whose bottom, expansion included,
                // lies past the content height is placed flush with the bottom. For example, with
                // rowHeight 20 and contentHeight 160, row 9 gives 160 - 200 = -40, and moving to
                // row 8 then gives -20.
                this.scrollY = (short) (contentHeight - selectedRowBottom);
            }
        }


        // 如果选中项有展开内容，计算各段文本的位置
        if (selectedLineCount > 0) {
            Cell cellToProcess1 = cellToProcess;
            // Fragment positions are screen coordinates of the first text line, 2 pixels below the
            // selected row, matching where paint puts the panel. They capture screen.scrollOffset
            // as of this call.
            short startX = (short) (super.x + 5);
            short startY = (short) (super.y - this.screen.scrollOffset + this.scrollY + titleHeight + (this.selected + 1) * this.rowHeight + 2);
            // Same wrap width as the line count above, so fragments and the panel size agree.
            short maxWidth = (short) (super.width - 25);
            short lineHeight = this.rowHeight;
            String text = cellToProcess.lines[0];
            String[] highlights = cellToProcess.richParts;

            // 开始文本搜索和保存
            Vector[] searchTextData2 = null;
            // Without main text the method stops, leaving the cell's earlier fragment lists
            // unchanged.
            if (text == null) {
                return;
            }

            // 初始化结果容器
            Vector highlightTexts2 = new Vector();
            Vector highlightPositions2 = new Vector();
            Vector plainTexts2 = new Vector();
            Vector plainPositions2 = new Vector();

            // 首先搜索所有需要高亮的关键词
            Vector foundHighlights = new Vector();
            int highlightCount = 0;
            // Only non-blank keywords that occur in the text are kept; if none remain, the text is
            // laid out without highlights.
            if (highlights != null) {
                for (byte h = 0; h < highlights.length; ++h) {
                    if (!TextUtil.isBlank(highlights[h]) && text.indexOf(highlights[h]) != -1) {
                        foundHighlights.addElement(highlights[h]);
                    }
                }
                if (foundHighlights.size() == 0) {
                    highlights = null;
                } else {
                    highlights = new String[foundHighlights.size()];
                    for (byte h = 0; h < foundHighlights.size(); ++h) {
                        highlights[h] = (String) foundHighlights.elementAt(h);
                    }
                }
            }

            // 将原始文本按宽度分割成行
            String[] lines = TextUtil.wrapByWidth(text, maxWidth);
            int lineCount = lines.length;

            // Each wrapped line becomes one plain fragment at startX, one lineHeight below the
            // previous.
            if (highlights == null) {
                // 没有需要高亮的关键词，全部作为非高亮文本处理
                for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                    short[] pos = new short[]{(short) startX, (short) (startY + lineIndex * lineHeight)};
                    plainTexts2.addElement(lines[lineIndex]);
                    plainPositions2.addElement(pos);
                }
                // 构建结果
                searchTextData2 = new Vector[]{highlightTexts2, highlightPositions2, plainTexts2, plainPositions2};
            } else {
                // 统计高亮关键词总数
                highlightCount = 0;
                // Counts matches per keyword, skipping past each match, so overlapping matches of
                // one keyword count once: 'aa' in 'aaa' gives 1. Matches of different keywords can
                // still overlap each other.
                int nextIndex = 0;
                for (int i = 0; i < highlights.length; ++i) {
                    int foundIndex;
                    while ((foundIndex = text.indexOf(highlights[i], nextIndex)) != -1) {
                        nextIndex = foundIndex + highlights[i].length();
                        ++highlightCount;
                    }
                    // 重置起始位置，确保能找到所有关键词的所有出现
                    nextIndex = 0;
                }

                // 创建关键词索引数组
                int[][] keywordIndices = new int[highlightCount][2];

                // 按关键词依次存储所有出现位置（随后排序）
                int currentPos = 0;
                // The second pass repeats the same searches, so count ends equal to highlightCount
                // and the array fills exactly.
                int count = 0;
                // 记录所有关键词在原文中的位置
                for (int i = 0; i < highlights.length; ++i) {
                    int foundIndex;
                    while ((foundIndex = text.indexOf(highlights[i], currentPos)) != -1) {
                        keywordIndices[count][0] = foundIndex;
                        keywordIndices[count][1] = keywordIndices[count][0] + highlights[i].length();
                        currentPos = foundIndex + highlights[i].length();
                        ++count;
                    }
                    // 重置起始位置，确保能找到所有关键词的所有出现
                    currentPos = 0;
                }

                // 直接对数组进行排序
                for (int i = 0; i < keywordIndices.length - 1; ++i) {
                    // Exchange sort by start offset, swapping start and end together, so the gap
                    // logic sees matches in text order.
                    for (int j = i + 1; j < keywordIndices.length; ++j) {
                        if (keywordIndices[i][0] > keywordIndices[j][0]) {
                            int temp = keywordIndices[i][0];
                            keywordIndices[i][0] = keywordIndices[j][0];
                            keywordIndices[j][0] = temp;

                            temp = keywordIndices[i][1];
                            keywordIndices[i][1] = keywordIndices[j][1];
                            keywordIndices[j][1] = temp;
                        }
                    }
                }

                // 计算空隙数组大小
                int gapCount = highlightCount;

                // There is one gap before each match, minus one if the first match starts at 0,
                // plus one after the last match unless it ends the text. For example, 'abcXYdeXY'
                // with the keyword 'XY' has matches [3,5] and [7,9], giving 2 gaps.
                if (keywordIndices[0][0] == 0) {
                    // 第一个关键词从0开始，减少一个空隙
                    gapCount--;
                } else {
                    // 第一个关键词不从0开始，保持原有空隙数量
                }

                // 检查最后一个关键词是否达到文本末尾
                if (keywordIndices[keywordIndices.length - 1][1] == text.length()) {
                    // 最后一个关键词已达到文本末尾，不增加额外空隙
                } else {
                    // 最后一个关键词未达到文本末尾，增加末尾空隙
                    gapCount++;
                }

                // 创建空隙数组
                short[][] gaps = new short[gapCount][2];

                // 填充空隙数组
                int keywordIndex = 0;  // 当前关键词索引

                // Gaps fill in text order: the leading gap from 0, then each match end to the next
                // match start, then the tail. For the example, i = 0 gives [0,3] without
                // advancing, then i = 1 gives [5,7]. For 'XYab' the only gap is the tail [2,4].
                for (int i = 0; i < gapCount && keywordIndex < highlightCount; ++i) {
                    if (i == 0 && keywordIndex == 0) {
                        // 处理第一个空隙
                        if (keywordIndices[0][0] != 0) {
                            // 第一个空隙：从0到第一个关键词开始
                            gaps[i][0] = 0;
                            gaps[i][1] = (short) keywordIndices[keywordIndex][0];
                            continue;
                        }
                        // 第一个关键词从0开始，按中间空隙处理
                    }
                    if (keywordIndex == highlightCount - 1) {
                        // 处理最后一个空隙：从最后一个关键词结束到文本末尾
                        if (keywordIndices[keywordIndex][1] != text.length()) {
                            gaps[i][0] = (short) keywordIndices[keywordIndex][1];
                            gaps[i][1] = (short) text.length();
                        }
                        continue;
                    }

                    // 中间空隙：从当前关键词结束到下一个关键词开始
                    gaps[i][0] = (short) keywordIndices[keywordIndex][1];
                    // 移动到下一个关键词
                    keywordIndex++;
                    gaps[i][1] = (short) keywordIndices[keywordIndex][0];
                }

                // 存储每行的起始和结束索引
                short[][] lineIndices = new short[lineCount][2];

                // 分割所有行
                for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                    // Maps each wrapped line to its span in the original text, counting one
                    // character between consecutive lines. For example, lines 'ab' and 'cd' get
                    // [0,2] and [3,5].
                    if (lineIndex == 0) {
                        lineIndices[lineIndex][0] = 0;
                        lineIndices[lineIndex][1] = (short) lines[lineIndex].length();
                    } else {
                        // 累加前一行的总长度（包括换行符空间）
                        lineIndices[lineIndex][0] = (short) (lineIndices[lineIndex - 1][1] + 1);
                        lineIndices[lineIndex][1] = (short) (lineIndices[lineIndex][0] + lines[lineIndex].length());
                    }
                }

                // 1. 先添加所有空隙部分的非高亮文本
                for (int gapIndexPos = 0; gapIndexPos < gaps.length; ++gapIndexPos) {
                    // Each gap is cut at line boundaries so every fragment lies on one wrapped
                    // line. The value GameUtil.findRangeIndex returns is used as the index of the
                    // line holding an offset.
                    if (gaps[gapIndexPos][0] != -1 && gaps[gapIndexPos][0] <= gaps[gapIndexPos][1]) {
                        // 确定空隙起点在哪一行
                        short startLine = GameUtil.findRangeIndex(lineIndices, (short) gaps[gapIndexPos][0]);
                        short startOffset = (short) (gaps[gapIndexPos][0] - lineIndices[startLine][0]);

                        // 确定空隙终点在哪一行
                        short endLine = GameUtil.findRangeIndex(lineIndices, (short) gaps[gapIndexPos][1]);

                        // 处理空隙
                        if (startLine == endLine) {
                            // 空隙在同一行内
                            plainTexts2.addElement(text.substring(gaps[gapIndexPos][0], gaps[gapIndexPos][1]));
                            short[] pos = new short[2];

                            if (startOffset == 0) {
                                // 空隙从行首开始
                                pos[0] = (short) startX;
                                pos[1] = (short) (startY + startLine * lineHeight);
                            } else {
                                // 计算空隙起始位置的X坐标
                                String lineSubstr = text.substring(lineIndices[startLine][0], gaps[gapIndexPos][0]);
                                // A fragment starting mid-line is shifted right by the smallFont
                                // width of the text before it on that line.
                                int offsetX = GameResources.smallFont.stringWidth(lineSubstr);
                                pos[0] = (short) (startX + offsetX);
                                pos[1] = (short) (startY + startLine * lineHeight);
                            }
                            plainPositions2.addElement(pos);
                        } else {
                            // 空隙跨越多行
                            int lineSpan = endLine - startLine;
                            // A gap that spans lines yields one fragment per line. The first runs
                            // to its line end plus one character, middle lines cover their span
                            // plus one, and the last begins at its line start. Only the first
                            // fragment can start away from startX.
                            for (int lineOffset = 0; lineOffset <= lineSpan; ++lineOffset) {
                                short[] pos = new short[2];
                                if (lineOffset == 0) {
                                    // 第一行
                                    plainTexts2.addElement(text.substring(gaps[gapIndexPos][0], lineIndices[startLine][1] + 1));
                                    if (startOffset == 0) {
                                        // 从行首开始
                                        pos[0] = (short) startX;
                                        pos[1] = (short) (startY + startLine * lineHeight);
                                    } else {
                                        // 计算起始位置的X坐标
                                        String lineSubstr = text.substring(lineIndices[startLine][0], gaps[gapIndexPos][0]);
                                        int offsetX = GameResources.smallFont.stringWidth(lineSubstr);
                                        pos[0] = (short) (startX + offsetX);
                                        pos[1] = (short) (startY + startLine * lineHeight);
                                    }
                                    plainPositions2.addElement(pos);
                                } else if (lineOffset == lineSpan) {
                                    // 最后一行
                                    plainTexts2.addElement(text.substring(lineIndices[endLine][0], gaps[gapIndexPos][1]));
                                    pos[0] = (short) startX;
                                    pos[1] = (short) (startY + endLine * lineHeight);
                                    plainPositions2.addElement(pos);
                                } else {
                                    // 中间的行
                                    plainTexts2.addElement(text.substring(lineIndices[startLine + lineOffset][0], lineIndices[startLine + lineOffset][1] + 1));
                                    pos[0] = (short) startX;
                                    pos[1] = (short) (startY + (startLine + lineOffset) * lineHeight);
                                    plainPositions2.addElement(pos);
                                }
                            }
                        }
                    }
                }

                // 2. 按顺序处理所有高亮关键词
                for (int highlightIndex = 0; highlightIndex < highlightCount; ++highlightIndex) {
                    // Highlight fragments are split the same way as gaps, except that middle lines
                    // take their span without the extra character.
                    if (keywordIndices[highlightIndex][0] != -1) {
                        // 确定关键词起点在哪一行
                        short startLine = GameUtil.findRangeIndex(lineIndices, (short) keywordIndices[highlightIndex][0]);
                        short startOffset = (short) (keywordIndices[highlightIndex][0] - lineIndices[startLine][0]);

                        // 确定关键词终点在哪一行
                        short endLine = GameUtil.findRangeIndex(lineIndices, (short) keywordIndices[highlightIndex][1]);

                        // 处理高亮关键词
                        if (startLine == endLine) {
                            // 高亮词在同一行内
                            highlightTexts2.addElement(text.substring(keywordIndices[highlightIndex][0], keywordIndices[highlightIndex][1]));
                            short[] pos = new short[2];

                            if (startOffset == 0) {
                                // 高亮词从行首开始
                                pos[0] = (short) startX;
                                pos[1] = (short) (startY + startLine * lineHeight);
                            } else {
                                // 计算高亮词起始位置的X坐标
                                String lineSubstr = text.substring(lineIndices[startLine][0], keywordIndices[highlightIndex][0]);
                                int offsetX = GameResources.smallFont.stringWidth(lineSubstr);
                                pos[0] = (short) (startX + offsetX);
                                pos[1] = (short) (startY + startLine * lineHeight);
                            }
                            highlightPositions2.addElement(pos);
                        } else {
                            // 高亮关键词跨越多行
                            int lineSpan = endLine - startLine;
                            for (int lineOffset = 0; lineOffset <= lineSpan; ++lineOffset) {
                                short[] pos = new short[2];
                                if (lineOffset == 0) {
                                    // 第一行
                                    highlightTexts2.addElement(text.substring(keywordIndices[highlightIndex][0], lineIndices[startLine][1] + 1));
                                    if (startOffset == 0) {
                                        // 从行首开始
                                        pos[0] = (short) startX;
                                        pos[1] = (short) (startY + startLine * lineHeight);
                                    } else {
                                        // 计算起始位置的X坐标
                                        String lineSubstr = text.substring(lineIndices[startLine][0], keywordIndices[highlightIndex][0]);
                                        int offsetX = GameResources.smallFont.stringWidth(lineSubstr);
                                        pos[0] = (short) (startX + offsetX);
                                        pos[1] = (short) (startY + startLine * lineHeight);
                                    }
                                    highlightPositions2.addElement(pos);
                                } else if (lineOffset == lineSpan) {
                                    // 最后一行
                                    highlightTexts2.addElement(text.substring(lineIndices[endLine][0], keywordIndices[highlightIndex][1]));
                                    pos[0] = (short) startX;
                                    pos[1] = (short) (startY + endLine * lineHeight);
                                    highlightPositions2.addElement(pos);
                                } else {
                                    // 中间的行
                                    highlightTexts2.addElement(text.substring(lineIndices[startLine + lineOffset][0], lineIndices[startLine + lineOffset][1]));
                                    pos[0] = (short) startX;
                                    pos[1] = (short) (startY + (startLine + lineOffset) * lineHeight);
                                    highlightPositions2.addElement(pos);
                                }
                            }
                        }
                    }
                }

                // 构建最终结果
                searchTextData2 = new Vector[]{highlightTexts2, highlightPositions2, plainTexts2, plainPositions2};
            }
            searchTextData = searchTextData2;

            // 保存搜索结果到单元格
            if (cellToProcess1.lines != null && searchTextData.length == 4) {
                // The four vectors replace the lists paint reads, and only on the selected Cell,
                // so that cell's expansion is the one kept current.
                cellToProcess1.highlightTexts = searchTextData[0];
                cellToProcess1.highlightPositions = searchTextData[1];
                cellToProcess1.plainTexts = searchTextData[2];
                cellToProcess1.plainPositions = searchTextData[3];
            }
        }

    }

    // 释放资源
    public final void release() {
        // 释放列宽数组
        this.columnWidths = null;

        // 释放列标题数组
        this.headers = null;

        // 释放行数据
        this.rows = null;

        // 释放所有Cell
        for (int i = 0; i < cells.length; ++i) {
            // Clears every per-column Cell from load. cells must still be set, so release runs
            // once; afterwards getRowCount reports 0 and addRow starts a new list.
            cells[i].clear();
        }
        this.cells = null;
    }

    // 该方法将按容器尺寸计算总宽，行高和列宽，但要注意列数还是一样的。
    private void measure() {
        // 设置表格宽度；
        super.width = (short) screen.getWidth();
        // 设置表格高度。
        height = (short) (screen.getHeight() - super.y);
        // 设置行高
        this.rowHeight = (short) screen.getFlags();
        // 设置可见行数，有标题时扣除标题高度
        this.visibleRows = (byte) ((this.hasTitle ? this.height - this.titleHeight : (int) this.height) / this.rowHeight);
        // 假设列数不变，将宽度平分给不同列。
        for (int i = 0; i < this.columnCount; ++i) {
            // Columns share the screen width by integer division, leaving the remainder unused:
            // 240 over 7 columns gives 34 each, 238 in total. Row height comes from
            // screen.getFlags, and hasTitle is still false when load calls this.
            this.columnWidths[i] = (short) (super.width / this.columnCount);
        }
    }

    public final void setHeight(short height) {
        // Visible rows follow the new height, minus the title bar when present: height 200, title
        // 20 and rowHeight 20 give 9. Scroll and expansion wait for the next updateLayout.
        this.height = height;
        // 自动计算可见行数
        this.visibleRows = (byte) ((this.hasTitle ? this.height - this.titleHeight : (int) this.height) / this.rowHeight);
    }


    public final byte getVisibleRows() {
        return this.visibleRows;
    }

    public final short getRowHeight() {
        return this.rowHeight;
    }

    public final short getColumnWidth(int col) {
        return this.columnWidths[col];
    }

    public final void setCellText(short selected, int index, String text) {
        // Writes into column 1 of the given row; the row must exist, as getRow returns null for an
        // out-of-range row.
        getRow(selected)[1].setText(text);
    }

    public final void setHints(String[] hints) {
        // Rejected without any change when the list or hints is missing, or hints has fewer
        // entries than there are rows.
        if (this.rows == null || hints == null || this.rows.size() > hints.length) {
            return;
        }
        this.hints = hints;
    }

    private void updateHintTimer() {
        this.hintTimer = 0;
        // A hint runs for 40 frames, and only when the selected row has a non-null entry;
        // otherwise the timer is cleared.
        if (this.hints != null && this.selected < this.hints.length && this.hints[this.selected] != null) {
            this.hintTimer = 40;
        }
    }

    private void renderCellHint(Graphics g, int high) {
        // The bubble shows while hintTimer is between 37 and 1. After updateHintTimer sets 40,
        // paint decrements to 39 and 38 without drawing, then draws for 37 frames. Empty hint
        // strings never show.
        if (this.hintTimer > 0 && this.hintTimer < 38 && this.hints != null && this.selected < this.hints.length && this.hints[this.selected] != null && !this.hints[this.selected].equals("")) {
            String text = this.hints[this.selected];
            String[] lines = TextUtil.wrapByWidth(text, 220);
            byte lineCount = (byte) lines.length;
            int panelH = lineCount * GameResources.fontHeight + 10;
            // The panel goes one row below the given y, or above it when it would run past the
            // component's bottom edge.
            int drawY = high + this.rowHeight;
            if (drawY + panelH > this.y + this.height) {
                drawY = high - panelH;
            }

            // Text wraps at 220 pixels inside a fixed 230-pixel panel at x 5 with 5 pixels of
            // padding. The height is the line count times the font height, plus 10.
            UiPainter.drawFilledPanel(5, drawY, 230, panelH, 3691870, g);

            for (byte i = 0; i < lineCount; ++i) {
                UiPainter.drawStringAt(
                        g,
                        lines[i],
                        10,
                        drawY + GameResources.fontHeight * i + 5,
                        Graphics.TOP | Graphics.LEFT,
                        -1,
                        6385235,
                        0
                );
            }
        }
    }
}

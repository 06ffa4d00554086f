/*
 * Drives the account-security front end of a Java ME game: the login-style main screen with its
 * repair progress, a numbered icon list, a networking help reader, a scrolling staff list and a
 * personal-centre page. One shared instance holds all state, and its paint and key methods are
 * called from outside according to the current screen. setScreen resets the selection and phase
 * and prepares the data the chosen screen's paint method reads, such as help chapters, wrapped
 * staff lines or wrapped item text. The fields phase, subState, scrollOffset and waitTicks are
 * shared between screens and carry progress from one paint call to the next. release drops the
 * large loaded data when the screens are left.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Holds UI state for several screens at once, so a field such as scrollOffset means different
 * things depending on which paint and key methods are currently being called.
 */
public final class AccountSecurityScreen {
    /**
     * Screen id written by setScreen; showMessage checks it for 6 when deciding whether to clear
     * phase.
     */
    public byte screen = 16;
    public byte subScreen = 1;
    public int selectedIndex = 0;
    // 查表数据：表 0
    private static byte[] primaryValues = {1, 2, 3, 4, 6};
    // 查表数据：表 1
    private static byte[] secondaryValues = {0, 1, 3, 4, 6};
    // 帮助文件原始内容
    private byte[] helpBytes;
    /**
     * Help widget tree: item 0 is the intro TextBlock and items 1 to 4 are chapter titles; its
     * focusId minus one selects the chapter in helpPages.
     */
    private WidgetContainer helpMenu;
    /**
     * Step of the current screen; setScreen clears it, paintRepair runs the repair display only
     * while it is 4, and showMessage sets it back to 0.
     */
    public byte phase = 0;
    /**
     * Sub-mode of the main and personal screens: 0 is the normal view, 7 shows repair progress on
     * the main screen, and 1 shows the message-confirmation page in paintPersonal; handleNavKey
     * only reacts while it is 0.
     */
    byte subState = 0;


    // 制作人员名单
    private String[] staffNames;
    /**
     * Shared scroll position: the help reader counts it in lines and moves it by maxVisibleRows,
     * while the staff list counts it in pages and moves it by 1.
     */
    private int scrollOffset = 0;
    /**
     * Staff-list page count, computed during paintStaffList and then read by handleStaffKey, so
     * the key handler works from the count of the most recent paint.
     */
    private int pageCount;

    public byte cursorY = 0;

    /**
     * Frame counter for the text-field animation in paintMain, cycling through 0 to 120.
     */
    private int animTick = 0;
    public static boolean enabled = true;
    /** Keeps the account and password in the saved user info (the first field of "userinfo"). */
    public static boolean showIntro = false;
    private static AccountSecurityScreen instance = null;

    // 底部导航面板
    MenuPanel panel = null;

    // 等待计数
    public int waitTicks = 0;

    public boolean loaded = false;
    public byte pendingAction = 0;
    // 帮助章节内容
    private String[][] helpPages;

    /**
     * 0 shows the help title menu, 1 shows the text of the focused chapter.
     */
    private int viewMode = 0;

    // 限时提示计数
    private byte msgTicks = 0;


    /**
     * Slot of the main-screen grid drawn with the selected frame; only slots above 1 get a frame,
     * and setScreen(3) chooses 2 or 3 from whether the first field is filled.
     */
    public byte selectedSlot;
    /**
     * Only entry 0 is read here, by setScreen case 19, which wraps it into itemLabels for the
     * personal-centre page.
     */
    String[] helpTexts = {"\u5982\u679c\u60a8\u5fd8\u8bb0\u4e86\u8d26\u53f7\u7684\u5bc6\u7801\uff0c\u53ef\u4ee5\u6267\u884c\u201c\u5bc6\u7801\u627e\u56de\u201d\u64cd\u4f5c\uff0c\u627e\u56de\u81ea\u5df1\u7684\u5bc6\u7801\uff0c\u8fdb\u884c\u8be5\u64cd\u4f5c\u9700\u8981\u9009\u62e9\u8d26\u53f7\u7684\u627e\u56de\u65b9\u5f0f\u3002\u5982\u679c\u60a8\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u7ed1\u5b9a\u7684\u624b\u673a\u53f7\u6216\u8005\u90ae\u7bb1\uff0c\u8bf7\u5148\u53bb\u4e2a\u4eba\u4e2d\u5fc3\u5f00\u542f\u76f8\u5e94\u529f\u80fd\uff1b",
            "N\u00e2ng cao m\u1eadt kh\u1ea9u 6-16 ch\u1eef s\u1ed1 ho\u1eb7c ch\u1eef c\u00e1i, m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn c\u00f3 th\u1ec3 li\u00ean k\u1ebft v\u1edbi \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng, h\u1ed9p th\u01b0 li\u00ean k\u1ebft, n\u00e2ng \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng, vi\u1ec7c d\u1ee1 b\u1ecf c\u00e1c r\u00e0ng bu\u1ed9c c\u1ee7a E-mail, trong tr\u00f2 ch\u01a1i c\u0169ng c\u00f3 th\u1ec3 m\u1edf kh\u00f3a b\u1ea3o m\u1eadt \u0111\u1ec3 b\u1ea3o v\u1ec7 t\u00e0i kho\u1ea3n c\u1ee7a m\u00ecnh;",
            "H\u00e0nh \u0111\u1ed9ng n\u00e0y c\u00f3 th\u1ec3 s\u1eeda \u0111\u1ed5i m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn, s\u1eeda \u0111\u1ed5i m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn \u0111\u00f2i h\u1ecfi b\u1ea1n ph\u1ea3i cung c\u1ea5p m\u1eadt kh\u1ea9u c\u0169, n\u1ebfu b\u1ea1n qu\u00ean m\u1eadt kh\u1ea9u c\u1ee7a cao tr\u00ecnh \u0111\u1ed9 c\u1ee7a b\u1ea1n, b\u1ea1n c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp l\u1ea1i b\u1ea3n sao r\u00e0ng bu\u1ed9c c\u1ee7a c\u00e1c t\u00e0i li\u1ec7u fax b\u1eb1ng t\u00e0i kho\u1ea3n cho kh\u00e1ch h\u00e0ng;",
            "\u0110i\u1ec7n tho\u1ea1i khi t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n b\u1ecb r\u00e0ng bu\u1ed9c, r\u00e0ng bu\u1ed9c s\u1ed1 \u0111i\u1ec7n tho\u1ea1i \u0111\u1ec3 l\u1ea5y m\u1eadt kh\u1ea9u t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n, \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng c\u1ea7n ph\u1ea3i nh\u1eadp v\u00e0o m\u1eadt kh\u1ea9u c\u1ea5p cao c\u1ee7a b\u1ea1n, n\u1ebfu b\u1ea1n kh\u00f4ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn, s\u1eed d\u1ee5ng c\u00e1c ch\u1ee9c n\u0103ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a c\u00e1c trung t\u00e2m c\u00e1 nh\u00e2n \u0111\u1ea7u ti\u00ean \u0111\u1eb7t;",
            "Unbundling \u0111i\u1ec7n tho\u1ea1i c\u00f3 th\u1ec3 n\u00e2ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i m\u00e0 b\u1ea1n c\u00f3 unbundling \u0111i\u1ec7n tho\u1ea1i b\u1ecb r\u00e0ng bu\u1ed9c y\u00eau c\u1ea7u b\u1ea1n nh\u1eadp v\u00e0o t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n v\u00e0 s\u1ed1 t\u00e0i kho\u1ea3n m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn.",
            "Khi t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u1ec3 r\u00e0ng bu\u1ed9c E-mail, b\u1ea1n c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng c\u00e1c r\u00e0ng bu\u1ed9c c\u1ee7a h\u1ed9p th\u01b0 \u0111\u1ec3 l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n. R\u00e0ng bu\u1ed9c y\u00eau c\u1ea7u t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u cao c\u1ea5p. N\u1ebfu b\u1ea1n kh\u00f4ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn, c\u00e1c trung t\u00e2m c\u00e1 nh\u00e2n thi\u1ebft l\u1eadp ch\u1ee9c n\u0103ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u tr\u01b0\u1edbc;",
            "E-mail gi\u1ea3i ph\u00e1p tie c\u00f3 th\u1ec3 n\u00e2ng h\u1ed9p th\u01b0 m\u00e0 b\u1ea1n c\u00f3 \u0111\u1ec3 r\u00e0ng bu\u1ed9c c\u00e1c nhu c\u1ea7u unbundling h\u1ed9p th\u01b0 \u0111\u1ec3 cung c\u1ea5p cho b\u1ea1n v\u1edbi unbundling c\u1ee7a c\u00e1c t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u c\u1ea5p cao c\u1ee7a t\u00e0i kho\u1ea3n.",
            "Nhu c\u1ea7u t\u00e0i li\u1ec7u r\u00e0ng bu\u1ed9c \u0111\u1ec3 cung c\u1ea5p cho b\u1ea1n m\u1ed9t s\u1ed1 ID h\u1ee3p l\u1ec7 v\u00e0 s\u1ef1 c\u1ea7n thi\u1ebft ph\u1ea3i r\u00e0ng bu\u1ed9c v\u00e0o t\u00e0i kho\u1ea3n, m\u1eadt kh\u1ea9u, m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn. N\u1ebfu b\u1ea1n kh\u00f4ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn, c\u00e1c trung t\u00e2m c\u00e1 nh\u00e2n thi\u1ebft l\u1eadp ch\u1ee9c n\u0103ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u tr\u01b0\u1edbc;",
            "H\u00e0nh \u0111\u1ed9ng n\u00e0y s\u1ebd \u0111\u00f3ng b\u0103ng t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n, m\u1ed9t l\u1ea7n \u0111\u00f3ng b\u0103ng t\u00e0i kho\u1ea3n, b\u1ea1n s\u1ebd kh\u00f4ng th\u1ec3 v\u00e0o t\u00e0i kho\u1ea3n cho c\u00e1c ho\u1ea1t \u0111\u1ed9ng kh\u00e1c. Ph\u1ea1t c\u1ea3nh c\u00e1o; \u0111\u00f3ng b\u0103ng c\u00e1c t\u00e0i kho\u1ea3n m\u00e0 b\u1ea1n c\u1ea7n ph\u1ea3i nh\u1eadp s\u1ed1 t\u00e0i kho\u1ea3n v\u00e0 m\u00e3 s\u1ed1; N\u1ebfu b\u1ea1n kh\u00f4ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u ti\u00ean ti\u1ebfn, s\u1eed d\u1ee5ng c\u00e1c ch\u1ee9c n\u0103ng thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a c\u00e1c trung t\u00e2m c\u00e1 nh\u00e2n \u0111\u1ea7u ti\u00ean thi\u1ebft l\u1eadp;",
            "T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n khi t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u01b0\u1ee3c \u0111\u00f4ng l\u1ea1nh, b\u1ea1n c\u00f3 th\u1ec3 nh\u1eadp v\u00e0o t\u00e0i kho\u1ea3n c\u1ee7a ri\u00eang b\u1ea1n v\u00e0 c\u00e1c v\u0103n b\u1ea3n r\u00e0ng bu\u1ed9c \u0111\u1ec3 l\u00e0m tan b\u0103ng."};
    /**
     * Wrapped lines shown by paintPersonal; they must be set through setScreen(19) before that
     * paint runs, because paintPersonal reads their length without a null check.
     */
    String[] itemLabels;
    /**
     * Index one past the last wrapped line shown, at most 6 after setScreen(19); paintPersonal
     * shows the six lines ending just before it.
     */
    int itemCount = 0;
    /**
     * Labels passed to drawCompactList on the personal-centre page, with cursorY marking the
     * highlighted entry.
     */
    public String[] menuLabels = {"Mật khẩu phục hồi", "Thiết lập mật khẩu tiên tiến", "Để thay đổi mật khẩu tiên tiến", "Điện thoại di động",
                "Điện thoại unbundling", "Mailbox ràng buộc", "Mailbox unbundling",
                "Ràng buộc tài liệu", "Đóng băng tài khoản", "Tài khoản tan băng"};

    private AccountSecurityScreen() {
    }

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public final static AccountSecurityScreen getInstance() {
        if (null == instance) {
            instance = new AccountSecurityScreen();
        }
        return instance;
    }

    // ================================================================================================
    // 底部导航面板
    // ================================================================================================

    /**
     * 绘制底部导航面板
     */
    public final void paintPanel(Graphics g) {
        if (null == panel) {
            panel = new MenuPanel();
            panel.setStyle((byte) 1);
            // The panel is created lazily on the first paint, and its timing is scaled by
            // Timing.factor. Clearing panel.sprite elsewhere resets it without creating a new
            // one.
            panel.setTiming(50, 625 * Timing.factor, true);
            panel.setState((byte) 0, 1044);
        }
        panel.paint(g);
    }

    /*
     * 画面绘制
     ** *****************************************************************************
     */

    public final void paintRepair(Graphics g) {
        // 0 when the first saved field holds text, 1 when it is blank; this picks which icon table
        // forms the list.
        byte bindState = getBindState();
        // Each row of the grid is one list entry and each int in a row is a glyph index, with -1
        // leaving a gap.
        int[][] listItems = getItemGrid(bindState);

        // 游戏名和 logo
        g.drawImage(GameResources.gameImage, 120, (320 - GameResources.gameImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(GameResources.menuLogoImage, 120, (320 - GameResources.gameImage.getHeight() - 15) >> 1,
                Graphics.TOP | Graphics.HCENTER);
        g.drawImage(GameResources.noMoneyImage, 240, 0, Graphics.TOP | Graphics.RIGHT);

        // 绘制导航面板
        paintPanel(g);

        // 底部状态栏
        UiPainter.drawVersionNumber(2, 308, g);

        // 边框
        FrameRenderer.getInstance().drawFrame((byte) 1, 62, 135, 111, 175);
        // 列表项
        for (int i = 0; i < listItems.length; i++) {
            // Rows sit 26 pixels apart starting at y 165 (145 + 20), so row 0 is at 165, row 1 at
            // 191 and row 2 at 217.
            int[] rowData = listItems[i];
            // 是否选中
            boolean selected = selectedIndex == i;
            // y坐标
            int y = 145 + i * 26;
            y += 20;
            // x 坐标
            int x = 84;
            // 选中项绘制边框
            if (selected) {
                // 绘制边框
                FrameRenderer.getInstance().drawFrame((byte) 2, 83, y - 4, 70, 15);
            } else {
                // 绘制边框
                FrameRenderer.getInstance().drawFrame((byte) 3, 83, y - 4, 70, 15);
            }
            // Glyphs are cut 17 pixels wide from the font strip at column index*17 but placed only
            // 14 pixels apart, starting 4 pixels inside the frame; for row {2, -1, 5} glyph 2 is
            // cut at x 34 and drawn at 88, the gap is skipped, and glyph 5 is cut at 85 and drawn
            // at 116.
            for (int j = 0; j < rowData.length; j++) {
                // 绘制数字图标
                if (rowData[j] != -1) {
                    UiPainter.drawImageRegionFlipped(g, GameResources.mainMenuFontImage, rowData[j] * 17, 0, 17, 17, x + j * 14 + 4,
                            y, false, false);
                }
            }
        }

        // 处理修复请求结果
        if (phase == 4) {
            // 修复完成
            if (ResourceStore.initCount == 5) {
                // When the initialiser reaches 5 steps the success message is shown and the panel
                // sprite is cleared and its state set back so it restarts; showMessage later
                // resets phase to 0.
                showMessage(g, "Có được thành công sửa chữa các trò chơi");
                // 重置面板
                if (null != panel) {
                    panel.sprite = null;
                    panel.setState((byte) 0, 1044);
                }
            } else
            // 正常等待
            {
                // While initialisation is in progress, the current stage name is shown in a dialog
                // on every paint.
                UiPainter.drawDialogScreen(g, ResourceStore.stageNames[ResourceStore.initCount] + "Sửa chữa của ...", null, null);

                // waitTicks is not reset here, so onStartup is first called on the third paint of
                // this wait and again on every paint after it until initCount reaches 5.
                waitTicks++;
                if (waitTicks > 2) {
                    ResourceStore.onStartup();
                }

            }
        }
    }

    /**
     * 处理主界面按键
     */

    public final byte handleNavKey(int key) {
        // -1 means no item was chosen; the caller gets a row index only when a confirm key is
        // pressed in sub-state 0.
        byte j = -1;
        if (subState == 0) {
            // 获取绑定状态
            byte bindState = getBindState();
            // 获取列表项矩阵
            int[][] listItems = getItemGrid(bindState);

            // 50, 52, 54 and 56 are Canvas.KEY_NUM2, KEY_NUM4, KEY_NUM6 and KEY_NUM8, grouped with
            // the negative device codes into a forward set and a backward set.
            switch (key) {
                case -4:
                case -2:
                case 54:
                case 56:
                    // Moving forward from the last row wraps to row 0; with three rows the index
                    // goes 0, 1, 2, 0.
                    if (selectedIndex == listItems.length - 1) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex++;
                    }
                    break;

                // Moving backward from row 0 wraps to the last row of the same grid.
                case -3:
                case -1:
                case 50:
                case 52:
                    if (selectedIndex == 0) {
                        selectedIndex = listItems.length - 1;
                    } else {
                        selectedIndex--;
                    }
                    break;
                // Confirm keys return the current row; for any row other than 0 the background
                // music is stopped first.
                case -6:
                case -5:
                    if (selectedIndex > 0) {
                        GameResources.musicPlayer.stop();
                    }
                    // 返回选中项
                    j = (byte) selectedIndex;
                    break;

                default:
                    break;
            }
        }
        return j;
    }

    /**
     * 按表号和下标查值，下标越界时返回 1
     */
    public static int getMappedValue(int table, int index) {
        // Table 0 selects primaryValues, and any other table number selects secondaryValues.
        byte[] values = 0 == table ? primaryValues : secondaryValues;
        // An index outside the table returns 1 instead of throwing; for example (0, 2) gives 3,
        // (1, 4) gives 6 and (1, 7) gives 1.
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return 1;
    }

    /**
     * 获取绑定状态
     *
     * @return 0 或 1
     */

    public static byte getBindState() {

        int ret = 0;
        // fieldValues[0] is the first text field drawn on the main screen; a blank value makes the
        // state 1.
        if (TextUtil.isBlank(GameResources.fieldValues[0])) {
            ret = 1;
        }
        return (byte) ret;
    }

    /**
     * 当前选择的列表
     *
     * @param bindState 类型
     */
    private static int[][] getItemGrid(byte bindState) {
        // State 0 uses frameIndexTable and every other value uses frameIndexTable2.
        return 0 == bindState ? GameResources.frameIndexTable : GameResources.frameIndexTable2;
    }

    /**
     * 切换到指定画面
     */
    public final void setScreen(byte screen, byte subScreen) {
        // Every switch resets selection, load progress and phase first, so each screen starts at
        // its first item and phase 0.
        this.screen = screen;
        this.subScreen = subScreen;
        selectedIndex = 0;
        UiPainter.loadProgress = 0;
        phase = 0;

        switch (screen) {
            case 1:
                //设置 请求重试次数为 3 次；
                GameScreenManager.maxRetries = 3;

                // With the first field filled (state 0) the default selection is row 1 and the
                // network-busy flag is set; with it blank the selection is row 0 and the flag is
                // cleared.
                byte bindState = getBindState();
                // 默认选中位置
                this.selectedIndex = (byte) (0 == bindState ? 1 : 0);

                GameResources.isNetworkBusy = 0 == bindState;

                // 加载主界面图片
                GameResources.loadMenuImages();

                // 播放背景音乐
                GameResources.musicPlayer.play("/mid/0.mid");
                break;
            case 3:


                // A filled first field puts the selection on slot 2; a blank one puts it on slot
                // 3; both branches end the method.
                subState = 0;
                if (!TextUtil.isBlank(GameResources.fieldValues[0])) {
                    selectedSlot = 2;
                } else {
                    selectedSlot = 3;
                    return;
                }

                break;
            case 0x04:

                // The container must be loaded before getHelpEntry and getItem are used, since
                // both read from it; items 1 to 4 are cast to TextWidget and receive the four
                // chapter titles.
                helpMenu = new WidgetContainer();
                this.helpMenu.loadFromResource("/data/ui/netHelp.bin");
                TextBlock content = this.getHelpEntry(0);

                String[] namelist = new String[]{"Mạng điều kiện", "Mạng lưới hoạt động", "Xử lý ngoại lệ", "Trò chơi trên"};

                // Loop index i is the widget id, so title i - 1 goes to widget i.
                for (byte i = 0x01; i < 0x05; i++) {
                    TextWidget entry = (TextWidget) this.helpMenu.getItem(i);
                    entry.text = namelist[i - 1];
                }
                content.setText("Các trò chơi không thể hạ cánh rất nhiều mạng điện thoại là một vấn đề gây ra bởi. Nhấp vào tiêu đề để đọc trợ giúp nhanh hơn để bạn hiểu và giải quyết vấn đề");

                // Focus 0 rests on the intro block, so a confirm key stays in the title menu until
                // another item is focused.
                this.helpMenu.setFocusId((byte) 0x00);
                this.loadHelpText();
                scrollOffset = 0;
                break;

            case 0x05:

                String staffList = "Sản xuất duy trì ao :/ Mèo xám / / server: Alpha, Bravo, Charlie, Delta, Echo, Foxtrot, Golf :/ Hotel / / khách hàng India, Juliet, Kilo, Lima, Mike, November / / biên tập: Oscar, Papa, Quebec :/ / / Nghệ thuật Romeo, Sierra, Tango, Uniform, Victor / / Kế hoạch ao giữ :/ Whiskey, Xray, Yankee, Zulu / / QA: Anna, Ben, Cora, Dan / / Nhà sản xuất: Eve, Finn, Gus / / :/ Lời cảm ơn cảm ơn nhiều TV khác nhau của truyền hình, đội ngũ hỗ trợ Example Studio say rượu sự hỗ trợ của các hồ, điều quan trọng nhất là dòng sông say rượu và hồ của tất cả các cầu thủ! / / Khách hàng điện thoại :010-5550100 / Example Studio chân thành sản xuất";
                // The staff text is split at each '/' and wrapped to the screen width minus three
                // times centerX, and the resulting lines are paged by paintStaffList.
                staffNames = TextUtil.splitByCharAndWidth(staffList, 240
                        - (GameResources.centerX * 3), (char) 0x2F);

                break;
            case 18:

                pendingAction = 0;
                break;
            case 19:

                loaded = false;
                cursorY = 0;

                // Only the first six wrapped lines are marked as shown at first; a shorter text
                // sets itemCount to its own line count.
                itemLabels = TextUtil.wrapByWidth(helpTexts[0], 200);
                if (itemLabels.length > 6) {
                    itemCount = 6;
                } else {
                    itemCount = itemLabels.length;

                }
                break;

            default:
                break;
        }
    }

    /**
     * 加载帮助文件
     */
    private void loadHelpText() {
        // Reads the whole help resource as UTF-8 text and turns it into one array of wrapped lines
        // per chapter.
        InputStream in = getClass().getResourceAsStream("/help.bin");
        try {
            // The buffer is sized from available() and read until full. Any exception is printed
            // and leaves helpPages at its previous value.
            helpBytes = new byte[in.available()];
            new DataInputStream(in).readFully(helpBytes);
            String sAll = new String(helpBytes, "UTF-8");

            // A doubled newline marker separates chapters; inside each one, wrapLines handles the
            // blank and newline markers and wraps the text at 230 pixels.
            String[] strChapterList = TextUtil.split(sAll, "[$newline$][$newline$]");
            helpPages = new String[strChapterList.length][];
            for (int cIdx = 0; cIdx < strChapterList.length; cIdx++) {
                String str = strChapterList[cIdx];
                // 切分字符串
                helpPages[cIdx] = TextUtil.wrapLines(str, "[$blank$]",
                        "[$newline$]", 230);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 游戏帮助
     ** *****************************************************************************
     */

    public final void paintGameMenu(Graphics g) {
        // 背景
        g.drawImage(GameResources.gameImage, 120, (320 - GameResources.gameImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        // 游戏标题
        UiPainter.drawTitleScreen("Chơi lô tô", g);
        // 底部栏
        UiPainter.drawPairedFooter((byte) 0, (byte) 1, g);

        // The title menu is drawn in mode 0, and a bevel line is placed 50 pixels below the bottom
        // of the intro block.
        if (this.viewMode == 0) {
            if (this.helpMenu != null) {
                this.helpMenu.paint(g);
            }
            TextBlock help = this.getHelpEntry(0);
            UiPainter.drawBevelBox(g, 4, help.y + help.height + 50, 232, 3, 0x6DAD85, 0x1A361A, 0x1A361A);
        } else {
            // 绘制帮助内容，根据题目显示
            for (int j = 0; j < GameResources.maxVisibleRows; j++) {
                // Lines past the end of the chapter are skipped, so the last page may show fewer
                // than maxVisibleRows lines.
                if (j + scrollOffset < this.helpPages[this.helpMenu.focusId - 1].length) {
                    g.drawString(this.helpPages[this.helpMenu.focusId - 1][j + scrollOffset], 5, 38 + j
                            * GameResources.fontHeight, 0);
                }
            }

            // 绘制垂直滑轮
            // 页数
            int pageCount = this.helpPages[this.helpMenu.focusId - 1].length % GameResources.maxVisibleRows == 0 ? this.helpPages[this.helpMenu.focusId - 1].length
                    / GameResources.maxVisibleRows
                    : this.helpPages[this.helpMenu.focusId - 1].length / GameResources.maxVisibleRows + 1;
            // The local page count, separate from the staff-list field, rounds up: with 10 visible
            // rows, 23 lines give 3 pages and 20 lines give 2; the page shown is scrollOffset
            // divided by the row count.
            UiPainter.drawSliderTrack(g, scrollOffset / GameResources.maxVisibleRows, pageCount, 120, 296
                    - GameResources.fontHeight, false);
            // 绘制底部
            UiPainter.drawPairedFooter((byte) -1, (byte) 1, g);
        }

    }


    /**
     * 处理游戏帮助按键
     *
     * @param key 键值
     */
    public final void handleKeyInput(int key) {
        // In the title menu the back key leaves to screen 1 and drops the help widgets and
        // chapters, confirm opens a chapter only if a title rather than the intro block has focus,
        // and other keys move the focus inside the container.
        if (this.viewMode == 0) {
            if (key == -7) {
                this.setScreen((byte) 1, (byte) 0x04);
                this.scrollOffset = 0;
                this.helpMenu.reset();
                this.helpMenu = null;
                this.helpPages = null;
            } else if (key == -6 || key == -5) {
                if (helpMenu.focusId != (byte) 0) {
                    this.viewMode = 1;
                }
            } else {
                this.helpMenu.handleKey(key);
            }
        } else {
            // In the chapter view the back key returns to the title menu at the top; the other
            // keys page up or down by one screen of lines.
            switch (key) {
                case -7:
                    this.viewMode = 0;
                    this.scrollOffset = 0;
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    // Paging up subtracts a full screen only while the offset is above 0; with 10
                    // rows, 20 goes to 10 and then 0.
                    this.scrollOffset = scrollOffset > 0 ? scrollOffset - GameResources.maxVisibleRows : scrollOffset;
                    break;
                case -4:
                case -2:
                case 54:
                case 56:
                    // Paging down advances only if the next page would still start inside the
                    // chapter; with 23 lines and 10 rows the offset goes 0, 10, 20 and stays at
                    // 20.
                    this.scrollOffset = scrollOffset + GameResources.maxVisibleRows < this.helpPages[this.helpMenu.focusId - 1].length ? scrollOffset
                            + GameResources.maxVisibleRows
                            : scrollOffset;
                    break;
                default:
                    break;
            }


        }
    }
    /*
     * 制作人员名单
     ** *****************************************************************************
     */

    public final void paintStaffList(Graphics g) {
        // scrollOffset is a page number here; drawStringList starts at line maxVisibleRows *
        // scrollOffset.
        UiPainter.drawHeaderScreen("Danh sách các nhân viên sản xuất", g);
        UiPainter.drawPairedFooter((byte) -1, (byte) 1, g);

        g.setFont(GameResources.smallFont);
        g.setColor(0x73D3C8);

        if (null != staffNames) {

            UiPainter.drawStringList(g, staffNames, GameResources.centerX, GameResources.centerY, 0x73D3C8, GameResources.maxVisibleRows
                    * scrollOffset, GameResources.maxVisibleRows);

            // The count is the whole-page quotient plus one; for example 23 lines with 10 rows
            // give 2 + 1 = 3 pages.
            pageCount = staffNames.length / GameResources.maxVisibleRows + 1;
        }

        // Without staff lines pageCount keeps its previous value, and the slider and scrollbar
        // still draw with it.
        UiPainter.drawSliderTrack(g, scrollOffset, pageCount, 120, 296 - GameResources.fontHeight, false);
        UiPainter.drawScrollbar(pageCount, -1, scrollOffset, 240, 28, 268, g);
    }

    /**
     * Each call counts one frame: for frames 1 to 12 the centred message is drawn in a bar, and
     * the 13th call resets the counter and ends repair mode by clearing sub-state 7 and phase
     * where they apply.
     */
    private void showMessage(Graphics g, String msg) {
        msgTicks++;
        if (msgTicks < 13) {
            //画出边框
            UiPainter.drawBoxBorder(0x00, 0x91, 240, 0x1E, 0x00, g);
            UiPainter.drawTextLine(msg, 120 - GameResources.smallFont.stringWidth(msg) / 2, 149, 20, -1, 0xFFFFFF, g);
        } else {
            // 重置计数和状态
            msgTicks = 0;
            // Returning sub-state 7 to 0 makes paintMain stop the repair display and lets
            // handleNavKey react to keys again.
            if (subState == 7) {
                subState = 0;
            }
            if (screen == 6) {
                phase = 0;
            }
            if (phase == 4) {
                phase = 0;
            }

        }
    }


    /**
     * 处理制作人员名单按键
     *
     * @param key 键值
     */
    public final void handleStaffKey(int key) {
        // The back key returns to screen 1 with sub-screen 5, and the up and down sets change the
        // page by one.
        switch (key) {
            case -7:
                this.setScreen((byte) 1, (byte) 0x05);
                break;
            case -4:
            case -2:
            case 56:
                // Moving down past the last page wraps to page 0; with 3 pages the index goes 0,
                // 1, 2, 0.
                this.scrollOffset = scrollOffset < pageCount - 1 ? scrollOffset + 1 : 0;
                break;
            case -3:
            case -1:
            case 50:
                // Moving up from page 0 wraps to the last page, pageCount - 1.
                this.scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : pageCount - 1;
                break;
            default:
                break;
        }
    }

    /*
     * 主界面
     ** *****************************************************************************
     */

    public final void paintMain(Graphics g) {

        // Both the normal main screen and the repair overlay start from the same background,
        // frames and slot grid.
        if (subState == 0 || subState == 7) {
            g.drawImage(GameResources.gameImage, 120, ((320) - GameResources.gameImage.getHeight()) >> 1, Graphics.TOP
                    | Graphics.HCENTER);
            // 标志
            g.drawImage(GameResources.menuLogoImage, 120, ((320) - GameResources.gameImage.getHeight() - 15) >> 1,
                    Graphics.TOP | Graphics.HCENTER);
            g.drawImage(GameResources.noMoneyImage, 240, 0, Graphics.TOP | Graphics.RIGHT);

            // 导航面板
            paintPanel(g);
            FrameRenderer.getInstance().drawFrame((byte) 1, 1, 142, 238, 177);

            FrameRenderer.getInstance().drawFrame((byte) 0, 0, 134, 240, 177);


            g.drawImage(GameResources.loginImage, 120, 129, Graphics.TOP | Graphics.HCENTER);

            g.drawImage(GameResources.backImage, 239 - GameResources.backImage.getWidth(), 319
                    - (GameResources.backImage.getHeight() << 1), Graphics.TOP | Graphics.RIGHT);


            g.drawImage(GameResources.snowImage, 229, 142 - GameResources.snowImage.getHeight(), Graphics.TOP
                    | Graphics.RIGHT);
            g.drawImage(GameResources.snowImage, 11, 142 - GameResources.snowImage.getHeight(), Graphics.TOP
                    | Graphics.LEFT);

            // 动画计数器区间：120
            if (animTick < 120) {
                // The counter runs 0 to 120 and then restarts at 0, so the text-field animation
                // repeats every 121 paints.
                animTick++;
            } else {
                animTick = 0;
            }

            byte n1 = 0;

            // Slots 0 and 1 are icon rows with a text field beside them, 30 pixels apart at y 162
            // and 192; slots 2 to 4 share the row at y 222 and later slots the row at y 252, each
            // 70 pixels apart starting at x 15.
            for (int id = 0; id < GameResources.frameSlotMap.length; id++) {
                n1 = this.selectedSlot;
                int y = 0;
                if (id <= 1) {
                    y = 162 + id * 30;
                    paintItemRow(g, GameResources.frameSlotMap[id], 11, y, id);
                    // The field for slot id is filled from fieldValues[id]; the selected slot and
                    // animTick are passed in, and the last flag is true only for the second field.
                    UiPainter.drawTextField(g, GameResources.fieldValues[id], 61, 171 + id * 30 - 5, 105, 25, id, n1,
                            id == 1, this.animTick);
                } else if (id <= 4) {
                    paintItemRow(g, GameResources.frameSlotMap[id], 15 + 70 * (id - 2), 222, id);
                } else {
                    y = 252;
                    paintItemRow(g, GameResources.frameSlotMap[id], 15 + 70 * (id - 5), y, id);
                }
            }
            // 帮助
            String tip = "Cả hai trên";
            UiPainter.drawTextLine(tip, 120, 319 - GameResources.fontHeight - 10, Graphics.TOP | Graphics.HCENTER, 0, 0xFFFFFF, g);

            // In repair mode, success shows the message, resets the panel and moves the selection
            // to slot 2; otherwise a progress dialog is drawn for the current stage.
            if (subState == 7) {
                // 修复完成
                if (ResourceStore.initCount == 5) {
                    showMessage(g, "Có được thành công sửa chữa các trò chơi");
                    if (null != panel) {
                        panel.sprite = null;
                        panel.setState((byte) 0, 1044);
                    }
                    selectedSlot = 2;

                } else {
                    UiPainter.drawDialogScreen(g, ResourceStore.stageNames[ResourceStore.initCount] + "Sửa chữa của ...", null, null);
                    // flushGraphics pushes the dialog onto the display right away when a
                    // GameCanvas is present, before onStartup may run in the same call.
                    if (GameController.getInstance().getGameScreen() != null) {
                        ((GameCanvas) GameController.getInstance().getGameScreen()).flushGraphics();
                    }
                    // As in paintRepair, onStartup runs on the third paint of the wait and on each
                    // paint after it.
                    waitTicks++;
                    if (waitTicks > 2) {
                        ResourceStore.onStartup();

                    }
                }
            }
        }
    }

    /**
     * 绘制一行图标
     *
     * @param idArray 名称索引组
     * @param x       坐标
     * @param y       坐标
     * @param index   第几行
     */
    private void paintItemRow(Graphics g, int[] idArray, int x, int y, int index) {

        // The item image is loaded on first use and then kept in GameResources.
        if (GameResources.loginItemImage == null) {
            GameResources.loginItemImage = GameUtil.loadImage("/login_item.png");
        }

        // Only slots above 1 get a frame, the selected one in style 2 and the rest in style 3;
        // slots 0 and 1 draw bare icons beside their text fields.
        if (index > 1) {
            if (index == selectedSlot && index > 1) {
                // 绘制边框
                FrameRenderer.getInstance().drawFrame((byte) 2, x, y, 70, 15);
            } else {
                // 绘制边框
                FrameRenderer.getInstance().drawFrame((byte) 3, x, y, 70, 15);
            }
        }

        // 绘制数字图标
        for (int i = 0; i < idArray.length; i++) {
            // Icons are 15 pixels wide in the strip at column id*15 and laid out without spacing,
            // starting 4 pixels right of and 7 pixels below the row origin; -1 leaves a gap.
            if (idArray[i] != -1) {
                // 逐个绘制
                UiPainter.drawImageRegionFlipped(g, GameResources.loginItemImage, idArray[i] * 15, 0, 15, 15, x + 4
                        + i * 15, y + 7, false, false);
            }
        }
    }

    /*
     * 个人中心
     ** *****************************************************************************
     */

    public final void paintPersonal(Graphics g) {
        // Sub-state 0 draws the menu and the wrapped text, and sub-state 1 draws the confirmation
        // page.
        if (subState == 0) {
            int itemIntervalHeight;
            // The start of the text area is four font heights plus 8; with a 16-pixel font that is
            // 72, the bevel line is at 100 and the text starts at 105.
            int yStart = (GameResources.fontHeight << 2) + 8;

            // 游戏背景
            g.drawImage(GameResources.gameImage, 120, ((320) - GameResources.gameImage.getHeight()) >> 1, Graphics.TOP
                    | Graphics.HCENTER);

            // 游戏标题
            UiPainter.drawTitleScreen("Cá nhân trung tâm", g);


            UiPainter.drawBevelBox(g, 4, yStart + 28, 232, 3, 0x6DAD85, 0x1A361A, 0x1A361A);

            // 菜单
            UiPainter.drawCompactList(20, 200, 32, this.menuLabels,
                    this.cursorY, g, true, (byte) 4,
                    // 字符串
                    "",
                    // 填充颜色
                    0xB8F3C0);

            itemIntervalHeight = 6;

            yStart += 28;
            yStart += 5;
            int p = 20;
            int s = 220;
            int h = itemIntervalHeight * GameResources.fontHeight;

            // Short texts are drawn in full with no scrollbar; longer ones show only the six lines
            // ending just before itemCount.
            if (this.itemLabels.length <= itemIntervalHeight) {
                for (byte i = 0; i < this.itemLabels.length; i++) {

                    UiPainter.drawTextLine(this.itemLabels[i], p, yStart + i
                            * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, -1, 0xCDFF85, g);

                }
            } else {
                // With 9 lines and itemCount 6 the lines shown are 0 to 5; with itemCount 9 they
                // are 3 to 8.
                int topRowIndex = this.itemCount - itemIntervalHeight;
                for (int i = topRowIndex; i < this.itemCount; i++) {

                    UiPainter.drawTextLine(this.itemLabels[i], p, yStart + (i - topRowIndex)
                            * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, -1, 0xCDFF85, g);

                }
                // The scrollbar gets the total line count, the six-line window and the last shown
                // index, and fills the height of six font rows.
                UiPainter.drawScrollbar(this.itemLabels.length, itemIntervalHeight, this.itemCount - 1, s,
                        yStart, h, g);
            }
        } else if (subState == 1) {

            // Sub-state 1 clears the whole 240 by 320 screen before drawing its title and the
            // choice dialog.
            UiPainter.drawPlainBox(0, 0, 240, 320, g);
            // 标题
            UiPainter.drawTextLine("Gửi tin nhắn để xác nhận", 120, 5, Graphics.TOP | Graphics.HCENTER, -1, ColorPalette.textColor, g);
            // 绘制
            UiPainter.drawChoiceDialog(g, "Sông và hồ CV để gửi tin nhắn văn bản để 10655500000000000",
                    (byte) 3);

        }

    }

    /**
     * Returns item 0 of the help container as a TextBlock, so helpMenu must be loaded and must not
     * be null.
     */
    private TextBlock getHelpEntry(int index) {
        return (TextBlock) this.helpMenu.getItem((byte) 0);
    }

    /**
     * Drops the help widgets, wrapped lines, chapters, staff list and help bytes; the help
     * container is reset before its reference is cleared.
     */
    public final void release() {
        if (helpMenu != null) {
            helpMenu.reset();
        }
        helpMenu = null;

        itemLabels = null;
        helpPages = null;
        staffNames = null;
        helpBytes = null;
    }

}

/*
 * Holds the client's shared static state: Vietnamese label tables, login and session settings, the
 * option tables behind the settings screens, colour and frame lookup tables, and the static Image
 * fields the screens draw with. Images are loaded and released in groups. loadCommonImages and
 * loadMenuImages run before login, and loadGameImages runs through onConnected when the first game
 * connection opens. The unload and release methods set the fields back to null. The option helpers
 * keep slotEnabledTable and the shared slotLabels text in step, and setSlotValue sends two special
 * slots to GameScreen2 fields instead. The static initialiser fills the equipment page layout.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import app.game.data.ChoiceOptions;

// Shared UI constants, settings tables and image resources.
public final class GameResources {

    /**
     * Twelve rows of fourteen item ids each, where -1 marks a column with no item. Even rows start
     * with 117 and odd rows with 116, and column 7 always holds 147 on even rows and 104 on odd
     * rows.
     */
    public static short[][] slotItemIds = new short[][]{
            {117, 128, -1, -1, -1, -1, 115, 147, 121, -1, -1, -1, -1, 123},
            {116, 127, -1, -1, -1, -1, 114, 104, 118, -1, -1, -1, -1, 122},
            {117, -1, 120, -1, 113, -1, -1, 147, -1, 138, -1, 139, -1, -1},
            {116, -1, 102, -1, 119, -1, -1, 104, -1, 140, -1, 141, -1, -1},
            {117, -1, 146, 106, -1, -1, -1, 147, -1, 143, 142, -1, -1, -1},
            {116, -1, 145, 105, -1, -1, -1, 104, -1, 152, 144, -1, -1, -1},
            {117, -1, -1, -1, -1, 124, 109, 147, -1, -1, -1, -1, 134, 135},
            {116, -1, -1, -1, -1, 107, 108, 104, -1, -1, -1, -1, 136, 137},
            {117, 103, -1, -1, -1, 130, -1, 147, 131, -1, -1, -1, 125, -1},
            {116, 101, -1, -1, -1, 129, -1, 104, 133, -1, -1, -1, 132, -1},
            {117, -1, -1, 111, 112, -1, -1, 147, -1, -1, 153, 154, -1, -1},
            {116, -1, -1, 110, 126, -1, -1, 104, -1, -1, 155, 156, -1, -1}};

    /**
     * Command and menu labels in Vietnamese, looked up by position. The same text "Nhập" sits at
     * index 10 and at index 29, so callers must go by index rather than by text.
     */
    public static final String[] menuLabels = {"X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", "Ho\u1ea1t \u0111\u1ed9ng",
            "Danh m\u1ee5c ch\u00ednh", "Trao \u0111\u1ed5i", "N\u1ea1p ti\u1ec1n", "Quy\u00ea\u0341n ru",
            "H\u1ee7y b\u1ecf", "Trong", "H\u1ee7y d\u1ea5u", "Nh\u1eadp", "\u0110\u1ec3 ch\u1ea5p nh\u1eadn",
            "Ho\u00e0n th\u00e0nh", "Th\u00e1o d\u1ee1", "N\u00e2ng c\u1ea5p", "T\u0103ng c\u01b0\u1eddng",
            "H\u1ee7y b\u1ecf c\u00e1c", "X\u00f3a", "Nh\u00e2\u0323n", "B\u1ecf thu\u1ed1c l\u00e1", "G\u1eedi", "Xem",
            "Tin nh\u1eafn", "T\u1ea1o", "H\u00e3y", "Kh\u00f4ng", "Ch\u1ecdn", "\u0110\u0103ng k\u00fd",
            "\u0110\u1ed3ng \u00fd", "Nh\u1eadp", "Lang qu\u00ean", "Tinh ch\u1ec9nh", "Tr\u00ecnh \u0111\u01a1n"};

    /**
     * One flag per entry of ChoiceOptions.choices, all false at start. The length follows that
     * array, so adding a choice there also grows this table.
     */
    public static boolean[] slotFlags = new boolean[ChoiceOptions.choices.length];
    static boolean isInitialized = false;
    public static int selectedIndex = 0;

    /**
     * Starts at -1. ResourceStore.saveUserInfo writes it after fieldValues[0] to [2] and ahead of
     * the settings stored further down.
     */
    public static short selectedItem = -1;

    public static boolean inputBlocked = false;

    public static boolean isNetworkBusy = false;

    public static boolean isLoggedIn = false;

    public static boolean isWaiting = false;

    public static boolean isRunning = false;

    public static String httpPrefix = "http://";

    public static String wapHomeUrl = "http://portal.example";

    public static String welcomeText = "S\u00f4ng v\u00e0 h\u1ed3 c\u00f3 nhi\u1ec1u th\u00fa v\u1ecb!";

    public static boolean isTrial = false;

    public static byte defaultMode = 2;

    /**
     * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style and small size. The width
     * and height fields below are measured from this font once, when the class initialises.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);

    /**
     * The width of one CJK ideograph in the small font. centerX is half of this value.
     */
    public static final int charWidth = smallFont.charWidth('\u4eba');

    public static final int fontHeight = smallFont.getHeight();

    public static String loginServletPath = "/identity1/PowerServlet";

    public static String loginHost = "login1.example:8081";

    /**
     * The same servlet path as loginServletPath, with a channelFlag query appended.
     */
    public static String loginServletPathWithChannel = "/identity1/PowerServlet?channelFlag=f5_2";

    /**
     * A second host in the same host:port form as loginHost.
     */
    public static String loginHostBackup = "login2.example:8081";

    public static String statusText = "";

    public static boolean isConnecting = false;

    public static boolean isExiting = false;

    public static String accountName = "";

    static String clientId = "1060000000000000000";

    // System property key, stored as ASCII bytes
    public static final byte[] versionPropertyKey = {106, 97, 118, 97, 46, 115, 112, 101, 99, 105, 102, 105, 99, 97, 116, 105, 111,
            110, 46, 118, 101, 114, 115, 105, 111, 110};

    static String versionCode = "0001";

    static int serverPort = 9009;

    /**
     * The music and sound player is created when the class is first initialised, so anything its
     * constructor does runs at that point.
     */
    static Platform musicPlayer = new Platform(-1);

    static boolean returnedFromGame = false;

    static byte playerLevel = 0;

    /**
     * The number of rows that fit in 268 pixels, by integer division, minus two. With a 16-pixel
     * font, 268 / 16 = 16, which gives 14 rows.
     */
    public static final byte maxVisibleRows = (byte) (268 / fontHeight - 2);

    public static byte gameState = 0;

    public static byte menuState = 1;

    public static String lastMessage = "";

    public static boolean isMapLoaded = false;

    public static int selectedSlot = -1;

    /**
     * Eight text fields, all empty except index 3, which starts as "0". The userinfo record stores
     * entries 0 to 2.
     */
    public static String[] fieldValues = new String[]{"", "", "", "0", "", "", "", ""};

    /**
     * Six setting strings. The numeric entries are held as text, so readers must parse them.
     */
    public static String[] luxSettings = new String[]{"6", "Ki\u1ec3m tra Lux", "200", "0", "2", "1"};

    /**
     * Plain, non-final byte codes with the values 0, 1, 2, 3 and 5. No field here holds 4.
     */
    public static byte stateIdle = 0;

    public static byte stateActive = 1;

    public static byte stateBusy = 2;

    public static byte stateWaiting = 3;

    public static byte stateClosed = 5;

    /**
     * Shares the array with ChoiceOptions.optionLabels rather than copying it. As a result,
     * setSlotEnabled and setSlotValue change the labels that class holds. Each innermost array
     * keeps its shown value text at index 1.
     */
    public static String[][][] slotLabels = ChoiceOptions.optionLabels;

    /**
     * Enabled state per tab and slot. The rows have 6, 7 and 9 entries, and setSlotEnabled ignores
     * any slot index past the end of its row.
     */
    public static boolean[][] slotEnabledTable = new boolean[][]{{true, true, true, true, true, false},
            {true, true, true, true, true, true, true}, {true, true, true, true, true, true, true, true, false}};

    /**
     * Five type codes whose positions indexOfType returns. For example, code 4 sits at index 2.
     */
    private static byte[] typeCodes = new byte[]{3, 5, 4, 2, 6};

    /**
     * Thirty resource paths, one for each element of effectFrames, which has the same length.
     */
    public static final String[] effectPaths = {"/em01", "/em02", "/em03", "/em04", "/em05", "/em06", "/em07", "/em08", "/em09",
            "/em10", "/em11", "/em12", "/em13", "/em14", "/em15", "/em16", "/em17", "/em18", "/em19", "/em20", "/em21", "/em22",
            "/em23", "/em24", "/em25", "/jin", "/yin", "/tong", "/j$", "/y$"};

    /**
     * Thirty-four codes from "=00" to "=33" in order, so index n holds n written as two digits.
     */
    public static final String[] frameCodes = new String[]{"=00", "=01", "=02", "=03", "=04", "=05", "=06", "=07", "=08", "=09",
            "=10", "=11", "=12", "=13", "=14", "=15", "=16", "=17", "=18", "=19", "=20", "=21", "=22", "=23", "=24", "=25", "=26",
            "=27", "=28", "=29", "=30", "=31", "=32", "=33"};

    /**
     * Colours are plain int values. colorPalette copies several of them when the class
     * initialises.
     */
    public static int colorTextDim = 3487555;

    public static int colorHighlight = 13811578;

    public static int colorBorder = 10653002;

    public static int colorBackground = 15327851;

    public static int colorWhite = 16777215;

    public static int colorAccent = 3266652;

    public static int colorSelected = 6152172;

    public static int colorDisabled = 4664878;

    public static int colorTitle = 16715786;

    public static int colorShadow = 655339;

    /**
     * Copied from fontHeight at initialisation. Changing it later does not change fontHeight.
     */
    public static int lineSpacing = fontHeight;

    public static int panelWidth = 110;

    public static int panelHeight = 40;

    /**
     * Entries that name other fields copy those values when this array is built. Later changes to
     * colorAccent, colorSelected, colorDisabled, colorTitle or colorBorder therefore do not reach
     * the palette, and ColorPalette.textColor is taken as it stands at that moment.
     */
    public static final int[] colorPalette = new int[]{16310033, 16711680, 12678432, 16715520, 4934475, 16777215, 3147014, colorAccent,
            colorSelected, colorDisabled, colorTitle, 3691870, ColorPalette.textColor, 3947580, 9009929, 28893, 10696174, 7590856, 16775065,
            colorBorder, 0, 16777215, 2031360, 28893, 10696174, -1, colorTitle, 3169377};
    public static final int[] greenPalette = new int[]{65280, 190722};

    public static final int[] rarityColors = new int[]{14327619, 16711680, 65280, 48384, 15436342, 8947848, 255, 14244550};

    /**
     * The first two entries repeat the first two entries of rarityColors.
     */
    public static final int[] statusColors = new int[]{14327619, 16711680, 16776960};
    public static final String[] markerPrefixes = new String[]{"s#", "#G", "#P"};

    public static Image smallBoxTop;

    public static Image selectBorderImage;

    public static Image boxImage;

    public static Image missionFontImage;

    public static Image effectImage;

    public static Image smallBoxTop1;

    public static Image smallBoxTop2;

    public static Image cloudImage;

    public static byte imageState = 0;

    public static Image bubbleArrow1;

    public static Image bubbleArrow2;

    public static Image bubbleArrow3;

    public static Image levelUpImage;

    public static Image numBigImage;

    public static Image normalNumImage;

    public static Image coinImage;

    public static Image defaultAttackImage;

    public static Image selectDownImage;

    public static Image happinessImage;

    public static Image extraImage;

    public static Image workIconImage;

    public static Image headBoxImage;

    public static Image quickBarImage;

    public static Image quickBar2Image;

    public static Image selectedFontImage;

    public static Image nineSliceImage;

    public static Image buttonNineSlice;

    public static Image yinchangImage;

    public static Image loadingBallImage;

    public static Image teamLeaderImage;

    /**
     * Three small-digit strips filled by loadGameImages from the red, blue and green files, at
     * indexes 0, 1 and 2. unloadGameImages clears all three.
     */
    public static Image[] numSmallImages = new Image[3];

    public static Image[] frameImages = new Image[8];

    public static Image[] iconImages = new Image[8];

    public static Image auxImage;

    public static boolean isImagesLoaded = false;

    /**
     * Only index 0 is loaded and cleared by the methods here.
     */
    public static Image[] faceImages = new Image[2];

    /**
     * The reference is final, so the thirty slots can be refilled but the array itself is never
     * replaced.
     */
    public static final Image[] effectFrames = new Image[30];

    public static SpriteSheet imageLoader;

    public static Image smapFrameImage;

    public static Image dialogTopImage;

    public static Image btbjImage;

    public static Image baojiImage;

    public static Image chaizhaoImage;

    public static Image missImage;

    public static Image dikangImage;

    public static Image xishouImage;

    public static Image huomianImage;

    public static Image xieliImage;

    public static Image spareBattleImage;

    public static Image spareBattleImage2;

    public static Image logoImage;

    public static Image mailIcon2;

    public static Image mailIcon0;

    public static Image mailIcon1;

    public static Image mailIcon3;

    public static Image gameImage;

    public static Image menuLogoImage;

    public static Image fontLightImage;

    public static Image loginImage;

    public static Image noMoneyImage;

    public static Image backImage;

    public static Image snowImage;

    public static Image mainMenuFontImage;

    public static Image loginItemImage;

    public static final Random random = new Random();

    public static final int[] statusPalette = new int[]{14202742, 2031360, 16711680, 15324160};

    /**
     * Half the CJK character width measured above.
     */
    public static final int centerX = charWidth >> 1;

    /**
     * 28 pixels plus half the font height. With a 16-pixel font this is 28 + 8 = 36.
     */
    public static final int centerY = 28 + (fontHeight >> 1);

    /**
     * Five rows of four frame indexes. Rows 2 to 4 are identical in frameIndexTable2. The two
     * tables differ only in rows 0 and 1, and row 0 here equals row 1 there.
     */
    public static final int[][] frameIndexTable = new int[][]{{6, 7, 18, 19}, {0, 1, 2, 3}, {20, 21, 8, 9}, {8, 9, 12, 13},
            {16, 17, 18, 19}};

    public static final int[][] frameIndexTable2 = new int[][]{{0, 1, 4, 5}, {6, 7, 18, 19}, {20, 21, 8, 9}, {8, 9, 12, 13},
            {16, 17, 18, 19}};

    /**
     * Eight rows of four frame slots. A -1 means no frame in that position, and it appears only in
     * rows 0 and 1.
     */
    public static final int[][] frameSlotMap = new int[][]{{-1, 0, 1, -1}, {-1, 2, 3, -1}, {4, 5, 6, 7}, {4, 5, 8, 9}, {10, 11, 12, 13},
            {14, 15, 2, 3}, {14, 15, 17, 18}, {14, 16, 19, 20}};

    public static final int[] qualityColors = new int[]{16711680, 16763904, 255, 65280, 16753920, 10696174, 16777215, 5};

    public static GameScreen2 mainScreen;

    public static int currentTab = 0;

    public static int[] levelCounters = new int[5];

    /**
     * Five spacing values. Index 0 is zero, entries 1 and 4 are both 38, and entries 2 and 3 are
     * both 44.
     */
    public static final byte[] spacingTable = {0, 38, 44, 44, 38};

    public static int layoutMode = 2;

    static {
        byte[] layoutOffsets = {4, 0, 0, 6, 5, 9, 10, 11, 16, 11, 23, 11, 27, 9, 32, 6, 28, 0};
        // Each row is {equipment slot, x, y}. The first box stands alone at y 90. Pairs then
        // follow in the x 18 and x 118 columns, stepping y by 25 down to 215. So {6, 118, 140}
        // puts slot 6 in the right column of the third line.
        equipSlotLayout = new int[][] {{4, 18, 90}, {0, 18, 115}, {5, 118, 115}, {1, 18, 140}, {6, 118, 140}, {7, 18, 165},
                {2, 118, 165}, {3, 18, 190}, {12, 118, 190}, {8, 18, 215}, {10, 118, 215}};
        // Eleven names, one per row of equipSlotLayout, in the same order.
        equipSlotNames = new String[] {"Arms", "\u0110\u1ea7u", "Vai", "Ng\u1ef1c", "C\u1ed5 tay", "D\u00e2y l\u01b0ng", "Ch\u00e2n",
                "Gi\u00e0y", "Cloak", "V\u00f2ng", "Ph\u1ee5 ki\u1ec7n"};
        byte[] equipSlotOrder = {4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10};
        String[] bindStateLabels = {"Ch\u01b0a cam k\u1ebft v\u1eadt li\u1ec7u", "R\u00e0ng bu\u1ed9c v\u1eadt ch\u1ea5t",
                "Kh\u00f4ng quan tr\u1ecdng"};
        String[] holeLabels = {"Red tr\u1ed1ng l\u1ed7", "M\u00e0u v\u00e0ng c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o l\u1ed7",
                "Tr\u1ed1ng m\u00e0u xanh l\u1ed7", "Green tr\u1ed1ng l\u1ed7", "Orange tr\u1ed1ng l\u1ed7",
                "M\u00e0u t\u00edm c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o l\u1ed7",
                "M\u00e0u s\u1ea3n ph\u1ea9m n\u00e0o l\u1ed7"};
        String[] shortHoleLabels = {"H\u1ed3ng K\u00f4ng", "Wong K\u00f4ng", "M\u00e0u xanh l\u1ed7",
                "M\u00e0u xanh l\u00e1 c\u00e2y K\u00f4ng", "Orange K\u00f4ng", "M\u00e0u t\u00edm l\u1ed7",
                "Choi K\u00f4ng"};
    }

    /**
     * True for exactly the seven codes 2, 4, 5, 16, 17, 18 and 19. Any other code, including
     * negative ones, gives false.
     */
    public static final boolean isTypeAllowed(final byte type) {
        if ((type == 4) || (type == 19) || (type == 16) || (type == 17) || (type == 18) || (type == 2) || (type == 5)) {
            return true;
        }
        return false;
    }

    public static String getVersion() {
        String v = new StringBuffer().append("").append("1.").toString();
        v = new StringBuffer().append(v).append("02").toString();
        v = new StringBuffer().append(v).append(".").toString();
        v = new StringBuffer().append(v).append("02").toString();
        v = new StringBuffer().append(v).append(".").toString();
        v = new StringBuffer().append(v).append(50).toString();
        return v;
    }

    /**
     * Any status above 10 unlocks without looking at the bit. Otherwise the answer comes from
     * GameUtil.isBitSet on playerLevel and bitIndex, so a status of exactly 10 still depends on
     * the bit.
     */
    public static boolean isUnlocked(final int bitIndex, final short status) {
        if (status > 10) {
            return true;
        }
        return GameUtil.isBitSet(playerLevel, bitIndex);
    }

    /**
     * tabIndex is not checked and must be 0 to 2, or the array access throws. A slotIndex past the
     * row's end returns quietly and leaves both the flag and the label unchanged. Because the
     * label is written into the shared slotLabels, the text shown and the flag stay in step.
     */
    public static void setSlotEnabled(final byte tabIndex, final byte slotIndex, final boolean enabled) {
        if (slotIndex >= slotEnabledTable[tabIndex].length) {
            return;
        }
        slotEnabledTable[tabIndex][slotIndex] = enabled;
        slotLabels[tabIndex][slotIndex][1] = enabled ? "M\u01a1\u0309" : "\u0110\u00f3ng";
    }

    /**
     * Two slots hold a number rather than on or off. Tab 1 slot 6 stores value in
     * GameScreen2.defaultColumns and shows it as digits. Tab 2 slot 7 picks one of three level
     * labels, so value must be 0 to 2 there. Every other slot is a switch: setSlotValue(0, 3, 1)
     * enables slot 3 of tab 0, and any value other than 1 disables it.
     */
    public static void setSlotValue(final byte tabIndex, final byte slotIndex, final byte value) {
        if ((tabIndex == 1) && (slotIndex == 6)) {
            GameScreen2.defaultColumns = value;
            slotLabels[tabIndex][slotIndex][1] = String.valueOf(value);
        } else if ((tabIndex == 2) && (slotIndex == 7)) {
            final String[] hardnessLabels = {"Cao", "Trong", "Th\u1ea5p"};
            slotLabels[tabIndex][slotIndex][1] = hardnessLabels[value];
            GameScreen2.difficultyLevel = value;
        } else {
            setSlotEnabled(tabIndex, slotIndex, value == 1);
        }
    }

    /**
     * No bounds check, unlike setSlotEnabled, so a slot index past the end of the row throws.
     */
    public static boolean isSlotEnabled(final byte tabIndex, final byte slotIndex) {
        return slotEnabledTable[tabIndex][slotIndex];
    }

    /**
     * A linear search over typeCodes that returns the position of the first match. Type 2 gives 3,
     * and a type not in the table gives -1.
     */
    public static byte indexOfType(final byte type) {
        byte idx = -1;
        for (byte i = 0; i < typeCodes.length; i += 1) {
            if (typeCodes[i] == type) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Loads the images shared by the login and game screens, including the dialog top and
     * FrameRenderer's menu images. unloadGameImages clears smallBoxTop, smallBoxTop1,
     * smallBoxTop2, cloudImage, yinchangImage, loadingBallImage and selectBorderImage. This method
     * must therefore run again before any of them is drawn after such an unload.
     */
    public static void loadCommonImages() {
        normalNumImage = GameUtil.loadImage("/ui/normalNum.png");
        GameUtil.loadImage("/ui/commandimg.png");
        smallBoxTop1 = GameUtil.loadImage("/ui/smallBoxTop1.png");
        smallBoxTop2 = GameUtil.loadImage("/ui/smallBoxTop2.png");
        smallBoxTop = GameUtil.loadImage("/ui/smallBoxTop.png");
        cloudImage = GameUtil.loadImage("/ui/yunwen.png");
        logoImage = GameUtil.loadImage("/logo_t4game.png");
        btbjImage = GameUtil.loadImage("/ui/btbj.png");
        loadDialogTopImage();
        yinchangImage = GameUtil.loadImage("/ui/yinchang.png");
        loadingBallImage = GameUtil.loadImage("/ui/loadingball.png");
        selectBorderImage = GameUtil.loadImage("/ui/xuanzebian.png");
        FrameRenderer.getInstance().loadMenuImages();
        fontLightImage = GameUtil.loadImage("/fontlight.png");
    }

    /**
     * Loads the pre-login menu and login screen images. unloadMenuImages clears all of them except
     * snowImage.
     */
    public static void loadMenuImages() {
        gameImage = GameUtil.loadImage("/gameImage.png");
        menuLogoImage = GameUtil.loadImage("/menu_logo.png");
        loginImage = GameUtil.loadImage("/login.png");
        noMoneyImage = GameUtil.loadImage("/nomoney.png");
        backImage = GameUtil.loadImage("/back.png");
        mainMenuFontImage = GameUtil.loadImage("/Main_menuFont.png");
        loginItemImage = GameUtil.loadImage("/login_item.png");
        snowImage = GameUtil.loadImage("/snow.png");
    }

    public static void unloadMenuImages() {
        gameImage = null;
        menuLogoImage = null;
        loginImage = null;
        noMoneyImage = null;
        backImage = null;
        mainMenuFontImage = null;
        loginItemImage = null;
    }

    /**
     * Also called from loadCommonImages. Reloading the dialog top on its own needs only this call.
     */
    public static void loadDialogTopImage() {
        dialogTopImage = GameUtil.loadImage("/ui/dialogtopimg.png");
    }

    /**
     * The field ends up null whether or not the check passes.
     */
    public static void releaseEffectImage() {
        if (effectImage != null) {
            effectImage = null;
        }
    }

    /**
     * Clears effectImage through releaseEffectImage, then the login item image and the logo loaded
     * by loadCommonImages.
     */
    public static void releaseLoginImages() {
        releaseEffectImage();
        loginItemImage = null;
        loginItemImage = null;
        logoImage = null;
    }

    /**
     * Does nothing when load is false. Clearing goes through releaseSelectedFont.
     */
    public static void loadSelectedFont(final boolean load) {
        if (load) {
            selectedFontImage = GameUtil.loadImage("/ui/selectedFont.png");
        }
    }

    public static void releaseSelectedFont(final boolean release) {
        selectedFontImage = null;
    }

    /**
     * true loads the coin strip and false drops it. loadGameImages also loads this strip and
     * unloadGameImages leaves it in place, so calling this with false is the way to release it.
     */
    public static void setCoinImageLoaded(final boolean load) {
        if (load) {
            coinImage = GameUtil.loadImage("/ui/coin.png");
            return;
        }
        coinImage = null;
    }

    /**
     * Loads the in-game images, calls EffectLoader.load between the battle text images and the
     * coin strip, and ends with FrameRenderer's bubble image. onConnected calls this method when
     * the first game connection opens.
     */
    public static void loadGameImages() {
        faceImages[0] = GameUtil.loadImage("/ui/face1.png");
        numSmallImages[0] = GameUtil.loadImage("/ui/numSmallImgRed.png");
        numSmallImages[1] = GameUtil.loadImage("/ui/numSmallImgBlue.png");
        numSmallImages[2] = GameUtil.loadImage("/ui/numSmallImgGreen.png");
        nineSliceImage = GameUtil.loadImage("/ui/9.png");
        buttonNineSlice = GameUtil.loadImage("/ui/botton9.png");
        defaultAttackImage = GameUtil.loadImage("/ui/defaulAttack.png");
        missImage = GameUtil.loadImage("/ui/Rmiss.png");
        levelUpImage = GameUtil.loadImage("/ui/Rlevelup.png");
        dikangImage = GameUtil.loadImage("/ui/Rdikang.png");
        xishouImage = GameUtil.loadImage("/ui/Rxishou.png");
        huomianImage = GameUtil.loadImage("/ui/Rhuomian.png");
        numBigImage = GameUtil.loadImage("/ui/numBig.png");
        selectDownImage = GameUtil.loadImage("/ui/selectDown.png");
        FacePanel.faceImage = GameUtil.loadImage("/ui/faceImage.png");
        boxImage = GameUtil.loadImage("/ui/box.png");
        missionFontImage = GameUtil.loadImage("/ui/MissionFont.png");
        smapFrameImage = GameUtil.loadImage("/ui/smapframe.png");
        workIconImage = GameUtil.loadImage("/ui/work_icon.png");
        headBoxImage = GameUtil.loadImage("/ui/headBox.png");
        quickBarImage = GameUtil.loadImage("/ui/quickbardec.png");
        quickBar2Image = GameUtil.loadImage("/ui/quickbardec2.png");
        teamLeaderImage = GameUtil.loadImage("/ui/teamleader.png");
        baojiImage = GameUtil.loadImage("/ui/Rbaoji.png");
        chaizhaoImage = GameUtil.loadImage("/ui/Rchaizhao.png");
        xieliImage = GameUtil.loadImage("/ui/Rxieli.png");
        EffectLoader.load();
        coinImage = GameUtil.loadImage("/ui/coin.png");
        // Split the 8x8 mail icon strip into separate frames
        Image mailIcons;
        // Image.createImage with a region copies one 8x8 cell of the strip, and transform 0
        // applies none. The four cells sit side by side at x 0, 8, 16 and 24, so mailIcon3 is the
        // cell at x 24.
        mailIcon0 = Image.createImage(mailIcons = GameUtil.loadImage("/ui/email_icon.png"), 0, 0, 8, 8, 0);
        mailIcon1 = Image.createImage(mailIcons, 8, 0, 8, 8, 0);
        mailIcon2 = Image.createImage(mailIcons, 16, 0, 8, 8, 0);
        mailIcon3 = Image.createImage(mailIcons, 24, 0, 8, 8, 0);
        happinessImage = GameUtil.loadImage("/happiness.png");
        bubbleArrow1 = GameUtil.loadImage("/bubble_arrow1.png");
        bubbleArrow2 = GameUtil.loadImage("/bubble_arrow2.png");
        bubbleArrow3 = GameUtil.loadImage("/bubble_arrow3.png");
        FrameRenderer.getInstance().loadBubbleImage();
    }

    /**
     * Drops the in-game images, along with several of those loaded by loadCommonImages, and sets
     * isImagesLoaded to false. coinImage, the four mail icons, teamLeaderImage and dialogTopImage
     * are left as they are.
     */
    public static void unloadGameImages() {
        faceImages[0] = null;
        numSmallImages[0] = null;
        numSmallImages[1] = null;
        numSmallImages[2] = null;
        yinchangImage = null;
        loadingBallImage = null;
        nineSliceImage = null;
        buttonNineSlice = null;
        defaultAttackImage = null;
        levelUpImage = null;
        dikangImage = null;
        xishouImage = null;
        huomianImage = null;
        numBigImage = null;
        selectDownImage = null;
        FacePanel.faceImage = null;
        baojiImage = null;
        missImage = null;
        chaizhaoImage = null;
        xieliImage = null;
        spareBattleImage = null;
        spareBattleImage2 = null;
        boxImage = null;
        missionFontImage = null;
        smapFrameImage = null;
        quickBarImage = null;
        selectBorderImage = null;
        workIconImage = null;
        headBoxImage = null;
        quickBar2Image = null;
        smallBoxTop1 = null;
        smallBoxTop2 = null;
        smallBoxTop = null;
        cloudImage = null;
        isImagesLoaded = false;
        happinessImage = null;
        bubbleArrow1 = null;
        bubbleArrow2 = null;
        bubbleArrow3 = null;
    }

    /** Update link sent with a login reply of result 2 or 3. */
    public static String downloadUrl = "";

    /** Session key from the login server's reply 23, sent back with every login request. */
    public static String sessionKey = "";

    /** Zero until the device and version have been reported (request 23). */
    public static int updateState = 0;

    /** Set when the login server bound a generated account (reply -39 or -13). */
    public static boolean accountBound = false;

    /** Account flag read with the server list. */
    public static boolean accountFlag = false;

    /** Set by a quick or automatic login; the next server list selects its first row. */
    public static boolean autoLogin = false;

    /** Server code of the game server chosen by a quick login (reply -22). */
    public static int serverCode = 0;

    /**
     * Starts as a one-element array holding an empty string, so index 0 can be read before
     * anything else is stored.
     */
    public static String[] serverInfo = new String[]{""};

    /** Star-rating strip /xing.png, 11x12 cells; loaded on first use by UiPainter. */
    public static Image emptyImage;

    /** Outfit position icons /ui/outfitPos.png, 16x16 cells; loaded by CraftScreen. */
    public static Image tempImage;

    /**
     * The role chosen on the role screen, as text: [0] role id, then name, occupation, gender and
     * level at the indexes below. Filled before the world is entered (GameContext.showScreen(17)).
     */
    public static String[] roleInfo = new String[5];
    /**
     * Index constants into roleInfo. Index 0, the role id, has no constant of its own.
     */
    public static final byte roleNameIndex = 1;
    public static final byte roleOccupationIndex = 2;
    public static final byte roleGenderIndex = 3;
    public static final byte roleLevelIndex = 4;

    /** Tree menu branch icons /ui/unfolded.png and /ui/folded.png; loaded and released by TreeMenu. */
    public static Image unfoldedIcon;

    public static Image foldedIcon;

    /** Core animation set obj/2000, pinned by ResourceStore.loadCoreImages. */
    public static SpriteSet coreObject;

    // User settings saved in the "userinfo" record store by ResourceStore.saveUserInfo, in this
    // order after fieldValues[0..2] and selectedItem.
    public static byte savedOption = 0;
    public static String userLabel = "";
    public static String userDetail = "";
    /** Device model type chosen by the player; reset to 0 when the saved record is short. */
    public static byte modelType = 0;
    public static int savedValue = 0;

    /** First-map byte of the current account, read from "firstinfo" by ResourceStore.loadFirstInfo. */
    public static byte firstMap = 0;

    /**
     * Runs once, when the first game server connection of the session opens (NetConnection):
     * loads the in-game images and pins the core sheet and animation set the world draws with.
     */
    public static void onConnected() {
        loadGameImages();
        ResourceStore.loadCoreImages();
    }

    /**
     * Pet species names, indexed by the pet's category id minus 100 (wrapping past the end), so
     * category 103 is the fourth species.
     */
    public static final String[] speciesNames = {"Thú", "Chim", "Côn trùng", "Cá", "Linh thú"};

    /**
     * The equipment page (BagScreen, page 182): {equipment slot, x, y} of each slot's box in the
     * order the page lists them, and the slot names in the same order.
     */
    public static int[][] equipSlotLayout;
    /**
     * Like equipSlotLayout, this is filled by the static block above. Static initialisers run in
     * textual order, so adding an initialiser to either declaration would replace the values the
     * block stored.
     */
    public static String[] equipSlotNames;
}

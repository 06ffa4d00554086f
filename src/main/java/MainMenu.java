import javax.microedition.lcdui.Graphics;

/**
 * The in-game main menu (GameScreen2 state 11, "Danh mục chính"): nine numbered categories, each
 * a feature or a second-level list of features, drawn like the other screens. The left soft key
 * on the world view opens it; the back key of every feature screen returns to it, on the entry
 * that opened the screen. Choosing a feature calls GameContext.openFeature with its id below.
 *
 * Keys: up and down move, the number keys 1 to 9 move to that entry (the guide moves it the same
 * way, GameScreen2.showPage with the key code), fire and the left soft key open it, the right soft
 * key goes back a level and from the top level to the world.
 */
public final class MainMenu {
    /** Feature ids (GameContext.openFeature). */
    public static final int MISSIONS = 1;
    public static final int BAG = 2;
    public static final int EQUIPMENT = 3;
    public static final int MAIL = 4;
    public static final int SETTINGS = 5;
    public static final int PETS = 6;
    public static final int CRAFTING = 7;
    public static final int SYNTHESIS = 8;
    public static final int GEM_INLAY = 9;
    public static final int QI = 10;
    public static final int MERIDIANS = 11;
    public static final int MENTAL_ARTS = 12;
    public static final int FAMILY = 13;
    public static final int GANG = 14;
    public static final int GANG_WAR = 15;
    public static final int CITY_WAR = 16;
    public static final int ARENA_BETS = 17;
    public static final int AWARD = 18;
    public static final int GOALS = 19;
    public static final int TREASURE = 20;
    public static final int RECHARGE = 21;
    /** The title, chat channel and system menus (SpriteAnimator2 modes 0, 1 and 2). */
    public static final int TITLES = 22;
    public static final int CHANNELS = 23;
    public static final int COMMANDS = 24;

    /**
     * The categories in menu order. Their places follow the guide's texts ("3. pets", "4." with
     * "1. Qui kinh", "5." missions, "8. Ba lô" with "2. Thiết bị", "9." with "2. Thiết lập").
     */
    static final String[] CATEGORIES = {"Xã hội", GameResources.menuLabels[2], MenuData.categoryNames[17],
            "Tu luyện", MenuData.categoryNames[0], "Chế tạo", MenuData.categoryNames[12], "Ba lô", "Hệ thống"};
    /** Features of each category; a category with one feature opens it at once. */
    static final int[][] FEATURES = {{FAMILY, GANG, GANG_WAR, CITY_WAR}, {ARENA_BETS, AWARD, GOALS, TREASURE},
            {PETS}, {MERIDIANS, MENTAL_ARTS, QI}, {MISSIONS}, {CRAFTING, SYNTHESIS, GEM_INLAY}, {MAIL},
            {BAG, EQUIPMENT}, {RECHARGE, SETTINGS, TITLES, CHANNELS, COMMANDS}};
    /** Names of the features, by id (index 0 unused). */
    static final String[] NAMES = {null, MenuData.categoryNames[0], "Ba lô", MenuData.categoryNames[9],
            MenuData.categoryNames[12], "Thiết lập", MenuData.categoryNames[17], "Kỹ năng sống", "Tổng hợp",
            "Khảm đá quý", "Lianqi", MenuData.categoryNames[19], "Võ tim", "Gia đình", "Băng đảng", "Gang Wars",
            "City chiến tranh", "Đặt cược", "Phần thưởng", "Về mục tiêu thứ 7", "Treasure House",
            GameResources.menuLabels[5], "Danh hiệu", "Kênh phát biểu", "Lệnh hệ thống"};

    private GameContext game;
    /** 0: the categories are listed, 1: the features of category. */
    int level;
    /** Selected category, and the selected feature in it. */
    int category;
    int row;

    public MainMenu(GameContext game) {
        this.game = game;
    }

    /** Shows the top level again (the menu is entered from the world). */
    public final void reset() {
        level = 0;
    }

    public final void paint(Graphics g) {
        int count = level == 0 ? CATEGORIES.length : FEATURES[category].length;
        int selected = level == 0 ? category : row;
        UiPainter.drawHeaderScreen(level == 0 ? GameResources.menuLabels[3] : CATEGORIES[category], g);
        int step = GameResources.fontHeight + 10;
        int visible = (296 - 36) / step;
        int first = selected >= visible ? selected - visible + 1 : 0;
        for (int i = first; i < count && i < first + visible; i++) {
            int y = 36 + (i - first) * step;
            String name = level == 0 ? CATEGORIES[i] : NAMES[FEATURES[category][i]];
            boolean focused = i == selected;
            UiPainter.drawPanelFrame(10, y, 216, step - 6, focused ? 7232059 : -1, g);
            UiPainter.drawTextLine((i + 1) + ". " + name, 18, y + 2, Graphics.TOP | Graphics.LEFT, -1,
                    focused ? ColorPalette.frameColor : 7590856, g);
        }
        UiPainter.drawScrollbar(count, visible, selected, 240, 28, 268, g);
    }

    public final void handleKey(int key) {
        int count = level == 0 ? CATEGORIES.length : FEATURES[category].length;
        int selected = level == 0 ? category : row;
        switch (key) {
            case -1:
                selected = selected == 0 ? count - 1 : selected - 1;
                break;
            case -2:
                selected = selected == count - 1 ? 0 : selected + 1;
                break;
            case -5:
            case -6:
                if (level == 1) {
                    game.openFeature(FEATURES[category][row]);
                } else if (FEATURES[category].length == 1) {
                    game.openFeature(FEATURES[category][0]);
                } else {
                    level = 1;
                    row = 0;
                }
                return;
            case -7:
                if (level == 1) {
                    level = 0;
                } else {
                    game.screen.switchState((short) 10, true);
                }
                return;
            default:
                // '1' to '9': the entry of that number, or the last one when there are fewer.
                if (key >= 49 && key <= 57) {
                    selected = Math.min(key - 49, count - 1);
                }
                break;
        }
        if (level == 0) {
            category = selected;
        } else {
            row = selected;
        }
    }
}

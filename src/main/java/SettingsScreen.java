import javax.microedition.lcdui.Graphics;

import app.game.data.ChoiceOptions;

/**
 * The settings (page 184): the three tabs of GameResources.slotEnabledTable (ChoiceOptions.choices)
 * with their rows' labels and values (GameResources.slotLabels). Left and right change the tab, up
 * and down the row; fire or the left soft key turns the row on or off, or steps its value (tab 1
 * row 6 the chat line count 1 to 5, tab 2 row 7 the name display level). Each change is kept in
 * RMS at once (ResourceStore.saveSettings) and read back at the next start. The right soft key
 * goes back to the main menu.
 */
public final class SettingsScreen {
    public static final short PAGE = 184;

    private final GameContext game;
    byte tab;
    byte row;

    SettingsScreen(GameContext game) {
        this.game = game;
    }

    public final void open() {
        tab = 0;
        row = 0;
        game.screen.switchState(PAGE, true);
    }

    public final void paint(Graphics g) {
        UiPainter.drawScreenWithHeader(MainMenu.NAMES[MainMenu.SETTINGS], GameResources.menuLabels[26], GameResources.menuLabels[1], g);
        for (int i = 0; i < ChoiceOptions.choices.length; i++) {
            int x = 6 + i * 76;
            UiPainter.drawPanelFrame(x, 32, 72, GameResources.fontHeight + 4, i == tab ? 7232059 : -1, g);
            UiPainter.drawTextLine(ChoiceOptions.choices[i], x + 36, 34, Graphics.HCENTER | Graphics.TOP, -1,
                    i == tab ? ColorPalette.frameColor : 7590856, g);
        }
        String[][] rows = GameResources.slotLabels[tab];
        int step = GameResources.fontHeight + 6;
        for (int i = 0; i < rows.length; i++) {
            int y = 40 + GameResources.fontHeight + 8 + i * step;
            boolean focused = i == row;
            UiPainter.drawPanelFrame(6, y, 228, step - 2, focused ? 7232059 : -1, g);
            int color = focused ? ColorPalette.frameColor : 14327619;
            UiPainter.drawTextLine(rows[i][0], 12, y + 2, 20, -1, color, g);
            UiPainter.drawTextLine(rows[i][1], 228, y + 2, Graphics.RIGHT | Graphics.TOP, -1, color, g);
        }
    }

    public final void handleKey(int key) {
        int count = GameResources.slotEnabledTable[tab].length;
        switch (key) {
            case -1:
                row = (byte) ((row + count - 1) % count);
                break;
            case -2:
                row = (byte) ((row + 1) % count);
                break;
            case -3:
            case -4:
                tab = (byte) ((tab + (key == -4 ? 1 : 2)) % 3);
                row = 0;
                break;
            case -5:
            case -6:
                change(tab, row);
                ResourceStore.saveSettings();
                break;
            case -7:
                game.screen.switchState((short) 11, true);
                break;
            default:
                break;
        }
    }

    /** Turns a row on or off, or steps a value row; tab 0 row 0 is the music. */
    static void change(byte tab, byte row) {
        if (tab == 1 && row == 6) {
            GameResources.setSlotValue(tab, row, (byte) (GameScreen2.defaultColumns % 5 + 1));
        } else if (tab == 2 && row == 7) {
            GameResources.setSlotValue(tab, row, (byte) ((GameScreen2.difficultyLevel + 1) % 3));
        } else {
            GameResources.setSlotEnabled(tab, row, !GameResources.isSlotEnabled(tab, row));
        }
        Platform.musicEnabled = GameResources.isSlotEnabled((byte) 0, (byte) 0);
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * The commands of one main menu feature (family, gang, gang war, city war), shown as in-game
 * state 18: the state the family and gang views go back to when they close. Drawn like MainMenu;
 * fire or the left soft key runs the command under the cursor (GameContext.runFeatureCommand),
 * the number keys 1 to 9 move to that row, the right soft key goes back to the main menu.
 */
public final class FeatureMenu {
    private GameContext game;
    /** MainMenu feature id the commands belong to. */
    final int feature;
    private String[] labels;
    private short[] commands;
    int row;

    public FeatureMenu(GameContext game, int feature, String[] labels, short[] commands) {
        this.game = game;
        this.feature = feature;
        this.labels = labels;
        this.commands = commands;
    }

    public final void paint(Graphics g) {
        UiPainter.drawHeaderScreen(MainMenu.NAMES[feature], g);
        int step = GameResources.fontHeight + 10;
        for (int i = 0; i < labels.length; i++) {
            int y = 36 + i * step;
            boolean focused = i == row;
            UiPainter.drawPanelFrame(10, y, 216, step - 6, focused ? 7232059 : -1, g);
            UiPainter.drawTextLine((i + 1) + ". " + labels[i], 18, y + 2, Graphics.TOP | Graphics.LEFT, -1,
                    focused ? ColorPalette.frameColor : 7590856, g);
        }
        UiPainter.drawPairedFooter((byte) 0, (byte) 1, g);
    }

    public final void handleKey(int key) {
        switch (key) {
            case -1:
                row = row == 0 ? labels.length - 1 : row - 1;
                break;
            case -2:
                row = row == labels.length - 1 ? 0 : row + 1;
                break;
            case -5:
            case -6:
                game.runFeatureCommand(feature, commands[row]);
                break;
            case -7:
                game.screen.switchState((short) 11, true);
                break;
            default:
                if (key >= 49 && key < 49 + labels.length) {
                    row = key - 49;
                }
                break;
        }
    }
}

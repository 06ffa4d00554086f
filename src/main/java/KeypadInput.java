import javax.microedition.lcdui.Graphics;

import app.game.data.ChoiceOptions;

/**
 * In-canvas text input of GameScreen2.openChannel while nativeInputMode is 0: a box at the bottom
 * of the screen, typed into on the phone keypad through the shared TextInput
 * (GameController.getDataStore(): letters by multi-tap, MultiTapKeys; digits, DigitMapper). While
 * it is open it takes every key: fire or the left soft key confirms, the right soft key deletes
 * the character before the cursor or, with nothing typed, closes the box; left and right move the
 * cursor, '#' switches between letters and digits, and on a chat line up and down bring back the
 * lines sent last (RecentSendHistory). The confirmed text goes to GameContext.submitText.
 */
public final class KeypadInput implements TextCallback {
    private static final int MAX_LENGTH = 60;
    /** Width of the text field in pixels. */
    private static final int FIELD_WIDTH = 228;

    private final GameContext game;
    private TextInput input;
    /** The box is on screen and takes the keys. */
    public boolean open;
    private int purpose;
    private boolean secret;
    private String target;
    private int channel;
    /** Text typed so far, as TextInput hands it over after each key. */
    public String text = "";
    private boolean digits;
    /** Entry of RecentSendHistory shown, -1 while the player types a new line. */
    private int historyIndex;
    private int frame;

    public KeypadInput(GameContext game) {
        this.game = game;
    }

    /** Opens the box for purpose (see GameScreen2.openChannel), empty, typing letters. */
    public final void open(int purpose, boolean secret, String target, int channel) {
        this.purpose = purpose;
        this.secret = secret;
        this.target = target;
        this.channel = channel;
        input = GameController.getDataStore();
        input.clear();
        input.setAlphaMode();
        input.setMaxLength(MAX_LENGTH);
        input.acceptKeys = true;
        input.listener = this;
        input.enabled = true;
        text = "";
        digits = false;
        historyIndex = -1;
        open = true;
    }

    public final void accept(String text) {
        this.text = text;
    }

    public final void handleKey(int key) {
        switch (key) {
            case -5:
            case -6:
                close();
                if (!TextUtil.isBlank(text)) {
                    game.submitText(purpose, text, target, channel);
                }
                return;
            case -7:
                if (text.length() == 0) {
                    close();
                    return;
                }
                // TextInput's delete key.
                key = -8;
                break;
            case 35:
                digits = !digits;
                if (digits) {
                    input.setNumericMode();
                } else {
                    input.setAlphaMode();
                }
                return;
            case -1:
            case -2:
                String[] sent = RecentSendHistory.getInstance().getEntries();
                if (purpose == 2 && sent != null) {
                    // Up goes back to older lines, down to newer ones.
                    if (key == -1) {
                        historyIndex = historyIndex == -1 ? sent.length - 1 : Math.max(0, historyIndex - 1);
                    } else if (historyIndex != -1) {
                        historyIndex = Math.min(sent.length - 1, historyIndex + 1);
                    }
                    if (historyIndex != -1) {
                        text = sent[historyIndex];
                        input.setText(text);
                    }
                }
                return;
            default:
                break;
        }
        input.handleKey(key);
    }

    private void close() {
        open = false;
        input.clear();
        input.enabled = false;
        input.listener = null;
    }

    /** Draws the box over the bottom of the screen and advances TextInput's multi-tap timer. */
    public final void paint(Graphics g) {
        if (!open) {
            return;
        }
        input.tick();
        frame++;
        int lineHeight = GameResources.fontHeight;
        int top = 296 - (lineHeight << 1) - 10;
        UiPainter.drawButtonFrame(g, 0, top, 240, (lineHeight << 1) + 10);
        String title = "";
        if (purpose == 2) {
            title = "[" + ChoiceOptions.names[target == null ? channel : ChatLog.PRIVATE_CHANNEL] + "]" + (target == null ? "" : target);
        }
        UiPainter.drawTextLine(title, 6, top + 3, 20, -1, 0xFCFF00, g);
        UiPainter.drawTextLine(digits ? "123" : "abc", 234, top + 3, 24, -1, 0xC7B299, g);
        int fieldTop = top + lineHeight + 5;
        g.setColor(0);
        g.fillRect(4, fieldTop, FIELD_WIDTH + 4, lineHeight + 2);
        String shown = text;
        if (secret) {
            StringBuffer mask = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                mask.append('*');
            }
            shown = mask.toString();
        }
        int cursor = input.getCursorPos() > shown.length() ? shown.length() : input.getCursorPos();
        int cursorX = GameResources.smallFont.stringWidth(shown.substring(0, cursor));
        // A long line scrolls left so that the cursor stays in the field.
        int scroll = cursorX > FIELD_WIDTH - 2 ? cursorX - FIELD_WIDTH + 2 : 0;
        g.setClip(6, fieldTop, FIELD_WIDTH, lineHeight + 2);
        UiPainter.drawTextLine(shown, 6 - scroll, fieldTop + 1, 20, -1, 0xFFFFFF, g);
        if ((frame & 4) == 0) {
            g.setColor(0xFFFFFF);
            g.drawLine(6 + cursorX - scroll, fieldTop + 1, 6 + cursorX - scroll, fieldTop + lineHeight);
        }
        g.setClip(0, 0, 240, 320);
        UiPainter.drawFooterButtons(purpose == 2 ? "G\u1eedi" : GameResources.menuLabels[0],
                text.length() == 0 ? GameResources.menuLabels[1] : "X\u00f3a", g);
    }
}

/*
 * Draws a boxed text-entry field and links it to the shared input store from
 * GameController.getDataStore(). setFocus(true) binds the store to this field with its length
 * limit, its text, and numeric or alpha mode. setFocus(false) detaches it through releaseInput,
 * and accept, the TextCallback method, takes new text in. paint ticks the store every frame and
 * draws the text either sliding or masked with asterisks.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class InputField extends Component implements TextCallback {
    /**
     * 0 sends keys to the input store and lets accept change the text; any other value only moves
     * focus.
     */
    private byte state = 0;
    /**
     * 2 masks the text with asterisks; 0 puts the store in numeric mode on focus, other values in
     * alpha mode.
     */
    byte inputType = 1;
    public byte fieldKind;
    String text = "";
    /**
     * Counts paints since a masked field last grew. accept sets it to 0 and paint adds 1 up to 40;
     * below 40 the newest character shows in clear.
     */
    private byte visibleWidth = 40;
    /**
     * Eighteen asterisks; paint takes prefixes of it as long as the text, so masked text must stay
     * within 18 characters.
     */
    private String maskString = "******************";
    private boolean active = false;
    private int scrollPos = 0;
    /**
     * 0 turns sliding off; otherwise scrollPos runs from 0 to this many pixels and wraps while the
     * field is active.
     */
    private int scrollLimit = 0;
    private int borderColor;
    private int fillColor;
    int textColor;
    private int activeTextColor;
    private int cursorColor;

    public final void reset() {
        this.cursorColor = ColorPalette.buttonColor;
        this.borderColor = 5663290;
        this.fillColor = 2437423;
        this.textColor = ColorPalette.buttonTextColor;
        this.activeTextColor = ColorPalette.dialogColor;
    }

    public InputField(WidgetContainer parent) {
        super(parent);
        super.kind = 2;
    }

    public final void load(DataInputStream stream) {
        try {
            super.load(stream);
            this.state = stream.readByte();
            this.inputType = stream.readByte();
            this.fieldKind = stream.readByte();
            // Four trailing bytes of the record are read and dropped so the stream stays
            // positioned for what follows.
            stream.readByte();
            stream.readByte();
            stream.readByte();
            stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void paint(Graphics g, short scroll) {
        GameController.getDataStore().tick();
        // Clips to the field box, shifted up by the scroll offset; applyClip at the end restores
        // the screen's clip.
        g.setClip(super.x, super.y - scroll, super.width, super.height);
        if(this.visibleWidth < 40) {
            ++this.visibleWidth;
        }

        g.setColor(this.fillColor);
        g.fillRect(super.x, super.y - scroll, super.width, super.height);
        g.setColor(this.borderColor);
        g.drawRect(super.x, super.y - scroll, super.width, super.height);
        if(this.active) {
            int cursorX;
            // With scrolling on, the offset advances one pixel per paint and no cursor is drawn.
            // Otherwise the cursor blinks, shown when frameCounter % 6 is 0, 1 or 2.
            if(this.scrollLimit > 0) {
                if(this.scrollPos < this.scrollLimit) {
                    ++this.scrollPos;
                } else {
                    this.scrollPos = 0;
                }
            } else if(screen.frameCounter % 6 < 3) {
                // Cursor x is the text width plus the 4 px inset. Masked text is measured per
                // asterisk, so 3 characters with a 5 px asterisk give 3 * 5 + 4 = 19.
                cursorX = this.inputType == 2?
                    this.text.length() * GameResources.smallFont.stringWidth("*") + 4
                    : GameResources.smallFont.stringWidth(this.text) + 4;
                g.setColor(this.cursorColor);
                g.fillRect(super.x + cursorX, super.y - scroll + 3, 2, super.height - 6);
            }
        }

        if(this.inputType == 2) {
            if(this.visibleWidth < 40) {
                // During the reveal window all but the last character are masked, so "abcd" draws
                // as "***d"; empty text draws nothing.
                UiPainter.drawTextLine(this.maskString.substring(0, this.text.length() > 0?
                                                         this.text.length() - 1
                                                         : 0) + (this.text.length() >= 1?
                                                                 this.text.substring(this.text.length() - 1)
                                                                 : ""), super.x + 4, super.y - scroll, Graphics.TOP | Graphics.LEFT, -1, this.active?
                                this.activeTextColor
                                : this.textColor, g);
            } else {
                UiPainter.drawTextLine(this.maskString.substring(0, this.text.length()), super.x + 4, super.y - scroll, Graphics.TOP | Graphics.LEFT, -1, this.active?
                                this.activeTextColor
                                : this.textColor, g);
            }
        } else {
            UiPainter.drawTextLine(this.text, super.x + 4 - this.scrollPos, super.y - scroll, Graphics.TOP | Graphics.LEFT, -1, this.active?
                            this.activeTextColor
                            : this.textColor, g);
        }

        screen.applyClip(g);
    }

    public final void handleKey(int key) {
        if(this.state == 0) {
            // In state 0, up and down (-1, -2) also move focus when the store's acceptKeys is set,
            // and every key is still passed to the store.
            if(GameController.getDataStore().acceptKeys && (key == -1 || key == -2)) {
                screen.moveFocus(super.style, key);
            }

            GameController.getDataStore().handleKey(key);
        } else {
            screen.moveFocus(super.style, key);
        }

    }

    public final void release() {
    }

    public final void accept(String value) {
        if(this.state == 0) {
            // Only a longer value restarts the reveal window; a shorter one leaves it running.
            if(this.inputType == 2 && this.text.length() < value.length()) {
                this.visibleWidth = (byte)0;
            }

            this.text = value;
        }

    }

    public final void setFocus(boolean active) {
        if(active) {
            String currentText = this.text;
            byte type = this.inputType;
            byte kind = this.fieldKind;
            // The store is enabled and bound to this field before its limit, text and mode are
            // set; scrolling then restarts at 0.
            GameController.getDataStore().enabled = true;
            GameController.getDataStore().listener = this;
            GameController.getDataStore().setMaxLength(kind);
            GameController.getDataStore().setText(currentText);
            if(type == 0) {
                GameController.getDataStore().setNumericMode();
            } else {
                GameController.getDataStore().setAlphaMode();
            }

            this.scrollPos = 0;
        } else {
            releaseInput();
        }

        this.active = active;
    }

    /**
     * Clears and disables the shared store and drops its listener, whichever field had it.
     */
    public static void releaseInput() {
        GameController.getDataStore().clear();
        GameController.getDataStore().enabled = false;
        GameController.getDataStore().listener = null;
    }

    public final void setTextAndScroll(String value, boolean unused) {
        this.text = value;
        GameController.getDataStore().setText(value);
        this.scrollPos = 0;
        // Text wider than the field slides by up to width + 20 px. For example, a 100 px field
        // holding 130 px of text gets scrollLimit 120.
        if(GameResources.smallFont.stringWidth(this.text) > super.width) {
            this.scrollLimit = super.width + 20;
        } else {
            this.scrollLimit = 0;
        }

    }
}

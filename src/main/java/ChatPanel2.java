/*
 * Receives server action entries and either opens each one at once as a confirmation dialog or
 * queues it with a Timer, so it can be shown on the HUD and listed in a popup menu. The state
 * field drives which path runs: 0 is the idle HUD, 1 shows a PopupMenu of queued entries, and 2
 * shows a text dialog. handleKey routes keys by that state. On confirm it dispatches on actionType
 * to sendCode, sendAction or executeAction. applyMessage copies an entry into the shared action
 * fields that those methods read, so an entry must be applied before its action runs. Removing an
 * entry also drops its Timer, which keeps messages and timers in step.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Queue and presenter for server-sent action entries.
// Each received entry is either opened immediately as a dialog or queued,
// cycled as a HUD notice and listed in the popup menu.
public final class ChatPanel2 {

    private GameScreen2 screen;

    private GameContext game;

    private TextBubble textPanel;

    private PopupMenu menu;

    /**
     * 0 = idle HUD, 1 = popup menu open, 2 = text dialog open; paintOverlay and handleKey branch
     * on it.
     */
    private byte state;

    /**
     * Queued ActionEntry objects, newest first because readMessage inserts at index 0.
     */
    private Vector messages;

    /**
     * Index into messages cycled on the HUD while no timer is shown; -1 makes paint pick a
     * starting entry on its next call.
     */
    private int selectedMsg;

    /**
     * One Timer per queued entry, matched to an entry when Timer.index equals the entry's offset.
     */
    private Vector timers;

    /**
     * Index into timers whose entry is in the text bubble, or -1 when none is shown.
     */
    private int currentIndex;

    /**
     * Frame count since the last showMessage, which resets it; drives the 80-frame rotation and
     * the 20-frame icon blink.
     */
    private byte frameCounter;

    /**
     * Offset of the entry last applied by applyMessage, -1 when none; the HUD is only drawn once
     * this is set.
     */
    private int activeId;

    private Image icon;

    private String text;

    /**
     * Set by openMessage to 0 or 3; with 3, key -7 also closes the dialog without acting.
     */
    private byte buttonMode;

    /**
     * The action fields below are filled either from the wire by readActionParams or from an entry
     * by applyMessage, and are consumed by executeAction.
     */
    private int actionKind;

    private int actionType;

    private byte actionSub;

    private byte actionExtra;

    private int actionTarget;

    private int actionValue;

    /**
     * Loaded lazily by paintOverlay and dropped by resetState and reset so it is reloaded on
     * demand.
     */
    private Image starImage;

    private String prefix;

    private String hint;

    /**
     * When true, executeAction skips acknowledging and removing the active entry; applyMessage
     * clears it for every newly applied entry.
     */
    private boolean dismissed;

    private boolean enabled;

    public ChatPanel2(GameContext game) {
        this.game = game;
        this.screen = game.screen;
        this.messages = new Vector();
        this.timers = new Vector();
        this.textPanel = new TextBubble((short) 160);
        // Both -1 sentinels mean nothing is shown yet, so the first paint with a timer starts the
        // rotation from index 0.
        this.currentIndex = -1;
        this.activeId = -1;
        this.state = 0;
        this.enabled = true;
    }

    /**
     * Returns to the idle HUD: closes any menu, drops the star image and switches the screen to
     * state 10.
     */
    private void resetState() {
        this.state = 0;
        this.menu = null;
        this.starImage = null;
        this.screen.switchState((short) 10, true);
    }

    /**
     * Painting also advances the panel: it ticks entries, rotates the shown timer or message and
     * discards expired timers before drawing the HUD icon.
     */
    public final void paint(Graphics g) {
        // All work is skipped unless the panel is enabled and the screen is idle or in screen 12.
        if (this.enabled && ((this.screen.screenId == 12 || this.screen.isIdle()) ? 1 : 0) != 0) {
            Enumeration timerEnum;
            ActionEntry message;
            int timerCount;
            int messageCount;
            int i;
            timerEnum = this.messages.elements();
            while (timerEnum.hasMoreElements()) {
                // An entry whose tick returns true is removed together with its Timer.
                if ((message = (ActionEntry) timerEnum.nextElement()).tick()) {
                    this.removeMessage(message.getOffset());
                }
            }
            // Timer rotation only runs in the idle state, so an open menu or dialog freezes it.
            if (this.state == 0 && ((timerCount = this.timers.size()) > 0)) {
                Timer timer;
                // On the first timer, index 0 is shown and selectedMsg is reset so message cycling
                // restarts cleanly after all timers are gone.
                if (this.currentIndex == -1) {
                    this.currentIndex = 0;
                    this.selectedMsg = -1;
                    this.showCurrentTimer();
                }
                // With two or more timers, more than 80 frames advances with wrap-around: 3 timers
                // at index 2 gives (2+1+3)%3 = 0; showCurrentTimer then resets frameCounter
                // through showMessage.
                if (timerCount > 1 && this.frameCounter > 80) {
                    this.currentIndex = (this.currentIndex + 1 + timerCount) % timerCount;
                    this.showCurrentTimer();
                }
                for (i = 0; i < this.timers.size(); i++) {
                    // When the last timer expires, stopTimers clears currentIndex and paint falls
                    // back to cycling messages.
                    if ((timer = (Timer) this.timers.elementAt(i)).isExpired()) {
                        this.timers.removeElementAt(i);
                        if (this.timers.size() == 0) {
                            this.stopTimers();
                        }
                    } else {
                        this.timers.setElementAt(timer, i);
                    }
                }
                ++this.frameCounter;
            }
            if (this.activeId != -1) {
                // While a timer is shown, the icon and the caption bubble are drawn together.
                if (this.currentIndex != -1) {
                    UiPainter.drawFrameSlot(g, this.icon, 217, 297, -1);
                    this.textPanel.draw(g);
                } else {
                    if (((messageCount = this.messages.size()) >= 1)) {
                        // Cycling starts at the entry after the active one, wrapping: with 3
                        // messages and the active entry at index 2, selectedMsg becomes 0; it
                        // stays 0 if activeId is not found.
                        if (this.selectedMsg == -1) {
                            this.selectedMsg = 0;
                            for (i = 0; i < messageCount; ++i) {
                                if (this.activeId == ((ActionEntry) this.messages.elementAt(i)).getOffset()) {
                                    this.selectedMsg = (i + 1 + messageCount) % messageCount;
                                    break;
                                }
                            }
                            this.showMessage((ActionEntry) this.messages.elementAt(this.selectedMsg));
                        }
                        // Every 80 frames in the idle state the next entry is shown, again
                        // wrapping at the end of messages.
                        if (this.frameCounter % 80 == 0 && this.state == 0) {
                            this.selectedMsg = (this.selectedMsg + 1 + messageCount) % messageCount;
                            this.showMessage((ActionEntry) this.messages.elementAt(this.selectedMsg));
                        }
                        ++this.frameCounter;
                    }
                    // The icon is skipped whenever frameCounter is a multiple of 20, so it blinks.
                    if (this.frameCounter % 20 != 0) {
                        UiPainter.drawFrameSlot(g, this.icon, 217, 297, -1);
                    }
                }
            }
        }
    }

    /**
     * Marks that no timer is shown and clears the bubble; paint then uses the message-cycling
     * branch.
     */
    private void stopTimers() {
        this.currentIndex = -1;
        this.textPanel.reset();
    }

    /**
     * Draws the menu in state 1 or the hint-titled dialog in state 2; the star image is drawn in
     * every state at (0, 296), anchored bottom-left.
     */
    public final void paintOverlay(Graphics g) {
        if (this.state == 1) {
            this.menu.paint(g);
        } else if (this.state == 2) {
            UiPainter.drawTextDialogWithChoice(g, this.hint, this.text, this.buttonMode);
        }
        if (this.starImage == null) {
            this.starImage = GameUtil.loadImage("/ui/starBeauty.png");
        }
        g.drawImage(this.starImage, 0, 296, 36);
    }

    /**
     * Lists every queued entry by its getText label. With one entry it opens that entry's dialog
     * directly. With none it shows a status message and returns to idle.
     */
    public final void openMenu() {
        this.state = 0;
        int messageCount;
        if (((messageCount = this.messages.size()) > 0)) {
            String[] labels = new String[messageCount];
            int i = 0;
            while (i < messageCount) {
                labels[i] = ((ActionEntry) this.messages.elementAt(i)).getText();
                ++i;
            }
            if (messageCount == 1) {
                this.openMessage((ActionEntry) this.messages.elementAt(0));
            } else {
                // The menu adds its own number prefixes and a closing item, so a chosen index maps
                // straight back to messages order.
                this.menu = new PopupMenu(labels, this.prefix);
                this.screen.dialog = this.menu;
                this.state = 1;
            }
        } else {
            this.screen.showStatus("Hiện tại không có tính năng phím *");
            this.resetState();
        }
    }

    public final void handleKey(int keyCode) {
        // In menu state a result of -2 closes, -1 means nothing was chosen yet, and a non-negative
        // result is the index into messages.
        if (this.state == 1) {
            this.menu.handleKey(keyCode);
            byte result = this.menu.getResult();
            switch (result) {
                case -2:
                    this.resetState();
                    break;
                case -1:
                    break;
                default:
                    this.openMessage((ActionEntry) this.messages.elementAt(result));
                    break;
            }
        } else if (this.state == 2) {
            // Keys -6, -5 and 42 confirm; resetState runs first so the dialog is closed before the
            // action changes screen state.
            if (keyCode == -6 || keyCode == -5 || keyCode == 42) {
                this.resetState();
                switch (this.actionType) {
                    // Type 1 acknowledges with sendCode and drops the entry, types 2 and 4 send it
                    // with sendAction (type 2 also waits), and type 3 runs executeAction.
                    case 1:
                        this.sendCode(this.activeId);
                        this.removeMessage(this.activeId);
                        break;
                    case 2:
                        this.sendAction(this.activeId, this.actionType);
                        break;
                    case 3:
                        this.executeAction();
                        break;
                    case 4:
                        this.sendAction(this.activeId, this.actionType);
                        break;
                }
            } else if (this.buttonMode == 3 && keyCode == -7) {
                this.resetState();
            }
        }
    }

    /**
     * Reads one entry in fixed wire order: int offset, int type, int kind, byte duration, two
     * strings and a short icon id; the order must match the sender byte for byte.
     */
    public final void readMessage() {
        PacketBuffer reader;
        ChatPanel2 panel;
        Timer timer;
        int offset;
        String parameter;
        int type;
        int kind;
        byte duration;
        String text;
        short icon;
        ActionEntry entry;
        ActionEntry target;
        reader = this.game.reader;
        offset = reader.readInt();
        type = reader.readInt();
        kind = reader.readInt();
        duration = reader.readByte();
        parameter = reader.readString();
        text = reader.readString();
        icon = reader.readShort();
        entry = new ActionEntry(offset, type, kind, duration, parameter, text, icon);
        // A kind of 3 is followed by action parameters; readActionParams writes them to the shared
        // fields, which are then copied into the entry.
        if (kind == 3) {
            this.readActionParams();
            entry.setPriority(this.actionSub);
            entry.setLevel(this.actionExtra);
            entry.setLeft(this.actionValue);
            entry.setTop(this.actionTarget);
            entry.setSlot(this.actionKind);
        }
        target = entry;
        panel = this;
        // Bit 2 of the entry's kind (value 4, so 5 sets it and 3 does not) opens the entry at once
        // and switches the screen to 12; otherwise it is queued at the front with a Timer keyed by
        // its offset.
        if (((target.getKind() >>> 2) & 1) == 1) {
            panel.openMessage(target);
            panel.screen.switchState((short) 12, false);
        } else {
            panel.messages.insertElementAt(target, 0);
            timer = new Timer(panel, target.getOffset(), 0);
            panel.timers.addElement(timer);
        }
    }

    /**
     * Reads a string and an action type; only type 3 is handled: its parameters are read, then a
     * blank string runs the action at once and any other text is shown as a dialog in screen state
     * 12.
     */
    public final void openTextDialog() {
        this.game.setMode(GameContext.MODE_NORMAL);
        String parameter = this.game.reader.readString();
        this.actionType = this.game.reader.readInt();
        if (this.actionType == 3) {
            this.readActionParams();
            if (TextUtil.isBlank(parameter)) {
                this.executeAction();
            } else {
                String text;
                text = parameter;
                this.state = 2;
                this.text = text;
                this.buttonMode = 0;
                this.screen.switchState((short) 12, true);
            }
        }
    }

    public final void removeMessageFromPacket() {
        this.removeMessage(this.game.reader.readInt());
    }

    /**
     * Removes the first entry with this offset and always calls dropTimer, so a matching Timer
     * goes even when no entry matched.
     */
    private void removeMessage(int entityId) {
        Enumeration elements = this.messages.elements();
        while (elements.hasMoreElements()) {
            ActionEntry entry = (ActionEntry) elements.nextElement();
            if (entry.getOffset() == entityId) {
                this.messages.removeElement(entry);
                // If the removed entry was active and no timer is shown, selectedMsg is reset so
                // paint picks a new entry.
                if (this.activeId == entityId && this.currentIndex == -1) {
                    this.selectedMsg = -1;
                }
                // Breaking right after removeElement stops the enumeration from continuing over
                // the modified Vector.
                break;
            }
        }
        this.dropTimer(entityId);
    }

    /**
     * Matches on the entry's slot instead of its offset. entry is reset to null after each miss,
     * so a non-null value after the loop means a match was found and removed.
     */
    public final void removeByKey(int entityId) {
        Enumeration elements = this.messages.elements();
        ActionEntry entry = null;
        while (elements.hasMoreElements()) {
            entry = (ActionEntry) elements.nextElement();
            if (entry.getSlot() == entityId) {
                this.messages.removeElement(entry);
                if (this.activeId == entry.getOffset() && this.currentIndex == -1) {
                    this.selectedMsg = -1;
                }
                break;
            }
            entry = null;
        }
        if (entry != null) {
            this.dropTimer(entry.getOffset());
        }
    }

    /**
     * Dispatches on actionKind. Unless dismissed is set, it then acknowledges and removes the
     * active entry, except for kinds 1, 2, 3, 24, 25, 28 and unlisted kinds, which keep it.
     */
    public final void executeAction() {
        ChatPanel2 panel;
        panel = this;
        boolean removeAfter = true;
        switch (this.actionKind) {
            case 1:
                this.game.sendSelectMode(this.actionTarget, (byte) -2);
                removeAfter = false;
                break;
            case 2:
                this.game.sendSimpleAction(this.actionTarget);
                removeAfter = false;
                break;
            case 3:
                this.resetState();
                this.screen.resetCommand((byte) 9);
                this.screen.setTargetId(this.actionTarget);
                this.game.isOwnedBy(this.game.hero);
                this.game.lockTarget(this.actionTarget);
                this.screen.muted = true;
                removeAfter = false;
                break;
            case 4:
                // Sub-types 0–4 map to stages 3, 4, 6, 5 and 7, and any other value keeps 7;
                // entity 2+actionSub then gets focus actionExtra, so sub-type 2 gives stage 6 and
                // entity 4.
                int stage = 7;
                switch (this.actionSub) {
                    case 0:
                        stage = 3;
                        break;
                    case 1:
                        stage = 4;
                        break;
                    case 2:
                        stage = 6;
                        break;
                    case 3:
                        stage = 5;
                        break;
                    case 4:
                        stage = 7;
                        break;
                }
                this.screen.setStage((short) stage);
                this.screen.getEntity((byte) (2 + this.actionSub)).setFocusId(this.actionExtra);
                break;
            case 6:
                this.game.openPanel();
                break;
            case 7:
                this.screen.setStage((short) 15);
                break;
            case 8:
                this.screen.setStage((short) 36);
                break;
            case 9:
                this.game.requestDetails(this.actionTarget);
                break;
            case 10:
                this.screen.setStage((short) 126);
                break;
            case 11:
                this.game.openList();
                break;
            case 12:
                this.screen.switchState((short) 21, true);
                this.screen.tabIndex = 1;
                this.screen.clampSelection();
                break;
            case 13:
                this.screen.running = false;
                this.screen.switchState((short) 99, true);
                break;
            // Kind 14 does nothing but still leaves removeAfter true, so the entry is acknowledged
            // and removed.
            case 14:
                break;
            case 15:
                this.game.defaultStance = 1;
                this.game.applyStance(this.game.defaultStance, (byte) -1);
                break;
            case 16:
                this.screen.setStage((short) 136);
                break;
            case 17:
                this.game.sendIdAction(this.actionTarget);
                break;
            case 18:
                this.screen.openChannel(17, true, null, 0);
                break;
            case 19:
                this.game.sendConvertRequest();
                break;
            case 20:
                this.game.requestUpdate();
                break;
            case 22:
                this.game.sendPlayerPosition();
                break;
            case 23:
                this.screen.setStage((short) 168);
                break;
            case 24:
                if (this.game.eventPanel != null) {
                    this.game.eventPanel.show();
                }
                removeAfter = false;
                break;
            case 25:
                this.game.sendRefresh3();
                removeAfter = false;
                break;
            case 26:
                this.game.chat.selectTab((byte) -1);
                break;
            case 27:
                if (this.game.soundPlayer != null) {
                    this.game.soundPlayer.play((byte) 18);
                }
                break;
            case 28:
                removeAfter = false;
                this.game.arenaTable.show();
                break;
            default:
                removeAfter = false;
                break;
        }
        if (!panel.dismissed && removeAfter) {
            this.sendCode(this.activeId);
            this.removeMessage(this.activeId);
        }
    }

    /**
     * Reads the action kind, then a kind-specific payload: kinds 2 and 3 read a target; 1, 9 and
     * 17 read a value then a target; 4 reads two bytes; 5 and 6 read a value. The value also goes
     * to game.playerId. Kind 24 reads nothing but marks the game connected. Other kinds read
     * nothing and leave earlier field values in place.
     */
    public final void readActionParams() {
        this.actionKind = this.game.reader.readInt();
        switch (this.actionKind) {
            case 2:
                this.actionTarget = this.game.reader.readInt();
                break;
            case 9:
                this.actionValue = this.game.reader.readInt();
                this.actionTarget = this.game.reader.readInt();
                this.game.playerId = this.actionValue;
                break;
            case 4:
                this.actionSub = this.game.reader.readByte();
                this.actionExtra = this.game.reader.readByte();
                break;
            case 3:
                this.actionTarget = this.game.reader.readInt();
                break;
            case 5:
            case 6:
                this.actionValue = this.game.reader.readInt();
                this.game.playerId = this.actionValue;
                break;
            case 1:
            case 17:
                this.actionValue = this.game.reader.readInt();
                this.actionTarget = this.game.reader.readInt();
                this.game.playerId = this.actionValue;
                break;
            case 24:
                this.game.connected = true;
                break;
        }
    }

    /**
     * actionId 2 waits for the reply. Both send helpers rewind the shared writer, so the
     * payload is only the message id.
     */
    private boolean sendAction(int messageId, int actionId) {
        if (actionId == 2) {
            this.game.setMode(GameContext.MODE_WAITING);
        }
        this.game.writer.rewind();
        this.game.writer.writeInt(messageId);
        return this.game.connection.send(498, this.game.writer.toByteArray());
    }

    /**
     * Same one-int payload as sendAction but on packet 497, and it never changes the game mode.
     */
    private boolean sendCode(int messageId) {
        this.game.writer.rewind();
        this.game.writer.writeInt(messageId);
        return this.game.connection.send(497, this.game.writer.toByteArray());
    }

    /**
     * Copies the entry into the shared fields that handleKey and executeAction read, and clears
     * dismissed so an earlier dismissal does not carry over.
     */
    private void applyMessage(ActionEntry entry) {
        this.activeId = entry.getOffset();
        this.actionType = entry.getIndex();
        this.actionKind = entry.getSlot();
        this.actionValue = entry.getLeft();
        this.actionTarget = entry.getTop();
        this.actionSub = entry.getPriority();
        this.actionExtra = entry.getLevel();
        this.dismissed = false;
    }

    /**
     * Enters dialog state with the entry's name as text. Bit 0 of the kind selects buttonMode 0,
     * otherwise bit 1 selects 3. If neither bit is set, the previous buttonMode is kept.
     */
    private void openMessage(ActionEntry entry) {
        this.applyMessage(entry);
        this.state = 2;
        this.text = entry.getName();
        byte flags = (byte) (entry.getKind() & 3);
        if ((flags & 1) == 1) {
            this.buttonMode = 0;
        } else if (((flags >>> 1) & 1) == 1) {
            this.buttonMode = 3;
        }
    }

    private void showMessage(ActionEntry entry) {
        this.applyMessage(entry);
        // The HUD icon comes from the entry's count field, and resetting frameCounter at the end
        // restarts the 80-frame cycle.
        this.icon = GameUtil.loadIconById((short) entry.getCount());
        if (((entry.getKind() >>> 2) & 1) == 1) {
            this.openMessage(entry);
        }
        this.frameCounter = 0;
    }

    /**
     * Finds the message whose offset equals the current timer's index through a labelled block
     * that leaves found null when none matches, then shows it with its caption in the bubble.
     */
    private void showCurrentTimer() {
        int timerId = ((Timer) this.timers.elementAt(this.currentIndex)).index;
        ChatPanel2 panel = this;
        ActionEntry found;
        search: {
            int count;
            if ((count = this.messages.size()) <= 0) {
                found = null;
            } else {
                for (int i = 0; i < count; i++) {
                    ActionEntry candidate = (ActionEntry) panel.messages.elementAt(i);
                    if (timerId == candidate.getOffset()) {
                        found = candidate;
                        break search;
                    }
                }
                found = null;
            }
        }
        ActionEntry entry = found;
        this.showMessage(entry);
        String caption;
        caption = entry.getText();
        // Heroes with typeId below 10 get a key-hint prefix in front of the caption.
        if (((Unit) this.game.hero).typeId < 10) {
            caption = new StringBuffer().append("<按*键打开>").append(entry.getText()).toString();
        }
        this.textPanel.show(caption, (short) 227, (short) 297, (byte) 3);
    }

    /**
     * Clears all queued and shown state but keeps the panel usable; an open menu is released and
     * detached from the screen.
     */
    public final void reset() {
        this.state = 0;
        this.currentIndex = -1;
        this.activeId = -1;
        this.icon = null;
        if (this.menu != null) {
            this.menu.release();
            this.screen.dialog = this.menu = null;
        }
        if (this.textPanel != null) {
            this.textPanel.clear();
        }
        this.timers.removeAllElements();
        this.messages.removeAllElements();
        this.starImage = null;
    }

    /**
     * After reset, every reference is dropped, so the panel cannot be used again.
     */
    public final void destroy() {
        this.reset();
        this.textPanel = null;
        this.messages = null;
        this.timers = null;
        this.game = null;
        this.screen = null;
        this.hint = null;
        this.prefix = null;
    }

    /**
     * eleIdx tracks the removed timer's position. If it was the one shown and timers remain, the
     * next is shown: with [A, B, C] showing B at 1, removing B leaves size 2 and (1+1+2)%2 = 0, so
     * A is shown.
     */
    private void dropTimer(int entityId) {
        int vecSize = this.timers.size();
        int eleIdx = 0;
        Enumeration elements = this.timers.elements();
        while (elements.hasMoreElements()) {
            Timer timer = (Timer) elements.nextElement();
            if (timer.index != entityId) {
                eleIdx++;
            } else {
                this.timers.removeElement(timer);
                if (this.currentIndex != eleIdx || (vecSize = this.timers.size()) <= 0) {
                    break;
                }
                this.currentIndex = (this.currentIndex + 1 + vecSize) % vecSize;
                this.showCurrentTimer();
                break;
            }
        }
        // An empty timer list always ends with stopTimers, even when no timer matched.
        if (this.timers.size() == 0) {
            this.stopTimers();
        }
    }

    public final void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setDismissed(boolean dismissed) {
        this.dismissed = true;
    }

    /**
     * While false, paint does nothing at all, which also halts ticking and rotation.
     */
    public final void setEnabled(boolean val) {
        this.enabled = val;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}

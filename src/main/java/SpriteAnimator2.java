/*
 * Runs a two-level popup menu whose rows come from parallel arrays. step passes each key to the
 * current PopupMenu, and once it reports a choice either acts on the row's value through the
 * GameContext and GameScreen2 according to mode, or swaps in a popup over that row's sub-names.
 * The arrays are indexed by row (names, actions, values, subFlags) or by row and sub-row
 * (subNames, subValues, subAttrs), and read fills them for a server menu. setHost and then init
 * must run after the arrays are filled and before step or paint. When a choice ends the menu, step
 * releases the popup and drops every array, so paint then draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator2 {
    /**
     * Game state shared with the host; setHost copies it from host.gameState.
     */
    private GameContext context;
    int frameIndex;
    int stepIndex;
    private GameScreen2 host;
    public String[] names;
    public String[][] subNames;
    /**
     * Per row: -1 when the row has no sub-menu, otherwise the row's own index (see read); step
     * opens a sub-menu for any value other than -1.
     */
    public byte[] actions;
    /**
     * Per row value handed to the mode's action; -100 makes the row behave like a cancel instead
     * of a choice.
     */
    public byte[] values;
    public int[][] subValues;
    public String[][] subStrings;
    /**
     * Per row bit flags, used only in mode 3: bits 4, 2 and 0 apply when the row is chosen, bits
     * 5, 3 and 1 when it is cancelled.
     */
    public byte[] subFlags;
    /**
     * Per sub-row flags, read in mode 3 with the same choose bits 4, 2 and 0 as subFlags.
     */
    public byte[][] subAttrs;
    /**
     * Request id taken from the packet by read.
     */
    public int counter = 0;
    byte[] pending;
    /**
     * Latest top-level result: -1 for none yet, -2 for a cancel or the closing row, otherwise a
     * row index.
     */
    public byte currentAction;
    /**
     * Latest sub-menu result, with the same -1 and -2 meanings as currentAction.
     */
    public byte currentSub;
    /**
     * 0 while the top-level popup is shown, 1 while a sub-menu is shown.
     */
    private byte phase;
    /**
     * Selects what a choice does: 0 applyAction plus title, 1 applyEffect plus channel, 2 a
     * command code, 3 flag answers for a server menu.
     */
    public byte mode = 0;
    private PopupMenu popup;

    public final void init() {
        // The popup is built from names, so names must be filled first; step uses popup without a
        // null check, so init must run before the first step.
        this.popup = new PopupMenu(this.names);
    }

    public final void setHost(final GameScreen2 host) {
        this.host = host;
        // context is taken from the host here, so setHost must come before any step that acts on a
        // choice.
        this.context = host.gameState;
    }

    public final void step(final int n) {
        boolean done = false;
        // Every key goes to the popup first; getResult afterwards tells whether that key produced
        // a choice.
        this.popup.handleKey(n);
        if (this.phase == 0) {
            // The result is stored in currentAction before it is tested; -1 means the key made no
            // choice, so nothing else happens on this step.
            if ((this.currentAction = this.popup.getResult()) != -1) {
                if (this.currentAction == -2) {
                    // The closing row the popup appends is none of the server's items: it only
                    // closes the menu, which is cleared below.
                    if (this.mode == 3 && this.popup.selectedIndex >= this.names.length) {
                        this.context.menuVisible = false;
                    } else if (this.mode == 3) {
                        // Cancelling on a server row in mode 3 reads its cancel bits: bit 5 hides
                        // the menu and bit 3 sends applyFlag(false, value, bit 1). Flags 0x28 set
                        // bits 5 and 3, so the menu hides and applyFlag(false, value, 0) is sent.
                        if ((this.subFlags[this.popup.selectedIndex] >> 5 & 0x1) == 0x1) {
                            this.context.menuVisible = false;
                        }
                        if ((this.subFlags[this.popup.selectedIndex] >> 3 & 0x1) == 0x1) {
                            this.context.applyFlag(false, this.values[this.popup.selectedIndex], (byte) (this.subFlags[this.popup.selectedIndex] >> 1 & 0x1));
                        }
                    } else {
                        // In the other modes a cancel switches the host to state 11 when menuState
                        // is already 2, otherwise to state 18, and menuState ends at 2 in both
                        // cases.
                        if (this.context.menuState == 2) {
                            this.host.switchState((short) 11, false);
                        } else {
                            this.host.switchState((short) 18, true);
                        }
                        this.context.menuState = 2;
                    }
                    // Any top-level cancel ends the menu and frees its data below.
                    done = true;
                } else if (this.actions[this.currentAction] == -1) {
                    // A row without a sub-menu is acted on at once unless its value is -100.
                    if (this.values[this.currentAction] != -100) {
                        if (this.mode == 0) {
                            // Mode 0 passes the value to applyAction and shows the row's name as
                            // the host's current title.
                            this.context.applyAction(this.values[this.currentAction], (byte) 0);
                            this.host.currentTitle = this.names[this.currentAction];
                        } else if (this.mode == 1) {
                            // Mode 1 passes the value to applyEffect, names the host's current
                            // channel after the row and copies the value into canSell.
                            this.context.applyEffect(this.values[this.currentAction], (byte) 0);
                            this.host.currentChannel = this.names[this.currentAction];
                            this.host.canSell = this.values[this.currentAction];
                        } else if (this.mode == 2) {
                            // Mode 2 stores the value as the context's commandCode before
                            // dispatching on it; code 3 and codes above 6 only set that field.
                            switch ((this.context.commandCode = this.values[this.currentAction])) {
                                case 2: {
                                    this.context.screen.openChannel(30, false, null, 0);
                                    break;
                                }
                                case 6: {
                                    this.context.chat.clear((byte) -1);
                                    break;
                                }
                                case 0:
                                case 1: {
                                    this.context.applyCommand(this.context.commandCode, (byte) -1);
                                    break;
                                }
                                case 5: {
                                    // host.gameState is the same object setHost stored in context.
                                    this.host.gameState.refreshState();
                                    break;
                                }
                                case 4: {
                                    this.context.reset();
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if (this.mode == 3) {
                            // Choosing a server row in mode 3 reads its choose bits: bit 4 hides
                            // the menu and bit 2 sends applyFlag(true, value, bit 0). Flags 0x15
                            // set bits 4, 2 and 0, giving a hidden menu and applyFlag(true, value,
                            // 1). done stays false, so the row data is kept.
                            if ((this.subFlags[this.currentAction] >> 4 & 0x1) == 0x1) {
                                this.context.menuVisible = false;
                            }
                            if ((this.subFlags[this.currentAction] >> 2 & 0x1) == 0x1) {
                                this.context.applyFlag(true, this.values[this.currentAction], (byte) (this.subFlags[this.currentAction] & 0x1));
                            }
                        } else if (this.mode == 3) {
                            if ((this.subFlags[this.currentAction] >> 4 & 0x1) == 0x1) {
                                this.context.menuVisible = false;
                            }
                            if ((this.subFlags[this.currentAction] >> 2 & 0x1) == 0x1) {
                                this.context.applyFlag(true, this.values[this.currentAction], (byte) (this.subFlags[this.currentAction] & 0x1));
                            }
                        }
                    } else {
                        // A -100 row is handled as a cancel, in mode 3 through the cancel bits 5,
                        // 3 and 1, otherwise by switching the host to state 11, and the menu then
                        // ends.
                        if (this.mode == 3) {
                            if ((this.subFlags[this.currentAction] >> 5 & 0x1) == 0x1) {
                                this.context.menuVisible = false;
                            }
                            if ((this.subFlags[this.currentAction] >> 3 & 0x1) == 0x1) {
                                this.context.applyFlag(false, this.values[this.currentAction], (byte) (this.subFlags[this.currentAction] >> 1 & 0x1));
                            }
                        } else {
                            this.host.switchState((short) 11, false);
                        }
                        done = true;
                    }
                } else {
                    // A row with sub-items replaces the top popup with one over its subNames,
                    // releasing the old popup first.
                    this.popup.release();
                    this.popup = null;
                    this.popup = new PopupMenu(this.subNames[this.currentAction]);
                    this.phase = 1;
                    this.currentSub = 0;
                }
            }
        } else if (this.phase == 1) {
            // In phase 1 the result indexes subNames[currentAction].
            if ((this.currentSub = this.popup.getResult()) != -1) {
                if (this.currentSub == -2) {
                    this.popup.release();
                    this.popup = null;
                    // Cancelling a sub-menu returns to the top level with the cursor on the parent
                    // row instead of ending the menu.
                    this.popup = new PopupMenu(this.names);
                    this.popup.selectedIndex = this.currentAction;
                    this.phase = 0;
                } else if (this.mode == 0) {
                    // Sub-row choices use the int subValues and the sub-row's own name; the popup
                    // stays in phase 1 afterwards.
                    this.context.applyAction(this.subValues[this.currentAction][this.currentSub], (byte) 0);
                    this.host.currentTitle = this.subNames[this.currentAction][this.currentSub];
                } else if (this.mode == 1) {
                    this.context.applyEffect(this.subValues[this.currentAction][this.currentSub], (byte) 0);
                    this.host.currentChannel = this.subNames[this.currentAction][this.currentSub];
                    this.host.canSell = this.subValues[this.currentAction][this.currentSub];
                } else if (this.mode == 2) {
                } else if (this.mode == 3) {
                    // A mode 3 sub-row uses its subAttrs byte: bit 4 hides the menu and bit 2
                    // sends applyFlag(true, value, bit 0).
                    if ((this.subAttrs[this.currentAction][this.currentSub] >> 4 & 0x1) == 0x1) {
                        this.context.menuVisible = false;
                    }
                    if ((this.subAttrs[this.currentAction][this.currentSub] >> 2 & 0x1) == 0x1) {
                        this.context.applyFlag(true, this.subValues[this.currentAction][this.currentSub], (byte) (this.subAttrs[this.currentAction][this.currentSub] & 0x1));
                    }
                }
            }
        }
        // Once the menu ends, the popup and all row data are dropped.
        if (done) {
            if (this.popup != null) {
                this.popup.release();
                this.popup = null;
            }
            this.names = null;
            this.subNames = null;
            this.actions = null;
            this.values = null;
            this.subValues = null;
            this.subStrings = null;
            this.subFlags = null;
            this.subAttrs = null;
            this.pending = null;
        } else if (this.popup != null) {
            // Otherwise the handled result is cleared on the popup, which stays open for further
            // keys.
            this.popup.clearResult();
        }
    }

    public final void paint(final Graphics graphics) {
        // Nothing is drawn after step has ended the menu, since popup is null then.
        if (this.popup != null) {
            this.popup.paint(graphics);
        }
    }

    /**
     * Builds the server menu of packet 596 (GameContext.CMD_MENU), run in mode 3: byte n, n ×
     * {str name, byte value, byte flags, byte m, m × {str name, int value, byte flags}} (an item
     * with m = 0 is chosen itself, one with m > 0 opens its sub-menu), then i16 the request id of
     * the answer (counter) and byte k, k × byte extra bytes (pending). The flags have the bit
     * layout of the other server dialogs (GameContext.applyFlag sends the answer).
     */
    static SpriteAnimator2 read(final PacketBuffer in, final GameScreen2 host) {
        final SpriteAnimator2 menu = new SpriteAnimator2();
        final byte n = in.readByte();
        menu.names = new String[n];
        menu.actions = new byte[n];
        menu.values = new byte[n];
        menu.subFlags = new byte[n];
        menu.subNames = new String[n][];
        menu.subValues = new int[n][];
        menu.subAttrs = new byte[n][];
        // n is a signed byte, so a count above 127 reads as negative and the array allocations
        // above throw before this loop runs.
        for (byte i = 0; i < n; i++) {
            menu.names[i] = in.readString();
            menu.values[i] = in.readByte();
            menu.subFlags[i] = in.readByte();
            final byte m = in.readByte();
            // The row's own index when it has sub-items, -1 otherwise; this is what step tests to
            // open a sub-menu.
            menu.actions[i] = m > 0 ? i : (byte) -1;
            // Rows with m = 0 still get empty arrays, so no entry of subNames, subValues or
            // subAttrs is null.
            menu.subNames[i] = new String[m];
            menu.subValues[i] = new int[m];
            menu.subAttrs[i] = new byte[m];
            for (byte j = 0; j < m; j++) {
                menu.subNames[i][j] = in.readString();
                menu.subValues[i][j] = in.readInt();
                menu.subAttrs[i][j] = in.readByte();
            }
        }
        menu.counter = in.readShort();
        menu.pending = GameContext.readArgs(in);
        // Mode 3 routes every choice through the flag bits in step.
        menu.mode = 3;
        // setHost and then init must follow the filling of the arrays, since init builds the popup
        // from names.
        menu.setHost(host);
        menu.init();
        return menu;
    }
}

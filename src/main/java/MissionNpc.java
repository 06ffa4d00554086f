
/*
 * An NPC unit built on Creature that adds mission features. It shows a status icon and name
 * suffixes from its message codes. A proximity trigger plays an action and posts its dialog to the
 * chat panel once per approach. While state3 is 2 it runs a stepped move-then-blink sequence, and
 * it draws its own bar and portrait art when not selected. readMission fills the mission fields
 * from a packet and execute resets them. cursorY serves as the horizontal position and cellSize as
 * the vertical one, since paintContent subtracts scrollX and scrollY from them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MissionNpc extends Creature {
    // Step offsets used while state3 == 2, indexed by the remaining step count.
    private static final byte[] yStepTable = {1, 0, 0, 0, 1, 0};
    /**
     * Subtracted from cellSize for direction 2, with yStepTable subtracted from cursorY;
     * xStepTableLeft plays the same role for direction 0.
     */
    private static final byte[] xStepTableRight = {23, 3, 5, 8, 6, 0};
    private static final byte[] xStepTableLeft = {-8, -3, -5, -8, -6, 0};
    /**
     * For directions 1 and 3 this table is subtracted from cellSize; yStepTableVertical is
     * subtracted from cursorY for 1 and added for 3. Every table has six entries and is indexed
     * after stateTimer is decremented, so stateTimer must be 1 to 6 when a step starts.
     */
    private static final byte[] xStepTableVertical = {-10, -8, 4, 4, 28, 0};
    private static final byte[] yStepTableVertical = {16, 15, 13, 10, 8, 0};
    public static Image iconSheet = null;
    /**
     * -1 for no icon, otherwise a column from 0 to 4 in iconSheet.
     */
    public byte iconIndex;
    /** Trigger kind; 1 reacts when the player comes within range. */
    public byte triggerType = 0;
    /** Action played while the player is within range, or -1. */
    public byte triggerIndex = -1;
    public short savedX = -1;
    public short savedY = -1;
    /** Text shown in the chat panel when the player comes within range. */
    public String dialogText = "";
    /** Whether the player is currently within range. */
    private boolean triggered;
    /**
     * The first code, if 0 to 4, picks the icon; codes above 5 become name suffixes.
     */
    public byte[] messageCodes = null;

    /**
     * Reads codes[0], so a non-null array must be non-empty. For {2, 7} the icon is 2 and
     * getDisplayName adds a suffix for 7; a first code of 5 gives neither an icon nor a suffix.
     */
    public final void setMessageCodes(byte[] codes) {
        this.messageCodes = codes;
        this.iconIndex = -1;
        if(this.messageCodes != null && this.messageCodes[0] <= 4)
            this.iconIndex = this.messageCodes[0];
    }

    /**
     * advanceFrame and paintContent compare type 2 with owner.targetType to tell whether this NPC
     * is the owner's target.
     */
    public MissionNpc() {
        ((Widget)this).type = (byte)2;
        ((Action)this).priority = (byte)2;
    }

    protected final void advanceFrame() {
        super.advanceFrame();
        // Two phases. While state4 is -1 the NPC steps once per frame along its direction's
        // tables; then state4 blinks for four frames and the NPC is disabled and reset.
        if(this.state3 == 2) {
            if(this.state4 == -1) {
                this.stateTimer--;
                int nextX = 0;
                int nextY = 0;
                if(this.direction == 2) {
                    nextY = ((Widget)this).cellSize - xStepTableRight[this.stateTimer];
                    nextX = ((Widget)this).cursorY - yStepTable[this.stateTimer];
                } else if(this.direction == 0) {
                    nextY = ((Widget)this).cellSize - xStepTableLeft[this.stateTimer];
                    nextX = ((Widget)this).cursorY - yStepTable[this.stateTimer];
                } else if(this.direction == 1) {
                    nextY = ((Widget)this).cellSize - xStepTableVertical[this.stateTimer];
                    nextX = ((Widget)this).cursorY - yStepTableVertical[this.stateTimer];
                } else if(this.direction == 3) {
                    nextY = ((Widget)this).cellSize - xStepTableVertical[this.stateTimer];
                    nextX = ((Widget)this).cursorY + yStepTableVertical[this.stateTimer];
                }

                // A tileBlocked result of 0 lets the step through; any other value zeroes
                // stateTimer, which ends the movement phase on this frame.
                if(tileBlocked(nextX, nextY) == 0) {
                    ((Widget)this).cellSize = (short)nextY;
                    ((Widget)this).cursorY = (short)nextX;
                } else {
                    this.stateTimer = (byte)0;
                }

                if(this.stateTimer <= 0) {
                    this.frame = (byte)1;
                    this.state4 = (byte)0;
                    this.stateTimer = (byte)4;
                }
            } else if(this.stateTimer > 0) {
                // stateTimer 4, 3, 2, 1 gives state4 0, 1, 0, 1; at 0 the else branch finishes the
                // sequence.
                this.state4 = (byte)(this.stateTimer % 2);
                this.stateTimer--;
            } else {
                this.state4 = (byte)-1;
                this.enabled = false;
                if(owner.targetId == this.unitId && ((Widget)this).type == owner.targetType)
                    owner.labels.fullScreen = false;

                this.setState((byte)0);
                this.state3 = (byte)0;
                setAction((byte)0, this.direction);
                this.releaseStage();
                this.clearEffects();
            }
        }

        // pendingState 1 counts idle frames in patrolIdx and, from 30 on, wanders unless flag 0 is
        // set. pendingState 2 counts battleCount to 100, then drops the patrol points and wanders
        // under the same flag check.
        if(this.pendingState == 1) {
            if(this.state3 == 0) {
                this.patrolIdx++;
                if(this.patrolIdx >= 30 && !hasFlag(0)) {
                    wander();
                }
            }
        } else if(this.pendingState == 2) {
            if(this.battleCount < 100) {
                this.battleCount++;
            } else if(!hasFlag(0)) {
                ((Unit)this).patrolPoints = null;
                wander();
            }
        }

        Widget player;
        // An inclusive 60 px box on both axes, 121 px wide, centered on the NPC.
        if((player = owner.player).cursorY >= ((Widget)this).cursorY - 60 && player.cellSize >= ((Widget)this).cellSize - 60 &&
           player.cursorY <= ((Widget)this).cursorY + 60 && player.cellSize <= ((Widget)this).cellSize + 60) {
            // triggered latches, so the action and chat message fire once per approach instead of
            // every frame.
            if(!this.triggered) {
                if(this.triggerType == 1) {
                    if(this.triggerIndex != -1 && this.state3 == 0)
                        setAction(this.triggerIndex, this.direction);
                    if(!TextUtil.isBlank(this.dialogText)) {
                        ChatPanel panel;
                        (panel = new ChatPanel()).colorKey = 7;
                        panel.prefix = ((Unit)this).codeName;
                        panel.allocateAll(0);
                        panel.parse(this.dialogText);
                        panel.gapSize = 2;
                        panel.flagBits = (byte)0;
                        owner.labels.chat.add(panel);
                    }
                }

                this.triggered = true;
            }
        } else if(this.triggered) {
            // On leaving the box, the NPC returns to action 0 only if state3 still equals its
            // trigger action.
            if(this.triggerType == 1 && this.triggerIndex != -1 && this.state3 == this.triggerIndex)
                setAction((byte)0, this.direction);
            this.triggered = false;
        }

        if(this.moving) {
            this.moving = false;
        }

    }

    protected final void removeFinishedEffects() {
        // Runs only during state3 1. After stepMove the NPC goes idle once it stops moving, and
        // pending commandType values 6, 4 and 5 are consumed before super runs.
        if(this.state3 == 1) {
            this.stepMove();
            if(!this.moving) {
                this.setState((byte)0);
                setAction((byte)0, this.direction);
            }

            if(this.commandType == 6) {
                this.commandType = 0;
                // For command 6, a new action with typeId 50 starts when animFrame % 20 is above
                // 0.
                if(this.animFrame % 20 > 0) {
                    super.typeId = (short)50;
                    this.startAction();
                }
            }

            if(this.commandType == 4) {
                this.setSize(((Unit)this).speed, true, false);
                this.commandType = 0;
            } else if(this.commandType == 5) {
                this.commandType = 0;
            }
        }

        super.removeFinishedEffects();
    }

    /**
     * Appends a bracketed name for each code above 5. For code name "X" and codes {1, 8}, the
     * result is "X[" plus GameTables.nameOf(8) plus "]".
     */
    public final String getDisplayName() {
        String name = ((Unit)this).codeName;
        if(this.messageCodes != null) {
            for(byte i = 0; i < this.messageCodes.length; i++) {
                if(this.messageCodes[i] > 5) {
                    name = name + "[" + GameTables.nameOf(this.messageCodes[i]) + "]";
                }
            }
        }

        return name;
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
        int screenX = ((Widget)this).cursorY - owner.scrollX;
        int screenY = ((Widget)this).cellSize - owner.scrollY;
        // The icon shows only while the NPC is focused and iconIndex is 0 to 4.
        if(this.focused && this.iconIndex != -1 && this.iconIndex <= 4) {
            int iconX = screenX - 5;
            // The icon's top-left sits 5 px left of the NPC and at hitTop - 13. It rises one more
            // font line when difficultyLevel is below stateC, or equal to it while the owner
            // targets this NPC.
            int iconY = screenY + this.hitTop - 13 - (GameScreen2.difficultyLevel < GameTables.stateC ? GameResources.fontHeight : 0);
            if(GameScreen2.difficultyLevel == GameTables.stateC && owner.targetType == ((Widget)this).type && owner.targetId == this.unitId)
                iconY -= GameResources.fontHeight;

            // Before the owner's step reaches 5, icons 0 and 2 get a label box to their left. The
            // icon moves left by the label width plus 8 px in total.
            if(((ScrollableView)owner).step < 5 && (this.iconIndex == 2 || this.iconIndex == 0)) {
                iconX -= 2;
                int labelWidth = GameResources.missionFontImage.getWidth() >> 2;
                // Blinking label drawn in a tiled box left of the icon.
                if(GameContext.frameTick % 8 > 4) {
                    // frameTick % 8 > 4 holds for 5, 6 and 7, three ticks in eight. The box is the
                    // font height plus 4 tall and three quarter-widths of the font image plus 10
                    // wide.
                    int boxHeight = GameResources.missionFontImage.getHeight() + 4;
                    int boxWidth = labelWidth * 3 + 10;
                    Image box;
                    if((box = GameResources.boxImage) == null) {
                        box = GameUtil.loadImage("ui/box.png");
                    }

                    // box.png is sliced into 4 px corners at offsets 0 and 6 with a 2 px middle at
                    // 4. The inner area and edges are tiled in 2 px steps, and the + 1 covers an
                    // odd remainder.
                    for(int col = 0; col < (boxWidth - 8 >> 1) + 1; ++col) {
                        for(int row = 0; row < (boxHeight - 8 >> 1) + 1; ++row) {
                            UiPainter.drawImageRegion(g, box, 4, 4, 2, 2, 0, iconX + 4 + (col << 1), iconY + 4 + (row << 1), Graphics.TOP | Graphics.LEFT);
                            UiPainter.drawImageRegion(g, box, 0, 4, 4, 2, 0, iconX, iconY + 4 + (row << 1), Graphics.TOP | Graphics.LEFT);
                            UiPainter.drawImageRegion(g, box, 6, 4, 4, 2, 0, iconX + boxWidth - 4, iconY + 4 + (row << 1), Graphics.TOP | Graphics.LEFT);
                        }

                        UiPainter.drawImageRegion(g, box, 4, 0, 2, 4, 0, iconX + 4 + (col << 1), iconY, Graphics.TOP | Graphics.LEFT);
                        UiPainter.drawImageRegion(g, box, 4, 6, 2, 4, 0, iconX + 4 + (col << 1), iconY + boxHeight - 4, Graphics.TOP | Graphics.LEFT);
                    }

                    UiPainter.drawImageRegion(g, box, 0, 0, 4, 4, 0, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                    UiPainter.drawImageRegion(g, box, 6, 0, 4, 4, 0, iconX - 4 + boxWidth, iconY, Graphics.TOP | Graphics.LEFT);
                    UiPainter.drawImageRegion(g, box, 0, 6, 4, 4, 0, iconX, iconY + boxHeight - 4, Graphics.TOP | Graphics.LEFT);
                    UiPainter.drawImageRegion(g, box, 6, 6, 4, 4, 0, iconX - 4 + boxWidth, iconY + boxHeight - 4, Graphics.TOP | Graphics.LEFT);
                    byte index = this.iconIndex;
                    int textY = iconY + 2;
                    int textX = iconX + 5;
                    Image font;
                    if((font = GameResources.missionFontImage) == null) {
                        font = GameUtil.loadImage("ui/MissionFont.png");
                    }

                    // The font strip is read in quarters. Label 0 is quarter 1 followed by
                    // quarters 3 and 4, and label 2 is quarters 2 to 4, so both are three quarters
                    // wide.
                    if(index == 0) {
                        UiPainter.drawImageRegion(g, font, 0, 0, font.getWidth() >> 2, font.getHeight(), 0, textX, textY, Graphics.TOP | Graphics.LEFT);
                        UiPainter.drawImageRegion(g, font, font.getWidth() >> 1, 0, font.getWidth() >> 1, font.getHeight(), 0, textX + (font.getWidth() >> 2), textY, Graphics.TOP | Graphics.LEFT);
                    } else if(index == 2) {
                        UiPainter.drawImageRegion(g, font, font.getWidth() >> 2, 0, (font.getWidth() >> 2) * 3, font.getHeight(), 0, textX, textY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The shift applies on every frame, so the icon stays in place while the label
                // blinks.
                iconX -= labelWidth + 6;
            }

            UiPainter.drawImageClipped(iconSheet, iconX, iconY, this.iconIndex * 10, 0, 10, 13, g);
        }

    }

    public final void execute() {
        super.execute();
        // Mission state returns to its defaults after the superclass has run; dialogText becomes
        // null rather than empty.
        this.messageCodes = null;
        this.pendingState = 0;
        this.triggerType = 0;
        this.triggerIndex = (byte)-1;
        this.savedX = (short)-1;
        this.savedY = (short)-1;
        this.triggered = false;
        this.dialogText = null;
    }

    protected final void drawBar(int barX, int barY, Graphics g) {
        // Unselected NPCs get a fixed 42 px bar. It has two lines at barY and barY + 1, a 7-row
        // fill from barY + 2, an outline from barY + 5 four rows high and a closing line at barY +
        // 10.
        if(this.selected) {
            super.drawBar(barX, barY, g);
        } else {
            int lineX = barX;
            int lineY = barY;
            g.setColor(12077571);
            g.drawLine(lineX, lineY, lineX + 42, lineY);
            lineY++;
            g.setColor(16763947);
            g.drawLine(lineX, lineY, lineX + 42, lineY);
            lineY++;
            g.setColor(2893092);
            g.fillRect(lineX, lineY, 42, 7);
            lineY += 3;
            g.setColor(16739341);
            g.drawRect(lineX, lineY, 42, 4);
            lineY += 5;
            g.setColor(8071696);
            g.drawLine(lineX, lineY, lineX + 42, lineY);
        }
    }

    protected final void drawPortraitFrame(int frameX, int frameY, Graphics g) {
        // Unselected NPCs draw two headBoxImage slices and sprite frame 0, clipped to a 21 px
        // square. The clip then resets to a fixed 240 x 320 area rather than to the previous clip.
        if(this.selected) {
            super.drawPortraitFrame(frameX, frameY, g);
        } else {
            UiPainter.drawImageClipped(GameResources.headBoxImage, frameX + 42 - 1, frameY - 3, 5, 23, 23, 20, g);
            UiPainter.drawImageClipped(GameResources.headBoxImage, frameX - 1, frameY - 3, 0, 23, 5, 20, g);
            g.setClip(frameX + 42, frameY - 6, 21, 21);
            sprite.paintFrame(g, 0, frameX + 42 + 10, frameY + 5, false, false, this, (byte)0, null);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * The player is within the range (the proximity check above) of an NPC that talks (trigger
     * kind 1; a monster has 0); the fire key talks to it.
     */
    public final boolean inRange() {
        return this.triggered && this.triggerType == 1;
    }

    /**
     * Reads the NPC's mission record that follows its unit record in packet 28
     * (GameContext.readUnits): byte n, n × byte message codes (the first one the status icon),
     * byte trigger type, byte trigger action, str dialog text, then byte mission category (-1: the
     * NPC gives no mission) and, for a mission, byte type and byte status. The NPC says its
     * mission with its text when the player comes within range, named with MissionText, e.g.
     * "... (Các nhiệm vụ chính, Thu thập: Chưa xong)".
     */
    public final void readMission(PacketBuffer in) {
        byte count = in.readByte();
        byte[] codes = null;
        // A count of 0 or less leaves codes null, so setMessageCodes never sees an empty array.
        if (count > 0) {
            codes = new byte[count];
            for (byte i = 0; i < count; i++) {
                codes[i] = in.readByte();
            }
        }
        setMessageCodes(codes);
        // Five 10 x 13 status icons sit side by side; paintContent picks one by iconIndex.
        if (this.iconIndex != -1 && iconSheet == null) {
            // Five 10 x 13 status icons side by side (paintContent).
            iconSheet = GameUtil.loadImage("/ui/missionIcon.png");
        }
        this.triggerType = in.readByte();
        this.triggerIndex = in.readByte();
        this.dialogText = in.readString();
        byte category = in.readByte();
        // Type and status bytes follow only for a mission (category >= 0), and their summary is
        // appended to dialogText.
        if (category >= 0) {
            byte type = in.readByte();
            byte status = in.readByte();
            this.dialogText += " (" + MissionText.categories[category] + ", " + MissionText.types[type] + ": " + MissionText.statuses[status] + ")";
        }
    }
}

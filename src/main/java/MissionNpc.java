import app.game.data.GameTables;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mission-giving NPC that can show a status icon, react when the player comes within a 60-pixel
 * box, and play a short scripted hop while state3 is 2.
 */
public final class MissionNpc extends Npc {
    // Step offsets used while state3 == 2, indexed by the remaining step count.
    private static final byte[] yStepTable = {1, 0, 0, 0, 1, 0};
    /**
     * Entries are read from the end backwards: stateTimer is decremented before indexing, so it
     * must start at 6 or less and never above the table length.
     */
    private static final byte[] xStepTableRight = {23, 3, 5, 8, 6, 0};
    private static final byte[] xStepTableLeft = {-8, -3, -5, -8, -6, 0};
    /**
     * Used for directions 1 and 3; direction 3 mirrors the x offset by adding instead of
     * subtracting.
     */
    private static final byte[] xStepTableVertical = {-10, -8, 4, 4, 28, 0};
    private static final byte[] yStepTableVertical = {16, 15, 13, 10, 8, 0};
    public static Image iconSheet = null;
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
    public byte[] messageCodes = null;

    /**
     * The first code doubles as the icon index when it is 4 or less; codes above 5 are instead
     * appended to the display name. A null array clears the icon. An empty array throws, because
     * element 0 is read without a length check.
     */
    public final void setMessageCodes(byte[] codes) {
        this.messageCodes = codes;
        this.iconIndex = -1;
        if(this.messageCodes != null && this.messageCodes[0] <= 4)
            this.iconIndex = this.messageCodes[0];
    }

    public MissionNpc() {
        ((Entity)this).type = (byte)2;
        ((GameObject)this).priority = (byte)2;
    }

    /**
     * Runs once per frame. It advances the hop sequence, idle wandering and the proximity trigger,
     * in that order.
     */
    protected final void advanceFrame() {
        super.advanceFrame();
        if(this.state3 == 2) {
            // state4 == -1 marks the moving phase. Once the steps run out or a tile blocks the
            // move, state4 switches to a 4-frame blink that alternates between 0 and 1.
            if(this.state4 == -1) {
                this.stateTimer--;
                int nextX = 0;
                int nextY = 0;
                if(this.direction == 2) {
                    // Direction 2 subtracts the y table from posY and yStepTable from posX. The
                    // table names do not match the axes they move.
                    nextY = ((Entity)this).posY - xStepTableRight[this.stateTimer];
                    nextX = ((Entity)this).posX - yStepTable[this.stateTimer];
                } else if(this.direction == 0) {
                    nextY = ((Entity)this).posY - xStepTableLeft[this.stateTimer];
                    nextX = ((Entity)this).posX - yStepTable[this.stateTimer];
                } else if(this.direction == 1) {
                    nextY = ((Entity)this).posY - xStepTableVertical[this.stateTimer];
                    nextX = ((Entity)this).posX - yStepTableVertical[this.stateTimer];
                } else if(this.direction == 3) {
                    nextY = ((Entity)this).posY - xStepTableVertical[this.stateTimer];
                    nextX = ((Entity)this).posX + yStepTableVertical[this.stateTimer];
                }

                // Both coordinates move together only when the target tile is free. A blocked tile
                // ends the hop at once by zeroing the timer.
                if(tileBlocked(nextX, nextY) == 0) {
                    ((Entity)this).posY = (short)nextY;
                    ((Entity)this).posX = (short)nextX;
                } else {
                    // Zeroing the timer makes the check below start the blink phase on this same
                    // frame.
                    this.stateTimer = (byte)0;
                }

                if(this.stateTimer <= 0) {
                    this.frame = (byte)1;
                    this.state4 = (byte)0;
                    this.stateTimer = (byte)4;
                }
            } else if(this.stateTimer > 0) {
                // stateTimer counts 4, 3, 2, 1, so state4 goes 0, 1, 0, 1 before the NPC is
                // disabled.
                this.state4 = (byte)(this.stateTimer % 2);
                this.stateTimer--;
            } else {
                this.state4 = (byte)-1;
                // After the blink, the NPC is disabled and its state is reset. If it is the
                // current world target, the full-screen label mode is turned off.
                this.enabled = false;
                if(world.targetId == this.entityId && ((Entity)this).type == world.targetType)
                    world.labels.fullScreen = false;

                this.setState((byte)0);
                this.state3 = (byte)0;
                setAction((byte)0, this.direction);
                this.releaseStage();
                this.clearEffects();
            }
        }

        // pendingState 1 counts idle frames while state3 is 0 and starts wandering from 30 onward.
        // pendingState 2 waits 100 frames, then drops its waypoints before wandering. Flag 0
        // blocks both.
        if(this.pendingState == 1) {
            if(this.state3 == 0) {
                this.waypointIndex++;
                if(this.waypointIndex >= 30 && !hasFlag(0)) {
                    wander();
                }
            }
        } else if(this.pendingState == 2) {
            if(this.counter < 100) {
                this.counter++;
            } else if(!hasFlag(0)) {
                ((Unit)this).waypoints = null;
                wander();
            }
        }

        Entity player;
        // Square range check of ±60 pixels around the NPC, edges inclusive.
        if((player = world.player).posX >= ((Entity)this).posX - 60 && player.posY >= ((Entity)this).posY - 60 &&
           player.posX <= ((Entity)this).posX + 60 && player.posY <= ((Entity)this).posY + 60) {
            // The triggered flag makes the action and dialog fire only on entering the range, not
            // on every frame while inside it.
            if(!this.triggered) {
                if(this.triggerType == 1) {
                    // The trigger action only starts when the NPC is idle (state3 0), so a running
                    // hop or move is not interrupted.
                    if(this.triggerIndex != -1 && this.state3 == 0)
                        setAction(this.triggerIndex, this.direction);
                    if(!TextUtil.isBlank(this.dialogText)) {
                        ChatPanel panel;
                        (panel = new ChatPanel()).type = 7;
                        panel.sender = ((Unit)this).displayName;
                        panel.setTarget(0);
                        panel.setText(this.dialogText);
                        panel.priority = 2;
                        panel.flags = (byte)0;
                        world.labels.add((byte)7, panel);
                    }
                }

                this.triggered = true;
            }
        } else if(this.triggered) {
            // On leaving the range, the trigger action is reset only if it is still the current
            // one.
            if(this.triggerType == 1 && this.triggerIndex != -1 && this.state3 == this.triggerIndex)
                setAction((byte)0, this.direction);
            this.triggered = false;
        }

        if(this.moving) {
            this.moving = false;
        }

    }

    /**
     * While state3 is 1, the NPC steps along its path and returns to idle when movement stops. It
     * then consumes commandType 6, 4 and 5, resetting each to 0, before the base cleanup runs.
     */
    protected final void removeFinishedEffects() {
        if(this.state3 == 1) {
            this.stepMove();
            if(!this.moving) {
                this.setState((byte)0);
                setAction((byte)0, this.direction);
            }

            if(((Entity)this).commandType == 6) {
                ((Entity)this).commandType = 0;
                // Command 6 only restarts the animation, with a 50-tick cooldown, when the frame
                // is not on a multiple of 20.
                if(this.animFrame % 20 > 0) {
                    super.cooldown = (short)50;
                    this.advanceAnimation();
                }
            }

            if(((Entity)this).commandType == 4) {
                this.setSize(((Unit)this).collisionSize, true, false);
                ((Entity)this).commandType = 0;
            } else if(((Entity)this).commandType == 5) {
                ((Entity)this).commandType = 0;
            }
        }

        super.removeFinishedEffects();
    }

    /**
     * Each message code above 5 adds a bracketed table name. For example, codes {2, 7} give
     * "Name[" + nameOf(7) + "]".
     */
    public final String getDisplayName() {
        String name = ((Unit)this).displayName;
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
        int screenX = ((Entity)this).posX - world.scrollX;
        int screenY = ((Entity)this).posY - world.scrollY;
        if(this.focused && this.iconIndex != -1 && this.iconIndex <= 4) {
            int iconX = screenX - 5;
            // The icon is raised one more font line when the difficulty level is below stateC, or
            // when it equals stateC and this NPC is the current target.
            int iconY = screenY + this.boxTop - 13 - (GameSettings.difficultyLevel < GameTables.stateC ? Resources.fontHeight : 0);
            if(GameSettings.difficultyLevel == GameTables.stateC && world.targetType == ((Entity)this).type && world.targetId == this.entityId)
                iconY -= Resources.fontHeight;

            // Icons 0 and 2 get a blinking text label to their left for the first 5 world steps.
            if(((GameWorld)world).step < 5 && (this.iconIndex == 2 || this.iconIndex == 0)) {
                iconX -= 2;
                // The mission font image is treated as four equal-width glyph columns.
                int labelWidth = Resources.missionFontImage.getWidth() >> 2;
                // Blinking label drawn in a tiled box left of the icon.
                if(GameContext.frameTick % 8 > 4) {
                    int boxHeight = Resources.missionFontImage.getHeight() + 4;
                    int boxWidth = labelWidth * 3 + 10;
                    Image box;
                    if((box = Resources.boxImage) == null) {
                        box = GameUtil.loadImage("ui/box.png");
                    }

                    // The box is tiled in 2-pixel cells: side edges per row, top and bottom edges
                    // per column, then the four 4×4 corners drawn last on top.
                    for(int col = 0; col < (boxWidth - 8 >> 1) + 1; ++col) {
                        for(int row = 0; row < (boxHeight - 8 >> 1) + 1; ++row) {
                            DrawUtil.drawImageRegion(g, box, 4, 4, 2, 2, 0, iconX + 4 + (col << 1), iconY + 4 + (row << 1), Resources.iconSize);
                            DrawUtil.drawImageRegion(g, box, 0, 4, 4, 2, 0, iconX, iconY + 4 + (row << 1), Resources.iconSize);
                            DrawUtil.drawImageRegion(g, box, 6, 4, 4, 2, 0, iconX + boxWidth - 4, iconY + 4 + (row << 1), Resources.iconSize);
                        }

                        DrawUtil.drawImageRegion(g, box, 4, 0, 2, 4, 0, iconX + 4 + (col << 1), iconY, Resources.iconSize);
                        DrawUtil.drawImageRegion(g, box, 4, 6, 2, 4, 0, iconX + 4 + (col << 1), iconY + boxHeight - 4, Resources.iconSize);
                    }

                    DrawUtil.drawImageRegion(g, box, 0, 0, 4, 4, 0, iconX, iconY, Resources.iconSize);
                    DrawUtil.drawImageRegion(g, box, 6, 0, 4, 4, 0, iconX - 4 + boxWidth, iconY, Resources.iconSize);
                    DrawUtil.drawImageRegion(g, box, 0, 6, 4, 4, 0, iconX, iconY + boxHeight - 4, Resources.iconSize);
                    DrawUtil.drawImageRegion(g, box, 6, 6, 4, 4, 0, iconX - 4 + boxWidth, iconY + boxHeight - 4, Resources.iconSize);
                    byte index = this.iconIndex;
                    int textY = iconY + 2;
                    int textX = iconX + 5;
                    Image font;
                    if((font = Resources.missionFontImage) == null) {
                        font = GameUtil.loadImage("ui/MissionFont.png");
                    }

                    if(index == 0) {
                        // Index 0 draws the first quarter of the font, then the right half, placed
                        // next to it.
                        DrawUtil.drawImageRegion(g, font, 0, 0, font.getWidth() >> 2, font.getHeight(), 0, textX, textY, Resources.iconSize);
                        DrawUtil.drawImageRegion(g, font, font.getWidth() >> 1, 0, font.getWidth() >> 1, font.getHeight(), 0, textX + (font.getWidth() >> 2), textY, Resources.iconSize);
                    } else if(index == 2) {
                        DrawUtil.drawImageRegion(g, font, font.getWidth() >> 2, 0, (font.getWidth() >> 2) * 3, font.getHeight(), 0, textX, textY, Resources.iconSize);
                    }
                }

                // The icon shifts left past the label even on frames where the label is hidden, so
                // its position does not jump while blinking.
                iconX -= labelWidth + 6;
            }

            DrawUtil.drawImageClipped(iconSheet, iconX, iconY, this.iconIndex * 10, 0, 10, 13, g);
        }

    }

    /**
     * Clears all mission-specific state after the base execute. dialogText becomes null, which the
     * proximity check passes to isBlank.
     */
    public final void execute() {
        super.execute();
        this.messageCodes = null;
        this.pendingState = 0;
        this.triggerType = 0;
        this.triggerIndex = (byte)-1;
        this.savedX = (short)-1;
        this.savedY = (short)-1;
        this.triggered = false;
        this.dialogText = null;
    }

    /**
     * Unselected mission NPCs draw a fixed 42-pixel-wide decorative bar instead of the base bar.
     */
    protected final void drawBar(int barX, int barY, Graphics g) {
        if(this.selected == 1) {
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
        if(this.selected == 1) {
            super.drawPortraitFrame(frameX, frameY, g);
        } else {
            DrawUtil.drawImageClipped(Resources.portraitFrameImage, frameX + 42 - 1, frameY - 3, 5, 23, 23, 20, g);
            DrawUtil.drawImageClipped(Resources.portraitFrameImage, frameX - 1, frameY - 3, 0, 23, 5, 20, g);
            g.setClip(frameX + 42, frameY - 6, 21, 21);
            renderer.render(g, 0, frameX + 42 + 10, frameY + 5, false, false, this, (byte)0, null);
            // The clip is restored to the full 240×320 screen, not to the previous clip.
            g.setClip(0, 0, 240, 320);
        }
    }
}

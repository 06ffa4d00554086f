/*
 * Runs the player character sprite on top of Creature, adding equipment, skills, a keyed variable
 * table and the hero's per-frame movement. processMoveQueue is the hub. When the hero is active
 * with no command, it walks freely by trying a fan of candidate directions each frame. Otherwise
 * it steps along a queued path and settles the command when the path ends, while handleMoveTarget
 * and cancelFollow drive follow mode through moveState, the anchor lastX/lastY and the owner's
 * target fields. A 20-entry ring buffer of tile positions feeds a watched entity so it trails the
 * hero. Sprite ids are rebuilt lazily in isReady whenever needsRedraw is set, and execute and
 * clearState reset the instance for reuse.
 */
import java.util.Hashtable;
import java.util.Vector;

import app.game.data.ChoiceOptions;
import javax.microedition.lcdui.Graphics;

/**
 * Besides the base Creature fields, this class reads cursorY as the tile x coordinate and cellSize
 * as the tile y coordinate throughout. offset1 and offset2 hold the same position in sixteenths of
 * a tile.
 */
public final class HeroSprite extends Creature {

    // ── Static data ───────────────────────────────────────────────────────────
    /** Opposite-direction mirror table */
    private static byte[] dirMirror = { 2, 3, 0, 1 };

    // ── State fields ──────────────────────────────────────────────────────────
    private SpriteAnimator pendingCommand;
    /**
     * Anchor tile x saved when handleMoveTarget starts follow mode manually. While the hero stays
     * within radius 135 of the anchor it chases or acts on the target; otherwise it walks back
     * here with commandType 5.
     */
    private short lastX;
    /**
     * Anchor tile y; pairs with lastX.
     */
    private short lastY;
    /**
     * 1 while follow mode is on. handleMoveTarget(true) sets it and cancelFollow clears it. While
     * it is 1, tileBlocked never triggers a map switch and processMoveQueue runs its idle follow
     * logic.
     */
    byte moveState = 0;

    // ── Direction fan tables (8 steps × 5 candidates) ─────────────────────────

    private static byte[][] directionSequences = {
        { 0, 4, 7, 1, 3 },
        { 1, 5, 4, 2, 0 },
        { 2, 6, 5, 3, 1 },
        { 3, 7, 6, 0, 2 },
        { 4, 1, 0, 5, 7 },
        { 5, 2, 1, 6, 4 },
        { 6, 3, 2, 7, 5 },
        { 7, 0, 3, 4, 6 }
    };

    public int baseRange   = 20;
    public int baseSpeed   = 100;
    /**
     * Running sum of the score of every occupied equipment slot, kept by setEquipSlot. execute
     * clears the slots directly without touching this sum.
     */
    public int equipWeight;

    // ── Equipment & items ─────────────────────────────────────────────────────
    public PlayerRecord[] equipSlots = new PlayerRecord[16];
    /**
     * One Vector per equipment slot. Each entry is a short[] read by drawSprite as {effect id,
     * second spawnEffect argument, spawn interval, running counter}. The constructor fills every
     * slot with an empty Vector so later size and removeAllElements calls need no null check.
     */
    public Vector[]      itemQueues = new Vector[16];

    // ── Skill slots ───────────────────────────────────────────────────────────
    public ValueRange[] skillSlots = new ValueRange[15];

    /**
     * Entries are short[] pairs passed to spawnEffect from paintBackground once every 33 paints
     * while the queue is non-empty.
     */
    public Vector effectQueue = new Vector();

    /**
     * Used as a 0/1 row offset when isReady looks up slotItemIds, and to choose between two fixed
     * sprite ids.
     */
    public byte  facing;
    /**
     * Each stance owns two rows of slotItemIds, at (stance << 1) + facing.
     */
    public byte  stance;
    public long  lastActionTime;
    public long  cooldownTime;
    public long  elapsedTime;
    public short maxCombo = 10;
    public long  targetId;

    public int attackPower;
    public int defensePower;
    public int maxHp;
    public int currentHp;
    public int currentMp;

    public byte    actionPhase;
    public boolean isMounted  = false;
    public String  civilianTitle = "Dân sự";
    public String  noneLabel  = "Không";
    public String  guildTag   = "";
    public String defaultLabel = "Không";

    public boolean isInvincible = false;
    public boolean isHidden  = false;

    public int     selectedIndex  = -1;
    public String  pendingText;
    public int     comboCount   = 0;
    public int     comboTimer   = 0;

    /**
     * Keys are decimal strings, so getEntryById(42) and getEntry("42") return the same ItemRecord.
     * execute clears the table.
     */
    public Hashtable variableTable = new Hashtable();

    public short rangeBonus;
    public byte  pathStep;

    /**
     * Field initializers run after the Creature constructor, so this uses whatever maxSpeed that
     * constructor left. For example, maxSpeed 10 gives 9 here and 18 in diagonalStepY.
     */
    private int diagonalStepX = this.maxSpeed * 9 / 10;
    /**
     * processMoveQueue uses this larger value for the x part of a diagonal step and diagonalStepX
     * for the y part, so diagonal moves cover twice as much ground horizontally as vertically.
     */
    private int diagonalStepY = this.maxSpeed * 18 / 10;

    public int[]   pathCost   = new int[85];
    public short[] pathParent = new short[85];

    /**
     * When true, setPosition keeps the camera and minimap centred on this sprite, and
     * processMoveQueue uses free direction movement while commandType is 0.
     */
    public boolean isActive = false;
    /**
     * Set by onInit, setGroup, onActionChanged and setFlagsFromByte when selected. isReady
     * consumes it and clears it.
     */
    private boolean needsRedraw      = false;
    /**
     * Counts paintBackground calls between spawns of effectQueue entries.
     */
    private int     effectTicks = 0;
    /**
     * Last free-movement direction reported. owner.labels.enqueue(this) runs only when the
     * direction changes, or when rank reaches 1000.
     */
    private byte    lastDirection    = -1;
    /**
     * Entity chased in follow mode. handleMoveTarget replaces it once it is null, disabled or in
     * state3 2.
     */
    public Creature followTarget = null;
    boolean   skipNextMove = false;
    int       destX   = 100;
    int       destY   = 100;
    int       offsetX2  = 0;
    int       offsetY2  = 0;

    // ring buffer of the last 20 tile positions, replayed to the watched entity
    private short[] moveHistory      = null;
    /**
     * Id of the type-8 entity that replays moveHistory; -1 turns the replay off.
     */
    public  int     watchedId   = -1;
    /**
     * Next write index in moveHistory, 0..19. Each index covers two shorts. head == tail means the
     * buffer is empty.
     */
    private byte    historyHead   = 0;
    /**
     * Next read index in moveHistory. It advances each time a point is handed to the watched
     * entity.
     */
    private byte    historyTail   = 0;
    /**
     * Idle calls left before the watched entity gets another random move. It is reset to 20, so a
     * move happens once every 21 idle calls.
     */
    private byte    retargetCooldown = 0;

    /**
     * Set by handleMenuAction while a confirmation message is shown for a moving command. It stops
     * processMoveQueue, base processing included, until onDirectionSet or clearBusy clears it.
     */
    private boolean isBusy = false;
    /**
     * While true, handleMenuAction rejects every move except idx -5 and shows a status message.
     */
    private boolean isPinned = false;

    /**
     * -1 makes the acquire calls use owner.labels.tryAcquire(boolean); any other value is passed
     * to the slot overload. A failed slot attempt puts it back to -1.
     */
    public int actionSlot = -1;
    /**
     * Gates the odd-indexed (second and fourth) candidates of the direction fan in
     * processMoveQueue. Free movement itself switches it on and off.
     */
    public boolean sideStepEnabled = false;
    /**
     * isReady checks it with GameResources.isTypeAllowed, and action 16 together with phase2 2
     * selects a special sprite.
     */
    public byte action;
    /**
     * isReady turns it into a column block of 7 in slotItemIds, with phase2 0 treated like 1.
     */
    public byte phase2;
    /**
     * Stage 1 suppresses slot effects in drawSprite and limits setSpriteId to slot 4.
     */
    public byte stage;
    /**
     * Value restored by restoreHealth(-1).
     */
    public int savedHealth;

    /**
     * Type 3 is the value processMoveQueue compares against owner.targetType to tell that the
     * owner's target is this hero.
     */
    public HeroSprite() {
        type     = 3;
        state    = 1;
        ((Widget) this).flags = 1;
        priority = 3;

        // equipSlots and itemQueues both have 16 entries, so one loop bound serves both arrays.
        for (int i = 0; i < this.equipSlots.length; i++) {
            this.equipSlots[i] = null;
            this.itemQueues[i] = new Vector();
        }

        for (int i = 0; i < this.skillSlots.length; i++) {
            this.skillSlots[i] = null;
        }

        this.effectQueue = new Vector();
        this.commandType = 0;
        super.battleCount = 0;
    }

    /**
     * Keeps equipWeight equal to the sum of occupied slot scores. For example, replacing a score-5
     * item with a score-8 item adds 3, and clearing that slot with null then subtracts 8. Storing
     * null into an empty slot leaves the weight unchanged.
     */
    public final void setEquipSlot(int slot, PlayerRecord item) {
        if (item == null) {
            if (equipSlots[slot] != null) {
                equipWeight -= equipSlots[slot].score;
            }
        } else if (equipSlots[slot] == null && item != null) {
            equipWeight += item.score;
        } else if (equipSlots[slot] != null && item != null) {
            equipWeight -= equipSlots[slot].score;
            equipWeight += item.score;
        }
        equipSlots[slot] = item;
        // Slot 4 mirrors into the equipment icon, but only when this unit is the one shown by the
        // active dialog. owner must be set for the icon to update.
        if (owner != null && slot == 4 && super.unitId == owner.labels.activeDialog.unitId) {
            // The icon is the high nibble of the item's category, or -1 once the slot is empty.
            owner.labels.setEquipIcon(equipSlots[slot] == null ? (byte) -1 : GameUtil.highNibble(equipSlots[slot].category));
        }
    }

    public final void setSkillSlot(int slotIndex, ValueRange skill) {
        this.skillSlots[slotIndex] = skill;
    }

    /**
     * Packs the maxCount of each non-null slot into the front of a new 15-element array, in slot
     * order. The array always has length 15 and the tail beyond the packed ids stays 0. Exactly 15
     * entries of slots are read, so the argument needs at least that length.
     */
    public static short[] collectSkillIds(ValueRange[] slots) {
        short[] ids = null;
        byte    count = 0;
        ids = new short[15];
        for (int i = 0; i < 15; i++) {
            if (slots[i] != null) {
                ids[count] = slots[i].maxCount;
                count++;
            }
        }
        return ids;
    }

    /**
     * Does nothing unless this is the player's own unit and GameResources.isSlotEnabled(1, 5)
     * holds. The bonus sentence is appended only for a positive bonusExp.
     */
    public final void showExpGain(int exp, int bonusExp) {
        if (super.unitId != owner.player.unitId || !GameResources.isSlotEnabled((byte) 1, (byte) 5))
            return;
        ChatPanel msg = new ChatPanel();
        msg.colorKey = 7;
        msg.prefix = "";
        msg.wrapMode = 0;
        String txt = "Bạn nhận được" + exp + "Điểm kinh nghiệm.";
        if (bonusExp > 0)
            txt = txt + "Sông và thịnh vượng hồ cấp Ngoài ra, có thêm" + bonusExp + "Điểm kinh nghiệm.";
        msg.parse(txt);
        owner.labels.chat.add(msg);
    }

    /**
     * Selected sprites need their sprite id rebuilt after a flag change, so the redraw mark is set
     * only in that case.
     */
    public final void setFlagsFromByte(byte flags) {
        super.setFlagsFromByte(flags);
        if (super.selected) {
            this.needsRedraw = true;
        }
    }

    protected final void onInit() {
        this.needsRedraw = true;
    }

    public final void setGroup(byte group) {
        super.setGroup(group);
        this.needsRedraw = true;
    }

    /**
     * Picks the sprite id lazily, once per needsRedraw. The default is 148. If the action type is
     * allowed, facing 0 keeps 148 and other facings use 151, or 104 for action 16 in phase2 2.
     * When no sprite exists yet, or that choice equals the current sprite's priority2, the id
     * comes from slotItemIds instead. setSpriteId is called only when the id differs from the
     * current one.
     */
    protected final boolean isReady() {
        if (this.needsRedraw) {
            if (this.selected) {
                short spriteId = 148;
                if (GameResources.isTypeAllowed(this.action)) {
                    spriteId = this.facing == 0 ? (short)148 : (short)151;
                    if (this.phase2 == 2 && this.action == 16) {
                        spriteId = this.facing == 0 ? (short)148 : (short)104;
                    }
                    if (this.sprite == null || spriteId == this.sprite.priority2) {
                        int idx = this.phase2 - 1;
                        if (idx == -1)
                            idx = 0;
                        // Row (stance << 1) + facing, column idx * 7 + team + 1. For example,
                        // stance 1, facing 1, phase2 3 and team 2 give row 3 and column 2 * 7 + 2
                        // + 1 = 17.
                        spriteId = GameResources.slotItemIds[(this.stance << 1) + this.facing][idx * 7 + this.team + 1];
                    }
                } else {
                    int idx = this.phase2 - 1;
                    if (idx == -1)
                        idx = 0;
                    spriteId = GameResources.slotItemIds[(this.stance << 1) + this.facing][idx * 7 + this.team + 1];
                }

                if (this.sprite == null || spriteId != this.sprite.priority2)
                    super.setSpriteId(spriteId);
            }
            // Cleared even when the sprite is not selected, so an unselected sprite does not
            // re-check every frame.
            this.needsRedraw = false;

        }
        if (!super.isReady())
            return false;
        return true;
    }

    public final void setStance(byte stance) {
        this.stance = stance;
    }


    /**
     * After moving, an active hero recentres the owner view on its tile. It then, when a minimap
     * is shown, scrolls that map at one fifth scale.
     */
    protected final void setPosition(int cx, int cy) {
        super.setPosition(cx, cy);
        if (this.isActive) {
            this.owner.centerOn(this.cursorY - this.owner.halfWidth, this.cellSize - this.owner.halfHeight - LayoutConstants.baseSize);
            if (this.owner.minimapIndex != -1) {
                ScrollableView view = this.owner.dialog2;
                int pixelX = this.cursorY / 5 - this.owner.halfWidth;
                int pixelY = this.cellSize / 5 - this.owner.halfHeight;

                // The minimap work is skipped unless its top-left corner actually changes.
                if (pixelX != view.selectedX || pixelY != view.selectedY) {
                    // Clamps to 0 .. extent - viewWidth - 1. For example, extent 200, viewWidth 50
                    // and pixelX 170 give 149.
                    if (pixelX < 0) {
                        pixelX = 0;
                    } else if (pixelX >= view.extent - view.viewWidth) {
                        pixelX = view.extent - view.viewWidth - 1;
                    }
                    if (pixelY < 0) {
                        pixelY = 0;
                    } else if (pixelY >= view.columns - view.viewHeight) {
                        pixelY = view.columns - view.viewHeight - 1;
                    }

                    view.selectedX = pixelX;
                    view.selectedY = pixelY;
                    // tick and frame are the far edges of the visible window, capped at extent and
                    // columns.
                    view.tick = view.selectedX + view.viewWidth > view.extent ? view.extent : view.selectedX + view.viewWidth;
                    view.frame = view.selectedY + view.viewHeight > view.columns ? view.columns : view.selectedY + view.viewHeight;
                    view.scrollX = view.selectedX - view.originX;
                    view.scrollY = view.selectedY - view.originY;

                    int tickX = view.selectedX / view.cellWidth;
                    int tickY = view.selectedY / view.cellHeight;
                    // Hover and focus cells are recomputed only when the corner crosses into
                    // another cell. The focus is capped at startX and startY.
                    if (tickX != view.hoverX || tickY != view.hoverY) {
                        view.hoverX = tickX;
                        view.hoverY = tickY;
                        view.focusX = view.hoverX + view.columnCount > view.startX ? view.startX : view.hoverX + view.columnCount;
                        view.focusY = view.hoverY + view.rowCount > view.startY ? view.startY : view.hoverY + view.rowCount;
                    }
                }
            }
        }
    }

    /**
     * Samples the straight line from the current sub-tile position to the centre of the target
     * tile's top-left pixel. It fails at the first sample whose tile tileBlocked reports non-zero.
     * Probing goes through this class's tileBlocked, which can stop the hero and open another map.
     */
    public final boolean canReachTile(int targetTileX, int targetTileY) {
        if (this.cursorY == targetTileX && this.cellSize == targetTileY) { return true; }

        // Tiles are 16 position units wide, matching the >> 4 used to go back to tiles.
        int targetPixelX = targetTileX << 4;
        int targetPixelY = targetTileY << 4;
        int currentX     = this.offset1;
        int currentY     = this.offset2;

        int stepsX = (targetPixelX - currentX);
        int stepsY = (targetPixelY - currentY);
        // The step count is sqrt(d² / stepDistSq), with the division done in integers first. For
        // example, a 48-unit gap and stepDistSq 64 give 2304 / 64 = 36, so 6 steps of 8.
        int dist   = FixedMath.roundToInt(
                         FixedMath.sqrtFixed(FixedMath.toFixed((stepsX * stepsX + stepsY * stepsY) / this.stepDistSq)));

        if (dist == 0) { return true; }

        while (dist > 0) {
            // Dividing the remaining gap by the remaining step count each time makes the last
            // sample land on the target and spreads any rounding over the earlier steps.
            int dirX = (targetPixelX - currentX) / dist;
            int dirY = (targetPixelY - currentY) / dist;
            int nextX = currentX + dirX;
            int nextY = currentY + dirY;
            dist--;

            if (this.tileBlocked(nextX >> 4, nextY >> 4) != 0) { return false; }
            currentX = nextX;
            currentY = nextY;
        }
        return true;
    }

    /**
     * While effectQueue has entries, every 33rd call respawns all of them at layer value 0 before
     * the normal background paint.
     */
    public final void paintBackground(Graphics g) {
        int n;
        if ((n = this.effectQueue.size()) != 0) {
            ++this.effectTicks;
            if (this.effectTicks > 32) {
                this.effectTicks = 0;
                for (int i = 0; i < n; ++i) {
                    this.spawnEffect(((short[])this.effectQueue.elementAt(i))[0], ((short[])this.effectQueue.elementAt(i))[1], this.getLayerValue((byte) 0), 0, 0);
                }
            }
        }
        super.paintBackground(g);
    }

    /**
     * Chooses and follows a target. A manual call with moveType 1 prefers the owner's current
     * target entity; otherwise the owner's default target is used. A still-valid followTarget wins
     * over both. The chosen target becomes the owner's selection. Within 135 of the anchor the
     * hero tries to act through tryAcquire, and on failure walks to the target with commandType 3
     * so processMoveQueue retries after each step. Farther out it returns to the anchor with
     * commandType 5.
     */
    public final void handleMoveTarget(boolean isManualStop) {
        Creature target = null;
        Creature found;
        if (isManualStop && this.moveType == 1 && (found = (Creature)this.owner.getEntity(this.owner.targetId, this.owner.targetType)) != null) {
            target = found;
        }
        if (target == null) {
            target = this.owner.getDefaultTarget();
        }
        if (this.followTarget == null || !this.followTarget.enabled || this.followTarget.state3 == 2) {
            this.followTarget = target;
        } else {
            target = this.followTarget;
        }
        if (target != null) {
            // The followed target is the selected unit, the one tryAcquire measures and acts on.
            this.owner.targetId = target.unitId;
            this.owner.targetType = target.type;
            // A manual start stops the hero, turns on follow mode and fixes the anchor at the
            // current tile. Later calls with false keep the old anchor.
            if (isManualStop) {
                this.currentStep = 0;
                this.setState((byte) 0);
                this.setAction((byte) 0, this.direction);
                this.moveState = 1;
                this.lastX = this.cursorY;
                this.lastY = this.cellSize;
                this.owner.labels.resetAttack();
            }
            if (GameUtil.withinCircle(this.lastX, this.lastY, this.cursorY, this.cellSize, 135)) {
                if (this.actionSlot == -1) {
                    if (this.owner.labels.tryAcquire(true)) {
                        this.setState((byte) 0);
                        this.setAction((byte) 0, this.direction);
                        // The false call follows the successful true call. fullScreen is set and
                        // the command cleared so the hero waits in place.
                        this.owner.labels.tryAcquire(false);
                        this.owner.labels.fullScreen = true;
                        this.commandType = 0;
                        this.currentStep = 0;
                    } else {
                        this.moveTo(target.cursorY, target.cellSize, (byte) 3);
                        this.commandType = 3;
                    }
                } else if (this.owner.labels.tryAcquire(this.actionSlot, true)) {
                    this.setState((byte) 0);
                    this.setAction((byte) 0, this.direction);
                    this.owner.labels.tryAcquire(this.actionSlot, false);
                    this.owner.labels.fullScreen = true;
                    this.commandType = 0;
                    this.currentStep = 0;
                } else {
                    this.moveTo(target.cursorY, target.cellSize, (byte) 3);
                    this.commandType = 3;
                    // Dropping the slot means later attempts in processMoveQueue use the plain
                    // tryAcquire overload.
                    this.actionSlot = -1;
                }
            } else {
                this.moveTo(this.lastX, this.lastY, (byte) 3);
                this.commandType = 5;
            }
        } else {
            // With no target at all, the hero just stops; moveState and the anchor stay as they
            // were.
            this.currentStep = 0;
            this.setState((byte) 0);
            this.setAction((byte) 0, this.direction);
        }
    }

    /**
     * Has no effect outside follow mode, so calling it before every menu action is harmless.
     */
    public final void cancelFollow() {
        if (this.moveState == 1) {
            this.followTarget = null;
            this.moveState = 0;
            this.commandType = 0;
            this.currentStep = 0;
            this.setState((byte) 0);
            this.setAction((byte) 0, this.direction);
        }
    }

    // ── Movement processing ────────────────────────────────────────────────────
    protected final void processMoveQueue() {
        // An early return here also skips super.processMoveQueue, so nothing moves while the
        // confirmation is pending.
        if (this.isBusy)
            return;
        // The whole block is skipped only when follow mode is on and the focused bonus slot still
        // has a positive timeout.
        if (this.moveState != 1 || this.owner.labels.focusedSlot <= -1 || this.owner.labels.bonusSlots[this.owner.labels.focusedSlot].timeout <= 0) {
            if (super.state3 == 1) {
                if (this.isActive && this.commandType == 0) {
                    // The fan starts with the current direction. For direction 0 the row is {0, 4,
                    // 7, 1, 3}. Indices 1 and 3 are skipped unless sideStepEnabled, so only 0, 7
                    // and 3 are tried then.
                    byte[] candidates  = directionSequences[this.direction];
                    this.moving = false;
                    int    blocked      = 0;
                    for (int step = 0; step < 5; ++step) {
                        if ((step & 1) > 0 && !this.sideStepEnabled) { continue; }

                        byte dir = candidates[step];
                        // Directions 0-3 are up, right, down and left along the axes. 4 is +x/-y,
                        // 5 is +x/+y, 6 is -x/+y and 7 is -x/-y.
                        if (dir == 0) {
                            this.stepY = -this.stepSize;
                            this.stepX = 0;
                        } else if (dir == 1) {
                            this.stepX = this.stepSize;
                            this.stepY = 0;
                        } else if (dir == 2) {
                            this.stepX = 0;
                            this.stepY = this.stepSize;
                        } else if (dir == 3) {
                            this.stepX = -this.stepSize;
                            this.stepY = 0;
                        } else if (dir == 4) {
                            this.stepX = this.diagonalStepY;
                            this.stepY = -this.diagonalStepX;
                        } else if (dir == 6) {
                            this.stepX = -this.diagonalStepY;
                            this.stepY = this.diagonalStepX;
                        } else if (dir == 7) {
                            this.stepX = -this.diagonalStepY;
                            this.stepY = -this.diagonalStepX;
                        } else if (dir == 5) {
                            this.stepX = this.diagonalStepY;
                            this.stepY = this.diagonalStepX;
                        }
                        // scale the step by the frame delay percentage, rounded
                        this.stepX = (this.stepX * GameScreen2.frameDelay2 + 50) / 100;
                        this.stepY = (this.stepY * GameScreen2.frameDelay2 + 50) / 100;

                        // For example, stepX 18 with frameDelay2 83 becomes (1494 + 50) / 100 = 15
                        // position units.
                        int nextPosX = this.stepX + this.offset1;
                        int nextPosY = this.stepY + this.offset2;
                        int nextTileX  = nextPosX >> 4;
                        int nextTileY  = nextPosY >> 4;

                        // Limits a single step to 14 tiles from the current tile and snaps the
                        // position to that tile's edge. For example, cursorY 10 and nextTileX 30
                        // give tile 24 at position 384.
                        if (GameUtil.abs(nextTileX - this.cursorY) > 14) {
                            if (nextTileX > this.cursorY) {
                                nextTileX = 14 + this.cursorY;
                            } else {
                                nextTileX = this.cursorY - 14;
                            }
                            nextPosX = nextTileX << 4;
                        }
                        if (GameUtil.abs(nextTileY - this.cellSize) > 14) {
                            if (nextTileY - this.cellSize > 0) {
                                nextTileY = 14 + this.cellSize;
                            } else {
                                nextTileY = this.cellSize - 14;
                            }
                            nextPosY = nextTileY << 4;
                        }
                        // 0 means free, and the hero takes the step. 2, which includes a map
                        // switch from the override, ends the fan at once. Any other value tries
                        // the next candidate.
                        blocked = this.tileBlocked(nextTileX, nextTileY);
                        if (blocked == 0) {
                            // Moving straight ahead allows side steps on the next frame. Moving on
                            // the third or fifth candidate forbids them again. A successful side
                            // step leaves them allowed.
                            if (step == 0) {
                                this.sideStepEnabled = true;
                            } else if ((step & 1) == 0 && this.sideStepEnabled) {
                                this.sideStepEnabled = false;
                            }
                            this.moving = true;
                            this.offset1 = nextPosX;
                            this.offset2 = nextPosY;
                            this.setPosition(nextTileX, nextTileY);
                            if (this.lastDirection != dir) {
                                this.owner.labels.enqueue(this);
                                this.rank = 0;
                                this.lastDirection = dir;
                            }
                            break;
                        }
                        if (blocked == 2)
                            break;
                    }
                    // rank counts elapsed frame delay. Reaching 1000 re-enqueues the hero even
                    // without a direction change, then restarts the count.
                    this.rank += GameScreen2.frameDelay2;
                    if (this.rank >= 1000) {
                        this.owner.labels.enqueue(this);
                        this.rank = 0;
                    }
                } else {
                    // Any other command, or an inactive hero, follows the queued path. Once
                    // stepMove reports the path finished, the state goes idle and the command type
                    // is settled.
                    stepMove();
                    if (!this.moving) {
                        this.setState((byte) 0);
                        this.setAction((byte) 0, this.direction);
                        if (this.commandType == 4) {
                            // The end of a commandType 4 path resets the size from speed and
                            // rederives the diagonal steps from maxSpeed through the
                            // LayoutConstants helpers.
                            super.setSize(this.speed, true, false);
                            this.diagonalStepX = LayoutConstants.threeQuartersOfCopy(this.maxSpeed * 9) / 10;
                            this.diagonalStepY = LayoutConstants.threeQuartersOf(this.maxSpeed * 18) / 10;
                            this.commandType = 0;
                        } else if (this.commandType == 5) {
                            this.commandType = 0;
                        }
                        // Checked separately from the 4/5 chain. It starts action 50 unless
                        // animFrame is a multiple of 20.
                        if (this.commandType == 6) {
                            this.commandType = 0;
                            if (this.animFrame % 20 > 0) {
                                super.typeId = 50;
                                this.startAction();
                            }
                        }
                    }
                    // Only an active hero on commandType 1 gets the periodic re-enqueue here.
                    if (this.commandType != 1 || !this.isActive) {
                    } else {
                        this.rank += GameScreen2.frameDelay2;
                        if (this.rank >= 1000) {
                            this.owner.labels.enqueue(this);
                            this.rank = 0;
                        }
                    }
                    // While the player's own hero walks toward a target, every frame retries the
                    // acquire, stopping and enqueuing the hero on the first success.
                    if (this.commandType == 3 && super.unitId == this.owner.player.unitId) {
                        if (this.actionSlot == -1) {
                            if (this.owner.labels.tryAcquire(true)) {
                                this.setState((byte) 0);
                                this.setAction((byte) 0, this.direction);
                                this.owner.labels.enqueue(this);
                                this.owner.labels.tryAcquire(false);
                                this.owner.labels.fullScreen = true;
                                this.commandType = 0;
                                this.currentStep = 0;
                            }
                        } else if (this.owner.labels.tryAcquire(this.actionSlot, true)) {
                            this.setState((byte) 0);
                            this.setAction((byte) 0, this.direction);
                            this.owner.labels.enqueue(this);
                            this.owner.labels.tryAcquire(this.actionSlot, false);
                            this.owner.labels.fullScreen = true;
                            this.commandType = 0;
                            this.currentStep = 0;
                        }
                    }
                }
            } else if (super.state3 == 0 && this.moveState == 1 && this.isActive) {
                if (this.owner.targetId == super.unitId && this.owner.targetType == 3) {
                    if (this.lastX == this.cursorY && this.lastY == this.cellSize) {
                        handleMoveTarget(false);
                    } else {
                        this.moveTo(this.lastX, this.lastY, (byte) 3);
                        this.commandType = 5;
                        this.followTarget = null;
                    }
                } else if (this.followTarget != null && this.followTarget.type == this.owner.targetType && this.followTarget.unitId == this.owner.targetId) {
                    if (this.actionSlot == -1 && this.owner.labels.tryAcquire(true) || this.actionSlot > -1 && this.owner.labels.tryAcquire(this.actionSlot, true)) {
                        handleMoveTarget(false);
                    } else {
                        this.moveTo(this.followTarget.cursorY, this.followTarget.cellSize, (byte) 3);
                        this.commandType = 3;
                        this.actionSlot = -1;
                    }
                } else {
                    handleMoveTarget(false);
                }
            }
        }
        // Feeds the watched type-8 entity unless that entity's commandType is 1.
        if (this.watchedId != -1) {
            ItemListScreen follower = (ItemListScreen) this.owner.getEntity(this.watchedId, (byte) 8);
            if (null != follower && follower.commandType != 1) {
                if (this.state3 == 1) {
                    // Allocated on first movement: 40 shorts hold 20 x/y pairs.
                    if (null == this.moveHistory)
                        this.moveHistory = new short[40];
                    this.moveHistory[this.historyHead << 1] = this.cursorY;
                    this.moveHistory[(this.historyHead << 1) + 1] = this.cellSize;
                    this.historyHead = ++this.historyHead >= 20 ? (byte) 0 : this.historyHead;
                    // Number of buffered points, allowing for wraparound. For example, head 2 and
                    // tail 18 give 20 - 16 = 4.
                    int len = this.historyHead >= this.historyTail ? this.historyHead - this.historyTail : 20 - (this.historyTail - this.historyHead);
                    int offx = this.cursorY - follower.cursorY;
                    int offy = this.cellSize - follower.cellSize;
                    // The follower gets nothing only while fewer than 3 points are buffered and it
                    // is within 24 tiles on both axes.
                    boolean move = !(len < 3 && Math.abs(offx) <= 24 && Math.abs(offy) <= 24);
                    if (move) {
                        short siteXold = 0;
                        short siteYold = 0;
                        // The replayed point is shifted 10 to the left for directions 0 and 2, and
                        // 10 down for directions 1 and 3.
                        if (this.direction == 2 || this.direction == 0) {
                            siteXold = (short) (this.moveHistory[this.historyTail << 1] - 10);
                            siteYold = this.moveHistory[(this.historyTail << 1) + 1];
                        } else if (this.direction == 3 || this.direction == 1) {
                            siteXold = this.moveHistory[this.historyTail << 1];
                            siteYold = (short) (this.moveHistory[(this.historyTail << 1) + 1] + 10);
                        }
                        // Coordinates are scaled by 4/3 in integers before being handed over. For
                        // example, 30 becomes 120 / 3 = 40.
                        follower.addPathPoint((siteXold << 2) / 3, (siteYold << 2) / 3);
                        this.historyTail = ++this.historyTail >= 20 ? (byte) 0 : this.historyTail;
                    }
                } else if (this.state3 == 0) {
                    int lengthOld;
                    // When head equals tail the length is 0, so an unallocated buffer is never
                    // read. Idle calls drain at most one point each, and only while 3 or more
                    // remain.
                    if ((lengthOld = this.historyHead >= this.historyTail ? this.historyHead - this.historyTail : 20 - (this.historyTail - this.historyHead)) >= 3) {
                        short siteXold = this.moveHistory[this.historyTail << 1];
                        short siteYold = this.moveHistory[(this.historyTail << 1) + 1];
                        follower.addPathPoint((siteXold << 2) / 3, (siteYold << 2) / 3);
                        this.historyTail = ++this.historyTail >= 20 ? (byte) 0 : this.historyTail;
                    }
                    if (follower.commandQueue.size() == 0 && follower.currentStep == 0) {
                        // Once the follower has no commands and no current step, every 21st idle
                        // call picks a random offset below 10. Offset 0 skips the move but still
                        // restarts the cooldown.
                        if (this.retargetCooldown <= 0) {
                            int dx = this.cursorY - follower.cursorY;
                            int dy = this.cellSize - follower.cellSize;
                            int randomOffset = GameUtil.randomBelow(10);
                            if (randomOffset > 0) {
                                int targetX;
                                int targetY;
                                // x lands 10 + r beyond the hero on the side away from the
                                // follower. For example, r = 4, hero at (50, 50) and follower at
                                // (40, 60) give x = 64. Since r is even, y follows the same rule
                                // as x: dy = -10, so y = 36.
                                if (dx > 0) {
                                    targetX = this.cursorY + 10 + randomOffset;
                                } else {
                                    targetX = this.cursorY - 10 - randomOffset;
                                }
                                if (randomOffset % 2 == 0) {
                                    if (dy > 0) {
                                        targetY = this.cellSize + 10 + randomOffset;
                                    } else {
                                        targetY = this.cellSize - 10 - randomOffset;
                                    }
                                } else if (dy > 0) {
                                    targetY = this.cellSize - 10 - randomOffset;
                                } else {
                                    targetY = this.cellSize + 10 + randomOffset;
                                }
                                follower.moveTo(targetX, targetY, (byte) 3);
                            }
                            this.retargetCooldown = 20;
                        } else {
                            --this.retargetCooldown;
                        }
                    }
                }
            }
        }
        super.processMoveQueue();
    }

    /**
     * idx -1, -2, -3 and -4 map to directions 0, 2, 3 and 1. idx -5 passes the pinned check but
     * issues no move. Any active follow is cancelled first. With forceExec, the move starts,
     * unless a moving command (commandType 1) puts the hero into the busy state with a
     * confirmation message instead. Without forceExec, a direction idx stops a walking hero that
     * is not running.
     */
    public final void handleMenuAction(int idx, boolean forceExec) {
        this.cancelFollow();
        if (this.hasFlag(0))
            return;
        if (idx != -5 && isPinned) {
            this.owner.labels.screen.showStatus("Bạn được treo lên, không thể được di chuyển");
            return;
        }
        if (forceExec) {
            boolean needDialog = false;
            // A typeId above 2 on an active or busy hero skips the confirmation and moves
            // directly.
            if (this.typeId > 2 && (this.isActive || this.isBusy)) {
                needDialog = false;
            } else {
                this.isBusy = this.commandType == 1;
                if (this.isBusy) {
                    this.owner.labels.screen.showMessage("Chủ sở hữu, chúng tôi vội vàng, cho dù di chuyển trên?", 999999);
                }
                needDialog = this.isBusy;
            }
            if (!needDialog) {
                byte dir = this.direction;
                byte target = -1;
                if (idx == -1) {
                    target = 0;
                } else if (idx == -2) {
                    target = 2;
                } else if (idx == -3) {
                    target = 3;
                } else if (idx == -4) {
                    target = 1;
                }
                if (idx != -5) {
                    this.commandType = 0;
                    this.currentStep = 0;
                    this.commandQueue.removeAllElements();
                    if (this.owner.labels.running) {
                        // A perpendicular key keeps the hero moving in the new direction. The same
                        // or the opposite direction ends running and leaves the hero idle, facing
                        // that way. dirMirror gives the opposite direction.
                        if (dir != target && dir != dirMirror[target]) {
                            this.setState((byte) 1);
                            this.setAction((byte) 3, target);
                            this.rank = 0;
                            this.owner.labels.enqueue(this);
                        } else {
                            this.owner.labels.running = false;
                            this.setState((byte) 0);
                            this.setAction((byte) 0, target);
                            this.owner.labels.enqueue(this);
                        }
                    } else {
                        this.setState((byte) 1);
                        this.setAction((byte) 3, target);
                        this.rank = 0;
                        if (this.bubble != null) {
                            this.bubble.reset();
                        }
                        this.owner.labels.enqueue(this);
                    }
                }
            }
        } else {
            if (this.isBusy)
                return;
            if ((idx == -1 || idx == -2 || idx == -3 || idx == -4) && !this.owner.labels.running && this.state3 != 0) {
                this.commandType = 0;
                this.setState((byte) 0);
                this.setAction((byte) 0, this.direction);
                this.owner.labels.enqueue(this);
            }
        }
    }

    /**
     * Resets the instance for reuse after the base reset. It empties the variables, slots, item
     * and effect queues, follow and watcher state, and releases any buffered effect.
     */
    public final void execute() {
        super.execute();
        this.variableTable.clear();
        for (byte i = 0; i < 16; ++i) {
            this.equipSlots[i] = null;
            this.itemQueues[i].removeAllElements();
        }
        for (byte j = 0; j < 15; ++j) {
            this.skillSlots[j] = null;
        }
        if (this.effectQueue != null) {
            this.effectQueue.removeAllElements();
        }
        this.followTarget = null;
        this.watchedId = -1;
        this.moveHistory = null;
        this.needsRedraw = false;
        this.releaseBuffer();
    }

    /**
     * Drops all path data and puts the tile and cursor coordinates at 0, so the sprite starts
     * unplaced.
     */
    public final void clearState() {
        super.currentPath = null;
        super.stopPathing();
        super.pathNodes.removeAllElements();
        super.pendingSteps.removeAllElements();
        super.cellSize = 0;
        super.cursorY = 0;
        super.cursorX = 0;
        super.pathCursor = 0;
        super.attachment = null;
        super.pathStart = null;
        super.pathEnd = null;
        super.pathGoal = null;
        super.pathReady = false;
        super.moving = false;
    }

    /**
     * Adds map exits to the base blocking test. A free tile that lies in a cell with a MapLayout
     * becomes a switch point, but only for an active hero with no command and not in follow mode.
     * Running stops and, unless pendingCount is 40, the hero halts and opens layout.targetMap. 2
     * is returned either way, so callers stop probing.
     */
    protected final int tileBlocked(int x, int y) {
        int count;
        MapLayout layout;
        if ((count = super.tileBlocked(x, y)) == 0 && this.isActive && this.commandType == 0 && (layout = this.owner.getMapLayout(x / this.owner.cellWidth, y / this.owner.cellHeight)) != null && this.moveState != 1) {
            this.owner.labels.running = false;
            if (this.owner.labels.pendingCount != 40) {
                this.setState((byte) 0);
                this.setAction((byte) 0, this.direction);
                this.rank = 0;
                this.owner.labels.enqueue(this);
                this.owner.labels.openMap(layout.targetMap);
            }
            return 2;
        }
        return count;
    }

    /**
     * Applies only while selected. Slots 5 and 6 are always ignored, and in stage 1 only slot 4
     * may change. Indices outside slotIds are dropped.
     */
    public final void setSpriteId(short spriteDataId, int slotIndex) {
        if (super.slotSprites == null)
            return;
        if (slotIndex >= super.slotIds.length || slotIndex < 0)
            return;
        if (super.selected) {
            if (slotIndex == 5 || slotIndex == 6) {
                return;
            }
            if (this.stage != 0 && this.stage == 1 && slotIndex != 4)
                return;
            super.setSlotIfInRange(spriteDataId, slotIndex);
        }
    }

    /**
     * Applies the slot even when not selected and without the slot 5/6/stage filters of
     * setSpriteId.
     */
    public final void setPendingFlag(short spriteDataId, int slotIndex) {
        if (super.slotSprites == null)
            return;
        if (slotIndex >= super.slotIds.length)
            return;
        super.setSlotIfInRange(spriteDataId, slotIndex);
    }

    /**
     * For example, tag "ABC" and code name "Foo" give "[ABC]Foo". A blank tag leaves the name
     * unchanged.
     */
    public final String getDisplayName() {
        String name = super.codeName;
        if (!TextUtil.isBlank(this.guildTag)) {
            name = "[" + this.guildTag + "]" + name;
        }
        return name;
    }

    public final void showEffect(short effectId, short anchor, short depth) {
        super.attachEffect(effectId, anchor, depth, this.type);
    }

    public final void markSkipMove(short spriteDataId) {
        this.skipNextMove = true;
    }

    /**
     * After the normal draw, emits the effects queued for the equipment slot tied to this
     * animation. This is skipped for flag 6, stage 1, a positive GameScreen2.enabled, or an
     * animation mapped to -1.
     */
    public final void drawSprite(Graphics g, SpriteSheet sheet, int anim, int frame, int offsetX,
                                 int offsetY, int move1, int move2, byte mirroring) {
        super.drawSprite(g, sheet, anim, frame, offsetX, offsetY, move1, move2, mirroring);
        if (this.hasFlag(6))
            return;
        if (this.stage == 1)
            return;
        if (GameScreen2.enabled > 0)
            return;
        byte slotIdx = ChoiceOptions.animSlots[anim];
        if (slotIdx == -1)
            return;
        Vector queue;
        int entries;
        if ((entries = (queue = this.itemQueues[slotIdx]).size()) == 0)
            return;
        boolean mirrorX  = (mirroring & 0x2) != 0;
        boolean mirrorY  = (mirroring & 0x1) != 0;
        // cellData holds 6 bytes per frame. Here [2] is the height, [3] the width, and [4]/[5] the
        // x/y offsets.
        int     idx      = frame * 6;
        byte    width    = sheet.cellData[idx + 3];
        byte    height   = sheet.cellData[idx + 2];
        // Mirroring flips the offset around the frame box. For example, width 10 and offset 3 give
        // -(9) - 3 = -12.
        int     dx       = mirrorX ? (-(width  - 1) - sheet.cellData[idx + 4]) : sheet.cellData[idx + 4];
        int     dy       = mirrorY ? (-(height - 1) - sheet.cellData[idx + 5]) : sheet.cellData[idx + 5];
        for (int i = 0; i < entries; ++i) {
            short[] entry = (short[])queue.elementAt(i);
            entry[3]++;
            // entry[2] is the spawn interval, entry[3] the running counter
            if (entry[3] >= entry[2] && entry[0] != -1) {
                SpriteAnimator effect;
                if ((effect = this.spawnEffect(entry[0], entry[1], GameUtil.randomBelow(10), 0, 0)) != null) {
                    effect.type = 1;
                    effect.setOffset(move1 + dx + offsetX, move2 + dy + offsetY, width, height);
                }
                entry[3] = 0;
            }
        }
    }

    public final void setHealthAndMax(int hp, int maxHp) {
        super.health = hp;
        this.setMaxHealth(maxHp);
    }

    public final void resetMaxHealth(int hp) {
        this.setMaxHealth(hp);
    }

    public final void setHealth(int hp) {
        super.health = hp;
    }

    public final boolean isWithinRange(int distance) {
        return distance <= super.health;
    }

    /**
     * -1 acts as a sentinel that brings back the last stored value. Any other value is both stored
     * and applied.
     */
    public final void restoreHealth(int maxHp) {
        if (maxHp == -1) {
            super.health = this.savedHealth;
        } else {
            this.savedHealth = maxHp;
            super.health  = maxHp;
        }
    }

    public final ItemRecord getEntryById(int id) {
        return getEntry(String.valueOf(id));
    }

    public final ItemRecord getEntry(String key) {
        return (ItemRecord) this.variableTable.get(key);
    }

    /**
     * Setting head equal to tail empties the position ring buffer without clearing its contents.
     */
    public final void resetCombo() {
        this.historyTail = this.historyHead = 0;
    }

    /**
     * Only an actual state change resets the retarget cooldown and empties the history, so the
     * follower never replays points from before the change.
     */
    public final boolean setState(byte newState) {
        boolean changed;
        if (changed = super.setState(newState)) {
            this.retargetCooldown = 0;
            this.historyHead  = 0;
            this.historyTail  = 0;
        }
        return changed;
    }

    /**
     * A selected sprite takes its group from the high nibble of the slot-4 item's category, the
     * same nibble used for the equipment icon. An unselected one takes the sprite id directly.
     */
    public final void onTargetChanged(short spriteDataId, byte group) {
        this.setFlagsFromByte(group);
        if (super.selected) {
            if (this.equipSlots[4] != null)
                this.setGroup(GameUtil.highNibble(this.equipSlots[4].category));
        } else {
            super.setSpriteId(spriteDataId);
        }
    }

    /**
     * Marks the sprite for isReady, since the chosen sprite id depends on action.
     */
    protected final void onActionChanged(byte newAction) {
        super.onActionChanged(newAction);
        this.needsRedraw = true;
    }

    protected final void enableSideSteps() {
        this.sideStepEnabled = true;
    }

    public final void setSpriteIdShort(short spriteDataId) {
        super.setSpriteId(spriteDataId);
    }

    /**
     * Ends the busy state that handleMenuAction started. Once an active commandType 1 walk has an
     * empty queue and is on step 1, the dialog and menu are closed and the owner's path refreshed.
     */
    protected final void onDirectionSet() {
        super.onDirectionSet();
        if (this.isActive && this.commandType == 1 && this.commandQueue.size() == 0 && this.currentStep == 1) {
            this.owner.labels.enqueue(this);
            this.owner.labels.screen.dialog = null;
            this.owner.labels.menuVisible = false;
            this.isBusy = false;
            this.owner.refreshPath(true);
        }
    }

    /**
     * Stops in place: clears the step, the rank and any queued commands, goes idle, and resets the
     * speech bubble if there is one.
     */
    public final void stopAll() {
        this.currentStep = 0;
        this.rank = 0;
        if (this.commandQueue != null && this.commandQueue.size() > 0)
            this.commandQueue.removeAllElements();
        this.setState((byte) 0);
        this.setAction((byte) 0, this.direction);
        if (this.bubble != null) {
            this.bubble.reset();
        }
    }

    /**
     * Removes the held effect and forgets it. setBufferedCommand calls this first, so at most one
     * effect is held at a time.
     */
    public final void releaseBuffer() {
        if (this.pendingCommand != null) {
            removeEffect(this.pendingCommand);
            this.pendingCommand = null;
        }
    }

    public final void setBufferedCommand(SpriteAnimator cmd) {
        this.releaseBuffer();
        this.pendingCommand = cmd;
    }

    /**
     * Draws a 42-wide bar. Lines are at cy and cy + 1, a 7-tall fill covers cy + 2 .. cy + 8, a
     * 4-tall outline starts at cy + 5 inside the fill, and a closing line sits at cy + 10.
     */
    protected final void paintBorderBar(int cx, int cy, Graphics g) {
        int width = 42;
        int fillHeight = 7;
        int frameHeight = 4;
        g.setColor(1745368);
        g.drawLine(cx, cy, cx + width, cy);
        ++cy;
        g.setColor(15489);
        g.drawLine(cx, cy, cx + width, cy);
        ++cy;
        g.setColor(8021);
        g.fillRect(cx, cy, width, fillHeight);
        cy += 3;
        g.setColor(15489);
        g.drawRect(cx, cy, width, frameHeight);
        cy += 5;
        g.setColor(1745368);
        g.drawLine(cx, cy, cx + width, cy);
    }

    /**
     * The player's own hero gets its head box and clipped 21×21 sprite to the left of cx; any
     * other unit gets them at cx + 42. The clip is then reset to a 240×320 area.
     */
    protected final void drawPortraitFrame(int cx, int cy, Graphics g) {
        if (this.type == 3 && super.unitId == this.owner.player.unitId) {
            UiPainter.drawImageClipped(GameResources.headBoxImage, cx - 21, cy - 3, 1, 0, 23, 23, g);
            UiPainter.drawImageClipped(GameResources.headBoxImage, cx + 42, cy - 3, 26, 0, 3, 23, g);
            g.setClip(cx - 21, cy - 6, 21, 21);
            this.sprite.paintFrame(g, 0, cx - 10, cy + 8, false, false, this, (byte) 0, null);
            g.setClip(0, 0, 240, 320);
        } else {
            UiPainter.drawImageClipped(GameResources.headBoxImage, cx + 42 - 1, cy - 3, 34, 0, 22, 23, g);
            UiPainter.drawImageClipped(GameResources.headBoxImage, cx - 1, cy - 3, 30, 0, 3, 23, g);
            g.setClip(cx + 42, cy - 6, 21, 21);
            this.sprite.paintFrame(g, 0, cx + 42 + 10, cy + 6, false, false, this, (byte) 0, null);
            g.setClip(0, 0, 240, 320);
        }
    }

    public final boolean isBusy() {
        return this.isBusy;
    }

    public final void clearBusy(boolean flag) {
        this.isBusy = false;
    }

    public final boolean isPinned() {
        return this.isPinned;
    }

    public final void setPinned(boolean flag) {
        this.isPinned = flag;
    }



    // Social data of the player's own character (GameContext.hero), kept up to date by the
    // family and gang screens from their replies.
    public int gold;
    public int guildId;
    /** Post in the gang: 0 master, 1 deputy, higher ranks below; -1 without a gang. */
    public byte guildRank = -1;
    public String guildName = "";
    public int familyId;
    /** Post in the family: 0 head, 1 and 2 may add members; -1 without a family. */
    public byte familyRank = -1;
    public String familyName = "";
    /** Contribution to the family. */
    public int contribution;
}

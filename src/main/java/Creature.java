/*
 * Models a creature on the map. It has health and energy pools, behaviour flags, per-slot sprite
 * sheets and an optional overlay sprite set that the body is drawn on top of. It also keeps a
 * queue of floating combat-text records. setFlags unpacks a bit mask and may start a wander cycle,
 * which removeFinishedEffects advances each tick while it also moves, ages and retires the text
 * records. advanceFrame steps the animation, finishes one-shot actions in state 5 and walks an
 * attached PartSet. isReady swaps in sprites that have finished loading, and execute releases
 * every held resource and clears the state.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Unit, which supplies state3, frame, frameCount, sprite, direction and owner. In this
 * class cursorY and cellSize serve as the creature's tile x and y: findPath and setTilePos compare
 * and shift them as tile coordinates.
 */
public abstract class Creature extends Unit {

    /**
     * The stage draws onto this creature at once. From then on advanceFrame feeds it frame markers
     * through drawLayered and calls advance/draw on it each time a state-5 action ends, dropping
     * it when advance returns false.
     */
    public final void setStage(PartSet partSet) {
        this.partSet = partSet;
        this.partSet.draw(this);
    }

    /**
     * Lowering the cap also lowers current health; raising it leaves health alone. Example: health
     * 120 with new max 100 gives 100/100, while health 50 with new max 100 stays 50/100.
     */
    protected final void setMaxHealth(int health) {
        if (this.health > health) {
            this.maxHealth = health;
            this.health = health;
        } else {
            this.maxHealth = health;
        }
    }

    /**
     * Same capping rule as setMaxHealth, applied to energy and maxEnergy: energy 80 with a new cap
     * of 60 becomes 60/60.
     */
    public final void setMaxEnergy(int energy) {
        if (this.energy > energy) {
            this.maxEnergy = energy;
            this.energy = energy;
        } else {
            this.maxEnergy = energy;
        }
    }

    /**
     * Health is assigned before the cap, so it is clamped to the new maximum: (150, 100) ends as
     * 100/100 and (40, 100) as 40/100.
     */
    public void setHealthAndMax(int health, int maxHealth) {
        this.health = health;
        setMaxHealth(maxHealth);
    }

    public void resetMaxHealth(int maxHealth) { setMaxHealth(maxHealth); }

    /**
     * No clamping here, so health can exceed maxHealth; drawHud then computes a bar wider than 45
     * pixels.
     */
    public void setHealth(int health)
    {
        this.health = health;
    }

    /**
     * -1 means a full heal to the current maximum. Any other value becomes both the new maximum
     * and the current health.
     */
    public void restoreHealth(int health) {
        if (health == -1) {
            this.health = this.maxHealth;
        } else {
            this.maxHealth = health;
            this.health = health;
        }
    }

    public final void setMoveType(byte moveType) { this.moveType = moveType; }

    /**
     * Bits 0 to 6, 8 and 9 of value are copied into flags; bit 7 and array entries above 9 are not
     * written. The side effects below run in a fixed order, so a later step can override an
     * earlier one, for example flag 0's reset followed by flag 4 starting a wander.
     */
    public final void setFlags(int value) {
        if (flags == null) {
            flags = new boolean[30];
        }
        flags[0] = (value & 1) == 1;
        flags[1] = (value >> 1 & 1) == 1;
        flags[2] = (value >> 2 & 1) == 1;
        flags[3] = (value >> 3 & 1) == 1;
        flags[4] = (value >> 4 & 1) == 1;
        flags[5] = (value >> 5 & 1) == 1;
        flags[6] = (value >> 6 & 1) == 1;
        flags[8] = (value >> 8 & 1) == 1;
        flags[9] = (value >> 9 & 1) == 1;

        // When both flag 1 and flag 2 are set, mode 1 wins because its call comes last.
        if (owner.labels.isFlagged(this)) {
            if (hasFlag(1)) {
                owner.labels.setMode((byte) 0);
            }
            if (hasFlag(2)) {
                owner.labels.setMode((byte) 1);
            }
        }

        // Flag 0 stops the creature: movement state cleared and the idle action set in its current
        // facing.
        if (hasFlag(0)) {
            resetMovement();
            setState((byte) 0);
            setAction((byte) 0, direction);
        }

        if (hasFlag(4)) {
            // the current tile followed by the four tiles 10 steps away on each axis
            if (wanderPoints == null) {
                wanderPoints = new short[10];
            }
            wanderPoints[0] = cursorY;
            wanderPoints[1] = cellSize;
            wanderPoints[2] = (short) (cursorY - 10);
            wanderPoints[3] = cellSize;
            wanderPoints[4] = (short) (cursorY + 10);
            wanderPoints[5] = cellSize;
            wanderPoints[6] = cursorY;
            wanderPoints[7] = (short) (cellSize + 10);
            wanderPoints[8] = cursorY;
            wanderPoints[9] = (short) (cellSize - 10);
            // Starts at pair 1 (x - 10). animFrame is set to 1 so that wanderStep's pre-increment
            // continues from 2. For a creature at tile (50, 30) the pairs are (50,30), (40,30),
            // (60,30), (50,40), (50,20).
            moveTo(wanderPoints[2], wanderPoints[3], (byte) 3);
            animFrame = 1;
            pendingState = 6;
        } else {
            // Without flag 4 any wander in progress is cancelled, so with flag 0 set resetMovement
            // runs twice, which only repeats the same assignments.
            resetMovement();
        }

        if (hasFlag(5)) {
            pendingState = 1;
        }

        // A flag-6 creature that is the owner's current target, and not tracked by owner.labels,
        // hands the target over to the player's own unit.
        if (hasFlag(6) && !owner.labels.isFlagged(this) && owner.targetId == unitId
                && owner.targetType == type) {
            owner.targetId = owner.player.unitId;
            owner.targetType = owner.player.type;
        }

        // A tracked creature given flag 1 or 2 has the labels' running flag cleared after the mode
        // change above.
        if ((hasFlag(1) || hasFlag(2)) && owner.labels.isFlagged(this)) {
            owner.labels.running = false;
        }
    }

    /**
     * Requires wanderPoints, so flag 4 must have been set through setFlags first. animFrame counts
     * up and its value mod 5 goes to GameUtil.pickIndex; the returned pair index is doubled to
     * address the x and the following y entry, so it must lie in 0..4. removeFinishedEffects calls
     * this when wanderDelay counts down to 0.
     */
    public final void wanderStep() {
        int index = GameUtil.pickIndex(++animFrame % 5);
        moveTo(wanderPoints[index << 1], wanderPoints[(index << 1) + 1], (byte) 3);
        pendingState = 6;
    }

    public final void resetMovement() {
        pendingState = 0;
        // -1 switches off the wander countdown in removeFinishedEffects, which only decrements
        // positive values and only steps at 0.
        wanderDelay = -1;
        currentStep = 0;
        setState((byte) 0);
        setAction((byte) 0, direction);
    }

    /**
     * Plays action typeId once in state 5; advanceFrame returns the creature to idle after its
     * last frame.
     */
    public final void startAction() {
        setState((byte) 5);
        setAction((byte) typeId, direction);
    }

    /**
     * Slots are keyed by the string form of their id, so adding a slot with an id already present
     * replaces the earlier one. getEffect and removeEffect use the same key form.
     */
    public final void addEffect(EffectSlot slot) {
        effectSlots.put(String.valueOf(slot.id), slot);
    }

    public final EffectSlot getEffect(short id) {
        return (EffectSlot) effectSlots.get(String.valueOf(id));
    }

    public final void removeEffect(short id) {
        effectSlots.remove(String.valueOf(id));
    }

    /**
     * Pools start full at 10000/10000 and type 2. team, pairedId, auxState, overlayAnim and state4
     * start at -1, and wanderDelay -1 keeps wandering off until setFlags or a caller sets it.
     */
    public Creature() {
        partSet = null;
        overlayFlipped = false;
        maxEnergy = 10000;
        maxHealth = 10000;
        idleRepeatLimit = 0;
        idleRepeatCount = 0;
        idleCounter = 0;
        idleAction = 0;
        overlayMode = 0;
        auxState = -1;
        attacking = false;
        defending = false;
        pairedId = -1;
        partner = null;
        animFrame = 1;
        wanderDelay = -1;
        drawEnabled = true;
        activeEffects = new Vector();
        pendingEffects = new Vector();
        effectSlots = new Hashtable();
        shifting = false;
        label = "";
        portrait = null;
        portraitFrame = -1;
        labelColor = 0;
        slotSprites = null;
        pendingSlotSprites = null;
        slotIds = null;
        energy = 10000;
        health = 10000;
        rank = 0;
        overlayAnim = -1;
        team = -1;
        drawTick = 0;
        forceDraw = false;
        state4 = -1;
        driftStep = 2;
        effectBaseHeight = 48;
        jumpTarget = null;
        pathSteps = null;
        type = 2;
    }

    /**
     * reset is called before the reference is dropped, so the stage gives back whatever it holds
     * even if other code still refers to it.
     */
    protected final void releaseStage() {
        if (partSet != null) {
            partSet.reset();
        }
        partSet = null;
    }

    /**
     * Tears the creature down after the base class: slot sheets, the partner's slot sheets, the
     * overlay (released by key) and a pending overlay (released by handle) are all given back.
     * Effects, queues, the path and flags are cleared, and the stage is released. hasFlag returns
     * false afterwards because flags becomes null.
     */
    public void execute() {
        super.execute();

        clearSlotAssets();

        if (partner != null) {
            partner.clearSlotAssets();
            partner = null;
        }

        if (overlay != null) {
            ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, overlay.resourceName);
            overlay = null;
        }

        if (pendingOverlay != null) {
            ResourceStore.releaseHandle(pendingOverlay);
        }
        pendingOverlay = null;

        overlayAnim = -1;
        activeEffects.removeAllElements();
        pendingEffects.removeAllElements();
        state3 = -1;
        selectStrip = 0;
        energy = 0;
        effectSlots.clear();
        moving = false;
        patrolIdx = 0;
        commandQueue.removeAllElements();
        currentStep = 0;
        pathSteps = null;
        jumpTarget = null;
        super.active = false;
        state4 = -1;
        pendingOverlayMode = 0;
        overlayMode = 0;
        releaseStage();

        flags = null;
        wanderPoints = null;

        detachEffects();

        if (bubble != null) {
            bubble.clear();
        }
        bubble = null;
        portrait = null;
    }

    /**
     * speed is stored in the base fields, and stepSize is derived from it in 1/16-tile units
     * divided by 10. Example with size 5 and flag false: (5 << 4) / 10 = 8, stepDistSq = 64,
     * farDistSq = 64 << 6 = 4096. With flag true, LayoutConstants.threeQuartersOf is applied to 80
     * before the division.
     */
    public final void setSize(int size, boolean flag, boolean flag2) {
        super.speed = (short) size;
        super.maxSpeed = (short) size;

        if (flag) {
            this.stepSize = LayoutConstants.threeQuartersOf(super.speed << 4) / 10;
        } else {
            this.stepSize = (super.speed << 4) / 10;
        }
        stepDistSq = this.stepSize * this.stepSize;
        farDistSq = (stepDistSq << 3) << 3;
    }

    public final void setPriority(byte stateFlags) { this.priority3 = stateFlags; }

    /**
     * State 1 is refused while a one-shot action (state 3 = 5) runs, so it cannot cut that action
     * short. On success, entering state 0 clears rank, step deltas and path progress, any other
     * state restarts the idle counter, and state 2 sets stateTimer to 6. For a tracked creature
     * labels.busy is cleared on any request for state 0, even one the base class refuses.
     */
    public boolean setState(byte state) {
        if (state3 == 5 && state == 1) {
            return false;
        }

        boolean result = super.setState(state);

        if (result) {
            if (state3 == 0) {
                rank = 0;
                stepY = 0;
                stepX = 0;
                currentStep = 0;
            } else {
                idleCounter = 0;
            }

            if (state3 == 2) {
                stateTimer = 6;
            }
        }

        if (owner.labels.isFlagged(this) && state == 0) {
            owner.labels.busy = false;
        }

        return result;
    }

    /**
     * With moveType 1 the action strip 0 is replaced by strip 1, so the overlay lookups in advance
     * and isReady use strip 1 for this creature.
     */
    protected void onActionChanged(byte action) {
        if (selectStrip == 0 && moveType == 1) {
            selectStrip = 1;
        }
    }

    public void setGroup(byte group) { this.team = group; }

    /**
     * After the base class picks the body animation, the overlay's animation for the same strip
     * and direction is looked up. getCellFlag returns -1 when there is no direct entry, and then
     * the default cell is used and drawn mirrored. frameCount is raised to the overlay's length:
     * body 4 frames with overlay 6 runs 6 frames.
     */
    protected final void advance() {
        super.advance();

        if (overlay != null && overlay.isLoaded()) {
            overlayAnim = overlay.getCellFlag(selectStrip, direction);

            if (overlayAnim == -1) {
                overlayAnim = overlay.getCellFlagOrDefault(selectStrip, direction);
                overlayFlipped = true;
            } else {
                overlayFlipped = false;
            }

            byte overlayFrames = overlay.getFrameFlag(overlayAnim);
            if (frameCount < overlayFrames) {
                frameCount = overlayFrames;
            }
        }
    }

    /**
     * Both the active and the pending handle of each slot are released. slotSprites and slotIds
     * are allocated together in allocateSlots, so slotIds.length bounds both arrays.
     */
    private void clearSlotAssets() {
        if (slotSprites == null) {
            return;
        }

        int count = slotIds.length;

        for (int i = 0; i < count; i++) {
            SpriteSheet pending;

            if ((pending = slotSprites[i]) != null) {
                ResourceStore.releaseHandle(pending);
            }

            if (pendingSlotSprites != null && (pending = pendingSlotSprites[i]) != null) {
                ResourceStore.releaseHandle(pending);
            }
        }

        slotSprites = null;
        slotIds = null;
    }

    /**
     * The arrays are rebuilt only when the count changes; calling again with the same count keeps
     * existing ids and sheets. New ids start at -1, which every loop here treats as an empty slot.
     */
    public final void allocateSlots(int count) {
        if (slotIds == null || slotIds.length != count) {
            slotIds = new short[count];

            for (int i = 0; i < count; i++) {
                slotIds[i] = -1;
            }

            slotSprites = new SpriteSheet[count];
            pendingSlotSprites = new SpriteSheet[count];
        }
    }

    /**
     * Sizes the slot arrays to match spriteIds and assigns each entry; an id of -1 clears that
     * slot.
     */
    public final void setSlotIds(short[] spriteIds) {
        int count = spriteIds.length;

        allocateSlots(count);

        for (int i = 0; i < count; i++) {
            setSlotIfInRange(spriteIds[i], i);
        }
    }

    /**
     * The active sheet is also dropped from the base's championImages cache by resource name
     * before its key is released. Both the active and the pending copy of the slot end up null.
     */
    private void releaseSlot(int slotIndex) {
        LoadableResource resource;

        if ((resource = slotSprites[slotIndex]) != null) {
            championImages.remove(resource.resourceName);
            ResourceStore.releaseByKey((byte) 0, resource.resourceName);
            slotSprites[slotIndex] = null;
        }

        if (pendingSlotSprites != null && (resource = pendingSlotSprites[slotIndex]) != null) {
            ResourceStore.releaseByKey((byte) 0, resource.resourceName);
            pendingSlotSprites[slotIndex] = null;
        }
    }

    /**
     * The id is always recorded, but a sheet is only requested while focused; onEnter loads the
     * recorded ids later. A sheet that is missing or still loading becomes active only if the slot
     * is empty. Otherwise it waits in pendingSlotSprites so the old sheet keeps drawing until
     * isReady swaps it. A sheet already loaded replaces the old one at once.
     */
    protected final void assignSlot(short spriteId, int slotIndex) {
        SpriteSheet loaded = null;

        slotIds[slotIndex] = spriteId;

        if (spriteId == -1) {
            releaseSlot(slotIndex);
            return;
        }

        if (focused) {
            if ((loaded = (SpriteSheet) ResourceStore.acquire((byte) 0, String.valueOf(spriteId), true)) == null || !loaded.isLoaded()) {
                if (slotSprites[slotIndex] == null) {
                    slotSprites[slotIndex] = loaded;
                } else {
                    pendingSlotSprites[slotIndex] = loaded;
                }
            } else {
                releaseSlot(slotIndex);
                slotSprites[slotIndex] = loaded;
            }
        }
    }

    /**
     * Ignored before allocateSlots has run or when slotIndex is at or past the slot count.
     */
    public void setSlotIfInRange(short spriteId, int slotIndex) {
        if (slotSprites == null) {
            return;
        }

        if (slotIndex >= slotIds.length) {
            return;
        }

        assignSlot(spriteId, slotIndex);
    }

    /**
     * Skipped until the body sprite is loaded. The overlay widens the hit box: left is taken as
     * the smaller, right as the larger, top is shifted by the overlay's originY and bottom is
     * replaced by the overlay's. Example: hitLeft -10 with overlay originX -16 gives -16, and at
     * tile x 100 left becomes 84.
     */
    protected final void handleFrameSetup() {
        if (sprite == null || !sprite.isLoaded()) {
            return;
        }

        super.handleFrameSetup();

        int top = this.hitTop;

        if (overlay != null) {
            short left = overlay.originX;
            short originY = overlay.originY;
            short right = (short) (overlay.spriteCount + overlay.originX);
            short bottom = (short) (overlay.flags + overlay.originY);

            if (super.hitLeft > left) {
                super.hitLeft = left;
            }

            top += originY;

            if (super.hitRight < right) {
                super.hitRight = right;
            }

            super.hitBottom = bottom;
        }

        this.left = (short) (this.cursorY + super.hitLeft);
        this.right = (short) (this.cursorY + super.hitRight);
        this.top = (short) (this.cellSize + top);
        this.bottom = (short) (this.cellSize + super.hitBottom);
    }

    /**
     * Releases every loaded slot sheet but keeps slotIds, so onEnter can acquire the same ids
     * again.
     */
    protected final void stop() {
        super.stop();

        if (slotIds != null) {
            int count = slotIds.length;

            for (int i = 0; i < count; i++) {
                short assignId;

                if ((assignId = slotIds[i]) != -1) {
                    releaseSlot(i);
                }
            }
        }
    }

    /**
     * Re-requests each recorded slot id whose sheet is absent, which covers both stop and ids
     * assigned while not focused.
     */
    protected final void onEnter() {
        super.onEnter();

        if (slotIds != null) {
            int count = slotIds.length;

            for (int i = 0; i < count; i++) {
                short loadId;

                if ((loadId = slotIds[i]) != -1 && slotSprites[i] == null) {
                    slotSprites[i] = (SpriteSheet) ResourceStore.acquire((byte) 0, String.valueOf(loadId), true);
                }
            }
        }
    }

    /**
     * Steps one frame. In state 5, strip 14 jumps to jumpTarget on frame 6 and strip 13 moves
     * along pathSteps one entry per frame. When the path runs out, the last frame is forced and
     * the creature restarts as a one-shot action 9. The attached PartSet receives a marker mask,
     * and wrapping past frameCount triggers the per-state end handling below.
     */
    protected void advanceFrame() {
        this.frame = (byte) (this.frame + 1);
        if (state3 == 5) {
            if (selectStrip == 14) {
                if (this.frame == 6 && jumpTarget != null) {
                    setTilePos(jumpTarget[0], jumpTarget[1], false);
                    jumpTarget = null;
                }
            } else if (selectStrip == 13 && pathSteps != null) {
                if (this.frame < pathSteps.length) {
                    setTilePos(pathSteps[this.frame][0], pathSteps[this.frame][1], false);
                } else {
                    // Forcing frame to frameCount - 1 keeps the wrap check below from firing on
                    // this call. state3 is zeroed before setState(5) so the new one-shot action 9
                    // starts cleanly.
                    this.frame = (byte) (frameCount - 1);
                    pathSteps = null;
                    state3 = 0;
                    setAction((byte) 0, direction);
                    setState((byte) 5);
                    setAction((byte) 9, direction);
                }
            }

            // The mask tells the stage which of three frame markers stored for the body animation
            // fall on the current frame. An unloaded sprite passes 0.
            if (partSet != null) {
                PartSet stage = partSet;

                SpriteSet anim = sprite;

                int animId = animIndex;

                int frameIndex = frame;

                int animFlag = 0;

                if (!anim.isLoaded()) {
                    animFlag = 0;
                } else {
                    // three 4-bit frame markers packed into one 16-bit word
                    int animFlagOffset = anim.flagOffsets[animId];
                    int flagValue = (anim.flagData[animFlagOffset] << 8) | (anim.flagData[animFlagOffset + 1] & 0xFF);
                    // Bits 10-13 map to 0x04, bits 4-7 to 0x02 and bits 0-3 to 0x01; bits 8-9 and
                    // 14-15 are ignored. Example: flagValue 0x0C31 gives markers 3, 3 and 1, so on
                    // frame 3 the mask is 0x06 and on frame 1 it is 0x01.
                    int pattern = (flagValue & 0x3C00) >> 10;

                    if (pattern == frameIndex) {
                        animFlag |= 0x04;
                    }

                    pattern = (flagValue & 0x00F0) >> 4;

                    if (pattern == frameIndex) {
                        animFlag |= 0x02;
                    }

                    pattern = (flagValue & 0x000F);

                    if (pattern == frameIndex) {
                        animFlag |= 0x01;
                    }
                }

                stage.drawLayered(this, (byte) animFlag, owner.labels.isFlagged(this));
            }
        }
        if (this.frame >= frameCount) {
            this.frame = 0;
            // A one-shot action has ended, so the creature returns to action 0. With a stage,
            // advance either moves to the next part, which is then drawn, or reports the end, in
            // which case the stage is reset and released.
            if (state3 == 5) {
                state3 = 0;
                setAction((byte) 0, direction);
                if (partSet != null) {
                    if (!partSet.advance()) {
                        partSet.reset();
                        partSet = null;
                        return;
                    }
                    partSet.draw(this);
                    return;
                }
            } else if (state3 == 0) {
                // Idle fidgeting applies only to type-3 creatures without an overlay. While a
                // nonzero strip plays, it is replayed until idleRepeatCount exceeds
                // idleRepeatLimit. With limit 2 the check passes at counts 0, 1 and 2, giving
                // three replays before action 0 returns.
                if (overlayMode == 0 && type == 3) {
                    if (selectStrip != 0) {
                        if (idleRepeatCount > idleRepeatLimit) {
                            idleCounter = 0;
                            state3 = 0;
                            setAction((byte) 0, direction);
                            return;
                        }
                        idleRepeatCount++;
                        idleAction = 1;
                        state3 = 0;
                        setAction(idleAction, direction);
                        return;
                    }
                    // Idle loops are counted only for moveType 0. idleThreshold is static, so the
                    // new threshold rolled here, GameUtil.randomBelow(10) + 6, applies to every
                    // creature's next check.
                    if (moveType == 0) {
                        idleCounter++;
                    }
                    if (idleCounter > idleThreshold) {
                        idleRepeatLimit = (byte) (GameUtil.randomBelow(3) + 1);
                        idleRepeatCount = 0;
                        idleThreshold = GameUtil.randomBelow(10) + 6;
                        idleCounter = 0;
                        idleAction = 1;
                        state3 = 0;
                        setAction(idleAction, direction);
                        return;
                    }
                }
            } else if (state3 != 6) {
                // State 1 holds frame 0. A type-3 creature ending state 2 notifies the labels if
                // tracked and then stops painting, because enabled turns false.
                if (state3 == 1) {
                    this.frame = 0;
                    return;
                }
                if (state3 == 2 && type == 3) {
                    if (owner.labels.isFlagged(this)) {
                        owner.labels.onUnitDefeated();
                    }
                    enabled = false;
                }
            }
        }
    }

    /**
     * A partner is forced into overlayMode 2 once and then mirrors this creature's strip and
     * direction. Readiness needs every assigned slot sheet loaded, so slotIds must already be
     * allocated. Pending slot sheets that have loaded replace the active ones, which are released
     * by key. A pending overlay still loading does not block readiness; once loaded it replaces
     * the overlay and the hit box and animation are recomputed.
     */
    protected boolean isReady() {
        if (partner != null) {
            if (partner.overlayMode != 2) {
                partner.overlayMode = 2;
                onInit();
            }
            partner.setAction(selectStrip, direction);
            partner.isReady();
        }

        if (!super.isReady()) {
            return false;
        }

        int count = slotIds.length;
        for (int i = 0; i < count; i++) {
            if (slotIds[i] != -1) {
                if (slotSprites[i] == null || !slotSprites[i].isLoaded()) {
                    return false;
                }

                if (pendingSlotSprites[i] != null && pendingSlotSprites[i].isLoaded()) {
                    if (slotSprites[i] != null) {
                        ResourceStore.releaseByKey((byte) 0, slotSprites[i].resourceName);
                    }

                    slotSprites[i] = pendingSlotSprites[i];
                    pendingSlotSprites[i] = null;
                }
            }
        }
        if (pendingOverlay != null) {
            if (!pendingOverlay.isLoaded()) {
                return true;
            }
            if (overlay != null) {
                ResourceStore.releaseHandle(overlay);
            }
            overlay = pendingOverlay;
            // overlayMode becomes the transition byte given to setAnimation plus 1, so 0 remains
            // the value for having no overlay.
            overlayMode = (byte) (pendingOverlayMode + 1);
            onInit();
            pendingOverlay = null;

            overlayAnim = overlay.getCellFlag(selectStrip, direction);

            if (overlayAnim == -1) {
                overlayAnim = overlay.getCellFlagOrDefault(selectStrip, direction);
                overlayFlipped = true;
            } else {
                overlayFlipped = false;
            }

            handleFrameSetup();
            advance();
        }
        return true;
    }

    /**
     * Runs once per tick. Each effect record is int[7]: value shown, x, y, age, kind, optional
     * sprite id or -1, and a style passed to computeOffset. Records are moved, raised by age, aged
     * by one and removed once the age reaches 11, so each lives eleven ticks (ages 0 to 10).
     */
    protected void removeFinishedEffects() {
        processMoveQueue();
        if (wanderDelay > 0) {
            wanderDelay--;
        }
        if (hasFlag(4) && wanderDelay == 0) {
            wanderStep();
            wanderDelay = -1;
        }
        // One queued record is released per tick, and only on ticks where frameTick % 4 is 0 or 1.
        // A burst of queued numbers therefore appears staggered, at most two per four ticks.
        if (GameContext.frameTick % 4 < 2 && pendingEffects.size() > 0) {
            activeEffects.addElement(pendingEffects.elementAt(0));
            pendingEffects.removeElementAt(0);
        }
        for (int i = 0; i < activeEffects.size(); i++) {
            int[] data = (int[]) activeEffects.elementAt(i);
            // For the player's own unit, kinds 1, 5, 6, -1 and 11 rise with OWN_RISE_STEPS: 35 at
            // age 2, 5 at ages 3-6 and 1 at ages 7-10, 59 pixels in all. Kinds 2, 3, 7-10, 12 and
            // 13 use RISE_STEPS, where only ages 3-5 get 5, for 45 pixels. Any other kind rises 8
            // on even ages and does not drift sideways.
            if (type == 3 && unitId == owner.player.unitId) {
                if (data[4] == 1 || data[4] == 5 || data[4] == 6) {
                    data[1] = computeOffset(data[1], data[4], data[6], data[3]);
                    if (data[3] > 2) {
                        if (data[3] > 2 && data[3] < 7) {
                            data[2] -= OWN_RISE_STEPS[1];
                        } else {
                            data[2] -= OWN_RISE_STEPS[2];
                        }
                    } else if (data[3] == 2) {
                        data[2] -= OWN_RISE_STEPS[0];
                    }
                } else if (data[4] != -1 && data[4] != 11) {
                    if (data[4] == 2 || data[4] == 3 || (data[4] >= 7 && data[4] <= 10) || data[4] == 12 || data[4] == 13) {
                        data[1] = computeOffset(data[1], data[4], data[6], data[3]);
                        if (data[3] > 2) {
                            if (data[3] > 2 && data[3] < 6) {
                                data[2] -= RISE_STEPS[1];
                            } else {
                                data[2] -= RISE_STEPS[2];
                            }
                        } else if (data[3] == 2) {
                            data[2] -= RISE_STEPS[0];
                        }
                    } else if (data[3] % 2 == 0) {
                        data[2] -= 8;
                    }
                } else {
                    data[1] = computeOffset(data[1], data[4], data[6], data[3]);
                    if (data[3] > 2) {
                        if (data[3] > 2 && data[3] < 7) {
                            data[2] -= OWN_RISE_STEPS[1];
                        } else {
                            data[2] -= OWN_RISE_STEPS[2];
                        }
                    } else if (data[3] == 2) {
                        data[2] -= OWN_RISE_STEPS[0];
                    }
                }
            } else {
                // Every record of any other creature uses RISE_STEPS and drifts through
                // computeOffset. The kind-2 branch below ends with the same result as the general
                // one.
                data[1] = computeOffset(data[1], data[4], data[6], data[3]);
                if (data[3] > 2) {
                    if (data[3] > 2 && data[3] < 6) {
                        data[2] -= RISE_STEPS[1];
                    } else {
                        data[2] -= RISE_STEPS[2];
                    }
                } else if (data[4] == 2) {
                    if (data[3] == 2) {
                        data[2] -= RISE_STEPS[0];
                    }
                } else if (data[3] == 2) {
                    data[2] -= RISE_STEPS[0];
                }
            }

            data[3]++;
            activeEffects.setElementAt(data, i);
        }

        // The index only advances when nothing was removed, so the element that slides into slot i
        // is checked too.
        for (int i = 0; i < activeEffects.size();) {
            int[] data = (int[]) activeEffects.elementAt(i);

            if (data[3] >= 11) {
                activeEffects.removeElementAt(i);
            } else {
                i++;
            }
        }

        super.removeFinishedEffects();
    }

    /**
     * Draws the creature at an arbitrary origin with its own tick counter. drawTick >> 1 shows
     * each frame for two calls. forceDraw lets drawFrame paint even when mode differs from
     * Widget.defaultSpeed, and it is reset right after. Effects for layers 0 and 1 surround the
     * body.
     */
    public final void drawAnimated(Graphics graphics, int originX, int originY, int dir, int actionId) {
        int frameToDraw = drawTick >> 1;

        byte spriteAnim;
        boolean spriteFlipped;
        byte overlayAnimIndex;
        boolean overlayFlip;

        if (sprite == null || !sprite.isLoaded()) {
            return;
        }

        if ((spriteAnim = sprite.getCellFlag(actionId, dir)) == -1) {
            spriteAnim = sprite.getCellFlagOrDefault(actionId, dir);
            spriteFlipped = true;
        } else {
            spriteFlipped = false;
        }

        overlayAnimIndex = -1;
        overlayFlip = false;

        if (overlay != null && overlay.isLoaded()) {
            if ((overlayAnimIndex = overlay.getCellFlag(actionId, dir)) == -1) {
                overlayAnimIndex = overlay.getCellFlagOrDefault(actionId, dir);
                overlayFlip = true;
            } else {
                overlayFlip = false;
            }
        }

        drawEffects(graphics, 0, originX, originY, 1);

        forceDraw = true;

        drawFrame(graphics, originX, originY, frameToDraw, overlayAnimIndex, spriteAnim, overlayFlip, spriteFlipped);

        forceDraw = false;

        drawEffects(graphics, 1, originX, originY, 1);

        drawTick++;
    }

    /**
     * Flag-6 creatures draw nothing here unless tracked by the labels. The name needs mode ==
     * Widget.defaultSpeed and enabled, while effect numbers need only the mode. flag 8 raises the
     * name by the hit-box height to clear the enlarged body that paintBackground draws.
     */
    public void paintContent(Graphics graphics) {
        if (!hasFlag(6) || owner.labels.isFlagged(this)) {
            if (mode == Widget.defaultSpeed) {
                if (enabled) {
                    int nameX = cursorY - owner.scrollX;
                    int nameY = cellSize - owner.scrollY - (hasFlag(8) ? bottom - top : 0);

                    boolean flag = false;

                    // The current target always shows its name. View mode 0 shows every type 2, 3
                    // and 8; mode kindB shows only team-0 type 2, the labels' hero and the hero's
                    // watched unit. Other view modes show no names.
                    if (unitId == owner.targetId && type == owner.targetType) {
                        flag = true;
                    } else if (GameScreen2.viewMode == 0) {
                        flag = (type == 2 ||
                            type == 3) ||
                            type == 8;
                    } else if (GameScreen2.viewMode == GameTables.kindB) {
                        flag = (type == 2 && team == 0) ||
                            (type == 3 && unitId == owner.labels.hero.unitId) ||
                            (type == 8 && unitId == owner.labels.hero.watchedId);
                    }

                    if (flag) {
                        boolean playerHasTarget = false;

                        if ((owner.targetId == unitId && owner.targetType == type)) {
                            playerHasTarget = true;
                        }

                        // An attacking, non-defending creature moves its name away from the
                        // partner: 8 pixels down facing 0, 8 up facing 2, and one font height left
                        // or right facing 1 or 3.
                        if (attacking && !defending) {
                            byte shiftX = 0;
                            int shiftY = 0;

                            switch(direction) {
                                case 0:
                                    shiftY = 8;
                                    break;
                                case 1:
                                    shiftX = (byte) -(GameResources.fontHeight);
                                    break;
                                case 2:
                                    shiftY = -8;
                                    break;
                                case 3:
                                    shiftX = (byte)(GameResources.fontHeight);
                                    break;
                                default:
                                    break;
                            }
                            drawName(graphics, nameX + shiftX, nameY + offsetY + shiftY, playerHasTarget ? 1 : 0);
                        } else {
                            drawName(graphics, nameX, nameY + offsetY, playerHasTarget ? 1 : 0);
                        }
                    }
                }
                drawEffects(graphics);
            } else {
                drawEffects(graphics);
                return;
            }
        }
    }

    protected final void drawName(Graphics graphics, int x, int y, int targetType) {
        super.drawName(graphics, x, y, targetType);
        // The label sits one font height above the name plus hitTop, and one more line higher when
        // it is not blank.
        int yPos = y - GameResources.fontHeight + hitTop;
        if (labelStyle == 0) {
            if (!TextUtil.isBlank(label)) {
                yPos -= GameResources.fontHeight;
            }
            UiPainter.drawTextWithNumbers(graphics, label, x + 1, yPos, 17, 0, labelColor, targetType);
        } else {
            int halfHeight;
            // Requested on every call without blocking; while it is missing or loading the plain
            // text label is drawn instead. portraitFrame cycles from 0 up to and including the
            // value getFrameFlag(0) returns.
            portrait = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(portraitId), false);
            if (portrait == null || !portrait.isLoaded()) {
                if (!TextUtil.isBlank(label)) {
                    yPos -= GameResources.fontHeight;
                }
                UiPainter.drawTextWithNumbers(graphics, label, x + 1, yPos, 17, 0, labelColor, targetType);
                return;
            }
            portraitFrame++;
            if (portraitFrame > portrait.getFrameFlag(0)) {
                portraitFrame = 0;
            }
            halfHeight = portrait.flags >> 1;
            // The label is lifted by half the portrait height or one font height, whichever is
            // larger.
            yPos -= halfHeight > GameResources.fontHeight ? halfHeight : GameResources.fontHeight;
            // Style 1 flanks the label with the portrait on both sides, mirrored on the right, 4
            // pixels beyond half the text width. Other nonzero styles draw only the portrait,
            // centred.
            if (labelStyle == 1) {
                if (portrait.isLoaded()) {
                    int labelWidth = GameResources.smallFont.stringWidth(label);
                    portrait.paintFrameAt(graphics, 0, portraitFrame, (x - (labelWidth >> 1)) - (portrait.spriteCount >> 1) - 4, yPos, false, false, null, (byte) 0);
                    portrait.paintFrameAt(graphics, 0, portraitFrame, x + (labelWidth >> 1) + (portrait.spriteCount >> 1) + 4, yPos, true, false, null, (byte) 0);
                }
                UiPainter.drawTextWithNumbers(graphics, label, x + 1, yPos, 17, 0, labelColor, targetType);
            } else if (portrait.isLoaded()) {
                portrait.paintFrameAt(graphics, 0, portraitFrame, x, yPos, false, false, null, (byte) 0);
            }
        }
        if (bubble != null) {
            bubble.drawAt(graphics, (short) x, (short) yPos);
        }
    }

    /**
     * The bubble is created on first use and reused afterwards; drawName draws it at the final
     * label position.
     */
    public final void setBubble(String text) {
        if (bubble == null) {
            bubble = new TextBubble(true);
        }
        bubble.setText(text);
    }

    /**
     * Hidden flag-6 creatures also skip the base border, matching paintContent.
     */
    public final void paintBorder(Graphics graphics) {
        if (hasFlag(6) && !owner.labels.isFlagged(this)) {
            return;
        }
        super.paintBorder(graphics);
    }

    /**
     * Nothing is drawn while state4 is 0 or no body animation is chosen.
     */
    public void paintBackground(Graphics graphics) {
        if (state4 == 0) {
            return;
        }
        if (animIndex == -1) {
            return;
        }

        int originX = cursorY - owner.scrollX;
        int originY = cellSize - owner.scrollY;

        // The player's own unit, when not type 2, is revived when the labels flag a pending revive
        // and energy is positive; the flag is consumed.
        if (!enabled && type != 2 && unitId == owner.player.unitId
                && owner.labels.revivePending && energy > 0) {
            owner.labels.revivePending = false;
            enabled = true;
        }

        if (enabled) {
            if (type != 2 && unitId == owner.player.unitId) {
                if (owner.labels.revivePending && energy > 0) {
                    owner.labels.revivePending = false;
                    enabled = true;
                }
            } else if (state3 != 2 && energy <= 0) {
                enabled = false;
                return;
            }

            drawEffects(graphics, 0, originX, originY, -1);

            int flashX = 0;
            int flashY = 0;

            // shifting is a one-frame 4-pixel nudge toward the facing direction and is cleared as
            // soon as it is used.
            if (shifting) {
                if (direction == 0) {
                    flashX = 0;
                    flashY = 4;
                } else if (direction == 1) {
                    flashX = -4;
                    flashY = 0;
                } else if (direction == 2) {
                    flashX = 0;
                    flashY = -4;
                } else if (direction == 3) {
                    flashX = 4;
                    flashY = 0;
                }
                shifting = false;
            }

            int drawX = originX + flashX;
            int drawY = originY + flashY;

            if (!hasFlag(6)) {
                // Flag 8 draws the body into an offscreen image with a 40-pixel margin and scales
                // it by 3/2, keeping the feet point on drawX, drawY. Example: a 30x50 hit box
                // gives a 70x90 image and a 105x135 result drawn at drawX - 52, drawY - 112. Flag
                // 9 does the same at 3/4 with the feet 5 pixels from the bottom.
                if (hasFlag(8)) {
                    int frameWidth  = right  - left + 40;
                    int frameHeight = bottom - top  + 40;

                    Image frameImage = Image.createImage(frameWidth, frameHeight);

                    drawFrame(frameImage.getGraphics(), frameWidth >> 1, frameHeight - 15, frame, overlayAnim, animIndex, overlayFlipped, fallback);

                    graphics.drawImage(GameUtil.scaleImage(frameImage, frameWidth * 3 >> 1, frameHeight * 3 >> 1), drawX - (frameWidth * 3 >> 2), drawY - ((frameHeight - 15) * 3 >> 1), 20);
                } else if (hasFlag(9)) {
                    int frameWidth  = right  - left + 40;
                    int frameHeight = bottom - top  + 40;

                    Image frameImage = Image.createImage(frameWidth, frameHeight);

                    drawFrame(frameImage.getGraphics(), frameWidth >> 1, frameHeight - 5, frame, overlayAnim, animIndex, overlayFlipped, fallback);

                    graphics.drawImage(GameUtil.scaleImage(frameImage, frameWidth * 3 >> 2, frameHeight * 3 >> 2), drawX - (frameWidth * 3 >> 3), drawY - ((frameHeight - 5) * 3 >> 2), 20);
                }
                else {
                    // Flag-6 creatures skip the body entirely, but their effects are still drawn.
                    drawFrame(graphics, drawX, drawY, frame, overlayAnim, animIndex, overlayFlipped, fallback);
                }
            }
            drawEffects(graphics, 1, originX, originY, -1);
        } else {
            drawEffects(graphics, 0, originX, originY, -1);
            drawEffects(graphics, 1, originX, originY, -1);
        }
    }

    /**
     * Without an overlay the body frame is painted directly and offsetX/offsetY are zeroed. With
     * one, the overlay frame is painted and the body (and the partner, if any) is placed at mount
     * points read from that frame's data. Calls are ignored outside Widget.defaultSpeed unless
     * forceDraw is set.
     */
    private void drawFrame(Graphics graphics, int originX, int originY, int frameIndex, int overlayIndex, int bodyIndex, boolean overlayFlip, boolean bodyFlip) {
        if (mode != Widget.defaultSpeed && !forceDraw) {
            return;
        }

        if (bodyIndex == -1) {
            return;
        }

        if (overlayIndex != -1) {
            // An animation record starts at flagOffsets[index] + 2 with a frame-count byte,
            // followed by two bytes per frame: the part index and a flag byte. A negative frame
            // uses 0 and an overflowing one wraps: frame 7 of 5 shows frame 2.
            int overlayOffset = overlay.flagOffsets[overlayIndex] + 2;
            byte overlayFrames = overlay.flagData[overlayOffset++];

            int overlayFrame = frameIndex;
            if (frameIndex < 0) {
                overlayFrame = 0;
            }
            if (overlayFrame >= overlayFrames) {
                overlayFrame %= overlayFrames;
            }

            int overlayEntry = overlayOffset + (overlayFrame << 1);
            byte overlayPart = overlay.flagData[overlayEntry];
            int dataPos = overlay.frameOffsets[overlayPart];

            // format 7 stores several mount points, other formats a single one
            byte mountCount;
            if (overlay.format == 7) {
                mountCount = overlay.frameData[dataPos++];
            } else {
                mountCount = 1;
            }

            int[] mountXs = new int[mountCount];
            int[] mountYs = new int[mountCount];
            int[] relXs = new int[mountCount];
            int[] relYs = new int[mountCount];
            byte[] rawXs = new byte[mountCount];
            byte[] rawYs = new byte[mountCount];

            if (overlay.format == 7) {
                for (int i = 0; i < mountCount; i++) {
                    // Format-7 slots are stored 1-based, so slot 1 fills entry 0.
                    byte slot = (byte) (overlay.frameData[dataPos++] - 1);
                    rawXs[slot] = overlay.frameData[dataPos++];
                    rawYs[slot] = overlay.frameData[dataPos++];
                }
            } else {
                for (int i = 0; i < mountCount; i++) {
                    rawXs[0] = overlay.frameData[dataPos++];
                    rawYs[0] = overlay.frameData[dataPos++];
                }
            }

            // Flag byte: 0x40 mirrors x and 0x80 mirrors y. Bits 2-3 give an x shift whose sign is
            // + when 0x20 is set, and bits 0-1 a y shift signed by 0x10. Example: 0x2D shifts x by
            // +3 and y by -1.
            byte overlayFlags = overlay.flagData[overlayEntry + 1];
            boolean flipX = (overlayFlags & 0x40) > 0;
            boolean flipY = (overlayFlags & 0x80) > 0;

            int baseX = originX;
            int baseY = originY;

            for (int i = 0; i < mountCount; i++) {
                relXs[i] = flipX ? -rawXs[i] : rawXs[i];
                relYs[i] = flipY ? -rawYs[i] : (int) rawYs[i];
            }
            for (int i = 0; i < mountCount; i++) {
                relXs[i] = overlayFlip ? -rawXs[i] : rawXs[i];
                relYs[i] = flipY ? -rawYs[i] : (int) rawYs[i];
            }

            int overlayX = baseX + ((overlayFlags & 0x20) == 0 ? 0 - (overlayFlags >> 2 & 3) : overlayFlags >> 2 & 3);
            int overlayY = baseY + ((overlayFlags & 0x10) == 0 ? 0 - (overlayFlags & 3) : overlayFlags & 3);

            for (int i = 0; i < mountCount; i++) {
                relXs[i] += (overlayFlags & 0x20) == 0 ? 0 - (overlayFlags >> 2 & 3) : overlayFlags >> 2 & 3;
                relYs[i] += (overlayFlags & 0x10) == 0 ? 0 - (overlayFlags & 3) : overlayFlags & 3;
            }

            int bodyOffset = sprite.flagOffsets[bodyIndex] + 2;
            byte bodyFrames = sprite.flagData[bodyOffset++];

            int bodyFrame = frameIndex;
            if (frameIndex < 0) {
                bodyFrame = 0;
            }
            if (bodyFrame >= bodyFrames) {
                bodyFrame %= bodyFrames;
            }

            int bodyEntry = bodyOffset + (bodyFrame << 1);
            byte bodyPart = sprite.flagData[bodyEntry];

            byte bodyFlags = sprite.flagData[bodyEntry + 1];
            boolean bodyFlipX = (bodyFlags & 0x40) > 0;
            boolean bodyFlipY = (bodyFlags & 0x80) > 0;

            for (int i = 0; i < mountCount; i++) {
                mountXs[i] = originX + relXs[i];
                mountYs[i] = originY + relYs[i];
            }

            // The first mount offset is kept in offsetX/offsetY; paintContent adds offsetY to the
            // name position.
            offsetX = (short) relXs[0];
            offsetY = (short) relYs[0];

            // The body frame's own flag byte moves every mount point with the same shift encoding.
            for (int i = 0; i < mountCount; i++) {
                mountXs[i] += (bodyFlags & 0x20) == 0 ? 0 - (bodyFlags >> 2 & 3) : bodyFlags >> 2 & 3;
                mountYs[i] += (bodyFlags & 0x10) == 0 ? 0 - (bodyFlags & 3) : bodyFlags & 3;
            }

            // The caller's flip inverts each frame's stored mirror bit.
            boolean overlayMirror = overlayFlip ? !flipX : flipX;
            boolean bodyMirror = bodyFlip ? !bodyFlipX : bodyFlipX;

            // Each of the four layers paints the overlay first, then the body and partner.
            // Attacking and defending puts the body at mount 0 and the partner at mount 1, with
            // the partner first only when facing 2. Attacking alone swaps the mounts and paints
            // the body first only when facing 2.
            for (int i = 0; i < 4; i++) {
                overlay.setClip(owner);
                overlay.paintFrameGroup(graphics, overlayPart, overlayX, overlayY, overlayMirror, flipY, null, i, (byte) 0);
                overlay.resetClip();

                if (attacking) {
                    if (defending) {
                        if (direction == 2) {
                            if (partner != null) {
                                drawPartner(graphics, partner.animIndex, mountXs[1], mountYs[1], bodyMirror, bodyFlipY, partner, i);
                            }
                            sprite.setClip(owner);
                            sprite.paintFrameGroup(graphics, bodyPart, mountXs[0], mountYs[0], bodyMirror, bodyFlipY, this, i, (byte) 0);
                            sprite.resetClip();
                        } else {
                            sprite.setClip(owner);
                            sprite.paintFrameGroup(graphics, bodyPart, mountXs[0], mountYs[0], bodyMirror, bodyFlipY, this, i, (byte) 0);
                            sprite.resetClip();
                            if (partner != null) {
                                drawPartner(graphics, partner.animIndex, mountXs[1], mountYs[1], bodyMirror, bodyFlipY, partner, i);
                            }
                        }
                    } else if (direction == 2) {
                        sprite.setClip(owner);
                        sprite.paintFrameGroup(graphics, bodyPart, mountXs[1], mountYs[1], bodyMirror, bodyFlipY, this, i, (byte) 0);
                        sprite.resetClip();
                        if (partner != null) {
                            drawPartner(graphics, partner.animIndex, mountXs[0], mountYs[0], bodyMirror, bodyFlipY, partner, i);
                        }
                    } else {
                        if (partner != null) {
                            drawPartner(graphics, partner.animIndex, mountXs[0], mountYs[0], bodyMirror, bodyFlipY, partner, i);
                        }
                        sprite.setClip(owner);
                        sprite.paintFrameGroup(graphics, bodyPart, mountXs[1], mountYs[1], bodyMirror, bodyFlipY, this, i, (byte) 0);
                        sprite.resetClip();
                    }
                } else {
                    sprite.setClip(owner);
                    sprite.paintFrameGroup(graphics, bodyPart, mountXs[0], mountYs[0], bodyMirror, bodyFlipY, this, i, (byte) 0);
                    sprite.resetClip();
                }
            }
        } else {
            offsetX = 0;
            offsetY = 0;
            sprite.setClip(owner);
            sprite.paintFrameAt(graphics, bodyIndex, frameIndex, originX, originY, bodyFlip, false, this, (byte) 0);
            sprite.resetClip();
        }
    }

    /**
     * Paints the partner's own sprite at the given mount, using its frame and the animation passed
     * in. Frames are wrapped like the body's, and the call is skipped while the partner or its
     * sprite is missing or still loading.
     */
    private void drawPartner(Graphics graphics, int partnerAnim, int drawX, int drawY, boolean flipX, boolean flipY, SpriteGroup group, int layer) {
        if (partner == null) {
            return;
        }
        if (partner.sprite == null) {
            return;
        }

        SpriteSet partnerSprite = partner.sprite;

        if (partnerSprite == null) {
            return;
        }
        if (!partnerSprite.isLoaded()) {
            return;
        }

        int animOffset = partnerSprite.flagOffsets[partnerAnim] + 2;
        byte animPartCount = partnerSprite.flagData[animOffset++];
        byte partnerFrame = partner.frame;
        int frameIndex = partnerFrame;

        if (partnerFrame < 0) {
            frameIndex = 0;
        }
        if (frameIndex >= animPartCount) {
            frameIndex %= animPartCount;
        }

        byte partIndex = partnerSprite.flagData[animOffset + (frameIndex << 1)];

        partnerSprite.setClip(owner);
        partnerSprite.paintFrameGroup(graphics, partIndex, drawX, drawY, flipX, flipY, group, layer, (byte) 0);
        partnerSprite.resetClip();
    }

    /**
     * Draws the 42-pixel frame behind the energy and health bars that drawHud fills at rows y + 2
     * and y + 6.
     */
    protected void drawBar(int x, int y, Graphics graphics) {
        graphics.setColor(6234444);
        graphics.drawLine(x, y, x + 42, y);

        graphics.setColor(13311052);
        graphics.drawLine(x, y + 1, x + 42, y + 1);

        graphics.setColor(2893092);
        graphics.fillRect(x, y + 2, 42, 8 - 1);

        graphics.setColor(10556218);
        graphics.drawRect(x, y + 2 + 3, 42, 5 - 1);

        graphics.setColor(3345966);
        graphics.drawLine(x, y + 2 + 3 + 5, x + 42, y + 2 + 3 + 5);
    }

    protected void drawPortraitFrame(int x, int y, Graphics graphics) {
        UiPainter.drawImageClipped(GameResources.headBoxImage, (x + 42) - 1, y - 3, 34, 23, 23, 20, graphics);
        UiPainter.drawImageClipped(GameResources.headBoxImage, x - 1, y - 3, 29, 23, 4, 20, graphics);
        // The body's first frame is clipped into a 21x21 box beside the bars, and the clip is then
        // reset to a fixed 240x320 area.
        graphics.setClip((x + 42), y - 6, 21, 21);
        sprite.paintFrame(graphics, 0, (x + 42) + 10, y + 6, false, false, this, (byte) 0, null);
        graphics.setClip(0, 0, 240, 320);
    }

    public final void drawHud(short originX, short originY, Graphics graphics) {
        if (mode != Widget.defaultSpeed) {
            return;
        }

        drawBar(originX, 7, graphics);

        int energyY = 9;
        graphics.setColor(15424519);
        if (maxEnergy > 0) {
            // Bars scale to 45 pixels, and the long arithmetic keeps value * 45 from overflowing
            // int. Example: 5000 of 10000 energy gives 22 pixels.
            int fillWidth = (int) ((energy * 45L) / maxEnergy);
            graphics.fillRect(originX, energyY, fillWidth, 1);
            graphics.setColor(11879168);
            graphics.fillRect(originX, energyY + 1, fillWidth, 1);
            graphics.setColor(8793088);
            graphics.fillRect(originX, energyY + 2, fillWidth, 1);
        }

        int healthY = 13;
        graphics.setColor(11988224);
        int fillWidth = (int) ((health * 45L) / maxHealth);
        graphics.fillRect(originX, healthY, fillWidth, 1);
        graphics.setColor(7576064);
        graphics.fillRect(originX, healthY + 1, fillWidth, 1);
        graphics.setColor(4155648);
        graphics.fillRect(originX, healthY + 2, fillWidth, 1);

        drawPortraitFrame(originX, 7, graphics);

        // Only the player's own unit shows its level on the left. A unit more than 20 levels above
        // the player shows two copies of one fixed glyph from normalNumImage instead of its
        // number.
        if (type == 3 && unitId == owner.player.unitId) {
            UiPainter.drawNumber(originX + 4 + 8, 1, super.level, graphics);
        } else if (super.level - owner.player.level > 20) {
            UiPainter.drawImageClipped(GameResources.normalNumImage, ((originX + 42) - 14) - 8, 1, 50, 0, 5, 7, graphics);
            UiPainter.drawImageClipped(GameResources.normalNumImage, ((originX + 42) - 7) - 8, 1, 50, 0, 5, 7, graphics);
        } else {
            UiPainter.drawNumberRight((originX + 42) - 8, 1, super.level, graphics);
        }

        int effectY = 23;
        short effectX = (short) (originX + 6);

        Enumeration enumeration = effectSlots.elements();
        byte slotIndex = 0;

        // Up to six icons are shown, spaced 10 pixels apart, in Hashtable enumeration order. The
        // high nibble of resId is a row and the low nibble a column in the image grid, and an
        // index outside the grid is skipped. Example with 8 columns: 0x23 is index 19. A count of
        // text + 1 is drawn when text is positive.
        while (enumeration.hasMoreElements() && slotIndex < 6) {
            EffectSlot slot;
            int lookupIdx;

            if ((slot = (EffectSlot) enumeration.nextElement()).resId != -1
                    && (lookupIdx = ((slot.resId >> 4) & 15) * GameResources.imageLoader.columns + (slot.resId & 15)) < GameResources.imageLoader.columns * GameResources.imageLoader.rows) {
                UiPainter.drawTile((effectX + slotIndex * 10) - 4, effectY - 4, slot.resId, graphics);
                slotIndex++;

                if (slot.text > 0) {
                    UiPainter.drawNumber((effectX - 10) + slotIndex * 10, effectY, slot.text + 1, graphics);
                }
            }
        }

        if (type == 3 && unitId == owner.player.unitId) {
            MemberInfo mark;
            if ((mark = (MemberInfo) owner.labels.members.get(String.valueOf(unitId))) != null && mark.state == 1) {
                graphics.drawImage(GameResources.teamLeaderImage, originX - 2, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            MemberInfo mark;
            if ((mark = (MemberInfo) owner.labels.members.get(String.valueOf(unitId))) != null && mark.state == 1) {
                graphics.drawImage(GameResources.teamLeaderImage, originX + 59, 4, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The work icon is taken in 8-pixel cells by stance. For other type-3 units the stance is
        // read from the owner's current target, which must be a HeroSprite.
        if (type == 3) {
            if (unitId == owner.player.unitId) {
                UiPainter.drawImageClipped(GameResources.workIconImage, originX + 4, 0, owner.player.stance << 3, 0, 8, 8, graphics);
                return;
            }
            UiPainter.drawImageClipped(GameResources.workIconImage, (originX + 42) - 8, 0, ((HeroSprite) owner.getEntity(owner.targetId, owner.targetType)).stance << 3, 0, 8, 8, graphics);
        }
    }

    /**
     * Mirrors the new tile into offset1/offset2 in 1/16-tile units, the scale findPath steps in,
     * and restarts path progress.
     */
    public final void setTilePos(int tileX, int tileY, boolean clearPath) {
        super.setTilePos(tileX, tileY, clearPath);
        offset1 = cursorY << 4;
        offset2 = cellSize << 4;
        currentStep = 0;
    }

    /**
     * Appends an (x, y) point to commandQueue, which execute clears.
     */
    public final void addPathPoint(int x, int y) {
        int[] result;

        (result = new int[2])[0] = x;
        result[1] = y;
        commandQueue.addElement(result);
    }

    /**
     * Builds an effect record queued behind the stagger in removeFinishedEffects; distance and
     * rank become the record's x and y. animType 0 uses the direction byte as the kind, while 1, 2
     * and 3 map to kinds 5, 6 and 11, and any other animType leaves kind 0.
     */
    public final void addMove(int type, short distance, short rank, byte direction, byte animType, int delay, int spriteId) {
        int[] result;

        (result = new int[7])[0] = type;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;

        result[5] = -1;
        if (animType == 0) {
            result[4] = direction;
        } else if (animType == 1) {
            result[4] = 5;
        } else if (animType == 2) {
            result[4] = 6;
        } else if (animType == 3) {
            result[4] = 11;
        }

        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    /**
     * Kind 2 draws baojiImage and, from age 4, the signed value beside it.
     */
    public final void addMoveNoType(int type, short distance, short rank, int delay, int spriteId) {
        int[] result;

        (result = new int[7])[0] = type;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 2;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    /**
     * The queue methods below each queue a record with value 0 and a fixed kind. Kinds: walk 3 and
     * jump 7 draw missImage, strike 8 dikangImage, guard 9 xishouImage, block 10 huomianImage,
     * spell 12 and charge 14 chaizhaoImage, and retreat 13 xieliImage.
     */
    public final void queueWalk(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 3;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueJump(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 7;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueStrike(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 8;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueGuard(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 9;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueBlock(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 10;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueSpell(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 12;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueRetreat(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 13;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    public final void queueCharge(short distance, short rank, int offsetX, int spriteId) {
        int[] result;

        (result = new int[7])[0] = 0;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 14;
        result[5] = -1;
        result[6] = spriteId;

        pendingEffects.addElement(result);
    }

    /**
     * Kind 4 goes straight into activeEffects, skipping the stagger. drawEffects shows it as
     * levelUpImage unless slotEnabledTable[2][8] is set.
     */
    public final void queueHitEffect(short type, short distance, short rank, int spriteId) {
        int[] result;

        (result = new int[7])[0] = type;
        result[1] = distance;
        result[2] = rank;
        result[3] = 0;
        result[4] = 4;
        result[5] = -1;
        result[6] = spriteId;

        activeEffects.addElement(result);

        spawnEffect(GameResources.serverPort, 4, 0, 0, 0);
    }

    /**
     * True for directions 0 and 3, the two that make computeOffset drift x upward.
     */
    private static boolean isHorizontalDir(byte dir) {
        if (dir == 3) {
            return true;
        }
        return dir == 0;
    }

    private static boolean isBlockingState(int state) {

        if (state == 8) {
            return true;
        }
        return false;
    }

    /**
     * Returns an effect's next x. Kinds 1, 5, 6, -1 and 11 drift only with style 8: +driftStep
     * facing 0 or 3, otherwise -driftStep, plus ±10 extra at age 0. Example with driftStep 2
     * facing 3: +12, then +2 per tick. Kind 4 never drifts, and kind 2 drifts only from age 3 or
     * with style 3. Every other kind drifts each tick: driftStep - 1 up facing 0 or 3, otherwise
     * driftStep down.
     */
    private int computeOffset(int baseOffset, int offsetType, int style, int step) {
        int result = baseOffset;
        int moveStep = driftStep;

        if (offsetType == 1 || offsetType == 5 || offsetType == 6 || offsetType == -1 || offsetType == 11) {
            if (isBlockingState(style)) {
                if (isHorizontalDir(direction)) {
                    result = baseOffset + (moveStep);
                } else {
                    result = baseOffset - (moveStep);
                }
                if (isHorizontalDir(direction)) {
                    if (step == 0) {
                        result += 10;
                    }
                } else if (step == 0) {
                    result -= 10;
                }
            }
        } else if (offsetType != 4 && (offsetType != 2 || step >= 3 || style == 3)) {
            if (isBlockingState(style)) {
                if (isHorizontalDir(direction)) {
                    result = baseOffset + (moveStep) - 1;
                } else {
                    result = baseOffset - (moveStep);
                }
            } else {
                if (isHorizontalDir(direction)) {
                    result = baseOffset + (moveStep) - 1;
                } else {
                    result = baseOffset - (moveStep);
                }
            }
        }

        return result;
    }

    /**
     * Draws each active record with scroll removed, painting its optional sprite 15 pixels left
     * first. The kind selects between a number and a fixed image. Numbers are highlighted for the
     * player's own unit and for type 8.
     */
    private void drawEffects(Graphics graphics) {

        int scrollX = owner.scrollX;
        int scrollY = owner.scrollY;
        boolean highlight = false;

        if ((type == 3 && unitId == owner.player.unitId) || type == 8) {
            highlight = true;
        }

        for (int i = 0; i < activeEffects.size(); i++) {
            int[] data = (int[]) activeEffects.elementAt(i);

            if (data[5] != -1) {
                ((SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(data[5]), false)).paintFrame(graphics, 0, (data[1] - scrollX) - 15, data[2] - scrollY, false, false, null, (byte) 0, null);
            }

            // Creatures other than type 3 lift text by one numBigImage height, or push it down by
            // the amount a tall creature exceeds effectBaseHeight. Example: a 60-pixel hit box
            // over base 48 gives +12.
            int yOffset = 0;
            if (type != 3) {
                yOffset = -GameResources.numBigImage.getHeight();
                if (bottom - top > effectBaseHeight) {
                    yOffset = bottom - top - effectBaseHeight;
                }
            }

            if (data[4] == 1) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], true, (byte) 0, graphics, highlight);
            } else if (data[4] == -1) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], false, (byte) 0, graphics, highlight);
            } else if (data[4] == 2) {
                graphics.drawImage(GameResources.baojiImage, (data[1] - scrollX) - 40, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);

                if (data[0] > 0) {
                    if (data[3] > 3) {
                        UiPainter.drawNumber((data[1] - scrollX) + 10, (data[2] - scrollY) + yOffset, data[0], false, (byte) 3, graphics, highlight);
                    }
                } else if (data[0] < 0) {
                    if (data[3] > 3) {
                        UiPainter.drawNumber((data[1] - scrollX) + 10, (data[2] - scrollY) + yOffset, data[0], true, (byte) 3, graphics, highlight);
                    }
                }
            } else if (data[4] == 3) {
                graphics.drawImage(GameResources.missImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 4 && !GameResources.slotEnabledTable[2][8]) {
                graphics.drawImage(GameResources.levelUpImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 5) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], true, (byte) 1, graphics, highlight);
            } else if (data[4] == 11) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], false, (byte) 1, graphics, highlight);
            } else if (data[4] == 6) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], true, (byte) 2, graphics, highlight);
            } else if (data[4] == 7) {
                graphics.drawImage(GameResources.missImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 8) {
                graphics.drawImage(GameResources.dikangImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 9) {
                graphics.drawImage(GameResources.xishouImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 10) {
                graphics.drawImage(GameResources.huomianImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 12) {
                graphics.drawImage(GameResources.chaizhaoImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 13) {
                graphics.drawImage(GameResources.xieliImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 14) {
                graphics.drawImage(GameResources.chaizhaoImage, data[1] - scrollX, (data[2] - scrollY) + yOffset, Graphics.TOP | Graphics.LEFT);
            } else if (data[4] == 15) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], false, (byte) 0, graphics, highlight);
            } else if (data[4] == 16) {
                UiPainter.drawNumber(data[1] - scrollX, (data[2] - scrollY) + yOffset, data[0], false, (byte) 0, graphics, highlight);
            }
        }
    }

    /**
     * Asking for the overlay already in place does nothing. Otherwise the current overlay is
     * released at once. -1 leaves the creature without one and recomputes its animation and hit
     * box. Any other id is requested without blocking, and isReady installs it once it has loaded.
     */
    public final void setAnimation(byte transition, int animId) {
        if (overlay != null) {
            if (overlay.getNumericId() == animId) {
                return;
            }

            ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, overlay.resourceName);
            overlay = null;
            overlayAnim = -1;

            overlayMode = 0;
        }

        if (animId == -1) {
            overlayMode = 0;
            onInit();
            advance();
            handleFrameSetup();
            return;
        }

        pendingOverlay = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(animId), true);

        pendingOverlayMode = transition;
    }

    /**
     * Bit 0 sets selected and bit 1 becomes flagged; higher bits are ignored.
     */
    public void setFlagsFromByte(byte flags) {
        selected = (flags & 1) != 0;
        flagged = (byte)((flags >> 1) & 1);
    }

    public SpriteSheet[] getSprites() { return slotSprites; }

    public String toString() {
        return "[" + super.bufferX + "," + super.cursorX + "]";
    }

    /**
     * Walks in 1/16-tile units from the current position toward the target tile. Each step divides
     * the remaining distance by the steps left, so the final step lands on the target. Blocked
     * steps are skipped without moving, making later steps longer. When the flag is true it uses
     * stepDistSq and returns only the last free position. When false it uses the fixed 123904 and
     * returns every free position. With no free step it returns the current tile.
     */
    public final short[][] findPath(int targetTileX, int targetTileY, boolean stopAtFirstObstacle) {
        Vector stepPositions = new Vector();

        int distSq = stopAtFirstObstacle ? stepDistSq : 123904;

        short[][] result;

        (result = new short[1][2])[0][0] = cursorY;
        result[0][1] = cellSize;

        if (cursorY == targetTileX && cellSize == targetTileY) {
            return result;
        }

        int targetX = targetTileX << 4;
        int targetY = targetTileY << 4;
        int currentX = offset1;
        int currentY = offset2;
        int dx = targetX - currentX;
        int dy = targetY - currentY;

        // number of steps: square root of the squared distance in step units
        int stepsNeeded = FixedMath.roundToInt(FixedMath.sqrtFixed(FixedMath.toFixed((dx * dx + dy * dy) / distSq)));

        while (stepsNeeded > 0) {
            int xInc = (targetX - currentX) / stepsNeeded;
            int yInc = (targetY - currentY) / stepsNeeded;

            int newX = currentX + xInc;
            int newY = currentY + yInc;

            stepsNeeded--;

            if (tileBlocked(newX >> 4, newY >> 4) == 0) {
                stepPositions.addElement(new int[] { newX, newY });
                currentX = newX;
                currentY = newY;
            }
        }

        int totalSteps;

        if ((totalSteps = stepPositions.size()) > 0) {
            int[] step;

            if (stopAtFirstObstacle) {
                result = new short[1][2];
                step = (int[]) stepPositions.lastElement();
                result[0][0] = (short) (step[0] >> 4);
                result[0][1] = (short) (step[1] >> 4);
            } else {
                result = new short[totalSteps][2];
                for (int idx = 0; idx < totalSteps; idx++) {
                    step = (int[]) stepPositions.elementAt(idx);
                    result[idx][0] = (short) (step[0] >> 4);
                    result[idx][1] = (short) (step[1] >> 4);
                }
            }
        }

        return result;
    }

    /**
     * False before setFlags has run and after execute clears the array.
     */
    public final boolean hasFlag(int flagIndex) { return flags != null && flags[flagIndex]; }

    /**
     * Calls attach on every stored effect slot with this creature; detachEffects undoes it the
     * same way.
     */
    public final void attachEffects() {
        Enumeration enumeration = effectSlots.elements();
        while (enumeration.hasMoreElements()) {
            ((EffectSlot) enumeration.nextElement()).attach(this);
        }
    }

    public final void detachEffects() {
        Enumeration enumeration = effectSlots.elements();
        while (enumeration.hasMoreElements()) {
            ((EffectSlot) enumeration.nextElement()).detach(this);
        }
    }

    private PartSet partSet;
    private boolean overlayFlipped;
    public int maxEnergy;
    public int maxHealth;
    private byte idleRepeatLimit;
    private byte idleRepeatCount;
    private byte idleCounter;
    /**
     * Static, so all creatures share one fidget threshold, rerolled by whichever creature triggers
     * a fidget.
     */
    private static int idleThreshold = 6;
    private byte idleAction;
    public byte moveType;
    /**
     * 0 means no overlay. A loaded overlay sets pendingOverlayMode + 1, and a partner is forced to
     * 2 by isReady.
     */
    protected byte overlayMode;
    public boolean selected;
    public byte flagged;
    public byte auxState;
    public boolean attacking;
    public boolean defending;
    public int pairedId;
    public Creature partner;
    private boolean[] flags;
    private short[] wanderPoints;
    public short animFrame;
    /**
     * -1 disables the wander countdown; a positive value counts down once per tick and wanderStep
     * fires at 0.
     */
    byte wanderDelay;
    protected boolean drawEnabled;
    /**
     * Live effect records, each int[7] with value, x, y, age, kind, sprite id and style, and
     * removed at age 11.
     */
    protected Vector activeEffects;
    protected Vector pendingEffects;
    private Hashtable effectSlots;
    public boolean shifting;
    public String label;
    public byte labelStyle;
    public int portraitId;
    public SpriteSet portrait;
    private byte portraitFrame;
    public int labelColor;
    /**
     * Parallel to slotIds: the active sheet per slot, with a loading replacement in
     * pendingSlotSprites until isReady swaps it in.
     */
    public SpriteSheet[] slotSprites;
    private SpriteSheet[] pendingSlotSprites;
    protected short[] slotIds;
    public int energy;
    public int health;
    public short rank;
    private byte pendingOverlayMode;
    private SpriteSet overlay;
    private SpriteSet pendingOverlay;
    /**
     * Index of the overlay animation in use, -1 while there is none; overlayFlipped tells whether
     * it came from the default cell.
     */
    private byte overlayAnim;
    public byte team;
    private int drawTick;
    private boolean forceDraw;
    public TextBubble bubble;
    byte state4;
    byte stateTimer;
    private int driftStep;
    /**
     * Rise per tick by age bucket: index 0 at age 2, index 1 for the middle ages and index 2
     * afterwards. The own-unit table also covers age 6 in its middle bucket.
     */
    private static final int[] OWN_RISE_STEPS = { 35, 5, 1 };
    private static final int[] RISE_STEPS = { 25, 5, 1 };
    private int effectBaseHeight;
    /**
     * Tile reached on frame 6 of a strip-14 action, then cleared.
     */
    public short[] jumpTarget;
    /**
     * Tiles visited one per frame during a strip-13 action, cleared when the walk ends.
     */
    public short[][] pathSteps;

}

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


// ─────────────────────────────────────────────────────────────────────────────
//  Unit — base class for battlefield objects.  Owns an animated sprite set,
//  a collision box, and the LinkedSprite effect-overlay chain.
// ─────────────────────────────────────────────────────────────────────────────
public abstract class Unit extends Widget implements SpriteGroup {

    // ── Identity ───────────────────────────────────────────────────────────────
    public String       unitKey     = "";  // key looked up in the owner's label table
    public int          unitId;            // compared against the active / leader unit id
    public String       codeName    = "";  // name shown above the unit
    public short        typeId;
    public byte         rotation    = 0;
    public boolean      opacity     = false;
    protected byte      status      = 0;
    public byte         level       = 1;
    public byte         highlight   = 0;   // 1 selects the alternate selection-bracket colour
    public byte         priority3   = 3;   // colour index for the name label
    Unit        target     = null;
    public int          cost;

    // ── Sprite & animation ─────────────────────────────────────────────────────
    public SpriteSet     sprite;          // animated sprite resource (may be null)
    public short        spriteId   = -1;  // resource key for sprite
    protected byte      state3     = -1;
    protected byte      selectStrip = 0;  // current animation action
    protected byte      frame      = 0;  // current frame within action
    protected byte      animIndex  = -1;  // resolved animation index in sprite sheet
    protected byte      frameCount;       // total frames in current animation
    short     offsetX;          // current draw X offset
    short     offsetY;          // current draw Y offset
    protected short     hitLeft;          // collision box left   (relative to posX)
    protected short     hitRight;         // collision box right  (relative to posX)
    protected short     hitTop;           // collision box top    (relative to posY)
    protected short     hitBottom;        // collision box bottom (relative to posY)
    protected boolean fallback = false; // true when using fallback animation

    // ── Effect overlay ─────────────────────────────────────────────────────────
    /** Head of the linked list of transient sprite effects. */
    protected SpriteAnimator effects = null;
    public byte         direction       = 0;  // direction index passed to animation selection

    // ── Per-sheet counters for extra-animation records ─────────────────────────
    protected Hashtable championImages = new Hashtable();

    // ── Movement & position ────────────────────────────────────────────────────
    public short        speed          = 40;
    public short        maxSpeed       = 40;
    /**
     * Computed once from the initial speed of 40, giving 640 / 10 = 64. Later writes to speed or
     * maxSpeed do not update this, stepDistSq or farDistSq.
     */
    protected int     stepSize       = (speed << 4) / 10;
    protected int     stepDistSq     = stepSize * stepSize;      // squared step size
    /**
     * Two shifts by 3 multiply by 64, so this is the square of eight step sizes. With speed 40 it
     * is 4096 * 64 = 262144, a distance of 512 sub-pixel units or 32 pixels.
     */
    protected int     farDistSq      = stepDistSq << 3 << 3;     // squared distance above which a fixed step count is used
    protected int     stepX, stepY;           // per-step displacement in sub-pixel units
    public int        offset1, offset2;    // current sub-pixel position (actual = value >> 4)
    private int       executeX, executeY;  // sub-pixel destination (actual = value >> 4)
    public boolean    moving = false; // true while actively stepping toward target
    private int       totalSteps;       // step count from the most recent queued move
    protected int     currentStep   = 0;  // steps remaining; 0 = not moving

    // ── Command queue ──────────────────────────────────────────────────────────
    public byte pendingState  = 0;
    public byte        battleCount      = 0;
    public short[]    patrolPoints  = null;  // flat array of (x, y) waypoint pairs for wandering
    public byte        patrolIdx= 0;
    public Vector        commandQueue  = new Vector();  // pending move steps (each entry = int[2] = {x, y})
    public byte        commandType  = 0;     // type code of the currently executing command

    static {
        byte[] flipOrder = {2, 3, 0, 1};
    }

    public Unit() {
        state   = 1;
        flags   = 1;
    }

    // ── Termination ────────────────────────────────────────────────────────────

    public void execute() {
        // Pooled and owned resources are released here, so a recycled unit starts with no sprite,
        // effects or counters.
        super.execute();
        patrolPoints = null;
        target       = null;
        if (sprite != null) {
            ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, sprite.resourceName);
            sprite = null;
        }
        // Effects go back to the pool before the counters and state are reset.
        clearEffects();
        animIndex   = -1;
        state3      = -1;
        selectStrip = 0;
        championImages.clear();
        rotation          = 0;
        opacity = false;
    }

    // ── Sprite management ──────────────────────────────────────────────────────

    /**
     * Switches to a different sprite.  If the new sprite is already loaded this
     * is a no-op.  A call with {@code id == -1} is ignored (keeps current
     * sprite).
     */
    public void setSpriteId(short id) {
        if (id == -1) {
            return;
        }
        if (sprite != null) {
            // Reacquiring the same key is skipped, so the pooled sprite is not released and
            // reloaded.
            if (sprite.getNumericId() == id) {
                return;
            }
            ResourceStore.releaseHandle(sprite);
        }
        this.spriteId = id;
        mode    = 0;
        sprite       = (SpriteSet) ResourceStore.acquire(
                ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(id), true);
    }

    /**
     * Returns {@code true} once the sprite has been set up.  On the first call
     * after the sprite becomes loaded it initialises the collision box and
     * resolves the current animation.
     */
    protected boolean isReady() {
        // Setup runs once. syncIndex 0 means not yet initialised, and setSpriteId resets it to 0
        // so a new sprite sets itself up again.
        if (mode == 0 && sprite != null && sprite.isLoaded()) {
            // The collision box must be read from the sprite before advance resolves the
            // animation, so bounds are valid on the first drawn frame.
            handleFrameSetup();
            advance();
            // This assumes defaultSpeed is non-zero; otherwise the unit would never report ready.
            mode = defaultSpeed;
        }
        return mode != 0;
    }

    // ── Sprite sheet interface (SpriteGroup) ───────────────────────────────────

    /**
     * Returns this unit's owned sprite sheets; none by default.
     */
    public SpriteSheet[] getSprites() {
        return null;
    }

    // ── Animation ──────────────────────────────────────────────────────────────

    /**
     * Returns the two-bit flag value for the given layer of the current animation,
     * adjusted when a fallback animation is in use.
     *
     * @param layer  0 or 1
     * @return       the flag value, or 0 if no sprite is set
     */
    public final byte getLayerValue(byte layer) {
        if (sprite == null) {
            return 0;
        }
        SpriteSet s = sprite;
        byte idx = animIndex;
        int result = 0;

        if (idx >= 0 && s.flagOffsets != null && s.flagData != null) {
            short offset = s.flagOffsets[idx];
            // The two bytes at the animation's offset form one 16-bit word, high byte first. The
            // layer flags are then masked out of it.
            short bits = (short) ((short) (s.flagData[offset] << 8) | (s.flagData[(short) (offset + 1)] & 0xFF));
            switch (layer) {
                case 0:
                    result = (byte) ((bits & 0xc00) >> 10);
                    break;
                case 1:
                    // Mask 0x30 shifted right by 4 yields a value of 0 to 3, like layer 0.
                    result = (byte) ((bits & 0x30) >> 4);
                    break;
            }
        }
        if (fallback) {
            // Fallback swaps the flags: a value of 2 or 3 drops bit 1, while anything else gains
            // bit 1. Example: 3 becomes 1, and 1 becomes 3.
            result = result >> 1 == 1 ? result & 0x1 : result | 0x2;
        }

        // Values outside layers 0 and 1 leave result at 0.
        return (byte) (result & 0xff);
    }

    /**
     * Changes to state {@code newState}.  State 2 is never left this way.
     *
     * @return true if the state changed
     */
    public boolean setState(byte newState) {
        // State 2 is terminal: neither setState nor setAction can change it.
        if (state3 == 2) {
            return false;
        }
        if (state3 != newState) {
            state3 = newState;

            return true;
        }

        return false;
    }

    /**
     * Switches to action {@code newAction} facing {@code newFrame}.
     *
     * An action of -1 sets the state to 0 instead.  On a change the frame is
     * reset, the change hooks fire and the animation is re-resolved.
     *
     * @return 1 if anything changed, -1 otherwise
     */
    public final byte setAction(byte newAction, byte newFrame) {
        if (state3 == 2) {
            return -1;
        }
        if (selectStrip == newAction && this.direction == newFrame) {
            return -1;
        }
        if (newAction == -1) {
            setState((byte) 0);
            return -1;
        }
        // While in state 5 the walk action (3) is refused, so movement cannot override that
        // state's animation.
        if (state3 == 5 && newAction == 3) {
            return -1;
        }
        // A frame of -1 means the next advanceFrame increments it to 0, so a new action starts on
        // its first frame.
        frame = -1;
        if (this.direction != newFrame) {
            direction = newFrame;
            onDirectionSet();
        }
        if (selectStrip != newAction) {
            byte oldAction = selectStrip;
            selectStrip   = newAction;
            onActionChanged(oldAction);
        }
        advance();
        return 1;
    }

    // ── Override hooks ────────────────────────────────────────────────────────

    /** Fires once when {@code setAction} writes a new {@code this.direction}. */
    protected void onDirectionSet() { }

    /** Fires once when {@code setAction} writes a new {@code this.selectStrip}
     *  (after the new value is in place).  {@code prevAction} is the old one. */
    protected void onActionChanged(byte prevAction) { }

    protected void onInit() { }

    /**
     * Resolves the animation + frame count for the current action and
     * {@code this.direction}.  If the primary lookup fails, the sprite's fallback
     * lookup is used and {@code fallback} is set.
     */
    protected void advance() {
        if (sprite != null && sprite.isLoaded()) {
            animIndex = sprite.getCellFlag(selectStrip, this.direction);
            // A primary lookup miss uses the sprite's default lookup, and the fallback flag later
            // inverts the layer flags in lookupFrame.
            if (animIndex == -1) {
                animIndex = sprite.getCellFlagOrDefault(selectStrip, this.direction);
                fallback       = true;
            } else {
                fallback = false;
            }
            frameCount = sprite.getFrameFlag(animIndex);
        }
    }

    // ── Position ───────────────────────────────────────────────────────────────

    /**
     * Moves the unit to ({@code posX}, {@code posY}).  If {@code convert} is true
     * the coordinates are first converted through {@link LayoutConstants}.
     */
    public void setTilePos(int posX, int posY, boolean convert) {
        if (convert) {
            int axisX = posX;
            posX = LayoutConstants.threeQuartersOf(posX);
            int axisY = posY;
            posY = LayoutConstants.threeQuartersOfCopy(posY);
        }
        setPosition(posX, posY);
    }

    /**
     * Directly sets the unit's screen-pixel position to ({@code x}, {@code y}),
     * updates its draw order and recomputes its bounding box.
     */
    protected void setPosition(int x, int y) {
        if (this.owner != null && focused) {
            // Crossing to a point at or before the current one in (y, then x) order removes the
            // unit from the z-order; otherwise it is added. Either way this runs before the new
            // position is written.
            if (y < cellSize || (y == cellSize && x <= cursorY)) {
                owner.removeFromZOrder(this);
            } else {
                owner.addToZOrder(this);
            }
        }

        cursorY   = (short) x;
        cellSize = (short) y;
        // Grid cell indices are derived by integer division by the owner's cell size. The owner
        // must be non-null here even though the z-order check above allows null.
        bufferX = (short) (cursorY / owner.cellWidth);
        cursorX = (short) (cellSize / owner.cellHeight);

        left   = (short) (cursorY  + hitLeft);
        right  = (short) (cursorY  + hitRight);
        top    = (short) (cellSize + hitTop);
        bottom = (short) (cellSize + hitBottom);
    }

    // ── Drawing helpers ────────────────────────────────────────────────────────

    /**
     * Draws cell {@code cell} of {@code sheet}.  If the cell refers to an
     * extra-animation record, a per-sheet counter selects which entry of that
     * record is drawn instead; entries flagged to be skipped draw nothing.
     *
     * @param sheet    the sprite sheet being drawn (its key is the counter table key)
     * @param cell     cell index
     * @param x        screen-space X
     * @param y        screen-space Y
     * @param flip     bit 1 = mirror horizontally, bit 0 = mirror vertically
     */
    public void drawSprite(Graphics g, SpriteSheet sheet, int animId, int cell,
                                  int x, int y, int clipW, int clipH, byte flip) {
        if (!sheet.isLoaded()) {
            return;
        }

        boolean mirrorH = (flip & 2) != 0;
        boolean mirrorV = (flip & 1) != 0;

        // Read cell flags for this cell; bit 7 set means no extra-animation record.
        byte cellFlag = sheet.cellFlags[cell];
        int animIdx;
        // Bit 7 clear and a low value other than 127 select an extra-animation record; 127 means
        // none.
        if (((cellFlag >> 7) & 1) == 0) {
            int raw = cellFlag & 0x7F;
            animIdx = (raw == 127) ? -1 : raw;
        } else {
            animIdx = -1;
        }

        if (animIdx == -1 || sheet.extraRecords == null) {
            sheet.drawSprite(g, cell, x, y, mirrorH, mirrorV, (byte) 0);
            return;
        }

        // ── Extra-animation path ──────────────────────────────────────────────
        byte[] animRec = sheet.extraRecords[animIdx];

        Hashtable championImages = this.championImages;
        int      counter = 0;

        // Counters are kept per sheet key in championImages, one byte per extra record, so each
        // record animates independently for this unit.
        byte[] counters = (byte[]) championImages.get(sheet.resourceName);
        if (counters != null) {
            // Advance the counter; past the end it restarts with a random negative delay.
            counter = counters[animIdx];
            ++counter;
            // Byte 4 of a record is its entry count. Past the end, the counter restarts at a
            // random negative delay drawn between bytes 2 and 3.
            if (counter >= animRec[4]) {
                counter = -GameUtil.randomRange(animRec[2], animRec[3]);
            }
            counters[animIdx] = (byte) counter;
        } else {
            // First access → allocate counter array for this sheet; all slots start 0.
            counters = new byte[sheet.extraRecords.length];
            championImages.put(sheet.resourceName, counters);
        }

        // A negative counter (delay phase) shows the first entry.
        if (counter < 0) {
            counter = 0;
        }

        // offset = 5 (header skip) + counter*2 (two bytes per entry).
        int offset = 5 + (counter << 1);
        if (sheet.format == 4) {
            // High nibble of the first byte holds the mirror flags and a skip bit.
            byte flags = (byte) ((animRec[offset] >> 4) & 0xF);
            // The sprite index is 12 bits built from the low nibble of the first byte and the
            // second byte.
            int spriteIdx   = ((animRec[offset + 1] & 0xFF) | (animRec[offset] & 0xF) << 8) & 0xFFF;

            // In format 4, bit 3 of the high nibble marks an entry that draws nothing. In other
            // formats bit 7 of the flag byte does the same.
            boolean hasExtra = (flags & 0x8) != 0;
            if (!hasExtra) {
                // Entry flags toggle the mirroring requested by the caller rather than replacing
                // it.
                mirrorH = (flags & 0x2) != 0 ? !mirrorH : mirrorH;
                mirrorV = (flags & 0x1) != 0 ? !mirrorV : mirrorV;
                sheet.drawSprite(g, spriteIdx, x, y,
                        mirrorH, mirrorV, (byte) 0);
                return;
            }
        } else {
            // Other formats: a sprite index followed by a flag byte.
            byte spriteIdx = animRec[offset];
            byte flags   = animRec[offset + 1];

            boolean hasExtra = (flags & 0x80) != 0;
            if (!hasExtra) {
                mirrorH = (flags & 0x2) != 0 ? !mirrorH : mirrorH;
                mirrorV = (flags & 0x1) != 0 ? !mirrorV : mirrorV;
                sheet.drawSprite(g, spriteIdx, x, y,
                        mirrorH, mirrorV, (byte) 0);
            }
        }
    }

    /**
     * Spawns a LinkedSprite effect from a sprite resource held by the owner and
     * appends it to the effect chain.
     *
     * @param spriteResId    resource ID of the sprite; -1 → return null
     * @param layerIdx  entry index within the sprite resource
     * @param actionIdx     flip bits: bit 1 = flip X, bit 0 = flip Y
     * @param playMode    stored in {@code LinkedSprite.playMode}
     * @param loopCount    stored in {@code LinkedSprite.loopCount}
     * @return the newly created LinkedSprite, or null if the sprite could not be loaded
     */
    public final SpriteAnimator spawnEffect(int spriteResId, int layerIdx, int actionIdx,
                                              int playMode, int loopCount) {
        if (spriteResId == -1 || owner == null) {
            return null;
        }

        String       spriteKey = String.valueOf(spriteResId);
        SpriteSet res     = owner.lookupSprite(spriteKey);
        if (res == null) {
            return null;
        }
        if (!res.isLoaded()) {
            return null;
        }

        // An out-of-range layer index gives null, which aborts the spawn before anything is
        // pooled.
        SpriteReader entry = (res.entries != null && layerIdx < res.entries.length)
                ? res.entries[layerIdx] : null;
        if (entry == null) {
            return null;
        }

        // Allocate a LinkedSprite from the resource pool and bind it to this unit.
        SpriteAnimator effect = (SpriteAnimator) ResourceStore.obtainRecycled((byte) 4);
        effect.init(this, entry, res, 0);
        effect.visible = ((actionIdx >> 1) & 1) == 1;

        effect.active  = (actionIdx & 1) == 1;
        effect.playMode = (byte) playMode;
        effect.loopCount   = (byte) loopCount;

        // Such effects are placed 20 pixels above the top of the collision box.
        if (this.opacity) {
            effect.setOffset(-2, hitTop - 20, 4, 4);
        }

        // Append to the singly-linked parentSprite chain.
        if (effects == null) {
            effects = effect;
        } else {
            SpriteAnimator tail = effects;
            while (tail.parentSprite != null) {
                tail = tail.parentSprite;
            }
            tail.parentSprite = effect;
        }
        return effect;
    }

    /**
     * Removes {@code target} from the effect list: calls {@link LinkedSprite#execute()}
     * and returns it to the resource pool.
     */
    public final void removeEffect(SpriteAnimator target) {
        SpriteAnimator prev    = null;
        SpriteAnimator current = effects;
        for (; current != null; current = current.parentSprite) {
            // The next link is read before any unlinking, since execute and release may reset the
            // node.
            SpriteAnimator next = current.parentSprite;
            if (current == target) {
                if (prev == null) {
                    effects = next;
                } else {
                    prev.parentSprite = next;
                }
                current.execute();
                ResourceStore.recycle(current);
                return;
            }
            prev = current;
        }
    }

    /**
     * Paints the effect LinkedSprites in the chain.
     *
     * @param pass        pass index handed to each effect (0 below, 1 above the unit sprite)
     * @param layerFilter only effects with this layer index are drawn; -1 draws all
     */
    protected final void drawEffects(Graphics g, int pass, int x, int y, int layerFilter) {
        if (!enabled) {
            return;
        }
        if (type == 3) {
            // On the stateC level, type-3 units draw effects only when listed in the owner's label
            // members, and other units draw them only when they are type 9.
            if (GameScreen2.difficultyLevel == GameTables.stateC && !owner.labels.members.containsKey(unitKey)) {
                return;
            }
        } else if (GameScreen2.difficultyLevel == GameTables.stateC && type != 9) {
            return;
        }
        // syncIndex equals defaultSpeed only after isReady has set the sprite up, so effects do
        // not draw before the sprite.
        if (mode != defaultSpeed) {
            return;
        }

        SpriteAnimator effect = effects;
        while (effect != null) {
            if (layerFilter == -1 || effect.type == layerFilter) {
                effect.paintLayer(g, pass, x, y);
            }
            effect = effect.parentSprite;
        }
    }

    /** Frees all effect LinkedSprites without drawing them. */
    protected final void clearEffects() {
        SpriteAnimator current = effects;
        while (current != null) {
            SpriteAnimator next = current.parentSprite;
            current.execute();
            ResourceStore.recycle(current);
            current = next;
        }
        effects = null;
    }

    // ── Drawing ───────────────────────────────────────────────────────────────

    /**
     * Draws the unit: effects of pass 0, then the current animation frame,
     * then effects of pass 1.
     *
     * Nothing is drawn while animIndex is -1.  When the widget is not enabled
     * only the two effect passes run (and those return early themselves).
     */
    public void paintBackground(Graphics g) {
        if (animIndex == -1) {
            return;
        }

        int scrollX = owner.scrollX;
        int scrollY  = owner.scrollY;
        int drawX    = cursorY - scrollX;
        int drawY    = cellSize  - scrollY;

        if (enabled) {
            drawEffects(g, 0, drawX, drawY, -1);

            if (mode == defaultSpeed) {
                offsetX = 0;
                offsetY = 0;
                sprite.setClip(owner);
                sprite.paintFrameAt(g, animIndex, frame, drawX, drawY, fallback, false, this, (byte) 0);
                sprite.resetClip();
            }
            drawEffects(g, 1, drawX, drawY, -1);
            return;
        }
        drawEffects(g, 0, drawX, drawY, -1);
        drawEffects(g, 1, drawX, drawY, -1);
    }

    /**
     * Draws the shadow ellipse and, for the active unit, the four corner
     * brackets of the selection marker around it.
     *
     * Corner brackets only appear when {@code unitId == activeUnitId} AND
     * {@code type == activeSlotType}.
     */
    public void paintBorder(Graphics g) {
        if (!enabled) {
            return;
        }

        int scrollX = owner.scrollX;
        int scrollY  = owner.scrollY;
        int drawX    = cursorY - scrollX;
        int drawY    = cellSize  - scrollY;

        // Ellipse size proportional to unit bounding box.
        short ew   = (short) (right - left);
        short half = (short) (ew >> 1);

        g.setColor(0x3b3b3b);
        // The ellipse is half as tall as it is wide. Its X uses cursorY minus owner.selectedX,
        // while its Y uses the scrolled drawY.
        g.fillArc(cursorY - half - owner.selectedX, drawY - (half >> 1) , ew, half, 0, 360);

        if (unitId != owner.targetId || type != owner.targetType) {
            return;
        }

        int tx   = drawX;
        int ty   = drawY;

        // Source column in the marker image.
        int c = 0;

        int corner = half;

        // The marker image's source column is 24 for flagged units, 12 when highlighted, and 0
        // otherwise. Flagged takes precedence.
        if (owner.labels.isFlagged(this)) {
            c = 24;
        } else if (highlight == 1) {
            c = 12;
        }

        // Brackets pulse outward by one pixel every other pair of ticks.
        int bl = (GameContext.frameTick % 4 < 2) ? 1 : 0;

        Image img =  GameResources.selectDownImage;

        // Left edge, top corner
        UiPainter.drawImageRegionFlipped(g, img, c, 9, 12, 8,
                tx - corner - 12 - 5 - bl,  ty - 4, false, false);
        // Right edge, top corner
        UiPainter.drawImageRegionFlipped(g, img, c, 9, 12, 8,
                tx + corner+ 5 + bl ,  ty - 4, true, false);
        // Left edge, bottom corner
        UiPainter.drawImageRegionFlipped(g, img,c, 0, 12, 9,
                tx - 12 ,  ty + (corner >> 1) +1 + bl, false, false);
        // Right edge, bottom corner
        UiPainter.drawImageRegionFlipped(g, img,c, 0, 12, 9,
                tx ,  ty + (corner >> 1)+ 1 + bl, true, false);
    }

    /**
     * Paints the unit's name label.
     */
    public void paintContent(Graphics g) {
        if (!enabled) {
            return;
        }
        drawName(g, cursorY - owner.scrollX, cellSize - owner.scrollY, 0);
    }

    /**
     * Draws the name string at screen-relative ({@code x}, {@code y}), preceded
     * by a marker image when the unit's label entry has state 1.
     */
    protected void drawName(Graphics g, int x, int y, int color) {
        MemberInfo info = (MemberInfo) owner.labels.members.get(String.valueOf(unitId));
        boolean marked = info != null && info.state == 1;
        String str = getDisplayName();
        if (marked) {
            g.drawImage(GameResources.teamLeaderImage,
                    x - GameResources.smallFont.stringWidth(str) / 2 - 10,
                    y + hitTop - (GameResources.fontHeight + 10) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        UiPainter.drawStringAt(g, str,
                x + 1, y - GameResources.fontHeight + hitTop, 17, 0,
                ColorPalette.colorAt(this.priority3), color);
    }

    // ── Misc ───────────────────────────────────────────────────────────────────

    /** Returns the name drawn above the unit. */
    public String getDisplayName() {
        return this.codeName;
    }

    /**
     * Clears all effects, sets the state to 0 and the action to 0.
     * Called when the unit leaves the visible region.
     */
    protected void stop() {
        // state3 is written directly so that setAction is not blocked. However, state 2 is lost
        // here, unlike in setState.
        clearEffects();
        state3 = 0;
        setAction((byte) 0, direction);
    }

    /**
     * Called each time the unit enters the visible region.
     * Default: no-op.
     */
    protected void onEnter() { }

    // ── Frame-tick event / display tick ────────────────────────────────────────

    /**
     * Advances the animation by one frame, wrapping to 0 at {@code frameCount}.
     */
    protected void advanceFrame() {
        frame++;
        if (frame >= frameCount) {
            frame = 0;
        }
    }

    /**
     * Removes LinkedSprite effects whose syncFrame() no longer returns 1.
     * Iterates the parentSprite chain with a trailing pointer to allow safe removal.
     */
    protected void removeFinishedEffects() {
        SpriteAnimator prev    = null;
        SpriteAnimator current = effects;
        while (current != null) {
            SpriteAnimator next = current.parentSprite;
            // An effect whose own syncFrame returns anything other than 1 has finished and is
            // unlinked and released. prev only advances past kept nodes.
            if (current.syncFrame() != 1) {
                if (prev == null) {
                    effects = next;
                } else {
                    prev.parentSprite = next;
                }
                current.execute();
                ResourceStore.recycle(current);
            } else {
                prev = current;
            }
            current = next;
        }
    }

    /**
     * Main per-frame tick: effect removal → enter / leave the visible region →
     * sprite-ready check → frame advance.
     *
     * @return 1 if the frame completed normally, 0 otherwise
     */
    public final byte syncFrame() {
        // Nothing updates while the Widget-level tick reports 0.
        if (super.syncFrame() == 0) {
            return 0;
        }

        // Clean up finished effects first.
        removeFinishedEffects();

        // Visibility test: unit's bounding box overlaps the owner's visible region.
        boolean inActiveCell = right >= owner.selectedX
                && left <  owner.tick
                && bottom >= owner.selectedY
                && top <  owner.frame;

        if (inActiveCell) {
            // Newly entered the visible region.
            if (!focused) {
                owner.addToView(this, true);
                onEnter();
            }
        } else if (focused) {
            owner.removeFromView(this);
            stop();
        }

        if (!isReady()) {
            return 0;
        }
        // Frames advance only while visible and enabled; otherwise the animation is frozen.
        if (focused && enabled) {
            advanceFrame();
        }
        return 1;
    }

    // ── Movement ───────────────────────────────────────────────────────────────

    /**
     * Reads the collision box from the current sprite and recomputes the
     * bounding box from the current position.
     */
    protected void handleFrameSetup() {
        if (sprite == null || !sprite.isLoaded()) {
            return;
        }

        hitLeft   = sprite.originX;
        hitTop    = sprite.originY;
        // spriteCount and flags are used as the box width and height added to the sprite origin.
        hitRight  = (short) (sprite.spriteCount + sprite.originX);
        hitBottom = (short) (sprite.flags  + sprite.originY);

        left   = (short) (cursorY  + hitLeft);
        right  = (short) (cursorY  + hitRight);
        top    = (short) (cellSize + hitTop);
        bottom = (short) (cellSize + hitBottom);

    }

    /**
     * Starts wandering: randomly picks one of five points of a ±10px diamond
     * around the current position and calls {@link #moveTo} toward it.
     * {@code pendingState} is set to 1.
     */
    public final void wander() {
        if (patrolPoints == null) {
            // Build a 5-point diamond around the current position.
            patrolPoints = new short[10];
            // Point 0 is the start position itself, so a wander can pick a move of zero distance,
            // which just idles.
            patrolPoints[0] = (short) cursorY;        patrolPoints[1] = (short) cellSize;
            patrolPoints[2] = (short) (cursorY - 10); patrolPoints[3] = (short) cellSize;
            patrolPoints[4] = (short) (cursorY + 10); patrolPoints[5] = (short) cellSize;
            patrolPoints[6] = (short) cursorY;        patrolPoints[7] = (short) (cellSize + 10);
            patrolPoints[8] = (short) cursorY;        patrolPoints[9] = (short) (cellSize - 10);
        }
        patrolIdx   = 0;
        pendingState = 1;
        // The abs guards against a negative result, so pick is 0 to 4, each selecting an (x, y)
        // pair at index pick*2.
        int pick = GameUtil.abs(GameUtil.randomBelow(5));
        moveTo(patrolPoints[pick << 1], patrolPoints[(pick << 1) + 1], (byte) 3);
    }

    /**
     * Advances {@code pendingState} to 2 and resets {@code battleCount} when a
     * pending state is set.
     */
    public final void confirmPending() {
        // Only a non-zero pending state advances; 0 stays 0.
        if (pendingState > 0) {
            pendingState = 2;
            battleCount       = 0;
        }
    }

    /**
     * Sets up a move toward pixel position ({@code targetTileX}, {@code targetTileY}).
     *
     * If the unit is already at the target, sets state 0 and action 0 immediately.
     *
     * @param targetTileX  destination X (stored as sub-pixel value × 16)
     * @param targetTileY  destination Y
     * @param action        unused
     */
    public final void moveTo(int targetTileX, int targetTileY, byte action) {
        // stepDistSq is the divisor of the step count, so a non-positive value must return before
        // the division.
        if (stepDistSq <= 0) {
            return;   // avoid division by zero when unit has no speed
        }

        // Check if already at target position.
        if (cursorY == targetTileX && cellSize == targetTileY) {
            setState((byte) 0);
            setAction((byte) 0, direction);
            currentStep = 0;
            return;
        }

        // Destinations are kept in sub-pixel units (pixel × 16), matching offset1/offset2.
        executeX = targetTileX << 4;
        executeY = targetTileY << 4;

        // Step count from the squared distance in step units.
        int deltaX = executeX - offset1;
        int deltaY = executeY - offset2;
        // The squared distance is divided by the squared step size before the root, so the root
        // gives a step count directly. Example: with speed 40, stepSize is 64 and stepDistSq 4096;
        // a 640-unit sub-pixel distance (40 pixels) gives 409600 / 4096 = 100, whose root is 10
        // steps.
        int distSq = (deltaX * deltaX + deltaY * deltaY) / stepDistSq;
        int steps  = FixedMath.roundToInt(FixedMath.sqrtFixed(FixedMath.toFixed(distSq)));
        // With zero steps the on-screen position snaps to the target, but offset1/offset2 are not
        // updated, and currentStep is set to 0 so stepMove does nothing.
        if (steps == 0) {
            // Sub-step distance: snap to destination immediately.
            cursorY   = (short) targetTileX;
            cellSize = (short) targetTileY;
        }
        currentStep = steps;

        // Face along the movement vector.
        byte targetIdx = GameUtil.directionOf(deltaX, deltaY);

        setState((byte) 1);
        setAction((byte) 3, targetIdx);
    }

    // ── Command queue ──────────────────────────────────────────────────────────

    /**
     * Starts the next queued move step when the unit is not moving and not in
     * state 2, 4 or 5.
     *
     * For a type-3 unit that is the owner's leader, queued steps are only taken
     * while the current command is 1 or 7; otherwise the queue is discarded.
     * All other units just pop the next entry.
     */
    protected void processMoveQueue() {
        if (state3 == 5
                || state3 == 2
                || state3 == 4) {
            return;
        }
        // An ongoing move forces state 1 even if something else changed the state between steps.
        if (currentStep != 0) {
            state3 = 1;
        }

        // The owner's leader is cast to Unit here. A leader of another type would throw
        // ClassCastException.
        if (type == 3 && unitId == ((Unit) owner.player).unitId) {
            // For the leader, any command other than 1 or 7 throws away every queued step and
            // halts the move in progress.
            if (commandType != 1 && commandType != 7) {
                if (commandQueue.size() > 0) {
                    commandQueue.removeAllElements();
                    currentStep = 0;
                }
                return;
            }
            if (commandQueue.size() > 0 && currentStep == 0) {
                int[] cmd = (int[]) commandQueue.elementAt(0);
                commandQueue.removeElementAt(0);
                startMove(cmd[0], cmd[1], true);
                return;
            }
        } else if (commandQueue.size() > 0 && currentStep == 0) {
            int[] cmd = (int[]) commandQueue.elementAt(0);
            commandQueue.removeElementAt(0);
            startMove(cmd[0], cmd[1], true);
            return;
        }
    }

    /**
     * Starts a move toward a queued position, converting the coordinates
     * through {@link LayoutConstants}.  Long moves of unflagged units use a
     * fixed step count; others scale with the distance.
     */
    private void startMove(int pixelX, int pixelY, boolean forceFast) {
        if (stepDistSq <= 0) {
            return;   // no speed → can't move
        }

        int tilePx = LayoutConstants.threeQuartersOf(pixelX);
        int tilePy = LayoutConstants.threeQuartersOfCopy(pixelY);

        // Already at destination → idle.
        if (cursorY == tilePx && cellSize == tilePy) {
            setState((byte) 0);
            setAction((byte) 0, direction);
            currentStep = 0;
            return;
        }

        executeX = tilePx << 4;
        executeY = tilePy << 4;

        int deltaX = executeX - offset1;
        int deltaY = executeY - offset2;

        // Squared distance to target.
        long distSq = deltaX * deltaX + deltaY * deltaY;

        // Flagged units always take the distance-scaled branch, whatever the distance. Only
        // unflagged units at or beyond farDistSq get the fixed itemLimit-based step count.
        if (owner.labels.isFlagged(this) || distSq < farDistSq) {
            // Step count proportional to distance and speed scale.
            totalSteps = FixedMath.roundToInt(FixedMath.sqrtFixed(FixedMath.toFixed(
                    (int) (distSq * StreamReader.speedScale / (stepDistSq * GameScreen2.mapHeight)))));
            // At least one step is forced so that stepMove divides by a non-zero count and still
            // reaches the destination.
            if (totalSteps == 0) {
                totalSteps = 1;
            }
        } else if (commandQueue.size() > 0) {
            // More steps queued — use itemLimit - 2, at least 1.
            int rushSteps = GameScreen2.itemLimit - 2;
            totalSteps = (rushSteps > 0) ? rushSteps : 1;
        } else {
            totalSteps = GameScreen2.itemLimit;
        }

        currentStep = totalSteps;

        byte targetIdx = GameUtil.directionOf(deltaX, deltaY);

        setState((byte) 1);
        setAction((byte) 3, targetIdx);
    }

    /**
     * Advances the unit by one movement sub-step: the remaining distance is
     * divided by the remaining step count.
     *
     * Flagged units whose current command is neither 1 nor 7 stop when the next
     * position is blocked; all other units move without a collision check.
     */
    protected final void stepMove() {
        if (currentStep == 0) {
            moving = false;
            return;
        }

        int deltaX = executeX - offset1;
        int deltaY = executeY - offset2;
        // The remaining distance is split evenly over the remaining steps, so the last step
        // (currentStep 1) lands exactly on executeX/executeY and integer rounding error never
        // builds up.
        stepX = deltaX / currentStep;
        stepY = deltaY / currentStep;
        int nextX = offset1 + stepX;
        int nextY = offset2 + stepY;
        // The count is decremented before the blocked check, but a blocked move then resets it to
        // 0 anyway.
        currentStep--;
        moving = true;

        // Flagged units in a command other than 1 or 7 stop on a blocked tile. With command 1 or 7
        // they move unchecked, the same as unflagged units below.
        if (owner.labels.isFlagged(this)) {
            if (commandType != 1 && commandType != 7) {
                // offset1/offset2 are sub-pixel values, so shifting by 4 gives the pixel
                // coordinates that tileBlocked expects.
                if (tileBlocked(nextX >> 4, nextY >> 4) != 0) {
                    moving = false;
                    currentStep = 0;
                    return;
                }
            } else {
                offset1 = nextX;
                offset2 = nextY;
                setPosition(offset1 >> 4, offset2 >> 4);
                return;
            }
        }

        offset1 = nextX;
        offset2 = nextY;
        setPosition(offset1 >> 4, offset2 >> 4);
    }

    /**
     * Tests whether pixel ({@code subX}, {@code subY}) is blocked.
     *
     * Out of bounds → 2.  Tile type 13 → 1.
     * Otherwise the tile's row from {@link StreamReader#collisionTable} is tested
     * against {@link StreamReader#bitMasks}; 1 if blocked, else 0.
     */
    protected int tileBlocked(int subX, int subY) {
        // Out-of-map pixels return 2 rather than 1, so callers can tell the edge from a solid
        // tile. stepMove treats any non-zero value as blocked.
        if (subX < 0 || subX >= owner.extent) {
            return 2;
        }
        if (subY < 0 || subY >= owner.columns) {
            return 2;
        }
        int cellCol = subX / owner.cellWidth;
        int cellRow = subY / owner.cellHeight;
        int tile      = owner.tileAt(cellCol, cellRow);
        if (tile == 13) {
            return 1;
        }
        // pixel offsets within the cell
        int pxInCellX = subX % owner.cellWidth;
        int pxInCellY = subY % owner.cellHeight;

        if (tile != 0) {
            // Tile 0 is open. Other tiles index the collision table one lower, so tile 1 uses row
            // set 0.
            tile--;
            short tileRow = StreamReader.collisionTable[tile][pxInCellY];
            // Each mask covers two horizontal pixels, hence the column is halved before indexing
            // bitMasks.
            if ((tileRow & StreamReader.bitMasks[pxInCellX >> 1]) != 0) {
                return 1;
            }
        }
        return 0;
    }


    public short[][] currentPath;
    public Vector pathNodes = new Vector();
    public Vector pendingSteps = new Vector();
    public int pathCursor;
    public short[] attachment;
    public short[] pathStart;
    public short[] pathEnd;
    public short[] pathGoal;
    public boolean pathReady;

    /** Drops the path being walked and stops the step in progress. */
    public final void stopPathing() {
        currentPath = null;
        pathCursor = 0;
        pathReady = false;
        currentStep = 0;
    }

    /** Plays entry anchor of effect sprite set effectId once, drawn with the effects of layer layer. */
    public final void attachEffect(short effectId, short anchor, short flipBits, byte layer) {
        SpriteAnimator effect = spawnEffect(effectId, anchor, flipBits, 0, 0);
        if (effect != null) {
            effect.type = layer;
        }
    }
}

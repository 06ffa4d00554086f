import javax.microedition.lcdui.Graphics;

// Composite sprite widget that borrows frames from another spriteSheet resource by id and slot
public final class LinkedSprite extends Widget {
    private short targetId = -1; // Id of the currently bound spriteSheet
    private byte targetSlot; // Current frame slot within the target spriteSheet to render
    private byte pendingSlot; // Next requested slot when a deferred target swap is pending load
    private SpriteSet target; // Acquired spriteSheet providing pixel data and geometry
    private SpriteSet pendingTarget; // Next spriteSheet acquired but not yet ready for bounds
    public String name;
    private short hitLeft, hitRight, hitTop, hitBottom;
    public LinkedSprite() {
        type=11;
        state=1;
        flags=1; 
        priority=16;
    }

    // Render by delegating drawing to the bound spriteSheet when loaded
    public final void paintBackground(Graphics g) {
    	// A null target throws here; loadState must bind a target before the first paint.
    	if (!this.target.isLoaded()) return;

        // Render bound spriteSheet frame relative to the owner's camera
        int sx = cursorY - owner.scrollX, sy = cellSize - owner.scrollY;
        target.setClip(owner);
        target.paintFrame(g, targetSlot, sx, sy, visible, active, null, (byte)0, null);
        target.resetClip();
    }

    // Recompute absolute bounds from current spriteSheet metadata and slot selection
    private void updateBounds() {
    	if (this.target == null || !this.target.isLoaded()) return;
        // Branch on spriteSheet packing format to derive per-slot rectangle
        if (this.target.format != 3 && this.target.format != 6) {
            hitLeft = this.target.originX; // left offset in spriteSheet space
            hitTop = this.target.originY; // top offset in spriteSheet space
            hitRight = (short) (this.target.spriteCount + this.target.originX);
            hitBottom = (short) (this.target.flags + this.target.originY);
        } else {
            hitLeft = this.target.clipData[targetSlot << 2]; // x of selected slot
            hitTop = this.target.clipData[(targetSlot << 2) + 1]; // y of selected slot
            hitRight = (short) (this.target.clipData[(targetSlot << 2) + 2] + hitLeft);
            hitBottom = (short) (this.target.clipData[(targetSlot << 2) + 3] + hitTop);
        }

        left = (short) (cursorY + hitLeft); // absolute hit bounds in parent space
        right = (short) (cursorY + hitRight);
        top = (short) (cellSize + hitTop);
        bottom = (short) (cellSize + hitBottom);
    }
    
    public final byte syncFrame() {
        if (super.syncFrame() == 0) return 0;

        // While the mode differs from the default speed, bounds wait for the target to load and
        // the rest of the sync is skipped.
        if (mode != Widget.defaultSpeed) {
        	if (this.target.isLoaded()) {
        		updateBounds();
        		mode = Widget.defaultSpeed;
        	}
            return 0;
        }
        // The old target is released only once the replacement is loaded, so something drawable
        // stays bound in the meantime.
        if (this.pendingTarget != null && this.pendingTarget.isLoaded()) {
            if (this.target != null) {
                ResourceStore.releaseHandle(this.target);
            }

            target = pendingTarget;
            // The id is reread from the acquired resource rather than taken from the packet.
            targetId = this.target.priority2;
            pendingTarget = null;

            targetSlot = pendingSlot;
            updateBounds();
        }

        if (this.right < this.owner.selectedX || this.left > this.owner.tick || (this.bottom < this.owner.selectedY || this.top > this.owner.frame)) {
        	if (this.focused)
        		this.owner.removeFromView(this);
        } else{
        	if (!this.focused) 
            	this.owner.addToView(this, true);        		
        }                

        return 1;
    }

    // Accept state updates referencing another spriteSheet id and desired slot
    public final void loadState(PacketBuffer pb, byte mode) {
    	pb.readByte();
        if (mode == 0) {
            this.targetId = pb.readShort();
            this.targetSlot = pb.readByte();

            this.target = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(targetId), false);

            if (target.isLoaded()) updateBounds();
        } else {
            short nextId = pb.readShort();
            byte nextSlot = pb.readByte();

            // Changing target while one is bound defers the swap; the slot change waits for the
            // new sheet too.
            if (nextId != this.targetId) {
                if (this.target != null) {
                    this.pendingTarget = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(nextId), false);
                    this.pendingSlot = nextSlot;
                } else {
                    this.targetSlot = nextSlot;

                    this.target = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(nextId), false);
                }
                // targetId is updated at once, so a repeat of the same id later goes to the
                // same-id branch.
                this.targetId = nextId;
            } 
            else if (this.pendingTarget != null) {
                this.pendingSlot = nextSlot;
            } else {
                this.targetSlot = nextSlot;
                updateBounds();
            }
        }
    }
    public final void execute() {
        super.execute();

        if (target != null) ResourceStore.releaseHandle(target);
        target = null;

        if (pendingTarget != null) ResourceStore.releaseHandle(pendingTarget);
        pendingTarget = null;

        targetId = -1;
        // Reset so a reused instance starts unbound.
        targetSlot = -1;
    	name = null;
    }
    public final void paintBorder(Graphics g)  {}
    public final void paintContent(Graphics g)  {}
}

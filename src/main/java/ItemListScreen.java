/**
 * A Creature of type 8 and priority 15 that steps along its movement while in state 1 and turns
 * inactive in state 2. When no slot sprites are set, getSprites returns a single sheet that
 * clearSlotAssets loads for the first slot id.
 */
public final class ItemListScreen extends Creature {
    public byte sortKey;
    public int selectedRow;
    private SpriteSheet[] fallbackItems;

    ItemListScreen() {
        this.type = 8;
        this.priority = 15;
    }

    public final void execute() {
        super.execute();
        this.commandType = -1;
        selectedRow = -1;
        sortKey = -1;
    }

    public final void setFilter(final byte filter) {
        // Filter 1 also drops every queued command and rewinds to step 0.
        this.commandType = filter;
        if (this.commandType == 1) {
            this.commandQueue.removeAllElements();
            this.currentStep = 0;
        }
    }

    protected final void removeFinishedEffects() {
        if (this.state3 == 1) {
            // Keeps stepping while moving; once movement stops, the state and action return to 0
            // facing the same direction.
            this.stepMove();
            if (!this.moving) {
                this.setState((byte) 0);
                this.setAction((byte) 0, this.direction);
            }
        }
        super.removeFinishedEffects();
    }

    protected final void advanceFrame() {
        super.advanceFrame();
        if (this.state3 == 2) {
            this.active = false;
        }
    }

    public final SpriteSheet[] getSprites() {
        if (this.slotSprites == null) return fallbackItems;
        else return this.slotSprites;
    }

    public final void clearSlotAssets() {
        if (this.slotIds == null) {
            return;
        }
        // Loads only the first id's sheet from ResourceStore group 0, keyed by the id's decimal
        // text; it does nothing when slotIds is null.
        short slotId = this.slotIds[0];
        this.fallbackItems = new SpriteSheet[1];
        this.fallbackItems[0] = (SpriteSheet) ResourceStore.acquire((byte) 0,
                String.valueOf(slotId), false);
    }
}

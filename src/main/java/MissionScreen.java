/*
 * A unit of type 9 whose drawing, while phase3 is positive, is limited to when the owner targets
 * it. readState loads its fields from a packet and turns an effect on or off from pendingState2.
 * execute clears these flags, so the unit is then drawn no matter what is targeted. Each tick it
 * steps any move in progress, and when pendingState is 1 and it stands still it counts frames up
 * to 30 before wandering.
 */
import javax.microedition.lcdui.Graphics;

public final class MissionScreen extends Unit {

    /**
     * Set to 1000 by readState and to 0 by execute.
     */
    public short timeout = 5000;
    private byte phase3 = 1;
    public byte pendingState2 = 1;

    public MissionScreen() {
        this.type = 9;
        this.priority = 14;
    }

    public final void paintBackground(Graphics g) {
        super.paintBackground(g);
    }

    /**
     * Both targetId and targetType must match this unit; execute sets phase3 to -1, after which
     * this check no longer hides it.
     */
    public final void paintContent(Graphics g) {
        // While phase3 is set, only drawn when it is the active target
        if (this.phase3 > 0 && (owner.targetId != this.unitId || owner.targetType != this.type)) {
            return;
        }
        super.paintContent(g);
    }

    /**
     * Fields are read in a fixed order that must match the sender. A positive pendingState2 starts
     * the effect, and any other value clears all effects.
     */
    public final void readState(PacketBuffer str) {
        this.pendingState = str.readByte();
        this.priority3 = str.readByte();
        this.highlight = str.readByte();
        this.timeout = 1000;
        this.phase3 = 1;
        this.codeName = str.readString();
        this.setSpriteId(str.readShort());
        this.setState(str.readByte());
        this.setAction(str.readByte(), str.readByte());
        this.pendingState2 = str.readByte();
        if (this.pendingState2 > 0) {
            this.spawnEffect(GameResources.serverPort, 6, 0, 2, 0);
        } else {
            this.clearEffects();
        }
    }

    public final void execute() {
        super.execute();
        this.pendingState2 = 0;
        this.timeout = 0;
        this.phase3 = -1;
    }

    public final void setTilePos(int quantity, int index, boolean repeat) {
        super.setTilePos(quantity, index, repeat);
        // Both offsets are the cell values shifted left by 4, or times 16, so a cursorY of 3 gives
        // 48.
        this.offset1 = this.cursorY << 4;
        this.offset2 = this.cellSize << 4;
        this.currentStep = 0;
    }

    protected final void removeFinishedEffects() {
        // While in move state 1 it steps the move. Once moving turns false it drops back to state
        // 0 and resets the action, keeping the current direction.
        if (this.state3 == 1) {
            this.stepMove();
            if (!this.moving) {
                this.setState((byte) 0);
                this.setAction((byte) 0, this.direction);
            }
        }
        this.processMoveQueue();
        super.removeFinishedEffects();
    }

    protected final void onEnter() {
        if (this.pendingState2 > 0) {
            this.spawnEffect(GameResources.serverPort, 6, 0, 2, 0);
        }
    }

    protected final void advanceFrame() {
        super.advanceFrame();
        // Counts frames only while pendingState is 1 and state3 is 0. From the 30th such frame on,
        // wander is called, and this method never lowers patrolIdx.
        if (this.pendingState == 1 && this.state3 == 0) {
            this.patrolIdx++;
            if (this.patrolIdx >= 30) {
                this.wander();
            }
        }
    }
}

import javax.microedition.lcdui.Graphics;

// Sprite widget drawn from a sprite sheet; leaves the owner's visible list when off-screen
public final class Projectile extends Widget {
    private byte frameIndex;
    private SpriteSheet spriteSheet;
    public short slotIndex; // Index into the owner's slot table, offset by 6
    public Projectile() {
        type=6;
        state=1;
        flags=1;
        priority=13;     
    }
    public final void configure(short driverCode, short aux, byte initialFrame, byte slotIndex,
    		SpriteSheet spriteSheet, short left, short right, short top, short bottom) {
    	this.cursorY=driverCode;
		this.cellSize=aux;
		this.frameIndex=initialFrame;
		// The last byte argument is a bit set despite its name: bit 1 goes to visible and bit 0 to
		// active.
		this.visible=(slotIndex&2)>0; // bit 1
		this.active=(slotIndex&1)>0; // bit 0
		this.spriteSheet=spriteSheet;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
    }

    // Update visibility, then render the sprite relative to the owner's camera
    public final void paintBackground(Graphics g) {
        syncFrame();
        // Early exit when not in the owner's visible list
        if (!focused) return;
        int sx=cursorY-owner.scrollX, sy=cellSize-owner.scrollY;
        this.spriteSheet.drawSprite(g,  frameIndex, sx, sy, (boolean)visible, (boolean)active, (byte)0);
        
    }       

    public final void paintBorder(Graphics g)  {}

    public final void paintContent(Graphics g)  {}

    public final byte syncFrame() {
        super.syncFrame();
        // When the bounds fall entirely outside the owner's view rectangle, the widget is taken
        // off the visible list.
        if (this.right < this.owner.selectedX || this.left > this.owner.tick || (this.bottom < this.owner.selectedY || this.top > this.owner.frame)) {
        	if (this.focused){
        		this.owner.removeFromView(this);
        		// Clear the high bit of this widget's slot entry
        		this.owner.slotFlags[this.slotIndex+6]&= 0x7fff;
        	}        		
        }
        // Projectile never adds itself back to the view; only removal happens here.
        return 1;
    }

    public final void execute() {
        super.execute();  
        spriteSheet=null;     
    }
}

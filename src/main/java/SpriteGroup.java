import javax.microedition.lcdui.Graphics;

// Group of sprite sheets that can be listed and drawn individually
public interface SpriteGroup {

    // Return the sprite sheets of this group
    public SpriteSheet[] getSprites();

    // Draw a single spriteSheet at the given position with the given placement values
    public void drawSprite(Graphics g, SpriteSheet spriteSheet, int x, int y, int part,
    		int renderX, int renderY, int renderBufferSize, byte forcedFrame);

}

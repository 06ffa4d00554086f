/*
 * Loads a sprite set and a row of cell sheets from a packet, paints their animation frames and
 * returns the handles to ResourceStore. load picks the sprite id, either as read or through
 * GameResources.slotItemIds, swaps the sprite only when that id changes, then fills the cell
 * sheets through setCell. Both frame painters advance the same animTick, so resetAnim should run
 * before a one-shot play. dispose or releaseCells hands every acquired resource back; afterwards
 * the next load allocates the arrays again.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemSlot2 implements SpriteGroup {

   private byte pendingFlag = 0;
   public String label;
   public byte gender;
   public byte occupation;
   public int tag;
   public short level;

   public String origin = "";
   public boolean needsRename;
   private byte mode = -1;

   private SpriteSet sprite;
   private short spriteId;
   
   private SpriteSheet[] cells = null;
   public short[] cellIds = null;
   private static SpriteSheet sharedCell = null;
   public boolean useMapping;

   private int animTick = 0;

   public final void setOccupation(byte c) {

      this.occupation = c;
   }

   public final void setCell(short spriteId1, int index) {

      SpriteSheet old = null;
      // A negative index throws inside the try; the exception is caught and printed, and nothing
      // changes.
      try {
         if (cells == null) return;

         if (index >= cells.length) return;

         cellIds[index] = spriteId1;
         old = cells[index];
         if (spriteId1 != -1) {
            cells[index] = (SpriteSheet)ResourceStore.acquire((byte)0,String.valueOf(spriteId1),false);
            if (old != null) {ResourceStore.releaseHandle(old);}
         }
      } catch (Exception error) {
         error.printStackTrace();
      }
   }

   public final void drawSprite(Graphics g, int xOffset, int yOffset, int elapsed, int actionId) {

      if (sprite != null) {
         if (sprite.isLoaded()) {
            // Each frame is shown for two calls: ticks 0 and 1 paint frame 0, and ticks 2 and 3
            // paint frame 1.
            int frameIndex = animTick >> 1;
            sprite.paintCell(g,actionId,2,frameIndex,xOffset,yOffset,false,false, this, (byte)0);
            animTick++;
         } else return;
      } else return;
   }

   public static void drawShadow(Graphics g, int xOffset, int yOffset) {

      int shadowColor = 0x3B3B3B;
      g.setColor(shadowColor);
      g.fillArc(140,143,20,10,0,360);
   }

   public final void resetAnim() {

      animTick = 0;
   }

   /**
    * Returns 1 while frames remain, or when no loaded sprite exists. With 3 frames, calls paint
    * frames 0, 1 and 2. The fourth call holds frame 2 and returns -1.
    */
   public final byte drawAnimStep(Graphics g, int xOffset, int yOffset, int elapsed, int actionId) {

      byte result = 1;
      if (sprite != null) {
         if (sprite.isLoaded()) {
            int frameCount = sprite.getFrameFlag(sprite.getCellFlagOrDefault(actionId, 2));
            int frameIndex = animTick;
            if (frameIndex >= frameCount) {
               result = -1;
               frameIndex = frameCount - 1;
            } else {
               animTick++;
            }

            sprite.paintCell(g,actionId,2,frameIndex,xOffset,yOffset,false,false, this, (byte)0);
         } else return result;
      } else return result;

      return result;
   }

   /**
    * Setting both arrays to null makes the next load size them from its own count.
    */
   private void releaseCells() {

      if (cells == null) return;
      SpriteSheet s = null;
      int len = cells.length;
      for (int i=0; i < len; i++) {
         if ((s = cells[i]) != null) {
            ResourceStore.releaseByKey((byte)0,s.resourceName);
         }
      }
      cells = null;
      cellIds = null;
   }

   public final void dispose() {

      releaseCells();
      if (sprite != null) {
         ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET,sprite.resourceName);
      }
      sprite = null;
      // sharedCell is static, so disposing any slot clears it for every instance.
      sharedCell = null;
   }

   /**
    * Reads a sprite id, a mapping index, a cell count and then one id per cell. With mapping on,
    * the sprite comes from the slot table at row (occupation * 2 + gender) and column (count + 1). For
    * example, occupation 1, gender 0 and count 2 read entry [2][3]. An out-of-range lookup leaves the
    * current sprite unchanged.
    */
   public final void load(PacketBuffer dis) {

      short spriteId1 = dis.readShort();
      byte count = dis.readByte();
      boolean mapped = true;
      if (spriteId1 != -1) {
         if (this.useMapping) {
            int slot = (this.occupation << 1) + this.gender;
            int entry = count + 1;
            if (slot >= 0 && slot < GameResources.slotItemIds.length
                  && GameResources.slotItemIds[slot] != null
                  && entry >= 0 && entry < GameResources.slotItemIds[slot].length) {
               this.spriteId = GameResources.slotItemIds[slot][entry];
            } else {
               mapped = false;
            }
         } else {
            this.spriteId = spriteId1;
         }
      }

      // A changed id releases the cells along with the old sprite, so the cell arrays are rebuilt
      // for the new sprite below.
      if (spriteId1 != -1 && mapped) {
         if (sprite != null) {
            if (sprite.getNumericId() != this.spriteId) {
               releaseCells();
               ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET,sprite.resourceName);
               sprite = null;
               sprite = (SpriteSet)ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET,String.valueOf(this.spriteId),false);
            }
         } else {
            sprite = (SpriteSet)ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET,String.valueOf(this.spriteId),false);
         }
      }

      byte itemCount = dis.readByte();
      if (itemCount < 0) {
         itemCount = 0;
      }
      // The arrays are only allocated when they are null, so their length stays at the first count
      // read. Ids beyond that length are still read, which keeps the stream aligned, but setCell
      // drops them.
      if (cellIds == null) {
         cellIds = new short[itemCount];
         for (int i=0; i < itemCount; i++) {
            cellIds[i] = -1;
         }
         cells = new SpriteSheet[itemCount];
      }
      
      for (int i=0; i < itemCount; i++) {
         this.setCell(dis.readShort(), i);
      }
   }

   /**
    * Returns the array itself, so changes made by the caller show in this slot.
    */
   public final SpriteSheet[] getSprites() {

      return cells;
   }

   public final void drawSprite(Graphics g, SpriteSheet image, int index, 
                           int x, int y, int mode, int rotation,
                              int scale, byte flags) {

      // Bit value 2 of flags sets the first boolean and bit value 1 sets the second; for example,
      // flags 3 sets both.
      image.drawSprite(g,x,y,mode,(flags & 2) != 0,(flags & 1) != 0,(byte)0);
   }
}

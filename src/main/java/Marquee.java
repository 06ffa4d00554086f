import javax.microedition.lcdui.Graphics;

public final class Marquee extends Actor {

   // The current x position, in pixels, to paint the string.
   private int offsetX = 0;

   // The pixel displacement per tick.
   private byte speed = 8;

   private byte variant = 0;

   // Secondary colour handed to the string painter.
   private int textColor = 0;

   // The height of the marquee strip.
   public static final byte labelGap = ((byte)(GameResources.fontHeight + 2));

   /**
    * The mode picks the vertical placement: 2 places the strip at the top, 3 places it 296 pixels
    * down less its height, and 4 places it at 53. Any other mode leaves posY as the superclass set
    * it.
    */
   public Marquee(byte mode, String label,
   byte width, byte colorScheme) {

      super(mode, label, (byte)0, (byte)0, (short)1,
            ColorPalette.white);

      byte pos = mode;
      Actor actor = this;

      actor.posX = 0;

      actor.width = 240;
      actor.height = labelGap;
      switch (pos) {
         case 2:
         {
            actor.posY = ((short)0);
            break;
         }
         case 3:
         {
            actor.posY = ((short)(296 - actor.height));
            break;
         }
         case 4:
         {
            actor.posY = ((short)(320 - 267));
            break;
         }
      }

      byte clr = colorScheme;
      Marquee les = this;
      switch (clr) {
         case 0:
         {
            les.speed = 8;
            les.variant = 0;
            les.color = ColorPalette.white;
            break;
         }
         case 1:
         {
            les.speed = 8;
            les.variant = 0;
            les.color = 0xF2285A;
            break;
         }
         default:
         {
            les.speed = 8;
            les.variant = 0;
            les.color = ColorPalette.white;
            break;
         }
      }

      // The text starts just past the right edge of the 240-pixel strip.
      offsetX = 240;
   }

   public final void paint(Graphics g) {

      // Restrict painting to the marquee strip.
      g.setClip(posX, posY, width, height);

      if (kind == 2) {
         if (width < 240) {

            int labelWidth = GameResources.smallFont.stringWidth(label);
            int bgColor = 0x233F3C;
            g.setColor(bgColor);
            g.fillRect(posX + offsetX, posY + 1, labelWidth, height - 3);
         } else {
            UiPainter.drawTiledStrip(0,posY,width,height,g);
         }

         UiPainter.drawStringAt(g,label,posX + offsetX,posY + 1,20,textColor,color,0);
      } else {
         UiPainter.drawTiledStrip(0,posY,width,height,g);
         UiPainter.drawStringAt(g,label,posX + offsetX,posY + 1,20,textColor,color,0);
      }

      g.setClip(0, 0, 240, 320); // Reset the clip.
   }

   /**
    * Returns true once the text has scrolled fully off the left edge as many times as the timer
    * allows. For example, a timer of 2 gives two full passes.
    */
   public final boolean tick() {

      boolean done = false;

      // Scroll the text left; once it has left the strip, restart it at the
      // right end until the timer runs out.
      int labelWidth = GameResources.smallFont.stringWidth(label);
      offsetX -= speed;
      if (offsetX <= -labelWidth) {
         timer--;
         if (timer < 1) {
            done = true;
         } else {
            offsetX = 240;
         }
      }

      return done;
   }
}

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Component {

   public byte kind;

   // The location (in pixels) of the top left corner of the Component.
   protected short x;
   protected short y;

   // The dimensions (in pixels) of the Component.
   protected short width;
   protected short height;

   protected byte style;

   // When set, the four bytes below are read from the stream as well.
   protected boolean hasBorder;

   // The container that holds the component.
   protected WidgetContainer screen;

   protected byte upLink;
   protected byte downLink;
   protected byte leftLink;
   protected byte rightLink;

   public boolean visible;
   protected boolean enabled = true;
   private boolean initialized = false;

   /**
    * Components start visible and enabled.
    */
   public Component(WidgetContainer screen) {

      this.screen = screen;
      visible = true;
   }

   public void reset() {}

   public abstract void handleKey(int key);

   public abstract void paint(Graphics g, short y);

   public abstract void setFocus(boolean state);

   /**
    * Reads the common header in a fixed order: style, x, y, width and height, then a border flag;
    * the four padding bytes follow only when that flag is set. A null stream leaves every field
    * unchanged.
    */
   public void load(DataInputStream dis) throws IOException {

      if (null == dis) {
         return;
      }

      style = dis.readByte();
      x = dis.readShort();
      y = dis.readShort();
      width = dis.readShort();
      height = dis.readShort();
      hasBorder = dis.readBoolean();

      if (hasBorder) {
         upLink = dis.readByte();
         downLink = dis.readByte();
         leftLink = dis.readByte();
         rightLink = dis.readByte();
      }
   }

   public final WidgetContainer getScreen() {
      return screen;
   }

   public abstract void release();
}

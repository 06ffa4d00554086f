import javax.microedition.lcdui.Graphics;

public final class TreeMenu extends Component {
   private String[] labels;
   private String[][] children;
   private byte count = 0;
   private byte[] childCounts;
   private byte firstVisible = 0;
   private byte rowHeight;

   private byte cursor = 0;

   private byte subCursor = -1;

   private boolean[] expanded;
   private short scrollY;

   private short iconX;
   private int[] labelColors;

   private int[][] childColors;

   private int lastCursor = 0;
   private boolean focused = false;
   private int selectedColor;
   private int cursorColor;
   private int textColor;
   private int defaultColor;
   private int highlightBg;
   private int borderColor;

   public final void reset() {

      super.reset();
      selectedColor = 0x6E5A3B;
      textColor = 0xD8B776;
      cursorColor = 0x386269;
      defaultColor = 0xD8B776;
      highlightBg = 0x313B5A;
      borderColor =  0x1B495D;
   }

   public TreeMenu(WidgetContainer screen) {

      super(screen);
      super.kind = ((byte)13);
      this.rowHeight = (byte)(GameResources.fontHeight + 2);
   }

   public final void paint(Graphics g, short y) {

      // scrollY is the component's top in screen coordinates after subtracting the container's
      // scroll offset.
      scrollY = (short)(super.y - y);
      int totalOffset = subCursor;

      // Apply a clipping region to the dimensions of the Component.
      g.setClip(super.x, super.y, super.width, super.height);

      // Number of rows that fit into the Component.
      int visibleRows = (int)(super.height / rowHeight);

      // realIndex counts visible lines up to the cursor, including the children of expanded nodes
      // above it. When a child is selected, the child index plus one is added.
      byte realIndex = (byte)(cursor + countVisibleBefore(cursor));
      if (totalOffset >= 0) {
         realIndex += totalOffset + 1;
      }

      // Scrolls just enough to keep the selected line on the last visible row. For example, with 5
      // rows and realIndex 6, the view shifts up by 2 rows.
      if (realIndex - visibleRows >= 0) {
         scrollY -= (realIndex - visibleRows + 1) * rowHeight;
      }

      short cumulativeHeight;

      for (byte row = 0; row < count; row++) {
         // Every row is pushed down by the child lines of the expanded nodes above it.
         cumulativeHeight = (short)(countVisibleBefore(row) * rowHeight);

         // Paint a bordered rectangle if this node has focus.  Note: this rectangle
         // is scrolled in tandem with the content.
         if (cursor == row && focused) {
            UiPainter.drawBevelBox(g,iconX - 2, scrollY + row * rowHeight + cumulativeHeight,
                              super.width - 9, rowHeight, highlightBg, borderColor, selectedColor);
         }

         // Calculate the dimensions of the hierarchical icon to show whether the
         // node has children.  Also calculate the required label offset.

         String label = "";
         int width = 0;
         int yOffset = 0;
         int initialY = 0;

         initialY = scrollY + row * rowHeight + cumulativeHeight;
         if (childCounts[row] > 0) {
            if (GameResources.unfoldedIcon != null && GameResources.foldedIcon != null) {

               width = GameResources.unfoldedIcon.getWidth() + 2;
               yOffset = (rowHeight - GameResources.unfoldedIcon.getHeight()) >> 1;
               if (expanded[row]) {
                  g.drawImage(GameResources.unfoldedIcon,iconX,initialY + yOffset,0);
               } else {
                  g.drawImage(GameResources.foldedIcon,iconX,initialY + yOffset,0);
               }
            } else {
               if (expanded[row]) {
                  label = "-";
               } else {
                  label = "+";
               }
            }
         }

         // Attempt to get a label color for this row, otherwise use the default.

         if (null != labelColors) {
            g.setColor(labelColors[row]);
         } else {
            g.setColor(textColor);
         }

         // Paint the row label.  Indent to accommodate icons.
         g.drawString(label + this.labels[row],iconX + width,initialY,20);

         // If this node is expanded, paint the children.  Offset by the image
         // width to calculate indentation.  Vertical offsets are based on the
         // height of the parent row, plus the collective height of all rows.
         // Highlight current child items.

         byte child = 0;
         int textLeft = iconX + width;
         int textY;

         if (expanded[row] && childCounts[row] > 0) {
            while (child < childCounts[row]) {

               // Calculate the label location and look-up the foreground color.

               int x = textLeft;
               textY = scrollY + cumulativeHeight + rowHeight +
                        row * rowHeight + child * rowHeight;

               int clr = 0;
               if (null != childColors &&  null != childColors[row]) {
                  clr = childColors[row][child];
               } else {
                  clr = defaultColor;
               }

               if (cursor != row || subCursor != child) {
                  UiPainter.drawStringAt(g,children[row][child],x,textY,20, -1,clr, 0);
               } else {

                  UiPainter.drawBevelBox(g,x - 4, textY,
                                    super.width - x + 4, rowHeight,
                                    highlightBg, borderColor, cursorColor);
                  UiPainter.drawScrollingText(g,children[row][child],-1,
                                        clr,x,textY,super.width - x,
                                        ((byte)100),false);
                  // The scrolling text painter changes the clip, so the component clip is restored
                  // before the next child is drawn.
                  g.setClip(super.x, super.y, super.width, super.height);
               }
               child++;
            }
         }
      }

      // Paint the scrollbar when the rows do not fit.
      byte abCount = countVisibleBefore(count);

      byte itemCount = (byte)(count + abCount);
      // firstVisible holds the number of rows that fit, so the scrollbar appears only when the
      // lines overflow.
      if (itemCount > this.firstVisible) {
         UiPainter.drawScrollbar(itemCount,visibleRows,
                           cursor + abCount,
                           super.x + super.width,
                           super.y - y,
                           super.height - 1,g);
      }

      // Restore the container's clip.
      screen.applyClip(g);
   }

   public final void handleKey(int key) {

      // An empty tree ignores every key.
      if (count < 1) return;

      byte previousSubCursor = subCursor;

      switch (key) {
         case -5:
         case -6: {
            // Toggle the node under the cursor; opening another node collapses
            // all others.
            if (-1 == subCursor) {
               if (childCounts[cursor] > 0) {
                  // The first toggle on a new node collapses the others and opens it. A repeated
                  // toggle on the same node flips it.
                  if (lastCursor != cursor) {
                     lastCursor = cursor;
                     collapseAll();
                     expanded[cursor] = true;
                  } else {
                     expanded[cursor] = !expanded[cursor];
                  }
               }
            }
            break;
         }
         case -2: { // DOWN. Navigate the next list element.
            if (cursor < ((byte)(count - 1))) {
               // If the node is expanded, step through its sub-items first.
               if (expanded[cursor]) {
                  if (childCounts[cursor] > 0
                   && subCursor < childCounts[cursor] - 1) {
                     subCursor++;
                  } else {
                     cursor++;
                     subCursor = -1;
                  }
               } else {
                  cursor++;
                  subCursor = -1;
               }
            } else {
               // Consider the condition when the user navigates down to a nested
               // sub-item.
               if (cursor > -1
                && expanded[cursor]) {

                  if (childCounts[cursor] > 0
                   && subCursor < childCounts[cursor] - 1) {
                     subCursor++;
                  } else {
                     navigateForward(key);
                  }
               } else {
                  navigateForward(key);
               }
            }
            break;
         }
         case -1: { // UP. Navigate the previous list element.
            if (cursor > 0) {
               // If the node is expanded, step back through its sub-items first.
               if (expanded[cursor]) {
                  if (childCounts[cursor] > 0
                   && subCursor > -1) {
                     subCursor--;
                  } else {
                     cursor--;
                     subCursor = -1;
                     if (expanded[cursor]) {
                        subCursor = ((byte)(childCounts[cursor] - 1));
                     }
                  }
               } else {
                  cursor--;
                  subCursor = -1;
               }
            } else {
               // Consider the condition when the user navigates up to a nested
               // sub-item.
               if (cursor > -1
                && expanded[cursor]) {

                  if (childCounts[cursor] > 0
                   && subCursor > -1) {
                     subCursor--;
                  } else {
                     navigateBack(key);
                  }
               } else {
                  navigateBack(key);
               }
            }
            break;
         }
         default: {
            break;
         }
      }
      // The scroll state of the scrolling label is reset whenever the highlighted child changes,
      // so the next child starts its text from the beginning.
      if (previousSubCursor > -1 && 
         (previousSubCursor != subCursor)) {
            UiPainter.resetScrollState();
      }

      // Keep the viewport in sync with the navigation keys by updating the
      // scrolling offset.  Firstly, determine how many nodes are expanded
      // prior to the current cursor index.

      byte nodeCount = 0;
      nodeCount = countVisibleBefore(cursor);

      // At the first row the list is scrolled back to the top.
      if (0 == cursor) {
         scrollY = ((short)super.y);
         return;
      }

      // subCursor is -1 when no child is selected, which drops the child term from the offset.
      if (cursor + nodeCount > firstVisible - 1) {
         scrollY = (short)(super.y -
                      ((cursor + subCursor + nodeCount - (firstVisible - 1)) *
                               rowHeight));
      }
   }

   public final void release() {

      this.children = null;
      this.labels = null;
      this.childCounts = null;
      this.expanded = null;
      GameResources.unfoldedIcon = null;
      GameResources.foldedIcon = null;
   }

   public final void setFocus(boolean state) {

      this.focused = state;
   }

   /**
    * When the container has a scroll bar, its values replace width, height and row height before
    * the number of fitting rows is computed. rowHeight must not be zero here.
    */
   public final void setItems(String[] items, String[][] children,
                              int[] itemColors, int[][] subItemColors) {

      if (getScreen().hasScrollBar()) {
         width = ((short)screen.getTotal());
         height = ((short)screen.getMargin());
         rowHeight = ((byte)screen.getFlags());
      }

      this.firstVisible = ((byte)(height / rowHeight));

      this.iconX = ((short)(x + 2));
      this.scrollY = this.y;

      this.labels = items;
      this.children = children;
      // Per-row label colours are always discarded, so the default text colour is used for rows.
      this.labelColors = null;
      this.childColors = subItemColors;

      if (null != this.labels) {
         this.count = ((byte)labels.length);
      } 

      byte i = 0;
      this.expanded = new boolean[count];
      this.childCounts = new byte[count];

      while (i < count) {
         this.expanded[i] = false;
         // Rows without a matching children array get zero children.
         if (null != this.children && i < this.children.length) {
            if (children[i] != null) {
               this.childCounts[i] = ((byte)children[i].length);
            } else {
               this.childCounts[i] = 0;
            }
         } else {
            this.childCounts[i] = 0;
         }
         i++;
      }

      if (count > 0) {
         this.cursor = 0;
         // The first node starts expanded. Icons are loaded here and nulled in release, so that
         // shared state follows this tree's lifetime.
         this.expanded[cursor] = true;
         GameResources.unfoldedIcon = GameUtil.loadImage("/ui/unfolded.png");
         GameResources.foldedIcon = GameUtil.loadImage("/ui/folded.png");
      }
   }

   private void navigateBack(int key) {

      // An upLink of -1 means there is no neighbour above, so the cursor wraps to the last line,
      // or hands the lock to the container when its cursor state is positive. Any other value
      // moves focus away.
      if (-1 == super.upLink) {

         if (screen.getCursorState() > 0) {
            screen.setLocked(true);
            cursor = ((byte)-1);
            return;
         }

         cursor = ((byte)(count - 1));
         subCursor = ((byte)-1);

         // Select the last nested sub-option.
         if (expanded[cursor]) {
            subCursor = ((byte)(childCounts[cursor] - 1));
         }
      } else {
         screen.moveFocus(super.style, key);
      }
   }

   private void navigateForward(int key) {

      // A downLink other than -1 names the neighbour below. Without one, the cursor wraps back to
      // the top.
      if (-1 != super.downLink) {

         if (screen.getCursorState() > 0) {
            screen.setLocked(true);
            screen.removeItem(super.downLink);
            return;
         }
         screen.moveFocus(super.style, key);

      } else {

         cursor = 0;
         subCursor = - 1;
      }
   }

   private void collapseAll() {

      for (int i=0; i < count; i++) {
         expanded[i] = false;
      }
   }

   private byte countVisibleBefore(byte row) {

      byte count = 0;
      // Returns the total number of child lines of the expanded nodes before the given row.
      if (0 == row) return 0;

      for (byte i=0; i < row; i++) {
         if (i < expanded.length && expanded[i]) {
            count+=childCounts[i];
         }
      }

      return count;
   }

   public final void setCursor(byte cursor) {

      if (count < 1) return;
      if (cursor > labels.length - 1) return;

      this.cursor = cursor;
      collapseAll();
      // Only row 0 is re-expanded. Any other cursor leaves every node collapsed.
      if (0 == this.cursor && 
          children != null && children[this.cursor] != null) {
         expanded[this.cursor] = true;
      }
   }

   public final byte getCount() {

      return this.count;
   }

   public final byte getCursor() {

      return this.cursor;
   }

   public final byte getSubCursor() {

      return this.subCursor;
   }
}

public final class TextInput {
   private int repeatCount = 0;

   public boolean enabled = false;
   public TextCallback listener;
   private StringBuffer buffer = new StringBuffer();
   private int maxLength = 0;
   private MultiTapKeys charMap = new MultiTapKeys(this);
   private DigitMapper numericMap = new DigitMapper(this);

   // Specifies whether numeric (4) or alphabetic (2) encoding is currently in use.
   private int mode = 2;

   // Whether the cursor and delete keys are handled.
   public boolean acceptKeys = true;
   private int cursorPos = 0;

   public final void setNumericMode() {

      mode = 4;
   }

   public final void setAlphaMode() {

      mode = 2;
   }

   public final void resetMode() {

      mode = 2;
   }

   public final void setMaxLength(int length) {

      this.maxLength = length;
   }

   public final int getCursorPos() {

      return cursorPos;
   }

   public final void clear() {

      buffer.delete(0, buffer.length());
      charMap.reset();
      cursorPos = 0;
   }

   public final void setText(String text) {

      clear();
      buffer.append(text);
      cursorPos = text.length();
   }

   public final void handleKey(int key) {

      if (! enabled) return;

      if (acceptKeys) {
      // Move the cursor left, wrapping to the end of the text.
         if (key == -3) {
            // In the text modes the first press only ends the pending
            // multi-tap character.
            if ((mode == 2 || mode == 3) && repeatCount < 10) {
               repeatCount = 10;
            } else {
               if (buffer.length() > 0) {
                  if (cursorPos > 0) {
                     cursorPos--;
                  } else {
                     cursorPos = buffer.length();
                  }
               }
            }

            if (mode == 2 || mode == 3) {
               charMap.reset();
            }
         }

      // Move the cursor right, wrapping to the start of the text.
         if (key == -4) {
            // In the text modes the first press only ends the pending
            // multi-tap character.
            if ((mode == 2 || mode == 3) && repeatCount < 10) {
               repeatCount = 10;
            } else {
               if (buffer.length() > 0) {
                  if (cursorPos < buffer.length()) {
                     cursorPos++;
                  } else {
                     cursorPos = 0;
                  }
               }
            }

            if (mode == 2 || mode == 3) {
               charMap.reset();
            }
         }

      // Delete the character before the cursor.
         if (key == -8) {
            if (cursorPos > 0) {
               buffer.deleteCharAt(cursorPos - 1);
               cursorPos--;

               // End any pending multi-tap character.
               repeatCount = 10;

               charMap.reset();
            }
         }
      }

      // At maximum length a repeated tap can still replace a character, but a new one is not
      // inserted.
      if (buffer.length() <= maxLength) {
         char mappedChar = '!';

         switch(mode) {
            case 2: {
               // Map the key-code to a character or symbol.
               if ((mappedChar = charMap.mapKey(key)) != '!') {

               // Boolean flag indicating whether this key press is identical to
               // the last.
                  boolean dblPress = (key == charMap.lastKey) ? true : false;

               // Check if the same key is pressed twice to replace the last
               // character in the text buffer.
                  if (dblPress && repeatCount < 10) {

                     // Replaces the character just typed with the next one in the key's cycle.
                     // This relies on cursorPos being at least 1 after an earlier insert.
                     buffer.deleteCharAt(cursorPos - 1);
                     buffer.insert(cursorPos - 1,mappedChar);

                  } else if (buffer.length() < maxLength) {
                        buffer.insert(cursorPos,mappedChar);
                        cursorPos++;

                        charMap.reset();
                  } else {
                     // A key that typed nothing leaves no character for its next tap to replace.
                     charMap.reset();
                     break;
                  }

               // Clear the key repeat state.
                  repeatCount = 0;
                  charMap.lastKey = key;
               }
               break;
            }

            case 4: {
               if (buffer.length() < maxLength) {

               // Check if the scan code maps to a digit.
                  int digit = numericMap.mapDigit(key);
                  if (digit != -1) {
                     // StringBuffer.insert(int, int) inserts the decimal text of the digit.
                     buffer.insert(cursorPos,digit);
                     cursorPos++;
                  }
               }
               break;
            }

            default: {
               break;
            }
         }
      }

      // The listener must be set before any key arrives, because it is called on every key,
      // including ignored ones.
      listener.accept(buffer.toString());
   }

   public final void tick() {

      if (! enabled) return;

      // About ten ticks without a key press commit the pending multi-tap character.
      if (repeatCount < 10) {
         repeatCount++;
         if (repeatCount == 10) {
            charMap.reset();
         }
      }
   }
}

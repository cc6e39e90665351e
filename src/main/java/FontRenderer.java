/*
 * Draws upper-cased strings horizontally centred on a point, using bitmap fonts cut from strip
 * images. loadFontImages sets the shared height and spacing values and loads the white and red
 * strips, so it must run before drawCenteredText, which otherwise sees zero height and spacing.
 * Drawing makes two passes over the text. The first sums glyph widths and gaps to find the
 * starting x. The second clips to one glyph cell at a time and draws the whole strip shifted so
 * that only that glyph shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
   private static int  spaceWidth;
   private static int  fontHeight;
   private static int  letterSpacing;
   public static Image whiteFontImage;
   public static Image redFontImage; 
   /**
    * Pixel widths of the 53 glyphs: letters take indexes 0..25, digits 26..35 and signs 36..52.
    */
   private static int[] glyphWidths = {
      6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 7, 5, 6, 6,
      6, 6, 6, 5, 6, 6, 7, 7, 7, 7, 5, 1, 5, 5, 5, 5, 
      5, 5, 5, 5, 1, 1, 2, 6, 3, 4, 2, 2, 1, 6, 1, 7, 
      4, 1, 4, 7, 6
   };
   /**
    * Left column of each glyph in its strip row. Each entry is the previous offset plus the
    * previous width, so 'C' sits at 6+6=12. The count restarts at 0 for index 26, where the digit
    * and sign row begins, so changing one width shifts every later offset in the same row.
    */
   private static int[] glyphOffsets = {
      0, 6, 12, 18, 24, 30, 36, 42, 48, 53, 56, 61, 
      66, 73, 78, 84, 90, 96, 102, 108, 113, 119, 125, 
      132, 139, 146, 0, 5, 6, 11, 16, 21, 26, 31, 
      36, 41, 46, 47, 48, 50, 56, 59, 63, 65, 67, 68, 
      74, 76, 83, 87, 88, 92, 99
   };
    
   /**
    * Must run before any drawing. If a load fails, the message is printed and the images after it
    * in this sequence are not assigned. A null image passed to drawCenteredText then makes its
    * drawImage calls throw.
    */
   static void loadFontImages() {
      spaceWidth = 6;
      fontHeight = 7;
      letterSpacing = 1;
      try {
         Image.createImage("/text/black.png");
         whiteFontImage=Image.createImage("/text/white.png");
         redFontImage=Image.createImage("/text/red.png");
         Image.createImage("/text/green.png");         
      } catch (Exception e) {
         System.out.println("Exception while loading font images...");
      }
   }

   static void drawCenteredText(Graphics g, String text, int x, int y, int anchor, int spare, Image image) {
      try {
         int totalWidth = 0;
         String upper = text.toUpperCase();
         for (int i = 0; i < upper.length(); i++) {
            char c;
            int k;
            if ((c = upper.charAt(i)) >= 'A' && c <= 'Z') {
               totalWidth += glyphWidths[upper.charAt(i) - 'A'];
            } else if (c > '/' && c < ':') {
               // Subtracting 22 maps '0' (48) to index 26, just after the letters.
               totalWidth += glyphWidths[c - 22];
            } else if ((k = ".,;&-/()!\u00ae'@?:$#*".indexOf(c)) != -1) {
               // the signs drawn below, in the order of their glyphs 36..52
               totalWidth += glyphWidths[36 + k];
            } else {
               totalWidth += spaceWidth;
            }
         }
         // Gaps sit only between glyphs, hence length minus one: for "AB" this gives 6+6+1=13 and
         // codeX = x-6. An empty string yields -1, which integer division by 2 turns into 0, and
         // then nothing is drawn.
         totalWidth += (upper.length() - 1) * letterSpacing;
         int codeX = x - totalWidth / 2;
         // Advances mirror the first pass, with each glyph moving codeX by its width plus
         // letterSpacing, so the text ends near x + totalWidth/2. When the method returns, the
         // clip is still set to the last drawn glyph's cell.
         for (int i = 0; i < upper.length(); i++) {
            char c1 = upper.charAt(i);
            if (c1 >= 'A' && c1 <= 'Z') {
               int index = c1 - 'A';
               // The clip is one glyph wide and fontHeight tall, so drawing the full strip at
               // codeX minus the glyph's offset exposes only that glyph. For 'C' the strip is
               // placed at codeX-12, and its columns 12..17 show.
               g.setClip(codeX, y, glyphWidths[index], fontHeight);

               try 
               {
            	   // Anchor 20 is Graphics.TOP | Graphics.LEFT. A failure here is printed, and the
            	   // loop goes on to the next character.
            	   g.drawImage(image, codeX - glyphOffsets[index], y, 20);
               }
               catch (Exception e) { System.out.println("65-90 "+e); }

               codeX += glyphWidths[index] + letterSpacing;
            } else if (c1 > '/' && c1 < ':') {
               int index = c1 - 22;
               g.setClip(codeX, y, glyphWidths[index], fontHeight);

               try{
               // Digits and signs sit in the strip's second row, so the strip is drawn 8 pixels
               // higher to bring that row inside the clip, which still starts at y.
               g.drawImage(image, codeX - glyphOffsets[index], y - 8, 20);
               }catch (Exception e) {System.out.println("12"+e); }

               codeX += glyphWidths[index] + letterSpacing;
            } else {
               if (c1 == '.') {
                  g.setClip(codeX, y, glyphWidths[36], fontHeight);
                  // The sign cases have no try of their own, so an exception here reaches the
                  // outer catch and the rest of the string is not drawn.
                  g.drawImage(image, codeX - glyphOffsets[36], y - 8, 20);
                  codeX += glyphWidths[36] + letterSpacing;
               } else {
                  if (c1 == ',') {
                     g.setClip(codeX, y, glyphWidths[37], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[37], y - 8, 20);
                     codeX += glyphWidths[37] + letterSpacing;
                  } else if (c1 == ';') {
                     g.setClip(codeX, y, glyphWidths[38], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[38], y - 8, 20);
                     codeX += glyphWidths[38] + letterSpacing;
                  } else if (c1 == '&') {
                     g.setClip(codeX, y, glyphWidths[39], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[39], y - 8, 20);
                     codeX += glyphWidths[39] + letterSpacing;
                  } else if (c1 == '-') {
                     g.setClip(codeX, y, glyphWidths[40], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[40], y - 8, 20);
                     codeX += glyphWidths[40] + letterSpacing;
                  } else if (c1 == '/') {
                     g.setClip(codeX, y, glyphWidths[41], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[41], y - 8, 20);
                     codeX += glyphWidths[41] + letterSpacing;
                  } else if (c1 == '(') {
                     g.setClip(codeX, y, glyphWidths[42], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[42], y - 8, 20);
                     codeX += glyphWidths[42] + letterSpacing;
                  } else if (c1 == ')') {
                     g.setClip(codeX, y, glyphWidths[43], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[43], y - 8, 20);
                     codeX += glyphWidths[43] + letterSpacing;
                  } else if (c1 == '!') {
                     g.setClip(codeX, y, glyphWidths[44], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[44], y - 8, 20);
                     codeX += glyphWidths[44] + letterSpacing;
                  } else if (c1 == '\u00ae') {
                     g.setClip(codeX, y, glyphWidths[45], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[45], y - 8, 20);
                     codeX += glyphWidths[45] + letterSpacing;
                  } else if (c1 == '\'') {
                     g.setClip(codeX, y, glyphWidths[46], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[46], y - 8, 20);
                     codeX += glyphWidths[46] + letterSpacing;
                  } else if (c1 == '@') {
                     g.setClip(codeX, y, glyphWidths[47], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[47], y - 8, 20);
                     codeX += glyphWidths[47] + letterSpacing;
                  } else if (c1 == '?') {
                     g.setClip(codeX, y, glyphWidths[48], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[48], y - 8, 20);
                     codeX += glyphWidths[48] + letterSpacing;
                  } else if (c1 == ':') {
                     g.setClip(codeX, y, glyphWidths[49], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[49], y - 8, 20);
                     codeX += glyphWidths[49] + letterSpacing;
                  } else if (c1 == '$') {
                     g.setClip(codeX, y, glyphWidths[50], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[50], y - 8, 20);
                     codeX += glyphWidths[50] + letterSpacing;
                  } else if (c1 == '#') {
                     g.setClip(codeX, y, glyphWidths[51], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[51], y - 8, 20);
                     codeX += glyphWidths[51] + letterSpacing;
                  } else if (c1 == '*') {
                     g.setClip(codeX, y, glyphWidths[52], fontHeight);
                     g.drawImage(image, codeX - glyphOffsets[52], y - 8, 20);
                     codeX += glyphWidths[52] + letterSpacing;
                  } else {
                     // Unsupported characters are skipped as blanks
                     codeX += spaceWidth + letterSpacing;
                  }
               }
            }
         }
      } catch (Exception e) { System.out.println("1"+e); }
   }
}

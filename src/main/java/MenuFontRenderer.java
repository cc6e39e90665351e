/*
 * Draws upper-cased strings centred on a point using a single-row menu font strip, looking each
 * character up in glyphCharset and clipping to its cell. The constructor sets the glyph height and
 * loads menuFontImage, so an instance must exist before drawing, or the clip height stays 0 and
 * nothing shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuFontRenderer 
{
	   private static int    menuFontHeight;
	   private static int    baseSpacing;
	   public static Image   menuFontImage;
	   private static String glyphCharset;
	   private static int[]  glyphOffsets;
	   private static int[]  glyphWidths;
	   static {
	      glyphCharset    = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,!'.?";
	      // glyphCharset, glyphOffsets and glyphWidths are parallel: the glyph for
	      // glyphCharset.charAt(i) starts at glyphOffsets[i] and is glyphWidths[i] pixels wide.
	      glyphOffsets    = new int[]{0, 10, 20, 29, 39, 49, 58, 68, 78, 83, 92, 101, 110, 123, 133, 143, 153, 163, 173, 183, 192, 202, 212, 225, 236, 246, 257, 269, 273, 284, 296, 307, 317, 329, 339, 350, 362, 368, 373, 379, 384};
	      glyphWidths     = new int[]{10, 10, 9, 10, 10, 9, 10, 10, 5, 9, 9, 9, 13, 10, 10, 10, 10, 10, 10, 9, 10, 10, 13, 11, 10, 10, 12, 5, 12, 12,12, 11, 12, 10, 12, 12, 6, 5, 6, 5, 9};
	   }
	   public MenuFontRenderer() {
	      menuFontHeight = 9;
	      baseSpacing = 0;
	      try {
	         //Menu Fonts :
	         menuFontImage = Image.createImage("/MenuFont.png");
	         Image.createImage("/MenuFont1.png");
	         Image.createImage("/descrFont.png");
	      } catch (Exception e) {
	      }
	   }


	   public static void drawCenteredText(Graphics g, String text, int x, int y, int spare1, Image image) {
	      int     i;
	      int     codeX;
	      int     index;
	      int     totalWidth = 0;
	      String  upper = text.toUpperCase();
	      for (i = 0; i < upper.length(); i++) {
	         char c;
	         if ((c = upper.charAt(i)) < ':' && c > '/') {
	            // digits follow the 26 letters in the glyph table
	            totalWidth+=glyphWidths[26+upper.charAt(i)-48];  
	         }
	         else if (c >= 'A' && c <= 'Z') 
	         {
	            index = upper.charAt(i) - 'A';
	            totalWidth += glyphWidths[index];
	         } 
	         else 
	         {
	            // Signs are looked up in glyphCharset, and any other character counts 5 pixels,
	            // the same advance the drawing pass uses. No spacing is added between glyphs, so
	            // for "A1" the total is 10+5=15 and drawing starts at x-7.
	            totalWidth += (index = glyphCharset.indexOf(c)) != -1 ? glyphWidths[index] : 5;
	         }
	      }
	      codeX = x - totalWidth / 2;
	      for (i = 0; i < upper.length(); i++) {
	         char ch = upper.charAt(i);
	         int index1;
	         if ((index1 = glyphCharset.indexOf(ch)) != -1) {
	            g.setClip(codeX, y, glyphWidths[index1], menuFontHeight);
	            g.drawImage(image, codeX - glyphOffsets[index1], y, 20);
	            codeX += glyphWidths[index1];
	         } 
	         else 
	         {
	            codeX += 5;
	         }
	      }
	      // Resets the clip to a 176 by 208 area so that later drawing is not confined to the last
	      // glyph's cell.
	      g.setClip(0, 0, 176, 208);
	   }
}

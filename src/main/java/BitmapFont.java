/*
 * Draws text from bitmap font strips: for each character it clips to one glyph cell and draws the
 * whole strip shifted left so that cell lands at the pen position. The constructor loads three
 * strips into shared static fields, which callers pass in as the font, and sets the gap that
 * drawText adds after lowercase letters. Within a strip, capitals, digits, symbols and lowercase
 * letters sit at image rows 0, 10, 20 and 30.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
public static Image fontImage1;
public static Image fontImage2;
public static Image fontImage3;

/**
 * Gap after each lowercase glyph, and per character pair when centering; it stays 0 until a
 * constructor sets it to 1.
 */
private static int spacing;

  public BitmapFont() {

  try
    {
     spacing = 1;

      fontImage1 = Image.createImage( "/text/txt1.png" );
      fontImage2 = Image.createImage( "/text/txt2.png" );
      fontImage3 = Image.createImage( "/text/txt4.png" );

      System.out.println("loading font images...");
      }
    catch( Exception e )
    {
      // A failed load is only logged, and the images after the failing one in this sequence are
      // not loaded.
      System.out.println("Exception while loading font images(MyFont)...");
    }

  }

  private static int altCharWidth[] ={6,6,6,6,6,6,6,6,5,3,5,5,7,5,6,6,6,6,6,5,6,6,7,7,7,7,5,1,5,5,5,5,5,5,5,5,5,4,5,5,5,5};
  private static int altCharOff[] ={0,6,12,18,24,30,36,42,48,53,56,61,66,73,78,84,90,96,102,108,113,119,125,132,139,146,0,5,6,11,16,21,26,31,36,41,46,51,56,61,66};

  /**
   * Left edge of each lowercase glyph in row 30; each entry is the running sum of charWidth, e.g.
   * 'g' starts at 30 + 4 = 34 because 'f' is 4 wide, so changing one width shifts every later
   * offset.
   */
  private static int charOff[] ={0,6,12,18,24,30,34,40,46,49,52,58,62,69,74,80,86,92,96,101,105,110,116,123,129,135};
  private static int charWidth[] ={6,6,6,6,6,4,6,6,3,3,6,4,7,5,6,6,6,4,5,4,5,6,7,6,6,6};

  static void drawText(Graphics g,String text,int x, int y,int anchor,Image font)  {

  // Only anchor 20 (Graphics.TOP | Graphics.LEFT) centers; widths are estimated from charWidth for
  // lowercase, 4 for space, 1 for '.', 3 for an apostrophe and 5 otherwise.
  int width=0;
//center aligning the text
  if(anchor == 20)
  {
    for(int i =0 ; i<text.length();i++)
       {
        char c = 0;
        int ascii;
        if( ((c =text.charAt( i )) >='a') && c<='z' )
        {
          ascii = text.charAt(i) - 97;
          width+=(charWidth[ascii]);
        }
        else if (c ==' ') {width+=4;}
        else if (c =='.') {width+=1;}
        else if (c =='\'') {width+=3;}
        else {width+=5;}
       }
      // Adds gaps between characters: "ab" measures 6 + 6 + 1 = 13 and x moves left by 6; an empty
      // string gives -1, and -1/2 is 0, so x is unchanged.
      width +=(text.length()-1) * spacing;
      x-=width/2;
  }

//drawing the text

  char c;
  int ascii;
  for( int i = 0; i < text.length(); i++ ) {
  c = text.charAt( i );
  //numbers
    if( (c>'/') && (c<':') ) {
    // Digits use a 5x9 cell in row 10 at column digit*6, so '3' shows columns 18-22; the pen
    // advances 6 with no extra gap.
    g.setClip( x,y,5,9 );
    g.drawImage(font, x -(( c-48) * 6 ), y-10,0 );
    x +=6;
  }
  //capital letters
    else if( (c>'@') && (c<'[') ) {
    // Capitals use row 0 at column letterIndex*6, e.g. 'C' at 12.
    g.setClip( x,y,5,9 );
    g.drawImage( font, x -(( c-65)*6), y,0);
    x += 6;
  }
  //small letters
  else if( (c>'`') && (c<'{') ) {
    ascii = text.charAt(i) - 97;
    // Lowercase cells are the letter's width by 12 pixels and, unlike the other cases, use the
    // caller's anchor; 'm' reads column 69, width 7, and advances 7 + spacing = 8.
    g.setClip( x,y,charWidth[ascii],12);
    g.drawImage( font, x -charOff[ascii],y -30,anchor );
    x +=  (charWidth[ascii]+spacing);

  }
  //for other special chrs.
  else
      {
      // Symbols sit in row 20, each at a fixed column; most advance 6, the apostrophe 4 and the
      // dot 2.
      switch(c)
      {
      case (char)33: //exclamation mark
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -18, y-20 ,0);
      x += 6;
      break;
      }
      case (char)35: //hash
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -90, y-20 ,0);
      x += 6;
      break;
      }
      case (char)36: //dollar
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -126, y-20 ,0);
      x += 6;
      break;
      }
      case (char)37: //percent
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -78, y-20 ,0);
      x += 6;
      break;
      }
      case (char)38: //ampersand
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -132, y-20 ,0);
      x += 6;
      break;
      }
      case (char)39: //apostrophe
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -30, y-20 ,0);
      x += 4;
      break;

      }
      case (char)40: //left parenthesis
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -48, y-20,0 );
      x += 6;
      break;
      }
      case (char)41: //right parenthesis
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -54, y-20,0 );
      x += 6;
      break;
      }
      //asterisk
      case (char)42:
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -84, y-20 ,0);
      x += 6;
      break;

      }
      case (char)43:
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -96, y-20 ,0);
      x += 6;
      break;
      }
      case (char)44: //comma
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -6, y-20 ,0);
      x += 6;
      break;
      }
      case (char)45: //minus
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -36, y-20 ,0);
      x += 6;
      break;
      }
      case (char)46: //dot
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x, y-20,0 );
      x += 2;
      break;
      }
      case (char)47: //slash
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -72, y-20 ,0);
      x += 6;
      break;
      }
      case (char)58: //colon
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -60, y-20 ,0);
      x += 6;
      break;
      }
      case (char)59: //semicolon
      {
      g.setClip( x,y,5,9 );
      g.drawImage( font, x -66, y-20 ,0);
      x += 6;
      break;
      }
      case (char)60: //<
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -102, y-20,0 );
      x += 6;
      break;
      }
      case (char)61: //=
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -108, y-20 ,0);
      x += 6;
      break;
      }

      case (char)62: //>
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -114, y-20 ,0);
      x += 6;
      break;
      }
      case (char)63: //question mark
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -12, y-20 ,0);
      x += 6;
      break;
      }
      case (char)64: // at symbol
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -24, y-20 ,0);
      x += 6;
      break;
      }
      case (char)94: // caret
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -138,y-20 ,0);
      x += 6;
      break;
      }

      case (char)95: // underscore
      {

      g.setClip( x,y,5,9 );
      g.drawImage( font, x -42,y-20 ,0);
      x += 6;
      break;
      }
      // '{' and '}' share an 8x4 cell at column 143, '{' taken from image row 25 and '}' from row
      // 20.
      case (char)123: { //8x4 glyph
      g.setClip( x,y,8,4);
      g.drawImage( font,x- 143,y-25,0 );
      x +=6;


      break;

      }
      case (char)124: {//vertical bar
      g.setClip( x,y,5,9 );
      g.drawImage( font, x -120, y-20,0);
      x += 6;
        break;
      }
      case (char)125: { //8x4 glyph
      g.setClip( x,y,8,4);
      g.drawImage( font,x -143,y-20,0 );
      x +=6;
      break;
      }

      //default is blank space
      default:
      {
      // Space and every character without a case, such as '[', '~' or '`', draw nothing and
      // advance 5.
      x +=5;
      break;
      }

      }

      }



}

// Leaves the clip at a fixed 240x320 area rather than the caller's earlier clip.
g.setClip( 0,0,240,320 );
}


}

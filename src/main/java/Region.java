/**
 * This data type represents a rectangular region on the screen.
 */
final class Region
{
   int screenWidth  = 240;
   int screenHeight = 320;
   int slot;
   int x;
   int y;
   int width;
   int height;

   /**
    * Constructor for a region.
    */
   Region( int x, int y, int width, int height ) {
      this.x      = x;
      this.y      = y;
      this.width  = width;
      this.height = height;
   }
}

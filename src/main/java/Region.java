/**
 * A number that pops up at a spot on the screen and drifts away:
 * its value, its kind of drift, and its age in frames.
 */
final class Region
{
   int screenWidth  = 240;
   int screenHeight = 320;
   /**
    * Age starts at 0 on construction.
    */
   int age;
   int x;
   int y;
   int value;
   int kind;

   /**
    * Constructor for a popup.
    */
   Region( int x, int y, int value, int kind ) {
      this.x      = x;
      this.y      = y;
      this.value  = value;
      this.kind   = kind;
   }
}

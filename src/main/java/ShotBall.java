/**
 * A ball in flight from the shooter: its position, its step per frame,
 * and the grid cell it hit.
 */
final class ShotBall
{
    BubbleCanvas canvas;
    int x;
    int y;
    int dx;
    int dy;
    boolean hit;
    int hitRow;
    int hitCol;
    boolean done;

    /**
     * hit and done start false, and hitRow and hitCol start at 0.
     */
    ShotBall( int x, int y, int dx, int dy, BubbleCanvas canvas ) {
        this.x      = x;
        this.y      = y;
        this.dx     = dx;
        this.dy     = dy;
        this.canvas = canvas;
    }
}

/*
 * Tests play on the game canvas: moving and aiming the shooter, firing, and the points and target
 * on a pop. It also calls the flood fill and the rectangle overlap check on their own. A second
 * BubbleCanvas supplies a grid that can be set up by hand without touching the running game.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest
{
    H2O_M2 midlet;

    @Before
    public void startGame() {
        midlet = Phone.startGame();
    }

    @Test
    public void shooterMovesAimsAndPopsWhatItHits() {
        BubbleCanvas game = midlet.gameCanvas;
        int target = game.targetLeft;
        // far left, aimed hard left: the ball leaves the screen and pops nothing
        Phone.hold(game.getKeyCode(Canvas.LEFT), 1000);
        // Holding LEFT for a second pins the shooter at its leftmost x of 20.
        assertEquals(20, game.shooterX);
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Canvas.KEY_NUM1);
        Phone.pressAction(Canvas.FIRE);
        Phone.pause(1000);
        assertEquals(0, game.pointsGained);
        // moved right and aimed straight up: the ball hits the grid
        Phone.press(Canvas.KEY_NUM3);
        Phone.press(Canvas.KEY_NUM3);
        Phone.hold(Canvas.KEY_NUM6, 300);
        assertTrue(game.shooterX > 20);
        // KEY_NUM5 fires the ball, as FIRE did above.
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("a pop", () -> game.pointsGained != 0);
        // every pop moves points and target by the same amount
        assertEquals(target, game.pointsGained + game.targetLeft);
    }

    @Test
    public void floodFillFollowsTheNeighboursOfEvenAndOddRows() {
        BubbleCanvas grid = new BubbleCanvas(midlet);
        byte[][] cells = grid.colorGrid;

        // even rows are shifted left: their diagonal neighbours are j-1 and j
        clear(cells);
        // Row 2, column 3: the cells at (1,4) and (3,4) are not its neighbours and (2,2) has
        // another colour, so only (2,3) pops. Then (1,2) and (3,2) are neighbours and pop with it.
        cells[2][3] = 1;
        cells[1][4] = 1;
        cells[3][4] = 1;
        cells[2][2] = 2;
        grid.popConnectedBubbles(2, 3, (byte) 1);
        assertEquals(0, cells[2][3]);
        assertEquals(1, cells[1][4]);
        assertEquals(1, cells[3][4]);
        assertEquals(2, cells[2][2]);
        cells[2][3] = 1;
        cells[1][2] = 1;
        cells[3][2] = 1;
        grid.popConnectedBubbles(2, 3, (byte) 1);
        assertEquals(0, cells[1][2]);
        assertEquals(0, cells[3][2]);

        // odd rows: their diagonal neighbours are j and j+1
        clear(cells);
        // Row 3, column 3: (2,2) and (4,2) stay, while (2,4) and (4,4) pop. (4,5) is reached only
        // through its row neighbour (4,4).
        cells[3][3] = 3;
        cells[2][2] = 3;
        cells[4][2] = 3;
        grid.popConnectedBubbles(3, 3, (byte) 3);
        assertEquals(3, cells[2][2]);
        assertEquals(3, cells[4][2]);
        cells[3][3] = 3;
        cells[2][4] = 3;
        cells[4][4] = 3;
        cells[4][5] = 3;
        grid.popConnectedBubbles(3, 3, (byte) 3);
        assertEquals(0, cells[2][4]);
        assertEquals(0, cells[4][4]);
        assertEquals("joined through its neighbour", 0, cells[4][5]);
        assertEquals(3, cells[2][2]);
    }

    @Test
    public void rectsOverlapAtCornersAndCentreButNotAtEdges() {
        // Arguments are x, y, width, height for each rectangle. The span 0..20 meets 15..25 at a
        // corner, and 5..10 lies inside it.
        assertTrue(BubbleCanvas.rectsOverlap(0, 0, 20, 20, 15, 15, 10, 10));
        assertTrue(BubbleCanvas.rectsOverlap(10, 10, 20, 20, 5, 5, 10, 10));
        assertTrue(BubbleCanvas.rectsOverlap(0, 0, 20, 20, 5, 5, 5, 5));
        // Here 0..20 and 20..25 share only x = 20, and that counts as no overlap.
        assertFalse(BubbleCanvas.rectsOverlap(0, 0, 20, 20, 20, 0, 5, 5));
        assertFalse(BubbleCanvas.rectsOverlap(0, 0, 20, 20, 30, 30, 5, 5));
    }

    private static void clear(byte[][] cells) {
        for (int i = 0; i < cells.length; i++)
            for (int j = 0; j < cells[i].length; j++)
                cells[i][j] = 0;
    }
}

/*
 * Ends a running game by setting lives to zero, then walks the game over and compete screens,
 * checks that POUND returns to the menu, and checks that FIRE there starts over at level 1 with an
 * 8000 target.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameOverTest
{
    @Test
    public void outOfBallsEndsTheGameAndATotalBelowTheTopFiveIsOfferedForSubmittingOrBack() {
        H2O_M2 midlet = Phone.startGame();
        BubbleCanvas game = midlet.gameCanvas;
        // The test only waits after this, so the running game has to notice the zero by itself.
        game.lives = 0;
        Phone.waitForScreen("gameover");
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("wannacompete");
        assertEquals(1, game.gameFinished);
        Phone.press(Phone.POUND);
        Phone.waitForScreen("menu");
        // the first item now reads Play Again: a new game from level 1
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("levelmenu");
        assertEquals(0, game.gameFinished);
        assertEquals(8000, game.targetLeft);
    }
}

/*
 * Follows a game's start. FIRE on the menu shows level 1 with an 8000 target, FIRE again runs the
 * loading bar, and the game opens with two full rows of eight bubbles coloured 1 to 4.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartGameTest
{
    @Test
    public void startGameShowsTheTargetThenLoadsTwoRowsOfBubbles() {
        H2O_M2 midlet = Phone.startAtMenu();
        BubbleCanvas game = midlet.gameCanvas;
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("levelmenu");
        assertEquals(1, game.level);
        assertEquals(8000, game.targetLeft);
        Phone.waitFor("the target screen to take FIRE", () -> game.endDelay > 10);
        Phone.pressAction(Canvas.FIRE);
        // The loading bar is drawn by the menu canvas in its loading_game state, before the game
        // canvas is shown.
        Phone.waitFor("the loading bar", () -> "loading_game".equals(midlet.menuCanvas.screenState));
        Phone.waitFor("the game screen", () -> Phone.current() == game && game.loaded);
        assertEquals(2, game.rowCount);
        assertEquals(16, Phone.bubbles(game));
        for (int j = 0; j < 8; j++) {
            assertTrue(game.colorGrid[0][j] >= 1 && game.colorGrid[0][j] <= 4);
            assertTrue(game.colorGrid[1][j] >= 1 && game.colorGrid[1][j] <= 4);
        }
    }
}

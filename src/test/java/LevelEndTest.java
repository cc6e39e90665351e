/*
 * Checks a level's end. With the target cut to 1, shots are fired until a pop ends level 1. The
 * level screen then shows level 2 with a 12000 target, and the game resumes with rain images and
 * zero points.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LevelEndTest
{
    @Test
    public void reachingTheTargetShowsTheLevelScoresThenTheNextLevelWithRain() {
        H2O_M2 midlet = Phone.startGame();
        BubbleCanvas game = midlet.gameCanvas;
        // With 1 left, any pop reaches the target. The loop stops when the game screen is left, or
        // after 20 shots.
        game.targetLeft = 1;
        for (int shots = 0; shots < 20 && Phone.current() == game; shots++) {
            int points = game.pointsGained;
            Phone.press(Canvas.KEY_NUM5);
            Phone.waitFor("a pop", () -> game.pointsGained != points || Phone.current() != game);
            Phone.pause(300);
        }
        Phone.waitForScreen("levelmenu");
        assertEquals(2, game.level);
        assertEquals(12000, game.targetLeft);
        // The total is the level's points plus its bonus.
        assertEquals(game.pointsGained + game.bonusTotal, game.totalScore);

        Phone.waitFor("the level screen to take FIRE", () -> game.endDelay > 10);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("level 2", () -> Phone.current() == game && game.loaded);
        assertNotNull(game.rainImages[0]);
        assertEquals(0, game.pointsGained);
    }
}

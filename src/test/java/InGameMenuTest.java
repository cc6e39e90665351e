/*
 * Tests leaving and returning to a running game. POUND pauses, STAR opens the sub-menu, and
 * Continue returns to the same game either directly or through the main menu. It also covers the
 * MIDlet's pause and resume and New Game. The game's private type grid is read by reflection to
 * show that new grids can hold special bubbles.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InGameMenuTest
{
    H2O_M2 midlet;
    BubbleCanvas game;

    @Before
    public void startGame() {
        midlet = Phone.startGame();
        game = midlet.gameCanvas;
    }

    @Test
    public void poundPausesAndStarLeadsToTheMenuWhoseContinueReturnsToTheSameGame() {
        Phone.press(Phone.POUND);
        // frameTick counts the game's frames. If it is unchanged after 300 ms the game is paused,
        // and a second POUND must make it advance again.
        int frame = game.frameTick;
        Phone.pause(300);
        assertEquals("paused", frame, game.frameTick);
        Phone.press(Phone.POUND);
        Phone.waitFor("the game to go on", () -> game.frameTick > frame);

        Phone.press(Phone.STAR);
        Phone.waitForScreen("submenu");
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("Continue", () -> Phone.current() == game);

        Phone.press(Phone.STAR);
        Phone.waitForScreen("submenu");
        // Two RIGHTs from the sub-menu's first item reach its third item, which goes to the main
        // menu with its first item selected.
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("menu");
        assertEquals(0, midlet.menuCanvas.menuIndex);
        int played = game.frameTick;
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("Continue from the main menu", () -> Phone.current() == game);
        Phone.pause(200);
        // loaded staying true while frames advance shows that FIRE on the menu resumed this game
        // and did not start a new one.
        assertTrue("the same game goes on", game.loaded && game.frameTick > played);
    }

    @Test
    public void pausingAndResumingTheMidletBringsUpTheSubMenu() throws Exception {
        // Calls pauseApp and startApp as the emulator would. The sub-menu must be showing both
        // after the pause and after the resume.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Phone.waitForScreen("submenu");
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Phone.waitForScreen("submenu");
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("Continue", () -> Phone.current() == game);
    }

    @Test
    public void newGameFromTheSubMenuStartsOnAClearedGridWhoseRowsCanHoldBombsAndSilver() throws Exception {
        Phone.press(Phone.STAR);
        Phone.waitForScreen("submenu");
        game.colorGrid[6][3] = 1; // a bubble that has come down to the bottom row
        Field typeGrid = BubbleCanvas.class.getDeclaredField("typeGrid");
        typeGrid.setAccessible(true);
        boolean special = false;
        // Row types are random, so up to 20 restarts are tried. A type above 2 in row 0 or 1
        // counts as a bomb or silver bubble.
        for (int n = 0; n < 20 && !special; n++) {
            game.restartGame();
            byte[][] types = (byte[][]) typeGrid.get(game);
            for (int j = 0; j < 8; j++) special |= types[0][j] > 2 || types[1][j] > 2;
        }
        assertTrue("a bomb or silver bubble in 20 new grids", special);

        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("levelmenu");
        // endDelay above 10 is the point where the target screen takes FIRE, so pressing before
        // then would be lost.
        Phone.waitFor("the level target screen to take FIRE", () -> game.endDelay > 10);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the new game", () -> Phone.current() == game && game.loaded);
        // Two rows of eight and nothing else, so the bubble set at row 6 is gone from the new
        // grid.
        assertEquals(16, Phone.bubbles(game));
    }
}

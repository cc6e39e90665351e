/*
 * Tests the main menu canvas. LEFT/RIGHT and 4/6 cycle through seven items with wrap-around, and
 * Help, About and Global Score scroll only while a key is held. The Sound item toggles the music,
 * read through the game canvas's loaded flag.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest
{
    H2O_M2 midlet;

    @Before
    public void startAtMenu() {
        midlet = Phone.startAtMenu();
        // Every test starts from the first item, so the key counts below land on known items.
        midlet.menuCanvas.menuIndex = 0;
    }

    @Test
    public void leftAndRightCycleTheSevenItemsWrappingBothWays() {
        // From 0, LEFT wraps to 6, the last of seven. KEY_NUM6 acts as RIGHT, giving 0 + 1 = 1,
        // and two KEY_NUM4 presses go 1, 0, then wrap to 6.
        Phone.pressAction(Canvas.LEFT);
        assertEquals(6, midlet.menuCanvas.menuIndex);
        Phone.pressAction(Canvas.RIGHT);
        assertEquals(0, midlet.menuCanvas.menuIndex);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(1, midlet.menuCanvas.menuIndex);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(6, midlet.menuCanvas.menuIndex);
    }

    @Test
    public void helpScrollsDownAndUpAndPoundGoesBack() {
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("instruction");
        Phone.hold(midlet.menuCanvas.getKeyCode(Canvas.DOWN), 400);
        // scrollOffset goes negative as the text moves up. A longer hold on UP brings it back to
        // exactly 0, so scrolling stops at the top.
        int scrolled = midlet.menuCanvas.scrollOffset;
        assertTrue(scrolled < 0);
        Phone.pause(200);
        assertEquals("scrolling stops when the key is released", scrolled, midlet.menuCanvas.scrollOffset);
        Phone.hold(midlet.menuCanvas.getKeyCode(Canvas.UP), 1000);
        assertEquals(0, midlet.menuCanvas.scrollOffset);
        Phone.press(Phone.POUND);
        Phone.waitForScreen("menu");
    }

    @Test
    public void aboutScrollsWith8And2() {
        Phone.pressAction(Canvas.LEFT);
        Phone.pressAction(Canvas.LEFT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("about");
        Phone.hold(Canvas.KEY_NUM8, 400);
        assertTrue(midlet.menuCanvas.scrollOffset < 0);
        Phone.hold(Canvas.KEY_NUM2, 1000);
        assertEquals(0, midlet.menuCanvas.scrollOffset);
        Phone.press(Phone.POUND);
        Phone.waitForScreen("menu");
    }

    @Test
    public void globalScoreTextStopsScrollingWhen8IsReleased() {
        midlet.menuCanvas.menuIndex = 4;
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("HOF");
        // A short hold followed by a longer pause, so any change after the release would show.
        Phone.hold(Canvas.KEY_NUM8, 100);
        int scrolled = midlet.menuCanvas.scrollOffset;
        Phone.pause(300);
        assertEquals("scrolling stops when the key is released", scrolled, midlet.menuCanvas.scrollOffset);
        Phone.press(Phone.POUND);
        Phone.waitForScreen("menu");
    }

    @Test
    public void soundItemTurnsTheMusicOffAndOn() {
        // Two RIGHTs reach the Sound item. The first FIRE turns the music off and the second turns
        // it back on.
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.FIRE);
        assertFalse(midlet.gameCanvas.loaded);
        Phone.pressAction(Canvas.FIRE);
        assertTrue(midlet.gameCanvas.loaded);
    }
}

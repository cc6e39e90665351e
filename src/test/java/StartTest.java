/*
 * Checks the launch: a logo loads while the menu canvas is in its loading state, the intro follows
 * with the music on, and FIRE opens the menu at its first item.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest
{
    @Test
    public void logoThenIntroWithMusicThenFireOpensMenu() {
        H2O_M2 midlet = Phone.launch();
        // The loading state can only be seen if this launch is the first in the JVM, since launch
        // starts the MIDlet just once.
        assertEquals("loading", midlet.menuCanvas.screenState);
        assertNotNull(midlet.logo);
        Phone.waitFor("the intro", () -> "intro".equals(midlet.menuCanvas.screenState));
        assertSame(midlet.menuCanvas, Phone.current());
        // Sound(on): the intro screen starts the music
        assertTrue(midlet.gameCanvas.loaded);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("menu");
        assertEquals(0, midlet.menuCanvas.menuIndex);
    }
}

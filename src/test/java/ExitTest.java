/*
 * Checks that LEFT then FIRE on the main menu ends the MIDlet, seen when the emulator's current
 * MIDlet is no longer this one.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitFromTheMainMenuEndsTheMidlet() {
        H2O_M2 midlet = Phone.startAtMenu();
        Phone.pressAction(Canvas.LEFT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

/**
 * Test helper: runs H2O_M2 in MicroEmulator's headless mode, as the emulator
 * starts it, and presses the phone's keys and soft keys through the emulator.
 */
final class Phone
{
    /**
     * 42 and 35 are the key codes for '*' and '#', the values of Canvas.KEY_STAR and KEY_POUND.
     */
    static final int STAR = 42;
    static final int POUND = 35;

    static H2O_M2 midlet;

    /** Starts the emulator with the MIDlet, once per test JVM, and returns the running MIDlet. */
    static synchronized H2O_M2 launch() {
        // The emulator starts only once. Later tests find the MIDlet on whatever screen the last
        // test left it.
        if (midlet == null) {
            // Daemon, so the thread doesn't keep the JVM alive. The system class loader lets the
            // tests read the same statics the MIDlet uses, such as HighScores. In-memory RMS keeps
            // stores from outliving the JVM.
            Thread emulator = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "H2O_M2"}));
            emulator.setDaemon(true);
            emulator.start();
            waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof H2O_M2);
            midlet = (H2O_M2) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts the MIDlet and waits for its intro screen. */
    static H2O_M2 start() {
        launch();
        // Waits only until the logo stage is over.
        waitFor("the intro screen", () -> !"loading".equals(midlet.menuCanvas.screenState));
        return midlet;
    }

    /** Starts the MIDlet and opens the main menu from the intro screen. */
    static H2O_M2 startAtMenu() {
        start();
        // Any other state is taken as already past the intro.
        if ("intro".equals(midlet.menuCanvas.screenState)) {
            press(Canvas.KEY_NUM5);
            waitFor("the main menu", () -> "menu".equals(midlet.menuCanvas.screenState));
        }
        return midlet;
    }

    /**
     * Starts a game from the main menu's first item: the level target screen,
     * FIRE, the loading bar, then the game screen. A running game is kept.
     */
    static H2O_M2 startGame() {
        startAtMenu();
        // A game already on screen is kept rather than restarted.
        if (current() == midlet.gameCanvas) return midlet;
        pressAction(Canvas.FIRE);
        waitForScreen("levelmenu");
        // FIRE is ignored until endDelay passes 10.
        waitFor("the level target screen to take FIRE", () -> midlet.gameCanvas.endDelay > 10);
        pressAction(Canvas.FIRE);
        waitFor("the game screen", () -> current() == midlet.gameCanvas && midlet.gameCanvas.loaded);
        return midlet;
    }

    /** Ends the running game with no lives left, then takes the game over screen's FIRE. */
    static void loseGame() {
        midlet.gameCanvas.lives = 0;
        waitForScreen("gameover");
        pressAction(Canvas.FIRE);
    }

    /** Counts the bubbles on the game's grid. */
    static int bubbles(BubbleCanvas canvas) {
        int count = 0;
        for (int i = 0; i < canvas.colorGrid.length; i++)
            for (int j = 0; j < canvas.colorGrid[i].length; j++)
                if (canvas.colorGrid[i][j] != 0) count++;
        return count;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    /** Presses and releases a key, as the phone's keypad does. */
    static void press(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // Gives the MIDlet time to act on the key before the next step.
        pause(150);
    }

    /** Holds a key down for a while, as a player scrolling does. */
    static void hold(int keyCode, long millis) {
        display().keyPressed(keyCode);
        pause(millis);
        display().keyReleased(keyCode);
        pause(100);
    }

    /** Presses the key for a game action (Canvas.FIRE, Canvas.LEFT, ...). */
    static void pressAction(int gameAction) {
        // Key codes come from menuCanvas for every screen, so all screens are taken to map game
        // actions the same way.
        press(midlet.menuCanvas.getKeyCode(gameAction));
    }

    /** Presses the soft key of the current screen's command with this label. */
    static void command(String label) {
        Displayable screen = current();
        // Finds the soft key by its label on the current screen, and fails the test if none
        // matches.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            pause(20);
        }
    }

    static void waitForScreen(String state) {
        // screenState alone isn't enough, because it can keep its value while another Displayable
        // is shown.
        waitFor("screen " + state, () -> state.equals(midlet.menuCanvas.screenState) && current() == midlet.menuCanvas);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            // Turns an interrupt into an unchecked exception so callers don't have to declare it.
            throw new RuntimeException(e);
        }
    }
}

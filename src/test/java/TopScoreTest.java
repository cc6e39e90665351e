/*
 * Tests the local top five. A total that beats a stored entry asks for a name, refuses an empty
 * one, and files it in sorted place on the top score screen. storeScores sorts six entries and
 * keeps five, and load reads a missing or empty store as five blank entries.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TopScoreTest
{
    @Test
    public void aTopScoreAsksForANameAndTakesItsPlaceOnTheTopScoreScreen() {
        H2O_M2 midlet = Phone.startGame();
        BubbleCanvas game = midlet.gameCanvas;
        // Seeds 900000 and 1, so any total above 1 lands second, ahead of LAST.
        HighScores.storeScores(new String[] {"BEST", "LAST", "", "", "", ""}, new int[] {900000, 1, 0, 0, 0, 0});
        // Fires until a pop gives points, so the total ends above the stored 1.
        while (game.pointsGained <= 0) {
            int points = game.pointsGained;
            Phone.press(Canvas.KEY_NUM5);
            Phone.waitFor("a pop", () -> game.pointsGained != points);
        }
        Phone.loseGame();
        Phone.waitFor("the top score form", () -> Phone.current() instanceof TopScoreForm);
        TopScoreForm form = (TopScoreForm) Phone.current();

        // An OK with no name brings up an alert, which returns to the same form.
        Phone.command("OK");
        Phone.waitFor("the empty name alert", () -> Phone.current() instanceof Alert);
        Phone.waitFor("the form again", () -> Phone.current() == form);

        ((TextField) form.get(0)).setString("ACE");
        Phone.command("OK");
        Phone.waitForScreen("wannacompete");
        Phone.press(Phone.POUND);
        Phone.waitForScreen("menu");
        for (int i = 0; i < 3; i++) Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("topscore");
        assertArrayEquals(new String[] {"BEST", "ACE", "LAST", "", ""}, Arrays.copyOf(HighScores.playerNames, 5));
        assertEquals(900000, HighScores.playerScores[0]);
        // The game's total took slot 1, and slot 0 still holds the seeded best.
        assertEquals(game.totalScore, HighScores.playerScores[1]);
        assertTrue(game.totalScore > 1);
    }

    @Test
    public void aNewEntryIsStoredInItsSortedPlaceAndReadBackAfterARestart() {
        Phone.start();
        // The sixth slot holds the new entry. Sorting puts 35 between 40 and 30, which pushes e
        // with 10 into the sixth slot, and that slot is not stored.
        String[] names = {"a", "b", "c", "d", "e", "new"};
        int[] scores = {50, 40, 30, 20, 10, 35};
        HighScores.storeScores(names, scores);
        assertArrayEquals(new String[] {"a", "b", "new", "c", "d", "e"}, names);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20, 10}, scores);

        // Fresh arrays, so whatever appears after loadScores came from the store.
        HighScores.playerNames = new String[] {"", "", "", "", "", ""};
        HighScores.playerScores = new int[6];
        HighScores.loadScores();
        // load fills only five slots, so the sixth keeps the blank it started with.
        assertArrayEquals(new String[] {"a", "b", "new", "c", "d", ""}, HighScores.playerNames);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20, 0}, HighScores.playerScores);
    }

    @Test
    public void aStoreThatDoesNotExistOrHoldsNoRecordReadsAsFiveEmptyEntries() throws Exception {
        Phone.start();
        // Nonzero values show that load clears the entries before it tries the store.
        int[] scores = {1, 2, 3, 4, 5};
        HighScores.load("no such store", scores);
        assertArrayEquals(new int[5], scores);
        for (int i = 0; i < 5; i++) assertEquals("", HighScores.playerNames[i]);

        // The store now exists but has no record, so reading record 1 fails and the cleared
        // entries stay.
        RecordStore.openRecordStore("no record", true).closeRecordStore();
        scores[0] = 1;
        HighScores.load("no record", scores);
        assertArrayEquals(new int[5], scores);
        RecordStore.deleteRecordStore("no record"); // refused while the store is still open
    }
}

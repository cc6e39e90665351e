import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Global Scorecard and score submission, against the score server stand-in
 * (stubs/ScoreServer.java) reached as the HTTP proxy, as the README starts it.
 */
public class GlobalScoreTest
{
    static Process server;
    static int serverPort;

    @BeforeClass
    public static void startServer() throws Exception {
        serverPort = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + serverPort)
            .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void globalScorecardListsTheEntriesTheServerHolds() throws Exception {
        System.setProperty("http.proxyPort", "" + serverPort);
        fetch("submitscore.asp?game=H2O&name=Zed&score=4000&series=240&email=&country=Kenya");
        fetch("submitscore.asp?game=H2O&name=Amy&score=9000&series=240&email=&country=Peru");
        HighScoreForm form = openGlobalScorecard();
        Phone.waitFor("the scores", () -> text(form).contains("Top 10 scores"));
        assertTrue(text(form), text(form).contains("1. Amy - 9000\n2. Zed - 4000\n"));
        Phone.command("Back");
        Phone.waitForScreen("menu");
    }

    @Test
    public void globalScorecardWithoutAServerSaysSoAndGoesBack() throws Exception {
        System.setProperty("http.proxyPort", "" + freePort());
        HighScoreForm form = openGlobalScorecard();
        Phone.waitFor("the error", () -> text(form).contains("Press \"Back\" to go back to the Main Menu."));
        Phone.command("Back");
        Phone.waitForScreen("menu");
    }

    @Test
    public void aSubmittedScoreReachesTheServer() throws Exception {
        System.setProperty("http.proxyPort", "" + serverPort);
        H2O_M2 midlet = Phone.startGame();
        Phone.loseGame();
        Phone.waitForScreen("wannacompete");
        Phone.press(Phone.STAR);
        Phone.waitFor("the name form", () -> Phone.current() instanceof NameEntryForm);
        NameEntryForm names = (NameEntryForm) Phone.current();
        Phone.command("OK");
        Phone.waitFor("the missing nick alert", () -> Phone.current() instanceof Alert);
        Phone.waitFor("the name form again", () -> Phone.current() == names);
        ((TextField) names.get(0)).setString("Nick");
        ((TextField) names.get(1)).setString("nick@mail.example");
        Phone.command("OK");
        Phone.waitForScreen("setcountry");
        assertNotNull("the country screen's font", FontRenderer.whiteFontImage);
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Canvas.KEY_NUM8);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the summary", () -> Phone.current() instanceof ScoreSubmitForm);
        Form summary = (Form) Phone.current();
        assertEquals("Name: Nick\nEmail: nick@mail.example\nCountry: Bangladesh\nScore : " + midlet.gameCanvas.totalScore, text(summary));
        Phone.command("OK");
        Phone.waitForScreen("menu");
        String scores = fetch("showscore.asp?game=H2O&series=240&top=10");
        assertTrue(scores, scores.contains("Nick~~" + midlet.gameCanvas.totalScore));
    }

    @Test
    public void submittingWithoutAServerSaysConnectionFailedAndCancelGoesBack() throws Exception {
        System.setProperty("http.proxyPort", "" + freePort());
        H2O_M2 midlet = Phone.startAtMenu();
        midlet.playerName = "Nick";
        midlet.playerEmail = "";
        midlet.playerCountry = "Peru";
        midlet.submitForm = new ScoreSubmitForm(midlet);
        midlet.submitForm.showSummary();
        midlet.display.setCurrent(midlet.submitForm);
        Phone.waitFor("the summary", () -> Phone.current() == midlet.submitForm);
        Phone.command("OK");
        Phone.waitFor("the failure", () -> text(midlet.submitForm).equals("Connection Failed\n"));
        Phone.command("Cancel");
        Phone.waitForScreen("menu");
    }

    // main menu, Global Score, then '*'
    private static HighScoreForm openGlobalScorecard() {
        H2O_M2 midlet = Phone.startAtMenu();
        midlet.menuCanvas.menuIndex = 4;
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("HOF");
        Phone.press(Phone.STAR);
        Phone.waitFor("the scorecard", () -> Phone.current() instanceof HighScoreForm);
        return (HighScoreForm) Phone.current();
    }

    private static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    // asks the stand-in directly, through the same proxy setting as the game
    private static String fetch(String page) throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", serverPort));
        try (InputStream in = new URL("http://www.scores.example/hof/" + page).openConnection(proxy).getInputStream()) {
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

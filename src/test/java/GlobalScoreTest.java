/*
 * Tests the Global Scorecard and online score submission over HTTP. A separate JVM runs the score
 * server once for the whole class. The game's HTTP traffic goes through the http.proxyHost and
 * http.proxyPort system properties, so each test chooses the server that answers by setting
 * proxyPort. It can pick the shared server, a free port with nothing listening, or an HttpServer
 * of its own that scripts the answer. The helpers open the scorecard from the main menu, open a
 * submit summary without playing, join a form's text, and query the shared server directly.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Global Scorecard and score submission, against the score server stand-in
 * (stubs/ScoreServer.java) reached as the HTTP proxy, as the README starts it.
 */
public class GlobalScoreTest
{
    /**
     * The server JVM, started before the first test and destroyed after the last.
     */
    static Process server;
    /**
     * A free port, chosen before the server starts and passed to it as its only argument.
     */
    static int serverPort;
    /**
     * JUnit makes a new instance for each test, so this is null unless the current test called
     * serve.
     */
    HttpServer own;

    @BeforeClass
    public static void startServer() throws Exception {
        serverPort = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + serverPort)
            .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which is taken as the sign that it is
        // listening. Errors are merged into the same stream, so a failing start also ends the
        // wait.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Only the host is fixed here, because every test sets http.proxyPort to pick its server.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void stopOwnServer() {
        // A delay of 0 stops the server at once, freeing it before the next test.
        if (own != null) own.stop(0);
    }

    @Test
    public void globalScorecardListsTheEntriesTheServerHolds() throws Exception {
        System.setProperty("http.proxyPort", "" + serverPort);
        // Both entries go straight to the server, lower score first, so the listing below shows
        // that the rows are ordered by score and not by arrival.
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
        // This port was free a moment ago and nothing listens on it, so the game's connection
        // fails.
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
        // STAR on the compete screen opens the name form. An OK with no nick shows an alert, which
        // then returns to that same form.
        Phone.press(Phone.STAR);
        Phone.waitFor("the name form", () -> Phone.current() instanceof NameEntryForm);
        NameEntryForm names = (NameEntryForm) Phone.current();
        Phone.command("OK");
        Phone.waitFor("the missing nick alert", () -> Phone.current() instanceof Alert);
        Phone.waitFor("the name form again", () -> Phone.current() == names);
        ((TextField) names.get(0)).setString("Nick");
        ((TextField) names.get(1)).setString("nick@mail.example");
        Phone.command("OK");
        // The country screen's text is drawn with the white font, which must be loaded by now.
        Phone.waitForScreen("setcountry");
        assertNotNull("the country screen's font", FontRenderer.whiteFontImage);
        // RIGHT and then 8 change the selected country, and the summary below names the result.
        // FIRE confirms the choice.
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Canvas.KEY_NUM8);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the summary", () -> Phone.current() instanceof ScoreSubmitForm);
        Form summary = (Form) Phone.current();
        assertEquals("Name: Nick\nEmail: nick@mail.example\nCountry: Bangladesh\nScore : " + midlet.gameCanvas.totalScore, text(summary));
        Phone.command("OK");
        Phone.waitForScreen("menu");
        // Listing entries take the form name~~score, so the submitted nick must appear joined to
        // this game's total.
        String scores = fetch("showscore.asp?game=H2O&series=240&top=10");
        assertTrue(scores, scores.contains("Nick~~" + midlet.gameCanvas.totalScore));
    }

    @Test
    public void scorecardWithNoEntriesListsNoRows() throws Exception {
        // The body is empty and sent with length -1, which HttpServer treats as no body at all.
        // The scorecard must then show its heading with no rows.
        serve(exchange -> answer(exchange, ""));
        assertScorecardRows("");
    }

    @Test
    public void scorecardThatArrivesInTwoPartsIsReadWhole() throws Exception {
        serve(exchange -> {
            // This declares 20 bytes but sends "Amy~~9000" (9 bytes), waits 300 ms, then sends
            // "~~Zed~~4000" (11 bytes), making 9 + 11 = 20. The scorecard has to keep reading past
            // the first chunk to list both rows.
            exchange.sendResponseHeaders(200, 20);
            OutputStream out = exchange.getResponseBody();
            out.write("Amy~~9000".getBytes());
            out.flush();
            Phone.pause(300);
            out.write("~~Zed~~4000".getBytes());
            out.close();
        });
        assertScorecardRows("1. Amy - 9000\n2. Zed - 4000\n");
    }

    @Test
    public void cancellingTheScorecardBeforeTheServerAnswersStaysOnTheMenu() throws Exception {
        // Holds the server's answer until the test has pressed Cancel, so the answer can only
        // arrive after the menu is back.
        CountDownLatch cancelled = new CountDownLatch(1);
        serve(exchange -> {
            try {
                cancelled.await();
            }
            catch (InterruptedException e) {
            }
            answer(exchange, "Amy~~9000");
        });
        openGlobalScorecard();
        Phone.command("Cancel");
        Phone.waitForScreen("menu");
        cancelled.countDown();
        // Gives the late answer time to arrive, then checks that it neither replaced the menu
        // canvas nor changed the menu's state.
        Phone.pause(1000);
        assertSame(Phone.midlet.menuCanvas, Phone.current());
        assertEquals("menu", Phone.midlet.menuCanvas.screenState);
    }

    @Test
    public void submittingWithoutAServerSaysConnectionFailedAndCancelGoesBack() throws Exception {
        System.setProperty("http.proxyPort", "" + freePort());
        ScoreSubmitForm form = openSummary();
        Phone.command("OK");
        // The form's whole text becomes exactly "Connection Failed" and a line break.
        Phone.waitFor("the failure", () -> text(form).equals("Connection Failed\n"));
        Phone.command("Cancel");
        Phone.waitForScreen("menu");
    }

    @Test
    public void aServerErrorOnSubmitSaysConnectionFailed() throws Exception {
        serve(exchange -> {
            // Status 500 with length -1, so no body follows.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        ScoreSubmitForm form = openSummary();
        Phone.command("OK");
        Phone.waitFor("the failure", () -> text(form).equals("Connection Failed\n"));
        Phone.command("Cancel");
        Phone.waitForScreen("menu");
    }

    // the summary of a finished game's score, as the country screen's FIRE shows it
    private static ScoreSubmitForm openSummary() {
        H2O_M2 midlet = Phone.startAtMenu();
        // Sets the player fields the summary reads, then builds the form and fills it with
        // showSummary before showing it, skipping any game.
        midlet.playerName = "Nick";
        midlet.playerEmail = "";
        midlet.playerCountry = "Peru";
        // Builds the submit form, which showSummary then fills before the form is shown.
        midlet.submitForm = new ScoreSubmitForm(midlet);
        midlet.submitForm.showSummary();
        midlet.display.setCurrent(midlet.submitForm);
        Phone.waitFor("the summary", () -> Phone.current() == midlet.submitForm);
        return midlet.submitForm;
    }

    // opens the scorecard, checks the rows under its heading and goes back
    private static void assertScorecardRows(String rows) {
        HighScoreForm form = openGlobalScorecard();
        Phone.waitFor("the scores", () -> text(form).contains("Top 10 scores"));
        // Sets the player fields the summary reads.
        Phone.pause(100); // the rows follow the heading
        assertEquals("Top 10 scores\n" + rows, text(form));
        Phone.command("Back");
        Phone.waitForScreen("menu");
    }

    // main menu, Global Score, then '*'
    private static HighScoreForm openGlobalScorecard() {
        H2O_M2 midlet = Phone.startAtMenu();
        // Index 4 is the Global Score item. Setting it directly makes the result independent of
        // where the menu was left.
        midlet.menuCanvas.menuIndex = 4;
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForScreen("HOF");
        Phone.press(Phone.STAR);
        Phone.waitFor("the scorecard", () -> Phone.current() instanceof HighScoreForm);
        return (HighScoreForm) Phone.current();
    }

    private static String text(Form form) {
        StringBuilder text = new StringBuilder();
        // Each item is cast to StringItem, so any other item type throws. The texts are joined
        // with no separator, so every line break comes from the items themselves.
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    // asks the stand-in directly, through the same proxy setting as the game
    private static String fetch(String page) throws Exception {
        // Always uses the shared server's port rather than http.proxyPort, so it still reaches
        // that server while a test points the game elsewhere.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", serverPort));
        try (InputStream in = new URL("http://www.scores.example/hof/" + page).openConnection(proxy).getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token.
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }

    // a server of the test's own, reached as the proxy in place of the stand-in
    private void serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which is read back after binding for the proxy
        // setting. A backlog of 0 means the system default.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", handler);
        own.start();
        System.setProperty("http.proxyPort", "" + own.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        // An empty body uses -1, meaning no body. Otherwise the declared length is the string's
        // length, which equals its byte count only for single-byte text such as the bodies used
        // here.
        exchange.sendResponseHeaders(200, body.isEmpty() ? -1 : body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }

    private static int freePort() throws Exception {
        // The socket closes as soon as the port is read, so the port is free but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

/*
 * MIDlet entry point that builds the shared display, menu and game canvases, repaint thread and
 * score-submit form, and holds the player details that the forms fill in and read. startApp loads
 * the logo and saved high scores, starts the repaint thread once and shows the menu; pauseApp
 * switches the menu canvas to its "submenu" state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class H2O_M2
    extends MIDlet
{
    Display display;
    GameCanvas menuCanvas;
    RepaintThread repaintThread;
    BubbleCanvas gameCanvas;
    NameEntryForm nameForm;
    ScoreSubmitForm submitForm;
    HighScoreForm scoreForm;
    TopScoreForm topScoreForm;
    String playerName;
    String playerEmail;
    String playerCountry;
    Image logo;
    /**
     * Constructor
     */
    public H2O_M2() {
        display = Display.getDisplay(this);
        menuCanvas = new GameCanvas(this);
        menuCanvas.setFullScreenMode(true);
        repaintThread = new RepaintThread(this);
        gameCanvas = new BubbleCanvas(this);
        gameCanvas.setFullScreenMode(true);
        submitForm = new ScoreSubmitForm(this);

        try{
      Image.createImage("/text/bal_text.png");
        }
        catch(Exception e){
          System.out.println("Exception while loading font images...");
        }
     }

    /**
     * Starts up the MIDlet
     */
    public void startApp() {
     try{
      logo = Image.createImage("/intro/logo.png");
      }
      catch(Exception e){
        System.out.println("Image Not Found"+e);
      }

    HighScores.loadScores();
    // startApp can run again after a pause, and a Thread can be started only once, so the alive
    // check skips a second start.
    if (!repaintThread.isAlive()) repaintThread.start();
    display.setCurrent(menuCanvas);
    }

    /**
     * Shows the sub menu when the MIDlet is paused.
     */
    public void pauseApp(){
        System.out.println("#############################");
       menuCanvas.screenState = "submenu";
       display.setCurrent(menuCanvas);
    }

    /**
     * Stops the MIDlet.
     */
    public void destroyApp( boolean unconditional ){
    }
}

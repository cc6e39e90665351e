/*
 * Confirms and sends the player's score to the global scorecard. showSummary appends the stored
 * name, e-mail, country and score; OK starts a thread that shows progress, sends one GET request
 * with the text fields percent-encoded, and on HTTP 200 returns to the menu. On any failure the
 * form shows "Connection Failed" and only Cancel remains to leave it.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class ScoreSubmitForm
    extends Form
    implements Runnable, CommandListener
{
    private H2O_M2    midlet;
    private Command ok;
    private Command cancel;
    private Thread submitThread;
    private HttpConnection connection;
    private Alert alert;

    ScoreSubmitForm(H2O_M2 midlet)
    {
        super("Submit Points");
        this.midlet = midlet;
        alert = new Alert("Submit Points");
        alert.setString("Please enter mandatory fields marked with '*'.");
        alert.setType(AlertType.ERROR);
        alert.setTimeout(1000);
        ok = new Command("OK", Command.OK, 1);
        cancel = new Command("Cancel", Command.CANCEL, 2);
        addCommand(ok);
        addCommand(cancel);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == ok)
        {
            submitThread = new Thread(this);
            submitThread.start();
            // Removing OK stops a second submission while the thread runs; it is not added back
            // after a failure.
            removeCommand(ok);
        }
        else if (c == cancel)
        {
            ok = null;
            cancel = null;
            midlet.menuCanvas.screenState = "menu";
            midlet.menuCanvas.menuIndex = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }

    /**
     * Appends without clearing, so each call adds another copy of the summary.
     */
    public final void showSummary()
    {
      append("Name: "+midlet.playerName+
      "\nEmail: "+midlet.playerEmail+
      "\nCountry: "+midlet.playerCountry+"\n"+
      "Score : "+midlet.gameCanvas.totalScore);
  }

    // Percent-encodes a value (as UTF-8) for use in the query string.
    private static String encode(String value) throws UnsupportedEncodingException
    {
        // String.valueOf turns a null field into the text "null", which is then sent.
        byte[] bytes = String.valueOf(value).getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xff;
            // Only ASCII letters and digits pass; space, '@', '.', '-' and every non-ASCII byte
            // are escaped.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9'))
                sb.append((char) b);
            else
            {
                sb.append('%');
                // OR with 0x100 forces three hex digits so a small byte keeps its leading zero:
                // 0x0A gives "10a", then "0A"; 'é' becomes "%C3%A9".
                sb.append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
            }
        }
        return sb.toString();
    }

    public final void run()
    {
    try
    {
      System.out.println(size());
    while(size()>0) delete(size()-1);

      append("\nsubmitting your score...");

        append("\nNick " + midlet.playerName+
                "\nScore " + midlet.gameCanvas.totalScore+
                "\ne-mail Address " + midlet.playerEmail+
                "\nCountry " + midlet.playerCountry+"\n");

   connection = (HttpConnection)Connector.open(
   "http://www.scores.example/hof/submitscore.asp?game=H2O&name="
     + encode(midlet.playerName) + "&score="
     + midlet.gameCanvas.totalScore +"&series="+240+ "&email="
     + encode(midlet.playerEmail) + "&country=" + encode(midlet.playerCountry));

    System.out.println("Connection accepted "+connection);

	// Asking for the response code is what sends the request and waits for the reply; any other
	// status goes to the failure branch.
	int res = connection.getResponseCode();
	if (res != HttpConnection.HTTP_OK) throw new IOException("HTTP " + res);

 while(size()>0) delete(size()-1);
      removeCommand(ok);
      // With these cleared, later commands on this instance match neither branch.
      ok = null;
      cancel = null;
      midlet.menuCanvas.screenState = "menu";
      midlet.display.setCurrent(midlet.menuCanvas);
   }


    catch(Exception e)
   {
    System.out.println("Exception caught "+e);
    e.printStackTrace();

    while (size()>=1)
       delete(size()-1);

    append("Connection Failed\n");
}

        finally
        {
            if ( connection != null )
            {
                try
                {
                    connection.close();
                }
                catch( Exception e )
                {
                }
            }
        }
    }

}

/*
 * Fetches and shows the global top-10 list. The constructor starts a thread running run, which
 * reads the whole HTTP body into line; renderScores then splits it on "~~" into name/score pairs
 * in data and appends one numbered line per pair. Cancel or Back sets back to null, and the thread
 * checks that before touching the form, so a cancelled fetch is dropped. A failed fetch shows an
 * error alert over the form and swaps Cancel for Back.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class HighScoreForm
    extends Form
    implements Runnable, CommandListener
{
    private H2O_M2    midlet;
    private Command cancel,back;
    private Thread fetchThread;
    private String[][] data;
    private String line;
    private Alert errorAlert;
  private HttpConnection connection;

    HighScoreForm(H2O_M2 midlet)  {

        super("Global Scorecard");
        this.midlet = midlet;
        cancel = new Command("Cancel", Command.CANCEL, 2);
        back = new Command("Back", Command.BACK, 2);

        append("Retrieving top 10 scores ... ");
        addCommand(cancel);
        setCommandListener(this);
        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Couldn't retrieve data from the server.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(1000);

        fetchThread = new Thread(this);
        fetchThread.start();
    }

    public final void commandAction(Command c, Displayable d)  {
        if ((c == cancel) || (c == back))
        {
            // back == null is the cancellation flag that run reads.
            cancel = null;
            errorAlert = null;
            back = null;
            midlet.menuCanvas.screenState = "menu";
            midlet.menuCanvas.menuIndex = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
    }
}



    public final void run()  {

  DataInputStream is = null;
  try{
    // Room for 11 pairs; a twelfth stops parsing with an exception and leaves the form empty.
    data = new String[11][2];
    line = "";


    connection = (HttpConnection)Connector.open("http://www.scores.example/hof/showscore.asp?game=H2O&series=240&top=10");


System.out.println("Connection established "+connection);

is = connection.openDataInputStream();

System.out.println("line executed ");


 String contentType = connection.getType();
 // getLength is -1 when the server sends no length, which selects the read-until-end loop below.
 int length = (int)connection.getLength();
 int responseCode = connection.getResponseCode();
 if (responseCode != HttpConnection.HTTP_OK) throw new IOException("HTTP " + responseCode);

// process result
  if (length > 0)
        {
          byte[] data2 = new byte[length];
          is.readFully(data2);
          for (int i = 0;i < data2.length;i++)
          {
            // Each byte becomes one char, so a multi-byte UTF-8 name shows as several characters.
            line+=(char)data2[i];
          }
        }
  else
    {
    int ch;
    while( (ch = is.read()) != -1)
    line+=(char)ch;
    }


  if (back == null) return; // cancelled: the menu is shown again
  this.renderScores();
  this.removeCommand(cancel);
  this.addCommand(back);


}

catch(Exception e) 
{
if (back == null) return; // cancelled: the menu is shown again
midlet.menuCanvas.screenState = "menu";
// The alert times out after 1 second and then returns to this form, which by then holds only the
// Back hint.
midlet.display.setCurrent( errorAlert, this);
while(this.size()>0)  this.delete( this.size()-1 );

e.printStackTrace();
this.removeCommand(cancel);
this.addCommand(back);
this.append("Press \"Back\" to go back to the Main Menu.");
}


    finally  {
        if( connection != null ) {
            try {
                if( is != null ) is.close();
                connection.close();
            }
            catch( Exception e ) {
            }
          }
       }
  }



  // entries are separated by "~~", alternating name and score
  private void renderScores()
    {
    try {

    this.delete(0);
    int k=0,m=0 ,i;
    this.data[k][m] = "";// 0,0 set.
    for (i=0;i < line.length();i++)
    {
      // Example: "ann~~50~~bob~~40" gives data[0] = {"ann","50"} and data[1] = {"bob","40"}; a
      // lone '~' as the last character throws on charAt(i+1) and is reported by the outer catch.
      if ((line.charAt(i)== '~')&&(line.charAt(i+1)== '~'))
      {
        if (m == 1) {k++; m = 0;}
        else m++;
        data[k][m] = "";
        i++; continue;
      }
      data[k][m] += line.charAt(i);
    }
    
    try{
    
    while(size()>0) delete(size()-1);
    }catch(Exception ee){}
    append("Top 10 scores\n");
    // Rows with an empty or never-set name are skipped but keep their place in the numbering.
    for (i = 0;i < 10;i++)
      if ((data[i][0] != null)&&(data[i][0].length() != 0))
        append((i+1)+". "+data[i][0]+" - "+data[i][1]+"\n");

}catch(Exception ee){System.out.println("cud not format");}
}

}

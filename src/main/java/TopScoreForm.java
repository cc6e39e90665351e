/*
 * Asks for a name (up to 8 characters) after a local top score. OK with a name writes the game
 * canvas's total score and the name into index 5 of the HighScores arrays, saves both arrays, and
 * shows the menu in its "wannacompete" state; Cancel goes to the same state without saving.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class TopScoreForm
    extends Form
    implements CommandListener
{
    private H2O_M2    midlet;
    private TextField nameField;
    private Command ok;
    private Command cancel;
    private Alert alert;

    TopScoreForm(H2O_M2 midlet)
    {
        super("Top Score");
        this.midlet = midlet;
        alert = new Alert("Top Score");
        alert.setString("Please enter your name.");
        alert.setType(AlertType.ERROR);
        alert.setTimeout(1000);

        nameField =  new TextField("Enter your name", "", 8, TextField.ANY);
        ok = new Command("OK", Command.OK, 1);
        cancel = new Command("Cancel", Command.CANCEL, 1);
        this.append(nameField);
        addCommand(ok);
        addCommand(cancel);
        setCommandListener(this);
    }

    public
        final void commandAction(Command c, Displayable d)
    {
        if (c == ok)
        {
            // An empty name shows a 1-second alert and keeps the form open.
            if (nameField.getString().equals(""))
            {
                midlet.display.setCurrent(alert, this);
                return;
            }

            // Index 5 is overwritten each time, whatever it held before.
            HighScores.playerScores[5] = midlet.gameCanvas.totalScore;
            HighScores.playerNames[5] = nameField.getString();

            HighScores.storeScores(HighScores.playerNames,HighScores.playerScores);

            nameField = null;
            ok = null;

            midlet.display.setCurrent(midlet.menuCanvas);
            midlet.menuCanvas.screenState = "wannacompete";
            midlet.menuCanvas.menuIndex = 0;
                    }
        else if (c == cancel)
        {
            // After this, neither branch matches any later command on this instance.
            ok = null;
            cancel = null;
            nameField = null;

            midlet.menuCanvas.screenState = "wannacompete";
            midlet.menuCanvas.menuIndex = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
        }



}
}

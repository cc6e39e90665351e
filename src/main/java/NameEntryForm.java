/*
 * Collects the player's nick (required, up to 10 characters) and an optional e-mail address. OK
 * with a nick stores both in the midlet and moves the menu canvas to its "setcountry" state; an
 * empty nick shows an alert and keeps the form. Cancel returns to the main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NameEntryForm
    extends Form
    implements CommandListener
{
    private H2O_M2    midlet;
    private TextField nameField;
    private TextField emailField;
    private Command ok;
    private Command cancel;
    private Alert alert;

    NameEntryForm(H2O_M2 midlet)
    {
        super("Global Scorecard");
        this.midlet = midlet;
        alert = new Alert("Global Scorecard");
        alert.setString("Please enter mandatory fields marked with '*'.");
        alert.setType(AlertType.ERROR);
        alert.setTimeout(1000);
        nameField =  new TextField("* Enter your nick:", "", 10, TextField.ANY);
        emailField = new TextField("Enter your e-mail address:", "", 50, TextField.EMAILADDR);
        ok = new Command("OK", Command.OK, 1);
        cancel = new Command("Cancel", Command.CANCEL, 2);
        append(nameField);
        append(emailField);
        addCommand(ok);
        addCommand(cancel);
        setCommandListener(this);
    }

    public
        final void commandAction(Command c, Displayable d)
    {
        if (c == ok)
        {

        // Only an empty string is rejected; a nick made of spaces passes.
        if (nameField.getString().equals(""))
         {
                // The alert shows for 1 second, then the form returns with its text intact.
                midlet.display.setCurrent(alert, this);
                return;
            }

            // ScoreSubmitForm reads these later for its summary and request.
            midlet.playerName = nameField.getString();
            midlet.playerEmail = emailField.getString();
            System.out.println("name : " + midlet.playerName);
            System.out.println("email : " + midlet.playerEmail);
            midlet.menuCanvas.screenState = "setcountry";
            // Reset so the next screen opens on its first item.
            midlet.menuCanvas.menuIndex = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
        else if (c == cancel)
        {
            // After this, neither branch matches any later command on this instance.
            ok = null;
            cancel = null;
            nameField = null; emailField = null;
            midlet.menuCanvas.screenState = "menu";
            midlet.menuCanvas.menuIndex = 0;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }
}

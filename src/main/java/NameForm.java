import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form asking the player's name, which is sent with the score to the score server
 *
 */
public final class NameForm
  extends Form implements CommandListener
{
  public  String    playerName = "PLAYER";  // kept until a name is entered
  private Solitaire midlet;
  private TextField name = new TextField( "NAME", "", 12, TextField.ANY );
  private Command   ok   = new Command( "OK", Command.OK, 1 );
  private Command   back = new Command( "Back", Command.BACK, 1 );


  public NameForm( Solitaire midlet )
  {
    super( "SUBMIT SCORE" );
    this.midlet = midlet;
    append( name );
    addCommand( ok );
    addCommand( back );
    setCommandListener( this );
  } // NameForm()


  public final void commandAction( Command c, Displayable d )
  {
    if( c == ok )
    {
      if( name.getString().length() > 0 ) playerName = name.getString();
      midlet.scores.mode = 11;
      Solitaire.display.setCurrent( midlet.scores );
      midlet.scores.start();
    } // if
    else
    {
      Solitaire.display.setCurrent( Solitaire.canvas );
    } // else
  } // commandAction()

} // NameForm

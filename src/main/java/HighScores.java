import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Global high scores screen. The score server answers with one "score name" line per score,
 * best first, and takes a new score in the same form.
 *
 */
public final class HighScores
  extends Form implements CommandListener, Runnable
{
  private Solitaire midlet;
  private Command   back = new Command( "Back", Command.BACK, 1 );
  public  int       mode;                 // 10 lists the scores, 11 sends the player's score first


  public HighScores( Solitaire midlet )
  {
    super( "GLOBAL SCORECARD" );
    this.midlet = midlet;
    addCommand( back );
    setCommandListener( this );
  } // HighScores()


  /**
   * Fetch the scores in a thread of its own
   */
  public final void start()
  {
    deleteAll();
    append( "CONNECTING..." );
    new Thread( this ).start();
  } // start()


  public final void run()
  {
    try
    {
      HttpConnection c = (HttpConnection) Connector.open( midlet.getAppProperty( "Score-Server" ) );
      if( mode == 11 )
      {
        c.setRequestMethod( HttpConnection.POST );
        OutputStream out = c.openOutputStream();
        out.write( ( midlet.board.score + " " + midlet.nameForm.playerName ).getBytes( "UTF-8" ) );
        out.close();
      } // if

      InputStream in = c.openInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for( int b = in.read(); b != -1; b = in.read() ) body.write( b );
      in.close();
      c.close();

      deleteAll();
      String text = new String( body.toByteArray(), "UTF-8" );
      int rank = 1;
      for( int start = 0, end; start < text.length(); start = end + 1, rank++ )
      {
        end = text.indexOf( '\n', start );
        if( end == -1 ) end = text.length();
        String line = text.substring( start, end );
        int space = line.indexOf( ' ' );
        append( rank + ". " + line.substring( space + 1 ) + "  " + line.substring( 0, space ) + "\n" );
      } // for
    } // try
    catch( Exception ex )
    {
      deleteAll();
      append( "CAN NOT CONNECT TO THE SCORE SERVER." );
    } // catch
  } // run()


  public final void commandAction( Command c, Displayable d )
  {
    Solitaire.display.setCurrent( Solitaire.canvas );
  } // commandAction()

} // HighScores

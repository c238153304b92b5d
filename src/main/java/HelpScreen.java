/**
 * Help doc screen
 *
 */
public final class HelpScreen
{
  public HelpScreen( Solitaire midlet )
  {
  } // HelpScreen()

} // HelpScreen

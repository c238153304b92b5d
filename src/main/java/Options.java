/**
 * Game options screen
 *
 */
public final class Options
{
  public Options( Solitaire midlet )
  {
  } // Options()

} // Options

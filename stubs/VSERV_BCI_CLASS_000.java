import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's class of this name. The real SDK shows an ad when the game ends; this
 * one shows none and only ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000
{
  private MIDlet midlet;

  public VSERV_BCI_CLASS_000( MIDlet midlet )
  {
    this.midlet = midlet;
  }

  public void showAtEnd()
  {
    midlet.notifyDestroyed();
  }
}

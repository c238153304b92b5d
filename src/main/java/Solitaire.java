import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Solitaire
  extends MIDlet implements PlayerListener
{
  private String         storeName;           // name of the record store used for saving

  // Store
  public GameBoard    board;          // handle to current game

  // Game Screens
  private static Solitaire instance;            // handle to this object
  public static Display   display;               // display
  public static SpiderCanvas canvas;              // primary canvas
  public static Graphics  graphics;

  // Other Screens
  public Options      options;            // options screen
  public HighScores   scores;             // high scores screen
  public HelpScreen   help;               // help doc screen
  public NameForm     nameForm;           // player name form
  public String       state             = "0";// game state
  
  // Text Values
  public String       gameName          = "spidersolitaire"; // name of game
  public String       platformId        = "N60";             // Platform ID specific to platform MIDlet is deployed on
  public String       separators;         // separator string
  
  // Player for the Music
  private static Player player;


  /**
   * Constructor
   */
  public Solitaire()
  {
     // create high scores and game options objects
     options    = new Options( this );
     scores     = new HighScores( this );
     help       = new HelpScreen( this );
     nameForm   = new NameForm( this );

     // set separator value
     separators = "::::::";
  } // Solitaire()


   /*
    * Start MIDlet by showing the game canvas
    */
   public final void startApp()
   {
     try
     {   
        instance = this;
        // startApp runs again on every resume after pauseApp; the null check means the canvas is
        // built and started only on the first call, while instance is refreshed each time.
        if( display == null )
        {
            display    = Display.getDisplay( this );
            canvas     = new SpiderCanvas( this ) ;
            canvas.setFullScreenMode( true ) ;
            canvas.initLayout() ;
            ( SpiderCanvas.gameThread = new Thread( canvas ) ).start() ;
            display.setCurrent( canvas );
        }
     } // try
     catch( Exception ex ) { System.out.println( "start up exception." + ex ); }
   } // startApp()


   public final void pauseApp()
   {
     // Progress is written whenever the platform pauses the MIDlet.
     saveGame();
   } // pauseApp()


   public final void destroyApp( boolean un_cond )
   {
     // Progress is also written on shutdown, whether or not un_cond is set.
     saveGame();
   } // destroyApp()


   public final void saveGame() 
   {
     // No game yet means there is nothing to write.
     if (board == null) return;
   
     try 
     {
       byte[] dt = board.serializeState();
       RecordStore rs = RecordStore.openRecordStore(gameName, true);
           
       if (rs.getNumRecords() < 1) 
       {
         rs.addRecord(dt, 0, dt.length);
       } // if
       else
       {
         // Overwrites the record with the most recently issued ID, so the store keeps one save
         // slot.
         rs.setRecord((rs.getNextRecordID() - 1), dt, 0, dt.length); 
       } // else
           
       rs.closeRecordStore();
     } // try
     catch (Exception ignored ) {}
   } // saveGame()


   /**
    * Method to start the background music, looping forever
    */
   public static void playMusic()
   {
     try
     {
        // do nothing if the music is already playing
        if ((player != null) && (player.getState() == Player.STARTED)) return;
        // Relies on instance, so startApp must have run before music starts.
        player = Manager.createPlayer(instance.getClass().getResourceAsStream("/bgsound.mid"), "audio/midi");
        player.realize();
        player.prefetch();
        player.addPlayerListener(instance);
        // A loop count of -1 repeats the track indefinitely.
        player.setLoopCount( -1 );

        VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");  // set their volume
        // Volume control is optional on a device; when present, 100 is the top of its 0 to 100
        // range.
        if (vc != null) vc.setLevel(100);
        player.start();
     } // try
     catch (Exception e) 
     {
        // Releases a half-built player. If createPlayer itself threw, player may be null; the
        // error from close is ignored.
        try { player.close(); } catch (Exception ignored) {}
     } // catch
   } // playMusic()


   /**
    * Method to stop the music
    */
   public static void stopMusic()
   {
      if (player != null) 
      {
         // Each release step has its own try, so one failure does not skip the rest.
         try { player.stop(); } catch (Exception ignored) { }
         try { player.deallocate(); } catch (Exception ignored) { }
         try { player.close(); } catch (Exception ignored) { }
         // Clearing the field lets the next playMusic build a fresh player.
         player = null;
      } // if
   } // stopMusic()
   
   
   /**
    * Required by PlayerListener; all player events are ignored.
    */
   public final void playerUpdate(Player plr, String event, Object eventData)
   {
   } // playerUpdate()

} 
// Solitaire

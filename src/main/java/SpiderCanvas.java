/*
 * Drives every screen of a Spider Solitaire MIDlet on one full-screen canvas: loading bars, logo
 * and splash, the main menu, text pages, the score list, yes/no prompts, the game board and a
 * scrollable warning box. The integer screenCoord selects what paint draws. keyPressed,
 * handleSelect and handleBack move between screens by changing it and calling repaint. run,
 * started on gameThread, loads the fonts and images, then repaints about every 70 ms until
 * gameThread stops naming the running thread. Timers from scheduleSplash step from loading to logo
 * to splash and then clear busy, so keys are accepted. While inputLocked is set, keys go to
 * GameBoard instead of the menu logic.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpiderCanvas extends Canvas implements Runnable
{
  /**
   * The run loop keeps going only while this static field refers to the thread executing it;
   * stopThread sets it to null, and the loop returns at its next check.
   */
  public static Thread gameThread;
   /**
    * Fonts built in run. drawFontText maps fontType 1 to font, 2 to hifont, 4 to tipFont and 5 to
    * miniFont. They stay null if image loading fails before they are built.
    */
   public BitmapFont font;
   public BitmapFont hifont;
   public BitmapFont tipFont;
   public BitmapFont miniFont;
   private Image nwfontImage;
   private Image hifontImage;
   private Image fontImage;
   /**
    * Set to the board score after the submit prompt's NO path attempts to save it.
    */
   public int lastScore;
  /**
   * When true, the loading-bar screen skips startNewGame, and BACK on the quit prompt returns to
   * the win screen instead of the menu; each of those uses clears it again.
   */
  private boolean scoreStored=false;
  /**
   * Paged text shown by screens 23, 24, 26 and 27. It is replaced each time one of those screens
   * is entered, and UP/DOWN scroll it.
   */
  private TextPage instructionsPage;
  private String[] msgLines=null;
  Image arrowImage=null;
  public GameBoard gameBoard ;
  public Image backGround;
  private Image imgLoad;
  private Image warningImage;
  public Image pointer=null;
    /**
     * Values 0 to 6 are the highlighted main-menu row. Other values name screens: 10 game, 12 and
     * 25 quit prompts, 13 win delay, 14 win, 15 warning, 16 new-game prompt, 20 loading bar, 21
     * mode select, 22 scores, 23 instructions, 24 about, 26 global-score note, 27 submit prompt,
     * 99 splash, 111 loading, 112 logo.
     */
    public int screenCoord = 10;
    /**
     * paint sets this to 1 on the warning screen, and 1 is the only case its inner switch handles.
     */
    private int messageType;
    /**
     * Per-screen frame count. It drives the bar on screens 20 (0 to 10) and 111 (0 to 20) and the
     * 20-frame delay on screen 13, and it is reset when those screens hand over.
     */
    public int frameCounter = 0;
    // while set, keys go straight to the game board
    public boolean inputLocked = false;
    private int[] stackCards = null;
    // keys are ignored until the splash sequence has finished
    private boolean busy = true;
  private int vertGap = 20;
  private int horizGap = 13;
  private int menuYShift = 130;
  private int menuTextHeight = 136;
  /**
   * centerX, centerY, screenWidth and screenHeight are recomputed at the start of every paint from
   * the overridden getWidth and getHeight.
   */
  private int centerY;
  private int centerX;
  public int screenHeight;
  public int screenWidth;
    public static SpiderCanvas instance = null;
  public Solitaire midlet;
  /**
   * Replaced by tipFont.charHeight once the fonts load; the loading-bar geometry subtracts it from
   * the screen height.
   */
  private int margin=15;
  /**
   * Difficulty choice, 1 or 2. handleBack on the mode screen toggles it, paint shows
   * MenuStrings.modes at index selectedOption - 1, and startNewGame copies it to the board.
   */
  private int selectedOption=1;
    private int[] menuFontWidths={10,10,9,10,9,9,10,10,7,9,9,8,11,10,9,9,10,9,9,10,9,9,12,10,9,9,10,7,
      9,9,9,9,10,9,9,10,9,9,5,6,5,5,6,11,11,11,6,7,12,8,5,6,8,10,6,10,9,15,8,8,8,8};
    private int[] textFontWidths={7,7,7,7,7,7,7,7,6,7,7,6,8,8,7,7,7,7,7,6,7,7,9,7,7,7,7,5,7,7,7,7,7,7,7,7,7,7,4,4,4,4,4,9,7,9,5,5,9,6,4,4,6,7,5,7,7,12};
    /**
     * Scroll window over the warning lines: rows firstItemShown up to but not including
     * lastItemShown are drawn, so numShown rows show at once; scrollUp and scrollDown move both
     * ends together.
     */
    private int numLines = MenuStrings.warningLines.length;
    private int numShown = 2;
    private int lastItemShown =2;
    private int firstItemShown = 0;
    /**
     * Toggled by menu row 2. When false, that row shows MenuStrings.altItems[2], and startNewGame
     * stops the music instead of playing it.
     */
    public boolean musicOn=false;
    /**
     * Set when play is left by BACK or by the canvas being hidden. Menu rows 0, 1 and 5 then show
     * altItems, row 0 resumes the game, and row 5 opens the quit prompt.
     */
    private boolean gamePaused=false;
    private int softKeyMargin = 17;
  /**
   * Static and recomputed in every paint as two sevenths of the height plus 11; for example, a
   * 320-pixel height gives 640 / 7 = 91, plus 11, so 102.
   */
  private static int titleY = 20;
    /**
     * Set by hideNotify when the canvas is hidden during play, so that showNotify reopens on the
     * paused menu.
     */
    private boolean backPossible = false;

  /**
   * Starts on screen 111, the loading screen, and publishes this canvas through the static
   * instance field that paint and initLayout read sizes from.
   */
  public SpiderCanvas(Solitaire solitaire)
  {
    setFullScreenMode(true);
    this.midlet = solitaire;
    Display.getDisplay(this.midlet);
    this.screenCoord = 111;
    instance = this;
    this.stackCards = new int[13];
    for (int k = 0; k < 13; k++) this.stackCards[k] = 0;
  }

      /**
       * Loads the menu background. A load failure leaves backGround null, in which case getWidth
       * and getHeight fall back to the real canvas size.
       */
      public final void initLayout()
      {
          try
		{
			backGround=Image.createImage("/menu.png");

		}catch(Exception e){}
          // getWidth and getHeight are overridden below, so once the background loads these become
          // the background image's size, not the canvas size.
          screenHeight = instance.getHeight();
          screenWidth = instance.getWidth();
          centerY = screenHeight >> 1;
          centerX = screenWidth >> 1;
      }

  private static void stopThread()
  {
    gameThread = null;
  }

  /**
   * Loads every font and image once, then runs the frame loop. Each repaint lets paint advance its
   * timed screens, such as the loading bars that bump frameCounter and request another repaint.
   */
  public final void run()
  {
          try
          {
              // Requests a paint first, so the loading screen can show while the images below are
              // read.
              repaint();
              this.fontImage = Image.createImage("/textFont.png");
              System.out.println("---1");
              nwfontImage = Image.createImage("/menuFont2.png");
              hifontImage = Image.createImage("/menuFont1.png");
              System.out.println("---2");
              // Both menu fonts share menuFontWidths and differ only in glyph image. The two tip
              // fonts share one image as well.
              this.font = new BitmapFont(10, 15, menuFontWidths, nwfontImage);
              this.hifont = new BitmapFont(10, 15, menuFontWidths, hifontImage);
              this.tipFont = new BitmapFont(7,12, textFontWidths, this.fontImage);
              this.miniFont = new BitmapFont(7,12, textFontWidths, this.fontImage);
              // Only the two menu fonts get spaceDivisor 2; the tip and mini fonts keep
              // BitmapFont's own value.
              this.font.spaceDivisor=2;
              this.hifont.spaceDivisor=2;
              pointer=Image.createImage("/pointer.png");
              Image.createImage("/splash.png");
              warningImage=Image.createImage("/warning.png");
              Image.createImage("/icon.png");
              arrowImage=Image.createImage("/arrow.png");
              Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
              Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
              // The tip font's glyph height replaces the default margin of 15 used in the
              // loading-bar layout.
              margin=tipFont.charHeight;
          } catch (IOException e) {
              // An IOException stops loading at the failing image, so every field after it stays
              // null, but the frame loop below still starts.
              System.out.println("Unable to locate or read the png file" + e); }
      try {
          Thread thread = Thread.currentThread();
          while (true) {
              // The thread identity is checked before and after reading the clock, so clearing
              // gameThread ends the loop without drawing another frame.
              if (gameThread != thread) {
                  return;
              }
              long l1 = System.currentTimeMillis();
              if (gameThread != thread) {
                  return;
              }
              repaint();
              serviceRepaints();
              // aim for one frame every 70 ms
              if ((l1 += 70L - System.currentTimeMillis()) > 0L) {
                  // wait must hold this object's monitor; here it is only a timed sleep, since
                  // nothing shown calls notify.
                  synchronized (this) {
                      wait(l1);
                  }
              }
              else {
                Thread.yield();
              }
          }
      }catch (Exception e) {
      }
  }

  public final void paint(Graphics g)
  {

       screenHeight = instance.getHeight();
          screenWidth = instance.getWidth();
          centerY = screenHeight >> 1;
          centerX = screenWidth >> 1;
          // The title row and the menu geometry follow the current size, so every screen re-lays
          // itself out on each frame.
          titleY = (screenHeight * 2) / 7 + 11;
          menuTextHeight = (screenHeight - margin * 2) - vertGap /  2 ;
          menuYShift = menuTextHeight - vertGap / 5;
      Solitaire.graphics = g;
      // Resets any translation and widens the clip to the full view, so a clip left by drawClipped
      // or the board on the previous frame does not hide this frame.
      Solitaire.graphics.translate(-Solitaire.graphics.getTranslateX(),
          -Solitaire.graphics.getTranslateY());
      Solitaire.graphics.setClip(0, 0, getWidth(),
          getHeight());
      switch (this.screenCoord)
      {
          case 12:
              clearScreen(g);
              g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
              // TextPage wraps the prompt into lines; each line is centred and stacked from
              // mid-screen, two pixels apart beyond the glyph height.
              this.msgLines = new TextPage(this, this.tipFont, "DO YOU WANT TO QUIT THE GAME?").getLines();
              for (int count = 0; count < this.msgLines.length; count++)
                  drawFontText(4, g, this.msgLines[count],
                      (screenWidth - this.tipFont.stringWidth(this.msgLines[count])) / 2,
                      screenHeight / 2 + (this.tipFont.charHeight + 2) * count);

              drawFontText(4, g, "YES",
                  softKeyMargin,
                  screenHeight -this.tipFont.getHeight());
              drawFontText(4, g, "NO", screenWidth -
                  this.tipFont.stringWidth("NO") - softKeyMargin,
                  screenHeight -
                  this.tipFont.getHeight());
              return;
          case 16:
              // The board is drawn behind this prompt, so the game stays visible while it asks.
              this.gameBoard.paint(g);
              this.msgLines = new TextPage(this, this.tipFont, "DO YOU WANT TO CREATE NEW GAME?").getLines();
              for (int count = 0; count < this.msgLines.length; count++)  {
                  // Centring here estimates a line's width as its character count times
                  // spaceWidth, not with stringWidth.
                  drawFontText(4, g, this.msgLines[count],
                      (screenWidth - this.msgLines[count].length() * this.tipFont.spaceWidth) / 2,
                      screenHeight * 2 / 3 + (this.tipFont.charHeight + 2) * count);
                  }
                  drawFontText(5, g, "YES",
                      1,
                      screenHeight - this.miniFont.charHeight);
                  drawFontText(5, g, "NO", screenWidth -
                      this.miniFont.stringWidth("NO") - 1,
                      screenHeight -
                      this.miniFont.charHeight);
                  return;
              case 24:
                  clearScreen(g);
                  g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
                  drawFontText(2, g, "ABOUT",
                      (screenWidth - this.font.stringWidth("ABOUT")) / 2,
                      titleY - 4);
                  this.instructionsPage.paint(g);
                  return;

          case 22:
              clearScreen(g);
              g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
              drawFontText(2, g, "SCORE"
                  , (screenWidth - this.font.stringWidth("SCORE")) / 2,
                   titleY - 4);
              // The score list is reloaded from storage on every paint of this screen.
              ScoreStore store = new ScoreStore();

              String[][] scores;
              if (((scores = store.loadScores()) == null) || (scores.length == 0)) {
                  drawFontText(4, g, "EMPTY",
                      (screenWidth - this.tipFont.stringWidth("EMPTY")) / 2,
                      screenHeight >> 1);
                  return;
              }
              // best score is stored last, so list from the end
              for (int rank = 1; rank <= scores.length; rank++) {
                  // Rank 1 is the last stored entry. With charHeight 12 on a 320-high
                  // screen, rows start at 106 + 36 = 142 and step by 15.
                  drawFontText(4, g, scores[(scores.length - rank)][0],
                      (screenWidth - this.tipFont.stringWidth(scores[(scores.length - rank)][0])) / 2,
                      instance.getHeight() / 3 + this.tipFont.charHeight * 3 + (this.tipFont.charHeight + 3) * (rank - 1));

                  // Column 1, the value parsed as a number in handleBack, is right-aligned eight
                  // space-widths in from the right edge, while the rank sits eight space-widths in
                  // from the left.
                  drawFontText(4, g, scores[(scores.length - rank)][1],
                      screenWidth - this.tipFont.spaceWidth * 8 - this.tipFont.stringWidth(scores[(scores.length - rank)][1]),
                      instance.getHeight() / 3 + this.tipFont.charHeight * 3 + (this.tipFont.charHeight + 3) * (rank - 1));

                  drawFontText(4, g, " " + rank,
                      this.tipFont.spaceWidth * 8,
                       instance.getHeight() / 3 + this.tipFont.charHeight * 3 + (this.tipFont.charHeight + 3) * (rank - 1));
              }
              return;
          case 23:
              clearScreen(g);
              g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
              drawFontText(2, g, "INSTRUCTIONS",
                  (screenWidth - this.font.stringWidth("INSTRUCTIONS")) / 2,
                  titleY - 4);
              this.instructionsPage.paint(g);
              return;
          case 20:
              // The box is half the width and a third of the height above the margin; for example,
              // a 240 by 320 view with margin 12 gives a 120 by 102 box at (60, 103).
              int i_pw = screenWidth / 2;
              int i_ph = (screenHeight - this.margin) / 3;
              int i_px = (screenWidth - i_pw) / 2;
              int i_py = (screenHeight - this.margin) / 2 - i_ph / 2;
              // For frames 0 to 10, each paint draws the bar at frameCounter/10 full, adds one and
              // requests another paint, so the animation advances by repaint alone. With i_pw 120,
              // the inner bar is 112 wide, and frame 5 fills 56 pixels.
              if(this.frameCounter < 11){
                g.setColor(0x00,0x00,0x00);
                g.fillRect(i_px -2,i_py-2,i_pw+4,i_ph+4);
                g.setColor(0x00,0x66,0x00);
                g.fillRect(i_px ,i_py,i_pw,i_ph);

                g.setColor(0xFF, 0xFF, 0xC8);

                g.drawRect(i_px + 3, i_py + i_ph / 2, i_pw - 6, 8);
                g.setColor(0xFF, 0x00, 0x00);
                g.fillRect(i_px +4, i_py + i_ph / 2 + 2, (i_pw - 8) * this.frameCounter / 10, 6);
                drawFontText(4, g, "LOADING...",
                    i_px + 5,
                    i_py + i_ph / 4);

                this.frameCounter += 1;
                repaint();

                break;
              }
             // On frame 11 the bar is drawn full, a new game starts unless scoreStored is set, and
             // control moves to the game screen with frameCounter cleared for later screens.
             g.setColor(0xFF, 0x00, 0x00);
            g.fillRect(i_px +4, i_py + i_ph / 2 + 2, (i_pw - 8), 6);

              if (this.scoreStored) { this.scoreStored = false; } else {
                  startNewGame();
              }
              this.screenCoord = 10;
              this.frameCounter = 0;
              repaint();
              break;
          case 21:
              clearScreen(g);
              g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
              drawFontText(2, g, "SELECT MODE",
                  (screenWidth - this.font.stringWidth("SELECT MODE")) / 2,
                  titleY-4);
              // MenuStrings.modes is indexed from 0, hence the minus one on the 1-based option.
              drawFontText(4, g, MenuStrings.modes[(this.selectedOption - 1)],
                  (screenWidth - this.tipFont.stringWidth(MenuStrings.modes[(this.selectedOption - 1)])) / 2,
                  screenHeight>>1);


              drawFontText(4, g, "CONTINUE",
                  softKeyMargin,
                  screenHeight -this.tipFont.getHeight());
              drawFontText(4, g, "CHANGE", screenWidth -
                  this.tipFont.stringWidth("CHANGE") - softKeyMargin,
                  screenHeight -
                  this.tipFont.getHeight());
              return;
          case 25:
              clearScreen(g);
              g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
              this.msgLines = new TextPage(this, this.tipFont, "WANNA TO QUIT?").getLines();
              for (int count = 0; count < this.msgLines.length; count++)
                  drawFontText(4, g, this.msgLines[count],
                      (screenWidth - this.tipFont.stringWidth(this.msgLines[count])) / 2, screenHeight / 2 + (this.tipFont.charHeight + 2) * count);

              drawFontText(4, g, "YES",
                  softKeyMargin,
                  screenHeight -this.tipFont.getHeight());
              drawFontText(4, g, "NO",
                  screenWidth - this.tipFont.stringWidth("NO") -
                  softKeyMargin,
                  screenHeight - this.tipFont.getHeight());
              return;

          case 14:
              clearScreen(g);
              // Resets the counter left by screen 13 and unlocks input, so keys reach
              // handleSelect, which leads on to the submit prompt 27.
              this.frameCounter = 0;
              this.inputLocked = false;
              g.setClip(0, 0, screenWidth, screenHeight);
              g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
              drawFontText(2, g, "CONGRATULATIONS",
                  (screenWidth - this.font.stringWidth("CONGRATULATIONS")) / 2,
                  (screenHeight -this.font.charHeight) / 2);
              drawFontText(2, g, "YOU WIN",
                  (screenWidth - this.font.stringWidth("YOU WIN")) / 2,
                  (screenHeight -this.font.charHeight) / 2 + this.font.charHeight * 2);

              drawFontText(4, g, "YOUR SCORE: " + this.gameBoard.score,
                  (screenWidth - this.tipFont.stringWidth("YOUR SCORE: " + this.gameBoard.score)) / 2 ,
                  (screenHeight -this.tipFont.charHeight) / 2 + this.font.charHeight * 2 + this.tipFont.charHeight * 2);

              drawFontText(5, g, "MENU", screenWidth - this.miniFont.stringWidth("MENU") -
                  softKeyMargin, screenHeight -
                  this.tipFont.getHeight());
              break;
              case 13:
              // Screen 10 switches here when the board reports GameBoard.isDisabled(). The board
              // keeps being drawn for 20 more frames before the win screen 14 takes over.
              if (this.frameCounter < 20) {
                  this.gameBoard.paint(g);
                  this.frameCounter += 1;
                  repaint();
              }
              else {
                  this.screenCoord = 14;
                  this.frameCounter = 0;
                  repaint();
              }
            break;


        case 27:
          clearScreen(g);
          g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);

          // instructionsPage holds the submit text set when leaving the win screen. YES opens the
          // name form through handleSelect, and NO runs the score save in handleBack.
          this.instructionsPage.paint(g);
          drawFontText(4, g, "YES",
                  softKeyMargin, screenHeight-this.tipFont.getHeight());
          drawFontText(4, g, "NO",
                 screenWidth -
                  this.tipFont.stringWidth("NO") - softKeyMargin,
               screenHeight-this.tipFont.getHeight());
          break;

        case 26:
          clearScreen(g);
          g.drawImage(backGround,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
          drawFontText(2, g, "GLOBAL SCORECARD",
              (screenWidth - this.font.stringWidth("GLOBAL SCORECARD")) / 2,
              titleY - 4);
          this.instructionsPage.paint(g);
          drawFontText(4, g, "CONTINUE",
              softKeyMargin,
              screenHeight -this.tipFont.getHeight());
          drawFontText(4, g, "BACK", screenWidth -
              this.tipFont.stringWidth("BACK") - softKeyMargin,
              screenHeight -
              this.tipFont.getHeight());

          break;

      case 99:
          clearScreen(g);
          Image tempImage1=null;
          try {

                g.setClip(0, 0, screenWidth, screenHeight);
                // The splash image is read again on every paint of this screen.
                tempImage1 = Image.createImage("/splash.png");
                g.drawImage(tempImage1, instance.getWidth() >> 1, (instance.getHeight()) >> 1, Graphics.HCENTER | Graphics.VCENTER);
          }catch(Exception e){
          }
          // Each paint here schedules another mode-3 timer. The first one to fire clears busy, and
          // from then on any key leaves the splash for menu row 0.
          showSplash(1, 3);
          break;
    case 10: this.gameBoard.paint(g);
      // The clip is narrowed to the arrow's own rectangle in the bottom-right corner before
      // drawing it.
      g.setClip(screenWidth-arrowImage.getWidth(), instance.getHeight()-arrowImage.getHeight(), arrowImage.getWidth(), arrowImage.getHeight());
      g.drawImage(arrowImage,screenWidth-arrowImage.getWidth(), instance.getHeight()-arrowImage.getHeight(), Graphics.TOP|Graphics.LEFT);

      drawFontText(5, g, "DEAL AGAIN", 1, screenHeight - this.miniFont.charHeight);
      // Returning here skips the rest of paint; the next frame draws screen 13.
      if (GameBoard.isDisabled()) { this.screenCoord = 13;
      return; }
      break;
    case 15:
           clearScreen(g);
          // The board's back buffer becomes the backdrop, so the warning appears over the frozen
          // game.
          g.drawImage(this.gameBoard.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
          messageType = 1;
          inputLocked = false;
          // i_tx and i_ty give the text origin inside the centred warning image; each drawn line
          // moves i_ty down by one glyph height.
          int i_tx=(screenWidth-warningImage.getWidth())/2+warningImage.getWidth()/8+1;
          int i_ty=(screenHeight-warningImage.getHeight()/2)/2+(warningImage.getHeight()-tipFont.charHeight)/2-5;
          g.drawImage(warningImage,(screenWidth-warningImage.getWidth())/2,(screenHeight-warningImage.getHeight())/2,Graphics.TOP|Graphics.LEFT);
          int i_top = i_ty;
           switch(messageType) {
          case 1:this.msgLines=MenuStrings.warningLines;

          // Only rows firstItemShown to lastItemShown - 1 are drawn, which is numShown rows at a
          // time.
          for(int count = firstItemShown; count < this.lastItemShown; count++) {

              drawFontText(5, g, msgLines[count], i_tx + (this.warningImage.getWidth() - this.tipFont.stringWidth(this.msgLines[count])) / 2+2, i_ty);
              i_ty += this.tipFont.charHeight;
             }
             break;
          }
          // i_top keeps the first row's y, and i_ty ends below the last row; both move up two
          // pixels to place the scroll marks.
          i_top-=2;
          i_ty-=2;

          // scroll arrows when the warning text does not fit
          if(numLines>numShown) {
              if(lastItemShown==numShown) {
                  // drawClipped shows a 7 by 4 cell of pointer.png. Offset (0,4) is drawn below
                  // the text when later lines are hidden, offset (7,0) above it when earlier lines
                  // are hidden, and both when lines are hidden on each side.
                  drawClipped(g, pointer,this.getWidth()-((screenWidth-warningImage.getWidth())/2)-8,i_ty,7,4,0,4);
              }
              else if(lastItemShown==numLines ){
                 drawClipped(g, pointer,this.getWidth()-((screenWidth-warningImage.getWidth())/2)-8,i_top,7,4,7,0);
              }
              else {
              drawClipped(g, pointer,this.getWidth()-((screenWidth-warningImage.getWidth())/2)-8,i_top,7,4,7,0);
              drawClipped(g, pointer,this.getWidth()-((screenWidth-warningImage.getWidth())/2)-8,i_ty,7,4,0,4);
              }
          }
          // The continue hint is wrapped by TextPage and drawn as a block ending ten pixels above
          // the bottom edge.
          String[] presstext = new TextPage(this, tipFont, "PRESS 5/JOYSTICK TO CONTINUE").getLines();
          for(int p=0; p<presstext.length; p++)
              {
                  drawFontText(5, g, presstext[p], (this.getWidth() - tipFont.stringWidth(presstext[p])) / 2, this.getHeight() - (presstext.length * tipFont.charHeight)-10 + tipFont.charHeight * p);
              }
          break;
      case 111:
          try{

              g.setColor(255,255,255);
              g.fillRect(0,0,screenWidth,screenHeight);
              g.setClip(0, 0, screenWidth, screenHeight);
              imgLoad=null;
              imgLoad = Image.createImage("/loading.png");
              g.drawImage(imgLoad,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);

          }catch(Exception e){
          }
          // The mode-1 timer is scheduled on the first frame only. About 2.5 s later it switches
          // to the logo screen 112 and clears frameCounter.
          if(this.frameCounter == 0){
                  showSplash(1, 1);
          }
          int i_lw = screenWidth / 2;
          // The bar sits at two thirds of the height above the margin plus a third of that again;
          // for example, with 320 and margin 12, i_ly and i_lh are both 205, so the bar frame is
          // at y 273.
          int i_lh = (screenHeight - margin) * 2 / 3;
          int i_lx = (screenWidth - i_lw) / 2;
          int i_ly = (screenHeight - margin) * 2 / 3;
          g.setColor(0, 0, 0);
          g.drawRect(i_lx + 3, i_ly + i_lh / 3, i_lw - 6, 8);
          g.setColor(0xFF, 0x00, 0x00);
          // The bar fills over 20 frames and then holds full until the timer changes screens; at
          // frame 10 it covers half of i_lw - 8.
          g.fillRect(i_lx +4, i_ly + i_lh / 3 + 2, (i_lw - 8) * this.frameCounter / 20, 6);
          if(frameCounter<20)
             frameCounter+=1;

         repaint();

         break;
     case 112:
          try{

                g.setColor(255,255,255);
              g.fillRect(0,0,screenWidth,screenHeight);
              g.setClip(0, 0, screenWidth, screenHeight);
             imgLoad=null;
              imgLoad = Image.createImage("/logo.png");
              g.drawImage(imgLoad,centerX,centerY, Graphics.HCENTER|Graphics.VCENTER);
             }catch(Exception e){
          }

          // Each paint schedules a mode-2 timer, which after 2.5 s switches to the splash screen
          // 99.
          showSplash(1, 2);

          break;
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      // screenCoord itself is the highlighted row. Rows are spaced charHeight + 10 apart, starting
      // 8 pixels below a third of the height; with charHeight 15 and height 320, row 2 is at 106 +
      // 8 + 50 = 164.
      clearScreen(g);
      g.drawImage(this.backGround,centerX,centerY,Graphics.HCENTER|Graphics.VCENTER);
     int menuTop = screenHeight / 3;
      for (int row = 0; row < MenuStrings.items.length; row++)
      {
          int rowOffset = 8 + (this.font.charHeight + 10) * row;
          int fontType=0;
          // The highlighted row uses font (fontType 1), and the others use hifont (fontType 2).
          if (row == this.screenCoord)
          {
              fontType = 1;
          }
         else
          {
              fontType = 2;
          }
        switch (row)
        {
        case 0:
            if(gamePaused)
            {
                drawFontText(fontType, g, MenuStrings.altItems[row], (screenWidth - this.font.stringWidth(MenuStrings.altItems[row])) / 2, menuTop + rowOffset);
            }
            else
            {
                drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
            }
            break;
        case 1:
            if(gamePaused)
            {
                drawFontText(fontType, g, MenuStrings.altItems[row], (screenWidth - this.font.stringWidth(MenuStrings.altItems[row])) / 2, menuTop + rowOffset);
            }
            else
            {
                drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
            }
            break;
        case 2:
            if(!musicOn)
            {
                drawFontText(fontType, g, MenuStrings.altItems[row], (screenWidth - this.font.stringWidth(MenuStrings.altItems[row])) / 2, menuTop + rowOffset);
            }
            else
            {
                drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
            }
            break;
        case 3:
            drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
            break;
        case 4:
            drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
            break;
        case 5:
            if(gamePaused)
            {
                drawFontText(fontType, g, MenuStrings.altItems[row], (screenWidth - this.font.stringWidth(MenuStrings.altItems[row])) / 2, menuTop + rowOffset);
            }
            else
            {
                drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
            }
            break;
        case 6:
            drawFontText(fontType, g, MenuStrings.items[row], (screenWidth - this.font.stringWidth(MenuStrings.items[row])) / 2, menuTop + rowOffset);
        }
      }
    }
  }



  public final void keyRepeated(int keyCode)
  {
  }

    public final void keyPressed(int keyCode) {
        // Keys are ignored until the splash timer of mode 3 clears busy.
        if(busy)
        {
            return;
        }

        if (this.screenCoord == 99) {
            this.screenCoord = 0;
            repaint();
            return;
        }
        // With input locked and a board present, the board gets every key, soft keys included;
        // with no board yet, keys fall through to the menu logic below.
        if ((this.inputLocked) && (this.gameBoard != null)) {
            this.gameBoard.handleKey(keyCode);
            return;
        }
      // The keys 2, 4, 6, 8 and 5 act like UP, LEFT, RIGHT, DOWN and FIRE.
      if ((keyCode != KEY_NUM2) && (getGameAction(keyCode) != UP))
      {
        if ((keyCode != KEY_NUM4) && (getGameAction(keyCode) != LEFT))
        {
          if ((keyCode != KEY_NUM6) && (getGameAction(keyCode) != RIGHT))
          {
            if ((keyCode != KEY_NUM8) && (getGameAction(keyCode) != DOWN))
            {
              if ((keyCode != KEY_NUM5) && (getGameAction(keyCode) != FIRE)) {
                // -6 and -7 are the raw codes matched to the two soft-key labels drawn at the
                // bottom: -6 runs handleSelect, as YES or CONTINUE on the left does, and -7 runs
                // handleBack.
                if (keyCode == -6) {
                  handleSelect(); } else {
                  if (keyCode == -7) {
                    handleBack();
                  }
                }
                return;
              }
              handleSelect();
            } else {
              if (!this.inputLocked)
              {
                  // On text-page screens, DOWN scrolls the page, while on the menu it moves the
                  // highlight.
                  if ((this.screenCoord == 23) || (this.screenCoord == 24) || (this.screenCoord == 27) ||(this.screenCoord == 26))
                {
                  this.instructionsPage.scrollDown();
                }
                else if ((this.screenCoord >= 0) && (this.screenCoord <= 6)) {
                  // Moving past row 6 wraps to row 0: 6 + 1 gives 7, which the next line turns
                  // into 0.
                  if (this.screenCoord != 7) this.screenCoord += 1;
                  if (this.screenCoord == 7) this.screenCoord = 0;

                } else if (this.screenCoord == 15) {
                  scrollDown();
                  repaint();
                }
              }
              repaint();
            }
          }
          else {
            // RIGHT also advances the menu highlight with the same 6-to-0 wrap.
            if ((!this.inputLocked) && (this.screenCoord >= 0) && (this.screenCoord <= 6))
            {
                if (this.screenCoord != 7) this.screenCoord += 1;
                if (this.screenCoord == 7) { this.screenCoord = 0;
              }
            }

            repaint();
          }
        }
        else
        {
            if ((!this.inputLocked) && (this.screenCoord >= 0) && (this.screenCoord <= 6))
          {
              // LEFT moves the highlight up, and row 0 wraps to row 6.
              if (this.screenCoord != -1) this.screenCoord -= 1;
              if (this.screenCoord == -1) { this.screenCoord = 6;
            }
          }

          repaint();
        }
      }
      else
      {
          if (!this.inputLocked)
        {
            if ((this.screenCoord == 23) || (this.screenCoord == 24) || (this.screenCoord == 27) || (this.screenCoord == 26))
          {
            this.instructionsPage.scrollUp();
            repaint();
          }
          else if ((this.screenCoord >= 0) && (this.screenCoord <= 6)) {
              // UP moves the highlight up with the same 0-to-6 wrap; on the warning screen it
              // scrolls the text instead.
              if (this.screenCoord != -1) this.screenCoord -= 1;
              if (this.screenCoord == -1) this.screenCoord = 6;

          } else if (this.screenCoord == 15) {
              scrollUp();
              repaint();
          }
        }

        repaint();
      }
    }


  public final void keyReleased(int keyCode)
  {
  }

  /**
   * Acts on the current screen: menu rows open their screens, and prompts take their YES path.
   * Most branches finish with repaint, so the change shows on the next frame.
   */
  private void handleSelect()
  {
      if (this.screenCoord == 0)
      {
          // Row 0 resumes a paused game, restarting music if it is on. Otherwise it opens mode
          // selection.
          if (this.gamePaused)
          {
              if(this.musicOn){
                  Solitaire.playMusic();
              }
              this.gamePaused = false;
              this.inputLocked = true;
              this.screenCoord = 10;
          }

          else this.screenCoord = 21;
          repaint();
      }
      else if (this.screenCoord == 1)
      {
          this.screenCoord = 23;
          this.instructionsPage = new TextPage(this, this.tipFont, "Playing Instructions:" +
                  "The objective of the game is to remove all of the cards from the ten stacks at the top of the window in the fewest number of moves. You can move the cards from one column to another until you line up a suit of cards in order from king to ace. When you line up a complete suit, those cards are removed" +
                "\n1.You begin with ten stacks of cards, each with one card facing up, are dealt. The remaining cards are placed in five stacks in the bottom right corner of the window and are used when you deal a new row." +
                "\n2.You can move a card from the bottom of a stack to an empty stack." +
                  "You can move a card from the bottom of a stack to a card with the next highest value, regardless of suit or color." +
                "You can move a set of cards all of the same suit, and in order, as if they were one card." +
                "\n3.To deal a new row of cards, click Deal, or click on a  stack of cards below.There must be at least one card in each stack before you can deal a new row of cards."+
                "\nScoring:" +
                "\nYou begin each game of Spider Solitaire with 500 points. You can increase or decrease your score based on these rules: " +
                "\n1.Each time you move a card, you lose one point." +
                "\n2.Each time you line up an entire suit in order from king to ace, the suit is removed from the playing area, and you get 100 points.");
          repaint();
      }
      else if (this.screenCoord == 2)
      {
          // Flips the music flag only; the menu label follows on the next paint, and playback
          // changes when a game starts or resumes.
          if(this.musicOn)this.musicOn=false;
          else this.musicOn=true;
          repaint();
      }
      else if (this.screenCoord == 3)
      {
          this.screenCoord = 22;
            repaint();
      }
      else if (this.screenCoord == 4)
      {
        this.screenCoord = 26;
        this.instructionsPage = new TextPage(this, this.tipFont, "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility.");

        repaint();
      }
      else if (this.screenCoord == 26)
      {
          // Hands the display to midlet.scores after setting its mode to 10 and starting it.
          midlet.scores.mode=10;
          Solitaire.display.setCurrent(midlet.scores);
          midlet.scores.start();
          repaint();
      }
     else if (this.screenCoord == 27)
      {
          Solitaire.display.setCurrent(midlet.nameForm);

          repaint();
      }
      else if (this.screenCoord == 5)
      {
          if(this.gamePaused) this.screenCoord=12;
          else {
          this.instructionsPage = new TextPage(this, this.tipFont, "DID YOU KNOW THAT FUGU IS A FATAL DELICACY? NOW EXPERIENCE THE SAME HEART POUNDING YET  DELICIOUSLY PREPARED MENU OF GAMES AT WWW.NORTHWINDGAMES.EXAMPLE. WHAT R U WAITING FOR? GET HOOKED! "+
          "\n-------------------\n" +
          "\nDEVELOPED BY BLUEPEAK STUDIO, SAMPLETOWN, EXAMPLELAND. ALL RIGHTS RESERVED. NOV, 2007.\n"+
                  "CREDITS:\n"+
            "DEVELOPMENT HOUSE - BLUEPEAK STUDIO\n"+
            "PORTING HOUSE - BLUEPEAK STUDIO\n"+
            "PUBLISHED BY - NORTHWIND GAMES\n" +
          "VISIT WWW.BLUEPEAKSTUDIO.EXAMPLE");
             this.screenCoord=24;
         }
          repaint();
      }
      else if (this.screenCoord == 6)
      {

          // Clearing gameThread ends the frame loop before the MIDlet is destroyed.
          stopThread();
          midlet.destroyApp(true);
          (new VSERV_BCI_CLASS_000(midlet)).showAtEnd();
      }
        else if (this.screenCoord == 10)
     {

     }

     else if (this.screenCoord == 25)
      {
          stopThread();
          midlet.destroyApp(true);
          (new VSERV_BCI_CLASS_000(midlet)).showAtEnd();
      }

      else if (this.screenCoord == 21)
      {
       // Input stays locked through the loading bar and into the game, so once the board exists
       // keys reach GameBoard.
       this.inputLocked = true;
       this.screenCoord = 20;
       repaint();

      }
      else if (this.screenCoord == 12)
      {
       // resetMenuState clears gamePaused, so after this the menu offers a new game rather than
       // resuming.
       this.screenCoord = 0;
       resetMenuState();
       repaint();
      }
     else if (this.screenCoord == 22)
     {
         // Each of these text screens returns to the menu row that opened it.
         this.screenCoord=3;
         repaint();
      }
      else if (this.screenCoord == 23)
      {
         this.screenCoord = 1;
         repaint();
      }
      else if (this.screenCoord == 24)
      {
          this.screenCoord=5;
          repaint();
      }

      else if (this.screenCoord == 16)
      {
       // YES on the new-game prompt goes through the loading bar, which calls startNewGame.
       this.inputLocked = true;
       this.screenCoord = 20;
       repaint();
      }
      else if (this.screenCoord == 14)
      {
          if(musicOn)
                  Solitaire.stopMusic();
        // Also clears inputLocked and gamePaused, so the menu does not offer resume.
        resetMenuState();
        this.instructionsPage = new TextPage(this, this.tipFont, "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)");
        this.screenCoord=27;
        inputLocked = false;
        repaint();
      }
      else if (this.screenCoord == 15)
      {
          // Dismissing the warning returns to play with keys routed to the board again.
          this.screenCoord = 10;
          this.inputLocked = true;
       repaint();
      }
  }

  /**
   * Handles the -7 soft key; screens not listed here ignore it.
   */
  private void handleBack()
  {
    // On the game screen, BACK calls resumeGame, which pauses play and opens the menu.
    if (this.screenCoord == 10) { resumeGame(); }
    else if (this.screenCoord == 12) {
      if (this.scoreStored) {
        this.scoreStored = false; this.screenCoord = 14;
      } else {
        this.screenCoord = 0;
      }
      repaint();
    } else if (this.screenCoord == 21) {
            // CHANGE toggles between the two difficulties, 1 and 2.
            if(this.selectedOption==1) {
                this.selectedOption=2; }
            else
            {
                this.selectedOption = 1;
            }
            repaint();
    } else if (this.screenCoord == 25) {
      this.screenCoord = 0;

      repaint();
    }
       else if (this.screenCoord == 26) {
            this.screenCoord = 4;
            repaint();
    } else if (this.screenCoord == 27) {
                    ScoreStore store= new ScoreStore();

                            // When loadScores returns null, nothing is saved, but the screen still
                            // returns to the menu.
                            String[][] scores= store.loadScores();
                            if(scores!=null)
                            {
                                try{
                                    if(scores==null||scores.length==0){
                                        // With an empty store, the score is saved with no entry to
                                        // replace.
                                        new ScoreStore().saveScore(""+gameBoard.score, null, this.midlet.nameForm.playerName);
                                    }
                                    else {
                                        // A save happens when fewer than five entries exist.
                                        // A full list instead replaces scores[0][1], the lowest
                                        // entry given the ascending order the score screen relies
                                        // on, when the score beats it.
                                        if(scores.length<5)
                                        {
                                            new ScoreStore().saveScore(""+gameBoard.score, null, this.midlet.nameForm.playerName);
                                        }
                                        else if(gameBoard.score>Integer.parseInt(scores[0][1]))
                                        {
                                            new ScoreStore().saveScore(""+gameBoard.score, scores[0][1], this.midlet.nameForm.playerName);
                                        }
                                    }
                                    lastScore=gameBoard.score;
                                }catch(Exception e)
                                {
                                    // A failure such as an unparsable stored score is only
                                    // printed, and the flow still goes on to the menu.
                                    e.printStackTrace();
                                }
                            }


                this.screenCoord = 0;
                repaint();

    }

    else if (this.screenCoord == 16) {
      // NO on the new-game prompt returns to the running game with input locked again.
      this.screenCoord = 10;
      this.inputLocked = true;
      repaint();
    }
  }

  public final void hideNotify()
  {
    // Music stops whenever the canvas is hidden. If the game screen was showing, backPossible
    // makes showNotify open the paused menu.
    if(this.musicOn)
       Solitaire.stopMusic();
   if ((this.screenCoord == 10))
         this.backPossible = true;

  }
  public final void showNotify()
  {
       // The pause state is applied only once per hide, because backPossible is cleared here.
       if (this.backPossible)
      {
        this.gamePaused = true; this.backPossible = false; this.inputLocked = false; this.screenCoord = 0;
      }
      repaint();
  }
  private void resetMenuState()
  {
    try
    {
      this.gamePaused = false; this.inputLocked = false; this.selectedOption = 1; } catch (Exception e) {
    }
  }

  /**
   * The previous board's thread is stopped through the static GameBoard.stopThread before a new
   * board replaces it. Difficulty must be set before the board's startNewGame reads it.
   */
  private void startNewGame() {
    if (this.gameBoard != null) GameBoard.stopThread();
    this.gameBoard = null;
    this.gameBoard = new GameBoard(this.midlet, this);
    this.gameBoard.difficulty = this.selectedOption;
    this.gameBoard.startNewGame();
    this.gameBoard.startThread();
    // Music is made to match musicOn, since the flag may have been toggled on the menu.
    if(!this.musicOn)
    {Solitaire.stopMusic();
    }else{Solitaire.playMusic();}
  }

  /**
   * Any fontType other than 1, 2, 4 or 5 draws nothing.
   */
  public final void drawFontText(int fontType, Graphics graphics, String text, int x, int y)
  {
    switch (fontType)
    {
    case 2:
      this.hifont.drawString(graphics, text, x, y);
      break;
    case 1:
        this.font.drawString(graphics, text, x, y);
        break;
      case 4:
          this.tipFont.drawString(graphics, text, x, y);
          break;
      case 5:
      this.miniFont.drawString(graphics, text, x, y);
        break;
    }
  }



  private void showSplash(int currentCount, int mode) {
      // The task fires 2.5 s from now; callers pass a count of 1, so the single run acts at once.
      scheduleSplash(System.currentTimeMillis() + 2500L, currentCount, mode);
  }

  // mode 1 moves on to the logo, mode 2 to the splash, mode 3 enables the keys
  private void scheduleSplash(long when, final int count, final int type) {
      // Timer.schedule takes a Date here, so the absolute millisecond time is wrapped in one.
      Date timeout = Calendar.getInstance().getTime();
      timeout.setTime(when);
      final Timer splashTimer = new Timer();

      // One-shot task. It decrements its own count, and when that reaches zero it cancels its
      // Timer, ending that timer's thread, and changes screenCoord or busy.
      splashTimer.schedule(new TimerTask() {
          public int currentCount;
          private Timer timer;
          private int mode;

          public void run() {
              System.out.println("------SPLASH_HOME-11--" + mode);
              if (mode == 1) {
                  currentCount--;
                  if ((currentCount == 0)) {
                     repaint();
                      timer.cancel();
                      screenCoord = 112;
                      frameCounter=0;
                  }
              } else if (mode == 2) {
                  currentCount--;
                  if ((currentCount == 0)) {
                     repaint();
                      timer.cancel();
                      screenCoord = 99;
                  }
              } else if (mode == 3) {
                  currentCount--;
                  System.out.println("------SPLASH_HOME---");
                  if ((currentCount == 0)) {
                      timer.cancel();
                      busy = false;
                  }
              }
          }

          {
              // The instance initializer copies the final parameters into the task's fields as the
              // task is created.
              this.timer = splashTimer;
              this.mode = type;
              this.currentCount = count;
          }
      }, timeout);

    }




/**
 * Uses super's size, not the overridden one, so the black fill covers the whole canvas even when
 * the background is smaller.
 */
private void clearScreen(Graphics g) {
    g.setClip(0, 0, super.getWidth(), super.getHeight());
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, super.getWidth(), super.getHeight());

}


/**
 * Draws the w by h sub-rectangle of img that starts at (anchor_x, anchor_y) at (x, y), by clipping
 * to that box and shifting the image back; for example, anchors (7,0) show source columns 7 to 13
 * and rows 0 to 3. The clip stays set afterwards.
 */
public static  void drawClipped (Graphics g,
    Image img, int x, int y, int w, int h, int anchor_x, int anchor_y)
  {
    g.setClip (x, y, w, h);
    g.drawImage (img, x - anchor_x, y - anchor_y, 0);

  }

 /**
  * Pauses a running game: music stops, and gamePaused makes the menu offer resume.
  */
 public void resumeGame()
 {
     if(this.musicOn)
       Solitaire.stopMusic();
     this.screenCoord = 0;
     this.inputLocked = false;
     this.gamePaused = true;
     repaint();
 }
 public void showNewGameConfirm()
 {
     // Input is unlocked so the prompt's keys reach handleSelect and handleBack instead of the
     // board.
     this.screenCoord = 16;
     this.inputLocked = false;
     repaint();
 }

  /**
   * Overridden so every layout uses the background image's size once it has loaded; for example, a
   * 240 by 320 background keeps the menus in a 240 by 320 area on a larger canvas.
   */
  public final int getWidth() {
  if (this.backGround != null) {
    return this.backGround.getWidth();
  }
  return super.getWidth();
 }


 public final int getHeight() {
  if ( this.backGround != null) {
    return this.backGround.getHeight();
  }
  return super.getHeight();
 }


/**
 * Moves the warning window down by one row until its end reaches numLines; for example, with 5
 * lines and 2 shown it goes from rows 0 to 1 through to rows 3 to 4 and then stops.
 */
private void scrollDown(){
   if(numLines>numShown&&lastItemShown!=numLines) {
         firstItemShown++;
         lastItemShown++; }
}

/**
 * Moves the window up by one row until its first row is row 0.
 */
private void scrollUp(){
    if(numLines>numShown&&firstItemShown>0 )
    {
        firstItemShown--;
        lastItemShown--;
    }
}
}

import javax.microedition.lcdui.Graphics;

/**
 * TextPage to display static text with scrolling capability -
 *   draws up and down arrows when more lines are available
 * 
 */
public final class TextPage
{
  // canvas
  private SpiderCanvas canvas;

  // text
  private int      lineCount;              // total number of wrapped lines
  private int      maxLines;               // maximum number of lines that can be displayed
  private int      endLine;                // end index of the displayed lines

  private int      lineIndex     = -1,     // current index into array of lines
                   offset,                 // index of the first displayed line
                   textLength;             // length of the text being wrapped
  private String   currentLine;            // current line being processed
  private String[] lineAry;                // array of individual lines in  text
  private String   content;                // raw text to display

  private int      rightMargin;            // margin for right side of screen
  private BitmapFont font;
  private int      lineHeight;             // height of a line in the status bar
  
  private int      upButtonY, downButtonY; // positions of up and down arrows


  /**
   * Constructor
   *
   * @param canvas         current canvas object
   * @param font           font the text is drawn with
   * @param content        static text content (raw) to initialize to
   */
  public TextPage(SpiderCanvas canvas, final BitmapFont font, final String content)
  {
    this.canvas  = canvas;
    this.font    = font;
    this.content = content;
    lineHeight   = font.charHeight;

    // set number of lines and number lines that can be displayed
    offset   = 0;
    // Rows that fit below the top third, less one row of margin and one spare row. Example: height
    // 208, lineHeight 9: (208 - 69 - 9) / 9 - 1 = 13.
    maxLines = (canvas.getHeight() 
                 - canvas.getHeight()/3  
                 - lineHeight) / lineHeight - 1;
    // endLine is the exclusive end of the visible window and offset its start; their difference
    // stays at most maxLines.
    lineCount = endLine = 0;

    // set margin on right
    rightMargin = lineHeight * 2;

    // wrap text 
    wrapText();

  } // TextPage()


  /**
   * Get text in string array
   *
   * return String[]        array of wrapped text
   */
  public final String[] getLines()
  {
    // Always returns lines from index 0 up to the window end, not from offset; the trim removes
    // separators and trailing newlines.
    final String[] s = new String[endLine];
    for (int i = 0; i < endLine; i++ )
    {
      s[i] = lineAry[i].trim();
    } // for
    return( s );
  } // getLines()


  /**
   * Scan static text and split it into lines
   */
  private void wrapText()
  {
    int startIdx = 0,
        endIdx   = -1;

    // initialize values
    lineAry = new String[200];
    // The trailing space makes the last word end on a separator so the loop flushes it.
    content = new StringBuffer().append( content ).append( " " ).toString();
    textLength = content.length();

    // set current line and line index
    lineIndex   = -1;
    currentLine = content;

    // initialize first line
    textLength   = currentLine.length();
    currentLine  = "";
    lineIndex++;
    lineAry[lineIndex] = "";

    // split content into lines
    for (int startOffset = 0; startOffset < textLength; startOffset++ )
    {
      // find end index of next token
      endIdx++;

      // check if character is a token separator
      if (   (content.charAt( startOffset ) == ' ')
             || (content.charAt( startOffset ) == ',')
             || (content.charAt( startOffset ) == '.')
             || (content.charAt( startOffset ) == '\n')
             || (content.charAt( startOffset ) == '?')  )
      {
        // get current width of line
        final int w = ( new StringBuffer().append( currentLine ).append( content.substring( startIdx, endIdx + 1 ) ).toString() ).length() * 7;

        // check if line length won't exceed maximum
        if (w > (canvas.screenWidth - rightMargin))
        {
          // The word that would overflow starts the next line. A single word wider than the line
          // still gets a line of its own.
          lineAry[lineIndex] = currentLine;
          currentLine = content.substring( startIdx, endIdx + 1 );
          lineIndex++;
          // A newline after that word still ends its line.
          if (content.charAt( startOffset ) == '\n')
          {
            lineAry[lineIndex] = currentLine;
            currentLine = "";
            lineIndex++;
          } // if
        } // if
        else
        {
          // check if end of line then stick line onto array
          if (content.charAt( startOffset ) == '\n')
          {
            // The newline is kept in the stored line; getLines and centerX trim it.
            lineAry[lineIndex] = new StringBuffer().append( currentLine ).append( content.substring( startIdx, endIdx + 1 ) ).toString();
            currentLine = "";
            lineIndex++;
          } // if
          else
          {
            // add current word to line
            currentLine = new StringBuffer().append( currentLine ).append( content.substring( startIdx, endIdx + 1 ) ).toString();
          } // else
        } // else

        // advance index and reset end index of token
        startIdx = endIdx + 1;
      } // if
    } // for

    // Stores the last, partly filled line; lineCount is the count of wrapped lines.
    lineAry[lineIndex] = currentLine;
    lineCount          = lineIndex + 1;
    // The window starts at the top and shows at most maxLines rows.
    if (lineCount <= maxLines)
    {
      endLine = lineCount;
    } // if
    else
    {
      endLine = maxLines;
    } // else
  } // wrapText()
  
  
  /**
   * Get the center position on the x for the specified word
   */
  private int centerX( final String s )
  {
    // compute width of label
    int w;
    
    // approximate width using the space width for every character
    w  = font.spaceWidth * s.length();
    
    // return center position
    w  = ((canvas.getWidth() - w) / 2 );
    // Every character is counted as spaceWidth, so this is an approximation and goes negative when
    // the text is wider than the canvas.
    return( w );
  } // centerX()
  
  
  /**
   * Display text, handles dynamic number of lines varraying
   * according to lines per page and if the arrows should be shown
   * for the up, down or both arrows.
   */
  public final void paint( Graphics g )
  {
    // print up to the maximumn number of lines
    int yOffset = 14 + canvas.getHeight()/3;
    // The text starts 14 px below the top third. Each arrow is placed just outside the drawn rows:
    // the up arrow 5 px above the first, the down arrow 10 px above the end of the last.
    upButtonY = yOffset - 5;
    for (int i = offset; i < endLine; i++)
    {
      font.drawString( g, lineAry[ i ], 
    		  				centerX( lineAry[ i ].trim() ) + 2, yOffset );
      yOffset +=  font.charHeight;
    } // for
    downButtonY = yOffset - 10;
    
    // arrows are only needed when not all lines fit
    if( lineCount > maxLines ) 
    { 
      // see if down arrow needs to be drawn
      if( endLine == maxLines ) 
      {
          SpiderCanvas.drawClipped(g, canvas.arrowImage, canvas.getWidth() - canvas.arrowImage.getWidth() - 5, 
        		 downButtonY, 7, 8, 0, 0 );
      }
      else if( endLine == lineCount )
      {
          SpiderCanvas.drawClipped(g, canvas.arrowImage,  canvas.getWidth() - canvas.arrowImage.getWidth() - 5, 
        		          upButtonY, 7, 8, 7, 0 );
      }
      else
      {
          SpiderCanvas.drawClipped(g, canvas.arrowImage, canvas.getWidth() - canvas.arrowImage.getWidth() - 5, 
        		                  upButtonY, 7, 8, 7, 0 );
          SpiderCanvas.drawClipped(g, canvas.arrowImage, canvas.getWidth() - canvas.arrowImage.getWidth() - 5, 
        		  				  downButtonY, 7, 8, 0, 0 );
      }
          
      
    } // if    
  } // paint()


  /**
   * Scroll the text down by one line
   */
  public final void scrollDown()
  {
    // only scroll if lines are available
    if( lineCount > maxLines )
    {
      // Stops at the last line. offset and endLine move together, so the window size stays fixed.
      if( endLine != lineCount )
      {  
        offset++;
        endLine++;
        canvas.repaint();
      }
    } // if    
  } // scrollDown()


  /**
   * Scroll the text up by one line
   */
  public final void scrollUp()
  {
    // only scroll if lines are available
    if( lineCount > maxLines )
    {
        if( offset > 0 ) 
        {
          offset--;
          endLine--;
        } // if
      // Repaints even when already at the top and nothing moved.
      canvas.repaint();
    } // if    
  } // scrollUp()

} // TextPage

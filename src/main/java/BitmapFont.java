import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap Text 
 * 
 */
public final class BitmapFont
{
  /**
   * These defaults are replaced by the constructor's arguments.
   */
  public int      spaceWidth        = 7,   // advance for spaces and unknown characters
                  charHeight        = 9,   // height of each character
                  pos;                     // current index while drawing or measuring

  public char     currentChar;             // current character as string for drawString
                  
  public Image    image             = null;// image

  /**
   * Glyph layout: 0 to 25 letters, with upper and lower case sharing a glyph; 26 to 35 digits; 36
   * and up punctuation, via glyphIndex.
   */
  private int[]   charWidths        = null;// character widths

  public  int     spaceDivisor      = 1;   // when rendering spaces, how much of space width to add
  
 
  /**
   * BitMap 
   *
   * @param spaceWidth     advance used for spaces and unknown characters
   * @param charHeight     height of each character, this should be uniform for all characters
   * @param charWidths     width of each individual character
   * @param image          image containing characters
   */
  public BitmapFont( final int spaceWidth, final int charHeight, 
                       final int[] charWidths,
                       final Image image )
  {
    this.spaceWidth  = spaceWidth;
    this.charHeight  = charHeight;
    this.charWidths  = charWidths;
    this.image       = image;
  } // BitmapFont()


  /**
   * Draw text within specified bounds - font needs to be setup and upper and lower case
   * letters need to run from A to Z and a to z respectively.
   *
   * @param  g             graphics object
   * @param  s             character sequence to draw
   * @param  x             starting position on x
   * @param  y             starting position on y
   */
  public final void drawString( Graphics g, final String s, final int x, final int y )
  {
    // local vars
    int offset = 0;
    // the caller's clip, put back once the glyphs are drawn
    final int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();

    // set index to start of string
    pos = 0;
    
    // render string
    while( pos < s.length() )
    {
      // get next character
      currentChar = s.charAt( pos);

      // get offset only if needed
      if( pos != 0 )
      {
        // get previous character
        char prev = s.charAt( pos - 1);
 
        // check if character is a space
        if ( prev == ' ' )
        {
            // do nothing, zero offset value ignored
        } // if
        else
        {
          // The pen advances by the previous character's width, so the first character draws
          // exactly at x.
          if( (prev >= 'A') && (prev <= 'Z'))
          {
            offset += charWidths[prev - 'A'];
          }
          else if( (prev >= 'a') && (prev <= 'z'))
          {
            offset += charWidths[prev - 'a'];
          }
          else if( (prev >= '0') && (prev <= '9'))
          {
            offset += charWidths[26 + (prev - '0')];
          }
          else if( BitmapFont.glyphIndex( prev ) > 0 )
          {
            offset += charWidths[ BitmapFont.glyphIndex( prev )];
          }
          else
          {
            // Characters with no glyph draw nothing but still advance spaceWidth.
            offset += spaceWidth;
          } // else
        } // else
        
        // check if character is a space
        if( currentChar == ' ' ) offset += (spaceWidth/spaceDivisor);
        
      } // if

      // draw character
      if( currentChar != ' ' ) drawChar( g, currentChar, x + offset, y);

      // advance position
      pos++;
    } // while
    g.setClip( clipX, clipY, clipW, clipH );
  } // drawString()


  /**
   * Draw character
   *
   */
  private void drawChar( Graphics g, final char c, final int x, final int y)
  {
    // set height of character
    int h = charHeight;

    // display character
     if((  (c >= 'A') && (c <= 'Z'))) 
     {
       // The glyphs are packed in one row, so the source x is the sum of the earlier widths.
       // Example: widths 5 and 6 put 'C' at 11.
       drawRegion( g, image, x, y, charWidths[c - 'A'],  h, sumWidthsBefore(c - 'A'), 0);
     }
     else if( (c >= 'a') && (c <= 'z') ) 
     {
       drawRegion( g, image, x, y, charWidths[c - 'a'],  h, sumWidthsBefore(c - 'a'), 0);
     }
     else if( (c >= '0') && (c <= '9') ) 
     {
       drawRegion( g, image, x, y, charWidths[26 + (c - '0')],  h, sumWidthsBefore(26 + (c - '0')), 0);
     }
     else if( BitmapFont.glyphIndex( c ) > 0 ) 
     {
       drawRegion( g, image, x, y, charWidths[ BitmapFont.glyphIndex( c )], h, sumWidthsBefore( BitmapFont.glyphIndex( c )), 0);
     }
  } // drawChar()


  /**
   * Helper method to sum widths before character
   *
   */
  private int sumWidthsBefore( int offset)
  {
    // This is linear in the glyph index and runs for every character drawn.
    int sum = 0;
    for( int i = 0; i < offset; i++)
    {
      sum += charWidths[i];
    }
    return( sum );
  } // sumWidthsBefore()


  /**
   * Return index to glyph used
   *
   */
   static private int glyphIndex( char c )
   {
     // 0 means no glyph. Index 0 also belongs to 'A', so callers test for > 0. Several indices
     // between the cases are not mapped by any character.
     int index = 0;
     switch( c )
     {
       case '?':
         index = 36;
         break;

       case '!':
         index = 38;
         break;

       case '.':
         index = 40;
         break;

       case ':':
         index = 41;
         break;

       case ',':
         index = 42;
         break;

       case '/':
         index = 43;
         break;

       case '*':
         index = 44;
         break;

       case '#':
         index = 45;
         break;

       case '(':
         index = 46;
         break;

       case ')':
         index = 47;
         break;

       case '&':
         index = 48;
         break;

       case '=':
         index = 49;
         break;

       case '\'':
         index = 51;
         break;

       case '-':
         index = 52;
         break;

       case '+':
         index = 53;
         break;

       case '\"':
         index = 54;
         break;

       case '\u00a9':
           index = 57;
           break;
           
       default:
         break;
     } // switch

     return( index);
   } // glyphIndex()


  /**
   * Get pixel width of string
   *
   * @param  s             character sequence to draw
   * @return int           pixel width of string
   */
  public final int stringWidth( final String s )
  {
    // local vars
    int w = 0;

    // set index to start of string
    pos = 0;
    
    // render string
    while( pos < s.length() )
    {
      // get next character
      char c = s.charAt( pos);

      // Characters with no glyph add spaceWidth, as drawString advances.
      if( c != ' ' ) 
      {
        // display character
         if((  (c >= 'A') && (c <= 'Z'))) 
         {
           w +=  charWidths[c - 'A'];
         }
         else if( (c >= 'a') && (c <= 'z') ) 
         {
           w +=  charWidths[c - 'a'];
         }
         else if( (c >= '0') && (c <= '9') ) 
         {
           w +=  charWidths[26 + (c - '0')];
         }
         else if( BitmapFont.glyphIndex( c ) > 0 ) 
         {
           w +=  charWidths[ BitmapFont.glyphIndex( c)];
         }
         else
         {
           w +=  spaceWidth;
         }
      } // if
      else
      {
        // Integer division. Example: spaceWidth 7 with divisor 2 adds 3.
        w += spaceWidth / spaceDivisor;
      } // else
      
      // advance position
      pos++;
    } // while

    return( w );
  } // stringWidth()

  /**
   * Draw part of an image 
   */
  private void drawRegion(Graphics g, Image image, int x, 
               int y, int w, int h, 
               int x_src, int y_src )
  {
      clipDraw(g, image, x, y, w, h, x_src, y_src);
  } // drawRegion() 


  /**
   * Draw part of an image using clipping
   */
  private static void clipDraw(Graphics g, Image image, int x, 
                        int y, int w, int h, 
                        int x_src, int y_src)
  {
      // The clip is left at this glyph's box; drawString puts the caller's clip back.
      g.setClip(x, y, w, h);
      // Shifts the whole font image so the glyph at x_src lands at x; anchor 0 is treated as TOP |
      // LEFT.
      g.drawImage(image, x - x_src, y - y_src, 0);
  } 
  
  /**
   * Get line height which ideal distance between the center
   * of one line and the center of the next line
   */
  public final int getHeight()
  {
    // Adds 6 px of spacing between rows.
    return( charHeight + 6 );  
  } // getHeight()

} // BitmapFont

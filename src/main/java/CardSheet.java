import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet of cards
 * 
 */
public final class CardSheet
{
  public  Image        strip;             // image of assembled cards
  private Image        back;              // image of back of cards
  private SpriteSheet  cards;             // card sheet
  
  /**
   * Card Sheet 
   */
  public CardSheet( Solitaire game ) 
  {
 	  try
 	  {
 		// Frames are 9 x 12 px. Frames 0 to 12 hold ranks in one colour and 13 to 25 in the other;
 		// 26 to 29 hold suit symbols.
 		cards = new SpriteSheet(  Image.createImage( "/all9x12.png" ), 9, 12 );
	    back  = Image.createImage( "/back.png" );
 	  }
 	  catch( Exception ex )
 	  {
 	  }
 	  
      // create strip
      strip = Image.createImage( 848, 26 );
      // 53 slots of 16 x 26 px: 52 faces in suit-major order, then the card back. 53 x 16 = 848.
      Graphics g = strip.getGraphics();
      
      // fill rect
      g.setColor( 0xffffff );
      g.fillRect( 0, 0, 848, 26 );
      
      // add cards to image strip
      for ( int suit = 0; suit < 4; suit ++ )
      {
    	for ( int rank = 0; rank < 13 ; rank ++ )
        {	  
          // draw card
          if ( suit == 0 | suit == 3 )
          { 
        	cards.setFrame(rank);
          }
          else
          { 
        	cards.setFrame(rank + 13);
          }
          // Slot x plus a 2 px margin. Example: suit 1, rank 2: 208 + 32 + 2 = 242.
          cards.setPosition(suit*13*16 + rank*16 + 2, 2);
          cards.draw(g);
          
          // draw suit symbol below the rank
          cards.setFrame(26+suit);
          // The 12 px rank frame at y 2 ends at 14, so the suit symbol starts at 15.
          cards.setPosition(suit*13*16 + rank*16 + 2, 15);
          cards.draw(g);
        } // for
      } // for
      
      
      // back of card at the end of the strip
      g.drawImage( back, 848 - 15, 1, Graphics.TOP | Graphics.LEFT );
      
      // black outlines
      g.setColor( 0 );
      
      // outline every card slot
      for( int i = 0; i < 53 ; i++ )
      {
        // drawRect covers width + 1 by height + 1 px, so each outline fills its 16 x 26 slot
        // exactly.
        g.drawRect( 16*i, 0, 15, 25 );
      } // for
      
      // finish up card sheet
      cards = null;
      // Only the assembled strip is kept; the source images are released.
      back  = null;
  } 
  // Card Sheet 

} // CardSheet

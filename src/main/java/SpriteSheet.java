import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sheet of equal frames cut from one image, drawn one frame at a time
 *
 */
public final class SpriteSheet extends Sprite
{
  /**
   * Sprite Sheet
   *
   * @param image          image holding the frames in rows
   * @param frameWidth     width of each frame
   * @param frameHeight    height of each frame
   */
  public SpriteSheet( Image image, int frameWidth, int frameHeight )
  {
    super( image, frameWidth, frameHeight );
  } // SpriteSheet()


  /**
   * Draw the current frame at the current position
   */
  public final void draw( Graphics g )
  {
    paint( g );
  } // draw()

} // SpriteSheet

/*
 * Draws text with a BitmapFont at an anchor, optionally over a padded background rectangle.
 * layoutText measures the text and sets the inherited coords so the box sits where alignment puts
 * the text relative to the anchor. draw paints that box through RectangleShape and then draws the
 * text.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLabel2 extends RectangleShape
{
  private String text;
  private BitmapFont font;
  private Alignment alignment;
  private int[] padding;
  
  public TextLabel2 ( BitmapFont font, Alignment alignment, String text, int[] padding )
  {
    this.text = text;
    this.alignment = alignment;
    // Builds a new BitmapFont from the given font's fields rather than sharing the instance.
    this.font = new BitmapFont ( font.image, font.ascent, font.descent, font.charAdvances, font.charCodes, font.hasAccents, font.accentOffset, font.lineWidths, font.lineCounts, font.glyphRects, font.upperAccents, font.lowerAccents, font.dotlessI );
    this.padding = padding;
    if ( this.text == null )
    {
      this.text = "null";
    }
    // Text is forced to lower case when font.upperAccents is false, or to upper case when
    // font.lowerAccents is false; setText repeats this.
    if ( !font.upperAccents ) 
    {
      this.text = this.text.toLowerCase();
    }
    else if ( !font.lowerAccents ) 
    {
      this.text = this.text.toUpperCase();
    }
    layoutText();
  }
  
  private void layoutText ( )
  {
    int ascent = font.ascent;
    int descent = font.descent;
    
    coords[2] = font.measureWidth ( text, alignment );
    coords[3] = font.measureHeight ( text, alignment );
    
    // Horizontal code 0 starts the box at the anchor, 1 ends it there and 2 centers it: width 40
    // with code 2 gives x -20.
    switch ( alignment.getHorizontalAlign() )
    {
      case 0:
        coords[0] = 0;
        break;
      case 1:
        coords[0] = 0 - coords[2];
        break;
      case 2:
        coords[0] = 0 - (coords[2]/2);
        break;
    }
    
    switch ( alignment.getBaseline() )
    {
      case 0:
        coords[1] = 0 - ascent;
        break;
      case 16:
        coords[1] = 0 - (ascent+descent);
        break;
      case 32:
        coords[1] = 0;
        break;
      case 48:
        coords[1] = 0 - (ascent+descent)/2;
        break;
    }
    
    // Vertical code 4 lifts the box by its full height and code 8 by half of it.
    switch ( alignment.getVerticalAlign() )
    {
      case 4:
        coords[1] -= coords[3];
        break;
      case 8:
        coords[1] -= coords[3]/2;
        break;
    }
    
    // padding is read as left, top, right, bottom. The background becomes ready only with both
    // padding and a color; otherwise the box from the no-argument RectangleShape constructor stays
    // not ready and is never painted.
    if ( padding != null )
    {
      if ( color != null )
      {
        coords[0] -= padding[0];
        coords[2] += padding[2] + padding[0];
        coords[1] -= padding[1];
        coords[3] += padding[3] + padding[1];
        
        ready = true;
      }
    }
  }
  
  public final void setText ( String s )
  {
    this.text = s == null ? "null" : s;
    if ( !font.upperAccents ) 
    {
      this.text = this.text.toLowerCase();
    }
    else if ( !font.lowerAccents ) 
    {
      this.text = this.text.toUpperCase();
    }
    layoutText();
  }
  
  public final boolean draw(Graphics g, int x, int y)
  {
    if ( padding != null )
    {
      if ( filled )
      {
        super.draw(g, x, y);
      }
      
      // Text is moved inward by the left padding when left-aligned and by the right padding when
      // right-aligned, matching the box grown in layoutText.
      switch ( alignment.getHorizontalAlign() )
      {
        case 0:
          font.drawText(g, text, x + padding[0], y, alignment);
          break;
        case 1:
          font.drawText(g, text, x - padding[2], y, alignment);
          break;
        case 2:
          font.drawText(g, text, x, y, alignment);
          break;
      }
    }
    else
    {
      font.drawText(g, text, x, y, alignment);
    }
    return true;
  }
  public int[] getCoords ( )
  {
    return coords;
  }
}

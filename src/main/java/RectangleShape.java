/*
 * Draws an axis-aligned rectangle, filled or outlined, in an RGB color at an offset from a given
 * origin; coords holds x, y, width and height as built by GameCanvas.makeRect.
 */
import javax.microedition.lcdui.Graphics;

public class RectangleShape implements Drawable
{
	
	
	int[] coords;
	
	protected int[] color = GameCanvas.BLACK;
	
	public boolean filled = true;
	
	boolean ready;
	
	public RectangleShape ( int x, int y, int width, int height )
	{
		coords = GameCanvas.makeRect(x,y,width,height);
		ready = true;
	}
	public RectangleShape ( )
	{
		this ( 0,0,0,0 );
		// The no-argument form stays not ready, so draw paints nothing until setRect is called.
		ready=false;
	}
	
	public boolean draw(Graphics g, int x, int y)
	{
		// Returns true even when nothing is drawn.
		if ( ready == false || color == null )
		{
			return true;
		}
		g.setColor ( color[0], color[1], color[2] );
		
		if ( filled )
		{
			g.fillRect(coords[0]+x,coords[1]+y,coords[2],coords[3]);
		}
		else
		{
			g.drawRect(coords[0]+x,coords[1]+y,coords[2],coords[3]);
		}
		return true;
	}
	public final void setRect ( int x, int y, int width, int height )
	{
		coords[0] = x;
		coords[1] = y;
		coords[2] = width;
		coords[3] = height;
		ready = true;
	}
	
	public int[] getCoords ( ){
		if ( coords != null )
		{
			return coords;
		}
		else
		{
			return LayerGroup.EMPTY_RECT;
		}
	}
	
	public final void setColor ( int[] color )
	{
		this.color = color;
	}
}

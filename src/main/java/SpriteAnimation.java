/*
 * Holds a sequence of Drawable frames, steps through them on ticks and draws the current one. Each
 * addFrame recomputes baseBounds as the union of the frame rectangles and copies it to bounds
 * unless bounds were already set. advance counts ticks up to frameDelay, then moves to the next
 * frame and wraps. After maxLoops loops it marks the animation finished with frame 65535, which
 * makes draw return false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation
{
	private boolean debug = false;
	int[] bounds=new int[4];
	
	private static Drawable defaultFrame;
	private int frame = 0;
	private int lastFrame = -1;
 
	private int startFrame = 0;
	
	boolean paused = false;
	
	private transient int loopsDone = 0;
	static SpriteAnimation empty;
	
	
	private int frameDelay = 1;
	private int mode = 0;
	private transient int maxLoops = 65535;
	
	private transient int anchorMode = 3;
	private transient int frameTicks = 0;
	private transient boolean visible = true;
	SpriteAnimation next = null;
	
	private Drawable[] frames = new Drawable[0];
	/**
	 * defaultFrame is a RectangleShape built without a size, so it stays not ready and draws
	 * nothing; empty is a shared instance that clear leaves untouched.
	 */
	static
	{
		int[] defaultBounds={0,0,0,0};
		
		defaultFrame  = new RectangleShape();	
		empty = new SpriteAnimation();
	}
	
	public SpriteAnimation ()
	{
		this(defaultFrame);
	}
	
	public SpriteAnimation ( Image image )
	{
		this ( new Frame ( image ) );
	}
	
	public SpriteAnimation ( Image image, int x, int y, int width, int height, int numFrames )
	{
		
		this(image,x,y,width,height,numFrames,15,127);
		
	}
	
	/**
	 * Cuts numFrames cells of width by height from image, moving right when axis is 15 or down
	 * when axis is 16. A cutoff other than 127 starts a new row or column every cutoff frames:
	 * with axis 15, cutoff 3, width 10 and height 8 from 0,0 the cells are at (0,0), (10,0),
	 * (20,0), then (0,8).
	 */
	public SpriteAnimation ( Image image, int x, int y, int width, int height, int numFrames, int axis, int cutoff )
	{
		int startX=x;
		int startY=y;
		for ( int i=0; i<numFrames; i++)
		{
			if ( cutoff != 127 )
			{
				if ( i >0 && ( (i%cutoff)==0 ) )
				{
					switch ( axis )
					{
						case 15:
							x = startX;
							y += height;
							break;
						case 16:
							x += width;
							y = startY;
							break;
					}
					
				}
			}
			int[] rect = GameCanvas.makeRect( x, y, width, height);
			addFrame ( new Frame ( 0, 0, image, rect, null ) );
			
			switch ( axis )
			{
				case 15:
					x += width;
					break;
				case 16:
					y += height;
					break;
			}
		}
	}
	
	public SpriteAnimation ( Drawable frame )
	{
		
		addFrame ( frame );
		computeBounds();
		updateBounds();
	}
	
	public SpriteAnimation ( boolean shallow )
	{
		computeBounds();
	}
	
	public final boolean draw ( Graphics g, int x, int y )
	{
		// 65535 marks an animation that used up its loops in advance.
		if ( frame == 65535 )
		{
			return false;
		}
		if ( !visible )
		{
			return true  ;
		}
		
		return ( frames[ frame ].draw ( g, x,y ));
	}
	
	public final void pause ()
	{
		paused = true;
	}
	
	public final void resume ()
	{
		paused = false;
	}
	
	public final int getFrame ()
	{
		return frame;
	}
	public final Drawable getCurrentFrame ()
	{
		if ( frames != null )
		{
			if ( frame < frames.length && frame >= 0 )
			{
				return frames [ frame ];
			}
		}
		return null;
	}
	
	public final void setFrame ( int frame )
	{
		// An out-of-range index is ignored, but the tick count still restarts.
		if ( frame >=0 && frame <= (frames.length-1 ) )
		{
			this.frame = frame;
		}
		frameTicks = 0;
	}
	
	private void addFrame ( Drawable frame )
	{
		// Each addition builds a new array one longer and copies the old references into it.
		Drawable[] newFrames = new Drawable[frames.length+1];
		System.arraycopy ( frames, 0, newFrames, 0, frames.length );
		newFrames[frames.length] = frame;
		
		frames = newFrames;
		reset();
	}
	private final void reset (  )
	{
		computeBounds();
		updateBounds();
		// A single frame has nothing to cycle through, so it starts paused.
		if ( frames.length ==1 )
		{
			
			paused = true;
		}
		else
		{
			paused = false;
		}
	}
	
	private transient int lastTick;
	private boolean alive = true;
	final boolean advance ( int elapsedTime )
	{	
		// Frames step only while GameCanvas.frameCounter is zero, and only once for each distinct
		// elapsedTime value.
		if ( GameCanvas.frameCounter != 0 )
		{
			return alive;
		}
		if ( lastTick == ( elapsedTime ) )
		{
			return alive;
		}
		lastTick = elapsedTime;
		frameTicks++;
		
		if ( frameTicks < frameDelay )
		{
			return true;
		}
		frameTicks = 0;
		// A non-negative lastFrame field caps the range; at its default of -1 the whole array is
		// used.
		int lastFrame = frames.length-1;
		if ( this.lastFrame >= 0 )
		{
			lastFrame = this.lastFrame;
		}
		frame++;
		if ( frame > lastFrame )
		{
			frame = 0;
			
			loopsDone++;
			// A maxLoops of 65535 means unlimited loops.
			if ( loopsDone >= maxLoops && maxLoops != 65535  )
			{
				frame = 65535;
				alive = false;
				return false;
			}
		}
		return true;
	}
	
	public final Drawable[] getFrames ( )
	{
		return frames;
	}
	
	public final void setFrames ( Drawable[] newFrames )
	{
		frame = 0;
		
		frames = newFrames;
		reset();
	}
	public final void setSlowed ( int slowed )
	{
		frameDelay = 2;
	}
	public final void setBounds ( int[] bounds )
	{
		System.arraycopy(bounds, 0, this.bounds, 0, 4);
	}
	
	public final void updateBounds ()
	{
		// Bounds with a non-zero width or height were set explicitly and are kept.
		if ( bounds[2] != 0 || bounds [3] != 0 )
		{
			return;
		}
		System.arraycopy ( getBaseBounds(), 0, this.bounds, 0, 4 );
	}	//the bounding box is the rectangle that surrounds
	//all animation frames.  
	public final int[] getBaseBounds ( )
	{
		if ( baseBounds == null )
		{
			return null;
		}
		else
		{
			return baseBounds;
		}
	}
	private int[] baseBounds;
	public final void setBaseBounds ( int[] newBounds )
	{
		baseBounds[0] = newBounds[0];
		baseBounds[1] = newBounds[1];
		baseBounds[2] = newBounds[2];
		baseBounds[3] = newBounds[3];
	}
	
	public final void refresh()
	{
		computeBounds();
	}
	private final void computeBounds()
	{
		
		if ( baseBounds == null )
		{
			baseBounds = new int [ 4 ];
		}
		if( frames.length == 0)
		{
			baseBounds[0] = 0;
			baseBounds[1] = 0;
			baseBounds[2] = 0;
			baseBounds[3] = 0;
			return;
		}
		Drawable lastFrame;
		int[] lastRect;
		// Starts from the first frame's rectangle and widens it to cover each later one. Example:
		// (0,0,10,10) and (-5,2,10,20) give (-5,0,15,22).
		if ( (lastRect=(lastFrame = frames[0]).getCoords() ) == null )
		{
			return;
		}
		baseBounds[0] = lastRect[0];
		baseBounds[1] = lastRect[1];
		baseBounds[2] = lastRect[2];
		baseBounds[3] = lastRect[3];
		for ( int index=1; index<frames.length; index++ )
		{
			Drawable rs;
			int[] rect;
			rect = ( rs = frames[index] ).getCoords();
			if ( rect[0] < this.baseBounds[0] )
			{
				baseBounds[2]  += this.baseBounds[0]-rect[0];
				this.baseBounds[0] = rect[0];
			}
			if ( rect[1] < this.baseBounds[1] )
			{
				baseBounds[3] += (this.baseBounds[1]-rect[1]);
				this.baseBounds[1] = rect[1];
			}
			if ( rect[0]+rect[2]-this.baseBounds[0] > this.baseBounds[2] )
			{
				this.baseBounds[2] = rect[0]+rect[2]-this.baseBounds[0];
			}
			if ( rect[1]+rect[3]-this.baseBounds[1] > this.baseBounds[3] )
			{
				this.baseBounds[3] = rect[1]+rect[3]-this.baseBounds[1];
			}
			
		}//for
	}
	
	public final void clear()
	{
		// The shared empty instance is never cleared.
		if ( this == empty )
		{
			return;
		}
		for ( int i=0; i<frames.length; i++ )
		{
			frames[i] = null;
		}
		frames = new Drawable [ 0 ];
		computeBounds();
		reset();
	}
}//class

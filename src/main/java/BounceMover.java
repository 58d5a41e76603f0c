/**
 * Moves a sprite along one axis each time apply is called, bouncing it between a lower and an
 * upper bound. bind reads the sprite's coordinate into position. apply adds velocity, which speed
 * can grow within the minPos and maxPos magnitudes, and handles bound crossings through fireEvent.
 * writeBack stores the result in the target's coordinate and remembers it in lastPos. Properties
 * are read and changed by numeric codes through getProperty and setProperty.
 */
public final class BounceMover extends ControlBinding
{
		
	public BounceMover ( Sprite sprite, int kind )
	{
		super ( sprite, kind );
		bind( sprite, kind );
	}
	
	public final void bind( Sprite s, int kind )
	{
		super.bind( s, kind );
		this.minValue = 0;
		this.velocity = 0;
		this.maxValue = Integer.MIN_VALUE;
		this.stepValue = Integer.MAX_VALUE;
		minBound = GameCanvas.fixedMin;
		maxBound = GameCanvas.fixedMax;
		mode = 10;
		this.bounceLimit = 127;
		this.bounceCount = 0;
		
		// A kind of 15 tracks the first position component and any other kind tracks the second,
		// the same choice apply makes.
		if ( kind == 15 )
		{
			this.position = GameCanvas.toFixed(s.position[0]) ;
		}
		else
		{
			this.position = GameCanvas.toFixed(s.position[1]) ;
		}
	}
	private int speed;
	private int maxPos = GameCanvas.fixedMax;
	private int minPos = 0;
	public int velocity, position;
	public int minBound;
	public int maxBound;
	
	/**
	 * Coordinate written by the last writeBack; apply compares it with the target to notice moves
	 * made elsewhere.
	 */
	private int lastPos;	
	private int bounceCount = 0;
	/**
	 * With 127 the limit check in apply never passes, so the sprite bounces at its bounds
	 * indefinitely.
	 */
	private int bounceLimit = 127;
	
	
	
	public final void apply ( )
	{
		
		// Nothing moves or bounces while velocity is zero, so speed alone cannot start motion from
		// rest.
		if ( velocity == 0 )
		{
			return;
		}
		if ( target == null )
		{
			return;
		}
		
		// Position is reloaded only when the target's coordinate differs from lastPos, meaning
		// something else moved the sprite; otherwise position carries on from its own value.
		if ( kind == 15 )
		{
			if ( lastPos != target.position[0] )
			{
				position = GameCanvas.toFixed(target.position[0]);
			}
		}
		else
		{
			if ( lastPos != target.position[1] )
			{
				position = GameCanvas.toFixed(target.position[1]);
			}
		}
		
		// speed grows the magnitude of velocity in its current direction, then the magnitude is
		// held between minPos and maxPos. Example: velocity -5, speed 2 and maxPos 6 give -7,
		// clamped to -6.
		if ( speed != 0 )
		{
			if ( velocity >= 0 )
			{
				velocity += speed;
				if ( velocity > maxPos )
				{
					velocity = maxPos;
				}
				else if ( velocity < minPos )
				{
					velocity = (minPos);
				}
			}
			else
			{
				velocity -= speed;
				if ( velocity < 0-maxPos )
				{
					velocity = 0-maxPos;
				}
				else if ( velocity > 0-minPos )
				{
					velocity = 0-minPos;
				}
			}
		}
		position += velocity;
		
		// A bound counts only while moving toward it, so a sprite resting on the bound and moving
		// away is not bounced again.
		if ( position  <= minBound && velocity < 0 )
		{
			bounceCount++;
			// Past the limit, mode picks the behavior: 7 wraps to the other side, 9 stops at the
			// bound, and anything else resets the bound. A false fireEvent result returns before
			// writeBack, so the target keeps its old coordinate.
			if ( bounceCount > bounceLimit && bounceLimit != 127 )
			{
				switch ( mode )
				{
					case 7:
						int oldBound = minBound;
						if ( fireEvent ( 7  ) )
						{
							if ( velocity < 0 )
							{
								// The wrap keeps the overshoot: with minBound 0, maxBound 100 and
								// position -3, position becomes 97.
								position = (maxBound+( position - oldBound));
							}
							break;
						}
						else
						{
							return;
						}
					case 9:
							position = ( minBound );
							if ( fireEvent( 9 ) )
							{
								velocity = 0;
								break;
							}
							else
							{
								return;
							}
					default:
							minBound = GameCanvas.fixedMin;
							if ( !fireEvent ( 10 ) )
							{
								return;
							}
							break;
				}	//switch
			}	//bounce count
			else
			{
				// Ordinary bounce: clamp to the bound and turn velocity positive.
				position = (  minBound );
				velocity = ( Math.abs( velocity ) );
				if ( !fireEvent ( 1 ) )
				{
					return;
				}
			}
				
		}
		else if ( position >= maxBound && velocity > 0 )
		{
			bounceCount++;
			if ( bounceCount > bounceLimit && bounceLimit != 127 )
			{
				switch ( mode )
				{
					case 7:
						int oldBound = maxBound;
						if ( fireEvent( 7 ) )
						{
							if ( velocity > 0 )
							{
								position = (minBound + ( position - oldBound));
							}
							break;
						}
						else
						{
							return;
						}
					case 9:
							position = (maxBound);
							if ( fireEvent( 9 ) )
							{
								velocity = 0;
								break;
							}
							else
							{
								return;
							}
					default:
							maxBound = GameCanvas.fixedMax;
							if ( !fireEvent ( 10 ) )
							{
								return;
							}
							break;
				}
			}	// bounce count
			else
			{
				// Same bounce at the upper bound: clamp, then reverse so velocity becomes
				// negative.
				position = (maxBound);
				velocity = (  (0-velocity));
				if ( !fireEvent ( 0 ) )
				{
					return;
				}	
			}
		}
		
		writeBack();
	}
	
	
	
	public final void writeBack ( ){
		// Position is converted back with GameCanvas.fromFixed, and the converted value is kept
		// for the next apply.
		lastPos = GameCanvas.fromFixed(position);
		
		if ( getProperty( 5 ) == 15 )
		{
			target.position[0] = lastPos;
		}
		else
		{
			target.position[1] = lastPos;
		}
		
	}
	
	// Property codes not handled here are passed on to ControlBinding.
	public final int getProperty ( int property )
	{
		switch ( property )
		{
			case 2212041:
				return position;
			case 3:
				// Code 3 reports velocity converted by fromFixed, while 10220220 returns the raw
				// value.
				return GameCanvas.fromFixed(velocity);
			case 10220220:
				return velocity;
			case 10220222:
				return bounceLimit;
			default:
				return super.getProperty( property );
		}
	}
	public final boolean setProperty ( int property, int value )
	{
		switch ( property )
		{
			// Codes 0 and 1 take whole coordinates and convert them for maxBound and minBound;
			// stepValue and maxValue keep the unconverted value.
			case 0:
				this.stepValue = (value );
				this.maxBound = ( GameCanvas.toFixed(value));
				return true;
			case 1:
				this.maxValue = (value);
				this.minBound = ( GameCanvas.toFixed(value) );
				return true;
			case 3:
				this.velocity = (GameCanvas.toFixed(value));
				return true;
			case 905071:
				speed = value;
				return true;
				
			case 1110031:
				// minPos and maxPos are magnitudes, hence Math.abs; apply mirrors them for
				// negative velocity.
				minPos = Math.abs(value);
				return true;
			case 905072:
				maxPos = Math.abs(value);
				return true;
			case 2212041:
					position = value;
					return true;
			case 10220220:
				velocity = value;
				return true;
			case 10220222:
				bounceLimit = value;
				return true;
			default:
					return super.setProperty( property, value );
		}
	}
}

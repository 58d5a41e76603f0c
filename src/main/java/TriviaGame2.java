/*
 * Configures the trivia game's menu screen. The constructor sets shared GameMenuScreen options and
 * spacing by cellSize, onInit plays the theme and shows a splash image, and createStartScreen
 * hands control to TriviaGame. The other methods supply per-size screen dimensions, arrow sprites
 * cut from the trivia image, the font, the record store name and default scores.
 */
import javax.microedition.lcdui.Image;

public class TriviaGame2 extends GameMenuScreen
{
	private static Image triviaImage;
	
	private Sprite splash;
	public TriviaGame2()
	{
		super(GameCanvas.getMIDlet(),-1,-1);
		volume = 100;
		GameMenuScreen.hasAbout = true;
		GameMenuScreen.flagH = false;
		selectedOption = 3;
		optionGap = 2;
		
		GameMenuScreen.alignSecondary = false;
		GameMenuScreen.borderColors = new int[]{0, 99, 176};
		
		useTextMarkers = false;
		
		// cellSize values not listed leave optionPadding as it was.
		switch ( cellSize )
		{
			case 24:
				optionPadding = 6;
				break;
			case 18:
				optionPadding = 5;
				break;
			case 12:
				optionPadding = 3;
				break;
			case 8:
				optionPadding = 1;
				break;
			case 36:
				optionPadding = 8;
				break;
			case 48:
				optionPadding = 12;
				break;
		}
		
		Frame.supportsDrawRegion = true;
		splash2Path = "splash_2.png";
		GameCanvas.platform.setVolume ( volume );
		
	}
	public final void init ()
	{

		super.init();
		
	}
	
	public final void cleanup()
	{
		exitApplication();
	}
	
	public final GameState createStartScreen()
	{
		return new TriviaGame(this);
	}
	
	public final void onInit ()
	{
		
		playSound( loadSoundId( "theme" ), 0 );
		
		// Any failure while loading the splash is ignored and leaves splash null, which onCleanup
		// checks.
		try
		{
			Image splashImage = GameCanvas.createImage("splash_2.png");
			Frame frame = new Frame(splashImage);
			splash = new Sprite(new SpriteAnimation(frame));
			splash.alignTop(0);
			// Sets the splash's horizontal position to the middle of the screen width.
			splash.position[0] = GameCanvas.width/2;
			addLayer(splash);
		}
		catch (Exception e){}
		
	}
	
	public final void onCleanup ()
	{
		if ( splash != null )
		{
			splash.host.clear();
			splash.deactivate();
		}
		System.gc();
	}
	
	public final void loadArrowSprites ()
	{
		TriviaGame.initGridConstants();
		// The image and cursor load only while triviaImage is still null, so later calls reuse
		// them and a failed load is tried again on the next call.
		if ( triviaImage == null )
		{
			try
			{
				triviaImage = GameCanvas.createImage( "trivia.png" );
				Image arrow = GameCanvas.createImage( "menu_icon.png" );
				cursor = new SpriteAnimation( arrow );
			}
			catch ( Exception e ){
				
			}
		}
	
		arrowSprites = new SpriteAnimation [4];
		
		int y = TriviaGame.buttonHeight;
		
		int arrowx = 0;
		int arrowy = 0;
		
		// Arrow cells are cellSize/2+1 square, except for the fixed sizes used at 24, 36 and 48;
		// cellSize 12 gives 7.
		int width1 = GameMenuScreen.cellSize/2+1;
		int height1 = GameMenuScreen.cellSize/2+1;
		
		arrowx = width1;
		arrowy = height1;
		
		if ( GameMenuScreen.cellSize == 24 )
		{
			arrowx = 14;
			arrowy = 14;
		}
		if ( GameMenuScreen.cellSize == 36 )
		{
			arrowx = 20;
			arrowy = 20;
		}
		if ( GameMenuScreen.cellSize == 48 )
		{
			arrowx = 28;
			arrowy = 28;
		}
		// The four arrows are stacked cells in one column at x buttonWidth times 4, starting at
		// buttonHeight and stepping down by arrowy; with arrowy 7 they start at buttonHeight, then
		// 7, 14 and 21 below it.
		arrowSprites[0 ] = new SpriteAnimation ( triviaImage, TriviaGame.buttonWidth<<2, y, arrowx, arrowy, 1 );
		y+=arrowy;
		arrowSprites[1 ] = new SpriteAnimation ( triviaImage, TriviaGame.buttonWidth<<2, y, arrowx, arrowy, 1 );
		y+=arrowy;
		arrowSprites[2 ] = new SpriteAnimation ( triviaImage, TriviaGame.buttonWidth<<2, y, arrowx, arrowy, 1 );
		y+=arrowy;
		arrowSprites[3 ] = new SpriteAnimation ( triviaImage, TriviaGame.buttonWidth<<2, y, arrowx, arrowy, 1 );
	}
	
	public final String getRecordStoreName ()
	{
		return "Trivia";
	}
	
	public final void playClick()
	{
		playSound( loadSoundId( "theme" ), 0 );
	}
	
	public final int getLowestDefaultScore()
	{
		return 200;
	}
	
	public final int getDefaultScoreStep ()
	{
		return 200;
	}
	
	public final void initGameWidth ()
	{
		// Sizes not listed leave gameWidth unchanged; initGameHeight does the same for height.
		switch ( GameMenuScreen.cellSize )
		{
			case 8:
				GameMenuScreen.gameWidth = 128;
				return;
			case 12:
				GameMenuScreen.gameWidth = 176;
				return;
			case 18:
				
				GameMenuScreen.gameWidth = 240;
				return;
			case 24:
				GameMenuScreen.gameWidth = 360;
				return;
			case 36:
				GameMenuScreen.gameWidth = 480;
				return;
			case 48:
				GameMenuScreen.gameWidth = 720;
				return;
		}
	}
	
	public final void initGameHeight ()
	{
		switch ( GameMenuScreen.cellSize )
		{
			case 8:
				GameMenuScreen.gameHeight = 160;
				break;
			case 12:
				GameMenuScreen.gameHeight = 220;
				break;
			case 18:
				GameMenuScreen.gameHeight = 320;
				break;
			case 24:
				GameMenuScreen.gameHeight = 480;
				break;
			case 36:
				GameMenuScreen.gameHeight = 640;
				break;
			case 48:
				GameMenuScreen.gameHeight = 960;
				break;
		}
		GameMenuScreen.gameHeight = GameMenuScreen.gameHeight;
	}
	
	public final void loadFont ()
	{
		try
		{
			String fontFile = "/04b038px.gfnt";
			if ( "/04b038px.gfnt".equals("") )
			{
				switch ( cellSize )
				{
					case 8:
						fontFile = "/04b038px.gfnt";
						break;
					case 12:
						fontFile = "/TeachersPetBold8px.gfnt";
						break;
					case 18:
						fontFile = "/MaxxiBold20px.gfnt";
						break;
					
					case 36:
						fontFile = "/Gothic821_32px.gfnt";
						break;
					
					case 48:
						fontFile = "/Gothic821_52px.gfnt";
						break;
					
					default:
						fontFile = "/Gothic821_22px.gfnt";
				}
			}
			// Exceptions while loading the font are printed, and bitmapFont keeps its previous
			// value.
			bitmapFont = new BitmapFont( fontFile );
		}
		catch ( Exception e ) { e.printStackTrace(); } 
	}
}

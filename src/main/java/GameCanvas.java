/*
 * Runs the menu side of a game on a fixed 176 by 208 canvas as a state machine keyed by the string
 * screenState, which picks the branch paint draws and the actions the key handlers take. Key
 * presses change screenState and the selection, scroll and arrow fields, and the next paint reads
 * them. Paint is driven from outside through the midlet's repaintThread, started in showNotify,
 * and each call advances frameCount, the clock for every blinking element. The first loading paint
 * starts run() on a new thread to load images and prepares the intro music. Game progress sits in
 * midlet.gameCanvas, whose counters label screens and whose restartGame, resetTarget and
 * finishLevel calls move the player between levels.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Class GameCanvas - draws the menu, info and level screens on a Canvas

public final class GameCanvas extends Canvas implements Runnable
{
    // Reference to main MIDlet
    private H2O_M2 midlet;
    
    //screen states
    String screenState = "loading";
    /**
     * Position in mainMenuItems while screenState is "menu" and in subMenuItems while it is
     * "submenu". Both lists wrap: LEFT at 0 goes to the last entry, RIGHT past the end goes to 0.
     * Choosing "Menu" in the submenu sets it back to 0, because the main list is longer and the
     * value is shared.
     */
    int menuIndex = 0;
    /**
     * Shared counter with three uses. The loading screen adds 5 per paint up to 200, the menu
     * arrow nudge counts held paints, and loading_game adds 2 per paint up to 100. Image loading
     * in loading_game runs only on a paint that finds it at 0, so the value left by the previous
     * state matters.
     */
    private int animTimer = 0;
    /**
     * Vertical shift in pixels of the scrolling text screens. It is 0 at the top and only goes
     * negative, in steps of 5, as the text moves up. Menu choices reset it to 0 before opening
     * instruction, HOF or about.
     */
    int scrollOffset;

    /**
     * 0 means no scrolling, 1 means scroll up (scrollOffset rises toward 0) and 2 means scroll
     * down. Key presses set it and key releases clear it, so paint keeps moving the text 5 pixels
     * per frame while the key stays down.
     */
    private int scrollDirection = 0;
    /**
     * Counts paint calls. The blinking and jiggling effects take it modulo 4 or 8.
     */
    private int frameCount = 0;

    /**
     * Set when a menu arrow key is pressed, and cleared by paint once animTimer passes 2 rather
     * than on key release. While set, the matching arrow image is drawn pushed outward.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    
    private Image arrowUpImage;
    private Image arrowDownImage;
    Image menuPatchImage;

    private Image arrowRightImage;
    private Image arrowLeftImage;
    Image introImage;
    
    /**
     * FIRE handling picks the action by index, 0 through 6, so the order must match the menu
     * branches in keyPressed. Entry 0 is relabelled by paint from the game state, and entry 2 is
     * rewritten by the sound toggle, whose label doubles as its on/off state.
     */
    private String[] mainMenuItems = new String[] {"Start Game", "Help", "Sound(on)", "Top Score", "Global Score", "About", "Exit"};
    private String[] subMenuItems = new String[] {"Continue", "New Game", "Menu", "Exit"};
    
    /**
     * Index k here matches countryNames[k]. The country screen shows fifteen of these letters at a
     * time.
     */
    private String[] countryLetters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Each row lists names for the letter at the same index and ends with "other". No row is
     * empty, so countryIndex 0 is always a valid entry.
     */
    private String[][] countryNames = new String[26][];
    /**
     * Selected letter, 0 to 25, used both as an index into countryLetters and as the row of
     * countryNames.
     */
    private int letterOffset;
    /**
     * Selected name within countryNames[letterOffset]. It is reset to 0 whenever the letter
     * changes, because rows differ in length.
     */
    private int countryIndex;

    private Player player;
    private Image unsuccessImage;
    private Image successImage;
    private Image proceedImage;

    /**
     * The text arrays here and below are drawn one per line, 15 pixels apart, through the
     * scrolling text window in paint.
     */
    private String[] aboutLines = {"H2O Mobile", "", "www.examplesoft.example", "(c) 2009 Examplesoft", "All Rights", "Reserved", "", "Examplesoft Presents", "H2O", "", "In Case Of", "Technical Problems", "Please Contact", "Examplesoft At ", "support@examplesoft", ".example"};

    private String[] instructionLines = {"You must shoot at", "bunches of", "balloons and burst", "as many as you", "can. Hit the", "balloons to reach", "the target to", "advance a level." ,"Move the character",  "to set the", "direction of your", "slingshot and ", "then Press 5/FIRE", "to aim and drop", "the balloons.", "Look out for H20 ", "and avoid getting", "wet. Avoid hitting", "the bat and", "skeleton balloons", "as they dont add", "to your scores. You", "should have a good", "eye and aim so that", "you hit the star", "when it becomes", "available."};
    
    private String[] globalScoreLines = {"Retrieval of", "Global Scorecard", "will depend on ", "carrier networks", "and handset", "compatibility ."};
    
    private String[] competeLines = {"Submit your", "score to compete", "with gamers all", "round the globe.", "( This feature", "will depend on", "carrier networks", "and handset", "compatibility . )"};
    
    // Called when the canvas is hidden
    protected final void hideNotify()
   {
    	
		try
		{
			
			// A zero-length sleep returns at once, and any exception is discarded, so hiding the
			// canvas leaves every field unchanged.
			Thread.sleep(0);
			
		}
		catch(Exception ex)
		{
			
			}
		
   } //hideNotify()

    // Called when the canvas is shown; starts the repaint thread
    protected final void showNotify()
    {
    	
		try
		{
			// Starts the thread that drives repeated paints. Any exception is swallowed, so a
			// failed start leaves the canvas shown but without repaints from here.
			midlet.repaintThread.start();
			
		}
		catch(Exception ex)
		{
			
			}
    	

    } //showNotify()
    
    // Width and Height of the Canvas
    private int canvasWidth, canvasHeight;
   
    // Constructor
    GameCanvas(H2O_M2 theMidlet)
    {
        // Set Reference
        midlet = theMidlet;
        
        // Set Canvas Width and Height
        canvasWidth = 176;
        // All layout below uses fixed offsets worked out for this size rather than the device's
        // reported canvas size. For example, the screen centre is (88, 104) and the bottom label
        // bar starts at y 191.
        canvasHeight = 208;
       

        // Rows are indexed by letter position: 0 is 'a' and 25 is 'z'.
        countryNames[ 0] = new String[] { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" };
        countryNames[ 1] = new String[] { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" };
        countryNames[ 2] = new String[] { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" };
        countryNames[ 3] = new String[] { "Denmark", "other" };
        countryNames[ 4] = new String[] { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" };
        countryNames[ 5] = new String[] { "Finland", "France", "other" };
        countryNames[ 6] = new String[] { "Germany", "Ghana", "Greece", "other" };
        countryNames[ 7] = new String[] { "Hong Kong", "Hungary", "other" };
        countryNames[ 8] = new String[] { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" };
        countryNames[ 9] = new String[] { "Jamaica", "Japan", "Jordan", "other" };
        countryNames[10] = new String[] { "Kazakhstan", "Kenya", "Kuwait", "other" };
        countryNames[11] = new String[] { "Latvia", "Lebanon", "Libya", "Lithuania", "other" };
        countryNames[12] = new String[] { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" };
        countryNames[13] = new String[] { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" };
        countryNames[14] = new String[] { "Oman", "other" };
        countryNames[15] = new String[] { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" };
        countryNames[16] = new String[] { "Qatar", "other" };
        countryNames[17] = new String[] { "Romania", "Russia", "other" };
        countryNames[18] = new String[] { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" };
        countryNames[19] = new String[] { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" };
        countryNames[20] = new String[] { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" };
        countryNames[21] = new String[] { "Venezuela", "Vietnam", "other" };
        countryNames[22] = new String[] { "other" };
        countryNames[23] = new String[] { "other" };
        countryNames[24] = new String[] { "Yemen", "other" };
        countryNames[25] = new String[] { "Zambia", "Zimbabwe", "other" };
        
        // Starting with rightHeld true makes the first menu or submenu paint run the hold-timer
        // branch. That pushes animTimer, left at 200 by the loading screen, past 2 and resets it
        // to 0, which loading_game needs in order to load images.
        rightHeld = true;
    }
  
    // Loads the menu and result images (runs on its own thread)
    public final void run()
    {
    	// All images load inside a single try, so the first failure skips every later load and
    	// leaves those fields null. The loading screen stays up for 40 paints while this runs, and
    	// later screens draw these fields.
    	try	{		
			
			arrowUpImage = Image.createImage("/arrup.png");
			arrowDownImage = Image.createImage("/arrdown.png");
			
			menuPatchImage = Image.createImage("/intro/menupatch.png");
			arrowRightImage = Image.createImage("/intro/arr_rg_sel.png");
			arrowLeftImage = Image.createImage("/intro/arr_lf_sel.png");
		
			introImage = Image.createImage("/intro/intro.png");
			
			unsuccessImage = Image.createImage("/ingame/unsuccessimg.png");
			successImage = Image.createImage("/ingame/successimg.png");
			proceedImage = Image.createImage("/ingame/proceed.png");
			
			
    	}
    	catch(Exception ex)
    	{
    		System.out.println("Exception caught "+ex);
    		}
    } //run()
    
    // Paint Routine
    // @param graphics Graphics Object
     public final void paint(Graphics graphics)
    {
    	
    	// Clears to white on every paint. States that draw no full background of their own, such
    	// as levelmenu, show white around their images.
    	graphics.setColor(0xFFFFFF);
		graphics.fillRect(0,0,canvasWidth,canvasHeight);
		// Advanced before any state branch, so every branch sees the same frame number.
		this.frameCount++;
        
		
		// Splash state, drawing the midlet's logo on black. On the first paint only (animTimer
		// still 0) it starts the image loader thread and builds the music player.
		if(screenState.equals("loading"))
		{  
			
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,canvasWidth,canvasHeight);
			
			graphics.drawImage( midlet.logo,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
			 
			if( this.animTimer == 0 ) (new Thread(this)).start();
			
			if( this.animTimer == 0 )
			{
			try {
				
				// The MIDI clip is read from the jar and prefetched so it can start quickly on the
				// intro screen. Each failure is only printed and leaves player as built so far,
				// possibly null.
				player = Manager.createPlayer( this.getClass(). getResourceAsStream("/intros.mid" )  ,"audio/midi");
				
				player.prefetch();
				player.realize();
			
			}catch (IOException e)
			{System.out.println("not created"+e);}
			catch (MediaException e)
			{System.out.println("not created"+e); }
			catch (Exception ex)
			{System.out.println("created"+ex);  }
			}
			
			
			// With a step of 5 and a limit of 200, the splash lasts 40 paints before switching to
			// the intro.
			this.animTimer +=5;
			
			
			if(animTimer >= 200)
			{
				this.screenState ="intro";
				
					}
		}
		
		
		else if(screenState.equals("intro"))
		{
			
			// Drops the midlet's logo reference once the splash is over, since no later state
			// draws it.
			midlet.logo = null;
			
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,canvasWidth,canvasHeight);
			graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
			
			// midlet.gameCanvas.loaded works as the sound switch, flipped by the Sound menu item.
			// While it is true, start is called on every intro paint. A Player that is already
			// started returns from start immediately, so the music is not restarted each frame.
			if(midlet.gameCanvas.loaded)
			{	
			
			try
			{
				player.start();
				}
				catch(Exception ex)
				{
					
					System.out.println("exception caught");
					}
			}
			
		}
		
		else if(screenState.equals("submenu"))
		   {
			   
			   
				graphics.setColor(255,0,0);
				graphics.fillRect(0,0,canvasWidth,canvasHeight);
				graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
				
				graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
				
				// Shows only the selected entry, centred at y 100, with arrows on both sides. The
				// player steps through the list with LEFT and RIGHT instead of seeing all items at
				// once.
				MenuFontRenderer.drawCenteredText( graphics , subMenuItems[menuIndex],  canvasWidth/2 , (canvasHeight/2 )-4, 0 ,MenuFontRenderer.menuFontImage);
				
				graphics.setClip(0 , 0, canvasWidth, canvasHeight);
					
	
				// Hold timer for the arrow nudge. animTimer counts 1, 2, 3, and on reaching 3 it
				// is reset and both flags are cleared, so a press moves its arrow out for about
				// three paints.
				if(leftHeld || rightHeld)
				{
					
					animTimer++;
					
					if(this.animTimer > 2 )
					{
						animTimer =0;
						leftHeld = false;
						rightHeld = false;
						}
					}
				
				// At rest the left arrow sits at x 4 or x 3, alternating every two frames because
				// frameCount % 4 < 2 holds for half the frames. That gives a slight jiggle. While
				// leftHeld is set it moves out to x -4.
				if(!leftHeld)
				{
					
					if((this.frameCount%4) < 2) graphics.drawImage(arrowLeftImage,  0 + 4 ,  ((canvasHeight/2 ) - 14 ), Graphics.TOP | Graphics.LEFT   )  ;
					
					else graphics.drawImage(arrowLeftImage,  0+3 ,  ((canvasHeight/2 ) - 14 ), Graphics.TOP | Graphics.LEFT   )  ;
					}
				else 
					if(leftHeld) graphics.drawImage(arrowLeftImage,  0 - 4 ,  ((canvasHeight/2 ) - 14 ), Graphics.TOP | Graphics.LEFT   )  ;
				
				// The right arrow rests at x 134 or 135 (176 - 50 + 8, plus 0 or 1) and moves out
				// to 142 while rightHeld is set.
				if(!rightHeld)
				{
					
					
					if((this.frameCount%4) < 2) graphics.drawImage(arrowRightImage,   ( canvasWidth  - 50 ) + 8 ,  ((canvasHeight/2 ) - 14 ), Graphics.TOP | Graphics.LEFT   )  ;
					
					else graphics.drawImage(arrowRightImage,   (( canvasWidth  - 50 ) +1 ) + 8 ,  ((canvasHeight/2 ) - 14 ), Graphics.TOP | Graphics.LEFT   )  ;
					}
				else 
					if(rightHeld) graphics.drawImage(arrowRightImage,   (( canvasWidth  - 50 ) + 8  ) + 8,  ((canvasHeight/2 ) - 14 ), Graphics.TOP | Graphics.LEFT   )  ;
				
		}
		
		
		else if(screenState.equals("menu"))
		   {
			
			
			 // Stops and closes the intro music on the first menu paint. player is then set to
			 // null, so later menu paints skip this block and the closed Player is never touched
			 // again.
			 try
			{
				if(player!=null)
				{
					player.stop();player.close();player=null;
					}
				}
			catch(Exception ex)
			{
				System.out.println("Exception in sound menu stop"+ex);}
			
				graphics.setColor(255,0,0);
				graphics.fillRect(0,0,canvasWidth,canvasHeight);
				graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
				
				graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
				
				// Relabels the first entry from the game state. It reads "Continue" while a
				// started game is unfinished and "Play Again" after one has finished. The FIRE
				// handler uses the same two flags to decide what that entry does.
				if((midlet.gameCanvas.gamesStarted== 1) && (midlet.gameCanvas.gameFinished == 0))
				{
					
					mainMenuItems[0] = "Continue";
					}
				else if((midlet.gameCanvas.gamesStarted== 1) && (midlet.gameCanvas.gameFinished == 1))
				{
					
					mainMenuItems[0] = "Play Again";
					}
				
				
				// Same layout as the submenu, using mainMenuItems. Its arrow and hold logic below
				// matches the submenu branch line for line.
				MenuFontRenderer.drawCenteredText( graphics , mainMenuItems[menuIndex],  canvasWidth/2 , (canvasHeight/2 ) - 4,  0 ,MenuFontRenderer.menuFontImage);
				
				graphics.setClip(0 , 0, canvasWidth, canvasHeight);
					
			
				if(leftHeld || rightHeld)
				{
					
					animTimer++;
					
					if(this.animTimer > 2 )
					{
						animTimer =0;
						leftHeld = false;
						rightHeld = false;
						}
					}
				
				if(!leftHeld)
				{
					if((this.frameCount%4) < 2) graphics.drawImage(arrowLeftImage, ( 0 + 4 ),  (canvasHeight/2 )  - 14, Graphics.TOP | Graphics.LEFT   )  ;
					
					else graphics.drawImage(arrowLeftImage, ( 0 + 3  ),  (canvasHeight/2 )  - 14 , Graphics.TOP | Graphics.LEFT   )  ;
					}
				else 
					if(leftHeld) graphics.drawImage(arrowLeftImage, ( 0 - 4 ),  (canvasHeight/2 )  - 14, Graphics.TOP | Graphics.LEFT   )  ;
				
				if(!rightHeld)
				{
					
					
					if((this.frameCount%4) < 2) graphics.drawImage(arrowRightImage, ( ( canvasWidth  - 50 ) + 8 ) ,  (canvasHeight/2 )  - 14, Graphics.TOP | Graphics.LEFT   )  ;
					
					else graphics.drawImage(arrowRightImage, ( (( canvasWidth  - 50 ) +1 ) + 8 ) ,  (canvasHeight/2 )  - 14, Graphics.TOP | Graphics.LEFT   )  ;
					}
				else 
					if(rightHeld) graphics.drawImage(arrowRightImage, ((( canvasWidth  - 50 ) + 8 ) + 8 ),  (canvasHeight/2 )  - 14, Graphics.TOP | Graphics.LEFT   )  ;
			
		}
		   
		    
		    else if(screenState.equals("instruction"))
		    {
		    	  graphics.setColor(255,0,0);
					graphics.fillRect(0,0,canvasWidth,canvasHeight);
					// Text lines are drawn from the horizontal centre. The same centre value
					// serves every scrolling screen.
					int centerX = canvasWidth/2;
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	  graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	  MenuFontRenderer.drawCenteredText( graphics , "HELP",  canvasWidth/2 , 65,  0 ,MenuFontRenderer.menuFontImage );
					
					// draw only the lines inside the visible text window
					for(int i=0;i<instructionLines.length;i++)
					{
				
				if((90 + (i*15) + this.scrollOffset < (canvasHeight - 90))&&(90 + (i*15) + this.scrollOffset > 80 )) BitmapFont.drawText( graphics , instructionLines[i], centerX , 90 + (i*15) + this.scrollOffset + 5 , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					}
					
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
					
					
					
					
					// Scrolling applies only when the text bottom, 90 + 15 × lines, passes 118,
					// which holds for two or more lines. The 27 instruction lines give 495, so
					// scrolling down stops when 495 + offset is no longer above 118. Offset steps
					// 0, -5 … -375 and stops at -380, where the last line sits at 90 + 390 - 380 =
					// 100, inside the window.
					if( (90 + (instructionLines.length * 15)  > (canvasHeight - 90))  )
					{
											
							if(this.scrollDirection == 1)
											{
												
											if(this.scrollOffset < 0 )
												this.scrollOffset += 5;
												
												}
							else if(this.scrollDirection == 2)
							{
								
								if(90 + (instructionLines.length * 15) + scrollOffset> (canvasHeight - 90))
												this.scrollOffset -= 5;
											}
								
								}
					
					// Each arrow blinks off one frame in eight. Up shows only while the text is
					// shifted (offset below 0), and down shows only while text remains beyond the
					// window, using the same test that allows scrolling down.
					if(90 + (instructionLines.length * 15) > (canvasHeight - 90))
					{
							if(scrollOffset < 0) 
							{	if(this.frameCount%8 != 0) graphics.drawImage( arrowUpImage, canvasWidth/2, 90 - 12, Graphics.HCENTER | Graphics.TOP );
							}
							
							if(90 + (instructionLines.length * 15) + scrollOffset > (canvasHeight - 90))
							{
								if(frameCount%8 != 0) graphics.drawImage( arrowDownImage, canvasWidth/2, (canvasHeight - 80) + 15, Graphics.HCENTER | Graphics.BOTTOM );
								}
							
						}

					
	
					graphics.setColor(0x000000);
					
					// Black box behind the "Back(#)" label at the bottom right, y 191. The
					// pound-key group returns to the menu from this screen.
					graphics.fillRect( canvasWidth - 47 , (canvasHeight - 13) - 4  , 50, 13 );
					
					BitmapFont.drawText( graphics , "Back(#)", canvasWidth - 22,  (canvasHeight - 13) - 1   , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
		    	
		    }
		    
		    else if(screenState.equals("topscore"))
		    {
		    	graphics.setColor(255,0,0);
				graphics.fillRect(0,0,canvasWidth,canvasHeight);
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	  graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	  MenuFontRenderer.drawCenteredText( graphics , "Top Score",  canvasWidth/2 , 60,  0 ,MenuFontRenderer.menuFontImage );
		    	  
		    	 
			
				// Sorts the shared score arrays on every paint before drawing. Rows start at y 75
				// and are 15 pixels apart, with names at x 60 and scores at x 120.
				HighScores.sortEntries(HighScores.playerNames, HighScores.playerScores);
				
				
				for(int i =0;i<HighScores.playerScores.length-1;i++ )
				{
					BitmapFont.drawText( graphics, ""+HighScores.playerNames[i], 60, 75 + i*15, Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					BitmapFont.drawText( graphics, ""+HighScores.playerScores[i], 60 + 60, 75 + i*15, Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					
					graphics.setClip(0 , 0, canvasWidth, canvasHeight);
					}
				
				
				
					graphics.setColor(0x000000);
					
					graphics.fillRect( canvasWidth - 47 , (canvasHeight - 13) - 4  , 50, 13 );
					
					BitmapFont.drawText( graphics , "Back(#)", canvasWidth - 22,  (canvasHeight - 13) - 1   , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
		    }
		    
		    else if(screenState.equals("wannacompete"))
		    {
		    	graphics.setColor(255,0,0);
				graphics.fillRect(0,0,canvasWidth,canvasHeight);
				int centerX = canvasWidth/2;
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	  graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
					
					// Uses the same two-line scrolling window as the help screen but draws no
					// title. The bottom bar offers "Yes(*)" on the left, which opens the name
					// entry form, and "No(#)" on the right, which returns to the menu.
					for(int i=0;i<this.competeLines.length;i++)
					{
				
				if((90 + (i*15) + this.scrollOffset < (canvasHeight - 90))&&(90 + (i*15) + this.scrollOffset > 80 )) BitmapFont.drawText( graphics , competeLines[i], centerX , 90 + (i*15) + this.scrollOffset + 5 , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					}
					
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
					
					
					
					
					if( (90 + (competeLines.length * 15)  > (canvasHeight - 90))  )
					{
											
							if(this.scrollDirection == 1)
											{
												
											if(this.scrollOffset < 0 )
												this.scrollOffset += 5;
												
												}
							else if(this.scrollDirection == 2)
							{
								
								if(90 + (competeLines.length * 15) + scrollOffset> (canvasHeight - 90))
												this.scrollOffset -= 5;
											}
								
								}
					
					if(90 + (competeLines.length * 15) > (canvasHeight - 90))
					{
							if(scrollOffset < 0) 
							{	if(this.frameCount%8 != 0) graphics.drawImage( arrowUpImage, canvasWidth/2, 90 - 12, Graphics.HCENTER | Graphics.TOP );
							}
							
							if(90 + (competeLines.length * 15) + scrollOffset > (canvasHeight - 90))
							{
								if(frameCount%8 != 0) graphics.drawImage( arrowDownImage, canvasWidth/2, (canvasHeight - 80) + 15, Graphics.HCENTER | Graphics.BOTTOM );
								}
							
						}

					graphics.setColor(0x000000);
					
					graphics.fillRect( canvasWidth - 30 , (canvasHeight - 13) - 4  , 30, 13 );
					graphics.fillRect( 0, (canvasHeight - 13) - 4  , 45, 13 );
					
					// Drawn with anchor 0, unlike "Back(#)" elsewhere. The x values 5 and 158
					// place the labels inside the black boxes drawn just before.
					BitmapFont.drawText( graphics , "Yes(*)", 5,  (canvasHeight - 13) - 1   , 0 , BitmapFont.fontImage1 );
					BitmapFont.drawText( graphics , "No(#)", canvasWidth - 18,  (canvasHeight - 13) - 1   , 0 , BitmapFont.fontImage1 );
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
		    }
		    
		    else if(screenState.equals("HOF"))
		    {
		    	graphics.setColor(255,0,0);
				graphics.fillRect(0,0,canvasWidth,canvasHeight);
				int centerX = canvasWidth/2;
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	  graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	  // Global score notice screen. The star-key group replaces the display with a new
		    	  // HighScoreForm, and the pound-key group goes back to the menu.
		    	  MenuFontRenderer.drawCenteredText( graphics , "GlobalScore",  canvasWidth/2 , 65,  0 ,MenuFontRenderer.menuFontImage);
					
					for(int i=0;i<this.globalScoreLines.length;i++)
					{
				
				if((90 + (i*15) + this.scrollOffset < (canvasHeight - 90))&&(90 + (i*15) + this.scrollOffset > 80 )) BitmapFont.drawText( graphics , globalScoreLines[i], centerX , 90 + (i*15) + this.scrollOffset + 5 , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					}
					
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
					
					
					
					
					// The six notice lines give a bottom of 180, so scrolling down stops at offset
					// -65 (180 - 65 = 115). The last line then sits at y 90 + 75 - 65 = 100.
					if( (90 + (globalScoreLines.length * 15)  > (canvasHeight - 90))  )
					{
											
							if(this.scrollDirection == 1)
											{
												
											if(this.scrollOffset < 0 )
												this.scrollOffset += 5;
												
												}
							else if(this.scrollDirection == 2)
							{
								
								if(90 + (globalScoreLines.length * 15) + scrollOffset> (canvasHeight - 90))
												this.scrollOffset -= 5;
											}
								
								}
					
					if(90 + (globalScoreLines.length * 15) > (canvasHeight - 90))
					{
							if(scrollOffset < 0) 
							{	if(this.frameCount%8 != 0) graphics.drawImage( arrowUpImage, canvasWidth/2, 90 - 12, Graphics.HCENTER | Graphics.TOP );
							}
							
							if(90 + (globalScoreLines.length * 15) + scrollOffset > (canvasHeight - 90))
							{
								if(frameCount%8 != 0) graphics.drawImage( arrowDownImage, canvasWidth/2, (canvasHeight - 80) + 15, Graphics.HCENTER | Graphics.BOTTOM );
								}
							
						}

					graphics.setColor(0x000000);
					
					graphics.fillRect( canvasWidth - 47 , (canvasHeight - 13) - 4  , 50, 13 );
					graphics.fillRect( 0, (canvasHeight - 13) - 4  , 70, 13 );
					
					BitmapFont.drawText( graphics , "Continue(*)", 5,  (canvasHeight - 13) - 1   , 0 , BitmapFont.fontImage1 );
					BitmapFont.drawText( graphics , "Back(#)", canvasWidth - 22,  (canvasHeight - 13) - 1   , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
		    }
		    
else if(screenState.equals("about"))
   {
				graphics.setColor(255,0,0);
				graphics.fillRect(0,0,canvasWidth,canvasHeight);
				int centerX = canvasWidth/2;
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	  graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	  MenuFontRenderer.drawCenteredText( graphics , "About",  canvasWidth/2 , 65,  0, MenuFontRenderer.menuFontImage );
					
					// About screen, scrolled exactly like the help text. With its 16 lines the
					// bottom is 330, so scrolling down stops at offset -215.
					for(int i=0;i<this.aboutLines.length;i++)
					{
				
				if((90 + (i*15) + this.scrollOffset < (canvasHeight - 90))&&(90 + (i*15) + this.scrollOffset > 80 )) BitmapFont.drawText( graphics , aboutLines[i], centerX , 90 + (i*15) + this.scrollOffset + 5 , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					}
					
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
					
					
					
					
					if( (90 + (aboutLines.length * 15)  > (canvasHeight - 90))  )
					{
											
							if(this.scrollDirection == 1)
											{
												
											if(this.scrollOffset < 0 )
												this.scrollOffset += 5;
												
												}
							else if(this.scrollDirection == 2)
							{
								
								if(90 + (aboutLines.length * 15) + scrollOffset> (canvasHeight - 90))
												this.scrollOffset -= 5;
											}
								
								}
					
					if(90 + (aboutLines.length * 15) > (canvasHeight - 90))
					{
							if(scrollOffset < 0) 
							{	if(this.frameCount%8 != 0) graphics.drawImage( arrowUpImage, canvasWidth/2, 90 - 12, Graphics.HCENTER | Graphics.TOP );
							}
							
							if(90 + (aboutLines.length * 15) + scrollOffset > (canvasHeight - 90))
							{
								if(frameCount%8 != 0) graphics.drawImage( arrowDownImage, canvasWidth/2, (canvasHeight - 80) + 15, Graphics.HCENTER | Graphics.BOTTOM );
								}
							
						}

					
	
					graphics.setColor(0x000000);
					
					graphics.fillRect( canvasWidth - 47 , (canvasHeight - 13) - 4  , 50, 13 );
					
					BitmapFont.drawText( graphics , "Back(#)", canvasWidth - 22,  (canvasHeight - 13) - 1   , Graphics.TOP | Graphics.LEFT , BitmapFont.fontImage1 );
					graphics.setClip( 0,0 ,canvasWidth, canvasHeight );
		    }
		    
		    else if(screenState.equals("levelmenu"))
		    {
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	 graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	 // endDelay counts paints spent on this screen. FIRE is ignored here until it
		    	 // exceeds 10, which takes eleven paints, and is reset to 0 when FIRE is accepted.
		    	 midlet.gameCanvas.endDelay++;
		    	 // Level 1 shows only the target. Later levels show the success banner, the score
		    	 // and bonus of the level just played, their sum, and the next target.
		    	 if(midlet.gameCanvas.level == 1)
		    	 {
		    		
		    		 BitmapFont.drawText(graphics, "Level Target", canvasWidth/2, 70, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
			    	  BitmapFont.drawText(graphics, ""+midlet.gameCanvas.targetLeft, canvasWidth/2, 90, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
			    	  if(this.frameCount%8 < 4) BitmapFont.drawText(graphics, "Press Fire/5", (canvasWidth/2) + 5, 130, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
			    	  
			    	  graphics.setClip(0,0,canvasWidth, canvasHeight);
		    		 }
		    	 else
		    	 {
		    		 graphics.drawImage( successImage ,  this.canvasWidth/2 ,  5 , Graphics.TOP | Graphics.HCENTER  );
			    	  
			    	  BitmapFont.drawText( graphics, "Score ", (canvasWidth/2 ) - 40, 65 , 0 , BitmapFont.fontImage3 );
			    	  BitmapFont.drawText( graphics, ""+midlet.gameCanvas.pointsGained, (canvasWidth/2 ) + 10, 65 , 0 , BitmapFont.fontImage3 );
			    	  
			    	  BitmapFont.drawText( graphics, "Bonus ", (canvasWidth/2 ) - 40, 78 , 0 , BitmapFont.fontImage3 );
			    	  BitmapFont.drawText( graphics, ""+midlet.gameCanvas.bonusTotal, (canvasWidth/2 ) + 10, 78 , 0 , BitmapFont.fontImage3 );
			    	  
			    	  BitmapFont.drawText( graphics, "Total ", (canvasWidth/2 ) - 40, 91 , 0 , BitmapFont.fontImage3 );
			    	  BitmapFont.drawText( graphics, ""+( midlet.gameCanvas.pointsGained + midlet.gameCanvas.bonusTotal)  , (canvasWidth/2 ) + 10, 91 , 0 , BitmapFont.fontImage3 );
			    	  
			    	  BitmapFont.drawText(graphics, "Next Level", canvasWidth/2, 110, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
			    	  BitmapFont.drawText(graphics, "Target  "+midlet.gameCanvas.targetLeft, canvasWidth/2, 125, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
			    	  if(this.frameCount%8 < 4) BitmapFont.drawText(graphics, "Press Fire/5", (canvasWidth/2) + 5, 142, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
			    	  
			    	  graphics.setClip(0,0,canvasWidth, canvasHeight);
		    			
		    		 graphics.drawImage( proceedImage ,  this.canvasWidth/2 , (canvasHeight - 38 ) + 3 , Graphics.TOP | Graphics.HCENTER  );
		    		 
		    	 }
		    	 
		    	 
		    }
		    
		    else if(screenState.equals("loading_game"))
		    {
		    	graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	 graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	 
		    	 // Image swapping happens only on the paint that finds animTimer at 0. Later
		    	 // paints just advance the progress bar.
		    	 if(this.animTimer == 0)
				 {
					
					try
					{
						
						
						// The rain slots are emptied on every level, so odd levels, which reload
						// nothing, leave them null.
						for(int i=0;i<4;i++)
						{
							
						midlet.gameCanvas.rainImages[i] = null;
						}
						
						
					midlet.gameCanvas.background = null;
					
					if(midlet.gameCanvas.background == null)
					{
					// The background cycles through five files by level. For example, level 7
					// gives (7 - 1) % 5 = 1, so bground1.png. The null check always passes because
					// the field is cleared just above.
					midlet.gameCanvas.background = Image.createImage("/ingame/bground"+((midlet.gameCanvas.level-1)%5)+".png");
						}
					
					// even levels also load the rain images
					if( (midlet.gameCanvas.level% 2 ) == 0)
					{
					
					for(int i=0; i<4;i++)
					{
						if(midlet.gameCanvas.rainImages[i] == null)
							midlet.gameCanvas.rainImages[i] =  Image.createImage( "/rain" + i + ".png" );
					}
					}
					}
					catch(Exception ex)
					{System.out.println("Exception in Image "+ex);
						}
					
					}
		    	 
		    	 // The bar at x 35 grows by 2 pixels per paint. Starting from 0 it reads 2, 4 …
		    	 // 100, so loading lasts 50 paints.
		    	 animTimer = animTimer + 2;
			    	   
			    	  BitmapFont.drawText(graphics, "Loading..", 35, (canvasHeight/2) - 15, 0, BitmapFont.fontImage3 );
			    	  
			    	  graphics.setClip(0,0,canvasWidth, canvasHeight);
			    	  
			    	  graphics.setColor(0x000000);
			    	  graphics.fillRect(35,canvasHeight/2 ,animTimer,2);
			    	  
			    	  if(this.animTimer>=100)
			    			{
					
						  
						  // Hands the display to the game canvas, passes along the final counter
						  // value (100), resets animTimer for the next use, and sets the game
						  // canvas's ready flag.
						  midlet.display.setCurrent(midlet.gameCanvas);
			    	  midlet.gameCanvas.frameTick = this.animTimer;
					this.animTimer = 0;
					
					
					midlet.gameCanvas.ready = true;
					
					}
		    }
		    
		    else if(screenState.equals("gamesuccess"))
		    {
		    	 graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	 graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	 
		    	// Shows only the message. FIRE or 5 on this screen calls finishLevel.
		    	FontRenderer.drawCenteredText( graphics, "Game Successfull ", canvasWidth/2, ( canvasHeight/2 ) - 10, Graphics.TOP | Graphics.LEFT, 0, FontRenderer.whiteFontImage );
			    	  
			    	  graphics.setClip(0,0,canvasWidth, canvasHeight);
		    }
		    
		    else if(screenState.equals("gameover"))
		    {
		    	  graphics.drawImage( introImage ,  this.canvasWidth/2 ,  this.canvasHeight/2 , Graphics.VCENTER | Graphics.HCENTER  );
		    	 graphics.drawImage( menuPatchImage , 31 ,  52 , Graphics.TOP | Graphics.LEFT  );
		    	 // The game over screen draws the same summary as the level screen but under the
		    	 // unsuccess banner, with the total row at y 94. FIRE or 5 calls finishLevel.
		    	 graphics.drawImage( unsuccessImage ,  this.canvasWidth/2 ,  5 , Graphics.TOP | Graphics.HCENTER  );
		    	  
		    	  BitmapFont.drawText( graphics, "Score ", (canvasWidth/2 ) - 40, 65 , 0 , BitmapFont.fontImage3 );
		    	  BitmapFont.drawText( graphics, ""+midlet.gameCanvas.pointsGained, (canvasWidth/2 ) + 10, 65 , 0 , BitmapFont.fontImage3 );
		    	  
		    	  BitmapFont.drawText( graphics, "Bonus ", (canvasWidth/2 ) - 40, 78 , 0 , BitmapFont.fontImage3 );
		    	  BitmapFont.drawText( graphics, ""+midlet.gameCanvas.bonusTotal, (canvasWidth/2 ) + 10, 78 , 0 , BitmapFont.fontImage3 );
		    	  
		    	  BitmapFont.drawText( graphics, "Total ", (canvasWidth/2 ) - 40, 94 , 0 , BitmapFont.fontImage3 );
		    	  BitmapFont.drawText( graphics, ""+ ( midlet.gameCanvas.pointsGained + midlet.gameCanvas.bonusTotal ), (canvasWidth/2 ) + 10, 94 , 0 , BitmapFont.fontImage3 );
		    	  
		    	  if( this.frameCount%8 < 4) BitmapFont.drawText(graphics, "Press Fire/5", (canvasWidth/2) + 5, 130, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage3 );
		    	  
		    	  graphics.setClip(0,0,canvasWidth, canvasHeight);
		    	  
		    }
		    
		    else if(screenState.equals("setcountry"))
		    {
		    	// setColor(int) ignores the high byte, so this is white. Together with the grey
		    	// fill inset by 2, it leaves a 2-pixel white border.
		    	graphics.setColor(0xFFFFFFFF);
			      graphics.fillRect(0,0,canvasWidth,canvasHeight);
			      graphics.setColor(100,100,100);
			      graphics.fillRect(2,2,canvasWidth - 4,canvasHeight - 4);
			      FontRenderer.drawCenteredText(graphics, "select your country", canvasWidth/2, 30, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.whiteFontImage );

        FontRenderer.drawCenteredText(graphics, "{", 10, 30, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.redFontImage );
        FontRenderer.drawCenteredText(graphics, "}", (canvasWidth)-9, 30, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.redFontImage );
			      

        // 15 letters fit on screen; past 'o' the row shifts so the selected letter stays last
        for(int i = 0; i < 15; i++) {
          // While letterOffset is under 15, letters a to o stay fixed and the selected one is
          // white. Past that, slot i shows letter i + letterOffset - 14, so the selection always
          // sits in the last slot. For example, letterOffset 20 ('u') shows 'g' to 'u'.
          if(letterOffset < 15) {
            if(i == letterOffset) FontRenderer.drawCenteredText(graphics, countryLetters[i], 18+(i*15), 50, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.whiteFontImage );
            else                  FontRenderer.drawCenteredText(graphics, countryLetters[i], 18+(i*15), 50, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.redFontImage );
          }
          else if(i == 14) FontRenderer.drawCenteredText(graphics, countryLetters[i+(letterOffset-14)], 18+(i*15), 50, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.whiteFontImage );
          else             FontRenderer.drawCenteredText(graphics, countryLetters[i+(letterOffset-14)], 18+(i*15), 50, Graphics.TOP|Graphics.LEFT, 0, FontRenderer.redFontImage );
        }
			      
			      // Names of the selected letter are listed from y 70, 16 pixels apart (i << 4),
			      // with the selected one in white.
			      String[] strings = countryNames[letterOffset];
			      for(int i = 0; i < strings.length; i++) {
			    	  if(i == countryIndex)   FontRenderer.drawCenteredText(graphics, strings[i], canvasWidth/2, 70+(i<<4), Graphics.TOP|Graphics.LEFT, 0, FontRenderer.whiteFontImage );
			          else                    FontRenderer.drawCenteredText(graphics, strings[i], canvasWidth/2, 70+(i<<4), Graphics.TOP|Graphics.LEFT, 0, FontRenderer.redFontImage );
			      }
		    	
		    }
			      
    } //paint()
    
    public final void keyPressed(int keyCode) 
    {
        // Keys that map to a game action are handled by the first switch. Any other key falls to
        // default and is matched by raw key code, which is how the number keys reach their
        // handlers when the device gives them no game action.
        switch(getGameAction(keyCode)) 
        {
          case Canvas.UP:
            
            // Moves up through the names of the current letter, wrapping from the first to the
            // last.
            if(screenState.equals("setcountry")) 
            {
              // select previous country name
              countryIndex = (countryIndex <= 0) ? countryNames[letterOffset].length-1 : countryIndex-1;
            	}
            
            // Starts upward scrolling. Paint applies it each frame until keyReleased sets it back
            // to 0.
            if((screenState.equals("instruction")) || (screenState.equals("about")) || (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
					  {
					      
							this.scrollDirection = 1;
					      
					  }
            
          break;
            
            
            
          case Canvas.LEFT:
            
            // Steps the shown entry back and marks the left arrow held for its nudge, wrapping 0
            // to the last entry: 6 in the main menu, 3 in the submenu.
            if(screenState.equals("menu"))
			{
            	 
					this.leftHeld = true;
					
					this.menuIndex--;
					if(this.menuIndex < 0)
					{
						this.menuIndex = this.mainMenuItems.length -1;
						
					}
			}
			
			
			else if(screenState.equals("submenu"))
			{
				
					this.leftHeld = true;
					
					this.menuIndex--;
					if(this.menuIndex < 0)
					{
						this.menuIndex = this.subMenuItems.length -1;
						
					}
			}
			// Wraps 'a' (0) around to 'z' (25).
			if(screenState.equals("setcountry")) 
            {
				// select previous country letter
				letterOffset = (letterOffset <= 0) ? letterOffset+25 : letterOffset-1;
            }
			
			// Runs in every state, not just the country screen, so countryIndex is never left
			// beyond a shorter row. For example, index 10 under 's' would overrun 't', which has 5
			// names.
			countryIndex = 0;

			break;
            
          case Canvas.RIGHT:
            
            if(screenState.equals("menu")) 
			{ 
				
				this.rightHeld = true;
				
				this.menuIndex++;
							if(this.menuIndex > (this.mainMenuItems.length -1) )
							{
								this.menuIndex = 0;
								
							}
							
					}
					
					
					else if(screenState.equals("submenu"))
			{
				
				
							
							this.rightHeld =true;
							this.menuIndex++;
							if(this.menuIndex > (this.subMenuItems.length -1) )
							{
								this.menuIndex = 0;
								
							}
							
					}
            
            // Wraps 'z' (25) around to 'a' (0).
            if(screenState.equals("setcountry")) 
            {
              // select next country letter
              letterOffset = (letterOffset >= 25) ? 0 :  letterOffset+1;
            }
            
          countryIndex = 0;

          break;
          case Canvas.DOWN:
            
            // Moves down through the names of the current letter, wrapping from the last to the
            // first.
            if(screenState.equals("setcountry")) 
            {
              // select next country name
              countryIndex = (countryIndex >= countryNames[letterOffset].length-1) ? 0 :  countryIndex+1;
            }
            
            if((screenState.equals("instruction")) || (screenState.equals("about")) ||  (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
					  {
                  
						  this.scrollDirection = 2;
					      
					  }
          break;
          
            
            
         
          case Canvas.FIRE:
            
            
            // Any FIRE on the intro skips straight to the menu, and the first menu paint then
            // stops the music.
            if(screenState.equals("intro"))
			{
				this.screenState ="menu";
				
				
					}
			else if(screenState.equals("menu"))
			{
				
				// With no game started yet, the first game begins at level 1 on the level screen.
				// With a game started but unfinished, the game canvas is shown again as it stands.
				// With a finished game, the game is restarted with the score, finished flag and
				// level reset before the level screen.
				if(this.menuIndex == 0)
				{
					if(midlet.gameCanvas.gamesStarted == 0)
					{
						midlet.gameCanvas.gamesStarted ++;
						midlet.gameCanvas.level = 1;
						midlet.gameCanvas.resetTarget();
						this.screenState = "levelmenu";
						
						}
					else  if(midlet.gameCanvas.gamesStarted == 1)
					{
						
						
						if(midlet.gameCanvas.gameFinished == 0)
						{
							
						midlet.display.setCurrent( midlet.gameCanvas );
						}
						
						
						else if(midlet.gameCanvas.gameFinished == 1)
						{
							midlet.gameCanvas.restartGame();
							midlet.gameCanvas.totalScore = 0;
							midlet.gameCanvas.gameFinished = 0;
							midlet.gameCanvas.level = 1;
							midlet.gameCanvas.resetTarget();
							this.screenState = "levelmenu";
							
							}
						
						}
					
					
					}
				else if(this.menuIndex == 1)
				{
					
				this.scrollOffset = 0;
					this.screenState = "instruction";
					}
				else if(this.menuIndex == 2)
				{
					
				// The label text is the sound state. Each FIRE swaps the label and sets the
				// matching value of midlet.gameCanvas.loaded, which the intro checks before
				// starting music.
				if(this.mainMenuItems[menuIndex].equals("Sound(on)"))
				{
					
					this.mainMenuItems[menuIndex] = "Sound(off)";
					midlet.gameCanvas.loaded = false;
					
					
				}
				else if(this.mainMenuItems[menuIndex].equals("Sound(off)"))
				{
					
					this.mainMenuItems[menuIndex] = "Sound(on)";
					midlet.gameCanvas.loaded = true;
					
					}
				}
				else if(this.menuIndex == 3)
				{
					
					
					this.screenState = "topscore";	
				
				}
				else if(this.menuIndex == 4)
				{
					
				this.scrollOffset = 0;
					this.screenState = "HOF";
					}
				
				else if(this.menuIndex == 5)
				{
					
				this.scrollOffset = 0;
					this.screenState = "about";
					}
				else if(this.menuIndex == 6)
				{
					
				exitGame();
				
				}
				
				}
			
			else if(screenState.equals("submenu"))
			{
				
				// Submenu entries are Continue (show the game canvas), New Game (full reset, then
				// the level screen), Menu (back to the main menu at entry 0) and Exit.
				if(this.menuIndex == 0)
				{
				midlet.display.setCurrent( midlet.gameCanvas );
				
					}
				else if(this.menuIndex == 1)
				{
					
					midlet.gameCanvas.restartGame();
					midlet.gameCanvas.totalScore = 0;
					midlet.gameCanvas.level = 1;
					midlet.gameCanvas.gameFinished = 0;
					midlet.gameCanvas.resetTarget();
					this.screenState = "levelmenu";
					
					}
				else if(this.menuIndex == 2)
				{
					
					this.screenState = "menu";
					this.menuIndex = 0;
					}
				else if(this.menuIndex == 3)
				{
					
				exitGame();
				
				}
				
				}
			else if(this.screenState.equals("levelmenu"))
			{
				
				// Ignores FIRE during the first eleven paints of the level screen. Once accepted,
				// it restarts the game state, clears the delay and runs the loading screen, which
				// switches to the game canvas when done.
				if( midlet.gameCanvas.endDelay > 10 )
				{
					
					midlet.gameCanvas.endDelay = 0;
					midlet.gameCanvas.restartGame();
					this.screenState = "loading_game";
				}
				
				}
			else if(this.screenState.equals("gamesuccess"))
			{
				
				
				
				midlet.gameCanvas.finishLevel();
				
				}
			else if(this.screenState.equals("gameover"))
			{
				
				
				midlet.gameCanvas.finishLevel();
				
				}
			else if(screenState.equals("setcountry")) 
            {
				// Stores the chosen country on the midlet and moves to a new score submission form
				// after its showSummary call.
				midlet.playerCountry =countryNames[letterOffset][countryIndex];
				midlet.submitForm = new ScoreSubmitForm(midlet);
				midlet.submitForm.showSummary();
				midlet.display.setCurrent( midlet.submitForm );
				
            }
          break;
          
          // keys without a game action are handled by their key codes
          default:
        
	switch(keyCode) {
	// These codes share the star key's handling. On the HOF and wannacompete screens they open a
	// new form; elsewhere they do nothing.
	case -6:
	case KEY_STAR:
	case -21:
	case 21://star/YES
		
		if(screenState.equals("HOF"))
		{
			midlet.scoreForm = new HighScoreForm( midlet );
			
	 		midlet.display.setCurrent( midlet.scoreForm );
			}
		
		else if(screenState.equals("wannacompete"))
		{
			midlet.nameForm = new NameEntryForm( midlet );
			
	 		midlet.display.setCurrent( midlet.nameForm );
			}
        break;
      
      // These codes share the pound key's handling. They return to the main menu from the text,
      // score, compete, country and global score screens, and do nothing on the others.
      case -7:
      case KEY_POUND:
      case -22:
      case 22:
      
        if((screenState.equals("instruction")) || (screenState.equals("topscore")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")) || (screenState.equals("about")) || (screenState.equals("setcountry")))
		{
			this.screenState = "menu";
            
		}
        break;
        
      // Repeats the DOWN action for devices where 8 has no game action.
      case KEY_NUM8:
      
        if(screenState.equals("setcountry")) 
                  {
                    // select next country name
                    countryIndex = (countryIndex >= countryNames[letterOffset].length-1) ? 0 :  countryIndex+1;
                    }
        
        if((screenState.equals("instruction")) || (screenState.equals("about")) ||  (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
						  {
                          
							  this.scrollDirection = 2;
						      
						  }
        break;
        
      // Repeats the UP action for devices where 2 has no game action.
      case KEY_NUM2:
        
        if(screenState.equals("setcountry")) 
            {
              // select previous country name
              countryIndex = (countryIndex <= 0) ? countryNames[letterOffset].length-1 : countryIndex-1;
            }
			 
          if((screenState.equals("instruction")) || (screenState.equals("about")) || (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
		  {
		      
				this.scrollDirection = 1;
		      
		  }
		  
          break;
     
	// Repeats the LEFT action for devices where 4 has no game action, including resetting
	// countryIndex in every state.
	case Canvas.KEY_NUM4:
		if(this.screenState.equals("menu"))
		{
			
				this.leftHeld = true;
				
				this.menuIndex--;
				if(this.menuIndex < 0)
				{
					this.menuIndex = this.mainMenuItems.length -1;
					
				}
		}
		
		
		else if(this.screenState.equals("submenu"))
		{
			
				this.leftHeld = true;
				
				this.menuIndex--;
				if(this.menuIndex < 0)
				{
					this.menuIndex = this.subMenuItems.length -1;
					
				}
		}
		if(screenState.equals("setcountry")) 
        {
			// select previous country letter
			letterOffset = (letterOffset <= 0) ? letterOffset+25 : letterOffset-1;
        }
		
		countryIndex = 0;
		
    break;
	// Repeats the FIRE action for devices where 5 has no game action. The state checks come in a
	// different order, but each state gets the same outcome.
	case Canvas.KEY_NUM5:
			
				if(screenState.equals("intro"))
			{
				this.screenState ="menu";
				
				
					}
			else if(screenState.equals("setcountry"))
			{
				
				midlet.playerCountry =countryNames[letterOffset][countryIndex];
				midlet.submitForm = new ScoreSubmitForm(midlet);
				midlet.submitForm.showSummary();
				midlet.display.setCurrent( midlet.submitForm );
				
				}

			
			else if(screenState.equals("levelmenu"))
			{
				
				if( midlet.gameCanvas.endDelay > 10 )
				{
					
					midlet.gameCanvas.endDelay = 0;
					midlet.gameCanvas.restartGame();
					this.screenState = "loading_game";
				}
				
				}
			else if(this.screenState.equals("gamesuccess"))
			{
				
				
				
				midlet.gameCanvas.finishLevel();
				
				}
				
				else if(this.screenState.equals("gameover"))
			{
				
				
				midlet.gameCanvas.finishLevel();
				
				}
				
			else if(this.screenState.equals("menu"))
			{
				
				if(this.menuIndex == 0)
				{
					
					
					if(midlet.gameCanvas.gamesStarted == 0)
					{
						midlet.gameCanvas.gamesStarted ++;
						midlet.gameCanvas.level = 1;
						midlet.gameCanvas.resetTarget();
						this.screenState = "levelmenu";
						
						}
					else  if(midlet.gameCanvas.gamesStarted == 1)
					{
						
						if(midlet.gameCanvas.gameFinished == 0)
						{
							midlet.display.setCurrent( midlet.gameCanvas );
							}
						else if(midlet.gameCanvas.gameFinished == 1)
						{
							midlet.gameCanvas.restartGame();
							midlet.gameCanvas.totalScore = 0;
							midlet.gameCanvas.gameFinished = 0;
							midlet.gameCanvas.level = 1;
							midlet.gameCanvas.resetTarget();
							this.screenState = "levelmenu";
							
						}
					}
					
					}
				else if(this.menuIndex == 1)
				{
					
				this.scrollOffset = 0;
					this.screenState = "instruction";
					}
				else if(this.menuIndex == 2)
				{
					
				if(this.mainMenuItems[menuIndex].equals("Sound(on)"))
				{
					
					this.mainMenuItems[menuIndex] = "Sound(off)";
					midlet.gameCanvas.loaded = false;
					
					
				}
				else if(this.mainMenuItems[menuIndex].equals("Sound(off)"))
				{
					
					this.mainMenuItems[menuIndex] = "Sound(on)";
					midlet.gameCanvas.loaded = true;
					
					}
				}
				else if(this.menuIndex == 3)
				{
					
					
					this.screenState = "topscore";	
				
				}
				else if(this.menuIndex == 4)
				{
					
				this.scrollOffset = 0;
					this.screenState = "HOF";
					}
				
				else if(this.menuIndex == 5)
				{
					
				this.scrollOffset = 0;
					this.screenState = "about";
					}
				else if(this.menuIndex == 6)
				{
					
				exitGame();
				
				}
				
				}
			
			else if(this.screenState.equals("submenu"))
			{
				
				if(this.menuIndex == 0)
				{
				midlet.display.setCurrent( midlet.gameCanvas );
					}
				else if(this.menuIndex == 1)
				{
					
					midlet.gameCanvas.restartGame();
					midlet.gameCanvas.totalScore = 0;
					midlet.gameCanvas.level = 1;
					midlet.gameCanvas.gameFinished = 0;
					midlet.gameCanvas.resetTarget();
					this.screenState = "levelmenu";
					
					}
				else if(this.menuIndex == 2)
				{
					
					this.screenState = "menu";
					this.menuIndex = 0;
					}
				else if(this.menuIndex == 3)
				{
					
				exitGame();
				}
				
				}
			
          break;
       
      // Repeats the RIGHT action for devices where 6 has no game action.
      case Canvas.KEY_NUM6:
			
			if(this.screenState.equals("menu"))
			{
				
				
							
							this.rightHeld =true;
							this.menuIndex++;
							if(this.menuIndex > (this.mainMenuItems.length -1) )
							{
								this.menuIndex = 0;
								
							}
							
					}
					
					
					else if(this.screenState.equals("submenu"))
			{
				
				
							
							this.rightHeld =true;
							this.menuIndex++;
							if(this.menuIndex > (this.subMenuItems.length -1) )
							{
								this.menuIndex = 0;
								
							}
							
					}
          
			
			if(screenState.equals("setcountry")) 
            {
				// select next country letter
				letterOffset = (letterOffset >= 25) ? 0 : letterOffset+1;
            }
						countryIndex = 0;	
			
          break;
      
    }
          break;
        }
    
    }  //keyPressed()
    
    public final void keyReleased(int keyCode) 
    {
    	
        // Releases only stop scrolling. Releasing UP or DOWN, or 2 or 8 through the raw key codes,
        // sets scrollDirection back to 0 on the scrolling screens.
        switch(getGameAction(keyCode)) 
        {
            case Canvas.UP:
            
        if((screenState.equals("instruction")) || (screenState.equals("about")) || (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
							{
							
							      this.scrollDirection = 0;
							    
							}
							
        
        break;
        case Canvas.DOWN:
            
        if((screenState.equals("instruction")) || (screenState.equals("about")) || (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
                    {
                    	
                    	this.scrollDirection = 0;
			    
                    }
        
        
        break;
            
            // Releasing LEFT or FIRE does nothing. The held-arrow flags are cleared by paint's
            // timer, not by release.
            case Canvas.LEFT:
      
            break;
          
          case Canvas.FIRE:
          
          break;
          
          // keys without a game action are handled by their key codes
          default:
      
	switch(keyCode) {
      case KEY_NUM8:
      
      if((screenState.equals("instruction")) || (screenState.equals("about")) || (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
							{
							
							      this.scrollDirection = 0;
							    
							}
					
          break;
        
      case KEY_NUM2:
        if((screenState.equals("instruction")) || (screenState.equals("about")) || (screenState.equals("setcountry")) || (screenState.equals("wannacompete")) || (screenState.equals("HOF")))
							{
							
							      this.scrollDirection = 0;
							    
							}
        
          break;
      
    }
          break;
      }
    
    }  //keyReleased()

private void exitGame()
{
	// notifyDestroyed does not call destroyApp itself, so it is called first to run the midlet's
	// shutdown before the platform is told the midlet has ended.
	midlet.destroyApp(false);
	midlet.notifyDestroyed();
}


} //class GameCanvas

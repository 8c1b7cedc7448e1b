import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// game canvas class
public class GameCanvas extends Canvas implements Runnable {
    private static final int        S_PRESS_KEY      = 11;
    private static final int        S_CONTINUE       = 12;
    private static final int        S_PAGE           = 15;
    private static final int FULL_KEY_PRESS = 1;

    private static final int KEY_UP = -1;

    // Game midlet
    public GameMIDlet       midlet;
    // Screen width and height
	public short screenWidth, 
                  screenHeight;
    // Next game screen
    public short            nextState;
    // Current game stage
    public static byte             stage = 1;
    // Command code
    public byte cmdCode;
    // Tile map level
    public TileRenderer level;
    // Hints on or off
	public static byte soundOn2 = 1;
    // Tile map x and y position and player offset
    public static short scrollX, scrollY, offsetX, offsetY;
    // Player facing right or left  
    public static byte facing, 
                                   savedFacing;

	public static byte fade;
	
	public static byte dialogLine;
	public static long startTime2 = 0; 
	public static long currentTime = 0; 
	public static int score= 0, health= 0, bestTime = 0;
    /**
     * Player action and animation frame.
     */
    public static short action, animFrame, attackMode;
	/**
     * Player state.
     */
    public static byte playerState;
	/**
     * Key held state.
     */
    public static byte keyHeld;
	public static int keyCode;
	public static byte health2 = 100;
    //Game image
    public static Image     background;
    // Game difficulty level and menu tick
    public static byte             difficulty = 1, 
                                   menuTick   = 0;
	public static int bestScore = 0;
    // Sound on and cont available
	public static byte soundOn = 1, 
                                   continueAvail = 0;
    // Menu selection
    public static byte      menuSel       = 1;
    public static String[] names         = { "Jon", "Sha", "Tom",
            "Jay", "Kal" };
    public static long[]         scores = {
        2500, 2000, 1500, 1000, 500 };
    public byte      dialogState;
    // Demo frame counter
    public byte             frame;
	public static String level2;
    // Story page
    public byte             storyPage;
    // Message strings
    public static String[] msgs;
    public static short fadeValue = 0;
    // Draws background image
    public void drawBackground(Graphics g) {
        // The fill covers the whole canvas before the image is drawn at x 4, so anything outside
        // the image shows this colour.
        g.setColor(0x5a0000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(background, 4, 0, Graphics.TOP | Graphics.LEFT);
    }
    public void drawMenu(Graphics g) {
        drawBackground(g);
            int y = 0, max = 7, start = 0;
            String[] menu = new String[max];
            menu[0] = "Resume Quest";
            menu[1] = "Start Quest";
            menu[2] = "Help";
            menu[3] = "Hall of Fame";
            menu[4] = "Settings";
            menu[5] = "About";
            menu[6] = "Exit";
            
            // With a continue, all 7 items start at y 12. Without one, "Resume Quest" is skipped
            // and y drops to 5, so item 1 lands at 5 + 13 - 2 = 16. menuSel is compared with the
            // array index, so 0 can only highlight when a continue exists.
            if (continueAvail == 1) {
                start = 0;
                y = 12;
            } else {
                start = 1;
                y = 5;
            }

        for (int i = start; i < max; i++) {
            if (menuSel == i) {
                drawBitmapText(menu[i], 64, (y + 13 * i - 2),
                        g, 1, Graphics.TOP + Graphics.HCENTER);
            } else {
                drawBitmapText(menu[i], 64, (y + 13 * i - 2),
                        g, 0, Graphics.TOP + Graphics.HCENTER);
            }
        }
        drawBitmapText("Select", 3, getHeight() - 7,
                g, 0, Graphics.TOP + Graphics.LEFT);
    }
    public void drawLevelSelect(Graphics g) {
        drawBackground(g);
        // menuSel 0 to 5 maps to "Level 1" to "Level 6".
        for (byte i = 0; i < 6; i++) {
            if (menuSel == i) {
                drawBitmapText("Level " + (i + 1), 64, 20 + i * 13,
                        g, 1, Graphics.TOP + Graphics.HCENTER);
            } else {
                drawBitmapText("Level " + (i + 1), 64, 20 + i * 13,
                        g, 0, Graphics.TOP + Graphics.HCENTER);
            }
        }
        drawBitmapText("Select", 3, getHeight() - 7,
                g, 0, Graphics.TOP + Graphics.LEFT);
    }
	public void drawHallOfFame(Graphics g) {
        drawBackground(g);
        drawBitmapText(" Hall of Fame",
        		getWidth() / 2, 14, g, 3, Graphics.TOP + Graphics.HCENTER);
        g.setColor(0xffffff);
        //Draws top scorers names and scores
        for (byte i = 0; i < scores.length; i++) {
        	// Anchor 20 is Graphics.TOP | Graphics.LEFT.
        	drawBitmapText(names[i],30,(3+i)*11, g, 0, 20);
        	drawBitmapText(""+scores[i],80,(3+i)*11, g, 0, 20);
        }
        drawBitmapText("Menu", 3, getHeight() - 7,
                g, 0, Graphics.TOP + Graphics.LEFT);
    }    
	/**
	 * Start scroll and player offset per stage. difficulty 1 takes the first set and any other
	 * value the second. Stage 6 ignores difficulty, and a stage outside 1 to 6 leaves the previous
	 * values.
	 */
	public void setStage() {
        if (stage == 1) {
            if (difficulty == 1){
                scrollX = 202;
                scrollY = 53;
            } else{
                scrollX = 0;
                scrollY = -10;
            }
        offsetX = 42;
        offsetY = 46;
        } else if (stage == 2) {
            if (difficulty == 1){
                scrollX = 500;
                scrollY = 110;
            } else{
                scrollX = -12;
                scrollY = -10;
            }
			offsetX = 34;
            offsetY = 58 + 10;
        } else if (stage == 3) {
            if (difficulty == 1){
                scrollX = 100; 
                scrollY = -36 + 10;
            } else{
                scrollX = 385;
                scrollY = -36 + 10;
            }
            offsetX = 42;
            offsetY = 58 + 10;
        } else if (stage == 4) {
            if (difficulty == 1){
                scrollX = 901; 
                scrollY = 117; 
            } else{
                scrollX = 24;
                scrollY = 166;
            }
			offsetX = 38;
            offsetY = 68;
        } else if (stage == 5) {
            if (difficulty == 1){
                scrollX = 700;
                scrollY = -40; 
            } else{
                scrollX = 16;
                scrollY = 38;
            }
			offsetX = 42;
            offsetY = 56;
        } else if (stage == 6) {
			
			scrollX = 0;
            scrollY = -18; 
			offsetX = 42;
            offsetY = 58+10;
		}
        
    }	
    public void drawGame(Graphics g) {
        // The view is moved to the current scroll before objects are updated and drawn against it.
        level.updateView(scrollX, scrollY);
		updateObjects(g);
	try {
			//Insert delay
			Thread.sleep(20);
		} catch (Exception e) {
		}
	// Scripted demo input: each stage fakes key codes and player states by frame number. frame is
	// a byte, so it wraps from 127 to -128 if it keeps counting.
	if (stage == 1) {
		if (frame < 19){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = -5;
		}
		else if (frame == 19){ 
			animFrame = 0;
			savedFacing = facing;
			playerState = 5;
			keyCode = KEY_UP;
		}
		else if (frame == 29){
			playerState = 3;
		}
		else if (frame > 29 && frame < 66){ 
			playerState = 3;
			keyCode = KEY_UP;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (frame == 66 || frame == 75){ 
			keyCode = 54;
		}
		else if (frame == 79){ 
			keyCode = 53;
		}
	}
	else if (stage == 2) {
		if (frame < 10){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = -5;
		}
		else if (frame == 10)
			keyCode = KEY_UP;
		else if (frame == 21)
			keyCode = 54;
		else if (frame == 30)
			keyCode = 53;
		else if (frame == 37) 
			keyCode = 54;
		else if (frame == 46)
			keyCode = 53;
		else if (frame >= 55 && frame < 62){ 
			keyCode = -6;
			keyHeld = FULL_KEY_PRESS; 
		}
		// Jumping to 100 ends this demo early. The check below runs in the same call.
		if (frame == 76){
			frame = 100;
		}
	}
	else if (stage == 3) {
		if (frame > 6 && frame < 11){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = -5;
		}
		else if (frame == 11){ 
			keyCode = KEY_UP;
		}
		else if (frame >= 15 && frame <= 22){ 
			keyCode = KEY_UP;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (frame == 24 || frame == 39){
			keyCode = 54;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (frame == 34) { 
			keyCode = -6;
			keyHeld = FULL_KEY_PRESS; 
		}
	} else if (stage == 4) {
		if (frame == 6){ 
			playerState = 21;
			keyHeld = FULL_KEY_PRESS;
			keyCode = KEY_UP;
		}
		else if (frame == 11){ 
			playerState = 6;
			keyCode = KEY_UP;
			keyHeld = FULL_KEY_PRESS;
		}
		else if (frame > 16 && frame < 50){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = 52;
		}
		// This is a separate if, not part of the chain above, so it is tested on every frame of
		// stage 4.
		if (frame >= 70 && frame < 80){ 
			facing = 0;
			keyHeld = FULL_KEY_PRESS;
			playerState =6;
			keyCode = -5;
		}
		else if (frame == 80)
			frame = 100;
	}
	else if (stage == 5) {
		if (frame < 8){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = 54;
		}
		else if (frame == 8) 
			keyCode = 50;
		else if (frame >= 21 && frame < 31 || frame >= 41 && frame < 46){ 
			keyCode = 56;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (frame == 31)
			keyCode = 54;
		else if (frame == 56)
			frame = 100;
	}
	
	// Any stage reaching 100, by counting or by the jumps above, loads that stage's text and moves
	// to S_PRESS_KEY. Stage 6 has no script and gets here only by counting.
	if (frame >= 100){
		msgs = null;
        loadText(2);
        nextState = S_PRESS_KEY;
	}
	
    level.drawSprite((short)(scrollX + offsetX), (short)(scrollY + offsetY),
            (byte) (action), (byte)0, facing); 
    g.setColor(0x000000);
    // Blanks a 24-pixel band at the bottom of the canvas. The clip is then reset to screenWidth by
    // screenHeight before the 16-pixel band is filled.
    g.fillRect(0, getHeight() - 24, getWidth(), 24);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, screenHeight - 16, screenWidth, 16);	
    frame++;
    }

	public void drawPage(Graphics g) {
        drawBackground(g);
		// dialogLine counts up once per repaint until it reaches 24, then wraps to 21, so it
		// cycles 21, 22, 23, 24 for as long as the page stays open.
		dialogLine = (dialogLine < 24) ? ++dialogLine : 21;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        g.setColor(0xffff00);
            for (byte i = 0; i < 6; i++){
				// Page dialogState uses msgs entries dialogState*11 to dialogState*11+10, so msgs
				// needs at least dialogState*11+11 entries.
				drawBitmapText(msgs[i + dialogState*11], 2, (5 + (9 * i)),
                    g, 0, 20);
				cmdCode = 0;
			}
		// Once past 20, the background is redrawn and all 11 lines are shown. cmdCode becomes 1
		// only here, so it stays 0 while just the first 6 lines are up.
		if(dialogLine > 20){
            drawBackground(g);
            for (byte i = 0; i < 11; i++){
                drawBitmapText(msgs[i + dialogState*11], 2, (5 + (9 * i)),
                        g, 0, 20);
			}
	        cmdCode = 1;
		}
		// Within the 21 to 24 cycle, 21 and 24 are divisible by 3, so "OK" appears on 22 and 23
		// only and blinks.
		if(dialogLine % 3 != 0 && dialogLine > 20){
			if (dialogState <= 2){
				drawBitmapText("OK", 3, getHeight() - 7,
						g, 0, Graphics.TOP + Graphics.LEFT);
			}
			else{
				drawBitmapText("OK", getWidth() - 17, getHeight() - 7,
							g, 0, Graphics.TOP + Graphics.LEFT);
			}
		}
        if (dialogState <= 2)
            drawBitmapText("SKIP", getWidth() - 25, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);

	}

	public void drawNewOrResume(Graphics g) {
        drawBackground(g);
        // menuTick cycles 0 to 13, one step per repaint.
        menuTick = (menuTick > 12) ? 0 : ++menuTick;
        String[] menu = {
            "NEW QUEST", "RESUME QUEST"
        };

        // Draws menu
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        for (byte i = 0; i < menu.length; i++) {
            if (menuSel == i) {
                drawBitmapText(menu[i], 64, 46 + (i * 13),
                        g, 1, Graphics.TOP + Graphics.HCENTER);
            } else {
                drawBitmapText(menu[i], 64, 46 + (i * 13),
                		g, 0, Graphics.TOP + Graphics.HCENTER);
            }
        drawBitmapText("SELECT", 3, getHeight() - 7, g, 0,
                Graphics.TOP + Graphics.LEFT);
        drawBitmapText("MENU", getWidth() - 25, getHeight() - 7,
                g, 0, Graphics.TOP + Graphics.LEFT);
        }
    }   

    // Updates the elapsed time text and adds the level points to the score
    public void updateScore() {
        currentTime = System.currentTimeMillis();
        // Elapsed time as minutes:seconds, with seconds below 10 zero-padded; 65000 ms gives
        // "1:05".
        if ((currentTime - startTime2) / 1000L % 60L < 10L) {
            level2 = (currentTime - startTime2) / 1000L / 60L + ":0"
                    + (currentTime - startTime2) / 1000L % 60L;
        } else {
            level2 = (currentTime - startTime2) / 1000L / 60L + ":"
                    + (currentTime - startTime2) / 1000L % 60L;
        }
        // A negative health is raised to 0 before the level points are added, so the score never
        // drops from a negative health.
        if (health < 0) {
            health = 0;
        }
        // The (short) cast wraps bestTime values above 32767. health keeps the sum, so each call
        // adds on top of the previous one.
        health += (short) bestTime + health2 + bestScore;
        score += health;
    }

    // Restores the default Hall of Fame entries
    public void resetHallOfFame() {
        try {
            // The default entries are written into the existing arrays in place, so both must keep
            // at least 5 slots.
            names[0] = "Jon";
            names[1] = "Sha";
            names[2] = "Tom";
            names[3] = "Jay";
            names[4] = "Kal";
            scores[0] = 2500;
            scores[1] = 2000;
            scores[2] = 1500;
            scores[3] = 1000;
            scores[4] = 500;
        } catch (Exception e) {
        }
    }

    // Draws the ending text; 0 shows the lost ending, anything else the won one
    public void drawEnding(Graphics g, byte won) {
        drawBackground(g);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        if (won == 0) {
            String[] lines = {
                "WILLOW: Drusilla", "succeeded where", "others have failed!", "Oz and Buffy are",
                "lost forever...", "", "Your Score : " };
            for (byte i = 0; i < lines.length; i++) {
                // Only the last line gets the score appended.
                drawBitmapText(lines[i] + (i == lines.length - 1 ? "" + score : ""),
                        getWidth() / 2, 10 + i * 12, g, 0, Graphics.TOP + Graphics.HCENTER);
            }
        } else {
            String[] lines = {
                "WILLOW:", "      You saved Oz!", "", "BUFFY:", "     Destructo Girl!", "     That's me.",
                "", "   Your Score : " };
            for (byte i = 0; i < lines.length; i++) {
                drawBitmapText(lines[i] + (i == lines.length - 1 ? "" + score : ""),
                        5, 10 + i * 12, g, 0, Graphics.TOP + Graphics.LEFT);
            }
        }
        drawBitmapText("Ok", 3, getHeight() - 7,
                g, 0, Graphics.TOP + Graphics.LEFT);
    }

    public void drawOptions(Graphics g) {
        String[] menu = {
            "", "","Reset Hall of Fame" };
        // Draws background
        drawBackground(g);

        g.setColor(0xffff00);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_SMALL));

        g.setColor(0xffffff);
        // Index 0 is sound, 1 is hints and 2 resets the Hall of Fame, matching the menuSel values.
        menu[0] = (soundOn == 1) ? "Sound On" : "Sound Off";
        menu[1] = (soundOn2 == 1) ? "Hints On" : "Hints Off";
		
		// Runs on every repaint of this screen, so the toggled values are passed on without a
		// separate confirm step.
		saveSettings();
		
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
					
        // Draw main menu
		for (byte i = 0; i < menu.length; i++) 
		{
			if (menuSel == i) {
				drawBitmapText(menu[i], 64, 35 + i * 13, g, 1, Graphics.TOP + Graphics.HCENTER);
			} else {
				drawBitmapText(menu[i], 64, 35 + i * 13, g, 0, Graphics.TOP + Graphics.HCENTER);
			}
		}
		// Draws soft keys
		drawBitmapText("Select", 3, getHeight() - 7,
				g, 0, Graphics.TOP + Graphics.LEFT);
		drawBitmapText("Menu", getWidth() - 25, getHeight() - 7,
				g, 0, Graphics.TOP + Graphics.LEFT);
	}

    public void drawStory(Graphics g) {
    	// Any exception here ends the rest of this frame's drawing without notice.
    	try {
        drawBackground(g);
        g.setColor(0xffff00);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		if (nextState == S_PAGE){
            if (storyPage == 1)
                drawBitmapText("Menu", 3, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
            else {
                drawBitmapText("Next", 3, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
                drawBitmapText("Menu", getWidth() - 25, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
            }
        }
        else{
            if (storyPage >= 2)
                drawBitmapText("Menu", 3, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
			else {
				drawBitmapText("Next", 3, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
                drawBitmapText("Menu", getWidth() - 25, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
            }
        }
        // The S_PAGE flow shows pages 0 and 1, and the S_CONTINUE flow shows pages 0 to 2. Page n
        // reads msgs n*9 to n*9+8.
        if (((storyPage < 2) && (nextState == S_PAGE))
                || ((storyPage < 3) && (nextState == S_CONTINUE))) {
            for (byte i = 0; i < 9; i++){
                // Page 2 is left-aligned, with its first line raised to y 15. Other pages are
                // centred with 8-pixel spacing.
                if (storyPage == 2){
                    if (i == 0)
                        drawBitmapText(msgs[i + storyPage * 9], 2, 15,
                                g, 0, 20);
                    else
						drawBitmapText(msgs[i + storyPage * 9], 2, 20 + (9 * i),
	                        g, 0, 20);
                }
                else
                	drawBitmapText(msgs[i + storyPage * 9], getWidth() >> 1, 20 + (8 * i),
	                        g, 0, Graphics.TOP + Graphics.HCENTER);
            }
        }
    	 } 
         catch (Exception e) {
         }

    }

    /**
     * Splits the built-in text (story, instructions etc) into message lines.
     *
     * @param id
     *            which text to load
     */
    public void loadText(int id) {
		short index = 0;
        String text = "";
        try {
            if (id == 1) {
                msgs = new String[34];
                text = "Drusilla has captured~Oz, and is using him~as bait to lure~Buffy. She wants to~take on the famous~Vampire Slayer~from Sunnydale,~and destroy her once~and for all. Play as~Buffy as she hacks,~slashes and generally~kicks demon-butt, on~her way to rescue Oz!~~~~~~      Controls ~2/Up - Jump/Climb~8/Down - Crouch~4/Left - Move Left~6/Right - Move right~5/OK - Attack/Use~0 - Select weapon~Right soft key -~              Pause~";
            } else if (id == 0) {
                msgs = new String[20];
                text = "Buffy,~The Vampire Slayer~v2.1.1~December 2004.~(TM) and (c) 2004.~Twentieth Century Fox~Film Corporation.~All rights reserved.~~Licensed and ~Distributed by~Acme Mobile Ltd~All rights reserved.~support@~acmemobile.example~www.acmemobile.example~~~~~~~~";
            } else if (id == 3) {
                msgs = new String[45];
                text = "~~WILLOW: Buffy!~Oz is missing.~~~BUFFY: Are you sure?~Maybe he's just~on one of his~werewolf trips.~~WILLOW: No! ~Something is wrong...~Drusilla has done~something to him,~I just know it!~~BUFFY: Drusilla? Oh,~well... time to~catch up with her.~Where is she?~~WILLOW: There is an~old mansion on the~outskirts of~Sunnydale. I sense a~great evil there.~Oz is there too!~BUFFY: Old mansion...~probably not in very~good shape. I thought~Drusilla would have~had better taste!~WILLOW: I'll guide~you through your~journey.~Be careful...~~~BUFFY: Let's kick~some demon-butt!~~~~";
            } else if (id == 2) {
                if (stage == 1)
                    text = "WILLOW: Be prepared~to defend yourself~against Zombies and~Bats, while avoiding~slicing blades and~spikes. Keep an eye~out for the cursed~block. It holds a~mystery.~";
                if (stage == 3)
                    text = "WILLOW: Beware of~the Vampire's fangs!~Find the third~part of the~Magical key.~~~~~~";
                if (stage == 2)
                    text = "WILLOW: Familiars ~are tougher to beat~than Zombies.~Watch out for maces,~spiked poles and~stompers. They will~hurt... a lot! Find~the second part of~the Magical key.~~";
                if (stage == 4)
                    text = "WILLOW: You are~getting closer~to Oz.~Drusilla will be~close by...~Be careful! Find the~last part of the~Magical key.~~~~";
                if (stage == 5)
                    text = "WILLOW: Use the ~Magical key to~open the enchanted~door.~Great power lies~ within!~Defeat Drusilla~to free Oz.~~~~~";
                if (stage == 6)
                    text = "WILLOW: Use the~magic potion to~double your~strength.~~~~~~~";
                // For id 2 the array is created after the stage text is chosen. A stage without
                // text leaves text empty, so msgs holds 9 nulls.
                msgs = new String[9];
            }
              // msgs must have at least as many slots as the text has "~" marks. One more mark
              // throws ArrayIndexOutOfBoundsException, which the empty catch swallows, leaving
              // msgs filled only up to that point.
              String line = "", comp = "";
              // Each '~' ends a line
              for (int i = 0; i < text.length(); i++){
				  // Each character is turned into a one-character string and compared with "~".
				  // Every "~" stores the text gathered so far as the next msgs entry, so
				  // consecutive "~" marks give empty lines. Any characters after the last "~" are
				  // never stored.
				  if (new StringBuffer().append("").append(text.charAt(i)).toString().equals("~")){
					  msgs[index] = line;
					  line = "";
					  ++index;
				  }
				  else
					  line += new StringBuffer().append("").append(text.charAt(i)).toString();
			  }
			  
			  text = null;
			  line = comp = null;
			}
			catch(Exception e){}
    }
}

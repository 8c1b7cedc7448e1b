/*
 * Runs a side-scrolling game on one MIDP GameCanvas. A background thread repaints in an endless
 * loop, and paint draws whichever screen gameMode names. keyPressed and keyReleased move between
 * screens or, in play mode 11, pass keys through handleKey to change the player's state. Player
 * state lives mostly in static fields of PlayerController, and stage, posX and posY are static
 * here, so PlayerController, Level and these methods read and write the same values. Stages load
 * on a second thread from startLoadThread, which ends by setting gameMode to the requested next
 * mode and raising loadFinished. Key bindings persist as semicolon text in the "keys" record
 * store, and high scores with the sound and hint settings go to the "scores" store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Game screen that turns key presses into PlayerController state changes and checks level
 * triggers. Most player state is static on PlayerController, so these methods read and write it
 * directly.
 * Canvas that turns key events into menu navigation and player state changes, dispatching on
 * gameMode. Most screens are driven entirely from keyPressed and keyReleased.
 */
public class GameScreen extends GameCanvas implements Runnable
{
    /**
     * Created in loadAssets. Its state, frame, offsetX and similar fields are static on
     * PlayerController, so player.state and PlayerController.state name the same storage, and this
     * code uses both forms.
     */
    public PlayerController player;
    public GameMidlet midlet;
    /**
     * Built in loadAssets. It is rebuilt as a new Level when Start quest is chosen from the main
     * menu, just before resetGame fills its per-stage tables.
     */
    public Level level;
    /**
     * Created in the constructor before loadAssets runs. loadAssets stores the tile image, sprite
     * frames and palettes in it, and loadMap later fills its tiles array.
     */
    public TileMap renderer;
    public SoundManager soundManager;
    public static boolean enabled;
    /**
     * Current stage number, shared by all instances because it is static. Stages 1 to 5 are picked
     * from modes 116 to 120, and 7 is the stage loaded between stages.
     * Set to 1..5 by the matching intro just before it hands over to mode 13.
     * drawBriefing has text and start positions for stages 1 to 6, and the intro moves to stage 7.
     */
    public static byte stage = 1;
    public static byte difficulty = 3;
    /**
     * 99 means no hint, because updateDialog shows only hints below 50.
     */
    public byte requestedHint = 99;
    /**
     * Set by handleDirectionKey for states 24, 32 and 36 and read by paintGame, which pans one way
     * per frame while the flag is 1. The pan methods clear their own flag in those states once the
     * player offset reaches its limit.
     */
    public byte panningLeft;
    public byte panningRight;
    /**
     * 0 when idle and 1 while pressDown has started looking down from state 2. It becomes 2 after
     * a key release, when the view climbs back until offsetY returns to lookDownStartY, and then
     * drops to 0 again.
     */
    public byte lookDownState;
    public short lookDownStartY;
    /**
     * Tile edge in pixels for every tile lookup here. loadMap derives the map's pixel size with a
     * shift by 3, so that shift and this value have to stay equal.
     */
    public byte tileSize = 8;
    /**
     * World scroll origin. The player's world position is posX + PlayerController.offsetX and posY
     * + PlayerController.offsetY, so the pan methods move these and the offsets by equal and
     * opposite amounts.
     */
    public static short posX = 100;
    public static short posY;
    /**
     * Holds a different picture over time: first the constructor's splash, then the later splash
     * images from paintLoading. Finally it holds the inventory strip that drawHud cuts into
     * 24-pixel icon cells.
     */
    public static Image bannerImage2;
    public static Image hudImage;
    public static Image twinkleImage;
    private static Image keyImage;
    public static Image headImage;
    public static Image doorImage;
    public static Image starsImage;

    public String[] hintLabels;

    /**
     * Counts updateDialog calls while one hint is shown and is reset to 0 when a new hint starts.
     * Past 30 the bubble is told to leave, and at 50 the hint's label is cleared.
     */
    public byte hintFrames;
    /**
     * Lowest selectable main menu index. 1 hides Resume quest. 0 is set whenever play or an intro
     * is interrupted; it makes Resume quest reachable and moves the list down by 5 pixels.
     */
    public byte firstMenuChoice = 1;
    /**
     * 1 while the player carries holy water. checkTriggers consumes it when the player is close
     * enough to the entity at statueRow.
     */
    public byte holyWaterHeld;
    /**
     * 1 after a switch was shot. checkTriggers clears it when the player stands inside one of the
     * current stage's switch areas.
     */
    public byte switchShot;
    public byte mapIndex;
    public int sceneClock;
    public byte soundEnabled = 1;
    public byte hintsEnabled = 1;
    public byte chosen;
    public byte bonusCount;
    /**
     * Row of Level.entities that checkTriggers compares against for the holy water. resetLevel and
     * resetGame set it back to 0.
     */
    public byte statueRow;
    public byte active = 1;
    /**
     * One flag per ability slot, indexed by selectedAbility. Only slots holding 1 can be chosen by
     * selectNextAbility or used by useAbility, and a new game enables only slot 0.
     */
    public byte[] abilityEnabled = {1, 0, 0, 0};
    /**
     * Charges per slot. -1 means no limit and 0 means none. useAbility takes one charge for slots
     * 2 and 3 and disables the slot when its last charge goes.
     */
    public byte[] abilityCharges = {-1, -1, 0, 0};
    public byte previousSelection;

    /**
     * Ten key bindings, written to and read from the "keys" store in declaration order. handleKey
     * maps upKey, leftKey, rightKey, downKey and attackKey to the codes -1, -3, -4, -2 and 32, and
     * the rest of the input code tests those codes.
     */
    public int weaponKey;
    public int spareKey1;
    public int upKey;
    public int dashKey;
    public int leftKey;
    public int attackKey;
    public int rightKey;
    public int extraKey;
    public int downKey;
    public int helpKey;

    public int textColor = 0xFFFFFF;
    public int highlightColor = 0xFFFFFF;
    public int backgroundColor = 0;

    /**
     * True when the current run started from a saved game or a continue. At the briefing it makes
     * the player position come from restoreState, and the mode 13 confirm then keeps elapsedTime
     * on the clock before setting this back to false.
     */
    public boolean continuing;
    public int score;
    public int killBonus;
    public int itemBonus;
    /**
     * Letters entered on the initials screen. A letter can be added while the length is 3 or less,
     * so at most four are stored.
     */
    public String initials = "";

    /**
     * startTime is when the current level's clock began, and currentTime is taken when the level
     * ends. elapsedTime is the time played so far; it is saved on pause so that resuming can move
     * startTime back by it.
     */
    public long startTime;
    public long currentTime;
    public long elapsedTime;
    public byte attackFlag = 0;
    public short cursorX = -1;
    public short cursorY = -1;
    public short panelX2 = 176;
    public short panelX = 208;
    public short borderSize = 20;
    public short blinkTimer;
    /**
     * 1 while a scripted stage intro (modes 116 to 120) runs. paintGame then aims the camera at
     * introCameraX and skips the level's normal object drawing.
     */
    public byte introPlaying;
    public short introCameraX;
    /**
     * Set by the loader when it enters an intro mode, so that the first intro frame centres the
     * camera with centerOn. paintGame clears it after that one frame.
     */
    public boolean centerCamera = false;
    public Thread gameThread;
    public Thread loadThread = null;
    /**
     * Static, so one flag covers every load. The loader thread raises it when a load completes,
     * and paint lowers it while clearing loadThread.
     */
    public static boolean loadFinished;
    public byte menuOption = 0;
    /**
     * gameMode is a byte, so every mode code must fit in -128..127. The highest code used here is
     * 126.
     */
    public byte gameMode = 1;
    public byte selected = 0;
    /**
     * Counts paintLoading frames. Splash changes happen at 15 and 50, and the menu opens after
     * 125. hideNotify only stops sound in mode 1 once this reaches 40.
     */
    public int frameCounter = 0;
    public String[] menuItems = new String[]{"Sound", "Hints", "Reset Hall of Fame", "Modify controls"};
    /**
     * Shared row cursor. Options use 0 to 3 and the key menu 0 and 1. Key mapping uses 0 to 4 for
     * its rows and 5 as the Ok position.
     */
    public byte cursorIndex = 0;
    public String[] highScoreNames;
    public long[] highScoreValues;
    public int highScoreSlot;
    public byte flagI = 0;
    public short touchOffsetX = 0;
    public short touchOffsetY = 0;
    public byte ending = 0;
    public int introTick = -1;
    public byte keyPartBlinkCount;
    public byte abilityBlinkCount;
    public int pauseDelay;
    public byte selectedAbility = 0;
    /**
     * Index of the hint whose bubble is on screen, compared with requestedHint to spot a new hint.
     * It starts at 99, which no hint table reaches.
     */
    public int shownHint = 99;
    /**
     * How far the bubble has slid in, from 0 (hidden) to 36 (fully shown). drawSpeech moves it by
     * 2 per call.
     */
    public byte bubbleOffset;
    public byte bubbleSlidingIn;
    public byte statsFlag;
    public byte resumeChoice = 0;

    public int[] panelXs = {100, 176, 176, 100};
    public int[] panelYs = {208, 208, 208, 208};

    /**
     * Shared cursor. On the main menu it indexes the seven options (0 to 6), and on the initials
     * screen it is the letter index 0 to 25.
     */
    public byte menuChoice = 1;
    /**
     * Shared animation counter. The main menu raises it by 10 per frame up to 50 and accepts keys
     * only at 50. The statistics screen raises it by 15 per frame and accepts a confirm from 200.
     */
    public short inputDelay = 0;
    /**
     * Set to 1 around player.captureState in handleKey. handleKey ignores every key while it is 1.
     */
    public byte busy;
    public byte doorOpen = 0;
    public byte cheatOn;
    public byte resumeMode = 0;
    /**
     * The last mapped code from handleKey. In state 28 or 18 the run loop feeds it back into
     * keyPressed every frame, which acts like a held key. keyPressed and keyReleased reset it to 0
     * on entry.
     */
    public int lastKey;
    /**
     * Mode 11 draws the game and HUD only when this is 0, 1 or 3. Any other value leaves that
     * frame's game drawing out while the wipe still runs.
     */
    public byte dirty;

    /**
     * Builds the canvas, loads every asset and starts the paint thread. A failure to load the
     * first splash image or the assets is swallowed, so the thread starts regardless.
     */
    public GameScreen(GameMidlet midlet) {
        // false keeps normal key events enabled, so the platform calls keyPressed and keyReleased,
        // which are where this canvas takes its input.
        super(false);
        setFullScreenMode(true);
        this.renderer = new TileMap();
        this.renderer.setGame(this);
        this.midlet = midlet;
        this.firstMenuChoice = 1;
        this.menuChoice = 1;
        try
        {
            // First splash image, shown by paintLoading until frame 15 replaces it.
            bannerImage2 = Image.createImage("/indiagames.png");
        }
        catch(Exception e)
        {
        }
        try
        {
            loadAssets();
        }
        catch(Exception e)
        {
        }
        // Started last, so paint first runs only after the renderer, images and player have been
        // created.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Endless paint loop. Each turn requests a repaint and waits for it with serviceRepaints, so
     * one frame finishes before the next is asked for. There is no sleep here: pacing comes from
     * the time paint itself takes and from the sleeps in paintLoading and drawBriefing. An
     * exception from any frame is dropped and the loop continues.
     */
    public void run()
    {
        while(true)
        {
            try
            {
                repaint();
                serviceRepaints();
                // States 28 and 18 act on held keys, so the last mapped key is replayed each
                // frame. Key code 48, the default weaponKey, is not replayed, so with default
                // bindings a held weapon key does not cycle abilities every frame.
                if((PlayerController.state == 28 || PlayerController.state == 18) && this.lastKey != 48)
                    keyPressed(this.lastKey);
            }
            catch(Exception e) {}
            // A call each turn makes a compiled loop read the canvas's display again: without
            // one, a loop that started before the canvas was shown can keep seeing none.
            Thread.yield();
        }
    }

    /**
     * Platform callback when the canvas leaves the screen. It silences sound and turns an intro or
     * a running level into a pause that opens the main menu with Resume quest available.
     */
    public void hideNotify() {
		try {
			// Sound is left alone during the first 40 loading frames. The title music only starts
			// at frame 50 of paintLoading.
			if (this.soundManager != null && (this.gameMode != 1 || this.frameCounter >= 40)) {
				SoundManager.stopAll();
			}
		} catch (Exception e) {
		}
		// In an intro mode the mode is kept in resumeMode so that Resume quest can return to the
		// same intro. Mode 21 becomes the main menu on the next paint.
		if (this.gameMode >= 116 && this.gameMode <= 120) {
			this.resumeMode = this.gameMode;
			this.gameMode = 21;
			this.firstMenuChoice = 0;
			this.menuChoice = 0;
			this.cursorY = 0;
			this.cursorX = 0;
			this.panelX2 = 176;
			this.panelX = 20;
			this.borderSize = 20;
		}
		// During play, elapsedTime keeps the time played so that the resume path can restart the
		// clock from it.
		if (this.gameMode == 11) {
			this.elapsedTime = System.currentTimeMillis() - this.startTime;
			this.gameMode = 21;
			this.lastKey = 0;
			this.firstMenuChoice = 0;
			this.menuChoice = 0;

			// States 11, 111 and 1 are set to state 0 with the first frame of that state's
			// sequence, so the player is not resumed mid-motion.
			if( PlayerController.state == 11 || PlayerController.state == 111 || PlayerController.state == 1 ) {
				PlayerController.state = 0;
				this.player.frameIndex = 0;
				PlayerController.stateTick = 0;
				PlayerController.frame = PlayerController.frameSequences[PlayerController.state][0];
			}
			
			this.cursorY = 0;
			this.cursorX = 0;
			this.panelX2 = 176;
			this.panelX = 20;
			this.borderSize = 20;
		}
	}

    /**
     * Restores the ten bindings to codes 48 to 57, which are GameCanvas.KEY_NUM0 to KEY_NUM9
     * (keyName decodes them), and writes them to the "keys" store at once.
     */
    public void resetKeys()
    {
        weaponKey = 48;
        spareKey1 = 49;
        upKey = 50;
        dashKey = 51;
        leftKey = 52;
        attackKey = 53;
        rightKey = 54;
        extraKey = 55;
        downKey = 56;
        helpKey = 57;
        saveKeys();
    }

    /**
     * Adds the level's bonuses to score, so callers must set currentTime first. The minute and
     * second parts recombine to whole seconds: 125,400 ms gives 2 × 60 + 5 = 125 seconds and a
     * time bonus of 600 − 125 = 475. The kill bonus, item bonus and remaining health are then
     * added.
     */
    public void addStageScore() {
		// time bonus: seconds left of a ten-minute limit
		int tot = 600 - ((int) ((this.currentTime - this.startTime) / 1000L / 60L) * 60 + (int) ((this.currentTime - this.startTime) / 1000L % 60L));
		// A level longer than ten minutes gives no time bonus rather than a negative one.
		if( tot <0 ) {
			tot = 0;
		}
		this.score += tot;
		this.score += this.killBonus + this.itemBonus + PlayerController.health; //adding energy level to the score
	}

    /**
     * Parses the "keys" record, text such as " 48;49;…;57;", and assigns the values by position to
     * the ten bindings. An empty store, or any read or parse error, falls back to resetKeys, which
     * also rewrites the record.
     */
    public void loadKeys()
    {
        int count = 0;
        byte k = 0;
        try
        {
            RecordStore store = RecordStore.openRecordStore("keys", true);
            if(store.getNumRecords() > 0)
            {
                byte buf[] = store.getRecord(1);
                String str = new String(buf);
                int t;
                // k holds the index of the previous separator. It starts at 0, so the first number
                // is read from index 1 and the leading space written by saveKeys is skipped. For "
                // 48;49;", "48" is read from 1 to 3, then k becomes 3 and "49" is read from 4 to
                // 6.
                for(byte j = 0; j < str.length(); j++)
                    if(str.charAt(j) == ';')
                    {
                        // Values after the tenth separator are parsed but match no case, so they
                        // are ignored.
                        t = Integer.parseInt(str.substring(k + 1, j));
                        switch(count)
                        {
                        case 0:
                            weaponKey = t;
                            break;

                        case 1:
                            spareKey1 = t;
                            break;

                        case 2:
                            upKey = t;
                            break;

                        case 3:
                            dashKey = t;
                            break;

                        case 4:
                            leftKey = t;
                            break;

                        case 5:
                            attackKey = t;
                            break;

                        case 6:
                            rightKey = t;
                            break;

                        case 7:
                            extraKey = t;
                            break;

                        case 8:
                            downKey = t;
                            break;

                        case 9:
                            helpKey = t;
                            break;
                        }
                        count++;
                        k = j;
                    }

            } else
            {
                // With no record yet, the defaults are installed and saved, so the next start
                // finds a record.
                resetKeys();
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            // A failed parse also lands here after some bindings may already have been set, and
            // resetKeys then overwrites all ten.
            e.printStackTrace();
            resetKeys();
        }
    }

    /**
     * Writes all ten bindings as one text record, adding record 1 on first use and overwriting it
     * afterwards. The leading space and the trailing semicolon are what loadKeys expects. Any
     * error is swallowed.
     */
    public void saveKeys()
    {
        try
        {
            RecordStore store;
            try
            {
                store = RecordStore.openRecordStore("keys", true);
                // The order here must match the case order in loadKeys: weaponKey, spareKey1,
                // upKey, dashKey, leftKey, attackKey, rightKey, extraKey, downKey, helpKey.
                byte buf[] = (new StringBuffer()).append(" ").append(weaponKey).append(";").append(spareKey1).append(";").append(upKey).append(";").append(dashKey).append(";").append(leftKey).append(";").append(attackKey).append(";").append(rightKey).append(";").append(extraKey).append(";").append(downKey).append(";").append(helpKey).append(";").toString().getBytes();
                if(store.getNumRecords() == 0)
                    store.addRecord(buf, 0, buf.length);
                else
                    store.setRecord(1, buf, 0, buf.length);
                store.closeRecordStore();
            }
            catch(RecordStoreNotFoundException rse) { 
            }
        }
        catch(Exception e) {    
        }
    }

    // sprites at these indices are skipped when loading
    public boolean isSpriteLoaded( int spriteIndex ) {
		if( spriteIndex == 15 ) {
			return false;
		}		
		if( spriteIndex == 71 ) {
			return false;
		}	
		if( spriteIndex == 112 ) {
			return false;
		}	
		if( spriteIndex == 119 ) {
			return false;
		}	
		if( spriteIndex == 110 ) {
			return false;
		}	
		if( spriteIndex == 111 ) {
			return false;
		}	
		// Both ranges are inclusive, so 21 of the 152 frame slots are skipped in all: the six
		// single indices, 124 to 128 and 140 to 149. Those slots stay null in renderer.frameData.
		if( spriteIndex >= 124 && spriteIndex <= 128 ) {
			return false;
		}	
		if( spriteIndex >= 140 && spriteIndex <= 149 ) {
			return false;
		}	
		return true;
	}

    /**
     * Loads everything the screens need. Each group sits in its own try, so a failure skips only
     * the rest of that group. The renderer's sprite frames and palettes are filled before
     * PlayerController and Level are created, and then hints, high scores and key bindings are
     * read.
     */
    public void loadAssets() {
		try {
			this.renderer.tileImage = Image.createImage("/til.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		this.soundManager = new SoundManager(this);

		try {
			DataInputStream sprites = new DataInputStream(getClass().getResourceAsStream("/spr"));
			// The /spr resource holds 152 records in a row: a width byte, a height byte, then
			// width × height + 2 further bytes.
			renderer.frameData = new byte[152][];

			for (int i = 0; i < 152; i++) {
				// Both sizes are read before the skip test, because they tell how many bytes a
				// skipped record occupies.
				int width = sprites.readUnsignedByte();
				int height = sprites.readUnsignedByte();
				// Skipped records are stepped over byte for byte, so the records after them stay
				// aligned.
				if (!isSpriteLoaded(i)) {
					sprites.skipBytes(width * height + 2);
					continue;
				}

				// Stored layout: width, height, the two extra bytes from the file, then width ×
				// height more bytes. collides reads the first four as width, height and the two
				// origin values. A 10 × 12 frame takes 124 bytes. Sizes are stored as signed
				// bytes, so a side above 127 would read back negative.
				renderer.frameData[i] = new byte[width * height + 4];
				renderer.frameData[i][0] = (byte) width;
				renderer.frameData[i][1] = (byte) height;
				// readFully either fills the whole record or throws. An early end of file is
				// caught below and leaves the remaining slots null.
				sprites.readFully(renderer.frameData[i], 2, width * height + 2);
			}
			sprites.close();
		} catch (Exception ex) {
		}

		try {
			DataInputStream palettes = new DataInputStream(getClass().getResourceAsStream("/pal_til"));
			// Row 0 holds the 256 tile palette entries from /pal_til and row 1 the 256 sprite
			// entries from /pal_spr, each read as a big-endian short.
			this.renderer.palettes = new short[2][256];
			for (int i = 0; i < 256; i++)
				renderer.palettes[0][i] = palettes.readShort();
			palettes.close();

			palettes = new DataInputStream(getClass().getResourceAsStream("/pal_spr"));
			for (int i = 0; i < 256; i++)
				this.renderer.palettes[1][i] = palettes.readShort();
			palettes.close();

			keyImage = Image.createImage("/key.png");
			doorImage = Image.createImage("/door.png");
			twinkleImage = Image.createImage("/twinkle.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Created after the renderer's frames and palettes are in place.
		this.player = new PlayerController(this);
		this.level = new Level(this);
		loadHints();
		try {
			headImage = Image.createImage("/head.png");
			starsImage = Image.createImage("/stars.png");
		} catch (Exception ex) {
		}

		// Defaults are set first, so a missing or unreadable "scores" store still leaves five
		// valid entries.
		initHighScores();
		try {
			loadHighScores();
		} catch (Exception ex) {
		}
		// The "keys" store is read last, so the bindings it holds win over the copy in "scores".
		loadKeys();

		// Keeps Resume quest hidden on the first main menu.
		this.firstMenuChoice = 1;
	}

    /**
     * Picks the hint texts for the current stage. requestedHint indexes this array, '~' splits a
     * text into bubble lines for drawSpeech, and an empty string means no bubble. Stages without a
     * case, such as 4 and 6, keep whatever array was loaded before.
     */
    public void loadHints()
    {
        switch(GameScreen.stage)
        {
        case 1:
            hintLabels = (new String[] {
                "", "", "Press 2 while running~to perform a ~somersault jump.", "", "Press 4/6 to swing, ~and 5 to jump ~when on the rod.", "", "Use 0 to cycle through~weapons. Press 5 ~to attack.", "", "", "Holy water will reveal~ the secret of the ~cursed statue!", "Part one of the~Magical key.", "Get all four parts~ to open the ~Enchanted door.", "Time your jumps~for the ~retractable platforms.", "", "Holy water! Use it on~the cursed statue.", "", "", "This door is locked!~Get the key.", "", "", "", "", "Press 5 to save~the game.", ""
            });
            break;

        case 2:
            hintLabels = (new String[] {
                "", "Use the stone to~cross the pit!"
            });
            break;

        case 3:
            hintLabels = (new String[] {
                "", "Time your jump for~the moving platform.", "", "A switch will ~unlock this door.", "Use the cross-bow~ to shoot the switch."
            });
            break;

        case 5:
            hintLabels = (new String[] {
                "Your attack strength~has been doubled!"
            });
            break;

        default:
            break;
        }
    }

    /**
     * Reads /map<stage>. Two bytes give the width and height as powers of two, followed by width ×
     * height tile shorts in row order. Bytes 8 and 5 give 256 × 32 tiles, 2048 × 256 pixels and
     * 8192 shorts. Any error is swallowed, which can leave tiles null.
     */
    public void loadMap( ) {
		try {
			// The old map is released first, so it can be collected before the new array is
			// allocated.
			renderer.tiles = null;
			System.gc();
			DataInputStream data = new DataInputStream(
					getClass().getResourceAsStream("/map" + GameScreen.stage));
			renderer.mapWidth = (short) (1 << data.readUnsignedByte());
			renderer.mapHeight = (short) (1 << data.readUnsignedByte());
			// Pixel sizes assume 8-pixel tiles (a shift by 3), matching tileSize.
			renderer.mapPixelWidth = renderer.mapWidth << 3;
			renderer.mapPixelHeight = renderer.mapHeight << 3;
			renderer.tiles = new short[renderer.mapWidth * renderer.mapHeight];
			for (int i = 0; i < renderer.tiles.length; i++) {
				renderer.tiles[i] = data.readShort();
			}
			data.close();
			data = null;
			System.gc();
		} catch (Exception e) {
		}
	}

    /**
     * Starts a background load of stageToLoad that ends by switching gameMode to modeAfterLoad.
     * Callers first put gameMode into a loading mode (99 or 100), or leave it at 13 from the
     * briefing, and paint keeps drawing that screen until the switch.
     */
    public void startLoadThread(final byte stageToLoad, final byte modeAfterLoad)
    {
        // loadFinished is set only when a load completes, not when it starts. After one finishes,
        // further calls do nothing until loadFinished is cleared again.
        if(!loadFinished)
        {
            loadThread = null;
            System.gc();
            loadThread = new Thread()
            {
                public byte stageNumber;
                public byte nextMode;

                {
                    // The instance initializer copies the two arguments into fields and then
                    // starts the thread at construction.
                    stageNumber = stageToLoad;
                    nextMode = modeAfterLoad;
                    start();
                    System.gc();
                }

                public void run()
                {
                    // Progress marker. On an exception only this number is printed, which tells
                    // how far the load got. An exception before the mode switch leaves gameMode
                    // and loadFinished as they were.
                    int step = 0;
                    try
                    {
                        renderer.tiles = null;
                        System.gc();
                        // Level stage numbers are clamped to 6, so a request for the
                        // between-stages stage 7 loads Level stage 6. loadMap, however, reads
                        // "/map" plus GameScreen.stage, so with stage 7 set it reads the map file
                        // numbered 7.
                        if(stageNumber > 6)
                            stageNumber = 6;
                        GameScreen.this.level.loadStage(stageNumber);
                        System.gc();
                        step = 1;
                        renderer.allocateBuffers();
                        System.gc();
                        renderer.setViewSize(22, 21);
                        System.gc();
                        step = 2;
                        loadMap();
                        step = 3;
                        System.gc();
                        // The continue path (mode 100) keeps the hint texts already loaded. The
                        // hint request is cleared either way.
                        if(gameMode != 100)
                            loadHints();
                        requestedHint = 99;
                        step = 4;
                        System.gc();
                        // Placement after loading: nothing in mode 1, restoreState for a continue
                        // in mode 100, a scripted start for each of the five intro modes, and
                        // resetLevel for everything else. Each intro branch also sets stage to 6
                        // while the intro runs, and the intro's end or its skip key sets the real
                        // stage afterwards.
                        if(gameMode != 1)
                            if(gameMode == 100)
                            {
								// restoreState runs first, then offsetX moves 8 pixels and the
								// camera is centred on posX and posY.
								player.restoreState();
								PlayerController.offsetX += 8;
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
                            } else if(nextMode == 116)
                            {
								// Stage 1 intro start. introTick is 0, so the first paint counts
								// 1.
								GameScreen.posX = 30;
								GameScreen.posY = 94;
								PlayerController.offsetX = 10;
								PlayerController.offsetY = 128;
								panningRight = 0;
								panningLeft = 0;
								lookDownState = 0;
								introPlaying = 1;
								introTick = 0;
								sceneClock = 0;
								introCameraX = GameScreen.posX;
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 117)
                            {
								PlayerController.facing = 4;
								GameScreen.posX = 524;
								GameScreen.posY = -8;
								PlayerController.offsetX = 140;
								PlayerController.offsetY = 144;
								panningRight = 0;
								panningLeft = 0;
								lookDownState = 0;
								introPlaying = 1;
								introTick = 0;
								sceneClock = 0;
								introCameraX = GameScreen.posX;
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 118)
                            {
								PlayerController.facing = 0;
								GameScreen.posX = 680;
								GameScreen.posY = 80;
								PlayerController.offsetX = 76;
								PlayerController.offsetY = 80;
								panningRight = 0;
								panningLeft = 0;
								lookDownState = 0;
								introPlaying = 1;
								introTick = 0;
								sceneClock = 0;
								introCameraX = GameScreen.posX;
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 119)
                            {
								PlayerController.facing = 4;
								GameScreen.posX = 1300;
								GameScreen.posY = 104;
								PlayerController.offsetX = 76;
								PlayerController.offsetY = 120;
								panningRight = 0;
								panningLeft = 0;
								lookDownState = 0;
								introPlaying = 1;
								introTick = 0;
								sceneClock = 0;
								introCameraX = GameScreen.posX;
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 120)
                            {
								PlayerController.facing = 4;
								GameScreen.posX = 1600;
								GameScreen.posY = 14;
								PlayerController.offsetX = 30;
								PlayerController.offsetY = 96;
								panningRight = 0;
								panningLeft = 0;
								lookDownState = 0;
								introPlaying = 1;
								// This intro starts its counter at 5, so the first paint reaches
								// 6, the step that sets state 1.
								introTick = 5;
								sceneClock = 0;
								introCameraX = GameScreen.posX;
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else
                            {
								// Ordinary stage load: resetLevel sets the start position before
								// the camera is centred on it.
								resetLevel();
								renderer.centerOn(GameScreen.posX, GameScreen.posY);
                            }
                        step = 5;
                        // gameMode switches before loadFinished is raised, so the new mode is
                        // already in place when paint clears the loader.
                        gameMode = nextMode;
                        System.gc();
                        GameScreen.loadFinished = true;
                        System.gc();
                        // Intro modes get one centred camera frame, which paintGame then clears.
                        if(gameMode >= 116 && gameMode <= 120)
                            centerCamera = true;
                        System.gc();
                        // Clears any key the run loop would replay, and targetRow, which the state
                        // 50 code uses as a Level.entities row.
                        lastKey = 0;
                        PlayerController.targetRow = 0;
                    }
                    catch(Exception e)
                    {
                        System.out.println((new StringBuffer()).append("Thread  error ").append(step).toString());
                    }
                }
            };
            System.gc();
        }
    }

    /**
     * Puts the player at the start of the current stage with full health and clears the per-level
     * counters. posY is reset only for stage 1. Other stages keep the posY already set, which
     * drawBriefing and the intro scripts overwrite with their own start values.
     */
    public void resetLevel()
    {
		if (stage > 6) {
			stage = 6;
		}
		posX = 0;
		if (stage == 1) {
			posY = 0;
		}
		PlayerController.offsetX = 30;
		// Stages 1 and 2 start the player at offsetY 104, and every later stage at 90.
		if (stage != 1 && stage != 2) {
			PlayerController.offsetY = 90;
		} else {
			PlayerController.offsetY = 104;
		}
		PlayerController.frame = 0;
		PlayerController.state = 0;
		PlayerController.facing = 0;
		PlayerController.stateTick = 0;
		PlayerController.state = 0;
		PlayerController.frame = 0;
		// Health restarts at 100, and addStageScore later adds whatever remains of it to the
		// score.
		PlayerController.health = 100;
		PlayerController.hidden = 0;

		this.statueRow = 0;
		this.switchShot = 0;
		this.itemBonus = 0;
		this.killBonus = 0;

		// stagePlatforms is indexed by the stage number itself (1 to 6), while stagePickups is
		// indexed by stage − 1. Column 4 of each platform row is cleared here.
		for (int i = 0; i < this.level.stagePlatforms[stage].length; i++) {
			this.level.stagePlatforms[stage][i][4] = 0;
		}
	}

    /**
     * Full new-game reset: resetLevel plus the inventory, abilities, score and every per-stage
     * table that play changes. The tables are rebuilt as new arrays rather than cleared in place.
     */
    public void resetGame()
    {
        resetLevel();
        Level.potionActive = 0;
        mapIndex = 0;
        switchShot = 0;
        holyWaterHeld = 0;
        statueRow = 0;
        bonusCount = 0;
        chosen = 0;
        abilityBlinkCount = 0;
        keyPartBlinkCount = 0;
        previousSelection = 0;
        score = 0;
        active = 1;
        // Only slot 0 starts enabled. Slots 0 and 1 have unlimited charges (-1), and slots 2 and 3
        // have none.
        abilityEnabled = (new byte[] {
            1, 0, 0, 0
        });
        abilityCharges = (new byte[] {
            -1, -1, 0, 0
        });
        // Six rows, one per stage, read as stagePickups[stage − 1]. The sign carries state:
        // paintObstacles draws entries above 0, drawHud draws entries below 0, and checkTriggers
        // sets entry 1 to 0 when holy water is used.
        Level.stagePickups = (new short[][] {
            {
                -1, 10, 56, 97, 97, -1, -1, -1, -1
            }, {
                -1, 10, 62, 97, 97, 62, -1, -1, -1
            }, {
                -1, 10, 63, 87, 97, 97, -1, -1, -1
            }, {
                -1, 10, 97, 97, 62, 87, -1, -1, -1
            }, {
                -1, 87, 97, 62, 97, 97, 97, 97, 87
            }, {
                -1, 62, 87, 97, 139, -1, -1, -1, -1
            }
        });
        // Four key parts, each 1 once taken. drawHud shows the taken ones, and checkTriggers
        // checks them in stage 4.
        Level.keyPartTaken = (new short[] {
            0, 0, 0, 0
        });
        // Seven rows indexed by the stage number, where -1 marks an empty slot. The other values
        // are Level.entities row numbers; checkTriggers and paintObstacles use either the value
        // itself or the value − 1 as the row.
        level.stageSwitches = (new byte[][] {
            {
                -1, -1, -1
            }, {
                -1, -1, -1
            }, {
                -1, -1, -1
            }, {
                7, -1, -1
            }, {
                9, -1, -1
            }, {
                9, 11, 13
            }, {
                -1, -1, -1
            }
        });
    }


    /**
     * Static. While it is true, handleKey turns left and right into facing changes only and drops
     * up unless the state is 2.
     */
    public static boolean blockedAhead;
    public byte selectedItem;
    public short timer;

    // gfx
    public static Image panel2;
    public static Image panel1;
    public static Image btnImg;

    public byte menuPage = 1;
    public byte menuCursor;
    public byte optionCursor;
    public byte keyCursor;
    public byte speed = 1;
    public byte pauseItem;
    public byte subMenu;
    public int highScore;
    public int frameCount;
    public byte textPage = 0;
    public short panelWidth = 176;
    public byte wipeSize = 0;
    public byte scrollPause;
    public int hudStep;
    public int countdown = 99;
    public byte controlType = 0;

    /**
     * Draws one frame for the current gameMode. Several modes are transitional and only change
     * gameMode here (21 to 2, 111 to 11, 125 to 14, 126 to 115), so the next frame draws the real
     * screen.
     */
    public void paint(Graphics g) {
        // A pending load is consumed on the first paint that sees both a thread and loadFinished
        // set; both are cleared together.
        if ((loadThread != null) && (loadFinished == true)) {
            loadThread = null;
            loadFinished = false;
        }
        // Bold small monospace is the default for every screen. drawSpeech switches to plain and
        // back.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        switch (gameMode) {
            case 1:
            {
                paintLoading(g);
                break;
            }
            case 2:
            {
                drawMainMenu(g);
                break;
            }
            case 11:
            {
                if (dirty < 2 || dirty == 3 || dirty == 1) {
                    paintGame(g);
                    // A HUD failure is swallowed and only hudStep is printed, so the frame still
                    // finishes and the overlay below still runs.
                    try {
                        drawHud(g);
                    } catch (Exception ex) {
                        System.out.println("0000000000 " + hudStep);
                    }
                }
                // grid of squares that shrink a little every frame
                if (wipeSize > 0) {
                    g.setColor(0x5a0000);
                    // With wipeSize at 9, as paintContinuePrompt leaves it, the first frame
                    // decrements it to 8. Squares of 8 pixels at col × 8 + 4 − 4 then exactly tile
                    // the screen, and each later frame shrinks them by one until 0 leaves the game
                    // fully visible.
                    wipeSize--;
                    for (int col = 0; col < 22; col++) {
                        for (int row = 0; row < 26; row++) {
                            g.fillRect(col * 8 + 4 - wipeSize / 2, row * 8 + 4 - wipeSize / 2, wipeSize, wipeSize);
                        }
                    }
                }
                break;
            }
            case 13:
            {
                drawBriefing(g);
                break;
            }
            case 14:
            {
                drawIntroScene(g);
                break;
            }
            case 20:
            {
                paintContinuePrompt(g);
                break;
            }
            case 21:
            {
                // Pause target. It resets panelX and becomes the main menu on the next frame,
                // drawing nothing now.
                panelX = 0;
                gameMode = 2;
                break;
            }
            case 31:
            {
                paintHelp(g);
                break;
            }
            case 32:
            {
                drawHighScores(g);
                break;
            }
            case 33:
            {
                paintOptions(g);
                break;
            }
            case 34:
            {
                paintAbout(g);
                break;
            }
            case 40:
            {
                paintKeyMapping(g);
                break;
            }
            case 41:
            {
                paintKeyMenu(g);
                break;
            }
            case 43:
            {
                drawResumeMenu(g);
                break;
            }
            case 100:
            case 99: {
                // Modes 99 and 100 are the loader's waiting screens. The loader thread replaces
                // gameMode when it finishes.
                g.setColor(backgroundColor);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(highlightColor);
                g.drawString("Loading...", 88, 97, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 111: {
                // Resume target from the main menu; play continues on the next frame.
                panelX = 0;
                gameMode = 11;
                break;
            }
            case 112:
            {
                paintStatistics(g);
                break;
            }
            case 113:
            case 121:
            {
                paintInitials(g);
                break;
            }
            case 114:
            {
                paintDefeat(g);
                break;
            }
            case 115:
            {
                paintVictory(g);
                break;
            }
            case 116: //stage 1 intro
            {
                // In the intro modes introTick counts paints, one step per frame, and the
                // scripted events below fire on exact counts.
                introTick++;
                // The count jumps straight from 5 to 10, so the script's first event happens on
                // the fifth frame.
                if (introTick == 5) {
                    introTick = 10;
                }
                switch (PlayerController.state) {
                    case 1: {

                        // The scroll rate depends on the player's state, 2 for state 1 and 4 for
                        // states 11 and 14, and scrolling stops once introTick reaches 125.
                        if (introTick < 125) {
                            introCameraX += 2;
                        }

                        break;
                    }
                    case 11: {

                        if (introTick < 125) {
                            introCameraX += 4;
                        }

                        break;

                    }
                    case 14: {

                        if (introTick < 125) {
                            introCameraX += 4;
                        }

                        break;

                    }
                }
                // At 10, code -4 goes through handleKey, which handles it as a right press and so
                // sets the player moving.
                if (introTick == 10) {
                    handleKey(-4);
                    PlayerController.stateTick = 0;
                }
                // At 39, state 14 is forced with frame 43 and a fresh move timer.
                if (introTick == 39) {
                    PlayerController.state = 14;
                    PlayerController.stateTick = 0;
                    PlayerController.frame = 43;
                    player.moveTimer = 0;
                }
                // Seven steps, six frames apart from 45 to 81, each set subState to 1 and restart
                // the state's tick.
                if ((introTick == 45) || (introTick == 51) || (introTick == 57) || (introTick == 63) || (introTick == 69) || (introTick == 75) || (introTick == 81)) {
                    player.subState = 1;
                    PlayerController.stateTick = 0;
                }
                // At 90 the player faces right in state 30 and the origin moves 12 pixels.
                if (introTick == 90) {
                    PlayerController.facing = 0;
                    PlayerController.state = 30;
                    posX += 12;
                    player.moveTimer = 0;
                }
                // At 97 the player enters state 50 on entity row 2, with the base point 12 pixels
                // right of offsetX, and the camera jumps 30 pixels ahead.
                if (introTick == 97) {
                    introCameraX += 30;
                    PlayerController.state = 50;
                    PlayerController.targetRow = 2;
                    player.baseX = (short) (PlayerController.offsetX + 4 + 8);
                    player.baseY = PlayerController.offsetY;
                    PlayerController.targetRow = 2;
                    PlayerController.stateTick = 0;
                    PlayerController.state = 50;
                } else if (introTick == 108) {
                    // The row index is PlayerController.targetRow, which the introTick 97 step sets to
                    // 2, so this writes entities[2][6].
                    Level.entities[PlayerController.targetRow][6] = 1;
                } else if (introTick == 135) {
                    introCameraX += 20;
                    PlayerController.state = 14;
                    PlayerController.stateTick = 0;
                    player.moveTimer = 0;
                }

                // At 155 the player returns to state 1 for the last ten frames.
                if (introTick == 155) {
                    PlayerController.state = 1;
                    PlayerController.stateTick = 0;
                }
                // The intro ends here. Positions are reset, introTick goes back to 0 so the next
                // intro starts counting fresh, and the mode switches to 13. The return skips
                // drawing this frame.
                if (introTick == 165) {
                    posX = 30;
                    posY = 116;
                    PlayerController.offsetY = 10;
                    PlayerController.offsetX = 10;
                    introTick = 0;
                    gameMode = 13;
                    textPage = 0;
                    sceneClock = 0;
                    PlayerController.stateTick = 0;
                    stage = 1;
                    introPlaying = 0;
                    return;
                }
                try {
                    paintGame(g);
                    // These row 2 values are rewritten on every frame just before drawBufferAndSprites, so
                    // changes made elsewhere to entities[2][0..2] do not last through an intro frame.
                    Level.entities[2][0] = 50;
                    Level.entities[2][1] = 220;
                    Level.entities[2][2] = 120;
                    // The buffered tiles and sprites are drawn here, because paintGame skips that
                    // draw while introPlaying is 1.
                    renderer.drawBufferAndSprites(g, 0, 0);
                    // Black bands cover the top and bottom 50 pixels, leaving a 108-pixel strip.
                    // The labels pair with keyPressed, where -6 skips to the briefing and -7
                    // pauses.
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }
            case 117: //stage 2 intro
            {
                if ((introTick >= 19) && (introTick <= 34)) {
                    // These state checks run before introTick is incremented, so they see the
                    // previous frame's count. State 17 becomes -99 with frame 59 only inside the
                    // windows 19-34 and 72-91.
                    if (PlayerController.state == 17) {
                        PlayerController.frame = 59;
                        PlayerController.state = -99;
                    }
                }
                if ((introTick >= 72) && (introTick <= 91)) {
                    if (PlayerController.state == 17) {
                        PlayerController.frame = 59;
                        PlayerController.state = -99;
                    }
                }
                switch (PlayerController.state) {
                    case 1: {

                        // This intro scrolls the other way: introCameraX decreases for states 1, 11
                        // and 14.
                        introCameraX -= 2;

                        break;
                    }
                    case 11: {

                        introCameraX -= 4;

                        break;

                    }
                    case 14: {
                        if (introTick < 135) {
                            introCameraX -= 4;
                        }

                        break;

                    }
                }
                introTick++;
                // Script by introTick: 18 state 14, 34 state 50 on row 2, 45 and 99 set column 6,
                // 72 and 126 state 14 again, 88 state 50 on row 3. Then come down presses at 160,
                // 170 and 180, a left press at 210, state 13 at 215, down every frame from 235 to
                // 260, and the end at 270.
                if (introTick == 18) {
                    PlayerController.state = 14;
                    PlayerController.stateTick = 0;
                    player.moveTimer = 0;
                } else if (introTick == 34) {
                    PlayerController.state = 50;
                    PlayerController.targetRow = 2;
                    // The base point is 9 pixels left of the player and 3 above; the introTick 88
                    // step moves it a further 8 left.
                    player.baseX = (short) (PlayerController.offsetX - 13 + 4);
                    player.baseY = (short) (PlayerController.offsetY - 3);
                    PlayerController.targetRow = 2;
                    PlayerController.stateTick = 0;
                    PlayerController.state = 50;
                } else if ((introTick == 45) || (introTick == 99)) {
                    // introTick 45 uses the targetRow of 2 set at 34, and introTick 99 uses
                    // the 3 set at 88, so each writes a different row.
                    Level.entities[PlayerController.targetRow][6] = 1;
                } else if ((introTick == 72) || (introTick == 126)) {
                    PlayerController.state = 14;
                    PlayerController.stateTick = 0;
                    player.moveTimer = 0;
                } else if (introTick == 88) {
                    PlayerController.state = 50;
                    PlayerController.targetRow = 3;
                    player.baseX = (short) (PlayerController.offsetX - 13 + 4 - 8);
                    player.baseY = (short) (PlayerController.offsetY - 3);
                    PlayerController.targetRow = 3;
                    PlayerController.stateTick = 0;
                    PlayerController.state = 50;
                } else if ((introTick == 160) || (introTick == 170) || (introTick == 180)) {
                    handleKey(-2);
                } else if ((introTick >= 210) && (introTick <= 213)) {
                    if (introTick == 210) {
                        handleKey(-3);
                    }
                } else if (introTick == 215) {
                    PlayerController.state = 13;
                    PlayerController.stateTick = 0;
                    PlayerController.frame = 43;
                    player.moveTimer = 0;
                } else if ((introTick >= 235) && (introTick <= 260)) {
                    handleKey(-2);
                } else if (introTick == 270) {
                    posX = 30;
                    posY = 116;
                    PlayerController.offsetY = 10;
                    PlayerController.offsetX = 10;
                    introTick = 0;
                    gameMode = 13;
                    textPage = 0;
                    sceneClock = 0;
                    PlayerController.stateTick = 0;
                    stage = 2;
                    introPlaying = 0;
                    return;
                }

                try {
                    paintGame(g);
                    // Rows 2 and 3 are this intro's two state 50 targets. Rewriting them every
                    // frame keeps them at x 500 and 550 whatever else changes them.
                    Level.entities[2][0] = 50;
                    Level.entities[2][1] = 500;
                    Level.entities[2][2] = 120;
                    Level.entities[3][0] = 50;
                    Level.entities[3][1] = 550;
                    Level.entities[3][2] = 120;
                    renderer.drawBufferAndSprites(g, 0, 0);
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    // Only a 25-pixel band at the top here, so this intro shows 133 pixels of the
                    // level.
                    g.fillRect(0, 0, 176, 25);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }

            case 118: //stage 3 intro
            {
                switch (PlayerController.state) {

                    case 1: {

                        introCameraX += 2;

                        break;
                    }
                    case 11: {

                        // In state 11 scrolling happens only strictly between introTick 4 and
                        // 39.
                        if ((introTick > 4)&&(introTick < 39)) {
                            introCameraX += 4;
                        }

                        break;

                    }
                    case 14: {

                        if (introTick < 100) {
                            introCameraX += 4;
                        }

                        break;

                    }
                }

                introTick++;
                // Script: 1 state 1, 41 state 0, 43 state 14, 64 state 13, 72 state 34 from frame
                // 0, 106 a left turn with a small shift into state 23, 112 state 17, and the end
                // at 122.
                switch (introTick) {
                    case 1: {

                        PlayerController.state = 1;
                        PlayerController.stateTick = 0;
                        break;
                    }
                        
                    case 41: {

                        PlayerController.state = 0;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 43: {

                        PlayerController.state = 14;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 64: {

                        PlayerController.state = 13;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 72: {
                        PlayerController.state = 34;
                        PlayerController.frame = 0;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 106: {
                        PlayerController.offsetY += 10;
                        PlayerController.facing = 4;
                        PlayerController.offsetX -= 5;
                        PlayerController.state = 23;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 112: {
                        PlayerController.state = 17;
                        PlayerController.stateTick = 0;
                    }
                }

                // From frame 73 to 105 the player moves down one pixel per frame, 33 pixels in
                // all, before the introTick 106 step shifts it a further 10.
                if ((introTick > 72) && (introTick < 106)) {
                    PlayerController.offsetY++;
                }




                if (introTick == 122) {
                    posX = 30;
                    posY = 116;
                    PlayerController.offsetY = 10;
                    PlayerController.offsetX = 10;
                    introTick = 0;
                    gameMode = 13;
                    // Stages 3 and 5 finish with textPage -1; the other intros leave it at 0.
                    textPage = -1;
                    sceneClock = 0;
                    PlayerController.stateTick = 0;
                    stage = 3;
                    introPlaying = 0;
                    return;
                }
                try {
                    paintGame(g);
                    renderer.drawBufferAndSprites(g, 0, 0);
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }

            case 119: //stage 4 intro
            {
                switch (PlayerController.state) {
                    case 1: {

                        introCameraX -= 2;

                        break;
                    }
                    // State 3 scrolls forward while states 1, 11 and 14 scroll back; each has its
                    // own cutoff introTick.
                    case 3: {

                        if (introTick < 143) 
                            introCameraX += 2;
                        
                        break;
                    }
                    case 11: {

                        if (introTick < 48) 
                            introCameraX -= 4;
                        
                        break;

                    }
                    case 14: {

                        if (introTick < 143) {
                            introCameraX -= 4;
                        }

                        break;

                    }
                }

                introTick++;
                // Script: 1 state 1, 75 state 0, 78 facing 0, 83 state 14, 86 state 25, 113 state
                // 14, 118 state 25, 140 state 14, 145 state 25, 165 state 2, 170 state 3, and the
                // end at 215.
                switch (introTick) {
                    case 1: {

                        PlayerController.state = 1;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 75: {

                        PlayerController.state = 0;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 78: {

                        PlayerController.facing = 0;
                        break;
                    }
                    case 83: {

                        PlayerController.state = 14;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 86: {

                        PlayerController.state = 25;
                        PlayerController.stateTick = 0;
                        player.animPhase = 0;
                        break;
                    }
                    case 113: {

                        PlayerController.state = 14;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 118: {

                        PlayerController.state = 25;
                        player.animPhase = 0;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 140: {

                        PlayerController.state = 14;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 145: {

                        PlayerController.state = 25;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 165: {

                        PlayerController.state = 2;
                        PlayerController.stateTick = 0;
                        break;
                    }
                    case 170: {

                        PlayerController.state = 3;
                        PlayerController.stateTick = 0;
                        break;
                    }

                }
                // This intro ends with posX 40 rather than the 30 the other intros use.
                if (introTick == 215) {
                    posX = 40;
                    posY = 116;
                    PlayerController.offsetY = 10;
                    PlayerController.offsetX = 10;
                    introTick = 0;
                    gameMode = 13;
                    textPage = 0;
                    sceneClock = 0;
                    PlayerController.stateTick = 0;
                    stage = 4;
                    introPlaying = 0;
                    return;
                }
                try {
                    paintGame(g);
                    renderer.drawBufferAndSprites(g, 0, 0);
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }
            case 120: //stage 5 intro
            {
                switch (PlayerController.state) {
                    case 1: {

                        // The scroll direction follows facing: facing 4 moves introCameraX down, any
                        // other value moves it up.
                        if (PlayerController.facing == 4) {
                            introCameraX -= 2;
                        } else {
                            introCameraX += 2;
                        }
                        break;
                    }
                    case 11: {
                        if (introTick < 194) {
                            if (PlayerController.facing == 4) {
                                introCameraX -= 4;
                            } else {
                                introCameraX += 4;
                            }
                        }
                        break;

                    }
                    case 14: {

                        if (introTick < 100) {
                            if (PlayerController.facing == 4) {
                                introCameraX -= 4;
                            } else {
                                introCameraX += 4;
                            }
                        }

                        break;

                    }
                }

                introTick++;
                // Below 5 nothing happens. From 5 to 21 only step 6 acts (state 1). From 22 on the
                // later steps apply: 29 state 0, 30 state 14, the up presses, 115 facing 0, 117
                // and 157 state 1, and the end at 215.
                if (introTick >= 5) {
                    if (introTick < 22) {
                        if (introTick == 6) {
                            PlayerController.state = 1;
                            PlayerController.stateTick = 0;
                        }
                    } else {
                        if (introTick == 29) {
                            PlayerController.state = 0;
                            PlayerController.stateTick = 0;
                        } else if (introTick == 30) {
                            PlayerController.state = 14;
                            PlayerController.stateTick = 0;
                        } else if ((introTick == 45) || (introTick == 51) || (introTick == 57) || (introTick == 63) || (introTick == 69) || (introTick == 75) || (introTick == 81) || (introTick == 87) || (introTick == 93)) {
                            // pressUp is called every 6 frames from 45 to 93, nine times.
                            pressUp();
                        } else if (introTick == 115) {
                            PlayerController.facing = 0;
                        } else if ((introTick == 117) || (introTick == 157)) {
                            PlayerController.state = 1;
                            PlayerController.stateTick = 0;
                        }
                    }
                }
                if (introTick == 215) {
                    posX = 30;
                    posY = 116;
                    PlayerController.offsetY = 10;
                    PlayerController.offsetX = 10;
                    introTick = 0;
                    gameMode = 13;
                    textPage = -1;
                    sceneClock = 0;
                    PlayerController.stateTick = 0;
                    stage = 5;
                    introPlaying = 0;
                    return;
                }
                try {
                    paintGame(g);
                    renderer.drawBufferAndSprites(g, 0, 0);

                    // Draws one 32 × 72 cell of doorImage at world (1716, 176). The image is
                    // placed 96 pixels left of the clip, so the cell shown starts 96 pixels in.
                    // That is the fourth 32-pixel cell, the one paintObstacles picks for a door of
                    // type 3.
                    g.setClip(1716 - renderer.cameraX, 176 - renderer.cameraY, 32, 72);
                    g.drawImage(doorImage, 1716 - renderer.cameraX - 216 + 120, 176 - renderer.cameraY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);

                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }
            case 125: {
                showIntroPage(g);
                break;
            }
            case 126: {
                showVictoryPage(g);
                return;
            }
            default:
                break;
        }

    }

	public byte transition;
	/**
	 * Entry point for the story scene. It resets the scene clock and switches to mode 14, drawing
	 * nothing this frame.
	 */
	public void showIntroPage(Graphics g)
	{
		sceneClock = 0;
		gameMode = 14;
	}
	/**
	 * Same for the victory screen, mode 115.
	 */
	public void showVictoryPage(Graphics g)
	{
		sceneClock = 0;
		gameMode = 115;
	}
	/**
	 * Two-item choice between the default and the custom bindings.
	 */
	public void paintKeyMenu(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		String[] items = {"Default Keys", "Custom Keys"};
		for (byte i = 0;i < items.length; i ++)
		{
			if (cursorIndex == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			// DRAWING CURSOR IN KEY MENU
			blinkTimer ++;
			// blinkTimer advances once per item, two counts per frame here, so this cursor blinks
			// twice as fast as on screens that advance it once.
			if (blinkTimer > 10) blinkTimer = 0;
			if (cursorIndex == i)
			{
				if (blinkTimer < 5)
					g.drawString(items[i], 88, 85 + (i*17), Graphics.HCENTER | Graphics.TOP );
			}
			else
				g.drawString(items[i], 88, 85 + (i*17), Graphics.HCENTER | Graphics.TOP );
		}
		g.setColor(highlightColor);
		// DRAW SOFT KEYS
		g.drawString("Select", 7, 185, Graphics.LEFT | Graphics.TOP);
		g.drawString("Back", 169, 185, Graphics.RIGHT | Graphics.TOP);
	}
	/**
	 * Shows the five editable bindings by name. cursorIndex 5 is past the last row: only then is
	 * Ok drawn, and mode 40 saves only from there.
	 */
	public  void paintKeyMapping(Graphics g)
	{
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;
		String[] keyMapDisplay = {"Left", "Right", "Up", "Down", "Attack/Use"};
		// Rows Left, Right, Up, Down, Attack map to leftKey, rightKey, upKey, downKey, attackKey.
		String[] keyMapValues = {keyName(leftKey), keyName(rightKey), keyName(upKey), keyName(downKey), keyName(attackKey)};
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		for (byte i = 0;i < keyMapDisplay.length; i ++)
		{
			if (cursorIndex == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			g.drawString(keyMapDisplay[i], 30, 50 + (i*16), Graphics.LEFT | Graphics.TOP);
			if (blinkTimer < 5 || cursorIndex != i)
				g.drawString(keyMapValues[i], 146, 50 + (i*16), Graphics.RIGHT | Graphics.TOP );
		}
		g.setColor(highlightColor);
		g.drawString("0 - Select weapon", 88, 162, Graphics.HCENTER | Graphics.TOP);
		// Ok appears only at the position where mode 40 accepts the confirm.
		if (cursorIndex == 5)
		{
			g.setColor(highlightColor);
			g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(textColor);
		g.drawString("Key mapping", 88, 30, Graphics.HCENTER | Graphics.TOP);
	}
	/**
	 * Reveals the level result line by line as inputDelay climbs by 15 per frame. Starting from 0,
	 * the title shows on the third frame (45), the first four values by the ninth (135) and Ok on
	 * the thirteenth (195). keyPressed accepts the confirm from 200, which is the fourteenth
	 * frame's 210.
	 */
	public  void paintStatistics(Graphics g)
	{
		if (inputDelay < 250) inputDelay += 15;
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(textColor);
		if (inputDelay > 30) g.drawString("Slayer statistics", 88, 15, Graphics.HCENTER | Graphics.TOP);
		g.setColor(highlightColor);
		if (inputDelay > 60)
		{
			g.drawString("Slaying bonus", 20, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString(""+killBonus, 130, 60, Graphics.LEFT | Graphics.TOP);
		}
		if (inputDelay > 80)
		{
			g.drawString("Level Time", 20, 80, Graphics.LEFT | Graphics.TOP);
			// Same elapsed time as addStageScore, printed as two-digit minutes and seconds:
			// 125,400 ms prints 02:05.
			int minutes = (int)((currentTime - startTime)/1000/60);
			int seconds = (int)((currentTime - startTime)/1000%60);
			String mins, secs;
			if (minutes < 10)
				mins = "0"+minutes;
			else
				mins = ""+minutes;
			if (seconds < 10)
				secs = "0"+seconds;
			else	
				secs = ""+seconds;
			g.drawString(mins+":"+secs, 130, 80, Graphics.LEFT | Graphics.TOP );
		}
		if (inputDelay > 100)
		{
			g.drawString("Health bonus", 20, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString(""+PlayerController.health, 130, 100, Graphics.LEFT | Graphics.TOP);
		}
		if (inputDelay > 120)
		{
			g.drawString("Inventory bonus", 20, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString(""+itemBonus, 130, 120, Graphics.LEFT | Graphics.TOP);
		}
		if (inputDelay > 145)
		{
			g.drawString("Score : "+score, 88, 145, Graphics.HCENTER | Graphics.TOP);
		}
		if (inputDelay > 182)
			g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Only the number keys have names. Any other code shows NONE.
	 */
	public String keyName(int key)
	{
		if (key == GameCanvas.KEY_NUM1) return "1";
		if (key == GameCanvas.KEY_NUM2) return "2";
		if (key == GameCanvas.KEY_NUM3) return "3";
		if (key == GameCanvas.KEY_NUM4) return "4";
		if (key == GameCanvas.KEY_NUM5) return "5";
		if (key == GameCanvas.KEY_NUM6) return "6";
		if (key == GameCanvas.KEY_NUM7) return "7";
		if (key == GameCanvas.KEY_NUM8) return "8";
		if (key == GameCanvas.KEY_NUM9) return "9";
		if (key == GameCanvas.KEY_NUM0) return "0";
		return "NONE";
	}
	/**
	 * Initials entry: a 26-letter grid with the selected letter blinking, and a box showing the
	 * text so far.
	 */
	public void paintInitials(Graphics g)
	{
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(textColor);
		// Mode 121 uses this screen without the high score header.
		if (gameMode != 121)
		{
			g.drawString("High score!", 88, 20, Graphics.HCENTER | Graphics.TOP);
			g.drawString("You deserve a mention in", 88, 37, Graphics.HCENTER | Graphics.TOP);
			g.drawString("the Slayer Hall of Fame!", 88, 54, Graphics.HCENTER | Graphics.TOP);
		}
		short currentLine = 100;
		short currentPosition = 25;
		// Letters A to Z from code 65, nine per row 15 pixels apart, rows 17 apart, giving rows of
		// 9, 9 and 8. menuChoice is the index of the selected letter.
		for (byte i = 0;i < 26; i ++)
		{
			if (menuChoice == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			char c = (char) (i + 65);
			// DRAW LETTER WITH CURSOR
			if (menuChoice == i)
			{
				if (blinkTimer < 5)
					g.drawString(""+c, currentPosition, currentLine, Graphics.LEFT | Graphics.TOP );
			}
			else
				g.drawString(""+c, currentPosition, currentLine, Graphics.LEFT | Graphics.TOP );
			currentPosition += 15;
			if ((i+1)%9 == 0)
			{
				currentPosition = 25;
				currentLine += 17;
			}
		}
		g.setColor(textColor);
		g.fillRect(65, 162, 46, 21);
		g.setColor(0x000000);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawRect(65, 162, 45, 20);
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0x000000);
		String output = initials;
		// A second, shorter blink cycle for the text cursor. After the grid loop, blinkTimer is
		// cut back at 6, and the underscore shows for values 0 to 2.
		if (blinkTimer > 6)
			blinkTimer = 0;
		if (blinkTimer < 3)
		{
			// The underscore is shown only while another letter can be added, matching the length
			// check in keyPressed.
			if (initials.length() <= 3)
				output += "_";
		}
		g.drawString(output, 68, 164, Graphics.LEFT | Graphics.TOP);
		g.setColor(highlightColor);
		// Ok appears only once there is a letter, because -6 in keyPressed refuses an empty entry.
		if (initials.length() > 0)
			g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
		g.drawString("Clear", 169, 185, Graphics.RIGHT | Graphics.TOP);
	}
	public  void paintContinuePrompt(Graphics g)
	{
		// Wipe effect. Each frame wipeSize grows by one and a square of that size is drawn centered
		// in every 8-pixel cell; 22 by 26 cells cover 176 by 208. At wipeSize 9 the square starts at
		// a*8 and overlaps its cell, so nine frames fill the screen before the prompt shows.
		g.setColor(0x5a0000);
		if (wipeSize <= 8)
		{
			wipeSize ++;
			for (int a = 0;a < 22; a ++)
			{
				for (int b = 0;b < 26; b ++)
					g.fillRect(a*8+4-wipeSize/2, b*8+4-wipeSize/2, wipeSize, wipeSize);
			}
		}
		else
		{
			// Once the wipe has covered the screen the prompt is drawn. Mode 20 accepts keys only
			// from this point (wipeSize above 8).
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(textColor);
			g.setClip(71, 35, 34, 34);
			g.drawImage(headImage, 71 , 35 , Graphics.LEFT | Graphics.TOP );
			g.setClip(0, 0, 176, 208);
			g.drawString("Danger's my birthright!", 88, 99, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Continue?", 88, 155, Graphics.HCENTER | Graphics.TOP);
			g.setColor(highlightColor);
			// Yes pairs with the confirm codes and No with -7 in mode 20.
			g.drawString("Yes", 7, 185, Graphics.LEFT | Graphics.TOP);
			g.drawString("No", 169, 185, Graphics.RIGHT | Graphics.TOP);
		}
	}
	/**
	 * Splash and loading sequence driven by frameCounter. The first 15 frames each sleep 200 ms
	 * while a progress bar fills. Frame 15 swaps in the second splash and loads the HUD, and frame
	 * 50 shows the title, changes the background colour and starts the looped music. Past 125 the
	 * inventory strip is loaded and the main menu opens.
	 */
	public void paintLoading(Graphics g)
	{
		if (frameCounter < 50)
			g.setColor(0x000000);
		else
			g.setColor(0x4a0000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(bannerImage2 , getWidth()/2 , getHeight()/2 , Graphics.HCENTER | Graphics.VCENTER );
		g.setColor(255, 255, 255);
		// The sleep paces these frames at about 200 ms each, because the paint thread itself never
		// waits.
		if (frameCounter < 15)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (Exception e)
			{

			}
		}
		if (frameCounter == 15)
		{
			try
			{
				bannerImage2 = Image.createImage("/fox.png");
				hudImage = Image.createImage("/HUD.png");
			}
			catch (Exception ex)
			{

			}
		}
		if (frameCounter == 50)
		{
			try
			{
				bannerImage2 = Image.createImage("/title.png");
				if (soundEnabled == 1)
					soundManager.playLooped(8, 5);
			}
			catch (Exception ex)
			{

			}
		}
		frameCounter ++;
		g.drawImage(bannerImage2 , getWidth()/2 , getHeight()/2 , Graphics.HCENTER | Graphics.VCENTER );
		g.setColor(255, 255, 255);
		// frameCounter has already been incremented, so the red part shows 1 to 14 of the 14 cells
		// on frames 0 to 13.
		if (frameCounter < 15)
		{
			for (byte i = 0;i < 14; i ++)
			{
					g.fillRect(53+i*5, 153, 4, 8);
			}
			g.setColor(255, 0, 0);
			for (byte i = 0;i < frameCounter; i ++)
			{
					g.fillRect(53+i*5, 153, 4, 8);
			}
		}
		// bannerImage2 ends up holding the inventory strip, which drawHud cuts into icon cells
		// during play.
		if (frameCounter > 125)
		{
			try
			{
				bannerImage2 = Image.createImage("/inventory.png");
			}
			catch (Exception ex)
			{

			}
			gameMode = 2;
		}
	}
	/**
	 * Three pages of story and controls, selected by textPage (0 to 2), which up and down move in
	 * mode 31. The blinking arrows at the bottom show which way more pages lie: down on page 0,
	 * both on page 1, up on page 2.
	 */
	public  void paintHelp(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// DRAW UP/DOWN ARROWS IN HELP TEXTS
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;

		g.setColor(textColor);
		if (textPage == 0)
		{
			// Drusilla has captured Oz, and is using him as bait to lure Buffy. She wants to take on the famous Vampire Slayer from Sunnydale, and destroy her once and for all.
			g.drawString("Drusilla has captured Oz,", 88, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("and is using him as bait", 88, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("to lure Buffy. She wants", 88, 84, Graphics.HCENTER | Graphics.TOP);
			g.drawString("to take on the famous", 88, 101, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Vampire Slayer from", 88, 118, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Sunnydale, and destroy", 88, 135, Graphics.HCENTER | Graphics.TOP);
			if (blinkTimer < 5)
			{
				// Lines of 10, 8, 6, 4 and 2 pixels going down form a downward-pointing arrow.
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy, cx + 9, cy);
				g.drawLine(cx + 1, cy + 1, cx + 1 + 7, cy + 1);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 3, cx + 3 + 3, cy + 3);
				g.drawLine(cx + 4, cy + 4, cx + 4 + 1, cy + 4);
			}
		}
		if (textPage == 1)
		{
			// help #2
			g.drawString("her once and for all.", 88, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Play as Buffy as she hacks,", 88, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("slashes and generally kicks", 88, 84, Graphics.HCENTER | Graphics.TOP);
			g.drawString("demon-butt, on her way to", 88, 101, Graphics.HCENTER | Graphics.TOP);
			g.drawString("rescue Oz!", 88, 118, Graphics.HCENTER | Graphics.TOP);
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy, cx + 9, cy);
				g.drawLine(cx + 1, cy + 1, cx + 1 + 7, cy + 1);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 3, cx + 3 + 3, cy + 3);
				g.drawLine(cx + 4, cy + 4, cx + 4 + 1, cy + 4);
				cx = 83;
				cy = 185;
				g.drawLine(cx, cy + 4, cx + 9, cy + 4);
				g.drawLine(cx + 1, cy + 3, cx + 1 + 7, cy + 3);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 1, cx + 3 + 3, cy + 1);
				g.drawLine(cx + 4, cy, cx + 4 + 1, cy);
			}
		}
		if (textPage == 2)
		{
			// help #3
			g.setColor(highlightColor);
			g.drawString("Default controls", 88, 15, Graphics.HCENTER | Graphics.TOP);
			g.setColor(textColor);
			g.drawString("2/Up         - Jump/Climb", 30, 37, Graphics.LEFT | Graphics.TOP);
			g.drawString("8/Down   - Crouch", 30, 54, Graphics.LEFT | Graphics.TOP);
			g.drawString("4/Left     - Move left", 30, 71, Graphics.LEFT | Graphics.TOP);
			g.drawString("6/Right   - Move right", 30, 88, Graphics.LEFT | Graphics.TOP);
			g.drawString("0               - Select weapon", 30, 105, Graphics.LEFT | Graphics.TOP);
			g.drawString("5/D-pad  - Attack/Use", 30, 122, Graphics.LEFT | Graphics.TOP);
			g.drawString("Right         - Pause", 30, 139, Graphics.LEFT | Graphics.TOP);
			g.drawString("Soft Key", 30, 156, Graphics.LEFT | Graphics.TOP);
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy + 4, cx + 9, cy + 4);
				g.drawLine(cx + 1, cy + 3, cx + 1 + 7, cy + 3);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 1, cx + 3 + 3, cy + 1);
				g.drawLine(cx + 4, cy, cx + 4 + 1, cy);
			}
		}
		g.setColor(highlightColor);
		g.drawString("Menu", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Options list with On/Off values for sound and hints. Unlike the other screens, the selected
	 * row is drawn while blinkTimer is above 5.
	 */
	public  void paintOptions(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		for (byte i = 0;i < menuItems.length; i ++)
		{
			if (cursorIndex == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			String choices = "";
			if (i == 0) // for sound option
				choices = (soundEnabled==1)?"On":"Off";
			if (i == 1) // for hints option
				choices = (hintsEnabled==1)?"On":"Off";
			if (i > 1)
				choices = "";
			if (cursorIndex == i)
			{
				// CURSOR IN OPTIONS MENU
				blinkTimer ++;
				if (blinkTimer > 10) blinkTimer = 0;
				if (blinkTimer > 5)
					g.drawString(menuItems[i]+" "+choices, 88, 35+(i*19), Graphics.HCENTER | Graphics.TOP );
			}
			else
				g.drawString(menuItems[i]+" "+choices, 88, 35+(i*19), Graphics.HCENTER | Graphics.TOP );
		}
		g.setColor(highlightColor);
		// DRAW SOFT KEYS STUFF
		g.drawString("Select", 7, 185, Graphics.LEFT | Graphics.TOP);
		g.drawString("Menu", 169, 185, Graphics.RIGHT | Graphics.TOP);
	}
	public  void paintVictory(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The clip exposes one 34-pixel cell of headImage. Drawing the image at x 37 under a
		// clip at 71 shows the strip 34 pixels into it, while drawing at 71 shows its first cell.
		g.setClip(71, 15, 34, 34);
		g.drawImage(headImage, 37 , 15 , Graphics.LEFT | Graphics.TOP);
		g.setClip(71, 76, 34, 34);
		g.drawImage(headImage, 71 , 76 , Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 208);
		g.setColor(textColor);
		g.drawString("You saved Oz!", 88, 55, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Destructo Girl!", 88, 119, Graphics.HCENTER | Graphics.TOP);
		g.drawString("That's me.", 88, 136, Graphics.HCENTER | Graphics.TOP);	
		g.drawString("Your score : "+score, 88, 163, Graphics.HCENTER | Graphics.TOP);
		g.setColor(highlightColor);
		// SOFT KEYS
		g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	public  void paintDefeat(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Same clipping as the victory screen: shows the strip 34 pixels into headImage.
		g.setClip(71, 35, 34, 34);
		g.drawImage(headImage, 37 , 35 , Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 208);
		g.setColor(textColor);
		g.drawString("Drusilla succeeded where", 88, 80, Graphics.HCENTER | Graphics.TOP);
		g.drawString("others have failed!", 88, 97, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Oz and Buffy are", 88, 114, Graphics.HCENTER | Graphics.TOP);
		g.drawString("lost forever...", 88, 131, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Your score : "+score, 88, 159, Graphics.HCENTER | Graphics.TOP);
		g.setColor(highlightColor);
		g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Two credit pages switched by up and down in mode 34, with the same arrows as the help
	 * screen.
	 */
	public  void paintAbout(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;
		g.setColor(textColor);
		if (textPage == 0)
		{
			g.drawString("Buffy, The Vampire Slayer", 88, 40, Graphics.HCENTER | Graphics.TOP);
			// The version comes from the MIDlet-Version application property. If the property is
			// absent, getAppProperty returns null and the line reads vnull.
			g.drawString("v"+midlet.getAppProperty("MIDlet-Version"), 88, 57, Graphics.HCENTER | Graphics.TOP);
			g.drawString("December 2004.", 88, 74, Graphics.HCENTER | Graphics.TOP);
			g.drawString("(TM) & (c) 2004", 88, 91, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Bluefield Pictures", 88, 108, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Holdings Inc.", 88, 125, Graphics.HCENTER | Graphics.TOP); 
			g.drawString("All rights reserved.", 88, 142, Graphics.HCENTER | Graphics.TOP); 
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy, cx + 9, cy);
				g.drawLine(cx + 1, cy + 1, cx + 1 + 7, cy + 1);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 3, cx + 3 + 3, cy + 3);
				g.drawLine(cx + 4, cy + 4, cx + 4 + 1, cy + 4);
			}
		}
		if (textPage == 1)
		{
			g.drawString("Licensed & Distributed by", 88, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Northwind Studios", 88, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("All rights reserved.", 88, 84, Graphics.HCENTER | Graphics.TOP);
			g.drawString("support@northwind.example", 88, 101, Graphics.HCENTER | Graphics.TOP);
			g.drawString("www.northwind.example", 88, 118, Graphics.HCENTER | Graphics.TOP);
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy + 4, cx + 9, cy + 4);
				g.drawLine(cx + 1, cy + 3, cx + 1 + 7, cy + 3);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 1, cx + 3 + 3, cy + 1);
				g.drawLine(cx + 4, cy, cx + 4 + 1, cy);
			}
		}
		g.setColor(highlightColor);
		g.drawString("Menu", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Default table, already in descending order as checkHighScore requires.
	 */
	public void initHighScores()
	{
		highScoreNames = new String[]{"AAAA", "BBBB","CCCC", "DDDD","EEEE" };
		highScoreValues = new long[] { 2500, 2000, 1500, 1000, 500 };
	}
	/**
	 * Restores the defaults in memory and deletes the whole "scores" store. That store also holds
	 * the hint and sound settings and five key codes, which stay in memory and return to the store
	 * on the next saveScores.
	 */
	public void resetHighScores()
	{
		try
		{
			initHighScores();
			RecordStore.deleteRecordStore("scores");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Assumes the five entries are sorted highest first. At the first slot the score strictly
	 * beats, the entries from that slot down move one place lower, the last entry is dropped, and
	 * the slot index is kept in highScoreSlot. Example: with 2500, 2000, 1500, 1000, 500 and a score of
	 * 1800 the slot is 1, so 2000, 1500 and 1000 move to slots 2 to 4 and 500 is lost. A tie does
	 * not displace an entry, and a score of 0 never enters.
	 */
	public byte checkHighScore()
	{
		// 0 = No high score
		// 1 = new high score
		for (byte i = 0;i < 5; i ++)
		{
			// Scans from the top, so the first slot the score beats is the highest place it earns.
			if (highScoreValues[i] < score)
			{
				if (score != 0)
				{
					for (byte j = 4;j > i; j --)
					{
						highScoreValues[j] = highScoreValues[j - 1];
						highScoreNames[j] = highScoreNames[j - 1];
					}
					highScoreSlot = i;
					return 1;
				}
			}
		}
		return 0;
	}
	/**
	 * Only valid right after checkHighScore returned 1. Until this call fills it, the slot at
	 * highScoreSlot still holds its old entry, which is now also copied one place lower.
	 */
	public void submitHighScore(String playerName)
	{
		highScoreNames[highScoreSlot] = playerName;
		highScoreValues[highScoreSlot] = score;
		saveScores();
	}
	/**
	 * Record 1 holds five name/score pairs (a UTF string, then a long), then the hints and sound
	 * bytes, then five key codes in the order upKey, leftKey, rightKey, downKey, attackKey. Whatever
	 * writes record 1 must use the same order, or every later field is misread.
	 */
	public void loadHighScores()
	{
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		DataInputStream data = null;
		int recSize = 0;
		try
		{
			// Opening with create set to true makes an empty store on the first run. Nothing is
			// then read, and the defaults stay.
			recordStore = RecordStore.openRecordStore("scores",true);
			recSize = recordStore.getNumRecords();
			if(recSize > 0)
			{
				byte[]tempArray = recordStore.getRecord(1);
				if(tempArray!=null)
				{

					bais = new ByteArrayInputStream(tempArray);
					data = new DataInputStream(bais);
					for (byte i = 0;i < 5; i ++)
					{
						highScoreNames[i] = data.readUTF();
						highScoreValues[i] = data.readLong();
					}
					hintsEnabled = data.readByte();
					soundEnabled = data.readByte();
					upKey = data.readInt();
					leftKey = data.readInt();
					rightKey = data.readInt();
					downKey = data.readInt();
					attackKey = data.readInt();
				}
				data.close();
				data = null;
				bais.close();
				bais = null;
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("RecordStoreException i run(GetHighScore)"+e);
		}
	}

   
   


   
   
    public byte menuIndex;

    public byte exitKeyHeld;
    public byte bossState;



    public int points;
    public long timestamp;
   
    public byte groundTicks = 0;
   
    public byte freezePlayer;
    public byte resetFlag = 0;
   
    /**
     * Serialises the table, the two settings and five bindings into one record, written as record
     * 1 or added when the store is empty. submitHighScore calls it. Errors are printed and leave
     * the store's previous record.
     */
    public void saveScores() {
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;

        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
           
            // Each name is written as a UTF string followed by its long score, the format
            // loadHighScores reads back.
            for (byte i = 0; i < 5; i++) {
                dataOut.writeUTF(highScoreNames[i]);
                dataOut.writeLong(highScoreValues[i]);
            }
           
            dataOut.writeByte(hintsEnabled);
            dataOut.writeByte(soundEnabled);
            dataOut.writeInt(upKey);
            dataOut.writeInt(leftKey);
            // The key codes are written up, left, right, down, attack, the order loadHighScores
            // reads them in.
            dataOut.writeInt(rightKey);
            dataOut.writeInt(downKey);
            dataOut.writeInt(attackKey);

            byte[] scoreData = byteOut.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
           
            // Only record 1 is used, so it is added once and overwritten afterwards.
            if (store.getNumRecords() == 0) {
                store.addRecord(scoreData, 0, scoreData.length);
            } else {
                store.setRecord(1, scoreData, 0, scoreData.length);
            }
           
            store.closeRecordStore();
            dataOut.close();
            dataOut = null;
            byteOut.close();
            byteOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * The anchor values 17, 20 and 24 are Graphics.TOP combined with HCENTER, LEFT and RIGHT.
     */
    public void drawHighScores(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(textColor);
        g.drawString("Hall of Fame", 88, 25, 17);
        for (int i = 0; i < highScoreNames.length; i++) {
            g.setColor(textColor);
            g.drawString(highScoreNames[i] + "", 30, 50 + i * 19, 20);
            g.setColor(highlightColor);
            g.drawString(highScoreValues[i] + "", 146, 50 + i * 19, 24);
        }
        g.setColor(textColor);
        g.drawString("Menu", 7, 185, 20);
    }

    /**
     * Maps the player's world position to a requested hint for the current stage.
     */
    public void checkHintZones() {
       
        // Stage 1's checks are separate ifs, so when several zones match, the last matching one
        // wins.
        if (stage == 1) {
           
            // player.state reads the static PlayerController.state.
            if (player.state == 28 && posX > 415 && posX < 460) requestedHint = 4;
                   
            if (posX > 80 && posX < 100) requestedHint = 6;
                   
            if(posX > 300 && posX < 350 && posY == 104) requestedHint = 2;
           
            if(posX > 660 && posX < 700 && posY == 56) requestedHint = 9;

            if (posX >= 886 && posX < 890 && player.facing == 0 && posY < 10) requestedHint = 12;
           
            if (posX > 1930 && posX < 1970 && posY > 100) requestedHint = 18;
           
            // 0x186 is 390, the tile checkTriggers treats as the level exit. Standing on it
            // without exitKeyHeld requests hint 17.
            if (getTile((byte) 0, (byte) 8) == 0x186 && exitKeyHeld == 0) requestedHint = 17;
       
        } else if (stage == 2) {
     
                if(posX > 740 && posX < 760 && posY >= 16 && posY <= 20 && player.state == 0) requestedHint = 1;
               
        } else if (stage == 3) {
            // Stage 3 uses an else-if chain, so the first matching zone wins. The last case
            // requests hint 4 once column 4 of stage 3's platform row 1 is 1.
            if (posX > 990 && posX < 1025 && posY < 0) {
                requestedHint = 1;
            } else if(posX > 1860 && posX < 1888 && posY < 0 && level.entities[level.stageSwitches[3][0]][3] == -2) {
                requestedHint = 3;
            } else if(level.stagePlatforms[3][1][4] == 1) requestedHint = 4;
               
        }
    }
   
    /**
     * Called for facing 4 or panningLeft. The origin moves 4 pixels left and the player offset 4
     * right, keeping the world position fixed, while offsetX is below 144 and posX above 0. States
     * 24, 32 and 36 clear their pan once offsetX reaches 144.
     */
    public void panCameraLeft() {
        if(player.offsetX < 144) {
            if(posX > 0) {
                player.offsetX += 4;
                posX -= 4;
            }
        } else if(player.state == 24 || player.state == 32 || player.state == 36) panningLeft = 0;

        // Vertically, the view eases offsetY toward 120 by 4 per call. An offsetY whose distance
        // from 120 is not a multiple of 4 ends each call where it began: 118 rises to 122, and the
        // next check brings it back to 118.
        if(lookDownState == 0  && player.state != 36) {
        if(player.offsetY < 120) {
                player.offsetY += 4;
                posY -= 4;
            }
           
            if(player.offsetY > 120) {
                player.offsetY -= 4;
                posY += 4;
            }
        } else if(lookDownState == 2  && player.state != 36) {
            // With lookDownState 2, offsetY rises toward lookDownStartY, then lookDownState drops back to 0.
            if(player.offsetY < lookDownStartY) {
                player.offsetY += 4;
                posY -= 4;
            } else lookDownState = 0;
        }
    }
   
    /**
     * Mirror of panCameraLeft(), with a left bound of 32 and no posX limit.
     */
    public void panCameraRight() {
        if(player.offsetX > 32) {
            player.offsetX -= 4;
            posX += 4;
        } else if(player.state == 24 || player.state == 32 || player.state == 36) panningRight = 0;
       
        if(lookDownState == 0 && player.state != 36) {
            if(player.offsetY < 120) {
                player.offsetY += 4;
                posY -= 4;
            }
           
            if(player.offsetY > 120) {
                player.offsetY -= 4;
                posY += 4;
            }
        } else if(lookDownState == 2 && player.state != 36) {
            if(player.offsetY < lookDownStartY) {
                player.offsetY += 4;
                posY -= 4;
            } else lookDownState = 0;
        }
    }
   
    /**
     * Per-frame play update and draw in a fixed order: hint zones, camera panning, scrolling the
     * renderer, level objects or intro extras, player.update, front obstacles, then the buffered
     * scene with the renderer's shake offset. Most steps have their own catch, so a failure in one
     * still lets the later ones run.
     */
    public void paintGame(Graphics g) {
        try{
            checkHintZones();
        } catch (Exception e) {}

        // In these states the camera does not simply follow facing. States 24, 32 and 36 pan by
        // the panning flags, state 2 pans by facing and also handles looking down, and the rest
        // hold the camera still.
        if (this.player.state == 28 || this.player.state == 2 || this.player.state == 50 || this.player.state == 24 ||
        this.player.state == 14 || this.player.state == 18 || this.player.state == 32 || this.player.state == 36 || this.player.state == 44) {

            if (this.player.state == 24 || this.player.state == 32 || this.player.state == 36) {
                if (panningRight == 1) panCameraRight();
                else if(panningLeft == 1) panCameraLeft();
            } else if(player.state == 2) {
                if (this.player.facing == 0) panCameraRight();
                else if (player.facing == 4) panCameraLeft();

                if(lookDownState == 1) {
                    // Looking down moves the view 4 pixels per frame while posY + 168 stays within
                    // 256 and offsetY is above 40. From posY 80 it goes to 84, 88 and 92, then
                    // stops because 92 + 168 is 260.
                    if(posY + 168 <= 256 && player.offsetY > 40) {
                        player.offsetY -= 4;
                        posY += 4;
                    }
                } else if(lookDownState == 2) {
                    if(player.offsetY < lookDownStartY) {
                        player.offsetY += 4;
                        posY -= 4;
                    } else lookDownState = 0;
                }
            }
           
        }
        else if (this.player.facing == 0) panCameraRight();
        else if (player.facing == 4) panCameraLeft();
       
        // Outside intros the renderer follows posX and posY. Intros follow introCameraX with a
        // horizontal offset for each intro instead.
        if (introPlaying == 0) {
            renderer.scrollTo(posX, posY);
        } else {
            if (gameMode == 117) {
                int boundsY = 0;
                // Below introTick 160 the camera sits 100 px above posY. From 160 it jumps to 50
                // px above and then follows: introTick 200 gives posY - 10.
                if (introTick < 160) boundsY = posY - 100;
                else boundsY = posY - 50 + (introTick - 160);
                if (!centerCamera) renderer.scrollTo(introCameraX, boundsY);
                else renderer.centerOn(introCameraX, boundsY);
                // centerCamera is one-shot: a single frame uses centerOn, and later frames scroll
                // again.
                centerCamera = false;
            } else if (gameMode == 118) {
                if (!centerCamera) renderer.scrollTo(introCameraX + 32, posY);
                else renderer.centerOn(introCameraX + 32, posY);
                centerCamera = false;
            } else if (gameMode == 120) {
                if (!centerCamera) renderer.scrollTo(introCameraX - 42, posY);
                else renderer.centerOn(introCameraX - 42, posY);
                centerCamera = false;
            } else if (gameMode == 119 || gameMode == 116) {
                if (!centerCamera) renderer.scrollTo(introCameraX -  50, posY);
                else renderer.centerOn(introCameraX -  50, posY);
                centerCamera = false;
            }
        }
       
        try {
            if (introPlaying == 0) {
                  try {
                    level.paintObjects(g);
                } catch (Exception e) { System.out.println("drawObs "+e); }
            } else {
                // The stage 3 intro queues one extra command whose second argument grows with
                // introTick.
                if(gameMode == 118) {
                    renderer.addCommand(990, 97 + introTick, 118, 1, 0);
                }
            }
            // Fixed extra commands for the stage 2 and stage 1 intros.
            if(gameMode == 117) {
                renderer.addCommand(535, 76, 108, 1, 0);
                renderer.addCommand(605, 108, 108, 1, 0);
            } else if(gameMode == 116) {
                renderer.addCommand(218, 126, 108, 1, 0);
            }
             
            try {
                // freezePlayer 1 stops player updates while the scene still draws.
                if(freezePlayer == 0) player.update();
            } catch (Exception e) { System.out.println("drawBuffy "+e); }
           
        } catch (Exception e) { System.out.println("xxxxxxxxxxxxx EXP "+e); }
       
        try {
            if (this.introPlaying == 0) level.drawFrontObstacles(g);
        } catch (Exception e) { System.out.println("drawFrontObstacles "+e); }
       
        // Translating by the difference sets the absolute translation to the renderer's shake
        // offset, whatever translation was left over. The scene is drawn shaken, and the
        // translation is then reset to 0,0.
        g.translate(this.renderer.shakeOffsetX - g.getTranslateX(), this.renderer.shakeOffsetY - g.getTranslateY());
       
        int drawStep = 0;
        try {
            if (this.introPlaying == 0) { renderer.drawBufferAndSprites(g, 0, 0);  drawStep = 2; }
        } catch (Exception e) { System.out.println("drawstar "+e+"  " + drawStep); }
       
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());

        // groundTicks saturates at 10.
        if (groundTicks < 10) {
            groundTicks++;
        }
    }
   
    /**
     * Draws pickups, effects on the player and open doors for entities within 200 pixels of posX
     * horizontally.
     */
    public void paintObstacles(Graphics g) {

        for (byte i = 0; i < level.entities.length; i++) {
            if (level.entities[i][1] < posX + 200 && level.entities[i][1] > posX - 200) {
                if (level.entities[i][0] == 4) {
                    // Column 6 divided by 10, minus 1, picks the pickup slot, so a value of 30
                    // checks slot 2 of the current stage's row.
                    if (level.stagePickups[stage - 1][(level.entities[i][6] / 10) - 1] > 0) {
                        short d = level.entities[i][5];
                        renderer.drawSlots(g, level.entities[i][1], level.entities[i][2], d / 8);
                    }
                }
            }
        }
           
        for (byte i = 0; i < level.obstacles.length; i++) {
            // Obstacle type 60 draws an effect on the player only in states 27 and 41.
            if (level.obstacles[i][0] == 60) {
            if(player.state == 27 || player.state == 41) {
                    byte d = (byte)level.obstacles[i][2];
                    if (player.state == 27)
                        renderer.drawSparkles(g, player.offsetX, player.offsetY);
                    else if (player.state == 41) {
                        renderer.drawSlotsAt(g, player.offsetX, player.offsetY, d / 8, 45);
                        renderer.drawSlotsAt(g, player.offsetX, player.offsetY - 30, d / 8, 45);
                    }
                }
            }
        }
       
        // Doors are drawn from stage 3 on. Each switch value n checks column 3 of entity row n − 1
        // and draws that row's door.
        if (stage > 2) {
            for (byte i = 0; i < level.stageSwitches[stage].length; i++) {
                if (level.stageSwitches[stage][i] != -1) {
                   
                    if (level.entities[level.stageSwitches[stage][i] - 1][3] == 1) {

                        short currentY;
                        short currentX = level.entities[((level.stageSwitches[stage][i]) - 1)][1];
                    currentY = level.entities[((level.stageSwitches[stage][i]) - 1)][2];
                       
                        short doorWidth = 32;
                        short type = level.entities[((level.stageSwitches[stage][i]) - 1)][4];
                       
                        if (currentX < posX + 200 && currentX > posX - 200) {
                        g.setClip(-this.renderer.cameraX + currentX, -this.renderer.cameraY + currentY, doorWidth, 72);
                        // The door image holds 32-pixel cells. Type 2 shifts it 64 pixels left, so
                        // the third cell shows in the 32 × 72 clip.
                        g.drawImage(doorImage, -this.renderer.cameraX + currentX - (type * 32), -this.renderer.cameraY + currentY, 20);
                        g.setClip(0, 0, 176, 208);
                        }
                       
                    }
                }
            }
        }
    }
   
    /**
     * HUD overlay for play: hint bubble, bar background and health squares, then in mode 11 the
     * ability marker and icon, pickup icons and key parts.
     */
    public void drawHud(Graphics g) {
   
        // hudStep records how far HUD drawing got, from 0 to 4, one step per section.
        hudStep = 0;
        // The bubble is drawn before the bar, so the HUD is painted over it. State 27 shows no
        // bubble.
        if(gameMode == 11 && this.player.state != 27) updateDialog(g);

        g.setColor(43, 43, 43);
        g.fillRect(0, 168, 176, 40);
        g.drawImage(hudImage, 0, 162, 20);
       
        g.setColor(0xFF0000);
        // One 4 × 4 square per 10 health: 100 shows ten squares from x 20 to 65, and 35 shows
        // three. Health of exactly 5 draws one square 5 pixels lower instead.
        if(player.health != 5) {
            for(byte index = 0; index < player.health / 10; index++)
                g.fillRect(20 + index * 5, 196, 4, 4);
        } else {
            g.fillRect(20, 201, 4, 4);
        }

        hudStep = 1;

        if(gameMode == 11){
           
            for(byte index = 1; index < 5; index++) {
            int startX = 0;
            int startY = 0;
            int lineColor = 0;
           
                // The marker's position and colour depend only on selectedAbility (0 to 3). Every
                // pass of this four-pass loop draws the same items, and each pass advances
                // abilityBlinkCount, so the blink counts up to four per frame and ends within 25
                // frames.
                if (selectedAbility + 1 == 1) {
                    startX = 118;
                    startY = 177;
                    lineColor = 0xFF6D04;
                } else if (selectedAbility + 1 == 2) {
                    startX = 115;
                    startY = 183;
                    lineColor = 0x0160F0;
                } else if (selectedAbility + 1 == 3) {
                    startX = 114;
                    startY = 189;
                    lineColor = 0xF5FE03;
                } else if (selectedAbility + 1 == 4) {
                    startX = 116;
                    startY = 195;
                    lineColor = 0x006B03;
                }
           
            g.setColor(lineColor);
            g.fillRect(startX, startY, 6, 2);
               
                g.setClip(132, 182, 24, 18);
                // The icon is cell selectedAbility of the inventory strip, 24 pixels per cell,
                // shown through a 24 × 18 clip.
                g.drawImage(bannerImage2, 132 - (selectedAbility * 24), 180, 20);
                g.setClip(0, 0, 176, 208);
               
                if(abilityCharges[selectedAbility] > 0) {
                    // A one-digit charge sits at x 163 and a two-digit one at 156.
                    drawText(g, abilityCharges[selectedAbility] + "", abilityCharges[selectedAbility] <= 9 ? 163 : 156, 185, 20);
                }
                               
                if(abilityBlinkCount < 100) {
                    if(abilityBlinkCount % 5 == 0) {
                        g.setClip(131, 177, 24, 24);
                        g.drawImage(bannerImage2, 11, 177, 20);
                        g.setClip(0, 0, 176, 208);
                    }
                    abilityBlinkCount++;
                }
            }

            hudStep = 2;
            // Only entries equal to −5 get an icon here: cell 4 of the strip at (13, 167).
            for(byte index = 0; index < level.stagePickups[stage - 1].length; index++) {
                if(level.stagePickups[stage - 1][index] < 0) {
                    try {
                        byte d = (byte)Math.abs(level.stagePickups[stage - 1][index]);
                        int nameOffsetX = 0;
                        int nameOffsetY = 0;

                        if ((d - 1) == 4) {
                            nameOffsetX = 13;
                            nameOffsetY = 167;

                            g.setClip(nameOffsetX, nameOffsetY, 24, 15);
                            g.drawImage(bannerImage2, nameOffsetX - (((d - 1) * 24)), nameOffsetY, 20);
                            g.setClip(0, 0, 176, 208);
                        }
                    } catch (Exception e) {
                    }
                 }
            }
           
            hudStep = 3;
            // Key parts are 15-pixel cells of keyImage. The base cell is drawn first, then cell i
            // + 1 for each taken part i, in clips at x 41. For part 2 the image sits at 41 − 45 =
            // −4.
            g.setClip(41, 174, 13, 14);
            g.drawImage(keyImage, 41, 174, 20);
            g.setClip(0, 0, 176, 208);
           
            for(byte index = 0; index < Level.keyPartTaken.length; index++) {
                 if(Level.keyPartTaken[index] == 1) {
                      g.setClip(41, 174, 15, 14);
                    g.drawImage(keyImage, 41 - ((index + 1) * 15), 174, 20);
                    g.setClip(0, 0, 176, 208);
                   
                    // Same blink scheme as abilityBlinkCount, counted with keyPartBlinkCount.
                    if(keyPartBlinkCount < 100) {
                        if(keyPartBlinkCount % 5 == 0) {
                            g.setClip(41, 174, 15, 14);
                            // Drawn at −34, the clip at 41 shows the image from 75 pixels in, its
                            // sixth 15-pixel cell.
                            g.drawImage(keyImage, -34, 174, 20);
                            g.setClip(0, 0, 176, 208);
                        }
                        keyPartBlinkCount++;
                    }
                   
                    }
                }
           
            hudStep = 4;
        }
       
    }

	public static Image zheight;
	public static Image panelImage;

	/**
	 * Main menu with seven entries; items below firstMenuChoice are not drawn. With a 176-pixel
	 * width, the highlight is two rounded bars that slide in as inputDelay rises: at 0 they sit at
	 * x −22 and 133, and at 50 at 28 and 83, together covering 28 to 148. Past 45 the label is
	 * redrawn in black on them.
	 */
	public void drawMainMenu(Graphics g) {
		String[] options = { 
			"Resume quest", "Start quest", "Help", 
			"Hall of Fame", "Settings", "About", 
			"Exit" 
		};
		g.setColor(0x0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		if (inputDelay >= 50) {
			inputDelay = 50;
		} else inputDelay += 10;
		g.setColor(0x0);


		int startY = firstMenuChoice == 0 ? 15 : 10;
		for (short i = 0; i < 210; i+= 3) {
				g.drawLine(i, 0, i, 208);
				g.drawLine(0, i, 176, i);
		}

		// firstMenuChoice 1 hides "Resume quest" by starting at option 1. With firstMenuChoice 0 the list
		// starts at y 15 instead of 10.
		for (byte i = firstMenuChoice; i < options.length; i++) {
			if (menuChoice == i) {
				g.setColor(0xffffff);
			} else g.setColor(0xffffff);
			g.drawString(options[i], 88, startY + 23 * i, Graphics.TOP | Graphics.HCENTER);
		}
		
		g.setColor(0xffffff);
		g.fillRoundRect((this.getWidth() / 2) + inputDelay - 110, startY + 23 *  menuChoice, 65, 20, 5, 5);	
		g.fillRoundRect((this.getWidth() / 2) - 65 - inputDelay + 110, startY + 23 *  menuChoice, 65, 20, 5, 5);	
		if (inputDelay > 45) {
			g.setColor(0x0);
			g.drawString(options[menuChoice], 88, startY + 23 * menuChoice, Graphics.TOP | Graphics.HCENTER);
		}

		g.setColor(0xffffff);
		g.drawString("Select", 7, 185, Graphics.TOP | Graphics.LEFT);
	}



	/**
	 * sceneClock is the script clock. There are four pages, each with an upper block after
	 * 10/120/220/320 and a lower block after 50/150/250/350. The counter stops just past each
	 * page's second threshold, so only a change to sceneClock outside this method moves to the
	 * next band.
	 */
	public void drawIntroScene(Graphics graphics) { 
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(highlightColor);
				
		// Two heads face each other. The clip at x 3 shows the image from 34 pixels in, and the
		// one at 140 its first cell.
		graphics.setClip(3, 15, 34, 34);
		graphics.drawImage(headImage, -31, 15, 0x14);
		graphics.setClip(140, 99, 34, 34);
		graphics.drawImage(headImage, 140, 99, 0x14);
		graphics.setClip(0, 0, 176, 208);
		// Skip is offered until the last page's lower block appears. Mode 14 accepts -6 only while
		// sceneClock is below 350.
		if (sceneClock < 350) {
			graphics.setColor(highlightColor);
			graphics.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
		}

		if (sceneClock < 100) {
			if (sceneClock > 10) {
				drawText(graphics, "Buffy!", 50, 15, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "Oz is missing.", 50, 32, Graphics.LEFT | Graphics.TOP);
			}
			// The clock only advances in the else branches, so each page stops at 51, 151, 251 or
			// 351. Mode 14's -7 then jumps to the next page; for example 51 (51 / 50 = 1, odd)
			// goes to 101.
			if (sceneClock > 50 ) {
				drawText(graphics, "Are you sure?", 5, 100, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "Maybe he's just", 5, 117, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "on one of his werewolf", 5, 134, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "trips.", 5, 151, Graphics.LEFT | Graphics.TOP);		
	
				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
				}
			}
			else sceneClock++;
		} else if (sceneClock < 200) {
			if (sceneClock > 120) {
				drawText(graphics, "No! Something is", 50, 15, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "wrong... Drusilla has", 50, 32, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "done something to", 50, 49, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "him, I just know it!", 50, 66, Graphics.LEFT | Graphics.TOP);
			}

			if (sceneClock > 150) {
				drawText(graphics, "Drusilla?", 5, 100, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "Oh, well...", 5, 117, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "time to catch up with", 5, 134, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "her. Where is she?", 5, 151, Graphics.LEFT | Graphics.TOP);		
	
				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
				}
			}
			else sceneClock++;		

		} else if (sceneClock < 300) {
			if (sceneClock > 220) {
				drawText(graphics, "There is an old ", 50, 5, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "mansion on the ", 50, 22, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "outskirts of", 50, 39, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "Sunnydale. I sense a great ", 5, 56, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "evil there. Oz is there too!", 5, 73, Graphics.LEFT | Graphics.TOP);		
			}
				if (sceneClock > 250 ) {
					drawText(graphics, "Old mansion... probably", 5, 108, Graphics.LEFT | Graphics.TOP);		
					drawText(graphics, "not in very good shape", 5, 125, Graphics.LEFT | Graphics.TOP);		
					drawText(graphics, "I thought Drusilla would have", 5, 142, Graphics.LEFT | Graphics.TOP);		
					drawText(graphics, "had better taste!.", 5, 159, Graphics.LEFT | Graphics.TOP);		
		
					blinkTimer++;
					if (blinkTimer > 10) {
						blinkTimer = 0;
					}

					if (blinkTimer < 5) {
						graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
					}
				}
			else sceneClock++;		
		
		} else if (sceneClock < 400) {
			if (sceneClock > 320 ) {
				drawText(graphics, "I'll guide you", 50, 5, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "through your ", 50, 22, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "journey. Be careful... ", 50, 39, Graphics.LEFT | Graphics.TOP);
			}
			if (sceneClock > 350 ) {
				drawText(graphics, "Let's kick some", 5, 100, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "demon-butt!", 5, 117, Graphics.LEFT | Graphics.TOP);		

				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
				}
			}
			else sceneClock++;		
		
		} else {
			// Past the last page the level is reset, stage 7 starts loading, and the stage 1 intro
			// (mode 116) begins when the load finishes. Mode 99 shows Loading meanwhile.
			resetLevel();
			stage = 7;
			soundManager.stopAll();
			gameMode = 99;
			startLoadThread((byte) 7, (byte) 116);
			return;
		}
		
	}

	/**
	 * Static wrapper over drawString with the same arguments.
	 */
	public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);

	}


	/**
	 * This only runs with hintsEnabled 1. A requestedHint below 50 selects
	 * hintLabels[requestedHint], and 99, its starting value, shows nothing.
	 */
	public void updateDialog(Graphics graphics) {
		if (hintsEnabled == 1) {
			try {
				// Labels are cleared with the literal "", the same interned string as this
				// literal, so the reference test treats cleared entries as empty.
				if (requestedHint < 50 && hintLabels[requestedHint] != "") {		
					// A new hint clears the previous label and restarts its timers. shownHint
					// starts at 99, so this first clear can index past hintLabels, and the catch
					// ignores that.
					if (shownHint != requestedHint) {
						try { hintLabels[shownHint] = "";
						} catch (Exception e) {} 
						shownHint = requestedHint;
						hintFrames = 0;
						// When posY + offsetY is below 100 the bubble goes to the bottom of the
						// screen, otherwise to the top.
						if (posY + player.offsetY < 100) {
							bubbleAtBottom = 1;
						} else bubbleAtBottom = 0;
						bubbleSlidingIn = 1;
						bubbleOffset = 0;
					}
					drawSpeech(hintLabels[requestedHint], graphics);
					// From the 32nd call on, bubbleSlidingIn is 0, but bubbleOffset is set back to
					// 36 after drawSpeech has taken 2 off. The bubble therefore stays at 34 to 36
					// until the label is cleared at 50.
					if (hintFrames++ > 30) {
						bubbleSlidingIn = 0;
						bubbleOffset = 36;
					}
					// Hint 10 hands over to hint 11. The next call sees a new hint and recomputes
					// bubbleAtBottom and the slide.
					if (hintFrames == 50) {
						try { hintLabels[shownHint] = "";
							if (requestedHint == 10) {
								requestedHint = 11;
								bubbleAtBottom = 1;
								bubbleSlidingIn = 1;
								bubbleOffset = 0;
							}
						} catch (Exception e) {} 
					}
				}
			} catch (Exception e) {}
		}
	}



	/**
	 * Here sceneClock is a loading counter. It climbs to 112, starting the load at 10 and placing
	 * the player at 110. On other frames there is a 50 ms sleep, which paces the bar.
	 */
	public void drawBriefing(Graphics graphics) {
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(textColor);
		graphics.setClip(71, 15, 34, 34);
		graphics.drawImage(headImage, 37, 15, 0x14);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(textColor);

		// Texts for stages 1 to 6. Stages 1, 2 and 4 have two pages (textPage 0 and 1). The
		// one-page stages are entered with textPage −1, so no arrow is drawn for them.
		if (stage == 1) {
			if (textPage == 0) {
				graphics.drawString("Be prepared to defend", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("yourself against Zombies", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("and Bats, while avoiding", 88, 100, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("slicing blades and spikes.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
			} else if (textPage == 1) {
				graphics.drawString("Keep an eye out for the", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("cursed statue. It holds", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("a mystery.", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			}
		} else if (stage == 2) {
			if (textPage == 0) {
				graphics.drawString("Familiars are tougher to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("beat than Zombies.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Watch out for maces,", 88, 100, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("spiked poles and stompers.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
			} else if (textPage == 1) {
				graphics.drawString("They will hurt... a lot!", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Find the second part of", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("the Magical key.", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			}
		} else if (stage == 3) {
			graphics.drawString("Beware of the", 88, 60, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Vampire's fangs!", 88, 80, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Find the third part of", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("the Magical key.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
		} else if (stage == 4) {
			if (textPage == 0) {
				graphics.drawString("You are getting closer to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Oz. Drusilla will be ", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("close by...", 88, 100, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Be careful!", 88, 120, Graphics.TOP | Graphics.HCENTER);		
			} else if (textPage == 1) {
				graphics.drawString("Find the last part of", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("the Magical key.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
			}
		} else if (stage == 5) {
			graphics.drawString("Use the Magical key to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("open the Enchanted door.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Great power lies within!", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Defeat Drusilla to free Oz.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
		} else if (stage == 6) {
				graphics.drawString("Use the magic potion to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("double your strength.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
		}


				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}
		// textPage 0 draws a downward arrow whose rows narrow from 10 to 2 pixels, and textPage 1
		// draws the same arrow flipped upward.
		if (textPage == 0) {
			if (blinkTimer < 5) {
					int y = 195;
					int x = 83;
					graphics.drawLine(x, y, x + 2 + 7, y);
					graphics.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
					graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
					graphics.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
					graphics.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
			}
		} else if (textPage == 1) {
			if (blinkTimer < 5) {
					int y = 195;
					int x = 83;
					graphics.drawLine(x, y + 4, x + 2 + 7, y + 4);
					graphics.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
					graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
					graphics.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
					graphics.drawLine(x + 4, y + 0, x + 4 + 1, y + 0);
			}
		}
		graphics.setColor(highlightColor);
		// Ok blinks once the clock has passed 109, the point from which keyPressed accepts the
		// confirm at 110.
		if (sceneClock > 109) {
			blinkTimer++;
			if (blinkTimer > 10) {
				blinkTimer = 0;
			}
	
			if (blinkTimer < 5) {
				graphics.drawString("Ok", 7, 185, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.setColor(0xffffff);
		for (int i = 0; i < 11; i++) {
			graphics.fillRect(60 + (i * 5), 153, 4, 8);
		}
		graphics.setColor(255, 0, 0);
		// Red cells fill the 11-cell bar at one per 10 counts. For example, sceneClock 57 shows 5
		// cells, and 110 or more shows all 11.
		for (int i = 0; i < (sceneClock / 10); i++) {
			graphics.fillRect(60 + (i * 5), 153, 4, 8);
		}
		
		if (sceneClock < 112) {
				sceneClock++;
		}

		// At 10 the current stage starts loading with mode 13 as its target, so the briefing stays
		// on screen. The player is parked at a temporary position meanwhile.
		if (sceneClock == 10) {
			startLoadThread(stage, (byte) 13);
			player.offsetX = 10; posX = 30; player.offsetY = 10; posY = 10; 
		} else if (sceneClock == 110) {

			// At 110 the real start position is set: from restoreState when continuing, otherwise
			// a fixed start for each stage.
			if (continuing) {
				 player.restoreState();
			} else {
				switch(stage) {
					case 1: 
						player.offsetX = 30; posX = 0; player.offsetY = 120; posY = 8;
						break;
					case 2:
						player.offsetX = 30; posX = 0; player.offsetY = 70; posY = -16; 
						break;
					case 3:
						player.offsetX = 30; posX = 750; player.offsetY = 80; posY =  -32;
						player.facing = 4;
						break;
					case 4:
						player.offsetX = 144; posX = 1856; player.offsetY = 70; posY = 81;
						player.facing = 4;
						break;
					case 5:
						player.offsetX = 24; posX = 0; player.offsetY = 120; posY = 104;
						break;
					case 6:
						player.offsetX = 50; posX = 0; player.offsetY = 120; posY = -48;
						break;
				}}
		} else {
			// Every frame other than those reaching 10 and 110 sleeps 50 ms, including after the
			// counter stops at 112, so the bar takes at least 5.5 seconds to fill.
			try { Thread.sleep(50); } catch (Exception e) {}
		}	
	}


	/**
	 * Choice between resuming from the saved game and starting fresh, reached when loadGame
	 * succeeds from Start quest.
	 */
	public void drawResumeMenu(Graphics graphics) {
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		String[] opt = { "Resume quest", "Start quest" };
		graphics.setColor(textColor);
		for (byte i = 0; i < 2; i++) {
			// Only the option at resumeChoice blinks, and the other is drawn steadily.
			if (i == this.resumeChoice) {
				graphics.setColor(highlightColor);
			} else graphics.setColor(textColor);
			if (i == this.resumeChoice) {		
				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString(opt[i], 88, 50 + i * 17, Graphics.TOP | Graphics.HCENTER);
				}
			} else graphics.drawString(opt[i], 88, 50 + i * 17, Graphics.TOP | Graphics.HCENTER);
		}
		
		graphics.setColor(highlightColor);
		graphics.drawString("Select", 7, 185, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Menu", 169, 185, Graphics.TOP | Graphics.RIGHT);
	
	}
	

	// Draws a speech bubble; '~' separates up to three lines of text
	public void drawSpeech(String str, Graphics graphic) {
		// Draws the hint text in a bubble with a head image at the left, in plain font, restoring
		// bold afterwards. Text lines are centred at x 106, to the right of the 34-pixel head.
		graphic.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		byte length = 0;
		int index = 0;

		int firstTilde = 0; 
		// bubbleAtBottom 1 draws the bubble at the bottom and bubbleAtBottom 0 draws it at the top. At the
		// bottom, index is 147, so a single line sits at y 147 - 36 + 23 = 134 when fully shown
		// (bubbleOffset 36) and at 170 when hidden.
		if (bubbleAtBottom == 1) {
			index = 98 + 49 + 0; 
			graphic.setColor(highlightColor);
			button: {		
				// One '~' gives two lines and two give three. With more, the middle line runs from
				// the first '~' to the last, so "a~b~c~d" shows "a", "b~c" and "d".
				int tildeIndex = str.indexOf('~');
				if (tildeIndex == -1) {
					// Every head draw takes the image from 34 pixels in, its second 34-pixel cell.
					// Its vertical position depends on bubbleOffset, so the head slides with the
					// text.
					graphic.setClip(0, 128 + (36 - bubbleOffset) - 20 + 14  + 5, 34, 34);
					graphic.drawImage(headImage, -34, 128 + (36 - bubbleOffset) - 20 + 14 + 4, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str, 106, (index - bubbleOffset) + 13 + 10, Graphics.TOP | Graphics.HCENTER);
					break button;
				} else if (tildeIndex == str.lastIndexOf('~')) {
					graphic.setClip(0, 128 + (36 - bubbleOffset) - 10  + 5, 34, 34);
					graphic.drawImage(headImage, -34, 128 + (36 - bubbleOffset) - 10 + 5, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, tildeIndex), 106, (index - bubbleOffset) + 13, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(tildeIndex + 1), 106, (index - bubbleOffset) + 13 + 17, Graphics.TOP | Graphics.HCENTER);
					break button;
				} else {
					graphic.setClip(0, 128 + (36 - bubbleOffset) - 15, 34, 34);
					graphic.drawImage(headImage, -34, 128 + (36 - bubbleOffset) - 15, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, tildeIndex), 106, (index - bubbleOffset) - 4, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(tildeIndex + 1, str.lastIndexOf('~')), 106, (index - bubbleOffset) + 13, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(str.lastIndexOf('~') + 1), 106, (index - bubbleOffset) + 13 + 17, Graphics.TOP | Graphics.HCENTER);
					break button;
				}
			}
		} else {
			// For the top bubble, index is -30, so a single line sits at -30 + 36 + 7 = 13 when
			// fully shown and above the screen when bubbleOffset is 0.
			index = 128 - 128 - 30 + 0;
			graphic.setColor(highlightColor);

			button_: {
				// firstTilde holds the position of the first '~'.
				firstTilde = str.indexOf('~');
				if (firstTilde == -1) {
					graphic.setClip(0, bubbleOffset - 36 + 5, 34, 34);
					graphic.drawImage(headImage, -34, bubbleOffset - 36 + 5, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str, 106, index + bubbleOffset + 7, Graphics.TOP | Graphics.HCENTER);
					break button_;
				} else if (firstTilde == str.lastIndexOf('~')) {
					graphic.setClip(0, bubbleOffset - 36 + 5, 34, 34);
					graphic.drawImage(headImage, -34, bubbleOffset - 36 + 5, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, firstTilde), 106, index + bubbleOffset - 4, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(firstTilde + 1), 106, index + bubbleOffset + 13, Graphics.TOP | Graphics.HCENTER);
					break button_;
				} else {
					graphic.setClip(0, bubbleOffset - 36 + 12, 34, 34);
					graphic.drawImage(headImage, -34, bubbleOffset - 36 + 12, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, firstTilde), 106, index + bubbleOffset - 4, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(firstTilde + 1, str.lastIndexOf('~')), 106, index + bubbleOffset + 13, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(str.lastIndexOf('~') + 1), 106, index + bubbleOffset + 13 + 17, Graphics.TOP | Graphics.HCENTER);
					break button_;
				}
			}
		}

		graphic.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// bubbleOffset moves 2 per frame between 0 and 36, so a bubble takes 18 frames to slide fully
		// in or out. When a bubble for requestedHint 10 has slid out, hint 11 starts right away instead
		// of the label being cleared, which chains the two hints.
		if (bubbleSlidingIn == 1) {
			if (bubbleOffset < 36)
				bubbleOffset  = (byte) (bubbleOffset + 2);
		} else if (bubbleSlidingIn == 0) {
			if (bubbleOffset > 0)
				bubbleOffset = (byte) (bubbleOffset - 2);
			else {
				if (requestedHint == 10) {
					requestedHint = 11;
					bubbleAtBottom = 1;
					bubbleSlidingIn = 1;
					bubbleOffset = 0;
				} else hintLabels[requestedHint] = "";
			}
		}
	}

	// Moves to the next enabled slot after the current one, wrapping around
	public void selectNextAbility() {
		byte optLocation = 0;
		previousSelection = selectedAbility;
		// The search starts after the current slot and wraps from 3 to 0. With selectedAbility 0
		// and enabled flags {1, 0, 1, 0}, it tries 1, then 2, and selects 2.
		if (selectedAbility != 3) {
			optLocation = (byte) (selectedAbility + 1);
		}
		// Only the three slots after the current one are tried. If none has abilityEnabled 1, selectedAbility
		// keeps its value, though previousSelection is still updated.
		for (byte i = 0; i <= 2; i++) {
			if (abilityEnabled[optLocation] == 1) {
				selectedAbility = optLocation;
				break;
			}
			if (optLocation >= 3) {
				optLocation = 0;
			} else optLocation++;
		}

	}
	public byte bubbleAtBottom;


    public byte pauseState;
    public static Image playerImage;
    public static Image tilesImage;
    public static Image effectImage;
    public static Image backgroundImage;
    public byte comboStep;
    public int idleTicks;
    public byte loadStep;
    public byte savePromptOpen;
    public int menuKey;
    public int timeLag = 99;
    public byte refreshFlag = 0;

    /**
     * All input is dropped while busy is 1 or the player is in state 41. Idle time is reset
     * only once past those two checks.
     */
    public void handleKey(int keyCode) {
        if (busy != 1) {
            if (PlayerController.state != 41) {
                idleTicks = 0;
                // A confirm press on an open prompt resolves the target trigger and consumes the
                // key. busy wraps captureState so any key delivered during it is dropped
                // rather than handled again.
                if (savePromptOpen > 0 && (keyCode == attackKey || keyCode == 32) && savePromptOpen == 1) {
                    // Column 6 of the obstacle row at targetRow is set to 2, then the game is
                    // captured. Hint 23 has no text in stage 1's table and lies past the end of
                    // the shorter tables, so updateDialog shows nothing for it.
                    Level.obstacles[PlayerController.targetRow][6] = 2;
                    busy = 1;
                    player.captureState();
                    busy = 0;
                    savePromptOpen = 0;
                    requestedHint = 23;
                    return;
                }
                // Key -7 is checked before the phase and playerHeld filters below, so it leaves
                // play for mode 21 from any phase.
                if (keyCode == -7) {
                    // remember the elapsed time and switch to mode 21
                    elapsedTime = System.currentTimeMillis() - startTime;
                    if (soundEnabled == 1) {
                        SoundManager.stopAll();
                    }
                    gameMode = 21;
                    firstMenuChoice = 0;
                    menuChoice = 0;
                    cursorY = 0;
                    cursorX = 0;
                    panelX2 = 176;
                    panelX = 20;
                    borderSize = 20;
                    return;
                }
                // All remaining keys are ignored in phases 2, 3, 4 and 6. In phase 7 they are
                // ignored unless Level.guardMode is 2 and counter2 or mode 21 is set.
                if (Level.flyerPhase != 2 && Level.flyerPhase != 3 && Level.flyerPhase != 4 && Level.flyerPhase != 6
                        && (Level.flyerPhase != 7 || Level.guardMode == 2)
                        && (Level.flyerPhase != 7 || Level.counter2 != 0 || gameMode == 21)) {
                    // While Level.playerHeld is 1 every remaining key is dropped.
                    if (Level.playerHeld == 1) {
                        return;
                    }
                    // map the configured keys onto the standard codes
                    if (keyCode == upKey) {
                        keyCode = -1;
                    } else if (keyCode == leftKey) {
                        keyCode = -3;
                    } else if (keyCode == rightKey) {
                        keyCode = -4;
                    } else if (keyCode == downKey) {
                        keyCode = -2;
                    } else if (keyCode == attackKey) {
                        keyCode = 32;
                    }
                    // lastKey keeps the mapped code, which is what the run loop replays.
                    lastKey = keyCode;
                    // Any direction key breaks an attack combo. While blockedAhead is set, left and right
                    // only set facing (4 for left, 0 for right) without moving, and up is dropped
                    // unless the state is 2.
                    if (keyCode == -1 || keyCode == -3 || keyCode == -4) {
                        comboStep = 0;
                        if (GameScreen.blockedAhead && Level.playerHeld == 0) {
                            if (keyCode == -3) {
                                PlayerController.facing = 4;
                                return;
                            }
                            if (keyCode == -4) {
                                PlayerController.facing = 0;
                                return;
                            }
                            if (keyCode == -1) {
                                if (PlayerController.state != 2) {
                                    return;
                                }
                            }
                        }
                    }
                    // Down in state 50 moves the origin 28 pixels down and enters state 17.
                    if (keyCode == -2) {
                        if (PlayerController.state == 50) {
                            GameScreen.posY += 28;
                            PlayerController.state = 17;
                            PlayerController.stateTick = 0;
                        }
                    }
                    // In state 50, a press toward the side away from facing is swallowed: left
                    // while facing 0, right while facing 4.
                    if (keyCode == leftKey || keyCode == -3) {
                        if (PlayerController.state == 50) {
                            if (PlayerController.facing == 0) {
                                return;
                            }
                        }
                    }
                    if (keyCode == rightKey || keyCode == -4) {
                        if (PlayerController.state == 50) {
                            if (PlayerController.facing == 4) {
                                return;
                            }
                        }
                    }
                    // Confirm in state 50 on the target row, at stateTick 16 on frame 61 or 62,
                    // with columns 5 and 6 both 0. It sets doorOpen, marks column 6 when the row's
                    // column 0 is 50, and restarts the state's timers. Both facing branches do the
                    // same.
                    if ((keyCode == attackKey || keyCode == -5 || keyCode == 32)
                            && PlayerController.state == 50
                            && Level.entities[PlayerController.targetRow][5] == 0
                            && Level.entities[PlayerController.targetRow][6] == 0
                            && PlayerController.stateTick == 16
                            && (PlayerController.frame == 61 || PlayerController.frame == 62)) {
                        if (PlayerController.facing == 4) {
                            doorOpen = 1;
                            if (Level.entities[PlayerController.targetRow][0] == 50) {
                                Level.entities[PlayerController.targetRow][6] = 1;
                            }
                            PlayerController.stateTick = 0;
                            PlayerController.hangWaitTicks = 0;
                            return;
                        }
                        doorOpen = 1;
                        if (Level.entities[PlayerController.targetRow][0] == 50) {
                            Level.entities[PlayerController.targetRow][6] = 1;
                        }
                        PlayerController.stateTick = 0;
                        PlayerController.hangWaitTicks = 0;
                        return;
                    }
                    // Up to level 6, a direction press toward the facing side acts like fire here.
                    // It does not set doorOpen, and it sets column 6 for any object type.
                    if (stage <= 6 && (keyCode == leftKey || keyCode == rightKey || keyCode == -3 || keyCode == -4)
                            && PlayerController.state == 50
                            && Level.entities[PlayerController.targetRow][5] == 0
                            && Level.entities[PlayerController.targetRow][6] == 0
                            && PlayerController.stateTick == 16
                            && (PlayerController.frame == 61 || PlayerController.frame == 62)) {
                        if (keyCode == leftKey || keyCode == -3) {
                            if (PlayerController.facing == 4) {
                                Level.entities[PlayerController.targetRow][6] = 1;
                                PlayerController.stateTick = 0;
                                PlayerController.hangWaitTicks = 0;
                                return;
                            }
                            if (PlayerController.facing == 0) {
                                return;
                            }
                        }
                        if (keyCode == rightKey || keyCode == -4) {
                            if (PlayerController.facing == 0) {
                                Level.entities[PlayerController.targetRow][6] = 1;
                                PlayerController.stateTick = 0;
                                PlayerController.hangWaitTicks = 0;
                                return;
                            }
                            if (PlayerController.facing == 4) {
                                return;
                            }
                        }
                    }
                    // Every other key is ignored in state 50.
                    if (PlayerController.state == 50) {
                        return;
                    }
                    // Confirm tries the triggers first. Only when none fires, and the state is not
                    // 2, is the selected ability used.
                    if (keyCode == 32 || keyCode == attackKey || keyCode == -5) {
                        if (checkTriggers() == 1) {
                            return;
                        }
                        if (PlayerController.state != 2) {
                            useAbility(keyCode);
                        }
                    } else if (keyCode == -1 || keyCode == upKey) {
                        // In stage 4, up is refused while facing 0 at world x 1754 to 1779 with
                        // world y exactly 128.
                        int worldX = GameScreen.posX + PlayerController.offsetX;
                        int worldY = GameScreen.posY + PlayerController.offsetY;
                        if (stage == 4) {
                            if (PlayerController.facing == 0 && worldX >= 1754 && worldX < 1780 && worldY == 128) {
                                return;
                            }
                        }
                        pressUp();
                    } else if (keyCode == -2 || keyCode == downKey) {
                        pressDown();
                    } else if (keyCode == -3 || keyCode == leftKey) {
                        handleDirectionKey(3);
                    } else if (keyCode == -4 || keyCode == rightKey) {
                        handleDirectionKey(4);
                    } else if (keyCode == weaponKey) {
                        selectNextAbility();
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Acts only in states 0, 1, 34 and 35 and while not falling. The chosen ability must be
     * enabled in abilityEnabled and have a positive or unlimited charge.
     */
    public void useAbility(int keyCode) {
        if (PlayerController.state == 0 || PlayerController.state == 1
                || PlayerController.state == 34 || PlayerController.state == 35) {
            if (!player.isTouchingWall()) {
                // a charge of -1 means the ability has no limit
                if (abilityEnabled[selectedAbility] == 1 && (abilityCharges[selectedAbility] > 0 || abilityCharges[selectedAbility] == -1)) {
                    // The slot numbers in the cases below are selectedAbility + 1.
                    switch (selectedAbility + 1) {
                        case 1:
                            // Slot 1 steps through comboStep. A press at 0 only advances it to 1.
                            // Presses at 1 and 2 set state 9 (47 outside state 0) with frame 32. A
                            // press at 3 sets state 10 (48 outside state 0) with frame 35 and
                            // leaves comboStep at 1. Direction keys in handleKey reset it to 0.
                            if (comboStep != 1 && comboStep != 2) {
                                if (comboStep == 3) {
                                    PlayerController.stateTick = 1;
                                    if (PlayerController.state == 0) {
                                        PlayerController.state = 10;
                                    } else {
                                        PlayerController.state = 48;
                                    }
                                    PlayerController.frame = 35;
                                    comboStep = 0;
                                }
                            } else {
                                PlayerController.stateTick = 1;
                                if (PlayerController.state == 0) {
                                    PlayerController.state = 9;
                                } else {
                                    PlayerController.state = 47;
                                }
                                PlayerController.frame = 32;
                            }
                            comboStep++;
                            break;
                        case 2:
                            // Slot 2 uses no charge. In states 1 and 35 only the frame changes.
                            if (PlayerController.state == 0) {
                                PlayerController.state = 8;
                            } else if (PlayerController.state == 34) {
                                PlayerController.state = 49;
                            }
                            PlayerController.frame = 27;
                            break;
                        case 3:
                            // Slot 3 waits for shotState 3, then takes a charge. The last charge
                            // disables the slot and moves the selection on.
                            if (PlayerController.shotState != 3) {
                                return;
                            }
                            PlayerController.stateTick = 1;
                            PlayerController.frame = 31;
                            if (PlayerController.state == 0) {
                                PlayerController.state = 90;
                            } else if (PlayerController.state == 34) {
                                PlayerController.state = 46;
                            }
                            if (abilityCharges[selectedAbility] > 1) {
                                abilityCharges[selectedAbility]--;
                                break;
                            }
                            abilityEnabled[selectedAbility] = 0;
                            selectNextAbility();
                            break;
                        case 4:
                            // Slot 4 only fires with no projectile active. projectileState 1 is
                            // set when facing 0, and 2 otherwise.
                            if (PlayerController.projectileState != 0) {
                                return;
                            }
                            if (PlayerController.facing == 0) {
                                PlayerController.projectileState = 1;
                            } else {
                                PlayerController.projectileState = 2;
                            }
                            PlayerController.stateTick = 1;
                            PlayerController.frame = 53;
                            if (PlayerController.state == 0) {
                                PlayerController.state = 80;
                            } else if (PlayerController.state == 34) {
                                PlayerController.state = 45;
                            }
                            if (abilityCharges[selectedAbility] > 1) {
                                abilityCharges[selectedAbility]--;
                                break;
                            }
                            abilityEnabled[selectedAbility] = 0;
                            selectNextAbility();
                            break;
                        default:
                            break;
                    }
                }
                // Every path that reaches here leaves stateTick at 0, including those that set it
                // to 1 above.
                PlayerController.stateTick = 0;
                return;
            }
        }
        if (keyCode == leftKey || keyCode == rightKey) {}
    }

    /**
     * Up does something different in nearly every state. The branches below are chosen by the
     * current state, and states 0 and 34 go on to the climbing and jumping checks at the end.
     */
    public void pressUp() {
        // In state 2, up returns to state 0 when isBlockedAbove is false.
        if (PlayerController.state == 2) {
            if (!player.isBlockedAbove()) {
                PlayerController.state = 0;
            }
        } else if (PlayerController.state == 11) {
            PlayerController.state = 13;
            PlayerController.stateTick = 0;
            PlayerController.frame = 43;
            player.moveTimer = 0;
        } else if (PlayerController.state == 18 && player.moveDirection == 0) {
            if (player.isLadderAbove()) {
                PlayerController.facing = PlayerController.facing == 0 ? (byte) 4 : (byte) 0;
                player.moveDirection = 1;
                PlayerController.savedFrame = PlayerController.frame;
                PlayerController.stateTick = 0;
            }
        } else {
            if (PlayerController.state != 0 && PlayerController.state != 34) {
                // State 111 continues only facing 0 below posX 2000, or facing 4 above posX 50.
                if (PlayerController.state == 111) {
                    if (PlayerController.facing != 0 || GameScreen.posX >= 2000) {
                        if (PlayerController.facing != 4 || GameScreen.posX <= 50) {
                            return;
                        }
                    }
                    PlayerController.state = 13;
                    PlayerController.stateTick = 0;
                    PlayerController.frame = 43;
                    player.moveTimer = 0;
                    return;
                }
                // States 4 and 5 return to state 0 with frameIndex 0.
                if (PlayerController.state != 4 && PlayerController.state != 5) {
                    // State 20 lifts the origin 48 pixels, steps forward unless a wall is touched,
                    // and returns to state 0.
                    if (PlayerController.state == 20) {
                        posY -= 48;
                        if (!player.isTouchingWall()) {
                            if (PlayerController.facing == 0) {
                                player.moveRight();
                            } else {
                                player.moveLeft();
                            }
                        }
                        PlayerController.state = 0;
                        return;
                    }
                    // States 24 and 32 go to state 25 with animPhase 0.
                    if (PlayerController.state == 24 || PlayerController.state == 32) {
                        if (PlayerController.state != 25) {
                            PlayerController.state = 25;
                            player.animPhase = 0;
                            PlayerController.stateTick = 0;
                            return;
                        }
                    }
                    // State 28 sets subState 1 unless the tile 32 pixels above is 84.
                    if (PlayerController.state == 28) {
                        if (player.subState == 0 && getTile((byte) 0, (byte) -32) != 84) {
                            player.subState = 1;
                            PlayerController.stateTick = 0;
                        }
                        return;
                    }
                    if (PlayerController.state == 36) {
                        PlayerController.state = 37;
                        player.animPhase = 0;
                        PlayerController.stateTick = 0;
                        return;
                    }
                    if (PlayerController.state == 39) {
                        PlayerController.state = 34;
                    }
                    return;
                }
                PlayerController.state = 0;
                player.frameIndex = 0;
                return;
            }
            // States 0 and 34: when isLadderAbove is true, state 18 begins with frame 17 and
            // facing flipped. Otherwise, once groundTicks reaches 10, isFlagged leads to state 31,
            // snapToLedge(2) to state 32, a free path to state 14 with frame 22, and a touched
            // wall to state 0.
            if (player.isLadderAbove()) {
                // look for a tile of type 506 or 471 around the player and align to it
                byte probe = -2;
                // Probes X offsets -16, -8, 0 and 8 at 28 pixels up. The first match shifts
                // offsetX so that posX + offsetX lands 8 past the tile's left edge. For
                // example, with 100 columns and a probe at world X 203, the tile is column 25,
                // tileX is 200, and the sum becomes 208. If nothing matches, the offset stays as
                // it is and the climb still starts.
                while (probe < 2) {
                    player.probeResult = getTile((byte) (probe * tileSize), (byte) -28);
                    if (player.probeResult != 506 && player.probeResult != 471) {
                        probe++;
                        continue;
                    }
                    int probeY = posY - 28;
                    int rowStart = (probeY + PlayerController.offsetY) / tileSize * renderer.mapWidth;
                    int probeX = GameScreen.posX + probe * tileSize;
                    int tileIndex = rowStart + (probeX + PlayerController.offsetX) / tileSize;
                    int tileX = tileIndex % renderer.mapWidth * tileSize;
                    PlayerController.offsetX = (short) (PlayerController.offsetX
                            - (GameScreen.posX + PlayerController.offsetX - (tileX + 8)));
                    break;
                }
                PlayerController.state = 18;
                player.moveDirection = 0;
                PlayerController.frame = 17;
                if (PlayerController.facing == 4) {
                    PlayerController.facing = 0;
                    return;
                }
                PlayerController.facing = 4;
                return;
            }
            // Facing 0 is also limited to posX below 2000, while facing 4 has no limit. Any other
            // facing does nothing.
            if (groundTicks >= 10) {
                if (PlayerController.facing != 0 || GameScreen.posX >= 2000) {
                    if (PlayerController.facing != 4) {
                        return;
                    }
                }
                if (player.isFlagged()) {
                    PlayerController.state = 31;
                    PlayerController.stateTick = 0;
                    PlayerController.frame = 12;
                } else if (player.snapToLedge(2)) {
                    PlayerController.state = 32;
                    player.moveTimer = 0;
                    PlayerController.stateTick = 0;
                } else if (!player.isTouchingWall()) {
                    player.animPhase = 0;
                    PlayerController.state = 14;
                    PlayerController.stateTick = 0;
                    PlayerController.frame = 22;
                    player.moveTimer = 0;
                } else {
                    PlayerController.state = 0;
                    PlayerController.frame = 0;
                }
            }
        }
    }


    public static boolean gameFlag;


    public static Image logoImg;

    public String[] hintTexts;
    public byte displayMode = 1;
    public int timerMinutes;
    public byte menuFlag = 1;
    public byte lastInput;
    public byte enchantedDoorUnlocked = 1;
    public byte inputMode;
    public short pauseTicks;
    public byte resultFlag = 0;

    /**
     * Handles down by current state, in the same way pressUp handles up.
     */
    public void pressDown() {
        // In state 18 with moveDirection 0, when isLadderBelow is true, down either returns to
        // state 0 on ground or flips facing and sets moveDirection 2.
        if (PlayerController.state == 18 && player.moveDirection == 0) {
            if (player.isLadderBelow()) {
                if (player.isOnGround()) {
                    PlayerController.state = 0;
                    PlayerController.frame = 0;
                } else {
                    // turn around
                    PlayerController.facing = PlayerController.facing == 0 ? (byte) 4 : (byte) 0;
                    player.moveDirection = 2;
                    PlayerController.savedFrame = PlayerController.frame;
                    PlayerController.stateTick = 0;
                }
            }
        } else if (PlayerController.state == 0) {
            // State 0 goes to state 2, and state 20 to state 17.
            PlayerController.state = 2;
        } else if (PlayerController.state == 20) {
            PlayerController.state = 17;
            PlayerController.stateTick = 0;
        } else {
            // In state 2, a blocked path leads to state 23 with frame 118. Otherwise looking down
            // begins, and lookDownStartY keeps the current offsetY for the return.
            if (PlayerController.state == 2 && PlayerController.state != 23) {
                if (!player.isPathClear()) {
                    PlayerController.state = 23;
                    PlayerController.frame = 118;
                    player.animPhase = 0;
                    PlayerController.stateTick = 0;
                    return;
                }
                lookDownStartY = PlayerController.offsetY;
                lookDownState = 1;
                return;
            }
            // States 24, 32 and 36 move offsetX 4 pixels away from the faced side and start state
            // 17.
            if (PlayerController.state == 24 || PlayerController.state == 32 || PlayerController.state == 36) {
                PlayerController.offsetX = (short) (PlayerController.offsetX + (PlayerController.facing == 0 ? -4 : 4));
                PlayerController.state = 17;
                PlayerController.stateTick = 0;
            } else if (PlayerController.state == 28) {
                if (player.subState == 0) {
                    player.subState = 2;
                    PlayerController.stateTick = 0;
                }
            } else if (PlayerController.state == 34) {
                PlayerController.state = 39;
            } else if (PlayerController.state == 39 && player.tryGrabPlatformEdge()) {
                PlayerController.state = 38;
                player.animPhase = 0;
                PlayerController.stateTick = 0;
            }
        }
    }

    /**
     * key is 3 for left and 4 for right. Leaves state 18, turns the player where the state allows,
     * then changes state for the pressed direction.
     */
    public void handleDirectionKey(int key) {
        // State 18 is left for state 30. Only a left press also moves the origin 12 pixels, sets
        // frame 20 and faces 4.
        if (PlayerController.state == 18) {
            player.moveDirection = 0;
            PlayerController.state = 30;
            PlayerController.stateTick = 0;
            if (key == 3) {
                player.moveTimer = 0;
                posX -= 12;
                PlayerController.frame = 20;
                PlayerController.facing = 4;
            }
        }
        // face the pressed side unless the current state locks the direction
        if (PlayerController.facing == (byte) (key == 3 ? 0 : 4)) {
            if (PlayerController.state != 4
                    && PlayerController.state != 5
                    && PlayerController.state != 6
                    && PlayerController.state != 7
                    && PlayerController.state != 24
                    && PlayerController.state != 32
                    && PlayerController.state != 28
                    && PlayerController.state != 14
                    && PlayerController.state != 13
                    && PlayerController.state != 27
                    && PlayerController.state != 36
                    && PlayerController.state != 90
                    && PlayerController.state != 100
                    && PlayerController.state != 101
                    && PlayerController.state != 25
                    && PlayerController.state != 37
                    && PlayerController.state != 23
                    && PlayerController.state != 38
                    && PlayerController.state != 17
                    && PlayerController.state != 3) {
                PlayerController.facing = (byte) (key == 3 ? 4 : 0);
            }
        }
        stateCheck: {
            // States 0, 1, 11 and 111 go straight to the inputMode check at the end of this block.
            // Every other state is handled inside it.
            if (PlayerController.state != 0
                    && PlayerController.state != 1
                    && PlayerController.state != 11
                    && PlayerController.state != 111) {
                if (PlayerController.state == 1 && PlayerController.state != 11) {
                    if (!player.isTouchingWall()) {
                        PlayerController.state = 11;
                        PlayerController.frame = 39;
                        PlayerController.stateTick = 0;
                        break stateCheck;
                    }
                    PlayerController.state = 0;
                    break stateCheck;
                }
                // State 2 becomes state 3 unless a wall is touched.
                if (PlayerController.state == 2 && PlayerController.state != 3) {
                    if (!player.isTouchingWall()) {
                        PlayerController.state = 3;
                        PlayerController.stateTick = 0;
                    }
                    break stateCheck;
                }
                if (PlayerController.state == 14) {
                    break stateCheck;
                }
                // State 28 moves 8 pixels toward the pressed side into state 30.
                if (PlayerController.state == 28) {
                    PlayerController.state = 30;
                    player.moveTimer = 0;
                    posX += key == 3 ? -8 : 8;
                    PlayerController.frame = 20;
                    PlayerController.facing = (byte) (key == 3 ? 4 : 0);
                    PlayerController.stateTick = 0;
                    break stateCheck;
                }
                if (PlayerController.state != 24
                        && PlayerController.state != 32
                        && PlayerController.state != 36) {
                    // In states 34 and 39, a press toward the faced side moves on to state 35 with
                    // frame 2, or to state 40. Otherwise only facing is set.
                    if (PlayerController.state == 34) {
                        if (PlayerController.facing == (byte) (key == 3 ? 4 : 0)) {
                            PlayerController.state = 35;
                            PlayerController.frame = 2;
                            break stateCheck;
                        }
                        PlayerController.facing = (byte) (key == 3 ? 0 : 4);
                        break stateCheck;
                    }
                    if (PlayerController.state == 39) {
                        if (PlayerController.facing == (byte) (key == 3 ? 4 : 0)) {
                            PlayerController.state = 40;
                            PlayerController.stateTick = 0;
                        } else {
                            PlayerController.facing = (byte) (key == 3 ? 0 : 4);
                        }
                    }
                    break stateCheck;
                }
                // States 24, 32 and 36 just record the pressed side. Exactly one of panningLeft and
                // panningRight is left at 1.
                if (key == 3) {
                    panningRight = 0;
                    this.panningLeft = 1;
                    break stateCheck;
                }
                panningRight = 1;
                this.panningLeft = 0;
                break stateCheck;
            }
            // With inputMode 0, any of states 0, 1, 11 and 111 goes to state 1, or to 0 against a
            // wall. Other inputMode values only change state 0.
            if (inputMode == 0) {
                if (!player.isTouchingWall()) {
                    PlayerController.state = 1;
                    PlayerController.stateTick = 0;
                } else {
                    PlayerController.state = 0;
                }
            } else if (PlayerController.state == 0
                    && PlayerController.state != 1
                    && PlayerController.state != 11) {
                if (!player.isTouchingWall()) {
                    PlayerController.state = 1;
                    PlayerController.stateTick = 0;
                } else {
                    PlayerController.state = 0;
                }
            }
        }
        // State 5 is in the locked list above, so facing has not changed. Pressing away from it
        // gives state 0, and toward it state 7.
        if (PlayerController.state == 5) {
            if (PlayerController.facing == (byte) (key == 3 ? 0 : 4)) {
                PlayerController.state = 0;
            } else {
                PlayerController.state = 7;
            }
        }
    }

    /**
     * Returns 1 when something fired this call, otherwise 0. Stage 6 always returns 1. Checks
     * run in order: exit tile, tile 59, pickup, switch, and the first hit returns.
     */
    public byte checkTriggers() {
        if (stage == 6) {
            return 1;
        }
        // level exit tile
        if (getTile((byte) 0, (byte) 8) == 390 && exitKeyHeld == 1) {
            if (stage == 4) {
                // In stage 4, any item flag still 0 clears enchantedDoorUnlocked before the level
                // finishes.
                for (int i = 0; i < Level.keyPartTaken.length; i++) {
                    if (Level.keyPartTaken[i] == 0) {
                        enchantedDoorUnlocked = 0;
                        break;
                    }
                }
            }
            // The time is taken before addStageScore runs.
            currentTime = System.currentTimeMillis();
            addStageScore();
            gameMode = 112;
            return 1;
        }
        // Tile 59 under the player, while enchantedDoorUnlocked is 1 and Level.levelState is not
        // 1, stops motion and enters state 41, in which handleKey drops all input.
        if (enchantedDoorUnlocked == 1 && getTile((byte) 0, (byte) 8) == 59 && Level.levelState != 1) {
            player.resetMotion();
            PlayerController.state = 41;
            return 1;
        }
        // && binds tighter than ||, so this reads (holyWaterHeld == 1 && stage < 5) ||
        // switchShot == 1.
        if (holyWaterHeld == 1 && stage < 5 || switchShot == 1) {
            // pick up the object when the player stands close enough to it
            if (holyWaterHeld == 1
                    && Level.entities[statueRow][0] == 12
                    && posX + PlayerController.offsetX <= Level.entities[statueRow][1] + 36
                    && posX + PlayerController.offsetX >= Level.entities[statueRow][1] - 36
                    && posY + PlayerController.offsetY <= Level.entities[statueRow][2] + 44
                    && posY + PlayerController.offsetY >= Level.entities[statueRow][2] - 44
                    && (PlayerController.state == 0 || PlayerController.state == 2)) {
                // Holy water is used within 36 pixels horizontally and 44 vertically of the row's
                // entity, whose column 0 must be 12, with the player in state 0 or 2. Entry 1 of
                // the stage's pickups then goes to 0.
                Level.entities[statueRow][5] = 1;
                Level.stagePickups[stage - 1][1] = 0;
                holyWaterHeld = 0;
                return 1;
            }
            if (switchShot == 1) {
                for (byte slot = 0; slot < this.level.stageSwitches[stage].length; slot++) {
                    // Each switch value n uses row n for the state in column 3 and row n − 1 for
                    // the position. The vertical range only extends downward: an entity at y 100
                    // accepts world y 100 to 150.
                    if (this.level.stageSwitches[stage][slot] != -1
                            && Level.entities[this.level.stageSwitches[stage][slot]][3] == -1
                            && posX + PlayerController.offsetX <= Level.entities[this.level.stageSwitches[stage][slot] - 1][1] + 50
                            && posX + PlayerController.offsetX >= Level.entities[this.level.stageSwitches[stage][slot] - 1][1] - 50
                            && posY + PlayerController.offsetY <= Level.entities[this.level.stageSwitches[stage][slot] - 1][2] + 50
                            && posY + PlayerController.offsetY >= Level.entities[this.level.stageSwitches[stage][slot] - 1][2]) {
                        switchShot = 0;
                        // Column 3 goes from −1 to 0, so each switch fires only once.
                        Level.entities[this.level.stageSwitches[stage][slot]][3] = 0;
                        if (soundEnabled == 1) {
                            SoundManager.playAsync(2);
                        }
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    public byte counter;
    public short paraPosX;
    public byte prevState;

    /**
     * Key entry point. In play, every key goes to handleKey. During intros only -6 (skip to that
     * stage's briefing) and -7 (pause to the menu) are used. Elsewhere the switch on gameMode runs
     * that screen's navigation.
     */
    public void keyPressed(int keyCode) {
        this.lastKey = 0;
        // Map alternative device key codes onto the navigation and soft keys
        switch (keyCode) {
            case 1:
                keyCode = -1;
                break;
            case 2:
                keyCode = -3;
                break;
            case 5:
                keyCode = -4;
                break;
            case 6:
                keyCode = -2;
                break;
            case 20:
                keyCode = 32;
                break;
            case 21:
                keyCode = -6;
                break;
            case 22:
                keyCode = -7;
                break;
            default:
                break;
        }
        if (this.gameMode == 11) {
            try {
                handleKey(keyCode);
            } catch (Exception e) {
                System.out.println("xxx " + e);
            }
        } else if ((this.gameMode < 116 || this.gameMode > 120 || keyCode == -6 || keyCode == -7)) {
            if (this.gameMode >= 116 && this.gameMode <= 120 && keyCode == -7) {
                // Keeps the current mode in resumeMode so that menu item 0 with introPlaying 1 can
                // return to it (see the mode 2 confirm). The menu then opens with firstMenuChoice 0,
                // which makes item 0 reachable.
                this.resumeMode = this.gameMode;
                this.gameMode = 21;
                this.firstMenuChoice = 0;
                this.menuChoice = 0;
                this.cursorY = 0;
                this.cursorX = 0;
                this.panelX2 = 176;
                this.panelX = 208;
                return;
            } else if (this.gameMode == 11) {
                if (keyCode == 35) {
                    this.cheatOn = this.cheatOn == 1 ? (byte) 0 : 1;
                    return;
                }
                if (keyCode == 42) {
                    this.currentTime = System.currentTimeMillis();
                    addStageScore();
                    this.gameMode = 112;
                    PlayerController.state = 42;
                    PlayerController.stateTick = 0;
                    return;
                }
                if (this.cheatOn == 1) {
                    if (keyCode == -1) {
                        posY = (short) (posY - 8);
                    }
                    if (keyCode == -2) {
                        posY = (short) (posY + 8);
                    }
                    if (keyCode == -3) {
                        posX = (short) (posX - 32);
                    }
                    if (keyCode == -4) {
                        posX = (short) (posX + 32);
                    }
                }
            }
            if (keyCode == -6) {
                // Selecting from mode 116+n starts stage n+1; for example, 118 gives stage 3. The
                // textPage starts at -1 for stages 3 and 5, matching the continue path for stages 3,
                // 5 and 6. Because gameMode is now 13 and sceneClock is 0, the same key falls into
                // case 13 below and is consumed there without confirming.
                switch (this.gameMode) {
                    case 116:
                        this.gameMode = 13;
                        this.textPage = 0;
                        this.sceneClock = 0;
                        this.introPlaying = 0;
                        stage = 1;
                        break;
                    case 117:
                        this.gameMode = 13;
                        this.textPage = 0;
                        this.sceneClock = 0;
                        this.introPlaying = 0;
                        stage = 2;
                        break;
                    case 118:
                        this.gameMode = 13;
                        this.textPage = -1;
                        this.sceneClock = 0;
                        this.introPlaying = 0;
                        stage = 3;
                        break;
                    case 119:
                        this.gameMode = 13;
                        this.textPage = 0;
                        this.sceneClock = 0;
                        this.introPlaying = 0;
                        stage = 4;
                        break;
                    case 120:
                        this.gameMode = 13;
                        this.textPage = -1;
                        this.sceneClock = 0;
                        this.introPlaying = 0;
                        stage = 5;
                        break;
                    default:
                        break;
                }
            }
            switch (this.gameMode) {
                case 1:
                    break;
                case 2:
                    // Keys count only after the highlight animation has reached 50. Every accepted
                    // move sets inputDelay back to 0, so the animation replays.
                    if (this.inputDelay >= 50) {
                        if (keyCode != -5 && keyCode != 32 && keyCode != -6) {
                            if (keyCode == -1) {
                                // Up and down wrap between firstMenuChoice and 6. With firstMenuChoice 1,
                                // pressing up on item 1 goes to 6; item 0 is only reachable when
                                // firstMenuChoice is 0.
                                if (this.menuChoice > this.firstMenuChoice) {
                                    this.menuChoice--;
                                } else {
                                    this.menuChoice = 6;
                                }
                                this.inputDelay = 0;
                                break;
                            } else if (keyCode == -2) {
                                if (this.menuChoice < 6) {
                                    this.menuChoice++;
                                } else {
                                    this.menuChoice = this.firstMenuChoice;
                                }
                                this.inputDelay = 0;
                                break;
                            }
                        } else {
                            // Confirm stops all sound and clears SoundManager slot 8 before acting
                            // on the choice.
                            this.soundManager.stopAll();
                            this.soundManager.players[8] = null;
                            this.inputDelay = 0;
                            // Item 0 resumes. With introPlaying 1 it returns straight to the saved
                            // mode; otherwise it enters mode 111.
                            if (this.menuChoice == 0) {
                                if (this.introPlaying == 1) {
                                    this.menuChoice = 1;
                                    this.firstMenuChoice = 1;
                                    this.gameMode = this.resumeMode;
                                    return;
                                } else if (this.savePromptOpen == 0) {
                                    // Shifts startTime back by the time already played, so that
                                    // now minus startTime continues from elapsedTime. For example,
                                    // with elapsedTime 30000 the clock resumes at 30 s. This only
                                    // happens when no save prompt is open (savePromptOpen 0).
                                    this.startTime = System.currentTimeMillis() - this.elapsedTime;
                                }
                                this.gameMode = 111;
                                this.menuChoice = 1;
                                this.firstMenuChoice = 1;
                                this.cursorY = 0;
                                this.cursorX = 0;
                                this.panelX2 = 176;
                                this.panelX = 20;
                                this.borderSize = 20;
                            } else if (this.menuChoice == 1) {
                                // Start quest: a new Level and a full reset, then loadGame(0)
                                // decides the path. When it returns true the resume menu (43)
                                // opens; otherwise the story scene (125) starts a new game on
                                // stage 1.
                                this.level = null;
                                this.level = new Level(this);
                                resetGame();
                                this.introPlaying = 0;
                                this.menuChoice = 0;
                                this.firstMenuChoice = 1;
                                this.resumeChoice = 0;
                                if (this.player.loadGame(this.resumeChoice)) {
                                    this.gameMode = 43;
                                    this.continuing = true;
                                } else {
                                    this.gameMode = 125;
                                    this.sceneClock = 0;
                                    this.continuing = false;
                                    stage = 1;
                                    this.textPage = 0;
                                    this.itemBonus = 0;
                                    this.killBonus = 0;
                                    this.score = 0;
                                }
                                this.menuChoice = 1;
                            } else if (this.menuChoice == 2) {
                                this.gameMode = 31;
                                this.textPage = 0;
                            } else if (this.menuChoice == 3) {
                                this.gameMode = 32;
                            } else if (this.menuChoice == 4) {
                                this.cursorIndex = 0;
                                this.gameMode = 33;
                            } else if (this.menuChoice == 5) {
                                this.gameMode = 34;
                            } else if (this.menuChoice == 6) {
                                // Exit: gameMode −1 matches no screen, and the MIDlet is asked to
                                // quit.
                                this.gameMode = -1;
                                this.midlet.quit();
                            }
                        }
                        break;
                    }
                    break;
                case 13:
                case 42:
                    // textPage toggles only between 0 and 1. When it is -1 (stages 3, 5 and 6),
                    // up and down leave it alone.
                    if (keyCode == -1 && this.textPage == 1) {
                        this.textPage = 0;
                    }
                    if (keyCode == -2 && this.textPage == 0) {
                        this.textPage = 1;
                    }
                    // Confirm is refused until sceneClock reaches 110, and earlier keys are
                    // consumed by the return. A fresh run restarts the clock, while a continued
                    // run keeps elapsedTime. captureState is skipped for stage 6.
                    if (this.sceneClock >= 110) {
                        if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                            try {
                                this.textPage = 0;
                                if (!this.continuing) {
                                    this.startTime = System.currentTimeMillis();
                                } else {
                                    this.startTime = System.currentTimeMillis() - this.elapsedTime;
                                }
                                if (stage != 6) {
                                    this.player.captureState();
                                }
                                this.continuing = false;
                                this.gameMode = 11;
                            } catch (Exception e2) {
                            }
                        }
                        break;
                    }
                    return;
                case 14:
                    // In the story scene, -6 jumps past the end while sceneClock is below 350. -7
                    // advances one page, but only once the lower block is showing (sceneClock / 50
                    // odd).
                    if (keyCode == -6 && this.sceneClock < 350) {
                        this.sceneClock = 401;
                        return;
                    } else if (keyCode == -7) {
                        if (this.sceneClock / 50 % 2 != 0) {
                            if (this.sceneClock >= 100) {
                                if (this.sceneClock >= 200) {
                                    if (this.sceneClock >= 300) {
                                        if (this.sceneClock >= 400) {
                                            break;
                                        }
                                        this.sceneClock = 401;
                                        return;
                                    }
                                    this.sceneClock = 301;
                                    return;
                                }
                                this.sceneClock = 201;
                                return;
                            }
                            this.sceneClock = 101;
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 20:
                    // Keys are ignored until wipeSize exceeds 8. Confirm reloads the current stage,
                    // but stage 6 restarts at stage 5 with sceneClock reset.
                    if (this.wipeSize > 8) {
                        if (keyCode != -5 && keyCode != 32 && keyCode != -6) {
                            if (keyCode == -7) {
                                // No on the continue prompt ends the run on the defeat screen.
                                // Bonuses and health are added to the score, but there is no time
                                // bonus.
                                this.gameMode = 114;
                                this.continuing = true;
                                this.score = this.score + this.killBonus + this.itemBonus + PlayerController.health;
                                break;
                            }
                        } else if (stage != 6) {
                            // Yes reloads the current stage through mode 100, which makes the
                            // loader call restoreState. From stage 6 the game goes back to stage 5
                            // instead.
                            this.gameMode = 100;
                            this.player.loadGame((byte) 0);
                            startLoadThread(stage, (byte) 11);
                        } else {
                            this.sceneClock = 0;
                            this.gameMode = 100;
                            stage = 5;
                            startLoadThread((byte) 5, (byte) 11);
                        }
                        return;
                    }
                    return;
                case 22:
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        // Mode 22 returns to the loading sequence on confirm.
                        this.gameMode = 1;
                    }
                    return;
                case 31:
                    // textPage is clamped to 0..2 and does not wrap.
                    if (keyCode == -1 && this.textPage != 0) {
                        this.textPage = (byte) (this.textPage - 1);
                    }
                    if (keyCode == -2 && this.textPage != 2) {
                        this.textPage = (byte) (this.textPage + 1);
                    }
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        this.gameMode = 2;
                        this.inputDelay = 0;
                        this.textPage = 0;
                        break;
                    }
                    break;
                case 32:
                case 35:
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        this.gameMode = 2;
                        this.inputDelay = 0;
                        break;
                    }
                    break;
                case 33:
                    // Options: up and down wrap over rows 0 to 3, and -7 returns to the menu.
                    if (keyCode == -1) {
                        if (this.cursorIndex > 0) {
                            this.cursorIndex = (byte) (this.cursorIndex - 1);
                        } else {
                            this.cursorIndex = 3;
                        }
                    } else if (keyCode == -2) {
                        if (this.cursorIndex < 3) {
                            this.cursorIndex = (byte) (this.cursorIndex + 1);
                        } else {
                            this.cursorIndex = 0;
                        }
                    }
                    if (keyCode == -7) {
                        this.gameMode = 2;
                    }
                    // The toggles only change the fields, which reach the "scores" store the next
                    // time saveScores runs. Reset Hall of Fame shows the restored default list at
                    // once.
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        switch (this.cursorIndex) {
                            case (byte) 0:
                                this.soundEnabled = this.soundEnabled == 1 ? (byte) 0 : (byte) 1;
                                this.soundManager.stopAll();
                                break;
                            case (byte) 1:
                                this.hintsEnabled = this.hintsEnabled == 1 ? (byte) 0 : (byte) 1;
                                break;
                            case (byte) 2:
                                resetHighScores();
                                this.gameMode = 32;
                                break;
                            case (byte) 3:
                                this.gameMode = 41;
                                this.cursorIndex = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 34:
                    if (keyCode == -1 && this.textPage == 1) {
                        this.textPage = 0;
                    }
                    if (keyCode == -2 && this.textPage == 0) {
                        this.textPage = 1;
                    }
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        this.gameMode = 2;
                        this.inputDelay = 0;
                        this.textPage = 0;
                    }
                    break;
                case 40:
                    // Key redefinition: number keys may not repeat an already assigned key
                    if (keyCode >= 49 && keyCode <= 57) {
                        // Only codes 49 to 57 (keys 1 to 9) can be bound here. Each row refuses a
                        // code already used by an earlier row, so the bindings set here stay
                        // distinct.
                        switch (this.cursorIndex) {
                            case (byte) 0:
                                this.leftKey = keyCode;
                                break;
                            case (byte) 1:
                                if (keyCode != this.leftKey) {
                                    this.rightKey = keyCode;
                                    break;
                                }
                                return;
                            case (byte) 2:
                                if (keyCode != this.leftKey && keyCode != this.rightKey) {
                                    this.upKey = keyCode;
                                    break;
                                }
                                return;
                            case (byte) 3:
                                if (keyCode != this.leftKey && keyCode != this.rightKey && keyCode != this.upKey) {
                                    this.downKey = keyCode;
                                    break;
                                }
                                return;
                            case (byte) 4:
                                if (keyCode != this.leftKey && keyCode != this.rightKey && keyCode != this.upKey && keyCode != this.downKey) {
                                    this.attackKey = keyCode;
                                    break;
                                }
                                return;
                            case (byte) 5:
                                if (keyCode != this.leftKey && keyCode != this.rightKey && keyCode != this.upKey && keyCode != this.downKey && keyCode != this.attackKey) {
                                    this.extraKey = keyCode;
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                    }
                    // Confirm saves only from the Ok position 5. Down moves to the next row only
                    // while the current binding differs from the earlier ones.
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        if (this.cursorIndex >= 5) {
                            saveKeys();
                            this.gameMode = 41;
                            this.cursorIndex = 0;
                        }
                    } else if (keyCode == -2 && this.cursorIndex < 5) {
                        switch (this.cursorIndex) {
                            case (byte) 0:
                                this.cursorIndex = (byte) (this.cursorIndex + 1);
                                break;
                            case (byte) 1:
                                if (this.rightKey != this.leftKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 2:
                                if (this.upKey != this.leftKey && this.upKey != this.rightKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 3:
                                if (this.downKey != this.leftKey && this.downKey != this.rightKey && this.downKey != this.upKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 4:
                                if (this.attackKey != this.leftKey && this.attackKey != this.rightKey && this.attackKey != this.upKey && this.attackKey != this.downKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 5:
                                if (this.extraKey != this.leftKey && this.extraKey != this.rightKey && this.extraKey != this.upKey && this.extraKey != this.downKey && this.extraKey != this.attackKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                    }
                    break;
                // Default Keys rewrites the bindings and jumps straight to the Ok position. Custom
                // Keys starts editing at row 0.
                case 41:
                    if (keyCode == -1) {
                        if (this.cursorIndex > 0) {
                            this.cursorIndex = (byte) (this.cursorIndex - 1);
                        } else {
                            this.cursorIndex = 1;
                        }
                    } else if (keyCode == -2) {
                        if (this.cursorIndex < 1) {
                            this.cursorIndex = (byte) (this.cursorIndex + 1);
                        } else {
                            this.cursorIndex = 0;
                        }
                    }
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        switch (this.cursorIndex) {
                            case 0:
                                resetKeys();
                                this.gameMode = 40;
                                this.cursorIndex = 5;
                                break;
                            case 1:
                                this.gameMode = 40;
                                this.cursorIndex = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    if (keyCode == -7) {
                        this.gameMode = 33;
                        this.cursorIndex = 3;
                        break;
                    }
                    break;
                case 43:
                    if (keyCode == -1) {
                        // There are only two choices, so up and down both just flip resumeChoice.
                        this.resumeChoice = this.resumeChoice == 0 ? (byte) 1 : (byte) 0;
                    }
                    if (keyCode == -2) {
                        this.resumeChoice = this.resumeChoice == 0 ? (byte) 1 : (byte) 0;
                    }
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        if (this.resumeChoice == 0) {
                            this.sceneClock = 0;
                            // The saved stage is narrowed to a byte, so the stored value must fit
                            // in one. Stages 3, 5 and 6 start with textPage -1, matching the
                            // stage-select path.
                            stage = (byte) this.player.saveShorts[7];
                            this.gameMode = 13;
                            if (stage == 3 || stage == 5 || stage == 6) {
                                this.textPage = -1;
                            } else {
                                this.textPage = 0;
                            }
                            this.continuing = true;
                        } else {
                            this.gameMode = 125;
                            this.sceneClock = 0;
                            this.continuing = false;
                            stage = 1;
                            this.textPage = 0;
                            this.itemBonus = 0;
                            this.killBonus = 0;
                            this.score = 0;
                            resetGame();
                        }
                        this.menuChoice = 1;
                    }
                    if (keyCode == -7) {
                        this.resumeChoice = 0;
                        this.gameMode = 2;
                        this.inputDelay = 0;
                        this.menuChoice = 1;
                        this.firstMenuChoice = 1;
                        break;
                    }
                    break;
                case 112:
                    // The statistics screen ignores keys until its reveal has run (inputDelay
                    // 200).
                    if (this.inputDelay < 200) {
                        return;
                    }
                    if (keyCode == -5 || keyCode == 32 || keyCode == -6) {
                        this.inputDelay = 0;
                        switch (stage) {
                            // Finishing stage n loads stage 7 and then mode 116+n. From there a
                            // soft key starts stage n+1, for example stage 2, then 118, then stage
                            // 3. Other stages do nothing here.
                            case (byte) 1:
                                resetLevel();
                                stage = 7;
                                this.gameMode = 99;
                                this.soundManager.stopAll();
                                startLoadThread((byte) 7, (byte) 117);
                                break;
                            case (byte) 2:
                                resetLevel();
                                stage = 7;
                                this.gameMode = 99;
                                this.soundManager.stopAll();
                                startLoadThread((byte) 7, (byte) 118);
                                break;
                            case (byte) 3:
                                resetLevel();
                                stage = 7;
                                this.gameMode = 99;
                                this.soundManager.stopAll();
                                startLoadThread((byte) 7, (byte) 119);
                                break;
                            case (byte) 4:
                                resetLevel();
                                stage = 7;
                                this.gameMode = 99;
                                this.soundManager.stopAll();
                                startLoadThread((byte) 7, (byte) 120);
                                break;
                            default:
                                break;
                        }
                    }
                    System.gc();
                    break;
                case 113:
                case 121:
                    // Initials entry on a 9-column letter grid (A..Z)
                    if (keyCode == -3) {
                        // Left and right wrap over 0 to 25. All moves stop once four letters have
                        // been entered.
                        if (this.initials.length() <= 3) {
                            if (this.menuChoice <= 0) {
                                this.menuChoice = 25;
                                break;
                            }
                            this.menuChoice--;
                            break;
                        }
                        return;
                    } else if (keyCode == -4) {
                        if (this.initials.length() <= 3) {
                            if (this.menuChoice >= 25) {
                                this.menuChoice = 0;
                                break;
                            }
                            this.menuChoice++;
                            break;
                        }
                        return;
                    } else if (keyCode == -2) {
                        // Down moves one row: 0 to 8 go to 9 to 17, and 9 to 16 go to 18 to 25.
                        // Letter 17 and the bottom row stay where they are.
                        if (this.initials.length() <= 3) {
                            if (this.menuChoice >= 0 && this.menuChoice <= 8) {
                                this.menuChoice += 9;
                                break;
                            } else if (this.menuChoice >= 9 && this.menuChoice <= 16) {
                                this.menuChoice += 9;
                            }
                            break;
                        }
                        return;
                    } else if (keyCode == -1) {
                        // Up moves letters 9 to 25 one row up, and the top row 0 to 8 stays.
                        if (this.initials.length() <= 3) {
                            if (this.menuChoice >= 18 && this.menuChoice <= 25) {
                                this.menuChoice -= 9;
                                break;
                            } else if (this.menuChoice < 9 || this.menuChoice > 17) {
                                return;
                            } else {
                                this.menuChoice -= 9;
                                break;
                            }
                        }
                        return;
                    } else if (keyCode == -5 || keyCode == 32) {
                        // Confirm appends the letter with code menuChoice + 65, so 0 gives A and
                        // 25 gives Z.
                        if (this.initials.length() <= 3) {
                            this.initials += ((char) (this.menuChoice + 65));
                            break;
                        }
                        return;
                    } else if (keyCode == -7) {
                        // -7 removes the last letter and leaves an empty entry empty.
                        if (this.initials.length() >= 2) {
                            this.initials = this.initials.substring(0, this.initials.length() - 1);
                            break;
                        }
                        this.initials = "";
                        break;
                    } else if (keyCode == -6) {
                        // -6 needs at least one letter. In mode 113 the entry is stored and the
                        // Hall of Fame shown, while mode 121 returns to the resume menu.
                        if (this.initials.length() < 1) {
                            return;
                        }
                        if (this.gameMode == 113) {
                            submitHighScore(this.initials);
                            this.menuChoice = 1;
                            this.gameMode = 32;
                            break;
                        }
                        this.gameMode = 43;
                        break;
                    } else {
                        return;
                    }
                case 114:
                case 115:
                    if (keyCode == -6) {
                        // From the win or loss screen, a score that enters the table opens
                        // initials entry. checkHighScore has already moved the lower entries down
                        // by then.
                        if (checkHighScore() == 1) {
                            this.gameMode = 113;
                            this.menuChoice = 0;
                            this.initials = "";
                            break;
                        }
                        this.gameMode = 2;
                        this.menuChoice = 1;
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Held keys are not repeated through this callback. Instead, the run loop replays lastKey for
     * states 28 and 18.
     */
    public void keyRepeated(int keyCode) {
    }

    /**
     * Release handling. It maps device codes and bindings the same way presses do, moves look-down
     * to its return phase, and takes the player out of the states that a release ends.
     */
    public void keyReleased(int keyCode) {
        this.lastKey = 0;
        switch (keyCode) {
            case 1:
                keyCode = -1;
                break;
            case 2:
                keyCode = -3;
                break;
            case 5:
                keyCode = -4;
                break;
            case 6:
                keyCode = -2;
                break;
            case 20:
                keyCode = 32;
                break;
            case 21:
                keyCode = -6;
                break;
            case 22:
                keyCode = -7;
                break;
            default:
                break;
        }
        // Intros ignore releases entirely.
        if ((this.gameMode >= 116 && this.gameMode <= 120)) {
            return;
        }
        // Any release moves lookDownState from 1 to 2.
        if (this.lookDownState == 1) {
            this.lookDownState = 2;
        }
        // Translate user-defined keys to their actions
        if (keyCode == this.upKey) {
            keyCode = -1;
        } else if (keyCode == this.leftKey) {
            keyCode = -3;
        } else if (keyCode == this.rightKey) {
            keyCode = -4;
        } else if (keyCode == this.downKey) {
            keyCode = -2;
        } else if (keyCode == this.attackKey) {
            keyCode = 32;
        }
        if (keyCode == -1 || keyCode == -2) {
            // Releasing up or down in state 18 with moveDirection 0 restarts that state's tick
            // count. In state 2, releasing down with lookDownState set moves lookDownState to 2.
            if (this.player.state == 18 && this.player.moveDirection == 0) {
                this.player.moveDirection = 0;
                this.player.stateTick = 0;
            } else if (this.player.state == 2 && keyCode == -2 && this.lookDownState != 0) {
                this.lookDownState = 2;
            }
        } else if (keyCode == -3 || keyCode == -4) {
            // Releasing left or right: states 0 and 1 go to 0, and state 11 goes to 111 with frame
            // 2 only when the released key is the faced side. State 3 returns to 2 after more than
            // 11 ticks, 6 and 7 go to 5, and 35 and 40 go back to 34 and 39.
            if (this.player.state == 0 || this.player.state == 1) {
                this.player.state = 0;
                this.flagI = 0;
            } else if (this.player.state == 11) {
                if (keyCode == -3 && this.player.facing == 4) {
                    this.player.state = 111;
                    this.player.frame = 2;
                    this.flagI = 0;
                    this.player.stateTick = 0;
                } else if (keyCode == -4 && this.player.facing == 0) {
                    this.player.state = 111;
                    this.player.frame = 2;
                    this.flagI = 0;
                    this.player.stateTick = 0;
                }
            } else if (this.player.state == 2) {
                this.player.state = 2;
            } else if (this.player.state == 3) {
                if (this.player.stateTick > 11) {
                    this.player.state = 2;
                }
            } else if (this.player.state == 6 || this.player.state == 7) {
                this.player.state = 5;
                this.attackFlag = 0;
            } else if (this.player.state == 35 || this.player.state == 40) {
                if (this.player.state == 35) {
                    this.player.state = 34;
                    this.player.frame = 0;
                } else if (this.player.state == 40) {
                    this.player.state = 39;
                    this.player.frame = 50;
                }
            }
        }
    }

    /**
     * Tile at the player's reference point moved by the two offsets: row (posY + yOffset +
     * offsetY) / 8 times mapWidth, plus column (posX + xOffset + offsetX) / 8. With posX 100,
     * offsetX 30 and xOffset 0 the column is 16. The offsets are bytes, so they range from −128 to
     * 127.
     */
    public short getTile(byte xOffset, byte yOffset) {
        try {
            // The low 12 bits are returned. Java division truncates toward zero, so a coordinate
            // from −7 to −1 still reads row or column 0.
            return (short) (this.renderer.tiles[((((posY + yOffset) + PlayerController.offsetY) / this.tileSize) * this.renderer.mapWidth) + (((posX + xOffset) + PlayerController.offsetX) / this.tileSize)] & 0xfff);
        } catch (Exception e) {
            // Any index outside the array reads as tile 0.
            return 0;
        }
    }

    public static Image overlayImage;

    // frame attributes: width, height, originX, originY; the transform decides how they apply
    public byte collides(int ax, int ay, int aframe, int atransform, int bx, int by, int bframe, int btransform, int inset) {

        // Box test between two placed frames. Each position is moved back by the frame's origin.
        // Width and height are swapped for transforms 1, 3, 6 and 7, and where a transform flips
        // an axis, the origin is measured from the far side.
        byte wa, wb;
        byte ha, hb;

        wa = 0;
        ha = 0;
        wb = 0;
        hb = 0;

        // Frames skipped by isSpriteLoaded are null here, so they must not be tested.
        byte[] aFrameAttr = renderer.frameData[aframe];
        switch (atransform) {
            case 0: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[2];
                ay -= aFrameAttr[3];
                break;
            }
            case 1: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[1] - aFrameAttr[3];
                ay -= aFrameAttr[2];
                break;
            }
            case 2: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[0] - aFrameAttr[2];
                ay -= aFrameAttr[1] - aFrameAttr[3];
                break;
            }
            case 3: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[3];
                ay -= aFrameAttr[0] - aFrameAttr[2];
                break;
            }
            case 4: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[0] - aFrameAttr[2];
                ay -= aFrameAttr[3];
                break;
            }
            case 5: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[2];
                ay -= aFrameAttr[1] - aFrameAttr[3];
                break;
            }
            case 6: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[3];
                ay -= aFrameAttr[2];
                break;
            }
            case 7: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[1] - aFrameAttr[3];
                ay -= aFrameAttr[0] - aFrameAttr[2];
                break;
            }
        }

        byte[] bFrameAttr = renderer.frameData[bframe];
        switch (btransform) {
            case 0: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[2];
                by -= bFrameAttr[3];
                break;
            }
            case 1: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[1] - bFrameAttr[3];
                by -= bFrameAttr[2];
                break;
            }
            case 2: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[0] - bFrameAttr[2];
                by -= bFrameAttr[1] - bFrameAttr[3];
                break;
            }
            case 3: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[3];
                by -= bFrameAttr[0] - bFrameAttr[2];
                break;
            }
            case 4: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[0] - bFrameAttr[2];
                by -= bFrameAttr[3];
                break;
            }
            case 5: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[2];
                by -= bFrameAttr[1] - bFrameAttr[3];
                break;
            }
            case 6: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[3];
                by -= bFrameAttr[2];
                break;
            }
            case 7: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[1] - bFrameAttr[3];
                by -= bFrameAttr[0] - bFrameAttr[2];
                break;
            }
        }

        // Strict comparisons mean boxes that only touch edges do not collide. The inset value
        // narrows both boxes on the right side only, so it affects horizontal overlap and never
        // vertical.
        if (ax + wa - inset > bx && bx + wb - inset > ax && ay + ha > by && by + hb > ay) {
            // Example: frame a, 16 × 24 with origin (4, 20) and transform 0, placed at (100, 50),
            // covers x 96 to 112 and y 30 to 54. Against b covering x 110 to 126 with inset 4, the
            // test 108 > 110 fails, so there is no collision despite the 2-pixel overlap.
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Same lookup as getTile, for the projectile's own world position. A negative coordinate
     * returns 0, and no exception is caught here.
     */
    public short getProjectileTile(byte offsetX, byte offsetY) {
        if ((PlayerController.projectileX >= 0) && (PlayerController.projectileY >= 0)) {
            return (short) (renderer.tiles[((PlayerController.projectileY + offsetY) / tileSize) * renderer.mapWidth + (PlayerController.projectileX + offsetX) / tileSize] & 0xFFF);
        } else {
            return 0;
        }
    }

    /**
     * Same lookup for the shot's position, with the same negative check.
     */
    public short getShotTile(byte offsetX, byte offsetY) {
        if ((PlayerController.shotX >= 0) && (PlayerController.shotY >= 0)) {
            return (short) (renderer.tiles[((PlayerController.shotY + offsetY) / tileSize) * renderer.mapWidth + (PlayerController.shotX + offsetX) / tileSize] & 0xFFF);
        } else {
            return 0;
        }
    }

    /**
     * Tile lookup at an explicit world point plus offsets, independent of the player's position.
     * getTileIndexAt computes exactly the same value.
     */
    public short getTileAt(byte offsetX, byte offsetY, short x, short y) {
        return (short) (renderer.tiles[((y + offsetY) / tileSize) * renderer.mapWidth + (x + offsetX) / tileSize] & 0xFFF);
    }

    public short getTileIndexAt(byte offsetX, byte offsetY, short x, short y) {
        return (short) (renderer.tiles[((y + offsetY) / tileSize) * renderer.mapWidth + (x + offsetX) / tileSize] & 0xFFF);
    }

    /**
     * Returns 0 when the base point is negative. The offsets are added only after that check.
     */
    public short getTileAtChecked(byte offsetX, byte offsetY, short x, short y) {
        if (x >= 0 && y >= 0) {
            return (short) (renderer.tiles[((y + offsetY) / tileSize) * renderer.mapWidth + (x + offsetX) / tileSize] & 0xFFF);
        } else {
            return 0;
        }
    }
}

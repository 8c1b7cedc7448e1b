import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen extends GameCanvas implements Runnable
{
    public PlayerController player;
    public GameMidlet midlet;
    public Level level;
    public TileMap map;
    public SoundManager soundManager;
    public static boolean enabled;
    public static byte stage = 1;
    public static byte difficulty = 3;
    public byte command = 99;
    public byte phase;
    public byte moveDir;
    public byte actionFlag;
    public short energy;
    public byte tileSize = 8;
    public static short posX = 100;
    public static short posY;
    public static Image bannerImage2;
    public static Image hudImage;
    public static Image fontImage;
    private static Image iconImage;
    public static Image bannerImage;
    public static Image doorImage;
    public static Image logoImage;

    public String[] labels;

    public byte lastDirection;
    public byte drawState = 1;
    public byte colCount;
    public byte alpha;
    public byte mapIndex;
    public int deathCount;
    public byte musicOn = 1;
    public byte mode = 1;
    public byte chosen;
    public byte bonusCount;
    public byte flag;
    public byte active = 1;
    public byte[] activeFlags = {1, 0, 0, 0};
    public byte[] dirOffsets = {-1, -1, 0, 0};
    public byte previousSelection;

    public int keyPause;
    public int actionTicks;
    public int key3;
    public int dashKey;
    public int key1;
    public int attackKey;
    public int key2;
    public int key6;
    public int downKey;
    public int helpKey;

    public int textColor = 0xFFFFFF;
    public int highlightColor = 0xFFFFFF;
    public int backgroundColor = 0;

    public boolean continuing;
    public int score;
    public int bonusPoints;
    public int bonus2;
    public String initials = "";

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
    public byte pendingFlag;
    public short scrollOffset;
    public boolean showHints = false;
    public Thread gameThread;
    public Thread loadThread = null;
    public static boolean loading;
    public byte menuOption = 0;
    public byte gameMode = 1;
    public byte selected = 0;
    public int frameCounter = 0;
    public String[] menuItems = new String[]{"Sound", "Hints", "Reset Hall of Fame", "Modify controls"};
    public byte cursorIndex = 0;
    public String[] highScoreNames;
    public long[] highScoreValues;
    public int bestTime;
    public byte flagI = 0;
    public short startDelay = 0;
    public short endDelay = 0;
    public byte ending = 0;
    public int checkpoint = -1;
    public byte hitCount;
    public byte jumping;
    public int pauseDelay;
    public byte bonus = 0;
    public int hintCount = 99;
    public byte hitFlag;
    public byte jumpFlag;
    public byte statsFlag;
    public byte confirmFlag = 0;

    public int[] panelXs = {100, 176, 176, 100};
    public int[] panelYs = {208, 208, 208, 208};

    public byte drawFlag = 1;
    public short inputDelay = 0;
    public byte busy;
    public byte doorOpen = 0;
    public byte cheatOn;
    public byte resumeMode = 0;
    public int lastKey;
    public byte dirty;

    public GameScreen(GameMidlet midlet) {
        super(false);
        setFullScreenMode(true);
        this.map = new TileMap();
        this.map.init(this);
        this.midlet = midlet;
        this.drawState = 1;
        this.drawFlag = 1;
        // Each resource load is guarded separately, so one failure does not stop the rest.
        try
        {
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
        // The loop thread starts only after loadAssets has returned, even if it failed.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public void run()
    {
        while(true)
        {
            try
            {
                repaint();
                serviceRepaints();
                // While the player is in state 28 or 18, the last key is replayed every frame, as
                // if it were held down. Key code 48 ('0') is never replayed.
                if((PlayerController.state == 28 || PlayerController.state == 18) && this.lastKey != 48)
                    keyPressed(this.lastKey);
            }
            catch(Exception e) {}
        }
    }

    public void hideNotify() {
		try {
			// Sound is left running only during mode 1 before frameCounter reaches 40.
			if (this.soundManager != null && (this.gameMode != 1 || this.frameCounter >= 40)) {
				SoundManager.stopAll();
			}
		} catch (Exception e) {
		}
		// Modes 116-120 are saved in resumeMode before switching to mode 21, so the exact mode can
		// be restored later.
		if (this.gameMode >= 116 && this.gameMode <= 120) {
			this.resumeMode = this.gameMode;
			this.gameMode = 21;
			this.drawState = 0;
			this.drawFlag = 0;
			this.cursorY = 0;
			this.cursorX = 0;
			this.panelX2 = 176;
			this.panelX = 20;
			this.borderSize = 20;
		}
		if (this.gameMode == 11) {
			// The elapsed time is stored when the game is interrupted, so the timer can be resumed
			// without counting the time spent away.
			this.elapsedTime = System.currentTimeMillis() - this.startTime;
			this.gameMode = 21;
			this.lastKey = 0;
			this.drawState = 0;
			this.drawFlag = 0;

			// Only these three states are forced back to state 0, and the animation restarts from
			// its first frame.
			if( PlayerController.state == 11 || PlayerController.state == 111 || PlayerController.state == 1 ) {
				PlayerController.state = 0;
				this.player.animationCounter = 0;
				PlayerController.tickCounter = 0;
				PlayerController.spriteFrame = PlayerController.animations[PlayerController.state][0];
			}
			
			this.cursorY = 0;
			this.cursorX = 0;
			this.panelX2 = 176;
			this.panelX = 20;
			this.borderSize = 20;
		}
	}

    public void resetKeys()
    {
        // These are the MIDP key codes for '0' through '9', in order.
        keyPause = 48;
        actionTicks = 49;
        key3 = 50;
        dashKey = 51;
        key1 = 52;
        attackKey = 53;
        key2 = 54;
        key6 = 55;
        downKey = 56;
        helpKey = 57;
        saveKeys();
    }

    public void updateTime() {
		// time bonus: seconds left of a ten-minute limit
		int tot = 600 - ((int) ((this.currentTime - this.startTime) / 1000L / 60L) * 60 + (int) ((this.currentTime - this.startTime) / 1000L % 60L));
		if( tot <0 ) {
			tot = 0;
		}
		this.score += tot;
		// Remaining health is added to the score along with both bonuses.
		this.score += this.bonusPoints + this.bonus2 + PlayerController.health; //adding energy level to the score
	}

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
                // The record starts with a space, so each value is read from just after the
                // previous separator: k begins at 0 and the first slice starts at index 1. For "
                // 48;49;" the slices are "48" and "49". Values past the tenth separator are
                // ignored.
                String str = new String(buf);
                int t;
                for(byte j = 0; j < str.length(); j++)
                    if(str.charAt(j) == ';')
                    {
                        t = Integer.parseInt(str.substring(k + 1, j));
                        switch(count)
                        {
                        case 0:
                            keyPause = t;
                            break;

                        case 1:
                            actionTicks = t;
                            break;

                        case 2:
                            key3 = t;
                            break;

                        case 3:
                            dashKey = t;
                            break;

                        case 4:
                            key1 = t;
                            break;

                        case 5:
                            attackKey = t;
                            break;

                        case 6:
                            key2 = t;
                            break;

                        case 7:
                            key6 = t;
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
                resetKeys();
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            resetKeys();
        }
    }

    public void saveKeys()
    {
        try
        {
            RecordStore store;
            try
            {
                store = RecordStore.openRecordStore("keys", true);
                // The leading space is required by the parser in loadKeys, which always skips the
                // first character. Every value, including the last, must be followed by ';' or it
                // is not read back.
                byte buf[] = (new StringBuffer()).append(" ").append(keyPause).append(";").append(actionTicks).append(";").append(key3).append(";").append(dashKey).append(";").append(key1).append(";").append(attackKey).append(";").append(key2).append(";").append(key6).append(";").append(downKey).append(";").append(helpKey).append(";").toString().getBytes();
                // On an empty store, addRecord creates record ID 1, which is the ID that both
                // loadKeys and setRecord use.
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
    public boolean isKeyAllowed( int key1 ) {
		if( key1 == 15 ) {
			return false;
		}		
		if( key1 == 71 ) {
			return false;
		}	
		if( key1 == 112 ) {
			return false;
		}	
		if( key1 == 119 ) {
			return false;
		}	
		if( key1 == 110 ) {
			return false;
		}	
		if( key1 == 111 ) {
			return false;
		}	
		if( key1 >= 124 && key1 <= 128 ) {
			return false;
		}	
		if( key1 >= 140 && key1 <= 149 ) {
			return false;
		}	
		return true;
	}

    public void loadAssets() {
		try {
			this.map.tileImage = Image.createImage("/til.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		this.soundManager = new SoundManager(this);

		try {
			DataInputStream sprites = new DataInputStream(getClass().getResourceAsStream("/spr"));
			map.frameData = new byte[152][];

			for (int i = 0; i < 152; i++) {
				int width = sprites.readUnsignedByte();
				int height = sprites.readUnsignedByte();
				if (!isKeyAllowed(i)) {
					// Skipped sprites still consume their pixel bytes plus the two trailing bytes,
					// so the stream stays aligned for the next record. Their frameData entry stays
					// null.
					sprites.skipBytes(width * height + 2);
					continue;
				}

				// The array holds 2 header bytes, width*height pixels and the 2 trailing bytes
				// from the file. A 16x8 sprite takes 132 bytes. Width and height over 127 read
				// back negative from the byte header.
				map.frameData[i] = new byte[width * height + 4];
				map.frameData[i][0] = (byte) width;
				map.frameData[i][1] = (byte) height;
				sprites.readFully(map.frameData[i], 2, width * height + 2);
			}
			sprites.close();
		} catch (Exception ex) {
		}

		try {
			DataInputStream palettes = new DataInputStream(getClass().getResourceAsStream("/pal_til"));
			// Row 0 holds the tile palette and row 1 the sprite palette, with 256 entries each.
			this.map.palettes = new short[2][256];
			for (int i = 0; i < 256; i++)
				map.palettes[0][i] = palettes.readShort();
			palettes.close();

			palettes = new DataInputStream(getClass().getResourceAsStream("/pal_spr"));
			for (int i = 0; i < 256; i++)
				this.map.palettes[1][i] = palettes.readShort();
			palettes.close();

			iconImage = Image.createImage("/key.png");
			doorImage = Image.createImage("/door.png");
			fontImage = Image.createImage("/twinkle.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.player = new PlayerController(this);
		this.level = new Level(this);
		loadHints();
		try {
			bannerImage = Image.createImage("/head.png");
			logoImage = Image.createImage("/stars.png");
			loadKeys();
		} catch (Exception ex) {
		}

		initGame();
		try {
			loadHighScores();
		} catch (Exception ex) {
		}

		this.drawState = 1;
	}

    public void loadHints()
    {
        // Stage 4, stage 6 and any other stage keep the hint labels loaded before.
        switch(GameScreen.stage)
        {
        case 1:
            labels = (new String[] {
                "", "", "Press 2 while running~to perform a ~somersault jump.", "", "Press 4/6 to swing, ~and 5 to jump ~when on the rod.", "", "Use 0 to cycle through~weapons. Press 5 ~to attack.", "", "", "Holy water will reveal~ the secret of the ~cursed statue!", "Part one of the~Magical key.", "Get all four parts~ to open the ~Enchanted door.", "Time your jumps~for the ~retractable platforms.", "", "Holy water! Use it on~the cursed statue.", "", "", "This door is locked!~Get the key.", "", "", "", "", "Press 5 to save~the game.", ""
            });
            break;

        case 2:
            labels = (new String[] {
                "", "Use the stone to~cross the pit!"
            });
            break;

        case 3:
            labels = (new String[] {
                "", "Time your jump for~the moving platform.", "", "A switch will ~unlock this door.", "Use the cross-bow~ to shoot the switch."
            });
            break;

        case 5:
            labels = (new String[] {
                "Your attack strength~has been doubled!"
            });
            break;

        default:
            break;
        }
    }

    public void loadMap( ) {
		try {
			// The old tile array is dropped and collected before the new one is allocated, so both
			// never exist at once.
			map.tiles = null;
			System.gc();
			DataInputStream data = new DataInputStream(
					getClass().getResourceAsStream("/map" + GameScreen.stage));
			// The file stores each dimension as a power-of-two exponent. Bytes 7 and 4 give 128x16
			// tiles, which is 1024x128 pixels at 8 pixels per tile, and 2048 shorts to read.
			map.mapWidth = (short) (1 << data.readUnsignedByte());
			map.mapHeight = (short) (1 << data.readUnsignedByte());
			map.mapPixelWidth = map.mapWidth << 3;
			map.mapPixelHeight = map.mapHeight << 3;
			map.tiles = new short[map.mapWidth * map.mapHeight];
			for (int i = 0; i < map.tiles.length; i++) {
				map.tiles[i] = data.readShort();
			}
			data.close();
			data = null;
			System.gc();
		} catch (Exception e) {
		}
	}

    public void startLoadThread(final byte level, final byte value)
    {
        // loading is set only when a load completes, not when it starts. After one finishes,
        // further calls do nothing until loading is cleared again.
        if(!loading)
        {
            loadThread = null;
            System.gc();
            loadThread = new Thread()
            {
                public byte stageNumber;
                public byte nextMode;

                {
                    stageNumber = level;
                    nextMode = value;
                    start();
                    System.gc();
                }

                public void run()
                {
                    // step records how far the load got, so the error message shows the stage that
                    // failed.
                    int step = 0;
                    try
                    {
                        map.tiles = null;
                        System.gc();
                        // Stages above 6 are clamped, as in resetLevel.
                        if(stageNumber > 6)
                            stageNumber = 6;
                        GameScreen.this.level.handleAction(stageNumber);
                        System.gc();
                        step = 1;
                        map.initLevel();
                        System.gc();
                        map.loadCells(22, 21);
                        System.gc();
                        step = 2;
                        loadMap();
                        step = 3;
                        System.gc();
                        if(gameMode != 100)
                            loadHints();
                        command = 99;
                        step = 4;
                        System.gc();
                        // This tests the mode in effect before the load. From mode 1, no spawn
                        // position is set at all.
                        if(gameMode != 1)
                            if(gameMode == 100)
                            {
								player.restore();
								PlayerController.offsetX += 8;
								map.center(GameScreen.posX, GameScreen.posY);
                            } else if(nextMode == 116)
                            {
								GameScreen.posX = 30;
								GameScreen.posY = 94;
								PlayerController.offsetX = 10;
								PlayerController.offsetY = 128;
								moveDir = 0;
								phase = 0;
								actionFlag = 0;
								pendingFlag = 1;
								checkpoint = 0;
								deathCount = 0;
								scrollOffset = GameScreen.posX;
								map.center(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 117)
                            {
								PlayerController.facing = 4;
								GameScreen.posX = 524;
								GameScreen.posY = -8;
								PlayerController.offsetX = 140;
								PlayerController.offsetY = 144;
								moveDir = 0;
								phase = 0;
								actionFlag = 0;
								pendingFlag = 1;
								checkpoint = 0;
								deathCount = 0;
								scrollOffset = GameScreen.posX;
								map.center(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 118)
                            {
								PlayerController.facing = 0;
								GameScreen.posX = 680;
								GameScreen.posY = 80;
								PlayerController.offsetX = 76;
								PlayerController.offsetY = 80;
								moveDir = 0;
								phase = 0;
								actionFlag = 0;
								pendingFlag = 1;
								checkpoint = 0;
								deathCount = 0;
								scrollOffset = GameScreen.posX;
								map.center(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 119)
                            {
								PlayerController.facing = 4;
								GameScreen.posX = 1300;
								GameScreen.posY = 104;
								PlayerController.offsetX = 76;
								PlayerController.offsetY = 120;
								moveDir = 0;
								phase = 0;
								actionFlag = 0;
								pendingFlag = 1;
								checkpoint = 0;
								deathCount = 0;
								scrollOffset = GameScreen.posX;
								map.center(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else if(nextMode == 120)
                            {
								PlayerController.facing = 4;
								GameScreen.posX = 1600;
								GameScreen.posY = 14;
								PlayerController.offsetX = 30;
								PlayerController.offsetY = 96;
								moveDir = 0;
								phase = 0;
								actionFlag = 0;
								pendingFlag = 1;
								checkpoint = 5;
								deathCount = 0;
								scrollOffset = GameScreen.posX;
								map.center(GameScreen.posX, GameScreen.posY);
								GameScreen.stage = 6;
                            } else
                            {
								map.center(GameScreen.posX, GameScreen.posY);
								resetLevel();
                            }
                        step = 5;
                        // The new mode is set only after the map and the player position are
                        // ready, so the game never runs in the new mode on a half-loaded map.
                        gameMode = nextMode;
                        System.gc();
                        GameScreen.loading = true;
                        System.gc();
                        if(gameMode >= 116 && gameMode <= 120)
                            showHints = true;
                        System.gc();
                        lastKey = 0;
                        PlayerController.spareCounter = 0;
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

    public void resetLevel()
    {
		if (stage > 6) {
			stage = 6;
		}
		posX = 0;
		// posY is reset only on stage 1. Other stages keep the current value.
		if (stage == 1) {
			posY = 0;
		}
		PlayerController.offsetX = 30;
		if (stage != 1 && stage != 2) {
			PlayerController.offsetY = 90;
		} else {
			PlayerController.offsetY = 104;
		}
		PlayerController.spriteFrame = 0;
		PlayerController.state = 0;
		PlayerController.facing = 0;
		PlayerController.tickCounter = 0;
		PlayerController.state = 0;
		PlayerController.spriteFrame = 0;
		PlayerController.health = 100;
		PlayerController.invincibility = 0;

		this.flag = 0;
		this.alpha = 0;
		this.bonus2 = 0;
		this.bonusPoints = 0;

		// Field 4 of every object in the current stage is cleared.
		for (int i = 0; i < this.level.objectMap[stage].length; i++) {
			this.level.objectMap[stage][i][4] = 0;
		}
	}

    public void resetGame()
    {
        resetLevel();
        Level.lastUsedMap = 0;
        mapIndex = 0;
        alpha = 0;
        colCount = 0;
        flag = 0;
        bonusCount = 0;
        chosen = 0;
        jumping = 0;
        hitCount = 0;
        previousSelection = 0;
        score = 0;
        active = 1;
        // New arrays are built here, so changes made during play do not carry into a new game.
        activeFlags = (new byte[] {
            1, 0, 0, 0
        });
        dirOffsets = (new byte[] {
            -1, -1, 0, 0
        });
        // Six rows of nine entries, where -1 marks an empty entry.
        Level.pendingRecord = (new short[][] {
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
        Level.activeIds = (new short[] {
            0, 0, 0, 0
        });
        // Seven rows of three entries, where -1 marks an empty slot.
        level.slots = (new byte[][] {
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

}

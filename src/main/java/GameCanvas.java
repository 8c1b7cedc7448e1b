import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Game canvas: setup, settings and progress persistence through record stores, and the repaint loop.
/**
 * Main game canvas: asset and level loading, collision checks,
 * high score handling, confirmation dialogs and intro screens.
 * Canvas that runs the player's per-tick movement and state machine. Most game state is static, so
 * it is shared by every instance and keeps its value when a new canvas is created.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static final int        S_PRESS_KEY      = 11;
    private static final int        S_HELP           = 12;
    private static final int        S_ABOUT          = 15;
    private static final int FULL_KEY_PRESS = 1;

    private static final int KEY_UP = -1;

    // === PUBLIC FIELDS ===
    // Game midlet
	/** Parent MIDlet */
    public GameMIDlet midlet;

    // Screen width and height
    // Screen size
	/* Screen */
	//Размеры экрана
    public short screenWidth;
    public short screenHeight;
    public final byte maxStat = 8;
    public short tick;
    public short savedTick;
	/* Timing and UI */
    public byte blinkState = 0;

	/* Game State */
    // Next game screen
    // What to draw next
    public short state;
	// Set once the pushable block of stage 3 opened the passage
    public byte blockPushed;
    // Current game stage
    // Current stage number, used to pick the map and level data
	//Номер текущего уровня
    public static byte stage = 1;

    // Command code
    public byte pageComplete = 0;

	/* Level and Map */
    // Tile map level
    public TileRenderer level;

    // Hints on or off
    public static byte hintsOn = 1;
    // Tile map x and y position and player offset
	//Положение игрока
	// scrollX, scrollY: camera offset; playerScreenX: player position relative to the scroll position
    public static short scrollX;
    public static short scrollY;
    public static short playerScreenX;
    public static short playerScreenY;
	/* Player attack */
    public static short playerShotOffsetX;
    public static short playerShotY;
	// Sprite of the player's shot
    public static short playerShotSprite;
    public static byte playerShotDirection;
    public static byte projectileDirection;
    public static byte playerShotActive;
    // Player facing right or left  
	// 0: right, 4: left
    public static byte facing;
    public static byte savedFacing;
    public static byte speed = 4;
    public static byte fallTicks;
    public static byte hitFlag;
    public static byte knockbackDirection;
    public static byte comboIndex;
    public static byte drawOrder;
    public static byte keyParts;
	//Количество бомб у игрока
    public static byte upgradeCollected;
    public static byte lives;
    public static byte blinkPhase;
    public static byte blinkTimer;
	/* Tips */
	//Переменные для появления сообщения на экране
	public static byte hintIndex;
	public static byte hintPending;
	public static byte pushContact;
    public static byte savedAmmo1;
    public static byte savedAmmo0;
    public static byte messageFrames;
	public static byte eventFlag;
	public static byte attackLock;
	public static byte frameDelay;
    public static byte stepCounter;
    public static byte jumpStep;
    public static byte hurtTimer;
    public static boolean bossAttacking;
    public static byte blocking;
    public static byte animPhase;
	public static byte attackAnimating;
	public static byte bossShielded;
    public static byte enemyReach;
    public static long levelStartTime = 0L;
	//Счетчик времени
    public static long currentTime = 0L;
	public static byte extraState;
	public short counter;
    public static int score;
    public static int levelScore;
    public static byte killCount;
    public static int slayingBonus = 0;
    public static byte bossDefeated;
    public static byte inventoryFromSave = 1;
    public short mapCellIndex;
    public static byte currentIndex;
    public static byte checkpointIndex;
	public static byte chestIndex;
    public static byte leverIndex;
    public static byte exitIndex;
	public static byte nearCheckpointIndex;
    public static byte frameCounter = 0;
    public static final short[][] hitBoxes = {
            {11, 7, 11, 30}, {12, 7, 11, 30}, {12, 7, 12, 29}, {13, 7, 7, 29}, {13, 7, 12, 29},
            {14, 7, 7, 29}, {9, 9, 19, 27}, {10, 9, 17, 27}, {9, 12, 19, 25}, {9, 6, 19, 31}, {7, 8, 25, 28},
            {8, 8, 16, 28}, {13, 8, 18, 28}, {13, 8, 15, 29}, {13, 14, 14, 22}, {9, 7, 19, 29},
            {12, 8, 17, 29}, {6, 5, 18, 31}, {9, 12, 15, 25}, {6, 8, 21, 29}, {4, 2, 21, 34}, {7, 10, 30, 26},
            {8, -3, 12, 14}, {4, 8, 30, 29}, {8, 8, 15, 30}, {16, 6, 13, 31}, {8, 7, 24, 29}, {7, 11, 18, 25},
            {9, 7, 17, 29}, {9, -4, 13, 19}, {11, -4, 11, 19}, {10, -4, 13, 19}, {11, 10, 11, 26}, {13, 10, 10, 34},
            {13, 10, 10, 34}, {12, 8, 16, 28}, {12, 9, 15, 27}, {12, 13, 15, 24}, {11, 9, 20, 27}, {16, -5, 21, 14},
            {8, 11, 21, 25}, {9, 11, 21, 25}, {12, 8, 19, 29}, {8, 9, 22, 27}, {12, 9, 17, 27}, {10, 15, 11, 36},
            {11, 8, 15, 28}, {11, 8, 15, 28}, {0, 8, 12, 28}, {0, 8, 12, 28}, {0, 8, 12, 29}, {2, -5, 10, 18},
            {5, -5, 10, 18}, {7, 20, 24, 16}, {2, -20, 18, 8}, {2, -2, 8, 22}, {2, -2, 15, 22}, {4, 1, 17, 29},
            {9, 9, 18, 27}, {6, 20, 24, 16}, {-2, 1, 6, 14}, {2, -7, 14, 15}, {2, -7, 14, 15}, {2, -7, 13, 15},
            {2, -7, 12, 15}, {9, 6, 18, 30}, {9, 7, 18, 29}, {9, 7, 18, 29}, {9, 5, 18, 31}, {9, 5, 18, 31},
            {9, 7, 18, 29}, {2, 6, 10, 30}, {2, 7, 10, 29}, {2, 7, 10, 29}, {10, 6, 18, 30}, {10, 6, 18, 30},
            {3, 0, 33, 36}, {0, 0, 36, 36}, {3, 0, 32, 36}, {6, 5, 20, 31}, {6, 5, 20, 31}, {6, 5, 20, 31},
            {6, 5, 20, 31}, {16, 11, 7, 9}, {10, 0, 32, 20}, {10, 0, 32, 20}, {2, 2, 20, 22}, {2, 2, 20, 22},
            {11, 1, 15, 36}, {11, 1, 15, 36}, {10, 14, 15, 10}, {0, -4, 5, 5}, {0, -4, 10, 7}, {13, 14, 12, 12},
            {0, 0, 15, 7}, {0, 0, 36, 36}, {0, 0, 36, 36}, {8, -8, 35, 18}, {14, 11, 15, 15}, {6, -10, 13, 15},
            {8, -2, 28, 25}, {3, 5, 18, 31}, {3, 5, 18, 31}, {3, 5, 18, 31}, {5, -2, 20, 8}, {12, -2, 10, 3},
            {10, 0, 5, 5}, {10, 0, 8, 6}, {-1, 1, 9, 14}, {8, 6, 13, 30}, {8, 6, 13, 30}, {8, 6, 13, 30},
            {8, 6, 13, 30}, {8, 6, 13, 30}, {10, 0, 20, 36}, {3, 10, 14, 25}, {3, 10, 14, 25}, {8, 4, 23, 28},
            {9, 4, 21, 28}, {4, 4, 29, 27}, {9, 6, 23, 23}, {0, 1, 10, 10}, {-2, 0, 8, 26}, {10, 2, 18, 32}};
    public static final byte[][] stateSprites = {{0, 0, 0, 1, 1, 1}, {2, 3, 4, 5}, {30, 17}, {32, 33, 33, 32, 34, 34},
            {15, 15, 15, 15, 16, 16, 16, 17, 17}, {37, 38, 38, 10, 39, 17, 17, 17, 17}, {46, 47, 47, 48, 49, 49},
            {29, 31, 22, 39, 29}, {7, 8, 9, 10}, {8, 7, 8, 7},
            {11, 12, 12, 13, 0, 1, 11, 12, 12, 13, 0, 1, 24, 26, 26, 24, 26, 0, 1}, {11, 12, 12, 0, 1}, {50, 50, 50},
            {25, 26}, {29}, {9, 10}, {20, 20, 21}, {40, 40, 40, 40, 40, 40},
            {40, 41, 40, 41, 41, 41, 41, 41, 41, 41, 95, 96, 95, 96}, {18, 18}, {35, 42, 42, 43, 44, 44, 44, 44, 44},
            {45}, {27, 28, 29}, {28, 28, 28}, {32, 33, 33, 32, 34, 34},
            {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45}, {28, 27, 45, 45, 45}, {23, 49, 49},
            {45, 38, 23, 38, 23, 39, 22, 10, 9, 45}, {14, 14, 14, 14, 14, 14, 14}};

    /**
     * Player sprite, picked by state and animation frame.
     */
    public static short playerSprite;

    public static short animFrame;
    public static short scrollMode;
    public static short damaged;
    // Player animation state
	//Состояние игрока
	/**
     * Player state.
     */
    public static byte playerState;
	/**
     * Key held state.
     */
    public static byte keyHeld;
    public static int keyCode;
    public static byte playerHealth = 100;
    //Game image
    public static Image background;
    public static Image fontImage;
    public static Image altFontImage;
    // Stage demo mode and menu tick
    public static byte demoMode = 1;
    public static byte hasSave = 0;
    public static byte menuTick = 0;
    public long savedElapsedTime;
    public static long pausedElapsedTime = 0;
    public static int inventoryBonus = 0;
    public short savedScreenX;
    public short savedScreenY;
    public MusicPlayer sound;
    // Sound on and cont available
    public static byte soundOn = 1;
    public static int speedLimit = 150;
    public static byte resumeAvailable = 0;
    // Menu selection
    public static byte cursor = 1;
    // High score / fame list
    public static String[] fameNames         = { "Jon", "Sha", "Tom",
            "Jay", "Kal" };
    /**
     * Both lists run highest first and hold exactly five entries, which checkHighScore relies on.
     */
    public static long[] fameScores = {2500, 2000, 1500, 1000, 500};
    public byte dialogPage = 0;
    // Demo frame counter
    public byte demoFrame = 0;
    public static String levelTime;
    // Story page
    public byte page = 0;
    // Message strings
    public static String[] texts;
    public static byte hasKey = 0;
	// Item icons shown on screen
    public static byte[] itemVisible = new byte[6];
    public int[] itemX = new int[6];
    public int[] itemY = new int[6];
    public byte flip = 0;
    public static String nameInput = "";
    public char currentChar = ' ';
    public long lastKeyTime;
    public int lastLetterKey = 999;
    public int tapCount = 0;
    public boolean nameComplete;
    public String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static byte selectedWeapon = 0;
	public static byte leverBlocked;
	//Диаметр кругов на фоне
    public byte circleDiameter = 2;
    public static byte playerSeized;
    public static byte loading = 0;

    public byte ready = 0;

    // Frame counter for the intro screens
    public byte introFrame;

    public static Image inventoryImage;
    public static Image splashImage;
    public static Image hudImage;
    // Slot in the fame list taken by a new high score
    public byte insertIndex = 0;
    public static byte[] scratchBuffer = new byte[50];
    public static byte saveVersion = 0;
	/** Moving objects of the level, each row holds the properties of one object. */
    public short[][] objects;
	/**
	 * Each row is a frame sequence for a boss state: row 0 for patrol and movement, row 1 for the
	 * chase, row 2 for the death sequence.
	 */
    public static byte[][] bossFrames = {{61, 62, 63, 64, 63, 62},
            {61, 62, 63, 64, 63, 62}, {63, 77, 78}};
    /**
     * Rows are indexed by state 0–7 and hold frame ids. Row 6 is empty for every type. Type 1 also
     * has empty rows 3–5, which cases 4 and 5 never read for it because they return first.
     */
    public static byte[][] type1Animations = {{79, 80, 81, 82}, {81}, {78, 78, 78}, {}, new byte[0], {}, {}, {80}};
    public static byte[][] type2Animations = {{65, 66, 65, 67},
            {65}, {78, 78, 78}, {67, 68}, {69, 70}, {69, 70, 70}, {}, {65}};
    public static byte[][] type3Animations = {{72, 71, 72, 73},
            {73}, {78, 78, 78}, {}, {74, 75}, {72, 73}, {}, {71}};
    public static byte[][] defaultAnimations = {{109, 110, 111},
            {111}, {114, 114, 114}, {}, {112, 113}, {112, 113, 112}, {}, {111}};
    public static short cellSize = 40;
    public byte dropCounter = 0;
    public byte stateTicks = 0;
	public byte exitCounter;
    public short spawnX = 0;
    public short spawnY = 0;
    /**
     * Holds 0, 1 or 2 and is shared by all enemies.
     */
    public static byte turnPhase = 0;
    public static byte prevTurnPhase = 0;
	/* Enemy projectile */
    public static short projectileSprite = 92;
    public static short projectileX = 0;
    public static short projectileY = 0;
	/**
	 * 1 and 2 mean the shot is moving and 3 means it is being cleared; 0 is idle.
	 */
    public static byte projectileState = 0;
    public byte[] ammo = {0, 0, 0};
    public byte extraLives = 0;
    public byte blinkTimer2 = 0;
    public byte loadingTicks = 0;
    public static byte switchHit = 0;
    public static boolean onPlatform;
    /**
     * Shared by every row of objects, so each update overwrites it. Tests made in a call before
     * it is set there still see the value left by the previously updated row.
     */
    public static boolean collided;
    public static byte playerBitten = 0;
    // Flags of the level hints already shown
    public static byte[] hintsShown;
    public static byte potionHintShown = 0;
    // Level hint messages
    public static String[] hintMessages;

    public static int frameIndex = 0;

    public GameCanvas(GameMIDlet gameMidlet) {
        setFullScreenMode(true);
        this.midlet = gameMidlet;
        this.screenWidth = 128;
        this.screenHeight = 116;
        // Settings come first so the stored stage, demoMode and sound flags are set before the
        // renderer, the player and the loop thread exist.
        loadSettings();

        level = new TileRenderer((short) 136, (short) 128);

        sound = new MusicPlayer(this);
        try {
            // A failed load is only logged and leaves the image unset, so drawing code must cope
            // with null images.
            background = Image.createImage("/bg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fontImage = Image.createImage("/font_w.png");
            altFontImage = Image.createImage("/font_Y.png");
        } catch (Exception e) {
            System.out.println("Image font error");
        }
        // Started last, so the loop never runs before the fields above are set.
        new Thread(this).start();
    }

    public void hideNotify() {
        // Restored in showNotify, so ticks counted while hidden are discarded.
        savedTick = tick;
        // Hiding during state 1001 moves to state 10 with continue enabled and the cursor on the
        // first entry. Two paint passes are forced before the canvas goes away.
        if (state == 1001) {
            cursor = 0;
            resumeAvailable = 1;
            state = 10;
            repaint();
            serviceRepaints();
            repaint();
            serviceRepaints();
        }
    }

    public void showNotify() {
        tick = savedTick;
        // No serviceRepaints here: MicroEmulator calls showNotify before the canvas is current,
        // where it throws and stops the event thread. The loop repaints within 35 ms anyway.
        repaint();
    }

    public void run() {
        while (true) {
            // tick is a short, so it wraps negative after 32767 increments, about 19 minutes at 35
            // ms per frame.
            tick++;
            repaint();
            serviceRepaints();
            try {
                // The frame is at least 35 ms, so at most about 28 ticks per second, fewer when
                // painting is slow.
                Thread.sleep(35);
            } catch (Exception e) {
            }
        }
    }

    public void resetGame() {
        try {
            circleDiameter = 2;
            loadAssets();
            // The old buffer is released before a new one is created.
            level.releaseBuffer();
            level.createBuffer();
            level.spriteOffsetX = 16;
            level.spriteOffsetY = 20;
            level.initialized = 0;
            scrollX = 0;
            scrollY = 0;
            // 128/3 = 42, the same as playerScreenY. The byte cast would wrap for widths above 383.
            playerScreenX = (byte) (screenWidth / 3);
            playerScreenY = 42;
            lives = 1;
            blinkPhase = 0;
            blinkTimer = 11;
            facing = 0;
            playerSprite = 0;
            playerState = 0;
            scrollMode = 0;
            bossAttacking = false;
            // Ammo is cleared only on stage 1. Later stages keep what was carried over.
            if (stage == 1) {
                this.ammo[0] = 0;
                this.ammo[1] = 0;
                this.ammo[2] = 0;
            }
            // The first reset without a save writes an initial game record. Exceptions in this
            // method are swallowed, so a failure leaves a partial reset.
            if (hasSave == 0) {
                saveGame();
            }
        } catch (Exception e) {
        }
    }

    public void saveSettings() {
        try {
            RecordStore rs = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (byte Index = 0; Index < 5; ++Index) {
                dataOutputStream.writeUTF(fameNames[Index]);
                // The long score is narrowed to int, so values outside the int range wrap.
                // loadSettings widens them back.
                dataOutputStream.writeInt((int) fameScores[Index]);
            }
            // These five bytes must keep this order for loadSettings.
            dataOutputStream.writeByte(soundOn);
            dataOutputStream.writeByte(hintsOn);
            dataOutputStream.writeByte(hasSave);
            dataOutputStream.writeByte(stage);
            dataOutputStream.writeByte(demoMode);
            dataOutputStream.flush();
            byte buffer[] = byteArrayOutputStream.toByteArray();
            rs = RecordStore.openRecordStore("Sett1", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buffer, 0, buffer.length);
            } else {
                // A new store gives its first record ID 1. Each store holds one record, which is
                // overwritten on every save.
                rs.setRecord(1, buffer, 0, buffer.length);
            }
            rs.closeRecordStore();
            dataOutputStream.close();
            dataOutputStream = null;
            byteArrayOutputStream.close();
            byteArrayOutputStream = null;
        } catch (Exception e) {
        }
    }

    /**
     * The field order must match loadGame exactly. The stage-dependent blocks are read back by
     * testing the stage stored in this same record, so save and load agree. Any exception,
     * including a null objects or hintsShown, is swallowed and nothing is written.
     */
    public void saveGame() {
        // Stores elapsed milliseconds. For example, now=50000 and levelStartTime=20000 give 30000.
        savedElapsedTime = System.currentTimeMillis() - levelStartTime;
        RecordStore rs = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeShort(scrollX);
            dataOutputStream.writeShort(scrollY);
            dataOutputStream.writeShort(playerScreenX);
            dataOutputStream.writeShort(playerScreenY);
            dataOutputStream.writeByte(ammo[0]);
            dataOutputStream.writeByte(ammo[1]);
            dataOutputStream.writeByte(ammo[2]);
            dataOutputStream.writeInt(inventoryBonus);
            dataOutputStream.writeInt(slayingBonus);
            dataOutputStream.writeByte(selectedWeapon);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeByte(facing);
            dataOutputStream.writeShort(scrollMode);
            dataOutputStream.writeByte(stage);
            // The row count is written as one byte and read back as a signed byte. A grid of 128
            // or more rows loads as a negative size, and loadGame then returns false. Row lengths
            // at the next loop have the same limit.
            dataOutputStream.writeByte(objects.length);
            dataOutputStream.writeByte(keyParts);
            dataOutputStream.writeByte(hasKey);
            dataOutputStream.writeByte(upgradeCollected);
            dataOutputStream.writeLong(levelStartTime);
            dataOutputStream.writeByte(blockPushed);
            dataOutputStream.writeLong(savedElapsedTime);
            dataOutputStream.writeLong(pausedElapsedTime);
            // These stage sets must stay identical to the ones in loadGame. switchHit exists only
            // for stages 3 to 5, and the collected flags only for stages 1, 2, 3 and 5.
            if (stage == 3 || stage == 4 || stage == 5) {
                dataOutputStream.writeByte(switchHit);
            }
            if (stage == 1 || stage == 2 || stage == 3 || stage == 5) {
                for (int i = 0; i < hintsShown.length; i++) {
                    dataOutputStream.writeByte(hintsShown[i]);
                }
            }
             for (byte i = 0; i < objects.length; ++i) {
                dataOutputStream.writeByte(objects[i].length);
                for (byte j = 0; j < objects[i].length; ++j) {
                    // Cells of type 5 with an active flag are stored in their reset position
                    if (objects[i][0] == 5 && objects[i][5] == 1) {
                        // Example: with [2]=100 and [3]=3, the stored [2] is 76. This runs at j=0,
                        // before any value of the row is written. It also changes the live grid,
                        // and once [5] is 0 the check fails for the rest of the row. Rows with
                        // type 5 need at least six entries.
                        objects[i][2] -= objects[i][3] * 8;
                        objects[i][4] = 0;
                        objects[i][5] = 0;
                    }
                    dataOutputStream.writeShort(objects[i][j]);
                }
            }
            byte buffer[] = byteArrayOutputStream.toByteArray();
            rs = RecordStore.openRecordStore("data", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buffer, 0, buffer.length);
            } else {
                rs.setRecord(1, buffer, 0, buffer.length);
            }
            rs.closeRecordStore();
            dataOutputStream.close();
            dataOutputStream = null;
            byteArrayOutputStream.close();
            byteArrayOutputStream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * With no stored record, the field defaults stay. An exception partway through leaves the
     * fields read so far updated.
     */
    public void loadSettings() {
        try {
            RecordStore rs = null;
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dataInputStream = null;
            rs = RecordStore.openRecordStore("Sett1", true);
            if (rs.getNumRecords() <= 0) {
            } else {
                byte data[] = rs.getRecord(1);
                if (data != null) {
                    byteArrayInputStream = new ByteArrayInputStream(data);
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    rs.closeRecordStore();
                    for (byte Index = 0; Index < 5; Index++) {
                        fameNames[Index] = dataInputStream.readUTF();
                        fameScores[Index] = dataInputStream.readInt();
                    }
                    soundOn = dataInputStream.readByte();
                    hintsOn = dataInputStream.readByte();
                    hasSave = dataInputStream.readByte();
                    stage = (byte) dataInputStream.readByte();
                    demoMode = dataInputStream.readByte();
                }
                dataInputStream.close();
                dataInputStream = null;
                byteArrayInputStream.close();
                byteArrayInputStream = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when there is no record or a read fails. Fields read before a failure keep
     * their new values.
     */
    public boolean loadGame() {
        this.circleDiameter = 2;
        RecordStore rs = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            rs = RecordStore.openRecordStore("data", true);
            if (rs.getNumRecords() <= 0) {
                return false;
            }
            byte data[] = rs.getRecord(1);
            if (data != null) {
                byteArrayInputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                rs.closeRecordStore();
                scrollX = dataInputStream.readShort();
                scrollY = dataInputStream.readShort();
                playerScreenX = dataInputStream.readShort();
                playerScreenY = dataInputStream.readShort();
                // Only when inventoryFromSave is 1 are ammo, inventoryBonus, slayingBonus and selectedWeapon taken from
                // the save.
                if (inventoryFromSave == 1) {
                    this.ammo[0] = dataInputStream.readByte();
                    this.ammo[1] = dataInputStream.readByte();
                    this.ammo[2] = dataInputStream.readByte();
                    inventoryBonus = dataInputStream.readInt();
                    slayingBonus = dataInputStream.readInt();
                    selectedWeapon = dataInputStream.readByte();
                } else {
                    // Skips exactly the 12 bytes saveGame writes here: three ammo bytes, two
                    // 4-byte ints (inventoryBonus, slayingBonus) and one selectedWeapon byte. The current values
                    // are kept. This count must change if that block changes.
                    dataInputStream.skipBytes(12);
                }
                score = dataInputStream.readInt();
                playerBitten = 0;
                playerState = 0;
                collided = false;
                facing = dataInputStream.readByte();
                scrollMode = dataInputStream.readShort();
                stage = (byte) dataInputStream.readByte();
                // These are not stored and are reset on every load.
                playerHealth = 100;
                byte i = dataInputStream.readByte();
                keyParts = dataInputStream.readByte();
                hasKey = dataInputStream.readByte();
                upgradeCollected = (byte) dataInputStream.readByte();
                levelStartTime = dataInputStream.readLong();
                blockPushed = (byte) dataInputStream.readByte();
                savedElapsedTime = dataInputStream.readLong();
                pausedElapsedTime = dataInputStream.readLong();
                if (stage == 3 || stage == 4 || stage == 5) {
                    switchHit = (byte) dataInputStream.readByte();
                }
                if (stage == 1 || stage == 2 || stage == 3 || stage == 5) {
                    // Reads into the existing array, so its length must equal the one used when
                    // saving. Otherwise every later field is read at the wrong offset.
                    for (int ii = 0; ii < hintsShown.length; ii++) {
                        hintsShown[ii] = (byte) dataInputStream.readByte();
                    }
                }
                // Cleared first so the old grid can be collected before the new one is allocated.
                objects = (short[][]) null;
                System.gc();
                objects = new short[i][];
                for (byte ii = 0; ii < i; ++ii) {
                    byte byteAmount = dataInputStream.readByte();
                    objects[ii] = new short[byteAmount];
                    for (byte jj = 0; jj < byteAmount; ++jj) {
                        objects[ii][jj] = dataInputStream.readShort();
                    }
                }
            }
            dataInputStream.close();
            dataInputStream = null;
            byteArrayInputStream.close();
            byteArrayInputStream = null;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            dataInputStream = null;
            byteArrayInputStream = null;
            System.gc();
        }
    }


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
            // and y drops to 5, so item 1 lands at 5 + 13 - 2 = 16. cursor is compared with the
            // array index, so 0 can only highlight when a continue exists.
            if (resumeAvailable == 1) {
                start = 0;
                y = 12;
            } else {
                start = 1;
                y = 5;
            }

        for (int i = start; i < max; i++) {
            if (cursor == i) {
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
        // cursor 0 to 5 maps to "Level 1" to "Level 6".
        for (byte i = 0; i < 6; i++) {
            if (cursor == i) {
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
        for (byte i = 0; i < fameScores.length; i++) {
        	// Anchor 20 is Graphics.TOP | Graphics.LEFT.
        	drawBitmapText(fameNames[i],30,(3+i)*11, g, 0, 20);
        	drawBitmapText(""+fameScores[i],80,(3+i)*11, g, 0, 20);
        }
        drawBitmapText("Menu", 3, getHeight() - 7,
                g, 0, Graphics.TOP + Graphics.LEFT);
    }    
	/**
	 * Start scroll and player offset per stage. demoMode 1 takes the first set and any other
	 * value the second. Stage 6 ignores demoMode, and a stage outside 1 to 6 leaves the previous
	 * values.
	 */
	public void setStage() {
        if (stage == 1) {
            if (demoMode == 1){
                scrollX = 202;
                scrollY = 53;
            } else{
                scrollX = 0;
                scrollY = -10;
            }
        playerScreenX = 42;
        playerScreenY = 46;
        } else if (stage == 2) {
            if (demoMode == 1){
                scrollX = 500;
                scrollY = 110;
            } else{
                scrollX = -12;
                scrollY = -10;
            }
			playerScreenX = 34;
            playerScreenY = 58 + 10;
        } else if (stage == 3) {
            if (demoMode == 1){
                scrollX = 100; 
                scrollY = -36 + 10;
            } else{
                scrollX = 385;
                scrollY = -36 + 10;
            }
            playerScreenX = 42;
            playerScreenY = 58 + 10;
        } else if (stage == 4) {
            if (demoMode == 1){
                scrollX = 901; 
                scrollY = 117; 
            } else{
                scrollX = 24;
                scrollY = 166;
            }
			playerScreenX = 38;
            playerScreenY = 68;
        } else if (stage == 5) {
            if (demoMode == 1){
                scrollX = 700;
                scrollY = -40; 
            } else{
                scrollX = 16;
                scrollY = 38;
            }
			playerScreenX = 42;
            playerScreenY = 56;
        } else if (stage == 6) {
			
			scrollX = 0;
            scrollY = -18; 
			playerScreenX = 42;
            playerScreenY = 58+10;
		}
        
    }	
    public void drawDemo(Graphics g) {
        // The view is moved to the current scroll before objects are updated and drawn against it.
        level.renderMap(scrollX, scrollY);
		drawObjects(g);
	try {
			//Insert delay
			Thread.sleep(20);
		} catch (Exception e) {
		}
	// Scripted demo input: each stage fakes key codes and player states by demoFrame. demoFrame is
	// a byte, so it wraps from 127 to -128 if it keeps counting.
	if (stage == 1) {
		if (demoFrame < 19){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = -5;
		}
		else if (demoFrame == 19){ 
			animFrame = 0;
			savedFacing = facing;
			playerState = 5;
			keyCode = KEY_UP;
		}
		else if (demoFrame == 29){
			playerState = 3;
		}
		else if (demoFrame > 29 && demoFrame < 66){ 
			playerState = 3;
			keyCode = KEY_UP;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (demoFrame == 66 || demoFrame == 75){ 
			keyCode = 54;
		}
		else if (demoFrame == 79){ 
			keyCode = 53;
		}
	}
	else if (stage == 2) {
		if (demoFrame < 10){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = -5;
		}
		else if (demoFrame == 10)
			keyCode = KEY_UP;
		else if (demoFrame == 21)
			keyCode = 54;
		else if (demoFrame == 30)
			keyCode = 53;
		else if (demoFrame == 37) 
			keyCode = 54;
		else if (demoFrame == 46)
			keyCode = 53;
		else if (demoFrame >= 55 && demoFrame < 62){ 
			keyCode = -6;
			keyHeld = FULL_KEY_PRESS; 
		}
		// Jumping to 100 ends this demo early. The check below runs in the same call.
		if (demoFrame == 76){
			demoFrame = 100;
		}
	}
	else if (stage == 3) {
		if (demoFrame > 6 && demoFrame < 11){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = -5;
		}
		else if (demoFrame == 11){ 
			keyCode = KEY_UP;
		}
		else if (demoFrame >= 15 && demoFrame <= 22){ 
			keyCode = KEY_UP;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (demoFrame == 24 || demoFrame == 39){
			keyCode = 54;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (demoFrame == 34) { 
			keyCode = -6;
			keyHeld = FULL_KEY_PRESS; 
		}
	} else if (stage == 4) {
		if (demoFrame == 6){ 
			playerState = 21;
			keyHeld = FULL_KEY_PRESS;
			keyCode = KEY_UP;
		}
		else if (demoFrame == 11){ 
			playerState = 6;
			keyCode = KEY_UP;
			keyHeld = FULL_KEY_PRESS;
		}
		else if (demoFrame > 16 && demoFrame < 50){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = 52;
		}
		// This is a separate if, not part of the chain above, so it is tested on every frame of
		// stage 4.
		if (demoFrame >= 70 && demoFrame < 80){ 
			facing = 0;
			keyHeld = FULL_KEY_PRESS;
			playerState =6;
			keyCode = -5;
		}
		else if (demoFrame == 80)
			demoFrame = 100;
	}
	else if (stage == 5) {
		if (demoFrame < 8){ 
			keyHeld = FULL_KEY_PRESS;
			playerState = 6;
			keyCode = 54;
		}
		else if (demoFrame == 8) 
			keyCode = 50;
		else if (demoFrame >= 21 && demoFrame < 31 || demoFrame >= 41 && demoFrame < 46){ 
			keyCode = 56;
			keyHeld = FULL_KEY_PRESS; 
		}
		else if (demoFrame == 31)
			keyCode = 54;
		else if (demoFrame == 56)
			demoFrame = 100;
	}
	
	// Any stage reaching 100, by counting or by the jumps above, loads that stage's text and moves
	// to S_PRESS_KEY. Stage 6 has no script and gets here only by counting.
	if (demoFrame >= 100){
		texts = null;
        loadText(2);
        state = S_PRESS_KEY;
	}
	
    level.drawSprite((short)(scrollX + playerScreenX), (short)(scrollY + playerScreenY),
            (byte) (playerSprite), (byte)0, facing); 
    g.setColor(0x000000);
    // Blanks a 24-pixel band at the bottom of the canvas. The clip is then reset to screenWidth by
    // screenHeight before the 16-pixel band is filled.
    g.fillRect(0, getHeight() - 24, getWidth(), 24);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, screenHeight - 16, screenWidth, 16);	
    demoFrame++;
    }

	public void drawDialogPage(Graphics g) {
        drawBackground(g);
		// messageFrames counts up once per repaint until it reaches 24, then wraps to 21, so it
		// cycles 21, 22, 23, 24 for as long as the page stays open.
		messageFrames = (messageFrames < 24) ? ++messageFrames : 21;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        g.setColor(0xffff00);
            for (byte i = 0; i < 6; i++){
				// Page dialogPage uses texts entries dialogPage*11 to dialogPage*11+10, so texts
				// needs at least dialogPage*11+11 entries.
				drawBitmapText(texts[i + dialogPage*11], 2, (5 + (9 * i)),
                    g, 0, 20);
				pageComplete = 0;
			}
		// Once past 20, the background is redrawn and all 11 lines are shown. pageComplete becomes 1
		// only here, so it stays 0 while just the first 6 lines are up.
		if(messageFrames > 20){
            drawBackground(g);
            for (byte i = 0; i < 11; i++){
                drawBitmapText(texts[i + dialogPage*11], 2, (5 + (9 * i)),
                        g, 0, 20);
			}
	        pageComplete = 1;
		}
		// Within the 21 to 24 cycle, 21 and 24 are divisible by 3, so "OK" appears on 22 and 23
		// only and blinks.
		if(messageFrames % 3 != 0 && messageFrames > 20){
			if (dialogPage <= 2){
				drawBitmapText("OK", 3, getHeight() - 7,
						g, 0, Graphics.TOP + Graphics.LEFT);
			}
			else{
				drawBitmapText("OK", getWidth() - 17, getHeight() - 7,
							g, 0, Graphics.TOP + Graphics.LEFT);
			}
		}
        if (dialogPage <= 2)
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
            if (cursor == i) {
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
        if ((currentTime - levelStartTime) / 1000L % 60L < 10L) {
            levelTime = (currentTime - levelStartTime) / 1000L / 60L + ":0"
                    + (currentTime - levelStartTime) / 1000L % 60L;
        } else {
            levelTime = (currentTime - levelStartTime) / 1000L / 60L + ":"
                    + (currentTime - levelStartTime) / 1000L % 60L;
        }
        // A negative levelScore (the time bonus) is raised to 0 before the level points are added,
        // so the score never drops from a negative time bonus.
        if (levelScore < 0) {
            levelScore = 0;
        }
        // The (short) cast wraps slayingBonus values above 32767. levelScore keeps the sum, so each
        // call adds on top of the previous one.
        levelScore += (short) slayingBonus + playerHealth + inventoryBonus;
        score += levelScore;
    }

    // Settles the score when the player gives up: the slaying and inventory bonuses are added as
    // updateScore adds them, without a time bonus.
    public void endGame() {
        score += (short) slayingBonus + inventoryBonus;
    }

    // Restores the default Hall of Fame entries
    public void resetHallOfFame() {
        try {
            // The default entries are written into the existing arrays in place, so both must keep
            // at least 5 slots.
            fameNames[0] = "Jon";
            fameNames[1] = "Sha";
            fameNames[2] = "Tom";
            fameNames[3] = "Jay";
            fameNames[4] = "Kal";
            fameScores[0] = 2500;
            fameScores[1] = 2000;
            fameScores[2] = 1500;
            fameScores[3] = 1000;
            fameScores[4] = 500;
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
        // Index 0 is sound, 1 is hints and 2 resets the Hall of Fame, matching the cursor values.
        menu[0] = (soundOn == 1) ? "Sound On" : "Sound Off";
        menu[1] = (hintsOn == 1) ? "Hints On" : "Hints Off";
		
		// Runs on every repaint of this screen, so the toggled values are passed on without a
		// separate confirm step.
		saveSettings();
		
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
					
        // Draw main menu
		for (byte i = 0; i < menu.length; i++) 
		{
			if (cursor == i) {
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

    public void drawInfoPage(Graphics g) {
    	// Any exception here ends the rest of this frame's drawing without notice.
    	try {
        drawBackground(g);
        g.setColor(0xffff00);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		if (state == S_ABOUT){
            if (page == 1)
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
            if (page >= 2)
                drawBitmapText("Menu", 3, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
			else {
				drawBitmapText("Next", 3, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
                drawBitmapText("Menu", getWidth() - 25, getHeight() - 7,
                    g, 0, Graphics.TOP + Graphics.LEFT);
            }
        }
        // The S_ABOUT flow shows pages 0 and 1, and the S_HELP flow shows pages 0 to 2. Page n
        // reads texts n*9 to n*9+8.
        if (((page < 2) && (state == S_ABOUT))
                || ((page < 3) && (state == S_HELP))) {
            for (byte i = 0; i < 9; i++){
                // Page 2 is left-aligned, with its first line raised to y 15. Other pages are
                // centred with 8-pixel spacing.
                if (page == 2){
                    if (i == 0)
                        drawBitmapText(texts[i + page * 9], 2, 15,
                                g, 0, 20);
                    else
						drawBitmapText(texts[i + page * 9], 2, 20 + (9 * i),
	                        g, 0, 20);
                }
                else
                	drawBitmapText(texts[i + page * 9], getWidth() >> 1, 20 + (8 * i),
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
                texts = new String[34];
                text = "Drusilla has captured~Oz, and is using him~as bait to lure~Buffy. She wants to~take on the famous~Vampire Slayer~from Sunnydale,~and destroy her once~and for all. Play as~Buffy as she hacks,~slashes and generally~kicks demon-butt, on~her way to rescue Oz!~~~~~~      Controls ~2/Up - Jump/Climb~8/Down - Crouch~4/Left - Move Left~6/Right - Move right~5/OK - Attack/Use~0 - Select weapon~Right soft key -~              Pause~";
            } else if (id == 0) {
                texts = new String[20];
                text = "Buffy,~The Vampire Slayer~v2.1.1~December 2004.~(TM) and (c) 2004.~Twentieth Century Fox~Film Corporation.~All rights reserved.~~Licensed and ~Distributed by~Acme Mobile Ltd~All rights reserved.~support@~acmemobile.example~www.acmemobile.example~~~~~~~~";
            } else if (id == 3) {
                texts = new String[45];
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
                // text leaves text empty, so texts holds 9 nulls.
                texts = new String[9];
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
					  texts[index] = line;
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

	public void paint(Graphics graphics) {
		try {
			this.level.g = graphics;
			switch (this.state) {
			case -2:
				this.drawExitConfirm(graphics);
				break;
			case -1:
				this.drawResetConfirm(graphics);
				break;
			case 0:
				this.drawIntro(graphics);
				break;
			case 1:
				this.drawLevelSelect(graphics);
				break;
			case 2: // Transition effect, then the continue prompt
				if (this.circleDiameter < 8) {
					++this.circleDiameter;
					this.drawCircles(graphics);
				} else {
					this.drawBackground(graphics);
					this.drawBitmapText("BUFFY: Danger's my", this.getWidth() / 2, this.getHeight() / 2 - 20, graphics, 0, 17);
					this.drawBitmapText("birthright!", this.getWidth() / 2, this.getHeight() / 2 - 8, graphics, 0, 17);
					this.drawBitmapText("Continue?", this.getWidth() / 2, this.getHeight() / 2 + 19, graphics, 0, 17);
					this.drawBitmapText("Yes", 3, this.getHeight() - 9, graphics, 0, 20);
					this.drawBitmapText("No", this.getWidth() - 20, this.getHeight() - 9, graphics, 0, 20);
					// Eight frames of circles are drawn, then circleDiameter stops at 9 while the
					// prompt shows.
					if (this.circleDiameter == 8) {
						++this.circleDiameter;
					}
				}
				break;
			case 3: // Loading
				this.drawBackground(graphics);
				graphics.setColor(255, 255, 255);
				graphics.setFont(Font.getFont(0, 0, 8));
				this.drawBitmapText("Loading...", this.getWidth() / 2, this.getHeight() / 2 - 5, graphics, 0, 17);
				if (stage == 5 && upgradeCollected == 1 && loadingTicks == 1) {
					this.saveSettings();
					this.resetGame();
					inventoryFromSave = 0;
					this.loadGame();
					// upgradeCollected is set back to 1 after loadGame and before saveGame, so the saved
					// data carries it.
					upgradeCollected = 1;
					this.saveGame();
					animFrame = 0;
					messageFrames = 0;
					inventoryBonus = inventoryBonus + 100;
					this.state = 1001;
					this.demoFrame = 0;
				}
				if ((loadingTicks & 0xFF) > 150) {
					loadingTicks = 2;
				} else {
					++loadingTicks;
				}
				break;
			case 4:
				try {
					this.drawNewOrResume(graphics);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				this.drawDialogPage(graphics);
				break;
			case 10:
				this.drawMenu(graphics);
				break;
			case 11: // Message screen
				this.drawBackground(graphics);
				graphics.setFont(Font.getFont(0, 0, 8));
				graphics.setColor(16776960);
				this.drawBitmapText("OK", 3, this.getHeight() - 7, graphics, 0, 20);
				this.levelStartTime = 0L;
				this.savedElapsedTime = 0L;
				this.pausedElapsedTime = 0L;
				currentTime = 0L;
				graphics.setColor(16777215);

				for (byte i = 0; i < texts.length; ++i) {
					this.drawBitmapText("" + texts[i], this.getWidth() / 2, 10 * (i + 1), graphics, 0, 17);
				}
				break;
			case 12:
				this.drawInfoPage(graphics);
				break;
			case 13:
				this.drawHallOfFame(graphics);
				break;
			case 14:
				this.drawOptions(graphics);
				break;
			case 15:
				this.drawInfoPage(graphics);
				break;
			case 55: // Slayer statistics
				// Case 11 zeroes currentTime, so the first paint here only runs updateScore and
				// the stats appear on the next paint.
				if (currentTime == 0L) {
					this.updateScore();
				} else {
					this.drawBackground(graphics);
					this.drawBitmapText("Slayer statistics", this.getWidth() / 2, 5, graphics, 1, 17);
					this.drawBitmapText("OK", 3, this.getHeight() - 7, graphics, 0, 20);
					this.drawBitmapText("Slaying bonus - " + slayingBonus, this.getWidth() / 2, 20, graphics, 0, 17);
					this.drawBitmapText("Level Time  - " + levelTime, this.getWidth() / 2, 35, graphics, 0, 17);
					this.drawBitmapText("Health Bonus  - " + playerHealth, this.getWidth() / 2, 50, graphics, 0, 17);
					this.drawBitmapText("Inventory Bonus -" + inventoryBonus, this.getWidth() / 2, 65, graphics, 0, 17);
					this.drawBitmapText("Score - " + score, this.getWidth() / 2, 80, graphics, 0, 17);
				}
				break;
			case 56:
				this.drawEnding(graphics, bossDefeated);
				break;
			case 77: // Name entry
				this.drawNameEntry(graphics);
				break;
			case 1000: // Sequence that can be skipped or paused
				this.updateGame();

				try {
					this.drawDemo(graphics);
					this.drawBitmapText("Skip", 3, this.getHeight() - 7, graphics, 0, 20);
					this.drawBitmapText("Pause", this.getWidth() - 30, this.getHeight() - 7, graphics, 0, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1001: // Main game
				try {
					// Key input is discarded during the first four frames of play.
					if (frameCounter < 4) {
						keyCode = 0;
						keyHeld = 0;
						playerState = 0;
					}

					if (hintsOn == 0) {
						hintPending = 0;
					}

					if (hintsOn == 1) {
						this.checkTriggers();
					}

					if (ready == 0 && !onPlatform) {
						this.updateGame();
					} else if (onPlatform) {
						if (playerState != 0) {
							this.updateGame();
						}
					} else {
						// A held direction key moves the view by 4 pixels
						if (keyHeld == 1) {
							// Left, right, down and up each accept KEY_NUM4, 6, 8 and 2, the
							// Canvas game action, or a negative device code.
							if (keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
								if (keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
									if (keyCode != -6 && keyCode != 56 && keyCode != this.getKeyCode(6)) {
										if (keyCode == -1 || keyCode == 50 || keyCode == this.getKeyCode(1)) {
											scrollY -= 4;
										}
									} else {
										scrollY += 4;
									}
								} else {
									scrollX += 4;
								}
							} else {
								scrollX -= 4;
							}
						}

						animFrame = 0;
					}

					this.drawPlayer(graphics);
					if (hintPending == 1 && hintsOn == 1) {
						this.drawMessageBox(graphics);
						++messageFrames;
						// The message box stays for 26 frames, then its flag is recorded in
						// hintsShown.
						if (messageFrames > 25) {
							hintPending = 0;
							hintsShown[hintIndex] = 1;
							messageFrames = 0;
						}
					}

					// The counter restarts at 4, not 0, so the first-four-frame input clearing
					// above happens only on entry to the game.
					if (frameCounter > 50) {
						frameCounter = 4;
					} else {
						++frameCounter;
					}

					graphics.setFont(Font.getFont(0, 0, 8));
					graphics.setColor(255, 255, 255);
				} catch (Exception e) {
					;
				}
				break;
			case 2001:
				// In this state key presses are dropped.
				if (keyCode > 0) {
					keyCode = 0;
					playerState = 0;
				}
				break;
			}

			// The ammo counts are copied on every paint, whatever the state.
			savedAmmo0 = this.ammo[0];
			savedAmmo1 = this.ammo[1];
		} catch (Exception e) {
			;
		}

	}

	public void drawShot(short shotX, short shotY, short shotFrame) {
		// flip alternates between 0 and 4 on every call, so the shot switches mirroring and side
		// each frame.
		flip = (byte) (flip == 0 ? 4 : 0);
		if (flip == 0) {
			this.level.drawSprite((short) (shotX - 6), (short) (shotY - 10), (byte) 87, (byte) 2, flip);
		} else {
			this.level.drawSprite((short) (shotX + 6), (short) (shotY - 10), (byte) 87, (byte) 2, flip);
		}

	}

	public void drawNameEntry(Graphics graphics) {
		int width = this.getWidth();
		int height = this.getHeight();
		graphics.setColor(68, 0, 0);
		graphics.fillRect(0, 0, width, height);
		Font font = Font.getFont(32, 0, 8);
		graphics.setColor(255, 255, 255);
		graphics.setFont(font);
		this.drawBitmapText("Please enter your", width / 2, height / 2 - 35, graphics, 0, 17);
		this.drawBitmapText("Name :", width / 2, height / 2 - 20, graphics, 0, 17);
		this.drawBitmapText("* - clear", width / 2, height - 20, graphics, 0, 17);
		this.drawBitmapText("Save", 3, height - 7, graphics, 0, 20);
		if (nameInput.length() < 3) {
			this.drawBitmapText(nameInput + this.currentChar, 54, height / 2 + 12, graphics, 0, 20);
		} else {
			this.drawBitmapText(nameInput, 54, height / 2 + 12, graphics, 0, 20);
		}

		byte textWidth = (byte) font.stringWidth(nameInput);
		// The cursor blinks once a second and only while fewer than three characters are entered.
		// Its x of width + 54 follows the text drawn at 54.
		if (nameInput.length() < 3 && System.currentTimeMillis() / 1000L % 2L == 0L) {
			graphics.fillRect(textWidth + 34 + 20, height / 2 + 24, 8, 2);
		}

		graphics.setColor(50, 72, 184);
		graphics.drawRect(30, height / 2 + 12 - 5, 65, 20);
		// A pending character is committed two seconds after the last key press
		if (System.currentTimeMillis() / 1000L - this.lastKeyTime / 1000L == 2L && this.currentChar != ' ' && nameInput.length() < 3) {
			this.nameComplete = true;
			nameInput = nameInput + this.currentChar;
			this.lastLetterKey = 999;
			// A space marks that no character is pending.
			this.currentChar = 32;
			this.lastKeyTime = System.currentTimeMillis();
			this.tapCount = 0;
		} else if (nameInput.length() >= 3) {
			this.nameComplete = true;
		} else if (this.currentChar != ' ') {
			this.nameComplete = false;
		}

	}

	public void drawPlayer(Graphics graphics) {
		try {
			this.level.g = graphics;
			this.level.renderMap(scrollX, scrollY);
			// drawOrder 0 draws objects under the player and 1 draws them over it.
			if (drawOrder == 0) {
				this.drawObjects(graphics);
			}

			if (playerShotActive == 1) {
				this.level.drawSprite((short) (scrollX + playerShotOffsetX + playerScreenX), playerShotY, (byte) playerShotSprite, (byte) 2, playerShotDirection);
				playerShotOffsetX += playerShotDirection == 0 ? 5 : -5;
				// The missile's tile index is row times map width plus column, in 8-pixel tiles;
				// the top bit is masked off. For example, playerShotY 40, x 100 and map width 64 give
				// 5 * 64 + 12 = 332.
				short tile = (short) (TileRenderer.map[playerShotY / 8 * this.level.mapWidth + (scrollX + playerShotOffsetX + playerScreenX) / 8] & 0x7fff);
				// The missile ends when it is more than 150 pixels ahead or 22 behind, or when it
				// meets a tile of 468 or more other than 504, 505 or 509. Outside stage 6 it also
				// ends on overlapping the objects entry at leverIndex while that entry's fourth
				// field is 0.
				if (playerShotOffsetX + playerScreenX > 150 || playerShotOffsetX + playerScreenX < -22 || tile >= 468 && tile != 505 && tile != 504 && tile != 509
						|| stage != 6 && this.collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite,
								this.objects[leverIndex][1], this.objects[leverIndex][2], 122) == 1 && this.objects[leverIndex][3] == 0) {
					playerShotActive = 0;
					playerShotOffsetX = 0;
					playerShotY = 0;
				}
			}

			// States 17 and 29 draw the player only on odd frames, which makes it flicker.
			if (playerBitten == 0 && (playerState != 29 && playerState != 17 || animFrame % 2 != 0)) {
				// While dying, the player flickers for eight frames and is then hidden. drawOrder
				// is reset at frame 13.
				if (playerState == 18 && animFrame < 8) {
					if (animFrame % 2 == 0) {
						this.level.drawSprite((short) (scrollX + playerScreenX), (short) (scrollY + playerScreenY), (byte) playerSprite, (byte) 0, facing);
					}
				} else if (playerState == 18 && animFrame == 13) {
					drawOrder = 0;
				} else if (playerState != 18) {
					this.level.drawSprite((short) (scrollX + playerScreenX), (short) (scrollY + playerScreenY), (byte) playerSprite, (byte) 0, facing);
				}
			}

			if (playerState == 18) {
				try {
					if (soundOn == 1) {
						this.sound.playDie();
					}
				} catch (Exception e) {
					;
				}

				// The height grows with the square of animFrame, so the shot rises faster each
				// frame. For example, animFrame 4 gives 4 * 6 / 2 + 5 = 17 pixels above the
				// player.
				this.drawShot((short) (scrollX + playerScreenX), (short) (scrollY + playerScreenY - animFrame * (animFrame + 2) / 2 - 5), (short) (animFrame % 3));
				if (animFrame > 0) {
					this.level.drawSprite((short) (scrollX + playerScreenX - (animFrame % 4 > 1 ? -4 : 6)), (short) (scrollY + playerScreenY - animFrame * (animFrame + 2) / 2 - 15), (byte) 41, (byte) 2, (byte) (animFrame % 2 == 0 ? 0 : 4));
				}
			}

			if (drawOrder == 1) {
				this.drawObjects(graphics);
			}

			// The clip is reset here because sprite drawing may have narrowed it.
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			this.drawHud(graphics);
		} catch (Exception e) {
			;
		}
	}

	public void drawHud(Graphics graphics) {
		if (stage == 4 && scrollX + playerScreenX > 197 && scrollX + playerScreenX < 448 && playerScreenY + scrollY > 226) {
			graphics.setClip(0, 0, 128, 128);
			graphics.setColor(0);
			graphics.fillRect(0, 105, this.getWidth(), 40);
		}

		int i;
		for (i = 5; i > 0; --i) {
			if (itemVisible[i] == 1) {
				// Slots 1 to 5 are drawn, and slot 0 never is. The inventory image is a strip of
				// 15-pixel cells, so an offset of -15 * i selects cell i.
				graphics.setClip(this.itemX[i] - this.level.cameraX - 8, this.itemY[i] - this.level.cameraY, 14, 13);
				graphics.drawImage(inventoryImage, this.itemX[i] - 15 * i - this.level.cameraX - 8, this.itemY[i] - this.level.cameraY, 20);
			}
		}

		graphics.setClip(0, 0, 128, 128);
		// Every translate is undone later in this method (7,-2 by -7,2 and 0,6 by 0,-6), so later
		// drawing starts at the origin.
		graphics.translate(0, 6);
		graphics.setColor(0);
		graphics.setColor(255, 255, 255);
		graphics.setColor(0);
		graphics.fillArc(93, 92, 17, 17, 0, 360);
		graphics.setColor(255, 0, 0);
		graphics.drawArc(93, 92, 17, 17, 0, 360);
		graphics.setClip(0, 93, 16, 13);
		// -75 selects cell 5 of the 15-pixel strip.
		graphics.drawImage(inventoryImage, -75, 94, 20);
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		// Health of zero or less forces the death state 18.
		if (playerHealth <= 0) {
			playerState = 18;
		}

		// One pip is drawn per full 10 health, 3 pixels apart. For example, 45 gives 4 pips.
		for (i = 0; i < playerHealth / 10; ++i) {
			graphics.fillRect(16 + i * 3, 101, 2, 3);
		}

		// Health from 1 to 9 still shows one pip.
		if (playerHealth > 0 && playerHealth < 10) {
			graphics.fillRect(16, 101, 2, 3);
		}

		graphics.drawRect(14, 99, 32, 6);
		graphics.setColor(255, 255, 255);
		graphics.setFont(Font.getFont(0, 0, 8));
		if (selectedWeapon == 1) {
			this.drawBitmapText("" + this.ammo[0], 112, 99, graphics, 0, 20);
		} else if (selectedWeapon == 2) {
			this.drawBitmapText("" + this.ammo[1], 112, 99, graphics, 0, 20);
		}

		graphics.translate(7, -2);
		if (keyParts >= 1) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(this.screenWidth / 2 - 12, 88, 19, 23);
			graphics.setColor(255, 0, 0);
			graphics.drawRect(this.screenWidth / 2 - 12, 88, 19, 23);
			graphics.setClip(54, 91, 8, 10);
			graphics.drawImage(this.level.sprites[2], 0 - this.screenWidth / 2 - 7, 28, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		if (keyParts >= 2) {
			graphics.setClip(60, 91, 10, 10);
			graphics.drawImage(this.level.sprites[3], 0 - this.screenWidth / 2 + 113, 28, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		if (keyParts >= 3) {
			graphics.setClip(54, 99, 8, 10);
			graphics.drawImage(this.level.sprites[2], 0 - this.screenWidth / 2 + 2, 38, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		if (keyParts >= 4) {
			graphics.setClip(62, 99, 10, 10);
			graphics.drawImage(this.level.sprites[3], 0 - this.screenWidth / 2 + 104, 38, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		graphics.translate(-7, 2);
		graphics.drawImage(hudImage, this.getWidth() / 2 + 16, 96, 20);
		graphics.setClip(96, 94, 13, 13);
		// selectedWeapon selects the strip cell, the same way as the slots.
		graphics.drawImage(inventoryImage, 94 - 15 * selectedWeapon, 94, 20);
		graphics.setClip(0, 0, 128, 128);
		if (hasKey == 1) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(48, 95, 9, 13);
			graphics.setColor(255, 0, 0);
			graphics.drawRect(48, 95, 9, 13);
			graphics.setClip(50, 98, 7, 9);
			// -15 selects cell 1.
			graphics.drawImage(inventoryImage, -15, 95, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		graphics.translate(0, -6);
	}

	public void resolveTileCollision() {
		int found = 0;
		// Only the facings 0 and 4 are handled; any other facing returns unchanged.
		if (facing != 0 && facing != 4) {
			return;
		}

		// The ledge search runs only when the tile 16 pixels above is below 468 or at least 504,
		// and is not 81. Otherwise the head is blocked and the player drops to state 2.
		if ((this.tileAt((byte) 0, (byte) -16) < 468 || this.tileAt((byte) 0, (byte) -16) >= 504) && this.tileAt((byte) 0, (byte) -16) != 81) {
			// Look for a ledge tile to grab in front of the player
			for (byte row = 0; row < 3; ++row) {
				for (byte col = 0; col < 2; ++col) {
					if ((facing != 0 || this.tileAt((byte) (8 * col), (byte) (-row * 8)) != 482) && (facing != 0 || this.tileAt((byte) (8 * col), (byte) (-row * 8)) != 487) && (facing != 0 || this.tileAt((byte) (8 * col), (byte) (-row * 8)) != 501)
							&& (facing != 4 || this.tileAt((byte) (-8 * col), (byte) (-row * 8)) != 484) && (facing != 4 || this.tileAt((byte) (-8 * col), (byte) (-row * 8)) != 495)
							&& (facing != 4 || this.tileAt((byte) (-8 * col), (byte) (-row * 8)) != 493)
							|| this.tileAt((byte) 0, (byte) -16) >= 468 || this.tileAt((byte) -8, (byte) -16) == 434 || this.tileAt((byte) -8, (byte) -8) == 434) {
						continue;
					}

					scrollMode = 0;
					if (facing == 4 && playerScreenX < this.screenWidth * 2 / 3) {
						scrollMode = 1;
					} else if (facing == 0 && playerScreenX > this.screenWidth / 3) {
						scrollMode = 2;
					}

					// A grab sets state 21 and stops the search for this call.
					playerState = 21;
					keyHeld = 0;
					animFrame = 0;
					mapCellIndex = 0;

					try {
						if (facing == 0) {
							mapCellIndex = (short) ((playerScreenY + scrollY + -8 * row) / 8 * this.level.mapWidth + (playerScreenX + scrollX + col * 8) / 8);
						} else {
							mapCellIndex = (short) ((playerScreenY + scrollY + -8 * row) / 8 * this.level.mapWidth + (playerScreenX + scrollX + col * -8) / 8 + 1);
						}
					} catch (Exception e) {
						;
					}

					// Snap the view to the grabbed tile
					scrollX = (short) (mapCellIndex % this.level.mapWidth * 8 - playerScreenX);
					// mapCellIndex is a tile index, so modulo and division by map width give column and
					// row. With width 64, index 330 is column 10 (x 80) and row 5 (y 40). The
					// extra 18 places the player below the grabbed tile.
					scrollY = (short) (mapCellIndex / this.level.mapWidth * 8 - playerScreenY + 8 + 10);
					scrollX += (facing == 0 ? -2 : 4);
					found = 1;
					break;
				}

				if (found == 1) {
					break;
				}
			}
		} else {
			scrollMode = 3;
			damaged = 0;
			fallTicks = 0;
			playerState = 2;
		}

		// The player steps up 8 pixels when the tile below is 480 or more, or is 434. This does
		// not happen near tiles 504 to 506, after a grab, or while dying.
		if (playerState != 21 && (this.tileAt((byte) 0, (byte) 8) >= 480 || this.tileAt((byte) 0, (byte) 8) == 434) && this.tileAt((byte) 0, (byte) 0) != 505 && this.tileAt((byte) 0, (byte) 16) != 505 && this.tileAt((byte) 0, (byte) 8) != 505 && this.tileAt((byte) 0, (byte) 8) != 506
				&& this.tileAt((byte) 0, (byte) 0) != 504 && (this.tileAt((byte) 8, (byte) 0) != 504 || this.tileAt((byte) -8, (byte) 0) != 504)
				&& playerState != 18) {
			scrollY = (short) (scrollY - 8);
			if (this.tileAt((byte) 0, (byte) 0) != 505) {
				playerState = 0;
			}

			animFrame = 0;
		}

	}

   /**
    * Advances the player by one tick. The world position is always offset plus scroll on each
    * axis. Moving offset and scroll by equal and opposite amounts pans the camera without moving
    * the player in the world. facing is 0 when the player moves toward larger scrollX and 4 toward
    * smaller, and every tileAt probe mirrors its x offset by it.
    */
   public void updateGame() {
      // While playerSeized is 1 the whole tick is skipped, so no state, camera or blink change
      // happens.
      if(playerSeized == 1) {
         return;
      }
      // Clears a pending fall once the player is on a platform and no longer in state 2.
      if(onPlatform && playerState != 2 && scrollMode == 3) {
         scrollMode = 0;
         playerState = 0;
         animFrame = 0;
         onPlatform = false;
      }

      // Only 0 and 4 are valid facings; any other value is replaced by the last saved one.
      if(facing != 0 && facing != 4) {
         facing = savedFacing;
      }

      // After a blink starts, blinkPhase toggles on each of the next 10 ticks, then stays 0 until
      // blinkTimer is reset.
      if(blinkTimer >= 10) {
    	  blinkPhase = 0;
      }
      else {
    	  blinkPhase = (byte) (1 - blinkPhase);
    	  ++blinkTimer;
      }

      // Standing on tile codes 468 to 479 pushes the player 2 pixels per tick against the facing
      // direction.
      if(tileAt((byte)0, (byte)0) >= 468 && tileAt((byte)0, (byte)0) < 480) {
         scrollX += (facing == 0? -2 : 2);
      }

      // Pans the camera down by speed / 2 per tick (2 with speed 4) while the world y stays fixed.
      // It stops at two thirds of the screen height less 20, e.g. 320 - 106 - 20 = 194 for a
      // height of 320.
      if(playerScreenY <= screenHeight - screenHeight / 3 - 20 && !onPlatform && playerState != 25 && playerState != 28 && demoMode != 1) {
         playerScreenY += speed / 2;
         scrollY -= speed / 2;
      }

      // scrollMode 1 and 2 pan the camera by speed per tick until the player sits at two thirds or
      // one third of the width. With width 240 those limits are 160 and 80.
      if(scrollMode == 1 && level.cameraX > 0 && scrollX > 0) {
         scrollX -= speed;
         playerScreenX += speed;
         if(playerScreenX > screenWidth *2 / 3) {
            scrollMode = 0;
         }
      } else if(scrollMode == 2) {
         scrollX += speed;
         playerScreenX -= speed;
         if(playerScreenX < screenWidth / 3) {
            scrollMode = 0;
         }
      } else if(scrollMode == 3) {
         // Only falling (scrollMode 3) can be cancelled by onPlatform, unless keyCode is 1.
         if(onPlatform && keyCode != 1) {
            playerState = 0;
            animFrame = 0;
            scrollMode = 0;
         } else {
            if(tileAt((byte)0, (byte)16) < 468) {
               // Falls speed * 3 / 2 pixels per tick, 6 with speed 4, while the tile 16 below is
               // under 468.
               scrollY += speed * 3 / 2;
            }

            if(tileAt((byte)0, (byte)16) < 468 && tileAt((byte)0, (byte)16) != 505 && damaged == 0) {
               if(playerState != 3) {
                  keyHeld = 0;
                  keyCode = 0;
               }
            } else if(tileAt((byte)0, (byte)0) == 505 && playerState != 2 && playerState != 0) {
               playerState = 24;
               animFrame = 0;
               keyHeld = 0;
               scrollMode = 0;
               mapCellIndex = 0;

               // If this throws, mapCellIndex keeps 0 and the snap below lands on the first map cell.
               try {
                  // Cell index is (world y / 8) * mapWidth + world x / 8. For example, y 100, x 50
                  // and mapWidth 128 give 12 * 128 + 6 = 1542.
                  mapCellIndex = (short)((playerScreenY + scrollY) / 8 * level.mapWidth + (playerScreenX + scrollX) / 8);
               } catch (Exception e) {
                  ;
               }

               // Snaps the world x to the left edge of that cell: 1542 % 128 * 8 = 48, so scrollX
               // becomes 48 - playerScreenX.
               scrollX = (short)(mapCellIndex % level.mapWidth * 8 - playerScreenX);
               scrollY = (short)(mapCellIndex / level.mapWidth * 8 - playerScreenY);
               // Snaps the world y down to a multiple of 16, then 4 above it. For example, a world
               // y of 37 becomes 32 - 4 = 28.
               scrollY = (short)((scrollY + playerScreenY) / 16 * 16 - playerScreenY - 4);
               scrollY += (facing == 0?0:8);
            } else if(tileAt((byte)0, (byte)16) >= 468 && tileAt((byte)0, (byte)16) < 480 && playerState != 24) {
               damaged =1;
            }

            animFrame = 1;
            // Landing on a tile of 480 or more (other than 505 and 506), or on 434, ends the fall.
            // fallTicks counts fall ticks: a fall of 7 or more ticks costs 10 playerHealth and knocks
            // the player back 8 pixels.
            if((tileAt((byte)0, (byte)16) >= 480 && tileAt((byte)0, (byte)16) != 505 && tileAt((byte)0, (byte)16) != 506 || tileAt((byte)0, (byte)16) == 434)) {
               scrollMode = 0;
               if(fallTicks >= 7) {
                  playerHealth -= 10;
                  scrollX += (facing == 0?8:-8);
                  playerState = 29;
               } else {
                  playerState = 19;
               }

               keyHeld = 0;
               animFrame = 0;
            } else {
               // Collision is resolved only from the fourth fall tick on.
               if(fallTicks >= 3) {
                  resolveTileCollision();
               }

               ++fallTicks;
            }
         }
      } else if(scrollMode == 4) {
         if(playerScreenY <= screenHeight - screenHeight / 3 - 10) {
            playerScreenY += speed / 2;
            scrollY -= speed / 2;
         }

         if(playerScreenX <= screenWidth / 2 - speed / 2 - 2) {
            scrollX -= speed / 2;
            playerScreenX += speed / 2;
         } else if(playerScreenX >= screenWidth / 2 - speed / 2 + 2) {
            scrollX += speed / 2;
            playerScreenX -= speed / 2;
         }
      } else if((playerState == 3 || playerState == 24 || playerState == 25 || onPlatform) && (playerScreenX < screenWidth / 2 - speed / 2 || playerScreenX > screenWidth / 2 + speed / 2)) {
         if(playerScreenX <= screenWidth / 2 - speed / 2) {
            scrollX -= speed / 2;
            playerScreenX += speed / 2;
         } else {
            scrollX += speed / 2;
            playerScreenX -= speed / 2;
         }
      }

      // Any exception from here on, including an out-of-range stateSprites lookup, silently ends
      // the tick with the changes made so far.
      try {
         if((tileAt((byte)0, (byte)16) == 508 || tileAt((byte)0, (byte)16) == 507 || tileAt((byte)0, (byte)8) == 508 || tileAt((byte)0, (byte)8) == 507 || tileAt((byte)0, (byte)0) == 507) && playerState != 18) {
            scrollMode = 0;
            playerState = 18;
            animFrame = 0;
         }

         try {
            // Exit tiles only react to num-pad 5 (53) or the key mapped to game action FIRE (8).
            if((tileAt((byte)0, (byte)0) == 295 || tileAt((byte)0, (byte)0) == 340 || tileAt((byte)0, (byte)0) == 296 || tileAt((byte)0, (byte)0) == 326 || tileAt((byte)0, (byte)0) == 403 || tileAt((byte)0, (byte)0) == 147) && (keyCode == 53 || keyCode == this.getKeyCode(8))) {
               // On stage 1 the first exit attempt raises hint 7 (hintPending) instead of leaving,
               // until hintsShown[7] is set.
               if(stage == 1 && this.objects[0][4] == 1 && hintsShown[7] == 0) {
                  hintIndex = 7;
                  hintPending = 1;
               } else if(stage != 5 && this.objects[0][4] == 0 || stage == 5) {
                  // Stage 5 can only be left when keyParts is 4, upgradeCollected is 0 and playerBitten
                  // is 0. The game is saved before stage is incremented, and the text is cleared
                  // before chapter 2 is loaded.
                  if(stage == 5 && keyParts == 4 && upgradeCollected == 0 && playerBitten == 0) {
                     playerState = 0;
                     animFrame = 0;
                     playerShotActive = 0;
                     playerShotOffsetX = 0;
                     playerShotY = 0;
                     this.saveGame();
                     ++stage;
                     texts = null;
                     this.loadText(2);
                     state = 11;
                     keyHeld = 0;
                  } else if(stage != 5) {
                     playerState = 0;
                     animFrame = 0;
                     playerShotActive = 0;
                     playerShotOffsetX = 0;
                     playerShotY = 0;
                     currentTime = System.currentTimeMillis();
                     // Time bonus is 500 minus whole seconds since levelStartTime. For example, 120 s
                     // gives 380; anything past 500 s is clamped to 0 below.
                     levelScore = (short)(int)(500L - (currentTime - levelStartTime) / 1000L);
                     if(levelScore < 0) {
                        levelScore = 0;
                     }

                     this.updateScore();

                     try {
                        if(soundOn == 1) {
                           sound.playLevelOver();
                        }
                     } catch (Exception e) {
                        ;
                     }

                     state = 55;
                  }
               }
            }
         } catch (Exception e) {
            ;
         }

         // Entering tile 504 snaps the player to its cell and starts state 3. The -16 and -22
         // probes for 81 keep this from triggering under a tile 81.
         if(tileAt((byte)0, (byte)0) == 504 && playerState != 3 && tileAt((byte)0, (byte)0) != 105 && tileAt((byte)0, (byte)-16) != 81 || tileAt((byte)0, (byte)0) == 504 && playerState == 20 && tileAt((byte)0, (byte)0) != 105 && tileAt((byte)0, (byte)-22) != 81) {
            mapCellIndex = 0;

            try {
               mapCellIndex = (short)((playerScreenY + scrollY) / 8 * level.mapWidth + (playerScreenX + scrollX) / 8);
            } catch (Exception e) {
               ;
            }

            scrollY = (short)(mapCellIndex / level.mapWidth * 8 - playerScreenY);
            scrollX = (short)(mapCellIndex % level.mapWidth * 8 - playerScreenX);
            // Centres the sprite in the cell: 5 pixels in when facing 0, 2 when facing 4.
            scrollX += (facing == 0?5:2);
            if(tileAt((byte)0, (byte)0) != 504) {
               scrollX += (playerState == 20 && facing == 0?-8:0);
            }

            playerState = 3;
            animFrame = 0;
            keyHeld = 0;
            scrollMode = 0;
            playerSprite = (short)stateSprites[playerState][animFrame];
         }

         // Only jumping or falling states (4, 2, 20, 5) catch onto tile 505, and not when tile 465
         // is just above.
         if((tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)-8) == 505 || tileAt((byte)0, (byte)8) == 505) && tileAt((byte)0, (byte)-8) != 465 && (playerState == 4 || playerState == 2 || playerState == 20 || playerState == 5)) {
            playerState = 24;
            animFrame = 0;
            scrollMode = 0;
            keyHeld = 0;
            mapCellIndex = 0;

            try {
               mapCellIndex = (short)((playerScreenY + scrollY) / 8 * level.mapWidth + (playerScreenX + scrollX) / 8);
            } catch (Exception e) {
               ;
            }

            scrollX = (short)(mapCellIndex % level.mapWidth * 8 - playerScreenX);
            scrollY = (short)(mapCellIndex / level.mapWidth * 8 - playerScreenY);
            scrollX += facing == 0?(short)8:(short)-2;
         }

         // Shared loop counter for cases 14, 19 and 29.
         byte i;
         if(playerState != 27 && playerState != 28 && playerState != 25 && playerState != 0) {
            // Scans rows 0 and -8 for tile 506. It checks 2 columns ahead when facing 0 (0, 8) and
            // 3 when facing 4 (0, -8, -16); the first hit wins and stops both loops.
            for(byte row = 0; row < 2; ++row) {
               int notFound = 1;
               for(byte step = 0; step < (facing == 0?2:3); ++step) {
                  if(tileAt((byte)((facing == 0?8:-8) * step), (byte)(-row * 8)) == 506) {
                     playerState = 25;
                     hitFlag = 0;
                     // -1 so the first advance in case 25 lands on frame 0.
                     animFrame = -1;
                     keyHeld = 0;
                     keyCode = 0;
                     scrollMode = 0;

                     try {
                        if(facing == 0) {
                           mapCellIndex = (short)((playerScreenY + scrollY + -8 * row) / 8 * level.mapWidth + (playerScreenX + scrollX + step * 8) / 8);
                        } else {
                           mapCellIndex = (short)((playerScreenY + scrollY + -8 * row) / 8 * level.mapWidth + (playerScreenX + scrollX + step * -8) / 8);
                        }
                     } catch (Exception e) {
                        ;
                     }

                     scrollX = (short)(mapCellIndex % level.mapWidth * 8 - playerScreenX);
                     // Places the player 18 pixels below the grabbed cell, then nudges it by
                     // facing below.
                     scrollY = (short)(mapCellIndex / level.mapWidth * 8 - playerScreenY + 18);
                     if(facing == 4) {
                        scrollX += 10;
                        scrollY += 2;
                     } else {
                        scrollX -= 3;
                        scrollY += 2;
                     }

                     savedFacing = facing;
                     notFound = 0;
                     break;
                  }
               }

               if(notFound == 0) {
                  break;
               }
            }
         }

         // Starts a fall from ground states when nothing of 480 or more is 16 pixels below. Tile
         // 434 does not cause the fall while blinkState is 1.
         if((playerState == 0 || playerState == 1 || playerState == 14 || playerState == 7 || playerState == 6) && tileAt((byte)0, (byte)16) < 480 || playerState == 21 && tileAt((byte)(facing == 0?8:-8), (byte)-16) < 480 && tileAt((byte)(facing == 0?8:-8), (byte)-16) != 35) {
            if((tileAt((byte)0, (byte)16) == 434 || tileAt((byte)(facing == 0?8:-8), (byte)16) == 434) && blinkState == 1) {
               ;
            } else if(playerState != 26 && !onPlatform) {
               scrollMode = 3;
               fallTicks = 0;
               playerState = 2;
               animFrame = 1;
            }
         }

         // Tiles 468 to 479 beside or just under the front stop walking; jumping states drop
         // straight into a fall instead.
         if(playerState != 21 && playerState != 22 && playerState != 23 && playerState != 18 && playerState != 24 && playerState != 26 && ((tileAt((byte)(facing == 0?8:-8), (byte)-8) >= 468 && tileAt((byte)(facing == 0?8:-8), (byte)-8) < 480 || tileAt((byte)(facing == 0?8:-8), (byte)-16) >= 468 && tileAt((byte)(facing == 0?8:-8), (byte)-16) < 480) && playerState != 14 && playerState != 7 || tileAt((byte)(facing == 0?8:-8), (byte)8) >= 468 && tileAt((byte)(facing == 0?8:-8), (byte)8) < 480)) {
            if(playerState != 4 && playerState != 5 && playerState != 20) {
               if(playerState == 7) {
                  playerState = 14;
               } else if(playerState != 3 && playerState != 24 && playerState != 18 && tileAt((byte)0, (byte)16) >= 480 || tileAt((byte)0, (byte)16) == 434) {
                  playerState = 0;
               }
            } else {
               scrollMode = 3;
               damaged = 0;
               fallTicks = 0;
               playerState = 2;
               animFrame = 1;
            }

            animFrame = 1;
            keyHeld = 0;
         }

         // Every case must leave animFrame inside stateSprites[playerState], because playerSprite is
         // read from it after the switch. Advances written with ": 0" wrap and loop; those with ":
         // animFrame" clamp on the last frame.
         switch(playerState) {
         case 0:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);

            try {
               mapCellIndex = (short)((playerScreenY + scrollY + 16) / 8 * level.mapWidth + (playerScreenX + scrollX) / 8);
            } catch (Exception e) {
               ;
            }

            scrollY = (short)(mapCellIndex / level.mapWidth * 8 - playerScreenY - 14);
            break;
         case 1:
            // Keys are matched three ways: device code, num-pad digit (52 is 4, 54 is 6, 50 is 2,
            // 56 is 8), and the key mapped to game action LEFT (2), RIGHT (5), UP (1) or DOWN (6).
            if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
               if(keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
                  break;
               }

               if(collided) {
                  return;
               }

               // Turning only flips facing and starts a camera pan; the step happens on a later
               // tick.
               if(facing != 0) {
                  facing = 0;
                  scrollMode = 2;
                  break;
               }

               // A gap ahead (under 480) ends the walk, unless it is tile 434 with a 503 further
               // ahead.
               if(tileAt((byte)8, (byte)18) < 480 && (tileAt((byte)8, (byte)18) != 434 || tileAt((byte)12, (byte)0) == 503)) {
                  playerState = 0;
                  animFrame = 0;
                  break;
               }

               animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
               // Holding the key through a full cycle moves to state 6; releasing it stops on an
               // even frame.
               if(keyHeld == 1 && animFrame == 0) {
                  playerState = 6;
               } else if(keyHeld == 0 && animFrame % 2 == 0) {
                  playerState = 0;
               }

               scrollX = (short)(scrollX + speed);
               break;
            }

            if(collided) {
               return;
            }

            if(facing != 4) {
               facing = 4;
               scrollMode = 1;
               break;
            }

            if(tileAt((byte)-8, (byte)18) < 480 && (tileAt((byte)-8, (byte)18) != 434 || tileAt((byte)12, (byte)0) == 503)) {
               playerState = 0;
               animFrame = 0;
               break;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            if(keyHeld == 1 && animFrame == 0) {
               playerState = 6;
            } else if(keyHeld == 0 && animFrame % 2 == 0) {
               playerState = 0;
            }

            scrollX = (short)(scrollX - speed);
            break;
         case 2:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            break;
         case 3:
            try {
               // Ladder states sleep in the game thread to slow their animation.
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            // UP with keyHeld climbs, DOWN with keyHeld descends, and LEFT or RIGHT with keyHeld
            // jumps off sideways into state 20.
            if(keyCode != -1 && keyCode != 50 && keyCode != this.getKeyCode(1) || keyHeld != 1) {
               if(keyCode != -6 && keyCode != 56 && keyCode != this.getKeyCode(6) || keyHeld != 1) {
                  if((keyCode == -2 || keyCode == 52 || keyCode == this.getKeyCode(2) || keyCode == -5 || keyCode == 54 || keyCode == this.getKeyCode(5)) && keyHeld == 1) {
                     playerState = 20;
                     if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
                        facing = 0;
                     } else {
                        facing = 4;
                     }

                     scrollX = (short)(scrollX + (facing == 0?8:-8));
                     animFrame = 0;
                  }
                  break;
               }

               // climbing down while the ladder continues below
               if(tileAt((byte)0, (byte)(speed * 3)) == 504) {
                  if(keyHeld == 1) {
                     // Climb frames cycle 0 to 5, and only frames 1 and 4 move by speed * 2. That
                     // is 16 pixels per six ticks with speed 4.
                     if(animFrame == 0) {
                        animFrame = 1;
                     } else if(animFrame == 1) {
                        animFrame = 2;
                     } else if(animFrame == 2) {
                        animFrame = 3;
                     } else if(animFrame == 3) {
                        animFrame = 4;
                     } else if(animFrame == 4) {
                        animFrame = 5;
                     } else if(animFrame == 5) {
                        animFrame = 0;
                     }

                     if(animFrame == 1 || animFrame == 4) {
                        scrollY += speed * 2;
                     }
                  }
                  break;
               }

               // No ladder below any more: shifts 8 pixels and starts a fall.
               scrollX = (short)(scrollX + 8);
               scrollMode = 3;
               damaged = 0;
               fallTicks = 0;
               playerState = 2;
               animFrame = 1;
               break;
            }

            // Climbing up stops (keyHeld cleared) once the tile speed * 3 above is no longer 504.
            if(tileAt((byte)0, (byte)0) == 504 && tileAt((byte)0, (byte)-22) != 81) {
               if(tileAt((byte)0, (byte)(-speed * 3)) == 504) {
                  if(animFrame == 0) {
                     animFrame = 1;
                  } else if(animFrame == 1) {
                     animFrame = 2;
                  } else if(animFrame == 2) {
                     animFrame = 3;
                  } else if(animFrame == 3) {
                     animFrame = 4;
                  } else if(animFrame == 4) {
                     animFrame = 5;
                  } else if(animFrame == 5) {
                     animFrame = 0;
                  }

                  if(animFrame == 1 || animFrame == 4) {
                     scrollY -= speed * 2;
                  }
                  break;
               } else {
                  keyHeld = 0;
                  break;
               }
            } else {
               if(tileAt((byte)0, (byte)-22) == 81 && animFrame != 0) {
                  animFrame = 0;
                  scrollY -= 2;
               }
               break;
            }
         case 4:
            if(collided) {
               return;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            // Jump arc: rises speed / 2 per tick for the first half of the sequence and falls
            // speed per tick after.
            scrollY += (animFrame <= stateSprites[playerState].length / 2?-speed / 2:speed);
            // Past scrollX 860 the map stops scrolling and the player's screen offset moves
            // instead.
            if(scrollX < 860) {
               scrollX += (facing == 0?speed + 1:-speed);
            } else {
               playerScreenX += facing == 0?speed:-speed;
            }

            if((tileAt((byte)0, (byte)16) < 480 || tileAt((byte)0, (byte)16) >= 504) && tileAt((byte)0, (byte)16) != 434) {
               if(tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)8) == 505 || tileAt((byte)0, (byte)-8) == 505) {
                  if(tileAt((byte)0, (byte)-8) != 465 && tileAt((byte)0, (byte)-8) != 468 && tileAt((byte)0, (byte)-8) != 474 && tileAt((byte)-8, (byte)0) != 470) {
                     playerState = 24;
                     animFrame = 0;
                     mapCellIndex = 0;

                     try {
                        mapCellIndex = (short)((playerScreenY + scrollY) / 8 * 128 + (playerScreenX + scrollX) / 8);
                     } catch (Exception e) {
                        ;
                     }

                     scrollX = (short)(mapCellIndex % 128 * 8 - playerScreenX);
                     scrollY = (short)((scrollY + playerScreenY) / 16 * 16 - playerScreenY - 4);
                     scrollY += 16;
                     scrollX += (facing == 0?8:0);
                     keyHeld = 0;
                     break;
                  }
               }

               // Hitting a wall ahead lands in state 19 when the space above is free. Otherwise
               // the player is lifted 4 pixels and moved 8 forward into state 14.
               if(tileAt((byte)(facing == 0?8:-8), (byte)16) >= 480 && tileAt((byte)(facing == 0?8:-8), (byte)16) < 504 || tileAt((byte)(facing == 0?8:-8), (byte)16) == 434) {
                  if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468) {
                     playerState = 19;
                     keyHeld = 0;
                  } else {
                     playerScreenY -= 4;
                     playerScreenX += facing == 0?8:-8;
                     playerState = 14;
                  }

                  animFrame = 0;
                  break;
               }

               if(animFrame == stateSprites[playerState].length - 1) {
                  scrollMode = 3;
                  damaged = 0;
                  fallTicks = 0;
                  playerState = 2;
                  keyHeld = 0;
                  animFrame = 0;
                  break;
               }

               resolveTileCollision();
               break;
            }

            if(facing == 4 && playerScreenX < screenWidth *2 / 3) {
               scrollMode = 1;
            } else if(facing == 0 && playerScreenX > screenWidth / 3) {
               scrollMode = 2;
            }

            if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468) {
               playerState = 19;
               keyHeld = 0;
            } else {
               animFrame = 0;
               playerState = 14;
               playerScreenY -= 4;
               playerScreenX += facing == 0?8:-8;
            }

            animFrame = 0;
            break;
         case 5:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame <= stateSprites[playerState].length / 2) {
               scrollY -= speed;
            } else {
               scrollY += speed;
            }

            // Facing left, frame 4 moves the sprite 8 pixels back to line up the turned frames.
            if(animFrame == 4 && savedFacing == 4) {
               facing = 4;
               scrollX -= 8;
            } else {
               facing = savedFacing;
            }

            scrollX += facing == 0?speed:-speed;
            if(tileAt((byte)0, (byte)16) < 480 || tileAt((byte)0, (byte)16) == 505 || tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)8) == 505 || tileAt((byte)0, (byte)-8) == 505) {
               resolveTileCollision();
               break;
            }

            if(facing == 4 && playerScreenX < screenWidth *2 / 3) {
               scrollMode = 1;
            } else if(facing == 0 && playerScreenX > screenWidth / 3) {
               scrollMode = 2;
            }

            playerState = 19;
            keyHeld = 0;
            animFrame = 0;
            break;
         case 6:
            // Num-pad 1, 3, 7 and 9 (codes 49, 51, 55, 57) leave the hitBoxes entries unchanged.
            if(keyCode != 49 && keyCode != 51 && keyCode != 55 && keyCode != 57) {
               if(facing == 0) {
                  hitBoxes[46][0] = 11;
                  hitBoxes[47][0] = 11;
                  hitBoxes[48][0] = 11;
                  hitBoxes[49][0] = 11;
               } else if(facing == 4) {
                  hitBoxes[46][0] = 26;
                  hitBoxes[47][0] = 26;
                  hitBoxes[48][0] = 26;
                  hitBoxes[49][0] = 26;
               }

               if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
                  if(keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
                     if(keyCode == -1 || keyCode == 50 || keyCode == this.getKeyCode(1)) {
                        // Upward input only starts the jump (state 5) when the tile 24 above is
                        // free or is 504.
                        if(tileAt((byte)0, (byte)-24) >= 468 && tileAt((byte)0, (byte)-24) != 504) {
                           playerState = 0;
                           animFrame = 0;
                        } else {
                           playerState = 5;
                           savedFacing = facing;
                           animFrame = 0;
                        }
                     }
                     break;
                  }

                  if(collided) {
                     return;
                  }

                  if(facing != 0) {
                     facing = 0;
                     scrollMode = 2;
                     break;
                  }

                  if(tileAt((byte)8, (byte)18) < 480 && tileAt((byte)8, (byte)18) != 434 || tileAt((byte)12, (byte)0) == 503) {
                     if(tileAt((byte)8, (byte)18) == 434 && (tileAt((byte)8, (byte)18) != 434 || blinkState != 0)) {
                        break;
                     }

                     scrollX = (short)(scrollX + 8);
                     scrollMode = 3;
                     damaged = 0;
                     fallTicks = 0;
                     playerState = 2;
                     animFrame = 1;
                     break;
                  }

                  animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
                  if(keyHeld == 0 && (animFrame == 0 || animFrame == stateSprites[playerState].length - 1)) {
                     playerState = 0;
                  }

                  // Moves 1.5 * speed while the map can still scroll (level.scrollX below 896).
                  // The offset grows by 5 less, so the player creeps only 1 pixel per tick across
                  // the screen.
                  if(level.cameraX < 896 && playerScreenX >= screenWidth / 3) {
                     scrollX = (short)(scrollX + speed * 3 / 2);
                     playerScreenX += speed * 3 / 2 - 5;
                  } else if(level.cameraX > 0 && playerScreenX > screenWidth / 3 && playerScreenX < screenWidth *2 / 3) {
                     scrollMode = 2;
                  } else {
                     playerScreenX += speed * 3 / 2;
                  }
                  break;
               }

               if(collided) {
                  return;
               }

               if(facing != 4) {
                  facing = 4;
                  scrollMode = 1;
                  break;
               }

               if(tileAt((byte)-8, (byte)18) < 480 && tileAt((byte)-8, (byte)18) != 434) {
                  if(tileAt((byte)-8, (byte)18) == 434 && (tileAt((byte)-8, (byte)18) != 434 || blinkState != 0)) {
                     break;
                  }

                  scrollX -= 8;
                  scrollMode = 3;
                  damaged = 0;
                  fallTicks = 0;
                  playerState = 2;
                  animFrame = 0;
                  break;
               }

               animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
               if(keyHeld == 0 && (animFrame == 0 || animFrame == stateSprites[playerState].length - 1)) {
                  playerState = 0;
               }

               if(level.cameraX > 0 && playerScreenX <= screenWidth *2 / 3) {
                  scrollX = (short)(scrollX - speed * 3 / 2);
               } else if(level.cameraX > 0 && playerScreenX > screenWidth / 3 && playerScreenX < screenWidth *2 / 3) {
                  scrollMode = 1;
               } else if(scrollMode != 1 || level.cameraX == 0) {
                  playerScreenX -= speed * 3 / 2;
               }
               break;
            }

            return;
         case 7:
            if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
               if(keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
                  break;
               }

               if(facing != 0) {
                  facing = 0;
                  scrollMode = 2;
                  break;
               }

               if(tileAt((byte)8, (byte)18) < 480 && tileAt((byte)8, (byte)18) != 434) {
                  if(tileAt((byte)8, (byte)18) == 434 && (tileAt((byte)8, (byte)18) != 434 || blinkState != 0)) {
                     break;
                  }

                  scrollX = (short)(scrollX + 8);
                  scrollMode = 3;
                  damaged = 0;
                  fallTicks = 0;
                  playerState = 2;
                  animFrame = 0;
                  break;
               }

               animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
               if(keyHeld == 0 && (animFrame == 0 || animFrame == stateSprites[playerState].length - 1)) {
                  playerState = 14;
               }

               scrollX = (short)(scrollX + speed);
               break;
            }

            if(facing != 4) {
               facing = 4;
               scrollMode = 1;
               break;
            }

            if(tileAt((byte)-8, (byte)18) < 480 && tileAt((byte)-8, (byte)18) != 434) {
               if(tileAt((byte)-8, (byte)18) == 434 && (tileAt((byte)-8, (byte)18) != 434 || blinkState != 0)) {
                  break;
               }

               scrollX = (short)(scrollX - 8);
               scrollMode = 3;
               damaged = 0;
               fallTicks = 0;
               playerState = 2;
               animFrame = 1;
               break;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            if(keyHeld == 0 && (animFrame == 0 || animFrame == stateSprites[playerState].length - 1)) {
               playerState = 14;
            }

            scrollX = (short)(scrollX - speed);
            break;
         case 9:
            if((keyCode == -2 || keyCode == -5 || keyCode == 52 || keyCode == this.getKeyCode(2) || keyCode == 54 || keyCode == this.getKeyCode(5)) && keyHeld == 1) {
               animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            }
            break;
         case 10:
            if(facing == 0) {
               hitBoxes[11][0] = 8;
               hitBoxes[12][0] = 13;
               hitBoxes[13][0] = 13;
               hitBoxes[24][0] = 8;
               hitBoxes[25][0] = 16;
               hitBoxes[26][0] = 8;
            } else if(facing == 4) {
               hitBoxes[11][0] = 24;
               hitBoxes[12][0] = 31;
               hitBoxes[13][0] = 28;
               hitBoxes[24][0] = 23;
               hitBoxes[25][0] = 29;
               hitBoxes[26][0] = 32;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            // The combo can end on the last frame, or early at frames 4, 5, 10 or 11 if the key
            // was released. comboIndex cycles 0 to 3.
            if(animFrame == stateSprites[playerState].length - 1 && keyHeld == 0 || (animFrame == 4 || animFrame == 5) && keyHeld == 0 || (animFrame == 10 || animFrame == 11) && keyHeld == 0) {
               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
               comboIndex = (byte)(comboIndex < 3?comboIndex + 1:0);
            }
            break;
         case 11:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            // The projectile is spawned on the second-to-last frame. Because the frame clamps on
            // the last one, this happens once per use and consumes one ammo[0]; empty ammo picks
            // the next weapon.
            if(animFrame == stateSprites[playerState].length - 2) {
               playerShotOffsetX = (short)(facing == 0?8:-8);
               playerShotY = (short)(scrollY + playerScreenY - 1);
               playerShotSprite = 107;
               playerShotDirection = facing;

               ammo[0]--;
               if(ammo[0] <= 0) {
                  nextWeapon();
               }

               playerShotActive = 1;
            }

            if(animFrame == stateSprites[playerState].length - 1 && keyHeld == 0) {
               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
            break;
         case 12:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == stateSprites[playerState].length - 2) {
               playerShotOffsetX = (short)(facing == 0?4:-4);
               playerShotY = (short)(scrollY + playerScreenY - 3);
               playerShotSprite = 105;
               playerShotDirection = facing;

               ammo[1]--;

               if(ammo[1] <= 0) {
                  nextWeapon();
               }

               playerShotActive = 1;
            } else if(animFrame == stateSprites[playerState].length - 1 && keyHeld == 0) {
               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
            break;
         case 13:
            playerSprite = (short)stateSprites[playerState][animFrame];
            if(animFrame < stateSprites[playerState].length - 1) {
               ++animFrame;
            } else {
               animFrame = 0;
               playerState = 0;
            }
            break;
         case 14:
        	// State 14 holds on frame 0 and only acts on DOWN.
        	animFrame = 0;
            if(keyHeld == 0 && playerState == 26) {
               return;
            }

            if((keyCode != -6 && keyCode != 56 || keyHeld != 1) && keyCode != this.getKeyCode(6)) {
               break;
            }

            // Checks the cell under the player and the next one (i 0 and 1). It needs the column
            // beside to be open for 24 pixels downward.
            for(i = 0; i < 2; ++i) {
               // ladder top on the right side
               if((tileAt((byte)(i * 8), (byte)18) == 484 || tileAt((byte)(i * 8), (byte)18) == 495) && tileAt((byte)((i + 1) * 8), (byte)26) < 468 && tileAt((byte)((i + 1) * 8), (byte)34) < 468 && tileAt((byte)((i + 1) * 8), (byte)42) < 468 && (tileAt((byte)((i + 1) * 8), (byte)18) != 434 || blinkState != 1)) {
                  if(facing == 0) {
                     facing = 4;
                  }

                  short cell = 0;

                  try {
                     // Target cell is 34 pixels below the player (18 + 16) in the probed column.
                     cell = (short)((playerScreenY + scrollY + 18 + 16) / 8 * level.mapWidth + (playerScreenX + scrollX + i * 8) / 8);
                  } catch (Exception e) {
                     ;
                  }

                  scrollX = (short)(cell % level.mapWidth * 8 - playerScreenX + 2);
                  scrollY = (short)(cell / level.mapWidth * 8 - playerScreenY - 10);
                  playerState = 26;
                  animFrame = 0;
                  break;
               }

               // ladder top on the left side
               if((tileAt((byte)(-i * 8), (byte)18) == 482 || tileAt((byte)(-i * 8), (byte)18) == 487 || tileAt((byte)(-i * 8), (byte)18) == 501) && tileAt((byte)(-(i + 1) * 8), (byte)26) < 468 && tileAt((byte)(-(i + 1) * 8), (byte)34) < 468 && tileAt((byte)(-(i + 1) * 8), (byte)42) < 468 && (tileAt((byte)(-(i + 1) * 8), (byte)18) != 434 || blinkState != 1)) {
                  if(facing == 4) {
                     facing = 0;
                  }

                  short cell = 0;

                  try {
                     // The extra -1 takes the cell to the left of the probed column.
                     cell = (short)((playerScreenY + scrollY + 18 + 16) / 8 * level.mapWidth + (playerScreenX + scrollX - i * 8) / 8 - 1);
                  } catch (Exception e) {
                     ;
                  }

                  scrollX = (short)(cell % level.mapWidth * 8 - playerScreenX + 10);
                  scrollY = (short)(cell / level.mapWidth * 8 - playerScreenY - 18);
                  playerState = 26;
                  animFrame = 0;
                  break;
               }
            }
            break;
         case 16:
            if(facing == 0) {
               hitBoxes[19][0] = 21;
               hitBoxes[20][0] = 21;
               hitBoxes[21][0] = 30;
            } else if(facing == 4) {
               hitBoxes[19][0] = 27;
               hitBoxes[20][0] = 25;
               hitBoxes[21][0] = 37;
            }

            // Unlike the others, this lets animFrame reach length, so the reset below fires one
            // tick after the last frame.
            animFrame = (short)(animFrame <= stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == stateSprites[playerState].length) {
               playerState = 0;
               animFrame = 0;
            }
            break;
         case 17:
        	 
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            playerBitten = 0;
            if(animFrame == 0) {
               if(tileAt((byte)0, (byte)12) > 480) {
                  scrollY = (short)(scrollY - speed);
               }

               if(tileAt((byte)0, (byte)16) > 480) {
                  scrollY = (short)(scrollY - speed);
               }

               scrollY = (short)(scrollY - speed);
            } else if(animFrame == stateSprites[playerState].length - 1) {
               scrollMode = 3;
               damaged = 0;
               fallTicks = 0;
               playerState = 2;
               animFrame = 1;
            }

            scrollY = (short)(scrollY + (animFrame < 3?-speed / 4:speed / 4));
            scrollX = (short)(scrollX + (knockbackDirection == 4? -4 : 4));
            resolveTileCollision();
            if(tileAt((byte)0, (byte)18) > 480 && tileAt((byte)0, (byte)18) != 504 || tileAt((byte)0, (byte)16) > 480 && tileAt((byte)0, (byte)16) != 504 || (tileAt((byte)0, (byte)14) > 480 && tileAt((byte)0, (byte)14) != 504) || tileAt((byte)0, (byte)16) == 434 && blinkState == 1) {
               if(tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)0) == 509 || tileAt((byte)0, (byte)8) == 505 || tileAt((byte)0, (byte)-8) == 505 && playerState != 18) {
                  scrollX = (short)(scrollX + (knockbackDirection == 4?-8:8));
                  scrollMode = 3;
                  damaged = 0;
                  fallTicks = 0;
                  animFrame = 1;
                  playerState = 2;
               } else {
                  playerState = 19;
                  animFrame = 0;
               }
            } else if(tileAt((byte)(facing == 0?-8:8), (byte)0) >= 468 && tileAt((byte)(facing == 0?-8:8), (byte)0) < 504 || tileAt((byte)0, (byte)16) == 434 && blinkState == 1) {
               playerState = 19;
               animFrame = 0;
            } else if(animFrame == stateSprites[playerState].length) {
               scrollMode = 3;
               damaged = 0;
               fallTicks = 0;
               animFrame = 1;
               playerState = 2;
            }
            break;
         case 18:
            Thread.sleep(30L);
            // Death: playerHealth is forced to 0. State 2 is requested on the second-to-last frame,
            // leaving one more frame to draw.
            playerHealth = 0;
            resumeAvailable = 0;
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == stateSprites[playerState].length - 2) {
               drawOrder = 0;
               this.level.initialized = 0;
               state = 2;
               keyHeld = 0;
            }
            break;
         case 19:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == stateSprites[playerState].length - 1) {
               // At the last frame, five probes at 0, 2, 4, 6 and 8 pixels push the player away
               // from solid tiles by i * 2 - 4. That is +4 for i 0 and -4 for i 4.
               for(i = 0; i < 5; ++i) {
                  if(tileAt((byte)(i * 2), (byte)0) >= 468 && tileAt((byte)(i * 2), (byte)0) != 505 && tileAt((byte)(i * 2), (byte)0) != 506) {
                     scrollX = (short)(scrollX - (i * 2 - 4));
                  } else if(tileAt((byte)(-i * 2), (byte)0) >= 468 && tileAt((byte)(-i * 2), (byte)0) != 505 && tileAt((byte)(-i * 2), (byte)0) != 506) {
                     scrollX = (short)(scrollX + (i * 2 - 4));
                  }
               }

               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
            break;
         case 20:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            scrollY += speed / 2;
            scrollX += facing == 0?speed:-speed;
            resolveTileCollision();
            // The end of the jump-off hands over to state 4 at frame 3, 4 pixels higher, with
            // input cleared.
            if(animFrame == stateSprites[playerState].length - 1 && playerState == 20) {
               scrollY -= 4;
               playerState = 4;
               animFrame = 3;
               keyCode = 0;
               keyHeld = 0;
            }
            break;
         case 21:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(!(keyCode != -1 && keyCode != 50 || keyHeld != 1) || keyCode == this.getKeyCode(1) && (tileAt((byte)(facing == 0?-8:8), (byte)-16) != 434 || tileAt((byte)(facing == 0?-8:8), (byte)-16) == 434 && blinkState == 0) || demoFrame > 5 && demoFrame < 15 && stage == 4) {
            	playerState = 22;
            	animFrame = -1;
            	keyHeld = 0;
               break;
            }

            if((tileAt((byte)0, (byte)-16) != 434 && tileAt((byte)8, (byte)-16) != 434) || blinkState != 1) {
               if(keyCode != -6 && keyCode != 56 || keyHeld != 1) {
                  if(keyCode != this.getKeyCode(6)) {
                     break;
                  }
               }

               // Dropping down: the first of 16, 18 or 20 below that is solid decides how far (2,
               // 4 or 6) the offset is lifted before landing.
               if(tileAt((byte)0, (byte)16) >= 480) {
                  playerScreenY -= 2;
                  scrollMode = 0;
                  playerState = 19;
                  keyHeld = 0;
                  animFrame = 0;
               } else if(tileAt((byte)0, (byte)18) >= 480) {
                  playerScreenY -= 4;
                  scrollMode = 0;
                  playerState = 19;
                  keyHeld = 0;
                  animFrame = 0;
               } else if(tileAt((byte)0, (byte)20) >= 480) {
                  playerScreenY -= 6;
                  scrollMode = 0;
                  playerState = 19;
                  keyHeld = 0;
                  animFrame = 0;
               } else if(tileAt((byte)0, (byte)-20) != 434 || tileAt((byte)0, (byte)-20) == 434 && blinkState == 0) {
                  scrollMode = 3;
                  damaged = 0;
                  scrollX = (short)(scrollX + (facing == 0?-8:8));
                  playerState = 2;
                  fallTicks = 0;
                  animFrame = 1;
               }
            }
            else {
               scrollMode = 3;
               damaged = 0;
               scrollX = (short)(scrollX + (facing == 0?-8:8));
               playerState = 2;
               fallTicks = 0;
               animFrame = 1;
            }
            break;
         case 22:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            // Climbing up rises 12 per frame on frames 0 to 2, with a forward shift on frames 1
            // and 2.
            if(animFrame < 2) {
               scrollY -= 12;
               if(animFrame == 1) {
                  scrollY += 4;
                  scrollX = (short)(scrollX + (facing == 0?8:-8));
               }
            } else if(animFrame == 2) {
               scrollX += (facing == 0?4:-4);
               scrollY -= 12;
            }

            if(animFrame == stateSprites[playerState].length - 1) {
               if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468 && tileAt((byte)0, (byte)0) < 468) {
                  playerState = 0;
               } else {
                  playerState = 14;
               }

               animFrame = 0;
               keyCode = 0;
               keyHeld = 0;
            }
            break;
         case 23:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == stateSprites[playerState].length - 1) {
               scrollY -= 16;
               scrollX = (short)(scrollX + (facing == 0?4:-4));
               if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468) {
                  playerState = 0;
               } else {
                  playerState = 14;
               }

               animFrame = 0;
               keyCode = 0;
               keyHeld = 0;
            }
            break;
         case 24:
            try {
               Thread.sleep(50L);
            } catch (Exception e) {
               ;
            }

            // Moving on tile 505 steps speed + 3 (7 with speed 4) per tick and flips facing each
            // step to alternate the sprite.
            if((keyCode == -1 || keyCode == 50 || keyCode == this.getKeyCode(1)) && keyHeld == 1) {
               if(tileAt((byte)0, (byte)-24) != 453 && tileAt((byte)0, (byte)-24) != 468 && tileAt((byte)0, (byte)-24) != 465 && tileAt((byte)0, (byte)-24) != 474 && tileAt((byte)-8, (byte)0) != 470) {
                  if(tileAt((byte)0, (byte)-18) != 453) {
                     animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
                     facing = (byte)(facing == 0?4:0);
                     scrollY -= speed + 3;
                  } else {
                     keyHeld = 0;
                  }
               }
            } else if((keyCode == -6 || keyCode == 56 || keyCode == this.getKeyCode(6)) && keyHeld == 1) {
               if(tileAt((byte)0, (byte)16) >= 480 && tileAt((byte)0, (byte)16) < 504 || tileAt((byte)0, (byte)16) == 434) {
                  playerState = 0;
                  animFrame = 0;
                  keyHeld = 0;
               } else {
                  if(keyHeld == 1) {
                     animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
                     facing = (byte)(facing == 0?4:0);
                     scrollY += speed + 3;
                  }
               }
            } else if(keyCode == -2 || keyCode == -5 || keyCode == 52 || keyCode == this.getKeyCode(2) || keyCode == 54 || keyCode == this.getKeyCode(5)) {
               if(keyHeld == 1) {
                  playerState = 20;
                  if(keyCode != 2 && keyCode != 52 && keyCode != -2 && keyCode != this.getKeyCode(2)) {
                     if(keyCode == 5 || keyCode == 54 || keyCode == -5 || keyCode == this.getKeyCode(5)) {
                        facing = 0;
                     }
                  } else {
                     facing = 4;
                  }

                  if(facing == 4 && playerScreenX < screenWidth *2 / 3) {
                     scrollMode = 1;
                  } else if(facing == 0 && playerScreenX > screenWidth / 3) {
                     scrollMode = 2;
                  }

                  // Leaving sideways jumps 16 pixels clear before state 20 takes over.
                  scrollX = (short)(scrollX + (facing == 0?16:-16));
                  animFrame = 0;
               }
            }
            break;
         case 25:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            // FIRE, num-pad 5, or the key pointing along facing starts state 28. Otherwise the
            // hold ends on the last frame, or when tile 434 is 8 below and blinkState is 0.
            if((keyCode == -5 || keyCode == 53 || keyCode == this.getKeyCode(8) || keyCode == 54 || keyCode == this.getKeyCode(5)) && facing == 0 || (keyCode == -2 || keyCode == 53 || keyCode == this.getKeyCode(8) || keyCode == 52 || keyCode == this.getKeyCode(2)) && facing == 4) {
               playerState = 28;
               savedFacing = facing;
               animFrame = 0;
            } else if(animFrame == stateSprites[playerState].length - 1 || tileAt((byte)0, (byte)8) == 434 && blinkState == 0) {
               scrollMode = 3;
               damaged = 0;
               playerState = 2;
               fallTicks = 0;
               animFrame = 0;
               scrollY += 8;
            }
            break;
         case 26:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == 1) {
               // Facing 0 moves 10 pixels down on frame 1; facing 4 does not move vertically.
               scrollY -= (facing == 0?-10:0);
               scrollX = (short)(scrollX + (facing == 0?-7:6));
            } else if(animFrame == 2) {
               scrollY += 12;
               scrollX = (short)(scrollX + (facing == 0?-2:2));
            }

            if(animFrame == stateSprites[playerState].length - 1) {
               if(facing == 4 && playerScreenX < screenWidth *2 / 3) {
                  scrollMode = 1;
               } else if(facing == 0 && playerScreenX > screenWidth / 3) {
                  scrollMode = 2;
               }

               // Enters state 21 at frame 3 so the hang skips its opening frames.
               playerState = 21;
               keyHeld = 0;
               animFrame = 3;
            }
            break;
         case 27:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            if(animFrame == 1) {
               playerScreenX += savedFacing == 0?-2:-14;
               playerScreenY += savedFacing == 0?-6:-6;
            } else if(animFrame == 2) {
               playerScreenX += savedFacing == 0?16:-3;
               playerScreenY += savedFacing == 0?0:2;
            } else if(animFrame == 3) {
               playerScreenX += savedFacing == 0?5:5;
               playerScreenY += savedFacing == 0?6:4;
            }

            if(animFrame == stateSprites[playerState].length - 1) {
               playerState = 20;
               hitFlag = 0;
               animFrame = 1;
               keyHeld = 0;
               keyCode = 0;
               scrollMode = 0;
               facing = savedFacing;
               scrollX = (short)(scrollX + (facing == 0?16:-16));
               scrollY -= 4;
               if(facing == 4 && playerScreenX < screenWidth *2 / 3) {
                  scrollMode = 1;
                  break;
               }

               if(facing == 0 && playerScreenX > screenWidth / 3) {
                  scrollMode = 2;
               }
            }
            break;
         case 28:
            try {
               Thread.sleep(40L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            if(animFrame == 1) {
               // Frame 1 records the offsets that frame 9 restores. Frames 1 to 8 move the sprite
               // only on screen, without changing the world scroll.
               savedScreenX = playerScreenX;
               savedScreenY = playerScreenY;
               playerScreenX += savedFacing == 0?-6:4;
               playerScreenY += savedFacing == 0?-10:-8;
            } else if(animFrame == 2) {
               playerScreenX += savedFacing == 0?15:-13;
               playerScreenY -= 7;
            } else if(animFrame == 3) {
               playerScreenX += savedFacing == 0?-14:12;
               playerScreenY += savedFacing == 0?6:6;
            } else if(animFrame == 4) {
               playerScreenX += savedFacing == 0?14:-12;
               playerScreenY += savedFacing == 0?-6:-8;
            } else if(animFrame == 5) {
               playerScreenX += savedFacing == 0?0:1;
               playerScreenY += savedFacing == 0?-4:-2;
            } else if(animFrame == 6) {
               playerScreenX += savedFacing == 0?0:0;
               playerScreenY += savedFacing == 0?-7:-10;
            } else if(animFrame == 7) {
               playerScreenX += savedFacing == 0?-10:9;
               playerScreenY += savedFacing == 0?-6:-2;
            } else if(animFrame == 8) {
               playerScreenX += savedFacing == 0?-1:0;
               playerScreenY += savedFacing == 0?14:15;
            } else if(animFrame == 9) {
               // Both branches add savedScreenX - playerScreenX, so playerScreenX returns exactly to savedScreenX.
               playerScreenX += playerScreenX > savedScreenX?-(playerScreenX - savedScreenX):savedScreenX - playerScreenX;
               playerScreenY += playerScreenY > savedScreenY?-(playerScreenY - savedScreenY):savedScreenY - playerScreenY;
            }

            // FIRE must be pressed during frames 1 to 3 or 8 to 10 to count.
            if((keyCode == 53 || keyCode == this.getKeyCode(8)) && (animFrame == 1 || animFrame == 2 || animFrame == 3 || animFrame == 8 || animFrame == 9 || animFrame == 10)) {
               hitFlag = 1;
            }

            if(animFrame == stateSprites[playerState].length - 1) {
               // A hit leads to state 27 with a repositioned sprite. A miss returns to state 25
               // with input cleared and the saved facing restored.
               if(hitFlag == 1) {
                  playerState = 27;
                  facing = (byte)(savedFacing == 0?0:4);
                  animFrame = 0;
                  playerScreenX += savedFacing == 0?7:-10;
                  playerScreenY += savedFacing == 0?-13:-11;
               } else {
                  playerState = 25;
                  hitFlag = 0;
                  animFrame = 0;
                  keyHeld = 0;
                  keyCode = 0;
                  scrollMode = 0;
                  facing = savedFacing;
               }
            }
            break;
         case 29:
            animFrame = (short)(animFrame < stateSprites[playerState].length - 1?animFrame + 1:0);
            if(animFrame == stateSprites[playerState].length - 1) {
               // At the last frame each probe pushes away from tiles 505 and 506 by i * 2 - 4. A
               // probe is skipped when both sides show those tiles.
               for(i = 0; i < 5; ++i) {
                  if(tileAt((byte)(i * 2), (byte)0) == 505 || tileAt((byte)(i * 2), (byte)0) == 506) {
                     if(tileAt((byte)(-i * 2), (byte)0) == 505 || tileAt((byte)(-i * 2), (byte)0) == 506) {
                        continue;
                     }

                     scrollX = (short)(scrollX + (i * 2 - 4));
                  } else {
                     scrollX = (short)(scrollX - (i * 2 - 4));
                  }
               }

               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
         }

         // The drawn playerSprite is always refreshed from the final state and frame of this tick.
         playerSprite = (short)stateSprites[playerState][animFrame];
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Picks the next weapon mode from ammo. Mode 0 prefers 3 (ammo[2]), then 1 (ammo[0]), then 2
    * (ammo[1]). Mode 1 goes to 2 or 0, mode 2 always goes to 0, and mode 3 goes to 1, 2 or 0. Any
    * other value resets to 0, and mode 0 stays 0 when all ammo is empty.
    */
   public void nextWeapon() {
      if(selectedWeapon == 0) {
         if(ammo[2] > 0) {
            selectedWeapon = 3;
         } else if(ammo[0] > 0) {
            selectedWeapon = 1;
         } else if(ammo[1] > 0) {
            selectedWeapon = 2;
         }
      } else if(selectedWeapon == 1) {
         if(ammo[1] > 0) {
            selectedWeapon = 2;
         } else {
            selectedWeapon = 0;
         }
      } else if(selectedWeapon == 2) {
         selectedWeapon = 0;
      } else if(selectedWeapon == 3) {
         if(ammo[0] > 0) {
            selectedWeapon = 1;
         } else if(ammo[1] > 0) {
            selectedWeapon = 2;
         } else {
            selectedWeapon = 0;
         }
      } else {
         selectedWeapon = 0;
      }

   }

	/**
	 * Handles key input for every screen. Soft keys arrive as -21/21 (left)
	 * and -22/22 (right).
	 *
	 * @param keyCode
	 */
	public void keyPressed(int keyCode) {
		if (state == 3) {
			return; //block all input while loading
		}
		try {
			// In states 7 and 14, down keys are dropped. Up returns the player to state 0 only
			// when the tile tests above pass; otherwise it is swallowed.
			if (state == 1001 && (playerState == 7 || playerState == 14)) {
				if (keyCode == KEY_NUM8 || keyCode == 6) {
					return;
				}
				// -1 is taken as up alongside KEY_NUM2 throughout, -6 as down, and -2 and -5 as
				// left and right.
				if (keyCode == -1 || keyCode == KEY_NUM2) {
					if (tileAt((byte) 0, (byte) -8) < 468
							&& (tileAt((byte) 0, (byte) -16) < 468 || tileAt((byte) 0, (byte) -16) == 504)
							|| tileAt((byte) 0, (byte) -8) == 505 || tileAt((byte) 0, (byte) -16) == 505) {
						playerState = 0;
						animFrame = 0;
						return;
					}
					return;
				}
			}
			// While an attack animates, or in state 26, all in-game keys are dropped.
			if (state == 1001 && (attackAnimating == 1 || playerState == 26)) {
				return;
			}
			//keys 1, 3, 7, 9 and * are ignored during play
			if (keyCode != KEY_NUM1 && keyCode != KEY_NUM3 && keyCode != KEY_NUM7 && keyCode != KEY_NUM9
					&& keyCode != KEY_STAR || state != 1001) {
				if (state == 1001 && playerState == 28 && (keyCode == -1 || keyCode == KEY_NUM2)) {
					return;
				}
				if (playerState == 9 && (keyCode == KEY_NUM8 || keyCode == -6)) {
					return;
				}
				//OK command
				if (keyCode == 255) {
					if (state == -1) {
						int mappedKey = -7;
						return;
					}
					if (state == -2) {
						int mappedKey = -7;
						return;
					}
					if (state == 12) {
						if (page < 2) {
							int mappedKey = -7;
							return;
						}
						int mappedKey = -6;
						return;
					}
					if (state == 15) {
						if (page < 1) {
							int mappedKey = -7;
							return;
						}
						int mappedKey = -6;
						return;
					}
					if (state == 13) {
						int mappedKey = -6;
						return;
					}
					if (state == 14) {
						int mappedKey = -7;
						return;
					}
					if (state == 4) {
						int mappedKey = -7;
						return;
					}
					if (state == 5) {
						state = 4;
						return;
					}
					if (state == 1000) {
						int mappedKey = -7;
						return;
					}
					if (state == 1001) {
						int mappedKey = -7;
					}
					return;
				}
				//stage intro screen
				if (state == 1000) {
					// The left soft key loads text set 2 and moves to state 11. The right soft key
					// opens the in-game menu on the resume item.
					if (keyCode != -21 && keyCode != 21) {
						if (keyCode != -22 && keyCode != 22) {
							return;
						}
						cursor = 0;
						resumeAvailable = 1;
						state = 10;
						keyHeld = 0;
						return;
					}
					// State 3 is set and repainted before the load, so that the loading screen
					// shows and input is blocked until state 11.
					state = 3;
					repaint();
					// The previous text set is released before loadText runs.
					texts = null;
					System.gc();
					loadText(2);
					state = 11;
					return;
				}
				//confirm resetting the hall of fame
				if (state == -1) {
					// FIRE confirms as the left soft key does; the right soft key cancels back to
					// options.
					if (keyCode != -21 && keyCode != 21 && keyCode != getKeyCode(FIRE)) {
						if (keyCode != -22 && keyCode != 22) {
							return;
						}
						state = 14;
						repaint();
						serviceRepaints();
						return;
					}
					resetHallOfFame();
					state = 13;
					cursor = 3;
					repaint();
					serviceRepaints();
					return;
				}
				//confirm quitting
				if (state == -2) {
					if (keyCode != -21 && keyCode != 21 && keyCode != getKeyCode(FIRE)) {
						if (keyCode != -22 && keyCode != 22) {
							return;
						}
						cursor = 6;
						state = 10;
						repaint();
						serviceRepaints();
						return;
					}
					// Settings are saved before the MIDlet quits.
					saveSettings();
					midlet.quit();
					return;
				}
				// Only one press is handled while keyHeld is 0. The OK command and the soft-key
				// confirmations above run regardless of it.
				if (keyHeld == 0) {
					GameCanvas.keyCode = keyCode;
					handled: {
						try {
							switch (state) {
								case 0:
									splashImage = null;
									System.gc();
									state = 10;
									try {
										MusicPlayer.stopAll();
									} catch (Exception e) {}
									repaint();
									serviceRepaints();
									break handled;
								case 1:
									//level select
									if (keyCode != -21 && keyCode != 21 && keyCode != getKeyCode(FIRE)) {
										if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
											if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
												if (keyCode != -22 && keyCode != 22) {
													break handled;
												}
												cursor = resumeAvailable == 1 ? (byte) 0 : (byte) 1;
												state = 10;
												break handled;
											}
											cursor = cursor < 5 ? ++cursor : (byte) 0;
											break handled;
										}
										cursor = cursor > 0 ? --cursor : (byte) 5;
										break handled;
									}
									if (cursor >= 6) {
										cursor = 0;
									}
									// Cursor 0..5 picks stages 1..6, and the pre-increment also
									// leaves cursor equal to stage. A cursor of 6 or more falls
									// back to stage 1.
									stage = ++cursor;
									texts = null;
									System.gc();
									loadText(2);
									state = 11;
									// Stages 1 and 6 start at 0,0. Only stage 4 sets the camera as
									// well.
									scrollX = 0;
									scrollY = 0;
									if (stage == 2) {
										scrollX = -30;
										scrollY = -5;
										break handled;
									}
									if (stage == 3) {
										scrollX = 385;
										scrollY = -30;
										break handled;
									}
									if (stage == 4) {
										playerScreenX = 38;
										playerScreenY = 60;
										scrollX = 24;
										scrollY = 158;
										break handled;
									}
									if (stage == 5) {
										scrollX = 30;
										scrollY = 30;
									}
									break handled;
								case 2:
									{
										//game over: left soft key continues, right soft key ends the game
										if (keyCode != -21 && keyCode != 21) {
											if (keyCode != -22 && keyCode != 22) {
												break handled;
											}
											bossDefeated = 0;
											levelScore = 0;
											endGame();
											if (soundOn == 1) {
												sound.playGameOver();
											}
											state = 56;
											repaint();
											serviceRepaints();
											break handled;
										}
										// serviceRepaints makes the loading screen paint before
										// the load blocks the thread.
										state = 3;
										repaint();
										serviceRepaints();
										// A retry on stage 6 restarts stage 5, on stage 5's map.
										if (stage == 6) {
											stage = 5;
											resetGame();
										}
										loadLevel();
										inventoryFromSave = 1;
										loadGame();
										// Shifting levelStartTime back by savedElapsedTime resumes the clock
										// at the saved elapsed time; e.g. a savedElapsedTime of 90000
										// makes the clock read 90 s at once.
										levelStartTime = System.currentTimeMillis() - savedElapsedTime;
										onPlatform = false;
										animFrame = 0;
										drawOrder = 0;
										frameCounter = 0;
										// These are the same sprite 6 writes as on continue, and
										// in both places they run after loadLevel and
										// loadGame.
										if (stage == 3 && blockPushed == 1) {
											objects[6][6] = 1;
											objects[6][5] = 0;
											objects[6][4] = 0;
											objects[6][3] = 8;
											objects[6][2] = 144;
										}
										state = 1001;
										demoFrame = 0;
										bossAttacking = false;
										try {
											MusicPlayer.stopAll();
										} catch (Exception e) {}
										repaint();
										serviceRepaints();
										break handled;
									}
								case 4:
									try {
										if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
											if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
												if (keyCode != -22 && keyCode != 22) {
													if (keyCode != -21 && keyCode != 21) {
														break handled;
													}
													//new game
													if (cursor == 0) {
														levelStartTime = 0L;
														savedElapsedTime = 0L;
														pausedElapsedTime = 0L;
														currentTime = 0L;
														levelScore = 0;
														score = 0;
														dialogPage = 0;
														state = 3;
														repaint();
														serviceRepaints();
														loadText(3);
														try {
															MusicPlayer.stopAll();
														} catch (Exception e) {}
														state = 5;
														repaint();
														serviceRepaints();
														break handled;
													}
													//continue from the saved game
													try {
														MusicPlayer.stopAll();
													} catch (Exception e) {}
													loading = 1;
													state = 3;
													repaint();
													serviceRepaints();
													loadSettings();
													// A save taken with demoMode set resumes one
													// stage back, and stage 6 is then capped at 5; e.g.
													// a saved stage 4 loads stage 3.
													if (demoMode == 1) {
														stage--;
													}
													if (stage == 6) {
														stage = 5;
													}
													loadLevel();
													inventoryFromSave = 1;
													resetGame();
													loadGame();
													if (stage == 3 && blockPushed == 1) {
														objects[6][6] = 1;
														objects[6][5] = 0;
														objects[6][4] = 0;
														objects[6][3] = 8;
														objects[6][2] = 144;
													}
													levelStartTime = System.currentTimeMillis() - savedElapsedTime;
													onPlatform = false;
													animFrame = 0;
													state = 1001;
													demoFrame = 0;
													repaint();
													serviceRepaints();
													loading = 0;
													bossAttacking = false;
													break handled;
												}
												// The right soft key returns to the main menu, on
												// item 0 when the in-game menu is active.
												cursor = resumeAvailable > 0 ? (byte) 0 : (byte) 1;
												state = 10;
												break handled;
											}
											cursor = cursor < 1 ? ++cursor : (byte) 0;
											break handled;
										}
										cursor = cursor > 0 ? --cursor : (byte) 1;
										break handled;
									} catch (Exception e) {
										break;
									}
								case 5:
									break;
								case 10:
									//main menu
									if (keyCode != -21 && keyCode != 21) {
										if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
											if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
												break handled;
											}
											// On the in-game menu, item 0 resumes, so the cursor
											// runs 0..6; otherwise it runs 1..6. Moving down past
											// 6 wraps to the first item, and moving up past the
											// first wraps to 6.
											int first = resumeAvailable == 1 ? 0 : 1;
											cursor = cursor > 5 ? (byte) first : ++cursor;
											break handled;
										}
										int first = resumeAvailable == 1 ? 0 : 1;
										cursor = cursor < first + 1 ? (byte) 6 : --cursor;
										break handled;
									}
									if (cursor == 0) {
										repaint();
										serviceRepaints();
										resumeAvailable = 0;
										levelStartTime = System.currentTimeMillis() - pausedElapsedTime;
										// An intro count from 2 to 99 sends resume back to the
										// stage intro screen, one count less each time.
										if (demoFrame > 1 && demoFrame < 100) {
											demoFrame--;
											state = 1000;
											repaint();
											serviceRepaints();
											break handled;
										}
										state = 1001;
										demoFrame = 0;
										repaint();
										serviceRepaints();
										break handled;
									}
									if (cursor == 1) {
										// With a save present, the player first chooses between
										// new game and continue in state 4.
										if (hasSave != 0) {
											cursor = 0;
											state = 4;
											return;
										}
										dialogPage = 0;
										state = 3;
										repaint();
										serviceRepaints();
										loadText(3);
										state = 5;
										repaint();
										serviceRepaints();
										score = 0;
										break handled;
									}
									if (cursor == 2) {
										loadText(1);
										page = 0;
										state = 12;
										break handled;
									}
									if (cursor == 3) {
										state = 13;
										break handled;
									}
									if (cursor == 4) {
										state = 14;
										cursor = 0;
										break handled;
									}
									if (cursor == 5) {
										loadText(0);
										page = 0;
										state = 15;
										break handled;
									}
									if (cursor == 6) {
										state = -2;
									}
									break handled;
								case 11:
									{
										//start a new game
										if (keyCode != -21 && keyCode != 21) {
											break handled;
										}
										state = 3;
										repaint();
										serviceRepaints();
										texts = null;
										System.gc();
										hasSave = 1;
										loadLevel();
										demoMode = 0;
										resetGame();
										setStage();
										facing = 0;
										playerState = 0;
										levelStartTime = System.currentTimeMillis();
										drawOrder = 0;
										blockPushed = 0;
										hasKey = 0;
										levelScore = 0;
										killCount = 0;
										currentTime = 0L;
										slayingBonus = 0;
										inventoryBonus = 0;
										// Stage 6 keeps the current health and skips clearing
										// progress and saving settings.
										if (stage != 6) {
											playerHealth = 100;
										}
										bossDefeated = 0;
										onPlatform = false;
										circleDiameter = 2;
										eventFlag = 0;
										frameCounter = 0;
										keyHeld = 0;
										if (stage != 6) {
											saveGame();
											saveSettings();
										}
										state = 2001;
										repaint();
										keyHeld = 0;
										state = 1001;
										demoFrame = 0;
										break handled;
									}
								case 12:
									//help pages
									if (keyCode != -21 && keyCode != 21) {
										// The right soft key exits except on the last page (2).
										// The left soft key turns pages and exits after the last
										// one. Text entries are cleared on exit.
										if (keyCode != -22 && keyCode != 22 || page == 2) {
											break handled;
										}
										for (byte i = 0; i < texts.length; i++) {
											texts[i] = null;
										}
										state = 10;
										cursor = 2;
										break handled;
									}
									if (page < 2) {
										page++;
										break handled;
									}
									for (byte i = 0; i < texts.length; i++) {
										texts[i] = null;
									}
									state = 10;
									cursor = 2;
									break handled;
								case 13:
									if (keyCode != -21 && keyCode != 21) {
										break handled;
									}
									state = 10;
									break handled;
								case 14:
									//options
									if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
										if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
											if (keyCode != -21 && keyCode != 21) {
												if (keyCode != 22 && keyCode != -22) {
													break handled;
												}
												cursor = 4;
												state = 10;
												break handled;
											}
											// Options cursor runs 0..2: sound, vibration, and the
											// reset confirmation.
											if (cursor == 0) {
												if (soundOn == 1) {
													soundOn = 0;
													break handled;
												}
												soundOn = 1;
												break handled;
											}
											if (cursor == 1) {
												hintsOn = hintsOn == 1 ? (byte) 0 : (byte) 1;
												break handled;
											}
											if (cursor == 2) {
												state = -1;
											}
											break handled;
										}
										cursor = cursor < 2 ? ++cursor : (byte) 0;
										break handled;
									}
									cursor = cursor > 0 ? --cursor : (byte) 2;
									break handled;
								case 15:
									//about pages
									if (keyCode != -21 && keyCode != 21) {
										if (keyCode != -22 && keyCode != 22 || page == 1) {
											break handled;
										}
										for (byte i = 0; i < texts.length; i++) {
											texts[i] = null;
										}
										state = 10;
										cursor = 5;
										break handled;
									}
									if (page < 1) {
										page++;
										break handled;
									}
									for (byte i = 0; i < texts.length; i++) {
										texts[i] = null;
									}
									state = 10;
									cursor = 5;
									break handled;
								case 55:
									{
										//stage clear
										if (keyCode != -21 && keyCode != 21) {
											break handled;
										}
										MusicPlayer.stopAll();
										state = 3;
										// Stage wraps from 6 back to 1.
										stage++;
										if (stage > 6) {
											stage = 1;
										}
										repaint();
										serviceRepaints();
										demoMode = 1;
										loadLevel();
										// The next stage's demo draws its map, which only resetGame loads.
										resetGame();
										setStage();
										if (stage == 4 && demoMode == 1) {
											// Stage 4 starts facing left (facing 4, as in the turn
											// code).
											facing = 4;
										}
										demoFrame = 1;
										state = 1000;
										repaint();
										serviceRepaints();
										break handled;
									}
								case 56:
									//game finished
									if (keyCode == -21 || keyCode == 21) {
										try {
											MusicPlayer.stopAll();
										} catch (Exception e) {}
										// Only a qualifying score leads to name entry; otherwise
										// the main menu opens on item 1.
										if (checkHighScore() == 1) {
											nameInput = "";
											midlet.enterName();
										} else {
											state = 10;
											cursor = 1;
											repaint();
											serviceRepaints();
										}
									}
									break handled;
								case 77:
									//name entry with multi-tap keys
									if (keyCode == KEY_STAR) {
										if (nameInput.length() > 0) {
											if (nameInput.length() <= 3) {
												nameInput = nameInput.substring(0, nameInput.length() - 1);
											}
											tapCount = 0;
											break handled;
										}
										nameInput = "";
										currentChar = ' ';
										break handled;
									}
									if (keyCode != -21 && keyCode != 21) {
										if (keyCode != KEY_NUM2 && keyCode != KEY_NUM3 && keyCode != KEY_NUM4
												&& keyCode != KEY_NUM5 && keyCode != KEY_NUM6 && keyCode != KEY_NUM7
												&& keyCode != KEY_NUM8 && keyCode != KEY_NUM9) {
											break handled;
										}
										// Names are capped at three characters. Further letters
										// return at once, without setting keyHeld.
										if (nameInput.length() >= 3) {
											return;
										}
										if (keyCode != KEY_NUM7 && keyCode != KEY_NUM9) {
											// Three-letter keys wrap after the third letter; keys
											// 7 and 9 wrap after the fourth.
											if (tapCount > 2) {
												tapCount = 0;
											}
											if (keyCode == KEY_NUM8) {
												// KEY_NUM2 is 50, so key 2 reads indices 0..2, key 3
												// reads 3..5 and key 7 reads 15..18. Key 8 adds 1 to
												// skip the fourth letter of key 7, so it reads
												// 19..21.
												currentChar = alphabet.charAt(3 * (keyCode - 50) + tapCount + 1);
											} else {
												currentChar = alphabet.charAt(3 * (keyCode - 50) + tapCount);
											}
										}
										//keys 7 and 9 carry four letters
										if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
											if (tapCount > 3) {
												tapCount = 0;
											}
											if (keyCode == KEY_NUM9) {
												// Key 9 reads indices 22..25, so alphabet needs at
												// least 26 characters.
												currentChar = alphabet.charAt(3 * (keyCode - 50) + tapCount + 1);
											} else {
												currentChar = alphabet.charAt(3 * (keyCode - 50) + tapCount);
											}
										}
										// When lastLetterKey is 999 or equals this key, tapCount
										// advances, so the next press of the same key picks the
										// next letter.
										if (lastLetterKey != keyCode && lastLetterKey != 999) {
											lastLetterKey = keyCode;
											lastKeyTime = System.currentTimeMillis();
											tapCount = 0;
											break handled;
										}
										tapCount++;
										lastKeyTime = System.currentTimeMillis();
										break handled;
									}
									resumeAvailable = 0;
									setPlayerName(nameInput);
									saveSettings();
									state = 13;
									cursor = 3;
									nameInput = "";
									break handled;
								case 1001:
									//in game
									if (playerState == 17) {
										return;
									}
									// Outside stage 6, any key press while touching the checkpoint
									// at checkpointIndex clears the carry.
									if (stage != 6 && collides(playerSprite, objects[checkpointIndex][1], objects[checkpointIndex][2] + 20, 116) == 1) {
										drawOrder = 0;
										objects[checkpointIndex][4] = 0;
									}
									// Key 0 also leaves state 6 before cycling weapons.
									if (keyCode == KEY_NUM0) {
										//reset the wall jump animation
										if (playerState == 6) {
											playerState = 0;
										}
										nextWeapon();
									}
									// Pausing does not end handling; the same press still runs the
									// checks below.
									if (keyCode == -22 || keyCode == 22) {
										demoFrame = 0;
										// pausedElapsedTime stores the elapsed play time when the menu
										// opens. Resume rebases levelStartTime on it, so time spent in
										// the menu is not counted.
										pausedElapsedTime = System.currentTimeMillis() - levelStartTime;
										cursor = 0;
										resumeAvailable = 1;
										state = 10;
										repaint();
										serviceRepaints();
									}
									if (playerBitten == 1) {
										return;
									}
									// States 2, 4, 5, 18, 20, 22 and 23 drop movement keys and
									// return without setting keyHeld.
									if (playerState != 4 && playerState != 5 && playerState != 20 && playerState != 18) {
										if (playerState == 2) {
											return;
										}
										if (playerState != 22 && playerState != 23) {
											if (keyCode != -1 && keyCode != KEY_NUM2 && keyCode != getKeyCode(UP)) {
												if (keyCode != -6 && keyCode != KEY_NUM8 && keyCode != getKeyCode(DOWN) || playerState == 3
														|| playerState == 21 || playerState == 14 || playerState == 7 || playerState == 24) {
													if (keyCode != KEY_NUM5 && keyCode != getKeyCode(FIRE)
															|| playerState != 0 && playerState != 1 && playerState != 6 || playerState == 27 || playerState == 28
															|| playerState == 25 || playerState == 9 || attackLock != 0) {
														//walking left and right
														switch (playerState) {
															case 0:
															case 14:
																if (keyCode != -2 && keyCode != KEY_NUM4
																		&& keyCode != getKeyCode(LEFT)) {
																	if (keyCode != -5 && keyCode != KEY_NUM6
																			&& keyCode != getKeyCode(RIGHT)) {
																		break;
																	}
																	//turn right first
																	if (facing == 4) {
																		facing = 0;
																		scrollMode = 2;
																		scrollX += 4;
																		break;
																	}
																	if (playerState == 0) {
																		if (tileAt((byte) 8, (byte) 18) < 480 && (tileAt((byte) 8,
																				(byte) 18) != 434 || blinkState != 1)
																				|| tileAt((byte) 12, (byte) 0) == 503) {
																			if (tileAt((byte) 8, (byte) 8) < 468) {
																				// A step moves one 8 px tile and sets playerState 2,
																				// which blocks movement keys until playerState
																				// changes.
																				scrollX += 8;
																				scrollMode = 3;
																				damaged = 0;
																				playerState = 2;
																				fallTicks = 0;
																				animFrame = 0;
																			}
																		} else {
																			// When the tile tests fail, the player enters state
																			// 1 instead of moving.
																			playerState = 1;
																			animFrame = 0;
																		}
																	} else {
																		playerState = 7;
																	}
																	animFrame = 0;
																	playerSprite = stateSprites[playerState][animFrame];
																	break;
																}
																//turn left first
																if (facing == 0) {
																	facing = 4;
																	scrollMode = 1;
																	scrollX -= 4;
																	break;
																}
																if (playerState == 0) {
																	if (tileAt((byte) -8, (byte) 18) < 480
																			&& (tileAt((byte) -8, (byte) 18) != 434
																			|| blinkState != 1)) {
																		if (tileAt((byte) -8, (byte) 8) < 468) {
																			scrollX -= 8;
																			scrollMode = 3;
																			damaged = 0;
																			playerState = 2;
																			fallTicks = 0;
																			animFrame = 0;
																		}
																	} else {
																		playerState = 1;
																		animFrame = 0;
																	}
																} else {
																	playerState = 7;
																}
																animFrame = 0;
																playerSprite = stateSprites[playerState][animFrame];
																break;
															default:
																break;
														}
														break handled;
													}
													//attack with the current weapon
													if (stage != 6 && collides(0, objects[nearCheckpointIndex][1], objects[nearCheckpointIndex][2] + 20, 116) == 1
															&& objects[nearCheckpointIndex][4] < 10 && nearCheckpointIndex > 4) {
														return;
													}
													if (stage != 6 && collides(playerSprite,
															facing == 0 ? objects[chestIndex][1] - 15 : objects[chestIndex][1] + 15,
															objects[chestIndex][2], 55) == 1 && stage != 5) {
														playerState = 0;
														return;
													}
													if (stage != 6 && leverIndex != 0 && objects[leverIndex][3] != 1) {
														int reach = 0;
														// Only a fire press during superJump shifts the
														// lever test, by 17 px against the facing.
														if (switchHit == 1 && (keyCode == KEY_NUM5 || keyCode == getKeyCode(FIRE))
																&& facing == 0) {
															reach = -17;
														} else if (switchHit == 1 && (keyCode == KEY_NUM5 || keyCode == getKeyCode(FIRE))
																&& facing == 4) {
															reach = 17;
														}
														if (collides(0, objects[leverIndex][1] + reach, objects[leverIndex][2], 122) == 1) {
															playerState = 0;
															return;
														}
													}
													if (selectedWeapon == 0) {
														//sword combo
														playerState = 10;
														// comboIndex cycles 0..3. Steps 0, 1 and 2 start the
														// animation at frames 0, 6 and 12; step 3 keeps the
														// current frame.
														comboIndex = comboIndex < 3 ? ++comboIndex : (byte) 0;
														if (comboIndex == 0) {
															animFrame = 0;
															break handled;
														}
														if (comboIndex == 1) {
															animFrame = 6;
															break handled;
														}
														if (comboIndex == 2) {
															animFrame = 12;
														}
														break handled;
													}
													if (selectedWeapon == 1) {
														if (playerShotActive == 0 && ammo[0] > 0) {
															playerState = 11;
															animFrame = -1;
														}
														break handled;
													}
													if (selectedWeapon == 2) {
														if (playerShotActive == 0 && ammo[1] > 0) {
															animFrame = -1;
															playerState = 12;
														}
														// Weapon 2 switches away by itself once ammo[1] is
														// empty.
														if (ammo[1] <= 0) {
															nextWeapon();
														}
														break handled;
													}
													if (selectedWeapon == 3) {
														playerState = 16;
														animFrame = -1;
													}
													break handled;
												}
												//down
												if (playerState == 28) {
													return;
												}
												playerState = 14;
												animFrame = 0;
												keyHeld = 0;
												break handled;
											}
											//up
											if (ready == 0 && playerState != 21) {
												if (playerState != 7 && playerState != 14) {
													if (playerState != 3 && playerState != 24) {
														if (playerState == 6) {
															if (tileAt((byte) 0, (byte) -24) >= 468
																	&& tileAt((byte) 0, (byte) -24) != 504) {
																playerState = 0;
															} else {
																playerState = 5;
																savedFacing = facing;
															}
															animFrame = 0;
														} else if (tileAt((byte) (facing == 0 ? 8 : -8), (byte) 8) >= 468
																&& (tileAt((byte) (facing == 0 ? 8 : -8), (byte) -8) >= 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) -8) < 504
																|| tileAt((byte) (facing == 0 ? 8 : -8), (byte) -16) >= 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) -16) < 504)
																&& tileAt((byte) 0, (byte) -8) < 468 && playerState != 21
																&& playerState != 22 && playerState != 23
																&& tileAt((byte) -8, (byte) -16) != 434
																&& tileAt((byte) -8, (byte) -8) != 434) {
															//jump onto the ledge ahead
															if (facing == 4 && playerScreenX < screenWidth * 2 / 3) {
																// Scrolling starts only outside the middle third;
																// e.g. a screenWidth of 176 gives thresholds of 117
																// facing left and 58 facing right.
																scrollMode = 1;
															} else if (facing == 0 && playerScreenX > screenWidth / 3) {
																scrollMode = 2;
															}
															playerState = 21;
															// This uses the offset from cameraX modulo 8; e.g.
															// an offset of 27 moves +7 facing right or -3 facing
															// left.
															scrollX += facing == 0 ? (scrollX - playerScreenX) % 8 + 4 : -((scrollX - playerScreenX) % 8);
															keyHeld = 0;
														} else if (tileAt((byte) (facing == 0 ? 8 : -8), (byte) 8) < 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) 0) >= 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) 0) < 504
																|| tileAt((byte) (facing == 0 ? 8 : -8), (byte) 0) == 434
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) -8) < 468
																&& tileAt((byte) 0, (byte) -8) < 468 && playerState != 21
																&& playerState != 22 && playerState != 23 && playerState != 18 || tileAt((byte) 0,
																(byte) -16) == 110 && stage == 2 && level.cameraX > 850
																&& level.cameraX < 870 && level.cameraY > 150) {
															//climb up the wall ahead
															playerState = 23;
															scrollX += facing == 0 ? 8 : -8;
															keyHeld = 0;
														} else if (tileAt((byte) 0, (byte) 8) < 468 && playerState != 24 && playerState != 18
																|| onPlatform) {
															if (tileAt((byte) (facing == 0 ? -8 : 0), (byte) 0) == 505) {
																//grab the ladder and snap to its grid
																int side = 1;
																if (tileAt((byte) 0, (byte) 0) == 505) {
																	side = 0;
																}
																playerState = 24;
																animFrame = 0;
																mapCellIndex = 0;
																try {
																	// Converts the position to a row-major tile index
																	// over level.width columns. tileIndex is a short, so
																	// the index must stay at or below 32767.
																	mapCellIndex = (short) ((playerScreenY + scrollY) / 8 * level.mapWidth + (playerScreenX + scrollX) / 8);
																} catch (Exception e) {}
																// Converts back to screen coordinates, then rounds y
																// to a 16 px row less 4, plus 8 facing left. E.g.
																// camera 0,0, player 21,37 and width 100 give index
																// 402, then x 16 and y 28.
																scrollX = (short) (mapCellIndex % level.mapWidth * 8 - playerScreenX);
																scrollY = (short) (mapCellIndex / level.mapWidth * 8 - playerScreenY);
																scrollY = (short) ((scrollY + playerScreenY) / 16 * 16 - playerScreenY - 4);
																scrollY += (short) (facing == 0 ? 0 : 8);
																// side 0 means tile 505 is under the player itself,
																// and x moves one tile right.
																if (side == 0) {
																	scrollX += 8;
																} else {
																	scrollX += 0;
																}
																keyHeld = 0;
																animFrame = 0;
															} else if (tileAt((byte) 0, (byte) -24) >= 468
																	&& tileAt((byte) 0, (byte) -24) != 504) {
																playerState = 0;
																animFrame = 0;
															} else {
																// While onPlatform, y is not raised.
																if (!onPlatform) {
																	scrollY -= 6;
																}
																animFrame = 0;
																playerState = 4;
																keyHeld = 0;
															}
														}
													}
												} else if (tileAt((byte) 0, (byte) -8) < 468
														&& tileAt((byte) 0, (byte) -16) < 468
														|| tileAt((byte) 0, (byte) -16) == 505
														|| tileAt((byte) 0, (byte) -8) == 505
														|| tileAt((byte) 0, (byte) -16) == 504) {
													playerState = 0;
												}
											}
											// Up restarts the animation at -1, except in states 3
											// and 24.
											if (playerState != 3 && playerState != 24) {
												animFrame = -1;
											}
											break handled;
										}
										return;
									}
									return;
								default:
									break handled;
							}
							//story dialog pages
							System.out.println("cmdok " + pageComplete);
							if (keyCode == getKeyCode(FIRE)) {
								return;
							}
							// With pageComplete 0, the left soft key does nothing and keyHeld stays
							// 0.
							if ((keyCode == -21 || keyCode == 21 || keyCode == getKeyCode(FIRE)) && pageComplete == 0) {
								System.out.println("Return");
								return;
							}
							// Before page 3, the left soft key turns the page. Otherwise the story
							// ends and stage 1 loads, except that on page 3 only the right soft
							// key does so.
							if (keyCode != -21 && keyCode != 21 || dialogPage >= 3) {
								if (keyCode == -22 || keyCode == 22 || dialogPage != 3) {
									System.out.println("diaPage2222 " + dialogPage);
									potionHintShown = 0;
									keyParts = 0;
									upgradeCollected = 0;
									cursor = 0;
									messageFrames = 0;
									loading = 0;
									state = 3;
									repaint();
									serviceRepaints();
									// Stage 1 starts with weapon 0 and demoMode set, then
									// shows its intro.
									stage = 1;
									texts = null;
									demoMode = 1;
									selectedWeapon = 0;
									loadLevel();
									// The demo draws the map, which only resetGame loads.
									resetGame();
									setStage();
									if (stage == 4 && demoMode == 1) {
										facing = 4;
									}
									demoFrame = 1;
									state = 1000;
									repaint();
									serviceRepaints();
								}
							} else {
								System.out.println("diaPage1111 " + dialogPage);
								// Both branches advance dialogPage. A messageFrames below 21 jumps to
								// 20; otherwise the rows reset and pageComplete returns to 0.
								if (messageFrames < 21) {
									messageFrames = 20;
								} else {
									keyParts = 0;
									messageFrames = 0;
									pageComplete = 0;
								}
								dialogPage++;
							}
						} catch (Exception e) {}
					}
					// Every break out of the labeled block reaches this line. Paths that return
					// skip it and leave keyHeld at 0. Handlers that set keyHeld to 0 before
					// breaking end with it at 1 anyway.
					keyHeld = 1;
				}
				return;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

    public void keyReleased(int keyCode) {
        // Releases are ignored while state is 3.
        if (state == 3) return;
        // Releasing a key returns state 10 to state 0.
        if (playerState == 10) playerState = 0;
        try {
            keyHeld = 0;
        } catch (Exception e) {
        }
    }



    /**
     * Load all game assets (sprite images, sprite frame data, tileset,
     * map data) from JAR resources, then the level object data.
     * The frame data holds 125 sprites, each with a stored number of
     * frames of six shorts.
     */
    public void loadAssets() {
        try {
            // Create sprite slots for characters and obstacles
            level.sprites = new Image[6];

            // Load character images
            level.sprites[0] = Image.createImage("/buffy");
            level.sprites[1] = Image.createImage("/buffy_f");
            level.sprites[2] = Image.createImage("/enemy");
            level.sprites[3] = Image.createImage("/enemy_f");
            level.sprites[4] = Image.createImage("/elements");

            // Load sprite frame data from binary file
            if (TileRenderer.spritePieces == null) {
                try {
                    level.spritePieces = new short[125][][];
                    DataInputStream dis = new DataInputStream(
                        getClass().getResourceAsStream("/spr"));

                    byte totalSprites = 125;
                    for (byte s = 0; s < totalSprites; s++) {
                        // The frame count is read as a signed byte, so it must be between 0 and
                        // 127. After it come that many frames of six shorts each.
                        byte frameCount = dis.readByte();

                        // Create frame array
                        level.spritePieces[s] = new short[frameCount][];

                        for (byte f = 0; f < frameCount; f++) {
                            // Each frame has 6 values
                            level.spritePieces[s][f] = new short[6];

                            for (byte p = 0; p < 6; p++) {
                                level.spritePieces[s][f][p] = dis.readShort();
                            }
                        }
                    }
                    dis.close();
                } catch (Exception e) {
                }
            }
            // A collection is requested between the large resource loads.
            System.gc();

            // Load tileset image
            if (level.tileset == null) {
                try {
                    level.tileset = Image.createImage("/til");
                } catch (Exception e) {
                }
            }
            System.gc();

            // Load current level map from binary file
            try {
                DataInputStream dis = new DataInputStream(
                    getClass().getResourceAsStream("/map" + stage));
                // Read map dimensions (stored as powers of 2)
                level.mapWidth = (short) (1 << dis.readUnsignedByte());
                level.mapHeight = (short) (1 << dis.readUnsignedByte());

                // Allocate map array if needed
                if (TileRenderer.map == null) {
                    level.map = new short[level.mapWidth * level.mapHeight];
                }

                // Read tile data
                for (int i = 0; i < level.map.length; i++) {
                    level.map[i] = dis.readShort();
                }
                dis.close();
                dis = null;
            } catch (Exception e) {
            }
            System.gc();

            // Load level object data
            loadLevel();
        } catch (Exception ex) {
        }
    }

    /**
     * Check if the player's box overlaps another sprite's box.
     * The player's box is placed at its world position
     * (scroll plus offset).
     *
     * @param idx1 hitBoxes entry for the player's box
     * @param sx1  X of the other sprite
     * @param sy1  Y of the other sprite
     * @param idx2 hitBoxes entry for the other sprite's box
     * @return 1 if collision detected, 0 otherwise
     */
    public byte collides(int idx1, int sx1, int sy1, int idx2) {
        int h1 = 0;
        int h2 = 0;
        int w1 = 0;
        int w2 = 0;

        // First sprite bounding box
        short width1 = hitBoxes[idx1][2];
        short height1 = hitBoxes[idx1][3];
        // The first box is shifted left by half of entry 0 and up by entry 1 plus 5. The second
        // box is shifted by entry 0 plus 5 and entry 1 plus 10, so the two index arguments cannot
        // be swapped.
        w1 = (scrollX + playerScreenX)
            - (hitBoxes[idx1][0] >> 1);
        h1 = (scrollY + playerScreenY)
            - (hitBoxes[idx1][1] + 5);

        // Second sprite bounding box
        short width2 = hitBoxes[idx2][2];
        short height2 = hitBoxes[idx2][3];
        w2 = sx1 - (hitBoxes[idx2][0] + 5);
        h2 = sy1 - (hitBoxes[idx2][1] + 10);

        // The comparisons are strict, so edges that only touch do not collide. For example, a box
        // from x 10 with width 8 and a box starting at x 18 give no hit.
        if (w1 + width1 > w2 && w2 + width2 > w1 && h1 + height1 > h2
            && h2 + height2 > h1) {
            return 1;
        }
        return 0;
    }

    /**
     * Check if two sprites' bounding boxes overlap at given positions.
     */
    public byte collidesAt(int sx1, int sy1, int idx1, int sx2, int sy2,
                           int idx2) {
        int h1 = 0;
        int h2 = 0;
        int w1 = 0;
        int w2 = 0;

        short width1 = hitBoxes[idx1][2];
        short height1 = hitBoxes[idx1][3];
        w1 = sx1 - (hitBoxes[idx1][0] >> 1);
        h1 = sy1 - (hitBoxes[idx1][1] + 5);

        short width2 = hitBoxes[idx2][2];
        short height2 = hitBoxes[idx2][3];
        w2 = sx2 - (hitBoxes[idx2][0] + 5);
        h2 = sy2 - (hitBoxes[idx2][1] + 10);

        if (w1 + width1 > w2 && w2 + width2 > w1 && h1 + height1 > h2
            && h2 + height2 > h1) {
            return 1;
        }
        return 0;
    }

    /**
     * Get the tile index at a position relative to the player.
     * Tiles are 8 pixels square.
     *
     * @param px X offset in pixels
     * @param py Y offset in pixels
     * @return tile number with bit 15 cleared
     */
    public short tileAt(byte px, byte py) {
        // Convert pixel position to tile coordinates
        int tileX = (scrollX + px + playerScreenX) / 8;
        int tileY = (scrollY + py + playerScreenY) / 8;

        // Get tile and mask out bit 15
        short tile = (short) (level.map[tileY * level.mapWidth + tileX]
            & 0x7FFF);
        return tile;
    }

    /**
     * Check if score qualifies for high score list.
     * If qualifies, make room by pushing lower entries down.
     *
     * @return 1 if new high score, 0 otherwise
     */
    public byte checkHighScore() {
        byte inserted = 0;

        // Check each entry, highest first
        for (byte i = 0; i < 5; i++) {
            // Only a strictly higher, non-zero score qualifies, so a tie is placed below the
            // existing equal entry.
            if (fameScores[i] < score && score != 0) {
                inserted = 1;

                // Shift everything below down
                for (byte j = 4; j > i; j--) {
                    fameScores[j] = fameScores[j - 1];
                    fameNames[j] = fameNames[j - 1];
                }

                insertIndex = i;
                break;
            }
        }

        return inserted;
    }

    /**
     * Set the player name for the high score entry.
     */
    public void setPlayerName(String name) {
        // Call this only after checkHighScore returned 1. Otherwise insertIndex still points at
        // the slot from the last insertion.
        fameNames[insertIndex] = name;
        fameScores[insertIndex] = score;
    }

    /**
     * Draw "Are you sure you want to Reset Hall of Fame?" confirmation.
     */
    public void drawResetConfirm(Graphics g) {
        drawBackground(g);
        // Anchor 17 is HCENTER | TOP and anchor 20 is TOP | LEFT.
        drawBitmapText("Are you sure", screenWidth / 2, screenHeight / 2 - 10, g, 0,
            17);
        drawBitmapText("you want to Reset", screenWidth / 2, screenHeight / 2, g, 0,
            17);
        drawBitmapText("Hall of Fame?", screenWidth / 2, screenHeight / 2 + 10, g, 0,
            17);

        // Yes is on the left soft key and No is on the right.
        drawBitmapText("Yes", 3, getHeight() - 9, g, 0, 20);
        drawBitmapText("No", getWidth() - 20, getHeight() - 9, g, 0,
            20);
    }

    /**
     * Draw "Are you sure you want to Exit Game?" confirmation.
     */
    public void drawExitConfirm(Graphics g) {
        drawBackground(g);
        drawBitmapText("Are you sure", screenWidth / 2, screenHeight / 2 - 10, g, 0,
            17);
        drawBitmapText("you want to", screenWidth / 2, screenHeight / 2, g, 0,
            17);
        drawBitmapText("Exit Game?", screenWidth / 2, screenHeight / 2 + 10, g, 0,
            17);

        drawBitmapText("Yes", 3, getHeight() - 9, g, 0, 20);
        drawBitmapText("No", getWidth() - 20, getHeight() - 9, g, 0,
            20);
    }

    /**
     * Draw the intro sequence: loading screen with progress bar,
     * a second splash image, then the title screen.
     */
    public void drawIntro(Graphics g) {
        // Frames 0 to 19 show the loading bar, frames 20 to 39 the second splash, and after that
        // the title. A single image field is reused for all three.
        if (introFrame < 20) {
            // Loading screen with progress bar
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            try {
                // These three images are loaded once into static fields, but only splashImage is
                // drawn here.
                if (splashImage == null) {
                    splashImage = Image.createImage("/il");
                }
                if (inventoryImage == null) {
                    inventoryImage = Image.createImage("/inventory");
                }
                if (hudImage == null) {
                    hudImage = Image.createImage("/icon.png");
                }
            } catch (Exception e) {
            }

            if (splashImage != null) {
                g.drawImage(splashImage, screenWidth / 2
                    - (splashImage.getWidth() / 2), screenHeight / 2
                    - (splashImage.getHeight() / 2),
                    Graphics.TOP | Graphics.LEFT);
            }

            introFrame++;

            // Draw loading bar background
            g.setColor(255, 255, 255);
            // There are 20 segments, 3 pixels wide at a 4 pixel pitch, covering x 24 to 103.
            for (byte i = 0; i < 20; i++) {
                g.fillRect((i * 4) + 24, screenHeight - 30, 3, 4);
            }
            g.setColor(255, 30, 30);
            // The count has already been incremented, so the first frame fills one segment and
            // frame 20 fills all of them.
            for (byte i = 0; i < introFrame; i++) {
                g.fillRect((i * 4) + 24, screenHeight - 30, 3, 4);
            }

            // The field is cleared so the next phase loads its own image into it.
            if (introFrame == 20) {
                splashImage = null;
            }
        } else if (introFrame >= 20 && introFrame < 40) {
            try {
                if (splashImage == null) {
                    splashImage = Image.createImage("/f");
                }
            } catch (Exception e) {
            }
            introFrame++;

            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(splashImage, getWidth() / 2, 31,
                Graphics.TOP | Graphics.HCENTER);

            if (introFrame == 40) {
                splashImage = null;
            }
        } else {
            if (introFrame < 100) {
                // Title/splash screen
                g.setColor(68, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/title");
                    } catch (Exception e) {
                    }
                }

                if (splashImage != null) {
                    // The clip is reset to the full screen before the title is drawn.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(splashImage, screenWidth / 2
                        - (splashImage.getWidth() / 2), screenHeight / 2
                        - (splashImage.getHeight() / 2),
                        Graphics.TOP | Graphics.LEFT);
                }

                // Draw "Ok" soft key label
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 0, 8));
                drawBitmapText("Ok", 3, getHeight() - 7, g, 0,
                    20);
                try {
                    // This is called on every title frame while sound is on.
                    if (soundOn == 1) {
                        sound.playTitle();
                    }
                } catch (Exception e) {
                }
                introFrame++;

                // Switch to the main menu once the counter reaches 100
                if (introFrame == 100) {
                    splashImage = null;
                    System.gc();
                    state = 10;
                    MusicPlayer.stopAll();
                }
            }
        }
    }


    public void loadLevel() {
        try {
            // Old references are dropped before collection so the previous level's data can be
            // freed before new arrays are allocated.
            objects = null;
            // Reset level hints and their shown flags
            hintMessages = null;
            hintsShown = null;
            System.gc();

            // Set number of hints per level
            if (stage == 1) {
                // Level 1: 10 hints
                hintsShown = new byte[10];
            } else if (stage == 2) {
                // Level 2: 2 hints
                hintsShown = new byte[2];
            } else if (stage == 3) {
                // Level 3: 5 hints
                hintsShown = new byte[5];
            } else if (stage == 5) {
                // Level 5: 1 hint
                hintsShown = new byte[1];
            }

            // Load level object data and messages
            LevelData levelObjects = new LevelData(demoMode);
            hintMessages = levelObjects.getLevelDialogues(stage);
            objects = levelObjects.getLevelLayout(stage);
            levelObjects = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Calls drawSprite at the given position with type 4
     * and variants 0, 4, 5 and 7.
     */
    public void fireShots(short sx, short sy, byte sprite) {
        level.drawSprite(sx, sy, sprite, (byte) 4, (byte) 0);
        level.drawSprite(sx, sy, sprite, (byte) 4, (byte) 4);
        level.drawSprite(sx, sy, sprite, (byte) 4, (byte) 5);
        level.drawSprite(sx, sy, sprite, (byte) 4, (byte) 7);
    }

	/** Updates, draws and checks collisions for every object near the visible area. */
	public void drawObjects(Graphics g) {
		// Nothing is updated or drawn until a level's object table is set.
		if (objects == null) {
			return;
		}
		// Cleared every frame, so only contact found during this pass counts.
		pushContact = 0;
		// The index is a byte, so the table must hold at most 127 rows. The visibility test sits
		// outside the try below.
		for (byte index = 0; index < objects.length; index++) {
			// only objects close to the visible area are handled
			if ((objects[index][0] != 5 && objects[index][0] != 55 && objects[index][1] <= level.cameraX + screenWidth + screenWidth / 2
					&& objects[index][1] > level.cameraX - screenWidth)
					|| ((objects[index][0] == 5 || objects[index][0] == 55)
					&& level.cameraX >= objects[index][1] - screenWidth && level.cameraX < objects[index][1])) {
				// Column 3 packs two digits. For example, 23 gives type 3, and objectType 2 is
				// passed as the last drawSprite argument.
				byte type = (byte) (objects[index][3] % 10);
				byte objectType = (byte) (objects[index][3] / 10);
				// Any exception, such as a tile or row index out of range, abandons only this
				// object for this frame. The loop then carries on with the next row.
				try {
					switch (objects[index][0]) {
						case 1:
						case 2:
						case 3:
							if (type != 6) {
								updateEnemy(index, g);
								if (type != 2 && objects[index][0] == 1 && objects[index][4] == 78) {
									objects[index][4] = 79;
								}
								if (type == 2) {
									fireShots((short) (objects[index][1] + objects[index][6]), objects[index][2], (byte) objects[index][4]);
								} else if (type != 1) {
									if (objects[index][0] == 3 && playerBitten == 0 && (objects[index][4] == 74 || objects[index][4] == 75)) {
										objects[index][4] = 71;
									}
									level.drawSprite((short) (objects[index][1] + objects[index][6]), objects[index][2], (byte) objects[index][4], (byte) 2, objectType);
								}
							}

							// The enemy projectile is a single shared slot. It advances 3 px once
							// for every kind 2 or 3 row handled in this frame.
							if (objects[index][0] != 1) {
								if (projectileState != 1 && projectileState != 2) {
									if (projectileState == 3) {
										projectileX = 0;
										projectileY = 0;
									}
								} else {
									// move the projectile and stop it at walls or outside the screen
									level.drawSprite(projectileX, projectileY, (byte) projectileSprite, (byte) 2, projectileDirection);
									projectileX += (projectileDirection == 0) ? 3 : -3;
									// Tile index = y / 8 * mapWidth + x / 8, with the top bit
									// masked off. Example: x 100, y 40 and mapWidth 128 give 5 *
									// 128 + 12 = 652.
									short tile = (short) (TileRenderer.map[projectileY / 8 * level.mapWidth + projectileX / 8] & 0x7fff);
									// Tiles above 468 stop the shot, except 471, 474, 504, 505 and
									// 509. The 10 px margin lets it leave the screen before it is
									// cleared.
									if (tile > 468 && tile != 505 && tile != 509 && tile != 504 && tile != 474 && tile != 471
											|| projectileX < scrollX - 10 || projectileX > scrollX + screenWidth + 10) {
										projectileState = 0;
										projectileX = 0;
										projectileY = 0;
									}
								}
								// Sprite 92 only hurts from kind 2 rows, and sprite 94 only from
								// kind 3 rows. States 17 and 18 are immune, so one hit cannot
								// repeat while knockback plays.
								if (collides(playerSprite, projectileX, projectileY, projectileSprite) == 1 && projectileState != 3 && playerState != 17 && playerState != 18
										&& (projectileSprite == 92 && objects[index][0] == 2 && projectileState != 0
										|| projectileSprite == 94 && objects[index][0] == 3 && projectileState != 0)) {
									projectileState = 0;
									projectileX = 0;
									projectileY = 0;
									playerHealth -= 20;
									animFrame = -1;
									playerState = 17;
									knockbackDirection = projectileDirection;
								}
							}
							break;
						case 4:
							// Column 3 is a frame counter, column 4 the harmless span and column 5
							// the dangerous span. Example: 4 = 30 and 5 = 20 show sprite 98 for
							// frames 0 to 29 and sprite 99 for 30 to 50, then restart, giving a
							// 51-frame cycle.
							if (objects[index][3] < objects[index][4]) {
								level.drawSprite(objects[index][1], objects[index][2], (byte) 98, (byte) 4, (byte) 0);
							} else {
								level.drawSprite(objects[index][1], objects[index][2], (byte) 99, (byte) 4, (byte) 0);
							}
							objects[index][3]++;
							if (objects[index][3] > objects[index][4] + objects[index][5]) {
								objects[index][3] = 0;
							}
							if (collides(playerSprite, objects[index][1], objects[index][2], 99) == 1 && objects[index][3] > objects[index][4]
									&& playerState != 18 && playerState != 17 && playerState != 2) {
								playerHealth -= 20;
								knockbackDirection = facing;
								// Only negative health starts state 18; health of exactly 0 still
								// takes the normal knockback.
								if (playerHealth < 0) {
									playerState = 18;
								}
								if (playerState != 18) {
									// While in state 20 a hit turns into state 2 with scrollMode 3
									// instead of knockback state 17.
									if (playerState == 20) {
										animFrame = 0;
										playerState = 2;
										scrollMode = 3;
										fallTicks = 0;
									} else {
										animFrame = -1;
										playerState = 17;
									}
								}
							}
							if (collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite, objects[index][1], objects[index][2], 99) == 1
									&& objects[index][3] >= objects[index][4]) {
								playerShotActive = 0;
								playerShotOffsetX = 0;
								playerShotY = 0;
							}
							break;
						case 5:
							try {
								// Column 5 becomes 1 after column 3 steps. Each step turns one
								// tile into 504, redraws 24 px around it and moves 8 px down.
								// Example: column 3 = 4 converts four tiles over four frames.
								if (objects[index][5] == 0) {
									short tile = (short) (objects[index][2] / 8 * level.mapWidth + objects[index][1] / 8);
									TileRenderer.map[tile] = 504;
									level.redrawArea((short) (objects[index][1] - 8), objects[index][2], (short) 24, (short) 8);
									objects[index][2] += 8;
									objects[index][4]++;
									if (objects[index][4] >= objects[index][3]) {
										objects[index][5] = 1;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 6:
							try {
								objects[index][3] = (objects[index][3] < 1) ? (short) (objects[index][3] + 1) : 0;
								level.drawSprite(objects[index][1], objects[index][2], (byte) (84 + objects[index][3]), (byte) 4, (byte) 0);
								if (collides(playerSprite, objects[index][1], objects[index][2], 84 + objects[index][3]) == 1) {
									scrollMode = 0;
									// animFrame is only reset on entry, so standing in the hazard
									// does not restart the state 18 animation every frame.
									if (playerState != 18) {
										animFrame = 0;
									}
									playerState = 18;
									drawOrder = 1;
								}
							} catch (Exception e) {
							}
							break;
						case 7:
						case 8:
						case 9:
						case 12:
						case 14:
							try {
								if (objects[index][4] == 1) {
									// Kinds map to item slots: 9 to 1, 12 to 2, 14 to 3, 7 to 4
									// and 8 to 5. Those slots index itemVisible, itemX and
									// itemY.
									int item = 50;
									if (objects[index][0] == 12) {
										item = 2;
									} else if (objects[index][0] == 9) {
										item = 1;
									} else if (objects[index][0] == 8) {
										item = 5;
									} else if (objects[index][0] == 7) {
										item = 4;
									} else if (objects[index][0] == 14) {
										item = 3;
									}
									if (objects[index][2] > level.cameraY && objects[index][2] < level.cameraY + 112) {
										level.drawSprite((short) (objects[index][1] - 7), objects[index][2], (byte) (95 + objects[index][3] % 2), (byte) 4, (byte) 0);
										// The icon bobs through the 10-frame counter. It rises
										// from y-5 to y-9 over frames 0 to 4, then drops from y-8
										// to y-4 over frames 5 to 9.
										if (objects[index][3] < 5) {
											itemVisible[item] = 1;
											itemX[item] = (short) (objects[index][1] - 5);
											itemY[item] = (short) (objects[index][2] - objects[index][3] - 5);
										} else {
											itemVisible[item] = 1;
											itemX[item] = (short) (objects[index][1] - 5);
											itemY[item] = (short) (objects[index][2] - 8 + objects[index][3] - 5);
										}
										// Increment animation frame
										objects[index][3] = (objects[index][3] < 9) ? (short) (objects[index][3] + 1) : 0;
										if (collides(playerSprite, objects[index][1], objects[index][2], 52) == 1) {
											if (item == 1) {
												ammo[0] += 5;
												selectedWeapon = 1;
												inventoryBonus += 20;
											} else if (item == 2) {
												ammo[1] += 5;
												selectedWeapon = 2;
												inventoryBonus += 20;
											} else if (item == 3) {
												ammo[2] += 5;
												selectedWeapon = 3;
												inventoryBonus += 20;
											} else if (item == 4) {
												hasKey = 1;
												inventoryBonus += 20;
											} else if (item == 5) {
												// health item is only taken when it can heal
												if (playerHealth <= 60) {
													playerHealth += 40;
													objects[index][4] = 0;
													itemVisible[item] = 0;
													inventoryBonus += 20;
												} else if (playerHealth < 100) {
													playerHealth = 100;
													objects[index][4] = 0;
													itemVisible[item] = 0;
													inventoryBonus += 20;
												} else if (playerHealth == 100) {
													playerHealth = 100;
													objects[index][4] = 1;
													itemVisible[item] = 1;
												}
											}
											if (stage == 1 && hintsShown[6] == 0 && item == 4) {
												hintIndex = 6;
												hintPending = 1;
											}
											// Slots 1 to 4 vanish on any pickup; slot 5 is removed
											// only inside its own branch.
											if (item < 5) {
												objects[index][4] = 0;
												itemVisible[item] = 0;
											}
										}
									}
								}
							} catch (Exception e) {
							}
							break;
						case 10:
						case 28:
							try {
								if (objects[index][5] == 8) { // dead
									continue;
								}
								switch (objects[index][5]) {
									case 0:
										blocking = 0;
										objects[index][4] = (objects[index][4] < bossFrames[objects[index][5]].length - 1) ? (short) (objects[index][4] + 1) : 0;
										// Patrol moves 3 px per frame inside x from column 1 to
										// column 1 + column 6. Column 3 flips between 0 and 4 at
										// the edges.
										objects[index][8] += (short) ((objects[index][3] == 0) ? 3 : -3);
										if (objects[index][8] < objects[index][1]) {
											objects[index][8] = objects[index][1];
											objects[index][3] = 0;
										} else if (objects[index][8] > objects[index][1] + objects[index][6]) {
											objects[index][8] = (short) (objects[index][1] + objects[index][6]);
											objects[index][3] = 4;
										}
										// the player stands inside the boss area
										if (objects[index][1] < playerScreenX + scrollX && objects[index][1] + objects[index][6] > playerScreenX + scrollX
												&& objects[index][2] < playerScreenY + scrollY && objects[index][2] + objects[index][7] > playerScreenY + scrollY
												&& !bossAttacking) {
											if (objects[index][0] == 28) {
												bossShielded = 1;
												blocking = 1;
												// Kind 28 relies on a fixed layout: row 0 holds the
												// shared body and rows 1 to 4 hold the parts. Row 0
												// column 7 equal to 11 sends every living part into
												// state 6. Otherwise the first idle part among rows
												// 1 to 3 is sent into state 3.
												if (objects[0][7] != 11) {
													// find an idle shot slot
													for (byte slot = 1; slot < 4; slot++) {
														if (objects[slot][5] == 0) {
															objects[slot][5] = 3;
															break;
														}
													}
												} else {
													objects[0][7] = 0;
													for (byte slot = 1; slot < 5; slot++) {
														if (objects[slot][5] != 8) {
															objects[slot][5] = 6;
															blocking = 1;
															bossShielded = 1;
															objects[slot][11] = 0;
															// Each part's per-tick step is a tenth of the way to
															// a point 80 px beside the player, on the side
															// nearer x 110. Example: player at 60, part at 200:
															// (60 + 80 - 200) / 10 = -6, and eleven steps in
															// state 6 move it 66 px. Integer division can leave
															// it a few pixels short.
															objects[slot][13] = (short) ((scrollX + playerScreenX + ((playerScreenX + scrollX < 110) ? 80 : -80) - objects[slot][8]) / 10);
															objects[slot][14] = (short) ((objects[0][2] - objects[slot][9]) / 10);
														}
													}
												}
											} else {
												int slot = index;
												if (objects[index][0] == 10) {
													// A kind 10 part only starts its approach (state 3)
													// when more than 20 px horizontally from the player.
													// bossAttacking then blocks further starts until it
													// is cleared.
													if (Math.abs(objects[index][8] - (level.cameraX + playerScreenX)) > 20
															&& objects[index][0] == 10 && objects[index][5] != 8) {
														objects[index][5] = 3;
														bossAttacking = true;
													}
												} else {
													for (; objects[slot][0] == 10 && objects[slot][5] != 8; slot--) {
													}
													objects[++slot][5] = 3;
												}
											}
											if (objects[index][0] == 28) {
												bossAttacking = true;
											}
										}
										level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										break;
									case 1:
										blocking = 0;
										bossShielded = 0;
										objects[index][4] = (objects[index][4] < bossFrames[objects[index][5]].length - 1) ? (short) (objects[index][4] + 1) : 0;
										// If the player leaves the area, the boss switches to
										// return state 5, facing back toward it.
										if (scrollX + playerScreenX > objects[index][1] + objects[index][6]) {
											objects[index][3] = 0;
											objects[index][5] = 5;
											break;
										}
										if (scrollX + playerScreenX < objects[index][1]) {
											objects[index][3] = 4;
											objects[index][5] = 5;
											break;
										}
										// Normally the boss hovers within 40 px of the player.
										// While the player is hurt (17 or 18) it drifts away
										// instead and is held 30 px off.
										if (playerState != 17 && playerState != 18) {
											objects[index][8] += (short) ((objects[index][3] == 0) ? 2 : -2);
											if (objects[index][8] < scrollX + playerScreenX - 40) {
												objects[index][8] = (short) (scrollX + playerScreenX - 40);
												objects[index][3] = 0;
											} else if (objects[index][8] > scrollX + playerScreenX + 40) {
												objects[index][8] = (short) (scrollX + playerScreenX + 40);
												objects[index][3] = 4;
											}
										} else {
											objects[index][8] += (short) ((objects[index][3] == 0) ? -3 : 3);
											if (objects[index][8] < scrollX + playerScreenX - 30) {
												objects[index][8] = (short) (scrollX + playerScreenX - 30);
												objects[index][3] = 0;
											} else if (objects[index][8] > scrollX + playerScreenX + 30) {
												objects[index][8] = (short) (scrollX + playerScreenX + 30);
												objects[index][3] = 4;
											}
										}
										// follow the player vertically
										if (objects[index][8] > scrollX + playerScreenX - ((facing == 0) ? 0 : 15)
												&& objects[index][8] < scrollX + playerScreenX + ((facing == 0) ? 15 : 0)) {
											objects[index][9] = (short) (scrollY + playerScreenY - 4);
										} else {
											objects[index][9] = (short) (scrollY + playerScreenY - Math.abs(objects[index][8] - scrollX - playerScreenX));
										}
										level.drawSprite(objects[index][8], objects[index][9], bossFrames[1][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										break;
									case 2:
										objects[index][4] = (objects[index][4] < bossFrames[objects[index][5]].length - 1) ? (short) (objects[index][4] + 1) : 0;
										// The death sequence ends when the frame index wraps to 0
										// after the three bossFrames[2] entries. The row then
										// stays in state 8 and is skipped.
										if (objects[index][4] == 0) {
											objects[index][5] = 8;
											try {
												// This first branch is only reached by kind 28 with
												// column 12 at 4 or more, and it wakes the next row
												// in state 4. Column 12 below 4 regroups the
												// surviving parts.
												if (objects[index][0] != 10 && (objects[index][0] != 28 || objects[index][12] >= 4)) {
													objects[index + 1][5] = 4;
													objects[index][3] = (short) ((objects[index][8] < playerScreenX + scrollX) ? 0 : 4);
												} else if (objects[index][0] == 28) {
													for (byte slot = 1; slot < 5; slot++) {
														if (objects[slot][5] != 8) {
															objects[slot][5] = 6;
															blocking = 1;
															objects[slot][11] = 0;
															bossShielded = 1;
															objects[slot][13] = (short) ((scrollX + playerScreenX + ((facing == 0) ? 40 : -40) - objects[slot][8]) / 10);
															objects[slot][14] = (short) ((objects[0][2] - objects[slot][9]) / 10);
														}
													}
												} else {
													bossAttacking = false;
													// Kind 10 rows come in triples with column 12 set to
													// 1, 2 and 3 in row order. The dead part wakes a
													// living neighbour in state 4. Offsets that fall
													// outside the table throw and are swallowed by the
													// enclosing try.
													if (objects[index][12] == 3 && objects[index - 1][5] == 8) {
														objects[index - 2][5] = 4;
													} else if (objects[index][12] == 3 && objects[index - 2][5] == 8) {
														objects[index - 1][5] = 4;
													} else if (objects[index][12] == 2 && objects[index - 1][5] == 8) {
														objects[index + 1][5] = 4;
													} else if (objects[index][12] == 2 && objects[index + 1][5] == 8) {
														objects[index - 1][5] = 4;
													} else if (objects[index][12] == 1 && objects[index + 1][5] == 8) {
														objects[index + 2][5] = 4;
													} else if (objects[index][12] == 1 && objects[index + 2][5] == 8) {
														objects[index + 1][5] = 4;
													}
												}
											} catch (Exception e) {
											}
										}
										// Frames 1 and 2 of the death sequence fire shots using
										// bossFrames[2] entries as sprites.
										if (objects[index][4] != 0) {
											fireShots(objects[index][8], objects[index][9], bossFrames[2][objects[index][4]]);
										}
										break;
									case 3:
										blocking = 0;
										bossShielded = 0;
										objects[index][4] = (objects[index][4] < bossFrames[0].length - 1) ? (short) (objects[index][4] + 1) : 0;
										objects[index][8] += (playerScreenX + scrollX + ((facing == 0) ? 10 : -10) > objects[index][8]) ? 3 : -3;
										objects[index][9] += (playerScreenY + scrollY > objects[index][9]) ? 2 : -2;
										// The approach ends once the boss is within 20 px
										// horizontally and no more than 30 px above the player. It
										// then switches to chase state 1.
										if (objects[index][8] < playerScreenX + scrollX + 20 && objects[index][8] > playerScreenX + scrollX - 20
												&& objects[index][9] > playerScreenY + scrollY - 30) {
											objects[index][5] = 1;
										}
										level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										if (objects[index][0] == 10) {
											if (scrollX + playerScreenX > objects[index][1] + objects[index][6]) {
												bossAttacking = false;
												objects[index][3] = 0;
												objects[index][5] = 5;
												break;
											}
											if (scrollX + playerScreenX < objects[index][1]) {
												objects[index][3] = 4;
												objects[index][5] = 5;
											}
										}
										break;
									case 4:
										objects[index][4] = (objects[index][4] < bossFrames[0].length - 1) ? (short) (objects[index][4] + 1) : 0;
										objects[index][8] += (objects[index][3] == 4) ? -8 : 8;
										objects[index][9] -= 10;
										// A fleeing part moves 8 px sideways and 10 px up per
										// frame. It becomes dead (state 8) without a death
										// sequence once it passes the screen edge in its
										// direction.
										if (scrollX > objects[index][8] && objects[index][3] == 4
												|| scrollX + screenWidth < objects[index][8] && objects[index][3] == 0) {
											objects[index][5] = 8;
											bossAttacking = false;
										}
										level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										break;
									case 5:
										objects[index][4] = (objects[index][4] < bossFrames[0].length - 1) ? (short) (objects[index][4] + 1) : 0;
										objects[index][8] += (objects[index][3] == 0) ? -3 : 3;
										// The boss climbs back 2 px per frame toward its home y in
										// column 2. It switches to patrol state 0 as soon as x is
										// outside the area, and state 0 then clamps it to the
										// edge.
										objects[index][9] += (objects[index][9] > objects[index][2]) ? -2 : 0;
										if (objects[index][8] < objects[index][1] || objects[index][8] > objects[index][1] + objects[index][6]) {
											bossAttacking = false;
											objects[index][5] = 0;
										}
										level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										break;
									case 6:
										blocking = 1;
										// Column 11 counts ticks. Ticks 0 to 10 apply the stored
										// step; ticks 11 to 13 show sprite 114 10 px higher. At
										// tick 14 the part settles in state 9.
										if (objects[index][11] <= 10) {
											objects[index][8] += objects[index][13];
											objects[index][9] += objects[index][14];
											level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
											bossShielded = 1;
										} else {
											level.drawSprite(objects[index][8], (short) (objects[index][9] - 10), (byte) 114, (byte) 4, (byte) 0);
										}
										objects[index][11]++;
										if (objects[index][11] == 14) {
											// Row 0 is redrawn at its x plus column 6, so this
											// moves the body to where the part gathered. Column 3
											// is 40 or 0, which gives type 0 and the value 4 or 0
											// as the last drawSprite argument: the same 0/4
											// direction the other rows pass.
											objects[0][6] = (short) (objects[index][8] - objects[0][1]);
											objects[0][3] = (objects[index][8] > playerScreenX + scrollX) ? (short) 40 : (short) 0;
											objects[0][7] = 0;
											bossShielded = 0;
											objects[index][5] = 9;
										}
										break;
									case 7:
										blocking = 0;
										// Moves back by the stored step on ticks 0 to 9. At tick
										// 10 it returns to patrol and frees bossAttacking.
										if (objects[index][11] <= 10) {
											objects[index][8] -= objects[index][13];
											objects[index][9] -= objects[index][14];
											bossShielded = 1;
											level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										}
										objects[index][11]++;
										if (objects[index][11] == 10) {
											bossShielded = 0;
											objects[index][5] = 0;
											bossAttacking = false;
										}
										break;
									case 10:
										// After a non-fatal hit the kind 28 part backs off 3 px
										// per frame until it is 30 px from the player, then
										// resumes the chase.
										objects[index][8] += (short) ((objects[index][3] == 0) ? -3 : 3);
										if (objects[index][8] < scrollX + playerScreenX - 30) {
											objects[index][8] = (short) (scrollX + playerScreenX - 30);
											objects[index][3] = 0;
											objects[index][5] = 1;
										} else if (objects[index][8] > scrollX + playerScreenX + 30) {
											objects[index][8] = (short) (scrollX + playerScreenX + 30);
											objects[index][3] = 4;
											objects[index][5] = 1;
										}
										level.drawSprite(objects[index][8], objects[index][9], bossFrames[0][objects[index][4]], (byte) 2, (byte) objects[index][3]);
										break;
									default:
										break;
								}

								// Order matters here. A melee state (10 or 16) is tested first
								// against the bossFrames[1] sprite. Contact damage and the shot
								// test only run when no melee hit happened. So overlapping the
								// boss while attacking never costs health in the same frame.
								if (collides(playerSprite, objects[index][8], objects[index][9], bossFrames[1][objects[index][4]]) == 1
										&& (playerState == 10 || playerState == 16) && objects[index][5] != 2 && objects[index][5] != 8
										&& objects[index][5] != 6 && objects[index][5] != 7) {
									// the player's melee attack hits the boss
									if (blocking == 0) {
										if (objects[index][0] == 28) {
											objects[index][15]++;
											// Kind 28 falls when column 15 reaches 4, or 2 once
											// the upgrade is collected. A melee hit adds 1 and a
											// shot adds 2. Example: without the upgrade it takes
											// four melee hits or two shots; with it, one shot. A
											// hit below the threshold only sends it into retreat
											// state 10.
											if (objects[index][15] >= 4 && upgradeCollected == 0 || upgradeCollected == 1 && objects[index][15] >= 2) {
												objects[index][5] = 2;
											} else {
												objects[index][5] = 10;
											}
											objects[index][4] = 0;
										} else {
											slayingBonus += 10;
											killCount++;
											objects[index][5] = 2;
											objects[index][4] = 0;
										}
									}
								} else if (collides(playerSprite, objects[index][8], objects[index][9], bossFrames[0][objects[index][4]]) == 1
										&& playerState != 17 && playerState != 18 && objects[index][5] != 2 && objects[index][5] != 10 && objects[index][5] != 8) {
									// the boss hurts the player
									if (blocking == 0) {
										// A fleeing part that touches the player is nudged 3 px
										// sideways and 5 px up.
										if (objects[index][5] == 4) {
											objects[index][8] -= (facing == 0) ? 3 : -3;
											objects[index][9] -= 5;
										}
										// Contact costs 10 health from kind 28 and 3 from kind 10.
										// States 25, 20 and 2 get state 2 instead of knockback, so
										// they can be hit again on the next frame.
										playerHealth -= (objects[index][0] == 28) ? 10 : 3;
										knockbackDirection = (byte) objects[index][3];
										if (playerState != 25 && playerState != 20 && playerState != 2) {
											animFrame = -1;
											playerState = 17;
										} else {
											scrollMode = 3;
											damaged = 0;
											playerState = 2;
											fallTicks = 0;
											animFrame = 0;
										}
									}
								} else if (collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, 108, objects[index][8], objects[index][9], bossFrames[0][objects[index][4]]) == 1
										&& (selectedWeapon == 1 || selectedWeapon == 2) && playerShotActive == 1 && objects[index][5] != 8 && objects[index][5] != 2
										&& objects[index][5] != 9 && bossShielded != 1) {
									// the player's shot hits the boss
									try {
										playerShotActive = 0;
										playerShotOffsetX = 0;
										playerShotY = 0;
										if (objects[index][0] == 28) {
											objects[index][15] += 2;
											if (objects[index][15] >= 4 && upgradeCollected == 0 || upgradeCollected == 1 && objects[index][15] >= 2) {
												objects[index][5] = 2;
											} else {
												objects[index][5] = 10;
											}
											objects[index][4] = 0;
										} else {
											slayingBonus += 10;
											killCount++;
											objects[index][5] = 2;
											objects[index][4] = 0;
										}
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}
							break;
						case 13:
							// Column 3 drives a timeline: closed up to 14, opening from 15 to 19,
							// active from 20 to 47, closing from 48 to 56, then closed until it
							// passes column 4 and wraps. Damage applies only from 20 to 52.
							if (objects[index][3] < 15) {
								level.drawSprite(objects[index][1], objects[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] + 12), objects[index][2], (byte) 89, (byte) 4, (byte) 0);
							} else if (objects[index][3] < 20) {
								level.drawSprite((short) (objects[index][1] - (objects[index][3] - 15) + 2), (short) (objects[index][2] + (objects[index][3] - 15)), (byte) 101, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] - (objects[index][3] - 15) * 3), objects[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] + 12 + (objects[index][3] - 15)), objects[index][2], (byte) 89, (byte) 4, (byte) 0);
							} else if (objects[index][3] < 48) {
								level.drawSprite((short) (objects[index][1] - 9), objects[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] + 15), objects[index][2], (byte) 89, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] - 3 + 2), (short) (objects[index][2] + 3), (byte) (101 + objects[index][3] % 3), (byte) 4, (byte) 0);
							} else if (objects[index][3] < 53) {
								level.drawSprite((short) (objects[index][1] - 9), objects[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] + 15), objects[index][2], (byte) 89, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] - 3 + 2 + (objects[index][3] - 48)), (short) (objects[index][2] + 3 - (objects[index][3] - 48)), (byte) 101, (byte) 4, (byte) 0);
							} else if (objects[index][3] < 57) {
								level.drawSprite((short) (objects[index][1] + 2), objects[index][2], (byte) 101, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] - 9 + ((objects[index][3] - 53) * 3)), objects[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] + 15 - (objects[index][3] - 53)), objects[index][2], (byte) 89, (byte) 4, (byte) 0);
							} else {
								level.drawSprite(objects[index][1], objects[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (objects[index][1] + 12), objects[index][2], (byte) 89, (byte) 4, (byte) 0);
							}
							try {
								if (collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite, objects[index][1] - 3 + 2, objects[index][2] + 3, 101 + objects[index][3] % 3) == 1
										&& objects[index][3] >= 20 && objects[index][3] < 53) {
									playerShotActive = 0;
									playerShotOffsetX = 0;
									playerShotY = 0;
								}
								if (collides(playerSprite, objects[index][1] - 3 + 2, objects[index][2] + 3, 101 + objects[index][3] % 3) == 1
										&& objects[index][3] >= 20 && objects[index][3] < 53 && playerState != 18 && playerState != 17 && playerHealth > 0) {
									playerState = 17;
									// Knockback points away from the object. It is 0 when the
									// player's x + 4 is past column 1, otherwise 4.
									knockbackDirection = (byte) ((playerScreenX + scrollX + 4 > objects[index][1]) ? 0 : 4);
									animFrame = -1;
									playerHealth -= 20;
								}
								objects[index][3]++;
								if (objects[index][3] > objects[index][4]) {
									objects[index][3] = 0;
								}
							} catch (Exception e) {
							}
							break;
						case 15:
							try {
								int beamY;
								// Counter column 5 runs through phases. Column 6 is the idle span.
								// Column 3 counts frames extending one 8 px row each, and column 7
								// holds at full length. Then there are column 3 * 2 frames
								// retracting and one reset frame. Example: 20, 5 and 10 give a
								// 46-frame cycle (0 to 45).
								if (objects[index][5] < objects[index][6]) {
									level.drawSprite((short) (objects[index][1] - 10), objects[index][2], (byte) 83, (byte) 4, (byte) 0);
									level.drawSprite((short) (objects[index][1] + 10), objects[index][2], (byte) 83, (byte) 4, (byte) 0);
									level.drawSprite(objects[index][1], (short) (objects[index][2] + 4), (byte) 100, (byte) 4, (byte) 0);
									beamY = objects[index][2] + 4;
								} else if (objects[index][5] < objects[index][6] + objects[index][3]) {
									for (byte row = 0; row < objects[index][5] - objects[index][6]; row++) {
										level.drawSprite((short) (objects[index][1] - 10), (short) (objects[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
										level.drawSprite((short) (objects[index][1] + 10), (short) (objects[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
									}
									level.drawSprite(objects[index][1], (short) (objects[index][2] + 4 + (objects[index][5] - objects[index][6]) * 8), (byte) 100, (byte) 4, (byte) 0);
									beamY = objects[index][2] + 4 + (objects[index][5] - objects[index][6]) * 8;
									if (collides(playerSprite, objects[index][1] + 2, beamY, 64) == 1 && playerState != 18 && playerState != 17) {
										drawOrder = 1;
										scrollMode = 0;
										playerState = 18;
										animFrame = 0;
									}
								} else if (objects[index][5] < objects[index][6] + objects[index][3] + objects[index][7]) {
									for (byte row = 0; row < objects[index][3]; row++) {
										level.drawSprite((short) (objects[index][1] - 10), (short) (objects[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
										level.drawSprite((short) (objects[index][1] + 10), (short) (objects[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
									}
									level.drawSprite(objects[index][1], (short) (objects[index][2] + 4 + objects[index][3] * 8), (byte) 100, (byte) 4, (byte) 0);
									beamY = objects[index][2] + 4 + objects[index][3] * 8;
									// shake the view while the player stands near the fully extended column
									if (objects[index][2] + 4 < scrollY + playerScreenY && objects[index][2] + 4 + objects[index][3] * 8 > scrollY + playerScreenY
											&& objects[index][1] < scrollX + playerScreenX + 60 && objects[index][1] > scrollX + playerScreenX - 60
											&& !onPlatform && stage != 4) {
										// On alternate frames the shake moves scrollY by half the
										// remaining hold frames. playerScreenY moves the opposite way,
										// so the player's world y stays put.
										if (objects[index][5] % 2 == 0) {
											scrollY -= (objects[index][6] + objects[index][3] + objects[index][7] - objects[index][5]) / 2;
											playerScreenY += (objects[index][6] + objects[index][3] + objects[index][7] - objects[index][5]) / 2;
										} else {
											scrollY += (objects[index][6] + objects[index][3] + objects[index][7] - objects[index][5]) / 2 + 1;
											playerScreenY -= (objects[index][6] + objects[index][3] + objects[index][7] - objects[index][5]) / 2 + 1;
										}
									}
									// Cleared so that the retract phase counts column 8 up from 0.
									objects[index][8] = 0;
								} else if (objects[index][5] < objects[index][6] + objects[index][3] + objects[index][7] + objects[index][3] * 2) {
									for (byte row = 0; row < objects[index][3] * 2 - (objects[index][5] - (objects[index][6] + objects[index][3] + objects[index][7])); row++) {
										if (row % 2 == 0) {
											level.drawSprite((short) (objects[index][1] - 10), (short) (objects[index][2] + row * 4), (byte) 83, (byte) 4, (byte) 0);
											level.drawSprite((short) (objects[index][1] + 10), (short) (objects[index][2] + row * 4), (byte) 83, (byte) 4, (byte) 0);
										}
									}
									level.drawSprite(objects[index][1], (short) (objects[index][2] + 4 + objects[index][3] * 8 - objects[index][8] * 4), (byte) 100, (byte) 4, (byte) 0);
									beamY = objects[index][2] + 4 + objects[index][3] * 8 - objects[index][8] * 4;
									objects[index][8]++;
								} else {
									level.drawSprite(objects[index][1], objects[index][2], (byte) 83, (byte) 4, (byte) 0);
									level.drawSprite(objects[index][1], (short) (objects[index][2] + 4), (byte) 100, (byte) 4, (byte) 0);
									beamY = objects[index][2] + 4;
								}
								objects[index][5]++;
								if (objects[index][5] > objects[index][6] + objects[index][7] + objects[index][3] + objects[index][3] * 2) {
									objects[index][5] = 0;
								}
								if (collides(playerSprite, objects[index][1], beamY - 5, 100) == 1 && playerState != 17 && playerState != 18 && beamY != 0) {
									// In the listed ground states a beam hit also lifts the view 6
									// px.
									if (playerState == 0 || playerState == 6 || playerState == 1 || playerState == 7 || playerState == 14) {
										scrollY -= 6;
									}
									playerHealth -= 20;
									knockbackDirection = (byte) ((playerScreenX + scrollX + 11 > objects[index][1]) ? 0 : 4);
									animFrame = 0;
									playerState = 17;
								}
								if (collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite, objects[index][1], beamY - 5, 100) == 1
										|| collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite, objects[index][1], objects[index][2] + objects[index][3], 100) == 1) {
									playerShotActive = 0;
									playerShotOffsetX = 0;
									playerShotY = 0;
								}
							} catch (Exception e) {
							}
							break;
						case 16:
							if (playerState != 18 && objects[index][1] <= scrollX + screenWidth && objects[index][1] - 4 > scrollX - 24
									&& objects[index][2] <= scrollY + screenHeight && objects[index][2] > scrollY) {
								if (stage == 4) {
									// dropCounter is one shared counter for every kind 16 row. On
									// stage 4 it is on for 71 of 85 frames; elsewhere it is on for
									// 51 of 75.
									if (dropCounter <= 70) {
										level.drawSprite((short) (objects[index][1] + 16), (short) (objects[index][2] + 6), (byte) 104, (byte) 4, (byte) 0);
										blinkState = 1;
										dropCounter++;
									} else {
										blinkState = 0;
										dropCounter++;
										if (dropCounter >= 85) {
											dropCounter = 0;
										}
									}
								} else if (dropCounter <= 50) {
									level.drawSprite((short) (objects[index][1] + 16), (short) (objects[index][2] + 6), (byte) 104, (byte) 4, (byte) 0);
									blinkState = 1;
									dropCounter++;
								} else {
									blinkState = 0;
									dropCounter++;
									if (dropCounter >= 75) {
										dropCounter = 0;
									}
								}
							}
							break;
						case 17:
							try {
								if (objects[index][4] == 1) {
									// Sprite 51 shows for bob frames 0 and 1 and sprite 52
									// afterwards. A touch gives 50 score and plays the key sound
									// if sound is on.
									int tile = (objects[index][3] < 2) ? 51 : 52;
									if (objects[index][3] < 5) {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - objects[index][3]), (byte) tile, (byte) 4, (byte) 0);
									} else {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - 8 + objects[index][3]), (byte) tile, (byte) 4, (byte) 0);
									}
									objects[index][3] = (objects[index][3] < 9) ? (short) (objects[index][3] + 1) : 0;
									if (collides(playerSprite, objects[index][1], objects[index][2], tile) == 1) {
										if (soundOn == 1) {
											sound.playKey();
										}
										objects[index][4] = 0;
										inventoryBonus += 50;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 18:
							level.drawSprite(objects[index][1], objects[index][2], (byte) 53, (byte) 4, (byte) 0);
							level.drawSprite((short) (objects[index][1] + 24), objects[index][2], (byte) 124, (byte) 4, (byte) 0);
							// The hazard sits at x + column 3 * column 4 - 10. Column 3 swings
							// between 0 and 20 while column 5 gives the direction. Example: column
							// 4 = 3 moves it from -10 to 50 px.
							level.drawSprite((short) (objects[index][1] + objects[index][3] * objects[index][4] - 10), (short) (objects[index][2] + 4), (byte) 54, (byte) 4, (byte) 0);
							if (collides(playerSprite, objects[index][1] + objects[index][3] * objects[index][4] - 10, objects[index][2] + 3, 54) == 1
									&& playerState != 17 && playerState != 18) {
								playerState = 17;
								// Knockback follows the swing direction in column 5.
								knockbackDirection = (objects[index][5] == 0) ? (byte) 4 : (byte) 0;
								playerHealth -= 10;
								animFrame = -1;
							}
							// swing back and forth
							if (objects[index][5] == 1) {
								if (objects[index][3] > 19) {
									objects[index][5] = 0;
									objects[index][3] = 19;
								} else {
									objects[index][3]++;
								}
							} else {
								if (objects[index][3] <= 0) {
									objects[index][5] = 1;
									objects[index][3] = 0;
								} else {
									objects[index][3]--;
								}
							}
							break;
						case 19:
							try {
								if (objects[index][6] == 1) {
									// Column 6 = 1 means the chest is still drawn. Column 4 = 0 is
									// the closed state, where column 3 toggles each frame. Opening
									// counts column 4 from 1 to 4, then marks it open in column 5
									// and stops drawing.
									level.drawSprite(objects[index][1], objects[index][2], (byte) (56 + objects[index][4] + objects[index][3]), (byte) 4, (byte) 0);
									if (55 + objects[index][4] + objects[index][3] == 55 || 55 + objects[index][4] + objects[index][3] == 56) {
										level.drawSprite(objects[index][1], objects[index][2], (byte) (55 + objects[index][4] + objects[index][3]), (byte) 4, (byte) 0);
									}
									if (objects[index][4] == 0) {
										objects[index][3] = (short) (1 - objects[index][3]);
									} else {
										objects[index][4]++;
										if (objects[index][4] == 4) {
											objects[index][5] = 1;
											objects[index][6] = 0;
											if (stage == 1 && hintsShown[4] == 0) {
												hintsShown[3] = 1;
												hintIndex = 4;
												hintPending = 1;
											}
										}
									}
									// 53 is Canvas.KEY_NUM5, and getKeyCode(8) gives the FIRE game
									// action's key. The player must stand 15 px out on the facing
									// side, and row 1's column 4 must be 0. Opening clears hasKey
									// and the pending key.
									if (objects[index][5] == 0
											&& collides(0, (facing == 0) ? (objects[index][1] - 15) : (objects[index][1] + 15), objects[index][2], 55) == 1
											&& objects[1][4] == 0) {
										chestIndex = index;
										if (keyCode == 53 || keyCode == getKeyCode(8)) {
											objects[index][3] = 0;
											objects[index][4] = 1;
											keyCode = 0;
											hasKey = 0;
											playerState = 0;
											animFrame = 0;
										}
									}
								}
							} catch (Exception e) {
							}
							break;
						case 20:
							try {
								// Row index + 3 must be in state 9, or this row is skipped
								// entirely for the frame.
								if (objects[index + 3][5] != 9) {
									continue;
								}
								if (type != 6) {
									// Column 4 is forced into the sprite range 109 to 113 before
									// the enemy update.
									if (objects[index][4] < 109 || objects[index][4] > 113) {
										objects[index][4] = 109;
									}
									updateEnemy(index, g);
									if (type == 2) {
										if (objects[2][5] == 8) {
											objects[index][4] = 77;
										}
										fireShots((short) (objects[index][1] + objects[index][6]), objects[index][2], (byte) objects[index][4]);
									} else if (type != 1 && type != 2) {
										level.drawSprite((short) (objects[index][1] + objects[index][6]), objects[index][2], (byte) objects[index][4], (byte) 2, objectType);
									}
								} else {
									try {
										for (int shot = 1; shot < 5; shot++) {
											if (objects[index + shot][0] == 28 && objects[index + shot][5] == 9) {
												// Once row 2 is dead, shots are fired for two
												// frames. On the third frame the fight ends with a
												// time bonus of 500 minus elapsed seconds, clamped
												// at 0. Example: 320 s elapsed leaves 180.
												if (shot == 3 && objects[2][5] == 8) {
													// boss defeated: finish the level after a short delay
													exitCounter++;
													if (exitCounter <= 2) {
														fireShots((short) (objects[index][1] + objects[index][6]), objects[index][2], (byte) objects[index][4]);
													}
													if (exitCounter > 2) {
														exitCounter = 0;
														slayingBonus += 200;
														killCount++;
														bossDefeated = 1;
														currentTime = System.currentTimeMillis();
														levelScore = (short) (500L - (currentTime - levelStartTime) / 1000L);
														if (levelScore < 0) {
															levelScore = 0;
														}
														updateScore();
														this.state = 56;
													}
													// Returning here also skips the stateTicks update at
													// the end of the method.
													return;
												}
												// Parts that have gathered in state 9 are sent out
												// again in state 7, starting from the body's drawn
												// x.
												if (type != 2) {
													objects[index + shot][11] = 0;
													objects[index + shot][5] = 7;
													blocking = 1;
													bossShielded = 1;
													objects[index + shot][8] = (short) (objects[index][1] + objects[index][6]);
												}
											}
										}
									} catch (Exception e) {
									}
									objects[index][7] = 0;
								}
								if (projectileState != 1 && projectileState != 2) {
									if (projectileState == 3) {
										projectileState = 0;
										projectileX = 0;
										projectileY = 0;
									}
								} else {
									level.drawSprite(projectileX, projectileY, (byte) projectileSprite, (byte) 2, projectileDirection);
									projectileX += (projectileDirection == 0) ? 3 : -3;
									short tile = (short) (TileRenderer.map[projectileY / 8 * level.mapWidth + projectileX / 8] & 0x7fff);
									if (tile >= 468 && tile != 505 && tile != 509 && tile != 504 && tile != 474
											|| projectileX < scrollX - 10 || projectileX > scrollX + screenWidth + 10) {
										projectileState = 0;
										projectileX = 0;
										projectileY = 0;
									}
								}
								if (collides(playerSprite, projectileX, projectileY, projectileSprite) == 1 && projectileState != 3 && projectileSprite == 94
										&& playerState != 17 && playerState != 18) {
									projectileState = 0;
									projectileX = 0;
									projectileY = 0;
									playerHealth -= 20;
									animFrame = -1;
									playerState = 17;
									knockbackDirection = projectileDirection;
								}
							} catch (Exception e) {
							}
							break;
						case 21:
							try {
								if (objects[index][5] == 0) {
									// Column 5 = 0 means falling: column 4 grows by 10 per frame
									// up to column 7. Once landed, the three tiles under the block
									// become solid tile 484 on every frame.
									if (objects[index][4] < objects[index][7]) {
										objects[index][4] += 10;
									} else {
										// the block has landed: make its tiles solid
										try {
											// Example: y 40, column 4 = 24, x + column 3 = 100 and
											// mapWidth 128 give row 8, column 12, and tiles 1035
											// to 1037.
											mapCellIndex = (short) ((objects[index][2] + objects[index][4] + 6) / 8 * level.mapWidth
													+ (objects[index][1] + objects[index][3]) / 8);
										} catch (Exception e) {
										}
										TileRenderer.map[mapCellIndex - 1] = 484;
										TileRenderer.map[mapCellIndex] = 484;
										TileRenderer.map[mapCellIndex + 1] = 484;
									}
								}
								if (playerState != 18 && collides(0, objects[index][1] + objects[index][3], objects[index][2], 97) == 1 && objects[index][5] == 1) {
									pushContact = 1;
									// 50, 52 and 54 are KEY_NUM2, KEY_NUM4 and KEY_NUM6, and
									// getKeyCode(2) and getKeyCode(5) are LEFT and RIGHT. KEY_NUM2
									// (or code -1), or pressing away from the block while pushing,
									// lands in the else below. That branch moves the view 4 px
									// back and ends the push.
									if (keyCode != -1 && keyCode != 50
											&& ((keyCode != -2 && keyCode != 52 && keyCode != getKeyCode(2) || facing != 0)
											&& (keyCode != -5 && keyCode != 54 && keyCode != getKeyCode(5) || facing != 4)
											|| playerState != 9)) {
										if (playerState != 9) {
											if (keyCode == 53) {
												if (playerState != 7 && playerState != 14 && playerState != 12 && playerState != 11) {
													playerState = 0;
													animFrame = 0;
												}
											} else {
												if (playerState != 7 && playerState != 14) {
													// Push state 9 is only entered when the player faces
													// the block's push direction stored in column 6.
													if (facing == objects[index][6]) {
														playerState = 9;
													}
												} else {
													playerState = 0;
													animFrame = 0;
												}
												animFrame = 0;
											}
										} else if (((keyCode == -2 || keyCode == 52 || keyCode == getKeyCode(2)) && facing == 4
												|| (keyCode == -5 || keyCode == 54 || keyCode == getKeyCode(5)) && facing == 0)
												&& playerState == 9 && keyHeld == 1) {
											// push the block
											if (stage == 3) {
												// On stage 3, rows 4 and 5 set each other's fall
												// depth according to which one is pushed while both
												// are still on top.
												if (index == 4 && objects[4][5] == 1 && objects[5][5] == 1) {
													objects[index][7] = 24;
													objects[index + 1][7] = 68;
												} else if (index == 5 && objects[4][5] == 1 && objects[5][5] == 1) {
													objects[index - 1][7] = 10;
													objects[index][7] = 84;
												}
											}
											// scrollX moves with the block so that the player
											// stays in contact.
											if (objects[index][6] == 0) {
												objects[index][3] += 2;
												scrollX += 2;
											} else {
												objects[index][3] -= 2;
												scrollX -= 2;
											}
											// Steps are 2 px, so after 8 frames column 3 reaches
											// 16. The block then jumps 25 px and starts to fall.
											if (objects[index][6] == 0 && objects[index][3] >= 15) {
												objects[index][3] = 0;
												objects[index][1] += 25;
												playerState = 0;
												animFrame = 0;
												objects[index][5] = 0;
											} else if (objects[index][6] != 0 && objects[index][3] <= -15) {
												objects[index][3] = 0;
												objects[index][1] -= 25;
												playerState = 0;
												animFrame = 0;
												objects[index][5] = 0;
												// On stage 3, pushing row 4 to the left releases the
												// kind 55 row 6 and records blockPushed.
												if (stage == 3 && objects[6][0] == 55 && index == 4) {
													objects[6][6] = 1;
													blockPushed = 1;
												}
											}
										}
									} else {
										scrollX += (facing == 0) ? -4 : 4;
										playerState = 0;
										animFrame = 0;
									}
								}
								level.drawSprite((short) (objects[index][1] + objects[index][3]), (short) (objects[index][2] + objects[index][4]), (byte) 97, (byte) 4, (byte) 0);
							} catch (Exception e) {
							}
							break;
						case 23:
							try {
								level.drawSprite(objects[index][1], (short) (objects[index][2] + objects[index][4]), (byte) 104, (byte) 4, (byte) 0);
								// Column 5 = 0 moves the platform down toward column 3 and 1 moves
								// it back up. While ridden, scrollY is locked to the platform: 19
								// px above it going down, 17 going up.
								if (objects[index][4] < objects[index][3] && objects[index][5] == 0) {
									objects[index][4]++;
									if (objects[index][6] == 1) {
										scrollY = (short) (objects[index][2] + objects[index][4] - 19 - playerScreenY);
										onPlatform = true;
									}
								} else if (objects[index][4] <= objects[index][3] && objects[index][5] == 1) {
									objects[index][4]--;
									if (objects[index][6] == 1) {
										scrollY = (short) (objects[index][2] + objects[index][4] - 17 - playerScreenY);
										onPlatform = true;
									}
								}
								if (objects[index][4] >= objects[index][3]) {
									objects[index][5] = 1;
								} else if (objects[index][4] <= 0) {
									objects[index][5] = 0;
								}
								if (collides(0, objects[index][1], objects[index][2] + objects[index][4], 104) == 1
										&& (playerState == 4 && animFrame >= 1 || playerState != 4) && playerState != 17 && playerState != 18) {
									// On stage 5 the player is reset to state 0 on the platform
									// once level.cameraY exceeds 70.
									if (onPlatform && (stage != 5 || level.cameraY <= 70)) {
										playerSprite = stateSprites[playerState][animFrame];
									} else {
										playerState = 0;
										animFrame = 0;
										playerSprite = 0;
									}
									onPlatform = true;
									objects[index][6] = 1;
								} else {
									onPlatform = false;
									objects[index][6] = 0;
								}
								if (objects[index][4] >= objects[index][3]) {
									objects[index][5] = 1;
								} else if (objects[index][4] <= 0) {
									objects[index][5] = 0;
								}
							} catch (Exception e) {
							}
							break;
						case 24: {
							int sprite = -1;
							if (objects[index][4] == 0) {
								sprite = 86;
							} else if (objects[index][4] == 1 && objects[index][3] < 2) {
								sprite = 120;
								objects[index][3]++;
							} else if (objects[index][4] == 1 && objects[index][3] < 4) {
								sprite = 78;
								objects[index][3]++;
							}
							// switchHit is reset every frame until the switch is hit. After that
							// the switch leaves it at 1, which the lever below requires.
							if (objects[index][4] == 0) {
								switchHit = 0;
								if (collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite, objects[index][1], objects[index][2], 86) == 1
										&& playerShotSprite == 105) {
									objects[index][4] = 1;
									switchHit = 1;
									playerShotActive = 0;
									playerShotOffsetX = 0;
									playerShotY = 0;
								}
							}
							if (objects[index][3] < 4) {
								level.drawSprite(objects[index][1], objects[index][2], (byte) sprite, (byte) 4, (byte) 0);
							}
							break;
						}
						case 25:
							if (objects[index][3] == 0) {
								leverIndex = index;
								level.drawSprite(objects[index][1], (short) (objects[index][2] + objects[index][4]), (byte) 122, (byte) 4, (byte) 0);
								// With the switch hit and the action key held, the lever's test
								// box shifts 10 px toward the player so it can be pulled from a
								// step away.
								int reach = 0;
								if (switchHit == 1 && (keyCode == 53 || keyCode == getKeyCode(8)) && facing == 0) {
									reach = -10;
								} else if (switchHit == 1 && (keyCode == 53 || keyCode == getKeyCode(8)) && facing == 4) {
									reach = 10;
								}
								if (collides(0, objects[index][1] + reach, objects[index][2], 122) == 1) {
									if (switchHit == 1 && (keyCode == 53 || keyCode == getKeyCode(8))) {
										playerState = 0;
										animFrame = 0;
										leverBlocked = 0;
										objects[index][3] = 1;
										objects[index][4] = (short) ((facing == 0) ? 1 : 2);
									} else {
										// Without the switch the lever acts as a wall and pushes
										// the view back 6 px.
										leverBlocked = 1;
										playerState = 0;
										animFrame = 0;
										scrollX += (facing == 0) ? -6 : 6;
									}
								} else {
									leverBlocked = 0;
								}
							} else if (objects[index][3] == 1) {
								level.drawSprite(objects[index][1], objects[index][2], (byte) 123, (byte) 4, (byte) 0);
							}
							break;
						case 26:
							try {
								level.drawSprite(objects[index][1], objects[index][2], (byte) (115 + objects[index][3]), (byte) 4, (byte) 0);
								// Column 3 alternates between 0 and 1 for sprites 115 and 116.
								objects[index][3] ^= 1;
								if (collides(0, objects[index][1], objects[index][2] + 20, 116) == 1 && objects[index][4] < 10) {
									nearCheckpointIndex = index;
									// Column 4 counts frames with the action key held.
									// saveGame runs on the second such frame. Leaving
									// after use sets column 4 to 10, which disables the
									// checkpoint.
									if (keyCode == 53 || keyCode == getKeyCode(8)) {
										checkpointIndex = index;
										playerState = 0;
										drawOrder = 1;
										level.drawSprite((short) (objects[index][1] - 2), (short) (objects[index][2] + 17), (byte) (117 + objects[index][4] % 3), (byte) 4, (byte) 0);
										ammo[0] = savedAmmo0;
										ammo[1] = savedAmmo1;
										if (objects[index][4] == 1) {
											saveGame();
										}
										objects[index][4]++;
									}
								} else if (objects[index][4] >= 1) {
									objects[index][4] = 10;
								}
							} catch (Exception e) {
							}
							break;
						case 27:
							try {
								if (objects[index][4] == 1) {
									if (objects[index][3] < 5) {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - objects[index][3]), (byte) 108, (byte) 4, (byte) 0);
									} else {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - 8 + objects[index][3]), (byte) 108, (byte) 4, (byte) 0);
									}
									objects[index][3] = (objects[index][3] < 9) ? (short) (objects[index][3] + 1) : 0;
									// The upgrade can be taken only once. Taking it jumps to stage
									// 5 through state 3.
									if (collides(playerSprite, objects[index][1], objects[index][2], 108) == 1 && upgradeCollected == 0) {
										objects[index][4] = 0;
										upgradeCollected = 1;
										stage = 5;
										this.state = 3;
										loadingTicks = 0;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 40:
							try {
								// The special item only shows while row 2's column 6 is 0. Its
								// counter loops 4 to 14 after the first pass, so the frames 0 to 3
								// phase plays once.
								if (objects[index][4] == 1 && objects[2][6] == 0) {
									if (stage == 2) {
										level.drawSprite(objects[index][1], objects[index][2], (byte) (95 + objects[index][3] % 2), (byte) 4, (byte) 0);
									} else {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - 10), (byte) (95 + objects[index][3] % 2), (byte) 4, (byte) 0);
									}
									if (objects[index][3] < 4) {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - 15), (byte) (57 + objects[index][3] % 4), (byte) 4, (byte) 0);
									} else if (objects[index][3] > 4 && objects[index][3] < 9) {
										if (stage == 2) {
											level.drawSprite(objects[index][1], (short) (objects[index][2] - objects[index][3]), (byte) 60, (byte) 2, (byte) 4);
										} else {
											level.drawSprite(objects[index][1], (short) (objects[index][2] - objects[index][3] - 10), (byte) 60, (byte) 2, (byte) 0);
										}
									} else if (stage == 2) {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - 8 + objects[index][3]), (byte) 60, (byte) 2, (byte) 4);
									} else {
										level.drawSprite(objects[index][1], (short) (objects[index][2] - 8 + objects[index][3] - 10), (byte) 60, (byte) 2, (byte) 0);
									}
									objects[index][3] = (objects[index][3] < 14) ? (short) (objects[index][3] + 1) : 4;
									if (collides(playerSprite, (facing == 0) ? objects[index][1] + 8 : objects[index][1] - 2, objects[index][2], 60) == 1) {
										if (stage == 1 && hintsShown[8] == 0) {
											hintIndex = 8;
											hintPending = 1;
										}
										keyParts++;
										inventoryBonus += 100;
										objects[index][4] = 0;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 55:
							try {
								if (objects[index][6] == 1 && objects[index][5] == 0) {
									// Unlike kind 5 this uses a fixed row width of 128 tiles. It
									// also waits for column 6 to become 1, which the stage 3 block
									// push sets.
									short tile = (short) (objects[index][2] / 8 * 128 + objects[index][1] / 8);
									TileRenderer.map[tile] = 504;
									level.redrawArea((short) (objects[index][1] - 8), objects[index][2], (short) 24, (short) 8);
									objects[index][2] += 8;
									objects[index][4]++;
									if (objects[index][4] >= objects[index][3]) {
										objects[index][5] = 1;
									}
								}
							} catch (Exception e) {
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
			}
		}
		// stateTicks cycles through 0 to 119.
		stateTicks++;
		if (stateTicks >= 120) {
			stateTicks = 0;
		}
	}

    /**
     * Runs one tick for enemy row idx of objects. Columns: [0] type (1, 2, 3, 20, anything else
     * uses the default table), [1] base x, [2] y, [3] packed dir*10+state, [4] frame, [5] width of
     * the range [6] is turned back into, [6] offset from base x, [7] damage taken. Any exception
     * is caught and dropped, which also skips the write-back of [3] and [4].
     */
    public void updateEnemy(int idx, Graphics gfx) {
        try {
            byte frame = (byte) this.objects[idx][4];
            // objects[idx][3] packs the direction (tens digit) and the state (units digit)
            byte state = (byte) (this.objects[idx][3] % 10);
            // Direction is 0 or 4. Dir 0 moves the offset toward larger x, dir 4 toward smaller x,
            // and 4 - dir swaps them.
            byte dir = (byte) (this.objects[idx][3] / 10);
            byte width = (byte) this.objects[idx][5];

            byte[][] animSet;
            if (this.objects[idx][0] == 1) {
                animSet = type1Animations;
            } else if (this.objects[idx][0] == 2) {
                animSet = type2Animations;
            } else if (this.objects[idx][0] == 3) {
                animSet = type3Animations;
            } else {
                animSet = defaultAnimations;
            }

            switch (state) {
                case 0:
                    // Movement and walk animation advance only when stateTicks is a multiple of 5,
                    // by 4 px per step.
                    if (stateTicks % 5 == 0) {
                        this.objects[idx][6] += dir == 0 ? 4 : -4;
                        // The frame steps by one and wraps to the row's first entry once it
                        // reaches or passes the last entry, so only those two values matter. Type
                        // 3's walk row {72, 71, 72, 73} cycles 72, 73, 72 and never returns to 71.
                        frame = (byte) (frame >= animSet[state][animSet[state].length - 1] ? animSet[state][0] : frame + 1);
                    }
                    // Phase 1 is cleared once the player is more than 20 px from the enemy's
                    // current x.
                    if (turnPhase == 1 && Math.abs((this.objects[idx][1] + this.objects[idx][6]) - (scrollX + playerScreenX)) > 20) {
                        turnPhase = 0;
                    }
                    if (this.objects[idx][0] == 1) {
                        // Type 1 chases only with turnPhase 0, the player inside the range, and
                        // the player's y exactly 4 more than [2]. Within 90 px on either side it
                        // turns toward the player.
                        if (scrollX + playerScreenX > this.objects[idx][1] && scrollX + playerScreenX < this.objects[idx][1] + width && turnPhase == 0 && scrollY + playerScreenY - 4 == this.objects[idx][2]) {
                            if (this.objects[idx][1] + this.objects[idx][6] - 90 < scrollX + playerScreenX && this.objects[idx][1] + this.objects[idx][6] > scrollX + playerScreenX) {
                                dir = 4;
                            } else if (this.objects[idx][1] + this.objects[idx][6] + 90 > scrollX + playerScreenX && this.objects[idx][1] + this.objects[idx][6] < scrollX + playerScreenX) {
                                dir = 0;
                            } else if (this.objects[idx][6] > width) {
                                dir = 4;
                            } else if (this.objects[idx][6] < 0) {
                                dir = 0;
                            }
                        } else if (scrollX + playerScreenX > this.objects[idx][1] - 20 && scrollX + playerScreenX < this.objects[idx][1] && this.objects[idx][1] + this.objects[idx][6] < this.objects[idx][1] + 40 && scrollY + playerScreenY - 4 == this.objects[idx][2]) {
                            dir = 0;
                        } else if (scrollX + playerScreenX < this.objects[idx][1] + width + 20 && scrollX + playerScreenX > this.objects[idx][1] + width && this.objects[idx][1] + this.objects[idx][6] > this.objects[idx][1] + width - 40 && scrollY + playerScreenY - 4 == this.objects[idx][2]) {
                            dir = 4;
                        } else if (this.objects[idx][6] > width) {
                            dir = 4;
                        } else if (this.objects[idx][6] < 0) {
                            dir = 0;
                        }
                        if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1) {
                            collided = true;
                        } else {
                            collided = false;
                        }
                    } else {
                        // Other types react while the player is inside the range with y strictly
                        // between [2]-16 and [2]+40.
                        if (scrollX + playerScreenX > this.objects[idx][1] && scrollX + playerScreenX < this.objects[idx][1] + width && scrollY + playerScreenY > this.objects[idx][2] - 16 && scrollY + playerScreenY - 40 < this.objects[idx][2] && turnPhase == 0) {
                            // Within 10 px the enemy faces the player and snaps its offset so its
                            // x equals the player's x.
                            if (this.objects[idx][1] + this.objects[idx][6] - 10 < scrollX + playerScreenX && this.objects[idx][1] + this.objects[idx][6] > scrollX + playerScreenX) {
                                dir = 4;
                                this.objects[idx][6] = (short) (scrollX + playerScreenX - this.objects[idx][1]);
                            } else if (this.objects[idx][1] + this.objects[idx][6] + 10 > scrollX + playerScreenX && this.objects[idx][1] + this.objects[idx][6] < scrollX + playerScreenX) {
                                dir = 0;
                                this.objects[idx][6] = (short) (scrollX + playerScreenX - this.objects[idx][1]);
                            } else if (this.objects[idx][1] + this.objects[idx][6] - 60 < scrollX + playerScreenX && this.objects[idx][1] + this.objects[idx][6] - 20 > scrollX + playerScreenX && projectileState == 0 && !collided) {
                                // objects[idx][3] still holds the packed value read on entry.
                                // Since state is 0 in this case, it is non-zero exactly when the
                                // stored direction was 4.
                                if (this.objects[idx][3] != 0 || (playerState != 7 && playerState != 14)) {
                                    dir = 4;
                                    state = 5;
                                    projectileDirection = dir;
                                    stateTicks = 0;
                                }
                            } else if (this.objects[idx][1] + this.objects[idx][6] + 60 > scrollX + playerScreenX && this.objects[idx][1] + this.objects[idx][6] + 20 < scrollX + playerScreenX && projectileState == 0 && !collided) {
                                if (this.objects[idx][3] != 0 || (playerState != 7 && playerState != 14)) {
                                    dir = 0;
                                    state = 5;
                                    projectileDirection = dir;
                                    stateTicks = 0;
                                }
                            } else if (this.objects[idx][6] > width || this.objects[idx][6] < 0) {
                                dir = (byte) (4 - dir);
                            }
                        } else if (scrollX + playerScreenX > this.objects[idx][1] - 20 && scrollX + playerScreenX < this.objects[idx][1] && this.objects[idx][1] + this.objects[idx][6] < this.objects[idx][1] + 40 && scrollY + playerScreenY - 4 == this.objects[idx][2] && this.objects[idx][0] != 20) {
                            dir = 0;
                        } else if (scrollX + playerScreenX < this.objects[idx][1] + width + 20 && scrollX + playerScreenX > this.objects[idx][1] + width && this.objects[idx][1] + this.objects[idx][6] > this.objects[idx][1] + width - 40 && scrollY + playerScreenY - 4 == this.objects[idx][2] && this.objects[idx][0] != 20) {
                            dir = 4;
                        } else if (this.objects[idx][6] > width) {
                            dir = 4;
                        } else if (this.objects[idx][6] < 0) {
                            dir = 0;
                        }
                        if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1 && playerState != 17 && playerState != 18 && playerState != 21 && state != 1 && state != 2) {
                            collided = true;
                            if (playerState == 10 || playerState == 16) {
                                if (state != 1) {
                                    // Faces the player: dir 4 when the player's x is smaller than
                                    // the enemy's.
                                    dir = (byte) (scrollX + playerScreenX < this.objects[idx][1] + this.objects[idx][6] ? 4 : 0);
                                    state = 1;
                                    // Damage added to [7] depends on type, player state 10 or 16,
                                    // and upgradeCollected. Without it, type 20 takes 4/8,
                                    // type 1 takes 2/3 and the others 3/5. With it these
                                    // become 8/16, 6/6 and 8/15. The same table is repeated in
                                    // cases 4 and 5.
                                    if (upgradeCollected == 0) {
                                        if (this.objects[idx][0] == 20) {
                                            this.objects[idx][7] += playerState == 10 ? 4 : 8;
                                        } else if (playerState == 10) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 2 : 3;
                                        } else if (playerState == 16) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 3 : 5;
                                        }
                                    } else {
                                        if (this.objects[idx][0] == 20) {
                                            this.objects[idx][7] += playerState == 10 ? 8 : 16;
                                        } else if (playerState == 10) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 6 : 8;
                                        } else if (playerState == 16) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 6 : 15;
                                        }
                                    }
                                    stateTicks = 1;
                                }
                            } else {
                                if (state != 4) {
                                    dir = (byte) (scrollX + playerScreenX < this.objects[idx][1] + this.objects[idx][6] ? 4 : 0);
                                    frame = animSet[4][0];
                                    state = 4;
                                    stateTicks = 1;
                                    // Type 3 contact sets playerBitten and playerSeized and drops the player
                                    // to state 0 with key input cleared.
                                    if (this.objects[idx][0] == 3) {
                                        playerBitten = 1;
                                        playerSeized = 1;
                                        playerState = 0;
                                        animFrame = 0;
                                        keyHeld = 0;
                                        keyCode = 0;
                                    }
                                }
                            }
                        } else {
                            collided = false;
                        }
                        if (this.objects[idx][0] == 20) {
                            if (dir == 0) {
                                // Type 20 writes the same value into column 0 of hitBoxes rows
                                // 109 to 113: -5 while dir is 0, 8 while dir is 4.
                                hitBoxes[109][0] = -5;
                                hitBoxes[110][0] = -5;
                                hitBoxes[111][0] = -5;
                                hitBoxes[112][0] = -5;
                                hitBoxes[113][0] = -5;
                            } else if (dir == 4) {
                                hitBoxes[109][0] = 8;
                                hitBoxes[110][0] = 8;
                                hitBoxes[111][0] = 8;
                                hitBoxes[112][0] = 8;
                                hitBoxes[113][0] = 8;
                            }
                        }
                    }
                    break;
                case 1:
                    if (stateTicks % 2 == 0) {
                        frame = animSet[7][0];
                        state = 7;
                        stateTicks = 1;
                        // Hurt becomes death (state 2) once [7] reaches 6 for type 1, 15 for types
                        // 2 and 3, or 32 for type 20. Anything else goes to state 7. Example: a
                        // type 2 hit three times by player state 16 without the upgrade has 5 + 5 + 5 =
                        // 15 and dies.
                        if ((this.objects[idx][0] != 2 && this.objects[idx][0] != 3) || this.objects[idx][7] < 15) {
                            if (this.objects[idx][0] == 1 && this.objects[idx][7] >= 6) {
                                frame = animSet[2][0];
                                state = 2;
                                stateTicks = 1;
                            } else if (this.objects[idx][0] == 20 && this.objects[idx][7] >= 32) {
                                frame = animSet[2][0];
                                state = 2;
                                stateTicks = 1;
                            }
                        } else {
                            frame = animSet[2][0];
                            state = 2;
                            stateTicks = 1;
                        }
                    }
                    if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1 && playerState != 17 && playerState != 18 && playerState != 21 && state != 17 && state != 1 && state != 2) {
                        collided = true;
                    } else {
                        collided = false;
                    }
                    break;
                case 2:
                    playerShotActive = 0;
                    playerShotOffsetX = 0;
                    playerShotY = 0;
                    // The first death frame shows while stateTicks is below 3, then the second.
                    if (stateTicks < 3) {
                        frame = animSet[state][0];
                    } else {
                        frame = animSet[state][1];
                        if (stateTicks >= 3) {
                            if (this.objects[idx][0] == 2 || this.objects[idx][0] == 3) {
                                slayingBonus += 30;
                                killCount++;
                            } else if (this.objects[idx][0] == 1) {
                                slayingBonus += 20;
                                killCount++;
                            }
                            // State 6 has no case in the switch, so the row leaves the switch
                            // alone from here on. Moving there at once keeps the 30 or 20 points
                            // from being added again.
                            state = 6;
                        }
                    }
                    collided = false;
                    break;
                case 4:
                    // Type 1 returns here before the write-back at the end, so its [3] and [4]
                    // keep their old values this tick and the weapon check below is skipped. Its
                    // animation rows 4 and 5 are empty.
                    if (this.objects[idx][0] == 1) {
                        return;
                    }
                    try {
                        if (stateTicks > 2) {
                            frame = animSet[4][1];
                        }
                        if (this.objects[idx][0] == 3) {
                            // Type 3 tests contact 7 px ahead in its facing direction (+7 for dir
                            // 0, -7 for dir 4), so it connects from further away.
                            enemyReach = 7;
                        } else {
                            enemyReach = 0;
                        }
                        // Contact during state 4 counts only once stateTicks is past 2.
                        if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6] + (dir == 0 ? enemyReach : -enemyReach), this.objects[idx][2], this.objects[idx][4]) == 1 && playerState != 17 && playerState != 18 && state != 1 && state != 2 && stateTicks > 2) {
                            collided = true;
                            playerSeized = 0;
                            playerBitten = 0;
                            if (playerState == 10 || playerState == 16) {
                                if (state != 1) {
                                    if (upgradeCollected == 0) {
                                        if (this.objects[idx][0] == 20) {
                                            this.objects[idx][7] += playerState == 10 ? 4 : 8;
                                        } else if (playerState == 10) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 2 : 3;
                                        } else if (playerState == 16) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 3 : 5;
                                        }
                                    } else {
                                        if (this.objects[idx][0] == 20) {
                                            this.objects[idx][7] += playerState == 10 ? 8 : 16;
                                        } else if (playerState == 10) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 6 : 8;
                                        } else if (playerState == 16) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 6 : 15;
                                        }
                                    }
                                    stateTicks = 1;
                                    state = 1;
                                    frame = animSet[1][0];
                                }
                            } else if ((state == 4 || state == 5) && playerState != 18 && playerState != 17 && playerState != 21 && playerState != 2) {
                                playerSeized = 0;
                                playerBitten = 0;
                                // Picks phase 1 on even wall-clock seconds and 2 on odd ones. The
                                // check below turns a second 2 in a row into 1, so these picks
                                // never give phase 2 twice running.
                                turnPhase = (byte) (System.currentTimeMillis() / 1000L % 2L + 1L);
                                if (prevTurnPhase == turnPhase && turnPhase == 2) {
                                    turnPhase = 1;
                                }
                                prevTurnPhase = turnPhase;
                                if (this.objects[idx][0] == 3) {
                                    if (prevTurnPhase == 2) {
                                        animFrame = -1;
                                    }
                                    if (playerState != 18 && playerState != 17) {
                                        playerState = 17;
                                    }
                                    // playerHealth is a byte and -= narrows without a bound. From 100,
                                    // seven hits of 15 leave -5, and sixteen reach -140, which
                                    // wraps to 116.
                                    playerHealth -= 15;
                                    knockbackDirection = dir;
                                    facing = (byte) (4 - dir);
                                    if (playerState != 3 || playerState != 24) {
                                        // Pushes the player 6 px along knockbackDirection: +6 for 0,
                                        // -6 for 4.
                                        scrollX = (short) (scrollX + (knockbackDirection == 0 ? (byte) 6 : (byte) (-6)));
                                    }
                                    keyHeld = 0;
                                    keyCode = 0;
                                    collided = false;
                                    state = 7;
                                    frame = animSet[7][0];
                                    playerSeized = 0;
                                    playerBitten = 0;
                                    stateTicks = 0;
                                } else if (this.objects[idx][0] != 3 && playerState != 17 && playerState != 18) {
                                    if (this.objects[idx][0] == 2) {
                                        playerHealth -= 15;
                                    } else {
                                        playerHealth -= 20;
                                    }
                                    animFrame = -1;
                                    playerState = 17;
                                    knockbackDirection = dir;
                                    stateTicks = 0;
                                }
                            }
                            playerSeized = 0;
                            playerBitten = 0;
                        } else {
                            // With no contact, every fifth tick ends the attack. Phases 0 and 1 go
                            // to state 7; phase 1 is kept so case 7 turns the enemy round. Phase 2
                            // starts another attack in state 4 and clears the phase.
                            if (turnPhase == 1 && (state == 4 || state == 5)) {
                                if (stateTicks % 5 == 0) {
                                    collided = false;
                                    frame = animSet[7][0];
                                    state = 7;
                                    stateTicks = 1;
                                }
                            } else if (turnPhase == 0 && (state == 4 || state == 5)) {
                                if (stateTicks % 5 == 0) {
                                    collided = false;
                                    frame = animSet[7][0];
                                    state = 7;
                                    stateTicks = 1;
                                    turnPhase = 0;
                                }
                            } else if (turnPhase == 2 && (state == 4 || state == 5)) {
                                if (stateTicks % 5 == 0) {
                                    collided = false;
                                    frame = animSet[4][0];
                                    state = 4;
                                    if (this.objects[idx][0] == 3 && playerState != 17) {
                                        playerBitten = 1;
                                    }
                                    stateTicks = 1;
                                    turnPhase = 0;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 5:
                    if (this.objects[idx][0] == 1) {
                        return;
                    }
                    try {
                        if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1 && playerState != 17 && playerState != 18 && playerState != 21 && state != 1 && state != 2) {
                            collided = true;
                            if (playerState == 10 || playerState == 16) {
                                if (state != 1) {
                                    state = 1;
                                    if (upgradeCollected == 0) {
                                        if (this.objects[idx][0] == 20) {
                                            this.objects[idx][7] += playerState == 10 ? 4 : 8;
                                        } else if (playerState == 10) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 2 : 3;
                                        } else if (playerState == 16) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 3 : 5;
                                        }
                                    } else {
                                        if (this.objects[idx][0] == 20) {
                                            this.objects[idx][7] += playerState == 10 ? 8 : 16;
                                        } else if (playerState == 10) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 6 : 8;
                                        } else if (playerState == 16) {
                                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 6 : 15;
                                        }
                                    }
                                    stateTicks = 1;
                                }
                            } else {
                                if (state != 4) {
                                    dir = (byte) (scrollX + playerScreenX < this.objects[idx][1] + this.objects[idx][6] ? 4 : 0);
                                    frame = animSet[4][0];
                                    state = 4;
                                    stateTicks = 1;
                                    if (this.objects[idx][0] == 3 && playerState != 17) {
                                        playerBitten = 1;
                                        playerSeized = 1;
                                        playerState = 0;
                                        animFrame = 0;
                                        keyHeld = 0;
                                        keyCode = 0;
                                    }
                                }
                            }
                        } else {
                            collided = false;
                        }
                        // Each frame of row 5 is held for 5 ticks. For type 2 ({69, 70, 70}),
                        // ticks 0–4 show 69, ticks 5–14 show 70, and tick 15 ends the throw in
                        // state 7.
                        if (stateTicks / 5 < animSet[5].length) {
                            frame = animSet[5][stateTicks / 5];
                            // Launches a hook only at tick 5 and only while projectileState is 0, which
                            // all rows share. It uses code 92 for type 2 and 94 otherwise, starts
                            // 15 px ahead of the enemy, and for type 2 starts at y minus 8.
                            if (stateTicks == 5 && projectileState == 0) {
                                projectileState = 1;
                                projectileSprite = (short) (this.objects[idx][0] == 2 ? 92 : 94);
                                projectileX = (short) (this.objects[idx][1] + this.objects[idx][6] + (dir == 0 ? 15 : -15));
                                projectileY = (short) (this.objects[idx][0] == 2 ? this.objects[idx][2] - 8 : this.objects[idx][2]);
                            }
                        } else {
                            frame = animSet[7][0];
                            state = 7;
                            stateTicks = 1;
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 7:
                    if (this.objects[idx][0] == 1) {
                        // Type 1 pauses 15 ticks in state 7, other types 5. Phase 1 then turns the
                        // enemy round.
                        if (stateTicks % 15 == 0) {
                            state = 0;
                            frame = type1Animations[0][1];
                            collided = false;
                            if (turnPhase == 1) {
                                dir = (byte) (4 - dir);
                            } else {
                                turnPhase = 0;
                            }
                        }
                        if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1 && state != 1) {
                            collided = true;
                        } else {
                            collided = false;
                        }
                    } else {
                        if (stateTicks % 5 == 0) {
                            state = 0;
                            frame = animSet[0][0];
                            if (turnPhase == 1) {
                                dir = (byte) (4 - dir);
                            }
                        }
                        if (collides(playerSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1 && !collided) {
                            state = 4;
                            collided = true;
                            frame = animSet[4][0];
                            if (this.objects[idx][0] == 3) {
                                playerBitten = 1;
                            }
                            stateTicks = 1;
                        } else {
                            collided = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // The player's weapon box only hits while playerShotActive is 1. Clearing it afterwards
            // means rows updated later in the same pass are not hit by that activation. Type 1
            // dies at once and scores 20. Other types are hurt and turn to the opposite of the
            // player's facing.
            if (collidesAt(scrollX + playerShotOffsetX + playerScreenX, playerShotY, playerShotSprite, this.objects[idx][1] + this.objects[idx][6], this.objects[idx][2], this.objects[idx][4]) == 1 && playerShotActive == 1 && state != 1 && state != 2) {
                if (upgradeCollected == 0) {
                    this.objects[idx][7] = (short) (this.objects[idx][7] + (this.objects[idx][0] == 20 ? 8 : 8));
                } else {
                    this.objects[idx][7] = (short) (this.objects[idx][7] + (this.objects[idx][0] == 20 ? 16 : 15));
                }
                if (this.objects[idx][0] == 1) {
                    state = 2;
                    frame = animSet[state][0];
                } else {
                    state = 1;
                    frame = animSet[state][0];
                    dir = (byte) (4 - facing);
                }
                stateTicks = 1;
                playerShotActive = 0;
                playerShotOffsetX = 0;
                playerShotY = 0;
            }
            if (collided && this.objects[idx][0] == 1) {
                // Type 1 contact hurts the player unless the player is in state 10 or 16 with a
                // facing different from the enemy's direction.
                if ((playerState != 10 && playerState != 16) || dir == facing) {
                    if (state == 0) {
                        if (playerState != 17 && playerState != 18) {
                            if (dir == facing && dir != facing) {
                                if (tileAt((byte) 0, (byte) 18) > 480 && tileAt((byte) 0, (byte) 18) < 504) {
                                    playerState = 0;
                                    animFrame = 0;
                                } else {
                                    scrollMode = 3;
                                    damaged = 0;
                                    fallTicks = 0;
                                    playerState = 2;
                                    animFrame = 0;
                                }
                                dir = (byte) (4 - dir);
                            } else {
                                dir = dir == 0 ? (byte) 4 : (byte) 0;
                                animFrame = -1;
                                playerState = 17;
                                playerHealth -= 10;
                                if (dir != facing) {
                                    knockbackDirection = facing;
                                } else {
                                    knockbackDirection = (byte) (4 - facing);
                                }
                            }
                        }
                        state = 7;
                        frame = type1Animations[7][0];
                        stateTicks = 1;
                        // Same parity pick as in case 4: even seconds give phase 1, odd seconds
                        // give 2, and a repeated 2 becomes 1.
                        turnPhase = (byte) (System.currentTimeMillis() / 1000L % 2L == 0L ? 1 : 2);
                        if (prevTurnPhase == turnPhase && turnPhase == 2) {
                            turnPhase = 1;
                        }
                        prevTurnPhase = turnPhase;
                    } else if (state == 7) {
                        // While a type 1 in state 7 still touches the player, the player is pushed
                        // 8 px away from it on each call.
                        if (scrollX + playerScreenX < this.objects[idx][1] + this.objects[idx][6]) {
                            scrollX = (short) (scrollX - 8);
                        } else {
                            scrollX = (short) (scrollX + 8);
                        }
                        if (playerState == 3) {
                            if (playerState != 4 && playerState != 17 && playerState != 18) {
                                animFrame = -1;
                                playerState = 17;
                                playerHealth -= 10;
                            }
                            knockbackDirection = dir;
                        }
                    }
                } else if ((facing == 0 && this.objects[idx][1] + this.objects[idx][6] > scrollX + playerScreenX) || (facing == 4 && this.objects[idx][1] + this.objects[idx][6] < scrollX + playerScreenX)) {
                    if (state != 1 && state != 2) {
                        state = 1;
                        if (playerState == 10) {
                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 2 : 3;
                        } else if (playerState == 16) {
                            this.objects[idx][7] += this.objects[idx][0] == 1 ? 3 : 5;
                        }
                        frame = animSet[state][0];
                        stateTicks = 1;
                    }
                    if (this.objects[idx][7] >= 6) {
                        state = 2;
                        frame = animSet[2][0];
                    }
                    stateTicks = 1;
                }
            }
            // Packs direction and state back into one short as decimal digits, which is the
            // inverse of the decode at the top. Dir 4 with state 7 gives "47", so 47. Dir 0 with
            // state 5 gives "05", which parses to 5 and still decodes as dir 0, state 5. This only
            // round-trips while state stays a single digit.
            this.objects[idx][3] = Short.parseShort(dir + "" + state);
            this.objects[idx][4] = frame;
        } catch (Exception ex) {
        }
    }

	public void drawCircles(Graphics g)
	{
	  g.setColor(0);
	  g.fillRect(0,0,getWidth(),getHeight());
	  
	  // This is a 16x16 grid on an 8 px pitch centred at 4, 12, and so on, covering 128x128. Each
	  // circle is circleDiameter px wide.
	  for(byte i=0; i<16; i++)
	  {
	    for(byte j=0; j<16; j++)
	    {
	      g.setColor(0xFFFFFF);
	      g.fillArc(i*8+4-circleDiameter/2, j*8+4-circleDiameter/2, circleDiameter, circleDiameter, 0,360);
	    }
	  }
	}

	//Проверяем, попал ли игрок в область, где появляется сообщение
	public void checkTriggers()
	{
    // Only the first matching zone in a level fires. A zone fires only while its hintsShown
    // entry is 0, so on level 1 the array needs at least 10 entries.
    if(stage==1)
    {
      if(scrollX>0 && scrollX<40 && scrollY<0 && hintsShown[0]==0)
      {
				hintIndex=0;
				hintPending=1;
      }
      else if(scrollX>200 && scrollX<250 && scrollY>20 && scrollY<60 && hintsShown[1]==0)
      {
				hintIndex=1;
				hintPending=1;
      }
      else if(scrollX>294 && scrollX<330 && playerState==3 && hintsShown[2]==0)
      {
				hintIndex=2;
				hintPending=1;
      }
      else if(scrollX>500 && scrollX<532 && scrollY<-20 && hintsShown[3]==0)
      {
				hintIndex=3;
				hintPending=1;
      }
      else if(scrollX>600 && scrollX<650 && scrollY<0 && playerState==0 && hintsShown[5]==0)
      {
				hintIndex=5;
				hintPending=1;
      }
      else if(scrollX>700 && scrollX<800 && scrollY<-10 && playerState==0 && hintsShown[9]==0)
      {
				hintIndex=9;
				hintPending=1;
      }
    }
    else if(stage==2)
    {
      if(scrollX>505 && scrollX<535 && hintsShown[0]==0 && scrollY>-10 && scrollY<20)
      {
				hintIndex=0;
				hintPending=1;
      }
    }
    else if(stage==3)
    {
      if(scrollX>540 && scrollX<560 && hintsShown[0]==0 &&
         scrollY<38 && scrollY>-30)
      {
				hintIndex=0;
				hintPending=1;
      }
      else if(scrollX>160 && scrollX<200 && scrollY<120 && scrollY>80 && hintsShown[1]==0 && switchHit==0)
      {
				hintIndex=1;
				hintPending=1;
      }
      else if(scrollX>100 && scrollX<175 && scrollY>150 && hintsShown[2]==0 && switchHit==0)
      {
				hintIndex=2;
				hintPending=1;
      }
    }
    else if(stage==5)
    {
      if(hintsShown[0]==0 && upgradeCollected==1 && potionHintShown==0)
      {
        hintIndex=0;
        hintPending=1;
        // On level 5, potionHintShown is set so this message appears only once.
        potionHintShown=1;
      }
    }
	}

	//Рисование окна сообщения внизу экрана
	public void drawMessageBox(Graphics g)
	{
	  //Рисуем фон в виде черного прямоугольника
	  g.setColor(0);
	  g.fillRect(0,getHeight()-38,getWidth(),38);
	  //Рисуем красную рамку вокруг прямоугольника
	  g.setColor(0xFF0000);
	  g.drawRect(1,getHeight()-38,getWidth()-3,36);
    String str0 = "";
    String str1 = "";
    String str2 = "";
    String str3 = "";
    int firstIndex = 0;
    int nextIndex = 0;
    //Разбиваем текст на строки по знакам "~"
    firstIndex = hintMessages[hintIndex].indexOf("~",0);
    if(firstIndex!=-1)
    {
      str0 = hintMessages[hintIndex].substring(0,firstIndex);
      nextIndex = hintMessages[hintIndex].indexOf("~", firstIndex+1);
      if(nextIndex!=-1)
      {
        str1 = hintMessages[hintIndex].substring(firstIndex+1,nextIndex);
        firstIndex = nextIndex;
        nextIndex = hintMessages[hintIndex].indexOf("~", firstIndex+1);
        if(nextIndex!=-1)
        {
          str2 = hintMessages[hintIndex].substring(firstIndex+1,nextIndex);
          firstIndex = nextIndex;
          nextIndex = hintMessages[hintIndex].indexOf("~", firstIndex+1);
          if(nextIndex!=-1)
          {
            str3 = hintMessages[hintIndex].substring(firstIndex+1,nextIndex);
          }
        }
      }
    }
    
	  try
	  {
		  //Рисуем текст сообщения - до 4-х строк
		  //Задаем белый цвет символов
		  g.setColor(0xFFFFFF);
		  g.setFont(Font.getFont(
      Font.FONT_STATIC_TEXT, 0x0, Font.SIZE_SMALL));
		  // The four lines sit 8 px apart inside the 38 px box and are centred on half of x.
		  drawBitmapText(str0, screenWidth/2, getHeight()-34, g, 0, (Graphics.HCENTER | Graphics.TOP));
		  drawBitmapText(str1, screenWidth/2, getHeight()-26, g, 0, (Graphics.HCENTER | Graphics.TOP));
		  drawBitmapText(str2, screenWidth/2, getHeight()-18, g, 0, (Graphics.HCENTER | Graphics.TOP));
		  drawBitmapText(str3, screenWidth/2, getHeight()-10, g, 0, (Graphics.HCENTER | Graphics.TOP));
	  }catch(Exception e)
		{
		  e.printStackTrace();
		}
	}

	public static void drawBitmapText( String textToDraw, int x, int y, Graphics g, int style, int alignment )
	{
		int drawAtY = 1;		
		int textLength = textToDraw.length();
	
		//Cместим по горизонтали
		if (alignment == (Graphics.HCENTER | Graphics.TOP))
		{
			// Every glyph, including a space, is 6 px wide. Five characters give x - 12 - 3, which
			// is half of 30 px.
			if ( textLength % 2 == 0 )
				x = x - (textLength/2)* 6 ;
			else
				x = x - (textLength/2 )*6 -3;
    }
	
		for (int h = 0; h < textLength ; h++)
		{
			if
			( textToDraw.charAt( h ) == ' ')
				x += 6;
			else
			{
				// Glyphs are 6x6 cells in a sheet 13 per row, starting at code 0x20. For 'A'
				// (0x41), the row offset is 12 and the index is 0x21 = 33, so 33 % 13 = 7 and the
				// sheet is shifted 42 px left.
				int charPos =  textToDraw.toUpperCase().charAt( h );
	
				if (charPos < 0x2d)
					//Смещение позиции на картинке по оси Y
					drawAtY = 0;
				else if ( charPos >= 0x2d && charPos < 0x3a)
					//Смещение позиции на картинке по оси Y
					drawAtY = 6;
				else if ( charPos >= 0x3a && charPos < 0x47)
					//Смещение позиции на картинке по оси Y
					drawAtY = 12;
				else if ( charPos >= 0x47 && charPos < 0x54)
					//Смещение позиции на картинке по оси Y
					drawAtY = 18;
				else if ( charPos >= 0x54 && charPos < 0x61)
					//Смещение позиции на картинке по оси Y
					drawAtY = 24;
				//Переводим код символа в номер символа на картинке шрифта
				charPos -= 0x20;				
	
				// Clipping to one 6x6 cell lets the whole sheet be drawn while only the wanted
				// glyph shows.
				g.setClip(x , y, 6, 6);
				//Смещаем c учетом Y
				if (style == 0)		
					g.drawImage(fontImage,x - (charPos%13)*6, y - drawAtY , Graphics.LEFT | Graphics.TOP);
				else					
					g.drawImage(altFontImage,x - (charPos%13)*6, y - drawAtY , Graphics.LEFT | Graphics.TOP);
				x += 6;
			}
		}
		//Выключаем отсечение
		g.setClip(0,0,128, 116);
	}								
}

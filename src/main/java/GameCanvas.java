import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Game canvas: setup, settings and progress persistence through record stores, and the repaint loop.
public class GameCanvas extends Canvas implements Runnable {
    public GameMIDlet midlet;

    public short screenWidth;
    public short screenHeight;
    public final byte maxStat = 8;
    public short tick;
    public short savedTick;
    public byte blinkState = 0;

    public short nextState;
    public byte keyCollected;
    public static byte stage = 1;

    public byte cmdCode = 0;

    public TileRenderer level;

    public static byte soundOn2 = 1;
    public static short scrollX;
    public static short scrollY;
    public static short offsetX;
    public static short offsetY;
    public static short attackOffsetX;
    public static short attackOffsetY;
    public static short attackSize;
    public static byte projDir;
    public static byte direction;
    public static byte attackActive;
    public static byte facing;
    public static byte savedFacing;
    public static byte speed = 4;
    public static byte frameTick;
    public static byte hitFlag;
    public static byte facingDirection;
    public static byte comboIndex;
    public static byte drawOrder;
    public static byte dialogTimer;
    public static byte bombCount;
    public static byte lives;
    public static byte phase;
    public static byte blinkTimer;
    public static byte savedStat1;
    public static byte savedStat0;
    public static byte dialogLine;
    public static byte stepCounter;
    public static byte jumpStep;
    public static byte hurtTimer;
    public static boolean paused;
    public static byte blocking;
    public static byte animPhase;
    public static byte dodgeDistance;
    public static long startTime2 = 0L;
    public static long currentTime = 0L;
    public static int score;
    public static int health;
    public static byte comboCount;
    public static int bestTime = 0;
    public static byte hit;
    public static byte nextAction = 1;
    public short scroll;
    public static byte currentIndex;
    public static byte activeSprite;
    public static byte bonusIndex;
    public static byte exitIndex;
    public static byte frameCounter = 0;
    public static final short[][] levelData = {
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
    public static final byte[][] tileSequences = {{0, 0, 0, 1, 1, 1}, {2, 3, 4, 5}, {30, 17}, {32, 33, 33, 32, 34, 34},
            {15, 15, 15, 15, 16, 16, 16, 17, 17}, {37, 38, 38, 10, 39, 17, 17, 17, 17}, {46, 47, 47, 48, 49, 49},
            {29, 31, 22, 39, 29}, {7, 8, 9, 10}, {8, 7, 8, 7},
            {11, 12, 12, 13, 0, 1, 11, 12, 12, 13, 0, 1, 24, 26, 26, 24, 26, 0, 1}, {11, 12, 12, 0, 1}, {50, 50, 50},
            {25, 26}, {29}, {9, 10}, {20, 20, 21}, {40, 40, 40, 40, 40, 40},
            {40, 41, 40, 41, 41, 41, 41, 41, 41, 41, 95, 96, 95, 96}, {18, 18}, {35, 42, 42, 43, 44, 44, 44, 44, 44},
            {45}, {27, 28, 29}, {28, 28, 28}, {32, 33, 33, 32, 34, 34},
            {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45}, {28, 27, 45, 45, 45}, {23, 49, 49},
            {45, 38, 23, 38, 23, 39, 22, 10, 9, 45}, {14, 14, 14, 14, 14, 14, 14}};

    public static short action;

    public static short animFrame;
    public static short attackMode;
    public static short damaged;
    public static byte playerState;
    public static byte keyHeld;
    public static int keyCode;
    public static byte health2 = 100;
    public static Image background;
    public static Image fontImage;
    public static Image altFontImage;
    public static byte difficulty = 1;
    public static byte hasSave = 0;
    public static byte menuTick = 0;
    public long startTime;
    public static long bonusTimer = 0;
    public static int bestScore = 0;
    public short savedX;
    public short savedY;
    public MusicPlayer sound;
    public static byte soundOn = 1;
    public static int speedLimit = 150;
    public static byte continueAvail = 0;
    public static byte menuSel = 1;
    public static String[] fameNames = {"Ava", "Ben", "Cyd", "Dee", "Eli"};
    public static long[] fameScores = {2500, 2000, 1500, 1000, 500};
    public byte cursor = 0;
    public byte frame = 0;
    public static String levelTime;
    public byte choiceIndex = 0;
    public static String[] messages;
    public static byte hasKey = 0;
    public static byte[] collected = new byte[6];
    public int[] itemX = new int[6];
    public int[] itemY = new int[6];
    public byte flip = 0;
    public static String nameInput = "";
    public char currentChar = ' ';
    public long lastKeyTime;
    public int cursorDelay = 999;
    public int charIndex = 0;
    public boolean nameComplete;
    public String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static byte mapMode = 0;
    public byte blinkCount = 2;
    public static byte chargeActive;
    public static byte loading = 0;

    public byte ready = 0;

    public byte introFrame;

    public static Image inventoryImage;
    public static Image iconImage;
    public static Image hudImage;
    public byte insertIndex = 0;
    public static byte[] scratchBuffer = new byte[50];
    public static byte saveVersion = 0;
    public short[][] cellGrid;
    public static byte[][] spriteFrames = {{61, 62, 63, 64, 63, 62},
            {61, 62, 63, 64, 63, 62}, {63, 77, 78}};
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
    public short spawnX = 0;
    public short spawnY = 0;
    public static byte turnPhase = 0;
    public static byte previousTurnPhase = 0;
    public static short actionCode = 92;
    public static short fadeValue = 0;
    public static short hookY = 0;
    public static byte hookState = 0;
    public byte[] ammo = {0, 0, 0};
    public byte extraLives = 0;
    public byte blinkTimer2 = 0;
    public byte deathTimer = 0;
    public static byte cheatFlag = 0;
    public static boolean gameOver;
    public static boolean collided;
    public static byte chargeFlag = 0;
    public static byte[] collectedFlags;
    public static byte finished = 0;
    public static String[] levelLabels;

    public static int frameIndex = 0;

    public GameCanvas(GameMIDlet gameMidlet) {
        setFullScreenMode(true);
        this.midlet = gameMidlet;
        this.screenWidth = 128;
        this.screenHeight = 116;
        // Settings come first so the stored stage, difficulty and sound flags are set before the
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
        if (nextState == 1001) {
            menuSel = 0;
            continueAvail = 1;
            nextState = 10;
            repaint();
            serviceRepaints();
            repaint();
            serviceRepaints();
        }
    }

    public void showNotify() {
        tick = savedTick;
        repaint();
        serviceRepaints();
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
            blinkCount = 2;
            loadAssets();
            // The old buffer is released before a new one is created.
            level.releaseBuffer();
            level.createBuffer();
            level.flipOffsetX = 16;
            level.offsetY = 20;
            level.initialized = 0;
            scrollX = 0;
            scrollY = 0;
            // 128/3 = 42, the same as offsetY. The byte cast would wrap for widths above 383.
            offsetX = (byte) (screenWidth / 3);
            offsetY = 42;
            lives = 1;
            phase = 0;
            blinkTimer = 11;
            facing = 0;
            action = 0;
            playerState = 0;
            attackMode = 0;
            paused = false;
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
            dataOutputStream.writeByte(soundOn2);
            dataOutputStream.writeByte(hasSave);
            dataOutputStream.writeByte(stage);
            dataOutputStream.writeByte(difficulty);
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
     * including a null cellGrid or collectedFlags, is swallowed and nothing is written.
     */
    public void saveGame() {
        // Stores elapsed milliseconds. For example, now=50000 and startTime2=20000 give 30000.
        startTime = System.currentTimeMillis() - startTime2;
        RecordStore rs = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeShort(scrollX);
            dataOutputStream.writeShort(scrollY);
            dataOutputStream.writeShort(offsetX);
            dataOutputStream.writeShort(offsetY);
            dataOutputStream.writeByte(ammo[0]);
            dataOutputStream.writeByte(ammo[1]);
            dataOutputStream.writeByte(ammo[2]);
            dataOutputStream.writeInt(bestScore);
            dataOutputStream.writeInt(bestTime);
            dataOutputStream.writeByte(mapMode);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeByte(facing);
            dataOutputStream.writeShort(attackMode);
            dataOutputStream.writeByte(stage);
            // The row count is written as one byte and read back as a signed byte. A grid of 128
            // or more rows loads as a negative size, and loadGame then returns false. Row lengths
            // at the next loop have the same limit.
            dataOutputStream.writeByte(cellGrid.length);
            dataOutputStream.writeByte(dialogTimer);
            dataOutputStream.writeByte(hasKey);
            dataOutputStream.writeByte(bombCount);
            dataOutputStream.writeLong(startTime2);
            dataOutputStream.writeByte(keyCollected);
            dataOutputStream.writeLong(startTime);
            dataOutputStream.writeLong(bonusTimer);
            // These stage sets must stay identical to the ones in loadGame. cheatFlag exists only
            // for stages 3 to 5, and the collected flags only for stages 1, 2, 3 and 5.
            if (stage == 3 || stage == 4 || stage == 5) {
                dataOutputStream.writeByte(cheatFlag);
            }
            if (stage == 1 || stage == 2 || stage == 3 || stage == 5) {
                for (int i = 0; i < collectedFlags.length; i++) {
                    dataOutputStream.writeByte(collectedFlags[i]);
                }
            }
             for (byte i = 0; i < cellGrid.length; ++i) {
                dataOutputStream.writeByte(cellGrid[i].length);
                for (byte j = 0; j < cellGrid[i].length; ++j) {
                    // Cells of type 5 with an active flag are stored in their reset position
                    if (cellGrid[i][0] == 5 && cellGrid[i][5] == 1) {
                        // Example: with [2]=100 and [3]=3, the stored [2] is 76. This runs at j=0,
                        // before any value of the row is written. It also changes the live grid,
                        // and once [5] is 0 the check fails for the rest of the row. Rows with
                        // type 5 need at least six entries.
                        cellGrid[i][2] -= cellGrid[i][3] * 8;
                        cellGrid[i][4] = 0;
                        cellGrid[i][5] = 0;
                    }
                    dataOutputStream.writeShort(cellGrid[i][j]);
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
                    soundOn2 = dataInputStream.readByte();
                    hasSave = dataInputStream.readByte();
                    stage = (byte) dataInputStream.readByte();
                    difficulty = dataInputStream.readByte();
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
        this.blinkCount = 2;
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
                offsetX = dataInputStream.readShort();
                offsetY = dataInputStream.readShort();
                // Only when nextAction is 1 are ammo, bestScore, bestTime and mapMode taken from
                // the save.
                if (nextAction == 1) {
                    this.ammo[0] = dataInputStream.readByte();
                    this.ammo[1] = dataInputStream.readByte();
                    this.ammo[2] = dataInputStream.readByte();
                    bestScore = dataInputStream.readInt();
                    bestTime = dataInputStream.readInt();
                    mapMode = dataInputStream.readByte();
                } else {
                    // Skips exactly the 12 bytes saveGame writes here: three ammo bytes, two
                    // 4-byte ints (bestScore, bestTime) and one mapMode byte. The current values
                    // are kept. This count must change if that block changes.
                    dataInputStream.skipBytes(12);
                }
                score = dataInputStream.readInt();
                chargeFlag = 0;
                playerState = 0;
                collided = false;
                facing = dataInputStream.readByte();
                attackMode = dataInputStream.readShort();
                stage = (byte) dataInputStream.readByte();
                // These are not stored and are reset on every load.
                health2 = 100;
                byte i = dataInputStream.readByte();
                dialogTimer = dataInputStream.readByte();
                hasKey = dataInputStream.readByte();
                bombCount = (byte) dataInputStream.readByte();
                startTime2 = dataInputStream.readLong();
                keyCollected = (byte) dataInputStream.readByte();
                startTime = dataInputStream.readLong();
                bonusTimer = dataInputStream.readLong();
                if (stage == 3 || stage == 4 || stage == 5) {
                    cheatFlag = (byte) dataInputStream.readByte();
                }
                if (stage == 1 || stage == 2 || stage == 3 || stage == 5) {
                    // Reads into the existing array, so its length must equal the one used when
                    // saving. Otherwise every later field is read at the wrong offset.
                    for (int ii = 0; ii < collectedFlags.length; ii++) {
                        collectedFlags[ii] = (byte) dataInputStream.readByte();
                    }
                }
                // Cleared first so the old grid can be collected before the new one is allocated.
                cellGrid = (short[][]) null;
                System.gc();
                cellGrid = new short[i][];
                for (byte ii = 0; ii < i; ++ii) {
                    byte byteAmount = dataInputStream.readByte();
                    cellGrid[ii] = new short[byteAmount];
                    for (byte jj = 0; jj < byteAmount; ++jj) {
                        cellGrid[ii][jj] = dataInputStream.readShort();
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

}

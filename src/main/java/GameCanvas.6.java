import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: asset and level loading, collision checks,
 * high score handling, confirmation dialogs and intro screens.
 */
public class GameCanvas extends Canvas implements Runnable {

    // === PUBLIC FIELDS ===
    public GameMIDlet midlet;

    // Screen size
    public short width;
    public short height;
    public short screenValue;

    // What to draw next
    public short nextState;

    // Current stage number, used to pick the map and level data
    public static byte stage = 1;

    public TileRenderer level;

    public static short scrollX;   // camera offset X
    public static short scrollY;   // camera offset Y
    public static short offsetX;
    public static short offsetY;
    public static short viewValue;

    public static long time = 0L;
    public static int score;

    // Player animation state
    public static byte playerState;
    public static byte keyHeld;

    public static byte difficulty = 1;

    public MusicPlayer sound;
    public static byte soundOn = 1;

    // High score / fame list
    public static String[] fameNames = { "Ada", "Bex", "Cyd", "Dot", "Eli" };
    /**
     * Both lists run highest first and hold exactly five entries, which checkHighScore relies on.
     */
    public static long[] fameScores = { 2500, 2000, 1500, 1000, 500 };

    // Frame counter for the intro screens
    public byte introFrame;

    public static Image iconImage;
    public static Image inventoryImage;
    public static Image hudImage;

    // Slot in the fame list taken by a new high score
    public byte insertIndex;

    public short[][] cellGrid;

    // Collected items tracking
    public static byte[] collectedFlags;

    // Level messages
    public static String[] str;

    public void keyReleased(int keyCode) {
        // Releases are ignored while nextState is 3.
        if (nextState == 3) return;
        if (nextState == 3) return;
        // Releasing a key returns state 10 to state 0.
        if (playerState == 10) playerState = 0;
        if (playerState == 9) {
        }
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
            if (TileRenderer.spriteFrames == null) {
                try {
                    level.spriteFrames = new short[125][][];
                    DataInputStream dis = new DataInputStream(
                        getClass().getResourceAsStream("/spr"));

                    byte totalSprites = 125;
                    for (byte s = 0; s < totalSprites; s++) {
                        // The frame count is read as a signed byte, so it must be between 0 and
                        // 127. After it come that many frames of six shorts each.
                        byte frameCount = dis.readByte();

                        // Create frame array
                        level.spriteFrames[s] = new short[frameCount][];

                        for (byte f = 0; f < frameCount; f++) {
                            // Each frame has 6 values
                            level.spriteFrames[s][f] = new short[6];

                            for (byte p = 0; p < 6; p++) {
                                level.spriteFrames[s][f][p] = dis.readShort();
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
                if (TileRenderer.tileMap == null) {
                    level.tileMap = new short[level.mapWidth * level.mapHeight];
                }

                // Read tile data
                for (int i = 0; i < level.tileMap.length; i++) {
                    level.tileMap[i] = dis.readShort();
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
     * @param idx1 levelData entry for the player's box
     * @param sx1  X of the other sprite
     * @param sy1  Y of the other sprite
     * @param idx2 levelData entry for the other sprite's box
     * @return 1 if collision detected, 0 otherwise
     */
    public byte collides(int idx1, int sx1, int sy1, int idx2) {
        int h1 = 0;
        int h2 = 0;
        int w1 = 0;
        int w2 = 0;

        // First sprite bounding box
        short width1 = levelData[idx1][2];
        short height1 = levelData[idx1][3];
        // The first box is shifted left by half of entry 0 and up by entry 1 plus 5. The second
        // box is shifted by entry 0 plus 5 and entry 1 plus 10, so the two index arguments cannot
        // be swapped.
        w1 = (scrollX + offsetX)
            - (levelData[idx1][0] >> 1);
        h1 = (scrollY + offsetY)
            - (levelData[idx1][1] + 5);

        // Second sprite bounding box
        short width2 = levelData[idx2][2];
        short height2 = levelData[idx2][3];
        w2 = sx1 - (levelData[idx2][0] + 5);
        h2 = sy1 - (levelData[idx2][1] + 10);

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

        short width1 = levelData[idx1][2];
        short height1 = levelData[idx1][3];
        w1 = sx1 - (levelData[idx1][0] >> 1);
        h1 = sy1 - (levelData[idx1][1] + 5);

        short width2 = levelData[idx2][2];
        short height2 = levelData[idx2][3];
        w2 = sx2 - (levelData[idx2][0] + 5);
        h2 = sy2 - (levelData[idx2][1] + 10);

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
        int tileX = (scrollX + px + offsetX) / 8;
        int tileY = (scrollY + py + offsetY) / 8;

        // Get tile and mask out bit 15
        short tile = (short) (level.tileMap[tileY * level.mapWidth + tileX]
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
        drawBitmapText("Are you sure", width / 2, height / 2 - 10, g, 0,
            17);
        drawBitmapText("you want to Reset", width / 2, height / 2, g, 0,
            17);
        drawBitmapText("Hall of Fame?", width / 2, height / 2 + 10, g, 0,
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
        drawBitmapText("Are you sure", width / 2, height / 2 - 10, g, 0,
            17);
        drawBitmapText("you want to", width / 2, height / 2, g, 0,
            17);
        drawBitmapText("Exit Game?", width / 2, height / 2 + 10, g, 0,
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
            g.fillRect(0, 0, width, height);

            try {
                // These three images are loaded once into static fields, but only iconImage is
                // drawn here.
                if (iconImage == null) {
                    iconImage = Image.createImage("/il");
                }
                if (inventoryImage == null) {
                    inventoryImage = Image.createImage("/inventory");
                }
                if (hudImage == null) {
                    hudImage = Image.createImage("/icon.png");
                }
            } catch (Exception e) {
            }

            if (iconImage != null) {
                g.drawImage(iconImage, width / 2
                    - (iconImage.getWidth() / 2), height / 2
                    - (iconImage.getHeight() / 2),
                    Graphics.TOP | Graphics.LEFT);
            }

            introFrame++;

            // Draw loading bar background
            g.setColor(255, 255, 255);
            // There are 20 segments, 3 pixels wide at a 4 pixel pitch, covering x 24 to 103.
            for (byte i = 0; i < 20; i++) {
                g.fillRect((i * 4) + 24, height - 30, 3, 4);
            }
            g.setColor(255, 30, 30);
            // The count has already been incremented, so the first frame fills one segment and
            // frame 20 fills all of them.
            for (byte i = 0; i < introFrame; i++) {
                g.fillRect((i * 4) + 24, height - 30, 3, 4);
            }

            // The field is cleared so the next phase loads its own image into it.
            if (introFrame == 20) {
                iconImage = null;
            }
        } else if (introFrame >= 20 && introFrame < 40) {
            try {
                if (iconImage == null) {
                    iconImage = Image.createImage("/f");
                }
            } catch (Exception e) {
            }
            introFrame++;

            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(iconImage, getWidth() / 2, 31,
                Graphics.TOP | Graphics.HCENTER);

            if (introFrame == 40) {
                iconImage = null;
            }
        } else {
            if (introFrame < 100) {
                // Title/splash screen
                g.setColor(68, 0, 0);
                g.fillRect(0, 0, width, height);

                if (iconImage == null) {
                    try {
                        iconImage = Image.createImage("/title");
                    } catch (Exception e) {
                    }
                }

                if (iconImage != null) {
                    // The clip is reset to the full screen before the title is drawn.
                    g.setClip(0, 0, width, height);
                    g.drawImage(iconImage, width / 2
                        - (iconImage.getWidth() / 2), height / 2
                        - (iconImage.getHeight() / 2),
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

                // Switch to the main menu once the counter reaches 130
                if (introFrame == 130) {
                    iconImage = null;
                    System.gc();
                    nextState = 10;
                    MusicPlayer.stopAll();
                }
            }
        }
    }


    public void loadLevel() {
        try {
            // Old references are dropped before collection so the previous level's data can be
            // freed before new arrays are allocated.
            cellGrid = null;
            // Reset level messages and collected flags
            str = null;
            collectedFlags = null;
            System.gc();

            // Set number of collectible items per level
            if (stage == 1) {
                // Level 1: 10 items
                collectedFlags = new byte[10];
            } else if (stage == 2) {
                // Level 2: 2 items
                collectedFlags = new byte[2];
            } else if (stage == 3) {
                // Level 3: 5 items
                collectedFlags = new byte[5];
            } else if (stage == 5) {
                // Level 5: 1 item
                collectedFlags = new byte[1];
            }

            // Load level object data and messages
            LevelData levelObjects = new LevelData(difficulty);
            str = levelObjects.getMessages(stage);
            cellGrid = levelObjects.getObjects(stage);
            levelObjects = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Calls drawSprite at the given position with type 4
     * and variants 0, 4, 5 and 7.
     */
    public void fireShots(short sx, short sy, byte dir) {
        level.drawSprite(sx, sy, dir, (byte) 4, (byte) 0);
        level.drawSprite(sx, sy, dir, (byte) 4, (byte) 4);
        level.drawSprite(sx, sy, dir, (byte) 4, (byte) 5);
        level.drawSprite(sx, sy, dir, (byte) 4, (byte) 7);
    }
}

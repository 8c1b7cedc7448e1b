import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Program 2: Start Quest through story, demo and stage message into play, the player's
 * controls in play and the HUD, with the keys the program-2 phone sends. Stage 1's map
 * (src/program2/resources/map1): play starts at (42,34) on the floor of row 6, which has a gap
 * at x 64..79 over a ledge at row 27 (standing y 202); walls at both ends; a ladder (505) in
 * column 30 from row 3 down to the demo's floor at row 14 (standing y 98).
 */
public class GameMIDletPlayTest {
    static final String PHONE = "org/microemu/device/default/program2.xml";
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;

    GameMIDlet midlet;
    GameCanvas canvas;

    /** A new start: the MIDlet on its title, with the static fields a new phone would have. */
    @Before
    public void start() {
        midlet = (GameMIDlet) Emulator.start("GameMIDlet", "--device", PHONE);
        canvas = midlet.canvas;
        // The intro loads the HUD's images.
        Emulator.waitFor("the title", () -> canvas.state == 0 && GameCanvas.inventoryImage != null);
        // Most of GameCanvas's fields are static: they outlive an earlier start in this JVM (whose
        // canvas, hidden in play, opened the pause menu).
        GameCanvas.hasSave = 0;
        GameCanvas.resumeAvailable = 0;
        GameCanvas.cursor = 1;
        GameCanvas.stage = 1;
        GameCanvas.keyHeld = 0;
    }

    static int x() {
        return GameCanvas.scrollX + GameCanvas.playerScreenX;
    }

    static int y() {
        return GameCanvas.scrollY + GameCanvas.playerScreenY;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key down until the condition holds, then lets it go. */
    static void hold(int key, String what, java.util.function.BooleanSupplier condition) {
        display().keyPressed(key);
        try {
            Emulator.waitFor(what, 20000, condition);
        } finally {
            display().keyReleased(key);
            Emulator.sleep(100);
        }
    }

    /** Setup: stage 1's message screen, then its OK key, which starts play as after the demo. */
    void play() {
        canvas.loadText(2);
        canvas.state = 11;
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("play", () -> canvas.state == 1001 && GameCanvas.frameCounter > 4);
        Emulator.waitFor("the player standing", () -> GameCanvas.playerState == 0 && GameCanvas.scrollMode == 0);
    }

    /** Setup: puts the standing player at x on the floor of row 6, facing right. */
    void standAt(int x) {
        GameCanvas.scrollX = (short) (x - GameCanvas.playerScreenX);
        Emulator.sleep(300);
        Emulator.waitFor("the player standing", () -> GameCanvas.playerState == 0 && y() == 34);
    }

    @Test
    public void startQuestRunsStoryDemoAndStageMessageIntoStageOne() {
        Emulator.press(FIRE);
        Emulator.waitFor("the main menu", () -> canvas.state == 10);
        Emulator.press(LEFT_SOFT); // Start Quest
        Emulator.waitFor("the story", () -> canvas.state == 5);
        for (int page = 0; page < 3; page++) {
            Emulator.waitFor("the page's lines", () -> canvas.pageComplete == 1);
            Emulator.press(LEFT_SOFT);
            assertEquals(page + 1, canvas.dialogPage);
        }
        Emulator.waitFor("the last page's lines", () -> canvas.pageComplete == 1);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitFor("the stage demo", () -> canvas.state == 1000);
        // The demo runs on the map and ends itself.
        Emulator.waitFor("the demo's player to move", () -> x() > 250);
        Emulator.waitFor("the stage message", () -> canvas.state == 11);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("play", () -> canvas.state == 1001);
        assertEquals(1, GameCanvas.stage);
        assertEquals(0, GameCanvas.demoMode);
        assertEquals(27, canvas.objects.length); // stage 1's own layout, not the demo's
        Emulator.waitFor("the player on stage 1's floor", () -> x() == 42 && y() == 34);
        assertEquals(100, GameCanvas.playerHealth);
    }

    @Test
    public void withASaveStartQuestAsksNewOrContinueFirst() {
        GameCanvas.hasSave = 1;
        Emulator.press(FIRE);
        Emulator.waitFor("the main menu", () -> canvas.state == 10);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("New/Continue", () -> canvas.state == 4);
        assertEquals(0, GameCanvas.cursor);
        Emulator.press(LEFT_SOFT); // New Quest
        Emulator.waitFor("the story", () -> canvas.state == 5);
    }

    @Test
    public void keysWalkJumpCrouchAttackAndPauseInPlay() {
        play();
        standAt(170); // on open floor, between the gap (x 64..79) and the hole (x 248..255)
        int x = x(), camera = canvas.level.cameraX;
        // 6 walks right and the view scrolls with the player.
        hold(RIGHT, "a walk right", () -> x() >= x + 16);
        Emulator.waitFor("the walk to stop", () -> GameCanvas.playerState == 0);
        assertTrue(canvas.level.cameraX > camera);
        // 4 turns, then walks left.
        Emulator.press(LEFT);
        assertEquals(4, GameCanvas.facing);
        hold(LEFT, "a walk left", () -> x() <= x);
        Emulator.waitFor("the walk to stop", () -> GameCanvas.playerState == 0);
        // 2 jumps: up, then down on the floor again.
        hold(UP, "a jump up", () -> y() < 30);
        Emulator.waitFor("the landing", () -> GameCanvas.playerState == 0 && y() == 34);
        // 8 crouches, 2 stands up again.
        Emulator.press(DOWN);
        assertEquals(14, GameCanvas.playerState);
        Emulator.press(UP);
        assertEquals(0, GameCanvas.playerState);
        // 5 or FIRE swings the sword while held.
        hold(FIRE, "the sword", () -> GameCanvas.playerState == 10);
        Emulator.waitFor("the sword put away", () -> GameCanvas.playerState == 0);
        // The right soft key pauses to the menu on Resume; Resume returns to play.
        Emulator.press(RIGHT_SOFT);
        Emulator.waitFor("the pause menu", () -> canvas.state == 10);
        assertEquals(1, GameCanvas.resumeAvailable);
        assertEquals(0, GameCanvas.cursor);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("play again", () -> canvas.state == 1001);
    }

    @Test
    public void noGroundMeansAFallThatLandsOnTheFloorBelow() {
        play();
        hold(RIGHT, "a fall at the gap", () -> GameCanvas.scrollMode == 3);
        assertEquals(2, GameCanvas.playerState);
        Emulator.waitFor("the landing on the ledge", () -> GameCanvas.scrollMode == 0 && GameCanvas.playerState == 0);
        assertEquals(202, y());
        // A long fall costs 10 health.
        assertEquals(90, GameCanvas.playerHealth);
    }

    @Test
    public void aWallStopsAWalk() {
        play();
        Emulator.press(LEFT); // turns
        // Held for long enough to run from x 42 far past the wall at the map's end.
        display().keyPressed(LEFT);
        Emulator.sleep(1500);
        display().keyReleased(LEFT);
        Emulator.waitFor("a stop", () -> GameCanvas.playerState == 0);
        // The wall is columns 0 and 1 (x below 16); the player stops in front of it, on the floor.
        assertTrue("x " + x(), x() >= 16 && x() < 24);
        assertEquals(34, y());
        assertTrue(GameCanvas.scrollMode != 3);
    }

    @Test
    public void upAndDownClimbALadder() {
        play();
        standAt(236); // before the ladder (column 30) and the hole beside it (column 31)
        Emulator.press(UP); // a jump onto the ladder
        Emulator.waitFor("the ladder", () -> GameCanvas.playerState == 24);
        hold(DOWN, "the bottom of the ladder", () -> GameCanvas.playerState == 0);
        assertEquals(98, y());
        int bottom = y();
        Emulator.press(UP); // onto the ladder again
        hold(UP, "a climb", () -> y() < bottom - 30);
        assertEquals(24, GameCanvas.playerState);
    }

    @Test
    public void walkingIntoARopeHangsOnItAndDownAndUpClimbIt() {
        play();
        standAt(300);
        // LevelData's type 5 row lays the rope of column 42 (x 336, rows 3 to 8) as the view
        // comes near.
        Emulator.waitFor("the rope", () -> canvas.level.getTile(42, 8) == 504);
        hold(RIGHT, "the rope", () -> GameCanvas.playerState == 3);
        int top = y();
        hold(DOWN, "a climb down", () -> y() > top + 8);
        int low = y();
        hold(UP, "a climb up", () -> y() < low);
        assertEquals(3, GameCanvas.playerState);
    }

    @Test
    public void zeroPicksTheNextWeaponWithAmmo() {
        play();
        Emulator.press('0');
        assertEquals(0, GameCanvas.selectedWeapon); // no ammo: the sword stays
        canvas.ammo[0] = 3;
        Emulator.press('0');
        assertEquals(1, GameCanvas.selectedWeapon);
        // 5 throws it and uses one
        hold('5', "a throw", () -> canvas.ammo[0] == 2);
    }

    @Test
    public void hudShowsHealthWeaponAmmoAndKeyParts() {
        play();
        Image full = hud();
        assertEquals(0xff0000, rgb(full, 16 + 9 * 3, 107)); // the 10th health pip
        // 90 health (as after a long fall): one pip less.
        GameCanvas.playerHealth = 90;
        Image hurt = hud();
        assertEquals(0xff0000, rgb(hurt, 16 + 8 * 3, 107));
        assertTrue(rgb(hurt, 16 + 9 * 3, 107) != 0xff0000);
        // Weapon 1 with ammo: its cell of the inventory strip and the ammo count.
        int sword = rgb(hurt, 100, 104);
        canvas.ammo[0] = 3;
        Emulator.press('0');
        Image armed = hud();
        assertTrue(rgb(armed, 100, 104) != sword);
        assertEquals(0xffffff, rgb(armed, 112, 105));
        // A key part shows in its box.
        GameCanvas.keyParts = 1;
        assertEquals(0xff0000, rgb(hud(), 64 - 12 + 7, 88 + 4));
    }

    /**
     * The map view is copied from the wrapping 160 x 160 buffer into its own 144 x 144 area only,
     * and a redraw around a tile (as a rope's step does) keeps to the columns the buffer holds.
     */
    @Test
    public void theMapViewKeepsToItsAreaAndTheBufferedTiles() {
        play();
        TileRenderer level = canvas.level;
        Image screen = Image.createImage(144, 300);
        int[] px = new int[5];
        Emulator.onEventThread(() -> {
            level.g = screen.getGraphics();
            level.g.setColor(0x123456);
            level.g.fillRect(0, 0, 144, 300);
            level.renderMap(0, 20); // the view wraps past the buffer's bottom edge, not its right edge
            px[0] = rgb(screen, 4, 60);
            px[1] = rgb(screen, 4, 200);
            // a row whose tiles in columns 0 and 20 differ: column 20 would take column 0's slot
            int row = 3;
            while (row < 18 && tileColour(level, level.getTile(0, row)) == tileColour(level, level.getTile(20, row))) {
                row++;
            }
            px[2] = row;
            px[3] = rgb(screen, 4, row * 8 - 16);
            level.redrawArea(152, row * 8, 24, 8); // tiles 19 to 22; only 19 is in the buffer
            level.renderMap(0, 20);
            px[4] = rgb(screen, 4, row * 8 - 16);
        });
        assertTrue(px[0] != 0x123456);
        assertEquals("nothing copied below the view", 0x123456, px[1]);
        assertTrue("a row whose columns 0 and 20 differ", px[2] < 18);
        assertEquals("column 0 still shows its own tile", px[3], px[4]);
    }

    static int tileColour(TileRenderer level, int tile) {
        return rgb(level.tileset, (tile % 32) * 8 + 4, (tile >> 5) * 8 + 4);
    }

    /** The HUD as drawHud paints it over a black screen. */
    Image hud() {
        Image image = Image.createImage(128, 128);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        canvas.drawHud(g);
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] px = new int[1];
        image.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }
}

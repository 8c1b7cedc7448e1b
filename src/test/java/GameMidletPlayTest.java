import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Program 1: Start quest into play, and the player's controls in play. */
public class GameMidletPlayTest {
    private GameMidlet midlet;
    private GameScreen game;

    // ---- helpers ----

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key down until release(key), as a player keeps a key pressed. */
    private static void hold(int key) {
        display().keyPressed(key);
    }

    private static void release(int key) {
        display().keyReleased(key);
    }

    private static int worldX() {
        return GameScreen.posX + PlayerController.offsetX;
    }

    private static int worldY() {
        return GameScreen.posY + PlayerController.offsetY;
    }

    /** Waits up to 10 s; a timeout names the player's state and place. */
    private static void until(String what, java.util.function.BooleanSupplier condition) {
        try {
            Emulator.waitFor(what, 10000, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (state " + PlayerController.state + " at "
                    + worldX() + "," + worldY() + ")");
        }
    }

    private static void waitState(String what, int state) {
        until(what, () -> PlayerController.state == state);
    }

    /** Runs the action and reports whether the player passed through the state meanwhile. */
    private static boolean passesThrough(int state, Runnable action) {
        AtomicBoolean seen = new AtomicBoolean();
        AtomicBoolean stop = new AtomicBoolean();
        Thread watch = new Thread(() -> {
            while (!stop.get()) {
                if (PlayerController.state == state) {
                    seen.set(true);
                }
                Thread.yield();
            }
        });
        watch.start();
        action.run();
        try {
            Emulator.waitFor("state " + state, 3000, seen::get);
        } catch (AssertionError e) {
            // reported by the caller's assertion
        }
        stop.set(true);
        return seen.get();
    }

    private void startMidlet() {
        midlet = (GameMidlet) Emulator.start("GameMidlet");
        game = midlet.canvas;
        Emulator.waitFor("the main menu", () -> game.gameMode == 2 && game.inputDelay >= 50);
    }

    /** Start quest from the menu, skipping story and cutscene, and select at the briefing. */
    private void startQuest() {
        startMidlet();
        Emulator.press(-5);
        until("the story", () -> game.gameMode == 14);
        Emulator.press(-6);
        until("the cutscene", () -> game.gameMode == 116);
        Emulator.press(-6);
        briefingIntoPlay();
    }

    private void briefingIntoPlay() {
        until("the loading bar", () -> game.gameMode == 13 && game.sceneClock >= 110);
        Emulator.press(-5);
        until("play", () -> game.gameMode == 11);
        until("the ground timer", () -> game.groundTicks >= 10);
    }

    /** Walks right off the start floor (row 18) and lands on the floor below (row 25, top y 200). */
    private void walkOffTheStartFloor() {
        hold(-4);
        until("the landing", () -> PlayerController.state == 0 && worldY() == 184);
        release(-4);
    }

    // ---- jobs ----

    @Test
    public void startQuestRunsStoryCutsceneAndBriefingIntoPlay() {
        startMidlet();
        Emulator.press(-5);
        until("the story", () -> game.gameMode == 14);
        until("page one", () -> game.sceneClock >= 50 && game.sceneClock < 90);
        Emulator.press(-7);
        assertTrue("-7 turns to the next page", game.sceneClock > 100);
        Emulator.press(-6);
        until("the stage-1 cutscene", () -> game.gameMode == 116);
        assertEquals(1, game.introPlaying);
        // -7 pauses the cutscene to the menu, where Resume quest returns to it
        until("the cutscene to run", () -> game.introTick > 20);
        Emulator.press(-7);
        until("the menu", () -> game.gameMode == 2);
        assertEquals("Resume quest is offered", 0, game.firstMenuChoice);
        assertEquals(0, game.menuChoice);
        Emulator.press(-5);
        until("the cutscene again", () -> game.gameMode == 116);
        // it plays out to the briefing (the other tests skip it with -6)
        until("the briefing", () -> game.gameMode == 13);
        assertEquals(1, GameScreen.stage);
        Emulator.press(-2);
        assertEquals("down turns the briefing page", 1, game.textPage);
        Emulator.press(-1);
        assertEquals(0, game.textPage);
        briefingIntoPlay();
        assertEquals(30, worldX());
        assertEquals(128, worldY());
        // the select at the briefing saved the game: Start quest now asks Resume/Start first
        Emulator.press(-7);
        until("the menu", () -> game.gameMode == 2 && game.inputDelay >= 50);
        Emulator.press(-2);
        assertEquals(1, game.menuChoice);
        Emulator.press(-5);
        until("the Resume/Start choice", () -> game.gameMode == 43);
        Emulator.press(-5);
        until("the saved stage's briefing", () -> game.gameMode == 13);
        briefingIntoPlay();
        assertEquals(1, GameScreen.stage);
        assertEquals(30, worldX());
        assertEquals(128, worldY());
    }

    @Test
    public void controlsMoveThePlayerThroughItsStates() {
        startQuest();
        // crouch on 8 / down, stand up on 2 / up
        Emulator.press(56);
        assertEquals(2, PlayerController.state);
        Emulator.press(50);
        waitState("standing", 0);
        // walking turns into running, off the start floor
        assertTrue(passesThrough(1, () -> assertTrue(passesThrough(11, () -> hold(54)))));
        until("the landing", () -> PlayerController.state == 0 && worldY() == 184);
        release(54);
        // a standing jump
        assertTrue(passesThrough(14, () -> Emulator.press(-1)));
        waitState("the jump's end", 0);
        // a running somersault
        hold(-4);
        waitState("running", 11);
        assertTrue(passesThrough(13, () -> Emulator.press(-1)));
        release(-4);
        waitState("the landing", 0);
        // to the 40-px ledge at column 75: up grabs it, down lets go, up again and up climbs
        hold(-4);
        until("the wall", () -> PlayerController.state == 0 && worldX() > 560);
        release(-4);
        Emulator.press(-1);
        until("hanging", () -> PlayerController.state == 24);
        Emulator.press(-2);
        until("back on the floor", () -> PlayerController.state == 0 && worldY() == 184);
        Emulator.press(-1);
        until("hanging", () -> PlayerController.state == 24);
        Emulator.press(-1);
        until("on top of the ledge", () -> PlayerController.state == 0 && worldY() == 144);
        assertTrue(worldX() >= 600);
    }

    @Test
    public void attackUsesTheCurrentWeaponAndTheHudShowsIt() {
        startQuest();
        // the sword: the combo's second press swings
        Emulator.press(53);
        assertTrue(passesThrough(9, () -> Emulator.press(53)));
        waitState("the swing's end", 0);
        // the crossbow, as if picked up with two bolts: 0 selects it, 5 shoots one
        game.abilityEnabled[3] = 1;
        game.abilityCharges[3] = 2;
        Emulator.press(48);
        assertEquals(3, game.selectedAbility);
        assertTrue(passesThrough(80, () -> Emulator.press(53)));
        assertEquals(1, game.abilityCharges[3]);
        // the HUD: health pips, the weapon's mark, drawn to the end
        until("the HUD", () -> game.hudStep == 4);
        Image hud = Image.createImage(176, 208);
        game.drawHud(hud.getGraphics());
        assertEquals(0xFF0000, pixel(hud, 21, 197));
        assertEquals(0x006B03, pixel(hud, 117, 195));
        boolean ammoDrawn = false;
        for (int x = 156; x < 176; x++) {
            for (int y = 185; y < 200; y++) {
                ammoDrawn |= pixel(hud, x, y) == 0x006B03;
            }
        }
        assertTrue("the bolt count is drawn", ammoDrawn);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void pauseAndResumeKeepThePlaceAndTheLevelClock() {
        startQuest();
        Emulator.press(53);
        Emulator.sleep(500);
        int x = worldX();
        int y = worldY();
        // -7 pauses to the menu
        Emulator.press(-7);
        until("the menu", () -> game.gameMode == 2 && game.inputDelay >= 50);
        long played = game.elapsedTime;
        Emulator.sleep(1500);
        assertEquals(0, game.menuChoice);
        Emulator.press(-5);
        until("play", () -> game.gameMode == 11);
        assertTrue("the clock skips the pause", System.currentTimeMillis() - game.startTime < played + 1000);
        assertEquals(x, worldX());
        assertEquals(y, worldY());
        // the phone hiding the canvas pauses too
        midlet.display.setCurrent(new Form("call"));
        until("the pause", () -> game.gameMode == 2 || game.gameMode == 21);
        midlet.display.setCurrent(game);
        until("the menu", () -> game.gameMode == 2 && game.inputDelay >= 50);
        Emulator.press(-5);
        until("play", () -> game.gameMode == 11);
        assertEquals(x, worldX());
    }

    @Test
    public void cameraScrollsTheIntroFollowsThePlayerAndLooksDown() {
        startMidlet();
        Emulator.press(-5);
        until("the story", () -> game.gameMode == 14);
        Emulator.press(-6);
        until("the cutscene", () -> game.gameMode == 116);
        until("the intro to scroll", () -> game.renderer.cameraX > 40);
        Emulator.press(-6);
        briefingIntoPlay();
        assertEquals(0, game.renderer.cameraX);
        // follows the walk
        walkOffTheStartFloor();
        int cameraX = game.renderer.cameraX;
        assertTrue(cameraX > 0);
        assertEquals(GameScreen.posX, cameraX);
        // looks down while down is held in the crouch, and back up when it is let go
        int cameraY = game.renderer.cameraY;
        Emulator.press(-2);
        hold(-2);
        until("looking down", () -> game.renderer.cameraY >= cameraY + 24);
        release(-2);
        until("looking back", () -> game.renderer.cameraY == cameraY);
        assertEquals(184, worldY());
        // hanging at the ledge, 4 looks back along the floor
        Emulator.press(-1);
        hold(-4);
        until("the wall", () -> PlayerController.state == 0 && worldX() > 560);
        release(-4);
        Emulator.press(-1);
        until("hanging", () -> PlayerController.state == 24);
        int hangX = game.renderer.cameraX;
        Emulator.press(-3);
        until("the camera to pan", () -> game.renderer.cameraX < hangX - 40);
        assertEquals(24, PlayerController.state);
    }

    // ---- rules ----

    @Test
    public void aFallLandsOnTheNextFloorAndAWallStopsAWalk() {
        startQuest();
        assertTrue(passesThrough(17, () -> hold(-4)));
        until("the landing", () -> PlayerController.state == 0 && worldY() == 184);
        int x = worldX();
        assertTrue("landed just past the edge, x " + x, x >= 64 && x < 100);
        // still holding 6: a fresh press runs to the wall of column 75 (x 600) and stops there
        release(-4);
        hold(-4);
        until("the wall", () -> PlayerController.state == 0 && worldX() > 560);
        int stop = worldX();
        Emulator.sleep(500);
        Emulator.press(-4);
        release(-4);
        assertEquals(stop, worldX());
        assertTrue(stop < 600);
        // back the other way the wall of the start floor stops it
        hold(-3);
        until("the start floor's wall", () -> PlayerController.state == 0 && worldX() < 100);
        Emulator.sleep(300);
        release(-3);
        assertTrue(worldX() >= 64);
    }

    /** Taps left or right, as a player steps, until the player stands between the two x. */
    private static void stepTo(int from, int to) {
        GameMidletLevelTest.tapTowards(from, "standing between x " + from + " and " + to,
                () -> PlayerController.state == 0 && worldX() >= from && worldX() <= to);
    }

    @Test
    public void ladderAndRodOfStage1AreClimbed() {
        startQuest();
        walkOffTheStartFloor();
        // the ladder of column 33 up to the block of row 14: up by it takes it and climbs it
        stepTo(256, 287);
        Emulator.press(-1);
        until("on the ladder", () -> PlayerController.state == 18);
        assertEquals("aligned 8 px into the ladder column", 33 * 8 + 8, worldX());
        hold(-1);
        until("at the ladder's top", () -> worldY() == 88);
        release(-1);
        Emulator.press(-3);
        until("stepped off onto the block", () -> PlayerController.state == 0 && worldY() == 96);
        assertTrue(worldX() < 264);
        // and down again: up by its top takes it, down climbs down
        stepTo(256, 263);
        Emulator.press(-1);
        until("back on the ladder", () -> PlayerController.state == 18);
        hold(-2);
        until("down the ladder", () -> PlayerController.state == 0 && worldY() == 184);
        release(-2);
        // the rod of column 51: walk up to it, jump to it, climb it, slide down it and jump off
        stepTo(384, 407);
        Emulator.press(-1);
        until("on the rod", () -> PlayerController.state == 28);
        assertEquals("on the rod's column", 51 * 8 + 4, worldX());
        int onRod = worldY();
        hold(-1);
        until("climbing the rod", () -> worldY() <= onRod - 32);
        release(-1);
        Emulator.sleep(100); // the release is handled before the next key is held
        hold(-2);
        until("sliding down the rod", () -> worldY() >= onRod);
        release(-2);
        Emulator.press(-4);
        until("off the rod on the floor", () -> PlayerController.state == 0 && worldY() == 184);
        hold(-4);
        until("walking on", () -> worldX() > 480);
        release(-4);
    }

    @Test
    public void aWeaponNotPickedUpIsSkippedWhenCycling() {
        startQuest();
        Emulator.press(48);
        assertEquals("only the sword is held", 0, game.selectedAbility);
        game.abilityEnabled[2] = 1;
        game.abilityCharges[2] = 3;
        Emulator.press(48);
        assertEquals(2, game.selectedAbility);
        Emulator.press(48);
        assertEquals(0, game.selectedAbility);
    }
}

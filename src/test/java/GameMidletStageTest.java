import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Program 1: stages load through the load thread behind the briefing (mode 13) and play begins.
 * One MIDlet serves both tests (stage 1 first, from the menu).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletStageTest {
    private static final int GROUND = 480;
    /** Start points of stages 1-6 (GameScreen.drawBriefing at count 110): world x, y of the anchor. */
    private static final int[][] START = {{}, {30, 128}, {30, 54}, {780, 48}, {2000, 151}, {24, 224}, {50, 72}};

    private static GameScreen screen;

    @BeforeClass
    public static void startAtMenu() {
        screen = ((GameMidlet) Emulator.start("GameMidlet")).canvas;
        Emulator.waitFor("the main menu", () -> screen.gameMode == 2 && screen.inputDelay >= 50);
    }

    /** Waits out the loading bar, selects, and checks the player stands on ground at the start point. */
    private static void playFromBriefing(int stage) {
        Emulator.waitFor("stage " + stage + "'s loading bar", () -> screen.gameMode == 13 && screen.sceneClock >= 110);
        Emulator.press(-5);
        Emulator.waitFor("play of stage " + stage, () -> screen.gameMode == 11);
        Emulator.sleep(500);
        assertEquals("stage", stage, GameScreen.stage);
        assertEquals("x of stage " + stage, START[stage][0], GameScreen.posX + PlayerController.offsetX);
        assertEquals("y of stage " + stage, START[stage][1], GameScreen.posY + PlayerController.offsetY, 2);
        assertEquals("player state (standing) in stage " + stage, 0, PlayerController.state);
        assertEquals("tile under the feet in stage " + stage, GROUND, screen.getTile((byte) 0, (byte) 20));
    }

    @Test
    public void stage1PlaysAfterStartQuestStoryAndCutscene() {
        Emulator.press(-5); // Start quest
        Emulator.waitFor("the story", () -> screen.gameMode == 14);
        Emulator.press(-6); // Skip the story
        Emulator.waitFor("stage 1's cutscene (/map7)", () -> screen.gameMode == 116);
        Emulator.press(-6); // Skip the cutscene
        playFromBriefing(1);
    }

    @Test
    public void stages2To6LoadFromTheirBriefing() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            for (int stage = 2; stage <= 6; stage++) {
                // setup: enter the briefing of the stage as the cutscene's skip does
                GameScreen.stage = (byte) stage;
                screen.textPage = 0;
                screen.sceneClock = 0;
                screen.gameMode = 13;
                playFromBriefing(stage);
            }
        } finally {
            System.setOut(out);
        }
        assertFalse("the load thread failed: " + log, log.toString().contains("Thread  error"));
    }
}

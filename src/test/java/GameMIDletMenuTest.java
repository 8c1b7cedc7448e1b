import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Program 2's main menu screens, driven with the keys the program-2 phone sends. The
 * record stores are files under a temporary user.home, so a second start in this JVM reads what
 * the first wrote ("--rms memory" starts every MIDlet with empty stores).
 */
public class GameMIDletMenuTest {
    static final String PHONE = "org/microemu/device/default/program2.xml";
    static final int UP = -1, DOWN = -6, LEFT_SOFT = -21, RIGHT_SOFT = -22;
    static final String[] DEFAULT_NAMES = {"Jon", "Sha", "Tom", "Jay", "Kal"};
    static final long[] DEFAULT_SCORES = {2500, 2000, 1500, 1000, 500};

    static File home;
    // GameCanvas keeps the settings in static fields, which outlive a MIDlet in this JVM.
    static String[] names0;
    static long[] scores0;
    static byte soundOn0, hintsOn0, hasSave0, resumeAvailable0, cursor0, stage0, demoMode0;

    GameMIDlet midlet;

    @BeforeClass
    public static void useFileStores() throws Exception {
        home = Files.createTempDirectory("gamemidlet-menu").toFile();
        System.setProperty("user.home", home.getPath());
        names0 = GameCanvas.fameNames.clone();
        scores0 = GameCanvas.fameScores.clone();
        soundOn0 = GameCanvas.soundOn;
        hintsOn0 = GameCanvas.hintsOn;
        hasSave0 = GameCanvas.hasSave;
        resumeAvailable0 = GameCanvas.resumeAvailable;
        cursor0 = GameCanvas.cursor;
        stage0 = GameCanvas.stage;
        demoMode0 = GameCanvas.demoMode;
    }

    /** Every test starts as on a new phone: no stores, the fields as the class first set them. */
    @Before
    public void newPhone() {
        deleteStores(new File(home, ".microemulator"));
        resetStatics();
    }

    static void deleteStores(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteStores(f);
            } else if (f.getName().endsWith(".rs")) {
                f.delete();
            }
        }
    }

    static void resetStatics() {
        System.arraycopy(names0, 0, GameCanvas.fameNames, 0, 5);
        System.arraycopy(scores0, 0, GameCanvas.fameScores, 0, 5);
        GameCanvas.soundOn = soundOn0;
        GameCanvas.hintsOn = hintsOn0;
        GameCanvas.hasSave = hasSave0;
        GameCanvas.resumeAvailable = resumeAvailable0;
        GameCanvas.cursor = cursor0;
        GameCanvas.stage = stage0;
        GameCanvas.demoMode = demoMode0;
        GameCanvas.keyHeld = 0;
    }

    /** Starts GameMIDlet and leaves the title with its "Ok" key for the main menu. */
    void startToMenu() {
        midlet = (GameMIDlet) Emulator.start("GameMIDlet", "--rms", "file", "--device", PHONE);
        GameMIDlet m = midlet;
        Emulator.waitFor("the title", () -> m.canvas.state == 0 && m.canvas.introFrame >= 40);
        Emulator.press(LEFT_SOFT);
        waitState(10);
    }

    void waitState(int state) {
        Emulator.waitFor("state " + state, 10000, () -> midlet.canvas.state == state);
    }

    /** Moves the main-menu cursor down to the item and selects it with the left soft key. */
    void choose(int item) {
        Emulator.repeatUntil("menu item " + item, 30000, () -> GameCanvas.cursor == item, () -> Emulator.press(DOWN));
        Emulator.press(LEFT_SOFT);
    }

    /** The "Sett1" record as saveSettings writes it: 5 x (name, score), then five flag bytes. */
    static final class Sett1 {
        String[] names = new String[5];
        long[] scores = new long[5];
        byte soundOn, hints;
    }

    static Sett1 readSett1() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Sett1", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Sett1 s = new Sett1();
        for (int i = 0; i < 5; i++) {
            s.names[i] = in.readUTF();
            s.scores[i] = in.readInt();
        }
        s.soundOn = in.readByte();
        s.hints = in.readByte();
        return s;
    }

    @Test
    public void titleGoesOnToTheMenuByItself() {
        midlet = (GameMIDlet) Emulator.start("GameMIDlet", "--rms", "file", "--device", PHONE);
        Emulator.waitFor("the menu without a key", () -> midlet.canvas.state == 10);
    }

    @Test
    public void helpAndAboutTurnPagesAndReturn() {
        startToMenu();
        choose(2);
        waitState(12);
        Emulator.press(LEFT_SOFT);
        Emulator.press(LEFT_SOFT);
        assertEquals(2, midlet.canvas.page);
        Emulator.press(LEFT_SOFT);
        waitState(10);
        choose(2);
        waitState(12);
        Emulator.press(RIGHT_SOFT);
        waitState(10);

        choose(5);
        waitState(15);
        Emulator.press(LEFT_SOFT);
        assertEquals(1, midlet.canvas.page);
        Emulator.press(LEFT_SOFT);
        waitState(10);
        choose(5);
        waitState(15);
        Emulator.press(RIGHT_SOFT);
        waitState(10);
        assertEquals(5, GameCanvas.cursor);
    }

    @Test
    public void hallOfFameShowsTheDefaultTableWithoutAStore() {
        startToMenu();
        choose(3);
        waitState(13);
        assertArrayEquals(DEFAULT_NAMES, GameCanvas.fameNames);
        assertArrayEquals(DEFAULT_SCORES, GameCanvas.fameScores);
        Emulator.press(LEFT_SOFT);
        waitState(10);
    }

    @Test
    public void settingsToggleAndSaveAndResetHallOfFameAsks() throws Exception {
        startToMenu();
        choose(4);
        waitState(14);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("sound off saved", () -> readSett1Quietly().soundOn == 0);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("hints off saved", () -> readSett1Quietly().hints == 0);
        assertEquals(0, GameCanvas.soundOn);
        assertEquals(0, GameCanvas.hintsOn);

        GameCanvas.fameNames[0] = "Zed"; // setup: a table that differs from the default one
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        waitState(-1);
        Emulator.press(RIGHT_SOFT);
        waitState(14);
        assertEquals("Zed", GameCanvas.fameNames[0]);
        Emulator.press(LEFT_SOFT);
        waitState(-1);
        Emulator.press(LEFT_SOFT);
        waitState(13);
        assertArrayEquals(DEFAULT_NAMES, GameCanvas.fameNames);
        assertArrayEquals(DEFAULT_SCORES, GameCanvas.fameScores);
    }

    static Sett1 readSett1Quietly() {
        try {
            return readSett1();
        } catch (Exception e) {
            return new Sett1();
        }
    }

    @Test
    public void exitAsksThenSavesAndQuits() throws Exception {
        startToMenu();
        Emulator.press(UP);
        assertEquals(6, GameCanvas.cursor);
        Emulator.press(LEFT_SOFT);
        waitState(-2);
        Emulator.press(RIGHT_SOFT);
        waitState(10);
        GameCanvas.fameScores[4] = 777; // setup: a value that only a save can put in the store
        Emulator.press(LEFT_SOFT);
        waitState(-2);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(777, readSett1().scores[4]);
    }

    @Test
    public void resumeOnlyWhenPausedAndNewOrContinueOnlyWithASave() {
        startToMenu();
        Emulator.press(UP);
        Emulator.press(DOWN);
        assertEquals("no Resume item without a paused game", 1, GameCanvas.cursor);
        playStageOne(); // no save yet: Start Quest goes straight to the story, not New/Continue
        Emulator.press(RIGHT_SOFT); // pause
        waitState(10);
        assertEquals(0, GameCanvas.cursor);

        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        waitState(4); // the stage start saved a game
        Emulator.press(RIGHT_SOFT);
        waitState(10);
        Emulator.press(LEFT_SOFT);
        waitState(1001);
        assertEquals(0, GameCanvas.resumeAvailable);
    }

    /** Start Quest from the menu, skip the story and the stage demo, and start stage 1. */
    void playStageOne() {
        choose(1);
        waitState(5);
        Emulator.press(RIGHT_SOFT);
        waitState(1000);
        Emulator.press(LEFT_SOFT);
        waitState(11);
        Emulator.press(LEFT_SOFT);
        waitState(1001);
    }

    static boolean anyHintShown() {
        for (byte f : GameCanvas.hintsShown) {
            if (f != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hintBoxesShowOnlyWithHintsOn() {
        startToMenu();
        choose(4);
        waitState(14);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT); // Hints Off
        Emulator.press(RIGHT_SOFT);
        waitState(10);
        playStageOne();
        GameCanvas.hintPending = 1; // setup: a hint is due
        Emulator.waitFor("the hint dropped", 5000, () -> GameCanvas.hintPending == 0);
        assertFalse(anyHintShown());

        Emulator.press(RIGHT_SOFT); // pause, then Settings: Hints On, and resume
        waitState(10);
        choose(4);
        waitState(14);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        Emulator.press(RIGHT_SOFT);
        waitState(10);
        Emulator.repeatUntil("menu item 0", 30000, () -> GameCanvas.cursor == 0, () -> Emulator.press(UP));
        Emulator.press(LEFT_SOFT);
        waitState(1001);
        GameCanvas.hintPending = 1;
        Emulator.waitFor("the hint box shown", 5000, GameMIDletMenuTest::anyHintShown);
    }

    @Test
    public void storedSettingsReadBackAfterRestart() throws Exception {
        startToMenu();
        GameCanvas.fameNames[0] = "Zed"; // setup: a table entry to carry over
        GameCanvas.fameScores[0] = 9000;
        choose(4);
        waitState(14);
        Emulator.press(LEFT_SOFT);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("the settings saved", () -> readSett1Quietly().soundOn == 0 && readSett1Quietly().hints == 0);
        Emulator.press(RIGHT_SOFT); // leave Settings, which saves on every repaint
        waitState(10);

        resetStatics();
        startToMenu();
        assertEquals(0, GameCanvas.soundOn);
        assertEquals(0, GameCanvas.hintsOn);
        choose(3);
        waitState(13);
        assertEquals("Zed", GameCanvas.fameNames[0]);
        assertEquals(9000, GameCanvas.fameScores[0]);
    }
}

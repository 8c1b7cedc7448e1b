import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Program 1's main-menu screens (Help, About, Hall of Fame, Settings, Modify controls,
 * Exit) driven with the default device's keys, and the "scores" and "keys" stores they keep.
 * Restarts use "--rms file" under a temporary user.home (MicroEmulator keeps file stores in
 * user.home/.microemulator); "--rms memory" loses every store at the next start.
 */
public class GameMidletMenuTest {
    static final int UP = -1, DOWN = -2, SELECT = -5, RIGHT_SOFT = -7;
    static final int HELP = 2, HALL_OF_FAME = 3, SETTINGS = 4, ABOUT = 5, EXIT = 6;
    static File home;

    @BeforeClass
    public static void tempHome() throws Exception {
        home = Files.createTempDirectory("gamemidlet-rms").toFile();
        System.setProperty("user.home", home.getPath());
    }

    /** File stores written by an earlier test are removed, so each test starts with none. */
    @Before
    public void noFileStores() {
        File[] suites = new File(home, ".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].listFiles();
            for (int j = 0; stores != null && j < stores.length; j++) {
                stores[j].delete();
            }
        }
    }

    @Test
    public void helpPagesTurnWithUpDownAndSelectReturns() {
        GameScreen c = toMenu(Emulator.start("GameMidlet"));
        choose(c, HELP);
        assertEquals(31, c.gameMode);
        assertEquals(0, c.textPage);
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        assertEquals("the last page is the default controls", 2, c.textPage);
        assertTrue(drawn(c::paintHelp).contains("Default controls"));
        Emulator.press(UP);
        assertEquals(1, c.textPage);
        assertTrue(drawn(c::paintHelp).contains("rescue Oz!"));
        Emulator.press(SELECT);
        assertEquals(2, c.gameMode);
    }

    /**
     * Started by class name there is no JAR manifest, so the suite's properties come from a JAD
     * given with MicroEmulator's --propertiesjad; About must show the MIDlet-Version it holds.
     */
    @Test
    public void aboutShowsTwoPagesWithTheSuiteVersion() throws Exception {
        File jad = File.createTempFile("game", ".jad");
        Files.write(jad.toPath(), ("MIDlet-Name: Quest\nMIDlet-Vendor: Quest\nMIDlet-Version: 9.8.7\n"
                + "MIDlet-1: GameMidlet, , GameMidlet\n").getBytes("UTF-8"));
        GameScreen c = toMenu(Emulator.start("GameMidlet", "--propertiesjad", jad.getPath()));
        choose(c, ABOUT);
        assertEquals(34, c.gameMode);
        assertTrue(drawn(c::paintAbout).contains("v9.8.7"));
        Emulator.press(DOWN);
        assertEquals(1, c.textPage);
        assertTrue(drawn(c::paintAbout).contains("Licensed & Distributed by"));
        Emulator.press(SELECT);
        assertEquals(2, c.gameMode);
    }

    /** Defaults with no store; after a restart, the names and scores the store holds. */
    @Test
    public void hallOfFameShowsDefaultsThenTheStoredTable() {
        GameScreen c = toMenu(Emulator.start("GameMidlet", "--rms", "file"));
        choose(c, HALL_OF_FAME);
        assertEquals(32, c.gameMode);
        List<String> shown = drawn(c::drawHighScores);
        assertTrue(shown.containsAll(Arrays.asList("AAAA", "2500", "BBBB", "2000", "CCCC", "1500",
                "DDDD", "1000", "EEEE", "500")));
        Emulator.press(SELECT);
        assertEquals(2, c.gameMode);
        // setup: a table as a finished game leaves it, saved as the game saves it
        c.score = 1800;
        assertEquals(1, c.checkHighScore());
        c.submitHighScore("ZOE");

        c = toMenu(restart(c, "--rms", "file"));
        choose(c, HALL_OF_FAME);
        shown = drawn(c::drawHighScores);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("AAAA", "2500", "ZOE", "1800",
                "BBBB", "2000", "CCCC", "1500", "DDDD", "1000")));
        assertFalse(shown.contains("EEEE"));
    }

    @Test
    public void settingsToggleSoundAndHintsResetTheTableAndSurviveRestart() throws Exception {
        GameScreen c = toMenu(Emulator.start("GameMidlet", "--rms", "file"));
        c.highScoreNames[0] = "ZOE"; // setup: a table that is not the default one
        choose(c, SETTINGS);
        assertEquals(33, c.gameMode);
        Emulator.press(SELECT);
        assertEquals("sound off", 0, c.soundEnabled);
        Emulator.press(DOWN);
        Emulator.press(SELECT);
        assertEquals("hints off", 0, c.hintsEnabled);
        Emulator.press(DOWN);
        Emulator.press(SELECT);
        assertEquals("Reset Hall of Fame shows the table", 32, c.gameMode);
        assertEquals("AAAA", c.highScoreNames[0]);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("scores"));
        Emulator.press(SELECT);
        choose(c, EXIT);

        c = toMenu(restart(c, "--rms", "file"));
        assertEquals(0, c.soundEnabled);
        assertEquals(0, c.hintsEnabled);
        assertEquals("AAAA", c.highScoreNames[0]);
        c.requestedHint = 2; // setup: a pending stage-1 hint
        assertTrue("hints off: no hint bubble", drawn(c::updateDialog).isEmpty());
        choose(c, SETTINGS);
        Emulator.press(SELECT);
        assertEquals("sound back on", 1, c.soundEnabled);
        Emulator.press(DOWN);
        Emulator.press(SELECT);
        assertEquals("hints back on", 1, c.hintsEnabled);
        assertTrue("hints on: the bubble shows", drawn(c::updateDialog).contains("Press 2 while running"));
    }

    /** Custom Keys assigns digits, saves them, they survive a restart and then drive play. */
    @Test
    public void customKeysAreSavedSurviveRestartAndDrivePlay() {
        GameScreen c = toMenu(Emulator.start("GameMidlet", "--rms", "file"));
        toKeyMenu(c);
        Emulator.press(DOWN);
        Emulator.press(SELECT);
        assertEquals(40, c.gameMode);
        int[] digits = {'1', '3', '7', '9', '5', '2'}; // Left, Right, Up, Down, Attack, extra slot
        for (int i = 0; i < digits.length; i++) {
            Emulator.press(digits[i]);
            if (i < 5) {
                Emulator.press(DOWN);
            }
        }
        Emulator.press(SELECT);
        assertEquals("saved and back at the key menu", 41, c.gameMode);
        int[] set = {c.leftKey, c.rightKey, c.upKey, c.downKey, c.attackKey, c.extraKey};
        assertArrayEquals(digits, set);

        GameScreen r = toMenu(restart(c, "--rms", "file"));
        assertArrayEquals(digits, new int[] {r.leftKey, r.rightKey, r.upKey, r.downKey, r.attackKey, r.extraKey});

        choose(r, 1); // Start
        toPlay(r);
        assertEquals("stage 1 starts facing right", 0, PlayerController.facing);
        Emulator.press('1');
        assertEquals("the new Left key turns the player left", 4, PlayerController.facing);
    }

    @Test
    public void customKeysRefuseATakenDigitAndDefaultKeysRestoreTheDefaults() {
        GameScreen c = toMenu(Emulator.start("GameMidlet"));
        toKeyMenu(c);
        Emulator.press(DOWN);
        Emulator.press(SELECT);
        Emulator.press('6'); // Left takes Right's digit
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        assertEquals("Right still clashes with Left: the cursor stays", 1, c.cursorIndex);
        Emulator.press('4');
        Emulator.press(DOWN);
        assertEquals(2, c.cursorIndex);
        Emulator.press('6');
        Emulator.press('4');
        assertEquals("digits taken by Left and Right are refused for Up", '2', c.upKey);
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(SELECT);
        assertEquals(41, c.gameMode);
        assertArrayEquals(new int[] {'6', '4', '2'}, new int[] {c.leftKey, c.rightKey, c.upKey});

        Emulator.press(SELECT); // Default Keys, then confirm on the last slot
        assertEquals(40, c.gameMode);
        Emulator.press(SELECT);
        assertEquals(41, c.gameMode);
        assertArrayEquals(new int[] {'4', '6', '2', '8', '5', '0'},
                new int[] {c.leftKey, c.rightKey, c.upKey, c.downKey, c.attackKey, c.weaponKey});
    }

    @Test
    public void exitSavesTheScoresAndEndsTheMidlet() throws Exception {
        MIDlet m = Emulator.start("GameMidlet");
        GameScreen c = toMenu(m);
        c.highScoreNames[0] = "ZOE"; // setup: a table only this run holds
        choose(c, EXIT);
        Emulator.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(m) == null);
        RecordStore store = RecordStore.openRecordStore("scores", false);
        assertEquals("ZOE", new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(store.getRecord(1))).readUTF());
        store.closeRecordStore();
    }

    /** Both stores, as this version writes them, read back into the same fields. */
    @Test
    public void storesWrittenByThisVersionReadBackTheSameValues() {
        GameScreen c = toMenu(Emulator.start("GameMidlet"));
        String[] names = {"ANN", "BOB", "CY", "DI", "ED"};
        long[] values = {90000, 7000, 600, 50, 4};
        c.highScoreNames = names.clone();
        c.highScoreValues = values.clone();
        c.hintsEnabled = 0;
        c.soundEnabled = 0;
        int[] keys = {'0', '1', '9', '3', '8', '7', '6', '5', '4', '2'};
        setKeys(c, keys);
        c.saveScores();
        c.saveKeys();

        c.initHighScores();
        c.hintsEnabled = 1;
        c.soundEnabled = 1;
        setKeys(c, new int[10]);
        c.loadHighScores();
        assertArrayEquals(names, c.highScoreNames);
        assertArrayEquals(values, c.highScoreValues);
        assertEquals(0, c.hintsEnabled);
        assertEquals(0, c.soundEnabled);
        assertArrayEquals(new int[] {'9', '8', '6', '4', '7'},
                new int[] {c.upKey, c.leftKey, c.rightKey, c.downKey, c.attackKey});
        setKeys(c, new int[10]);
        c.loadKeys();
        assertArrayEquals(keys, new int[] {c.weaponKey, c.spareKey1, c.upKey, c.dashKey, c.leftKey,
                c.attackKey, c.rightKey, c.extraKey, c.downKey, c.helpKey});
    }

    // ---- helpers ----

    static void setKeys(GameScreen c, int[] k) {
        c.weaponKey = k[0];
        c.spareKey1 = k[1];
        c.upKey = k[2];
        c.dashKey = k[3];
        c.leftKey = k[4];
        c.attackKey = k[5];
        c.rightKey = k[6];
        c.extraKey = k[7];
        c.downKey = k[8];
        c.helpKey = k[9];
    }

    static GameScreen toMenu(MIDlet m) {
        GameScreen c = ((GameMidlet) m).canvas;
        Emulator.waitFor("the main menu", () -> c.gameMode == 2);
        return c;
    }

    /** Moves the main-menu cursor down to the item and selects it. */
    static void choose(GameScreen c, int item) {
        Emulator.waitFor("the main menu", () -> c.gameMode == 2);
        Emulator.repeatUntil("menu item " + item, 30000, () -> c.menuChoice == item, () -> {
            Emulator.waitFor("the menu to take keys", () -> c.inputDelay >= 50);
            Emulator.press(DOWN);
        });
        Emulator.waitFor("the menu to take keys", () -> c.inputDelay >= 50);
        Emulator.press(SELECT);
    }

    /** Main menu -> Settings -> Modify controls (the key menu, mode 41). */
    static void toKeyMenu(GameScreen c) {
        choose(c, SETTINGS);
        Emulator.press(UP); // the settings cursor wraps from Sound to Modify controls
        Emulator.press(SELECT);
        assertEquals(41, c.gameMode);
    }

    /** Quits the running MIDlet (which saves the scores) and starts a new one in this JVM. */
    static MIDlet restart(GameScreen c, String... extra) {
        MIDlet old = c.midlet;
        if (MIDletBridge.getMIDletContext(old) != null) {
            c.midlet.quit();
        }
        Emulator.start("GameMidlet", extra);
        Emulator.waitFor("a new MIDlet", () -> MIDletBridge.getCurrentMIDlet() != old);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** From Start (mode 125): skips the story and the stage-1 cut scene, confirms the briefing. */
    static void toPlay(GameScreen c) {
        Emulator.waitFor("the story", () -> c.gameMode == 14);
        Emulator.repeatUntil("the story's end", 60000, () -> c.gameMode != 14, () -> Emulator.press(-6));
        Emulator.waitFor("the stage-1 cut scene", 120000, () -> c.gameMode == 116);
        Emulator.press(-6);
        Emulator.waitFor("the briefing", 120000, () -> c.gameMode == 13 && c.sceneClock >= 110);
        Emulator.press(SELECT);
        Emulator.waitFor("play", () -> c.gameMode == 11);
    }

    /** The strings a paint method draws. */
    static List<String> drawn(Consumer<Graphics> paint) {
        final List<String> strings = new ArrayList<String>();
        paint.accept(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                strings.add(s);
            }
        });
        return strings;
    }
}

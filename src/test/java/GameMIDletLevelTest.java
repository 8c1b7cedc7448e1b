import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Program 2's objects, enemies, checkpoints, stage end, continue, ending and name entry,
 * played in GameMIDlet started headless on the program-2 phone.
 */
public class GameMIDletLevelTest {
    static {
        // the file record store of the restart test lives in a scratch home
        File home = new File(System.getProperty("java.io.tmpdir"), "GameMIDletLevelTest" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    static final String PHONE = "org/microemu/device/default/program2.xml";
    static final int UP = -1, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT1 = -21, SOFT2 = -22;

    GameMIDlet m;

    // ---- jobs ----

    /** Job 1: pickups, an enemy that hurts and is slain by the sword, and a stage hint. */
    @Test
    public void objectsEnemiesPickupsAndHints() {
        play(1, "--rms", "memory");
        // walking off the start shows the first hint of stage 1, recorded once it has been shown
        press(RIGHT, RIGHT, RIGHT);
        waitFor("hint 0", () -> GameCanvas.hintPending == 1 && GameCanvas.hintIndex == 0);
        waitFor("hint 0 recorded", () -> GameCanvas.hintsShown[0] == 1);
        // the chest key lies on the start floor: walking into it takes it
        short[] key = row(1);
        standAt(key[1] - 24, key[2], 0);
        walkUntil(RIGHT, () -> GameCanvas.hasKey == 1);
        assertEquals(0, key[4]);
        // that key opens the chest, which shows the first part of the magical key
        short[] chest = row(2);
        standAt(chest[1] - 18, chest[2], 0);
        pressUntil(FIRE, () -> chest[6] == 0);
        walkUntil(RIGHT, () -> GameCanvas.keyParts == 1);
        // a zombie hurts on contact and dies from three strokes of the sword
        short[] zombie = row(21);
        standAt(zombie[1] + zombie[6] + 12, zombie[2], 4);
        waitFor("the zombie's touch", () -> GameCanvas.playerHealth < 100);
        int slaying = GameCanvas.slayingBonus;
        GameCanvas.playerHealth = 100;
        Emulator.repeatUntil("the zombie's death", 30000, () -> zombie[3] % 10 == 6, () -> press(FIRE));
        assertEquals(slaying + 20, GameCanvas.slayingBonus);
    }

    /** Job 1: a thrown weapon slays a zombie at once and scores it once. */
    @Test
    public void thrownWeaponSlaysZombieForOneScore() {
        play(1, "--rms", "memory");
        short[] zombie = row(21);
        m.canvas.ammo[0] = 3; // setup: carried throwing weapons
        GameCanvas.selectedWeapon = 1;
        int slaying = GameCanvas.slayingBonus;
        standAt(zombie[1] + zombie[6] + 40, zombie[2], 4);
        Emulator.repeatUntil("the zombie's death", 30000, () -> zombie[3] % 10 == 6, () -> press(FIRE));
        assertTrue(where(), m.canvas.ammo[0] < 3);
        assertEquals(slaying + 20, GameCanvas.slayingBonus);
    }

    /** Job 2: stage 3's switch shot with the crossbow unlocks the door, the pushed block opens the way, kept on continue. */
    @Test
    public void stageThreePuzzleIsSolvedAndKept() {
        play(3, "--rms", "memory");
        short[] door = row(9), target = row(10), block = row(4);
        standAt(door[1] - 8, door[2], 0);
        press(FIRE);
        assertEquals("the door opens only once the switch is hit", 0, door[3]);
        m.canvas.ammo[1] = 3; // setup: crossbow bolts
        GameCanvas.selectedWeapon = 2;
        standAt(target[1] - 10, target[2], 0);
        press(FIRE);
        waitFor("the switch hit", () -> GameCanvas.switchHit == 1);
        standAt(door[1] - 8, door[2], 0);
        press(FIRE);
        waitFor("the door open", () -> door[3] == 1);
        standAt(block[1] + 16, block[2], 4);
        hold(LEFT, 800);
        waitFor("the block pushed", () -> m.canvas.blockPushed == 1 && row(6)[6] == 1);
        short[] checkpoint = row(7);
        standAt(checkpoint[1] - 6, checkpoint[2], 0);
        press(FIRE);
        waitFor("the save", () -> checkpoint[4] >= 2);
        GameCanvas.playerHealth = 0; // setup: the player dies
        waitFor("Continue?", () -> m.canvas.state == 2);
        press(SOFT1);
        waitFor("play again", () -> m.canvas.state == 1001);
        assertEquals(1, GameCanvas.switchHit);
        assertEquals(1, m.canvas.blockPushed);
        assertEquals(1, row(9)[3]);
        assertEquals(1, row(6)[6]);
    }

    /** Job 3: 5 at a checkpoint saves the game; after a restart Continue resumes it there. */
    @Test
    public void checkpointSavesAndContinueRestoresAfterRestart() {
        play(1, "--rms", "file");
        short[] checkpoint = row(10);
        m.canvas.ammo[1] = 4; // setup: carried crossbow bolts
        standAt(checkpoint[1] - 6, checkpoint[2], 0);
        press(FIRE);
        waitFor("the save", () -> checkpoint[4] >= 2);
        int x = GameCanvas.scrollX + GameCanvas.playerScreenX;
        m = (GameMIDlet) Emulator.start("GameMIDlet", "--rms", "file", "--device", PHONE);
        GameCanvas.scrollX = 0; // setup: the restart forgets where the player was
        toMenu();
        GameCanvas.cursor = 1;
        press(SOFT1);
        waitFor("New/Continue", () -> m.canvas.state == 4);
        press(-6, SOFT1); // Continue
        waitFor("play", () -> m.canvas.state == 1001);
        assertEquals(1, GameCanvas.stage);
        assertTrue(where(), Math.abs(GameCanvas.scrollX + GameCanvas.playerScreenX - x) <= 8);
        assertEquals(4, m.canvas.ammo[1]);
    }

    /** Job 4: with the stage's key taken, 5 on the exit shows the statistics, then stage 2's demo. */
    @Test
    public void stageOneEndsIntoStageTwo() throws IOException {
        play(1, "--rms", "memory");
        short[] key = row(0);
        standAt(key[1] + 30, key[2], 4);
        walkUntil(LEFT, () -> key[4] == 0);
        walkUntil(LEFT, () -> m.canvas.tileAt((byte) 0, (byte) 0) == 147);
        pressUntil(FIRE, () -> m.canvas.state == 55);
        assertTrue(GameCanvas.score > 0);
        press(SOFT1);
        waitFor("stage 2's demo", () -> m.canvas.state == 1000);
        assertEquals(2, GameCanvas.stage);
        assertArrayEquals("the demo runs on stage 2's map", mapOf(2), TileRenderer.map);
        int total = GameCanvas.score;
        press(SOFT1);
        waitFor("stage 2's message", () -> m.canvas.state == 11);
        press(SOFT1);
        waitFor("stage 2", () -> m.canvas.state == 1001);
        assertEquals("the total score is kept", total, GameCanvas.score);
    }

    /** Job 4: stage 5's door opens with four key parts into stage 6, whose potion returns to stage 5. */
    @Test
    public void doorLeadsToStageSixAndPotionBackToFive() {
        play(5, "--rms", "memory");
        GameCanvas.keyParts = 4; // setup: the four key parts of stages 1 to 4
        standAt(980, 90, 0);
        pressUntil(FIRE, () -> m.canvas.state == 11 && GameCanvas.stage == 6);
        press(SOFT1);
        waitFor("stage 6", () -> m.canvas.state == 1001);
        short[] potion = row(5);
        standAt(potion[1] - 10, 50, 0);
        press(UP);
        waitFor("stage 5 again", () -> m.canvas.state == 1001 && GameCanvas.stage == 5 && GameCanvas.upgradeCollected == 1);
        assertTrue(where(), Math.abs(GameCanvas.scrollX + GameCanvas.playerScreenX - 980) <= 8);
    }

    /** Job 5: death asks Continue?; Yes retries from the save, No settles the score and ends. */
    @Test
    public void deathContinuesOrEnds() {
        play(1, "--rms", "memory");
        int startX = GameCanvas.scrollX + GameCanvas.playerScreenX;
        dieByZombie();
        press(SOFT1); // Yes
        waitFor("play again", () -> m.canvas.state == 1001);
        assertEquals(100, GameCanvas.playerHealth);
        assertTrue(where(), Math.abs(GameCanvas.scrollX + GameCanvas.playerScreenX - startX) <= 8);
        dieByZombie();
        int settled = GameCanvas.score + (short) GameCanvas.slayingBonus + GameCanvas.inventoryBonus;
        press(SOFT2); // No
        waitFor("the ending", () -> m.canvas.state == 56);
        assertEquals(0, GameCanvas.bossDefeated);
        assertEquals(settled, GameCanvas.score);
    }

    /** Job 6: a qualifying score opens name entry; the name goes into the Hall of Fame and the store. */
    @Test
    public void endingWithHighScoreEntersName() throws Exception {
        play(1, "--rms", "memory");
        GameCanvas.score = 1700; // setup: an ending with a score between 2000 and 1500
        m.canvas.state = 56;
        press(SOFT1);
        waitFor("name entry", () -> m.canvas.state == 77);
        press('2', '2'); // multi-tap: B
        waitFor("B", () -> GameCanvas.nameInput.equals("B"));
        press('9');
        waitFor("BW", () -> GameCanvas.nameInput.equals("BW"));
        press('*'); // deletes W
        press('3');
        waitFor("BD", () -> GameCanvas.nameInput.equals("BD"));
        press(SOFT1); // Save
        waitFor("the Hall of Fame", () -> m.canvas.state == 13);
        assertEquals("BD", GameCanvas.fameNames[2]);
        assertEquals(1700, GameCanvas.fameScores[2]);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("Sett1", false).getRecord(1)));
        for (int i = 0; i < 2; i++) {
            in.readUTF();
            in.readInt();
        }
        assertEquals("BD", in.readUTF());
        assertEquals(1700, in.readInt());
        // an ending whose score does not qualify goes to the menu
        GameCanvas.score = 100;
        m.canvas.state = 56;
        press(SOFT1);
        waitFor("the menu", () -> m.canvas.state == 10);
    }

    // ---- rules ----

    /** The exit refuses without the stage's key (stage 1, with a hint) or without four key parts (stage 5). */
    @Test
    public void exitRefusesWithoutTheStagesKey() {
        play(1, "--rms", "memory");
        standAt(980, 34, 0);
        press(FIRE);
        waitFor("the locked-door hint", () -> GameCanvas.hintPending == 1 && GameCanvas.hintIndex == 7);
        Emulator.sleep(300);
        assertEquals(1001, m.canvas.state);
        play(5, "--rms", "memory");
        GameCanvas.keyParts = 3;
        standAt(980, 90, 0);
        press(FIRE, FIRE);
        Emulator.sleep(500);
        assertEquals(1001, m.canvas.state);
        assertEquals(5, GameCanvas.stage);
    }

    /** Beating stage 5's boss (its parts gone, its body slain) shows the won ending. */
    @Test
    public void bossBeatenShowsWonEnding() {
        play(5, "--rms", "memory");
        GameCanvas.upgradeCollected = 1; // setup: the potion taken
        for (int i = 1; i <= 4; i++) {
            row(i)[5] = (short) (i == 3 ? 9 : 8); // setup: the parts slain, the last gathered
        }
        short[] boss = row(0);
        standAt(boss[1] + boss[6] + 14, boss[2], 4);
        // each hit knocks the player back and the boss walks up again: strike until it is beaten
        Emulator.repeatUntil("the boss beaten", 60000, () -> m.canvas.state == 56, () -> {
            GameCanvas.playerHealth = 100;
            press(FIRE);
        });
        assertEquals(1, GameCanvas.bossDefeated);
    }

    /** A saved game reads back the same stage, position and pickups. */
    @Test
    public void savedGameReadsBack() {
        play(2, "--rms", "memory");
        m.canvas.state = 2001; // the loop idles
        Emulator.sleep(120);
        GameCanvas.scrollX = 300;
        GameCanvas.scrollY = 40;
        m.canvas.ammo[0] = 7;
        GameCanvas.hasKey = 1;
        GameCanvas.keyParts = 2;
        GameCanvas.inventoryBonus = 140;
        m.canvas.saveGame();
        GameCanvas.stage = 4;
        GameCanvas.scrollX = 0;
        GameCanvas.scrollY = 0;
        m.canvas.ammo[0] = 0;
        GameCanvas.hasKey = 0;
        GameCanvas.keyParts = 0;
        GameCanvas.inventoryBonus = 0;
        GameCanvas.inventoryFromSave = 1;
        assertTrue(m.canvas.loadGame());
        assertEquals(2, GameCanvas.stage);
        assertEquals(300, GameCanvas.scrollX);
        assertEquals(40, GameCanvas.scrollY);
        assertEquals(7, m.canvas.ammo[0]);
        assertEquals(1, GameCanvas.hasKey);
        assertEquals(2, GameCanvas.keyParts);
        assertEquals(140, GameCanvas.inventoryBonus);
    }

    /** Continue after a death on stage 6 retries stage 5 from its door, on stage 5's map. */
    @Test
    public void retryOnStageSixReturnsToStageFive() throws IOException {
        play(5, "--rms", "memory");
        GameCanvas.keyParts = 4; // setup: the four key parts
        standAt(980, 90, 0);
        pressUntil(FIRE, () -> m.canvas.state == 11 && GameCanvas.stage == 6);
        press(SOFT1);
        waitFor("stage 6", () -> m.canvas.state == 1001);
        GameCanvas.playerHealth = 0; // setup: the player dies
        waitFor("Continue?", () -> m.canvas.state == 2);
        press(SOFT1);
        waitFor("stage 5 again", () -> m.canvas.state == 1001 && GameCanvas.stage == 5);
        assertEquals(mapOf(5)[11 * 128 + 122], TileRenderer.map[11 * 128 + 122]);
        assertEquals(147, m.canvas.tileAt((byte) 0, (byte) 0));
    }

    /** checkHighScore places a new score below an equal one and shifts the rest down. */
    @Test
    public void highScoreTiesGoBelow() {
        m = (GameMIDlet) Emulator.start("GameMIDlet", "--device", PHONE);
        long[] scores = {2500, 2000, 1500, 1000, 500};
        System.arraycopy(scores, 0, GameCanvas.fameScores, 0, 5);
        GameCanvas.score = 1500;
        assertEquals(1, m.canvas.checkHighScore());
        assertEquals(3, m.canvas.insertIndex);
        assertEquals(1000, GameCanvas.fameScores[4]);
        GameCanvas.score = 400;
        assertEquals(0, m.canvas.checkHighScore());
    }

    /** A hit costs playerHealth (a thrown hook 20), and death leaves it at zero, not below. */
    @Test
    public void hitsCostHealthNotBelowZero() {
        play(2, "--rms", "memory");
        short[] thrower = row(22);
        standAt(thrower[1] + 1, thrower[2], 0, () -> {
            thrower[3] = 0; // setup: the thrower walking, 50 px right of the player
            thrower[6] = 50;
            GameCanvas.turnPhase = 0;
        });
        waitFor("a hook thrown", () -> GameCanvas.projectileState != 0);
        waitFor("the hook's hit", () -> GameCanvas.playerHealth < 100);
        assertEquals(80, GameCanvas.playerHealth);
        standAt(thrower[1] + 1, thrower[2], 0, () -> {
            thrower[3] = 0; // setup: again, with the player nearly dead
            thrower[6] = 50;
            GameCanvas.turnPhase = 0;
            GameCanvas.playerHealth = 5;
        });
        waitFor("Continue?", () -> m.canvas.state == 2);
        assertEquals(0, GameCanvas.playerHealth);
    }

    // ---- helpers ----

    /** Starts GameMIDlet, waits for the menu and starts a new game on the stage through the keys. */
    void play(int stage, String... rms) {
        String[] args = new String[rms.length + 2];
        System.arraycopy(rms, 0, args, 0, rms.length);
        args[rms.length] = "--device";
        args[rms.length + 1] = PHONE;
        m = (GameMIDlet) Emulator.start("GameMIDlet", args);
        toMenu();
        GameCanvas.cursor = 1; // Start Quest
        press(SOFT1);
        waitFor("the story or New/Continue", () -> m.canvas.state == 5 || m.canvas.state == 4);
        if (m.canvas.state == 4) {
            GameCanvas.cursor = 0; // New Quest
            press(SOFT1);
            waitFor("the story", () -> m.canvas.state == 5);
        }
        press(SOFT2);
        waitFor("the demo", () -> m.canvas.state == 1000);
        press(SOFT1);
        waitFor("the stage message", () -> m.canvas.state == 11);
        GameCanvas.stage = (byte) stage; // setup: the stage to play
        press(SOFT1);
        waitFor("play", () -> m.canvas.state == 1001);
        Emulator.sleep(300);
    }

    void toMenu() {
        waitFor("the menu", () -> {
            if (m.canvas.state == 0 && m.canvas.introFrame >= 40) {
                Emulator.press(FIRE);
            }
            return m.canvas.state == 10;
        });
    }

    void dieByZombie() {
        short[] zombie = row(21);
        GameCanvas.playerHealth = 10; // setup: one touch from death
        standAt(zombie[1] + zombie[6] + 12, zombie[2], 4);
        waitFor("Continue?", () -> m.canvas.state == 2);
    }

    /** The tiles of a shipped map, as loadAssets reads them. */
    static short[] mapOf(int stage) throws IOException {
        DataInputStream in = new DataInputStream(GameMIDletLevelTest.class.getResourceAsStream("/map" + stage));
        short[] tiles = new short[(1 << in.readUnsignedByte()) * (1 << in.readUnsignedByte())];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = in.readShort();
        }
        return tiles;
    }

    short[] row(int i) {
        return m.canvas.objects[i];
    }

    /** Setup: puts the player standing on the floor under world y at world x, facing 0 or 4. */
    void standAt(int x, int y, int facing) {
        standAt(x, y, facing, () -> { });
    }

    void standAt(int x, int y, int facing, Runnable also) {
        short s = m.canvas.state;
        m.canvas.state = 2001; // the loop idles in 2001
        Emulator.sleep(120);
        int floorY = (y + 16) / 8 * 8 - 14;
        GameCanvas.scrollX = (short) (x - GameCanvas.playerScreenX);
        GameCanvas.scrollY = (short) (floorY - GameCanvas.playerScreenY);
        GameCanvas.facing = (byte) facing;
        GameCanvas.playerState = 0;
        GameCanvas.scrollMode = 0;
        GameCanvas.animFrame = 0;
        GameCanvas.keyCode = 0;
        also.run();
        m.canvas.state = s;
        Emulator.sleep(120);
    }

    void pressUntil(int key, BooleanSupplier done) {
        walkUntil(key, done, 15000);
    }

    void walkUntil(int key, BooleanSupplier done) {
        walkUntil(key, done, 60000);
    }

    void walkUntil(int key, BooleanSupplier done, long millis) {
        try {
            Emulator.repeatUntil("the end of pressing " + key, millis, done, () -> Emulator.press(key));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (" + where() + ")");
        }
        Emulator.sleep(100);
    }

    static void hold(int key, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Emulator.sleep(millis);
        display.keyReleased(key);
        Emulator.sleep(150);
    }

    static void press(int... keys) {
        for (int k : keys) {
            Emulator.press(k);
        }
    }

    String where() {
        return "state " + m.canvas.state + " stage " + GameCanvas.stage + " player " + GameCanvas.playerState + " at "
                + (GameCanvas.scrollX + GameCanvas.playerScreenX) + "," + (GameCanvas.scrollY + GameCanvas.playerScreenY)
                + " playerHealth " + GameCanvas.playerHealth + " parts " + GameCanvas.keyParts + " potion " + GameCanvas.upgradeCollected
                + " bitten/seized " + GameCanvas.playerBitten + "/" + GameCanvas.playerSeized + " tile " + m.canvas.tileAt((byte) 0, (byte) 0)
                + " key " + GameCanvas.keyCode + "/" + GameCanvas.keyHeld + " on platform " + GameCanvas.onPlatform + " ready " + m.canvas.ready;
    }

    void waitFor(String what, BooleanSupplier c) {
        try {
            Emulator.waitFor(what, 15000, c);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (" + where() + ")");
        }
    }
}

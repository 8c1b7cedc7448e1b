import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Level objects, damage, pickups, saving, level end, victory and initials (program 1). */
public class GameMidletLevelTest {
    static final int FIRE = 53;
    GameScreen gs;

    /** "--rms file" keeps stores across a restart in user.home/.microemulator: a fresh one per run. */
    @BeforeClass
    public static void tempHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("gamemidlet-level").toString());
    }

    /** Start quest from the menu, skip the story and the intro, confirm the briefing: stage 1 play. */
    void startQuest(String... extra) {
        startFromIntro(116, extra);
    }

    /** Start quest up to the stage 1 intro, put the given intro in its place (setup), skip it: play. */
    void startFromIntro(int intro, String... extra) {
        GameMidlet m = (GameMidlet) Emulator.start("GameMidlet", extra);
        gs = m.canvas;
        Emulator.waitFor("the main menu", () -> gs.gameMode == 2 && gs.inputDelay >= 50);
        Emulator.press(-6);
        Emulator.waitFor("the story", () -> gs.gameMode == 14);
        Emulator.press(-6);
        Emulator.waitFor("the stage 1 intro", () -> gs.gameMode == 116);
        gs.gameMode = (byte) intro;
        Emulator.press(-6);
        briefingToPlay();
    }

    void briefingToPlay() {
        Emulator.waitFor("the briefing", () -> gs.gameMode == 13 && gs.sceneClock >= 110);
        Emulator.press(-6);
        Emulator.waitFor("play", () -> gs.gameMode == 11);
        Emulator.sleep(300);
    }

    /** Setup only: puts the player's anchor at world (x, y), standing, facing 0 (right) or 4. */
    void place(int x, int y, int facing) {
        GameScreen.posX = (short) (x - 40);
        PlayerController.offsetX = 40;
        GameScreen.posY = (short) (y - 120);
        PlayerController.offsetY = 120;
        PlayerController.facing = (byte) facing;
        PlayerController.state = 0;
        Emulator.sleep(300);
    }

    static int x() {
        return GameScreen.posX + PlayerController.offsetX;
    }

    static int row(short[][] table, int type, int x) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == type && table[i][1] == x) {
                return i;
            }
        }
        throw new AssertionError("no row " + type + " at " + x);
    }

    /** Holds a key down until the condition holds, then lets it go. */
    static void holdUntil(int key, String what, BooleanSupplier condition) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(key);
        try {
            Emulator.waitFor(what, 20000, condition);
        } finally {
            d.keyReleased(key);
        }
        Emulator.sleep(100);
    }

    /** Taps left or right towards x, as a player steps, until the condition holds (at most a minute). */
    static void tapTowards(int x, String what, BooleanSupplier condition) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Emulator.repeatUntil(what, 60000, condition, () -> {
            int key = x() < x ? -4 : -3;
            d.keyPressed(key);
            Emulator.sleep(30);
            d.keyReleased(key);
            Emulator.waitFor("standing", 10000, () -> PlayerController.state == 0 || condition.getAsBoolean());
            Emulator.sleep(100);
        });
    }

    /** Taps until the player stands still on the exit tile 390 around x. */
    void onTheExit(int x) {
        tapTowards(x, "on the exit", () -> gs.getTile((byte) 0, (byte) 8) == 390 && PlayerController.state == 0);
    }

    @Test
    public void enemiesActEachFrameAndDieToTheSword() {
        startQuest();
        int e = row(Level.entities, 1, 1754);
        place(1700, 192, 0);
        short patrol = Level.entities[e][6];
        Emulator.waitFor("the enemy to patrol", () -> Level.entities[e][6] != patrol);
        Level.entities[e][7] = 3; // setup: three hits already taken, the fourth kills
        Level.enemies[2].kills = 5; // and the bats near it beaten
        int points = gs.killBonus;
        // walk up to the enemy and strike while it is within reach, as a player would; each
        // swing is waited out (under load frames come slowly), and no fixed count of taps
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        long end = System.currentTimeMillis() + 45000;
        while (Level.entities[e][0] != 555 && System.currentTimeMillis() < end) {
            PlayerController.health = 100; // setup: the walker's hits are another test's
            int dx = Level.entities[e][1] + Level.entities[e][6] - x();
            int key = Math.abs(dx) > 14 ? (dx < 0 ? -3 : -4) : FIRE;
            d.keyPressed(key);
            Emulator.sleep(30);
            d.keyReleased(key);
            if (key == FIRE) {
                for (int k = 0; k < 150 && PlayerController.state != 0; k++) {
                    Emulator.sleep(20); // the swing's end
                }
            }
            Emulator.sleep(30);
        }
        Emulator.waitFor("the enemy to die (health " + PlayerController.health + ", enemy at "
                + (Level.entities[e][1] + Level.entities[e][6]) + ", player at " + x() + ")", () -> Level.entities[e][0] == 555);
        assertEquals(points + 20, gs.killBonus);
    }

    @Test
    public void aHitCostsTheSetHealthAndNoneBelowZero() {
        startQuest();
        Level.enemies[2].kills = 5; // setup: the bats beaten, so only the walker (10 a hit) is near
        place(1800, 192, 0);
        Emulator.waitFor("a hit", () -> PlayerController.health < 100);
        assertEquals(90, PlayerController.health);
        Emulator.waitFor("the hurt state to end", () -> PlayerController.state != 42);
        PlayerController.health = 5;
        place(1800, 192, 0);
        Emulator.waitFor("the next hit", () -> PlayerController.state == 27);
        assertEquals(0, PlayerController.health);
    }

    @Test
    public void deathShowsContinueYesPlaysOnNoIsDefeat() {
        startQuest();
        place(1800, 192, 0);
        PlayerController.health = 10;
        Emulator.waitFor("Continue?", () -> gs.gameMode == 20);
        Emulator.sleep(500);
        Emulator.press(-6);
        Emulator.waitFor("play after continue", () -> gs.gameMode == 11);
        assertEquals(1, GameScreen.stage);
        assertEquals(100, PlayerController.health);
        assertTrue("back at the briefing's save", x() < 100);
        place(1800, 192, 0);
        PlayerController.health = 10;
        Emulator.waitFor("Continue? again", () -> gs.gameMode == 20);
        Emulator.sleep(500);
        Emulator.press(-7);
        Emulator.waitFor("defeat", () -> gs.gameMode == 114);
    }

    @Test
    public void holyWaterOnTheStatueGivesAKeyPart() {
        startQuest();
        place(1240, 104, 0);
        holdUntil(-4, "the holy water", () -> gs.holyWaterHeld == 1);
        assertEquals(-5, Level.stagePickups[0][1]);
        int s = row(Level.entities, 12, 715);
        // setup: the bats guarding the statue (group 0, box x 630-900, y 103-193) beaten; else
        // one can knock the player out of reach of the statue before or after the 5 lands
        Level.enemies[0].kills = 5;
        place(700, 104, 0);
        // the 5 is taken only once the statue has run this frame (statueRow) and the player stands
        Emulator.waitFor("the statue in view", () -> gs.statueRow == s && PlayerController.state == 0);
        Emulator.press(FIRE);
        Emulator.waitFor("the holy water at the statue", () -> Level.entities[s][5] == 1);
        Emulator.waitFor("the key part", () -> Level.keyPartTaken[0] == 1);
        assertEquals(0, gs.holyWaterHeld);
        assertEquals(117, Level.entities[s][4]);
        assertEquals(1222, Level.entities[s][0]);
    }

    @Test
    public void aBatTouchedInItsSwoopKeepsToItsAttack() {
        startQuest();
        place(700, 104, 0);
        EnemyGroup bats = Level.enemies[0];
        Emulator.onEventThread(() -> { // setup: group 0's left bat in its swoop (subphase 4), on the player
            bats.attackerIndex = 3;
            bats.subPhase = 4;
            bats.positions[3][0] = (short) x();
            bats.positions[3][1] = (short) (GameScreen.posY + PlayerController.offsetY);
            bats.mode = 0;
        });
        Emulator.waitFor("the bat's touch", () -> PlayerController.health < 100);
        assertTrue("subphase " + bats.subPhase, bats.subPhase >= 0 && bats.subPhase <= 4);
    }

    @Test
    public void theExitRefusesWithoutTheKeyThenEndsTheLevel() {
        startQuest();
        Level.enemies[2].kills = 5; // setup: the bats at the stage's end already beaten
        place(1944, 192, 0);
        onTheExit(1968);
        Emulator.press(FIRE);
        Emulator.sleep(300);
        assertEquals(11, gs.gameMode);
        assertEquals(17, gs.requestedHint);
        holdUntil(-4, "the key", () -> gs.exitKeyHeld == 1);
        onTheExit(1968);
        Emulator.press(FIRE);
        statisticsToNextStage(117);
        assertEquals(2, GameScreen.stage);
    }

    @Test
    public void aSaveAtASavePointIsResumedAfterARestartWithStagePositionAndPickups() {
        startQuest("--rms", "file");
        place(1240, 104, 0);
        holdUntil(-4, "the holy water", () -> gs.holyWaterHeld == 1);
        place(1380, 192, 0);
        Emulator.waitFor("Press 5 to save", () -> gs.savePromptOpen == 1);
        int point = row(Level.obstacles, 70, 1380);
        Emulator.press(FIRE);
        assertTrue("the save overlay plays", Level.obstacles[point][6] > 1);
        int savedX = x();
        // quit the phone's MIDlet and start it again; Start quest finds the save
        gs.midlet.quit();
        gs = ((GameMidlet) Emulator.start("GameMidlet", "--rms", "file")).canvas;
        Emulator.waitFor("the main menu", () -> gs.gameMode == 2 && gs.inputDelay >= 50);
        assertEquals(1, gs.menuChoice); // Start quest
        Emulator.press(-6);
        Emulator.waitFor("Resume quest / Start quest", () -> gs.gameMode == 43);
        assertEquals(0, gs.holyWaterHeld);
        Emulator.press(-6);
        briefingToPlay();
        assertEquals(1, GameScreen.stage);
        assertTrue("position " + x() + " near " + savedX, Math.abs(x() - savedX) <= 16);
        assertEquals(192, GameScreen.posY + PlayerController.offsetY);
        assertEquals(-5, Level.stagePickups[0][1]);
        assertEquals(1, gs.holyWaterHeld);
        assertEquals(444, Level.entities[row(Level.entities, 444, 1265)][0]);
    }

    /** The statistics screen, Select, the next stage's intro (mode), Select, the briefing: play. */
    void statisticsToNextStage(int intro) {
        Emulator.waitFor("the statistics", () -> gs.gameMode == 112);
        Emulator.waitFor("the statistics delay", () -> gs.inputDelay >= 200);
        Emulator.press(-6);
        Emulator.waitFor("the next stage's intro " + intro, () -> gs.gameMode == intro);
        Emulator.press(-6);
        briefingToPlay();
    }

    /** Setup: the crossbow with bolts, then 0 (next weapon) until it is the current one. */
    void takeTheCrossbow() {
        gs.abilityEnabled[3] = 1;
        gs.abilityCharges[3] = 9;
        Emulator.repeatUntil("the crossbow", 10000, () -> gs.selectedAbility == 3, () -> Emulator.press(48));
    }

    void startStage5() {
        startStage(120, 5);
    }

    /** Start quest, then (setup) take another stage's intro in place of stage 1's: that stage's play. */
    void startStage(int intro, int stage) {
        startFromIntro(intro);
        assertEquals(stage, GameScreen.stage);
    }

    @Test
    public void aShotSwitchOpensTheDoor() {
        startStage(118, 3);
        takeTheCrossbow();
        Level.entities[row(Level.entities, 3, 1850)][0] = 555; // setup: the guard of the low floor beaten
        place(1870, 208, 0);         // setup: on the low floor left of the switch (2008,204)
        Emulator.repeatUntil("the bolt on the switch", 30000, () -> Level.entities[7][3] == -1, () -> {
            Emulator.press(FIRE);    // a bolt to the right
            Emulator.sleep(500);
        });
        Emulator.waitFor("the bolt on the switch", () -> Level.entities[7][3] == -1 && gs.switchShot == 1);
        place(1928, 88, 0);          // setup: on the step by the door (1916,56)
        Emulator.press(FIRE);
        Emulator.waitFor("the door open", () -> gs.renderer.tiles[242 + 8 * 256] == 2);
        assertEquals(1, Level.entities[7][3]);
        assertEquals(0, gs.switchShot);
    }

    @Test
    public void withAKeyPartMissingAtStage4sExitTheEnchantedDoorStaysShut() {
        startStage(119, 4);          // no statue visited: every key part missing
        place(90, 152, 4);           // setup: past the exit (x 840-863) and the trap at 115
        holdUntil(-3, "the exit key (56,167)", () -> gs.exitKeyHeld == 1);
        place(820, 152, 0);          // setup: back by the exit
        onTheExit(852);
        Emulator.press(FIRE);
        statisticsToNextStage(120);
        assertEquals(5, GameScreen.stage);
        place(1732, 200, 0);         // setup: before the enchanted door (tile 59)
        Emulator.press(FIRE);
        Emulator.sleep(1000);
        assertEquals(5, GameScreen.stage);
        assertTrue("not drawn in", PlayerController.state != 41);
    }

    @Test
    public void theEnchantedDoorLeadsToStage6AndItsPotionBackToStage5() {
        startStage5();               // stage 4 never ended without a key part
        place(1732, 200, 0);         // setup: before the enchanted door (tile 59)
        Emulator.press(FIRE);
        Emulator.waitFor("the stage 6 briefing", () -> GameScreen.stage == 6 && gs.gameMode == 13);
        briefingToPlay();
        tapTowards(256, "the potion", () -> PlayerController.state == 44);
        assertEquals(1, Level.potionActive);
        Emulator.waitFor("stage 5 again", () -> GameScreen.stage == 5 && gs.gameMode == 11 && gs.loadThread == null);
        assertEquals(1, Level.potionActive);
    }

    @Test
    public void theBossBeatenShowsVictoryThenInitials() {
        startStage5();
        takeTheCrossbow();
        assertEquals(3, gs.selectedAbility);
        place(1850, 160, 0);
        Emulator.waitFor("the boss to land", () -> Level.guardMode == 2);
        int b = Level.entities.length - 1;
        Level.partsLeft = 2;             // setup: every part of the flyer beaten
        Level.entities[b][7] = 6;    // and the guard one bolt from its end
        gs.score = 1000;
        Emulator.repeatUntil("a bolt on the guard", 30000, () -> gs.gameMode != 11, () -> {
            PlayerController.health = 100;
            PlayerController.facing = (byte) (Level.entities[b][1] + Level.entities[b][6] > x() ? 0 : 4);
            Emulator.press(FIRE);    // a bolt at the guard
        });
        Emulator.waitFor("victory", () -> gs.gameMode == 115);
        assertEquals(555, Level.entities[b][0]);
        Emulator.press(-6);
        assertEquals(113, gs.gameMode);
    }

    @Test
    public void defeatWithAQualifyingScoreEntersInitialsIntoTheHallOfFame() {
        startQuest();
        gs.score = 1000; // setup: a score that qualifies
        place(1800, 192, 0);
        PlayerController.health = 10;
        Emulator.waitFor("Continue?", () -> gs.gameMode == 20);
        Emulator.sleep(500);
        Emulator.press(-7);
        Emulator.waitFor("defeat", () -> gs.gameMode == 114);
        Emulator.press(-6);
        assertEquals(113, gs.gameMode);
        Emulator.press(-5);          // A
        Emulator.press(-4);
        Emulator.press(-5);          // B
        Emulator.press(-5);          // B
        Emulator.press(-7);          // delete
        Emulator.press(-6);          // OK
        assertEquals(32, gs.gameMode);
        int slot = java.util.Arrays.asList(gs.highScoreNames).indexOf("AB");
        assertTrue("AB in the Hall of Fame", slot >= 0);
        assertEquals(gs.score, gs.highScoreValues[slot]);
    }
}

import javax.microedition.lcdui.Graphics;
import java.util.Random;

/**
 * Holds per-stage object tables and a set of shared lookup tables and counters. loadStage fills
 * the static entities, obstacles and enemies arrays for stage numbers 1 to 6, replacing whatever an
 * earlier call left there. Because nearly every field is static, all Level instances and any class
 * reading Level's fields share one copy; only game, stagePlatforms, stageSwitches, playerX, health,
 * touchedBlock, score, timer, guardStepReached and triggered belong to an instance. The constructor must
 * supply the GameScreen before loadStage runs, since every EnemyGroup built there receives the
 * game field. The per-frame routines below (paintObjects, drawFrontObstacles and the update
 * methods they call) read and rewrite these tables.
 */
public class Level
{
    /**
     * Supplies the renderer, collides, tile lookups and score fields; if it is null, each access
     * inside the per-entity try throws and is swallowed, so nothing is drawn or updated and only
     * the tick advances.
     */
    /**
     * Assigned only by the constructor and passed into every EnemyGroup that loadStage creates, so
     * a null here reaches each of those groups as null.
     */
    public GameScreen game;
    /**
     * Shared by all entities: it is reset to 0 on entering mode 5 and stepped in modes 4 and 5, so
     * two entities in those modes at once step the same index.
     */
    //Animation frame index
    /**
     * Step index into an grabberFrames row. It is static, so every entity in cases 4 and 1 shares
     * one counter.
     */
    public static byte animFrame = 0;
    /**
     * drawFrontObstacles only touches the last row, reading fields 9 and 10 as a position and
     * field 8 as a sprite index.
     */
    /**
     * One row per level object; column 0 selects the behaviour in paintObjects, and columns 1 and
     * 2 are the world x and y used by most types for drawing and overlap tests, while the
     * remaining columns mean different things per type; types 2 and 3 read up to column 12, so
     * their rows need at least 13 entries.
     */
	/**
	 * updateWalker also reads index 5 as patrol length, 6 as offset along the patrol, 7 as
	 * accumulated hits and 8 as a timer; drawEntityTiles treats index 6 as a tile index into the
	 * renderer map.
	 */
    //entity id; xpos; ypos; facing * 10 + status; current frame;
    /**
     * Column 0 is set to 555 once the entity has died, 1 and 2 are its base x and y, 3 the packed
     * direction and mode, 4 its frame, 5 its patrol width, 6 its current x offset from the base,
     * and 7 its hit count. Columns 8 to 11 describe the projectile: 8 is set to 129 on launch, 9
     * and 10 hold its position, and 11 its state (0 held, 1 launched from direction 0, 2 from
     * direction 4, 3 ready). Column 12 is the tick.
     */
    //Entity array containing information on all entities of the level
    //per entity: 1-x, 2-y, 3..6 per-type state and timers
    /**
     * Jagged table rebuilt by loadStage, one row per object; rows differ in length (7, 8, 9, 11 or
     * 13 values), so a reader must not assume a fixed width.
     */
    public static short[][] entities;
    /**
     * Obstacle table walked each frame: field 0 picks the type, fields 1 and 2 are x and y, and
     * later fields hold per-type counters, sprite indices or packed digits. A null table makes
     * drawFrontObstacles return at once, so the enemy groups are skipped too.
     */
    /**
     * Collecting the pickup whose rule value is 0x8b writes 1 into obstacles[1][1]; nothing else in
     * paintObjects reads this table.
     */
	/**
	 * Column 1 is x and column 2 is y; state 1 of updateGuard moves the last row to the last
	 * guard's x.
	 */
    //coordinates of enemies
    /**
     * Also rebuilt per stage; in stages 2 to 6 its first row is always {60, 131, 0, 0, 0, 0, 0},
     * while stage 1 puts that same row at index 1.
     */
    public static short[][] obstacles;
    /**
     * Groups are updated after the obstacle walk while game.stage is below 6, so the array must be
     * non-null then; that loop is outside any try.
     */
    /**
     * Left null after loadStage for stage 6 and for any unmatched id, because only stages 1 to 5
     * assign it.
     */
    public static EnemyGroup[] enemies;
    public static byte counter2 = 0;
    /**
     * Type 10 sequence value. Body contact hurts only in phase 8, shots count in 8 or 9, and a
     * part hit short of its total sets 9; a part finishing its last frame resets it to 0.
     */
    public static byte flyerPhase = 0;
    public static byte subPhase = 0;
    /**
     * Type 10 frames advance only when this is a multiple of 3, and hits set it back to 1.
     */
    //### ANIMATION DATA ###
    public static byte tick = 0;
    /**
     * With tick starting at 0 and this limit at 15, a count up to the limit stays well inside the
     * byte maximum of 127.
     */
    public static byte tickLimit = 15;
    /**
     * Controls type 33 objects: 1 only draws them, 2 runs their full update, and any other value
     * reaches the completion branch that scores and retires the object.
     */
    public static byte guardMode;
    /**
     * Six rows of two shorts, the same count as the six-element partStates, partFlips and partHits
     * arrays below.
     */
    public static short[][] slotPositions = new short[6][2];
    public static byte slotIndex;
    public static byte slotCount;
    public static short activePartY;
    public static short cameraY;
    /**
     * Per-part lifecycle for type 10: 0 is live and hittable, 1 plays the finishing frames, and 2
     * is no longer drawn.
     */
	/**
	 * A slot holding 2 is skipped when activePart is picked, and phases 8 and 9 move a slot only while
	 * it holds 0.
	 */
    /**
     * partStates, partFlips and partHits each hold six entries, matching slotTotal's starting value of
     * 6; indexes 0 to 5 are the only valid ones.
     */
    public static byte[] partStates = new byte[]{0, 0, 0, 0, 0, 0};
    /**
     * Per-part value passed as the last addCommand argument when a type 10 part is drawn.
     */
    public static byte[] partFlips = new byte[]{0, 0, 0, 0, 0, 0};
    /**
     * Per-part hit total for type 10; a part starts finishing once this reaches 4.
     */
    public static byte[] partHits = new byte[]{0, 0, 0, 0, 0, 0};
    /**
     * Set to 1 when a shot hit leaves a type 33 object's damage counter, column 7, at 8 or more;
     * paintObjects never clears it.
     */
    public static byte aimReset = 0;
    public static byte blockFalling;
    public static byte prevCounter;
    /**
     * Starts at 6, the length of slotPositions and the three per-slot byte arrays above.
     */
    public static byte slotTotal = 6;
    /**
     * State of the type 33 bullet: 1 moves it 4 pixels toward larger x each frame, 2 moves it 4
     * toward smaller x, 3 parks it at -100; values 1 and 2 also keep type 33 rows updating when
     * they are off screen.
     */
	/**
	 * 3 lets a guard in state 0 fire; 1 and 2 are set together with a start point right or left
	 * of the guard in bulletFrame, bulletX and bulletY.
	 */
    public static byte bulletState = 0;
    public static byte lastInput;
    public static byte inputDelay = 0;
    public static short scrollX;
    public static short scrollY;
    public static short scrollLimit;
    public static byte direction;
    /**
     * Seven stage entries indexed 0 to 6; entries 0 to 2 each hold one row of five zeros, and each
     * later row of five keeps its second value exactly 40 above its first, for example 1100 and
     * 1140, or 340 and 380, with the fifth value always 0.
     */
    public int[][][] stagePlatforms = new int[][][]{{new int[5]}, {new int[5]}, {new int[5]},
    {{1100, 1140, 120, 4, 0},
    {1748, 1788, 168, 5, 0}},
    {{1812, 1852, 56, 6, 0},
    {1268, 1308, 80, 7, 0}},
    {{844, 884, 72, 3, 0},
    {1276, 1316, 160, 4, 0},
    {1440, 1480, 160, 5, 0},
    {1520, 1560, 160, 6, 0},
    {1600, 1640, 160, 7, 0}},
    {{340, 380, 32, 0, 0}}};
    /**
     * Sequence for type 9 objects; the code only uses the first and last entries, wrapping the
     * frame back to healthPickupFrames[0] once it reaches or passes the last one.
     */
    /**
     * Four entries that alternate between two values, so index 0 equals index 2 and index 1 equals
     * index 3.
     */
    public static byte[] healthPickupFrames = new byte[]{121, 122, 121, 122};
    /**
     * Six rows of nine shorts; every row starts with -1 and most are padded at the end with -1,
     * except row 4, which uses all nine slots.
     */
    public static short[][] stagePickups = new short[][]{{-1, 10, 56, 97, 97, -1, -1, -1, -1},
    {-1, 10, 62, 97, 97, 62, -1, -1, -1},
    {-1, 10, 63, 87, 97, 97, -1, -1, -1},
    {-1, 10, 97, 97, 62, 87, -1, -1, -1},
    {-1, 87, 97, 62, 97, 97, 97, 97, 87},
    {-1, 62, 87, 97, 139, -1, -1, -1, -1}};
    /**
     * Per-instance table of seven rows of three bytes, where -1 fills every slot without a value
     * and only rows 3 to 5 hold any non-negative entries.
     */
    public byte[][] stageSwitches = new byte[][]{{-1, -1, -1},
    {-1, -1, -1},
    {-1, -1, -1},
    {7, -1, -1},
    {9, -1, -1},
    {9, 11, 13},
    {-1, -1, -1}};
	/**
	 * Frame numbers indexed by enemy status: row 0 is the walk cycle 89 to 92, row 2 the dying
	 * sequence and row 7 the hurt frame; no other row is read here.
	 */
    /**
     * walkerFrames, colorRampB and grabberFrames each have eight rows in the same shape: row 0 holds
     * four values, rows 1 and 7 repeat row 0's first value alone, row 2 ends with 86, 86, 88, and
     * several rows are empty, so a reader must check for length 0.
     */
    public static byte[][] walkerFrames = new byte[][]{{89, 90, 91, 92},
    {89},
    {89, 86, 86, 88},
    new byte[]{},
    new byte[]{},
    new byte[]{},
    new byte[]{},
    {89}};
    public static byte[][] colorRampB = new byte[][]{{67, 68, 69, 70},
    {67},
    {67, 86, 86, 88},
    {67, 72},
    {73, 74},
    {70, 73, 74},
    new byte[]{},
    {67}};
    /**
     * Frame lists indexed by action. Only rows 0, 2, 4 and 7 are read here, so the empty rows 3
     * and 6 are never indexed.
     */
    public static byte[][] grabberFrames = new byte[][]{{80, 81, 82, 83},
    {80},
    {80, 86, 86, 88},
    new byte[]{},
    {84, 85, 80},
    {82},
    new byte[]{},
    {80}};
    /**
     * advanceStatueFrame reads only the first and last value of each row, as the restart frame and the
     * final frame.
     */
    /**
     * Two sequences of lengths 2 and 7; dialogIndex starts at 0, the first row.
     */
    public static byte[][] statueFrames = new byte[][]{{113, 113},
    {114, 113, 114, 113, 115, 116, 117}};
    public static byte dialogIndex = 0;
    public short playerX = 0;
    public short health = 0;
    /**
     * Starts at 1, the lowest id for which loadStage has data; ids outside 1 to 6 leave the tables
     * null.
     */
    public static byte stageNumber = 1;
    /**
     * Receives the row index of the type 5 block the player last touched or latched onto; it is
     * separate from PlayerController.facing.
     */
    public byte touchedBlock;
    public static byte lineHeight = 14;
    public int score = 0;
    /**
     * Set to 1 when a type 7 object is touched in state 2 or 3; PlayerController reads it as
     * level.triggered and clears it when state 31 ends.
     */
    public byte triggered;

    /**
     * Replaces the three static stage tables for stageID; ids 1 to 5 set all three, 6 sets only
     * entities and obstacles, and anything else leaves all three null.
     */
    public void loadStage(byte stageID)
    {
        // Dropping the old references first leaves the previous stage's arrays unreachable, so
        // they can be reclaimed before the new ones are allocated.
        entities = null;
        obstacles = null;
        enemies = null;
        // Only a request to the JVM; the collector may or may not run at this point.
        System.gc();

        // Every matched case returns straight after filling its tables, so control only falls
        // through to the end for an unmatched id.
        switch (stageID)
        {
            case 1:
                // The first value of a row recurs across rows and stages (20, 18, 16, 4, 1), and
                // rows sharing that value mostly share a length; type 16 rows carry a large last
                // value such as 6561, which still fits in a short.
                entities = new short[][]{{20, 408, 104, 0, 0, 13, 8},
                {20, 456, 88, 0, 0, 9, 8},
                {20, 504, 56, 0, 0, 12, 8},
                {20, 1904, 32, 0, 0, 23, 8},
                {18, 1020, 189, 0, 136, 0, 0},
                {18, 1595, 85, 0, 136, 0, 0},
                {19, 2005, 181, 0, 0, 120, 0},
                {16, 856, 55, 100, 0, 0, 3179},
                {16, 752, 40, 100, 0, 0, 3166},
                {16, 1312, 60, 100, 0, 0, 5028},
                {16, 1288, 50, 100, 0, 0, 6561},
                {4, 950, 222, 0, 110, 0, 40, 0},
                {4, 1265, 74, 0, 110, 0, 20},
                {4, 1480, 214, 0, 110, 0, 30},
                {4, 1728, 222, 0, 110, 0, 50},
                {12, 715, 70, 0, 113, 0, 0, 0},
                {50, 552, 96, 0, 108, 0, 0},
                {1, 220, 220, 0, 89, 100, 0, 0, 0},
                {1, 1100, 76, 0, 89, 100, 0, 0, 0},
                {1, 1200, 220, 0, 89, 100, 0, 0, 0},
                {1, 1754, 220, 0, 89, 100, 0, 0, 0}};
                // Four rows here versus seventeen or more in later stages; the row {60, 131, 0, 0,
                // 0, 0, 0} sits second rather than first in this stage only.
                obstacles = new short[][]{{11, 1870, 175, 8, 0, 0, 0},
                {60, 131, 0, 0, 0, 0, 0},
                {70, 1030, 80, 0, 108, 0, 0},
                {70, 1380, 223, 0, 108, 0, 0}};
                // Each group gets four short values, a byte and the game; the explicit casts are
                // needed because Java narrows int constants implicitly in array initializers but
                // not in method or constructor arguments.
                enemies = new EnemyGroup[]{new EnemyGroup((short) 765, (short) 148, (short) 135, (short) 45, (byte) 2, game),
                new EnemyGroup((short) 1430, (short) 70, (short) 70, (short) 70, (byte) 0, game),
                new EnemyGroup((short) 1885, (short) 115, (short) 135, (short) 115, (byte) 0, game)};
                // Returning here keeps the next case from running and overwriting this stage's
                // tables.
                return;

            case 2:

                // Stage 2 adds rows 13 values long (first value 2), the widest entries so far.
                entities = new short[][]{{20, 184, 34, 0, 0, 15, 8},
                {20, 480, 32, 0, 0, 13, 8},
                {20, 1112, 24, 0, 0, 15, 8},
                {20, 1160, 24, 0, 0, 18, 8},
                {20, 1208, 24, 0, 0, 11, 8},
                {4, 272, 58, 0, 110, 0, 30},
                {4, 937, 46, 0, 110, 0, 20},
                {4, 1304, 172, 0, 110, 0, 40},
                {4, 542, 104, 0, 110, 0, 50},
                {4, 1797, 88, 0, 110, 0, 60},
                {50, 130, 80, 0, 108, 0, 0},
                {50, 640, 92, 0, 108, 0, 0},
                {50, 690, 92, 0, 108, 0, 0},
                {50, 740, 92, 0, 108, 0, 0},
                {50, 1540, 80, 0, 108, 0, 0},
                {50, 1590, 80, 0, 108, 0, 0},
                {50, 1490, 80, 0, 108, 0, 0},
                {12, 2000, 184, 0, 113, 0, 0, 0},
                {15, 1688, 88, 0, 1, 0, 0},
                {15, 1752, 88, 0, 1, 0, 0},
                {15, 1832, 88, 0, 1, 0, 0},
                {15, 1896, 88, 0, 1, 0, 0},
                {16, 224, 50, 100, 0, 0, 5915},
                {16, 1248, 60, 100, 0, 0, 3484},
                {16, 1336, 30, 100, 0, 0, 3495},
                {16, 1488, 45, 100, 0, 0, 4789},
                {19, 2008, 60, 0, 0, 120, 0},
                {14, 1144, 44, 35, 101, 0, 0},
                {14, 1144, 94, 25, 101, 0, 0},
                {14, 1192, 60, 5, 101, 0, 0},
                {5, 872, 140, 0, 137, 0, 0},
                {1, 310, 60, 0, 89, 100, 0, 0, 0},
                {2, 380, 172, 40, 68, 100, 0, 0, 129, 0, 0, 3, 0},
                {2, 1600, 220, 40, 68, 152, 0, 0, 129, 0, 0, 3, 0}};
                obstacles = new short[][]{{60, 131, 0, 0, 0, 0, 0},
                {11, 870, 104, 31, 1, 0, 0},
                {11, 1701, 169, 9, 2, 0, 0},
                {51, 597, 228, 0, 124, 0, 2},
                {51, 637, 228, 0, 124, 0, 2},
                {51, 677, 228, 0, 124, 0, 0},
                {51, 717, 228, 0, 124, 0, 1},
                {51, 732, 228, 0, 124, 0, 2},
                {51, 1108, 228, 0, 124, 0, 2},
                {51, 1148, 228, 0, 124, 0, 2},
                {51, 1188, 228, 0, 124, 0, 0},
                {51, 1228, 228, 0, 124, 0, 1},
                {51, 1260, 228, 0, 124, 0, 2},
                {52, 1824, 152, 0, -1, 0, 0},
                {52, 1934, 152, 0, -1, 0, 0},
                {70, 814, 56, 0, 108, 0, 0},
                {70, 1400, 80, 0, 108, 0, 0}};
                // Only two groups are built here, so enemies has length 2 for this stage.
                enemies = new EnemyGroup[]{new EnemyGroup((short) 1050, (short) 120, (short) 50, (short) 80, (byte) 0, game),
                new EnemyGroup((short) 1410, (short) 195, (short) 70, (short) 40, (byte) 2, game)};
                return;

            case 3:
                entities = new short[][]{{50, 192, 76, 0, 108, 0, 0},
                {50, 242, 76, 0, 108, 0, 0},
                {20, 432, 24, 0, 0, 15, 8},
                {20, 688, 48, 0, 0, 21, 8},
                {53, 1120, 120, 0, 0, 140, 0},
                {53, 1768, 176, 0, 0, 100, 0},
                {55, 1916, 56, 0, 0, 0, 7},
                {56, 2008, 204, -2, 0, 0, 0},
                {12, 790, 184, 0, 113, 0, 0, 0},
                {16, 1752, 72, 100, 0, 0, 4315},
                {14, 592, 200, 0, 101, 0, 0},
                {14, 654, 200, 0, 101, 0, 0},
                {15, 932, 216, 0, 1, 0, 0},
                {15, 1002, 216, 0, 1, 0, 0},
                {18, 832, 49, 0, 136, 0, 0},
                {5, 1332, 172, 0, 137, 0, 0},
                {5, 1304, 93, 0, 137, 0, 0},
                {4, 325, 88, 0, 110, 0, 20},
                {4, 1050, 80, 0, 110, 0, 30},
                {4, 1655, 192, 0, 110, 0, 40},
                {4, 1888, 96, 0, 110, 0, 50},
                {4, 710, 216, 0, 110, 0, 60},
                {19, 2000, 62, 0, 0, 120, 0},
                {1, 1120, 220, 0, 89, 100, 0, 0, 0},
                {3, 460, 220, 0, 80, 64, 0, 0, 129, 0, 0, 3, 0},
                {2, 932, 84, 40, 68, 120, 0, 0, 129, 0, 0, 3, 0},
                {1, 1460, 204, 0, 89, 100, 0, 0, 0},
                {2, 1560, 204, 40, 68, 100, 0, 0, 129, 0, 0, 3, 0},
                {3, 1850, 204, 0, 80, 122, 0, 0, 121, 0, 0, 3, 0}};
                obstacles = new short[][]{{60, 131, 0, 0, 0, 0, 0},
                {51, 156, 228, 0, 124, 0, 1},
                {51, 196, 228, 0, 124, 0, 2},
                {51, 236, 228, 0, 124, 0, 0},
                {51, 268, 228, 0, 124, 0, 1},
                {52, 1598, 33, 0, -1, 0, 0},
                {52, 1694, 33, 0, -1, 0, 0},
                {52, 1844, 33, 0, -1, 0, 0},
                {70, 428, 224, 0, 108, 0, 0},
                {70, 1542, 103, 0, 108, 0, 0}};
                enemies = new EnemyGroup[]{new EnemyGroup((short) 210, (short) 40, (short) 180, (short) 60, (byte) 0, game),
                new EnemyGroup((short) 830, (short) 190, (short) 60, (short) 50, (byte) 0, game)};
                return;

            case 4:
                // The two rows with first value 5 carry 10 in their last slot, where stages 2 and
                // 3 use 0.
                entities = new short[][]{{5, 1692, 48, 0, 137, 0, 10},
                {5, 1750, 124, 0, 137, 0, 10},
                {20, 432, 32, 0, 0, 14, 8},
                {20, 720, 32, 0, 0, 13, 8},
                {20, 768, 32, 0, 0, 18, 8},
                {20, 816, 32, 0, 0, 12, 8},
                {53, 1832, 62, 0, 0, 60, 0},
                {53, 1288, 154, 0, 0, 106, 0},
                {55, 1188, 40, 0, 0, 0, 9},
                {56, 1528, 216, -2, 0, 0, 0},
                {50, 488, 80, 0, 108, 0, 0},
                {12, 136, 85, 0, 113, 0, 0, 0},
                {4, 920, 172, 0, 110, 0, 20},
                {4, 370, 47, 0, 110, 0, 30},
                {4, 880, 77, 0, 110, 0, 40},
                {4, 1114, 220, 0, 110, 0, 60},
                {4, 1763, 190, 0, 110, 0, 50},
                {19, 56, 167, 0, 0, 120, 0},
                {14, 115, 176, 35, 101, 0, 0},
                {14, 200, 176, 35, 101, 0, 0},
                {14, 750, 40, 40, 101, 0, 0},
                {14, 800, 72, 55, 101, 0, 0},
                {14, 750, 104, 75, 101, 0, 0},
                {15, 390, 144, 0, 1, 0, 0},
                {15, 1440, 216, 0, 1, 0, 0},
                {16, 128, 50, 200, 0, 0, 7184},
                {16, 216, 65, 200, 0, 0, 7195},
                {18, 200, 52, 0, 136, 0, 0},
                {1, 1080, 84, 0, 89, 80, 0, 0, 0},
                {3, 886, 84, 0, 80, 80, 0, 0, 121, 0, 0, 3, 0},
                {2, 970, 84, 40, 68, 80, 0, 0, 129, 0, 0, 3, 0},
                {2, 1234, 220, 40, 68, 152, 0, 0, 129, 0, 0, 3, 0},
                {3, 1776, 196, 0, 80, 100, 0, 0, 121, 0, 0, 3, 0}};
                obstacles = new short[][]{{60, 131, 0, 0, 0, 0, 0},
                {11, 348, 17, 14, 1, 0, 0},
                {11, 1921, 197, 13, 2, 0, 0},
                {51, 484, 228, 0, 124, 0, 1},
                {51, 524, 228, 0, 124, 0, 2},
                {51, 564, 228, 0, 124, 0, 0},
                {51, 604, 228, 0, 124, 0, 1},
                {51, 644, 228, 0, 124, 0, 1},
                {51, 684, 228, 0, 124, 0, 2},
                {51, 724, 228, 0, 124, 0, 0},
                {51, 764, 228, 0, 124, 0, 1},
                {51, 804, 228, 0, 124, 0, 0},
                {51, 836, 228, 0, 124, 0, 1},
                {52, 992, 152, 0, -1, 0, 0},
                {52, 1072, 152, 0, -1, 0, 0},
                {52, 1152, 152, 0, -1, 0, 0},
                {70, 332, 199, 0, 108, 0, 0},
                {70, 1200, 220, 0, 108, 0, 0}};
                // A single group, so enemies has length 1 for stage 4.
                enemies = new EnemyGroup[]{new EnemyGroup((short) 1480, (short) 70, (short) 70, (short) 70, (byte) 0, game)};
                return;

            case 5:
                // Some rows here use negative values, for example -13 and the pair -200, -200, and
                // the table ends with an 11-value row whose first value is 33.
                entities = new short[][]{{20, 440, 24, 0, 0, 14, 8},
                {20, 976, 24, 0, 0, 22, 8},
                {20, 1408, 24, 0, 0, 21, 8},
                {53, 864, 72, 0, 0, 50, 0},
                {53, 1296, 160, 0, 0, 76, 0},
                {53, 1460, 160, 0, 0, 76, 0},
                {53, 1540, 160, 0, 0, 76, 0},
                {53, 1620, 160, 0, 0, 76, 0},
                {55, 374, 96, 0, 0, 0, 9},
                {56, 376, 52, -2, 0, 0, 0},
                {55, 1044, 24, 0, 0, 0, 11},
                {56, 776, 44, -2, 0, 0, 0},
                {57, -13, 176, 0, 0, 0, 13},
                {56, -200, -200, -2, 0, 0, 0},
                {4, 72, 145, 0, 110, 0, 20},
                {4, 600, 49, 0, 110, 0, 30},
                {4, 720, 90, 0, 110, 0, 40},
                {4, 1190, 150, 0, 110, 0, 50},
                {4, 1260, 68, 0, 110, 0, 60},
                {4, 1650, 56, 0, 110, 0, 70},
                {4, 1680, 56, 0, 110, 0, 80},
                {4, 936, 112, 0, 110, 0, 90},
                {50, 1676, 144, 0, 108, 0, 0},
                {50, 1726, 144, 0, 108, 0, 0},
                {50, 1776, 144, 0, 108, 0, 0},
                {16, 208, 150, 100, 0, 0, 4378},
                {16, 240, 100, 100, 0, 0, 5918},
                {16, 1352, 180, 100, 0, 0, 6057},
                {5, 776, 158, 0, 137, 0, 0},
                {14, 1512, 144, 35, 101, 0, 0},
                {14, 1592, 144, 35, 101, 0, 0},
                {15, 544, 40, 0, 1, 0, 0},
                {18, 1115, 124, 0, 136, 0, 0},
                {1, 90, 68, 0, 89, 72, 0, 0, 0},
                {3, 280, 52, 0, 80, 72, 0, 0, 121, 0, 0, 3, 0},
                {2, 590, 100, 40, 68, 60, 0, 0, 129, 0, 0, 3, 0},
                {1, 1465, 60, 0, 89, 60, 0, 0, 0},
                {3, 1600, 60, 0, 80, 60, 0, 0, 121, 0, 0, 3, 0},
                {2, 1250, 68, 40, 68, 100, 0, 0, 129, 0, 0, 3, 0},
                {33, 1900, 140, 40, 93, 50, 0, 0, 0, 0, 0}};
                // The longest obstacles table, with twenty-three rows whose first value is 51,
                // ending in an 11-value row whose first value is 10.
                obstacles = new short[][]{{60, 131, 0, 0, 0, 0, 0},
                {11, 125, 118, 6, 0, 0, 0},
                {51, 492, 228, 0, 124, 0, 2},
                {51, 532, 228, 0, 124, 0, 2},
                {51, 572, 228, 0, 124, 0, 0},
                {51, 612, 228, 0, 124, 0, 1},
                {51, 628, 228, 0, 124, 0, 2},
                {51, 972, 240, 0, 124, 0, 2},
                {51, 1012, 240, 0, 124, 0, 2},
                {51, 1052, 240, 0, 124, 0, 2},
                {51, 1260, 228, 0, 124, 0, 2},
                {51, 1300, 228, 0, 124, 0, 2},
                {51, 1340, 228, 0, 124, 0, 2},
                {51, 1380, 228, 0, 124, 0, 2},
                {51, 1420, 228, 0, 124, 0, 2},
                {51, 1460, 228, 0, 124, 0, 2},
                {51, 1500, 228, 0, 124, 0, 2},
                {51, 1540, 228, 0, 124, 0, 2},
                {51, 1580, 228, 0, 124, 0, 2},
                {51, 1620, 228, 0, 124, 0, 2},
                {51, 1660, 228, 0, 124, 0, 2},
                {51, 1700, 228, 0, 124, 0, 2},
                {51, 1740, 228, 0, 124, 0, 2},
                {51, 1780, 228, 0, 124, 0, 2},
                {51, 1804, 228, 0, 124, 0, 2},
                {70, 688, 158, 0, 108, 0, 0},
                {70, 1098, 65, 0, 108, 0, 0},
                {70, 1220, 160, 0, 108, 0, 0},
                {10, 2100, 70, 1, 77, 78, 79, 76, 77, 78, 0}};
                enemies = new EnemyGroup[]{new EnemyGroup((short) 275, (short) 170, (short) 75, (short) 70, (byte) 0, game),
                new EnemyGroup((short) 915, (short) 70, (short) 75, (short) 50, (byte) 0, game)};
                return;

            case 6:
                // Only seven entities; no enemies array is assigned below, so it keeps the null
                // set at the top of the method.
                entities = new short[][]{{4, 256, 44, 110, 0, 0, 50},
                {50, 180, 152, 0, 108, 0, 0},
                {50, 230, 152, 0, 108, 0, 0},
                {50, 280, 152, 0, 108, 0, 0},
                {4, 40, 164, 0, 110, 0, 20},
                {4, 408, 176, 0, 110, 0, 40},
                {4, 472, 176, 0, 110, 0, 30}};
                // Its second row {61, 0, 0, 0, 0, 0, 0} appears in no other stage.
                obstacles = new short[][]{{60, 131, 0, 0, 0, 0, 0},
                {61, 0, 0, 0, 0, 0, 0},
                {51, 125, 228, 0, 124, 0, 1},
                {51, 165, 228, 0, 124, 0, 2},
                {51, 205, 228, 0, 124, 0, 0},
                {51, 245, 228, 0, 124, 0, 1},
                {51, 285, 228, 0, 124, 0, 1},
                {51, 325, 228, 0, 124, 0, 1},
                {51, 340, 228, 0, 124, 0, 1}};
                return;

            // Repeats the nulling done at the top, so an unknown id always leaves entities and
            // obstacles null.
            default:
                entities = null;
                obstacles = null;

        }
    }

    /**
     * Stores the GameScreen that later EnemyGroup constructions receive; nothing else is set up,
     * so the static tables stay empty until loadStage runs.
     */
    public Level(GameScreen aGame)
    {
        game = aGame;
    }

/*
 * Runs one frame of the level's foreground obstacles. drawFrontObstacles walks the shared obstacles
 * table, where each row holds a type code in field 0, an x in field 1, a y in field 2 and
 * type-specific state after that. For each row near the view it queues sprites through
 * game.renderer.addCommand, tests overlaps with game.collides and writes the row's new state back.
 * Hits change the player's state, health and shots on game.player, and some types switch
 * game.gameMode or game.stage. Almost all state is static, so it persists between frames and is
 * shared by every Level object, and enemy groups are ticked and then updated once the table is
 * done.
 */

/*
 * Holds obstacle and enemy state in static fields that drawFrontObstacles reads and rewrites every
 * frame. game must be set before that method runs, since nearly every step goes through it.
 */
    public static byte status = 0;
    /**
     * A nonzero value freezes type 10 obstacles: no parts are drawn, animated or hit, and
     * updateFlyer is not called.
     */
    public static byte paused = 0;
    public static byte selection = 0;
    /**
     * When 1, body contact with a type 10 part does no damage.
     */
    public static byte invincible = 0;
	/**
	 * Phase 4 counts this from 15 down to 0, and phase 6 counts it back up to 15.
	 */
    /**
     * Spacing in pixels between the six type 10 parts, used in each part's position offsets.
     */
    public static byte partSpacing = 15;
	/**
	 * Per-slot x and y pairs that phases 8 and 9 shift by activePartStepX and activePartStepY for the slot in activePart.
	 */
    /**
     * One x,y offset pair for each value of activePart from 0 to 5, added in updateActivePartPosition.
     */
    /**
     * Per-part x and y offsets for the six type 10 parts. They are added to each part's computed
     * position and used in the facing test.
     */
    public static short[][] partOffsets = new short[6][2];
    public static byte slot;
    public static short markX;
    public static short markY;
    public static byte flag = 0;
    /**
     * activePartStepX and activePartStepY are both zeroed whenever a type 10 part reaches its hit total.
     */
    public static byte activePartStepX;
    public static byte activePartStepY;
	/**
	 * Branches compare this with 6, with 2 and with more than 2; the first time phase 4 ends with
	 * 6 it drops to 5.
	 */
    /**
     * Drops by one each time a type 10 part completes its finishing frames, and is never raised
     * here.
     */
    public static byte partsLeft = 6;
    /**
     * Set to 1 by the 0x8b pickup; from then on each hit adds double to the damage counters of
     * types 2, 3 and 33, for example 6 instead of 3.
     */
	/**
	 * When 1, each hit adds twice as much to index 7, so enemies fall in half as many hits.
	 */
    /**
     * When 1, each landed strike adds more to the hit count (6 instead of 2, or 2 instead of 1),
     * so fewer strikes reach the count of 6.
     */
    /**
     * When 1, each hit on a type 10 part counts double.
     */
    public static byte potionActive = 0;
    public static byte option;
    public static byte step = 0;
    public short timer = 0;

    /**
     * Processes every obstacle row in turn and then the enemy groups. It is meant to run once per
     * frame, because counters stored in the rows advance by one step per call.
     */
    public void drawFrontObstacles(Graphics g) {
        if (obstacles == null) {
            return;
        }
        // Cleared on every call, so it is 1 afterward only if a type 70 obstacle held the player
        // during this frame.
        game.savePromptOpen = 0;
        // i is a byte, so rows are indexed within byte range; the same index is passed to
        // updateFlyer and stored in targetRow.
        for (byte i = 0; i < obstacles.length; i++) {
            // Each row has its own try, so an exception from one obstacle is printed with its
            // index and the walk goes on to the next row.
            try {
                // Only obstacles near the view are handled, except for the types that are always active
                if ((obstacles[i][1] < game.posX + 200 && obstacles[i][1] > game.posX - 200) || (obstacles[i][0] == 15 || obstacles[i][0] == 10 || obstacles[i][0] == 60) || (obstacles[i][0] == 11 && (obstacles[i][1] < game.posX + 300 && obstacles[i][1] > game.posX - 300)) || obstacles[i][0] == 61) {
                    byte s = (byte) (obstacles[i][3] % 10);
                    byte s2 = (byte) (obstacles[i][3] / 10);
                    switch (obstacles[i][0]) {
                        // Type 10 is a six-part obstacle. Part f keeps its sprite index in field
                        // f+4 and uses slot f of partStates, partFlips, partHits and partOffsets.
                        case 10:
                            int partX = 0, partY = 0, w = 0, h = 0;
                            try {
                                // Parts act only once the row's x is less than 300 pixels ahead of
                                // the view, and the pause check below freezes them completely.
                                if (game.posX + 300 > obstacles[i][1]) {
                                    if (paused == 0) {
                                        // Each pass computes one part's position, draws it, steps
                                        // its animation and then tests it against the player's
                                        // body, projectile and shot, in that order.
                                        for (int f = 0; f <= 5; f++) {
                                            switch (f) {
                                                case 0:
                                                    partX = obstacles[i][1] + partOffsets[f][0];
                                                    partY = obstacles[i][2] + partOffsets[f][1];
                                                    break;
                                                case 1:
                                                    // Parts sit around fields 1 and 2: with partSpacing
                                                    // at 15, part 1 is at x-20, y-15 before its
                                                    // partOffsets offset is added.
                                                    partX = obstacles[i][1] - partSpacing - 5 + partOffsets[f][0];
                                                    partY = obstacles[i][2] - partSpacing + partOffsets[f][1];
                                                    break;
                                                case 2:
                                                    partX = obstacles[i][1] - partSpacing + partOffsets[f][0];
                                                    partY = obstacles[i][2] + partSpacing + partOffsets[f][1];
                                                    break;
                                                case 3:
                                                    partX = obstacles[i][1] + partSpacing + 5 + partOffsets[f][0];
                                                    partY = obstacles[i][2] - partSpacing + partOffsets[f][1];
                                                    break;
                                                case 4:
                                                    partX = obstacles[i][1] + partSpacing + partOffsets[f][0];
                                                    partY = obstacles[i][2] + partSpacing + partOffsets[f][1];
                                                    break;
                                                case 5:
                                                    partX = obstacles[i][1] + partOffsets[f][0];
                                                    // Integer division makes this 2*(15/2) = 14, so part
                                                    // 5 sits 14 pixels above the centre rather than 15.
                                                    partY = obstacles[i][2] - 2 * (partSpacing / 2) + partOffsets[f][1];
                                                    break;
                                            }
                                            // A part in state 2 is not drawn, and every hit test
                                            // below also requires state 0.
                                            if (partStates[f] != 2)
                                                game.renderer.addCommand(partX, partY, obstacles[i][f + 4], 1, partFlips[f]);
                                            if (tick % 3 == 0) {
                                                if (partStates[f] == 1) {
                                                    // Finishing frames go from 86 straight to 88,
                                                    // skipping 87. One more step at 88 moves the part to
                                                    // state 2, costs one life and sets phase to 0.
                                                    if (obstacles[i][f + 4] < 88) {
                                                        obstacles[i][f + 4]++;
                                                        if (obstacles[i][f + 4] == 87) {
                                                            obstacles[i][f + 4] = 88;
                                                        }
                                                    } else {
                                                        partStates[f] = 2;
                                                        partsLeft--;
                                                        flyerPhase = 0;
                                                    }
                                                } else {
                                                    // Live parts loop through sprites 76, 77, 78, 79 and
                                                    // back to 76.
                                                    obstacles[i][f+4]=obstacles[i][f+4] < 79?(short) (obstacles[i][f+4] + 1):76;
                                                }
                                            }
                                            // Body contact counts only for a live part during
                                            // phase 8, and only while the player is not in state
                                            // 27 or 42.
                                            if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, partX, partY, obstacles[i][f + 4], 0, 0) == 1
                                                    && game.player.state != 27 && game.player.state != 42 && partStates[f] == 0 && flyerPhase == 8) {
                                                // In frames 33, 37, 28 and 29 the contact counts as
                                                // the player hitting the part, not the part hitting
                                                // the player.
                                                if (game.player.frame != 33 && game.player.frame != 37 && game.player.frame != 28 && game.player.frame != 29) {
                                                    if (game.player.state != 42 && game.player.state != 27 && invincible != 1) {
                                                        // In state 90 with frame 32 or 33, the player's
                                                        // pending shot is cancelled before damage is taken.
                                                        if (game.player.state == 90 && (game.player.frame == 32 || game.player.frame == 33)) {
                                                            game.player.shotState = 3;
                                                            game.player.shotX = 0;
                                                            game.player.shotY = 0;
                                                        }
                                                        // Damage sets phase 9 and restarts tick, which
                                                        // blocks further body damage until phase is 8 again.
                                                        takeDamage((byte) 10);
                                                        flyerPhase = 9;
                                                        tick = 1;
                                                    }
                                                } else if ((game.player.facing == 0 && obstacles[i][1] + partOffsets[f][0] > game.posX + game.player.offsetX) || (game.player.facing == 4 && obstacles[i][1] + partOffsets[f][0] < game.posX + game.player.offsetX)) {
                                                    if (flyerPhase != 9) {
                                                        // Frame 29 adds 2 (4 in potionActive 1) and the other
                                                        // frames add 1 (2 in potionActive 1). With potionActive 0,
                                                        // two frame-29 hits or four other hits reach the
                                                        // total of 4.
                                                        if (game.player.frame == 29)
                                                            if (potionActive == 1)
                                                                partHits[f] += 4;
                                                            else
                                                                partHits[f] += 2;
                                                        else if (potionActive == 1)
                                                            partHits[f] += 2;
                                                        else
                                                            (partHits[f])++;
                                                        // Below 4 the part only flinches into phase 9; at 4
                                                        // or more it enters state 1 at sprite 86 and starts
                                                        // its finishing frames.
                                                        if (partHits[f] < 4) {
                                                            flyerPhase = 9;
                                                            tick = 1;
                                                        } else {
                                                            partStates[f] = 1;
                                                            obstacles[i][f + 4] = 86;
                                                            activePartStepX = 0;
                                                            activePartStepY = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            // The projectile is consumed on a hit, moved to
                                            // -100,-100 with state 0 so it cannot count again next
                                            // frame. Hits are ignored during phase 9.
                                            if (game.collides(game.player.projectileX, game.player.projectileY, 150, 0, partX, partY, obstacles[i][f + 4], 0, 0) == 1 && partStates[f] == 0 && flyerPhase != 9) {
                                                game.player.projectileState = 0;
                                                game.player.projectileX = -100;
                                                game.player.projectileY = -100;
                                                // A projectile adds 2, or 4 in potionActive 1, so two
                                                // projectile hits finish a part at normal speed and
                                                // one is enough in potionActive 1.
                                                if (potionActive == 1)
                                                    partHits[f] += 4;
                                                else
                                                    partHits[f] += 2;
                                                if (partHits[f] < 4) {
                                                    flyerPhase = 9;
                                                    tick = 1;
                                                } else {
                                                    partStates[f] = 1;
                                                    obstacles[i][f + 4] = 86;
                                                    activePartStepX = 0;
                                                    activePartStepY = 0;
                                                }
                                            }
                                            // The shot counts in phase 8 or 9 while its shotState
                                            // is not 3. It is always consumed on contact, even
                                            // when the part only flinches.
                                            if (game.collides(game.player.shotX, game.player.shotY, 137, 0, partX, partY, obstacles[i][f + 4], 0, 0) == 1 && partStates[f] == 0 && game.player.shotState != 3 && (flyerPhase == 8 || flyerPhase == 9)) {
                                                if (potionActive == 1)
                                                    partHits[f] += 4;
                                                else
                                                    partHits[f] += 2;
                                                if (partHits[f] < 4) {
                                                    flyerPhase = 9;
                                                    tick = 1;
                                                } else {
                                                    partStates[f] = 1;
                                                    obstacles[i][f + 4] = 86;
                                                    activePartStepX = 0;
                                                    activePartStepY = 0;
                                                }
                                                game.player.shotState = 3;
                                                game.player.shotX = -100;
                                                game.player.shotY = -100;
                                            }

                                        }
                                        // The row-level update runs once after all six parts, and
                                        // only when the game is unpaused and the row is in range.
                                        updateFlyer(i);
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            break;
                        // Type 51 draws sprite 100 twice, with flags 0 and 4, and puts the player
                        // into state 27 on contact. Field 6 is a counter that wraps from 35 back
                        // to 0.
                        case 51:
                            obstacles[i][6]++;
                            if (obstacles[i][6] >= 36)
                                obstacles[i][6] = 0;
                            game.renderer.addCommand(obstacles[i][1], obstacles[i][2] - 2 + 8, 100, 1, 0);
                            game.renderer.addCommand(obstacles[i][1], obstacles[i][2] - 2 + 8, 100, 1, 4);
                            int m = 0;
                            // The test point is shifted 10 pixels left when facing 0 and 4 pixels
                            // right otherwise, and is raised 10 on the player's side.
                            m = game.player.facing == 0 ? -10 : 4;
                            if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY - 10, game.player.frame, game.player.facing, obstacles[i][1] + m, obstacles[i][2], 100, 1, 0) == 1) {
                                // The state 27 check limits the sound and the stateTick reset to
                                // the first frame of contact.
                                if (game.player.state != 27) {
                                    if (game.soundEnabled == 1)
                                        game.soundManager.playAsync(6);
                                    game.player.state = 27;
                                    game.player.stateTick = 0;
                                }
                            }
                            break;
                        // Type 60 is always processed but acts only while the player is in state
                        // 27 or 41. Field 2 is a frame counter, and field 1 cycles through values
                        // 131 to 133.
                        case 60:
                            if (!(game.player.state == 27 || game.player.state == 41))
                                break;
                            byte slam = (byte) obstacles[i][2];
                            short cord1 = obstacles[i][1];
                            // Each frame in state 27 sleeps the calling thread for 50 ms.
                            if (game.player.state == 27) {
                                try {
                                    Thread.sleep(50);
                                } catch (Exception exx) {
                                }
                                // Every fifth frame, cord1 steps 131, 132, 133 and back to 131,
                                // and field 3 counts each arrival at 133. A starting slam of 0
                                // also passes this test on the first frame.
                                if (slam % 5 == 0) {
                                    if (cord1 == 0 + 133)
                                        cord1 = 131;
                                    else
                                        cord1 += 1;
                                    if (cord1 == 133) {
                                        obstacles[i][3] += 1;
                                    }
                                    // Once stateTick passes 40, the row is reset in place to 131
                                    // and 0 and gameMode becomes 20. The break skips the
                                    // write-back at the end of the case, which would otherwise
                                    // overwrite these reset values.
                                    if (game.player.stateTick > 40) {
                                        if (game.player.state == 27) {
                                            game.player.hidden = 0;
                                            obstacles[i][3] = 0;
                                            obstacles[i][1] = 131;
                                            obstacles[i][2] = 0;
                                            game.gameMode = 20;
                                            game.wipeSize = 0;
                                        }
                                        break;
                                    }
                                    slam = 1;
                                } else
                                    slam += 1;
                            } else if (game.player.state == 41) {
                                // In state 41, slam cycles from 0 to 20 and is written back, while
                                // cord1 is stored unchanged.
                                if (slam >= 20)
                                    slam = 0;
                                else
                                    slam += 1;
                                // Setting game.stage to 6 also stops the enemy group updates at
                                // the end of this method from the next frame on.
                                if (game.player.stateTick > 40) {
                                    game.stage = 6;
                                    game.gameMode = 13;
                                    game.sceneClock = 0;
                                    game.textPage = -1;
                                }
                            }
                            // Both counters are stored back so they carry over to the next frame.
                            obstacles[i][2] = slam;
                            obstacles[i][1] = cord1;
                            break;
                        // Type 52 keeps a vertical offset in field 3 and a cycle state in field 4:
                        // -1 waits and then drops, 0 to 4 shake the renderer, and -2 rises back.
                        case 52:
                            byte offset = (byte) obstacles[i][3];
                            // The drop starts once the player is no more than 160 pixels left of
                            // the row's x. Each frame adds 4 while offset is below 71, so from -15
                            // it takes 22 frames to reach 73; then state 0 begins and sound 4
                            // plays.
                            if ((game.posX + game.player.offsetX >= (obstacles[i][1] - 2 * 80) && obstacles[i][4] == -1)) {
                                if (offset < 71)
                                    offset += 4;
                                else {
                                    obstacles[i][4] = 0;
                                    if (game.soundEnabled == 1)
                                        game.soundManager.playAsync(4);
                                }
                            } else if (obstacles[i][4] == -2) {
                                // Rising moves 1 pixel per frame until offset reaches -15, after
                                // which the row waits again in state -1.
                                if (offset > -15)
                                    offset -= 1;
                                else
                                    obstacles[i][4] = -1;
                            }
                            // States 0 to 4 last one frame each and set renderer.shakeOffsetY to -2, -4,
                            // 6, 8 and then 0, after which state -2 starts the rise.
                            if (obstacles[i][4] >= 0) {
                                if (obstacles[i][4] <= 1) {
                                    game.renderer.shakeOffsetY = (byte) (obstacles[i][4] * -2 - 2);
                                    obstacles[i][4]++;
                                } else if (obstacles[i][4] >= 2 && obstacles[i][4] < 4) {
                                    game.renderer.shakeOffsetY = (byte) (obstacles[i][4] * 2 + 2);
                                    obstacles[i][4]++;
                                } else {
                                    game.renderer.shakeOffsetY = 0;
                                    obstacles[i][4] = -2;
                                }
                            }
                            // The row count follows the offset: at 73 it is 73/10+3 = 10 rows
                            // drawn 7 pixels apart, and at -15 Java's truncating division gives
                            // -1+3 = 2 rows.
                            for (byte row = 0; row < offset / 10 + 3; row++) {
                                game.renderer.addCommand(obstacles[i][1] - 10, obstacles[i][2] + row * 7 - 20, 105, 1, 0);
                                game.renderer.addCommand(obstacles[i][1] + 10, obstacles[i][2] + row * 7 - 20, 105, 1, 0);
                            }
                            // Drawing and player tests use the offset clamped at 0, so a negative
                            // offset keeps these sprites at field 2's y.
                            game.renderer.addCommand(obstacles[i][1], obstacles[i][2] + (offset > 0 ? offset : 0), 104, 1, 0);
                            game.renderer.addCommand(obstacles[i][1], obstacles[i][2] + (offset > 0 ? offset : 0), 104, 1, 4);
                            game.renderer.addCommand(obstacles[i][1], obstacles[i][2] + (offset > 0 ? offset : 0), 27, 1, 0);
                            // While dropping, contact with sprite 27 sets health to 0 and state
                            // 27; in every other state it only knocks the player back and takes 20
                            // health.
                            if (obstacles[i][4] == -1) {
                                if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, obstacles[i][1], obstacles[i][2] + (offset > 0 ? offset : 0), 27, 0, 0) == 1) {
                                    if (game.player.state != 27) {
                                        game.player.health = 0;
                                        game.player.state = 27;
                                        game.player.stateTick = 0;
                                        if (game.soundEnabled == 1)
                                            game.soundManager.playAsync(6);
                                    }
                                }
                            } else if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, obstacles[i][1], obstacles[i][2] + (offset > 0 ? offset : 0), 27, 0, 0) == 1) {
                                if (game.player.state != 42 && game.player.state != 27) {
                                    turnPlayerToward(obstacles[i][1]);
                                    reduceHealth((byte) 20);
                                    game.player.state = 42;
                                    game.player.stateTick = 0;
                                }
                            }
                            // Sprite 104 hurts in every state; the state checks stop a second hit
                            // while the player is already in state 42 or 27.
                            if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, obstacles[i][1], obstacles[i][2] + (offset > 0 ? offset : 0), 104, 0, 0) == 1) {
                                if (game.player.state != 42 && game.player.state != 27) {
                                    reduceHealth((byte) 20);
                                    turnPlayerToward(obstacles[i][1]);
                                    game.player.state = 42;
                                    game.player.stateTick = 0;
                                }
                            }
                            // Player shots and projectiles that touch sprite 104 are consumed by
                            // moving them off to -100,-100.
                            if (game.collides(obstacles[i][1], obstacles[i][2] + offset, 104, 0, game.player.shotX, game.player.shotY,137, 0, 0) == 1) {
                                game.player.shotState = 3;
                                game.player.shotX = -100;
                                game.player.shotY = -100;
                            }
                            if (game.collides(obstacles[i][1], obstacles[i][2] + offset, 104, 0, game.player.projectileX, game.player.projectileY, 150, 0, 0) == 1) {
                                game.player.projectileState = 0;
                                game.player.projectileX = -100;
                                game.player.projectileY = -100;
                            }
                            // On stages 2 and 4 the last entities row is also tested against
                            // sprite 104, and its sprite index is set to 130 on contact. The empty
                            // catch covers an empty or missing entities table.
                            if (game.stage == 2) {
                                try {
                                    if (game.collides(obstacles[i][1], obstacles[i][2] + offset, 104, 0, entities[entities.length - 1][9], entities[entities.length - 1][10], entities[entities.length - 1][8], 0, 0) == 1) {
                                        entities[entities.length - 1][8] = 130;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            if (game.stage == 4) {
                                try {
                                    if (game.collides(obstacles[i][1], obstacles[i][2] + offset, 104, 0, entities[entities.length - 1][9], entities[entities.length - 1][10], entities[entities.length - 1][8], 0, 0) == 1) {
                                        entities[entities.length - 1][8] = 130;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            // The offset is written back as a short, so negative values survive to
                            // the next frame.
                            obstacles[i][3] = offset;
                            break;
                        // Type 70 uses field 5 as a counter from 0 to 20, field 6 as a timer for
                        // the sprite 19 overlay, and the tens digit of field 3 as the direction in
                        // which field 4's tens digit moves.
                        case 70:
                            short subflag1 = 0;
                            // Fields 3 and 4 each pack two decimal digits (tens and units)
                            short yDef = (short) (obstacles[i][3] / 10);
                            short subflag2 = (short) (obstacles[i][3] % 10);
                            short xDef = (short) (obstacles[i][4] / 10);
                            short dDef = (short) (obstacles[i][4] % 10);
                            obstacles[i][5]++;
                            if (obstacles[i][5] > 20) {
                                obstacles[i][5] = 0;
                            }
                            m = game.player.facing == 0 ? -2 : 4;
                            // The first test uses sprite 19 with subflag2 as its flag, probing 20
                            // pixels below the player and shifted sideways by m.
                            if (game.collides(game.posX + game.player.offsetX + m, game.posY + game.player.offsetY + 20, 0, game.player.facing, obstacles[i][1], obstacles[i][2], 19, subflag2, 0) == 1) {
                                // The overlay can show only in player states 0, 1, 2, 3, 11 and
                                // 111.
                                if (game.player.state == 0 || game.player.state == 1 || game.player.state == 2 || game.player.state == 3 || game.player.state == 11 || game.player.state == 111) {
                                    // The overlay flag alternates between 0 and 4 in bands of four
                                    // timer values: 0 to 3 give 0, 4 to 7 give 4, and so on, with
                                    // 16 and above giving 0.
                                    if (obstacles[i][6] < 4)
                                        subflag1 = 0;
                                    else if (obstacles[i][6] < 8)
                                        subflag1 = 4;
                                    else if (obstacles[i][6] < 12)
                                        subflag1 = 0;
                                    else if (obstacles[i][6] < 16)
                                        subflag1 = 4;
                                    else
                                        subflag1 = 0;
                                    // Because of the short-circuit, field 6 is incremented only
                                    // when it is already above 1. The overlay is drawn while the
                                    // value before the increment is at most 20, and game.busy is
                                    // cleared when the new value is 19.
                                    if (obstacles[i][6] > 1 && obstacles[i][6]++ <= 20) {
                                        game.renderer.addCommand(obstacles[i][1], obstacles[i][2], 19, 1, subflag1);
                                        if (obstacles[i][6] == 19) {
                                            game.busy = 0;
                                        }
                                    }
                                }
                            }

                            short xNext;
                            // The tens digit of field 4 bounces between 0 and 3. With direction 0,
                            // 2 becomes 3 and flips the direction to 1; with direction 1, 1
                            // becomes 0 and flips it back.
                            if (yDef == 0) {
                                xNext = (short) (xDef + 1);
                                if (xNext >= 3) {
                                    yDef = 1;
                                }
                            } else {
                                xNext = (short) (xDef - 1);
                                if (xNext <= 0) {
                                    yDef = 0;
                                }
                            }
                            // Sprite 18 is drawn 33 pixels above the row every frame with flag 1.
                            game.renderer.addCommand(obstacles[i][1], obstacles[i][2] - 33, 18, 1, 1);
                            // The second test uses the digit dDef as the sprite index. Without
                            // contact, or in any other player state, the timer in field 6 goes
                            // back to 0.
                            if (game.collides(game.posX + game.player.offsetX + m, game.posY + game.player.offsetY + 20, 0, game.player.facing, obstacles[i][1], obstacles[i][2], dDef, subflag2, 0) == 1) {
                                if (!(game.player.state == 0 || game.player.state == 1 || game.player.state == 2 || game.player.state == 3 || game.player.state == 11 || game.player.state == 111)) {
                                    obstacles[i][6] = 0;
                                } else {
                                    // Within 17 pixels horizontally, the row index is stored in
                                    // targetRow and savePromptOpen is set to 1; on stage 1,
                                    // game.requestedHint is also set to 22.
                                    if ((game.player.state != 27) && Math.abs(game.posX + game.player.offsetX - obstacles[i][1]) < 17) {
                                        game.player.targetRow = (short) i;
                                        if (game.stage == 1) {
                                            game.requestedHint = 22;
                                        }
                                        game.savePromptOpen = 1;
                                    }
                                    // A timer of 0 is started at 1, so it keeps running only while
                                    // contact holds.
                                    if (obstacles[i][6] == 0)
                                        obstacles[i][6] = 1;
                                }
                            } else
                                obstacles[i][6] = 0;
                            // Both fields are rebuilt by string concatenation. For example,
                            // direction 1 with flag 3 gives "13", stored as 13, and position 2
                            // with sprite digit 5 gives 25.
                            obstacles[i][3] = Short.parseShort("" + yDef + subflag2);
                            obstacles[i][4] = Short.parseShort("" + xNext + dDef);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                System.out.println(i + " drawing Front Obstacles " + e);
            }
        }
        // Enemy groups run only below stage 6. A group is skipped after 5 kills or when
        // checkBounds does not return 1, and tick always runs before update.
        if (game.stage < 6) {
            for (byte i = 0; i < enemies.length; i++) {
                if (enemies[i].kills < 5 && enemies[i].checkBounds() == 1) {
                    enemies[i].tick();
                    enemies[i].update();
                }
            }
        }
    }

/*
 * Runs one frame of level-object logic. For each row of the shared entity table it queues draw
 * commands on the game's renderer, advances that row's animation and state counters, and tests
 * overlaps with game.collides against the player, the player's projectile and the player's shot.
 * Column 0 of a row picks its behaviour. Results go back into the row itself and into
 * PlayerController and GameScreen statics, through direct writes and through takeDamage, turnPlayerToward
 * and reduceHealth. Some object types also rewrite the renderer's tile map. A shared tick,
 * advanced once at the end of paintObjects, paces the timed effects.
 */

/*
 * Apart from game, health, touchedBlock and guardStepReached, every field is static, so all instances share
 * it and it keeps its value between frames; paintObjects reads and writes these statics together
 * with those of PlayerController and GameScreen.
 */
	/**
	 * When 1, updateWalker skips hurting the player on contact.
	 */
    /**
     * Read as this.playerHeld in modes 4 and 5 of updateShooter, where a local direction digit
     * once shadowed it. A value of 1 skips contact damage and sends mode 5 back to 0.
     */
    /**
     * When this is 1, the shot fired by a type 2 object does not knock back or damage the player,
     * even on a confirmed hit.
     */
    public static byte playerHeld = 0;
    public static byte index;
    /**
     * Unused; blockFalling is the type 5 fall flag: 1 while the block moved down this frame, 0 once it
     * is blocked; it is static, so each block overwrites the value left by the previous one.
     */
    public static byte count;
    public static short originX;
    public static short originY;
    public static byte[] flags = {0, 0, 0, 0, 0, 0};
    public static byte choice;
    public static byte limit = 6;
    /**
     * Alternates between 121 and 122 on each frame the type 33 bullet moves, which gives a
     * two-frame animation.
     */
    public static short bulletFrame;
    /**
     * Holds the x of the type 33 bullet; bulletY below holds its y, and both are set to -100
     * whenever bulletState becomes 3.
     */
    public static short bulletX;
    public static short bulletY;
    /**
     * Set to 1 when the player latches onto a type 5 block; paintObjects never clears it.
     */
    public static byte grabbed;
    /**
     * One flag per stage, indexed by GameScreen.stage - 1, so stages 1 to 4 are valid; once a
     * stage's flag is 1, its type 12 statue row is neither drawn nor updated.
     */
    public static short[] keyPartTaken = {0, 0, 0, 0};
    public static byte[][] frameSets = {{89, 90, 91, 92}, {89}, {89, 86, 86, 88}, new byte[0], new byte[0], new byte[0],
            new byte[0], {89}};
    //Vertical offset subtracted from an entity's y position for collision tests
    /**
     * Subtracted from an entity's column 2 before it is passed to game.collides.
     */
    /**
     * Subtracted from the object's y in the player-contact tests of types 3 and 33, so with the
     * starting value 14 their contact box sits 14 pixels higher than the drawn sprite.
     */
    public static byte contactOffsetY = 14;
	/**
	 * Marks how far state 0 of updateGuard got, so after a caught exception it shows the last
	 * step reached.
	 */
    /**
     * Only printed in the diagnostic line written when updateGuard throws.
     */
    public int guardStepReached = 0;

    /**
     * Called once per frame. It walks the entity table in index order and lets each row's type
     * decide drawing, movement and collisions. Rows earlier in the table run first, so statics
     * they change, such as bulletState, tick or PlayerController.state, are already changed when later
     * rows are handled. Draw commands only go into the renderer's queue here; g is passed on to
     * updateWalker, updateShooter and updateGrabber.
     */
    public void paintObjects(Graphics g) {
        // Cleared on every frame so it is true only when some object, during this frame, reports
        // the player pressing into it from the facing side.
        GameScreen.blockedAhead = false;
        if (entities == null) {
            return;
        }
        // The index is a byte, so rows are addressed as 0 to 127 and the same byte is passed to
        // the helper methods and stored in touchedBlock.
        for (byte i = 0; i < entities.length; i++) {
            // A row is processed when its x lies strictly within 250 pixels of GameScreen.posX, or
            // when it has something still in flight: a type 2 or 3 row whose shot state, column
            // 11, is 1 or 2, or a type 33 row while its bulletState is 1 or 2. Far rows are
            // otherwise frozen, with no drawing and no counters advancing.
            if ((entities[i][1] < GameScreen.posX + 250)
                    && (entities[i][1] > GameScreen.posX - 250)
                    || ((entities[i][0] == 2) && (entities[i][11] == 1 || entities[i][11] == 2))
                    || ((entities[i][0] == 3) && (entities[i][11] == 1 || entities[i][11] == 2))
                    || ((entities[i][0] == 33) && (bulletState == 1 || bulletState == 2))) {
                // Any exception inside one row's update is discarded; the rest of that row is
                // skipped and the loop moves on to the next row, so a bad row cannot stop the
                // frame.
                try {
                    // entities[i][3] holds direction * 10 + state
                    byte state = (byte) (entities[i][3] % 10);
                    byte direction = (byte) (entities[i][3] / 10);
                    // Types not listed fall through to default and do nothing; collected or
                    // finished objects are retired by rewriting column 0 to such a value, for
                    // example 444, 555, 90 or 1999.
                    switch (entities[i][0]) {
                        case 1:
                            // Column 8 is this type's frame counter; it rises by one per processed
                            // frame and wraps to 0 once it passes 120.
                            entities[i][8]++;
                            // States 1 and 6 are not drawn. State 2 with a frame above 88 is drawn
                            // once; state 2 with a frame of 88 or less queues the same command
                            // four times in a row. The x drawn is column 1 plus the offset in
                            // column 6.
                            if ((state != 1) && (state != 6)) {
                                if (state != 2) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                } else if (entities[i][4] > 88) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                } else {
                                    for (byte b = 0; b <= 3; b++) {
                                        this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                    }
                                }
                            }
                            // State 6 skips all behaviour and collisions, so such a row stays
                            // inert until something else changes its state.
                            if (state != 6) {
                                updateWalker(i, g);
                                // A player projectile overlapping the object, using frame 150 for
                                // the projectile, moves the object to state 2 with its counter at
                                // 8 and parks the projectile at (-100, -100), so the same
                                // projectile cannot hit again on a later frame.
                                if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {
                                    if (state != 2) {
                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        state = 2;
                                        // Rebuilds the packed value by concatenating the digits:
                                        // with direction 4 and state 2 the string is "42", giving 42;
                                        // with direction 0 it is "02", which parses to 2, so the %10
                                        // and /10 decoding still works.
                                        entities[i][3] = Short.parseShort("" + direction + state);
                                        entities[i][8] = 8;
                                    }
                                }
                                // The same knock-out for the player's shot, using frame 137 and
                                // PlayerController.shotFacing as its direction; shotState becomes 3
                                // and the shot is parked off-map.
                                if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, PlayerController.shotFacing, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {
                                    if (state != 2) {
                                        state = 2;
                                        entities[i][3] = Short.parseShort("" + direction + state);
                                        entities[i][8] = 8;
                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                    }
                                }

                                // Touching the player's body, taken 4 pixels higher, matters only
                                // while the object is not in state 2.
                                if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if (state != 2) {
                                        // A player in state 14 is switched to state 17 with its
                                        // state timer restarted.
                                        if (PlayerController.state == 14) {
                                            PlayerController.stateTick = 0;
                                            PlayerController.state = 17;
                                        }
                                        // blockedAhead is set when the object lies ahead of the player:
                                        // at a larger x when facing is 0, or at a smaller x when
                                        // facing is 4. Overlap from behind sets nothing.
                                        if ((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX)) {
                                            GameScreen.blockedAhead = true;
                                        } else if ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX)) {
                                            GameScreen.blockedAhead = true;
                                        }
                                    }
                                }
                            }

                            if (entities[i][8] > 120) {
                                entities[i][8] = 0;
                            }
                            break;
                        case 2: {
                            // Once the player's health is 0 or less, the shot is forced to state
                            // 3, which stops it moving, drawing and doing damage.
                            if (PlayerController.health <= 0) {
                                entities[i][11] = 3;
                            }

                            // Column 12 is this type's frame counter and wraps at 120. Columns 9
                            // and 10 hold the shot's x and y, column 8 its frame and column 11 its
                            // state: 0 stays in place, 1 moves toward larger x, 2 toward smaller
                            // x, 3 is finished.
                            entities[i][12]++;
                            if ((state != 1) && (state != 6)) {
                                if (state != 2) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                } else if (entities[i][4] > 88) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                } else {
                                    for (byte b = 0; b <= 3; b++) {
                                        this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                    }
                                }
                            }
                            // Frame 130 marks a shot that has hit something; on the next frame it
                            // is switched off and parked at (0, 0).
                            if (entities[i][8] == 130) {
                                if (entities[i][11] != 3) {
                                    entities[i][11] = 3;
                                    entities[i][9] = 0;
                                    entities[i][10] = 0;
                                }
                            }
                            // Shot hits are checked only while the shot state is 0, 1 or 2, so a
                            // finished shot at (0, 0) cannot hurt the player.
                            if ((entities[i][11] == 0) || (entities[i][11] == 1) || (entities[i][11] == 2)) {
                                if (this.game.collides(entities[i][9], entities[i][10], entities[i][8], 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    // Damage needs three things: the frame is exactly 129, the
                                    // player's y is within 25 pixels of the shooter's y, and the
                                    // shot is not finished. The shot is marked 130 even when the
                                    // player escapes damage through state 42, state 27 or playerHeld 1.
                                    if (entities[i][8] == 129) {
                                        if (Math.abs(GameScreen.posY + PlayerController.offsetY - entities[i][2]) < 25) {
                                            if (entities[i][11] != 3) {
                                                entities[i][8] = 130;
                                                if (PlayerController.state != 42) {
                                                    if ((PlayerController.state != 27)
                                                            && (playerHeld != 1)) {
                                                        turnPlayerToward(entities[i][1] + entities[i][6]);
                                                        takeDamage((byte) 15);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // If the tile under the shot is one of the listed ids, the shot is
                                // marked 130 and ends on the next frame, whether or not it hit the
                                // player.
                                short hitTile = this.game.getTileAt((byte) 0, (byte) 0, entities[i][9], entities[i][10]);
                                if ((hitTile == 510) || (hitTile == 508) || (hitTile == 509) || (hitTile == 507)
                                        || (hitTile == 473)) {
                                    entities[i][8] = 130;
                                }
                            }

                            // The shot moves 4 pixels per processed frame. The fifth draw
                            // argument, 0 or 4, follows its direction, using the same values as
                            // the packed direction.
                            if (entities[i][11] == 1) {
                                entities[i][9] += 4;
                                this.game.renderer.addCommand(entities[i][9], entities[i][10], entities[i][8], 1, 0);
                            } else if (entities[i][11] == 2) {
                                entities[i][9] -= 4;
                                this.game.renderer.addCommand(entities[i][9], entities[i][10], entities[i][8], 1, 4);
                            } else if (entities[i][11] == 0) {
                                this.game.renderer.addCommand(entities[i][9], entities[i][10], entities[i][8], 1, 0);
                            }
                            // A shot is switched off only when it leaves the range posX to posX +
                            // 176 in its own direction of travel. A shot moving toward larger x
                            // that sits left of posX is kept.
                            if (entities[i][9] < GameScreen.posX) {
                                if (entities[i][11] == 2) {
                                    entities[i][11] = 3;
                                    entities[i][9] = 0;
                                    entities[i][10] = 0;
                                }
                            } else if (entities[i][9] > GameScreen.posX + 176) {
                                if (entities[i][11] == 1) {
                                    entities[i][11] = 3;
                                    entities[i][9] = 0;
                                    entities[i][10] = 0;
                                }
                            }

                            // The shooter's own update and its vulnerability are skipped while it
                            // is in state 6 and also while the player is in state 27.
                            if ((state != 6) && (PlayerController.state != 27)) {
                                updateShooter(i, g);
                                if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {

                                    if (state != 2) {
                                        // On a hit, direction is reused as the facing the shooter turns
                                        // to: 4 when projectileState was 1, otherwise 0. The
                                        // changed local value also feeds the player-contact test
                                        // further down in the same frame.
                                        direction = 0;
                                        if (PlayerController.projectileState == 1) {
                                            direction = 4;
                                        }
                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        // A shooter already in state 1 ignores further hits,
                                        // although the projectile is still consumed. For example,
                                        // with potionActive 0 the first hit takes column 7 from 0 to
                                        // 3 and sets state 1; a later hit after the state has
                                        // changed takes it to 6 and switches to state 2 with
                                        // counter 8. With potionActive 1 a single hit reaches 6.
                                        if (state != 1) {
                                            state = 1;
                                            entities[i][3] = Short.parseShort("" + direction + state);

                                            if (potionActive == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                state = 2;
                                                entities[i][3] = Short.parseShort("" + direction + state);
                                                entities[i][12] = 8;
                                            }
                                        }
                                    }
                                }

                                // The shot follows the same damage rules as the projectile. Here
                                // the new facing is 4 when shotFacing is 0, and the shot is consumed
                                // only when the shooter was not already in state 2.
                                if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, PlayerController.shotFacing, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {

                                    if (state != 2) {
                                        direction = 0;
                                        if (PlayerController.shotFacing == 0) {
                                            direction = 4;
                                        }
                                        if (state != 1) {
                                            state = 1;
                                            entities[i][3] = Short.parseShort("" + direction + state);

                                            if (potionActive == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                state = 2;
                                                entities[i][3] = Short.parseShort("" + direction + state);
                                                entities[i][12] = 8;
                                            }
                                        }
                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                    }
                                }

                                // Because state was updated by the hits above, a shooter knocked
                                // into state 2 earlier in this frame no longer sets running.
                                if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if ((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX)) {
                                        if (state != 2) {
                                            GameScreen.blockedAhead = true;
                                        }
                                    } else if ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX)) {
                                        if (state != 2) {
                                            GameScreen.blockedAhead = true;
                                        }
                                    }
                                }
                            }
                            if (entities[i][12] > 120) {
                                entities[i][12] = 0;
                            }
                            break;
                        }
                        case 3: {
                            // Same layout as type 2: column 12 is the frame counter, columns 9 and
                            // 10 the shot's position, column 8 its frame and column 11 its state.
                            // The differences are the hit handling, the animation and the raised
                            // contact box.
                            entities[i][12]++;
                            if (PlayerController.health <= 0) {
                                entities[i][11] = 3;
                            }
                            if ((state != 1) && (state != 6)) {
                                if (state != 2) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                } else if (entities[i][4] > 88) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                } else {
                                    for (byte b = 0; b <= 3; b++) {
                                        this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                    }
                                }
                            }

                            // Only a moving shot, in state 1 or 2, is tested. A hit within 25
                            // pixels vertically, while the player is not in state 42, ends the
                            // shot and sets frame 122; the player also escapes damage in state 27.
                            if ((entities[i][11] == 1) || (entities[i][11] == 2)) {
                                if (this.game.collides(entities[i][9], entities[i][10], entities[i][8], 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if (entities[i][11] != 3) {
                                        if (Math.abs(GameScreen.posY + PlayerController.offsetY - entities[i][2]) < 25) {
                                            if (PlayerController.state != 42) {
                                                entities[i][11] = 3;
                                                entities[i][8] = 122;
                                                if (PlayerController.state != 42) {
                                                    if (PlayerController.state != 27) {
                                                        turnPlayerToward(entities[i][1] + entities[i][6]);
                                                        takeDamage((byte) 15);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Listed tile ids under the shot end it at once. Unlike type 2,
                                // this lookup uses getTileIndexAt.
                                short hitTile = this.game.getTileIndexAt((byte) 0, (byte) 0, entities[i][9], entities[i][10]);
                                if ((hitTile == 510) || (hitTile == 508) || (hitTile == 509) || (hitTile == 507)
                                        || (hitTile == 473)) {
                                    entities[i][11] = 3;
                                }

                                if (entities[i][11] == 1) {
                                    entities[i][9] += 4;
                                    // Each move of 4 pixels also toggles the shot's frame between
                                    // 121 and 122. Any other starting frame becomes 121 on the
                                    // first move.
                                    entities[i][8] = entities[i][8] == 121 ? (short) 122 : (short) 121;
                                    this.game.renderer.addCommand(entities[i][9], entities[i][10], entities[i][8], 1, 0);
                                } else if (entities[i][11] == 2) {
                                    entities[i][9] -= 4;
                                    entities[i][8] = entities[i][8] == 121 ? (short) 122 : (short) 121;
                                    this.game.renderer.addCommand(entities[i][9], entities[i][10], entities[i][8], 1, 4);
                                }
                            }
                            // A finished shot is always reset to (0, 0) here, even when it ended
                            // earlier in this same frame.
                            if (entities[i][11] == 3) {
                                entities[i][9] = 0;
                                entities[i][10] = 0;
                            }

                            if (entities[i][9] < GameScreen.posX) {
                                if (entities[i][11] == 2) {
                                    entities[i][11] = 3;
                                    entities[i][9] = 0;
                                    entities[i][10] = 0;
                                }
                            } else if (entities[i][9] > GameScreen.posX + 176) {
                                if (entities[i][11] == 1) {
                                    entities[i][11] = 3;
                                    entities[i][9] = 0;
                                    entities[i][10] = 0;
                                }
                            }

                            // updateGrabber runs before the hit checks. The projectile and shot
                            // rules match type 2: add 3, or 6 under potionActive, to column 7 and
                            // switch to state 2 at 6 or more.
                            if ((state != 6) && (PlayerController.state != 27)) {
                                this.updateGrabber(i, g);

                                if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {

                                    if (state != 2) {
                                        direction = 0;
                                        if (PlayerController.projectileState == 1) {
                                            direction = 4;
                                        }
                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        if (state != 1) {
                                            state = 1;
                                            entities[i][3] = Short.parseShort("" + direction + state);

                                            if (potionActive == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                state = 2;
                                                entities[i][3] = Short.parseShort("" + direction + state);
                                                entities[i][12] = 8;
                                            }
                                        }
                                    }
                                }

                                if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, PlayerController.shotFacing, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {

                                    if (state != 2) {
                                        direction = 0;
                                        if (PlayerController.shotFacing == 0) {
                                            direction = 4;
                                        }
                                        if (state != 1) {
                                            state = 1;
                                            entities[i][3] = Short.parseShort("" + direction + state);

                                            if (potionActive == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                state = 2;
                                                entities[i][3] = Short.parseShort("" + direction + state);
                                                entities[i][12] = 8;
                                            }
                                        }
                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                    }
                                }

                                // Contact with the player uses the object's y minus contactOffsetY but
                                // the player's y minus 4 only. This type never changes the
                                // player's state on contact and only sets running.
                                if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2] - contactOffsetY, entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if ((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX)) {
                                        if (state != 2) {
                                            GameScreen.blockedAhead = true;
                                        }
                                    } else if ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX)) {
                                        if (state != 2) {
                                            GameScreen.blockedAhead = true;
                                        }
                                    }
                                }
                            }
                            if (entities[i][12] > 120) {
                                entities[i][12] = 0;
                            }
                            break;
                        }
                        case 4: {
                            // Pickup object: column 3 is the bob offset, columns 4 and 5 are a 0
                            // to 20 counter, and column 6 packs the rule column times 10 plus the
                            // bob direction. For example, 31 means rule column 3, stored at index
                            // 2, moving down.
                            short tmOfY = entities[i][5];
                            byte bobOffset = (byte) entities[i][3];
                            byte bobDirection = (byte) (entities[i][6] % 10);

                            // The pickup is live only while its entry in stagePickups for the current
                            // stage is positive; collecting it writes a negative marker, so it is
                            // never drawn or collected again, even though the row itself keeps
                            // running.
                            if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] > 0) {
                                if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x8b) {
                                    if ((bobOffset <= 15) && (bobDirection == 0)) {
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    } else if ((bobOffset <= 15) && (bobDirection == 1)) {
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    } else if ((bobOffset > 15) && (bobDirection == 0)) {
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    } else if ((bobOffset > 15) && (bobDirection == 1)) {
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    }
                                }
                                // The entry value doubles as the sprite frame. The bob offset 0 to
                                // 31 is divided by 4, so the sprite moves 0 to 7 pixels
                                // vertically.
                                this.game.renderer.addCommand(entities[i][1], entities[i][2] + bobOffset / 4, stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1], 1, 0);

                                // This overlap test works in screen terms: the player's offsets
                                // against the pickup position minus GameScreen.posX and posY,
                                // rather than world coordinates as in the other types.
                                if (this.game.collides(PlayerController.offsetX, PlayerController.offsetY, PlayerController.frame, PlayerController.facing, -GameScreen.posX + entities[i][1], -GameScreen.posY + (entities[i][2] + (bobOffset / 4)), stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1], 0, 0) == 1) {
                                    // Stores the bonus value in previousSelection before the branches
                                    // below may overwrite bonus.
                                    this.game.previousSelection = this.game.selectedAbility;
                                    if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x8b) {
                                        // The 0x8b pickup is taken only while the player is in
                                        // state 0; it turns on potionActive, sets keepLiveItems, puts the
                                        // player in state 44 and keeps its row type, so the row
                                        // stays in the table but is no longer drawn.
                                        if (PlayerController.state == 0) {
                                            potionActive = 1;
                                            PlayerController.keepLiveItems = true;
                                            stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -8;
                                            PlayerController.state = 44;
                                            PlayerController.stateTick = 0;
                                            obstacles[1][1] = 1;
                                        }
                                    } else if ((stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x61)) {
                                        // The 0x61 pickup is refused at full health. Otherwise it
                                        // adds 40 and clamps the total, so 80 becomes 100, adds 20
                                        // to itemBonus and plays sound 9 when soundEnabled is 1.
                                        if (PlayerController.health < 100) {
                                            stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -6;
                                            if (GameScreen.stage == 1) {
                                                this.game.requestedHint = 19;
                                            }
                                            PlayerController.health += 40;
                                            if (PlayerController.health > 100) {
                                                PlayerController.health = 100;
                                            }
                                            this.game.itemBonus += 20;
                                            if (this.game.soundEnabled == 1) {
                                                this.game.soundManager.playAsync(9);
                                            }
                                            // Changing column 0 to 444 retires the row, since no
                                            // case handles that value.
                                            entities[i][0] = 444;
                                        }
                                    } else if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x0a) {
                                        // The 0x0a pickup sets holyWaterHeld to 1. In stage 1 it also
                                        // sets command 14.
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -5;
                                        if (GameScreen.stage == 1) {
                                            this.game.requestedHint = 14;
                                        }
                                        this.game.holyWaterHeld = 1;
                                        entities[i][0] = 444;
                                    } else if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x38) {

                                        // The 0x38, 0x3e and 0x3f pickups select ability 1, 2 or 3
                                        // and mark its abilityEnabled entry. Ability 1 sets its
                                        // abilityCharges entry to -1, while the others add 3 to
                                        // theirs.
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -2;
                                        if (GameScreen.stage == 1) {
                                            this.game.requestedHint = 20;
                                        }
                                        if (GameScreen.stage == 2) {
                                            this.game.requestedHint = 0;
                                        }
                                        this.game.selectedAbility = 1;
                                        this.game.abilityEnabled[this.game.selectedAbility] = 1;
                                        this.game.abilityCharges[this.game.selectedAbility] = -1;
                                        entities[i][0] = 444;
                                    } else if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x3e) {
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -3;
                                        if (GameScreen.stage == 1) {
                                            this.game.requestedHint = 16;
                                        }
                                        this.game.selectedAbility = 2;
                                        this.game.abilityEnabled[this.game.selectedAbility] = 1;
                                        this.game.abilityCharges[this.game.selectedAbility] += 3;
                                        entities[i][0] = 444;
                                    } else if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x3f) {
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -4;
                                        if (GameScreen.stage == 1) {
                                            this.game.requestedHint = 21;
                                        }
                                        this.game.selectedAbility = 3;
                                        this.game.abilityEnabled[this.game.selectedAbility] = 1;
                                        this.game.abilityCharges[this.game.selectedAbility] += 3;
                                        entities[i][0] = 444;

                                    } else if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x57) {
                                        // The 0x57 pickup also selects ability 3 and adds 3. Its
                                        // command is 22 in stage 1 and 2 in stage 3.
                                        stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -7;
                                        if (GameScreen.stage == 1) {
                                            this.game.requestedHint = 22;
                                        } else {
                                            if (GameScreen.stage == 3) {
                                                this.game.requestedHint = 2;
                                            }
                                        }
                                        this.game.selectedAbility = 3;
                                        this.game.abilityEnabled[this.game.selectedAbility] = 1;
                                        this.game.abilityCharges[this.game.selectedAbility] += 3;
                                        entities[i][0] = 444;
                                    }
                                    // The negative marker written above decides the score: -8 adds
                                    // 100, -6 adds nothing here because the health branch already
                                    // added 20, and every other marker adds 20 and plays sound 9
                                    // when soundEnabled is 1.
                                    if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] < 0) {
                                        if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] == -8) {
                                            this.game.itemBonus += 100;
                                        } else if (stagePickups[GameScreen.stage - 1][entities[i][6] / 10 - 1] != -6) {
                                            this.game.itemBonus += 20;
                                            if (this.game.soundEnabled == 1) {
                                                this.game.soundManager.playAsync(9);
                                            }
                                        }
                                    }
                                }
                                // Column 5 runs 0 to 20 and wraps. Both it and the bob advance
                                // only while the pickup is still live.
                                if (tmOfY >= 20) {
                                    tmOfY = 0;
                                } else {
                                    tmOfY++;
                                }

                                // Moving down, the bob goes from 30 to 31 and then turns; moving
                                // up, it goes down to 0 and then turns. The offset therefore stays
                                // in 0 to 31.
                                if (bobDirection == 0) {
                                    bobOffset++;
                                    if (bobOffset > 30) {
                                        bobDirection = 1;
                                    }
                                } else {
                                    bobOffset--;
                                    if (bobOffset <= 0) {
                                        bobDirection = 0;
                                    }
                                }
                            }
                            // The fields are written back even when the pickup is gone. Column 6
                            // is rebuilt by concatenation, so rule column 3 with direction 1 gives
                            // "3" + "1", which parses to 31.
                            entities[i][3] = bobOffset;
                            entities[i][5] = tmOfY;
                            entities[i][6] = Short.parseShort(entities[i][6] / 10 + "" + bobDirection);
                            break;
                        }
                        case 5: {
                            // Falling block: column 5 is an x offset added to column 1, and column
                            // 6 packs a side digit, 0 or 1, with a started flag, 0 or 1. The side
                            // digit becomes a probe shift of 12 or -12.
                            byte blockOffsetX = (byte) entities[i][5];
                            byte started = (byte) (entities[i][6] % 10);
                            int sideShift;
                            if ((byte) (entities[i][6] / 10) == 0) {
                                sideShift = 12;
                            } else {
                                sideShift = -12;
                            }
                            try {
                                // falls while nothing blocks it
                                if (!isBlocked(entities[i][1] + blockOffsetX - sideShift, entities[i][2], i)) {
                                    entities[i][2] += 4;
                                    blockFalling = 1;
                                    if (started == 0) {
                                        PlayerController.state = 0;
                                        // On the first drop frame only, four tiles in the block's
                                        // current row, columns -2 to +1 from (x + offset) / 8, are
                                        // copied into the row above and repainted. For example, y
                                        // 80, x 40 and mapWidth 100 give source 1005 + b and
                                        // target 905 + b.
                                        for (int b = -2; b <= 1; b++) {
                                            int target = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + blockOffsetX) / 8 + b - this.game.renderer.mapWidth;
                                            int source = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + blockOffsetX) / 8 + b;
                                            this.game.renderer.tiles[target] = this.game.renderer.tiles[source];
                                            this.game.renderer.repaintRegion((target % this.game.renderer.mapWidth) * 8, (target / this.game.renderer.mapWidth) * 8, 8, 8);
                                        }

                                        // Marks the start-of-fall copy as done so it is not
                                        // repeated while the block keeps falling.
                                        started = 1;
                                    }

                                } else {
                                    blockFalling = 0;
                                }

                                // Two frames, 0x87 and then 0x86, are drawn at the same point.
                                // Only 0x86 is used for contact tests, with direction taken from
                                // column 3 / 10.
                                this.game.renderer.addCommand(entities[i][1] + blockOffsetX, entities[i][2], 0x87, 1, 0);
                                this.game.renderer.addCommand(entities[i][1] + blockOffsetX, entities[i][2], 0x86, 1, 0);
                                // While the player is not in states 1, 11 or 3, only a player in
                                // state 14 reacts to the block. It is snapped so its world x
                                // becomes block x minus 20 when facing is 0, or plus 10 when
                                // facing is 4, and its world y becomes block y. For example, block
                                // x 100 with offset 8 and facing 0 puts the player at x 88. The
                                // player then returns to state 0 and player.update runs.
                                if ((PlayerController.state != 1)
                                        && (PlayerController.state != 11)
                                        && (PlayerController.state != 3)) {
                                    if (PlayerController.state == 14) {
                                        if (this.game.collides(entities[i][1] + blockOffsetX, entities[i][2], 0x86, entities[i][3] / 10, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                            PlayerController.offsetX = (short) (PlayerController.offsetX - (GameScreen.posX + PlayerController.offsetX - (entities[i][1] + blockOffsetX - (PlayerController.facing == 0 ? 20 : -10))));
                                            PlayerController.offsetY = (short) (PlayerController.offsetY - (GameScreen.posY + PlayerController.offsetY - entities[i][2]));
                                            touchedBlock = i;
                                            grabbed = 1;
                                            PlayerController.state = 0;
                                            PlayerController.stateTick = 1;
                                            this.game.player.update();
                                        }
                                    }
                                } else if (this.game.collides(-GameScreen.posX + entities[i][1] + blockOffsetX, -GameScreen.posY + entities[i][2], 0x86, entities[i][3] / 10, PlayerController.offsetX + (PlayerController.facing == 0 ? 4 : -8), PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    // Reached only for players in states 1, 11 or 3, so the test
                                    // uses screen coordinates with a 4 or -8 pixel nudge toward
                                    // the facing side. A hit records the block index and moves the
                                    // player to state 5.
                                    touchedBlock = i;
                                    if ((PlayerController.state == 1)
                                            || (PlayerController.state == 11)
                                            || (PlayerController.state == 3)) {
                                        PlayerController.state = 5;
                                    } else if (PlayerController.state == 14) {
                                        grabbed = 1;
                                        PlayerController.state = 17;
                                    }
                                }

                                // Once the block is blocked, it lays its resting tiles. Columns -2
                                // to 0 get tile 483 and column +1 gets tile 485. The started flag
                                // is cleared, so the next fall repeats the copy.
                                if (blockFalling == 0) {

                                    started = 0;
                                    for (int b = -3; b <= 2; b++) {
                                        if ((b == -2) || (b == -1) || (b == 0)) {
                                            this.game.renderer.tiles[entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + blockOffsetX) / 8 + b] = 483;
                                        } else if (b == 1) {
                                            this.game.renderer.tiles[entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + blockOffsetX) / 8 + b] = 485;
                                        } else {
                                            // The edge columns -3 and +2 copy the tile from the
                                            // row above unless the current tile is in one of the
                                            // listed id ranges. Only these two edge columns are
                                            // repainted; the four direct writes above are not.
                                            int target = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + blockOffsetX) / 8 + b;
                                            int source = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + blockOffsetX) / 8 + b - this.game.renderer.mapWidth;
                                            short hitTile = this.game.renderer.tiles[target];
                                            if ((hitTile < 480) || (hitTile > 482)) {
                                                if (hitTile != 484) {
                                                    if ((hitTile < 486) || (hitTile > 503)) {
                                                        if (hitTile != 511) {
                                                            if (hitTile != 477) {
                                                                if (hitTile != 478) {
                                                                    if (hitTile != 495) {
                                                                        this.game.renderer.tiles[target] = this.game.renderer.tiles[source];
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            this.game.renderer.repaintRegion((target % this.game.renderer.mapWidth) * 8, (target / this.game.renderer.mapWidth) * 8, 8, 8);
                                        }
                                    }
                                }

                                // The side shift goes back into a single digit, 12 to 0 and -12 to
                                // 1, so that the concatenation below yields 0 to 11. For example,
                                // side 1 with the started flag set gives "11".
                                if (sideShift == 12) {
                                    sideShift = 0;
                                }
                                if (sideShift == -12) {
                                    sideShift = 1;
                                }

                                // While the block is still dropping, the player is forced to state
                                // 0 on every frame, after the grab handling above.
                                if (blockFalling == 1) {
                                    PlayerController.state = 0;
                                }
                                entities[i][6] = Short.parseShort("" + sideShift + started);
                            } catch (Exception e) {
                            }
                            break;
                        }
                        case 7:
                            // Positioned relative to the player's offsets rather than the world.
                            // Column 4 is the frame and column 3 the direction.
                            this.game.renderer.addCommand(PlayerController.offsetX + entities[i][1], PlayerController.offsetY + entities[i][2], entities[i][4], 1, entities[i][3]);

                            // A touch counts only while the player is in state 2 or 3. It retires
                            // the row as type 99, sets triggered, and stores the player's offsets
                            // in touchOffsetX, shifted 15 pixels, and touchOffsetY.
                            if (this.game.collides(GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, PlayerController.offsetX + entities[i][1], PlayerController.offsetY + entities[i][2], entities[i][4], entities[i][3], 0) == 1) {
                                if ((PlayerController.state == 2)
                                        || (PlayerController.state == 3)) {
                                    entities[i][0] = 99;
                                    this.triggered = 1;
                                    this.game.touchOffsetX = (short) (PlayerController.offsetX + 15);
                                    this.game.touchOffsetY = PlayerController.offsetY;
                                }
                            }
                            break;
                        case 9: {
                            // Column 5 times the animation and column 4 holds the current frame.
                            // When the timer is at a multiple of 30, the frame advances and the
                            // timer restarts. For example, timer values 1 to 29 leave the frame
                            // alone, and at 30 the frame steps from 121 to 122, or wraps back to
                            // 121 from 122 or above.
                            byte timer = (byte) entities[i][5];
                            byte frame = (byte) entities[i][4];
                            if (timer % 30 == 0) {
                                if (frame >= healthPickupFrames[healthPickupFrames.length - 1]) {
                                    frame = healthPickupFrames[0];
                                } else {
                                    frame++;
                                }
                                timer = 0;
                            }
                            this.game.renderer.addCommand(entities[i][1], entities[i][2], frame, 1, entities[i][3]);
                            // Touching it at under 100 health heals 20, clamped to 100, so 90
                            // becomes 100, and retires the row as type 90. At full health it stays
                            // in place.
                            if (this.game.collides(entities[i][1], entities[i][2], frame, 1, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                if (PlayerController.health < 100) {
                                    PlayerController.health += 20;
                                    if (PlayerController.health > 100) {
                                        PlayerController.health = 100;
                                    }
                                    entities[i][0] = 90;
                                }
                            }

                            entities[i][5] = (byte) (timer + 1);
                            entities[i][4] = frame;
                            break;
                        }
                        case 12: {
                            // Records this row's index in game.statueRow on every frame, even after the
                            // key part is taken.
                            this.game.statueRow = i;
                            if (keyPartTaken[GameScreen.stage - 1] == 0) {
                                byte bobOffset = (byte) entities[i][6];
                                byte bobDirection = (byte) entities[i][7];
                                // Frames 112 to 114 are queued twice, with direction 0 and 4.
                                // Other frames are queued once. All are offset by the bob value /
                                // 4.
                                if ((entities[i][4] == 112) || (entities[i][4] == 113) || (entities[i][4] == 114)) {
                                    this.game.renderer.addCommand(entities[i][1], entities[i][2] + bobOffset / 4, entities[i][4], 1, 0);
                                    this.game.renderer.addCommand(entities[i][1], entities[i][2] + bobOffset / 4, entities[i][4], 1, 4);

                                } else {
                                    this.game.renderer.addCommand(entities[i][1], entities[i][2] + bobOffset / 4, entities[i][4], 1, 0);
                                }
                                // advanceStatueFrame runs before the frame check, so a frame change it
                                // makes is seen in the same frame.
                                advanceStatueFrame(i);
                                // Only frame 117 can be touched, and only frame 117 bobs. A touch
                                // records the stage's key part as taken, resets bossState, adds 100,
                                // retires the row as type 1222 and plays sound 12 when soundEnabled is
                                // 1. Stage 1 also sets command 10.
                                if (entities[i][4] == 117) {
                                    if (this.game.collides(entities[i][1], entities[i][2] + bobOffset / 4, entities[i][4], 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                        if (GameScreen.stage == 1) {
                                            this.game.requestedHint = 10;
                                        }
                                        keyPartTaken[GameScreen.stage - 1] = 1;
                                        this.game.bossState = 0;
                                        this.game.itemBonus += 100;
                                        entities[i][0] = 1222;
                                        if (this.game.soundEnabled == 1) {
                                            this.game.soundManager.playAsync(12);
                                        }
                                    }
                                    // Column 7 is the bob direction. The offset climbs to 31 and
                                    // then falls to 0, as with the pickups.
                                    if (bobDirection == 0) {
                                        bobOffset++;
                                        if (bobOffset > 30) {
                                            bobDirection = 1;
                                        }
                                    } else {
                                        bobOffset--;
                                        if (bobOffset <= 0) {
                                            bobDirection = 0;
                                        }
                                    }
                                }

                                entities[i][6] = bobOffset;
                                entities[i][7] = bobDirection;
                            }
                            break;
                        }
                        case 13:
                            // Drawn relative to the player's offsets. advanceTimer does the rest
                            // of the work for this row.
                            this.game.renderer.addCommand(PlayerController.offsetX + entities[i][1], PlayerController.offsetY + entities[i][2], entities[i][4], 1, 0);
                            advanceTimer(i);
                            break;
                        case 14:
                            // Types 14 to 17 are handled entirely by their helpers. Types 16 and
                            // 17 differ only in the flag passed to drawEntityTiles.
                            updateEnemy(i);
                            break;
                        case 15:
                            animate(i);
                            break;
                        case 16:
                            drawEntityTiles(i, (byte) 0);
                            break;
                        case 17:
                            drawEntityTiles(i, (byte) 1);
                            break;
                        case 18: {
                            // Swinging hazard: two end pieces, frame 106 at x and mirrored at x +
                            // 40, and a moving piece, frame 107, at x + column 6 - 9. Column 4 is
                            // the swing direction.
                            byte swingDirection = (byte) entities[i][4];
                            this.game.renderer.addCommand(entities[i][1], entities[i][2], 106, 1, 0);
                            this.game.renderer.addCommand(entities[i][1] + 40, entities[i][2], 106, 1, 4);
                            this.game.renderer.addCommand(entities[i][1] + entities[i][6] - 9, entities[i][2] + 3, 107, 1, 0);
                            // Column 6 climbs to 51 and then falls to 0, so the moving piece
                            // travels from x - 9 to x + 42.
                            if (swingDirection == 0) {
                                entities[i][6]++;
                                if (entities[i][6] > 50) {
                                    swingDirection = 1;
                                }
                            } else {
                                entities[i][6]--;
                                if (entities[i][6] <= 0) {
                                    swingDirection = 0;
                                }
                            }
                            entities[i][4] = swingDirection;
                            // Touching the moving piece costs 20 health through reduceHealth,
                            // knocks the player back and puts the player in state 42. Since states
                            // 42 and 27 are excluded, the player cannot be hit again until that
                            // state ends.
                            if (this.game.collides(entities[i][1] + entities[i][6] - 9, entities[i][2] + 3, 107, 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                if ((PlayerController.state != 42)
                                        && (PlayerController.state != 27)) {
                                    reduceHealth((byte) 20);
                                    turnPlayerToward(entities[i][1] + entities[i][6] - 9);

                                    PlayerController.state = 42;
                                    PlayerController.stateTick = 0;
                                }
                            }

                            // The moving piece also absorbs the player's shot and projectile,
                            // parking them off-map as an enemy hit would, but it takes no damage
                            // itself.
                            if (this.game.collides(entities[i][1] + entities[i][6] - 9, entities[i][2] + 3, 107, 0, PlayerController.shotX, PlayerController.shotY, 137, 0, 0) == 1) {
                                PlayerController.shotState = 3;
                                PlayerController.shotX = -100;
                                PlayerController.shotY = -100;
                            }

                            if (this.game.collides(entities[i][1] + entities[i][6] - 9, entities[i][2] + 3, 107, 0, PlayerController.projectileX, PlayerController.projectileY, 150, 0, 0) == 1) {
                                PlayerController.projectileState = 0;
                                PlayerController.projectileX = -100;
                                PlayerController.projectileY = -100;
                            }

                            break;
                        }
                        case 19:
                            // A column 6 value of -1 marks the item as collected. The row is then
                            // skipped, and collection also retires it as type 1999.
                            if (!(entities[i][6] == -1)) {
                                byte bobOffset = (byte) entities[i][3];
                                byte bobDirection = (byte) entities[i][4];
                                this.game.renderer.addCommand(entities[i][1], entities[i][2] + bobOffset / 4, entities[i][5], 1, 0);
                                // Collecting it sets exitKeyHeld, adds 50 to itemBonus and plays
                                // sound 9 when soundEnabled is 1.
                                if (this.game.collides(entities[i][1], entities[i][2] + bobOffset / 4, entities[i][5], 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    entities[i][6] = -1;
                                    this.game.exitKeyHeld = 1;
                                    this.game.itemBonus += 50;

                                    if (this.game.soundEnabled == 1) {
                                        this.game.soundManager.playAsync(9);
                                    }
                                    entities[i][0] = 1999;
                                }
                                // On every 20th tick, column 6 toggles between 0 and 1. Either way
                                // the frame in column 5 is set to 120.
                                if (tick % 20 == 0) {
                                    if (entities[i][6] == 0) {
                                        entities[i][6] = 1;
                                        entities[i][5] = 120;
                                    } else if (entities[i][6] == 1) {
                                        entities[i][6] = 0;
                                        entities[i][5] = 120;
                                    }
                                }
                                byte nextBobOffset;
                                // The bob in column 3 climbs to 31 and then falls to -1 before
                                // turning, because this type tests for a value below 0 rather than
                                // 0 or less.
                                if (bobDirection == 0) {
                                    nextBobOffset = (byte) (bobOffset + 1);
                                    if (nextBobOffset > 30) {
                                        bobDirection = 1;
                                    }
                                } else {
                                    nextBobOffset = (byte) (bobOffset - 1);
                                    if (nextBobOffset < 0) {
                                        bobDirection = 0;
                                    }
                                }
                                entities[i][3] = nextBobOffset;
                                entities[i][4] = bobDirection;
                            }

                            break;
                        case 20: {
                            byte tmOfY = (byte) entities[i][6];
                            // The segment count is column 5 / 6, rounded up. For example, 14 gives
                            // 2 with remainder 2, so 3 segments; 12 gives exactly 2.
                            byte segmentCount = (byte) (entities[i][5] / 6);
                            if (entities[i][5] % 6 != 0) {
                                segmentCount++;
                            }
                            // The object starts running when the camera's posX passes 150 pixels
                            // before its x. After column 4 becomes 1 it is drawn regardless of the
                            // camera.
                            if ((GameScreen.posX > entities[i][1] - 150) || (entities[i][4] == 1)) {
                                // The first segment is drawn at y - column 5 * 8, the last at y -
                                // 48, and the middle ones 48 pixels apart from the first. All are
                                // shifted by the extension in column 3.
                                for (int b = 0; b < segmentCount; b++) {
                                    if (b == 0) {
                                        this.game.renderer.addCommand(entities[i][1] + 5, entities[i][2] - entities[i][5] * 8 + entities[i][3], 9, 1, 0);
                                    } else if (b == segmentCount - 1) {
                                        this.game.renderer.addCommand(entities[i][1] + 5, entities[i][2] - 48 + entities[i][3], 9, 1, 0);
                                    } else {
                                        this.game.renderer.addCommand(entities[i][1] + 5, entities[i][2] - entities[i][5] * 8 + 48 * b + entities[i][3], 9, 1, 0);
                                    }
                                }

                                // While it is still extending, column 3 grows by column 6 each
                                // frame. Tile 504 is written in column x / 8, starting at row (y -
                                // 24) / 8 and moving down one row per 8 pixels of extension.
                                if (entities[i][4] == 0) {
                                    entities[i][3] += tmOfY;
                                    this.game.renderer.tiles[(entities[i][2] - 24) / 8 * this.game.renderer.mapWidth + entities[i][1] / 8 + (this.game.renderer.mapWidth * (entities[i][3] / 8))] = 504;
                                }
                                // Extension stops once column 3 passes column 5 * 8. For example,
                                // a length of 14 stops after 112 pixels.
                                if (entities[i][3] > entities[i][5] * 8) {
                                    entities[i][4] = 1;
                                }
                            }
                            break;
                        }
                        case 33:
                            // In guardMode 1 the guard is only drawn, with no bullet, hits or contact.
                            if (guardMode == 1) {
                                this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                break;
                            }
                            if (guardMode == 2) {
                                if ((state != 1) && (state != 6)) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, direction);
                                }
                                if ((state != 6) && (PlayerController.state != 27)) {
                                    // A bullet in flight is drawn facing 0 for bulletState 1 and 4 for
                                    // bulletState 2. Once it has been spent, as bulletState 3, it is pinned at
                                    // -100.
                                    if ((bulletState == 1) || (bulletState == 2)) {
                                        this.game.renderer.addCommand(bulletX, bulletY, bulletFrame, 1, (bulletState == 1) ? 0 : 4);
                                    }
                                    if (bulletState == 3) {
                                        bulletX = -100;
                                        bulletY = -100;
                                    }
                                    // The bullet is spent when it leaves the range posX to posX +
                                    // 176 in its direction of travel, or when it reaches tile 474.
                                    if ((bulletX < GameScreen.posX) && (bulletState == 2)) {
                                        bulletState = 3;
                                        bulletX = -100;
                                        bulletY = -100;
                                    } else if ((bulletX > GameScreen.posX + 176) && (bulletState == 1)) {
                                        bulletState = 3;
                                        bulletX = -100;
                                        bulletY = -100;
                                    }
                                    if (this.game.getTileAtChecked((byte) 0, (byte) 0, bulletX, bulletY)
                                            == 474) {
                                        bulletState = 3;
                                        bulletX = -100;
                                        bulletY = -100;
                                    }

                                    // A bullet hitting the player is spent. Unless the player is
                                    // in state 42 or 27, the guard switches to frame 0x5d and
                                    // state 7, the shared tick resets to 1, and the player is
                                    // knocked back and loses 20.
                                    if ((this.game.collides(bulletX, bulletY, bulletFrame, 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1)
                                            && (bulletState != 3)) {
                                        bulletState = 3;
                                        if ((PlayerController.state != 42) && (PlayerController.state != 27)) {
                                            tick = 1;
                                            entities[i][4] = 0x5d;
                                            state = 7;
                                            entities[i][3] = Short.parseShort("" + direction + state);
                                            turnPlayerToward(entities[i][1] + entities[i][6]);
                                            takeDamage((byte) 20);
                                        }
                                    } else if (bulletState == 1) {
                                        // A live bullet that hit nothing moves 4 pixels and
                                        // toggles its frame. On the frame it hits the player it
                                        // does not move.
                                        bulletX += 4;

                                        if (bulletFrame == 121) {
                                            bulletFrame = 122;
                                        } else {
                                            bulletFrame = 121;
                                        }
                                    } else if (bulletState == 2) {
                                        bulletX -= 4;

                                        if (bulletFrame == 121) {
                                            bulletFrame = 122;
                                        } else {
                                            bulletFrame = 121;
                                        }
                                    }

                                    // A projectile hit always consumes the projectile. Damage of
                                    // 2, or 4 under potionActive, is added only when the guard is not
                                    // already in state 1.
                                    if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {

                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        if (state != 1) {
                                            state = 1;
                                            entities[i][3] = Short.parseShort("" + direction + state);

                                            if (potionActive == 1) {
                                                entities[i][7] += 4;
                                            } else {
                                                entities[i][7] += 2;
                                            }
                                            tick = 1;
                                        }
                                    }

                                    // The shot follows the same rule and is always consumed. Its
                                    // test passes direction 0 rather than shotFacing, and only this
                                    // branch raises aimReset once column 7 reaches 8; for example,
                                    // four shot hits at 2 each are needed.
                                    if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], direction, 0) == 1) {

                                        if (state != 1) {
                                            state = 1;
                                            entities[i][3] = Short.parseShort("" + direction + state);

                                            if (potionActive == 1) {
                                                entities[i][7] += 4;
                                            } else {
                                                entities[i][7] += 2;
                                            }
                                            tick = 1;
                                        }

                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                        if (entities[i][7] >= 8) {
                                            aimReset = 1;
                                        }
                                    }
                                    // Body contact uses the guard's y minus contactOffsetY and requires
                                    // the guard to be ahead of the player, as in the other types.
                                    if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2] - contactOffsetY, entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                        if (state != 2) {
                                            if (PlayerController.state == 14) {
                                                PlayerController.state = 17;
                                            }

                                            if (((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX))
                                                    || ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX))) {
                                                GameScreen.blockedAhead = true;

                                                // If the player's frame is not 33, 37 or 29, the
                                                // player is the one hit: 20 damage and guard state
                                                // 7, unless the player is in state 42, 27 or 17. A
                                                // player in state 2 or 3 instead moves the guard to
                                                // state 5.
                                                if ((PlayerController.frame != 33) && (PlayerController.frame != 37)
                                                        && (PlayerController.frame != 29)) {
                                                    if ((PlayerController.state != 42)
                                                            && (PlayerController.state != 27) && (PlayerController.state != 17)) {
                                                        tick = 1;
                                                        entities[i][4] = 0x5d;
                                                        entities[i][3] = Short.parseShort("" + direction + 7);
                                                        turnPlayerToward(entities[i][1] + entities[i][6]);
                                                        takeDamage((byte) 20);
                                                    } else {
                                                        if ((PlayerController.state == 2)
                                                                || (PlayerController.state == 3)) {
                                                            entities[i][3] = Short.parseShort("" + direction + 5);
                                                        }
                                                    }
                                                } else {
                                                    // If the player's frame is 33, 37 or 29, the guard
                                                    // takes damage unless it is already in state 1.
                                                    // Frame 29 adds 2, or 4 under potionActive, and frames
                                                    // 33 and 37 add half of that.
                                                    if (state != 1) {
                                                        entities[i][3] = Short.parseShort("" + direction + 1);

                                                        if ((PlayerController.frame != 33) && (PlayerController.frame != 37)) {
                                                            if (potionActive == 1) {
                                                                entities[i][7] += 4;
                                                            } else {
                                                                entities[i][7] += 2;
                                                            }
                                                        } else {
                                                            if (potionActive == 1) {
                                                                entities[i][7] += 2;
                                                            } else {
                                                                entities[i][7]++;
                                                            }
                                                        }
                                                        tick = 1;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // If updateGuard throws, the frame counter and columns 3 to 10
                                    // of the row are printed and the frame carries on.
                                    try {
                                        updateGuard(i);
                                    } catch (Exception e) {
                                        System.out.println("" + guardStepReached + " i " + i
                                                + " ObsArr[i][3] " + entities[i][3] + " ObsArr[i][4] " + entities[i][4]
                                                + " ObsArr[i][5] " + entities[i][5] + " ObsArr[i][6] " + entities[i][6] + " ObsArr[i][7] " + entities[i][7] + " ObsArr[i][8] " + entities[i][8]
                                                + " ObsArr[i][9] " + entities[i][9] + " ObsArr[i][10] " + entities[i][10]);
                                    }
                                    // This break leaves the switch, so the completion branch below
                                    // runs only when guardMode is neither 1 nor 2.
                                    break;
                                }
                                // A guard in state 6 finishes here. It stamps currentTime with the
                                // current time and calls addStageScore, unhides the player, adds 20
                                // to score, retires the row as type 555, clears both player
                                // missiles, resets game.counter and sets gameMode to 126.
                                if (state == 6) {

                                    this.game.currentTime = System.currentTimeMillis();
                                    this.game.addStageScore();
                                    PlayerController.hidden = 0;
                                    this.game.score += 20;
                                    entities[i][0] = 555;
                                    PlayerController.projectileState = 0;
                                    PlayerController.projectileX = -100;
                                    PlayerController.projectileY = -100;
                                    PlayerController.shotState = 3;
                                    PlayerController.shotX = -100;
                                    PlayerController.shotY = -100;
                                    this.game.counter = 0;
                                    this.game.gameMode = 126;
                                }
                            }
                            break;
                        case 50: {
                            // Hang point: drawn 2 pixels above its y. Contact is tested against
                            // the player's box raised 10 pixels, with no horizontal shift.
                            this.game.renderer.addCommand(entities[i][1], entities[i][2] - 0x02, entities[i][4], 1, direction);
                            int shift = 0;
                            if (this.game.collides(GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 10, PlayerController.frame, PlayerController.facing, entities[i][1] + shift, entities[i][2], entities[i][4], entities[i][3], 0) == 1) {
                                // The grab fires once, on entry, because a player already in state
                                // 50 is ignored. Columns 5 and 6 are cleared as the grab starts.
                                if (PlayerController.state != 50) {
                                    entities[i][5] = 0;
                                    entities[i][6] = 0;
                                    // The player's x is snapped to the hang point's x. posY is
                                    // shifted so that posY + offsetY equals the hang point's y +
                                    // 22. For example, a hang point at y 200 leaves the player at
                                    // world y 222.
                                    PlayerController.offsetX = (short) (PlayerController.offsetX + (entities[i][1] - (GameScreen.posX + PlayerController.offsetX) + shift));
                                    GameScreen.posY = (short) (GameScreen.posY + (entities[i][2] - (GameScreen.posY + PlayerController.offsetY - 24) - 2));

                                    // baseX sits 6 pixels after the player's offset when facing is
                                    // 0, or 9 pixels before it otherwise. baseY is 3 above the
                                    // offset. targetRow keeps this row index for the hang
                                    // state.
                                    if (PlayerController.facing == 0) {
                                        this.game.player.baseX = (short) (PlayerController.offsetX + 16 - 10);
                                    } else {
                                        this.game.player.baseX = (short) (PlayerController.offsetX - 13 + 4);
                                    }
                                    this.game.player.baseY = (short) (PlayerController.offsetY - 3);

                                    PlayerController.targetRow = (short) i;
                                    PlayerController.hangWaitTicks = 0;
                                    PlayerController.stateTick = 0;
                                    PlayerController.state = 50;
                                }
                            }
                            break;
                        }
                        case 53: {
                            // Bobbing platform: column 3 is the offset, column 4 the direction and
                            // column 5 the turning limit. The offset moves 2 per frame, and the
                            // sprite is drawn at half the offset.
                            short sub2 = entities[i][3];
                            short swc2 = entities[i][4];
                            short tmOfY4 = entities[i][5];
                            // While the player's heldByPlatform is 1, every stage layout row whose column
                            // 4 is 1 and whose column 3 names this entity moves the view by 1
                            // pixel per frame along with the platform.
                            if ((this.game.player.heldByPlatform == 1) && (sub2 % 2 == 0)) {
                                for (int b = 0; b < this.game.level.stagePlatforms[GameScreen.stage].length; b++) {
                                    if ((this.stagePlatforms[GameScreen.stage][b][4] == 1)
                                            && (this.stagePlatforms[GameScreen.stage][b][3] == i)) {
                                        if (swc2 == 0) {
                                            // Moving down, the camera scrolls while posY + 168 is
                                            // at most 256; past that, the player's offset moves
                                            // instead. Moving up, the offset moves only while posY
                                            // is below 0.
                                            if (GameScreen.posY + 168 > 256) {
                                                PlayerController.offsetY++;
                                            } else {
                                                GameScreen.posY++;
                                            }
                                        } else {
                                            if (GameScreen.posY < 0) {
                                                PlayerController.offsetY--;
                                            } else {
                                                GameScreen.posY--;
                                            }
                                        }
                                    }
                                }
                            }

                            short tmOfX3;
                            // The offset climbs until it passes the limit and then falls until it
                            // reaches 0 or less. For example, with limit 10 it goes 2, 4 up to 12
                            // and then turns.
                            if (swc2 == 0) {
                                tmOfX3 = (short) (sub2 + 2);
                                if (tmOfX3 > tmOfY4) {
                                    swc2 = 1;
                                }
                            } else {
                                tmOfX3 = (short) (sub2 - 2);
                                if (tmOfX3 <= 0) {
                                    swc2 = 0;
                                }
                            }

                            this.game.renderer.addCommand(entities[i][1], entities[i][2] + (tmOfX3) / 2, 0X76, 1, 0);

                            entities[i][3] = tmOfX3;
                            entities[i][4] = swc2;
                            entities[i][5] = tmOfY4;
                            break;
                        }
                        case 54:
                            // A fixed decoration that is only drawn, with frame 0x8b.
                            this.game.renderer.addCommand(entities[i][1], entities[i][2], 0x8b, 1, 0);
                            break;
                        case 55:
                            // Column 6 holds the index of another row, whose column 3 acts as a
                            // shared trigger. Column 5 counts frames until the trigger fires, and
                            // column 4 counts every 5th frame. Setting its own column 3 to 1 lets
                            // other rows that point at this one see it as triggered.
                            entities[i][3] = 1;
                            // Starting from 0, column 4 reaches 1, 2, 3 and 4 at counts 0, 5, 10
                            // and 15. When it passes 3, the trigger is set, and the tile writes
                            // below run in that same frame.
                            if ((entities[i][5] % 5 == 0) && entities[(entities[i][6])][3] == 0) {
                                entities[i][4] = (short) (entities[i][4] + 1);
                                if (entities[i][4] > 3) {
                                    entities[entities[i][6]][3] = 1;
                                }
                            }
                            if (entities[entities[i][6]][3] == 0) {
                                entities[i][5] += 1;
                            } else if (entities[entities[i][6]][3] == 1) {
                                entities[i][4] = 3;
                                // After the trigger fires, column 4 is held at 3 and seven tiles
                                // down one column, starting at (x + 21) / 8 and row (y + 8) / 8,
                                // are written as 2 on every frame. The row stride is fixed at 256
                                // rather than mapWidth.
                                for (byte b = 0; b < 7; b++) {
                                    this.game.renderer.tiles[(entities[i][1] + 21) / 8 + ((entities[i][2] + 8) / 8) * 256 + b * 256] = 2;
                                }
                            }
                            break;
                        case 56:
                            // A value of -2 in column 3 draws the sprite with 1 as the fourth
                            // argument; any other value passes 0.
                            if (entities[i][3] == -2) {
                                this.game.renderer.addCommand(entities[i][1], entities[i][2], 0x6d, 1, 4);
                            } else {
                                this.game.renderer.addCommand(entities[i][1], entities[i][2], 0x6d, 0, 4);
                            }
                            break;
                        case 57:
                            // Only marks itself by setting column 3 to 1, the same value type 55
                            // writes into the row it triggers.
                            entities[i][3] = 1;
                            break;
                        default:
                            break;
                    }
                } catch (Exception localException1) {
                }
            }
        }

        // Advanced once per call and wrapped at 120, so it stays in 0 to 119. Even when the entity
        // table is missing the counter is not advanced, because the method returns early.
        ++tick;
        if (tick >= 120) {
            tick = 0;
        }
    }

/*
 * Runs level enemies held as rows of the shared static entities table. drawEntityTiles stamps a
 * two-row, five-tile block into the renderer's tile map and draws it. It also hurts a player in
 * state 24 or 32 who has facing 4 and has tile 454 or 455 sixteen pixels above. updateWalker is a
 * per-enemy state machine (patrol, hit, dying, recovering) keyed by the status digit packed into
 * index 3. Each method copies row values into locals, changes them and writes frame, packed
 * facing/status and timer back at the end, so values set before an early break still persist.
 */
	public static byte levelState;
	
	public void drawEntityTiles(byte enemyID, byte cameraControlled) {
		// The frame counter in index 4 wraps to 0 once it passes index 2 plus index 3.
		short frames = (short)(entities[enemyID][2] + entities[enemyID][3]);
		short currFrame = entities[enemyID][4];
		currFrame++;
		// The block is written into the map only when cameraControlled is 0, and its tiles switch
		// once the frame counter reaches index 2.
		if(cameraControlled == 0){
			if(entities[enemyID][4] < entities[enemyID][2]){
				// Index 6 is the lower-left tile; subtracting mapWidth addresses the row above,
				// giving a block 5 tiles wide and 2 high.
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth] = 226;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 1] = 454;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 2] = 455;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 3] = 456;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 4] = 454;
				
				game.renderer.tiles[entities[enemyID][6]] = 226;
				game.renderer.tiles[entities[enemyID][6] + 1] = 226;
				game.renderer.tiles[entities[enemyID][6] + 2] = 226;
				game.renderer.tiles[entities[enemyID][6] + 3] = 226;
				game.renderer.tiles[entities[enemyID][6] + 4] = 226;
			}
			else{
				
				
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth] = 482;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 1] = 484;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 2] = 483;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 3] = 484;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.mapWidth + 4] = 485;
				
				game.renderer.tiles[entities[enemyID][6]] = 454;
				game.renderer.tiles[entities[enemyID][6] + 1] = 455;
				game.renderer.tiles[entities[enemyID][6] + 2] = 456;
				game.renderer.tiles[entities[enemyID][6] + 3] = 454;
				game.renderer.tiles[entities[enemyID][6] + 4] = 457;
			}
		}
		// With index 6 at 85 and 40 columns, posX is (85 % 40) * 8 = 40 and posY is ((85 - 40) /
		// 40) * 8 = 8, the top-left pixel of the block.
		int posX = (entities[enemyID][6] % game.renderer.mapWidth) * 8;
		int posY = ((entities[enemyID][6] - game.renderer.mapWidth)/ game.renderer.mapWidth) * 8;

		
		// 40 by 16 pixels covers the 5 by 2 block of 8-pixel tiles.
		game.renderer.repaintRegion(posX, posY,
				40,
				16);
		currFrame = (short) (currFrame > frames ? 0 : currFrame);
		
		
		switch(game.player.state){
		case 24:
		case 32:
			
			short entityBlock = game.getTile((byte)0, (byte)-16);
			posX = game.posX + 0;
			posY = game.posY - 8;
			posX += PlayerController.offsetX;
			posY += PlayerController.offsetY;
			int tile = (posY / game.tileSize) * game.renderer.mapWidth;
			tile += (posX / game.tileSize);
			
			
			posX = (tile % game.renderer.mapWidth) * 8;
			posY = (tile / game.renderer.mapWidth) * 8;
			
			// 454 and 455 are among the ids stamped above, so standing below the block while
			// facing 4 costs 10 health and puts the player into state 17.
			if(entityBlock == 454 || entityBlock == 455){
				if(PlayerController.facing == 4){
					reduceHealth((byte)10);
					game.player.state = 17;
					game.player.stateTick = 0;
				}
			}
			
			
			
			
			break;
		}
		entities[enemyID][4] = currFrame;
	
		
		
		
	}
	
	
	public void updateWalker(int entityID, Graphics g){
		short currFrame = entities[entityID][4];
		// A packed 47 decodes to facing 4 and status 7; this needs both to stay single digits.
		byte status = (byte)(entities[entityID][3] %10);
		byte facing = (byte)(entities[entityID][3] /10);
		short patrolDimension = entities[entityID][5];
		short timerGlobal = entities[entityID][8];
		switch(status){
		case 0: 
			//every 5 ticks move 4 pixels along the patrol and advance the walk frame
			if(timerGlobal %5 == 0){
				// Facing 0 moves towards larger x, facing 4 towards smaller.
				entities[entityID][6] += (facing == 0 ? 4 : -4);
				// Past the last walk frame 92 the cycle restarts at 89.
				if(currFrame >= walkerFrames[status][walkerFrames[status].length-1]){
					currFrame = walkerFrames[status][0];
				}
				else{
					currFrame++;
				}
			}
			
			// Player world x must lie strictly inside the patrol span and the player row must
			// equal the enemy's ypos; otherwise the enemy just bounces between the patrol ends.
			if(!(game.posX  + game.player.offsetX > entities[entityID][1] && game.posX + game.player.offsetX < entities[entityID][1] + patrolDimension) ||
			!(game.posY  + game.player.offsetY - 4 == entities[entityID][2])){
				// Turning happens 4 pixels before either end, so the offset stays inside 0 to
				// patrolDimension.
				if(entities[entityID][6] + 4 >= patrolDimension){
					facing = 4;
				}
				else if(entities[entityID][6] - 4 <= 0){
					facing = 0;
				}
				
				
				
				
			}
			//player is inside the patrol on the same row: turn towards the player when within 90 pixels
			else if(entities[entityID][1] + entities[entityID][6]
			         - 90 <
			         game.posX + game.player.offsetX
			       &&
					entities[entityID][1] + entities[entityID][6] 
						>
						game.posX + game.player.offsetX
				){
				facing = 4;
			}
			
			else if(entities[entityID][1] + entities[entityID][6] 
							+ 90 >
							game.posX + game.player.offsetX
					&& entities[entityID][1] + entities[entityID][6]
						< game.posX + game.player.offsetX
				){
				facing = 0;
			}
			
			//otherwise turn around at the ends of the patrol
			else if(entities[entityID][6] + 4 >= patrolDimension){
				facing = 4;
			}
			else if(entities[entityID][6] - 4 <= 0){
					facing = 0;
			}
			
			
			//a player who is not attacking gets hurt on contact
			if(game.player.frame != 33 
					&& game.player.frame != 37 
					&& game.player.frame != 29){
				if(game.collides(entities[entityID][1] + entities[entityID][6],
						entities[entityID][2],
						entities[entityID][4],
						facing,
						game.posX + game.player.offsetX,
						game.posY + game.player.offsetY-4,
						game.player.frame,
						game.player.facing,
						7) == 1){
					
					if(game.player.frame != 33 
							&& game.player.frame != 37 
							&& game.player.frame != 29){
						// States 42 and 27, or playerHeld set to 1, spare the player, but the enemy
						// still enters status 7 with frame 89 and a timer of 1.
						if(game.player.state != 42 && game.player.state != 27 && playerHeld != 1){
							turnPlayerToward(entities[entityID][1] + entities[entityID][6]);
							takeDamage((byte)10);
						}
						status = 7;
						currFrame = walkerFrames[7][0];
						timerGlobal = 1;
						break;
					}
					
					if(!((game.player.facing == 0 && (entities[entityID][1] + entities[entityID][6]) > (game.posX + game.player.offsetX))
					||(game.player.facing == 4 && (entities[entityID][1] + entities[entityID][6]) < (game.posX + game.player.offsetX)))){
						break;
					}
					if(status != 1){
						status = 1;
						timerGlobal = 1;
						if(game.player.frame != 33 && game.player.frame != 37){
							if(potionActive == 1){
								entities[entityID][7] += 4;
							}
							else{
								entities[entityID][7] += 2;
							}
						}
						else{
							if(potionActive == 1){
								entities[entityID][7] += 2;
							}
							else{
								entities[entityID][7]++;
							}
						}
					}
				}
				// A player not in frames 33, 37 or 29 always stops here, so the attack checks
				// below only run for those frames.
				break;
			}
			
			//an attacking player has to face the enemy to hit it
			if(!((game.player.facing == 0 && (entities[entityID][1] + entities[entityID][6] >
						(game.posX + game.player.offsetX)))
					||(game.player.facing == 4 && (entities[entityID][1] + entities[entityID][6]) < (game.posX + game.player.offsetX)))){
				break;
			}

			//on collision with the attacking player the enemy starts dying
			if(
				game.collides(entities[entityID][1] + entities[entityID][6],
					entities[entityID][2],
					entities[entityID][4],
					facing,
					game.posX + game.player.offsetX,
					game.posY + game.player.offsetY-4,
					game.player.frame,
					game.player.facing,
					0) == 1 && status != 1
			)
			{
				status = 1;
				timerGlobal = 1;
				
				// Frame 29 adds 2 hits (4 in potionActive 1) and frames 33 and 37 add 1 (2), so with
				// the threshold of 4 a frame-29 attack defeats in two hits.
				if(game.player.frame != 33 && game.player.frame != 37){
					if(potionActive == 1){
						entities[entityID][7] += 4;
					}
					else{
						entities[entityID][7] += 2;
					}
				}
				else{
					if(potionActive == 1){
						entities[entityID][7] += 2;
					}
					else{
						entities[entityID][7]++;
					}
				}
			}
			
			break;
		case 1:
			// Every third tick the hit enemy drops to status 7 to recover, unless the defeat check
			// below takes over in the same call.
			if(timerGlobal %3 == 0 && status != 2){
				status = 7;
			}
			//enough hits taken: the enemy is defeated
			if(entities[entityID][7] >= 4 && status != 2){
				// selectedAbility 1 sends the player to state 101 and 0 to state 100; any other
				// value leaves the state unchanged.
				status = 2;
				game.player.stateTick = 1;
				if(game.selectedAbility == 1){
					game.player.state = 101;
				}
				else if(game.selectedAbility == 0){
					game.player.state = 100;
				}
				animFrame = 0;
				timerGlobal = 1;
			}
			break;
		case 2:
			// Dying runs on the timer: before 8 frame 89, 8 to 14 frame 86 with sound 3 at tick 9
			// when soundEnabled is 1, 15 to 17 frame 88, then removal.
			if(timerGlobal < 8){
				currFrame = walkerFrames[status][0];
			}
			else if(timerGlobal < 12){
				if(timerGlobal == 9 && game.soundEnabled == 1){
					game.soundManager.playAsync(3);
				}
				currFrame = walkerFrames[status][1];
			}
			else if(timerGlobal < 15){
				currFrame = walkerFrames[status][1];
			}
			else if(timerGlobal < 18){
				currFrame = walkerFrames[status][3];
			}
			else{
				game.player.hidden = 0;
				// Status 6 falls into default, so this branch and its 20 bonus points run only
				// once per enemy.
				status = 6;
				game.killBonus += 20;
				entities[entityID][0] = 555;
			}
			break;
		case 7:
			// After a multiple of 15 ticks the enemy resumes patrol on walk frame 90.
			if(timerGlobal %15 == 0){
			status = 0;
			currFrame = walkerFrames[0][1];
			}
			break;
		default:
			break;
		}
		// Joins the digits as text: facing 4 and status 7 give 47, while facing 0 and status 2
		// give "02", which parses to 2 and still decodes to the same pair.
		entities[entityID][3] = Short.parseShort("" + facing + status);
		entities[entityID][4] = currFrame;
		entities[entityID][8] = timerGlobal;
	}

/*
 * Drives one kind of level entity as a small state machine, one row of the shared entities table
 * per call. Column 3 of the row packs a direction digit and a mode digit. The mode selects one of
 * these steps: patrolling, reacting to contact, attacking, launching a projectile, being hit,
 * dying or cooling down. The new mode, frame and tick are written back to the row at the end of
 * each call. The entity reads and writes player state held statically in GameScreen and
 * PlayerController, and asks the game object for collision tests, sound and bonus points. Every
 * entity updated here shares the static animFrame index and the shooterFrames lists.
 */
    /**
     * Frame numbers per mode, indexed by the mode digit. List 3 is used by mode 4 while the player
     * is in state 2 or 3. List 6 is empty because mode 6 is never animated here.
     */
    public static byte[][] shooterFrames = {{67, 68, 69, 70}, {67}, {67, 86, 86, 88}, {67, 72}, {73, 74}, {70, 73, 74}, {}, {67}};

    /**
     * Runs one step for entity i; g3 is not used. Every case edits local copies of mode,
     * direction, frame and tick, which are stored only at the end, so a break partway through
     * still saves them.
     */
    public void updateShooter(int i, Graphics g3) {
        // Decoding example: a stored 45 gives mode 5 and direction 4, while a stored 5 gives mode
        // 5 and direction 0.
        byte mode = (byte)(entities[i][3] % 10); //Rightmost digit
        byte direction = (byte)(entities[i][3] / 10); //Digits left of the rightmost one
        short frame = entities[i][4];
        // Current x is the base plus the patrol offset; y is shifted up by contactOffsetY for collision
        // tests.
        int worldPositionX = entities[i][1] + entities[i][6];
        int worldPositionY = entities[i][2] - Level.contactOffsetY;
        int offset = entities[i][5];
        short tick = entities[i][12];
        switch(mode) {
            case 0: {
                // Every fifth tick, direction 0 raises the offset by 4 and direction 4 lowers it.
                // The frame cycles 67, 68, 69, 70, and from 70 or higher back to 67.
                if(tick % 5 == 0) {
                    if(direction == 0) entities[i][6] += 4;
                    else entities[i][6] -= 4;
                    frame = (frame >= shooterFrames[mode][(shooterFrames[mode].length - 1)]) ? (short)shooterFrames[mode][0] :  (short)(frame + 1);
                }
                // The player is inside the patrol span (strictly between base x and base plus
                // width) and on the same floor, with player y minus 4 equal to entity y. The
                // entity then turns toward the player or starts an attack.
                if(GameScreen.posX + PlayerController.offsetX > entities[i][1] && GameScreen.posX + PlayerController.offsetX < entities[i][1] + offset && GameScreen.posY + PlayerController.offsetY - 4 == entities[i][2]) {
                    // The 80-pixel checks come first, so the 90-pixel attack branches fire only
                    // when the player is 80 to just under 90 pixels away. Example: entity at 200
                    // and player at 115. The test 120 < 115 fails, the right-side check fails,
                    // then 110 < 115 < 200 attacks if column 11 is 3 and the entity lies within
                    // the 176-pixel view starting at posX.
                    if(entities[i][1] + entities[i][6] - 80 < GameScreen.posX + PlayerController.offsetX && entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX) {
                        direction = 4;
                    } else if(entities[i][1] + entities[i][6] + 80 > GameScreen.posX + PlayerController.offsetX && entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX) {
                        direction = 0;
                    } else if(entities[i][1] + entities[i][6] - 90 < GameScreen.posX + PlayerController.offsetX && entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX && entities[i][11] == 3 && entities[i][1] + entities[i][6] > GameScreen.posX && entities[i][1] + entities[i][6] < GameScreen.posX + 176) {
                        direction = 4;
                        mode = 5;
                        tick = 1;
                        Level.animFrame = 0;
                        frame = (short)shooterFrames[mode][Level.animFrame];
                    } else if(entities[i][1] + entities[i][6] + 90 > GameScreen.posX + PlayerController.offsetX && entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX && entities[i][11] == 3 && entities[i][1] + entities[i][6] > GameScreen.posX && entities[i][1] + entities[i][6] < GameScreen.posX + 176) {
                        direction = 0;
                        mode = 5;
                        tick = 1;
                        Level.animFrame = 0;
                        frame = (short)shooterFrames[mode][Level.animFrame];
                    } else if(entities[i][6] > offset) {
                        direction = 4;
                    } else if(entities[i][6] < 0) {
                        direction = 0;
                    }
                } else if(entities[i][1] + entities[i][6] - 90 < GameScreen.posX + PlayerController.offsetX && entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX && entities[i][11] == 3 && direction == 4 && GameScreen.posY + PlayerController.offsetY - 4 == entities[i][2] && entities[i][1] + entities[i][6] > GameScreen.posX && entities[i][1] + entities[i][6] < GameScreen.posX + 176) {
                    mode = 5;
                    tick = 1;
                    Level.animFrame = 0;
                    frame = (short)shooterFrames[mode][Level.animFrame];
                } else if(entities[i][1] + entities[i][6] + 90 > GameScreen.posX + PlayerController.offsetX && entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX && entities[i][11] == 3 && direction == 0 && GameScreen.posY + PlayerController.offsetY - 4 == entities[i][2] && entities[i][1] + entities[i][6] > GameScreen.posX && entities[i][1] + entities[i][6] < GameScreen.posX + 176) {
                    mode = 5;
                    tick = 1;
                    Level.animFrame = 0;
                    frame = (short)shooterFrames[mode][Level.animFrame];
                } else if(entities[i][6] > offset) {
                    direction = 4;
                } else if(entities[i][6] < 0) {
                    direction = 0;
                }
                // Contact counts only when the game's test returns 1 and the vertical gap is under
                // 25.
                if(game.collides(entities[i][1] + entities[i][6], worldPositionY, entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1 && Math.abs(GameScreen.posY + PlayerController.offsetY - entities[i][2]) < 25) {
                    // Contact moves the player from state 14 into state 17 and restarts its state
                    // tick.
                    if(PlayerController.state == 14) {
                        PlayerController.state = 17;
                        PlayerController.stateTick = 0;
                    }
                    // Player frames 29, 33 and 37 count as a strike. It lands only if the player
                    // faces the entity: facing 0 with the entity at higher x, or facing 4 with it
                    // at lower x.
                    if(PlayerController.frame == 33 || PlayerController.frame == 37 || PlayerController.frame == 29) {
                        if(PlayerController.facing == 0 && entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX || PlayerController.facing == 4 && entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX) {
                            // Frame 29 adds 2, or 6 in potionActive 1, and frames 33 and 37 add 1, or
                            // 2 in potionActive 1. So six strikes on frame 33, or three on frame 29,
                            // reach the count of 6 that mode 1 checks.
                            if(mode != 1) {
                                mode = 1;
                                tick = 1;
                                if(PlayerController.frame != 33 && PlayerController.frame != 37) {
                                    if(this.potionActive == 1) {
                                        entities[i][7] += 6;
                                    } else {
                                        entities[i][7] += 2;
                                    }
                                } else if(this.potionActive == 1) {
                                    entities[i][7] += 2;
                                } else {
                                    entities[i][7]++;
                                }
                            }
                        }
                    } else if(mode != 4) {
                        if(GameScreen.posX + PlayerController.offsetX < entities[i][1] + entities[i][6]) {
                            direction = 4;
                        } else {
                            direction = 0;
                        }
                        if(PlayerController.state == 2 || PlayerController.state == 3) {
                            frame = (short)shooterFrames[3][0];
                        } else {
                            frame = (short)shooterFrames[4][0];
                        }
                        mode = 4;
                        tick = 1;
                    }
                }
                break;
            }
            // Hit reaction: on a tick that is a multiple of 4 the entity falls back to mode 7. A
            // projectile still in state 0 is cleared and made ready again.
            case 1: {
                if(tick % 4 == 0) mode = 7;
                if(entities[i][11] == 0) {
                    entities[i][11] = 3;
                    entities[i][9] = 0;
                    entities[i][10] = 0;
                }
                // Six or more hits start the death sequence. The player's state becomes 101 or 100
                // by game.selectedAbility and stays unchanged for any other value.
                if(entities[i][7] >= 6 && mode != 2) {
                    mode = 2;
                    PlayerController.stateTick = 0;
                    if(((GameScreen)game).selectedAbility == 1) {
                        PlayerController.state = 101;
                    } else if(((GameScreen)game).selectedAbility == 0) {
                        PlayerController.state = 100;
                    }
                    Level.animFrame = 0;
                    tick = 1;
                    break;
                }
                break;
            }
            // Death sequence timed by tick: frame 67 before tick 8, 86 from 8 to 14 with sound 3
            // at tick 9 when music is on, and 88 from 15 to 17. From tick 18 the entity is
            // finished.
            case 2: {
                if(entities[i][11] == 0) {
                    entities[i][11] = 3;
                    entities[i][9] = 0;
                    entities[i][10] = 0;
                }
                if(tick < 8) {
                    frame = (short)shooterFrames[mode][0];
                } else if(tick < 12) {
                    if(tick == 9 && game.soundEnabled == 1) game.soundManager.playAsync(3);
                    // A projectile flagged 129 is reset to ready with a cleared position.
                    if(entities[i][8] == 129) {
                        entities[i][11] = 3;
                        entities[i][9] = 0;
                        entities[i][10] = 0;
                    }
                    frame = (short)shooterFrames[mode][1];
                } else if(tick < 15) {
                    frame = (short)shooterFrames[mode][2];
                } else if(tick < 18) {
                    frame = (short)shooterFrames[mode][3];
                } else {
                    // Mode 6 has no case here, so later calls write the state back unchanged and
                    // never award the 30 points again.
                    mode = 6;
                    game.killBonus += 30;
                    PlayerController.hidden = 0;
                    entities[i][0] = 555; //Sentinel value marking the entity as done
                }
                break;
            }
            // Every 15 ticks, while the player is in state 2 or 3, the shared index moves to 72
            // and stops at the end of that list. Otherwise the frame alternates between 73 and 74.
            case 4: {
                if(tick % 15 == 0) {
                    if(PlayerController.state == 2 || PlayerController.state == 3) {
                        if(Level.animFrame < shooterFrames[(mode - 1)].length - 1) {
                            Level.animFrame++;
                            frame = (short)shooterFrames[(mode - 1)][Level.animFrame];
                        }
                    } else {
                        frame = (frame >= shooterFrames[mode][(shooterFrames[mode].length - 1)]) ? (short)shooterFrames[mode][0] :  (short)(frame + 1);
                    }
                }
                if(game.collides(worldPositionX, worldPositionY, entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1) {
                    if(PlayerController.state == 14) {
                        PlayerController.state = 17;
                        PlayerController.stateTick = 0;
                    }
                    // Same strike test as in mode 0, except the hit also resets the frame to 67.
                    if(PlayerController.frame == 37 || PlayerController.frame == 33 || PlayerController.frame == 29) {
                        if(PlayerController.facing == 0 && entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX || PlayerController.facing == 4 && entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX) {
                            if(mode != 1) {
                                tick = 1;
                                mode = 1;
                                frame = (short)shooterFrames[mode][0];
                                if(PlayerController.frame != 33 && PlayerController.frame != 37) {
                                    if(this.potionActive == 1) {
                                        entities[i][7] += 6;
                                    } else {
                                        entities[i][7] += 2;
                                    }
                                } else if(this.potionActive == 1) {
                                    entities[i][7] += 2;
                                } else {
                                    entities[i][7]++;
                                }
                            }
                        }
                    } else if(entities[i][4] == 74 || entities[i][4] == 72) {
                        if(PlayerController.state != 42 && PlayerController.state != 27 && this.playerHeld != 1) {
                            this.turnPlayerToward(worldPositionX);
                            this.takeDamage((byte)15);
                        }
                        if(tick % 5 == 0) {
                            mode = 7;
                            frame = (short)shooterFrames[mode][0];
                            tick = 1;
                        }
                    }
                } else if(entities[i][4] == 74 || entities[i][4] == 72) {
                    if(tick % 5 == 0) {
                        mode = 7;
                        frame = (short)shooterFrames[mode][0];
                        tick = 1;
                    }
                } else if(entities[i][4] == 74 || entities[i][4] == 72) {
                    if(tick % 5 == 0) {
                        mode = 4;
                        frame = (short)shooterFrames[mode][0];
                        tick = 1;
                    }
                }
                break;
            }
            // Throw sequence: every 15 ticks the shared index steps through 70, 73 and 74, then
            // resets and ends in mode 7. The tick returns to 0 at each step.
            case 5: {
                if(this.playerHeld == 1) {
                    mode = 0;
                }
                if(tick % 15 == 0) {
                    if(Level.animFrame < shooterFrames[5].length - 1) {
                        Level.animFrame++;
                        frame = (short)shooterFrames[5][Level.animFrame];
                    } else {
                        Level.animFrame = 0;
                        int animationDone = 1;
                        mode = 7;
                        frame = (short)shooterFrames[mode][0];
                    }
                    tick = 0;
                    // Frame 73 holds the projectile (state 0) near the entity. Frame 74 releases
                    // it once, 17 pixels to the facing side and 8 above the entity's y, with state
                    // 1 for direction 0 and 2 for direction 4.
                    if(direction == 0) {
                        if(frame == 73) {
                            entities[i][11] = 0;
                            entities[i][8] = 129;
                            entities[i][9] = (short)worldPositionX;
                            entities[i][10] = (short)(entities[i][2] - 5);
                        } else if(frame == 74 && mode != 7 && entities[i][11] == 0) {
                            entities[i][11] = 1;
                            entities[i][8] = 129;
                            entities[i][9] = (short)(worldPositionX + 17);
                            entities[i][10] = (short)(entities[i][2] - 8);
                        }
                    } else {
                        if(frame == 73) {
                            entities[i][11] = 0;
                            entities[i][12] = 4;
                            entities[i][8] = 129;
                            entities[i][9] = (short)worldPositionX;
                            entities[i][10] = (short)(entities[i][2] - 5);
                        } else if(frame == 74 && mode != 7 && entities[i][11] == 0) {
                            entities[i][11] = 2;
                            entities[i][8] = 129;
                            entities[i][9] = (short)(worldPositionX - 17);
                            entities[i][10] = (short)(entities[i][2] - 8);
                        }
                    }
                }
                // After release, the entity leaves mode 5 as soon as the tick reads 2 rather than
                // at the next 15-tick step.
                if(frame == 74 && (entities[i][11] == 1 || entities[i][11] == 2) && tick == 2) {
                    Level.animFrame = 0;
                    mode = 7;
                    frame = (short)shooterFrames[mode][0];
                    tick = 1;
                }
                // Without a striking frame, contact only applies the state 14 to 17 change before
                // leaving.
                if(game.collides(worldPositionX, worldPositionY, entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1) {
                    if(PlayerController.state == 14) {
                        PlayerController.state = 17;
                        PlayerController.stateTick = 0;
                    }
                    if(PlayerController.frame != 37 && PlayerController.frame != 33 && PlayerController.frame != 29) break;
                    if(PlayerController.facing == 0 && entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX || PlayerController.facing == 4 && entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX) {
                        if(mode != 1) {
                            tick = 1;
                            mode = 1;
                            frame = (short)shooterFrames[mode][0];
                            if(PlayerController.frame != 33 && PlayerController.frame != 37) {
                                if(this.potionActive == 1) {
                                    entities[i][7] += 6;
                                } else {
                                    entities[i][7] += 2;
                                }
                            } else if(this.potionActive == 1) {
                                entities[i][7] += 2;
                            } else {
                                entities[i][7]++;
                            }
                        }
                    }
                }
                break;
            }
            // Cool-down: on a multiple of 3 the entity returns to patrol on frame 67. Contact is
            // checked second, so it wins and sends the entity to mode 4 on frame 73.
            case 7: {
                if(tick % 3 == 0) {
                    mode = 0;
                    frame = (short)shooterFrames[mode][0];
                }
                if(game.collides(worldPositionX, worldPositionY, entities[i][4], direction, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1) {
                    mode = 4;
                    frame = (short)shooterFrames[mode][0];
                }
            }
        }
        // Packs the state by joining the digits as text: direction 4 with mode 5 gives "45", which
        // parses to 45, and direction 0 gives "05", which parses to 5. This holds while both
        // values are single digits.
        entities[i][3] = Short.parseShort(direction +"" + mode);
        entities[i][4] = frame;
        // Stores the tick as left by this call; nothing in this method increments it.
        entities[i][12] = tick;
    }

/*
 * Runs the per-tick behaviour of level entities stored as rows of the static entities table, and
 * resets level-wide counters. updateGrabber reads one row's action, facing, frame and timer, and
 * runs a state machine against the player's position and PlayerController's static fields. The
 * states are patrol, being struck, dying, holding the player, shooting and recovering. It then
 * writes the results back into the row. Nearly all state is static, so every instance and every
 * row share animFrame, playerHeld and the arrays. resetFlyerAndGuard needs entities and obstacles already
 * allocated and non-empty.
 */
    /**
     * Set to 1 while an entity holds the player (action 4) and cleared when the hold, a strike or
     * a death ends.
     */
    public static byte activeCount = 0;

    // Entity row layout: [3] holds facing * 10 + action, [4] the sprite frame, [12] the action timer.
    public void updateGrabber(int index, Graphics graphics) {
        short frame = entities[index][4];
        byte action = (byte) (entities[index][3] % 10);
        byte facing = (byte) (entities[index][3] / 10);
        short range = entities[index][5];
        // This method only resets the timer to 1 and never advances it; the modulo tests below
        // assume it grows between calls.
        short timer = entities[index][12];
        switch (action) {
            case 0:
                // Every fifth tick the patrol offset in column 6 moves 4 units, up for facing 0
                // and down for facing 4.
                if (timer % 5 == 0) {
                    entities[index][6] += facing == 0 ? 4 : -4;
                    // Cycles through row 0: 80, 81, 82, 83, then back to 80. Any frame at or above
                    // 83 also wraps to 80.
                    frame = frame >= grabberFrames[action][grabberFrames[action].length - 1] ? (short) grabberFrames[action][0] : (short) (frame + 1);
                }
                // Holds when the player's x lies strictly inside the patrol span [column 1, column
                // 1 + range] and the player's y minus 4 equals the entity's row y.
                if (this.game.posX + PlayerController.offsetX > entities[index][1]
                        && this.game.posX + PlayerController.offsetX < entities[index][1] + range
                        && this.game.posY + PlayerController.offsetY - 4 == entities[index][2]) {
                    // The entity's x is column 1 plus the offset in column 6. A player within 40
                    // units on either side makes the entity turn toward them.
                    if (entities[index][1] + entities[index][6] - 40 < this.game.posX + PlayerController.offsetX
                            && entities[index][1] + entities[index][6] > this.game.posX + PlayerController.offsetX) {
                        facing = 4;
                    } else if (entities[index][1] + entities[index][6] + 40 > this.game.posX + PlayerController.offsetX
                            && entities[index][1] + entities[index][6] < this.game.posX + PlayerController.offsetX) {
                        facing = 0;
                    } else if (entities[index][1] + entities[index][6] - 90 < this.game.posX + PlayerController.offsetX
                            && entities[index][1] + entities[index][6] > this.game.posX + PlayerController.offsetX
                            && entities[index][11] == 3
                            && entities[index][1] + entities[index][6] > this.game.posX
                            && entities[index][1] + entities[index][6] < this.game.posX + 176
                            && frame == 83) {
                        facing = 4;
                        action = 5;
                        timer = 1;
                    } else if (entities[index][1] + entities[index][6] + 90 > this.game.posX + PlayerController.offsetX
                            && entities[index][1] + entities[index][6] < this.game.posX + PlayerController.offsetX
                            && entities[index][11] == 3
                            && entities[index][1] + entities[index][6] > this.game.posX
                            && entities[index][1] + entities[index][6] < this.game.posX + 176
                            && frame == 83) {
                        facing = 0;
                        action = 5;
                        timer = 1;
                    } else if (entities[index][6] > range) {
                        facing = 4;
                    } else if (entities[index][6] < 0) {
                        facing = 0;
                    }
                } else if (entities[index][1] + entities[index][6] - 90 < this.game.posX + PlayerController.offsetX
                        && entities[index][1] + entities[index][6] > this.game.posX + PlayerController.offsetX
                        && entities[index][11] == 3
                        && facing == 4
                        && this.game.posY + PlayerController.offsetY - 4 == entities[index][2]
                        && entities[index][1] + entities[index][6] > this.game.posX
                        && entities[index][1] + entities[index][6] < this.game.posX + 176
                        && frame == 83) {
                    action = 5;
                    timer = 1;
                } else if (entities[index][1] + entities[index][6] + 90 > this.game.posX + PlayerController.offsetX
                        && entities[index][1] + entities[index][6] < this.game.posX + PlayerController.offsetX
                        && entities[index][11] == 3
                        && facing == 0
                        && this.game.posY + PlayerController.offsetY - 4 == entities[index][2]
                        && entities[index][1] + entities[index][6] > this.game.posX
                        && entities[index][1] + entities[index][6] < this.game.posX + 176
                        && frame == 83) {
                    action = 5;
                    timer = 1;
                } else if (entities[index][6] > range) {
                    facing = 4;
                } else if (entities[index][6] < 0) {
                    facing = 0;
                }
                // When the player's frame is not 33, 37 or 29, the entity can seize the player.
                // Column 11 is checked instead with the final argument 7, and the vertical gap
                // must be under 25.
                if (this.game.player.frame != 33 && this.game.player.frame != 37 && this.game.player.frame != 29) {
                    if (this.game.collides(entities[index][1] + entities[index][6], entities[index][2] - contactOffsetY, entities[index][4], facing, this.game.posX + PlayerController.offsetX, this.game.posY + PlayerController.offsetY, this.game.player.frame, PlayerController.facing, 7) == 1
                            && Math.abs(this.game.posY + PlayerController.offsetY - entities[index][2]) < 25) {
                        if (PlayerController.state == 14) {
                            PlayerController.state = 17;
                            PlayerController.stateTick = 0;
                        }
                        // A grab starts only once. If the collision repeats while action is
                        // already 4, the hold state is left untouched.
                        if (action != 4) {
                            if (this.game.posX + PlayerController.offsetX < entities[index][1] + entities[index][6]) {
                                facing = 4;
                            } else {
                                facing = 0;
                            }
                            // Frame 84 is the first entry of row 4. The player state is forced to
                            // 0 and hidden is set, so the player is taken over for the hold.
                            frame = (short) grabberFrames[4][0];
                            PlayerController.state = 0;
                            PlayerController.hidden = 1;
                            action = 4;
                            timer = 1;
                            playerHeld = 1;
                            break;
                        }
                    } else {
                        // With no contact, the hidden and playerHeld flags are cleared every tick, even
                        // if a previous entity set them.
                        PlayerController.hidden = 0;
                        playerHeld = 0;
                        break;
                    }
                } else if (PlayerController.facing == 0 && entities[index][1] + entities[index][6] > this.game.posX + PlayerController.offsetX || PlayerController.facing == 4 && entities[index][1] + entities[index][6] < this.game.posX + PlayerController.offsetX) {
                    // The player hits the entity while facing it
                    if (this.game.collides(entities[index][1] + entities[index][6], entities[index][2] - contactOffsetY, entities[index][4], facing, this.game.posX + PlayerController.offsetX, this.game.posY + PlayerController.offsetY, this.game.player.frame, PlayerController.facing, 0) == 1 && action != 1) {
                        // Column 7 accumulates damage. Frames 33 and 37 add 1, or 2 in potionActive
                        // 1; frame 29 adds 2, or 6 in potionActive 1. For example, one frame-29
                        // strike in potionActive 1 takes column 7 from 0 to 6, which reaches case 1's
                        // threshold at once.
                        action = 1;
                        timer = 1;
                        if (this.game.player.frame == 33 || this.game.player.frame == 37) {
                            if (potionActive == 1) {
                                entities[index][7] += 2;
                            } else {
                                entities[index][7]++;
                            }
                        } else if (potionActive == 1) {
                            entities[index][7] += 6;
                        } else {
                            entities[index][7] += 2;
                        }
                    }
                }
                break;
            case 1:
                // Four ticks after a strike, the entity either starts recovering (action 7) or,
                // with column 7 at 6 or more, starts dying.
                if (timer % 4 == 0) {
                    action = 7;
                    if (entities[index][7] >= 6 && action != 2) {
                        action = 2;
                        PlayerController.stateTick = 0;
                        // selectedAbility 1 gives player state 101 and 0 gives state 100. Any other
                        // value leaves the player state unchanged.
                        if (this.game.selectedAbility == 1) {
                            PlayerController.state = 101;
                        } else if (this.game.selectedAbility == 0) {
                            PlayerController.state = 100;
                        }

                        animFrame = 0;
                        timer = 1;
                        PlayerController.hidden = 0;
                    }
                    playerHeld = 0;
                }
                break;
            case 2:
                // Timer bands pick frames from row 2: below 8 frame 80, 8 to 11 frame 86, 12 to 14
                // frame 86, 15 to 17 frame 88. Sound 3 plays once at timer 9 when music is on.
                if (timer < 8) {
                    frame = (short) grabberFrames[action][0];
                } else if (timer < 12) {
                    if (timer == 9 && this.game.soundEnabled == 1) {
                        this.game.soundManager.playAsync(3);
                    }

                    frame = (short) grabberFrames[action][1];
                } else if (timer < 15) {
                    frame = (short) grabberFrames[action][2];
                } else if (timer < 18) {
                    frame = (short) grabberFrames[action][3];
                } else {
                    // At timer 18 or more, action 6 falls into the default case, so the row does
                    // nothing further. The bonus gains 30 and column 0 is set to 555.
                    action = 6;
                    PlayerController.hidden = 0;
                    this.game.killBonus += 30;
                    entities[index][0] = 555;
                }
                PlayerController.hidden = 0;
                playerHeld = 0;
                break;
            default:
                break;
            case 4:
                PlayerController.hidden = 1;
                playerHeld = 1;
                // Every ten ticks, animFrame steps toward the last index of row 4 (84, 85, 80).
                // Starting from 0, tick 10 shows 85 and tick 20 shows 80, which ends the hold.
                if (timer % 10 == 0) {
                    if (animFrame < grabberFrames[action].length - 1) {
                        ++animFrame;
                    }

                    frame = (short) grabberFrames[action][animFrame];
                    if (frame == 80) {
                        // No damage is applied while the player state is 42 or 27, but the hold
                        // still ends and the entity still moves to recovery.
                        if (PlayerController.state != 42 && PlayerController.state != 27) {
                            this.turnPlayerToward(entities[index][1] + entities[index][6]);
                            this.takeDamage((byte) 15);
                        }

                        animFrame = 0;
                        action = 7;
                        frame = (short) grabberFrames[7][0];
                        timer = 1;
                        PlayerController.hidden = 0;
                    }
                }
                break;
            case 5:
                // Recovery wins at every multiple of 15, so the shot at timer 2 fires once per
                // shooting action.
                if (timer % 15 == 0) {
                    animFrame = 0;
                    action = 7;
                    frame = (short) grabberFrames[7][0];
                    timer = 1;
                } else if (timer == 2) {
                    // Launch a projectile in the facing direction
                    if (facing == 0) {
                        // The projectile gets direction code 1 or 2 in column 11, the value 121 in
                        // column 8, and a start point 17 units in front of the entity and 5 above
                        // it in columns 9 and 10.
                        entities[index][11] = 1;
                        entities[index][8] = 121;
                        entities[index][9] = (short) (entities[index][1] + entities[index][6] + 17);
                        entities[index][10] = (short) (entities[index][2] - 5);
                    } else {
                        entities[index][11] = 2;
                        entities[index][8] = 121;
                        entities[index][9] = (short) (entities[index][1] + entities[index][6] - 17);
                        entities[index][10] = (short) (entities[index][2] - 5);
                    }
                }
                break;
            case 7:
                playerHeld = 0;
                // After ten ticks of recovery, the entity goes back to patrol at frame 80.
                if (timer % 10 == 0) {
                    action = 0;
                    frame = (short) grabberFrames[0][0];
                }
        }

        // Concatenating the two digits gives facing * 10 + action, because facing is only ever 0
        // or 4. For example, facing 4 and action 5 gives "45", which is 45; facing 0 and action 7
        // gives "07", which is 7.
        entities[index][3] = Short.parseShort("" + facing + action);
        entities[index][4] = frame;
        entities[index][12] = timer;
    }

    public void resetFlyerAndGuard() {
        // These are new zero-filled arrays, so code still holding the old array objects keeps the
        // old counts.
        partStates = new byte[]{0, 0, 0, 0, 0, 0};
        partFlips = new byte[]{0, 0, 0, 0, 0, 0};
        partHits = new byte[]{0, 0, 0, 0, 0, 0};
        // The last row of each table is overwritten with a fixed starting row. Throws if either
        // table is null or empty.
        obstacles[obstacles.length - 1] = new short[]{10, 2100, 70, 1, 77, 78, 79, 76, 77, 78, 0};
        // Column 3 is 40, which decodes as facing 4 and action 0, so this row restarts patrolling
        // at frame 93 with range 50.
        entities[entities.length - 1] = new short[]{33, 1900, 140, 40, 93, 50, 0, 0, 0, 0, 0};
        partsLeft = 6;
        activeCount = 0;
        counter2 = 0;
        guardMode = 0;
        partSpacing = 15;
        flyerPhase = 0;
        partOffsets = new short[6][2];
    }

/*
 * Runs two scripted enemy types for one arena, each as a per-call state machine over shared static
 * arrays. updateGuard advances one row of entities, whose column 3 packs a direction and a
 * state. updateFlyer advances one row of obstacles through the numbered phase. The two are linked
 * through static fields: phase 4 parks the last entities row under the obstacles row and sets bulletState
 * to 3, which lets a guard fire, and state 1 of updateGuard sends updateFlyer back to phase
 * 6. Both read tick, and several branches reset it to 1 to restart a timed window.
 */
	
	/**
	 * Slot index 0 to 5 that phases 8 and 9 act on, chosen when phase 7 ends.
	 */
	public static byte activePart;
	
	/**
	 * Sub-step of phase 8's chase: 0 approaches, 1 rises, 2 backs off sideways.
	 */
	public static byte chaseStep;
	
	public static short activePartX;
	
	/**
	 * Columns used: 1 plus the offset in 6 gives x, 2 is y, 4 frame, 5 maxOffset, 7 compared with
	 * 8, 8 counted up, 9 patrol direction, 10 animation cycles. Local copies are written back at
	 * the end for every state, including states with no case.
	 */
	public void updateGuard(int index)
	{
		short frame = entities[index][4];
		// entities[index][3] holds the direction as tens digit and the state as units digit
		byte state = (byte) (entities[index][3] % 10);
		// Direction is 0 or 4, so for example 43 gives direction 4 and state 3.
		byte direction = (byte) (entities[index][3] / 10);
		
		short maxOffset = entities[index][5];
		
		switch(state)
		{
			case 0:
				try
				{
					// Movement and animation run only on every sixth tick; the facing update below
					// runs on every call.
					if(tick % 6 == 0)
					{
						guardStepReached = 1;
						if(game.posX + game.player.offsetX > 1825 && game.posX + game.player.offsetX < 1970)
						{
							guardStepReached = 2;
							int enemyPos = entities[index][1] + entities[index][6];
							
							// Within 10 pixels of the player the guard holds still unless the
							// player state is 42; otherwise it moves 4 pixels in its direction.
							if(Math.abs(enemyPos - (game.posX + game.player.offsetX)) <= 10)
							{
								if(game.player.state == 42)
								{
									entities[index][6] += direction == 0 ? 4 : -4;
								}
							}
							else
							{
								entities[index][6] += direction == 0 ? 4 : -4;
							}
							
							guardStepReached = 3;
							
							// The frame cycles 93, 94, 95 and back to 93, and each wrap adds one
							// to column 10.
							if(frame < 95)
							{
								frame++;
							}
							else
							{
								entities[index][10]++;
								guardStepReached = 4;
								frame = 93;
								
								// Once two cycles have passed while bulletState is 3, and only if x lies
								// within 176 pixels right of posX, the guard enters state 5. It
								// sets a start point 17 pixels ahead at y minus 5; for example, x
								// 1900 facing right gives bulletX 1917.
								if(bulletState == 3 && entities[index][10] >= 2)
								{
									int enemyX = entities[index][1] + entities[index][6];
									
									if(enemyX > game.posX && enemyX < game.posX + 176)
									{
										entities[index][10] = 0;
										
										state = 5;
										frame = 75;
										
										if(direction == 0)
										{
											bulletState = 1;
											bulletFrame = 1 + 120;
											bulletX = (short) (enemyX + 17);
											bulletY = (short) (entities[index][2] - 5);
										}
										else
										{
											bulletState = 2;
											bulletFrame = 1 + 120;
											bulletX = (short) (enemyX - 17);
											bulletY = (short) (entities[index][2] - 5);
										}
									}
								}
							}
						}
						else if(game.posX + game.player.offsetX > 1970)
						{
							guardStepReached = 6;
							if(game.posX + game.player.offsetX > entities[index][1] + entities[index][6])
							{
								direction = 0;
							}
							else
							{
								direction = 4;
							}
							guardStepReached = 7;
							guardStepReached = 8;
							
							if(entities[index][9] == 0)
							{
								if(Math.abs((entities[index][1] + entities[index][6]) - (game.posX + game.player.offsetX)) > 10)
								{
									entities[index][6] += 4;
								}
								else
								{
									entities[index][9] = 1;
								}
							}
							else if(entities[index][9] == 1)
							{
								entities[index][6] -= 4;
							}
							
							if(entities[index][1] + entities[index][6] > 2020)
							{
								entities[index][9] = 1;
							}
							else if(entities[index][1] + entities[index][6] < 1970)
							{
								entities[index][9] = 0;
							}
							
							guardStepReached = 9;
							
							guardStepReached = 10;
							
							if(frame < 95)
							{
								frame++;
							}
							else
							{
								entities[index][10]++;
								frame = 93;
								
								// This branch fires only on exactly two cycles, not two or more.
								if(bulletState == 3 && entities[index][10] == 2)
								{
									int enemyX = entities[index][1] + entities[index][6];
									
									if(enemyX > game.posX && enemyX < game.posX + 176)
									{
										entities[index][10] = 0;
										
										state = 5;
										frame = 75;
										
										if(direction == 0)
										{
											bulletState = 1;
											bulletFrame = 1 + 120;
											bulletX = (short) (enemyX + 17);
											bulletY = (short) (entities[index][2] - 5);
										}
										else
										{
											bulletState = 2;
											bulletFrame = 1 + 120;
											bulletX = (short) (enemyX - 17);
											bulletY = (short) (entities[index][2] - 5);
										}
									}
								}
							}
						}
						else
						{
							// With the player left of 1825 the guard patrols, turning left above
							// 2000 and turning right when x minus maxOffset falls below 1825.
							guardStepReached = 12;
							if(entities[index][1] + entities[index][6] > 2000)
							{
								direction = 4;
							}
							else if(entities[index][1] + entities[index][6] - maxOffset < 1825)
							{
								direction = 0;
							}
							
							guardStepReached = 13;
							
							entities[index][6] += direction == 0 ? 4 : -4;
							
							if(frame < 95)
							{
								frame++;
							}
							else
							{
								frame = 93;
							}
							
							guardStepReached = 14;
						}
					}
					
					// face towards the player
					if(game.posX + game.player.offsetX > 1825 && game.posX + game.player.offsetX < 1970)
					{
						if(game.posX + game.player.offsetX < entities[index][1] + entities[index][6])
						{
							direction = 4;
						}
						else
						{
							direction = 0;
						}
					}
					else if(game.posX + game.player.offsetX > 1970)
					{
						if(game.posX + game.player.offsetX > entities[index][1] + entities[index][6])
						{
							direction = 0;
						}
						else
						{
							direction = 4;
						}
					}
					else if(entities[index][1] + entities[index][6] > 2000)
					{
						direction = 4;
					}
					else if(entities[index][1] + entities[index][6] - maxOffset < 1825)
					{
						direction = 0;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// A count of two or more is cleared while a shot is set, so the next shot needs
				// two fresh cycles.
				if(entities[index][10] >= 2 && (bulletState == 1 || bulletState == 2))
				{
					entities[index][10] = 0;
				}
			break;
			
			case 2:
				try
				{
					// Frame 86 is shown up to tick 2, with clip 1 played at tick 2 when music is
					// on, then frame 88 up to tick 8. After that the guard enters state 6 and
					// the player state resets to 0.
					if(tick < 3)
					{
						frame = 86;
						
						if(game.soundEnabled == 1 && tick == 2)
						{
							game.soundManager.playAsync(1);
						}
					}
					else if(tick < 6)
					{
						frame = 88;
					}
					else if(tick < 9)
					{
						frame = 88;
					}
					else
					{
						state = 6;
						game.player.state = 0;
					}
				}
				catch(Exception ex)
				{
					
				}
			break;
			
			case 5:
				// The first sixth tick turns frame 75 into 60 and sets bulletState 1 or 2 unless it is
				// already set; the next returns to state 0 at frame 93 with the cycle count
				// cleared.
				if(tick % 6 == 0)
				{
					if(frame == 75)
					{
						frame = 60;
						
						if(direction == 0 && bulletState != 1)
						{
							bulletState = 1;
							bulletFrame = 1 + 120;
							bulletX = (short) (entities[index][1] + entities[index][6] + 17);
							bulletY = (short) (entities[index][2] - 5);
						}
						else if(direction == 4 && bulletState != 2)
						{
							bulletState = 2;
							bulletFrame = 1 + 120;
							bulletX = (short) (entities[index][1] + entities[index][6] - 17);
							bulletY = (short) (entities[index][2] - 5);
						}
					}
					else if(frame == 60)
					{
						state = 0;
						frame = 93;
						entities[index][10] = 0;
					}
				}
			break;
			
			case 7:
				try
				{
					// Resumes state 0 with one cycle already counted, so only one more wrap is
					// needed before firing.
					if(tick % 5 == 0)
					{
						entities[index][10] = 1;
						
						frame = 93;
						state = 0;
						tick = 1;
					}
				}
				catch(Exception ex)
				{
					
				}
			break;
			
			case 1:
				try
				{
					// Column 7 reaching 8 ends a round. With partsLeft above 2, updateFlyer
					// restarts at phase 6 and the last obstacles row moves to the last guard's x.
					// With partsLeft exactly 2, the guard enters state 2 and 200 bonus points are
					// added.
					if(entities[index][7] >= 8 && partsLeft > 2)
					{
						tick = 1;
						guardMode = 1;
						flyerPhase = 6;
						
						frame = 93;
						state = 0;
						
						obstacles[obstacles.length - 1][1] = (short) (entities[entities.length - 1][1] + entities[entities.length - 1][6]);
						counter2 = 0;
						
						entities[index][7] = 0;
						entities[index][8]++;
					}
					else if(entities[index][7] >= 8 && partsLeft == 2)
					{
						state = 2;
						tick = 1;
						game.killBonus += 200;
					}
					
					// The state != 2 check keeps this reset from cancelling the sequence just
					// started.
					if(tick % 5 == 0 && state != 2)
					{
						frame = 93;
						state = 0;
						tick = 1;
					}
				}
				catch(Exception ex)
				{
					
				}
			break;
		}
		
		// Repacks as the direction digit followed by the state digit: direction 0 with state 5
		// gives "05", which parses to 5, and direction 4 gives 45, matching the division and
		// modulo at the top.
		entities[index][3] = Short.parseShort("" + direction + state);
		entities[index][4] = frame;
		
		entities[index][5] = maxOffset;
	}
	
	/**
	 * Phases 0 to 4 bring the enemy in, 4 and 6 hold a timed display, 7 rises and picks a slot,
	 * and 8 and 9 move that slot.
	 */
	public void updateFlyer(int index)
	{
		switch(flyerPhase)
		{
			case 0:
				if(tick % 3 == 0)
				{
					// Slides 6 pixels left on every third tick until x is 1940 or less: for
					// example 1960, 1954, 1948, 1942, 1936, then phase 1.
					if(obstacles[index][1] > 1940)
					{
						obstacles[index][1] -= 6;
						
						partFlips[0] = 4;
						partFlips[1] = 4;
						partFlips[2] = 4;
						partFlips[3] = 4;
						partFlips[4] = 4;
						partFlips[5] = 4;
					}
					else
					{
						flyerPhase = 1;
					}
				}
			break;
			
			case 1:
				// Picks the descent by the player's side: phase 3 if the player is left of 1880,
				// otherwise phase 2.
				if(game.posX + game.player.offsetX < 1880)
				{
					flyerPhase = 3;
				}
				else
				{
					flyerPhase = 2;
				}
			break;
			
			case 2:
				aimReset = 1;
				
				// Descends 6 per call until y reaches 140, then enters phase 4 with tick
				// restarted; meanwhile it steps 10 left, not past 1830, while the player is within
				// 50.
				if(obstacles[index][2] < 140)
				{
					obstacles[index][2] += 6;
				}
				else
				{
					flyerPhase = 4;
					tick = 1;
				}
				
				if(Math.abs(obstacles[index][1] - (game.posX + game.player.offsetX)) < 50)
				{
					if(obstacles[index][1] > 1830)
					{
						obstacles[index][1] -= 10;
					}
				}
			break;
			
			case 3:
				aimReset = 1;
				
				// Same descent as phase 2, but it dodges right and stops at 1970.
				if(obstacles[index][2] < 140)
				{
					obstacles[index][2] += 6;
				}
				else
				{
					flyerPhase = 4;
					tick = 1;
				}
				
				if(Math.abs(obstacles[index][1] - (game.posX + game.player.offsetX)) < 50)
				{
					if(obstacles[index][1] < 1970)
					{
						obstacles[index][1] += 10;
					}
				}
			break;
			
			case 4:
				aimReset = 1;
				
				// Puts the last guard under this row with zero offset, frame 93 and no cycles,
				// and bulletState 3 lets it fire.
				entities[entities.length - 1][1] = obstacles[index][1];
				entities[entities.length - 1][6] = 0;
				entities[entities.length - 1][4] = 93;
				entities[entities.length - 1][10] = 0;
				
				bulletState = 3;
				
				partFlips[0] = 4;
				partFlips[1] = 0;
				partFlips[2] = 4;
				partFlips[3] = 0;
				partFlips[4] = 4;
				partFlips[5] = 0;
				
				// Draw command 123 gets a last argument of 0 for ticks 3 to 5 and 13 to 17, and 4
				// for ticks 7 to 11. Ticks 6, 12 and 18 onward draw nothing, and during 7 to 11
				// the guard is turned to face the player.
				if(tick > 2 && tick < 6)
				{
					game.renderer.addCommand(obstacles[index][1], obstacles[index][2], 123, 1, 0);
				}
				else if(tick > 6 && tick < 12)
				{
					game.renderer.addCommand(obstacles[index][1], obstacles[index][2], 123, 1, 4);
					guardMode = 1;
					
					if(game.posX + game.player.offsetX < obstacles[index][1])
					{
						entities[entities.length - 1][3] = 40;
					}
					else
					{
						entities[entities.length - 1][3] = 0;
					}
				}
				else if(tick > 12 && tick < 18)
				{
					game.renderer.addCommand(obstacles[index][1], obstacles[index][2], 123, 1, 0);
				}
				
				// 16 calls after partSpacing is 15 the phase ends; the first time with 6 partsLeft,
				// it also marks slot 5 with 2.
				if(partSpacing > 0)
				{
					partSpacing--;
				}
				else
				{
					guardMode = 2;
					counter2 = 1;
					flyerPhase = 7;
					
					if(partsLeft == 6)
					{
						partStates[5] = 2;
						partsLeft = 5;
					}
				}
			break;
			
			case 6:
				aimReset = 1;
				
				partFlips[0] = 4;
				partFlips[1] = 0;
				partFlips[2] = 4;
				partFlips[3] = 0;
				partFlips[4] = 4;
				partFlips[5] = 0;
				
				if(game.soundEnabled == 1 && tick == 3)
				{
					game.soundManager.playAsync(0);
				}
				
				if(tick > 2 && tick < 6)
				{
					game.renderer.addCommand(obstacles[index][1], obstacles[index][2], 123, 1, 0);
				}
				else if(tick > 6 && tick < 12)
				{
					game.renderer.addCommand(obstacles[index][1], obstacles[index][2], 123, 1, 4);
					guardMode = 1;
				}
				else if(tick > 12 && tick < 18)
				{
					game.renderer.addCommand(obstacles[index][1], obstacles[index][2], 123, 1, 0);
				}
				
				if(partSpacing < 15)
				{
					partSpacing++;
				}
				else
				{
					guardMode = 0;
					partSpacing = 15;
					flyerPhase = 7;
				}
			break;
			
			case 7:
				aimReset = 0;
				
				partFlips[0] = 4;
				partFlips[1] = 0;
				partFlips[2] = 4;
				partFlips[3] = 0;
				partFlips[4] = 4;
				partFlips[5] = 0;
				
				// Rises 6 per call until y is 70 or less, then picks a slot.
				if(obstacles[index][2] > 70)
				{
					obstacles[index][2] -= 6;
				}
				else
				{
					flyerPhase = 8;
					// pick a random slot, skipping those already marked with 2
					activePart = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt() >>> 1) % 6);
					
					// Steps forward, wrapping from 5 to 0; for example, a draw of 4 with slots 4
					// and 5 marked lands on 0.
					while(partStates[activePart] == 2)
					{
						if(activePart == 5)
						{
							activePart = 0;
						}
						else
						{
							activePart++;
						}
						
						updateActivePartPosition(index);
					}
				}
			break;
			
			case 8:
				aimReset = 0;
				if(tick % 2 == 0)
				{
					updateActivePartPosition(index);
					
					if(partStates[activePart] == 0)
					{
						// Inside 1830 to 2035 the slot chases the player, comparing activePartX
						// with the player's x and activePartY with the player's y.
						if(game.posX + game.player.offsetX > 1830 && game.posX + game.player.offsetX < 2035)
						{
							if(chaseStep == 0)
							{
								if(activePartX < game.posX + game.player.offsetX)
								{
									activePartStepX = 6;
								}
								else
								{
									activePartStepX = -6;
								}
								
								if(activePartY < game.posY + game.player.offsetY - 10)
								{
									activePartStepY = 6;
								}
								else
								{
									activePartStepY = -6;
								}
								
								// When collides reports 1, sub-step 1 starts and the horizontal
								// direction reverses.
								if(game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, activePartX, activePartY - 10, partFlips[activePart], 0, 0) == 1)
								{
									chaseStep = 1;
									
									if(activePartStepX == 6)
									{
										activePartStepX = -6;
									}
									else
									{
										activePartStepX = 6;
									}
								}
							}
							else if(chaseStep == 1)
							{
								// Moves up 6 per step until activePartY is at most 30 above the
								// player's y, then sideways in sub-step 2.
								if(activePartY > game.posY + game.player.offsetY - 30)
								{
									activePartStepY = -6;
								}
								else
								{
									chaseStep = 2;
									activePartStepY = 0;
								}
							}
							else if(chaseStep == 2)
							{
								// Backs off until 50 pixels from the player, to the left if the
								// player is right of 1925 and to the right otherwise, then returns
								// to sub-step 0.
								if(game.posX + game.player.offsetX > 1925)
								{
									if(activePartX > game.posX + game.player.offsetX - 50)
									{
										activePartStepX = -6;
									}
									else
									{
										chaseStep = 0;
									}
								}
								else
								{
									if(activePartX < game.posX + game.player.offsetX + 50)
									{
										activePartStepX = 6;
									}
									else
									{
										chaseStep = 0;
									}
								}
							}
						}
						else
						{
							// Outside the chase range it bounces between 1830 and 2038 and keeps
							// its last activePartStepX in between.
							if(activePartX < 1830)
							{
								activePartStepX = 6;
							}
							else if(activePartX > 2038)
							{
								activePartStepX = -6;
							}
							
							activePartStepY = 0;
						}
						
						// Stores 0 while moving right and 4 otherwise.
						partFlips[activePart] = activePartStepX > 0 ? (byte) 0 : (byte) 4;
						
						if(activePartY < 70)
						{
							activePartY = 70;
						}
						
						partOffsets[activePart][0] += activePartStepX;
						partOffsets[activePart][1] += activePartStepY;
					}
				}
			break;
			
			case 9:
				aimReset = 0;
				if(tick % 2 == 0)
				{
					updateActivePartPosition(index);
					
					if(partStates[activePart] == 0)
					{
						// On even ticks the slot rises 6 and moves 6 away from the player's side,
						// returning to phase 8 at tick 8.
						activePartStepY = -6;
						partOffsets[activePart][1] += activePartStepY;
						
						if(activePartX < game.posX + game.player.offsetX)
						{
							activePartStepX = -6;
						}
						else
						{
							activePartStepX = 6;
						}
						
						partOffsets[activePart][0] += activePartStepX;
					}
					
					if(tick == 8)
					{
						flyerPhase = 8;
					}
				}
			break;
		}
	}

/*
 * Runs the per-frame behaviour of level entities stored as rows in the shared static entities
 * table. Column 3 and up hold timers and phases that each update method reads, advances and writes
 * back for the row given by index. The enemy routines queue sprites through
 * game.renderer.addCommand, then test overlap with game.collides against the player body, the
 * player's shot and projectile, and on some stages a special entity row. A hit pushes the shot or
 * projectile to -100,-100 or costs the player health through reduceHealth. Health loss is halved
 * when potionActive is 1 and never goes below zero, and blocking checks read tile ids from the
 * renderer's tile map.
 */

    /**
     * Writes activePartX and activePartY from columns 1 and 2 of the obstacles row, shifted by an offset
     * built from partSpacing plus partOffsets[activePart]. An activePart outside 0..5 leaves both unchanged.
     * With activePart 1, partSpacing 15 and x 100, activePartX is 100-15-5 = 80 plus partOffsets[1][0].
     */
    public void updateActivePartPosition(int index){
        if(activePart==0){
            activePartX = (short)(obstacles[index][1]+partOffsets[activePart][0]);
            activePartY = (short)(obstacles[index][2]+partOffsets[activePart][1]);
        } else if(activePart==1){
            activePartX = (short)(obstacles[index][1]-partSpacing-5+partOffsets[activePart][0]);
            activePartY = (short)(obstacles[index][2]-partSpacing+partOffsets[activePart][1]);
        } else if(activePart==2){
            activePartX = (short)(obstacles[index][1]-partSpacing+partOffsets[activePart][0]);
            activePartY = (short)(obstacles[index][2]+partSpacing+partOffsets[activePart][1]);
        } else if(activePart==3){
            activePartX = (short)(obstacles[index][1]+partSpacing+5+partOffsets[activePart][0]);
            activePartY = (short)(obstacles[index][2]-partSpacing+partOffsets[activePart][1]);
        } else if(activePart==4){
            activePartX = (short)(obstacles[index][1]+partSpacing+partOffsets[activePart][0]);
            activePartY = (short)(obstacles[index][2]+partSpacing+partOffsets[activePart][1]);
        } else if(activePart==5){
            activePartX = (short)(obstacles[index][1]+partOffsets[activePart][0]);
            // Integer division makes 2*(partSpacing/2) round an odd limit down, so 15 gives 14
            // here.
            activePartY = (short)(obstacles[index][2]-(2*(partSpacing/2))+partOffsets[activePart][1]);
        }
    }

    /**
     * Runs a 77-value cycle held in column 3. Values 36 to 74 are the attack window, which draws
     * sprites 103 and 101 and checks hits; every other value only draws 102.
     */
    public void updateEnemy(int index){
        short
                state = entities[index][3],
                timer;


        if(state>35&&state<75){//attacking
            game.renderer.addCommand(entities[index][1],entities[index][2],103,1,0);
            game.renderer.addCommand(entities[index][1],entities[index][2],101,1,0);
            // A player already in state 42 or 51 takes no damage, so overlap on consecutive frames
            // does not repeat the loss while the player stays in either state.
            if(game.collides(entities[index][1],entities[index][2],101,0,game.posX+game.player.offsetX,game.posY+game.player.offsetY,0,game.player.facing,0)==1&&game.player.state!=42&&game.player.state!=51){
                reduceHealth((byte)20);
                // Players in states 0 to 3, 11, 13 or 14 go to 42 and any other state goes to 51;
                // stateTick restarts either way.
                if(game.player.state!=0&&game.player.state!=2&&game.player.state!=3&&game.player.state!=1&&game.player.state!=11&&game.player.state!=14&&game.player.state!=13){
                    game.player.state = 51;
                    game.player.stateTick = 0;
                } else{
                    game.player.state = 42;
                    game.player.stateTick = 0;
                }
                // Dropping state to 0 makes the step below store 1, restarting the cycle outside
                // the attack window.
                if(game.player.health<=0){
                    state = 0;
                }
            }
            // A shot that overlaps is set to state 3 and parked at -100,-100, away from the enemy.
            if(game.collides(entities[index][1],entities[index][2],101,0,game.player.shotX,game.player.shotY,137,0,0)==1){
                game.player.shotState = 3;
                game.player.shotX = -100;
                game.player.shotY = -100;
            }

            if(game.collides(entities[index][1],entities[index][2],101,0,game.player.projectileX,game.player.projectileY,150,0,0)==1){
                game.player.projectileState = 0;
                game.player.projectileX = -100;
                game.player.projectileY = -100;
            }

           if(game.stage == 3){
               // Any exception here, such as an index past the end when entities has fewer than 25
               // rows, is discarded and the update carries on.
               try {
                   if(game.collides(entities[index][1],entities[index][2],101,0,entities[24][9],entities[24][10],entities[24][8],0,0)==1){
                       entities[24][9] = 3;
                       entities[24][8] = 122;
                   }
               } catch (Exception e){}
           }
        } else{
            game.renderer.addCommand(entities[index][1],entities[index][2],102,1,0);
        }

        // Values 0 to 75 step up by one and 76 wraps to 0, giving the 77-value cycle.
        timer = state>75?(short)0:(short)(state+1);
        entities[index][3] = timer;
    }

    /**
     * Advances the phase in column 3 once every 5 ticks of column 4, cycling 0 to 26. From the
     * phase it derives the hand spread (handSpread) and the head shift (headShift). Phases 0 to 3 open the
     * hands to a spread of 3, and phases 17 to 19 close them to 0 via 19-phase. headShift rises 1 to 3
     * over phases 4 to 6 and falls 2, 1, 0 over phases 14 to 16, holding in between.
     */
    public void animate(int index){
        short
                handSpread = entities[index][5],
                timer = entities[index][4],
                state = entities[index][3],
                headShift = entities[index][6],//used for organizing distance offset;
                range = 5,//range between left and right fingers
                limit = 5*5;//number of frames
        if(timer%5==0){
            state = state>25?(short)0:(short)(state+1);
            if(state<=19){
                if((state<=3||state>=17)&&state<=19){
                    handSpread = (byte)(state>=17?19-state:state);
                }
                if(state >19&&state<limit){
                    handSpread = 0;
                }
                if(state<=19){
                    if(state>=4&&state<=6){
                        headShift = (short)(state-3);
                    } else if(state>=14&&state<=16){
                        headShift = (short)(16-state);
                    }
                }
            }
        }

        //head
        game.renderer.addCommand(entities[index][1]+6-(headShift*2),entities[index][2]+(3*headShift),98+state%2,1,0);

        //hands
        game.renderer.addCommand(entities[index][1]-(handSpread*range),entities[index][2],96,1,0);
        // Each unit of handSpread moves each hand range pixels outward: at handSpread 3 the first hand
        // sits at x-15 and this one at x+24.
        game.renderer.addCommand(entities[index][1]+9+(handSpread*range),entities[index][2],96,1,4);

        // Hits only count while handSpread is 2 or 3, which covers phases 2 to 17.
        if(handSpread>1){
            if(game.collides(entities[index][1],entities[index][2],98+state%2,0,game.posX+game.player.offsetX,game.posY+game.player.offsetY,game.player.frame,game.player.facing,0)==1&&game.player.state!=42&&game.player.state!=27){
                reduceHealth((byte)20);
                // turnPlayerToward turns the player by comparing the player's x with this entity's x.
                turnPlayerToward(entities[index][1]);
                game.player.state = 42;
                game.player.stateTick = 0;
            }
            if(game.collides(entities[index][1],entities[index][2],98+state%2,0,game.player.shotX,game.player.shotY,137,0,0)==1){
                game.player.shotState = 3;
                game.player.shotX = -100;
                game.player.shotY = -100;
            }
            if(game.collides(entities[index][1],entities[index][2],98+state%2,0,game.player.projectileX,game.player.projectileY,150,0,0)==1){
                game.player.projectileState = 0;
                game.player.projectileX = -100;
                game.player.projectileY = -100;
            }
            if(game.stage == 4){
                try {
                    // The last entities row is tested here; any exception from it is discarded.
                    if(game.collides(entities[index][1],entities[index][2],98+state%2,0,entities[entities.length-1][9],entities[entities.length-1][10],entities[entities.length-1][8],0,0)==1){
                        entities[entities.length-1][8] = 130;
                    }
                } catch (Exception e){}
            }
        }

        // Column 4 counts 0 to 101 and wraps; it was read for the %5 test before this step.
        timer = timer>100?(short)0:(short)(timer+1);
        entities[index][3] = state;
        entities[index][4] = timer;
        entities[index][5] = handSpread;
        entities[index][6] = headShift;
    }

    /**
     * While the player is in state 90, a shot in state 0 is moved to state 3 at 0,0. Otherwise a
     * shot with sprite 137 is placed 6 pixels above the player and 10 pixels ahead, with state 1
     * when facing is 0 and state 2 for any other facing.
     */
    public void updateState(){
        if(game.player.state==90){
            if(game.player.shotState==0){
                game.player.shotState = 3;
                game.player.shotY = game.player.shotX = 0;
            } else if(game.player.shotSprite==137){
                if(game.player.facing==0){
                    game.player.shotY = (short)(game.posY+game.player.offsetY-6);
                    game.player.shotX = (short)(game.posX+game.player.offsetX+10);
                    game.player.shotState = 1;
                } else{
                    game.player.shotY = (short)(game.posY+game.player.offsetY-6);
                    game.player.shotX = (short)(game.posX+game.player.offsetX-10);
                    game.player.shotState = 2;
                }
            }
        }
    }

    /**
     * Applies the same loss as reduceHealth, but runs the shot update first and always sets the
     * player to state 42 with stateTick 0 afterwards. In potionActive 1, integer halving turns 25
     * into 12.
     */
    public void takeDamage(byte amount){
        updateState();
        if(potionActive==1){
            game.player.health-=amount/2;
        } else{
            game.player.health-=amount;
        }
        if(game.player.health<=0){
            game.player.health = 0;
        }
        game.player.state = 42;
        game.player.stateTick = 0;
    }

    /**
     * Subtracts amount, or amount/2 in potionActive 1 (20 becomes 10), and floors health at 0; the
     * player state is left as is.
     */
    public void reduceHealth(byte amount){
        if(potionActive==1){
            game.player.health -= amount/2;
        } else{
            game.player.health-=amount;
        }
        if(game.player.health<=0){
            game.player.health = 0;
        }
    }

    /**
     * Turns a player with facing 0 or 4 to 4 when the player's x is right of the given x, and to 0
     * when it is left; an equal x or any other facing keeps the current value.
     */
    public void turnPlayerToward(int x){
        if((game.posX+game.player.offsetX)>x&&game.player.facing==0){
            game.player.facing = 4;
        } else if ((game.posX+game.player.offsetX)>x&&game.player.facing==4){
            game.player.facing = 4;
        } else if ((game.posX+game.player.offsetX)<x&&game.player.facing==0){
            game.player.facing = 0;
        } else if ((game.posX+game.player.offsetX)<x&&game.player.facing==4){
            game.player.facing = 0;
        }
    }

    /**
     * Steps column 4 once every five calls, using column 5 to pick a statueFrames row; column 3
     * counts 1 to 5, and each step resets it to 1.
     */
    public void advanceStatueFrame(int index){
        short
                timer = entities[index][3],
                frame = entities[index][4],
                sequence = entities[index][5],
                frameTimer;

        if(timer%5==0){
            // Outside row 0 the frame stops once it equals the row's last value, while row 0 keeps
            // rerunning the wrap. For row 1, a frame of 115 goes to 116, then 117, and then stays.
            // Frames move up by one, so they pass through values in number order, not row order.
            if(frame!=statueFrames[sequence][statueFrames[sequence].length-1]||sequence==0){
                frame = frame>=statueFrames[sequence][statueFrames[sequence].length-1]?(short)statueFrames[sequence][0]:(short)(frame+1);
            }
            frameTimer = 1;
        } else{
            frameTimer = (short)(timer+1);
        }
        entities[index][3] = frameTimer;
        entities[index][4] = frame;
        entities[index][5] = sequence;
    }

    /**
     * Cycles column 3 through 0 to 40, with 40 wrapping to 0.
     */
    public void advanceTimer(int index){
        short
                timer = entities[index][3],
                frameTimer = timer>=40?(short)0:(short)(timer+1);
        entities[index][3] = frameTimer;
    }

    /**
     * Checks the tile 20 pixels below the given point; ids 480 to 503 and the five listed ids
     * count as blocking.
     */
    public boolean isBlocked(int posX, int posY, int layer){
        int
                sprite,
                count = 0;

        sprite = getTile(posX, posY+20, layer);
        if((sprite>=480&&sprite<=503)||sprite==420||sprite==437||sprite==438||sprite==441||sprite==442){
            return true;
        } else{
            return false;
        }
    }

    //tile id at a pixel position, kept in the low 12 bits of the map cell
    public short getTile(int posX, int posY, int layer){
        // The cell index is row times mapWidth plus column. With tileSize 16 and mapWidth 100, the
        // point 40,70 reads cell 4*100+2 = 402. An x past the map width spills into the next row.
        return (short)(game.renderer.tiles[posY/game.tileSize*game.renderer.mapWidth+posX/game.tileSize]&0xfff);
    }
}

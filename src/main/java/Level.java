/**
 * Holds per-stage object tables and a set of shared lookup tables and counters. loadStage fills
 * the static entities, enemies2 and enemies arrays for stage numbers 1 to 6, replacing whatever an
 * earlier call left there. Because nearly every field is static, all Level instances and any class
 * reading Level's fields share one copy; only game, stageLayouts, animFrames3, playerX, health,
 * facing and score belong to an instance. The constructor must supply the GameScreen before
 * loadStage runs, since every EnemyGroup built there receives the game field. The remaining arrays
 * are fixed data that this class declares but never reads itself.
 */
public class Level
{
    /**
     * Assigned only by the constructor and passed into every EnemyGroup that loadStage creates, so
     * a null here reaches each of those groups as null.
     */
    public GameScreen game;
    public static byte animFrame = 0;
    /**
     * Jagged table rebuilt by loadStage, one row per object; rows differ in length (7, 8, 9, 11 or
     * 13 values), so a reader must not assume a fixed width.
     */
    public static short[][] entities;
    /**
     * Also rebuilt per stage; in stages 2 to 6 its first row is always {60, 131, 0, 0, 0, 0, 0},
     * while stage 1 puts that same row at index 1.
     */
    public static short[][] enemies2;
    /**
     * Left null after loadStage for stage 6 and for any unmatched id, because only stages 1 to 5
     * assign it.
     */
    public static EnemyGroup[] enemies;
    public static byte counter2 = 0;
    public static byte phase = 0;
    public static byte subPhase = 0;
    public static byte tick = 0;
    /**
     * With tick starting at 0 and this limit at 15, a count up to the limit stays well inside the
     * byte maximum of 127.
     */
    public static byte tickLimit = 15;
    public static byte mode;
    /**
     * Six rows of two shorts, the same count as the six-element counters, ammo and enemyFlags
     * arrays below.
     */
    public static short[][] slotPositions = new short[6][2];
    public static byte slotIndex;
    public static byte slotCount;
    public static short cameraX;
    public static short cameraY;
    /**
     * counters, ammo and enemyFlags each hold six entries, matching slotTotal's starting value of
     * 6; indexes 0 to 5 are the only valid ones.
     */
    public static byte[] counters = new byte[]{0, 0, 0, 0, 0, 0};
    public static byte[] ammo = new byte[]{0, 0, 0, 0, 0, 0};
    public static byte[] enemyFlags = new byte[]{0, 0, 0, 0, 0, 0};
    public static byte aimReset = 0;
    public static byte counter;
    public static byte prevCounter;
    /**
     * Starts at 6, the length of slotPositions and the three per-slot byte arrays above.
     */
    public static byte slotTotal = 6;
    public static byte kind = 0;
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
    public int[][][] stageLayouts = new int[][][]{{new int[5]}, {new int[5]}, {new int[5]},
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
     * Four entries that alternate between two values, so index 0 equals index 2 and index 1 equals
     * index 3.
     */
    public static byte[] frames = new byte[]{121, 122, 121, 122};
    /**
     * Six rows of nine shorts; every row starts with -1 and most are padded at the end with -1,
     * except row 4, which uses all nine slots.
     */
    public static short[][] tileRules = new short[][]{{-1, 10, 56, 97, 97, -1, -1, -1, -1},
    {-1, 10, 62, 97, 97, 62, -1, -1, -1},
    {-1, 10, 63, 87, 97, 97, -1, -1, -1},
    {-1, 10, 97, 97, 62, 87, -1, -1, -1},
    {-1, 87, 97, 62, 97, 97, 97, 97, 87},
    {-1, 62, 87, 97, 139, -1, -1, -1, -1}};
    public static short[] spawnTimes = new short[]{0, 0, 0, 0};
    /**
     * Per-instance table of seven rows of three bytes, where -1 fills every slot without a value
     * and only rows 3 to 5 hold any non-negative entries.
     */
    public byte[][] animFrames3 = new byte[][]{{-1, -1, -1},
    {-1, -1, -1},
    {-1, -1, -1},
    {7, -1, -1},
    {9, -1, -1},
    {9, 11, 13},
    {-1, -1, -1}};
    /**
     * colorRampA, colorRampB and animFrames2 each have eight rows in the same shape: row 0 holds
     * four values, rows 1 and 7 repeat row 0's first value alone, row 2 ends with 86, 86, 88, and
     * several rows are empty, so a reader must check for length 0.
     */
    public static byte[][] colorRampA = new byte[][]{{89, 90, 91, 92},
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
    public static byte[][] animFrames2 = new byte[][]{{80, 81, 82, 83},
    {80},
    {80, 86, 86, 88},
    new byte[]{},
    {84, 85, 80},
    {82},
    new byte[]{},
    {80}};
    /**
     * Two sequences of lengths 2 and 7; dialogIndex starts at 0, the first row.
     */
    public static byte[][] dialogSeq = new byte[][]{{113, 113},
    {114, 113, 114, 113, 115, 116, 117}};
    public static byte dialogIndex = 0;
    public short playerX = 0;
    public short health = 0;
    /**
     * Starts at 1, the lowest id for which loadStage has data; ids outside 1 to 6 leave the tables
     * null.
     */
    public static byte stageNumber = 1;
    public byte facing;
    public static byte lineHeight = 14;
    public int score = 0;

    /**
     * Replaces the three static stage tables for stageID; ids 1 to 5 set all three, 6 sets only
     * entities and enemies2, and anything else leaves all three null.
     */
    public void loadStage(byte stageID)
    {
        // Dropping the old references first leaves the previous stage's arrays unreachable, so
        // they can be reclaimed before the new ones are allocated.
        entities = null;
        enemies2 = null;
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
                enemies2 = new short[][]{{11, 1870, 175, 8, 0, 0, 0},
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
                enemies2 = new short[][]{{60, 131, 0, 0, 0, 0, 0},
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
                enemies2 = new short[][]{{60, 131, 0, 0, 0, 0, 0},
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
                enemies2 = new short[][]{{60, 131, 0, 0, 0, 0, 0},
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
                // The longest enemies2 table, with twenty-three rows whose first value is 51,
                // ending in an 11-value row whose first value is 10.
                enemies2 = new short[][]{{60, 131, 0, 0, 0, 0, 0},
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
                enemies2 = new short[][]{{60, 131, 0, 0, 0, 0, 0},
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
            // enemies2 null.
            default:
                entities = null;
                enemies2 = null;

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
}

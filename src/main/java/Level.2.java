/*
 * Runs one frame of the level's foreground obstacles. drawFrontObstacles walks the shared enemies2
 * table, where each row holds a type code in field 0, an x in field 1, a y in field 2 and
 * type-specific state after that. For each row near the view it queues sprites through
 * game.renderer.addCommand, tests overlaps with game.collides and writes the row's new state back.
 * Hits change the player's state, health and shots on game.player, and some types switch
 * game.gameMode or game.stage. Almost all state is static, so it persists between frames and is
 * shared by every Level object, and enemy groups are ticked and then updated once the table is
 * done.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds obstacle and enemy state in static fields that drawFrontObstacles reads and rewrites every
 * frame. game must be set before that method runs, since nearly every step goes through it.
 */
public class Level {
    public GameScreen game;
    public static byte status = 0;
    /**
     * drawFrontObstacles only touches the last row, reading fields 9 and 10 as a position and
     * field 8 as a sprite index.
     */
    public static short[][] entities;
    /**
     * Obstacle table walked each frame: field 0 picks the type, fields 1 and 2 are x and y, and
     * later fields hold per-type counters, sprite indices or packed digits. A null table makes
     * drawFrontObstacles return at once, so the enemy groups are skipped too.
     */
    public static short[][] enemies2;
    /**
     * Groups are updated after the obstacle walk while game.stage is below 6, so the array must be
     * non-null then; that loop is outside any try.
     */
    public static EnemyGroup[] enemies;
    /**
     * A nonzero value freezes type 10 obstacles: no parts are drawn, animated or hit, and
     * updateEnemy2 is not called.
     */
    public static byte paused = 0;
    public static byte selection = 0;
    /**
     * When 1, body contact with a type 10 part does no damage.
     */
    public static byte invincible = 0;
    /**
     * Spacing in pixels between the six type 10 parts, used in each part's position offsets.
     */
    public static byte defaultLimit = 15;
    /**
     * Type 10 sequence value. Body contact hurts only in phase 8, shots count in 8 or 9, and a
     * part hit short of its total sets 9; a part finishing its last frame resets it to 0.
     */
    public static byte phase;
    /**
     * Per-part x and y offsets for the six type 10 parts. They are added to each part's computed
     * position and used in the facing test.
     */
    public static short[][] cooldowns = new short[6][2];
    public static byte slot;
    public static short markX;
    public static short markY;
    /**
     * Per-part lifecycle for type 10: 0 is live and hittable, 1 plays the finishing frames, and 2
     * is no longer drawn.
     */
    public static byte[] counters = {0, 0, 0, 0, 0, 0};
    /**
     * Per-part value passed as the last addCommand argument when a type 10 part is drawn.
     */
    public static byte[] ammo = {0, 0, 0, 0, 0, 0};
    /**
     * Per-part hit total for type 10; a part starts finishing once this reaches 4.
     */
    public static byte[] enemyFlags = {0, 0, 0, 0, 0, 0};
    public static byte flag = 0;
    /**
     * deltaX and deltaY are both zeroed whenever a type 10 part reaches its hit total.
     */
    public static byte deltaX;
    public static byte deltaY;
    /**
     * Drops by one each time a type 10 part completes its finishing frames, and is never raised
     * here.
     */
    public static byte lives = 6;
    /**
     * When 1, each hit on a type 10 part counts double.
     */
    public static byte speedMode = 0;
    public static byte option;
    public static byte step = 0;
    /**
     * Type 10 frames advance only when this is a multiple of 3, and hits set it back to 1.
     */
    public static byte tick = 0;
    public short timer = 0;
    public int counter2 = 0;

    /**
     * Processes every obstacle row in turn and then the enemy groups. It is meant to run once per
     * frame, because counters stored in the rows advance by one step per call.
     */
    public void drawFrontObstacles(Graphics g) {
        if (enemies2 == null) {
            return;
        }
        // Cleared on every call, so it is 1 afterward only if a type 70 obstacle held the player
        // during this frame.
        game.comboStep = 0;
        // i is a byte, so rows are indexed within byte range; the same index is passed to
        // updateEnemy2 and stored in spareCounter.
        for (byte i = 0; i < enemies2.length; i++) {
            // Each row has its own try, so an exception from one obstacle is printed with its
            // index and the walk goes on to the next row.
            try {
                // Only obstacles near the view are handled, except for the types that are always active
                if ((enemies2[i][1] < game.posX + 200 && enemies2[i][1] > game.posX - 200) || (enemies2[i][0] == 15 || enemies2[i][0] == 10 || enemies2[i][0] == 60) || (enemies2[i][0] == 11 && (enemies2[i][1] < game.posX + 300 && enemies2[i][1] > game.posX - 300)) || enemies2[i][0] == 61) {
                    byte s = (byte) (enemies2[i][3] % 10);
                    byte s2 = (byte) (enemies2[i][3] / 10);
                    switch (enemies2[i][0]) {
                        // Type 10 is a six-part obstacle. Part f keeps its sprite index in field
                        // f+4 and uses slot f of counters, ammo, enemyFlags and cooldowns.
                        case 10:
                            int shotX = 0, shotY = 0, w = 0, h = 0;
                            try {
                                // Parts act only once the row's x is less than 300 pixels ahead of
                                // the view, and the pause check below freezes them completely.
                                if (game.posX + 300 > enemies2[i][1]) {
                                    if (paused == 0) {
                                        // Each pass computes one part's position, draws it, steps
                                        // its animation and then tests it against the player's
                                        // body, projectile and shot, in that order.
                                        for (int f = 0; f <= 5; f++) {
                                            switch (f) {
                                                case 0:
                                                    shotX = enemies2[i][1] + cooldowns[f][0];
                                                    shotY = enemies2[i][2] + cooldowns[f][1];
                                                    break;
                                                case 1:
                                                    // Parts sit around fields 1 and 2: with defaultLimit
                                                    // at 15, part 1 is at x-20, y-15 before its
                                                    // cooldowns offset is added.
                                                    shotX = enemies2[i][1] - defaultLimit - 5 + cooldowns[f][0];
                                                    shotY = enemies2[i][2] - defaultLimit + cooldowns[f][1];
                                                    break;
                                                case 2:
                                                    shotX = enemies2[i][1] - defaultLimit + cooldowns[f][0];
                                                    shotY = enemies2[i][2] + defaultLimit + cooldowns[f][1];
                                                    break;
                                                case 3:
                                                    shotX = enemies2[i][1] + defaultLimit + 5 + cooldowns[f][0];
                                                    shotY = enemies2[i][2] - defaultLimit + cooldowns[f][1];
                                                    break;
                                                case 4:
                                                    shotX = enemies2[i][1] + defaultLimit + cooldowns[f][0];
                                                    shotY = enemies2[i][2] + defaultLimit + cooldowns[f][1];
                                                    break;
                                                case 5:
                                                    shotX = enemies2[i][1] + cooldowns[f][0];
                                                    // Integer division makes this 2*(15/2) = 14, so part
                                                    // 5 sits 14 pixels above the centre rather than 15.
                                                    shotY = enemies2[i][2] - 2 * (defaultLimit / 2) + cooldowns[f][1];
                                                    break;
                                            }
                                            // A part in state 2 is not drawn, and every hit test
                                            // below also requires state 0.
                                            if (counters[f] != 2)
                                                game.renderer.addCommand(shotX, shotY, enemies2[i][f + 4], 1, ammo[f]);
                                            if (tick % 3 == 0) {
                                                if (counters[f] == 1) {
                                                    // Finishing frames go from 86 straight to 88,
                                                    // skipping 87. One more step at 88 moves the part to
                                                    // state 2, costs one life and sets phase to 0.
                                                    if (enemies2[i][f + 4] < 88) {
                                                        enemies2[i][f + 4]++;
                                                        if (enemies2[i][f + 4] == 87) {
                                                            enemies2[i][f + 4] = 88;
                                                        }
                                                    } else {
                                                        counters[f] = 2;
                                                        lives--;
                                                        phase = 0;
                                                    }
                                                } else {
                                                    // Live parts loop through sprites 76, 77, 78, 79 and
                                                    // back to 76.
                                                    enemies2[i][f+4]=enemies2[i][f+4] < 79?(short) (enemies2[i][f+4] + 1):76;
                                                }
                                            }
                                            // Body contact counts only for a live part during
                                            // phase 8, and only while the player is not in state
                                            // 27 or 42.
                                            if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, shotX, shotY, enemies2[i][f + 4], 0, 0) == 1
                                                    && game.player.state != 27 && game.player.state != 42 && counters[f] == 0 && phase == 8) {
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
                                                        phase = 9;
                                                        tick = 1;
                                                    }
                                                } else if ((game.player.facing == 0 && enemies2[i][1] + cooldowns[f][0] > game.posX + game.player.offsetX) || (game.player.facing == 4 && enemies2[i][1] + cooldowns[f][0] < game.posX + game.player.offsetX)) {
                                                    if (phase != 9) {
                                                        // Frame 29 adds 2 (4 in speedMode 1) and the other
                                                        // frames add 1 (2 in speedMode 1). With speedMode 0,
                                                        // two frame-29 hits or four other hits reach the
                                                        // total of 4.
                                                        if (game.player.frame == 29)
                                                            if (speedMode == 1)
                                                                enemyFlags[f] += 4;
                                                            else
                                                                enemyFlags[f] += 2;
                                                        else if (speedMode == 1)
                                                            enemyFlags[f] += 2;
                                                        else
                                                            (enemyFlags[f])++;
                                                        // Below 4 the part only flinches into phase 9; at 4
                                                        // or more it enters state 1 at sprite 86 and starts
                                                        // its finishing frames.
                                                        if (enemyFlags[f] < 4) {
                                                            phase = 9;
                                                            tick = 1;
                                                        } else {
                                                            counters[f] = 1;
                                                            enemies2[i][f + 4] = 86;
                                                            deltaX = 0;
                                                            deltaY = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            // The projectile is consumed on a hit, moved to
                                            // -100,-100 with state 0 so it cannot count again next
                                            // frame. Hits are ignored during phase 9.
                                            if (game.collides(game.player.projectileX, game.player.projectileY, 150, 0, shotX, shotY, enemies2[i][f + 4], 0, 0) == 1 && counters[f] == 0 && phase != 9) {
                                                game.player.projectileState = 0;
                                                game.player.projectileX = -100;
                                                game.player.projectileY = -100;
                                                // A projectile adds 2, or 4 in speedMode 1, so two
                                                // projectile hits finish a part at normal speed and
                                                // one is enough in speedMode 1.
                                                if (speedMode == 1)
                                                    enemyFlags[f] += 4;
                                                else
                                                    enemyFlags[f] += 2;
                                                if (enemyFlags[f] < 4) {
                                                    phase = 9;
                                                    tick = 1;
                                                } else {
                                                    counters[f] = 1;
                                                    enemies2[i][f + 4] = 86;
                                                    deltaX = 0;
                                                    deltaY = 0;
                                                }
                                            }
                                            // The shot counts in phase 8 or 9 while its shotState
                                            // is not 3. It is always consumed on contact, even
                                            // when the part only flinches.
                                            if (game.collides(game.player.shotX, game.player.shotY, 137, 0, shotX, shotY, enemies2[i][f + 4], 0, 0) == 1 && counters[f] == 0 && game.player.shotState != 3 && (phase == 8 || phase == 9)) {
                                                if (speedMode == 1)
                                                    enemyFlags[f] += 4;
                                                else
                                                    enemyFlags[f] += 2;
                                                if (enemyFlags[f] < 4) {
                                                    phase = 9;
                                                    tick = 1;
                                                } else {
                                                    counters[f] = 1;
                                                    enemies2[i][f + 4] = 86;
                                                    deltaX = 0;
                                                    deltaY = 0;
                                                }
                                                game.player.shotState = 3;
                                                game.player.shotX = -100;
                                                game.player.shotY = -100;
                                            }

                                        }
                                        // The row-level update runs once after all six parts, and
                                        // only when the game is unpaused and the row is in range.
                                        updateEnemy2(i);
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
                            enemies2[i][6]++;
                            if (enemies2[i][6] >= 36)
                                enemies2[i][6] = 0;
                            game.renderer.addCommand(enemies2[i][1], enemies2[i][2] - 2 + 8, 100, 1, 0);
                            game.renderer.addCommand(enemies2[i][1], enemies2[i][2] - 2 + 8, 100, 1, 4);
                            int m = 0;
                            // The test point is shifted 10 pixels left when facing 0 and 4 pixels
                            // right otherwise, and is raised 10 on the player's side.
                            m = game.player.facing == 0 ? -10 : 4;
                            if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY - 10, game.player.frame, game.player.facing, enemies2[i][1] + m, enemies2[i][2], 100, 1, 0) == 1) {
                                // The state 27 check limits the sound and the stateTick reset to
                                // the first frame of contact.
                                if (game.player.state != 27) {
                                    if (game.musicOn == 1)
                                        game.director.playAsync(6);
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
                            byte slam = (byte) enemies2[i][2];
                            short cord1 = enemies2[i][1];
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
                                        enemies2[i][3] += 1;
                                    }
                                    // Once stateTick passes 40, the row is reset in place to 131
                                    // and 0 and gameMode becomes 20. The break skips the
                                    // write-back at the end of the case, which would otherwise
                                    // overwrite these reset values.
                                    if (game.player.stateTick > 40) {
                                        if (game.player.state == 27) {
                                            game.player.hidden = 0;
                                            enemies2[i][3] = 0;
                                            enemies2[i][1] = 131;
                                            enemies2[i][2] = 0;
                                            game.gameMode = 20;
                                            game.delay = 0;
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
                                    game.deathCount = 0;
                                    game.cursor = -1;
                                }
                            }
                            // Both counters are stored back so they carry over to the next frame.
                            enemies2[i][2] = slam;
                            enemies2[i][1] = cord1;
                            break;
                        // Type 52 keeps a vertical offset in field 3 and a cycle state in field 4:
                        // -1 waits and then drops, 0 to 4 shake the renderer, and -2 rises back.
                        case 52:
                            byte offset = (byte) enemies2[i][3];
                            // The drop starts once the player is no more than 160 pixels left of
                            // the row's x. Each frame adds 4 while offset is below 71, so from -15
                            // it takes 22 frames to reach 73; then state 0 begins and sound 4
                            // plays.
                            if ((game.posX + game.player.offsetX >= (enemies2[i][1] - 2 * 80) && enemies2[i][4] == -1)) {
                                if (offset < 71)
                                    offset += 4;
                                else {
                                    enemies2[i][4] = 0;
                                    if (game.musicOn == 1)
                                        game.director.playAsync(4);
                                }
                            } else if (enemies2[i][4] == -2) {
                                // Rising moves 1 pixel per frame until offset reaches -15, after
                                // which the row waits again in state -1.
                                if (offset > -15)
                                    offset -= 1;
                                else
                                    enemies2[i][4] = -1;
                            }
                            // States 0 to 4 last one frame each and set renderer.phase to -2, -4,
                            // 6, 8 and then 0, after which state -2 starts the rise.
                            if (enemies2[i][4] >= 0) {
                                if (enemies2[i][4] <= 1) {
                                    game.renderer.phase = (byte) (enemies2[i][4] * -2 - 2);
                                    enemies2[i][4]++;
                                } else if (enemies2[i][4] >= 2 && enemies2[i][4] < 4) {
                                    game.renderer.phase = (byte) (enemies2[i][4] * 2 + 2);
                                    enemies2[i][4]++;
                                } else {
                                    game.renderer.phase = 0;
                                    enemies2[i][4] = -2;
                                }
                            }
                            // The row count follows the offset: at 73 it is 73/10+3 = 10 rows
                            // drawn 7 pixels apart, and at -15 Java's truncating division gives
                            // -1+3 = 2 rows.
                            for (byte row = 0; row < offset / 10 + 3; row++) {
                                game.renderer.addCommand(enemies2[i][1] - 10, enemies2[i][2] + row * 7 - 20, 105, 1, 0);
                                game.renderer.addCommand(enemies2[i][1] + 10, enemies2[i][2] + row * 7 - 20, 105, 1, 0);
                            }
                            // Drawing and player tests use the offset clamped at 0, so a negative
                            // offset keeps these sprites at field 2's y.
                            game.renderer.addCommand(enemies2[i][1], enemies2[i][2] + (offset > 0 ? offset : 0), 104, 1, 0);
                            game.renderer.addCommand(enemies2[i][1], enemies2[i][2] + (offset > 0 ? offset : 0), 104, 1, 4);
                            game.renderer.addCommand(enemies2[i][1], enemies2[i][2] + (offset > 0 ? offset : 0), 27, 1, 0);
                            // While dropping, contact with sprite 27 sets health to 0 and state
                            // 27; in every other state it only knocks the player back and takes 20
                            // health.
                            if (enemies2[i][4] == -1) {
                                if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, enemies2[i][1], enemies2[i][2] + (offset > 0 ? offset : 0), 27, 0, 0) == 1) {
                                    if (game.player.state != 27) {
                                        game.player.health = 0;
                                        game.player.state = 27;
                                        game.player.stateTick = 0;
                                        if (game.musicOn == 1)
                                            game.director.playAsync(6);
                                    }
                                }
                            } else if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, enemies2[i][1], enemies2[i][2] + (offset > 0 ? offset : 0), 27, 0, 0) == 1) {
                                if (game.player.state != 42 && game.player.state != 27) {
                                    knockBack(enemies2[i][1]);
                                    reduceHealth((byte) 20);
                                    game.player.state = 42;
                                    game.player.stateTick = 0;
                                }
                            }
                            // Sprite 104 hurts in every state; the state checks stop a second hit
                            // while the player is already in state 42 or 27.
                            if (game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, enemies2[i][1], enemies2[i][2] + (offset > 0 ? offset : 0), 104, 0, 0) == 1) {
                                if (game.player.state != 42 && game.player.state != 27) {
                                    reduceHealth((byte) 20);
                                    knockBack(enemies2[i][1]);
                                    game.player.state = 42;
                                    game.player.stateTick = 0;
                                }
                            }
                            // Player shots and projectiles that touch sprite 104 are consumed by
                            // moving them off to -100,-100.
                            if (game.collides(enemies2[i][1], enemies2[i][2] + offset, 104, 0, game.player.shotX, game.player.shotY,137, 0, 0) == 1) {
                                game.player.shotState = 3;
                                game.player.shotX = -100;
                                game.player.shotY = -100;
                            }
                            if (game.collides(enemies2[i][1], enemies2[i][2] + offset, 104, 0, game.player.projectileX, game.player.projectileY, 150, 0, 0) == 1) {
                                game.player.projectileState = 0;
                                game.player.projectileX = -100;
                                game.player.projectileY = -100;
                            }
                            // On stages 2 and 4 the last entities row is also tested against
                            // sprite 104, and its sprite index is set to 130 on contact. The empty
                            // catch covers an empty or missing entities table.
                            if (game.stage == 2) {
                                try {
                                    if (game.collides(enemies2[i][1], enemies2[i][2] + offset, 104, 0, entities[entities.length - 1][9], entities[entities.length - 1][10], entities[entities.length - 1][8], 0, 0) == 1) {
                                        entities[entities.length - 1][8] = 130;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            if (game.stage == 4) {
                                try {
                                    if (game.collides(enemies2[i][1], enemies2[i][2] + offset, 104, 0, entities[entities.length - 1][9], entities[entities.length - 1][10], entities[entities.length - 1][8], 0, 0) == 1) {
                                        entities[entities.length - 1][8] = 130;
                                    }
                                } catch (Exception e2) {
                                }
                            }
                            // The offset is written back as a short, so negative values survive to
                            // the next frame.
                            enemies2[i][3] = offset;
                            break;
                        // Type 70 uses field 5 as a counter from 0 to 20, field 6 as a timer for
                        // the sprite 19 overlay, and the tens digit of field 3 as the direction in
                        // which field 4's tens digit moves.
                        case 70:
                            short subflag1 = 0;
                            // Fields 3 and 4 each pack two decimal digits (tens and units)
                            short yDef = (short) (enemies2[i][3] / 10);
                            short subflag2 = (short) (enemies2[i][3] % 10);
                            short xDef = (short) (enemies2[i][4] / 10);
                            short dDef = (short) (enemies2[i][4] % 10);
                            enemies2[i][5]++;
                            if (enemies2[i][5] > 20) {
                                enemies2[i][5] = 0;
                            }
                            m = game.player.facing == 0 ? -2 : 4;
                            // The first test uses sprite 19 with subflag2 as its flag, probing 20
                            // pixels below the player and shifted sideways by m.
                            if (game.collides(game.posX + game.player.offsetX + m, game.posY + game.player.offsetY + 20, 0, game.player.facing, enemies2[i][1], enemies2[i][2], 19, subflag2, 0) == 1) {
                                // The overlay can show only in player states 0, 1, 2, 3, 11 and
                                // 111.
                                if (game.player.state == 0 || game.player.state == 1 || game.player.state == 2 || game.player.state == 3 || game.player.state == 11 || game.player.state == 111) {
                                    // The overlay flag alternates between 0 and 4 in bands of four
                                    // timer values: 0 to 3 give 0, 4 to 7 give 4, and so on, with
                                    // 16 and above giving 0.
                                    if (enemies2[i][6] < 4)
                                        subflag1 = 0;
                                    else if (enemies2[i][6] < 8)
                                        subflag1 = 4;
                                    else if (enemies2[i][6] < 12)
                                        subflag1 = 0;
                                    else if (enemies2[i][6] < 16)
                                        subflag1 = 4;
                                    else
                                        subflag1 = 0;
                                    // Because of the short-circuit, field 6 is incremented only
                                    // when it is already above 1. The overlay is drawn while the
                                    // value before the increment is at most 20, and game.busy is
                                    // cleared when the new value is 19.
                                    if (enemies2[i][6] > 1 && enemies2[i][6]++ <= 20) {
                                        game.renderer.addCommand(enemies2[i][1], enemies2[i][2], 19, 1, subflag1);
                                        if (enemies2[i][6] == 19) {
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
                            game.renderer.addCommand(enemies2[i][1], enemies2[i][2] - 33, 18, 1, 1);
                            // The second test uses the digit dDef as the sprite index. Without
                            // contact, or in any other player state, the timer in field 6 goes
                            // back to 0.
                            if (game.collides(game.posX + game.player.offsetX + m, game.posY + game.player.offsetY + 20, 0, game.player.facing, enemies2[i][1], enemies2[i][2], dDef, subflag2, 0) == 1) {
                                if (!(game.player.state == 0 || game.player.state == 1 || game.player.state == 2 || game.player.state == 3 || game.player.state == 11 || game.player.state == 111)) {
                                    enemies2[i][6] = 0;
                                } else {
                                    // Within 17 pixels horizontally, the row index is stored in
                                    // spareCounter and comboStep is set to 1; on stage 1,
                                    // game.command is also set to 22.
                                    if ((game.player.state != 27) && Math.abs(game.posX + game.player.offsetX - enemies2[i][1]) < 17) {
                                        game.player.spareCounter = (short) i;
                                        if (game.stage == 1) {
                                            game.command = 22;
                                        }
                                        game.comboStep = 1;
                                    }
                                    // A timer of 0 is started at 1, so it keeps running only while
                                    // contact holds.
                                    if (enemies2[i][6] == 0)
                                        enemies2[i][6] = 1;
                                }
                            } else
                                enemies2[i][6] = 0;
                            // Both fields are rebuilt by string concatenation. For example,
                            // direction 1 with flag 3 gives "13", stored as 13, and position 2
                            // with sprite digit 5 gives 25.
                            enemies2[i][3] = Short.parseShort("" + yDef + subflag2);
                            enemies2[i][4] = Short.parseShort("" + xNext + dDef);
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
}

/*
 * Runs one frame of level-object logic. For each row of the shared entity table it queues draw
 * commands on the game's renderer, advances that row's animation and state counters, and tests
 * overlaps with game.collides against the player, the player's projectile and the player's shot.
 * Column 0 of a row picks its behaviour. Results go back into the row itself and into
 * PlayerController and GameScreen statics, through direct writes and through takeDamage, knockBack
 * and reduceHealth. Some object types also rewrite the renderer's tile map. A shared tick,
 * advanced once at the end of paintObjects, paces the timed effects.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Apart from game, health, facing and elapsedTime, every field is static, so all instances share
 * it and it keeps its value between frames; paintObjects reads and writes these statics together
 * with those of PlayerController and GameScreen.
 */
public class Level {

    /**
     * Supplies the renderer, collides, tile lookups and score fields; if it is null, each access
     * inside the per-entity try throws and is swallowed, so nothing is drawn or updated and only
     * the tick advances.
     */
    public GameScreen game;
    public static byte status = 0;
    /**
     * One row per level object; column 0 selects the behaviour in paintObjects, and columns 1 and
     * 2 are the world x and y used by most types for drawing and overlap tests, while the
     * remaining columns mean different things per type; types 2 and 3 read up to column 12, so
     * their rows need at least 13 entries.
     */
    public static short[][] entities;
    /**
     * Collecting the pickup whose rule value is 0x8b writes 1 into enemies2[1][1]; nothing else in
     * paintObjects reads this table.
     */
    public static short[][] enemies2;
    public static Actor[] actors;
    /**
     * Controls type 33 objects: 1 only draws them, 2 runs their full update, and any other value
     * reaches the completion branch that scores and retires the object.
     */
    public static byte mode = 0;
    public static byte phase = 0;
    /**
     * When this is 1, the shot fired by a type 2 object does not knock back or damage the player,
     * even on a confirmed hit.
     */
    public static byte mode2 = 0;
    public static byte step;
    public static short[][] slots = new short[6][2];
    public static byte index;
    /**
     * Reused by type 5 blocks as a fall flag: 1 while the block moved down this frame, 0 once it
     * is blocked; it is static, so each block overwrites the value left by the previous one.
     */
    public static byte count;
    public static short originX;
    public static short originY;
    public static byte[] flags = {0, 0, 0, 0, 0, 0};
    public static byte[] counters = {0, 0, 0, 0, 0, 0};
    /**
     * Set to 1 when a shot hit leaves a type 33 object's damage counter, column 7, at 8 or more;
     * paintObjects never clears it.
     */
    public static byte aimReset = 0;
    public static byte option;
    public static byte choice;
    public static byte limit = 6;
    /**
     * Set to 1 by the 0x8b pickup; from then on each hit adds double to the damage counters of
     * types 2, 3 and 33, for example 6 instead of 3.
     */
    public static byte speedMode = 0;
    public static byte counter;
    /**
     * State of the type 33 bullet: 1 moves it 4 pixels toward larger x each frame, 2 moves it 4
     * toward smaller x, 3 parks it at -100; values 1 and 2 also keep type 33 rows updating when
     * they are off screen.
     */
    public static byte kind = 0;
    /**
     * Alternates between 121 and 122 on each frame the type 33 bullet moves, which gives a
     * two-frame animation.
     */
    public static short bulletFrame;
    /**
     * Holds the x of the type 33 bullet; jumpStartY below holds its y, and both are set to -100
     * whenever kind becomes 3.
     */
    public static short cursorY;
    public static short jumpStartY;
    /**
     * Set to 1 when the player latches onto a type 5 block; paintObjects never clears it.
     */
    public static byte grabbed;
    /**
     * Sequence for type 9 objects; the code only uses the first and last entries, wrapping the
     * frame back to frames[0] once it reaches or passes the last one.
     */
    public static byte[] frames = {121, 122, 121, 122};
    /**
     * One flag per stage, indexed by GameScreen.stage - 1, so stages 1 to 4 are valid; once a
     * stage's flag is 1, its type 12 boss row is neither drawn nor updated.
     */
    public static short[] defeated = {0, 0, 0, 0};
    public static byte[][] frameSets = {{89, 90, 91, 92}, {89}, {89, 86, 86, 88}, new byte[0], new byte[0], new byte[0],
            new byte[0], {89}};

    //### ANIMATION DATA ###
    public static byte tick = 0;
    public short health = 0;
    public static byte direction = 1;
    /**
     * Receives the row index of the type 5 block the player last touched or latched onto; it is
     * separate from PlayerController.facing.
     */
    public byte facing;
    /**
     * Subtracted from the object's y in the player-contact tests of types 3 and 33, so with the
     * starting value 14 their contact box sits 14 pixels higher than the drawn sprite.
     */
    public static byte lastStage = 14;
    /**
     * Only printed in the diagnostic line written when updateGuard throws.
     */
    public int elapsedTime = 0;

    /**
     * Called once per frame. It walks the entity table in index order and lets each row's type
     * decide drawing, movement and collisions. Rows earlier in the table run first, so statics
     * they change, such as kind, tick or PlayerController.state, are already changed when later
     * rows are handled. Draw commands only go into the renderer's queue here; g is passed on to
     * updateEntity2, updateProjectileEnemy and updateEntity3.
     */
    public void paintObjects(Graphics g) {
        // Cleared on every frame so it is true only when some object, during this frame, reports
        // the player pressing into it from the facing side.
        GameScreen.running = false;
        if (entities == null) {
            return;
        }
        // The index is a byte, so rows are addressed as 0 to 127 and the same byte is passed to
        // the helper methods and stored in facing.
        for (byte i = 0; i < entities.length; i++) {
            // A row is processed when its x lies strictly within 250 pixels of GameScreen.posX, or
            // when it has something still in flight: a type 2 or 3 row whose shot state, column
            // 11, is 1 or 2, or a type 33 row while its bullet kind is 1 or 2. Far rows are
            // otherwise frozen, with no drawing and no counters advancing.
            if ((entities[i][1] < GameScreen.posX + 250)
                    && (entities[i][1] > GameScreen.posX - 250)
                    || ((entities[i][0] == 2) && (entities[i][11] == 1 || entities[i][11] == 2))
                    || ((entities[i][0] == 3) && (entities[i][11] == 1 || entities[i][11] == 2))
                    || ((entities[i][0] == 33) && (kind == 1 || kind == 2))) {
                // Any exception inside one row's update is discarded; the rest of that row is
                // skipped and the loop moves on to the next row, so a bad row cannot stop the
                // frame.
                try {
                    // entities[i][3] holds direction * 10 + state
                    byte tmOfX = (byte) (entities[i][3] % 10);
                    byte ramp = (byte) (entities[i][3] / 10);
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
                            if ((tmOfX != 1) && (tmOfX != 6)) {
                                if (tmOfX != 2) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                } else if (entities[i][4] > 88) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                } else {
                                    for (byte b = 0; b <= 3; b++) {
                                        this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                    }
                                }
                            }
                            // State 6 skips all behaviour and collisions, so such a row stays
                            // inert until something else changes its state.
                            if (tmOfX != 6) {
                                updateEntity2(i, g);
                                // A player projectile overlapping the object, using frame 150 for
                                // the projectile, moves the object to state 2 with its counter at
                                // 8 and parks the projectile at (-100, -100), so the same
                                // projectile cannot hit again on a later frame.
                                if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {
                                    if (tmOfX != 2) {
                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        tmOfX = 2;
                                        // Rebuilds the packed value by concatenating the digits:
                                        // with ramp 4 and state 2 the string is "42", giving 42;
                                        // with ramp 0 it is "02", which parses to 2, so the %10
                                        // and /10 decoding still works.
                                        entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                        entities[i][8] = 8;
                                    }
                                }
                                // The same knock-out for the player's shot, using frame 137 and
                                // PlayerController.bulletX as its direction; shotState becomes 3
                                // and the shot is parked off-map.
                                if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, PlayerController.bulletX, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {
                                    if (tmOfX != 2) {
                                        tmOfX = 2;
                                        entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                        entities[i][8] = 8;
                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                    }
                                }

                                // Touching the player's body, taken 4 pixels higher, matters only
                                // while the object is not in state 2.
                                if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if (tmOfX != 2) {
                                        // A player in state 14 is switched to state 17 with its
                                        // state timer restarted.
                                        if (PlayerController.state == 14) {
                                            PlayerController.stateTick = 0;
                                            PlayerController.state = 17;
                                        }
                                        // running is set when the object lies ahead of the player:
                                        // at a larger x when facing is 0, or at a smaller x when
                                        // facing is 4. Overlap from behind sets nothing.
                                        if ((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX)) {
                                            GameScreen.running = true;
                                        } else if ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX)) {
                                            GameScreen.running = true;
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
                            if ((tmOfX != 1) && (tmOfX != 6)) {
                                if (tmOfX != 2) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                } else if (entities[i][4] > 88) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                } else {
                                    for (byte b = 0; b <= 3; b++) {
                                        this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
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
                                    // player escapes damage through state 42, state 27 or mode2 1.
                                    if (entities[i][8] == 129) {
                                        if (Math.abs(GameScreen.posY + PlayerController.offsetY - entities[i][2]) < 25) {
                                            if (entities[i][11] != 3) {
                                                entities[i][8] = 130;
                                                if (PlayerController.state != 42) {
                                                    if ((PlayerController.state != 27)
                                                            && (mode2 != 1)) {
                                                        knockBack(entities[i][1] + entities[i][6]);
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
                            if ((tmOfX != 6) && (PlayerController.state != 27)) {
                                updateProjectileEnemy(i, g);
                                if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {

                                    if (tmOfX != 2) {
                                        // On a hit, ramp is reused as the facing the shooter turns
                                        // to: 4 when projectileState was 1, otherwise 0. The
                                        // changed local value also feeds the player-contact test
                                        // further down in the same frame.
                                        ramp = 0;
                                        if (PlayerController.projectileState == 1) {
                                            ramp = 4;
                                        }
                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        // A shooter already in state 1 ignores further hits,
                                        // although the projectile is still consumed. For example,
                                        // with speedMode 0 the first hit takes column 7 from 0 to
                                        // 3 and sets state 1; a later hit after the state has
                                        // changed takes it to 6 and switches to state 2 with
                                        // counter 8. With speedMode 1 a single hit reaches 6.
                                        if (tmOfX != 1) {
                                            tmOfX = 1;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);

                                            if (speedMode == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                tmOfX = 2;
                                                entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                                entities[i][12] = 8;
                                            }
                                        }
                                    }
                                }

                                // The shot follows the same damage rules as the projectile. Here
                                // the new facing is 4 when bulletX is 0, and the shot is consumed
                                // only when the shooter was not already in state 2.
                                if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, PlayerController.bulletX, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {

                                    if (tmOfX != 2) {
                                        ramp = 0;
                                        if (PlayerController.bulletX == 0) {
                                            ramp = 4;
                                        }
                                        if (tmOfX != 1) {
                                            tmOfX = 1;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);

                                            if (speedMode == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                tmOfX = 2;
                                                entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                                entities[i][12] = 8;
                                            }
                                        }
                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                    }
                                }

                                // Because tmOfX was updated by the hits above, a shooter knocked
                                // into state 2 earlier in this frame no longer sets running.
                                if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if ((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX)) {
                                        if (tmOfX != 2) {
                                            GameScreen.running = true;
                                        }
                                    } else if ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX)) {
                                        if (tmOfX != 2) {
                                            GameScreen.running = true;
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
                            if ((tmOfX != 1) && (tmOfX != 6)) {
                                if (tmOfX != 2) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                } else if (entities[i][4] > 88) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                } else {
                                    for (byte b = 0; b <= 3; b++) {
                                        this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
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
                                                        knockBack(entities[i][1] + entities[i][6]);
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

                            // updateEntity3 runs before the hit checks. The projectile and shot
                            // rules match type 2: add 3, or 6 under speedMode, to column 7 and
                            // switch to state 2 at 6 or more.
                            if ((tmOfX != 6) && (PlayerController.state != 27)) {
                                this.updateEntity3(i, g);

                                if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {

                                    if (tmOfX != 2) {
                                        ramp = 0;
                                        if (PlayerController.projectileState == 1) {
                                            ramp = 4;
                                        }
                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        if (tmOfX != 1) {
                                            tmOfX = 1;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);

                                            if (speedMode == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                tmOfX = 2;
                                                entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                                entities[i][12] = 8;
                                            }
                                        }
                                    }
                                }

                                if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, PlayerController.bulletX, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {

                                    if (tmOfX != 2) {
                                        ramp = 0;
                                        if (PlayerController.bulletX == 0) {
                                            ramp = 4;
                                        }
                                        if (tmOfX != 1) {
                                            tmOfX = 1;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);

                                            if (speedMode == 1) {
                                                entities[i][7] += 6;
                                            } else {
                                                entities[i][7] += 3;
                                            }
                                            entities[i][12] = 1;
                                            if (entities[i][7] >= 6) {
                                                tmOfX = 2;
                                                entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                                entities[i][12] = 8;
                                            }
                                        }
                                        PlayerController.shotState = 3;
                                        PlayerController.shotX = -100;
                                        PlayerController.shotY = -100;
                                    }
                                }

                                // Contact with the player uses the object's y minus lastStage but
                                // the player's y minus 4 only. This type never changes the
                                // player's state on contact and only sets running.
                                if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2] - lastStage, entities[i][4], ramp, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    if ((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX)) {
                                        if (tmOfX != 2) {
                                            GameScreen.running = true;
                                        }
                                    } else if ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX)) {
                                        if (tmOfX != 2) {
                                            GameScreen.running = true;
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
                            byte sub = (byte) entities[i][3];
                            byte swc = (byte) (entities[i][6] % 10);

                            // The pickup is live only while its entry in tileRules for the current
                            // stage is positive; collecting it writes a negative marker, so it is
                            // never drawn or collected again, even though the row itself keeps
                            // running.
                            if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] > 0) {
                                if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x8b) {
                                    if ((sub <= 15) && (swc == 0)) {
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    } else if ((sub <= 15) && (swc == 1)) {
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    } else if ((sub > 15) && (swc == 0)) {
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    } else if ((sub > 15) && (swc == 1)) {
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = 0x8b;
                                    }
                                }
                                // The entry value doubles as the sprite frame. The bob offset 0 to
                                // 31 is divided by 4, so the sprite moves 0 to 7 pixels
                                // vertically.
                                this.game.renderer.addCommand(entities[i][1], entities[i][2] + sub / 4, tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1], 1, 0);

                                // This overlap test works in screen terms: the player's offsets
                                // against the pickup position minus GameScreen.posX and posY,
                                // rather than world coordinates as in the other types.
                                if (this.game.collides(PlayerController.offsetX, PlayerController.offsetY, PlayerController.frame, PlayerController.facing, -GameScreen.posX + entities[i][1], -GameScreen.posY + (entities[i][2] + (sub / 4)), tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1], 0, 0) == 1) {
                                    // Stores the current bonus value in pad before the branches
                                    // below may overwrite bonus.
                                    this.game.pad = this.game.bonus;
                                    if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x8b) {
                                        // The 0x8b pickup is taken only while the player is in
                                        // state 0; it turns on speedMode, sets fromSave, puts the
                                        // player in state 44 and keeps its row type, so the row
                                        // stays in the table but is no longer drawn.
                                        if (PlayerController.state == 0) {
                                            speedMode = 1;
                                            PlayerController.fromSave = true;
                                            tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -8;
                                            PlayerController.state = 44;
                                            PlayerController.stateTick = 0;
                                            enemies2[1][1] = 1;
                                        }
                                    } else if ((tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x61)) {
                                        // The 0x61 pickup is refused at full health. Otherwise it
                                        // adds 40 and clamps the total, so 80 becomes 100, adds 20
                                        // to bonus2 and plays sound 9 when musicOn is 1.
                                        if (PlayerController.health < 100) {
                                            tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -6;
                                            if (GameScreen.stage == 1) {
                                                this.game.command = 19;
                                            }
                                            PlayerController.health += 40;
                                            if (PlayerController.health > 100) {
                                                PlayerController.health = 100;
                                            }
                                            this.game.bonus2 += 20;
                                            if (this.game.musicOn == 1) {
                                                this.game.director.playAsync(9);
                                            }
                                            // Changing column 0 to 444 retires the row, since no
                                            // case handles that value.
                                            entities[i][0] = 444;
                                        }
                                    } else if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x0a) {
                                        // The 0x0a pickup sets colCount to 1. In stage 1 it also
                                        // sets command 14.
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -5;
                                        if (GameScreen.stage == 1) {
                                            this.game.command = 14;
                                        }
                                        this.game.colCount = 1;
                                        entities[i][0] = 444;
                                    } else if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x38) {

                                        // The 0x38, 0x3e and 0x3f pickups select bonus 1, 2 or 3
                                        // and mark its activeFlags entry. Bonus 1 sets its
                                        // dirOffsets entry to -1, while the others add 3 to
                                        // theirs.
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -2;
                                        if (GameScreen.stage == 1) {
                                            this.game.command = 20;
                                        }
                                        if (GameScreen.stage == 2) {
                                            this.game.command = 0;
                                        }
                                        this.game.bonus = 1;
                                        this.game.activeFlags[this.game.bonus] = 1;
                                        this.game.dirOffsets[this.game.bonus] = -1;
                                        entities[i][0] = 444;
                                    } else if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x3e) {
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -3;
                                        if (GameScreen.stage == 1) {
                                            this.game.command = 16;
                                        }
                                        this.game.bonus = 2;
                                        this.game.activeFlags[this.game.bonus] = 1;
                                        this.game.dirOffsets[this.game.bonus] += 3;
                                        entities[i][0] = 444;
                                    } else if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x3f) {
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -4;
                                        if (GameScreen.stage == 1) {
                                            this.game.command = 21;
                                        }
                                        this.game.bonus = 3;
                                        this.game.activeFlags[this.game.bonus] = 1;
                                        this.game.dirOffsets[this.game.bonus] += 3;
                                        entities[i][0] = 444;

                                    } else if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == 0x57) {
                                        // The 0x57 pickup also selects bonus 3 and adds 3. Its
                                        // command is 22 in stage 1 and 2 in stage 3.
                                        tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] = -7;
                                        if (GameScreen.stage == 1) {
                                            this.game.command = 22;
                                        } else {
                                            if (GameScreen.stage == 3) {
                                                this.game.command = 2;
                                            }
                                        }
                                        this.game.bonus = 3;
                                        this.game.activeFlags[this.game.bonus] = 1;
                                        this.game.dirOffsets[this.game.bonus] += 3;
                                        entities[i][0] = 444;
                                    }
                                    // The negative marker written above decides the score: -8 adds
                                    // 100, -6 adds nothing here because the health branch already
                                    // added 20, and every other marker adds 20 and plays sound 9
                                    // when musicOn is 1.
                                    if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] < 0) {
                                        if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] == -8) {
                                            this.game.bonus2 += 100;
                                        } else if (tileRules[GameScreen.stage - 1][entities[i][6] / 10 - 1] != -6) {
                                            this.game.bonus2 += 20;
                                            if (this.game.musicOn == 1) {
                                                this.game.director.playAsync(9);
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
                                if (swc == 0) {
                                    sub++;
                                    if (sub > 30) {
                                        swc = 1;
                                    }
                                } else {
                                    sub--;
                                    if (sub <= 0) {
                                        swc = 0;
                                    }
                                }
                            }
                            // The fields are written back even when the pickup is gone. Column 6
                            // is rebuilt by concatenation, so rule column 3 with direction 1 gives
                            // "3" + "1", which parses to 31.
                            entities[i][3] = sub;
                            entities[i][5] = tmOfY;
                            entities[i][6] = Short.parseShort(entities[i][6] / 10 + "" + swc);
                            break;
                        }
                        case 5: {
                            // Falling block: column 5 is an x offset added to column 1, and column
                            // 6 packs a side digit, 0 or 1, with a started flag, 0 or 1. The side
                            // digit becomes a probe shift of 12 or -12.
                            byte tmOfY = (byte) entities[i][5];
                            byte tmOfX2 = (byte) (entities[i][6] % 10);
                            int md;
                            if ((byte) (entities[i][6] / 10) == 0) {
                                md = 12;
                            } else {
                                md = -12;
                            }
                            try {
                                // falls while nothing blocks it
                                if (!isBlocked(entities[i][1] + tmOfY - md, entities[i][2], i)) {
                                    entities[i][2] += 4;
                                    counter = 1;
                                    if (tmOfX2 == 0) {
                                        PlayerController.state = 0;
                                        // On the first drop frame only, four tiles in the block's
                                        // current row, columns -2 to +1 from (x + offset) / 8, are
                                        // copied into the row above and repainted. For example, y
                                        // 80, x 40 and mapWidth 100 give source 1005 + b and
                                        // target 905 + b.
                                        for (int b = -2; b <= 1; b++) {
                                            int target = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + tmOfY) / 8 + b - this.game.renderer.mapWidth;
                                            int source = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + tmOfY) / 8 + b;
                                            this.game.renderer.tiles[target] = this.game.renderer.tiles[source];
                                            this.game.renderer.repaintRegion((target % this.game.renderer.mapWidth) * 8, (target / this.game.renderer.mapWidth) * 8, 8, 8);
                                        }

                                        // Marks the start-of-fall copy as done so it is not
                                        // repeated while the block keeps falling.
                                        tmOfX2 = 1;
                                    }

                                } else {
                                    counter = 0;
                                }

                                // Two frames, 0x87 and then 0x86, are drawn at the same point.
                                // Only 0x86 is used for contact tests, with direction taken from
                                // column 3 / 10.
                                this.game.renderer.addCommand(entities[i][1] + tmOfY, entities[i][2], 0x87, 1, 0);
                                this.game.renderer.addCommand(entities[i][1] + tmOfY, entities[i][2], 0x86, 1, 0);
                                // While the player is not in states 1, 11 or 3, only a player in
                                // state 14 reacts to the block. It is snapped so its world x
                                // becomes block x minus 20 when facing is 0, or plus 10 when
                                // facing is 4, and its world y becomes block y. For example, block
                                // x 100 with offset 8 and facing 0 puts the player at x 88. The
                                // player then returns to state 0 and game.update runs.
                                if ((PlayerController.state != 1)
                                        && (PlayerController.state != 11)
                                        && (PlayerController.state != 3)) {
                                    if (PlayerController.state == 14) {
                                        if (this.game.collides(entities[i][1] + tmOfY, entities[i][2], 0x86, entities[i][3] / 10, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                            PlayerController.offsetX = (short) (PlayerController.offsetX - (GameScreen.posX + PlayerController.offsetX - (entities[i][1] + tmOfY - (PlayerController.facing == 0 ? 20 : -10))));
                                            PlayerController.offsetY = (short) (PlayerController.offsetY - (GameScreen.posY + PlayerController.offsetY - entities[i][2]));
                                            facing = i;
                                            grabbed = 1;
                                            PlayerController.state = 0;
                                            PlayerController.stateTick = 1;
                                            this.game.update();
                                        }
                                    }
                                } else if (this.game.collides(-GameScreen.posX + entities[i][1] + tmOfY, -GameScreen.posY + entities[i][2], 0x86, entities[i][3] / 10, PlayerController.offsetX + (PlayerController.facing == 0 ? 4 : -8), PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    // Reached only for players in states 1, 11 or 3, so the test
                                    // uses screen coordinates with a 4 or -8 pixel nudge toward
                                    // the facing side. A hit records the block index and moves the
                                    // player to state 5.
                                    facing = i;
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
                                if (counter == 0) {

                                    tmOfX2 = 0;
                                    for (int b = -3; b <= 2; b++) {
                                        if ((b == -2) || (b == -1) || (b == 0)) {
                                            this.game.renderer.tiles[entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + tmOfY) / 8 + b] = 483;
                                        } else if (b == 1) {
                                            this.game.renderer.tiles[entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + tmOfY) / 8 + b] = 485;
                                        } else {
                                            // The edge columns -3 and +2 copy the tile from the
                                            // row above unless the current tile is in one of the
                                            // listed id ranges. Only these two edge columns are
                                            // repainted; the four direct writes above are not.
                                            int target = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + tmOfY) / 8 + b;
                                            int source = entities[i][2] / 8 * this.game.renderer.mapWidth + (entities[i][1] + tmOfY) / 8 + b - this.game.renderer.mapWidth;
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
                                if (md == 12) {
                                    md = 0;
                                }
                                if (md == -12) {
                                    md = 1;
                                }

                                // While the block is still dropping, the player is forced to state
                                // 0 on every frame, after the grab handling above.
                                if (counter == 1) {
                                    PlayerController.state = 0;
                                }
                                entities[i][6] = Short.parseShort("" + md + tmOfX2);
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
                            // in startDelay, shifted 15 pixels, and endDelay.
                            if (this.game.collides(GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, PlayerController.offsetX + entities[i][1], PlayerController.offsetY + entities[i][2], entities[i][4], entities[i][3], 0) == 1) {
                                if ((PlayerController.state == 2)
                                        || (PlayerController.state == 3)) {
                                    entities[i][0] = 99;
                                    this.game.triggered = 1;
                                    this.game.startDelay = (short) (PlayerController.offsetX + 15);
                                    this.game.endDelay = PlayerController.offsetY;
                                }
                            }
                            break;
                        case 9: {
                            // Column 5 times the animation and column 4 holds the current frame.
                            // When the timer is at a multiple of 30, the frame advances and the
                            // timer restarts. For example, timer values 1 to 29 leave the frame
                            // alone, and at 30 the frame steps from 121 to 122, or wraps back to
                            // 121 from 122 or above.
                            byte tmOfY = (byte) entities[i][5];
                            byte md = (byte) entities[i][4];
                            if (tmOfY % 30 == 0) {
                                if (md >= frames[frames.length - 1]) {
                                    md = frames[0];
                                } else {
                                    md++;
                                }
                                tmOfY = 0;
                            }
                            this.game.renderer.addCommand(entities[i][1], entities[i][2], md, 1, entities[i][3]);
                            // Touching it at under 100 health heals 20, clamped to 100, so 90
                            // becomes 100, and retires the row as type 90. At full health it stays
                            // in place.
                            if (this.game.collides(entities[i][1], entities[i][2], md, 1, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                if (PlayerController.health < 100) {
                                    PlayerController.health += 20;
                                    if (PlayerController.health > 100) {
                                        PlayerController.health = 100;
                                    }
                                    entities[i][0] = 90;
                                }
                            }

                            entities[i][5] = (byte) (tmOfY + 1);
                            entities[i][4] = md;
                            break;
                        }
                        case 12: {
                            // Records this row's index in game.flag on every frame, even after the
                            // boss is defeated.
                            this.game.flag = i;
                            if (defeated[GameScreen.stage - 1] == 0) {
                                byte tmOfY = (byte) entities[i][6];
                                byte md = (byte) entities[i][7];
                                // Frames 112 to 114 are queued twice, with direction 0 and 4.
                                // Other frames are queued once. All are offset by the bob value /
                                // 4.
                                if ((entities[i][4] == 112) || (entities[i][4] == 113) || (entities[i][4] == 114)) {
                                    this.game.renderer.addCommand(entities[i][1], entities[i][2] + tmOfY / 4, entities[i][4], 1, 0);
                                    this.game.renderer.addCommand(entities[i][1], entities[i][2] + tmOfY / 4, entities[i][4], 1, 4);

                                } else {
                                    this.game.renderer.addCommand(entities[i][1], entities[i][2] + tmOfY / 4, entities[i][4], 1, 0);
                                }
                                // updateBoss runs before the frame check, so a frame change it
                                // makes is seen in the same frame.
                                updateBoss(i);
                                // Only frame 117 can be touched, and only frame 117 bobs. A touch
                                // records the stage as defeated, resets bossState, adds 100,
                                // retires the row as type 1222 and plays sound 12 when musicOn is
                                // 1. Stage 1 also sets command 10.
                                if (entities[i][4] == 117) {
                                    if (this.game.collides(entities[i][1], entities[i][2] + tmOfY / 4, entities[i][4], 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                        if (GameScreen.stage == 1) {
                                            this.game.command = 10;
                                        }
                                        defeated[GameScreen.stage - 1] = 1;
                                        this.game.bossState = 0;
                                        this.game.bonus2 += 100;
                                        entities[i][0] = 1222;
                                        if (this.game.musicOn == 1) {
                                            this.game.director.playAsync(12);
                                        }
                                    }
                                    // Column 7 is the bob direction. The offset climbs to 31 and
                                    // then falls to 0, as with the pickups.
                                    if (md == 0) {
                                        tmOfY++;
                                        if (tmOfY > 30) {
                                            md = 1;
                                        }
                                    } else {
                                        tmOfY--;
                                        if (tmOfY <= 0) {
                                            md = 0;
                                        }
                                    }
                                }

                                entities[i][6] = tmOfY;
                                entities[i][7] = md;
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
                            byte md = (byte) entities[i][4];
                            this.game.renderer.addCommand(entities[i][1], entities[i][2], 106, 1, 0);
                            this.game.renderer.addCommand(entities[i][1] + 40, entities[i][2], 106, 1, 4);
                            this.game.renderer.addCommand(entities[i][1] + entities[i][6] - 9, entities[i][2] + 3, 107, 1, 0);
                            // Column 6 climbs to 51 and then falls to 0, so the moving piece
                            // travels from x - 9 to x + 42.
                            if (md == 0) {
                                entities[i][6]++;
                                if (entities[i][6] > 50) {
                                    md = 1;
                                }
                            } else {
                                entities[i][6]--;
                                if (entities[i][6] <= 0) {
                                    md = 0;
                                }
                            }
                            entities[i][4] = md;
                            // Touching the moving piece costs 20 health through reduceHealth,
                            // knocks the player back and puts the player in state 42. Since states
                            // 42 and 27 are excluded, the player cannot be hit again until that
                            // state ends.
                            if (this.game.collides(entities[i][1] + entities[i][6] - 9, entities[i][2] + 3, 107, 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                if ((PlayerController.state != 42)
                                        && (PlayerController.state != 27)) {
                                    reduceHealth((byte) 20);
                                    knockBack(entities[i][1] + entities[i][6] - 9);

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
                                byte sub = (byte) entities[i][3];
                                byte md = (byte) entities[i][4];
                                this.game.renderer.addCommand(entities[i][1], entities[i][2] + sub / 4, entities[i][5], 1, 0);
                                // Collecting it sets itemCollected, adds 50 to bonus2 and plays
                                // sound 9 when musicOn is 1.
                                if (this.game.collides(entities[i][1], entities[i][2] + sub / 4, entities[i][5], 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY - 4, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                    entities[i][6] = -1;
                                    this.game.itemCollected = 1;
                                    this.game.bonus2 += 50;

                                    if (this.game.musicOn == 1) {
                                        this.game.director.playAsync(9);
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
                                byte tmOfY2;
                                // The bob in column 3 climbs to 31 and then falls to -1 before
                                // turning, because this type tests for a value below 0 rather than
                                // 0 or less.
                                if (md == 0) {
                                    tmOfY2 = (byte) (sub + 1);
                                    if (tmOfY2 > 30) {
                                        md = 1;
                                    }
                                } else {
                                    tmOfY2 = (byte) (sub - 1);
                                    if (tmOfY2 < 0) {
                                        md = 0;
                                    }
                                }
                                entities[i][3] = tmOfY2;
                                entities[i][4] = md;
                            }

                            break;
                        case 20: {
                            byte tmOfY = (byte) entities[i][6];
                            // The segment count is column 5 / 6, rounded up. For example, 14 gives
                            // 2 with remainder 2, so 3 segments; 12 gives exactly 2.
                            byte md = (byte) (entities[i][5] / 6);
                            if (entities[i][5] % 6 != 0) {
                                md++;
                            }
                            // The object starts running when the camera's posX passes 150 pixels
                            // before its x. After column 4 becomes 1 it is drawn regardless of the
                            // camera.
                            if ((GameScreen.posX > entities[i][1] - 150) || (entities[i][4] == 1)) {
                                // The first segment is drawn at y - column 5 * 8, the last at y -
                                // 48, and the middle ones 48 pixels apart from the first. All are
                                // shifted by the extension in column 3.
                                for (int b = 0; b < md; b++) {
                                    if (b == 0) {
                                        this.game.renderer.addCommand(entities[i][1] + 5, entities[i][2] - entities[i][5] * 8 + entities[i][3], 9, 1, 0);
                                    } else if (b == md - 1) {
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
                            // In mode 1 the guard is only drawn, with no bullet, hits or contact.
                            if (mode == 1) {
                                this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                break;
                            }
                            if (mode == 2) {
                                if ((tmOfX != 1) && (tmOfX != 6)) {
                                    this.game.renderer.addCommand(entities[i][1] + entities[i][6], entities[i][2], entities[i][4], 1, ramp);
                                }
                                if ((tmOfX != 6) && (PlayerController.state != 27)) {
                                    // A bullet in flight is drawn facing 0 for kind 1 and 4 for
                                    // kind 2. Once it has been spent, as kind 3, it is pinned at
                                    // -100.
                                    if ((kind == 1) || (kind == 2)) {
                                        this.game.renderer.addCommand(cursorY, jumpStartY, bulletFrame, 1, (kind == 1) ? 0 : 4);
                                    }
                                    if (kind == 3) {
                                        cursorY = -100;
                                        jumpStartY = -100;
                                    }
                                    // The bullet is spent when it leaves the range posX to posX +
                                    // 176 in its direction of travel, or when it reaches tile 474.
                                    if ((cursorY < GameScreen.posX) && (kind == 2)) {
                                        kind = 3;
                                        cursorY = -100;
                                        jumpStartY = -100;
                                    } else if ((cursorY > GameScreen.posX + 176) && (kind == 1)) {
                                        kind = 3;
                                        cursorY = -100;
                                        jumpStartY = -100;
                                    }
                                    if (this.game.getTileAtChecked((byte) 0, (byte) 0, cursorY, jumpStartY)
                                            == 474) {
                                        kind = 3;
                                        cursorY = -100;
                                        jumpStartY = -100;
                                    }

                                    // A bullet hitting the player is spent. Unless the player is
                                    // in state 42 or 27, the guard switches to frame 0x5d and
                                    // state 7, the shared tick resets to 1, and the player is
                                    // knocked back and loses 20.
                                    if ((this.game.collides(cursorY, jumpStartY, bulletFrame, 0, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1)
                                            && (kind != 3)) {
                                        kind = 3;
                                        if ((PlayerController.state != 42) && (PlayerController.state != 27)) {
                                            tick = 1;
                                            entities[i][4] = 0x5d;
                                            tmOfX = 7;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);
                                            knockBack(entities[i][1] + entities[i][6]);
                                            takeDamage((byte) 20);
                                        }
                                    } else if (kind == 1) {
                                        // A live bullet that hit nothing moves 4 pixels and
                                        // toggles its frame. On the frame it hits the player it
                                        // does not move.
                                        cursorY += 4;

                                        if (bulletFrame == 121) {
                                            bulletFrame = 122;
                                        } else {
                                            bulletFrame = 121;
                                        }
                                    } else if (kind == 2) {
                                        cursorY -= 4;

                                        if (bulletFrame == 121) {
                                            bulletFrame = 122;
                                        } else {
                                            bulletFrame = 121;
                                        }
                                    }

                                    // A projectile hit always consumes the projectile. Damage of
                                    // 2, or 4 under speedMode, is added only when the guard is not
                                    // already in state 1.
                                    if (this.game.collides(PlayerController.projectileX, PlayerController.projectileY, 150, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {

                                        PlayerController.projectileState = 0;
                                        PlayerController.projectileX = -100;
                                        PlayerController.projectileY = -100;
                                        if (tmOfX != 1) {
                                            tmOfX = 1;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);

                                            if (speedMode == 1) {
                                                entities[i][7] += 4;
                                            } else {
                                                entities[i][7] += 2;
                                            }
                                            tick = 1;
                                        }
                                    }

                                    // The shot follows the same rule and is always consumed. Its
                                    // test passes direction 0 rather than bulletX, and only this
                                    // branch raises aimReset once column 7 reaches 8; for example,
                                    // four shot hits at 2 each are needed.
                                    if (this.game.collides(PlayerController.shotX, PlayerController.shotY, 137, 0, entities[i][1] + entities[i][6], entities[i][2], entities[i][4], ramp, 0) == 1) {

                                        if (tmOfX != 1) {
                                            tmOfX = 1;
                                            entities[i][3] = Short.parseShort("" + ramp + tmOfX);

                                            if (speedMode == 1) {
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
                                    // Body contact uses the guard's y minus lastStage and requires
                                    // the guard to be ahead of the player, as in the other types.
                                    if (this.game.collides(entities[i][1] + entities[i][6], entities[i][2] - lastStage, entities[i][4], ramp, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, 0) == 1) {
                                        if (tmOfX != 2) {
                                            if (PlayerController.state == 14) {
                                                PlayerController.state = 17;
                                            }

                                            if (((PlayerController.facing == 0) && (entities[i][1] + entities[i][6] > GameScreen.posX + PlayerController.offsetX))
                                                    || ((PlayerController.facing == 4) && (entities[i][1] + entities[i][6] < GameScreen.posX + PlayerController.offsetX))) {
                                                GameScreen.running = true;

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
                                                        entities[i][3] = Short.parseShort("" + ramp + 7);
                                                        knockBack(entities[i][1] + entities[i][6]);
                                                        takeDamage((byte) 20);
                                                    } else {
                                                        if ((PlayerController.state == 2)
                                                                || (PlayerController.state == 3)) {
                                                            entities[i][3] = Short.parseShort("" + ramp + 5);
                                                        }
                                                    }
                                                } else {
                                                    // If the player's frame is 33, 37 or 29, the guard
                                                    // takes damage unless it is already in state 1.
                                                    // Frame 29 adds 2, or 4 under speedMode, and frames
                                                    // 33 and 37 add half of that.
                                                    if (tmOfX != 1) {
                                                        entities[i][3] = Short.parseShort("" + ramp + 1);

                                                        if ((PlayerController.frame != 33) && (PlayerController.frame != 37)) {
                                                            if (speedMode == 1) {
                                                                entities[i][7] += 4;
                                                            } else {
                                                                entities[i][7] += 2;
                                                            }
                                                        } else {
                                                            if (speedMode == 1) {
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
                                        System.out.println("" + elapsedTime + " i " + i
                                                + " ObsArr[i][3] " + entities[i][3] + " ObsArr[i][4] " + entities[i][4]
                                                + " ObsArr[i][5] " + entities[i][5] + " ObsArr[i][6] " + entities[i][6] + " ObsArr[i][7] " + entities[i][7] + " ObsArr[i][8] " + entities[i][8]
                                                + " ObsArr[i][9] " + entities[i][9] + " ObsArr[i][10] " + entities[i][10]);
                                    }
                                    // This break leaves the switch, so the completion branch below
                                    // runs only when mode is neither 1 nor 2.
                                    break;
                                }
                                // A guard in state 6 finishes here. It stamps savec with the
                                // current time and calls updateTime, unhides the player, adds 20
                                // to score, retires the row as type 555, clears both player
                                // missiles, resets game.counter and sets nextFrame to 126.
                                if (tmOfX == 6) {

                                    this.game.savec = System.currentTimeMillis();
                                    this.game.updateTime();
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
                                    this.game.nextFrame = 126;
                                }
                            }
                            break;
                        case 50: {
                            // Hang point: drawn 2 pixels above its y. Contact is tested against
                            // the player's box raised 10 pixels, with no horizontal shift.
                            this.game.renderer.addCommand(entities[i][1], entities[i][2] - 0x02, entities[i][4], 1, ramp);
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

                                    // hangX sits 6 pixels after the player's offset when facing is
                                    // 0, or 9 pixels before it otherwise. baseY is 3 above the
                                    // offset. spareCounter keeps this row index for the hang
                                    // state.
                                    if (PlayerController.facing == 0) {
                                        this.game.player.hangX = (short) (PlayerController.offsetX + 16 - 10);
                                    } else {
                                        this.game.player.hangX = (short) (PlayerController.offsetX - 13 + 4);
                                    }
                                    this.game.player.baseY = (short) (PlayerController.offsetY - 3);

                                    PlayerController.spareCounter = (short) i;
                                    PlayerController.hitCounter = 0;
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
                            // While the player's hitFlag is 1, every stage layout row whose column
                            // 4 is 1 and whose column 3 names this entity moves the view by 1
                            // pixel per frame along with the platform.
                            if ((this.game.player.hitFlag == 1) && (sub2 % 2 == 0)) {
                                for (int b = 0; b < this.game.level.stageLayouts[GameScreen.stage].length; b++) {
                                    if ((this.stageLayouts[GameScreen.stage][b][4] == 1)
                                            && (this.stageLayouts[GameScreen.stage][b][3] == i)) {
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

}

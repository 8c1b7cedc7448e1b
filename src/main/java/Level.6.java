/*
 * Runs the per-tick behaviour of level entities stored as rows of the static entities table, and
 * resets level-wide counters. updateEntity reads one row's action, facing, frame and timer, and
 * runs a state machine against the player's position and PlayerController's static fields. The
 * states are patrol, being struck, dying, holding the player, shooting and recovering. It then
 * writes the results back into the row. Nearly all state is static, so every instance and every
 * row share animFrame, mode2 and the arrays. resetState needs entities and enemies2 already
 * allocated and non-empty.
 */
import javax.microedition.lcdui.Graphics;

public class Level {

    public GameScreen game;
    /**
     * Step index into an animFrames2 row. It is static, so every entity in cases 4 and 1 shares
     * one counter.
     */
    public static byte animFrame = 0;
    public static short[][] entities;
    public static short[][] enemies2;
    public static byte counter2 = 0;
    public static byte mode = 0;
    /**
     * Set to 1 while an entity holds the player (action 4) and cleared when the hold, a strike or
     * a death ends.
     */
    public static byte activeCount = 0;
    public static byte mode2 = 0;
    public static byte defaultLimit = 15;
    public static byte phase;
    public static short[][] cooldowns = new short[6][2];
    public static byte[] counters = new byte[]{0, 0, 0, 0, 0, 0};
    public static byte[] ammo = new byte[]{0, 0, 0, 0, 0, 0};
    public static byte[] enemyFlags = new byte[]{0, 0, 0, 0, 0, 0};
    public static byte lives = 6;
    public static byte speedMode = 0;
    /**
     * Frame lists indexed by action. Only rows 0, 2, 4 and 7 are read here, so the empty rows 3
     * and 6 are never indexed.
     */
    public static byte[][] animFrames2 = new byte[][]{
        {80, 81, 82, 83},
        {80},
        {80, 86, 86, 88},
        {},
        {84, 85, 80},
        {82},
        {},
        {80}
    };
    public short health = 0;
    /**
     * Subtracted from an entity's column 2 before it is passed to game.collides.
     */
    public static byte lastStage = 14;

    // Entity row layout: [3] holds facing * 10 + action, [4] the sprite frame, [12] the action timer.
    public void updateEntity(int index, Graphics graphics) {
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
                    frame = frame >= animFrames2[action][animFrames2[action].length - 1] ? (short) animFrames2[action][0] : (short) (frame + 1);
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
                    if (this.game.collides(entities[index][1] + entities[index][6], entities[index][2] - lastStage, entities[index][4], facing, this.game.posX + PlayerController.offsetX, this.game.posY + PlayerController.offsetY, this.game.player.frame, PlayerController.stepBlock, 7) == 1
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
                            frame = (short) animFrames2[4][0];
                            PlayerController.state = 0;
                            PlayerController.hidden = 1;
                            action = 4;
                            timer = 1;
                            mode2 = 1;
                            break;
                        }
                    } else {
                        // With no contact, the hidden and mode2 flags are cleared every tick, even
                        // if a previous entity set them.
                        PlayerController.hidden = 0;
                        mode2 = 0;
                        break;
                    }
                } else if (PlayerController.stepBlock == 0 && entities[index][1] + entities[index][6] > this.game.posX + PlayerController.offsetX || PlayerController.stepBlock == 4 && entities[index][1] + entities[index][6] < this.game.posX + PlayerController.offsetX) {
                    // The player hits the entity while facing it
                    if (this.game.collides(entities[index][1] + entities[index][6], entities[index][2] - lastStage, entities[index][4], facing, this.game.posX + PlayerController.offsetX, this.game.posY + PlayerController.offsetY, this.game.player.frame, PlayerController.stepBlock, 0) == 1 && action != 1) {
                        // Column 7 accumulates damage. Frames 33 and 37 add 1, or 2 in speedMode
                        // 1; frame 29 adds 2, or 6 in speedMode 1. For example, one frame-29
                        // strike in speedMode 1 takes column 7 from 0 to 6, which reaches case 1's
                        // threshold at once.
                        action = 1;
                        timer = 1;
                        if (this.game.player.frame == 33 || this.game.player.frame == 37) {
                            if (speedMode == 1) {
                                entities[index][7] += 2;
                            } else {
                                entities[index][7]++;
                            }
                        } else if (speedMode == 1) {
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
                        // Bonus 1 gives player state 101 and bonus 0 gives state 100. Any other
                        // bonus value leaves the player state unchanged.
                        if (this.game.bonus == 1) {
                            PlayerController.state = 101;
                        } else if (this.game.bonus == 0) {
                            PlayerController.state = 100;
                        }

                        animFrame = 0;
                        timer = 1;
                        PlayerController.hidden = 0;
                    }
                    mode2 = 0;
                }
                break;
            case 2:
                // Timer bands pick frames from row 2: below 8 frame 80, 8 to 11 frame 86, 12 to 14
                // frame 86, 15 to 17 frame 88. Sound 3 plays once at timer 9 when music is on.
                if (timer < 8) {
                    frame = (short) animFrames2[action][0];
                } else if (timer < 12) {
                    if (timer == 9 && this.game.musicOn == 1) {
                        this.game.director.playAsync(3);
                    }

                    frame = (short) animFrames2[action][1];
                } else if (timer < 15) {
                    frame = (short) animFrames2[action][2];
                } else if (timer < 18) {
                    frame = (short) animFrames2[action][3];
                } else {
                    // At timer 18 or more, action 6 falls into the default case, so the row does
                    // nothing further. The bonus gains 30 and column 0 is set to 555.
                    action = 6;
                    PlayerController.hidden = 0;
                    this.game.bonusPoints += 30;
                    entities[index][0] = 555;
                }
                PlayerController.hidden = 0;
                mode2 = 0;
                break;
            default:
                break;
            case 4:
                PlayerController.hidden = 1;
                mode2 = 1;
                // Every ten ticks, animFrame steps toward the last index of row 4 (84, 85, 80).
                // Starting from 0, tick 10 shows 85 and tick 20 shows 80, which ends the hold.
                if (timer % 10 == 0) {
                    if (animFrame < animFrames2[action].length - 1) {
                        ++animFrame;
                    }

                    frame = (short) animFrames2[action][animFrame];
                    if (frame == 80) {
                        // No damage is applied while the player state is 42 or 27, but the hold
                        // still ends and the entity still moves to recovery.
                        if (PlayerController.state != 42 && PlayerController.state != 27) {
                            this.updateStatus(entities[index][1] + entities[index][6]);
                            this.takeDamage((byte) 15);
                        }

                        animFrame = 0;
                        action = 7;
                        frame = (short) animFrames2[7][0];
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
                    frame = (short) animFrames2[7][0];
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
                mode2 = 0;
                // After ten ticks of recovery, the entity goes back to patrol at frame 80.
                if (timer % 10 == 0) {
                    action = 0;
                    frame = (short) animFrames2[0][0];
                }
        }

        // Concatenating the two digits gives facing * 10 + action, because facing is only ever 0
        // or 4. For example, facing 4 and action 5 gives "45", which is 45; facing 0 and action 7
        // gives "07", which is 7.
        entities[index][3] = Short.parseShort("" + facing + action);
        entities[index][4] = frame;
        entities[index][12] = timer;
    }

    public void resetState() {
        // These are new zero-filled arrays, so code still holding the old array objects keeps the
        // old counts.
        counters = new byte[]{0, 0, 0, 0, 0, 0};
        ammo = new byte[]{0, 0, 0, 0, 0, 0};
        enemyFlags = new byte[]{0, 0, 0, 0, 0, 0};
        // The last row of each table is overwritten with a fixed starting row. Throws if either
        // table is null or empty.
        enemies2[enemies2.length - 1] = new short[]{10, 2100, 70, 1, 77, 78, 79, 76, 77, 78, 0};
        // Column 3 is 40, which decodes as facing 4 and action 0, so this row restarts patrolling
        // at frame 93 with range 50.
        entities[entities.length - 1] = new short[]{33, 1900, 140, 40, 93, 50, 0, 0, 0, 0, 0};
        lives = 6;
        activeCount = 0;
        counter2 = 0;
        mode = 0;
        defaultLimit = 15;
        phase = 0;
        cooldowns = new short[6][2];
    }
}

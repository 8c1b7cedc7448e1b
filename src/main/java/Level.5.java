/*
 * Drives one kind of level entity as a small state machine, one row of the shared entities table
 * per call. Column 3 of the row packs a direction digit and a mode digit. The mode selects one of
 * these steps: patrolling, reacting to contact, attacking, launching a projectile, being hit,
 * dying or cooling down. The new mode, frame and tick are written back to the row at the end of
 * each call. The entity reads and writes player state held statically in GameScreen and
 * PlayerController, and asks the game object for collision tests, sound and bonus points. Every
 * entity updated here shares the static animFrame index and the animFrames lists.
 */
import javax.microedition.lcdui.Graphics;

public class Level {
    public GameScreen game;
    /**
     * Column 0 is set to 555 once the entity has died, 1 and 2 are its base x and y, 3 the packed
     * direction and mode, 4 its frame, 5 its patrol width, 6 its current x offset from the base,
     * and 7 its hit count. Columns 8 to 11 describe the projectile: 8 is set to 129 on launch, 9
     * and 10 hold its position, and 11 its state (0 held, 1 launched from direction 0, 2 from
     * direction 4, 3 ready). Column 12 is the tick.
     */
    public static short[][] entities; //Entity array containing information on all entities of the level
    /**
     * Frame numbers per mode, indexed by the mode digit. List 3 is used by mode 4 while the player
     * is in state 2 or 3. List 6 is empty because mode 6 is never animated here.
     */
    public static byte[][] animFrames = {{67, 68, 69, 70}, {67}, {67, 86, 86, 88}, {67, 72}, {73, 74}, {70, 73, 74}, {}, {67}};

    public short health = 0;
    
    /**
     * Read only as this.mode2 in modes 4 and 5, apart from the local direction digit of the same
     * name. A value of 1 skips contact damage and sends mode 5 back to 0.
     */
    public static byte mode2 = 0;
    /**
     * When 1, each landed strike adds more to the hit count (6 instead of 2, or 2 instead of 1),
     * so fewer strikes reach the count of 6.
     */
    public static byte speedMode = 0;

    public static byte lastStage = 14; //Vertical offset subtracted from an entity's y position for collision tests
    public static byte[] counters = {0, 0, 0, 0, 0, 0};
    
    /**
     * Shared by all entities: it is reset to 0 on entering mode 5 and stepped in modes 4 and 5, so
     * two entities in those modes at once step the same index.
     */
    public static byte animFrame = 0; //Animation frame index
    public static byte phase;

    /**
     * Runs one step for entity i; g3 is not used. Every case edits local copies of mode,
     * direction, frame and tick, which are stored only at the end, so a break partway through
     * still saves them.
     */
    public void updateEntity3(int i, Graphics g3) {
        // Decoding example: a stored 45 gives mode 5 and direction 4, while a stored 5 gives mode
        // 5 and direction 0.
        byte mode = (byte)(entities[i][3] % 10); //Rightmost digit
        byte mode2 = (byte)(entities[i][3] / 10); //Digits left of the rightmost one
        short frame = entities[i][4];
        // Current x is the base plus the patrol offset; y is shifted up by lastStage for collision
        // tests.
        int worldPositionX = (int)entities[i][1] + (int)entities[i][6];
        int worldPositionY = (int)entities[i][2] - (int)Level.lastStage;
        int offset = entities[i][5];
        short tick = entities[i][12];
        switch(mode) {
            case 0: {
                // Every fifth tick, direction 0 raises the offset by 4 and direction 4 lowers it.
                // The frame cycles 67, 68, 69, 70, and from 70 or higher back to 67.
                if(tick % 5 == 0) {
                    if(mode2 == 0) entities[i][6] += 4;
                    else entities[i][6] -= 4;
                    frame = (frame >= animFrames[mode][(animFrames[mode].length - 1)]) ? (short)animFrames[mode][0] :  (short)(frame + 1);
                }
                // The player is inside the patrol span (strictly between base x and base plus
                // width) and on the same floor, with player y minus 4 equal to entity y. The
                // entity then turns toward the player or starts an attack.
                if((int)GameScreen.posX + (int)PlayerController.offsetX > (int)entities[i][1] && (int)GameScreen.posX + (int)PlayerController.offsetX < (int)entities[i][1] + offset && (int)GameScreen.posY + (int)PlayerController.offsetY - 4 == (int)entities[i][2]) {
                    // The 80-pixel checks come first, so the 90-pixel attack branches fire only
                    // when the player is 80 to just under 90 pixels away. Example: entity at 200
                    // and player at 115. The test 120 < 115 fails, the right-side check fails,
                    // then 110 < 115 < 200 attacks if column 11 is 3 and the entity lies within
                    // the 176-pixel view starting at posX.
                    if((int)entities[i][1] + (int)entities[i][6] - 80 < (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX + (int)PlayerController.offsetX) {
                        mode2 = 4;
                    } else if((int)entities[i][1] + (int)entities[i][6] + 80 > (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + (int)PlayerController.offsetX) {
                        mode2 = 0;
                    } else if((int)entities[i][1] + (int)entities[i][6] - 90 < (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][11] == 3 && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + 176) {
                        mode2 = 4;
                        mode = 5;
                        tick = 1;
                        Level.animFrame = 0;
                        frame = (short)animFrames[mode][Level.animFrame];
                    } else if((int)entities[i][1] + (int)entities[i][6] + 90 > (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][11] == 3 && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + 176) {
                        mode2 = 0;
                        mode = 5;
                        tick = 1;
                        Level.animFrame = 0;
                        frame = (short)animFrames[mode][Level.animFrame];
                    } else if((int)entities[i][6] > offset) {
                        mode2 = 4;
                    } else if((int)entities[i][6] < 0) {
                        mode2 = 0;
                    }
                } else if((int)entities[i][1] + (int)entities[i][6] - 90 < (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][11] == 3 && mode2 == 4 && (int)GameScreen.posY + (int)PlayerController.offsetY - 4 == (int)entities[i][2] && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + 176) {
                    mode = 5;
                    tick = 1;
                    Level.animFrame = 0;
                    frame = (short)animFrames[mode][Level.animFrame];
                } else if((int)entities[i][1] + (int)entities[i][6] + 90 > (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + (int)PlayerController.offsetX && (int)entities[i][11] == 3 && mode2 == 0 && (int)GameScreen.posY + (int)PlayerController.offsetY - 4 == (int)entities[i][2] && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + 176) {
                    mode = 5;
                    tick = 1;
                    Level.animFrame = 0;
                    frame = (short)animFrames[mode][Level.animFrame];
                } else if((int)entities[i][6] > offset) {
                    mode2 = 4;
                } else if((int)entities[i][6] < 0) {
                    mode2 = 0;
                }
                // Contact counts only when the game's test returns 1 and the vertical gap is under
                // 25.
                if(game.collides((int)entities[i][1] + (int)entities[i][6], worldPositionY, entities[i][4], mode2, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1 && Math.abs(GameScreen.posY + PlayerController.offsetY - entities[i][2]) < 25) {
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
                        if(PlayerController.facing == 0 && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX + (int)PlayerController.offsetX || PlayerController.facing == 4 && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + (int)PlayerController.offsetX) {
                            // Frame 29 adds 2, or 6 in speedMode 1, and frames 33 and 37 add 1, or
                            // 2 in speedMode 1. So six strikes on frame 33, or three on frame 29,
                            // reach the count of 6 that mode 1 checks.
                            if(mode != 1) {
                                mode = 1;
                                tick = 1;
                                if(PlayerController.frame != 33 && PlayerController.frame != 37) {
                                    if(this.speedMode == 1) {
                                        entities[i][7] += 6;
                                    } else {
                                        entities[i][7] += 2;
                                    }
                                } else if(this.speedMode == 1) {
                                    entities[i][7] += 2;
                                } else {
                                    entities[i][7]++;
                                }
                            }
                        }
                    } else if(mode != 4) {
                        if((int)GameScreen.posX + (int)PlayerController.offsetX < (int)entities[i][1] + (int)entities[i][6]) {
                            mode2 = 4;
                        } else {
                            mode2 = 0;
                        }
                        if(PlayerController.state == 2 || PlayerController.state == 3) {
                            frame = (short)animFrames[3][0];
                        } else {
                            frame = (short)animFrames[4][0];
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
                // by game.bonus and stays unchanged for any other bonus value.
                if((int)entities[i][7] >= 6 && mode != 2) {
                    mode = 2;
                    PlayerController.stateTick = 0;
                    if(((GameScreen)game).bonus == 1) {
                        PlayerController.state = 101;
                    } else if(((GameScreen)game).bonus == 0) {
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
                    frame = (short)animFrames[mode][0];
                } else if(tick < 12) {
                    if(tick == 9 && game.musicOn == 1) game.director.playAsync(3);
                    // A projectile flagged 129 is reset to ready with a cleared position.
                    if(entities[i][8] == 129) {
                        entities[i][11] = 3;
                        entities[i][9] = 0;
                        entities[i][10] = 0;
                    }
                    frame = (short)animFrames[mode][1];
                } else if(tick < 15) {
                    frame = (short)animFrames[mode][2];
                } else if(tick < 18) {
                    frame = (short)animFrames[mode][3];
                } else {
                    // Mode 6 has no case here, so later calls write the state back unchanged and
                    // never award the 30 points again.
                    mode = 6;
                    game.bonusPoints += 30;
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
                        if(Level.animFrame < animFrames[(mode - 1)].length - 1) {
                            Level.animFrame++;
                            frame = (short)animFrames[(mode - 1)][Level.animFrame];
                        }
                    } else {
                        frame = (frame >= animFrames[mode][(animFrames[mode].length - 1)]) ? (short)animFrames[mode][0] :  (short)(frame + 1);
                    }
                }
                if(game.collides(worldPositionX, worldPositionY, entities[i][4], mode2, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1) {
                    if(PlayerController.state == 14) {
                        PlayerController.state = 17;
                        PlayerController.stateTick = 0;
                    }
                    // Same strike test as in mode 0, except the hit also resets the frame to 67.
                    if(PlayerController.frame == 37 || PlayerController.frame == 33 || PlayerController.frame == 29) {
                        if(PlayerController.facing == 0 && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX + (int)PlayerController.offsetX || PlayerController.facing == 4 && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + (int)PlayerController.offsetX) {
                            if(mode != 1) {
                                tick = 1;
                                mode = 1;
                                frame = (short)animFrames[mode][0];
                                if(PlayerController.frame != 33 && PlayerController.frame != 37) {
                                    if(this.speedMode == 1) {
                                        entities[i][7] += 6;
                                    } else {
                                        entities[i][7] += 2;
                                    }
                                } else if(this.speedMode == 1) {
                                    entities[i][7] += 2;
                                } else {
                                    entities[i][7]++;
                                }
                            }
                        }
                    } else if(entities[i][4] == 74 || entities[i][4] == 72) {
                        if(PlayerController.state != 42 && PlayerController.state != 27 && this.mode2 != 1) {
                            this.updateStatus(worldPositionX);
                            this.takeDamage((byte)15);
                        }
                        if(tick % 5 == 0) {
                            mode = 7;
                            frame = (short)animFrames[mode][0];
                            tick = 1;
                        }
                    }
                } else if(entities[i][4] == 74 || entities[i][4] == 72) {
                    if(tick % 5 == 0) {
                        mode = 7;
                        frame = (short)animFrames[mode][0];
                        tick = 1;
                    }
                } else if(entities[i][4] == 74 || entities[i][4] == 72) {
                    if(tick % 5 == 0) {
                        mode = 4;
                        frame = (short)animFrames[mode][0];
                        tick = 1;
                    }
                }
                break;
            }
            // Throw sequence: every 15 ticks the shared index steps through 70, 73 and 74, then
            // resets and ends in mode 7. The tick returns to 0 at each step.
            case 5: {
                if(this.mode2 == 1) {
                    mode = 0;
                }
                if(tick % 15 == 0) {
                    if(Level.animFrame < animFrames[5].length - 1) {
                        Level.animFrame++;
                        frame = (short)animFrames[5][Level.animFrame];
                    } else {
                        Level.animFrame = 0;
                        int animationDone = 1;
                        mode = 7;
                        frame = (short)animFrames[mode][0];
                    }
                    tick = 0;
                    // Frame 73 holds the projectile (state 0) near the entity. Frame 74 releases
                    // it once, 17 pixels to the facing side and 8 above the entity's y, with state
                    // 1 for direction 0 and 2 for direction 4.
                    if(mode2 == 0) {
                        if(frame == 73) {
                            entities[i][11] = 0;
                            entities[i][8] = 129;
                            entities[i][9] = (short)worldPositionX;
                            entities[i][10] = (short)(entities[i][2] - 5);
                        } else if(frame == 74 && mode != 7 && (int)entities[i][11] == 0) {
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
                        } else if(frame == 74 && mode != 7 && (int)entities[i][11] == 0) {
                            entities[i][11] = 2;
                            entities[i][8] = 129;
                            entities[i][9] = (short)(worldPositionX - 17);
                            entities[i][10] = (short)(entities[i][2] - 8);
                        }
                    }
                }
                // After release, the entity leaves mode 5 as soon as the tick reads 2 rather than
                // at the next 15-tick step.
                if(frame == 74 && ((int)entities[i][11] == 1 || (int)entities[i][11] == 2) && tick == 2) {
                    Level.animFrame = 0;
                    mode = 7;
                    frame = (short)animFrames[mode][0];
                    tick = 1;
                }
                // Without a striking frame, contact only applies the state 14 to 17 change before
                // leaving.
                if(game.collides(worldPositionX, worldPositionY, entities[i][4], mode2, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1) {
                    if(PlayerController.state == 14) {
                        PlayerController.state = 17;
                        PlayerController.stateTick = 0;
                    }
                    if(PlayerController.frame != 37 && PlayerController.frame != 33 && PlayerController.frame != 29) break;
                    if(PlayerController.facing == 0 && (int)entities[i][1] + (int)entities[i][6] > (int)GameScreen.posX + (int)PlayerController.offsetX || PlayerController.facing == 4 && (int)entities[i][1] + (int)entities[i][6] < (int)GameScreen.posX + (int)PlayerController.offsetX) {
                        if(mode != 1) {
                            tick = 1;
                            mode = 1;
                            frame = (short)animFrames[mode][0];
                            if(PlayerController.frame != 33 && PlayerController.frame != 37) {
                                if(this.speedMode == 1) {
                                    entities[i][7] += 6;
                                } else {
                                    entities[i][7] += 2;
                                }
                            } else if(this.speedMode == 1) {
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
                    frame = (short)animFrames[mode][0];
                }
                if(game.collides(worldPositionX, worldPositionY, entities[i][4], mode2, GameScreen.posX + PlayerController.offsetX, GameScreen.posY + PlayerController.offsetY, PlayerController.frame, PlayerController.facing, (byte)0) == 1) {
                    mode = 4;
                    frame = (short)animFrames[mode][0];
                }
            }
        }
        // Packs the state by joining the digits as text: direction 4 with mode 5 gives "45", which
        // parses to 45, and direction 0 gives "05", which parses to 5. This holds while both
        // values are single digits.
        entities[i][3] = Short.parseShort(mode2 +"" + mode);
        entities[i][4] = frame;
        // Stores the tick as left by this call; nothing in this method increments it.
        entities[i][12] = tick;
    }
}

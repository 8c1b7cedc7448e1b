/*
 * Moves and animates the player as a numbered state machine driven by update. A pre-pass probes
 * map tiles around the anchor (GameScreen.posX/posY plus offsetX/offsetY) to start ladder climbs,
 * falls, landings and death. The switch then runs one step of the current state, and a last pass
 * queues the player, the projectile and the shot with the renderer. All tile probes share
 * probeOffsetX, probeOffsetY, probeResult and probeCount as scratch. Moving platforms are rows of
 * level.stagePlatforms, whose column 4 flags the one holding the player. captureState and saveGame
 * write a snapshot record, loadGame reads it back and restoreState applies it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Most motion state is static, so every instance shares it and it can be reached as
 * PlayerController.state and the like without an instance. The instance fields hold the save
 * snapshot, the platform-hold data, the ledge indices and the probe scratch.
 */
public class PlayerController {
    /**
     * The screen that supplies getTile, the level tables, the renderer and sound. Only the
     * constructor sets it.
     */
    public GameScreen game;
    /**
     * Starts at 100. Once it is 0 or below, update switches to death state 27, and state 27 keeps
     * it pinned at 0. restoreState sets it back to 100.
     */
    public static int health = 100;
    /**
     * With hidden at 1, update queues no player sprite. facing is 0 or 4: in the movement code 0
     * calls moveRight and 4 calls moveLeft, and the value is passed to addCommand as the mirror
     * flag. state selects the case run by the switch in update.
     */
    public static byte hidden = 0, state, facing;
    /**
     * frame is the sprite queued for the player each update. savedFrame is written only by state
     * 18 while no ladder move is pending.
     */
    public static short frame, savedFrame;
    /**
     * Position inside a frameSequences row, used by state 0 and state 7. restoreState and several
     * hand-overs set it back to 0.
     */
    public int frameIndex = 0;
    /**
     * Per-state update counter. Most states read it to pick a pose and set it to 0 when they hand
     * over. It is a byte, so it wraps negative after 127.
     */
    public static byte stateTick;
    /**
     * subState drives ladder state 28: 1 climbs up, 2 climbs down, 0 stands. moveDirection drives
     * state 18 the same way, with 1 up and 2 down, and goes back to 0 after one step.
     */
    public byte subState, moveDirection;
    /**
     * baseX and baseY place state 50's poses. heldByPlatform is 1 while a platform holds the player.
     */
    public short baseX, baseY, heldByPlatform;
    /**
     * Shared counter for stepClimbDown, stepClimbDownPlatform, stepClimbUp and
     * stepClimbUpPlatform. Each of them raises it before choosing a pose and sets it to 0 when it
     * hands over to the next state.
     */
    public byte animPhase = 0;
    /**
     * Counts updates inside the two jump step methods. Landings, ledge grabs and state 50's
     * tick-17 exit set it back to 0.
     */
    public byte moveTimer;
    /**
     * A projectile at -100, -100 is parked off the map. projectileState 1 flies right, 2 flies
     * left, and 0 is idle.
     */
    public static short projectileX = -100, projectileY = -100;
    public static byte projectileState;
    /**
     * shotState 3 is idle and is the start value. 0 holds the shot where fire placed it, and 1 and
     * 2 move it 8 px per update right or left.
     */
    public static short shotX = -100, shotY = -100;
    public static byte shotState = 3;
    /**
     * 137 is the flying shot and 138 is the impact set by checkShotHit. An impact is drawn for the
     * update in which it appears, and the shot then goes idle.
     */
    public static short shotSprite;
    public static byte shotFacing;
    /**
     * Sprite offset within the view. Added to the scroll posX/posY it gives the anchor that every
     * probe measures from. Many states add 2 px to one and take 2 px from the other, which moves
     * the view but leaves the anchor where it was.
     */
    public static short offsetX = 30, offsetY = 152;
    /**
     * -1 means the next landing is plain. The landing rule stores the fall length in px when it is
     * over 84. State 29 reads it to choose the hurt path and then resets it to -1.
     */
    public static short fallDistance = -1;
    /**
     * Read and cleared only by restoreState.
     */
    public static boolean keepLiveItems = false;
    /**
     * Row of level.entities that state 50 watches through columns 5 and 6 at ticks 16 and 17.
     */
    public static short targetRow;
    /**
     * Counts the updates state 50 spends waiting at tick 16. Tick 17 clears it when column 5 is
     * below 1.
     */
    public static byte hangWaitTicks;
    /**
     * Row 0 holds the idle frames that state 0 steps through every 20 updates, and row 1 the push
     * frames that state 7 steps through every 10. restoreState reads row 0 through state, which it
     * has just set to 0.
     */
    public static short[][] frameSequences = {
        {0, 1},
        {12, 13, 14}
    };
    
    /**
     * Play time in ms carried in the save record. restoreState moves game.startTime back by it so
     * the clock continues from the saved value.
     */
    public long elapsedTime;
    
    /**
     * Twenty slots written first in the record, in the layout listed at captureState.
     */
    public short[] saveShorts = new short[20];
    /**
     * Reallocated by captureState and loadGame with one row per level entity and 13 columns.
     * savedObstacles uses 11 columns.
     */
    public short[][] savedEntities;
    public short[][] savedObstacles;
    /**
     * The fixed-size snapshot tables are hard-coded in four places: 6×9 pickups, 4 key parts, 4
     * ability flags, 4 charges and 7×3 stage switches. captureState, saveGame, loadGame and
     * restoreState must keep the same sizes.
     */
    public short[][] savedStagePickups = new short[6][9];
    public short[] savedKeyPartsTaken = new short[4];
    public byte[] savedAbilityEnabled = new byte[4];
    public byte[] savedAbilityCharges = new byte[4];
    /**
     * One row of five states and one kill count per level.enemies group, sized to the group count
     * when captured or loaded.
     */
    public byte[][] savedGroupStates;
    public byte[] savedGroupKills;
    public byte[][] savedStageTargets = new byte[7][3];
    
    /**
     * Set by isPathClear, read by stepClimbDown.
     */
    public int tileIndex = -1;
    /**
     * Map index (row × mapWidth + column) of the last tile probed by snapToLedge or
     * snapToLedgeWide. State 0 resets it and tileIndex to -1.
     */
    public int lastTile = -1;
    /**
     * Set by tryGrabPlatformEdge; stepClimbDownPlatform reads only targetLeft.
     */
    public int targetLeft = -1;
    public int targetTop = -1;
    /**
     * Scratch written by every probe method and never restored, so a value read after one probe is
     * gone after the next. isTouchingWall, isBlocked and isWallBehind set probeOffsetY and
     * probeCount only for the states they list. In any other state they go on from what the
     * previous probe left.
     */
    public short probeResult;
    public short probeOffsetY;
    public short probeOffsetX;
    public byte probeCount;
    
    /**
     * Only stores the screen. No state is reset here, and the static fields keep their values
     * across instances.
     */
    public PlayerController(GameScreen screen) {
        this.game = screen;
    }
    
    /**
     * Clears the step counters before a new state, e.g. state 41 at the exit, which counts from
     * stateTick 0.
     */
    public void resetMotion() {
        stateTick = 0;
        frameIndex = 0;
        moveTimer = 0;
        animPhase = 0;
    }
    
    public void update() {
        // State 50 eases baseX toward 88 and baseY toward 104 in 2 px steps while moving the
        // scroll by the same amount the other way, so posX + baseX stays put and only the view
        // moves. Example: baseX 84 takes two updates, to 86 and then 88. Nothing moves while
        // introPlaying is not 0.
        if (state == 50 && game.introPlaying == 0) {
            if (baseX < 88) {
                GameScreen.posX -= 2;
                baseX += 2;
                if (baseX > 88) baseX = 88;
            } else if (baseX > 88) {
                GameScreen.posX += 2;
                baseX -= 2;
                if (baseX < 88) baseX = 88;
            }
            if (baseY < 104) {
                GameScreen.posY -= 2;
                baseY += 2;
                if (baseY > 104) baseY = 104;
            } else if (baseY > 104) {
                GameScreen.posY += 2;
                baseY -= 2;
                if (baseY < 104) baseY = 104;
            }
        }
        
        try {
            // Runs first on every update. One of the two listed tiles 18 px above the anchor turns
            // any state into a fall from stateTick 0, and the checks below can still change that.
            short tileAbove = game.getTile((byte)0, (byte)-18);
            if (tileAbove == 505 || tileAbove == 1281) {
                state = 17;
                stateTick = 0;
            }
            
            // Jumping states look for a ladder tile, 8 px above the anchor in state 14 and 24 px
            // above in state 13. State 30 probes with whatever probeOffsetY the last probe left.
            if (state == 14 || state == 13 || state == 30) {
                if (state == 14) {
                    probeOffsetY = -8;
                } else if (state == 13) {
                    probeOffsetY = -24;
                }
                probeResult = game.getTile((byte)0, (byte)probeOffsetY);
                
                // In state 13, introTick 46 together with gameMode 0x74 treats the probe as tile
                // 504, whatever the map holds.
                if (game.introTick == 46 && game.gameMode == 0x74 && state == 13) {
                    probeResult = 504;
                }
                
                // A 504 tile starts ladder climbing. tileX is the tile's left edge in px (index %
                // mapWidth × 8), and offsetX moves the anchor to the tile's centre. Example with
                // tileSize 8: anchor x 101 lies in column 12, so tileX is 96 and offsetX changes
                // by 96 + 4 − 101 = −1, leaving the anchor at 100.
                if (probeResult == 504) {
                    int tileY = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                    int tileX = (tileY + ((GameScreen.posX + 0 + offsetX) / game.tileSize)) % game.renderer.mapWidth * 8;
                    offsetX += tileX + 4 - (GameScreen.posX + offsetX);
                    
                    // posY is capped at 88. The climb then starts in state 28 at frame 17, facing
                    // 0, with subState 0 so nothing moves yet.
                    if (GameScreen.posY > 88) {
                        GameScreen.posY = 88;
                    }
                    
                    state = 28;
                    frame = 17;
                    subState = 0;
                    facing = 0;
                    
                    // facing was just set to 0, so only the first branch runs. It takes one 2 px
                    // step of offsetX toward 88, and the scroll pays it back so the anchor stays.
                    if (facing == 0) {
                        if (offsetX < 88) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX > 88) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                }
                
                // The second probe sits 28 px above the anchor in both jump states and looks for
                // the tiles that lead to ladder-top state 18. colX and rowY are that tile's left
                // and top edges in px, with 8 px per tile.
                if (state == 14) {
                    probeOffsetY = -28;
                } else if (state == 13) {
                    probeOffsetY = -28;
                }
                probeResult = game.getTile((byte)0, (byte)probeOffsetY);
                int row = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                int col = row + ((GameScreen.posX + 0 + offsetX) / game.tileSize);
                int colX = col % game.renderer.mapWidth * 8;
                int rowY = col / game.renderer.mapWidth * 8;
                
                if (probeResult == 506 || probeResult == 470) {
                    if (probeResult == 506) {
                        // For 506 the anchor x lands on colX + 8, the tile's right edge, and the
                        // anchor y lands 32 px below rowY. Example: colX 96 and rowY 40 give the
                        // anchor (104, 72).
                        offsetX -= GameScreen.posX + offsetX - (colX + 8);
                        offsetY -= GameScreen.posY + offsetY - 32 - rowY;
                    } else if (probeResult == 470) {
                        offsetX -= GameScreen.posX + offsetX - (colX + 8);
                        offsetY += GameScreen.posY + offsetY - 28 - (rowY + 4);
                    }
                    
                    // Enters ladder state 18 with no move pending, so its first updates only
                    // record savedFrame.
                    state = 18;
                    moveDirection = 0;
                    frame = 17;
                    
                    if (facing == 4) {
                        facing = 0;
                    }
                }
            } else if (state != 13 && state != 14 && state != 18 && state != 19 && state != 20 && state != 23
                    && state != 24 && state != 32 && state != 22 && state != 25 && state != 23 && frame != 44
                    && frame != 45 && frame != 46 && frame != 47 && state != 27 && state != 28 && state != 29
                    && state != 31 && state != 50 && state != 34 && state != 35 && state != 36 && state != 37
                    && state != 39 && state != 38 && state != 40 && state != 47 && state != 49 && state != 48
                    && state != 42 && state != 51) {
                // Not standing on ground: start or finish a fall
                if (isOnGround()) {
                    if (state == 17) {
                        // The fall length is ticks * 8 px. More than 84 means 11 ticks (88 px) or
                        // more, and that costs 10 through reduceHealth. A positive fallDistance
                        // makes state 29 a hurt landing; -1 makes it a plain one. stateTick is a
                        // byte, so after 127 fall ticks it wraps negative and the landing counts
                        // as short.
                        if (stateTick * 8 > 84) {
                            fallDistance = (short)(stateTick * 8);
                            game.level.reduceHealth((byte)10);
                        } else {
                            fallDistance = -1;
                        }
                        frame = 22;
                        state = 29;
                        moveTimer = 0;
                        stateTick = 0;
                    }
                } else {
                    // Off the ground in state 1, 11, 2 or 3, the scroll first moves 16 px in the
                    // facing direction. isOnGround is then asked again at the new spot.
                    if (state == 1 || state == 11 || state == 2 || state == 3) {
                        GameScreen.posX += facing == 0 ? 16 : -16;
                    }
                    
                    // Still in the air. Walking states restart stateTick so the fall length counts
                    // from here, and the platform checks can catch the player. The anchor then
                    // drops 8 px, through offsetY once posY is past 88 and through the scroll
                    // otherwise. State 17 moves no pixels itself; its descent comes from here.
                    if (!isOnGround() && state != 45 && state != 46) {
                        if (state == 0 || state == 1 || state == 11 || state == 2 || state == 3) {
                            stateTick = 0;
                        }
                        checkPlatformLanding();
                        checkPlatformEdgeGrab();
                        
                        if (GameScreen.posY > 88) {
                            offsetY += 8;
                        } else {
                            GameScreen.posY += 8;
                        }
                        state = 17;
                    } else if (state == 17) {
                        if (stateTick * 8 > 84) {
                            fallDistance = (short)(stateTick * 8);
                            game.level.reduceHealth((byte)10);
                        } else {
                            fallDistance = -1;
                        }
                        frame = 22;
                        state = 29;
                        moveTimer = 0;
                        stateTick = 0;
                    }
                }
            } else if (state == 28 && subState == 2 && game.getTile((byte)0, (byte)-16) != 504) {
                state = 17;
                stateTick = 0;
            }
            
            // A 499 or 500 tile 20 px below, or health at 0 or less, switches to death state 27.
            // The state != 27 test makes sound 6 and the frame reset happen once rather than on
            // every update.
            if (game.getTile((byte)0, (byte)20) == 499 || game.getTile((byte)0, (byte)20) == 500 || health <= 0) {
                if (state != 27) {
                    if (game.soundEnabled == 1) {
                        game.soundManager.playAsync(6);
                    }
                    state = 27;
                    frame = 65;
                    stateTick = 0;
                }
            }
        } catch (Exception e) {}
        
        // The state step has its own try. An exception in the checks above does not skip it, an
        // exception here does not skip the drawing below, and either is dropped with fields left
        // as far as they got.
        try {
            switch (state) {
                case 0: {
                    // An odd offsetX is rounded up to even, e.g. 31 becomes 32, so the 2 px steps
                    // of moveLeft and moveRight stay on even values.
                    if (offsetX % 2 == 0) {
                        offsetX += 0;
                    } else {
                        offsetX += 1;
                    }
                    
                    // Idle clears both ledge tile indices and both panning flags of the screen,
                    // then snaps the feet to their tile row.
                    lastTile = -1;
                    tileIndex = -1;
                    game.panningLeft = 0;
                    game.panningRight = 0;
                    
                    snapY();
                    
                    // At every multiple of 20, frameIndex steps through frameSequences[0] and
                    // wraps to 0 after the last entry. stateTick restarts at 1 and the increment
                    // below takes it to 2, so the next step comes 19 updates later.
                    if (stateTick % 20 == 0) {
                        frameIndex = (frameIndex >= frameSequences[0].length - 1) ? 0 : ++frameIndex;
                        stateTick = 1;
                    }
                    
                    try {
                        frame = frameSequences[0][frameIndex];
                    } catch (Exception e) {}
                    
                    frame = 0;
                    ++stateTick;
                    break;
                }
                
                case 2: {
                    snapY();
                    frame = 50;
                    break;
                }
                
                case 11: {
                    // Run state. It moves every update until isTouchingWall reports a wall in
                    // front, which drops to idle. For state 11, moveRight and moveLeft walk 1 px
                    // at a time and can start a fall themselves.
                    if (!isTouchingWall()) {
                        if (facing == 0) {
                            moveRight();
                        } else {
                            moveLeft();
                        }
                    } else {
                        state = 0;
                        frameIndex = 0;
                    }
                    
                    // On every second update the frame goes round the loop 38, 39, 40, 41, 42, 8
                    // and back to 38. A frame outside that loop stays as it is.
                    if (stateTick % 2 == 0) {
                        if (frame == 39) {
                            frame = 40;
                        } else if (frame == 40) {
                            frame = 41;
                        } else if (frame == 41) {
                            frame = 42;
                        } else if (frame == 42) {
                            frame = 8;
                        } else if (frame == 8) {
                            frame = 38;
                        } else if (frame == 38) {
                            frame = 39;
                        } else if (frame == 39) {
                            frame = 40;
                        }
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 111: {
                    // Moves on every update while no wall is in front, and raises frame until 7,
                    // then goes idle. stateTick is always left at 1.
                    if (!isTouchingWall()) {
                        if (facing == 0) {
                            moveRight();
                        } else {
                            moveLeft();
                        }
                    }
                    
                    if (frame < 7) {
                        ++frame;
                    } else {
                        state = 0;
                        frameIndex = 0;
                    }
                    
                    stateTick = 0;
                    ++stateTick;
                    break;
                }
                
                case 1: {
                    // Start of a walk. It moves each update and raises frame until 7, then hands
                    // over to run state 11 at frame 39, the start of its loop.
                    if (!isTouchingWall()) {
                        if (facing == 0) {
                            moveRight();
                        } else {
                            moveLeft();
                        }
                    }
                    
                    // With introPlaying 1 the frame advances only every second update. stateTick is
                    // reset and then incremented, so it is 1 after each advance.
                    if (game.introPlaying == 0 || (stateTick % 2 == 0 && game.introPlaying == 1)) {
                        if (frame < 7) {
                            ++frame;
                        } else {
                            state = 11;
                            frame = 39;
                        }
                        
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 3: {
                    // While no wall is in front it moves every update and shows frames 51, 52, 46
                    // and 50 for three updates each (stateTick 0-11). A wall shows frame 50 and
                    // switches to state 2.
                    if (!isTouchingWall()) {
                        if (facing == 0) {
                            moveRight();
                        } else {
                            moveLeft();
                        }
                        
                        if (stateTick >= 0 && stateTick <= 2) {
                            frame = 51;
                        } else if (stateTick >= 3 && stateTick <= 5) {
                            frame = 52;
                        } else if (stateTick >= 6 && stateTick <= 8) {
                            frame = 46;
                        } else if (stateTick >= 9 && stateTick <= 11) {
                            frame = 50;
                        } else {
                            // Past tick 11 the counter restarts. The cycle repeats only while
                            // lastKey is -3 or -4; any other key ends it in state 2.
                            stateTick = 0;
                            
                            if (game.lastKey != -3 && game.lastKey != -4) {
                                state = 2;
                            }
                        }
                        
                        ++stateTick;
                    } else {
                        frame = 50;
                        state = 2;
                    }
                    break;
                }
                
                case 4: {
                    frame = 11;
                    break;
                }
                
                case 5: {
                    frame = 14;
                    break;
                }
                
                case 7: {
                    // While the spot checked by isPushBlocked is free, nudgeRight or nudgeLeft
                    // move the scroll and level.entities[touchedBlock][5] by 2 px together, and
                    // frameSequences[1] steps every 10 updates. When blocked nothing changes, not
                    // even stateTick.
                    if (!isPushBlocked()) {
                        if (facing == 0) {
                            nudgeRight((byte)0);
                        } else {
                            nudgeLeft((byte)0);
                        }
                        
                        if (stateTick % 10 == 0) {
                            frameIndex = (frameIndex >= frameSequences[1].length - 1) ? 0 : ++frameIndex;
                            stateTick = 1;
                        }
                        
                        frame = frameSequences[1][frameIndex];
                        ++stateTick;
                    }
                    break;
                }
                
                case 12: {
                    if (stateTick % 5 == 0) {
                        if (frame < 50) {
                            ++frame;
                            
                            // Reaching frame 50 raises the anchor 24 px through the scroll before
                            // the last horizontal step.
                            if (frame == 50) {
                                GameScreen.posY -= 24;
                            }
                            
                            if (!isTouchingWall()) {
                                if (facing == 0) {
                                    moveRight();
                                } else {
                                    moveLeft();
                                }
                            }
                        } else {
                            state = 0;
                        }
                    }
                    break;
                }
                
                case 13: {
                    // A ledge in reach (snapToLedgeWide) is tested before the step, after it and
                    // again on a wall. A hit aligns the anchor to the ledge and switches to hang
                    // state 32 with both counters cleared.
                    if (snapToLedgeWide()) {
                        state = 32;
                        moveTimer = 0;
                        stateTick = 0;
                    }
                    
                    if (stateTick == 0) {
                        frame = 43;
                    } else if (stateTick == 1) {
                        // Ticks 1-5 each move 12 px forward when isBlocked sees nothing there,
                        // with y changes of −16, −16, −12, −4 and +24. That is up to 60 px
                        // forward, ending 24 px higher than the start. Tick 6 and later start a
                        // fall.
                        if (!isBlocked(facing == 0 ? 12 : -12)) {
                            offsetX += facing == 0 ? 12 : -12;
                            offsetY -= 16;
                        }
                        frame = 44;
                    } else if (stateTick == 2) {
                        if (!isBlocked(facing == 0 ? 12 : -12)) {
                            offsetX += facing == 0 ? 12 : -12;
                            offsetY -= 16;
                        }
                        frame = 44;
                    } else if (stateTick == 3) {
                        if (!isBlocked(facing == 0 ? 12 : -12)) {
                            offsetX += facing == 0 ? 12 : -12;
                            offsetY -= 12;
                        }
                        frame = 45;
                    } else if (stateTick == 4) {
                        if (!isBlocked(facing == 0 ? 12 : -12)) {
                            offsetX += facing == 0 ? 12 : -12;
                            offsetY -= 4;
                        }
                        frame = 46;
                    } else if (stateTick == 5) {
                        if (!isBlocked(facing == 0 ? 12 : -12)) {
                            offsetX += facing == 0 ? 12 : -12;
                            offsetY += 24;
                        }
                        frame = 25;
                    } else {
                        state = 17;
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    
                    if (snapToLedgeWide()) {
                        state = 32;
                        moveTimer = 0;
                        stateTick = 0;
                    }
                    
                    if (isTouchingWall()) {
                        if (snapToLedgeWide()) {
                            state = 32;
                            moveTimer = 0;
                            stateTick = 0;
                        } else {
                            state = 17;
                            stateTick = 0;
                        }
                    }
                    
                    // stateTick > 1 means the tick-1 step has already run, so the ground the jump
                    // started from cannot end it at once. The landing goes to state 29 without
                    // touching fallDistance.
                    if (isOnGround() && stateTick > 1) {
                        frame = 26;
                        moveTimer = 0;
                        state = 29;
                    }
                    
                    try {
                        // The 40 ms sleep blocks the thread that calls update, so every update
                        // spent in state 13 takes at least 40 ms longer.
                        Thread.sleep(40L);
                    } catch (Exception e) {}
                    
                    checkPlatformLanding();
                    checkPlatformEdgeGrab();
                    break;
                }
                
                case 14: {
                    // Standing jump. Any platform hold ends at take-off, and introPlaying picks
                    // which arc the step method plays.
                    heldByPlatform = 0;
                    
                    if (game.introPlaying == 1) {
                        introJumpStep();
                    } else {
                        standingJumpStep();
                    }
                    
                    // Platforms are checked only once the step has raised moveTimer past 2, i.e.
                    // from the third update of the jump on.
                    if (moveTimer > 2) {
                        checkPlatformLanding();
                        checkPlatformEdgeGrab();
                    }
                    break;
                }
                
                case 17: {
                    // Falling. Frame 26 is set on every update, while the 8 px drop and the
                    // landing come from the checks before the switch. snapToLedge mode 3 can catch
                    // a ledge first and switch to hang state 32.
                    frame = 26;
                    
                    if (snapToLedge(3)) {
                        frame = 61;
                        state = 32;
                        moveTimer = 0;
                        stateTick = 0;
                    }
                    
                    checkPlatformLanding();
                    checkPlatformEdgeGrab();
                    ++stateTick;
                    break;
                }
                
                case 18: {
                    // Ladder-top pose. offsetX is pulled to within 10 px of half the screen width,
                    // 2 px per update, with the scroll moving the other way so the anchor stays.
                    if (offsetX < game.getWidth() / 2 - 10) {
                        offsetX += 2;
                        GameScreen.posX -= 2;
                    } else if (offsetX > game.getWidth() / 2 + 10) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    // A pending move takes five updates. Ticks 0 and 2 each move 4 px, showing
                    // frames 16 and then 17, and tick 4 clears moveDirection while stateTick stays
                    // at 4.
                    if (moveDirection == 1 || moveDirection == 2) {
                        if (stateTick == 0 || stateTick == 1) {
                            frame = 16;
                            
                            if (stateTick == 0) {
                                if (moveDirection == 1) {
                                    if (GameScreen.posY > 0) {
                                        GameScreen.posY -= 4;
                                    } else {
                                        offsetY -= 4;
                                    }
                                } else if (moveDirection == 2) {
                                    // Down moves use the scroll while posY + 168 < 256 and use
                                    // offsetY otherwise. Example: posY 84 scrolls to 88, and from
                                    // 88 on (88 + 168 = 256) offsetY moves instead. Up moves
                                    // scroll while posY > 0.
                                    if (GameScreen.posY + 168 < 256) {
                                        GameScreen.posY += 4;
                                    } else {
                                        offsetY += 4;
                                    }
                                }
                            }
                            
                            ++stateTick;
                        } else if (stateTick == 2 || stateTick == 3) {
                            frame = 17;
                            
                            if (stateTick == 2) {
                                if (moveDirection == 1) {
                                    if (GameScreen.posY > 0) {
                                        GameScreen.posY -= 4;
                                    } else {
                                        offsetY -= 4;
                                    }
                                } else if (moveDirection == 2) {
                                    if (GameScreen.posY + 168 < 256) {
                                        GameScreen.posY += 4;
                                    } else {
                                        offsetY += 4;
                                    }
                                }
                            }
                            
                            ++stateTick;
                        } else if (stateTick == 4) {
                            moveDirection = 0;
                        }
                    } else {
                        // With no move pending, the current frame is kept in savedFrame.
                        savedFrame = frame;
                    }
                    break;
                }
                
                case 9:
                case 47: {
                    // Attack states 9, 10 and 8 share this pattern with their platform versions
                    // 47, 48 and 49. The platform versions first keep the anchor 24 px above the
                    // flagged platform's centre. Every third update the advance method raises the
                    // frame, and at its last frame the state ends, going idle, or to 34 on a
                    // platform.
                    if (state == 47) {
                        shiftY(24);
                    }
                    
                    if (stateTick % 3 == 0) {
                        advanceComboAttack();
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 10:
                case 48: {
                    if (state == 48) {
                        shiftY(24);
                    }
                    
                    if (stateTick % 3 == 0) {
                        advanceComboFinisher();
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 8:
                case 49: {
                    if (state == 49) {
                        shiftY(24);
                    }
                    
                    if (stateTick % 3 == 0) {
                        advanceAnim();
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 23: {
                    // Facing 0 raises offsetX by 2 while it is at most 55, and facing 4 lowers it
                    // while it is at least −23. The scroll takes the opposite 2 px, so the anchor
                    // stays while the view shifts.
                    if (facing == 0) {
                        if (offsetX <= 55) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX >= -23) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    // stepClimbDown keeps its own animPhase counter; stateTick here only counts
                    // updates. The 20 ms sleep stretches each update of the climb.
                    stepClimbDown();
                    ++stateTick;
                    
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {}
                    break;
                }
                
                case 24: {
                    boolean holdingLedge = false;
                    
                    // Holds frame 61 while one of these tiles is 24 px above (12 px behind when
                    // facing 4), or while introPlaying is 1. Otherwise the player drops.
                    if (facing == 0) {
                        short tile = game.getTile((byte)0, (byte)-24);
                        if (tile == 482 || tile == 501 || tile == 486) {
                            holdingLedge = true;
                        }
                    } else {
                        short tile = game.getTile((byte)-12, (byte)-24);
                        if (tile == 485 || tile == 511 || tile == 479 || 
                            tile == 495 || tile == 491) {
                            holdingLedge = true;
                        }
                    }
                    
                    if (game.introPlaying == 1) {
                        holdingLedge = true;
                    }
                    
                    if (holdingLedge) {
                        frame = 61;
                    } else {
                        state = 17;
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 25: {
                    // Climb up from a hang. offsetX is led toward 88 with the scroll compensating,
                    // then stepClimbUp plays its poses and ends idle, with a 20 ms sleep on each
                    // update.
                    if (facing == 0) {
                        if (offsetX < 88) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX > 88) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    stepClimbUp();
                    
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {}
                    
                    ++stateTick;
                    break;
                }
                
                case 46:
                case 90: {
                    if (state == 34) {
                        shiftY(24);
                    }
                    
                    if (stateTick % 3 == 0) {
                        fire();
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 26: {
                    // Blinks: hidden on even ticks, shown on odd ones. Tick 9 ends the state and
                    // clears GameScreen.blockedAhead, which moveRight and moveLeft check before
                    // moving.
                    if (stateTick % 2 == 0) {
                        hidden = 1;
                    } else {
                        if (stateTick >= 9) {
                            state = 0;
                            stateTick = 0;
                            hidden = 0;
                            GameScreen.blockedAhead = false;
                        } else {
                            hidden = 0;
                        }
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 27: {
                    // health is pinned at 0 on every update. stateTick grows by 2, so frame 65
                    // shows at ticks 0, 2 and 4 (three updates), frame 66 at 6 and 8 (two), and
                    // from tick 10 on the sprite is hidden.
                    health = 0;
                    
                    if (stateTick < 5) {
                        frame = 65;
                    } else if (stateTick < 10) {
                        frame = 66;
                    } else {
                        hidden = 1;
                    }
                    
                    stateTick += 2;
                    break;
                }
                
                case 28: {
                    // The same 2 px recentring toward offsetX 88 as in state 25, with the scroll
                    // compensating so the anchor stays.
                    if (facing == 0) {
                        if (offsetX < 88) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX > 88) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    // One step lasts 8 updates. Every 4th update the pose advances through (17,
                    // 0), (16, 4), (17, 4), (16, 0), with facing used as the mirror. Each update
                    // moves 4 px, or 2 with introPlaying 1, so a step covers 32 or 16 px.
                    if (subState == 1 || subState == 2) {
                        if (stateTick >= 8) {
                            subState = 0;
                            stateTick = 0;
                        } else {
                            if (stateTick % 4 == 0) {
                                if (frame == 17 && facing == 0) {
                                    frame = 16;
                                    facing = 4;
                                } else if (frame == 16 && facing == 4) {
                                    frame = 17;
                                    facing = 4;
                                } else if (frame == 17 && facing == 4) {
                                    frame = 16;
                                    facing = 0;
                                } else if (frame == 16 && facing == 0) {
                                    frame = 17;
                                    facing = 0;
                                }
                            }
                            
                            // A tile 84 or 215 20 px above the anchor blocks upward steps.
                            // Downward steps go on in either case, through offsetY once posY + 168
                            // reaches 256.
                            if (game.getTile((byte)0, (byte)-20) != 84 && game.getTile((byte)0, (byte)-20) != 215) {
                                if (subState == 1) {
                                    GameScreen.posY -= game.introPlaying == 0 ? 4 : 2;
                                } else if (subState == 2) {
                                    if (GameScreen.posY + 168 < 256) {
                                        GameScreen.posY += game.introPlaying == 0 ? 4 : 2;
                                    } else {
                                        offsetY += game.introPlaying == 0 ? 4 : 2;
                                    }
                                }
                            } else if (subState == 2) {
                                if (GameScreen.posY + 168 < 256) {
                                    GameScreen.posY += game.introPlaying == 0 ? 4 : 2;
                                } else {
                                    offsetY += game.introPlaying == 0 ? 4 : 2;
                                }
                            }
                        }
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 29: {
                    snapY();
                    
                    // A hurt landing (fallDistance > 0) shows frame 47 at ticks 0-1 and moves on
                    // to state 43 at tick 2, clearing fallDistance. A plain landing shows frame 22
                    // at ticks 0-4 and goes idle at tick 5.
                    if (stateTick > (fallDistance > 0 ? 1 : 4)) {
                        if (fallDistance > 0) {
                            fallDistance = -1;
                            state = 43;
                            stateTick = 0;
                        } else {
                            state = 0;
                            frame = 0;
                            stateTick = 0;
                            frameIndex = 0;
                        }
                    } else {
                        if (fallDistance > 0) {
                            frame = 47;
                        } else {
                            frame = 22;
                        }
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 30: {
                    if (!isTouchingWall()) {
                        // Forward arc while no wall is in front. Ticks 0-5 move 4 px forward and 2
                        // px down, and ticks 6-9 move 4 px forward and 4 down: 40 px forward and
                        // 28 px down in all, shown as frame 20 and then 59. Tick 10 starts a fall,
                        // and a wall at any tick starts one at once.
                        if (stateTick >= 0 && stateTick <= 3) {
                            frame = 20;
                            if (facing == 0) {
                                GameScreen.posX += 4;
                            } else {
                                GameScreen.posX -= 4;
                            }
                            GameScreen.posY += 2;
                        } else if (stateTick >= 4 && stateTick <= 5) {
                            frame = 59;
                            if (facing == 0) {
                                GameScreen.posX += 4;
                            } else {
                                GameScreen.posX -= 4;
                            }
                            GameScreen.posY += 2;
                        } else if (stateTick >= 6 && stateTick <= 9) {
                            frame = 59;
                            if (facing == 0) {
                                GameScreen.posX += 4;
                            } else {
                                GameScreen.posX -= 4;
                            }
                            GameScreen.posY += 4;
                        } else {
                            state = 17;
                            stateTick = 0;
                        }
                        
                        ++stateTick;
                    } else {
                        state = 17;
                        stateTick = 0;
                    }
                    
                    // The later checks override the state chosen above in this order: ledge (mode
                    // 3), then ground, then the two platform checks.
                    if (snapToLedge(3)) {
                        state = 32;
                        moveTimer = 0;
                        stateTick = 0;
                    }
                    
                    if (isOnGround()) {
                        frame = 26;
                        moveTimer = 0;
                        state = 29;
                    }
                    
                    checkPlatformLanding();
                    checkPlatformEdgeGrab();
                    break;
                }
                
                case 33: {
                    // Tick 0 lifts the scroll 40 px, tick 1 puts it back, and tick 2 returns to
                    // idle.
                    if (stateTick == 0) {
                        GameScreen.posY -= 40;
                    } else if (stateTick == 1) {
                        GameScreen.posY += 40;
                    } else {
                        state = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 43: {
                    // Blinks while hurt, hidden on even ticks. At tick 1 the anchor moves 4 px in
                    // the facing direction unless a wall is in front. After tick 10 it passes to
                    // landing state 29, and since fallDistance is -1 by then, that landing ends
                    // idle.
                    snapY();
                    
                    if (stateTick % 2 == 0) {
                        hidden = 1;
                    } else {
                        hidden = 0;
                    }
                    
                    if (stateTick <= 10) {
                        if (stateTick == 1 && !isTouchingWall()) {
                            offsetX += facing == 0 ? 4 : -4;
                        }
                        
                        frame = 50;
                        ++stateTick;
                    } else {
                        state = 29;
                        stateTick = 0;
                        hidden = 0;
                    }
                    break;
                }
                
                case 42: {
                    // Ticks 0-2 move back 4 px and up 4 px per update. Ticks 3-5 move back and
                    // down, ending in a fall. A listed tile behind (isWallBehind) stops it early
                    // with an 8 px step forward. A landing tile during the descent ends it in
                    // state 29.
                    if (stateTick % 2 == 0) {
                        hidden = 1;
                    } else {
                        hidden = 0;
                    }
                    
                    if (stateTick <= 2) {
                        frame = 26;
                        
                        if (!isWallBehind()) {
                            GameScreen.posX -= facing == 0 ? 4 : -4;
                            GameScreen.posY -= 4;
                        } else {
                            GameScreen.posX += facing == 0 ? 8 : -8;
                            state = 17;
                            stateTick = 0;
                            hidden = 0;
                        }
                    } else if (stateTick >= 3 && stateTick <= 5) {
                        frame = 26;
                        
                        if (!isWallBehind()) {
                            GameScreen.posX -= facing == 0 ? 4 : -4;
                            
                            if (isOnGround()) {
                                frame = 22;
                                state = 29;
                                moveTimer = 0;
                                stateTick = 0;
                                hidden = 0;
                            } else {
                                GameScreen.posY += 4;
                            }
                        } else {
                            GameScreen.posX += facing == 0 ? 8 : -8;
                            state = 17;
                            stateTick = 0;
                            hidden = 0;
                        }
                    } else {
                        state = 17;
                        stateTick = 0;
                        hidden = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 35:
                case 40: {
                    // Rides the platform flagged in [4], keeping the anchor 24 px above its centre
                    // (entities[k][2] + entities[k][3] / 2). Once x passes the right edge [1]
                    // (facing 0) or the left edge [0] (facing 4), the flag clears and the player
                    // falls.
                    if (facing == 0) {
                        for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
                            if (game.level.stagePlatforms[GameScreen.stage][i][4] == 1) {
                                if (GameScreen.posX + offsetX > game.level.stagePlatforms[GameScreen.stage][i][1]) {
                                    heldByPlatform = 0;
                                    state = 17;
                                    game.level.stagePlatforms[GameScreen.stage][i][4] = 0;
                                    stateTick = 0;
                                } else {
                                    moveRight();
                                    offsetY -= GameScreen.posY + offsetY + 24 - (game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
                            if (game.level.stagePlatforms[GameScreen.stage][i][4] == 1) {
                                if (GameScreen.posX + offsetX < game.level.stagePlatforms[GameScreen.stage][i][0]) {
                                    heldByPlatform = 0;
                                    state = 17;
                                    game.level.stagePlatforms[GameScreen.stage][i][4] = 0;
                                    stateTick = 0;
                                } else {
                                    moveLeft();
                                    offsetY -= GameScreen.posY + offsetY + 24 - (game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2);
                                }
                            }
                        }
                    }
                    
                    // heldByPlatform stays 1 only while a platform holds the player; otherwise a fall
                    // starts.
                    if (heldByPlatform != 1) {
                        state = 17;
                        stateTick = 0;
                    }
                    
                    // State 35 cycles frames up to 7 and back to 2 on every second update. State
                    // 40 plays 51, 52, 46 and 50 for three updates each and then moves to state
                    // 39.
                    if (state == 35) {
                        if (stateTick % 2 == 0) {
                            if (frame < 7) {
                                ++frame;
                            } else {
                                frame = 2;
                                stateTick = 0;
                            }
                        }
                    } else if (state == 40) {
                        if (stateTick >= 0 && stateTick <= 2) {
                            frame = 51;
                        } else if (stateTick >= 3 && stateTick <= 5) {
                            frame = 52;
                        } else if (stateTick >= 6 && stateTick <= 8) {
                            frame = 46;
                        } else if (stateTick >= 9 && stateTick <= 11) {
                            frame = 50;
                        } else {
                            state = 39;
                        }
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 39: {
                    // Holds frame 50 and keeps the anchor 24 px above the centre of each flagged
                    // platform, without moving along it.
                    frame = 50;
                    
                    for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
                        if (game.level.stagePlatforms[GameScreen.stage][i][4] == 1) {
                            offsetY -= GameScreen.posY + offsetY + 24 - (game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2);
                        }
                    }
                    break;
                }
                
                case 36: {
                    // shiftY(-20) keeps the anchor 20 px below the flagged platform's centre on
                    // every update, so the hang follows a platform that moves. Example: centre 120
                    // gives anchor y 140.
                    shiftY(-20);
                    frame = 61;
                    break;
                }
                
                case 32: {
                    hidden = 0;
                    // holdingLedge starts true and nothing here sets it false. The result is frame 61
                    // for ten updates, then state 24.
                    boolean holdingLedge = true;
                    
                    if (facing == 0) {
                        short tile = game.getTile((byte)0, (byte)-24);
                        if (tile == 482 || tile == 501) {
                            holdingLedge = true;
                        }
                    } else {
                        short tile = game.getTile((byte)-12, (byte)-24);
                        if (tile == 485 || tile == 511 || tile == 479 || 
                            tile == 495 || tile == 491) {
                            holdingLedge = true;
                        }
                    }
                    
                    if (holdingLedge) {
                        if (stateTick < 10) {
                            frame = 61;
                        } else {
                            stateTick = 0;
                            state = 24;
                        }
                    } else {
                        state = 17;
                        stateTick = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 34: {
                    // Standing on a platform, with frame 0 and the anchor kept 24 px above its
                    // centre; centre 120 gives anchor y 96.
                    frame = 0;
                    shiftY(24);
                    break;
                }
                
                case 38: {
                    // Uses the same offsetX window as state 23. stepClimbDownPlatform then plays
                    // the lowering poses against the flagged platform and ends in hang state 36.
                    if (facing == 0) {
                        if (offsetX <= 55) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX >= -23) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    stepClimbDownPlatform();
                    
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {}
                    break;
                }
                
                case 37: {
                    if (facing == 0) {
                        if (offsetX <= 55) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX >= -23) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    // stepClimbUpPlatform and the 20 ms pause run only on every third update.
                    if (stateTick % 3 == 0) {
                        stepClimbUpPlatform();
                        stateTick = 0;
                        
                        try {
                            Thread.sleep(20L);
                        } catch (Exception e) {}
                    }
                    break;
                }
                
                case 41: {
                    // Frames 0, 1 and 0 show for ten updates each, and from tick 30 the sprite is
                    // hidden. stateTick keeps counting afterwards.
                    if (stateTick < 10) {
                        frame = 0;
                    } else if (stateTick < 20) {
                        frame = 1;
                    } else if (stateTick < 30) {
                        frame = 0;
                    } else if (stateTick < 40) {
                        hidden = 1;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 44: {
                    if (facing == 0) {
                        if (offsetX < 88) {
                            offsetX += 2;
                            GameScreen.posX -= 2;
                        }
                    } else if (offsetX > 88) {
                        offsetX -= 2;
                        GameScreen.posX += 2;
                    }
                    
                    // Sound 12 plays only at tick 0. stateTick / 2 % 2 blinks in pairs: ticks 0-1
                    // hidden, 2-3 shown, and so on. When shown, the drawing pass renders state 44
                    // as sprite 151 drawn 10 px above sprite 11 rather than through frame.
                    if (stateTick == 0 && game.soundEnabled == 1) {
                        game.soundManager.playAsync(12);
                    }
                    
                    if (stateTick / 2 % 2 == 0) {
                        hidden = 1;
                    } else {
                        hidden = 0;
                        frame = 151;
                    }
                    
                    ++stateTick;
                    
                    // From tick 60 the screen's active flag and sceneClock are set to 0, the stage
                    // becomes 5 with gameMode 0x64, and startLoadThread(5, 11) is called.
                    if (stateTick >= 60) {
                        game.active = 0;
                        game.sceneClock = 0;
                        GameScreen.stage = 5;
                        game.gameMode = 0x64;
                        game.startLoadThread((byte)5, (byte)11);
                    }
                    break;
                }
                
                case 45:
                case 80: {
                    if (state == 45) {
                        shiftY(24);
                    }
                    
                    // stateTick is raised before the tests, so an entry at 0 gives ticks 1 to 5.
                    // At 3 the projectile spawns 10 px ahead of and 6 px above the anchor, moving
                    // right (1) or left (2). At 5 the state ends, idle for 80 and platform stand
                    // 34 for 45.
                    ++stateTick;
                    
                    if (stateTick % 5 == 0) {
                        if (state == 80) {
                            state = 0;
                        } else {
                            state = 34;
                        }
                        stateTick = 0;
                    }
                    
                    if (stateTick == 3) {
                        if (facing == 0) {
                            projectileState = 1;
                            projectileX = (short)(GameScreen.posX + offsetX + 10);
                            projectileY = (short)(GameScreen.posY + offsetY - 6);
                        } else {
                            projectileState = 2;
                            projectileX = (short)(GameScreen.posX + offsetX - 10);
                            projectileY = (short)(GameScreen.posY + offsetY - 6);
                        }
                    }
                    break;
                }
                
                case 50: {
                    // Four poses of six ticks each, placed relative to baseX and baseY and
                    // mirrored by facing. With introPlaying 0, the jumps 2→4, 8→10 and 19→21
                    // shorten them.
                    if (stateTick < 6) {
                        offsetX = facing == 0 ? (short)(baseX - 25) : (short)(baseX + 25);
                        offsetY = (short)(baseY - 15);
                        
                        if (game.introPlaying == 0 && stateTick == 2) {
                            stateTick = 4;
                        }
                        
                        frame = 44;
                        ++stateTick;
                    } else if (stateTick >= 6 && stateTick < 12) {
                        if (game.introPlaying == 0 && stateTick == 8) {
                            stateTick = 10;
                        }
                        
                        offsetX = facing == 0 ? (short)(baseX - 13) : (short)(baseX + 13);
                        offsetY = baseY;
                        frame = 61;
                        ++stateTick;
                    } else if (stateTick >= 12 && stateTick < 18) {
                        // At tick 16 the pose waits while entities[targetRow][5] and [6] are
                        // both 0, counting each waiting update in hangWaitTicks. doorOpen 1 sets both
                        // to 1 and ends the wait. More than 60 waiting updates drop the player 20
                        // px into a fall.
                        if (game.level.entities[targetRow][5] == 0 && game.level.entities[targetRow][6] == 0 && stateTick == 16) {
                            offsetX = facing == 0 ? (short)(baseX - 13) : (short)(baseX + 13);
                            offsetY = baseY;
                            frame = 61;
                            ++hangWaitTicks;
                            
                            if (game.level.entities[targetRow][5] == 0 && game.doorOpen == 1) {
                                stateTick = 16;
                                game.level.entities[targetRow][5] = 1;
                                game.level.entities[targetRow][6] = 1;
                            } else {
                                if (hangWaitTicks > 60) {
                                    game.doorOpen = 0;
                                    offsetY += 20;
                                    state = 17;
                                    stateTick = 0;
                                }
                            }
                        } else {
                            ++stateTick;
                            offsetX = facing == 0 ? (short)(baseX - 3) : baseX;
                            offsetY = (short)(baseY - 22);
                            frame = 46;
                            
                            // Tick 17 decides. [5] at least 1 with [6] equal to 1 pushes 14 px
                            // ahead into state 30. [5] at least 1 with any other [6] drops 28 px
                            // into a fall. [5] below 1 clears [6] and hangWaitTicks and goes on to
                            // the last pose.
                            if (stateTick == 17) {
                                if (game.level.entities[targetRow][5] >= 1) {
                                    if (game.level.entities[targetRow][6] == 1) {
                                        if (facing == 0) {
                                            offsetX += 14;
                                        } else {
                                            offsetX -= 14;
                                        }
                                        state = 30;
                                        game.doorOpen = 0;
                                        game.player.moveTimer = 0;
                                        frame = 20;
                                        stateTick = 0;
                                    } else {
                                        GameScreen.posY += 28;
                                        state = 17;
                                        stateTick = 0;
                                    }
                                } else {
                                    game.level.entities[targetRow][6] = 0;
                                    hangWaitTicks = 0;
                                }
                            }
                        }
                    } else if (stateTick >= 18 && stateTick < 24) {
                        ++stateTick;
                        offsetX = facing == 0 ? (short)(baseX - 10) : (short)(baseX + 10);
                        offsetY = (short)(baseY - 35);
                        frame = 45;
                        
                        if (game.introPlaying == 0 && stateTick == 19) {
                            stateTick = 21;
                        }
                        
                        if (stateTick == 23) {
                            stateTick = 0;
                        }
                    }
                    
                    // Platform landing and edge grabs are tested on every update of state 50, and
                    // either one replaces state 50 at once.
                    checkPlatformLanding();
                    checkPlatformEdgeGrab();
                    break;
                }
                
                case 51: {
                    // Works like state 42 but with no wall or ground tests. It blinks, spends
                    // three updates moving 4 px back and 4 up, then three moving 4 px back and 4
                    // down, then falls.
                    if (stateTick % 2 == 0) {
                        hidden = 1;
                    } else {
                        hidden = 0;
                    }
                    
                    if (stateTick <= 2) {
                        frame = 26;
                        GameScreen.posX -= facing == 0 ? 4 : -4;
                        GameScreen.posY -= 4;
                    } else if (stateTick >= 3 && stateTick <= 5) {
                        frame = 26;
                        GameScreen.posX -= facing == 0 ? 4 : -4;
                        GameScreen.posY += 4;
                    } else {
                        state = 17;
                        stateTick = 0;
                        hidden = 0;
                    }
                    
                    ++stateTick;
                    break;
                }
                
                case 100: {
                    // Frame 54 shows for six updates and 55 for eight, then the player goes idle
                    // at frame 0.
                    if (stateTick < 6) {
                        frame = 54;
                    } else if (stateTick < 14) {
                        frame = 55;
                    } else {
                        state = 0;
                        frame = 0;
                    }
                    ++stateTick;
                    break;
                }
                
                case 101: {
                    // Same timing as state 100 with frames 30 and 31.
                    if (stateTick < 6) {
                        frame = 30;
                    } else if (stateTick < 14) {
                        frame = 31;
                    } else {
                        state = 0;
                        frame = 0;
                    }
                    ++stateTick;
                    break;
                }
                
                case 31: {
                    // Each tick sleeps 50 ms. Tick 0 shows frame 13. Tick 1 moves 8 px right when
                    // facing 0 or 12 px left when facing 4 and shows frame 49. Tick 2 goes 24 px
                    // up and 12 px forward with frame 50.
                    if (stateTick == 0) {
                        frame = 13;
                    } else if (stateTick == 1) {
                        offsetX += facing == 0 ? 8 : -12;
                        frame = 49;
                    } else if (stateTick == 2) {
                        offsetY -= 24;
                        offsetX += facing == 0 ? 12 : -12;
                        frame = 50;
                    } else {
                        state = 2;
                        stateTick = 0;
                        // Tick 3 ends in state 2 and clears level.triggered, which isFlagged
                        // treats as true while it is 1.
                        game.level.triggered = 0;
                    }
                    ++stateTick;
                    
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {}
                    break;
                }
            }
        } catch (Exception e) {}
        
        try {
            if (hidden == 0) {
                if (state != 44) {
                    // The player sprite is drawn 4 px above the anchor; state 44 draws its two
                    // fixed sprites instead of frame.
                    game.renderer.addCommand(GameScreen.posX + offsetX, GameScreen.posY + offsetY - 4, frame, 1, facing);
                } else {
                    game.renderer.addCommand(GameScreen.posX + offsetX, GameScreen.posY + offsetY - 4 - 10, 151, 1, facing);
                    game.renderer.addCommand(GameScreen.posX + offsetX, GameScreen.posY + offsetY - 4, 11, 1, facing);
                }
            }
            
            // Move the projectile while it is on screen and test it against walls and targets
            if (projectileState == 1 || projectileState == 2) {
                // The projectile lives only while it is inside the view in its direction of
                // travel: a leftward one until x drops below posX, a rightward one until x passes
                // posX + 176. Leaving parks it at -100.
                if ((projectileX >= GameScreen.posX || projectileState != 2) && 
                    (projectileX <= GameScreen.posX + 176 || projectileState != 1)) {
                    
                    int tileOffset = 0;
                    if (projectileState == 1) {
                        tileOffset = 12;
                    } else if (projectileState == 2) {
                        tileOffset = -12;
                    }
                    
                    // A listed tile 12 px ahead parks the projectile at once. Otherwise it moves 9
                    // px and is drawn as sprite 150, mirrored when flying left.
                    short tile = game.getProjectileTile((byte)tileOffset, (byte)0);
                    if (tile == 510 || tile == 508 || tile == 509 || tile == 507 || tile == 472 || tile == 474) {
                        projectileState = 0;
                        projectileX = -100;
                        projectileY = -100;
                    }
                    
                    if (projectileState == 1) {
                        projectileX += 9;
                    } else if (projectileState == 2) {
                        projectileX -= 9;
                    }
                    
                    if (projectileState != 0) {
                        game.renderer.addCommand(projectileX, projectileY, 150, 1, projectileState == 1 ? 0 : 4);
                    }
                    
                    // From stage 3 on, each switch entity of the stage (a positive index in
                    // stageSwitches) is tested against the projectile as sprite 109. A hit on a
                    // switch whose column 3 is not already -1 parks the projectile, sets that
                    // column to -1, sets switchShot and plays sound 7.
                    if (GameScreen.stage > 2) {
                        for (byte j = 0; j < game.level.stageSwitches[GameScreen.stage].length; j++) {
                            if (game.level.stageSwitches[GameScreen.stage][j] > 0) {
                                if (game.collides(projectileX, projectileY, 150, facing, 
                                    game.level.entities[game.level.stageSwitches[GameScreen.stage][j]][1], 
                                    game.level.entities[game.level.stageSwitches[GameScreen.stage][j]][2], 
                                    109, 0, 0) == 1 && 
                                    game.level.entities[game.level.stageSwitches[GameScreen.stage][j]][3] != -1) {
                                    
                                    projectileState = 0;
                                    projectileX = -100;
                                    projectileY = -100;
                                    game.level.entities[game.level.stageSwitches[GameScreen.stage][j]][3] = -1;
                                    game.switchShot = 1;
                                    
                                    if (game.soundEnabled == 1) {
                                        game.soundManager.playAsync(7);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    projectileState = 0;
                    projectileX = -100;
                    projectileY = -100;
                }
            }
            
            // Leaving the view idles the shot (state 3). Unless it is an impact or the player's
            // frame is 32, the frame at which fire spawns it, checkShotHit tests 8 px ahead. It
            // then moves 8 px and is drawn, except during death state 27.
            if (shotState == 0 || shotState == 1 || shotState == 2) {
                if (shotX < GameScreen.posX && shotState == 2) {
                    shotState = 3;
                } else if (shotX > GameScreen.posX + 176 && shotState == 1) {
                    shotState = 3;
                }
                
                if (shotSprite != 138 && frame != 32) {
                    checkShotHit((byte)8, (byte)0);
                }
                
                if (shotSprite == 138) {
                    shotState = 3;
                }
                
                if (shotState == 1) {
                    shotX += 8;
                } else if (shotState == 2) {
                    shotX -= 8;
                }
                
                if (state != 27) {
                    game.renderer.addCommand(shotX, shotY, shotSprite, 1, shotFacing);
                }
            }
        } catch (Exception e) {}
    }
    
    // Moves the feet onto the tile row below them
    public void snapY() {
        // Puts the feet (anchor + 20) 4 px below the top of the tile row they are in, taking row
        // tops as row × 8. Example with tileSize 8: feet at 101 lie in row 12 with top 96, so
        // offsetY changes by 96 − 101 + 4 = −1 and the feet end at 100.
        int tileBelow = ((GameScreen.posY + 20 + offsetY) / game.tileSize) * game.renderer.mapWidth;
        int tileIdx = tileBelow + ((GameScreen.posX + offsetX) / game.tileSize);
        int tileX = tileIdx % game.renderer.mapWidth * 8;
        int tileY = tileIdx / game.renderer.mapWidth * 8;
        
        if (GameScreen.posY + offsetY + 20 <= tileY) {
            if (GameScreen.posY + offsetY + 20 >= tileY) {
                if (GameScreen.posY + offsetY + 20 != tileY) {
                    return;
                }
            }
        }
        offsetY += tileY - (GameScreen.posY + offsetY + 20) + 4;
    }
    
    public void shiftY(int dy) {
        // For each flagged platform, moves offsetY so that anchor y + dy equals the platform
        // centre (entities[k][2] + entities[k][3] / 2). Example: centre 120 with dy 24 gives
        // anchor 96, and with dy -20 gives 140. With no platform flagged nothing moves.
        for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
            if (game.level.stagePlatforms[GameScreen.stage][i][4] == 1) {
                offsetY -= GameScreen.posY + offsetY + dy - 
                    (game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                     game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2);
            }
        }
    }
    
    /**
     * Clears every platform's occupied flag [4]. Then it flags each platform whose x span [0]..[1]
     * holds the anchor and whose centre (entities[k][2] + entities[k][3] / 2) ± 12 holds the feet. A
     * flagged platform switches to state 34 and stands the anchor 24 px above the centre. heldByPlatform
     * is only set here, never cleared.
     */
    public void checkPlatformLanding() {
        for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
            game.level.stagePlatforms[GameScreen.stage][i][4] = 0;
        }
        
        for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
            int left = game.level.stagePlatforms[GameScreen.stage][i][0];
            int right = game.level.stagePlatforms[GameScreen.stage][i][1];
            int top = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                      game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2 - 12;
            int bottom = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                         game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2 + 12;
            
            if (GameScreen.posX + offsetX >= left && 
                GameScreen.posX + offsetX <= right && 
                GameScreen.posY + offsetY + 20 >= top && 
                GameScreen.posY + offsetY + 20 <= bottom) {
                
                heldByPlatform = 1;
                game.level.stagePlatforms[GameScreen.stage][i][4] = 1;
                state = 34;
                frame = 0;
                int centerY = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                              game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2;
                offsetY -= GameScreen.posY + offsetY + 24 - centerY;
            }
        }
    }
    
    public void checkPlatformEdgeGrab() {
        // Probes 0, 4, 8 and 12 px ahead (mirrored for facing 4), 20 px above the anchor. Each
        // probe is tested against an 8 px strip at the near edge of every platform: [0] to [0] + 8
        // when facing 0, [1] − 8 to [1] when facing 4, and the centre ± 4 vertically.
        for (int px = 0; px <= 3; px++) {
            for (int py = 0; py <= 3; py++) {
                if (facing == 0) {
                    probeOffsetX = (short)(px * 4);
                } else {
                    probeOffsetX = (short)(-(px * 4));
                }
                probeOffsetY = -20;
                
                for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
                    int left = 0;
                    int right = 0;
                    
                    if (facing == 0) {
                        left = game.level.stagePlatforms[GameScreen.stage][i][0];
                        right = game.level.stagePlatforms[GameScreen.stage][i][0] + 8;
                    } else {
                        left = game.level.stagePlatforms[GameScreen.stage][i][1] - 8;
                        right = game.level.stagePlatforms[GameScreen.stage][i][1];
                    }
                    
                    int top = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                              game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2 - 4;
                    int bottom = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                                 game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2 + 4;
                    
                    if (GameScreen.posX + probeOffsetX + offsetX < left) {
                        continue;
                    }
                    if (GameScreen.posX + probeOffsetX + offsetX > right) {
                        continue;
                    }
                    if (GameScreen.posY + offsetY + probeOffsetY < top) {
                        continue;
                    }
                    if (GameScreen.posY + offsetY + probeOffsetY > bottom) {
                        continue;
                    }
                    
                    // The anchor x moves to the strip's left end when facing 0, or to left + 8,
                    // the platform's right edge, when facing 4. y is left to state 36, whose
                    // shiftY(-20) places it on the next update.
                    if (facing == 0) {
                        offsetX += left - (GameScreen.posX + offsetX);
                    } else {
                        offsetX += left - (GameScreen.posX + offsetX - 8);
                    }
                    
                    heldByPlatform = 1;
                    game.level.stagePlatforms[GameScreen.stage][i][4] = 1;
                    state = 36;
                    stateTick = 0;
                    // Setting i past the end stops the platform loop, and the state == 36 tests
                    // then leave both probe loops. If state is already 36 on entry, only the first
                    // probe offset is tried.
                    i = game.level.stagePlatforms[GameScreen.stage].length + 1;
                }
                
                if (state == 36) {
                    break;
                }
            }
            
            if (state == 36) {
                break;
            }
        }
    }
    
    public void advanceAnim() {
        // Raises frame until 29. At 29 the state ends, idle from state 8 or platform stand 34 from
        // state 49, and frame stays at 29.
        if (frame < 29) {
            ++frame;
        } else {
            if (state == 8) {
                state = 0;
            } else {
                state = 34;
            }
        }
    }
    
    public void advanceComboAttack() {
        // Same pattern as advanceAnim with last frame 34, ending state 9 idle and state 47 on a
        // platform.
        if (frame < 34) {
            ++frame;
        } else {
            if (state == 9) {
                state = 0;
            } else {
                state = 34;
            }
        }
    }
    
    public void advanceComboFinisher() {
        // Same pattern as advanceAnim with last frame 37, ending state 10 idle and state 48 on a
        // platform.
        if (frame < 37) {
            ++frame;
        } else {
            if (state == 10) {
                state = 0;
            } else {
                state = 34;
            }
        }
    }
    
    public void fire() {
        // Called every third update of states 46 and 90. Frames rise to 34. Reaching 32 creates a
        // held shot (state 0) 10 px behind the anchor and 6 px above it. At 33 the shot sits 10 px
        // ahead, and at 34 it is placed 15 px ahead and launched, ending the state: idle from 90,
        // platform stand 34 otherwise.
        if (frame < 34) {
            ++frame;
        } else {
            if (state == 90) {
                state = 0;
            } else {
                state = 34;
            }
        }
        
        if (frame == 32) {
            shotState = 0;
            shotFacing = facing;
            shotY = (short)(GameScreen.posY + offsetY - 6);
            shotSprite = 137;
            shotX = (short)(GameScreen.posX + offsetX + (facing == 0 ? -10 : 10));
        } else if (frame == 33) {
            shotSprite = 137;
            shotX = (short)(GameScreen.posX + offsetX + (facing == 0 ? 10 : -10));
        } else if (frame == 34) {
            shotSprite = 137;
            shotX = (short)(GameScreen.posX + offsetX + (facing == 0 ? 15 : -15));
            shotState = facing == 0 ? (byte)1 : (byte)2;
            
            if (state == 90) {
                state = 0;
            } else {
                state = 34;
            }
        }
        
        // While shotSprite is 137 and frame is not 32, the shot is tested 8 px ahead and then at
        // its own position. An impact ends the state in the same way.
        if (shotSprite == 137 && frame != 32) {
            checkShotHit((byte)8, (byte)0);
            
            if (shotSprite != 138) {
                checkShotHit((byte)0, (byte)0);
            }
            
            if (shotSprite == 138) {
                if (state == 90) {
                    state = 0;
                } else {
                    state = 34;
                }
            }
        }
    }
    
    /**
     * probeX and probeY are probe offsets from the shot, and probeX is mirrored unless shotState
     * is 1. A listed tile turns the shot into impact sprite 138 and holds it in place (shotState
     * 0).
     */
    public void checkShotHit(byte probeX, byte probeY) {
        int dx;
        if (shotState == 1) {
            dx = probeX;
        } else {
            dx = -probeX;
        }
        
        short tile = game.getShotTile((byte)dx, probeY);
        
        if (tile == 510 || tile == 508 || tile == 509 || tile == 507 || 
            tile == 472 || tile == 474 || tile == 473 || tile == 476) {
            shotSprite = 138;
            shotState = 0;
        }
    }
    
    public void stepClimbDown() {
        // Each pose lasts three calls. Phases 1-3 show frame 49 after moving 10 px down and 4 px
        // right. Phases 4-6 show frame 48 after 12 px down and 12 px left (facing 0) or 16 px
        // right (facing 4). Phases 7-9 show frame 61, aligned to tileIndex. The tenth call hands
        // over to hang state 32.
        ++animPhase;
        
        if (animPhase >= 1 && animPhase <= 3) {
            if (animPhase == 1) {
                offsetY += 10;
                offsetX += facing == 0 ? 4 : 4;
            }
            frame = 49;
        } else if (animPhase >= 4 && animPhase <= 6) {
            if (animPhase == 4) {
                offsetY += 12;
                offsetX += facing == 0 ? -12 : 16;
            }
            frame = 48;
        } else if (animPhase >= 7 && animPhase <= 9) {
            short tx = (short)(tileIndex % game.renderer.mapWidth * 8);
            short ty = (short)(tileIndex / game.renderer.mapWidth * 8);
            
            if (animPhase == 7) {
                // The x alignment puts the anchor at tx when facing 0 and at tx + 12 when facing
                // 4. dx and dy are narrowed to byte, so differences outside −128..127 wrap.
                if (facing == 4) {
                    byte dx = (byte)(GameScreen.posX + offsetX - (tx + 8));
                    byte dy = (byte)(GameScreen.posY + offsetY - (ty + 8));
                    offsetX += -dx + 4;
                    offsetY += dy + 12;
                } else {
                    byte dx = (byte)(tx + 8 - (GameScreen.posX + offsetX));
                    byte dy = (byte)(GameScreen.posY + offsetY - (ty + 8));
                    offsetX += dx - 8;
                    offsetY += dy + 12;
                }
            }
            frame = 61;
        } else {
            state = 32;
            stateTick = 0;
            animPhase = 0;
        }
    }
    
    /**
     * Same phase layout as stepClimbDown, but aligned in x to targetLeft from
     * tryGrabPlatformEdge, and ending in state 36.
     */
    public void stepClimbDownPlatform() {
        int dy = 0;
        ++animPhase;
        
        if (animPhase >= 1 && animPhase <= 3) {
            if (animPhase == 1) {
                dy = 6;
                offsetX += facing == 0 ? 4 : 4;
            }
            frame = 49;
        } else if (animPhase >= 4 && animPhase <= 6) {
            if (animPhase == 4) {
                dy = -4;
                offsetX += facing == 0 ? -12 : 6;
            }
            frame = 48;
        } else if (animPhase >= 7 && animPhase <= 9) {
            short tx = (short)targetLeft;
            
            if (animPhase == 7) {
                if (facing == 4) {
                    byte dx = (byte)(GameScreen.posX + offsetX - (tx + 8));
                    offsetX += -dx + 4;
                    dy = -20;
                } else {
                    byte dx = (byte)(tx + 8 - (GameScreen.posX + offsetX));
                    offsetX += dx - 8;
                    dy = -20;
                }
            }
            frame = 61;
        } else {
            state = 36;
            stateTick = 0;
            animPhase = 0;
        }
        
        // On phases 1, 4 and 7 the anchor y is set to each flagged platform's centre minus dy: 6
        // px above it, then 4 px below, then 20 px below, the hang height that state 36 keeps.
        // Other phases leave y alone.
        if (animPhase == 1 || animPhase == 4 || animPhase == 7) {
            for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
                if (game.level.stagePlatforms[GameScreen.stage][i][4] == 1) {
                    offsetY -= GameScreen.posY + offsetY + dy - 
                        (game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                         game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2);
                }
            }
        }
    }
    
    public void stepClimbUp() {
        // Frame 61 shows for phases 1-2. Then frame 48 for 3-4 after 14 px up, 49 for 5-7 after 10
        // px up, and 50 for 8-10 after 16 px up, 40 px in all. The eleventh call steps 8 px
        // forward and goes idle. Across the climb x moves 12 px right facing 0, or 24 px left
        // facing 4.
        ++animPhase;
        
        if (animPhase == 1) {
            frame = 61;
        } else if (animPhase == 2) {
            frame = 61;
        } else if (animPhase >= 3 && animPhase <= 4) {
            if (animPhase == 3) {
                offsetY -= 14;
                offsetX += facing == 0 ? -4 : 4;
            }
            frame = 48;
        } else if (animPhase >= 5 && animPhase <= 7) {
            if (animPhase == 5) {
                offsetY -= 10;
                offsetX += facing == 0 ? 8 : -12;
            }
            frame = 49;
        } else if (animPhase >= 8 && animPhase <= 10) {
            if (animPhase == 8) {
                offsetY -= 16;
                offsetX += facing == 0 ? 0 : -8;
            }
            frame = 50;
        } else {
            offsetX += facing == 0 ? 8 : -8;
            state = 0;
            animPhase = 0;
        }
    }
    
    public void stepClimbUpPlatform() {
        int dy = 0;
        ++animPhase;
        
        if (animPhase == 1) {
            dy = -20;
            frame = 61;
        } else if (animPhase == 2) {
            dy = -20;
            frame = 61;
        } else if (animPhase >= 3 && animPhase <= 4) {
            if (animPhase == 3) {
                dy = 0;
                offsetX += facing == 0 ? -4 : 4;
            }
            frame = 48;
        } else if (animPhase >= 5 && animPhase <= 7) {
            if (animPhase == 5) {
                dy = 6;
                offsetX += facing == 0 ? 8 : -12;
            }
            frame = 49;
        } else if (animPhase >= 8 && animPhase <= 10) {
            if (animPhase == 8) {
                dy = 24;
                offsetX += facing == 0 ? 0 : -8;
            }
            frame = 50;
        } else {
            offsetX += facing == 0 ? 8 : -8;
            state = 34;
            animPhase = 0;
        }
        
        // Where a phase sets dy, the anchor is placed at the centre minus dy. That is 20 px below
        // the centre for phases 1-2 (the hang), at the centre for 3, 6 px above for 5, and 24 px
        // above for 8, the standing height of state 34, which the last call enters.
        if (animPhase == 1 || animPhase == 2 || animPhase == 3 || animPhase == 5 || animPhase == 8) {
            for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
                if (game.level.stagePlatforms[GameScreen.stage][i][4] == 1) {
                    offsetY -= GameScreen.posY + offsetY + dy - 
                        (game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                         game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2);
                }
            }
        }
    }
    
    /**
     * The jump step when introPlaying is 0; moveTimer counts the updates. At 0 it only counts. At 1
     * to 3 it rises 8 px and moves 8 px forward each update (scroll and offset 4 each), 24 px at
     * the peak. At 4 to 7 it comes down in 1 px pairs until a landing tile. From 8 on the player
     * falls. A wall ahead steps back 4 px and falls. A ledge in reach is grabbed both before and
     * after the move.
     */
    public void standingJumpStep() {
        if (snapToLedge(2)) {
            state = 32;
            heldByPlatform = 0;
            moveTimer = 0;
            stateTick = 0;
            return;
        }
        
        if (moveTimer != 0) {
            if (moveTimer < 4) {
                if (!isBlocked(facing == 0 ? 8 : -8)) {
                    GameScreen.posX += facing == 0 ? 4 : -4;
                    offsetX += facing == 0 ? 4 : -4;
                    GameScreen.posY -= 4;
                    offsetY -= 4;
                    
                    if (moveTimer == 1) {
                        frame = 57;
                    } else if (moveTimer > 1 && moveTimer <= 2) {
                        frame = 57;
                    } else if (moveTimer > 2 && moveTimer < 5) {
                        frame = 23;
                    }
                    
                    // Mode 0x75 with introTick 19 to 95 swaps in frame 59.
                    if (game.gameMode == 0x75 && game.introTick >= 19 && game.introTick <= 95) {
                        frame = 59;
                    }
                } else {
                    // A wall 8 px ahead reverses 4 px of scroll and starts a fall. stateTick is
                    // left as it was, and the landing rule counts from there.
                    GameScreen.posX += facing == 0 ? -4 : 4;
                    state = 17;
                }
            } else if (moveTimer < 8) {
                if (!isBlocked(facing == 0 ? 8 : -8)) {
                    // The descent runs as four 1 px diagonal steps per update. Once isOnGround
                    // holds, the remaining steps only repeat the landing assignments, so the
                    // landing takes effect within the update.
                    for (byte i = 0; i < 4; i++) {
                        if (!isOnGround()) {
                            GameScreen.posX += facing == 0 ? 1 : -1;
                            offsetX += facing == 0 ? 1 : -1;
                            ++GameScreen.posY;
                            ++offsetY;
                        } else {
                            frame = 22;
                            state = 29;
                            moveTimer = 0;
                            stateTick = 0;
                        }
                    }
                    
                    if (moveTimer < 7) {
                        frame = 25;
                    } else if (moveTimer > 7) {
                        frame = 25;
                    }
                    
                    if (game.gameMode == 0x75 && game.introTick >= 19 && game.introTick <= 95) {
                        frame = 59;
                    }
                } else {
                    GameScreen.posX += facing == 0 ? -4 : 4;
                    state = 17;
                }
            } else if (game.gameMode == 0x75 && game.introTick >= 19 && game.introTick <= 95) {
                GameScreen.posY += 2;
                state = 17;
                stateTick = 0;
            } else {
                GameScreen.posY += 2;
                frame = 25;
                state = 17;
                stateTick = 0;
            }
        }
        
        if (snapToLedge(2)) {
            state = 32;
            heldByPlatform = 0;
            moveTimer = 0;
            stateTick = 0;
            return;
        }
        
        if (isOnGround() && moveTimer > 3) {
            frame = 22;
            state = 29;
            moveTimer = 0;
            stateTick = 0;
        }
        
        ++moveTimer;
    }
    
    /**
     * The introPlaying 1 jump. Moves 4 px forward and up per update for moveTimer 1 to 8 (32 px
     * rise), then 4 px forward and down for 9 to 14 (24 px), then falls.
     */
    public void introJumpStep() {
        if (snapToLedge(2)) {
            state = 32;
            heldByPlatform = 0;
            moveTimer = 0;
            stateTick = 0;
            return;
        }
        
        if (moveTimer != 0) {
            if (moveTimer < 9) {
                if (!isBlocked(facing == 0 ? 8 : -8)) {
                    // Scroll and offset each move 2 px, so the anchor moves 4 px per update in x
                    // and in y.
                    GameScreen.posX += facing == 0 ? 2 : -2;
                    offsetX += facing == 0 ? 2 : -2;
                    GameScreen.posY -= 2;
                    offsetY -= 2;
                    
                    if (moveTimer == 1) {
                        frame = 57;
                    } else if (moveTimer > 1 && moveTimer <= 4) {
                        frame = 57;
                    } else if (moveTimer > 4 && moveTimer < 9) {
                        frame = 23;
                    }
                    
                    if (game.gameMode == 0x75 && game.introTick >= 19 && game.introTick <= 95) {
                        frame = 59;
                    }
                } else {
                    GameScreen.posX += facing == 0 ? -4 : 4;
                    state = 17;
                }
            } else if (moveTimer < 15) {
                if (!isBlocked(facing == 0 ? 8 : -8)) {
                    GameScreen.posX += facing == 0 ? 2 : -2;
                    offsetX += facing == 0 ? 2 : -2;
                    GameScreen.posY += 2;
                    offsetY += 2;
                    
                    if (moveTimer < 12) {
                        frame = 25;
                    } else if (moveTimer > 12) {
                        frame = 25;
                    }
                    
                    if (game.gameMode == 0x75 && game.introTick >= 19 && game.introTick <= 95) {
                        frame = 59;
                    }
                } else {
                    GameScreen.posX += facing == 0 ? -4 : 4;
                    state = 17;
                }
            } else if (game.gameMode == 0x75 && game.introTick >= 19 && game.introTick <= 95) {
                GameScreen.posY += 2;
                state = 17;
                stateTick = 0;
            } else {
                GameScreen.posY += 2;
                frame = 25;
                state = 17;
                stateTick = 0;
            }
        }
        
        if (snapToLedge(2)) {
            state = 32;
            heldByPlatform = 0;
            moveTimer = 0;
            stateTick = 0;
            return;
        }
        
        if (isOnGround() && moveTimer > 3) {
            frame = 22;
            state = 29;
            moveTimer = 0;
            stateTick = 0;
        }
        
        ++moveTimer;
    }
    
    /**
     * saveShorts layout: 0-1 scroll, 2-3 offset, 4 panningLeft, 5 panningRight, 6 lookDownState, 7 stage, 8
     * health, 9 killBonus, 10 itemBonus, 11 facing, 12 and 14 chosen, 13 selectedAbility, 15 active, 16
     * holyWaterHeld, 17 switchShot, 18 potionActive, 19 score. The int values are narrowed to short. Ends by writing
     * everything out with saveGame.
     */
    public void captureState() {
        saveShorts[0] = GameScreen.posX;
        saveShorts[1] = GameScreen.posY;
        saveShorts[2] = offsetX;
        saveShorts[3] = offsetY;
        saveShorts[4] = game.panningLeft;
        saveShorts[5] = game.panningRight;
        saveShorts[6] = game.lookDownState;
        saveShorts[7] = GameScreen.stage;
        saveShorts[8] = (short)health;
        saveShorts[9] = (short)game.killBonus;
        saveShorts[10] = (short)game.itemBonus;
        saveShorts[11] = facing;
        saveShorts[12] = game.chosen;
        saveShorts[13] = game.selectedAbility;
        saveShorts[14] = game.chosen;
        saveShorts[15] = game.active;
        saveShorts[16] = game.holyWaterHeld;
        saveShorts[17] = game.switchShot;
        saveShorts[18] = game.level.potionActive;
        saveShorts[19] = (short)game.score;
        
        // Copies the first three switch slots of seven stages, so stageSwitches must have at least
        // 7 rows of 3.
        for (byte i = 0; i < 7; i++) {
            for (byte j = 0; j < 3; j++) {
                savedStageTargets[i][j] = game.level.stageSwitches[i][j];
            }
        }
        
        // The saved tables are reallocated to the live level's sizes with fixed widths of 13 and
        // 11. Each row is copied up to the live row length, which must not exceed those widths.
        savedEntities = new short[game.level.entities.length][13];
        savedObstacles = new short[game.level.obstacles.length][11];
        
        for (int i = 0; i < game.level.entities.length; i++) {
            for (int j = 0; j < game.level.entities[i].length; j++) {
                savedEntities[i][j] = game.level.entities[i][j];
            }
        }
        
        for (int i = 0; i < game.level.obstacles.length; i++) {
            for (int j = 0; j < game.level.obstacles[i].length; j++) {
                savedObstacles[i][j] = game.level.obstacles[i][j];
            }
        }
        
        // Elapsed play time is taken from the screen's startTime at capture, so the record holds
        // the time at this moment.
        game.elapsedTime = System.currentTimeMillis() - game.startTime;
        elapsedTime = game.elapsedTime;
        
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 9; j++) {
                savedStagePickups[i][j] = game.level.stagePickups[i][j];
            }
        }
        
        for (int i = 0; i < 4; i++) {
            savedKeyPartsTaken[i] = game.level.keyPartTaken[i];
            savedAbilityEnabled[i] = game.abilityEnabled[i];
            savedAbilityCharges[i] = game.abilityCharges[i];
        }
        
        // The enemy groups are snapshotted as five states and one kill count each.
        savedGroupStates = new byte[game.level.enemies.length][5];
        savedGroupKills = new byte[game.level.enemies.length];
        
        for (int i = 0; i < game.level.enemies.length; i++) {
            for (int j = 0; j < 5; j++) {
                savedGroupStates[i][j] = game.level.enemies[i].states[j];
            }
            savedGroupKills[i] = game.level.enemies[i].kills;
        }
        
        saveGame(game.resumeChoice);
    }
    
    public void saveGame(byte slot) {
        // The store is deleted first, and the exception thrown when none exists is ignored. The
        // reopened store is then empty, and the record is added as record 1, the ID that loadGame
        // reads.
        try {
            RecordStore.deleteRecordStore("aqm");
        } catch (Exception e) {}
        
        RecordStore store = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            
            // Record layout, in order: 20 shorts from saveShorts, 21 switch bytes, the elapsed
            // time as a long, an entity count byte and the entity shorts, an obstacle count byte
            // and its shorts, 54 pickup shorts, 4 key-part shorts, 4 ability bytes, 4 charge
            // bytes, a group count byte, 5 state bytes per group, and one kill byte per group.
            for (byte i = 0; i < 20; i++) {
                dos.writeShort(saveShorts[i]);
            }
            
            for (byte j = 0; j < 7; j++) {
                for (byte k = 0; k < 3; k++) {
                    dos.writeByte(savedStageTargets[j][k]);
                }
            }
            
            dos.writeLong(elapsedTime);
            // Counts go out through writeByte, which keeps only the low 8 bits, and loadGame reads
            // them back signed. The format therefore holds at most 127 entities, obstacles and
            // groups.
            dos.writeByte(savedEntities.length);
            
            // Row lengths here come from the live level, not from savedEntities, and loadGame reads
            // them the same way. A record therefore loads only into a level with the same row
            // lengths.
            for (int i = 0; i < game.level.entities.length; i++) {
                for (int j = 0; j < game.level.entities[i].length; j++) {
                    dos.writeShort(savedEntities[i][j]);
                }
            }
            
            dos.writeByte(savedObstacles.length);
            
            for (int i = 0; i < game.level.obstacles.length; i++) {
                for (int j = 0; j < game.level.obstacles[i].length; j++) {
                    dos.writeShort(savedObstacles[i][j]);
                }
            }
            
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 9; j++) {
                    dos.writeShort(savedStagePickups[i][j]);
                }
            }
            
            for (int i = 0; i < 4; i++) {
                dos.writeShort(savedKeyPartsTaken[i]);
            }
            
            for (int i = 0; i < 4; i++) {
                dos.writeByte(savedAbilityEnabled[i]);
            }
            
            for (int i = 0; i < 4; i++) {
                dos.writeByte(savedAbilityCharges[i]);
            }
            
            dos.writeByte(game.level.enemies.length);
            
            for (int i = 0; i < game.level.enemies.length; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeByte(savedGroupStates[i][j]);
                }
            }
            
            for (int i = 0; i < game.level.enemies.length; i++) {
                dos.writeByte(savedGroupKills[i]);
            }
            
            byte[] data = baos.toByteArray();
            store = RecordStore.openRecordStore("aqm", true);
            
            // After the delete above the store is normally empty, so addRecord runs. setRecord(1)
            // handles a store that still holds a record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            
            store.closeRecordStore();
            dos.close();
            dos = null;
            baos.close();
            baos = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean loadGame(byte slot) {
        DataInputStream ds = null;
        ByteArrayInputStream bais = null;
        RecordStore store = null;
        
        try {
            // Opening with create set to true makes an empty store when none exists, so a missing
            // save returns false instead of throwing.
            store = RecordStore.openRecordStore("aqm", true);
            
            // Reads record 1 in the exact order saveGame wrote it. Apart from loadStage, it fills
            // only the saved arrays, elapsedTime and game.elapsedTime, and restoreState applies
            // the rest. Any exception, such as a record shorter than expected, returns false.
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                
                if (data != null) {
                    bais = new ByteArrayInputStream(data);
                    ds = new DataInputStream(bais);
                    
                    for (byte i = 0; i < 20; i++) {
                        saveShorts[i] = ds.readShort();
                    }
                    
                    savedStageTargets = new byte[7][3];
                    
                    for (byte j = 0; j < 7; j++) {
                        for (byte k = 0; k < 3; k++) {
                            savedStageTargets[j][k] = ds.readByte();
                        }
                    }
                    
                    // Must run before the tables are read: their inner loops take row lengths from
                    // game.level.entities and obstacles as this call leaves them.
                    game.level.loadStage((byte)saveShorts[7]);
                    elapsedTime = ds.readLong();
                    game.elapsedTime = elapsedTime;
                    byte entityCount = ds.readByte();
                    savedEntities = new short[entityCount][13];
                    
                    for (int i = 0; i < entityCount; i++) {
                        for (int j = 0; j < game.level.entities[i].length; j++) {
                            savedEntities[i][j] = ds.readShort();
                        }
                    }
                    
                    byte obstacleCount = ds.readByte();
                    savedObstacles = new short[obstacleCount][11];
                    
                    for (int i = 0; i < obstacleCount; i++) {
                        for (int j = 0; j < game.level.obstacles[i].length; j++) {
                            savedObstacles[i][j] = ds.readShort();
                        }
                    }
                    
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 9; j++) {
                            savedStagePickups[i][j] = ds.readShort();
                        }
                    }
                    
                    for (int i = 0; i < 4; i++) {
                        savedKeyPartsTaken[i] = ds.readShort();
                    }
                    
                    for (int i = 0; i < 4; i++) {
                        savedAbilityEnabled[i] = ds.readByte();
                    }
                    
                    for (int i = 0; i < 4; i++) {
                        savedAbilityCharges[i] = ds.readByte();
                    }
                    
                    byte groupCount = ds.readByte();
                    savedGroupStates = new byte[groupCount][5];
                    savedGroupKills = new byte[groupCount];
                    
                    for (int i = 0; i < groupCount; i++) {
                        for (int j = 0; j < 5; j++) {
                            savedGroupStates[i][j] = ds.readByte();
                        }
                    }
                    
                    for (int i = 0; i < groupCount; i++) {
                        savedGroupKills[i] = ds.readByte();
                    }
                }
                
                ds.close();
                ds = null;
                bais.close();
                bais = null;
                store.closeRecordStore();
                return true;
            }
            
            store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        
        return false;
    }
    
    public void restoreState() {
        // Expects loadGame or captureState to have filled the saved arrays. The loops below run
        // over the live level sizes and index the saved arrays with them, so those arrays need at
        // least as many rows.
        GameScreen.posX = saveShorts[0];
        GameScreen.posY = saveShorts[1];
        offsetX = saveShorts[2];
        offsetY = saveShorts[3];
        game.panningLeft = (byte)saveShorts[4];
        game.panningRight = (byte)saveShorts[5];
        game.lookDownState = (byte)saveShorts[6];
        GameScreen.stage = (byte)saveShorts[7];
        health = (byte)saveShorts[8];
        game.killBonus = saveShorts[9];
        facing = (byte)saveShorts[11];
        game.chosen = (byte)saveShorts[12];
        game.chosen = (byte)saveShorts[14];
        game.active = (byte)saveShorts[15];
        game.holyWaterHeld = (byte)saveShorts[16];
        game.switchShot = (byte)saveShorts[17];
        game.score = saveShorts[19];
        
        for (byte i = 0; i < 7; i++) {
            for (byte j = 0; j < 3; j++) {
                game.level.stageSwitches[i][j] = savedStageTargets[i][j];
            }
        }
        
        game.elapsedTime = elapsedTime;
        // startTime is moved back by the saved elapsed time, so game time continues from the saved
        // value.
        game.startTime = System.currentTimeMillis() - game.elapsedTime;
        state = 0;
        frameIndex = 0;
        stateTick = 0;
        // state was just set to 0, so this is the first idle frame.
        frame = frameSequences[state][0];
        
        // The pickup row is indexed by stage − 1, so the stage must be from 1 to 6. A negative
        // slot 1 in that row sets holyWaterHeld to 1.
        if (game.level.stagePickups[GameScreen.stage - 1][1] < 0) {
            game.holyWaterHeld = 1;
        }
        
        for (int i = 0; i < game.level.entities.length; i++) {
            for (int j = 0; j < game.level.entities[i].length; j++) {
                game.level.entities[i][j] = savedEntities[i][j];
            }
            
            // Entities whose column 0 is 20 get columns 3 and 4 set to 0 after the copy,
            // overriding the saved values.
            if (game.level.entities[i][0] == 20) {
                game.level.entities[i][4] = 0;
                game.level.entities[i][3] = 0;
            }
        }
        
        for (int i = 0; i < game.level.obstacles.length; i++) {
            for (int j = 0; j < game.level.obstacles[i].length; j++) {
                game.level.obstacles[i][j] = savedObstacles[i][j];
            }
        }
        
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 9; j++) {
                game.level.stagePickups[i][j] = savedStagePickups[i][j];
            }
        }
        
        for (int i = 0; i < 4; i++) {
            game.level.keyPartTaken[i] = savedKeyPartsTaken[i];
            
            // With keepLiveItems set, the live abilityEnabled and abilityCharges are kept.
            if (!keepLiveItems) {
                game.abilityEnabled[i] = savedAbilityEnabled[i];
                game.abilityCharges[i] = savedAbilityCharges[i];
            }
        }
        
        for (int i = 0; i < game.level.enemies.length; i++) {
            for (int j = 0; j < 5; j++) {
                game.level.enemies[i].states[j] = savedGroupStates[i][j];
            }
            game.level.enemies[i].kills = savedGroupKills[i];
        }
        
        if (GameScreen.stage == 5) {
            game.level.resetFlyerAndGuard();
        }
        
        // The level timer and health restart at 0 and 100 whatever was saved.
        game.level.timer = 0;
        health = 100;
        
        // With keepLiveItems set, itemBonus, selectedAbility and potionActive also keep their live values. The flag is
        // then cleared and requestedHint reset to 0.
        if (!keepLiveItems) {
            game.itemBonus = saveShorts[10];
            game.selectedAbility = (byte)saveShorts[13];
            game.level.potionActive = (byte)saveShorts[18];
        } else {
            keepLiveItems = false;
            game.requestedHint = 0;
        }
        
        // captureState writes the restored state straight back. The record then carries health
        // 100, and the live item values when keepLiveItems was set.
        captureState();
    }
    
    /**
     * The scroll and entities[level.touchedBlock][5] shift together by 2.
     */
    public void nudgeLeft(byte unused) {
        GameScreen.posX -= 2;
        game.level.entities[game.level.touchedBlock][5] -= 2;
    }
    
    public void nudgeRight(byte unused) {
        GameScreen.posX += 2;
        game.level.entities[game.level.touchedBlock][5] += 2;
    }
    
    /**
     * Nothing moves while GameScreen.blockedAhead is true. States 1, 35, 40 and 111 scroll 2 px left
     * while posX > 0, then move the sprite down to offsetX 20.
     */
    public void moveLeft() {
        if (GameScreen.blockedAhead) {
            return;
        }
        
        if (state == 1 || state == 35 || state == 40) {
            if (GameScreen.posX > 0) {
                GameScreen.posX -= game.introPlaying == 1 ? 2 : 2;
            } else if (offsetX > 20) {
                offsetX -= game.introPlaying == 1 ? 2 : 2;
            }
        } else if (state == 11) {
            if (GameScreen.posX > 0) {
                int attempts = 0;
                // Steps 1 px at a time while isOnGround() holds: at most 4 steps with introPlaying
                // 1, or 10 otherwise. Reaching the limit returns with the state unchanged, and a
                // wall returns to idle. Losing the tile below starts a fall with a further 4 or 6
                // px step.
                while (isOnGround()) {
                    ++attempts;
                    --GameScreen.posX;
                    
                    if (isTouchingWall()) {
                        state = 0;
                        frameIndex = 0;
                        return;
                    }
                    
                    if ((attempts >= 4 && game.introPlaying == 1) || (attempts >= 10 && game.introPlaying == 0)) {
                        return;
                    }
                }
                
                state = 17;
                stateTick = 0;
                GameScreen.posX -= game.introPlaying == 1 ? 4 : 6;
            } else if (offsetX > 20) {
                int attempts = 0;
                while (isOnGround()) {
                    ++attempts;
                    --offsetX;
                    
                    if (isTouchingWall()) {
                        state = 0;
                        frameIndex = 0;
                        return;
                    }
                    
                    if ((attempts >= 4 && game.introPlaying == 1) || (attempts >= 10 && game.introPlaying == 0)) {
                        return;
                    }
                }
                
                state = 17;
                stateTick = 0;
                offsetX -= game.introPlaying == 1 ? 4 : 6;
            }
        } else if (state == 111) {
            if (GameScreen.posX > 0) {
                GameScreen.posX -= game.introPlaying == 1 ? 2 : 2;
            } else if (offsetX > 20) {
                offsetX -= game.introPlaying == 1 ? 2 : 2;
            }
        } else if (state == 3) {
            // The remaining states make fixed jumps: 4 px for state 3, 8 px for 12 and 20, 2 px
            // for 14, 8 px left and 8 up for 22, 8 left and 48 down for 23, and 8 left and 48 up
            // for 25. Any other state does not move.
            GameScreen.posX -= 4;
        } else if (state == 12 || state == 20) {
            GameScreen.posX -= 8;
        } else if (state == 14) {
            GameScreen.posX -= 2;
        } else if (state == 22) {
            GameScreen.posX -= 8;
            GameScreen.posY -= 8;
        } else if (state == 23) {
            GameScreen.posX -= 8;
            GameScreen.posY += 48;
        } else if (state == 25) {
            GameScreen.posX -= 8;
            GameScreen.posY -= 48;
        }
    }
    
    /**
     * Nothing moves once posX reaches 2000, or while blockedAhead is true. States 1, 35 and 40 move the
     * sprite until offsetX passes 30, then scroll instead.
     */
    public void moveRight() {
        if (GameScreen.blockedAhead) {
            return;
        }
        
        if (GameScreen.posX < 2000) {
            // Example: offsetX 30 steps to 32, and from then on posX grows by 2 on each call while
            // offsetX stays.
            if (state == 1 || state == 35 || state == 40) {
                if (offsetX > 30) {
                    GameScreen.posX += game.introPlaying == 1 ? 2 : 2;
                } else {
                    offsetX += game.introPlaying == 1 ? 2 : 2;
                }
            } else if (state == 11) {
                // State 11 walks through the scroll once offsetX is past 29 and through offsetX
                // otherwise.
                if (offsetX > 29) {
                    int attempts = 0;
                    // Same stepping rule as in moveLeft, moving right.
                    while (isOnGround()) {
                        ++attempts;
                        ++GameScreen.posX;
                        
                        if (isTouchingWall()) {
                            state = 0;
                            frameIndex = 0;
                            return;
                        }
                        
                        if ((attempts >= 4 && game.introPlaying == 1) || (attempts >= 10 && game.introPlaying == 0)) {
                            return;
                        }
                    }
                    
                    state = 17;
                    stateTick = 0;
                    GameScreen.posX += game.introPlaying == 1 ? 4 : 6;
                } else {
                    int attempts = 0;
                    while (isOnGround()) {
                        ++attempts;
                        ++offsetX;
                        
                        if (isTouchingWall()) {
                            state = 0;
                            frameIndex = 0;
                            return;
                        }
                        
                        if ((attempts >= 4 && game.introPlaying == 1) || (attempts >= 10 && game.introPlaying == 0)) {
                            return;
                        }
                    }
                    
                    state = 17;
                    stateTick = 0;
                    offsetX += game.introPlaying == 1 ? 4 : 6;
                }
            } else if (state == 111) {
                // State 111 only scrolls. The fixed jumps below mirror moveLeft for states 3, 12,
                // 20, 14, 22 and 23.
                GameScreen.posX += game.introPlaying == 1 ? 2 : 2;
            } else if (state == 3) {
                GameScreen.posX += 4;
            } else if (state == 12 || state == 20) {
                GameScreen.posX += 8;
            } else if (state == 14) {
                GameScreen.posX += 2;
            } else if (state == 22) {
                GameScreen.posX += 8;
                GameScreen.posY -= 8;
            } else if (state == 23) {
                GameScreen.posX += 8;
                GameScreen.posY += 48;
            }
        }
    }
    
    public boolean isOnGround() {
        // One probe 20 px below the anchor, at the feet. Only the listed tiles count as ground.
        probeOffsetX = 0;
        probeOffsetY = 20;
        probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
        
        if ((probeResult >= 480 && probeResult <= 491) ||
            (probeResult >= 493 && probeResult <= 503) ||
            probeResult == 511 ||
            probeResult == 477 ||
            probeResult == 478 ||
            probeResult == 495) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The step is added after each probe (-8, then 0, then +8), so the probes fall at x 0, -8 and
     * -8, 20 px below. A match sets facing, records tileIndex for stepClimbDown, moves the scroll onto
     * the tile and returns false. True means none of the listed tiles was found.
     */
    public boolean isPathClear() {
        probeOffsetX = 0;
        probeOffsetY = 20;
        probeCount = 2;
        int tileX = 0;
        int tileY = 0;
        boolean outOfBounds = false;
        
        byte i;
        for (i = -1; i < probeCount; i++) {
            probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
            
            if (probeResult == 482 || probeResult == 501 || probeResult == 486 || probeResult == 496) {
                outOfBounds = true;
                facing = 0;
                int tileIdx = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                tileIdx += (GameScreen.posX + probeOffsetX + offsetX) / game.tileSize;
                tileIndex = tileIdx;
                tileX = tileIdx % game.renderer.mapWidth * 8;
                tileY = tileIdx / game.renderer.mapWidth * 8;
            } else if (probeResult == 485 || probeResult == 511 || probeResult == 479 || 
                       probeResult == 495 || probeResult == 491) {
                outOfBounds = true;
                facing = 4;
                int tileIdx = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                tileIdx += (GameScreen.posX + probeOffsetX + offsetX) / game.tileSize;
                tileIndex = tileIdx;
                tileX = tileIdx % game.renderer.mapWidth * 8;
                tileY = tileIdx / game.renderer.mapWidth * 8;
            }
            
            if (outOfBounds) {
                break;
            }
            
            probeOffsetX += i * 8;
        }
        
        if (outOfBounds) {
            GameScreen.posX += tileX - (GameScreen.posX + offsetX);
            GameScreen.posY -= tileY - (GameScreen.posY + offsetY + 20);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Probes 24 px below the anchor against the same edge strips as checkPlatformEdgeGrab. A hit
     * stores the strip's left and top for stepClimbDownPlatform, flags the platform and enters state 38.
     */
    public boolean tryGrabPlatformEdge() {
        probeOffsetX = 0;
        probeOffsetY = 24;
        
        for (int i = 0; i < game.level.stagePlatforms[GameScreen.stage].length; i++) {
            int left = 0;
            int right = 0;
            
            if (facing == 0) {
                left = game.level.stagePlatforms[GameScreen.stage][i][0];
                right = game.level.stagePlatforms[GameScreen.stage][i][0] + 8;
            } else {
                left = game.level.stagePlatforms[GameScreen.stage][i][1] - 8;
                right = game.level.stagePlatforms[GameScreen.stage][i][1];
            }
            
            int top = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                      game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2 - 4;
            int bottom = game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][2] + 
                         game.level.entities[game.level.stagePlatforms[GameScreen.stage][i][3]][3] / 2 + 4;
            
            if (GameScreen.posX + probeOffsetX + offsetX >= left && 
                GameScreen.posX + probeOffsetX + offsetX <= right && 
                GameScreen.posY + offsetY + probeOffsetY >= top && 
                GameScreen.posY + offsetY + probeOffsetY <= bottom) {
                
                targetLeft = left;
                targetTop = top;
                heldByPlatform = 1;
                game.level.stagePlatforms[GameScreen.stage][i][4] = 1;
                state = 38;
                stateTick = 0;
                i = game.level.stagePlatforms[GameScreen.stage].length + 1;
                
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isTouchingWall() {
        // In the first state group the probes run (0, −24), (±4, −16), (±12, −8), stepping toward
        // the front as they go down; states 2 and 3 use (0, −8), (±4, 0), (±12, 8). Signs follow
        // facing. Any listed tile at a probe means a wall.
        if (facing == 0) {
            probeOffsetX = 12;
        } else {
            probeOffsetX = -12;
        }
        
        if (state == 0 || state == 1 || state == 11 || state == 111 || 
            state == 12 || state == 13 || state == 14 || state == 43) {
            probeOffsetY = -24;
            probeCount = 3;
        } else if (state == 2 || state == 3) {
            probeOffsetY = -8;
            probeCount = 3;
        }
        
        byte dx;
        for (byte i = 0; i < probeCount; i++) {
            if (i == 0) {
                dx = (byte)(probeOffsetX - probeOffsetX);
            } else if (i == 1) {
                dx = (byte)(probeOffsetX - (facing == 0 ? 8 : -8));
            } else if (i >= 2) {
                dx = (byte)probeOffsetX;
            } else {
                dx = 0;
            }
            
            probeResult = game.getTile(dx, (byte)probeOffsetY);
            
            if (probeResult == 480 || probeResult == 481 || probeResult == 483 ||
                probeResult == 484 || probeResult == 503 || probeResult == 263 ||
                probeResult == 71 || probeResult == 417 || probeResult == 509 ||
                probeResult == 508 || probeResult == 507 || probeResult == 490 ||
                probeResult == 118 || probeResult == 473 || probeResult == 510 ||
                probeResult == 474 || probeResult == 472 || probeResult == 33240 ||
                probeResult == 492 || probeResult == 476 || probeResult == 33244) {
                return true;
            }
            
            probeOffsetY += 8;
        }
        
        // After the loop probeOffsetY has moved on by 8 for each probe, e.g. to 0 in the first
        // group. A 482, 485 or 416 tile there in run state 11 lifts the scroll 8 px.
        probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
        if ((probeResult == 482 || probeResult == 485 || probeResult == 416) && state == 11) {
            GameScreen.posY -= 8;
        }
        
        return false;
    }
    
    public boolean isBlocked(int dx) {
        byte probeX;
        // Probes at the given dx. The listed states take three probes at y −16, −8 and 0, and
        // state 3 takes two at −8 and 0. In state 13 the probes creep from dx ∓ 8 through dx ∓ 4
        // to dx, following facing; other states probe dx every time. The tile list holds every
        // tile of isTouchingWall's list plus 482, 485, 501 and 511.
        if (state == 0 || state == 1 || state == 11 || state == 111 || 
            state == 12 || state == 13 || state == 14) {
            probeOffsetY = -16;
            probeCount = 3;
        } else if (state == 3) {
            probeOffsetY = -8;
            probeCount = 2;
        }
        
        for (byte i = 0; i < probeCount; i++) {
            if (state == 13) {
                if (i == 0) {
                    probeX = (byte)(dx - (facing == 0 ? 8 : -8));
                } else if (i == 1) {
                    probeX = (byte)(dx - (facing == 0 ? 4 : -4));
                } else if (i >= 2) {
                    probeX = (byte)dx;
                } else {
                    probeX = 0;
                }
            } else {
                probeX = (byte)dx;
            }
            
            probeResult = game.getTile(probeX, (byte)probeOffsetY);
            
            if (probeResult >= 480 && probeResult <= 485 || 
                probeResult == 501 || probeResult == 503 || probeResult == 263 ||
                probeResult == 71 || probeResult == 417 || probeResult == 509 ||
                probeResult == 508 || probeResult == 507 || probeResult == 490 ||
                probeResult == 511 || probeResult == 118 || probeResult == 473 ||
                probeResult == 510 || probeResult == 474 || probeResult == 472 ||
                probeResult == 33240 || probeResult == 492 || probeResult == 476 ||
                probeResult == 33244) {
                return true;
            }
            
            probeOffsetY += 8;
        }
        
        // The same lift as in isTouchingWall, tested at dx and the y reached after the last probe.
        probeResult = game.getTile((byte)dx, (byte)probeOffsetY);
        if ((probeResult == 482 || probeResult == 485 || probeResult == 416) && state == 11) {
            GameScreen.posY -= 8;
        }
        
        return false;
    }
    
    public boolean isWallBehind() {
        // For the listed states there are three probes 4 px behind the anchor, at y 0, 8 and 16.
        // Only the eight listed tiles count, and 504 is among them.
        if (state == 0 || state == 1 || state == 11 || state == 111 || 
            state == 12 || state == 13 || state == 14 || state == 42 || 
            state == 43 || state == 3) {
            probeOffsetY = 0;
            probeCount = 3;
        }
        
        for (byte i = 0; i < probeCount; i++) {
            if (facing == 0) {
                probeOffsetX = -4;
            } else {
                probeOffsetX = 4;
            }
            
            probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
            
            if (probeResult == 474 || probeResult == 504 || probeResult == 509 ||
                probeResult == 508 || probeResult == 507 || probeResult == 510 ||
                probeResult == 472 || probeResult == 473) {
                return true;
            }
            
            probeOffsetY += 8;
        }
        
        return false;
    }
    
    public boolean isBlockedAbove() {
        // A single probe straight above, 16 px up. Any tile from 480 to 497, or one of the others
        // listed, counts.
        if (facing == 0) {
            probeOffsetX = 0;
        } else {
            probeOffsetX = 0;
        }
        probeOffsetY = -16;
        probeCount = 2;
        
        probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
        
        if ((probeResult >= 480 && probeResult <= 497) || 
            probeResult == 263 || probeResult == 264 || 
            probeResult == 454 || probeResult == 455 || 
            probeResult == 510 || probeResult == 234 || 
            probeResult == 234 || probeResult == 472) {
            return true;
        }
        
        return false;
    }
    
    public boolean isFlagged() {
        if (game.level.triggered == 1) {
            return true;
        }
        
        // level.triggered at 1 answers at once. Otherwise a single probe is taken 4 px up, 16 px
        // to the right when facing 0 and 24 px to the left when facing 4.
        probeResult = game.getTile((byte)(facing == 0 ? 16 : -24), (byte)-4);
        
        if (probeResult == 490 || probeResult == 483) {
            return true;
        }
        
        return false;
    }
    
    public boolean isLadderAbove() {
        // Four probes 28 px above, at x −16, −8, 0 and 8 whatever the facing. The first 506 or 471
        // answers true.
        for (byte i = -2; i < 2; i++) {
            probeResult = game.getTile((byte)(i * 8), (byte)-28);
            
            if (probeResult == 506 || probeResult == 471) {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isLadderBelow() {
        boolean found = false;
        // Three probes 10 px below, at x −8, 0 and 8. The scan stops at the first 506 or 470, the
        // same two tiles the jump check in update turns into state 18.
        probeOffsetY = 10;
        
        for (byte i = -1; i < 2; i++) {
            probeOffsetX = (short)(i * 8);
            probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
            
            if (probeResult == 506 || probeResult == 470) {
                found = true;
            }
            
            if (found) {
                break;
            }
        }
        
        if (found) {
            return true;
        }
        
        return false;
    }
    
    public boolean snapToLedge(int mode) {
        // Mode 2 scans x 0, 4, 8 and 12 px ahead (mirrored for facing 4) and, at each x, y from 20
        // to 32 px above the anchor. Mode 3 scans x from 8 px behind to 12 ahead and y from 10 to
        // 22 above. Any other mode returns false without probing. Nearer columns come first, and
        // the first match wins.
        if (mode == 2) {
            for (int px = 0; px <= 3; px++) {
                for (int py = 0; py <= 3; py++) {
                    if (facing == 0) {
                        probeOffsetX = (short)(px * 4);
                    } else {
                        probeOffsetX = (short)(-(px * 4));
                    }
                    probeOffsetY = (short)(-(py * 4 + 20));
                    
                    probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
                    // lastTile takes the map index of every probe, so after a miss it holds the
                    // last tile tried.
                    int tileIdx = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                    tileIdx += (GameScreen.posX + probeOffsetX + offsetX) / game.tileSize;
                    lastTile = tileIdx;
                    int tileX = tileIdx % game.renderer.mapWidth * 8;
                    int tileY = tileIdx / game.renderer.mapWidth * 8;
                    
                    if (facing == 4 && (probeResult == 485 || probeResult == 511 || 
                        probeResult == 479 || probeResult == 495)) {
                        // Facing 4 with 485, 511, 479 or 495: the anchor x becomes tileX + 12 and
                        // the anchor y tileY + 24. Example: the tile at (96, 64) gives the anchor
                        // (108, 88).
                        offsetX += tileX - 4 - (GameScreen.posX + offsetX - 16);
                        offsetY += tileY - (GameScreen.posY + offsetY - 24);
                        return true;
                    }
                    
                    if (facing == 0 && (probeResult == 482 || probeResult == 501 || 
                        probeResult == 486)) {
                        // Facing 0 with 482, 501 or 486: the anchor moves to (tileX, tileY + 24),
                        // so the same tile gives (96, 88). A facing other than 0 or 4 never
                        // matches.
                        offsetX += tileX - (GameScreen.posX + offsetX);
                        offsetY += tileY - (GameScreen.posY + offsetY - 24);
                        return true;
                    }
                }
            }
        } else if (mode == 3) {
            for (int px = -2; px <= 3; px++) {
                for (int py = 0; py <= 3; py++) {
                    if (facing == 0) {
                        probeOffsetX = (short)(px * 4);
                    } else {
                        probeOffsetX = (short)(-(px * 4));
                    }
                    probeOffsetY = (short)(-(py * 4 + 10));
                    
                    probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
                    int tileIdx = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                    tileIdx += (GameScreen.posX + probeOffsetX + offsetX) / game.tileSize;
                    lastTile = tileIdx;
                    int tileX = tileIdx % game.renderer.mapWidth * 8;
                    int tileY = tileIdx / game.renderer.mapWidth * 8;
                    
                    if (facing == 4 && (probeResult == 485 || probeResult == 511 || 
                        probeResult == 479 || probeResult == 495)) {
                        offsetX += tileX - 4 - (GameScreen.posX + offsetX - 16);
                        offsetY += tileY - (GameScreen.posY + offsetY - 24);
                        return true;
                    }
                    
                    if (facing == 0 && (probeResult == 482 || probeResult == 501 || 
                        probeResult == 486)) {
                        offsetX += tileX - (GameScreen.posX + offsetX);
                        offsetY += tileY - (GameScreen.posY + offsetY - 24);
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Same matching and alignment as snapToLedge mode 3, but with 8 px x steps, -16 to 24.
     */
    public boolean snapToLedgeWide() {
        for (int px = -2; px <= 3; px++) {
            for (int py = 0; py <= 3; py++) {
                if (facing == 0) {
                    probeOffsetX = (short)(px * 8);
                } else {
                    probeOffsetX = (short)(-(px * 8));
                }
                probeOffsetY = (short)(-(py * 4 + 10));
                
                probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
                int tileIdx = ((GameScreen.posY + probeOffsetY + offsetY) / game.tileSize) * game.renderer.mapWidth;
                tileIdx += (GameScreen.posX + probeOffsetX + offsetX) / game.tileSize;
                lastTile = tileIdx;
                int tileX = tileIdx % game.renderer.mapWidth * 8;
                int tileY = tileIdx / game.renderer.mapWidth * 8;
                
                if (facing == 4 && (probeResult == 485 || probeResult == 511 || 
                    probeResult == 479 || probeResult == 495)) {
                    offsetX += tileX - 4 - (GameScreen.posX + offsetX - 16);
                    offsetY += tileY - (GameScreen.posY + offsetY - 24);
                    return true;
                }
                
                if (facing == 0 && (probeResult == 482 || probeResult == 501 || 
                    probeResult == 486)) {
                    offsetX += tileX - (GameScreen.posX + offsetX);
                    offsetY += tileY - (GameScreen.posY + offsetY - 24);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public boolean isPushBlocked() {
        // A single probe 16 px above the anchor: 8 px ahead by default, 12 px behind in state 6
        // and 40 px ahead in state 7, mirrored for facing 4. Only the listed tiles block.
        if (facing == 0) {
            probeOffsetX = 8;
        } else {
            probeOffsetX = -8;
        }
        probeOffsetY = -16;
        probeCount = 4;
        
        if (facing == 0 && state == 6) {
            probeOffsetX = -12;
        } else if (facing == 0 && state == 7) {
            probeOffsetX = 40;
        } else if (facing == 4 && state == 6) {
            probeOffsetX = 12;
        } else if (facing == 4 && state == 7) {
            probeOffsetX = -40;
        }
        
        probeResult = game.getTile((byte)probeOffsetX, (byte)probeOffsetY);
        
        if (probeResult >= 480 && probeResult <= 485 || 
            probeResult == 501 || probeResult == 503 || probeResult == 263 ||
            probeResult == 391 || probeResult == 71 || probeResult == 454 ||
            probeResult == 417 || probeResult == 509 || probeResult == 508) {
            return true;
        }
        
        return false;
    }
}

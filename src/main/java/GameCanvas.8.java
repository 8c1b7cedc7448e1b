import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    public GameMIDlet midlet;
    public static short scrollX;
    public static short scrollY;
    public static short offsetX;
    public static short offsetY;
    public static short attackOffsetX;
    public static short attackOffsetY;
    public static short attackSize;
    public static byte direction;
    public static byte attackActive;
    public static byte facing;
    public static byte frameTick;
    public static byte facingDirection;
    public static byte bombCount;
    public static byte dodgeDistance;
    public static long currentTime = 0L;
    public static byte comboCount;
    public static int bestTime = 0;
    public static short action;
    public static short animFrame;
    public static short recoilTicks;
    public static short damaged;
    public static byte playerState;
    public static byte keyHeld;
    public static int keyCode;
    public static byte health2 = 100;
    public static byte chargeActive;
    public short[][] cellGrid;
    /**
     * Rows are indexed by state 0–7 and hold frame ids. Row 6 is empty for every type. Type 1 also
     * has empty rows 3–5, which cases 4 and 5 never read for it because they return first.
     */
    public static byte[][] type1Animations = {{79, 80, 81, 82}, {81}, {78, 78, 78}, new byte[0], new byte[0], new byte[0],
            new byte[0], {80}};
    public static byte[][] type2Animations = {{65, 66, 65, 67}, {65}, {78, 78, 78}, {67, 68}, {69, 70}, {69, 70, 70}, new byte[0],
            {65}};
    public static byte[][] type3Animations = {{72, 71, 72, 73}, {73}, {78, 78, 78}, new byte[0], {74, 75}, {72, 73}, new byte[0],
            {71}};
    public static byte[][] defaultAnimations = {{109, 110, 111}, {111}, {114, 114, 114}, new byte[0], {112, 113}, {112, 113, 112},
            new byte[0], {111}};
    public byte stateTicks;
    /**
     * Holds 0, 1 or 2 and is shared by all enemies.
     */
    public static byte turnPhase = 0;
    public static byte prevTurnPhase = 0;
    public static short actionCode = 92;
    public static short fadeValue = 0;
    public static short hookY = 0;
    public static byte hookState = 0;
    /**
     * Shared by every row of cellGrid, so each update overwrites it. Tests made in a call before
     * it is set there still see the value left by the previously updated row.
     */
    public static boolean collided;
    public static byte chargeFlag = 0;

    /**
     * Runs one tick for enemy row idx of cellGrid. Columns: [0] type (1, 2, 3, 20, anything else
     * uses the default table), [1] base x, [2] y, [3] packed dir*10+state, [4] frame, [5] width of
     * the range [6] is turned back into, [6] offset from base x, [7] damage taken. Any exception
     * is caught and dropped, which also skips the write-back of [3] and [4].
     */
    public void updateEnemy(int idx, Graphics gfx) {
        try {
            byte frame = (byte) this.cellGrid[idx][4];
            // cellGrid[idx][3] packs the direction (tens digit) and the state (units digit)
            byte state = (byte) (this.cellGrid[idx][3] % 10);
            // Direction is 0 or 4. Dir 0 moves the offset toward larger x, dir 4 toward smaller x,
            // and 4 - dir swaps them.
            byte dir = (byte) (this.cellGrid[idx][3] / 10);
            byte width = (byte) this.cellGrid[idx][5];

            byte[][] animSet;
            if (this.cellGrid[idx][0] == 1) {
                animSet = type1Animations;
            } else if (this.cellGrid[idx][0] == 2) {
                animSet = type2Animations;
            } else if (this.cellGrid[idx][0] == 3) {
                animSet = type3Animations;
            } else {
                animSet = defaultAnimations;
            }

            switch (state) {
                case 0:
                    // Movement and walk animation advance only when stateTicks is a multiple of 5,
                    // by 4 px per step.
                    if (stateTicks % 5 == 0) {
                        this.cellGrid[idx][6] += dir == 0 ? 4 : -4;
                        // The frame steps by one and wraps to the row's first entry once it
                        // reaches or passes the last entry, so only those two values matter. Type
                        // 3's walk row {72, 71, 72, 73} cycles 72, 73, 72 and never returns to 71.
                        frame = (byte) (frame >= animSet[state][animSet[state].length - 1] ? animSet[state][0] : frame + 1);
                    }
                    // Phase 1 is cleared once the player is more than 20 px from the enemy's
                    // current x.
                    if (turnPhase == 1 && Math.abs((this.cellGrid[idx][1] + this.cellGrid[idx][6]) - (scrollX + offsetX)) > 20) {
                        turnPhase = 0;
                    }
                    if (this.cellGrid[idx][0] == 1) {
                        // Type 1 chases only with turnPhase 0, the player inside the range, and
                        // the player's y exactly 4 more than [2]. Within 90 px on either side it
                        // turns toward the player.
                        if (scrollX + offsetX > this.cellGrid[idx][1] && scrollX + offsetX < this.cellGrid[idx][1] + width && turnPhase == 0 && scrollY + offsetY - 4 == this.cellGrid[idx][2]) {
                            if (this.cellGrid[idx][1] + this.cellGrid[idx][6] - 90 < scrollX + offsetX && this.cellGrid[idx][1] + this.cellGrid[idx][6] > scrollX + offsetX) {
                                dir = 4;
                            } else if (this.cellGrid[idx][1] + this.cellGrid[idx][6] + 90 > scrollX + offsetX && this.cellGrid[idx][1] + this.cellGrid[idx][6] < scrollX + offsetX) {
                                dir = 0;
                            } else if (this.cellGrid[idx][6] > width) {
                                dir = 4;
                            } else if (this.cellGrid[idx][6] < 0) {
                                dir = 0;
                            }
                        } else if (scrollX + offsetX > this.cellGrid[idx][1] - 20 && scrollX + offsetX < this.cellGrid[idx][1] && this.cellGrid[idx][1] + this.cellGrid[idx][6] < this.cellGrid[idx][1] + 40 && scrollY + offsetY - 4 == this.cellGrid[idx][2]) {
                            dir = 0;
                        } else if (scrollX + offsetX < this.cellGrid[idx][1] + width + 20 && scrollX + offsetX > this.cellGrid[idx][1] + width && this.cellGrid[idx][1] + this.cellGrid[idx][6] > this.cellGrid[idx][1] + width - 40 && scrollY + offsetY - 4 == this.cellGrid[idx][2]) {
                            dir = 4;
                        } else if (this.cellGrid[idx][6] > width) {
                            dir = 4;
                        } else if (this.cellGrid[idx][6] < 0) {
                            dir = 0;
                        }
                        if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1) {
                            collided = true;
                        } else {
                            collided = false;
                        }
                    } else {
                        // Other types react while the player is inside the range with y strictly
                        // between [2]-16 and [2]+40.
                        if (scrollX + offsetX > this.cellGrid[idx][1] && scrollX + offsetX < this.cellGrid[idx][1] + width && scrollY + offsetY > this.cellGrid[idx][2] - 16 && scrollY + offsetY - 40 < this.cellGrid[idx][2] && turnPhase == 0) {
                            // Within 10 px the enemy faces the player and snaps its offset so its
                            // x equals the player's x.
                            if (this.cellGrid[idx][1] + this.cellGrid[idx][6] - 10 < scrollX + offsetX && this.cellGrid[idx][1] + this.cellGrid[idx][6] > scrollX + offsetX) {
                                dir = 4;
                                this.cellGrid[idx][6] = (short) (scrollX + offsetX - this.cellGrid[idx][1]);
                            } else if (this.cellGrid[idx][1] + this.cellGrid[idx][6] + 10 > scrollX + offsetX && this.cellGrid[idx][1] + this.cellGrid[idx][6] < scrollX + offsetX) {
                                dir = 0;
                                this.cellGrid[idx][6] = (short) (scrollX + offsetX - this.cellGrid[idx][1]);
                            } else if (this.cellGrid[idx][1] + this.cellGrid[idx][6] - 60 < scrollX + offsetX && this.cellGrid[idx][1] + this.cellGrid[idx][6] - 20 > scrollX + offsetX && hookState == 0 && !collided) {
                                // cellGrid[idx][3] still holds the packed value read on entry.
                                // Since state is 0 in this case, it is non-zero exactly when the
                                // stored direction was 4.
                                if (this.cellGrid[idx][3] != 0 || (playerState != 7 && playerState != 14)) {
                                    dir = 4;
                                    state = 5;
                                    direction = dir;
                                    stateTicks = 0;
                                }
                            } else if (this.cellGrid[idx][1] + this.cellGrid[idx][6] + 60 > scrollX + offsetX && this.cellGrid[idx][1] + this.cellGrid[idx][6] + 20 < scrollX + offsetX && hookState == 0 && !collided) {
                                if (this.cellGrid[idx][3] != 0 || (playerState != 7 && playerState != 14)) {
                                    dir = 0;
                                    state = 5;
                                    direction = dir;
                                    stateTicks = 0;
                                }
                            } else if (this.cellGrid[idx][6] > width || this.cellGrid[idx][6] < 0) {
                                dir = (byte) (4 - dir);
                            }
                        } else if (scrollX + offsetX > this.cellGrid[idx][1] - 20 && scrollX + offsetX < this.cellGrid[idx][1] && this.cellGrid[idx][1] + this.cellGrid[idx][6] < this.cellGrid[idx][1] + 40 && scrollY + offsetY - 4 == this.cellGrid[idx][2] && this.cellGrid[idx][0] != 20) {
                            dir = 0;
                        } else if (scrollX + offsetX < this.cellGrid[idx][1] + width + 20 && scrollX + offsetX > this.cellGrid[idx][1] + width && this.cellGrid[idx][1] + this.cellGrid[idx][6] > this.cellGrid[idx][1] + width - 40 && scrollY + offsetY - 4 == this.cellGrid[idx][2] && this.cellGrid[idx][0] != 20) {
                            dir = 4;
                        } else if (this.cellGrid[idx][6] > width) {
                            dir = 4;
                        } else if (this.cellGrid[idx][6] < 0) {
                            dir = 0;
                        }
                        if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && playerState != 17 && playerState != 18 && playerState != 21 && state != 1 && state != 2) {
                            collided = true;
                            if (playerState == 10 || playerState == 16) {
                                if (state != 1) {
                                    // Faces the player: dir 4 when the player's x is smaller than
                                    // the enemy's.
                                    dir = (byte) (scrollX + offsetX < this.cellGrid[idx][1] + this.cellGrid[idx][6] ? 4 : 0);
                                    state = 1;
                                    // Damage added to [7] depends on type, player state 10 or 16,
                                    // and whether a bomb is held. With no bomb, type 20 takes 4/8,
                                    // type 1 takes 2/3 and the others 3/5. With a bomb these
                                    // become 8/16, 6/6 and 8/15. The same table is repeated in
                                    // cases 4 and 5.
                                    if (bombCount == 0) {
                                        if (this.cellGrid[idx][0] == 20) {
                                            this.cellGrid[idx][7] += playerState == 10 ? 4 : 8;
                                        } else if (playerState == 10) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 2 : 3;
                                        } else if (playerState == 16) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 3 : 5;
                                        }
                                    } else {
                                        if (this.cellGrid[idx][0] == 20) {
                                            this.cellGrid[idx][7] += playerState == 10 ? 8 : 16;
                                        } else if (playerState == 10) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 6 : 8;
                                        } else if (playerState == 16) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 6 : 15;
                                        }
                                    }
                                    stateTicks = 1;
                                }
                            } else {
                                if (state != 4) {
                                    dir = (byte) (scrollX + offsetX < this.cellGrid[idx][1] + this.cellGrid[idx][6] ? 4 : 0);
                                    frame = animSet[4][0];
                                    state = 4;
                                    stateTicks = 1;
                                    // Type 3 contact sets both charge flags and drops the player
                                    // to state 0 with key input cleared.
                                    if (this.cellGrid[idx][0] == 3) {
                                        chargeFlag = 1;
                                        chargeActive = 1;
                                        playerState = 0;
                                        animFrame = 0;
                                        keyHeld = 0;
                                        keyCode = 0;
                                    }
                                }
                            }
                        } else {
                            collided = false;
                        }
                        if (this.cellGrid[idx][0] == 20) {
                            if (dir == 0) {
                                // Type 20 writes the same value into column 0 of levelData rows
                                // 109 to 113: -5 while dir is 0, 8 while dir is 4.
                                levelData[109][0] = -5;
                                levelData[110][0] = -5;
                                levelData[111][0] = -5;
                                levelData[112][0] = -5;
                                levelData[113][0] = -5;
                            } else if (dir == 4) {
                                levelData[109][0] = 8;
                                levelData[110][0] = 8;
                                levelData[111][0] = 8;
                                levelData[112][0] = 8;
                                levelData[113][0] = 8;
                            }
                        }
                    }
                    break;
                case 1:
                    if (stateTicks % 2 == 0) {
                        frame = animSet[7][0];
                        state = 7;
                        stateTicks = 1;
                        // Hurt becomes death (state 2) once [7] reaches 6 for type 1, 15 for types
                        // 2 and 3, or 32 for type 20. Anything else goes to state 7. Example: a
                        // type 2 hit three times by player state 16 with no bomb has 5 + 5 + 5 =
                        // 15 and dies.
                        if ((this.cellGrid[idx][0] != 2 && this.cellGrid[idx][0] != 3) || this.cellGrid[idx][7] < 15) {
                            if (this.cellGrid[idx][0] == 1 && this.cellGrid[idx][7] >= 6) {
                                frame = animSet[2][0];
                                state = 2;
                                stateTicks = 1;
                            } else if (this.cellGrid[idx][0] == 20 && this.cellGrid[idx][7] >= 32) {
                                frame = animSet[2][0];
                                state = 2;
                                stateTicks = 1;
                            }
                        } else {
                            frame = animSet[2][0];
                            state = 2;
                            stateTicks = 1;
                        }
                    }
                    if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && playerState != 17 && playerState != 18 && playerState != 21 && state != 17 && state != 1 && state != 2) {
                        collided = true;
                    } else {
                        collided = false;
                    }
                    break;
                case 2:
                    attackActive = 0;
                    attackOffsetX = 0;
                    attackOffsetY = 0;
                    // The first death frame shows while stateTicks is below 3, then the second.
                    if (stateTicks < 3) {
                        frame = animSet[state][0];
                    } else {
                        frame = animSet[state][1];
                        if (stateTicks >= 3) {
                            if (this.cellGrid[idx][0] == 2 || this.cellGrid[idx][0] == 3) {
                                bestTime += 30;
                                comboCount++;
                            } else if (this.cellGrid[idx][0] == 1) {
                                bestTime += 20;
                                comboCount++;
                            }
                            // State 6 has no case in the switch, so the row leaves the switch
                            // alone from here on. Moving there at once keeps the 30 or 20 points
                            // from being added again.
                            state = 6;
                        }
                    }
                    collided = false;
                    break;
                case 4:
                    // Type 1 returns here before the write-back at the end, so its [3] and [4]
                    // keep their old values this tick and the weapon check below is skipped. Its
                    // animation rows 4 and 5 are empty.
                    if (this.cellGrid[idx][0] == 1) {
                        return;
                    }
                    try {
                        if (stateTicks > 2) {
                            frame = animSet[4][1];
                        }
                        if (this.cellGrid[idx][0] == 3) {
                            // Type 3 tests contact 7 px ahead in its facing direction (+7 for dir
                            // 0, -7 for dir 4), so it connects from further away.
                            dodgeDistance = 7;
                        } else {
                            dodgeDistance = 0;
                        }
                        // Contact during state 4 counts only once stateTicks is past 2.
                        if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6] + (dir == 0 ? dodgeDistance : -dodgeDistance), this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && playerState != 17 && playerState != 18 && state != 1 && state != 2 && stateTicks > 2) {
                            collided = true;
                            chargeActive = 0;
                            chargeFlag = 0;
                            if (playerState == 10 || playerState == 16) {
                                if (state != 1) {
                                    if (bombCount == 0) {
                                        if (this.cellGrid[idx][0] == 20) {
                                            this.cellGrid[idx][7] += playerState == 10 ? 4 : 8;
                                        } else if (playerState == 10) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 2 : 3;
                                        } else if (playerState == 16) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 3 : 5;
                                        }
                                    } else {
                                        if (this.cellGrid[idx][0] == 20) {
                                            this.cellGrid[idx][7] += playerState == 10 ? 8 : 16;
                                        } else if (playerState == 10) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 6 : 8;
                                        } else if (playerState == 16) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 6 : 15;
                                        }
                                    }
                                    stateTicks = 1;
                                    state = 1;
                                    frame = animSet[1][0];
                                }
                            } else if ((state == 4 || state == 5) && playerState != 18 && playerState != 17 && playerState != 21 && playerState != 2) {
                                chargeActive = 0;
                                chargeFlag = 0;
                                // Picks phase 1 on even wall-clock seconds and 2 on odd ones. The
                                // check below turns a second 2 in a row into 1, so these picks
                                // never give phase 2 twice running.
                                turnPhase = (byte) (System.currentTimeMillis() / 1000L % 2L + 1L);
                                if (prevTurnPhase == turnPhase && turnPhase == 2) {
                                    turnPhase = 1;
                                }
                                prevTurnPhase = turnPhase;
                                if (this.cellGrid[idx][0] == 3) {
                                    if (prevTurnPhase == 2) {
                                        animFrame = -1;
                                    }
                                    if (playerState != 18 && playerState != 17) {
                                        playerState = 17;
                                    }
                                    // health2 is a byte and -= narrows without a bound. From 100,
                                    // seven hits of 15 leave -5, and sixteen reach -140, which
                                    // wraps to 116.
                                    health2 -= 15;
                                    facingDirection = dir;
                                    facing = (byte) (4 - dir);
                                    if (playerState != 3 || playerState != 24) {
                                        // Pushes the player 6 px along facingDirection: +6 for 0,
                                        // -6 for 4.
                                        scrollX = (short) (scrollX + (facingDirection == 0 ? (byte) 6 : (byte) (-6)));
                                    }
                                    keyHeld = 0;
                                    keyCode = 0;
                                    collided = false;
                                    state = 7;
                                    frame = animSet[7][0];
                                    chargeActive = 0;
                                    chargeFlag = 0;
                                    stateTicks = 0;
                                } else if (this.cellGrid[idx][0] != 3 && playerState != 17 && playerState != 18) {
                                    if (this.cellGrid[idx][0] == 2) {
                                        health2 -= 15;
                                    } else {
                                        health2 -= 20;
                                    }
                                    animFrame = -1;
                                    playerState = 17;
                                    facingDirection = dir;
                                    stateTicks = 0;
                                }
                            }
                            chargeActive = 0;
                            chargeFlag = 0;
                        } else {
                            // With no contact, every fifth tick ends the attack. Phases 0 and 1 go
                            // to state 7; phase 1 is kept so case 7 turns the enemy round. Phase 2
                            // starts another attack in state 4 and clears the phase.
                            if (turnPhase == 1 && (state == 4 || state == 5)) {
                                if (stateTicks % 5 == 0) {
                                    collided = false;
                                    frame = animSet[7][0];
                                    state = 7;
                                    stateTicks = 1;
                                }
                            } else if (turnPhase == 0 && (state == 4 || state == 5)) {
                                if (stateTicks % 5 == 0) {
                                    collided = false;
                                    frame = animSet[7][0];
                                    state = 7;
                                    stateTicks = 1;
                                    turnPhase = 0;
                                }
                            } else if (turnPhase == 2 && (state == 4 || state == 5)) {
                                if (stateTicks % 5 == 0) {
                                    collided = false;
                                    frame = animSet[4][0];
                                    state = 4;
                                    if (this.cellGrid[idx][0] == 3 && playerState != 17) {
                                        chargeFlag = 1;
                                    }
                                    stateTicks = 1;
                                    turnPhase = 0;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 5:
                    if (this.cellGrid[idx][0] == 1) {
                        return;
                    }
                    try {
                        if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && playerState != 17 && playerState != 18 && playerState != 21 && state != 1 && state != 2) {
                            collided = true;
                            if (playerState == 10 || playerState == 16) {
                                if (state != 1) {
                                    state = 1;
                                    if (bombCount == 0) {
                                        if (this.cellGrid[idx][0] == 20) {
                                            this.cellGrid[idx][7] += playerState == 10 ? 4 : 8;
                                        } else if (playerState == 10) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 2 : 3;
                                        } else if (playerState == 16) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 3 : 5;
                                        }
                                    } else {
                                        if (this.cellGrid[idx][0] == 20) {
                                            this.cellGrid[idx][7] += playerState == 10 ? 8 : 16;
                                        } else if (playerState == 10) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 6 : 8;
                                        } else if (playerState == 16) {
                                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 6 : 15;
                                        }
                                    }
                                    stateTicks = 1;
                                }
                            } else {
                                if (state != 4) {
                                    dir = (byte) (scrollX + offsetX < this.cellGrid[idx][1] + this.cellGrid[idx][6] ? 4 : 0);
                                    frame = animSet[4][0];
                                    state = 4;
                                    stateTicks = 1;
                                    if (this.cellGrid[idx][0] == 3 && playerState != 17) {
                                        chargeFlag = 1;
                                        chargeActive = 1;
                                        playerState = 0;
                                        animFrame = 0;
                                        keyHeld = 0;
                                        keyCode = 0;
                                    }
                                }
                            }
                        } else {
                            collided = false;
                        }
                        // Each frame of row 5 is held for 5 ticks. For type 2 ({69, 70, 70}),
                        // ticks 0–4 show 69, ticks 5–14 show 70, and tick 15 ends the throw in
                        // state 7.
                        if (stateTicks / 5 < animSet[5].length) {
                            frame = animSet[5][stateTicks / 5];
                            // Launches a hook only at tick 5 and only while hookState is 0, which
                            // all rows share. It uses code 92 for type 2 and 94 otherwise, starts
                            // 15 px ahead of the enemy, and for type 2 starts at y minus 8.
                            if (stateTicks == 5 && hookState == 0) {
                                hookState = 1;
                                actionCode = (short) (this.cellGrid[idx][0] == 2 ? 92 : 94);
                                fadeValue = (short) (this.cellGrid[idx][1] + this.cellGrid[idx][6] + (dir == 0 ? 15 : -15));
                                hookY = (short) (this.cellGrid[idx][0] == 2 ? this.cellGrid[idx][2] - 8 : this.cellGrid[idx][2]);
                            }
                        } else {
                            frame = animSet[7][0];
                            state = 7;
                            stateTicks = 1;
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 7:
                    if (this.cellGrid[idx][0] == 1) {
                        // Type 1 pauses 15 ticks in state 7, other types 5. Phase 1 then turns the
                        // enemy round.
                        if (stateTicks % 15 == 0) {
                            state = 0;
                            frame = type1Animations[0][1];
                            collided = false;
                            if (turnPhase == 1) {
                                dir = (byte) (4 - dir);
                            } else {
                                turnPhase = 0;
                            }
                        }
                        if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && state != 1) {
                            collided = true;
                        } else {
                            collided = false;
                        }
                    } else {
                        if (stateTicks % 5 == 0) {
                            state = 0;
                            frame = animSet[0][0];
                            if (turnPhase == 1) {
                                dir = (byte) (4 - dir);
                            }
                        }
                        if (collides(action, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && !collided) {
                            state = 4;
                            collided = true;
                            frame = animSet[4][0];
                            if (this.cellGrid[idx][0] == 3) {
                                chargeFlag = 1;
                            }
                            stateTicks = 1;
                        } else {
                            collided = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // The player's weapon box only hits while attackActive is 1. Clearing it afterwards
            // means rows updated later in the same pass are not hit by that activation. Type 1
            // dies at once and scores 20. Other types are hurt and turn to the opposite of the
            // player's facing.
            if (collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, attackSize, this.cellGrid[idx][1] + this.cellGrid[idx][6], this.cellGrid[idx][2], this.cellGrid[idx][4]) == 1 && attackActive == 1 && state != 1 && state != 2) {
                if (bombCount == 0) {
                    this.cellGrid[idx][7] = (short) (this.cellGrid[idx][7] + (this.cellGrid[idx][0] == 20 ? 8 : 8));
                } else {
                    this.cellGrid[idx][7] = (short) (this.cellGrid[idx][7] + (this.cellGrid[idx][0] == 20 ? 16 : 15));
                }
                if (this.cellGrid[idx][0] == 1) {
                    comboCount++;
                    state = 2;
                    frame = animSet[state][0];
                    bestTime += 20;
                } else {
                    state = 1;
                    frame = animSet[state][0];
                    dir = (byte) (4 - facing);
                }
                stateTicks = 1;
                attackActive = 0;
                attackOffsetX = 0;
                attackOffsetY = 0;
            }
            if (collided && this.cellGrid[idx][0] == 1) {
                // Type 1 contact hurts the player unless the player is in state 10 or 16 with a
                // facing different from the enemy's direction.
                if ((playerState != 10 && playerState != 16) || dir == facing) {
                    if (state == 0) {
                        if (playerState != 17 && playerState != 18) {
                            if (dir == facing && dir != facing) {
                                if (tileAt((byte) 0, (byte) 18) > 480 && tileAt((byte) 0, (byte) 18) < 504) {
                                    playerState = 0;
                                    animFrame = 0;
                                } else {
                                    recoilTicks = 3;
                                    damaged = 0;
                                    frameTick = 0;
                                    playerState = 2;
                                    animFrame = 0;
                                }
                                dir = (byte) (4 - dir);
                            } else {
                                dir = dir == 0 ? (byte) 4 : (byte) 0;
                                animFrame = -1;
                                playerState = 17;
                                health2 -= 10;
                                if (dir != facing) {
                                    facingDirection = facing;
                                } else {
                                    facingDirection = (byte) (4 - facing);
                                }
                            }
                        }
                        state = 7;
                        frame = type1Animations[7][0];
                        stateTicks = 1;
                        // Same parity pick as in case 4: even seconds give phase 1, odd seconds
                        // give 2, and a repeated 2 becomes 1.
                        turnPhase = (byte) (System.currentTimeMillis() / 1000L % 2L == 0L ? 1 : 2);
                        if (prevTurnPhase == turnPhase && turnPhase == 2) {
                            turnPhase = 1;
                        }
                        prevTurnPhase = turnPhase;
                    } else if (state == 7) {
                        // While a type 1 in state 7 still touches the player, the player is pushed
                        // 8 px away from it on each call.
                        if (scrollX + offsetX < this.cellGrid[idx][1] + this.cellGrid[idx][6]) {
                            scrollX = (short) (scrollX - 8);
                        } else {
                            scrollX = (short) (scrollX + 8);
                        }
                        if (playerState == 3) {
                            if (playerState != 4 && playerState != 17 && playerState != 18) {
                                animFrame = -1;
                                playerState = 17;
                                health2 -= 10;
                            }
                            facingDirection = dir;
                        }
                    }
                } else if ((facing == 0 && this.cellGrid[idx][1] + this.cellGrid[idx][6] > scrollX + offsetX) || (facing == 4 && this.cellGrid[idx][1] + this.cellGrid[idx][6] < scrollX + offsetX)) {
                    if (state != 1 && state != 2) {
                        state = 1;
                        if (playerState == 10) {
                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 2 : 3;
                        } else if (playerState == 16) {
                            this.cellGrid[idx][7] += this.cellGrid[idx][0] == 1 ? 3 : 5;
                        }
                        frame = animSet[state][0];
                        stateTicks = 1;
                    }
                    if (this.cellGrid[idx][7] >= 6) {
                        state = 2;
                        frame = animSet[2][0];
                    }
                    stateTicks = 1;
                }
            }
            // Packs direction and state back into one short as decimal digits, which is the
            // inverse of the decode at the top. Dir 4 with state 7 gives "47", so 47. Dir 0 with
            // state 5 gives "05", which parses to 5 and still decodes as dir 0, state 5. This only
            // round-trips while state stays a single digit.
            this.cellGrid[idx][3] = Short.parseShort(dir + "" + state);
            this.cellGrid[idx][4] = frame;
        } catch (Exception ex) {
        }
    }
}

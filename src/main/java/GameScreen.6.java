import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {
    public PlayerController player;
    public Level level;
    public TileMap renderer;
    public SoundManager director;
    public static boolean turnOnlyMode;
    public static byte currentLevel = 1;
    public byte currentWeapon = 99;
    public byte selectedItem;
    public byte pauseState;
    public short frameCounter;
    public byte tileSize = 8;
    public static short currentX = 100;
    public static short currentY;
    public static Image playerImage;
    public static Image tilesImage;
    public static Image fontImage;
    public static Image panelImage;
    public static Image effectImage;
    public static Image backgroundImage;
    public byte comboStep;
    public byte gameRunning = 1;
    public int idleTicks;
    public byte soundEnabled = 1;
    public byte difficulty = 1;
    public byte subMenu;
    public byte loadStep;
    /**
     * Indexed by selectedAbility, in step with abilityCharges. Only entries equal to 1 can be
     * used, so at start only the first ability is available.
     */
    public byte[] killple = {1, 0, 0, 0};
    /**
     * Remaining uses per ability, where -1 means no limit. The first two start unlimited and the
     * last two start empty.
     */
    public byte[] abilityCharges = {-1, -1, 0, 0};
    public byte promptState;
    public int switchKey;
    public int menuKey;
    public int upKey;
    public int leftKey;
    public int fireKey;
    public int rightKey;
    public int downKey;
    public int textColor = 16777215;
    public int highlightColor = 16777215;
    public long gameTime;
    public long timeStop;
    public short menuCursor = -1;
    public short menuTop = -1;
    public short panelWidth = 176;
    public short panelHeight = 208;
    public short panelStep = 20;
    public byte gameMode = 1;
    public byte groundTicks = 0;
    public byte selectedAbility;
    public int timeLag = 99;
    public byte drawFlag = 1;
    public byte interacted;
    public byte inputBusy = 0;
    public byte refreshFlag = 0;
    public int lastKey;

    /**
     * All input is dropped while inputBusy is 1 or the player is in state 41. Idle time is reset
     * only once past those two checks.
     */
    public void handleKey(int keyCode) {
        if (inputBusy != 1) {
            if (PlayerController.state != 41) {
                idleTicks = 0;
                // A confirm press on an open prompt resolves the target trigger and consumes the
                // key. inputBusy wraps resolveEvent so any key delivered during it is dropped
                // rather than handled again.
                if (promptState > 0 && (keyCode == fireKey || keyCode == 32) && promptState == 1) {
                    Level.triggers[PlayerController.targetIndex][6] = 2;
                    inputBusy = 1;
                    player.resolveEvent();
                    inputBusy = 0;
                    promptState = 0;
                    currentWeapon = 23;
                    return;
                }
                // Key -7 is checked before the phase and inputLock filters below, so it leaves
                // play for mode 21 from any phase.
                if (keyCode == -7) {
                    // remember the elapsed time and switch to mode 21
                    timeStop = System.currentTimeMillis() - gameTime;
                    if (soundEnabled == 1) {
                        SoundManager.stopAll();
                    }
                    gameMode = 21;
                    gameRunning = 0;
                    drawFlag = 0;
                    menuTop = 0;
                    menuCursor = 0;
                    panelWidth = 176;
                    panelHeight = 20;
                    panelStep = 20;
                    return;
                }
                // All remaining keys are ignored in phases 2, 3, 4 and 6. In phase 7 they are
                // ignored unless phaseStep is 2 and one of cutscene, fade or mode 21 is set.
                if (Level.phase != 2 && Level.phase != 3 && Level.phase != 4 && Level.phase != 6
                        && (Level.phase != 7 || Level.phaseStep == 2)
                        && (Level.phase != 7 || Level.cutscene != 0 || gameMode == 21 || Level.fade != 0)) {
                    if (Level.inputLock == 1) {
                        return;
                    }
                    // map the configured keys onto the standard codes
                    if (keyCode == upKey) {
                        keyCode = -1;
                    } else if (keyCode == leftKey) {
                        keyCode = -3;
                    } else if (keyCode == rightKey) {
                        keyCode = -4;
                    } else if (keyCode == downKey) {
                        keyCode = -2;
                    } else if (keyCode == fireKey) {
                        keyCode = 32;
                    }
                    // lastKey keeps the mapped code, not the raw one. If two configured keys share
                    // a code, the earlier branch of the mapping wins.
                    lastKey = keyCode;
                    // Any direction key breaks an attack combo. In turnOnlyMode, left and right
                    // only set facing (4 for left, 0 for right) without moving, and up is dropped
                    // unless the state is 2.
                    if (keyCode == -1 || keyCode == -3 || keyCode == -4) {
                        comboStep = 0;
                        if (GameScreen.turnOnlyMode && Level.inputLock == 0) {
                            if (keyCode == -3) {
                                PlayerController.facing = 4;
                                return;
                            }
                            if (keyCode == -4) {
                                PlayerController.facing = 0;
                                return;
                            }
                            if (keyCode == -1) {
                                if (PlayerController.state != 2) {
                                    return;
                                }
                            }
                        }
                    }
                    // Down in state 50 drops the player 28 pixels into state 17 and then carries
                    // on, so the checks below see state 17 rather than 50.
                    if (keyCode == -2) {
                        if (PlayerController.state == 50) {
                            GameScreen.currentY += 28;
                            PlayerController.state = 17;
                            PlayerController.stateTick = 0;
                        }
                    }
                    // In state 50, left is ignored while facing 0 and right while facing 4.
                    if (keyCode == leftKey || keyCode == -3) {
                        if (PlayerController.state == 50) {
                            if (PlayerController.facing == 0) {
                                return;
                            }
                        }
                    }
                    if (keyCode == rightKey || keyCode == -4) {
                        if (PlayerController.state == 50) {
                            if (PlayerController.facing == 4) {
                                return;
                            }
                        }
                    }
                    // Fire acts on the target object only on exact tick 16 of animation 61 or 62,
                    // and only while its columns 5 and 6 are both 0. Column 6 is set only for
                    // objects of type 50, but the press is consumed and the ticks are reset for
                    // any type.
                    if ((keyCode == fireKey || keyCode == -5 || keyCode == 32)
                            && PlayerController.state == 50
                            && Level.objects[PlayerController.targetIndex][5] == 0
                            && Level.objects[PlayerController.targetIndex][6] == 0
                            && PlayerController.stateTick == 16
                            && (PlayerController.animation == 61 || PlayerController.animation == 62)) {
                        if (PlayerController.facing == 4) {
                            interacted = 1;
                            if (Level.objects[PlayerController.targetIndex][0] == 50) {
                                Level.objects[PlayerController.targetIndex][6] = 1;
                            }
                            PlayerController.stateTick = 0;
                            PlayerController.subTick = 0;
                            return;
                        }
                        interacted = 1;
                        if (Level.objects[PlayerController.targetIndex][0] == 50) {
                            Level.objects[PlayerController.targetIndex][6] = 1;
                        }
                        PlayerController.stateTick = 0;
                        PlayerController.subTick = 0;
                        return;
                    }
                    // Up to level 6, a direction press toward the facing side acts like fire here.
                    // It does not set interacted, and it sets column 6 for any object type.
                    if (currentLevel <= 6 && (keyCode == leftKey || keyCode == rightKey || keyCode == -3 || keyCode == -4)
                            && PlayerController.state == 50
                            && Level.objects[PlayerController.targetIndex][5] == 0
                            && Level.objects[PlayerController.targetIndex][6] == 0
                            && PlayerController.stateTick == 16
                            && (PlayerController.animation == 61 || PlayerController.animation == 62)) {
                        if (keyCode == leftKey || keyCode == -3) {
                            if (PlayerController.facing == 4) {
                                Level.objects[PlayerController.targetIndex][6] = 1;
                                PlayerController.stateTick = 0;
                                PlayerController.subTick = 0;
                                return;
                            }
                            if (PlayerController.facing == 0) {
                                return;
                            }
                        }
                        if (keyCode == rightKey || keyCode == -4) {
                            if (PlayerController.facing == 0) {
                                Level.objects[PlayerController.targetIndex][6] = 1;
                                PlayerController.stateTick = 0;
                                PlayerController.subTick = 0;
                                return;
                            }
                            if (PlayerController.facing == 4) {
                                return;
                            }
                        }
                    }
                    // Any other key in state 50 is swallowed.
                    if (PlayerController.state == 50) {
                        return;
                    }
                    if (keyCode == 32 || keyCode == fireKey || keyCode == -5) {
                        if (checkBlocked() == 1) {
                            return;
                        }
                        if (PlayerController.state != 2) {
                            useAbility(keyCode);
                        }
                    } else if (keyCode == -1 || keyCode == upKey) {
                        // On level 4, up is ignored when facing 0 at world Y 128 with world X from
                        // 1754 up to 1779.
                        int worldX = GameScreen.currentX + PlayerController.offsetX;
                        int worldY = GameScreen.currentY + PlayerController.offsetY;
                        if (currentLevel == 4) {
                            if (PlayerController.facing == 0 && worldX >= 1754 && worldX < 1780 && worldY == 128) {
                                return;
                            }
                        }
                        pressUp();
                    } else if (keyCode == -2 || keyCode == downKey) {
                        pressDown();
                    } else if (keyCode == -3 || keyCode == leftKey) {
                        move(3);
                    } else if (keyCode == -4 || keyCode == rightKey) {
                        move(4);
                    } else if (keyCode == switchKey) {
                        nextAbility();
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Acts only in states 0, 1, 34 and 35 and while not falling. The chosen ability must be
     * enabled in killple and have a positive or unlimited charge.
     */
    public void useAbility(int keyCode) {
        if (PlayerController.state == 0 || PlayerController.state == 1
                || PlayerController.state == 34 || PlayerController.state == 35) {
            if (!player.isFalling()) {
                // a charge of -1 means the ability has no limit
                if (killple[selectedAbility] == 1 && (abilityCharges[selectedAbility] > 0 || abilityCharges[selectedAbility] == -1)) {
                    // Cases are 1-based, so case 1 uses array index 0.
                    switch (selectedAbility + 1) {
                        case 1:
                            // comboStep counts presses. Step 0 changes nothing, steps 1 and 2 give
                            // the short attack (state 9, or 47 from other states), and step 3
                            // gives the finisher (10 or 48). The finisher resets to 0 before the
                            // increment, so the next press, at step 1, is a short attack again.
                            if (comboStep != 1 && comboStep != 2) {
                                if (comboStep == 3) {
                                    PlayerController.stateTick = 1;
                                    if (PlayerController.state == 0) {
                                        PlayerController.state = 10;
                                    } else {
                                        PlayerController.state = 48;
                                    }
                                    PlayerController.animation = 35;
                                    comboStep = 0;
                                }
                            } else {
                                PlayerController.stateTick = 1;
                                if (PlayerController.state == 0) {
                                    PlayerController.state = 9;
                                } else {
                                    PlayerController.state = 47;
                                }
                                PlayerController.animation = 32;
                            }
                            comboStep++;
                            break;
                        case 2:
                            // States 1 and 35 keep their state but still switch to animation 27.
                            if (PlayerController.state == 0) {
                                PlayerController.state = 8;
                            } else if (PlayerController.state == 34) {
                                PlayerController.state = 49;
                            }
                            PlayerController.animation = 27;
                            break;
                        case 3:
                            // Requires charge level 3.
                            if (PlayerController.chargeLevel != 3) {
                                return;
                            }
                            PlayerController.stateTick = 1;
                            PlayerController.animation = 31;
                            if (PlayerController.state == 0) {
                                PlayerController.state = 90;
                            } else if (PlayerController.state == 34) {
                                PlayerController.state = 46;
                            }
                            // The count drops by one while it is above 1. A count of 1 or less,
                            // including -1, disables the ability and selects the next one.
                            if (abilityCharges[selectedAbility] > 1) {
                                abilityCharges[selectedAbility]--;
                                break;
                            }
                            killple[selectedAbility] = 0;
                            nextAbility();
                            break;
                        case 4:
                            // Only one dash at a time. Direction is 1 when facing 0, otherwise 2.
                            if (PlayerController.dashDirection != 0) {
                                return;
                            }
                            if (PlayerController.facing == 0) {
                                PlayerController.dashDirection = 1;
                            } else {
                                PlayerController.dashDirection = 2;
                            }
                            PlayerController.stateTick = 1;
                            PlayerController.animation = 53;
                            if (PlayerController.state == 0) {
                                PlayerController.state = 80;
                            } else if (PlayerController.state == 34) {
                                PlayerController.state = 45;
                            }
                            if (abilityCharges[selectedAbility] > 1) {
                                abilityCharges[selectedAbility]--;
                                break;
                            }
                            killple[selectedAbility] = 0;
                            nextAbility();
                            break;
                        default:
                            break;
                    }
                }
                // This overrides the stateTick of 1 set in the cases, so every path through here
                // leaves stateTick at 0, even when no ability fired.
                PlayerController.stateTick = 0;
                return;
            }
        }
        if (keyCode == leftKey || keyCode == rightKey) {}
    }

    public void pressUp() {
        // From state 2, up returns to state 0 only when nothing blocks above.
        if (PlayerController.state == 2) {
            if (!player.isBlockedAbove()) {
                PlayerController.state = 0;
            }
        } else if (PlayerController.state == 11) {
            PlayerController.state = 13;
            PlayerController.stateTick = 0;
            PlayerController.animation = 43;
            player.actionTimer = 0;
        } else if (PlayerController.state == 18 && player.turnDone == 0) {
            if (player.canClimb()) {
                PlayerController.facing = PlayerController.facing == 0 ? (byte) 4 : (byte) 0;
                player.turnDone = 1;
                PlayerController.prevAnimation = PlayerController.animation;
                PlayerController.stateTick = 0;
            }
        } else {
            if (PlayerController.state != 0 && PlayerController.state != 34) {
                if (PlayerController.state == 111) {
                    // In state 111, up works only when facing 0 left of X 2000 or facing 4 right
                    // of X 50.
                    if (PlayerController.facing != 0 || GameScreen.currentX >= 2000) {
                        if (PlayerController.facing != 4 || GameScreen.currentX <= 50) {
                            return;
                        }
                    }
                    PlayerController.state = 13;
                    PlayerController.stateTick = 0;
                    PlayerController.animation = 43;
                    player.actionTimer = 0;
                    return;
                }
                if (PlayerController.state != 4 && PlayerController.state != 5) {
                    // The player rises 48 pixels first, so the falling test and the forward step
                    // use the new height.
                    if (PlayerController.state == 20) {
                        currentY -= 48;
                        if (!player.isFalling()) {
                            if (PlayerController.facing == 0) {
                                player.stepRight();
                            } else {
                                player.stepLeft();
                            }
                        }
                        PlayerController.state = 0;
                        return;
                    }
                    // Both states move to 25 with their timers cleared.
                    if (PlayerController.state == 24 || PlayerController.state == 32) {
                        if (PlayerController.state != 25) {
                            PlayerController.state = 25;
                            player.stepTimer = 0;
                            PlayerController.stateTick = 0;
                            return;
                        }
                    }
                    if (PlayerController.state == 28) {
                        // The ledge is taken once, and not when the tile 32 pixels above is type
                        // 84.
                        if (player.ledgeFlag == 0 && tileAt((byte) 0, (byte) -32) != 84) {
                            player.ledgeFlag = 1;
                            PlayerController.stateTick = 0;
                        }
                        return;
                    }
                    if (PlayerController.state == 36) {
                        PlayerController.state = 37;
                        player.stepTimer = 0;
                        PlayerController.stateTick = 0;
                        return;
                    }
                    if (PlayerController.state == 39) {
                        PlayerController.state = 34;
                    }
                    return;
                }
                // States 4 and 5 return to state 0 with the landing timer cleared.
                PlayerController.state = 0;
                player.landTimer = 0;
                return;
            }
            // From states 0 and 34, climbing takes priority over grabbing and jumping.
            if (player.canClimb()) {
                // look for a tile of type 506 or 471 around the player and align to it
                byte probe = -2;
                // Probes X offsets -16, -8, 0 and 8 at 28 pixels up. The first match shifts
                // offsetX so that currentX + offsetX lands 8 past the tile's left edge. For
                // example, with 100 columns and a probe at world X 203, the tile is column 25,
                // tileX is 200, and the sum becomes 208. If nothing matches, the offset stays as
                // it is and the climb still starts.
                while (probe < 2) {
                    player.probeTile = tileAt((byte) (probe * 8), (byte) -28);
                    if (player.probeTile != 506 && player.probeTile != 471) {
                        probe++;
                        continue;
                    }
                    int probeY = currentY - 28;
                    int rowStart = (probeY + PlayerController.offsetY) / tileSize * renderer.columns;
                    int probeX = GameScreen.currentX + probe * 8;
                    int tileIndex = rowStart + (probeX + PlayerController.offsetX) / tileSize;
                    int tileX = tileIndex % renderer.columns * 8;
                    int tileY = tileIndex / renderer.columns * 8;
                    PlayerController.offsetX = (short) (PlayerController.offsetX
                            - (GameScreen.currentX + PlayerController.offsetX - (tileX + 8)));
                    break;
                }
                PlayerController.state = 18;
                player.turnDone = 0;
                PlayerController.animation = 17;
                // Entering the climb flips facing.
                if (PlayerController.facing == 4) {
                    PlayerController.facing = 0;
                    return;
                }
                PlayerController.facing = 4;
                return;
            }
            // Needs at least 10 ground ticks. Facing 4 always passes, facing 0 passes only left of
            // X 2000, and any other facing is ignored.
            if (groundTicks >= 10) {
                if (PlayerController.facing != 0 || GameScreen.currentX >= 2000) {
                    if (PlayerController.facing != 4) {
                        return;
                    }
                }
                // Tried in order: grab (31), side contact (32), then jump (14). If the player is
                // falling, it is reset to state 0 instead.
                if (player.canGrab()) {
                    PlayerController.state = 31;
                    PlayerController.stateTick = 0;
                    PlayerController.animation = 12;
                } else if (player.checkSide(2)) {
                    PlayerController.state = 32;
                    player.actionTimer = 0;
                    PlayerController.stateTick = 0;
                } else if (!player.isFalling()) {
                    player.jumpPhase = 0;
                    PlayerController.state = 14;
                    PlayerController.stateTick = 0;
                    PlayerController.animation = 22;
                    player.actionTimer = 0;
                } else {
                    PlayerController.state = 0;
                    PlayerController.animation = 0;
                }
            }
        }
    }
}

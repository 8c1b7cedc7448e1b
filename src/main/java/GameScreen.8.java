import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that turns key events into menu navigation and player state changes, dispatching on
 * gameMode. Most screens are driven entirely from keyPressed and keyReleased.
 */
public class GameScreen extends GameCanvas implements Runnable {
    public PlayerController player;
    public GameMidlet midlet;
    public Level level;
    public TileMap renderer;
    public SoundManager director;
    /**
     * Current stage number, shared by all instances because it is static. Stages 1 to 5 are picked
     * from modes 116 to 120, and 7 is the stage loaded between stages.
     */
    public static byte stag = 1;
    public byte counter;
    public byte actionFlag;
    public short paraPosX;
    public byte tileSize = 8;
    public static short posX = 100;
    public static short posY;
    public static Image bannerImage;
    public static Image logoImage;
    public byte drawState = 1;
    public byte prevState;
    public int deathCount;
    public byte musicOn = 1;
    public byte mode = 1;
    public byte hitCount;
    public byte[] dirOffsets = {-1, -1, 0, 0};
    public byte comboStep;
    public int actionTicks;
    public int key3;
    public int key1;
    public int attackKey;
    public int key2;
    public int key6;
    public int downKey;
    public boolean continuing;
    public int score;
    public int bonusPoints;
    public int bonus2;
    public String initials = "";
    public long startTime;
    public long currentTime;
    public long elapsedTime;
    public byte cursor = 0;
    public short cursorX = -1;
    public short cursorY = -1;
    public short panelX2 = 176;
    public short panelX = 208;
    public short borderSize = 20;
    public byte pendingFlag;
    /**
     * gameMode is a byte, so every mode code must fit in -128..127. The highest code used here is
     * 125.
     */
    public byte gameMode = 1;
    public byte delay = 0;
    public byte cursorIndex = 0;
    public byte flagI = 0;
    public byte confirmFlag = 0;
    public byte drawFlag = 1;
    /**
     * Gates key input: mode 2 needs at least 50 and mode 112 needs at least 200. Each accepted key
     * resets it to 0.
     */
    public short inputDelay = 0;
    public byte cheatOn;
    public byte dirty = 0;
    public int lastKey;
    public byte attackFlag;

    public void keyPressed(int keyCode) {
        int keyCode2 = keyCode;
        // lastKey is cleared on every press and every release.
        this.lastKey = 0;
        // Map alternative device key codes onto the navigation and soft keys
        switch (keyCode2) {
            case 1:
                keyCode2 = -1;
                break;
            case 2:
                keyCode2 = -3;
                break;
            case 5:
                keyCode2 = -4;
                break;
            case 6:
                keyCode2 = -2;
                break;
            case 20:
                keyCode2 = 32;
                break;
            case 21:
                keyCode2 = -6;
                break;
            case 22:
                keyCode2 = -7;
                break;
            default:
                break;
        }
        // Mode 11 goes wholly to handleKey. Any exception is printed and swallowed, so a failure
        // there never escapes the key callback.
        if (this.gameMode == 11) {
            try {
                handleKey(keyCode2);
            } catch (Exception e) {
                System.out.println("xxx " + e);
            }
        } else if ((this.gameMode < 116 || this.gameMode > 120 || keyCode2 == -6 || keyCode2 == -7)) {
            if (this.gameMode >= 116 && this.gameMode <= 120 && keyCode2 == -7) {
                // Keeps the current mode in dirty so that menu item 0 with pendingFlag 1 can
                // return to it (see the mode 2 confirm). The menu then opens with drawState 0,
                // which makes item 0 reachable.
                this.dirty = this.gameMode;
                this.gameMode = 21;
                this.drawState = 0;
                this.drawFlag = 0;
                this.cursorY = 0;
                this.cursorX = 0;
                this.panelX2 = 176;
                this.panelX = 208;
                return;
            } else if (this.gameMode == 11) {
                if (keyCode2 == 35) {
                    this.cheatOn = this.cheatOn == 1 ? (byte) 0 : 1;
                    return;
                }
                if (keyCode2 == 42) {
                    this.currentTime = System.currentTimeMillis();
                    updateTime();
                    this.gameMode = 112;
                    PlayerController.state = 42;
                    PlayerController.stateTick = 0;
                    return;
                }
                if (this.cheatOn == 1) {
                    if (keyCode2 == -1) {
                        posY = (short) (posY - 8);
                    }
                    if (keyCode2 == -2) {
                        posY = (short) (posY + 8);
                    }
                    if (keyCode2 == -3) {
                        posX = (short) (posX - 32);
                    }
                    if (keyCode2 == -4) {
                        posX = (short) (posX + 32);
                    }
                }
            }
            if (keyCode2 == -6) {
                // Selecting from mode 116+n starts stage n+1; for example, 118 gives stag 3. The
                // cursor starts at -1 for stages 3 and 5, matching the continue path for stages 3,
                // 5 and 6. Because gameMode is now 13 and deathCount is 0, the same key falls into
                // case 13 below and is consumed there without confirming.
                switch (this.gameMode) {
                    case 116:
                        this.gameMode = (byte) 13;
                        this.cursor = (byte) 0;
                        this.deathCount = 0;
                        this.pendingFlag = 0;
                        stag = (byte) 1;
                        break;
                    case 117:
                        this.gameMode = (byte) 13;
                        this.cursor = (byte) 0;
                        this.deathCount = 0;
                        this.pendingFlag = 0;
                        stag = (byte) 2;
                        break;
                    case 118:
                        this.gameMode = (byte) 13;
                        this.cursor = (byte) -1;
                        this.deathCount = 0;
                        this.pendingFlag = 0;
                        stag = (byte) 3;
                        break;
                    case 119:
                        this.gameMode = (byte) 13;
                        this.cursor = (byte) 0;
                        this.deathCount = 0;
                        this.pendingFlag = 0;
                        stag = 4;
                        break;
                    case 120:
                        this.gameMode = (byte) 13;
                        this.cursor = (byte) -1;
                        this.deathCount = 0;
                        this.pendingFlag = 0;
                        stag = 5;
                        break;
                    default:
                        break;
                }
            }
            switch (this.gameMode) {
                case 1:
                    break;
                case 2:
                    // Keys are ignored until inputDelay reaches 50, and each handled move restarts
                    // that wait.
                    if (this.inputDelay >= 50) {
                        if (keyCode2 != -5 && keyCode2 != 32 && keyCode2 != -6) {
                            if (keyCode2 == -1) {
                                // Up and down wrap between drawState and 6. With drawState 1,
                                // pressing up on item 1 goes to 6; item 0 is only reachable when
                                // drawState is 0.
                                if (this.drawFlag > this.drawState) {
                                    this.drawFlag--;
                                } else {
                                    this.drawFlag = 6;
                                }
                                this.inputDelay = 0;
                                break;
                            } else if (keyCode2 == -2) {
                                if (this.drawFlag < 6) {
                                    this.drawFlag++;
                                } else {
                                    this.drawFlag = this.drawState;
                                }
                                this.inputDelay = 0;
                                break;
                            }
                        } else {
                            this.director.stopAll();
                            this.director.players[8] = null;
                            this.inputDelay = 0;
                            // Item 0 resumes. With pendingFlag 1 it returns straight to the saved
                            // mode; otherwise it enters mode 111.
                            if (this.drawFlag == 0) {
                                if (this.pendingFlag == 1) {
                                    this.drawFlag = 1;
                                    this.drawState = 1;
                                    this.gameMode = this.dirty;
                                    return;
                                } else if (this.comboStep == 0) {
                                    // Shifts startTime back by the time already played, so that
                                    // now minus startTime continues from elapsedTime. For example,
                                    // with elapsedTime 30000 the clock resumes at 30 s. This only
                                    // happens when comboStep is 0.
                                    this.startTime = System.currentTimeMillis() - this.elapsedTime;
                                }
                                this.gameMode = 111;
                                this.drawFlag = 1;
                                this.drawState = 1;
                                this.cursorY = 0;
                                this.cursorX = 0;
                                this.panelX2 = 176;
                                this.panelX = 20;
                                this.borderSize = 20;
                            } else if (this.drawFlag == 1) {
                                // Item 1 starts a fresh Level and resets the game. If loadGame(0)
                                // finds saved data it asks whether to continue (mode 43);
                                // otherwise stage 1 starts in mode 125 with all score fields
                                // zeroed.
                                this.level = null;
                                this.level = new Level(this);
                                resetGame();
                                this.pendingFlag = 0;
                                this.drawFlag = 0;
                                this.drawState = 1;
                                this.confirmFlag = 0;
                                if (this.player.loadGame(this.confirmFlag)) {
                                    this.gameMode = (byte) 43;
                                    this.continuing = true;
                                } else {
                                    this.gameMode = (byte) 125;
                                    this.deathCount = 0;
                                    this.continuing = false;
                                    stag = 1;
                                    this.cursor = (byte) 0;
                                    this.bonus2 = 0;
                                    this.bonusPoints = 0;
                                    this.score = 0;
                                }
                                this.drawFlag = 1;
                            } else if (this.drawFlag == 2) {
                                this.gameMode = 31;
                                this.cursor = 0;
                            } else if (this.drawFlag == 3) {
                                this.gameMode = 32;
                            } else if (this.drawFlag == 4) {
                                this.cursorIndex = 0;
                                this.gameMode = 33;
                            } else if (this.drawFlag == 5) {
                                this.gameMode = 34;
                            } else if (this.drawFlag == 6) {
                                this.gameMode = -1;
                                this.midlet.quit();
                            }
                        }
                        break;
                    }
                    break;
                case 13:
                case 42:
                    // The cursor toggles only between 0 and 1. When it is -1 (stages 3, 5 and 6),
                    // up and down leave it alone.
                    if (keyCode2 == -1 && this.cursor == (byte) 1) {
                        this.cursor = (byte) 0;
                    }
                    if (keyCode2 == -2 && this.cursor == (byte) 0) {
                        this.cursor = (byte) 1;
                    }
                    // Confirm is refused until deathCount reaches 110, and earlier keys are
                    // consumed by the return. A fresh run restarts the clock, while a continued
                    // run keeps elapsedTime. captureState is skipped for stage 6.
                    if (this.deathCount >= 110) {
                        if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                            try {
                                this.cursor = (byte) 0;
                                if (!this.continuing) {
                                    this.startTime = System.currentTimeMillis();
                                } else {
                                    this.startTime = System.currentTimeMillis() - this.elapsedTime;
                                }
                                this.continuing = false;
                                if (stag != 6) {
                                    this.player.captureState();
                                }
                                // Set only after captureState returns. If it throws, the exception
                                // is swallowed and the mode stays as it was, so a later confirm
                                // tries again.
                                this.gameMode = (byte) 11;
                            } catch (Exception e2) {
                            }
                        }
                        break;
                    }
                    return;
                case 14:
                    // The soft key -6 skips to 401, but only before 350.
                    if (keyCode2 == -6 && this.deathCount < 350) {
                        this.deathCount = 401;
                        return;
                    } else if (keyCode2 == -7) {
                        // -7 jumps to just past the next hundred, but only in the odd 50-blocks
                        // (50-99, 150-199, 250-299, 350-399). For example, 160 gives 160/50 = 3,
                        // which is odd, so it becomes 201; at 120 the result is 2, which is even,
                        // so the key is ignored. From 400 up it does nothing.
                        if (this.deathCount / 50 % 2 != 0) {
                            if (this.deathCount >= 100) {
                                if (this.deathCount >= 200) {
                                    if (this.deathCount >= 300) {
                                        if (this.deathCount >= 400) {
                                            break;
                                        }
                                        this.deathCount = 401;
                                        return;
                                    }
                                    this.deathCount = 301;
                                    return;
                                }
                                this.deathCount = 201;
                                return;
                            }
                            this.deathCount = 101;
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 20:
                    // Keys are ignored until delay exceeds 8. Confirm reloads the current stage,
                    // but stage 6 restarts at stage 5 with deathCount reset.
                    if (this.delay > (byte) 8) {
                        if (keyCode2 != -5 && keyCode2 != 32 && keyCode2 != -6) {
                            if (keyCode2 == -7) {
                                this.gameMode = (byte) 114;
                                this.continuing = true;
                                // The final score adds both bonuses and the remaining health. For
                                // example, 1000 + 200 + 50 + 30 gives 1280.
                                int i2 = (this.score + this.bonusPoints) + this.bonus2;
                                this.score = i2 + PlayerController.health;
                                break;
                            }
                        } else if (stag != 6) {
                            this.gameMode = (byte) 100;
                            this.player.loadGame((byte) 0);
                            startLoadThread(stag, (byte) 11);
                        } else {
                            this.deathCount = 0;
                            this.gameMode = (byte) 100;
                            stag = (byte) 5;
                            startLoadThread((byte) 5, (byte) 11);
                        }
                        return;
                    }
                    return;
                case 22:
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        this.gameMode = (byte) 1;
                    }
                    return;
                case 31:
                    // The cursor is clamped to 0..2 and does not wrap.
                    if (keyCode2 == -1 && this.cursor != (byte) 0) {
                        this.cursor = (byte) (this.cursor - 1);
                    }
                    if (keyCode2 == -2 && this.cursor != (byte) 2) {
                        this.cursor = (byte) (this.cursor + 1);
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        this.gameMode = (byte) 2;
                        this.inputDelay = 0;
                        this.cursor = 0;
                        break;
                    }
                    break;
                case 32:
                case 35:
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        this.gameMode = (byte) 2;
                        this.inputDelay = 0;
                        break;
                    }
                    break;
                case 33:
                    // The options cursor wraps over items 0..3.
                    if (keyCode2 == -1) {
                        if (this.cursorIndex > (byte) 0) {
                            this.cursorIndex = (byte) (this.cursorIndex - 1);
                        } else {
                            this.cursorIndex = (byte) 3;
                        }
                    } else if (keyCode2 == -2) {
                        if (this.cursorIndex < (byte) 3) {
                            this.cursorIndex = (byte) (this.cursorIndex + 1);
                        } else {
                            this.cursorIndex = (byte) 0;
                        }
                    }
                    if (keyCode2 == -7) {
                        this.gameMode = (byte) 2;
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        switch (this.cursorIndex) {
                            case (byte) 0:
                                // The music toggle also stops every sound immediately, whichever
                                // way it flips.
                                this.musicOn = this.musicOn == (byte) 1 ? (byte) 0 : (byte) 1;
                                this.director.stopAll();
                                break;
                            case (byte) 1:
                                this.mode = this.mode == (byte) 1 ? (byte) 0 : (byte) 1;
                                break;
                            case (byte) 2:
                                // After clearing, this switches to mode 32, the same mode entered
                                // after submitting initials.
                                resetHighScores();
                                this.gameMode = (byte) 32;
                                break;
                            case (byte) 3:
                                // Opens the key menu. -7 there returns here with the cursor back
                                // on item 3.
                                this.gameMode = (byte) 41;
                                this.cursorIndex = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 34:
                    if (keyCode2 == -1 && this.cursor == (byte) 1) {
                        this.cursor = (byte) 0;
                    }
                    if (keyCode2 == -2 && this.cursor == (byte) 0) {
                        this.cursor = (byte) 1;
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        this.gameMode = (byte) 2;
                        this.inputDelay = 0;
                        this.cursor = 0;
                    }
                    break;
                case 40:
                    // Key redefinition: number keys may not repeat an already assigned key
                    if (keyCode2 >= 49 && keyCode2 <= 57) {
                        switch (this.cursorIndex) {
                            case (byte) 0:
                                this.key1 = keyCode2;
                                break;
                            case (byte) 1:
                                if (keyCode2 != this.key1) {
                                    this.key2 = keyCode2;
                                    break;
                                }
                                return;
                            case (byte) 2:
                                if (keyCode2 != this.key1 && keyCode2 != this.key2) {
                                    this.key3 = keyCode2;
                                    break;
                                }
                                return;
                            case (byte) 3:
                                if (keyCode2 != this.key1 && keyCode2 != this.key2 && keyCode2 != this.key3) {
                                    this.downKey = keyCode2;
                                    break;
                                }
                                return;
                            case (byte) 4:
                                if (keyCode2 != this.key1 && keyCode2 != this.key2 && keyCode2 != this.key3 && keyCode2 != this.downKey) {
                                    this.attackKey = keyCode2;
                                    break;
                                }
                                return;
                            case (byte) 5:
                                if (keyCode2 != this.key1 && keyCode2 != this.key2 && keyCode2 != this.key3 && keyCode2 != this.downKey && keyCode2 != this.attackKey) {
                                    this.key6 = keyCode2;
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        // Keys are saved only once the cursor has reached the last slot (5).
                        // Before that, confirm does nothing.
                        if (this.cursorIndex >= (byte) 5) {
                            saveKeys();
                            this.gameMode = (byte) 41;
                            this.cursorIndex = 0;
                        }
                    } else if (keyCode2 == -2 && this.cursorIndex < (byte) 5) {
                        switch (this.cursorIndex) {
                            case (byte) 0:
                                this.cursorIndex = (byte) (this.cursorIndex + 1);
                                break;
                            case (byte) 1:
                                if (this.key2 != this.key1) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 2:
                                if (this.key3 != this.key1 && this.key3 != this.key2) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 3:
                                if (this.downKey != this.key1 && this.downKey != this.key2 && this.downKey != this.key3) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 4:
                                if (this.attackKey != this.key1 && this.attackKey != this.key2 && this.attackKey != this.key3 && this.attackKey != this.downKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            case (byte) 5:
                                if (this.key6 != this.key1 && this.key6 != this.key2 && this.key6 != this.key3 && this.key6 != this.downKey && this.key6 != this.attackKey) {
                                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                    }
                    break;
                case 41:
                    if (keyCode2 == -1) {
                        if (this.cursorIndex > (byte) 0) {
                            this.cursorIndex = (byte) (this.cursorIndex - 1);
                        } else {
                            this.cursorIndex = (byte) 1;
                        }
                    } else if (keyCode2 == -2) {
                        if (this.cursorIndex < (byte) 1) {
                            this.cursorIndex = (byte) (this.cursorIndex + 1);
                        } else {
                            this.cursorIndex = (byte) 0;
                        }
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        switch (this.cursorIndex) {
                            // Defaults are restored and editing opens on the last slot, so a
                            // single confirm saves them. Item 1 instead edits from the first slot.
                            case 0:
                                resetKeys();
                                this.gameMode = (byte) 40;
                                this.cursorIndex = (byte) 5;
                                break;
                            case 1:
                                this.gameMode = (byte) 40;
                                this.cursorIndex = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    if (keyCode2 == -7) {
                        this.gameMode = (byte) 33;
                        this.cursorIndex = (byte) 3;
                        break;
                    }
                    break;
                case 43:
                    if (keyCode2 == -1) {
                        // There are only two choices, so up and down both just flip confirmFlag.
                        this.confirmFlag = this.confirmFlag == (byte) 0 ? (byte) 1 : (byte) 0;
                    }
                    if (keyCode2 == -2) {
                        this.confirmFlag = this.confirmFlag == (byte) 0 ? (byte) 1 : (byte) 0;
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        if (this.confirmFlag == (byte) 0) {
                            this.deathCount = 0;
                            // The saved stage is narrowed to a byte, so the stored value must fit
                            // in one. Stages 3, 5 and 6 start with cursor -1, matching the
                            // stage-select path.
                            stag = (byte) this.player.saveShorts[7];
                            this.gameMode = (byte) 13;
                            if (stag == (byte) 3 || stag == (byte) 5 || stag == (byte) 6) {
                                this.cursor = (byte) -1;
                            } else {
                                this.cursor = (byte) 0;
                            }
                            this.continuing = true;
                        } else {
                            // Declining the continue starts over at stage 1 with all score fields
                            // zeroed.
                            this.gameMode = (byte) 125;
                            this.deathCount = 0;
                            this.continuing = false;
                            stag = (byte) 1;
                            this.cursor = (byte) 0;
                            this.bonus2 = 0;
                            this.bonusPoints = 0;
                            this.score = 0;
                            resetGame();
                        }
                        this.drawFlag = 1;
                    }
                    if (keyCode2 == -7) {
                        this.confirmFlag = (byte) 0;
                        this.gameMode = (byte) 2;
                        this.inputDelay = 0;
                        this.drawFlag = 1;
                        this.drawState = 1;
                        break;
                    }
                    break;
                case 112:
                    // Keys are ignored until inputDelay reaches 200.
                    if (this.inputDelay < (short) 200) {
                        return;
                    }
                    if (keyCode2 == -5 || keyCode2 == 32 || keyCode2 == -6) {
                        this.inputDelay = 0;
                        switch (stag) {
                            // Finishing stage n loads stage 7 and then mode 116+n. From there a
                            // soft key starts stage n+1, for example stag 2, then 118, then stag
                            // 3. Other stages do nothing here.
                            case (byte) 1:
                                resetLevel();
                                stag = (byte) 7;
                                this.gameMode = 99;
                                this.director.stopAll();
                                startLoadThread((byte) 7, (byte) 117);
                                break;
                            case (byte) 2:
                                resetLevel();
                                stag = (byte) 7;
                                this.gameMode = 99;
                                this.director.stopAll();
                                startLoadThread((byte) 7, (byte) 118);
                                break;
                            case (byte) 3:
                                resetLevel();
                                stag = (byte) 7;
                                this.gameMode = 99;
                                this.director.stopAll();
                                startLoadThread((byte) 7, (byte) 119);
                                break;
                            case (byte) 4:
                                resetLevel();
                                stag = (byte) 7;
                                this.gameMode = 99;
                                this.director.stopAll();
                                startLoadThread((byte) 7, (byte) 120);
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs on every key in this mode once the delay has passed, whether or not a
                    // load was started.
                    System.gc();
                    break;
                case 113:
                case 121:
                    // Initials entry on a 9-column letter grid (A..Z)
                    if (keyCode2 == -3) {
                        if (this.initials.length() <= 3) {
                            if (this.drawFlag <= 0) {
                                this.drawFlag = 25;
                                break;
                            }
                            this.drawFlag--;
                            break;
                        }
                        return;
                    } else if (keyCode2 == -4) {
                        if (this.initials.length() <= 3) {
                            if (this.drawFlag >= 25) {
                                this.drawFlag = 0;
                                break;
                            }
                            this.drawFlag++;
                            break;
                        }
                        return;
                    } else if (keyCode2 == -2) {
                        if (this.initials.length() <= 3) {
                            // Down moves one row of 9: 0-8 to 9-17, and 9-16 to 18-25. For
                            // example, 'C' (2) becomes 'L' (11), then 'U' (20). Index 17 stays put
                            // because 26 would be past 'Z'.
                            if (this.drawFlag >= 0 && this.drawFlag <= 8) {
                                this.drawFlag += 9;
                                break;
                            } else if (this.drawFlag >= 9 && this.drawFlag <= 16) {
                                this.drawFlag += 9;
                            }
                            break;
                        }
                        return;
                    } else if (keyCode2 == -1) {
                        if (this.initials.length() <= 3) {
                            // Up moves back one row for 9..25. The first row (0-8) consumes the
                            // key without moving.
                            if (this.drawFlag >= 18 && this.drawFlag <= 25) {
                                this.drawFlag -= 9;
                                break;
                            } else if (this.drawFlag < 9 || this.drawFlag > 17) {
                                return;
                            } else {
                                this.drawFlag -= 9;
                                break;
                            }
                        }
                        return;
                    } else if (keyCode2 == -5 || keyCode2 == 32) {
                        if (this.initials.length() <= 3) {
                            this.initials += ((char) (this.drawFlag + 65));
                            break;
                        }
                        return;
                    } else if (keyCode2 == -7) {
                        // -7 deletes the last letter. At one letter or none it leaves an empty
                        // string.
                        if (this.initials.length() >= 2) {
                            this.initials = this.initials.substring(0, this.initials.length() - 1);
                            break;
                        }
                        this.initials = "";
                        break;
                    } else if (keyCode2 == -6) {
                        // At least one letter is needed. Mode 113 submits the score and moves to
                        // mode 32, while mode 121 returns to the continue prompt without
                        // submitting.
                        if (this.initials.length() < 1) {
                            return;
                        }
                        if (this.gameMode == 113) {
                            submitHighScore(this.initials);
                            this.drawFlag = 1;
                            this.gameMode = (byte) 32;
                            break;
                        }
                        this.gameMode = (byte) 43;
                        break;
                    } else {
                        return;
                    }
                case 114:
                case 115:
                    if (keyCode2 == -6) {
                        // A result of 1 opens initials entry on 'A' with no letters. Any other
                        // result returns to the main menu on item 1.
                        if (checkHighScore() == (byte) 1) {
                            this.gameMode = (byte) 113;
                            this.drawFlag = 0;
                            this.initials = "";
                            break;
                        }
                        this.gameMode = (byte) 2;
                        this.drawFlag = 1;
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void keyRepeated(int keyCode) {
    }

    /**
     * Applies the same device-code remap as keyPressed before anything else, so both handlers see
     * the same codes.
     */
    public void keyReleased(int keyCode2) {
        this.lastKey = 0;
        switch (keyCode2) {
            case 1:
                keyCode2 = -1;
                break;
            case 2:
                keyCode2 = -3;
                break;
            case 5:
                keyCode2 = -4;
                break;
            case 6:
                keyCode2 = -2;
                break;
            case 20:
                keyCode2 = 32;
                break;
            case 21:
                keyCode2 = -6;
                break;
            case 22:
                keyCode2 = -7;
                break;
            default:
                break;
        }
        // Releases are ignored in modes 116 to 120, as presses are.
        if ((this.gameMode >= 116 && this.gameMode <= 120)) {
            return;
        }
        // Any release moves actionFlag from 1 to 2.
        if (this.actionFlag == 1) {
            this.actionFlag = 2;
        }
        // Translate user-defined keys to their actions
        if (keyCode2 == this.key3) {
            keyCode2 = -1;
        } else if (keyCode2 == this.key1) {
            keyCode2 = -3;
        } else if (keyCode2 == this.key2) {
            keyCode2 = -4;
        } else if (keyCode2 == this.downKey) {
            keyCode2 = -2;
        } else if (keyCode2 == this.attackKey) {
            keyCode2 = 32;
        }
        if (keyCode2 == -1 || keyCode2 == -2) {
            // Releasing up or down in state 18 with moveDirection 0 restarts that state's tick
            // count. In state 2, releasing down with actionFlag set moves actionFlag to 2.
            if (this.player.state == (byte) 18 && this.player.moveDirection == (byte) 0) {
                this.player.moveDirection = 0;
                this.player.stateTick = 0;
            } else if (this.player.state == (byte) 2 && keyCode2 == -2 && this.actionFlag != (byte) 0) {
                this.actionFlag = 2;
            }
        } else if (keyCode2 == -3 || keyCode2 == -4) {
            // Releasing left or right from state 0 or 1 returns to state 0 and clears flagI.
            if (this.player.state == (byte) 0 || this.player.state == (byte) 1) {
                this.player.state = 0;
                this.flagI = 0;
            } else if (this.player.state == (byte) 11) {
                // State 11 changes to 111 only when the released key matches facing: -3 with
                // facing 4, or -4 with facing 0.
                if (keyCode2 == -3 && this.player.facing == 4) {
                    this.player.state = 111;
                    this.player.frame = (byte) 2;
                    this.flagI = 0;
                    this.player.stateTick = 0;
                } else if (keyCode2 == -4 && this.player.facing == 0) {
                    this.player.state = 111;
                    this.player.frame = (byte) 2;
                    this.flagI = 0;
                    this.player.stateTick = 0;
                }
            } else if (this.player.state == (byte) 2) {
                this.player.state = (byte) 2;
            } else if (this.player.state == (byte) 3) {
                // State 3 falls back to 2 only after more than 11 ticks. An earlier release leaves
                // it in 3.
                if (this.player.stateTick > 11) {
                    this.player.state = (byte) 2;
                }
            } else if (this.player.state == (byte) 6 || this.player.state == (byte) 7) {
                // Leaving state 6 or 7 also clears attackFlag.
                this.player.state = 5;
                this.attackFlag = (byte) 0;
            } else if (this.player.state == (byte) 35 || this.player.state == (byte) 40) {
                // State 35 returns to 34 at frame 0, and state 40 returns to 39 at frame 50.
                if (this.player.state == (byte) 35) {
                    this.player.state = 34;
                    this.player.frame = (byte) 0;
                } else if (this.player.state == (byte) 40) {
                    this.player.state = 39;
                    this.player.frame = (byte) 50;
                }
            }
        }
    }

    /**
     * Converts a pixel offset from posX/posY, plus the player offsets, into a row-major tile
     * index. For example, x = 104 and y = 40 with tileSize 8 and mapWidth 64 give index 5*64 + 13
     * = 333. Division truncates toward zero, so x from -7 to -1 still maps to column 0.
     */
    public short getTile(byte xOffset, byte yOffset) {
        try {
            // Only the low 12 bits of the tile entry are returned, and higher bits are dropped. An
            // index outside the array, or a null renderer or tiles, reads as tile 0.
            return (short) (this.renderer.tiles[((((posY + yOffset) + PlayerController.offsetY) / this.tileSize) * this.renderer.mapWidth) + (((posX + xOffset) + PlayerController.offsetX) / this.tileSize)] & 0xfff);
        } catch (Exception e) {
            return (short) 0;
        }
    }
}

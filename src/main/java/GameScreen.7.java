import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game screen that turns key presses into PlayerController state changes and checks level
 * triggers. Most player state is static on PlayerController, so these methods read and write it
 * directly.
 */
public class GameScreen extends GameCanvas implements Runnable{

    public PlayerController kobe;
    public Level level;
    public TileMap renderer;
    public SoundManager director;

    public static boolean gameFlag;

    public static byte levelType = 1;
    public byte leftFlag;
    public byte rightFlag;
    public byte yStored;
    public short savedY;
    public static short levelPos = 100;
    public static short levelY;

    public static Image logoImg;

    public String[] hintTexts;
    public byte displayMode = 1;
    public byte pickupIndex;
    public byte pickupPending;
    public byte switchPending;
    public int timerMinutes;
    public byte soundOn = 1;
    public byte menuFlag = 1;
    public byte lastInput;
    public byte exitUnlocked;
    public byte doorState = 1;
    public long currentTime;
    public byte inputMode;
    public short pauseTicks;
    public byte screenState = 1;
    public byte pendingFlag;
    public byte resultFlag = 0;

    /**
     * Runs one transition for the current state per press. Directions are only ever set to 0 or 4.
     */
    public void handleActionKey() {
        if (PlayerController.state == 18 && kobe.turnStep == 0) {
            if (kobe.isActionReady()) {
                if (kobe.isBlocked()) {
                    PlayerController.state = 0;
                    PlayerController.stateTimer = 0;
                } else {
                    // turn around
                    PlayerController.direction = PlayerController.direction == 0 ? (byte) 4 : (byte) 0;
                    kobe.turnStep = 2;
                    // Keeps the timer from before the turn, because the turn flips the facing
                    // direction.
                    PlayerController.savedTimer = PlayerController.stateTimer;
                    PlayerController.animFrame = 0;
                }
            }
        } else if (PlayerController.state == 0) {
            PlayerController.state = 2;
        } else if (PlayerController.state == 20) {
            PlayerController.state = 17;
            PlayerController.animFrame = 0;
        } else {
            if (PlayerController.state == 2 && PlayerController.state != 23) {
                // Without footing the press starts state 23 with a 118-tick timer. The returns
                // stop the later branches from also acting on this press.
                if (!kobe.hasFooting()) {
                    PlayerController.state = 23;
                    PlayerController.stateTimer = 118;
                    kobe.stepCount = 0;
                    PlayerController.animFrame = 0;
                    return;
                }
                savedY = PlayerController.posY;
                yStored = 1;
                return;
            }
            if (PlayerController.state == 24 || PlayerController.state == 32 || PlayerController.state == 36) {
                // Steps 4 units toward the facing side before state 17: direction 0 gives -4,
                // direction 4 gives +4.
                PlayerController.posX = (short) (PlayerController.posX + (PlayerController.direction == 0 ? -4 : 4));
                PlayerController.state = 17;
                PlayerController.animFrame = 0;
            } else if (PlayerController.state == 28) {
                // Starts the climb step only when none is running, so repeated presses don't
                // restart it.
                if (kobe.climbStep == 0) {
                    kobe.climbStep = 2;
                    PlayerController.animFrame = 0;
                }
            } else if (PlayerController.state == 34) {
                PlayerController.state = 39;
            } else if (PlayerController.state == 39 && kobe.canDrop()) {
                PlayerController.state = 38;
                kobe.stepCount = 0;
                PlayerController.animFrame = 0;
            }
        }
    }

    /**
     * Key 3 maps to direction 4 and any other key to direction 0.
     */
    public void handleDirectionKey(int key) {
        if (PlayerController.state == 18) {
            kobe.turnStep = 0;
            PlayerController.state = 30;
            PlayerController.animFrame = 0;
            if (key == 3) {
                kobe.moveStep = 0;
                // Leaving state 18 with key 3 also shifts the level scroll back by 12.
                levelPos -= 12;
                PlayerController.stateTimer = 20;
                PlayerController.direction = 4;
            }
        }
        // face the pressed side unless the current state locks the direction
        if (PlayerController.direction == (byte) (key == 3 ? 0 : 4)) {
            if (PlayerController.state != 4
                    && PlayerController.state != 5
                    && PlayerController.state != 6
                    && PlayerController.state != 7
                    && PlayerController.state != 24
                    && PlayerController.state != 32
                    && PlayerController.state != 28
                    && PlayerController.state != 14
                    && PlayerController.state != 13
                    && PlayerController.state != 27
                    && PlayerController.state != 36
                    && PlayerController.state != 90
                    && PlayerController.state != 100
                    && PlayerController.state != 101
                    && PlayerController.state != 25
                    && PlayerController.state != 37
                    && PlayerController.state != 23
                    && PlayerController.state != 38
                    && PlayerController.state != 17
                    && PlayerController.state != 3) {
                PlayerController.direction = (byte) (key == 3 ? 4 : 0);
            }
        }
        // Each branch leaves the block with break, so at most one of these transitions happens per
        // press. The state 5 check after the block still runs.
        stateCheck: {
            if (PlayerController.state != 0
                    && PlayerController.state != 1
                    && PlayerController.state != 11
                    && PlayerController.state != 111) {
                if (PlayerController.state == 1 && PlayerController.state != 11) {
                    if (!kobe.isStanding()) {
                        PlayerController.state = 11;
                        PlayerController.stateTimer = 39;
                        PlayerController.animFrame = 0;
                        break stateCheck;
                    }
                    PlayerController.state = 0;
                    break stateCheck;
                }
                if (PlayerController.state == 2 && PlayerController.state != 3) {
                    if (!kobe.isStanding()) {
                        PlayerController.state = 3;
                        PlayerController.animFrame = 0;
                    }
                    break stateCheck;
                }
                if (PlayerController.state == 14) {
                    break stateCheck;
                }
                if (PlayerController.state == 28) {
                    PlayerController.state = 30;
                    kobe.moveStep = 0;
                    // State 28 becomes 30 with the scroll moved 8 toward the key side: key 3 gives
                    // -8, other keys +8.
                    levelPos += key == 3 ? -8 : 8;
                    PlayerController.stateTimer = 20;
                    PlayerController.direction = (byte) (key == 3 ? 4 : 0);
                    PlayerController.animFrame = 0;
                    break stateCheck;
                }
                if (PlayerController.state != 24
                        && PlayerController.state != 32
                        && PlayerController.state != 36) {
                    if (PlayerController.state == 34) {
                        // In states 34 and 39, a key toward the current facing advances the state.
                        // Any other key only turns the player.
                        if (PlayerController.direction == (byte) (key == 3 ? 4 : 0)) {
                            PlayerController.state = 35;
                            PlayerController.stateTimer = 2;
                            break stateCheck;
                        }
                        PlayerController.direction = (byte) (key == 3 ? 0 : 4);
                        break stateCheck;
                    }
                    if (PlayerController.state == 39) {
                        if (PlayerController.direction == (byte) (key == 3 ? 4 : 0)) {
                            PlayerController.state = 40;
                            PlayerController.animFrame = 0;
                        } else {
                            PlayerController.direction = (byte) (key == 3 ? 0 : 4);
                        }
                    }
                    break stateCheck;
                }
                // States 24, 32 and 36 just record the pressed side. Exactly one of leftFlag and
                // rightFlag is left at 1.
                if (key == 3) {
                    rightFlag = 0;
                    this.leftFlag = 1;
                    break stateCheck;
                }
                rightFlag = 1;
                this.leftFlag = 0;
                break stateCheck;
            }
            // With inputMode 0 the standing check runs for states 0, 1, 11 and 111. Otherwise it
            // runs only from state 0.
            if (inputMode == 0) {
                if (!kobe.isStanding()) {
                    PlayerController.state = 1;
                    PlayerController.animFrame = 0;
                } else {
                    PlayerController.state = 0;
                }
            } else if (PlayerController.state == 0
                    && PlayerController.state != 1
                    && PlayerController.state != 11) {
                if (!kobe.isStanding()) {
                    PlayerController.state = 1;
                    PlayerController.animFrame = 0;
                } else {
                    PlayerController.state = 0;
                }
            }
        }
        if (PlayerController.state == 5) {
            if (PlayerController.direction == (byte) (key == 3 ? 0 : 4)) {
                PlayerController.state = 0;
            } else {
                PlayerController.state = 7;
            }
        }
    }

    /**
     * Returns 1 when something fired this call, otherwise 0. levelType 6 always returns 1. Checks
     * run in order: exit tile, tile 59, pickup, switch, and the first hit returns.
     */
    public byte checkTriggers() {
        if (levelType == 6) {
            return 1;
        }
        // level exit tile
        if (tileAt((byte) 0, (byte) 8) == 390 && exitUnlocked == 1) {
            if (levelType == 4) {
                // In level type 4, any item flag still 0 clears doorState before the level
                // finishes.
                for (int i = 0; i < Level.itemFlags.length; i++) {
                    if (Level.itemFlags[i] == 0) {
                        doorState = 0;
                        break;
                    }
                }
            }
            // The time is taken before finishLevel runs.
            currentTime = System.currentTimeMillis();
            finishLevel();
            screenState = 112;
            return 1;
        }
        if (doorState == 1 && tileAt((byte) 0, (byte) 8) == 59 && Level.stageFlag != 1) {
            kobe.resetMotion();
            PlayerController.state = 41;
            return 1;
        }
        // && binds tighter than ||, so this reads (pickupPending == 1 && levelType < 5) ||
        // switchPending == 1.
        if (pickupPending == 1 && levelType < 5 || switchPending == 1) {
            // pick up the object when the player stands close enough to it
            if (pickupPending == 1
                    && Level.objects[pickupIndex][0] == 12
                    && levelPos + PlayerController.posX <= Level.objects[pickupIndex][1] + 36
                    && levelPos + PlayerController.posX >= Level.objects[pickupIndex][1] - 36
                    && levelY + PlayerController.posY <= Level.objects[pickupIndex][2] + 44
                    && levelY + PlayerController.posY >= Level.objects[pickupIndex][2] - 44
                    && (PlayerController.state == 0 || PlayerController.state == 2)) {
                Level.objects[pickupIndex][5] = 1;
                Level.levelFlags[levelType - 1][1] = 0;
                pickupPending = 0;
                return 1;
            }
            if (switchPending == 1) {
                // Slots holding -1 are skipped. On x the window is ±50. On y it spans only from
                // the object's y up to 50 above it.
                for (byte slot = 0; slot < this.level.levelObjectIds[levelType].length; slot++) {
                    if (this.level.levelObjectIds[levelType][slot] != -1
                            && Level.objects[this.level.levelObjectIds[levelType][slot]][3] == -1
                            && levelPos + PlayerController.posX <= Level.objects[this.level.levelObjectIds[levelType][slot] - 1][1] + 50
                            && levelPos + PlayerController.posX >= Level.objects[this.level.levelObjectIds[levelType][slot] - 1][1] - 50
                            && levelY + PlayerController.posY <= Level.objects[this.level.levelObjectIds[levelType][slot] - 1][2] + 50
                            && levelY + PlayerController.posY >= Level.objects[this.level.levelObjectIds[levelType][slot] - 1][2]) {
                        switchPending = 0;
                        // Setting column 3 from -1 to 0 keeps this object from matching again.
                        Level.objects[this.level.levelObjectIds[levelType][slot]][3] = 0;
                        if (soundOn == 1) {
                            SoundManager.play(2);
                        }
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

}

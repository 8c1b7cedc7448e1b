import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {

    public Player player;
    public Level level;
    public Renderer renderer;
    public static boolean running;
    /**
     * Set to 1..5 by the matching intro just before it hands over to mode 13.
     */
    public static byte stage = 1;
    public byte selectedItem;
    public short timer;
    public byte tileSize = 8;
    public static short x = 100;
    public static short y;

    // gfx
    public static Image panel2;
    public static Image panel1;
    public static Image doorSpriteRef;
    public static Image btnImg;

    public byte menuPage = 1;
    public byte menuCursor;
    public byte optionCursor;
    public byte keyCursor;
    public int hitCount;
    public byte speed = 1;
    public byte pauseItem;
    public byte subMenu;
    public byte dirty;
    public int score;
    public int highScore;
    public int textColor = 0xffffff;
    public int highlightColor = 0xffffff;
    public int backgroundColor = 0x0;
    public int frameCount;
    public byte mapMode = 0;
    public short panelWidth = 176;
    public short panelX = 20;
    public byte levelPassed;
    public short mapOffset;
    public Thread gameThread = null;
    public static boolean loading;
    public byte gamemode = 1;
    public byte delay = 0;
    /**
     * Starts at -1 so the first increment in an intro gives 0; each intro resets it to 0 when it
     * ends.
     */
    public int checkpoint = -1;
    public byte scrollPause;
    public int errorCode;
    public int countdown = 99;
    public byte controlType = 0;

    public void paint(Graphics g) {
        // A pending load is consumed on the first paint that sees both a thread and the loading
        // flag; both are cleared together.
        if ((gameThread != null) && (loading == true)) {
            gameThread = null;
            loading = false;
        }
        // The font is set on every paint, so every screen below draws with small bold monospace
        // whatever an earlier frame used.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        switch (gamemode) {
            case 1:
            {
                paintLoading(g);
                break;
            }
            case 2:
            {
                drawMainMenu(g);
                break;
            }
            case 11:
            {
                // The game and HUD are drawn only when dirty is below 2 or exactly 3; any other
                // value leaves the previous frame under the overlay.
                if (dirty < 2 || dirty == 3 || dirty == 1) {
                    paintGame(g);
                    // A HUD failure is swallowed and only errorCode is printed, so the frame still
                    // finishes and the overlay below still runs.
                    try {
                        paintHud(g);
                    } catch (Exception ex) {
                        System.out.println("0000000000 " + errorCode);
                    }
                }
                // grid of squares that shrink a little every frame
                if (delay > 0) {
                    g.setColor(0x5a0000);
                    delay--;
                    for (int col = 0; col < 22; col++) {
                        for (int row = 0; row < 26; row++) {
                            g.fillRect(col * 8 + 4 - delay / 2, row * 8 + 4 - delay / 2, delay, delay);
                        }
                    }
                }
                break;
            }
            case 13:
            {
                drawHelp(g);
                break;
            }
            case 14:
            {
                drawIntroScene(g);
                break;
            }
            case 20:
            {
                paintContinuePrompt(g);
                break;
            }
            case 21:
            {
                // Nothing is drawn this frame; panelX is reset and the main menu is painted from
                // the next frame on.
                panelX = 0;
                gamemode = 2;
                break;
            }
            case 31:
            {
                paintHelp(g);
                break;
            }
            case 32:
            {
                drawHighScores(g);
                break;
            }
            case 33:
            {
                paintOptions(g);
                break;
            }
            case 34:
            {
                paintAbout(g);
                break;
            }
            case 40:
            {
                paintKeyMapping(g);
                break;
            }
            case 41:
            {
                paintKeyMenu(g);
                break;
            }
            case 43:
            {
                drawResumeMenu(g);
                break;
            }
            case 100:
            case 99: {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(highlightColor);
                // The x of 88 is half the 176-pixel width used throughout, centring the text.
                g.drawString("Loading...", 88, 97, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 111: {
                // Same pattern as mode 21: reset panelX and hand over to mode 11 on the next
                // paint.
                panelX = 0;
                gamemode = 11;
                break;
            }
            case 112:
            {
                paintStatistics(g);
                break;
            }
            case 113:
            case 121:
            {
                paintInitials(g);
                break;
            }
            case 114:
            {
                paintDefeat(g);
                break;
            }
            case 115:
            {
                paintVictory(g);
                break;
            }
            case 116: //stage 1 intro
            {
                // In the intro modes checkpoint counts paints, one step per frame, and the
                // scripted events below fire on exact counts.
                checkpoint++;
                if (checkpoint == 5) {
                    // Jumping from 5 straight to 10 skips frames 6 to 9, so the scripted key press
                    // at 10 fires on the paint right after 5.
                    checkpoint = 10;
                }
                switch (Player.state) {
                    case 1: {

                        // The scroll rate depends on the player's state, 2 for state 1 and 4 for
                        // states 11 and 14, and scrolling stops once checkpoint reaches 125.
                        if (checkpoint < 125) {
                            mapOffset += 2;
                        }

                        break;
                    }
                    case 11: {

                        if (checkpoint < 125) {
                            mapOffset += 4;
                        }

                        break;

                    }
                    case 14: {

                        if (checkpoint < 125) {
                            mapOffset += 4;
                        }

                        break;

                    }
                }
                if (checkpoint == 10) {
                    handleKey(-4);
                    Player.stateTick = 0;
                }
                if (checkpoint == 39) {
                    Player.state = 14;
                    Player.stateTick = 0;
                    Player.frame = 43;
                    player.moveTimer = 0;
                }
                // subState is re-triggered every 6 frames from 45 to 81, seven times in all.
                if ((checkpoint == 45) || (checkpoint == 51) || (checkpoint == 57) || (checkpoint == 63) || (checkpoint == 69) || (checkpoint == 75) || (checkpoint == 81)) {
                    player.subState = 1;
                    Player.stateTick = 0;
                }
                if (checkpoint == 90) {
                    Player.facing = 0;
                    Player.state = 30;
                    x += 12;
                    player.moveTimer = 0;
                }
                if (checkpoint == 97) {
                    mapOffset += 30;
                    Player.state = 50;
                    Player.spareCounter = 2;
                    // The base point is 12 pixels right of the player (posX + 4 + 8).
                    player.baseX = (short) (Player.posX + 4 + 8);
                    player.baseY = Player.posY;
                    Player.spareCounter = 2;
                    Player.stateTick = 0;
                    Player.state = 50;
                } else if (checkpoint == 108) {
                    // The row index is Player.spareCounter, which the checkpoint 97 step sets to
                    // 2, so this writes cells[2][6].
                    Level.cells[Player.spareCounter][6] = 1;
                } else if (checkpoint == 135) {
                    mapOffset += 20;
                    Player.state = 14;
                    Player.stateTick = 0;
                    player.moveTimer = 0;
                }

                if (checkpoint == 155) {
                    Player.state = 1;
                    Player.stateTick = 0;
                }
                // The intro ends here. Positions are reset, checkpoint goes back to 0 so the next
                // intro starts counting fresh, and the mode switches to 13. The return skips
                // drawing this frame.
                if (checkpoint == 165) {
                    x = 30;
                    y = 116;
                    Player.posY = 10;
                    Player.posX = 10;
                    checkpoint = 0;
                    gamemode = 13;
                    mapMode = 0;
                    hitCount = 0;
                    Player.stateTick = 0;
                    stage = 1;
                    levelPassed = 0;
                    return;
                }
                // Any exception while drawing the intro is dropped, leaving whatever part of the
                // frame was already drawn.
                try {
                    paintGame(g);
                    // These row 2 values are rewritten on every frame just before paint2, so
                    // changes made elsewhere to cells[2][0..2] do not last through an intro frame.
                    Level.cells[2][0] = 50;
                    Level.cells[2][1] = 220;
                    Level.cells[2][2] = 120;
                    renderer.paint2(g, 0, 0);
                    // Black bars cover the top (0-50) and bottom (158-208) of the 208-pixel
                    // screen; the Pause and Skip labels are drawn on the bottom bar at y 185.
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }
            case 117: //stage 2 intro
            {
                if ((checkpoint >= 19) && (checkpoint <= 34)) {
                    // These state checks run before checkpoint is incremented, so they see the
                    // previous frame's count. State 17 becomes -99 with frame 59 only inside the
                    // windows 19-34 and 72-91.
                    if (Player.state == 17) {
                        Player.frame = 59;
                        Player.state = -99;
                    }
                }
                if ((checkpoint >= 72) && (checkpoint <= 91)) {
                    if (Player.state == 17) {
                        Player.frame = 59;
                        Player.state = -99;
                    }
                }
                switch (Player.state) {
                    case 1: {

                        // This intro scrolls the other way: mapOffset decreases for states 1, 11
                        // and 14.
                        mapOffset -= 2;

                        break;
                    }
                    case 11: {

                        mapOffset -= 4;

                        break;

                    }
                    case 14: {
                        if (checkpoint < 135) {
                            mapOffset -= 4;
                        }

                        break;

                    }
                }
                checkpoint++;
                if (checkpoint == 18) {
                    Player.state = 14;
                    Player.stateTick = 0;
                    player.moveTimer = 0;
                } else if (checkpoint == 34) {
                    Player.state = 50;
                    Player.spareCounter = 2;
                    // The base point is 9 pixels left of the player and 3 above; the checkpoint 88
                    // step moves it a further 8 left.
                    player.baseX = (short) (Player.posX - 13 + 4);
                    player.baseY = (short) (Player.posY - 3);
                    Player.spareCounter = 2;
                    Player.stateTick = 0;
                    Player.state = 50;
                } else if ((checkpoint == 45) || (checkpoint == 99)) {
                    // Checkpoint 45 uses the spareCounter of 2 set at 34, and checkpoint 99 uses
                    // the 3 set at 88, so each writes a different row.
                    Level.cells[Player.spareCounter][6] = 1;
                } else if ((checkpoint == 72) || (checkpoint == 126)) {
                    Player.state = 14;
                    Player.stateTick = 0;
                    player.moveTimer = 0;
                } else if (checkpoint == 88) {
                    Player.state = 50;
                    Player.spareCounter = 3;
                    player.baseX = (short) (Player.posX - 13 + 4 - 8);
                    player.baseY = (short) (Player.posY - 3);
                    Player.spareCounter = 3;
                    Player.stateTick = 0;
                    Player.state = 50;
                } else if ((checkpoint == 160) || (checkpoint == 170) || (checkpoint == 180)) {
                    handleKey(-2);
                } else if ((checkpoint >= 210) && (checkpoint <= 213)) {
                    // Only frame 210 sends the key. Frames 211-213 are matched here so that no
                    // later branch runs for them.
                    if (checkpoint == 210) {
                        handleKey(-3);
                    }
                } else if (checkpoint == 215) {
                    Player.state = 13;
                    Player.stateTick = 0;
                    Player.frame = 43;
                    player.moveTimer = 0;
                } else if ((checkpoint >= 235) && (checkpoint <= 260)) {
                    // The key is sent on every frame from 235 to 260, 26 times.
                    handleKey(-2);
                } else if (checkpoint == 270) {
                    x = 30;
                    y = 116;
                    Player.posY = 10;
                    Player.posX = 10;
                    checkpoint = 0;
                    gamemode = 13;
                    mapMode = 0;
                    hitCount = 0;
                    Player.stateTick = 0;
                    stage = 2;
                    levelPassed = 0;
                    return;
                }

                try {
                    paintGame(g);
                    Level.cells[2][0] = 50;
                    Level.cells[2][1] = 500;
                    Level.cells[2][2] = 120;
                    Level.cells[3][0] = 50;
                    Level.cells[3][1] = 550;
                    Level.cells[3][2] = 120;
                    renderer.paint2(g, 0, 0);
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    // In this intro the top bar is only 25 pixels tall, half the height used in
                    // the other intros.
                    g.fillRect(0, 0, 176, 25);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }

            case 118: //stage 3 intro
            {
                switch (Player.state) {

                    case 1: {

                        mapOffset += 2;

                        break;
                    }
                    case 11: {

                        // In state 11 scrolling happens only strictly between checkpoints 4 and
                        // 39.
                        if ((checkpoint > 4)&&(checkpoint < 39)) {
                            mapOffset += 4;
                        }

                        break;

                    }
                    case 14: {

                        if (checkpoint < 100) {
                            mapOffset += 4;
                        }

                        break;

                    }
                }

                checkpoint++;
                // The switch runs after the increment, so it matches the new count. The last case
                // has no break but ends the switch.
                switch (checkpoint) {
                    case 1: {

                        Player.state = 1;
                        Player.stateTick = 0;
                        break;
                    }
                        
                    case 41: {

                        Player.state = 0;
                        Player.stateTick = 0;
                        break;
                    }
                    case 43: {

                        Player.state = 14;
                        Player.stateTick = 0;
                        break;
                    }
                    case 64: {

                        Player.state = 13;
                        Player.stateTick = 0;
                        break;
                    }
                    case 72: {
                        Player.state = 34;
                        Player.frame = 0;
                        Player.stateTick = 0;
                        break;
                    }
                    case 106: {
                        Player.posY += 10;
                        Player.facing = 4;
                        Player.posX -= 5;
                        Player.state = 23;
                        Player.stateTick = 0;
                        break;
                    }
                    case 112: {
                        Player.state = 17;
                        Player.stateTick = 0;
                    }
                }

                // From frame 73 to 105 the player moves down one pixel per frame, 33 pixels in
                // all, before the checkpoint 106 step shifts it a further 10.
                if ((checkpoint > 72) && (checkpoint < 106)) {
                    Player.posY++;
                }




                if (checkpoint == 122) {
                    x = 30;
                    y = 116;
                    Player.posY = 10;
                    Player.posX = 10;
                    checkpoint = 0;
                    gamemode = 13;
                    // Stages 3 and 5 finish with mapMode -1; the other intros leave it at 0.
                    mapMode = -1;
                    hitCount = 0;
                    Player.stateTick = 0;
                    stage = 3;
                    levelPassed = 0;
                    return;
                }
                try {
                    paintGame(g);
                    renderer.paint2(g, 0, 0);
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }

            case 119: //stage 4 intro
            {
                switch (Player.state) {
                    case 1: {

                        mapOffset -= 2;

                        break;
                    }
                    // State 3 scrolls forward while states 1, 11 and 14 scroll back; each has its
                    // own cutoff checkpoint.
                    case 3: {

                        if (checkpoint < 143) 
                            mapOffset += 2;
                        
                        break;
                    }
                    case 11: {

                        if (checkpoint < 48) 
                            mapOffset -= 4;
                        
                        break;

                    }
                    case 14: {

                        if (checkpoint < 143) {
                            mapOffset -= 4;
                        }

                        break;

                    }
                }

                checkpoint++;
                switch (checkpoint) {
                    case 1: {

                        Player.state = 1;
                        Player.stateTick = 0;
                        break;
                    }
                    case 75: {

                        Player.state = 0;
                        Player.stateTick = 0;
                        break;
                    }
                    case 78: {

                        Player.facing = 0;
                        break;
                    }
                    case 83: {

                        Player.state = 14;
                        Player.stateTick = 0;
                        break;
                    }
                    case 86: {

                        Player.state = 25;
                        Player.stateTick = 0;
                        player.animStep = 0;
                        break;
                    }
                    case 113: {

                        Player.state = 14;
                        Player.stateTick = 0;
                        break;
                    }
                    case 118: {

                        Player.state = 25;
                        player.animStep = 0;
                        Player.stateTick = 0;
                        break;
                    }
                    case 140: {

                        Player.state = 14;
                        Player.stateTick = 0;
                        break;
                    }
                    case 145: {

                        Player.state = 25;
                        Player.stateTick = 0;
                        break;
                    }
                    case 165: {

                        Player.state = 2;
                        Player.stateTick = 0;
                        break;
                    }
                    case 170: {

                        Player.state = 3;
                        Player.stateTick = 0;
                        break;
                    }

                }
                if (checkpoint == 215) {
                    // This stage starts with x at 40, while the other intros use 30.
                    x = 40;
                    y = 116;
                    Player.posY = 10;
                    Player.posX = 10;
                    checkpoint = 0;
                    gamemode = 13;
                    mapMode = 0;
                    hitCount = 0;
                    Player.stateTick = 0;
                    stage = 4;
                    levelPassed = 0;
                    return;
                }
                try {
                    paintGame(g);
                    renderer.paint2(g, 0, 0);
                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }
            case 120: //stage 5 intro
            {
                switch (Player.state) {
                    case 1: {

                        // The scroll direction follows facing: facing 4 moves mapOffset down, any
                        // other value moves it up.
                        if (Player.facing == 4) {
                            mapOffset -= 2;
                        } else {
                            mapOffset += 2;
                        }
                        break;
                    }
                    case 11: {
                        if (checkpoint < 194) {
                            if (Player.facing == 4) {
                                mapOffset -= 4;
                            } else {
                                mapOffset += 4;
                            }
                        }
                        break;

                    }
                    case 14: {

                        if (checkpoint < 100) {
                            if (Player.facing == 4) {
                                mapOffset -= 4;
                            } else {
                                mapOffset += 4;
                            }
                        }

                        break;

                    }
                }

                checkpoint++;
                // Frames below 5 trigger nothing. Frames 5 to 21 can only set state 1, and that
                // happens at 6.
                if (checkpoint >= 5) {
                    if (checkpoint < 22) {
                        if (checkpoint == 6) {
                            Player.state = 1;
                            Player.stateTick = 0;
                        }
                    } else {
                        if (checkpoint == 29) {
                            Player.state = 0;
                            Player.stateTick = 0;
                        } else if (checkpoint == 30) {
                            Player.state = 14;
                            Player.stateTick = 0;
                        } else if ((checkpoint == 45) || (checkpoint == 51) || (checkpoint == 57) || (checkpoint == 63) || (checkpoint == 69) || (checkpoint == 75) || (checkpoint == 81) || (checkpoint == 87) || (checkpoint == 93)) {
                            // updatePlayer is called every 6 frames from 45 to 93, nine times.
                            updatePlayer();
                        } else if (checkpoint == 115) {
                            Player.facing = 0;
                        } else if ((checkpoint == 117) || (checkpoint == 157)) {
                            Player.state = 1;
                            Player.stateTick = 0;
                        }
                    }
                }
                if (checkpoint == 215) {
                    x = 30;
                    y = 116;
                    Player.posY = 10;
                    Player.posX = 10;
                    checkpoint = 0;
                    gamemode = 13;
                    mapMode = -1;
                    hitCount = 0;
                    Player.stateTick = 0;
                    stage = 5;
                    levelPassed = 0;
                    return;
                }
                try {
                    paintGame(g);
                    renderer.paint2(g, 0, 0);

                    // The clip is a 32x72 window at world position (1716,176) shifted by the
                    // camera, and the image is drawn 96 pixels further left (-216 + 120), so only
                    // the image's 32-pixel column starting at x 96 shows through.
                    g.setClip(1716 - renderer.cameraX, 176 - renderer.cameraY, 32, 72);
                    g.drawImage(doorSpriteRef, 1716 - renderer.cameraX - 216 + 120, 176 - renderer.cameraY, Graphics.TOP | Graphics.LEFT);
                    // The full 176x208 clip must be restored before the bars and labels below, or
                    // they would be cut to the door window.
                    g.setClip(0, 0, 176, 208);

                    g.setColor(0x000000);
                    g.fillRect(0, 158, 176, 50);

                    g.fillRect(0, 0, 176, 50);

                    g.setColor(highlightColor);
                    g.drawString("Pause", 169, 185, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                }
                break;
            }
            case 125: {
                showIntroPage(g);
                break;
            }
            case 126: {
                showPausePage(g);
                // This mode returns rather than breaking; nothing follows the switch either way.
                return;
            }
            default:
                break;
        }

    }

}

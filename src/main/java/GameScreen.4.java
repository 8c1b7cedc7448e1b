import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GameCanvas implements Runnable {

    public PlayerController player;
    public Level level;
    public TileMap renderer;
   
    public static byte stage = 1;
   
    public byte command = 99;
    public byte phase;
    public byte moveDir;
    public byte actionFlag;

    public short energy;

    public static short posX = 100;
    public static short posY;
   
    public static Image bannerImage2;
    public static Image hudImage;
    private static Image iconImage;
    public static Image doorImage;
    public static Image logoImage;
   
    public String[] labels;
    public byte menuIndex;
    public int deathCount;
    public byte musicOn = 1;
    public byte mode = 1;

    public byte hitCount;
    public byte jumping;
    public byte tileFlag;
    public byte[] dirOffsets = {-1, -1, 0, 0};

    public int keyLeft;
    public int keyFireSpearLeft;
    public int keyJump;
    public int keyRight;
    public int keyDown;

    public int textColor = 0xFFFFFF;
    public int highlightColor = 0xFFFFFF;
    public int backgroundColor = 0;

    public int bonusPoints;
    public int points;
    public long timestamp;
   
    public byte dirty;
    public short scrollOffset;
    public boolean showHints = false;
    public byte gameMode = 1;
    public String[] highScoreNames;
    public long[] highScoreValues;
    public byte frameIndex = 0;
   
    public int checkpoint = -1;
    public byte bonus;
    public int errorCode;
    public byte freezePlayer;
    public byte resetFlag = 0;
   
    /**
     * Serialises all five high-score entries, then settings and key codes, into one record. Any
     * reader must use exactly this field order. Any exception, including fewer than five entries
     * or a null name, is only printed and nothing is stored.
     */
    public void saveScores() {
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;

        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
           
            for (byte i = 0; i < 5; i++) {
                dataOut.writeUTF(highScoreNames[i]);
                dataOut.writeLong(highScoreValues[i]);
            }
           
            dataOut.writeByte(mode);
            dataOut.writeByte(musicOn);
            dataOut.writeInt(keyLeft);
            dataOut.writeInt(keyFireSpearLeft);
            // The key codes are written left, fire-spear, right, down, jump, which is not the
            // order the fields are declared in.
            dataOut.writeInt(keyRight);
            dataOut.writeInt(keyDown);
            dataOut.writeInt(keyJump);

            byte[] scoreData = byteOut.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
           
            // RMS record IDs start at 1, so the first save adds record 1 and every later save
            // overwrites it.
            if (store.getNumRecords() == 0) {
                store.addRecord(scoreData, 0, scoreData.length);
            } else {
                store.setRecord(1, scoreData, 0, scoreData.length);
            }
           
            store.closeRecordStore();
            dataOut.close();
            dataOut = null;
            byteOut.close();
            byteOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    public void drawHighScores(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(textColor);
        // Anchor 17 is HCENTER|TOP, 20 is TOP|LEFT and 24 is TOP|RIGHT, so names are left-aligned
        // at x 30 and scores right-aligned at x 146.
        g.drawString("Hall of Fame", 88, 25, 17);
        // Rows sit 19 px apart from y 50, so five entries end at y 126, above the "Menu" label at
        // 185.
        for (int i = 0; i < highScoreNames.length; i++) {
            g.setColor(textColor);
            g.drawString(highScoreNames[i] + "", 30, 50 + i * 19, 20);
            g.setColor(highlightColor);
            g.drawString(highScoreValues[i] + "", 146, 50 + i * 19, 24);
        }
        g.setColor(textColor);
        g.drawString("Menu", 7, 185, 20);
    }

    /**
     * Maps the player's world position to a pending command for the current stage.
     */
    public void checkZones() {
       
        // In stage 1 each test is independent, so when several zones match, the last one wins.
        // Stage 3 uses else-if, so there the first match wins.
        if (stage == 1) {
           
            if (player.state == 28 && posX > 415 && posX < 460) command = 4;
                   
            if (posX > 80 && posX < 100) command = 6;
                   
            if(posX > 300 && posX < 350 && posY == 104) command = 2;
           
            if(posX > 660 && posX < 700 && posY == 56) command = 9;

            if (posX >= 886 && posX < 890 && player.direction == 0 && posY < 10) command = 12;
           
            if (posX > 1930 && posX < 1970 && posY > 100) command = 18;
           
            if (getTile((byte) 0, (byte) 8) == 0x186 && tileFlag == 0) command = 17;
       
        } else if (stage == 2) {
     
                if(posX > 740 && posX < 760 && posY >= 16 && posY <= 20 && player.state == 0) command = 1;
               
        } else if (stage == 3) {
            if (posX > 990 && posX < 1025 && posY < 0) {
                command = 1;
            } else if(posX > 1860 && posX < 1888 && posY < 0 && level.objects[level.stageObjects[3][0]][3] == -2) {
                command = 3;
            } else if(level.doorStates[3][1][4] == 1) command = 4;
               
        }
    }
   
    /**
     * Each call moves the player's screen offset and the world position by the same 4 px in
     * opposite directions, so offset + pos stays constant.
     */
    public void advance() {
        // Horizontal scrolling stops once the offset reaches 144 or posX reaches 0.
        if(player.offsetX < 144) {
            if(posX > 0) {
                player.offsetX += 4;
                posX -= 4;
            }
        } else if(player.state == 24 || player.state == 32 || player.state == 36) phase = 0;

        if(actionFlag == 0  && player.state != 36) {
        // Eases offsetY toward 120. If offsetY is not a multiple of 4 away from 120 (e.g. 118),
        // the two steps cancel and it ends the call unchanged.
        if(player.offsetY < 120) {
                player.offsetY += 4;
                posY -= 4;
            }
           
            if(player.offsetY > 120) {
                player.offsetY -= 4;
                posY += 4;
            }
        } else if(actionFlag == 2  && player.state != 36) {
            // With actionFlag 2, offsetY rises toward energy, then the flag drops back to 0.
            if(player.offsetY < energy) {
                player.offsetY += 4;
                posY -= 4;
            } else actionFlag = 0;
        }
    }
   
    /**
     * Mirror of advance(), with a left bound of 32 and no posX limit.
     */
    public void stepBackward() {
        if(player.offsetX > 32) {
            player.offsetX -= 4;
            posX += 4;
        } else if(player.state == 24 || player.state == 32 || player.state == 36) moveDir = 0;
       
        if(actionFlag == 0 && player.state != 36) {
            if(player.offsetY < 120) {
                player.offsetY += 4;
                posY -= 4;
            }
           
            if(player.offsetY > 120) {
                player.offsetY -= 4;
                posY += 4;
            }
        } else if(actionFlag == 2 && player.state != 36) {
            if(player.offsetY < energy) {
                player.offsetY += 4;
                posY -= 4;
            } else actionFlag = 0;
        }
    }
   
    /**
     * Order per frame: zone checks, movement, camera, background, player update, foreground, then
     * the renderer overlay drawn in renderer-origin coordinates.
     */
    public void paintGame(Graphics g) {
        try{
            // Exceptions here are dropped so that a bad zone lookup never stops the frame.
            checkZones();
        } catch (Exception e) {}

        if (this.player.state == 28 || this.player.state == 2 || this.player.state == 50 || this.player.state == 24 ||
        this.player.state == 14 || this.player.state == 18 || this.player.state == 32 || this.player.state == 36 || this.player.state == 44) {

            if (this.player.state == 24 || this.player.state == 32 || this.player.state == 36) {
                if (moveDir == 1) stepBackward();
                else if(phase == 1) advance();
            } else if(player.state == 2) {
                if (this.player.direction == 0) stepBackward();
                else if (player.direction == 4) advance();

                if(actionFlag == 1) {
                    // Lowering is allowed only while posY <= 88 (posY + 168 <= 256) and offsetY
                    // stays above 40.
                    if(posY + 168 <= 256 && player.offsetY > 40) {
                        player.offsetY -= 4;
                        posY += 4;
                    }
                } else if(actionFlag == 2) {
                    if(player.offsetY < energy) {
                        player.offsetY += 4;
                        posY -= 4;
                    } else actionFlag = 0;
                }
            }
           
        }
        else if (this.player.direction == 0) stepBackward();
        else if (player.direction == 4) advance();
       
        if (dirty == 0) {
            renderer.scrollTo(posX, posY);
        } else {
            if (gameMode == 117) {
                int boundsY = 0;
                // Below checkpoint 160 the camera sits 100 px above posY. From 160 it jumps to 50
                // px above and then follows: checkpoint 200 gives posY - 10.
                if (checkpoint < 160) boundsY = posY - 100;
                else boundsY = posY - 50 + (checkpoint - 160);
                if (!showHints) renderer.scrollTo(scrollOffset, boundsY);
                else renderer.centerOn(scrollOffset, boundsY);
                // showHints is one-shot: a single frame uses centerOn, and later frames scroll
                // again.
                showHints = false;
            } else if (gameMode == 118) {
                // (byte)(32) is simply 32.
                if (!showHints) renderer.scrollTo(scrollOffset + (byte)(32), posY);
                else renderer.centerOn(scrollOffset + (byte)(32), posY);
                showHints = false;
            } else if (gameMode == 120) {
                if (!showHints) renderer.scrollTo(scrollOffset - 42, posY);
                else renderer.centerOn(scrollOffset - 42, posY);
                showHints = false;
            } else if (gameMode == 119 || gameMode == 116) {
                if (!showHints) renderer.scrollTo(scrollOffset -  50, posY);
                else renderer.centerOn(scrollOffset -  50, posY);
                showHints = false;
            }
        }
       
        try {
            if (dirty == 0) {
                  try {
                    level.drawBack(g);
                } catch (Exception e) { System.out.println("drawObs "+e); }
            } else {
                if(gameMode == 118) {
                    renderer.addCommand(990, 97 + checkpoint, 118, 1, 0);
                }
            }
            if(gameMode == 117) {
                renderer.addCommand(535, 76, 108, 1, 0);
                renderer.addCommand(605, 108, 108, 1, 0);
            } else if(gameMode == 116) {
                renderer.addCommand(218, 126, 108, 1, 0);
            }
             
            try {
                if(freezePlayer == 0) player.update();
            } catch (Exception e) { System.out.println("drawBuffy "+e); }
           
        } catch (Exception e) { System.out.println("xxxxxxxxxxxxx EXP "+e); }
       
        try {
            if (this.dirty == 0) level.drawFront(g);
        } catch (Exception e) { System.out.println("drawFrontObstacles "+e); }
       
        // Shifts the origin to the renderer's origin whatever translation is already set.
        g.translate(this.renderer.originX - g.getTranslateX(), this.renderer.originY - g.getTranslateY());
       
        int drawStep = 0;
        try {
            if (this.dirty == 0) { renderer.paint2(g, 0, 0);  drawStep = 2; }
        } catch (Exception e) { System.out.println("drawstar "+e+"  " + drawStep); }
       
        // Resets the translation to zero so later HUD drawing uses screen coordinates.
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());

        // frameIndex saturates at 10.
        if (frameIndex < 10) {
            frameIndex++;
        }
    }
   
    public void paintObstacles(Graphics g) {

        // The byte counter limits this to 127 objects. Only objects within 200 px of posX are
        // drawn.
        for (byte i = 0; i < level.objects.length; i++) {
            if (level.objects[i][1] < posX + 200 && level.objects[i][1] > posX - 200) {
                if (level.objects[i][0] == 4) {
                    // objects[i][6] / 10 - 1 gives the count slot, e.g. 30 maps to slot 2.
                    if (level.collectCounts[stage - 1][(level.objects[i][6] / 10) - 1] > 0) {
                        short d = level.objects[i][5];
                        renderer.drawSlots(g, level.objects[i][1], level.objects[i][2], d / 8);
                    }
                }
            }
        }
           
        for (byte i = 0; i < level.hazards.length; i++) {
            if (level.hazards[i][0] == 60) {
            if(player.state == 27 || player.state == 41) {
                    byte d = (byte)level.hazards[i][2];
                    if (player.state == 27)
                        renderer.drawSparkles(g, player.offsetX, player.offsetY);
                    else if (player.state == 41) {
                        renderer.drawSlotsAt(g, player.offsetX, player.offsetY, d / 8, 45);
                        renderer.drawSlotsAt(g, player.offsetX, player.offsetY - 30, d / 8, 45);
                    }
                }
            }
        }
       
        if (stage > 2) {
            for (byte i = 0; i < level.stageObjects[stage].length; i++) {
                // Stage entries are 1-based indices into objects, and -1 marks an empty slot.
                if (level.stageObjects[stage][i] != -1) {
                   
                    if (level.objects[level.stageObjects[stage][i] - 1][3] == 1) {

                        short currentY;
                        short currentX = (short) level.objects[((level.stageObjects[stage][i]) - 1)][1];
                    currentY = (short) level.objects[((level.stageObjects[stage][i]) - 1)][2];
                       
                        short doorWidth = (short) 32;
                        short type = (short) level.objects[((level.stageObjects[stage][i]) - 1)][4];
                       
                        if (currentX < posX + 200 && currentX > posX - 200) {
                        // Clips to one 32x72 door frame. The sheet is shifted left by type * 32 to
                        // select the frame.
                        g.setClip(-this.renderer.cameraX + currentX, -this.renderer.cameraY + currentY, doorWidth, 72);
                        g.drawImage(doorImage, -this.renderer.cameraX + currentX - (type * 32), -this.renderer.cameraY + currentY, 20);
                        // Restores the full 176x208 screen clip.
                        g.setClip(0, 0, 176, 208);
                        }
                       
                    }
                }
            }
        }
    }
   
    public void drawHud(Graphics g) {
   
        // errorCode records how far HUD drawing got, from 0 to 4, one step per section.
        errorCode = 0;
        if(gameMode == 11 && this.player.state != 27) updateDialog(g);

        g.setColor(43, 43, 43);
        g.fillRect(0, 168, 176, 40);
        g.drawImage(hudImage, 0, 162, 20);
       
        g.setColor(0xFF0000);
        if(player.health != 5) {
            // One 4 px pip per 10 health, 5 px apart: health 30 draws pips at x 20, 25 and 30.
            for(byte index = 0; index < player.health / 10; index++)
                g.fillRect(20 + index * 5, 196, 4, 4);
        } else {
            g.fillRect(20, 201, 4, 4);
        }

        errorCode = 1;

        if(gameMode == 11){
           
            for(byte index = 1; index < 5; index++) {
            int startX = 0;
            int startY = 0;
            int lineColor = 0;
           
                if (bonus + 1 == 1) {
                    startX = 118;
                    startY = 177;
                    lineColor = 0xFF6D04;
                } else if (bonus + 1 == 2) {
                    startX = 115;
                    startY = 183;
                    lineColor = 0x0160F0;
                } else if (bonus + 1 == 3) {
                    startX = 114;
                    startY = 189;
                    lineColor = 0xF5FE03;
                } else if (bonus + 1 == 4) {
                    startX = 116;
                    startY = 195;
                    lineColor = 0x006B03;
                }
           
            g.setColor(lineColor);
            g.fillRect(startX, startY, 6, 2);
               
                g.setClip(132, 182, 24, 18);
                g.drawImage(bannerImage2, 132 - (bonus * 24), 180, 20);
                g.setClip(0, 0, 176, 208);
               
                if(dirOffsets[bonus] > 0) {
                    // Single-digit values go at x 163 and two-digit values at x 156, which keeps
                    // them right-aligned.
                    drawText(g, dirOffsets[bonus] + "", dirOffsets[bonus] <= 9 ? 163 : 156, 185, 20);
                }
                               
                // Blink counter: the overlay shows on every fifth count until the counter reaches
                // 100, after which it is never redrawn.
                if(jumping < 100) {
                    if(jumping % 5 == 0) {
                        g.setClip(131, 177, 24, 24);
                        g.drawImage(bannerImage2, 11, 177, 20);
                        g.setClip(0, 0, 176, 208);
                    }
                    jumping++;
                }
            }

            errorCode = 2;
            for(byte index = 0; index < level.collectCounts[stage - 1].length; index++) {
                // Negative counts mark collected items. Only the one whose magnitude is 5 has a
                // banner frame, 24 px wide at offset (d - 1) * 24.
                if(level.collectCounts[stage - 1][index] < 0) {
                    try {
                        byte d = (byte)Math.abs(level.collectCounts[stage - 1][index]);
                        int nameOffsetX = 0;
                        int nameOffsetY = 0;

                        if ((d - 1) == 4) {
                            nameOffsetX = 13;
                            nameOffsetY = 167;

                            g.setClip(nameOffsetX, nameOffsetY, 24, 15);
                            g.drawImage(bannerImage2, nameOffsetX - (((d - 1) * 24)), nameOffsetY, 20);
                            g.setClip(0, 0, 176, 208);
                        }
                    } catch (Exception e) {
                    }
                 }
            }
           
            errorCode = 3;
            g.setClip(41, 174, 13, 14);
            g.drawImage(iconImage, 41, 174, 20);
            g.setClip(0, 0, 176, 208);
           
            for(byte index = 0; index < level.flags.length; index++) {
                 if(level.flags[index] == 1) {
                      g.setClip(41, 174, 15, 14);
                    // The icon strip uses 15 px frames, and flag index n draws frame n + 1.
                    g.drawImage(iconImage, 41 - ((index + 1) * 15), 174, 20);
                    g.setClip(0, 0, 176, 208);
                   
                    // Same blink scheme as jumping, counted with hitCount.
                    if(hitCount < 100) {
                        if(hitCount % 5 == 0) {
                            g.setClip(41, 174, 15, 14);
                            g.drawImage(iconImage, -34, 174, 20);
                            g.setClip(0, 0, 176, 208);
                        }
                        hitCount++;
                    }
                   
                    }
                }
           
            errorCode = 4;
        }
       
    }
}

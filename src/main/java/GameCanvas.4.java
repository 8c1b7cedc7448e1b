import javax.microedition.lcdui.Canvas;

/**
 * Canvas that runs the player's per-tick movement and state machine. Most game state is static, so
 * it is shared by every instance and keeps its value when a new canvas is created.
 */
public class GameCanvas extends Canvas implements Runnable {
   public GameMIDlet midlet;
   public short screenWidth;
   public short screenHeight;
   public byte blinkState;
   public short nextState;

   public static byte stage = 1;
   public TileRenderer level;
   public static short scrollX;
   public static short scrollY;
   public static short offsetX;
   public static short offsetY;
   public static short attackOffsetX;
   public static short attackOffsetY;
   public static short attackSize;

   public static byte projDir;
   public static byte attackActive;
   public static byte facing;
   public static byte savedFacing;
   public static byte speed = 4;
   public static byte frameTick;
   public static byte hitFlag;
   public static byte facingDirection;
   public static byte comboIndex;
   public static byte drawOrder;
   public static byte dialogTimer;
   public static byte bombCount;
   public static byte blinkPhase;
   public static byte blinkTimer;
   public static byte flagIndex;
   public static byte fade;

   public static long startTime2 = 0L;
   public static long currentTime = 0L;

   public static int health;

   public static byte comboCount;
   public static int bestTime = 0;

   public short scroll;
   public static short action;
   public static short animFrame;
   public static short attackMode;
   public static short damaged;
   public static byte playerState;

   public static byte keyHeld;
   public static int keyCode;
   public static byte health2 = 100;
   public static byte difficulty = 1;

   public short savedX;
   public short savedY;
   public MusicPlayer sound;
   public static byte soundOn = 1;

   public static byte continueAvail = 0;
   public byte frame;
   public static String[] messages;
   public static byte mapMode = 0;
   public static byte chargeActive;

   public short[][] cellGrid;
   public byte[] ammo;
   public static boolean gameOver;
   public static boolean collided;
	
   public static byte chargeFlag = 0;
   public static byte[] collectedFlags;

   /**
    * Advances the player by one tick. The world position is always offset plus scroll on each
    * axis. Moving offset and scroll by equal and opposite amounts pans the camera without moving
    * the player in the world. facing is 0 when the player moves toward larger scrollX and 4 toward
    * smaller, and every tileAt probe mirrors its x offset by it.
    */
   public void updateGame() {
      // While chargeActive is 1 the whole tick is skipped, so no state, camera or blink change
      // happens.
      if(chargeActive == 1) {
         return;
      }
      // Clears a pending game-over fall once the player is no longer in state 2.
      if(gameOver && playerState != 2 && attackMode == 3) {
         attackMode = 0;
         playerState = 0;
         animFrame = 0;
         gameOver = false;
      }

      // Only 0 and 4 are valid facings; any other value is replaced by the last saved one.
      if(facing != 0 && facing != 4) {
         facing = savedFacing;
      }

      // After a blink starts, blinkPhase toggles on each of the next 10 ticks, then stays 0 until
      // blinkTimer is reset.
      if(blinkTimer >= 10) {
    	  blinkPhase = 0;
      }
      else {
    	  blinkPhase = (byte) (1 - blinkPhase);
    	  ++blinkTimer;
      }

      // Standing on tile codes 468 to 479 pushes the player 2 pixels per tick against the facing
      // direction.
      if(tileAt((byte)0, (byte)0) >= 468 && tileAt((byte)0, (byte)0) < 480) {
         scrollX += (short)(facing == 0? -2 : 2);
      }

      // Pans the camera down by speed / 2 per tick (2 with speed 4) while the world y stays fixed.
      // It stops at two thirds of the screen height less 20, e.g. 320 - 106 - 20 = 194 for a
      // height of 320.
      if(offsetY <= screenHeight - screenHeight / 3 - 20 && !gameOver && playerState != 25 && playerState != 28 && difficulty != 1) {
         offsetY += speed / 2;
         scrollY -= speed / 2;
      }

      // attackMode 1 and 2 pan the camera by speed per tick until the player sits at two thirds or
      // one third of the width. With width 240 those limits are 160 and 80.
      if(attackMode == 1 && level.scrollX > 0 && scrollX > 0) {
         scrollX -= speed;
         offsetX += speed;
         if(offsetX > screenWidth *2 / 3) {
            attackMode = 0;
         }
      } else if(attackMode == 2) {
         scrollX += speed;
         offsetX -= speed;
         if(offsetX < screenWidth / 3) {
            attackMode = 0;
         }
      } else if(attackMode == 3) {
         // Only falling (attackMode 3) can be cancelled by game over, unless keyCode is 1.
         if(gameOver && keyCode != 1) {
            playerState = 0;
            animFrame = 0;
            attackMode = 0;
         } else {
            if(tileAt((byte)0, (byte)16) < 468) {
               // Falls speed * 3 / 2 pixels per tick, 6 with speed 4, while the tile 16 below is
               // under 468.
               scrollY += (short)(speed * 3 / 2);
            }

            if(tileAt((byte)0, (byte)16) < 468 && tileAt((byte)0, (byte)16) != 505 && damaged == 0) {
               if(playerState != 3) {
                  keyHeld = 0;
                  keyCode = 0;
               }
            } else if(tileAt((byte)0, (byte)0) == 505 && playerState != 2 && playerState != 0) {
               playerState = 24;
               animFrame = 0;
               keyHeld = 0;
               attackMode = 0;
               scroll = 0;

               // If this throws, scroll keeps 0 and the snap below lands on the first map cell.
               try {
                  // Cell index is (world y / 8) * mapWidth + world x / 8. For example, y 100, x 50
                  // and mapWidth 128 give 12 * 128 + 6 = 1542.
                  scroll = (short)((offsetY + scrollY) / 8 * level.mapWidth + (offsetX + scrollX) / 8);
               } catch (Exception e) {
                  ;
               }

               // Snaps the world x to the left edge of that cell: 1542 % 128 * 8 = 48, so scrollX
               // becomes 48 - offsetX.
               scrollX = (short)(scroll % level.mapWidth * 8 - offsetX);
               scrollY = (short)(scroll / level.mapWidth * 8 - offsetY);
               // Snaps the world y down to a multiple of 16, then 4 above it. For example, a world
               // y of 37 becomes 32 - 4 = 28.
               scrollY = (short)((scrollY + offsetY) / 16 * 16 - offsetY - 4);
               scrollY += (short)(facing == 0?0:8);
            } else if(tileAt((byte)0, (byte)16) >= 468 && tileAt((byte)0, (byte)16) < 480 && playerState != 24) {
               damaged =1;
            }

            animFrame = 1;
            // Landing on a tile of 480 or more (other than 505 and 506), or on 434, ends the fall.
            // frameTick counts fall ticks: a fall of 7 or more ticks costs 10 health2 and knocks
            // the player back 8 pixels.
            if((tileAt((byte)0, (byte)16) >= 480 && tileAt((byte)0, (byte)16) != 505 && tileAt((byte)0, (byte)16) != 506 || tileAt((byte)0, (byte)16) == 434)) {
               attackMode = 0;
               if(frameTick >= 7) {
                  health2 -= (byte)10;
                  scrollX += (short)(facing == 0?8:-8);
                  playerState = 29;
               } else {
                  playerState = 19;
               }

               keyHeld = 0;
               animFrame = 0;
            } else {
               // Collision is resolved only from the fourth fall tick on.
               if(frameTick >= 3) {
                  resolveTileCollision();
               }

               ++frameTick;
            }
         }
      } else if(attackMode == 4) {
         if(offsetY <= screenHeight - screenHeight / 3 - 10) {
            offsetY += speed / 2;
            scrollY -= speed / 2;
         }

         if(offsetX <= screenWidth / 2 - speed / 2 - 2) {
            scrollX -= speed / 2;
            offsetX += speed / 2;
         } else if(offsetX >= screenWidth / 2 - speed / 2 + 2) {
            scrollX += speed / 2;
            offsetX -= speed / 2;
         }
      } else if((playerState == 3 || playerState == 24 || playerState == 25 || gameOver) && (offsetX < screenWidth / 2 - speed / 2 || offsetX > screenWidth / 2 + speed / 2)) {
         if(offsetX <= screenWidth / 2 - speed / 2) {
            scrollX -= (short)(speed / 2);
            offsetX += speed / 2;
         } else {
            scrollX += (short)(speed / 2);
            offsetX -= speed / 2;
         }
      }

      // Any exception from here on, including an out-of-range tileSequences lookup, silently ends
      // the tick with the changes made so far.
      try {
         if((tileAt((byte)0, (byte)16) == 508 || tileAt((byte)0, (byte)16) == 507 || tileAt((byte)0, (byte)8) == 508 || tileAt((byte)0, (byte)8) == 507 || tileAt((byte)0, (byte)0) == 507) && playerState != 18) {
            attackMode = 0;
            playerState = 18;
            animFrame = 0;
         }

         try {
            // Exit tiles only react to num-pad 5 (53) or the key mapped to game action FIRE (8).
            if((tileAt((byte)0, (byte)0) == 295 || tileAt((byte)0, (byte)0) == 340 || tileAt((byte)0, (byte)0) == 296 || tileAt((byte)0, (byte)0) == 326 || tileAt((byte)0, (byte)0) == 403 || tileAt((byte)0, (byte)0) == 147) && (keyCode == 53 || keyCode == this.getKeyCode(8))) {
               // On stage 1 the first exit attempt raises flag 7 and a fade instead of leaving,
               // until collectedFlags[7] is set.
               if(stage == 1 && this.cellGrid[0][4] == 1 && collectedFlags[7] == 0) {
                  flagIndex = 7;
                  fade = 1;
               } else if(stage != 5 && this.cellGrid[0][4] == 0 || stage == 5) {
                  // Stage 5 can only be left when dialogTimer is 4, bombCount is 0 and chargeFlag
                  // is 0. The game is saved before stage is incremented, and the text is cleared
                  // before chapter 2 is loaded.
                  if(stage == 5 && dialogTimer == 4 && bombCount == 0 && chargeFlag == 0) {
                     playerState = 0;
                     animFrame = 0;
                     attackActive = 0;
                     attackOffsetX = 0;
                     attackOffsetY = 0;
                     this.saveGame();
                     ++stage;
                     messages = null;
                     this.loadText(2);
                     nextState = 11;
                     keyHeld = 0;
                  } else if(stage != 5) {
                     playerState = 0;
                     animFrame = 0;
                     attackActive = 0;
                     attackOffsetX = 0;
                     attackOffsetY = 0;
                     currentTime = System.currentTimeMillis();
                     // Time bonus is 500 minus whole seconds since startTime2. For example, 120 s
                     // gives 380; anything past 500 s is clamped to 0 below.
                     health = (short)(int)(500L - (currentTime - startTime2) / 1000L);
                     if(health < 0) {
                        health = 0;
                     }

                     this.updateTimer();

                     try {
                        if(soundOn == 1) {
                           sound.playLevelOver();
                        }
                     } catch (Exception e) {
                        ;
                     }

                     nextState = 55;
                  }
               }
            }
         } catch (Exception e) {
            ;
         }

         // Entering tile 504 snaps the player to its cell and starts state 3. The -16 and -22
         // probes for 81 keep this from triggering under a tile 81.
         if(tileAt((byte)0, (byte)0) == 504 && playerState != 3 && tileAt((byte)0, (byte)0) != 105 && tileAt((byte)0, (byte)-16) != 81 || tileAt((byte)0, (byte)0) == 504 && playerState == 20 && tileAt((byte)0, (byte)0) != 105 && tileAt((byte)0, (byte)-22) != 81) {
            scroll = 0;

            try {
               scroll = (short)((offsetY + scrollY) / 8 * level.mapWidth + (offsetX + scrollX) / 8);
            } catch (Exception e) {
               ;
            }

            scrollY = (short)(scroll / level.mapWidth * 8 - offsetY);
            scrollX = (short)(scroll % level.mapWidth * 8 - offsetX);
            // Centres the sprite in the cell: 5 pixels in when facing 0, 2 when facing 4.
            scrollX += (short)(facing == 0?5:2);
            if(tileAt((byte)0, (byte)0) != 504) {
               scrollX += (short)(playerState == 20 && facing == 0?-8:0);
            }

            playerState = 3;
            animFrame = 0;
            keyHeld = 0;
            attackMode = 0;
            action = (short)tileSequences[playerState][animFrame];
         }

         // Only jumping or falling states (4, 2, 20, 5) catch onto tile 505, and not when tile 465
         // is just above.
         if((tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)-8) == 505 || tileAt((byte)0, (byte)8) == 505) && tileAt((byte)0, (byte)-8) != 465 && (playerState == 4 || playerState == 2 || playerState == 20 || playerState == 5)) {
            playerState = 24;
            animFrame = 0;
            attackMode = 0;
            keyHeld = 0;
            scroll = 0;

            try {
               scroll = (short)((offsetY + scrollY) / 8 * level.mapWidth + (offsetX + scrollX) / 8);
            } catch (Exception e) {
               ;
            }

            scrollX = (short)(scroll % level.mapWidth * 8 - offsetX);
            scrollY = (short)(scroll / level.mapWidth * 8 - offsetY);
            scrollX += facing == 0?(short)8:(short)-2;
         }

         // Shared loop counter for cases 14, 19 and 29.
         byte i;
         if(playerState != 27 && playerState != 28 && playerState != 25 && playerState != 0) {
            // Scans rows 0 and -8 for tile 506. It checks 2 columns ahead when facing 0 (0, 8) and
            // 3 when facing 4 (0, -8, -16); the first hit wins and stops both loops.
            for(byte row = 0; row < 2; ++row) {
               int notFound = 1;
               for(byte step = 0; step < (facing == 0?2:3); ++step) {
                  if(tileAt((byte)((facing == 0?8:-8) * step), (byte)(-row * 8)) == 506) {
                     playerState = 25;
                     hitFlag = 0;
                     // -1 so the first advance in case 25 lands on frame 0.
                     animFrame = -1;
                     keyHeld = 0;
                     keyCode = 0;
                     attackMode = 0;

                     try {
                        if(facing == 0) {
                           scroll = (short)((offsetY + scrollY + -8 * row) / 8 * level.mapWidth + (offsetX + scrollX + step * 8) / 8);
                        } else {
                           scroll = (short)((offsetY + scrollY + -8 * row) / 8 * level.mapWidth + (offsetX + scrollX + step * -8) / 8);
                        }
                     } catch (Exception e) {
                        ;
                     }

                     scrollX = (short)(scroll % level.mapWidth * 8 - offsetX);
                     // Places the player 18 pixels below the grabbed cell, then nudges it by
                     // facing below.
                     scrollY = (short)(scroll / level.mapWidth * 8 - offsetY + 18);
                     if(facing == 4) {
                        scrollX += 10;
                        scrollY += 2;
                     } else {
                        scrollX -= 3;
                        scrollY += 2;
                     }

                     savedFacing = facing;
                     notFound = 0;
                     break;
                  }
               }

               if(notFound == 0) {
                  break;
               }
            }
         }

         // Starts a fall from ground states when nothing of 480 or more is 16 pixels below. Tile
         // 434 does not cause the fall while blinkState is 1.
         if((playerState == 0 || playerState == 1 || playerState == 14 || playerState == 7 || playerState == 6) && tileAt((byte)0, (byte)16) < 480 || playerState == 21 && tileAt((byte)(facing == 0?8:-8), (byte)-16) < 480 && tileAt((byte)(facing == 0?8:-8), (byte)-16) != 35) {
            if((tileAt((byte)0, (byte)16) == 434 || tileAt((byte)(facing == 0?8:-8), (byte)16) == 434) && blinkState == 1) {
               ;
            } else if(playerState != 26 && !gameOver) {
               attackMode = 3;
               frameTick = 0;
               playerState = 2;
               animFrame = 1;
            }
         }

         // Tiles 468 to 479 beside or just under the front stop walking; jumping states drop
         // straight into a fall instead.
         if(playerState != 21 && playerState != 22 && playerState != 23 && playerState != 18 && playerState != 24 && playerState != 26 && ((tileAt((byte)(facing == 0?8:-8), (byte)-8) >= 468 && tileAt((byte)(facing == 0?8:-8), (byte)-8) < 480 || tileAt((byte)(facing == 0?8:-8), (byte)-16) >= 468 && tileAt((byte)(facing == 0?8:-8), (byte)-16) < 480) && playerState != 14 && playerState != 7 || tileAt((byte)(facing == 0?8:-8), (byte)8) >= 468 && tileAt((byte)(facing == 0?8:-8), (byte)8) < 480)) {
            if(playerState != 4 && playerState != 5 && playerState != 20) {
               if(playerState == 7) {
                  playerState = 14;
               } else if(playerState != 3 && playerState != 24 && playerState != 18 && tileAt((byte)0, (byte)16) >= 480 || tileAt((byte)0, (byte)16) == 434) {
                  playerState = 0;
               }
            } else {
               attackMode = 3;
               damaged = 0;
               frameTick = 0;
               playerState = 2;
               animFrame = 1;
            }

            animFrame = 1;
            keyHeld = 0;
         }

         // Every case must leave animFrame inside tileSequences[playerState], because action is
         // read from it after the switch. Advances written with ": 0" wrap and loop; those with ":
         // animFrame" clamp on the last frame.
         switch(playerState) {
         case 0:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);

            try {
               scroll = (short)((offsetY + scrollY + 16) / 8 * level.mapWidth + (offsetX + scrollX) / 8);
            } catch (Exception e) {
               ;
            }

            scrollY = (short)(scroll / level.mapWidth * 8 - offsetY - 14);
            break;
         case 1:
            // Keys are matched three ways: device code, num-pad digit (52 is 4, 54 is 6, 50 is 2,
            // 56 is 8), and the key mapped to game action LEFT (2), RIGHT (5), UP (1) or DOWN (6).
            if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
               if(keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
                  break;
               }

               if(collided) {
                  return;
               }

               // Turning only flips facing and starts a camera pan; the step happens on a later
               // tick.
               if(facing != 0) {
                  facing = 0;
                  attackMode = 2;
                  break;
               }

               // A gap ahead (under 480) ends the walk, unless it is tile 434 with a 503 further
               // ahead.
               if(tileAt((byte)8, (byte)18) < 480 && (tileAt((byte)8, (byte)18) != 434 || tileAt((byte)12, (byte)0) == 503)) {
                  playerState = 0;
                  animFrame = 0;
                  break;
               }

               animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
               // Holding the key through a full cycle moves to state 6; releasing it stops on an
               // even frame.
               if(keyHeld == 1 && animFrame == 0) {
                  playerState = 6;
               } else if(keyHeld == 0 && animFrame % 2 == 0) {
                  playerState = 0;
               }

               scrollX = (short)(scrollX + speed);
               break;
            }

            if(collided) {
               return;
            }

            if(facing != 4) {
               facing = 4;
               attackMode = 1;
               break;
            }

            if(tileAt((byte)-8, (byte)18) < 480 && (tileAt((byte)-8, (byte)18) != 434 || tileAt((byte)12, (byte)0) == 503)) {
               playerState = 0;
               animFrame = 0;
               break;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            if(keyHeld == 1 && animFrame == 0) {
               playerState = 6;
            } else if(keyHeld == 0 && animFrame % 2 == 0) {
               playerState = 0;
            }

            scrollX = (short)(scrollX - speed);
            break;
         case 2:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            break;
         case 3:
            try {
               // Ladder states sleep in the game thread to slow their animation.
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            // UP with keyHeld climbs, DOWN with keyHeld descends, and LEFT or RIGHT with keyHeld
            // jumps off sideways into state 20.
            if(keyCode != -1 && keyCode != 50 && keyCode != this.getKeyCode(1) || keyHeld != 1) {
               if(keyCode != -6 && keyCode != 56 && keyCode != this.getKeyCode(6) || keyHeld != 1) {
                  if((keyCode == -2 || keyCode == 52 || keyCode == this.getKeyCode(2) || keyCode == -5 || keyCode == 54 || keyCode == this.getKeyCode(5)) && keyHeld == 1) {
                     playerState = 20;
                     if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
                        facing = 0;
                     } else {
                        facing = 4;
                     }

                     scrollX = (short)(scrollX + (facing == 0?8:-8));
                     animFrame = 0;
                  }
                  break;
               }

               // climbing down while the ladder continues below
               if(tileAt((byte)0, (byte)(speed * 3)) == 504) {
                  if(keyHeld == 1) {
                     // Climb frames cycle 0 to 5, and only frames 1 and 4 move by speed * 2. That
                     // is 16 pixels per six ticks with speed 4.
                     if(animFrame == 0) {
                        animFrame = 1;
                     } else if(animFrame == 1) {
                        animFrame = 2;
                     } else if(animFrame == 2) {
                        animFrame = 3;
                     } else if(animFrame == 3) {
                        animFrame = 4;
                     } else if(animFrame == 4) {
                        animFrame = 5;
                     } else if(animFrame == 5) {
                        animFrame = 0;
                     }

                     if(animFrame == 1 || animFrame == 4) {
                        scrollY += (short)(speed * 2);
                     }
                  }
                  break;
               }

               // No ladder below any more: shifts 8 pixels and starts a fall.
               scrollX = (short)(scrollX + 8);
               attackMode = 3;
               damaged = 0;
               frameTick = 0;
               playerState = 2;
               animFrame = 1;
               break;
            }

            // Climbing up stops (keyHeld cleared) once the tile speed * 3 above is no longer 504.
            if(tileAt((byte)0, (byte)0) == 504 && tileAt((byte)0, (byte)-22) != 81) {
               if(tileAt((byte)0, (byte)(-speed * 3)) == 504) {
                  if(animFrame == 0) {
                     animFrame = 1;
                  } else if(animFrame == 1) {
                     animFrame = 2;
                  } else if(animFrame == 2) {
                     animFrame = 3;
                  } else if(animFrame == 3) {
                     animFrame = 4;
                  } else if(animFrame == 4) {
                     animFrame = 5;
                  } else if(animFrame == 5) {
                     animFrame = 0;
                  }

                  if(animFrame == 1 || animFrame == 4) {
                     scrollY -= (short)(speed * 2);
                  }
                  break;
               } else {
                  keyHeld = 0;
                  break;
               }
            } else {
               if(tileAt((byte)0, (byte)-22) == 81 && animFrame != 0) {
                  animFrame = 0;
                  scrollY -= 2;
               }
               break;
            }
         case 4:
            if(collided) {
               return;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            // Jump arc: rises speed / 2 per tick for the first half of the sequence and falls
            // speed per tick after.
            scrollY += (short)(animFrame <= tileSequences[playerState].length / 2?-speed / 2:speed);
            // Past scrollX 860 the map stops scrolling and the player's screen offset moves
            // instead.
            if(scrollX < 860) {
               scrollX += (short)(facing == 0?speed + 1:-speed);
            } else {
               offsetX += facing == 0?speed:-speed;
            }

            if((tileAt((byte)0, (byte)16) < 480 || tileAt((byte)0, (byte)16) >= 504) && tileAt((byte)0, (byte)16) != 434) {
               if(tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)8) == 505 || tileAt((byte)0, (byte)-8) == 505) {
                  if(tileAt((byte)0, (byte)-8) != 465 && tileAt((byte)0, (byte)-8) != 468 && tileAt((byte)0, (byte)-8) != 474 && tileAt((byte)-8, (byte)0) != 470) {
                     playerState = 24;
                     animFrame = 0;
                     scroll = 0;

                     try {
                        scroll = (short)((offsetY + scrollY) / 8 * 128 + (offsetX + scrollX) / 8);
                     } catch (Exception e) {
                        ;
                     }

                     scrollX = (short)(scroll % 128 * 8 - offsetX);
                     scrollY = (short)((scrollY + offsetY) / 16 * 16 - offsetY - 4);
                     scrollY += 16;
                     scrollX += (short)(facing == 0?8:0);
                     keyHeld = 0;
                     break;
                  }
               }

               // Hitting a wall ahead lands in state 19 when the space above is free. Otherwise
               // the player is lifted 4 pixels and moved 8 forward into state 14.
               if(tileAt((byte)(facing == 0?8:-8), (byte)16) >= 480 && tileAt((byte)(facing == 0?8:-8), (byte)16) < 504 || tileAt((byte)(facing == 0?8:-8), (byte)16) == 434) {
                  if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468) {
                     playerState = 19;
                     keyHeld = 0;
                  } else {
                     offsetY -= 4;
                     offsetX += facing == 0?8:-8;
                     playerState = 14;
                  }

                  animFrame = 0;
                  break;
               }

               if(animFrame == tileSequences[playerState].length - 1) {
                  attackMode = 3;
                  damaged = 0;
                  frameTick = 0;
                  playerState = 2;
                  keyHeld = 0;
                  animFrame = 0;
                  break;
               }

               resolveTileCollision();
               break;
            }

            if(facing == 4 && offsetX < screenWidth *2 / 3) {
               attackMode = 1;
            } else if(facing == 0 && offsetX > screenWidth / 3) {
               attackMode = 2;
            }

            if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468) {
               playerState = 19;
               keyHeld = 0;
            } else {
               animFrame = 0;
               playerState = 14;
               offsetY -= 4;
               offsetX += facing == 0?8:-8;
            }

            animFrame = 0;
            break;
         case 5:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame <= tileSequences[playerState].length / 2) {
               scrollY -= (short)speed;
            } else {
               scrollY += (short)speed;
            }

            // Facing left, frame 4 moves the sprite 8 pixels back to line up the turned frames.
            if(animFrame == 4 && savedFacing == 4) {
               facing = 4;
               scrollX -= 8;
            } else {
               facing = savedFacing;
            }

            scrollX += facing == 0?speed:-speed;
            if(tileAt((byte)0, (byte)16) < 480 || tileAt((byte)0, (byte)16) == 505 || tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)8) == 505 || tileAt((byte)0, (byte)-8) == 505) {
               resolveTileCollision();
               break;
            }

            if(facing == 4 && offsetX < screenWidth *2 / 3) {
               attackMode = 1;
            } else if(facing == 0 && offsetX > screenWidth / 3) {
               attackMode = 2;
            }

            playerState = 19;
            keyHeld = 0;
            animFrame = 0;
            break;
         case 6:
            // Num-pad 1, 3, 7 and 9 (codes 49, 51, 55, 57) leave the levelData entries unchanged.
            if(keyCode != 49 && keyCode != 51 && keyCode != 55 && keyCode != 57) {
               if(facing == 0) {
                  levelData[46][0] = 11;
                  levelData[47][0] = 11;
                  levelData[48][0] = 11;
                  levelData[49][0] = 11;
               } else if(facing == 4) {
                  levelData[46][0] = 26;
                  levelData[47][0] = 26;
                  levelData[48][0] = 26;
                  levelData[49][0] = 26;
               }

               if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
                  if(keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
                     if(keyCode == -1 || keyCode == 50 || keyCode == this.getKeyCode(1)) {
                        // Upward input only starts the jump (state 5) when the tile 24 above is
                        // free or is 504.
                        if(tileAt((byte)0, (byte)-24) >= 468 && tileAt((byte)0, (byte)-24) != 504) {
                           playerState = 0;
                           animFrame = 0;
                        } else {
                           playerState = 5;
                           savedFacing = facing;
                           animFrame = 0;
                        }
                     }
                     break;
                  }

                  if(collided) {
                     return;
                  }

                  if(facing != 0) {
                     facing = 0;
                     attackMode = 2;
                     break;
                  }

                  if(tileAt((byte)8, (byte)18) < 480 && tileAt((byte)8, (byte)18) != 434 || tileAt((byte)12, (byte)0) == 503) {
                     if(tileAt((byte)8, (byte)18) == 434 && (tileAt((byte)8, (byte)18) != 434 || blinkState != 0)) {
                        break;
                     }

                     scrollX = (short)(scrollX + 8);
                     attackMode = 3;
                     damaged = 0;
                     frameTick = 0;
                     playerState = 2;
                     animFrame = 1;
                     break;
                  }

                  animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
                  if(keyHeld == 0 && (animFrame == 0 || animFrame == tileSequences[playerState].length - 1)) {
                     playerState = 0;
                  }

                  // Moves 1.5 * speed while the map can still scroll (level.scrollX below 896).
                  // The offset grows by 5 less, so the player creeps only 1 pixel per tick across
                  // the screen.
                  if(level.scrollX < 896 && offsetX >= screenWidth / 3) {
                     scrollX = (short)(scrollX + speed * 3 / 2);
                     offsetX += speed * 3 / 2 - 5;
                  } else if(level.scrollX > 0 && offsetX > screenWidth / 3 && offsetX < screenWidth *2 / 3) {
                     attackMode = 2;
                  } else {
                     offsetX += speed * 3 / 2;
                  }
                  break;
               }

               if(collided) {
                  return;
               }

               if(facing != 4) {
                  facing = 4;
                  attackMode = 1;
                  break;
               }

               if(tileAt((byte)-8, (byte)18) < 480 && tileAt((byte)-8, (byte)18) != 434) {
                  if(tileAt((byte)-8, (byte)18) == 434 && (tileAt((byte)-8, (byte)18) != 434 || blinkState != 0)) {
                     break;
                  }

                  scrollX -= 8;
                  attackMode = 3;
                  damaged = 0;
                  frameTick = 0;
                  playerState = 2;
                  animFrame = 0;
                  break;
               }

               animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
               if(keyHeld == 0 && (animFrame == 0 || animFrame == tileSequences[playerState].length - 1)) {
                  playerState = 0;
               }

               if(level.scrollX > 0 && offsetX <= screenWidth *2 / 3) {
                  scrollX = (short)(scrollX - speed * 3 / 2);
               } else if(level.scrollX > 0 && offsetX > screenWidth / 3 && offsetX < screenWidth *2 / 3) {
                  attackMode = 1;
               } else if(attackMode != 1 || level.scrollX == 0) {
                  offsetX -= speed * 3 / 2;
               }
               break;
            }

            return;
         case 7:
            if(keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
               if(keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
                  break;
               }

               if(facing != 0) {
                  facing = 0;
                  attackMode = 2;
                  break;
               }

               if(tileAt((byte)8, (byte)18) < 480 && tileAt((byte)8, (byte)18) != 434) {
                  if(tileAt((byte)8, (byte)18) == 434 && (tileAt((byte)8, (byte)18) != 434 || blinkState != 0)) {
                     break;
                  }

                  scrollX = (short)(scrollX + 8);
                  attackMode = 3;
                  damaged = 0;
                  frameTick = 0;
                  playerState = 2;
                  animFrame = 0;
                  break;
               }

               animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
               if(keyHeld == 0 && (animFrame == 0 || animFrame == tileSequences[playerState].length - 1)) {
                  playerState = 14;
               }

               scrollX = (short)(scrollX + speed);
               break;
            }

            if(facing != 4) {
               facing = 4;
               attackMode = 1;
               break;
            }

            if(tileAt((byte)-8, (byte)18) < 480 && tileAt((byte)-8, (byte)18) != 434) {
               if(tileAt((byte)-8, (byte)18) == 434 && (tileAt((byte)-8, (byte)18) != 434 || blinkState != 0)) {
                  break;
               }

               scrollX = (short)(scrollX - 8);
               attackMode = 3;
               damaged = 0;
               frameTick = 0;
               playerState = 2;
               animFrame = 1;
               break;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            if(keyHeld == 0 && (animFrame == 0 || animFrame == tileSequences[playerState].length - 1)) {
               playerState = 14;
            }

            scrollX = (short)(scrollX - speed);
            break;
         case 9:
            if((keyCode == -2 || keyCode == -5 || keyCode == 52 || keyCode == this.getKeyCode(2) || keyCode == 54 || keyCode == this.getKeyCode(5)) && keyHeld == 1) {
               animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            }
            break;
         case 10:
            if(facing == 0) {
               levelData[11][0] = 8;
               levelData[12][0] = 13;
               levelData[13][0] = 13;
               levelData[24][0] = 8;
               levelData[25][0] = 16;
               levelData[26][0] = 8;
            } else if(facing == 4) {
               levelData[11][0] = 24;
               levelData[12][0] = 31;
               levelData[13][0] = 28;
               levelData[24][0] = 23;
               levelData[25][0] = 29;
               levelData[26][0] = 32;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            // The combo can end on the last frame, or early at frames 4, 5, 10 or 11 if the key
            // was released. comboIndex cycles 0 to 3.
            if(animFrame == tileSequences[playerState].length - 1 && keyHeld == 0 || (animFrame == 4 || animFrame == 5) && keyHeld == 0 || (animFrame == 10 || animFrame == 11) && keyHeld == 0) {
               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
               comboIndex = (byte)(comboIndex < 3?comboIndex + 1:0);
            }
            break;
         case 11:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            // The projectile is spawned on the second-to-last frame. Because the frame clamps on
            // the last one, this happens once per use and consumes one ammo[0]; empty ammo picks
            // the next weapon.
            if(animFrame == tileSequences[playerState].length - 2) {
               attackOffsetX = (short)(facing == 0?8:-8);
               attackOffsetY = (short)(scrollY + offsetY - 1);
               attackSize = 107;
               projDir = facing;

               ammo[0]--;
               if(ammo[0] <= 0) {
                  nextWeapon();
               }

               attackActive = 1;
            }

            if(animFrame == tileSequences[playerState].length - 1 && keyHeld == 0) {
               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
            break;
         case 12:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == tileSequences[playerState].length - 2) {
               attackOffsetX = (short)(facing == 0?4:-4);
               attackOffsetY = (short)(scrollY + offsetY - 3);
               attackSize = 105;
               projDir = facing;

               ammo[1]--;

               if(ammo[1] <= 0) {
                  nextWeapon();
               }

               attackActive = 1;
            } else if(animFrame == tileSequences[playerState].length - 1 && keyHeld == 0) {
               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
            break;
         case 13:
            action = (short)tileSequences[playerState][animFrame];
            if(animFrame < tileSequences[playerState].length - 1) {
               ++animFrame;
            } else {
               animFrame = 0;
               playerState = 0;
            }
            break;
         case 14:
        	// State 14 holds on frame 0 and only acts on DOWN.
        	animFrame = 0;
            if(keyHeld == 0 && playerState == 26) {
               return;
            }

            if((keyCode != -6 && keyCode != 56 || keyHeld != 1) && keyCode != this.getKeyCode(6)) {
               break;
            }

            // Checks the cell under the player and the next one (i 0 and 1). It needs the column
            // beside to be open for 24 pixels downward.
            for(i = 0; i < 2; ++i) {
               // ladder top on the right side
               if((tileAt((byte)(i * 8), (byte)18) == 484 || tileAt((byte)(i * 8), (byte)18) == 495) && tileAt((byte)((i + 1) * 8), (byte)26) < 468 && tileAt((byte)((i + 1) * 8), (byte)34) < 468 && tileAt((byte)((i + 1) * 8), (byte)42) < 468 && (tileAt((byte)((i + 1) * 8), (byte)18) != 434 || blinkState != 1)) {
                  if(facing == 0) {
                     facing = 4;
                  }

                  short cell = 0;

                  try {
                     // Target cell is 34 pixels below the player (18 + 16) in the probed column.
                     cell = (short)((offsetY + scrollY + 18 + 16) / 8 * level.mapWidth + (offsetX + scrollX + i * 8) / 8);
                  } catch (Exception e) {
                     ;
                  }

                  scrollX = (short)(cell % level.mapWidth * 8 - offsetX + 2);
                  scrollY = (short)(cell / level.mapWidth * 8 - offsetY - 10);
                  playerState = 26;
                  animFrame = 0;
                  break;
               }

               // ladder top on the left side
               if((tileAt((byte)(-i * 8), (byte)18) == 482 || tileAt((byte)(-i * 8), (byte)18) == 487 || tileAt((byte)(-i * 8), (byte)18) == 501) && tileAt((byte)(-(i + 1) * 8), (byte)26) < 468 && tileAt((byte)(-(i + 1) * 8), (byte)34) < 468 && tileAt((byte)(-(i + 1) * 8), (byte)42) < 468 && (tileAt((byte)(-(i + 1) * 8), (byte)18) != 434 || blinkState != 1)) {
                  if(facing == 4) {
                     facing = 0;
                  }

                  short cell = 0;

                  try {
                     // The extra -1 takes the cell to the left of the probed column.
                     cell = (short)((offsetY + scrollY + 18 + 16) / 8 * level.mapWidth + (offsetX + scrollX - i * 8) / 8 - 1);
                  } catch (Exception e) {
                     ;
                  }

                  scrollX = (short)(cell % level.mapWidth * 8 - offsetX + 10);
                  scrollY = (short)(cell / level.mapWidth * 8 - offsetY - 18);
                  playerState = 26;
                  animFrame = 0;
                  break;
               }
            }
            break;
         case 16:
            if(facing == 0) {
               levelData[19][0] = 21;
               levelData[20][0] = 21;
               levelData[21][0] = 30;
            } else if(facing == 4) {
               levelData[19][0] = 27;
               levelData[20][0] = 25;
               levelData[21][0] = 37;
            }

            // Unlike the others, this lets animFrame reach length, so the reset below fires one
            // tick after the last frame.
            animFrame = (short)(animFrame <= tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == tileSequences[playerState].length) {
               playerState = 0;
               animFrame = 0;
            }
            break;
         case 17:
        	 
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            chargeFlag = 0;
            if(animFrame == 0) {
               if(tileAt((byte)0, (byte)12) > 480) {
                  scrollY = (short)(scrollY - speed);
               }

               if(tileAt((byte)0, (byte)16) > 480) {
                  scrollY = (short)(scrollY - speed);
               }

               scrollY = (short)(scrollY - speed);
            } else if(animFrame == tileSequences[playerState].length - 1) {
               attackMode = 3;
               damaged = 0;
               frameTick = 0;
               playerState = 2;
               animFrame = 1;
            }

            scrollY = (short)(scrollY + (animFrame < 3?-speed / 4:speed / 4));
            scrollX = (short)(scrollX + (facingDirection == 4? -4 : 4));
            resolveTileCollision();
            if(tileAt((byte)0, (byte)18) > 480 && tileAt((byte)0, (byte)18) != 504 || tileAt((byte)0, (byte)16) > 480 && tileAt((byte)0, (byte)16) != 504 || (tileAt((byte)0, (byte)14) > 480 && tileAt((byte)0, (byte)14) != 504) || tileAt((byte)0, (byte)16) == 434 && blinkState == 1) {
               if(tileAt((byte)0, (byte)0) == 505 || tileAt((byte)0, (byte)0) == 509 || tileAt((byte)0, (byte)8) == 505 || tileAt((byte)0, (byte)-8) == 505 && playerState != 18) {
                  scrollX = (short)(scrollX + (facingDirection == 4?-8:8));
                  attackMode = 3;
                  damaged = 0;
                  frameTick = 0;
                  animFrame = 1;
                  playerState = 2;
               } else {
                  playerState = 19;
                  animFrame = 0;
               }
            } else if(tileAt((byte)(facing == 0?-8:8), (byte)0) >= 468 && tileAt((byte)(facing == 0?-8:8), (byte)0) < 504 || tileAt((byte)0, (byte)16) == 434 && blinkState == 1) {
               playerState = 19;
               animFrame = 0;
            } else if(animFrame == tileSequences[playerState].length) {
               attackMode = 3;
               damaged = 0;
               frameTick = 0;
               animFrame = 1;
               playerState = 2;
            }
            break;
         case 18:
            Thread.sleep(30L);
            // Death: health2 is forced to 0. State 2 is requested on the second-to-last frame,
            // leaving one more frame to draw.
            health2 = 0;
            continueAvail = 0;
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == tileSequences[playerState].length - 2) {
               drawOrder = 0;
               this.level.initialized = 0;
               nextState = 2;
               keyHeld = 0;
            }
            break;
         case 19:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == tileSequences[playerState].length - 1) {
               // At the last frame, five probes at 0, 2, 4, 6 and 8 pixels push the player away
               // from solid tiles by i * 2 - 4. That is +4 for i 0 and -4 for i 4.
               for(i = 0; i < 5; ++i) {
                  if(tileAt((byte)(i * 2), (byte)0) >= 468 && tileAt((byte)(i * 2), (byte)0) != 505 && tileAt((byte)(i * 2), (byte)0) != 506) {
                     scrollX = (short)(scrollX - (i * 2 - 4));
                  } else if(tileAt((byte)(-i * 2), (byte)0) >= 468 && tileAt((byte)(-i * 2), (byte)0) != 505 && tileAt((byte)(-i * 2), (byte)0) != 506) {
                     scrollX = (short)(scrollX + (i * 2 - 4));
                  }
               }

               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
            break;
         case 20:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            scrollY += (short)(speed / 2);
            scrollX += facing == 0?speed:-speed;
            resolveTileCollision();
            // The end of the jump-off hands over to state 4 at frame 3, 4 pixels higher, with
            // input cleared.
            if(animFrame == tileSequences[playerState].length - 1 && playerState == 20) {
               scrollY -= 4;
               playerState = 4;
               animFrame = 3;
               keyCode = 0;
               keyHeld = 0;
            }
            break;
         case 21:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(!(keyCode != -1 && keyCode != 50 || keyHeld != 1) || keyCode == this.getKeyCode(1) && (tileAt((byte)(facing == 0?-8:8), (byte)-16) != 434 || tileAt((byte)(facing == 0?-8:8), (byte)-16) == 434 && blinkState == 0) || frame > 5 && frame < 15 && stage == 4) {
            	playerState = 22;
            	animFrame = -1;
            	keyHeld = 0;
               break;
            }

            if((tileAt((byte)0, (byte)-16) != 434 && tileAt((byte)8, (byte)-16) != 434) || blinkState != 1) {
               if(keyCode != -6 && keyCode != 56 || keyHeld != 1) {
                  if(keyCode != this.getKeyCode(6)) {
                     break;
                  }
               }

               // Dropping down: the first of 16, 18 or 20 below that is solid decides how far (2,
               // 4 or 6) the offset is lifted before landing.
               if(tileAt((byte)0, (byte)16) >= 480) {
                  offsetY -= 2;
                  attackMode = 0;
                  playerState = 19;
                  keyHeld = 0;
                  animFrame = 0;
               } else if(tileAt((byte)0, (byte)18) >= 480) {
                  offsetY -= 4;
                  attackMode = 0;
                  playerState = 19;
                  keyHeld = 0;
                  animFrame = 0;
               } else if(tileAt((byte)0, (byte)20) >= 480) {
                  offsetY -= 6;
                  attackMode = 0;
                  playerState = 19;
                  keyHeld = 0;
                  animFrame = 0;
               } else if(tileAt((byte)0, (byte)-20) != 434 || tileAt((byte)0, (byte)-20) == 434 && blinkState == 0) {
                  attackMode = 3;
                  damaged = 0;
                  scrollX = (short)(scrollX + (facing == 0?-8:8));
                  playerState = 2;
                  frameTick = 0;
                  animFrame = 1;
               }
            }
            else {
               attackMode = 3;
               damaged = 0;
               scrollX = (short)(scrollX + (facing == 0?-8:8));
               playerState = 2;
               frameTick = 0;
               animFrame = 1;
            }
            break;
         case 22:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            // Climbing up rises 12 per frame on frames 0 to 2, with a forward shift on frames 1
            // and 2.
            if(animFrame < 2) {
               scrollY -= 12;
               if(animFrame == 1) {
                  scrollY += 4;
                  scrollX = (short)(scrollX + (facing == 0?8:-8));
               }
            } else if(animFrame == 2) {
               scrollX += (short)(facing == 0?4:-4);
               scrollY -= 12;
            }

            if(animFrame == tileSequences[playerState].length - 1) {
               if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468 && tileAt((byte)0, (byte)0) < 468) {
                  playerState = 0;
               } else {
                  playerState = 14;
               }

               animFrame = 0;
               keyCode = 0;
               keyHeld = 0;
            }
            break;
         case 23:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == tileSequences[playerState].length - 1) {
               scrollY -= 16;
               scrollX = (short)(scrollX + (facing == 0?4:-4));
               if(tileAt((byte)0, (byte)-8) < 468 && tileAt((byte)0, (byte)-16) < 468) {
                  playerState = 0;
               } else {
                  playerState = 14;
               }

               animFrame = 0;
               keyCode = 0;
               keyHeld = 0;
            }
            break;
         case 24:
            try {
               Thread.sleep(50L);
            } catch (Exception e) {
               ;
            }

            // Moving on tile 505 steps speed + 3 (7 with speed 4) per tick and flips facing each
            // step to alternate the sprite.
            if((keyCode == -1 || keyCode == 50 || keyCode == this.getKeyCode(1)) && keyHeld == 1) {
               if(tileAt((byte)0, (byte)-24) != 453 && tileAt((byte)0, (byte)-24) != 468 && tileAt((byte)0, (byte)-24) != 465 && tileAt((byte)0, (byte)-24) != 474 && tileAt((byte)-8, (byte)0) != 470) {
                  if(tileAt((byte)0, (byte)-18) != 453) {
                     animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
                     facing = (byte)(facing == 0?4:0);
                     scrollY -= (short)(speed + 3);
                  } else {
                     keyHeld = 0;
                  }
               }
            } else if((keyCode == -6 || keyCode == 56 || keyCode == this.getKeyCode(6)) && keyHeld == 1) {
               if(tileAt((byte)0, (byte)16) >= 480 && tileAt((byte)0, (byte)16) < 504 || tileAt((byte)0, (byte)16) == 434) {
                  playerState = 0;
                  animFrame = 0;
                  keyHeld = 0;
               } else {
                  if(keyHeld == 1) {
                     animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
                     facing = (byte)(facing == 0?4:0);
                     scrollY += (short)(speed + 3);
                  }
               }
            } else if(keyCode == -2 || keyCode == -5 || keyCode == 52 || keyCode == this.getKeyCode(2) || keyCode == 54 || keyCode == this.getKeyCode(5)) {
               if(keyHeld == 1) {
                  playerState = 20;
                  if(keyCode != 2 && keyCode != 52 && keyCode != -2 && keyCode != this.getKeyCode(2)) {
                     if(keyCode == 5 || keyCode == 54 || keyCode == -5 || keyCode == this.getKeyCode(5)) {
                        facing = 0;
                     }
                  } else {
                     facing = 4;
                  }

                  if(facing == 4 && offsetX < screenWidth *2 / 3) {
                     attackMode = 1;
                  } else if(facing == 0 && offsetX > screenWidth / 3) {
                     attackMode = 2;
                  }

                  // Leaving sideways jumps 16 pixels clear before state 20 takes over.
                  scrollX = (short)(scrollX + (facing == 0?16:-16));
                  animFrame = 0;
               }
            }
            break;
         case 25:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            // FIRE, num-pad 5, or the key pointing along facing starts state 28. Otherwise the
            // hold ends on the last frame, or when tile 434 is 8 below and blinkState is 0.
            if((keyCode == -5 || keyCode == 53 || keyCode == this.getKeyCode(8) || keyCode == 54 || keyCode == this.getKeyCode(5)) && facing == 0 || (keyCode == -2 || keyCode == 53 || keyCode == this.getKeyCode(8) || keyCode == 52 || keyCode == this.getKeyCode(2)) && facing == 4) {
               playerState = 28;
               savedFacing = facing;
               animFrame = 0;
            } else if(animFrame == tileSequences[playerState].length - 1 || tileAt((byte)0, (byte)8) == 434 && blinkState == 0) {
               attackMode = 3;
               damaged = 0;
               playerState = 2;
               frameTick = 0;
               animFrame = 0;
               scrollY += 8;
            }
            break;
         case 26:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:animFrame);
            if(animFrame == 1) {
               // Facing 0 moves 10 pixels down on frame 1; facing 4 does not move vertically.
               scrollY -= (short)(facing == 0?-10:0);
               scrollX = (short)(scrollX + (facing == 0?-7:6));
            } else if(animFrame == 2) {
               scrollY += 12;
               scrollX = (short)(scrollX + (facing == 0?-2:2));
            }

            if(animFrame == tileSequences[playerState].length - 1) {
               if(facing == 4 && offsetX < screenWidth *2 / 3) {
                  attackMode = 1;
               } else if(facing == 0 && offsetX > screenWidth / 3) {
                  attackMode = 2;
               }

               // Enters state 21 at frame 3 so the hang skips its opening frames.
               playerState = 21;
               keyHeld = 0;
               animFrame = 3;
            }
            break;
         case 27:
            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            if(animFrame == 1) {
               offsetX += savedFacing == 0?-2:-14;
               offsetY += savedFacing == 0?-6:-6;
            } else if(animFrame == 2) {
               offsetX += savedFacing == 0?16:-3;
               offsetY += savedFacing == 0?0:2;
            } else if(animFrame == 3) {
               offsetX += savedFacing == 0?5:5;
               offsetY += savedFacing == 0?6:4;
            }

            if(animFrame == tileSequences[playerState].length - 1) {
               playerState = 20;
               hitFlag = 0;
               animFrame = 1;
               keyHeld = 0;
               keyCode = 0;
               attackMode = 0;
               facing = savedFacing;
               scrollX = (short)(scrollX + (facing == 0?16:-16));
               scrollY -= 4;
               if(facing == 4 && offsetX < screenWidth *2 / 3) {
                  attackMode = 1;
                  break;
               }

               if(facing == 0 && offsetX > screenWidth / 3) {
                  attackMode = 2;
               }
            }
            break;
         case 28:
            try {
               Thread.sleep(40L);
            } catch (Exception e) {
               ;
            }

            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            if(animFrame == 1) {
               // Frame 1 records the offsets that frame 9 restores. Frames 1 to 8 move the sprite
               // only on screen, without changing the world scroll.
               savedX = offsetX;
               savedY = offsetY;
               offsetX += savedFacing == 0?-6:4;
               offsetY += savedFacing == 0?-10:-8;
            } else if(animFrame == 2) {
               offsetX += savedFacing == 0?15:-13;
               offsetY -= 7;
            } else if(animFrame == 3) {
               offsetX += savedFacing == 0?-14:12;
               offsetY += savedFacing == 0?6:6;
            } else if(animFrame == 4) {
               offsetX += savedFacing == 0?14:-12;
               offsetY += savedFacing == 0?-6:-8;
            } else if(animFrame == 5) {
               offsetX += savedFacing == 0?0:1;
               offsetY += savedFacing == 0?-4:-2;
            } else if(animFrame == 6) {
               offsetX += savedFacing == 0?0:0;
               offsetY += savedFacing == 0?-7:-10;
            } else if(animFrame == 7) {
               offsetX += savedFacing == 0?-10:9;
               offsetY += savedFacing == 0?-6:-2;
            } else if(animFrame == 8) {
               offsetX += savedFacing == 0?-1:0;
               offsetY += savedFacing == 0?14:15;
            } else if(animFrame == 9) {
               // Both branches add savedX - offsetX, so offsetX returns exactly to savedX.
               offsetX += offsetX > savedX?-(offsetX - savedX):savedX - offsetX;
               offsetY += offsetY > savedY?-(offsetY - savedY):savedY - offsetY;
            }

            // FIRE must be pressed during frames 1 to 3 or 8 to 10 to count.
            if((keyCode == 53 || keyCode == this.getKeyCode(8)) && (animFrame == 1 || animFrame == 2 || animFrame == 3 || animFrame == 8 || animFrame == 9 || animFrame == 10)) {
               hitFlag = 1;
            }

            if(animFrame == tileSequences[playerState].length - 1) {
               // A hit leads to state 27 with a repositioned sprite. A miss returns to state 25
               // with input cleared and the saved facing restored.
               if(hitFlag == 1) {
                  playerState = 27;
                  facing = (byte)(savedFacing == 0?0:4);
                  animFrame = 0;
                  offsetX += savedFacing == 0?7:-10;
                  offsetY += savedFacing == 0?-13:-11;
               } else {
                  playerState = 25;
                  hitFlag = 0;
                  animFrame = 0;
                  keyHeld = 0;
                  keyCode = 0;
                  attackMode = 0;
                  facing = savedFacing;
               }
            }
            break;
         case 29:
            animFrame = (short)(animFrame < tileSequences[playerState].length - 1?animFrame + 1:0);
            if(animFrame == tileSequences[playerState].length - 1) {
               // At the last frame each probe pushes away from tiles 505 and 506 by i * 2 - 4. A
               // probe is skipped when both sides show those tiles.
               for(i = 0; i < 5; ++i) {
                  if(tileAt((byte)(i * 2), (byte)0) == 505 || tileAt((byte)(i * 2), (byte)0) == 506) {
                     if(tileAt((byte)(-i * 2), (byte)0) == 505 || tileAt((byte)(-i * 2), (byte)0) == 506) {
                        continue;
                     }

                     scrollX = (short)(scrollX + (i * 2 - 4));
                  } else {
                     scrollX = (short)(scrollX - (i * 2 - 4));
                  }
               }

               playerState = 0;
               keyHeld = 0;
               animFrame = 0;
            }
         }

         // The drawn action is always refreshed from the final state and frame of this tick.
         action = (short)tileSequences[playerState][animFrame];
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Picks the next weapon mode from ammo. Mode 0 prefers 3 (ammo[2]), then 1 (ammo[0]), then 2
    * (ammo[1]). Mode 1 goes to 2 or 0, mode 2 always goes to 0, and mode 3 goes to 1, 2 or 0. Any
    * other value resets to 0, and mode 0 stays 0 when all ammo is empty.
    */
   public void nextWeapon() {
      if(mapMode == 0) {
         if(ammo[2] > 0) {
            mapMode = 3;
         } else if(ammo[0] > 0) {
            mapMode = 1;
         } else if(ammo[1] > 0) {
            mapMode = 2;
         }
      } else if(mapMode == 1) {
         if(ammo[1] > 0) {
            mapMode = 2;
         } else {
            mapMode = 0;
         }
      } else if(mapMode == 2) {
         mapMode = 0;
      } else if(mapMode == 3) {
         if(ammo[0] > 0) {
            mapMode = 1;
         } else if(ammo[1] > 0) {
            mapMode = 2;
         } else {
            mapMode = 0;
         }
      } else {
         mapMode = 0;
      }

   }
}

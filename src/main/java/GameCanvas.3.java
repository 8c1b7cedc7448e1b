import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
implements Runnable {

	public static byte stage = 1;

	public static byte soundOn2 = 1;
	public static short scrollX;
	public static short scrollY;
	public static short offsetX;
	public static short offsetY;
	public static short attackOffsetX;
	public static short attackY;
	public static short attackSize;
	public static byte projDir;
	public static byte attackActive;
	public static byte facing;
	public static byte frameTick;
	public static byte drawOrder;
	public static byte dialogTimer;
	public static byte bombCount;
	public static byte flagIndex;
	public static byte fade;
	public static byte dialogLine;
	public static byte savedStat0;
	public static byte savedStat1;
	public static long startTime2 = 0L;
	public static long currentTime = 0L;
	public static int score;
	public static byte comboCount;
	public static int bestTime = 0;
	public static byte hit;
	public static byte nextAction = (byte) 1;
	public static byte bonusIndex;
	public static byte frameCounter = (byte) 0;
	public static short action;
	public static short animFrame;
	public static short attackMode;
	public static short damaged;
	public static byte playerState;
	public static byte keyHeld;
	public static int keyCode;
	public static byte health2 = (byte) 100;
	public static long bonusTimer = 0L;
	public static int bestScore = 0;
	public static byte soundOn = (byte) 1;
	public static byte continueAvail = (byte) 0;
	public static String levelTime;
	public static String[] messages;
	public static byte hasKey = (byte) 0;
	public static byte[] collected = new byte[(byte) 6];
	public static String nameInput = "";
	public static byte mapMode = (byte) 0;
	public static Image inventoryImage;
	public static Image hudImage;
	public static short fadeValue = (short) 0;
	public static boolean gameOver;
	public static byte chargeFlag = (byte) 0;
	public static byte[] collectedFlags;

	public GameMIDlet midlet;
	public short screenWidth;
	public short screenHeight;
	public short tick;
	public short nextState;
	public TileRenderer level;
	public short scroll;
	public long startTime;
	public MusicPlayer sound;
	public byte frame;
	public int[] itemX;
	public int[] itemY;
	public byte flip;
	public char currentChar;
	public long lastKeyTime;
	public int cursorDelay;
	public int charIndex;
	public boolean nameComplete;
	public byte blinkCount;
	public byte ready;
	public short[][] cellGrid;
	public byte[] ammo;
	public byte deathTimer;

	public void paint(Graphics graphics) {
		try {
			this.level.graphics = graphics;
			switch (this.nextState) {
			case -2:
				this.drawExitConfirm(graphics);
				break;
			case -1:
				this.drawResetConfirm(graphics);
				break;
			case 0:
				this.drawIntro(graphics);
				break;
			case 1:
				this.drawLevelSelect(graphics);
				break;
			case 2: // Transition effect, then the continue prompt
				if (this.blinkCount < 8) {
					++this.blinkCount;
					this.drawCircles(graphics);
				} else {
					this.drawBackground(graphics);
					this.drawBitmapText("BUFFY: Danger's my", this.getWidth() / 2, this.getHeight() / 2 - 20, graphics, 0, 17);
					this.drawBitmapText("birthright!", this.getWidth() / 2, this.getHeight() / 2 - 8, graphics, 0, 17);
					this.drawBitmapText("Continue?", this.getWidth() / 2, this.getHeight() / 2 + 19, graphics, 0, 17);
					this.drawBitmapText("Yes", 3, this.getHeight() - 9, graphics, 0, 20);
					this.drawBitmapText("No", this.getWidth() - 20, this.getHeight() - 9, graphics, 0, 20);
					// Eight frames of circles are drawn, then blinkCount stops at 9 while the
					// prompt shows.
					if (this.blinkCount == 8) {
						++this.blinkCount;
					}
				}
				break;
			case 3: // Loading
				this.drawBackground(graphics);
				graphics.setColor(255, 255, 255);
				graphics.setFont(Font.getFont(0, 0, 8));
				this.drawBitmapText("Loading...", this.getWidth() / 2, this.getHeight() / 2 - 5, graphics, 0, 17);
				if (stage == (short) 5 && bombCount == (byte) 1 && deathTimer == (byte) 1) {
					this.saveSettings();
					this.resetGame();
					nextAction = (byte) 0;
					this.loadGame();
					// bombCount is set back to 1 after loadGame and before saveGame, so the saved
					// data carries it.
					bombCount = (byte) 1;
					this.saveGame();
					animFrame = (short) 0;
					dialogLine = (byte) 0;
					bestScore = bestScore + 100;
					this.nextState = 1001;
					this.frame = (byte) 0;
				}
				if (deathTimer > 150) {
					deathTimer = (byte) 2;
				} else {
					++deathTimer;
				}
				break;
			case 4:
				try {
					this.drawNewOrResume(graphics);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				this.drawPage(graphics);
				break;
			case 10:
				this.drawMenu(graphics);
				break;
			case 11: // Message screen
				this.drawBackground(graphics);
				graphics.setFont(Font.getFont(0, 0, 8));
				graphics.setColor(16776960);
				this.drawBitmapText("OK", 3, this.getHeight() - 7, graphics, 0, 20);
				this.startTime2 = 0L;
				this.startTime = 0L;
				this.bonusTimer = 0L;
				currentTime = 0L;
				graphics.setColor(16777215);

				for (byte i = (byte) 0; i < messages.length; ++i) {
					this.drawBitmapText("" + messages[i], this.getWidth() / 2, 10 * (i + 1), graphics, 0, 17);
				}
				break;
			case 12:
				this.drawStory(graphics);
				break;
			case 13:
				this.drawHallOfFame(graphics);
				break;
			case 14:
				this.drawOptions(graphics);
				break;
			case 15:
				this.drawStory(graphics);
				break;
			case 55: // Slayer statistics
				// Case 11 zeroes currentTime, so the first paint here only runs updateTimer and
				// the stats appear on the next paint.
				if (currentTime == 0L) {
					this.updateTimer();
				} else {
					this.drawBackground(graphics);
					this.drawBitmapText("Slayer statistics", this.getWidth() / 2, 5, graphics, 1, 17);
					this.drawBitmapText("OK", 3, this.getHeight() - 7, graphics, 0, 20);
					this.drawBitmapText("Slaying bonus - " + bestTime, this.getWidth() / 2, 20, graphics, 0, 17);
					this.drawBitmapText("Level Time  - " + levelTime, this.getWidth() / 2, 35, graphics, 0, 17);
					this.drawBitmapText("Health Bonus  - " + health2, this.getWidth() / 2, 50, graphics, 0, 17);
					this.drawBitmapText("Inventory Bonus -" + bestScore, this.getWidth() / 2, 65, graphics, 0, 17);
					this.drawBitmapText("Score - " + score, this.getWidth() / 2, 80, graphics, 0, 17);
				}
				break;
			case 56:
				this.drawEnding(graphics, hit);
				break;
			case 77: // Name entry
				this.drawNameEntry(graphics);
				break;
			case 1000: // Sequence that can be skipped or paused
				this.updateGame();

				try {
					this.drawGame(graphics);
					this.drawBitmapText("Skip", 3, this.getHeight() - 7, graphics, 0, 20);
					this.drawBitmapText("Pause", this.getWidth() - 30, this.getHeight() - 7, graphics, 0, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1001: // Main game
				try {
					// Key input is discarded during the first four frames of play.
					if (frameCounter < 4) {
						keyCode = 0;
						keyHeld = (byte) 0;
						playerState = (byte) 0;
					}

					if (soundOn2 == (byte) 0) {
						fade = (byte) 0;
					}

					if (soundOn2 == (byte) 1) {
						this.checkTriggers();
					}

					if (ready == 0 && !gameOver) {
						this.updateGame();
					} else if (gameOver) {
						if (playerState != 0) {
							this.updateGame();
						}
					} else {
						// A held direction key moves the view by 4 pixels
						if (keyHeld == 1) {
							// Left, right, down and up each accept KEY_NUM4, 6, 8 and 2, the
							// Canvas game action, or a negative device code.
							if (keyCode != -2 && keyCode != 52 && keyCode != this.getKeyCode(2)) {
								if (keyCode != -5 && keyCode != 54 && keyCode != this.getKeyCode(5)) {
									if (keyCode != -6 && keyCode != 56 && keyCode != this.getKeyCode(6)) {
										if (keyCode == -1 || keyCode == 50 || keyCode == this.getKeyCode(1)) {
											scrollY -= (short) 4;
										}
									} else {
										scrollY += (short) 4;
									}
								} else {
									scrollX += (short) 4;
								}
							} else {
								scrollX -= (short) 4;
							}
						}

						animFrame = (short) 0;
					}

					this.drawPlayer(graphics);
					if (fade == (byte) 1 && soundOn2 == (byte) 1) {
						this.drawMessageBox(graphics);
						++dialogLine;
						// The message box stays for 26 frames, then its flag is recorded in
						// collectedFlags.
						if (dialogLine > 25) {
							fade = (byte) 0;
							collectedFlags[flagIndex] = (byte) 1;
							dialogLine = (byte) 0;
						}
					}

					// The counter restarts at 4, not 0, so the first-four-frame input clearing
					// above happens only on entry to the game.
					if (frameCounter > 50) {
						frameCounter = (byte) 4;
					} else {
						++frameCounter;
					}

					graphics.setFont(Font.getFont(0, 0, 8));
					graphics.setColor(255, 255, 255);
				} catch (Exception e) {
					;
				}
				break;
			case 2001:
				// In this state key presses are dropped.
				if (keyCode > 0) {
					keyCode = 0;
					playerState = (byte) 0;
				}
				break;
			}

			// The ammo counts are copied on every paint, whatever the state.
			savedStat0 = this.ammo[0];
			savedStat1 = this.ammo[1];
		} catch (Exception e) {
			;
		}

	}

	public void drawShot(short shotX, short shotY, short shotFrame) {
		// flip alternates between 0 and 4 on every call, so the shot switches mirroring and side
		// each frame.
		flip = (byte) (flip == 0 ? 4 : 0);
		if (flip == (byte) 0) {
			this.level.drawSprite((short) (shotX - 6), (short) (shotY - 10), (byte) 87, (byte) 2, flip);
		} else {
			this.level.drawSprite((short) (shotX + 6), (short) (shotY - 10), (byte) 87, (byte) 2, flip);
		}

	}

	public void drawNameEntry(Graphics graphics) {
		int width = this.getWidth();
		int height = this.getHeight();
		graphics.setColor(68, 0, 0);
		graphics.fillRect(0, 0, width, height);
		Font font = Font.getFont(32, 0, 8);
		graphics.setColor(255, 255, 255);
		graphics.setFont(font);
		this.drawBitmapText("Please enter your", width / 2, height / 2 - 35, graphics, 0, 17);
		this.drawBitmapText("Name :", width / 2, height / 2 - 20, graphics, 0, 17);
		this.drawBitmapText("* - clear", width / 2, height - 20, graphics, 0, 17);
		this.drawBitmapText("Save", 3, height - 7, graphics, 0, 20);
		if (nameInput.length() < 3) {
			this.drawBitmapText(nameInput + this.currentChar, 54, height / 2 + 12, graphics, 0, 20);
		} else {
			this.drawBitmapText(nameInput, 54, height / 2 + 12, graphics, 0, 20);
		}

		byte textWidth = (byte) font.stringWidth(nameInput);
		// The cursor blinks once a second and only while fewer than three characters are entered.
		// Its x of width + 54 follows the text drawn at 54.
		if (nameInput.length() < 3 && System.currentTimeMillis() / 1000L % 2L == 0L) {
			graphics.fillRect(textWidth + 34 + 20, height / 2 + 24, 8, 2);
		}

		graphics.setColor(50, 72, 184);
		graphics.drawRect(30, height / 2 + 12 - 5, 65, 20);
		// A pending character is committed two seconds after the last key press
		if (System.currentTimeMillis() / 1000L - this.lastKeyTime / 1000L == 2L && this.currentChar != ' ' && nameInput.length() < 3) {
			this.nameComplete = true;
			nameInput = nameInput + this.currentChar;
			this.cursorDelay = 999;
			// A space marks that no character is pending.
			this.currentChar = 32;
			this.lastKeyTime = System.currentTimeMillis();
			this.charIndex = 0;
		} else if (nameInput.length() >= 3) {
			this.nameComplete = true;
		} else if (this.currentChar != ' ') {
			this.nameComplete = false;
		}

	}

	public void drawPlayer(Graphics graphics) {
		try {
			this.level.graphics = graphics;
			this.level.updateView(scrollX, scrollY);
			// drawOrder 0 draws objects under the player and 1 draws them over it.
			if (drawOrder == 0) {
				this.updateObjects(graphics);
			}

			if (attackActive == 1) {
				this.level.drawSprite((short) (scrollX + attackOffsetX + offsetX), attackY, (byte) attackSize, (byte) 2, projDir);
				attackOffsetX += projDir == 0 ? 5 : -5;
				// The missile's tile index is row times map width plus column, in 8-pixel tiles;
				// the top bit is masked off. For example, attackY 40, x 100 and map width 64 give
				// 5 * 64 + 12 = 332.
				short tile = (short) (TileRenderer.tileMap[attackY / 8 * this.level.mapWidth + (scrollX + attackOffsetX + offsetX) / 8] & 0x7fff);
				// The missile ends when it is more than 150 pixels ahead or 22 behind, or when it
				// meets a tile of 468 or more other than 504, 505 or 509. Outside stage 6 it also
				// ends on overlapping the cellGrid entry at bonusIndex while that entry's fourth
				// field is 0.
				if (attackOffsetX + offsetX > 150 || attackOffsetX + offsetX < -22 || tile >= 468 && tile != 505 && tile != 504 && tile != 509
						|| stage != 6 && this.collidesAt(scrollX + attackOffsetX + offsetX, attackY, attackSize,
								this.cellGrid[bonusIndex][1], this.cellGrid[bonusIndex][2], 122) == 1 && this.cellGrid[bonusIndex][3] == 0) {
					attackActive = 0;
					attackOffsetX = 0;
					attackY = 0;
				}
			}

			// States 17 and 29 draw the player only on odd frames, which makes it flicker.
			if (chargeFlag == 0 && (playerState != 29 && playerState != 17 || animFrame % 2 != 0)) {
				// While dying, the player flickers for eight frames and is then hidden. drawOrder
				// is reset at frame 13.
				if (playerState == 18 && animFrame < 8) {
					if (animFrame % 2 == 0) {
						this.level.drawSprite((short) (scrollX + offsetX), (short) (scrollY + offsetY), (byte) action, (byte) 0, facing);
					}
				} else if (playerState == 18 && animFrame == 13) {
					drawOrder = 0;
				} else if (playerState != 18) {
					this.level.drawSprite((short) (scrollX + offsetX), (short) (scrollY + offsetY), (byte) action, (byte) 0, facing);
				}
			}

			if (playerState == 18) {
				try {
					if (soundOn == 1) {
						this.sound.playDie();
					}
				} catch (Exception e) {
					;
				}

				// The height grows with the square of animFrame, so the shot rises faster each
				// frame. For example, animFrame 4 gives 4 * 6 / 2 + 5 = 17 pixels above the
				// player.
				this.drawShot((short) (scrollX + offsetX), (short) (scrollY + offsetY - animFrame * (animFrame + 2) / 2 - 5), (short) (animFrame % 3));
				if (animFrame > 0) {
					this.level.drawSprite((short) (scrollX + offsetX - (animFrame % 4 > 1 ? -4 : 6)), (short) (scrollY + offsetY - animFrame * (animFrame + 2) / 2 - 15), (byte) 41, (byte) 2, (byte) (animFrame % 2 == 0 ? 0 : 4));
				}
			}

			if (drawOrder == 1) {
				this.updateObjects(graphics);
			}

			// The clip is reset here because sprite drawing may have narrowed it.
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			this.drawHud(graphics);
		} catch (Exception e) {
			;
		}
	}

	public void drawHud(Graphics graphics) {
		if (stage == (short) 4 && scrollX + offsetX > 197 && scrollX + offsetX < 448 && offsetY + scrollY > 226) {
			graphics.setClip(0, 0, 128, 128);
			graphics.setColor(0);
			graphics.fillRect(0, 105, this.getWidth(), 40);
		}

		int i;
		for (i = 5; i > 0; --i) {
			if (collected[i] == 1) {
				// Slots 1 to 5 are drawn, and slot 0 never is. The inventory image is a strip of
				// 15-pixel cells, so an offset of -15 * i selects cell i.
				graphics.setClip(this.itemX[i] - this.level.scrollX - 8, this.itemY[i] - this.level.scrollY, 14, 13);
				graphics.drawImage(inventoryImage, this.itemX[i] - 15 * i - this.level.scrollX - 8, this.itemY[i] - this.level.scrollY, 20);
			}
		}

		graphics.setClip(0, 0, 128, 128);
		// Every translate is undone later in this method (7,-2 by -7,2 and 0,6 by 0,-6), so later
		// drawing starts at the origin.
		graphics.translate(0, 6);
		graphics.setColor(0);
		graphics.setColor(255, 255, 255);
		graphics.setColor(0);
		graphics.fillArc(93, 92, 17, 17, 0, 360);
		graphics.setColor(255, 0, 0);
		graphics.drawArc(93, 92, 17, 17, 0, 360);
		graphics.setClip(0, 93, 16, 13);
		// -75 selects cell 5 of the 15-pixel strip.
		graphics.drawImage(inventoryImage, -75, 94, 20);
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		// Health of zero or less forces the death state 18.
		if (health2 <= 0) {
			playerState = 18;
		}

		// One pip is drawn per full 10 health, 3 pixels apart. For example, 45 gives 4 pips.
		for (i = 0; i < health2 / 10; ++i) {
			graphics.fillRect(16 + i * 3, 101, 2, 3);
		}

		// Health from 1 to 9 still shows one pip.
		if (health2 > 0 && health2 < 10) {
			graphics.fillRect(16, 101, 2, 3);
		}

		graphics.drawRect(14, 99, 32, 6);
		graphics.setColor(255, 255, 255);
		graphics.setFont(Font.getFont(0, 0, 8));
		if (mapMode == 1) {
			this.drawBitmapText("" + this.ammo[0], 112, 99, graphics, 0, 20);
		} else if (mapMode == 2) {
			this.drawBitmapText("" + this.ammo[1], 112, 99, graphics, 0, 20);
		}

		graphics.translate(7, -2);
		if (dialogTimer >= 1) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(this.screenWidth / 2 - 12, 88, 19, 23);
			graphics.setColor(255, 0, 0);
			graphics.drawRect(this.screenWidth / 2 - 12, 88, 19, 23);
			graphics.setClip(54, 91, 8, 10);
			graphics.drawImage(this.level.sprites[2], 0 - this.screenWidth / 2 - 7, 28, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		if (dialogTimer >= 2) {
			graphics.setClip(60, 91, 10, 10);
			graphics.drawImage(this.level.sprites[3], 0 - this.screenWidth / 2 + 113, 28, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		if (dialogTimer >= 3) {
			graphics.setClip(54, 99, 8, 10);
			graphics.drawImage(this.level.sprites[2], 0 - this.screenWidth / 2 + 2, 38, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		if (dialogTimer >= 4) {
			graphics.setClip(62, 99, 10, 10);
			graphics.drawImage(this.level.sprites[3], 0 - this.screenWidth / 2 + 104, 38, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		graphics.translate(-7, 2);
		graphics.drawImage(hudImage, this.getWidth() / 2 + 16, 96, 20);
		graphics.setClip(96, 94, 13, 13);
		// mapMode selects the strip cell, the same way as the slots.
		graphics.drawImage(inventoryImage, 94 - 15 * mapMode, 94, 20);
		graphics.setClip(0, 0, 128, 128);
		if (hasKey == 1) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(48, 95, 9, 13);
			graphics.setColor(255, 0, 0);
			graphics.drawRect(48, 95, 9, 13);
			graphics.setClip(50, 98, 7, 9);
			// -15 selects cell 1.
			graphics.drawImage(inventoryImage, -15, 95, 20);
			graphics.setClip(0, 0, 128, 128);
		}

		graphics.translate(0, -6);
	}

	public void resolveTileCollision() {
		int found = 0;
		// Only the facings 0 and 4 are handled; any other facing returns unchanged.
		if (facing != 0 && facing != 4) {
			return;
		}

		// The ledge search runs only when the tile 16 pixels above is below 468 or at least 504,
		// and is not 81. Otherwise the head is blocked and the player drops to state 2.
		if ((this.tileAt((byte) 0, (byte) -16) < 468 || this.tileAt((byte) 0, (byte) -16) >= 504) && this.tileAt((byte) 0, (byte) -16) != 81) {
			// Look for a ledge tile to grab in front of the player
			for (byte row = (byte) 0; row < 3; ++row) {
				for (byte col = (byte) 0; col < 2; ++col) {
					if ((facing != 0 || this.tileAt((byte) (8 * col), (byte) (-row * 8)) != 482) && (facing != 0 || this.tileAt((byte) (8 * col), (byte) (-row * 8)) != 487) && (facing != 0 || this.tileAt((byte) (8 * col), (byte) (-row * 8)) != 501)
							&& (facing != 4 || this.tileAt((byte) (-8 * col), (byte) (-row * 8)) != 484) && (facing != 4 || this.tileAt((byte) (-8 * col), (byte) (-row * 8)) != 495)
							&& (facing != 4 || this.tileAt((byte) (-8 * col), (byte) (-row * 8)) != 493)
							|| this.tileAt((byte) 0, (byte) -16) >= 468 || this.tileAt((byte) -8, (byte) -16) == 434 || this.tileAt((byte) -8, (byte) -8) == 434) {
						continue;
					}

					if (facing == 4 && offsetX < this.screenWidth * 2 / 3) {
						attackMode = 1;
					} else if (facing == 0 && offsetX > this.screenWidth / 3) {
						attackMode = 2;
					}

					// A grab sets state 21 and stops the search for this call.
					playerState = 21;
					keyHeld = (byte) 0;
					attackMode = 0;
					animFrame = 0;
					scroll = 0;

					try {
						if (facing == 0) {
							scroll = (short) ((offsetY + scrollY + -8 * row) / 8 * this.level.mapWidth + (offsetX + scrollX + col * 8) / 8);
						} else {
							scroll = (short) ((offsetY + scrollY + -8 * row) / 8 * this.level.mapWidth + (offsetX + scrollX + col * -8) / 8 + 1);
						}
					} catch (Exception e) {
						;
					}

					// Snap the view to the grabbed tile
					scrollX = (short) (scroll % this.level.mapWidth * 8 - offsetX);
					// scroll is a tile index, so modulo and division by map width give column and
					// row. With width 64, index 330 is column 10 (x 80) and row 5 (y 40). The
					// extra 18 places the player below the grabbed tile.
					scrollY = (short) (scroll / this.level.mapWidth * 8 - offsetY + 8 + 10);
					scrollX += (short) (facing == 0 ? -2 : 4);
					found = 1;
					break;
				}

				if (found == 1) {
					break;
				}
			}
		} else {
			attackMode = 3;
			damaged = 0;
			frameTick = 0;
			playerState = 2;
		}

		// The player steps up 8 pixels when the tile below is 480 or more, or is 434. This does
		// not happen near tiles 504 to 506, after a grab, or while dying.
		if (playerState != 21 && (this.tileAt((byte) 0, (byte) 8) >= 480 || this.tileAt((byte) 0, (byte) 8) == 434) && this.tileAt((byte) 0, (byte) 0) != 505 && this.tileAt((byte) 0, (byte) 16) != 505 && this.tileAt((byte) 0, (byte) 8) != 505 && this.tileAt((byte) 0, (byte) 8) != 506
				&& this.tileAt((byte) 0, (byte) 0) != 504 && (this.tileAt((byte) 8, (byte) 0) != 504 || this.tileAt((byte) -8, (byte) 0) != 504)
				&& playerState != 18) {
			scrollY = (short) (scrollY - 8);
			if (this.tileAt((byte) 0, (byte) 0) != 505) {
				playerState = (byte) 0;
			}

			animFrame = 0;
		}

	}
}

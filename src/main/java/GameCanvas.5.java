import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public GameMIDlet midlet;
	public short screenWidth;
	public byte doorOpen;
	public short state;
	public byte keyCollected;
	public static byte stage = 1;
	public byte cmdCode;
	public Level level;
	public static byte vibrationOn = 1;
	public static short playerX;
	public static short playerY;
	public static short cameraX;
	public static short cameraY;
	public static byte projectileActive;
	public static byte facing;
	public static byte savedFacing;
	public static byte stepCounter;
	public static byte comboIndex;
	public static byte carryState;
	public static byte dialogLine;
	public static byte eventFlag;
	public static byte attackLock;
	public static byte frameDelay;
	public static byte dialogRow;
	public static boolean paused;
	public static byte attackAnimating;
	public static long startTime = 0L;
	public static long totalTime = 0L;
	public static int levelScore;
	public static int score;
	public static byte hitCount;
	public static int comboCount = 0;
	public static byte deathFlag;
	public static byte initializedGame = 1;
	public short tileIndex;
	public static byte activeSprite;
	public static byte enemySprite;
	public static byte bonusIndex;
	public static byte bossSprite;
	public static byte messageTimer = 0;
	public static short currentFrame;
	public static short animFrame;
	public static short scrollMode;
	public static short moveCounter;
	public static byte playerState;
	public static byte keyLocked;
	public static int lastKeyCode;
	public static byte health = 100;
	public static byte stageCleared = 1;
	public static byte saveExists = 0;
	public long pausedTime;
	public static long menuTime = 0L;
	public static int bonusTimer = 0;
	public Sound sound;
	public static byte soundOn = 1;
	public static byte inGameMenu = 0;
	public static byte cursor = 1;
	public byte dialogPage;
	public byte introPending;
	public byte page;
	public static String[] texts;
	public static byte checkpoint = 0;
	public static String playerName = "";
	public char currentChar;
	public long lastKeyTime;
	public int lastKey;
	public int keyRepeat;
	public String keyLetters;
	public static byte weaponType = 0;
	public byte lives;
	public static byte loading = 0;
	public byte jumpLocked;
	public static Image splashImage;
	public short[][] sprites;
	public byte[] ammo;
	public static byte superJump = 0;
	public static boolean flying;
	public static byte stopMove = 0;
	public static byte dialogFlag = 0;

	/**
	 * Handles key input for every screen. Soft keys arrive as -21/21 (left)
	 * and -22/22 (right).
	 *
	 * @param keyCode
	 */
	public void keyPressed(int keyCode) {
		if (state == 3) {
			return; //block all input while loading
		}
		try {
			// In states 7 and 14, down keys are dropped. Up returns the player to state 0 only
			// when the tile tests above pass; otherwise it is swallowed.
			if (state == 1001 && (playerState == 7 || playerState == 14)) {
				if (keyCode == KEY_NUM8 || keyCode == 6) {
					return;
				}
				// -1 is taken as up alongside KEY_NUM2 throughout, -6 as down, and -2 and -5 as
				// left and right.
				if (keyCode == -1 || keyCode == KEY_NUM2) {
					if (tileAt((byte) 0, (byte) -8) < 468
							&& (tileAt((byte) 0, (byte) -16) < 468 || tileAt((byte) 0, (byte) -16) == 504)
							|| tileAt((byte) 0, (byte) -8) == 505 || tileAt((byte) 0, (byte) -16) == 505) {
						playerState = 0;
						animFrame = 0;
						return;
					}
					return;
				}
			}
			// While an attack animates, or in state 26, all in-game keys are dropped.
			if (state == 1001 && (attackAnimating == 1 || playerState == 26)) {
				return;
			}
			//keys 1, 3, 7, 9 and * are ignored during play
			if (keyCode != KEY_NUM1 && keyCode != KEY_NUM3 && keyCode != KEY_NUM7 && keyCode != KEY_NUM9
					&& keyCode != KEY_STAR || state != 1001) {
				if (state == 1001 && playerState == 28 && (keyCode == -1 || keyCode == KEY_NUM2)) {
					return;
				}
				if (playerState == 9 && (keyCode == KEY_NUM8 || keyCode == -6)) {
					return;
				}
				//OK command
				if (keyCode == 255) {
					if (state == -1) {
						int mappedKey = -7;
						return;
					}
					if (state == -2) {
						int mappedKey = -7;
						return;
					}
					if (state == 12) {
						if (page < 2) {
							int mappedKey = -7;
							return;
						}
						int mappedKey = -6;
						return;
					}
					if (state == 15) {
						if (page < 1) {
							int mappedKey = -7;
							return;
						}
						int mappedKey = -6;
						return;
					}
					if (state == 13) {
						int mappedKey = -6;
						return;
					}
					if (state == 14) {
						int mappedKey = -7;
						return;
					}
					if (state == 4) {
						int mappedKey = -7;
						return;
					}
					if (state == 5) {
						state = 4;
						return;
					}
					if (state == 1000) {
						int mappedKey = -7;
						return;
					}
					if (state == 1001) {
						int mappedKey = -7;
					}
					return;
				}
				//stage intro screen
				if (state == 1000) {
					// The left soft key loads text set 2 and moves to state 11. The right soft key
					// opens the in-game menu on the resume item.
					if (keyCode != -21 && keyCode != 21) {
						if (keyCode != -22 && keyCode != 22) {
							return;
						}
						cursor = 0;
						inGameMenu = 1;
						state = 10;
						keyLocked = 0;
						return;
					}
					// State 3 is set and repainted before the load, so that the loading screen
					// shows and input is blocked until state 11.
					state = 3;
					repaint();
					// The previous text set is released before loadText runs.
					texts = null;
					System.gc();
					loadText(2);
					state = 11;
					return;
				}
				//confirm resetting the hall of fame
				if (state == -1) {
					// FIRE confirms as the left soft key does; the right soft key cancels back to
					// options.
					if (keyCode != -21 && keyCode != 21 && keyCode != getKeyCode(FIRE)) {
						if (keyCode != -22 && keyCode != 22) {
							return;
						}
						state = 14;
						repaint();
						serviceRepaints();
						return;
					}
					resetHallOfFame();
					state = 13;
					cursor = 3;
					repaint();
					serviceRepaints();
					return;
				}
				//confirm quitting
				if (state == -2) {
					if (keyCode != -21 && keyCode != 21 && keyCode != getKeyCode(FIRE)) {
						if (keyCode != -22 && keyCode != 22) {
							return;
						}
						cursor = 6;
						state = 10;
						repaint();
						serviceRepaints();
						return;
					}
					// Settings are saved before the MIDlet quits.
					saveSettings();
					midlet.quit();
					return;
				}
				// Only one press is handled while keyLocked is 0. The OK command and the soft-key
				// confirmations above run regardless of it.
				if (keyLocked == 0) {
					lastKeyCode = keyCode;
					handled: {
						try {
							switch (state) {
								case 0:
									splashImage = null;
									System.gc();
									state = 10;
									try {
										Sound.stopAll();
									} catch (Exception e) {}
									repaint();
									serviceRepaints();
									break handled;
								case 1:
									//level select
									if (keyCode != -21 && keyCode != 21 && keyCode != getKeyCode(FIRE)) {
										if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
											if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
												if (keyCode != -22 && keyCode != 22) {
													break handled;
												}
												cursor = inGameMenu == 1 ? (byte) 0 : (byte) 1;
												state = 10;
												break handled;
											}
											cursor = cursor < 5 ? ++cursor : (byte) 0;
											break handled;
										}
										cursor = cursor > 0 ? --cursor : (byte) 5;
										break handled;
									}
									if (cursor >= 6) {
										cursor = 0;
									}
									// Cursor 0..5 picks stages 1..6, and the pre-increment also
									// leaves cursor equal to stage. A cursor of 6 or more falls
									// back to stage 1.
									stage = ++cursor;
									texts = null;
									System.gc();
									loadText(2);
									state = 11;
									// Stages 1 and 6 start at 0,0. Only stage 4 sets the camera as
									// well.
									playerX = 0;
									playerY = 0;
									if (stage == 2) {
										playerX = -30;
										playerY = -5;
										break handled;
									}
									if (stage == 3) {
										playerX = 385;
										playerY = -30;
										break handled;
									}
									if (stage == 4) {
										cameraX = 38;
										cameraY = 60;
										playerX = 24;
										playerY = 158;
										break handled;
									}
									if (stage == 5) {
										playerX = 30;
										playerY = 30;
									}
									break handled;
								case 2:
									{
										//game over: left soft key continues, right soft key ends the game
										if (keyCode != -21 && keyCode != 21) {
											if (keyCode != -22 && keyCode != 22) {
												break handled;
											}
											deathFlag = 0;
											score = 0;
											endGame();
											if (soundOn == 1) {
												sound.playEnding();
											}
											state = 56;
											repaint();
											serviceRepaints();
											break handled;
										}
										// serviceRepaints makes the loading screen paint before
										// the load blocks the thread.
										state = 3;
										repaint();
										serviceRepaints();
										// A retry on stage 6 restarts stage 5.
										if (stage == 6) {
											stage = 5;
										}
										loadLevel();
										initializedGame = 1;
										restoreCheckpoint();
										// Shifting startTime back by pausedTime resumes the clock
										// at the saved elapsed time; e.g. a pausedTime of 90000
										// makes the clock read 90 s at once.
										startTime = System.currentTimeMillis() - pausedTime;
										flying = false;
										animFrame = 0;
										carryState = 0;
										messageTimer = 0;
										// These are the same sprite 6 writes as on continue, and
										// in both places they run after loadLevel and
										// restoreCheckpoint.
										if (stage == 3 && keyCollected == 1) {
											sprites[6][6] = 1;
											sprites[6][5] = 0;
											sprites[6][4] = 0;
											sprites[6][3] = 8;
											sprites[6][2] = 144;
										}
										state = 1001;
										introPending = 0;
										paused = false;
										try {
											Sound.stopAll();
										} catch (Exception e) {}
										repaint();
										serviceRepaints();
										break handled;
									}
								case 4:
									try {
										if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
											if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
												if (keyCode != -22 && keyCode != 22) {
													if (keyCode != -21 && keyCode != 21) {
														break handled;
													}
													//new game
													if (cursor == 0) {
														startTime = 0L;
														pausedTime = 0L;
														menuTime = 0L;
														totalTime = 0L;
														score = 0;
														levelScore = 0;
														dialogPage = 0;
														state = 3;
														repaint();
														serviceRepaints();
														loadText(3);
														try {
															Sound.stopAll();
														} catch (Exception e) {}
														state = 5;
														repaint();
														serviceRepaints();
														break handled;
													}
													//continue from the saved game
													try {
														Sound.stopAll();
													} catch (Exception e) {}
													loading = 1;
													state = 3;
													repaint();
													serviceRepaints();
													loadProgress();
													// A save taken with stageCleared set resumes one
													// stage back, and stage 6 is then capped at 5; e.g.
													// a saved stage 4 loads stage 3.
													if (stageCleared == 1) {
														stage--;
													}
													if (stage == 6) {
														stage = 5;
													}
													loadLevel();
													initializedGame = 1;
													resetPlayer();
													restoreCheckpoint();
													if (stage == 3 && keyCollected == 1) {
														sprites[6][6] = 1;
														sprites[6][5] = 0;
														sprites[6][4] = 0;
														sprites[6][3] = 8;
														sprites[6][2] = 144;
													}
													startTime = System.currentTimeMillis() - pausedTime;
													flying = false;
													animFrame = 0;
													state = 1001;
													introPending = 0;
													repaint();
													serviceRepaints();
													loading = 0;
													paused = false;
													break handled;
												}
												// The right soft key returns to the main menu, on
												// item 0 when the in-game menu is active.
												cursor = inGameMenu > 0 ? (byte) 0 : (byte) 1;
												state = 10;
												break handled;
											}
											cursor = cursor < 1 ? ++cursor : (byte) 0;
											break handled;
										}
										cursor = cursor > 0 ? --cursor : (byte) 1;
										break handled;
									} catch (Exception e) {
										break;
									}
								case 5:
									break;
								case 10:
									//main menu
									if (keyCode != -21 && keyCode != 21) {
										if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
											if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
												break handled;
											}
											// On the in-game menu, item 0 resumes, so the cursor
											// runs 0..6; otherwise it runs 1..6. Moving down past
											// 6 wraps to the first item, and moving up past the
											// first wraps to 6.
											int first = inGameMenu == 1 ? 0 : 1;
											cursor = cursor > 5 ? (byte) first : ++cursor;
											break handled;
										}
										int first = inGameMenu == 1 ? 0 : 1;
										cursor = cursor < first + 1 ? (byte) 6 : --cursor;
										break handled;
									}
									if (cursor == 0) {
										repaint();
										serviceRepaints();
										inGameMenu = 0;
										startTime = System.currentTimeMillis() - menuTime;
										// An intro count from 2 to 99 sends resume back to the
										// stage intro screen, one count less each time.
										if (introPending > 1 && introPending < 100) {
											introPending--;
											state = 1000;
											repaint();
											serviceRepaints();
											break handled;
										}
										state = 1001;
										introPending = 0;
										repaint();
										serviceRepaints();
										break handled;
									}
									if (cursor == 1) {
										// With a save present, the player first chooses between
										// new game and continue in state 4.
										if (saveExists != 0) {
											cursor = 0;
											state = 4;
											return;
										}
										dialogPage = 0;
										state = 3;
										repaint();
										serviceRepaints();
										loadText(3);
										state = 5;
										repaint();
										serviceRepaints();
										levelScore = 0;
										break handled;
									}
									if (cursor == 2) {
										loadText(1);
										page = 0;
										state = 12;
										break handled;
									}
									if (cursor == 3) {
										state = 13;
										break handled;
									}
									if (cursor == 4) {
										state = 14;
										cursor = 0;
										break handled;
									}
									if (cursor == 5) {
										loadText(0);
										page = 0;
										state = 15;
										break handled;
									}
									if (cursor == 6) {
										state = -2;
									}
									break handled;
								case 11:
									{
										//start a new game
										if (keyCode != -21 && keyCode != 21) {
											break handled;
										}
										state = 3;
										repaint();
										serviceRepaints();
										texts = null;
										System.gc();
										saveExists = 1;
										loadLevel();
										stageCleared = 0;
										resetPlayer();
										startLevel();
										facing = 0;
										playerState = 0;
										startTime = System.currentTimeMillis();
										carryState = 0;
										keyCollected = 0;
										checkpoint = 0;
										score = 0;
										hitCount = 0;
										totalTime = 0L;
										comboCount = 0;
										bonusTimer = 0;
										// Stage 6 keeps the current health and skips clearing
										// progress and saving settings.
										if (stage != 6) {
											health = 100;
										}
										deathFlag = 0;
										flying = false;
										lives = 2;
										eventFlag = 0;
										messageTimer = 0;
										keyLocked = 0;
										if (stage != 6) {
											clearProgress();
											saveSettings();
										}
										state = 2001;
										repaint();
										keyLocked = 0;
										int step = 0;
										state = 1001;
										introPending = 0;
										break handled;
									}
								case 12:
									//help pages
									if (keyCode != -21 && keyCode != 21) {
										// The right soft key exits except on the last page (2).
										// The left soft key turns pages and exits after the last
										// one. Text entries are cleared on exit.
										if (keyCode != -22 && keyCode != 22 || page == 2) {
											break handled;
										}
										for (byte i = 0; i < texts.length; i++) {
											texts[i] = null;
										}
										state = 10;
										cursor = 2;
										break handled;
									}
									if (page < 2) {
										page++;
										break handled;
									}
									for (byte i = 0; i < texts.length; i++) {
										texts[i] = null;
									}
									state = 10;
									cursor = 2;
									break handled;
								case 13:
									if (keyCode != -21 && keyCode != 21) {
										break handled;
									}
									state = 10;
									break handled;
								case 14:
									//options
									if (keyCode != -1 && keyCode != getKeyCode(UP) && keyCode != KEY_NUM2) {
										if (keyCode != -6 && keyCode != getKeyCode(DOWN) && keyCode != KEY_NUM8) {
											if (keyCode != -21 && keyCode != 21) {
												if (keyCode != 22 && keyCode != -22) {
													break handled;
												}
												cursor = 4;
												state = 10;
												break handled;
											}
											// Options cursor runs 0..2: sound, vibration, and the
											// reset confirmation.
											if (cursor == 0) {
												if (soundOn == 1) {
													soundOn = 0;
													break handled;
												}
												soundOn = 1;
												break handled;
											}
											if (cursor == 1) {
												vibrationOn = vibrationOn == 1 ? (byte) 0 : (byte) 1;
												break handled;
											}
											if (cursor == 2) {
												state = -1;
											}
											break handled;
										}
										cursor = cursor < 2 ? ++cursor : (byte) 0;
										break handled;
									}
									cursor = cursor > 0 ? --cursor : (byte) 2;
									break handled;
								case 15:
									//about pages
									if (keyCode != -21 && keyCode != 21) {
										if (keyCode != -22 && keyCode != 22 || page == 1) {
											break handled;
										}
										for (byte i = 0; i < texts.length; i++) {
											texts[i] = null;
										}
										state = 10;
										cursor = 5;
										break handled;
									}
									if (page < 1) {
										page++;
										break handled;
									}
									for (byte i = 0; i < texts.length; i++) {
										texts[i] = null;
									}
									state = 10;
									cursor = 5;
									break handled;
								case 55:
									{
										//stage clear
										if (keyCode != -21 && keyCode != 21) {
											break handled;
										}
										Sound.stopAll();
										state = 3;
										// Stage wraps from 6 back to 1.
										stage++;
										if (stage > 6) {
											stage = 1;
										}
										repaint();
										serviceRepaints();
										stageCleared = 1;
										loadLevel();
										startLevel();
										if (stage == 4 && stageCleared == 1) {
											// Stage 4 starts facing left (facing 4, as in the turn
											// code).
											facing = 4;
										}
										introPending = 1;
										state = 1000;
										repaint();
										serviceRepaints();
										break handled;
									}
								case 56:
									//game finished
									if (((keyCode == -21 ? 1 : 0) | (keyCode == 21 ? 1 : 0)) != 0) {
										try {
											Sound.stopAll();
										} catch (Exception e) {}
										// Only a qualifying score leads to name entry; otherwise
										// the main menu opens on item 1.
										if (checkHighScore() == 1) {
											playerName = "";
											midlet.enterName();
										} else {
											state = 10;
											cursor = 1;
											repaint();
											serviceRepaints();
										}
									}
									break handled;
								case 77:
									//name entry with multi-tap keys
									if (keyCode == KEY_STAR) {
										if (playerName.length() > 0) {
											if (playerName.length() <= 3) {
												playerName = new String(playerName.substring(0, playerName.length() - 1));
											}
											keyRepeat = 0;
											break handled;
										}
										playerName = "";
										currentChar = ' ';
										break handled;
									}
									if (keyCode != -21 && keyCode != 21) {
										if (keyCode != KEY_NUM2 && keyCode != KEY_NUM3 && keyCode != KEY_NUM4
												&& keyCode != KEY_NUM5 && keyCode != KEY_NUM6 && keyCode != KEY_NUM7
												&& keyCode != KEY_NUM8 && keyCode != KEY_NUM9) {
											break handled;
										}
										// Names are capped at three characters. Further letters
										// return at once, without setting keyLocked.
										if (playerName.length() >= 3) {
											return;
										}
										if (keyCode != KEY_NUM7 && keyCode != KEY_NUM9) {
											// Three-letter keys wrap after the third letter; keys
											// 7 and 9 wrap after the fourth.
											if (keyRepeat > 2) {
												keyRepeat = 0;
											}
											if (keyCode == KEY_NUM8) {
												// KEY_NUM2 is 50, so key 2 reads indices 0..2, key 3
												// reads 3..5 and key 7 reads 15..18. Key 8 adds 1 to
												// skip the fourth letter of key 7, so it reads
												// 19..21.
												currentChar = keyLetters.charAt(3 * (keyCode - 50) + keyRepeat + 1);
											} else {
												currentChar = keyLetters.charAt(3 * (keyCode - 50) + keyRepeat);
											}
										}
										//keys 7 and 9 carry four letters
										if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
											if (keyRepeat > 3) {
												keyRepeat = 0;
											}
											if (keyCode == KEY_NUM9) {
												// Key 9 reads indices 22..25, so keyLetters needs at
												// least 26 characters.
												currentChar = keyLetters.charAt(3 * (keyCode - 50) + keyRepeat + 1);
											} else {
												currentChar = keyLetters.charAt(3 * (keyCode - 50) + keyRepeat);
											}
										}
										// When lastKey is 999 or equals this key, keyRepeat
										// advances, so the next press of the same key picks the
										// next letter.
										if (lastKey != keyCode && lastKey != 999) {
											lastKey = keyCode;
											lastKeyTime = System.currentTimeMillis();
											keyRepeat = 0;
											break handled;
										}
										keyRepeat++;
										lastKeyTime = System.currentTimeMillis();
										break handled;
									}
									inGameMenu = 0;
									addHighScore(playerName);
									state = 13;
									cursor = 3;
									playerName = "";
									break handled;
								case 1001:
									//in game
									if (playerState == 17) {
										return;
									}
									// Outside stage 6, any key press while touching the active
									// sprite clears the carry.
									if (stage != 6 && collides(currentFrame, sprites[activeSprite][1], sprites[activeSprite][2] + 20, 116) == 1) {
										carryState = 0;
										sprites[activeSprite][4] = 0;
									}
									// Key 0 also leaves state 6 before cycling weapons.
									if (keyCode == KEY_NUM0) {
										//reset the wall jump animation
										if (playerState == 6) {
											playerState = 0;
										}
										nextWeapon();
									}
									// Pausing does not end handling; the same press still runs the
									// checks below.
									if (keyCode == -22 || keyCode == 22) {
										introPending = 0;
										// menuTime stores the elapsed play time when the menu
										// opens. Resume rebases startTime on it, so time spent in
										// the menu is not counted.
										menuTime = System.currentTimeMillis() - startTime;
										cursor = 0;
										inGameMenu = 1;
										state = 10;
										repaint();
										serviceRepaints();
									}
									if (stopMove == 1) {
										return;
									}
									// States 2, 4, 5, 18, 20, 22 and 23 drop movement keys and
									// return without setting keyLocked.
									if (playerState != 4 && playerState != 5 && playerState != 20 && playerState != 18) {
										if (playerState == 2) {
											return;
										}
										if (playerState != 22 && playerState != 23) {
											if (keyCode != -1 && keyCode != KEY_NUM2 && keyCode != getKeyCode(UP)) {
												if (keyCode != -6 && keyCode != KEY_NUM8 && keyCode != getKeyCode(DOWN) || playerState == 3
														|| playerState == 21 || playerState == 14 || playerState == 7 || playerState == 24) {
													if (keyCode != KEY_NUM5 && keyCode != getKeyCode(FIRE)
															|| playerState != 0 && playerState != 1 && playerState != 6 || playerState == 27 || playerState == 28
															|| playerState == 25 || playerState == 9 || attackLock != 0) {
														//walking left and right
														switch (playerState) {
															case 0:
															case 14:
																if (keyCode != -2 && keyCode != KEY_NUM4
																		&& keyCode != getKeyCode(LEFT)) {
																	if (keyCode != -5 && keyCode != KEY_NUM6
																			&& keyCode != getKeyCode(RIGHT)) {
																		break;
																	}
																	//turn right first
																	if (facing == 4) {
																		facing = 0;
																		scrollMode = 2;
																		playerX += 4;
																		break;
																	}
																	if (playerState == 0) {
																		if (tileAt((byte) 8, (byte) 18) < 480 && (tileAt((byte) 8,
																				(byte) 18) != 434 || doorOpen != 1)
																				|| tileAt((byte) 12, (byte) 0) == 503) {
																			if (tileAt((byte) 8, (byte) 8) < 468) {
																				// A step moves one 8 px tile and sets playerState 2,
																				// which blocks movement keys until playerState
																				// changes.
																				playerX += 8;
																				scrollMode = 3;
																				moveCounter = 0;
																				playerState = 2;
																				stepCounter = 0;
																				animFrame = 0;
																			}
																		} else {
																			// When the tile tests fail, the player enters state
																			// 1 instead of moving.
																			playerState = 1;
																			animFrame = 0;
																		}
																	} else {
																		playerState = 7;
																	}
																	animFrame = 0;
																	currentFrame = (short) animationFrames[playerState][animFrame];
																	break;
																}
																//turn left first
																if (facing == 0) {
																	facing = 4;
																	scrollMode = 1;
																	playerX -= 4;
																	break;
																}
																if (playerState == 0) {
																	if (tileAt((byte) -8, (byte) 18) < 480
																			&& (tileAt((byte) -8, (byte) 18) != 434
																			|| doorOpen != 1)) {
																		if (tileAt((byte) -8, (byte) 8) < 468) {
																			playerX -= 8;
																			scrollMode = 3;
																			moveCounter = 0;
																			playerState = 2;
																			stepCounter = 0;
																			animFrame = 0;
																		}
																	} else {
																		playerState = 1;
																		animFrame = 0;
																	}
																} else {
																	playerState = 7;
																}
																animFrame = 0;
																currentFrame = (short) animationFrames[playerState][animFrame];
																break;
															default:
																break;
														}
														break handled;
													}
													//attack with the current weapon
													if (stage != 6 && collides(0, sprites[bossSprite][1], sprites[bossSprite][2] + 20, 116) == 1
															&& sprites[bossSprite][4] < 10 && bossSprite > 4) {
														return;
													}
													if (stage != 6 && collides(currentFrame,
															facing == 0 ? sprites[enemySprite][1] - 15 : sprites[enemySprite][1] + 15,
															sprites[enemySprite][2], 55) == 1 && stage != 5) {
														playerState = 0;
														return;
													}
													if (stage != 6 && bonusIndex != 0 && sprites[bonusIndex][3] != 1) {
														int reach = 0;
														// Only a fire press during superJump shifts the
														// bonus test, by 17 px against the facing.
														if (superJump == 1 && (keyCode == KEY_NUM5 || keyCode == getKeyCode(FIRE))
																&& facing == 0) {
															reach = -17;
														} else if (superJump == 1 && (keyCode == KEY_NUM5 || keyCode == getKeyCode(FIRE))
																&& facing == 4) {
															reach = 17;
														}
														if (collides(0, sprites[bonusIndex][1] + reach, sprites[bonusIndex][2], 122) == 1) {
															playerState = 0;
															return;
														}
													}
													if (weaponType == 0) {
														//sword combo
														playerState = 10;
														// comboIndex cycles 0..3. Steps 0, 1 and 2 start the
														// animation at frames 0, 6 and 12; step 3 keeps the
														// current frame.
														comboIndex = comboIndex < 3 ? ++comboIndex : (byte) 0;
														if (comboIndex == 0) {
															animFrame = 0;
															break handled;
														}
														if (comboIndex == 1) {
															animFrame = 6;
															break handled;
														}
														if (comboIndex == 2) {
															animFrame = 12;
														}
														break handled;
													}
													if (weaponType == 1) {
														if (projectileActive == 0 && ammo[0] > 0) {
															playerState = 11;
															animFrame = -1;
														}
														break handled;
													}
													if (weaponType == 2) {
														if (projectileActive == 0 && ammo[1] > 0) {
															animFrame = -1;
															playerState = 12;
														}
														// Weapon 2 switches away by itself once ammo[1] is
														// empty.
														if (ammo[1] <= 0) {
															nextWeapon();
														}
														break handled;
													}
													if (weaponType == 3) {
														playerState = 16;
														animFrame = -1;
													}
													break handled;
												}
												//down
												if (playerState == 28) {
													return;
												}
												playerState = 14;
												animFrame = 0;
												keyLocked = 0;
												break handled;
											}
											//up
											if (jumpLocked == 0 && playerState != 21) {
												if (playerState != 7 && playerState != 14) {
													if (playerState != 3 && playerState != 24) {
														if (playerState == 6) {
															if (tileAt((byte) 0, (byte) -24) >= 468
																	&& tileAt((byte) 0, (byte) -24) != 504) {
																playerState = 0;
															} else {
																playerState = 5;
																savedFacing = facing;
															}
															animFrame = 0;
														} else if (tileAt((byte) (facing == 0 ? 8 : -8), (byte) 8) >= 468
																&& (tileAt((byte) (facing == 0 ? 8 : -8), (byte) -8) >= 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) -8) < 504
																|| tileAt((byte) (facing == 0 ? 8 : -8), (byte) -16) >= 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) -16) < 504)
																&& tileAt((byte) 0, (byte) -8) < 468 && playerState != 21
																&& playerState != 22 && playerState != 23
																&& tileAt((byte) -8, (byte) -16) != 434
																&& tileAt((byte) -8, (byte) -8) != 434) {
															//jump onto the ledge ahead
															if (facing == 4 && cameraX < screenWidth * 2 / 3) {
																// Scrolling starts only outside the middle third;
																// e.g. a screenWidth of 176 gives thresholds of 117
																// facing left and 58 facing right.
																scrollMode = 1;
															} else if (facing == 0 && cameraX > screenWidth / 3) {
																scrollMode = 2;
															}
															playerState = 21;
															// This uses the offset from cameraX modulo 8; e.g.
															// an offset of 27 moves +7 facing right or -3 facing
															// left.
															playerX += facing == 0 ? (playerX - cameraX) % 8 + 4 : -((playerX - cameraX) % 8);
															keyLocked = 0;
														} else if (tileAt((byte) (facing == 0 ? 8 : -8), (byte) 8) < 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) 0) >= 480
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) 0) < 504
																|| tileAt((byte) (facing == 0 ? 8 : -8), (byte) 0) == 434
																&& tileAt((byte) (facing == 0 ? 8 : -8), (byte) -8) < 468
																&& tileAt((byte) 0, (byte) -8) < 468 && playerState != 21
																&& playerState != 22 && playerState != 23 && playerState != 18 || tileAt((byte) 0,
																(byte) -16) == 110 && stage == 2 && level.cloudX > 850
																&& level.cloudX < 870 && level.cloudY > 150) {
															//climb up the wall ahead
															playerState = 23;
															playerX += facing == 0 ? 8 : -8;
															keyLocked = 0;
														} else if (tileAt((byte) 0, (byte) 8) < 468 && playerState != 24 && playerState != 18
																|| flying) {
															if (tileAt((byte) (facing == 0 ? -8 : 0), (byte) 0) == 505) {
																//grab the ladder and snap to its grid
																int side = 1;
																if (tileAt((byte) 0, (byte) 0) == 505) {
																	side = 0;
																}
																playerState = 24;
																animFrame = 0;
																tileIndex = 0;
																try {
																	// Converts the position to a row-major tile index
																	// over level.width columns. tileIndex is a short, so
																	// the index must stay at or below 32767.
																	tileIndex = (short) ((cameraY + playerY) / 8 * level.width + (cameraX + playerX) / 8);
																} catch (Exception e) {}
																// Converts back to screen coordinates, then rounds y
																// to a 16 px row less 4, plus 8 facing left. E.g.
																// camera 0,0, player 21,37 and width 100 give index
																// 402, then x 16 and y 28.
																playerX = (short) (tileIndex % level.width * 8 - cameraX);
																playerY = (short) (tileIndex / level.width * 8 - cameraY);
																playerY = (short) ((playerY + cameraY) / 16 * 16 - cameraY - 4);
																playerY += (short) (facing == 0 ? 0 : 8);
																// side 0 means tile 505 is under the player itself,
																// and x moves one tile right.
																if (side == 0) {
																	playerX += 8;
																} else {
																	playerX += 0;
																}
																keyLocked = 0;
																animFrame = 0;
															} else if (tileAt((byte) 0, (byte) -24) >= 468
																	&& tileAt((byte) 0, (byte) -24) != 504) {
																playerState = 0;
																animFrame = 0;
															} else {
																// While flying, y is not raised.
																if (!flying) {
																	playerY -= 6;
																}
																animFrame = 0;
																playerState = 4;
																keyLocked = 0;
																int step = 0;
															}
														}
													}
												} else if (tileAt((byte) 0, (byte) -8) < 468
														&& tileAt((byte) 0, (byte) -16) < 468
														|| tileAt((byte) 0, (byte) -16) == 505
														|| tileAt((byte) 0, (byte) -8) == 505
														|| tileAt((byte) 0, (byte) -16) == 504) {
													playerState = 0;
												}
											}
											// Up restarts the animation at -1, except in states 3
											// and 24.
											if (playerState != 3 && playerState != 24) {
												animFrame = -1;
											}
											break handled;
										}
										return;
									}
									return;
								default:
									break handled;
							}
							//story dialog pages
							System.out.println("cmdok " + cmdCode);
							if (keyCode == getKeyCode(FIRE)) {
								return;
							}
							// With cmdCode 0, the left soft key does nothing and keyLocked stays
							// 0.
							if ((keyCode == -21 || keyCode == 21 || keyCode == getKeyCode(FIRE)) && cmdCode == 0) {
								System.out.println("Return");
								return;
							}
							// Before page 3, the left soft key turns the page. Otherwise the story
							// ends and stage 1 loads, except that on page 3 only the right soft
							// key does so.
							if (keyCode != -21 && keyCode != 21 || dialogPage >= 3) {
								if (keyCode == -22 || keyCode == 22 || dialogPage != 3) {
									System.out.println("diaPage2222 " + dialogPage);
									dialogFlag = 0;
									dialogLine = 0;
									cursor = 0;
									dialogRow = 0;
									loading = 0;
									state = 3;
									repaint();
									serviceRepaints();
									// Stage 1 starts with weapon 0 and stageCleared set, then
									// shows its intro.
									stage = 1;
									texts = null;
									stageCleared = 1;
									weaponType = 0;
									loadLevel();
									startLevel();
									if (stage == 4 && stageCleared == 1) {
										facing = 4;
									}
									introPending = 1;
									state = 1000;
									repaint();
									serviceRepaints();
								}
							} else {
								System.out.println("diaPage1111 " + dialogPage);
								// Both branches advance dialogPage. A dialogRow below 21 jumps to
								// 20; otherwise the rows reset and cmdCode returns to 0.
								if (dialogRow < 21) {
									dialogRow = 20;
								} else {
									dialogLine = 0;
									dialogRow = 0;
									cmdCode = 0;
								}
								dialogPage++;
							}
						} catch (Exception e) {}
					}
					// Every break out of the labeled block reaches this line. Paths that return
					// skip it and leave keyLocked at 0. Handlers that set keyLocked to 0 before
					// breaking end with it at 1 anyway.
					keyLocked = 1;
				}
				return;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

	/** Parent MIDlet */
	public GameMIDlet midlet;

	/* Screen */
	public short screenWidth;
	public short screenHeight;

	/* Timing and UI */
	public byte blinkState;            // For UI blinking

	/* Game State */
	public short nextState;            // Next state to transition to
	public byte blockPushed;           // Set once the pushable block of stage 3 opened the passage
	public static byte stage = 1;

	/* Level and Map */
	public TileRenderer level;         // Current level/map
	public static short scrollX;
	public static short scrollY;
	public static short offsetX;       // Player position relative to the scroll position
	public static short offsetY;

	/* Player attack */
	public static short attackOffsetX;
	public static short attackOffsetY;
	public static short attackSprite;  // Sprite of the player's shot
	public static byte projectileDirection;
	public static byte attackActive;
	public static byte facing;         // 0: right, 4: left

	public static byte frameTick;
	public static byte knockbackDirection;
	public static byte playerLocked;
	public static byte specialItems;
	public static byte upgradeCollected;
	public static byte pushContact;

	/* Tips */
	public static byte tipIndex;
	public static byte tipPending;

	public static byte savedStat0;
	public static byte savedStat1;
	public static boolean bossAttacking;
	public static byte blocking;
	public static byte bossShielded;

	public static long startTime = 0L;
	public static long currentTime = 0L;
	public static int timeLeft;

	public static byte comboCount;
	public static int killScore = 0;
	public static byte bossDefeated;

	public short liftTileIndex;
	public static byte checkpointIndex;
	public static byte chestIndex;
	public static byte leverIndex;
	public static byte nearCheckpointIndex;
	public static short playerSprite;
	public static short animFrame;
	public static short actionStep;
	public static short damageTicks;

	public static byte playerState;
	public static byte pushEnabled;
	public static int keyCode;
	public static byte health = 100;
	public static int score = 0;
	public MusicPlayer sound;
	public static byte soundOn = 1;
	public static byte continueAvail = 0;
	public static byte keyFlag = 0;
	public static byte[] itemVisible = new byte[6];   // Item icons shown on screen
	public int[] itemIconX;
	public int[] itemIconY;
	public static byte weaponType = 0;
	public static byte leverBlocked;

	/** Moving objects of the level, each row holds the properties of one object. */
	public short[][] cellGrid;
	/**
	 * Each row is a frame sequence for a boss state: row 0 for patrol and movement, row 1 for the
	 * chase, row 2 for the death sequence.
	 */
	public static byte[][] bossFrames = {{61, 62, 63, 64, 63, 62}, {61, 62, 63, 64, 63, 62}, {63, 77, 78}};
	public byte exitCounter;
	public byte stateTicks;

	/* Enemy projectile */
	public static short projectileSprite = 92;
	public static short projectileX = 0;
	public static short projectileY = 0;
	/**
	 * 1 and 2 mean the shot is moving and 3 means it is being cleared; 0 is idle.
	 */
	public static byte projectileState = 0;

	public byte[] ammo;
	public byte dropCounter;
	public byte stageTimer;
	public static byte switchHit = 0;
	public static boolean onElevator;
	public static byte chargeFlag = 0;
	public static byte[] tipsShown;

	/** Updates, draws and checks collisions for every object near the visible area. */
	public void drawObjects(Graphics g) {
		// Nothing is updated or drawn until a level's object table is set.
		if (cellGrid == null) {
			return;
		}
		// Cleared every frame, so only contact found during this pass counts.
		pushContact = 0;
		// The index is a byte, so the table must hold at most 127 rows. The visibility test sits
		// outside the try below.
		for (byte index = 0; index < cellGrid.length; index++) {
			// only objects close to the visible area are handled
			if ((cellGrid[index][0] != 5 && cellGrid[index][0] != 55 && cellGrid[index][1] <= level.scrollX + screenWidth + screenWidth / 2
					&& cellGrid[index][1] > level.scrollX - screenWidth)
					|| ((cellGrid[index][0] == 5 || cellGrid[index][0] == 55)
					&& level.scrollX >= cellGrid[index][1] - screenWidth && level.scrollX < cellGrid[index][1])) {
				// Column 3 packs two digits. For example, 23 gives type 3, and objectType 2 is
				// passed as the last drawSprite argument.
				byte type = (byte) (cellGrid[index][3] % 10);
				byte objectType = (byte) (cellGrid[index][3] / 10);
				// Any exception, such as a tile or row index out of range, abandons only this
				// object for this frame. The loop then carries on with the next row.
				try {
					switch (cellGrid[index][0]) {
						case 1:
						case 2:
						case 3:
							if (type != 6) {
								updateEnemy(index, g);
								if (type != 2 && cellGrid[index][0] == 1 && cellGrid[index][4] == 78) {
									cellGrid[index][4] = 79;
								}
								if (type == 2) {
									fireShots((short) (cellGrid[index][1] + cellGrid[index][6]), cellGrid[index][2], (byte) cellGrid[index][4]);
								} else if (type != 1) {
									if (cellGrid[index][0] == 3 && chargeFlag == 0 && (cellGrid[index][4] == 74 || cellGrid[index][4] == 75)) {
										cellGrid[index][4] = 71;
									}
									level.drawSprite((short) (cellGrid[index][1] + cellGrid[index][6]), cellGrid[index][2], (byte) cellGrid[index][4], (byte) 2, objectType);
								}
							}

							// The enemy projectile is a single shared slot. It advances 3 px once
							// for every kind 2 or 3 row handled in this frame.
							if (cellGrid[index][0] != 1) {
								if (projectileState != 1 && projectileState != 2) {
									if (projectileState == 3) {
										projectileX = 0;
										projectileY = 0;
									}
								} else {
									// move the projectile and stop it at walls or outside the screen
									level.drawSprite(projectileX, projectileY, (byte) projectileSprite, (byte) 2, projectileDirection);
									projectileX += (projectileDirection == 0) ? 3 : -3;
									// Tile index = y / 8 * mapWidth + x / 8, with the top bit
									// masked off. Example: x 100, y 40 and mapWidth 128 give 5 *
									// 128 + 12 = 652.
									short tile = (short) (TileRenderer.tileMap[projectileY / 8 * level.mapWidth + projectileX / 8] & 0x7fff);
									// Tiles above 468 stop the shot, except 471, 474, 504, 505 and
									// 509. The 10 px margin lets it leave the screen before it is
									// cleared.
									if (tile > 468 && tile != 505 && tile != 509 && tile != 504 && tile != 474 && tile != 471
											|| projectileX < scrollX - 10 || projectileX > scrollX + screenWidth + 10) {
										projectileState = 0;
										projectileX = 0;
										projectileY = 0;
									}
								}
								// Sprite 92 only hurts from kind 2 rows, and sprite 94 only from
								// kind 3 rows. States 17 and 18 are immune, so one hit cannot
								// repeat while knockback plays.
								if (collides(playerSprite, projectileX, projectileY, projectileSprite) == 1 && projectileState != 3 && playerState != 17 && playerState != 18
										&& (projectileSprite == 92 && cellGrid[index][0] == 2 && projectileState != 0
										|| projectileSprite == 94 && cellGrid[index][0] == 3 && projectileState != 0)) {
									projectileState = 0;
									projectileX = 0;
									projectileY = 0;
									health -= 20;
									animFrame = -1;
									playerState = 17;
									knockbackDirection = projectileDirection;
								}
							}
							break;
						case 4:
							// Column 3 is a frame counter, column 4 the harmless span and column 5
							// the dangerous span. Example: 4 = 30 and 5 = 20 show sprite 98 for
							// frames 0 to 29 and sprite 99 for 30 to 50, then restart, giving a
							// 51-frame cycle.
							if (cellGrid[index][3] < cellGrid[index][4]) {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 98, (byte) 4, (byte) 0);
							} else {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 99, (byte) 4, (byte) 0);
							}
							cellGrid[index][3]++;
							if (cellGrid[index][3] > cellGrid[index][4] + cellGrid[index][5]) {
								cellGrid[index][3] = 0;
							}
							if (collides(playerSprite, cellGrid[index][1], cellGrid[index][2], 99) == 1 && cellGrid[index][3] > cellGrid[index][4]
									&& playerState != 18 && playerState != 17 && playerState != 2) {
								health -= 20;
								knockbackDirection = facing;
								// Only negative health starts state 18; health of exactly 0 still
								// takes the normal knockback.
								if (health < 0) {
									playerState = 18;
								}
								if (playerState != 18) {
									// While in state 20 a hit turns into state 2 with actionStep 3
									// instead of knockback state 17.
									if (playerState == 20) {
										animFrame = 0;
										playerState = 2;
										actionStep = 3;
										frameTick = 0;
									} else {
										animFrame = -1;
										playerState = 17;
									}
								}
							}
							if (collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, attackSprite, cellGrid[index][1], cellGrid[index][2], 99) == 1
									&& cellGrid[index][3] >= cellGrid[index][4]) {
								attackActive = 0;
								attackOffsetX = 0;
								attackOffsetY = 0;
							}
							break;
						case 5:
							try {
								// Column 5 becomes 1 after column 3 steps. Each step turns one
								// tile into 504, redraws 24 px around it and moves 8 px down.
								// Example: column 3 = 4 converts four tiles over four frames.
								if (cellGrid[index][5] == 0) {
									short tile = (short) (cellGrid[index][2] / 8 * level.mapWidth + cellGrid[index][1] / 8);
									TileRenderer.tileMap[tile] = 504;
									level.drawClippedRegion((short) (cellGrid[index][1] - 8), cellGrid[index][2], (short) 24, (short) 8);
									cellGrid[index][2] += 8;
									cellGrid[index][4]++;
									if (cellGrid[index][4] >= cellGrid[index][3]) {
										cellGrid[index][5] = 1;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 6:
							try {
								cellGrid[index][3] = (cellGrid[index][3] < 1) ? (short) (cellGrid[index][3] + 1) : 0;
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) (84 + cellGrid[index][3]), (byte) 4, (byte) 0);
								if (collides(playerSprite, cellGrid[index][1], cellGrid[index][2], 84 + cellGrid[index][3]) == 1) {
									actionStep = 0;
									// animFrame is only reset on entry, so standing in the hazard
									// does not restart the state 18 animation every frame.
									if (playerState != 18) {
										animFrame = 0;
									}
									playerState = 18;
									playerLocked = 1;
								}
							} catch (Exception e) {
							}
							break;
						case 7:
						case 8:
						case 9:
						case 12:
						case 14:
							try {
								if (cellGrid[index][4] == 1) {
									// Kinds map to item slots: 9 to 1, 12 to 2, 14 to 3, 7 to 4
									// and 8 to 5. Those slots index itemVisible, itemIconX and
									// itemIconY.
									int item = 50;
									if (cellGrid[index][0] == 12) {
										item = 2;
									} else if (cellGrid[index][0] == 9) {
										item = 1;
									} else if (cellGrid[index][0] == 8) {
										item = 5;
									} else if (cellGrid[index][0] == 7) {
										item = 4;
									} else if (cellGrid[index][0] == 14) {
										item = 3;
									}
									if (cellGrid[index][2] > level.scrollY && cellGrid[index][2] < level.scrollY + 112) {
										level.drawSprite((short) (cellGrid[index][1] - 7), cellGrid[index][2], (byte) (95 + cellGrid[index][3] % 2), (byte) 4, (byte) 0);
										// The icon bobs through the 10-frame counter. It rises
										// from y-5 to y-9 over frames 0 to 4, then drops from y-8
										// to y-4 over frames 5 to 9.
										if (cellGrid[index][3] < 5) {
											itemVisible[item] = 1;
											itemIconX[item] = (short) (cellGrid[index][1] - 5);
											itemIconY[item] = (short) (cellGrid[index][2] - cellGrid[index][3] - 5);
										} else {
											itemVisible[item] = 1;
											itemIconX[item] = (short) (cellGrid[index][1] - 5);
											itemIconY[item] = (short) (cellGrid[index][2] - 8 + cellGrid[index][3] - 5);
										}
										// Increment animation frame
										cellGrid[index][3] = (cellGrid[index][3] < 9) ? (short) (cellGrid[index][3] + 1) : 0;
										if (collides(playerSprite, cellGrid[index][1], cellGrid[index][2], 52) == 1) {
											if (item == 1) {
												ammo[0] += 5;
												weaponType = 1;
												score += 20;
											} else if (item == 2) {
												ammo[1] += 5;
												weaponType = 2;
												score += 20;
											} else if (item == 3) {
												ammo[2] += 5;
												weaponType = 3;
												score += 20;
											} else if (item == 4) {
												keyFlag = 1;
												score += 20;
											} else if (item == 5) {
												// health item is only taken when it can heal
												if (health <= 60) {
													health += 40;
													cellGrid[index][4] = 0;
													itemVisible[item] = 0;
													score += 20;
												} else if (health < 100) {
													health = 100;
													cellGrid[index][4] = 0;
													itemVisible[item] = 0;
													score += 20;
												} else if (health == 100) {
													health = 100;
													cellGrid[index][4] = 1;
													itemVisible[item] = 1;
												}
											}
											if (stage == 1 && tipsShown[6] == 0 && item == 4) {
												tipIndex = 6;
												tipPending = 1;
											}
											// Slots 1 to 4 vanish on any pickup; slot 5 is removed
											// only inside its own branch.
											if (item < 5) {
												cellGrid[index][4] = 0;
												itemVisible[item] = 0;
											}
										}
									}
								}
							} catch (Exception e) {
							}
							break;
						case 10:
						case 28:
							try {
								if (cellGrid[index][5] == 8) { // dead
									continue;
								}
								switch (cellGrid[index][5]) {
									case 0:
										blocking = 0;
										cellGrid[index][4] = (cellGrid[index][4] < bossFrames[cellGrid[index][5]].length - 1) ? (short) (cellGrid[index][4] + 1) : 0;
										// Patrol moves 3 px per frame inside x from column 1 to
										// column 1 + column 6. Column 3 flips between 0 and 4 at
										// the edges.
										cellGrid[index][8] += (short) ((cellGrid[index][3] == 0) ? 3 : -3);
										if (cellGrid[index][8] < cellGrid[index][1]) {
											cellGrid[index][8] = cellGrid[index][1];
											cellGrid[index][3] = 0;
										} else if (cellGrid[index][8] > cellGrid[index][1] + cellGrid[index][6]) {
											cellGrid[index][8] = (short) (cellGrid[index][1] + cellGrid[index][6]);
											cellGrid[index][3] = 4;
										}
										// the player stands inside the boss area
										if (cellGrid[index][1] < offsetX + scrollX && cellGrid[index][1] + cellGrid[index][6] > offsetX + scrollX
												&& cellGrid[index][2] < offsetY + scrollY && cellGrid[index][2] + cellGrid[index][7] > offsetY + scrollY
												&& !bossAttacking) {
											if (cellGrid[index][0] == 28) {
												bossShielded = 1;
												blocking = 1;
												// Kind 28 relies on a fixed layout: row 0 holds the
												// shared body and rows 1 to 4 hold the parts. Row 0
												// column 7 equal to 11 sends every living part into
												// state 6. Otherwise the first idle part among rows
												// 1 to 3 is sent into state 3.
												if (cellGrid[0][7] != 11) {
													// find an idle shot slot
													for (byte slot = 1; slot < 4; slot++) {
														if (cellGrid[slot][5] == 0) {
															cellGrid[slot][5] = 3;
															break;
														}
													}
												} else {
													cellGrid[0][7] = 0;
													for (byte slot = 1; slot < 5; slot++) {
														if (cellGrid[slot][5] != 8) {
															cellGrid[slot][5] = 6;
															blocking = 1;
															bossShielded = 1;
															cellGrid[slot][11] = 0;
															// Each part's per-tick step is a tenth of the way to
															// a point 80 px beside the player, on the side
															// nearer x 110. Example: player at 60, part at 200:
															// (60 + 80 - 200) / 10 = -6, and eleven steps in
															// state 6 move it 66 px. Integer division can leave
															// it a few pixels short.
															cellGrid[slot][13] = (short) ((scrollX + offsetX + ((offsetX + scrollX < 110) ? 80 : -80) - cellGrid[slot][8]) / 10);
															cellGrid[slot][14] = (short) ((cellGrid[0][2] - cellGrid[slot][9]) / 10);
														}
													}
												}
											} else {
												int slot = index;
												if (cellGrid[index][0] == 10) {
													// A kind 10 part only starts its approach (state 3)
													// when more than 20 px horizontally from the player.
													// bossAttacking then blocks further starts until it
													// is cleared.
													if (Math.abs(cellGrid[index][8] - (level.scrollX + offsetX)) > 20
															&& cellGrid[index][0] == 10 && cellGrid[index][5] != 8) {
														cellGrid[index][5] = 3;
														bossAttacking = true;
													}
												} else {
													for (; cellGrid[slot][0] == 10 && cellGrid[slot][5] != 8; slot--) {
													}
													cellGrid[++slot][5] = 3;
												}
											}
											if (cellGrid[index][0] == 28) {
												bossAttacking = true;
											}
										}
										level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										break;
									case 1:
										blocking = 0;
										bossShielded = 0;
										cellGrid[index][4] = (cellGrid[index][4] < bossFrames[cellGrid[index][5]].length - 1) ? (short) (cellGrid[index][4] + 1) : 0;
										// If the player leaves the area, the boss switches to
										// return state 5, facing back toward it.
										if (scrollX + offsetX > cellGrid[index][1] + cellGrid[index][6]) {
											cellGrid[index][3] = 0;
											cellGrid[index][5] = 5;
											break;
										}
										if (scrollX + offsetX < cellGrid[index][1]) {
											cellGrid[index][3] = 4;
											cellGrid[index][5] = 5;
											break;
										}
										// Normally the boss hovers within 40 px of the player.
										// While the player is hurt (17 or 18) it drifts away
										// instead and is held 30 px off.
										if (playerState != 17 && playerState != 18) {
											cellGrid[index][8] += (short) ((cellGrid[index][3] == 0) ? 2 : -2);
											if (cellGrid[index][8] < scrollX + offsetX - 40) {
												cellGrid[index][8] = (short) (scrollX + offsetX - 40);
												cellGrid[index][3] = 0;
											} else if (cellGrid[index][8] > scrollX + offsetX + 40) {
												cellGrid[index][8] = (short) (scrollX + offsetX + 40);
												cellGrid[index][3] = 4;
											}
										} else {
											cellGrid[index][8] += (short) ((cellGrid[index][3] == 0) ? -3 : 3);
											if (cellGrid[index][8] < scrollX + offsetX - 30) {
												cellGrid[index][8] = (short) (scrollX + offsetX - 30);
												cellGrid[index][3] = 0;
											} else if (cellGrid[index][8] > scrollX + offsetX + 30) {
												cellGrid[index][8] = (short) (scrollX + offsetX + 30);
												cellGrid[index][3] = 4;
											}
										}
										// follow the player vertically
										if (cellGrid[index][8] > scrollX + offsetX - ((facing == 0) ? 0 : 15)
												&& cellGrid[index][8] < scrollX + offsetX + ((facing == 0) ? 15 : 0)) {
											cellGrid[index][9] = (short) (scrollY + offsetY - 4);
										} else {
											cellGrid[index][9] = (short) (scrollY + offsetY - Math.abs(cellGrid[index][8] - scrollX - offsetX));
										}
										level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[1][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										break;
									case 2:
										cellGrid[index][4] = (cellGrid[index][4] < bossFrames[cellGrid[index][5]].length - 1) ? (short) (cellGrid[index][4] + 1) : 0;
										// The death sequence ends when the frame index wraps to 0
										// after the three bossFrames[2] entries. The row then
										// stays in state 8 and is skipped.
										if (cellGrid[index][4] == 0) {
											cellGrid[index][5] = 8;
											try {
												// This first branch is only reached by kind 28 with
												// column 12 at 4 or more, and it wakes the next row
												// in state 4. Column 12 below 4 regroups the
												// surviving parts.
												if (cellGrid[index][0] != 10 && (cellGrid[index][0] != 28 || cellGrid[index][12] >= 4)) {
													cellGrid[index + 1][5] = 4;
													cellGrid[index][3] = (short) ((cellGrid[index][8] < offsetX + scrollX) ? 0 : 4);
												} else if (cellGrid[index][0] == 28) {
													for (byte slot = 1; slot < 5; slot++) {
														if (cellGrid[slot][5] != 8) {
															cellGrid[slot][5] = 6;
															blocking = 1;
															cellGrid[slot][11] = 0;
															bossShielded = 1;
															cellGrid[slot][13] = (short) ((scrollX + offsetX + ((facing == 0) ? 40 : -40) - cellGrid[slot][8]) / 10);
															cellGrid[slot][14] = (short) ((cellGrid[0][2] - cellGrid[slot][9]) / 10);
														}
													}
												} else {
													bossAttacking = false;
													// Kind 10 rows come in triples with column 12 set to
													// 1, 2 and 3 in row order. The dead part wakes a
													// living neighbour in state 4. Offsets that fall
													// outside the table throw and are swallowed by the
													// enclosing try.
													if (cellGrid[index][12] == 3 && cellGrid[index - 1][5] == 8) {
														cellGrid[index - 2][5] = 4;
													} else if (cellGrid[index][12] == 3 && cellGrid[index - 2][5] == 8) {
														cellGrid[index - 1][5] = 4;
													} else if (cellGrid[index][12] == 2 && cellGrid[index - 1][5] == 8) {
														cellGrid[index + 1][5] = 4;
													} else if (cellGrid[index][12] == 2 && cellGrid[index + 1][5] == 8) {
														cellGrid[index - 1][5] = 4;
													} else if (cellGrid[index][12] == 1 && cellGrid[index + 1][5] == 8) {
														cellGrid[index + 2][5] = 4;
													} else if (cellGrid[index][12] == 1 && cellGrid[index + 2][5] == 8) {
														cellGrid[index + 1][5] = 4;
													}
												}
											} catch (Exception e) {
											}
										}
										// Frames 1 and 2 of the death sequence fire shots using
										// bossFrames[2] entries as sprites.
										if (cellGrid[index][4] != 0) {
											fireShots(cellGrid[index][8], cellGrid[index][9], bossFrames[2][cellGrid[index][4]]);
										}
										break;
									case 3:
										blocking = 0;
										bossShielded = 0;
										cellGrid[index][4] = (cellGrid[index][4] < bossFrames[0].length - 1) ? (short) (cellGrid[index][4] + 1) : 0;
										cellGrid[index][8] += (offsetX + scrollX + ((facing == 0) ? 10 : -10) > cellGrid[index][8]) ? 3 : -3;
										cellGrid[index][9] += (offsetY + scrollY > cellGrid[index][9]) ? 2 : -2;
										// The approach ends once the boss is within 20 px
										// horizontally and no more than 30 px above the player. It
										// then switches to chase state 1.
										if (cellGrid[index][8] < offsetX + scrollX + 20 && cellGrid[index][8] > offsetX + scrollX - 20
												&& cellGrid[index][9] > offsetY + scrollY - 30) {
											cellGrid[index][5] = 1;
										}
										level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										if (cellGrid[index][0] == 10) {
											if (scrollX + offsetX > cellGrid[index][1] + cellGrid[index][6]) {
												bossAttacking = false;
												cellGrid[index][3] = 0;
												cellGrid[index][5] = 5;
												break;
											}
											if (scrollX + offsetX < cellGrid[index][1]) {
												cellGrid[index][3] = 4;
												cellGrid[index][5] = 5;
											}
										}
										break;
									case 4:
										cellGrid[index][4] = (cellGrid[index][4] < bossFrames[0].length - 1) ? (short) (cellGrid[index][4] + 1) : 0;
										cellGrid[index][8] += (cellGrid[index][3] == 4) ? -8 : 8;
										cellGrid[index][9] -= 10;
										// A fleeing part moves 8 px sideways and 10 px up per
										// frame. It becomes dead (state 8) without a death
										// sequence once it passes the screen edge in its
										// direction.
										if (scrollX > cellGrid[index][8] && cellGrid[index][3] == 4
												|| scrollX + screenWidth < cellGrid[index][8] && cellGrid[index][3] == 0) {
											cellGrid[index][5] = 8;
											bossAttacking = false;
										}
										level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										break;
									case 5:
										cellGrid[index][4] = (cellGrid[index][4] < bossFrames[0].length - 1) ? (short) (cellGrid[index][4] + 1) : 0;
										cellGrid[index][8] += (cellGrid[index][3] == 0) ? -3 : 3;
										// The boss climbs back 2 px per frame toward its home y in
										// column 2. It switches to patrol state 0 as soon as x is
										// outside the area, and state 0 then clamps it to the
										// edge.
										cellGrid[index][9] += (cellGrid[index][9] > cellGrid[index][2]) ? -2 : 0;
										if (cellGrid[index][8] < cellGrid[index][1] || cellGrid[index][8] > cellGrid[index][1] + cellGrid[index][6]) {
											bossAttacking = false;
											cellGrid[index][5] = 0;
										}
										level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										break;
									case 6:
										blocking = 1;
										// Column 11 counts ticks. Ticks 0 to 10 apply the stored
										// step; ticks 11 to 13 show sprite 114 10 px higher. At
										// tick 14 the part settles in state 9.
										if (cellGrid[index][11] <= 10) {
											cellGrid[index][8] += cellGrid[index][13];
											cellGrid[index][9] += cellGrid[index][14];
											level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
											bossShielded = 1;
										} else {
											level.drawSprite(cellGrid[index][8], (short) (cellGrid[index][9] - 10), (byte) 114, (byte) 4, (byte) 0);
										}
										cellGrid[index][11]++;
										if (cellGrid[index][11] == 14) {
											// Row 0 is redrawn at its x plus column 6, so this
											// moves the body to where the part gathered. Column 3
											// is 40 or 0, which gives type 0 and the value 4 or 0
											// as the last drawSprite argument: the same 0/4
											// direction the other rows pass.
											cellGrid[0][6] = (short) (cellGrid[index][8] - cellGrid[0][1]);
											cellGrid[0][3] = (cellGrid[index][8] > offsetX + scrollX) ? (short) 40 : (short) 0;
											cellGrid[0][7] = 0;
											bossShielded = 0;
											cellGrid[index][5] = 9;
										}
										break;
									case 7:
										blocking = 0;
										// Moves back by the stored step on ticks 0 to 9. At tick
										// 10 it returns to patrol and frees bossAttacking.
										if (cellGrid[index][11] <= 10) {
											cellGrid[index][8] -= cellGrid[index][13];
											cellGrid[index][9] -= cellGrid[index][14];
											bossShielded = 1;
											level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										}
										cellGrid[index][11]++;
										if (cellGrid[index][11] == 10) {
											bossShielded = 0;
											cellGrid[index][5] = 0;
											bossAttacking = false;
										}
										break;
									case 10:
										// After a non-fatal hit the kind 28 part backs off 3 px
										// per frame until it is 30 px from the player, then
										// resumes the chase.
										cellGrid[index][8] += (short) ((cellGrid[index][3] == 0) ? -3 : 3);
										if (cellGrid[index][8] < scrollX + offsetX - 30) {
											cellGrid[index][8] = (short) (scrollX + offsetX - 30);
											cellGrid[index][3] = 0;
											cellGrid[index][5] = 1;
										} else if (cellGrid[index][8] > scrollX + offsetX + 30) {
											cellGrid[index][8] = (short) (scrollX + offsetX + 30);
											cellGrid[index][3] = 4;
											cellGrid[index][5] = 1;
										}
										level.drawSprite(cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]], (byte) 2, (byte) cellGrid[index][3]);
										break;
									default:
										break;
								}

								// Order matters here. A melee state (10 or 16) is tested first
								// against the bossFrames[1] sprite. Contact damage and the shot
								// test only run when no melee hit happened. So overlapping the
								// boss while attacking never costs health in the same frame.
								if (collides(playerSprite, cellGrid[index][8], cellGrid[index][9], bossFrames[1][cellGrid[index][4]]) == 1
										&& (playerState == 10 || playerState == 16) && cellGrid[index][5] != 2 && cellGrid[index][5] != 8
										&& cellGrid[index][5] != 6 && cellGrid[index][5] != 7) {
									// the player's melee attack hits the boss
									if (blocking == 0) {
										if (cellGrid[index][0] == 28) {
											cellGrid[index][15]++;
											// Kind 28 falls when column 15 reaches 4, or 2 once
											// the upgrade is collected. A melee hit adds 1 and a
											// shot adds 2. Example: without the upgrade it takes
											// four melee hits or two shots; with it, one shot. A
											// hit below the threshold only sends it into retreat
											// state 10.
											if (cellGrid[index][15] >= 4 && upgradeCollected == 0 || upgradeCollected == 1 && cellGrid[index][15] >= 2) {
												cellGrid[index][5] = 2;
											} else {
												cellGrid[index][5] = 10;
											}
											cellGrid[index][4] = 0;
										} else {
											killScore += 10;
											comboCount++;
											cellGrid[index][5] = 2;
											cellGrid[index][4] = 0;
										}
									}
								} else if (collides(playerSprite, cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]]) == 1
										&& playerState != 17 && playerState != 18 && cellGrid[index][5] != 2 && cellGrid[index][5] != 10 && cellGrid[index][5] != 8) {
									// the boss hurts the player
									if (blocking == 0) {
										// A fleeing part that touches the player is nudged 3 px
										// sideways and 5 px up.
										if (cellGrid[index][5] == 4) {
											cellGrid[index][8] -= (facing == 0) ? 3 : -3;
											cellGrid[index][9] -= 5;
										}
										// Contact costs 10 health from kind 28 and 3 from kind 10.
										// States 25, 20 and 2 get state 2 instead of knockback, so
										// they can be hit again on the next frame.
										health -= (cellGrid[index][0] == 28) ? 10 : 3;
										knockbackDirection = (byte) cellGrid[index][3];
										if (playerState != 25 && playerState != 20 && playerState != 2) {
											animFrame = -1;
											playerState = 17;
										} else {
											actionStep = 3;
											damageTicks = 0;
											playerState = 2;
											frameTick = 0;
											animFrame = 0;
										}
									}
								} else if (collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, 108, cellGrid[index][8], cellGrid[index][9], bossFrames[0][cellGrid[index][4]]) == 1
										&& (weaponType == 1 || weaponType == 2) && attackActive == 1 && cellGrid[index][5] != 8 && cellGrid[index][5] != 2
										&& cellGrid[index][5] != 9 && bossShielded != 1) {
									// the player's shot hits the boss
									try {
										attackActive = 0;
										attackOffsetX = 0;
										attackOffsetY = 0;
										if (cellGrid[index][0] == 28) {
											cellGrid[index][15] += 2;
											if (cellGrid[index][15] >= 4 && upgradeCollected == 0 || upgradeCollected == 1 && cellGrid[index][15] >= 2) {
												cellGrid[index][5] = 2;
											} else {
												cellGrid[index][5] = 10;
											}
											cellGrid[index][4] = 0;
										} else {
											killScore += 10;
											comboCount++;
											cellGrid[index][5] = 2;
											cellGrid[index][4] = 0;
										}
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}
							break;
						case 13:
							// Column 3 drives a timeline: closed up to 14, opening from 15 to 19,
							// active from 20 to 47, closing from 48 to 56, then closed until it
							// passes column 4 and wraps. Damage applies only from 20 to 52.
							if (cellGrid[index][3] < 15) {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] + 12), cellGrid[index][2], (byte) 89, (byte) 4, (byte) 0);
							} else if (cellGrid[index][3] < 20) {
								level.drawSprite((short) (cellGrid[index][1] - (cellGrid[index][3] - 15) + 2), (short) (cellGrid[index][2] + (cellGrid[index][3] - 15)), (byte) 101, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] - (cellGrid[index][3] - 15) * 3), cellGrid[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] + 12 + (cellGrid[index][3] - 15)), cellGrid[index][2], (byte) 89, (byte) 4, (byte) 0);
							} else if (cellGrid[index][3] < 48) {
								level.drawSprite((short) (cellGrid[index][1] - 9), cellGrid[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] + 15), cellGrid[index][2], (byte) 89, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] - 3 + 2), (short) (cellGrid[index][2] + 3), (byte) (101 + cellGrid[index][3] % 3), (byte) 4, (byte) 0);
							} else if (cellGrid[index][3] < 53) {
								level.drawSprite((short) (cellGrid[index][1] - 9), cellGrid[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] + 15), cellGrid[index][2], (byte) 89, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] - 3 + 2 + (cellGrid[index][3] - 48)), (short) (cellGrid[index][2] + 3 - (cellGrid[index][3] - 48)), (byte) 101, (byte) 4, (byte) 0);
							} else if (cellGrid[index][3] < 57) {
								level.drawSprite((short) (cellGrid[index][1] + 2), cellGrid[index][2], (byte) 101, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] - 9 + ((cellGrid[index][3] - 53) * 3)), cellGrid[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] + 15 - (cellGrid[index][3] - 53)), cellGrid[index][2], (byte) 89, (byte) 4, (byte) 0);
							} else {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 88, (byte) 4, (byte) 0);
								level.drawSprite((short) (cellGrid[index][1] + 12), cellGrid[index][2], (byte) 89, (byte) 4, (byte) 0);
							}
							try {
								if (collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, attackSprite, cellGrid[index][1] - 3 + 2, cellGrid[index][2] + 3, 101 + cellGrid[index][3] % 3) == 1
										&& cellGrid[index][3] >= 20 && cellGrid[index][3] < 53) {
									attackActive = 0;
									attackOffsetX = 0;
									attackOffsetY = 0;
								}
								if (collides(playerSprite, cellGrid[index][1] - 3 + 2, cellGrid[index][2] + 3, 101 + cellGrid[index][3] % 3) == 1
										&& cellGrid[index][3] >= 20 && cellGrid[index][3] < 53 && playerState != 18 && playerState != 17 && health > 0) {
									playerState = 17;
									// Knockback points away from the object. It is 0 when the
									// player's x + 4 is past column 1, otherwise 4.
									knockbackDirection = (byte) ((offsetX + scrollX + 4 > cellGrid[index][1]) ? 0 : 4);
									animFrame = -1;
									health -= 20;
								}
								cellGrid[index][3]++;
								if (cellGrid[index][3] > cellGrid[index][4]) {
									cellGrid[index][3] = 0;
								}
							} catch (Exception e) {
							}
							break;
						case 15:
							try {
								int beamY;
								// Counter column 5 runs through phases. Column 6 is the idle span.
								// Column 3 counts frames extending one 8 px row each, and column 7
								// holds at full length. Then there are column 3 * 2 frames
								// retracting and one reset frame. Example: 20, 5 and 10 give a
								// 46-frame cycle (0 to 45).
								if (cellGrid[index][5] < cellGrid[index][6]) {
									level.drawSprite((short) (cellGrid[index][1] - 10), cellGrid[index][2], (byte) 83, (byte) 4, (byte) 0);
									level.drawSprite((short) (cellGrid[index][1] + 10), cellGrid[index][2], (byte) 83, (byte) 4, (byte) 0);
									level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + 4), (byte) 100, (byte) 4, (byte) 0);
									beamY = cellGrid[index][2] + 4;
								} else if (cellGrid[index][5] < cellGrid[index][6] + cellGrid[index][3]) {
									for (byte row = 0; row < cellGrid[index][5] - cellGrid[index][6]; row++) {
										level.drawSprite((short) (cellGrid[index][1] - 10), (short) (cellGrid[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
										level.drawSprite((short) (cellGrid[index][1] + 10), (short) (cellGrid[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
									}
									level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + 4 + (cellGrid[index][5] - cellGrid[index][6]) * 8), (byte) 100, (byte) 4, (byte) 0);
									beamY = cellGrid[index][2] + 4 + (cellGrid[index][5] - cellGrid[index][6]) * 8;
									if (collides(playerSprite, cellGrid[index][1] + 2, beamY, 64) == 1 && playerState != 18 && playerState != 17) {
										playerLocked = 1;
										actionStep = 0;
										playerState = 18;
										animFrame = 0;
									}
								} else if (cellGrid[index][5] < cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7]) {
									for (byte row = 0; row < cellGrid[index][3]; row++) {
										level.drawSprite((short) (cellGrid[index][1] - 10), (short) (cellGrid[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
										level.drawSprite((short) (cellGrid[index][1] + 10), (short) (cellGrid[index][2] + row * 8), (byte) 83, (byte) 4, (byte) 0);
									}
									level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + 4 + cellGrid[index][3] * 8), (byte) 100, (byte) 4, (byte) 0);
									beamY = cellGrid[index][2] + 4 + cellGrid[index][3] * 8;
									// shake the view while the player stands near the fully extended column
									if (cellGrid[index][2] + 4 < scrollY + offsetY && cellGrid[index][2] + 4 + cellGrid[index][3] * 8 > scrollY + offsetY
											&& cellGrid[index][1] < scrollX + offsetX + 60 && cellGrid[index][1] > scrollX + offsetX - 60
											&& !onElevator && stage != 4) {
										// On alternate frames the shake moves scrollY by half the
										// remaining hold frames. offsetY moves the opposite way,
										// so the player's world y stays put.
										if (cellGrid[index][5] % 2 == 0) {
											scrollY -= (cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7] - cellGrid[index][5]) / 2;
											offsetY += (cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7] - cellGrid[index][5]) / 2;
										} else {
											scrollY += (cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7] - cellGrid[index][5]) / 2 + 1;
											offsetY -= (cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7] - cellGrid[index][5]) / 2 + 1;
										}
									}
									// Cleared so that the retract phase counts column 8 up from 0.
									cellGrid[index][8] = 0;
								} else if (cellGrid[index][5] < cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7] + cellGrid[index][3] * 2) {
									for (byte row = 0; row < cellGrid[index][3] * 2 - (cellGrid[index][5] - (cellGrid[index][6] + cellGrid[index][3] + cellGrid[index][7])); row++) {
										if (row % 2 == 0) {
											level.drawSprite((short) (cellGrid[index][1] - 10), (short) (cellGrid[index][2] + row * 4), (byte) 83, (byte) 4, (byte) 0);
											level.drawSprite((short) (cellGrid[index][1] + 10), (short) (cellGrid[index][2] + row * 4), (byte) 83, (byte) 4, (byte) 0);
										}
									}
									level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + 4 + cellGrid[index][3] * 8 - cellGrid[index][8] * 4), (byte) 100, (byte) 4, (byte) 0);
									beamY = cellGrid[index][2] + 4 + cellGrid[index][3] * 8 - cellGrid[index][8] * 2;
									cellGrid[index][8]++;
								} else {
									level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 83, (byte) 4, (byte) 0);
									level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + 4), (byte) 100, (byte) 4, (byte) 0);
									beamY = cellGrid[index][2] + 4;
								}
								cellGrid[index][5]++;
								if (cellGrid[index][5] > cellGrid[index][6] + cellGrid[index][7] + cellGrid[index][3] + cellGrid[index][3] * 2) {
									cellGrid[index][5] = 0;
								}
								if (collides(playerSprite, cellGrid[index][1], beamY - 5, 100) == 1 && playerState != 17 && playerState != 18 && beamY != 0) {
									// In the listed ground states a beam hit also lifts the view 6
									// px.
									if (playerState == 0 || playerState == 6 || playerState == 1 || playerState == 7 || playerState == 14) {
										scrollY -= 6;
									}
									health -= 20;
									knockbackDirection = (byte) ((offsetX + scrollX + 11 > cellGrid[index][1]) ? 0 : 4);
									animFrame = 0;
									playerState = 17;
								}
								if (collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, attackSprite, cellGrid[index][1], beamY - 5, 100) == 1
										|| collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, attackSprite, cellGrid[index][1], cellGrid[index][2] + cellGrid[index][3], 100) == 1) {
									attackActive = 0;
									attackOffsetX = 0;
									attackOffsetY = 0;
								}
							} catch (Exception e) {
							}
							break;
						case 16:
							if (playerState != 18 && cellGrid[index][1] <= scrollX + screenWidth && cellGrid[index][1] - 4 > scrollX - 24
									&& cellGrid[index][2] <= scrollY + screenHeight && cellGrid[index][2] > scrollY) {
								if (stage == 4) {
									// dropCounter is one shared counter for every kind 16 row. On
									// stage 4 it is on for 71 of 85 frames; elsewhere it is on for
									// 51 of 75.
									if (dropCounter <= 70) {
										level.drawSprite((short) (cellGrid[index][1] + 16), (short) (cellGrid[index][2] + 6), (byte) 104, (byte) 4, (byte) 0);
										blinkState = 1;
										dropCounter++;
									} else {
										blinkState = 0;
										dropCounter++;
										if (dropCounter >= 85) {
											dropCounter = 0;
										}
									}
								} else if (dropCounter <= 50) {
									level.drawSprite((short) (cellGrid[index][1] + 16), (short) (cellGrid[index][2] + 6), (byte) 104, (byte) 4, (byte) 0);
									blinkState = 1;
									dropCounter++;
								} else {
									blinkState = 0;
									dropCounter++;
									if (dropCounter >= 75) {
										dropCounter = 0;
									}
								}
							}
							break;
						case 17:
							try {
								if (cellGrid[index][4] == 1) {
									// Sprite 51 shows for bob frames 0 and 1 and sprite 52
									// afterwards. A touch gives 50 score and plays the key sound
									// if sound is on.
									int tile = (cellGrid[index][3] < 2) ? 51 : 52;
									if (cellGrid[index][3] < 5) {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - cellGrid[index][3]), (byte) tile, (byte) 4, (byte) 0);
									} else {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - 8 + cellGrid[index][3]), (byte) tile, (byte) 4, (byte) 0);
									}
									cellGrid[index][3] = (cellGrid[index][3] < 9) ? (short) (cellGrid[index][3] + 1) : 0;
									if (collides(playerSprite, cellGrid[index][1], cellGrid[index][2], tile) == 1) {
										if (soundOn == 1) {
											sound.playKey();
										}
										cellGrid[index][4] = 0;
										score += 50;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 18:
							level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 53, (byte) 4, (byte) 0);
							level.drawSprite((short) (cellGrid[index][1] + 24), cellGrid[index][2], (byte) 124, (byte) 4, (byte) 0);
							// The hazard sits at x + column 3 * column 4 - 10. Column 3 swings
							// between 0 and 20 while column 5 gives the direction. Example: column
							// 4 = 3 moves it from -10 to 50 px.
							level.drawSprite((short) (cellGrid[index][1] + cellGrid[index][3] * cellGrid[index][4] - 10), (short) (cellGrid[index][2] + 4), (byte) 54, (byte) 4, (byte) 0);
							if (collides(playerSprite, cellGrid[index][1] + cellGrid[index][3] * cellGrid[index][4] - 10, cellGrid[index][2] + 3, 54) == 1
									&& playerState != 17 && playerState != 18) {
								playerState = 17;
								// Knockback follows the swing direction in column 5.
								knockbackDirection = (cellGrid[index][5] == 0) ? (byte) 4 : (byte) 0;
								health -= 10;
								animFrame = -1;
							}
							// swing back and forth
							if (cellGrid[index][5] == 1) {
								if (cellGrid[index][3] > 19) {
									cellGrid[index][5] = 0;
									cellGrid[index][3] = 19;
								} else {
									cellGrid[index][3]++;
								}
							} else {
								if (cellGrid[index][3] <= 0) {
									cellGrid[index][5] = 1;
									cellGrid[index][3] = 0;
								} else {
									cellGrid[index][3]--;
								}
							}
							break;
						case 19:
							try {
								if (cellGrid[index][6] == 1) {
									// Column 6 = 1 means the chest is still drawn. Column 4 = 0 is
									// the closed state, where column 3 toggles each frame. Opening
									// counts column 4 from 1 to 4, then marks it open in column 5
									// and stops drawing.
									level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) (56 + cellGrid[index][4] + cellGrid[index][3]), (byte) 4, (byte) 0);
									if (55 + cellGrid[index][4] + cellGrid[index][3] == 55 || 55 + cellGrid[index][4] + cellGrid[index][3] == 56) {
										level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) (55 + cellGrid[index][4] + cellGrid[index][3]), (byte) 4, (byte) 0);
									}
									if (cellGrid[index][4] == 0) {
										cellGrid[index][3] = (short) (1 - cellGrid[index][3]);
									} else {
										cellGrid[index][4]++;
										if (cellGrid[index][4] == 4) {
											cellGrid[index][5] = 1;
											cellGrid[index][6] = 0;
											if (stage == 1 && tipsShown[4] == 0) {
												tipsShown[3] = 1;
												tipIndex = 4;
												tipPending = 1;
											}
										}
									}
									// 53 is Canvas.KEY_NUM5, and getKeyCode(8) gives the FIRE game
									// action's key. The player must stand 15 px out on the facing
									// side, and row 1's column 4 must be 0. Opening clears keyFlag
									// and the pending key.
									if (cellGrid[index][5] == 0
											&& collides(0, (facing == 0) ? (cellGrid[index][1] - 15) : (cellGrid[index][1] + 15), cellGrid[index][2], 55) == 1
											&& cellGrid[1][4] == 0) {
										chestIndex = index;
										if (keyCode == 53 || keyCode == getKeyCode(8)) {
											cellGrid[index][3] = 0;
											cellGrid[index][4] = 1;
											keyCode = 0;
											keyFlag = 0;
											playerState = 0;
											animFrame = 0;
										}
									}
								}
							} catch (Exception e) {
							}
							break;
						case 20:
							try {
								// Row index + 3 must be in state 9, or this row is skipped
								// entirely for the frame.
								if (cellGrid[index + 3][5] != 9) {
									continue;
								}
								if (type != 6) {
									// Column 4 is forced into the sprite range 109 to 113 before
									// the enemy update.
									if (cellGrid[index][4] < 109 || cellGrid[index][4] > 113) {
										cellGrid[index][4] = 109;
									}
									updateEnemy(index, g);
									if (type == 2) {
										if (cellGrid[2][5] == 8) {
											cellGrid[index][4] = 77;
										}
										fireShots((short) (cellGrid[index][1] + cellGrid[index][6]), cellGrid[index][2], (byte) cellGrid[index][4]);
									} else if (type != 1 && type != 2) {
										level.drawSprite((short) (cellGrid[index][1] + cellGrid[index][6]), cellGrid[index][2], (byte) cellGrid[index][4], (byte) 2, objectType);
									}
								} else {
									try {
										for (int shot = 1; shot < 5; shot++) {
											if (cellGrid[index + shot][0] == 28 && cellGrid[index + shot][5] == 9) {
												// Once row 2 is dead, shots are fired for two
												// frames. On the third frame the fight ends with a
												// time bonus of 500 minus elapsed seconds, clamped
												// at 0. Example: 320 s elapsed leaves 180.
												if (shot == 3 && cellGrid[2][5] == 8) {
													// boss defeated: finish the level after a short delay
													exitCounter++;
													if (exitCounter <= 2) {
														fireShots((short) (cellGrid[index][1] + cellGrid[index][6]), cellGrid[index][2], (byte) cellGrid[index][4]);
													}
													if (exitCounter > 2) {
														exitCounter = 0;
														killScore += 200;
														comboCount++;
														bossDefeated = 1;
														currentTime = System.currentTimeMillis();
														timeLeft = (short) (500L - (currentTime - startTime) / 1000L);
														if (timeLeft < 0) {
															timeLeft = 0;
														}
														timercalculate();
														this.nextState = 56;
													}
													// Returning here also skips the stateTicks update at
													// the end of the method.
													return;
												}
												// Parts that have gathered in state 9 are sent out
												// again in state 7, starting from the body's drawn
												// x.
												if (type != 2) {
													cellGrid[index + shot][11] = 0;
													cellGrid[index + shot][5] = 7;
													blocking = 1;
													bossShielded = 1;
													cellGrid[index + shot][8] = (short) (cellGrid[index][1] + cellGrid[index][6]);
												}
											}
										}
									} catch (Exception e) {
									}
									cellGrid[index][7] = 0;
								}
								if (projectileState != 1 && projectileState != 2) {
									if (projectileState == 3) {
										projectileState = 0;
										projectileX = 0;
										projectileY = 0;
									}
								} else {
									level.drawSprite(projectileX, projectileY, (byte) projectileSprite, (byte) 2, projectileDirection);
									projectileX += (projectileDirection == 0) ? 3 : -3;
									short tile = (short) (TileRenderer.tileMap[projectileY / 8 * level.mapWidth + projectileX / 8] & 0x7fff);
									if (tile >= 468 && tile != 505 && tile != 509 && tile != 504 && tile != 474
											|| projectileX < scrollX - 10 || projectileX > scrollX + screenWidth + 10) {
										projectileState = 0;
										projectileX = 0;
										projectileY = 0;
									}
								}
								if (collides(playerSprite, projectileX, projectileY, projectileSprite) == 1 && projectileState != 3 && projectileSprite == 94
										&& playerState != 17 && playerState != 18) {
									projectileState = 0;
									projectileX = 0;
									projectileY = 0;
									health -= 20;
									animFrame = -1;
									playerState = 17;
									knockbackDirection = projectileDirection;
								}
							} catch (Exception e) {
							}
							break;
						case 21:
							try {
								if (cellGrid[index][5] == 0) {
									// Column 5 = 0 means falling: column 4 grows by 10 per frame
									// up to column 7. Once landed, the three tiles under the block
									// become solid tile 484 on every frame.
									if (cellGrid[index][4] < cellGrid[index][7]) {
										cellGrid[index][4] += 10;
									} else {
										// the block has landed: make its tiles solid
										try {
											// Example: y 40, column 4 = 24, x + column 3 = 100 and
											// mapWidth 128 give row 8, column 12, and tiles 1035
											// to 1037.
											liftTileIndex = (short) ((cellGrid[index][2] + cellGrid[index][4] + 6) / 8 * level.mapWidth
													+ (cellGrid[index][1] + cellGrid[index][3]) / 8);
										} catch (Exception e) {
										}
										TileRenderer.tileMap[liftTileIndex - 1] = 484;
										TileRenderer.tileMap[liftTileIndex] = 484;
										TileRenderer.tileMap[liftTileIndex + 1] = 484;
									}
								}
								if (playerState != 18 && collides(0, cellGrid[index][1] + cellGrid[index][3], cellGrid[index][2], 97) == 1 && cellGrid[index][5] == 1) {
									pushContact = 1;
									// 50, 52 and 54 are KEY_NUM2, KEY_NUM4 and KEY_NUM6, and
									// getKeyCode(2) and getKeyCode(5) are LEFT and RIGHT. KEY_NUM2
									// (or code -1), or pressing away from the block while pushing,
									// lands in the else below. That branch moves the view 4 px
									// back and ends the push.
									if (keyCode != -1 && keyCode != 50
											&& ((keyCode != -2 && keyCode != 52 && keyCode != getKeyCode(2) || facing != 0)
											&& (keyCode != -5 && keyCode != 54 && keyCode != getKeyCode(5) || facing != 4)
											|| playerState != 9)) {
										if (playerState != 9) {
											if (keyCode == 53) {
												if (playerState != 7 && playerState != 14 && playerState != 12 && playerState != 11) {
													playerState = 0;
													animFrame = 0;
												}
											} else {
												if (playerState != 7 && playerState != 14) {
													// Push state 9 is only entered when the player faces
													// the block's push direction stored in column 6.
													if (facing == cellGrid[index][6]) {
														playerState = 9;
													}
												} else {
													playerState = 0;
													animFrame = 0;
												}
												animFrame = 0;
											}
										} else if (((keyCode == -2 || keyCode == 52 || keyCode == getKeyCode(2)) && facing == 4
												|| (keyCode == -5 || keyCode == 54 || keyCode == getKeyCode(5)) && facing == 0)
												&& playerState == 9 && pushEnabled == 1) {
											// push the block
											if (stage == 3) {
												// On stage 3, rows 4 and 5 set each other's fall
												// depth according to which one is pushed while both
												// are still on top.
												if (index == 4 && cellGrid[4][5] == 1 && cellGrid[5][5] == 1) {
													cellGrid[index][7] = 24;
													cellGrid[index + 1][7] = 68;
												} else if (index == 5 && cellGrid[4][5] == 1 && cellGrid[5][5] == 1) {
													cellGrid[index - 1][7] = 10;
													cellGrid[index][7] = 84;
												}
											}
											// scrollX moves with the block so that the player
											// stays in contact.
											if (cellGrid[index][6] == 0) {
												cellGrid[index][3] += 2;
												scrollX += 2;
											} else {
												cellGrid[index][3] -= 2;
												scrollX -= 2;
											}
											// Steps are 2 px, so after 8 frames column 3 reaches
											// 16. The block then jumps 25 px and starts to fall.
											if (cellGrid[index][6] == 0 && cellGrid[index][3] >= 15) {
												cellGrid[index][3] = 0;
												cellGrid[index][1] += 25;
												playerState = 0;
												animFrame = 0;
												cellGrid[index][5] = 0;
											} else if (cellGrid[index][6] != 0 && cellGrid[index][3] <= -15) {
												cellGrid[index][3] = 0;
												cellGrid[index][1] -= 25;
												playerState = 0;
												animFrame = 0;
												cellGrid[index][5] = 0;
												// On stage 3, pushing row 4 to the left releases the
												// kind 55 row 6 and records blockPushed.
												if (stage == 3 && cellGrid[6][0] == 55 && index == 4) {
													cellGrid[6][6] = 1;
													blockPushed = 1;
												}
											}
										}
									} else {
										scrollX += (facing == 0) ? -4 : 4;
										playerState = 0;
										animFrame = 0;
									}
								}
								level.drawSprite((short) (cellGrid[index][1] + cellGrid[index][3]), (short) (cellGrid[index][2] + cellGrid[index][4]), (byte) 97, (byte) 4, (byte) 0);
							} catch (Exception e) {
							}
							break;
						case 23:
							try {
								level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + cellGrid[index][4]), (byte) 104, (byte) 4, (byte) 0);
								// Column 5 = 0 moves the platform down toward column 3 and 1 moves
								// it back up. While ridden, scrollY is locked to the platform: 19
								// px above it going down, 17 going up.
								if (cellGrid[index][4] < cellGrid[index][3] && cellGrid[index][5] == 0) {
									cellGrid[index][4]++;
									if (cellGrid[index][6] == 1) {
										scrollY = (short) (cellGrid[index][2] + cellGrid[index][4] - 19 - offsetY);
										onElevator = true;
									}
								} else if (cellGrid[index][4] <= cellGrid[index][3] && cellGrid[index][5] == 1) {
									cellGrid[index][4]--;
									if (cellGrid[index][6] == 1) {
										scrollY = (short) (cellGrid[index][2] + cellGrid[index][4] - 17 - offsetY);
										onElevator = true;
									}
								}
								if (cellGrid[index][4] >= cellGrid[index][3]) {
									cellGrid[index][5] = 1;
								} else if (cellGrid[index][4] <= 0) {
									cellGrid[index][5] = 0;
								}
								if (collides(0, cellGrid[index][1], cellGrid[index][2] + cellGrid[index][4], 104) == 1
										&& (playerState == 4 && animFrame >= 1 || playerState != 4) && playerState != 17 && playerState != 18) {
									// On stage 5 the player is reset to state 0 on the platform
									// once level.scrollY exceeds 70.
									if (onElevator && (stage != 5 || level.scrollY <= 70)) {
										playerSprite = (short) stateSprites[playerState][animFrame];
									} else {
										playerState = 0;
										animFrame = 0;
										playerSprite = 0;
									}
									onElevator = true;
									cellGrid[index][6] = 1;
								} else {
									onElevator = false;
									cellGrid[index][6] = 0;
								}
								if (cellGrid[index][4] >= cellGrid[index][3]) {
									cellGrid[index][5] = 1;
								} else if (cellGrid[index][4] <= 0) {
									cellGrid[index][5] = 0;
								}
							} catch (Exception e) {
							}
							break;
						case 24: {
							int sprite = -1;
							if (cellGrid[index][4] == 0) {
								sprite = 86;
							} else if (cellGrid[index][4] == 1 && cellGrid[index][3] < 2) {
								sprite = 120;
								cellGrid[index][3]++;
							} else if (cellGrid[index][4] == 1 && cellGrid[index][3] < 4) {
								sprite = 78;
								cellGrid[index][3]++;
							}
							// switchHit is reset every frame until the switch is hit. After that
							// the switch leaves it at 1, which the lever below requires.
							if (cellGrid[index][4] == 0) {
								switchHit = 0;
								if (collidesAt(scrollX + attackOffsetX + offsetX, attackOffsetY, attackSprite, cellGrid[index][1], cellGrid[index][2], 86) == 1
										&& attackSprite == 105) {
									cellGrid[index][4] = 1;
									switchHit = 1;
									attackActive = 0;
									attackOffsetX = 0;
									attackOffsetY = 0;
								}
							}
							if (cellGrid[index][3] < 4) {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) sprite, (byte) 4, (byte) 0);
							}
							break;
						}
						case 25:
							if (cellGrid[index][3] == 0) {
								leverIndex = index;
								level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] + cellGrid[index][4]), (byte) 122, (byte) 4, (byte) 0);
								// With the switch hit and the action key held, the lever's test
								// box shifts 10 px toward the player so it can be pulled from a
								// step away.
								int reach = 0;
								if (switchHit == 1 && (keyCode == 53 || keyCode == getKeyCode(8)) && facing == 0) {
									reach = -10;
								} else if (switchHit == 1 && (keyCode == 53 || keyCode == getKeyCode(8)) && facing == 4) {
									reach = 10;
								}
								if (collides(0, cellGrid[index][1] + reach, cellGrid[index][2], 122) == 1) {
									if (switchHit == 1 && (keyCode == 53 || keyCode == getKeyCode(8))) {
										playerState = 0;
										animFrame = 0;
										leverBlocked = 0;
										cellGrid[index][3] = 1;
										cellGrid[index][4] = (short) ((facing == 0) ? 1 : 2);
									} else {
										// Without the switch the lever acts as a wall and pushes
										// the view back 6 px.
										leverBlocked = 1;
										playerState = 0;
										animFrame = 0;
										scrollX += (facing == 0) ? -6 : 6;
									}
								} else {
									leverBlocked = 0;
								}
							} else if (cellGrid[index][3] == 1) {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) 123, (byte) 4, (byte) 0);
							}
							break;
						case 26:
							try {
								level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) (115 + cellGrid[index][3]), (byte) 4, (byte) 0);
								// Column 3 alternates between 0 and 1 for sprites 115 and 116.
								cellGrid[index][3] ^= 1;
								if (collides(0, cellGrid[index][1], cellGrid[index][2] + 20, 116) == 1 && cellGrid[index][4] < 10) {
									nearCheckpointIndex = index;
									// Column 4 counts frames with the action key held.
									// activateCheckpoint runs on the second such frame. Leaving
									// after use sets column 4 to 10, which disables the
									// checkpoint.
									if (keyCode == 53 || keyCode == getKeyCode(8)) {
										checkpointIndex = index;
										playerState = 0;
										playerLocked = 1;
										level.drawSprite((short) (cellGrid[index][1] - 2), (short) (cellGrid[index][2] + 17), (byte) (117 + cellGrid[index][4] % 3), (byte) 4, (byte) 0);
										ammo[0] = savedStat0;
										ammo[1] = savedStat1;
										if (cellGrid[index][4] == 1) {
											activateCheckpoint();
										}
										cellGrid[index][4]++;
									}
								} else if (cellGrid[index][4] >= 1) {
									cellGrid[index][4] = 10;
								}
							} catch (Exception e) {
							}
							break;
						case 27:
							try {
								if (cellGrid[index][4] == 1) {
									if (cellGrid[index][3] < 5) {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - cellGrid[index][3]), (byte) 108, (byte) 4, (byte) 0);
									} else {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - 8 + cellGrid[index][3]), (byte) 108, (byte) 4, (byte) 0);
									}
									cellGrid[index][3] = (cellGrid[index][3] < 9) ? (short) (cellGrid[index][3] + 1) : 0;
									// The upgrade can be taken only once. Taking it jumps to stage
									// 5 through nextState 3.
									if (collides(playerSprite, cellGrid[index][1], cellGrid[index][2], 108) == 1 && upgradeCollected == 0) {
										cellGrid[index][4] = 0;
										upgradeCollected = 1;
										stage = 5;
										this.nextState = 3;
										stageTimer = 0;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 40:
							try {
								// The special item only shows while row 2's column 6 is 0. Its
								// counter loops 4 to 14 after the first pass, so the frames 0 to 3
								// phase plays once.
								if (cellGrid[index][4] == 1 && cellGrid[2][6] == 0) {
									if (stage == 2) {
										level.drawSprite(cellGrid[index][1], cellGrid[index][2], (byte) (95 + cellGrid[index][3] % 2), (byte) 4, (byte) 0);
									} else {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - 10), (byte) (95 + cellGrid[index][3] % 2), (byte) 4, (byte) 0);
									}
									if (cellGrid[index][3] < 4) {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - 15), (byte) (57 + cellGrid[index][3] % 4), (byte) 4, (byte) 0);
									} else if (cellGrid[index][3] > 4 && cellGrid[index][3] < 9) {
										if (stage == 2) {
											level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - cellGrid[index][3]), (byte) 60, (byte) 2, (byte) 4);
										} else {
											level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - cellGrid[index][3] - 10), (byte) 60, (byte) 2, (byte) 0);
										}
									} else if (stage == 2) {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - 8 + cellGrid[index][3]), (byte) 60, (byte) 2, (byte) 4);
									} else {
										level.drawSprite(cellGrid[index][1], (short) (cellGrid[index][2] - 8 + cellGrid[index][3] - 10), (byte) 60, (byte) 2, (byte) 0);
									}
									cellGrid[index][3] = (cellGrid[index][3] < 14) ? (short) (cellGrid[index][3] + 1) : 4;
									if (collides(playerSprite, (facing == 0) ? cellGrid[index][1] + 8 : cellGrid[index][1] - 2, cellGrid[index][2], 60) == 1) {
										if (stage == 1 && tipsShown[8] == 0) {
											tipIndex = 8;
											tipPending = 1;
										}
										specialItems++;
										score += 100;
										cellGrid[index][4] = 0;
									}
								}
							} catch (Exception e) {
							}
							break;
						case 55:
							try {
								if (cellGrid[index][6] == 1 && cellGrid[index][5] == 0) {
									// Unlike kind 5 this uses a fixed row width of 128 tiles. It
									// also waits for column 6 to become 1, which the stage 3 block
									// push sets.
									short tile = (short) (cellGrid[index][2] / 8 * 128 + cellGrid[index][1] / 8);
									TileRenderer.tileMap[tile] = 504;
									level.drawClippedRegion((short) (cellGrid[index][1] - 8), cellGrid[index][2], (short) 24, (short) 8);
									cellGrid[index][2] += 8;
									cellGrid[index][4]++;
									if (cellGrid[index][4] >= cellGrid[index][3]) {
										cellGrid[index][5] = 1;
									}
								}
							} catch (Exception e) {
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
			}
		}
		// stateTicks cycles through 0 to 119.
		stateTicks++;
		if (stateTicks >= 120) {
			stateTicks = 0;
		}
	}
}

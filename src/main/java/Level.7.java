/*
 * Runs two scripted enemy types for one arena, each as a per-call state machine over shared static
 * arrays. updateVehicle advances one row of entities, whose column 3 packs a direction and a
 * state. updateEnemy2 advances one row of enemies2 through the numbered phase. The two are linked
 * through static fields: phase 4 parks the last entities row under the enemies2 row and sets kind
 * to 3, which lets a vehicle fire, and state 1 of updateVehicle sends updateEnemy2 back to phase
 * 6. Both read tick, and several branches reset it to 1 to restart a timed window.
 */
import java.util.Random;

public class Level
{
	public GameScreen game;
	
	/**
	 * Column 1 is x and column 2 is y; state 1 of updateVehicle moves the last row to the last
	 * vehicle's x.
	 */
	public static short[][] enemies2;
	
	
	public static byte counter2 = 0;
	public static byte mode = 0;
	/**
	 * Phase 4 counts this from 15 down to 0, and phase 6 counts it back up to 15.
	 */
	public static byte defaultLimit = 15;
	
	public static byte phase;
	
	/**
	 * Per-slot x and y pairs that phases 8 and 9 shift by deltaX and deltaY for the slot in ammo2.
	 */
	public static short[][] cooldowns = new short[6][2];
	
	/**
	 * Slot index 0 to 5 that phases 8 and 9 act on, chosen when phase 7 ends.
	 */
	public static byte ammo2;
	
	/**
	 * Sub-step of phase 8's chase: 0 approaches, 1 rises, 2 backs off sideways.
	 */
	public static byte difficulty;
	
	public static short bossHealth;
	
	public static short cameraX;
	
	/**
	 * A slot holding 2 is skipped when ammo2 is picked, and phases 8 and 9 move a slot only while
	 * it holds 0.
	 */
	public static byte[] counters = {0, 0, 0, 0, 0, 0};
	
	public static byte[] ammo = {0, 0, 0, 0, 0, 0};
	
	public static byte aimReset = 0;
	
	public static byte deltaX;
	public static byte deltaY;
	
	/**
	 * Branches compare this with 6, with 2 and with more than 2; the first time phase 4 ends with
	 * 6 it drops to 5.
	 */
	public static byte lives = 6;
	
	public static byte flag;
	
	/**
	 * 3 lets a vehicle in state 0 fire; 1 and 2 are set together with a start point right or left
	 * of the vehicle in bulletX, cursorY and jumpStartY.
	 */
	public static byte kind = 0;
	public static short bulletX, cursorY, jumpStartY;
	
	public static byte lastInput;
	
	public static byte tick = 0;
	
	public short health = 0;
	
	/**
	 * Marks how far state 0 of updateVehicle got, so after a caught exception it shows the last
	 * step reached.
	 */
	public int elapsedTime = 0;
	
	public static short[][] entities;
	
	/**
	 * Columns used: 1 plus the offset in 6 gives x, 2 is y, 4 frame, 5 maxOffset, 7 compared with
	 * 8, 8 counted up, 9 patrol direction, 10 animation cycles. Local copies are written back at
	 * the end for every state, including states with no case.
	 */
	public void updateVehicle(int index)
	{
		short frame = entities[index][4];
		// entities[index][3] holds the direction as tens digit and the state as units digit
		byte state = (byte) (entities[index][3] % 10);
		// Direction is 0 or 4, so for example 43 gives direction 4 and state 3.
		byte direction = (byte) (entities[index][3] / 10);
		
		short maxOffset = entities[index][5];
		
		switch(state)
		{
			case 0:
				try
				{
					// Movement and animation run only on every sixth tick; the facing update below
					// runs on every call.
					if(tick % 6 == 0)
					{
						elapsedTime = 1;
						if(game.posX + game.player.offsetX > 1825 && game.posX + game.player.offsetX < 1970)
						{
							elapsedTime = 2;
							int enemyPos = entities[index][1] + entities[index][6];
							
							// Within 10 pixels of the player the vehicle holds still unless the
							// player state is 42; otherwise it moves 4 pixels in its direction.
							if(Math.abs(enemyPos - (game.posX + game.player.offsetX)) <= 10)
							{
								if(game.player.state == (byte) 42)
								{
									entities[index][6] += direction == 0 ? 4 : -4;
								}
							}
							else
							{
								entities[index][6] += direction == 0 ? 4 : -4;
							}
							
							elapsedTime = 3;
							
							// The frame cycles 93, 94, 95 and back to 93, and each wrap adds one
							// to column 10.
							if(frame < 95)
							{
								frame++;
							}
							else
							{
								entities[index][10]++;
								elapsedTime = 4;
								frame = 93;
								
								// Once two cycles have passed while kind is 3, and only if x lies
								// within 176 pixels right of posX, the vehicle enters state 5. It
								// sets a start point 17 pixels ahead at y minus 5; for example, x
								// 1900 facing right gives cursorY 1917.
								if(kind == 3 && entities[index][10] >= 2)
								{
									int enemyX = entities[index][1] + entities[index][6];
									
									if(enemyX > game.posX && enemyX < game.posX + 176)
									{
										entities[index][10] = 0;
										
										state = 5;
										frame = 75;
										
										if(direction == 0)
										{
											kind = 1;
											bulletX = 1 + 120;
											cursorY = (short) (enemyX + 17);
											jumpStartY = (short) (entities[index][2] - 5);
										}
										else
										{
											kind = 2;
											bulletX = 1 + 120;
											cursorY = (short) (enemyX - 17);
											jumpStartY = (short) (entities[index][2] - 5);
										}
									}
								}
							}
						}
						else if(game.posX + game.player.offsetX > 1970)
						{
							elapsedTime = 6;
							if(game.posX + game.player.offsetX > entities[index][1] + entities[index][6])
							{
								direction = 0;
							}
							else
							{
								direction = 4;
							}
							elapsedTime = 7;
							elapsedTime = 8;
							
							if(entities[index][9] == 0)
							{
								if(Math.abs((entities[index][1] + entities[index][6]) - (game.posX + game.player.offsetX)) > 10)
								{
									entities[index][6] += 4;
								}
								else
								{
									entities[index][9] = 1;
								}
							}
							else if(entities[index][9] == 1)
							{
								entities[index][6] -= 4;
							}
							
							if(entities[index][1] + entities[index][6] > 2020)
							{
								entities[index][9] = 1;
							}
							else if(entities[index][1] + entities[index][6] < 1970)
							{
								entities[index][9] = 0;
							}
							
							elapsedTime = 9;
							
							elapsedTime = 10;
							
							if(frame < 95)
							{
								frame++;
							}
							else
							{
								entities[index][10]++;
								frame = 93;
								
								// This branch fires only on exactly two cycles, not two or more.
								if(kind == 3 && entities[index][10] == 2)
								{
									int enemyX = entities[index][1] + entities[index][6];
									
									if(enemyX > game.posX && enemyX < game.posX + 176)
									{
										entities[index][10] = 0;
										
										state = 5;
										frame = 75;
										
										if(direction == 0)
										{
											kind = 1;
											bulletX = 1 + 120;
											cursorY = (short) (enemyX + 17);
											jumpStartY = (short) (entities[index][2] - 5);
										}
										else
										{
											kind = 2;
											bulletX = 1 + 120;
											cursorY = (short) (enemyX - 17);
											jumpStartY = (short) (entities[index][2] - 5);
										}
									}
								}
							}
						}
						else
						{
							// With the player left of 1825 the vehicle patrols, turning left above
							// 2000 and turning right when x minus maxOffset falls below 1825.
							elapsedTime = 12;
							if(entities[index][1] + entities[index][6] > 2000)
							{
								direction = 4;
							}
							else if(entities[index][1] + entities[index][6] - maxOffset < 1825)
							{
								direction = 0;
							}
							
							elapsedTime = 13;
							
							entities[index][6] += direction == 0 ? 4 : -4;
							
							if(frame < 95)
							{
								frame++;
							}
							else
							{
								frame = 93;
							}
							
							elapsedTime = 14;
						}
					}
					
					// face towards the player
					if(game.posX + game.player.offsetX > 1825 && game.posX + game.player.offsetX < 1970)
					{
						if(game.posX + game.player.offsetX < entities[index][1] + entities[index][6])
						{
							direction = 4;
						}
						else
						{
							direction = 0;
						}
					}
					else if(game.posX + game.player.offsetX > 1970)
					{
						if(game.posX + game.player.offsetX > entities[index][1] + entities[index][6])
						{
							direction = 0;
						}
						else
						{
							direction = 4;
						}
					}
					else if(entities[index][1] + entities[index][6] > 2000)
					{
						direction = 4;
					}
					else if(entities[index][1] + entities[index][6] - maxOffset < 1825)
					{
						direction = 0;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// A count of two or more is cleared while a shot is set, so the next shot needs
				// two fresh cycles.
				if(entities[index][10] >= 2 && (kind == 1 || kind == 2))
				{
					entities[index][10] = 0;
				}
			break;
			
			case 2:
				try
				{
					// Frame 86 is shown up to tick 2, with clip 1 played at tick 2 when music is
					// on, then frame 88 up to tick 8. After that the vehicle enters state 6 and
					// the player state resets to 0.
					if(tick < 3)
					{
						frame = 86;
						
						if(game.musicOn == 1 && tick == 2)
						{
							game.director.playAsync(1);
						}
					}
					else if(tick < 6)
					{
						frame = 88;
					}
					else if(tick < 9)
					{
						frame = 88;
					}
					else
					{
						state = 6;
						game.player.state = (byte) 0;
					}
				}
				catch(Exception ex)
				{
					
				}
			break;
			
			case 5:
				// The first sixth tick turns frame 75 into 60 and sets kind 1 or 2 unless it is
				// already set; the next returns to state 0 at frame 93 with the cycle count
				// cleared.
				if(tick % 6 == 0)
				{
					if(frame == 75)
					{
						frame = 60;
						
						if(direction == 0 && kind != 1)
						{
							kind = 1;
							bulletX = 1 + 120;
							cursorY = (short) (entities[index][1] + entities[index][6] + 17);
							jumpStartY = (short) (entities[index][2] - 5);
						}
						else if(direction == 4 && kind != 2)
						{
							kind = 2;
							bulletX = 1 + 120;
							cursorY = (short) (entities[index][1] + entities[index][6] - 17);
							jumpStartY = (short) (entities[index][2] - 5);
						}
					}
					else if(frame == 60)
					{
						state = 0;
						frame = 93;
						entities[index][10] = 0;
					}
				}
			break;
			
			case 7:
				try
				{
					// Resumes state 0 with one cycle already counted, so only one more wrap is
					// needed before firing.
					if(tick % 5 == 0)
					{
						entities[index][10] = 1;
						
						frame = 93;
						state = 0;
						tick = 1;
					}
				}
				catch(Exception ex)
				{
					
				}
			break;
			
			case 1:
				try
				{
					// Column 7 reaching 8 ends a round. With more than 2 lives, updateEnemy2
					// restarts at phase 6 and the last enemies2 row moves to the last vehicle's x.
					// With exactly 2 lives, the vehicle enters state 2 and 200 bonus points are
					// added.
					if(entities[index][7] >= 8 && lives > 2)
					{
						tick = 1;
						mode = 1;
						phase = 6;
						
						frame = 93;
						state = 0;
						
						enemies2[enemies2.length - 1][1] = (short) (entities[entities.length - 1][1] + entities[entities.length - 1][6]);
						counter2 = 0;
						
						entities[index][7] = 0;
						entities[index][8]++;
					}
					else if(entities[index][7] >= 8 && lives == 2)
					{
						state = 2;
						tick = 1;
						game.bonusPoints += 200;
					}
					
					// The state != 2 check keeps this reset from cancelling the sequence just
					// started.
					if(tick % 5 == 0 && state != 2)
					{
						frame = 93;
						state = 0;
						tick = 1;
					}
				}
				catch(Exception ex)
				{
					
				}
			break;
		}
		
		// Repacks as the direction digit followed by the state digit: direction 0 with state 5
		// gives "05", which parses to 5, and direction 4 gives 45, matching the division and
		// modulo at the top.
		entities[index][3] = Short.parseShort("" + direction + state);
		entities[index][4] = frame;
		
		entities[index][5] = maxOffset;
	}
	
	/**
	 * Phases 0 to 4 bring the enemy in, 4 and 6 hold a timed display, 7 rises and picks a slot,
	 * and 8 and 9 move that slot.
	 */
	public void updateEnemy2(int index)
	{
		switch(phase)
		{
			case 0:
				if(tick % 3 == 0)
				{
					// Slides 6 pixels left on every third tick until x is 1940 or less: for
					// example 1960, 1954, 1948, 1942, 1936, then phase 1.
					if(enemies2[index][1] > 1940)
					{
						enemies2[index][1] -= 6;
						
						ammo[0] = 4;
						ammo[1] = 4;
						ammo[2] = 4;
						ammo[3] = 4;
						ammo[4] = 4;
						ammo[5] = 4;
					}
					else
					{
						phase = 1;
					}
				}
			break;
			
			case 1:
				// Picks the descent by the player's side: phase 3 if the player is left of 1880,
				// otherwise phase 2.
				if(game.posX + game.player.offsetX < 1880)
				{
					phase = 3;
				}
				else
				{
					phase = 2;
				}
			break;
			
			case 2:
				aimReset = 1;
				
				// Descends 6 per call until y reaches 140, then enters phase 4 with tick
				// restarted; meanwhile it steps 10 left, not past 1830, while the player is within
				// 50.
				if(enemies2[index][2] < 140)
				{
					enemies2[index][2] += 6;
				}
				else
				{
					phase = 4;
					tick = 1;
				}
				
				if(Math.abs(enemies2[index][1] - (game.posX + game.player.offsetX)) < 50)
				{
					if(enemies2[index][1] > 1830)
					{
						enemies2[index][1] -= 10;
					}
				}
			break;
			
			case 3:
				aimReset = 1;
				
				// Same descent as phase 2, but it dodges right and stops at 1970.
				if(enemies2[index][2] < 140)
				{
					enemies2[index][2] += 6;
				}
				else
				{
					phase = 4;
					tick = 1;
				}
				
				if(Math.abs(enemies2[index][1] - (game.posX + game.player.offsetX)) < 50)
				{
					if(enemies2[index][1] < 1970)
					{
						enemies2[index][1] += 10;
					}
				}
			break;
			
			case 4:
				aimReset = 1;
				
				// Puts the last vehicle under this row with zero offset, frame 93 and no cycles,
				// and kind 3 lets it fire.
				entities[entities.length - 1][1] = enemies2[index][1];
				entities[entities.length - 1][6] = (short) 0;
				entities[entities.length - 1][4] = (short) 93;
				entities[entities.length - 1][10] = (short) 0;
				
				kind = 3;
				
				ammo[0] = 4;
				ammo[1] = 0;
				ammo[2] = 4;
				ammo[3] = 0;
				ammo[4] = 4;
				ammo[5] = 0;
				
				// Draw command 123 gets a last argument of 0 for ticks 3 to 5 and 13 to 17, and 4
				// for ticks 7 to 11. Ticks 6, 12 and 18 onward draw nothing, and during 7 to 11
				// the vehicle is turned to face the player.
				if(tick > 2 && tick < 6)
				{
					game.renderer.addCommand(enemies2[index][1], enemies2[index][2], 123, 1, 0);
				}
				else if(tick > 6 && tick < 12)
				{
					game.renderer.addCommand(enemies2[index][1], enemies2[index][2], 123, 1, 4);
					mode = 1;
					
					if(game.posX + game.player.offsetX < enemies2[index][1])
					{
						entities[entities.length - 1][3] = (short) 40;
					}
					else
					{
						entities[entities.length - 1][3] = (short) 0;
					}
				}
				else if(tick > 12 && tick < 18)
				{
					game.renderer.addCommand(enemies2[index][1], enemies2[index][2], 123, 1, 0);
				}
				
				// 16 calls after defaultLimit is 15 the phase ends; the first time with 6 lives,
				// it also marks slot 5 with 2.
				if(defaultLimit > 0)
				{
					defaultLimit--;
				}
				else
				{
					mode = 2;
					counter2 = 1;
					phase = 7;
					
					if(lives == 6)
					{
						counters[5] = 2;
						lives = (byte) 5;
					}
				}
			break;
			
			case 6:
				aimReset = 1;
				
				ammo[0] = 4;
				ammo[1] = 0;
				ammo[2] = 4;
				ammo[3] = 0;
				ammo[4] = 4;
				ammo[5] = 0;
				
				if(game.musicOn == 1 && tick == 3)
				{
					game.director.playAsync(0);
				}
				
				if(tick > 2 && tick < 6)
				{
					game.renderer.addCommand(enemies2[index][1], enemies2[index][2], 123, 1, 0);
				}
				else if(tick > 6 && tick < 12)
				{
					game.renderer.addCommand(enemies2[index][1], enemies2[index][2], 123, 1, 4);
					mode = 1;
				}
				else if(tick > 12 && tick < 18)
				{
					game.renderer.addCommand(enemies2[index][1], enemies2[index][2], 123, 1, 0);
				}
				
				if(defaultLimit < 15)
				{
					defaultLimit++;
				}
				else
				{
					mode = 0;
					defaultLimit = 15;
					phase = 7;
				}
			break;
			
			case 7:
				aimReset = 0;
				
				ammo[0] = 4;
				ammo[1] = 0;
				ammo[2] = 4;
				ammo[3] = 0;
				ammo[4] = 4;
				ammo[5] = 0;
				
				// Rises 6 per call until y is 70 or less, then picks a slot.
				if(enemies2[index][2] > 70)
				{
					enemies2[index][2] -= 6;
				}
				else
				{
					phase = 8;
					// pick a random slot, skipping those already marked with 2
					ammo2 = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt() >>> 1) % 6);
					
					// Steps forward, wrapping from 5 to 0; for example, a draw of 4 with slots 4
					// and 5 marked lands on 0.
					while(counters[ammo2] == 2)
					{
						if(ammo2 == 5)
						{
							ammo2 = (byte) 0;
						}
						else
						{
							ammo2++;
						}
						
						updatePosition(index);
					}
				}
			break;
			
			case 8:
				aimReset = 0;
				if(tick % 2 == 0)
				{
					updatePosition(index);
					
					if(counters[ammo2] == 0)
					{
						// Inside 1830 to 2035 the slot chases the player, comparing bossHealth
						// with the player's x and cameraX with the player's y.
						if(game.posX + game.player.offsetX > 1830 && game.posX + game.player.offsetX < 2035)
						{
							if(difficulty == 0)
							{
								if(bossHealth < game.posX + game.player.offsetX)
								{
									deltaX = (byte) 6;
								}
								else
								{
									deltaX = (byte) -6;
								}
								
								if(cameraX < game.posY + game.player.offsetY - 10)
								{
									deltaY = (byte) 6;
								}
								else
								{
									deltaY = (byte) -6;
								}
								
								// When collides reports 1, sub-step 1 starts and the horizontal
								// direction reverses.
								if(game.collides(game.posX + game.player.offsetX, game.posY + game.player.offsetY, game.player.frame, game.player.facing, bossHealth, cameraX - 10, ammo[ammo2], 0, 0) == 1)
								{
									difficulty = 1;
									
									if(deltaX == 6)
									{
										deltaX = (byte) -6;
									}
									else
									{
										deltaX = (byte) 6;
									}
								}
							}
							else if(difficulty == 1)
							{
								// Moves up 6 per step until cameraX is at most 30 above the
								// player's y, then sideways in sub-step 2.
								if(cameraX > game.posY + game.player.offsetY - 30)
								{
									deltaY = (byte) -6;
								}
								else
								{
									difficulty = 2;
									deltaY = (byte) 0;
								}
							}
							else if(difficulty == 2)
							{
								// Backs off until 50 pixels from the player, to the left if the
								// player is right of 1925 and to the right otherwise, then returns
								// to sub-step 0.
								if(game.posX + game.player.offsetX > 1925)
								{
									if(bossHealth > game.posX + game.player.offsetX - 50)
									{
										deltaX = (byte) -6;
									}
									else
									{
										difficulty = 0;
									}
								}
								else
								{
									if(bossHealth < game.posX + game.player.offsetX + 50)
									{
										deltaX = (byte) 6;
									}
									else
									{
										difficulty = 0;
									}
								}
							}
						}
						else
						{
							// Outside the chase range it bounces between 1830 and 2038 and keeps
							// its last deltaX in between.
							if(bossHealth < 1830)
							{
								deltaX = (byte) 6;
							}
							else if(bossHealth > 2038)
							{
								deltaX = (byte) -6;
							}
							
							deltaY = (byte) 0;
						}
						
						// Stores 0 while moving right and 4 otherwise.
						ammo[ammo2] = deltaX > 0 ? (byte) 0 : (byte) 4;
						
						if(cameraX < 70)
						{
							cameraX = (short) 70;
						}
						
						cooldowns[ammo2][0] += deltaX;
						cooldowns[ammo2][1] += deltaY;
					}
				}
			break;
			
			case 9:
				aimReset = 0;
				if(tick % 2 == 0)
				{
					updatePosition(index);
					
					if(counters[ammo2] == 0)
					{
						// On even ticks the slot rises 6 and moves 6 away from the player's side,
						// returning to phase 8 at tick 8.
						deltaY = (byte) -6;
						cooldowns[ammo2][1] += deltaY;
						
						if(bossHealth < game.posX + game.player.offsetX)
						{
							deltaX = (byte) -6;
						}
						else
						{
							deltaX = (byte) 6;
						}
						
						cooldowns[ammo2][0] += deltaX;
					}
					
					if(tick == 8)
					{
						phase = 8;
					}
				}
			break;
		}
	}
}

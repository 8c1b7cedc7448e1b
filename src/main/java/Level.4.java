/*
 * Runs level enemies held as rows of the shared static entities table. drawEntityTiles stamps a
 * two-row, five-tile block into the renderer's tile map and draws it. It also hurts a player in
 * state 24 or 32 who has facing 4 and has tile 454 or 455 sixteen pixels above. updateEntity2 is a
 * per-enemy state machine (patrol, hit, dying, recovering) keyed by the status digit packed into
 * index 3. Each method copies row values into locals, changes them and writes frame, packed
 * facing/status and timer back at the end, so values set before an early break still persist.
 */
import javax.microedition.lcdui.Graphics;

public class Level
{
	public static byte levelState;
	
	/**
	 * updateEntity2 also reads index 5 as patrol length, 6 as offset along the patrol, 7 as
	 * accumulated hits and 8 as a timer; drawEntityTiles treats index 6 as a tile index into the
	 * renderer map.
	 */
	public static short[][] entities;//entity id; xpos; ypos; facing * 10 + status; current frame; 
	
	public static short[][] enemies2;
	
	/**
	 * When 1, updateEntity2 skips hurting the player on contact.
	 */
	public static byte mode2 = 0;
	
	public static byte[] counters = new byte[6];
	
	public GameScreen game;

	/**
	 * Frame numbers indexed by enemy status: row 0 is the walk cycle 89 to 92, row 2 the dying
	 * sequence and row 7 the hurt frame; no other row is read here.
	 */
	public static byte[][] colorRampA = new byte[][]{
		{89,90,91,92},
		{89},
		{89,86,86,88},
		{},
		{},
		{},
		{},
		{89}
		};
	/**
	 * When 1, each hit adds twice as much to index 7, so enemies fall in half as many hits.
	 */
	public static byte speedMode = 0;
	public static byte animFrame = 0;
	public short counter = 0;
	
	public void drawEntityTiles(byte enemyID, byte cameraControlled) {
		// The frame counter in index 4 wraps to 0 once it passes index 2 plus index 3.
		short frames = (short)(entities[enemyID][2] + entities[enemyID][3]);
		short currFrame = entities[enemyID][4];
		currFrame++;
		// The block is written into the map only when cameraControlled is 0, and its tiles switch
		// once the frame counter reaches index 2.
		if(cameraControlled == 0){
			if(entities[enemyID][4] < entities[enemyID][2]){
				// Index 6 is the lower-left tile; subtracting columns addresses the row above,
				// giving a block 5 tiles wide and 2 high.
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns] = 226;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 1] = 454;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 2] = 455;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 3] = 456;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 4] = 454;
				
				game.renderer.tiles[entities[enemyID][6]] = 226;
				game.renderer.tiles[entities[enemyID][6] + 1] = 226;
				game.renderer.tiles[entities[enemyID][6] + 2] = 226;
				game.renderer.tiles[entities[enemyID][6] + 3] = 226;
				game.renderer.tiles[entities[enemyID][6] + 4] = 226;
			}
			else{
				
				
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns] = 482;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 1] = 484;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 2] = 483;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 3] = 484;
				game.renderer.tiles[entities[enemyID][6] - game.renderer.columns + 4] = 485;
				
				game.renderer.tiles[entities[enemyID][6]] = 454;
				game.renderer.tiles[entities[enemyID][6] + 1] = 455;
				game.renderer.tiles[entities[enemyID][6] + 2] = 456;
				game.renderer.tiles[entities[enemyID][6] + 3] = 454;
				game.renderer.tiles[entities[enemyID][6] + 4] = 457;
			}
		}
		// With index 6 at 85 and 40 columns, posX is (85 % 40) * 8 = 40 and posY is ((85 - 40) /
		// 40) * 8 = 8, the top-left pixel of the block.
		int posX = (entities[enemyID][6] % game.renderer.columns) * 8;
		int posY = ((entities[enemyID][6] - game.renderer.columns)/ game.renderer.columns) * 8;

		
		// 40 by 16 pixels covers the 5 by 2 block of 8-pixel tiles.
		game.renderer.drawTile(posX, posY,
				40,
				16);
		currFrame = (short) (currFrame > frames ? 0 : currFrame);
		
		
		switch(game.player.state){
		case 24:
		case 32:
			
			short entityBlock = game.getTile((byte)0, (byte)-16);
			posX = game.posX + 0;
			posY = game.posY - 8;
			posX += PlayerController.offsetX;
			posY += PlayerController.offsetY;
			int tile = (posY / game.tileSize) * game.renderer.columns;
			tile += (posX / game.tileSize);
			
			
			posX = (tile % game.renderer.columns) * 8;
			posY = (tile / game.renderer.columns) * 8;
			
			// 454 and 455 are among the ids stamped above, so standing below the block while
			// facing 4 costs 10 health and puts the player into state 17.
			if(entityBlock == 454 || entityBlock == 455){
				if(PlayerController.facing == 4){
					reduceHealth((byte)10);
					game.player.state = 17;
					game.player.stateTick = 0;
				}
			}
			
			
			
			
			break;
		}
		entities[enemyID][4] = currFrame;
	
		
		
		
	}
	
	
	public void updateEntity2(int entityID, Graphics g){
		short currFrame = entities[entityID][4];
		// A packed 47 decodes to facing 4 and status 7; this needs both to stay single digits.
		byte status = (byte)(entities[entityID][3] %10);
		byte facing = (byte)(entities[entityID][3] /10);
		short patrolDimension = entities[entityID][5];
		short timerGlobal = entities[entityID][8];
		switch(status){
		case 0: 
			//every 5 ticks move 4 pixels along the patrol and advance the walk frame
			if(timerGlobal %5 == 0){
				// Facing 0 moves towards larger x, facing 4 towards smaller.
				entities[entityID][6] += (facing == 0 ? 4 : -4);
				// Past the last walk frame 92 the cycle restarts at 89.
				if(currFrame >= colorRampA[status][colorRampA[status].length-1]){
					currFrame = colorRampA[status][0];
				}
				else{
					currFrame++;
				}
			}
			
			// Player world x must lie strictly inside the patrol span and the player row must
			// equal the enemy's ypos; otherwise the enemy just bounces between the patrol ends.
			if(!(game.posX  + game.player.offsetX > entities[entityID][1] && game.posX + game.player.offsetX < entities[entityID][1] + patrolDimension) ||
			!(game.posY  + game.player.offsetY - 4 == entities[entityID][2])){
				// Turning happens 4 pixels before either end, so the offset stays inside 0 to
				// patrolDimension.
				if(entities[entityID][6] + 4 >= patrolDimension){
					facing = 4;
				}
				else if(entities[entityID][6] - 4 <= 0){
					facing = 0;
				}
				
				
				
				
			}
			//player is inside the patrol on the same row: turn towards the player when within 90 pixels
			else if(entities[entityID][1] + entities[entityID][6]
			         - 90 <
			         game.posX + game.player.offsetX
			       &&
					entities[entityID][1] + entities[entityID][6] 
						>
						game.posX + game.player.offsetX
				){
				facing = 4;
			}
			
			else if(entities[entityID][1] + entities[entityID][6] 
							+ 90 >
							game.posX + game.player.offsetX
					&& entities[entityID][1] + entities[entityID][6]
						< game.posX + game.player.offsetX
				){
				facing = 0;
			}
			
			//otherwise turn around at the ends of the patrol
			else if(entities[entityID][6] + 4 >= patrolDimension){
				facing = 4;
			}
			else if(entities[entityID][6] - 4 <= 0){
					facing = 0;
			}
			
			
			//a player who is not attacking gets hurt on contact
			if(game.player.frame != 33 
					&& game.player.frame != 37 
					&& game.player.frame != 29){
				if(game.collides(entities[entityID][1] + entities[entityID][6],
						entities[entityID][2],
						entities[entityID][4],
						facing,
						(int)(game.posX + game.player.offsetX),
						(int)(game.posY + game.player.offsetY-4),
						game.player.frame,
						game.player.facing,
						7) == 1){
					
					if(game.player.frame != 33 
							&& game.player.frame != 37 
							&& game.player.frame != 29){
						// States 42 and 27, or mode2 set to 1, spare the player, but the enemy
						// still enters status 7 with frame 89 and a timer of 1.
						if(game.player.state != 42 && game.player.state != 27 && mode2 != 1){
							updateStatus(entities[entityID][1] + entities[entityID][6]);
							takeDamage((byte)10);
						}
						status = 7;
						currFrame = colorRampA[7][0];
						timerGlobal = 1;
						break;
					}
					
					if(!((game.player.facing == 0 && (entities[entityID][1] + entities[entityID][6]) > (game.posX + game.player.offsetX))
					||(game.player.facing == 4 && (entities[entityID][1] + entities[entityID][6]) < (game.posX + game.player.offsetX)))){
						break;
					}
					if(status != 1){
						status = 1;
						timerGlobal = 1;
						if(game.player.frame != 33 && game.player.frame != 37){
							if(speedMode == 1){
								entities[entityID][7] += 4;
							}
							else{
								entities[entityID][7] += 2;
							}
						}
						else{
							if(speedMode == 1){
								entities[entityID][7] += 2;
							}
							else{
								entities[entityID][7]++;
							}
						}
					}
				}
				// A player not in frames 33, 37 or 29 always stops here, so the attack checks
				// below only run for those frames.
				break;
			}
			
			//an attacking player has to face the enemy to hit it
			if(!((game.player.facing == 0 && (entities[entityID][1] + entities[entityID][6] >
						(game.posX + game.player.offsetX)))
					||(game.player.facing == 4 && (entities[entityID][1] + entities[entityID][6]) < (game.posX + game.player.offsetX)))){
				break;
			}

			//on collision with the attacking player the enemy starts dying
			if(
				game.collides(entities[entityID][1] + entities[entityID][6],
					entities[entityID][2],
					entities[entityID][4],
					facing,
					(int)(game.posX + game.player.offsetX),
					(int)(game.posY + game.player.offsetY-4),
					game.player.frame,
					game.player.facing,
					0) == 1 && status != 1
			)
			{
				status = 1;
				timerGlobal = 1;
				
				// Frame 29 adds 2 hits (4 in speedMode 1) and frames 33 and 37 add 1 (2), so with
				// the threshold of 4 a frame-29 attack defeats in two hits.
				if(game.player.frame != 33 && game.player.frame != 37){
					if(speedMode == 1){
						entities[entityID][7] += 4;
					}
					else{
						entities[entityID][7] += 2;
					}
				}
				else{
					if(speedMode == 1){
						entities[entityID][7] += 2;
					}
					else{
						entities[entityID][7]++;
					}
				}
			}
			
			break;
		case 1:
			// Every third tick the hit enemy drops to status 7 to recover, unless the defeat check
			// below takes over in the same call.
			if(timerGlobal %3 == 0 && status != 2){
				status = 7;
			}
			//enough hits taken: the enemy is defeated
			if(entities[entityID][7] >= 4 && status != 2){
				// bonus 1 sends the player to state 101 and bonus 0 to state 100; any other bonus
				// value leaves the state unchanged.
				status = 2;
				game.player.stateTick = 1;
				if(game.bonus == 1){
					game.player.state = 101;
				}
				else if(game.bonus == 0){
					game.player.state = 100;
				}
				animFrame = 0;
				timerGlobal = 1;
			}
			break;
		case 2:
			// Dying runs on the timer: before 8 frame 89, 8 to 14 frame 86 with sound 3 at tick 9
			// when musicOn is 1, 15 to 17 frame 88, then removal.
			if(timerGlobal < 8){
				currFrame = colorRampA[status][0];
			}
			else if(timerGlobal < 12){
				if(timerGlobal == 9 && game.musicOn == 1){
					game.director.playAsync(3);
				}
				currFrame = colorRampA[status][1];
			}
			else if(timerGlobal < 15){
				currFrame = colorRampA[status][1];
			}
			else if(timerGlobal < 18){
				currFrame = colorRampA[status][3];
			}
			else{
				game.player.hidden = 0;
				// Status 6 falls into default, so this branch and its 20 bonus points run only
				// once per enemy.
				status = 6;
				game.bonusPoints += 20;
				entities[entityID][0] = 555;
			}
			break;
		case 7:
			// After a multiple of 15 ticks the enemy resumes patrol on walk frame 90.
			if(timerGlobal %15 == 0){
			status = 0;
			currFrame = colorRampA[0][1];
			}
			break;
		default:
			break;
		}
		// Joins the digits as text: facing 4 and status 7 give 47, while facing 0 and status 2
		// give "02", which parses to 2 and still decodes to the same pair.
		entities[entityID][3] = Short.parseShort("" + facing + status);
		entities[entityID][4] = currFrame;
		entities[entityID][8] = timerGlobal;
	}
	
	
	
	
}

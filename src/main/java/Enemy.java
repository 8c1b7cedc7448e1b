/*
 * Drives one multi-part enemy that guards a rectangular area centred on its home point, with five
 * body parts that drift and can detach to attack. Each frame, step() runs checkInRange, then
 * checkCollisions, then act, and update() draws and moves the body. They share the player position
 * read from game and game.level, and the per-part arrays (parts, frames, flips, states). The mode
 * field links act and checkCollisions: rest leads to jump or walk, then return, then rest again,
 * with hit after a shot lands and fall once four hits are counted. The phase field, used only by
 * update(), moves the whole body around its area.
 */
import java.util.Random;

public class Enemy
{
	public GameCanvas   game;

  public short x = 0;
  public short y = 0;
  public short rangeX = 0;
  public short rangeY = 0;
  /**
   * The home point plus or minus rangeX and rangeY bounds the guarded box. Every player test adds
   * game.level.hitOffsetX and hitOffsetY to the player position before comparing.
   */
  public short homeX = 0;
  public short homeY = 0;
  /**
   * Set by checkInRange to 1 while the offset player position lies strictly inside the guarded
   * box, and 0 otherwise.
   */
  public byte  nearPlayer = 0;
  public byte kind = 0;

  /**
   * Values stored in mode and switched on in act; fallMode also stops the body movement in
   * update().
   */
  private final byte walkMode = 0;
  private final byte idleMode = 1;
  private final byte jumpMode = 2;
  private final byte hitMode = 3;
  private final byte fallMode = 4;
  private final byte riseMode = 5;
  private final byte returnMode = 6;
  private final byte restMode = 7;

  /**
   * Slot 0 is the centre, slots 1 and 2 sit 20 above and below it, and slots 3 and 4 sit 20 to its
   * left and right (see updateParts).
   */
  public short[][] parts  = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
  public byte[]    frames = {76, 77, 78, 79, 77};
  public byte[]    flips  = {0, 0, 0, 0, 0};
  /**
   * 0 means the part is intact and animated, 1 means it is playing its hit frames, and 2 means it
   * is destroyed: it is no longer drawn or tested and is skipped as a target.
   */
  public byte[]    states = {0, 0, 0, 0, 0};
  /**
   * Counts frames for the cadences used here (every 2, 3 or 5 ticks) and wraps at 120. Since 120
   * is a multiple of 2, 3 and 5, each cadence stays even across the wrap, and the byte never
   * reaches its limit of 127.
   */
  public byte tick = 0;
  public byte speedX    = 0;
  public byte speedY    = 0;
  public byte moveX    = 0;
  public byte moveY    = 0;
  public byte mode = 0;
  public byte playerSide = 0;
  public byte phase = 0;
  public byte subPhase = 0;

  /**
   * Index of the detached part that act moves on its own, or -1 when no part is detached;
   * updateParts leaves this slot where act put it.
   */
  public byte target = -1;
  public byte direction = 0;
  public byte hits = 0;

  /**
   * The home point is taken from the start position, and the enemy begins resting with every part
   * attached.
   */
  public Enemy(short x, short y, short rngx, short rngy, byte kind, GameCanvas game) {
    this.x      = x;
    this.y      = y;

    rangeX      = rngx;
    rangeY      = rngy;
    homeX       = x;
    homeY       = y;
    this.game = game;
    tick = 0;
    mode = restMode;
    this.kind = kind;
    hits = 0;

    updateParts();
    if (kind == 2) setSpecial();
  }

  /**
   * Marks the centre and bottom parts as already destroyed and starts hits at kind, which is 2
   * when called from the constructor. Those two missing parts therefore count toward the four hits
   * that start the fall.
   */
  public void setSpecial() {
    states[0] = 2;
    states[2] = 2;

    hits = kind;
  }

  /**
   * Returns 1 when the player lies in a horizontal window around the area. The right edge uses the
   * raw playerX, while the left edge uses the offset position plus 176.
   */
  public byte checkDanger() {
    byte result = 0;

    if (game.playerX < (homeX + rangeX)) {
      if (((game.playerX + game.level.hitOffsetX) + 176) > (homeX - rangeX)) {
  	    result = 1;
  	  }
    }
    return result;
  }

  /**
   * Runs when the player is inside the box, or when the pair of 176-wide edge tests fails. It
   * draws the parts every call, and every fifth tick it animates them, moves the body by phase and
   * picks attacks.
   */
  public void update() {

    if ((
        (((game.playerX + game.level.hitOffsetX) > (homeX - rangeX)) &&
         ((game.playerX + game.level.hitOffsetX) < (homeX + rangeX)) &&
         ((game.playerY + game.level.hitOffsetY) < (homeY + rangeY)) &&
         ((game.playerY + game.level.hitOffsetY) > (homeY - rangeY))
        )
      ) ||

        !(
         ((game.playerX + game.level.hitOffsetX - 176) <= (homeX + rangeX)) &&
         ((game.playerX + game.level.hitOffsetX + 176) <= (homeX - rangeX))
              )

       ) {

      // основное тело
	    byte ii = 0;
	    // Destroyed parts (state 2) are skipped. Parts in state 1 still draw, so their hit frames
	    // show.
	    while (ii < frames.length) {
		    if(states[ii] != 2) game.renderer.drawFrame(parts[ii][0], parts[ii][1], frames[ii], 1, flips[ii]);
	      ++ii;
	    }

	    if ((tick % 5) == 0) {

	  	  // колышимые части тела
	      ii = 0;
	  	  while (ii < frames.length) {

	  	    // анимация части тела
	  	    if(states[ii] == 0) {  // только для целых частей
	  	      // Intact parts cycle through frames 76, 77, 78, 79 and back to 76. Parts in state 1
	  	      // keep the frames set by act's hit branch.
	  	      if(frames[ii] < 79) ++frames[ii];
	  	      else                frames[ii] = 76;
	  	    }

	  	    // выбор направления
	  		  flips[ii] = (speedX > 0) ? (byte)0 : (byte)4;
	  	    ++ii;
	  	  }

        // реализация состояния основной формы + тайминг
        if(phase == 0 && mode != fallMode) {

       	  // Phase 0 drifts right at 6 per step, rising while more than 40 below the top edge (30
       	  // for kind 3). When the player is near, it drops if the player is more than 100 below.
       	  speedX = 6;

          if (y > ((homeY - rangeY) + 30) && kind == 3) {
        	  speedY = -6;
          }
      	  else {
            if (y > ((homeY - rangeY) + 40)) speedY = -6;
        	  else speedY = (y < ((game.playerY + game.level.hitOffsetY) - 100) && nearPlayer == 1) ? (byte)6 : (byte)0;
        	}

      	  // Phase 0 ends 20 short of the right edge (40 for kind 3), or once the body is 100 right
      	  // of a nearby player.
      	  if (x > (( homeX + rangeX) - 20) || (x > (( homeX + rangeX) - 40) && kind == 3)) {
      	  	speedX = 0;
      	  	phase  = 1;
      	  }
      	  else {
            if (x > ((game.playerX + game.level.hitOffsetX) + 100) && nearPlayer == 1) { speedX = 0; phase  = 1;}
      	  }
        }
        else if(phase == 1 && mode != fallMode) {

          // Phase 1 chases a nearby player sideways, descending while more than 60 above the
          // player and rising otherwise. sideOfPlayer returning 0 leaves the speed unchanged.
          if((playerSide = sideOfPlayer()) == 1 && nearPlayer == 1) {
        	  speedX = -6;
        	  if((y + 60) < (game.playerY + game.level.hitOffsetY)) speedY = 6;
        	  else speedY = -6;
          }
          else if(playerSide == 2 && nearPlayer == 1) {
        	  speedX = 6;
        	  if((y + 60) < (game.playerY + game.level.hitOffsetY)) speedY = 6;
        	  else speedY = -6;
          }

          // возврат в основную форму, по близости
          if (Math.abs(x - (game.playerX + game.level.hitOffsetX)) < 70 && Math.abs(y - (game.playerY + game.level.hitOffsetY)) < 70) {
          	// Phase 1 hands over to phase 2 when the body is within 70 of the player on both axes,
          	// or when it is within 60 of an edge (the top edge counts only when the player is
          	// near).
          	phase = 2;
            speedY  = 0;
          }
          else if (x > (( homeX + rangeX) - 60) || x < (( homeX - rangeX) + 60) || y > (( homeY + rangeY) - 60) || (y < (( homeY - rangeY) + 60) && nearPlayer == 1)  ) {
          	  phase = 2;
              speedY  = 0;
          }
          // With no player near, the body heads left and switches to phase 2 once within 20 of the
          // left edge.
          if (nearPlayer == 0) { speedX = -6; if (x < (( homeX - rangeX) + 20)) { speedX = 0; phase = 2;}}
        }
        else if(phase == 2 && mode != fallMode) {

          // Phase 2 moves up-left, holding its height once above home or within 80 of the top. It
          // restarts phase 0 past 90 left of a nearby player, or within 40 of the left edge.
          speedX = -6;
          speedY = -6;
          if (y < homeY || y < ((homeY - rangeY) + 80)) speedY  = 0;

          if ((x < (( (game.playerX + game.level.hitOffsetX) - 90) ) && nearPlayer == 1) || x < (( homeX - rangeX) + 40) || (y < ((homeY - rangeY) + 80) && nearPlayer == 1) ) {
            phase = 0;
          }
        }

        // A falling body is moved only by act's fall branch, so its speed is not applied here.
        if(mode != fallMode) { x += speedX; y += speedY; }
        updateParts();

        if(
               ((game.playerX + game.level.hitOffsetX) > (homeX - rangeX)) &&
  	           ((game.playerX + game.level.hitOffsetX) < (homeX + rangeX)) &&
  	           ((game.playerY + game.level.hitOffsetY) < (homeY + rangeY)) &&
  	           ((game.playerY + game.level.hitOffsetY) > (homeY - rangeY))
          ) {
          // режим отдыха: выбор новой атаки
          if(mode == restMode && hits < 4) {
            // выбор части тела
        	  target = (byte)(Math.abs((new Random(System.currentTimeMillis())).nextInt() >>> 1) % 5);

        	  // направление атаки
        	  direction = (byte)(Math.abs((new Random(System.currentTimeMillis())).nextInt() >>> 1) % 4);

        	  // Both draws make a non-negative int by the unsigned shift. The % 5 gives a part
        	  // index and the % 4 a direction. Picks 0 to 2 attack by jumping and picks 3 or 4 by
        	  // walking.
        	  if(target < 3) { mode = jumpMode; }
        	  else {
        	    mode = walkMode;
        	  }

        	  // Advances past destroyed parts with wraparound, after the mode has already been
        	  // chosen. In the shown code every destroyed part adds a hit, so with fewer than 4
        	  // hits an intact part remains and the loop ends.
        	  while(states[0 + target] == 2) {
        	    ++target;
        	    if(target == 5) target = 0;
        	  }
          }
          else if(mode == returnMode) {
        	  // направление атаки
        	  direction = (byte)(Math.abs((new Random(System.currentTimeMillis())).nextInt() >>> 1) % 4);
        	  // A returning part resumes its attack with the same target once the player re-enters
        	  // the box.
        	  if(target < 3) { mode = jumpMode; }
        	  else mode = walkMode;
          }

        }
        else if(mode == jumpMode || mode == walkMode) {
    	    // The player has left the box, so the detached part is called back to the body.
    	    mode = returnMode;
        }
      }

      tick++;
  	  if (tick == 120) tick = 0;
    }
  }

  /**
   * Range is refreshed first, so the collision and movement code see this frame's nearPlayer.
   */
  public void step() {
    checkInRange();
    checkCollisions();
    act();
  }

  /**
   * Repositions each attached part around x and y, but leaves the detached target part where act
   * moved it.
   */
  public void updateParts() {
	if(target != 0) {
	  parts[0][0]  = x;
      parts[0][1]  = y;
	}
	if(target != 1) {
      parts[1][0]  = x;
      parts[1][1]  = (short)(y - 20);
	}
	if(target != 2) {
      parts[2][0]  = x;
      parts[2][1]  = (short)(y + 20);
	}
	if(target != 3) {
      parts[3][0]  = (short)(x - 20);
      parts[3][1]  = y;
	}
	if(target != 4) {
      parts[4][0]  = (short)(x + 20);
      parts[4][1]  = y;
	}
  }

  /**
   * Advances the detached part or the hit, rest and fall states, once per step() call.
   */
  public void act() {
    switch(mode) {
      case walkMode :
        try {
          // The walk path runs in steps of 6 every third tick, and subPhase sequences it.
          if((tick % 3) == 0) {
            if(subPhase == 0) {
              // subPhase 0 raises the part until it is at least 40 above the player. It moves
              // right while it is right of the player and inside the right margin, and moves left
              // otherwise.
              if(parts[0 + target][0] > (game.playerX + game.level.hitOffsetX) && parts[0 + target][0] < (homeX + rangeX) - 40) moveX = 6;
              else moveX = -6;
              if(parts[0 + target][1] > (game.playerY + game.level.hitOffsetY) - 40) moveY = -6;
              else { moveY = 0; subPhase = 1; }
            }
            else if(subPhase == 1) {
              // subPhase 1 moves left until the part is within 40 right of the player or reaches a
              // 40-wide margin.
              if(parts[0 + target][0] > ((game.playerX + game.level.hitOffsetX) - 40) && parts[0 + target][0] > homeX - (rangeX - 40) && parts[0 + target][0] < (homeX + rangeX) - 40) moveX = -6;
              else { moveX = 0; subPhase = 2; }
            }
            else if(subPhase == 2) {
              // subPhase 2 moves down-right to 40 above the player. Being within 10 horizontally
              // with more than 50 vertical gap branches to subPhase 4.
              if(parts[0 + target][1] < ((game.playerY + game.level.hitOffsetY) - 40)) { moveY = 6; moveX = 6; }
              else { moveY = 0; subPhase = 3; }

              if(Math.abs(parts[0 + target][0] - (game.playerX + game.level.hitOffsetX)) < 10) {
                if(Math.abs(parts[0 + target][1] - (game.playerY + game.level.hitOffsetY)) > 50) {
                  subPhase = 4;
                }
              }
            }
            else if(subPhase == 3) {
              // subPhase 3 moves right until past the player plus 40 or the right margin, then
              // switches to jumping with tick reset.
              if(parts[0 + target][0] < game.playerX + game.level.hitOffsetX + 40 && parts[0 + target][0] < (homeX + rangeX) - 40) moveX = 6;
              else { moveX = 0; subPhase = 0; mode = jumpMode; tick = 0; }
            }
            else if(subPhase == 4) {
  	          // subPhase 4 dives down-left and switches to jumping once past the left bound or
  	          // within 50 above the player.
  	          if(parts[0 + target][0] >= (game.playerX + game.level.hitOffsetX - 60) && parts[0 + target][0] <= (homeX - rangeX) + 40) { subPhase = 0; moveX = 0; mode = jumpMode; }
  	          else { moveX = -6; moveY = 6; }
  	          if(parts[0 + target][1] > (game.playerY + game.level.hitOffsetY - 50)) { subPhase = 0; moveX = 0; mode = jumpMode; }
  	        }

            // These overrides run after each subphase. They stop the part from going below the
            // player and push it back inside the horizontal range.
            if(parts[0 + target][1] > (game.playerY + game.level.hitOffsetY)) moveY = -6;
            if(parts[0 + target][0] > (homeX + rangeX)) moveX = -6;
            if(parts[0 + target][0] < (homeX - rangeX)) moveX = 6;

            parts[0 + target][0] += moveX;
            parts[0 + target][1] += moveY;

  	        flips[0 + target] = (moveX > 0) ? (byte)0 : (byte)4;
          }
        }
        catch(Exception ex) { ex.printStackTrace(); }
      break;

      case jumpMode :
        try {
          // The part homes in on the player sideways, and descends only while more than 30 above
          // the player.
          playerSide = partSideOfPlayer();

          if(playerSide == 1) {
        	moveX = -6;
        	if((parts[0 + target][1] + 30) < (game.playerY + game.level.hitOffsetY)) moveY = 6;
        	else moveY = 0;
          }
          else if(playerSide == 2) {
            moveX = 6;
            if((parts[0 + target][1] + 30) < (game.playerY + game.level.hitOffsetY)) moveY = 6;
            else moveY = 0;
          }

          // смена режима по близости
          if (Math.abs(parts[0 + target][0] - (game.playerX + game.level.hitOffsetX)) < 10 && Math.abs(parts[0 + target][1] - (game.playerY + game.level.hitOffsetY)) > 40) {
          	mode = walkMode;
          	subPhase = 0;
          }
          else if(Math.abs(parts[0 + target][0] - (game.playerX + game.level.hitOffsetX)) < 10 && Math.abs(parts[0 + target][1] - (game.playerY + game.level.hitOffsetY)) < 30) {
          	mode = walkMode;
          	subPhase = 0;
          }

          // Within 30 above the player or below, the part rises. On level cell codes 2 or 3, being
          // horizontally aligned switches it to walking.
          if((parts[0 + target][1] + 30) > (game.playerY + game.level.hitOffsetY)) {

        	  // прыжок вверх
        	  moveY = -6;
        	  if(Math.abs(parts[0 + target][0] - (game.playerX + game.level.hitOffsetX)) < 10 && (game.level.cellCode == 2 || game.level.cellCode == 3)) {
        		mode = walkMode;
        		subPhase = 0;
        	  }
          }

          if(parts[0 + target][0] > (homeX + rangeX)) moveX = -6;
          if(parts[0 + target][0] < (homeX - rangeX)) moveX = 6;

          // The position moves every third tick, but the flip is refreshed every call.
          if((tick % 3) == 0) {
        	parts[0 + target][0] += moveX;
            parts[0 + target][1] += moveY;
          }
          flips[0 + target] = (moveX > 0) ? (byte)0 : (byte)4;
        }
        catch(Exception ex) { ex.printStackTrace(); }
      break;

      case returnMode :

        // Each axis steps 6 toward the body centre every third tick.
        if((tick % 3) == 0) {

          if(parts[0 + target][0] < x) moveX = 6;
          else moveX = -6;

          if(parts[0 + target][1] > y) moveY = -6;
          else moveY = 6;

          parts[0 + target][0] += moveX;
          parts[0 + target][1] += moveY;

          if(Math.abs(parts[0 + target][0] - x) < 20 && Math.abs(parts[0 + target][1] - y) < 20) {
            // updateParts runs while target still points at this part, so the part keeps its spot
            // until the next updateParts call after target is cleared.
            mode = restMode;
            updateParts();
            target = -1;
          }
        }

      break;

      case restMode :
    	// Four counted hits send the body into the fall, with no part detached.
    	if(hits >= 4) {
          if(mode != fallMode) {
  	        mode = fallMode;
  	        target = -1;
          }
        }
      break;

      case hitMode :

    	// Every third tick, each part in state 1 advances from frame 86 to 87 to 88. At 88 it
    	// scores 10, becomes destroyed and returns the enemy to rest.
    	if((tick % 3) == 0) {
    	  for(byte i = 0; i < frames.length; ++i) {
    		if(states[i] == 1) {
        	  if(frames[i] == 86) frames[i] = 87;
              else if(frames[i] == 87) frames[i] = 88;
              else if(frames[i] == 88) {
        	    game.score += 10;
        	    states[i] = 2;
        	    mode = restMode;
        	    tick = 0;
              }
    		}
    	  }
        }

      break;

      case fallMode :
        // Every second tick the body's y drops by 6 and its x drifts by the last speedX, until y
        // passes -100. Then hits is set to 5.
        if ((tick % 2) == 0) {
          if(y > -100) { y -= 6; x += speedX;}
          else hits = 5;
          updateParts();
        }
      break;
    }
  }

  /**
   * Returns 1 if the body is right of the offset player, 2 if it is left, and 0 if aligned.
   */
  public byte sideOfPlayer() {
    if (x > game.playerX + game.level.hitOffsetX) return 1;
    if (x < game.playerX + game.level.hitOffsetX) return 2;
    return 0;
  }

  /**
   * Same test as sideOfPlayer but for the detached part; it reads parts at target, so it needs
   * target set.
   */
  public byte partSideOfPlayer() {
    if (parts[0 + target][0] > (game.playerX + game.level.hitOffsetX)) return 1;
    if (parts[0 + target][0] < (game.playerX + game.level.hitOffsetX)) return 2;
    return 0;
  }


  /**
   * Uses strict bounds, so a player exactly on an edge counts as out of range.
   */
  public void checkInRange() {
    if (
        ((game.playerX + game.level.hitOffsetX) > (homeX - rangeX)) &&
        ((game.playerX + game.level.hitOffsetX) < (homeX + rangeX)) &&
        ((game.playerY + game.level.hitOffsetY) < (homeY + rangeY)) &&
        ((game.playerY + game.level.hitOffsetY) > (homeY - rangeY))
       ) {
            nearPlayer = 1;
    }
    else nearPlayer = 0;
  }

  /**
   * Every hit sets hitMode, and every later test in the loop requires mode not to be hitMode. So
   * at most one part is hit per call, and the player contact test is skipped after it.
   */
  public void checkCollisions() {
    for (byte i = 0; i < frames.length; ++i) {
      // проверка c главным выстрелом
	  if (game.hitTest(game.level.shotX,
	  		           game.level.shotY,
                       150, 0,
                       parts[i][0],
                       parts[i][1],
                       frames[i],
                       flips[i], 0) == 1 &&
                       states[i] == 0 &&
                       mode != hitMode &&
                       mode != hitMode && game.level.shotReady != 0) {
	    // The main shot is spent and moved off to -100, -100, so it cannot hit again.
	    game.level.shotReady = 0;
        game.level.shotX = -100;
        game.level.shotY = -100;
	    states[i] = 1;
	    frames[i] = 86;
        ++hits;
	    mode = hitMode;
        tick = 0;
      }

      // проверка со вторым выстрелом
	  if (game.hitTest(game.level.shot2X,
	                   game.level.shot2Y,
	                   137, 0,
	                   parts[i][0],
	                   parts[i][1],
	                   frames[i],
	                   flips[i], 0) == 1 && states[i] == 0 && mode != hitMode && game.level.shot2State != 3) {
	    // Same hit as the main shot, but it is gated by shot2State, which is set to 3 on impact.
	    states[i] = 1;
	    frames[i] = 86;
        ++hits;
	    mode = hitMode;
        tick = 0;
	    game.level.shot2State = 3;
        game.level.shot2X = -100;
        game.level.shot2Y = -100;
      }

      // проверка с игроком
      if (game.hitTest(parts[i][0],
      		           parts[i][1],
      		           frames[i],
      		           flips[i],
                       game.playerX + game.level.hitOffsetX,
                       game.playerY + game.level.hitOffsetY,
                       game.level.tileCode, game.level.zone, 0) == 1 &&
                       states[i] == 0 &&
                       game.level.lockFlag == 0 &&
                       mode != hitMode) {

        // Outside these tile codes, touching an intact part harms the player. Inside them, the
        // part itself can be hit (the zone test below).
        if (game.level.tileCode != 33 &&
            game.level.tileCode != 37 &&
            game.level.tileCode != 29 &&
            game.level.tileCode != 28) {

          // касание игрока: атака этой частью
          if (mode != walkMode) {
            // The touching part becomes the walking attacker. A part already walking instead
            // advances its subPhase, wrapping from 3 back to 0.
            mode = walkMode;
            tick = 0;
            direction = (byte)(Math.abs((new Random(System.currentTimeMillis())).nextInt() >>> 1) % 4);
            target = i;
          }
          else if (subPhase == 3) subPhase = 0;
          else ++subPhase;

          // These level cell codes block the contact damage entirely.
          if (game.level.cellCode != 42 &&
              game.level.cellCode != 27 &&
              game.level.cellCode != 17 &&
              game.level.cellCode != 25 &&
              game.level.cellCode != 23) {

            if (game.level.cellCode == 90 && (game.level.tileCode == 32 || game.level.tileCode == 33)) {
              game.level.shot2State = 3;
              game.level.shot2X = 0;
              game.level.shot2Y = 0;
            }

            // Cell code 50 absorbs the contact: it shifts the player offset down 20 and switches
            // the cell to 17, with no damage.
            if (game.level.cellCode == 50) {
              game.level.hitOffsetY += 20;
              game.level.cellCode = 17;
              game.level.cellTimer = 0;
              continue;
            }
            // Each contact deals 5 damage. Then continue moves to the next part, skipping the zone
            // test.
            game.player.damage((byte) 5);
          }
          continue;
        }

        // In zone 0 a part to the player's right, or in zone 4 a part to the left, counts as hit
        // when it is more than 10 above the player.
        if((game.level.zone == 0 && parts[i][0] > game.playerX + game.level.hitOffsetX) || (game.level.zone == 4 && parts[i][0] < game.playerX + game.level.hitOffsetX)) {
          if(parts[i][1] < (game.playerY + game.level.hitOffsetY - 10)) {
            states[i] = 1;
	        frames[i] = 86;
            ++hits;
	        mode = hitMode;
            tick = 0;
          }
        }
      }
    }
  }
}

/*
 * Runs a formation of five enemies that patrols a fixed box and sends one member at a time to
 * attack the player. update() draws every enemy that is not gone. On every second frame it also
 * animates the enemies, steers the formation point through a three-phase patrol and places each
 * slot relative to that point; while the player is inside the box it picks the attacker and its
 * attack mode. tick() refreshes inRange, resolves hits and then steps the current mode, so the
 * shared mode, attackerIndex, states and frameCounter fields link the two entry points. Mode codes
 * are 7 idle, 2 and 0 attack moves of the detached enemy, 6 return to formation, 3 death animation
 * and 4 leaving.
 */
import java.util.Random;

/**
 * Five enemies fly as one formation around (formationX, formationY) inside a box of half extents halfWidth
 * by halfHeight centred on the spawn point; one of them at a time (attackerIndex) can leave its slot
 * to attack the player.
 */
public class EnemyGroup {
   public GameScreen game;
   /**
    * Named byte constants used in place of numeric literals; mode, phase, subPhase and state codes
    * are compared against them.
    */
   private final byte zero = 0;
   private final byte one = 1;
   private final byte two = 2;
   private final byte three = 3;
   private final byte four = 4;
   private final byte five = 5;
   private final byte six = 6;
   private final byte seven = 7;
   /**
    * Counts 0 to 119 in update and then wraps; several transitions reset it to 0, which restarts
    * the %2 and %3 movement cadences.
    */
   public byte frameCounter;
   /**
    * One x,y pair per slot: slot 0 sits on the formation point, 1 is 20 above it, 2 is 20 below, 3
    * is 20 left and 4 is 20 right (see syncPositions).
    */
   public short positions[][] = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
   /**
    * Start frames are 76, 77, 78, 76, 77, so neighbouring enemies animate out of step.
    */
   public byte frames[] = {78-2, 79-2, 80-2, 78-2, 79-2};
   /**
    * 0 when the last horizontal step was positive, otherwise 4; passed to both the renderer and
    * the collision test.
    */
   public byte flips[] = {zero, zero, zero, zero, zero};
   /**
    * Per enemy: 0 alive, 1 dying (death frames), 2 gone, meaning it is not drawn, not hit-tested
    * as alive and skipped when an attacker is chosen.
    */
   public byte states[] = {zero, zero, zero, zero, zero};
   
   public short formationX;
   public short formationY;
   public short halfWidth;
   public short halfHeight;
   /**
    * Fixed centre of the patrol box; only formationX/formationY move.
    */
   public short centerX;
   public short centerY;
   /**
    * Formation velocity, 6 or 0 per axis, applied on every second visible frame.
    */
   public byte speedX = zero;
   public byte speedY = zero;
   /**
    * Velocity of the detached attacker, set and applied by updateMode.
    */
   public byte stepX = zero;
   public byte stepY = zero;
   /**
    * phase drives the patrol in update; subPhase drives the scripted path of attack mode 0.
    */
   public byte phase = zero;
   public byte subPhase = zero;
   public byte mode;
   public byte playerSide;
   /**
    * -1 means no enemy is detached, and syncPositions then places all five slots.
    */
   public byte attackerIndex = (byte) (-one);
   /**
    * 1 while the player's point is strictly inside the box, as last computed by updateInRange.
    */
   public byte inRange = zero;
   public byte type = zero;
   public byte altPick;
   /**
    * Enemies removed so far; reaching 4 while idle starts the leaving mode, and leaving sets it to
    * 5 once off screen.
    */
   public byte kills;
   
   public EnemyGroup(short x, short y, short halfWidth, short halfHeight, byte type, GameScreen g)
   {      
      this.formationX = x;
      this.formationY = y;
      this.halfWidth = halfWidth;
      this.halfHeight = halfHeight;
      this.centerX = x;
      this.centerY = y;
      this.game = g;
      this.frameCounter = zero;
      this.mode = seven;
      this.type = type;
      this.kills = zero;
      // centre equals the formation position at spawn, so the patrol box stays fixed while the formation
      // moves.
      syncPositions();
      
      // Type 2 starts with two enemies already removed.
      if(type == two)
      {
         configureType2();
      }
   }
   
   /**
    * Marks slots 0 and 2 as gone and sets kills to type (2 here), so the count matches the two
    * missing enemies and only two more kills trigger leaving.
    */
   public void configureType2()
   {
      states[zero] = two;
      states[two] = two;
      kills = type;
   }
   
   /**
    * Returns 1 when posX is left of the box's right edge and the player point plus 176 reaches
    * past its left edge, i.e. the two horizontal spans overlap.
    */
   public byte checkBounds()
   {
      if(game.posX < (centerX + halfWidth) && (game.posX+game.player.offsetX+176) > (centerX - halfWidth))
      {
         return one;
      }
      return zero;
   }
   public void update()
   {      
      // Visible when the player point is inside the box, or within 176 of it horizontally; e.g.
      // box 400..600 and player x 250: 250-176=74 < 600 and 250+176=426 > 400, so it runs.
      if(game.posX+game.player.offsetX > (centerX - halfWidth) && game.posX+game.player.offsetX < (centerX + halfWidth) &&
              game.posY+game.player.offsetY < (centerY + halfHeight) && game.posY+game.player.offsetY > (centerY - halfHeight) ||
              game.posX+game.player.offsetX-176 < (centerX + halfWidth) && (game.posX+game.player.offsetX+176) > (centerX - halfWidth))
      {
       // Dying enemies are still drawn so their death frames show; only state 2 is skipped.
       for(byte i = zero; i < frames.length; i++)
       {
           if(states[i] != two)
           {
            game.renderer.addCommand(positions[i][zero], positions[i][one], frames[i], one, flips[i]);
           }
       }
       // All movement and animation below runs on even frames only, so the formation moves 6 units
       // per two frames.
       if(frameCounter % two == zero)
       {
           for(byte i = zero; i < frames.length; i++)
           {
              if(states[i] == zero)
              {
                // Alive enemies cycle 76, 77, 78, then back to 76; dying ones keep the death
                // frames that updateMode sets.
                if(frames[i] < 78)
                {
                    frames[i]++;
                }
                else frames[i] = 76;
              }
              // Every slot, the detached attacker included, takes its flip from the formation's
              // speedX; attack modes then overwrite the attacker's flip in updateMode.
              flips[i] = (byte) (speedX > 0 ? zero : four);
           } 
           // Phase 0 moves right, heading toward the box's top while more than 40 below it (30 for
           // type 3) and toward the player when it is over 100 below and in range. It stops on
           // nearing the right edge (20, or 40 for type 3) or once 100 past the player.
           if(phase == zero && mode != four)
           {
            speedX = six;
            if(formationY > ((centerY - halfHeight) + 30) && type == three) speedY = (byte) -six;
            else if(formationY > ((centerY - halfHeight) + 40)) speedY = (byte) (-six);
            else if(formationY < (game.posY+game.player.offsetY - 100) && inRange == one) speedY = six;
            else speedY = zero;
            if(formationX > ((centerX + halfWidth) - 20) || (formationX > ((centerX + halfWidth) - 40) && type == three))
            {
                speedX = zero;
                phase = one;
            }
            else if(formationX > (game.posX+game.player.offsetX + 100) && inRange == one)
            {
                speedX = zero;
                phase = one;
            }                   
           }
           else if(phase == one && mode != four)
           {
            
            // Phase 1 chases horizontally toward the player and holds about 60 above it
            // vertically; when the player is level (side 0) the previous speeds are kept.
            playerSide = sideOfPlayer();
            
            if(playerSide == one && inRange == one) 
            {
                speedX = (byte) (-six);
                if((formationY + 60) < (game.posY+game.player.offsetY))
                {
                    speedY = six;
                }
                else speedY = (byte) -six;
            }
            else if(playerSide == two && inRange == one) 
            {
                speedX = six;
                if((formationY + 60) < (game.posY+game.player.offsetY))
                {
                    speedY = six;
                }
                else speedY = (byte) -six;
            }
            // Phase 2 starts when within 70 of the player on both axes or within 60 of any box
            // edge (the top edge only while in range).
            if(Math.abs(formationX-(game.posX+game.player.offsetX)) < 70 && Math.abs(formationY - (game.posY+game.player.offsetY)) < 70)
            {
                phase = two;
                speedY = 0;
            }
            else if(formationX > ((centerX + halfWidth) - 60) || formationX < (centerX - halfWidth + 60) || formationY > ((centerY + halfHeight) - 60) || (formationY < ((centerY - halfHeight) + 60) && inRange == one))
            {
                phase = two;
                speedY = 0;
            }
            // With the player out of range, the formation drifts left and hands over to phase 2
            // within 20 of the left edge.
            if(inRange == 0)
            {
                speedX = -6;
                if(formationX < ((centerX - halfWidth) + 20))
                {
                    speedX = 0;
                    phase = two;
                }
            }
           }
           else if(phase == two && mode != four)
           {
            // Phase 2 retreats left and toward the top, stopping vertically above the centre or
            // near the top; it restarts phase 0 when 90 left of the player, near the left edge, or
            // near the top while in range.
            speedX = -6;
            speedY = -6;
            if(formationY < centerY || formationY < ((centerY - halfHeight) + 80))
            {
                speedY = 0;
            }
            if((formationX < ((game.posX+game.player.offsetX) - 90) && inRange == one) || (formationX < ((centerX - halfWidth) + 40)) || (formationY < ((centerY - halfHeight) + 80) && inRange == one))
            {
                phase = zero;
            }
           }
           // While leaving (mode 4), updateMode moves the formation instead.
           if(mode != four)
           {
            formationX += speedX;
            formationY += speedY;
           }
           // Slots follow the formation, except the detached enemy, which keeps its own position.
           syncPositions();
           
           // An attack is only started or resumed while the player point is strictly inside the
           // box.
           if(game.posX+game.player.offsetX > (centerX - halfWidth) && game.posX+game.player.offsetX < (centerX + halfWidth) &&
                game.posY+game.player.offsetY < (centerY + halfHeight) && game.posY+game.player.offsetY > (centerY - halfHeight))
           {
               // Once four enemies are down no new attacker is picked; idle mode then switches to
               // leaving.
               if(mode == seven && kills < four) 
               {
                   //set attackerIndex here
                attackerIndex = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt() >>> one) % 5);
                // Each draw seeds a fresh Random from the current time; >>> 1 makes the value
                // non-negative, so % 4 gives 0 to 3 (and % 5 above gives 0 to 4).
                altPick = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt() >>> one) % four);
                // Slots 0 to 2 attack with the side approach of mode 2, slots 3 and 4 with the
                // scripted path of mode 0.
                if(attackerIndex < three)
                {
                    mode = two;
                } 
                else
                {
                    mode = zero;
                }
                // skip enemies that are already gone
                while(states[zero+attackerIndex] == two)
                {
                    attackerIndex++;
                    if(attackerIndex == 5)
                    {
                        attackerIndex = zero;
                    }
                }
               
               }
               else if(mode == six)
               {
               // A returning attacker that meets the player again resumes with the same
               // attackerIndex.
               altPick = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt() >>> one) % four); 
                
                if(attackerIndex < three)
                {
                    mode = two;
                }
                else
                {
                    mode = zero;
                }
               }
           }
       else if(mode == two || mode == zero) mode = six;
       
       }
       // Counted only while the group is visible.
       this.frameCounter++;
       if(this.frameCounter == 120) this.frameCounter = zero;
      }
   }
   /**
    * Hits are resolved after inRange is refreshed and before the mode step, so a kill or a
    * contact-chosen attacker already sets this call's mode.
    */
   public void tick()
   {
      updateInRange(); 
      checkHits(); 
      updateMode();
   }
   /**
    * Re-places every slot except the detached attacker; e.g. formation (100,50) gives slot 1
    * (100,30), slot 2 (100,70), slot 3 (80,50) and slot 4 (120,50).
    */
   public void syncPositions()
   {
      if(attackerIndex != zero)
      {
       positions[zero][zero] = formationX;
       positions[zero][one] = formationY;
      }
      if(attackerIndex != one)
      {
       positions[one][zero] = formationX;
       positions[one][one] = (short) (formationY-20);
      }
      if(attackerIndex != two)
      {
       positions[two][zero] = formationX;
       positions[two][one] = (short) (formationY+20);
      }
      if(attackerIndex != three)
      {
       positions[three][zero] = (short) (formationX-20);
       positions[three][one] = formationY;
      }
      if(attackerIndex != four)
      {
       positions[four][zero] = (short) (formationX+20);
       positions[four][one] = formationY;
      }
   }
   /**
    * Advances the current mode by one step; mode 0 and mode 6 move on every third frame, mode 4 on
    * every second.
    */
   public void updateMode()
   {
        switch(mode)
        {

        //Targeting player...
        case 0:
            // positions[attackerIndex] throws if attackerIndex is still -1; the catch prints it and
            // the tick carries on.
            try
            {
             if(frameCounter % three == zero)
             {
             // Subphase 0 climbs 6 per step until 40 above the player, moving right while right of
             // the player and left of the right margin, otherwise left.
             if(subPhase == zero)
             {
              if(positions[zero+attackerIndex][zero] > game.posX+game.player.offsetX && positions[zero+attackerIndex][zero] < (centerX+halfWidth-40))
              {
                 stepX = six;
              }
              else stepX = (byte) (-six);
              if(positions[zero+attackerIndex][one] > game.posY+game.player.offsetY-40)
              {
                 stepY = -six;
              }
              else 
              {
                 stepY = zero;
                 subPhase = one;
              }
             }
             else if(subPhase == one)
             {
               // Subphase 1 moves left until 40 left of the player or within 40 of either box
               // edge.
               if(positions[zero+attackerIndex][zero] > game.posX+game.player.offsetX-40 && positions[zero+attackerIndex][zero] > (centerX-(halfWidth-40)) &&
                    positions[zero+attackerIndex][zero] < (centerX+halfWidth-40))
               {
                  stepX = (byte) (-six);
               }
               else 
               {
                  stepX = zero;
                  subPhase = two;
               }
             }
             else if(subPhase == two)
             {
                // Subphase 2 descends diagonally right until level with 40 above the player; if it
                // lines up within 10 horizontally while more than 50 away vertically it switches
                // to the swoop of subphase 4.
                if(positions[zero+attackerIndex][one] < game.posY+game.player.offsetY-40)
                {
                   stepY = six;
                   stepX = six;
                }
                else 
                {
                   stepY = zero;
                   subPhase = three;
                }
                if(Math.abs(positions[zero+attackerIndex][zero]-(game.posX+game.player.offsetX)) < 10 && Math.abs(positions[zero+attackerIndex][one]-(game.posY+game.player.offsetY)) > 50) 
                {
                   subPhase = four;
                }
             }
             else if(subPhase == three)
             {
               // Subphase 3 moves right until 40 past the player or near the right margin, then
               // hands control to mode 2.
               if(positions[zero+attackerIndex][zero] < game.posX+game.player.offsetX+40 && positions[zero+attackerIndex][zero] < (centerX+halfWidth-40))
               {
                 stepX = six;
               }
               else 
               {
                 stepX = zero;
                 subPhase = zero;
                 mode = two;
                 frameCounter = zero;
              }
             }
             else if(subPhase == four)
             {
               // Swoop: down-left until near the left edge while not more than 60 left of the
               // player, or until within 50 above the player; either ends the path and returns to
               // mode 2.
               if(positions[zero+attackerIndex][zero] >= game.posX+game.player.offsetX-60 && positions[zero+attackerIndex][zero] <= (centerX-halfWidth+40)) 
               {
                  subPhase = zero;
                  stepX = zero;
                  mode = two;
               }
               else 
               {
                  stepX = (byte) (-six);
                  stepY = six;
               }
               if(positions[zero+attackerIndex][one] > game.posY+game.player.offsetY-50)
               {
                  subPhase = zero;
                  stepX = zero;
                  mode = two;
               }
             }
             // These limits run after the subphase rules and override them: never go below the
             // player, and turn back at either box edge.
             if(positions[zero+attackerIndex][one] > game.posY+game.player.offsetY) stepY = (byte) (-six);
             if(positions[zero+attackerIndex][zero] > (centerX+halfWidth)) stepX = (byte) (-six);
             if(positions[zero+attackerIndex][zero] < (centerX-halfWidth)) stepX = six;
             positions[zero+attackerIndex][zero] += stepX;
             positions[zero+attackerIndex][one] += stepY;
             flips[zero+attackerIndex] = (byte) (stepX > 0 ? zero : four);
             }
          } catch(Exception e) { e.printStackTrace(); }
          break;
          
          

        case 2:
          try
          {
           // Mode 2 approaches from the side at 6 per third frame and descends until 30 above the
           // player; flip is updated every frame even when it does not move.
           playerSide = sideOfAttacker();
           if(playerSide == one) 
           {
            if((positions[zero+attackerIndex][one] + 30) < (game.posY+game.player.offsetY))
            {
                stepY = six;
            }
            else stepY = zero;
            stepX = (byte) (-six);
           }
           else if(playerSide == two) 
           {
            if((positions[zero+attackerIndex][one] + 30) < (game.posY+game.player.offsetY))
            {
                stepY = six;
            }
            else stepY = zero;
            stepX = six;
           }
           // Lining up within 10 horizontally while more than 40 or less than 30 away vertically
           // starts the scripted path of mode 0.
           if(Math.abs(positions[zero+attackerIndex][zero]-(game.posX+game.player.offsetX)) < 10 && Math.abs(positions[zero+attackerIndex][one]-(game.posY+game.player.offsetY)) > 40)
           {
              mode = zero;
              subPhase = zero;
           }
           else 
           if(Math.abs(positions[zero+attackerIndex][zero]-(game.posX+game.player.offsetX)) < 10 && Math.abs(positions[zero+attackerIndex][one]-(game.posY+game.player.offsetY)) < 30)
           {
                mode = zero;
                subPhase = zero;
           }
           // Too low (within 30 above the player or below): climb; if also aligned and the
           // player's state is 2 or 3, switch to mode 0 as well.
           if((positions[zero+attackerIndex][one]+30) > (game.posY+game.player.offsetY))
           {
             stepY = (byte) (-six);
             if(Math.abs(positions[zero+attackerIndex][zero]-(game.posX+game.player.offsetX)) < 10 && (game.player.state == two || game.player.state == three))
             {
                mode = zero;
                subPhase = zero;
             }
           }
           if(positions[zero+attackerIndex][zero] > (centerX+halfWidth)) stepX = (byte) (-six);
           if(positions[zero+attackerIndex][zero] < (centerX-halfWidth)) stepX = six;
           if(frameCounter % three == zero)
           {
                positions[zero+attackerIndex][zero] += stepX;
                positions[zero+attackerIndex][one] += stepY;
           }
           flips[zero+attackerIndex] = (byte) (stepX > 0 ? zero : four);
           } catch(Exception e) { e.printStackTrace(); }
           break;

        //On Death...
         case 3:

             // Each dying enemy shows frame 86, then 88 three frames later, then becomes gone
             // three frames after that; the group returns to idle and the kill bonus grows by 10.
             if(frameCounter % three == zero)
             {
             
             for(byte i = zero; i < frames.length; i++)
             {
              if(states[i] == one)
              {
                  if(frames[i] == 86)
                  {
                      frames[i] = 88;
                  }
                  else if(frames[i] == 88)
                  {
                      game.killBonus += 10;
                      states[i] = two;
                      mode = seven;
                      frameCounter = zero;
                  }
              }
             }
             
             }

             break;

        //Leaving the screen...
        case 4:

             // Climbs 6 and drifts by the last speedX every second frame until y reaches -100 or
             // less; kills set to 5 then marks the group as fully gone.
             if(frameCounter % two == zero)
             {
             if(formationY > -100)
             {
                formationY -= six;
                formationX += speedX;
             }
             else kills = five;
             syncPositions();
             }
             break;

        //Returning to formation...
        case 6:
             // The attacker moves 6 per axis toward the formation; within 20 on both axes it rejoins,
             // and the next syncPositions after attackerIndex is cleared snaps it into its slot.
             if(frameCounter % three == zero)
             {
              if(positions[zero+attackerIndex][zero] < formationX)
              {
                 stepX = six;
              }
              else stepX = (byte) (-six);
              if(positions[zero+attackerIndex][one] > formationY)
              {
                 stepY = (byte) (-six);
              }
              else stepY = six;
              positions[zero+attackerIndex][zero] += stepX;
              positions[zero+attackerIndex][one] += stepY;
              if(Math.abs(positions[zero+attackerIndex][zero]-formationX) < 20 && Math.abs(positions[zero+attackerIndex][one]-formationY) < 20)
              {
                 mode = seven;
                 syncPositions();
                 attackerIndex = (byte) (-one);
              }
             }
             break;

        //Idle...
        case 7:
            // Leaving also clears attackerIndex, so syncPositions then moves all slots with the
            // formation.
            if(kills == four && mode != four)
            {
                mode = four;
                attackerIndex = (byte) (-one);
            }
            break;
        }
   }
   public byte sideOfPlayer()
   {
      // 1 when the formation is right of the player, 2 when left, 0 when level.
      if(formationX > game.posX+game.player.offsetX) return one;
      else if (formationX < game.posX+game.player.offsetX) return two;
      return zero;
   }
   /**
    * Same test as sideOfPlayer but for the detached attacker's slot; with attackerIndex at -1 the
    * array access throws, which mode 2's try catches.
    */
   public byte sideOfAttacker()
   {
      if(positions[zero+attackerIndex][zero] > game.posX+game.player.offsetX) return one;
      else if (positions[zero+attackerIndex][zero] < game.posX+game.player.offsetX) return two;
      return zero;      
   }
   /**
    * The box edges themselves count as out of range.
    */
   public void updateInRange()
   {
      if(game.posX+game.player.offsetX > (centerX - halfWidth) && game.posX+game.player.offsetX < (centerX + halfWidth) &&
              game.posY+game.player.offsetY < (centerY + halfHeight) && game.posY+game.player.offsetY > (centerY - halfHeight))
      {
         inRange = one;
      }
      else inRange = zero;
   }
   /**
    * Tests each slot against the projectile, the shot and the player's body. Only alive enemies
    * are tested and nothing while a death animates (mode 3), so the first kill in a call blocks
    * the rest and one death plays at a time.
    */
   public void checkHits()
   {
      for(byte i = zero; i < frames.length; i++)
      {
       // The projectile kills only while its state is non-zero; it is then reset and moved to
       // -100,-100.
       if(game.collides(game.player.projectileX,game.player.projectileY,150,zero, positions[i][zero],positions[i][one], frames[i], flips[i], zero) == 1 && states[i] == zero && mode != three)
       {
           if(mode != three && game.player.projectileState != zero)
           {
            game.player.projectileState = zero;
            game.player.projectileX = -100;
            game.player.projectileY = -100;
            states[i] = one;
            frames[i] = 86;
            kills++;
            mode = three;
            frameCounter = zero;
           }
       }
       // The shot kills unless its state is already 3; the hit sets it to 3 and moves it to
       // -100,-100.
       if(game.collides(game.player.shotX,game.player.shotY,139-2,zero, positions[i][zero],positions[i][one], frames[i], flips[i], zero) == 1 && states[i] == zero && mode != three && game.player.shotState != three)
       {
            states[i] = one;
            frames[i] = 86;
            kills++;
            mode = three;
            frameCounter = zero;
            game.player.shotState = three;
            game.player.shotX = -100;
            game.player.shotY = -100;
       }
       // Body contact counts only while the player is not hidden.
       if(game.collides(game.posX + game.player.offsetX, game.posY + game.player. offsetY, game.player.frame,game.player.facing, positions[i][zero],positions[i][one], frames[i], flips[i], zero) == 1 && states[i] == zero && game.player.hidden == zero && mode != three)
       {
        // Player frames other than 28, 29, 33 and 37 count as a plain touch: the touched enemy may
        // become the attacker and the player may take damage.
        if(game.player.frame != 33 && game.player.frame != 37 && game.player.frame != 29 &&
               game.player.frame != 28)
        {
         // A touching enemy becomes the attacker; repeated contact while attacking advances its
         // subphase, wrapping from 3 (or the swoop's 4) to 0.
         if(mode != zero)
         {
            
             mode = zero;
             frameCounter = zero;
             altPick = (byte) (Math.abs(new Random(System.currentTimeMillis()).nextInt() >>> one) % four);
             attackerIndex = (byte) i;
         }
         else if(subPhase >= three)
         {
             subPhase = zero;
         }
         else
         {
             subPhase++;
         }
         // Damage of 5 applies unless the player's state is one of the listed values; state 90
         // with frame 32 or 33 also cancels the shot.
         if(game.player.state != 42 && game.player.state != 27 && game.player.state != 17 && game.player.state != 25 && game.player.state != 23 && game.player.state != 50)
         {
             if(game.player.state == 90 && (game.player.frame == 32 || game.player.frame == 33))
             {
                 game.player.shotState = three;
                 game.player.shotX = zero;
                 game.player.shotY = zero;
             }
             if(game.player.state == 50)
             {
                 continue;
             }
             if(game.player.state != 50)
             {
             game.level.takeDamage((byte)5);
             }
         }
        }
        // the player is attacking: the enemy dies when hit from the facing side above its feet
        else if(((game.player.facing == zero && (positions[i][zero] > game.posX+game.player.offsetX)) ||
               (game.player.facing == four && (positions[i][zero] < game.posX+game.player.offsetX))) && positions[i][one] < game.posY+game.player.offsetY-10)
        {
            states[i] = one;
            frames[i] = 86;
            kills++;
            mode = three;
            frameCounter = zero;
        }
       }
      }
   }
}

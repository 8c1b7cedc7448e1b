/**
 * Runs the per-frame behaviour of level entities stored as rows in the shared static entities
 * table. Column 3 and up hold timers and phases that each update method reads, advances and writes
 * back for the row given by index. The enemy routines queue sprites through
 * game.renderer.addCommand, then test overlap with game.collides against the player body, the
 * player's shot and projectile, and on some stages a special entity row. A hit pushes the shot or
 * projectile to -100,-100 or costs the player health through reduceHealth. Health loss is halved
 * when speedMode is 1 and never goes below zero, and blocking checks read tile ids from the
 * renderer's tile map.
 */
public class Level{
    public GameScreen game;
    public  static byte animFrame = 0;
    public static short[][] entities;//per entity: 1-x, 2-y, 3..6 per-type state and timers
    public static short[][] enemies2;//coordinates of enemies
    public static byte defaultLimit = 15;

    public static byte phase;

    /**
     * One x,y offset pair for each value of ammo2 from 0 to 5, added in updatePosition.
     */
    public static short[][]
            cooldowns = new short[6][2];

    public static byte ammo2;
    public static short bossHealth,cameraX;
    public static byte[]
            counters = {0,0,0,0,0,0};
    public static byte speedMode = 0;
    /**
     * advanceFrame reads only the first and last value of each row, as the restart frame and the
     * final frame.
     */
    public static byte[][]
            dialogSeq = {
            {113,113},
            {114,113,114,113,115,116,117}
            };
    public short health = 0;

    /**
     * Writes bossHealth and cameraX from columns 1 and 2 of the enemies2 row, shifted by an offset
     * built from defaultLimit plus cooldowns[ammo2]. An ammo2 outside 0..5 leaves both unchanged.
     * With ammo2 1, defaultLimit 15 and x 100, bossHealth is 100-15-5 = 80 plus cooldowns[1][0].
     */
    public void updatePosition(int index){
        if(ammo2==0){
            bossHealth = (short)(enemies2[index][1]+cooldowns[ammo2][0]);
            cameraX = (short)(enemies2[index][2]+cooldowns[ammo2][1]);
        } else if(ammo2==1){
            bossHealth = (short)(enemies2[index][1]-defaultLimit-5+cooldowns[ammo2][0]);
            cameraX = (short)(enemies2[index][2]-defaultLimit+cooldowns[ammo2][1]);
        } else if(ammo2==2){
            bossHealth = (short)(enemies2[index][1]-defaultLimit+cooldowns[ammo2][0]);
            cameraX = (short)(enemies2[index][2]+defaultLimit+cooldowns[ammo2][1]);
        } else if(ammo2==3){
            bossHealth = (short)(enemies2[index][1]+defaultLimit+5+cooldowns[ammo2][0]);
            cameraX = (short)(enemies2[index][2]-defaultLimit+cooldowns[ammo2][1]);
        } else if(ammo2==4){
            bossHealth = (short)(enemies2[index][1]+defaultLimit+cooldowns[ammo2][0]);
            cameraX = (short)(enemies2[index][2]+defaultLimit+cooldowns[ammo2][1]);
        } else if(ammo2==5){
            bossHealth = (short)(enemies2[index][1]+cooldowns[ammo2][0]);
            // Integer division makes 2*(defaultLimit/2) round an odd limit down, so 15 gives 14
            // here.
            cameraX = (short)(enemies2[index][2]-(2*(defaultLimit/2))+cooldowns[ammo2][1]);
        }
    }

    /**
     * Runs a 77-value cycle held in column 3. Values 36 to 74 are the attack window, which draws
     * sprites 103 and 101 and checks hits; every other value only draws 102.
     */
    public void updateEnemy(int index){
        short
                state = entities[index][3],
                timer;


        if(state>35&&state<75){//attacking
            game.renderer.addCommand(entities[index][1],entities[index][2],103,1,0);
            game.renderer.addCommand(entities[index][1],entities[index][2],101,1,0);
            // A player already in state 42 or 51 takes no damage, so overlap on consecutive frames
            // does not repeat the loss while the player stays in either state.
            if(game.collides(entities[index][1],entities[index][2],101,0,game.posX+game.player.offsetX,game.posY+game.player.offsetY,0,game.player.facing,0)==1&&game.player.state!=42&&game.player.state!=51){
                reduceHealth((byte)20);
                // Players in states 0 to 3, 11, 13 or 14 go to 42 and any other state goes to 51;
                // stateTick restarts either way.
                if(game.player.state!=0&&game.player.state!=2&&game.player.state!=3&&game.player.state!=1&&game.player.state!=11&&game.player.state!=14&&game.player.state!=13){
                    game.player.state = 51;
                    game.player.stateTick = 0;
                } else{
                    game.player.state = 42;
                    game.player.stateTick = 0;
                }
                // Dropping state to 0 makes the step below store 1, restarting the cycle outside
                // the attack window.
                if(game.player.health<=0){
                    state = 0;
                }
            }
            // A shot that overlaps is set to state 3 and parked at -100,-100, away from the enemy.
            if(game.collides(entities[index][1],entities[index][2],101,0,game.player.shotX,game.player.shotY,137,0,0)==1){
                game.player.shotState = 3;
                game.player.shotX = -100;
                game.player.shotY = -100;
            }

            if(game.collides(entities[index][1],entities[index][2],101,0,game.player.projectileX,game.player.projectileY,150,0,0)==1){
                game.player.projectileState = 0;
                game.player.projectileX = -100;
                game.player.projectileY = -100;
            }

           if(game.stage == 3){
               // Any exception here, such as an index past the end when entities has fewer than 25
               // rows, is discarded and the update carries on.
               try {
                   if(game.collides(entities[index][1],entities[index][2],101,0,entities[24][9],entities[24][10],entities[24][8],0,0)==1){
                       entities[24][9] = 3;
                       entities[24][8] = 122;
                   }
               } catch (Exception e){}
           }
        } else{
            game.renderer.addCommand(entities[index][1],entities[index][2],102,1,0);
        }

        // Values 0 to 75 step up by one and 76 wraps to 0, giving the 77-value cycle.
        timer = state>75?(short)0:(short)(state+1);
        entities[index][3] = timer;
    }

    /**
     * Advances the phase in column 3 once every 5 ticks of column 4, cycling 0 to 26. From the
     * phase it derives the hand spread (facing) and the head shift (extra). Phases 0 to 3 open the
     * hands to a spread of 3, and phases 17 to 19 close them to 0 via 19-phase. Extra rises 1 to 3
     * over phases 4 to 6 and falls 2, 1, 0 over phases 14 to 16, holding in between.
     */
    public void animate(int index){
        short
                facing = entities[index][5],
                timer = entities[index][4],
                state = entities[index][3],
                extra = entities[index][6],//used for organizing distance offset;
                range = 5,//range between left and right fingers
                limit = 5*5;//number of frames
        if(timer%5==0){
            state = state>25?(short)0:(short)(state+1);
            if(state<=19){
                if((state<=3||state>=17)&&state<=19){
                    facing = (byte)(state>=17?19-state:state);
                }
                if(state >19&&state<limit){
                    facing = 0;
                }
                if(state<=19){
                    if(state>=4&&state<=6){
                        extra = (short)(state-3);
                    } else if(state>=14&&state<=16){
                        extra = (short)(16-state);
                    }
                }
            }
        }

        //head
        game.renderer.addCommand(entities[index][1]+6-(extra*2),entities[index][2]+(3*extra),98+state%2,1,0);

        //hands
        game.renderer.addCommand(entities[index][1]-(facing*range),entities[index][2],96,1,0);
        // Each unit of facing moves each hand range pixels outward: at facing 3 the first hand
        // sits at x-15 and this one at x+24.
        game.renderer.addCommand(entities[index][1]+9+(facing*range),entities[index][2],96,1,4);

        // Hits only count while facing is 2 or 3, which covers phases 2 to 17.
        if(facing>1){
            if(game.collides(entities[index][1],entities[index][2],98+state%2,0,game.posX+game.player.offsetX,game.posY+game.player.offsetY,game.player.frame,game.player.facing,0)==1&&game.player.state!=42&&game.player.state!=27){
                reduceHealth((byte)20);
                // updateStatus turns the player by comparing the player's x with this entity's x.
                updateStatus(entities[index][1]);
                game.player.state = 42;
                game.player.stateTick = 0;
            }
            if(game.collides(entities[index][1],entities[index][2],98+state%2,0,game.player.shotX,game.player.shotY,137,0,0)==1){
                game.player.shotState = 3;
                game.player.shotX = -100;
                game.player.shotY = -100;
            }
            if(game.collides(entities[index][1],entities[index][2],98+state%2,0,game.player.projectileX,game.player.projectileY,150,0,0)==1){
                game.player.projectileState = 0;
                game.player.projectileX = -100;
                game.player.projectileY = -100;
            }
            if(game.stage == 4){
                try {
                    // The last entities row is tested here; any exception from it is discarded.
                    if(game.collides(entities[index][1],entities[index][2],98+state%2,0,entities[entities.length-1][9],entities[entities.length-1][10],entities[entities.length-1][8],0,0)==1){
                        entities[entities.length-1][8] = 130;
                    }
                } catch (Exception e){}
            }
        }

        // Column 4 counts 0 to 101 and wraps; it was read for the %5 test before this step.
        timer = timer>100?(short)0:(short)(timer+1);
        entities[index][3] = state;
        entities[index][4] = timer;
        entities[index][5] = facing;
        entities[index][6] = extra;
    }

    /**
     * While the player is in state 90, a shot in state 0 is moved to state 3 at 0,0. Otherwise a
     * shot with sprite 137 is placed 6 pixels above the player and 10 pixels ahead, with state 1
     * when facing is 0 and state 2 for any other facing.
     */
    public void updateState(){
        if(game.player.state==90){
            if(game.player.shotState==0){
                game.player.shotState = 3;
                game.player.shotY = game.player.shotX = 0;
            } else if(game.player.shotSprite==137){
                if(game.player.facing==0){
                    game.player.shotY = (short)(game.posY+game.player.offsetY-6);
                    game.player.shotX = (short)(game.posX+game.player.offsetX+10);
                    game.player.shotState = 1;
                } else{
                    game.player.shotY = (short)(game.posY+game.player.offsetY-6);
                    game.player.shotX = (short)(game.posX+game.player.offsetX-10);
                    game.player.shotState = 2;
                }
            }
        }
    }

    /**
     * Applies the same loss as reduceHealth, but runs the shot update first and always sets the
     * player to state 42 with stateTick 0 afterwards. In speedMode 1, integer halving turns 25
     * into 12.
     */
    public void takeDamage(byte health){
        updateState();
        if(speedMode==1){
            game.player.health-=health/2;
        } else{
            game.player.health-=health;
        }
        if(game.player.health<=0){
            game.player.health = 0;
        }
        game.player.state = 42;
        game.player.stateTick = 0;
    }

    /**
     * Subtracts amount, or amount/2 in speedMode 1 (20 becomes 10), and floors health at 0; the
     * player state is left as is.
     */
    public void reduceHealth(byte amount){
        if(speedMode==1){
            game.player.health -= amount/2;
        } else{
            game.player.health-=amount;
        }
        if(game.player.health<=0){
            game.player.health = 0;
        }
    }

    /**
     * Turns a player with facing 0 or 4 to 4 when the player's x is right of offsetX, and to 0
     * when it is left; an equal x or any other facing keeps the current value.
     */
    public void updateStatus(int offsetX){
        if((game.posX+game.player.offsetX)>offsetX&&game.player.facing==0){
            game.player.facing = (byte)4;
        } else if ((game.posX+game.player.offsetX)>offsetX&&game.player.facing==4){
            game.player.facing = (byte)4;
        } else if ((game.posX+game.player.offsetX)<offsetX&&game.player.facing==0){
            game.player.facing = (byte)0;
        } else if ((game.posX+game.player.offsetX)<offsetX&&game.player.facing==4){
            game.player.facing = (byte)0;
        }
    }

    /**
     * Steps column 4 once every five calls, using column 5 to pick a dialogSeq row; column 3
     * counts 1 to 5, and each step resets it to 1.
     */
    public void advanceFrame(int index){
        short
                timer = entities[index][3],
                frame = entities[index][4],
                dialog = entities[index][5],
                frameTimer;

        if(timer%5==0){
            // Outside row 0 the frame stops once it equals the row's last value, while row 0 keeps
            // rerunning the wrap. For row 1, a frame of 115 goes to 116, then 117, and then stays.
            // Frames move up by one, so they pass through values in number order, not row order.
            if(frame!=dialogSeq[dialog][dialogSeq[dialog].length-1]||dialog==0){
                frame = frame>=dialogSeq[dialog][dialogSeq[dialog].length-1]?(short)dialogSeq[dialog][0]:(short)(frame+1);
            }
            frameTimer = 1;
        } else{
            frameTimer = (short)(timer+1);
        }
        entities[index][3] = frameTimer;
        entities[index][4] = frame;
        entities[index][5] = dialog;
    }

    /**
     * Cycles column 3 through 0 to 40, with 40 wrapping to 0.
     */
    public void advanceTimer(int index){
        short
                timer = entities[index][3],
                frameTimer = timer>=40?(short)0:(short)(timer+1);
        entities[index][3] = frameTimer;
    }

    /**
     * Checks the tile 20 pixels below the given point; ids 480 to 503 and the five listed ids
     * count as blocking.
     */
    public boolean isBlocked(int posX, int posY, int layer){
        int
                sprite,
                count = 0;

        sprite = getTile(posX, posY+20, layer);
        if((sprite>=480&&sprite<=503)||sprite==420||sprite==437||sprite==438||sprite==441||sprite==442){
            return true;
        } else{
            return false;
        }
    }

    //tile id at a pixel position, kept in the low 12 bits of the map cell
    public short getTile(int posX, int posY, int layer){
        // The cell index is row times mapWidth plus column. With tileSize 16 and mapWidth 100, the
        // point 40,70 reads cell 4*100+2 = 402. An x past the map width spills into the next row.
        return (short)(game.renderer.tileMap[posY/game.tileSize*game.renderer.mapWidth+posX/game.tileSize]&0xfff);
    }

}

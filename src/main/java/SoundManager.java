/*
 * Loads the game's sound clips from /audio into MMAPI players once, at construction, and plays
 * them by index. Both play methods first call stopAll, which stops and deallocates every player,
 * so starting a sound cuts off whatever was playing. playAsync starts its player on a new thread,
 * and playLooped starts it on the caller's thread after setting a loop count. The players array is
 * static, so the static play methods use whatever players the latest SoundManager loaded.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager
{
    public GameScreen game;
    
    public String [] fileNames;
    /**
     * Shared by the static methods; indices follow the order of fileNames.
     */
    public static Player [] players;
    
    public InputStream stream;
    
    public static Thread playThread;
    
    public SoundManager(GameScreen screen)
    {
        game = screen;
        
        fileNames = new String []
        {
            "dcbats.amr",
            "ddie.amr",
            "dooropen.amr",
            
            "edie.amr",
            "stompers.amr",
            
            "wolf.amr",
            
            "buffydie.amr",
            "switch.amr",
            
            "title.mid",
            
            "CollectObjects.amr",
            "Dissolve.amr",
            "Dissolve1.amr",
            
            "MagicalKey.amr"};
            
            loadPlayers();
    } // end constructor
    
    
    public void loadPlayers()
    {
        try
        {
            players = new Player [fileNames.length];
            
            for(byte i = 0; i < fileNames.length; i++)
            {
                // A file that fails to load leaves its slot null, and the loop moves on to the
                // next one.
                try
                {
                    stream = getClass().getResourceAsStream( "/audio/" + fileNames[i] );
                    
                    // Index 8, title.mid, is the only MIDI file; every other entry is created as
                    // AMR.
                    if(i == 8)
                    {
                        players[i] = Manager.createPlayer( stream, "audio/midi" );
                    }
                    else
                    {
                        players[i] = Manager.createPlayer( stream, "audio/amr" );
                    }
                    
                    players[i].realize();
                } // end try
                
                catch(Exception ex) {}
            } // end outer for
            
            // The names are not needed once the players exist. Slot 5 is cleared, so calls for
            // that index throw inside their try blocks and play nothing.
            fileNames = null;
            players[5] = null;
            
            System.gc();
        } // end try
        
        catch(Exception ex){ System.out.println(ex) ;}
    } // end players
    
    
    public static void stopAll()
    {
        playThread = null;
        
        // 13 is the number of files listed. deallocate releases each player's resources, and a
        // later start reacquires them.
        for(int i = 0; i < 13; i++)
        {
            try
            {
                players[i].stop();
                players[i].deallocate();
            } // end try
            
            catch(Exception ex) {}
        }
    } // end stopall
    
    public static void playAsync(final int soundIndex)
    {
        try
        {
            stopAll();
        }
        
        catch(Exception ex) {}
        
        try
        {
            // The class defines the thread data setup as well
            playThread = null;
        
            playThread = new Thread()
            {
                // Field initializers run in textual order, so index is set before the initializer
                // block below starts the thread.
                public int index = soundIndex;
                
                {this.start();}
                
                public void run()
                {
                    try
                    {
                        players[index].start();
                    }
                    
                    catch(Exception ex) {}
                } // end run
            }; // end thread def
        } // end try
        
        catch(Exception ex) {}
    } // end playasync
    
    
    // Stops all sounds, then plays one with the given loop count
    public static void playLooped(int soundIndex, int loops)
    {
        try
        {
            // Stopping first matters here, because MMAPI's setLoopCount throws
            // IllegalStateException on a started player; a loops value of -1 repeats indefinitely.
            stopAll();
        }
        
        catch(Exception ex) {}
        
        try
        {
            players[soundIndex].setLoopCount(loops);
            players[soundIndex].start();
        }
        
        catch(Exception ex) {}
    } // end playlooped
    
    
} // end class

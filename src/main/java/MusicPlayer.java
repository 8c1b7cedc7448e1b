/*
 * Loads five MIDI clips into a shared static array of Players, with one slot each for title, game
 * over, key, level over and death, and starts or stops them on game events. The constructor must
 * run before any other method, since each method indexes the array it fills. Every exception is
 * swallowed, so a failed resource load leaves that slot and all later slots null.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

    public GameCanvas               canvas;
    /**
     * Static so stopAll can be called without an instance; each new MusicPlayer replaces the whole
     * array.
     */
    public static Player[]          players;
    public InputStream[]            streams;

    /**
     * Slot indexes into players and streams; slots 1 (game over) and 2 (key) are used as bare
     * literals.
     */
    private final static byte title = 0;
    private final static byte levelOver = 3;
    private final static byte die = 4;

    public MusicPlayer( GameCanvas canvas ) {
        try {
            this.canvas = canvas;
            players     = new Player[ 5 ];
            streams     = new InputStream[ 5 ];

            //Title music
            streams[ title ]  = this.getClass( ).getResourceAsStream( "title.mid" );
            players[ title ]  = Manager.createPlayer( streams[ title ], "audio/midi" );
            // Prefetch realizes the player first, so the title clip is readied furthest for the
            // quickest start; the later realize has nothing left to do.
            players[ title ].prefetch( );
            players[ title ].realize( );

            //Gameover music
            streams[ 1 ]  = this.getClass( ).getResourceAsStream( "gameover.mid" );
            // Left unrealized, so start() must realize and prefetch it on demand.
            players[ 1 ]  = Manager.createPlayer( streams[ 1 ], "audio/midi" );

            //key music
            streams[ 2 ]  = this.getClass( ).getResourceAsStream( "key.mid" );
            players[ 2 ]  = Manager.createPlayer( streams[ 2 ], "audio/midi" );
            players[ 2 ].realize( );

            //level over music
            streams[ levelOver ]  = this.getClass( ).getResourceAsStream( "levelover.mid" );
            players[ levelOver ]  = Manager.createPlayer( streams[ levelOver ], "audio/midi" );
            players[ levelOver ].realize( );

            //player death
            streams[ die ]  = this.getClass( ).getResourceAsStream( "die.mid" );
            players[ die ]  = Manager.createPlayer( streams[ die ], "audio/midi" );
            players[ die ].realize( );

        } catch( Exception e ) { }
    }

    public static void stopAll( )
    {
        try {
            //turn all music off
            for( int i = 0; i < 5; i++ ) {
                players[ i ].stop();
                // Deallocate drops acquired resources, so the next start() reacquires them. An
                // exception at any slot ends the loop, leaving later players running.
                players[ i ].deallocate();
            }
        } catch( Exception e ) { }
    }

    public void playDie( )
    {
        try {
            players[ die ].start();
        } catch( Exception e ) { }
    }

    public void playGameOver( )
    {
        try {
            //turn all music off
            stopAll( );

            //play gameover sound
            players[ 1 ].start();
        } catch( Exception e ) { }
    }

    public void playKey( )
    {
        try {
            // Only the death clip is stopped; any other clip keeps playing alongside the key
            // sound.
            this.stopDie( );
            //play key sound
            players[ 2 ].start();
        } catch( Exception e ) { }
    }

    public void playLevelOver( )
    {
        try {
            //turn all music off
            stopAll( );

            //play level over sound
            players[ levelOver ].start();
        } catch( Exception e ) { }
    }

    public void playTitle( )
    {
        try {
            players[ title ].start();
        } catch( Exception e ) { }
    }

    public void stopDie( )
    {
        try {
            players[ die ].stop();
        } catch( Exception e ) { }
    }
}

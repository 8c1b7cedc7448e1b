/*
 * Shows a GameScreen canvas when the MIDlet starts, and on quit saves scores and then destroys the
 * MIDlet. Failures of either step are swallowed, so a failed save still lets the application exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet
{
    public GameScreen canvas = new GameScreen(this);
    public Display display = Display.getDisplay( this );
    
    
    public void destroyApp(boolean unconditional) {}
    
    public void pauseApp() {}
    
    
    public void startApp() throws MIDletStateChangeException
    {
        display.setCurrent( canvas );        
    } // end startApp
    
    
    public void quit()
    {
        try { canvas.saveScores(); } catch(Exception ex) {}
        
        try { destroyApp(true); notifyDestroyed(); } catch(Exception exz) {}
    } // end quit
} // end class

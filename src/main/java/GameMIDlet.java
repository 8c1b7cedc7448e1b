import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet
{
    public GameCanvas canvas = new GameCanvas(this);
    public Display display = Display.getDisplay( this );
    
    
    public void destroyApp(boolean unconditional) {}
    
    public void pauseApp() {}
    
    
    public void startApp() throws MIDletStateChangeException
    {
        display.setCurrent( canvas );        
    } // end startApp
    
    
    public void quit()
    {
        // The canvas saves its settings before it calls this.
        try { destroyApp(true); notifyDestroyed(); } catch(Exception e) {}
    } // end quit
    
    
    // Opens the canvas's name entry (state 77) with its entry fields cleared.
    public void enterName()
    {
        canvas.nameInput = "";
        canvas.currentChar = ' ';
        canvas.lastLetterKey = 999;
        canvas.tapCount = 0;
        canvas.state = 77;
    } // end enterName
} // end class

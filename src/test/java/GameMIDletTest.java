import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameMIDletTest {
    static final String PHONE = "org/microemu/device/default/program2.xml";

    @Test
    public void introReachesMainMenu() {
        GameMIDlet midlet = (GameMIDlet) Emulator.start("GameMIDlet", "--device", PHONE);
        Emulator.waitFor("the title", () -> midlet.canvas.state == 0);
        Emulator.sleep(5000);
        Emulator.press(-20);
        Emulator.waitFor("the main menu", () -> midlet.canvas.state == 10);
        assertEquals(10, midlet.canvas.state);
    }
}

/*
 * Boots the midlet in the emulator, waits until its canvas game mode reaches 2, then asserts that
 * value.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameMidletTest {
    @Test
    public void splashSequenceReachesMainMenu() {
        GameMidlet midlet = (GameMidlet) Emulator.start("GameMidlet");
        Emulator.waitFor("the main menu", () -> midlet.canvas.gameMode == 2);
        assertEquals(2, midlet.canvas.gameMode);
    }
}

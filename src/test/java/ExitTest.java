/*
 * Checks that No on the exit question returns to the main menu and that Si saves the best times
 * and quits, by overwriting a score in memory and reading it back from the in-memory record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void noGoesBackAndSiSavesAndQuits() {
        Racing racing = Phone.mainMenu();
        Phone.choose(8);
        assertEquals(7, racing.mode);
        assertArrayEquals(new String[] {"No", "Si"}, racing.menu.items);
        Phone.choose(0);
        assertEquals(1, racing.mode);

        GameData.scoreNames[2][0] = "SAL";
        GameData.scoreTimes[2][0] = 61000;
        Phone.choose(8);
        Phone.choose(1);
        // A different current MIDlet shows the game has quit.
        assertNotSame(racing, MIDletBridge.getCurrentMIDlet());
        GameData.scoreNames[2][0] = "---";
        racing.loadScores();
        assertEquals("SAL", GameData.scoreNames[2][0]);
        assertEquals(61000, GameData.scoreTimes[2][0]);
    }
}

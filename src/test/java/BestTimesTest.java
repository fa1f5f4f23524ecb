/*
 * Opens the best-times list from the main menu and checks that left and right wrap across the five
 * tracks, that a stored time shows in minutes, seconds and tenths, and that the right soft key
 * returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BestTimesTest {
    @Test
    public void fourTimesATrackLeftAndRightThroughTheFiveTracksThenBack() {
        Racing racing = Phone.mainMenu();
        GameData.selectedTrack = 0;
        GameData.scoreNames[4][2] = "EVA";
        GameData.scoreTimes[4][2] = 83456;
        Phone.choose(2);
        assertEquals(18, racing.mode);
        assertEquals(3, racing.menu.state);
        Phone.press(Phone.LEFT);
        assertEquals(4, GameData.selectedTrack);
        assertEquals(4, GameData.scoreTimes[4].length);
        // 83456 ms is 1 minute 23.456 seconds, shown as 1:23.4.
        assertEquals("1:23.4", Racing.formatTime(GameData.scoreTimes[4][2]));
        racing.menu.paint(Image.createImage(128, 128).getGraphics());
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameData.selectedTrack);
        for (int i = 1; i < 5; i++) {
            Phone.press(Phone.RIGHT);
            assertEquals(i, GameData.selectedTrack);
        }
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, racing.mode);
    }
}

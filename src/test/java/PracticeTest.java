/*
 * Follows a practice run from track choice, through the quick guide and a race with no opponents
 * driven to the end, to the results and best times, checking that the practice time is not stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void trackSelectGuideRaceAloneResultsThenBestTimes() {
        Racing racing = Phone.mainMenu();
        Phone.choose(0);
        assertTrue(GameData.practice);
        assertEquals(19, racing.mode);
        assertEquals(4, racing.menu.state);
        // Left from the first track wraps to the fifth, and each track shows its own picture.
        Phone.press(Phone.LEFT);
        assertEquals(4, GameData.selectedTrack);
        assertTrue(racing.menu.image != null);
        // From the fifth track, three presses wrap through the first and second to the third,
        // index 2.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, GameData.selectedTrack);
        Phone.press(Phone.FIRE);
        assertEquals(20, racing.mode);
        assertEquals(2, racing.menu.state);
        assertTrue(racing.menu.items.length > 0);
        Phone.press(Phone.FIRE);
        assertEquals(21, racing.mode);

        GameScreen screen = racing.screen;
        screen.timer.cancel();
        assertEquals(0, screen.cars.length);
        // 20000 steps is only an upper bound; drive stops as soon as the race finishes.
        Phone.drive(screen, 5000, 20000);
        assertEquals(22, racing.mode);
        assertEquals(5, racing.menu.state);
        // finish sets resultCount to the number of opponents, so 0 here while the player's entry
        // is still written.
        assertEquals(0, GameData.resultCount);
        assertEquals(RaceState.PLAYER_NAME, GameData.resultNames[0]);
        assertEquals(GameData.currentTime, GameData.resultTimes[0]);
        assertTrue(GameData.currentTime < GameData.scoreTimes[2][3]);

        // A practice time never asks for initials and never enters the table.
        Phone.press(Phone.FIRE);
        assertEquals(18, racing.mode);
        assertEquals(3, racing.menu.state);
        assertEquals(360000, GameData.scoreTimes[2][0]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, racing.mode);
    }
}

/*
 * Plays races through the Phone helper and checks how a race ends: the results list, whether FIRE
 * then asks for initials, and where the new time lands in the track's best-times table. Each test
 * starts a race with Phone.race, drives it with Phone.drive and then reads the outcome from the
 * static GameData fields. Every assertion depends on that state, so the calls must come in the
 * order race, drive, press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class RaceTest {
    @Test
    public void threeOpponentsResultsInFinishingOrderThenInitialsEnterTheBestTimes() {
        GameScreen screen = Phone.race(1, 3);
        Racing racing = Phone.racing;
        assertEquals(false, GameData.practice);
        assertEquals(3, screen.cars.length);
        // Slower than the opponents, so that they finish first.
        Phone.drive(screen, 1500, 20000);
        assertEquals(22, racing.mode);
        assertEquals(3, GameData.resultCount);
        // The loop reaches index 3. The three rivals' times are checked to be positive and
        // ascending, and the last rival is checked against the player's time in the fourth slot.
        for (int i = 0; i < 3; i++) {
            assertTrue(GameData.resultTimes[i] > 0);
            assertTrue(GameData.resultTimes[i] <= GameData.resultTimes[i + 1]);
        }
        assertEquals(RaceState.PLAYER_NAME, GameData.resultNames[3]);
        assertEquals(GameData.currentTime, GameData.resultTimes[3]);

        Phone.press(Phone.FIRE);
        assertEquals(23, racing.mode);
        racing.nameField.setString("ANA");
        // menuCommands[0] submits the form holding the typed initials, after which the test
        // expects mode 18 and the table for track 3.
        racing.commandAction(Racing.menuCommands[0], racing.form);
        assertEquals(18, racing.mode);
        assertEquals(3, GameData.selectedTrack);
        assertEquals("ANA", GameData.scoreNames[3][0]);
        assertEquals(GameData.currentTime, GameData.scoreTimes[3][0]);
        // The new time took slot 0, and the former first entry, 360000, moved down to slot 1.
        assertEquals(360000, GameData.scoreTimes[3][1]);
        // Back from the best times goes to the main menu, not to the results.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, racing.mode);
    }

    @Test
    public void opponentsStillRacingAreListedWithoutATimeAfterTheWinner() {
        GameScreen screen = Phone.race(1, 0);
        Phone.drive(screen, 5000, 20000);
        assertEquals(RaceState.PLAYER_NAME, GameData.resultNames[0]);
        for (int i = 1; i < 4; i++) {
            // The faster player won here, so every rival was still on track when the race ended,
            // and each has -1 in place of a time.
            assertEquals(-1, GameData.resultTimes[i]);
            assertTrue(GameData.resultNames[i].startsWith("Rival"));
        }
    }

    @Test
    public void aTimeSlowerThanTheFourthAsksForNoInitials() {
        GameScreen screen = Phone.race(1, 1);
        for (int i = 0; i < 4; i++) {
            // Fills track 1's table with 1000, 2000, 3000 and 4000. The driven time is expected to
            // be slower than all four, so FIRE skips the name form and the last entry stays 4000.
            GameData.scoreTimes[1][i] = 1000 * (i + 1);
        }
        Phone.drive(screen, 5000, 20000);
        Phone.press(Phone.FIRE);
        assertEquals(18, Phone.racing.mode);
        assertEquals(4000, GameData.scoreTimes[1][3]);
    }

    @Test
    public void aNewTimeGoesAboveAnEqualOneAndPushesTheSlowerDown() {
        GameScreen screen = Phone.race(1, 4);
        Phone.drive(screen, 5000, 20000);
        int time = GameData.currentTime;
        GameData.scoreTimes[4] = new int[] {time - 1, time, time + 1, time + 2};
        GameData.scoreNames[4] = new String[] {"A", "B", "C", "D"};
        Phone.press(Phone.FIRE);
        Racing racing = Phone.racing;
        racing.nameField.setString("NEW");
        racing.commandAction(Racing.menuCommands[0], racing.form);
        // Worked case with time t: NEW goes after A (t-1) but ahead of B, which has the equal time
        // t. B and C shift down one place and D, at t+2, falls off, so slot 3 then holds C's t+1.
        assertEquals("A,NEW,B,C", String.join(",", GameData.scoreNames[4]));
        assertEquals(time, GameData.scoreTimes[4][1]);
        assertEquals(time + 1, GameData.scoreTimes[4][3]);
    }
}

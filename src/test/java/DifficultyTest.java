/*
 * Checks that the difficulty list preselects the stored level and that a higher level gives the
 * first opponent a higher top speed and a longer lead on the road.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DifficultyTest {
    @Test
    public void theStoredLevelIsPreselectedAndMakesTheOpponentsFaster() {
        Racing racing = Phone.mainMenu();
        int novato = Phone.race(1, 0).cars[0].maxSpeed;

        Phone.mainMenu();
        Phone.choose(3);
        assertEquals(2, racing.mode);
        Phone.choose(0);
        assertEquals(3, racing.mode);
        assertEquals(0, racing.menu.selectedIndex);
        Phone.choose(2);
        assertEquals(2, GameData.selectedDifficulty);
        assertEquals(2, racing.mode);
        Phone.choose(0);
        assertEquals(2, racing.menu.selectedIndex);
        // From the preselected third level, UP then FIRE picks the second.
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(1, GameData.selectedDifficulty);
        int profesional = Phone.race(1, 0).cars[0].maxSpeed;
        assertTrue(profesional > novato);

        GameData.selectedDifficulty = 2;
        GameScreen veterano = Phone.race(1, 0);
        assertTrue(veterano.cars[0].maxSpeed > profesional);
        // The difference shows on the road: the leader is further ahead after the same time.
        Phone.drive(veterano, 0, 300);
        int fast = veterano.cars[0].lapProgress;
        GameData.selectedDifficulty = 0;
        GameScreen slow = Phone.race(1, 0);
        Phone.drive(slow, 0, 300);
        assertTrue(fast > slow.cars[0].lapProgress + 5);
    }
}

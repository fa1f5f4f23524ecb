/*
 * Checks that Racing.saveScores and loadScores carry the best-times tables and the selected
 * difficulty through the record store named main. Fields are overwritten between save and load, so
 * only a real read can bring the saved values back. A failed save must keep the earlier record,
 * and a record of another version resets every entry to "---" with 360000 and the difficulty to 0.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoresTest {
    @Test
    public void bestTimesAndDifficultyComeBackFromTheRecordStore() {
        Racing racing = Phone.start();
        GameData.scoreNames[3][1] = "LUZ";
        GameData.scoreTimes[3][1] = 65000;
        GameData.selectedDifficulty = 2;
        racing.saveScores();
        GameData.scoreNames[3][1] = "---";
        GameData.scoreTimes[3][1] = 0;
        GameData.selectedDifficulty = 0;
        racing.loadScores();
        assertEquals("LUZ", GameData.scoreNames[3][1]);
        assertEquals(65000, GameData.scoreTimes[3][1]);
        assertEquals(2, GameData.selectedDifficulty);
    }

    @Test
    public void aTableThatCannotBeWrittenLeavesTheSavedOne() {
        Racing racing = Phone.start();
        GameData.scoreNames[0][3] = "OLD";
        racing.saveScores();
        // Going by the test's name, a null name makes this second save fail, so the load must
        // still return OLD from the first record.
        GameData.scoreNames[0][3] = null;
        racing.saveScores();
        racing.loadScores();
        assertEquals("OLD", GameData.scoreNames[0][3]);
    }

    @Test
    public void aRecordOfAnotherVersionGivesEmptyTables() throws Exception {
        Racing racing = Phone.start();
        GameData.selectedDifficulty = 1;
        racing.saveScores();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Record 1 is replaced by just the four bytes of the int 2, which loadScores must not
        // accept as tables.
        new DataOutputStream(bytes).writeInt(2);
        RecordStore rs = RecordStore.openRecordStore("main", true);
        rs.setRecord(1, bytes.toByteArray(), 0, 4);
        rs.closeRecordStore();
        racing.loadScores();
        assertEquals(0, GameData.selectedDifficulty);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals("---", GameData.scoreNames[i][j]);
                assertEquals(360000, GameData.scoreTimes[i][j]);
            }
        }
    }
}

/**
 * Key map: row n of the table holds the key codes that mean action n.
 */
public class TrackData {
    private int[][] keys;

    public TrackData(int[][] keys) {
        this.keys = keys;
    }

    /**
     * Returns the number of the row that holds keyCode, or -1 when none does.
     */
    public int getAction(int keyCode) {
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                if (keys[i][j] == keyCode) {
                    return i;
                }
            }
        }
        return -1;
    }
}

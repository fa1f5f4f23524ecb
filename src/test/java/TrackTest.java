/*
 * Checks the geometry of the five tracks and the key table that Phone.start builds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackTest {
    @Test
    public void eachTrackLoadsItsPointsEachJoinedToTheNext() {
        Phone.start();
        int[] counts = {99, 147, 201, 155, 203};
        for (int level = 0; level < 5; level++) {
            Track track = new Track(level, 0);
            int n = track.getCount();
            assertEquals(counts[level], n);
            // Steps between consecutive points, with the last point joined back to the first, are
            // about 384 units long, or 512 on track 4, within a tenth of that.
            int scale = level == 4 ? 512 : 384;
            for (int i = 0; i < n; i++) {
                Point p = track.pointAt(i);
                Point next = track.pointAt((i + 1) % n);
                Point d = track.segmentAt(i).direction;
                int dx = next.x - p.x;
                int dy = next.y - p.y;
                int length = (int) Math.sqrt(dx * dx + dy * dy);
                assertTrue(level + ":" + i, Math.abs(length - scale) < scale / 10);
                // The segment direction's component along the step must be within 4 of scale. For
                // example, a step of (384, 0) with direction (384, 0) gives 384.
                assertTrue(level + ":" + i, Math.abs((d.x * dx + d.y * dy) / length - scale) < 4);
            }
        }
    }

    @Test
    public void keysMapToTheirActions() {
        TrackData keys = Phone.start().keyMap;
        // The row index is the action: every code in row i must map to i, and rows 5 and 6 have
        // one code each.
        int[][] codes = {{-2, '8'}, {-1, '2'}, {-3, '4'}, {-4, '6'}, {-5, '5'}, {9}, {10}, {'7', '9'}};
        for (int action = 0; action < codes.length; action++) {
            for (int code : codes[action]) {
                assertEquals(action, keys.getAction(code));
            }
        }
        // Codes that appear in no row map to -1.
        assertEquals(-1, keys.getAction('1'));
        assertEquals(-1, keys.getAction(-6));
    }
}

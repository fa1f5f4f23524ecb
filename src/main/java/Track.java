/*
 * Loads a closed-loop track of points for one level and turns it into the rows of a perspective
 * road. The constructor builds a table of 36 rising depths, one for each screen row, then reads
 * the level's points and per-point heights from a resource and stores unit-length and rotated
 * direction vectors for each point. sampleAhead walks the points in front of a viewer and
 * interpolates where the road crosses each row, giving x, row, start marker and relative height.
 * nearestPoint follows the player along the loop from a hint index. The depths table and the point
 * arrays are filled once and only read afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Track {
	// Track point positions (points[i][0], points[i][1])
	private int[][] points = null;

	// Per point: scaled direction followed by three derived direction vectors
	private short[][] offsets = null;

	/**
	 * Level indices: level 0 has count 99, so midIndex = 49 - 30 = 19 and endIndex = 99 - 19 - 20
	 * = 60.
	 */
	public int midIndex;
	public int startIndex;
	public int extra;
	public int endIndex;

	// Per-point height read from the track data
	private byte[] heights = null;

	private int count;
	/**
	 * Cumulative depth of each screen row, rising with the index; the array itself is handed to
	 * callers by getDepths.
	 */
	private int[] depths = new int[36];
	/**
	 * Depth just past the last row, used in sampleAhead to clear the start marker beyond it.
	 */
	private int runLength;

	private Point point = new Point();

	/**
	 * Greatest x or y distance ahead that nearestPoint will still step to.
	 */
	private static final int NEAR_LIMIT = MathUtil.fixed(150, 0);

	public Track(int level, int seed) {
		int l = 0;
		int p = MathUtil.fixed(0, 14);
		// Gaps between rows start at MathUtil.fixed(0, 14) and grow by 3 on each even row, so rows
		// lie farther apart with distance.
		for (int i = 0; i < 36; i++) {
			if (i % 2 == 0) {
				p += 3;
			}
			l += p;
			depths[i] = l;
		}
		l += 3 << 8;
		runLength = l;

		loadTrack(level);
	}

	/**
	 * Resource layout: count pairs of ints (x then y), then count pairs of bytes, where only the
	 * second byte of each pair is kept as the height.
	 */
	private final void loadTrack(int level) {
		DataInputStream is = null;
		byte[] buf = null;

		int i = -1;
		int k = MathUtil.fixed(1, 50);
		startIndex = 0;

		switch (level) {
		case 0:
			k = MathUtil.fixed(1, 50);
			count = 99;

			midIndex = count / 2 - 30;
			endIndex = count - midIndex - 20;

			buf = Racing.readBytesResource("/2.dat");
			break;
		case 1:
			k = MathUtil.fixed(1, 50);
			count = 147;

			midIndex = count / 2;
			endIndex = count - midIndex - 20;

			buf = Racing.readBytesResource("/3.dat");
			break;
		case 2:
			k = MathUtil.fixed(1, 50);
			count = 201;

			midIndex = count / 2;
			endIndex = count - midIndex - 20;

			buf = Racing.readBytesResource("/4.dat");
			break;
		case 3:
			k = MathUtil.fixed(1, 50);
			count = 155;

			midIndex = count / 2;
			endIndex = count - midIndex - 20;

			buf = Racing.readBytesResource("/5.dat");
			break;
		case 4:
			k = MathUtil.fixed(2, 0);
			count = 203;

			midIndex = count / 2;
			endIndex = count - midIndex - 20;

			buf = Racing.readBytesResource("/6.dat");
			break;
		}

		try {
			points = new int[count][2];
			offsets = new short[count][8];
			heights = new byte[count];

			is = new DataInputStream(new ByteArrayInputStream(buf));

			for (i = 0; i < count; i++) {
				points[i][0] = is.readInt();
				points[i][1] = is.readInt();
			}

			for (i = 0; i < count - 1; i++) {
				buildSegment(i, i + 1, k);
			}
			// The last point links back to point 0, closing the loop.
			buildSegment(i, 0, k);

			for (i = 0; i < count; i++) {
				is.readByte(); // skipped byte
				heights[i] = is.readByte();
			}

		} catch (Throwable ex) {
			// Prints the index the read loop had reached (-1 if it failed before reading), then
			// the stack trace, and leaves the arrays partly filled.
			System.out.println(i);
			ex.printStackTrace();
		}
	}

	/**
	 * Slots 2 to 7 are worked out from the unit direction; only then are slots 0 and 1 overwritten
	 * with the direction scaled by k, so this order has to stay.
	 */
	private final void buildSegment(int p, int n, int k) {
		Segment s = new Segment(points[p][0], points[p][1], points[n][0] - points[p][0], points[n][1] - points[p][1]);
		MathUtil.normalize(s);
		offsets[p][0] = (short) s.direction.x;
		offsets[p][1] = (short) s.direction.y;
		Point p1 = new Point(offsets[p][0], offsets[p][1]);
		MathUtil.perpendicular(p1);
		offsets[p][2] = (short) p1.x;
		offsets[p][3] = (short) p1.y;
		Point p2 = new Point(offsets[p][0], offsets[p][1]);
		MathUtil.rotate(p2, 25 * 256);
		offsets[p][4] = (short) p2.x;
		offsets[p][5] = (short) p2.y;
		Point p3 = new Point(offsets[p][0], offsets[p][1]);
		MathUtil.rotate(p3, -25 * 256);
		offsets[p][6] = (short) p3.x;
		offsets[p][7] = (short) p3.y;
		offsets[p][0] = (short) (s.direction.x * k >> 8);
		offsets[p][1] = (short) (s.direction.y * k >> 8);
	}

	public final byte markerFor(int p) {
		// Only point 0 carries the marker, which sampleAhead passes on as markers.
		return (byte) (p == 0 ? 1 : 0);
	}

	/**
	 * Walks the track points ahead of across.origin and writes one screen-row entry each into
	 * entries, markers and heights. Returns the number of entries written. The parameter heights
	 * shadows the field, so this. means the track's own data.
	 */
	public final int sampleAhead(Segment own, Segment across, int roadWidth, int roadLeft, int point, Point[] entries, byte[] markers, byte[] heights, int maxEntries) {
		int c1 = own.direction.x;
		int c2 = own.direction.y;
		int c3 = across.direction.x;
		int c4 = across.direction.y;
		int x = (this.points[point][0] - across.origin.x);
		int y = (this.points[point][1] - across.origin.y);
		// Depth of the start point before across.origin; if it is already ahead, the previous
		// point is used instead, so the first pair spans depth 0.
		int depth = (x * c4 - y * c3) >> 8;
		if (depth > 0) {
			point = (point + count - 1) % count;
			x = (this.points[point][0] - across.origin.x);
			y = (this.points[point][1] - across.origin.y);
			depth = (x * c4 - y * c3) >> 8;
		}
		int k = (point + 1) % count;
		int x2 = (this.points[k][0] - across.origin.x);
		int y2 = (this.points[k][1] - across.origin.y);
		byte a2 = markerFor(k);
		byte b2 = this.heights[k];
		int depth2 = (x2 * c4 - y2 * c3) >> 8;
		int r2 = (x2 * c2 - y2 * c1) >> 8;
		int r = (x * c2 - y * c1) >> 8;
		// Side offset at depth 0 by linear interpolation. With depth -10, depth2 30, r 0 and r2
		// 400: -10*400/(-40) + 0 = 100.
		int r3 = depth * (r2 - r) / (depth - depth2) + r;
		byte b = this.heights[point];
		int dr3 = depth * (b2 - b) / (depth - depth2) + b;
		int r4 = dr3;

		// Six lateral units span roadWidth pixels. For example, r3 = 3*256 gives roadWidth/2 +
		// roadLeft.
		entries[0].x = (r3 * roadWidth / 6 >> 8) + roadLeft;
		entries[0].y = 36;
		markers[0] = 0;
		heights[0] = 0;
		int i = 1;
		boolean f = false;
		int j = 1;
		while (j < 36) {
			int o2 = r3;
			int oDepth = depth;
			int odr3 = dr3;

			r3 = r2;
			depth = depth2;
			dr3 = b2;

			// Advances the row until its depth reaches the new point. Points that fall inside one
			// row share it, and passing row 35 clips the point back to the last row's depth and
			// ends the walk.
			while (depths[j] < depth) {
				j++;
				if (j == 36) {
					// Beyond runLength the start marker is dropped.
					if (runLength < depth) {
						a2 = 0;
					}
					r3 = (depth - depths[35]) * (o2 - r3) / (depth - oDepth) + r3;
					dr3 = (depth - depths[35]) * (odr3 - dr3) / (depth - oDepth) + dr3;
					f = true;
					break;
				}
			}

			{
				entries[i].x = (r3 * roadWidth / 6 >> 8) + roadLeft;
				entries[i].y = 36 - j;
				markers[i] = a2;
				// Stored relative to the height at depth 0.
				heights[i] = (byte) (dr3 - r4);
				i++;
				// Stops once off screen, after the far row, or when maxEntries entries have been
				// written.
				if (entries[i - 1].x < -roadWidth || entries[i - 1].x > roadWidth) {
					break;
				}
				if (f) {
					break;
				}
				if (i == maxEntries) {
					break;
				}
			}
			k = (k + 1) % count;
			x2 = (this.points[k][0] - across.origin.x);
			y2 = (this.points[k][1] - across.origin.y);

			a2 = markerFor(k);
			b2 = this.heights[k];
			depth2 = (x2 * c4 - y2 * c3) >> 8;
			r2 = (x2 * c2 - y2 * c1) >> 8;
		}
		return i;
	}

	/**
	 * Returns the first point that is not closer than the one before it, starting from the hint,
	 * so the result is a local nearest point and not a search over all points.
	 */
	public final int nearestPoint(int x, int y, int point) {
		int nearestDist = distSq(x, y, point);
		int i = point;
		int nearest = point;
		// Walk forward while the points keep getting closer
		for (i = 1; i < count; i++) {
			int ii = (i + point) % count;
			int dx = (this.points[ii][0] - x);
			int dy = (this.points[ii][1] - y);
			// Stops before squaring large differences, and when the next point lies too far ahead
			// in x or y.
			if (dx >= NEAR_LIMIT || dy >= NEAR_LIMIT) {
				break;
			}
			int dist = dx * dx + dy * dy;
			if (dist >= nearestDist) {
				break;
			}
			nearestDist = dist;
			nearest = ii;
		}
		return nearest;
	}

	public final int distSq(int x, int y, int point) {
		int px = points[point][0];
		int py = points[point][1];
		return (px - x) * (px - x) + (py - y) * (py - y);
	}

	public final int[] getDepths() {
		return depths;
	}

	public final int getCount() {
		return count;
	}

	public final Point pointAt(int i) {
		return new Point(points[i][0], points[i][1]);
	}

	/**
	 * The direction in this segment is the scaled one; sideA, sideB and sideC return the
	 * perpendicular and the two rotated unit vectors.
	 */
	public final Segment segmentAt(int i) {
		return new Segment(points[i][0], points[i][1], offsets[i][0], offsets[i][1]);
	}

	public final Point sideA(int i) {
		return new Point(offsets[i][2], offsets[i][3]);
	}

	public final Point sideB(int i) {
		return new Point(offsets[i][4], offsets[i][5]);
	}

	public final Point sideC(int i) {
		return new Point(offsets[i][6], offsets[i][7]);
	}
}

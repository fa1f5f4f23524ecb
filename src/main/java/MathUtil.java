/**
 * 8-bit fixed-point helpers: 256 is 1.0, and a unit vector has length 256.
 */
public final class MathUtil {

    // For example, fixed(1, 50) = 256 + 12800/100 = 384, which is 1.5.
    public static int fixed(int whole, int hundredths) {
        return (whole << 8) + (hundredths << 8) / 100;
    }

    public static int toInt(int value) {
        return value >> 8;
    }

    /**
     * Scales p in place to length 256. A zero vector stays zero.
     */
    public static void normalize(Point p) {
        double length = Math.sqrt((double) p.x * p.x + (double) p.y * p.y);
        if (length == 0) {
            return;
        }
        p.x = round(p.x * 256 / length);
        p.y = round(p.y * 256 / length);
    }

    public static void normalize(Segment s) {
        normalize(s.direction);
    }

    /**
     * (x, y) becomes (-y, x), a quarter turn counter-clockwise.
     */
    public static void perpendicular(Point p) {
        int x = p.x;
        p.x = -p.y;
        p.y = x;
    }

    /**
     * Turns p in place counter-clockwise by angle, in degrees times 256.
     */
    public static void rotate(Point p, int angle) {
        double a = Math.toRadians(angle / 256.0);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        int x = p.x;
        p.x = round(x * cos - p.y * sin);
        p.y = round(x * sin + p.y * cos);
    }

    // CLDC 1.1 has no Math.round
    private static int round(double value) {
        return (int) Math.floor(value + 0.5);
    }
}

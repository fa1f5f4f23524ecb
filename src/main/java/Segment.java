public class Segment {
    public Point origin;
    public Point direction;

    /**
     * Each constructor allocates its own Point objects, so segments never share an origin or a
     * direction.
     */
    public Segment(int x1, int y1, int x2, int y2) {
        this.origin = new Point(x1, y1);
        this.direction = new Point(x2, y2);
    }

    public Segment() {
        this.origin = new Point();
        this.direction = new Point();
    }
}

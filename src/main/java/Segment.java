public class Segment {
    public Point start;
    public Point end;

    /**
     * Each constructor allocates its own Point objects, so segments never share endpoints.
     */
    public Segment(int x1, int y1, int x2, int y2) {
        this.start = new Point(x1, y1);
        this.end = new Point(x2, y2);
    }

    public Segment() {
        this.start = new Point();
        this.end = new Point();
    }
}

/**
 * elapsed-time timer that reports when a limit is reached
 */
public class Timer2 {
    private int elapsed = 0;
    private int limit;

    public Timer2() {
        this.limit = 0;
    }

    public Timer2(int timeoutMs) {
        this.limit = timeoutMs;
    }

    public void add(int delta) {
        this.elapsed += delta;
    }

    public void reset() {
        this.elapsed = 0;
    }

    /**
     * Checks without adding time; a timer built with no argument has limit 0 and is done at once.
     */
    public boolean isDone() {
        return this.tick(0);
    }

    /**
     * Adds the delta first, then reports whether elapsed has reached the limit.
     */
    public boolean tick(int deltaTime) {
        this.elapsed += deltaTime;
        return this.elapsed >= this.limit;
    }
}

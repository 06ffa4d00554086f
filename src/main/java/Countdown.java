/**
 * A countdown kept by CountdownRegistry under its duration (in seconds).
 */
public class Countdown {
    public int duration;
    /** Periods run so far. */
    public int elapsed;
    /** Periods still to wait before the next one runs by itself; 0 runs at once. */
    public int delay;
    /** Set once every period ran or the countdown was completed. */
    public boolean done;

    /** Stops the countdown when it is unregistered. */
    public final void clearData() {
        duration = 0;
    }

    /** Runs one period; the countdown is done once duration periods ran. */
    public final void advance() {
        if (++elapsed >= duration) {
            done = true;
        }
    }

    /** Finishes at once. */
    public final void complete() {
        elapsed = duration;
        done = true;
    }
}

/**
 * Counts isExpired calls and reports expiry from the 161st call on; the owner and reserved
 * arguments go unused.
 */
final class Timer {
    int index;
    private int ticks;

    public Timer(ChatPanel2 owner, int index, int reserved) {
        this.index = index;
        this.ticks = 0;
    }

    public final boolean isExpired() {
        if (++this.ticks > 160) {
            return true;
        } else {
            return false;
        }
    }
}

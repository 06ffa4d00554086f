/*
 * Keeps Countdown objects in a Hashtable keyed by String.valueOf(duration), so equal durations
 * replace each other; unregister calls clearData on a present entry before removing it.
 */
import java.util.Hashtable;

public final class CountdownRegistry {
    public Hashtable entities = new Hashtable();
    public Hashtable auxTable = new Hashtable();

    public final void register(Countdown countdown) {
        this.entities.put(String.valueOf(countdown.duration), countdown);
    }

    public final void unregister(String key) {
        if((Countdown)this.entities.get(key) != null) {
            ((Countdown)this.entities.get(key)).clearData();
            this.entities.remove(key);
        }

    }
}

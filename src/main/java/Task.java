/**
 * An entry of the player's mission list (GameContext.tasks).
 */
public final class Task {
    /** Mission id; GameContext.openTab shows the mission with it. */
    public int id;
}

/**
 * An entry of the player's mission list (GameContext.tasks).
 */
public final class Task {
    /** Mission id; GameContext.openTab shows the mission with it. */
    public int id;
    public String name;
    /** Its tab on the mission page, its type and its status: indices of MissionText's tables. */
    public byte category;
    public byte type;
    public byte status;
}

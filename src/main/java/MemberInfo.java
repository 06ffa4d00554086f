/**
 * A team member entry in GameContext.members, keyed by unit id; state 1 marks the team leader.
 */
public final class MemberInfo {
    public byte state;
}

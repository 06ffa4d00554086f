/**
 * One member of a family or gang list, read by BaseScreen.copyStateTo in wire order: int id,
 * string name, byte post, boolean online, short level, byte school, int contribution, string
 * spouse, short hours online this week. MemberRecord (family) and TextLabel (gang) extend it;
 * this class shadows java.lang.Record inside the default package.
 */
public class Record {
    public int accountId;
    public String name;
    /** Post in the family or gang; indexes ChoiceOptions.rankNames or kindNames. */
    public byte kind;
    public boolean online;
    public short level;
    /** Occupation; indexes ChoiceOptions.schoolNames. */
    public byte flags;
    /** Contribution to the family or gang. */
    public int value;
    /** Spouse name. */
    public String title;
    /** Hours online this week. */
    public short rank;
}

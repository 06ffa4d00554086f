/**
 * Keeps up to five recent strings in one lazily created shared instance. add skips an entry equal
 * to the newest one, appends while there is space, and once full shifts every entry left to drop
 * the oldest. getEntries returns a copy in oldest-to-newest order, or null when nothing has been
 * added.
 */
public final class RecentSendHistory
{

    private static RecentSendHistory instance;
    private byte count;
    private String entries[];

    public static RecentSendHistory getInstance()
    {
        if(instance == null)
            instance = new RecentSendHistory();
        
        return instance;
    }

    private RecentSendHistory()
    {
        entries = new String[5];
        count = 0;
    }

    public final void add(String entry)
    {
        if(count > 0 && entries[count - 1].equals(entry))
            return;
        
        if(count < 5)
        {
            entries[count++] = entry;
        } else
        {
            // full: drop the oldest entry
            for(int i = 0; i < 4; i++)
                entries[i] = entries[i + 1];

            entries[4] = entry;
        }
        return;
    }

    public final String[] getEntries()
    {
        String result[] = null;
        if(this.count > 0)
        {
            result = new String[this.count];
            for(int i = 0; i < result.length; i++)
                result[i] = entries[i];
            
        }
        return result;
    }

}

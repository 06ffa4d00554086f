/**
 * Timing scale for the title screen's animations: a panel's total time is a multiple of it.
 */
public final class Timing {
    public static int factor = 1;
}

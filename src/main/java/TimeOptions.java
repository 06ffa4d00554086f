/**
 * Sale durations offered by the consignment form (DialogController, dialog 232): the label the
 * form shows and the duration it stands for, in seconds.
 */
public final class TimeOptions {
    public static final String[] timeLabels = {"8 gi\u1edd", "24 gi\u1edd", "48 gi\u1edd"};
    public static final int[] timeSeconds = {8 * 3600, 24 * 3600, 48 * 3600};

    private TimeOptions() {
    }
}

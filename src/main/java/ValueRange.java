/**
 * ItemDef of kind 5 holding an integer minimum, maximum and default value.
 */
public final class ValueRange extends ItemDef {
    public int minValue;
    public int maxValue;
    public int defaultValue;

    public ValueRange() {
        kind = 5;
    }
}

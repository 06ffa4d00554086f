/**
 * An exit on the scene map (WidgetHost.getMapLayout): stepping on its cell takes the hero to the
 * map targetMap.
 */
public final class MapLayout {
    public int targetMap;
}

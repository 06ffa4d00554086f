final class Entry {
    int level;
    String title;
    short count;
    short cost;
    byte rank;
    String description;

    /**
     * Fields start at their defaults; the context is not used.
     */
    Entry(GameContext context) {
    }
}

/** Steps shared by the tests of the main menu's features: into the world, then to an entry. */
final class MenuSteps {
    /** From the start into the world with the first role. */
    static GameContext toWorld() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        return context;
    }

    /**
     * Left soft key, the category with this number key, fire, then down to the feature's row and
     * fire (row -1: the category has one feature, which the first fire opens); waits for the page.
     */
    static void open(GameContext context, char category, int row, int page) throws Exception {
        Emulator.press(Emulator.LEFT_SOFT, category, Emulator.FIRE);
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        if (row >= 0) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitUntil("page " + page, () -> context.screen.screenId == page && !context.isBusy());
    }
}

/** Steps shared by the tests of the main menu's second category (arena bets, award, goals, treasure house). */
final class Activity {
    /** From the start into the world, then the main menu's second category and its entry of this number (1-4). */
    static GameContext open(char entry) throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        Emulator.press(Emulator.LEFT_SOFT, '2', Emulator.FIRE, entry, Emulator.FIRE);
        return context;
    }

    /**
     * The '0' key shows the item view (685) over the page; its back key closes it, on the page.
     * Returns the view's quality line.
     */
    static String viewItem(GameContext context, int page) throws Exception {
        Emulator.press('0');
        Emulator.waitUntil("the item view", () -> context.screen.isShowing() && !context.isBusy());
        String quality = (String) context.infoLines.elementAt(1);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitUntil("the view closed", () -> !context.screen.isShowing());
        org.junit.Assert.assertEquals(page, context.screen.screenId);
        return quality;
    }
}

/** Steps shared by the recharge tests. */
final class RechargeSteps {
    /** From the start into the world, then main menu "9. Hệ thống", "1. Nạp tiền": the server's recharge menu. */
    static GameContext openMenu() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        Emulator.press(Emulator.LEFT_SOFT, '9', Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the recharge menu", () -> context.menuVisible && context.serverDialog instanceof SpriteAnimator2);
        return context;
    }

    /** Chooses the recharge menu's entry (1 query, 2 card, 3 SMS, 4 mobile) and waits for page 191. */
    static void choose(GameContext context, int entry) throws Exception {
        for (int i = 1; i < entry; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the recharge page", () -> context.screen.screenId == 191);
    }

    /** Widget id of the recharge screen on display. */
    static Object item(GameContext context, int id) {
        Object screen = Emulator.field(context.recharge, "delegate");
        return ((WidgetContainer) Emulator.field(screen, "container")).getItem((byte) id);
    }

    /** Lines of a TextBlock, joined (a wrapped line keeps its space). */
    static String text(Object block) {
        return String.join("", (String[]) Emulator.field(block, "lines"));
    }

    /** The status text the recharge screen draws over its form (state 1 or 2), or null (state 0). */
    static String status(GameContext context) {
        Object screen = Emulator.field(context.recharge, "delegate");
        return Emulator.number(screen, "state") == 0 ? null : (String) Emulator.field(screen, "statusText");
    }
}

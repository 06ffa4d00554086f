/** Steps shared by the pet tests. */
final class PetPages {
    /** From the start into the world, then the main menu's "3. Thú nuôi": the pet list (page 185). */
    static GameContext toPetList() throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        Emulator.press(Emulator.LEFT_SOFT, '3', Emulator.FIRE);
        Emulator.waitUntil("the pet list", () -> context.screen.screenId == 185 && context.petScreen.petIds != null);
        return context;
    }

    /** The status line's text (shown for about three seconds). */
    static String status(GameContext context) {
        return (String) Emulator.field(context.screen, "statusText");
    }
}

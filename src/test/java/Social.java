/** Steps shared by the family, gang and war tests. */
final class Social {
    /**
     * From the start into the world, then the main menu's first category, "Xã hội", and its
     * feature in row row (family, gang, gang war, city war): that feature's commands, state 18.
     */
    static GameContext open(int row) throws Exception {
        GameContext context = InGame.toRoleList();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the world", () -> context.world != null && context.screen.screenId == 10);
        Emulator.press(Emulator.LEFT_SOFT, Emulator.FIRE);
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the feature's commands", () -> context.screen.screenId == 18);
        return context;
    }

    /** Text of a cell of a table on screen. */
    static String cell(TableView table, int row, int column) {
        return ((String[]) Emulator.field(table.getRow(row)[column], "labels"))[0];
    }
}

import static org.junit.Assert.assertEquals;

/** Steps shared by the pre-game tests: the title menu and its entries. */
final class Pregame {
    static AccountSecurityScreen menu() {
        return AccountSecurityScreen.getInstance();
    }

    /** From the start to the title menu (screen 1). */
    static GameScreen toTitleMenu() throws Exception {
        Emulator.waitUntil("the title", () -> Emulator.current() instanceof GameScreen);
        GameScreen title = (GameScreen) Emulator.current();
        Emulator.waitUntil("state 16", () -> Emulator.number(title, "state") == 16);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the title menu", () -> menu().screen == 1);
        return title;
    }

    /** Waits for the notice page and its acknowledgement (34), after which its left soft key acts. */
    static void waitForNotice() throws Exception {
        Emulator.waitUntil("the notice page", () -> menu().screen == 88 && Emulator.login.received.contains(34)
                && (Boolean) Emulator.field(login(), "redraw"));
    }

    /** Moves the title menu's selection to the entry of this value and chooses it. */
    static void choose(int value) throws Exception {
        for (int i = 0; i < 5 && AccountSecurityScreen.getMappedValue(AccountSecurityScreen.getBindState(), menu().selectedIndex) != value; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    /** Title menu, account screen, login form filled and confirmed: the account is stored. */
    static void enterAccount(String name, String password) throws Exception {
        choose(1);
        Emulator.waitUntil("the account screen", () -> menu().screen == 3);
        Emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
        Emulator.waitUntil("the login form", () -> Emulator.current() instanceof AccountActionForm);
        Emulator.fill(name, password);
        Emulator.command("confirmCommand");
        Emulator.waitUntil("the account screen", () -> Emulator.current() instanceof GameScreen);
    }

    /**
     * Waits until the pre-game canvas handed over to the game: its loop stops in releaseResources,
     * right before GameController.showMenu shows the in-game canvas.
     */
    static void waitForGame(GameScreen screen) throws Exception {
        Emulator.waitUntil("the hand-over to the game", () -> !((Boolean) Emulator.field(screen, "running")));
        assertEquals("socket://127.0.0.1:" + Emulator.gamePort, NetConnection.address);
    }

    static LoginCanvas login() {
        GameScreen title = (GameScreen) GameController.getInstance().getGameScreen();
        return (LoginCanvas) Emulator.field(Emulator.field(title, "menuView"), "engine");
    }
}

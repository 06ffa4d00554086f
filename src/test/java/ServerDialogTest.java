import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * Fire by the NPC opens its server dialog (591); its link opens the team invitation
 * (590, dialog 194), and accepting it sends the answer (194) to the server.
 */
public class ServerDialogTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void npcLinkOpensTheInvitationAndTheAnswerReachesTheServer() throws Exception {
        GameContext context = InGame.toNpcDialog();
        assertEquals("talked to Lão Trương", 5001, Emulator.game.last(GameContext.CMD_TALK).i32());

        // The first link, "Mời vào đội", is under the cursor.
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the invitation", () -> context.screen.hasDialog());
        assertFalse("the link closed the NPC's dialog", context.menuVisible);
        Wire link = Emulator.game.last(591);
        assertTrue(link.bool());
        assertEquals("194", link.str());
        assertEquals("no extra bytes", 0, link.i8());
        assertEquals("Tiểu Long", context.playerName);

        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the answer", () -> Emulator.game.last(194) != null);
        Wire answer = Emulator.game.last(194);
        assertEquals("accepted", 1, answer.i8());
        assertEquals("the inviting player", 7002, answer.i32());
        assertFalse("the invitation is gone", context.screen.hasDialog());
    }
}

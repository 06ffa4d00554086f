import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mailbox lists the mails; fire reads one (its text shows and it is read);
 * '#' checks another, and the popup deletes the checked one after the confirmation.
 */
public class MailTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void aMailIsReadAndACheckedOneDeleted() throws Exception {
        GameContext context = MenuSteps.toWorld();
        MenuSteps.open(context, '7', -1, MailBox.PAGE);
        CheckListMenu list = context.mailBox.list;
        assertEquals(3, list.items.size());
        assertEquals("unread: yellow", 4, list.getItem(0).status);

        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the mail's text", () -> context.screen.isBusy);
        assertEquals(1, Emulator.game.last(GameContext.CMD_MAIL_READ).i32());
        assertEquals("Từ: Hệ thống", context.infoLines.elementAt(0));
        assertEquals(0, list.getItem(0).status);

        // Close it, down, '#' checks Nhiệm vụ; the popup's fourth entry deletes the checked mails.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.DOWN, '#', Emulator.LEFT_SOFT, '4', Emulator.FIRE);
        Emulator.waitUntil("the list without it", () -> list.items.size() == 2);
        stub.Wire act = Emulator.game.last(GameContext.CMD_MAIL_ACT);
        assertEquals("delete", 3, act.i8());
        assertEquals(true, act.bool());
        assertEquals(1, act.i8());
        assertEquals(2, act.i32());
        assertEquals(null, Emulator.game.mail.find(2));
        assertEquals(0, context.screen.getItems().size());
    }
}

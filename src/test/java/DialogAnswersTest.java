import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The answers of the DialogController dialogs under Lão Trương's "Việc khác": each link opens its
 * dialog (590), the answer key sends its request on the dialog's id with the fields the dialog
 * holds, and the server's reply shows in a message dialog (193).
 */
public class DialogAnswersTest {
    /** Dialog id, answer key, the fields the server receives (in the order sent). */
    static final Object[][] ANSWERS = {
        {13, Emulator.FIRE, "7002, 1, 5, 3"}, {38, Emulator.FIRE, "10, 2, 1"}, {40, Emulator.FIRE, "7, 1"},
        {48, Emulator.FIRE, "không, Tiểu Mai"}, {52, Emulator.FIRE, "1"}, {72, Emulator.LEFT_SOFT, "301, có"},
        {81, Emulator.FIRE, "2, 1"}, {86, Emulator.FIRE, ""}, {114, Emulator.FIRE, "không, 3, có"},
        {181, Emulator.FIRE, "-1"}, {200, Emulator.FIRE, "2"}, {201, Emulator.FIRE, "có, 7002"},
        {213, Emulator.FIRE, "41"}, {230, Emulator.FIRE, "202"}, {233, Emulator.FIRE, "103"},
        {318, Emulator.FIRE, "3"}, {333, Emulator.FIRE, "có"}, {368, Emulator.FIRE, "có"},
        {429, Emulator.FIRE, "có"}, {430, Emulator.FIRE, "3"}, {446, Emulator.FIRE, "7004"},
        {452, Emulator.FIRE, "có, có, 2"}, {491, Emulator.FIRE, "có, 1"}, {499, Emulator.FIRE, ""},
        {560, Emulator.FIRE, "3, 4"}, {581, Emulator.FIRE, "có"}, {584, Emulator.FIRE, "1"},
        {634, Emulator.FIRE, "7002, 1"}, {634, Emulator.RIGHT_SOFT, "0, -1, 1"}, {644, Emulator.FIRE, "644"},
    };

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void eachDialogAnswerReachesTheServerAndItsReplyShows() throws Exception {
        GameContext context = InGame.toNpcDialog();
        // "Việc khác", the last link.
        OptionDialog npc = (OptionDialog) context.serverDialog;
        while (npc.cursor < 11) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil("the list", () -> context.serverDialog != npc && context.serverDialog instanceof OptionDialog);
        OptionDialog list = (OptionDialog) context.serverDialog;
        int link = 0;
        for (int i = 0; i < ANSWERS.length; i++) {
            int id = (Integer) ANSWERS[i][0];
            String fields = (String) ANSWERS[i][2];
            while (list.cursor < link) {
                Emulator.press(Emulator.DOWN);
            }
            Emulator.press(Emulator.FIRE);
            Emulator.waitUntil("dialog " + id, () -> context.screen.dialogId() == id);
            if (id == 72) {
                // '0' opens the item's view over the dialog; back closes only the view
                Activity.viewItem(context, 10);
                assertEquals("the dialog waits", 72, context.screen.dialogId());
                assertNull("nothing sent", Emulator.game.dialogs.answers.get(72));
            }
            Emulator.press((Integer) ANSWERS[i][1]);
            Emulator.waitUntil("the reply to " + id, () -> context.screen.dialogId() == 193);
            assertEquals("received for " + id, fields, Emulator.game.dialogs.answers.get(id));
            String reply = ((MenuItem) ((Vector) Emulator.field(context.screen, "dialogQueue")).elementAt(0)).getLabel();
            assertTrue(reply, reply.endsWith(fields.isEmpty() ? "đã nhận" : "đã nhận (" + fields + ")"));
            Emulator.press(Emulator.FIRE);
            Emulator.waitUntil("the reply closed", () -> !context.screen.hasDialog() && context.screen.screenId == 10);
            link += i + 1 < ANSWERS.length && ANSWERS[i + 1][0].equals(id) ? 0 : 1;
        }
    }
}

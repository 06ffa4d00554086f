import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A role the server marks for renaming is renamed (303) before it enters; the rename reply names
 * no one, so the world must show the name the enter reply (24) carries, not the list's old one.
 */
public class RoleRenameTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void renamedRoleEntersUnderItsNewName() throws Exception {
        GameContext context = InGame.toRoleList();
        RoleSelectScreen roles = context.roleScreen;
        // The second sample role needs a new name: its menu starts with "change name".
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the name form", () -> Emulator.current() instanceof RoleNameForm);
        RoleNameForm form = (RoleNameForm) Emulator.current();
        ((TextField) Emulator.field(form, "nameField")).setString("Lan");
        form.commandAction((Command) Emulator.field(form, "confirmCommand"), form);
        Emulator.waitUntil("the rename result", () -> Emulator.number(roles, "alertType") == 6);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the world", () -> context.world != null);

        assertEquals("Lan", Emulator.game.roles.find(102).name);
        assertEquals("Lan", context.hero.codeName);
    }
}

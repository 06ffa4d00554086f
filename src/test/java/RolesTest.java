import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Roles;
import stub.Wire;

/** The role list from the game server, and a role created there enters the world. */
public class RolesTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void createdRoleIsKeptAndEntered() throws Exception {
        GameContext context = InGame.toRoleList();
        RoleSelectScreen roles = context.roleScreen;
        assertEquals("the stand-in's two sample roles are listed", 2, Emulator.number(roles, "roleCount"));
        // The row below the roles creates one; the server's data opens the create screen.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the create screen", () -> Emulator.number(roles, "screenState") == 8);
        // Next occupation, then create with the name the server suggested.
        Emulator.press(Emulator.RIGHT, Emulator.LEFT_SOFT);
        Emulator.waitUntil("the world", () -> context.world != null);

        Wire sent = Emulator.game.last(16);
        assertEquals("Hiệp", sent.str());
        assertEquals(1, sent.i8());
        Roles.Role created = Emulator.game.roles.list.get(2);
        assertEquals("Hiệp", created.name);
        assertEquals("the new role is played", created.id, context.hero.unitId);
        assertEquals("and enters the world", created.id, Emulator.game.last(24).i32());
        assertEquals(null, context.roleScreen);
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Roles;

/**
 * The create choice of a role's own menu, taken before any create data came: the server's data
 * (18) opens the create screen, and the role made there enters the world.
 */
public class RoleMenuCreateTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void createChoiceOfTheRenameMenuWaitsForTheCreateData() throws Exception {
        GameContext context = InGame.toRoleList();
        RoleSelectScreen roles = context.roleScreen;
        // The second sample role's menu has "Tạo một vai trò" as its fourth entry.
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitUntil("the create screen", () -> Emulator.number(roles, "screenState") == 8);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the world", () -> context.world != null);

        Roles.Role created = Emulator.game.roles.list.get(2);
        assertEquals("the new role is played", created.id, context.hero.unitId);
    }
}

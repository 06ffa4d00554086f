import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seven-day goals (612, page 172): '0' on the reward shows its details (685 by its id); the right key loads the next day's tab
 * (612) and the left soft key claims its reward (613), whose answer shows on the status line.
 */
public class GoalsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void nextTabLoadsAndItsRewardIsClaimed() throws Exception {
        GameContext context = Activity.open('3');
        Emulator.waitUntil("the goals", () -> context.screen.screenId == 172 && !context.isBusy());
        GoalListScreen goals = context.goalListScreen;
        assertEquals(0, Emulator.game.last(612).i8());
        Emulator.press(Emulator.DOWN);
        assertEquals("the gift's own quality", "Phẩm chất: Tốt", Activity.viewItem(context, 172));

        Emulator.press(Emulator.RIGHT);
        Emulator.waitUntil("the second day", () -> ((String[]) Emulator.field(goals, "descriptions"))[1] != null);
        assertEquals(1, Emulator.game.last(612).i8());
        assertEquals(1, Emulator.number(goals, "selectedIndex"));
        assertEquals("Quà ngày 2", ((ItemDef[]) Emulator.field(goals, "itemInfos"))[1].name);

        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the claim", () -> Emulator.game.last(613) != null && !context.isBusy());
        assertEquals("day 2 claimed", 1, Emulator.game.last(613).i8());
        assertEquals("Nhận thưởng ngày 2 thành công", Emulator.field(context.screen, "statusText"));
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.Wire;

/**
 * The arena's final eight (597, page 174); a 10 000 gold bet on a row, confirmed
 * in dialog 598, goes out as 617 and the new list shows the row's raised total.
 */
public class ArenaBetTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void confirmedBetReachesTheServerAndTheListShowsIt() throws Exception {
        GameContext context = Activity.open('1');
        Emulator.waitUntil("the bet list", () -> context.screen.screenId == 174);
        RankingScreen ranking = context.rankingScreen;
        assertEquals("Tiểu Mai", ((String[]) Emulator.field(ranking, "names"))[1]);

        // Second row, "Đặt cược", "Mười ngàn", then confirm the question.
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        Emulator.waitUntil("the confirmation", () -> context.screen.hasDialog());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitUntil("the bet", () -> Emulator.game.last(617) != null);
        Wire bet = Emulator.game.last(617);
        assertArrayEquals(new int[] {1, 1000000, context.hero.unitId}, new int[] {bet.i32(), bet.i32(), bet.i32()});

        Emulator.waitUntil("the new list", () -> ranking.state == 0 && ((int[]) Emulator.field(ranking, "bets"))[1] == 90000);
        Cell total = context.screen.getCell(0).getRow(1)[1];
        assertEquals("the row shows the new total", "90000", ((String[]) Emulator.field(total, "labels"))[0]);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bag's icon bank (pgg 2) is not in the JAR; it is asked of the server once,
 * stored in RMS, and after the stores are closed and opened again (what a new start does) it is
 * read from RMS without asking. A resource the server does not have either fails without a
 * second request.
 */
public class ResourceCacheTest {
    private static GameContext context;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        context = MenuSteps.toWorld();
    }

    @Test
    public void aDownloadedIconBankIsReadFromRmsAfterARestart() throws Exception {
        MenuSteps.open(context, '8', 0, BagScreen.PAGE_BAG);
        Emulator.waitUntil("the bag's icons", () -> GameContext.iconCache.get("2001") != null);
        assertEquals(1, Collections.frequency(Emulator.game.resources.asked, "3/2"));

        ResourceStore.closeAllStores();
        ResourceStore.openStores();
        GameContext.iconCache.clear();
        assertNotNull("from RMS", GameUtil.loadIconById(2002));
        assertEquals("not asked again", 1, Collections.frequency(Emulator.game.resources.asked, "3/2"));
    }

    @Test
    public void aResourceTheServerLacksFailsWithoutAskingAgain() throws Exception {
        LoadableResource pending = ResourceStore.acquire((byte) 1, "4321", false);
        assertNotNull("asked for", pending);
        Emulator.waitUntil("the answer", () -> ResourceStore.getOrCreateRecord((byte) 1, "4321").kind == 2);
        ResourceStore.releaseHandle(pending);
        assertNull(ResourceStore.acquire((byte) 1, "4321", false));
        assertEquals(1, Collections.frequency(Emulator.game.resources.asked, "1/4321"));
        assertTrue(context.screen.screenId != 1);
    }
}

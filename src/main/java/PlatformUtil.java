/**
 * Platform requests for the login screens: opening a link without blocking the caller, and the
 * token that a registration request carries.
 */
public final class PlatformUtil {
    public static void StartAsync(GameMIDlet midlet, String url) {
        new PlatformRequestThread(midlet, url).start();
    }

    public static String newToken() {
        return Long.toString(System.currentTimeMillis(), 36) + Integer.toString(GameResources.random.nextInt() & 0xffff, 36);
    }
}

/**
 * Device flag sent with the login requests: whether the runtime answers the system property whose
 * name GameResources.versionPropertyKey holds.
 */
public final class DeviceInfo {
    public static boolean hasSystemProperty() {
        return System.getProperty(new String(GameResources.versionPropertyKey)) != null;
    }
}

/**
 * Record subtype that adds only a protected family string.
 */
public final class TextLabel extends Record
{
    protected String family;
}

/**
 * A Record subclass that declares no members of its own.
 */
public final class MemberRecord extends Record {
}

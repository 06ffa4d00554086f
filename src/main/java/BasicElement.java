/**
 * An ItemDef whose constructor sets kind to 1.
 */
public final class BasicElement extends ItemDef {
    public BasicElement() {
        kind = 1;
    }
}

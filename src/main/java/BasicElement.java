/**
 * Element with kind fixed to 1 and no behaviour of its own.
 */
public final class BasicElement extends Element {
    public BasicElement() {
        kind = 1;
    }
}

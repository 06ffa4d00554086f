import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TextInput's multi-tap typing at the length limit, which the chat input rests on. */
public class MultiTapTest {
    private String text;

    @Test
    public void keyThatTypedNothingAtTheLimitDoesNotReplaceTheLastLetter() {
        TextInput input = new TextInput();
        input.enabled = true;
        input.listener = value -> text = value;
        input.setMaxLength(2);
        // "a", "d"; the field is full, so the two taps on 5 type nothing.
        for (int key : new int[] {'2', '3', '5', '5'}) {
            input.handleKey(key);
        }
        assertEquals("ad", text);
    }
}

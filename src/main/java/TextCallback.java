/**
 * Receives the text of a TextInput after every key (TextInput.listener); implemented by the role
 * screen and by InputField.
 */
public interface TextCallback {
    void accept(String text);
}

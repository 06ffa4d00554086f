/*
 * Builds an LCDUI form from a server packet and, when OK or Cancel is pressed, serializes the
 * user's answers into a packet for the owning GameContext. The constructor calls loadLayout, which
 * reads flags, the two command labels, a list of typed items and a trailing byte array. Each
 * choice group and text field is stored in a Hashtable under its numeric id so that commandAction
 * can find it again. commandAction rewinds the shared resultWriter and writes an OK/cancel byte,
 * an entry count, one tagged entry per control and the saved bytes. It may then pass the result to
 * owner.sendResult, and it closes owner.screen.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class OptionsForm extends Form implements CommandListener {

    /**
     * Read from the packet and passed back unchanged as the first argument of owner.sendResult.
     */
    private short flags = 0;
    /**
     * Bit 2 asks for a result on OK and bit 3 asks for one on Cancel. Bit 0 and bit 1 are the
     * third sendResult argument for OK and Cancel. Example: 5 (binary 0101) sends on OK with
     * argument 1 and sends nothing on Cancel.
     */
    private byte actionFlags;

    private Command okCommand;
    private Command cancelCommand;

    /**
     * Trailing bytes from the layout packet, echoed unchanged at the end of every result.
     */
    private byte[] defaultValues;

    /**
     * One buffer is reused across presses, and commandAction rewinds it before each write.
     */
    private PacketBuffer resultWriter;

    private GameContext owner;

    private String okLabel;
    private String cancelLabel;

    private StringItem label;

    private Hashtable textFields = new Hashtable();
    /**
     * Keyed by the id as a decimal string. Holds the Choice.MULTIPLE groups (item type 1), which
     * are answered with a list of selected indexes.
     */
    private Hashtable singleChoiceGroups = new Hashtable();
    /**
     * Holds the Choice.EXCLUSIVE groups (item type 2), which are answered with a single selected
     * index.
     */
    private Hashtable multiChoiceGroups = new Hashtable();

    int groupCount;
    int fieldCount;

    /**
     * Constructor for OptionsForm.
     */
    public OptionsForm(String Title, PacketBuffer data, GameContext owner) {
        super(Title);

        this.resultWriter = new PacketBuffer();
        this.owner = owner;

        loadLayout(data);

        // A blank label means the command is created but never added, so that button does not
        // appear.
        if (!TextUtil.isBlank(okLabel)) {
            this.addCommand(okCommand);
        }
        if (!TextUtil.isBlank(cancelLabel)) {
            this.addCommand(cancelCommand);
        }

        // Registers the form as its own listener, so button presses reach commandAction.
        this.setCommandListener(this);
    }

    /**
     * Reads the form's commands, items and trailing values from the packet.
     *
     * @param data
     */
    private void loadLayout(PacketBuffer data) {
        // Values are read in a fixed order that must match the packet: flags, action bits, OK
        // label, cancel label, items, then the trailing bytes.
        flags = data.readShort();
        actionFlags = data.readByte();

        okLabel = data.readString();
        okCommand = new Command(okLabel, Command.OK, 0);

        cancelLabel = data.readString();
        cancelCommand = new Command(cancelLabel, Command.CANCEL, 1);

        // Read as a signed byte, so a count above 127 is negative and the item loop runs zero
        // times.
        byte itemCount = data.readByte();
        byte i;
        byte type;
        for (i = 0; i < itemCount; i++) {
            if ((type = data.readByte()) == 0) // Label
            {
                label = new StringItem(" ", data.readString());
                this.append(label);
            } else if (type == 1) // MultipleOption
            {
                int id = data.readInt();
                String groupLabel = data.readString();
                byte j;
                String[] items = new String[j = data.readByte()];
                for (byte k = 0; k < j; k++) {
                    items[k] = data.readString();
                }
                ChoiceGroup group = new ChoiceGroup(groupLabel, Choice.MULTIPLE, items, null);
                // The id is stored as a string key, and commandAction turns it back into an int
                // with Integer.parseInt.
                singleChoiceGroups.put(String.valueOf(id), group);
                this.append(group);
            } else if (type == 2) // SingleOption
            {
                int id = data.readInt();
                String groupLabel = data.readString();
                byte j;
                String[] items = new String[j = data.readByte()];
                for (byte k = 0; k < j; k++) {
                    items[k] = data.readString();
                }
                ChoiceGroup group = new ChoiceGroup(groupLabel, Choice.EXCLUSIVE, items, null);
                multiChoiceGroups.put(String.valueOf(id), group);
                this.append(group);
            } else if (type == 3) // OriginalInput
            {
                int id = data.readInt();
                String caption = data.readString();
                int constraints = data.readInt();
                String initialText = data.readString();
                // The maximum length comes from one signed byte, so it cannot exceed 127.
                byte maxLength = data.readByte();
                TextField textField = new TextField(caption, initialText, maxLength, constraints);
                textFields.put(String.valueOf(id), textField);
                this.append(textField);
            }
        }

        // These bytes are never shown in the form; they are kept only to be copied into the
        // result.
        byte elementCount = data.readByte();
        defaultValues = new byte[elementCount];

        for (byte m = 0; m < elementCount; m++) {
            defaultValues[m] = data.readByte();
        }
    }

    /**
     * @see
     * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     * javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand || c == cancelCommand) {
            // Rewinding first means a second press overwrites the previous result instead of
            // appending to it.
            resultWriter.rewind();

            if (c == okCommand) {
                resultWriter.writeByte((byte) 1);
            } else if (c == cancelCommand) {
                resultWriter.writeByte((byte) 0);
            }

            // The entry count leaves out empty text fields, since they are skipped below.
            int emptyFields = 0;
            for (Enumeration e = textFields.elements(); e.hasMoreElements();) {
                if (((TextField) e.nextElement()).getString().equals("")) {
                    emptyFields++;
                }
            }
            // Example: two choice groups and three text fields, one of them empty, give 2 + 3 - 1
            // = 4 entries, which matches what the loops below write.
            resultWriter.writeByte((byte) (singleChoiceGroups.size() + multiChoiceGroups.size() + textFields.size() - emptyFields));

            if (singleChoiceGroups.size() > 0) {
                String key;
                ChoiceGroup group;
                // Iterate over the array of hashtables keys.
                Enumeration cGroupNames = singleChoiceGroups.keys();
                // Hashtable enumeration order is not defined, so each entry carries its type byte
                // and id rather than relying on its position.
                while (cGroupNames.hasMoreElements()) {
                    key = (String) cGroupNames.nextElement();
                    group = (ChoiceGroup) singleChoiceGroups.get(key);
                    resultWriter.writeByte((byte) 1);
                    resultWriter.writeInt(Integer.parseInt(key));
                    // Entry layout is type 1, id, the number of selected items, then each selected
                    // index in ascending order. Example: flags {true, false, true} write 2, then 0
                    // and 2.
                    boolean flags[] = new boolean[group.size()];
                    group.getSelectedFlags(flags);

                    int num = 0;
                    for (int i = 0; i < flags.length; i++) {
                        if (flags[i]) {
                            num++;
                        }
                    }

                    resultWriter.writeInt(num);

                    for (int i = 0; i < flags.length; i++) {
                        if (flags[i]) {
                            resultWriter.writeInt(i);
                        }
                    }
                }
            }

            if (multiChoiceGroups.size() > 0) {
                String key;
                ChoiceGroup group;
                // Iterate over the array of hashtables keys.
                Enumeration cGroupNames = multiChoiceGroups.keys();
                while (cGroupNames.hasMoreElements()) {
                    key = (String) cGroupNames.nextElement();
                    group = (ChoiceGroup) multiChoiceGroups.get(key);
                    resultWriter.writeByte((byte) 2);
                    resultWriter.writeInt(Integer.parseInt(key));
                    // Entry layout is type 2, id, selected index. getSelectedIndex returns -1 when
                    // nothing is selected.
                    resultWriter.writeInt(group.getSelectedIndex());
                }
            }

            if (textFields.size() > 0) {
                String key;
                TextField textField;
                // Iterate over the array of hashtables keys.
                Enumeration textFieldNames = textFields.keys();
                while (textFieldNames.hasMoreElements()) {
                    key = (String) textFieldNames.nextElement();
                    textField = (TextField) textFields.get(key);
                    // An empty field stops OK: an alert is shown for 2500 ms and the method
                    // returns, so nothing is sent and the form stays open. On Cancel the field is
                    // simply left out, which matches the count written above.
                    if (textField.getString().equals("")) {
                        if (c == this.okCommand) {
                            this.owner.screen.showAlert(
                                    "H\u1ed9p \u0111\u1ea7u v\u00e0o ph\u1ea3i \u0111\u01b0\u1ee3c l\u1ea5p \u0111\u1ea7y!",
                                    2500);
                            return;
                        }
                        continue;
                    }
                    // Entry layout is type 3, id, text.
                    resultWriter.writeByte((byte) 3);
                    resultWriter.writeInt(Integer.parseInt(key));
                    resultWriter.writeString(textField.getString());
                }
            }

            // The length is cast to byte, so it is written as a single byte.
            resultWriter.writeByte((byte) defaultValues.length);
            for (byte i = 0; i < defaultValues.length; i++) {
                resultWriter.writeByte((byte) defaultValues[i]);
            }

            // Send response if needed
            if (c == this.okCommand) {
                // The result is sent only if the matching action bit is set, but the screen closes
                // either way.
                if ((actionFlags >> 2 & 1) == 1) {
                    owner.sendResult(flags, resultWriter.toByteArray(), actionFlags & 1);
                }
                this.owner.screen.close();
            } else if (c == this.cancelCommand) {
                // Cancel uses bit 3 to decide whether to send and bit 1 as the third argument.
                if ((actionFlags >> 3 & 1) == 1) {
                    owner.sendResult(flags, resultWriter.toByteArray(), actionFlags >> 1 & 1);
                }
                this.owner.screen.close();
            }
        }
    }

}

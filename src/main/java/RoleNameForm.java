/*
 * An LCDUI form with OK and Back commands, which it handles itself. It asks either for a role name
 * (mode 0) or for a high-level password to delete the selected role (any other mode). Blank input
 * shows an alert for 2000 ms and leaves the form open; every other confirm or Back ends in
 * owner.returnToGame().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class RoleNameForm extends Form implements CommandListener {
    private Command confirmCommand;
    private Command backCommand;
    private TextField nameField;
    private boolean saveDirectly;
    private byte mode;
    private final RoleSelectScreen owner;

    public RoleNameForm(RoleSelectScreen owner, String defaultName, boolean saveDirectly, byte mode, String title) {
        super(title);
        this.owner = owner;
        // Command type 4 is Command.OK and 3 is Command.BACK, both at priority 1.
        this.confirmCommand = new Command("Xác định", 4, 1);
        this.backCommand = new Command("Quay trở lại", 3, 1);
        this.mode = (byte)0;
        if(mode == 0) {
            this.saveDirectly = saveDirectly;
            // Takes at most 6 characters, and constraint 0 is TextField.ANY; the password field
            // below allows 16.
            this.nameField = new TextField("Nhập tên của nhân vật:", defaultName, 6, 0);
            this.append(this.nameField);
            this.addCommand(this.confirmCommand);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        } else {
            this.nameField = new TextField("Mật khẩu cao cấp:", "", 16, 0);
            this.append(new StringItem("", "Xóa vai trò đòi hỏi bạn nhập mật khẩu cấp cao để xác nhận vai trò để xóa không thể phục hồi sau khi hoạt động cẩn thận!"));
            this.append(this.nameField);
            this.addCommand(this.confirmCommand);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        }

        // The parameter's mode is stored only after the matching items are built; commandAction
        // reads it to pick its branch.
        this.mode = mode;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(this.mode == 0) {
            if(command == this.confirmCommand) {
                if(TextUtil.isBlank(this.nameField.getString())) {
                    this.owner.showAlert("Xin vui lòng nhập tên của nhân vật!", 2000);
                    return;
                }

                // With saveDirectly set, the name is sent with the selected role's tag and the
                // owner's screen switches. Otherwise the name is only left in owner.roleNameText.
                if(this.saveDirectly) {
                    this.owner.gameContext.saveRoleName(this.nameField.getString(), this.owner.getSelectedRole().tag);
                    this.owner.setScreen((byte)9, (byte)7);
                } else {
                    this.owner.roleNameText = this.nameField.getString();
                }

                this.owner.returnToGame();
                return;
            }

            if(command == this.backCommand) {
                this.owner.returnToGame();
                return;
            }
        } else {
            if(command == this.confirmCommand) {
                if(TextUtil.isBlank(this.nameField.getString())) {
                    this.owner.showAlert("Xin vui lòng nhập mật khẩu cấp cao!", 2000);
                    return;
                }

                // The delete request carries the selected role id and the password, and roleMode
                // goes back to 0 before returning.
                RoleSelectScreen.requestDeleteRole(this.owner, this.owner.selectedRoleId, this.nameField.getString());
                this.owner.roleMode = (byte)0;
                this.owner.returnToGame();
                return;
            }

            if(command == this.backCommand) {
                this.owner.returnToGame();
            }
        }

    }
}

/*
 * Collects account input on one MIDP Form whose layout depends on a numeric mode fixed at
 * construction, checks that input, and hands it to a LoginCanvas request method. The constructor
 * builds and appends the text fields, choice group and description for the chosen mode, and
 * registers the form as its own command listener. When the user confirms, commandAction runs the
 * validation chain for the same mode. Each chain shows a timed Alert and returns at the first
 * failure; on success most modes call one accountManager method and then reset. Back cancels the
 * pending wait and also ends with reset, which drops every reference the form holds, so the form
 * cannot handle further commands afterward.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The form is its own CommandListener. ItemStateListener is implemented, but the constructor
 * registers only the command listener.
 */
public final class AccountActionForm extends Form implements CommandListener, ItemStateListener {
	/**
	 * Selects both the layout the constructor builds and the validation branch commandAction runs.
	 * It is set once in the constructor and never changed, and reset does not clear it.
	 */
	private byte mode = 0;
	/**
	 * Only mode 6 reads it: its subState decides that mode's layout and confirm checks, and its
	 * screen is switched after confirm.
	 */
	private AccountSecurityScreen account = null;
	/**
	 * Receives the validated values through one method per mode. Back calls its cancelWait, and
	 * reset calls its refreshNavigator. Each of these calls must come before reset nulls this
	 * field.
	 */
	private LoginCanvas accountManager = null;
	private Command confirmCommand;
	private Command backCommand;
	/**
	 * The text fields are reused with a different meaning per mode. passwordField holds an old
	 * password in modes 5, 9 and 29, a code in 27 and an ID in 30. confirmField and extraField
	 * hold new passwords, phone numbers, e-mail addresses or their repeats. Read a field only in
	 * the branch of a mode that creates it; all others stay null.
	 */
	private TextField accountField;
	private TextField passwordField;
	private TextField confirmField;
	private TextField extraField;
	private TextField codeField;
	private StringItem descriptionItem;
	/**
	 * Built only in modes 4, 21 and 26. commandAction reads its selected index in modes 21 and 26.
	 */
	private ChoiceGroup choiceGroup;
	/**
	 * Holds the 36 lower-case ASCII letters and digits as one-character strings. Callers
	 * lower-case input before checking, so upper-case letters also pass. reset nulls this array,
	 * so containsOnlyAllowedChars cannot run after reset.
	 */
	private String[] allowedChars = { "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9" };

	/**
	 * mode selects which fields are created and appended and which branch of commandAction handles
	 * confirm. Fields not built for a mode stay null, so each confirm branch must read only the
	 * fields its mode creates. Most modes prefill the account from GameResources.fieldValues[0].
	 */
	public AccountActionForm(LoginCanvas accountManager, AccountSecurityScreen account, byte mode, String title) {
		super(title);
		this.mode = mode;
		this.account = account;
		this.accountManager = accountManager;
		// Command type 3 is Command.CANCEL, and type 4, used for every confirm command below, is
		// Command.OK. Both use priority 1.
		this.backCommand = new Command("Quay trở lại", 3, 1);
		// form is only an alias of this; the switch assigns every field through it.
		AccountActionForm form = this;
		// A mode with no case here leaves the form empty, with no commands and no command
		// listener.
		switch (this.mode) {
		case 3:
			form.confirmCommand = new Command("Xác định", 4, 1);
			// The TextField maxSize of 16 is the only upper bound behind the 6-16 length rule.
			// Constraint 0 is TextField.ANY, so any character can be typed and the character check
			// in commandAction filters it later.
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			// Mode 3 also prefills the password, from GameResources.fieldValues[1].
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu của bạn:",
					GameResources.fieldValues[1], 16, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 4:
			// Mode 4 prefills from the manager's getFields() rather than GameResources. It seeds
			// both the password and its confirmation with accountInfo[1], so an untouched pair
			// passes the match check.
			String[] accountInfo = form.accountManager.getFields();
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					accountInfo[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu của bạn:",
					accountInfo[1], 16, 0);
			form.confirmField = new TextField("Xác nhận Mật khẩu:", accountInfo[1],
					16, 0);
			form.extraField = new TextField("Xin vui lòng nhập một tên thực sự:",
					"", 16, 0);
			form.descriptionItem = new StringItem("Mô tả:",
					"Vui lòng xác nhận tên người dùng và mật khẩu của bạn, và chỉ có 6-16 con số hoặc chữ cái");
			form.codeField = new TextField("Xin vui lòng nhập mã số:", "", 18, 0);
			String[] documentTypes = new String[] { "ID thẻ", "Sĩ quan quân đội", "Hộ chiếu" };
			form.choiceGroup = new ChoiceGroup("Chọn các loại tài liệu", 4, documentTypes, (Image[]) null);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.descriptionItem);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 5:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			// In mode 5, passwordField is the old password, confirmField the new one and
			// extraField its repeat. commandAction requires the last two to match.
			form.passwordField = new TextField("Nhập mật khẩu cũ của bạn:", "",
					16, 0);
			form.confirmField = new TextField("Nhập mật khẩu mới:", "", 16, 0);
			form.extraField = new TextField("Xin vui lòng xác nhận mật khẩu mới:",
					"", 16, 0);
			form.descriptionItem = new StringItem("Mô tả:",
					"Hãy chắc chắn rằng số tài khoản và mật khẩu, chỉ có 6-16 con số hoặc chữ cái.");
			form.append(form.descriptionItem);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 6:
			form.confirmCommand = new Command("Xác định", 4, 1);
			// When subState is 2 no account field is built. accountField then stays null, and the
			// mode 6 confirm branch must not read it in that state.
			if (form.account.subState != 2) {
				form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
						GameResources.fieldValues[0], 16, 0);
			}

			if (form.account.subState == 2) {
				form.passwordField = new TextField("Nhập mật khẩu mới:", "", 16, 0);
			} else {
				form.passwordField = new TextField("Nhập mật khẩu:", "", 16, 0);
			}

			if (form.account.subState != 2) {
				form.append(form.accountField);
			}

			form.append(form.passwordField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 7:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Số tài khoản (yêu cầu):",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Mật khẩu game (yêu cầu):", "", 16,
					0);
			form.confirmField = new TextField("Nâng cao mật khẩu (yêu cầu):", "",
					16, 0);
			form.extraField = new TextField("Xác nhận mật khẩu cấp cao (yêu cầu):",
					"", 16, 0);
			form.descriptionItem = new StringItem("Mô tả:",
					"Mật khẩu cao cấp được sử dụng để đóng băng các tài khoản, lấy lại mật khẩu của bạn, thiết lập lại số điện thoại ràng buộc và vai trò. Xin vui lòng ghi nhớ mật khẩu cấp cao, Nếu họ không thể được lấy ra.");
			form.append(form.descriptionItem);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 9:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Nhập mật khẩu cũ cao trình độ của bạn:",
					"", 16, 0);
			form.confirmField = new TextField("Nhập mật mã mới tiên tiến", "", 16, 0);
			form.extraField = new TextField("Xin vui lòng xác nhận mật khẩu mới tiên tiến",
					"", 16, 0);
			form.descriptionItem = new StringItem("Mô tả:",
					"Hãy chắc chắn rằng số tài khoản và mật khẩu, chỉ 6 đến 16 con số hoặc chữ cái. Hãy nhớ rằng bạn thay đổi mật khẩu mới cao cấp, một khi bị mất không thể được phục hồi. Ghi nhớ điều này!");
			form.append(form.descriptionItem);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 21:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			String[] recoveryOptions = new String[] { "Điện thoại trở lại",
					"E-thư trở lại" };
			// Choice type 4 is Choice.POPUP. In mode 21 the selected index, 0 or 1, is passed on
			// as a byte.
			form.choiceGroup = new ChoiceGroup("Trở lại cách:", 4, recoveryOptions,
					(Image[]) null);
			form.append(form.accountField);
			form.append(form.choiceGroup);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 22:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu cấp cao:",
					"", 16, 0);
			// Both phone fields are capped at 11 characters, and commandAction also requires
			// exactly 11 in the first one.
			form.confirmField = new TextField("Xin vui lòng nhập số điện thoại:",
					"", 11, 0);
			form.extraField = new TextField("Hãy chắc chắn rằng số điện thoại:",
					"", 11, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 23:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu cấp cao:",
					"", 16, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 24:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu cấp cao:",
					"", 16, 0);
			// Both e-mail fields allow 50 characters and are never checked against allowedChars.
			form.confirmField = new TextField("Xin vui lòng nhập địa chỉ e-mail:",
					"", 50, 0);
			form.extraField = new TextField("Hãy chắc chắn rằng địa chỉ e-mail:",
					"", 50, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 25:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu cấp cao:",
					"", 16, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 26:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu của bạn:",
					"", 16, 0);
			form.confirmField = new TextField("Xin vui lòng nhập mật khẩu cấp cao:",
					"", 16, 0);
			form.extraField = new TextField("Xin vui lòng nhập một tên thực sự:",
					"", 16, 0);
			// The code field allows 18 characters, and mode 26 only checks that it is not blank.
			form.codeField = new TextField("Xin vui lòng nhập mã số:", "", 18, 0);
			String[] identityTypes = new String[] { "ID thẻ", "Sĩ quan quân đội", "Hộ chiếu" };
			// The selected document type is sent as 1 plus the index, so the three options map to
			// 1, 2 and 3.
			form.choiceGroup = new ChoiceGroup("Chọn các loại tài liệu", 4, identityTypes, (Image[]) null);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.append(form.choiceGroup);
			form.append(form.codeField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 27:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			// In mode 27, passwordField carries an 18-character code, not a password.
			form.passwordField = new TextField("Xin vui lòng nhập mã số:", "", 18, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 28:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu của bạn:",
					"", 16, 0);
			form.confirmField = new TextField("Xin vui lòng nhập mật khẩu cấp cao:",
					"", 16, 0);
			form.extraField = new TextField("Hãy chắc chắn rằng mật khẩu cấp cao:",
					"", 16, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 29:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			form.passwordField = new TextField("Xin vui lòng nhập mật khẩu cũ tiên tiến:",
					"", 16, 0);
			form.confirmField = new TextField("Xin vui lòng nhập một mật khẩu mới tiên tiến:",
					"", 16, 0);
			form.extraField = new TextField("Xin vui lòng xác nhận mật khẩu mới, tiên tiến:",
					"", 16, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.append(form.confirmField);
			form.append(form.extraField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 30:
			form.confirmCommand = new Command("Xác định", 4, 1);
			form.accountField = new TextField("Xin vui lòng nhập vào tài khoản:",
					GameResources.fieldValues[0], 16, 0);
			// In mode 30, passwordField carries an ID of up to 18 characters.
			form.passwordField = new TextField("Vui lòng nhập số ID:", "", 18, 0);
			form.append(form.accountField);
			form.append(form.passwordField);
			form.addCommand(form.confirmCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
		}

	}

	/**
	 * Dispatches on the command first and then on mode. For confirm, each mode's branch checks its
	 * fields in a fixed order and stops at the first failure with showAlert, leaving the form and
	 * its input in place for correction. On success most branches call one accountManager method
	 * with the field strings and then reset. Back calls cancelWait and reset. After reset both
	 * command fields are null, so any later non-null command matches neither branch.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.confirmCommand) {
			if (this.mode == 3) {
				// Blank is judged after trim, but the later checks and the values sent use the
				// untrimmed text. A space is not in allowedChars, so input with a leading space
				// passes this test and is then rejected as illegal characters.
				if (!this.accountField.getString().trim().equals("")
						&& !this.passwordField.getString().trim().equals("")) {
					if (this.containsOnlyAllowedChars(this.accountField.getString()
							.toLowerCase())
							&& this.containsOnlyAllowedChars(this.passwordField
									.getString().toLowerCase())) {
						// A length below 6 is rejected here; the upper limit of 16 comes only from
						// the TextField maxSize. For example, a 5-character account fails and a
						// 6-character one passes.
						if (this.accountField.getString().length() < 6
								|| this.passwordField.getString().length() < 6) {
							showAlert("Tên người dùng và mật khẩu dài 6-16", 2000);
							return;
						}

						// The call must come before reset, because reset nulls accountManager and
						// every field read in the arguments.
						this.accountManager.setCredentials(this.accountField.getString(),
								this.passwordField.getString());
						this.reset();
						return;
					}

					showAlert(
							"Nhân vật bất hợp pháp, tên người dùng và mật khẩu duy nhất cho một sự kết hợp của các số và tiếng Anh.",
							2000);
					return;
				}

				showAlert("Tên người dùng và mật khẩu không thể để trống",
						2000);
				return;
			}

			if (this.mode == 4) {
				// Mode 4 checks in this order: account blank, password pair blank, pair match,
				// characters, then minimum length.
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (!this.passwordField.getString().trim().equals("")
						&& !this.confirmField.getString().trim().equals("")) {
					// The match is exact and case-sensitive, while the character check lower-cases
					// its input. So "Abc123" against "abc123" fails here, though each alone would
					// pass the character test.
					if (!this.passwordField.getString().equals(
							this.confirmField.getString())) {
						showAlert("Hai mật khẩu là không phù hợp.", 2000);
						return;
					}

					if (this.containsOnlyAllowedChars(this.accountField.getString()
							.toLowerCase())
							&& this.containsOnlyAllowedChars(this.passwordField
									.getString().toLowerCase())) {
						if (this.accountField.getString().length() < 6
								|| this.passwordField.getString().length() < 6) {
							showAlert(
									"Số tài khoản và chiều dài mật khẩu của 6-16.",
									2000);
							return;
						}

						// Only the account and password come from the form; the other three
						// arguments are fixed as empty strings and zero.
						this.accountManager.sendLogin(this.accountField.getString(),
								this.passwordField.getString(), "", (byte) 0, "");
						this.reset();
						return;
					}

					showAlert(
							"Nhân vật bất hợp pháp, số tài khoản và mật khẩu chỉ có thể kết hợp các con số và tiếng Anh.",
							2000);
					return;
				}

				showAlert("Các mật khẩu không thể để trống", 2000);
				return;
			}

			if (this.mode == 5) {
				if (!this.accountField.getString().trim().equals("")
						&& !this.passwordField.getString().trim().equals("")
						&& !this.confirmField.getString().trim().equals("")
						&& !this.extraField.getString().trim().equals("")) {
					// The new password and its repeat must match exactly before any character
					// check runs.
					if (!this.confirmField.getString().equals(
							this.extraField.getString())) {
						showAlert("Hai nhập mật khẩu không phù hợp!", 2000);
						return;
					}

					if (this.containsOnlyAllowedChars(this.accountField.getString()
							.toLowerCase())
							&& this.containsOnlyAllowedChars(this.passwordField
									.getString().toLowerCase())
							&& this.containsOnlyAllowedChars(this.confirmField
									.getString().toLowerCase())
							&& this.containsOnlyAllowedChars(this.extraField
									.getString().toLowerCase())) {
						// extraField is not length-checked, but by now it equals confirmField, so
						// the confirmField check covers it.
						if (this.accountField.getString().length() < 6
								|| this.confirmField.getString().length() < 6
								|| this.passwordField.getString().length() < 6) {
							showAlert("Tên người dùng và mật khẩu dài 6-16", 2000);
							return;
						}

						// beginRequest gets the account, old password and new password with flag
						// 0. Mode 29 sends the same order through beginRequestAlt with flag 1.
						this.accountManager.beginRequest(this.accountField.getString(),
								this.passwordField.getString(), this.confirmField
										.getString(), (byte) 0);
						this.reset();
						return;
					}

					showAlert(
							"Nhân vật bất hợp pháp, tên người dùng và mật khẩu duy nhất cho một sự kết hợp của các số và tiếng Anh.",
							2000);
					return;
				}

				showAlert("Tên người dùng và mật khẩu không thể để trống",
						2000);
				return;
			}

			if (this.mode == 6) {
				// reset() clears the account reference, so keep it for the state change below
				AccountSecurityScreen screen = this.account;
				// In subState 2 only passwordField exists, so only it is checked, for blank and
				// for characters, with no length check. Other subStates check account and password
				// like mode 3. Neither path calls an accountManager request method; success only
				// runs reset.
				if (this.account.subState == 2) {
					if (this.passwordField.getString().trim().equals("")) {
						showAlert("Tên người dùng và mật khẩu không thể để trống",
								2000);
					} else if (!this.containsOnlyAllowedChars(this.passwordField
							.getString().toLowerCase())) {
						showAlert(
								"Nhân vật bất hợp pháp, tên người dùng và mật khẩu duy nhất cho một sự kết hợp của các số và tiếng Anh.",
								2000);
					} else {
						this.reset();
					}

				} else if (!this.accountField.getString().trim().equals("")
						&& !this.passwordField.getString().trim().equals("")) {
					if (this.containsOnlyAllowedChars(this.accountField.getString()
							.toLowerCase())
							&& this.containsOnlyAllowedChars(this.passwordField
									.getString().toLowerCase())) {
						if (this.accountField.getString().length() < 6
								|| this.passwordField.getString().length() < 6) {
							showAlert("Tên người dùng và mật khẩu dài 6-16", 2000);
						} else {
							this.reset();
						}
					} else {
						showAlert(
								"Nhân vật bất hợp pháp, tên người dùng và mật khẩu duy nhất cho một sự kết hợp của các số và tiếng Anh.",
								2000);
					}
				} else {
					showAlert("Tên người dùng và mật khẩu không thể để trống",
							2000);
				}

				// These lines run after every outcome above, including a shown alert. So mode 6
				// always switches the screen to 1 and keeps the current subScreen.
				screen.screen = 1;
				screen.setScreen((byte) 1, screen.subScreen);
				return;
			}

			// Each of the four fields is checked for blank separately, so the alert names the
			// missing one. Then come characters, the minimum length of all four, the advanced pair
			// match, and last that the game password differs from the advanced one.
			if (this.mode == 28) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert("Các mật khẩu không thể để trống", 2000);
					return;
				}

				if (this.confirmField.getString().trim().equals("")) {
					showAlert("Xin vui lòng nhập mật khẩu cấp cao của bạn",
							2000);
					return;
				}

				if (this.extraField.getString().trim().equals("")) {
					showAlert("Hãy chắc chắn rằng mật khẩu cấp cao của bạn",
							2000);
					return;
				}

				if (this.containsOnlyAllowedChars(this.accountField.getString()
						.toLowerCase())
						&& this.containsOnlyAllowedChars(this.passwordField
								.getString().toLowerCase())
						&& this.containsOnlyAllowedChars(this.confirmField
								.getString().toLowerCase())
						&& this.containsOnlyAllowedChars(this.extraField
								.getString().toLowerCase())) {
					if (this.accountField.getString().length() < 6
							|| this.passwordField.getString().length() < 6
							|| this.confirmField.getString().length() < 6
							|| this.extraField.getString().length() < 6) {
						showAlert("Tên người dùng và mật khẩu dài 6-16.", 2000);
						return;
					}

					if (!this.confirmField.getString().equals(
							this.extraField.getString())) {
						showAlert(
								"Hai lần đầu vào mật khẩu cấp cao không phù hợp.",
								2000);
						return;
					}

					// For example, a password "abc123" with the same value typed twice as the
					// advanced password passes every earlier check and is rejected here. Comparing
					// against extraField equals comparing against confirmField, because the two
					// already match.
					if (this.passwordField.getString().equals(
							this.extraField.getString())) {
						showAlert(
								"Mật khẩu và mật khẩu tiên tiến có thể không được như vậy.",
								2000);
						return;
					}

					// Only the first advanced field is sent; its repeat served only the match
					// check.
					this.accountManager.sendSetup(this.accountField.getString(),
							this.passwordField.getString(), this.confirmField
									.getString());
					this.reset();
					return;
				}

				showAlert(
						"Nhân vật bất hợp pháp, tên người dùng và mật khẩu duy nhất cho một sự kết hợp của các số và tiếng Anh.",
						2000);
				return;
			}

			if (this.mode == 29) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert(
							"Old cao cấp mật khẩu không thể có sản phẩm nào",
							2000);
					return;
				}

				if (this.confirmField.getString().trim().equals("")) {
					showAlert("Xin vui lòng nhập mật khẩu mới cao cấp của bạn",
							2000);
					return;
				}

				if (this.extraField.getString().trim().equals("")) {
					showAlert("Hãy chắc chắn rằng mật khẩu cao cấp mới của bạn",
							2000);
					return;
				}

				// Unlike mode 5, this match check comes after each blank check. A mismatch is
				// reported even when the text also holds illegal characters.
				if (!this.confirmField.getString().equals(
						this.extraField.getString())) {
					showAlert(
							"Hai lần nhập mật khẩu cấp cao mới không phù hợp!",
							2000);
					return;
				}

				if (this.containsOnlyAllowedChars(this.accountField.getString()
						.toLowerCase())
						&& this.containsOnlyAllowedChars(this.passwordField
								.getString().toLowerCase())
						&& this.containsOnlyAllowedChars(this.confirmField
								.getString().toLowerCase())
						&& this.containsOnlyAllowedChars(this.extraField
								.getString().toLowerCase())) {
					if (this.accountField.getString().length() < 6
							|| this.confirmField.getString().length() < 6
							|| this.passwordField.getString().length() < 6) {
						showAlert("Số tài khoản và chiều dài mật khẩu của 6-16",
								2000);
						return;
					}

					// Same argument order as mode 5's beginRequest, but through beginRequestAlt
					// with flag 1.
					this.accountManager.beginRequestAlt(this.accountField.getString(),
							this.passwordField.getString(), this.confirmField
									.getString(), (byte) 1);
					this.reset();
					return;
				}

				showAlert(
						"Nhân vật bất hợp pháp, số tài khoản và mật khẩu chỉ có thể kết hợp các con số và tiếng Anh.",
						2000);
				return;
			}

			// Mode 21 only checks that the account is not blank; no character or length rule
			// applies.
			if (this.mode == 21) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				// The popup index is cast to byte: 0 for the first recovery option, 1 for the
				// second.
				this.accountManager.sendStringCommand(this.accountField.getString(),
						(byte) this.choiceGroup.getSelectedIndex());
				this.reset();
				return;
			}

			if (this.mode == 22) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert("Nâng cao mật khẩu không thể để trống", 2000);
					return;
				}

				// The phone checks here use untrimmed equals(""), so a field of spaces passes them
				// and the exact-length test below decides. A 10-character entry is rejected there.
				if (this.confirmField.getString().equals("")) {
					showAlert("Số điện thoại không thể để trống", 2000);
					return;
				}

				if (this.extraField.getString().equals("")) {
					showAlert("Hãy chắc chắn rằng số điện thoại", 2000);
					return;
				}

				if (this.confirmField.getString().length() != 11) {
					showAlert("Số điện thoại là không chính xác", 2000);
					return;
				}

				// Both phone entries are trimmed for this comparison, although only the untrimmed
				// length of confirmField was checked against 11.
				if (!this.confirmField.getString().trim().equals(
						this.extraField.getString().trim())) {
					showAlert(
							"Hai nhập số điện thoại của sự mâu thuẫn",
							2000);
					return;
				}

				// Only the account and advanced password go through the character and length
				// rules. The phone entries are never checked against allowedChars.
				if (this.containsOnlyAllowedChars(this.accountField.getString()
						.toLowerCase())
						&& this.containsOnlyAllowedChars(this.passwordField
								.getString().toLowerCase())) {
					if (this.accountField.getString().length() < 6
							|| this.passwordField.getString().length() < 6) {
						showAlert("Tài khoản, mật khẩu dài 6-16 tiên tiến",
								2000);
						return;
					}

					// The first phone entry is sent as typed, untrimmed.
					this.accountManager.sendRecord(this.accountField.getString(),
							this.passwordField.getString(), this.confirmField
									.getString());
					this.reset();
					return;
				}

				showAlert(
						"Nhân vật bất hợp pháp, tài khoản, nâng cao mật khẩu chỉ có thể là con số và kết hợp tiếng Anh.",
						2000);
				return;
			}

			if (this.mode == 23) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert(
							"Xin vui lòng nhập một mật khẩu cấp cao của tài khoản",
							2000);
					return;
				}

				// Mode 23 requires only non-blank fields before calling sendNameAction.
				this.accountManager.sendNameAction(this.accountField.getString(),
						this.passwordField.getString());
				this.reset();
				return;
			}

			if (this.mode == 24) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert("Nâng cao mật khẩu không thể để trống", 2000);
					return;
				}

				// One alert covers either blank e-mail field.
				if (this.confirmField.getString().trim().equals("")
						|| this.extraField.getString().trim().equals("")) {
					showAlert("Mailbox không thể để trống", 2000);
					return;
				}

				// Mode 24 checks minimum length but never calls containsOnlyAllowedChars. Here the
				// account and advanced password are not limited to letters and digits.
				if (this.accountField.getString().length() < 6
						|| this.passwordField.getString().length() < 6) {
					showAlert("Tên người dùng và mật khẩu dài 6-16", 2000);
					return;
				}

				// The e-mail entries are compared after trim, but sendCode receives the first one
				// untrimmed.
				if (!this.confirmField.getString().trim().equals(
						this.extraField.getString().trim())) {
					showAlert("Hai đầu vào hộp thư không phù hợp.", 2000);
					return;
				}

				this.accountManager.sendCode(this.accountField.getString(),
						this.passwordField.getString(), this.confirmField
								.getString());
				this.reset();
				return;
			}

			if (this.mode == 25) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert("Nâng cao mật khẩu không thể để trống", 2000);
					return;
				}

				// Mode 25, like 23, checks only for blanks, then sends the account and advanced
				// password.
				this.accountManager.sendNamePair(this.accountField.getString(),
						this.passwordField.getString());
				this.reset();
				return;
			}

			if (this.mode == 26) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert("Các mật khẩu không thể để trống", 2000);
					return;
				}

				if (this.confirmField.getString().trim().equals("")) {
					showAlert("Nâng cao mật khẩu không thể để trống", 2000);
					return;
				}

				if (this.extraField.getString().trim().equals("")) {
					showAlert("Xin vui lòng nhập tên thật của bạn", 2000);
					return;
				}

				if (this.codeField.getString().trim().equals("")) {
					showAlert("Tài liệu không thể có sản phẩm nào", 2000);
					return;
				}

				// No character or length checks apply in mode 26. The document type is sent as 1
				// plus the selected index, so the first option is 1 and the third is 3.
				this.accountManager.sendAccountDetails(this.accountField.getString(),
						this.passwordField.getString(), this.confirmField
								.getString(), this.extraField.getString(),
						(byte) (1 + this.choiceGroup.getSelectedIndex()),
						this.codeField.getString());
				this.reset();
				return;
			}

			if (this.mode == 27) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể có sản phẩm nào", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert(
							"Xin vui lòng nhập số tài khoản của văn bản ràng buộc",
							2000);
					return;
				}

				// Sends the account and the code typed into passwordField.
				this.accountManager.sendCredentials(this.accountField.getString(),
						this.passwordField.getString());
				this.reset();
				return;
			}

			if (this.mode == 30) {
				if (this.accountField.getString().trim().equals("")) {
					showAlert("Tài khoản không thể để trống.", 2000);
					return;
				}

				if (this.passwordField.getString().trim().equals("")) {
					showAlert(
							"Xin vui lòng nhập số tài khoản của văn bản ràng buộc",
							2000);
					return;
				}

				// Sends the account and the ID typed into passwordField.
				this.accountManager.sendBindRequest(this.accountField.getString(),
						this.passwordField.getString());
				this.reset();
				return;
			}
		} else if (command == this.backCommand) {
			// cancelWait must run before reset nulls accountManager. The typed input is discarded.
			this.accountManager.cancelWait();
			this.reset();
		}

	}

	/**
	 * Left empty: typed input is read only when a command arrives.
	 */
	public final void itemStateChanged(Item item) {
	}

	// Closes the form and releases all of its references
	private void reset() {
		// refreshNavigator must run first, while accountManager is still set. The static
		// GameScreen.drawEnabled flag is set back to true on both confirm and back.
		this.accountManager.refreshNavigator();
		GameScreen.drawEnabled = true;
		AccountActionForm form = this;
		// Every field except mode is nulled, including allowedChars. Afterwards the form cannot
		// validate or dispatch again, and a second reset would fail at refreshNavigator because
		// accountManager is null.
		this.account = null;
		form.accountManager = null;
		form.confirmCommand = null;
		form.backCommand = null;
		form.accountField = null;
		form.passwordField = null;
		form.confirmField = null;
		form.extraField = null;
		form.codeField = null;
		form.descriptionItem = null;
		form.choiceGroup = null;
		form.allowedChars = null;
	}

	/**
	 * Compares each one-character substring of text against allowedChars by linear search and
	 * returns false if any character is missing. An empty string returns true. Matching is
	 * case-sensitive, so callers lower-case first; for example "abc12" passes and "ab_c" fails at
	 * the underscore.
	 */
	private boolean containsOnlyAllowedChars(String text) {
		boolean allowed = true;

		for (int i = 0; i < text.length(); ++i) {
			String ch = text.substring(i, i + 1);
			boolean found = false;

			for (int j = 0; j < this.allowedChars.length; ++j) {
				if (ch.equals(this.allowedChars[j])) {
					found = true;
					break;
				}
			}

			// The scan goes on after a miss; the flag simply stays false.
			if (!found) {
				allowed = false;
			}
		}

		return allowed;
	}

	/**
	 * Shows the message in an Alert with an empty title and a 2000 ms timeout. When an Alert is
	 * passed to setCurrent, the display returns to the screen that was current before it once the
	 * alert ends, so the form stays up for the user to correct.
	 */
	private static void showAlert(String message, int timeout) {
		Alert alert;
		(alert = new Alert("")).setString(message);
		alert.setTimeout(2000);
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(alert);
	}
}

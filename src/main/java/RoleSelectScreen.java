/*
 * Runs the character-select, character-creation and character-delete screens of a MIDP game,
 * exchanging request and reply packets with the server. Key presses go to handleKeyEvent, which
 * moves between screen states (7 list, 8 create, 9 wait or message, 11 status choice, 12 delete
 * confirmation) through setScreen and sends requests. Replies arrive in onServerResponse, which
 * fills the role and preview tables and sets alertType, and paintScreen turns some of those
 * alertType values into further state changes while drawing. The preview tables from the
 * create-data reply must be loaded before state 8 is entered, because setScreen(8) and the painter
 * index them directly.
 */
import java.util.Vector;

import app.game.data.ChoiceOptions;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements TextCallback so the shared text input and the native forms can hand typed text back
 * through accept.
 */
public final class RoleSelectScreen implements TextCallback {
	/**
	 * Command ids used both as outgoing packet ids in connection.send and as reply ids matched in
	 * onServerResponse; reply 303 is handled there as a bare number.
	 */
	private static final int CMD_SAVE_ROLE = 16;
	private static final int CMD_GET_CREATE_DATA = 18;
	private static final int CMD_GET_ROLE_LIST = 20;
	private static final int CMD_DELETE_ROLE = 22;
	/**
	 * Caps the list rows; while fewer roles exist, one extra selectable "create" row follows them,
	 * so cycling runs over roleCount + 1 rows.
	 */
	private static final int MAX_ROLES_PER_ACCOUNT = 4;

	/**
	 * Indices into an ItemSlot2's cellIds that the preview methods compare and overwrite with the
	 * chosen hair and face ids.
	 */
	private static final byte HAIR_LAYER = 0;
	private static final byte FACE_LAYER = 11;

	private SpriteSet occupationSprite;
	private SpriteSet baseSprite;
	private int occupationFrame;
	private int baseFrame;
	private Image createBottomImage;
	private Image bottomNameImage;
	private TextInput nameInput;
	/**
	 * Written by onServerResponse and read by the key and paint code; 0 means still waiting and
	 * draws the loading screen, while other values choose a message that depends on
	 * subScreenState.
	 */
	private volatile int alertType = 0;
	private Graphics currentGraphics;
	private PopupMenu activeMenu;
	/**
	 * Starts at -1000, the same value showTextInput passes to keyReleased before a form replaces
	 * the screen.
	 */
	private volatile int lastKeyCode = -1000;
	/**
	 * Counts 0 to 10 in paintScreen; values with blinkTick % 10 < 4 draw highlighted arrows with
	 * frame 0, others frame 3, and the text cursor is drawn only when it equals 2.
	 */
	private byte blinkTick = 0;
	private String nameLabel = "Xia Minh";
	private Vector roleList = new Vector(3);
	private int roleCount = 0;
	/**
	 * subScreenState records which flow a wait or message belongs to and where confirm or back
	 * returns; both start in the waiting state 9.
	 */
	private byte screenState = 9;
	private byte subScreenState = 9;
	private int screenTicks = 0;
	private PacketBuffer readStream;
	private PacketBuffer writeStream;
	private NetConnection connection;
	GameContext gameContext;
	/**
	 * Creation previews, two per occupation at index (occupation << 1) + gender, filled by
	 * readCreateData.
	 */
	private ItemSlot2[] roleSlots;
	/**
	 * Five-entry window over roleSlots built by updateVisibleRoles; entry 2 is the selected
	 * character drawn in the centre.
	 */
	private ItemSlot2[] visibleRoles;
	/**
	 * Actions the centre preview plays in turn; animStep -1 means not started and a value equal to
	 * the length means the sequence has finished.
	 */
	private byte[] previewAnimSequence = { 0, 9, 10, 11, 12, 7 };
	private byte animStep = -1;
	private Image mapImage;
	/**
	 * Set to 1 when the delete confirmation text does not match; drawConfirmDialog then shows a
	 * hint box for seven frames and clears it.
	 */
	private int showErrorHint = 0;
	int selectedRoleId = 0;
	/**
	 * False while a native form or alert is on the display; paintScreen then draws nothing and
	 * only counts returnDelay down.
	 */
	private boolean renderEnabled = true;
	private String statusMessage = "";
	/**
	 * Field under focus on the create screen: 0 occupation, 1 gender, 2 hair, 3 name, and 5 face
	 * in the left/right handling.
	 */
	private byte editFieldIndex = 0;
	private byte occupationIndex;
	private byte genderIndex = 1;
	private byte faceIndex;
	private byte hairIndex;
	String roleNameText = "";
	/**
	 * Built in setScreen(8) by wrapping each of the six descriptions to 210 pixels, indexed by
	 * occupationIndex.
	 */
	private String[][] wrappedOccupationLines;
	private int previewY;
	private int previewStartX;
	/**
	 * One description per occupation index 0 to 5, matching the six wrapped entries.
	 */
	private String[] occupationDescriptions = {
		"Chấn thương bên ngoài công việc, và có cuộc tấn công và phòng thủ tốt, với khả năng tự phục hồi.",
		"Chấn thương bên ngoài công việc, sự bùng nổ của công suất cao và tính linh hoạt, bảo vệ yếu.",
		"Bên ngoài công việc chấn thương, cả hai tấn công và phòng thủ, với khả năng quốc phòng mạnh và khả năng chiến đấu tiếp tục.",
		"Nội bộ sức mạnh làm tổn thương, các nhóm hỗ trợ tốt nhất, cuộc tấn công thiệt hại tốt hơn, có khả năng điều trị nhất định.",
		"Nội bộ sức mạnh, sự tổn thương điều trị tốt nhất, với một số tiền nhất định thiệt hại tấn công.",
		"Gây tổn hại cho sức mạnh nội bộ, thiệt hại tăng cao và sự bùng phát của quốc phòng yếu."
	};
	/**
	 * Kept in half-pixel units: drawScrollingText moves it by 2 per frame and draws at
	 * scrollPosition >> 1.
	 */
	private int scrollPosition = 0;
	/**
	 * Holds exactly four entries after a role-list reply, with null marking an empty slot;
	 * deletion compacts it so the roles stay at the front.
	 */
	private Vector roleSlotList = new Vector();
	private byte selectedSlot = 0;
	/**
	 * Sub-state of the list screen: 0 browsing, 1 popup menu open, 2 "roles full" message, 3
	 * "rename required" message.
	 */
	byte roleMode = 0;
	private int listLineHeight;
	private int listTop;
	private int selectedMapIndex = 0;
	/**
	 * Item order matches the choice numbers tested in handleKeyEvent; the edit variant adds a
	 * rename item first, moving every other choice up by one.
	 */
	private String[] roleMenuLabels = { "Nhập các trò chơi", "Xóa một vai trò",
			"Tạo một vai trò" };
	private String[] roleEditMenuLabels = { "Thay đổi tên", "Nhập các trò chơi",
			"Xóa một vai trò", "Tạo một vai trò" };
	/**
	 * Set when the server confirms a newly created role.
	 */
	static boolean rolesChanged;

	/**
	 * Parallel tables per gender from the create-data reply: ids are resource keys and preview
	 * cell values, codes are what the save packet sends, names are what the hair and face rows
	 * display.
	 */
	private short[] maleHairIds;
	private short[] femaleHairIds;
	private short[] maleHairCodes;
	private short[] femaleHairCodes;
	private String[] maleHairNames;
	private String[] femaleHairNames;
	private short[] maleFaceIds;
	private short[] femaleFaceIds;
	private short[] maleFaceCodes;
	private short[] femaleFaceCodes;
	private String[] maleFaceNames;
	private String[] femaleFaceNames;

	private byte hintTick = 0;
	private String confirmText = "";
	private String deleteWarning = "";
	private RoleNameForm inputForm = null;
	private Alert alertBox = null;
	/**
	 * Set to 4 by returnToGame, so drawing resumes on the fourth paint call after the game screen
	 * is shown again.
	 */
	private byte returnDelay = 0;

	/**
	 * Shares the context's connection and its reader and writer buffers, so every request rewinds
	 * writeStream before writing its payload.
	 */
	public RoleSelectScreen(GameContext gameContext) {
		this.gameContext = gameContext;
		connection = gameContext.connection;
		readStream = gameContext.reader;
		writeStream = gameContext.writer;
		// Loaded only so they are ready for later use; the returned images are not kept here.
		nameInput = GameController.getDataStore();
		GameUtil.loadImage("/ui/occupationframe.png");
		GameUtil.loadImage("/ui/occupationstr.png");
	}

	/**
	 * Releases everything the create and list screens loaded so the screen can be dropped; the
	 * face and hair ids must be released before the arrays are nulled because releaseEntries walks
	 * them.
	 */
	public final void releaseResources() {
		releaseEntries(maleFaceIds);
		releaseEntries(femaleFaceIds);
		releaseEntries(maleHairIds);
		releaseEntries(femaleHairIds);

		maleHairIds = null;
		femaleHairIds = null;
		maleHairCodes = null;
		femaleHairCodes = null;
		maleHairNames = null;
		femaleHairNames = null;
		maleFaceIds = null;
		femaleFaceIds = null;
		maleFaceCodes = null;
		femaleFaceCodes = null;
		maleFaceNames = null;
		femaleFaceNames = null;
		GameResources.gameImage = null;
		GameResources.fontLightImage = null;
		FrameRenderer.getInstance().releaseMenuImages();
		// Each role entry is disposed before the list is emptied, since removeAllElements only
		// drops the references.
		for (byte i = 0; i < roleSlotList.size(); i++) {
			ItemSlot2 slot;
			if ((slot = (ItemSlot2) roleSlotList.elementAt(i)) != null) {
				slot.dispose();
			}
		}
		roleSlotList.removeAllElements();
		if (roleSlots != null) {
			for (byte i = 0; i < roleSlots.length; i++) {
				if (roleSlots[i] != null) {
					roleSlots[i].dispose();
				}

				roleSlots[i] = null;
			}
		}

		roleSlots = null;
		if (visibleRoles != null) {
			for (byte i = 0; i < visibleRoles.length; i++) {
				if (visibleRoles[i] != null) {
					visibleRoles[i].dispose();
				}

				visibleRoles[i] = null;
			}
		}

		visibleRoles = null;
		createBottomImage = null;
		bottomNameImage = null;

		if (roleList != null) {
			roleList.removeAllElements();
		}

		// roleList is left null here; the role-list reply recreates it when it finds it null.
		roleList = null;
		wrappedOccupationLines = null;
		mapImage = null;
		UiPainter.loadingImage = null;
	}

	/**
	 * Releases the resources acquired in readCreateData, keyed by the decimal string of each id
	 * exactly as they were acquired; a null array is checked in the loop condition and releases
	 * nothing.
	 */
	private static void releaseEntries(short values[]) {
		for (byte i = 0; values != null && i < values.length; i++) {
			ResourceStore.releaseByKey((byte) 0, String.valueOf(values[i]));
		}
	}

	/**
	 * Passes the chosen role's cell ids to the hero before the game screen opens.
	 * slot stays null if selectedSlot is out of range or the list is empty.
	 */
	private void applySelectedRole() {
		ItemSlot2 slot = null;
		if (roleSlotList != null && roleSlotList.size() > 0 && selectedSlot >= 0 && selectedSlot < roleSlotList.size()) {
			slot = (ItemSlot2) roleSlotList.elementAt(selectedSlot);
		}
		gameContext.hero.allocateSlots(slot.cellIds.length);
		gameContext.hero.focused = true;
		gameContext.hero.setSlotIds(slot.cellIds);
	}

	private void leaveRoleScreen() {
		// Releases the tables before the two sprite handles so nothing from this screen outlives
		// the switch to the game screen.
		releaseResources();
		if (occupationSprite != null) {
			ResourceStore.releaseHandle(occupationSprite);
		}
		if (baseSprite != null) {
			ResourceStore.releaseHandle(baseSprite);
		}
		occupationSprite = null;
		baseSprite = null;
		gameContext.resetScreen();
		// The role screen is only dropped when it holds no alert, so a pending alert survives the
		// switch.
		if (gameContext.roleScreen.alertBox == null) {
			gameContext.roleScreen = null;
		}
		gameContext.showScreen((short) 17);
		GameResources.loadSelectedFont(false);
		GameResources.releaseLoginImages();
	}

	/**
	 * Resets ticks, list scroll and alertType to 0 on every change, so a state that waits on a
	 * reply shows the loading screen until onServerResponse sets a new alertType.
	 */
	public final void setScreen(byte screen, byte subScreen) {
		screenState = screen;
		subScreenState = subScreen;
		screenTicks = 0;
		UiPainter.scrollOffset = 0;
		alertType = 0;
		switch (screen) {
		case 8:
			// Entering the create screen loads its art and sprite sheets and lays out the preview
			// row; roleSlots and the hair and face tables must already hold data because
			// applyPreviewAll indexes them.
			GameScreen2 dialog = gameContext.screen;
			GameResources.loadSelectedFont(true);
			if (dialog.menu == null) {
				dialog.menu = new WidgetContainer();
			}
			createBottomImage = GameUtil.loadImage("/create_bottom.png");
			bottomNameImage = GameUtil.loadImage("/bottom_name.png");
			occupationSprite = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, "2013", false);
			baseSprite = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, "2014", false);
			updateVisibleRoles();
			// Subtracts the first three spacings from 120, so when paintScreen adds spacings 0 to
			// 2 the centre preview lands at x = 120, matching where the centre character is drawn.
			previewStartX = 120;
			for (int i = 0; i < 3; i++) {
				previewStartX -= GameResources.spacingTable[i];
			}

			wrappedOccupationLines = new String[6][];
			for (int i = 0; i < 6; i++) {
				wrappedOccupationLines[i] = TextUtil.wrapByWidth(occupationDescriptions[i], 210);
			}
			animStep = -1;
			applyPreviewAll();
			editFieldIndex = 0;
			break;

		case 9:
			blinkTick = 0;
			break;

		// The delete confirmation uses the shared input with this screen as listener, capped at
		// six characters.
		case 12:
			nameInput.enabled = true;
			nameInput.listener = this;
			nameInput.setText(confirmText);
			nameInput.setMaxLength(6);
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches one key by screenState and, on the list screen, by roleMode; -3 and -4 step
	 * values back and forward, -1 and -2 move between rows or fields, and -5, -6 and -7 act as
	 * confirm and back.
	 */
	public final void handleKeyEvent(int keyCode) {
		lastKeyCode = keyCode;
		int key = lastKeyCode;
		switch (screenState) {
		case 7:
			if (roleMode == 0) {
				switch (key) {
				// Back from the list leaves for screen -11 and releases this screen's data.
				case -7:
					gameContext.showScreen((short) -11);
					GameResources.inputBlocked = true;
					releaseResources();
					break;

				case -6:
				// On an occupied slot this opens the popup, choosing the variant with the rename
				// item when the role needs renaming; on the empty create row it asks for create
				// data and waits in state 9 with subScreenState 8.
				case -5: {
					ItemSlot2 slot;
					if ((slot = (ItemSlot2) roleSlotList.elementAt(selectedSlot)) != null) {
						if (slot.needsRename) {
							activeMenu = gameContext.screen.dialog = new PopupMenu(roleEditMenuLabels);
						} else {
							activeMenu = gameContext.screen.dialog = new PopupMenu(roleMenuLabels);
						}
						roleMode = 1;
						break;
					}
					requestCreateData();
					setScreen((byte) 9, (byte) 8);
					break;
				}

				case -2:
				case -1:
					mapImage = null;
					// With 2 roles the selection cycles over rows 0 to 2, row 2 being the create
					// row; mapImage is cleared so the background reloads for the new selection.
					selectedSlot = (byte) GameUtil.cycleIndex(selectedSlot,
							roleCount < MAX_ROLES_PER_ACCOUNT ? roleCount + 1 : MAX_ROLES_PER_ACCOUNT, key);
					break;

				default:
					break;
				}
			} else if (roleMode == 1) {
				// Popup results: -1 means no choice yet, -2 means cancelled, and other values
				// index the menu items whose order depends on needsRename.
				ItemSlot2 slot = (ItemSlot2) roleSlotList.elementAt(selectedSlot);
				activeMenu.handleKey(key);
				byte choice;
				if ((choice = activeMenu.getResult()) != -1) {
					if (choice == -2) {
						activeMenu = null;
						roleMode = 0;
					} else if (slot.needsRename) {
						if (choice == 0) {
							// In the rename variant, entering the game is replaced by the
							// rename-required message (roleMode 3) rather than loading the role.
							showTextInput(null, true);
						} else if (choice == 1) {
							roleMode = 3;
						} else if (choice == 2) {
							if (slot != null) {
								selectedRoleId = slot.tag;
								nameInput.resetMode();
								releaseInputState();
								confirmText = "";
								// A nonzero native input mode uses a system form for the
								// confirmation text; otherwise the in-screen confirm state 12
								// collects it.
								if (gameContext.screen.nativeInputMode != 0) {
									showVerifyForm();
								} else {
									setScreen((byte) 12, (byte) 7);
								}
								deleteWarning = "Xóa một vai trò sẽ không có thể để phục hồi xóa và sau đó xác nhận.";
							}
						} else if (choice == 3) {
							// Creation proceeds only if some slot is empty: with preview data
							// already loaded it goes straight to the create screen, otherwise it
							// returns to the list, and both send a fresh create-data request.
							for (int i = 0; i < roleSlotList.size(); i++) {
								if (roleSlotList.elementAt(i) == null) {
									if (null != maleFaceCodes && roleSlots != null) {
										setScreen((byte) 8, (byte) 7);
									} else {
										setScreen((byte) 7, (byte) 6);
									}
									requestCreateData();
									roleNameText = "";
									return;
								}
							}
						}
					} else if (choice == 0) {
						// Copies the role's id, name, occupation, gender and level into
						// GameResources.roleInfo before handing its cell ids to the hero and
						// leaving the screen.
						if (slot != null) {
							GameResources.roleInfo[0] = Integer.toString(slot.tag);
							GameResources.roleInfo[GameResources.roleNameIndex] = slot.label;
							GameResources.roleInfo[GameResources.roleOccupationIndex] = String.valueOf(slot.occupation);
							GameResources.roleInfo[GameResources.roleGenderIndex] = String.valueOf(slot.gender);
							GameResources.roleInfo[GameResources.roleLevelIndex] = String.valueOf(slot.level);
							roleMode = 0;
							applySelectedRole();
							leaveRoleScreen();
						}
					} else if (choice == 1) {
						if (slot != null) {
							selectedRoleId = slot.tag;
							nameInput.resetMode();
							releaseInputState();
							confirmText = "";
							if (gameContext.screen.nativeInputMode != 0) {
								showVerifyForm();
							} else {
								setScreen((byte) 12, (byte) 7);
							}
							deleteWarning = "Xóa một vai trò sẽ không có thể để phục hồi xóa và sau đó xác nhận.";
						}
					} else if (choice == 2) {
						for (int i = 0; i < roleSlotList.size(); i++) {
							if (roleSlotList.elementAt(i) == null) {
								requestCreateData();
								// nextInt() % 4 ranges from -3 to 3 and negatives are flipped, so
								// the occupation is 0 to 3; for example -2 becomes 2.
								int random = GameResources.random.nextInt() % 4;
								occupationIndex = (byte) (random > 0 ? random : -random);
								roleNameText = "";
								return;
							}
						}
						// every slot is taken
						roleMode = 2;
					}
				}
				// Clears the consumed result so the same choice is not acted on again at the next
				// key.
				if (activeMenu != null) {
					activeMenu.clearResult();
				}
			} else if (roleMode == 2) {
				// Any confirm or back key closes the "full" or "rename required" message and
				// returns to the popup.
				if (key == -6 || key == -5 || key == -7) {
					roleMode = 1;
				}
			} else if (roleMode == 3 && (key == -6 || key == -5 || key == -7)) {
				roleMode = 1;
			}
			break;

		case 8:
			switch (key) {
			case -7:
				// Back from creation returns to the list when roles exist; with none it leaves the
				// role screens entirely.
				if (roleCount != 0) {
					setScreen((byte) 7, (byte) 8);
					break;
				}
				gameContext.showScreen((short) -11);
				GameResources.inputBlocked = true;
				releaseResources();
				break;

			case -6:
				// A blank name cannot be saved; on the name field the key opens the name input
				// instead.
				if (TextUtil.isBlank(roleNameText)) {
					if (editFieldIndex == 3) {
						showTextInput(roleNameText, false);
					}
				} else {
					alertType = 0;
					// Save payload in order: name string, occupation byte, gender byte, then the
					// hair and face codes as shorts from the current gender's tables; the screen
					// then waits in state 9 with subScreenState 8.
					writeStream.rewind();
					writeStream.writeString(roleNameText);
					writeStream.writeByte(occupationIndex);
					writeStream.writeByte(genderIndex);
					writeStream.writeShort(genderIndex == 0 ? maleHairCodes[hairIndex] : femaleHairCodes[hairIndex]);
					writeStream.writeShort(genderIndex == 0 ? maleFaceCodes[faceIndex] : femaleFaceCodes[faceIndex]);
					connection.send(CMD_SAVE_ROLE, writeStream.toByteArray());
					setScreen((byte) 9, (byte) 8);
					roleMode = 0;
				}
				updateVisibleRoles();
				break;

			case -5:
				if (editFieldIndex != 3) {
					editFieldIndex++;
					break;
				}
				// on the name field this falls through and opens the name input
			case '#':
				showTextInput(roleNameText, false);
				break;

			case -4:
			case -3:
				// Left and right change the focused value with wrap-around: occupation restarts
				// the description scroll and, like gender, re-dresses every preview, while hair
				// and face only re-dress the selected one.
				mapImage = null;
				if (editFieldIndex == 0) {
					occupationIndex = stepIndex(key, 6, occupationIndex);
					scrollPosition = 0;
					applyPreviewAll();
				} else if (editFieldIndex == 1) {
					genderIndex = stepIndex(key, ChoiceOptions.genderLabels.length, genderIndex);
					applyPreviewAll();
				} else if (editFieldIndex == 5) {
					faceIndex = stepIndex(key, genderIndex == 0 ? maleFaceCodes.length
							: femaleFaceCodes.length, faceIndex);
					applyPreviewSelected();
				} else if (editFieldIndex == 2) {
					hairIndex = stepIndex(key, genderIndex == 0 ? maleHairCodes.length
							: femaleHairCodes.length, hairIndex);
					applyPreviewSelected();
				}
				updateVisibleRoles();
				break;

			case -2:
				mapImage = null;
				// Down stops at field 4 and up at field 0.
				if (editFieldIndex < 4) {
					editFieldIndex++;
				}
				break;

			case -1:
				mapImage = null;
				if (editFieldIndex > 0) {
					editFieldIndex--;
				}
				break;

			default:
				break;
			}
			break;

		case 9:
			// Keys only matter once a message is showing (alertType > 0); -7 in the delete and
			// rename flow returns to the list for rename errors 3 to 5 and re-requests the role
			// list after a successful rename.
			if (alertType > 0) {
				if (key != -6 && key != -5) {
					if (key == -7 && subScreenState == 7) {
						if (alertType == 3 || alertType == 4 || alertType == 5) {
							setScreen(subScreenState, (byte) 9);
							break;
						}
						if (alertType == 6) {
							roleMode = 0;
							roleSlots = null;
							sendRoleListRequest(false);
							setScreen((byte) 9, (byte) 6);
						}
					}
				} else {
					// Confirm on a role-list load error stops the MIDlet; for other flows except 7
					// it returns to the state recorded in subScreenState.
					if (subScreenState == 6) {
						renderEnabled = false;
						GameController.getInstance().stopMidlet();
						break;
					}
					if (subScreenState != 7) {
						setScreen(subScreenState, (byte) 9);
						break;
					}
					// After a successful rename, confirm enters the game with the selected role;
					// after a rename error it reopens the name input.
					if (alertType == 6) {
						ItemSlot2 slot;
						if ((slot = getSelectedRole()) != null) {
							GameResources.roleInfo[0] = Integer.toString(slot.tag);
							GameResources.roleInfo[GameResources.roleNameIndex] = slot.label;
							GameResources.roleInfo[GameResources.roleOccupationIndex] = String.valueOf(slot.occupation);
							GameResources.roleInfo[GameResources.roleGenderIndex] = String.valueOf(slot.gender);
							GameResources.roleInfo[GameResources.roleLevelIndex] = String.valueOf(slot.level);
							roleMode = 0;
							applySelectedRole();
							leaveRoleScreen();
							break;
						}
					} else if (alertType == 3 || alertType == 4 || alertType == 5) {
						showTextInput(null, true);
						break;
					}
				}
			}
			break;

		case 11:
			if (key != -6 && key != -5) {
				if (key == -7) {
					if (subScreenState == 7) {
						setScreen(subScreenState, (byte) 11);
						break;
					}
					if (subScreenState == 8) {
						setScreen((byte) 8, (byte) 11);
					}
				}
			} else {
				// Confirming in the delete flow sends the delete with an empty password and waits;
				// in the create flow it returns to the create screen.
				if (subScreenState == 7) {
					sendDeleteRole(selectedRoleId, "");
					setScreen((byte) 9, (byte) 7);
					break;
				}
				if (subScreenState == 8) {
					setScreen((byte) 8, (byte) 11);
					break;
				}
			}
			break;

		case 12:
			// Keys act only while the input accepts them; every key is still forwarded to
			// nameInput below so it can edit the text.
			if (nameInput.acceptKeys) {
				if (key != -6 && key != -5) {
					if (key == -7 && subScreenState == 7) {
						setScreen(subScreenState, (byte) 12);
						releaseInputState();
						confirmText = "";
					}
				} else if (subScreenState == 7) {
					// The typed text must equal this literal exactly to send the delete; anything
					// else raises the hint box.
					if (confirmText.equals("xóa")) {
						sendDeleteRole(selectedRoleId, "");
						setScreen((byte) 9, (byte) 7);
						releaseInputState();
						confirmText = "";
						roleMode = 0;
					} else {
						showErrorHint = 1;
					}
				}
			}
			nameInput.handleKey(key);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a native form for the delete confirmation text and suspends drawing until
	 * returnToGame.
	 */
	private void showVerifyForm() {
		renderEnabled = false;
		inputForm = null;
		inputForm = new RoleNameForm(this, roleNameText, false, (byte) 1, "Mật độ xác minh");
		GameController.getInstance().showDisplayable(inputForm);
	}

	public final ItemSlot2 getSelectedRole() {
		return (ItemSlot2) roleSlotList.elementAt(selectedSlot);
	}

	/**
	 * Steps an index with wrap-around: with wrap 6, 0 on -3 becomes 5 and 5 on -4 becomes 0; any
	 * other key returns it unchanged.
	 */
	private static byte stepIndex(int key, int wrap, byte curr) {
		if (key == -3) {
			if (--curr < 0) {
				curr = (byte) (wrap - 1);
			}
		} else if (key == -4 && ++curr >= wrap) {
			curr = 0;
		}
		return curr;
	}

	/**
	 * Draws the current state once per call; while rendering is suspended it only counts down
	 * returnDelay.
	 */
	public final void paintScreen(Graphics graphics) {
		if (renderEnabled) {
			blinkTick++;
			if (blinkTick > 10) {
				blinkTick = 0;
			}
			graphics.setFont(GameResources.smallFont);
			currentGraphics = graphics;
			switch (screenState) {
			case 7:
				if (roleMode == 0) {
					drawRoleList(graphics);
				} else if (roleMode == 1) {
					drawRoleListWithMenu(graphics);
				} else if (roleMode == 2) {
					drawRoleListWithMenu(graphics);
					UiPainter.drawChoiceDialog(graphics, "Vai trò là đầy đủ!", (byte) 3);
				} else if (roleMode == 3) {
					drawRoleListWithMenu(graphics);
					drawMessageBox(graphics,
							"Tên của bạn không đáp ứng các đặc điểm kỹ thuật, xin vui lòng thay đổi tên!",
							(byte) 3);
				}
				break;

			case 8:
				// The create screen draws nothing until the create-data reply has filled
				// roleSlots.
				if (roleSlots != null) {
					int x = previewStartX;
					previewY = 114;
					int startX = x;
					currentGraphics.setClip(0, 20, 240, 111);
					if (mapImage == null) {
						// The background map is picked by the centre character's occupation plus
						// one and is cached until a key clears mapImage.
						mapImage = GameUtil.loadImage("/loginmap_" + (visibleRoles[2].occupation + 1) + ".png");
					}
					currentGraphics.drawImage(mapImage, 0, 0, 20);
					currentGraphics.setClip(0, 0, 240, 320);
					// x advances by each spacing before drawing, so neighbours sit either side of
					// 120 and the centre slot is skipped here and drawn below.
					for (int i = 0; i < visibleRoles.length; i++) {
						x += GameResources.spacingTable[i];
						if (i != 2) {
							drawRolePreview(currentGraphics, x, previewY, visibleRoles[i], (byte) 0);
						}
					}
					int endX = x;

					UiPainter.drawTiledPanel(0, 28, 240, 98, currentGraphics);
					UiPainter.drawTitleWithPanel("Tạo một vai trò", 123, currentGraphics);

					if (occupationSprite.isLoaded()) {
						occupationSprite.paintFrameAt(currentGraphics, occupationIndex, occupationFrame, 120, 28,
								false, false, null, (byte) 0);
					}
					if (baseSprite.isLoaded()) {
						baseSprite.paintFrameAt(currentGraphics, 0, baseFrame, 120, 110, false, false, null,
								(byte) 0);
					}

					// Both sprite animations advance one frame per paint and wrap at the count
					// returned by getFrameFlag(0).
					occupationFrame++;
					if (occupationFrame >= occupationSprite.getFrameFlag(0)) {
						occupationFrame = 0;
					}
					baseFrame++;
					if (baseFrame >= baseSprite.getFrameFlag(0)) {
						baseFrame = 0;
					}

					// the centre character plays the preview sequence once, then stands still
					ItemSlot2 centerRole = visibleRoles[2];
					int animResult;
					if (centerRole != null) {
						if (animStep >= previewAnimSequence.length) {
							animResult = -1;
						} else {
							if (animStep == -1) {
								animStep = 0;
							}
							// drawAnimStep returning -1 marks the end of the current action; the
							// next one starts from a reset animation, and after the last the
							// centre character is drawn with action 1 every frame.
							if (centerRole.drawAnimStep(currentGraphics, 120, 110, 2,
									previewAnimSequence[animStep]) == -1) {
								animStep++;
								centerRole.resetAnim();
							}
							animResult = 1;
						}
					} else {
						animResult = 1;
					}
					if (animResult == -1) {
						drawRolePreview(currentGraphics, 120, 110, visibleRoles[2], (byte) 1);
					}

					// Arrows sit 25 pixels outside the outermost previews and blink only while the
					// occupation field has focus.
					int arrowY = previewY - 20;
					int rightX = endX + 25;
					int leftX = startX - 25;
					if (editFieldIndex == 0) {
						int arrowFrame = blinkTick % 10 < 4 ? 0 : 3;
						UiPainter.drawArrowTriangle(currentGraphics, leftX, arrowY, (byte) 2, arrowFrame,
								ColorPalette.highlightColor);
						UiPainter.drawArrowTriangle(currentGraphics, rightX, arrowY, (byte) 3, arrowFrame,
								ColorPalette.highlightColor);
					} else {
						UiPainter.drawArrowTriangle(currentGraphics, leftX, arrowY, (byte) 2, 0, 7590856);
						UiPainter.drawArrowTriangle(currentGraphics, rightX, arrowY, (byte) 3, 0, 7590856);
					}

					// Centres a block one label plus six characters wide on x = 120; with
					// charWidth 12 this gives 120 - 50 = 70.
					int labelX = 120 - (GameResources.charWidth * 6 + 28) / 2;
					int boxX = (labelX - createBottomImage.getWidth()) >> 1;
					// The name strip image holds six equal segments, one per occupation, and the
					// segment at occupationIndex times its width is drawn.
					int nameSegWidth = bottomNameImage.getWidth() / 6;
					UiPainter.drawImageFlipped(currentGraphics, createBottomImage, boxX, 133, false, false);
					UiPainter.drawImageRegionFlipped(currentGraphics, bottomNameImage,
							occupationIndex * nameSegWidth, 0, nameSegWidth, bottomNameImage.getHeight(),
							boxX + 2, 137, false, false);

					int rowY = 139 + (GameResources.fontHeight >> 1);
					drawLabelRow("Giới Tính:", labelX, rowY);
					rowY += GameResources.fontHeight;
					drawLabelRow("Tóc:", labelX, rowY);
					rowY += GameResources.fontHeight;
					UiPainter.drawLabeledBox(currentGraphics, roleNameText,
							labelX + currentGraphics.getFont().stringWidth(nameLabel) + 5, rowY,
							GameResources.charWidth * 6 + 4, GameResources.lineSpacing + 1, editFieldIndex, 3);
					UiPainter.drawTextLine(nameLabel, labelX, rowY, Graphics.TOP | Graphics.LEFT, -1,
							editFieldIndex == 3 ? 16711680 : 7590856, currentGraphics);

					int textY = rowY + (GameResources.lineSpacing + 5);
					// The description fills from textY down to y = 286, that is 296 minus a
					// 10-pixel margin.
					drawScrollingText(currentGraphics, occupationIndex, 10, textY, 220, 296 - textY - 10);
				}
				break;

			case 9:
				if (alertType == 0) {
					UiPainter.drawLoadingScreen(graphics);
					break;
				}
				if (alertType == -1) {
					UiPainter.drawScreenWithHeader("Kết hợp dịch vụ", "", "", graphics);
					UiPainter.drawFooterButtons(null, null, graphics);
					break;
				}
				graphics.setColor(16777215);
				String msg = "";
				int msgButton = 0;
				if (alertType == 10) {
					msg = "Lỗi mạng";
					msgButton = 1;
				}
				// Some replies are handled here rather than in onServerResponse: a loaded list
				// moves to the list screen, an empty list immediately asks for create data, and a
				// successful delete returns to the list.
				switch (subScreenState) {
				case 6:
					if (alertType == 1) {
						setScreen((byte) 7, (byte) 6);
					} else if (alertType == 5) {
						requestCreateData();
						setScreen((byte) 9, (byte) 8);
					} else if (alertType == 2) {
						msg = "Nhận thất bại";
						msgButton = 1;
					} else if (alertType == 3) {
						msg = "Phiên bản quá thấp";
						msgButton = 1;
					}
					break;

				case 7:
					if (alertType == 1) {
						setScreen((byte) 7, (byte) 9);
						msg = "Đã xoá thành công";
					} else if (alertType == 2) {
						msg = "Xóa không";
						msgButton = 1;
					} else if (alertType == 3) {
						msg = "Tên vai trò là null hoặc vượt quá giới hạn chiều dài, và sửa đổi vai trò";
						msgButton = 1;
					} else if (alertType == 4) {
						msg = "Nhân vật bất hợp pháp trong các tên vai trò, và sửa đổi vai trò";
						msgButton = 1;
					} else if (alertType == 5) {
						msg = "Tên vai trò đã tồn tại, và cho dù để thay đổi vai trò";
						msgButton = 1;
					} else if (alertType == 6) {
						msg = "Sửa đổi tên vai trò của thành công, đăng nhập";
						msgButton = 1;
					}
					break;

				case 8:
					if (alertType != 1) {
						if (alertType == 2) {
							msg = "Tên vai trò đã tồn tại.";
							msgButton = 1;
						} else if (alertType == 3) {
							msg = "Không thể tạo";
							msgButton = 1;
						} else if (alertType == 4) {
							msg = "Tên vai trò không thể được đăng ký.";
							msgButton = 1;
						}
					}
					break;

				default:
					break;
				}
				if (msgButton != 0) {
					// Rename results in the delete and rename flow get both buttons (type 3);
					// other messages get only the confirm button.
					if (subScreenState == 7 && (alertType == 6 || alertType == 5 || alertType == 4 || alertType == 3)) {
						drawMessageBox(graphics, msg, (byte) 3);
					} else {
						drawMessageBox(graphics, msg, (byte) 0);
					}
				}
				break;

			case 11:
				UiPainter.drawChoiceDialog(graphics, statusMessage, (byte) 3);
				break;

			case 12:
				drawConfirmDialog(graphics);
				break;

			default:
				break;
			}
			return;
		}
		// Counting happens only while drawing is suspended; reaching zero re-enables drawing on
		// the next call.
		if (returnDelay > 0) {
			returnDelay--;
			if (returnDelay == 0) {
				renderEnabled = true;
			}
		}
	}

	// index (occupation << 1) + gender picks a preview character; neighbours are other occupations
	private void updateVisibleRoles() {
		// Fills the five-entry window around (occupation << 1) + gender, stepping by 2 so every
		// neighbour keeps the same gender and wrapping modulo 12. For example, occupation 1,
		// gender 0 gives centre 2, right neighbours 4 and 6, left neighbours 0 and (-2 + 12) % 12
		// = 10.
		if (visibleRoles == null) {
			visibleRoles = new ItemSlot2[5];
		}
		if (roleSlots == null) {
			return;
		}
		visibleRoles[2] = roleSlots[(occupationIndex << 1) + genderIndex];
		int next = (occupationIndex << 1) + genderIndex + 2;
		for (int i = 3; i < 5; i++) {
			visibleRoles[i] = roleSlots[next % 12];
			next += 2;
		}
		int prev = (occupationIndex << 1) + genderIndex - 2;
		for (int i = 1; i >= 0; i--) {
			if (prev < 0) {
				prev = (prev + 12) % 12;
			}
			visibleRoles[i] = roleSlots[prev];
			prev -= 2;
		}
		// Restarting the animation makes each newly centred character replay the preview sequence
		// from the start.
		animStep = -1;
		visibleRoles[2].resetAnim();
	}

	/**
	 * Chooses the value by exact label text, so callers must pass the same literals tested here.
	 */
	private void drawLabelRow(String label, int x, int y) {
		UiPainter.drawTextLine(label, x, y, Graphics.TOP | Graphics.LEFT, -1, 7590856, currentGraphics);
		if (label.equals("Giới Tính:")) {
			drawOptionRow(x + GameResources.smallFont.stringWidth(label), y, ChoiceOptions.genderLabels[genderIndex],
					editFieldIndex == 1);
			return;
		}
		if (label.equals("Face:")) {
			drawOptionRow(x + GameResources.smallFont.stringWidth(label), y,
					genderIndex == 0 ? maleFaceNames[faceIndex] : femaleFaceNames[faceIndex], editFieldIndex == 5);
			return;
		}
		if (label.equals("Tóc:")) {
			drawOptionRow(x + GameResources.smallFont.stringWidth(label), y,
					genderIndex == 0 ? maleHairNames[hairIndex] : femaleHairNames[hairIndex], editFieldIndex == 2);
		}
	}

	/**
	 * Draws a value centred between two arrows spaced text width plus 14 apart; the highlighted
	 * form blinks with blinkTick.
	 */
	private void drawOptionRow(int x, int y, String value, boolean highlighted) {
		int width = GameResources.smallFont.stringWidth(value) + 14;
		int left = x;
		int arrowY = y + (GameResources.fontHeight >> 1);
		if (highlighted) {
			int frame = blinkTick % 10 < 4 ? 0 : 3;
			UiPainter.drawArrowTriangle(currentGraphics, left, arrowY, (byte) 2, frame, ColorPalette.highlightColor);
			UiPainter.drawTextLine(value, left + (width >> 1), y, Graphics.TOP | Graphics.HCENTER, -1,
					ColorPalette.highlightColor, currentGraphics);
			UiPainter.drawArrowTriangle(currentGraphics, left + width, arrowY, (byte) 3, frame,
					ColorPalette.highlightColor);
			return;
		}
		UiPainter.drawArrowTriangle(currentGraphics, left, arrowY, (byte) 2, 0, 7590856);
		UiPainter.drawTextLine(value, left + (width >> 1), y, Graphics.TOP | Graphics.HCENTER, -1, 7590856,
				currentGraphics);
		UiPainter.drawArrowTriangle(currentGraphics, left + width, arrowY, (byte) 3, 0, 7590856);
	}

	/**
	 * Re-dresses only the centre character, calling setCell only when the cell value actually
	 * changes.
	 */
	private void applyPreviewSelected() {
		short hairValue = genderIndex == 0 ? maleHairIds[hairIndex] : femaleHairIds[hairIndex];
		short faceValue = genderIndex == 0 ? maleFaceIds[faceIndex] : femaleFaceIds[faceIndex];
		ItemSlot2 item;
		if ((item = roleSlots[(occupationIndex << 1) + genderIndex]).cellIds[HAIR_LAYER] != hairValue) {
			item.setCell(hairValue, HAIR_LAYER);
		}
		if (item.cellIds[FACE_LAYER] != faceValue) {
			item.setCell(faceValue, FACE_LAYER);
		}
	}

	/**
	 * Gives every preview the current hair and face, so moving to another occupation or gender
	 * shows the same choices already applied.
	 */
	private void applyPreviewAll() {
		short hairValue = genderIndex == 0 ? maleHairIds[hairIndex] : femaleHairIds[hairIndex];
		short faceValue = genderIndex == 0 ? maleFaceIds[faceIndex] : femaleFaceIds[faceIndex];
		for (int i = 0; i < roleSlots.length; i++) {
			ItemSlot2 item;
			if ((item = roleSlots[i]).cellIds[HAIR_LAYER] != hairValue) {
				item.setCell(hairValue, HAIR_LAYER);
			}
			if (item.cellIds[FACE_LAYER] != faceValue) {
				item.setCell(faceValue, FACE_LAYER);
			}
		}
	}

	/**
	 * Scrolls only when the wrapped lines exceed the visible rows, moving one pixel per frame.
	 * With fontHeight 12 and height 120 there are 10 rows; 14 lines scroll until scrollPosition
	 * drops below -336, 168 pixels up, then restart at 240, 120 pixels down.
	 */
	private void drawScrollingText(Graphics graphics, byte index, int x, int y, int width, int height) {
		int visibleRows = height / GameResources.fontHeight;
		int length = wrappedOccupationLines[index].length;
		if (visibleRows < length) {
			scrollPosition -= 2;
			if (scrollPosition < -length * GameResources.fontHeight << 1) {
				scrollPosition = visibleRows * GameResources.fontHeight << 1;
			}
		}
		graphics.setClip(10, y + 4, 220, height - 8);
		for (int i = 0; i < length; i++) {
			UiPainter.drawTextLine(wrappedOccupationLines[index][i], 18,
					y + 5 + (scrollPosition >> 1) + i * GameResources.fontHeight + 2, 20, -1, 12648102, graphics);
		}

		graphics.setClip(0, 0, 240, 320);
	}

	private static void drawRolePreview(Graphics g, int x, int y, ItemSlot2 slot, byte action) {
		if (slot != null) {
			slot.drawSprite(g, x, y, 2, action);
		}
	}

	/**
	 * Draws the map background, one row per role, the selected role's details and sprite, and the
	 * create row while there is room; listTop works out to 48 + 4 * 29 + 8 = 172.
	 */
	private void drawRoleList(Graphics graphics) {
		int width = GameResources.fontHeight * 3 + 6;
		listLineHeight = 29;
		listTop = 48 + (listLineHeight << 2) + 8;
		graphics.setClip(0, 0, 240, 320);
		GameScreen2.updateListScroll(4, 228 / listLineHeight, selectedSlot);
		// The create row keeps the last role's map because selectedMapIndex changes only when a
		// real role is selected.
		if (selectedSlot < roleCount) {
			selectedMapIndex = ((ItemSlot2) roleSlotList.elementAt(selectedSlot)).occupation;
		}
		if (mapImage == null) {
			mapImage = GameUtil.loadImage("/loginmap_" + (selectedMapIndex + 1) + ".png");
		}
		graphics.setColor(942674);
		graphics.drawImage(mapImage, 0, 25, 20);
		graphics.fillRect(4, listTop + listLineHeight - 16, 232, 200);
		UiPainter.drawTitleWithPanel("Danh sách các vai trò", listTop + listLineHeight - 20, graphics);

		if (roleCount != 0) {
			FrameRenderer.getInstance().drawFrame((byte) 1, 4, 33, width + 4,
					listLineHeight * (roleCount == MAX_ROLES_PER_ACCOUNT ? 5 : 4));
			for (int i = 0; i < roleCount; i++) {
				if (selectedSlot == i) {
					UiPainter.drawBevelBox(graphics, 17, 51 + i * listLineHeight,
							GameResources.smallFont.stringWidth("Vai trò của một"), GameResources.fontHeight,
							3226458, 1788253, 3695209);
				}
				UiPainter.drawTextLine("Vai trò" + (i + 1), 4 + (width >> 1), 51 + i * listLineHeight, 17, -1,
						ColorPalette.highlightColor, graphics);
				if (selectedSlot == i) {
					ItemSlot2 slot = (ItemSlot2) roleSlotList.elementAt(i);
					int originY = listTop + listLineHeight;
					originY += 2;
					String line1 = new StringBuffer().append("Xia Minh:").append(slot.label).toString();
					String line2 = new StringBuffer().append("Level:").append(slot.level).append("Cấp").toString();
					int color = ColorPalette.highlightColor;
					UiPainter.drawScrollingText(graphics, line1, -1, color, 8, originY, 216, (byte) 100, false);
					originY += GameResources.fontHeight;
					UiPainter.drawTextLine(line2, 8, originY, Graphics.TOP | Graphics.LEFT, -1, color, graphics);
					originY += GameResources.fontHeight;
					UiPainter.drawScrollingText(graphics,
							new StringBuffer().append("Đến từ:").append(slot.origin).toString(), -1, color, 8,
							originY, 216, (byte) 100, false);
					ItemSlot2.drawShadow(graphics, 150, 148);
					slot.drawSprite(graphics, 150, 145, 2, (byte) 3);
				}
			}
		}
		if (roleCount < MAX_ROLES_PER_ACCOUNT) {
			String newRoleLabel = "Tạo một vai trò";
			int stringWidth = graphics.getFont().stringWidth(newRoleLabel);
			// Frame style 2 marks the create row as selected, style 3 as unselected.
			if (roleCount == selectedSlot) {
				FrameRenderer.getInstance().drawFrame((byte) 2, 7, listTop - 20, stringWidth + 10, 15);
			} else {
				FrameRenderer.getInstance().drawFrame((byte) 3, 7, listTop - 20, stringWidth + 10, 15);
			}
			UiPainter.drawTextLine(newRoleLabel, 12, listTop - 17, 20, -1, ColorPalette.highlightColor, graphics);
		}
	}

	private void drawRoleListWithMenu(Graphics graphics) {
		drawRoleList(graphics);
		if (activeMenu != null) {
			activeMenu.paint(graphics);
		}
	}

	/**
	 * Text from the inputs is stored according to the current state; other states ignore it.
	 */
	public final void accept(String text) {
		if (screenState == 3) {
			GameResources.fieldValues[0] = text;
			return;
		}
		if (screenState == 12) {
			confirmText = text;
		}
	}

	/**
	 * The create-data request has an empty payload.
	 */
	private void requestCreateData() {
		writeStream.rewind();
		connection.send(CMD_GET_CREATE_DATA, writeStream.toByteArray());
	}

	/**
	 * Resets alertType so the wait state shows the loading screen until the delete reply; the
	 * payload is the role id followed by the password string.
	 */
	private void sendDeleteRole(int roleId, String password) {
		alertType = 0;
		writeStream.rewind();
		writeStream.writeInt(roleId);
		writeStream.writeString(password);
		connection.send(CMD_DELETE_ROLE, writeStream.toByteArray());
	}

	final void sendRoleListRequest(boolean flag) {
		alertType = 0;
		writeStream.rewind();
		writeStream.writeBoolean(flag);
		connection.send(CMD_GET_ROLE_LIST, writeStream.toByteArray());
	}

	/**
	 * Reads each reply from the shared readStream; read order must match the server's field order
	 * exactly.
	 */
	public final void onServerResponse(int packetId) {
		switch (packetId) {
		case CMD_SAVE_ROLE: {
			byte result = readStream.readByte();
			// On success the new role fills the first empty slot, is selected and entered straight
			// away.
			if (result == 1) {
				rolesChanged = true;
				roleCount++;
				ItemSlot2 newItem = readRole(readStream);
				for (int i = 0; i < roleSlotList.size(); i++) {
					if (roleSlotList.elementAt(i) == null) {
						roleSlotList.setElementAt(newItem, i);
						selectedSlot = (byte) i;
						ItemSlot2 newRole = (ItemSlot2) roleSlotList.elementAt(selectedSlot);
						GameResources.roleInfo[0] = Integer.toString(newRole.tag);
						GameResources.roleInfo[GameResources.roleNameIndex] = newRole.label;
						GameResources.roleInfo[GameResources.roleOccupationIndex] = String.valueOf(newRole.occupation);
						GameResources.roleInfo[GameResources.roleGenderIndex] = String.valueOf(newRole.gender);
						GameResources.roleInfo[GameResources.roleLevelIndex] = String.valueOf(newRole.level);
						roleMode = 0;
						applySelectedRole();
						leaveRoleScreen();
						gameContext.onRoleCreated();
						break;
					}
				}
				alertType = 1;
			} else if (result == 4) {
				// Result codes map to the create-flow messages: 4 to 2, 5 to 4, and any other
				// failure to 3.
				alertType = 2;
			} else if (result == 5) {
				alertType = 4;
			} else {
				alertType = 3;
			}
			break;
		}

		case CMD_GET_CREATE_DATA:
			// readCreateData sets alertType 1 on success, which opens the create screen; on
			// failure the screen returns to the list.
			readCreateData();
			if (alertType == 1) {
				setScreen((byte) 8, (byte) 7);
			} else {
				setScreen((byte) 7, (byte) 8);
			}
			break;

		case CMD_GET_ROLE_LIST: {
			byte result = readStream.readByte();
			if (result == 1) {
				if (roleList == null) {
					roleList = new Vector(3, 1);
				}
				roleList.removeAllElements();
				roleSlotList.removeAllElements();
				// Four empty slots are laid down first so the list always has
				// MAX_ROLES_PER_ACCOUNT entries, with returned roles filling from index 0.
				for (int i = 0; i < 4; i++) {
					roleSlotList.addElement(null);
				}
				ItemSlot2[] items = readRoleList(readStream);
				roleCount = items.length;
				for (int i = 0; i < items.length; i++) {
					roleSlotList.setElementAt(items[i], i);
				}
				// An empty account is marked with alertType 5 so the painter starts creation
				// directly.
				if (items.length > 0) {
					alertType = 1;
				} else {
					alertType = 5;
				}
			} else if (result == 0) {
				alertType = 2;
			} else if (result == -1) {
				alertType = 3;
			} else if (result == -2) {
				alertType = -1;
			}
			break;
		}

		case CMD_DELETE_ROLE:
			if (readStream.readByte() == 1) {
				ResourceStore.deleteRoleData(((ItemSlot2) roleSlotList.elementAt(selectedSlot)).tag);
				((ItemSlot2) roleSlotList.elementAt(selectedSlot)).dispose();
				roleSlotList.setElementAt(null, selectedSlot);
				roleCount--;
				// Compacts the remaining roles to the front, keeping their order.
				Vector remaining = new Vector();
				int size = roleSlotList.size();
				for (int i = 0; i < size; i++) {
					if (roleSlotList.elementAt(i) != null) {
						remaining.addElement(roleSlotList.elementAt(i));
					}
				}
				// pad with empty slots back to the original size
				for (int i = 0; i < size; i++) {
					// elementAt throws for indexes past the end, and each throw appends a null;
					// with size 4 and two roles left, indexes 2 and 3 throw and the list returns
					// to four entries.
					try {
						remaining.elementAt(i);
					} catch (Exception e) {
						remaining.addElement(null);
					}
				}
				roleSlotList = remaining;
				roleMode = 0;
				activeMenu = null;
				selectedSlot = 0;
				gameContext.screen.showStatus("Đã xoá thành công");
			} else {
				gameContext.screen.showStatus(readStream.readString());
			}
			// Success and failure both return to the list with subScreenState 11, after showing
			// either the fixed text or the server's message.
			setScreen((byte) 7, (byte) 11);
			break;

		case 303: {
			byte result = readStream.readByte();
			// Rename reply codes map to the alertType values 6, 3, 4 and 5 that the delete and
			// rename flow displays.
			if (result == 1) {
				alertType = 6;
			} else if (result == -1) {
				alertType = 3;
			} else if (result == -2) {
				alertType = 4;
			} else if (result == -3) {
				alertType = 5;
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Payload: ok byte, occupation count, then per occupation a mapping flag and two characters
	 * (gender 0 then 1), the default occupation, four tables (male hair, female hair, male face,
	 * female face) each a count and code, id and name triples, and finally the default name.
	 */
	private void readCreateData() {
		if (readStream.readByte() == 1) {
			PacketBuffer stream = readStream;
			byte occupationCount;
			// Each occupation yields two previews, so 6 occupations give 12 slots, matching
			// updateVisibleRoles' modulo 12.
			ItemSlot2[] slots = new ItemSlot2[(occupationCount = stream.readByte()) << 1];
			for (byte i = 0; i < occupationCount; i++) {
				boolean useMapping = stream.readBoolean();
				for (byte j = 0; j < 2; j++) {
					ItemSlot2 item;
					(item = new ItemSlot2()).setOccupation(i);
					item.gender = j;
					item.useMapping = useMapping;
					item.load(stream);
					item.level = 1;
					slots[(i << 1) + j] = item;
				}
			}
			roleSlots = slots;
			occupationIndex = readStream.readByte();

			byte maleHairCount = readStream.readByte();
			maleHairIds = new short[maleHairCount];
			maleHairCodes = new short[maleHairCount];
			maleHairNames = new String[maleHairCount];
			for (byte i = 0; i < maleHairCount; i++) {
				maleHairCodes[i] = readStream.readShort();
				maleHairIds[i] = readStream.readShort();
				maleHairNames[i] = readStream.readString();
				// Each hair and face id is acquired as a resource keyed by its decimal string;
				// releaseEntries releases it with the same key.
				ResourceStore.acquire((byte) 0, String.valueOf(maleHairIds[i]), false);
			}

			byte femaleHairCount = readStream.readByte();
			femaleHairIds = new short[femaleHairCount];
			femaleHairCodes = new short[femaleHairCount];
			femaleHairNames = new String[femaleHairCount];
			for (byte i = 0; i < femaleHairCount; i++) {
				femaleHairCodes[i] = readStream.readShort();
				femaleHairIds[i] = readStream.readShort();
				femaleHairNames[i] = readStream.readString();
				ResourceStore.acquire((byte) 0, String.valueOf(femaleHairIds[i]), false);
			}

			byte maleFaceCount = readStream.readByte();
			maleFaceIds = new short[maleFaceCount];
			maleFaceCodes = new short[maleFaceCount];
			maleFaceNames = new String[maleFaceCount];
			for (byte i = 0; i < maleFaceCount; i++) {
				maleFaceCodes[i] = readStream.readShort();
				maleFaceIds[i] = readStream.readShort();
				maleFaceNames[i] = readStream.readString();
				ResourceStore.acquire((byte) 0, String.valueOf(maleFaceIds[i]), false);
			}

			byte femaleFaceCount = readStream.readByte();
			femaleFaceIds = new short[femaleFaceCount];
			femaleFaceCodes = new short[femaleFaceCount];
			femaleFaceNames = new String[femaleFaceCount];
			for (byte i = 0; i < femaleFaceCount; i++) {
				femaleFaceCodes[i] = readStream.readShort();
				femaleFaceIds[i] = readStream.readShort();
				femaleFaceNames[i] = readStream.readString();
				ResourceStore.acquire((byte) 0, String.valueOf(femaleFaceIds[i]), false);
			}

			alertType = 1;
			roleNameText = readStream.readString();
			return;
		}
		// A failed reply leaves the earlier tables in place and sets alertType 2.
		alertType = 2;
	}

	private void releaseInputState() {
		nameInput.clear();
		nameInput.enabled = false;
	}

	/**
	 * Lays out the confirmation box from fontHeight: with 12 the box top is 86 and height 98, the
	 * field sits at 141 and the buttons at 163, while the warning lines start 55 above the field,
	 * at the box top.
	 */
	private void drawConfirmDialog(Graphics graphics) {
		int top = 160 - (GameResources.fontHeight << 1) - 50;
		int height = (GameResources.fontHeight << 2) + 50;
		int fieldY;
		int buttonY = (fieldY = top + GameResources.fontHeight + 3 + 40) + GameResources.fontHeight + 10;
		UiPainter.drawPlainBox(20, top, 200, height, graphics);
		UiPainter.drawPanelFrame(30, fieldY, 180, GameResources.fontHeight + 2, ColorPalette.shadowColor, graphics);
		String[] lines = TextUtil.wrapByWidth(deleteWarning, 180);
		for (int i = 0; i < lines.length; i++) {
			UiPainter.drawTextLine(lines[i], 32, fieldY - 55 + i * GameResources.fontHeight,
					Graphics.TOP | Graphics.LEFT, -1, 14202742, graphics);
		}
		UiPainter.drawTextLine(confirmText, 32, fieldY + 1, Graphics.TOP | Graphics.LEFT, -1, 16777215, graphics);

		int cursorY = fieldY + 1;
		// The cursor is drawn only on the frame where blinkTick is 2, placed after the text up to
		// the input's cursor position.
		if (screenState == 3) {
			if (blinkTick == 2) {
				int cursorX = graphics.getFont().stringWidth(
						GameResources.fieldValues[0].substring(0, nameInput.getCursorPos())) + 2;
				graphics.setColor(16777215);
				graphics.drawLine(cursorX + 90, cursorY, cursorX + 90, cursorY + GameResources.fontHeight);
				graphics.drawLine(cursorX + 90 + 1, cursorY, cursorX + 90 + 1, cursorY + GameResources.fontHeight);
			}
		} else if (screenState == 12 && blinkTick == 2) {
			int cursorX = graphics.getFont().stringWidth(confirmText.substring(0, nameInput.getCursorPos())) + 5;
			graphics.setColor(16777215);
			graphics.drawLine(cursorX + 32, cursorY, cursorX + 32, cursorY + 20);
			graphics.drawLine(cursorX + 32 + 1, cursorY, cursorX + 32 + 1, cursorY + 20);
		}

		UiPainter.drawFooterLabel(30, buttonY, "Xác định", graphics, (byte) 0);
		UiPainter.drawFooterLabel(220 - GameResources.fontHeight * 3, buttonY, "Quay trở lại", graphics, (byte) 0);
		// Ticks the input once per paint.
		nameInput.tick();
		if (showErrorHint == 1) {
			String hintText = "Xin vui lòng nhập các xóa!";
			hintTick++;
			// Frames 1 to 7 draw the hint box and return; the eighth clears the counter and the
			// flag.
			if (hintTick < 8) {
				graphics.setColor(3932168);
				graphics.fillRect(20, 140, 200, 40);
				UiPainter.drawTextLine(hintText, 120 - GameResources.smallFont.stringWidth(hintText) / 2, 150, 20, -1,
						16777215, graphics);
				return;
			}
			hintTick = 0;
			showErrorHint = 0;
		}
	}

	/**
	 * Sizes the box to the wrapped lines plus 50 and centres it in 320 pixels: two lines at
	 * fontHeight 12 give height 74 at y = 123. Button type 1 draws only back, 0 only confirm, 3
	 * both.
	 */
	private static void drawMessageBox(Graphics graphics, String message, byte buttonType) {
		String[] lines;
		int height = (lines = TextUtil.wrapByWidth(message, 210)).length * GameResources.fontHeight + 50;
		int y = (320 - height) >> 1;
		UiPainter.drawBoxWithShadow(10, y, 220, height, 3691870, graphics);
		for (int i = 0; i < lines.length; i++) {
			UiPainter.drawTextLine(lines[i], 15, y + 10 + i * GameResources.fontHeight, 20, -1, 14327619, graphics);
		}
		if (buttonType == 1 || buttonType == 3) {
			UiPainter.drawFooterLabel(220 - GameResources.fontHeight * 3, y + height - 30, "Quay trở lại",
					graphics, (byte) 0);
		}
		if (buttonType == 0 || buttonType == 3) {
			UiPainter.drawFooterLabel(20, y + height - 30, "Xác định", graphics, (byte) 0);
		}
	}

	/**
	 * The count is a single signed byte followed by that many role records.
	 */
	private ItemSlot2[] readRoleList(PacketBuffer stream) {
		byte count;
		ItemSlot2[] items = new ItemSlot2[count = stream.readByte()];
		for (int i = 0; i < count; i++) {
			items[i] = readRole(stream);
		}
		return items;
	}

	/**
	 * Record order: id int, origin and name strings, occupation and gender bytes, level short,
	 * mapping flag, appearance data read by load, and the rename flag.
	 */
	private static ItemSlot2 readRole(PacketBuffer stream) {
		ItemSlot2 item;
		(item = new ItemSlot2()).tag = stream.readInt();
		item.origin = stream.readString();
		item.label = stream.readString();
		item.setOccupation(stream.readByte());
		item.gender = stream.readByte();
		item.level = stream.readShort();
		item.useMapping = stream.readBoolean();
		item.load(stream);
		item.needsRename = stream.readBoolean();
		return item;
	}

	/**
	 * Reuses one Alert and shows it for 2000 ms.
	 */
	public final void showAlert(String message, int type) {
		if (alertBox == null) {
			alertBox = new Alert("");
		}
		alertBox.setString(message);
		alertBox.setTimeout(2000);
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(alertBox);
	}

	/**
	 * Suspends drawing and sends a key release for the placeholder code before the form takes the
	 * display, so the game screen is not left holding a pressed key.
	 */
	private void showTextInput(String text, boolean isRename) {
		renderEnabled = false;
		inputForm = null;
		gameContext.screen.keyReleased(-1000);
		inputForm = new RoleNameForm(this, text, isRename, (byte) 0, "Tên nhân vật đầu vào");
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(inputForm);
	}

	/**
	 * Puts the game screen back and delays drawing for four paint calls through returnDelay.
	 */
	public final void returnToGame() {
		returnDelay = 4;
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(gameContext.screen);
	}

	/**
	 * Gives code outside this class a way to send a delete with a password.
	 */
	static void requestDeleteRole(RoleSelectScreen screen, int roleId, String password) {
		screen.sendDeleteRole(roleId, password);
	}
}

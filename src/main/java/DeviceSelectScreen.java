import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two stages share this screen: stage 0 picks the item to work on from a list, stage 1 shows the
 * dragon with three sockets for the chosen item. Request 605 loads the item's sockets and request
 * 606 sends the chosen action.
 */
public final class DeviceSelectScreen extends BaseScreen2 {

	private static String[] confirmPrompts;
	private Image[] deviceIcons;
	private byte cursor;
	private byte stage;
	private byte menuIndex;
	private SettingEntry[] devices;
	private byte deviceCount;
	private String[] descriptions;
	private int subMode;
	private Image dragonImage;
	private Image dragonOpenImage;
	private Image dragonCloseImage;
	private Image selectorImage;
	private byte[] pendingIds;
	private byte pendingChoice;
	private boolean awaitingReply;
	private byte selectedState;
	private int[] iconOffsets;
	private int dragonX;
	private int dragonY;
	private int topBarHeight;
	private static final int topY;
	private static final int lineHeight;

	public DeviceSelectScreen(GameContext context) {
		super(context);
		// x/y offsets of the three sockets relative to the dragon image
		this.iconOffsets = new int[]{35, 52, 147, 52, 92, 108};
	}

	public final void paint(Graphics graphics) {
		if (this.screenManager.paintOverlay(graphics)) {
			return;
		}
		int hintY = 28 + lineHeight;
		switch (this.stage) {
			case 0:
				UiPainter.drawHeaderScreen("Tùy chọn thiết bị", graphics);
				UiPainter.drawTextLine("Xin vui lòng chọn cần được gắn thiết bị", 120, hintY, Graphics.TOP | Graphics.HCENTER, -1, 14327619, graphics);
				this.textPanel.paint(graphics);
				UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
				break;
			case 1:
				UiPainter.drawHeaderScreen("Thiết bị quý đá khảm", graphics);
				UiPainter.drawBoxWithShadow(0, 28, 239, this.topBarHeight - 28, 2048595, graphics);
				UiPainter.drawBoxWithShadow(0, this.topBarHeight, 239, 296 - this.topBarHeight, 2048595, graphics);
				if (this.hasDevice(this.cursor)) {
					this.textPanel.paint(graphics);
				} else if (this.descriptions != null && this.descriptions[this.cursor] != null) {
					String[] lines = TextUtil.splitByCharAndWidth(this.descriptions[this.cursor], 220, '|');
					int areaHeight = 296 - this.topBarHeight;
					int visibleLines = areaHeight / lineHeight;
					UiPainter.drawStringList(graphics, lines, 10, this.topBarHeight + 4, 14327619, 0, visibleLines);
				}

				graphics.drawImage(this.dragonImage, this.dragonX, this.dragonY, 20);

				int index;
				for(index = 0; this.deviceIcons != null && index < this.deviceIcons.length; ++index) {
					if (this.deviceIcons[index] != null) {
						// Icon i is drawn at iconOffsets[2i], iconOffsets[2i+1]; for socket 1 that
						// is dragonX+147, dragonY+52.
						graphics.drawImage(this.deviceIcons[index], this.dragonX + this.iconOffsets[(index << 1)], this.dragonY + this.iconOffsets[(index << 1) + 1], 3);
					}
				}

				for(index = 0; index < this.iconOffsets.length; index += 2) {
					// index steps by two through the offset pairs, so index>>1 is the socket
					// number 0..2.
					Image socketImage = this.hasDevice((byte)(index >> 1)) ? this.dragonOpenImage : this.dragonCloseImage;
					graphics.drawImage(socketImage, this.dragonX + this.iconOffsets[index], this.dragonY + this.iconOffsets[index + 1], 3);
				}

				// selector blinks unless a material is being chosen
				if (this.subMode == 1 || GameContext.frameTick % 6 < 3) {
					graphics.drawImage(this.selectorImage, this.dragonX + this.iconOffsets[this.cursor << 1], this.dragonY + this.iconOffsets[(this.cursor << 1) + 1], 3);
				}

				// The options popup only shows in sub-mode 0 and only over a filled socket; an
				// empty socket shows its description instead.
				if (this.subMode == 0 && this.hasDevice(this.cursor)) {
					String[] options = this.devices[this.cursor].getOptions();
					String[] menuLines = GameUtil.insertString(options, this.devices[this.cursor].getName(), 0);
					int[] colors = new int[menuLines.length];
					colors[0] = 7590856;

					for(int line = 1; line < menuLines.length; ++line) {
						colors[line] = 14327619;
					}

					UiPainter.drawMenuPopup(graphics, menuLines, this.dragonX + this.iconOffsets[(this.cursor << 1)], this.dragonY + this.iconOffsets[(this.cursor << 1) + 1] + 20, colors);
				}

				// deviceIcons is not null-checked here, so this relies on stage 1 only being
				// entered after loadAssets has filled the array.
				if (this.subMode == 1 || this.deviceIcons[this.cursor] != null) {
					UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
				}
		}

	}

	public final void handleEvent(short eventId) {
		switch (eventId) {
			case 1:
				this.openScreen((short)171);
		}

	}

	public final void releasePanels() {
		this.showDeviceList();
	}

	public final void handleKey(int keyCode) {
		// Popup input has priority; keys only reach the screen when no popup takes them.
		if (!this.screenManager.handlePopupInput()) {
			AttachmentSlot slot;
			switch (this.stage) {
				case 0:
					this.textPanel.handleKey(keyCode);
					switch (keyCode) {
						case -7:
							this.goToDefault();
							return;
						case -6:
						case -5:
							// Loading needs an item in the list slot; its index is remembered so
							// returning to the list can reselect it.
							if ((slot = this.screenManager.getSlot(0)).getSelectedItem() != null) {
								this.menuIndex = slot.getSelectedIndex();
								this.setMode(GameContext.MODE_WAITING);
								this.painter.rewind();
								this.painter.writeByte(this.menuIndex);
								this.dialogs.send(605, this.painter.toByteArray());
							} else {
								this.showStatus("Hãy chọn các thiết bị");
							}

							return;
						case 48:
							if (!(slot = this.screenManager.getSlot(0)).isChecked(slot.getSelectedIndex())) {
								this.game.requestItemView((byte)0, (byte)0, slot.getSelectedIndex());
							}

							return;
						default:
						return;
					}
				case 1:
					if (this.screenManager.handlePopupInput()) {
						return;
					}
					switch (this.subMode) {
						case 0:
							switch (keyCode) {
								case -7:
									this.showDeviceList();
									break;
								case -6:
								case -5:
									// Type 1 needs a material chosen first, so it switches focus
									// to the material list; other types ask for confirmation
									// directly.
									switch (this.devices[this.cursor].getType()) {
										case 1:
											this.setSubMode((byte)1);
											break;
										default:
											this.askConfirm();
									}
									break;
								case 48:
									// The quick view here only applies to type 2 sockets, and it
									// copies the chosen item's fields into the game so the view
									// can show them.
									if (this.devices[this.cursor].getType() == 2) {
										this.game.requestItemView((byte)4, (byte)2, this.devices[this.cursor].getValue());
										ItemDef item = this.screenManager.getSlot(0).getSelectedItem();
										this.game.detailName = this.devices[this.cursor].getName();
										this.game.detailIcon = this.devices[this.cursor].getIndex();
										this.game.detailLevel = item.level;
										this.game.detailLocked = item.locked;
										this.game.detailColor = item.slot;
									}
									break;
								default:
									break;
							}

							// move the cursor between the three sockets
							switch (this.cursor) {
								case 0:
									if (keyCode == -4) {
										this.cursor = 1;
										return;
									}

									if (keyCode == -2) {
										this.cursor = 2;
										return;
									}
									break;
								case 1:
									if (keyCode == -3) {
										this.cursor = 0;
										return;
									}

									if (keyCode == -2) {
										this.cursor = 2;
										return;
									}
									break;
								case 2:
									// From socket 2, up or right goes to socket 1 and left goes to
									// socket 0.
									if (keyCode != -1 && keyCode != -4) {
										if (keyCode == -3) {
											this.cursor = 0;
											return;
										}

									} else {
										this.cursor = 1;
										return;
									}
								default:
									return;
							}
							return;
						case 1:
							this.textPanel.handleKey(keyCode);
							slot = this.screenManager.getSlot(0);
							switch (keyCode) {
								case -7:
									// This test always holds, since the case already matched -7.
									if (keyCode == -7) {
										this.setSubMode((byte)0);
										return;
									}
									break;
								case -6:
								case -5:
									// A material must be selected before confirming; its slot
									// index is kept in pendingChoice for the 606 request.
									if (!slot.isChecked(slot.getSelectedIndex())) {
										this.pendingChoice = slot.getSelectedIndex();
										this.askConfirm();
									} else {
										this.showStatus("Xin vui lòng lựa chọn vật liệu");
									}
									break;
								case 48:
									if (!slot.isChecked(slot.getSelectedIndex())) {
										this.game.requestItemView((byte)0, (byte)2, slot.getSelectedIndex());
									}
									break;
								default:
									break;
							}
					}
			}

		}
	}

	/**
	 * Sends the 606 request. The field order here (item, socket, action type, material, reply
	 * flag) must stay in step with what the receiver expects.
	 */
	public final void saveState() {
		this.setMode(GameContext.MODE_WAITING);
		this.painter.rewind();
		this.painter.writeByte(this.menuIndex);
		this.painter.writeByte(this.cursor);
		this.painter.writeByte(this.selectedState);
		this.painter.writeByte(this.pendingChoice);
		// awaitingReply is true only when this request answers a type 2 result from an earlier
		// 606, which lets that follow-up be told apart from a first request.
		this.painter.writeBoolean(this.awaitingReply);
		this.dialogs.send(606, this.painter.toByteArray());
	}

	public final void loadAssets(int requestId) {
		switch (requestId) {
			case 605:
				dragonImage = GameUtil.loadImage("/ui/dragon.png");
				this.dragonOpenImage = GameUtil.loadImage("/ui/dragonOpen.png");
				this.dragonCloseImage = GameUtil.loadImage("/ui/dragonClose.png");
				this.selectorImage = GameUtil.loadImage("/ui/dragonS.png");
				// The lower text area starts below the dragon plus the panel height, and stays at
				// the panel height if the image failed to load.
				this.topBarHeight = 0;
				if (dragonImage != null) {
					this.topBarHeight = dragonImage.getHeight();
				}

				this.topBarHeight += LayoutConstants.panelHeight;

				// the material list is only set up when at least one socket is filled
				for(int index = 0; index < this.devices.length; ++index) {
					if (this.devices[index].getType() > 0) {
						this.showTextPanel("data/ui/SinglePack.bin");
						AttachmentSlot slot = this.screenManager.getSlot(0);
						slot.y = (short)(this.topBarHeight + 10);
						slot.height = (short)(296 - slot.y);
						slot.renderer = this.screenManager;
						slot.setItems(this.game.bag.armors);
						slot.checkAll();
						// Items the server reported as pending are added to the material list, and
						// the first one is preselected.
						if (this.pendingIds != null) {
							for(int pending = 0; this.pendingIds != null && pending < this.pendingIds.length; ++pending) {
								slot.setChecked(this.pendingIds[pending], false);
							}

							slot.selectSlot(this.pendingIds[0]);
						}

						this.screenManager.updateItemView((byte)2);
						this.setSubMode((byte)0);
						break;
					}
				}

				// There is one icon per socket; the array is kept across reloads and only dropped
				// by clearPanels.
				if (this.deviceIcons == null) {
					this.deviceIcons = new Image[this.deviceCount];
				}

				for(int index = 0; index < this.deviceIcons.length; ++index) {
					this.deviceIcons[index] = GameUtil.loadIconById(this.devices[index].getIndex());
				}

				this.stage = 1;
				this.setSubMode((byte)0);
				// Centres the dragon horizontally on the 240-pixel-wide screen. Subtraction binds
				// tighter than the shift, so for a 200-pixel image this gives (240-200)>>1 = 20.
				this.dragonX = 240 - dragonImage.getWidth() >> 1;
				this.dragonY = topY;
			default:
		}
	}

	public final void onReceive(int requestId) {
		switch (requestId) {
			case 605:
				this.setMode(GameContext.MODE_READY);
				if (this.renderer.readBoolean()) {
					// Reply layout: count, then for each socket its entry data plus a description,
					// then a pending count and that many ids.
					this.deviceCount = this.renderer.readByte();
					this.devices = new SettingEntry[this.deviceCount];
					this.descriptions = new String[this.deviceCount];

					for(int index = 0; index < this.devices.length; ++index) {
						this.devices[index] = new SettingEntry();
						this.devices[index].readFrom(this.renderer);
						this.descriptions[index] = this.renderer.readString();
					}

					byte pendingCount;
					// pendingIds is cleared when the count is zero or negative.
					this.pendingIds = null;
					if ((pendingCount = this.renderer.readByte()) > 0) {
						this.pendingIds = new byte[pendingCount];

						for(int index = 0; index < this.pendingIds.length; ++index) {
							this.pendingIds[index] = this.renderer.readByte();
						}
					}
				} else {
					// When there is no data, the reply carries an error text instead.
					this.setMode((byte)0);
					this.showStatus(this.renderer.readString());
				}
				break;
			case 606:
				this.setMode(GameContext.MODE_READY);
				byte result = this.renderer.readByte();
				String message = this.renderer.readString();
				switch (result) {
					case -1:
					case 0:
					case 1:
						this.showStatus(message);
						break;
					// Result 2 needs a further confirmation, and answering it resends 606 with
					// awaitingReply set.
					case 2:
						this.showMessage(message, 606);
						this.awaitingReply = true;
				}
		}

	}

	private void askConfirm() {
		this.awaitingReply = false;
		// The socket type indexes confirmPrompts, so it must be between 0 and 2.
		this.selectedState = this.devices[this.cursor].getType();
		this.showMessage(confirmPrompts[this.selectedState], 606);
	}

	private void showDeviceList() {
		this.stage = 0;
		this.showTextPanel("data/ui/SinglePack.bin");
		AttachmentSlot slot = this.screenManager.getSlot(0);
		slot.renderer = this.screenManager;
		// The list starts three text lines below the 28-pixel header, leaving room for the hint
		// line.
		slot.y = (short)(28 + lineHeight * 3);
		slot.height = (short)(296 - slot.y);
		slot.setItems(this.game.bag.dataItems);
		slot.selectSlot(this.menuIndex);
		this.screenManager.updateItemView((byte)0);
	}

	private boolean hasDevice(byte index) {
		// A socket counts as filled when its type is positive.
		if (this.devices[index].getType() > 0) {
			return true;
		}
		return false;
	}

	private void setSubMode(byte mode) {
		this.subMode = mode;
		// The material list takes key focus only in sub-mode 1.
		this.screenManager.getSlot(0).setFocus(this.subMode == 1);
	}

	protected final void clearPanels() {
		super.clearPanels();
		this.menuIndex = 0;
		GameContext.iconCache.clear();
		this.descriptions = null;
		dragonImage = null;
		this.dragonOpenImage = null;
		this.dragonCloseImage = null;
		this.selectorImage = null;
		this.deviceIcons = null;

		for(int index = 0; this.devices != null && index < this.devices.length; ++index) {
			if (this.devices[index] != null) {
				this.devices[index].clearOptions();
				this.devices[index] = null;
			}
		}

		this.devices = null;
		this.pendingIds = null;
	}

	static {
		confirmPrompts = new String[]{"Bạn có chắc chắn muốn đấm nó?", "Chắc chắn bạn muốn đến mosaic nó?", "Chắc chắn bạn muốn loại bỏ nó?"};
		topY = LayoutConstants.panelLeft;
		lineHeight = GameResources.fontHeight;
	}
}

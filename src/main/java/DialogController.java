/*
 * Draws modal dialogs chosen by a MenuItem's itemId and turns the screen's pending key into
 * actions for the same itemId. drawDialog runs during painting and mostly picks the left and right
 * button labels for UiPainter; a few ids lay out custom panels. handleCommand reads the key stored
 * on GameScreen2, dispatches it to app or screen calls, and then always stores -1000 so the key is
 * consumed once. The two share screen.infoText, screen.showingDetail and this controller's
 * selectedIndex and congratulated flag, which handleCommand resets so the next showing starts
 * fresh.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogController {
	private GameContext app;
	private GameScreen2 screen;
	/**
	 * Used only by the 631 panel: drawDialog points it at the last entry of app.entries and
	 * handleCommand sets it back to 0.
	 */
	private int selectedIndex = 0x0;
	/**
	 * Makes the 631 panel send its chat message and set autoSave once per showing, although
	 * drawDialog runs every frame; handleCommand clears it when the panel is dismissed.
	 */
	private boolean congratulated = false;

	public DialogController(GameContext app) {
		this.app = app;
		this.screen = app.screen;
	}

	/**
	 * A dialog with a null label draws nothing. For plain ids, drawDialogScreen takes the left
	 * button label and then the right one, and null leaves that side without a button.
	 */
	public final void drawDialog(Graphics g, MenuItem dialog) {
		String text;
		if ((text = dialog.getLabel()) == null) {
			return;
		}
		switch (dialog.itemId) {
		case 58:
		case 98:
		case 372:
			UiPainter.drawDialogScreen(g, text, "Để chấp nhận", "Từ chối");
			return;
		case 68:
		case 87:
		case 154:
		case 193:
		case 197:
		case 198:
		case 345:
		case 367:
		case 414:
		case 479:
		case 509:
		case 626:
		case 10000:
			UiPainter.drawDialogScreen(g, text, "Xác định", null);
			return;
		case 72: {
			int lineHeight = GameResources.fontHeight;
			String[] lines;
			// Box height is wrapped line count times font height plus 70 for header and buttons;
			// e.g. 3 lines at height 16 give 118.
			int boxHeight = (lines = TextUtil.wrapByWidth(text, 210)).length * lineHeight + 70;
			// Shift binds looser than minus, so this centres the box in a 320-pixel height: (320 -
			// 118) >> 1 = 101.
			int boxY = 320 - boxHeight >> 0x1;
			UiPainter.drawPanelWithHeader(10, boxY, 220, boxHeight, g);
			int line;
			for (line = 0; line < lines.length; line++) {
				UiPainter.drawTextLine(lines[line], 15, boxY + 10 + line * lineHeight, 20, -1, 14327619, g);
			}
			// After the loop, line equals lines.length, so the item slot and icon sit just under
			// the last text line.
			this.screen.drawItemSlot(20, boxY + 10 + line * lineHeight, g, this.app.selectedItem, false, false);
			this.screen.drawItem(this.app.selectedItem, 45, boxY + 10 + line * lineHeight, g);
			int buttonY = boxY + boxHeight - 30;
			UiPainter.drawFooterLabel(220 - lineHeight * 3, buttonY, "Từ bỏ", g, (byte) 0);
			UiPainter.drawFooterLabel(20, buttonY, "Nhu cầu", g, (byte) 0);
			// The popup and overlay are painted after the panel so they cover it; both outcomes
			// end the draw.
			if (this.screen.drawPopup(g) || this.screen.paintOverlay(g)) {
				return;
			}
			break;
		}
		case 194:
			if (this.screen.infoText == null) {
				// The layout is built once and kept on the screen so it is not rebuilt each frame;
				// handleCommand nulls it after replying so the next invite builds a fresh one.
				this.screen.infoText = new TextLayout(text + "\r\n" + "0 chìa khóa để xem" + " <#|c=" + 9 + "|a=|$>" + this.app.playerName + "</#>" + "Thông tin", 14202742, (short) 220);
			}

			UiPainter.drawListDialog(g, this.screen.infoText, "Xác định", "Từ chối");
			// When the detail view is open it is painted over the list dialog.
			if (this.screen.showingDetail) {
				this.screen.drawDetail(g);
				return;
			}
			break;
		case 200:
			// Mode 1 shows a single button, mode 0 falls through to the default pair, and any
			// other mode draws nothing.
			if (this.app.mode != 0x0) {
				if (this.app.mode == 0x1) {
					UiPainter.drawDialogScreen(g, text, "Xác định", null);
					return;
				}
				break;
			}
			// mode 0 uses the default buttons
		default:
			UiPainter.drawDialogScreen(g, text, "Xác định", "Quay trở lại");
			break;
		case 221:
			UiPainter.drawDialogScreen(g, text, (String) null, "Quay trở lại");
			return;
		case 336:
			// selectable picks the button set: 2 gives both labels, 1 only a right button, 0 only
			// a left one; other values draw nothing. handleCommand opens the channel only for 2
			// and 0.
			if (dialog.selectable == 0x2) {
				UiPainter.drawDialogScreen(g, text, "Thiết lập mật khẩu tiên tiến", "Sau khi nhóm");
				return;
			}

			if (dialog.selectable == 0x1) {
				UiPainter.drawDialogScreen(g, text, (String) null, "Quay trở lại");
				return;
			}

			if (dialog.selectable == 0x0) {
				UiPainter.drawDialogScreen(g, text, "Thiết lập lại", null);
				return;
			}
			break;
		case 427:
			UiPainter.drawListDialog(g, new TextLayout(text, 14202742, (short) 220), null, "Quay trở lại");
			return;
		case 491:
			UiPainter.drawDialogScreen(g, text, "Đồng ý", "Từ chối");
			return;
		case 584:
			UiPainter.drawDialogScreen(g, text, "Ràng buộc", "Không ràng buộc");
			return;
		case 608:
			// Labels follow craftScreen2's pending state; the confirm and cancel keys call
			// setActive(true) and setActive(false).
			if (this.app.craftScreen2.isPending()) {
				UiPainter.drawDialogScreen(g, text, "Cho phép", "Không cho phép");
				return;
			}

			UiPainter.drawDialogScreen(g, text, "Xác định", "Quay trở lại");
			return;
		case 631: {
			int lineHeight = GameResources.fontHeight;
			String[] lines;
			int boxHeight = (lines = TextUtil.wrapByWidth("", 210)).length * lineHeight + 70;
			int boxY = 320 - boxHeight >> 0x1;
			UiPainter.drawPanelWithHeader(10, boxY, 220, boxHeight, g);
			// Only the newest entry is shown. Field 2 must parse as an int and index both
			// GameTables.colors and GameTables.tints; the title joins fields 0 and 3 around "X".
			this.selectedIndex = this.app.entries.length - 0x1;
			String[] entry;
			int colorIndex = Integer.parseInt((entry = this.app.entries[this.selectedIndex])[0x2]);
			this.screen.drawColoredText(entry[0x1], 110, boxY + 10, g, GameTables.colors[colorIndex], GameTables.tints[colorIndex], 0, false);
			g.setColor(GameTables.colors[colorIndex]);
			String title = entry[0x0] + "X" + entry[0x3];
			g.drawString(title, 240 - g.getFont().stringWidth(title) >> 0x1, boxY + (lineHeight << 0x1), 20);
			// The footer label is centred in 240 pixels, allowing 12 extra pixels for its frame.
			UiPainter.drawFooterLabel(240 - g.getFont().stringWidth("Clifford thành công") - 12 >> 0x1, boxY + boxHeight - 30, "Clifford thành công", g, (byte) 0);
			if (!this.congratulated) {
				this.congratulated = true;
				this.app.chat.send("Tôi xin chúc mừng bạn" + this.app.entries[this.selectedIndex][0x0] + "X" + this.app.entries[this.app.entries.length - 0x1][0x3]);
				this.app.screen.autoSave = true;
			}
			return;
		}
		case 636:
			UiPainter.drawDialogScreen(g, text, "Xác định", "Quay trở lại");
			return;
		}
	}

	/**
	 * Returns true when the key was acted on for this dialog. With no key pending (-1000), returns
	 * false at once unless force is set, in which case -7 is injected and the dialog takes the
	 * same path as a -7 press. If the screen is not finished, nothing is dispatched but the key is
	 * still cleared.
	 */
	public final boolean handleCommand(MenuItem dialog, boolean force) {
		if (this.screen.getPendingKey() == -1000) {
			if (!force) {
				return false;
			}

			this.screen.setPendingKey(-7);
		}

		boolean handled = false;
		if (this.screen.isFinished()) {
			int key = this.screen.getPendingKey();
			int itemId = dialog.itemId;
			int arg = dialog.posX2;
			// Any of the three keys dismisses the 631 panel and resets the state that drawDialog
			// uses to send its message once.
			if (itemId == 631) {
				if (key == -6 || key == -5 || key == -7) {
					handled = true;
					this.selectedIndex = 0;
					this.congratulated = false;
					this.app.screen.autoSave = true;
				}
			} else if (itemId == 633) {
				// -6 and -5 complete the progress; -7 restarts its elapsed time and advances at
				// once only when its delay is 0. Other keys leave handled false.
				if (key != -6 && key != -5) {
					if (key == -7) {
						this.app.progress.elapsed = 0;
						handled = true;
						if (this.app.progress.delay == 0) {
							this.app.progress.advance();
						}
					}
				} else {
					this.app.progress.complete();
					handled = true;
				}
			} else if (itemId == 72) {
				// While the item view is open it takes the key, and while a reply is awaited no
				// key is handled, so handled stays false. Key 48 views the item but still leaves
				// handled false.
				if (!this.screen.handlePopupInput() && !this.screen.isBusy()) {
					if (key == -6) {
						handled = true;
						this.app.updateSlot(arg, true);
					} else if (key == -7) {
						handled = true;
						this.app.updateSlot(arg, false);
					} else if (key == 48) {
						this.app.useItem(this.app.selectedItem);
					}
				}
			} else if (itemId == 194) {
				// While the detail view is open, any key only closes it and clears the key without
				// reporting it handled.
				if (this.screen.showingDetail) {
					this.screen.closeDetail();
					this.screen.setPendingKey(-1000);
				} else if (key != -6 && key != -5) {
					// 48 opens the detail view and requests the player's info; the invite stays
					// open and handled stays false.
					if (key == 48) {
						this.screen.showingDetail = true;
						this.app.requestPlayerInfo(this.app.playerName, arg);
					} else if (key == -7) {
						handled = true;
						// -6 and -5 reply 1, -7 replies 0; both drop the cached text built in
						// drawDialog.
						this.app.respondInvite((byte) 0x0, arg);
						this.screen.infoText = null;
					}
				} else {
					handled = true;
					this.app.respondInvite((byte) 0x1, arg);
					this.screen.infoText = null;
				}
			} else if (itemId == 428) {
				if (key == -6) {
					this.app.reset();
					handled = true;
				} else if (key == -7) {
					handled = true;
				}
			} else if (itemId == 364) {
				if (key != -6 && key != -5) {
					if (key == -7) {
						handled = true;
					}
				} else {
					this.app.refreshShop();
					handled = true;
				}
			} else if (itemId == 365) {
				if (key != -6 && key != -5) {
					if (key == -7) {
						handled = true;
					}
				} else {
					// The chosen option is sent, then selectedOption goes back to 1 for the next
					// use.
					this.app.chat.send(SkillWheelScreen.choices[SkillWheelScreen.selectedOption]);
					SkillWheelScreen.selectedOption = 0x1;
					handled = true;
				}
			} else if (key != -6 && key != -5) {
				if (key == -7) {
					handled = true;
					switch (itemId) {
					case 13:
						this.app.openTarget(arg, dialog.selectable, dialog.posY2, (byte) 0x2);
						break;
					case 58:
						this.app.selectItem(false, arg);
						break;
					case 72:
						this.app.updateSlot(arg, false);
						break;
					case 98:
						this.app.guildScreen.sendInviteReply(false, dialog.posX2, dialog.posY2);
						break;
					case 114:
						this.app.selectSlot(false, arg, false);
						break;
					case 192:
						this.screen.switchState((short) 10, false);
						break;
					case 200:
						// Here only mode 0 leaves for state 10; on confirm, state 10 is entered in
						// every mode and the form is shown first in mode 0.
						if (this.app.mode == 0x0) {
							this.screen.switchState((short) 10, false);
						}
						break;
					case 201:
						this.app.showPrompt(false, arg);
						break;
					case 213:
						// Declining only clears done; the collected items are kept.
						this.screen.done = false;
						break;
					case 230:
						if (arg == 0x1) {
							this.screen.pendingIndex = 0x0;
						}
						break;
					case 233:
						this.screen.pendingIndex = 0x0;
						break;
					case 372:
						this.app.familyScreen.sendAssignSlot(false, dialog.posX2, dialog.posY2);
						break;
					case 429:
						this.app.toggleOption(false);
						break;
					case 452:
						this.app.applyFilter(true, false, this.app.filterValue);
						break;
					case 541:
						this.app.guildScreen.sendMerchantChange(true);
						break;
					case 584:
						this.app.setStatus((byte) 0x0);
						break;
					case 608:
						this.app.craftScreen2.setActive(false);
						break;
					case 634:
						this.app.setSlot((byte) 0x0, (byte) -1, arg);
						System.out.println("Không đồng ý");
						break;
					case 999999:
						this.app.setLoading(false);
						this.app.events.setEnabled(false);
						break;
					default:
						break;
					}
				}
			} else {
				GuildManageScreen guild = this.app.guildScreen;
				FamilyScreen family = this.app.familyScreen;
				handled = true;
				switch (itemId) {
				case 13:
					this.app.openTarget(arg, dialog.selectable, dialog.posY2, dialog.style);
					break;
				case 38:
					this.app.openPage(this.app.pageBase, this.app.pageIndex, (byte) 0x1);
					break;
				case 40:
					this.app.showSlot(this.app.slotOrder[this.screen.selectedIndex], (byte) 0x1);
					break;
				case 48: {
					Vector inventory;
					// Only kind 0 entries are acted on. After removal, index 0 sets listState 0;
					// removing the last of several moves the index back one, e.g. size 3 and index
					// 2 give index 1; otherwise the index now points at the next element. Both of
					// those set listState 1.
					ItemInfo2 entry = (ItemInfo2) (inventory = this.app.inventory).elementAt(this.screen.selectedIndex);
					int size = inventory.size();
					if (entry.kind == 0x0) {
						this.app.selectItem(false, entry.name);
						inventory.removeElementAt(this.screen.selectedIndex);
						if (this.screen.selectedIndex == 0x0) {
							this.screen.listState = 0;
							break;
						}
						if (this.screen.selectedIndex == size - 0x1) {
							--this.screen.selectedIndex;
						}
						this.screen.listState = 0x1;
					}
					break;
				}
				case 52:
					this.app.switchMode((byte) 0x1);
					break;
				case 58:
					this.app.selectItem(true, arg);
					break;
				case 64:
					GameScreen2.showFamilyPanel = true;
					GameScreen2.showGuildPanel = false;
					this.app.familyScreen.sendPromote();
					break;
				case 72:
					this.app.updateSlot(arg, true);
					break;
				case 76:
				case 511:
					this.screen.listState = 2;
					break;
				case 81:
					this.app.setPage(this.app.pageIndex, (byte) 1);
					break;
				case 86:
					this.app.submitForm();
					break;
				case 98:
					guild.sendInviteReply(true, dialog.posX2, dialog.posY2);
					break;
				case 102:
					guild.confirmExpel();
					break;
				case 103:
					guild.requestDisband(true);
					break;
				case 105:
					guild.requestLeave();
					break;
				case 114:
					this.app.selectSlot(false, arg, true);
					break;
				case 181:
					this.app.setView((byte) -1);
					break;
				case 192:
					this.app.joinGroup(this.app.groupId, true);
					break;
				case 193:
				case 197:
				case 198:
					this.screen.switchState((short) 10, false);
					break;
				case 200:
					if (this.app.mode == 0x0) {
						this.app.showForm(this.app.formMode);
					}

					this.screen.switchState((short) 10, false);
					break;
				case 201:
					this.app.showPrompt(true, arg);
					this.screen.switchState((short) 2, true);
					break;
				case 213:
					if (this.screen.done) {
						Vector items;
						// An empty selection still submits one element, the current id as a
						// string, so submitList never gets an empty vector.
						if ((items = this.screen.getItems()).size() > 0) {
							this.app.submitList(items);
						} else {
							items.addElement(String.valueOf(this.screen.currentId));
							this.app.submitList(items);
						}

						this.screen.done = false;
					}
					break;
				case 226:
					guild.sendAccept(true);
					break;
				case 230:
					if (arg == 0x1) {
						this.app.useEntry(this.app.ids[this.screen.pendingIndex]);
					}
					break;
				case 232:
					if (arg == 0x1) {
						WidgetContainer entity;
						AttachmentSlot slot;
						ItemDef def;
						// The price starts from the focused attachment's selected item, narrowed
						// to a byte. A non-empty form field 7 replaces it, and Byte.parseByte
						// throws NumberFormatException when that text is not a number from -128 to
						// 127.
						byte price = (byte) (def = (slot = (AttachmentSlot) (entity = this.screen.getEntity(this.screen.menu.focusId)).getItem((byte) 0x0)).getSelectedItem()).price;
						String[] fields;
						if ((fields = this.app.formFields)[0x7].length() != 0x0) {
							price = Byte.parseByte(fields[0x7]);
						}

						int count = 0x1;
						PriceLabel countValue;
						// Count defaults to 1 and amount to 0 unless sprites 3 and 4 hold a
						// non-zero price, which is cast from long to int.
						if ((countValue = this.screen.getSprite(0x3)).price != 0L) {
							count = (int) countValue.price;
						}

						int amount = 0x0;
						PriceLabel amountValue;
						if ((amountValue = this.screen.getSprite(0x4)).price != 0L) {
							amount = (int) amountValue.price;
						}

						// Duration defaults to timeSeconds[2]; form field 6 picks index 0, 1 or 2
						// by matching timeLabels, and unmatched text keeps the default.
						int duration = TimeOptions.timeSeconds[0x2];
						if (fields[0x6].length() != 0x0) {
							String[] labels = TimeOptions.timeLabels;
							if (fields[0x6].equals(labels[0x0])) {
								duration = TimeOptions.timeSeconds[0x0];
							} else if (fields[0x6].equals(labels[0x1])) {
								duration = TimeOptions.timeSeconds[0x1];
							} else if (fields[0x6].equals(labels[0x2])) {
								duration = TimeOptions.timeSeconds[0x2];
							}
						}

						this.app.craftItem(def.kind, slot.getSelectedIndex(), price, count, amount, duration);
					}
					break;
				case 233:
					if (arg == 0x1) {
						this.app.deleteEntry(this.app.ids[this.screen.pendingIndex]);
					}
					break;
				case 242:
					this.app.clearForm();
					this.screen.selectTab(0x0);
					break;
				case 265:
					this.app.showTabs(this.app.tabs, true);
					break;
				case 276:
					guild.confirmTransfer();
					break;
				case 278:
					this.screen.switchState((short) 23, true);
					break;
				case 318:
					this.app.openMenu(arg);
					break;
				case 333:
					this.app.setEnabled(true);
					break;
				case 336:
					// Matches drawDialog: only the variants with a left button (selectable 2 or 0)
					// open the channel.
					if (dialog.selectable != 0x2 && dialog.selectable != 0x0) {
						break;
					}
					this.screen.openChannel(0x11, true, null, 0x0);
					break;
				case 367:
					// A meridian tab was refused (SkillWheelScreen.onBack): confirming levels up.
					this.app.pendingScreen.requestLevelUp();
					break;
				case 368:
					this.app.confirmAction(true);
					break;
				case 372:
					family.sendAssignSlot(true, dialog.posX2, dialog.posY2);
					break;
				case 374:
					family.sendKickMember();
					break;
				case 375:
					family.sendSetRole(true);
					break;
				case 377:
					family.sendAccept();
					break;
				case 382:
					family.reloadMember();
					break;
				case 387:
					family.sendEnlist(true);
					break;
				case 388:
					family.sendLearn(true);
					break;
				case 389:
					family.sendJoinSkill(true);
					break;
				case 397:
					this.app.reloadAll();
					break;
				case 429:
					this.app.toggleOption(true);
					break;
				case 430:
					this.app.openRoute(this.app.lastSelection);
					break;
				case 446:
					this.app.openDetail(this.app.pendingTarget);
					break;
				case 452:
					this.app.applyFilter(true, true, this.app.filterValue);
					break;
				case 490:
					this.app.startTrade(this.app.tradeTarget);
					break;
				case 491:
					this.app.selectItem(true, this.app.category);
					break;
				case 499:
					this.app.confirmLeave();
					break;
				case 541:
					this.app.guildScreen.sendMerchantChange(true);
					break;
				case 542:
					this.app.guildScreen.requestRemoveMerchant();
					break;
				case 560:
					this.app.setCell((byte) dialog.posX2, (byte) dialog.posY2);
					break;
				case 563:
					this.app.clanWarScreen.requestEnlist();
					break;
				case 574: {
					// The time is stored before request 575 is sent with an empty packet body.
					this.screen.lastSaveTime = GameUtil.now();
					PacketBuffer packet = new PacketBuffer();
					this.app.sendRequest(575, packet.toByteArray());
					break;
				}
				case 581:
					// posX2 equal to 1 clears the flag; any other value sets it.
					if (dialog.posX2 == 1) {
						this.app.setFlag(false);
						break;
					}
					this.app.setFlag(true);
					break;
				case 584:
					this.app.setStatus((byte) 0x1);
					break;
				case 598:
					this.app.resetList();
					break;
				case 606:
					this.app.deviceSelectScreen.saveState();
					break;
				case 608:
					this.app.craftScreen2.setActive(true);
					break;
				case 634:
					this.app.submitReply(this.app.replyTarget, arg);
					System.out.println("Đồng ý");
					break;
				case 636:
					this.app.gasScreen.sendLevel((byte) -3);
					break;
				case 644:
				case 645:
				case 646:
				case 647:
					// All four ids call one method, passing the id so it can tell them apart.
					this.app.selectGroup(dialog.itemId);
					break;
				case 999999:
					this.app.events.setEnabled(false);
					break;
				default:
					break;
				}
			}
		}

		// -1000 marks that no key is pending
		this.screen.setPendingKey(-1000);
		// handled is false when the screen was not finished or no branch matched the key.
		return handled;
	}

}

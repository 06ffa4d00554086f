/*
 * Runs the guild screens, a state machine kept in the inherited state field: 0 and 8 show the
 * member table, 1 the main popup, 2 the family table, 3 the family popup, 4 guild info, 5 a detail
 * view, 6 the merchant table, 7 the leader popup, 9 run info and 10 a member detail grid. Key
 * handlers change state and send requests by rewinding the shared secondarySource buffer, writing
 * fields and calling context.connection.send with a message number. The on* handlers read replies
 * from sourceData in a fixed field order, update fields and eventSink, and rebuild tables in
 * renderer.menu. The shown guild's id is held in timer, and isOwnGuild compares it with
 * eventSink.guildId.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.data.ChoiceOptions;

/**
 * Fields used here but not declared here (footer, timer, style, rows, items, animation, renderer,
 * eventSink, sourceData, secondarySource and those reached through super) come from BaseScreen or
 * above.
 */
public final class GuildManageScreen extends BaseScreen {

    /**
     * Items of the main popup opened in state 1. keyList maps the chosen index through
     * actionCodes, so reordering these strings also changes which action runs.
     */
    private static final String[] menuItems = {"Thêm gia đình", "Truyền dẫn âm thanh vào bí mật", "Nhóm mời", "Thêm vào làm bạn", "Gang thông tin", "Gia đình danh sách", "Chạy danh sách kinh doanh", "Thoát khỏi băng đảng"};

    /**
     * Items of the family popup in state 3. Their indexes go through memberActionCodes.
     */
    private static final String[] tabNames = {
        "Danh sách thành viên", "Trục xuất gia đình", "Tuiweirangxian"
    };

    /**
     * Items of the leader popup in state 7. Their indexes go through inviteActionCodes, and
     * openLeaderMenu flags entries by these same positions.
     */
    private static final String[] leaderMenuItems = {"Thay đổi thương gia", "Xóa doanh nhân", "Truyền dẫn âm thanh vào bí mật", "Mời đội", "Chạy thông tin kinh doanh"};

    /**
     * Maps main popup indexes to the action cases in keyList state 1. It is currently the
     * identity, so index i runs case i.
     */
    private static final byte[] actionCodes = {0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * Maps family popup indexes to the cases in keyList state 3.
     */
    private static final byte[] memberActionCodes = { 0, 1, 2 };
    /**
     * Set when an action in the leader popup opens the member list to pick someone for a merchant
     * slot. While it is set, buildMemberTable uses state 8, confirm sends sendMerchantChange
     * instead of opening the main popup, '0' shows a local detail grid, and back returns to the
     * merchant table.
     */
    private boolean editing;
    /**
     * Read when leaving guild info (state 4) with the back key. The value 0 returns to the main
     * popup, while 1 and 2 clear the screen and switch the renderer stage to 137 or 161.
     */
    public byte actionState;
    /**
     * Filled from the member list, guild info, create and family event replies. sendInviteReply
     * copies it into eventSink.guildTag.
     */
    public String guildCode;
    /**
     * Second field of the create form. keyCreate sends it as the second string of message 96.
     */
    public String targetName;
    /**
     * Filled from the member list and guild info replies, and shown as one row of the guild info
     * grid.
     */
    public String familyCore;
    /**
     * Indexed by entryStatus in buildMerchantTable, so status bytes must lie in 0..3.
     */
    private static final String[] statusLabels = {
        "Không bắt đầu", "Hoạt động kinh doanh", "Không", "Đã được hoàn thành"
    };

    /**
     * Indexed by eventTypes in onRunInfo, so each event type must lie in 0..3.
     */
    private static final int[] statusColors = {
        ColorPalette.textColor, 8947848, ColorPalette.warningColor, ColorPalette.green
    };

    /**
     * Maps leader popup indexes to the cases in keyList state 7.
     */
    private static final byte[] inviteActionCodes = { 0, 1, 2, 3, 4 };

    /**
     * The screen starts with no chosen merchant slot (-1), an empty family vector, and message
     * paging at zero.
     */
    public GuildManageScreen(GameContext context) {
        super(context);
        editing = false;
        selectedId = -1;
        actionState = 0;
        members = new Vector();
        pageIndex = 0;
        rowCount2 = 0;
    }
    /**
     * Sends message 276 with confirmed=true for the family at idleTicks. Action 2 of the family
     * popup sends the same message with confirmed=false.
     */
    public final void confirmTransfer() {
        sendTransfer(getMember(super.idleTicks).id, true);
    }

    /**
     * Sends the id of the family under the cursor as message 102. This is the same number that
     * keyList gives showQuestion for the expel prompt.
     */
    public final void confirmExpel() {
        int id = getMember(super.idleTicks).id;
        secondarySource.rewind();
        secondarySource.writeInt(id);
        context.connection.send(102, secondarySource.toByteArray());
    }

    /**
     * The info grid fills the top 183 pixels. Only for the viewer's own guild is the paged notice
     * text drawn below it, together with footer label 22. This matches keyList state 4, which
     * reacts to confirm only for the own guild.
     */
    public final void paintGuildInfo(Graphics graphics) {
        drawGrid(graphics, "Gang thông tin", 0, 0, 183, null);

        if(isOwnGuild()){
            drawPagedText(graphics, "Gang tin nhắn", 0, 183, 240, 113);
            UiPainter.drawPairedFooter((byte)22, (byte)1, graphics) ;
        }else{
            UiPainter.drawPairedFooter((byte)-1, (byte)1, graphics);
        }
    }

    public final void paintBuild(Graphics graphics) {
        drawOptionList(graphics, "Gang xây dựng", new String[]{"Gang nâng cấp"}, (byte) 0);
    }

    public final void paintList(Graphics graphics) {
        // The header shows footer, the guild name from the replies. In states 6 and above it gets
        // the merchant title, in states 2 to 5 the family list title with memberCount, and in
        // states 0 and 1 the member title.
        String header = "[" + footer + "] Gang danh sách thành viên";
        if (super.state >= 6) {
            header = "[" + footer + "] Khởi động thiết lập kinh doanh";
        } else if (super.state >= 2) {
            header = "[" + footer + "Danh sách gia đình Gang (" + memberCount + "Dân)";
        }

        UiPainter.drawHeaderScreen(header, graphics);
        UiPainter.drawPairedFooter((byte) 2, (byte) 1, graphics);
        if (renderer.menu != null) {
            renderer.menu.paint(graphics);
        }
        // No slider is drawn over the merchant table. Its y position sits just above the footer:
        // with fontHeight 16 it is 320 - 16 - 24 - 1 = 279.
        if (super.state != 6) {
            int top = 24;
            int sliderY = 320 - GameResources.fontHeight - top - 1;
            UiPainter.drawSliderTrack(graphics, super.selectedIndex, super.itemTotal, 120, sliderY, false);
        }
        // The overlay for each state is painted after the table, so popups and detail views are
        // drawn on top of it.
        switch (super.state) {
            case 0:
            case 8:
                UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", graphics);
                break;

            case 1:
            case 3:
            case 7:
                if (animation != null) {
                    animation.paint(graphics);
                }
                break;

            case 5:
                renderer.drawDetail(graphics);
                break;

            case 4:
                paintGuildInfo(graphics);
                break;

            case 10:
                drawTable(graphics);
                break;
            case 9:
                renderer.paintFullscreen(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the two-row create form. Row 0 shows description in a wide box and row 1 shows
     * targetName in a 40 pixel box, and the selected row is filled before its text is drawn. The
     * rows step by lineSpacing + 8 from y = 43. With lineSpacing 14 the rows sit at 43 and 65, and
     * the tip text at 87 + 10 = 97.
     */
    public final void paintCreate(Graphics graphics) {
        UiPainter.drawHeaderScreen("New băng đảng", graphics);
        int y = 43;
        for (int i = 0; i < columnNames.length; i++) {
            graphics.setColor(4934475);
            if (i == selectedTab) {
                graphics.fillRect(13, y - 2, 214, GameResources.lineSpacing + 5);
            }
            UiPainter.drawTextLine(columnNames[i], 13, y, Graphics.TOP | Graphics.LEFT, -1, ColorPalette.highlightColor, graphics);
            String text = null;
            int boxWidth = 0;
            if (i == 0) {
                boxWidth = GameResources.panelWidth - 15;
                text = super.description;
            } else {
                boxWidth = 40;
                text = targetName;
            }

            UiPainter.drawLabeledBox(graphics, text, 50, y - 2, boxWidth, GameResources.lineSpacing + 4, 0, 3);
            y += GameResources.lineSpacing + 8;
        }

        // The number 5000 is placed into the confirmation text as it stands.
        String tip = "Gang tên lên đến sáu ký tự, hình thành về sự cần thiết của gia đình" + 5000 + "Vàng, bạn chắc chắn rằng bạn muốn tạo ra một băng đảng?";
        UiPainter.drawWrappedText(tip, 20, y + 10, 14202742, graphics);
        UiPainter.drawPairedFooter((byte) 23, (byte) 1, graphics);
        UiPainter.drawFooterText("# Key để thay đổi", graphics);
    }

    /**
     * Confirm and select send message 226 unconfirmed through sendAccept, and back leaves the
     * screen.
     */
    public final void keyAcceptPrompt(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
                sendAccept(false);
                break;
            case -7:
                exitScreen();
                break;
        }
    }

    /**
     * Handles keys by dispatching on state, so each case only handles the widget shown in that
     * state. Several cases change state, which changes what the next key press reaches.
     */
    public final void keyList(int keyCode) {
        switch (super.state) {
            // In run info, left and right step through the server's pages with wraparound and
            // request the new page each time. With eventCount 3 and page 2, right gives page 0.
            // Any softkey returns to the leader popup state, whose popup object is still kept.
            case 9:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case -7:
                        super.state = 7;
                        break;

                    case -4:
                        if (eventCount > 1) {
                            // vòng lặp sự kiện
                            if (selectedIndex2 < eventCount - 1) {
                                selectedIndex2 = (byte) (selectedIndex2 + 1);
                            } else {
                                selectedIndex2 = 0;
                            }
                            requestRunInfo();
                        }
                        break;

                    case -3:
                        if (eventCount > 1) {
                            // vòng lặp sự kiện
                            if (selectedIndex2 > 0) {
                                selectedIndex2 = (byte) (selectedIndex2 - 1);
                            } else {
                                selectedIndex2 = (byte) (eventCount - 1);
                            }
                            requestRunInfo();
                        }
                        break;

                    default:
                        // Other keys go to the renderer's popup handling, for example to scroll
                        // the run info lines.
                        renderer.handlePopupInput();
                        break;

                }
                break;

            // A popup result of -1 means nothing was chosen yet, and -2 means cancel, which
            // returns to the member table. clearResult runs after handling so the same result is
            // not handled again on the next key.
            case 1:
                if (animation != null) {
                    animation.handleKey(keyCode);
                    byte optionIndex = animation.getResult();

                    if (optionIndex != -1) {
                        if (optionIndex != -2) {
                            // With no members loaded, the chosen action is ignored and the method
                            // returns before clearResult.
                            if (isListEmpty()) {
                                return;
                            }
                            switch (actionCodes[optionIndex]) {
                                default:
                                    break;

                                case 0:
                                    // Opens input channel 12. What that channel does is decided in
                                    // the renderer.
                                    renderer.openChannel(12, false, null, 0);
                                    break;

                                case 1:
                                    openWhisper(super.idleTicks);
                                    break;

                                case 2: {
                                    String memberName = getItem(super.idleTicks).name;

                                    // Compares the member name with the player's own codeName so
                                    // that the player cannot invite themself.
                                    if (((Unit) eventSink).codeName.equals(memberName)) {
                                        showNotice("Không thể mời đội bóng của riêng bạn!");
                                    } else {
                                        context.inviteTo(memberName);
                                    }
                                    break;
                                }
                                case 3:
                                    context.applyRole(true, getItem(super.idleTicks).name);
                                    break;

                                case 4:
                                    // Setting actionState to 0 makes the back key in guild info
                                    // return to this popup.
                                    actionState = 0;
                                    requestGuildInfo();
                                    break;

                                case 5:
                                    requestFamilyList();
                                    break;

                                case 6:
                                    requestMerchants();
                                    break;

                                case 7:
                                    // The question uses 105, the same number that requestLeave
                                    // sends.
                                    showQuestion("Bạn có chắc bạn muốn bỏ thuốc lá?", 105);
                                    break;

                                case 8:
                                    super.state = 0;
                                    break;
                            }
                        } else {
                            super.state = 0;
                        }
                    }
                    animation.clearResult();
                }
                break;

            // In states 0 and 8 the table handles navigation first. idleTicks is then re-read from
            // the table's selection, so every action below uses the row under the cursor after
            // this key.
            case 0:
            case 8:
                renderer.menu.handleKey(keyCode);

                super.idleTicks = renderer.getCell(0).getSelectedIndex();
                switch (keyCode) {
                    case -6:
                    case -5:

                        if (!isListEmpty()) {
                            if (editing) {
                                sendMerchantChange(false);
                            } else {
                                openMainMenu();
                            }
                        }
                        break;

                    case -3:
                    case -4:

                        // turnPage reports whether the page changed. Only then is the new page
                        // requested, with selectedIndex as the page byte.
                        if (turnPage(keyCode)) {
                            requestMemberList();
                        }
                        break;

                    case -7:

                        // Resets the cursor and the page. In editing mode back returns to the
                        // merchant table, and otherwise it leaves the screen.
                        super.idleTicks = 0;
                        super.selectedIndex = 0;
                        if (editing) {
                            buildMerchantTable();
                        } else {
                            exitScreen();
                        }
                        break;

                    // Key code 48 is the '0' key. In editing mode it shows a local grid in state
                    // 10 built from the cached entry, and otherwise it asks the server for that
                    // player's info by name and account id.
                    case 48:

                        if (!isListEmpty()) {
                            if (editing) {
                                super.state = 10;
                                TextLabel entry = getMemberEntry(super.idleTicks);

                                // entry.flags indexes schoolNames and entry.kind indexes
                                // kindNames, so out-of-range values from the server throw here.
                                rows = (new String[][]{
                                            {"Tên", entry.name}, {"Đánh giá", String.valueOf(entry.level)}, {"Võ nghệ thuật", ChoiceOptions.schoolNames[entry.flags]}, {"Đăng", ChoiceOptions.kindNames[entry.kind]}, {"Đóng góp", String.valueOf(entry.value)}, {"Người phối ngẫu", entry.title}, {"Tuần này", entry.rank + "Giờ"}
                                        });
                            } else {
                                context.requestPlayerInfo(getItem(super.idleTicks).name, getItem(super.idleTicks).accountId);
                            }
                        }
                        break;
                }
                break;

            // In the family table, confirm opens the family popup only when at least one family is
            // loaded.
            case 2:
                renderer.menu.handleKey(keyCode);
                super.idleTicks = renderer.getCell(0).getSelectedIndex();
                switch (keyCode) {
                    case -6:
                    case -5:
                        if (members != null && members.size() > 0) {
                            super.state = 3;
                            animation = new PopupMenu(tabNames);
                        }
                        break;

                    case -7:

                        super.idleTicks = 0;
                        super.selectedIndex = 0;
                        // Setting members to null marks the family list as closed. onFamilyEvent
                        // then stops appending families, and the next onFamilyList does not switch
                        // to MODE_READY.
                        members = null;
                        buildMemberTable();
                        openMainMenu();
                        break;
                }
                break;

            // Cancel (-2) drops the popup and returns to the family table. Any real choice
            // re-reads idleTicks from the focused table before it acts.
            case 3: {
                animation.handleKey(keyCode);
                byte optionIndex = animation.getResult();
                if (optionIndex == -1) {
                    break;
                }
                if (optionIndex == -2) {
                    super.state = 2;
                    animation = null;
                    break;
                }
                super.idleTicks = ((TableView) renderer.menu.getItem(renderer.menu.getFocusId())).getSelectedIndex();
                switch (memberActionCodes[optionIndex]) {
                    default:
                        break;

                    case 0:
                        // Marks familyScreen as pending and passes it the chosen family id to
                        // send.
                        context.familyScreen.setMarkPending(true);
                        context.familyScreen.sendDonate(getMember(super.idleTicks).id);
                        break;

                    case 1:
                        // Question 102 pairs with confirmExpel, which sends message 102.
                        showQuestion("Bạn có chắc chắn bạn muốn đuổi nó?", 102);
                        break;

                    case 2:
                        // Sends message 276 unconfirmed, while confirmTransfer sends the confirmed
                        // form. onPrepareResult can show a dialog with code 276.
                        sendTransfer(getMember(super.idleTicks).id, false);
                        break;

                    case 3:
                        super.state = 1;
                        animation = new PopupMenu(menuItems);
                        break;
                }
                break;
            }

            // While the renderer is busy showing the notice text, up and down move
            // GameScreen2.focusIndex within 0..infoLines.size()-1 and back closes the text. The
            // return keeps these keys away from the grid handling below.
            case 4:
                if (renderer.isBusy) {
                    switch (keyCode) {
                        case -1:
                            if (GameScreen2.focusIndex > 0) {
                                GameScreen2.focusIndex--;
                            }
                            break;

                        case -2:
                            if (GameScreen2.focusIndex < context.infoLines.size() - 1) {
                                GameScreen2.focusIndex++;
                            }
                            break;

                        case -7:
                            GameScreen2.focusIndex = 0;
                            renderer.isBusy = false;
                            break;
                    }
                    return;
                }
                switch (keyCode) {
                    case -6:
                    case -5:
                        // Only the viewer's own guild reacts to confirm, and editing the notice
                        // also needs guildRank 0. Channel 10 is opened for that edit.
                        if (isOwnGuild()) {
                            if (isOwnGuild() && 0 == eventSink.guildRank) {
                                renderer.openChannel(10, false, null, 0);
                            } else {
                                showNotice("Bạn không có quyền sửa đổi các tin nhắn băng đảng");
                            }
                        }
                        break;

                    // Up first scrolls the notice text back to its top and then moves the row
                    // cursor. Down first moves the row cursor to the last row and then scrolls the
                    // text. With 8 rows and rowCount 7, down only advances scrollPos.
                    case -1:
                        if (scrollPos > 0) {
                            scrollPos--;
                        } else if (super.rowCount > 0) {
                            super.rowCount--;
                        }
                        break;

                    case -2:
                        if (super.rowCount < rows.length - 1) {
                            super.rowCount++;
                        } else if (lines != null && scrollPos < lines.length - 1) {
                            scrollPos++;
                        }
                        break;

                    // Back drops the grid rows and the row cursor, then actionState chooses where
                    // to go.
                    case -7:

                        super.rowCount = 0;
                        rows = null;
                        switch (actionState) {
                            default:
                                break;
                            case 0:
                                super.state = 1;
                                break;
                            case 1:
                                clearState();
                                renderer.setStage((short) 137);
                                break;
                            case 2:
                                clearState();
                                renderer.setStage((short) 161);
                                break;
                        }
                        break;
                }
                break;

            // The detail view handles its own keys. Any softkey rebuilds the member table, which
            // also sets state back to 0 or 8.
            case 5:
                renderer.processKey(keyCode);
                if (-7 == keyCode || -6 == keyCode || -5 == keyCode) {
                    buildMemberTable();
                }
                break;

            // The merchant table has no paging, so left and right are ignored after navigation.
            // Confirm opens the leader popup for the row under the cursor, and back leaves editing
            // mode and shows the member table again.
            case 6:
                renderer.menu.handleKey(keyCode);
                super.idleTicks = renderer.getCell(0).getSelectedIndex();
                switch (keyCode) {
                    case -3:
                    case -4:
                        break;

                    case -6:
                    case -5:
                        openLeaderMenu();
                        break;

                    case -7:

                        super.idleTicks = 0;
                        editing = false;
                        buildMemberTable();
                        break;
                }
                break;

            // A result of -3 marks a flagged item and only shows a notice. A result of -2 releases
            // the popup and returns to the merchant table.
            case 7:
                if (animation != null) {
                    animation.handleKey(keyCode);
                    byte optionIndex = animation.getResult();
                    switch (optionIndex) {
                        case -2:
                            animation.release();
                            animation = null;
                            super.state = 6;
                            break;

                        case -1:
                            break;

                        case -3:
                            showNotice("Bạn không có quyền!");
                            break;

                        default:
                            switch (inviteActionCodes[optionIndex]) {
                                case 0:
                                    // Rows at or beyond entryCount are the "--" placeholder rows,
                                    // which have no merchant id, so selectedId becomes -1.
                                    // Fetching members with editing set makes onMemberList build
                                    // the state 8 table.
                                    editing = true;
                                    if (super.idleTicks < entryCount) {
                                        selectedId = entryIds[super.idleTicks];
                                    } else {
                                        selectedId = -1;
                                    }
                                    requestMemberList();
                                    break;
                                case 1:
                                    // Question 542 uses the same number that requestRemoveMerchant
                                    // sends.
                                    showQuestion("Chắc chắn để xóa nó?", 542);
                                    break;
                                case 2:
                                    openWhisper(super.idleTicks);
                                    break;
                                case 3: {
                                    String memberName = getItem(super.idleTicks).name;

                                    if (((Unit) eventSink).codeName.equals(memberName)) {
                                        showNotice("Không thể mời đội bóng của riêng bạn!");
                                    } else {
                                        context.inviteTo(memberName);
                                    }
                                    break;
                                }
                                case 4:
                                    // Run info always opens at its first page.
                                    selectedIndex2 = 0;
                                    requestRunInfo();
                                    break;
                                case 8:
                                    super.state = 6;
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                }
                break;

            // Back from the member detail grid returns to the editing member table, which was kept
            // under it.
            case 10:
                switch (keyCode) {
                    case -7:
                        super.state = 8;
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Confirm sends message 96 with name then code once both fields are non-blank. Otherwise
     * confirm opens the input channel of the selected row: 13 for the name and 14 for the code. Up
     * and down toggle between the two rows, '#' (35) edits the current row, and back goes to level
     * 18.
     */
    public final void keyCreate(int keyCode) {
        switch (keyCode) {
            case -5:
            case -6:
                if (!TextUtil.isBlank(super.description) && !TextUtil.isBlank(targetName)) {
                    String newName = super.description;
                    String newCode = targetName;
                    // The waiting mode stays set after exitScreen until onCreateResult sets
                    // MODE_READY.
                    setMode(GameContext.MODE_WAITING);
                    secondarySource.rewind();
                    secondarySource.writeString(newName);
                    secondarySource.writeString(newCode);
                    context.connection.send(96, secondarySource.toByteArray());
                    exitScreen();
                } else if(selectedTab == 0){
                    renderer.openChannel(13 , false, null, 0) ;
                }else if(selectedTab == 1) {
                    renderer.openChannel(14, false, null, 0);
                }
                break;

            case 35:
                if (selectedTab == 0) {
                    renderer.openChannel(13, false, null, 0);
                } else if (selectedTab == 1) {
                    renderer.openChannel(14, false, null, 0);
                }
                break;

            case -1:
            case -2:
                if (selectedTab == 0) {
                    selectedTab = 1;
                } else {
                    selectedTab = 0;
                }
                break;

            case -7:
                selectedTab = 0;
                setLevel((short) 18);
                break;

            default:
                break;
        }
    }

    /**
     * Every type first consumes the same header (type, guild id, text, second id, an ignored
     * string and guildCode), so the stream stays aligned. Type 1 also carries one family record,
     * which is read even when members is null. Types other than 0 and 1 become a reply line with
     * code 98, the message number that sendInviteReply sends.
     */
    public final void onFamilyEvent() {
        byte type = sourceData.readByte();
        int guildId = sourceData.readInt();
        String text = sourceData.readString();
        int secondId = sourceData.readInt();
        sourceData.readString();
        guildCode = sourceData.readString();
        if(type == 1){
            context.chat.addLine(text);
            ItemInfo3 family = new ItemInfo3();
            family.id = sourceData.readInt();
            family.level = sourceData.readByte();
            family.type = sourceData.readByte();
            family.name = sourceData.readString();
            if(members != null){
                members.addElement(family);
            }
        }else if(type == 0){
            context.chat.addLine(text);
        }else{
            context.chat.addReplyLine(text, guildId, secondId, 98);
        }
    }

    /**
     * On success it refreshes the name, level, style and the two counters. On failure only the
     * server's message is read.
     */
    public final void onGuildUpdate() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (success) {
            footer = sourceData.readString();
            super.columnCount = sourceData.readByte();
            style = sourceData.readShort();
            super.itemCountLimit = sourceData.readInt();
            cursorIndex = sourceData.readInt();
        } else {
            showNotice(sourceData.readString());
        }
    }

    /**
     * If the first flag is false, the server's text is shown as a dialog with code 276, the
     * transfer message number. If it is true, the second flag chooses between the fixed success
     * notice and the server's text.
     */
    public final void onPrepareResult() {
        setMode(GameContext.MODE_READY);
        if (sourceData.readBoolean()) {
            if (sourceData.readBoolean()) {
                showNotice("Chuan-bit thành công");
                return;
            } else {
                showNotice(sourceData.readString());
                return;
            }
        }
        context.chat.showDialog(sourceData.readString(), 276);
    }

    /**
     * A count of 0 or below means the player has no guild. Otherwise timer receives the guild id
     * before isOwnGuild is checked, so the rank and tag in eventSink are only updated when this
     * list is for the player's own guild.
     */
    public final void onMemberList() {
        byte count = sourceData.readByte();

        setMode(GameContext.MODE_NORMAL);

        if (count > 0) {
            style = count;
            timer = sourceData.readInt();
            byte rank = sourceData.readByte();
            footer = sourceData.readString();
            guildCode = sourceData.readString();
            title = sourceData.readString();
            familyCore = sourceData.readString();
            super.itemTotal = sourceData.readByte();

            if (isOwnGuild()) {
                eventSink.guildName = footer;
                eventSink.guildRank = rank;
                eventSink.guildTag = guildCode;
            }
            items = null;
            items = new Vector(count);
            for (int i = 0; i < count; i++) {
                TextLabel member = new TextLabel();
                // copyStateTo is called before the remaining id int and family string of each
                // record are read. The id is read and dropped.
                copyStateTo(member);
                sourceData.readInt();
                member.family = sourceData.readString();
                items.addElement(member);
            }

            // In editing mode the table is built at once. Otherwise MODE_READY is set only when
            // active was set by requestMemberList.
            if (editing) {
                buildMemberTable();
            } else {

                if (active) {
                    setMode(GameContext.MODE_READY);
                }
            }
        } else {
            showNotice("Bạn không băng đảng");
        }
    }

    /**
     * Both flags are read before success is checked, so a failure message comes after them.
     * Success with disbanded false asks question 103, the number that requestDisband sends.
     */
    public final void onDisbandResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        boolean disbanded = sourceData.readBoolean();
        if (success) {
            if(!disbanded){
                showQuestion("Bạn chắc chắn rằng bạn muốn giải thể của nhóm này?", 103);
            } else {
                showNotice("Băng đảng đã bị giải thể");
                clearGuild();
            }
        } else {
            showNotice(sourceData.readString());
        }
    }

    /**
     * On success it fills the label and value pairs of rows and switches to state 4. On failure it
     * drops back to MODE_NORMAL and shows the server's text.
     */
    public final void onGuildInfo() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (success) {
            footer = sourceData.readString();
            guildCode = sourceData.readString();
            familyCore = sourceData.readString();
            title = sourceData.readString();
            memberCount = sourceData.readByte();
            super.columnCount = sourceData.readByte();
            super.itemCountLimit = sourceData.readInt();
            cursorIndex = sourceData.readInt();
            body = sourceData.readString();
            rows = new String[][] {{"Gang tên", footer}, {"Gang mã", guildCode}, {"Cốt lõi gia đình", familyCore}, {"Gang Bangzhu", title}, {"Gang Đánh giá", super.columnCount + "Cấp"}, {"Gang gia đình", memberCount + "个"}, {"Gang tài trợ", String.valueOf(super.itemCountLimit)}, {"Bảo trì quỹ", String.valueOf(cursorIndex)}};
            super.state = 4;
        } else {
            setMode(GameContext.MODE_NORMAL);
            showNotice(sourceData.readString());
        }
    }

    /**
     * Does not change the mode. It only reports whether the invite went out.
     */
    public final void onInviteSent() {
        boolean success = sourceData.readBoolean();

        if (success) {
            showNotice("Thông báo mời đã được gửi");
        } else {
            showNotice(sourceData.readString());
        }
    }

    /**
     * A successful expel requests the family list again, and onFamilyList then rebuilds the table.
     */
    public final void onExpelResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (!success) {
            showNotice(sourceData.readString());
        } else {
            showNotice("Đã xoá thành công");
            requestFamilyList();
        }
    }

    /**
     * Success requests the build info again. On failure a second flag chooses between a notice and
     * question 226, the number that sendAccept sends.
     */
    public final void onUpgradeResult() {
        setMode(GameContext.MODE_NORMAL);
        boolean success = sourceData.readBoolean();
        if (success) {
            showNotice("Gang thành công nâng cấp!");
            requestBuildInfo();
        } else {
            boolean noticeOnly = sourceData.readBoolean();
            if (!noticeOnly) {
                String message = sourceData.readString();
                showQuestion(message, 226);
            } else {
                String message = sourceData.readString();
                showNotice(message);
            }
        }
    }

    /**
     * Rebuilds the family list from the reply and shows it in state 2 as a three-column table
     * loaded from commList3.bin. A count of 0 or below leaves everything as it was.
     */
    public final void onFamilyList() {
        byte count = sourceData.readByte();

        setMode(GameContext.MODE_NORMAL);
        if (count > 0) {
            if (members != null) {
                // MODE_READY is set only when a family list was already open, that is when this
                // reply refreshes it.
                setMode(GameContext.MODE_READY);

            }
            members = null;
            members = new Vector();
            for (int i = 0; i < count; i++) {
                ItemInfo3 family = new ItemInfo3();
                family.id = sourceData.readInt();
                family.level = sourceData.readByte();
                family.type = sourceData.readByte();
                family.name = sourceData.readString();
                members.addElement(family);
            }

            super.state = 2;
            renderer.menu = new WidgetContainer();
            renderer.menu.loadFromResource("/data/ui/commList3.bin");

            // The table is the cell that has focus in the freshly loaded container.
            TableView table = renderer.getCell(renderer.menu.focusId);
            String[][] tableValue = buildFamilyRows();

            table.setHeaders(new String[]{"Tên", "Số người", "Đánh giá"});
            table.setRows(null, tableValue, null, null);
            renderer.menu.setFocusId(table.style);
            renderer.menu.navMode = 2;
        }
    }

    /**
     * Reads id, name, tag and rank, then skips an int. An id below 1 means the player has no
     * guild, so all guild data is cleared.
     */
    public final void onGuildSync() {
        eventSink.guildId = sourceData.readInt();
        eventSink.guildName = sourceData.readString();
        eventSink.guildTag = sourceData.readString();
        eventSink.guildRank = sourceData.readByte();
        sourceData.readInt();
        if (eventSink.guildId < 1) {
            clearGuild();
        } 
    }

    /**
     * On success timer receives the new guild id, so isOwnGuild is true for it. The gold long is
     * narrowed to int before it is stored.
     */
    public final void onCreateResult() {
        setMode(GameContext.MODE_READY);
        boolean success = sourceData.readBoolean();
        if (success) {
            timer = sourceData.readInt();
            footer = sourceData.readString();
            guildCode = sourceData.readString();
            eventSink.gold = (int) sourceData.readLong();
            eventSink.guildId = timer;
            eventSink.guildTag = guildCode;
            showNotice("Tạo thành công!");
            setLevel((short) 18);
        } else {
            String message = sourceData.readString();
            showNotice(message);
        }
    }

    /**
     * Clears the guild fields before switching the renderer to state 11 and showing the notice.
     */
    public final void onLeaveResult() {
        setMode(GameContext.MODE_NORMAL);
        boolean success = sourceData.readBoolean();
        if (success) {
            clearGuild();
            String notice = "Để thoát khỏi băng đảng thành công";
            renderer.switchState((short) 11, false);
            showNotice(notice);
        } else {
            String message = sourceData.readString();
            showNotice(message);
        }
    }

    /**
     * A failure reads nothing more and shows nothing.
     */
    public final void onMessageResult() {
        setMode(GameContext.MODE_NORMAL);
        boolean success = sourceData.readBoolean();
        if (success) {
            showNotice("Tin nhắn thành công!");
        }
    }

    /**
     * Clears the guild data after the base release.
     */
    public final void release() {
        super.release();
        clearState();
    }

    /**
     * eventSink takes guildId and guildCode before the send, whether the player accepts or
     * declines and whether the send succeeds.
     */
    public final boolean sendInviteReply(boolean accept, int guildId, int secondId) {
        
        secondarySource.rewind();
        secondarySource.writeBoolean(accept);
        // Note the order on the wire: secondId is written before guildId. guildId is also stored
        // locally as the joined guild id.
        secondarySource.writeInt(secondId);
        secondarySource.writeInt(guildId);
        eventSink.guildId = guildId;
        eventSink.guildTag = guildCode;
        // Returns what connection.send reports.
        if (context.connection.send(98, secondarySource.toByteArray())) {
            return true;
        }
        return false;
    }

    /**
     * Message 107 carries no fields. onUpgradeResult calls this after a successful upgrade.
     */
    public final boolean requestBuildInfo() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        if (context.connection.send(107, secondarySource.toByteArray())) {
            return true;

        }
        return false;
    }

    /**
     * Sets active so that onMemberList switches to MODE_READY. The page byte is selectedIndex
     * narrowed to a byte.
     */
    public final boolean requestMemberList() {
        active = true;
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeByte((byte) super.selectedIndex);
        if (context.connection.send(537, secondarySource.toByteArray())) {
            return true;
        }
        return false;
    }

    public final boolean requestDisband(boolean confirmed) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeBoolean(confirmed);
        if (context.connection.send(103, secondarySource.toByteArray())) {
            return true;
        } 
        return false;
    }

    /**
     * Sends whether the shown guild is the player's own, followed by its id in timer.
     */
    public final boolean requestGuildInfo() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeBoolean(isOwnGuild());
        secondarySource.writeInt(timer);
        if (context.connection.send(252, secondarySource.toByteArray())) {
            return true;
        } 
        return false;
    }

    /**
     * Message 97 with flag false, written through the shared buffer. requestJoinDirect sends the
     * same message with flag true.
     */
    public final boolean requestJoin(String name) {
        secondarySource.rewind();
        secondarySource.writeBoolean(false);
        secondarySource.writeString(name);
        if (context.connection.send(97, secondarySource.toByteArray())) {
            return true;
        }
        return false;
    }

    /**
     * Builds its own PacketBuffer, so it leaves the shared buffer alone. It sets no mode and
     * ignores the send result.
     */
    public final void requestJoinDirect(String name) {
        PacketBuffer packet = new PacketBuffer();
        packet.rewind();
        packet.writeBoolean(true);
        packet.writeString(name);
        context.connection.send(97, packet.toByteArray());
    }

    /**
     * The confirmed flag is false from keyAcceptPrompt. Message 226 also appears as a question
     * number in onUpgradeResult.
     */
    public final boolean sendAccept(boolean confirmed) { 
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeBoolean(confirmed);
        if (context.connection.send(226, secondarySource.toByteArray())) {
            return true;
        } 
        return false;
    }

    /**
     * Sends the page byte from selectedIndex as message 99. onExpelResult also calls this to
     * refresh after a removal.
     */
    private boolean requestFamilyList() { 
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeByte((byte) super.selectedIndex);
        if (context.connection.send(99, secondarySource.toByteArray())) {
            return true;
        } 
        return false;
    }

    /**
     * Message 105 carries no fields.
     */
    public final boolean requestLeave() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        if (context.connection.send(105, secondarySource.toByteArray())) {
            return true;
        } 

        return false;
    }

    /**
     * Sends the player's own guild id and the current body text as message 254, using a fresh
     * buffer.
     */
    public final void sendNotice() {
        PacketBuffer packet = new PacketBuffer();
        packet.rewind();
        packet.writeInt(eventSink.guildId);
        packet.writeString(body);
        context.connection.send(254, packet.toByteArray());
    }

    /**
     * Builds one row per family: name, then type, then level. members must not be null here.
     */
    private String[][] buildFamilyRows() {
        int listSize = members.size();
        String[][] tableValue = new String[listSize][3];

        for (int i = 0; i < listSize; i++) {
            ItemInfo3 family = (ItemInfo3) members.elementAt(i);
            tableValue[i][0] = family.name;
            tableValue[i][1] = String.valueOf(family.type);
            tableValue[i][2] = String.valueOf(family.level);
        }
        return tableValue;
    }

    /**
     * The cast assumes items holds TextLabel entries, as onMemberList fills it.
     */
    private TextLabel getMemberEntry(int index) {
        return (TextLabel) getItem(index);
    }

    /**
     * Assumes members is loaded and index is in range. Otherwise elementAt throws.
     */
    private ItemInfo3 getMember(int index) {
        return (ItemInfo3) members.elementAt(index);
    }

    /**
     * Switching to state 1 makes keyList read popup results from the next key on.
     */
    private void openMainMenu() {
        super.state = 1;
        animation = new PopupMenu(menuItems);
    }

    /**
     * Writes the family id and then the flag, and sends them as message 276.
     */
    private boolean sendTransfer(int familyId, boolean confirmed) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeInt(familyId);
        secondarySource.writeBoolean(confirmed);
        if (context.connection.send(276, secondarySource.toByteArray())) {
            return true;
        } 
        return false;
    }

    /**
     * isOwnGuild is checked after clearState, so it compares timer and eventSink.guildId as they
     * stand after the clear. Level 11 is used for the own guild and 10 otherwise.
     */
    private void exitScreen() {
        clearState();
        if (isOwnGuild()) {
            setLevel((short) 11);
        } else {
            setLevel((short) 10);
        }
    }

    /**
     * Drops the strings and families loaded here, then the merchant and run info arrays.
     */
    protected final void clearState() {
        super.clearState();
        guildCode = null;
        targetName = null;
        familyCore = null;
        members = null;
        clearEntries();
        clearEvents();
    }

    /**
     * Resets the player's guild identity to id 0, rank -1 and an empty tag, then clears the screen
     * data.
     */
    private void clearGuild() {
        eventSink.guildId = 0;
        eventSink.guildRank = -1;
        eventSink.guildTag = "";
        clearState();
    }

    /**
     * Sets state 8 when editing and 0 otherwise, then loads commList4.bin. With no members it
     * returns after the load, leaving the new table without headers or rows.
     */
    protected final void buildMemberTable() {
        if (editing) {
            super.state = 8;
        } else {
            super.state = 0;
        }
        renderer.menu = new WidgetContainer();
        renderer.menu.loadFromResource("/data/ui/commList4.bin");
        TableView table = renderer.getCell(renderer.menu.focusId);

        String[][] memberRows = null;
        int listSize;

        if (!isListEmpty()) {
            listSize = items.size();
            String[][] tableValue = new String[listSize][4];
            for (int i = 0; i < listSize; i++) {
                TextLabel element = getMemberEntry(i);
                tableValue[i][0] = element.name;
                tableValue[i][1] = String.valueOf(element.level);
                // element.kind indexes ChoiceOptions.kindNames directly.
                tableValue[i][2] = ChoiceOptions.kindNames[element.kind];
                tableValue[i][3] = element.family;
            }
            memberRows = tableValue;
        }
        String[][] tableValue = memberRows;
        String[] headers = null;

        if (tableValue == null) {
            return;
        }
        headers = (new String[]{
                    "Tên", "Đánh giá", "Đăng", "Gia đình"
                });

        // Each row is coloured by the member's online flag. Only as many columns as there are
        // headers get a value.
        int[][] colors = new int[tableValue.length][table.getColumnCount()];

        for (int r = 0; r < tableValue.length; r++) {
            for (int c = 0; c < headers.length; c++) {
                colors[r][c] = getItem(r).online ? 14327619 : 8947848;
            }
        }
        table.setHeaders(headers);
        table.setRows(null, tableValue, colors, null);
        renderer.menu.setFocusId(table.style);
        renderer.menu.navMode = 2;
    }

    /**
     * Shows totalCount rows, of which the first entryCount are real merchant slots and the rest
     * read "--". The existing container is reused if there is one. With width 200 the columns are
     * 66, 66 and 68, the last taking the remainder.
     */
    private void buildMerchantTable() {
        super.state = 6;
        if (renderer.menu == null) {
            renderer.menu = new WidgetContainer();
        }
        renderer.menu.loadFromResource("/data/ui/commList3.bin");
        TableView table = renderer.getCell(renderer.menu.getFocusId());
        short colWidth = (short) (table.width / 3);
        short[] columnWidths = {colWidth, colWidth, (short) (table.width - colWidth - colWidth)};

        table.setColumnWidths(columnWidths, table.width);
        String[][] cellStrings = null;
        // cellStrings is created inside this expression, and its length sets the colour rows.
        int[][] colors = new int[(cellStrings = new String[totalCount][table.getColumnCount()]).length][table.getColumnCount()];
        String[] headers = "Merchant tên;Gia đình tên;Thương mại-bit nhà nước".split(";", 0);

        for (int r = 0; r < cellStrings.length; r++) {
            for (int c = 0; c < headers.length; c++) {
                cellStrings[r][c] = "--";
            }
        }

        // The entry arrays must have at least entryCount elements, which onMerchantList provides
        // when count is above zero.
        for (int i = 0; i < entryCount; i++) {
            cellStrings[i][0] = entryNames[i];
            cellStrings[i][1] = entryDescriptions[i];
            cellStrings[i][2] = statusLabels[entryStatus[i]];
        }

        for (int r = 0; r < cellStrings.length; r++) {
            for (int c = 0; c < headers.length; c++) {
                // Only real slots whose flag is set get the first colour. Placeholder rows always
                // get the second.
                colors[r][c] = r < entryCount && entryFlags[r] ? 14327619 : 8947848;
            }
        }

        table.setHeaders(headers);
        table.setRows(null, cellStrings, colors, null);
        renderer.menu.setFocusId(table.style);
        renderer.menu.navMode = 2;
    }

    /**
     * Opens the leader popup in state 7 and marks items by writing their own index into
     * disabledItems, leaving -1 for the rest. On a real slot, items 0 and 1 are marked unless the
     * player is an officer and the slot status is 0. On a placeholder row, items 1 to 3 are
     * marked, and item 0 is marked as well for non-officers.
     */
    private void openLeaderMenu() {
        super.state = 7;
        animation = new PopupMenu(leaderMenuItems);
        byte[] flags = new byte[animation.itemCount];
        for (byte i = 0; i < animation.itemCount; i = (byte) (i + 1)) {
            flags[i] = -1;
        }
           if(entryCount >= 1 && entryCount -1 >= super.idleTicks){
            if(!isOfficer() || entryStatus[super.idleTicks] != 0){
                flags [0] = 0;
                flags [1] = 1;
            }
           }else{
            if(!isOfficer()){
                flags [0] = 0;
            }
            flags [1] = 1;
            flags [2] = 2;
            flags [3] = 3;
           }
         animation.disabledItems = flags;

        context.chat.showWarning("Thực tế chính hoặc thiết lập quyền truy cập Phó Bangzhu, và doanh nhân đã không bắt đầu hoạt động kinh doanh");
    }

    /**
     * Officer means ranks 0 and 1 within the player's own guild.
     */
    private boolean isOfficer() {
        if (isOwnGuild() && 1 >= eventSink.guildRank) {
            return true;
        }
        return false;
    }

    /**
     * timer holds the id of the guild being shown, so this is true when that guild is the player's
     * own.
     */
    private boolean isOwnGuild() {
        if (eventSink.guildId == timer) {
            return true;
        }
        return false;
    }

    /**
     * Message 540 carries no fields. The reply rebuilds the table through onMerchantList.
     */
    private boolean requestMerchants() {

        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        if (context.connection.send(540, secondarySource.toByteArray())) {
                return true;

        }
        return false;
    }

    /**
     * A result of 0 shows the server's text and changes nothing else. Otherwise totalCount is the
     * number of rows to show, including placeholders, and the count that follows is the number of
     * real entries.
     */
    public final void onMerchantList() {
        setMode(GameContext.MODE_NORMAL);
        byte result = sourceData.readByte() ;
        if(result == 0){
            showNotice(sourceData.readString()) ;
            return ;
        }
        totalCount = sourceData.readByte() ;
        // entryCount is set even when count is 0, so a zero-entry reply still rebuilds the table
        // with placeholder rows only. The entry arrays from an earlier reply are then kept, but
        // entryCount hides them.
        byte count = entryCount = sourceData.readByte();

        // Each entry is read as id, name, description, status byte and flag, into parallel arrays
        // of length count.
        if(count > 0){
            clearEntries();
            entryIds = new int[count];
            entryNames = new String[count];
            entryDescriptions = new String[count];
            entryStatus = new byte[count];
            entryFlags = new boolean[count];

            for(byte i = 0; i < count; i ++){
                entryIds[i] = sourceData.readInt();
                entryNames[i] = sourceData.readString();
                entryDescriptions[i] = sourceData.readString();
                entryStatus[i] = sourceData.readByte();
                entryFlags[i] = sourceData.readBoolean();
            }
        }
        buildMerchantTable();
    }

    /**
     * Sends the chosen slot id (-1 for a placeholder row), the account id of the member under the
     * cursor, and the flag, as message 541. Question 541 from onMerchantChangeResult uses the same
     * number.
     */
    public final boolean sendMerchantChange(boolean confirmed) {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeInt(selectedId);
        secondarySource.writeInt(getItem(super.idleTicks).accountId);
        secondarySource.writeBoolean(confirmed);
        if (context.connection.send(541, secondarySource.toByteArray())) {
            return true;

        } 
        return false;
    }

    /**
     * All three fields are read before acting. A result of 1 requests the merchant list again so
     * the table shows the change.
     */
    public final void onMerchantChangeResult() {
        setMode(GameContext.MODE_NORMAL);
        byte result = sourceData.readByte() ;
        String message = sourceData.readString();
        boolean askConfirm = sourceData.readBoolean() ;
        if(askConfirm){
            showQuestion(message, 541);
        }else{
            showNotice(message);
        }
        if(result == 1){
            requestMerchants();
        }
    }

    /**
     * idleTicks must point at a real slot below entryCount, or the array index throws.
     */
    public final boolean requestRemoveMerchant() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeInt(entryIds[super.idleTicks]);
        if (context.connection.send(542, secondarySource.toByteArray())) {
            return true;

        } 
        return false;
    }

    /**
     * A result of 1 requests the merchant list again after the notice.
     */
    public final void onRemoveResult() {
        setMode(GameContext.MODE_NORMAL);
        byte result = sourceData.readByte() ;
        String message = sourceData.readString();
        showNotice(message);
        if(result == 1){
            requestMerchants();
        }
    }

    /**
     * Sends the page index followed by a fixed 8.
     */
    private boolean requestRunInfo() {
        setMode(GameContext.MODE_WAITING);
        secondarySource.rewind();
        secondarySource.writeByte(selectedIndex2);
        secondarySource.writeByte((byte) 8);
        if (context.connection.send(543, secondarySource.toByteArray())) {
            return true;

        } 
        return false;
    }

    /**
     * The first byte is skipped. eventCount is the number of pages the server has, and count is
     * the number of events on this page. For count 2 it writes the header, two title and detail
     * pairs and one blank between them, which is 6 lines, so infoLineCount becomes 5.
     */
    public final void onRunInfo() {
        setMode(GameContext.MODE_NORMAL);
        sourceData.readByte();
        eventCount = sourceData.readByte();
        byte count = sourceData.readByte();

        if (count > 0) {
            clearEvents();
            eventTypes = new byte[count];
            eventTitles = new String[count];
            eventDetails = new String[count];

            for (byte i = 0; i < count; ++i) {
                eventTypes[i] = sourceData.readByte();
                eventTitles[i] = sourceData.readString();
                eventDetails[i] = sourceData.readString();
            }

            super.state = 9;
            context.infoColors.removeAllElements();
            context.infoLines.removeAllElements();
            context.addLine("[" + footer + "] Run thông tin", ColorPalette.textColor);


            // The event arrays were just sized from count, a byte, so this cast cannot lose digits.
            byte dataLength = (byte)eventTitles.length;
            

            // Each event's title and detail share the colour chosen by its type, and a blank line
            // separates each event from the next.
            for (byte i = 0; i < dataLength; i = (byte) (i + 1)) {
                context.addLine(eventTitles[i], statusColors[eventTypes[i]]);
                context.addLine(eventDetails[i], statusColors[eventTypes[i]]);
                if(i < dataLength -1){
                    context.addLine("", GameResources.rarityColors[0]);
                }
            }
            // isBusy makes the run info lines the active view, and the focus restarts at the first
            // line.
            renderer.isBusy = true;
            GameScreen2.focusIndex = 0;
            context.selectedTarget = -1;
            // infoLineCount is the last valid index in infoLines, stored as a byte; above 128 lines
            // it would wrap.
            context.infoLineCount = (byte)(context.infoLines.size() - 1);
            return ;
        }

        // An empty page only shows a notice and leaves the state unchanged.
        showNotice("Chạy thông tin kinh doanh");
    }

    private void clearEvents(){
        eventTypes = null;
        eventTitles = null;
        eventDetails = null;
    }

    private void clearEntries(){
        entryDescriptions = null;
        entryIds = null;
        entryFlags = null;
        entryNames = null;
        entryStatus = null;
    }

    /**
     * Page index for run info, cycled in keyList state 9 and sent by requestRunInfo.
     */
    private byte selectedIndex2;
    /**
     * ItemInfo3 families shown in state 2. null means the family list is closed.
     */
    private Vector members;
    /**
     * Family count from guild info, shown in the list header and the info grid.
     */
    private short memberCount;
    /**
     * Row of the create form that is selected: 0 for the name and 1 for the code.
     */
    private int selectedTab;
    /**
     * Rows in the merchant table, placeholders included.
     */
    private byte totalCount ;
    /**
     * Number of real merchant slots. It bounds the use of the entry arrays.
     */
    private byte entryCount ;
    /**
     * Parallel arrays for merchant slots, indexed by table row.
     */
    private int[] entryIds;
    private String[] entryNames;
    private String[] entryDescriptions;
    private byte[] entryStatus;
    private boolean[] entryFlags;
    /**
     * Slot id sent by sendMerchantChange. It is -1 when a placeholder row was picked.
     */
    private int selectedId;
    private static final String[] columnNames = {"Tên", "Mã số"};
    /**
     * Parallel arrays for the current run info page.
     */
    private byte[] eventTypes;
    private String[] eventTitles;
    private String[] eventDetails;
    private byte eventCount;
    /**
     * First message line shown by paintMessages. keyMessages keeps it between 0 and rowCount2.
     */
    private int pageIndex;
    /**
     * Count of lines added by onDonationInfo, used as the scroll limit.
     */
    private int rowCount2;

    /**
     * Rebuilds the message lines: a heading, then three lines per row. rowCount2 grows by 1 plus 3
     * per row and is only reset in keyMessages. The closing text is shown as dialog 626.
     */
    public final void onDonationInfo() {
        context.infoLines.removeAllElements();
        context.infoColors.removeAllElements();
        addMessageLine("Nhân Bình", GameResources.rarityColors[4]);
        rowCount2++;
        byte count = sourceData.readByte() ;
        for(int i = 0; i < count; i ++){
            // numberWords has ten labels, so more than ten rows would throw on numberWords[i].
            String[] numberWords = {"A","Hai","Ba","Bốn","Năm","Sáu","Bảy","Tám","Nine","Mười"};
            // A status of 0 picks rarityColors[1], and any other status picks rarityColors[0].
            byte status = sourceData.readByte();
            if(status == 0){
                // The colour is taken from the status byte; each row adds three lines, counted in
                // rowCount2.
                addMessageLine (numberWords [i] +"Mức độ cần thiết để giúp những cống:" + sourceData.readInt(), GameResources.rarityColors[1]);
                addMessageLine (sourceData.readString(),GameResources.rarityColors[1]);
                addMessageLine ("", GameResources.rarityColors[1]);
            }else{
                addMessageLine (numberWords [i] +"Mức độ cần thiết để giúp những cống:" + sourceData.readInt(), GameResources.rarityColors[0]);
                addMessageLine (sourceData.readString(),GameResources.rarityColors[0]);
                addMessageLine ("", GameResources.rarityColors[0]);
            }

            rowCount2 += 3;
        }
        String dialogText = sourceData.readString();
        context.chat.showDialog(dialogText, 626);
    }

    /**
     * Any softkey restores the renderer's previous mode and clears the lines and both counters. Up
     * and down move pageIndex within 0..rowCount2. After one reply with two rows rowCount2 is 7,
     * so pageIndex can reach 7.
     */
    public final void keyMessages(int keyCode) {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                setMode(renderer.previousMode);
                context.infoLines.removeAllElements();
                context.infoColors.removeAllElements();
                rowCount2 = 0;
                pageIndex = 0;
                break;

            case -1:
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;

            case -2:
                if (pageIndex < rowCount2) {
                    pageIndex++;
                }
                break;
        }
    }

    /**
     * Adds to infoLines and infoColors together so the two vectors stay the same length.
     */
    private void addMessageLine(String text, int color) {
        context.infoLines.addElement(text);
        context.infoColors.addElement(new Integer(color));
    }

    /**
     * Draws the message lines over the full 240 by 320 area, starting at pageIndex.
     */
    public final void paintMessages(Graphics g) {
        renderer.drawItemDetail((short) 0, (short) 0, (short) 240, (short) 320, context.infoLines, g, context.infoColors, pageIndex, -1, false);
    }
}

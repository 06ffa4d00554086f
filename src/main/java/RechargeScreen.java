/*
 * Runs the recharge screen and the currency query screen. setModeWithText reads a server message
 * from manager.outputStream and builds a WidgetContainer layout. setMode then sets screenId, which
 * decides whether paint and handleKey reach dispatchRechargeScreen or dispatchScreen; both run in
 * mode 0 to build, 1 to handle a key and 2 to paint. A confirm key checks the input, calls
 * sendCommand(1), rewinds manager.inputStream, writes the payload and sends it through
 * currentModel under a request id; handleAction later reads that id's reply and sets state and
 * statusText. The layout, the card fields and the request id all depend on
 * GameResources.serverCode, and the fields are shared between calls, so a type 2 message must be
 * parsed before keys for that channel arrive.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One instance holds one container at a time and replaces it whenever a layout is built. screenId
 * chooses the screen that paint and handleKey reach.
 */
public final class RechargeScreen implements Screen {
    /**
     * Used for every request, reply read, alert and flag; it is assigned in the constructor and
     * set to null by refresh.
     */
    private ScreenManager manager;
    /**
     * Screen ID
     */
    private short screenId;
    
    /**
     * 0->nguoi dung chua thao tac;1->ung dung chu yeu dang doi (cho phan hoi may chu)
     * 2->may chu phan hoi
     */
    private byte state = 0;
    /**
     * Widgets of the current layout, looked up by item index. It is null until mode 0 builds a
     * layout, and key and paint modes check it before use.
     */
    private WidgetContainer container;
    /**
     * Người dùng chưa thao tác
     */
    private static byte stateIdle = 0;
    /**
     * Đang có liên lạc với server
     */
    private static byte stateWaiting = 1;
    /**
     * Server đã trả về
     */
    private static byte stateReturned = 2;
    /**
     * Text from the last 290 reply. It is always shown as an alert, and on success it is also
     * written into item 0.
     */
    private String queryResult = null;
    /**
     * Nội dung hộp thoại trạng thái
     */
    private String statusText = "Nạp tiền thành công!";
    /**
     * Channel name from the last type 2 message. It starts as an empty string, so the equals
     * checks in setMode and the key code never meet null. It picks the CARD, SMS-sending or list
     * branch when keys arrive.
     */
    private String channel = "";
    /**
     * Read from a CARD message and written into each card request: first in the 603, 623 and 629
     * payloads, last in the 289 payload.
     */
    private int cardType;
    /**
     * Upper bound for the day count typed on the query screen; set by type 1 and type 3 messages.
     */
    private int maxAmount;
    /**
     * Destination and body for SmsSender, both read from an SMS channel message and cleared by
     * refresh.
     */
    private String smsNumber;
    private String smsContent;
    
    public RechargeScreen(ScreenManager manager) {
        this.manager = manager;
    }

    /**
     * Sends request 290 with the day count as its only int and returns what currentModel.send
     * returns. The reply arrives later through handleAction(290). Like every request here, it
     * calls sendCommand(1) and rewinds the stream before writing.
     */
    public final boolean isEnabled(int days) {
        this.manager.sendCommand(stateWaiting);
        this.manager.inputStream.rewind();
        this.manager.inputStream.writeInt(days);
        return this.manager.currentModel.send(290, this.manager.inputStream.toByteArray());
    }

    /**
     * Draws only when screenId is -1 (recharge) or 120 (query), so the initial 0 draws nothing.
     * Mode 2 ignores the text and key arguments.
     */
    public final void paint(Graphics g) {
        switch (this.screenId) {
            case -1:
                dispatchRechargeScreen("", null, "", GameResources.serverCode, 0, g, 2);
                return;
            case 120:
                dispatchScreen("", "", GameResources.serverCode, 0, g, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Mode 1 selects the query screen. Mode 2 selects the recharge screen, except for the two bank
     * channels, whose address is handed to PlatformUtil instead; screenId then keeps its old
     * value. Any other mode changes nothing.
     */
    public final void setMode(byte mode) {
        switch (mode) {
            case 1:
                this.screenId = 120;
                break;
            case 2:
                if (this.channel.equals("BANK_TRANSFER") || this.channel.equals("ONLINE_BANKING"))
                    return;
                this.screenId = -1;
                break;
        }
    }

    /**
     * Reads the reply for a request id from outputStream: first a result byte, then a string,
     * except on success for 289 and 299, which read only the byte. A result of 1 sets state 1 and
     * any other value sets state 2. Either state makes the recharge paint draw statusText in a
     * dialog until a key in dispatchRechargeScreen sets state back to 0.
     */
    public final void handleAction(int requestId) {
        byte result;
        switch (requestId) {
            case 289:
                this.manager.sendCommand((byte) 0);
                result = this.manager.outputStream.readByte();
                if (result == 1) {
                    this.state = 1;
                    this.statusText = "Thông tin nạp tiền đã được gửi đi, xin vui lòng chờ đợi để truy vấn";
                } else {
                    this.state = 2;
                    this.statusText = this.manager.outputStream.readString();
                }
                break;
            case 290:
                // Reply to the day query sent by isEnabled. It leaves state unchanged and reports
                // through an alert, not the dialog.
                this.manager.sendCommand(stateReturned);
                result = this.manager.outputStream.readByte();
                if (result == 1) {
                    this.queryResult = this.manager.outputStream.readString();

                    // The query result is written into item 0, which must be a TextBlock; a wrong
                    // item type is caught so the alert below still shows.
                    try {
                        ((TextBlock) this.container.getItem((byte) 0)).setText(this.queryResult);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.queryResult = this.manager.outputStream.readString();
                }

                // Shown on success and on failure, since queryResult holds the server text in both
                // cases.
                this.manager.showAlert(this.queryResult);
                break;
            // Reply to sendChannelRequest. On success the dialog shows a fixed text rather than
            // one read from the reply.
            case 299:
                this.manager.sendCommand((byte) 0);
                result = this.manager.outputStream.readByte();
                if (result == 1) {
                    this.state = 1;
                    this.statusText = "Các lỗi máy chủ, xin vui lòng thử lại!";
                } else {
                    this.state = 2;
                    this.statusText = this.manager.outputStream.readString();
                }
                break;
            // Replies to the card requests from the serverCode-specific layout. The server
            // supplies the message on success as well as on failure.
            case 603:
            case 623:
            case 629:
                this.manager.sendCommand((byte) 0);
                result = this.manager.outputStream.readByte();
                if (result == 1) {
                    this.state = 1;
                    this.statusText = this.manager.outputStream.readString();
                } else {
                    this.state = 2;
                    this.statusText = this.manager.outputStream.readString();
                }
                break;
        }
    }

    /**
     * Parses one server message of the given type. The fields must be read in exactly the order
     * they arrive, because each read moves the stream forward. Types 1 and 3 build the query
     * layout but leave screenId alone, so setMode(1) is what selects that screen. Type 2 builds a
     * recharge layout and sets screenId to -1 itself.
     */
    public final void setModeWithText(byte type, String title) {
        if (type == 1) {//查询兑换比率信息
            String text = this.manager.outputStream.readString();
            String tel = this.manager.outputStream.readString();
            int amount = this.manager.outputStream.readInt();
            this.maxAmount = amount;
            this.showScreen(text, tel);
            return;
        }

        if (type == 2) {//选择渠道
            String message = this.manager.outputStream.readString();
            String channelName = this.manager.outputStream.readString();
            this.channel = channelName;
            int code;
            // A nonzero code reads no channel fields and only shows the message as an alert;
            // channel is still updated.
            if ((code = this.manager.outputStream.readInt()) == 0) {
                String[] items = null;
                if (channelName.equals("SMS")) {
                    //获取对应支付渠道所需要的参数
                    this.smsNumber = this.manager.outputStream.readString();
                    this.smsContent = this.manager.outputStream.readString();
                    this.showRechargeScreen(channelName, null, title);
                    this.screenId = -1;
                } else if (channelName.equals("CARD")) {
                    //获取充值卡面值列表
                    this.cardType = this.manager.outputStream.readInt();
                    // A count of 0 or less leaves items null; the CARD layout is built anyway,
                    // since it never reads the list.
                    byte count = this.manager.outputStream.readByte();
                    if (count > 0) {
                        items = new String[count];

                        for (byte index = 0; index < count; ++index) {
                            items[index] = this.manager.outputStream.readString();
                        }
                    }

                    this.showRechargeScreen(channelName, items, title);
                    this.screenId = -1;
                } else if (!channelName.equals("CMCC_NEW_PLT") && !channelName.equals("WAP")) {//第三方接入支付渠道
                    if (channelName.equals("BANK_TRANSFER") || channelName.equals("ONLINE_BANKING")) {//桌面网页支付
                        String address = this.manager.outputStream.readString();
                        PlatformUtil.StartAsync(GameMIDlet.getInstance(), address);
                    }
                } else {
                    //获取手机支付渠道对应的点卡面值列表
                    byte count = this.manager.outputStream.readByte();
                    if (count > 0) {
                        String[] values = new String[count];

                        for (byte index = 0; index < count; ++index) {
                            values[index] = this.manager.outputStream.readString();
                        }

                        this.showRechargeScreen(channelName, values, title);
                        this.screenId = -1;
                    }
                }
            } else {
                this.manager.showAlert(message);
            }
            return;
        }
        // Same fields and order as type 1.
        if (type == 3) {
            String text = this.manager.outputStream.readString();
            String tel = this.manager.outputStream.readString();
            this.maxAmount = this.manager.outputStream.readInt();
            this.showScreen(text, tel);
        }

    }

    /**
     * Sends a key to the active screen in mode 1. Any screenId other than -1 or 120 ignores keys,
     * and mode 1 does not use the string arguments.
     */
    public final void handleKey(int key) {
        switch (this.screenId) {
            case -1:
                dispatchRechargeScreen("", null, "", GameResources.serverCode, key, null, 1);
                return;
            case 120:
                dispatchScreen("", "", GameResources.serverCode, key, null, 1);
                return;
            default:
                return;
        }
    }

    /**
     * Returns 2 without sending when n is 0 or less; otherwise returns SmsSender's result, and the
     * caller counts only 0 as success. For example, the input "00" passes the caller's check
     * against "0", parses to 0, returns 2 and shows the failure alert.
     */
    private byte sendSms(int n) {
        if (n <= 0) {
            return 2;
        }
        SmsSender sender;
        return (sender = new SmsSender()).send(smsNumber, smsContent, n);
    }

    /**
     * Sends request 299 with the channel name followed by the selected list index as one byte;
     * handleAction(299) reads the reply.
     */
    private boolean sendChannelRequest(byte index) {
        this.manager.sendCommand(stateWaiting);
        this.manager.inputStream.rewind();
        this.manager.inputStream.writeString(channel);
        this.manager.inputStream.writeByte(index);
        return this.manager.currentModel.send(299, this.manager.inputStream.toByteArray());
    }

    /**
     * These helpers cast the item at an index to the widget type the loaded layout puts there. A
     * different type at that index throws ClassCastException.
     */
    private TextBlock textField(int index) {
        return (TextBlock) this.container.getItem((byte) index);
    }

    private TextItem2 getChoiceItem(int index) {
        return (TextItem2) this.container.getItem((byte) index);
    }

    private InputField iField(int index) {
        return (InputField) this.container.getItem((byte) index);
    }

    /**
     * Always returns item 1 whatever index is passed; both callers pass 1.
     */
    private CheckList getItemList(int index) {
        return (CheckList) this.container.getItem((byte) 1);
    }

    /**
     * Clears the widgets and the per-session values. manager is assigned only in the constructor,
     * so a later call that uses manager throws a NullPointerException. screenId, channel, cardType
     * and maxAmount keep their values.
     */
    public final void refresh() {
        if (this.container != null) {
            this.container.reset();
        }

        this.manager = null;
        this.queryResult = null;
        this.state = 0;
        this.smsNumber = null;
        this.smsContent = null;
    }

    /**
     * Builds the query layout (mode 0) for the current serverCode.
     */
    private void showScreen(String v, String tel) {
        dispatchScreen(v, tel, GameResources.serverCode, 0, null, 0);
    }

    /**
     * Query screen with modes 0 (build), 1 (key) and 2 (paint); action is the key code and
     * graphics is used only in mode 2. The ten listed serverCode values get a layout with no
     * input, where back and confirm keys only set flag 3. Every other value gets a layout whose
     * day input is checked and sent as request 290.
     */
    private void dispatchScreen(final String v, final String tel, int headBoxImage, final int action, final Graphics graphics, int mode) {
        switch (headBoxImage) {
            default:
                switch (mode) {
                    case 0:
                        this.container = new WidgetContainer();
                        this.container.loadFromResource("/data/ui/QueryChange.bin");
                        this.textField(0).setText(v);
                        this.textField(1).setText(tel);
                        this.iField(3).inputType = 0;
                        this.getChoiceItem(2).texts[0] = "Xin vui lòng nhập số lượng ngày kể từ ngày chuyển đổi tiền tệ:";
                        return;
                    case 1:
                        // Without a layout only -7 does anything; the break falls through to the
                        // end of the method.
                        if (this.container == null) {
                            //KEY_BACK
                            if(action == -7){
                                this.manager.setFlag((byte) 3, true);
                                break;
                            }
                            return;
                        }

                        // The widgets get the key first, so any edit or focus change happens
                        // before the submit check.
                        this.container.handleKey(action);
                        // Only -6 and -5 submit; -7 sets flag 3 and every other key stops here.
                        if (action != -6 && action != -5) {
                            if (action == -7) {
                                this.manager.setFlag((byte) 3, true);
                            }

                            return;
                        }

                        int days;
                        String input;
                        // Checks run in order: blank, then above maxAmount, then 0 or less. With
                        // maxAmount 30, "45" and "0" each show an alert, while "12" sends request
                        // 290 carrying 12. Integer.parseInt throws NumberFormatException for text
                        // that is not a decimal int.
                        if (TextUtil.isBlank(input = this.iField(3).text)) {
                            this.manager.showAlert("Xin vui lòng nhập số lượng ngày kể từ ngày chuyển đổi tiền tệ.");
                        } else if ((days = Integer.parseInt(input)) > this.maxAmount) {
                            this.manager.showAlert("Vẻ như ngày không nhiều tiền xu!");
                        } else {
                            if (days <= 0) {
                                this.manager.showAlert("Để nạp tiền, xin vui lòng nạp tiền giao diện!");
                                return;
                            }

                            this.isEnabled(days);
                        }
                        break;
                    case 2:
                        UiPainter.drawHeaderScreen("Trao đổi truy vấn tiền tệ ngày", graphics);
                        UiPainter.drawPairedFooter((byte) 4, (byte) 1, graphics);
                        if (this.container != null) {
                            this.container.paint(graphics);
                            return;
                        }
                        break;
                }
                break;
            // These ten serverCode values are also the special case in dispatchRechargeScreen.
            case 60976:
            case 60977:
            case 61075:
            case 61076:
            case 61078:
            case 61079:
            case 61104:
            case 61105:
            case 61153:
            case 61154:
                switch (mode) {
                    case 0:
                        this.container = new WidgetContainer();
                        this.container.loadFromResource("/data/ui/QueryChange_Channel.bin");
                        this.textField(0).setText(v);
                        this.textField(1).setText(tel);
                        return;
                    case 1:
                        if (this.container == null) {
                            //KEY_BACK
                            if(action == -7){
                                this.manager.setFlag((byte) 3, true);
                                break;
                            }
                            return;
                        }
                        this.container.handleKey(action);
                        // -7, -6 and -5 all just set flag 3, since this layout takes no input.
                        if (action != -7 && action != -6 && action != -5) {
                            return;
                        }
                        this.manager.setFlag((byte) 3, true);
                        break;
                    case 2:
                        UiPainter.drawHeaderScreen("Nạp tiền truy vấn", graphics);
                        UiPainter.drawPairedFooter((byte) 0, (byte) 1, graphics);
                        if (this.container != null) {
                            this.container.paint(graphics);
                            return;
                        }
                        break;
                }
                break;
        }

    }

    /**
     * Builds the recharge layout for a channel name; the array is the value list for CARD or the
     * mobile channels and may be null.
     */
    private void showRechargeScreen(String v, String[] tel, String title) {
        dispatchRechargeScreen(v, tel, title, GameResources.serverCode, 0, null, 0);
    }

    /**
     * Recharge screen with modes 0 (build), 1 (key) and 2 (paint). v is the channel name and is
     * used only in mode 0, action holds the list values, and action2 is the key code. The ten
     * listed serverCode values use card fields number, password and amount at items 4 to 6, sent
     * as 603, 623 or 629. Every other value uses account, number, password and amount at items 5
     * to 8, sent as 289. SMS and list channels work the same under both.
     */
    private void dispatchRechargeScreen(final String v, final String[] action, String title, final int headBoxImage, final int action2, final Graphics graphics, int mode) {
        switch (headBoxImage) {
            //充值
            case 60976:
            case 60977:
            case 61075:
            case 61076:
            case 61078:
            case 61079:
            case 61104:
            case 61105:
            case 61153:
            case 61154:
                switch (mode) {
                    case 0:
                        // The old container is dropped before the new layout loads.
                        if (this.container != null) {
                            this.container = null;
                        }

                        this.container = new WidgetContainer();
                        this.container.navMode = 2;
                        if (v.equals("SMS")) {
                            this.container.loadFromResource("/data/ui/sms_recharge.bin");
                            this.iField(1).inputType = 0;
                            this.textField(0).setText(title);
                            this.getChoiceItem(2).texts[0] = "Gửi tin nhắn ngắn:";
                        } else if (v.equals("CARD")) {
                            this.container.loadFromResource("/data/ui/card_recharge_Channel.bin");
                            this.textField(0).setText(title);
                            this.getChoiceItem(1).texts[0] = "Số thẻ:";
                            this.getChoiceItem(2).texts[0] = "Mật khẩu:";
                            this.getChoiceItem(3).texts[0] = "Mệnh giá:";
                            this.iField(6).textColor = 3;
                        } else if (v.equals("CMCC_NEW_PLT") || v.equals("WAP")) {
                            this.container.loadFromResource("/data/ui/NewMobile_recharge.bin");
                            this.textField(0).setText(title);
                            // Item 1's list gets the values read from the mobile channel message.
                            this.getItemList(1).setItems(action, null);
                        }

                        // Resetting to 0 keeps a dialog left from an earlier request from being
                        // drawn over the new layout.
                        this.state = 0;
                        return;
                    case 1:
                        // With no layout, any key sets flag 10.
                        if (this.container == null) {
                            this.manager.setFlag((byte) 10, true);
                            break;
                        }

                        // The card fields are fetched on every key, but only for CARD; for other
                        // channels the array stays all null and is indexed only inside CARD
                        // branches.
                        InputField[] cardInputs = new InputField[3];
                        if (this.channel.equals("CARD")) {
                            for(int j = 0; j < cardInputs.length; ++j){
                                cardInputs[j] = this.iField(j + 4);
                            }
                        }

                        // State 0 accepts input; states 1 and 2 only close the dialog.
                        if (this.state == 0) {//正常状态
                            this.container.handleKey(action2);
                            if (action2 == -6) {//确认
                                if (this.channel.equals("CARD")) {
                                    if (TextUtil.isBlank(cardInputs[0].text)) {
                                        this.manager.showAlert("Vui lòng nhập số thẻ!");
                                    } else if (TextUtil.isBlank(cardInputs[1].text)) {
                                        this.manager.showAlert("Xin vui lòng nhập mật khẩu của thẻ trả trước!");
                                    } else if (TextUtil.isBlank(cardInputs[2].text)) {
                                        this.manager.showAlert("Vui lòng nhập số tiền nạp tiền!");
                                    } else {
                                        int requestId = -1;
                                        // The id follows serverCode: 60976, 60977, 61153 and 61154
                                        // give 603; 61075, 61076, 61078 and 61079 give 623; 61104
                                        // and 61105 give 629. The matching handleAction branch
                                        // reads the reply.
                                        switch (headBoxImage) {
                                            default:
                                                break;
                                            case 60976:
                                            case 60977:
                                            case 61153:
                                            case 61154:
                                                requestId = 603;
                                                break;
                                            case 61075:
                                            case 61076:
                                            case 61078:
                                            case 61079:
                                                requestId = 623;
                                                break;
                                            case 61104:
                                            case 61105:
                                                requestId = 629;
                                        }

                                        if (requestId == -1) {
                                            System.out.println("Không gửi tin nhắn nạp tiền");
                                            return;
                                        }

                                        String cardNumber = cardInputs[0].text;
                                        String password = cardInputs[1].text;
                                        String amount = cardInputs[2].text;
                                        // Payload order: the cardType int, then amount, card
                                        // number and password as strings.
                                        this.manager.sendCommand(stateWaiting);
                                        this.manager.inputStream.rewind();
                                        this.manager.inputStream.writeInt(this.cardType);
                                        this.manager.inputStream.writeString(amount);
                                        this.manager.inputStream.writeString(cardNumber);
                                        this.manager.inputStream.writeString(password);
                                        this.manager.currentModel.send(requestId, this.manager.inputStream.toByteArray());
                                    }
                                } else if (!this.channel.equals("CMCC_NEW_PLT") && !this.channel.equals("WAP")) {
                                    String countText;
                                    if (!TextUtil.isBlank(countText = this.iField(1).text) && !countText.equals("0")) {
                                        byte result;
                                        if ((result = this.sendSms(Integer.parseInt(countText))) == 0) {
                                            this.manager.showAlert("Tin nhắn SMS đã được gửi, xin vui lòng xem các tin nhắn trả lời, điều hành kế nhiệm");
                                        } else {
                                            this.manager.showAlert("Nạp tiền gửi tin nhắn SMS không, xin vui lòng gửi lại!");
                                        }

                                        this.manager.setFlag((byte) 3, false);
                                    } else {
                                        this.manager.showAlert("Xin vui lòng nhập số lượng tin nhắn văn bản gửi");
                                    }
                                } else {
                                    //Gửi tin nhắn đi kèm theo (CMCC_NEW_PLT;WAP)
                                    this.sendChannelRequest(this.getItemList(1).getSelectedIndices()[0]);
                                }
                            } else if (action2 == -7) {//quay lại
                                this.manager.setFlag((byte) 3, false);
                            } else if (action2 == 35 && this.channel.equals("CARD") && this.container.focusId == 5) {
                                // Key 35 on focus 5 flips cardInputs[0].inputType (1 - 0 = 1, 1 -
                                // 1 = 0). A switch to 0 clears the data store and a switch to 1
                                // calls resetMode.
                                cardInputs[this.container.focusId - 5].inputType = (byte) (1 - cardInputs[this.container.focusId - 5].inputType);
                                if (cardInputs[this.container.focusId - 5].inputType == 0) {
                                    GameController.getDataStore().clear();
                                } else {
                                    GameController.getDataStore().resetMode();
                                }
                            }

                            // Focus is cleared after every key while in state 0.
                            if (this.container != null) {
                                this.container.clearFocus();
                            }
                        } else if (this.state == 1) {//正在与服务器交互以获包
                            // Any of these three keys closes the waiting dialog and empties every
                            // card field, releasing input once per field.
                            if (action2 == -7 || action2 == -5 || action2 == -6) {
                                this.state = 0;
                                this.manager.setFlag((byte) 3, false);
                                if (this.channel.equals("CARD")) {
                                    for (int i = 0; i < cardInputs.length; ++i) {
                                        cardInputs[i].text = "";
                                        InputField.releaseInput();
                                    }

                                }
                            }
                        } else if (this.state == 2 && action2 == -7) {//请求结果返回之后
                            // After a reply, only -7 closes the dialog here. The loop starts at 1,
                            // so the card number at index 0 is kept for another try.
                            this.state = 0;
                            if (this.channel.equals("CARD")) {
                                for (int i = 1; i < cardInputs.length; ++i) {
                                    cardInputs[i].text = "";
                                    InputField.releaseInput();
                                }
                            }
                        }
                        break;
                    case 2:
                        UiPainter.drawHeaderScreen("Người sử dụng để nạp tiền", graphics);
                        UiPainter.drawPairedFooter((byte) 5, (byte) 1, graphics);
                        if (this.container != null) {
                            this.container.paint(graphics);
                            // statusText is drawn over the layout while a request is pending or
                            // has been answered.
                            if (this.state != 0) {
                                UiPainter.drawChoiceDialog(graphics, this.statusText, (byte) 1);
                            }
                            return;
                        }
                        break;
                }
                break;
            // Every other serverCode uses the four-field card layout with an account field
            // prefilled from GameResources.fieldValues[0].
            default:
                switch (mode) {
                    case 0:
                        if (this.container != null) {
                            this.container = null;
                        }

                        this.container = new WidgetContainer();
                        this.container.navMode = 2;
                        if (v.equals("SMS")) {
                            this.container.loadFromResource("/data/ui/sms_recharge.bin");
                            this.iField(1).inputType = 0;
                            this.textField(0).setText(title);
                            this.getChoiceItem(2).texts[0] = "Gửi tin nhắn ngắn:";
                        } else if (v.equals("CARD")) {
                            this.container.loadFromResource("/data/ui/card_recharge.bin");
                            this.textField(0).setText(title);
                            this.getChoiceItem(1).texts[0] = "Tài khoản:";
                            this.getChoiceItem(2).texts[0] = "Số thẻ:";
                            this.getChoiceItem(3).texts[0] = "Mật khẩu:";
                            this.getChoiceItem(4).texts[0] = "Mệnh giá:";
                            this.iField(5).setTextAndScroll(GameResources.fieldValues[0], true);
                        } else if (v.equals("CMCC_NEW_PLT") || v.equals("WAP")) {
                            this.container.loadFromResource("/data/ui/NewMobile_recharge.bin");
                            this.textField(0).setText(title);
                            this.getItemList(1).setItems(action, null);
                        }

                        this.state = 0;
                        return;
                    case 1:
                        if (this.container == null) {
                            this.manager.setFlag((byte) 10, true);
                            break;
                        }

                        // Account, card number, password and amount come from items 5 to 8.
                        InputField[] cardInputs = new InputField[4];
                        if (this.channel.equals("CARD")) {
                            for(int j = 0; j < cardInputs.length; ++j){
                                cardInputs[j] = this.iField(j + 5);
                            }
                        }

                        if (this.state == 0) {
                            this.container.handleKey(action2);
                            if (action2 == -6) {//Xác nhận
                                if (this.channel.equals("CARD")) {
                                    // The account at index 0 is not required; an empty one is
                                    // replaced by fieldValues[0] in the payload.
                                    if (TextUtil.isBlank(cardInputs[1].text)) {
                                        this.manager.showAlert("Vui lòng nhập số thẻ!");
                                    } else if (TextUtil.isBlank(cardInputs[2].text)) {
                                        this.manager.showAlert("Xin vui lòng nhập mật khẩu của thẻ trả trước!");
                                    } else if (TextUtil.isBlank(cardInputs[3].text)) {
                                        this.manager.showAlert("Vui lòng nhập số tiền nạp tiền!");
                                    } else {
                                        String account = cardInputs[0].text;
                                        String cardNumber = cardInputs[1].text;
                                        String password = cardInputs[2].text;
                                        String amount = cardInputs[3].text;
                                        // Payload order: account, card number, password and amount
                                        // as strings, then the cardType int; handleAction(289)
                                        // reads the reply.
                                        this.manager.sendCommand(stateWaiting);
                                        this.manager.inputStream.rewind();
                                        if (account.equals("")) {
                                            this.manager.inputStream.writeString(GameResources.fieldValues[0]);
                                        } else {
                                            this.manager.inputStream.writeString(account);
                                        }

                                        this.manager.inputStream.writeString(cardNumber);
                                        this.manager.inputStream.writeString(password);
                                        this.manager.inputStream.writeString(amount);
                                        this.manager.inputStream.writeInt(this.cardType);
                                        this.manager.currentModel.send(289, this.manager.inputStream.toByteArray());
                                    }
                                } else if (!this.channel.equals("CMCC_NEW_PLT") && !this.channel.equals("WAP")) {
                                    String countText;
                                    if (!TextUtil.isBlank(countText = this.iField(1).text) && !countText.equals("0")) {
                                        byte result;
                                        if ((result = this.sendSms(Integer.parseInt(countText))) == 0) {
                                            this.manager.showAlert("Tin nhắn SMS đã được gửi, xin vui lòng xem các tin nhắn trả lời, điều hành kế nhiệm");
                                        } else {
                                            this.manager.showAlert("Nạp tiền gửi tin nhắn SMS không, xin vui lòng gửi lại!");
                                        }

                                        this.manager.setFlag((byte) 3, false);
                                    } else {
                                        this.manager.showAlert("Xin vui lòng nhập số lượng tin nhắn văn bản gửi");
                                    }
                                } else {
                                    this.sendChannelRequest(this.getItemList(1).getSelectedIndices()[0]);
                                }
                            } else if (action2 == -7) {//Quay trở lại
                                this.manager.setFlag((byte) 3, false);
                            } else if (action2 == 35 && this.channel.equals("CARD") && this.container.focusId == 5) {
                                // Here index 0 is the account field, so key 35 flips its inputType
                                // the same way.
                                cardInputs[this.container.focusId - 5].inputType = (byte) (1 - cardInputs[this.container.focusId - 5].inputType);
                                if (cardInputs[this.container.focusId - 5].inputType == 0) {
                                    GameController.getDataStore().clear();
                                } else {
                                    GameController.getDataStore().resetMode();
                                }
                            }

                            if (this.container != null) {
                                this.container.clearFocus();
                            }
                        } else if (this.state == 1) {
                            if (action2 == -7 || action2 == -5 || action2 == -6) {
                                this.state = 0;
                                this.manager.setFlag((byte) 3, false);
                                if (this.channel.equals("CARD")) {
                                    for (int i = 0; i < cardInputs.length; ++i) {
                                        cardInputs[i].text = "";
                                        InputField.releaseInput();
                                    }

                                }
                            }
                        } else if (this.state == 2 && (action2 == -7 || action2 == -6)) {
                            // In this layout -7 and -6 both close the reply dialog; clearing
                            // starts at index 1, so the account is kept.
                            this.state = 0;
                            if (this.channel.equals("CARD")) {
                                for (int i = 1; i < cardInputs.length; ++i) {
                                    cardInputs[i].text = "";
                                    InputField.releaseInput();
                                }
                            }
                        }
                        break;
                    case 2:
                        UiPainter.drawHeaderScreen("Người sử dụng để nạp tiền", graphics);
                        UiPainter.drawPairedFooter((byte) 5, (byte) 1, graphics);
                        if (this.container != null) {
                            this.container.paint(graphics);
                            // Same dialog rule as the serverCode-specific layout.
                            if (this.state != 0) {
                                UiPainter.drawChoiceDialog(graphics, this.statusText, (byte) 1);
                            }

                            return;
                        }
                }
        }
    }

    /**
     * True once setMode or setModeWithText chose a screen to show; a fresh screen, a bank channel
     * (which opens its page in the browser) and an empty mobile value list have none.
     */
    public final boolean isOpen() {
        return this.screenId != 0;
    }
}

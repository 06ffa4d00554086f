/*
 * Runs the login and account screens of a J2ME canvas. paint draws whatever screen the shared
 * AccountSecurityScreen state names, keyPressed turns keys into state changes or outgoing
 * requests, and onMessage decodes server replies. Each request rewinds the shared primary writer,
 * writes its fields and queues an opcode on the session; each reply arrives as a byte array that
 * onMessage reads through secondary. Replies mostly set step, message or state.loaded. The wait
 * screen (screen 9) then picks its dialog and its key handling from step and state.subScreen on
 * the following paints and key presses.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoginCanvas implements SharedReaders
{
    /**
     * Upper bound on wrapped help lines shown at once on screen 19; layoutTips caps itemCount at
     * this value, and keys -3 and -4 move itemCount between it and the full label count.
     */
    private static int MAX_LOGIN_TIPS_HELP = 6;

    /**
     * Shared screen state taken from AccountSecurityScreen.getInstance(); its screen, subScreen,
     * subState and loaded fields steer both paint and keyPressed. release sets it to null, so no
     * other method may run after release.
     */
    private AccountSecurityScreen state = null;

    /**
     * Receives showResult, flushFrame and refresh calls; set by the constructor and cleared by
     * release.
     */
    private GameScreenManager navigator = null;

    /**
     * Two-slot name and password pair. sendLogin stores its arguments here, the -13 reply fills it
     * from the server, and the registration paths blank both slots before opening the registration
     * dialog; getFields hands out this same array.
     */
    private String[] fields = null;

    /**
     * Six-column rows built by readDataTable (id, name, detail, signal label, level, extra);
     * passed to showResult together with rowSummary.
     */
    private String[][] rows = null;

    /**
     * Three-column view of the same rows (name, level, signal label), index-aligned with rows.
     */
    private String[][] rowSummary = null;

    /**
     * Step that a -1 or -6 reply leads to, held back while the device report is outstanding; -1
     * means nothing is held. The opcode 23 reply copies it into step.
     */
    private byte pendingState = -1;

    /**
     * Text shown by the dialogs; set from server replies and cleared when a key dismisses the
     * overlay.
     */
    private String message = "";

    /**
     * Indexed by the signal byte of each row in readDataTable, so that byte must lie in 0..4; for
     * example a signal of 1 gives "Hot".
     */
    private String[] signalLabels = new String[] { "Không bị cản trở", "Hot", "Bận rộn", "Tại đầy đủ", "Duy trì" };

    /**
     * Notice drawn over screens 1 and 3: 3 asks for a name and password, 10 is drawn by
     * drawNetworkNotice, and 20 is the repair-success notice that paint clears after a few frames;
     * 0 means no notice.
     */
    private byte errorCode = 0;

    private boolean awaitingReply = false;

    /**
     * Frame counter used by the repair notice on screen 3 and by the progress bar on screen 88;
     * finishStart resets it to 0.
     */
    private int tick = 0;

    /**
     * Becomes true once the -32 reply has delivered the notice page and link; finishStart requests
     * that page (opcode 32) only while this is false.
     */
    private boolean busy = false;

    /**
     * Whether the -32 reply carried a page. It decides whether finishStart opens screen 88 or goes
     * straight to login, and whether the -34 reply calls login.
     */
    private boolean hasPage = false;

    /**
     * Heading drawn above the notice page on screen 88.
     */
    private String hint = "";

    /**
     * Left, top, right and bottom of the link as last drawn on screen 88; recomputed on every
     * paint.
     */
    private int[] linkBounds = new int[4];

    private String link = "";

    /**
     * Controls whether the link is underlined, whether the "0 key" footer is drawn and whether key
     * 48 opens the link.
     */
    private boolean showLink = true;

    private boolean ready = false;

    /**
     * Stage of the current request as the wait screen sees it: 0 connecting, 1 success, 2 and 3
     * failures, 4 makes confirm quit the MIDlet, 11 network failure, 20 and 21 download prompts.
     * It is volatile, so a write made on one thread is visible to the thread that paints.
     */
    private volatile byte step = 0;

    /**
     * Name suggested by a result-4 reply. The next confirm on the registration failure dialog puts
     * it into fields[0] and then empties it.
     */
    private String pendingText;

    /**
     * Static, so it is shared by every instance. sendLogin replaces it with "token=" followed by a
     * fresh PlatformUtil.newToken() value, and getToken returns it.
     */
    private static String token = "";

    /**
     * Wrapped notice text for screen 88, created from the -32 reply at width 228. It is null until
     * that reply arrives, and paint skips the page while it is null.
     */
    private TextLayout pager;

    /**
     * Lines per page on screen 88: 270 pixels divided by the font height, so a 15-pixel font gives
     * 18 lines. Computed once per instance.
     */
    private final int pageSize = 270 / GameResources.fontHeight;

    /**
     * First line shown on screen 88. It stays a multiple of pageSize because the keys move it by
     * whole pages only.
     */
    private int pageOffset = 0;

    /**
     * Set by screen 1 (action 0 sets true) or by screen 3 (slot 3 sets false). When true, login
     * sends a quick login with the client id; when false, it opens the registration dialog.
     */
    private boolean loggedIn = false;

    /**
     * Static and shared. Incremented after each successful -39 or -2/-7 reply and written into
     * every login packet; lastUser follows it in the packet only when it is non-zero.
     */
    private static byte saveCount = 0;

    /**
     * Name from the last successful -2/-7 reply, copied from user; written after saveCount in
     * login packets.
     */
    private static String lastUser = "";

    /**
     * Name passed to the most recent sendLogin call; it becomes lastUser when the reply reports
     * success.
     */
    private String user = "";

    /**
     * False between the -32 reply and its -34 follow-up. While it is false, screen 88 keeps
     * drawing the progress bar and the -6 key does not call login.
     */
    private boolean redraw = true;

    /**
     * Stores the navigator, creates the two-slot fields array and takes the shared state
     * singleton; nothing is sent until a key press or a message arrives.
     */
    public LoginCanvas(GameScreenManager navigator) {
        this.navigator = navigator;
        String[] fields = new String[2];
        this.fields = fields;
        this.state = AccountSecurityScreen.getInstance();
    }

    /**
     * Draws the screen named by state.screen. Afterwards, whenever state.loaded is set and the
     * screen is not 3, the pending message dialog is drawn on top.
     */
    public final void paint(Graphics screen) {
        switch (this.state.screen) {
            case 1:
                this.state.paintRepair(screen);
                this.drawNetworkNotice(screen);
                break;
            case 3:
                this.state.paintMain(screen);
                // errorCode 10 is not handled here; drawNetworkNotice below draws it on this
                // screen as well.
                if (this.errorCode == 3) {
                    UiPainter.drawChoiceDialog(screen, "Xin vui lòng nhập tên người dùng và mật khẩu của bạn", (byte) 1);
                } else if (this.errorCode == 20) {
                    UiPainter.drawDialogScreen(screen, "Mạng lưới thành công sửa chữa", null, null);
                    // The repair notice stays for nine paints: tick counts 0 to 8, and the paint
                    // that finds 8 clears both errorCode and tick.
                    if (this.tick < 8) {
                        ++this.tick;
                    } else {
                        this.errorCode = 0;
                        this.tick = 0;
                    }
                }

                this.drawNetworkNotice(screen);
                break;
            case 4:
                this.state.paintGameMenu(screen);
                break;
            case 5:
                this.state.paintStaffList(screen);
                break;
            // At step 0 the loading bar and the connecting text are drawn and the case ends; once
            // the bar is full, step becomes 11. At step 1 the bar is filled and the code falls
            // through to the result dialog below, as it does for every other step.
            case 9:
                if (step == 1) {
                    UiPainter.loadProgress = UiPainter.loadBarWidth;
                    UiPainter.drawLoadingScreen(screen);
                } else if (step == 0) {
                    UiPainter.drawLoadingScreen(screen);
                    // The wording follows GameResources.defaultMode: mode 2 gets one text and any
                    // other mode gets the other.
                    UiPainter.drawWrappedLines(new StringBuffer().append("Đang cố gắng").append(GameResources.defaultMode == 2 ? "Kết nối Internet" : "Monternet kết nối").toString(), 120, 160 - (GameResources.fontHeight << 1), 210, GameResources.lineSpacing, -1, screen.getColor(), screen);
                    if (UiPainter.loadProgress >= UiPainter.loadBarWidth) step = 11;
                    break;
                }
                // the two flags select which buttons the result dialog shows
                boolean primaryButton = false;
                boolean secondaryButton = false;
                String message = "";
                // Step 11 sets the network-failure text for every sub-screen; sub-screen 19 below
                // replaces it with this.message.
                if (step == 11) {
                    message = "Điều kiện mạng, hãy cố gắng sửa chữa mạng hoặc thử lại sau.";
                    primaryButton = true;
                }
                // subScreen names the flow the wait belongs to. Each case picks text and buttons
                // for the current step, and some steps move straight to another screen or hand off
                // to the navigator from inside paint.
                switch (this.state.subScreen) {
                    case 1:
                        switch (this.step) {
                            case 1:
                                // While isLoggedIn is false, the success dialog shows the issued
                                // name and password from fieldValues; otherwise the navigator
                                // shows the result with no rows.
                                if (!GameResources.isLoggedIn) {
                                    message = new StringBuffer().append("Đăng ký là thành công! Tên đăng nhập:").append(GameResources.fieldValues[0]).append("Mật khẩu:").append(GameResources.fieldValues[1]).append("\u00a0\u00a0Để bảo vệ an ninh tài khoản càng sớm càng tốt để các trung tâm cá nhân được thiết lập mật độ cao.").toString();
                                    primaryButton = true;
                                    secondaryButton = true;
                                    break;
                                }

                                this.navigator.showResult((String[][]) null, (String[][]) null, false);
                                break;
                            case 2:
                                message = this.message;
                                primaryButton = true;
                                secondaryButton = true;
                                break;
                            case 3:
                                message = this.message;
                                secondaryButton = true;
                                break;
                            // Steps 20 and 21 draw their own dialog with a download button; step
                            // 20 also offers an enter-game button.
                            case 20:
                                UiPainter.drawDialogScreen(screen, this.message, "Tải về", "Nhập các trò chơi");
                                break;
                            case 21:
                                UiPainter.drawDialogScreen(screen, this.message, "Tải về", null);
                        }
                        break;
                    case 3:
                        // subState 1 is set by login and by the registration paths. In that state
                        // a success reply starts the login at once through registerAndLogin and
                        // resets subState to 0.
                        if (this.state.subState == 0) {
                            switch (this.step) {
                                case 1:
                                    this.state.setScreen((byte) 6, (byte) 3);
                                    break;
                                case 2:
                                case 3:
                                    message = this.message;
                                    primaryButton = true;
                                    break;
                                case 20:
                                    UiPainter.drawDialogScreen(screen, this.message, "Tải về", "Nhập các trò chơi");
                                    break;
                                case 21:
                                    UiPainter.drawDialogScreen(screen, this.message, "Tải về", null);
                            }
                        } else if (this.state.subState == 1) {
                            switch (this.step) {
                                case 1:
                                    this.state.subState = 0;
                                    this.registerAndLogin();
                                    break;
                                case 2:
                                    message = this.message;
                                    primaryButton = true;
                                    secondaryButton = true;
                                    break;
                                case 3:
                                    message = this.message;
                                    primaryButton = true;
                                    break;
                                case 20:
                                    UiPainter.drawDialogScreen(screen, this.message, "Tải về", "Nhập các trò chơi");
                                    break;
                                case 21:
                                    UiPainter.drawDialogScreen(screen, this.message, "Tải về", null);
                            }
                        }
                        break;
                    case 6:
                        switch (this.step) {
                            case 1:
                                // Success moves on to screen 7, and each failure shows a fixed
                                // text with a single button.
                                this.state.setScreen((byte) 7, (byte) 6);
                                break;
                            case 3:
                                message = "Nhận thất bại";
                                primaryButton = true;
                        }
                        break;
                    case 7:
                        switch (this.step) {
                            case 1:
                                this.state.setScreen((byte) 7, (byte) 9);
                                message = "Đã xoá thành công";
                                primaryButton = true;
                                break;
                            case 3:
                                message = "Xóa không";
                                primaryButton = true;
                        }
                        break;
                    case 8:
                        switch (this.step) {
                            case 1:
                                this.state.setScreen((byte) 7, (byte) 8);
                                break;
                            case 2:
                                message = "Vai trò của tên đã tồn tại";
                                primaryButton = true;
                                break;
                            case 3:
                                message = "Không thể tạo";
                                primaryButton = true;
                        }
                        break;
                    case 19:
                        message = this.message;
                        secondaryButton = true;
                }

                // Button layout: both flags give a two-button dialog, or an enter-game dialog when
                // step is 1; a single flag gives a choice dialog of type 0 or 1; no flag gives a
                // plain dialog.
                if (primaryButton && secondaryButton) {
                    if (this.step == 1) {
                        UiPainter.drawDialogScreen(screen, message, (String) null, "Nhập các trò chơi");
                    } else {
                        UiPainter.drawChoiceDialog(screen, message, (byte) 3);
                    }
                } else if (primaryButton) {
                    UiPainter.drawChoiceDialog(screen, message, (byte) 0);
                } else if (secondaryButton) {
                    UiPainter.drawChoiceDialog(screen, message, (byte) 1);
                } else {
                    UiPainter.drawDialogScreen(screen, message, (String) null, (String) null);
                }
                break;
            case 18:
                // Screen 18 lets ten paints pass while pendingAction counts up to 10, then sends
                // the stored-credential packet and switches to the wait screen.
                if (this.state.pendingAction < 10) {
                    ++this.state.pendingAction;
                    break;
                }

                sendLogoutPacket();
                this.state.setScreen((byte) 9, (byte) 3);
                break;
            case 19:
                this.state.paintPersonal(screen);
                break;
            case 88:
                UiPainter.drawHeaderScreen(this.hint, screen);
                if (this.pager != null) {
                    // The last line passed is pageOffset + pageSize - 1, capped at the line count.
                    // With 18 lines per page and 40 lines, offset 36 passes 40 rather than 53.
                    this.pager.paint(10, 35, this.pageOffset, this.pageOffset + this.pageSize - 1 > this.pager.getLineCount() ? this.pager.getLineCount() : this.pageOffset + this.pageSize - 1, screen, -1, false);
                    // Current page number: offset 36 with 18 lines per page gives 36/18 + 1 = 3.
                    UiPainter.drawNumber(110, 265, this.pageOffset / this.pageSize + 1, screen);
                    // The total page count rounds up: 40 lines at 18 per page gives 40/18 + 1 = 3,
                    // 36 lines gives exactly 2, and any count up to one page gives 1.
                    if (this.pager.getLineCount() <= this.pageSize) {
                        UiPainter.drawNumber(130, 265, 1, screen);
                    } else if (this.pager.getLineCount() % this.pageSize == 0) {
                        UiPainter.drawNumber(130, 265, this.pager.getLineCount() / this.pageSize, screen);
                    } else {
                        UiPainter.drawNumber(130, 265, this.pager.getLineCount() / this.pageSize + 1, screen);
                    }

                    screen.setColor(16777215);
                    screen.drawLine(120, 270, 125, 265);
                    // The link sits just below the last wrapped line, so its y depends on the full
                    // line count, not on the current page.
                    int linkY = this.pager.getLineCount() * GameResources.fontHeight + 35;
                    screen.setColor(7590856);
                    screen.drawString(this.link, 10, linkY, 0);
                    // The bounds are refreshed on every paint, so they follow the current link
                    // text and its width.
                    this.linkBounds[0] = 10;
                    this.linkBounds[1] = linkY;
                    this.linkBounds[2] = 10 + GameResources.smallFont.stringWidth(this.link);
                    this.linkBounds[3] = linkY + GameResources.fontHeight + 1;
                    if (this.showLink) {
                        screen.setColor(16776960);
                        screen.drawLine(10, linkY + GameResources.fontHeight + 1, 10 + GameResources.smallFont.stringWidth(this.link), linkY + GameResources.fontHeight + 1);
                    }
                }

                UiPainter.drawFooterButtons("Đồng ý", "Quay trở lại", screen);
                if (this.showLink) {
                    UiPainter.drawFooterText("0 chìa khóa để xem", screen);
                }

                // Both progress blocks advance the same tick, which wraps to 0 after 16777215 so
                // it stays bounded.
                if (!this.busy) {
                    UiPainter.drawProgressBar(screen, this.tick);
                    ++this.tick;
                    if (this.tick > 16777215) {
                        this.tick = 0;
                    }
                }

                if (!this.redraw) {
                    UiPainter.drawProgressBar(screen, this.tick);
                    ++this.tick;
                    if (this.tick > 16777215) {
                        this.tick = 0;
                    }

                    // A non-zero step also ends the wait, which lets -6 call login even before the
                    // -34 reply arrives.
                    if (this.step != 0) {
                        this.redraw = true;
                    }
                }
                break;
            default:
                break;
        }

        // keyPressed clears this overlay when confirm or back is pressed.
        if (this.state != null && this.state.loaded && this.state.screen != 3) {
            UiPainter.drawDialogScreen(screen, this.message, "Xác định", (String) null);
        }
    }

    /**
     * Called by both screen 1 and screen 3, so the network notice can appear over either.
     */
    private void drawNetworkNotice(Graphics screen) {
        if (this.errorCode == 10) {
            UiPainter.drawChoiceDialog(screen, "Mạng lưới này là không tốt, bấm vào để xác nhận sẽ được tái cố gắng để đăng ký", (byte) 0);
        }

    }

    /**
     * If the canvas is shown again while on the wait screen, step is forced to 11. The next paint
     * then shows the network-failure dialog, and the next key returns to screen 1.
     */
    public final void onShow() {
        if (this.state.screen == 9) {
            this.step = 11;
        }

    }

    /**
     * Returns toByteArray of the shared primary writer; every send method below rewinds and
     * refills that writer before queueing.
     */
    public final byte[] getResponse() {
        return primary.toByteArray();
    }

    /**
     * While the message overlay is up, -5, -6 and -7 dismiss it, and on every screen but 9 the key
     * goes no further. A confirm on screen 3 with subState 6 also applies the server choice held
     * in cursorY.
     */
    public final void keyPressed(int keyCode) {
        if (this.state.loaded) {
            if (keyCode == -5 || keyCode == -6) {
                if (this.state.screen == 3 && this.state.subState == 6) {
                    GameResources.defaultMode = this.state.cursorY;
                    GameScreenManager.selectServer();
                    this.state.subState = 0;
                }

                this.message = "";
                this.state.loaded = false;
            }

            if (keyCode == -7) {
                this.message = "";
                this.state.loaded = false;
            }

            if (this.state.screen != 9) {
                return;
            }
        }

        switch (this.state.screen) {
            case 1:
                // Menu keys are handled only with no notice up and phase 0. handleNavKey returns
                // the chosen item or -1, and getMappedValue turns the item into an action through
                // the current bind state.
                if (this.errorCode == 0 && this.state.phase == 0) {
                    byte item;
                    if ((item = this.state.handleNavKey(keyCode)) != -1) {
                        switch (AccountSecurityScreen.getMappedValue(AccountSecurityScreen.getBindState(), item)) {
                            case 0:
                                this.loggedIn = true;
                                this.finishStart();
                                break;
                            case 1:
                                GameResources.isInitialized = false;
                                this.state.setScreen((byte) 3, (byte) 1);
                                break;
                            case 2:
                                // Action 2 goes ahead only while GameResources.isNetworkBusy is
                                // true; otherwise the key has no effect.
                                if (GameResources.isNetworkBusy) {
                                    sendLoginPacket();
                                    GameResources.isLoggedIn = true;
                                    this.state.setScreen((byte) 9, (byte) 1);
                                }
                                break;
                            // Action 3 restarts loading: phase 4, counters reset to 0, and a frame
                            // flush.
                            case 3:
                                this.state.phase = 4;
                                ResourceStore.initCount = 0;
                                this.state.waitTicks = 0;
                                this.navigator.flushFrame();
                                break;
                            case 4:
                                this.state.setScreen((byte) 4, (byte) 1);
                                break;
                            case 6:
                                this.navigator.showResult((String[][]) null, (String[][]) null, true);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }

                // With a notice up, -5, -6 or -7 only clears errorCode.
                if (this.errorCode != 0 && (keyCode == -6 || keyCode == -5 || keyCode == -7)) {
                    this.errorCode = 0;
                    return;
                }
                break;
            case 3:
                if (this.state.subState == 0) {
                    // A notice takes every key on screen 3; only -5, -6 or -7 clear it.
                    if (this.errorCode == 3 || this.errorCode == 10 || this.errorCode == 20) {
                        if (keyCode != -7 && keyCode != -5 && keyCode != -6) {
                            break;
                        }

                        this.errorCode = 0;
                        break;
                    }

                    if (keyCode == -7) {
                        this.state.subState = 0;
                        this.state.setScreen((byte) 1, (byte) 3);
                        break;
                    }

                    switch (keyCode) {
                        case -6:
                        case -5:
                            // Slot 0 or 1 opens the credential dialog, 2 logs in with the stored
                            // pair, 3 starts registration through finishStart, 4 opens screen 19,
                            // 5 opens the password-change dialog, 6 toggles the server, and 7
                            // restarts loading.
                            switch (this.state.selectedSlot) {
                                case 0:
                                case 1:
                                    GameScreenManager.showDialog(this, this.state, (byte) 3, "Người dùng đăng nhập");
                                    break;
                                case 2:
                                    if (this.errorCode != 0) {
                                        this.errorCode = 0;
                                        break;
                                    }

                                    // Both stored fields must be non-blank; otherwise errorCode 3
                                    // shows the notice asking for them.
                                    if (!TextUtil.isBlank(GameResources.fieldValues[0]) && !TextUtil.isBlank(GameResources.fieldValues[1])) {
                                        sendLogoutPacket();
                                        this.state.setScreen((byte) 9, (byte) 3);
                                        if (this.state.panel != null) {
                                            this.state.panel.dispose();
                                        }

                                        this.state.panel = null;
                                        break;
                                    }

                                    this.errorCode = 3;
                                    break;
                                case 3:
                                    this.loggedIn = false;
                                    this.finishStart();
                                    break;
                                case 4:
                                    this.state.setScreen((byte) 19, (byte) 3);
                                    break;
                                case 5:
                                    GameScreenManager.showDialog(this, this.state, (byte) 5, "Thay đổi mật khẩu");
                                    break;
                                case 6:
                                    // errorCode 20 makes screen 3 show the repair-success notice
                                    // for nine paints after the server toggle.
                                    this.errorCode = 20;
                                    GameScreenManager.toggleServer();
                                    GameScreenManager.getSession();
                                    NetworkThread.resetStatus();
                                    break;
                                case 7:
                                    this.navigator.flushFrame();
                                    this.state.subState = 7;
                                    this.state.waitTicks = 0;
                                    ResourceStore.initCount = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // The slots form a grid driven by keys -1 to -4. -4 and -3 step by one,
                        // and -3 stops at slot 1. -2 adds 3 from slots 2 to 4, and -1 subtracts 3
                        // from slots 4 to 7, so slot 3 with -2 becomes 6 and -1 brings it back to
                        // 3. Only -1 can reach slot 0.
                        case -4:
                            if (this.state.selectedSlot < GameResources.frameSlotMap.length - 1) {
                                ++this.state.selectedSlot;
                            }
                            break;
                        case -3:
                            if (this.state.selectedSlot > 1) {
                                --this.state.selectedSlot;
                            }
                            break;
                        case -2:
                            if (this.state.selectedSlot < GameResources.frameSlotMap.length - 1) {
                                if (this.state.selectedSlot < 5 && this.state.selectedSlot > 1) {
                                    this.state.selectedSlot += 3;
                                } else {
                                    ++this.state.selectedSlot;
                                }
                            }
                            break;
                        case -1:
                            if (this.state.selectedSlot != 0) {
                                if (this.state.selectedSlot <= 7 && this.state.selectedSlot >= 4) {
                                    this.state.selectedSlot -= 3;
                                } else {
                                    --this.state.selectedSlot;
                                }
                            }
                            break;
                        // Key code 1 behaves like back and returns to screen 1.
                        case 1:
                            this.state.subState = 0;
                            this.state.setScreen((byte) 1, (byte) 3);
                            break;
                        default:
                            break;
                    }
                }
                return;
            case 4:
                this.state.handleKeyInput(keyCode);
                return;
            case 5:
                this.state.handleStaffKey(keyCode);
                return;
            // The wait screen reacts only once step is non-zero; while it is 0, keys are ignored.
            case 9:
                if (this.step > 0) {
                    // After a network failure, any key abandons the wait and returns to screen 1.
                    if (this.step == 11) {
                        this.step = 0;
                        this.state.subState = 0;
                        this.state.setScreen((byte) 1, (byte) 9);
                        break;
                    }

                    // At step 20, confirm starts the download asynchronously. Back goes to step 1
                    // when isLoggedIn is true, and otherwise shows the list built by the last
                    // readDataTable. Step 21 offers only the download.
                    if (this.step == 20) {
                        if (keyCode == -6 || keyCode == -5) {
                            PlatformUtil.StartAsync(GameMIDlet.getInstance(), GameResources.downloadUrl);
                            break;
                        }

                        if (keyCode == -7) {
                            if (GameResources.isLoggedIn) {
                                this.step = 1;
                                break;
                            }

                            this.navigator.showResult(this.rows, this.rowSummary, false);
                            break;
                        }
                    } else if (this.step == 21) {
                        if (keyCode == -6 || keyCode == -5) {
                            PlatformUtil.StartAsync(GameMIDlet.getInstance(), GameResources.downloadUrl);
                            break;
                        }
                    } else if (this.state.subScreen == 3) {
                        if (keyCode != -6 && keyCode != -5) {
                            if (keyCode == -7) {
                                if (this.state.subState == 1) {
                                    if (this.step != 1) {
                                        this.fields[0] = "";
                                        this.fields[1] = "";
                                        GameScreenManager.showDialog(this, this.state, (byte) 4, "Đăng ký");
                                        this.state.setScreen((byte) 3, (byte) 9);
                                        this.state.subState = 1;
                                        break;
                                    }

                                    if (this.step == 1) {
                                        this.state.subState = 0;
                                        this.registerAndLogin();
                                        break;
                                    }

                                    if (this.step == 3) {
                                        this.state.setScreen((byte) 3, (byte) 9);
                                        break;
                                    }
                                }
                            } else if (keyCode != -1000 && this.step == 1) {
                                this.state.subState = 0;
                                break;
                            }
                        } else {
                            if (this.step == 4) {
                                GameMIDlet.getInstance().quit();
                                break;
                            }

                            if (this.state.subState == 1) {
                                if (this.step != 1) {
                                    if (this.step == 2 && this.pendingText != null) {
                                        this.fields[0] = this.pendingText;
                                        this.pendingText = "";
                                    } else {
                                        this.fields[0] = "";
                                    }

                                    GameScreenManager.showDialog(this, this.state, (byte) 4, "Đăng ký");
                                    this.state.setScreen((byte) 3, (byte) 9);
                                    this.state.subState = 1;
                                    break;
                                }
                            } else if (this.state.subState == 0 && (this.step == 2 || this.step == 3)) {
                                this.state.setScreen((byte) 3, (byte) 9);
                                break;
                            }
                        }
                    } else if (this.state.subScreen == 1) {
                        if (keyCode != -6 && keyCode != -5) {
                            if (keyCode == -7) {
                                if (this.step == 1) {
                                    this.registerAndLogin();
                                } else if (this.step == 2) {
                                    this.fields[0] = "";
                                    this.fields[1] = "";
                                    if (!GameResources.isLoggedIn) {
                                        GameScreenManager.showDialog(this, this.state, (byte) 4, "Đăng ký");
                                    }

                                    this.state.setScreen((byte) 1, (byte) 9);
                                } else {
                                    if (this.step == 3) {
                                        this.state.subState = 0;
                                    }

                                    this.state.setScreen((byte) 1, (byte) 9);
                                }

                                if (GameResources.isLoggedIn) {
                                    GameResources.isLoggedIn = false;
                                    break;
                                }
                            }
                        } else {
                            if (this.step == 4) {
                                GameMIDlet.getInstance().quit();
                            } else if (this.step == 1) {
                                this.registerAndLogin();
                            } else if (this.step == 2) {
                                if (GameResources.isLoggedIn) {
                                    this.state.setScreen((byte) 1, (byte) 9);
                                    GameResources.isLoggedIn = false;
                                } else {
                                    this.state.subState = 1;
                                    this.state.setScreen(this.state.subScreen, (byte) 3);
                                }
                            } else if (this.step == 3) {
                                this.state.subState = 0;
                                this.state.setScreen((byte) 1, (byte) 9);
                            }

                            if (GameResources.isLoggedIn) {
                                GameResources.isLoggedIn = false;
                                break;
                            }
                        }
                    } else {
                        // Any other sub-screen is simply reopened on a key press.
                        this.state.setScreen(this.state.subScreen, (byte) 9);
                    }
                }
                return;
            case 19:
                // -1 and -2 move the menu cursor and rewrap its help text. -3 and -4 scroll the
                // help between MAX_LOGIN_TIPS_HELP lines and its full length. Confirm opens the
                // dialog for the selected entry, and back returns to screen 3 with the cursor
                // reset.
                if (this.state.subState == 0) {
                    if (keyCode == -1) {
                        if (this.state.cursorY > 0) {
                            --this.state.cursorY;
                            this.layoutTips();
                        }
                    } else if (keyCode == -2) {
                        if (this.state.cursorY < this.state.menuLabels.length - 1) {
                            ++this.state.cursorY;
                            this.layoutTips();
                        }
                    } else if (keyCode == -3) {
                        if (this.state.itemLabels.length > MAX_LOGIN_TIPS_HELP && this.state.itemCount > MAX_LOGIN_TIPS_HELP) {
                            --this.state.itemCount;
                        }
                    } else if (keyCode == -4 && this.state.itemLabels.length > MAX_LOGIN_TIPS_HELP && this.state.itemCount < this.state.itemLabels.length) {
                        ++this.state.itemCount;
                    }

                    if (keyCode != -6 && keyCode != -5) {
                        if (keyCode == -7) {
                            this.state.setScreen((byte) 3, (byte) 19);
                            this.state.subState = 0;
                            this.state.cursorY = 0;
                        }
                    } else {
                        // Cursor values 0 to 9 map to dialog kinds 21, 28, 29, 22 to 27 and 30,
                        // each titled with its menu label.
                        switch (this.state.cursorY) {
                            case 0:
                                GameScreenManager.showDialog(this, this.state, (byte) 21, this.state.menuLabels[0]);
                                return;
                            case 1:
                                GameScreenManager.showDialog(this, this.state, (byte) 28, this.state.menuLabels[1]);
                                return;
                            case 2:
                                GameScreenManager.showDialog(this, this.state, (byte) 29, this.state.menuLabels[2]);
                                return;
                            case 3:
                                GameScreenManager.showDialog(this, this.state, (byte) 22, this.state.menuLabels[3]);
                                return;
                            case 4:
                                GameScreenManager.showDialog(this, this.state, (byte) 23, this.state.menuLabels[4]);
                                return;
                            case 5:
                                GameScreenManager.showDialog(this, this.state, (byte) 24, this.state.menuLabels[5]);
                                return;
                            case 6:
                                GameScreenManager.showDialog(this, this.state, (byte) 25, this.state.menuLabels[6]);
                                return;
                            case 7:
                                GameScreenManager.showDialog(this, this.state, (byte) 26, this.state.menuLabels[7]);
                                return;
                            case 8:
                                GameScreenManager.showDialog(this, this.state, (byte) 27, this.state.menuLabels[8]);
                                return;
                            case 9:
                                GameScreenManager.showDialog(this, this.state, (byte) 30, this.state.menuLabels[9]);
                            default:
                                return;
                        }
                    }
                }

                return;
            // Back returns to subScreen. -6 logs in once redraw allows it. -1/-3 page back and
            // -2/-4 page forward by pageSize. Key 48 asks the platform to open the link.
            case 88:
                if (keyCode == -7) {
                    this.state.setScreen(this.state.subScreen, (byte) 88);
                }

                if (keyCode == -6 && this.redraw) {
                    this.login();
                }

                if (keyCode != -1 && keyCode != -3) {
                    // Forward paging stops when the next page would start at or past the last
                    // line; with 40 lines at 18 per page, the offsets are 0, 18 and 36.
                    if ((keyCode == -2 || keyCode == -4) && this.pageOffset + this.pageSize < this.pager.getLineCount()) {
                        this.pageOffset += this.pageSize;
                    }
                } else if (this.pageOffset > 0) {
                    this.pageOffset -= this.pageSize;
                }

                if (keyCode == 48 && this.showLink) {
                    // If platformRequest throws, the exception is ignored and the screen stays as
                    // it was.
                    try {
                        ((MIDlet) GameMIDlet.getInstance()).platformRequest(this.link);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the stored-credential packet (opcode 22), sets isLoggedIn, shows the wait screen and
     * sets autoLogin, so a later -1/-6 success resets the selected index.
     */
    private void registerAndLogin() {
        sendLoginPacket();
        GameResources.isLoggedIn = true;
        this.state.setScreen((byte) 9, (byte) 1);
        GameResources.autoLogin = true;
    }

    /**
     * The first byte is the opcode, and the rest is read field by field in reply order. Results
     * commonly use 1 for success, 2 and 3 for download prompts carrying a URL, 0 for a plain
     * failure and 4 for a suggested name.
     */
    public final void onMessage(byte[] data) {
        secondary.setBuffer(data);
        byte result;
        switch (secondary.readByte()) {
            case -39:
                // Result 1 carries the issued name and password; they are stored, the row table is
                // read and the login starts at once. Any other result clears accountBound and is
                // followed by a message.
                if ((result = secondary.readByte()) == 1) {
                    GameResources.accountBound = true;
                    if (++saveCount > 127) {
                        saveCount = 127;
                    }

                    GameResources.fieldValues[0] = secondary.readString();
                    GameResources.fieldValues[1] = secondary.readString();
                    this.readDataTable();
                    this.step = 1;
                    this.state.subState = 0;
                    this.registerAndLogin();
                    return;
                }

                GameResources.accountBound = false;
                this.message = secondary.readString();
                if (result == 2) {
                    GameResources.downloadUrl = secondary.readString();
                    this.step = 20;
                    this.readDataTable();
                } else if (result == 3) {
                    GameResources.downloadUrl = secondary.readString();
                    this.step = 21;
                } else if (result == 4) {
                    this.pendingText = secondary.readString();
                    this.step = 2;
                } else if (result == 0) {
                    this.state.loaded = true;
                    this.step = 3;
                }

                return;
            case -34:
                // Follow-up to the notice request: ends the redraw wait, and goes straight to
                // login when there was no page.
                this.awaitingReply = false;
                secondary.readByte();
                this.redraw = true;
                if (!this.hasPage) {
                    this.login();
                }

                return;
            case -33:
                this.message = secondary.readString();
                this.state.loaded = true;
                this.step = 1;
                return;
            // Notice reply: heading, page text and link host, after which request 34 is queued.
            // Screen 88 opens only when the page text does not start with a blank.
            case -32:
                this.errorCode = 0;
                this.hint = secondary.readString();
                String pageText = secondary.readString();
                // a leading blank means there is no page to show
                if (pageText.charAt(0) == ' ') {
                    this.hasPage = false;
                } else {
                    this.hasPage = true;
                    this.state.setScreen((byte) 88, this.state.screen);
                    this.pager = new TextLayout(pageText, 2, (short) 228);
                }

                this.link = new StringBuffer().append("http://").append(secondary.readString()).toString();
                // busy tells finishStart the page has been fetched. redraw false holds -6 on
                // screen 88 until the -34 reply.
                this.busy = true;
                this.redraw = false;
                primary.rewind();
                GameScreenManager.getSession().enqueue((byte) 34);
                return;
            // Opcodes -31 to -26 share one shape: a status byte that is skipped, then a message
            // shown as the overlay.
            case -31:
                secondary.readByte();
                this.message = secondary.readString();
                this.state.loaded = true;
                return;
            case -30:
                secondary.readByte();
                this.message = secondary.readString();
                this.state.loaded = true;
                return;
            case -29:
                secondary.readByte();
                this.message = secondary.readString();
                this.state.loaded = true;
                return;
            case -28:
                secondary.readByte();
                this.message = secondary.readString();
                this.state.loaded = true;
                return;
            case -27:
                secondary.readByte();
                this.message = secondary.readString();
                this.state.loaded = true;
                return;
            case -26:
                secondary.readByte();
                this.message = secondary.readString();
                this.state.loaded = true;
                return;
            // Result 0 skips a text and resends the stored-credential packet. Results 1 and 2
            // carry the account flag, id, menu state, socket address and server code, and 2 also a
            // message and a download URL. Result 3 carries only a message and a URL.
            case -22:
                if ((result = secondary.readByte()) == 0) {
                    secondary.readString();
                    this.step = 2;
                    GameResources.isLoggedIn = false;
                    sendLogoutPacket();
                    this.state.setScreen((byte) 9, (byte) 3);
                    return;
                } else if (result == 2) {
                    this.message = secondary.readString();
                    GameResources.downloadUrl = secondary.readString();
                    GameResources.accountFlag = secondary.readBoolean();
                    GameResources.fieldValues[2] = Integer.toString(secondary.readInt());
                    GameResources.menuState = secondary.readByte();
                    NetConnection.address = new StringBuffer().append("socket://").append(secondary.readString()).toString();
                    GameResources.serverCode = secondary.readInt();
                    GameResources.serverInfo[0] = Integer.toString(GameResources.serverCode);
                    this.step = 20;
                    return;
                } else if (result == 1) {
                    GameResources.accountFlag = secondary.readBoolean();
                    GameResources.fieldValues[2] = Integer.toString(secondary.readInt());
                    GameResources.menuState = secondary.readByte();
                    NetConnection.address = new StringBuffer().append("socket://").append(secondary.readString()).toString();
                    GameResources.serverCode = secondary.readInt();
                    GameResources.serverInfo[0] = Integer.toString(GameResources.serverCode);
                    this.step = 1;
                    return;
                } else if (result == 3) {
                    this.message = secondary.readString();
                    GameResources.downloadUrl = secondary.readString();
                    this.step = 21;
                    return;
                } else {
                    return;
                }
            case -21:
            case -20:
                this.message = secondary.readString();
                this.state.loaded = true;
                this.step = 1;
                return;
            // -17 and -14 skip a status byte and always end at step 2 with the message.
            case -17:
            case -14:
                secondary.readByte();
                this.step = 2;
                this.message = secondary.readString();
                return;
            // Result 1 stores the menu state and the socket address. Other results carry a
            // message, plus a download URL for 2 and 3; any result other than 1, 2 or 3 becomes
            // step 2.
            case -16:
            case -8:
                if ((result = secondary.readByte()) == 1) {
                    GameResources.menuState = (byte) secondary.readInt();
                    NetConnection.address = new StringBuffer().append("socket://").append(secondary.readString()).toString();
                    this.step = 1;
                    return;
                } else {
                    this.message = secondary.readString();
                    if (result == 2) {
                        GameResources.downloadUrl = secondary.readString();
                        this.step = 20;
                        this.readDataTable();
                    } else if (result == 3) {
                        GameResources.downloadUrl = secondary.readString();
                        this.step = 21;
                    } else {
                        this.step = 2;
                    }

                    return;
                }
            case -13:
                // A bound account returns a name and password and logs in with them at once;
                // otherwise both fields are blanked and the registration dialog opens.
                if (secondary.readByte() == 1) {
                    GameResources.accountBound = true;
                    this.fields[0] = secondary.readString();
                    this.fields[1] = secondary.readString();
                    this.sendLogin(this.fields[0], this.fields[1], "", (byte) 0, "");
                    return;
                } else {
                    GameResources.accountBound = false;
                    secondary.readString();
                    this.fields[0] = "";
                    this.fields[1] = "";
                    GameScreenManager.showDialog(this, this.state, (byte) 4, "Đăng ký tài khoản");
                    return;
                }
            case -9:
                return;
            // Reply to sendLogin. On success, the name sent becomes lastUser and the typed pair is
            // copied into fieldValues before the row table is read.
            case -7:
            case -2:
                if ((result = secondary.readByte()) == 1) {
                    if (++saveCount > 127) {
                        saveCount = 127;
                    }

                    lastUser = this.user;
                    GameResources.fieldValues[0] = this.fields[0];
                    GameResources.fieldValues[1] = this.fields[1];
                    this.readDataTable();
                    this.step = 1;
                    return;
                }

                this.message = secondary.readString();
                if (result == 2) {
                    GameResources.downloadUrl = secondary.readString();
                    this.step = 20;
                    this.readDataTable();
                    return;
                } else if (result == 3) {
                    GameResources.downloadUrl = secondary.readString();
                    this.step = 21;
                    return;
                } else if (result == 4) {
                    this.pendingText = secondary.readString();
                    this.step = 2;
                    return;
                } else if (result == 0) {
                    this.state.loaded = true;
                    this.step = 3;
                    return;
                } else {
                    return;
                }
            case -6:
            case -1:
                // Row-table replies. Success shows the list immediately; every result only records
                // the step it leads to in pendingState.
                if ((result = secondary.readByte()) == 1) {
                    this.readDataTable();
                    this.pendingState = 1;
                    if (GameResources.autoLogin) {
                        this.state.selectedIndex = 0;
                    }

                    this.navigator.showResult(this.rows, this.rowSummary, false);
                } else {
                    this.message = secondary.readString();
                    if (result == 2) {
                        GameResources.downloadUrl = secondary.readString();
                        this.readDataTable();
                        this.pendingState = 20;
                    } else if (result == 3) {
                        GameResources.downloadUrl = secondary.readString();
                        this.pendingState = 21;
                    } else if (result == 0) {
                        this.pendingState = 2;
                    }
                }

                // the step is applied once the device report has been answered
                if (GameResources.updateState == 0) {
                    // Device report: a true flag, the platform property or the text "null", a
                    // fixed byte, a version string joined with "#" to the stored name, and the
                    // session key; queued as opcode 23.
                    primary.rewind();
                    primary.write(true);
                    String platform;
                    if ((platform = System.getProperty("microedition.platform")) != null) {
                        primary.write(platform);
                    } else {
                        primary.write("null");
                    }

                    primary.write((byte) 50);
                    String version;
                    // The last two characters of the version are dropped and 10122117 is appended;
                    // for example "1.2.05" becomes "1.2." followed by that number.
                    String versionPrefix = (version = GameResources.getVersion()).substring(0, version.length() - 2);
                    String fullVersion = new StringBuffer().append(versionPrefix).append(10122117).toString();
                    primary.write(new StringBuffer().append(fullVersion).append("#").append(GameResources.fieldValues[0]).toString());
                    primary.write(GameResources.sessionKey);
                    GameScreenManager.getSession().enqueue((byte) 23);
                    return;
                } else {
                    // When no report is needed, the held step takes effect now and pendingState
                    // returns to -1.
                    if (this.pendingState != -1) {
                        this.step = this.pendingState;
                    }

                    this.pendingState = -1;
                    return;
                }
            case -5:
                secondary.readByte();
                return;
            case 23:
                // Reply to the device report: stores the new session key and applies the step held
                // in pendingState.
                GameResources.sessionKey = secondary.readString();
                this.step = this.pendingState;
                return;
            case 24:
                // Result 1 skips two texts and queues request 9 right after rewinding primary; any
                // other result returns to screen 1.
                if (secondary.readByte() == 1) {
                    secondary.readString();
                    secondary.readString();
                    primary.rewind();
                    GameScreenManager.getSession().enqueue((byte) 9);
                    return;
                } else {
                    this.state.setScreen((byte) 1, (byte) 16);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Reads the account flag, the id, a row count and that many rows into rows and rowSummary.
     * Callers invoke it at the point in a reply where these fields begin.
     */
    private void readDataTable() {
        GameResources.accountFlag = this.secondary.readBoolean();
        GameResources.fieldValues[2] = String.valueOf(this.secondary.readInt());
        // With showIntro set, saveUserInfo runs with the credentials as they are; otherwise it
        // runs with both blanked, and the values are put back afterwards.
        if (AccountSecurityScreen.showIntro == true) {
            ResourceStore.saveUserInfo();
        } else {
            // reload without the stored credentials, then put them back
            String savedUser = GameResources.fieldValues[0];
            String savedPassword = GameResources.fieldValues[1];
            GameResources.fieldValues[0] = "";
            GameResources.fieldValues[1] = "";
            ResourceStore.saveUserInfo();
            GameResources.fieldValues[0] = savedUser;
            GameResources.fieldValues[1] = savedPassword;
        }

        // The count comes from the reply; zero or a negative count yields empty arrays.
        int count = this.secondary.readInt();
        Vector readRows = new Vector();
        Vector readSummaries = new Vector();

        // A read error or a signal byte outside 0..4 ends the loop; rows read before it are kept
        // and later ones are dropped.
        try {
            for (int row = 0; row < count; ++row) {
                int id = this.secondary.readInt();
                String name = this.secondary.readString();
                String detail = this.secondary.readString();
                byte signal = this.secondary.readByte();
                byte level = this.secondary.readByte();
                String extra = this.secondary.readString();
                String[] entry = new String[6];
                String[] summary = new String[3];
                entry[0] = String.valueOf(id);
                entry[1] = name;
                entry[2] = detail;
                entry[3] = this.signalLabels[signal];
                entry[4] = String.valueOf(level);
                entry[5] = extra;
                summary[0] = name;
                summary[1] = String.valueOf(level);
                summary[2] = this.signalLabels[signal];
                readRows.addElement(entry);
                readSummaries.addElement(summary);
            }
        } catch (Exception e) {
        }

        // Both arrays are rebuilt from the vectors, so their lengths always match and indexes line
        // up.
        this.rows = new String[readRows.size()][];
        this.rowSummary = new String[readRows.size()][];
        for (int row = 0; row < this.rows.length; ++row) {
            this.rows[row] = (String[]) readRows.elementAt(row);
            this.rowSummary[row] = (String[]) readSummaries.elementAt(row);
        }
    }

    /**
     * Drops references and releases the shared state; any later call that touches state would hit
     * null.
     */
    public final void release() {
        this.rows = null;
        this.rowSummary = null;
        this.fields = null;
        this.linkBounds = null;
        this.link = null;
        this.user = null;
        this.pendingText = null;
        this.pager = null;
        this.state.release();
        this.navigator = null;
        this.state = null;
    }

    /**
     * Returns to screen 1, passing the current screen as the second argument.
     */
    public final void refresh() {
        this.state.setScreen((byte) 1, this.state.screen);
    }

    /**
     * Shows the wait screen with -9 as the second argument, then sends the stored-credential
     * packet as opcode 1.
     */
    public final void logout() {
        this.state.setScreen((byte) 9, (byte) -9);
        sendLogoutPacket();
    }

    public final String[] getFields() {
        return this.fields;
    }

    /**
     * Entry to login or registration. Until the notice page has been fetched, it requests the page
     * (opcode 32) and waits. After that, it shows the page when there is one, or goes on to login.
     */
    private void finishStart() {
        this.tick = 0;
        if (!this.busy) {
            primary.rewind();
            GameScreenManager.getSession().enqueue((byte) 32);
            this.state.setScreen((byte) 9, this.state.screen);
        } else {
            if (this.hasPage) {
                this.state.setScreen((byte) 88, this.state.screen);
                return;
            }

            this.login();
        }

    }

    /**
     * Sets subState 1. With loggedIn, it queues opcode 39: mode, fixed bytes, device flag, save
     * count (plus lastUser when the count is non-zero), client id, session key, a zero byte and an
     * empty text. Without loggedIn, it opens the registration dialog with blank fields.
     */
    private void login() {
        this.state.subState = 1;
        if (this.loggedIn) {
            primary.rewind();
            primary.write(GameResources.defaultMode);
            primary.write((byte) 1);
            primary.write((byte) 2);
            primary.write((byte) 2);
            primary.write((byte) 50);
            primary.write(DeviceInfo.hasSystemProperty());
            primary.write(saveCount);
            if (saveCount != 0) {
                primary.write(lastUser);
            }

            primary.write(GameResources.clientId);
            primary.write(GameResources.sessionKey);
            primary.write((byte) 0);
            primary.write("");
            GameScreenManager.getSession().enqueue((byte) 39);
            this.state.setScreen((byte) 9, this.state.screen);
        } else {
            this.fields[0] = "";
            this.fields[1] = "";
            GameScreenManager.showDialog(this, this.state, (byte) 4, "Đăng ký tài khoản");
        }
    }

    /**
     * Wraps the help text of the current cursor entry at width 200 and shows at most
     * MAX_LOGIN_TIPS_HELP lines; with 9 wrapped lines, itemCount starts at 6.
     */
    private void layoutTips() {
        this.state.itemLabels = TextUtil.wrapByWidth(this.state.helpTexts[this.state.cursorY], 200);
        if (this.state.itemLabels.length > MAX_LOGIN_TIPS_HELP) {
            this.state.itemCount = MAX_LOGIN_TIPS_HELP;
        } else {
            this.state.itemCount = this.state.itemLabels.length;
        }

    }

    /**
     * Fixed header bytes followed by the name and password, queued as opcode 21.
     */
    public final void sendCredentials(String name, String password) {
        primary.rewind();
        primary.write((byte) 1);
        primary.write((byte) 2);
        primary.write((byte) 2);
        primary.write((byte) 50);
        primary.write(name);
        primary.write(password);
        GameScreenManager.getSession().enqueue((byte) 21);
    }

    /**
     * Same body as sendCredentials, queued as opcode 33.
     */
    public final void sendBindRequest(String name, String password) {
        primary.rewind();
        primary.write((byte) 1);
        primary.write((byte) 2);
        primary.write((byte) 2);
        primary.write((byte) 50);
        primary.write(name);
        primary.write(password);
        GameScreenManager.getSession().enqueue((byte) 33);
    }

    /**
     * Four texts, a flag byte and a final text, queued as opcode 31.
     */
    public final void sendAccountDetails(String first, String second, String third, String fourth, byte flag, String last) {
        primary.rewind();
        primary.write(first);
        primary.write(second);
        primary.write(third);
        primary.write(fourth);
        primary.write(flag);
        primary.write(last);
        GameScreenManager.getSession().enqueue((byte) 31);
    }

    /**
     * Stores the pair in fieldValues and moves the menu to slot 2, whose confirm logs in with that
     * stored pair.
     */
    public final void setCredentials(String name, String password) {
        GameResources.fieldValues[0] = name;
        GameResources.fieldValues[1] = password;
        this.state.selectedSlot = 2;
    }

    /**
     * Three texts queued as opcode 29.
     */
    public final void sendCode(String first, String second, String third) {
        primary.rewind();
        primary.write(first);
        primary.write(second);
        primary.write(third);
        GameScreenManager.getSession().enqueue((byte) 29);
    }

    /**
     * Two texts queued as opcode 30.
     */
    public final void sendNamePair(String first, String second) {
        primary.rewind();
        primary.write(first);
        primary.write(second);
        GameScreenManager.getSession().enqueue((byte) 30);
    }

    /**
     * Sends type 0 with the three texts as opcode 14, then shows the wait screen with 3 as the
     * second argument.
     */
    public final void beginRequest(String first, String second, String third, byte kind) {
        sendPacket(first, second, third, (byte) 0);
        this.state.setScreen((byte) 9, (byte) 3);
    }

    /**
     * Sends type 1 with the three texts as opcode 14, then shows the wait screen with 19 as the
     * second argument.
     */
    public final void beginRequestAlt(String first, String second, String third, byte kind) {
        sendPacket(first, second, third, (byte) 1);
        this.state.setScreen((byte) 9, (byte) 19);
    }

    /**
     * Three texts queued as opcode 27.
     */
    public final void sendRecord(String first, String second, String third) {
        primary.rewind();
        primary.write(first);
        primary.write(second);
        primary.write(third);
        GameScreenManager.getSession().enqueue((byte) 27);
    }

    /**
     * Two texts queued as opcode 28.
     */
    public final void sendNameAction(String first, String second) {
        primary.rewind();
        primary.write(first);
        primary.write(second);
        GameScreenManager.getSession().enqueue((byte) 28);
    }

    /**
     * A text and a byte queued as opcode 26.
     */
    public final void sendStringCommand(String text, byte value) {
        primary.rewind();
        primary.write(text);
        primary.write(value);
        GameScreenManager.getSession().enqueue((byte) 26);
    }

    /**
     * Fixed header bytes followed by three texts, queued as opcode 20.
     */
    public final void sendSetup(String first, String second, String third) {
        primary.rewind();
        primary.write((byte) 1);
        primary.write((byte) 2);
        primary.write((byte) 2);
        primary.write((byte) 50);
        primary.write(first);
        primary.write(second);
        primary.write(third);
        GameScreenManager.getSession().enqueue((byte) 20);
    }

    /**
     * Records the name in fields and user, then writes the header with the save count and
     * lastUser, followed by the name, password, session key and the three extra values; the -2/-7
     * reply completes the exchange. The static token is replaced on every call.
     */
    public final void sendLogin(String name, String password, String extra, byte option, String remark) {
        this.fields[0] = name;
        this.fields[1] = password;
        primary.rewind();
        primary.write(GameResources.defaultMode);
        primary.write((byte) 1);
        primary.write((byte) 2);
        primary.write((byte) 2);
        primary.write((byte) 50);
        primary.write(DeviceInfo.hasSystemProperty());
        primary.write(saveCount);
        if (saveCount != 0) {
            primary.write(lastUser);
        }

        primary.write(GameResources.clientId);
        this.user = name;
        primary.write(name);
        primary.write(password);
        primary.write(GameResources.sessionKey);
        primary.write(extra);
        primary.write(option);
        primary.write(remark);
        token = new StringBuffer().append("token=").append(PlatformUtil.newToken()).toString();
        GameScreenManager.getSession().enqueue((byte) 2);
        // Setting screen to 3 first makes 3 the second argument of the wait-screen switch.
        this.state.screen = 3;
        this.state.setScreen((byte) 9, this.state.screen);
    }

    public final void refreshNavigator() {
        this.navigator.refresh();
    }

    /**
     * Clears subState and, if the wait screen is showing, returns to subScreen.
     */
    public final void cancelWait() {
        this.state.subState = 0;
        if (this.state.screen == 9) {
            this.state.setScreen(this.state.subScreen, (byte) 9);
        }

    }

    /**
     * A type byte followed by three texts, queued as opcode 14.
     */
    private static void sendPacket(String first, String second, String third, byte kind) {
        primary.rewind();
        primary.write(kind);
        primary.write(first);
        primary.write(second);
        primary.write(third);
        GameScreenManager.getSession().enqueue((byte) 14);
    }

    /**
     * Stored-credential body: mode, fixed header bytes, client id, stored name and password,
     * session key and device flag, queued as opcode 22.
     */
    private static void sendLoginPacket() {
        primary.rewind();
        primary.write(GameResources.defaultMode);
        primary.write((byte) 1);
        primary.write((byte) 2);
        primary.write((byte) 2);
        primary.write((byte) 50);
        primary.write(GameResources.clientId);
        primary.write(GameResources.fieldValues[0]);
        primary.write(GameResources.fieldValues[1]);
        primary.write(GameResources.sessionKey);
        primary.write(DeviceInfo.hasSystemProperty());
        GameScreenManager.getSession().enqueue((byte) 22);
    }

    /**
     * Same body as sendLoginPacket, queued as opcode 1. Used by the slot-2 login, screen 18, the
     * -22 result 0 and logout.
     */
    private static void sendLogoutPacket() {
        primary.rewind();
        primary.write(GameResources.defaultMode);
        primary.write((byte) 1);
        primary.write((byte) 2);
        primary.write((byte) 2);
        primary.write((byte) 50);
        primary.write(GameResources.clientId);
        primary.write(GameResources.fieldValues[0]);
        primary.write(GameResources.fieldValues[1]);
        primary.write(GameResources.sessionKey);
        primary.write(DeviceInfo.hasSystemProperty());
        GameScreenManager.getSession().enqueue((byte) 1);
    }

    /**
     * Lets other code drive the wait screen directly.
     */
    public final void setStep(byte step) {
        this.step = step;
    }

    /**
     * Draws only the repair view of the shared state.
     */
    public final void paintScreen(Graphics screen) {
        this.state.paintRepair(screen);
    }

    /**
     * Returns the token made by the most recent sendLogin, or an empty string if none has run.
     */
    public static String getToken() {
        return token;
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * In-game session, created by GameScreen2: the socket connection to the game server, the packet
 * buffers, the hero and the world, and the dispatch of every incoming packet to the screen that
 * handles its id. GameApp and NetworkManager in some files are this class.
 */
public final class GameContext {
    /** The in-game canvas that owns this session. */
    public GameScreen2 screen;
    /** The same canvas, as the holder of the detail popup (isShowing). */
    public GameScreen2 popup;
    /** Socket to the game server. */
    public NetConnection connection;
    /** Splits the received bytes into packets and hands each to handlePacket. */
    public PacketDispatcher dispatcher;
    /** Time of the last received frame (GameUtil.now()). */
    public long lastActivity;
    /** Body of the packet being handled; handlers read their fields from it. */
    public PacketBuffer reader = new PacketBuffer();
    /** Request body being built; sent with connection.send(command, writer.toByteArray()). */
    public PacketBuffer writer = new PacketBuffer();
    /** The player's own character. */
    public HeroSprite hero;
    /** The map scene that owns every unit and widget. */
    public WidgetHost world;

    /** No request is waiting for its reply. */
    public static final byte MODE_NORMAL = 0;
    /** A request was sent and its reply is awaited; screens ignore keys meanwhile (isBusy). */
    public static final byte MODE_WAITING = 1;

    /** MODE_NORMAL or MODE_WAITING. */
    public byte mode = MODE_NORMAL;
    /** Role list and create screens; null once the world is entered. */
    public RoleSelectScreen roleScreen;

    public GameContext(GameScreen2 screen) {
        this.screen = screen;
        this.popup = screen;
        this.dispatcher = new PacketDispatcher(this);
        // The hero exists from the start: the role screen hands it the chosen role's parts.
        this.hero = new HeroSprite();
        dialogController = new DialogController(this);
        events = new ChatPanel2(this);
        familyScreen = new FamilyScreen(this);
        guildScreen = new GuildManageScreen(this);
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final boolean isBusy() {
        return mode == MODE_WAITING;
    }

    /**
     * Runs once per frame on the loop thread. The first frame opens the socket to the address the
     * server list chose and asks for the role list; later frames hand the bytes received since the
     * last frame to the dispatcher, so every packet handler runs on the loop thread.
     */
    public final void update() {
        if (connection == null) {
            connection = new NetConnection(this);
            if (connection.status != NetConnection.statusConnected) {
                // Without a connection there is nothing to show; go back to the login screens.
                showScreen((short) -11);
                return;
            }
            // The feature screens keep the connection, so they are made once it exists.
            clanWarScreen = new ClanWarScreen(this);
            deviceSelectScreen = new DeviceSelectScreen(this);
            craftScreen2 = new CraftScreen2(this);
            gasScreen = new GasScreen(this);
            roleScreen = new RoleSelectScreen(this);
            // Screen 9 with subscreen 6 waits for the list; the reply (20) picks the next view.
            roleScreen.setScreen((byte) 9, (byte) 6);
            roleScreen.sendRoleListRequest(false);
            return;
        }
        connection.flush((byte) 0);
        if (world != null) {
            world.update();
            sendMoves();
            if (guide != null) {
                // An answer the player gave an NPC (setPendingAnswer) may start a guide group.
                guide.checkAnswer();
                guide.update();
            }
        }
    }

    /**
     * Key released on this frame: releasing an arrow stops the walking hero. A hero that follows
     * a target (moveState 1) was not set walking by that arrow (a guide step took it as fire), so
     * its release leaves the fight on.
     */
    public final void handleKeyRelease(int keyCode) {
        if (screen.screenId == 10 && world != null && keyCode <= -1 && keyCode >= -4 && hero.moveState != 1) {
            hero.handleMenuAction(keyCode, false);
        }
    }

    /** Key of this frame, routed to the screen that is showing. */
    public final void handleKey(int keyCode) {
        // The in-canvas text input (openChannel) takes every key while it is open.
        if (keypadInput.open) {
            keypadInput.handleKey(keyCode);
            return;
        }
        // A dialog on screen takes every key; DialogController answers it on this frame's tick.
        if (screen.hasDialog()) {
            screen.setPendingKey(keyCode);
            return;
        }
        if (menuVisible && tableMenu != null) {
            tableMenu.handleKey(keyCode);
            return;
        }
        if (menuVisible && serverDialog != null) {
            keyServerDialog(keyCode);
            return;
        }
        // State 1 is the role phase; the role screen may outlive it (see its leaveRoleScreen).
        if (screen.screenId == 1) {
            roleScreen.handleKeyEvent(keyCode);
            return;
        }
        if (guide != null) {
            // While a guide step shows, every key acts as the key the step asks for (-1000: none,
            // the key only closes the step's text); then the step completes.
            int asked = guide.getPriority(keyCode);
            if (asked != -1000) {
                routeKey(asked);
            }
            guide.completeStep();
            return;
        }
        routeKey(keyCode);
    }

    /** The key of this frame, routed to the state that is showing. */
    private void routeKey(int keyCode) {
        switch (screen.screenId) {
            case 10:
                // Player details over the map (requestDetails): back or fire closes them.
                if (screen.showingDetail) {
                    screen.processKey(keyCode);
                    break;
                }
                // The left soft key opens the main menu ("Danh mục chính").
                if (keyCode == -6 && screen.isIdle()) {
                    screen.switchState((short) 11, true);
                    break;
                }
                // On the map with nothing open, the arrow keys walk the hero (handleMenuAction
                // maps -1..-4 to up, down, left, right) until the key is released.
                if (world != null && keyCode <= -1 && keyCode >= -4 && screen.isIdle()) {
                    hero.handleMenuAction(keyCode, true);
                    break;
                }
                // Fire talks to the NPC the hero stands by, or else starts the fight
                // (HeroSprite.handleMoveTarget: the nearest monster, until an arrow key).
                if (world != null && keyCode == -5 && screen.isIdle()) {
                    if (talkToNpc()) {
                        break;
                    }
                    hero.handleMoveTarget(true);
                }
                // '#' opens the chat input on the channel chosen in the channel menu, else the
                // world channel (0).
                if (keyCode == 35 && screen.isIdle()) {
                    screen.openChannel(2, false, null, channelId == -1 ? 0 : channelId);
                    break;
                }
            case 12:
                // '*' opens the queued server events; their popup and dialog take the other keys.
                if (keyCode == 42 && screen.isIdle()) {
                    events.openMenu();
                } else {
                    events.handleKey(keyCode);
                }
                break;
            default:
                pageKey(keyCode);
                break;
        }
    }

    public final void paint(Graphics g) {
        // The role screens leave parts of the screen unpainted, so every frame starts blank.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (screen.screenId == 1) {
            roleScreen.paintScreen(g);
            return;
        }
        if (paintPage(g)) {
            // The main menu or a feature page covers the whole screen.
        } else if (world != null) {
            world.paint(g);
            chat.paint(g);
            if (screen.showingDetail) {
                screen.drawDetail(g);
            }
            if (busy) {
                // The timed award's countdown (AwardScreen, reply 611).
                awardScreen.paintCountdown(g, 0, 0);
            }
            if (screen.screenId == 10) {
                // The left soft key opens the main menu.
                UiPainter.drawPairedFooter((byte) 3, (byte) -1, g);
            }
        } else if (screen.screenId == 10) {
            // Waiting for the enter reply (24) that names the map.
            UiPainter.drawLoadingScreen(g);
        }
        events.paint(g);
        if (screen.screenId == 10 || screen.screenId == 12) {
            events.paintOverlay(g);
        }
        if (menuVisible && tableMenu != null) {
            tableMenu.paint(g);
        } else if (menuVisible && serverDialog != null) {
            paintServerDialog(g);
        }
        if (guide != null) {
            guide.paint(g);
        }
        keypadInput.paint(g);
        screen.paintDialog(g);
    }

    /**
     * Called by the dispatcher for each received packet, with its body loaded into reader. The
     * reply to a request carries the request's id.
     */
    public final void handlePacket(int command) {
        switch (command) {
            case 16:
            case 18:
            case 20:
            case 22:
            case 303:
                if (roleScreen != null) {
                    roleScreen.onServerResponse(command);
                }
                break;
            case CMD_GUIDE:
                loadGuide();
                break;
            case CMD_MISSIONS:
                readMissions();
                break;
            case CMD_BET_LIST:
            case 610:
            case 611:
            case 612:
            case 613:
            case 633:
            case CMD_TREASURE_INFO:
                activityPacket(command);
                break;
            case CMD_NOTICE:
                events.readMessage();
                break;
            case CMD_NOTICE_DONE:
                events.removeMessageFromPacket();
                break;
            case CMD_NOTICE_ACT:
                events.openTextDialog();
                break;
            case ChatLog.CMD_CHAT:
                chat.receive();
                break;
            case CMD_ENTER_WORLD:
            case CMD_MAP:
                enterWorld();
                break;
            case CMD_UNITS:
                readUnits();
                break;
            case CMD_BLOW:
                readBlow();
                break;
            case CMD_DIALOG:
            case CMD_OPTIONS:
            case CMD_CHOICES:
            case CMD_CONFIRM:
            case CMD_TABLE:
            case CMD_FORM:
            case CMD_MENU:
                openServerDialog(command);
                break;
            case CMD_RECHARGE_PAGE:
                openRechargePage();
                break;
            case CMD_SUB_MENU: {
                byte menuMode = reader.readByte();
                openServerDialog(CMD_MENU);
                subMenu.mode = menuMode;
                break;
            }
            case CMD_TITLE:
            case CMD_CHANNEL:
            case CMD_SYSTEM: {
                // The server's answer to a choice of the title, channel or system menu: a system
                // line of the chat, also shown on the status line over the menu.
                setMode(MODE_NORMAL);
                String answer = reader.readString();
                chat.addLine(answer);
                screen.showStatus(answer);
                break;
            }
            case 289:
            case 290:
            case 299:
            case 603:
            case 623:
            case 629:
                // Recharge replies; one that comes after the page was left is dropped.
                if (recharge != null) {
                    recharge.handleAction(command);
                }
                break;
            case CMD_BAG:
                bags().readBag();
                break;
            case CMD_USE_ITEM:
            case CMD_SPLIT_ITEM:
            case CMD_WEAR:
            case CMD_TAKE_OFF:
                bags().readResult();
                break;
            case CMD_ITEM_VIEW:
                showItemView();
                break;
            case CMD_MAIL_LIST:
                mailBox().readList();
                break;
            case CMD_MAIL_READ:
                mailBox().readMail();
                break;
            case ResourceRequests.CMD_RESOURCE:
                downloads.receive(reader);
                // An icon bank that arrived gives the bag its icons.
                if (bagScreen != null) {
                    bagScreen.loadIcons();
                }
                break;
            case 395: case 396: case 397: case 398: case 399: case 400: case 401: case 402: case 403:
            case 411: case 413: case 414: case 415: case 416: case 447: case 448: case 449: case 450:
            case 483:
                petPacket(command);
                break;
            case 453:
            case 456:
            case 457:
            case 459:
            case 460:
            case 588:
                readCraftReply(command);
                break;
            case 607:
            case 608:
                craftScreen2.handleMessage(command);
                if (pageReady()) {
                    craftScreen2.onCommand(command);
                    if (command == 607) {
                        craftScreen2.releasePanels();
                    }
                }
                break;
            case 605:
            case 606:
                deviceSelectScreen.onReceive(command);
                if (pageReady()) {
                    deviceSelectScreen.loadAssets(command);
                }
                break;
            case 636:
            case 637:
            case 638:
            case 639:
                gasScreen.handleMessage(command);
                if (pageReady()) {
                    gasScreen.sendLevelCommand(command);
                }
                break;
            case CMD_BAG_ITEMS:
                readBagItems();
                break;
            case CMD_MERIDIANS:
            case 364:
            case 365:
            case 366:
            case 367:
            case CMD_MENTAL_ARTS:
            case 406:
            case 407:
            case 408:
                skillPacket(command);
                break;
            case 370: case 371: case 372: case 373: case 374: case 375: case 376: case 377: case 378:
            case 379: case 380: case 381: case 382: case 383: case 384: case 385: case 386: case 387:
            case 388: case 389: case 432: case 433: case 434: case 435:
                familyPacket(command);
                break;
            case 96: case 97: case 98: case 99: case 101: case 102: case 103: case 104: case 105:
            case 107: case 226: case 252: case 254: case 276: case 537: case 540: case 541: case 542:
            case 543:
                gangPacket(command);
                break;
            case 550: case 551: case 552: case 553: case 554: case 555: case 556: case 557: case 558:
            case 559: case 561: case 562: case 563: case 564: case 565: case 566: case 567:
                warPacket(command);
                break;
            case CMD_PLAYER_INFO:
                // The details of a player asked for with requestPlayerInfo.
                screen.detailText = new TextLayout(reader.readString(), 14202742, (short) 220);
                break;
            default:
                break;
        }
    }

    /**
     * 17 enters the world with the role stored in GameResources.roleInfo; -11 closes the session
     * and goes back to the login screens, which log in again and show the server list.
     */
    public final void showScreen(short id) {
        switch (id) {
            case 17:
                // The chosen role enters the world; the reply (24) names the map and places the
                // hero, and the units around it follow (28).
                hero.unitId = Integer.parseInt(GameResources.roleInfo[0]);
                hero.codeName = GameResources.roleInfo[GameResources.roleNameIndex];
                hero.level = (byte) Integer.parseInt(GameResources.roleInfo[GameResources.roleLevelIndex]);
                // The screens compare their level requirements with typeId (meridians, crafting, guide).
                hero.typeId = hero.level;
                writer.rewind();
                writer.writeInt(hero.unitId);
                connection.send(CMD_ENTER_WORLD, writer.toByteArray());
                setMode(MODE_WAITING);
                screen.switchState((short) 10, true);
                break;
            case -11:
                screen.stop();
                // Without the session no resource can be asked for.
                ResourceStore.listener = null;
                if (connection != null) {
                    connection.close2();
                }
                // The login canvas starts its engine again when it sees this flag; the server list
                // then waits for a choice instead of entering the game at once.
                GameResources.returnedFromGame = true;
                GameResources.isLoggedIn = false;
                // The loop ends after this frame and then starts the login screens, so the
                // images that the role screens release in this frame are loaded again.
                break;
            default:
                break;
        }
    }

    /** Drops what the role screens left on the canvas before the world is entered. */
    public final void resetScreen() {
        screen.dialog = null;
        screen.menu = null;
        setMode(MODE_NORMAL);
    }

    /**
     * The role just created was entered (reply 16). Its parts were already handed to the hero by
     * the role screen; this only records that the role is new in this session.
     */
    public final void onRoleCreated() {
        newRole = true;
    }

    /** Set when the role played in this session was created in it. */
    public boolean newRole;

    /**
     * Renames the selected role (RoleNameForm). The reply, 303, carries the result; like the
     * delete request (22) the role id goes first.
     */
    public final boolean saveRoleName(String name, int roleId) {
        writer.rewind();
        writer.writeInt(roleId);
        writer.writeString(name);
        return connection.send(303, writer.toByteArray());
    }
    /** Frame counter of the game loop, advanced once per frame; drives blinking and other frame-paced effects. */
    public static int frameTick;
    /**
     * A feature screen read the reply and wants its page method (the one that opens or refreshes
     * its view for that id) to run next; screens set MODE_NORMAL instead when the reply was a
     * refusal, so that nothing opens.
     */
    public static final byte MODE_READY = 2;
    /**
     * The player's items by kind (ItemStore.getItemArray): 0 equipment, 2 materials and gems, 5 qi,
     * and so on. Feature screens show these arrays in their AttachmentSlot lists.
     */
    public ItemStore bag = new ItemStore();

    /** Item and skill icons by icon id (String key), filled by GameUtil.storeIcon; cleared when a screen closes. */
    public static java.util.Hashtable iconCache = new java.util.Hashtable();

    /** The family and gang screens; they read the replies routed to them from reader. */
    public FamilyScreen familyScreen;
    public GuildManageScreen guildScreen;

    /**
     * Text of the detail popup that several screens fill before showing it (the canvas paints it
     * while isBusy is set): one line per entry, with its colour as an Integer in infoColors at the
     * same index. infoLineCount is the index of the last line, selectedTarget the icon id shown
     * beside the text (-1 for none).
     */
    public java.util.Vector infoLines = new java.util.Vector();
    public java.util.Vector infoColors = new java.util.Vector();
    public byte infoLineCount;
    public int selectedTarget = -1;

    public final void addLine(String text, int color) {
        infoLines.addElement(text);
        infoColors.addElement(new Integer(color));
    }

    /**
     * Loads the icons into iconCache, skipping -1 (an empty slot). With clear the icons of the
     * screen shown before are dropped first, so only the current screen's icons stay in memory.
     */
    public final void loadSkillIcons(short[] iconIds, boolean clear) {
        if (clear) {
            iconCache.clear();
        }
        for (int i = 0; i < iconIds.length; i++) {
            if (iconIds[i] >= 0) {
                GameUtil.storeIcon(iconCache, iconIds[i]);
            }
        }
    }

    /**
     * Item whose details the '0' key asked for (requestItemView): its name, icon id, quality
     * colour index (GameTables.colors/tints) and count, shown together with the reply. Set by
     * AwardScreen and TreasureHouse.
     */
    public String detailName;
    public int detailIcon;
    public int detailColor;
    public short detailValue;
    /**
     * An award countdown is running: set when reply 611 confirms with a timeout and cleared when
     * it ends or the award fails (AwardScreen; paintCountdown draws the remaining time).
     */
    public boolean busy;

    /** Draws and answers the dialogs of GameScreen2.showMessage and of the server. */
    public DialogController dialogController;

    // ---- Server-described dialogs (OptionDialog, SoftKeyMenu, ChoiceList, MenuScreen2, the
    // two-level SpriteAnimator2 menu in mode 3). Their packets carry flag bits: bits 4 and 5 close
    // the dialog on confirm and back (menuVisible = false), bits 2 and 3 send the answer, bits 0
    // and 1 wait for the reply (MODE_WAITING). ----

    /** A server-described dialog is shown and takes the keys. */
    public boolean menuVisible;
    /** Counts the server dialogs closed by the player. */
    public int animTicks;
    /** 2 once the title menu (SpriteAnimator2 mode 0) was left once; its back key then goes to the main menu. */
    public int menuState;
    /** Code of the last command chosen in the system menu (SpriteAnimator2 mode 2). */
    public byte commandCode;
    /** Two-level menu sent by the server (mode 3) or built for titles, channels and commands. */
    public SpriteAnimator2 subMenu;

    /**
     * Sends the answer of an OptionsForm as request command; with wait 1 the reply is awaited.
     */
    public final boolean sendResult(short command, byte[] body, int wait) {
        if (wait == 1) {
            setMode(MODE_WAITING);
        }
        return connection.send(command, body);
    }

    /**
     * Answer of the server menu (subMenu in mode 3): confirmed, the chosen item's value, then the
     * menu's extra bytes, sent as the menu's request id. With wait 1 the reply is awaited.
     */
    public final boolean applyFlag(boolean confirmed, int value, byte wait) {
        if (wait == 1) {
            setMode(MODE_WAITING);
        }
        writer.rewind();
        writer.writeBoolean(confirmed);
        writer.writeInt(value);
        writer.writeByte((byte) subMenu.pending.length);
        for (byte i = 0; i < subMenu.pending.length; i++) {
            writer.writeByte(subMenu.pending[i]);
        }
        return connection.send(subMenu.counter, writer.toByteArray());
    }

    /** Id of the entry chosen in the check list (mail and reward lists). */
    public int selectedId = -1;
    /** The check list asked to confirm an action on its entries. */
    public boolean confirmPending;

    public final void setSelectedIndex(int id) {
        selectedId = id;
    }

    /** Drops the confirmation the check list asked for, with its popup. */
    public final void cancelConfirm() {
        confirmPending = false;
        screen.dialog = null;
    }

    /**
     * Text entered for an openChannel purpose. The feature screens take their own purposes: the
     * family name (18) becomes the family screen's name field, which its confirm key sends, and the
     * family message (19) is sent at once. Likewise the gang name and code (13, 14) fill the gang
     * screen's create fields and the gang message (10) is sent at once; a player's name (20) or a
     * family's name (12) sends the family's or the gang's invitation to it.
     */
    public final void submitText(int purpose, String text, String target, int channel) {
        switch (purpose) {
            case 2:
                chat.send(text, target, (byte) channel);
                break;
            case 34:
                betOther(text);
                break;
            case 30:
                // The text line of system command 2 goes out with the command.
                sendCommand((byte) 2, text);
                break;
            case 18:
                familyScreen.description = text;
                break;
            case 19:
                familyScreen.body = text;
                familyScreen.sendMatrixSelect();
                break;
            case 20:
                familyScreen.sendChat(text);
                break;
            case 10:
                guildScreen.body = text;
                guildScreen.sendNotice();
                break;
            case 12:
                guildScreen.requestJoin(text);
                break;
            case 13:
                guildScreen.description = text;
                break;
            case 14:
                guildScreen.targetName = text;
                break;
            case 21:
                renamePet(text);
                break;
            case 31:
                // The city war bid ("Giá thầu" on page 160) goes out as TownListScreen's 551.
                try {
                    townListScreen.requestDetail(Integer.parseInt(text.trim()));
                } catch (NumberFormatException e) {
                    screen.showStatus("Giá thầu phải là một số");
                }
                break;
            default:
                break;
        }
    }

    /** Chat window lines and the chat code's notices. */
    public ChatLog chat = new ChatLog(this);

    /** The player's team by unit id (String.valueOf(unitId)): MemberInfo, state 1 for the leader. */
    public java.util.Hashtable members = new java.util.Hashtable();

    /** True for the units this client steers itself: the hero and the pet that follows it. */
    public final boolean isFlagged(Unit unit) {
        return unit == hero || (hero != null && unit.type == 8 && unit.unitId == hero.watchedId);
    }

    // ---- Sub-menus of SpriteAnimator2 (titles, chat channels, system commands) ----

    /** Title chosen in the title menu (mode 0). */
    public int titleId = -1;
    /** Chat channel chosen in the channel menu (mode 1). */
    public int channelId = -1;

    /**
     * Asks for the entries of the title, chat channel or system menu (MainMenu.TITLES, CHANNELS,
     * COMMANDS). Request: byte mode (0 titles, 1 chat channels, 2 system commands). Reply: byte
     * mode, then the layout of CMD_MENU (SpriteAnimator2.read); the menu runs in that mode.
     */
    public static final int CMD_SUB_MENU = 760;
    /** A title chosen (applyAction). Request: int title id. Reply: str text. */
    public static final int CMD_TITLE = 761;
    /** A chat channel chosen (applyEffect). Request: int channel (ChoiceOptions.names). Reply: str text. */
    public static final int CMD_CHANNEL = 762;
    /**
     * A system command (applyCommand, and command 2 with its text line). Request: byte command,
     * str text (blank but for command 2). Reply: str text.
     */
    public static final int CMD_SYSTEM = 763;

    private void requestSubMenu(int menuMode) {
        writer.rewind();
        writer.writeByte((byte) menuMode);
        connection.send(CMD_SUB_MENU, writer.toByteArray());
        setMode(MODE_WAITING);
    }

    /** Sends and keeps the title chosen in the title menu; wait 1 also waits for the reply. */
    public final void applyAction(int titleId, byte wait) {
        this.titleId = titleId;
        sendChoice(CMD_TITLE, titleId, wait);
    }

    /** Sends and keeps the chat channel chosen in the channel menu; wait 1 also waits for the reply. */
    public final void applyEffect(int channelId, byte wait) {
        this.channelId = channelId;
        sendChoice(CMD_CHANNEL, channelId, wait);
    }

    private void sendChoice(int command, int value, byte wait) {
        sendInt(command, value);
        if (wait == 1) {
            setMode(MODE_WAITING);
        }
    }

    /** Sends system commands 0 and 1 (mode 2); wait 1 also waits for the reply. */
    public final void applyCommand(byte code, byte wait) {
        commandCode = code;
        sendCommand(code, "");
        if (wait == 1) {
            setMode(MODE_WAITING);
        }
    }

    private void sendCommand(byte code, String text) {
        writer.rewind();
        writer.writeByte(code);
        writer.writeString(text);
        connection.send(CMD_SYSTEM, writer.toByteArray());
    }

    /**
     * System command 5: frees a stuck interface, dropping the wait for a reply, the server dialog
     * and the popup.
     */
    public final void refreshState() {
        setMode(MODE_NORMAL);
        menuVisible = false;
        screen.dialog = null;
    }

    /** System command 4 and dialog 428: leaves the game for the login screens. */
    public final void reset() {
        showScreen((short) -11);
    }

    // ---- Server event actions (ChatPanel2.executeAction). Those that ask the game server go out
    // as request CMD_NOTICE_ACTION + the action's kind, with the layout written at each. ----

    /** Request of a notice action: 700 + its kind (701 for kind 1, 725 for kind 25). */
    public static final int CMD_NOTICE_ACTION = 700;

    /** Player the last event action was about (kinds 1, 5, 6, 9, 17). */
    public int playerId;
    /** Set by event action 24. */
    public boolean connected;
    /** Fight stance set by event action 15. */
    public int defaultStance;
    /** Unit the hero is locked on (event action 3), -1 for none. */
    public int lockedTarget = -1;
    /** Unit whose details were asked for (event action 9 and the invite dialog). */
    public int detailTarget = -1;
    /** Table menus the server sent for events and for the arena; shown again by event actions. */
    public MenuScreen2 eventPanel;
    public MenuScreen2 arenaTable;
    /** Table menu shown now (MenuScreen2.show), or null. */
    public MenuScreen2 tableMenu;
    /** Plays the game's sound effects; null while music is off. */
    public Platform soundPlayer = Platform.musicEnabled ? GameResources.musicPlayer : null;

    /** Kind 1: request 701: int target, byte mode. */
    public final void sendSelectMode(int target, byte mode) {
        writer.rewind();
        writer.writeInt(target);
        writer.writeByte(mode);
        connection.send(CMD_NOTICE_ACTION + 1, writer.toByteArray());
    }

    /** Kind 2: request 702: int target. */
    public final void sendSimpleAction(int target) {
        sendInt(CMD_NOTICE_ACTION + 2, target);
    }

    /** Kind 17: request 717: int target. */
    public final void sendIdAction(int target) {
        sendInt(CMD_NOTICE_ACTION + 17, target);
    }

    /** True when the unit is the player's own hero. */
    public final boolean isOwnedBy(Unit unit) {
        return unit == hero;
    }

    /**
     * Kind 3: the hero locks onto the unit target on the map, which becomes the world's selected
     * unit (marked, its name shown); nothing is sent.
     */
    public final void lockTarget(int target) {
        lockedTarget = target;
        for (int i = 0; world != null && i < world.widgets.size(); i++) {
            Object unit = world.widgets.elementAt(i);
            if (unit instanceof Unit && ((Unit) unit).unitId == target) {
                world.targetId = target;
                world.targetType = ((Unit) unit).type;
            }
        }
    }

    /**
     * Kind 9: asks for the details of player target and shows them over the map
     * (requestPlayerInfo); the notice names no player, so the name goes blank and the reply names
     * him.
     */
    public final void requestDetails(int target) {
        requestPlayerInfo("", target);
    }

    /** Kind 15: request 715: int stance; wait 1 also waits for the reply. */
    public final void applyStance(int stance, byte wait) {
        defaultStance = stance;
        sendInt(CMD_NOTICE_ACTION + 15, stance);
        if (wait == 1) {
            setMode(MODE_WAITING);
        }
    }

    /** Event action 6: opens the main menu. */
    public final void openPanel() {
        screen.switchState((short) 11, true);
    }

    /** Event action 11: opens the tab view on its first tab. */
    public final void openList() {
        screen.switchState((short) 21, true);
        screen.selectTab(0);
    }

    /** Kind 19: request 719, empty. */
    public final void sendConvertRequest() {
        sendEmpty(CMD_NOTICE_ACTION + 19);
    }

    /** Kind 20: request 720, empty. */
    public final void requestUpdate() {
        sendEmpty(CMD_NOTICE_ACTION + 20);
    }

    /** Kind 22: request 722: the hero's place, i16 x, i16 y (as in the move report 26). */
    public final void sendPlayerPosition() {
        writer.rewind();
        writer.writeShort((short) LayoutConstants.fourThirdsOf(hero.cursorY));
        writer.writeShort((short) LayoutConstants.fourThirdsOf(hero.cellSize));
        connection.send(CMD_NOTICE_ACTION + 22, writer.toByteArray());
    }

    /** Kind 25: request 725, empty. */
    public final void sendRefresh3() {
        sendEmpty(CMD_NOTICE_ACTION + 25);
    }

    /** Queue of the server's event notices ('*' key, state 12). */
    public ChatPanel2 events;

    // ---- New-player guide (GuideManager) ----

    /** The hero may not act on the map (set while a scripted move or dialog runs). */
    public boolean inputLocked;
    /**
     * Stage of the player's progress the server reports; the first guide groups only play at
     * 1001 and 1002.
     */
    public int guideProgress;
    /** Items of the backpack page, by slot, and how many slots are filled. */
    public ItemDef[] bagSlots = new ItemDef[0];
    public int bagCount;
    /** The player's missions (Task), in list order. */
    public java.util.Vector tasks = new java.util.Vector();
    /** Action the hero runs when it reaches its target NPC (-2: open the NPC's missions). */
    public int pendingAction = -1;
    /** NPC the hero walks to. */
    public int targetNpc = -1;
    /** Function assigned to each number key (MenuData.categoryNames index), 0 for none. */
    public int[] hotkeys = new int[10];
    /** 0, 1 or 2: which part of the main menu the guide's event 40 came from. */
    public int viewMode;
    /** Non-zero while a sequence of steps that must not be interrupted runs. */
    public int busyCount;
    /** Mission tab of the mission page and the mission on it. */
    public int missionTab;
    public int missionId;

    /** Makes unit the one the player controls and the view follows. */
    public final void activate(Unit unit) {
        if (world != null) {
            world.player = (HeroSprite) unit;
        }
    }

    /** Opens the mission page on mission missionId, in tab tab (-2 keeps the current tab). */
    public final void openTab(int missionId, byte tab) {
        this.missionId = missionId;
        if (tab != -2) {
            missionTab = tab;
        }
        screen.switchState((short) 180, true);
    }

    /**
     * The player's missions, sent by the server after the enter reply (24) and as the answer to
     * 691: str message (blank: none), byte n, n × {int id, str name, byte category, byte type, byte
     * status} (MissionText's categories, types and statuses).
     */
    public static final int CMD_MISSIONS = 690;
    /**
     * Accepting the mission an NPC's dialog (591) offers: the dialog names this request for its
     * confirm key, and OptionDialog.sendRequest sends it: bool confirm, byte n, n × byte, the one
     * byte the mission id. The server answers with the missions (690).
     */
    public static final int CMD_ACCEPT_MISSION = 691;

    /** Packet 690: the list of tasks, then its message on the status line. */
    private void readMissions() {
        String message = reader.readString();
        tasks.removeAllElements();
        for (int i = 0, n = reader.readByte(); i < n; i++) {
            Task task = new Task();
            task.id = reader.readInt();
            task.name = reader.readString();
            task.category = reader.readByte();
            task.type = reader.readByte();
            task.status = reader.readByte();
            tasks.addElement(task);
        }
        if (!TextUtil.isBlank(message)) {
            screen.showStatus(message);
        }
    }

    /** The missions of the tab missionTab, in list order. */
    private java.util.Vector missionRows() {
        java.util.Vector rows = new java.util.Vector();
        for (int i = 0; i < tasks.size(); i++) {
            if (((Task) tasks.elementAt(i)).category == missionTab) {
                rows.addElement(tasks.elementAt(i));
            }
        }
        return rows;
    }

    /** Row of the mission id among rows, or 0 when it is not in this tab. */
    private static int missionRow(java.util.Vector rows, int id) {
        for (int i = 0; i < rows.size(); i++) {
            if (((Task) rows.elementAt(i)).id == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The mission page (180): the tab's category between arrows, then its missions, each its name
     * over its type and status; the mission missionId is selected.
     */
    private void paintMissions(Graphics g) {
        UiPainter.drawScreenWithHeader(MainMenu.NAMES[MainMenu.MISSIONS], null, GameResources.menuLabels[1], g);
        UiPainter.drawPanelFrame(6, 32, 228, GameResources.fontHeight + 4, 7232059, g);
        UiPainter.drawTextLine("< " + MissionText.categories[missionTab] + " >", 120, 34, Graphics.HCENTER | Graphics.TOP,
                -1, ColorPalette.frameColor, g);
        java.util.Vector rows = missionRows();
        int selected = missionRow(rows, missionId);
        int step = (GameResources.fontHeight << 1) + 10;
        int visible = (296 - 44 - GameResources.fontHeight) / step;
        int first = selected >= visible ? selected - visible + 1 : 0;
        for (int i = first; i < rows.size() && i < first + visible; i++) {
            Task task = (Task) rows.elementAt(i);
            int y = 44 + GameResources.fontHeight + (i - first) * step;
            boolean focused = i == selected;
            UiPainter.drawPanelFrame(6, y, 228, step - 4, focused ? 7232059 : -1, g);
            UiPainter.drawTextLine(task.name, 12, y + 2, 20, -1, focused ? ColorPalette.frameColor : 14327619, g);
            UiPainter.drawTextLine(MissionText.types[task.type] + ": " + MissionText.statuses[task.status], 12,
                    y + 4 + GameResources.fontHeight, 20, -1, 7590856, g);
        }
    }

    /** Up and down select a mission, left and right change the tab, the right soft key goes back. */
    private void keyMissions(int keyCode) {
        java.util.Vector rows = missionRows();
        int row = missionRow(rows, missionId);
        switch (keyCode) {
            case -1:
            case -2:
                if (rows.size() > 0) {
                    row = (row + (keyCode == -2 ? 1 : rows.size() - 1)) % rows.size();
                    missionId = ((Task) rows.elementAt(row)).id;
                }
                break;
            case -3:
            case -4:
                missionTab = (missionTab + (keyCode == -4 ? 1 : MissionText.categories.length - 1))
                        % MissionText.categories.length;
                break;
            case -7:
                screen.switchState((short) 11, true);
                break;
            default:
                break;
        }
    }

    /** The hero's equipment in slot, or null. */
    public final PlayerRecord getEquip(int slot) {
        return hero.equipSlots[slot];
    }

    // ---- Requests of the family and gang screens whose packets are not in the client's code
    // yet (team invitation, friend request, player details, family skill details); like the
    // event actions above, each keeps what it was given. ----

    /** Player asked for with the last team invitation (the family and gang popups). */
    public String inviteTarget;
    /** Player asked for with the last friend request. */
    public String friendTarget;
    /** Name of the player whose details were asked for (requestPlayerInfo). */
    public String detailPlayer;

    /**
     * Team invitation to the named player: request 195 (next to the invitation dialog's 194), str
     * name. The server answers with a dialog (590).
     */
    public final void inviteTo(String name) {
        inviteTarget = name;
        writer.rewind();
        writer.writeString(name);
        connection.send(195, writer.toByteArray());
    }

    /**
     * Friend request to the named player; confirmed is true when sent from a menu choice. Request
     * 57 (next to the friend dialog's 58): bool confirmed, str name; the server answers with a
     * dialog (590).
     */
    public final void applyRole(boolean confirmed, String name) {
        friendTarget = name;
        writer.rewind();
        writer.writeBoolean(confirmed);
        writer.writeString(name);
        connection.send(57, writer.toByteArray());
    }

    /**
     * Opens the details view of a player (family and gang lists, ranking, invitation dialog); the
     * canvas shows GameScreen2.detailText once the reply has filled it.
     */
    public final void requestPlayerInfo(String name, int id) {
        detailPlayer = name;
        detailTarget = id;
        screen.detailText = null;
        screen.showingDetail = true;
        writer.rewind();
        writer.writeInt(id);
        writer.writeString(name);
        connection.send(CMD_PLAYER_INFO, writer.toByteArray());
    }

    /** View that took the focus (1101: family skill research), for the guide. */
    public short focusId;

    public final void setFocus(short id) {
        focusId = id;
        // The family skill research view draws the skill tree that the server sends next (383).
        treeWanted = id == 1101;
    }

    /**
     * Reads the skill record that follows a reply granting the hero a skill (a learned family
     * skill) and files it in the hero's skill table under its id, replacing the older level.
     */
    public final void applyPacket(PacketBuffer data) {
        ItemRecord skill = new ItemRecord();
        skill.read(data);
        hero.variableTable.put(skill.itemIdText, skill);
    }

    /** Kind of the selectedTarget icon shown in the detail popup (5: a skill icon). */
    public byte selectedKind;

    public final void setSelection(byte kind, short iconId) {
        selectedKind = kind;
        selectedTarget = iconId;
        GameUtil.storeIcon(iconCache, iconId);
    }

    /**
     * Quick view of a family skill node: its id, the level asked about, then (set by the family
     * screen) the node id as a number, its title and the view's scroll offset; the reply fills
     * infoLines. The meridian, pet skill and "Võ tim" screens set the last three the same way for
     * their own quick views.
     */
    public short slotSkillId;
    public short slotLevel;
    public int selectedSlotId;
    public String title;
    public int scrollOffset;

    public final void assignSlot(short skillId, short level) {
        slotSkillId = skillId;
        slotLevel = level;
        writer.rewind();
        writer.writeShort(skillId);
        writer.writeShort(level);
        connection.send(CMD_SKILL_VIEW, writer.toByteArray());
    }

    // ---- What the dialogs (DialogController) show and answer with. ----

    public ClanWarScreen clanWarScreen;
    public DeviceSelectScreen deviceSelectScreen;
    public CraftScreen2 craftScreen2;
    public GasScreen gasScreen;

    /** Item shown in the item dialog (72). */
    public ItemDef selectedItem;
    /** Player named in the invite dialog (194). */
    public String playerName = "";
    /** Lottery results (631): {name, prize, colour index, count}, newest last. */
    public String[][] entries = new String[0][];
    /** Timed event of dialog 633. */
    public Countdown progress = new Countdown();
    /** Filter of the list the filter dialog (452) applies. */
    public int filterValue;
    /** Paging of the list the page dialogs (38, 81) move through. */
    public int pageBase;
    public int pageIndex;
    /** Slot of each row of the list of dialog 40. */
    public int[] slotOrder = new int[0];
    /** Requests waiting for an answer (ItemInfo2); those of kind 0 can be declined (dialog 48). */
    public java.util.Vector inventory = new java.util.Vector();
    /** Group the join dialog (192) is about. */
    public int groupId;
    /** Form shown after dialog 200. */
    public int formMode;
    /** Ids of the list entries the entry dialogs (230, 233) act on. */
    public int[] ids = new int[0];
    /** Field texts of the consignment form (dialog 232): [6] duration label, [7] price. */
    public String[] formFields = new String[8];
    /** Tabs the tab dialog (265) opens. */
    public String[] tabs;
    /** Route (dialog 430), detail target (446), trade partner (490), category (491) and reply
     * target (634) the dialogs were opened for. */
    public int lastSelection;
    public int pendingTarget;
    public int tradeTarget;
    public int category;
    public int replyTarget;

    /** Dialog 574: sends request 575 with the body given. */
    public final boolean sendRequest(int command, byte[] body) {
        return connection.send(command, body);
    }

    /** Dialog 999999 ends the wait that started it. */
    public final void setLoading(boolean loading) {
        setMode(loading ? MODE_WAITING : MODE_NORMAL);
    }

    /** Dialog 242: empties the consignment form. */
    public final void clearForm() {
        formFields = new String[8];
    }

    /** Dialog 265: opens the tab view on these tabs. */
    public final void showTabs(String[] tabs, boolean open) {
        this.tabs = tabs;
        if (open) {
            screen.switchState((short) 21, true);
        }
    }

    // The answers below belong to features whose requests are not in the client's code (team,
    // friends, trade, auction, shop, mail). Each goes out as a request on its dialog's own id
    // (the shop refresh, 364, on 363), with the ids and layouts written at each sender.

    /**
     * Team invitation (dialog 194) answered: request 194, like the gang (98) and family (372)
     * invitations on their dialog's id: byte answer (1 accept, 0 refuse), int inviting player.
     */
    public final void respondInvite(byte answer, int playerId) {
        writer.rewind();
        writer.writeByte(answer);
        writer.writeInt(playerId);
        connection.send(194, writer.toByteArray());
    }

    /** Item dialog (72) answered: request 72, int slot, bool accept. */
    public final void updateSlot(int slot, boolean accept) {
        writer.rewind();
        writer.writeInt(slot);
        writer.writeBoolean(accept);
        connection.send(72, writer.toByteArray());
    }

    /**
     * The '0' key on an item the screen holds (crafting materials, goal rewards, the item of
     * dialog 72): its details, asked for by the item's id (requestItemView source 4).
     */
    public final void useItem(ItemDef item) {
        if (item == null) {
            return;
        }
        detailName = item.getFullName();
        detailIcon = item.maxCount;
        detailColor = item.slot;
        requestItemView((byte) 4, item.kind, item.quantity);
    }

    /** Target dialog (13) answered: request 13, int target, byte kind, int value, byte style. */
    public final void openTarget(int target, byte kind, int value, byte style) {
        writer.rewind();
        writer.writeInt(target);
        writer.writeByte(kind);
        writer.writeInt(value);
        writer.writeByte(style);
        connection.send(13, writer.toByteArray());
    }

    /**
     * Friend request (dialog 58, "accept" / "refuse", int the asking player) or category (dialog
     * 491, accepted, int category) answered: request on the id of the dialog on screen, bool
     * accept, int id.
     */
    public final void selectItem(boolean accept, int id) {
        writer.rewind();
        writer.writeBoolean(accept);
        writer.writeInt(id);
        connection.send(screen.dialogId(), writer.toByteArray());
    }

    /** Waiting request declined (dialog 48): request 48, bool accept, str the asking player. */
    public final void selectItem(boolean accept, String name) {
        writer.rewind();
        writer.writeBoolean(accept);
        writer.writeString(name);
        connection.send(48, writer.toByteArray());
    }

    /** Slot dialog (114) answered: request 114, bool accept, int slot, bool confirm. */
    public final void selectSlot(boolean accept, int slot, boolean confirm) {
        writer.rewind();
        writer.writeBoolean(accept);
        writer.writeInt(slot);
        writer.writeBoolean(confirm);
        connection.send(114, writer.toByteArray());
    }

    /** Prompt dialog (201) answered: request 201, bool accept, int id. */
    public final void showPrompt(boolean accept, int id) {
        writer.rewind();
        writer.writeBoolean(accept);
        writer.writeInt(id);
        connection.send(201, writer.toByteArray());
    }

    /** Option dialog (429) answered: request 429, bool on. */
    public final void toggleOption(boolean on) {
        sendFlag(429, on);
    }

    /** Filter dialog (452) answered: request 452, bool apply, bool accept, int filter. */
    public final void applyFilter(boolean apply, boolean accept, int filter) {
        writer.rewind();
        writer.writeBoolean(apply);
        writer.writeBoolean(accept);
        writer.writeInt(filter);
        connection.send(452, writer.toByteArray());
    }

    /** Binding dialog (584) answered: request 584, byte status (1 bind, 0 not). */
    public final void setStatus(byte status) {
        writer.rewind();
        writer.writeByte(status);
        connection.send(584, writer.toByteArray());
    }

    /** Reply dialog (634) refused: request 634, byte answer, byte slot, int id. */
    public final void setSlot(byte answer, byte slot, int id) {
        writer.rewind();
        writer.writeByte(answer);
        writer.writeByte(slot);
        writer.writeInt(id);
        connection.send(634, writer.toByteArray());
    }

    /** Page dialog (38) confirmed: request 38, int base, int index, byte step. */
    public final void openPage(int base, int index, byte step) {
        writer.rewind();
        writer.writeInt(base);
        writer.writeInt(index);
        writer.writeByte(step);
        connection.send(38, writer.toByteArray());
    }

    /** Slot dialog (40) confirmed: request 40, int slot, byte step. */
    public final void showSlot(int slot, byte step) {
        writer.rewind();
        writer.writeInt(slot);
        writer.writeByte(step);
        connection.send(40, writer.toByteArray());
    }

    /** Mode dialog (52) confirmed: request 52, byte mode. */
    public final void switchMode(byte mode) {
        writer.rewind();
        writer.writeByte(mode);
        connection.send(52, writer.toByteArray());
    }

    /** Page dialog (81) confirmed: request 81, int index, byte step. */
    public final void setPage(int index, byte step) {
        writer.rewind();
        writer.writeInt(index);
        writer.writeByte(step);
        connection.send(81, writer.toByteArray());
    }

    /** Form dialog (86) confirmed: request 86, empty. */
    public final void submitForm() {
        sendEmpty(86);
    }

    /** View dialog (181) confirmed: request 181, byte view. */
    public final void setView(byte view) {
        writer.rewind();
        writer.writeByte(view);
        connection.send(181, writer.toByteArray());
    }

    /** Join group (dialog 192) accepted: request 192, int group, bool accept. */
    public final void joinGroup(int groupId, boolean accept) {
        writer.rewind();
        writer.writeInt(groupId);
        writer.writeBoolean(accept);
        connection.send(192, writer.toByteArray());
    }

    /** Form dialog (200) confirmed: request 200, int form mode. */
    public final void showForm(int formMode) {
        sendInt(200, formMode);
    }

    /** List dialog (213) confirmed: request 213, byte n, n × str the chosen entries. */
    public final void submitList(java.util.Vector ids) {
        writer.rewind();
        writer.writeByte((byte) ids.size());
        for (int i = 0; i < ids.size(); i++) {
            writer.writeString((String) ids.elementAt(i));
        }
        connection.send(213, writer.toByteArray());
    }

    /** Entry dialog (230) confirmed: request 230, int entry id. */
    public final void useEntry(int id) {
        sendInt(230, id);
    }

    /** Entry dialog (233) confirmed: request 233, int entry id. */
    public final void deleteEntry(int id) {
        sendInt(233, id);
    }

    /** Request command with an empty body. */
    private void sendEmpty(int command) {
        writer.rewind();
        connection.send(command, writer.toByteArray());
    }

    /** Request command with one int. */
    private void sendInt(int command, int value) {
        writer.rewind();
        writer.writeInt(value);
        connection.send(command, writer.toByteArray());
    }

    /** Request command with one bool. */
    private void sendFlag(int command, boolean value) {
        writer.rewind();
        writer.writeBoolean(value);
        connection.send(command, writer.toByteArray());
    }

    /**
     * Consignment listing (dialog 232, from the consignment form): request 232, byte item kind,
     * int bag slot, byte price, int count, int amount, int duration in seconds (TimeOptions).
     */
    public final void craftItem(int kind, int slot, byte price, int count, int amount, int duration) {
        writer.rewind();
        writer.writeByte((byte) kind);
        writer.writeInt(slot);
        writer.writeByte(price);
        writer.writeInt(count);
        writer.writeInt(amount);
        writer.writeInt(duration);
        connection.send(232, writer.toByteArray());
    }

    /** Menu dialog (318) confirmed: request 318, int menu id. */
    public final void openMenu(int menuId) {
        sendInt(318, menuId);
    }

    /** Switch dialog (333) confirmed: request 333, bool enabled. */
    public final void setEnabled(boolean enabled) {
        sendFlag(333, enabled);
    }

    /** Confirm dialog (368) confirmed: request 368, bool confirm. */
    public final void confirmAction(boolean confirm) {
        sendFlag(368, confirm);
    }

    /** Release of the pet in pendingTarget confirmed (dialog 397): request 397, int pet id. */
    public final void reloadAll() {
        sendPetRequest(397, pendingTarget);
    }

    /** Route dialog (430) confirmed: request 430, int route. */
    public final void openRoute(int route) {
        sendInt(430, route);
    }

    /** Detail dialog (446) confirmed: request 446, int target. */
    public final void openDetail(int target) {
        sendInt(446, target);
    }

    /** Trade (dialog 490) accepted: request 490, int partner. */
    public final void startTrade(int partner) {
        writer.rewind();
        writer.writeInt(partner);
        connection.send(490, writer.toByteArray());
    }

    /** Leave dialog (499) confirmed: request 499, empty. */
    public final void confirmLeave() {
        sendEmpty(499);
    }

    /** Cell dialog (560) confirmed: request 560, byte x, byte y. */
    public final void setCell(byte x, byte y) {
        writer.rewind();
        writer.writeByte(x);
        writer.writeByte(y);
        connection.send(560, writer.toByteArray());
    }

    /** Flag dialog (581) confirmed: request 581, bool flag. */
    public final void setFlag(boolean flag) {
        sendFlag(581, flag);
    }

    /** Reply dialog (634) accepted: request 634, int target, int answer. */
    public final void submitReply(int target, int answer) {
        writer.rewind();
        writer.writeInt(target);
        writer.writeInt(answer);
        connection.send(634, writer.toByteArray());
    }

    /**
     * Shop refresh (dialog 364) confirmed: request 363, empty (364 is the meridian node request,
     * SkillWheelScreen).
     */
    public final void refreshShop() {
        sendEmpty(363);
    }

    /** Bet confirmed (dialog 598): RankingScreen sends it (617); the reply is the new list (597). */
    public final void resetList() {
        rankingScreen.placeBet();
    }

    /** Group dialog (644-647) confirmed: request on the dialog's id, int dialog id. */
    public final void selectGroup(int dialogId) {
        sendInt(dialogId, dialogId);
    }
    // ---- The hero on the map (HeroSprite, through WidgetHost.labels). ----

    /** Units whose position must go out with the next move report, oldest first. */
    public java.util.Vector pendingMoves = new java.util.Vector();
    /** Hero whose equipment the open hero dialog shows, and the weapon icon it draws (-1 none). */
    public Unit activeDialog;
    public byte equipIcon = -1;
    /** The hero runs in its direction until stopped. */
    public boolean running;
    /** The hero reached its target and acts on it; cleared when a new follow starts. */
    public boolean fullScreen;
    /** Skill bar; while the skill in focusedSlot has timeout left the following hero stays put. */
    public FilterConfig[] bonusSlots = new FilterConfig[10];
    public int focusedSlot = -1;
    /** 40 while a map change asked for by openMap waits for the new map. */
    public int pendingCount;
    public int requestedMap = -1;

    /** Queues the unit's position for the next move report; a unit is queued once. */
    public final void enqueue(Unit unit) {
        if (!pendingMoves.contains(unit)) {
            pendingMoves.addElement(unit);
        }
    }

    public final boolean tryAcquire(boolean check) {
        return tryAcquire(-1, check);
    }

    /**
     * A blow of the hero on the selected unit (tryAcquire). The tree has no such packet; the id
     * and layout are chosen here, next to the map's (24-30). Request: int target id, byte target
     * type, byte action slot (-1 the plain attack). Reply: int target id, byte target type, i16
     * damage (-1 a miss), bool killed.
     */
    public static final int CMD_BLOW = 32;
    /** A blow went out and waits for its answer (CMD_BLOW). */
    public boolean blowPending;

    /**
     * With check, tells whether the hero can act on the selected unit now: it exists, lies within
     * the hero's reach and no blow waits for its answer. Without, the hero acts with skill slot
     * slot (-1 the plain attack): request CMD_BLOW.
     */
    public final boolean tryAcquire(int slot, boolean check) {
        if (!check) {
            focusedSlot = slot;
            blowPending = true;
            writer.rewind();
            writer.writeInt(world.targetId);
            writer.writeByte(world.targetType);
            writer.writeByte((byte) slot);
            return connection.send(CMD_BLOW, writer.toByteArray());
        }
        Unit target = world.getEntity(world.targetId, world.targetType);
        if (blowPending || target == null || hero == null) {
            return false;
        }
        int reach = hero.baseRange + hero.rangeBonus;
        int dx = target.cursorY - hero.cursorY;
        int dy = target.cellSize - hero.cellSize;
        return dx * dx + dy * dy <= reach * reach;
    }

    /**
     * Reply CMD_BLOW: the damage, or the miss icon, rises over the target (Creature.addMove); a
     * killed target hops and blinks out (MissionNpc, state 2), and the hero goes for the next.
     */
    private void readBlow() {
        blowPending = false;
        Unit unit = world.getEntity(reader.readInt(), reader.readByte());
        short damage = reader.readShort();
        boolean killed = reader.readBoolean();
        if (unit instanceof Creature) {
            Creature target = (Creature) unit;
            target.addMove(damage, target.cursorY, target.top, damage < 0 ? (byte) 3 : (byte) 1, (byte) 0, 0, -1);
            if (killed) {
                target.setState((byte) 2);
                // The fighting hero goes for the next monster at once.
                if (hero.followTarget == target) {
                    hero.handleMoveTarget(false);
                }
            }
        }
    }

    public final void resetAttack() {
        fullScreen = false;
        focusedSlot = -1;
    }

    /**
     * The hero stepped on an exit to map mapId: the stop it queued goes out first (26), then
     * request CMD_MAP (30): i16 map id. The change waits for the new map (reply 30, enterWorld).
     */
    public final void openMap(int mapId) {
        requestedMap = mapId;
        pendingCount = 40;
        sendMoves();
        writer.rewind();
        writer.writeShort((short) mapId);
        connection.send(CMD_MAP, writer.toByteArray());
    }

    public final void setEquipIcon(byte icon) {
        equipIcon = icon;
    }
    /**
     * Required level and bound flag of the item whose details the '0' key asked for, when the
     * screen knows them (DeviceSelectScreen: the material chosen for a socket).
     */
    public byte detailLevel;
    public boolean detailLocked;

    // ---- Meridians (SkillWheelScreen) and pets (PetScreen) ----

    /** The meridian screen while it is open; the replies to 364-367 are handed to it. */
    public SkillWheelScreen pendingScreen;

    /** Files a skill the hero learned on the meridian screen in the hero's skill table under its id. */
    public final void addItem(ItemRecord skill) {
        hero.variableTable.put(skill.itemIdText, skill);
    }

    /**
     * '0' key on an item (quick view): source 0 names the item by its slot in the bag array of
     * kind, 4 by the item id, 12 by the equipment slot of player id. Request CMD_ITEM_VIEW (685,
     * chosen here): byte source, byte kind, int id; the reply (showItemView) waits.
     */
    public byte viewSource;
    public byte viewKind;
    public int viewId;

    public final void requestItemView(byte source, byte kind, int id) {
        viewSource = source;
        viewKind = kind;
        viewId = id;
        writer.rewind();
        writer.writeByte(source);
        writer.writeByte(kind);
        writer.writeInt(id);
        connection.send(CMD_ITEM_VIEW, writer.toByteArray());
        setMode(MODE_WAITING);
    }

    // The pet requests below are not in the client's code; their ids and layouts
    // are chosen in the pets section at the end of this class. Each keeps the pet it was given in
    // pendingTarget, which the rename (openChannel 21) and release (dialog 397) use too.

    /** Play or rest (pet menu entry 0): the pet goes out, or rests when it is out (399). */
    public final void openPetInfo(int petId) {
        sendPetRequest(CMD_PET_PLAY, petId);
    }

    /**
     * Skills (pet menu entry 3): makes the pet the one the skill views act on (412; the battle
     * settings request 447 names no pet) and offers the views in a popup over the pet menu.
     */
    public final void selectPetById(int petId) {
        pendingTarget = petId;
        writer.rewind();
        writer.writeInt(petId);
        connection.send(CMD_PET_SELECT, writer.toByteArray());
        petSkillMenu = new PopupMenu(PET_SKILL_VIEWS);
    }

    /** Reincarnation (pet menu entry 4, confirmed): 401. */
    public final void requestRebirth(int petId) {
        sendPetRequest(CMD_PET_REBIRTH, petId);
    }

    /**
     * Keeps the new attributes a fed item rolled (PetScreen state 8, left soft key): 402 with the
     * pet of the roll (403) and its cost.
     */
    public final void sendBuy(int cost) {
        setMode(MODE_WAITING);
        writer.rewind();
        writer.writeInt(pendingTarget);
        writer.writeInt(cost);
        connection.send(CMD_PET_KEEP, writer.toByteArray());
    }

    /** Asks for the pet list again (396); its reply shows page 185. */
    public final void refreshList() {
        setMode(MODE_WAITING);
        sendEmpty(CMD_PET_LIST);
    }

    /** Skill id and icon id of each row of the pet skill panel (buildSkillPanel); -1 for none. */
    public int[] slotMap = new int[0];
    public int[] slotIds = new int[0];

    /**
     * Builds the pet skill panel (PetScreen state 2) from the reply in reader: byte n, then n
     * skills in the entry layout of the battle-setup groups (PetScreen.readSkillGroup): int id,
     * and for an id other than -1 i16 icon, byte level, str name, byte passive flag. One row per
     * skill with its name and level; the skill icons are loaded for the '0' key's detail popup.
     */
    public final WidgetContainer buildSkillPanel() {
        byte count = reader.readByte();
        String[][] rows = new String[count][2];
        short[] icons = new short[count];
        slotMap = new int[count];
        slotIds = new int[count];
        for (byte i = 0; i < count; i++) {
            slotMap[i] = reader.readInt();
            if (slotMap[i] == -1) {
                icons[i] = -1;
                rows[i][0] = "----";
                rows[i][1] = "";
            } else {
                icons[i] = reader.readShort();
                rows[i][1] = reader.readByte() + "Cấp";
                rows[i][0] = reader.readString();
                reader.readByte();
            }
            slotIds[i] = icons[i];
        }
        loadSkillIcons(icons, true);
        WidgetContainer panel = new WidgetContainer();
        panel.loadFromResource("/data/ui/commList2.bin");
        ((TableView) panel.getItem((byte) 0)).setRows(null, rows, null, null);
        return panel;
    }

    // ---- The hero's death (Creature) ----

    /**
     * Set when the server revives the hero; the hero's next draw enables it again once its energy
     * is above 0 and clears this (Creature.paintBackground).
     */
    public boolean revivePending;

    /**
     * The hero's death animation has ended and it stays disabled until revived: it stops running
     * and stops acting on its target.
     */
    public final void onUnitDefeated() {
        running = false;
        resetAttack();
    }

    /**
     * Reads an item record from reader and builds the item of its kind (ItemStore's kinds 0 to 5;
     * CraftScreen, CraftScreen2 and GoalListScreen call this in their reply parsers). The tree has
     * no item record parser, so the layout follows the ItemDef fields: byte kind, int id, i16
     * definition id (icon), str name, byte quality, byte required level, byte stack count; with
     * details also byte category and bool bound; a qi (kind 5) then i16 experience, i16 the next
     * level's experience and i16 power, as reply 638 sends them. The crafting and goal replies
     * read their own fields after it, and the bag (680) reads it with details. A piece of
     * equipment (kind 0) keeps its weapon type in the category's high nibble
     * (HeroSprite.setEquipSlot) and its equipment slot in the low one.
     */
    public final ItemDef createItem(boolean details) {
        byte kind = reader.readByte();
        ItemDef item;
        switch (kind) {
            case 0:
                item = new PlayerRecord();
                break;
            case 1:
                item = new BasicElement();
                break;
            case 2:
                item = new PriorityItem();
                break;
            case 3:
                item = new CardItem();
                break;
            case 4:
                item = new ByteDataRecord();
                break;
            default:
                item = new ValueRange();
                break;
        }
        item.quantity = reader.readInt();
        item.maxCount = reader.readShort();
        item.name = reader.readString();
        item.slot = reader.readByte();
        item.level = reader.readByte();
        item.price = reader.readByte();
        if (details) {
            item.category = reader.readByte();
            item.locked = reader.readBoolean();
        }
        if (item instanceof ValueRange) {
            ValueRange qi = (ValueRange) item;
            qi.minValue = reader.readShort();
            qi.maxValue = reader.readShort();
            qi.defaultValue = reader.readShort();
        }
        return item;
    }

    /** City war list popup: declares war on the gang that holds the town (request 562). */
    public final boolean declareWar(byte kind, byte option, int townId) {
        setMode(MODE_WAITING);
        writer.rewind();
        writer.writeByte(kind);
        writer.writeByte(option);
        writer.writeInt(townId);
        return connection.send(562, writer.toByteArray());
    }

    /** City war list popup: applies to join the gang that holds the town (request 104). */
    public final boolean joinGang(int townId) {
        setMode(MODE_WAITING);
        writer.rewind();
        writer.writeInt(townId);
        return connection.send(104, writer.toByteArray());
    }

    // ---- Entering the world and moving. The tree has none of these packets; the ids and
    // layouts are chosen here, next to the role requests (16-22). Positions on the wire are in
    // server units, 4/3 of a map pixel (Unit.setTilePos converts them). ----

    /**
     * Enter the world with the chosen role. Request: int roleId. Reply: byte result (1 entered,
     * else the role cannot enter), then i16 scene id (ResourceStore type 2, /scn/<id>.scn), i16 x,
     * i16 y, byte direction, i16 the hero's body sprite set and str its name (the role list's
     * name is stale after a rename, reply 303 carries none).
     */
    public static final int CMD_ENTER_WORLD = 24;
    /**
     * Move report, sent whenever units were queued with enqueue (no reply): byte n, then per unit
     * int unitId, byte type, i16 x, i16 y, byte direction, byte state (0 standing, 1 walking).
     */
    public static final int CMD_MOVE = 26;
    /**
     * Units around the hero, sent by the server after the enter reply: byte n, then per unit
     * byte type, int id, i16 x, i16 y and by type: 2 (an NPC, MissionNpc) and 8 (the hero's pet,
     * ItemListScreen) str name, i16 sprite set, byte direction, and for an NPC its mission record
     * (MissionNpc.readMission: trigger kind 1 for an NPC that talks, else a monster); 9 (a map
     * unit, MissionScreen) its state record (MissionScreen.readState). A unit already on the map
     * is updated and moved.
     */
    public static final int CMD_UNITS = 28;
    /**
     * Change of map through an exit (openMap). Request: i16 map id. Reply: the layout of reply 24
     * (the new scene and the hero's place on it), then the units of the new map (28).
     */
    public static final int CMD_MAP = 30;

    /** Reply 24 or 30: leaves the scene shown, loads the new one, places the hero on it and shows it. */
    private void enterWorld() {
        setMode(MODE_NORMAL);
        if (reader.readByte() != 1) {
            showScreen((short) -11);
            return;
        }
        if (world != null) {
            ResourceStore.releaseHandle(world);
        }
        world = (WidgetHost) ResourceStore.acquire((byte) 2, String.valueOf(reader.readShort()), false);
        world.labels = this;
        world.player = hero;
        hero.owner = world;
        // The role screen marked the hero focused to load its parts; it joins the view on its
        // first frame on the map.
        hero.focused = false;
        hero.isActive = true;
        int x = reader.readShort();
        int y = reader.readShort();
        byte direction = reader.readByte();
        hero.setSpriteId(reader.readShort());
        hero.codeName = reader.readString();
        hero.setTilePos(x, y, true);
        hero.setAction((byte) 0, direction);
        world.widgets.addElement(hero);
        pendingCount = 0;
    }

    /** Packet 28: adds or updates the units it lists. */
    private void readUnits() {
        byte count = reader.readByte();
        for (int i = 0; i < count; i++) {
            byte type = reader.readByte();
            int id = reader.readInt();
            int x = reader.readShort();
            int y = reader.readShort();
            Unit unit = world.getEntity(id, type);
            if (unit == null) {
                // Pool kinds of ResourceStore.obtainRecycled: 2 MissionNpc, 14 MissionScreen, 15 ItemListScreen.
                unit = (Unit) ResourceStore.obtainRecycled(type == 2 ? (byte) 2 : type == 9 ? (byte) 14 : (byte) 15);
                unit.owner = world;
                unit.unitId = id;
                if (unit instanceof Creature) {
                    ((Creature) unit).allocateSlots(0);
                }
                world.widgets.addElement(unit);
            }
            // A monster that was killed and blinked out comes back.
            unit.enabled = true;
            if (type == 9) {
                ((MissionScreen) unit).readState(reader);
            } else {
                unit.codeName = reader.readString();
                unit.setSpriteId(reader.readShort());
                unit.setAction((byte) 0, reader.readByte());
            }
            if (type == 2) {
                ((MissionNpc) unit).readMission(reader);
            } else if (type == 8) {
                hero.watchedId = id;
            }
            unit.setTilePos(x, y, true);
        }
    }

    /** Sends the positions queued since the last frame (request 26). */
    private void sendMoves() {
        int count = pendingMoves.size();
        if (count == 0) {
            return;
        }
        writer.rewind();
        writer.writeByte((byte) count);
        for (int i = 0; i < count; i++) {
            Unit unit = (Unit) pendingMoves.elementAt(i);
            writer.writeInt(unit.unitId);
            writer.writeByte(unit.type);
            writer.writeShort((short) LayoutConstants.fourThirdsOf(unit.cursorY));
            writer.writeShort((short) LayoutConstants.fourThirdsOf(unit.cellSize));
            writer.writeByte(unit.direction);
            writer.writeByte(unit.state3);
        }
        pendingMoves.removeAllElements();
        connection.send(CMD_MOVE, writer.toByteArray());
    }

    // ---- Server dialogs: DialogController's question dialogs, OptionDialog, ChoiceList,
    // SoftKeyMenu, MenuScreen2, OptionsForm and the SpriteAnimator2 menu in mode 3. The tree has
    // none of the packets that open them; the ids (589-596) and layouts are chosen here. The
    // answers of the last six go out on the request id their packet names. ----

    /**
     * Talk to an NPC: the fire key on the map while the hero is within an NPC's ±60 px range
     * (MissionNpc.inRange). Request: int npc id. The server answers with one of the dialogs below.
     */
    public static final int CMD_TALK = 589;
    /**
     * A question dialog of DialogController: int dialog id, str text, int posX2, int posY2, byte
     * selectable, byte style, str the player it is about (the invitation, 194, names him), then
     * what some dialogs act on: 38 and 81 int page base, int page index; 40 byte row, byte n,
     * n × int slot; 48 byte row, byte n, n × {byte kind, str player} (the waiting requests); 72
     * the item (createItem without details); 200 int form mode; 213 int current entry; 230 and
     * 233 byte entry, byte n, n × int entry id; 430 int route; 446 int target; 452 int filter;
     * 491 int category; 634 int reply target.
     */
    public static final int CMD_DIALOG = 590;
    /** OptionDialog, layout at OptionDialog.read. */
    public static final int CMD_OPTIONS = 591;
    /** ChoiceList, layout at ChoiceList.read. */
    public static final int CMD_CHOICES = 592;
    /** SoftKeyMenu, layout at SoftKeyMenu.read. */
    public static final int CMD_CONFIRM = 593;
    /** MenuScreen2, layout at MenuScreen2.read. */
    public static final int CMD_TABLE = 594;
    /** OptionsForm: str form title, then the layout OptionsForm.loadLayout reads. */
    public static final int CMD_FORM = 595;
    /** SpriteAnimator2 menu in mode 3, layout at SpriteAnimator2.read. */
    public static final int CMD_MENU = 596;

    /**
     * The OptionDialog, ChoiceList, SoftKeyMenu or SpriteAnimator2 menu shown while menuVisible is
     * set; it takes the keys until a flag bit of its answer clears menuVisible. A table menu is
     * tableMenu instead.
     */
    public Object serverDialog;

    /** A blank soft key label of a server dialog stands for no such key. */
    static String labelOrNull(String label) {
        return TextUtil.isBlank(label) ? null : label;
    }

    /** byte n, n × int. */
    static int[] readInts(PacketBuffer in) {
        int[] values = new int[in.readByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** byte n, n × byte: the bytes a server dialog sends back at the end of its answer. */
    static byte[] readArgs(PacketBuffer in) {
        byte[] args = new byte[in.readByte()];
        for (int i = 0; i < args.length; i++) {
            args[i] = in.readByte();
        }
        return args;
    }

    /**
     * Fire key on the map: talks to the NPC whose range the hero is in (request 589); that NPC
     * becomes the world's target.
     */
    private boolean talkToNpc() {
        for (int i = world.widgets.size() - 1; i >= 0; i--) {
            Object w = world.widgets.elementAt(i);
            if (w instanceof MissionNpc && ((MissionNpc) w).inRange()) {
                world.targetId = ((MissionNpc) w).unitId;
                world.targetType = ((MissionNpc) w).type;
                writer.rewind();
                writer.writeInt(((MissionNpc) w).unitId);
                return connection.send(CMD_TALK, writer.toByteArray());
            }
        }
        return false;
    }

    /** Packets 590-596: opens the dialog they describe. */
    private void openServerDialog(int command) {
        // A dialog that waited for this reply (flag bits 0 and 1) gives way to it.
        setMode(MODE_NORMAL);
        switch (command) {
            case CMD_DIALOG: {
                int id = reader.readInt();
                MenuItem dialog = new MenuItem(dialogController, reader.readString(), id, (short) -1);
                dialog.posX2 = reader.readInt();
                dialog.posY2 = reader.readInt();
                dialog.selectable = reader.readByte();
                dialog.style = reader.readByte();
                playerName = reader.readString();
                // The join (192) and trade (490) dialogs answer with the group and the partner
                // kept here rather than with posX2.
                groupId = dialog.posX2;
                tradeTarget = dialog.posX2;
                switch (id) {
                    case 38:
                    case 81:
                        pageBase = reader.readInt();
                        pageIndex = reader.readInt();
                        break;
                    case 40:
                        screen.selectedIndex = reader.readByte();
                        slotOrder = readInts(reader);
                        break;
                    case 48:
                        screen.selectedIndex = reader.readByte();
                        inventory.removeAllElements();
                        for (int i = reader.readByte(); i > 0; i--) {
                            ItemInfo2 request = new ItemInfo2();
                            request.kind = reader.readByte();
                            request.name = reader.readString();
                            inventory.addElement(request);
                        }
                        break;
                    case 72:
                        selectedItem = createItem(false);
                        break;
                    case 200:
                        formMode = reader.readInt();
                        break;
                    case 213:
                        // The list waits to be sent; with nothing checked the current entry goes.
                        screen.currentId = reader.readInt();
                        screen.done = true;
                        break;
                    case 230:
                    case 233:
                        screen.pendingIndex = reader.readByte();
                        ids = readInts(reader);
                        break;
                    case 430:
                        lastSelection = reader.readInt();
                        break;
                    case 446:
                        pendingTarget = reader.readInt();
                        break;
                    case 452:
                        filterValue = reader.readInt();
                        break;
                    case 491:
                        category = reader.readInt();
                        break;
                    case 634:
                        replyTarget = reader.readInt();
                        break;
                    default:
                        break;
                }
                screen.addDialog(dialog);
                return;
            }
            case CMD_FORM:
                javax.microedition.lcdui.Display.getDisplay(GameMIDlet.getInstance()).setCurrent(new OptionsForm(reader.readString(), reader, this));
                return;
            case CMD_TABLE:
                serverDialog = null;
                MenuScreen2.read(reader, this).show();
                return;
            case CMD_OPTIONS:
                serverDialog = OptionDialog.read(reader, this);
                break;
            case CMD_CHOICES:
                serverDialog = ChoiceList.read(reader, this);
                break;
            case CMD_CONFIRM:
                serverDialog = SoftKeyMenu.read(reader, this);
                break;
            default:
                subMenu = SpriteAnimator2.read(reader, screen);
                serverDialog = subMenu;
                break;
        }
        tableMenu = null;
        menuVisible = true;
    }

    private void keyServerDialog(int keyCode) {
        if (serverDialog instanceof OptionDialog) {
            ((OptionDialog) serverDialog).onKey(keyCode);
        } else if (serverDialog instanceof ChoiceList) {
            ((ChoiceList) serverDialog).handleKey(keyCode);
        } else if (serverDialog instanceof SoftKeyMenu) {
            ((SoftKeyMenu) serverDialog).handleKey(keyCode);
        } else {
            ((SpriteAnimator2) serverDialog).step(keyCode);
            // The title, channel and system menus (modes 0 to 2) clear their items when they go
            // back to the main menu.
            if (subMenu.mode != 3 && subMenu.names == null) {
                menuVisible = false;
            }
        }
    }

    private void paintServerDialog(Graphics g) {
        if (serverDialog instanceof OptionDialog) {
            ((OptionDialog) serverDialog).paint(g);
        } else if (serverDialog instanceof ChoiceList) {
            ((ChoiceList) serverDialog).paint(g);
        } else if (serverDialog instanceof SoftKeyMenu) {
            ((SoftKeyMenu) serverDialog).paint(g);
        } else {
            ((SpriteAnimator2) serverDialog).paint(g);
        }
    }

    // ---- Event notices ('*' key, ChatPanel2) and chat (ChatLog, KeypadInput). The tree has none
    // of the packets that bring notices; the ids are chosen next to the notice requests 497 and
    // 498. ----

    /**
     * A server notice joins the '*' queue (ChatPanel2.readMessage): int id, int icon id, int
     * action type (1 acknowledge with 497, 2 and 4 act with 498, 2 waiting for the reply, 3 run
     * the action that follows), byte flags (bit 0 a confirm button, bit 1 confirm and back, bit 2
     * open at once), str caption, str text, i16 lifetime in frames (-1 none), then for action
     * type 3 the action (ChatPanel2.readActionParams: int kind and its fields).
     */
    public static final int CMD_NOTICE = 496;
    /** Sent by the server, 497 takes a notice off the queue: int id. */
    public static final int CMD_NOTICE_DONE = 497;
    /**
     * Reply to 498 (ChatPanel2.openTextDialog): str text, int action type; for type 3 the action
     * follows and runs, at once with a blank text, else when the text's dialog is confirmed.
     */
    public static final int CMD_NOTICE_ACT = 498;

    /** The in-canvas text input of openChannel. */
    public KeypadInput keypadInput = new KeypadInput(this);

    // ---- The main menu (state 11) and the feature pages opened from it. openFeature runs the
    // menu's entries (MainMenu's ids): each sends its opening request (the reply then opens the
    // page) or switches to the page at once. A feature page is a state of the canvas
    // (screen.switchState(id, true); BaseScreen2.openScreen and BaseScreen.setLevel do the same),
    // with the page id the screen has (BaseScreen2 pages 136, 140, 160-166, 170-175) or one of
    // 180-192. Each frame paintPage paints it and pageKey hands it the key; a page covers the
    // whole screen, and the guide's text, server dialogs and question dialogs are drawn over it
    // and take their keys first. The screens' back keys return to the menu (switchState(11),
    // BaseScreen2.goToDefault, CheckListMenu's state before it, 99, or RechargeScreen's 3), on
    // the entry that opened the page. ----

    /** The in-game main menu, painted and keyed on state 11. */
    public MainMenu mainMenu = new MainMenu(this);

    /** Paints the main menu or the feature page of the current state; false when the state has none. */
    private boolean paintPage(Graphics g) {
        switch (screen.screenId) {
            case 11:
                mainMenu.paint(g);
                return true;
            case BagScreen.PAGE_BAG:
            case BagScreen.PAGE_EQUIPMENT:
                bags().paint(g);
                return true;
            case MailBox.PAGE:
                mailBox().paint(g);
                return true;
            case SettingsScreen.PAGE:
                settingsScreen.paint(g);
                return true;
            case 180:
                paintMissions(g);
                return true;
            case 185:
                paintPets(g);
                return true;
            case PAGE_PET_DEPOT:
                petScreen.paintDepot(g);
                return true;
            case 136:
            case 140:
                craftScreen.paintScreen(g, (short) screen.screenId);
                return true;
            case 170:
                craftScreen2.paint(g);
                return true;
            case 171:
                deviceSelectScreen.paint(g);
                return true;
            case 175:
                paintQi(g);
                return true;
            case 186:
                if (!screen.paintOverlay(g)) {
                    pendingScreen.paint(g);
                }
                return true;
            case 187:
                if (!screen.paintOverlay(g)) {
                    mentalArts.paint(g);
                }
                return true;
            case 18:
                featureMenu.paint(g);
                return true;
            case 75: case 112: case 160: case 161: case 162: case 163: case 164: case 165: case 166:
            case 188: case 189:
                paintSocialPage(g);
                return true;
            case 172:
                goalListScreen.paint(g);
                return true;
            case 173:
                awardScreen.paint(g);
                return true;
            case 174:
                rankingScreen.paint(g);
                return true;
            case 190:
                treasureHouse.paint(g);
                return true;
            case 191:
                recharge.paint(g);
                return true;
            default:
                return false;
        }
    }

    /** Hands this frame's key to the main menu or the feature page of the current state. */
    private boolean pageKey(int keyCode) {
        switch (screen.screenId) {
            case 11:
                mainMenu.handleKey(keyCode);
                return true;
            case BagScreen.PAGE_BAG:
            case BagScreen.PAGE_EQUIPMENT:
                bags().handleKey(keyCode);
                return true;
            case MailBox.PAGE:
                mailBox().handleKey(keyCode);
                return true;
            case SettingsScreen.PAGE:
                settingsScreen.handleKey(keyCode);
                return true;
            case 180:
                keyMissions(keyCode);
                return true;
            case 185:
                petKey(keyCode);
                return true;
            case PAGE_PET_DEPOT:
                petScreen.handleDepotKey(keyCode);
                if (screen.screenId != PAGE_PET_DEPOT) {
                    // Back from the depot: the pets carried may have changed.
                    refreshList();
                }
                return true;
            case 136:
            case 140:
                if (!screen.handlePopupInput() && !isBusy()) {
                    craftScreen.handleInput(keyCode, (short) screen.screenId);
                }
                // The learn list goes back to the NPC menu (18), which is the main menu here.
                if (screen.screenId == 18) {
                    screen.switchState((short) 11, true);
                }
                return true;
            case 170:
                craftScreen2.handleKey(keyCode);
                return true;
            case 171:
                deviceSelectScreen.handleKey(keyCode);
                return true;
            case 175:
                if (!screen.handlePopupInput() && !isBusy()) {
                    keyQi(keyCode);
                }
                return true;
            case 186:
                if (!screen.handlePopupInput() && !isBusy()) {
                    pendingScreen.onKey(keyCode);
                }
                return true;
            case 187:
                if (!screen.handlePopupInput() && !isBusy()) {
                    mentalArts.handleKey(keyCode);
                }
                return true;
            case 18:
                featureMenu.handleKey(keyCode);
                return true;
            case 75: case 112: case 160: case 161: case 162: case 163: case 164: case 165: case 166:
            case 188: case 189:
                keySocialPage(keyCode);
                return true;
            case 172:
                if (!screen.handlePopupInput() && !isBusy()) {
                    goalListScreen.handleKey(keyCode);
                }
                return true;
            case 173:
                if (!screen.handlePopupInput() && !isBusy()) {
                    awardScreen.handleKey(keyCode);
                }
                return true;
            case 174:
                rankingScreen.handleKey(keyCode);
                return true;
            case 190:
                if (!screen.handlePopupInput() && !isBusy()) {
                    treasureHouse.handleKey(keyCode);
                }
                return true;
            case 191:
                keyRecharge(keyCode);
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens a feature chosen in the main menu (MainMenu's ids), one case per entry.
     */
    public final void openFeature(int feature) {
        switch (feature) {
            case MainMenu.MISSIONS:
                // Missions: the page (180) of the mission list (tasks), on the tab and mission it
                // showed last.
                openTab(missionId, (byte) -2);
                break;
            case MainMenu.BAG:
                // Bag: the hero's items (bag, bagSlots); its item grids are the
                // AttachmentSlot widgets 2 and 6 of screen.menu (the guide selects in them). Page 181.
                bags().open(BagScreen.PAGE_BAG);
                break;
            case MainMenu.EQUIPMENT:
                // Equipment: hero.equipSlots, getEquip. Page 182.
                bags().open(BagScreen.PAGE_EQUIPMENT);
                break;
            case MainMenu.MAIL:
                // Mailbox: CheckListMenu; its back key switches to 99. Page 183.
                mailBox().open();
                break;
            case MainMenu.SETTINGS:
                // Settings: the on/off tabs of GameResources (slotEnabledTable). Page 184.
                settingsScreen.open();
                break;
            case MainMenu.PETS:
                // Pets: the list's reply (396) shows page 185; the depot is page 192.
                if (petScreen == null) {
                    petScreen = new PetScreen(screen, this);
                }
                refreshList();
                break;
            case MainMenu.CRAFTING:
                // Life skills and crafting: the learnt skills (588) open page 140; without any,
                // the learn list (459) opens page 136 instead (readCraftReply).
                if (craftScreen == null) {
                    craftScreen = new CraftScreen(this);
                }
                craftScreen.sendRefresh();
                break;
            case MainMenu.SYNTHESIS:
                // Synthesis: the material list (607) opens page 170.
                craftScreen2.handleState((short) 2);
                break;
            case MainMenu.GEM_INLAY:
                // Gem inlay: page 171 lists the equipment; the chosen one's sockets come with 605.
                deviceSelectScreen.handleEvent((short) 1);
                deviceSelectScreen.releasePanels();
                break;
            case MainMenu.QI:
                // Qi: page 175 first offers the refining options (636), the qi sea and the
                // collection (paintQi, keyQi).
                qiViews = new PopupMenu(QI_VIEWS);
                screen.switchState((short) 175, true);
                break;
            case MainMenu.MERIDIANS:
                // Meridians, "Qui kinh": SkillWheelScreen(screen), pendingScreen; its
                // opening reply goes to onEnter; requests 364-367. Page 186.
                pendingScreen = new SkillWheelScreen(screen);
                openSkillScreen(CMD_MERIDIANS);
                break;
            case MainMenu.MENTAL_ARTS:
                // Mental arts, "Võ tim": MenuScreen(screen, this); 406-408. Page 187.
                mentalArts = new MenuScreen(screen, this);
                openSkillScreen(CMD_MENTAL_ARTS);
                break;
            case MainMenu.FAMILY:
                // Family: the family's commands (state 18), run by runFeatureCommand;
                // the member list is page 112, the other views page 188 (familyView).
                openFeatureMenu(feature, new String[] {"Thành viên gia đình", "Gia đình mới", "Gia đình xây dựng",
                        "Gia đình đóng góp"}, new short[] {373, 370, 385, 384});
                break;
            case MainMenu.GANG:
                // Gang: the gang's commands (state 18); the lists are page 75, the create
                // and build views page 189 (gangView).
                openFeatureMenu(feature, new String[] {"Gang danh sách thành viên", "New băng đảng", "Gang xây dựng"},
                        new short[] {537, 96, 107});
                break;
            case MainMenu.GANG_WAR:
                // Gang war: clanWarScreen.handleCommand(112-116); 564-566 open pages
                // 164-166.
                openFeatureMenu(feature, new String[] {"Ghi danh", "Gang Wars Lịch", "Danh sách chiến tranh",
                        "Lịch sử truy vấn", "Vào chiến trường"}, new short[] {112, 113, 114, 115, 116});
                break;
            case MainMenu.CITY_WAR:
                // City war: TownListScreen.onMenuAction(105-111); 550, 552, 557 open
                // pages 160-162.
                if (townListScreen == null) {
                    townListScreen = new TownListScreen(this);
                }
                openFeatureMenu(feature, new String[] {"Chương trình nghị sự", "Danh mục Town trận chiến",
                        "Vào chiến trường", "Luật thành chiến", "Tình hình thành chiến", "Battlefield cài đặt",
                        "Nhận thưởng"}, new short[] {105, 106, 107, 108, 109, 110, 111});
                break;
            case MainMenu.ARENA_BETS:
                // Arena bets: RankingScreen; 597 opens page 174, 617 bets.
                makeActivityScreens();
                requestBetList();
                break;
            case MainMenu.AWARD:
                // Award: AwardScreen.requestAward (610) opens page 173.
                makeActivityScreens();
                awardScreen.requestAward();
                break;
            case MainMenu.GOALS:
                // Seven-day goals: GoalListScreen.requestTabData (612) opens page 172.
                makeActivityScreens();
                goalListScreen.requestTabData((byte) 0);
                break;
            case MainMenu.TREASURE:
                // Treasure house: TreasureHouse; 633 with action 0 opens it. Page 190.
                makeActivityScreens();
                requestTreasureInfo();
                break;
            case MainMenu.RECHARGE:
                // Recharge: ScreenManager.getInstance() and its RechargeScreen; the
                // server's recharge menu (CMD_RECHARGE) leads to page 191.
                openRecharge();
                break;
            case MainMenu.TITLES:
            case MainMenu.CHANNELS:
            case MainMenu.COMMANDS:
                // The title, chat channel and system menus (SpriteAnimator2 modes 0 to 2), whose
                // entries the server sends (CMD_SUB_MENU); they show over the main menu.
                requestSubMenu(feature - MainMenu.TITLES);
                break;
            default:
                break;
        }
    }

    /**
     * Bookkeeping of GameScreen2.switchState: the main menu entered from the world starts at its
     * top level, and a loaded guide may start the group of the new state (GuideManager.onEvent;
     * its event ids are states: 0, 7, 40, 117, 122, 126, 127, 133).
     */
    public final void stateChanged(int from, int to) {
        if (to == 11 && from == 10) {
            mainMenu.reset();
        }
        if (guide != null) {
            guide.onEvent((short) to);
        }
        enterSocialPage(to);
    }

    // ---- New-player guide: GuideManager, loaded from packet 513. ----

    /**
     * Guide data, sent by the server after the enter reply (24) to a role that has a guide to
     * play (id chosen here, next to the guide's request 512): int guideProgress, then GuideManager.load's record: int flags
     * (bit n: group n is done), and below 0x3FFFF also int npc id, int target A, int target B,
     * byte n, n × str answers.
     */
    public static final int CMD_GUIDE = 513;

    /** The guide, from its packet (513) on; null for a role without one. */
    public GuideManager guide;

    private void loadGuide() {
        guideProgress = reader.readInt();
        if (guide == null) {
            guide = new GuideManager(this);
        }
        guide.load(reader);
    }

    // ---- Bag and equipment (BagScreen), item view, mailbox (MailBox), settings (SettingsScreen)
    // and resource download (ResourceRequests). The tree has none of these packets; the ids
    // (680-689) and layouts are chosen here. ----

    /** The bag (BagScreen.readBag); the server also sends it after the enter reply (24). */
    public static final int CMD_BAG = 680;
    /** Use an item: byte kind, byte place. Reply: str message, then the bag (680). */
    public static final int CMD_USE_ITEM = 681;
    /** Split a stack: byte kind, byte place, byte amount. Reply like 681. */
    public static final int CMD_SPLIT_ITEM = 682;
    /** Put on the equipment at a place of the bag: byte place. Reply like 681. */
    public static final int CMD_WEAR = 683;
    /** Take off the equipment of a slot: byte slot. Reply like 681. */
    public static final int CMD_TAKE_OFF = 684;
    /**
     * Item view (requestItemView). Reply, the layout GasScreen.onConfirm reads: str quality line,
     * byte n, n × {byte 1 for the plain colour, str label, str value}.
     */
    public static final int CMD_ITEM_VIEW = 685;
    /** The mail list (MailBox.readList); request empty. */
    public static final int CMD_MAIL_LIST = 686;
    /** Read a mail (MailBox.readMail). */
    public static final int CMD_MAIL_READ = 687;
    /** Favour, mark or delete mails; the list comes back (686). */
    public static final int CMD_MAIL_ACT = 688;

    public BagScreen bagScreen;
    public MailBox mailBox;
    public SettingsScreen settingsScreen = new SettingsScreen(this);
    /** Asks the server for the packed resources the JAR and RMS lack (ResourceStore.listener). */
    public ResourceRequests downloads = new ResourceRequests(this);

    private BagScreen bags() {
        if (bagScreen == null) {
            bagScreen = new BagScreen(this);
        }
        return bagScreen;
    }

    private MailBox mailBox() {
        if (mailBox == null) {
            mailBox = new MailBox(this);
        }
        return mailBox;
    }

    /**
     * Reply 685: on the qi page (175) GasScreen.onConfirm shows it; elsewhere the detail popup
     * shows the item the screen named (detailName, detailIcon, detailColor) with the reply's lines.
     */
    private void showItemView() {
        if (screen.screenId == 175) {
            gasScreen.onConfirm();
            return;
        }
        setMode(MODE_NORMAL);
        infoLines.removeAllElements();
        infoColors.removeAllElements();
        addLine(detailName, GameTables.colors[detailColor]);
        addLine(reader.readString(), GameResources.colorPalette[0]);
        byte count = reader.readByte();
        for (byte i = 0; i < count; i++) {
            int color = reader.readByte() == 1 ? GameResources.colorPalette[5] : GameResources.colorPalette[1];
            addLine(reader.readString() + ": " + reader.readString(), color);
        }
        infoLineCount = (byte) (infoLines.size() - 1);
        GameScreen2.focusIndex = 0;
        selectedTarget = detailIcon;
        GameUtil.storeIcon(iconCache, detailIcon);
        screen.isBusy = true;
    }

    // ---- Pets (PetScreen): the pet list on page 185, the pet's skill views over it and
    // the pet depot on page 192. The tree has the requests 395, 398, 413-416, 447-449 and 483 and
    // the readers of their replies; the ids below are chosen here, next to them. The tree's requests are answered on
    // their own ids: 395 onPetDetail (byte 1, then readPetDetail's fields; else byte 0), 413
    // onSkillCommit, 414 onMosaicResult, 415 onMosaicReorder, 416 onItemUsed, 447 readSkillSetup,
    // 448 onDepotMove, 449 onDepotExpand, 483 readSkillInfo; 398 (open a place in the pen) and
    // the release, request 397 with int pet id, both onPetReleased: byte result; 1: byte open
    // places, int gold (the selected place is emptied); 0 (398 only): str question, whose
    // confirmation sends 398 with action 1; else str why. On the list, '#' opens the depot. ----

    /** Pet list: empty. Reply: int gold, byte open places, then PetScreen.readPetList's places. */
    public static final int CMD_PET_LIST = 396;
    /** Play or rest: int pet. Reply: byte result; 1: int the pet out now (-1 none); else str why. */
    public static final int CMD_PET_PLAY = 399;
    /** Rename: int pet, str name. Reply: byte result; 1: int pet, str name; else str why. */
    public static final int CMD_PET_RENAME = 400;
    /** Reincarnation: int pet. Reply: byte result; 1: PetScreen.readPetUpdate's fields; then str message. */
    public static final int CMD_PET_REBIRTH = 401;
    /** Keep the rolled attributes: int pet, int cost. Reply: byte result, str message. */
    public static final int CMD_PET_KEEP = 402;
    /**
     * Sent instead of the feeding reply (416) when the item fed rolled new attributes: int pet,
     * int cost, str what was used, str the growth change, then for each of PetScreen's nine
     * attribute rows str before and str after. PetScreen state 8 offers to keep them.
     */
    public static final int CMD_PET_ROLL = 403;
    /** Skill list: int pet. Reply: buildSkillPanel's layout. */
    public static final int CMD_PET_SKILLS = 411;
    /** Selects the pet the skill views act on: int pet. No reply. */
    public static final int CMD_PET_SELECT = 412;
    /** Opens the pet depot: empty. Reply: PetScreen.readDepot's layout. */
    public static final int CMD_PET_DEPOT = 450;
    /**
     * Items put into the bag or taken from it, sent by the server before the reply that used them
     * (feeding and skill books use them up): byte n, then per item byte bag index and the item
     * record (createItem with details); a stack count of 0 empties that place. The same packet as
     * the crafting screens', with the same reader.
     */
    public static final int CMD_BAG_ITEMS = 458;

    /** The pet depot's page (paintDepot, handleDepotKey); its back key returns to page 185. */
    public static final short PAGE_PET_DEPOT = 192;
    /** The skill views the pet menu's "Kỹ năng" offers, by the titles of their PetScreen states 2, 3 and 5. */
    static final String[] PET_SKILL_VIEWS = {"Pet kỹ năng", "Cài đặt Pet chiến đấu", "Kỹ năng khảm"};

    /** The pet screen, from the first opening of the pets on. */
    public PetScreen petScreen;
    /** The popup of the skill views (selectPetById) while it is open. */
    public PopupMenu petSkillMenu;

    private void sendPetRequest(int command, int petId) {
        pendingTarget = petId;
        setMode(MODE_WAITING);
        sendInt(command, petId);
    }

    /** The name typed for the pet in pendingTarget (openChannel 21). */
    private void renamePet(String name) {
        setMode(MODE_WAITING);
        writer.rewind();
        writer.writeInt(pendingTarget);
        writer.writeString(name);
        connection.send(CMD_PET_RENAME, writer.toByteArray());
    }

    private void paintPets(Graphics g) {
        petScreen.paint(g);
        if (petSkillMenu != null) {
            petSkillMenu.paint(g);
        } else if (petScreen.state == 0 && !screen.isBusy && petScreen.selectedIndex < petScreen.petCount) {
            // Between the soft keys of a pet's row (the row that opens a place has longer ones).
            UiPainter.drawFooterText("'#' Pet Kho", g);
        }
    }

    /** Keys of page 185: the skill views' popup while it is open, '#' on the list opens the depot. */
    private void petKey(int keyCode) {
        if (petSkillMenu != null) {
            petSkillMenu.handleKey(keyCode);
            int view = petSkillMenu.getResult();
            if (view == -2) {
                petSkillMenu = null;
            } else if (view >= 0) {
                petSkillMenu = null;
                openPetSkillView(view);
            }
        } else if (keyCode == 35 && petScreen.state == 0 && !screen.isBusy) {
            setMode(MODE_WAITING);
            sendEmpty(CMD_PET_DEPOT);
        } else {
            petScreen.handleKey(keyCode);
        }
    }

    /**
     * 0 the skill list (411), 1 the battle settings (447), 2 the skill mosaic (414 action 0), which
     * shows the bag's skill books (categories 36 learn, 37 reset; the rest checked) under its grid.
     */
    private void openPetSkillView(int view) {
        if (view == 0) {
            sendPetRequest(CMD_PET_SKILLS, pendingTarget);
        } else if (view == 1) {
            petScreen.requestSkillSetup();
        } else {
            WidgetContainer container = new WidgetContainer();
            container.loadFromResource("data/ui/SinglePack.bin");
            screen.menu = container;
            AttachmentSlot slot = screen.getSlot(0);
            slot.renderer = screen;
            ItemDef[] items = bag.devices;
            slot.setItems(items);
            for (byte i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].category != 36 && items[i].category != 37) {
                    slot.setChecked(i, true);
                }
            }
            screen.updateItemView((byte) 4);
            petScreen.sendMosaicRequest((byte) 0, (byte) 0);
        }
    }

    private void petPacket(int command) {
        if (petScreen == null) {
            return;
        }
        switch (command) {
            case 395:
                petScreen.onPetDetail(reader);
                break;
            case CMD_PET_LIST:
                readPets();
                break;
            case 397:
            case 398:
                petScreen.onPetReleased();
                break;
            case CMD_PET_PLAY:
                onPetPlay();
                break;
            case CMD_PET_RENAME:
                onPetRenamed();
                break;
            case CMD_PET_REBIRTH:
                setMode(MODE_NORMAL);
                if (reader.readByte() == 1) {
                    petScreen.readPetUpdate(reader);
                }
                screen.showStatus(reader.readString());
                break;
            case CMD_PET_KEEP:
                setMode(MODE_NORMAL);
                reader.readByte();
                screen.showStatus(reader.readString());
                break;
            case CMD_PET_ROLL:
                readPetRoll();
                break;
            case CMD_PET_SKILLS:
                setMode(MODE_NORMAL);
                petScreen.openSkillPanel();
                break;
            case 413:
                petScreen.onSkillCommit(reader);
                break;
            case 414:
                petScreen.onMosaicResult(reader);
                // The mosaic's icons replaced the cached ones; the bag's books are shown under it.
                screen.updateItemView((byte) 4);
                break;
            case 415:
                petScreen.onMosaicReorder(reader);
                break;
            case 416:
                petScreen.onItemUsed(reader);
                break;
            case 447:
                petScreen.readSkillSetup(reader);
                break;
            case 448:
                petScreen.onDepotMove(reader);
                break;
            case 449:
                petScreen.onDepotExpand(reader);
                break;
            case CMD_PET_DEPOT:
                petScreen.readDepot(reader);
                if (mode == MODE_READY) {
                    setMode(MODE_NORMAL);
                    petScreen.openDepot();
                    screen.switchState(PAGE_PET_DEPOT, true);
                }
                break;
            case 483:
                petScreen.readSkillInfo(reader);
                break;
            default:
                break;
        }
    }

    /** The pet list (396): shown on page 185, or refreshed there. */
    private void readPets() {
        setMode(MODE_NORMAL);
        hero.gold = reader.readInt();
        if (petScreen.petIds == null) {
            petScreen.allocateArrays();
        } else {
            // The sprites of the list shown go back to the cache before the new list takes them.
            for (int i = 0; i < petScreen.petSprites.length; i++) {
                if (petScreen.petSprites[i] != null) {
                    ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, petScreen.petSprites[i].resourceName);
                    petScreen.petSprites[i] = null;
                }
            }
        }
        petScreen.petCount = reader.readByte();
        petScreen.readPetList(reader, petScreen.petCount);
        if (screen.screenId != 185) {
            screen.switchState((short) 185, true);
        }
    }

    /** Play or rest (399): the pet that rested leaves the map; the one that went out comes with 28. */
    private void onPetPlay() {
        setMode(MODE_NORMAL);
        if (reader.readByte() != 1) {
            screen.showStatus(reader.readString());
            return;
        }
        int out = reader.readInt();
        Unit pet = world == null ? null : world.getEntity(hero.watchedId, (byte) 8);
        if (pet != null && hero.watchedId != out) {
            world.removeFromView(pet);
            world.widgets.removeElement(pet);
        }
        hero.watchedId = out;
        petScreen.refreshStats();
    }

    private void onPetRenamed() {
        setMode(MODE_NORMAL);
        if (reader.readByte() != 1) {
            screen.showStatus(reader.readString());
            return;
        }
        int petId = reader.readInt();
        String name = reader.readString();
        for (int i = 0; petScreen.petIds != null && i < petScreen.petIds.length; i++) {
            if (petScreen.petIds[i] == petId) {
                petScreen.petNames[i] = name;
            }
        }
        Unit pet = world == null ? null : world.getEntity(petId, (byte) 8);
        if (pet != null) {
            pet.codeName = name;
        }
    }

    /** New attributes rolled by a fed item (403): PetScreen state 8 shows them beside the old ones. */
    private void readPetRoll() {
        setMode(MODE_NORMAL);
        pendingTarget = reader.readInt();
        petScreen.totalCost = reader.readInt();
        petScreen.costText = reader.readString();
        petScreen.bonusText = reader.readString();
        for (int i = 0; i < petScreen.leftColumn.length; i++) {
            petScreen.leftColumn[i] = reader.readString();
            petScreen.rightColumn[i] = reader.readString();
        }
        petScreen.statCursor = 0;
        petScreen.state = 8;
    }

    // ---- Crafting, synthesis, gem inlay and qi (CraftScreen, CraftScreen2, DeviceSelectScreen,
    // GasScreen; pages 136, 140, 170, 171, 175). Their replies carry the request's id; a reply
    // the screen accepts sets MODE_READY, and the screen's page method then opens or refreshes
    // its view. Items the server adds to or takes from the bag come with CMD_BAG_ITEMS. ----

    /** Life skills and crafting, made when the feature is first opened. */
    public CraftScreen craftScreen;

    /**
     * Request code of the life skill learn list (459) opened from the main menu: all the skills
     * (chosen here; the tree has no caller of CraftScreen.sendSelect).
     */
    public static final short CRAFT_LEARN_LIST = 0;

    /** The views of page 175 (GasScreen states 0, 3 and 1); shown until one is chosen. */
    static final String[] QI_VIEWS = {"Lianqi", "Không khí biển", "Gas thu thập"};
    private static final byte[] QI_STATES = {0, 3, 1};
    public PopupMenu qiViews;

    /** A feature screen accepted its reply (MODE_READY): true once, for its page method. */
    private boolean pageReady() {
        if (mode != MODE_READY) {
            return false;
        }
        setMode(MODE_NORMAL);
        return true;
    }

    private void readCraftReply(int command) {
        craftScreen.handleMessage(command);
        if (pageReady()) {
            craftScreen.navigate(command);
            craftScreen.loadScreen((short) screen.screenId);
        } else if (command == 588 && mode == MODE_NORMAL) {
            // No life skill learnt yet: the list of the skills to learn.
            craftScreen.sendSelect(CRAFT_LEARN_LIST);
        }
    }

    private void readBagItems() {
        int count = reader.readByte();
        for (int i = 0; i < count; i++) {
            byte index = reader.readByte();
            ItemDef item = createItem(true);
            bag.removeItem(item.kind, index);
            if (item.price > 0) {
                bag.addItem(item, index);
            }
        }
    }

    private void paintQi(Graphics g) {
        if (qiViews == null) {
            gasScreen.paint(g);
            return;
        }
        UiPainter.drawHeaderScreen(QI_VIEWS[0], g);
        qiViews.paint(g);
    }

    private void keyQi(int keyCode) {
        if (qiViews == null) {
            gasScreen.handleKey(keyCode);
            return;
        }
        qiViews.handleKey(keyCode);
        byte chosen = qiViews.getResult();
        if (chosen == -2) {
            qiViews = null;
            screen.switchState((short) 11, true);
        } else if (chosen >= 0) {
            qiViews = null;
            gasScreen.setState(QI_STATES[chosen]);
            if (chosen == 0) {
                gasScreen.sendLevel((byte) -1);
            }
        }
    }

    // ---- Meridians, "Qui kinh" (page 186), and mental arts, "Võ tim" (page 187). ----

    /**
     * Opens the meridian screen (pendingScreen). Id chosen here, next to the screen's 364-367; the
     * request is empty and the reply is SkillWheelScreen.onEnter's: byte options (1: two rows of
     * {str, str, str} follow), byte tabs, tabs × {str name, i16 id}, i16 current tab, the tab's
     * tree (ItemTable.readFrom: i16 resource id, str, i16 n, n bytes of a DataFile resource, the
     * nodes' texts), i16 selected node.
     */
    public static final int CMD_MERIDIANS = 362;
    /**
     * Opens the mental arts list (mentalArts). Id chosen here, next to the screen's 406-408; the
     * request is empty and the reply is MenuScreen.parseEntries's list: byte n, n × {int id, str
     * name, byte level, bool circulating, int mastery in tenths of a percent}.
     */
    public static final int CMD_MENTAL_ARTS = 405;

    /** The mental arts screen while it is open; the replies to 405-408 are handed to it. */
    public MenuScreen mentalArts;

    /** Sends the empty opening request of the meridian or mental arts screen; its reply opens the page. */
    private void openSkillScreen(int command) {
        setMode(MODE_WAITING);
        sendEmpty(command);
    }

    /**
     * Replies of the meridian screen (362 opens it, 364 upgrade, 365 tab, 366 node details, 367
     * level up) and of the mental arts screen (405 opens it, 406 details, 407 start and 408 stop
     * circulating: the list again, with the art under the cursor circulating or none).
     */
    private void skillPacket(int command) {
        switch (command) {
            case CMD_MERIDIANS:
                pendingScreen.onEnter();
                screen.switchState((short) 186, true);
                break;
            case 364:
                pendingScreen.handleDetailReply();
                break;
            case 365:
                pendingScreen.onBack();
                break;
            case 366:
                pendingScreen.handleInfoReply();
                break;
            case 367:
                levelUp();
                break;
            case CMD_MENTAL_ARTS:
                setMode(MODE_NORMAL);
                mentalArts.parseEntries(reader, reader.readByte(), (byte) -1);
                screen.switchState((short) 187, true);
                break;
            case 406:
                mentalArts.fillRanking(reader);
                break;
            case 407:
                mentalArts.openRanking(reader);
                break;
            case 408:
                mentalArts.openNoSelection(reader);
                break;
            default:
                break;
        }
    }

    /**
     * Reply to the level up (367, SkillWheelScreen.requestLevelUp, sent when the player confirms
     * the refusal of a meridian tab, dialog 367; layout chosen here): bool done; if done i16 the
     * hero's new level, long cultivation and long cultivation the next level needs ("Trồng
     * trọt"); then a message for the status line.
     */
    private void levelUp() {
        setMode(MODE_NORMAL);
        if (reader.readBoolean()) {
            hero.typeId = reader.readShort();
            hero.level = (byte) hero.typeId;
            hero.lastActionTime = reader.readLong();
            hero.cooldownTime = reader.readLong();
        }
        screen.showStatus(reader.readString());
    }

    // ---- Family, gang, gang war and city war. FamilyScreen, GuildManageScreen,
    // ClanWarScreen and TownListScreen read the replies to their requests (a reply carries its
    // request's id); a handler that set MODE_READY wants its view opened or refreshed next. The
    // ids the tree lacks are chosen next to the features' own:
    // * 376, sent after the enter reply (24): the hero's family, int id (0 for none), str name,
    //   byte rank (ChoiceOptions.rankNames), int contribution. 101 likewise the hero's gang
    //   (GuildManageScreen.onGuildSync).
    // * 372 and 98, sent by the server: a family or gang event (FamilyScreen.readMemberPacket,
    //   GuildManageScreen.onFamilyEvent); an invitation among them is answered on the same id.
    // * 383, sent before each reply to 384 and 386: the family skill tree, in the tree block of
    //   ItemTable.readFrom(PacketBuffer).
    // * 379 (assignSlot), 196 (requestPlayerInfo), 195 (inviteTo) and 57 (applyRole): see there.
    // * 104 and 562, the city war popup's joinGang and declareWar, are answered with str message.

    /** Player details (requestPlayerInfo): int id, str name; reply str text (rich text). */
    public static final int CMD_PLAYER_INFO = 196;
    /**
     * Quick view of a family skill node (assignSlot): i16 skill id, i16 level; reply byte n, n ×
     * {str line, int colour}, shown under the node's title.
     */
    public static final int CMD_SKILL_VIEW = 379;

    /** Commands of the feature opened from the main menu, shown as state 18; null otherwise. */
    public FeatureMenu featureMenu;
    public TownListScreen townListScreen;
    /** View of the family page (188): 0 create, 1 building, 2 contribution, 3 formations. */
    public byte familyView;
    /** View of the gang page (189): 0 create, 1 build. */
    public byte gangView;
    /** The next family skill tree (383) belongs to a view being opened. */
    private boolean treeWanted;

    private void openFeatureMenu(int feature, String[] labels, short[] commands) {
        featureMenu = new FeatureMenu(this, feature, labels, commands);
        screen.switchState((short) 18, true);
    }

    /** A command of the feature menu (state 18). */
    public final void runFeatureCommand(int feature, short command) {
        switch (feature) {
            case MainMenu.FAMILY:
                switch (command) {
                    case 373:
                        familyScreen.selectedIndex = 0;
                        familyScreen.sendDonate(hero.familyId);
                        break;
                    case 370:
                        familyScreen.description = "";
                        openView(188, 0);
                        break;
                    case 385:
                        familyScreen.sendDisband();
                        break;
                    default:
                        treeWanted = true;
                        familyScreen.sendSkillUp();
                        break;
                }
                break;
            case MainMenu.GANG:
                if (command == 537) {
                    guildScreen.selectedIndex = 0;
                    guildScreen.requestMemberList();
                } else if (command == 96) {
                    guildScreen.description = "";
                    guildScreen.targetName = "";
                    openView(189, 0);
                } else {
                    guildScreen.requestBuildInfo();
                }
                break;
            case MainMenu.GANG_WAR:
                clanWarScreen.handleCommand(command);
                break;
            default:
                townListScreen.onMenuAction(command);
                break;
        }
    }

    /** Shows view of page 188 (familyView) or 189 (gangView), unless it is showing already. */
    private void openView(int page, int view) {
        byte current = page == 188 ? familyView : gangView;
        if (screen.screenId == page && current == view) {
            return;
        }
        if (page == 188) {
            familyView = (byte) view;
        } else {
            gangView = (byte) view;
        }
        screen.switchState((short) page, true);
    }

    /** What entering a state of these features loads (stateChanged). */
    private void enterSocialPage(int page) {
        switch (page) {
            case 11:
                featureMenu = null;
                break;
            case 18:
                // The screens of other features go back to 18 too (CraftScreen): the main menu.
                if (featureMenu == null) {
                    screen.switchState((short) 11, true);
                }
                break;
            case 75:
                // Back from the member list of a family of the gang: its family list again (99).
                if (screen.previousScreen == 112) {
                    setMode(MODE_WAITING);
                    writer.rewind();
                    writer.writeByte((byte) guildScreen.selectedIndex);
                    connection.send(99, writer.toByteArray());
                }
                break;
            case 112:
                // The family member list, in its list state. Its table is built when the list
                // arrives (373), here only when the formations' view before dropped it.
                if (screen.menu == null && !familyScreen.isListEmpty()) {
                    familyScreen.enterMatrixScreen();
                }
                familyScreen.state = 0;
                break;
            default:
                break;
        }
    }

    private void paintSocialPage(Graphics g) {
        int page = screen.screenId;
        if (isBusy()) {
            UiPainter.drawLoadingScreen(g);
            return;
        }
        switch (page) {
            case 75:
                guildScreen.paintList(g);
                if (screen.showingDetail) {
                    screen.drawDetail(g);
                }
                break;
            case 112:
                familyScreen.paintMemberList(g);
                break;
            case 164:
            case 165:
            case 166:
                clanWarScreen.paintPage(g, (short) page);
                break;
            case 188:
                if (familyView == 0) {
                    familyScreen.paintNewFamily(g);
                } else if (familyView == 1) {
                    familyScreen.paintMain(g);
                } else if (familyView == 2) {
                    familyScreen.paintContribution(g);
                } else if (!screen.paintOverlay(g)) {
                    familyScreen.paintMatrixMethods(g);
                }
                break;
            case 189:
                if (gangView == 0) {
                    guildScreen.paintCreate(g);
                } else {
                    guildScreen.paintBuild(g);
                }
                break;
            default:
                townListScreen.paintScreen(g, (short) page);
                break;
        }
    }

    /** Keys of the pages of these features; ignored while a request waits for its reply. */
    private void keySocialPage(int keyCode) {
        int page = screen.screenId;
        if (isBusy()) {
            return;
        }
        switch (page) {
            case 75:
                if (screen.showingDetail) {
                    screen.processKey(keyCode);
                } else {
                    guildScreen.keyList(keyCode);
                }
                break;
            case 112:
                familyScreen.handleListKey(keyCode);
                break;
            case 163:
                // Page 163 (reply 556) only shows the reply's message.
                if (keyCode == -7) {
                    townListScreen.goToDefault();
                }
                break;
            case 164:
            case 165:
            case 166:
                clanWarScreen.handleKey(keyCode, (short) page);
                break;
            case 188:
                if (familyView == 0) {
                    familyScreen.handleSoftKey(keyCode);
                } else if (familyView == 1) {
                    familyScreen.handleBuildKey(keyCode);
                } else if (familyView == 2) {
                    familyScreen.handleSkillKey(keyCode);
                } else if (!screen.handlePopupInput()) {
                    familyScreen.handleKey(keyCode);
                }
                break;
            case 189:
                if (gangView == 0) {
                    guildScreen.keyCreate(keyCode);
                } else {
                    guildScreen.keyAcceptPrompt(keyCode);
                }
                break;
            default:
                townListScreen.onNavigateBack(keyCode, (short) page);
                break;
        }
    }

    /** The family's packets (370-389, 432-435). */
    private void familyPacket(int command) {
        FamilyScreen family = familyScreen;
        switch (command) {
            case 372:
                family.readMemberPacket();
                return;
            case 376:
                hero.familyId = reader.readInt();
                hero.familyName = reader.readString();
                hero.familyRank = reader.readByte();
                hero.contribution = reader.readInt();
                return;
            case 383: {
                SkillTree tree = new SkillTree();
                tree.readFrom(reader);
                if (treeWanted) {
                    treeWanted = false;
                    family.setClanRenderer(tree);
                }
                return;
            }
            default:
                break;
        }
        // A reply ends the wait of its request; a handler that sends the next request waits again.
        setMode(MODE_NORMAL);
        switch (command) {
            case 370:
                family.onCreateResult();
                break;
            case 371:
                family.onMailSent();
                break;
            case 373:
                family.readMemberList();
                break;
            case 374:
                family.onDeleteResult();
                break;
            case 375:
                family.onDisbandResult();
                break;
            case 377:
                family.onLeaveResult();
                break;
            case 378:
                family.onMemberUpdated();
                break;
            case CMD_SKILL_VIEW:
                readSkillView();
                break;
            case 380:
                family.onMessageResult();
                break;
            case 381:
                family.readFamilyDetails();
                break;
            case 382:
                family.onInviteResult();
                break;
            case 384:
                family.onContributeResult();
                break;
            case 385:
                family.readFamilyInfo();
                break;
            case 386:
                family.onSkillResult();
                break;
            case 387:
                family.onUpgradeResult();
                break;
            case 388:
                family.onStudyResult();
                break;
            case 389:
                family.onLearnResult();
                break;
            case 432:
                family.readMatrixList();
                break;
            case 433:
                family.onMatrixResult();
                break;
            case 434:
                family.onMatrixSelected();
                break;
            default:
                family.readMatrixSlots();
                break;
        }
        if (mode != MODE_READY) {
            return;
        }
        setMode(MODE_NORMAL);
        switch (command) {
            case 373:
                familyScreen.enterMatrixScreen();
                screen.setStage((short) 112);
                break;
            case 374:
                // The list again, without the member just removed.
                family.sendDonate(family.timer);
                break;
            case 384:
                openView(188, 2);
                break;
            case 385:
                openView(188, 1);
                break;
            case 432:
                // A new table for the formations, not the member list's.
                screen.menu = null;
                family.loadMatrixMethods();
                openView(188, 3);
                break;
            case 433:
            case 434:
                family.loadMatrixMethods();
                break;
            default:
                break;
        }
    }

    /** Reply to assignSlot: the node's title, then the lines of the reply, in the detail popup. */
    private void readSkillView() {
        infoLines.removeAllElements();
        infoColors.removeAllElements();
        addLine(title, GameResources.rarityColors[0]);
        byte count = reader.readByte();
        for (int i = 0; i < count; i++) {
            addLine(reader.readString(), reader.readInt());
        }
        infoLineCount = (byte) (infoLines.size() - 1);
        GameScreen2.focusIndex = 0;
        screen.isBusy = true;
    }

    /** The gang's packets (96-107, 226, 252, 254, 276, 537-543). */
    private void gangPacket(int command) {
        GuildManageScreen gang = guildScreen;
        switch (command) {
            case 98:
                gang.onFamilyEvent();
                return;
            case 101:
                gang.onGuildSync();
                return;
            default:
                break;
        }
        setMode(MODE_NORMAL);
        switch (command) {
            case 96:
                gang.onCreateResult();
                break;
            case 97:
                gang.onInviteSent();
                break;
            case 99:
                gang.onFamilyList();
                break;
            case 102:
                gang.onExpelResult();
                break;
            case 103:
                gang.onDisbandResult();
                break;
            case 104:
                screen.showStatus(reader.readString());
                break;
            case 105:
                gang.onLeaveResult();
                break;
            case 107:
                gang.onGuildUpdate();
                break;
            case 226:
                gang.onUpgradeResult();
                break;
            case 252:
                gang.onGuildInfo();
                break;
            case 254:
                gang.onMessageResult();
                break;
            case 276:
                gang.onPrepareResult();
                break;
            case 537:
                gang.onMemberList();
                break;
            case 540:
                gang.onMerchantList();
                break;
            case 541:
                gang.onMerchantChangeResult();
                break;
            case 542:
                gang.onRemoveResult();
                break;
            default:
                gang.onRunInfo();
                break;
        }
        if (mode != MODE_READY) {
            return;
        }
        setMode(MODE_NORMAL);
        switch (command) {
            case 103:
                // Disbanded: nothing of the gang is left to show.
                if (hero.guildId == 0) {
                    screen.switchState((short) 11, true);
                }
                break;
            case 107:
                // The build view shows the gang's figures above its option.
                gang.rows = new String[][] {{"Gang tên", gang.footer}, {"Gang Đánh giá", gang.columnCount + "Cấp"},
                        {"Gang gia đình", String.valueOf(gang.style)}, {"Gang tài trợ", String.valueOf(gang.itemCountLimit)},
                        {"Bảo trì quỹ", String.valueOf(gang.cursorIndex)}};
                openView(189, 1);
                break;
            case 252:
            case 537:
                if (command == 537) {
                    gang.buildMemberTable();
                }
                if (screen.screenId != 75) {
                    screen.switchState((short) 75, true);
                }
                break;
            default:
                break;
        }
    }

    /** Gang war (563-567) and city war (550-562) packets. */
    private void warPacket(int command) {
        setMode(MODE_NORMAL);
        if (command >= 563) {
            clanWarScreen.onMessage(command);
            if (mode == MODE_READY) {
                setMode(MODE_NORMAL);
                clanWarScreen.onResult(command);
                clanWarScreen.loadPage((short) (command - 400));
            }
        } else if (command == 562) {
            screen.showStatus(reader.readString());
        } else if (townListScreen != null) {
            townListScreen.handleKey(command);
            if (mode == MODE_READY) {
                setMode(MODE_NORMAL);
                townListScreen.captureCreator(command);
                int page = command == 550 ? 160 : command == 552 ? 161 : command == 557 ? 162 : command == 556 ? 163 : 0;
                townListScreen.onNavigateForward((short) page);
            }
        }
    }

    // ---- Arena bets, the timed award, seven-day goals and the treasure house (BaseScreen2
    // screens; made on first use, once the connection exists). A reply is parsed by its screen;
    // when the screen marked it MODE_READY its page method (and the panel setup that goes with
    // it) runs next, otherwise nothing opens. ----

    public RankingScreen rankingScreen;
    public AwardScreen awardScreen;
    public GoalListScreen goalListScreen;
    public TreasureHouse treasureHouse;

    /**
     * Bets on the arena's final eight: request 597 (empty; chosen here, the tree only has the
     * reply) asks for the list; the reply (int n, n × {int id, str name, int bet}) opens page 174.
     * A bet (617) is answered with the new list.
     */
    public static final int CMD_BET_LIST = 597;
    /**
     * Treasure house prices and texts: request 635 (empty; chosen here, the tree only has the
     * reply); TreasureHouse answers the reply with the opening request (633, action 0).
     */
    public static final int CMD_TREASURE_INFO = 635;

    private void makeActivityScreens() {
        if (rankingScreen == null) {
            rankingScreen = new RankingScreen(this);
            awardScreen = new AwardScreen(this);
            goalListScreen = new GoalListScreen(this);
            treasureHouse = new TreasureHouse(this);
        }
    }

    private void requestBetList() {
        setMode(MODE_WAITING);
        sendEmpty(CMD_BET_LIST);
    }

    private void requestTreasureInfo() {
        setMode(MODE_WAITING);
        sendEmpty(CMD_TREASURE_INFO);
    }

    /** The "other" bet amount typed by the player (RankingScreen, openChannel 34), in gold. */
    private void betOther(String text) {
        try {
            rankingScreen.sendBet(rankingScreen.selectedIndex, Integer.parseInt(text.trim()) * 100, hero.unitId);
        } catch (NumberFormatException e) {
            screen.showStatus("Số vàng không hợp lệ");
        }
    }

    private void activityPacket(int command) {
        makeActivityScreens();
        switch (command) {
            case CMD_BET_LIST:
                rankingScreen.readResponse(command);
                if (mode == MODE_READY) {
                    rankingScreen.state = 0;
                    rankingScreen.handleMessage(command);
                    rankingScreen.releasePanels();
                }
                break;
            case 610:
                // A refusal is drawn on the title frame (UiPainter.drawTitleScreen), whose images
                // the role screen released when the world was entered.
                FrameRenderer.getInstance().loadMenuImages();
                GameResources.fontLightImage = GameUtil.loadImage("/fontlight.png");
                awardScreen.readResponse(command);
                awardScreen.handleResponse(command);
                awardScreen.releasePanels();
                break;
            case 611:
                awardScreen.readResponse(command);
                awardScreen.handleResponse(command);
                break;
            case 612:
            case 613:
                goalListScreen.onMessage(command);
                if (mode == MODE_READY) {
                    goalListScreen.handleAction(command);
                    goalListScreen.refresh();
                }
                break;
            default:
                treasureHouse.handleMessage(command);
                if (command == 633 && screen.screenId != 190) {
                    screen.switchState((short) 190, true);
                }
                return;
        }
        setMode(MODE_NORMAL);
    }

    // ---- Recharge: RechargeScreen through ScreenManager, on page 191. Its requests and
    // replies are in the tree (290 exchange query, 289 card, 603/623/629 channel card, 299 mobile
    // channel; RechargeScreen.handleAction); the packets that open it are not: their ids are
    // chosen here, next to those. Whether a payment is made is the server's answer. ----

    /**
     * Asks for the recharge menu (empty body). The server answers with its menu (CMD_MENU); the
     * entry chosen there goes back on the request id the menu names and is answered with
     * CMD_RECHARGE_PAGE.
     */
    public static final int CMD_RECHARGE = 298;
    /**
     * A recharge screen (RechargeScreen.setModeWithText): byte type (1 and 3 the exchange query, 2
     * a channel), str title, then the fields setModeWithText reads for that type.
     */
    public static final int CMD_RECHARGE_PAGE = 297;

    /** The recharge screens (ScreenManager.getInstance()) from the menu entry until page 191 is left. */
    public ScreenManager recharge;

    private void openRecharge() {
        recharge = ScreenManager.getInstance();
        recharge.setDisplay(screen);
        // The manager's stream names are swapped: inputStream builds the requests, outputStream
        // holds the packet being handled.
        recharge.setData(connection, writer, reader);
        sendEmpty(CMD_RECHARGE);
        setMode(MODE_WAITING);
    }

    /** Packet 297: builds the recharge screen of the type and shows page 191 if it has one. */
    private void openRechargePage() {
        setMode(MODE_NORMAL);
        byte type = reader.readByte();
        recharge.setModeWithText(type, reader.readString());
        recharge.setMode(type);
        if (recharge.isOpen()) {
            screen.switchState((short) 191, true);
        }
    }

    /**
     * Key on page 191. When the recharge screen leaves the page, its screens are dropped, with the
     * wait for a reply they would have taken (its mode, ScreenManager.sendCommand); its back key
     * goes to state 3, which is the main menu (11).
     */
    private void keyRecharge(int keyCode) {
        recharge.handleKey(keyCode);
        if (screen.screenId == 191) {
            return;
        }
        if (screen.screenId == 3) {
            screen.switchState((short) 11, true);
        }
        recharge.refresh();
        recharge = null;
        setMode(MODE_NORMAL);
    }
}

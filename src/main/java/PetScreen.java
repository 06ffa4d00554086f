
/*
 * Drives the pet screens of a MIDP client. These are a six-slot pet list with a popup action menu,
 * a skill equip editor, a mosaic skill grid with item-driven learning and reordering, a pet item
 * picker, stat and rebirth dialogs, and a separate depot and backpack transfer screen. handleKey
 * and handleDepotKey turn key codes into state changes and into packets written through the shared
 * session.writer. paint and paintDepot draw whatever the byte state, subState or app.depotMode
 * selects. The public read and on methods parse server packets in a fixed field order, restore the
 * session mode and usually move the state machine on. allocateArrays must run before readPetList
 * fills the per-slot arrays, and releaseResources returns sprites to ResourceStore and nulls the
 * arrays, after which refreshStats and drawPetStatus do nothing.
 */
import app.game.data.ChoiceOptions;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetScreen implements SpriteGroup {
   /**
    * Labels for a backpack pet's state byte, indexed by DepotSlot.state in fillBagList, so the
    * state read in readDepot has to be 0 or 1.
    */
   private static final String[] depotStateNames;
   /**
    * Row labels for the state 8 comparison list; its nine entries also bound statCursor, and
    * leftColumn and rightColumn have the same length so the three columns scroll together.
    */
   private String[] statNames = new String[]{"", "Chất lượng", "Tốc độ tăng trưởng", "Sức mạnh của trình độ", "Shenfa trình độ chuyên môn", "Gengu trình độ chuyên môn", "Nhận thức trình độ chuyên môn", "Về trình độ", "Nhận thức"};
   public String[] leftColumn = new String[9];
   public String[] rightColumn = new String[9];
   /**
    * Row shared by the three state 8 columns; it wraps over 0..statNames.length-1.
    */
   public int statCursor = 0;
   /**
    * Amount handed to gameState.sendBuy when key -6 is pressed in state 8.
    */
   public int totalCost = 0;
   public String bonusText = "";
   public String costText = "";
   /**
    * Current screen: 0 list, 1 popup, 2 skill panel, 3 skill editor, 4 submit dialog, 5 mosaic
    * screen, 6 item picker, 7 unsaved-changes prompt, 8 comparison list, 9 rebirth confirmation;
    * handleKey and paint both switch on it.
    */
   public byte state = 0;
   /**
    * Index into the per-slot arrays of the pet shown in the list; it wraps over 0..maxSlots-1 in
    * state 0 and is reset to 0 when the list is left with -7.
    */
   byte selectedIndex;
   /**
    * Number of usable slots; a selection at or past it shows the expansion prompt instead of pet
    * details. onPetReleased's success reply overwrites it.
    */
   public byte petCount;
   private short[] petImageIds;
   /**
    * Per-slot pet ids from readPetList: a positive id is a pet, 0 an empty usable slot, -1 a slot
    * past the active count. Null before allocateArrays and after releaseResources, which several
    * methods test before touching it.
    */
   public int[] petIds;
   public String[] petNames;
   public String[] levelLabels;
   private String[] infoLabels;
   public int[] hp;
   public int[] maxHp;
   public int[] categoryIds;
   public int[] strength;
   private int[] bonus;
   public int[] points;
   private byte[] rank;
   private byte[] tier;
   public byte[] imageIds;
   private byte[] lifeSpan;
   public byte[] happiness;
   private String[] statusTexts;
   private String[] names;
   /**
    * Slot count for every per-slot array and for the list wrap-around in state 0.
    */
   private byte maxSlots = 6;
   /**
    * Skill sprite sheets per slot, filled by readPetList or replaced by a one-row grid in
    * readPetDetail when dataCached is false.
    */
   private SpriteSheet[][] skillGrid;
   public SpriteSet[] petSprites;
   private String[] skillNames;
   private int[] skillSlots;
   private byte[] activeFlags;
   private short[] savedImages;
   private byte[] skillRanks;
   /**
    * equippedImages, equippedSkills, skillLevels and equippedNames form the working equipped set
    * edited in state 3; the committed arrays below hold the last accepted set, and
    * countChangedSkills compares the two by id.
    */
   private short[] equippedImages;
   private int[] equippedSkills;
   private byte[] skillLevels;
   private String[] equippedNames;
   /**
    * Committed set from readSkillSetup group 0; onSkillCommit copies the working set into it on
    * success and copies it back over the working set on failure.
    */
   private short[] committedImages;
   private int[] committedSkills;
   private byte[] committedLevels;
   private String[] committedNames;
   /**
    * Per-entry flags of the mosaic group (activeFlags belong to the learned group); a flag of 1
    * blocks equipping in state 3 and selects the second tooltip suffix.
    */
   private byte[] passiveFlags;
   private short[] mosaicIds;
   /**
    * Snapshot of mosaicSkills and mosaicIds taken when reordering starts; it is copied back on
    * cancel or on a failed reorder reply and nulled on success.
    */
   private short[] savedMosaicIds;
   private int[] mosaicSkills;
   private int[] savedMosaicSkills;
   private byte[] mosaicRanks;
   private String[] mosaicNames;
   /**
    * Number of mosaic entries read; cursors at or past it show no tooltip, and reordering moves
    * stay below it.
    */
   private byte slotCount;
   /**
    * Grid (0 or 1) that -5 on the equipped row jumps back into; it starts on the learned grid.
    */
   private byte lastFocus = 1;
   /**
    * Partner cell while reordering the mosaic grid, -1 when no partner is marked.
    */
   private byte swapIndex = -1;
   /**
    * Pet id stored when a request is sent; onItemUsed finds the world entity by it.
    */
   private int pendingPetId;
   private String helpText = "Xin vui lòng thiết lập các nút tự động tấn công để đúc các ưu tiên kỹ năng, chỉ có các kỹ năng của bề mặt không thể bỏ các kỹ năng sau đây sẽ được bỏ, nếu không nó sẽ bỏ các kỹ năng của mặt trước của 6 kỹ năng có thể thiết lập tất cả các khoảng trống bên trái Sử dụng một cuộc tấn công bình thường.";
   private byte cursorRow = 0;
   /**
    * Editor focus: 0 mosaic grid, 1 learned grid, 2 equipped row; it starts on the equipped row.
    */
   private byte cursorArea = 2;
   private byte cursorSkill;
   /**
    * Scratch texts and colors per stat row, used only while readPetDetail builds its lines;
    * statValues holds the value and the change for each stat id.
    */
   private String[][] statTexts;
   private int[][] statColors;
   private int[][] statValues;
   private byte mosaicCursor = 0;
   /**
    * Focus inside state 5: 0 item list, 1 grid cursor, 2 server confirmation, 3 reorder
    * confirmation, 4 reordering.
    */
   private byte subState = 0;
   /**
    * Last action sent by sendMosaicRequest; onMosaicResult uses it to decide how to parse the
    * reply.
    */
   private byte pendingAction;
   private int cursorX;
   private String tooltipText;
   /**
    * Direction of the last depot move, set by sendDepotMove and read by onDepotMove; being static
    * it is shared by every instance.
    */
   private static boolean movingToDepot;
   /**
    * Number of rows fillDepotList draws; rows between the current depot size and this value are
    * shown as expansion rows.
    */
   private int depotCapacity;
   /**
    * Depot and backpack entries from readDepot, where a null entry is an empty row; both are
    * cleared when the depot screen closes with -7.
    */
   private DepotSlot[] depotPets;
   private DepotSlot[] bagPets;

   static {
      // Runs once per class load: it sets the two depot state labels and starts with dataCached
      // true, so readPetDetail keeps the skill grid built by readPetList until something clears
      // the flag.
      String[] moodNames = new String[]{"Anger", "La\u0340m m\u00e2\u0341t lo\u0340ng", "Bình thường", "Hạnh phúc", "Kích thích"};
      depotStateNames = new String[]{"Phần còn lại", "Chơi"};
      dataCached = true;
   }

   /**
    * Keeps the host screen and the session; the per-slot arrays are not created here, so
    * allocateArrays has to run before readPetList.
    */
   public PetScreen(GameScreen2 app, GameContext session) {
      this.app = app;
      this.session = session;
   }

   /**
    * Returns the skillGrid row at selectedIndex, which readPetList fills per slot and
    * readPetDetail may replace with a one-row grid.
    */
   public final SpriteSheet[] getSprites() {
      return this.skillGrid[this.selectedIndex];
   }

   /**
    * Creates every per-slot array with maxSlots entries, starting zeroed or null; readPetList
    * writes into them and does not create them itself.
    */
   public final void allocateArrays() {
      this.petIds = new int[this.maxSlots];
      this.petNames = new String[this.maxSlots];
      this.levelLabels = new String[this.maxSlots];
      this.hp = new int[this.maxSlots];
      this.maxHp = new int[this.maxSlots];
      this.categoryIds = new int[this.maxSlots];
      this.strength = new int[this.maxSlots];
      this.imageIds = new byte[this.maxSlots];
      this.points = new int[this.maxSlots];
      this.statusTexts = new String[this.maxSlots];
      this.petImageIds = new short[this.maxSlots];
      this.petSprites = new SpriteSet[this.maxSlots];
      this.happiness = new byte[this.maxSlots];
      this.skillGrid = new SpriteSheet[this.maxSlots][];
      this.names = new String[this.maxSlots];
      this.bonus = new int[this.maxSlots];
      this.rank = new byte[this.maxSlots];
      this.tier = new byte[this.maxSlots];
      this.lifeSpan = new byte[this.maxSlots];
   }

   /**
    * Counts paints since the tooltip text last changed; updateCursorText resets it to 0 whenever
    * it builds new text.
    */
   private byte blinkCount = 0;
   /**
    * True while a message from onPetReleased waits in state 0; keys -7, -6 and -5 dismiss it
    * first, and paint draws it over whatever state is active.
    */
   private boolean showingMessage = false;
   private String message;
   /**
    * Shared animation counter for pet sprites; it grows on each paint that draws a loaded sprite,
    * and the frame drawn is half of it.
    */
   private int animFrame = 0;
   /**
    * When true, readPetDetail keeps the current skillGrid and only consumes the skill ids; popup
    * result 2 sets it, and key 48 on a depot row clears it.
    */
   public static boolean dataCached;
   // 0 draws the pet sprite over the busy screen, anything else draws the overlay
   private byte hasChanged = 0;

   /**
    * Popup for state 1; it is also stored in app.dialog, and the two are set and nulled together.
    */
   private PopupMenu menu;
   /**
    * Popup entries whose positions match PopupMenu results 0 to 6 in handleKey state 1; entry 0 is
    * rewritten in place before each popup, depending on whether the pet is the watched one.
    */
   private String[] menuLabels = new String[]{"Chơi", "Nuôi", "Bất động sản", "Kỹ năng", "Đầu thai", "Tên", "Phát hành"};
   private GameScreen2 app;
   private GameContext session;

   /**
    * Dispatches a key by the current state. While the app shows a busy view in game mode 0 (set by
    * onPetDetail and readSkillInfo), keys go to that view. Once it closes while the popup was open
    * (state 1), the popup is rebuilt, because onPetDetail dropped it before showing the details.
    */
   public final void handleKey(int key) {
      if (this.app.isBusy && this.app.gameState.mode == 0) {
         this.app.handlePopupInput();
         if (!this.app.isBusy && this.state == 1) {
            this.app.dialog = this.menu = new PopupMenu(this.menuLabels);
         }

      } else {
         switch(this.state) {
            case 0:
               switch(key) {
                  // With no message showing, -7 leaves the screen: the selection resets to 0, the
                  // app switches to screen 11, and releaseResources frees the sprites and nulls
                  // the arrays, so returning needs allocateArrays and readPetList again.
                  case -7:
                     if (this.showingMessage) {
                        this.message = null;
                        this.showingMessage = false;
                     } else {
                        this.selectedIndex = 0;
                        this.app.switchState((short)11, true);
                        this.releaseResources();
                     }
                     break;
                  case -6:
                  case -5:
                     // A message set by onPetReleased's result 0 is confirmed here; dismissing it
                     // with -6 or -5 sends action request 1.
                     if (this.showingMessage) {
                        this.message = null;
                        this.showingMessage = false;
                        this.sendActionRequest((byte)1);
                     } else if (this.selectedIndex < this.petCount) {
                        if (this.petIds != null && this.petIds[this.selectedIndex] != 0) {
                           if (this.petIds[this.selectedIndex] == this.session.hero.watchedId) {
                              this.menuLabels[0] = "Phần còn lại";
                           } else {
                              this.menuLabels[0] = "Chơi";
                           }

                           this.app.dialog = this.menu = new PopupMenu(this.menuLabels);
                           this.state = 1;
                        }
                     } else {
                        // A selection at or past petCount is the expansion row drawn by
                        // drawPetStatus; confirming it sends action request 0.
                        this.sendActionRequest((byte)0);
                     }
                     break;
                  case -4:
                  case -2:
                     // Both pairs of direction keys move through all maxSlots rows, locked ones
                     // included, and wrap: with six slots, 5 steps on to 0 and 0 steps back to 5.
                     // refreshStats then rebuilds the info labels for the new slot.
                     ++this.selectedIndex;
                     if (this.selectedIndex >= this.maxSlots) {
                        this.selectedIndex = 0;
                     }

                     this.refreshStats();
                     break;
                  case -3:
                  case -1:
                     --this.selectedIndex;
                     if (this.selectedIndex < 0) {
                        this.selectedIndex = (byte)(this.maxSlots - 1);
                     }

                     this.refreshStats();
               }
               break;
            // State 1: the popup owns the keys, and its result picks the action. Result -2 falls
            // through to the closing code below, while any result not listed returns with the
            // popup still open.
            case 1:
               this.menu.handleKey(key);
               switch(this.menu.getResult()) {
                  case -2:
                     break;
                  case 0:
                     this.session.openPetInfo(this.petIds[this.selectedIndex]);
                     break;
                  // Result 1 continues only if the bag holds at least one device whose category
                  // passes isSpecialType; otherwise a status message is shown and the popup
                  // closes.
                  case 1: {
                     boolean hasSpecial = false;
                     ItemDef[] items = this.session.bag.devices;

                     for(byte i = 0; i < items.length; ++i) {
                        if (null != items[i] && isSpecialType(items[i].category)) {
                           hasSpecial = true;
                           break;
                        }
                     }

                     if (hasSpecial) {
                        // Builds the item picker from SinglePack.bin and fills slot 0 with all bag
                        // devices. Every device that does not qualify is marked checked, and the
                        // skill icons for the bag values are loaded before drawing.
                        WidgetContainer container = new WidgetContainer();
                        this.app.menu = container;
                        container.loadFromResource("data/ui/SinglePack.bin");
                        AttachmentSlot slot = this.app.getSlot(0);
                        slot.renderer = this.app;

                        slot.setItems(items);
                        ((Component)slot).y = 160;

                        for(byte i = 0; i < items.length; ++i) {
                           if (null != items[i] && !isSpecialType(items[i].category)) {
                              slot.setChecked(i, true);
                           }
                        }

                        this.session.loadSkillIcons(this.session.bag.collectValues((byte)4), true);
                     }

                     // Entering state 6 hands keys to app.menu; the popup is dropped, but app.menu
                     // keeps the picker.
                     if (hasSpecial) {
                        this.state = 6;
                        this.app.dialog = this.menu = null;
                        return;
                     }

                     this.session.screen.showStatus("Không, vật nuôi đạo cụ");
                     break;
                  }
                  // Result 2 sends the pet id under code 395 and returns with the popup still
                  // open; dataCached is set so that a later readPetDetail keeps this slot's skill
                  // sprites.
                  case 2:
                     this.sendPetUse(this.petIds[this.selectedIndex]);
                     dataCached = true;
                     return;
                  case 3:
                     this.session.selectPetById(this.petIds[this.selectedIndex]);
                     return;
                  // Result 4 moves to the state 9 confirmation; requestRebirth is sent only when
                  // that state is confirmed.
                  case 4:
                     this.state = 9;
                     return;
                  // Results 5 and 6 store the selected pet id in session.pendingTarget for the
                  // follow-up: a channel opened with id 21, or a confirmation message shown with
                  // code 397.
                  case 5:
                     this.session.pendingTarget = this.petIds[this.selectedIndex];
                     this.app.openChannel(21, false, null, 0);
                     break;
                  case 6:
                     this.session.pendingTarget = this.petIds[this.selectedIndex];
                     this.session.screen.showMessage("Bạn chắc chắn rằng bạn muốn cài đặt miễn phí các con vật cưng?", 397);
                     break;
                  default:
                     return;
               }

               // Results -2, 0, 1 without qualifying items, 5 and 6 end here, returning to the
               // list and closing the popup.
               this.state = 0;
               this.app.dialog = this.menu = null;
               break;
            // State 2: the skill panel from openSkillPanel. -7 closes it and reopens the popup in
            // state 1. Key 48 (the '0' character) looks up the selected row in session.slotMap,
            // where -1 marks a row without a skill, and sends a skill request for that id.
            case 2:
               if (this.app.infoPanel != null) {
                  this.app.infoPanel.handleKey(key);
                  if (key == -7) {
                     this.app.infoPanel.reset();
                     this.app.infoPanel = null;
                     this.state = 1;
                     this.app.dialog = this.menu = new PopupMenu(this.menuLabels);
                  } else {
                     TableView table;
                     short selected;
                     if (key == 48 && (selected = (table = (TableView)this.app.infoPanel.getItem((byte)0)).getSelected()) >= 0
                           && selected < this.session.slotMap.length && this.session.slotMap[selected] != -1) {
                        this.sendUseSkill((short)this.session.slotMap[selected]);
                        // hasChanged 0 makes paint draw the fullscreen view with the pet sprite
                        // while the app is busy.
                        this.hasChanged = 0;
                        this.session.selectedTarget = this.session.slotIds[selected];
                     }
                  }
               }
               break;
            // State 3: the skill editor. cursorArea 0 is the mosaic grid (passiveSlotCount cells,
            // 5 per row), 1 the learned grid (mosaicSlotCount cells, 6 per row) and 2 the equipped
            // row indexed by cursorSkill. limit and columns follow the area, so moves match what
            // paint draws.
            case 3: {
               byte limit = this.cursorArea == 0 ? ChoiceOptions.passiveSlotCount : ChoiceOptions.mosaicSlotCount;
               int columns = this.cursorArea == 0 ? 5 : 6;
               switch(key) {
                  case -7:
                     // -7 on the equipped row leaves the editor, but when the working set differs
                     // from the committed one it asks first (state 7); from a grid it only returns
                     // focus to the equipped row.
                     if (this.cursorArea == 2) {
                        byte changeCount = this.countChangedSkills();
                        if (changeCount > 0) {
                           this.message = "Bạn thay đổi vật nuôi tập hợp kỹ năng của bạn đã không nộp, đồng ý để lưu các thiết lập để bạn gửi?";
                           this.state = 7;
                        } else {
                           this.state = 0;
                        }
                     } else {
                        this.cursorArea = 2;
                     }
                     break;
                  case -6: {
                     // -6 opens the state 4 dialog; the message includes the number of changed
                     // slots, for example 2 when two equipped ids differ from the committed ones.
                     byte changeCount = this.countChangedSkills();
                     if (changeCount > 0) {
                        this.message = "Thay đổi" + changeCount + "Một tập hợp các kỹ năng, có trình?";
                     } else {
                        this.message = "Các thiết lập kỹ năng đã không thay đổi, có hoặc không tiếp tục thiết lập?";
                     }

                     this.state = 4;
                     break;
                  }
                  case -5:
                     // -5 on the equipped row jumps to the grid last used (lastFocus, initially
                     // 1). In a grid it copies the chosen entry's id, icon, level and name into
                     // the equipped slot at cursorSkill and goes back to the equipped row.
                     if (this.cursorArea == 2) {
                        this.cursorArea = this.lastFocus;
                     } else {
                        if (this.cursorArea == 0) {
                           // The mosaic grid draws passiveSlotCount cells, but only slotCount
                           // entries were read, so a cursor past the data does nothing.
                           if (this.cursorRow > this.mosaicSkills.length - 1) {
                              return;
                           }

                           // An entry whose flag is 1 cannot be equipped; a status message is
                           // shown and the cursor stays in the grid.
                           if (this.passiveFlags[this.cursorRow] == 1) {
                              this.session.screen.showStatus("Các kỹ năng thụ động vẫn còn hiệu lực, không đặt");
                              return;
                           }

                           this.equippedSkills[this.cursorSkill] = this.mosaicSkills[this.cursorRow];
                           this.equippedImages[this.cursorSkill] = this.mosaicIds[this.cursorRow];
                           this.skillLevels[this.cursorSkill] = this.mosaicRanks[this.cursorRow];
                           this.equippedNames[this.cursorSkill] = this.mosaicNames[this.cursorRow];
                        } else {
                           if (this.activeFlags[this.cursorRow] == 1) {
                              this.session.screen.showStatus("Các kỹ năng thụ động vẫn còn hiệu lực, không đặt");
                              return;
                           }

                           this.equippedSkills[this.cursorSkill] = this.skillSlots[this.cursorRow];
                           this.equippedImages[this.cursorSkill] = this.savedImages[this.cursorRow];
                           this.skillLevels[this.cursorSkill] = this.skillRanks[this.cursorRow];
                           this.equippedNames[this.cursorSkill] = this.skillNames[this.cursorRow];
                        }

                        this.lastFocus = this.cursorArea;
                        this.cursorArea = 2;
                     }
                     break;
                  case -4:
                     // On the equipped row, -4 and -3 step cursorSkill between 0 and
                     // equippedSlotCount-1 without wrapping. In a grid they step cursorRow,
                     // clamped to 0..limit-1; for example, limit 12 and row 11 stays at 11.
                     if (this.cursorArea == 2) {
                        if (this.cursorSkill == ChoiceOptions.equippedSlotCount - 1) {
                           this.cursorSkill = (byte)(ChoiceOptions.equippedSlotCount - 1);
                        } else {
                           ++this.cursorSkill;
                        }

                        this.updateCursorText();
                        return;
                     }

                     this.cursorRow = (byte)(++this.cursorRow >= limit ? limit - 1 : this.cursorRow);
                     break;
                  case -3:
                     if (this.cursorArea == 2) {
                        if (this.cursorSkill == 0) {
                           this.cursorSkill = 0;
                        } else {
                           --this.cursorSkill;
                        }

                        this.updateCursorText();
                        return;
                     }

                     this.cursorRow = --this.cursorRow < 0 ? 0 : this.cursorRow;
                     break;
                  case -2:
                     if (this.cursorArea != 2) {
                        // Row moves jump by a whole row, and leaving a grid at either end lands on
                        // cell 0 of the other grid, since abs(area - 1) swaps 0 and 1. Example:
                        // area 1, 6 columns, limit 12, row 8 plus 6 is 14, so the cursor goes to
                        // row 0 of area 0. On the equipped row these keys are ignored.
                        this.cursorRow = (byte)(this.cursorRow + columns);
                        if (this.cursorRow >= limit) {
                           this.cursorRow = 0;
                           this.cursorArea = (byte)Math.abs(this.cursorArea - 1);
                        }
                        break;
                     }
                     return;
                  case -1:
                     if (this.cursorArea != 2) {
                        this.cursorRow = (byte)(this.cursorRow - columns);
                        if (this.cursorRow < 0) {
                           this.cursorRow = 0;
                           this.cursorArea = (byte)Math.abs(this.cursorArea - 1);
                        }
                        break;
                     }
                     return;
                  case 35:
                     // Key 35 (the '#' character) blanks the id and icon of the equipped slot
                     // under cursorSkill while leaving its name and level; countChangedSkills then
                     // counts the slot unless its committed id was 0.
                     this.equippedSkills[this.cursorSkill] = 0;
                     this.equippedImages[this.cursorSkill] = 0;
                     break;
                  // Key 48 sends a skill request (code 483): on the equipped row for the equipped
                  // id, in a grid for the grid entry. For a grid entry it also stores the id, name
                  // and icon in the session and resets its scroll offset.
                  case 48:
                     if (this.cursorArea == 2) {
                        this.sendUseSkill((short)this.equippedSkills[this.cursorSkill]);
                        this.session.selectedTarget = this.equippedImages[this.cursorSkill];
                        this.hasChanged = 0;
                     } else {
                        int skillId = this.cursorArea == 0 ? this.mosaicSkills[this.cursorRow] : this.skillSlots[this.cursorRow];
                        this.sendUseSkill((short)skillId);
                        this.session.selectedSlotId = skillId;
                        this.session.title = this.cursorArea == 0 ? this.mosaicNames[this.cursorRow] : this.skillNames[this.cursorRow];
                        this.session.selectedTarget = this.cursorArea == 0 ? (int)this.mosaicIds[this.cursorRow] : (int)this.savedImages[this.cursorRow];
                        this.session.scrollOffset = 0;
                        this.app.resetIdle();
                        this.hasChanged = 0;
                     }
               }

               // The tooltip text is rebuilt after every key that reaches this point, so it
               // follows the cursor.
               this.updateCursorText();
               break;
            }
            // State 4: the submit dialog. With changes, -6/-5 send the pet id and all equipped ids
            // (code 413) and the state stays 4 until onSkillCommit sets it back to 3, while -7
            // returns to the editor. Without changes, -6/-5 return to the editor and -7 leaves to
            // the list.
            case 4: {
               byte changeCount = this.countChangedSkills();
               if (changeCount > 0) {
                  switch(key) {
                     case -7:
                        this.state = 3;
                        break;
                     case -6:
                     case -5:
                        // refreshStatsFor writes the working equipped ids under code 413;
                        // pendingPetId records which pet the request was for.
                        this.pendingPetId = this.getSelectedPetId();
                        this.refreshStatsFor(this.pendingPetId);
                     default:
                        return;
                  }
               } else {
                  switch(key) {
                     case -7:
                        this.state = 0;
                        return;
                     case -6:
                     case -5:
                        this.state = 3;
                     default:
                        return;
                  }
               }
               break;
            }
            // State 5: the mosaic screen; the keys are routed by subState.
            case 5:
               switch(this.subState) {
                  case 0: {
                     AttachmentSlot slot = this.app.getSlot(0);
                     byte slotIndex = slot.getSelectedIndex();
                     switch(key) {
                        case -7:
                           this.app.menu.reset();
                           this.app.menu = null;
                           this.state = 0;
                           break;
                        case -6:
                        case -5:
                           // Only a non-empty, unchecked item acts. Items other than category 37
                           // go straight to sendMosaicRequest action 1, whose reply shows a
                           // message in subState 2.
                           if (null != slot.getSelectedItem() && !slot.isChecked(slotIndex)) {
                              ItemDef[] items = this.session.bag.devices;
                              ItemDef item = items == null ? null : items[slotIndex];
                              boolean special = item != null && item.category == 37;
                              if (!special) {
                                 this.sendMosaicRequest((byte)1, slotIndex);
                                 return;
                              }

                              // Category 37 items need at least one mosaic entry and such an item
                              // in the bag. Reordering then starts in subState 4 after
                              // mosaicSkills and mosaicIds are snapshotted, so -7 or a failed
                              // reply can restore them.
                              if (this.slotCount < 1) {
                                 this.session.screen.showStatus("Kỹ năng lưới ít hơn 2, mà không cần cài đặt lại các kỹ năng");
                                 return;
                              }

                              if (this.hasSpecialSkill() && null != this.mosaicIds && this.mosaicCursor < this.slotCount) {
                                 this.subState = 4;
                                 this.mosaicCursor = 0;
                                 this.savedMosaicSkills = new int[this.mosaicSkills.length];
                                 this.savedMosaicIds = new short[this.mosaicSkills.length];
                                 System.arraycopy(this.mosaicSkills, 0, this.savedMosaicSkills, 0, this.mosaicSkills.length);
                                 System.arraycopy(this.mosaicIds, 0, this.savedMosaicIds, 0, this.mosaicSkills.length);
                                 return;
                              }
                           }

                           return;
                        case 48:
                           // Key 48 asks the session for the item view of this bag slot;
                           // hasChanged 1 makes the busy view paint the overlay rather than the
                           // pet.
                           if (null != slot.getSelectedItem() && !slot.isChecked(slotIndex)) {
                              this.session.requestItemView((byte)0, (byte)4, slotIndex);
                              this.hasChanged = 1;
                           }
                           break;
                        default:
                           // -1 on the first row of the list moves focus up into the mosaic grid
                           // (subState 1) and turns off the list's selection; other keys go to the
                           // list.
                           if (key == -1 && slot.cursorRow == 0) {
                              this.subState = 1;
                              slot.selecting = false;
                              this.updateCursorText();
                           } else {
                              this.app.menu.handleKey(key);
                           }
                     }

                     return;
                  }
                  case 1:
                     switch(key) {
                        case -7:
                           this.state = 0;
                           break;
                        case -4:
                        case -3:
                        case -2:
                        case -1: {
                           // Grid moves use moveCursorIndex: falling off the bottom returns focus
                           // to the item list, and falling off the top puts the cursor on cell 0.
                           byte moved = moveCursorIndex(this.mosaicCursor, ChoiceOptions.passiveSlotCount, key, (byte)5);
                           if (moved == -2) {
                              this.subState = 0;
                              this.app.getSlot(0).selecting = true;
                           } else if (moved == -1) {
                              this.mosaicCursor = 0;
                           } else {
                              this.mosaicCursor = moved;
                           }
                           break;
                        }
                        case 48:
                           // Key 48 sends a skill request only for a filled cell (id not -1), but
                           // selectedTarget takes the cell's icon id either way.
                           if (this.mosaicSkills[this.mosaicCursor] != -1) {
                              this.sendUseSkill((short)this.mosaicSkills[this.mosaicCursor]);
                              this.hasChanged = 0;
                           }

                           this.session.selectedTarget = this.mosaicIds[this.mosaicCursor];
                           break;
                        default:
                           break;
                     }

                     this.updateCursorText();
                     return;
                  // subState 2 shows the message from the action 1 reply; confirming sends action
                  // 2 for the same list slot, and -7 returns to the list.
                  case 2:
                     if (key == -5 || key == -6) {
                        this.sendMosaicRequest((byte)2, this.app.getSlot(0).getSelectedIndex());
                        return;
                     }

                     if (key == -7) {
                        this.subState = 0;
                        return;
                     }
                     break;
                  case 3:
                     // subState 3 confirms the reorder by sending the whole mosaic order through
                     // sendSkillSet, after which onMosaicReorder keeps or restores it; -7 restores
                     // the snapshot and returns to the grid.
                     if (key == -5 || key == -6) {
                        this.sendSkillSet();
                        return;
                     }

                     if (key == -7) {
                        this.subState = 1;
                        System.arraycopy(this.savedMosaicSkills, 0, this.mosaicSkills, 0, this.mosaicSkills.length);
                        System.arraycopy(this.savedMosaicIds, 0, this.mosaicIds, 0, this.mosaicSkills.length);
                        this.swapIndex = -1;
                        return;
                     }
                     break;
                  case 4: {
                     byte moved;
                     // The first -5 marks a partner: the next cell in the row of five, or the
                     // previous one when the cursor is at a row's end or on the last entry (cursor
                     // 4 gives 3, cursor 6 gives 7). The second -5 swaps the two entries' ids and
                     // icons and clears the mark.
                     if (key == -5) {
                        if (this.swapIndex == -1) {
                           if ((this.mosaicCursor + 1) % 5 != 0 && this.mosaicCursor != this.slotCount - 1) {
                              this.swapIndex = (byte)(this.mosaicCursor + 1);
                              return;
                           }

                           this.swapIndex = (byte)(this.mosaicCursor - 1);
                           return;
                        }

                        int swappedSkill = this.mosaicSkills[this.mosaicCursor];
                        this.mosaicSkills[this.mosaicCursor] = this.mosaicSkills[this.swapIndex];
                        this.mosaicSkills[this.swapIndex] = swappedSkill;
                        short swappedIcon = this.mosaicIds[this.mosaicCursor];
                        this.mosaicIds[this.mosaicCursor] = this.mosaicIds[this.swapIndex];
                        this.mosaicIds[this.swapIndex] = swappedIcon;
                        this.swapIndex = -1;
                        return;
                     }

                     if (key == -6) {
                        this.subState = 3;
                        return;
                     }

                     if (key == -7) {
                        this.subState = 1;
                        System.arraycopy(this.savedMosaicSkills, 0, this.mosaicSkills, 0, this.mosaicSkills.length);
                        System.arraycopy(this.savedMosaicIds, 0, this.mosaicIds, 0, this.mosaicSkills.length);
                        this.swapIndex = -1;
                        return;
                     }

                     // Arrow keys move the partner if one is marked, otherwise the cursor, within
                     // slotCount; results that fall off the grid are ignored.
                     if (this.swapIndex != -1) {
                        moved = moveCursorIndex(this.swapIndex, this.slotCount, key, (byte)5);
                        if (moved != -2 && moved != -1) {
                           this.swapIndex = moved;
                        }
                     } else {
                        moved = moveCursorIndex(this.mosaicCursor, this.slotCount, key, (byte)5);
                        if (moved != -2 && moved != -1) {
                           this.mosaicCursor = moved;
                        }
                     }
                     break;
                  }
               }
               break;
            // State 6: the item picker built in state 1, which gets every key first. -5/-6 on a
            // qualifying item send the pet id and bag slot (code 416) and keep pendingPetId for
            // onItemUsed; -7 closes the picker and refreshes the labels.
            case 6:
               this.app.menu.handleKey(key);
               if (key != -5 && key != -6) {
                  if (key == -7) {
                     this.app.menu = null;
                     this.state = 0;
                     this.refreshStats();
                  }
               } else {
                  ItemDef item = this.app.getSlot(0).getSelectedItem();
                  if (item != null && isSpecialType(item.category)) {
                     this.pendingPetId = this.getSelectedPetId();
                     byte slotIndex = this.app.getSlot(0).getSelectedIndex();
                     this.session.setMode(GameContext.MODE_WAITING);
                     PacketBuffer buf = this.session.writer;
                     buf.rewind();
                     buf.writeInt(this.pendingPetId);
                     buf.writeByte(slotIndex);
                     this.session.connection.send(416, buf.toByteArray());
                  }
               }
               break;
            // State 7: the unsaved-changes prompt from the editor. -7 goes to the list without
            // sending anything, and -6/-5 send the equipped set the same way as state 4.
            case 7:
               switch(key) {
                  case -7:
                     this.state = 0;
                     return;
                  case -6:
                  case -5:
                     this.pendingPetId = this.getSelectedPetId();
                     this.refreshStatsFor(this.pendingPetId);
                     return;
                  default:
                     return;
               }
            // State 8: the comparison list. -6 passes totalCost to gameState.sendBuy and returns
            // to the item picker, -7 returns without buying, and direction keys cycle statCursor
            // over the nine rows with wrap-around.
            case 8:
               switch(key) {
                  case -7:
                     this.state = 6;
                     return;
                  case -6:
                     this.app.gameState.sendBuy(this.totalCost);
                     this.app.gameState.refreshList();
                     this.state = 6;
                     return;
                  case -4:
                  case -2:
                     ++this.statCursor;
                     if (this.statCursor >= this.statNames.length) {
                        this.statCursor = 0;
                     }
                     return;
                  case -3:
                  case -1:
                     --this.statCursor;
                     if (this.statCursor < 0) {
                        this.statCursor = (byte)(this.statNames.length - 1);
                     }
                     return;
                  default:
                     return;
               }
            // State 9: the confirmation for requestRebirth on the selected pet; both cancelling
            // and confirming end at the list.
            case 9:
               if (key == -7) {
                  this.state = 0;
               }

               if (key == -6 || key == -5) {
                  this.session.requestRebirth(this.petIds[this.selectedIndex]);
                  this.state = 0;
               }
         }

      }
   }

   private SpriteSet previewSprite;

   /**
    * Draws the backing panel, then the sprite cell at x 180 if the set is loaded. The frame index
    * is animFrame / 2, so the animation advances every second paint; for example, animFrame 7
    * draws frame 3. The sprite is shifted down by half its flags value.
    */
   private void drawPetSprite(Graphics g, SpriteSet spriteSet) {
      int lineHeight;
      UiPainter.drawFilledPanel(135, ((lineHeight = GameResources.fontHeight) >> 1) + 28 + 2, 90, 4 * GameResources.fontHeight, 3224638, g);
      int baseY = 28 + lineHeight * 2;
      if (spriteSet != null && spriteSet.isLoaded()) {
         spriteSet.paintCell(g, 3, 1, this.animFrame >> 1, 180, baseY + (spriteSet.flags >> 1), false, false, this, (byte)0);
         ++this.animFrame;
      }
   }

   /**
    * Draws the sprite loaded by readPetDetail rather than a list slot's sprite.
    */
   public final void drawCurrentPet(Graphics g) {
      drawPetSprite(g, this.previewSprite);
   }

   /**
    * Paint mirrors handleKey: the busy view in game mode 0 comes first, otherwise the state picks
    * the layout, and a message from showingMessage is drawn last over any state.
    */
   public final void paint(Graphics g) {
      if (this.app.isBusy && this.app.gameState.mode == 0) {
         if (this.hasChanged == 0) {
            this.app.paintFullscreen(g);
            drawPetSprite(g, this.petSprites[this.selectedIndex]);
         } else {
            this.app.paintOverlay(g);
         }

      } else {
         switch(this.state) {
            case 0:
               this.drawPetStatus(g);
               break;
            case 1:
               this.drawPetStatus(g);
               if (this.menu != null) {
                  this.menu.paint(g);
               }
               break;
            case 2:
               UiPainter.drawTitle("Pet kỹ năng", g);
               if (this.app.infoPanel != null) {
                  this.app.infoPanel.paint(g);
               }

               UiPainter.drawPairedFooter((byte)-1, (byte)1, g);
               UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", g);
               break;
            case 3: {
               UiPainter.drawTitle("Cài đặt Pet chiến đấu", g);
               // Centres the equipped row on x 120 using 21-pixel cells: six slots give 120 - 63 =
               // 57.
               this.cursorX = 120 - ChoiceOptions.equippedSlotCount * 21 / 2;
               UiPainter.drawFilledPanel(this.cursorX - 5, 33, 136, 31, 3224638, g);
               this.drawItemGrid(this.cursorX, 38, ChoiceOptions.equippedSlotCount, 21, this.equippedImages, g, 6);
               UiPainter.drawTextLine("Hiểu kỹ năng", 4, 69, Graphics.TOP | Graphics.LEFT, -1, 6385235, g);
               // Both grids start five character widths in, leaving room for their labels on the
               // left.
               int gridX = 4 + GameResources.charWidth * 5;
               this.drawItemGrid(gridX, 69, ChoiceOptions.mosaicSlotCount, 21, this.savedImages, g, 6);
               UiPainter.drawTextLine("Mosaic kỹ năng", 4, 100, Graphics.TOP | Graphics.LEFT, -1, 6385235, g);
               this.drawItemGrid(gridX, 100, ChoiceOptions.passiveSlotCount, 21, this.mosaicIds, g, 5);
               UiPainter.drawPanel(g, 4, 147, 232, 145);
               UiPainter.drawWrappedText(this.helpText, 7, 149 + (GameResources.fontHeight >> 1), 7590856, g);
               // The cursor frame goes into the grid chosen by cursorArea, with the same column
               // count handleKey uses, so frame positions match key movement.
               if (this.cursorArea == 0) {
                  this.drawSlotCell(gridX, 100, this.cursorRow, g, 5, 21, true);
               } else if (this.cursorArea == 1) {
                  this.drawSlotCell(gridX, 69, this.cursorRow, g, 6, 21, true);
               } else {
                  this.drawSlotCell(this.cursorX, 38, this.cursorSkill, g, 6, 21, true);
               }
               break;
            }
            case 4:
               UiPainter.drawChoiceDialog(g, this.message, (byte)3);
               break;
            case 5: {
               UiPainter.drawTitle("Kỹ năng khảm", g);
               UiPainter.drawTextLine("Kỹ năng thú nuôi khảm", 120, 33, Graphics.TOP | Graphics.HCENTER, -1, 7590856, g);
               // Reordering (subState 4) draws the grid backing as a filled panel; other subStates
               // use a shadowed box.
               if (this.subState == 4) {
                  UiPainter.drawFilledPanel(63, 54, 114, 51, 3224638, g);
               } else {
                  UiPainter.drawBoxWithShadow(63, 54, 114, 51, 3224638, g);
               }

               this.drawItemGrid(68, 59, ChoiceOptions.passiveSlotCount, 21, this.mosaicIds, g, 5);
               // The cursor is framed while the grid has focus or is being reordered, and a marked
               // partner gets the unfocused frame.
               if (this.subState == 1 || this.subState == 4) {
                  this.drawSlotCell(68, 59, this.mosaicCursor, g, 5, 21, true);
               }

               if (this.swapIndex != -1) {
                  this.drawSlotCell(68, 59, this.swapIndex, g, 5, 21, false);
               }

               // The item list is placed from its own height so that its frame ends 24 pixels
               // above the 320-pixel bottom, and the frame starts one text line plus 5 pixels
               // above the list. Example: list height 100 and font 16 give frameHeight 126, slot.y
               // 170 and frameTop 149.
               Component slot = this.app.getSlot(0);
               int frameHeight = slot.height + 10 + GameResources.fontHeight;
               slot.y = (short)(320 - frameHeight - 24);
               int frameTop = slot.y - GameResources.fontHeight - 5;
               UiPainter.drawPanel(g, 4, frameTop, 232, frameHeight);
               UiPainter.drawTextLine("Pet kỹ năng cuộn", 120, frameTop + 5, Graphics.TOP | Graphics.HCENTER, -1, 7590856, g);
               this.app.menu.paint(g);
               UiPainter.drawGoldAmount(g, this.session.hero.gold, 10, 296 - GameResources.fontHeight - 2, false);
               // The left footer label depends on the selected item's category: 37 and 36 each get
               // their own label, and anything else shows only the right one.
               switch(this.subState) {
                  case 0: {
                     ItemDef item = (ItemDef)this.app.getSlot(0).getSelectedItem();
                     if (item == null) {
                        UiPainter.drawFooterButtons((String)null, GameResources.menuLabels[1], g);
                     } else if (item.category == 37) {
                        UiPainter.drawFooterButtons("Kỹ năng thiết lập lại", GameResources.menuLabels[1], g);
                     } else if (item.category == 36) {
                        UiPainter.drawFooterButtons("Học kỹ năng", GameResources.menuLabels[1], g);
                     } else {
                        UiPainter.drawFooterButtons((String)null, GameResources.menuLabels[1], g);
                     }
                     break;
                  }
                  case 2:
                     UiPainter.drawChoiceDialog(g, this.message, (byte)3);
                     break;
                  case 3:
                     UiPainter.drawChoiceDialog(g, "Mỗi thiết lập lại kỹ năng sẽ tiêu thụ thẻ kỹ năng nạp tiền cho vật nuôi. Nhu cầu tiếp tục?", (byte)3);
               }
               break;
            }
            case 6: {
               this.drawPetStatus(g);
               Component s = this.app.getSlot(0);
               int x = s.x - 5;
               int y = s.y - GameResources.fontHeight - 5;
               UiPainter.drawBoxWithShadow(x, y, s.width + 10, s.height + 10 + GameResources.fontHeight, 3224638, g);
               UiPainter.drawTextLine("Chọn các đạo cụ vật nuôi", 120, y + 5, Graphics.TOP | Graphics.HCENTER, -1, 7590856, g);
               this.app.menu.paint(g);
               break;
            }
            case 7:
               UiPainter.drawChoiceDialog(g, this.message, (byte)3);
               break;
            case 8: {
               UiPainter.drawTitle("Pet", g);
               UiPainter.drawPairedFooter((byte)0, (byte)1, g);
               StringBuffer sb = new StringBuffer();
               sb.append("Bạn tiêu thụ").append(this.costText).append(",");
               sb.append("Thú cưng của bạn").append(this.bonusText);
               sb.append("Bất động sản thay đổi như sau:");
               UiPainter.drawScrollingList(g, sb.toString(), 7, 28, 226, 7590856, 2);
               // With a 16-pixel font, areaTop is 75, totalHeight 223, and visibleRows is (223 -
               // 48) / 16 = 10, leaving three lines for the footer text drawn below the rows.
               int areaTop = 43 + 2 * GameResources.fontHeight;
               int lineHeight = GameResources.fontHeight;
               int halfLine = GameResources.fontHeight >> 1;
               int totalHeight = 320 - areaTop - 24 + 2;
               byte visibleRows = (byte)((totalHeight - lineHeight * 3) / lineHeight);
               UiPainter.drawPanel(g, 2, areaTop - halfLine, 236, 320 - areaTop - 24 + halfLine - 2);
               // The three columns share statCursor, so a row stays aligned across names, left
               // values and right values; only the right column passes true.
               UiPainter.drawSelectableList(7, GameResources.charWidth << 2, areaTop, this.statNames, this.statCursor, g, false, visibleRows, "----");
               UiPainter.drawSelectableList(80, 80, areaTop, this.leftColumn, this.statCursor, g, false, visibleRows, "----");
               UiPainter.drawSelectableList(160, 80, areaTop, this.rightColumn, this.statCursor, g, true, visibleRows, "----");
               UiPainter.drawScrollingList(g, "Các phím mềm trái để giữ lại một con vật cưng tài sản mới, và mức độ phục hồi vật nuôi để 1; Phím mềm bên phải để giữ cho các con vật cưng của các thuộc tính ban đầu và hệ thống phân cấp.", 7, areaTop + visibleRows * lineHeight, 226, 7590856, 3);
               break;
            }
            case 9:
               this.drawPetStatus(g);
               UiPainter.drawDialogScreen(g, "Mức trở thành một sự tái sinh sau khi tăng tốc độ tăng trưởng, cho dù tái sinh", "Xác nhận", "Quay trở lại");
         }

         if (this.showingMessage) {
            UiPainter.drawChoiceDialog(g, this.message, (byte)3);
         }

      }
   }

   /**
    * Rebuilds infoLabels from fresh prefixes on each call, so appended values never pile up. It
    * also recomputes the status column for every slot: an empty string for the watched pet, the
    * other label for other pets, and '----' for empty or locked slots.
    */
   public final void refreshStats() {
      if (null != this.petIds && this.selectedIndex >= 0 && this.selectedIndex <= this.petIds.length) {
         this.infoLabels = new String[]{"Chủng loại:", "Tiềm năng:", "Tốc độ tăng trưởng:", "Cảm quan:", "Thực hiện cấp:", "Reincarnation Đánh giá:"};
         String noData = "----";

         for(byte i = 0; i < this.maxSlots; ++i) {
            this.statusTexts[i] = this.petIds[i] > 0 ? (this.petIds[i] == this.session.hero.watchedId ? "" : "Phần còn lại") : noData;
         }

         // For a filled slot each label gets its value appended. The species index is (categoryId
         // - 100) modulo the number of names when categoryId is at least 100, else 0; for example,
         // 107 with five names gives 2.
         if (this.petIds[this.selectedIndex] > 0) {
            int species = 0;
            if (this.categoryIds != null && this.selectedIndex >= 0 && this.selectedIndex <= this.categoryIds.length - 1 && this.categoryIds[this.selectedIndex] - 100 >= 0) {
               species = (this.categoryIds[this.selectedIndex] - 100) % GameResources.speciesNames.length;
            }

            this.infoLabels[0] = this.infoLabels[0] + GameResources.speciesNames[species];
            this.infoLabels[1] = this.infoLabels[1] + this.names[this.selectedIndex];
            // The bonus is appended in parentheses only when it is above 0.
            String bonusStr = this.bonus[this.selectedIndex] > 0 ? "(" + TextUtil.formatDecimal(this.bonus[this.selectedIndex], 2) + ")" : "";
            this.infoLabels[2] = this.infoLabels[2] + TextUtil.formatDecimal(this.strength[this.selectedIndex], 2) + bonusStr.trim();
            this.infoLabels[3] = this.infoLabels[3] + this.rank[this.selectedIndex] + "(" + this.tier[this.selectedIndex] + ")";
            this.infoLabels[4] = this.infoLabels[4] + this.points[this.selectedIndex];
            // A lifeSpan above 0 is shown as a number; 0 or below uses the fixed text.
            if (this.lifeSpan[this.selectedIndex] > 0) {
               this.infoLabels[5] = this.infoLabels[5] + this.lifeSpan[this.selectedIndex];
            } else {
               this.infoLabels[5] = this.infoLabels[5] + "Không thể được tái sinh";
            }
         } else {
            // For an empty or locked slot every label ends in '----'.
            for(int i = 0; i < this.infoLabels.length; ++i) {
               this.infoLabels[i] = this.infoLabels[i] + noData;
            }
         }

      }
   }

   /**
    * Reads, in packet order, new strength, bonus, quality byte and lifeSpan for the selected slot,
    * then sets its level label to '1'. When that pet is the watched one, its world entity of type
    * 8 is also set to level 1.
    */
   public final void readPetUpdate(PacketBuffer packet) {
      this.strength[this.selectedIndex] = packet.readInt();
      this.bonus[this.selectedIndex] = packet.readInt();
      this.imageIds[this.selectedIndex] = packet.readByte();
      this.lifeSpan[this.selectedIndex] = packet.readByte();
      this.levelLabels[this.selectedIndex] = "1";
      this.refreshStats();
      ItemListScreen entity;
      if (this.petIds[this.selectedIndex] == this.session.hero.watchedId
            && (entity = (ItemListScreen)this.session.world.getEntity(this.petIds[this.selectedIndex], (byte)8)) != null) {
         entity.level = 1;
      }
   }

   /**
    * On success the packet carries two slot bytes, the first a backpack index and the second a
    * depot index, in both directions; movingToDepot decides which list gives up the pet. Example:
    * moving in with bytes 2 and 5 moves bagPets[2] to depotPets[5], and moving out with 2 and 5
    * moves depotPets[5] to bagPets[2].
    */
   public final void onDepotMove(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readByte() == 1) {
         byte firstSlot = packet.readByte();
         byte secondSlot = packet.readByte();
         if (movingToDepot) {
            this.movePet(movingToDepot, firstSlot, secondSlot);
         } else {
            this.movePet(movingToDepot, secondSlot, firstSlot);
         }

         // Focus returns to the row the pet left: the backpack list after a move in (mode 3), the
         // depot list after a move out (mode 1).
         if (movingToDepot) {
            this.fillDepotList(this.app.menu, (byte)3, firstSlot);
            return;
         }

         this.fillDepotList(this.app.menu, (byte)1, secondSlot);
         return;
      }

      // Any other result carries an error string, shown as a status.
      this.session.screen.showStatus(packet.readString());
   }

   /**
    * Result 0 carries a confirmation text, and depotMode 1 makes paintDepot show it and
    * handleDepotKey send the confirmed expansion. Result 1 grows the depot, keeping existing
    * entries at their indices and leaving the new rows empty. A new size that is not larger than
    * the current one only shows a status, and other results show the server's text.
    */
   public final void onDepotExpand(PacketBuffer packet) {
      this.session.setMode((byte)0);
      byte result;
      if ((result = packet.readByte()) == 0) {
         this.message = packet.readString();
         this.app.depotMode = 1;
         return;
      }

      if (result == 1) {
         this.session.screen.showStatus("Mở rộng của thành công");
         byte newSize = packet.readByte();
         // Example: six rows and newSize 8 add two null rows at 6 and 7, drawn as empty, with
         // focus on row 7.
         if (newSize > (this.depotPets == null ? 0 : this.depotPets.length)) {
            DepotSlot[] grown = new DepotSlot[newSize];
            if (this.depotPets != null) {
               System.arraycopy(this.depotPets, 0, grown, 0, this.depotPets.length);
            }
            this.depotPets = grown;
            this.fillDepotList(this.app.menu, (byte)1, (byte)(this.depotPets.length - 1));
         } else {
            this.session.screen.showStatus("Số lượng tối đa của lỗi:");
         }

         // In result 1 gold is read after the size in both branches, keeping the packet in step,
         // and the price label (container item 4) shows it.
         this.session.hero.gold = packet.readInt();
         this.app.depotMode = 0;
         ((PriceLabel)this.app.menu.getItem((byte)4)).price = this.session.hero.gold;
         return;
      }

      this.session.screen.showStatus(packet.readString());
      this.app.depotMode = 0;
   }

   /**
    * Parses, in order: gold, depot capacity, depot size and entries, one ignored byte, then
    * backpack size and entries. An entry whose id is 0 has no further fields and stays null;
    * otherwise name and level follow, plus a state byte for backpack entries.
    */
   public final void readDepot(PacketBuffer packet) {
      this.session.setMode(GameContext.MODE_READY);
      this.session.hero.gold = packet.readInt();
      this.depotCapacity = packet.readByte();
      byte depotSize;
      if ((depotSize = packet.readByte()) > 0) {
         this.depotPets = new DepotSlot[depotSize];

         for(int i = 0; i < depotSize; ++i) {
            int petId;
            if ((petId = packet.readInt()) == 0) {
               this.depotPets[i] = null;
            } else {
               this.depotPets[i] = new DepotSlot();
               this.depotPets[i].id = petId;
               this.depotPets[i].name = packet.readString();
               this.depotPets[i].level = packet.readByte();
            }
         }
      }

      packet.readByte();
      byte bagSize;
      if ((bagSize = packet.readByte()) > 0) {
         this.bagPets = new DepotSlot[bagSize];

         for(int i = 0; i < bagSize; ++i) {
            int petId;
            if ((petId = packet.readInt()) == 0) {
               this.bagPets[i] = null;
            } else {
               this.bagPets[i] = new DepotSlot();
               this.bagPets[i].id = petId;
               this.bagPets[i].name = packet.readString();
               this.bagPets[i].level = packet.readByte();
               this.bagPets[i].state = packet.readByte();
            }
         }
      }
   }

   /**
    * On result 1, builds a fresh set of session info lines for one skill and sets app.isBusy;
    * otherwise it shows a status text. Fields are read strictly in packet order, so every branch
    * must consume exactly the fields that were written.
    */
   public final void readSkillInfo(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readByte() == 1) {
         byte passive = packet.readByte();
         this.session.infoLines.removeAllElements();
         this.session.infoColors.removeAllElements();
         this.session.addLine(packet.readString(), GameResources.rarityColors[0]);
         this.session.addLine("Level:" + packet.readByte(), GameResources.rarityColors[4]);
         byte weaponCount;
         if ((weaponCount = packet.readByte()) > 0) {
            String weapons = "";
            byte[] weaponIds = new byte[weaponCount];

            // Each weapon byte indexes ChoiceOptions.weaponNames, and the names are joined with
            // leading spaces.
            for(byte i = 0; i < weaponCount; ++i) {
               weaponIds[i] = packet.readByte();
               weapons = weapons + " " + ChoiceOptions.weaponNames[weaponIds[i]];
            }

            this.session.addLine("Cần một vũ khí:" + weapons, GameResources.rarityColors[0]);
         }

         // costs[0] is read unsigned (a byte of -56 becomes 200), costs[1] is later formatted with
         // one decimal, and costs[2] is a short divided by 10 with truncation (35 becomes 3). The
         // mana cost takes precedence over the life cost for the label.
         int[] costs = new int[4];
         costs[0] = packet.readByte() & 0xff;
         costs[1] = packet.readByte();
         costs[2] = packet.readShort() / 10;
         short manaCost = packet.readShort();
         short lifeCost = packet.readShort();
         String costLabel = "";
         if (manaCost > 0) {
            costLabel = manaCost + "Nei Lizhi";
         } else if (lifeCost > 0) {
            costLabel = lifeCost + "Cuộc sống";
         }

         // Active skills (passive byte 0) get a cost line that joins the label and costs[0] when
         // both exist, then a timing line; passive skills get one fixed line instead.
         if (passive == 0) {
            if (!TextUtil.isBlank(costLabel) && costs[0] > 0) {
               this.session.addLine(costLabel + "          " + costs[0] + "Chân", GameResources.rarityColors[0]);
            } else if (!TextUtil.isBlank(costLabel)) {
               this.session.addLine(costLabel, GameResources.rarityColors[0]);
            } else if (costs[0] > 0) {
               this.session.addLine(costs[0] + "Chân", GameResources.rarityColors[0]);
            }

            this.session.addLine((costs[1] > 0 ? TextUtil.formatDecimal(costs[1], 1) + "Giây hát" : "Tức thời")
                  + (costs[2] > 0 ? "          " + costs[2] + "Giây làm mát" : ""), GameResources.rarityColors[0]);
         } else {
            this.session.addLine("Thụ động kỹ năng", GameResources.rarityColors[2]);
         }

         byte effectCount;
         if ((effectCount = packet.readByte()) > 0) {
            this.session.addLine("Kỹ năng kết quả:", GameResources.rarityColors[0]);

            for(int i = 0; i < effectCount; ++i) {
               this.session.addLine(packet.readString(), GameResources.rarityColors[3]);
            }
         }

         byte nextLevel;
         // The next-level block is present only when its level byte is positive. It repeats the
         // cost layout, with costs[3] holding whichever of the two costs was chosen, and its cost
         // lines are added only when that value is above 0.
         if ((nextLevel = packet.readByte()) > 0) {
            this.session.addLine("Cấp độ tiếp theo:" + nextLevel, GameResources.rarityColors[4]);
            if (nextLevel >= 0) {
               byte requiredLevel = packet.readByte();
               int color = GameResources.rarityColors[0];
               this.session.addLine("Yêu cầu cấp:" + requiredLevel, color);
               costs[0] = packet.readByte() & 0xff;
               costs[1] = packet.readByte();
               costs[2] = packet.readShort() / 10;
               short nextManaCost = packet.readShort();
               short nextLifeCost = packet.readShort();
               String nextCostLabel;
               if (nextManaCost > 0) {
                  costs[3] = nextManaCost;
                  nextCostLabel = nextManaCost + "Nei Lizhi";
               } else {
                  costs[3] = nextLifeCost;
                  nextCostLabel = nextLifeCost + "Cuộc sống";
               }

               if (costs[3] > 0) {
                  if (!TextUtil.isBlank(nextCostLabel) && costs[0] > 0) {
                     this.session.addLine(nextCostLabel + "          " + costs[0] + "Chân", GameResources.rarityColors[0]);
                  } else if (!TextUtil.isBlank(nextCostLabel)) {
                     this.session.addLine(nextCostLabel, GameResources.rarityColors[0]);
                  } else if (costs[0] > 0) {
                     this.session.addLine(costs[0] + "Chân", GameResources.rarityColors[0]);
                  }

                  this.session.addLine((costs[1] > 0 ? TextUtil.formatDecimal(costs[1], 1) + "Giây hát" : "Tức thời")
                        + (costs[2] > 0 ? "          " + costs[2] + "Giây làm mát" : ""), 14327619);
               }

               byte nextEffectCount;
               if ((nextEffectCount = packet.readByte()) > 0) {
                  this.session.addLine("Kỹ năng kết quả:", GameResources.rarityColors[0]);

                  for(int i = 0; i < nextEffectCount; ++i) {
                     String effect = packet.readString();
                     this.session.addLine(effect, GameResources.rarityColors[3]);
                  }
               }
            }
         }

         this.app.isBusy = true;
         // infoLineCount stores the index of the last line; for example, ten lines give 9.
         this.session.infoLineCount = (byte)(this.session.infoLines.size() - 1);
         return;
      }

      this.session.screen.showStatus("Để biết thêm thông tin");
   }

   /**
    * Reads its reply from session.reader. Result 1 updates petCount and gold and resets the
    * selected slot to empty-slot values before refreshing the labels. Result 0 stores a message
    * that state 0 shows and confirms with action request 1, and other results show the server text
    * as a status.
    */
   public final void onPetReleased() {
      this.session.setMode((byte)0);
      PacketBuffer in;
      byte result;
      if ((result = (in = this.session.reader).readByte()) == 1) {
         this.petCount = in.readByte();
         this.session.hero.gold = in.readInt();
         this.showingMessage = false;
         // An id of 0 makes the slot an empty usable slot for refreshStats and drawPetStatus, not
         // a locked one.
         this.petIds[this.selectedIndex] = 0;
         this.petNames[this.selectedIndex] = "<eo>";
         this.levelLabels[this.selectedIndex] = null;
         this.happiness[this.selectedIndex] = -1;
         this.strength[this.selectedIndex] = -1;
         this.imageIds[this.selectedIndex] = -1;
         this.refreshStats();
         return;
      }

      if (result == 0) {
         this.message = in.readString();
         this.showingMessage = true;
         return;
      }

      this.session.screen.showStatus(in.readString());
      this.showingMessage = false;
   }

   /**
    * Marks the app busy whatever the result. On success it fills the detail lines, selects the
    * pet-sprite busy view (hasChanged 0) and drops the popup, which handleKey rebuilds when the
    * busy view closes in state 1.
    */
   public final void onPetDetail(PacketBuffer packet) {
      this.session.setMode((byte)0);
      this.app.isBusy = true;
      if (packet.readByte() == 1) {
         this.readPetDetail(packet);
         this.hasChanged = 0;
         this.app.dialog = this.menu = null;
         return;
      }

      this.session.screen.showStatus("Không có tài sản vật nuôi");
   }

   /**
    * Reads the sprite id and the skill sprite ids, then the text fields in packet order, appending
    * one session line per field and then one line per stat row. Skill sprites go into a new
    * one-row skillGrid only when dataCached is false, but the ids are consumed either way. The
    * flag is set again at the end, and previewSprite is loaded for drawCurrentPet.
    */
   public final void readPetDetail(PacketBuffer packet) {
      this.session.infoLines.removeAllElements();
      this.session.infoColors.removeAllElements();
      short spriteId = packet.readShort();
      byte skillCount;
      if ((skillCount = packet.readByte()) > 0) {
         if (!dataCached) {
            this.skillGrid = new SpriteSheet[1][];
            this.skillGrid[0] = new SpriteSheet[skillCount];
         }

         for(byte i = 0; i < skillCount; ++i) {
            short skillSpriteId;
            if ((skillSpriteId = packet.readShort()) > 0 && !dataCached) {
               this.skillGrid[0][i] = (SpriteSheet)ResourceStore.acquire((byte)0, String.valueOf(skillSpriteId), false);
            }
         }
      }

      this.session.addLine("Pet nguyên mẫu:" + packet.readString(), 7590856);
      this.session.addLine("Nickname:" + packet.readString(), 7590856);
      // A gender byte of 0 picks the first label; any other value picks the second.
      this.session.addLine("Giới Tính:" + (packet.readByte() == 0 ? "Nam" : "Nữ"), 7590856);
      this.session.addLine("Level:" + packet.readByte(), 7590856);
      // The species index uses the same (id - 100) modulo rule as refreshStats.
      this.session.addLine("Chủng loại:" + GameResources.speciesNames[(packet.readInt() - 100) % GameResources.speciesNames.length], 7590856);
      this.session.addLine("Tiềm năng:" + packet.readString(), 7590856);
      int growth = packet.readInt();
      // Growth is an integer in hundredths printed with two decimals: 1205 gives 12.05, 1230 gives
      // 12.30 and 7 gives 0.07.
      this.session.addLine("Tốc độ tăng trưởng:" + growth / 100 + "." + (growth % 100 < 10 ? "0" : "") + growth % 100, 7590856);
      this.session.addLine("Cảm quan:" + packet.readByte(), 7590856);
      this.session.addLine("Hạnh phúc độ:" + packet.readByte(), 7590856);
      this.session.addLine("Kinh nghiệm:" + packet.readInt() + "/" + packet.readInt(), 7590856);
      this.session.addLine("Blood giá trị:" + packet.readInt() + "/" + packet.readInt(), 7590856);
      byte statCount = (byte)ChoiceOptions.statTable.length;
      // statValues is indexed by the stat id in statTable column 0, so it has room for ids up to
      // 84; column 0 holds the value and column 1 the change.
      this.statValues = new int[85][2];
      this.readStatValues(packet);
      this.statTexts = new String[statCount][2];
      this.statColors = new int[statCount][2];

      for(byte row = 0; row < statCount; ++row) {
         byte stat = ChoiceOptions.statTable[row][0];
         // The first five rows append the signed change in parentheses and take their color from
         // its sign (palette 2 negative, 1 positive, 3 none); later rows only take the color.
         if (row < 5) {
            this.statTexts[row][0] = ChoiceOptions.attributeNames[stat];
            this.statColors[row][0] = GameResources.statusPalette[0];
            this.statTexts[row][1] = TextUtil.formatStat(this.statValues[stat][0], ChoiceOptions.statFormats[stat][0], ChoiceOptions.statFormats[stat][1]);
            this.statColors[row][1] = GameResources.statusPalette[0];
            if (this.statValues[stat][1] < 0) {
               this.statColors[row][1] = GameResources.statusPalette[2];
               this.statTexts[row][1] = this.statTexts[row][1] + "(" + (this.statValues[stat][1] > 0 ? "+" : "-")
                     + TextUtil.formatStat(this.statValues[stat][1], ChoiceOptions.statFormats[stat][0], ChoiceOptions.statFormats[stat][1]) + ")";
            } else if (this.statValues[stat][1] > 0) {
               this.statColors[row][1] = GameResources.statusPalette[1];
               this.statTexts[row][1] = this.statTexts[row][1] + "(" + (this.statValues[stat][1] > 0 ? "+" : "-")
                     + TextUtil.formatStat(this.statValues[stat][1], ChoiceOptions.statFormats[stat][0], ChoiceOptions.statFormats[stat][1]) + ")";
            } else {
               this.statColors[row][1] = GameResources.statusPalette[3];
            }
         } else {
            this.statTexts[row][0] = ChoiceOptions.attributeNames[stat];
            this.statColors[row][0] = GameResources.statusPalette[0];
            this.statTexts[row][1] = TextUtil.formatStat(this.statValues[stat][0], ChoiceOptions.statFormats[stat][0], ChoiceOptions.statFormats[stat][1]);
            if (this.statValues[stat][1] < 0) {
               this.statColors[row][1] = GameResources.statusPalette[2];
            } else if (this.statValues[stat][1] > 0) {
               this.statColors[row][1] = GameResources.statusPalette[1];
            } else {
               this.statColors[row][1] = GameResources.statusPalette[3];
            }
         }
      }

      for(byte row = 0; row < statCount; ++row) {
         // Each stat becomes one line, joined with a full-width colon and colored like its value.
         this.session.addLine(this.statTexts[row][0] + "\uff1a" + this.statTexts[row][1], this.statColors[row][1]);
      }

      this.session.infoLineCount = (byte)(this.session.infoLines.size() - 1);
      this.session.selectedTarget = -1;
      // The per-row texts and colors are needed only to build the lines and are dropped
      // afterwards.
      this.statTexts = null;
      this.statColors = null;
      this.previewSprite = (SpriteSet)ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(spriteId), false);
      dataCached = true;
   }

   /**
    * Walks statTable in order. entry[2] picks the value width (0 byte, 1 short, otherwise int) and
    * entry[1] the change encoding (1 short, 2 byte minus 1, otherwise nothing is read). With no
    * change field the previous row's change is reused, starting from -1. Example: entry {7, 2, 0}
    * with bytes 40 and 3 stores value 40 and change 2 at index 7.
    */
   private void readStatValues(PacketBuffer packet) {
      byte[][] table;
      int count = (table = ChoiceOptions.statTable).length;
      int delta = -1;

      for(int i = 0; i < count; ++i) {
         byte[] entry;
         int value;
         if ((entry = table[i])[2] == 0) {
            value = packet.readByte();
         } else if (entry[2] == 1) {
            value = packet.readShort();
         } else {
            value = packet.readInt();
         }

         this.statValues[entry[0]][0] = value;
         if (entry[1] == 1) {
            delta = packet.readShort();
         } else if (entry[1] == 2) {
            delta = packet.readByte() - 1;
         }

         this.statValues[entry[0]][1] = delta;
      }
   }

   /**
    * On success, reads happiness, hp and rank, applies them to the world entity found by
    * pendingPetId (type 8) and to the selected slot, and refreshes the labels. The message string
    * is read and shown in both cases, and the state returns to the item picker.
    */
   public final void onItemUsed(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readBoolean()) {
         byte newHappiness = packet.readByte();
         int newHp = packet.readInt();
         byte newRank = packet.readByte();
         ItemListScreen entity = (ItemListScreen)this.session.world.getEntity(this.pendingPetId, (byte)8);
         if (null != entity) {
            entity.sortKey = newHappiness;
            entity.health = newHp;
         }

         if (null != this.petIds) {
            this.happiness[this.selectedIndex] = newHappiness;
            this.hp[this.selectedIndex] = newHp;
            this.rank[this.selectedIndex] = newRank;
         }

         this.refreshStats();
      }

      this.session.screen.showStatus(packet.readString());
      this.state = 6;
   }

   /**
    * Result 1 keeps the new order and drops the snapshot; anything else copies the snapshot back
    * and shows the reason. In both cases the partner mark clears and focus returns to the grid.
    */
   public final void onMosaicReorder(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readByte() == 1) {
         this.savedMosaicSkills = null;
         this.savedMosaicIds = null;
      } else {
         System.arraycopy(this.savedMosaicSkills, 0, this.mosaicSkills, 0, this.mosaicSkills.length);
         System.arraycopy(this.savedMosaicIds, 0, this.mosaicIds, 0, this.mosaicSkills.length);
         this.session.screen.showStatus(packet.readString());
      }

      this.swapIndex = -1;
      this.subState = 1;
   }

   /**
    * Reads three skill groups in packet order: the equipped set (equippedSlotCount entries), the
    * learned grid (mosaicSlotCount entries), then a count byte and that many mosaic entries. Icons
    * for both grids are loaded together before the editor opens with fresh tooltip text; on
    * failure the state returns to the list.
    */
   public final void readSkillSetup(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readByte() == 1) {
         this.readSkillGroup((byte)0, ChoiceOptions.equippedSlotCount, packet);
         this.readSkillGroup((byte)1, ChoiceOptions.mosaicSlotCount, packet);
         this.slotCount = packet.readByte();
         this.readSkillGroup((byte)2, this.slotCount, packet);
         // Example: 12 learned and 3 mosaic entries give a 15-entry icon array, with the learned
         // icons first.
         short[] icons = new short[this.savedImages.length + this.mosaicIds.length];
         System.arraycopy(this.savedImages, 0, icons, 0, this.savedImages.length);
         System.arraycopy(this.mosaicIds, 0, icons, this.savedImages.length, this.mosaicIds.length);
         this.session.loadSkillIcons(icons, true);
         this.state = 3;
         this.updateCursorText();
         this.app.dialog = this.menu = null;
         return;
      }

      this.state = 0;
   }

   /**
    * Resolves edits sent from states 4 and 7. Success copies the working equipped arrays into the
    * committed ones, so countChangedSkills drops to 0, and failure copies the committed set back
    * over the edits. Either way the editor (state 3) is shown again.
    */
   public final void onSkillCommit(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readByte() == 1) {
         this.session.screen.showStatus("Gửi thành công");
         System.arraycopy(this.equippedSkills, 0, this.committedSkills, 0, this.equippedSkills.length);
         System.arraycopy(this.equippedImages, 0, this.committedImages, 0, this.equippedImages.length);
         System.arraycopy(this.equippedNames, 0, this.committedNames, 0, this.equippedNames.length);
         System.arraycopy(this.skillLevels, 0, this.committedLevels, 0, this.skillLevels.length);
      } else {
         this.session.screen.showStatus("Cam kết không thành công, hãy thử lại");
         System.arraycopy(this.committedSkills, 0, this.equippedSkills, 0, this.committedSkills.length);
         System.arraycopy(this.committedImages, 0, this.equippedImages, 0, this.committedImages.length);
         System.arraycopy(this.committedNames, 0, this.equippedNames, 0, this.committedSkills.length);
         System.arraycopy(this.committedLevels, 0, this.skillLevels, 0, this.committedLevels.length);
      }

      this.state = 3;
   }

   /**
    * pendingAction tells which request this reply answers. Action 0 loads the mosaic grid and
    * opens state 5, and action 1 stores a confirmation text for subState 2. Action 2 reads the new
    * gold as a long narrowed to int, shows the server message with code 414 and reloads the grid.
    * A failure result shows the server text and keeps the current state.
    */
   public final void onMosaicResult(PacketBuffer packet) {
      this.session.setMode((byte)0);
      if (packet.readByte() == 1) {
         switch(this.pendingAction) {
            case 0:
               this.readMosaic(packet);
               this.updateCursorText();
               this.app.dialog = this.menu = null;
               return;
            case 1:
               this.message = packet.readString();
               this.subState = 2;
               return;
            case 2:
               this.session.hero.gold = (int) packet.readLong();
               this.session.screen.showMessage(packet.readString(), 414);
               this.readMosaic(packet);
               this.subState = 0;
               break;
            default:
               break;
         }
         return;
      }

      this.session.screen.showStatus(packet.readString());
   }

   /**
    * Fills all maxSlots slots: slots at or past activeCount get id -1 and read nothing, so only
    * activeCount ids come from the packet. A positive id is followed by the full record in the
    * order read here, while an id of 0 or below resets the slot to placeholders. Skill and pet
    * sprites are acquired for each filled slot, and releaseResources gives them back.
    */
   public final void readPetList(PacketBuffer packet, byte activeCount) {
      for(byte slot = 0; slot < this.maxSlots; ++slot) {
         this.petIds[slot] = slot >= activeCount ? -1 : packet.readInt();
         if (this.petIds[slot] > 0) {
            this.petNames[slot] = packet.readString();
            this.levelLabels[slot] = packet.readByte() + "Cấp";
            this.hp[slot] = packet.readInt();
            this.maxHp[slot] = packet.readInt();
            this.categoryIds[slot] = packet.readInt();
            this.points[slot] = packet.readInt();
            this.strength[slot] = packet.readInt();
            this.imageIds[slot] = packet.readByte();
            this.petImageIds[slot] = packet.readShort();
            this.happiness[slot] = packet.readByte();
            this.names[slot] = packet.readString();
            this.bonus[slot] = packet.readInt();
            this.rank[slot] = packet.readByte();
            this.tier[slot] = packet.readByte();
            this.lifeSpan[slot] = packet.readByte();
            byte skillCount;
            if ((skillCount = packet.readByte()) > 0) {
               this.skillGrid[slot] = new SpriteSheet[skillCount];

               for(byte i = 0; i < skillCount; ++i) {
                  short skillSpriteId;
                  if ((skillSpriteId = packet.readShort()) > 0) {
                     this.skillGrid[slot][i] = (SpriteSheet)ResourceStore.acquire((byte)0, String.valueOf(skillSpriteId), false);
                  }
               }
            }

            this.petSprites[slot] = (SpriteSet)ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(this.petImageIds[slot]), false);
         } else {
            this.petNames[slot] = slot >= activeCount ? "<\u672a\u6fc0\u6d3b>" : "";
            this.levelLabels[slot] = null;
            this.happiness[slot] = -1;
            this.strength[slot] = -1;
            this.imageIds[slot] = -1;
            this.names[slot] = "----";
            this.bonus[slot] = -1;
            this.rank[slot] = -1;
            this.tier[slot] = -1;
            this.lifeSpan[slot] = -1;
         }
      }

      this.refreshStats();
   }

   /**
    * Forwards a draw to the sheet at x, y and frame, passing bit 2 of flags as the first boolean
    * and bit 1 as the second.
    */
   public final void drawSprite(Graphics g, SpriteSheet sprite, int index, int x, int y, int frame, int width, int height, byte flags) {
      sprite.drawSprite(g, x, y, frame, (flags & 2) != 0, (flags & 1) != 0, (byte)0);
   }

   /**
    * Sends an empty body under code 447 after switching the session to waiting mode.
    */
   public final boolean requestSkillSetup() {
      this.session.setMode(GameContext.MODE_WAITING);
      this.session.writer.rewind();
      return this.session.connection.send(447, this.session.writer.toByteArray());
   }

   /**
    * Records the action in pendingAction so onMosaicResult can parse the reply, then writes the
    * pet id and the action; the slot byte follows only for actions other than 0. The shared writer
    * is rewound first so nothing from an earlier packet is sent.
    */
   public boolean sendMosaicRequest(byte action, byte slotIndex) {
      this.pendingAction = action;
      this.session.setMode(GameContext.MODE_WAITING);
      PacketBuffer buf;
      (buf = this.session.writer).rewind();
      buf.writeInt(this.getSelectedPetId());
      buf.writeByte(action);
      if (action != 0) {
         buf.writeByte(slotIndex);
      }

      return this.session.connection.send(414, buf.toByteArray());
   }

   /**
    * Draws the info panel, the details or the expansion prompt for the selected slot, and three
    * aligned list columns (names, status, level). With a 16-pixel font and six labels, the list
    * starts at 28 + 96 + 8 = 132 and shows (170 - 16) / 16 = 9 rows.
    */
   private void drawPetStatus(Graphics g) {
      int lineHeight;
      int halfLine = (lineHeight = GameResources.fontHeight) >> 1;
      if (this.petIds == null) {
         return;
      }

      UiPainter.drawTitle("Pet", g);
      UiPainter.drawPairedFooter((byte)32, (byte)1, g);
      int rows;
      UiPainter.drawFilledPanel(117, halfLine + 28 + 2, 117, ((rows = this.infoLabels.length) - 1) * lineHeight - 3, 3224638, g);
      // A selection at or past petCount shows the expansion prompt with the hero's gold instead of
      // pet details.
      if (this.selectedIndex >= this.petCount) {
         int middleY = (rows >> 1) * lineHeight;
         UiPainter.drawTextLine("Chìa khóa trung tâm để mở rộng chuồng ngựa", 60, middleY + 28, Graphics.TOP | Graphics.HCENTER, -1, 7590856, g);
         UiPainter.drawTextLine("Ví của tôi", 180, middleY + 28, Graphics.TOP | Graphics.HCENTER, -1, 7590856, g);
         UiPainter.drawItemIcon((Image)null, this.session.hero.gold, 123, middleY + 28 + lineHeight, (byte)2, 7590856, g);
         UiPainter.drawFooterButtons("Mở rộng chuồng ngựa", "Quay trở lại", g);
      } else if (this.petIds[this.selectedIndex] >= 0) {
         for(byte row = 0; row < rows; ++row) {
            // The quality name is drawn on row 1 only when imageIds is a valid index into
            // qualityColors.
            if (row == 1 && this.imageIds[this.selectedIndex] >= 0 && this.imageIds[this.selectedIndex] < GameResources.qualityColors.length) {
               int qualityColor = GameResources.qualityColors[this.imageIds[this.selectedIndex]];
               UiPainter.drawTextLine(ChoiceOptions.qualityNames[this.imageIds[this.selectedIndex]], 232, halfLine + 28 + 3, Graphics.TOP | Graphics.RIGHT, -1, qualityColor, g);
            }

            UiPainter.drawTextLine(this.infoLabels[row], 5, 28 + row * (lineHeight + 1), Graphics.TOP | Graphics.LEFT, -1, 7590856, g);
         }

         if (this.petIds[this.selectedIndex] > 0) {
            if (null == GameResources.happinessImage) {
               GameResources.happinessImage = GameUtil.loadImage("/happiness.png");
            }

            // happiness.png is a strip of 8x8 icons loaded once, and the happiness value picks the
            // cell at x = happiness * 8; for example, 3 gives x 24.
            UiPainter.drawImageRegionFlipped(g, GameResources.happinessImage, this.happiness[this.selectedIndex] << 3, 0, 8, 8, 120, halfLine + 28 + 5, false, false);
            int spriteY = 28 + (rows >> 1) * lineHeight;
            if (this.petSprites[this.selectedIndex] != null && this.petSprites[this.selectedIndex].isLoaded()) {
               int frame = this.animFrame >> 1;
               this.petSprites[this.selectedIndex].paintCell(g, 3, 1, frame, 180, spriteY + (this.petSprites[this.selectedIndex].flags >> 1), false, false, this, (byte)0);
               ++this.animFrame;
            }

            UiPainter.drawGauge(127, halfLine + 28 + 5, 50, this.hp[this.selectedIndex], this.maxHp[this.selectedIndex], g);
         }

         if (this.petIds[this.selectedIndex] == 0) {
            UiPainter.drawFooterButtons((String)null, "Quay trở lại", g);
         }
      }

      int listTop = 28 + (rows * lineHeight + halfLine);
      int listHeight = 320 - listTop - 24 + halfLine - 2;
      byte visibleRows = (byte)((listHeight - lineHeight) / lineHeight);
      UiPainter.drawPanel(g, 2, listTop - halfLine, 236, 320 - listTop - 24 + halfLine - 2);
      UiPainter.drawSelectableList(7, 226, listTop, this.petNames, this.selectedIndex, g, true, visibleRows, "<eo>");
      UiPainter.drawSelectableList(7 + GameResources.charWidth * 7, 226, listTop, this.statusTexts, this.selectedIndex, g, false, visibleRows, "Chơi");
      UiPainter.drawSelectableList(231 - 3 * GameResources.charWidth, 60, listTop, this.levelLabels, this.selectedIndex, g, false, visibleRows, "----");
   }

   /**
    * Falls back to the watched pet when the list arrays are not allocated (before allocateArrays
    * or after releaseResources); otherwise returns the selected slot's id.
    */
   private int getSelectedPetId() {
      if (null == this.petIds) {
         return this.session.hero.watchedId;
      }

      return this.petIds[this.selectedIndex];
   }

   /**
    * True when any bag device has category 37, the category that starts reordering in state 5.
    */
   private boolean hasSpecialSkill() {
      boolean found = false;
      ItemDef[] items;
      int count = (items = this.session.bag.devices).length;

      for(byte i = 0; i < count; ++i) {
         if (null != items[i] && items[i].category == 37) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Frames the cell at index on a 21-pixel grid: column index % columns, row index / columns, so
    * index 7 with 5 columns sits 42 right and 21 down. Whether the tooltip appears depends on the
    * current cursor state, not on index.
    */
   private void drawSlotCell(int left, int top, byte index, Graphics g, int columns, int cellSize, boolean focused) {
      int x = left + 21 * (index % columns);
      int y = top + 21 * (index / columns);
      if (focused) {
         UiPainter.drawCornerFrameDefault(x, y, (byte)1, g);
      } else {
         UiPainter.drawCornerFrame(x, y, 20, 20, (byte)2, g);
      }

      int skillId = 0;
      boolean showTooltip;
      // the tooltip for the focused skill stays visible for 30 paints
      tooltip: {
         // In state 3 the cursor must point at a filled entry: mosaic cells past slotCount and
         // unnamed equipped slots show no tooltip. In state 5, subState 1 needs a cursor below
         // slotCount, and subState 0 forces an id other than -1.
         if (this.state == 3) {
            if (this.cursorArea == 0) {
               if (this.cursorRow >= this.slotCount) {
                  showTooltip = false;
                  break tooltip;
               }

               skillId = this.mosaicSkills[this.cursorRow];
            } else if (this.cursorArea == 1) {
               skillId = this.skillSlots[this.cursorRow];
            } else if (this.cursorArea == 2 && this.equippedNames[this.cursorSkill] == null) {
               showTooltip = false;
               break tooltip;
            }
         } else if (this.state == 5) {
            if (this.subState == 1) {
               if (this.mosaicCursor >= this.slotCount) {
                  showTooltip = false;
                  break tooltip;
               }

               skillId = this.mosaicSkills[this.mosaicCursor];
            } else if (this.subState == 0) {
               skillId = 1;
            }
         }

         // An id of -1 marks an empty entry and hides the tooltip.
         if (skillId == -1) {
            showTooltip = false;
         } else {
            showTooltip = false;
            if (this.blinkCount < 30) {
               showTooltip = true;
               ++this.blinkCount;
            }
         }
      }

      if (showTooltip) {
         this.app.drawTooltip(this.tooltipText, x, y + 21, g, 7590856, null);
      }
   }

   /**
    * Draws count cells on a 21-pixel grid. Cells with an icon entry get a slot box and the cached
    * image: id -1 uses the default attack image, and a missing cache entry leaves the box empty.
    * Cells past the icon array get an empty frame, and six-column grids are also numbered from 1.
    */
   private void drawItemGrid(int left, int top, byte count, int cellSize, short[] icons, Graphics g, int columns) {
      int iconCount = null == icons ? 0 : icons.length;

      for(byte i = 0; i < count; ++i) {
         int x = left + 21 * (i % columns);
         int y = top + 21 * (i / columns);
         if (i < iconCount) {
            UiPainter.drawSlotBox(x, y, g);
            Image icon;
            if (icons[i] == -1) {
               icon = GameResources.defaultAttackImage;
            } else {
               icon = (Image)GameContext.iconCache.get(String.valueOf(icons[i]));
            }

            if (icon != null) {
               g.drawImage(icon, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            UiPainter.drawFrameSlot(x, y, g);
         }

         if (columns == 6) {
            UiPainter.drawNumber(x, y, i + 1, g);
         }
      }
   }

   /**
    * Builds the tooltip for the entry under the active cursor: name, a fixed label, the rank and,
    * for grid entries, a suffix chosen by the entry's flag (1 gives the second suffix). When the
    * cursor is past the data, the old text and blink count are kept.
    */
   private void updateCursorText() {
      if (this.state == 3) {
         if (this.cursorArea == 0) {
            if (this.cursorRow >= this.slotCount) {
               return;
            }

            this.tooltipText = this.mosaicNames[this.cursorRow] + "\u00a0Đánh giá" + this.mosaicRanks[this.cursorRow]
                  + "(" + (this.passiveFlags[this.cursorRow] != 1 ? "Active)" : "Thụ động)");
         } else if (this.cursorArea == 1) {
            if (this.cursorRow >= this.skillRanks.length) {
               return;
            }

            this.tooltipText = this.skillNames[this.cursorRow] + "\u00a0Đánh giá" + this.skillRanks[this.cursorRow]
                  + "(" + (this.activeFlags[this.cursorRow] != 1 ? "Active)" : "Thụ động)");
         } else if (this.cursorArea == 2) {
            if (this.equippedNames[this.cursorSkill] == null) {
               return;
            }

            this.tooltipText = this.equippedNames[this.cursorSkill] + "\u00a0Đánh giá" + this.skillLevels[this.cursorSkill];
         }
      } else if (this.state == 5 && this.subState == 1) {
         if (this.mosaicCursor >= this.slotCount) {
            return;
         }

         this.tooltipText = this.mosaicNames[this.mosaicCursor] + "\u00a0Đánh giá" + this.mosaicRanks[this.mosaicCursor];
      }

      this.blinkCount = 0;
   }

   // returns -2 when moving down past the last row and -1 when moving up past the first row
   private static byte moveCursorIndex(byte index, byte count, int key, byte rowLength) {
      switch(key) {
         case -4:
            if (index + 1 > count - 1) {
               index = 0;
               break;
            }

            ++index;
            break;
         case -3:
            index = (byte)(index - 1 < 0 ? (int)index : index - 1);
            break;
         case -2:
            if (index + 5 > count - 1) {
               return -2;
            }

            index = (byte)(index + 5);
            break;
         case -1:
            if (index - 5 < 0) {
               return -1;
            }

            index = (byte)(index - 5);
            break;
         default:
            break;
      }

      return index;
   }

   /**
    * Reads count entries: an int id and, for ids other than -1, an icon short, a rank byte, a
    * label string and, for groups 1 and 2, a flag byte. Entries of -1 read nothing more and keep
    * icon 0, rank 0 and a null label. Group 0 becomes the committed equipped set; groups 1 and 2
    * replace the learned and mosaic arrays.
    */
   private void readSkillGroup(byte group, byte count, PacketBuffer packet) {
      byte[] flags = null;
      String[] labels = new String[count];
      int[] ids = new int[count];
      short[] icons = new short[count];
      byte[] ranks = new byte[count];
      if (group != 0) {
         flags = new byte[count];
      }

      for(byte i = 0; i < count; ++i) {
         ids[i] = -1;
      }

      for(byte i = 0; i < count; ++i) {
         ids[i] = packet.readInt();
         if (ids[i] != -1) {
            icons[i] = packet.readShort();
            ranks[i] = packet.readByte();
            labels[i] = packet.readString();
            if (group != 0) {
               flags[i] = packet.readByte();
            }
         }
      }

      if (group == 0) {
         this.committedSkills = ids;
         this.committedImages = icons;
         this.committedLevels = ranks;
         this.committedNames = labels;
         this.equippedSkills = new int[ChoiceOptions.equippedSlotCount];
         this.equippedImages = new short[ChoiceOptions.equippedSlotCount];
         this.equippedNames = new String[ChoiceOptions.equippedSlotCount];
         this.skillLevels = new byte[ChoiceOptions.equippedSlotCount];
         // The working copies start equal to the committed set, so countChangedSkills stays 0
         // until a slot is edited.
         System.arraycopy(this.committedSkills, 0, this.equippedSkills, 0, this.committedSkills.length);
         System.arraycopy(this.committedImages, 0, this.equippedImages, 0, this.committedImages.length);
         System.arraycopy(this.committedNames, 0, this.equippedNames, 0, this.committedImages.length);
         System.arraycopy(this.committedLevels, 0, this.skillLevels, 0, this.committedImages.length);
         return;
      }

      if (group == 1) {
         this.skillSlots = ids;
         this.savedImages = icons;
         this.skillRanks = ranks;
         this.skillNames = labels;
         this.activeFlags = flags;
         return;
      }

      if (group == 2) {
         this.mosaicSkills = ids;
         this.mosaicIds = icons;
         this.mosaicRanks = ranks;
         this.mosaicNames = labels;
         this.passiveFlags = flags;
      }
   }

   /**
    * Reads the mosaic group, loads its icons and opens state 5 on the item list. The count byte is
    * consumed, but the group is read with ChoiceOptions.passiveSlotCount entries, so the reply has
    * to carry that many.
    */
   private void readMosaic(PacketBuffer packet) {
      this.slotCount = packet.readByte();
      this.slotCount = ChoiceOptions.passiveSlotCount;
      this.readSkillGroup((byte)2, this.slotCount, packet);
      this.session.loadSkillIcons(this.mosaicIds, true);
      this.state = 5;
      this.subState = 0;
   }

   /**
    * Returns every pet, preview and skill sprite to ResourceStore by key, then nulls the arrays
    * and the app menu. Afterwards petIds is null, so refreshStats and drawPetStatus do nothing and
    * getSelectedPetId falls back to the watched pet until allocateArrays runs again.
    */
   public final void releaseResources() {
      if (null != this.petSprites) {
         for(int i = 0; i < this.petSprites.length; ++i) {
            if (this.petSprites[i] != null) {
               ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, this.petSprites[i].resourceName);
            }

            this.petSprites[i] = null;
         }
      }

      if (this.previewSprite != null) {
         ResourceStore.releaseByKey(ResourceStore.TYPE_SPRITE_SHEET, this.previewSprite.resourceName);
      }

      this.previewSprite = null;
      this.petSprites = null;
      this.petImageIds = null;
      this.petIds = null;
      this.petNames = null;
      this.levelLabels = null;
      this.hp = null;
      this.maxHp = null;
      this.strength = null;
      this.imageIds = null;
      this.mosaicSkills = null;
      this.skillSlots = null;
      this.committedSkills = null;
      this.equippedImages = null;
      this.equippedSkills = null;
      this.mosaicIds = null;
      this.savedImages = null;
      this.committedImages = null;
      this.mosaicRanks = null;
      this.skillRanks = null;
      this.committedLevels = null;
      this.mosaicNames = null;
      this.skillNames = null;
      this.committedNames = null;
      this.happiness = null;
      if (null != this.skillGrid && this.skillGrid.length > 0) {
         for(byte i = 0; i < this.skillGrid.length; ++i) {
            if (null != this.skillGrid[i]) {
               for(byte j = 0; j < this.skillGrid[i].length; ++j) {
                  if (null != this.skillGrid[i][j]) {
                     // Skill sheets are released with their own languageIndex as the type key,
                     // while pet sprites use TYPE_SPRITE_SHEET.
                     ResourceStore.releaseByKey(((LoadableResource)this.skillGrid[i][j]).languageIndex, this.skillGrid[i][j].resourceName);
                  }

                  this.skillGrid[i][j] = null;
               }

               this.skillGrid[i] = null;
            }
         }
      }

      this.skillGrid = null;
      this.passiveFlags = null;
      this.activeFlags = null;
      this.app.menu = null;
      this.savedMosaicIds = null;
      this.skillSlots = null;
      this.infoLabels = null;
   }

   /**
    * Writes the slot, then the direction (1 moves a backpack pet into the depot, 0 moves one out),
    * under code 448, and records the direction in movingToDepot for onDepotMove.
    */
   private boolean sendDepotMove(byte direction, byte slot) {
      this.session.setMode(GameContext.MODE_WAITING);
      PacketBuffer buf;
      (buf = this.session.writer).rewind();
      buf.writeByte(slot);
      buf.writeByte(direction);
      movingToDepot = direction == 1;
      return this.session.connection.send(448, buf.toByteArray());
   }

   /**
    * Writes one byte under code 449: handleDepotKey sends 0 from a depot row past the data and 1
    * from the depotMode 1 dialog.
    */
   private boolean sendDepotExpand(byte confirm) {
      this.session.setMode(GameContext.MODE_WAITING);
      PacketBuffer buf;
      (buf = this.session.writer).rewind();
      buf.writeByte(confirm);
      return this.session.connection.send(449, buf.toByteArray());
   }

   /**
    * Writes the selected pet id and the skill id under code 483; the int id is cast to short, so
    * only its low 16 bits are sent.
    */
   private boolean sendUseSkill(short skillId) {
      this.app.resetIdle();
      this.session.setMode(GameContext.MODE_WAITING);
      PacketBuffer buf;
      (buf = this.session.writer).rewind();
      buf.writeInt(this.getSelectedPetId());
      buf.writeShort(skillId);
      return this.session.connection.send(483, buf.toByteArray());
   }

   /**
    * Sends one action byte under code 398: 0 from the expansion row, 1 when a message from
    * onPetReleased is confirmed.
    */
   private boolean sendActionRequest(byte action) {
      this.session.setMode(GameContext.MODE_WAITING);
      PacketBuffer buf;
      (buf = this.session.writer).rewind();
      buf.writeByte(action);
      return this.session.connection.send(398, this.session.writer.toByteArray());
   }

   /**
    * Sends a pet id under code 395; it is used by popup result 2 and by key 48 on the depot
    * screen.
    */
   private boolean sendPetUse(int petId) {
      PacketBuffer buf = this.session.writer;
      this.session.setMode(GameContext.MODE_WAITING);
      buf.rewind();
      buf.writeInt(petId);
      return this.session.connection.send(395, buf.toByteArray());
   }

   /**
    * Sends the selected slot's pet id, the entry count and every mosaic skill id as a short, in
    * the current grid order, under code 415.
    */
   private boolean sendSkillSet() {
      this.session.setMode(GameContext.MODE_WAITING);
      PacketBuffer buf;
      (buf = this.session.writer).rewind();
      buf.writeInt(this.petIds[this.selectedIndex]);
      byte count = (byte)this.mosaicSkills.length;
      buf.writeByte(count);

      for(byte i = 0; i < count; ++i) {
         buf.writeShort((short)this.mosaicSkills[i]);
      }

      return this.session.connection.send(415, buf.toByteArray());
   }

   /**
    * Sends the pet id followed by the equippedSlotCount working skill ids, including 0 for slots
    * cleared with key 35, under code 413.
    */
   private boolean refreshStatsFor(int petId) {
      PacketBuffer buf = this.session.writer;
      this.session.setMode(GameContext.MODE_WAITING);
      buf.rewind();
      buf.writeInt(petId);

      for(byte i = 0; i < ChoiceOptions.equippedSlotCount; ++i) {
         buf.writeInt(this.equippedSkills[i]);
      }

      return this.session.connection.send(413, buf.toByteArray());
   }

   /**
    * Counts the slots whose working id differs from the committed one; for example, committed {5,
    * 7, -1} and working {5, 0, -1} give 1.
    */
   private byte countChangedSkills() {
      byte changed = 0;

      for(byte i = 0; i < this.equippedSkills.length; ++i) {
         if (this.equippedSkills[i] != this.committedSkills[i]) {
            ++changed;
         }
      }

      return changed;
   }

   /**
    * Shows the panel built by the session in state 2 and drops the popup.
    */
   public final void openSkillPanel() {
      this.app.infoPanel = this.session.buildSkillPanel();
      this.state = 2;
      this.app.dialog = this.menu = null;
   }

   /**
    * Loads the depot layout, fills both lists with focus on depot row 0, and replaces the current
    * app menu after resetting it.
    */
   public final void openDepot() {
      WidgetContainer container;
      (container = new WidgetContainer()).loadFromResource("/data/ui/petDepot.bin");
      this.fillDepotList(container, (byte)1, (byte)0);
      container.navMode = 2;
      if (this.app.menu != null) {
         this.app.menu.reset();
         this.app.menu = null;
      }

      this.app.menu = container;
   }

   // mode 1 focuses the depot list at index, mode 3 the backpack list
   private void fillDepotList(WidgetContainer container, byte mode, byte index) {
      // Only mode 1 applies index to the depot table; mode 3 passes it on to fillBagList.
      byte selection = mode == 1 ? index : (byte)-1;
      if (container != null) {
         int used = 0;
         TableView table;
         (table = (TableView)container.getItem((byte)1)).clearRows();
         int size = this.depotPets == null ? 0 : this.depotPets.length;
         // The table has depotCapacity rows: existing entries first, then expansion rows up to the
         // capacity. Example: capacity 10 and six rows holding four pets give four named rows, two
         // empty ones, four expansion rows and a title of 4/6.
         String[][] cells = new String[this.depotCapacity][table.getColumnCount()];
         int[][] colors = new int[this.depotCapacity][table.getColumnCount()];

         for(byte row = 0; row < this.depotCapacity; ++row) {
            colors[row] = new int[]{14327619};
            if (row >= size) {
               cells[row][0] = "Mở rộng";
               cells[row][1] = "\uff0d\uff0d";
            } else if (this.depotPets[row] == null) {
               cells[row][0] = "Air";
               cells[row][1] = "\uff0d\uff0d";
            } else {
               cells[row][0] = this.depotPets[row].name;
               cells[row][1] = this.depotPets[row].level + "Cấp";
               ++used;
            }
         }

         boolean[] columnFlags = new boolean[table.getColumnCount()];

         for(byte column = 0; column < table.getColumnCount(); ++column) {
            // Every column except the first is flagged.
            columnFlags[column] = column != 0;
         }

         table.hasTitle = false;
         table.setRows(null, cells, colors, columnFlags);
         // With a selection the table takes focus at that row; otherwise it is reset to row 0
         // without taking focus.
         if (selection > -1) {
            container.setFocusId(((Component)table).style);
            table.setSelected(selection);
            table.updateLayout();
         } else {
            table.setSelected((byte)0);
            table.updateLayout();
         }

         TextWidget title;
         (title = (TextWidget)container.getItem((byte)0)).hasBorder = false;
         title.text = "Pet Kho hàng: (" + used + "/" + size + ")";
      }

      this.fillBagList(container, mode == 3 ? index : (byte)-1);
   }

   /**
    * Builds the backpack table with one row per entry plus a state column, and refreshes the gold
    * label. Container items 2 and 3 are the backpack title and table, 0 and 1 the depot ones, and
    * 4 the price label.
    */
   private void fillBagList(WidgetContainer container, byte selection) {
      if (container == null) {
         return;
      }

      int used = 0;
      TableView table;
      (table = (TableView)container.getItem((byte)3)).clearRows();
      int size = this.bagPets == null ? 0 : this.bagPets.length;
      String[][] cells = new String[size][table.getColumnCount()];
      int[][] colors = new int[size][table.getColumnCount()];

      for(byte row = 0; row < size; ++row) {
         colors[row] = new int[]{14327619};
         if (this.bagPets[row] == null) {
            cells[row][0] = "Air";
            cells[row][1] = "\uff0d\uff0d";
            cells[row][2] = "\uff0d\uff0d";
         } else {
            cells[row][0] = this.bagPets[row].name;
            // The state indexes depotStateNames, so it must be 0 or 1.
            cells[row][1] = depotStateNames[this.bagPets[row].state];
            cells[row][2] = this.bagPets[row].level + "Cấp";
            ++used;
         }
      }

      boolean[] columnFlags = new boolean[table.getColumnCount()];

      for(byte column = 0; column < table.getColumnCount(); ++column) {
         columnFlags[column] = column != 0;
      }

      table.hasTitle = false;
      table.setRows(null, cells, colors, columnFlags);
      if (selection > -1) {
         container.setFocusId(((Component)table).style);
         table.setSelected(selection);
         table.updateLayout();
      } else {
         table.setSelected((byte)0);
         table.updateLayout();
      }

      TextWidget title;
      (title = (TextWidget)container.getItem((byte)2)).hasBorder = false;
      title.text = "Ba lô: (" + used + "/" + size + ")";
      PriceLabel money;
      (money = (PriceLabel)container.getItem((byte)4)).price = this.session.hero.gold;
      money.mode = 2;
   }

   /**
    * Draws the depot screen, then a footer that shows what -5/-6 will do for the focused row,
    * matching handleDepotKey. That is expansion on a depot row past the data, taking out a filled
    * depot row, or putting in a backpack pet whose state is 0. depotMode 1 shows the expansion
    * confirmation instead.
    */
   public final void paintDepot(Graphics g) {
      if (this.app.isBusy && this.app.gameState.mode == 0) {
         this.app.paintFullscreen(g);
         this.drawPetSprite(g, this.previewSprite);
         return;
      }

      UiPainter.drawTitle("Pet Kho", g);
      if (this.app.menu != null) {
         this.app.menu.paint(g);
      }

      if (this.app.depotMode == 0) {
         short selected = -1;
         DepotSlot pet = null;
         byte focus;
         if ((focus = this.app.menu.focusId) == 1 || focus == 3) {
            selected = ((TableView)this.app.menu.getItem(focus)).getSelected();
         }

         if (focus == 1) {
            if (selected >= (this.depotPets == null ? 0 : this.depotPets.length)) {
               UiPainter.drawFooterButtons("Mở rộng", "Quay trở lại", g);
            } else {
               if (selected != -1) {
                  pet = this.depotPets[selected];
               }

               if (pet != null) {
                  UiPainter.drawFooterButtons("Hủy bỏ", "Quay trở lại", g);
               } else {
                  UiPainter.drawFooterButtons((String)null, "Quay trở lại", g);
               }
            }
         } else if (focus == 3) {
            if (this.bagPets != null && selected >= this.bagPets.length) {
               UiPainter.drawFooterButtons("Mở rộng", "Quay trở lại", g);
            } else {
               if (selected != -1 && this.bagPets != null) {
                  pet = this.bagPets[selected];
               }

               if (pet != null) {
                  if (pet.state == 0) {
                     UiPainter.drawFooterButtons("Trong", "Quay trở lại", g);
                  } else {
                     UiPainter.drawFooterButtons((String)null, "Quay trở lại", g);
                  }
               } else {
                  UiPainter.drawFooterButtons((String)null, "Quay trở lại", g);
               }
            }
         }

         UiPainter.drawFooterText("'0 'Key để nhanh chóng xem", g);
         return;
      }

      if (this.app.depotMode == 1) {
         UiPainter.drawChoiceDialog(g, this.message, (byte)3);
      }
   }

   /**
    * Arrow keys go to the container, and -7 clears both lists and returns to the previous screen.
    * Key 48 sends the focused pet's id, and -5/-6 act on the focused row as the footer shows. In
    * depotMode 1 only the confirm and cancel keys act.
    */
   public final void handleDepotKey(int key) {
      if (this.app.isBusy && this.app.gameState.mode == 0) {
         this.app.handlePopupInput();
         return;
      }

      if (this.app.menu == null) {
         return;
      }

      if (this.app.depotMode == 0) {
         if (key == -1 || key == -2 || key == -3 || key == -4) {
            this.app.menu.handleKey(key);
            return;
         }

         if (key != -5 && key != -6) {
            if (key == -7) {
               this.depotPets = null;
               this.bagPets = null;
               this.app.switchState((short)this.app.previousScreen, true);
               return;
            }

            if (key == 48) {
               byte selected = -1;
               byte focus;
               if ((focus = this.app.menu.focusId) == 1 || focus == 3) {
                  selected = (byte)((TableView)this.app.menu.getItem(focus)).getSelected();
               }

               if (focus == 1) {
                  DepotSlot pet;
                  if (selected >= 0 && this.depotPets != null && selected < this.depotPets.length && (pet = this.depotPets[selected]) != null) {
                     this.sendPetUse(pet.id);
                     // Clearing dataCached makes readPetDetail build a new skillGrid for this
                     // depot pet instead of keeping a list slot's sprites; backpack pets leave the
                     // flag as it is.
                     dataCached = false;
                     return;
                  }
               } else {
                  DepotSlot pet;
                  if (focus == 3 && selected >= 0 && this.bagPets != null && selected < this.bagPets.length && (pet = this.bagPets[selected]) != null) {
                     this.sendPetUse(pet.id);
                     return;
                  }
               }
            }
         } else {
            byte selected = -1;
            DepotSlot pet = null;
            byte focus;
            if ((focus = this.app.menu.focusId) == 1 || focus == 3) {
               selected = (byte)((TableView)this.app.menu.getItem(focus)).getSelected();
            }

            if (focus == 1) {
               if (selected >= (this.depotPets == null ? 0 : this.depotPets.length)) {
                  this.sendDepotExpand((byte)0);
                  return;
               }

               if (selected != -1) {
                  pet = this.depotPets[selected];
               }

               if (pet != null) {
                  this.sendDepotMove((byte)0, selected);
                  return;
               }
            } else if (focus == 3) {
               if (selected != -1 && this.bagPets != null) {
                  pet = this.bagPets[selected];
               }

               if (pet != null) {
                  if (pet.state == 0) {
                     this.sendDepotMove((byte)1, selected);
                     return;
                  }

                  // A backpack pet whose state is not 0 is not moved in; a status text is shown
                  // instead.
                  this.session.screen.showStatus("Nhà nước phần còn lại của các con vật cưng có thể được đặt trong thanh vật nuôi.");
                  return;
               }
            }
         }
      } else if (this.app.depotMode == 1) {
         if (key == -5 || key == -6) {
            this.sendDepotExpand((byte)1);
            return;
         }

         if (key == -7) {
            this.app.depotMode = 0;
         }
      }
   }

   /**
    * Moves the entry to the other list only when both indices are in range and the target is
    * empty, then sets its state to 0; otherwise it shows a fixed error status and leaves both
    * lists unchanged.
    */
   private void movePet(boolean intoDepot, byte from, byte to) {
      String error = "-Vị trí pháp lý";
      if (intoDepot) {
         if (from >= 0 && from < this.bagPets.length && to >= 0 && to < this.depotPets.length && this.depotPets[to] == null) {
            this.depotPets[to] = this.bagPets[from];
            this.bagPets[from] = null;
            this.depotPets[to].state = 0;
            error = null;
         }
      } else if (from >= 0 && from < this.depotPets.length && to >= 0 && to < this.bagPets.length && this.bagPets[to] == null) {
         this.bagPets[to] = this.depotPets[from];
         this.depotPets[from] = null;
         this.bagPets[to].state = 0;
         error = null;
      }

      if (error != null) {
         this.session.screen.showStatus(error);
      }
   }

   /**
    * Categories 33, 52 and 55 qualify for the state 6 item picker.
    */
   private static boolean isSpecialType(byte category) {
      if (category != 33 && category != 52 && category != 55) {
         return false;
      }

      return true;
   }
}

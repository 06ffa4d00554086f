/*
 * Drives a four-state gas screen on a fixed 240 by 320 canvas. State 0 lists five server-supplied
 * options above an inventory list, state 1 places items into fifteen slots on a circle around the
 * hero, state 2 shows one item being upgraded with a multi-select list of items to consume, and
 * state 3 is a plain inventory list. setState releases the state being left, records it in
 * previousState and builds the new one, while paint and handleKey branch on the same state byte.
 * Key actions send byte payloads under codes 636 to 639 and switch to waiting mode, and
 * handleMessage reads the matching replies, returns to ready mode and updates the fields that
 * paint draws. initSlotPanels rebuilds the shared list panel, and itemIndexMap turns its rows back
 * into bag indices for every request.
 */
import javax.microedition.lcdui.Graphics;

// Gas screen: refining options, collection slots around the hero and the upgrade view
public final class GasScreen extends BaseScreen2 {

    // --- State tracking ---
    private byte previousState = -1;
    /**
     * Stays -1 until the first setState or openCollect call, so paint and handleKey draw and do
     * nothing before then.
     */
    private byte state = -1;
    /**
     * Holds the option index (0 to 4) in state 0 and the slot index (0 to 14) in state 1. In state
     * 1, initSlotPanels also reads it through slotGroups to choose which items to list.
     */
    private byte selected;
    /**
     * Used only in state 0: 0 is the option row, 1 is the bubble below it and 2 is the inventory
     * list.
     */
    private byte focusArea;
    /**
     * While true in state 0, paint shows only the selected option's detail text and key -7 is the
     * only key handled.
     */
    private boolean detailView = false;

    // --- List shown in the slot panel ---
    private ItemDef[] listItems;
    /**
     * After initSlotPanels, positions 0 to count-1 hold bag indices and the rest hold -1. It is
     * only valid together with the listItems built in the same call.
     */
    private byte[] itemIndexMap;     // list position -> inventory index

    // --- Text blocks ---
    private TextLayout effectText;
    /**
     * Shared between states: in state 0 it holds the selected option text or the fixed focus-1
     * line, and in state 2 the grade line built by the 639 reply.
     */
    private TextLayout infoText;
    private TextLayout expText;

    // --- Option data received from the server ---
    private String[] optionTexts;
    /**
     * Filled by the 636 reply and cleared to an empty string right after it is shown.
     */
    private String pendingMessage;
    private String[] optionDetails;
    /**
     * Indexed in parallel with optionNames, so all three option arrays need five entries.
     * setState(0) allocates them and the 636 reply fills them.
     */
    private boolean[] optionEnabled;

    // --- Layout ---
    private short margin = 4;
    /**
     * Sets the horizontal step between option names. With a fontHeight of 16 it is (232 - 160) / 4
     * + 32 = 50, so names start at x 4, 54, 104, 154 and 204. The value is fixed when the object
     * is built.
     */
    private short columnWidth = (short) ((240 - (margin << 1) - GameResources.fontHeight * 10) / 4
            + (GameResources.fontHeight << 1));
    /**
     * Gives every TextLayout the canvas width less both margins: 240 - 8 = 232.
     */
    private short textWidth = (short) (240 - (margin << 1));

    // --- Item queried with the '0' key ---
    private String queriedName = "";
    /**
     * Stays -1 until a '0' key query records the queried item's maxCount. onConfirm later passes
     * it on as the selected target and icon id.
     */
    private int queriedId = -1;

    private String[] optionNames = {"Fine r\u1eafn", "Kh\u00ed-r\u1eafn", "C\u00f3 ngh\u0129a l\u00e0 cho",
            "Linh h\u1ed3n V", "Linh h\u1ed3n c\u1ee7a T\u00e2y T\u1ea1ng"};
    /**
     * Each entry is a rarityColors index used to colour the matching option name while that option
     * is disabled.
     */
    private int[] optionQualities = {1, 2, 3, 4, 7};

    /**
     * Static, so it is shared by every instance. While true, keys -5 and -6 in the collection view
     * do nothing. closeCollect sets it back to false.
     */
    public static boolean isRecycleOpen = false;

    HeroSprite heroSp;

    // layout constants
    private static byte GRID_SPACING = (byte) GameResources.fontHeight;
    /**
     * Together with GRID_SPACING it feeds labelOffsets, the x/y shift of each element name from
     * the middle slot of its group, one pair per element.
     */
    private static byte PANEL_PADDING_Y = 25;

    // --- Collection view ---
    private int[][] slotPositions;
    /**
     * The first five entries colour the outer arc and label outline of each element, and the next
     * five colour the inner arc and label text. paintCollect also uses slot index / 3 to choose a
     * frame colour from the first five.
     */
    private int[] arcColors = {16776960, 65500, 65535, 16711680, 12824416, 4660992, 11581, 91, 3801602, 0};

    // label offsets for each element name around the circle
    private static byte[][] labelOffsets = {
            {(byte) (GRID_SPACING + 5), (byte) -GRID_SPACING},
            {5, (byte) -PANEL_PADDING_Y},
            {(byte) -GRID_SPACING, (byte) (-GRID_SPACING - 15)},
            {(byte) (-GRID_SPACING - 5), (byte) (GRID_SPACING >> 1)},
            {GRID_SPACING, GRID_SPACING}
    };

    private ItemDef[] slotsPlaceholderUnused;
    /**
     * In state 1 this is the same array object as game.hero.skillSlots, so writes to it in the 637
     * reply change the hero's slots directly.
     */
    private ValueRange[] slots;
    /**
     * Holds slot index / 3: slots 0 to 2 give group 0, 12 to 14 give group 4. initSlotPanels lists
     * only bag items whose category equals the group of the selected slot.
     */
    private byte[] slotGroups;       // element group of each slot
    private String[] elementNames = {"V\u00e0ng", "G\u1ed7", "N\u01b0\u1edbc", "L\u1eeda", "Tr\u00e1i \u0111\u1ea5t"};
    private String[] slotMenu = {"Th\u1ef1c b\u00e0o n\u00e2ng c\u1ea5p", "H\u1ee7y b\u1ecf c\u00e1c"};
    /**
     * Collection view mode: -1 means moving between slots, 0 means picking an inventory item for
     * an empty slot, and 1 means the two-entry slot menu is open.
     */
    private byte collectMode = -1;
    /**
     * Sum of defaultValue over occupied slots. It is recomputed when the view opens and adjusted
     * by each successful 637 reply.
     */
    private int totalPower = 0;
    /**
     * The 637 reply reads this again to choose how to apply the swap, so it must still hold the
     * value sent.
     */
    private byte swapMode = -1;      // 0 = put into slot, 1 = take out of slot

    // --- Selected item during upgrade ---
    private ValueRange upgradeTarget;
    private String upgradeName;
    /**
     * These three are reset to their base text by each 639 reply before the server strings are
     * appended, so repeated replies do not stack suffixes.
     */
    private String effectLabel = "T\u00e1c d\u1ee5ng:";
    private String gradeLabel = "C\u1ea5p d\u01b0\u1edbi:";
    private String expLabel = "Kinh nghi\u1ec7m:";
    /**
     * Holds a bag index when upgradeSource is 0 and a slot index when it is 1. Both are sent with
     * 639 and 638 requests.
     */
    private byte upgradeIndex = -1;
    private byte upgradeSource = -1; // 0 = inventory, 1 = collection slot

    // --- Action menus ---
    private String[] swallowMenu = {"Swallow", "M\u1ed9t ch\u00eca kh\u00f3a \u0111\u1ec3 x\u1ea3 t\u1ea5t c\u1ea3"};
    /**
     * 0 while the swallow popup is open in state 2, otherwise -1. Key handling checks it before
     * any other key.
     */
    private byte upgradeMenuState = -1;
    /**
     * Counts paint calls in state 2. Once it passes 240 it goes back to 0 and the upgrade hint is
     * shown again.
     */
    private int hintTimer = 0;
    private String[] upgradeMenu = {"Th\u1ef1c b\u00e0o n\u00e2ng c\u1ea5p"};

    // unit circle points (scaled by 100) for the 15 collection slots
    private int[][] circlePoints = {{100, 0}, {91, 40}, {66, 74}, {30, 95}, {-10, 99}, {-49, 86}, {-80, 58},
            {-97, 20}, {-97, -20}, {-81, -58}, {-50, -86}, {-10, -99}, {30, -95}, {66, -74}, {91, -40}};
    /**
     * Set by the 639 reply. sendLevelCommand(639) enters state 2 only when this is true, because
     * state 2 needs the text layouts that this reply builds.
     */
    private boolean upgradeReady = false;
    /**
     * Records the last byte sent by sendLevel. sendLevelCommand(636) moves the list selection to
     * its last item only when this is not -1.
     */
    private byte requestedOption = -1;

    public GasScreen(GameContext gc) {
        super(gc);
    }

    // --- Render current state ---
    public final void paint(Graphics g) {
        // Clears the whole canvas each frame, because the states draw different layouts on the
        // same area.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (state) {
            case 0: // option list
            {
                // When paintOverlay returns true, something else has drawn over the screen and the
                // state's own drawing is skipped.
                if (!screenManager.paintOverlay(g)) {
                    if (detailView) {
                        // detail view for selected option
                        UiPainter.drawHeaderScreen(optionNames[selected], g);
                        UiPainter.drawWrappedText(optionDetails[selected], 15, 33, 7590856, g);
                        break;
                    }
                    UiPainter.drawHeaderScreen("Lianqi", g);
                    int totalH = 0;
                    // The box is tall enough for the info lines plus one spare line, the option
                    // row and the bubble. With 2 info lines, a fontHeight of 16 and columnWidth 50
                    // it is 48 + 50 + 10 + 16 + 5 = 129.
                    UiPainter.drawBoxWithShadow(0, 28, 240,
                            (infoText.getLineCount() + 1) * GameResources.fontHeight + columnWidth + 10
                                    + GameResources.fontHeight + 5,
                            2239288, g);
                    infoText.paint(margin, 38, 0, infoText.getLineCount(), g, -1, false);
                    // Option names sit directly under the info text: with 2 lines of height 16
                    // they are drawn at y 38 + 32 = 70.
                    short rowY = (short) (38 + infoText.getLineCount() * GameResources.fontHeight);
                    for (int i = 0; i < optionNames.length; i++) {
                        // Enabled options share one fixed colour pair, while disabled ones are
                        // coloured by their quality through optionQualities.
                        if (optionEnabled[i]) {
                            UiPainter.drawStringAt(g, optionNames[i], margin + (totalH + columnWidth) * i, rowY,
                                    Graphics.TOP | Graphics.LEFT, 16711680, 16775065, 1);
                        } else {
                            UiPainter.drawStringAt(g, optionNames[i], margin + (totalH + columnWidth) * i, rowY,
                                    Graphics.TOP | Graphics.LEFT, 0, GameResources.rarityColors[optionQualities[i]], 1);
                        }
                        // The corner frame marks the selected option only while the option row has
                        // focus.
                        if (selected == i && focusArea == 0) {
                            UiPainter.drawCornerFrame(margin + (totalH + columnWidth) * i - 3 + GameResources.fontHeight,
                                    rowY - 3 + GameResources.fontHeight + 5, 3, 3, (byte) 2, g);
                        }
                    }
                    // Moves past the option row to the line where the bubble is drawn. The bubble
                    // is highlighted when focusArea is 1.
                    rowY = (short) (rowY + (2 + GameResources.fontHeight + 5));
                    UiPainter.drawTextBubble("\u53ec\u5524'\u9b44\u4f0f'", 120, rowY, g, (byte) 2,
                            focusArea == 1);
                    rowY = (short) (rowY + (GameResources.fontHeight + 6));
                    // The list box starts 3 pixels above rowY and its height is chosen so its
                    // bottom edge is always at y 292, just above the key hint.
                    UiPainter.drawBoxWithShadow(0, rowY - 3, 240, 320 - rowY - 28 + 3, 2239288, g);
                    // textPanel and popup may be null here, for example before the first list is
                    // built or when no menu is open.
                    if (textPanel != null) {
                        textPanel.paint(g);
                    }
                    if (popup != null) {
                        popup.paint(g);
                    }
                    UiPainter.drawTextLine("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", 120,
                            320 - GameResources.fontHeight, Graphics.TOP | Graphics.HCENTER, 0, 7590856, g);
                }
                return;
            }
            case 1: // collection view
                paintCollect(g);
                return;
            case 2: // upgrade detail
            {
                if (!screenManager.paintOverlay(g)) {
                    UiPainter.drawHeaderScreen("Th\u1ef1c b\u00e0o n\u00e2ng c\u1ea5p", g);
                    screenManager.drawItemSlot(margin, 33, g, upgradeTarget, false, false);
                    int rowY = 33 + (GameResources.fontHeight + 5);
                    // The item name is coloured by rarityColors at upgradeTarget.slot, so slot
                    // must be a valid rarity index.
                    UiPainter.drawTextLine(upgradeName, margin, rowY, 20, 16777215,
                            GameResources.rarityColors[upgradeTarget.slot], g);
                    rowY = rowY + GameResources.fontHeight;
                    // The exp, effect and grade layouts are stacked downward, each moving rowY by
                    // its line count times fontHeight. All three come from the 639 reply.
                    expText.paint(margin, rowY, 0, expText.getLineCount(), g, -1, false);
                    rowY = rowY + expText.getLineCount() * GameResources.fontHeight;
                    effectText.paint(margin, rowY, 0, effectText.getLineCount(), g, -1, false);
                    rowY = rowY + effectText.getLineCount() * GameResources.fontHeight;
                    infoText.paint(margin, rowY, 0, infoText.getLineCount(), g, -1, false);
                    // Frames the consumable list from 10 pixels above its top to 13 pixels below
                    // its bottom.
                    UiPainter.drawBoxWithShadow(0, ((Component) active(0)).y - 10, 240, active(0).height + 23,
                            2239288, g);
                    textPanel.paint(g);
                    // The popup is drawn only while the swallow menu is open, because other code
                    // paths leave popup set from earlier states.
                    if (upgradeMenuState == 0) {
                        popup.paint(g);
                    }
                    UiPainter.drawTextLine("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", 120,
                            320 - GameResources.fontHeight, Graphics.TOP | Graphics.HCENTER, 0, 7590856, g);
                    // repeat the upgrade hint periodically
                    hintTimer++;
                    // Measured in paint calls rather than time, so how often the hint repeats
                    // depends on how often paint is called.
                    if (hintTimer > 240) {
                        hintTimer = 0;
                        showStatus(
                                "N\u00e2ng c\u1ea5p th\u1ef1c b\u00e0o s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c t\u1ea5t c\u1ea3 c\u00e1c kinh nghi\u1ec7m \u0111\u01b0\u1ee3c nu\u1ed1t ph\u1ea3i kh\u00f4ng kh\u00ed c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c l\u1ef1a ch\u1ecdn, nu\u1ed1t m\u1ed9t ch\u00eca kh\u00f3a th\u1ea5p h\u01a1n so v\u1edbi ch\u1ea5t l\u01b0\u1ee3ng hi\u1ec7n t\u1ea1i c\u1ee7a t\u1ea5t c\u1ea3 kh\u00ed s\u1ebd \u0111\u01b0\u1ee3c nu\u1ed1t!");
                    }
                }
                return;
            }
            case 3: // gas sea list
            {
                if (!screenManager.paintOverlay(g)) {
                    UiPainter.drawHeaderScreen("Kh\u00f4ng kh\u00ed bi\u1ec3n", g);
                    if (textPanel != null) {
                        textPanel.paint(g);
                    }
                    if (popup != null) {
                        popup.paint(g);
                    }
                    UiPainter.drawTextLine("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", 120,
                            320 - GameResources.fontHeight, Graphics.TOP | Graphics.HCENTER, 0, 7590856, g);
                }
                break;
            }
            default:
                break;
        }
    }

    // --- Render collection screen ---
    public final void paintCollect(Graphics g) {
        // The overlay check comes first, as in paint, so an active overlay hides the whole
        // collection view.
        if (screenManager.paintOverlay(g)) {
            return;
        }
        UiPainter.drawHeaderScreen("Gas thu th\u1eadp", g);
        g.setColor(331041);
        // Fills the area between the header and the 28-pixel footer strip, from y 28 to y 292.
        g.fillRect(0, 28, 240, 264);
        if (heroSp != null) {
            // The hero is drawn at the circle's centre area, and its stepX value is passed through
            // to the animation.
            heroSp.drawAnimated(g, 120, 170, 2, ((Unit) heroSp).stepX);
        }
        // Each of the five elements gets a 48-degree arc starting at a multiple of 72 degrees,
        // which leaves a 24-degree gap between arcs. The second arc is one pixel inside the first
        // and uses the second colour set.
        for (int pi = 0; pi < 5; pi++) {
            g.setColor(arcColors[pi]);
            g.drawArc(35, 65, 170, 170, pi * 72, 48);
            g.setColor(arcColors[pi + 5]);
            g.drawArc(36, 66, 168, 168, pi * 72, 48);
            // Each label is anchored at the middle slot of its group (slots 1, 4, 7, 10 and 13)
            // and shifted by that element's labelOffsets pair.
            UiPainter.drawTextLine(elementNames[pi],
                    slotPositions[1 + pi * 3][0] + labelOffsets[pi][0],
                    slotPositions[1 + pi * 3][1] + labelOffsets[pi][1],
                    20, arcColors[pi + 5], arcColors[pi], g);
        }
        UiPainter.drawTextLine(new StringBuffer().append("S\u1ee9c m\u1ea1nh gi\u00e1 tr\u1ecb:").append(totalPower)
                        .toString(),
                3, 292 - GameResources.fontHeight, Graphics.TOP | Graphics.LEFT, 16777215, 16777215, g);
        for (int i2 = 0; i2 < slotPositions.length; i2++) {
            // Sets the group colour before the selection frame so the frame uses the colour of the
            // slot's element.
            g.setColor(arcColors[i2 / 3]);
            if (selected == i2) {
                UiPainter.drawCornerFrameDefault(slotPositions[i2][0], slotPositions[i2][1], (byte) 1, g);
            }
            if (slots[i2] != null) {
                screenManager.drawItemSlot(slotPositions[i2][0], slotPositions[i2][1], g, slots[i2], false,
                        false);
            } else {
                UiPainter.drawSlotBox(slotPositions[i2][0], slotPositions[i2][1], g);
            }
            // The selected slot's info box is drawn after every slot in the loop. The last pass
            // therefore leaves it above all slot boxes.
            if (slots[selected] != null) {
                paintSlotInfo(slots[selected], slotPositions[selected][0] - 2, slotPositions[selected][1] + 22, g);
            }
        }
        // Mode 0 shows the inventory list framed by a box and mode 1 shows the slot menu. When
        // moving between slots neither is drawn.
        if (collectMode == 0) {
            UiPainter.drawBoxWithShadow(0, ((Component) active(0)).y - 10, 240, active(0).height + 20, 2239288, g);
            if (textPanel != null) {
                textPanel.paint(g);
            }
        } else if (collectMode == 1) {
            popup.paint(g);
        }
        UiPainter.drawTextLine("'0 'Key \u0111\u1ec3 nhanh ch\u00f3ng xem", 120, 320 - GameResources.fontHeight,
                Graphics.TOP | Graphics.HCENTER, 0, 7590856, g);
    }

    // Draw gas item detail overlay
    private static void paintSlotInfo(ValueRange l, int x, int y, Graphics g) {
        // build info lines from item data
        String[] lines = TextUtil.splitByCharAndWidth(
                new StringBuffer()
                        .append(((ItemDef) l).name)
                        .append("(")
                        .append(l.level)
                        .append("Grade) |")
                        .append("Kinh nghi\u1ec7m:")
                        .append(l.minValue)
                        .append("/")
                        .append(l.maxValue)
                        .toString(),
                210, '|');
        // Measures each split line with smallFont plus 5 pixels of padding and keeps the widest,
        // so the panel fits its longest line.
        int maxW = 0;
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            if (GameResources.smallFont.stringWidth(s) + 5 > maxW) {
                maxW = GameResources.smallFont.stringWidth(lines[i]) + 5;
            }
        }
        // Gives one fontHeight per line plus 4 pixels, for example 2 lines at 16 make a 36-pixel
        // panel.
        int popupH = GameResources.fontHeight * lines.length + 4;
        // Keeps the panel's right edge at or left of x 220. For example, a 100-pixel panel asked
        // for at x 180 moves to x 120.
        if (maxW + x > 220) {
            x = 220 - maxW;
        }
        UiPainter.drawFilledPanel(x, y, maxW, popupH, 3691870, g);
        for (byte li = 0; li < lines.length; li++) {
            // The first line, holding the name and grade, uses the item's rarity colour and the
            // remaining lines use palette colour 1.
            if (li == 0) {
                UiPainter.drawTextLine(lines[li], x + 2, y + 1 + li * GameResources.fontHeight,
                        Graphics.TOP | Graphics.LEFT, -1, GameResources.rarityColors[l.slot], g);
            } else {
                UiPainter.drawTextLine(lines[li], x + 2, y + 1 + li * GameResources.fontHeight,
                        Graphics.TOP | Graphics.LEFT, -1, GameResources.colorPalette[1], g);
            }
        }
    }

    // --- State machine transitions ---
    public final void setState(byte newState) {
        // Release runs only on a real change. Calling setState with the current state skips
        // release but still runs the entry code below, which rebuilds that state.
        if (state != newState) {
            // release the state being left
            switch (state) {
                case 0:
                    clearState();
                    break;
                case 1:
                    closeCollect();
                    break;
                case 2:
                    // Leaving the upgrade view drops its target, panel, popup and list so nothing
                    // from it is drawn in the next state.
                    System.out.println("releaseUpdataGas");
                    upgradeTarget = null;
                    textPanel = null;
                    popup = null;
                    if (listItems != null) {
                        for (int i = 0; i < listItems.length; i++) {
                            listItems[i] = null;
                        }
                    }
                    previousState = -1;
                    listItems = null;
                    break;
                case 3:
                    releaseSeaView();
                    break;
                default:
                    break;
            }
            // Records the state being left after its release helper has run, so this overwrites
            // the -1 those helpers set.
            previousState = state;
        }
        state = newState;
        switch (state) {
            case 0:
                // Entering state 0 allocates empty option arrays. A 636 reply has to fill them,
                // and infoText has to be built, before the option row can be drawn.
                optionTexts = new String[5];
                optionEnabled = new boolean[5];
                optionDetails = new String[5];
                focusArea = 0;
                selected = 0;
                detailView = false;
                popup = null;
                return;
            case 1: {
                // Each slot lies on a circle of radius 85 around (115, 145). circlePoints holds
                // points 24 degrees apart, scaled by 100. Point {100, 0} gives x = 110 + 85 + 5 =
                // 200 and y = 140 - 0 + 5 = 145. Point {91, 40} gives x = 110 + 77 + 5 = 192 and y
                // = 140 - 34 + 5 = 111. The y value is subtracted, so positive circle y moves up
                // the screen.
                slotPositions = new int[15][2];
                heroSp = game.hero;
                int slotCount = slotPositions.length;
                for (int ri = 0; ri < slotCount; ri++) {
                    slotPositions[ri][0] = 110 + 85 * circlePoints[ri][0] / 100 + 5;
                    slotPositions[ri][1] = 140 - 85 * circlePoints[ri][1] / 100 + 5;
                }
                totalPower = 0;
                // Shares the hero's skill slot array itself, not a copy, so slot changes made in
                // this view are the hero's.
                slots = game.hero.skillSlots;
                game.loadSkillIcons(HeroSprite.collectSkillIds(game.hero.skillSlots), true);
                slotGroups = new byte[15];
                for (int si = 0; si < slots.length; si++) {
                    slotGroups[si] = -1;
                    if (slots[si] != null) {
                        totalPower += slots[si].defaultValue;
                    }
                    // The -1 written just above is always replaced here. Integer division groups
                    // the slots into fives sets of three, one set per element.
                    slotGroups[si] = (byte) ((byte) si / 3);
                }
                collectMode = -1;
                popup = null;
                return;
            }
            case 2:
                upgradeMenuState = -1;
                hintTimer = 0;
                // Places the list just below the item slot, name line and the three text layouts,
                // so effectText, expText and infoText must already exist.
                initSlotPanels((short) (33 + (GameResources.fontHeight + 5)
                        + GameResources.fontHeight
                        + expText.getLineCount() * GameResources.fontHeight
                        + effectText.getLineCount() * GameResources.fontHeight
                        + infoText.getLineCount() * GameResources.fontHeight + 8));
                // Turns on focus and multi-select so several items can be marked for consumption
                // in the swallow request.
                active(0).setFocus(true);
                active(0).enableMultiSelect(true);
                showStatus(
                        "N\u00e2ng c\u1ea5p th\u1ef1c b\u00e0o s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c t\u1ea5t c\u1ea3 c\u00e1c kinh nghi\u1ec7m \u0111\u01b0\u1ee3c nu\u1ed1t ph\u1ea3i kh\u00f4ng kh\u00ed c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c l\u1ef1a ch\u1ecdn, nu\u1ed1t m\u1ed9t ch\u00eca kh\u00f3a th\u1ea5p h\u01a1n so v\u1edbi ch\u1ea5t l\u01b0\u1ee3ng hi\u1ec7n t\u1ea1i c\u1ee7a t\u1ea5t c\u1ea3 kh\u00ed s\u1ebd \u0111\u01b0\u1ee3c nu\u1ed1t!");
                return;
            case 3:
                popup = null;
                // The plain list view puts the panel at y 48 and then overrides its height to 264,
                // so it reaches the bottom of the 320-pixel canvas.
                initSlotPanels((short) 48);
                textPanel.setY((short) 48);
                textPanel.setHeight((short) 264);
                textPanel.setFocusId((byte) 0);
                break;
            default:
                break;
        }
    }

    // --- Clear option list state ---
    private void clearState() {
        // Empties the array before dropping it, and resets selected because the next state may use
        // it as a different kind of index.
        if (listItems != null) {
            for (int i = 0; i < listItems.length; i++) {
                listItems[i] = null;
            }
        }
        listItems = null;
        textPanel = null;
        selected = 0;
    }

    // --- Open the collection view for the given hero and slots ---
    public final void openCollect(HeroSprite self, ValueRange[] slots) {
        // state is assigned directly, so the state being left is not released and previousState
        // stays unchanged. slots must have at least 15 entries, since the icon loop reads indices
        // 0 to 14.
        state = 1;
        heroSp = self;
        slotPositions = new int[15][2];
        int fn = slotPositions.length;
        for (int fi = 0; fi < fn; fi++) {
            slotPositions[fi][0] = 110 + 85 * circlePoints[fi][0] / 100 + 5;
            slotPositions[fi][1] = 140 - 85 * circlePoints[fi][1] / 100 + 5;
        }
        // Keeps the caller's array itself, so swaps made later in this view write into it.
        this.slots = slots;
        for (int ti = 0; ti < 15; ti++) {
            if (slots[ti] != null) {
                // Each occupied slot's maxCount is passed to storeIcon together with the shared
                // icon cache.
                GameUtil.storeIcon(GameContext.iconCache, ((ItemDef) slots[ti]).maxCount);
            }
        }
        totalPower = 0;
        for (int ei = 0; ei < this.slots.length; ei++) {
            if (this.slots[ei] != null) {
                totalPower += this.slots[ei].defaultValue;
            }
        }
        collectMode = -1;
        selected = 0;
    }

    // --- Release collection view ---
    private void closeCollect() {
        // Dropping slotPositions and clearing isRecycleOpen leaves the collection view unusable
        // until setState(1) or openCollect builds it again.
        slotPositions = null;
        if (listItems != null) {
            for (int i = 0; i < listItems.length; i++) {
                listItems[i] = null;
            }
        }
        listItems = null;
        textPanel = null;
        popup = null;
        previousState = -1;
        isRecycleOpen = false;
    }

    // --- Build the item list panel starting at the given y ---
    private void initSlotPanels(short y) {
        // Builds a new panel from the resource each time. Any list selection or focus from earlier
        // panels is lost.
        textPanel = new WidgetContainer();
        textPanel.loadFromResource("data/ui/SinglePack.bin");
        AttachmentSlot dp = active(0);
        dp.renderer = screenManager;
        dp.setLayout((byte) 28);
        ((Component) dp).y = y;
        // The list runs from y to 5 pixels above the footer at 292. For example, y 180 gives a
        // height of 107 and y 48 gives 239.
        dp.height = (short) (292 - ((Component) dp).y - 5);
        int cnt = 0;
        // The scratch array is as large as the bag capacity, which bounds the number of rows.
        ItemDef[] tmp = new ItemDef[game.bag.buffCapacity];
        itemIndexMap = new byte[game.bag.buffCapacity];
        for (int ii = 0; ii < game.bag.buffs.length; ii++) {
            // Writing -1 at ii never hits a mapped row, because ii is never smaller than the rows
            // already mapped. With buffs [A, null, B] and both items kept, the result is listItems
            // [A, B] and itemIndexMap [0, 2, -1].
            itemIndexMap[ii] = -1;
            // upgrade view hides the item being upgraded; collection view shows only the selected slot's element
            if (game.bag.buffs[ii] != null && (state == 2
                    ? upgradeSource != 0 || upgradeIndex != ii
                    : state != 1 || game.bag.buffs[ii].category
                            == slotGroups[selected])) {
                // Kept items are non-null. In state 2 the item being upgraded from the bag (source
                // 0) is hidden; in state 1 only items of the selected slot's element appear; other
                // states list every item.
                tmp[cnt] = game.bag.buffs[ii];
                itemIndexMap[cnt] = (byte) ii;
                cnt++;
            }
        }
        ItemDef[] found;
        // An empty result is stored as null, not as an empty array. Callers test listItems for
        // null before moving focus into the list or opening the swallow menu.
        if (cnt == 0) {
            found = null;
        } else {
            found = new ItemDef[cnt];
            System.arraycopy(tmp, 0, found, 0, cnt);
        }
        listItems = found;
        dp.setItems(listItems);
        dp.setFocus(false);
        dp.clearSelection();
        screenManager.updateItemView((byte) 5);
        textPanel.navMode = 2;
    }

    // --- Release gas sea view ---
    private void releaseSeaView() {
        textPanel = null;
        if (listItems != null) {
            for (int i = 0; i < listItems.length; i++) {
                listItems[i] = null;
            }
        }
        listItems = null;
        popup = null;
        previousState = -1;
    }

    // --- Keypad / input handling ---
    public final void handleKey(int key) {
        switch (state) {
            case 0: {
                // Keys are ignored while the screen manager reports itself busy, for example while
                // waiting on a reply.
                if (screenManager.isBusy()) {
                    return;
                }
                // An open popup takes every key. Result -2 closes it, and result 0, the only entry
                // of upgradeMenu, starts an upgrade of the selected bag item by sending 639 with
                // source 0.
                if (popup != null) {
                    popup.handleKey(key);
                    byte result = popup.getResult();
                    switch (result) {
                        case -2:
                            popup = null;
                            break;
                        case 0:
                            popup = null;
                            // Records the target and bag index before sending, because the 639
                            // reply and later 638 handling work on these fields.
                            upgradeTarget = (ValueRange) active(0).getSelectedItem();
                            upgradeIndex = itemIndexMap[active(0).getSelectedIndex()];
                            upgradeSource = 0;
                            sendSocketAttachSlot((byte) 0, itemIndexMap[active(0).getSelectedIndex()]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (focusArea) {
                    case 0:
                        // In the detail view every key except -7 is swallowed, so the option row
                        // cannot change while the detail text is shown.
                        if (detailView) {
                            if (key == -7) {
                                detailView = false;
                            }
                            return;
                        }
                        switch (key) {
                            case -7:
                                // Leaving the screen goes to the default screen first and then
                                // drops the list and panel.
                                goToDefault();
                                clearState();
                                break;
                            case -6:
                            case -5:
                                // A request for the selected option is sent only when the server
                                // has marked it enabled.
                                if (optionEnabled[selected]) {
                                    sendLevel(selected);
                                }
                                break;
                            case -4:
                                // Wraps to the first option after the last one. The info text and
                                // list panel are then rebuilt for the new option.
                                if (selected < optionNames.length - 1) {
                                    selected++;
                                } else {
                                    selected = 0;
                                }
                                infoText = new TextLayout(optionTexts[selected], 16777215, textWidth);
                                // Places the list under the info text. For example, 2 info lines
                                // at a fontHeight of 16 give y = 58 + 48 + 16 = 122.
                                initSlotPanels((short) (58 + (infoText.getLineCount() + 1) * GameResources.fontHeight
                                        + GameResources.fontHeight));
                                break;
                            case -3:
                                if (selected > 0) {
                                    selected--;
                                } else {
                                    selected = (byte) (optionNames.length - 1);
                                }
                                infoText = new TextLayout(optionTexts[selected], 16777215, textWidth);
                                initSlotPanels((short) (58 + (infoText.getLineCount() + 1) * GameResources.fontHeight
                                        + GameResources.fontHeight));
                                break;
                            case -2:
                                // Moving down to the bubble replaces the info text with a fixed
                                // line, and key -1 in area 1 later rebuilds it from the option
                                // text.
                                infoText = new TextLayout(
                                        "T\u00e1c \u0111\u1ed9ng c\u1ee7a c\u00e1c l\u0129nh v\u1ef1c \u0111\u01b0\u1ee3c y\u00eau c\u1ea7u:",
                                        16777215, textWidth);
                                focusArea = 1;
                                break;
                            case 48:
                                detailView = true;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 1:
                        switch (key) {
                            case -7:
                                goToDefault();
                                clearState();
                                break;
                            case -6:
                            case -5:
                                // Activating the bubble sends -2 instead of an option index, and
                                // requestedOption records it.
                                sendLevel((byte) -2);
                                break;
                            case -2:
                                // Focus moves into the list only when it has items, because the
                                // list code reads the selected row.
                                if (listItems != null) {
                                    focusArea = 2;
                                    active(0).setFocus(true);
                                }
                                break;
                            case -1:
                                infoText = new TextLayout(optionTexts[selected], 16777215, textWidth);
                                focusArea = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Key -1 on the top row leaves the list instead of moving inside it.
                        if (active(0).cursorRow == 0 && key == -1) {
                            focusArea = 1;
                            active(0).setFocus(false);
                            return;
                        }
                        // The panel handles the key first, so navigation is applied before the '0'
                        // query and exit checks below.
                        if (textPanel != null) {
                            textPanel.handleKey(key);
                        }
                        // Asks for a view of the selected bag item and records its name, id and
                        // rarity colour for onConfirm, which builds the lines when the reply
                        // arrives.
                        if (key == 48) {
                            ItemDef item = active(0).getSelectedItem();
                            if (item != null) {
                                game.requestItemView((byte) 0, item.kind,
                                        itemIndexMap[active(0).getSelectedIndex()]);
                                queriedName = item.name;
                                queriedId = item.maxCount;
                                screenManager.highlightColor = GameResources.rarityColors[item.slot];
                            }
                            return;
                        }
                        if (key == -7) {
                            goToDefault();
                            clearState();
                            return;
                        }
                        if (key == -6 || key == -5) {
                            popup = new PopupMenu(upgradeMenu);
                        }
                        return;
                    default:
                        return;
                }
            }
            case 1:
                handleCollectKey(key);
                return;
            case 2: {
                if (screenManager.isBusy()) {
                    return;
                }
                // While the swallow popup is open it takes every key. Result 0 consumes the marked
                // items and result 1 sends no list, which writes a count of -1.
                if (upgradeMenuState == 0) {
                    popup.handleKey(key);
                    byte result = popup.getResult();
                    switch (result) {
                        case -2:
                            popup = null;
                            upgradeMenuState = -1;
                            break;
                        case 0: {
                            // translate marked list positions into inventory indices
                            byte[] marked = active(0).getSelectedIndices();
                            for (int i = 0; i < marked.length; i++) {
                                marked[i] = itemIndexMap[marked[i]];
                            }
                            sendUpgrade(upgradeSource, upgradeIndex, marked);
                            popup = null;
                            upgradeMenuState = -1;
                            break;
                        }
                        case 1:
                            sendUpgrade(upgradeSource, upgradeIndex, null);
                            popup = null;
                            upgradeMenuState = -1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (key == -7) {
                    // Going back to state 0 rebuilds empty option arrays, so sendLevel(-1) asks
                    // the server to fill them again. Any other earlier state is simply entered
                    // again.
                    if (previousState == 0) {
                        setState((byte) 0);
                        sendLevel((byte) -1);
                    } else {
                        setState(previousState);
                    }
                    screenManager.clearStatus();
                    return;
                }
                // Only key -6 opens the swallow menu here, and only when there is at least one
                // item to consume.
                if (key == -6) {
                    if (listItems == null) {
                        return;
                    }
                    popup = new PopupMenu(swallowMenu);
                    upgradeMenuState = 0;
                } else if (key == 48) {
                    ItemDef item = active(0).getSelectedItem();
                    if (item == null) {
                        return;
                    }
                    game.requestItemView((byte) 0, item.kind, itemIndexMap[active(0).getSelectedIndex()]);
                    queriedName = item.name;
                    queriedId = item.maxCount;
                    screenManager.highlightColor = GameResources.rarityColors[item.slot];
                }
                // Every key is also passed to the list so marking and moving work. Focus is
                // cleared after each key.
                if (textPanel != null) {
                    textPanel.handleKey(key);
                    textPanel.clearFocus();
                }
                return;
            }
            case 3: {
                if (screenManager.isBusy()) {
                    return;
                }
                // Same popup handling as the option list: result 0 upgrades the selected bag item
                // through a 639 request with source 0.
                if (popup != null) {
                    popup.handleKey(key);
                    byte result = popup.getResult();
                    switch (result) {
                        case -2:
                            popup = null;
                            return;
                        case 0:
                            popup = null;
                            upgradeTarget = (ValueRange) active(0).getSelectedItem();
                            upgradeIndex = itemIndexMap[active(0).getSelectedIndex()];
                            upgradeSource = 0;
                            sendSocketAttachSlot((byte) 0, itemIndexMap[active(0).getSelectedIndex()]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Keys other than -5 and -6 either exit, query with '0' or go to the list. Keys -5
                // and -6 open the upgrade menu only when a row is selected.
                if (key != -6 && key != -5) {
                    if (key == -7) {
                        // Releases the list before leaving. state itself is left unchanged here.
                        releaseSeaView();
                        goToDefault();
                        return;
                    }
                    if (key == 48) {
                        ItemDef item = active(0).getSelectedItem();
                        if (item != null) {
                            game.requestItemView((byte) 0, item.kind, itemIndexMap[active(0).getSelectedIndex()]);
                            queriedName = item.name;
                            queriedId = item.maxCount;
                            screenManager.highlightColor = GameResources.rarityColors[item.slot];
                        }
                        return;
                    }
                    if (textPanel != null) {
                        textPanel.handleKey(key);
                    }
                    return;
                }
                if (active(0).getSelectedItem() != null) {
                    popup = new PopupMenu(upgradeMenu);
                }
                return;
            }
            default:
                break;
        }
    }

    // --- Key handling for the collection view ---
    public final void handleCollectKey(int key) {
        // Ignores input while the screen manager is busy, as the main handler does.
        if (screenManager.isBusy()) {
            return;
        }
        ItemDef item;
        // In mode 0 the list has focus. Key -7 backs out to slot browsing and other keys except
        // '0' go to the list.
        if (collectMode == 0) {
            if (key == -7) {
                collectMode = -1;
                return;
            }
            if (key != 48) {
                if (textPanel != null) {
                    textPanel.handleKey(key);
                }
                // After the key, a pendingFocus of 0 with a selected row sends a put request for
                // the selected slot and that row's bag index. swapMode 0 tells the 637 reply how
                // to apply it.
                if (textPanel.pendingFocus == 0 && active(0).getSelectedItem() != null) {
                    swapMode = 0;
                    sendSocketSpec(selected, itemIndexMap[active(0).getSelectedIndex()]);
                }
                textPanel.clearFocus();
                return;
            }
            // The '0' key in mode 0 asks for a view of the selected bag item. The shared tail then
            // records its details.
            if ((item = active(0).getSelectedItem()) == null) {
                return;
            }
            game.requestItemView((byte) 0, item.kind, itemIndexMap[active(0).getSelectedIndex()]);
        } else {
            // In mode 1 the two-entry slot menu takes every key. Entry 0 upgrades the slot item
            // (source 1) and entry 1 takes it out of the slot.
            if (collectMode == 1) {
                popup.handleKey(key);
                byte result = popup.getResult();
                switch (result) {
                    case -2:
                        popup = null;
                        collectMode = -1;
                        return;
                    case 0:
                        upgradeTarget = slots[selected];
                        upgradeIndex = selected;
                        upgradeSource = 1;
                        sendSocketAttachSlot((byte) 1, selected);
                        popup = null;
                        collectMode = -1;
                        return;
                    case 1:
                        popup = null;
                        collectMode = -1;
                        // Taking an item out sends only the slot index, because swapMode 1 tells
                        // sendSocketSpec to write a single index.
                        swapMode = 1;
                        sendSocketSpec(selected, (byte) -1);
                        break;
                    default:
                        break;
                }
                return;
            }
            switch (key) {
                case -7:
                    // When the previous screen id is 21, only returnMode is set, with no
                    // goToDefault call. Both paths release the collection view.
                    if (screenManager.previousScreen == 21) {
                        screenManager.returnMode = 1;
                        closeCollect();
                        return;
                    }
                    goToDefault();
                    closeCollect();
                    return;
                case -6:
                case -5:
                    // Slot actions are blocked while the static recycle flag is set.
                    if (isRecycleOpen) {
                        return;
                    }
                    // An occupied slot opens the slot menu. An empty slot opens a list of bag
                    // items of that slot's element, placed at y 180.
                    if (slots[selected] != null) {
                        popup = new PopupMenu(slotMenu);
                        collectMode = 1;
                        return;
                    }
                    collectMode = 0;
                    initSlotPanels((short) 180);
                    textPanel.setFocusId((byte) 0);
                    return;
                case -4:
                case -2:
                    // selected is a byte, so stepping back from 0 gives -1, which wraps to the
                    // last slot, 14 for fifteen slots.
                    selected--;
                    if (selected < 0) {
                        selected = (byte) (slots.length - 1);
                    }
                    return;
                case -3:
                case -1:
                    // Stepping past the last slot wraps back to slot 0.
                    selected++;
                    if (selected >= slots.length) {
                        selected = 0;
                    }
                    return;
                case 48:
                    if ((item = slots[selected]) == null) {
                        return;
                    }
                    // Asks for a slot view (kind 12) by slot index and unit id, using the shown
                    // hero if set and the player's hero otherwise.
                    if (heroSp == null) {
                        game.requestItemView((byte) 12, selected, game.hero.unitId);
                        break;
                    }
                    game.requestItemView((byte) 12, selected, ((Unit) heroSp).unitId);
                    break;
                default:
                    return;
            }
        }
        // Reached only from the two '0' key paths, where item is non-null. It records what
        // onConfirm needs when the view reply comes back.
        queriedName = item.name;
        queriedId = item.maxCount;
        screenManager.highlightColor = GameResources.rarityColors[item.slot];
    }

    /**
     * Handles follow-up actions for finished requests, using the same codes as the send methods.
     */
    public final void sendLevelCommand(int cmd) {
        switch (cmd) {
            case 636:
                // Rebuilds the list under the refreshed info text. After a real option request
                // (requestedOption not -1) it selects the last list item.
                initSlotPanels((short) (58 + (infoText.getLineCount() + 1) * GameResources.fontHeight
                        + GameResources.fontHeight));
                if (listItems != null && requestedOption != -1) {
                    active(0).selectSlot((byte) (active(0).getItems().length - 1));
                }
                openScreen((short) 175);
                return;
            case 639:
                // The upgrade view is entered only after a 639 reply reported success and built
                // its text layouts.
                if (upgradeReady) {
                    setState((byte) 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads each reply in the exact order the server writes it. Reading out of order would
     * misalign every later field.
     */
    public final void handleMessage(int buf) {
        if (buf == 639) {
            setMode(GameContext.MODE_READY);
            // Reply to 639: a ready flag and status come first, and when ready the name and three
            // suffix strings follow.
            upgradeReady = renderer.readBoolean();
            showStatus(renderer.readString());
            if (upgradeReady) {
                upgradeName = renderer.readString();
                // Resets the labels before appending so each reply starts from the base text.
                effectLabel = "T\u00e1c d\u1ee5ng:";
                gradeLabel = "C\u1ea5p d\u01b0\u1edbi:";
                expLabel = "Kinh nghi\u1ec7m:";
                effectLabel = new StringBuffer().append(effectLabel).append(renderer.readString()).toString();
                gradeLabel = new StringBuffer().append(gradeLabel).append(renderer.readString()).toString();
                expLabel = new StringBuffer().append(expLabel).append(renderer.readString()).toString();
                effectText = new TextLayout(effectLabel, 7590856, textWidth);
                infoText = new TextLayout(gradeLabel, 16711680, textWidth);
                expText = new TextLayout(expLabel, 16777215, textWidth);
                // Places the list below the name row and all three layouts, plus 15 pixels of
                // space.
                initSlotPanels((short) (38 + (expText.getLineCount() + effectText.getLineCount()
                        + infoText.getLineCount() + 2) * GameResources.fontHeight + 15));
            }
        } else if (buf == 638) {
            setMode(GameContext.MODE_READY);
            // Reply to 638: on success the list is rebuilt at its current y, because consumed
            // items may have left the bag. The target's stats are then overwritten in place.
            if (renderer.readBoolean()) {
                initSlotPanels(((Component) active(0)).y);
                upgradeTarget.minValue = renderer.readShort();
                upgradeTarget.maxValue = renderer.readShort();
                upgradeTarget.defaultValue = renderer.readShort();
                upgradeTarget.level = renderer.readByte();
                // A slot item is written back into the hero's slot array so the collection view
                // shows the new stats.
                if (upgradeSource == 1) {
                    game.hero.skillSlots[upgradeIndex] = upgradeTarget;
                }
                // Sends a new 639 request for the same target so the upgrade view texts are
                // refreshed from the server.
                sendSocketAttachSlot(upgradeSource, upgradeIndex);
            }
            showStatus(renderer.readString());
        } else if (buf == 637) {
            setMode(GameContext.MODE_READY);
            boolean isSuccess = renderer.readBoolean();
            if (isSuccess) {
                byte slotPos = renderer.readByte();
                byte sourcePos = renderer.readByte();
                // Put case: the selected list item goes into the slot, and any item it replaces
                // goes back into the bag cell that was emptied. This relies on the list selection
                // being the one that was sent.
                if (swapMode == 0) {
                    ValueRange previous = slots[slotPos];
                    slots[slotPos] = (ValueRange) active(0).getSelectedItem();
                    // The bag is changed only when sourcePos is within the list's slot count.
                    // Otherwise the index is only printed, but the slot and power are still
                    // updated.
                    if (sourcePos < active(0).getSlotCount() && sourcePos >= 0) {
                        game.bag.removeItem((byte) 5, sourcePos);
                        if (previous != null) {
                            totalPower -= previous.defaultValue;
                            game.bag.addItem(previous, sourcePos);
                        }
                    } else {
                        System.out.println(new StringBuffer().append("gridId is ").append(sourcePos).toString());
                    }
                    // Power is adjusted by the difference. For example, with a total of 100, a
                    // replaced item of 30 and a new item of 50, the result is 100 - 30 + 50 = 120.
                    totalPower += slots[slotPos].defaultValue;
                } else {
                    // Take-out case: the slot item moves into bag cell sourcePos, its power is
                    // subtracted and the slot is cleared. This uses the local selected slot, not
                    // slotPos.
                    game.bag.removeItem((byte) 5, sourcePos);
                    game.bag.addItem(slots[selected], sourcePos);
                    totalPower -= slots[selected].defaultValue;
                    slots[selected] = null;
                }
                collectMode = -1;
            }
            showStatus(renderer.readString());
        } else if (buf == 636) {
            setMode(GameContext.MODE_READY);
            byte status = renderer.readByte();
            pendingMessage = renderer.readString();
            // Status 2 shows the message through showMessage with code 636 and then empties it, so
            // the status line below shows nothing.
            if (status == 2) {
                showMessage(pendingMessage, 636);
                pendingMessage = "";
            }
            boolean hasDesc = renderer.readBoolean();
            // Each of the five options is read as an optional detail, then its text and its
            // enabled flag. Without details, optionDetails keeps its earlier contents.
            for (int j = 0; j < 5; j++) {
                if (hasDesc) {
                    optionDetails[j] = renderer.readString();
                }
                optionTexts[j] = renderer.readString();
                optionEnabled[j] = renderer.readBoolean();
            }
            showStatus(pendingMessage);
            pendingMessage = "";
            // The server chooses the selected option. Focus on the bubble returns to the option
            // row so the new info text matches it.
            selected = renderer.readByte();
            if (focusArea == 1) {
                focusArea = 0;
            }
            infoText = new TextLayout(optionTexts[selected], 16777215, textWidth);
        }
    }

    /**
     * Payload for 639: source (0 bag, 1 slot) then index.
     */
    private void sendSocketAttachSlot(byte arg1, byte arg2) {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(arg1);
        painter.writeByte(arg2);
        dialogs.send(639, painter.toByteArray());
    }

    private void sendUpgrade(byte slotPos, byte sourcePos, byte[] items) {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(slotPos);
        painter.writeByte(sourcePos);
        // Payload for 638: source and index, then a byte count and that many bag indices, or -1
        // when no list is sent. The count is a byte, so only lists of up to 127 entries fit.
        if (items != null) {
            painter.writeByte((byte) items.length);
            for (int mi = 0; mi < items.length; mi++) {
                painter.writeByte(items[mi]);
            }
        } else {
            painter.writeByte((byte) -1);
        }
        dialogs.send(638, painter.toByteArray());
    }

    /**
     * Payload for 637 starts with swapMode. A put (0) adds the slot and bag indices, and a
     * take-out adds only the slot index.
     */
    private void sendSocketSpec(byte arg1, byte arg2) {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(swapMode);
        if (swapMode == 0) {
            painter.writeByte(arg1);
            painter.writeByte(arg2);
        } else {
            painter.writeByte(arg1);
        }
        dialogs.send(637, painter.toByteArray());
    }

    /**
     * Payload for 636 is a single byte: an option index, -1 to refresh or -2 for the bubble
     * action.
     */
    public final void sendLevel(byte cmd) {
        setMode(GameContext.MODE_WAITING);
        painter.rewind();
        painter.writeByte(cmd);
        requestedOption = cmd;
        dialogs.send(636, painter.toByteArray());
    }

    // Fill the message list with the queried item's details
    public final void onConfirm() {
        // Reply to an item view request: the info list is rebuilt as the queried name, a line in
        // the recorded rarity colour, and then entries that each add three lines.
        setMode((byte) 0);
        game.infoLines.removeAllElements();
        game.infoColors.removeAllElements();
        game.addLine(queriedName, GameResources.colorPalette[0]);
        game.addLine(renderer.readString(), screenManager.highlightColor);
        // Each entry's flag byte picks its colour: 1 keeps palette colour 0 and anything else uses
        // palette colour 5. Two text lines and a blank spacer follow.
        byte count = renderer.readByte();
        for (byte si = 0; si < count; si++) {
            int color = GameResources.colorPalette[0];
            if (renderer.readByte() != 1) {
                color = GameResources.colorPalette[5];
            }
            game.addLine(renderer.readString(), color);
            game.addLine(renderer.readString(), color);
            game.addLine(" ", color);
        }
        screenManager.isBusy = true;
        GameScreen2.focusIndex = 0;
        // Holds the index of the last line. For example, 2 entries give 2 + 6 = 8 lines, so the
        // value is 7.
        game.infoLineCount = (byte) (game.infoLines.size() - 1);
        game.selectedTarget = queriedId;
        GameUtil.storeIcon(GameContext.iconCache, (short) queriedId);
    }

    /**
     * The index argument is not used. Every call returns item 0 of textPanel as an AttachmentSlot,
     * so textPanel must be set first.
     */
    private AttachmentSlot active(int index) {
        return (AttachmentSlot) textPanel.getItem((byte) 0);
    }

    protected final void clearPanels() {
        // After this, state 0 and state 2 need fresh option arrays and text layouts, from setState
        // and a server reply, before they can be drawn.
        super.clearPanels();
        effectText = null;
        infoText = null;
        expText = null;
        optionDetails = null;
        optionTexts = null;
        pendingMessage = null;
        optionEnabled = null;
    }
}

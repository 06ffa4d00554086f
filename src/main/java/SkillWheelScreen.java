/*
 * Runs the meridian (skill wheel) screen: a ring of tabs, a skill tree for the chosen tab, an info
 * panel for the selected node and an optional popup menu. onEnter, onBack and readState fill the
 * static tab and option arrays and rebuild skillTree from player.reader; onKey then works in one
 * of three modes (0 picks a tab, 1 moves between tree nodes, 2 drives the popup menu). Outgoing
 * requests go through player.writer and player.connection as commands 364 to 367, each preceded by
 * setting the waiting mode. handleDetailReply and handleInfoReply later read the server answers
 * from the reader, update the hero's entries or the player's info lines, and put the screen back
 * into mode 1 where they change the mode.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.data.ChoiceOptions;

public final class SkillWheelScreen {

    /**
     * Filled only when onEnter reads an option count of 1, as the third string of each of the two
     * option triples; mode 2 shows choices[1] as a status line, and key -7 in mode 0 sets it back
     * to null.
     */
    public static String[] choices;

    // Maps the arrow key codes (-1..-4) to the neighbour slot of the selected node
    private static final short[] keyMap = new short[] {-1, 0, 2, 3, 1};

    /**
     * Source of the hero, the packet reader and writer and the connection; key -7 in mode 0 sets
     * it to null, so the instance is not usable after leaving the screen.
     */
    private GameContext player;

    private GameScreen2 owner;

    /**
     * 0 means tabs are focused, 1 means a tree node is focused and its detail panel is shown, 2
     * means the popup menu is open; both paint and onKey branch on this value.
     */
    private byte mode = 0;

    /**
     * Decimal text of a short node id, so Short.parseShort and Integer.parseInt can read it back
     * when it is sent; it comes from readState or from a neighbour id in the node record.
     */
    private String selectedId;

    /**
     * Replaced by a fresh DataFile on every readState, so nodes and selection always describe the
     * most recently received tab.
     */
    private DataFile skillTree;

    /**
     * Index into tabNames and itemIds; the left and right keys wrap it within
     * 0..tabNames.length-1.
     */
    private byte cursor = 0;

    /**
     * Cursor value before the last left or right step; sendUse copies it into highlight and onBack
     * restores it when the server refuses a tab change.
     */
    private byte lastCursor;

    /**
     * Popup menu labels; it has two entries only when onEnter received an option count of 1, and
     * hasExtraOption tests exactly that length.
     */
    private static String[] optionNames;

    /**
     * Label text for the second menu entry, picked by selectedOption when the menu opens.
     */
    private static String[] optionDescs;

    /**
     * Message text shown with id 365 when the first option is confirmed in mode 2.
     */
    private static String[] optionTags;

    /**
     * Tab labels, in the same order and length as itemIds.
     */
    private static String[] tabNames;

    /**
     * Server id for each tab; sendUse sends itemIds[cursor] to switch tabs.
     */
    private static short[] itemIds;

    private Image portraitImage;

    /**
     * Non-null while mode is 2; the same object is also handed to owner.dialog.
     */
    private PopupMenu menu;

    /**
     * Shared across instances; indexes optionDescs, optionTags and choices and is sent as the
     * option byte of an upgrade request, and it falls back to 0 when out of range or on leaving
     * the screen.
     */
    public static byte selectedOption = 0;

    /**
     * Tab drawn as highlighted; sendUse sets it to the old tab and readState moves it to cursor,
     * so the highlight only follows the cursor once the new tab data arrives.
     */
    private byte highlight;

    /**
     * Wheel diameter in pixels; the constructor derives radius, innerRadius and offsets from it.
     */
    private int wheelSize;

    private int innerRadius;

    private int radius;

    /**
     * Three (dx, dy) pairs measured from the wheel centre: slot 0 straight up or down, slot 1
     * diagonal, slot 2 straight left or right.
     */
    private int[] offsets;

    private int wheelX;

    private int wheelY;

    /**
     * Loads the portrait sheet and works out wheel geometry once; with wheelSize 200, radius is
     * 100, innerRadius is 70, and offsets become (0,103), (73,73), (103,0).
     */
    public SkillWheelScreen(GameScreen2 screen) {
        owner = screen;
        player = screen.gameState;
        GameUtil.loadImage("/ui/jingmaihuoyan.png");
        portraitImage = GameUtil.loadImage("/ui/jingmairenxing.png");
        wheelSize = 200;
        // Half the diameter has to stay below 128 so the byte cast keeps it intact; 200 >> 1 gives
        // 100.
        radius = (byte) (wheelSize >> 1);
        innerRadius = radius * 7 / 10;
        offsets = new int[6];
        offsets[0] = 0;
        offsets[1] = radius + 3;
        offsets[2] = innerRadius + 3;
        offsets[3] = innerRadius + 3;
        offsets[4] = radius + 3;
        offsets[5] = 0;
    }

    /**
     * Draws the header, the tab strip, the two-tone wheel, the mirrored figure and eight dots
     * round the centre; before onEnter fills tabNames only the header is drawn.
     */
    private void paintWheel(Graphics graphics) {
        UiPainter.drawHeaderScreen("Qui kinh", graphics);
        if (mode == 1 && hasExtraOption()) {
            UiPainter.drawScreenWithHeader("Qui kinh", "Trình đơn", "Quay trở lại",
                graphics);
        }
        if (tabNames == null) {
            return;
        }
        int tabCount = tabNames.length;
        // Splits the 240 pixel width evenly, for example three tabs give 80 pixels each.
        int tabWidth = 240 / tabCount;
        int headerHeight = GameResources.fontHeight;
        for (int i = 0; i < tabCount; i++) {
            UiPainter.drawHighlightedLabel(graphics, tabNames[i], 0, 28, 240,
                268 - headerHeight, i * tabWidth, tabWidth, headerHeight, i == highlight,
                mode == 0, false);
        }
        // Puts the wheel's top-left at (20, 70), so its centre lands at (120, 170).
        wheelX = 120 - radius;
        wheelY = 160 - (wheelSize >> 1) + 10;
        // Four stacked discs of diameter 208, 206, 202 and 200 in alternating colours leave a 1,
        // 2, 1 pixel banded rim around the filled interior.
        graphics.setColor(2114648);
        graphics.fillArc(wheelX - 4, wheelY - 4, wheelSize + 8, wheelSize + 8, 0,
            365);
        graphics.setColor(1856105);
        graphics.fillArc(wheelX - 3, wheelY - 3, wheelSize + 6, wheelSize + 6, 0,
            365);
        graphics.setColor(2114648);
        graphics.fillArc(wheelX - 1, wheelY - 1, wheelSize + 2, wheelSize + 2, 0,
            365);
        graphics.setColor(1856105);
        graphics.fillArc(wheelX, wheelY, wheelSize, wheelSize, 0, 365);
        // Each figure piece is drawn once as is and once mirrored; the left copy ends and the
        // mirrored copy starts at x = 120, for example the 16 pixel piece at 104 and 120, so the
        // halves meet on the wheel centre line.
        int bodyX = 160;
        int bodyY = 120;
        if (portraitImage != null) {
            UiPainter.drawImageRegionFlipped(graphics, portraitImage, 0, 0, 16, 31,
                bodyX - 56, bodyY - 21, false, false);
            UiPainter.drawImageRegionFlipped(graphics, portraitImage, 0, 0, 16, 31,
                bodyX - 40, bodyY - 21, true, false);
            UiPainter.drawImageRegionFlipped(graphics, portraitImage, 16, 0, 41, 31,
                bodyX - 81, bodyY + 10, false, false);
            UiPainter.drawImageRegionFlipped(graphics, portraitImage, 16, 0, 41, 31,
                bodyX - 40, bodyY + 10, true, false);
            UiPainter.drawImageRegionFlipped(graphics, portraitImage, 0, 31, 57, 60,
                bodyX - 97, bodyY + 41, false, false);
            UiPainter.drawImageRegionFlipped(graphics, portraitImage, 0, 31, 57, 60,
                bodyX - 40, bodyY + 41, true, false);
        }
        int rightBaseX = wheelX + radius;
        int rightBaseY = wheelY + radius;
        // i runs clockwise from the top: 0..4 add dx and 2..6 add dy, while index folds i onto the
        // three offset slots (3, 5, 7 use slot 1; 4 uses slot 0; 6 uses slot 2). i = 1 gives (193,
        // 97) and i = 6 gives (17, 170).
        for (byte i = 0; i < 8; i++) {
            boolean isRightSide = i >= 0 && i <= 4;
            boolean isBottomSide = i >= 2 && i <= 6;
            byte index = i;
            if (i > 2) {
                index = (byte) (i % 2 != 0 ? 1 : i % 4);
            }
            int nodeX = isRightSide ? rightBaseX + offsets[index << 1] :
                rightBaseX - offsets[index << 1];
            int nodeY = isBottomSide ? rightBaseY + offsets[(index << 1) + 1] :
                rightBaseY - offsets[(index << 1) + 1];
            boolean selected = mode == 0 && i == cursor;
            graphics.setColor(2048595);
            // A 12 pixel dot positioned so it roughly centres on the computed node point.
            graphics.fillArc(nodeX - 5, nodeY - 5, 12, 12, 0, 365);
        }
    }

    /**
     * The learned level is the kind field of the hero's entry for this id; a skill the hero does
     * not have counts as level 0.
     */
    private byte getSkillLevel(String skillId) {
        ItemRecord skill = player.hero.getEntry(skillId);
        if (skill == null) {
            return 0;
        } else {
            return skill.kind;
        }
    }

    /**
     * The cost table is indexed by the current level, for example values {5, 10, 20} at level 1
     * cost 10; at level 3, equal to the table length, the skill is capped and 0 is returned, which
     * tryUpgrade treats as the limit message.
     */
    private int getUpgradeCost(String skillId) {
        ProfileRecord entry = (ProfileRecord) skillTree.findItem(skillId);
        byte level = getSkillLevel(skillId);
        if (level == entry.values.length) {
            return 0;
        } else {
            return entry.values[level];
        }
    }

    /**
     * Modes 1 and 2 swap the skill-point figure for the upgrade cost of selectedId and add the
     * footer hint; mode 2 also paints the menu over everything, and case 2 falls through to a
     * default that only breaks.
     */
    public final void paint(Graphics graphics) {
        switch (mode) {
            case 0:
                paintWheel(graphics);
                paintDetail(graphics);
                UiPainter.drawTextLine("Kỹ năng:" +
                    player.hero.elapsedTime, 235, 296 - GameResources.fontHeight,
                    Graphics.TOP | Graphics.RIGHT, -1, ColorPalette.frameColor, graphics);
                break;
            case 1:
            case 2:
                paintWheel(graphics);
                paintDetail(graphics);
                UiPainter.drawTextLine("Nâng cấp tiêu thụ:" +
                    getUpgradeCost(selectedId), 235, 296 - GameResources.fontHeight,
                    Graphics.TOP | Graphics.RIGHT, -1, 7590856, graphics);
                UiPainter.drawFooterText("'0'键快速查看", graphics);
                if (mode == 2) {
                    menu.paint(graphics);
                }
            default:
                break;
        }
        // Drawn in every mode at the left of the same bottom line as the right-hand text.
        UiPainter.drawTextLine("Trồng trọt:" + player.hero.lastActionTime +
            "/" + player.hero.cooldownTime, 5, 296 - GameResources.fontHeight,
            Graphics.TOP | Graphics.LEFT, -1, ColorPalette.frameColor, graphics);
    }

    /**
     * In mode 1 draws the tree with selectedId marked plus a wrapped detail panel next to that
     * node; in other modes the tree is drawn with "-1" passed in place of a selected id.
     */
    private void paintDetail(Graphics graphics) {
        if (skillTree == null) {
            return;
        }
        int row = 0;
        int col = 0;
        if (mode == 1) {
            skillTree.paintNodes(graphics, player.hero.variableTable,
                GameContext.iconCache, selectedId, ((HeroSprite) player.hero).typeId);
            DataNode current = skillTree.findItem(selectedId);
            String hintText = current.title;
            int skillLevel = getSkillLevel(current.key);
            // Required level is base level plus rarity per next level once learned, for example
            // level 10, rarity 5 and learned level 2 give 10 + 5 * 3 = 25; an unlearned skill
            // needs just the base level.
            int width = current.level + current.rarity * (skillLevel > 0 ?
                skillLevel + 1 : 0);
            String costText = "Yêu cầu cấp:" + width;
            if (((HeroSprite) player.hero).typeId < width) {
                // data[0] picks the colour of the first tag line: 1 is shown as met, 0 as unmet.
                current.data[0] = 0;
            } else {
                current.data[0] = 1;
            }
            // The first tag line is always replaced by the requirement text so the colour chosen
            // above applies to it.
            current.tags[0] = costText;
            int detailWidth = measureWidth(current.tags);
            // row and col are the panel's x and y: x centres the panel on kind * 20 and y sits 25
            // pixels below flags * 20, for example kind 3 with width 100 gives x = 10.
            row += current.kind * 20 - detailWidth / 2;
            col += current.flags * 20 + 25;
            // One colour per wrapped tag line, in the same order the lines appear in the panel
            // after the title.
            int[] iColors = new int[20];
            int colorIndex = 0;
            for (int i = 0; i < current.tags.length; i++) {
                // Joining title and tags with '/' lets the split below turn each of them into
                // separate wrapped lines.
                hintText = hintText + '/' + current.tags[i];
                String[] parts = TextUtil.wrapByWidth(current.tags[i], detailWidth);
                for (int j = 0; j < parts.length; j++) {
                    if (current.data[i] == 1) {
                        iColors[colorIndex] = GameResources.rarityColors[0];
                    } else {
                        iColors[colorIndex] = GameResources.rarityColors[1];
                    }
                    colorIndex++;
                }
            }
            String[] allParts = TextUtil.splitByCharAndWidth(hintText, 210, '/');
            int detailWidth2 = detailWidth + 4;
            int detailHeight = 4 + GameResources.fontHeight * allParts.length;
            // Clamps the panel onto the screen: a negative x becomes 5, a right edge past 220 is
            // pulled back (width 104 at x 150 becomes x 116), and a bottom past 296 is pulled up.
            if (row < 0) {
                row = 5;
            }
            if (row + detailWidth2 > 220) {
                row = 220 - detailWidth2;
            }
            if (col + detailHeight > 296) {
                col = 296 - 4 - GameResources.fontHeight * allParts.length;
            }
            UiPainter.drawFilledPanel(row, col, detailWidth, detailHeight,
                3691870, graphics);
            for (byte k = 0; k < allParts.length; k++) {
                if (k == 0) {
                    UiPainter.drawTextLine(allParts[k], row + 2, col +
                        1 + k * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT,
                        -1, 7590856, graphics);
                } else {
                    UiPainter.drawTextLine(allParts[k], row + 2, col +
                        1 + k * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT,
                        -1, iColors[k - 1], graphics);
                }
            }
        } else {
            skillTree.paintNodes(graphics, player.hero.variableTable,
                GameContext.iconCache, "-1", ((HeroSprite) player.hero).typeId);
        }
    }

    /**
     * Returns the widest string's width plus 4 pixels of padding, capped at 210; for widths 50
     * then 80 the result is 84, and an empty array gives 0.
     */
    private static int measureWidth(String[] tags) {
        int maxWidth = 0;
        for (int i = 0; i < tags.length; i++) {
            if (maxWidth < GameResources.smallFont.stringWidth(tags[i])) {
                maxWidth = GameResources.smallFont.stringWidth(tags[i]) + 4;
            }
        }
        if (maxWidth < 210) {
            return maxWidth;
        } else {
            return 210;
        }
    }

    /**
     * Asks the server for the tab under the cursor as command 365 with the tab id as a short; the
     * highlight stays on the previous tab until readState runs on the reply.
     */
    private void sendUse() {
        highlight = lastCursor;
        short tabId = itemIds[cursor];
        player.setMode(GameContext.MODE_WAITING);
        PacketBuffer writer = player.writer;
        writer.rewind();
        writer.writeShort(tabId);
        player.connection.send(365, writer.toByteArray());
    }

    /**
     * Upgrades only when evaluateItem returns 2 and the hero level reaches base level plus learned
     * level times rarity (level 10, rarity 5, learned 2 gives 20). It then sends command 364 with
     * the node id and selectedOption, or shows the cap, prerequisite or level message. Any failure
     * drops the menu and returns to mode 1; a sent request leaves the mode for handleDetailReply
     * to reset.
     */
    private void tryUpgrade() {
        boolean failed = false;
        short current = ((HeroSprite) player.hero).typeId;
        Hashtable map = player.hero.variableTable;
        boolean canUpgrade = false;
        DataNode node = skillTree.findItem(selectedId);
        // A result of 2 is the only one that allows the upgrade; a result of 1 selects the
        // prerequisite message further down.
        if (skillTree.evaluateItem(selectedId, map, current) == 2) {
            int required = 0;
            ItemRecord skill = (ItemRecord) map.get(node.key);
            if (skill != null) {
                required = node.level + skill.kind * node.rarity;
            } else {
                required = node.level;
            }
            if (current >= required) {
                canUpgrade = true;
            }
        }
        if (canUpgrade) {
            int cost = getUpgradeCost(selectedId);
            if (cost == 0) {
                player.screen.showStatus("Đã được giới hạn");
                failed = true;
            } else {
                byte option = selectedOption;
                player.setMode(GameContext.MODE_WAITING);
                PacketBuffer writer = player.writer;
                writer.rewind();
                writer.writeShort(Short.parseShort(selectedId));
                writer.writeByte(option);
                player.connection.send(364, writer.toByteArray());
            }
        } else if (skillTree.evaluateItem(selectedId, player.hero.variableTable,
                ((HeroSprite) player.hero).typeId) == 1) {
            player.screen.showStatus("Pre-điểm châm cứu đã không nhận được thông qua");
            failed = true;
        } else {
            player.screen.showStatus("Thiếu trình độ nhân vật");
            failed = true;
        }
        if (failed) {
            mode = 1;
            menu = null;
        }
    }

    /**
     * Reads the opening packet in this fixed order: option count byte, two (description, tag,
     * choice) string triples only if the count is 1, tab count, one name and short id per tab, the
     * current tab id, then the tree through readState.
     */
    public final void onEnter() {
        player.setMode((byte) 0);
        PacketBuffer reader = player.reader;
        byte optionCount = reader.readByte();
        if (optionCount == 1) {
            optionNames = new String[2];
            optionNames[0] = "Châm cứu";
            optionDescs = new String[2];
            optionTags = new String[2];
            choices = new String[2];
            for (byte i = 0; i < 2; i++) {
                optionDescs[i] = reader.readString();
                optionTags[i] = reader.readString();
                choices[i] = reader.readString();
            }
            // selectedOption is static and may still hold a value from an earlier visit, so it is
            // reset when it no longer fits the new arrays.
            if (selectedOption >= optionTags.length) {
                selectedOption = 0;
            }
            optionNames[1] = optionDescs[selectedOption];
        } else {
            optionNames = new String[1];
            optionNames[0] = "Châm cứu";
        }
        byte tabCount = reader.readByte();
        tabNames = new String[tabCount];
        itemIds = new short[tabCount];
        for (byte i = 0; i < tabNames.length; i++) {
            tabNames[i] = reader.readString();
            itemIds[i] = reader.readShort();
        }
        // The cursor starts on the tab whose id matches the one the server reports, or on tab 0 if
        // none matches.
        short currentId = reader.readShort();
        byte index = 0;
        if (itemIds != null) {
            for (byte i = 0; i < itemIds.length; i++) {
                if (itemIds[i] == currentId) {
                    index = i;
                    break;
                }
            }
        }
        cursor = index;
        readState();
    }

    /**
     * Handles the answer to a tab change: a leading 1 means tree data follows, otherwise the
     * cursor goes back to the previous tab and the server's text is shown as a message with id
     * 367.
     */
    public final void onBack() {
        player.setMode((byte) 0);
        PacketBuffer reader = player.reader;
        byte selectedIndex = reader.readByte();
        if (selectedIndex == 1) {
            readState();
            return;
        }
        cursor = lastCursor;
        String message = reader.readString();
        player.screen.showMessage(message, 367);
    }

    /**
     * Marks the cursor tab as current, parses the tree, requests its icons and then reads the id
     * of the node to select; the reads must stay in this order to match the packet.
     */
    private void readState() {
        highlight = cursor;
        PacketBuffer reader = player.reader;
        skillTree = new DataFile();
        skillTree.readFrom(reader);
        player.loadSkillIcons(skillTree.getItemIds(), true);
        selectedId = String.valueOf(reader.readShort());
    }

    public final void onKey(int keyCode) {
        switch (mode) {
            case 0:
                switch (keyCode) {
                    // Leaving the screen switches the owner to state 11 and clears instance and
                    // static references, so the next visit starts from a new onEnter.
                    case -7:
                        owner.switchState((short) 11, true);
                        player.pendingScreen = null;
                        player = null;
                        owner = null;
                        skillTree = null;
                        portraitImage = null;
                        offsets = null;
                        optionNames = null;
                        choices = null;
                        optionTags = null;
                        optionDescs = null;
                        itemIds = null;
                        selectedOption = 0;
                        break;
                    case -6:
                    case -5:
                    case -2:
                    case -1:
                        mode = 1;
                        break;
                    // Right and left step through tabs with wrap-around, for example with three
                    // tabs the right key moves 2 to 0 and the left key moves 0 to 2, and each step
                    // immediately requests the new tab.
                    case -4:
                        lastCursor = cursor;
                        cursor++;
                        if (cursor >= tabNames.length) {
                            cursor = 0;
                        }
                        sendUse();
                        break;
                    case -3:
                        lastCursor = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor = (byte) (tabNames.length - 1);
                        }
                        sendUse();
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // Looked up before the key switch because the arrow keys that fall out of it need
                // the record's neighbour table.
                ProfileRecord record = (ProfileRecord) skillTree.itemsByName.get(selectedId);
                switch (keyCode) {
                    case -7:
                        mode = 0;
                        return;
                    case -6:
                        // With two options the popup menu shows the current second label; with one
                        // option the upgrade is attempted straight away.
                        if (hasExtraOption()) {
                            optionNames[1] = optionDescs[selectedOption];
                            menu = new PopupMenu(optionNames);
                            owner.dialog = menu;
                            mode = 2;
                        } else {
                            tryUpgrade();
                        }
                        return;
                    case -5:
                        tryUpgrade();
                        return;
                    case -4:
                    case -3:
                    case -2:
                        break;
                    case -1:
                        String tmpSel;
                        // Up leaves the tree only when the selected node is the tree's active key;
                        // otherwise it moves like the other arrows.
                        if ((tmpSel = skillTree.getActiveKey()) != null && selectedId.equals(tmpSel)) {
                            mode = 0;
                            return;
                        }
                        break;
                    // Key code 48 is the '0' key named in the footer hint; it requests node
                    // details as command 366 and stores the node's id, title and cost on the
                    // player for the reply.
                    case 48:
                        byte validate;
                        if ((validate = skillTree.evaluateItem(selectedId, player.hero.variableTable,
                                ((HeroSprite) player.hero).typeId)) == 2) {
                            String tmp = selectedId;
                            GameScreen2.focusIndex = 0;
                            player.setMode(GameContext.MODE_WAITING);
                            player.selectedSlotId = Integer.parseInt(tmp);
                            DataNode node = skillTree.findItem(tmp);
                            player.title = node.title;
                            player.selectedTarget = node.cost;
                            player.scrollOffset = 0;
                            PacketBuffer writer = player.writer;
                            writer.rewind();
                            writer.writeShort(Short.parseShort(tmp));
                            player.connection.send(366, writer.toByteArray());
                        } else if (validate == 0) {
                            player.screen.showStatus("Thiếu trình độ nhân vật");
                        } else {
                            player.screen.showStatus("Pre-điểm châm cứu đã không nhận được thông qua");
                        }
                        return;
                    default:
                        return;
                }
                // Move the selection to the neighbouring node, if there is one
                short neighborId = record.stats[keyMap[-keyCode]];
                // A neighbour id of -1 means no node in that direction, so the selection stays
                // put; for example key -2 reads stats[keyMap[2]], which is stats[2].
                selectedId = neighborId == -1 ? selectedId : String.valueOf(neighborId);
                break;
            case 2:
                menu.handleKey(keyCode);
                byte result;
                // A result of 0 confirms the upgrade, a positive result picks the option branch,
                // -2 closes the menu, and any other result keeps the menu open.
                if ((result = menu.getResult()) == 0) {
                    tryUpgrade();
                } else if (result > 0) {
                    // Option 1 only shows its choice text and falls back to option 0; option 0
                    // shows its tag text as a message with id 365.
                    if (selectedOption == 1) {
                        player.screen.showStatus(choices[selectedOption]);
                        selectedOption = 0;
                    } else if (selectedOption == 0) {
                        player.screen.showMessage(optionTags[selectedOption], 365);
                    }
                    menu = null;
                    mode = 1;
                } else if (result == -2) {
                    menu = null;
                    mode = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the upgrade reply: new level, two hero timers, then, only when the level is positive,
     * an old-item index and two flag bytes; a message string always comes last. The menu is closed
     * and the screen returns to mode 1 whatever the outcome.
     */
    public final void handleDetailReply() {
        player.setMode((byte) 0);
        PacketBuffer reader = player.reader;
        boolean showMessage = false;
        byte newLevel = reader.readByte();
        player.hero.lastActionTime = reader.readLong();
        player.hero.elapsedTime = reader.readLong();
        if (newLevel > 0) {
            byte oldItemIndex = reader.readByte();
            if (reader.readByte() == 1) {
                showMessage = true;
            }
            if (reader.readByte() == 1) {
                // A flag of 1 sends a new request for the tab under the cursor, so its tree is
                // loaded again.
                sendUse();
            }
            // An index other than -1 means the hero had no entry for this skill, so one is built
            // from the tree node; otherwise only the existing entry's level is updated.
            if (oldItemIndex != -1) {
                DataNode node = skillTree.findItem(selectedId);
                ItemRecord entry = new ItemRecord();
                entry.itemId = Short.parseShort(selectedId);
                entry.itemIdText = selectedId;
                entry.level = oldItemIndex;
                entry.count = node.cost;
                entry.name = node.title;
                entry.minLevel = (short) node.visible;
                entry.kind = newLevel;
                player.addItem(entry);
            } else {
                ItemRecord entry = player.hero.getEntry(selectedId);
                entry.kind = newLevel;
            }
            DataFile.selectedId = Integer.parseInt(selectedId);
        }
        String message = reader.readString();
        menu = null;
        owner.dialog = null;
        mode = 1;
        if (showMessage) {
            player.screen.showMessage(message, 364);
        } else {
            player.screen.showStatus(message);
        }
    }

    /**
     * Rebuilds the player's info lines from the details reply when the leading byte is 1, reading
     * every section in packet order; any other value only shows a status message. Met conditions
     * use rarityColors[0] and unmet ones rarityColors[1].
     */
    public final void handleInfoReply() {
        PacketBuffer reader = player.reader;
        player.setMode((byte) 0);
        byte count = reader.readByte();
        if (count == 1) {
            byte count1 = reader.readByte();
            DataNode node = skillTree.findItem(selectedId);
            byte mCount = 0;
            if (node != null) {
                // The number of prerequisite nodes, taken from linkedBy, or 0 when the node or the
                // list is missing.
                mCount = node.linkedBy != null ? (byte) node.linkedBy.size() : 0;
            }
            player.infoLines.removeAllElements();
            player.infoColors.removeAllElements();
            String infoName = reader.readString();
            player.addLine(infoName, GameResources.rarityColors[0]);
            player.addLine("Level:" +
                reader.readByte(), GameResources.rarityColors[4]);
            ItemRecord itm;
            if (node != null) {
                player.addLine("Tổng đánh giá:" +
                    node.visible, GameResources.rarityColors[4]);
                if ((itm = player.hero.getEntry(node.key)) == null) {
                    if (((HeroSprite) player.hero).typeId < node.level) {
                        player.addLine("Yêu cầu cấp:" +
                            node.level, GameResources.rarityColors[1]);
                    } else {
                        player.addLine("Yêu cầu cấp:" +
                            node.level, GameResources.rarityColors[0]);
                    }
                }
            } else if ((itm = player.hero.getEntry(selectedId)) != null) {
                player.addLine("Tổng đánh giá:" +
                    (itm.minLevel & 0xFF), GameResources.rarityColors[4]);
            }
            boolean hasApply = false;
            if (mCount > 0) {
                for (byte i = 0; i < mCount; i++) {
                    int style;
                    if ((itm = player.hero.getEntry(((DataNode) node.linkedBy.elementAt(i)).key)) != null) {
                        style = GameResources.rarityColors[0];
                    } else {
                        style = GameResources.rarityColors[1];
                    }
                    if (((ProfileRecord) node).enabled) {
                        player.addLine("Nhu cầu: trước tất cả các điểm châm cứu là điểm đầy đủ hoặc sử dụng lily", style);
                    } else {
                        player.addLine("Cần phải:" +
                            ((DataNode) node.linkedBy.elementAt(i)).title, style);
                    }
                }
            }
            byte count2;
            if ((count2 = reader.readByte()) > 0) {
                String weapon = "";
                byte[] weaponTypes = new byte[count2];
                for (byte i = 0; i < count2; i++) {
                    weaponTypes[i] = reader.readByte();
                    weapon = weapon + " " + ChoiceOptions.weaponNames[weaponTypes[i]];
                }
                player.addLine("Cần một vũ khí:" + weapon,
                    GameResources.rarityColors[0]);
            }
            int[] values = new int[4];
            // The first value is read unsigned (0..255); the third is a short divided by 10, for
            // example 150 becomes 15.
            values[0] = reader.readByte() & 255;
            values[1] = reader.readByte();
            values[2] = reader.readShort() / 10;
            short remainInnerStars = reader.readShort();
            short remainLifeStars = reader.readShort();
            String remainStarText = "";
            if (remainInnerStars > 0) {
                remainStarText = remainInnerStars + "Nei Lizhi";
            } else if (remainLifeStars > 0) {
                remainStarText = remainLifeStars + "Cuộc sống";
            }
            // A count1 of 0 marks an active skill with cost and timing lines; anything else prints
            // the passive label instead.
            if (count1 == 0) {
                if (TextUtil.isBlank(remainStarText) == false && values[0] > 0) {
                    player.addLine(remainStarText + "          " + values[0] + "Chân", GameResources.rarityColors[0]);
                } else if (!TextUtil.isBlank(remainStarText)) {
                    player.addLine(remainStarText, GameResources.rarityColors[0]);
                } else if (values[0] > 0) {
                    player.addLine(values[0] +
                        "Chân", GameResources.rarityColors[0]);
                }
                player.addLine((values[1] > 0 ? TextUtil.formatDecimal(values[1], 1) + "Giây hát" : "Tức thời") + (values[2] > 0 ? "          " + values[2] + "Giây làm mát" : ""), GameResources.rarityColors[0]);
            }
            else {
                player.addLine("Thụ động kỹ năng", GameResources.rarityColors[2]);
            }
            byte count8;
            if ((count8 = reader.readByte()) > 0) {
                player.addLine("Kỹ năng kết quả:", GameResources.rarityColors[0]);
                for (int i = 0; i < count8; i++) {
                    String remainEffectDesc = reader.readString();
                    player.addLine(remainEffectDesc, GameResources.rarityColors[3]);
                }
            }
            byte targetType;
            // A negative byte means there is no next level; otherwise the next-level requirement
            // is base level plus (learned level - 1) times rarity, for example level 10, rarity 5,
            // learned 3 gives 20.
            if ((targetType = reader.readByte()) >= 0) {
                player.addLine("Cấp độ tiếp theo:" + targetType, GameResources.rarityColors[4]);
                int limitLevel;
                if (node != null) {
                    itm = player.hero.getEntry(node.key);
                    if (itm != null) {
                        int levelDiff = (itm.kind - 1) * node.rarity;
                        if (((HeroSprite) player.hero).typeId < node.level + levelDiff) {
                            limitLevel = GameResources.rarityColors[1];
                        } else {
                            limitLevel = GameResources.rarityColors[0];
                        }
                        player.addLine("Yêu cầu cấp:" +
                            (node.level + levelDiff), limitLevel);
                    } else {
                        if (((HeroSprite) player.hero).typeId < node.level) {
                            limitLevel = GameResources.rarityColors[1];
                        } else {
                            limitLevel = GameResources.rarityColors[0];
                        }
                        player.addLine("Yêu cầu cấp:" +
                            node.level, limitLevel);
                    }
                } else {
                    limitLevel = GameResources.rarityColors[0];
                    player.addLine("Yêu cầu cấp:" +
                        (((HeroSprite) player.hero).typeId + 1), limitLevel);
                }

                // This byte is read only to keep the reader aligned; the fields after it repeat
                // the layout of the current-level block.
                reader.readByte();
                values[0] = reader.readByte() & 255;
                values[1] = reader.readByte();
                values[2] = reader.readShort() / 10;
                short innerStars = reader.readShort();
                short lifeStars = reader.readShort();
                String starText;
                if (innerStars > 0) {
                    values[3] = innerStars;
                    starText = innerStars + "Nei Lizhi";
                } else {
                    values[3] = lifeStars;
                    starText = lifeStars + "Cuộc sống";
                }
                if (values[3] > 0) {
                    if (!TextUtil.isBlank(starText) && values[0] > 0) {
                        player.addLine(starText + "          " + values[0] + "Chân", GameResources.rarityColors[0]);
                    } else if (!TextUtil.isBlank(starText)) {
                        player.addLine(starText, GameResources.rarityColors[0]);
                    } else if (values[0] > 0) {
                        player.addLine(values[0] +
                            "Chân", GameResources.rarityColors[0]);
                    }
                    player.addLine((values[1] > 0 ? TextUtil.formatDecimal(values[1], 1) + "Giây hát" : "Tức thời") + (values[2] > 0 ? "          " + values[2] + "Giây làm mát" : ""), 14327619);
                }
                byte nextEffectCount;
                if ((nextEffectCount = reader.readByte()) > 0) {
                    player.addLine("Kỹ năng kết quả:", GameResources.rarityColors[0]);
                    for (int i = 0; i < nextEffectCount; i++) {
                        String nextEffectDesc = reader.readString();
                        player.addLine(nextEffectDesc, GameResources.rarityColors[3]);
                    }
                }
            }
            byte equipCount;
            // A count of 1 adds a repair block: a consumption id, a skipped short and an item id,
            // where -1 means no item name follows.
            if ((equipCount = reader.readByte()) == 1) {
                int needItemId = reader.readInt();
                reader.readShort();
                int needCount = 0;
                player.addLine("Sửa chữa cho tiêu dùng:" +
                    needItemId, GameResources.rarityColors[0]);
                if (-1 != reader.readInt()) {
                    player.addLine("Yêu cầu các mục:" +
                        reader.readString(), GameResources.rarityColors[0]);
                }
            }
            byte extraCount;
            if ((extraCount = reader.readByte()) > 0) {
                byte[] types = new byte[extraCount];
                String[] strExtras = new String[extraCount];
                for (int i = 0; i < extraCount; i++) {
                    types[i] = reader.readByte();
                    strExtras[i] = reader.readString();
                    // Each extra line is inserted at position 4, so later extras end up above
                    // earlier ones in the list.
                    player.infoLines.insertElementAt(strExtras[i], 4);
                    player.infoColors.insertElementAt(types[i] == 1 ? new Integer(GameResources.rarityColors[0]) : new Integer(GameResources.rarityColors[1]), 4);
                }
            }
            owner.isBusy = true;
            // Stores the index of the last info line rather than the line count.
            player.infoLineCount = (byte) (player.infoLines.size() - 1);
        } else {
            player.screen.showStatus("Để biết thêm thông tin");
        }
    }

    /**
     * Sends command 367 with an empty payload and returns the send result from the connection.
     */
    public final boolean requestLevelUp() {
        player.setMode(GameContext.MODE_WAITING);
        PacketBuffer writer = player.writer;
        writer.rewind();
        return player.connection.send(367, writer.toByteArray());
    }

    /**
     * True when onEnter built two menu labels, that is when the server's option count was 1.
     */
    private static boolean hasExtraOption() {
        if (optionNames.length < 2) {
            return false;
        } else {
            return true;
        }
    }
}

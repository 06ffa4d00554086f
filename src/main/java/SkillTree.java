/*
 * Loads skill-tree nodes from a byte stream and draws them as a scrollable grid of 20-pixel cells
 * with connecting arrows and an optional tooltip. Each DataNode's kind is its column, flags its
 * row and cost the key of its icon in the icons table. drawTree and drawTooltip compute the same
 * vertical offset, so a tooltip lines up with the node it describes. readFrom must have filled
 * items and itemsByName before either draw method runs, because both call findItem.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillTree extends ItemTable {
    /**
     * Reads a one-byte node count, then that many DataNode records, so at most 255 nodes. Each
     * node is indexed by key before updateItems runs. On an empty stream read() returns -1, the
     * array allocation throws, and the method returns false.
     */
    public final boolean readFrom(InputStream stream) {
        try {
            int count = stream.read();
            this.items = new DataNode[count];

            for (int i = 0; i < count; i++) {
                DataNode node = new DataNode(this);
                node.load(stream);
                this.items[i] = node;
                this.itemsByName.put(node.key, node);
            }

            updateItems();
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void drawTree(Graphics graphics, Hashtable records, Hashtable icons, String firstInfo, short secondItem) {
        // Visible tree height: 268 minus the font height minus 6. With a 14-pixel font this gives
        // 248.
        int height = (266 + 2) - GameResources.fontHeight - 6;
        UiPainter.drawHeaderScreen("Gia đình kỹ năng", graphics);
        graphics.setClip(0, 33, 240, height);
        DataNode selectedNode;
        byte selectedRow = (selectedNode = this.findItem(firstInfo)).flags;
        // shift the tree up so the selected node stays inside the clip area
        int nstartY = 33;
        // Example with height 248 and selected row 12: 33 + 240 = 273 exceeds 248, so nstartY
        // becomes 248 - 240 = 8. The selected cell is then drawn at y 248.
        if (33 + selectedRow * 20 > height)
            nstartY = height - selectedRow * 20;
        DataNode node;
        Image icon;

        // links from each node to its children, ending in an arrow head
        for (int i = 0; i < this.items.length; i++) {
            // The first pass only draws links, so lines sit under the icons drawn in the second
            // pass.
            icon = (Image) icons.get(String.valueOf((node = this.items[i]).cost));
            byte column = node.kind;
            int _x = column * 20;
            int _y = nstartY + node.flags * 20;
            graphics.setColor(255, 0, 0);
            if (node.linkKeys != null) {
                for (int j = 0; j < node.linkKeys.length; j++) {
                    DataNode child = this.findItem(node.linkKeys[j]);
                    byte childColumn = child.kind;
                    int _x1 = childColumn * 20;
                    int _y1 = nstartY + child.flags * 20;
                    int k;
                    // Same column: a 6-pixel-wide vertical bar runs from below the parent to 10
                    // pixels above the child. Six shrinking horizontal lines then form a downward
                    // triangle, 11 pixels wide at k = 0 and 1 pixel at k = 5.
                    if (column == childColumn) {
                        graphics.fillRect(_x + 5, _y + 20 + 1, 6, _y1 - _y - 20 - 10);
                        for (k = 0; k < 6; k++)
                            graphics.drawLine(_x1 + 2 + k, _y1 - 10 + k, _x1 + 13 - k, _y1 - 10 + k);
                    } else {
                        // Different column: a horizontal bar along the parent's row reaches the
                        // child's column. p picks which side of the parent the bar starts from. A
                        // vertical bar then drops in the child's column, ending in the same arrow
                        // head.
                        int p = child.kind < node.kind ? -1 : 1;
                        int bendX = child.kind * 20;
                        int bendY = nstartY + node.flags * 20;
                        if (p == -1)
                            graphics.fillRect(bendX + 5, bendY + 6, _x - bendX - 7, 6);
                        else
                            graphics.fillRect(_x + 20 + 1, _y + 6, bendX - _x - 20 + 10, 6);
                        graphics.fillRect(bendX + 5, bendY + 7, 6, _y1 - bendY - 7 - 7);
                        for (k = 0; k < 6; k++)
                            graphics.drawLine(_x1 + 2 + k, _y1 - 10 + k, _x1 + 13 - k, _y1 - 10 + k);
                    }
                }
            }
        }
        // node icons and levels
        for (int i = 0; i < this.items.length; i++) {
            node = this.items[i];
            icon = (Image) icons.get(String.valueOf(node.cost));
            int _x = node.kind * 20;
            int _y = nstartY + node.flags * 20;
            // Cells whose top lies above the clip, or whose bottom falls below height + 33, are
            // skipped entirely.
            if (_y < 33 || _y + 20 + 1 > height + 33) {
                continue;
            }
            UiPainter.drawSlotBox(_x - 1, _y - 1, graphics);
            // Only an evaluateItem result of 2 draws the icon in colour with the level from the
            // matching ItemRecord's kind. Any other result draws it in grayscale with 0.
            if (evaluateItem(node.key, records, secondItem) != 2) {
                if (icon != null)
                    UiPainter.drawGrayscaleImage(icon, graphics, _x, _y, 0, 0, icon.getWidth(), icon.getHeight());
                UiPainter.drawNumber(_x, _y, 0, graphics);
            } else {
                if (icon != null)
                    graphics.drawImage(icon, _x, _y, Graphics.TOP | Graphics.LEFT);
                ItemRecord record = (ItemRecord) records.get(this.items[i].key);
                if (record != null)
                    UiPainter.drawNumber(_x, _y, (int) record.kind, graphics);
                else
                    UiPainter.drawNumber(_x, _y, 0, graphics);
            }
        }
        // The selection frame is drawn while the clip is still set, so it is cut at the tree area.
        // The clip is then reset to the full 240x320 screen.
        UiPainter.drawCornerFrame((selectedNode.kind * 20) - 1, (nstartY + selectedNode.flags * 20) - 1, 20, 20, (byte) 1,
                graphics);
        graphics.setClip(0, 0, 240, 320);
    }

    public final void drawTooltip(Graphics graphics, String key) {
        int height = (266 + 2) - GameResources.fontHeight - 6;
        DataNode node = this.findItem(key);
        byte column = node.kind;
        byte row = node.flags;
        int nstartY = 33;
        if (nstartY + row * 20 > height) {
            nstartY = height - row * 20;
        }
        // The box starts 24 pixels right of and below the node's top-left corner. Its width
        // follows only the first wrapped line.
        int boxX = column * 20 + 20 + 4;
        int boxY = nstartY + row * 20 + 20 + 4;
        String[] lines = TextUtil.wrapByWidth(node.title, 210);
        int boxWidth = GameResources.smallFont.stringWidth(lines[0]) + 4;
        int boxHeight = GameResources.fontHeight * lines.length + 4;
        // move the box to the other side of the node when it would leave the visible area
        if (boxX + boxWidth > 240 && (boxX = boxX - 20 - boxWidth - 10) < 0) {
            boxX = 0;
        }
        if (boxY + boxHeight > height && (boxY = boxY - 20 - boxHeight - 10) < 33) {
            boxY = 33;
        }

        UiPainter.drawFilledPanel(boxX, boxY, boxWidth, boxHeight, 0x38555E, graphics);
        for (byte b = 0; b < lines.length; b++) {
            UiPainter.drawTextLine(lines[b], boxX + 2, boxY + 1 + b * GameResources.fontHeight, Graphics.TOP | Graphics.LEFT,
                    -1, 0x73D3C8, graphics);
        }
    }
}

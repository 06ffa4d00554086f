/*
 * A map object with a name label and four neighbours, resolved by id through its TileMapView.
 * paint places the label centred below the object, clamps it horizontally inside the panel extent,
 * and moves it above the object when it would pass the view's bottom edge.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/** 地图对象，带名称标签与四个邻接对象。 */
public final class MapObject {
    public short id;
    public String name = "Không biết";
    public byte flag = 0;
    public short x = 0;
    public short y = 0;
    public short width  = (short)0;
    public short height = (short)0;
    /** 四个邻接对象，缺失为 null。 */
    public MapObject[] children = new MapObject[4];
    public short attribute;
    public short linkedAttribute;
    public byte style = (byte)-1;
    public short centerX;
    public short centerY;
    public TileMapView panel;

    public MapObject(TileMapView panel) {
        this.panel = panel;
    }

    public final void readDetails(InputStream stream) throws IOException {
        for(int i = 0; i < 4; i++) {
            byte neighborId = (byte)stream.read();
            // A neighbour byte of -1 means none. End of stream also reads as -1 and leaves that
            // neighbour null.
            this.children[i] = neighborId == -1 ? null : this.panel.getObject(neighborId);
        }
    }

    public final void paintSelected(Graphics graphics) {
        // 矩形框
        UiPainter.drawCornerFrame(this.x - this.panel.scrollX - 1, this.y - this.panel.scrollY - 1, this.width + 2, this.height + 2, (byte)1, graphics);
        // 名称标签
        this.paint(graphics, true);
    }

    public final void paint(Graphics graphics, boolean bgDark) {
        int fontH  = GameResources.fontHeight;
        int labelH = fontH + 4;
        int labelW = GameResources.smallFont.stringWidth(this.name) + 8;
        // For example, centerX 100 and a 40-pixel name give labelW 48 and labelX 76. With an
        // extent of 120, 76 + 48 exceeds it, so labelX becomes 72.
        int labelX = this.centerX - labelW / 2;
        int labelY = this.centerY + this.height / 2 + 4;
        int scrW   = ((ScrollableView)this.panel).extent;
        if(labelX < 0) labelX = 0;
        else if(labelX + labelW > scrW) labelX = scrW - labelW;
        // When moved above, the label sits 4 pixels above the object's top edge.
        if(labelY + labelH > this.panel.viewHeight) labelY = this.centerY - this.height / 2 - labelH - 4;
        int sx = labelX - this.panel.scrollX;
        int sy = labelY - this.panel.scrollY;
        if(bgDark) {
            UiPainter.drawBevelBox(graphics, sx, sy, labelW, labelH, 1717786, 7187845, 2242609);
        } else {
            UiPainter.drawBevelBox(graphics, sx, sy, labelW, labelH, 1717786, 7187845, 3694161);
        }
        // The text is white on the dark variant and a dimmer colour otherwise, always centred
        // horizontally on the label.
        int textColor = bgDark ? 16777215 : 6385235;
        UiPainter.drawTextLine(this.name, sx + labelW / 2, sy + 2, Graphics.TOP | Graphics.HCENTER, -1, textColor, graphics);
    }
}

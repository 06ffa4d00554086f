import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map scene that owns the widgets and units (Widget.owner): the camera over the map, the
 * z-ordered list of widgets in view, unit lookups, the collision grid and the map's decorations,
 * sprites and exits. Positions are map pixels; the ScrollableView fields hold the camera:
 * selectedX/selectedY its left/top on the map, tick/frame its right/bottom, scrollX/scrollY the
 * offset from map to screen, hoverX..focusY the visible cell range, extent/columns the map size in
 * pixels and startX/startY in cells. It is the scene resource (ResourceStore type 2, pool kind 11,
 * /scn/<id>.scn, see readFrom); its ground is a TileMap drawn under the widgets.
 */
public class WidgetHost extends ScrollableView {
    public short frameCount;
    public GameContext labels;
    public HeroSprite player;
    public int targetId = -1;
    public byte targetType = -1;
    public int minimapIndex = -1;
    public ScrollableView dialog2;
    public byte[] tileTypes;
    public Hashtable mapLayouts = new Hashtable();
    public SpriteSheet[] tileSets;
    public short[] slotFlags;
    public SpriteSet[] decorTypes;
    public short[] decorData;
    public int[] visibilityFlags = new int[1];
    public Vector widgets = new Vector();

    private Vector view = new Vector();
    private Vector spawned = new Vector();
    private Vector rising = new Vector();
    private Vector sinking = new Vector();
    private Vector[] attached = { new Vector(), new Vector(), new Vector() };
    private Hashtable effectSprites = new Hashtable();
    private int scannedX = -1;
    private int scannedY = -1;
    /** The ground under the widgets, drawn with this scene's camera. */
    private TileMap ground;

    public WidgetHost() {
        languageIndex = 2;
        priority = 11;
        setCellSize(16, 16);
        layout(0, 28, 240, 268);
    }

    /**
     * Reads the scene: short width and height in 16 px cells; one collision type per cell, row by
     * row (0 open, 13 blocked, see tileAt); byte exit count, each short col, short row, short
     * target map; byte sheet count, each short img id (the sheets of the map sprites); short
     * sprite count, each short x, short y, short word (bits 2-7 sheet, high byte cell, bits 0-1
     * flip); byte decoration type count, each short obj id; short decoration count, each short x,
     * short y, short display word, byte type index; then the ground, a TileMap record.
     */
    public boolean readFrom(InputStream in) throws IOException {
        startX = StreamReader.readShort(in);
        startY = StreamReader.readShort(in);
        extent = startX * cellWidth;
        columns = startY * cellHeight;
        tileTypes = new byte[startX * startY];
        for (int i = 0; i < tileTypes.length; i++) {
            tileTypes[i] = (byte) in.read();
        }
        for (int n = in.read(); n > 0; n--) {
            int col = StreamReader.readShort(in);
            int row = StreamReader.readShort(in);
            MapLayout exit = new MapLayout();
            exit.targetMap = StreamReader.readShort(in);
            mapLayouts.put(String.valueOf(row * startX + col), exit);
        }
        tileSets = new SpriteSheet[in.read()];
        for (int i = 0; i < tileSets.length; i++) {
            tileSets[i] = (SpriteSheet) ResourceStore.acquire((byte) 0, String.valueOf(StreamReader.readShort(in)), false);
        }
        slotFlags = new short[StreamReader.readShort(in) * 7];
        for (int off = 0; off < slotFlags.length; off += 7) {
            slotFlags[off] = StreamReader.readShort(in);
            slotFlags[off + 1] = StreamReader.readShort(in);
            short word = slotFlags[off + 2] = StreamReader.readShort(in);
            short[] box = StreamReader.tileBounds(tileSets[(word >> 2) & 63], (short) (word >> 8), (byte) (word & 3), slotFlags[off], slotFlags[off + 1]);
            System.arraycopy(box, 0, slotFlags, off + 3, 4);
        }
        decorTypes = new SpriteSet[in.read()];
        for (int i = 0; i < decorTypes.length; i++) {
            decorTypes[i] = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, String.valueOf(StreamReader.readShort(in)), false);
        }
        decorData = new short[StreamReader.readShort(in) * 8];
        for (int off = 0; off < decorData.length; off += 8) {
            decorData[off] = StreamReader.readShort(in);
            decorData[off + 1] = StreamReader.readShort(in);
            decorData[off + 2] = StreamReader.readShort(in);
            decorData[off + 3] = (short) in.read();
            short[] box = StreamReader.animationBounds(decorTypes[decorData[off + 3]], decorData[off + 2], decorData[off], decorData[off + 1]);
            System.arraycopy(box, 0, decorData, off + 4, 4);
        }
        ground = new TileMap();
        return ground.readFrom(in);
    }

    /** Collision type of a cell: 0 open, 13 blocked, other values index StreamReader.collisionTable + 1. */
    public final int tileAt(int col, int row) {
        if (tileTypes == null || col < 0 || row < 0 || col >= startX || row >= startY) {
            return 0;
        }
        return tileTypes[row * startX + col] & 0xFF;
    }

    /** The exit placed on cell (col, row), or null. */
    public final MapLayout getMapLayout(int col, int row) {
        return (MapLayout) mapLayouts.get(String.valueOf(row * startX + col));
    }

    /** Effect sprite set held by the scene, acquired on first use and released with the scene. */
    public final SpriteSet lookupSprite(String key) {
        SpriteSet set = (SpriteSet) effectSprites.get(key);
        if (set == null) {
            set = (SpriteSet) ResourceStore.acquire(ResourceStore.TYPE_SPRITE_SHEET, key, true);
            if (set != null) {
                effectSprites.put(key, set);
            }
        }
        return set;
    }

    /** The unit with this id and widget type, or null. */
    public final Unit getEntity(int id, byte type) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Object w = widgets.elementAt(i);
            if (w instanceof Unit && ((Unit) w).unitId == id && ((Unit) w).type == type) {
                return (Unit) w;
            }
        }
        return null;
    }

    /** The nearest living monster in view, measured from the player, or null. */
    public final Creature getDefaultTarget() {
        Creature best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = view.size() - 1; i >= 0; i--) {
            Object w = view.elementAt(i);
            if (!(w instanceof Creature)) {
                continue;
            }
            Creature c = (Creature) w;
            // Monsters only: an NPC that talks has trigger kind 1 (MissionNpc.inRange).
            if (c.type != 2 || ((MissionNpc) c).triggerType == 1 || !c.enabled || c.state3 == 2 || c == player) {
                continue;
            }
            int dx = c.cursorY - player.cursorY;
            int dy = c.cellSize - player.cellSize;
            int dist = dx * dx + dy * dy;
            if (dist < bestDist) {
                bestDist = dist;
                best = c;
            }
        }
        return best;
    }

    /** Puts a widget in view; sorted inserts keep the list ordered by y, then x. */
    public final void addToView(Widget w, boolean sorted) {
        if (w.focused) {
            return;
        }
        w.focused = true;
        if (!sorted) {
            view.addElement(w);
            return;
        }
        int i = view.size();
        while (i > 0 && after((Widget) view.elementAt(i - 1), w)) {
            i--;
        }
        view.insertElementAt(w, i);
    }

    /** Takes a widget out of view; map objects spawned by the scene go back to the pool. */
    public final void removeFromView(Widget w) {
        view.removeElement(w);
        rising.removeElement(w);
        sinking.removeElement(w);
        w.focused = false;
        if (spawned.removeElement(w)) {
            w.execute();
            ResourceStore.recycle(w);
        }
    }

    /** The unit is about to move to an earlier y, x: it is moved toward the front at the next sort. */
    public final void removeFromZOrder(Unit u) {
        if (!rising.contains(u)) {
            rising.addElement(u);
        }
    }

    /** The unit is about to move to a later y, x: it is moved toward the back at the next sort. */
    public final void addToZOrder(Unit u) {
        if (!sinking.contains(u)) {
            sinking.addElement(u);
        }
    }

    private static boolean after(Widget a, Widget b) {
        return a.cellSize > b.cellSize || (a.cellSize == b.cellSize && a.cursorY > b.cursorY);
    }

    private void sortView() {
        for (int k = rising.size() - 1; k >= 0; k--) {
            Widget w = (Widget) rising.elementAt(k);
            int i = view.indexOf(w);
            while (i > 0 && after((Widget) view.elementAt(i - 1), w)) {
                view.setElementAt(view.elementAt(i - 1), i);
                i--;
                view.setElementAt(w, i);
            }
        }
        for (int k = sinking.size() - 1; k >= 0; k--) {
            Widget w = (Widget) sinking.elementAt(k);
            int i = view.indexOf(w);
            if (i < 0) {
                continue;
            }
            while (i < view.size() - 1 && after(w, (Widget) view.elementAt(i + 1))) {
                view.setElementAt(view.elementAt(i + 1), i);
                i++;
                view.setElementAt(w, i);
            }
        }
        rising.removeAllElements();
        sinking.removeAllElements();
    }

    /**
     * Hands over an animation element of an effect: layer 0 shakes the camera by its offsets,
     * layer 1 is drawn over the view, layer 2 at its offsets from the camera's top left.
     */
    public final void attach(AnimatedSprite anim, int layer) {
        attached[layer].addElement(anim);
    }

    /** Moves the camera so that its top left is (x, y), kept inside the map. */
    public final void centerOn(int x, int y) {
        if (x > extent - viewWidth) {
            x = extent - viewWidth;
        }
        if (y > columns - viewHeight) {
            y = columns - viewHeight;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        selectedX = x;
        selectedY = y;
        tick = selectedX + viewWidth > extent ? extent : selectedX + viewWidth;
        frame = selectedY + viewHeight > columns ? columns : selectedY + viewHeight;
        scrollX = selectedX - originX;
        scrollY = selectedY - originY;
        int cellX = selectedX / cellWidth;
        int cellY = selectedY / cellHeight;
        if (cellX != hoverX || cellY != hoverY) {
            hoverX = cellX;
            hoverY = cellY;
            focusX = hoverX + columnCount > startX ? startX : hoverX + columnCount;
            focusY = hoverY + rowCount > startY ? startY : hoverY + rowCount;
        }
        refreshPath(false);
    }

    /**
     * Spawns the map's sprites and decorations that reach into view and are not spawned yet; the
     * top bit of a record's last word marks it spawned until its widget leaves view. Unless forced,
     * nothing is checked while the camera stays on the cell of the last check.
     */
    public final void refreshPath(boolean force) {
        if (!force && hoverX == scannedX && hoverY == scannedY) {
            return;
        }
        scannedX = hoverX;
        scannedY = hoverY;
        int left = selectedX;
        int top = selectedY;
        int right = tick;
        int bottom = frame;
        if (slotFlags != null && tileSets != null) {
            for (int off = 0; off + 6 < slotFlags.length; off += 7) {
                if ((slotFlags[off + 6] & 0x8000) != 0 || !overlaps(slotFlags, off + 3, left, top, right, bottom)) {
                    continue;
                }
                short word = slotFlags[off + 2];
                Projectile p = (Projectile) ResourceStore.obtainRecycled((byte) 13);
                p.owner = this;
                p.slotIndex = (short) off;
                p.configure(slotFlags[off], slotFlags[off + 1], (byte) (word >> 8), (byte) (word & 3),
                        tileSets[(word >> 2) & 63], slotFlags[off + 3], slotFlags[off + 5], slotFlags[off + 4],
                        slotFlags[off + 6]);
                slotFlags[off + 6] |= 0x8000;
                spawned.addElement(p);
                addToView(p, true);
            }
        }
        if (decorData != null && decorTypes != null) {
            for (int off = 0; off + 7 < decorData.length; off += 8) {
                if ((decorData[off + 7] & 0x8000) != 0 || !overlaps(decorData, off + 4, left, top, right, bottom)) {
                    continue;
                }
                int effect = (decorData[off + 2] >> 8) & 0xFF;
                SpriteObject s = (SpriteObject) ResourceStore.obtainRecycled((byte) 1);
                s.owner = this;
                s.slot = (short) off;
                s.sprite = decorTypes[decorData[off + 3] & 0xFF];
                s.type = (byte) ((effect >> 2) & 3);
                s.frameIndex = s.type == 2 ? 0 : decorData[off + 2] & 0xFF;
                s.animation = (byte) (decorData[off + 2] & 0xFF);
                s.visible = (effect & 2) > 0;
                s.active = (effect & 1) > 0;
                s.cursorY = decorData[off];
                s.cellSize = decorData[off + 1];
                s.left = decorData[off + 4];
                s.top = decorData[off + 5];
                s.right = decorData[off + 6];
                s.bottom = decorData[off + 7];
                decorData[off + 7] |= 0x8000;
                spawned.addElement(s);
                addToView(s, true);
            }
        }
    }

    private static boolean overlaps(short[] data, int box, int left, int top, int right, int bottom) {
        return data[box + 2] >= left && data[box] <= right && (data[box + 3] & 0x7FFF) >= top && data[box + 1] <= bottom;
    }

    /**
     * One frame of the scene: every widget syncs once (units enter and leave the view there), the
     * attached animation elements advance and the view is re-sorted.
     */
    public final void update() {
        frameCount = (short) (frameCount == Short.MAX_VALUE ? 0 : frameCount + 1);
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).syncFrame();
        }
        for (int layer = 0; layer < 3; layer++) {
            Vector list = attached[layer];
            for (int i = list.size() - 1; i >= 0; i--) {
                AnimatedSprite anim = (AnimatedSprite) list.elementAt(i);
                if (!anim.advance()) {
                    list.removeElementAt(i);
                    anim.execute();
                    ResourceStore.recycle(anim);
                }
            }
        }
        sortView();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (ground != null) {
            // The ground takes this camera, with the visible range in its own cells.
            ground.selectedX = selectedX;
            ground.selectedY = selectedY;
            ground.tick = tick;
            ground.frame = frame;
            ground.scrollX = scrollX;
            ground.scrollY = scrollY;
            ground.hoverX = selectedX / ground.cellWidth;
            ground.hoverY = selectedY / ground.cellHeight;
            ground.focusX = ground.hoverX + ground.columnCount;
            ground.focusY = ground.hoverY + ground.rowCount;
            ground.paint(g);
        }
        int shakeX = 0;
        int shakeY = 0;
        for (int i = attached[0].size() - 1; i >= 0; i--) {
            AnimatedSprite anim = (AnimatedSprite) attached[0].elementAt(i);
            shakeX += anim.offsetX;
            shakeY += anim.offsetY;
        }
        scrollX -= shakeX;
        scrollY -= shakeY;
        Widget[] list = new Widget[view.size()];
        view.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            list[i].paintBorder(g);
        }
        for (int i = 0; i < list.length; i++) {
            list[i].paintBackground(g);
        }
        for (int i = 0; i < list.length; i++) {
            list[i].paintContent(g);
        }
        scrollX += shakeX;
        scrollY += shakeY;
        for (int i = 0; i < attached[1].size(); i++) {
            ((AnimatedSprite) attached[1].elementAt(i)).draw(g, 0, 0);
        }
        g.translate(originX, originY);
        for (int i = 0; i < attached[2].size(); i++) {
            ((AnimatedSprite) attached[2].elementAt(i)).draw(g, 0, 0);
        }
        g.translate(-originX, -originY);
    }

    /** Empties the scene: spawned map objects and attached elements go back to the pool, effect sets are released. */
    public void execute() {
        super.execute();
        while (spawned.size() > 0) {
            removeFromView((Widget) spawned.elementAt(0));
        }
        for (int i = view.size() - 1; i >= 0; i--) {
            ((Widget) view.elementAt(i)).focused = false;
        }
        view.removeAllElements();
        rising.removeAllElements();
        sinking.removeAllElements();
        for (int layer = 0; layer < 3; layer++) {
            for (int i = attached[layer].size() - 1; i >= 0; i--) {
                AnimatedSprite anim = (AnimatedSprite) attached[layer].elementAt(i);
                anim.execute();
                ResourceStore.recycle(anim);
            }
            attached[layer].removeAllElements();
        }
        for (java.util.Enumeration e = effectSprites.elements(); e.hasMoreElements();) {
            ResourceStore.releaseHandle((SpriteSet) e.nextElement());
        }
        effectSprites.clear();
        if (tileSets != null) {
            for (int i = 0; i < tileSets.length; i++) {
                if (tileSets[i] != null) {
                    ResourceStore.releaseHandle(tileSets[i]);
                }
            }
        }
        if (decorTypes != null) {
            for (int i = 0; i < decorTypes.length; i++) {
                if (decorTypes[i] != null) {
                    ResourceStore.releaseHandle(decorTypes[i]);
                }
            }
        }
        if (ground != null) {
            ground.execute();
        }
        ground = null;
        tileSets = null;
        decorTypes = null;
        slotFlags = null;
        decorData = null;
        tileTypes = null;
        scannedX = -1;
        scannedY = -1;
        mapLayouts.clear();
        widgets.removeAllElements();
        frameCount = 0;
    }
}

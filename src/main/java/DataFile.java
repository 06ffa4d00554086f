/*
 * Loads a set of ProfileRecord nodes from a stream and paints them as a node map on a 20-pixel
 * grid, using each node's kind as its column and its flags as its row. paintNodes draws in three
 * passes: linking edges, a yellow disc behind the current node, and then node discs with level
 * numbers, all clipped below the header area. checkSelected drives a blink for the node whose key
 * equals the shared static selectedId, and the blink clears itself after enough paints.
 * getActiveKey returns the key of the first node flagged visible2.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 路概图节点
 *
 * 字段说明：
 *   selectedId - 需要闪烁提示的节点 key 数值（-1=无）
 */
public final class DataFile extends ItemTable {
	private Image cursorImage;

	public static int selectedId = -1;
	private int blinkCounter = 0;
	private byte markerOffset = -10;
	
	/** 从流加载 */
	public final boolean readFrom(InputStream stream) {
		try {
			// Set before loading. checkSelected uses minLevel as the lit threshold for nodes that
			// are not enabled.
			this.minLevel = 4;
			StreamReader.skipHeader(stream);
			StreamReader.skipSection(stream);
			// A single byte gives the count, 0 to 255. End of stream yields -1, and the resulting
			// array allocation throws, which is caught so the method returns false.
			int count = stream.read();
			this.items = new ProfileRecord[count];
			int i = 0;

			while(true) {
				if(i >= count) {
					// updateItems runs only after every node is stored, and the cursor image is
					// loaded last.
					this.updateItems();
					stream.close();
					this.cursorImage = GameUtil.loadImage("/ui/jingmaihuoyan.png");
					return true;
				}

				DataNode node;
				(node = new ProfileRecord(this)).load(stream);
				StreamReader.skipHeader(stream);
				this.items[i] = (ProfileRecord)node;
				this.itemsByName.put(node.key, node);
				++i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 绘制路概图（边、当前技能高亮圆圈、节点图标与等级数字）。
	 *
	 * @param g           图形上下文
	 * @param itemRecords 已学习记录 Hashtable<key, ItemRecord>
	 * @param iconCache   技能图标缓存 Hashtable<cost字符串, Image>
	 * @param currentName 当前技能名，用于绘制高亮圆圈
	 * @param charLevel   角色当前等级
	 */
	public final void paintNodes(Graphics g, Hashtable itemRecords, Hashtable iconCache, String currentName, short charLevel) {
		// Drawing is clipped to a 240×238 band starting at y 31. The clip is reset to the full
		// 240×320 at the end.
		g.setClip(0, 31, 240, 238);
		DataNode current = this.findItem(currentName);

		// 第一遍：绘制边（连接线，在图标之下）
		for(int i = 0; i < this.items.length; i++) {
			DataNode node = (ProfileRecord)this.items[i];
			iconCache.get(String.valueOf(node.cost));
			Object icon = null;
			byte column = node.kind;
			byte row = node.flags;
			// A node in column 3, row 2 sits at (60, 50).
			int startX = 0 + column * 20;
			int startY = 10 + row * 20;
			g.setColor(70, 72, 84);

			if(node.linkKeys != null) {
				for(int k = 0; k < node.linkKeys.length; k++) {
					DataNode linked;
					byte linkedColumn = (linked = this.findItem(node.linkKeys[k])).kind;
					byte linkedRow = linked.flags;
					int endX = 0 + linkedColumn * 20;
					int linkedY = 10 + linkedRow * 20;
					int x1 = startX;
					int y1 = startY;
					int endY = linkedY;
					// 目标节点已学习时点亮连线
					ItemRecord record;
					// An edge is drawn lit when the linked node already has a learned record.
					if((record = (ItemRecord)itemRecords.get(linked.key)) != null) {
						drawEdge(g, x1, y1, endX, endY, true);
					} else {
						drawEdge(g, x1, y1, endX, endY, false);
					}
				}
			}
		}

		// 第二遍：绘制当前技能黄色高亮圆圈
		DataNode currentAgain = this.findItem(currentName);
		if(current != null) {
			DataNode marked = currentAgain;
			int startAngle = 0;
			// The 22-pixel disc starts 3 pixels before the 16-pixel node disc, so it forms a
			// 3-pixel yellow rim. With markerOffset -10, a node in column 1, row 1 gives a disc at
			// (7, 17). A sweep of 365 degrees covers the full circle.
			int markX = 0 + marked.kind * 20 - 3 + this.markerOffset;
			int markY = 10 + marked.flags * 20 - 3 + this.markerOffset;
			g.setColor(255, 255, 0);
			g.fillArc(markX, markY, 22, 22, startAngle, 365);
		}
				
		// 第三遍：绘制各节点图标（图标底座 + 图标图 + 等级数字）
		for(int i = 0; i < this.items.length; i++) {
			ProfileRecord node = (ProfileRecord)this.items[i];
			Image icon = (Image)iconCache.get(String.valueOf(node.cost));
			byte column = node.kind;
			byte row = node.flags;
			int nodeX = 0 + column * 20;
			int nodeY = 10 + row * 20;
			// The real level is shown only when evaluateItem returns 2 or the node is enabled.
			// Otherwise 0 is drawn.
			if(this.evaluateItem(((DataNode)this.items[i]).key, itemRecords, charLevel) == 2 || node.enabled) {
				byte level = 0;
				ItemRecord record;
				if((record = (ItemRecord)itemRecords.get(((DataNode)this.items[i]).key)) != null) {
					level = record.kind;
				}

				if(icon != null) {
					this.drawNode(g, nodeX, nodeY, true, this.checkSelected(node, level), node.enabled);
				}

				UiPainter.drawNumber(nodeX, nodeY, (int)level, g);
			} else {
				if(icon != null) {
					this.drawNode(g, nodeX, nodeY, false, this.checkSelected(node, 0), node.enabled);
				}

				UiPainter.drawNumber(nodeX, nodeY, 0, g);
			}
		}

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 判断节点是否显示光标图。
	 *
	 * 已满级时常亮；节点 key 与 selectedId 相同时闪烁提示 30 帧后清除 selectedId。
	 *
	 * @param node             当前节点，为 null 时返回 false
	 * @param currentTreeLevel 节点当前等级
	 */
	private boolean checkSelected(ProfileRecord node, int currentTreeLevel) {
		int resetValue = 0;
		if(node == null) return false;
		
		// 已满级
		if(node.enabled && currentTreeLevel>19){
			// Enabled nodes light up above level 19, and other nodes light up above minLevel,
			// which is 4 after readFrom.
			return true;
		}else if(!node.enabled && currentTreeLevel>this.minLevel){
			return true;
		}
		
		// The node key is parsed as an integer, so keys must be numeric. blinkCounter is shared by
		// all nodes of this instance and counts matching calls, clearing selectedId on the 31st.
		if(selectedId!=-1 && Integer.parseInt(node.key) == selectedId){
			this.blinkCounter++;
			if(this.blinkCounter>30){
				this.blinkCounter = resetValue;
				selectedId = -1;
			}
			return true;
		}
		return false;
	}

	/**
	 * 绘制节点：深色圆形底座，选中时叠加光标图，再画彩色圆环。
	 */
	private void drawNode(Graphics g, int x, int y, boolean unlocked, boolean selected, boolean enabled) {
		final int offset = this.markerOffset;
		x += offset;
		y += offset;
		g.setColor(70, 72, 84);
		// The node is built in layers: a 16-pixel dark disc, an optional cursor image, a 9-pixel
		// coloured disc and a 5-pixel dark centre, which together leave a coloured ring.
		g.fillArc(x, y, 16, 16, 0, 365);
		if(selected) {
			UiPainter.drawImageBottomCentered(g, this.cursorImage, x + 8, y + 13);
		}

		if(enabled){
			g.setColor(15945230);
		}else if(unlocked){
			g.setColor(1371468);
		}else{
			g.setColor(1933559);
		}
		g.fillArc(x + 3, y + 3, 9, 9, 0, 365);

		g.setColor(70, 72, 84);
		g.fillArc(x + 5, y + 5, 5, 5, 0, 365);
	}

	/** 描绘两节点连接线 */
	private static void drawEdge(Graphics g, int x1, int y1, int x2, int y2, boolean lit) {
		if(lit) {
			g.setColor(1933559);
		} else {
			g.setColor(70, 72, 84);
		}

		g.drawLine(x1, y1, x2, y2);

		// 加粗：同方向偏移 0~1 像素各描一条平行线（共 5 条）
		for(int dx = 0; dx < 2; dx++) {
			g.drawLine(x1 - dx, y1, x2 - dx, y2);
			g.drawLine(x1 + dx, y1, x2 + dx, y2);
			g.drawLine(x1, y1 - dx, x2, y2 - dx);
			g.drawLine(x1, y1 + dx, x2, y2 + dx);
		}
	}

	/**
	 * 查找第一个 visible2 为 true 的节点，返回其 key（无则 null）。
	 */
	public final String getActiveKey() {
		String activeKey = null;

		// Returns the key of the first node in array order, or null if no node has visible2 set.
		for(byte index = 0; index < this.items.length; ++index) {
			ProfileRecord record;
			DataNode node = record = (ProfileRecord)this.items[index];
			if(record.visible2) {
				activeKey = node.key;
				break;
			}
		}

		return activeKey;
	}
}

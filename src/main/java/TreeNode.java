/*
 * A node of a menu tree read recursively from a PacketBuffer. A category node has index -1 and
 * takes its name from ChoiceOptions.categoryNames by id, while an option leaf carries its own name
 * and index. Each child stores the root id and its parent's id, and findById searches the children
 * depth-first.
 */
import app.game.data.ChoiceOptions;

import java.util.Enumeration;
import java.util.Vector;

public final class TreeNode {
	private int rootId;
	private short id, parentId;
	private String name;
	/** 索引 >=0：可点击执行的选项  -1：分类 */
	private short index = -1;
	/** 子节点 */
	private Vector children = new Vector();
	private boolean loaded;

	public TreeNode(int rootId) {
		this.rootId = rootId;
		this.parentId = -1;
	}

	private TreeNode(int rootId, short parentId) {
		this.rootId = rootId;
		this.parentId = parentId;
	}

	public TreeNode(short id, String name) {
		this.id = id;
		this.name = name;
	}

	public final short getId(){
		return this.id;
	}
	
	/**
	 * Returns null rather than an empty array when there are no children, and a new array when
	 * there are.
	 */
	public final TreeNode[] getChildren() {
		if (this.children.size() < 1)
			return null;
		TreeNode[] result = new TreeNode[this.children.size()];
		this.children.copyInto(result);
		return result;
	}

	public final String getName() {
		return this.name;
	}

	public final short getIndex() {
		return index;
	}

	public final int getRootId() {
		return rootId;
	}
	
	
	/**
	 * Reads a presence flag, a loaded flag and a category flag, then the id (plus name and index
	 * for a leaf), then a has-children flag followed by a byte count and that many nested nodes. A
	 * false presence flag reads nothing more, and such a child is not added.
	 */
	public final boolean readNode(PacketBuffer buffer) {
		if (buffer.readBoolean()) {
			this.loaded = buffer.readBoolean();
			if (buffer.readBoolean()) {
				this.index = -1;
				this.id = buffer.readShort();
				this.name = ChoiceOptions.categoryNames[id];
			} else {
				this.id = buffer.readShort();
				this.name = buffer.readString();
				this.index = buffer.readShort();
			}
			if (buffer.readBoolean()) {
				byte m = buffer.readByte();
				for (byte j = 0; j < m; j++) {
					TreeNode subMenu = new TreeNode(this.rootId, this.id);
					if (subMenu.readNode(buffer))
						this.children.addElement(subMenu);
				}
			}
			return true;
		}
		return false;
	}

	public final short getParentId() {
		return this.parentId;
	}

	/**
	 * Tries children in order, going depth-first, and returns the first match; this node's own id
	 * is never compared.
	 */
	public final TreeNode findById(short id){
		for(Enumeration e = this.children.elements(); e.hasMoreElements();) {
			TreeNode node = (TreeNode)(e.nextElement());
			if(node.id == id) return node;
			else if(this.children.size() <= 0) continue;
			else if((node = node.findById(id)) != null) return node;
		}
		return null;
	}
	
	/** 查看是否已经读取 */
	public final boolean isLoaded() {
		return loaded;
	}
	
	public final void setLoaded(boolean value){
		this.loaded = true;
	}
	
	/** 是否子节点*/
	public final boolean hasIndex(){
		if (this.index != -1) 
			return true;
		return false;
	}
	
	/**
	 * Drops the name and children; getChildren and findById dereference children, so they need it
	 * to be non-null.
	 */
	public final void clear() {
		this.name = null;
		this.children = null;
	}
}

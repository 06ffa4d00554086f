/*
 * A tree root that reads a level and a list of TreeNode children from a PacketBuffer, keeping only
 * the children whose readNode succeeds. Children are exposed as an array or searched depth-first
 * by id. release clears each child and drops the list.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * 技能树：一个层级值与若干子节点。
 */
public final class SkillTree2 {
	private byte level;
	private Vector children;

	public SkillTree2() {
		this.children = new Vector();
	}

	public final byte getLevel() {
		return this.level;
	}

	/** 返回子节点数组；无子节点时返回 null。 */
	public final TreeNode[] getChildren() {
		if(this.children.size() < 1) {
			return null;
		} else {
			TreeNode[] nodes = new TreeNode[this.children.size()];
			this.children.copyInto(nodes);
			return nodes;
		}
	}

	/** 读取层级与子节点，读取成功的子节点才加入。 */
	public final void read(PacketBuffer buf) {
		this.level = buf.readByte();
		byte count;
		// A count of zero or less adds no children. Each child is built with this tree's level.
		if((count = buf.readByte()) > 0) {
			for(byte index = 0; index < count; ++index) {
				TreeNode node;
				if((node = new TreeNode(this.level)).readNode(buf)) {
					this.children.addElement(node);
				}
			}
		}

	}

	/** 在子节点及其后代中按 ID 查找。 */
	public final TreeNode findById(short id) {
		Enumeration elements = this.children.elements();

		while(elements.hasMoreElements()) {
			TreeNode node;
			// The search is depth-first: each child is checked, then its own subtree, before
			// moving to the next child.
			if((node = (TreeNode)elements.nextElement()).getId() == id) {
				return node;
			}

			TreeNode found;
			if((found = node.findById(id)) != null) {
				return found;
			}
		}

		return null;
	}

	/** 清理所有子节点并释放列表。 */
	public final void release() {
		Enumeration elements = this.children.elements();

		while(elements.hasMoreElements()) {
			TreeNode node;
			(node = (TreeNode)elements.nextElement()).clear();
		}

		// Once released, children is null.
		this.children = null;
	}
}

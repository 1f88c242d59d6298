// Small stand-in for the platform's kd.bos.entity.tree.TreeNode, written from this module's calls.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown on a page: its id, its parent's id, its text, any data, its children
 * (null until one is added) and how it shows (opened, checkable, color, disabled).
 */
public class TreeNode {

	private String parentid;
	private String id;
	private String text;
	private Object data;
	private List<TreeNode> children;
	private boolean isOpened;
	private boolean checkable;
	private String color;
	private boolean disabled;

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	/**
	 * The node with this id in this subtree, this node included, or null.
	 */
	public TreeNode getTreeNode(String id) {
		if (id == null ? this.id == null : id.equals(this.id)) {
			return this;
		}
		if (children != null) {
			for (TreeNode child : children) {
				TreeNode found = child.getTreeNode(id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public boolean isIsOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}

/*
 * Builds a tree and returns its root node.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.entity.tree.TreeNode;

public interface IFormTreeBuilder {

	TreeNode build();
}

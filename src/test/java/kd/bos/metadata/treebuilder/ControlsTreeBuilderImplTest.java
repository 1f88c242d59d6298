/*
 * Checks that ControlsTreeBuilderImpl builds a tree with the form's node at the root and a group
 * node for each control kind beneath it. The builder keeps nesting such as a toolbar's bar items
 * and a tab's pages under their group, and a field inside a tab page is not found from the root.
 */
package kd.bos.metadata.treebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;

class ControlsTreeBuilderImplTest {

	/**
	 * id and key are the same string, and the name is the key in upper case, so a node's text
	 * reads as NAME(key), for example BTNOK(btnok).
	 */
	private static void add(FormMetadata meta, ControlAp<?> ap, String key, String parentId) {
		ap.setId(key);
		ap.setKey(key);
		ap.setParentId(parentId);
		ap.setName(new LocaleString(key.toUpperCase()));
		meta.getItems().add(ap);
	}

	@Test
	void groupsControlsUnderFormNode() {
		FormMetadata meta = new FormMetadata();
		add(meta, new FormAp(), "ctb_form", null);
		add(meta, new ButtonAp(), "btnok", "ctb_form");
		add(meta, new ToolbarAp(), "tbmain", "ctb_form");
		add(meta, new BarItemAp(), "barsave", "tbmain");
		add(meta, new TabAp(), "tabap", "ctb_form");
		add(meta, new TabPageAp(), "page1", "tabap");
		add(meta, new FieldAp(), "name", "page1");

		TreeNode root = new ControlsTreeBuilderImpl(meta, null).build();
		assertEquals("ctb_form", root.getId());
		List<TreeNode> groups = root.getChildren();
		// Groups appear in the order button, toolbar, tab, each with its own group id.
		assertEquals(List.of("button_001", "toolbar_001", "ta_b_001"), groups.stream().map(TreeNode::getId).toList());
		assertEquals("BTNOK(btnok)", groups.get(0).getChildren().get(0).getText());
		// The bar item sits under its toolbar, which sits under the toolbar group.
		assertEquals("barsave", groups.get(1).getChildren().get(0).getChildren().get(0).getId());
		assertEquals("page1", groups.get(2).getChildren().get(0).getChildren().get(0).getId());
		// The field in page1 is not in the tree.
		assertNull(root.getTreeNode("name"));
	}
}

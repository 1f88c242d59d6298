/*
 * Tests the form comparer on two versions from CompareExample, in which field A1 is renamed from
 * Field 1 to Field One and field A2 is added. Comparing them gives one tree for the form and one
 * for its entity. The tests check the differences found and how DcTreeNodeUtil builds, finds and
 * prunes nodes by $$-joined ids. They also check that merging only the picked ids gives deploy XML
 * which, once deployed, is what MetadataDao reads back.
 */
package kd.bos.metadata.vercompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

class XmlFormMetadataTest {

	static final String[] V = CompareExample.versions(null);

	static List<DcTreeNode> compare(String v1, String v2) {
		return XmlCompareFactory.get("XmlFormMetadata").compareToNode(v1, v2, true);
	}

	// item id -> name in the current language
	static Map<String, String> names(List<? extends AbstractElement> items) {
		Map<String, String> names = new LinkedHashMap<>();
		items.forEach(item -> names.put(item.getId(), item.getName().getLocaleValue()));
		return names;
	}

	@Test
	void compareGivesFormAndEntityTrees() {
		List<DcTreeNode> nodes = compare(V[0], V[1]);
		assertEquals(List.of("FormMetadata", "EntityMetadata"), nodes.stream().map(DcTreeNode::getName).toList());
		for (DcTreeNode node : nodes) {
			// the form root keeps its PkId between versions, so only the fields differ
			DcTreeNode items = DcTreeNodeUtil.findDcTreeNode(node, node.getName() + "$$Items");
			assertEquals(2, items.getChildNodes().size());
			DcTreeNode a1 = items.getChildNodes().get(0), a2 = items.getChildNodes().get(1);
			assertEquals("A1", a1.getItemId());
			assertTrue(a1.isEditAction());
			// The edited field's first child is its Name property, which carries the base and
			// current values.
			DcTreeNode name = a1.getChildNodes().get(0);
			assertEquals(List.of("Name", "Field 1", "Field One"), List.of(name.getName(), name.getBaseValue().getValue(), name.getCurrValue().getValue()));
			assertEquals("A2", a2.getItemId());
			assertTrue(a2.isAddAction());
		}
		// Comparing a version with itself must flag no difference on either root.
		for (DcTreeNode node : compare(V[1], V[1])) {
			assertFalse(node.isDiff());
		}
	}

	@Test
	void showAndPick() {
		DcTreeNode form = compare(V[0], V[1]).get(0);
		TreeNode tree = DcTreeNodeUtil.buildTreeNode(form);
		assertNotNull(tree.getTreeNode("FormMetadata$$Items$$A1"));
		assertNotNull(tree.getTreeNode("FormMetadata$$Items$$A2"));
		DcTreeNode name = DcTreeNodeUtil.findDcTreeNode(form, "FormMetadata$$Items$$A1$$Name");
		assertEquals("Field One", name.getCurrValue().getValue());

		// selectNodes prunes form in place to the paths of the given ids, so the unpicked A2 can
		// no longer be found afterwards, while the picked Name node still can.
		assertEquals(form, DcTreeNodeUtil.selectNodes(form, new String[] { "FormMetadata$$Items$$A1$$Name" }));
		assertNull(DcTreeNodeUtil.findDcTreeNode(form, "FormMetadata$$Items$$A2"));
		assertEquals(name, DcTreeNodeUtil.findDcTreeNode(form, "FormMetadata$$Items$$A1$$Name"));
	}

	@Test
	void mergePicksIntoADeployXml() {
		XmlFormMetadata compare = new XmlFormMetadata();
		List<DcTreeNode> nodes = compare.compareToNode(V[0], V[1], true);
		// Only the A1 name is picked, so the merged form keeps the root item and the renamed A1
		// but leaves out the added A2.
		String xml = compare.buildXml(nodes, DcTreeNodeUtil.buildTreeNode(nodes.get(0)), List.of("FormMetadata$$Items$$A1$$Name"), new MergeContext());
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		Map<String, String> picked = Map.of(CompareExample.ID, "Bill", "A1", "Field One");
		assertEquals(picked, names(new FormMetaSerializer(xml).getFormMetadata().getItems()));
		// Deploying the merged XML and reading the form back shows the store holds exactly the
		// picked result.
		new MetaDeploy(new DeployParameter()).deployMetadata(xml);
		assertEquals(picked, names(((FormMetadata) MetadataDao.readMeta(CompareExample.ID, MetaCategory.Form)).getItems()));

		// The second merge starts from a new comparison of the same versions and also picks the
		// added A2 on both roots.
		nodes = compare.compareToNode(V[0], V[1], true);
		List<String> ids = List.of("FormMetadata$$Items$$A1$$Name", "FormMetadata$$Items$$A2", "EntityMetadata$$Items$$A2");
		new MetaDeploy(new DeployParameter()).deployMetadata(compare.buildXml(nodes, DcTreeNodeUtil.buildTreeNode(nodes.get(0)), ids, new MergeContext()));
		assertEquals("Field 2", names(((FormMetadata) MetadataDao.readMeta(CompareExample.ID, MetaCategory.Form)).getItems()).get("A2"));
		// On the entity only A2 was picked, so its A1 keeps the base name Field 1 even though the
		// form's A1 was renamed.
		assertEquals(Map.of(CompareExample.ID, "Bill", "A1", "Field 1", "A2", "Field 2"),
				names(((EntityMetadata) MetadataDao.readMeta(CompareExample.ID, MetaCategory.Entity)).getItems()));
	}
}

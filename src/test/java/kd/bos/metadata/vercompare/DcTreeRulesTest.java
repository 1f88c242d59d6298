/*
 * Tests the diff trees of DcTreeSerializer. serialize(current, base) builds a DcTreeNode tree that
 * marks each item and property with an action, and deserialize(tree, base) merges that tree back
 * into base. Further checks cover pairing items by key, Java serialization of a tree, merging past
 * an item without an id, storage-only comparison, setnull and reset actions, building the metadata
 * tree, and a multi-language merge through XmlFormMetadata.buildXml. Node paths join names with
 * "$$", for example EntityMetadata$$Items$$A1$$Name.
 */
package kd.bos.metadata.vercompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.vercompare.DcTreeNodeUtil.BuildTreeOption;

class DcTreeRulesTest {

	/**
	 * Uses the BillFormModel binder, so entity metadata and text fields are known to the
	 * serializer.
	 */
	final DcTreeSerializer serializer = new DcTreeSerializer(new MetadataSerializer("BillFormModel").getBinder());

	/**
	 * Each id becomes a text field whose id, key and name all equal it.
	 */
	static EntityMetadata entity(String... ids) {
		EntityMetadata meta = new EntityMetadata();
		for (String id : ids) {
			TextField field = new TextField();
			field.setId(id);
			field.setKey(id);
			field.setName(new LocaleString(id));
			meta.getItems().add(field);
		}
		return meta;
	}

	static TextField field(EntityMetadata meta, int index) {
		return (TextField) meta.getItems().get(index);
	}

	@Test
	void itemsPairByKeyWhateverTheirOrder() {
		// A3 moves to the front and is renamed, A2 goes away and A4 is new; A1 is unchanged.
		EntityMetadata base = entity("A1", "A2", "A3"), current = entity("A3", "A1", "A4");
		field(current, 0).setName(new LocaleString("Three"));
		DcTreeNode tree = serializer.serialize(current, base);
		List<String> items = DcTreeNodeUtil.findDcTreeNode(tree, "EntityMetadata$$Items").getChildNodes().stream()
				.map(item -> item.getItemId() + " " + item.getAction()).toList();
		// Only changed items appear: A3 edited, the new A4 with a null action, and A2 removed
		// last.
		assertEquals(List.of("A3 edit", "A4 null", "A2 remove"), items);

		EntityMetadata merged = (EntityMetadata) serializer.deserialize(tree, base);
		// Merging keeps base order: A1, then A3 edited in place, then A4 appended, with A2
		// dropped.
		assertEquals(List.of("A1", "A3", "A4"), merged.getItems().stream().map(EntityItem::getId).toList());
		assertEquals("Three", field(merged, 1).getName().getLocaleValue());
	}

	@Test
	void aTreeWithValuesSurvivesJavaSerialization() throws Exception {
		EntityMetadata base = entity("A1"), current = entity("A1");
		field(current, 0).setName(new LocaleString("One"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through Java serialization keeps the node values.
		new ObjectOutputStream(bytes).writeObject(serializer.serialize(current, base));
		DcTreeNode copy = (DcTreeNode) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("One", DcTreeNodeUtil.findDcTreeNode(copy, "EntityMetadata$$Items$$A1$$Name").getCurrValue().getValue());
	}

	@Test
	void mergeEditsAnItemBehindOneWithoutIdAndFromEitherReaderConstructor() {
		EntityMetadata base = entity("A1"), current = entity("A1");
		field(current, 0).setName(new LocaleString("One"));
		DcTreeNode tree = serializer.serialize(current, base);
		// An item without an id is put in front of base after the diff, and the edit still reaches
		// A1, now at index 1.
		base.getItems().add(0, new TextField());
		assertEquals("One", field((EntityMetadata) serializer.deserialize(tree, base), 1).getName().getLocaleValue());
		// The reader built directly with the binder and false merges into a fresh entity when null
		// is passed as the second argument.
		Object plain = new DcTreeSerializerReadImplement(serializer.getBinder(), false).diffMerge(tree, null, entity("A1"));
		assertEquals("One", field((EntityMetadata) plain, 0).getName().getLocaleValue());
	}

	@Test
	void withDbIgnoreOnlyStoredPropertiesAreComparedAndMerged() {
		DynamicObjectType type = new DynamicObjectType("dcrow");
		TextProp name = new TextProp(), note = new TextProp();
		name.setName("name");
		// Only name has a column alias; note has none.
		name.setAlias("fname");
		note.setName("note");
		type.addProperty(name);
		type.addProperty(note);
		DynamicObject base = new DynamicObject(type), current = new DynamicObject(type);
		current.set("name", "N");
		current.set("note", "T");
		DcTreeSerializer rows = new DcTreeSerializer(List.of(type));
		// The full tree is taken before DB ignore is switched on.
		DcTreeNode full = rows.serialize(current, base);
		rows.setNeedDBIgnore(true);
		// With DB ignore on, only the aliased property name is compared.
		assertEquals(List.of("name"), rows.serialize(current, base).getChildNodes().stream().map(DcTreeNode::getName).toList());
		DynamicObject merged = (DynamicObject) rows.deserialize(full, base);
		// Merging the full tree with DB ignore on sets name and leaves note null.
		assertEquals(Arrays.asList("N", null), Arrays.asList(merged.get("name"), merged.get("note")));
	}

	@Test
	void setNullAndResetActionsMarkTheirOwnSide() {
		EntityMetadata base = entity("A1", "A2"), current = entity("A1", "A2");
		// A1 leaves a set max length for the default, A1's key is cleared, and A2 gets a max
		// length it lacked.
		field(base, 0).setMaxLength(100);
		field(current, 0).setKey(null);
		field(current, 1).setMaxLength(100);
		DcTreeNode tree = serializer.serialize(current, base);
		DcTreeNode key = DcTreeNodeUtil.findDcTreeNode(tree, "EntityMetadata$$Items$$A1$$Key");
		// A cleared key is marked setnull on the current side.
		assertEquals("setnull", key.getCurrValue().getAction());
		DcTreeNode toDefault = DcTreeNodeUtil.findDcTreeNode(tree, "EntityMetadata$$Items$$A1$$MaxLength");
		// A return to the default shows as reset on the current side, and a value set from the
		// default shows reset on the base side.
		assertEquals(List.of("100", "reset"), List.of(toDefault.getBaseString(), toDefault.getCurrString()));
		assertTrue(toDefault.isPropsDiff());
		DcTreeNode fromDefault = DcTreeNodeUtil.findDcTreeNode(tree, "EntityMetadata$$Items$$A2$$MaxLength");
		assertEquals(List.of("reset", "100"), List.of(fromDefault.getBaseString(), fromDefault.getCurrString()));

		EntityMetadata merged = (EntityMetadata) serializer.deserialize(tree, base);
		assertNull(field(merged, 0).getKey());
		// The reset puts A1 back at 50, its default, while A2 takes 100.
		assertEquals(List.of(50, 100), List.of(field(merged, 0).getMaxLength(), field(merged, 1).getMaxLength()));
	}

	@Test
	void metadataTreeHangsItemsUnderTheFormItemAndNeedsOne() {
		String[] v = CompareExample.versions(null);
		BuildTreeOption option = BuildTreeOption.getDefOption();
		// Unchanged nodes are kept too, so the full comparison tree below still has its form item.
		option.setOnlyDiff(false);
		TreeNode root = DcTreeNodeUtil.buildMetadataTree(XmlCompareFactory.get("XmlFormMetadata").compareToNode(v[0], v[1], false).get(0), option);
		TreeNode form = root.getChildren().get(0);
		// Items hang under the root's first child, the form node.
		assertEquals(List.of("FormMetadata$$Items$$A1", "FormMetadata$$Items$$A2"), form.getChildren().stream().map(TreeNode::getId).toList());
		// a tree of differences only has no form id, so no item is the form item
		assertNull(DcTreeNodeUtil.buildMetadataTree(XmlCompareFactory.get("XmlFormMetadata").compareToNode(v[0], v[1], true).get(0), option));
	}

	/** The version's deploy XML without its entity row. */
	static String withoutEntity(String xml) {
		// Parses the version with the deploy binder and drops the entity's locale row before
		// writing it again.
		DcxmlSerializer ser = new DcxmlSerializer(DeployMetadata.getDCBinder());
		DeployMetadata deploy = (DeployMetadata) ser.deserializeFromString(xml, null);
		deploy.getDesignMetas().removeIf(row -> row instanceof DesignEntityMetaL);
		return ser.serializeToString(deploy, null);
	}

	@Test
	void multiLangMergeUsesTheLocaleRows() {
		String[] v = CompareExample.versions("en_US");
		XmlFormMetadata compare = new XmlFormMetadata();
		List<DcTreeNode> nodes = compare.compareToNode(v[0], v[1], true);
		MergeContext context = new MergeContext();
		context.setMultiLang(true);
		context.setLocaleId("en_US");
		// Only A1's name change is selected, so the merged form shows A1 as Field One and has no
		// A2.
		String xml = compare.buildXml(nodes, DcTreeNodeUtil.buildTreeNode(nodes.get(0)), List.of("FormMetadata$$Items$$A1$$Name"), context);
		FormMetaSerializer merged = new FormMetaSerializer(xml);
		// A multi-language merge writes locale rows only, in en_US.
		assertNull(merged.getDesignFormMeta());
		assertEquals("en_US", merged.getDesignFormMetaL().getLocaleId());
		assertEquals("en_US", merged.getDesignEntityMetaL().getLocaleId());
		assertEquals(Map.of(CompareExample.ID, "Bill", "A1", "Field One"), XmlFormMetadataTest.names(merged.getFormMetadata().getItems()));

		// When the base version has no entity locale row, the merged XML has none either.
		nodes = compare.compareToNode(withoutEntity(v[0]), v[1], true);
		xml = compare.buildXml(nodes, DcTreeNodeUtil.buildTreeNode(nodes.get(0)), List.of("FormMetadata$$Items$$A1$$Name"), context);
		assertNull(new FormMetaSerializer(xml).getDesignEntityMetaL());
	}
}

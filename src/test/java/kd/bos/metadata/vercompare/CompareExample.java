/*
 * Builds two versions of a bill's deploy XML in memory, compares them through the XmlFormMetadata
 * comparer, and prints each difference row while walking the resulting tree. versions also
 * supplies the input for DcTreeRulesTest, with or without locale rows.
 */
package kd.bos.metadata.vercompare;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Compares two versions of a bill's deploy XML and prints the differences, one row a line.
 */
public class CompareExample {

	/**
	 * The id of the form, the entity and both roots, and the parent id of every other element.
	 */
	static final String ID = "CMPBILL00000001";

	public static void main(String[] args) {
		String[] versions = versions(null);
		// Passing true gives a tree of differences only, as DcTreeRulesTest also relies on.
		List<DcTreeNode> nodes = XmlCompareFactory.get("XmlFormMetadata").compareToNode(versions[0], versions[1], true);
		for (DcTreeNode node : nodes) {
			print(DcTreeNodeUtil.buildTreeNode(node));
		}
	}

	/**
	 * Walks the tree depth-first, printing each data row as id: base -> current; null data or null
	 * children are skipped.
	 */
	@SuppressWarnings("unchecked")
	static void print(TreeNode node) {
		if (node.getData() != null) {
			for (Map<String, String> row : (List<Map<String, String>>) node.getData()) {
				System.out.println(row.get("id") + ": " + row.get("baseValue") + " -> " + row.get("currValue"));
			}
		}
		if (node.getChildren() != null) {
			node.getChildren().forEach(CompareExample::print);
		}
	}

	/**
	 * The deploy XML of a bill in two versions, as its designer saves them: v1 has the field A1
	 * "Field 1"; v2 renames it "Field One" and adds A2 "Field 2". With a locale, the locale rows.
	 */
	static String[] versions(String localeId) {
		// Names always need a language, so a null locale uses the default. deployXml still gets
		// the null, so it writes plain rows instead of locale rows.
		String lang = localeId == null ? LocaleString.DEFAULT_LOCALE : localeId;
		FormMetadata form = new FormMetadata();
		EntityMetadata entity = new EntityMetadata();
		form.getItems().add(element(new BillFormAp(), ID, "Bill", lang));
		entity.getItems().add(element(new BillEntity(), ID, "Bill", lang));
		form.setModelType("BillFormModel");
		form.setEntityId(ID);
		entity.setModelType("BillFormModel");
		entity.setId(ID);
		form.setId(ID);
		field(form, entity, "A1", "Field 1", lang);
		// v1 is taken as a string before the in-place edits below, so later changes do not reach
		// it.
		String v1 = deployXml(form, entity, localeId);
		// Index 1 is A1 in both metadata because the root was added first.
		form.getItems().get(1).getName().setItem(lang, "Field One");
		entity.getItems().get(1).getName().setItem(lang, "Field One");
		field(form, entity, "A2", "Field 2", lang);
		return new String[] { v1, deployXml(form, entity, localeId) };
	}

	private static void field(FormMetadata form, EntityMetadata entity, String id, String name, String lang) {
		FieldAp ap = element(new FieldAp(), id, name, lang);
		ap.setFieldId(id);
		form.getItems().add(ap);
		entity.getItems().add(element(new TextField(), id, name, lang));
	}

	/**
	 * The key is the id in lower case, and only the root id gets a null parent.
	 */
	private static <T extends AbstractElement> T element(T element, String id, String name, String lang) {
		element.setId(id);
		element.setKey(id.toLowerCase());
		element.setName(new LocaleString(lang, name));
		element.setParentId(ID.equals(id) ? null : ID);
		return element;
	}

	private static String deployXml(FormMetadata form, EntityMetadata entity, String localeId) {
		MetadataSerializer serializer = new MetadataSerializer("BillFormModel");
		DeployMetadata deploy = new DeployMetadata();
		deploy.setId(ID);
		deploy.setMasterId(ID);
		// With a locale, the package is marked multilanguage. The binder gets the locale id before
		// each metadata is serialized, and convertToDesignMetaL then builds locale rows.
		deploy.setMultilanguage(localeId != null);
		for (AbstractMetadata meta : new AbstractMetadata[] { form, entity }) {
			if (localeId == null) {
				deploy.getDesignMetas().add(meta.convertToDesignMeta(serializer.serializeToString(meta, null)));
			} else {
				serializer.getBinder().setLCId(localeId);
				deploy.getDesignMetas().add(meta.convertToDesignMetaL(localeId, serializer.serializeToString(meta, null)));
			}
		}
		return new DcxmlSerializer(DeployMetadata.getDCBinder()).serializeToString(deploy, null);
	}
}

package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.rule.BizRule;

/**
 * An entity (the main entity or an entry) kept in a table: its child items, found by their parent
 * id when the metadata is indexed, its business rules and split tables. T is the runtime type it
 * builds, P the property its parent holds it in.
 */
public abstract class Entity<T extends DynamicObjectType, P> extends EntityItem<P> {

	private String tableName;
	private String srcEntityDisaKey;
	private List<BizRule> rules = new ArrayList<>();
	private List<SplitTable> splitTables = new ArrayList<>();
	/**
	 * Carries no property attribute; the list is filled from parent ids when the metadata is
	 * indexed.
	 */
	private List<EntityItem<?>> items = new ArrayList<>();

	@SimplePropertyAttribute(name = "TableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@SimplePropertyAttribute(name = "SrcEntityDisaKey")
	public String getSrcEntityDisaKey() {
		return srcEntityDisaKey;
	}

	public void setSrcEntityDisaKey(String srcEntityDisaKey) {
		this.srcEntityDisaKey = srcEntityDisaKey;
	}

	@CollectionPropertyAttribute(name = "Rules", collectionItemPropertyType = BizRule.class)
	public List<BizRule> getRules() {
		return rules;
	}

	public void setRules(List<BizRule> rules) {
		this.rules = rules;
	}

	@CollectionPropertyAttribute(name = "SplitTables", collectionItemPropertyType = SplitTable.class)
	public List<SplitTable> getSplitTables() {
		return splitTables;
	}

	public void setSplitTables(List<SplitTable> splitTables) {
		this.splitTables = splitTables;
	}

	/**
	 * The entity's child items in the metadata's order, filled by EntityMetadata.createIndex.
	 */
	public List<EntityItem<?>> getItems() {
		return items;
	}

	/**
	 * Subclasses choose the runtime type class; a new instance is created on every build.
	 */
	protected abstract T createDataEntityType();

	/**
	 * Adds the properties every row of the entity has (its key) before those of its items.
	 */
	protected void prepareProperties(T dt) {
	}

	/**
	 * The runtime type: named by the key, aliased by the table, with the entity's own properties and
	 * one per child item in order; multi-language texts also go to a locale type over the table
	 * plus "_L".
	 */
	public T buildDataEntityType() {
		// Order matters: the entity's own properties come first, then one per item in list order,
		// and the locale property last.
		T dt = createDataEntityType();
		dt.setName(getKey());
		dt.setAlias(tableName);
		dt.setDisplayName(getName());
		prepareProperties(dt);
		DynamicObjectType localeType = null;
		for (EntityItem<?> item : items) {
			Object prop = item.buildDynamicProperty();
			// Items whose property is not a DynamicProperty, null included, add nothing.
			if (!(prop instanceof DynamicProperty)) {
				continue;
			}
			dt.addProperty((DynamicProperty) prop);
			// A basedata reference is followed directly by the property holding the referenced id,
			// when there is one.
			if (prop instanceof BasedataProp && ((BasedataProp) prop).getRefIdProp() != null) {
				dt.addProperty(((BasedataProp) prop).getRefIdProp());
			}
			// A multi-language text always goes into the main type. It gets a locale column only
			// when it has a column name and the entity has a table.
			if (item instanceof MuliLangTextField && StringUtils.isNotBlank(((Field<?>) item).getFieldName())
					&& StringUtils.isNotBlank(tableName)) {
				// The locale type is created once, on the first such field. Example: key "bill"
				// and table "T_BILL" give type "bill_l" over "T_BILL_L", with FPKID as its key and
				// FLocaleID.
				if (localeType == null) {
					localeType = new DynamicObjectType(getKey() + "_l");
					localeType.setAlias(tableName + "_L");
					DynamicSimpleProperty pk = simpleProp("PkId", "FPKID");
					pk.setPrimaryKey(true);
					localeType.addProperty(pk);
					localeType.addProperty(simpleProp("LocaleId", "FLocaleID"));
				}
				localeType.addProperty(simpleProp(item.getKey(), ((Field<?>) item).getFieldName()));
			}
		}
		// An entity without qualifying multi-language text gets no multilanguagetext property.
		if (localeType != null) {
			dt.addProperty(new DynamicLocaleProperty("multilanguagetext", localeType));
		}
		return dt;
	}

	private static DynamicSimpleProperty simpleProp(String name, String alias) {
		// Locale columns are all strings with no default value.
		DynamicSimpleProperty prop = new DynamicSimpleProperty(name, String.class, null);
		prop.setAlias(alias);
		return prop;
	}

	@Override
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = super.createTreeNode();
		List<Map<String, Object>> children = new ArrayList<>();
		for (EntityItem<?> item : items) {
			children.add(item.createTreeNode());
		}
		node.put("Items", children);
		return node;
	}

	/**
	 * The entity's node in a designer field tree: a node per field (a basedata field's referenced
	 * properties below it while level is above 1), a "seq" node for an entry when asked, and the
	 * entries' trees when isIncludeEntry.
	 */
	public Map<String, Object> createEntityTree(String type, boolean isNeedSeq, boolean isAllNode, int level, boolean isIncludeEntry) {
		return createTree(type, isNeedSeq, isAllNode, level, isIncludeEntry, false);
	}

	public Map<String, Object> createFieldsTree(String type, boolean isIncludeEntry) {
		return createTree(type, false, false, 1, isIncludeEntry, false);
	}

	/**
	 * As createFieldsTree, with nodes identified by item keys instead of ids.
	 */
	public Map<String, Object> createFieldsTreeByKey(String type, boolean isIncludeEntry) {
		return createTree(type, false, false, 1, isIncludeEntry, true);
	}

	private Map<String, Object> createTree(String type, boolean isNeedSeq, boolean isAllNode, int level, boolean isIncludeEntry, boolean byKey) {
		Map<String, Object> node = treeNode(this, byKey);
		node.put("Type", type);
		List<Map<String, Object>> children = new ArrayList<>();
		// The main entity never gets a seq node. An entry's node has the id key plus ".seq", e.g.
		// "entry1.seq".
		if (isNeedSeq && !(this instanceof MainEntity)) {
			Map<String, Object> seq = new HashMap<>();
			seq.put("Id", getKey() + ".seq");
			seq.put("Key", "seq");
			seq.put("Name", "seq");
			children.add(seq);
		}
		for (EntityItem<?> item : items) {
			// An entry is added as a whole subtree or skipped, never as a plain field node. Items
			// that are neither entities nor fields are left out.
			if (item instanceof Entity) {
				if (isIncludeEntry) {
					// Nested entries keep the same level rather than level minus one.
					children.add(((Entity<?, ?>) item).createTree(type, isNeedSeq, isAllNode, level, isIncludeEntry, byKey));
				}
			} else if (item instanceof Field) {
				Map<String, Object> fld = treeNode(item, byKey);
				// Each reference step uses up one level: level 1 shows the fields only, level 2
				// adds one layer of referenced properties.
				if (level > 1) {
					List<Map<String, Object>> refs = ((Field<?>) item).createRefTreeNodes(isAllNode, level - 1);
					// A field with no references gets no Items key at all, not an empty list.
					if (!refs.isEmpty()) {
						fld.put("Items", refs);
					}
				}
				children.add(fld);
			}
		}
		node.put("Items", children);
		return node;
	}

	private static Map<String, Object> treeNode(EntityItem<?> item, boolean byKey) {
		Map<String, Object> node = item.createTreeNode();
		if (byKey) {
			// Overwrites the Id with the key; the rest of the node stays as createTreeNode built
			// it.
			node.put("Id", item.getKey());
		}
		return node;
	}
}

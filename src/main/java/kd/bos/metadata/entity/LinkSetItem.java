package kd.bos.metadata.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.commonfield.BigIntField;

/**
 * A link of a bill's rows (the root's or an entry's, by key) to the source rows they were made
 * from, kept in the link table.
 */
public class LinkSetItem {

	/**
	 * Source table, source bill and source row ids of each link row.
	 */
	private static final String[] COLUMNS = { "FSTableId", "FSBillId", "FSId" };

	private String id;
	private String parentEntityKey;
	private String tableName;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "ParentEntityKey")
	public String getParentEntityKey() {
		return parentEntityKey;
	}

	public void setParentEntityKey(String parentEntityKey) {
		this.parentEntityKey = parentEntityKey;
	}

	@SimplePropertyAttribute(name = "TableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	Map<String, Object> buildRuntimeItem() {
		Map<String, Object> map = new HashMap<>();
		map.put("parentEntityKey", parentEntityKey);
		map.put("tableName", tableName);
		return map;
	}

	/**
	 * The link table as an entry under the linked entity (the root when the key is blank), with
	 * the source table, bill and row ids; null without a table or a known entity.
	 */
	public LinkEntryEntity createLinkEntryEntity(EntityMetadata entityMetadata) {
		// A blank key means the root entity; otherwise the entity with that exact key is looked
		// up.
		Entity<?, ?> parent = StringUtils.isBlank(parentEntityKey) ? entityMetadata.getRootEntity() : null;
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			// The null check keeps the first match; later entities with the same key are ignored.
			if (parent == null && parentEntityKey.equals(entity.getKey())) {
				parent = entity;
			}
		}
		if (parent == null || StringUtils.isBlank(tableName)) {
			return null;
		}
		LinkEntryEntity entry = new LinkEntryEntity();
		// Id and key add "_lk" to the parent's, e.g. parent key "bill" gives "bill_lk".
		entry.setId(parent.getId() + "_lk");
		entry.setKey(parent.getKey() + "_lk");
		entry.setParentId(parent.getId());
		entry.setTableName(tableName);
		entry.setEntityMetadata(entityMetadata);
		// Fields get ids like "<entry id>_FSBillId" and keys like "sbillid".
		addLongFields(entry.getId(), COLUMNS, entry.getItems());
		return entry;
	}

	/**
	 * Adds a BIGINT field per column under the parent: id "&lt;parent id&gt;_&lt;column&gt;", key the
	 * column without its leading "F", in lower case.
	 */
	static void addLongFields(String parentId, String[] columns, List<EntityItem<?>> items) {
		for (String column : columns) {
			BigIntField fld = new BigIntField();
			fld.setId(parentId + "_" + column);
			// Drops the first character whatever it is, e.g. "FSTableId" gives "stableid"; columns
			// must not be empty.
			fld.setKey(column.substring(1).toLowerCase());
			fld.setFieldName(column);
			fld.setParentId(parentId);
			items.add(fld);
		}
	}
}

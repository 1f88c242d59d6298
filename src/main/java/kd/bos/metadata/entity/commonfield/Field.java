package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.IChildElement;

/**
 * A field of an entity: its key, its column (field name) in the entity's table, or in the split
 * table of its table group, whether it must be filled, its default value and its editor. T is the
 * runtime property it builds.
 */
public abstract class Field<T extends DynamicProperty> extends EntityItem<T> implements IChildElement, IDBField {

	private String fieldName;
	private String tableGroup;
	private boolean mustInput;
	private String defValue;
	private boolean privacyField;
	private String compareTypeConfig;
	/**
	 * Never null on a new field; setFeatures may replace it.
	 */
	private FieldFeatures features = new FieldFeatures();

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(name = "TableGroup")
	public String getTableGroup() {
		return tableGroup;
	}

	public void setTableGroup(String tableGroup) {
		this.tableGroup = tableGroup;
	}

	@SimplePropertyAttribute(name = "MustInput")
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@SimplePropertyAttribute(name = "DefValue")
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@SimplePropertyAttribute(name = "PrivacyField")
	public boolean isPrivacyField() {
		return privacyField;
	}

	public void setPrivacyField(boolean privacyField) {
		this.privacyField = privacyField;
	}

	@SimplePropertyAttribute(name = "CompareTypeConfig")
	public String getCompareTypeConfig() {
		return compareTypeConfig;
	}

	public void setCompareTypeConfig(String compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	@ComplexPropertyAttribute(name = "Features")
	public FieldFeatures getFeatures() {
		return features;
	}

	public void setFeatures(FieldFeatures features) {
		this.features = features;
	}

	/**
	 * The filter compare group of the field's kind: 0 text, 1 number, 2 date, 3 choice, 4 flag.
	 */
	public String getCompareGroupID() {
		return "0";
	}

	public List<CompareType> getCompareTypes() {
		return FilterMetadata.get().getCompareTypes(getCompareGroupID());
	}

	/**
	 * The java.sql.Types code of the field's column.
	 */
	public int getFieldDBType() {
		return -9;
	}

	@Override
	public String getColumnType() {
		// Types outside the switch, including the default -9 (NVARCHAR), get NVARCHAR of
		// getDBLength(); 91 and 93 share one nullable DATETIME column.
		switch (getFieldDBType()) {
		case -5:
			return "BIGINT DEFAULT(0) NOT NULL";
		case 4:
			return "INT DEFAULT(0) NOT NULL";
		case 1:
			return "CHAR(1) DEFAULT('0') NOT NULL";
		case 3:
			// Fixed 23,10; DecimalField overrides getColumnType to use its own precision and
			// scale.
			return "DECIMAL(23,10) DEFAULT(0) NOT NULL";
		case 91:
		case 93:
			return "DATETIME NULL";
		case 12:
			return String.format("VARCHAR(%d) DEFAULT(' ') NOT NULL", getDBLength());
		case 2011:
			return "NCLOB NULL";
		default:
			return String.format("NVARCHAR(%d) DEFAULT(' ') NOT NULL", getDBLength());
		}
	}

	protected int getDBLength() {
		// Length for the text cases: 50 gives "NVARCHAR(50) DEFAULT(' ') NOT NULL".
		return 50;
	}

	@Override
	public String getColumnComment() {
		// Null without a name; the column comment then falls back to the field name.
		return getName() == null ? null : getName().getLocaleValue();
	}

	/**
	 * The columns the field keeps in its table: its own, when it has a field name.
	 */
	public List<IDBField> getDBFields() {
		return StringUtils.isBlank(fieldName) ? Collections.emptyList() : Collections.singletonList(this);
	}

	/**
	 * The table holding the field's column: the entity's table, or its split table of the field's
	 * table group.
	 */
	public String getTableName(Entity<?, ?> entity) {
		String table = entity.getTableName();
		// A null table name or a blank group leaves the name as is; table "t_a" with group "b"
		// gives "t_a_b".
		return StringUtils.isBlank(tableGroup) || table == null ? table : table + "_" + tableGroup;
	}

	/**
	 * Maps the field key to the key of a control showing it under another key.
	 */
	public void addBinderMap(Map<String, List<String>> binderMap, String apKey) {
		// Keys are compared ignoring case, so a control whose key differs only in case is not
		// mapped.
		if (!StringUtils.equalsIgnoreCase(getKey(), apKey)) {
			binderMap.computeIfAbsent(getKey(), k -> new ArrayList<>()).add(apKey);
		}
	}

	@Override
	protected void setDynamicProperty(T prop) {
		// The property is named by the field key and mapped to the column by its field name;
		// subclasses with no column in the entity's table clear the alias after this call.
		prop.setName(getKey());
		prop.setAlias(fieldName);
		prop.setDisplayName(getName() != null ? getName() : new LocaleString(getKey()));
		prop.setTableGroup(tableGroup);
		if (prop instanceof DynamicSimpleProperty) {
			((DynamicSimpleProperty) prop).setDbType(getFieldDBType());
		}
		if (prop instanceof FieldProp) {
			FieldProp fp = (FieldProp) prop;
			fp.setMustInput(mustInput);
			fp.setCompareGroupID(getCompareGroupID());
			// A null default leaves the property's own default in place.
			if (defValue != null) {
				fp.setDefValue(defValue);
			}
		}
	}

	/**
	 * Nodes of what the field references, for designer field trees; none for a plain field.
	 */
	public List<Map<String, Object>> createRefTreeNodes(boolean isAllNode, int level) {
		return Collections.emptyList();
	}

	protected String getEditorType() {
		return "text";
	}

	/**
	 * The field's editor in the client's control JSON.
	 */
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("type", getEditorType());
		// The mi flag is sent only for required fields; its absence means optional.
		if (mustInput) {
			ctl.put("mi", true);
		}
		return ctl;
	}

	protected FieldEdit createServerEditor() {
		return new FieldEdit();
	}

	/**
	 * The field's editor among the runtime controls, keyed by the field key.
	 */
	public FieldEdit buildServerEditor() {
		FieldEdit edit = createServerEditor();
		// Subclasses return a fresh editor from createServerEditor; the field key is always set
		// here, after their setup.
		edit.setFieldKey(getKey());
		return edit;
	}
}

// Small stand-in for the platform's kd.bos.entity.property.FieldProp, written from this module's calls.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.SimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;

/**
 * The runtime property of a simple field: its value type and column type are fixed by the subclass;
 * the default value (DefValue) is kept converted to the value type.
 */
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {

	private Object defValue;
	private boolean mustInput;
	private boolean sysField;
	private boolean refId;
	private String compareGroupID;
	private String filterControlType;
	private String compareTypeConfig;

	public FieldProp() {
	}

	protected FieldProp(Class<?> propertyType, int dbType, Object defValue, String compareGroupID, String filterControlType) {
		setPropertyType(propertyType);
		setDbType(dbType);
		setDefValue(defValue);
		this.compareGroupID = compareGroupID;
		this.filterControlType = filterControlType;
	}

	public Object getDefValue() {
		return defValue;
	}

	public void setDefValue(Object defValue) {
		setDefaultValue(defValue);
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		this.defValue = convert(defaultValue, getPropertyType());
		super.setDefaultValue(this.defValue);
	}

	static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value) || value instanceof Map) {
			return value;
		}
		if (ILocaleString.class.isAssignableFrom(type)) {
			return new LocaleString(value.toString());
		}
		if (Date.class.isAssignableFrom(type) && value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(value.toString());
		}
		return SimpleProperty.convert(value.toString(), type);
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@Override
	public boolean isSysField() {
		return sysField;
	}

	public void setSysField(boolean sysField) {
		this.sysField = sysField;
	}

	/**
	 * True for the "<basedata>_id" property that holds the id of a referenced object.
	 */
	public boolean isRefId() {
		return refId;
	}

	public void setRefId(boolean refId) {
		this.refId = refId;
	}

	public String getCompareGroupID() {
		return compareGroupID;
	}

	public void setCompareGroupID(String compareGroupID) {
		this.compareGroupID = compareGroupID;
	}

	public String getFilterControlType() {
		return filterControlType;
	}

	public void setFilterControlType(String filterControlType) {
		this.filterControlType = filterControlType;
	}

	public String getCompareTypeConfig() {
		return compareTypeConfig;
	}

	public void setCompareTypeConfig(String compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	/**
	 * The compare types of the property's compare groups (FilterMetadata).
	 */
	public List<CompareType> getCompareTypes() {
		return StringUtils.isBlank(compareGroupID) ? new ArrayList<>() : FilterMetadata.get().getCompareTypes(compareGroupID);
	}
}

// Small stand-in for the platform's kd.bos.entity.property.BasedataProp, written from this module's calls.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;

/**
 * A basedata field's property: its value is the referenced object, of the complex type (the base
 * entity's type, cut to the properties the field reads). The id of that object is kept in the
 * simple ref-id property of the same type, named refIdPropName ("<name>_id").
 */
public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {

	private String baseEntityId;
	private String displayProp = "name";
	private String numberProp = "number";
	private String editSearchProp = "number";
	private String orgProp;
	private String layoutId;
	private String defValue;
	private FieldDefValue defValue2;
	private boolean showUsed = true;
	private boolean ignoreRefCheck;
	private boolean mustInput;
	private boolean sysField;
	private String compareGroupID = "0,3";
	private String compareTypeConfig;
	private String refIdPropName;
	private DynamicSimpleProperty refIdProp;

	/**
	 * The number of the referenced entity.
	 */
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public String getNumberProp() {
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public FieldDefValue getDefValue2() {
		return defValue2;
	}

	public void setDefValue2(FieldDefValue defValue2) {
		this.defValue2 = defValue2;
	}

	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	/**
	 * True when references through this property are not recorded nor checked.
	 */
	public boolean isIgnoreRefCheck() {
		return ignoreRefCheck;
	}

	public void setIgnoreRefCheck(boolean ignoreRefCheck) {
		this.ignoreRefCheck = ignoreRefCheck;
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

	public String getCompareGroupID() {
		return compareGroupID;
	}

	public void setCompareGroupID(String compareGroupID) {
		this.compareGroupID = compareGroupID;
	}

	public String getCompareTypeConfig() {
		return compareTypeConfig;
	}

	public void setCompareTypeConfig(String compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	public List<CompareType> getCompareTypes() {
		return StringUtils.isBlank(compareGroupID) ? new ArrayList<>() : FilterMetadata.get().getCompareTypes(compareGroupID);
	}

	public String getRefIdPropName() {
		return refIdPropName;
	}

	public void setRefIdPropName(String refIdPropName) {
		this.refIdPropName = refIdPropName;
	}

	/**
	 * The ref-id property: the one named refIdPropName in the parent type, else the one set.
	 */
	public DynamicSimpleProperty getRefIdProp() {
		IDataEntityProperty p = getParent() == null || refIdPropName == null ? null : getParent().getProperties().get(refIdPropName);
		return p instanceof DynamicSimpleProperty ? (DynamicSimpleProperty) p : refIdProp;
	}

	public void setRefIdProp(DynamicSimpleProperty refIdProp) {
		this.refIdProp = refIdProp;
	}
}

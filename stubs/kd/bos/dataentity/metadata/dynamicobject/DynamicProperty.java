// Small stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty, written from this module's calls.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A property registered on a DynamicObjectType; its value is kept on the DynamicObject. A property
 * is stored in its type's table under its alias unless it has none or is marked dbIgnore.
 */
public class DynamicProperty implements IDataEntityProperty {

	private String name;
	private String alias;
	private LocaleString displayName;
	private Class<?> propertyType = Object.class;
	private IDataEntityType parent;
	private boolean dbIgnore;
	private String tableGroup;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		this.propertyType = propertyType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	@Override
	public Object getValue(Object dataEntity) {
		return ((DynamicObject) dataEntity).get(this);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(this, value);
	}

	/**
	 * The value of a new object.
	 */
	public Object getDefaultValue() {
		return null;
	}

	@Override
	public boolean isDbIgnore() {
		return dbIgnore || alias == null || alias.isEmpty();
	}

	public void setDbIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	@Override
	public String getTableGroup() {
		return tableGroup;
	}

	public void setTableGroup(String tableGroup) {
		this.tableGroup = tableGroup;
	}

	@Override
	public boolean getReadOnly() {
		return false;
	}
}

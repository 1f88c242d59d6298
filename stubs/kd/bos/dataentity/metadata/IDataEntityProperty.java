// Small stand-in for the platform's kd.bos.dataentity.metadata.IDataEntityProperty, written from this module's calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A property of a data entity type: its name, the column it is stored in (its alias, blank when it
 * is not stored), its value type, and how its value is read and written on an entity.
 */
public interface IDataEntityProperty {

	String getName();

	String getAlias();

	LocaleString getDisplayName();

	Class<?> getPropertyType();

	Object getValue(Object dataEntity);

	void setValue(Object dataEntity, Object value);

	boolean isDbIgnore();

	/**
	 * The group of the table that holds the column; blank for the type's own table, otherwise the
	 * column is in the table named alias + "_" + group.
	 */
	String getTableGroup();

	boolean getReadOnly();
}

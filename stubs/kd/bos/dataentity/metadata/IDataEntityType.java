// Small stand-in for the platform's kd.bos.dataentity.metadata.IDataEntityType, written from this module's calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The type of a data entity: a name, the table it is stored in (its alias), the route of that
 * table's database and its properties in order.
 */
public interface IDataEntityType extends Cloneable {

	String getName();

	String getAlias();

	void setAlias(String alias);

	LocaleString getDisplayName();

	String getDBRouteKey();

	DataEntityTypeFlag getFlag();

	ISimpleProperty getPrimaryKey();

	DataEntityPropertyCollection getProperties();

	/**
	 * A new, empty instance of this type.
	 */
	Object createInstance();

	Object clone() throws CloneNotSupportedException;
}

// Small stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty, written from this module's calls.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A property holding rows of an item type, such as the rows of an entry. Rows of an item type with
 * an alias are stored in that table, tied to their owner by its id in the column FID.
 */
public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {

	private DynamicObjectType itemType;

	public DynamicCollectionProperty() {
		setPropertyType(DynamicObjectCollection.class);
	}

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		super(name, DynamicObjectCollection.class);
		this.itemType = itemType;
	}

	@Override
	public IDataEntityType getItemType() {
		return itemType;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}

	public void setItemType(DynamicObjectType itemType) {
		this.itemType = itemType;
	}

	@Override
	public boolean isDbIgnore() {
		return itemType == null || itemType.getAlias() == null || itemType.getAlias().isEmpty();
	}
}

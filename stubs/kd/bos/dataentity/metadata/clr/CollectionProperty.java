// Small stand-in for the platform's kd.bos.dataentity.metadata.clr.CollectionProperty, written from this module's calls.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * A property holding a list of objects of the item type the annotation names. Without a setter the
 * list is filled in place, so the property is still written.
 */
public class CollectionProperty extends DataEntityProperty implements ICollectionProperty {

	private final Class<?> itemClass;

	CollectionProperty(DataEntityType parent, Method getter, CollectionPropertyAttribute attr) {
		super(parent, getter, attr.name(), attr.displayName());
		this.itemClass = attr.collectionItemPropertyType();
	}

	@Override
	public IDataEntityType getItemType() {
		return OrmUtils.getDataEntityType(itemClass);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setValue(Object dataEntity, Object value) {
		if (setter != null) {
			super.setValue(dataEntity, value);
			return;
		}
		List list = (List) getValue(dataEntity);
		if (list != value) {
			list.clear();
			if (value != null) {
				list.addAll((List) value);
			}
		}
	}

	@Override
	public boolean getReadOnly() {
		return false;
	}
}

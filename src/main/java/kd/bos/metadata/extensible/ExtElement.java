package kd.bos.metadata.extensible;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The extension lock settings of a metadata for one kind of element ("Field", "Operation", ...):
 * per element id, the lock type of each property.
 */
public class ExtElement {

	private String type;
	/**
	 * Empty by default; setItems replaces the list itself, not its contents.
	 */
	private List<Item> items = new ArrayList<>();

	/**
	 * Type is the key, so a metadata should hold one ExtElement per element kind.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true, name = "Type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Item.class, name = "Items")
	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}

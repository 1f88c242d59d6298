package kd.bos.metadata.perm;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A permission item an entity's operations are checked against: the item's id in the permission
 * system.
 */
public class PermissionItem {

	private String id;
	private String itemId;
	private LocaleString name;

	/**
	 * As the primary key, this id is what LangWriter and LangItemBuilder match the item's Name
	 * texts by. ItemId is the permission system's id.
	 */
	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "ItemId")
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}

package kd.bos.metadata;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * An element of design metadata: a control of a form or an item of an entity. It has an id, a key
 * unique in its metadata, a name per language and the id of its parent element.
 */
public abstract class AbstractElement {

	private String id;
	private String key;
	private LocaleString name;
	private String parentId;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "ParentId")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Replaces the element's id and parent id by their new values where the map has them.
	 */
	public void resetItemId(Map<String, String> idMap) {
		// Both ids are looked up in the same map, so a parent renumbered along with its children
		// stays linked to them. Null ids and ids absent from the map are left as they are. The map
		// must not be null while either id is set.
		if (id != null && idMap.containsKey(id)) {
			id = idMap.get(id);
		}
		if (parentId != null && idMap.containsKey(parentId)) {
			parentId = idMap.get(parentId);
		}
	}
}

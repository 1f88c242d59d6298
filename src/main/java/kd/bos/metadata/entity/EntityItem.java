package kd.bos.metadata.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * An item of an entity's design metadata (an entity, an entry or a field); T is the runtime
 * property it builds.
 */
public abstract class EntityItem<T> extends AbstractElement {

	/**
	 * Null until set; without it, addBuildError drops errors and subclasses that read the root
	 * entity cannot build.
	 */
	protected EntityMetadata entityMetadata;
	private boolean ext;

	public EntityMetadata getEntityMetadata() {
		return entityMetadata;
	}

	public void setEntityMetadata(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	/**
	 * True for an item added by an extension, whose columns go to the extension's tables.
	 */
	@SimplePropertyAttribute(name = "Ext")
	public boolean isExt() {
		return ext;
	}

	public void setExt(boolean ext) {
		this.ext = ext;
	}

	/**
	 * Reports an error of this item on the metadata it belongs to.
	 */
	public void addBuildError(int level, String propertyName, String error) {
		// With no metadata attached the error is dropped, not thrown.
		if (entityMetadata != null) {
			entityMetadata.addError(new ErrorInfo(getId(), level, propertyName, error));
		}
	}

	/**
	 * May return null for an item with no runtime property; buildDynamicProperty then skips
	 * setDynamicProperty.
	 */
	protected abstract T createDynamicProperty();

	/**
	 * Copies the design settings onto the property made by createDynamicProperty.
	 */
	protected void setDynamicProperty(T prop) {
	}

	/**
	 * The runtime property of this item, or null for an item that has none.
	 */
	public T buildDynamicProperty() {
		T prop = createDynamicProperty();
		if (prop != null) {
			// Runs only on a non-null property, so overrides never see null.
			setDynamicProperty(prop);
		}
		return prop;
	}

	/**
	 * The item's node in the designer's tree.
	 */
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = new HashMap<>();
		node.put("Id", getId());
		node.put("Key", getKey());
		// Falls back to the key when no name is set.
		node.put("Name", getName() == null ? getKey() : getName().toString());
		node.put("Type", getClass().getSimpleName());
		return node;
	}
}

package kd.bos.metadata.entity;

/**
 * An entity item that lives inside an entity: the entity is found by the item's parent id.
 */
public interface IChildElement {

	/**
	 * The id of the entity item this one sits in, looked up with EntityMetadata.getItemById.
	 */
	String getParentId();
}

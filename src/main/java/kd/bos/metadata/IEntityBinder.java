package kd.bos.metadata;

/**
 * Metadata bound to an entity, such as a form and the entity whose data it shows.
 */
public interface IEntityBinder {

	/**
	 * The id of the bound entity's metadata.
	 */
	String getEntityId();
}

package kd.bos.metadata.dao;

/**
 * The kind of design metadata read from the store: a form (t_meta_formdesign) or an entity
 * (t_meta_entitydesign).
 */
public enum MetaCategory {
	/**
	 * Entity reads the entity design table; every other value reads the form table.
	 */
	Form, Entity
}

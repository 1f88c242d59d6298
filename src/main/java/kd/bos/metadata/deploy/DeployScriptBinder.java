package kd.bos.metadata.deploy;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.entity.EntityMetadataCache;

/**
 * Binds the elements of a package of scripts, cards or schemas: the roots DeployScript, DeployCard
 * and DeploySchema, and the items Script, Card and Schema, objects of the system entity types in
 * /SystemEntity.
 */
public class DeployScriptBinder extends DcBinder {

	private static final String[] ENTITIES = { "ScriptEntity", "CardEntity", "SchemaEntity" };

	public DeployScriptBinder() {
		addClass(DeployScript.class);
		addClass(DeployCard.class);
		addClass(DeploySchema.class);
		for (String entity : ENTITIES) {
			// The entity types are read from the classpath each time a binder is built.
			addDataEntityType(EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/" + entity + ".xml")));
		}
	}
}

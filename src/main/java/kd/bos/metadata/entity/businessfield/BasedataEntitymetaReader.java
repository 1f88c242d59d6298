package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * Reads the design metadata of entities that fields reference, and what fields take from it.
 */
public class BasedataEntitymetaReader {

	/**
	 * The entity's metadata, read from the gray group's tables in a gray build.
	 */
	public static EntityMetadata readEntityMetaByFormId(String formId, MetaBuildContext ctx) {
		MetadataReader reader = new MetadataReader();
		// A null context or a non-gray build reads the default tables.
		if (ctx != null && ctx.isGray()) {
			reader.setAppGroup(ctx.getRebuildAppGroup());
		}
		return (EntityMetadata) reader.readEntityMetaByFormId(formId);
	}

	/**
	 * The java.sql.Types code of a column holding ids of the referenced entity: VARCHAR for string
	 * ids (pk type 0), otherwise BIGINT.
	 */
	static int getRefPkDBType(EntityMetadata refMeta) {
		// A null refMeta falls back to BIGINT (-5); 12 is VARCHAR.
		return refMeta != null && refMeta.getRootEntity().getPkType() == 0 ? 12 : -5;
	}

	/**
	 * The property "<name>_id" holding the referenced id in the field's column, a system field.
	 */
	static FieldProp createRefIdProp(BasedataProp prop, String fieldName, EntityMetadata refMeta) {
		FieldProp refId = getRefPkDBType(refMeta) == 12 ? new VarcharProp(true) : new LongProp(true);
		refId.setName(prop.getName() + "_id");
		// Kept in the field's own column under the alias fieldName.
		refId.setAlias(fieldName);
		refId.setSysField(true);
		// The basedata property records the id property's name, e.g. "customer" gives
		// "customer_id".
		prop.setRefIdPropName(refId.getName());
		return refId;
	}
}

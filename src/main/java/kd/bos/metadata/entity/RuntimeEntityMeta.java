package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.RuntimeMeta;

/**
 * A row of an entity's runtime metadata in T_META_ENTITY.
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITY", dbRouteKey = "sys.meta")
public class RuntimeEntityMeta extends RuntimeMeta {
}

package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * The design row of an entity in one language, in t_meta_entitydesign_l.
 */
@DataEntityTypeAttribute(tableName = "t_meta_entitydesign_l", dbRouteKey = "sys.meta")
public class DesignEntityMetaL extends DesignMetaL {
}

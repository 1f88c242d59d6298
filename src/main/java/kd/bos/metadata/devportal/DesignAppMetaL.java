package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * The design row of an app in one language, in t_meta_bizapp_l.
 */
@DataEntityTypeAttribute(tableName = "t_meta_bizapp_l", dbRouteKey = "sys.meta")
public class DesignAppMetaL extends DesignMetaL {
}

package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * The design row of a form in one language, in t_meta_formdesign_l.
 */
@DataEntityTypeAttribute(tableName = "t_meta_formdesign_l", dbRouteKey = "sys.meta")
public class DesignFormMetaL extends DesignMetaL {
}

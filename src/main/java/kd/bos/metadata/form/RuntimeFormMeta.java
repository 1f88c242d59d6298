package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.RuntimeMeta;

/**
 * A row of a form's runtime metadata in T_META_FORM: the key of the part (the form, a control,
 * "_formrules" ...) and its JSON.
 */
@DataEntityTypeAttribute(tableName = "T_META_FORM", dbRouteKey = "sys.meta")
public class RuntimeFormMeta extends RuntimeMeta {
}

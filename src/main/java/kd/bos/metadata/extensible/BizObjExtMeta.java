/*
 * Holds one extension metadata record, mapped through annotations on its getters to columns of
 * t_meta_bizobj_ext, with FID as the primary key. BizObjExtPreviewService reads it by the id of a
 * design metadata object. When the status is "1" or "2", it uses formdata or entitydata as that
 * object's design XML. Each field is a nullable string with a plain getter and setter and no
 * checks.
 */
package kd.bos.metadata.extensible;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * @Description 拓展元数据实体对象
 */
@DataEntityTypeAttribute(tableName = "t_meta_bizobj_ext", dbRouteKey = "sys.meta")
public class BizObjExtMeta {

    /**
     * Persistent row in t_meta_bizobj_ext, routed via "sys.meta"; every column is mapped as a
     * string (Types.VARCHAR).
     */
    private String id;
    private String masterid;
    private String parentid;
    /**
     * Values other than "1" and "2", including null, make the preview service ignore the whole
     * record.
     */
    private String status;
    /**
     * Replaces a form's design XML during preview only when it is not blank; a blank value keeps
     * the designed XML.
     */
    private String formdata;
    /**
     * Replaces an entity's design XML during preview under the same rule: a blank value changes
     * nothing.
     */
    private String entitydata;
    private String modelType;

    /**
     * 键ID
     */
    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 对应业务对象Id
     */
    @SimplePropertyAttribute(alias = "FMASTERID", dbType = Types.VARCHAR)
    public String getMasterid() {
        return masterid;
    }
    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    @SimplePropertyAttribute(alias = "FPARENTID", dbType = Types.VARCHAR)
    public String getParentid() {
        return parentid;
    }
    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    /**
     * 状态
     */
    @SimplePropertyAttribute(alias = "fstatus", dbType = Types.VARCHAR)
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 扩展form表单内容
     */
    @SimplePropertyAttribute(alias = "fformdata_tag", dbType = Types.VARCHAR)
    public String getFormdata() {
        return formdata;
    }
    public void setFormdata(String formdata) {
        this.formdata = formdata;
    }

    /**
     * 拓展实体内容
     */
    @SimplePropertyAttribute(alias = "fentitydata_tag", dbType = Types.VARCHAR)
    public String getEntitydata() {
        return entitydata;
    }
    public void setEntitydata(String entitydata) {
        this.entitydata = entitydata;
    }

    /**
     * 模型类型
     */
    @SimplePropertyAttribute(alias = "fmodeltype", dbType = Types.VARCHAR)
    public String getModelType() {
        return modelType;
    }
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}

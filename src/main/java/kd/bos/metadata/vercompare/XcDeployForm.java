/*
 * Builds deploy-package XML from design metadata. merge checks the type of its first argument and
 * wraps a form, multi-language form, app or multi-language app meta into a DeployMetadata or
 * DeployAppMetadata, fills in the ids, master id and version, and serializes it with
 * DcxmlSerializer. Form packages also get their business app and unit ids from
 * t_meta_bizunitrelform, and multi-language packages get their master id through MetaMergeUtils.
 * The multi-language form path reads its version from mergeContext, so setMergeContext must be
 * called before that path runs.
 */
package kd.bos.metadata.vercompare;

import java.sql.ResultSet;
import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployMetadataBinder;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;

/**
 * @Description 表单元数据比较
 */
public class XcDeployForm implements IXmlCompare {

    private MergeContext mergeContext;
    private boolean formIsChange = true;
    private String localeId;

    public MergeContext getMergeContext() {
        return mergeContext;
    }

    public void setMergeContext(MergeContext mergeContext) {
        this.mergeContext = mergeContext;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public boolean isFormIsChange() {
        return formIsChange;
    }

    public void setFormIsChange(boolean formIsChange) {
        this.formIsChange = formIsChange;
    }

    /**
     * @Description 封装表单的部署文件
     */
    @Override
    public String merge(Object formMeta, Object entityMeta) {
        // A null form meta yields null. entityMeta may be null on every path.
        if (formMeta == null) {
            return null;
        }

        if (formMeta instanceof DesignAppMeta) {
            return getAppDeployFile((DesignAppMeta) formMeta);
        }

        if (formMeta instanceof DesignAppMetaL) {
            return getMultiLangAppDeployMetadataXml((DesignAppMetaL) formMeta);
        }

        // The entity meta is cast to the multi-language type, so callers must pair a
        // multi-language entity meta with a multi-language form.
        if (formMeta instanceof DesignFormMetaL) {
            return getMultiLangDeployMetadataXml((DesignFormMetaL) formMeta, (DesignEntityMetaL) entityMeta);
        }

        // Any other form meta must be a DesignFormMeta, and a non-null entity meta must be a
        // DesignEntityMeta, or the casts throw ClassCastException.
        return getFormDeployFile((DesignFormMeta) formMeta, (DesignEntityMeta) entityMeta);
    }

    private String getFormDeployFile(DesignFormMeta designFormMeta, DesignEntityMeta designEntityMeta) {
        String id = designFormMeta.getId();
        DeployMetadata deploy = new DeployMetadata();
        // Both lookups take the first matching row of t_meta_bizunitrelform and leave the id null
        // when the form has no row there.
        deploy.setBizappId(getAppIdByFormId(id));
        deploy.setBizunitId(getUnitIdByFormId(id));
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designFormMeta);
        // The entity meta is packed only when the form's own id is its entity id; otherwise the
        // package holds the form meta alone.
        if (designFormMeta.getId().equals(designFormMeta.getEntityId()) && designEntityMeta != null) {
            deploy.getDesignMetas().add(designEntityMeta);
        }

        String masterId;
        // Dev type "2" marks an extension, whose master id is stored on the meta; any other form
        // is its own master.
        if ("2".equals(designFormMeta.getDevType())) {
            masterId = designFormMeta.getMasterId();
        } else {
            masterId = id;
        }
        deploy.setMasterId(masterId);
        deploy.setId(id);
        deploy.setVersion(designFormMeta.getVersion());

        return getDeployMetadataXml(deploy);
    }

    /**
     * @Description 表单设计器-多语言部署文件，优先使用上下文中的多语言版本号
     */
    private String getMultiLangDeployMetadataXml(DesignFormMetaL designFormMetaL, DesignEntityMetaL designEntityMetaL) {

        String id = designFormMetaL.getId();
        // The master id comes from the form design table, not from the meta, so a form without a
        // row there gets a null master id.
        String masterId = MetaMergeUtils.getMasterId(id, "page");

        DeployMetadata metadata = new DeployMetadata();
        metadata.setId(id);
        metadata.setMasterId(masterId);

        // The version is the context's version when non-zero, else the meta's own, else the
        // current time. For example, context 0 and meta 42 give 42; context 0 and meta 0 give
        // System.currentTimeMillis().
        long multiLangVersion = mergeContext.getMultiLangVersion();
        long version = 0;
        if (multiLangVersion != 0) {
            version = multiLangVersion;
        }

        if (version == 0) {
            version = designFormMetaL.getVersion() == 0 ? System.currentTimeMillis() : designFormMetaL.getVersion();
        }
        metadata.setVersion(version);
        metadata.getDesignMetas().add(designFormMetaL);
        if (designEntityMetaL != null) {
            metadata.getDesignMetas().add(designEntityMetaL);
        }
        return getDeployMetadataXml(metadata);
    }

    /**
     * @Description 应用中心-多语言部署文件
     */
    private String getMultiLangAppDeployMetadataXml(DesignAppMetaL designAppMetaL) {

        String id = designAppMetaL.getId();
        // No version is set on this package, so it keeps the default of DeployAppMetadata.
        String masterId = MetaMergeUtils.getMasterId(id, "app");

        DeployAppMetadata metadata = new DeployAppMetadata();
        metadata.setId(id);
        metadata.setMasterId(masterId);
        metadata.getDesignMetas().add(designAppMetaL);
        return getDeployMetadataXml(metadata);
    }

    /**
     * @Description 封装应用部署文件
     */
    private String getAppDeployFile(DesignAppMeta designAppMeta) {
        DeployAppMetadata deploy = new DeployAppMetadata();

        String id = designAppMeta.getId();
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designAppMeta);
        String masterId;
        if ("2".equals(designAppMeta.getDevType())) {
            masterId = designAppMeta.getMasterId();
        } else {
            masterId = id;
        }
        deploy.setMasterId(masterId);
        deploy.setId(id);
        // App packages carry version 0, unlike form packages, which copy the meta's version.
        deploy.setVersion(0L);
        return getDeployMetadataXml(deploy);
    }

    private String getDeployMetadataXml(DeployMetadata deployMetadata) {
        // A new serializer is made on each call, with indentation and newlines switched on.
        DcxmlSerializer serializer = new DcxmlSerializer(new DeployMetadataBinder());
        serializer.setIndent(true);
        serializer.setNewlines(true);
        String fileContent = serializer.serializeToString(deployMetadata, null);
        // The result must begin with the UTF-8 XML declaration. If it does not, the deploy metadata
        // is serialized once more, and a second miss throws.
        if (!fileContent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
            fileContent = serializer.serializeToString(deployMetadata, null);
            if (!fileContent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                throw new KDException(BosErrorCode.jSONParsing, ResManager.loadKDString("元数据序列化文件出现异常！", "DeployMetadata_0", "bos-metadata"));
            }
        }
        return fileContent;
    }

    private String getAppIdByFormId(String formId) {
        String sql = String.format("select FBizAppId from %s where FFormId = ? ", "t_meta_bizunitrelform");
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FFormId", Types.VARCHAR, formId);
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                // Only column 1 of the first row is read; further rows are ignored.
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    private String getUnitIdByFormId(String formId) {
        String sql = String.format("select FBIZUNITID from %s where FFormId = ? ", "t_meta_bizunitrelform");
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FFormId", Types.VARCHAR, formId);
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

}

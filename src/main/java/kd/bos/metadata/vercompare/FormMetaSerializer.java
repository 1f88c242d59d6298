/*
 * Parses a deploy-package XML into the form and entity metadata objects that the version-compare
 * classes use. The constructor passes the XML to the superclass and then runs serializerToObject.
 * That method picks the plain or multi-language form and entity design metas out of the deploy
 * metadata, builds one MetadataSerializer for the form's model type and deserializes both XMLs
 * with it. A meta that has a parent id is rebuilt on top of its parent, which is read through
 * MetadataReader and kept alongside. Results are stored in fields and exposed through getters.
 */
package kd.bos.metadata.vercompare;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;

/**
 * @Description 解析DeployMetadata
 */
public class FormMetaSerializer extends DeployFormSerializer {

    /**
     * Merged form metadata: for a form with a parent id, the parent with the form XML applied on
     * it; otherwise the XML parsed by itself. It is null when the package held no form design
     * meta.
     */
    protected FormMetadata formMetadata;
    protected EntityMetadata entityMetadata;

    /**
     * Parent metadata read from the store. It is null when the meta has no parent id or when no
     * XML of that kind was found.
     */
    protected AbstractMetadata formBaseMeta;
    protected AbstractMetadata entityBaseMeta;

    /**
     * Design metas taken from the package. For each type, the last one of that type in the list
     * wins, and any type not present stays null.
     */
    protected DesignFormMeta designFormMeta;
    protected DesignEntityMeta designEntityMeta;
    protected DesignFormMetaL designFormMetaL;
    protected DesignEntityMetaL designEntityMetaL;

    /**
     * Built during serializerToObject and reused by callers: XcEntityMetadata takes its binder and
     * calls buildDiffXml on it.
     */
    private MetadataSerializer serializer;

    public FormMetaSerializer(String xml) {
        super(xml);
        serializerToObject();
    }

    public MetadataSerializer getMetadataSerializer() {
        return serializer;
    }

    public FormMetadata getFormMetadata() {
        return formMetadata;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public AbstractMetadata getFormBaseMeta() {
        return formBaseMeta;
    }

    public AbstractMetadata getEntityBaseMeta() {
        return entityBaseMeta;
    }

    public DesignFormMeta getDesignFormMeta() {
        return designFormMeta;
    }

    public DesignEntityMeta getDesignEntityMeta() {
        return designEntityMeta;
    }

    public DesignFormMetaL getDesignFormMetaL() {
        return designFormMetaL;
    }

    public DesignEntityMetaL getDesignEntityMetaL() {
        return designEntityMetaL;
    }

    @Override
    public void serializerToObject() {
        // Called before getDeployMetadata so that the superclass has processed the XML first.
        super.serializerToObject();
        String formXml = null;
        String entityXml = null;
        String modelType = null;
        DeployMetadata deployMetadata = getDeployMetadata();
        // A null or empty package leaves both XMLs and the model type null. The serializer is
        // still built, and handleFormMetadata then sets nothing.
        if (deployMetadata != null && !deployMetadata.getDesignMetas().isEmpty()) {
            for (AbstractDesignMeta metadata : deployMetadata.getDesignMetas()) {
                // Plain and multi-language form metas both write formXml and modelType, so if both
                // occur, the later one in the list overrides the earlier.
                if (metadata instanceof DesignFormMeta) {
                    designFormMeta = (DesignFormMeta) metadata;
                    formXml = metadata.getDataXml();
                    modelType = ((DesignFormMeta) metadata).getModelType();
                } else if (metadata instanceof DesignEntityMeta) {
                    designEntityMeta = (DesignEntityMeta) metadata;
                    entityXml = metadata.getDataXml();
                } else if (metadata instanceof DesignFormMetaL) {
                    designFormMetaL = (DesignFormMetaL) metadata;
                    formXml = metadata.getDataXml();
                    String number = metadata.getNumber();
                    // The model type is looked up in t_meta_formdesign by the meta's number; a
                    // missing row gives null.
                    modelType = MetaMergeUtils.getModelTypeByNumber(number);
                } else if (metadata instanceof DesignEntityMetaL) {
                    designEntityMetaL = (DesignEntityMetaL) metadata;
                    entityXml = metadata.getDataXml();
                }
            }
        }
        // One serializer serves both the form and the entity XML, both with the form's model type.
        serializer = new MetadataSerializer(modelType, true);
        handleFormMetadata(serializer, formXml, entityXml);
    }

    private void handleFormMetadata(MetadataSerializer serializer, String formXml, String entityXml) {
        if (formXml != null) {
            // getMetadata and getBaseMetadata each deserialize the XML afresh, and each reads the
            // parent when there is one, so the parent is read from the store twice per XML.
            formMetadata = (FormMetadata) getMetadata(serializer, formXml);
            formBaseMeta = (FormMetadata) getBaseMetadata(serializer, formXml);
        }
        if (entityXml != null) {
            entityMetadata = (EntityMetadata) getMetadata(serializer, entityXml);
            entityBaseMeta = (EntityMetadata) getBaseMetadata(serializer, entityXml);
        }
    }

    /**
     * 读取基类元数据
     */
    private AbstractMetadata readBaseMetadata(AbstractMetadata metadata) {

        MetadataReader reader = new MetadataReader();

        // 非扩展（devType 不为 "2"）的元数据才加载扩展信息
        boolean isOriForm = !"2".equals(metadata.getDevType());
        reader.setFillExtends(isOriForm);
        // Reads by the parent id and the meta's designer type, so the result is the parent of the
        // given metadata, not the metadata itself.
        return reader.readMeta(metadata.getParentId(), metadata.getDesingerMetaType(), false, true);
    }

    private Object getBaseMetadata(MetadataSerializer serializer, String xml) {

        // Deserialized with no base, only to learn its parent id.
        AbstractMetadata sourceMeta = (AbstractMetadata) serializer.deserializeFromXml(xml, null);
        // A blank parent id means there is no parent to read, so null is returned.
        if (StringUtils.isBlank(sourceMeta.getParentId())) {
            return null;
        }

        return readBaseMetadata(sourceMeta);
    }

    /**
     * @Description 获取元数据
     */
    private Object getMetadata(MetadataSerializer serializer, String xml) {

        AbstractMetadata sourceMeta = (AbstractMetadata) serializer.deserializeFromXml(xml, null);
        // Without a parent id, the parse from the XML alone is returned as is.
        if (StringUtils.isBlank(sourceMeta.getParentId())) {
            return sourceMeta;
        }

        // With a parent id, the same XML is deserialized a second time, onto the parent, so the
        // result is the parent with the XML's content applied.
        AbstractMetadata sourceBaseMetadata = readBaseMetadata(sourceMeta);
        return serializer.deserializeFromXml(xml, sourceBaseMetadata);
    }
}

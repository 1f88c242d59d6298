/*
 * Compares two serialized form-metadata versions into a DcTreeNode difference tree, then merges a
 * selected tree back into a design-meta object. compare must run before merge, because merge reads
 * the binder, the design metas and the form base meta from the two serializers that compare
 * stores. merge also sets formMetadata, which the caller then reads through getFormMetadata. The
 * setDesignMeta overrides copy version, pk id and modifier values from the base version onto the
 * result, and do nothing when either side is null.
 */
package kd.bos.metadata.vercompare;

import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;

/**
 * 表单版本间比对类
 */
public class XcFormMetadata extends XmlFormMetadata{

    /**
     * Parsed from xmlVer1. Its binder is used for both building and applying the tree, and its
     * stored design metas are returned when nothing was selected.
     */
    private FormMetaSerializer lastSerializer;

    /**
     * Parsed from xmlVer2. It supplies the version and modifier values copied onto every merged
     * result.
     */
    private FormMetaSerializer baseSerializer;

    /**
     * Set by merge and null before it. With no tree it is baseEntity; otherwise it is the
     * deserialized result.
     */
    private FormMetadata formMetadata;

    public FormMetaSerializer getLastSerializer() {
        return lastSerializer;
    }

    public FormMetaSerializer getBaseSerializer() {
        return baseSerializer;
    }

    public FormMetadata getFormMetadata() {
        return formMetadata;
    }

    @Override
    public DcTreeNode compare(String xmlVer1, String xmlVer2, boolean isOnlyDiff) {
        this.lastSerializer = new FormMetaSerializer(xmlVer1);
        FormMetadata lastFormMeta = this.lastSerializer.getFormMetadata();
        this.baseSerializer = new FormMetaSerializer(xmlVer2);
        FormMetadata baseFormMeta = this.baseSerializer.getFormMetadata();
        // Only the xmlVer1 binder is used. serialize takes the base (xmlVer2) metadata first and
        // the last (xmlVer1) metadata second.
        DcTreeSerializer dcTreeSerializer = new DcTreeSerializer(this.lastSerializer.getMetadataSerializer().getBinder());
        dcTreeSerializer.setOnlyDiff(isOnlyDiff);
        return dcTreeSerializer.serialize(baseFormMeta, lastFormMeta);
    }


    @Override
    public Object merge(Object baseEntity, DcTreeNode dcTreeNode, MergeContext mergeContext) {
        // A null tree means nothing was selected, so the stored last-version design meta is
        // returned with only the base fields copied over.
        if (dcTreeNode == null) {
            formMetadata = (FormMetadata) baseEntity;
            if (mergeContext.isMultiLang()) {
                setDesignMetaL(lastSerializer.getDesignFormMetaL(), baseSerializer.getDesignFormMetaL());
                return lastSerializer.getDesignFormMetaL();
            }
            setDesignMeta(lastSerializer.getDesignFormMeta(), baseSerializer.getDesignFormMeta());
            return lastSerializer.getDesignFormMeta();
        }

        DcTreeSerializer dcTreeSerializer = new DcTreeSerializer(lastSerializer.getMetadataSerializer().getBinder());
        // deserialize applies the selected differences in dcTreeNode onto baseEntity. The caller
        // passes the last version's form metadata as baseEntity.
        formMetadata = (FormMetadata) dcTreeSerializer.deserialize(dcTreeNode, baseEntity);
        // 序列化前，重新建一次索引，生成控件diffstate等。
        formMetadata.createIndex(true);
        // 选择树节点，去掉重复的父id
        IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create(formMetadata.getModelType());
        plugIn.clearRootChildenParentId(formMetadata);
        // 同时去掉基础表单元数据的重复父id
        if(lastSerializer.getFormBaseMeta()!=null){
            plugIn.clearRootChildenParentId(lastSerializer.getFormBaseMeta());
        }

        // The XML is built as a difference against the last version's form base meta, which may be
        // null. The nested call above clears duplicate parent ids on that base meta first.
        String formXml = lastSerializer.getMetadataSerializer().buildDiffXml(formMetadata, lastSerializer.getFormBaseMeta(), false);
        if (mergeContext.isMultiLang()) {
            // The multi-language result is built with the context's locale id, and then gets the
            // pk id and version from the base design meta.
            DesignMetaL designMetaL = formMetadata.convertToDesignMetaL(mergeContext.getLocaleId(), formXml);
            setDesignMetaL(designMetaL, baseSerializer.getDesignFormMetaL());
            return designMetaL;
        }
        DesignMeta meta = formMetadata.convertToDesignMeta(formXml);
        setDesignMeta(meta, baseSerializer.getDesignFormMeta());
        return meta;
    }

    @Override
    public void setDesignMetaL(DesignMetaL designMetaL, DesignMetaL baseDesignMeta) {
        // When either meta is null the method returns early, so the superclass pk id copy is
        // skipped as well.
        if (designMetaL == null || baseDesignMeta == null) {
            return;
        }
        super.setDesignMetaL(designMetaL, baseDesignMeta);
        ((DesignFormMetaL) designMetaL).setVersion(((DesignFormMetaL) baseDesignMeta).getVersion());
    }

    @Override
    public void setDesignMeta(DesignMeta designMeta, DesignMeta baseDesignMeta) {
        // When either meta is null the method returns early, so the version copied in the
        // superclass is skipped along with the modifier fields.
        if (designMeta == null || baseDesignMeta == null) {
            return;
        }
        super.setDesignMeta(designMeta, baseDesignMeta);
        ((DesignFormMeta) designMeta).setModifierId(((DesignFormMeta) baseDesignMeta).getModifierId());
        ((DesignFormMeta) designMeta).setModifyDate(((DesignFormMeta) baseDesignMeta).getModifyDate());
    }
}

/*
 * Compares the entity parts of two deploy packages and merges a compare tree back into an entity
 * design meta. compare parses both package XMLs with FormMetaSerializer, keeps both serializers in
 * fields and turns the two entity metadata objects into a DcTreeNode. merge relies on those
 * fields, so compare must run first on the same instance. merge applies the tree to a base entity,
 * builds the entity's diff XML against its parent, copies form-level fields from the context and
 * returns a plain or multi-language design meta, with details copied from the base package's
 * design meta.
 */
package kd.bos.metadata.vercompare;

import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * @Description 对Entity进行版本比较
 */
public class XcEntityMetadata extends XmlFormMetadata {

    private FormMetaSerializer lastSerializer;
    private FormMetaSerializer baseSerializer;
    /**
     * Result of the last merge: the base entity when the tree was null, otherwise the merged
     * entity.
     */
    private EntityMetadata entityMetadata;

    public FormMetaSerializer getLastSerializer() {
        return lastSerializer;
    }

    public FormMetaSerializer getBaseSerializer() {
        return baseSerializer;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    @Override
    public DcTreeNode compare(String xmlVer1, String xmlVer2, boolean isOnlyDiff) {
        lastSerializer = new FormMetaSerializer(xmlVer1);
        EntityMetadata lastEntityMeta = lastSerializer.getEntityMetadata();

        baseSerializer = new FormMetaSerializer(xmlVer2);
        EntityMetadata baseEntityMeta = baseSerializer.getEntityMetadata();

        // Null is returned when either package lacks entity XML, so no tree is built for a package
        // without an entity.
        if (lastEntityMeta != null && baseEntityMeta != null) {
            // The binder comes from the latest version's serializer, which was built for that
            // package's form model type.
            DcTreeSerializer dcTreeSerializer = new DcTreeSerializer(lastSerializer.getMetadataSerializer().getBinder());
            dcTreeSerializer.setOnlyDiff(isOnlyDiff);
            // The base version is passed first, the latest second.
            return dcTreeSerializer.serialize(baseEntityMeta, lastEntityMeta);
        }
        return null;
    }

    @Override
    public Object merge(Object baseEntity, DcTreeNode dcTreeNode, MergeContext context) {

        // A null tree means there is nothing to apply, so the latest package's entity design meta
        // is returned after details from the base are copied onto it.
        if (dcTreeNode == null) {
            entityMetadata = (EntityMetadata) baseEntity;
           if (context.isMultiLang()){
               // If either package lacks a design meta of the needed kind, the null check in
               // setDesignMetaL skips the copy, and the latest one, possibly null, is returned.
               setDesignMetaL(lastSerializer.getDesignEntityMetaL(), baseSerializer.getDesignEntityMetaL());
               return lastSerializer.getDesignEntityMetaL();
           }else {
               setDesignMeta(lastSerializer.getDesignEntityMeta(), baseSerializer.getDesignEntityMeta());
               return lastSerializer.getDesignEntityMeta();
           }
        }

        DcTreeSerializer dcTreeSerializer = new DcTreeSerializer(lastSerializer.getMetadataSerializer().getBinder());
        entityMetadata = (EntityMetadata) dcTreeSerializer.deserialize(dcTreeNode, baseEntity);
        entityMetadata.createIndex(true);
        // The plug-in is chosen by the merged entity's model type before convert can overwrite
        // that type.
        IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create(entityMetadata.getModelType());

        // Applied to the merged entity and, when present, to the latest package's parent metadata,
        // the two objects the diff XML is built from.
        plugIn.clearRootChildenParentId(entityMetadata);
        if (lastSerializer.getEntityBaseMeta() != null) {
            plugIn.clearRootChildenParentId(lastSerializer.getEntityBaseMeta());
        }
        // The diff is taken against the latest package's parent metadata; that argument is null
        // when there is no parent.
        String entityXml = lastSerializer.getMetadataSerializer().buildDiffXml(entityMetadata, lastSerializer.getEntityBaseMeta(), false);

        // convert runs after the diff XML string is built, so the fields it copies are not in
        // entityXml. They are set on entityMetadata before it converts itself to a design meta.
        convert(entityMetadata, context);

        if (context.isMultiLang()) {
            DesignMetaL designMetaL = entityMetadata.convertToDesignMetaL(context.getLocaleId(), entityXml);
            setDesignMetaL(designMetaL, baseSerializer.getDesignEntityMetaL());
            return designMetaL;
        } else {
            DesignMeta meta = entityMetadata.convertToDesignMeta(entityXml);
            setDesignMeta(meta, baseSerializer.getDesignEntityMeta());
            return meta;
        }
    }

    private void convert(EntityMetadata entityMetadata, MergeContext context) {

        // Without form metadata in the context, the entity keeps its own values.
        if (context.getFormMetadata() == null) {
            return;
        }
        FormMetadata formMetadata = context.getFormMetadata();
        entityMetadata.setBizappId(formMetadata.getBizappId());
        entityMetadata.setSubSysId(formMetadata.getSubSysId());
        entityMetadata.setModelType(formMetadata.getModelType());
        entityMetadata.setKey(formMetadata.getKey());
        // The root entity gets the form key as well, so the entity and its root share the form's
        // key.
        entityMetadata.getRootEntity().setKey(formMetadata.getKey());
        entityMetadata.setInheritPath(formMetadata.getInheritPath());
        entityMetadata.setDevType(formMetadata.getDevType());
        entityMetadata.setMasterId(formMetadata.getMasterId());
        entityMetadata.setEnabled(formMetadata.isEnabled());
        entityMetadata.setName(formMetadata.getName());
    }


    @Override
    public void setDesignMetaL(DesignMetaL designMetaL, DesignMetaL baseDesignMeta) {
        // Returns without copying when either side is null, such as when a package has no
        // multi-language entity meta.
        if (designMetaL == null || baseDesignMeta == null) {
            return;
        }
        super.setDesignMetaL(designMetaL, baseDesignMeta);
    }

    @Override
    public void setDesignMeta(DesignMeta designMeta, DesignMeta baseDesignMeta) {
        if (designMeta == null || baseDesignMeta == null) {
            return;
        }
        // After the superclass copy, the base meta's modify date is copied too; both arguments
        // must be DesignEntityMeta for these casts.
        super.setDesignMeta(designMeta, baseDesignMeta);
        ((DesignEntityMeta) designMeta).setModifyDate(((DesignEntityMeta) baseDesignMeta).getModifyDate());
    }
}

/*
 * Builds the runtime metadata for a tree-shaped sub-entry. createDataEntityType supplies a
 * TreeSubEntryType, and prepareProperties adds two properties to it: a system parent-id property
 * named pid and an isGroupNode flag. createDynamicProperty then wraps the built type in a
 * TreeSubEntryProp that carries the default rows, the must-input setting and the key field.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.TreeSubEntryType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TreeSubEntryProp;
import kd.bos.entity.property.VarcharProp;

/**
 * 树形正向封装实体后台实体对象。
 */
public class TreeSubEntryEntity extends SubEntryEntity implements ITreeEntryEntity {

    private static final long serialVersionUID = -3017716379549381687L;

    /**
     * 父单据体字段名称，封装后为pid
     */
    private String entryParentPkFieldName = "FParentDetailId";

    @Override
    protected EntryProp createDynamicProperty() {
        TreeSubEntryProp prop = new TreeSubEntryProp(getKey(), buildDataEntityType());
        prop.setDefaultRows(getDefaultRows());

        // An entry that is must-input but has no key field needs at least one must-input field.
        // Without one, a level-2 build error is recorded, but the property is still built and
        // returned.
        if(isEntryMustInput()) {
            Boolean flagMustField = false;
            if(StringUtils.isBlank(getKeyFieldId())) {
                flagMustField = existMustInputField();
                if(!flagMustField) {
                    addBuildError(2, "EntryMustInput",
                        String.format(ResManager.loadKDString("“%s”必录，必须设置关键字或设置一个字段必录。", "TreeEntryEntity_0", "bos-metadata"), getName()));
                }
            }
        }
        prop.setEntryMustInput(isEntryMustInput());
        prop.setKeyFieldId(getKeyFieldId());
        return prop;
    }

    @Override
    protected EntryType createDataEntityType() {
        return new TreeSubEntryType();
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("FParentDetailId")
    public String getEntryParentPkFieldName() {
        return entryParentPkFieldName;
    }

    public void setEntryParentPkFieldName(String entryParentPkFieldName) {
        this.entryParentPkFieldName = entryParentPkFieldName;
    }

    @Override
    protected void prepareProperties(EntryType dt) {
        super.prepareProperties(dt);

        DynamicProperty property;
        // The pid property's type follows the root entity's primary key type: 0 gives a varchar
        // property and any other value gives a long.
        int pkType = this.entityMetadata.getRootEntity().getPkType();

        if (pkType == 0) {
            property = new VarcharProp();
        } else {
            property = new LongProp();
        }

        ((FieldProp) property).setName("pid"); //$NON-NLS-1$
        ((FieldProp) property).setAlias(getEntryParentPkFieldName());
        ((FieldProp) property).setSysField(true);

        // pid is mapped to the configured parent column, FParentDetailId unless it has been
        // changed, and is flagged as a system field.
        dt.addProperty(property);

        // isGroupNode is flagged dbIgnore, so it is left out of the database mapping.
        FieldProp prop = new BooleanProp();
        prop.setName("isGroupNode");
        prop.setDbIgnore(true);
        dt.addProperty(prop);
    }
}

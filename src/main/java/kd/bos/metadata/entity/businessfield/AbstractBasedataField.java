/*
 * Design-time base for fields that reference a base-data entity. It holds the designer settings
 * (referenced entity id, display, search and number properties, filter, default value, layout and
 * editor options) and turns them into runtime artefacts. setBasedataProp fills a BasedataProp,
 * setClientBasedataEditor and setServerBasedataEditor describe the editor for the client and the
 * server, and createRefBasedataTreeNodes exposes the referenced entity's properties as tree nodes.
 * These paths resolve the referenced entity's number from its id through MetadataReader: under a
 * gray build context they try the rebuild app group first, then fall back to a plain reader. The
 * loaded metadata and entity type are cached in fields and reused on later calls.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.RefProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;

public abstract class AbstractBasedataField<T extends DynamicProperty> extends Field<T> implements IBasedataField {

    /**
     * Property names that setDisplayPropCtl strips out to find the connector in a display
     * expression; NUMBER is also the default for numberProp and editSearchProp.
     */
    private static final String NUMBER = "number";
    private static final String LONG_NUMBER = "longNumber";
    private static final String FULL_NAME = "fullName";

    private static final String BOS_METADATA = "bos-metadata";

    private LocaleString emptyText;
    private String baseEntityId;
    private String numberProp = NUMBER;
    private String editSearchProp = NUMBER;
    private String displayProp = "name"; //$NON-NLS-1$
    private int displayStyle;
    /**
     * getRefProps hands out this list itself, so callers that add entries change this field's
     * state directly.
     */
    private List<RefProp> refProps = new ArrayList<>();

    private String mobileList;

    private DefValueDesign defValueDesign;
    private String defValue;

    private FilterCondition filter;

    private String orgFieldId;

    private String layoutId;

    private boolean showUsed = true;

    private boolean openFuzzyQuery = true;

    private boolean showFrequent;

    private int basedataEditStyle;

    private String basedataBtnIcon;

    @SimplePropertyAttribute(name = "MultiLine")
    @DefaultValueAttribute("false")
    public boolean isMultiLine() {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    private boolean multiLine = false;

    private boolean editRefProp = false;
    /**
     * Lazy caches, filled by getRefBaseEntityMeta and getBasedataEntityType respectively.
     * setBaseEntityId does not reset them.
     */
    private EntityMetadata refBaseEntityMeta;
    private BasedataEntityType basedataEntityType;

    @Override
    public BasedataTypeEnum getBasedataTypeEnum() {
        return BasedataTypeEnum.BaseData;
    }

    @SimplePropertyAttribute(name = "RefLayout")
    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    private boolean hasLayout() {
        return StringUtils.isNotEmpty(layoutId);
    }

    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    @SimplePropertyAttribute
    public String getOrgFieldId() {
        return orgFieldId;
    }

    public void setOrgFieldId(String orgFieldId) {
        this.orgFieldId = orgFieldId;
    }

    @SimplePropertyAttribute
    public String getMobileList() {
        return mobileList;
    }

    public void setMobileList(String mobileList) {
        this.mobileList = mobileList;
    }

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}
    
    @Override
    @SimplePropertyAttribute
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    @CollectionPropertyAttribute(collectionItemPropertyType = RefProp.class)
    public List<RefProp> getRefProps() {
        return refProps;
    }

    @Override
    @ComplexPropertyAttribute
    public FilterCondition getFilter() {
        return filter;
    }

    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(NUMBER)
    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("name")
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    @SimplePropertyAttribute
    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("number")
    public String getNumberProp() {
        return numberProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    @ComplexPropertyAttribute
    public DefValueDesign getDefValueDesign() {
        return defValueDesign;
    }

    public void setDefValueDesign(DefValueDesign defValueDesign) {
        this.defValueDesign = defValueDesign;
    }

    @SimplePropertyAttribute
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @SimplePropertyAttribute(name = "EditRefProp")
    public boolean isEditRefProp() {
        return editRefProp;
    }

    public void setEditRefProp(boolean editRefProp) {
        this.editRefProp = editRefProp;
    }

    /**
     * Function type that a DefValueDesign must name for buildFieldDefValue to produce a function
     * default; subclasses may return another name.
     */
    protected String getFunctionName() {
        return "getBasedata"; //$NON-NLS-1$
    }

    @SimplePropertyAttribute(name = "OpenFuzzyQuery")
    @DefaultValueAttribute("true")
    public boolean isOpenFuzzyQuery() {
        return openFuzzyQuery;
    }

    public void setOpenFuzzyQuery(boolean isOpenFuzzyQuery) {
        this.openFuzzyQuery = isOpenFuzzyQuery;
    }

    @SimplePropertyAttribute(name = "ShowFrequent")
    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean isShowFrequent) {
        this.showFrequent = isShowFrequent;
    }

    @SimplePropertyAttribute(name = "BasedataEditStyle")
    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }

    @SimplePropertyAttribute(name = "BasedataBtnIcon")
    public String getBasedataBtnIcon() {
        return basedataBtnIcon;
    }

    public void setBasedataBtnIcon(String basedataBtnIcon) {
        this.basedataBtnIcon = basedataBtnIcon;
    }

    /**
     * Returns null when no base entity id is set, and returns the owning metadata itself when the
     * field references its own entity. Otherwise the referenced metadata is read once and cached
     * in refBaseEntityMeta.
     */
    public EntityMetadata getRefBaseEntityMeta() {
        if (StringUtils.isBlank(getBaseEntityId())) {
            return null;
        }
        if (entityMetadata.getId() != null && entityMetadata.getId().equals(getBaseEntityId())) {
            return entityMetadata;
        }
        if (refBaseEntityMeta == null) {
            MetaBuildContext ctx = entityMetadata.getBuildContext();
            try {
                // Under a gray build context, the read is retried without a context if the first
                // attempt finds nothing.
                refBaseEntityMeta = BasedataEntitymetaReader.readEntityMetaByFormId(getBaseEntityId(), ctx);
                if (refBaseEntityMeta == null && ctx != null && ctx.isGray()) {
                    refBaseEntityMeta = BasedataEntitymetaReader.readEntityMetaByFormId(getBaseEntityId(), null);
                }
            } catch (KDException e) {
                // Failures of any kind are rethrown as RuntimeException with a localized message
                // naming the owning entity and this field; the original exception is kept as the
                // cause.
                throw new RuntimeException(String.format(
                        ResManager.loadKDString("实体%1$s的属性：“%2$s”关联的“基础资料类型”失败：%3$s", "AbstractBasedataField_3", AbstractBasedataField.BOS_METADATA),
                        entityMetadata.getName().toString(), getName().toString(), e.getMessage()), e);
            } catch (Throwable e) {
                throw new RuntimeException(String.format(
                        ResManager.loadKDString("实体%1$s的属性：“%2$s”关联的”基础资料类型“失败：%3$s", "AbstractBasedataField_8", AbstractBasedataField.BOS_METADATA),
                        entityMetadata.getName().toString(), getName().toString(), e.getMessage()), e);
            }
        }
        return refBaseEntityMeta;
    }

    /**
     * Copies the design settings into the runtime BasedataProp. prop's display name is used only
     * in error messages. Missing or unresolvable base entities are reported as level-2 build
     * errors rather than thrown, so the build can continue and collect further errors.
     */
    protected void setBasedataProp(BasedataProp prop) {
        String name = prop.getDisplayName().getDefaultItem();
        if (getBaseEntityId() != null) {
            MetadataReader reader = new MetadataReader();
            MetaBuildContext ctx = entityMetadata.getBuildContext();
            String number = "";
            // The entity number is looked up by id: first in the rebuild app group when the
            // context is gray, then with a fresh default reader when that gave a blank result.
            if (ctx != null && (ctx.isGray())) {
                reader.setAppGroup(ctx.getRebuildAppGroup());
                number = reader.getEntityNumberById(getBaseEntityId());
            }
            if (StringUtils.isBlank(number)) {
                reader = new MetadataReader();
                number = reader.getEntityNumberById(getBaseEntityId());
                // When neither lookup finds a number, an error is recorded and this field's base
                // entity id is cleared. As a result, later calls such as getRefBaseEntityMeta
                // return null.
                if (StringUtils.isBlank(number)) {
                    addBuildError(2, "BaseEntityId", String
                                    .format(ResManager.loadKDString("实体%1$s的字段：“%2$s”关联的“基础资料”不存在。", "AbstractBasedataField_5", AbstractBasedataField.BOS_METADATA),
                                    entityMetadata.getName().toString(), name));
                    setBaseEntityId(null);
                }
            }
            // prop receives the resolved entity number, not the id; when the lookup failed, this
            // is the blank value.
            prop.setBaseEntityId(number);
            prop.setDisplayProp(this.displayProp);
            prop.setNumberProp(this.getNumberProp());
            prop.setEditSearchProp(this.getEditSearchProp());
            // orgFieldId holds a field id. It is turned into that field's key in lower case, and
            // an id that matches no field is silently ignored.
            if (!StringUtils.isBlank(this.orgFieldId)) {
                Field<?> field = entityMetadata.getFieldById(this.orgFieldId);
                if (field != null) {
                    prop.setOrgProp(field.getKey().toLowerCase());
                }
            }
        } else {
            // A null id is only recorded as an error; the layout, default value and flags below
            // are still applied.
            addBuildError(2, "BaseEntityId", String
                    .format(ResManager.loadKDString("实体%1$s的字段：“%2$s”关联的“基础资料类型”不能为空。", "AbstractBasedataField_7", AbstractBasedataField.BOS_METADATA),
                            entityMetadata.getName().toString(), name));
        }

        if (hasLayout()) {
            prop.setLayoutId(layoutId);
        }
        // The raw default string and the structured default built from DefValueDesign are both
        // set. The structured one is null when no design exists.
        prop.setDefValue(getDefValue());
        prop.setDefValue2(buildFieldDefValue());
        // The referenced properties are persisted only when editRefProp is on; by default they are
        // ignored by the database layer.
        prop.setDbIgnore(!isEditRefProp());
        prop.setShowUsed(isShowUsed());
        prop.setCompareTypeConfig(getCompareTypeConfig());
    }

    /**
     * Writes the client-side editor description into ctlRet. Options that keep their default value
     * are omitted, so the client applies its own default for them.
     */
    protected void setClientBasedataEditor(Map<String, Object> ctlRet) {
        ctlRet.put("type", "basedata"); //$NON-NLS-1$ //$NON-NLS-2$

        // Display and edit-search expressions are split into field lists and connectors. For
        // example, "number name" becomes dsp "number,name" with con " ".
        setDisplayPropCtl(ctlRet, getDisplayProp(), "dsp", "con"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        setDisplayPropCtl(ctlRet, getEditSearchProp(), "ep", "epcon"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        ctlRet.put("multiLine", isMultiLine());
        ctlRet.put("dst", this.displayStyle);
        if (entityMetadata != null) {
            // Only the first FlexField whose control field has this field's id is recorded, as
            // flexKey.
            for (EntityItem<?> item : entityMetadata.getItems()) {
                if (item instanceof FlexField) {
                    Field<?> field = ((FlexField) item).getControlField();
                    if (field != null && field.getId().equals(getId())) {
                        ctlRet.put("flexKey", item.getKey());
                        break;
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(this.emptyText)) {
            ctlRet.put("emptytip", this.emptyText);
        }
        // ofq is sent only when fuzzy query is switched off, and sft only when showFrequent is on.
        if (!this.openFuzzyQuery) {
            ctlRet.put("ofq", isOpenFuzzyQuery());
        }
        if (this.showFrequent) {
            ctlRet.put("sft", isShowFrequent());
        }
        if (this.basedataEditStyle != 0) {
            ctlRet.put("editStyle", getBasedataEditStyle());
        }
        if (StringUtils.isNotBlank(getBasedataBtnIcon())) {
            ctlRet.put("fontClass", getBasedataBtnIcon());
        }
    }

    /**
     * Copies the display and search properties, the batch-fill feature, show-used, display style,
     * layout and show-frequent settings onto the server-side editor. The client-only options are
     * not copied.
     */
    protected void setServerBasedataEditor(BasedataEdit editor) {
        editor.setDisplayProp(this.getDisplayProp());
        editor.setEditSearchProp(this.getEditSearchProp());
        editor.setF7BatchFill(this.getFeatures().isF7BatchFill());
        editor.setShowUsed(this.isShowUsed());
        editor.setDisplayStyle(this.getDisplayStyle());
        editor.setLayoutId(this.getLayoutId());
        editor.setShowFrequent(this.isShowFrequent());
    }

    @Override
    public RuntimeEntityMeta createRuntimeEntityMeta() {
        return entityMetadata.createRuntimeEntityMeta();
    }

    /**
     * Builds tree nodes for the referenced entity's properties beneath a root node for this field.
     * The list is empty when there is no base entity id, when the type cannot be resolved, or,
     * unless isAllNode is set, when this field has no database field name.
     */
    protected List<Map<String, Object>> createRefBasedataTreeNodes(boolean isAllNode, int level) {

        List<Map<String, Object>> cols = new ArrayList<>();

        if (getBaseEntityId() == null || (!isAllNode && StringUtils.isBlank(getFieldName()))) {
            return cols;
        }

        BasedataEntityType dt = getBasedataEntityType();
        if (dt == null) {
            return cols;
        }

        // The root node records whether this field's parent item is an entry entity, and whether
        // the field has a database field name.
        EntityItem<?> entityItem = entityMetadata.getItemById(getParentId());
        EntityTreeNode entityTreeNode = new EntityTreeNode(getKey(), getName().toString(),
                entityItem instanceof EntryEntity, true, BasedataTypeEnum.BaseData, level, getBaseEntityId());
        entityTreeNode.setFieldPropAliasEmpty(StringUtils.isBlank(getFieldName()));
        return dt.createEntityTreeNodes(entityTreeNode, false, isAllNode);
    }

    /**
     * Resolves and caches the referenced entity's runtime type, restricted to the runtime
     * reference properties. Returns null without caching when the id cannot be resolved to a
     * number, so the lookup is attempted again on the next call.
     */
    BasedataEntityType getBasedataEntityType() {
        if (basedataEntityType != null) {
            return basedataEntityType;
        }

        MetadataReader reader = new MetadataReader();
        MetaBuildContext ctx = entityMetadata.getBuildContext();
        String number = "";
        if (ctx != null && (ctx.isGray())) {
            reader.setAppGroup(ctx.getRebuildAppGroup());
            number = reader.getEntityNumberById(getBaseEntityId());
        }
        if (StringUtils.isBlank(number)) {
            reader = new MetadataReader();
            number = reader.getEntityNumberById(getBaseEntityId());
        }
        if (StringUtils.isBlank(number)) {
            return null;
        }

        List<String> subRefProps = getRuntimeRefProps();
        // Under a gray context, the type comes from the app-group copy of the runtime metadata;
        // otherwise, or if that yields null, it comes from EntityMetadataCache.
        if(ctx != null && ctx.isGray()) {
            MainEntityType met = this.loadEntityMeta(number, ctx.getRebuildAppGroup());
            basedataEntityType = (BasedataEntityType) met.getSubEntityType(subRefProps);
        }
        if(basedataEntityType == null) {
            basedataEntityType = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(number, subRefProps);
        }
        return basedataEntityType;
    }

    /**
     * Returns null without a DefValueDesign. If the design's function type matches
     * getFunctionName, the result is a function default carrying the design's parameter; otherwise
     * it is an empty FieldDefValue.
     */
    protected FieldDefValue buildFieldDefValue() {
        if (getDefValueDesign() == null) {
            return null;
        }

        FieldDefValue defValue2 = new FieldDefValue();
        DefValueDesign defValueDesign = getDefValueDesign();
        if (getFunctionName().equals(defValueDesign.getFuncType())) {
            defValue2.setDefValueType(FieldDefValueType.Function);
            defValue2.setFuncParameter(getDefValueDesign().getFuncParameter());
            defValue2.setFuncName("getBasedata"); //$NON-NLS-1$
        }
        return defValue2;
    }

    /**
     * Splits a display expression into fields and a connector. Removing every known property name
     * leaves the connector: "name(number)" leaves "()". An expression made only of one name, such
     * as "name", leaves nothing and is stored unchanged. Nothing is written when displayProp is
     * null.
     */
    public static void setDisplayPropCtl(Map<String, Object> ctlRet, String displayProp, String type, String con) {
        if (displayProp != null) {
            String connector =
                    displayProp.replace(AbstractBasedataField.LONG_NUMBER, "").replace(
                            AbstractBasedataField.FULL_NAME, "").replace(AbstractBasedataField.NUMBER, "")
                            .replace("name", ""); //$NON-NLS-1$
            if (!"".equals(connector)) { //$NON-NLS-1$
                String displayField;
                if ("()".equals(connector)) { //$NON-NLS-1$
                    // For "name(number)", each parenthesis or space becomes a comma, giving
                    // "name,number,". Since the replacement keeps the length, cutting the last
                    // character yields "name,number".
                    displayField = displayProp.replaceAll("[( )]", ","); //$NON-NLS-1$ //$NON-NLS-2$
                    displayField = displayField.substring(0, displayProp.length() - 1);
                } else {
                    displayField = displayProp.replace(connector, ","); //$NON-NLS-1$
                }
                ctlRet.put(type, displayField);
                ctlRet.put(con, connector);
            } else {
                ctlRet.put(type, displayProp);
            }
        }
    }

    /**
     * Loads the runtime entity type for number from the app group's table. If no row is stored,
     * runtime metadata for that number is rebuilt and queried once more, and KDException is thrown
     * when it is still missing.
     */
    private MainEntityType loadEntityMeta(String number, String appGroup) {
        String entityMeta = this.queryEntityMetaData(number, appGroup);
        if (StringUtils.isBlank(entityMeta)) {
            MetaRebuilder mr = new MetaRebuilder(appGroup);
            mr.rebuildRuntimeMetaByNumber(number);
            entityMeta = this.queryEntityMetaData(number, appGroup);
        }
        if ((entityMeta == null) || (entityMeta.length() == 0)) {
            throw new KDException(BosErrorCode.entityMetaDataNotExist, number);
        }
        return (MainEntityType) EntityItemTypes.fromJsonString(entityMeta);
    }

    /**
     * Reads the stored runtime entity JSON for number and returns "" when no row or a blank value
     * is found.
     */
    private String queryEntityMetaData(String number, String appGroup) {
        String tabName = "T_META_ENTITY"; //$NON-NLS-1$

        // A blank app group or "defaultGroup" uses the base table; any other group gets a suffix,
        // so group g1 reads T_META_ENTITY_g1.
        if ((StringUtils.isNotBlank(appGroup)) && (!("defaultGroup".equals(appGroup)))) { //$NON-NLS-1$
            tabName = String.format("%s_%s", tabName, appGroup); //$NON-NLS-1$
        }

        // The number is bound to both FNUMBER and FKEY, and FTYPE is restricted to the Entity
        // runtime metadata type.
        String sql = String.format("select FDATA from %s where FNUMBER = ? and FKEY = ? and FTYPE = ?", tabName); //$NON-NLS-1$
        Object[] params = new Object[3];
        params[0] = number;
        params[1] = number;
        params[2] = RuntimeMetaType.Entity.getValue();
        ResultSetHandler<Object> callBackHanlder =
                rs -> {
                    Object sFdata = null;
                    try {
                        // Only the first matching row is read; SQL errors are wrapped in a
                        // KDException with the SQL error code.
                        if (rs.next())
                            sFdata = rs.getString(1);
                        return sFdata;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                    }
                };
        String sRet = (String) DB.query(DBRoute.meta, sql, params, callBackHanlder);
        if (StringUtils.isBlank(sRet)) {
            sRet = "";
        }
        return sRet;
    }
}

/*
 * Holds the design-time settings of a field that points at another bill, and turns them into
 * runtime and editor metadata. setRefBillProp copies the settings into a RefBillProp.
 * setClientRefBillEditor writes short keys into the client control map, setServerRefBillEditor
 * fills a RefBillEdit, and createRefBillTreeNodes builds field tree nodes from the referenced
 * bill's entity type. Every lookup reads the owning entity's inherited entityMetadata and its
 * build context. In a gray build, a lookup first uses the rebuild app group and then retries with
 * a plain MetadataReader. When setRefBillProp cannot resolve the bill entity id it clears
 * billEntityId, so later calls see null.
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
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.RefProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.field.RefBillEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;

public abstract class AbstractRefBillField<T extends DynamicProperty> extends Field<T> implements IRefBillField {
	/**
	 * Default for numberProp, editSearchProp and displayProp. setDisplayPropCtl also strips it out
	 * when it splits a display pattern.
	 */
	private final static String NUMBER = "billno";

	/**
	 * Resource group passed to ResManager.loadKDString for every localized build-error message
	 * here.
	 */
	private final static String BOS_METADATA = "bos-metadata";

    private LocaleString emptyText;

    private String billEntityId;
    
    private String numberProp = NUMBER;
    
    private String editSearchProp = NUMBER;
    
    private String displayProp = NUMBER;
    
    private int displayStyle;
    
    private List<RefProp> refProps = new ArrayList<RefProp>();
    
    private String mobileList;
    
    private FilterCondition filter;
    
    private String orgFieldId;
    
    //列表配置
    private String layoutId;
    
    /**
     * Starts true to match its DefaultValueAttribute("true"), so a field whose serialized form
     * omits the value still keeps it on.
     */
    private boolean showOnlyAudited = true;
    
    /**
     * 是否开启模糊查询
     */
    private boolean openFuzzyQuery = true;
    
    private boolean showFrequent;
    
    private int basedataEditStyle;
    
    /**
     * 基础资料按钮样式
     */
    private String basedataBtnIcon;
    
    @Override
    public BasedataTypeEnum getBasedataTypeEnum()
    {
    	return BasedataTypeEnum.BaseData;
    }

    @SimplePropertyAttribute(name = "RefLayout")
    public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

    /**
     * 是否含有列表配置
     */
	private boolean hasLayout(){
		return StringUtils.isNotEmpty(layoutId);
	}

	/**
     * 只显示已审核单据
     */
    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowOnlyAudited() {
		return showOnlyAudited;
	}

	public void setShowOnlyAudited(boolean showOnlyAudited) {
		this.showOnlyAudited = showOnlyAudited;
	}

    @SimplePropertyAttribute
    public String getOrgFieldId()
    {
        return orgFieldId;
    }
    
    public void setOrgFieldId(String orgFieldId)
    {
        this.orgFieldId = orgFieldId;
    }
    
    @SimplePropertyAttribute
    public String getMobileList() {
		return mobileList;
	}

	public void setMobileList(String mobileList) {
		this.mobileList = mobileList;
	}

    /**
     * 空值显示
     */
    @SimplePropertyAttribute
    public LocaleString getEmptyText()
    {
        return emptyText;
    }
    
    public void setEmptyText(LocaleString emptyText)
    {
        this.emptyText = emptyText;
    }

    /**
     * 用于选择引用值的单据类型实体Id
     */
    @Override
    @SimplePropertyAttribute
    public String getBillEntityId()
    {
        return billEntityId;
    }
    
    public void setBillEntityId(String billEntityId)
    {
        this.billEntityId = billEntityId;
    }

    /**
     * 要关联显示的字段列表
     */
    @Override
    @CollectionPropertyAttribute(collectionItemPropertyType = RefProp.class)
    public List<RefProp> getRefProps()
    {
        return refProps;
    }
    
    /**
     * 附加的基础资料过滤条件
     */
    @Override
    @ComplexPropertyAttribute
    public FilterCondition getFilter()
    {
        return filter;
    }
    
    public void setFilter(FilterCondition filter)
    {
        this.filter = filter;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(value = NUMBER)
    public String getEditSearchProp()
    {
        return editSearchProp;
    }
    
    public void setEditSearchProp(String editSearchProp)
    {
        this.editSearchProp = editSearchProp;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(value = NUMBER)
    public String getDisplayProp()
    {
        return displayProp;
    }
    
    public void setDisplayProp(String displayProp)
    {
        this.displayProp = displayProp;
    }

    @SimplePropertyAttribute
    public int getDisplayStyle()
    {
        return displayStyle;
    }
    
    public void setDisplayStyle(int displayStyle)
    {
        this.displayStyle = displayStyle;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(value = NUMBER)
    public String getNumberProp()
    {
        return numberProp;
    }
    
    public void setNumberProp(String numberProp)
    {
        this.numberProp = numberProp;
    }
    
    @SimplePropertyAttribute(name = "EditRefProp")
    public boolean isEditRefProp()
    {
        return editRefProp;
    }
    
    public void setEditRefProp(boolean editRefProp)
    {
        this.editRefProp = editRefProp;
    }
    
    /**
     * Defaults to false, which makes setRefBillProp mark the runtime property as DB-ignored unless
     * this is switched on.
     */
    private boolean editRefProp = false;
    
    /**
     * 是否开启模糊查询
     */
    @SimplePropertyAttribute(name = "OpenFuzzyQuery")
    @DefaultValueAttribute(value = "true")
    public boolean isOpenFuzzyQuery() {
        return openFuzzyQuery;
    }
    
    public void setOpenFuzzyQuery(boolean isOpenFuzzyQuery) {
        openFuzzyQuery = isOpenFuzzyQuery;
    }
    
    /**
     * 是否显示常用基础资料数据
     */
    @SimplePropertyAttribute(name = "ShowFrequent")
    public boolean isShowFrequent() {
        return showFrequent;
    }
    
    public void setShowFrequent(boolean isShowFrequent) {
        showFrequent = isShowFrequent;
    }
    
    /**
     * 基础资料框样式
     */
    @SimplePropertyAttribute(name = "BasedataEditStyle")
    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }
    
    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }

    /**
     * 基础资料按钮样式
     */
    @SimplePropertyAttribute(name = "BasedataBtnIcon")
    public String getBasedataBtnIcon() {
        return basedataBtnIcon;
    }
    
    public void setBasedataBtnIcon(String basedataBtnIcon) {
        this.basedataBtnIcon = basedataBtnIcon;
    }
    
    /**
     * Lazy cache for getRefBillEntityMeta. A null read result is not stored, so the next call
     * reads again.
     */
    private EntityMetadata refBillEntityMeta;

    public EntityMetadata getRefBillEntityMeta()
    {
        // Loaded once and cached
    	if (StringUtils.isBlank(getBillEntityId())) {
			return null;
		}
        // A field on a bill that points at that same bill gets the owning metadata back instead of
        // a second read.
        if (entityMetadata.getId() != null && entityMetadata.getId().equals(getBillEntityId())) {
			return entityMetadata;
		}
        if (refBillEntityMeta == null)
        {
        	MetadataReader reader = new MetadataReader();
            MetaBuildContext ctx = entityMetadata.getBuildContext();
            if(ctx != null) {
                reader.setAppGroup(ctx.getRebuildAppGroup());
            }
        	
        	try {
        		refBillEntityMeta = (EntityMetadata)reader.readEntityMetaByFormId(getBillEntityId());
        		// In a gray build the app-group reader may find nothing, so a fresh reader without
        		// an app group retries in the default group.
        		if (refBillEntityMeta == null && ctx != null && ctx.isGray()) {
                	reader = new MetadataReader();
                	refBillEntityMeta = (EntityMetadata)reader.readEntityMetaByFormId(getBillEntityId());
                }
        	}
        	catch (KDException e) {
                // KDException is caught before Throwable so that both wrap the cause in a message
                // naming the entity and this field; the two only differ in the resource key used.
                throw new RuntimeException(String.format(ResManager.loadKDString("实体%1$s的属性：“%2$s”关联的“单据类型”失败：%3$s", "AbstractRefBillField_3", BOS_METADATA), entityMetadata.getName().toString(), getName().toString(), e.getMessage()), e);
        	}
        	catch (Throwable e) {
                throw new RuntimeException(String.format(ResManager.loadKDString("实体%1$s的属性：“%2$s”关联的”单据类型“失败：%3$s", "AbstractRefBillField_4", BOS_METADATA), entityMetadata.getName().toString(), getName().toString(), e.getMessage()), e);
        	}
        }
        return refBillEntityMeta;
    }
    
    protected void setRefBillProp(RefBillProp prop)
    {
        // The display name is read up front because both build-error branches below put it in
        // their message.
        String name = prop.getDisplayName().getDefaultItem();
        if (getBillEntityId() != null)
        {
        	MetadataReader reader = new MetadataReader();
            // Starts empty so that, outside a gray build, the blank check below always falls
            // through to the default-group lookup.
            String number = "";
            MetaBuildContext ctx = entityMetadata.getBuildContext();
            if(ctx != null && ctx.isGray()) {
                reader.setAppGroup(ctx.getRebuildAppGroup());
                number = reader.getEntityNumberById(getBillEntityId());
            }
        	if(StringUtils.isBlank(number)){
                reader = new MetadataReader();
                number = reader.getEntityNumberById(getBillEntityId());
                if(StringUtils.isBlank(number)){
                    this.addBuildError(2, "BaseEntityId", String.format(ResManager.loadKDString("实体%1$s的字段：“%2$s”关联的“单据类型”不存在。", "AbstractRefBillField_5", BOS_METADATA), entityMetadata.getName().toString(), name));
                    // Clearing the id makes later callers such as createRefBillTreeNodes treat the
                    // field as having no referenced bill.
                    this.setBillEntityId(null);
                }
        	}
            // The runtime property receives the entity number resolved from the id, not the id
            // itself, and it is blank when the lookup failed.
            prop.setBillEntityId(number);
            prop.setDisplayProp(getDisplayProp());
            prop.setNumberProp(getNumberProp());
            prop.setEditSearchProp(getEditSearchProp());
            if (!StringUtils.isBlank(orgFieldId))
            {
            	// orgFieldId is a field id; the runtime property stores that field's key in lower
            	// case. An id with no matching field is skipped silently.
            	Field<?> field = entityMetadata.getFieldById(orgFieldId);
           		if(field != null)
           			prop.setOrgProp(field.getKey().toLowerCase());
            }
        }
        else
        {
            this.addBuildError(2, "BillEntityId", String.format(ResManager.loadKDString("实体%1$s的字段：“%2$s”关联的“单据类型”不能为空。", "AbstractRefBillField_6", BOS_METADATA), entityMetadata.getName().toString(), name));
        }
        if(hasLayout()){
        	prop.setLayoutId(layoutId);
        }
        // The property is stored to the database only when editRefProp is true; the default false
        // gives dbIgnore = true.
        prop.setDbIgnore(!isEditRefProp());
        prop.setShowOnlyAudited(isShowOnlyAudited());
        prop.setCompareTypeConfig(getCompareTypeConfig());
    }

    /**
     * Short keys are the client protocol: dsp/con and ep/epcon come from setDisplayPropCtl, and
     * dst carries displayStyle.
     */
    protected void setClientRefBillEditor(Map<String, Object> ctlRet)
    {
        ctlRet.put("type", "basedata");
        setDisplayPropCtl(ctlRet,getDisplayProp(),"dsp","con");
        setDisplayPropCtl(ctlRet,getEditSearchProp(),"ep","epcon");
        ctlRet.put("dst", displayStyle);

		if (entityMetadata != null)
		{
			// Looks for a FlexField whose control field is this one and publishes its key as
			// flexKey; only the first match is used.
			for (EntityItem<?> item : entityMetadata.getItems())
            {
				if (item instanceof FlexField) {
					Field<?> field = ((FlexField) item).getControlField();
					if (field != null && field.getId().equals(getId())) {
						ctlRet.put("flexKey", item.getKey());
						break;
					}
				}
            }
		}
		if(StringUtils.isNotBlank(emptyText)){
		    ctlRet.put("emptytip", emptyText);
		}
		// Optional keys are written only when they differ from their defaults: ofq only when
		// false, sft only when true, editStyle only when non-zero, fontClass only when non-blank.
		if(!openFuzzyQuery) {
			ctlRet.put("ofq", isOpenFuzzyQuery());
		}
		if(showFrequent) {
			ctlRet.put("sft", isShowFrequent());
		}
		if(basedataEditStyle != 0) {
			ctlRet.put("editStyle", getBasedataEditStyle());
		}
		if (StringUtils.isNotBlank(getBasedataBtnIcon())) {
			ctlRet.put("fontClass", getBasedataBtnIcon());
		}
    }
    
    /**
     * Mirrors the display, search, audit, style, layout and frequent-data settings onto the
     * server-side editor; F7 batch fill comes from the inherited features.
     */
    protected void setServerRefBillEditor(RefBillEdit editor)
    {
        editor.setDisplayProp(getDisplayProp());
        editor.setEditSearchProp(getEditSearchProp());
        editor.setF7BatchFill(getFeatures().isF7BatchFill());
        editor.setShowOnlyAudited(isShowOnlyAudited());
        editor.setDisplayStyle(getDisplayStyle());
        editor.setLayoutId(getLayoutId());
        editor.setShowFrequent(isShowFrequent());
    }
    
    @Override
    public RuntimeEntityMeta createRuntimeEntityMeta()
    {
        return entityMetadata.createRuntimeEntityMeta();
    }
    
    /**
     * Returns an empty list when there is no bill id, when isAllNode is false and the field has no
     * column name, or when the bill number cannot be resolved.
     */
    protected List<Map<String, Object>> createRefBillTreeNodes(boolean isAllNode,int level)
    {
        List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>();
        if (getBillEntityId() != null && (isAllNode || !StringUtils.isBlank(getFieldName()))) {
        	MetadataReader reader = new MetadataReader();
            MetaBuildContext ctx = entityMetadata.getBuildContext();
            String number = "";
            if(ctx != null && ctx.isGray()) {
                reader.setAppGroup(ctx.getRebuildAppGroup());
                number = reader.getEntityNumberById(getBillEntityId());
            }
        	if (StringUtils.isBlank(number)){
        		reader = new MetadataReader();
            	number = reader.getEntityNumberById(getBillEntityId());
            }
	        if (StringUtils.isBlank(number)){
	        	return cols;
	        }

            BillEntityType dt = null;
            List<String> subRefProps = getRuntimeRefProps();
            // In a gray build the entity type is parsed from the app-group metadata table and
            // narrowed to the runtime ref props. Otherwise, or if that yields null, the shared
            // EntityMetadataCache supplies it.
            if(ctx != null && ctx.isGray()) {
                MainEntityType met = this.loadEntityMeta(number, ctx.getRebuildAppGroup());
                dt = (BillEntityType) met.getSubEntityType(subRefProps);
            }
            if (dt == null) {
                dt = (BillEntityType)EntityMetadataCache.getSubDataEntityType(number, subRefProps);
            }
            // The root node is flagged as an entry node when this field's parent item is an
            // EntryEntity.
            EntityItem<?> entityItem = entityMetadata.getItemById(getParentId());
            EntityTreeNode entityTreeNode = new EntityTreeNode(getKey(), getName().toString(),
                    entityItem instanceof EntryEntity, true, BasedataTypeEnum.BaseData, level, getBillEntityId());
            // Marks the node when the field has no column name, which is the case where only
            // isAllNode let it get this far.
            entityTreeNode.setFieldPropAliasEmpty(StringUtils.isBlank(getFieldName()));
            return dt.createEntityTreeNodes(entityTreeNode, false, isAllNode);
        }

        return cols;
    }
    
    /**
     * Splits a display pattern into field list and separator. "billno-name" leaves connector "-"
     * and puts "billno,name" under type. "billno(name)" leaves connector "()": brackets become
     * commas, giving "billno,name,", and cutting the last character gives "billno,name". A plain
     * "billno" leaves an empty connector and is stored unchanged.
     */
    public static void setDisplayPropCtl(Map<String, Object> ctlRet, String displayProp, String type,String con){
         if(displayProp != null){
            String connector = displayProp.replace(NUMBER, "").replace("name", "");
            if(!"".equals(connector)){
                String displayField;
                if("()".equals(connector)){
                    displayField = (displayProp.replaceAll("[( )]", ",")).substring(0, displayProp.length()-1);
                } else {
                    displayField = displayProp.replace(connector, ",");
                }
                ctlRet.put(type, displayField);
                ctlRet.put(con, connector);
                
            } else {
                ctlRet.put(type, displayProp);
            }
        }
    }
    
    /**
     * Reads the runtime entity JSON for the app group. If it is blank, rebuilds that entity's
     * runtime metadata and reads once more, throwing entityMetaDataNotExist if it is still empty.
     */
    private MainEntityType loadEntityMeta(String number, String appGroup){
        String entityMeta = this.queryEntityMetaData(number, appGroup);
        if (StringUtils.isBlank(entityMeta)) {
            MetaRebuilder mr = new MetaRebuilder(appGroup);
            mr.rebuildRuntimeMetaByNumber(number);
            entityMeta = this.queryEntityMetaData(number, appGroup);
        }
        if (entityMeta == null || entityMeta.length() == 0) {
            throw new KDException(BosErrorCode.entityMetaDataNotExist, number);
        }else {
            return (MainEntityType)EntityItemTypes.fromJsonString(entityMeta);
        }
        
    }

    private String queryEntityMetaData(String number, String appGroup) {
        String tabName = "T_META_ENTITY";
        // A blank group or "defaultGroup" uses the base table. Any other group uses a suffixed
        // table, e.g. group "g1" gives T_META_ENTITY_g1.
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            tabName = String.format("%s_%s", tabName, appGroup);
        }
        String sql = String.format("select FDATA from %s where FNUMBER = ? and FKEY = ? and FTYPE = ?", tabName);
        // The number is bound to both FNUMBER and FKEY, and only rows of the runtime Entity type
        // are matched.
        Object[] params = new Object[]{number, number, RuntimeMetaType.Entity.getValue()};
        ResultSetHandler<Object> callBackHanlder = rs -> {
            String sFdata = null;
            try {
                if (rs.next()) {
                    sFdata = rs.getString(1);
                }
                return sFdata;
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            }
        };
        String sRet = (String)DB.query(DBRoute.meta, sql, params, callBackHanlder);
        // Null and blank results are both returned as "", so callers only need a blank check.
        if (StringUtils.isBlank(sRet)) {
            sRet = "";
        }
        return sRet;
    }
}

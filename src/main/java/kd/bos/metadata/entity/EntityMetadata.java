/*
 * Holds a form's design-time element list and turns it into runtime artifacts: a list of
 * RuntimeEntityMeta records, a MainEntityType, object type references, and permission and publish
 * metas. The first element of the list must be a MainEntity, which acts as the root. createIndex
 * rebuilds the id and key lookups and reattaches each child element to its parent entity, and most
 * public accessors call it first. Between beginInit and endInit, the id, key and name setters do
 * not propagate to the root entity, and endInit stamps missing plugin metadata ids.
 * buildObjectTypeRefs reuses the type that buildDataEntityType caches in dt.
 */
package kd.bos.metadata.entity;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.ca.SignOperate;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.RuntimeMetaCollection;
import kd.bos.metadata.dao.AppRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.GroupField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.IRefBillField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.metadata.perm.PermissionItem;
import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;

/**
 * The items list is ordered with the root MainEntity at index 0. mapItems and mapKeyItems are
 * caches that only createIndex rebuilds, and dt keeps the last type produced by
 * buildDataEntityType.
 */
public class EntityMetadata extends AbstractMetadata {

	private static Log log = LogFactory.getLog(EntityMetadata.class);

    /**
     * Flat list of every design element, with no nesting. Parent links come only from
     * IChildElement parent ids, which createIndex resolves.
     */
    private List<EntityItem<?>> items;
	/**
	 * Lookup by element id, filled by createIndex. If two elements share an id, the later one in
	 * items replaces the earlier one.
	 */
	private Map<String, EntityItem<?>> mapItems;
	/**
	 * Lookup by element key, filled the same way, so on a duplicate key the element later in items
	 * wins.
	 */
	private Map<String, EntityItem<?>> mapKeyItems;
    /**
     * Filled only by buildFormOperations, and each call appends the root's operations again. While
     * it is null, getOperation hands out a new empty list rather than this field.
     */
    private List<Operation> operations;

	private MainEntity rootEntity;
	private LocaleString name;
	private String oldKey;
	/**
	 * True between beginInit and endInit, while deserialization may set properties before the item
	 * list is complete.
	 */
	private boolean _isInitialize;

    private boolean enabled = true;

    /**
     * Built on the first getEntitys call and never refreshed afterwards, so entities added later
     * are not included.
     */
    private List<Entity<?, ?>> entities;
	/**
	 * Set by buildDataEntityType. buildObjectTypeRefs and buildSQLLoadIdByTime read it rather than
	 * rebuilding the type.
	 */
	MainEntityType dt;
    /**
     * Cached once it resolves to a non-blank value. A blank result leaves it open to a new lookup
     * on the next call.
     */
    private String dbRouteKey;

    /**
     * App numbers that getBizappNumber reports as "bos", the same as apps in the BOS cloud.
     */
    private static Set<String> bampMoveAppList = new HashSet(7);

	static {
		bampMoveAppList.add("base");
		bampMoveAppList.add("cts");
		bampMoveAppList.add("secm");
		bampMoveAppList.add("customize");
		bampMoveAppList.add("open");
		bampMoveAppList.add("sbd");
		bampMoveAppList.add("mpdm");
		bampMoveAppList.add("gmc");
	}


	@CollectionPropertyAttribute(collectionItemPropertyType = ExtElement.class, displayName = "扩展元素")
    public List<ExtElement> getExtElements() {
        return this.extElements;
    }
    
    public void setExtElements(List<ExtElement> extElements) {
		this.extElements = extElements;
	}

	private List<ExtElement> extElements = new ArrayList<>(10);
    
    public EntityMetadata() {
		this.items = new ArrayList();
    }

	@Override
	public void setId(String id) {
		super.setId(id);
		// Outside initialization, the new id is pushed to the root entity. The index is then
		// forced to rebuild because mapItems still holds the root under its old id.
		if (!_isInitialize) {
			createIndex();
			if (rootEntity != null && !id.equals(rootEntity.getId())) {
				rootEntity.setId(id);
				createIndex(true);
			}
		}
	}

    /**
     * Reads the root entity without indexing, so it returns null until createIndex or
     * getRootEntity has run.
     */
    public String getKey() {
		if (this.rootEntity == null) {
			return null;
		}
		return this.rootEntity.getKey();
    }

    /**
     * The key is stored only on the root entity, so a call made during initialization has no
     * effect at all.
     */
    public void setKey(String key) {
		if (!_isInitialize) {
			// createIndex throws if items is still empty, so the key can only be set once elements
			// exist.
			createIndex();
			if (rootEntity != null) {
				rootEntity.setKey(key);
			}
		}
    }

    public String getOldKey() {
		return this.oldKey;
    }

    public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
    }

    public List<Operation> getOperation() {
		if (this.operations == null) {
			return new ArrayList();
		}
		return this.operations;
    }

    @SimplePropertyAttribute(displayName = "名称")
    public LocaleString getName() {
        // An explicitly set name wins; otherwise the name falls back to the first item, which is
        // the root entity.
        if (this.name != null) {
            return this.name;
        }
		if (this.items.size() > 0) {
			return (this.items.get(0)).getName();
		}
        return null;
    }

    public void setName(LocaleString name) {
		this.name = name;
		// The name field is always stored, but it is copied to the root entity only outside
		// initialization.
		if (!_isInitialize) {
			createIndex();
			if (rootEntity != null) {
				rootEntity.setName(name);
			}
		}
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = EntityItem.class, displayName = "元素")
    public List<EntityItem<?>> getItems() {
        return items;
    }

	public MainEntity getRootEntity() {
		createIndex();
		return this.rootEntity;
    }

	/**
	 * The result is cached after the first call; only Entity instances from items are kept, and
	 * they stay in list order.
	 */
	public List<Entity<?, ?>> getEntitys() {
		if (this.entities != null) {
			return this.entities;
		}
		this.entities = new ArrayList();
		createIndex();
		for (EntityItem it : this.items) {
			if ((it instanceof Entity)) {
				this.entities.add((Entity) it);
			}
		}
		return this.entities;
    }

	public void createIndex() {
		createIndex(false);
    }

	/**
	 * Passing true rebuilds the lookups even when they already exist, as setId does after changing
	 * the root's id.
	 */
	public void createIndex(boolean forece) {
		// An empty element list is rejected with a localized RuntimeException instead of being
		// indexed.
		if (this.items.size() == 0) {
			throw new RuntimeException(
					ResManager.loadKDString("表单上不存在任何元素", "EntityMetadata_0", "bos-metadata"));
		}
		// With both caches present and no force flag, the existing index is reused.
		if ((this.mapItems != null) && (this.rootEntity != null) && (!forece)) {
            return;
        }
		this.mapItems = new HashMap(16);
		this.mapKeyItems = new HashMap(16);
		// The first item becomes the root; if it is not a MainEntity, the cast throws a
		// ClassCastException.
		this.rootEntity = ((MainEntity) this.items.get(0));
		for (EntityItem ap : this.items) {
			this.mapItems.put(ap.getId(), ap);
			this.mapKeyItems.put(ap.getKey(), ap);
			ap.setEntityMetadata(this);
			if ((ap instanceof Entity)) {
				((Entity) ap).getItems().clear();
            }
        }
        // This runs as a second pass after every id is mapped, so a child may appear in items
        // before its parent.
        for (EntityItem<?> item : this.items) {
			if (!(item instanceof IChildElement)) {
				continue;
			}
			Entity<?, ?> entity = (Entity) this.mapItems.get(((IChildElement) item).getParentId());
			// A parent id that is missing or unknown attaches the element to the root entity.
			if (entity == null) {
				entity = this.rootEntity;
			}
			entity.getItems().add(item);
        }
    }

    public Map<String, Object> buildDesgnerTree() {
        createIndex();
		return this.rootEntity.createTreeNode();
    }

    /**
     * Runs each builder in this fixed order, and each one appends records to the same collection.
     * Records carry this metadata's id and key from createRuntimeEntityMeta.
     */
    public List<RuntimeEntityMeta> buildRuntimeMetadata(String runtimeVersion) {
        createIndex();
        List entityMetas = new RuntimeMetaCollection();
        buildBusinessControl(entityMetas);
        buildDataEntityType(entityMetas, runtimeVersion);
        buildEntityOperations(entityMetas);
        buildEntityNetCtrlOperation(entityMetas);
        buildBaseDadaFieldFilter(entityMetas);
        buildListSet(entityMetas);
		buildSubRuntimeMetadata(entityMetas, runtimeVersion);
        buildBillParameter(entityMetas);
        buildPermissionControlType(entityMetas);
        buildEncryptedField(entityMetas);
        
        return entityMetas;
    }

    private void buildPrincipalRelation(List<RuntimeEntityMeta> metas){
        if(getRootEntity() instanceof BillEntity){
            BillEntity billEntity = (BillEntity)getRootEntity();
            List<OrgRelationConfig> lstRelation = billEntity.getOrgRelationConfigList();
            if(lstRelation != null && lstRelation.size() > 0 ){

                RuntimeEntityMeta meta = createRuntimeEntityMeta();
                meta.setKey(getKey());
                meta.setType(RuntimeMetaType.PrincipalRelation.getValue());
                meta.setData(SerializationUtils.toJsonString(lstRelation));
                metas.add(meta);
            }
        }
    }

    /**
     * Collects the keys of encrypted text and telephone fields from all items into a key-to-key
     * map. The record is emitted even when no field is encrypted, in which case it serializes an
     * empty map.
     */
    private void buildEncryptedField(List<RuntimeEntityMeta> metas){
        Map<String,Object > map = new HashMap<>();
        this.getItems().forEach((e)->{
            if(e instanceof TextField) {
                if (((TextField) e).isEncrypt()) {
                    map.put(e.getKey(), e.getKey());
                }
            }else if (e instanceof TelephoneField){
                if (((TelephoneField) e).isEncrypt()) {
                    map.put(e.getKey(), e.getKey());
                }

            }

        });

        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.EncryptedField.getValue());
        meta.setData(SerializationUtils.toJsonString(map));
        metas.add(meta);
    }

    /**
     * Only bill roots get this record, and the parameter string is used as the data without being
     * serialized again.
     */
    private void buildBillParameter(List<RuntimeEntityMeta> metas) {
        if(getRootEntity() instanceof BillEntity){
            BillEntity billEntity = (BillEntity)getRootEntity();
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.BillParameter.getValue());
            meta.setData(billEntity.getBillParameter());
            metas.add(meta);
        }
    }
    
	private void buildSubRuntimeMetadata(List<RuntimeEntityMeta> metas, String runtimeVersion) {
		// 构建子类上关联的运行时元数据
		rootEntity.buildSubRuntimeMetadata(metas, runtimeVersion);
	}
    
    private void buildBusinessControl(List<RuntimeEntityMeta> metas) {
        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.BusinessControl.getValue());
		meta.setData(SerializationUtils.toJsonString(this.rootEntity.getBusinessControl()));
        metas.add(meta);
    }

    /**
     * Stamps the id and number shared by every record; callers then set the key, type and data.
     */
    public RuntimeEntityMeta createRuntimeEntityMeta() {
        RuntimeEntityMeta meta = new RuntimeEntityMeta();
        meta.setId(getId());
        meta.setNumber(getKey());
        return meta;
    }

    /**
     * Serializes a freshly built type that is tagged with the runtime and BOS versions. It then
     * optionally notifies a table-sync component.
     */
    private void buildDataEntityType(List<RuntimeEntityMeta> metas, String runtimeVersion) {
		MainEntityType dt = buildDataEntityType();
        dt.setVersion(runtimeVersion);
        dt.setBOSVer(BOSRuntime.getVersion());
        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.Entity.getValue());
        meta.setData(EntityItemTypes.toJsonString(dt));
        metas.add(meta);
		// 同步数据表结构
		if (Boolean.parseBoolean(System.getProperty("entitytable.sync.enable", "true"))) {
			try {
				// The component is looked up by name through reflection, so a missing class or
				// method is only logged at info level and the build continues.
				Class notifier = Class.forName("kd.bos.newdevportal.table.EntityMetaChangeNotifier");
				Method method = notifier.getMethod("saveMetaTableInfo", EntityMetadata.class, MainEntityType.class);
				method.invoke(notifier, this, dt);
			} catch (Exception e) { // 允许忽略，如组件找不到的情况
				log.info("数据表信息同步失败（可忽略）:" + e.getMessage(), e);
			}
		}
    }

    public String getDBRouteKey() {
        //主实体表名以“t_meta”开头的使用元数据库路由
        if(rootEntity.getTableName()!=null && StringUtils.startsWith(rootEntity.getTableName().toLowerCase(),"t_meta")){
            return "sys.meta";
        }
        if (StringUtils.isBlank(dbRouteKey)) {
            // Fallback order: the root's own route, then the thread cache under
            // "<rootId>.DBRouteKey", then the database.
            dbRouteKey = rootEntity.getdbRoute();
            if (StringUtils.isBlank(dbRouteKey)) {
                dbRouteKey = (String) ThreadCache.get(rootEntity.getId() + ".DBRouteKey");
                if (StringUtils.isBlank(dbRouteKey)) {
                    // The query returns "" when no row matches, so the cache stays blank and a
                    // later call queries again.
                    dbRouteKey = getDbRouteKeyFromDb(rootEntity.getId());
                }
            }
        }
        return dbRouteKey;
    }

    /**
     * Reads the route of the business app linked to the form through T_Meta_BizUnitRelForm. Only
     * the first row is used, and no row yields "".
     */
    private String getDbRouteKeyFromDb(String entityId) {
        final String sql = "select fdbroute from T_Meta_BizApp a inner join T_Meta_BizUnitRelForm b on a.fid = b.fbizappid where b.fformid = ?";
        return DB.query(DBRoute.meta, sql, new Object[] { entityId }, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String id = "";
                if (rs.next()) {
                    id = rs.getString(1);
                }
                return id;
            }
        });
    }

	/**
	 * Builds the root's type and decorates it with the route key, the mapped app id, the original
	 * app number and the referenced property types. The result is cached in dt.
	 */
	public MainEntityType buildDataEntityType() {
        createIndex();
		this.dt = this.rootEntity.buildDataEntityType();
        this.dbRouteKey = getDBRouteKey();
        this.dt.setDBRouteKey(this.dbRouteKey);
		this.dt.setAppId(getBizappNumber());
		this.dt.setBizAppNumber(getOriginAppNumber());

		// Reference property types are appended to whatever the root entity's build already put
		// into the list.
		this.dt.getRefPropTypes().addAll(getRefPropTypes());
		return this.dt;
    }

	/**
	 * Resolves the master app of getBizappId(). In a gray build context, an app that is not found
	 * is looked up again through AppRebuilder.
	 */
	public String getBizappNumber() {
		AppInfo appInfo = MetadataDao.getMasterAppInfo(getBizappId());
		if ((appInfo == null) && (getBuildContext() != null) && (getBuildContext().isGray())) {
			AppRebuilder mr = new AppRebuilder(getBuildContext().getRebuildAppGroup());
			appInfo = mr.getMasterAppInfo(getBizappId());
		}
		if (appInfo == null) {
			return null;
		}
		// "basedata" is returned unchanged before the "bos" mapping can apply to it.
		if ("basedata".equals(appInfo.getNumber())) {
			return appInfo.getNumber();
        }
        // For example, an app numbered "gmc" is in bampMoveAppList and is reported as "bos", while
        // an app number that is not listed and not in the BOS cloud is returned as is.
        if (BOSRuntime.isBOSCloud(appInfo.getCloudId()) || isBAMPMoveApp(appInfo.getNumber())) {
            return "bos";
        }

        return appInfo.getNumber();
    }

    private boolean isBAMPMoveApp(String appNumber) {
		if (bampMoveAppList.contains(appNumber)) {
            return true;
        }

        return false;
    }

	/**
	 * Same lookup as getBizappNumber, but it returns the app number without the "bos" mapping.
	 */
	public String getOriginAppNumber() {
		AppInfo appInfo = MetadataDao.getMasterAppInfo(getBizappId());
		if ((appInfo == null) && (getBuildContext() != null) && (getBuildContext().isGray())) {
			AppRebuilder mr = new AppRebuilder(getBuildContext().getRebuildAppGroup());
			appInfo = mr.getMasterAppInfo(getBizappId());
		}
		if (appInfo == null) {
			return null;
		}

		return appInfo.getNumber();
	}

    /**
     * Emits one Operate record per root operation, keyed by the operation key. It then emits one
     * summary Operations record that names the key used for each standard operation type.
     */
    private void buildEntityOperations(List<RuntimeEntityMeta> metas) {
        Map ops = new HashMap();
		for (Operation op : this.rootEntity.getOperations()) {
			// The first operation of each type wins. With save operations "save" and "save2" in
			// that order, the summary maps save to "save".
			if (!ops.containsKey(op.getOperationType())) {
				ops.put(op.getOperationType(), op.getKey());
			}
			Map oper = op.createEntityOperate(this);
			// A permission item id that does not resolve on the root entity leaves the operation
			// without a "permission" entry.
			if (op.getPermissionItemId() != null) {
				PermissionItem item = getRootEntity().getPermissionItem(op.getPermissionItemId());
				if (item != null) {
					oper.put("permission", item.getItemId());
				}
			}

			if(getRootEntity() instanceof BillEntity) {
				MainEntity entity = getRootEntity();
				List<CertRule> certRule = ((BillEntity) entity).getSignField();

				// Only the first certificate rule is consulted for the sign and verify flags.
				if (certRule.size() > 0){
					List<SignOperate> signOperates = certRule.get(0).getSignoperate();
					for (SignOperate operate : signOperates) {
						if (StringUtils.equals(op.getKey(), operate.getOpCode())) {
							oper.put("sign", true);
							break;
						}
					}

					List<SignOperate> verifyOperates = certRule.get(0).getVerifyoperate();
					for (SignOperate operate : verifyOperates) {
						if (StringUtils.equals(op.getKey(), operate.getOpCode())) {
							oper.put("verifySign", true);
							break;
						}
					}
				}
			}

			// The web API class comes from the cached definition of the operation's "type" and is
			// added only when it is non-blank.
			OperationType opTypeDefiner = OperationTypeCache.LoadSingle((String) oper.get("type"));
			if ((opTypeDefiner != null) && (StringUtils.isNotBlank(opTypeDefiner.getWebApiClass())))
			{
			  oper.put("webapi", opTypeDefiner.getWebApiClass());
			}
			RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey((String) oper.get("key"));
            meta.setType(RuntimeMetaType.Operate.getValue());
			meta.setData(SerializationUtils.toJsonString(oper));
            metas.add(meta);
        }

        // Standard types that have no operation are left null in the summary.
        Operations operations = new Operations();
		operations.setSave((String) ops.get("save"));
		operations.setSubmit((String) ops.get("submit"));
		operations.setUnSubmit((String) ops.get("unsubmit"));
		operations.setAudit((String) ops.get("audit"));
		operations.setUnAudit((String) ops.get("unaudit"));
		operations.setStatusConvert((String) ops.get("statusconvert"));
		operations.setDelete((String) ops.get("delete"));

        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.Operations.getValue());
		meta.setData(SerializationUtils.toJsonString(operations));
        metas.add(meta);
    }

    /**
     * Emits one NetCtrlOperate record per network-control operation, keyed by the key the
     * operation produces.
     */
    private void buildEntityNetCtrlOperation(List<RuntimeEntityMeta> metas) {
		for (NetCtrlOperation op : this.rootEntity.getNetworkControl()) {
			Map oper = op.createEntityOperate(this);
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey((String) oper.get("key"));
            meta.setType(RuntimeMetaType.NetCtrlOperate.getValue());
			meta.setData(SerializationUtils.toJsonString(oper));
            metas.add(meta);
        }
    }

    /**
     * Always emits exactly one record, under the fixed key "CtrlType". Settings absent on the root
     * keep PermissionControlType's defaults.
     */
    private void buildPermissionControlType(List<RuntimeEntityMeta> metas){

		PermissionControlType permissionControlType = new PermissionControlType();
		
		//功能维度控制
		if(rootEntity.getPermissionControl() != null){
            permissionControlType.setControlFunction(rootEntity.getPermissionControl().isControlFunction());
            permissionControlType.setAnonymousUserControl(rootEntity.getPermissionControl().isAnonymousUserControl());
            permissionControlType.setForbidDataPerm (rootEntity.getPermissionControl().isForbidDataPerm());
        }
        if(rootEntity.getPermissionDimension() != null){
            permissionControlType.setDimension (rootEntity.getPermissionDimension().getDimension());
            permissionControlType.setDataDimension (rootEntity.getPermissionDimension().getDataDimension());
            permissionControlType.setDataDimensionField (rootEntity.getPermissionDimension().getDataDimensionField());
            permissionControlType.setDataAssistDimension (rootEntity.getPermissionDimension().getDataAssistDimension());
            permissionControlType.setDataAssistDimensionField (rootEntity.getPermissionDimension().getDataAssistDimensionField());
            String publishApps = rootEntity.getPermissionDimension().getPublishApps();
            if (StringUtils.isNotBlank(publishApps)) {
                // publishApps is stored as a JSON array string and is parsed into a list of app
                // numbers.
                List<String> publishAppArr = (List<String>) SerializationUtils.fromJsonString(publishApps, List.class);
                permissionControlType.setPublishApps(publishAppArr);
            }
        }
        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey("CtrlType");
        meta.setType(RuntimeMetaType.PermissionControlType.getValue());
        meta.setData(SerializationUtils.toJsonString(permissionControlType));
        metas.add(meta);

    }
	
    /**
     * Lets each basedata or bill-reference field add its own filter records. IBasedataField is
     * checked first, so an item implementing both interfaces is handled once.
     */
    private void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
        for (EntityItem<?> item : this.items) {
            if ((item instanceof IBasedataField)) {
				((IBasedataField) item).buildBaseDadaFieldFilter(metas);
				continue;
            }
            else if ((item instanceof IRefBillField)) {
				((IRefBillField) item).buildBaseDadaFieldFilter(metas);
            }
        }
    }

    /**
     * Returns the form-side description of each root operation and also records those operations
     * in the operations field.
     */
    public List<Map<String, Object>> buildFormOperations() {
        createIndex();
		if (this.operations == null) {
			this.operations = new ArrayList(10);
		}
        List ops = new ArrayList(10);
		for (Operation op : this.rootEntity.getOperations()) {
            ops.add(op.createFormOperate());
            this.operations.add(op);
        }
        return ops;
    }

	private void buildListSet(List<RuntimeEntityMeta> metas) {
		// Only bill roots get a link-set record. Without a configured LinkSet, an empty
		// LinkSetElement is serialized.
		if ((this.rootEntity instanceof BillEntity)) {
			LinkSet linkSet = ((BillEntity) this.rootEntity).getLinkSet();
			LinkSetElement linkSetElement = null;
			if (linkSet == null) {
				linkSetElement = new LinkSetElement();
			} else {
				linkSetElement = ((BillEntity) this.rootEntity).getLinkSet().buildRuntimeListSet(this);
			}
			RuntimeEntityMeta meta = createRuntimeEntityMeta();
			meta.setKey(getKey());
			meta.setType(RuntimeMetaType.LinkSet.getValue());
			meta.setData(SerializationUtils.toJsonString(linkSetElement));
			metas.add(meta);
        }
    }

    public List<PermissionMeta> buildPermissionMetas() {
        createIndex();

		return this.rootEntity.buildPermissionMetas();
    }

    public List<PublishAppMeta> buildPublishAppMetas(){
        createIndex();
        return rootEntity.buildPublishAppMetas();
    }

    /**
     * Builds the type first if it has not been built yet. Each reference gets a globally generated
     * id and the same load-by-time SQL, which may be null.
     */
    public List<ObjectTypeRef> buildObjectTypeRefs() {
		if (this.dt == null) {
			buildDataEntityType();
		}
		List objectTypeRefs = buildObjectTypeRefs(this.dt);

		if (!objectTypeRefs.isEmpty()) {
			long[] ids = DB.genGlobalLongIds(objectTypeRefs.size());
			String sqlLoadIdByTime = buildSQLLoadIdByTime();
			for (int i = 0; i < objectTypeRefs.size(); i++) {
				((ObjectTypeRef) objectTypeRefs.get(i)).setId(ids[i]);
				((ObjectTypeRef) objectTypeRefs.get(i)).setSqlLoadIdByTime(sqlLoadIdByTime);
			}
		}

		return objectTypeRefs;
    }

    /**
     * Walks the type's properties recursively through collection properties and yields one
     * reference per basedata, flex or item-class property that has a column alias.
     */
    private List<ObjectTypeRef> buildObjectTypeRefs(IDataEntityType entityType) {
        List list = new ArrayList();
        Map designFields = new HashMap(16);
		// Only the root entity's direct children are indexed here. Fields nested under entries are
		// not found, so their design-side reference id stays "".
		for (EntityItem item : getRootEntity().getItems()) {
            designFields.put(item.getKey(), item);
        }

		String tableName = StringUtils.isBlank(entityType.getAlias()) ? "" : entityType.getAlias();
		for (IDataEntityProperty property : entityType.getProperties()) {
			if ((property instanceof ICollectionProperty)) {
				list.addAll(buildObjectTypeRefs(((ICollectionProperty) property).getItemType()));
				continue;
            }

			// A property without a column alias is not stored in a column, so it gets no
			// reference.
			if (StringUtils.isBlank(property.getAlias())) {
				continue;
			}

            EntityItem<?> designField = (EntityItem<?>) designFields.get(property.getName());
			String tableGroup = "";
			// The table group is the table alias plus an optional group suffix. For example, table
			// t_bill with group "a" gives "t_bill_a". A blank table alias leaves it "".
			if (StringUtils.isNotBlank(tableName)) {
				tableGroup = String.format("%s%s", tableName,
						StringUtils.isBlank(property.getTableGroup()) ? "" : "_" + property.getTableGroup());
			}

			if ((property instanceof ItemClassProp)) {
				// The type property is looked up on the root type in dt, even while recursing into
				// an entry type.
				ItemClassTypeProp typeProp = (ItemClassTypeProp) this.dt.findProperty(((ItemClassProp) property).getTypePropName());
				if (typeProp != null) {
					Map<String, String> baseEntities = typeProp.getBaseEntities();
					// An item-class property yields one reference per allowed base entity. The id
					// is "" when the base entity map has no non-blank id for that number.
					for (String refEntityNumber : typeProp.getBaseEntityIds()) {
						String refEntityId = (baseEntities != null) && (StringUtils.isNotBlank(baseEntities.get(refEntityNumber)))
								? baseEntities.get(refEntityNumber) : "";

						ObjectTypeRef ref = buildObjectTypeRef(refEntityId, refEntityNumber, tableGroup, property.getAlias());
						list.add(ref);
					}
				}
			} else if ((property instanceof FlexProp)) {
				FlexType ft = FlexEntityMetaUtils.getFlexType(((FlexProp) property).getFlexTypeId());
				String refEntityId = "";
				if ((designField instanceof FlexField)) {
					refEntityId = ((FlexField) designField).getRefBaseFieldId();
				}

				ObjectTypeRef ref = buildObjectTypeRef(refEntityId, ft.getFormNumber(), tableGroup, property.getAlias());
				list.add(ref);
			} else if (((property instanceof BasedataProp)) && (StringUtils.isNotBlank(((BasedataProp) property).getBaseEntityId()))) {
				if (isRecordObjectTypeRef((BasedataProp) property)) {
					String refEntityId = "";
					if ((designField instanceof BasedataField)) {
						refEntityId = ((BasedataField) designField).getBaseEntityId();
					} else if ((designField instanceof AbstractBasedataField)) {
						refEntityId = ((AbstractBasedataField) designField).getBaseEntityId();
                    }

					ObjectTypeRef ref = buildObjectTypeRef(refEntityId, ((BasedataProp) property).getBaseEntityId(), tableGroup, property.getAlias());

					if ((property instanceof AssistantProp)) {
						ref.setAsstTypeId(((AssistantProp) property).getAsstTypeId());
					}
					list.add(ref);
				}
			}
        }
        return list;
    }

    /**
     * Every reference is owned by this metadata's id and by the name of the cached root type.
     */
    private ObjectTypeRef buildObjectTypeRef(String refEntityId, String refObjectType, String tableName, String fieldName) {
        ObjectTypeRef ref = new ObjectTypeRef();
        ref.setEntityId(getId());
		ref.setObjectTypeId(this.dt.getName());
        ref.setRefEntityId(refEntityId);
        ref.setRefObjectTypeId(refObjectType);
        ref.setTableName(tableName);
        ref.setFieldName(fieldName);
        return ref;
    }

    /**
     * For example, primary key alias fid, modify date alias fmodifytime and table t_bill give
     * "select fid from t_bill where fmodifytime > ?". It returns null if dt, either alias or the
     * table is blank.
     */
    private String buildSQLLoadIdByTime() {
		if (this.dt == null) {
			return null;
		}
		IDataEntityProperty pkProp = this.dt.getPrimaryKey();
		if ((pkProp == null) || (StringUtils.isBlank(pkProp.getAlias()))) {
			return null;
		}
		IDataEntityProperty modifyTimeProp = null;
		// Only the first modify-date property of the root type is used.
		for (IDataEntityProperty prop : this.dt.getProperties()) {
			if ((prop instanceof ModifyDateProp)) {
				modifyTimeProp = prop;
				break;
			}
		}
		if ((modifyTimeProp == null) || (StringUtils.isBlank(modifyTimeProp.getAlias()))) {
			return null;
		}
		String tableName = this.dt.getAlias();
		String tableGroup = "";
		if (StringUtils.isNotBlank(tableName)) {
			tableGroup = String.format("%s%s", tableName, StringUtils.isBlank(modifyTimeProp.getTableGroup()) ? ""
					: "_" + modifyTimeProp.getTableGroup());
		}

		if (StringUtils.isBlank(tableGroup)) {
			return null;
        }
		return "select " + pkProp.getAlias() + " from " + tableGroup + " where " + modifyTimeProp.getAlias() + " > ?";
    }

    /**
     * References are skipped when the property ignores reference checks, and for user properties
     * that are creator or modifier or are named auditor or disabler.
     */
    private boolean isRecordObjectTypeRef(BasedataProp property) {
		if (property.isIgnoreRefCheck()) {
			return false;
		}

		if ((property instanceof UserProp)) {
			if (((property instanceof CreaterProp)) || ((property instanceof ModifierProp))) {
				return false;
			}
			if ((StringUtils.equals("auditor", property.getName())) || (StringUtils.equals("disabler", property.getName()))) {
				return false;
            }
        }
        return true;
    }

    public EntityItem<?> getItemById(String id) {
        createIndex();
        return this.mapItems.get(id);
    }

    /**
     * Returns null both for an unknown id and for an element that is not a Field.
     */
    public Field<?> getFieldById(String fieldId) {
        createIndex();
        Object o = this.mapItems.get(fieldId);
        if ((o instanceof Field)) {
            return (Field<?>) o;
        }
        return null;
    }

    /**
     * Lookup by key. Of elements sharing a key, only the last indexed one is found.
     */
    public Field<?> getFieldByKey(String fieldKey) {
        createIndex();
        Object o = this.mapKeyItems.get(fieldKey);
        if ((o instanceof Field)) {
            return (Field<?>) o;
        }
        return null;
    }

    public EntryEntity getEntryById(String entryId) {
        createIndex();
        Object o = this.mapItems.get(entryId);
        if ((o instanceof EntryEntity)) {
            return (EntryEntity) o;
        }
        return null;
    }

    /**
     * Gathers, per referenced entity id, the set of properties the form reads from it, and then
     * turns each entry into a RefPropType. The id becomes an entity number, and the property names
     * are sorted and joined. For example, {"number","name"} becomes "name,number".
     */
    private List<RefPropType> getRefPropTypes() {
        Map<String, Set<String>> refObjectProps = new HashMap<>();
		this.rootEntity.addRefPropTypes(refObjectProps);
        Map<String, GroupField> groupRefs = new HashMap<>();
        String masterEntityId = null;
		for (EntityItem item : this.items) {
            if ((item instanceof GroupField)) {
                addRefBasedata(refObjectProps, groupRefs, item);
            } else if ((item instanceof IBasedataField)) {
				((IBasedataField) item).addRefBasedata(refObjectProps);
            } else if ((item instanceof IRefBillField)) {
				((IRefBillField) item).addRefBill(refObjectProps);
            }
			// A MasterIdField whose master id type is 2 marks its base entity as the master
			// reference. If there are several, the last one wins.
			if (!(item instanceof MasterIdField)) {
				continue;
			}
			MasterIdField masteridFld = (MasterIdField) item;
			if (masteridFld.getMasterIdType() != 2) {
				continue;
			}
			masterEntityId = masteridFld.getBaseEntityId();
        }
        Map<String, String> entityNumMap = getEntityNumberByIds(refObjectProps.keySet());

        List types = new ArrayList(4);
        for (Map.Entry<String, Set<String>> refObj : refObjectProps.entrySet()) {
            RefPropType type = new RefPropType();
            List<String> props = new ArrayList<>(refObj.getValue().size());
            props.addAll(refObj.getValue());
            Collections.sort(props);
            String entityNumber = entityNumMap.get(refObj.getKey());
            // Ids missing from the batch lookup are resolved one at a time.
            if (StringUtils.isBlank(entityNumber)) {
                entityNumber = MetadataDao.getEntityNumberById(refObj.getKey());
            }
            type.setId(entityNumber);
            type.setProps(StringUtils.join(props.toArray(new String[0]), ","));
			if (StringUtils.equals(refObj.getKey(), masterEntityId)) {
				type.setMaster(true);
            }
            types.add(type);
        }
        return types;
    }

    private Map<String, String> getEntityNumberByIds(Set<String> entityIds) {
        // Fewer than two ids skip the batch query, so a single id is resolved through MetadataDao
        // in getRefPropTypes.
        if ((entityIds == null) || (entityIds.size() < 2)) {
            return new HashMap(0);
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select Fid, FNumber from T_META_ENTITYDESIGN where ").appendIn("Fid", entityIds.toArray());
        ResultSetHandler action = new ResultSetHandler() {
            @Override
			public Object handle(ResultSet rs) throws Exception {
				Map map = new HashMap(16);
                while (rs.next()) {
                    String id = rs.getString(1);
                    String number = rs.getString(2);
					map.put(id, number);
                }
                return map;
            }
        };
        return (Map) DB.query(DBRoute.meta, sql, action);
    }

	/**
	 * The property set for a base entity is created on first sight. A GroupField with a group
	 * table is recorded only when it is the first field seen for that base entity.
	 */
	private void addRefBasedata(Map<String, Set<String>> refObjectProps, Map<String, GroupField> groupRefs, EntityItem<?> item) {
        BasedataField fld = (BasedataField) item;
        if (StringUtils.isNotBlank(fld.getBaseEntityId())) {
            Set refProps = refObjectProps.get(fld.getBaseEntityId());

			if (refProps == null) {
				refProps = new HashSet();
				refObjectProps.put(fld.getBaseEntityId(), refProps);

				if (((item instanceof GroupField)) && (StringUtils.isNotBlank(((GroupField) item).getGroupTableName()))) {
					groupRefs.put(fld.getBaseEntityId(), (GroupField) item);
				}
			}

			refProps.addAll(fld.getRuntimeRefProps());
        }
    }

	public void beginInit() {
		this._isInitialize = true;
	}

	/**
	 * Plugin ids are stamped before the flag is cleared, so the setters still skip propagation
	 * while this runs.
	 */
	public void endInit() {
		setPluginMetadataId();
		this._isInitialize = false;
	}

	/**
	 * Reads items directly instead of calling createIndex, which would throw on an empty list.
	 * Only plugins that have no metadata id are given this metadata's id.
	 */
	private void setPluginMetadataId() {
		if (getItems().isEmpty()) {
			return;
		}
		if (!(getItems().get(0) instanceof MainEntity)) {
			return;
		}
		List<Operation> ops = ((MainEntity)getItems().get(0)).getOperations();
		for (Operation op : ops) {
			for (Plugin plugin : op.getPlugins()) {
				if (plugin.getMetadataId() == null) {
					plugin.setMetadataId(getId());
				}
			}
		}
	}

	public boolean isInitialized() {
		return this._isInitialize;
	}

    /**
     * Remaps ids using idMap on every element and on every root operation.
     */
    public void resetItemId(Map<String, String> idMap) {
        for (EntityItem<?> ap : this.items) {
			ap.resetItemId(idMap);
		}

		for (Operation op : this.rootEntity.getOperations()) {
			op.resetItemId(idMap);
        }
    }

	public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignEntityMeta.class);
    }

	public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignEntityMetaL.class);
    }

	/**
	 * The design record gets this key, the template flag, the enabled flag and the current system
	 * time as its modify date. The cast requires the record to be a DesignEntityMeta.
	 */
	protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        designMeta.setNumber(getKey());
		designMeta.setTemplate(this.rootEntity.isTemplate());
        ((DesignEntityMeta) designMeta).setEnabled(enabled);
		ITimeService timeService = new TimeService();
        ((DesignEntityMeta) designMeta).setModifyDate(timeService.getCurrentSystemTime());
    }

	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        designMetaL.setNumber(getKey());
        // Uses the name in the given locale, which may be the root entity's name when none was set
        // here.
        designMetaL.setName(getName().getItem(localeId));
    }

	public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        // The key is applied through setKey, so it is dropped if initialization is still in
        // progress.
        setKey(designMeta.getNumber());
		this.rootEntity.setTemplate(designMeta.isTemplate());
    }

    /**
     * True as soon as any item is a field, an entry, or a query or report query entity.
     */
    public boolean hasField() {
		for (EntityItem item : this.items) {
            if ((item instanceof Field)) {
                return true;
            }
            if ((item instanceof EntryEntity)) {
                return true;
            }
            if ((item instanceof QueryEntity)) {
                return true;
            }
            if ((item instanceof ReportQueryEntity)) {
                return true;
            }
        }
        return false;
    }

	protected void fillTermRes() {
        }

	/**
	 * Wraps each map entry in its own single-entry map. It then writes localized values through
	 * LangWriter for every enabled language that has a non-blank number. A null or empty map does
	 * nothing.
	 */
	public void fillTermRes(Map<String, Map<String, Object>> map) {
		if ((map == null) || (map.isEmpty())) {
			return;
		}

		MetadataSerializer serializer = new MetadataSerializer(getModelType());

		List<Map<String, Map<String, Object>>> list = new ArrayList(map.size());
		for (Map.Entry item : map.entrySet()) {
			Map data = new HashMap(1);
			data.put(item.getKey(), item.getValue());
			list.add(data);
        }

		LangWriter writer = new LangWriter(serializer.getBinder(), this, list);

        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getEnabledLang();
        List<String> supportLanguages = new ArrayList(languages == null ? 0 : languages.size());
        if ((null != languages) && (!languages.isEmpty())) {
			for (EnabledLang lang : languages) {
                if (StringUtils.isNotBlank(lang.getNumber())) {
                    supportLanguages.add(lang.getNumber());
                }
            }
        }
        writer.setLocaleValue(supportLanguages, true);
    }
}

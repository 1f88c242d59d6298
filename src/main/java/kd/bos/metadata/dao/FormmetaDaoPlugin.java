/*
 * Persists a form's metadata, and what is derived from it, when the form is saved, published to
 * runtime or deleted. saveRuntimeMeta resolves the runtime form and its bound entity.
 * buildAndSaveRuntimeMeta then builds runtime versions, permission, publish-app and object-type
 * rows, the entity-info row and one detail row per entity table, and writes them inside a new
 * transaction. After that transaction it clears caches and creates or alters physical,
 * link-tracking, reference and data-control tables. Instance fields carry state between calls:
 * errors feeds getBuildErrors, and formMetaData, entireEntityMeta and hasExtMeta are left by a
 * save for builderSchemaAfterSave. When appGroup names a group other than defaultGroup, the
 * entity-info, runtime-metadata and object-type tables are used under names suffixed with that
 * group.
 */
package kd.bos.metadata.dao;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.PkSnapshotFactory;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.isv.MetaSignService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.impl.ElasticFieldSync;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.botp.EntityTableInfo;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.JsonSubEntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.LinkSetItem;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.NameVersionEntryEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.report.IReportEntity;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ExceptionUtils;
import kd.bos.xdb.mservice.ShardingMetadataService;

public class FormmetaDaoPlugin implements IMetadataDaoPlugIn {
	private static final Log LOGGER = LogFactory.getLog(FormmetaDaoPlugin.class);
	/**
	 * Compared ignoring case with ISV values: isKingdeeIsv treats it as the platform's own ISV,
	 * and hasExtMeta does not count it as third-party.
	 */
	private static final String KING_DEE = "kingdee";
	/**
	 * Property name of the design entity id on entity-info objects; saveEntityInfo uses it to find
	 * rows that belong to the same design entity.
	 */
	private static final String DENTITY_ID="dentityid";
	private static final String FDENTITY_ID=":FDENTITYID";
	private static final String DELETE_FROM="delete from ";
	private static final String SLECT_SQL="select fid from ";
	private static final String WHERE_SQL=" where fid = ?";
	private static final String BOS_METADATA = "bos-metadata";

    /**
     * JSON definition of the entity-info object type. Its table is T_META_MAINENTITYINFO, keyed by
     * id, which is set to the entity number. It holds the design entity id, main table, key field
     * name and type, number, name and main-org field keys, and boolean switches with their
     * defaults. A locale child table, T_META_MAINENTITYINFO_L, holds the multi-language name.
     */
    private static final String strMainEntityInfo = "{\"_Type_\":\"BillEntityType\",\"Alias\":\"T_META_MAINENTITYINFO\",\"DBRouteKey\":\"sys.meta\",\"DisplayName\":{\"zh_CN\":\"\u5b9e\u4f53\u4fe1\u606f\"},\"Properties\":[{\"_Type_\":\"VarcharProp\",\"Alias\":\"FId\",\"PrimaryKey\":true,\"Name\":\"id\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FDEntityId\",\"DisplayName\":{\"zh_CN\":\"\u5355\u636e\u8bbe\u8ba1\u65f6\u5b9e\u4f53Id\"},\"Name\":\"dentityid\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FTableName\",\"DisplayName\":{\"zh_CN\":\"\u4e3b\u8868\u683c\"},\"Name\":\"tablename\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FPKFieldName\",\"DisplayName\":{\"zh_CN\":\"\u4e3b\u952e\u5b57\u6bb5\u540d\"},\"Name\":\"pkfieldname\"},{\"_Type_\":\"IntegerProp\",\"Alias\":\"FPKFieldType\",\"DisplayName\":{\"zh_CN\":\"\u4e3b\u952e\u5b57\u6bb5\u7c7b\u578b\"},\"Name\":\"pkfieldtype\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FNumberFieldKey\",\"DisplayName\":{\"zh_CN\":\"\u7f16\u53f7\u5b57\u6bb5\u6807\u8bc6\"},\"Name\":\"numberfieldkey\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FNameFieldKey\",\"DisplayName\":{\"zh_CN\":\"\u540d\u79f0\u5b57\u6bb5\u6807\u8bc6\"},\"Name\":\"namefieldkey\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"FNameIsLocale\",\"DisplayName\":{\"zh_CN\":\"\u540d\u79f0\u662f\u5426\u591a\u8bed\u8a00\"},\"Name\":\"nameislocale\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FMainOrgFieldKey\",\"DisplayName\":{\"zh_CN\":\"\u4e3b\u7ec4\u7ec7\u5b57\u6bb5\u6807\u8bc6\"},\"Name\":\"mainorgfieldkey\"},{\"DefValue\":{\"zh_CN\":null},\"_Type_\":\"MuliLangTextProp\",\"DisplayName\":{\"zh_CN\":\"\u540d\u79f0\"},\"Name\":\"name\"},{\"_Type_\":\"DynamicLocaleProperty\",\"ItemType\":{\"_Type_\":\"DynamicObjectType\",\"Alias\":\"T_META_MAINENTITYINFO_L\",\"DBRouteKey\":\"\",\"Properties\":[{\"_Type_\":\"VarcharProp\",\"Alias\":\"FPkId\",\"PrimaryKey\":true,\"Name\":\"PkId\"},{\"_Type_\":\"VarcharProp\",\"Alias\":\"FLocaleId\",\"Name\":\"LocaleId\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FName\",\"Name\":\"name\"}],\"ExtendName\":\"Locale\",\"Name\":\"Locale\"},\"Name\":\"MultiLanguageText\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FMODELTYPE\",\"DisplayName\":{\"zh_CN\":\"\u9886\u57df\u6a21\u578b\u7c7b\u578b\"},\"Name\":\"modeltype\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FBIZAPPID\",\"DisplayName\":{\"zh_CN\":\"\u5e94\u7528Id\"},\"Name\":\"bizappid\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FAPPID\",\"DisplayName\":{\"zh_CN\":\"\u5e94\u7528number\"},\"Name\":\"appid\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fcodenumber\",\"DisplayName\":{\"zh_CN\":\"\u663e\u793a\u7f16\u7801\u89c4\u5219\u914d\u7f6e\"},\"Name\":\"codenumber\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fbilltype\",\"DisplayName\":{\"zh_CN\":\"\u542f\u7528\u5355\u636e\u7c7b\u578b\"},\"Name\":\"billtype\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fbotp\",\"DisplayName\":{\"zh_CN\":\"\u53c2\u4e0e\u5355\u636e\u8f6c\u6362\"},\"Name\":\"botp\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fvoucher\",\"DisplayName\":{\"zh_CN\":\"\u53c2\u4e0e\u51ed\u8bc1\u751f\u6210\"},\"Name\":\"voucher\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fistemplate\",\"DisplayName\":{\"zh_CN\":\"\u662f\u5426\u6a21\u677f\"},\"Name\":\"istemplate\"},{\"DefValue\":true,\"_Type_\":\"BooleanProp\",\"Alias\":\"fisqinganalysis\",\"DisplayName\":{\"zh_CN\":\"\u652f\u6301\u8f7b\u5206\u6790\"},\"Name\":\"isqinganalysis\"},{\"DefValue\":true,\"_Type_\":\"BooleanProp\",\"Alias\":\"fenableimport\",\"DisplayName\":{\"zh_CN\":\"\u5141\u8bb8\u5f15\u5165\u5f15\u51fa\"},\"Name\":\"enableimport\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"FNoSearchEnabled\",\"DisplayName\":{\"zh_CN\":\"\u652f\u6301\u6309\u7f16\u7801\u68c0\u7d22\"},\"Name\":\"nosearchenabled\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fisprint\",\"DisplayName\":{\"zh_CN\":\"\u652f\u6301\u6253\u5370\"},\"Name\":\"isprint\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fenablenameversion\",\"DisplayName\":{\"zh_CN\":\"\u652f\u6301\u540d\u79f0\u7248\u672c\u5316\"},\"Name\":\"enablenameversion\"}],\"ExtendName\":\"bos_entityinfo\",\"Name\":\"bos_entityinfo\"}";
	/**
	 * Parsed once per class; this shared type keeps the default table names, and
	 * getMainEntityInfoType derives the per-group copy from it.
	 */
	private static final DynamicObjectType mainEntityInfoType = (DynamicObjectType)EntityItemTypes.fromJsonString(strMainEntityInfo);

	/**
	 * Build errors gathered by saves on this instance; this class only appends to the list, so a
	 * level-2 error from one save also stops later saves through hasBuildError.
	 */
	private List<ErrorInfo> errors = new ArrayList<>();
	/**
	 * Entity metadata of the last save that got past the build-error check; builderSchemaAfterSave
	 * and builderSchema's log sync read it.
	 */
	private EntityMetadata entireEntityMeta;
	private MsMetadataDaoFacade facade = new MsMetadataDaoFacade();
	/**
	 * Form found by the last saveRuntimeMeta call, or set by setFormMetaData; isKingdeeIsv
	 * dereferences it, so it must be set before that runs.
	 */
	private FormMetadata formMetaData;
	/**
	 * Set after each save's transaction from hasExtMeta(formId); when true, builderSchemaAfterSave
	 * leaves the main tables alone.
	 */
	private boolean hasExtMeta = false;
	/**
	 * Suffix for table names; blank or defaultGroup means the plain tables.
	 */
	private String appGroup;
	/**
	 * Lazily built per-instance copy of mainEntityInfoType whose aliases carry the group suffix.
	 */
	private DynamicObjectType grayMainEntityInfoType;

	public FormmetaDaoPlugin() {
	}

	public String getAppGroup() {
		return appGroup;
	}

	@Override
	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Built on the first call only, so a setAppGroup made afterwards does not change the tables it
	 * points at. The locale child type carries its own alias, so it is renamed as well. For
	 * example, with group g1 the two tables become T_META_MAINENTITYINFO_g1 and
	 * T_META_MAINENTITYINFO_L_g1.
	 */
	private DynamicObjectType getMainEntityInfoType() {
		if (grayMainEntityInfoType == null) {
			grayMainEntityInfoType = (DynamicObjectType) getGrayDataEntityType(mainEntityInfoType);
			//重置多语言表的表别名
			IDataEntityType localeDet = ((DynamicLocaleProperty)grayMainEntityInfoType.getProperties().get("MultiLanguageText")).getDynamicCollectionItemPropertyType();
			localeDet.setAlias(this.getGrayTableName(localeDet.getAlias()));
		}

		return grayMainEntityInfoType;
	}

	/**
	 * Blanks the parent id of each top-level element. A form also covers its bill list layout
	 * after rebuilding that layout's index; an entity covers only its root entity's items.
	 */
	@Override
	public void clearRootChildenParentId(AbstractMetadata metadata) {
		if (metadata instanceof FormMetadata) {
			clearRootChildenParentId((FormMetadata)metadata);
		} else if (metadata instanceof EntityMetadata) {
			clearRootChildenParentId(((EntityMetadata)metadata).getRootEntity().getItems());
		}
	}

	private void clearRootChildenParentId(FormMetadata metadata) {
		metadata.createIndex();
		clearRootChildenParentId(metadata.getRootAp().getItems());
		if (metadata.getRootAp() instanceof BillFormAp) {
			BillFormAp billFormAp = (BillFormAp) metadata.getRootAp();
			if (billFormAp.getListMeta() != null) {
				billFormAp.getListMeta().createIndex();
				clearRootChildenParentId(billFormAp.getListMeta().getRootAp().getItems());
			}
		}
	}

	/**
	 * Only the given elements change; their own children keep their parent ids.
	 */
	private void clearRootChildenParentId(List<? extends AbstractElement> els) {
		for (AbstractElement el : els) {
			el.setParentId("");
		}
	}

	/**
	 * Only for apps that ModelCloudUtil reports as model-cloud: the design record, and for entity
	 * metadata also the root entity, are marked as templates. All other apps are left as they are.
	 */
	@Override
	public void setDesignMeta(AbstractMetadata abstractMetadata, DesignMeta designMeta) {
		if (ModelCloudUtil.isModalCloud(designMeta.getBizappId())) {
			designMeta.setTemplate(true);

			if (abstractMetadata instanceof EntityMetadata) {
				((EntityMetadata)abstractMetadata).getRootEntity().setTemplate(true);
			}
		}
	}

	/**
	 * Post-save step for design saves. Only the first FormMetadata in the array is used, and
	 * nothing happens if there is none. It refreshes the page-to-script rows. For a design layout
	 * whose id differs from its entity id and that names a source business object, it also
	 * rewrites its row in T_META_BIZOBJLAYOUTREL.
	 */
	@Override
	public void save(AbstractMetadata[] metadatas) {
		FormMetadata formMeta = null;
		for (AbstractMetadata metadata : metadatas) {
			if (metadata instanceof FormMetadata) {
				formMeta = (FormMetadata) metadata;
				break;
			}
		}

		if (formMeta == null) {
			return;
		}

		String inheritPath = formMeta.getInheritPath();
		// Script relations are refreshed unless the inherit path contains both of these segments.
		Boolean flag = Boolean.TRUE;
		if (inheritPath != null && inheritPath.contains("/Y1MTDFYI0H0") && inheritPath.contains("/Y1PEU0BGY8S")) {
			flag = Boolean.FALSE;
		}

		if (flag) {
			updateRelationOfPageAndScript(formMeta);
		}

		if (!formMeta.isRuntime() && !StringUtils.equals(formMeta.getId(), formMeta.getEntityId())
				&& StringUtils.isNotBlank(formMeta.getSrcBizObjId())) {
			// Delete-then-insert leaves one relation row per form id; any failure here is logged
			// and not rethrown.
			try {
				SqlBuilder delBuilder = new SqlBuilder();
				delBuilder.append("DELETE FROM T_META_BIZOBJLAYOUTREL WHERE ").appendIn("FFORMID",
						new String[] { formMeta.getId() });

				DB.execute(DBRoute.meta, delBuilder);

				String insertStr = "INSERT INTO T_META_BIZOBJLAYOUTREL (FID,FFORMID,FENTITYID,FCREATETIME) VALUES (?, ?, ?, ?) ";
				SqlParameter[] params = new SqlParameter[4];
				params[0] = new SqlParameter(":FID", Types.VARCHAR, DB.genGlobalLongId());
				params[1] = new SqlParameter(":FFORMID", Types.VARCHAR, formMeta.getId());
				params[2] = new SqlParameter(":FENTITYID", Types.VARCHAR, formMeta.getSrcBizObjId());
				params[3] = new SqlParameter(":FCREATETIME", Types.TIMESTAMP, new Date());
				DB.execute(DBRoute.meta, insertStr, params);
			} catch (Exception e) {
				LOGGER.error("save layout relation", e);
			}
		}
	}

	/**
	 * Non-draft variant, so build errors are recorded and can stop the save.
	 */
	@Override
	public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
		saveRuntimeMeta(false, metadatas);
	}

	/**
	 * Only errors whose level equals 2 stop a save; other levels stay in the list but are ignored
	 * here. Because errors accumulates, level-2 errors from earlier saves on this instance count
	 * too.
	 */
	private boolean hasBuildError() {
		for (ErrorInfo errorInfo : errors) {
			if (errorInfo.getLevel() == 2) {
				return true;
			}
		}

		return false;
	}

	protected void setFormMetaData(FormMetadata formMetaData) {
		this.formMetaData = formMetaData;
	}

	/**
	 * Resolves the runtime form and entity pair and hands it to buildAndSaveRuntimeMeta. Each
	 * metadata up to and including the first form gets the shared MetaBuildContext; entries after
	 * that form get none. A form bound to an entity that cannot be read fails with a
	 * KDBizException.
	 */
	@Override
	public void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
		FormMetadata formMeta = null;
		MetaBuildContext context = new MetaBuildContext();
		if (StringUtils.isNotBlank(appGroup)) {
			context.setRebuildAppGroup(appGroup);
		}

		for (AbstractMetadata metadata : metadatas) {
			metadata.setBuildContext(context);
			if (metadata instanceof FormMetadata) {
				formMeta = (FormMetadata) metadata;
				formMetaData = (FormMetadata) metadata;
				break;
			}
		}

		if (formMeta == null) {
			return;
		}

		beforeSaveRuntimemeta(formMeta);

		String formId = formMeta.getId();
		// For dev type 2 the runtime is built under the master id, and clearing the runtime flag
		// makes the next step read the master's runtime form.
		if ("2".equals(formMeta.getDevType())) {
			formId = formMeta.getMasterId();
			formMeta.setRuntime(false);
		}

		// A design-time form is replaced by the runtime form read for formId; in a gray group,
		// readRuntimeMeta falls back to the ungrouped tables when nothing is found.
		if (!formMeta.isRuntime()) {
			formMeta = (FormMetadata) readRuntimeMeta(formId, MetaCategory.Form);
		}
		EntityMetadata entityMeta = formMeta.getEntityMetadata();
		if (StringUtils.isNotBlank(formMeta.getEntityId())) {
			// The attached entity is reused only when its id matches the form's entity id;
			// otherwise the runtime entity is read by that id.
			if (entityMeta == null || !formMeta.getEntityId().equals(entityMeta.getId())) {
				entityMeta = (EntityMetadata) readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
			}

			if (entityMeta == null) {
				// 表单绑定的实体已被删除，直接提示
				throw new KDBizException(
						ResManager.loadKDString("表单绑定的实体不存在，可能已被删除.", "FormmetaDaoPlugin_0", BOS_METADATA));
			}

			// The old number is the entity-info FID stored for this design entity id. It lets a
			// renamed entity find and replace the rows written under its previous number.
			String oldKey = readOldMainEntityNumber(entityMeta);
			if (StringUtils.isBlank(oldKey)) {
				oldKey = entityMeta.getKey();
			}
			entityMeta.setOldKey(oldKey);
			formMeta.bindEntityMetadata(entityMeta);
			entityMeta.setBuildContext(context);
		}

		buildAndSaveRuntimeMeta(isDraft, formMeta, formId, entityMeta);
	}

	protected void beforeSaveRuntimemeta(FormMetadata formMeta) {
		facade.beforeSaveRuntimeMeta(this, formMeta);
	}

	protected void afterSaveRuntimemeta(FormMetadata formMeta) {
		facade.afterSaveRuntimeMeta(this, formMeta);
	}

	/**
	 * Builds everything first and returns quietly on a level-2 build error, before any database
	 * write. A requiresNew transaction then writes the runtime form and entity rows, the
	 * permission and publish-app rows, object-type refs, entity info and the ISV sign. Any failure
	 * rolls it back and is rethrown as a KDException, unless it already is a KDException or
	 * OrmException. Cache clearing and table DDL run only after that block. Entity-level work
	 * happens only when the entity's id equals the form's id.
	 */
	protected void buildAndSaveRuntimeMeta(boolean isDraft, FormMetadata formMeta, String formId,
			EntityMetadata entityMeta) {
		facade.beforeBeforeTransaction(this, formMeta, entityMeta);
		String errSql = "";

		// 构造版本号
		MetaVersionManager verManager = new MetaVersionManager();
		verManager.setAppGroup(appGroup);
		String runtimeVersion = verManager.buildRuntimeVersion(formId);
		// No version from the manager falls back to the runtime version plus a timestamp on the
		// 24-hour clock.
		if (runtimeVersion == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
			runtimeVersion = BOSRuntime.getVersion() + sdf.format(new Date());
		}
		// 构造运行时表单元数据
		List<RuntimeFormMeta> formRuntimeMetas = formMeta.buildRuntimeMetadata(runtimeVersion);
		// Draft saves still build but record no errors, so only errors left by earlier saves can
		// stop them.
		if (!isDraft) {
			errors.addAll(formMeta.getBuildErrors());
		}

		// 构造运行时实体元数据
		List<RuntimeEntityMeta> entityRuntimeMetas = null;
		List<PermissionMeta> permmetas = null;
		List<PublishAppMeta> publishAppMetas = null;
		List<ObjectTypeRef> refObjectTypes = null;
		// Only a form whose id equals its entity id owns the entity's runtime data; a layout bound
		// to another entity writes form rows alone.
		if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
			entityRuntimeMetas = entityMeta.buildRuntimeMetadata(runtimeVersion);
			if (!isDraft) {
				errors.addAll(entityMeta.getBuildErrors());
			}
		}

		if (hasBuildError()) {
			return;
		}

		// 构造权限项信息
		if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
			permmetas = entityMeta.buildPermissionMetas();
			refObjectTypes = entityMeta.buildObjectTypeRefs();

			publishAppMetas = entityMeta.buildPublishAppMetas();
		}

		beforeTransaction(formMeta, entityMeta);
		// ids and log_s only feed the exception message: permission ids before and after the save,
		// and entity-info diagnostics.
		StringBuilder ids = new StringBuilder("PermissionMeta.ids:");
		StringBuilder log_s = new StringBuilder();
		try (TXHandle txh = TX.requiresNew()) {
			try {
				beginTransaction(formMeta, entityMeta);
				// 保存运行时表单元数据到数据库
				saveRuntimeMetaToDB(formMeta, formRuntimeMetas.toArray(), RuntimeFormMeta.class);
				// 保存运行时实体元数据到数据库
				if (entityRuntimeMetas != null) {
					saveRuntimeMetaToDB(entityMeta, entityRuntimeMetas.toArray(), RuntimeEntityMeta.class);

					// 保存权限项信息
					try (TXHandle txp = TX.requiresNew()) {
						// Permission and publish-app rows are written in their own requiresNew
						// transaction. A failure rolls it back and propagates to the outer catch,
						// which then rolls back txh as well.
						try {
							IDataEntityType permMetaType = OrmUtils.getDataEntityType(PermissionMeta.class);
							// Existing permission rows for this design entity id are deleted
							// before the new set is saved, so permissions no longer built
							// disappear.
							deletePermFunction(permMetaType, entityMeta.getId());
							if (permmetas != null) {
								ids.append("before save:");
								for (PermissionMeta pm : permmetas) {
									ids.append(pm.getId()).append(",");
								}
							}
							if (permmetas != null) {
								BusinessDataWriter.save(permMetaType, permmetas.toArray());
							}

							IDataEntityType publishAppMetaType = OrmUtils.getDataEntityType(PublishAppMeta.class);
							// Publish-app rows are selected by the root entity's number, not by
							// the design id.
							deletePublishApp(publishAppMetaType, entityMeta.getRootEntity().getKey());
							if (publishAppMetas != null) {
								BusinessDataWriter.save(publishAppMetaType, publishAppMetas.toArray());
							}
						} catch (Throwable e) {
							txp.markRollback();
							throw e;
						}
					}

					// 保存单据的对象类型引用到数据库
					IDataEntityType refObjectType = getGrayDataEntityType(OrmUtils.getDataEntityType(ObjectTypeRef.class));
					//按原实体编号删除
					deleteRefObjectType(refObjectType, entityMeta.getOldKey());
					// Rows under the previous number were deleted just above, so after a rename no
					// object-type refs remain under the old number.
					if (refObjectTypes != null) {
						BusinessDataWriter.save(refObjectType, refObjectTypes.toArray());
					}
				}

				// 通过实体元数据构造对应的EntityInfo
				if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
					// buildEntityInfos returns null for roots that are not bill, report or main
					// entities, and for bos_entityinfo itself; then neither entity info nor detail
					// rows are saved.
					DynamicObject entityInfoObj = buildEntityInfos(entityMeta, log_s);
					List<EntityTableInfo> detailEntityInfos = buildDetailEntityInfos(entityMeta);
					// 保存单据信息
					if (entityInfoObj != null) {
						saveEntityInfo(entityInfoObj, detailEntityInfos, log_s);
					}
				}
				// 写入签名信息
				String isvSign = formMeta.getIsvSign();
				// The ISV sign is stored by form number inside the same transaction, so it rolls
				// back with the metadata.
				String formNumber = formMeta.getKey();
				MetaSignService metaSignSvr = new MetaSignService();
				metaSignSvr.setAppGroup(appGroup);
				metaSignSvr.insertSign(formNumber, isvSign);

				facade.beforeEndTransaction(this, formMeta, entityMeta);
				endTransaction(formMeta, entityMeta);
			} catch (Throwable e) {
				// Platform and ORM exceptions pass through unchanged. Anything else is wrapped
				// with the collected diagnostics, and its permission ids appear only when
				// permmetas was built.
				txh.markRollback();
				if (e instanceof KDException) {
					throw (KDException) e;
				}
				if (e instanceof OrmException) {
					throw (OrmException) e;
				}
				if (permmetas != null) {
					ids.append("  ----   after save:");
					for (PermissionMeta pm : permmetas) {
						ids.append(pm.getId()).append(",");
					}
					// A blank message on an Exception falls back to its stack trace text; an
					// Error's message is appended as it is.
					if (StringUtils.isBlank(e.getMessage()) && e instanceof Exception) {
						String msg = ExceptionUtils.getExceptionStackTraceMessage((Exception) e);
						ids.append(msg);
					} else {
						ids.append(e.getMessage());
					}
				}
				ids.append(log_s.toString());
				throw new KDException(e, BosErrorCode.sQL,
						String.format("Error:%s. sql:%s", ids.toString(), errSql));
			}
		}
		// Everything from here on runs after the transaction block has ended, so a failure below
		// does not undo the saved metadata rows.
		afterTransaction(formMeta, entityMeta);
		// 记录是否存在第三方扩展元数据
		hasExtMeta = hasExtMeta(formMeta.getId());
		// 清理缓存
		clearCache(formMeta);
		if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
			clearCache(entityMeta);
		}
		// Clears the whole data caches of the form design, entity design and entity-info tables.
		clearBizObjectCache(formMeta.getKey());

		if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
			// Link-tracking tables, their indexes and the base-data reference table are created
			// under notSupported, outside any transaction.
			try (TXHandle txh1 = TX.notSupported()) {
				try {
					buildLinkSetSchema(entityMeta);
					buildRefTable(entityMeta);
				} catch (Throwable e1) {
					txh1.markRollback();
					throw e1;
				}
			}
		}
		// Kept for builderSchemaAfterSave and for builderSchema's ElasticFieldSync call, which
		// reads this field rather than its argument.
		this.entireEntityMeta = entityMeta;
		//修改表
		if (this.formMetaData != null && this.formMetaData.getId().equals(this.formMetaData.getEntityId())) {
			// Table changes apply only when the form owns its entity. For the platform ISV, only
			// entities with an item whose isExt is true get their ext tables altered here, and
			// main tables wait for builderSchemaAfterSave. Any other ISV has its main tables
			// altered now.
			if (isKingdeeIsv()) {
				boolean existExt = false;
				for (EntityItem<?> item : this.entireEntityMeta.getItems()) {
					if (item.isExt()) {
						existExt = true;
						break;
					}
				}
				if (existExt) {
					//修改扩展表结构
					builderSchema(this.entireEntityMeta, true);
				}
			}
			else if (!isKingdeeIsv()){
				//修改主基表结构
				builderSchema(this.entireEntityMeta, false);
			}
		}
		//创建名称版本表
		createNameVersionTable(this.entireEntityMeta);
		//生成Json子分录字段
		createJsonSubEntryText(this.entireEntityMeta);
		//更新基础资料相关的数据管控表
		try (TXHandle txh1 = TX.notSupported()) {
			// Data-control tables are rebuilt outside a transaction; buildBDCtrlTable logs its own
			// exceptions, so a failure there does not stop the XDB sync below.
			try {
				buildBDCtrlTable(this.entireEntityMeta);
			} catch (Throwable e1) {
				txh1.markRollback();
				throw e1;
			}
		}
		//同步单据的XDB配置
		ShardingMetadataService svr = ShardingMetadataService.getInstance();
		// Reached at the end of every save that gets past the build-error check, whether or not it
		// has an entity.
		svr.syncEntityXDBConfig(formMeta.getKey());
	}

	/**
	 * True when the form's ISV is null, blank, kdxk or KING_DEE, ignoring case; formMetaData must
	 * be set before the call.
	 */
	private boolean isKingdeeIsv() {
		return "kdxk".equalsIgnoreCase(this.formMetaData.getIsv())
				|| KING_DEE.equalsIgnoreCase(this.formMetaData.getIsv()) || this.formMetaData.getIsv() == null
				|| "".equalsIgnoreCase(this.formMetaData.getIsv().trim());
	}

	/**
	 * Replaces the runtime rows of this metadata in the group-aware table. Rows sharing number,
	 * key and type with its current rows are deleted, then the new rows are saved.
	 */
	protected void saveRuntimeMetaToDB(AbstractMetadata metadata, Object[] runtimeMetas, Class<?> claz) {
		IDataEntityType runtimeMetaType = getGrayDataEntityType(OrmUtils.getDataEntityType(claz));

		// 删除存在的运行时元数据
		deleteRuntimeMeta(runtimeMetaType, metadata.getId());

		BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
	}

	/**
	 * Clears srcBizObjId on every form read. For a design layout whose id differs from its entity
	 * id, it then fills the field from T_META_BIZOBJLAYOUTREL. With several rows, the last one
	 * read wins; a query failure is only logged and leaves the field empty.
	 */
	@Override
	public void afterReadMeta(AbstractMetadata meta) {
		IMetadataDaoPlugIn.super.afterReadMeta(meta);
		if (meta instanceof FormMetadata) {
			((FormMetadata) meta).setSrcBizObjId("");
			if (!meta.isRuntime() && !StringUtils.equals(meta.getId(), ((FormMetadata) meta).getEntityId())) {
				try {
					SqlBuilder builder = new SqlBuilder();
					builder.append("select fentityId from T_META_BIZOBJLAYOUTREL where ").appendIn("fformid",
							new String[] { meta.getId() });
					DB.query(DBRoute.meta, builder, rs -> {
						while (rs.next()) {
							((FormMetadata) meta).setSrcBizObjId(rs.getString("fentityId"));
						}
						return null;
					});
				} catch (Exception e) {
					LOGGER.error("read layout relation", e);
				}
			}
		}
	}

	/**
	 * Only base-data roots get tables, made by CreateBDUseRegTable, CreateBDExcTable,
	 * CreateBDUseRangeTable and CreateBDBitMapTable in that order. After that, base-data control
	 * caches whose keys start with the entity number are cleared. Any exception is logged and the
	 * save goes on.
	 */
	private void buildBDCtrlTable(EntityMetadata entityMeta) {
		if(entityMeta == null || !(entityMeta.getRootEntity() instanceof BaseEntity)) {
			return;
		}
		try {
			//基础资料使用登记表
			CreateBDUseRegTable createBDUseRegTable = new CreateBDUseRegTable();
			createBDUseRegTable.create(entityMeta);
			
			//排除的基础资料
			CreateBDExcTable createBDExcTable = new CreateBDExcTable();
			createBDExcTable.create(entityMeta);

			//基础资料适用表
			CreateBDUseRangeTable createBDUseRangeTable = new CreateBDUseRangeTable();
			createBDUseRangeTable.create(entityMeta);
			
			//基础资料位图表
			CreateBDBitMapTable createBDBitMapTable = new CreateBDBitMapTable();
			createBDBitMapTable.create(entityMeta);

			//更新基础资料控制缓存
			String entityID = entityMeta.getKey();
			String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
			BaseDataCtrlCacheMrg.clearCacheWithPrefix(type, entityID);
			BaseDataCtrlCache.clearWithPrefixBaseDataUseRange(entityID);
			
		}catch (Exception e) {
			LOGGER.error("基础资料重建元数据发生异常",e);
		}
	}

	/**
	 * Rebuilds t_meta_scriptrelpage for this page. It collects type-1 plugins from the form and,
	 * for a bill, from its list, mobile list and mobile layouts. It then deletes the page's rows
	 * and inserts one row per distinct fpk, with enable set to 1 or 0. The page
	 * bos_devp_pagerelscript is skipped entirely, and a page with no type-1 plugins ends with no
	 * rows.
	 */
	private void updateRelationOfPageAndScript(FormMetadata formMetadata) {

		FormAp formAp = (FormAp) formMetadata.getRootAp();
		if(StringUtils.equals("bos_devp_pagerelscript", formAp.getKey())) {
			return;
		}

		// 当前的插件数据
		Map<String, Plugin> ksIds = new HashMap<>();
		addKSRefId(ksIds, formAp.getPlugins());

		if (formAp instanceof BillFormAp) {
			BillFormAp bfAp = (BillFormAp)formAp;
			FormMetadata meta = bfAp.getListMeta();
			if(meta != null) {
				List<Plugin> plugins = meta.getRootAp().getPlugins();
				addKSRefId(ksIds, plugins);
			}

			meta = bfAp.getMobListMeta();
			if(meta != null) {
				List<Plugin> plugins = meta.getRootAp().getPlugins();
				addKSRefId(ksIds, plugins);
			}

			meta = bfAp.getMobMeta();
			if(meta != null) {
				List<Plugin> plugins = meta.getRootAp().getPlugins();
				addKSRefId(ksIds, plugins);
			}
		}

		// 先清空数据库
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter("FPAGEID", Types.VARCHAR, formMetadata.getId());
		String delSql = "delete from t_meta_scriptrelpage where fpageid = ?";
		DB.execute(DBRoute.meta, delSql, params);

		if (ksIds.size() == 0) {
			return;
		}

		// 为这个页面建立对应的脚本关系
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(
				DeployScriptBinder.class.getResource("/SystemEntity/ScriptRelPageEntity.xml"));
		DynamicObject[] newObject = new DynamicObject[ksIds.size()];
		int i = 0;
		for (Map.Entry<String, Plugin> entry : ksIds.entrySet()) {
			DynamicObject obj = new DynamicObject(mainEntityType);
			obj.set("id", DB.genGlobalLongId());
			obj.set("pageid", formMetadata.getId());
			obj.set("scriptid", entry.getKey());
			obj.set("enable", (entry.getValue().isEnabled() ? "1" : "0"));
			newObject[i] = obj;
			i++;
		}
		BusinessDataWriter.save(mainEntityType, newObject);
	}

	/**
	 * True if any type-2 design row under this master has a non-blank ISV other than KING_DEE,
	 * ignoring case; no rows gives false.
	 */
	private boolean hasExtMeta(String formId) {
		String sql = "SELECT Fisv from t_meta_formdesign WHERE FType='2' and fmasterid = ? ";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":fmasterid", Types.VARCHAR, formId);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				boolean result = false;
				while (rs.next()) {
					String isv = rs.getString("Fisv");
					// 厂商不为空且不是kingdee，就说明是第三方的。
					if (StringUtils.isNotBlank(isv) && !KING_DEE.equalsIgnoreCase(isv)) {
						result = true;
					}
				}
				return result;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * Empty hooks for subclasses. beforeTransaction and afterTransaction run outside the
	 * transaction and beginTransaction and endTransaction inside it, so only work done in the
	 * latter two rolls back with it.
	 */
	protected void beforeTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
		;
	}

	protected void beginTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
		;
	}

	protected void endTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
		;
	}

	protected void afterTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	/**
	 * Second-phase main-table alter for the platform ISV, deferred by buildAndSaveRuntimeMeta. It
	 * relies on formMetaData, entireEntityMeta and hasExtMeta as the last save on this instance
	 * left them. It does nothing when a third-party ISV design row exists for the form.
	 */
	@Override
	public void builderSchemaAfterSave() {
		if (this.formMetaData != null && this.formMetaData.getId().equals(this.formMetaData.getEntityId())  && isKingdeeIsv() && !this.hasExtMeta) {
			//修改主基表结构
			builderSchema(this.entireEntityMeta, false);
		}
	}

	/**
	 * Returns ExtMetadataNode entries for type-2 design rows whose master is already in the tree,
	 * in inherit-path order. Rows already in the tree or already excluded are skipped. A row whose
	 * parent is excluded, or whose FENABLED is 0, is added to withoutIds; the caller's set
	 * therefore grows, and that row's children read later are excluded too.
	 */
	@Override
	public List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree,
			Set<String> withoutIds) {
		Set<String> inTreeIds = new HashSet<>();
		inTreeIds.addAll(tree.getNodeIds());
		StringUtils.join(tree.getNodeIds().toArray(), "','");
		String tableName = designerMetaType.getAlias();

		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("SELECT FID, FMasterId, FParentId, FData, FENABLED, FVERSION from ").append(tableName)
				.append(" WHERE ").appendIn("FMasterId", tree.getNodeIds().toArray())
				.append(" and FType = '2' order by FInheritPath,fsubsysid");

		ResultSetHandler<List<ExtMetadataNode>> action = new ResultSetHandler<List<ExtMetadataNode>>() {
			@Override
			public List<ExtMetadataNode> handle(ResultSet rs) throws Exception {
				List<ExtMetadataNode> list = new ArrayList<>();
				while (rs.next()) {
					String id = rs.getString("FId");
					String masterId = rs.getString("FMasterId");
					String parentId = rs.getString("FParentID");
					String enabled = rs.getString("FENABLED");
					String version = rs.getString("FVERSION");
					if (withoutIds.contains(id) || inTreeIds.contains(id)) {
						continue;
					}
					if (withoutIds.contains(parentId)) {
						withoutIds.add(id);
						continue;
					}
					if ("0".equals(enabled)) {
						withoutIds.add(id);
						continue;
					}
					// Recording accepted ids makes a second row with the same id be skipped.
					inTreeIds.add(id);
					ExtMetadataNode node = new ExtMetadataNode(masterId, id, parentId, rs.getString("FDATA"));
					node.setVersion(version);
					list.add(node);
				}
				return list;
			}
		};
		// Queried on the designer type's own route, unlike most queries here, which use
		// DBRoute.meta.
		return DB.query(getDbRoute(designerMetaType), sqlBuilder, action);
	}

	/**
	 * A blank route key selects the metadata database.
	 */
	private DBRoute getDbRoute(IDataEntityType metaType) {
		String dbRouteKey = metaType.getDBRouteKey();
		return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
	}

	/**
	 * Only plugins of type 1 are collected, keyed by fpk; a later plugin with the same fpk
	 * replaces the earlier entry.
	 */
	public void addKSRefId(Map<String, Plugin> ksIds, List<Plugin> list) {
		for (int i = 0; i < list.size(); i++) {
			Plugin plugin = list.get(i);
			if (1 == plugin.getType()) {
				ksIds.put(plugin.getFpk(), plugin);
			}
		}
	}

	/**
	 * Creates or alters the tables of every entity in bill metadata: ext tables when
	 * builderExtSchema is true, main tables otherwise. A null or non-bill root returns false. If
	 * any table changed and the form's model type is LogBillFormModel, ElasticFieldSync is updated
	 * from entireEntityMeta, so that field must be set before the call.
	 */
	private Boolean builderSchema(EntityMetadata entityMetadata, boolean builderExtSchema) {
		if (entityMetadata == null) {
			return false;
		}

		if (!(entityMetadata.getRootEntity() instanceof BillEntity)) {
			return false;
		}

		boolean ret = false;
		AlterTableUtil util = new AlterTableUtil();
		List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
		// Sharding is decided once and applied to all entities of this metadata.
		boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
		for (Entity<?, ?> entity : entityList) {
			boolean createResult = false;
			if (builderExtSchema) {
				createResult = util.createExtTable(entityMetadata, entity, useSharding, null);
			}
			else {
				createResult = util.createTable(entityMetadata, entity, useSharding, null);
			}
			if (createResult) {
				ret = true;
			}
		}

		// update elastic field
		if (ret) {
			// update elastic field by logorm
			if (this.formMetaData != null && this.entireEntityMeta != null
					&& "LogBillFormModel".equals(this.formMetaData.getModelType())) {
				ElasticFieldSync.update(this.formMetaData.getKey(),
						new LogORMEntityMetaContextBuilder(this.entireEntityMeta).build());
			}
		}

		return ret;
	}

	/**
	 * 创建名称版本表
	 * 
	 * @param entityMetadata
	 *            实体元数据
	 */
	private void createNameVersionTable(EntityMetadata entityMetadata) {
		if (entityMetadata == null) {
			return;
		}

		if (!(entityMetadata.getRootEntity() instanceof BaseEntity)) {
			return;
		}
		BaseEntity baseEntity = (BaseEntity) (entityMetadata.getRootEntity());
		if (!baseEntity.isEnableNameVersion()) {
			return;
		}
		// createNameVersionEntryEntity may return null, in which case no table is created.
		NameVersionEntryEntity entryEntity = baseEntity.createNameVersionEntryEntity();
		if (null == entryEntity) {
			return;
		}
		AlterTableUtil util = new AlterTableUtil();
		boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
		util.createTable(entityMetadata, entryEntity, useSharding);
	}
	
	private void createJsonSubEntryText(EntityMetadata entityMetadata) {
		if (entityMetadata == null) {
			return;
		}
		// Each JsonSubEntryEntity adds its generated sub-entry fields to the metadata; other
		// entities are left alone.
		for (Entity<?, ?> entity: entityMetadata.getEntitys()) {
			if (entity instanceof  JsonSubEntryEntity) {
				((JsonSubEntryEntity)entity).genAddSubEntryField(entityMetadata);
			}
		}
	}

	/**
	 * 创建单据关联追踪表及其索引
	 * 
	 * @param entityMetadata
	 *            实体元数据
	 * @return
	 */
	private Boolean buildLinkSetSchema(EntityMetadata entityMetadata) {
		if (entityMetadata == null || !(entityMetadata.getRootEntity() instanceof BillEntity)) {
			return false;
		}

		boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
		BillEntity billEntity = (BillEntity) entityMetadata.getRootEntity();
		if (billEntity.getLinkSet() != null) {
			AlterTableUtil util = new AlterTableUtil();
			EntityMetadata trackMeta = billEntity.getLinkSet().createTrackerMetadata();
			if (trackMeta != null) {
				// Tracker tables are put on the bill root's route, and each is created with the
				// bill's table name passed in.
				trackMeta.getRootEntity().setdbRoute(entityMetadata.getRootEntity().getdbRoute());
				DBRoute dbRoute = new DBRoute(entityMetadata.getRootEntity().getdbRoute());
				String tcTableName = trackMeta.getRootEntity().getTableName().toUpperCase();
				for (Entity<?, ?> entity : trackMeta.getEntitys()) {
					util.createTable(trackMeta, entity, useSharding, billEntity.getTableName());
				}
				// 建立索引
				if (StringUtils.isNotBlank(tcTableName)) {
					// 新建创建索引语句
					// IDX_单据追踪表名称(忽略T_)_TBILL
					String tbillidIndexName = "IDX_"
							+ (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName)
							+ "_TBILL";
					// Names drop a leading T_: for tracker table T_XX_TC the indexes are
					// IDX_XX_TC_TBILL on FTBillId and IDX_XX_TC_TID on FTId.
					String sqlTBillIdIndex = String.format(
							" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
							tbillidIndexName, tbillidIndexName, tcTableName, "FTBillId");

					String tidIndexName = "IDX_"
							+ (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName)
							+ "_TID";

					String sqlTEntryIdIndex = String.format(
							" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
							tidIndexName, tidIndexName, tcTableName, "FTId");
					// Checked once without the lock and again under it, so only the node holding
					// the lock creates indexes. A node that fails tryLock waits in lock() until
					// the holder is done, then leaves without creating anything.
					if (!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName)
							|| !DB.exitsIndex(dbRoute, tcTableName, tidIndexName)) {
						DLock lock = DLock.create("bos/formmetadaoplugin/" + tcTableName);
						lock.fastMode();
						try {
							if (lock.tryLock()) {
								if (!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName)) {
									DB.execute(dbRoute, sqlTBillIdIndex);
								}
								if (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName)) {
									DB.execute(dbRoute, sqlTEntryIdIndex);
								}
							} else {
								lock.lock();
							}
						} catch (Exception e) {
						} finally {
							lock.unlock();
							lock.close();
						}
					}
				}
			}

			// Each link-set item may add a link entry table; items that produce none are skipped.
			for (LinkSetItem linkSetItem : billEntity.getLinkSet().getItems()) {
				LinkEntryEntity linkEntryEntity = linkSetItem.createLinkEntryEntity(entityMetadata);
				if (linkEntryEntity != null) {
					util.createTable(entityMetadata, linkEntryEntity, useSharding, null);
				}
			}
		}
		// True whenever the root is a bill, with or without a link set.
		return true;
	}

	/**
	 * Only for base-data roots: it describes the base table (route, number, table name, key field
	 * name and type) and has BaseDataCheckRefrence create the reference table on that route.
	 */
	private boolean buildRefTable(EntityMetadata entityMetadata) {
		if (entityMetadata == null || !(entityMetadata.getRootEntity() instanceof BaseEntity)) {
			return false;
		}

		BaseEntity rootEntity = (BaseEntity) entityMetadata.getRootEntity();
		BaseDataRefenceKey refKey = new BaseDataRefenceKey();
		refKey.setBaseDBRouteKey(entityMetadata.getDBRouteKey());
		refKey.setBaseEntityKey(rootEntity.getKey());
		refKey.setBaseTableName(rootEntity.getTableName());
		refKey.setBasePKFieldName(rootEntity.getPkFieldName());
		refKey.setBasePKFieldType(rootEntity.getPkType());
		BaseDataCheckRefrence chkRef = new BaseDataCheckRefrence();

		chkRef.createRefTable(new DBRoute(entityMetadata.getDBRouteKey()), refKey);
		return true;
	}

	/**
	 * Produces the entity-info object to save. If a row exists under the old number and the number
	 * is unchanged, ignoring case, that row is reused. After a rename, or when no row exists, a
	 * new object keyed by the current number is built. For example, bd_a renamed to bd_b yields a
	 * new bd_b object, and saveEntityInfo then deletes bd_a through the shared design id.
	 */
	private DynamicObject buildEntityInfos(EntityMetadata entityMetadata, StringBuilder log_s) {
		// 构造对象
		if (!(entityMetadata.getRootEntity() instanceof BillEntity) 
				&& !(entityMetadata.getRootEntity() instanceof IReportEntity)
				&& !(entityMetadata.getRootEntity() instanceof MainEntity)) {
			return null;
		}
		if (entityMetadata.getKey().equalsIgnoreCase("bos_entityinfo")) {//实体
			return null;
		}

		DynamicObject entityInfoObj = null;
		String oldKey = StringUtils.isBlank(entityMetadata.getOldKey()) ? entityMetadata.getKey()
				: entityMetadata.getOldKey();
		log_s.append("entityMetadata.getOldKey():").append(entityMetadata.getOldKey()).append(System.lineSeparator());
		log_s.append("entityMetadata.getKey():").append(entityMetadata.getKey()).append(System.lineSeparator());
		DynamicObjectType dt = getMainEntityInfoType();
		if (StringUtils.isNotBlank(oldKey)) {
			DynamicObject[] objs = BusinessDataReader.load(new Object[] { oldKey }, dt, false);
			log_s.append("objs is null:").append((objs.length == 0)).append(System.lineSeparator());
			if (objs != null && objs.length > 0) {
				if (StringUtils.equalsIgnoreCase(entityMetadata.getKey(), oldKey)) {
					entityInfoObj = objs[0];
				} else {
					entityInfoObj = new DynamicObject(dt);
					entityInfoObj.set("id", entityMetadata.getKey());
				}
			}
		}

		if (entityInfoObj == null) {
			entityInfoObj = new DynamicObject(dt);
			entityInfoObj.set("id", entityMetadata.getKey());
		}
		
		if (entityMetadata.getRootEntity() instanceof BillEntity) {
			buildMainEntityInfo(entityMetadata, entityInfoObj);
		}else {
			buildOtherMainEntityInfo(entityMetadata, entityInfoObj);
		}
		return entityInfoObj;
	}
	
	/**
	 * Fills fields for report and other main roots. The key field name is set to null, and
	 * enableimport only for QueryEntity roots. New name entries are merged into the loaded locale
	 * string, so languages absent from the new name keep their old text.
	 */
	private void buildOtherMainEntityInfo(EntityMetadata entityMetadata, DynamicObject entityInfoObj) {
		MainEntity rootEntity = entityMetadata.getRootEntity();
		ILocaleString name = entityInfoObj.getLocaleString("name");
		for (Map.Entry<String, String> entry : rootEntity.getName().entrySet()) {
			name.setItem(entry.getKey(), entry.getValue());
		}
		entityInfoObj.set("name", name);
		entityInfoObj.set("modeltype", entityMetadata.getModelType());
		entityInfoObj.set("bizappid", entityMetadata.getBizappId());
		entityInfoObj.set("appid", entityMetadata.getOriginAppNumber());
		
		entityInfoObj.set("dentityid", entityMetadata.getId());
		entityInfoObj.set("tablename", rootEntity.getTableName());
		entityInfoObj.set("pkfieldname", null);
		entityInfoObj.set("pkfieldtype", rootEntity.getPkType());

		Field<?> orgField = entityMetadata.getFieldById(rootEntity.getMainOrg());
		if (orgField != null) {
			entityInfoObj.set("mainorgfieldkey", orgField.getKey());
		}
		if (rootEntity instanceof QueryEntity) {
			entityInfoObj.set("enableimport", rootEntity.getBusinessControl().isEnableImport());
		}
	}

	/**
	 * For bill roots, table and key field names are stored in lower case and business-control
	 * flags are copied. Base data also stores its number and name field keys in lower case, and
	 * sets nameislocale when the name field is MuliLangTextField. Other bills use their bill
	 * number field as the number field key.
	 */
	private void buildMainEntityInfo(EntityMetadata entityMetadata, DynamicObject entityInfoObj) {
		BillEntity rootEntity = (BillEntity) entityMetadata.getRootEntity();
		ILocaleString name = entityInfoObj.getLocaleString("name");
		for (Map.Entry<String, String> entry : rootEntity.getName().entrySet()) {
			name.setItem(entry.getKey(), entry.getValue());
		}
		entityInfoObj.set("name", name);
		entityInfoObj.set("modeltype", entityMetadata.getModelType());
		entityInfoObj.set("bizappid", entityMetadata.getBizappId());

		entityInfoObj.set("appid", entityMetadata.getOriginAppNumber());
		
		entityInfoObj.set("dentityid", entityMetadata.getId());
		entityInfoObj.set("tablename", (rootEntity.getTableName() == null) ? null : rootEntity.getTableName().toLowerCase());
		entityInfoObj.set("pkfieldname", (rootEntity.getPkFieldName() == null) ? null : rootEntity.getPkFieldName().toLowerCase());
		entityInfoObj.set("pkfieldtype", rootEntity.getPkType());

		entityInfoObj.set("codenumber", rootEntity.getBusinessControl().isCodeNumber());
		entityInfoObj.set("billtype", rootEntity.getBusinessControl().isBillType());
		entityInfoObj.set("botp", rootEntity.getBusinessControl().isBotp());
		entityInfoObj.set("voucher", rootEntity.getBusinessControl().isVoucher());
		entityInfoObj.set("nosearchenabled", rootEntity.getBusinessControl().isNoSearchEnabled());
		entityInfoObj.set("istemplate", rootEntity.isTemplate());
		entityInfoObj.set("isqinganalysis", rootEntity.getBusinessControl().isQingAnalysis());
		entityInfoObj.set("enableimport", rootEntity.getBusinessControl().isEnableImport());
		entityInfoObj.set("isprint", rootEntity.getBusinessControl().isIsprint());
		Field<?> orgField = entityMetadata.getFieldById(rootEntity.getMainOrg());
		if (orgField != null) {
			entityInfoObj.set("mainorgfieldkey", orgField.getKey());
		}

		if (rootEntity instanceof BaseEntity) {
			BaseEntity baseEntity = (BaseEntity) rootEntity;
			Field<?> numberField = entityMetadata.getFieldById(baseEntity.getNumberFieldId());
			if (numberField != null) {
				entityInfoObj.set("numberfieldkey", numberField.getKey().toLowerCase());
			}
			Field<?> nameField = entityMetadata.getFieldById(baseEntity.getNameFieldId());
			if (nameField != null) {
				entityInfoObj.set("namefieldkey", nameField.getKey().toLowerCase());
				if (nameField instanceof MuliLangTextField) {
					entityInfoObj.set("nameislocale", true);
				}
			}
			entityInfoObj.set("enablenameversion", baseEntity.isEnableNameVersion());
		} else if (rootEntity instanceof BillEntity && StringUtils.isNotEmpty(rootEntity.getBillNo())) {
			entityInfoObj.set("numberfieldkey", rootEntity.getBillNo().toLowerCase());
		}
	}

	/**
	 * Loads every t_meta_entityinfo row for an entity number, including rows already flagged
	 * deleted; an unknown number gives an empty list.
	 */
	private List<EntityTableInfo> loadDetailEntityInfos(String entityNumber) {
		String selectSql = " select FENTRYID,FID,FSEQ,FMAINENTITYID,FENTITYID,FENTITYKEY,FTABLENAME,FTABLEID,FISDELETED from t_meta_entityinfo where FID = ? ";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, entityNumber);
		ResultSetHandler<List<EntityTableInfo>> action = (rs) -> {
			List<EntityTableInfo> list = new ArrayList<EntityTableInfo>(10);
			while (rs.next()) {
				EntityTableInfo tableInfo = new EntityTableInfo();
				tableInfo.setDeleted(rs.getBoolean("FISDELETED"));
				tableInfo.setTableid(rs.getLong("FTABLEID"));
				tableInfo.setTablename(rs.getString("FTABLENAME"));
				tableInfo.setEntitykey(rs.getString("FENTITYKEY"));
				tableInfo.setEntityid(rs.getString("FENTITYID"));
				tableInfo.setMainentityid(rs.getString("FMAINENTITYID"));
				tableInfo.setSeq(rs.getInt("FSEQ"));
				tableInfo.setId(rs.getString("FID"));
				tableInfo.setEntryid(rs.getString("FENTRYID"));
				list.add(tableInfo);
			}
			return list;
		};

		return DB.query(DBRoute.meta, selectSql, params, action);
	}

	/**
	 * Matches stored table rows against design entities that have a table name. Stored rows are
	 * renumbered from 1, moved to the current number and design id, and flagged deleted when their
	 * entity is gone. Design entities left over become new rows with isInsert set. For example,
	 * stored A and X with design A and B: A keeps seq 1, X is deleted with seq 2, and B is
	 * inserted with seq 3.
	 */
	private List<EntityTableInfo> buildDetailEntityInfos(EntityMetadata entityMetadata) {
		// 获取所有子表
		Map<String, Entity<?, ?>> designEntitys = new HashMap<>(16);
		for (Entity<?, ?> designEntity : entityMetadata.getEntitys()) {
			if (StringUtils.isBlank(designEntity.getTableName())) {
				continue;
			}
			String entityId = designEntity.getId();
			designEntitys.put(entityId, designEntity);
		}

		String oldKey = StringUtils.isBlank(entityMetadata.getOldKey()) ? entityMetadata.getKey()
				: entityMetadata.getOldKey();
		List<EntityTableInfo> infos = loadDetailEntityInfos(oldKey);
		int i = 1;
		for (EntityTableInfo info : infos) {
			info.setSeq(i++);
			String entityId = info.getEntityid();
			Entity<?, ?> designEntity = designEntitys.get(entityId);
			info.setId(entityMetadata.getKey());
			info.setMainentityid(entityMetadata.getId());
			if (designEntity == null) {
				info.setDeleted(true);
				continue;
			}
			info.setEntitykey(designEntity.getKey());
			info.setTablename(designEntity.getTableName());
			info.setDeleted(false);
			// Removing matched ids leaves only the entities that still need new rows.
			designEntitys.remove(entityId);
		}

		if (designEntitys.size() > 0) {
			// Entry ids and table ids are paired with the leftover entities by index j, in the
			// map's iteration order.
			String[] strIds = DB.genStringIds("t_meta_entityinfo", designEntitys.size());
			long[] longIds = getTableId(entityMetadata, designEntitys);
			int j = 0;
			for (Entity<?, ?> designEntity : designEntitys.values()) {
				EntityTableInfo newInfo = new EntityTableInfo();
				newInfo.setEntryid(strIds[j]);
				newInfo.setId(entityMetadata.getKey());
				// Seq goes on from the existing rows' 1..n; with 2 existing rows, new rows get seq
				// 3, 4, ...
				newInfo.setSeq(i);
				newInfo.setMainentityid(entityMetadata.getId());
				newInfo.setEntityid(designEntity.getId());
				newInfo.setEntitykey(designEntity.getKey());
				newInfo.setTablename(designEntity.getTableName());
				newInfo.setTableid(longIds[j]);
				newInfo.setDeleted(false);
				newInfo.setInsert(true);
				infos.add(newInfo);
				j++;
				i++;
			}
		}

		return infos;
	}

	/**
	 * With the system property set to true, table ids are derived from the number, design id and
	 * entity id, so the same three inputs give the same id; otherwise the id generator supplies
	 * them.
	 */
	private long[] getTableId(EntityMetadata entityMetadata, Map<String, Entity<?, ?>> designEntitys) {
		// -Dt_meta_entityinfo.tableid.md5=true
		if (Boolean.getBoolean("t_meta_entityinfo.tableid.md5")) {
			long[] ids = new long[designEntitys.size()];
			int i = 0;
			for (Entity<?, ?> value : designEntitys.values()) {
				ids[i++] = getTableId(entityMetadata.getKey(), entityMetadata.getId(), value.getId());
			}
			return ids;
		} else {
			return DB.genLongIds("t_meta_entityinfo", designEntitys.size());
		}
	}

	/**
	 * Takes the first 16 hex digits, 64 bits, of the MD5 and keeps them as a signed long, so a
	 * digest starting with 8 to f gives a negative id; for example, ffffffffffffffff becomes -1.
	 */
	private long getTableId(String number, String mainentityid, String entityid) {
		String s = stringToMD5(number + mainentityid + entityid).substring(0, 16);
		BigInteger bi = new BigInteger(s, 16);
		long result = bi.longValue();
		LOGGER.info("str2long: " + number + mainentityid + entityid + " : " + result);

		return result;
	}

	/**
	 * MD5 of the string's bytes in the platform default charset, as lowercase hex left-padded with
	 * zeros to 32 digits, since BigInteger.toString drops leading zeros.
	 */
	private String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("md5").digest(plainText.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(
					ResManager.loadKDString("没有这个md5算法！", "FormmetaDaoPlugin_1", BOS_METADATA), e);
		}
		String md5code = new BigInteger(1, secretBytes).toString(16);
		while (md5code.length() < 32) {
			md5code = "0" + md5code;
		}
		return md5code;
	}

	/**
	 * Picks the number stored for this design id in the entity-info table: the current key if one
	 * row has it, else the first row returned, else the current key. For example, rows bd_a and
	 * bd_b with current key bd_b give bd_b, while a single row bd_a gives bd_a, which signals a
	 * rename.
	 */
	protected String readOldMainEntityNumber(EntityMetadata entityMetadata) {
		String sql = String.format("select FID from %s where FDENTITYID = ? ", getMainEntityInfoType().getAlias());
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FDENTITYID", Types.VARCHAR, entityMetadata.getId());
		String[] oldKeys = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String[]>() {
			@Override
			public String[] handle(ResultSet rs) throws Exception {
				List<String> sRet = new ArrayList<>();
				try {
					while (rs.next()) {
						sRet.add(rs.getString("FID"));
					}
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL,
							String.format("Error:%s", e.getMessage()));
				}
				return sRet.toArray(new String[sRet.size()]);
			}
		});
		String key = null;
		for (String oldKey : oldKeys) {
			if (StringUtils.equals(oldKey, entityMetadata.getKey())) {
				key = oldKey;
				break;
			}
		}
		if (StringUtils.isBlank(key)) {
			// 没有与当前编号相同的记录时，取第一条
			if (oldKeys.length > 0) {
				key = oldKeys[0];
			} else {
				key = entityMetadata.getKey();
			}
		}

		return key;
	}

	/**
	 * Writes the entity-info row and its table rows. Rows under other numbers that share this
	 * design id are first deleted from the main and locale tables, so one row per design id
	 * remains. A new object also clears leftover locale rows under its own id. Rows about to be
	 * inserted first have same-table-id rows of other numbers removed.
	 */
	private void saveEntityInfo(DynamicObject entityInfoObj, List<EntityTableInfo> detailEntityInfos,
			StringBuilder log_sb) {
		//检查FDENTITYID是否有重复
		String log_entityId = entityInfoObj.getString(DENTITY_ID);
		String tableName = getGrayTableName("T_META_MAINENTITYINFO");
		String tableNameMulLang = getGrayTableName("T_META_MAINENTITYINFO_L");
		// This query only appends the rows that already hold the design id to log_sb for error
		// messages; the list it returns stays empty.
		String log_s = String.format("select FID, FDENTITYID from %s where FDENTITYID = ?",tableName);
		SqlParameter entityIdParam = new SqlParameter(":FDENTITYID", Types.VARCHAR, log_entityId);
		log_sb.append("entityinfo id:").append(entityInfoObj.getString("id")).append(System.lineSeparator());
		List<String> log_res = DB.query(DBRoute.meta, log_s, new SqlParameter[]{entityIdParam}, new ResultSetHandler<List<String>>(){
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> log_sRet = new ArrayList<>();
				while(rs.next()) {
					log_sb.append(String.format("fid:%s, fentityid:%s; ", rs.getString("FID"),rs.getString("FDENTITYID")));
				}
				return log_sRet;
			}});
		
		// Rows with the same design id but another FID are those left from earlier numbers.
		String sqlReadOldKeys = String.format("select FID from %s where FDENTITYID = ? and FId != ? ", tableName);
		SqlParameter[] paramsReadOldKeys = new SqlParameter[2];
		paramsReadOldKeys[0] = new SqlParameter(":FDENTITYID", Types.VARCHAR, entityInfoObj.getString(DENTITY_ID));
		paramsReadOldKeys[1] = new SqlParameter(":FId", Types.VARCHAR, entityInfoObj.getString("id"));
		String[] oldKeys = DB.query(DBRoute.meta, sqlReadOldKeys, paramsReadOldKeys,
				new ResultSetHandler<String[]>() {
					@Override
					public String[] handle(ResultSet rs) throws Exception {
						List<String> sRet = new ArrayList<>();
						try {
							while (rs.next()) {
								sRet.add(rs.getString("FID"));
							}
						} catch (SQLException e) {
							throw new KDException(e, BosErrorCode.sQL,
									String.format("Error:%s", e.getMessage()));
						}
						return sRet.toArray(new String[sRet.size()]);
					}
				});
		if (oldKeys != null && oldKeys.length > 0) {
			StringBuilder sqlDelMainEntity = new StringBuilder();
			StringBuilder sqlDelMulLang = new StringBuilder();
			// One placeholder per old key, so two keys give in (?,?); the same parameter list
			// serves both the main and the locale delete.
			sqlDelMainEntity.append(String.format("delete from %s where FId in (?", tableName));
			sqlDelMulLang.append(String.format("delete from %s where FId in (?", tableNameMulLang));
			List<SqlParameter> paramsDelMainEntity = new ArrayList<>(10);
			paramsDelMainEntity.add(new SqlParameter(":FId", Types.VARCHAR, oldKeys[0]));
			log_sb.append("oldKeys:");
			log_sb.append(oldKeys[0]);
			for (int i = 1; i < oldKeys.length; i++) {
				sqlDelMainEntity.append(",?");
				sqlDelMulLang.append(",?");
				paramsDelMainEntity.add(new SqlParameter(":FId" + String.valueOf(i), Types.VARCHAR, oldKeys[i]));
				log_sb.append(",").append(oldKeys[i]);
			}
			sqlDelMainEntity.append(")");
			sqlDelMulLang.append(")");
			DB.execute(DBRoute.meta, sqlDelMainEntity.toString(), paramsDelMainEntity.toArray(new SqlParameter[paramsDelMainEntity.size()]));
			DB.execute(DBRoute.meta, sqlDelMulLang.toString(), paramsDelMainEntity.toArray(new SqlParameter[paramsDelMainEntity.size()]));
			log_sb.append(System.lineSeparator()).append(sqlDelMainEntity.toString()).append(System.lineSeparator());
		}
		//新建的实体信息，先从多语言表中删除相应的数据，避免造成数据残留
		if (!entityInfoObj.getDataEntityState().getFromDatabase()) {
			String sqlDelDulMulLang = String.format("delete from %s where FId = ?", tableNameMulLang);
			SqlParameter[] paramsDelDulMainEntity = new SqlParameter[1];
			paramsDelDulMainEntity[0] = new SqlParameter(":FId", Types.VARCHAR, entityInfoObj.getString("id"));
			DB.execute(DBRoute.meta, sqlDelDulMulLang, paramsDelDulMainEntity);
		}


		// 删除重复的tableid
		List<Long> tableIds = new ArrayList<Long>(10);
		log_sb.append("tableIds:");
		// Only new rows carry table ids that might collide with rows kept under another number.
		for (EntityTableInfo row : detailEntityInfos) {
			if (!row.isInsert()) {
				continue;
			}
			Long tableId = row.getTableid();
			tableIds.add(tableId);
			log_sb.append(tableId).append(",");
		}
		if (!tableIds.isEmpty()) {
			deleteDuplicateTableId(OrmUtils.getDataEntityType(EntityTableInfo.class),
					entityInfoObj.getString(DENTITY_ID), entityInfoObj.getString("id"), tableIds);
			log_sb.append(System.lineSeparator()).append("deleteDuplicateTableId").append(" dentityid:")
					.append(entityInfoObj.getString("dentityid")).append("id:")
					.append(entityInfoObj.getString("id"));
		}

		BusinessDataWriter.save(entityInfoObj.getDynamicObjectType(), new Object[] { entityInfoObj });

		DataEntityType entityInfoType = (DataEntityType) OrmUtils.getDataEntityType(EntityTableInfo.class);
		List<EntityTableInfo> tableDefineDatas = new ArrayList<>();
		for (EntityTableInfo obj : detailEntityInfos) {
			// Rows loaded from the table get a key snapshot of their current values; new rows get
			// none and are also recorded in t_botp_tabledefine after the save.
			if (!obj.isInsert()) {
				PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
				pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(entityInfoType, obj));
				entityInfoType.setPkSnapshot(obj, pkSnapshotSet);
				continue;
			}

			tableDefineDatas.add(obj);
		}

		BusinessDataWriter.save(entityInfoType, detailEntityInfos.toArray());
		insertBotpTableRecord(tableDefineDatas);

	}

	/**
	 * Batch-inserts one t_botp_tabledefine row per new table row, stamped with the current time
	 * and the request user's id. The user id is 0 when there is no request context or no user id.
	 */
	private void insertBotpTableRecord(List<EntityTableInfo> infos) {
		if (infos.isEmpty()) {
			return;
		}

		List<Object[]> params = new ArrayList<Object[]>(10);
		RequestContext rs = RequestContext.get();
		long userId = 0L;
		if (rs != null && StringUtils.isNotBlank(rs.getUserId())) {
			userId = Long.parseLong(rs.getUserId());
		}

		int i = 0;
		String[] strs = DB.genStringIds("t_botp_tabledefine", infos.size());
		for (EntityTableInfo info : infos) {
			SqlParameter[] value = new SqlParameter[7];
			value[0] = new SqlParameter(":FID", Types.VARCHAR, strs[i]);
			value[1] = new SqlParameter(":FMainEntityKey", Types.VARCHAR, info.getId());
			value[2] = new SqlParameter(":FEntryKey", Types.VARCHAR, info.getEntitykey());
			value[3] = new SqlParameter(":FTableName", Types.VARCHAR, info.getTablename());
			value[4] = new SqlParameter(":FTableId", Types.VARCHAR, info.getTableid());
			value[5] = new SqlParameter(":FCreateTime", Types.TIMESTAMP, new Date());
			value[6] = new SqlParameter(":FCreateUserId", Types.BIGINT, userId);
			++i;
			params.add(value);
		}

		String strInsertSQL = "INSERT INTO t_botp_tabledefine (FID,FMainEntityKey,FEntryKey,FTableName,FTableId,FCreateTime,FCreateUserId)  VALUES (?, ?, ?, ?, ?, ?, ?) ";
		DB.executeBatch(DBRoute.meta, strInsertSQL, params);
	}

	/**
	 * Returns this instance's accumulated list itself, whatever metadatas is passed.
	 */
	@Override
	public List<ErrorInfo> getBuildErrors(AbstractMetadata[] metadatas) {
		return errors;
	}

	/**
	 * For an entity, it drops distributed caches under the old and current number and the
	 * id-to-number entry, then the local type cache and the root table's data cache. It also
	 * clears parameter caches for application parameter forms. For a form, it drops the plain,
	 * _mob and _filter caches and the id-to-number entry, then publishes the current time in
	 * milliseconds as the new cache version. Both cases end by clearing the run-mode entity cache.
	 */
	protected void clearCache(AbstractMetadata metadata) {
		if (metadata instanceof EntityMetadata) {
			EntityMetadata entityMetadata = (EntityMetadata) metadata;
			MetaCacheUtils.removeDistributeCache(entityMetadata.getOldKey());
			MetaCacheUtils.removeDistributeCache(entityMetadata.getKey());
			MetaCacheUtils.removeDistributeCache(metadata.getId(), "entitynumber", 0);
			EntityMetadataCache.removeDataEntityTypeLocalCache(entityMetadata.getKey());

			MainEntity rootEntity = entityMetadata.getRootEntity();
			if (StringUtils.isNotBlank(rootEntity.getTableName())) {
				DataEntityCacheManager cm = new DataEntityCacheManager(rootEntity.getTableName());
				cm.removeByDt();
			}

			clearParameterCache((EntityMetadata) metadata);
		} else if (metadata instanceof FormMetadata) {
			String key = ((FormMetadata) metadata).getKey(), mobKey = String.format("%s_mob", key);
			// remove filter form(_filter) cache data
			String filterKey = String.format("%s_filter", key);
			MetaCacheUtils.removeDistributeCache(key, mobKey, filterKey);
			MetaCacheUtils.removeDistributeCache(metadata.getId(), "formnumber", 0);
			FormMetadataCache.removeLocalCache(key);
			FormMetadataCache.removeLocalCache(mobKey);
			FormMetadataCache.removeLocalCache(filterKey);
			// 写入新版本号
			String cacheVerKey = CacheType.getCacheVersionKey(key);
			MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));
		}

		RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
		runModeService.removeCache("entity");
	}

	/**
	 * Acts only for model type ParameterFormModel_application when a parameter object exists for
	 * this number, and clears both the single and batch caches of its cloud and app.
	 */
	private void clearParameterCache(EntityMetadata metadata) {
		String modelType = metadata.getModelType();
		if ("ParameterFormModel_application".equals(modelType)) {// 参数表单
			ParamPublishObject pO = ParameterReader.getParameterObjByFormId(metadata.getKey());
			if (pO != null) {
				String cloudId = pO.getCloudId();
				String appId = pO.getAppId();
				ParameterWriter.removeParameterCache(cloudId, appId);
				ParameterWriter.removeBatchParameterCache(cloudId, appId);
			}
		}
	}

	/**
	 * Clears the whole data caches of the three metadata tables; the number argument is not used.
	 */
	private void clearBizObjectCache(String number) {
		DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_meta_formdesign");
		cacheManager.removeByDt();
		cacheManager = new DataEntityCacheManager("t_meta_entitydesign");
		cacheManager.removeByDt();
		cacheManager = new DataEntityCacheManager("t_meta_mainentityinfo");
		cacheManager.removeByDt();
	}

	/**
	 * Deletes the entity-info row for this id's number and flags its table rows deleted with an
	 * update after attaching key snapshots. It also deletes that number's bos_billtype records in
	 * a separate transaction, then clears the caches. Because the table rows stay,
	 * buildDetailEntityInfos can restore them, table ids included, if the number is saved again.
	 */
	@Override
	public void delete(String id) {
		String billNumber = MetadataDao.getNumberById(id);
		List<EntityTableInfo> infos = loadDetailEntityInfos(billNumber);
		Object[] pkids = new Object[infos.size()];
		int i = 0;
		for (EntityTableInfo obj : infos) {
			obj.setDeleted(true);
			pkids[i++] = obj.getEntryid();
		}
		
		// 删除单据信息
		BusinessDataWriter.delete(getMainEntityInfoType(), new Object[] { billNumber });
		if (!infos.isEmpty()) {
			DataEntityType entityInfoType = (DataEntityType) OrmUtils.getDataEntityType(EntityTableInfo.class);
			for (EntityTableInfo obj : infos) {
				PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
				pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(entityInfoType, obj));
				entityInfoType.setPkSnapshot(obj, pkSnapshotSet);
			}
			BusinessDataWriter.update(entityInfoType, infos.toArray());
		}

		// delete bos_billtype
		try (TXHandle txp = TX.requiresNew()) {
			try {
				// Nothing is deleted when no bill type exists for the number.
				Long[] billTypePkIds = BillTypeQueryHelper.queryAllBillTypeID(billNumber);
				if (billTypePkIds.length > 0) {
					MainEntityType billTypeType = EntityMetadataCache.getDataEntityType("bos_billtype");
					BusinessDataWriter.delete(billTypeType, billTypePkIds);
				}
			} catch (Throwable e) {
				txp.markRollback();
				throw e;
			}
		}

		clearExtendMetaCache(billNumber, id);
	}

    /**
     * Runs only for runtime reads with a non-empty list. The last id is removed from the caller's
     * list and passed first, with the rest as the others. For example, [a, b, c] loads terms for c
     * with a and b, and leaves the list as [a, b].
     */
    @Override
    public void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime, List<String> ids) {
        if (!runtime) {
            return;
        }
        if (ids.isEmpty()) {
            return;
        }

        String id = ids.remove(ids.size() - 1);
        Map<String, Map<String, Object>> localeData = MetadataDao.loadFullMetaTerm(designerMetaType, id, ids.toArray(new String[0]));
        meta.fillTermRes(localeData);
    }

    /**
     * Clears a deleted form's caches by number: the distributed cache under the plain number, the
     * local type cache, the plain, _mob and _filter form caches and the id-to-number entry. It
     * then writes a new version timestamp.
     */
    private void clearExtendMetaCache(String billNumber, String formId) {
		String mobKey = String.format("%s_mob", billNumber);
		// remove filter form(_filter) cache data
		String filterKey = String.format("%s_filter", billNumber);
		MetaCacheUtils.removeDistributeCache(billNumber);
		EntityMetadataCache.removeDataEntityTypeLocalCache(billNumber);
		FormMetadataCache.removeLocalCache(billNumber);
		FormMetadataCache.removeLocalCache(mobKey);
		FormMetadataCache.removeLocalCache(filterKey);
		MetaCacheUtils.removeDistributeCache(formId, "formnumber", 0);
		String cacheVerKey = CacheType.getCacheVersionKey(billNumber);
		MetaCacheUtils.putDistributeCache(billNumber, cacheVerKey, 0, String.valueOf(new Date().getTime()));
	}

	/**
	 * 删除已经存在的运行时元数据
	 * @param runtimeMetaType
	 * @param id
	 */
	private void deleteRuntimeMeta(IDataEntityType runtimeMetaType, String id) {
		List<Object[]> sqlParams = new ArrayList<>();
		// 获取库
		DBRoute dbRoute = new DBRoute(runtimeMetaType.getDBRouteKey());
		// 删除时要用到的字段
		String readSql = "select fnumber, fkey, ftype from " + runtimeMetaType.getAlias() + " where fid = ? ";
		SqlParameter idParam = new SqlParameter("FID", Types.VARCHAR, id);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String number = rs.getString(1);
					String key = rs.getString(2);
					int type = rs.getInt(3);

					SqlParameter[] params = new SqlParameter[3];
					params[0] = new SqlParameter("FNUMBER", Types.VARCHAR, number);
					params[1] = new SqlParameter("FKEY", Types.VARCHAR, key);
					params[2] = new SqlParameter("FTYPE", Types.INTEGER, type);
					sqlParams.add(params);
				}

				return true;
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { idParam }, action);
		// Every row sharing fnumber, fkey and ftype with a row of this fid is deleted, including
		// rows under other fids.
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + runtimeMetaType.getAlias()
					+ " where fnumber = ? and fkey = ? and ftype = ?";
			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Collects the ids of the permission rows for this design entity id, then deletes them in one
	 * batch by fid.
	 */
	private void deletePermFunction(IDataEntityType permMetaType, String entityId) {
		List<Object[]> sqlParams = new ArrayList<>();
		// 获取库
		DBRoute dbRoute = new DBRoute(permMetaType.getDBRouteKey());
		// 删除时要用到的字段
		String readSql = "select fid from " + permMetaType.getAlias() + " where FDEntityTypeId = ? ";
		SqlParameter entityIdParam = new SqlParameter("FDEntityTypeId", Types.VARCHAR, entityId);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString(1);
					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FID", Types.VARCHAR, id);
					sqlParams.add(params);
				}

				return true;
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { entityIdParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + permMetaType.getAlias() + " where fid = ?";
			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Same pattern as deletePermFunction, but selects rows by FBizObjId, which the caller fills
	 * with the entity number.
	 */
	private void deletePublishApp(IDataEntityType publishAppMetaType, String entityNumber) {
		List<Object[]> sqlParams = new ArrayList<>();
		// 获取库
		DBRoute dbRoute = new DBRoute(publishAppMetaType.getDBRouteKey());
		// 删除时要用到的字段
		String readSql = "select fid from " + publishAppMetaType.getAlias() + " where FBizObjId = ? ";
		SqlParameter entityNumberParam = new SqlParameter("FBizObjId", Types.VARCHAR, entityNumber);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString(1);
					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FID", Types.VARCHAR, id);
					sqlParams.add(params);
				}

				return true;
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { entityNumberParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + publishAppMetaType.getAlias() + " where fid = ?";
			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Ids are read as longs and deleted as BIGINT, unlike the varchar ids of the other delete
	 * helpers.
	 */
	private void deleteRefObjectType(IDataEntityType refObjectType, String entityNumber) {
		List<Object[]> sqlParams = new ArrayList<>();
		// 获取库
		DBRoute dbRoute = new DBRoute(refObjectType.getDBRouteKey());
		// 删除时要用到的字段
		String readSql = "select fid from " + refObjectType.getAlias() + " where FObjectTypeId = ? ";
		SqlParameter entityNumberParam = new SqlParameter("FObjectTypeId", Types.VARCHAR, entityNumber);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					Long id = rs.getLong(1);
					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FID", Types.BIGINT, id);
					sqlParams.add(params);
				}

				return true;
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { entityNumberParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + refObjectType.getAlias() + " where fid = ?";
			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Deletes rows of other numbers that have this design id and one of the given table ids. The
	 * in-list grows by one placeholder per id, so three ids give in (?,?,?); tableIds must not be
	 * empty.
	 */
	private void deleteDuplicateTableId(IDataEntityType entityInfoType, String entityId, String id,
			List<Long> tableIds) {
		StringBuilder readSql = new StringBuilder();
		readSql.append("select FENTRYID from ").append(entityInfoType.getAlias());
		readSql.append(" where FMainEntityId = ? and FId != ? and FTableId in (?");

		List<SqlParameter> readParams = new ArrayList<SqlParameter>(10);
		readParams.add(new SqlParameter(":FDENTITYID", Types.VARCHAR, entityId));
		readParams.add(new SqlParameter(":FId", Types.VARCHAR, id));
		readParams.add(new SqlParameter(":FTableId0", Types.BIGINT, tableIds.get(0)));
		for (int i = 1; i < tableIds.size(); i++) {
			readParams.add(new SqlParameter(":FTableId" + tableIds.get(i).toString(), Types.BIGINT, tableIds.get(i)));
			readSql.append(",?");
		}
		readSql.append(")");

		List<Object[]> sqlParams = new ArrayList<>();
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString(1);
					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FENTRYID", Types.VARCHAR, id);
					sqlParams.add(params);
				}

				return true;
			}
		};
		DB.query(DBRoute.meta, readSql.toString(), readParams.toArray(new SqlParameter[0]), action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + entityInfoType.getAlias() + " where FENTRYID = ?";
			DB.executeBatch(DBRoute.meta, deleteSql, sqlParams);
		}
	}

	/**
	 * Reads design metadata with the runtime flag under the group; in a gray group that finds
	 * nothing, it retries with a reader that has no group set.
	 */
	private AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		AbstractMetadata meta;
		if (category == MetaCategory.Entity) {
			meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
			if (meta == null && isGray()) {
				reader = new MetadataReader();
				meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
			}
		} else {
			meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
			if (meta == null && isGray()) {
				reader = new MetadataReader();
				meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
			}
		}

		return meta;
	}

	/**
	 * In the default group the given type is returned unchanged; otherwise a clone gets the
	 * suffixed alias, so the passed type keeps its own alias.
	 */
	protected IDataEntityType getGrayDataEntityType(IDataEntityType dataEntityType) {
		if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
			return dataEntityType;
		}

		IDataEntityType det;
		try {
			det = (IDataEntityType) dataEntityType.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}

		det.setAlias(getGrayTableName(det.getAlias()));
		return det;
	}

	/**
	 * For example, T_META_MAINENTITYINFO with group g1 becomes T_META_MAINENTITYINFO_g1; a blank
	 * group or defaultGroup leaves the name as it is.
	 */
	private String getGrayTableName(String tabName) {
		if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
			return tabName;
		} else {
			return String.format("%s_%s", tabName, appGroup);
		}
	}

	/**
	 * Same test as in the two methods above: true only for a non-blank group other than
	 * defaultGroup.
	 */
	private boolean isGray() {
		return StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup);
	}
}

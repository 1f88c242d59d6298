/*
 * Builds a preview copy of a form's runtime metadata and writes it to the database.
 * buildTestRuntimeMeta marks the current thread with the form id, then reads the runtime form and
 * entity metadata. It clears the operation keys of buttons bound to operations that have an op
 * service class and renames the form key to "<master key>_test". It builds the runtime rows,
 * deletes older rows under a derived id, saves the new ones and clears the related caches.
 * changeToPreviewMetadata swaps design XML for the stored BizObjExtMeta content, but only while
 * the thread's test id matches that design metadata.
 */
package kd.bos.metadata.extensible;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.CacheType;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.util.CollectionUtils;

public class BizObjExtPreviewService {
    private static final Log logger = LogFactory.getLog(BizObjExtPreviewService.class);
    private static final String DELETE_FROM = "delete from ";

    /**
     * Per-thread id of the object being previewed; null means test mode is off, and one thread
     * never sees another thread's value.
     */
    public static ThreadLocal<String> testObjectCache = new ThreadLocal<>();

    public static void startTestMode(String id) {
        testObjectCache.set(id);
    }

    /**
     * Removing the entry, rather than setting null, leaves the thread with no stale id once a
     * build ends.
     */
    public static void endTestMode() {
        testObjectCache.remove();
    }

    /**
     * 设计时元数据->预览元数据替换
     */
    public static void changeToPreviewMetadata(DesignMeta designMeta) {
        // With test mode off, get returns null and equals is false, so design metadata passes
        // through unchanged.
        if (designMeta != null && designMeta.getId().equals(testObjectCache.get())) {
            // The extension record is looked up by the same id as the design metadata, so the two
            // share a primary key.
            BizObjExtMeta bizObjExtMeta = BusinessDataReader.read(testObjectCache.get(), OrmUtils.getDataEntityType(BizObjExtMeta.class), false);
            if (bizObjExtMeta == null) {
                logger.info("扩展元数据不存在。{}", testObjectCache.get());
                return;
            }
            if (! ("1".equals(bizObjExtMeta.getStatus()) || "2".equals(bizObjExtMeta.getStatus()))){
                return;
            }

            // Form design metas take formdata and entity design metas take entitydata; e.g. a
            // record holding only formdata leaves entity XML as designed.
            if (designMeta instanceof DesignFormMeta) {
                if (StringUtils.isNotBlank(bizObjExtMeta.getFormdata())) {
                    designMeta.setDataXml(bizObjExtMeta.getFormdata());
                }
            } else if (designMeta instanceof DesignEntityMeta) {
                if (StringUtils.isNotBlank(bizObjExtMeta.getEntitydata())) {
                    designMeta.setDataXml(bizObjExtMeta.getEntitydata());
                }
            } else {
                logger.info("无效的设计时元数据.{}", designMeta.getClass().getName());
            }
        }
    }

    /**
     * Throws KDBizException with the message of the first error whose level is 2; an empty list,
     * or one with only other levels, returns quietly.
     */
    private static void throwExceptionIfExistsError(List<ErrorInfo> errors) {
        if (errors.isEmpty()) {
            return;
        }
        ErrorInfo error = null;
        for (ErrorInfo e : errors) {
            if (e.getLevel() == 2) {
                error = e;
                break;
            }
        }

        if (error != null) {
            throw new KDBizException(error.getError());
        }
    }

    /**
     * 生成运行时元数据
     */
    public static void buildTestRuntimeMeta(String id) {
        // Test mode spans the whole build, and the finally clears it even when a build error is
        // thrown before anything is saved.
        try {
            startTestMode(id);
            boolean isNotLayout = false;
            FormMetadata formmetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            EntityMetadata entitymetdata = (EntityMetadata) MetadataDao.readRuntimeMeta(formmetadata.getEntityId(), MetaCategory.Entity);
            // True when form and entity metadata share one id; only then is the entity key renamed
            // and an entity runtime meta built and saved.
            isNotLayout = formmetadata.getId().equals(entitymetdata.getId());

            // Buttons on the form and, for bills, on the list, mobile list and mobile layouts lose
            // their keys for operations that have an op service class.
            removeOperation(formmetadata, entitymetdata.getRootEntity().getOperations());

            if (formmetadata.getRootAp() instanceof BillFormAp) {
                BillFormAp billFormAp = (BillFormAp) formmetadata.getRootAp();
                removeOperation(billFormAp.getListMeta(), entitymetdata.getRootEntity().getOperations());
                removeOperation(billFormAp.getMobListMeta(), entitymetdata.getRootEntity().getOperations());
                removeOperation(billFormAp.getMobMeta(), entitymetdata.getRootEntity().getOperations());
            }

            String key = formmetadata.getKey();
            String masterKey = key;
            String masterId = formmetadata.getId();
            // A master id makes the test key and new id derive from the master form; e.g. key
            // "bill_ext" whose master has number "bill" becomes "bill_test".
            if (!StringUtils.isBlank(formmetadata.getMasterId())) {
                masterKey = MetadataDao.getNumberById(formmetadata.getMasterId());
                masterId = formmetadata.getMasterId();
            }
            formmetadata.bindEntityMetadata(entitymetdata);
            formmetadata.setKey(masterKey + "_test");
            if (isNotLayout) {
                entitymetdata.setKey(masterKey + "_test");
            }
            // 构建运行式元数据
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            // Version reads "<runtime version>.1.<timestamp to milliseconds>", so builds at
            // different milliseconds get different versions.
            String version = String.format("%s.%s.%s", BOSRuntime.getVersion(), 1, sdf.format(new Date()));

            List<RuntimeFormMeta> runtimeFormMetas = formmetadata.buildRuntimeMetadata(version);
            throwExceptionIfExistsError(formmetadata.getBuildErrors());
            // Keeps masterId but swaps its first character for "A", e.g. "0XY12" becomes "AXY12";
            // all form and entity rows are saved under this id.
            String newId = "A" + masterId.substring(1);
            for (RuntimeFormMeta runtimeFormMeta : runtimeFormMetas) {
                runtimeFormMeta.setId(newId);
                // In list or mobile-list rows keyed "List", every substring equal to the original
                // key becomes the test key, a plain text replace over the serialized data.
                if (runtimeFormMeta.getKey().equals("List")
                        && (runtimeFormMeta.getType() == RuntimeMetaType.List.getValue() || runtimeFormMeta.getType() == RuntimeMetaType.MobList.getValue())) {
                    runtimeFormMeta.setData(runtimeFormMeta.getData().replace(key, masterKey + "_test"));
                }

                // Config rows are parsed to FormConfig so the list opens the test form key, then
                // serialized back into the row.
                if (runtimeFormMeta.getKey().equals("Config")
                        && (runtimeFormMeta.getType() == RuntimeMetaType.List.getValue() || runtimeFormMeta.getType() == RuntimeMetaType.MobList.getValue())) {
                    FormConfig data = SerializationUtils.fromJsonString(runtimeFormMeta.getData(), FormConfig.class);
                    data.setListOpenLayoutBill(masterKey + "_test");
                    runtimeFormMeta.setData(SerializationUtils.toJsonString(data));
                }
            }

            // Caches are cleared only after saving, so later reads load the new rows.
            saveRuntimeMetaToDB(newId, runtimeFormMetas.toArray(), RuntimeFormMeta.class);
            // Runs after setKey, so it clears caches under the "_test" key rather than the
            // original form's key.
            clearCache(formmetadata);

            if (isNotLayout) {
                // 清空父元数据中没有的新增字段的字段名
                clearNewFields(entitymetdata);
                // Built after clearNewFields, so the blanked field names are part of the saved
                // runtime entity meta.
                List<RuntimeEntityMeta> runtimeEntityMetas = entitymetdata.buildRuntimeMetadata(version);
                throwExceptionIfExistsError(entitymetdata.getBuildErrors());
                for (RuntimeEntityMeta runtimeEntityMeta : runtimeEntityMetas) {
                    runtimeEntityMeta.setId(newId);
                }
                saveRuntimeMetaToDB(newId, runtimeEntityMetas.toArray(), RuntimeEntityMeta.class);
                clearCache(entitymetdata);
            }
        } finally {
            endTestMode();
        }
    }

    /**
     * Blanks the field name of each Field whose key is absent from the parent design entity
     * metadata; the item whose id equals the entity's own id is always kept.
     */
    private static void clearNewFields(EntityMetadata entitymetdata) {
        EntityMetadata parentMetadata = (EntityMetadata) new MetadataReader().readMeta(entitymetdata.getParentId(), OrmUtils.getDataEntityType(DesignEntityMeta.class), true, true);
        Set<String> keys = new HashSet<>(16);
        for (EntityItem<?> item : parentMetadata.getItems()) {
            keys.add(item.getKey());
        }
        String id = entitymetdata.getId();
        for (EntityItem<?> item : entitymetdata.getItems()) {
            if (item instanceof Field && !item.getId().equals(id) && !keys.contains(item.getKey())) {
                ((Field) item).setFieldName("");
            }
        }
    }

    /**
     * Sets each operation whose type has a non-blank op service class to "donothing"; a type not
     * found in OperationTypeCache is left alone.
     */
    private static void changeOperationType(List<Operation> operationList) {
        if (CollectionUtils.isEmpty(operationList)) {
            return;
        }

        for (Operation operation : operationList) {
            OperationType operationType = OperationTypeCache.LoadSingle(operation.getOperationType());
            if (operationType != null && StringUtils.isNotBlank(operationType.getOpServiceClass())) {
                operation.setOperationType("donothing");
            }
        }
    }

    /**
     * Clears the operation key of each button, and of each of its dropdown items, bound to an
     * operation with a non-blank op service class or to "close".
     */
    private static void removeOperation(FormMetadata formMetadata, List<Operation> operationList) {
        // An empty operation list returns before "close" is added, so close buttons then keep
        // their key.
        if (CollectionUtils.isEmpty(operationList)) {
            return;
        }

        // Null layouts, such as an absent list meta, are skipped.
        if (formMetadata == null) {
            return;
        }

        Set<String> entityOp = new HashSet<>(16);
        for (Operation operation : operationList) {
            OperationType operationType = OperationTypeCache.LoadSingle(operation.getOperationType());
            if (operationType == null || StringUtils.isBlank(operationType.getOpServiceClass())) {
                continue;
            }
            entityOp.add(operation.getKey());
        }
        entityOp.add("close");

        for (ControlAp<?> item : formMetadata.getItems()) {
            if (item instanceof ButtonAp) {
                String operationKey = ((ButtonAp) item).getOperationKey();
                if (entityOp.contains(operationKey)) {
                    ((ButtonAp) item).setOperationKey("");
                }

                // Dropdown items are checked even when the button's own key was kept, since each
                // item carries its own operation key.
                List<DropdownItem> dropdownItems = ((ButtonAp) item).getDropdownItems();
                if (CollectionUtils.isNotEmpty(dropdownItems)) {
                    for (DropdownItem dropdownItem : dropdownItems) {
                        operationKey = dropdownItem.getOperationKey();
                        if (entityOp.contains(operationKey)) {
                            dropdownItem.setOperationKey("");
                        }
                    }
                }
            }
        }
    }

    /**
     * For entities, drops the distributed cache by key, the id-to-number entry, the local data
     * entity type, and the root table's ORM data cache when a table name is set. For forms, drops
     * distributed and local caches for key, key_mob and key_filter plus the id-to-number entry. It
     * then writes the current epoch millis as the new cache version. Other metadata types are
     * ignored.
     */
    private static void clearCache(AbstractMetadata metadata) {
        if (metadata instanceof EntityMetadata) {
            // 清除实体缓存
            EntityMetadata entityMetadata = (EntityMetadata) metadata;
            MetaCacheUtils.removeDistributeCache(entityMetadata.getKey());
            MetaCacheUtils.removeDistributeCache(metadata.getId(), "entitynumber", 0);
            EntityMetadataCache.removeDataEntityTypeLocalCache(entityMetadata.getKey());
            MainEntity rootEntity = entityMetadata.getRootEntity();
            if (StringUtils.isNotBlank(rootEntity.getTableName())) {
                DataEntityCacheManager cm = new DataEntityCacheManager(rootEntity.getTableName());
                cm.removeByDt();
            }
        } else if (metadata instanceof FormMetadata) {
            String key = ((FormMetadata) metadata).getKey();
            String mobKey = String.format("%s_mob", key);
            String filterKey = String.format("%s_filter", key);
            MetaCacheUtils.removeDistributeCache(key, mobKey, filterKey);
            MetaCacheUtils.removeDistributeCache(metadata.getId(), "formnumber", 0);
            FormMetadataCache.removeLocalCache(key);
            FormMetadataCache.removeLocalCache(mobKey);
            FormMetadataCache.removeLocalCache(filterKey);

            // 缓存版本
            String cacheVerKey = CacheType.getCacheVersionKey(key);
            MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));
        }
    }

    /**
     * Deletes by each (fnumber, fkey, ftype) triple found for the id, so rows under other ids that
     * share a triple go too; e.g. three rows found yield a batch of three deletes.
     */
    private static void deleteRuntimeMeta(IDataEntityType runtimeMetaType, String id) {
        List<Object[]> sqlParams = new ArrayList<>();
        DBRoute dbRoute = new DBRoute(runtimeMetaType.getDBRouteKey());
        String readSql = "select fnumber, fkey, ftype from " + runtimeMetaType.getAlias() + " where fid = ? ";
        SqlParameter idParam = new SqlParameter("FID", Types.VARCHAR, id);

        ResultSetHandler<Boolean> action = rs -> {
            while (rs.next()) {
                String number = rs.getString(1);
                String key = rs.getString(2);
                int type = rs.getInt(3);
                sqlParams.add(new SqlParameter[]{
                        new SqlParameter("FNUMBER", Types.VARCHAR, number),
                        new SqlParameter("FKEY", Types.VARCHAR, key),
                        new SqlParameter("FTYPE", Types.INTEGER, type)
                });
            }
            return true;
        };
        DB.query(dbRoute, readSql, new SqlParameter[]{idParam}, action);
        // No rows found means no delete statement is issued.
        if (!sqlParams.isEmpty()) {
            String deleteSql = "delete from " + runtimeMetaType.getAlias() + " where fnumber = ? and fkey = ? and ftype = ?";
            DB.executeBatch(dbRoute, deleteSql, sqlParams);
        }
    }

    /**
     * Deleting first makes a rebuild replace the earlier test rows for this id rather than add to
     * them.
     */
    private static void saveRuntimeMetaToDB(String id, Object[] runtimeMetas, Class<?> claz) {
        IDataEntityType runtimeMetaType = OrmUtils.getDataEntityType(claz);
        deleteRuntimeMeta(runtimeMetaType, id);

        BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
    }
}

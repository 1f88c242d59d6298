/*
 * Builds, for a bill entity and its bill types, the per-field control differences (must-input,
 * visibility per status, lock per status, default value) that each bill type's stored
 * field-control rows apply on top of the fields its layout or entity makes controllable. Reads go
 * through BillTypeReader and writes of the serialized result go through BillTypeWriter. The base
 * field sets come from FieldApInfoUtils on the designer path and from BillTypeFieldUtils on the
 * runtime path. The cached methods keep results in BillTypeLocalCache per entity, drop an entity's
 * whole entry when the entity metadata version changes, and reuse a bill type's entry only while
 * it has not timed out and its recorded modify time still matches. On a miss, the designer path
 * first tries a serialized copy held as MetadataService runtime metadata, while the runtime path
 * always recomputes.
 */
package kd.bos.metadata.billtype;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/**
 * 单据类型控制信息的数据获取类
 */
public class BillTypeDao {

    /**
     * 获取单据对应的单据类型真实数据
     */
    public static Map<Object, DynamicObject> loadBillTypeObjects(String entityNumber) {
        return BillTypeReader.loadBillTypeObjects(entityNumber);
    }

    /**
     * Returns the stored field-control rows of one bill type, as read by BillTypeReader.
     */
    public static DynamicObjectCollection loadFieldEntryRows(String entityNumber, long billTypeId) {
        return BillTypeReader.loadFieldEntryRows(entityNumber, billTypeId);
    }

    /**
     * 根据单据类型id加载所有的差异数据
     */
    public static List<DifferentialControlInfo> loadDifferentialControlInfos(String entityNumber, long billTypeId) {
        // A missing bill type leaves storeInfos null, which resolveDifferentialControlInfos turns
        // into an empty list, and leaves the layout number blank.
        DynamicObject billTypeObj = BillTypeReader.loadBillTypeObject(entityNumber, billTypeId);
        DynamicObjectCollection storeInfos = billTypeObj == null ? null
                : billTypeObj.getDynamicObjectCollection("fieldcontrolentry");
        // A blank layout number makes getFullControlInfos fall back to the entity-level field set;
        // it is replaced only when the bill type names a non-blank layout solution.
        String layoutNumber = "";
        if (billTypeObj != null) {
            String layoutId = billTypeObj.getString("layoutsolution");
            if (StringUtils.isNotBlank(layoutId)) {
                layoutNumber = BillTypeReader.loadLayoutNumber(entityNumber, layoutId);
            }
        }

        // The controllable fields of the chosen layout, or of the entity, are the baseline; only
        // stored rows whose field key is in this map produce a difference.
        Map<String, BillTypeControlInfo> fullInfo = getFullControlInfos(layoutNumber, entityNumber);
        return resolveDifferentialControlInfos(fullInfo, storeInfos);
    }
    
    /**
     * 根据单据类型id加载所有界面的差异数据(userdesign)
     */
    public static List<DifferentialControlInfo> loadRuntimeDiffControlInfos(String entityNumber, long billTypeId) {
        // Same steps as loadDifferentialControlInfos, but the baseline comes from
        // BillTypeFieldUtils' runtime field set, so the result for the same bill type can differ.
        DynamicObject billTypeObj = BillTypeReader.loadBillTypeObject(entityNumber, billTypeId);
        DynamicObjectCollection storeInfos = billTypeObj == null ? null
                : billTypeObj.getDynamicObjectCollection("fieldcontrolentry");
        String layoutNumber = "";
        if (billTypeObj != null) {
            String layoutId = billTypeObj.getString("layoutsolution");
            if (StringUtils.isNotBlank(layoutId)) {
                layoutNumber = BillTypeReader.loadLayoutNumber(entityNumber, layoutId);
            }
        }

        Map<String, BillTypeControlInfo> fullInfo = getRuntimeFullControlInfos(layoutNumber, entityNumber);
        return resolveDifferentialControlInfos(fullInfo, storeInfos);
    }

    /**
     * Cached designer-path lookup for one bill type. A valid cached list is returned as is;
     * otherwise the list is read from runtime metadata or, failing that, recomputed and written
     * back, and in both cases it is cached with the modify time used for the check.
     */
    public static List<DifferentialControlInfo> loadDifferentialControlInfosFromCache(String entityNumber,
            long billTypeId) {
        EntityControlCacheInfos entityControlCacheInfos = BillTypeLocalCache.getEntityControlCacheInfos(entityNumber);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        // A version mismatch between the live entity metadata and the cached entry drops every
        // bill type cached for this entity, not only the requested one.
        if (entityControlCacheInfos != null
                && !StringUtils.equals(mainType.getVersion(), entityControlCacheInfos.getEntityVersion())) {
            BillTypeLocalCache.removeEntityControlCacheInfos(entityNumber);
            entityControlCacheInfos = null;
        }
        BillTypeControlCacheInfo billTypeControlCacheInfo = null;

        // 查询修改时间
        DynamicObject modityTimeObj = BillTypeReader.loadModifyTimeFromCache(entityNumber, billTypeId);
        // A null modify time counts as 0, so a bill type with no modify time still compares equal
        // to a cache entry stored with 0.
        Date modifyTimeStamp = modityTimeObj.getDate("modifytime");
        long modifyTime = modifyTimeStamp == null ? 0 : modifyTimeStamp.getTime();

        // 如果缓存存在且未失效，直接返回
        if (entityControlCacheInfos != null) {
            billTypeControlCacheInfo = entityControlCacheInfos.getBillTypeCacheInfos().get(billTypeId);
            if (billTypeControlCacheInfo != null) {
                boolean reloadModifyTime = false;
                // When the entry says its version needs checking, the modify time read through the
                // cache is replaced by a fresh DB read, so an edit not yet seen by that cache
                // still invalidates the entry.
                if (billTypeControlCacheInfo.needCheckVersion()) {
                    modifyTime = BillTypeReader.loadModifyTimeFormDB(entityNumber, billTypeId);
                    reloadModifyTime = true;
                }
                if (!billTypeControlCacheInfo.isTimeOut()
                        && Long.compare(billTypeControlCacheInfo.getBillTypeModifyTime(), modifyTime) == 0) {
                    if (reloadModifyTime) {
                        // The check-version time is reset only when the DB was actually consulted
                        // for this match.
                        billTypeControlCacheInfo.resetLastCheckVersionTime();
                    }
                    return billTypeControlCacheInfo.getDeffControlInfos();
                }
                // A timed-out or outdated entry is discarded here and replaced below by a new
                // entry under the same id.
                billTypeControlCacheInfo = null;
            }
        }

        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        List<DifferentialControlInfo> differentialControlInfos = null;
        // A non-blank serialized list stored as runtime metadata for this bill type id is
        // preferred over recomputing from the bill type and its layout.
        String billTypeCtlInfo = metadataService.loadEntityRuntimeMeta(entityNumber,
                RuntimeMetaType.BilltypeCtlInfo.getValue(), String.valueOf(billTypeId));
        if (StringUtils.isNotBlank(billTypeCtlInfo)) {
            differentialControlInfos = SerializationUtils.fromJsonStringToList(billTypeCtlInfo,
                    DifferentialControlInfo.class);
        } else {
            // The recomputed list is written back through BillTypeWriter, so a later cache miss
            // can read it from runtime metadata instead of recomputing.
            differentialControlInfos = loadDifferentialControlInfos(entityNumber, billTypeId);
            // 保存rt存储
            storeDifferentialControlInfos(entityNumber, billTypeId, differentialControlInfos);
        }
        // 保存缓存
        if (entityControlCacheInfos == null) {
            entityControlCacheInfos = new EntityControlCacheInfos(entityNumber, mainType.getVersion());
        }
        // The entry records modifyTime as it stands here, which is the DB value when it was
        // reloaded above.
        billTypeControlCacheInfo = new BillTypeControlCacheInfo(billTypeId, modifyTime);
        billTypeControlCacheInfo.setDeffControlInfos(differentialControlInfos);
        // The entity entry is changed in place and then put back, so an entity entry created just
        // above is registered as well.
        entityControlCacheInfos.getBillTypeCacheInfos().put(billTypeId, billTypeControlCacheInfo);
        BillTypeLocalCache.putEntityControlCacheInfos(entityNumber, entityControlCacheInfos);
        return differentialControlInfos;
    }
    
    /**
     * Runtime-path counterpart that uses the separate runtime cache; on a miss it always
     * recomputes from the runtime field set and neither reads nor writes runtime metadata.
     */
    public static List<DifferentialControlInfo> loadRuntimeDiffControlInfosFromCache(String entityNumber,
            long billTypeId) {
        
        EntityControlCacheInfos entityControlCacheInfos = BillTypeLocalCache.getRuntimeEntityControlCache(entityNumber);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (entityControlCacheInfos != null
                && !StringUtils.equals(mainType.getVersion(), entityControlCacheInfos.getEntityVersion())) {
            BillTypeLocalCache.removeRuntimeEntityControlCache(entityNumber);
            entityControlCacheInfos = null;
        }
        BillTypeControlCacheInfo billTypeControlCacheInfo = null;

        // 查询修改时间
        DynamicObject modityTimeObj = BillTypeReader.loadModifyTimeFromCache(entityNumber, billTypeId);
        Date modifyTimeStamp = modityTimeObj.getDate("modifytime");
        long modifyTime = modifyTimeStamp == null ? 0 : modifyTimeStamp.getTime();

        // 如果缓存存在且未失效，直接返回
        if (entityControlCacheInfos != null) {
            billTypeControlCacheInfo = entityControlCacheInfos.getBillTypeCacheInfos().get(billTypeId);
            if (billTypeControlCacheInfo != null) {
                boolean reloadModifyTime = false;
                if (billTypeControlCacheInfo.needCheckVersion()) {
                    modifyTime = BillTypeReader.loadModifyTimeFormDB(entityNumber, billTypeId);
                    reloadModifyTime = true;
                }
                if (!billTypeControlCacheInfo.isTimeOut()
                        && Long.compare(billTypeControlCacheInfo.getBillTypeModifyTime(), modifyTime) == 0) {
                    if (reloadModifyTime) {
                        billTypeControlCacheInfo.resetLastCheckVersionTime();
                    }
                    return billTypeControlCacheInfo.getDeffControlInfos();
                }
                billTypeControlCacheInfo = null;
            }
        }

        List<DifferentialControlInfo> differentialControlInfos = loadRuntimeDiffControlInfos(entityNumber, billTypeId);
		// 保存缓存
		if (entityControlCacheInfos == null) {
			entityControlCacheInfos = new EntityControlCacheInfos(entityNumber, mainType.getVersion());
		}
		billTypeControlCacheInfo = new BillTypeControlCacheInfo(billTypeId, modifyTime);
		billTypeControlCacheInfo.setDeffControlInfos(differentialControlInfos);
		entityControlCacheInfos.getBillTypeCacheInfos().put(billTypeId, billTypeControlCacheInfo);
		BillTypeLocalCache.putRuntimeEntityControlCache(entityNumber, entityControlCacheInfos);
		return differentialControlInfos;
    }
    

    /**
     * 获取matadata中控制的所有字段信息
     */
    public static Map<Object, List<BillTypeControlInfo>> loadFullControlInfos(String entityNumber) {
        // For each sub bill type of the entity, merges its stored rows with the full field set of
        // its layout, giving a complete control list rather than only the differences.
        Map<Object, List<BillTypeControlInfo>> result = new HashMap<>(16);
        Map<Object, DynamicObject> allStoreInfos = BillTypeReader.loadSubBillTypeObjectsFromCache(entityNumber);
        Map<String, Map<String, Object>> layouts = BillTypeReader.loadBillLayoutByFormId(entityNumber);
        for (Entry<Object, DynamicObject> entry : allStoreInfos.entrySet()) {
            Map<String, BillTypeControlInfo> fullInfo = null;
            String layoutId = (String)entry.getValue().get("layoutsolution");
            // A layout id that is blank or not among the entity's layouts falls back to the
            // entity-level field set.
            if (StringUtils.isNotBlank(layoutId) && layouts.containsKey(layoutId)) {
                fullInfo = FieldApInfoUtils.getFullControlInfos((String)layouts.get(layoutId).get("number"),entityNumber);
            } else {
                fullInfo = FieldApInfoUtils.getFullControlInfos(entityNumber);
            }
            DynamicObjectCollection storeInfos = entry.getValue()
                    .getDynamicObjectCollection("fieldcontrolentry");
            // Only must-input is taken from the stored rows here; visibility, locks and default
            // values are not merged.
            List<BillTypeControlInfo> controlInfos = mergeMustInputInfos(fullInfo, storeInfos);
            result.put(entry.getKey(), controlInfos);
        }
        return result;
    }

    public static Map<Object, List<DifferentialControlInfo>> loadAllDifferentialControlInfosFromCache(
            String entityNumber) {
        // Batch cached lookup over every bill type that has a modify time in the DB: valid cache
        // entries are reused, the rest are rebuilt together and cached.
        Map<Object, List<DifferentialControlInfo>> result = new HashMap<>();
        EntityControlCacheInfos entityControlCacheInfos = BillTypeLocalCache.getEntityControlCacheInfos(entityNumber);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (entityControlCacheInfos != null
                && !StringUtils.equals(mainType.getVersion(), entityControlCacheInfos.getEntityVersion())) {
            BillTypeLocalCache.removeEntityControlCacheInfos(entityNumber);
            entityControlCacheInfos = null;
        }
        if (entityControlCacheInfos == null) {
            entityControlCacheInfos = new EntityControlCacheInfos(entityNumber, mainType.getVersion());
        }
        // Modify times come straight from the DB here, with no needCheckVersion step as in the
        // single-id lookup; bill types absent from this map are neither returned nor rebuilt.
        Map<Object, Long> billTypeModifyTimeObjs = BillTypeReader.loadModifytimesFormDB(entityNumber);
        List<Long> rebuildBillTypeIds = new ArrayList<>(billTypeModifyTimeObjs.size());
        for (Entry<Object, Long> entry : billTypeModifyTimeObjs.entrySet()) {
            BillTypeControlCacheInfo billTypeControlCacheInfo = null;
            // Keys are unboxed to long, so the reader's map must be keyed by Long.
            long billTypeId = (long)entry.getKey();
            long modifyTime = entry.getValue();
            billTypeControlCacheInfo = entityControlCacheInfos.getBillTypeCacheInfos().get(billTypeId);
            if (billTypeControlCacheInfo == null) {
                rebuildBillTypeIds.add(billTypeId);
            } else if (!billTypeControlCacheInfo.isTimeOut()
                    && Long.compare(billTypeControlCacheInfo.getBillTypeModifyTime(), modifyTime) == 0) {
                result.put(billTypeId, billTypeControlCacheInfo.getDeffControlInfos());
            } else {
                rebuildBillTypeIds.add(billTypeId);
            }
        }
        if (!rebuildBillTypeIds.isEmpty()) {
            // 生成差异
            Map<Object, List<DifferentialControlInfo>> rebuildControlInfos = rebuildDifferentialControlInfos(
                    entityNumber, rebuildBillTypeIds);
            result.putAll(rebuildControlInfos);
            // 刷新缓存
            for (Entry<Object, List<DifferentialControlInfo>> entry : rebuildControlInfos.entrySet()) {
                Long billTypeId = (Long)entry.getKey();
                // A rebuilt id is looked up in the modify-time map with a default of 0, the same
                // value used for a missing date.
                long modifyTime = billTypeModifyTimeObjs.getOrDefault(billTypeId, 0L).longValue();
                BillTypeControlCacheInfo billTypeControlCacheInfo = new BillTypeControlCacheInfo(billTypeId,
                        modifyTime);
                billTypeControlCacheInfo.setDeffControlInfos(entry.getValue());
                entityControlCacheInfos.getBillTypeCacheInfos().put(billTypeId, billTypeControlCacheInfo);
            }
        }
        // The entity entry is put back even when nothing was rebuilt, which keeps an entry created
        // above registered under the current version.
        BillTypeLocalCache.putEntityControlCacheInfos(entityNumber, entityControlCacheInfos);
        return result;
    }

    public static Map<Object, List<DifferentialControlInfo>> loadRuntimeDiffControlInfosFromCache(
            String entityNumber) {
        // Runtime-path counterpart of the batch lookup, using the runtime cache and rebuilding
        // through rebuildRuntimeDiffControlInfos.
        Map<Object, List<DifferentialControlInfo>> result = new HashMap<>();
        EntityControlCacheInfos entityControlCacheInfos = BillTypeLocalCache.getRuntimeEntityControlCache(entityNumber);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (entityControlCacheInfos != null
                && !StringUtils.equals(mainType.getVersion(), entityControlCacheInfos.getEntityVersion())) {
            BillTypeLocalCache.removeRuntimeEntityControlCache(entityNumber);
            entityControlCacheInfos = null;
        }
        if (entityControlCacheInfos == null) {
            entityControlCacheInfos = new EntityControlCacheInfos(entityNumber, mainType.getVersion());
        }
        Map<Object, Long> billTypeModifyTimes = BillTypeReader.loadModifytimesFormDB(entityNumber);
        List<Long> rebuildBillTypeIds = new ArrayList<>(billTypeModifyTimes.size());
        for (Entry<Object, Long> entry : billTypeModifyTimes.entrySet()) {
            BillTypeControlCacheInfo billTypeControlCacheInfo = null;
            long billTypeId = (long)entry.getKey();
            long modifyTime = entry.getValue();
            billTypeControlCacheInfo = entityControlCacheInfos.getBillTypeCacheInfos().get(billTypeId);
            if (billTypeControlCacheInfo == null) {
                rebuildBillTypeIds.add(billTypeId);
            } else if (!billTypeControlCacheInfo.isTimeOut()
                    && Long.compare(billTypeControlCacheInfo.getBillTypeModifyTime(), modifyTime) == 0) {
                result.put(billTypeId, billTypeControlCacheInfo.getDeffControlInfos());
            } else {
                rebuildBillTypeIds.add(billTypeId);
            }
        }
        if (!rebuildBillTypeIds.isEmpty()) {
            // 生成差异
            Map<Object, List<DifferentialControlInfo>> rebuildControlInfos = rebuildRuntimeDiffControlInfos(entityNumber,
                    rebuildBillTypeIds);
            // Rebuilt lists are added to the result and cached; valid cached ones were already
            // added in the loop above.
            result.putAll(rebuildControlInfos);
            // 刷新缓存
            for (Entry<Object, List<DifferentialControlInfo>> entry : rebuildControlInfos.entrySet()) {
                Long billTypeId = (Long)entry.getKey();
                long modifyTime = billTypeModifyTimes.getOrDefault(billTypeId, 0L).longValue();
                BillTypeControlCacheInfo billTypeControlCacheInfo = new BillTypeControlCacheInfo(billTypeId,
                        modifyTime);
                billTypeControlCacheInfo.setDeffControlInfos(entry.getValue());
                entityControlCacheInfos.getBillTypeCacheInfos().put(billTypeId, billTypeControlCacheInfo);
            }
        }
        // Stored under the runtime cache key, separate from the designer-path entry for the same
        // entity.
        BillTypeLocalCache.putRuntimeEntityControlCache(entityNumber, entityControlCacheInfos);
        return result;
    }

    public static void storeDifferentialControlInfos(String entityNumber, Long billtypeId,
            List<DifferentialControlInfo> difInfos) {
        BillTypeWriter.storeDifferentialControlInfos(entityNumber, billtypeId, difInfos);
    }

    public static void deleteBillTypeRuntime(String entityNumber, Long billtypeId) {
        BillTypeWriter.deleteBillTypeRuntime(entityNumber, billtypeId);
    }

    public static void deleteBillTypeRuntime(Long billtypeId) {
        BillTypeWriter.deleteBillTypeRuntime(billtypeId);
    }

    /**
     * Rebuilds difference lists for the given ids: each bill type first tries its serialized
     * runtime metadata, otherwise it is resolved against its layout's field set and the result is
     * stored.
     */
    private static Map<Object, List<DifferentialControlInfo>> rebuildDifferentialControlInfos(String entityNumber,
            List<Long> rebuildBillTypeIds) {
        Map<Object, List<DifferentialControlInfo>> result = new HashMap<>(16);
        Map<Object, DynamicObject> billTypeObjs = BillTypeReader.loadSubBillTypeObjectsFromCache(rebuildBillTypeIds);
        Map<String, Map<String, Object>> layouts = BillTypeReader.loadBillLayoutByFormId(entityNumber);
        Map<String, Map<String, BillTypeControlInfo>> layoutControlInfos = new HashMap<>();
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        for (Entry<Object, DynamicObject> entry : billTypeObjs.entrySet()) {
            Long billTypeId = (Long)entry.getKey();
            DynamicObject billTypeObj = entry.getValue();
            List<DifferentialControlInfo> differentialControlInfos = null;
            String billTypeCtlInfo = metadataService.loadEntityRuntimeMeta(entityNumber,
                    RuntimeMetaType.BilltypeCtlInfo.getValue(), String.valueOf(entry.getKey()));
            if (StringUtils.isNotBlank(billTypeCtlInfo)) {
                differentialControlInfos = SerializationUtils.fromJsonStringToList(billTypeCtlInfo,
                        DifferentialControlInfo.class);
            } else {
                // The layout number defaults to the entity number, not to blank, so for a bill
                // type without a known layout getFullControlInfos takes the layout-and-entity
                // branch with the entity number as layout.
                String layoutNumber = entityNumber;
                String layoutId = (String)billTypeObj.get("layoutsolution");
                if (StringUtils.isNotBlank(layoutId) && layouts.containsKey(layoutId)) {
                    layoutNumber = (String)layouts.get(layoutId).get("number");
                }
                Map<String, BillTypeControlInfo> layoutControlInfo = layoutControlInfos.get(layoutNumber);
                if (layoutControlInfo == null) {
                    layoutControlInfo = getFullControlInfos(layoutNumber, entityNumber);
                }
                DynamicObjectCollection storeInfos = billTypeObj
                        .getDynamicObjectCollection("fieldcontrolentry");
                differentialControlInfos = resolveDifferentialControlInfos(layoutControlInfo, storeInfos);
                // Written back so the next rebuild of this id can take the runtime-metadata
                // branch.
                storeDifferentialControlInfos(entityNumber, billTypeId, differentialControlInfos);
            }

            // Only ids that loadSubBillTypeObjectsFromCache returned appear in the result, so the
            // caller caches nothing for an id it does not return.
            result.put(entry.getKey(), differentialControlInfos);
        }
        return result;
    }

    /**
     * Runtime-path rebuild: same layout choice as rebuildDifferentialControlInfos, but it always
     * resolves against the runtime field set and stores nothing.
     */
    private static Map<Object, List<DifferentialControlInfo>> rebuildRuntimeDiffControlInfos(String entityNumber,
            List<Long> rebuildBillTypeIds) {
        Map<Object,List<DifferentialControlInfo>> result = new HashMap<>(16);
        Map<Object,DynamicObject> billTypeObjs = BillTypeReader.loadSubBillTypeObjectsFromCache(rebuildBillTypeIds);
        Map<String,Map<String,Object>> layouts = BillTypeReader.loadBillLayoutByFormId(entityNumber);
        Map<String,Map<String,BillTypeControlInfo>> layoutControlInfos = new HashMap<>();
        for(Entry<Object,DynamicObject> entry:billTypeObjs.entrySet()){
            DynamicObject billTypeObj = entry.getValue();
            String layoutNumber = entityNumber;
            String layoutId = (String)billTypeObj.get("layoutsolution");
            if(StringUtils.isNotBlank(layoutId) && layouts.containsKey(layoutId)){
                layoutNumber = (String)layouts.get(layoutId).get("number");
            }
            Map<String,BillTypeControlInfo> layoutControlInfo = layoutControlInfos.get(layoutNumber);
            if(layoutControlInfo == null){
                layoutControlInfo = getRuntimeFullControlInfos(layoutNumber, entityNumber);
            }
            DynamicObjectCollection storeInfos = billTypeObj.getDynamicObjectCollection("fieldcontrolentry");
            List<DifferentialControlInfo> differentialControlInfos = resolveDifferentialControlInfos(layoutControlInfo, storeInfos);
            result.put(entry.getKey(), differentialControlInfos);
        }
        return result;
    }
    /**
     * 根据所有可以控制的集合，和已设置的差异，生成差异数据
     */
    private static List<DifferentialControlInfo> resolveDifferentialControlInfos(
            Map<String, BillTypeControlInfo> fullInfo, DynamicObjectCollection storeInfos) {
        // Difference objects keep the order in which their field keys first appear in the stored
        // rows; finishedFields maps each key to its object, so duplicate rows update the same
        // object.
        List<DifferentialControlInfo> difInfos = new ArrayList<>();
        Map<String, DifferentialControlInfo> finishedFields = new HashMap<>();
        // A bill type with no stored rows yields an empty list, meaning no field differs from the
        // baseline.
        if (storeInfos == null) {
            return difInfos;
        }
        for (DynamicObject storeInfo : storeInfos) {
            String fieldKey = storeInfo.getString("fieldkey");
            BillTypeControlInfo fieldInfo = fullInfo.get(fieldKey);
            // Stored rows for fields the baseline does not offer are ignored.
            if (fieldInfo == null) {
                continue;
            }
            DifferentialControlInfo differentialControlInfo = finishedFields.get(fieldKey);
            if (differentialControlInfo == null) {
                differentialControlInfo = new DifferentialControlInfo();
                difInfos.add(differentialControlInfo);
                finishedFields.put(fieldKey, differentialControlInfo);
            }
            differentialControlInfo.setFieldKey(fieldKey);
            differentialControlInfo.setFieldId(fieldInfo.getFieldId());
            differentialControlInfo.setEntityFieldKey(fieldInfo.getEntityFieldKey());
            // Must-input can only be switched on: baseline false with stored true sets true, while
            // baseline true with stored false sets nothing, so the field stays must-input.
            if (!Objects.equals(storeInfo.getBoolean("mustinput"), fieldInfo.isMustInput())) {
                // 只有差异时，才设置值
                if (!fieldInfo.isMustInput()) {
                    differentialControlInfo.setMustInput(true);
                }

            }
            // Visibility per status ends up true only when both the baseline and the stored flag
            // are true: a mismatch records false and a match records the baseline value. For
            // example, baseline true with stored false gives false, and baseline false with stored
            // true also gives false.
            for (Entry<String, String> entry : BillTypeReader.VISIBLE2STATUS.entrySet()) {
                if (!Objects.equals(storeInfo.get(entry.getKey()), fieldInfo.isVisible(entry.getValue()))) {
                    // 只有差异时，才设置值
                    differentialControlInfo.addVisible(entry.getValue(), false);
                } else {
                    differentialControlInfo.addVisible(entry.getValue(), fieldInfo.isVisible(entry.getValue()));
                }
            }
            // Locks combine the other way: a mismatch records true and a match records the
            // baseline, so a status is locked when either side locks it. For example, baseline
            // false with stored true gives true.
            for (Entry<String, String> entry : BillTypeReader.LOCK2STATUS.entrySet()) {
                if (!Objects.equals(storeInfo.get(entry.getKey()), fieldInfo.isLock(entry.getValue()))) {
                    // 只有差异时，才设置值
                    differentialControlInfo.addLock(entry.getValue(), true);
                } else {
                    differentialControlInfo.addLock(entry.getValue(), fieldInfo.isLock(entry.getValue()));
                }
            }
            // 默认值
            if(StringUtils.isNotBlank(storeInfo.getString("defaultvalue"))){
                // A non-blank stored default value is recorded; with duplicate rows for one key,
                // the last non-blank one wins.
                differentialControlInfo.setDefaultValue(storeInfo.getString("defaultvalue"));
            }
        }
        return difInfos;
    }

    /**
     * 将matadata的所有控制字段与保存的字段信息合并，独立控制必录字段
     */
    private static List<BillTypeControlInfo> mergeMustInputInfos(Map<String, BillTypeControlInfo> fullInfo,
            DynamicObjectCollection storeInfos) {

        // Unlike resolveDifferentialControlInfos there is no null check here, so storeInfos must
        // be non-null.
        List<BillTypeControlInfo> allInfos = new ArrayList<>(10);
        Set<String> deffControlKeys = new HashSet<>();
        for (DynamicObject storeInfo : storeInfos) {
            String fieldKey = storeInfo.getString("fieldkey");
            BillTypeControlInfo fieldInfo = fullInfo.get(fieldKey);
            // For a stored field known to the baseline, a new info holding only the key, and
            // must-input when the baseline is false and the stored flag is true, replaces the
            // baseline info; duplicate rows for one key each add an info.
            BillTypeControlInfo controlInfo = new BillTypeControlInfo();
            if (fieldInfo != null) {
                if (!Objects.equals(storeInfo.getBoolean("mustinput"),
                        fieldInfo.isMustInput())) {
                    // 只有差异时，才设置值
                    if (!fieldInfo.isMustInput()) {
                        controlInfo.setMustInput(true);
                    }

                }
                controlInfo.setFieldKey(fieldKey);
                allInfos.add(controlInfo);
            }
            // Every stored key is marked, including keys the baseline lacks, so baseline fields
            // that have a stored row are not added again below.
            deffControlKeys.add(fieldKey);
        }

        // 保存未差异的信息
        for (Entry<String, BillTypeControlInfo> entry : fullInfo.entrySet()) {
            // Baseline fields without stored rows are added as the baseline objects themselves,
            // after the stored ones.
            if (!deffControlKeys.contains(entry.getKey())) {
                allInfos.add(entry.getValue());
            }
        }

        return allInfos;
    }

    /**
     * A blank layout number selects the entity-level field set; any other value, including the
     * entity number itself, selects that layout's set.
     */
    private static Map<String, BillTypeControlInfo> getFullControlInfos(String layoutNumber, String entityNumber) {
        return StringUtils.isBlank(layoutNumber) ? FieldApInfoUtils.getFullControlInfos(entityNumber)
                : FieldApInfoUtils.getFullControlInfos(layoutNumber, entityNumber);
    }
    
    /**
     * Same choice as getFullControlInfos, made against BillTypeFieldUtils' runtime field sets.
     */
    private static Map<String, BillTypeControlInfo> getRuntimeFullControlInfos(String layoutNumber, String entityNumber) {
        return StringUtils.isBlank(layoutNumber) ? BillTypeFieldUtils.getRuntimeFullControlInfos(entityNumber)
                : BillTypeFieldUtils.getRuntimeFullControlInfos(layoutNumber, entityNumber);
    }

}

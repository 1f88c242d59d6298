/*
 * Resolves how far an extension may change one property of one element, and which ids the base
 * (parent) metadata already holds for a list property. A lock type comes first from the metadata's
 * own extension element list. Failing that, it comes from a JSON config bundled on the classpath,
 * which is parsed once and kept, with each resolved key, in a local memory cache for the current
 * account reached through a per-thread handle. The base-id lookups read the parent metadata and
 * collect primary keys through getKeySet. They store the result as JSON in the caller's page
 * cache, so later calls on the same page skip the metadata reads.
 */
package kd.bos.metadata.extensible;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.IPageCache;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.CoreLicenseService;

public class ExtensibleDao {

    /**
     * Cache key for the whole parsed lock-type config map. It shares the cache with the per-lookup
     * keys, which always contain "|" and so never equal it.
     */
    private static final String EXTLOCKTYPELIST = "extlocktypelist";

    /**
     * Returns this thread's handle to the account's "extconfig" cache, creating it on first use
     * with a 10000-item cap. Every cache read and write in this class goes through here.
     */
    private static LocalMemoryCache getLocalCache(){
        return ThreadCache.get(ExtensibleDao.class.getName(), () -> {
            CacheConfigInfo info = new CacheConfigInfo();
            info.setTimeout(60 * 60); // one hour
            info.setMaxItemSize(10000);
            return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "extconfig", info);
        }, true);
    }

    /**
     * Lock type of one property of one element in an extension. Only metadata with dev type "2"
     * and an ISV other than "kdxk" or "kdtest" can get anything but defaults. An explicit,
     * non-default entry in the metadata's own extension list wins; otherwise, when global limits
     * are enabled, the bundled config decides.
     */
    public static ExtLockTypeEnum getExtLockType(AbstractMetadata metadata,String type,String modelType, String element, String property){
        if (!metadata.getDevType().equalsIgnoreCase("2")) {
            return ExtLockTypeEnum.defaults;
        }
        if (!"kdxk".equals(metadata.getIsv()) && !"kdtest".equals(metadata.getIsv())) {
            List<ExtElement> extElements = null;
            // Callers must pass FormMetadata or EntityMetadata; any other type fails the cast.
            if (metadata instanceof FormMetadata) {
                extElements = ((FormMetadata) metadata).getExtElements();
            } else {
                extElements = ((EntityMetadata) metadata).getExtElements();
            }
            if (extElements != null) {
                for (ExtElement extElement: extElements) {
                    // Type, element and property match here ignoring case, while the switch below
                    // matches type exactly.
                    if (extElement.getType().equalsIgnoreCase(type)) {
                        List<Item> items = extElement.getItems();
                        for (Item item: items) {
                            if (item.getId().equalsIgnoreCase(element)) {
                                List<Prop> props = item.getProps();
                                for (Prop prop: props) {
                                    if (prop.getId().equalsIgnoreCase(property)) {
                                        // A defaults entry only ends the search of this item's
                                        // props. The outer loops keep looking, and if nothing else
                                        // matches, the config lookup below runs.
                                        if (prop.getLockType() == ExtLockTypeEnum.defaults) {
                                            break;
                                        }
                                        return prop.getLockType();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!metadata.isEnableGlobalExtLimits()) {
                return ExtLockTypeEnum.defaults;
            }
            ExtLockTypeEnum extLockType;
            // Form rules and business rules are looked up as the Field type's ClientRules or Rules
            // property with a blank element, e.g. key Field|<modelType>||ClientRules. When a
            // specific rule property is asked for, speciallock is tightened to lock.
            switch (type) {
                case "FormRule":
                    extLockType = getCommonExtLockType("Field", modelType, "", "ClientRules");
                    if (StringUtils.isNotBlank(property) && extLockType == ExtLockTypeEnum.speciallock) {
                        extLockType = ExtLockTypeEnum.lock;
                    }
                    break;
                case "BizRule":
                    extLockType = getCommonExtLockType("Field", modelType, "", "Rules");
                    if (StringUtils.isNotBlank(property) && extLockType == ExtLockTypeEnum.speciallock) {
                        extLockType = ExtLockTypeEnum.lock;
                    }
                    break;
                default:
                    extLockType = getCommonExtLockType(type, modelType, element, property);
                    break;
            }
            return extLockType;
        }
        return ExtLockTypeEnum.defaults;
    }

    /**
     * Reads the metadata as MetaCategory.Entity and delegates, so entityId must name entity
     * metadata.
     */
    public static ExtLockTypeEnum getExtLockType(String entityId,String type,String modelType, String element, String property){
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        return getExtLockType(entityMetadata, type, modelType, element,property);
    }

    /**
     * Ids held in the propertyName list of the base entity's operation opId, cached in the page
     * cache under operation_<opId>_<propertyName>. A cached "[]" is not blank, so an empty result
     * is also served from the cache.
     */
    public static Set<String> getBaseOperationPropIds(IPageCache pageCache,String entityId, String opId, String propertyName){
        String s = pageCache.get("operation_" + opId + "_" + propertyName);
        if (StringUtils.isNotBlank(s)) {
            return (Set<String>) SerializationUtils.fromJsonString(s, Set.class);
        }

        DesignEntityMeta designEntityMeta = BusinessDataReader.read(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), false);
        // Only extensions (dev type "2") have a base to compare with; other entities get an empty
        // set that is not cached.
        if (!"2".equals(designEntityMeta.getDevType())) {
            return new HashSet<>(1);
        }
        String lockProperty = propertyName;
        if (propertyName.equals("RefreshFields")) {
            lockProperty =  "refreshfieldsafterop";
        }

        // The parent id names the base entity; its first item is taken as the main entity, which
        // holds the operations.
        AbstractMetadata metadata = getBaseMetadata(designEntityMeta.getParentId(), OrmUtils.getDataEntityType(DesignEntityMeta.class));
        MainEntity mainEntity = (MainEntity) ((EntityMetadata) metadata).getItems().get(0);
        List<?> items = mainEntity.getOperations();

        // No complex-value function is passed, so a propertyName whose value is not a list throws
        // IllegalArgumentException.
        Set<String> idSet = getKeySet(items, opId, propertyName);

        pageCache.put("operation_" + opId + "_" + propertyName, SerializationUtils.toJsonString(idSet));
        return idSet;
    }

    /**
     * The Form category reads the parent as a design form; every other category reads it as a
     * design entity.
     */
    public static AbstractMetadata getBaseMetadata(String parentId, MetaCategory metaCategory){
        return getBaseMetadata(parentId, metaCategory == MetaCategory.Form ? OrmUtils.getDataEntityType(DesignFormMeta.class) : OrmUtils.getDataEntityType(DesignEntityMeta.class));
    }

    protected static AbstractMetadata getBaseMetadata(String parentId, IDataEntityType dataEntityType){
        return new MetadataReader().readMeta(parentId, dataEntityType, false ,true);
    }

    /**
     * Same as the full overload, with lock checking on and no handler for non-list values.
     */
    public static Set<String> getBasePropIds(IPageCache pageCache,MetaCategory metaCategory,String entityId, String elementId, String propertyName) {
        return getBasePropIds(pageCache,metaCategory,entityId,elementId,propertyName,true,null);
    }
    /**
     * Ids the base metadata holds for one element's list property. The cache key
     * base_<elementId>_<propertyName> leaves out entityId and metaCategory, so within one page
     * cache the same element and property share one result.
     */
    public static Set<String> getBasePropIds(IPageCache pageCache,MetaCategory metaCategory,String entityId, String elementId, String propertyName,boolean checkLock,Function<Object, Set<String>> getComplexFunc) {
        String s = pageCache.get("base_" + elementId + "_" + propertyName);
        if (StringUtils.isNotBlank(s)) {
            return (Set<String>) SerializationUtils.fromJsonString(s, Set.class);
        }
        AbstractMetadata entityMetadata = MetadataDao.readMeta(entityId, metaCategory);
        ExtLockTypeEnum extLockType = getExtLockType(entityMetadata,"Field",entityMetadata.getModelType(),elementId,propertyName);
        // With checkLock, a property that is not locked (defaults or unlock) needs no base ids.
        // The empty set is cached so the metadata is not read again.
        if (checkLock && (extLockType == ExtLockTypeEnum.defaults || extLockType == ExtLockTypeEnum.unlock) ) {
            pageCache.put("base_" + elementId + "_" + propertyName, SerializationUtils.toJsonString(Collections.emptySet()));
            return Collections.emptySet();
        }
        // The extension's parent id names the base metadata read here.
        AbstractMetadata metadata = new MetadataReader().readMeta(entityMetadata.getParentId(),
                metaCategory == MetaCategory.Form ? OrmUtils.getDataEntityType(DesignFormMeta.class) : OrmUtils.getDataEntityType(DesignEntityMeta.class)
                , false, true);
        List<?> items = null;
        if (metaCategory == MetaCategory.Form) {
            items = ((FormMetadata)metadata).getItems();
        } else {
            items = ((EntityMetadata) metadata).getItems();
        }
        Set<String> idSet = getKeySet(items, elementId, propertyName,getComplexFunc);
        // For a bill form the element may live in the list, mobile or mobile list layout instead.
        // Each is tried in that order only while the set is still empty, and a missing layout is
        // skipped.
        if (metaCategory == MetaCategory.Form){
            if(((FormMetadata)metadata).getRootAp() instanceof BillFormAp) {
                if (idSet.isEmpty()){
                    FormMetadata listMeta = ((BillFormAp) ((FormMetadata) metadata).getRootAp()).getListMeta();
                    if (listMeta != null) {
                        idSet = getKeySet(listMeta.getItems(), elementId, propertyName,getComplexFunc);
                    }
                }
                if (idSet.isEmpty()){
                    FormMetadata mobileMeta = ((BillFormAp) ((FormMetadata) metadata).getRootAp()).getMobMeta();
                    if (mobileMeta != null) {
                        idSet = getKeySet(mobileMeta.getItems(), elementId, propertyName,getComplexFunc);
                    }
                }
                if (idSet.isEmpty()){
                    FormMetadata mobileListMeta = ((BillFormAp) ((FormMetadata) metadata).getRootAp()).getMobListMeta();
                    if (mobileListMeta != null) {
                        idSet = getKeySet(mobileListMeta.getItems(), elementId, propertyName,getComplexFunc);
                    }
                }
            }
        }
        // The cached value is whichever set was found last, possibly empty.
        pageCache.put("base_" + elementId + "_" + propertyName, SerializationUtils.toJsonString(idSet));
        return idSet;
    }

    private static Set<String> getKeySet(List<?> items, String elementId, String propertyName){
       return getKeySet(items,elementId,propertyName,null);
    }

    /**
     * Finds the first item that is an AbstractElement whose id equals elementId exactly, and
     * returns the string forms of the primary keys in its propertyName list. No such item, or no
     * such property, gives an immutable empty set, so callers must not add to results. Example: an
     * element whose list holds entries with keys 101 and 102 yields {"101","102"}.
     */
    private static Set<String> getKeySet(List<?> items, String elementId, String propertyName,Function<Object, Set<String>> getComplexFunc){
        for (Object item : items) {
            if (item instanceof AbstractElement && elementId.equals(((AbstractElement) item).getId())) {
                IDataEntityType dataEntityType = OrmUtils.getDataEntityType(item.getClass());
                IDataEntityProperty property = dataEntityType.getProperties().get(propertyName);
                if (property != null) {
                    Object listValue = property.getValue(item);
                    // A non-list value is handed to getComplexFunc and its result is returned as
                    // is. Without a function, the property name is thrown as
                    // IllegalArgumentException.
                    if (!(listValue instanceof List)){
                        if (getComplexFunc != null){
                           return  getComplexFunc.apply(listValue);
                        }else {
                            throw new IllegalArgumentException(propertyName);
                        }
                    }
                    List<?> list = (List<?>) listValue;
                    Set<String> set = new HashSet<>(16);
                    if (list.isEmpty()) {
                        return set;
                    }
                    // The key property is taken from the first entry's type and used for every
                    // entry, so the list must hold a single entity type.
                    IDataEntityType propertyType = OrmUtils.getDataEntityType(list.get(0).getClass());
                    ISimpleProperty primaryKey = propertyType.getPrimaryKey();
                    for (Object t : list) {
                        Object value = primaryKey.getValue(t);
                        set.add(value.toString());
                    }
                    return set;
                }
                return Collections.emptySet();
            }
        }
        return Collections.emptySet();
    }

    /**
     * Looks up the bundled config for type|modelType|element|property, widening step by step:
     * blank element, then blank modelType, then both blank. With no match the answer is defaults.
     * Example: Field, M, f1, p tries Field|M|f1|p, then Field|M||p, then Field||f1|p, then
     * Field|||p. Null parts become the text "null" in the key.
     */
    public static ExtLockTypeEnum getCommonExtLockType(String type,String modelType, String element, String property) {
        String key = type + "|" + modelType + "|" + element + "|" + property;
        if (getLocalCache().contains(key)) {
            return (ExtLockTypeEnum) getLocalCache().get(key);
        }
        Map<String,ExtPropertyConfig> map;
        // The parsed config is loaded on the first miss and kept under EXTLOCKTYPELIST, so edits
        // to the resource show only once the cache drops it.
        if (getLocalCache().contains(EXTLOCKTYPELIST)) {
            map = (Map<String,ExtPropertyConfig>) getLocalCache().get(EXTLOCKTYPELIST);
        } else {
            map =  loadExtPropertyConfigList();
            getLocalCache().put(EXTLOCKTYPELIST, map);
        }
        ExtPropertyConfig result = null;
        if (map.containsKey(key)){
            result = map.get(key);
        } else {
            key = type + "|" + modelType + "||" + property;
            result = map.get(key);
            if (result == null) {
                key = type + "||" + element + "|" + property;
                result = map.get(key);
            }
            if (result == null) {
                key = type + "|||" + property;
                result = map.get(key);
            }
        }
        // The answer is stored under key as it stands after the fallback steps, that is, the last
        // key tried.
        getLocalCache().put(key, result == null ? ExtLockTypeEnum.defaults : result.getExtLockType());
        return result == null ? ExtLockTypeEnum.defaults : result.getExtLockType();
    }

    /**
     * License model type 1 or 4 selects the XK variant of the config file.
     */
    private static boolean isXK(){
        int modelType = CoreLicenseService.getModelType();
        return 1 == modelType || 4 == modelType;
    }

    /**
     * Parses the "data" array of the chosen config resource into a map keyed the way
     * getCommonExtLockType looks things up. A missing resource gives an empty map, which is then
     * cached like a loaded one.
     */
    private static Map<String,ExtPropertyConfig> loadExtPropertyConfigList(){
        InputStream stream;
        if (isXK()) {
            stream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/XKExtPropertyConfig.json");
        } else {
            stream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/ExtPropertyConfig.json");
        }
        if (stream == null){
            return Collections.emptyMap();
        }
        Map<String,ExtPropertyConfig> extPropertyConfigHashMap = new HashMap<>(16);
        try {
            JSONObject data = JSON.parseObject(getContent(stream));
            JSONArray list = data.getJSONArray("data");
            for (int i = 0; i < list.size(); i++) {
               JSONObject json = list.getJSONObject(i);
               ExtPropertyConfig config = new ExtPropertyConfig();
               config.setType(json.getString("type"));
               config.setModelType(json.getString("modeltype"));
               config.setElement(json.getString("element"));
               config.setPropertyName(json.getString("propertyname"));
               // locktype must be the exact name of an ExtLockTypeEnum constant; an unknown name
               // throws IllegalArgumentException and aborts the whole load.
               config.setExtLockType(Enum.valueOf(ExtLockTypeEnum.class,json.getString("locktype")));
               // Wildcard entries must hold empty strings for modeltype or element, since a
               // missing field puts "null" into the key. A later entry with the same key replaces
               // an earlier one.
               extPropertyConfigHashMap.put(config.getType() + "|" + config.getModelType() + "|" + config.getElement() + "|" + config.getPropertyName(), config);
            }
        }catch (IOException e){
            throw new RuntimeException(e);
        }
        return extPropertyConfigHashMap;
    }

    /**
     * Reads the stream in 1024-byte chunks and decodes it as UTF-8; read failures become
     * RuntimeException. The stream is closed here after reading, and again in finally.
     */
    private static String getContent(InputStream in) throws IOException {

        try {
            try( ByteArrayOutputStream bos = new ByteArrayOutputStream();){
                byte[] buffer = new byte[1024];
                int len = -1;
                while((len = in.read(buffer)) != -1){
                    bos.write(buffer,0,len);
                }
                bos.flush();
                in.close();
                byte[] data = bos.toByteArray();
                return new String(data,0,data.length, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Per-type map from field name to its included property names, loaded once per type and then
     * served from the local cache.
     */
    public static Map<String, Set<String>> getLightProperties(String typeName){
        String localKey = "light_properties_" + typeName;
        Map<String, Set<String>> propertiesMap;
        if (getLocalCache().contains(localKey)) {
            propertiesMap = (Map<String, Set<String>>) getLocalCache().get(localKey);
        } else {
            propertiesMap = loadLightProperties(typeName);
            getLocalCache().put(localKey, propertiesMap);
        }
        return propertiesMap;
    }

    /**
     * Takes the typeName array of the light config resource; each entry maps its field to its
     * comma-separated includeProperties. A missing resource or array gives an empty map, and a
     * repeated field keeps the later entry.
     */
    private static Map<String, Set<String>> loadLightProperties(String typeName){
        Map<String, Set<String>> properMap = new HashMap<>(16);
        InputStream lightStream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/LightExtPropertyConfig.json");
        if (lightStream == null){
            return properMap;
        }
        try {
            JSONObject data = JSON.parseObject(getContent(lightStream));
            JSONArray jsonArray = data.getJSONArray(typeName);
            if (jsonArray == null){
                return properMap;
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String incs = json.getString("includeProperties");
                String[] split = StringUtils.split(incs, ",");
                Set<String> propertySet = new HashSet<>(Arrays.asList(split));
                properMap.put(json.getString("field"), propertySet);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return properMap;
    }
}

/*
 * Keeps three kinds of entries in one node-local memory cache and tells them apart by key prefix:
 * the bare entity number for design-time control infos, the runtime prefix plus the entity number
 * for runtime ones, and the modify-time prefix plus the bill type id for modify times.
 */
package kd.bos.metadata.billtype;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;

/**
 * This node's cache of the bill types' control infos per entity, one for the design-time infos and one for
 * the runtime ones, and of the bill types' modify times.
 */
public class BillTypeLocalCache {

    private static final LocalMemoryCache CACHE = CacheFactory.getCommonCacheFactory()
            .$getOrCreateLocalMemoryCache("bos_billtype", "controlinfo", new CacheConfigInfo());
    /**
     * Keeps the runtime and design entries of one entity apart; for example, entity demo_bill is
     * cached under demo_bill and rt.demo_bill.
     */
    private static final String RUNTIME = "rt.";
    /**
     * Modify-time keys join this prefix with the numeric id; bill type 100, for example, is kept
     * under mt.100.
     */
    private static final String MODIFY_TIME = "mt.";

    /**
     * Returns null when nothing is cached under the entity number. The cast expects that only
     * EntityControlCacheInfos are put under bare keys.
     */
    public static EntityControlCacheInfos getEntityControlCacheInfos(String entityNumber) {
        return (EntityControlCacheInfos)CACHE.get(entityNumber);
    }

    public static void putEntityControlCacheInfos(String entityNumber, EntityControlCacheInfos infos) {
        CACHE.put(entityNumber, infos);
    }

    public static void removeEntityControlCacheInfos(String entityNumber) {
        CACHE.remove(entityNumber);
    }

    public static EntityControlCacheInfos getRuntimeEntityControlCache(String entityNumber) {
        return (EntityControlCacheInfos)CACHE.get(RUNTIME + entityNumber);
    }

    public static void putRuntimeEntityControlCache(String entityNumber, EntityControlCacheInfos infos) {
        CACHE.put(RUNTIME + entityNumber, infos);
    }

    public static void removeRuntimeEntityControlCache(String entityNumber) {
        CACHE.remove(RUNTIME + entityNumber);
    }

    /**
     * BillTypeReader puts a DynamicObject holding id and modifytime here and casts it back in
     * loadModifyTimeFromCache, where null means the time has not been read yet.
     */
    static Object getModifyTime(long billTypeId) {
        return CACHE.get(MODIFY_TIME + billTypeId);
    }

    static void putModifyTime(long billTypeId, Object modifyTimeObj) {
        CACHE.put(MODIFY_TIME + billTypeId, modifyTimeObj);
    }
}

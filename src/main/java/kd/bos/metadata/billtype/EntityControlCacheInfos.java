package kd.bos.metadata.billtype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cached control infos of an entity's bill types, built for one version of the entity.
 */
public class EntityControlCacheInfos {

    private final String entityVersion;
    /**
     * Keyed by bill type id; a ConcurrentHashMap lets infos be added while others read, and
     * rejects null keys and values.
     */
    private final Map<Long, BillTypeControlCacheInfo> billTypeCacheInfos = new ConcurrentHashMap<>();

    public EntityControlCacheInfos(String entityNumber, String entityVersion) {
        this.entityVersion = entityVersion;
    }

    /**
     * The entity version these infos were built from.
     */
    public String getEntityVersion() {
        return entityVersion;
    }

    public Map<Long, BillTypeControlCacheInfo> getBillTypeCacheInfos() {
        return billTypeCacheInfos;
    }
}

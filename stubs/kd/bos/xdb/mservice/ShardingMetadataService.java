// Small stand-in for the platform's kd.bos.xdb.mservice.ShardingMetadataService, written from this module's calls.
package kd.bos.xdb.mservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the sharding (XDB) configuration of entities. No table is sharded here, so a sync records when
 * the entity's configuration was last synced.
 */
public class ShardingMetadataService {

	private static final ShardingMetadataService INSTANCE = new ShardingMetadataService();

	private final Map<String, Long> synced = new ConcurrentHashMap<>();

	public static ShardingMetadataService getInstance() {
		return INSTANCE;
	}

	public void syncEntityXDBConfig(String entityNumber) {
		synced.put(entityNumber, System.currentTimeMillis());
	}
}

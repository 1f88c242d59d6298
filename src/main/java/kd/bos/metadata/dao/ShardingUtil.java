package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.session.SystemPropertyUtils;

/**
 * Whether an entity's tables are sharded, and the runtime sharding configuration of the tables
 * created for it. An entity is sharded only when the tenant setting "xdb.sharding.&lt;entity
 * number&gt;" is true.
 */
public class ShardingUtil {

	/** entity number to its sharded tables (lower case), each with the table it is sharded along ("" for none). */
	private static final Map<String, Map<String, String>> RUNTIME_CONFIG = new ConcurrentHashMap<>();

	public static boolean isUseSharding(EntityMetadata entityMetadata) {
		// A null metadata or key gives false without reading the setting; otherwise a request
		// context must be set.
		return entityMetadata != null && entityMetadata.getKey() != null
				&& SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "xdb.sharding." + entityMetadata.getKey());
	}

	/**
	 * Adds the table to the entity's runtime sharding configuration before it is created; a link
	 * tracker table is sharded along its bill's table (trackParentTableName).
	 */
	public static void ensureAdd2CurrentRuntimeShardingConfig(EntityMetadata entityMetadata, Entity<?, ?> entity, String tableName, String trackParentTableName) {
		// The first registration wins: putIfAbsent keeps the parent of a table already added.
		// Names are lower-cased, so "T_A" and "t_a" are one table. Entries are never removed.
		RUNTIME_CONFIG.computeIfAbsent(entityMetadata.getKey(), k -> new ConcurrentHashMap<>())
				.putIfAbsent(tableName.toLowerCase(), trackParentTableName == null ? "" : trackParentTableName.toLowerCase());
	}
}

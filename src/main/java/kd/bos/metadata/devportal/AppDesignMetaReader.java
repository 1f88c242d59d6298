/*
 * Resolves application metadata and the mapping between an application's number and its ID, and
 * clears the related caches when an application changes. Number and ID lookups go through an
 * account-scoped local memory cache, then a distributed cache, then a query on the application
 * table, and each tier is filled on the way back. The appGroup field picks both the table name and
 * the cache key suffix. For a non-default group, a miss in the group's table falls back to the
 * plain T_META_BIZAPP table. The clean methods drop ORM, distributed, local, permission and
 * run-mode caches, and then the number/ID entries.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class AppDesignMetaReader {
	
	/**
	 * Parts of cache keys. Those with "Cache" in their name are field groups inside one
	 * distributed key per account; the other two prefix local-cache keys.
	 */
	private static final String APP_ID_BY_NUMBER = "AppIdByNumber";
	private static final String APP_METADATA = "AppMetadata";
	private static final String GET_APPID_BYNUMBER_CACHE = "GetAppIdByNumberCache";
	private static final String GET_NUMBER_BYID_CACHE = "GetAppNumberByIdCache";
	private static final String MASTER_APPINFO_BY_ID = "MasterAppInfoByIdCache";
	private static final String APP_NUMBER_BY_ID = "AppNumberById";
	private static final String T_META_BIZAPP = "T_META_BIZAPP";

	private static final String RUNTIME_APP_META_DATA_ = "Runtime-AppMetadata-";//运行时应用元数据缓存前缀
	private static final String DESIGN_APP_META_DATA_ = "Design-AppMetadata-";//设计时应用元数据缓存前缀

	/**
	 * Instance state read by every key and table lookup, so one reader serves one group;
	 * getCacheKey embeds it, keeping entries from different groups apart.
	 */
	private String appGroup = "defaultGroup";

	/**
	 * All distributed entries in this class live in the cache region named by APP_METADATA.
	 */
	private DistributeSessionlessCache getCache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA,new DistributeCacheHAPolicy());
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		// a blank group is the default group, whose cache keys carry "defaultGroup"
		this.appGroup = StringUtils.isBlank(appGroup) ? "defaultGroup" : appGroup;
	}

	/**
	 * Loads full metadata, not only the base information stored in the DB.
	 */
	public AppMetadata loadMeta(String id, boolean runtime) {
		return loadMeta(id, runtime, false);
	}

	/**
	 * 先加载元模型（存储在DB）中的基础信息，如果需要再加载详细信息。
	 * @param isBaseMeta 是否只查询基础信息
	 */
	public AppMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {

		// 长度不超过10位时按编码处理，先转换为ID
		if (StringUtils.isNotBlank(id) && id.length() <= 10) {
			String realId = getAppIdByNumber(id);
			if (StringUtils.isNotBlank(realId)) {
				id = realId;
			}
			// If the number is unknown, the short string is still tried as an ID, so a short ID
			// also resolves.
			return loadMetaById(id, runtime, isBaseMeta);
		}

		// 先按ID加载，找不到再按编码加载
		AppMetadata appMetadata = loadMetaById(id, runtime, isBaseMeta);
		// A long string that is not an ID gets a second chance as a number, costing one more
		// lookup before null is returned.
		if (appMetadata == null) {
			String realId = getAppIdByNumber(id);
			if (StringUtils.isNotBlank(realId)) {
				id = realId;
				appMetadata = loadMetaById(id, runtime, isBaseMeta);
			}
		}
		return appMetadata;
	}

	/**
	 * Reads through MetadataReader with this reader's group, sorts the menus, and returns null
	 * when nothing is found in either the group or the default group.
	 */
	private AppMetadata loadMetaById(String id, boolean runtime, boolean isBaseMeta) {

		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignAppMeta.class);
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		// A gray group may lack its own copy of an application, so the default group's metadata is
		// read instead.
		if (meta == null && isGrayGroup()) {
			reader.setAppGroup("defaultGroup");
			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}
		if (meta == null) {
			return null;
		}

		AppMetadata appMeta = (AppMetadata) meta;
		List<AppMenuElement> menuElements = appMeta.getAppMenus();
		// Sorts the menu list of the returned metadata in place, ascending by seq, e.g. seqs 3,1,2
		// become 1,2,3.
		Collections.sort(menuElements, new Comparator<AppMenuElement>() {
			@Override
			public int compare(AppMenuElement o1, AppMenuElement o2) {
				return o1.getSeq() - o2.getSeq();
			}
		});

		return appMeta;
	}

	/**
	 * 获取存在的应用元数据ID
	 *
	 * @param appIds 要查询的应用元数据列表
	 */
	public Set<String> getExistAppMetas(Collection<String> appIds) {
		// Skips the query for empty input; a null collection would throw here.
		if (appIds.isEmpty()) {
			return new HashSet<String>();
		}
		Object[] params = appIds.toArray();

		String bizAppTabName = AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP);
		SqlBuilder sqlInherit = new SqlBuilder();
		sqlInherit.append("select FID from ").append(bizAppTabName).append(" where ").appendIn("FID", params);

		ResultSetHandler<Set<String>> action = new ResultSetHandler<Set<String>>() {
			@Override
			public Set<String> handle(ResultSet rs) throws Exception {
				Set<String> ids = new HashSet<>();
				while (rs.next()) {
					String id = rs.getString(1);
					if (StringUtils.isNotBlank(id)) {
						// IDs are trimmed before they are collected, so a padded FID still matches
						// a trimmed request ID.
						ids.add(id.trim());
					}
				}
				return ids;
			}
		};
		return DB.query(DBRoute.meta, sqlInherit, action);

	}

	/**
	 * Two-tier read. The local cache is tried first, then getCacheAppIdByNumber, which consults
	 * the distributed cache and then the DB.
	 */
	public String getAppIdByNumber(String number) {

		String key = getCacheKey(APP_ID_BY_NUMBER, number);
		LocalMemoryCache localCache = getLocalCache();
		String id = (String) localCache.get(key);

		// Blank results are never cached locally, so an unknown number reaches the distributed
		// cache and DB on every call.
		if (StringUtils.isBlank(id)) {
			id = getCacheAppIdByNumber(number);
			if (StringUtils.isNotBlank(id)) {
				localCache.put(key, id);
			}
		}

		return id;
	}

	/**
	 * A blank number returns null before any cache or DB access.
	 */
	private String getCacheAppIdByNumber(String number) {
		if (StringUtils.isBlank(number)) {
			return null;
		}

		DistributeSessionlessCache cache = getCache();

		String accountId = CacheKeyUtil.getAcctId();
		// With account "100" and the default group, the key is
		// "AppMetadata-100_defaultGroup_GetAppIdByNumberCache" and the number is the field under
		// it.
		String key = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String id = cache.get(key, number);

		if (StringUtils.isBlank(id)) {

			String sql = String.format("select FID from %s where FNUMBER = ? ", AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP));
			SqlParameter[] params = new SqlParameter[1];
			params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, number);

			ResultSetHandler<String> action = new ResultSetHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws Exception {
					// Only the first matching row is used.
					if (rs.next()) {
						return rs.getString("FID");
					}
					return null;
				}
			};
			id = DB.query(DBRoute.meta, sql, params, action);

			// The default table is searched with the same parameters when the group table has no
			// row.
			if (StringUtils.isBlank(id) && isGrayGroup()) {
				sql = String.format("select FID from %s where FNUMBER = ? ", T_META_BIZAPP);
				id = DB.query(DBRoute.meta, sql, params, action);
			}
			// A hit fills both directions, so a later getAppNumberById for this ID is served from
			// the cache.
			if (StringUtils.isNotBlank(id)) {
				String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
				cache.put(key, number, id);
				cache.put(key_numberbyid, id, number);
			}
		}

		return id;
	}

	/**
	 * Mirror of getAppIdByNumber, keyed by ID. Blank results are not cached locally.
	 */
	public String getAppNumberById(String id) {

		String key = getCacheKey(APP_NUMBER_BY_ID, id);
		LocalMemoryCache localCache = getLocalCache();
		String number = (String) localCache.get(key);

		if (StringUtils.isBlank(number)) {
			number = getCacheAppNumberById(id);
			if (StringUtils.isNotBlank(number)) {
				localCache.put(key, number);
			}
		}
		return number;
	}

	private String getCacheAppNumberById(String id) {
		DistributeSessionlessCache cache = getCache();

		String accountId = CacheKeyUtil.getAcctId();
		String key = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String number = cache.get(key, id);

		if (StringUtils.isBlank(number)) {
			number = queryAppNumberById(id, AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP));
			
			// A number found only through the gray-group fallback is returned but not written to
			// the distributed cache, so it is queried again on the next miss.
			if (StringUtils.isBlank(number)) {
				if (isGrayGroup()){
					// 灰度分组中找不到时回退到默认分组的表
					number = queryAppNumberById(id, T_META_BIZAPP);
				}
			} else {
				// Writing both directions keeps the number-by-ID and ID-by-number fields
				// consistent.
				cache.put(key, id, number);

				String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
				cache.put(key_idbynumber, number, id);
			}
		}
		return number;
	}

	// 获取所有的元数据id 和number
	public Map<String, String> getAllOriAppNumbers() {
		// Returns FID mapped to number for every row whose FType is not '2', uncached and read
		// from the current group's table.
		String tableName = AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP);
		String sql = String.format("SELECT Fnumber,FID from %s WHERE FType != '2' ", tableName);
		ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {
			@Override
			public Map<String, String> handle(ResultSet rs) throws Exception {
				Map<String, String> list = new HashMap<String, String>(16);
				while (rs.next()) {
					list.put(rs.getString("FID"), rs.getString("Fnumber"));
				}
				return list;
			}
		};
		return DB.query(DBRoute.meta, sql, null, action);

	}

	/**
	 * Evicts one application's number/ID entries. A missing side is resolved first through the
	 * normal lookups, which may read the DB and refill the caches before the eviction below.
	 */
	public void removeAppNumberAndIdCache(String id, String number) {

		DistributeSessionlessCache cache = getCache();

		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String masterAppInfoById = getCacheKey(APP_METADATA + "-" + accountId, MASTER_APPINFO_BY_ID);

		if (StringUtils.isBlank(number) && StringUtils.isNotBlank(id)) {
			number = getAppNumberById(id);

		} else if (StringUtils.isNotBlank(number) && StringUtils.isBlank(id)) {
			id = getAppIdByNumber(number);
		}

		LocalMemoryCache localCache = getLocalCache();
		String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
		String key2 = getCacheKey(APP_NUMBER_BY_ID, id);

		// The master-info field is keyed by ID, so it is only evicted when an ID is known.
		if (StringUtils.isNotBlank(id)) {
			cache.remove(key_numberbyid, id);
			cache.remove(masterAppInfoById, id);
			localCache.remove(key2);
		}

		if (StringUtils.isNotBlank(number)) {
			cache.remove(key_idbynumber, number);
			localCache.remove(key1);
		}
	}

	/**
	 * Removes whole distributed keys, dropping every application's fields for this account and
	 * group. It also clears the entire local cache of the account, including entries of other
	 * groups.
	 */
	public void cleanAllAppNumberAndIdCache() {
		DistributeSessionlessCache cache = getCache();

		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String masterAppInfoById = getCacheKey(APP_METADATA + "-" + accountId, MASTER_APPINFO_BY_ID);

		cache.remove(key_numberbyid);
		cache.remove(key_idbynumber);
		cache.remove(masterAppInfoById);

		LocalMemoryCache localCache = getLocalCache();
		localCache.clear();
	}

	/**
	 * Writes both directions in both tiers without checking for blanks, so callers must pass a
	 * matching non-blank pair.
	 */
	public void updateAppNumberAndIdCache(String id, String number) {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		// 更新编码与ID的双向缓存
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		cache.put(key_numberbyid, id, number);
		cache.put(key_idbynumber, number, id);

		LocalMemoryCache localCache = getLocalCache();
		String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
		String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
		localCache.put(key1, id);
		localCache.put(key2, number);
	}

	// 清除应用元数据缓存的通用方法
	public void cleanAppCache(String appId, String appMasterId, String appNumber) {
		String accountId = CacheKeyUtil.getAcctId();
		String prefixRuntime = RUNTIME_APP_META_DATA_ + accountId + "-";
		String prefixDesign = DESIGN_APP_META_DATA_ + accountId + "-";
		// 获取缓存实例
		DistributeSessionlessCache cache = getCache();
		//获取运行时所有应用缓存key
		String portalAllAppkey = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		// 清除ORM元数据缓存
		DataEntityCacheManager appCacheManager = new DataEntityCacheManager("T_META_BIZAPP");
		// Drops the ORM cache of the application table type before the metadata entries are
		// removed.
		appCacheManager.removeByDt();
		//先删除设计时的缓存，再删除运行时的缓存，最后在清除该应用下的所有用户缓存
		cache.remove(getCacheKey(APP_METADATA,accountId), prefixDesign + appId);
		cache.remove(getCacheKey(APP_METADATA,accountId), portalAllAppkey);
		// Runtime metadata is cached under the master application's ID when there is one, else
		// under the application's own ID.
		if (StringUtils.isNotEmpty(appMasterId)) {
			cache.remove(getCacheKey(APP_METADATA,accountId), prefixRuntime + appMasterId);
		} else {
			cache.remove(getCacheKey(APP_METADATA,accountId), prefixRuntime + appId);
		}
		//所有用户-应用关联的操作权限缓存
		PermissionService permService = ServiceFactory.getService(PermissionService.class);
		permService.clearAllUserAppCache();

		// Number-keyed metadata and run-mode caches are cleared only when a number is given.
		if (StringUtils.isNotEmpty(appNumber)) {
			// 清除旧分布式缓存AppMetadata数据，延迟加载
			MetaCacheUtils.removeAppmetaDistributeCache(appNumber);
			AppMetadataCache.removeAppmetaLocalCache(appNumber);
			//清除runtime缓存
			RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
			runModeService.removeCache("all");
		}
		AppMetadataCache.removeCache();//清除本地缓存
		// Runs last, so the number/ID lookups it may perform see the cleared state of the other
		// caches.
		removeAppNumberAndIdCache(appId,appNumber);
		
	}
	
   // 清除应用元数据缓存的批量通用方法
	public void cleanAppCache(String appId, String appMasterId, String... appNumbers) {
		String accountId = CacheKeyUtil.getAcctId();
		String prefixRuntime = RUNTIME_APP_META_DATA_ + accountId + "-";
		String prefixDesign = DESIGN_APP_META_DATA_ + accountId + "-";
		// 获取缓存实例
		DistributeSessionlessCache cache = getCache();
		//获取运行时所有应用缓存key
		String portalAllAppkey = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		// 清除ORM元数据缓存
		DataEntityCacheManager appCacheManager = new DataEntityCacheManager("T_META_BIZAPP");
		appCacheManager.removeByDt();
		//先删除设计时的缓存，再删除运行时的缓存，最后在清除该应用下的所有用户缓存
		cache.remove(getCacheKey(APP_METADATA,accountId), prefixDesign + appId);
		cache.remove(getCacheKey(APP_METADATA,accountId), portalAllAppkey);
		if (StringUtils.isNotEmpty(appMasterId)) {
			cache.remove(getCacheKey(APP_METADATA,accountId), prefixRuntime + appMasterId);
		} else {
			cache.remove(getCacheKey(APP_METADATA,accountId), prefixRuntime + appId);
		}
		//所有用户-应用关联的操作权限缓存
		PermissionService permService = ServiceFactory.getService(PermissionService.class);
		permService.clearAllUserAppCache();

		// A null or empty array skips the number-keyed caches, but the shared local cache and the
		// number/ID caches below are still cleared.
		if (appNumbers!= null && appNumbers.length >0) {
			// 清除旧分布式缓存AppMetadata数据，延迟加载
			MetaCacheUtils.removeAppMetaDistributeCache(appNumbers);	   
			AppMetadataCache.removeAppmetaLocalCache(appNumbers);//清除应用元数据本地缓存
			//清除runtime缓存
			RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
			runModeService.removeCache("all");
			}
		AppMetadataCache.removeCache();//清除本地缓存
		cleanAllAppNumberAndIdCache();
	}
	

	/**
	 * Uncached single-row lookup of the number for an ID in the given table; it returns null when
	 * no row matches.
	 */
	private String queryAppNumberById(String id, String tableName) {
		String sql = String.format("select FNUMBER from %s where FID = ? ", tableName);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, id);

		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getString("FNUMBER");
				}
				return null;
			}
		};
		String number = DB.query(DBRoute.meta, sql, params, action);
		return number;
	}

	/**
	 * Appends the group and a value, e.g. ("AppIdByNumber", "bos") in the default group gives
	 * "AppIdByNumber_defaultGroup_bos".
	 */
	private String getCacheKey(String key, String number) {
		return String.format("%s_%s_%s", key, appGroup, number);
	}

	/**
	 * Gets or creates the "AppReader" cache for the current account, so each account has its own
	 * entries, at most 10000 of them, held for 43200 seconds.
	 */
	private static LocalMemoryCache getLocalCache() {
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(60 * 60 * 12); // 缓存12小时
		info.setMaxMemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "AppReader", info);
	}

	/**
	 * Both "defaultGroup" and a blank group count as the default, so only another name enables the
	 * fallbacks.
	 */
	private boolean isGrayGroup() {
		return StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup);
	}
}

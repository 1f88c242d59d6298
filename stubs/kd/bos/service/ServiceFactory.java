// Small stand-in for the platform's kd.bos.service.ServiceFactory, written from this module's calls.
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.metadata.MetadataService;

/**
 * Gives the registered implementation of a service interface. The enabled languages are the system
 * property kd.bos.inte.enabledLangs (comma-separated locale ids); the user-app permissions are cached in
 * the local cache "permission"/"userapp".
 */
public class ServiceFactory {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

	static {
		register(IInteService.class, () -> {
			List<EnabledLang> langs = new ArrayList<>();
			for (String number : System.getProperty("kd.bos.inte.enabledLangs", "zh_CN,en_US").split(",")) {
				if (!number.isBlank()) {
					langs.add(new EnabledLang(number.trim()));
				}
			}
			return langs;
		});
		register(PermissionService.class, () -> CacheFactory.getCommonCacheFactory()
				.$getOrCreateLocalMemoryCache("permission", "userapp", new CacheConfigInfo()).clear());
		register(RunModeService.class, new RunModeService());
		register(MetadataService.class, new MetadataService());
	}

	public static <T> void register(Class<T> type, T service) {
		SERVICES.put(type, service);
	}

	public static <T> T getService(Class<T> type) {
		Object service = SERVICES.get(type);
		if (service == null) {
			throw new IllegalStateException("No service registered for " + type.getName());
		}
		return type.cast(service);
	}
}

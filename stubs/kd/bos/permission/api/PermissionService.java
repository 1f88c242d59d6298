// Small stand-in for the platform's kd.bos.permission.api.PermissionService, written from this module's calls.
package kd.bos.permission.api;

/**
 * The permission service.
 */
public interface PermissionService {

	/** Drops every user's cached app permissions. */
	void clearAllUserAppCache();
}

package kd.bos.metadata.dao;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;

/**
 * The model cloud, whose apps hold templates: the cloud with the id of the system property
 * kd.bos.metadata.modelCloudId (none when it is not set).
 */
public class ModelCloudUtil {

	/**
	 * Whether the app (or the app it extends) belongs to the model cloud.
	 */
	public static boolean isModalCloud(String bizAppId) {
		// Read on every call, so a change to the property counts from the next call on.
		String cloudId = System.getProperty("kd.bos.metadata.modelCloudId", "");
		if (StringUtils.isBlank(cloudId) || StringUtils.isBlank(bizAppId)) {
			return false;
		}
		AppInfo app = MetadataDao.getMasterAppInfo(bizAppId);
		// An app with no master app info is never in the cloud.
		return app != null && cloudId.equals(app.getCloudId());
	}
}

// Small stand-in for the platform's kd.bos.entity.gray.AppGroupUtils, written from this module's calls.
package kd.bos.entity.gray;

/**
 * App groups: a gray group is any group but a blank one and "defaultGroup", and keeps its metadata
 * in tables named with "_<group>" appended. The current request's group is the system property
 * kd.bos.appgroup (blank by default).
 */
public class AppGroupUtils {

	public static final String DEFAULT_GROUP = "defaultGroup";

	public static boolean isGrayGroup() {
		return isGrayGroup(System.getProperty("kd.bos.appgroup", ""));
	}

	public static boolean isGrayGroup(String appGroup) {
		return appGroup != null && !appGroup.trim().isEmpty() && !DEFAULT_GROUP.equals(appGroup);
	}

	public static String getAppGroupTableName(String appGroup, String tableName) {
		return isGrayGroup(appGroup) ? tableName + "_" + appGroup : tableName;
	}
}

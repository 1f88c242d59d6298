package kd.bos.metadata;

import kd.bos.entity.gray.AppGroupUtils;

/**
 * The context of one runtime metadata build: the app group being rebuilt, when the build is for a
 * gray group rather than the default tables.
 */
public class MetaBuildContext {

	/**
	 * Whether this group counts as gray is decided by AppGroupUtils, not by whether the group is
	 * set.
	 */
	private String rebuildAppGroup;

	public String getRebuildAppGroup() {
		return rebuildAppGroup;
	}

	public void setRebuildAppGroup(String rebuildAppGroup) {
		this.rebuildAppGroup = rebuildAppGroup;
	}

	public boolean isGray() {
		return AppGroupUtils.isGrayGroup(rebuildAppGroup);
	}
}

package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;

/**
 * Reads apps from the tables of an app group (the base tables when the group is blank) while
 * runtime metadata is rebuilt for that group.
 */
public class AppRebuilder {

	private final String appGroup;

	public AppRebuilder(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * The app with the id, or for an extension the app it extends: its id, number, cloud and
	 * developer; null when there is none.
	 */
	public AppInfo getMasterAppInfo(String appId) {
		if (StringUtils.isBlank(appId)) {
			return null;
		}
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		IDataEntityType dt = OrmUtils.getDataEntityType(DesignAppMeta.class);
		// Read as designed: no runtime read, no extensions merged.
		AppMetadata app = (AppMetadata) reader.readMeta(appId, dt, false);
		// A devType of "2" marks an extension. Only one step is followed to the master, and a
		// master id equal to the app's own id is not read again.
		if (app != null && "2".equals(app.getDevType()) && StringUtils.isNotBlank(app.getMasterId())
				&& !app.getMasterId().equals(appId)) {
			app = (AppMetadata) reader.readMeta(app.getMasterId(), dt, false);
		}
		// Also null when the master the extension names has no row.
		if (app == null) {
			return null;
		}
		AppInfo info = new AppInfo();
		info.setId(app.getId());
		info.setNumber(app.getNumber());
		info.setCloudId(app.getBizCloudID());
		info.setIsv(app.getIsv());
		return info;
	}
}

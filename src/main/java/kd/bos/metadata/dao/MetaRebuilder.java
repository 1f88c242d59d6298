package kd.bos.metadata.dao;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * Rebuilds runtime metadata from the design metadata of an app group (the base tables when the
 * group is blank), and clears what is cached of it.
 */
public class MetaRebuilder {

	private final String appGroup;

	public MetaRebuilder(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Builds and saves the runtime metadata of the form with the number, and of its entity; nothing
	 * when there is no such form.
	 */
	public void rebuildRuntimeMetaByNumber(String number) {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		String id = reader.loadIdByNumber(number, MetaCategory.Form);
		// A blank id skips the read. The form is read for runtime, so its extensions are merged
		// before saving.
		AbstractMetadata meta = StringUtils.isBlank(id) ? null : reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
		if (meta == null) {
			return;
		}
		// The plug-in of the form's model type builds and saves; it is given the group so it
		// writes the group's tables.
		IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create(meta.getModelType());
		plugIn.setAppGroup(appGroup);
		plugIn.saveRuntimeMeta(new AbstractMetadata[] { meta });
	}

	/**
	 * Clears the cached design and runtime metadata of the app.
	 */
	public void clearAppCache(String appId, String appMasterId) {
		AppDesignMetaReader reader = new AppDesignMetaReader();
		reader.setAppGroup(appGroup);
		// The app number is looked up by id in the group's tables, then passed along with both
		// ids.
		reader.cleanAppCache(appId, appMasterId, reader.getAppNumberById(appId));
	}
}

package kd.bos.metadata.dao;

import kd.bos.metadata.devportal.AppMetaDaoPlugin;

/**
 * Gives the store's plug-in of a model type: AppMetaDaoPlugin for apps, FormmetaDaoPlugin for the
 * form models (dynamic forms, bills, basedata, lists, ...).
 */
public class MetadataServicePlugInProxy {

	public static final String APP_MODEL = "AppModel";

	public static IMetadataDaoPlugIn create(String modelType) {
		// Any other model type, null included, gets FormmetaDaoPlugin; every call makes a new
		// plug-in.
		return APP_MODEL.equals(modelType) ? new AppMetaDaoPlugin() : new FormmetaDaoPlugin();
	}
}

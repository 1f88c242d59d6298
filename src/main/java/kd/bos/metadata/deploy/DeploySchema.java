package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcBinder;

/**
 * A deploy package of schemas of preset data: &lt;DeploySchema&gt;&lt;Schemas&gt;&lt;Schema&gt;...,
 * each schema with its texts per language in multilanguagetext.
 */
public class DeploySchema {

	/**
	 * Starts empty, so a package with no Schemas gives an empty list, not null.
	 */
	private List<DynamicObject> schemas = new ArrayList<>();

	/**
	 * Shares the binder of scripts, which also binds Schema; every call builds a new one.
	 */
	public static DcBinder getDCBinder() {
		return new DeployScriptBinder();
	}

	@CollectionPropertyAttribute(name = "Schemas", collectionItemPropertyType = DynamicObject.class)
	public List<DynamicObject> getSchemas() {
		return schemas;
	}

	public void setSchemas(List<DynamicObject> schemas) {
		this.schemas = schemas;
	}
}

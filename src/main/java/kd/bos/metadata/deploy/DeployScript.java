/*
 * Reads a deploy package of scripts from XML: create parses the text with a DcxmlSerializer over
 * DeployScriptBinder, and the Scripts list holds one DynamicObject per script.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;

/**
 * A deploy package of scripts: &lt;DeployScript&gt;&lt;Scripts&gt;&lt;Script&gt;...
 */
public class DeployScript {

	private List<DynamicObject> scripts = new ArrayList<>();

	public static DeployScript create(String xml) {
		DcxmlSerializer serializer = new DcxmlSerializer(new DeployScriptBinder());
		serializer.setColloctionIgnorePKValue(true);
		// Read with no base, so a new root is built; the cast needs the XML's root to bind to
		// DeployScript.
		return (DeployScript) serializer.deserializeFromString(xml, null);
	}

	@CollectionPropertyAttribute(name = "Scripts", collectionItemPropertyType = DynamicObject.class)
	public List<DynamicObject> getScripts() {
		return scripts;
	}

	public void setScripts(List<DynamicObject> scripts) {
		this.scripts = scripts;
	}
}

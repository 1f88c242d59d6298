package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * An operation of an entity (save, submit, audit, ...): its key, its operation type, the permission
 * item it is checked against, its parameter (JSON) and its plug-ins.
 */
public class Operation extends AbstractElement {

	private String operationType;
	private String permissionItemId;
	private String parameter;
	/**
	 * createEntityOperate copies this list, so it must not be null when that runs.
	 */
	private List<Plugin> plugins = new ArrayList<>();

	@SimplePropertyAttribute(name = "OperationType")
	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	@SimplePropertyAttribute(name = "PermissionItemId")
	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	@SimplePropertyAttribute(name = "Parameter")
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@CollectionPropertyAttribute(name = "Plugins", collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}

	/**
	 * The operation as the form's runtime sees it: key, type and name.
	 */
	public Map<String, Object> createFormOperate() {
		// A new map each call, so createEntityOperate can add to it without touching another
		// caller's map.
		Map<String, Object> op = new HashMap<>();
		op.put("key", getKey());
		op.put("type", operationType);
		op.put("name", getName());
		return op;
	}

	/**
	 * The operation as the entity's runtime runs it: the form's view plus its id, parameter and the
	 * class names of its enabled plug-ins in row-key order.
	 */
	public Map<String, Object> createEntityOperate(EntityMetadata entityMetadata) {
		Map<String, Object> op = createFormOperate();
		op.put("id", getId());
		op.put("entityNumber", entityMetadata.getKey());
		// With no parameter the key is left out rather than put as null.
		if (parameter != null) {
			op.put("parameter", parameter);
		}
		// Sorting a copy leaves the stored plug-in order alone; the sort is stable, so equal row
		// keys keep their list order.
		List<Plugin> sorted = new ArrayList<>(plugins);
		sorted.sort((a, b) -> Integer.compare(a.getRowKey(), b.getRowKey()));
		List<String> classes = new ArrayList<>();
		for (Plugin plugin : sorted) {
			// Disabled plug-ins and those without a class name are dropped; with none left,
			// "plugins" is an empty list, never absent.
			if (plugin.isEnabled() && plugin.getClassName() != null) {
				classes.add(plugin.getClassName());
			}
		}
		op.put("plugins", classes);
		return op;
	}
}

// Small stand-in for the platform's kd.bos.entity.MainEntityType, written from this module's calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * The runtime type of an entity (a form's data): its table (alias), properties in order, entries
 * as collection properties, and the runtime version, app and referenced entities' properties.
 * A clone is a deep copy (through EntityItemTypes JSON).
 */
public class MainEntityType extends DynamicObjectType {

	private String version;
	private String appId;
	private String bizAppNumber;
	private String bosVer;
	private List<RefPropType> refPropTypes = new ArrayList<>();

	public MainEntityType() {
	}

	public MainEntityType(String name) {
		super(name);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	public String getBOSVer() {
		return bosVer;
	}

	public void setBOSVer(String bosVer) {
		this.bosVer = bosVer;
	}

	/**
	 * The properties this entity reads from each referenced entity; the list itself, to add to.
	 */
	public List<RefPropType> getRefPropTypes() {
		return refPropTypes;
	}

	public void setRefPropTypes(List<RefPropType> refPropTypes) {
		this.refPropTypes = refPropTypes;
	}

	/**
	 * The property of this name on the header, else on an entry (nested entries too); null if none.
	 */
	public IDataEntityProperty findProperty(String name) {
		return findProperty(this, name);
	}

	private static IDataEntityProperty findProperty(IDataEntityType dt, String name) {
		IDataEntityProperty found = dt.getProperties().get(name);
		for (IDataEntityProperty p : dt.getProperties()) {
			if (found == null && p instanceof ICollectionProperty && !(p instanceof DynamicLocaleProperty)
					&& !(p instanceof MulBasedataProp) && ((ICollectionProperty) p).getItemType() != null) {
				found = findProperty(((ICollectionProperty) p).getItemType(), name);
			}
		}
		return found;
	}

	/**
	 * A copy of this type holding only the named properties (a dotted name counts by its first
	 * part), with the primary keys, the ref-id properties of the kept basedata properties, the
	 * locale rows of kept multi-language texts and the entries holding a named property.
	 */
	public MainEntityType getSubEntityType(Collection<String> props) {
		Set<String> names = new HashSet<>();
		if (props != null) {
			for (String prop : props) {
				if (prop != null) {
					names.add(prop.split("\\.")[0].toLowerCase());
				}
			}
		}
		MainEntityType sub = (MainEntityType) clone();
		retain(sub, names);
		return sub;
	}

	private static boolean retain(IDataEntityType dt, Set<String> names) {
		Set<IDataEntityProperty> keep = new HashSet<>();
		boolean named = false;
		for (IDataEntityProperty p : dt.getProperties()) {
			if (names.contains(p.getName().toLowerCase())) {
				keep.add(p);
				named = true;
			}
		}
		boolean localized = false;
		for (IDataEntityProperty p : new ArrayList<>(keep)) {
			if (p instanceof BasedataProp && ((BasedataProp) p).getRefIdProp() != null) {
				keep.add(((BasedataProp) p).getRefIdProp());
			}
			localized |= p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).isLocalizable();
		}
		for (IDataEntityProperty p : dt.getProperties()) {
			IDataEntityType item = p instanceof ICollectionProperty ? ((ICollectionProperty) p).getItemType() : null;
			if (item != null && !keep.contains(p)) {
				Set<String> itemNames = names;
				if (p instanceof DynamicLocaleProperty) {
					itemNames = new HashSet<>(names);
					itemNames.add("localeid");
				}
				if (retain(item, itemNames) && (localized || !(p instanceof DynamicLocaleProperty))) {
					keep.add(p);
				}
			}
		}
		if (dt.getPrimaryKey() != null) {
			keep.add(dt.getPrimaryKey());
		}
		dt.getProperties().retainAll(keep);
		return named;
	}

	/**
	 * The tree nodes of this type's properties under the node of a reference field: Id
	 * ("<field key>.<property>"), ParentId, Key, Name ("<field name>.<display name>"), Type (the
	 * property class), Level, IsEntry, EntityId and, for basedata, BaseEntityId. Properties without
	 * a display name are left out, and so are those without a column unless isAllNode; entry
	 * properties only with includeEntry.
	 */
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode node, boolean includeEntry, boolean isAllNode) {
		List<Map<String, Object>> nodes = new ArrayList<>();
		addTreeNodes(nodes, this, node, includeEntry, isAllNode);
		return nodes;
	}

	private static void addTreeNodes(List<Map<String, Object>> nodes, IDataEntityType dt, EntityTreeNode node, boolean includeEntry,
			boolean isAllNode) {
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ICollectionProperty) {
				if (includeEntry && p instanceof EntryProp) {
					addTreeNodes(nodes, ((ICollectionProperty) p).getItemType(), node, true, isAllNode);
				}
				continue;
			}
			boolean stored = StringUtils.isNotBlank(p.getAlias())
					|| p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).isLocalizable();
			if (p.getDisplayName() == null || !stored && !isAllNode) {
				continue;
			}
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("Id", node.getKey() + "." + p.getName());
			map.put("ParentId", node.getKey());
			map.put("Key", p.getName());
			map.put("Name", node.getName() + "." + p.getDisplayName().getLocaleValue());
			map.put("Type", p.getClass().getSimpleName());
			map.put("Level", node.getLevel() + 1);
			map.put("IsEntry", node.isEntry());
			map.put("EntityId", node.getBaseEntityId());
			if (p instanceof BasedataProp) {
				map.put("BaseEntityId", ((BasedataProp) p).getBaseEntityId());
			}
			nodes.add(map);
		}
	}

	@Override
	public Object clone() {
		return EntityItemTypes.fromJsonString(EntityItemTypes.toJsonString(this));
	}
}

package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.perm.PermissionItem;

/**
 * The root entity of an entity's metadata: its table, key column (FID; pk type 0 a string id,
 * otherwise a long id), database route, operations and permission settings.
 */
public class MainEntity extends Entity<MainEntityType, DynamicProperty> {

	private String dbRoute;
	private String pkFieldName = "FID";
	/**
	 * 0 (the default) gives string ids; any other value, negative included, gives long ids.
	 */
	private int pkType;
	private boolean template;
	private String mainOrg;
	private List<Operation> operations = new ArrayList<>();
	private List<NetCtrlOperation> networkControl = new ArrayList<>();
	private List<PermissionItem> permissionItems = new ArrayList<>();
	/**
	 * Only businessControl starts non-null; permissionControl and permissionDimension stay null
	 * until set, so readers must check them.
	 */
	private BusinessControl businessControl = new BusinessControl();
	private PermissionControl permissionControl;
	private PermissionDimension permissionDimension;

	@SimplePropertyAttribute(name = "DBRoute")
	public String getdbRoute() {
		return dbRoute;
	}

	public void setdbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	@SimplePropertyAttribute(name = "PkFieldName")
	@DefaultValueAttribute("FID")
	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	@SimplePropertyAttribute(name = "PkType")
	public int getPkType() {
		return pkType;
	}

	public void setPkType(int pkType) {
		this.pkType = pkType;
	}

	/**
	 * Taken from and kept in the design row, not in the XML.
	 */
	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	/**
	 * The id of the field holding the main organisation.
	 */
	@SimplePropertyAttribute(name = "MainOrg")
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	@CollectionPropertyAttribute(name = "Operations", collectionItemPropertyType = Operation.class)
	public List<Operation> getOperations() {
		return operations;
	}

	public void setOperations(List<Operation> operations) {
		this.operations = operations;
	}

	@CollectionPropertyAttribute(name = "NetworkControl", collectionItemPropertyType = NetCtrlOperation.class)
	public List<NetCtrlOperation> getNetworkControl() {
		return networkControl;
	}

	public void setNetworkControl(List<NetCtrlOperation> networkControl) {
		this.networkControl = networkControl;
	}

	@CollectionPropertyAttribute(name = "PermissionItems", collectionItemPropertyType = PermissionItem.class)
	public List<PermissionItem> getPermissionItems() {
		return permissionItems;
	}

	public void setPermissionItems(List<PermissionItem> permissionItems) {
		this.permissionItems = permissionItems;
	}

	@ComplexPropertyAttribute(name = "BusinessControl")
	public BusinessControl getBusinessControl() {
		return businessControl;
	}

	public void setBusinessControl(BusinessControl businessControl) {
		this.businessControl = businessControl;
	}

	@ComplexPropertyAttribute(name = "PermissionControl")
	public PermissionControl getPermissionControl() {
		return permissionControl;
	}

	public void setPermissionControl(PermissionControl permissionControl) {
		this.permissionControl = permissionControl;
	}

	@ComplexPropertyAttribute(name = "PermissionDimension")
	public PermissionDimension getPermissionDimension() {
		return permissionDimension;
	}

	public void setPermissionDimension(PermissionDimension permissionDimension) {
		this.permissionDimension = permissionDimension;
	}

	public PermissionItem getPermissionItem(String id) {
		// The first item with an equal id wins; null when none matches.
		for (PermissionItem item : permissionItems) {
			if (StringUtils.equals(id, item.getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * One row per permission item, tying the item to this entity.
	 */
	public List<PermissionMeta> buildPermissionMetas() {
		// One row per item, duplicates included; the list is sized to the item count.
		List<PermissionMeta> metas = new ArrayList<>(permissionItems.size());
		for (PermissionItem item : permissionItems) {
			PermissionMeta meta = new PermissionMeta();
			// Without metadata the entity's own id stands in for the metadata id and the app id is
			// null.
			meta.setEntityId(entityMetadata == null ? getId() : entityMetadata.getId());
			meta.setEntityNumber(getKey());
			// Takes the item's item id, not its id.
			meta.setPermItemId(item.getItemId());
			meta.setBizAppId(entityMetadata == null ? null : entityMetadata.getBizappId());
			metas.add(meta);
		}
		return metas;
	}

	/**
	 * One row per app the entity is published to (the permission dimension's app list).
	 */
	@SuppressWarnings("unchecked")
	public List<PublishAppMeta> buildPublishAppMetas() {
		List<PublishAppMeta> metas = new ArrayList<>();
		// A missing dimension or a blank app list gives an empty list.
		if (permissionDimension == null || StringUtils.isBlank(permissionDimension.getPublishApps())) {
			return metas;
		}
		// Parses the JSON array and makes one row per element, e.g. ["app1","app2"] gives two
		// rows.
		for (Object appId : SerializationUtils.fromJsonString(permissionDimension.getPublishApps(), List.class)) {
			PublishAppMeta meta = new PublishAppMeta();
			meta.setBizObjId(getKey());
			meta.setBizAppId(String.valueOf(appId));
			metas.add(meta);
		}
		return metas;
	}

	/**
	 * Adds the runtime rows of subclasses' own settings; the plain main entity has none.
	 */
	public void buildSubRuntimeMetadata(List<RuntimeEntityMeta> metas, String runtimeVersion) {
	}

	/**
	 * Adds the entities the root itself references (entity id to property names); the items'
	 * references are added by the metadata. The plain main entity references none.
	 */
	public void addRefPropTypes(Map<String, Set<String>> refObjectProps) {
	}

	@Override
	protected MainEntityType createDataEntityType() {
		return new MainEntityType();
	}

	@Override
	protected void prepareProperties(MainEntityType dt) {
		// A blank route leaves the type's route key unchanged.
		if (StringUtils.isNotBlank(dbRoute)) {
			dt.setDBRouteKey(dbRoute);
		}
		// The key property is always named "id", over PkFieldName (FID by default).
		dt.addProperty(createPkProperty(pkType, "id", pkFieldName));
	}

	/**
	 * A key column property: a string for pk type 0, otherwise a long; a system field (the platform
	 * fills it).
	 */
	public static FieldProp createPkProperty(int pkType, String name, String alias) {
		// Only pk type 0 gives a string key; every other value gives a long key.
		FieldProp prop = pkType == 0 ? new VarcharProp() : new LongProp();
		prop.setName(name);
		prop.setAlias(alias);
		prop.setPrimaryKey(true);
		// Marked as a system field; TreeEntryEntity builds its parent id column here and then
		// clears the primary key flag.
		prop.setSysField(true);
		return prop;
	}

	@Override
	protected DynamicProperty createDynamicProperty() {
		// The root has no property in any parent, so buildDynamicProperty returns null for it.
		return null;
	}
}

package kd.bos.metadata.dao;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.extensible.BizObjExtPreviewService;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * Reads design metadata from its design row: the row's XML is read with the MetadataSerializer of
 * its model type, over the metadata of its parent when it extends or inherits one. A read for
 * runtime also merges the extensions of the metadata; the model's plug-in then gets the metadata
 * (afterReadMeta) and fills in the texts of other languages (fillMetaTerm). With an app group, the
 * group's tables ("&lt;table&gt;_&lt;group&gt;") are read.
 */
public class MetadataReader {

	private String appGroup;
	/**
	 * Boxed so that null means not set; the read then decides by runtime and isBaseMeta.
	 */
	private Boolean fillExtends;

	public MetadataReader() {
	}

	/**
	 * fillExtends: whether the extensions of the metadata are merged into it, whatever the read.
	 */
	public MetadataReader(boolean fillExtends) {
		this.fillExtends = fillExtends;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Whether the extensions are merged; when not set, a read for runtime merges them unless it
	 * reads a base metadata.
	 */
	public void setFillExtends(boolean fillExtends) {
		this.fillExtends = fillExtends;
	}

	public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType, boolean runtime) {
		return readMeta(id, designerMetaType, runtime, false);
	}

	/**
	 * The metadata of the design row with the id, null when there is none.
	 *
	 * @param runtime read for building runtime metadata: extensions merged, texts of all languages
	 * @param isBaseMeta read as the base of another metadata: extensions are not merged
	 */
	public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta) {
		return readMetaForMetadataDao(id, designerMetaType, runtime, isBaseMeta);
	}

	/**
	 * The read behind MetadataDao, as readMeta.
	 */
	public AbstractMetadata readMetaForMetadataDao(String id, IDataEntityType designerMetaType, boolean runtime,
			boolean isBaseMeta) {
		IDataEntityType dt = getGroupType(designerMetaType, appGroup);
		// No fallback for the row itself; build passes the base type, so missing parents are read
		// from the base table.
		DesignMeta designMeta = load(id, dt, null);
		if (designMeta == null) {
			return null;
		}
		// Ids of the rows read, root first, then extensions; this order decides which texts win.
		List<String> ids = new ArrayList<>();
		AbstractMetadata meta = build(designMeta, dt, designerMetaType, ids);
		IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create(meta.getModelType());
		plugIn.setAppGroup(appGroup);
		// An explicit fillExtends wins over runtime and isBaseMeta.
		if (fillExtends != null ? fillExtends : runtime && !isBaseMeta) {
			// The tree gets a copy, so ids added below do not change it.
			List<ExtMetadataNode> nodes = plugIn.loadExtendNode(dt, new MetadataTree(new ArrayList<>(ids)), new HashSet<>());
			MetadataSerializer serializer = new MetadataSerializer(meta.getModelType());
			// Extensions are read onto meta in the order given, parents first.
			for (ExtMetadataNode node : nodes) {
				serializer.deserializeFromXml(node.getData(), meta);
				// texts are read in the order of ids, so an extension's win over its base's
				ids.add(node.getId());
			}
			if (!nodes.isEmpty()) {
				// the extensions' own id, parent and type are read over the metadata's
				meta.convertFromDesignMeta(designMeta);
			}
		}
		// Set before afterReadMeta, so the plug-in sees whether this is a runtime read.
		meta.setRuntime(runtime);
		plugIn.afterReadMeta(meta);
		// Filled last, so the extensions' ids are in ids and their texts count.
		plugIn.fillMetaTerm(meta, dt, runtime, ids);
		return meta;
	}

	/**
	 * The entity metadata of the form, read for runtime; null when the form or its entity is missing.
	 */
	public AbstractMetadata readEntityMetaByFormId(String formId) {
		// FENTITYID of the form's design row.
		String entityId = queryString("FENTITYID", "FID", formId, MetaCategory.Form);
		return StringUtils.isBlank(entityId) ? null
				: readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
	}

	public String getEntityNumberById(String id) {
		return loadNumberById(id, MetaCategory.Entity);
	}

	public String loadNumberById(String id, MetaCategory category) {
		return queryString("FNUMBER", "FID", id, category);
	}

	public String loadIdByNumber(String number, MetaCategory category) {
		return queryString("FID", "FNUMBER", number, category);
	}

	static IDataEntityType getDesignMetaType(MetaCategory category) {
		return OrmUtils.getDataEntityType(category == MetaCategory.Entity ? DesignEntityMeta.class : DesignFormMeta.class);
	}

	/**
	 * The type, or for a gray app group a copy of it on the group's table.
	 */
	public static IDataEntityType getGroupType(IDataEntityType dt, String appGroup) {
		if (!AppGroupUtils.isGrayGroup(appGroup)) {
			return dt;
		}
		try {
			// The copy gets the group's table, so the shared type keeps its alias.
			IDataEntityType copy = (IDataEntityType) dt.clone();
			copy.setAlias(AppGroupUtils.getAppGroupTableName(appGroup, dt.getAlias()));
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}
	}

	/**
	 * The design row, as the preview of an extension being tried shows it; when the group's table
	 * lacks it and baseType is given, the row of the base table.
	 */
	private DesignMeta load(String id, IDataEntityType dt, IDataEntityType baseType) {
		DesignMeta designMeta = null;
		// A blank id, or a table that does not exist, gives null rather than an error.
		if (StringUtils.isNotBlank(id) && DB.exitsTable(DBRoute.meta, dt.getAlias())) {
			designMeta = BusinessDataReader.read(id, dt, false);
		}
		// Outside a gray group dt is the base type itself, so the base table is not read twice.
		if (designMeta == null && baseType != null && baseType != dt) {
			designMeta = BusinessDataReader.read(id, baseType, false);
		}
		// Called even when no row was found.
		BizObjExtPreviewService.changeToPreviewMetadata(designMeta);
		return designMeta;
	}

	/**
	 * Reads the row's XML over its parent's metadata; ids gets the ids read, root first.
	 */
	private AbstractMetadata build(DesignMeta designMeta, IDataEntityType dt, IDataEntityType baseType, List<String> ids) {
		AbstractMetadata base = null;
		String parentId = designMeta.getParentId();
		if (StringUtils.isNotBlank(parentId)) {
			DesignMeta parent = load(parentId, dt, baseType);
			// A missing parent stops the read, naming both ids.
			if (parent == null) {
				throw new KDBizException(String.format(ResManager.loadKDString("元数据“%1$s”的父元数据“%2$s”不存在。",
						"MetadataReader_0", "bos-metadata"), designMeta.getId(), parentId));
			}
			// Parents are built first, so each row's XML is read over its parent's whole metadata.
			base = build(parent, dt, baseType, ids);
		}
		// With no parent the base is null and the XML stands alone.
		AbstractMetadata meta = (AbstractMetadata) new MetadataSerializer(designMeta.getModelType())
				.deserializeFromXml(designMeta.getDataXml(), base);
		meta.convertFromDesignMeta(designMeta);
		// Added after its parent, so ids runs root first.
		ids.add(designMeta.getId());
		return meta;
	}

	private String queryString(String column, String keyColumn, String key, MetaCategory category) {
		String table = AppGroupUtils.getAppGroupTableName(appGroup, getDesignMetaType(category).getAlias());
		// A blank key, or a missing table, gives null.
		if (StringUtils.isBlank(key) || !DB.exitsTable(DBRoute.meta, table)) {
			return null;
		}
		// Column and table names are formatted in from this class's own callers; only the key is
		// bound as a parameter.
		String sql = String.format("select %s from %s where %s = ?", column, table, keyColumn);
		// Only the first row is read; no row gives null.
		return DB.query(DBRoute.meta, sql, new Object[] { new SqlParameter(":" + keyColumn, Types.VARCHAR, key) },
				rs -> rs.next() ? rs.getString(1) : null);
	}
}

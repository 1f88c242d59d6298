package kd.bos.metadata.dao;

import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.SerializationException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.util.SAXReaderUtil;

/**
 * Reads design metadata, and what the design rows tell, from the base tables.
 */
public class MetadataDao {

	private static final String PREINSDATA = "preinsdata";

	public static AbstractMetadata readMeta(String id, MetaCategory category) {
		// Read as designed: no extensions merged, and not read as a base metadata.
		return new MetadataReader().readMetaForMetadataDao(id, MetadataReader.getDesignMetaType(category), false, false);
	}

	/**
	 * The metadata as runtime metadata is built from it: extensions merged, texts of all languages.
	 */
	public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
		return new MetadataReader().readMetaForMetadataDao(id, MetadataReader.getDesignMetaType(category), true, false);
	}

	public static String getIdByNumber(String number, MetaCategory category) {
		return new MetadataReader().loadIdByNumber(number, category);
	}

	/**
	 * The number of the form with the id.
	 */
	public static String getNumberById(String id) {
		return new MetadataReader().loadNumberById(id, MetaCategory.Form);
	}

	public static String getEntityNumberById(String id) {
		return new MetadataReader().getEntityNumberById(id);
	}

	/**
	 * The app with the id, or the app it extends: its number, cloud and developer.
	 */
	public static AppInfo getMasterAppInfo(String appId) {
		// A null group reads the base tables.
		return new AppRebuilder(null).getMasterAppInfo(appId);
	}

	/**
	 * The texts of the locale rows of the metadata and its ancestors (ancestors first, so the
	 * metadata's own win): element id to property name to the texts per language.
	 */
	public static Map<String, Map<String, Object>> loadFullMetaTerm(IDataEntityType designerMetaType, String id, String[] parentIds) {
		Map<String, Map<String, Object>> terms = new HashMap<>();
		String table = getLocaleTable(designerMetaType);
		// With no locale table, the result is an empty map rather than an error.
		if (!DB.exitsTable(DBRoute.meta, table)) {
			return terms;
		}
		// Ancestors come first and the id last. Later rows overwrite the same element, property
		// and language, so the metadata's own text wins. parentIds must not be null.
		List<String> ids = new ArrayList<>(Arrays.asList(parentIds));
		ids.add(id);
		for (String rowId : ids) {
			DB.query(DBRoute.meta, "select FLOCALEID, FDATA from " + table + " where FID = ?",
					new Object[] { new SqlParameter(":FID", Types.VARCHAR, rowId) }, rs -> {
						while (rs.next()) {
							String xml = rs.getString(2);
							// A blank locale row is skipped.
							if (xml != null && !xml.trim().isEmpty()) {
								readTerms(parse(xml), rowId, rs.getString(1), terms);
							}
						}
						return null;
					});
		}
		return terms;
	}

	/**
	 * The locale table of a design table, also for a group's copy: t_meta_formdesign_g1 gives
	 * t_meta_formdesign_l_g1.
	 */
	private static String getLocaleTable(IDataEntityType designerMetaType) {
		String alias = designerMetaType.getAlias();
		if (designerMetaType instanceof DataEntityType && ((DataEntityType) designerMetaType).getClrType() != null) {
			String base = OrmUtils.getDataEntityType(((DataEntityType) designerMetaType).getClrType()).getAlias();
			// The prefix test ignores case but the base keeps its own case. An alias equal to the
			// base, or not starting with it, simply gets "_l" appended.
			if (alias.length() > base.length() && alias.toLowerCase().startsWith(base.toLowerCase())) {
				return base + "_l" + alias.substring(base.length());
			}
		}
		return alias + "_l";
	}

	private static Element parse(String xml) {
		try {
			return SAXReaderUtil.getSAXReader().read(new StringReader(xml)).getRootElement();
		} catch (DocumentException e) {
			// One bad XML row fails the whole load.
			throw new SerializationException("loadFullMetaTerm", e.getMessage(), null, e);
		}
	}

	/**
	 * Takes the texts of an element of the XML, and of the elements under it. An element is known by
	 * its Id (or by oid where only its changes are written); the root is the metadata itself.
	 */
	private static void readTerms(Element el, String id, String localeId, Map<String, Map<String, Object>> terms) {
		// The Id child comes first, then the oid attribute, then the row id. Nested elements pass
		// null, so one with neither Id nor oid adds no texts.
		String elementId = el.elementText("Id") != null ? el.elementText("Id") : el.attributeValue("oid") != null ? el.attributeValue("oid") : id;
		for (Element child : el.elements()) {
			// A child with children is a list: each item is read as an element of its own.
			if (!child.elements().isEmpty()) {
				for (Element item : child.elements()) {
					readTerms(item, null, localeId, terms);
				}
			} else if (elementId != null && !child.getText().isEmpty()) {
				((LocaleString) terms.computeIfAbsent(elementId, k -> new HashMap<>()).computeIfAbsent(child.getName(),
						k -> new LocaleString())).setItem(localeId, child.getText());
			}
		}
	}

	/**
	 * Clears the cached app lists of the portal.
	 */
	public static void cleanAllPortalAppCache() {
		new AppDesignMetaReader().cleanAllAppNumberAndIdCache();
		// Both the app number and id lists and the app metadata cache are cleared.
		AppMetadataCache.removeCache();
	}

	/**
	 * Clears the cached schemas of preset data.
	 */
	public static void cleanPreinsdataCache() {
		// Removes every field cached under "preinsdata" in region 0.
		MetaCacheUtils.removeDistributeCache(PREINSDATA);
	}
}

// Small stand-in for the platform's kd.bos.entity.EntityMetadataCache, written from this module's calls.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * The runtime types of entities, read from their row in T_META_ENTITY (FNUMBER = FKEY = number,
 * FTYPE = RuntimeMetaType.Entity, FDATA = EntityItemTypes JSON) and kept in this JVM until removed.
 */
public class EntityMetadataCache {

	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	/**
	 * @throws KDException entityMetaDataNotExist when the entity has no runtime type
	 */
	public static MainEntityType getDataEntityType(String number) {
		MainEntityType dt = TYPES.get(number);
		if (dt == null) {
			String data = DB.query(DBRoute.meta, "SELECT FDATA FROM T_META_ENTITY WHERE FNUMBER = ? AND FKEY = ? AND FTYPE = ?",
					new Object[] { number, number, RuntimeMetaType.Entity.getValue() }, rs -> rs.next() ? rs.getString(1) : null);
			if (StringUtils.isBlank(data)) {
				data = systemEntity(number);
			}
			if (StringUtils.isBlank(data)) {
				throw new KDException(BosErrorCode.entityMetaDataNotExist, number);
			}
			dt = (MainEntityType) EntityItemTypes.fromJsonString(data);
			TYPES.put(number, dt);
		}
		return dt;
	}

	/**
	 * The platform's own entity types, such as bos_billtype, ship as /SystemEntity/<number>.json
	 * instead of being deployed.
	 */
	private static String systemEntity(String number) {
		try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/SystemEntity/" + number + ".json")) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The type of the entity whose metadata has this id.
	 */
	public static MainEntityType getDataEntityTypeById(String id) {
		String number = DB.query(DBRoute.meta, "SELECT FNUMBER FROM T_META_ENTITY WHERE FID = ? AND FTYPE = ? AND FKEY = FNUMBER",
				new Object[] { id, RuntimeMetaType.Entity.getValue() }, rs -> rs.next() ? rs.getString(1) : null);
		if (StringUtils.isBlank(number)) {
			throw new KDException(BosErrorCode.entityMetaDataNotExist, id);
		}
		return getDataEntityType(number);
	}

	/**
	 * A copy of the entity's type holding only these properties (MainEntityType.getSubEntityType).
	 */
	public static MainEntityType getSubDataEntityType(String number, Collection<String> props) {
		return getDataEntityType(number).getSubEntityType(props);
	}

	public static void removeDataEntityTypeLocalCache(String number) {
		if (number != null) {
			TYPES.remove(number);
		}
	}

	/**
	 * The type written in an XML resource: an element per type or property, named by its
	 * EntityItemTypes "_Type_", with its bean properties as attributes; a type's child elements are
	 * its properties, a collection or complex property's child element is its item or complex type.
	 */
	public static MainEntityType getDataEntityType(URL url) {
		String key = url.toString();
		MainEntityType dt = TYPES.get(key);
		if (dt == null) {
			try (InputStream in = url.openStream()) {
				dt = (MainEntityType) EntityItemTypes.fromMap(toMap(new SAXReader().read(in).getRootElement(), false));
			} catch (Exception e) {
				throw new KDException(e, BosErrorCode.entityMetaDataNotExist, key);
			}
			TYPES.put(key, dt);
		}
		return dt;
	}

	private static Map<String, Object> toMap(Element e, boolean property) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("_Type_", e.getName());
		for (Attribute a : e.attributes()) {
			map.put(a.getName(), a.getValue());
		}
		List<Object> children = new ArrayList<>();
		for (Element child : e.elements()) {
			children.add(toMap(child, !property));
		}
		if (!property) {
			map.put("Properties", children);
		} else if (!children.isEmpty()) {
			Class<?> c = EntityItemTypes.getType(e.getName());
			map.put(c != null && ICollectionProperty.class.isAssignableFrom(c) ? "ItemType" : "ComplexType",
					children.get(0));
		}
		return map;
	}
}

/*
 * Converts metadata objects between XML and the designer's nested maps, with one DomainModelBinder
 * built from the model type driving both. XML goes through DcxmlSerializer, either whole or as the
 * differences from a base. toMap walks each type's properties recursively, writing simple values
 * (locale texts reduced to the binder's language), nested objects and non-empty lists.
 * serializeToMap can first map the base metadata and gather every "Id" found in it, so that
 * matching elements get the inherit marker. fromMap walks the other way, creating objects from
 * "_Type_" or filling a given one; deserializeFromMap then ends the initialization of every object
 * that was begun, the last begun first.
 */
package kd.bos.metadata.dao;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.SerializationException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.SimpleProperty;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Reads and writes the metadata documents of a model type: as XML (the text of a design row), whole
 * or as the differences from a base, and as the designer's maps, where each object is a map of its
 * properties with its type name under "_Type_" and texts are in the binder's language.
 */
public class MetadataSerializer {

	/**
	 * Key under which each map carries the binder's name for the object's type; fromMap reads it
	 * back to choose the type to create.
	 */
	private static final String TYPE = "_Type_";
	/**
	 * Key set to true on an element map whose Id occurs in the base; fromMap acts only on keys
	 * that name a property of the type.
	 */
	private static final String INHERIT = "_Inherit_";
	/**
	 * Shared by every read and write; its settings (inherit flag, serialize-default flag, language
	 * id) shape both toMap and toValue.
	 */
	private final DomainModelBinder binder;

	public MetadataSerializer(String modelType) {
		this(modelType, false);
	}

	/**
	 * With allTypes the binder knows the element types of every model type, for documents whose
	 * model type is not known.
	 */
	public MetadataSerializer(String modelType, boolean allTypes) {
		binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, allTypes));
	}

	public DomainModelBinder getBinder() {
		return binder;
	}

	/**
	 * Reads the XML onto a new metadata, or, for an extension, over its base metadata.
	 */
	public Object deserializeFromXml(String xml, Object base) {
		Object meta = new DcxmlSerializer(binder).deserializeFromString(xml, base);
		// the base's index still holds the elements it had before
		if (base instanceof FormMetadata) {
			((FormMetadata) base).createIndex(true);
		} else if (base instanceof EntityMetadata) {
			((EntityMetadata) base).createIndex(true);
		}
		return meta;
	}

	public String serializeToString(Object meta, Object base) {
		// Compact output: no indentation and no newlines.
		return buildDiffXml(meta, base, false);
	}

	/**
	 * The XML of the metadata, or, with a base, of what differs from the base.
	 */
	public String buildDiffXml(Object meta, Object base, boolean indent) {
		DcxmlSerializer serializer = new DcxmlSerializer(binder);
		// Indentation and newlines both follow the one flag.
		serializer.setIndent(indent);
		serializer.setNewlines(indent);
		return serializer.serializeToString(meta, base);
	}

	/**
	 * The designer's map of the object. With the binder's inherit flag, the elements an extension
	 * takes from its base are marked "_Inherit_".
	 */
	public Map<String, Object> serializeToMap(Object entity) {
		// Stays empty unless a base is read, so by default toMap marks nothing.
		Set<String> inherited = new HashSet<>();
		// Only an extension, meaning a metadata with a parent id, has a base, and the binder's
		// inherit flag must also be on.
		if (binder.isWriteInheritFlag() && entity instanceof AbstractMetadata
				&& StringUtils.isNotBlank(((AbstractMetadata) entity).getParentId())) {
			AbstractMetadata meta = (AbstractMetadata) entity;
			// Reads the base by the parent id and this metadata's designer meta type.
			Object base = new MetadataReader(false).readMeta(meta.getParentId(), meta.getDesingerMetaType(), false, true);
			if (base != null) {
				// The base is mapped with no inherited ids, then every "Id" value anywhere in that
				// map is gathered. For example, a base holding an element with Id "a1" makes the
				// extension's element "a1" get _Inherit_.
				collectIds(toMap(base, Collections.emptySet()), inherited);
			}
		}
		return toMap(entity, inherited);
	}

	/**
	 * Recursive worker: it builds one LinkedHashMap per object, so the keys come after _Type_ in
	 * the type's property order.
	 */
	private Map<String, Object> toMap(Object entity, Set<String> inherited) {
		IDataEntityType dt = binder.getDataEntityType(entity);
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE, binder.bindToName(dt));
		for (IDataEntityProperty p : dt.getProperties()) {
			Object value = p.getValue(entity);
			if (p instanceof ISimpleProperty) {
				// A simple value is written when the binder serializes defaults or the property
				// reports a value worth writing; otherwise its key is absent.
				if (binder.isSerializeDefaultValue() || ((ISimpleProperty) p).shouldSerializeValue(entity)) {
					// Locale texts become the single string for the binder's language id; other
					// values, null included, are put as they are.
					map.put(p.getName(), value instanceof ILocaleString ? ((ILocaleString) value).getItem(binder.getLCId()) : value);
				}
			} else if (p instanceof IComplexProperty && value != null) {
				map.put(p.getName(), toMap(value, inherited));
			} else if (p instanceof ICollectionProperty && value instanceof List && !((List<?>) value).isEmpty()) {
				List<Object> items = new ArrayList<>();
				for (Object item : (List<?>) value) {
					items.add(toMap(item, inherited));
				}
				map.put(p.getName(), items);
			}
		}
		// Only AbstractElement objects can be marked, and because this runs after the properties,
		// _Inherit_ comes last.
		if (entity instanceof AbstractElement && inherited.contains(((AbstractElement) entity).getId())) {
			map.put(INHERIT, true);
		}
		return map;
	}

	/**
	 * Depth-first over nested maps and lists: any map's "Id" is added as a string, and duplicates
	 * collapse in the set. Scalars end the descent.
	 */
	private static void collectIds(Object value, Set<String> ids) {
		if (value instanceof Map) {
			Object id = ((Map<?, ?>) value).get("Id");
			if (id != null) {
				ids.add(id.toString());
			}
			for (Object v : ((Map<?, ?>) value).values()) {
				collectIds(v, ids);
			}
		} else if (value instanceof List) {
			for (Object v : (List<?>) value) {
				collectIds(v, ids);
			}
		}
	}

	/**
	 * Reads the designer's map onto a new object of the type named by "_Type_", or onto the base.
	 */
	public Object deserializeFromMap(Map<String, Object> map, Object base) {
		// Every ISupportInitialize begun during the walk is pushed here. Popping runs endInit on
		// the last begun first, so children finish before their parents.
		Deque<ISupportInitialize> initializing = new ArrayDeque<>();
		// The root has no declared type, so the map's _Type_ must bind unless a base is given.
		Object entity = fromMap(map, null, base, initializing);
		while (!initializing.isEmpty()) {
			initializing.pop().endInit();
		}
		return entity;
	}

	@SuppressWarnings("unchecked")
	private Object fromMap(Map<String, Object> map, IDataEntityType declared, Object entity, Deque<ISupportInitialize> initializing) {
		IDataEntityType dt;
		if (entity == null) {
			Object typeName = map.get(TYPE);
			dt = typeName == null ? null : binder.bindToType(typeName.toString(), null);
			// Falls back to the declared type when the map has no _Type_ or names the declared
			// type itself.
			if (dt == null && declared != null && (typeName == null || typeName.equals(binder.bindToName(declared)))) {
				dt = declared;
			}
			if (dt == null) {
				// Reached when neither _Type_ nor a declared type yields a type, for example a
				// root map without _Type_ and no base.
				throw new SerializationException("deserializeFromMap", String.format("No data type is bound to %s.", typeName), null, null);
			}
			entity = binder.createInstance(dt);
		} else {
			// An existing object (the base or a read-only nested value) keeps its own type, and
			// _Type_ is not consulted.
			dt = binder.getDataEntityType(entity);
		}
		// beginInit runs before any property is set, while endInit waits until the whole tree has
		// been read.
		if (entity instanceof ISupportInitialize) {
			((ISupportInitialize) entity).beginInit();
			initializing.push((ISupportInitialize) entity);
		}
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Keys that name no property, such as _Type_ and _Inherit_, give null and fall through
			// every branch.
			IDataEntityProperty p = dt.getProperties().get(e.getKey());
			Object value = e.getValue();
			if (p instanceof ISimpleProperty && !p.getReadOnly()) {
				p.setValue(entity, toValue(p, entity, value));
			} else if (p instanceof IComplexProperty && value instanceof Map) {
				IComplexProperty cp = (IComplexProperty) p;
				// A read-only nested object is filled in place; a writable one is built anew from
				// the map and then set.
				Object item = fromMap((Map<String, Object>) value, cp.getComplexType(), cp.getReadOnly() ? cp.getValue(entity) : null, initializing);
				if (!cp.getReadOnly()) {
					cp.setValue(entity, item);
				}
			} else if (p instanceof ICollectionProperty && value instanceof List) {
				// An existing collection is reused, a null one is created from the property type
				// and set, and either way it is cleared. The map's list therefore replaces the
				// items, and an empty list empties it.
				List<Object> list = (List<Object>) p.getValue(entity);
				if (list == null) {
					list = (List<Object>) TypesContainer.createInstance(p.getPropertyType());
					p.setValue(entity, list);
				}
				list.clear();
				for (Object item : (List<?>) value) {
					list.add(fromMap((Map<String, Object>) item, ((ICollectionProperty) p).getItemType(), null, initializing));
				}
			}
		}
		return entity;
	}

	@SuppressWarnings("unchecked")
	private Object toValue(IDataEntityProperty p, Object entity, Object value) {
		Class<?> type = p.getPropertyType();
		// Null, and values already of the property type, pass through unchanged.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (ILocaleString.class.isAssignableFrom(type)) {
			// A map is taken as the full set of texts by language; a plain value sets only the
			// binder's language in the existing texts and keeps the others.
			if (value instanceof Map) {
				return LocaleString.fromMap((Map<String, String>) value);
			}
			ILocaleString texts = (ILocaleString) p.getValue(entity);
			texts = texts == null ? new LocaleString() : texts;
			texts.setItem(binder.getLCId(), value.toString());
			return texts;
		}
		// A number for a date property is read as milliseconds since the epoch, as java.util.Date
		// takes it.
		if (Date.class.isAssignableFrom(type) && value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type)) {
			// Maps and lists reach the property type by a JSON round trip.
			return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(value), type);
		}
		// Anything else is converted from its string form, e.g. an Integer 5 for a Long property
		// goes through "5".
		return SimpleProperty.convert(value.toString(), type);
	}
}

package kd.bos.metadata.lang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;

/**
 * Writes texts of other languages onto a metadata and its elements. The texts are given per
 * element id, then per property name, as a map of language to text; only the locale-string
 * properties take them.
 */
public class LangWriter {

	private final DcBinder binder;
	private final AbstractMetadata metadata;
	/**
	 * Merged per element id from all the given maps. For the same id and property name, the later
	 * map's language map replaces the earlier one whole.
	 */
	private final Map<String, Map<String, Object>> texts = new HashMap<>();

	public LangWriter(DcBinder binder, AbstractMetadata metadata, List<Map<String, Map<String, Object>>> texts) {
		this.binder = binder;
		this.metadata = metadata;
		for (Map<String, Map<String, Object>> item : texts) {
			for (Map.Entry<String, Map<String, Object>> e : item.entrySet()) {
				this.texts.computeIfAbsent(e.getKey(), k -> new HashMap<>()).putAll(e.getValue());
			}
		}
	}

	/**
	 * Writes the texts of the languages (all of them when null); with override a text already set
	 * is replaced, otherwise only missing texts are filled.
	 */
	public void setLocaleValue(List<String> languages, boolean override) {
		write(metadata, metadata.getId(), languages, override);
	}

	@SuppressWarnings("unchecked")
	private void write(Object entity, Object id, List<String> languages, boolean override) {
		IDataEntityType dt = binder.getDataEntityType(entity);
		// An element without an id, or with no texts given, takes none itself, but its nested
		// elements are still written.
		Map<String, Object> props = id == null ? null : texts.get(id.toString());
		for (IDataEntityProperty p : dt.getProperties()) {
			Object value = p.getValue(entity);
			// Only writable locale-string properties whose entry is a map of language to text are
			// written; other entries are ignored.
			if (p instanceof ISimpleProperty && props != null && props.get(p.getName()) instanceof Map
					&& ILocaleString.class.isAssignableFrom(p.getPropertyType()) && !p.getReadOnly()) {
				// A null property gets a new LocaleString, which is set back even when no text is
				// taken.
				ILocaleString target = value == null ? new LocaleString() : (ILocaleString) value;
				for (Map.Entry<String, String> text : ((Map<String, String>) props.get(p.getName())).entrySet()) {
					// A blank existing text counts as missing. For example, with existing zh_CN
					// "A" and given zh_CN "B", override writes "B"; otherwise "A" stays.
					if ((languages == null || languages.contains(text.getKey()))
							&& (override || StringUtils.isBlank(target.getItem(text.getKey())))) {
						target.setItem(text.getKey(), text.getValue());
					}
				}
				p.setValue(entity, target);
			} else if (p instanceof IComplexProperty && value != null) {
				// Nested elements are matched by their own id, not by the parent's.
				write(value, keyOf(binder, value), languages, override);
			} else if (p instanceof ICollectionProperty && value instanceof List) {
				for (Object item : (List<?>) value) {
					write(item, keyOf(binder, item), languages, override);
				}
			}
		}
	}

	/**
	 * The element's id: a metadata's id, otherwise the value of its type's primary key.
	 */
	static Object keyOf(DcBinder binder, Object entity) {
		// A metadata nested in another is matched by its metadata id rather than by a primary key.
		if (entity instanceof AbstractMetadata) {
			return ((AbstractMetadata) entity).getId();
		}
		// A type without a primary key gives null, so its element takes no texts.
		ISimpleProperty pk = binder.getDataEntityType(entity).getPrimaryKey();
		return pk == null ? null : pk.getValue(entity);
	}
}

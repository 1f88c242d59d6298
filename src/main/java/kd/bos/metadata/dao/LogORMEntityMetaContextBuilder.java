package kd.bos.metadata.dao;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * The fields of a log bill's entity as the log store maps them: each stored field's key with the
 * java.sql.Types code of its column.
 */
public class LogORMEntityMetaContextBuilder {

	private final EntityMetadata entityMeta;

	public LogORMEntityMetaContextBuilder(EntityMetadata entityMeta) {
		this.entityMeta = entityMeta;
	}

	public Map<String, Integer> build() {
		// A LinkedHashMap keeps the fields in the order of the entity's items.
		Map<String, Integer> fields = new LinkedHashMap<>();
		for (EntityItem<?> item : entityMeta.getItems()) {
			// A field with no database column is left out. When a key repeats, the later type
			// replaces the earlier one but keeps its place.
			if (item instanceof Field && !((Field<?>) item).getDBFields().isEmpty()) {
				fields.put(item.getKey(), ((Field<?>) item).getFieldDBType());
			}
		}
		return fields;
	}
}

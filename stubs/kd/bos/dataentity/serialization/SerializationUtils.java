// Small stand-in for the platform's kd.bos.dataentity.serialization.SerializationUtils, written from this module's calls.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.exception.OrmException;

/**
 * JSON writing and reading of beans, maps and lists with jackson-databind. Properties the target
 * class does not know are skipped when reading.
 */
public class SerializationUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new OrmException("toJsonString", e.getMessage(), e);
		}
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new OrmException("fromJsonString", e.getMessage(), e);
		}
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> itemType) {
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, itemType));
		} catch (JsonProcessingException e) {
			throw new OrmException("fromJsonStringToList", e.getMessage(), e);
		}
	}
}

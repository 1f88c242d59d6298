// Small stand-in for the platform's kd.bos.form.ControlTypes, written from this module's calls.
package kd.bos.form;

import java.io.IOException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import kd.bos.dataentity.exception.SerializationException;

/**
 * JSON of the runtime form objects (controls, FormConfig, BinderMap): each object carries its class
 * simple name under "_Type_", then its bean properties (null ones left out); a container's
 * children are nested under "items". Reading finds the class by that name in kd.bos.form and
 * its container, control and field packages; an unknown control name is an error.
 */
public class ControlTypes {

	public static final String TYPE = "_Type_";

	private static final String[] PACKAGES = { "kd.bos.form.", "kd.bos.form.container.", "kd.bos.form.control.",
			"kd.bos.form.field." };

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new SerializationException("ControlTypes", e.getMessage(), null, e);
		}
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new SerializationException("ControlTypes", e.getMessage(), null, e);
		}
	}

	public static class TypeResolver extends TypeIdResolverBase {

		@Override
		public String idFromValue(Object value) {
			return value.getClass().getSimpleName();
		}

		@Override
		public String idFromValueAndType(Object value, Class<?> suggestedType) {
			return (value == null ? suggestedType : value.getClass()).getSimpleName();
		}

		@Override
		public JavaType typeFromId(DatabindContext context, String id) {
			for (String pkg : PACKAGES) {
				try {
					return context.constructType(Class.forName(pkg + id));
				} catch (ClassNotFoundException e) {
					// try the next package
				}
			}
			return null;
		}

		@Override
		public JsonTypeInfo.Id getMechanism() {
			return JsonTypeInfo.Id.CUSTOM;
		}
	}
}

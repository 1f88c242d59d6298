// Small stand-in for the platform's kd.bos.form.BinderMap, written from this module's calls.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * The controls bound to each field or entry of a form: field key to control keys.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, property = ControlTypes.TYPE, defaultImpl = BinderMap.class)
@JsonTypeIdResolver(ControlTypes.TypeResolver.class)
public class BinderMap {

	private Map<String, List<String>> map;

	public Map<String, List<String>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<String>> map) {
		this.map = map;
	}
}

// Small stand-in for the platform's kd.bos.dataentity.TypesContainer, written from this module's calls.
package kd.bos.dataentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.exception.OrmException;

public class TypesContainer {

	/**
	 * A new instance of the type; for the collection interfaces, the usual implementation.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createInstance(Class<T> type) {
		if (type == List.class) {
			return (T) new ArrayList<>();
		}
		if (type == Map.class) {
			return (T) new HashMap<>();
		}
		if (type == Set.class) {
			return (T) new HashSet<>();
		}
		try {
			return type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new OrmException("createInstance", String.format("Cannot create an instance of %s: %s", type.getName(), e));
		}
	}
}

package kd.bos.metadata.treebuilder;

import java.util.Collection;

public class BuildHelper {

	/**
	 * True when the class is one of the types or a subclass of one of them.
	 */
	public static boolean isAssignableFrom(Collection<Class<?>> types, Class<?> cls) {
		// An empty collection gives false. A superclass or interface in types matches all of its
		// subclasses and implementations.
		for (Class<?> type : types) {
			if (type.isAssignableFrom(cls)) {
				return true;
			}
		}
		return false;
	}
}

// Small stand-in for the platform's kd.bos.orm.util.CollectionUtils, written from this module's calls.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}

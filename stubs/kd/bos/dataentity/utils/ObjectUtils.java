// Small stand-in for the platform's kd.bos.dataentity.utils.ObjectUtils, written from this module's calls.
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.Objects;

public class ObjectUtils {

	public static boolean nullSafeEquals(Object a, Object b) {
		if (a instanceof Object[] && b instanceof Object[]) {
			return Arrays.deepEquals((Object[]) a, (Object[]) b);
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		return Objects.equals(a, b);
	}
}

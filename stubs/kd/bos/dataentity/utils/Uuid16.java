// Small stand-in for the platform's kd.bos.dataentity.utils.Uuid16, written from this module's calls.
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

/**
 * A random id of 16 letters and digits.
 */
public final class Uuid16 {

	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String id;

	private Uuid16(String id) {
		this.id = id;
	}

	public static Uuid16 create() {
		return new Uuid16(random(16));
	}

	static String random(int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
		}
		return new String(chars);
	}

	@Override
	public String toString() {
		return id;
	}
}

// Small stand-in for the platform's kd.bos.dataentity.RefObject, written from this module's calls.
package kd.bos.dataentity;

/**
 * A holder through which a method hands a value back to its caller.
 */
public class RefObject<T> {

	public T argvalue;

	public RefObject() {
	}

	public RefObject(T refarg) {
		argvalue = refarg;
	}
}

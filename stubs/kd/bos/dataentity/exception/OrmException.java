// Small stand-in for the platform's kd.bos.dataentity.exception.OrmException, written from this module's calls.
package kd.bos.dataentity.exception;

/**
 * An error of the data-entity layer, told by its message; the code is not kept.
 */
public class OrmException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OrmException(String code, String message) {
		this(code, message, null);
	}

	public OrmException(String code, String message, Throwable cause) {
		super(message, cause);
	}
}

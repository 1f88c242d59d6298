// Small stand-in for the platform's kd.bos.dataentity.exception.OrmException, written from this module's calls.
package kd.bos.dataentity.exception;

public class OrmException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public OrmException(String code, String message) {
		this(code, message, null);
	}

	public OrmException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

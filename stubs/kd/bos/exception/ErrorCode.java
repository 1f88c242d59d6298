// Small stand-in for the platform's kd.bos.exception.ErrorCode, written from this module's calls.
package kd.bos.exception;

/**
 * An error code and its message; the message may hold String.format placeholders for the
 * exception's arguments.
 */
public class ErrorCode {

	private final String code;
	private final String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

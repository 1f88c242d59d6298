// Small stand-in for the platform's kd.bos.exception.ErrorCode, written from this module's calls.
package kd.bos.exception;

/**
 * An error code's message; it may hold String.format placeholders for the exception's arguments.
 */
public class ErrorCode {

	private final String message;

	/**
	 * This stub drops the code and has no getCode, unlike the platform's ErrorCode, which keeps
	 * it.
	 */
	public ErrorCode(String code, String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

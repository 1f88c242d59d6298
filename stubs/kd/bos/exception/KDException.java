// Small stand-in for the platform's kd.bos.exception.KDException, written from this module's calls.
package kd.bos.exception;

/**
 * An error of the platform: its code's message filled with the arguments.
 */
public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDException(ErrorCode errorCode, Object... args) {
		this(null, errorCode, args);
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), cause);
	}

	private static String format(ErrorCode errorCode, Object... args) {
		String message = errorCode.getMessage();
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		return String.format(message, args);
	}
}

// Small stand-in for the platform's kd.bos.dataentity.exception.SerializationException, written from this module's calls.
package kd.bos.dataentity.exception;

/**
 * An error met while reading serialized data; its data tells whether the reader may go on.
 */
public class SerializationException extends OrmException {

	private static final long serialVersionUID = 1L;

	private final SerializationExceptionData data;

	public SerializationException(String code, String message, SerializationExceptionData data, Throwable cause) {
		super(code, message, cause);
		this.data = data;
	}

	public SerializationExceptionData getData() {
		return data;
	}

	public static class SerializationExceptionData {

		private boolean canIgnore;

		public boolean isCanIgnore() {
			return canIgnore;
		}

		public void setCanIgnore(boolean canIgnore) {
			this.canIgnore = canIgnore;
		}
	}
}

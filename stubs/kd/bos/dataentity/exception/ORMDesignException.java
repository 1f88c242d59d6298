// Small stand-in for the platform's kd.bos.dataentity.exception.ORMDesignException, written from this module's calls.
package kd.bos.dataentity.exception;

/**
 * An error in how a type is designed, such as an entity that cannot be serialized.
 */
public class ORMDesignException extends OrmException {

	private static final long serialVersionUID = 1L;

	public ORMDesignException(String code, String message) {
		super(code, message);
	}
}

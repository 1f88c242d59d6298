// Small stand-in for the platform's kd.bos.exception.BosErrorCode, written from this module's calls.
package kd.bos.exception;

/**
 * Shared error codes; all but entityMetaDataNotExist pass the exception's argument through
 * unchanged as %s.
 */
public class BosErrorCode {

	public static final ErrorCode bOS = new ErrorCode("bos", "%s");
	public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");
	public static final ErrorCode nullError = new ErrorCode("bos.nullError", "%s");
	public static final ErrorCode typeMismatch = new ErrorCode("bos.typeMismatch", "%s");
	public static final ErrorCode jSONParsing = new ErrorCode("bos.jsonParsing", "%s");
	public static final ErrorCode bOSNotImplemented = new ErrorCode("bos.notImplemented", "%s");
	public static final ErrorCode entityMetaDataNotExist = new ErrorCode("bos.entityMetaDataNotExist",
			"Entity metadata %s does not exist.");
}

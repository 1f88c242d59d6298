// Small stand-in for the platform's kd.bos.util.ExceptionUtils, written from this module's calls.
package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

	/** The exception's stack trace as printed, causes included. */
	public static String getExceptionStackTraceMessage(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

// Small stand-in for the platform's kd.bos.logging.Log, written from this module's calls.
package kd.bos.logging;

/**
 * A logger; messages may hold {} placeholders for the arguments that follow them.
 */
public interface Log {

	void info(String message, Object... args);

	void warn(String message, Object... args);

	void error(String message);

	void error(String message, Throwable e);
}

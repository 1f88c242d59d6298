// Small stand-in for the platform's kd.bos.logging.LogFactory, written from this module's calls.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loggers written over java.util.logging.
 */
public class LogFactory {

	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			@Override
			public void info(String message, Object... args) {
				log(Level.INFO, message, args);
			}

			@Override
			public void warn(String message, Object... args) {
				log(Level.WARNING, message, args);
			}

			@Override
			public void error(String message) {
				logger.log(Level.SEVERE, message);
			}

			@Override
			public void error(String message, Throwable e) {
				logger.log(Level.SEVERE, message, e);
			}

			private void log(Level level, String message, Object... args) {
				if (!logger.isLoggable(level)) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				int from = 0;
				int i = 0;
				int at;
				while (args != null && i < args.length && (at = message.indexOf("{}", from)) >= 0) {
					sb.append(message, from, at).append(args[i++]);
					from = at + 2;
				}
				sb.append(message.substring(from));
				Throwable thrown = args != null && args.length > i && args[args.length - 1] instanceof Throwable
						? (Throwable) args[args.length - 1] : null;
				logger.log(level, sb.toString(), thrown);
			}
		};
	}
}

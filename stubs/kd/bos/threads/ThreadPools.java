// Small stand-in for the platform's kd.bos.threads.ThreadPools, written from this module's calls.
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {

	private static final Log LOG = LogFactory.getLog(ThreadPools.class);

	/** Runs the task once on a new background thread of that name; a failure is logged, not thrown. */
	public static void executeOnce(String name, Runnable task) {
		Thread thread = new Thread(() -> {
			try {
				task.run();
			} catch (Throwable e) {
				LOG.error(name + " failed", e);
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}
}

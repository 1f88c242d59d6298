// Small stand-in for the platform's kd.bos.dlock.DLock, written from this module's calls.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock per key. The platform's lock is shared by the servers of a cluster; here there is one
 * process, so the lock of a key is shared by the threads of this JVM.
 */
public class DLock implements AutoCloseable {

	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

	private final ReentrantLock lock;

	private DLock(ReentrantLock lock) {
		this.lock = lock;
	}

	public static DLock create(String key) {
		return new DLock(LOCKS.computeIfAbsent(key, k -> new ReentrantLock()));
	}

	/**
	 * Asks for a lock that is not renewed while held; one process has nothing to renew.
	 */
	public DLock fastMode() {
		return this;
	}

	public boolean tryLock() {
		return lock.tryLock();
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * Releases every hold this thread still has on the lock.
	 */
	@Override
	public void close() {
		while (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}

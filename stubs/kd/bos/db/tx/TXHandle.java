// Small stand-in for the platform's kd.bos.db.tx.TXHandle, written from this module's calls.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One transaction scope of the current thread. A requiresNew handle owns a connection with autocommit
 * off, committed on close unless markRollback was called; a notSupported handle owns none.
 */
public class TXHandle implements AutoCloseable {

	final Connection conn;
	private boolean rollback;
	private boolean closed;

	TXHandle(Connection conn) {
		this.conn = conn;
	}

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		TX.pop(this);
		if (conn == null) {
			return;
		}
		try (Connection c = conn) {
			if (rollback) {
				c.rollback();
			} else {
				c.commit();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}

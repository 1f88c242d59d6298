// Small stand-in for the platform's kd.bos.db.tx.TX, written from this module's calls.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

/**
 * Opens transaction scopes; they stack per thread and DB runs its statements in the innermost one.
 */
public class TX {

	private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	/** A new transaction on its own connection, until the handle is closed. */
	public static TXHandle requiresNew() {
		Connection c = DB.getConnection();
		try {
			c.setAutoCommit(false);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return push(new TXHandle(c));
	}

	/** Statements run outside any transaction, each committing on its own, until the handle is closed. */
	public static TXHandle notSupported() {
		return push(new TXHandle(null));
	}

	/** The connection of the thread's innermost transaction, or null when statements autocommit; used by DB. */
	public static Connection connection() {
		TXHandle h = STACK.get().peek();
		return h == null ? null : h.conn;
	}

	private static TXHandle push(TXHandle h) {
		STACK.get().push(h);
		return h;
	}

	static void pop(TXHandle h) {
		STACK.get().remove(h);
	}
}

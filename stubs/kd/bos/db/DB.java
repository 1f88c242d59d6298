// Small stand-in for the platform's kd.bos.db.DB, written from this module's calls.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Runs SQL through JDBC on an embedded H2 database; every route goes to the same database. The URL is
 * the system property kd.bos.db.url, by default an in-memory database kept for the life of the JVM.
 * H2 runs in its plain mode, which takes the module's DDL (NVARCHAR, NCLOB, DEFAULT(..), ASC in index
 * columns, COMMENT ON, trailing ';') as it is written; only the KSQL existence guards are translated.
 * A database without user tables first gets /metadata-schema.sql; each app group named in the system
 * property kd.bos.db.appgroups (comma-separated) gets, when a connection is opened, a copy
 * "&lt;table&gt;_&lt;group&gt;" of each table of that file, with its columns and primary key. Values bind by position: a
 * SqlParameter gives its value and JDBC type, any other element is the value itself. Statements run in
 * the thread's innermost TX.requiresNew transaction, otherwise each commits on its own. An SQL error
 * is reported as a KDException with the code BosErrorCode.sQL.
 */
public class DB {

	private static final String DEFAULT_URL = "jdbc:h2:mem:bosmeta;DB_CLOSE_DELAY=-1";
	private static final Set<String> READY = ConcurrentHashMap.newKeySet();
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
	private static final Pattern KSQL_GUARD = Pattern.compile("^\\s*IF\\s+NOT\\s+EXISTS\\s*\\(\\s*SELECT\\s+1\\s+FROM\\s+"
			+ "KSQL_(USERTABLES|INDEXES)\\s+WHERE\\s+KSQL_(?:TABNAME|INDNAME)\\s*=\\s*'([^']*)'\\s*\\)(.*)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CREATE_TABLE = Pattern.compile("CREATE\\s+TABLE\\s+(\\w+)", Pattern.CASE_INSENSITIVE);

	private interface Work<T> {
		T run(Connection c) throws Exception;
	}

	/** A new autocommit connection to the database, set up with the schema on first use; used by TX. */
	public static Connection getConnection() {
		String url = System.getProperty("kd.bos.db.url", DEFAULT_URL);
		try {
			Connection c = DriverManager.getConnection(url, "sa", "");
			if (!READY.contains(url)) {
				init(url, c);
			}
			for (String group : System.getProperty("kd.bos.db.appgroups", "").split(",")) {
				if (!group.isBlank() && !READY.contains(url + "#" + group.trim())) {
					initGroup(url, c, group.trim());
				}
			}
			return c;
		} catch (SQLException | IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static synchronized void init(String url, Connection c) throws SQLException, IOException {
		if (READY.contains(url)) {
			return;
		}
		String schema = schema();
		// a null name finds any user table
		if (schema != null && table(c, null) == null) {
			exec(c, schema, null);
		}
		READY.add(url);
	}

	/** Copies each table of the schema file to "table_group", with no rows, unless the copy exists. */
	private static synchronized void initGroup(String url, Connection c, String group) throws SQLException, IOException {
		if (READY.contains(url + "#" + group)) {
			return;
		}
		String schema = schema();
		Matcher m = CREATE_TABLE.matcher(schema == null ? "" : schema);
		while (m.find()) {
			String table = m.group(1);
			String copy = table + "_" + group;
			if (table(c, copy) == null) {
				exec(c, "CREATE TABLE " + copy + " AS SELECT * FROM " + table + " WITH NO DATA", null);
				List<String> keys = primaryKeys(c, table);
				for (String col : keys) {
					exec(c, "ALTER TABLE " + copy + " ALTER COLUMN " + col + " SET NOT NULL", null);
				}
				if (!keys.isEmpty()) {
					exec(c, "ALTER TABLE " + copy + " ADD PRIMARY KEY (" + String.join(",", keys) + ")", null);
				}
			}
		}
		READY.add(url + "#" + group);
	}

	/** The text of /metadata-schema.sql, or null when there is none. */
	private static String schema() throws IOException {
		try (InputStream in = DB.class.getResourceAsStream("/metadata-schema.sql")) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static <T> T run(Work<T> work) {
		Connection tx = TX.connection();
		try {
			if (tx != null) {
				return work.run(tx);
			}
			try (Connection c = getConnection()) {
				return work.run(c);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The route is not used here, so every route reaches the one H2 database, while the platform's
	 * DB runs the statement on the database the route names.
	 */
	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return run(c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				bind(ps, params, 0, params == null ? 0 : params.length);
				try (ResultSet rs = ps.executeQuery()) {
					return handler.handle(rs);
				}
			}
		});
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		return query(route, sql.getSql(), sql.getParams(), handler);
	}

	public static void execute(DBRoute route, String sql) {
		execute(route, sql, null);
	}

	public static void execute(DBRoute route, String sql, Object[] params) {
		run(c -> {
			exec(c, sql, params);
			return null;
		});
	}

	public static void execute(DBRoute route, SqlBuilder sql) {
		execute(route, sql.getSql(), sql.getParams());
	}

	/** Runs the statement once a row; each row holds the positional values. */
	public static void executeBatch(DBRoute route, String sql, List<Object[]> rows) {
		run(c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				for (Object[] row : rows) {
					bind(ps, row, 0, row.length);
					ps.addBatch();
				}
				ps.executeBatch();
			}
			return null;
		});
	}

	/**
	 * Runs the statements of the text one by one, each with its share of the parameters. A KSQL guard
	 * "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES|KSQL_INDEXES WHERE KSQL_TABNAME|KSQL_INDNAME = 'x') stmt"
	 * runs stmt only when no table or index has that name, ignoring case.
	 */
	private static void exec(Connection c, String text, Object[] params) throws SQLException {
		int from = 0;
		for (String sql : split(text)) {
			int count = marks(sql);
			Matcher m = KSQL_GUARD.matcher(sql);
			boolean skip = false;
			if (m.matches()) {
				skip = m.group(1).equalsIgnoreCase("USERTABLES") ? table(c, m.group(2)) != null : index(c, m.group(2));
				sql = m.group(3);
			}
			if (!skip && !sql.isBlank()) {
				try (PreparedStatement ps = c.prepareStatement(sql)) {
					bind(ps, params, from, count);
					ps.execute();
				}
			}
			from += count;
		}
	}

	/** Splits on ';' outside quoted strings. */
	private static List<String> split(String text) {
		List<String> list = new ArrayList<>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\'') {
				quoted = !quoted;
			} else if (ch == ';' && !quoted) {
				list.add(text.substring(start, i));
				start = i + 1;
			}
		}
		list.add(text.substring(start));
		return list;
	}

	/** Counts the '?' marks outside quoted strings. */
	private static int marks(String sql) {
		int n = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'') {
				quoted = !quoted;
			} else if (ch == '?' && !quoted) {
				n++;
			}
		}
		return n;
	}

	private static void bind(PreparedStatement ps, Object[] params, int from, int count) throws SQLException {
		for (int i = 0; i < count; i++) {
			Object p = params[from + i];
			if (p instanceof SqlParameter) {
				SqlParameter sp = (SqlParameter) p;
				if (sp.getValue() == null) {
					ps.setNull(i + 1, sp.getDbType());
				} else if (sp.getDbType() == Types.NULL) {
					ps.setObject(i + 1, sp.getValue());
				} else {
					ps.setObject(i + 1, sp.getValue(), sp.getDbType());
				}
			} else if (p == null) {
				ps.setNull(i + 1, Types.NULL);
			} else {
				ps.setObject(i + 1, p);
			}
		}
	}

	/** The stored name of the user table matching name without regard to case (any table for null), or null. */
	private static String table(Connection c, String name) throws SQLException {
		try (ResultSet rs = c.getMetaData().getTables(null, c.getSchema(), null, new String[] { "TABLE" })) {
			while (rs.next()) {
				String t = rs.getString("TABLE_NAME");
				if (name == null || t.equalsIgnoreCase(name.trim())) {
					return t;
				}
			}
		}
		return null;
	}

	private static boolean index(Connection c, String name) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(
				"SELECT 1 FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = ? AND UPPER(INDEX_NAME) = UPPER(?)")) {
			ps.setString(1, c.getSchema());
			ps.setString(2, name.trim());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	public static boolean exitsTable(DBRoute route, String tableName) {
		return run(c -> table(c, tableName) != null);
	}

	public static boolean exitsIndex(DBRoute route, String tableName, String indexName) {
		return run(c -> {
			String t = table(c, tableName);
			if (t != null) {
				try (ResultSet rs = c.getMetaData().getIndexInfo(null, c.getSchema(), t, false, true)) {
					while (rs.next()) {
						if (indexName.equalsIgnoreCase(rs.getString("INDEX_NAME"))) {
							return true;
						}
					}
				}
			}
			return false;
		});
	}

	/** Column names in table order as the database stores them (upper case); empty when the table is missing. */
	public static List<String> getColumnNames(DBRoute route, String tableName) {
		return run(c -> {
			List<String> names = new ArrayList<>();
			String t = table(c, tableName);
			if (t != null) {
				try (ResultSet rs = c.getMetaData().getColumns(null, c.getSchema(), t, null)) {
					while (rs.next()) {
						if (t.equals(rs.getString("TABLE_NAME"))) {
							names.add(rs.getString("COLUMN_NAME"));
						}
					}
				}
			}
			return names;
		});
	}

	/** Primary-key column names in key order; empty when the table is missing or has no key. */
	public static List<String> getPrimaryKeys(DBRoute route, String tableName) {
		return run(c -> primaryKeys(c, tableName));
	}

	private static List<String> primaryKeys(Connection c, String tableName) throws SQLException {
		Map<Short, String> keys = new TreeMap<>();
		String t = table(c, tableName);
		if (t != null) {
			try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, c.getSchema(), t)) {
				while (rs.next()) {
					keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				}
			}
		}
		return new ArrayList<>(keys.values());
	}

	/** Ids come from one counter seeded from the clock, so they are unique within the JVM. */
	public static long genGlobalLongId() {
		return IDS.incrementAndGet();
	}

	public static long[] genGlobalLongIds(int count) {
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			ids[i] = IDS.incrementAndGet();
		}
		return ids;
	}

	public static long[] genLongIds(String tableName, int count) {
		return genGlobalLongIds(count);
	}

	/** An upper-case base-36 id of about ten letters and digits. */
	public static String genStringId(String tableName) {
		return Long.toString(IDS.incrementAndGet(), 36).toUpperCase();
	}

	public static String[] genStringIds(String tableName, int count) {
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = genStringId(tableName);
		}
		return ids;
	}
}

// Small stand-in for the platform's kd.bos.db.DBRoute, written from this module's calls.
package kd.bos.db;

/**
 * Names the database a statement goes to; here every route goes to the one H2 database.
 */
public class DBRoute {

	public static final DBRoute meta = new DBRoute("sys.meta");
	public static final DBRoute basedata = new DBRoute("basedata");

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}
}

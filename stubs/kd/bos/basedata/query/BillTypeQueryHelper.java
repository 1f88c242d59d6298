// Small stand-in for the platform's kd.bos.basedata.query.BillTypeQueryHelper, written from this module's calls.
package kd.bos.basedata.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads bill types (rows of the bos_billtype entity, table t_bas_billtype).
 */
public class BillTypeQueryHelper {

	/** The ids of the bill's bill types, in id order; empty when it has none. */
	public static Long[] queryAllBillTypeID(String billFormId) {
		List<Long> ids = DB.query(DBRoute.basedata, "SELECT fid FROM t_bas_billtype WHERE fbillformid = ? ORDER BY fid",
				new Object[] { billFormId }, rs -> {
					List<Long> list = new ArrayList<>();
					while (rs.next()) {
						list.add(rs.getLong(1));
					}
					return list;
				});
		return ids.toArray(new Long[0]);
	}
}

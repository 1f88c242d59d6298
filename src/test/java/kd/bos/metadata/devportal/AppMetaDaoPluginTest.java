/*
 * Saves the runtime rows of the app deployed by AppDesignMetaReaderTest through AppMetaDaoPlugin,
 * then checks them with direct queries against the meta route.
 */
package kd.bos.metadata.devportal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;

class AppMetaDaoPluginTest {

	/**
	 * Collects the first column of every row the query returns. The only parameter is bound to the
	 * app number.
	 */
	private static List<String> column(String sql, String appNumber) {
		return DB.query(DBRoute.meta, sql, new Object[] { appNumber }, rs -> {
			List<String> values = new ArrayList<>();
			while (rs.next()) {
				values.add(rs.getString(1));
			}
			return values;
		});
	}

	@Test
	void savesAppRowLocaleRowsAndVisibleMenus() {
		AppMetadata app = AppDesignMetaReaderTest.deploy("1SAVEDAPP000001", "sav_app");
		AppMetaDaoPlugin plugin = new AppMetaDaoPlugin();
		// Saving twice and then expecting exactly one app row checks that a second save replaces
		// the rows instead of adding to them.
		plugin.saveRuntimeMeta(false, new AbstractMetadata[] { app });
		plugin.saveRuntimeMeta(false, new AbstractMetadata[] { app });

		assertEquals(List.of("1SAVEDAPP000001"), column("select fid from t_meta_appruntime where fappid = ?", "sav_app"));
		// Ordering by flocaleid puts en_US before zh_CN, hence "App" before "应用".
		assertEquals(List.of("App", "应用"), column("select fname from t_meta_appruntime_l where fappid = ? order by flocaleid", "sav_app"));
		// Menu 2 is hidden (visible "0") and is left out of the runtime rows, leaving seq 1 and 3.
		assertEquals(List.of("sav_app1", "sav_app3"), column("select fid from t_meta_menuruntime where fappid = ? order by fseq", "sav_app"));
		assertEquals(List.of("菜单1", "菜单3"), column("select l.fname from t_meta_menuruntime_l l join t_meta_menuruntime m"
				+ " on l.fid = m.fid where m.fappid = ? and l.flocaleid = 'zh_CN' order by m.fseq", "sav_app"));
	}
}

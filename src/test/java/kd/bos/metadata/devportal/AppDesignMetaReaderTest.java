/*
 * Deploys a design-time app with three menus through MetaDeploy, then reads it back through
 * AppDesignMetaReader by number and by id. The test also shows that the reader keeps the number it
 * has cached when the table changes, and reads the table again only after cleanAppCache.
 * AppMetaDaoPluginTest reuses deploy as its fixture.
 */
package kd.bos.metadata.devportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;

class AppDesignMetaReaderTest {

	// deploys an app with menus <number>3, <number>1 and a hidden <number>2 (id ends in seq), named in zh_CN and en_US
	static AppMetadata deploy(String id, String number) {
		AppMetadata app = new AppMetadata();
		app.setId(id);
		app.setNumber(number);
		app.setDevType("0");
		app.getAppElement().setId(id);
		app.getAppElement().setName(new LocaleString("zh_CN", "应用"));
		app.getAppElement().getName().setItem("en_US", "App");
		app.getAppElement().setVisible("1");
		// The menus are added in the order 3, 1, 2. The reader test expects them back as rdr_app1,
		// rdr_app2, rdr_app3, so loadMeta must reorder them, and it still returns the hidden menu
		// 2.
		for (int seq : new int[] { 3, 1, 2 }) {
			AppMenuElement menu = new AppMenuElement();
			menu.setId(number + seq);
			menu.setSeq((short) seq);
			menu.setVisible(seq == 2 ? "0" : "1");
			menu.setName(new LocaleString("zh_CN", "菜单" + seq));
			app.getAppMenus().add(menu);
		}
		DeployAppMetadata deploy = new DeployAppMetadata();
		deploy.setId(id);
		deploy.setMasterId(id);
		// The default-locale design row is serialized with a plain AppModel serializer.
		deploy.getDesignMetas().add(app.convertToDesignMeta(new MetadataSerializer("AppModel").serializeToString(app, null)));
		// A second serializer, whose binder has LCId en_US, writes the English texts.
		// convertToDesignMetaL stores them as an en_US row, which deploys the name "App" next to
		// the zh_CN one.
		MetadataSerializer en = new MetadataSerializer("AppModel");
		en.getBinder().setLCId("en_US");
		deploy.getDesignMetas().add(app.convertToDesignMetaL("en_US", en.serializeToString(app, null)));
		// deployAppMetadata takes the package as a string, so DeployAppMetadata is first
		// serialized with its own DC binder.
		new MetaDeploy(new DeployParameter()).deployAppMetadata(
				new DcxmlSerializer(DeployAppMetadata.getDCBinder()).serializeToString(deploy, null));
		return app;
	}

	@Test
	void readsAppsByNumberAndIdAndFollowsChangesOnceCleaned() {
		String id = "1READERAPP00001";
		deploy(id, "rdr_app");
		AppDesignMetaReader reader = new AppDesignMetaReader();
		assertEquals(List.of("rdr_app1", "rdr_app2", "rdr_app3"), reader.loadMeta("rdr_app", false).getAppMenus().stream().map(AppMenuElement::getId).toList());
		assertEquals("rdr_app", reader.loadMeta(id, true).getNumber());
		assertEquals(id, reader.getAppIdByNumber("rdr_app"));
		assertEquals("rdr_app", reader.getAppNumberById(id));
		// Of the ids asked for, only those of deployed apps come back.
		assertEquals(Set.of(id), reader.getExistAppMetas(List.of(id, "1NOSUCHAPP00001")));
		assertEquals("rdr_app", reader.getAllOriAppNumbers().get(id));

		// The number is changed in SQL behind the reader's back, so the next read still returns
		// the cached rdr_app.
		DB.execute(DBRoute.meta, "update t_meta_bizapp set fnumber = ? where fid = ?", new Object[] { "rdr_app2", id });
		assertEquals("rdr_app", reader.getAppNumberById(id));
		// Once the cache entries for this id and the old number are dropped, the new number is
		// read and rdr_app no longer maps to any id.
		reader.cleanAppCache(id, id, "rdr_app");
		assertEquals("rdr_app2", reader.getAppNumberById(id));
		assertNull(reader.getAppIdByNumber("rdr_app"));
	}
}

/*
 * Tests the metadata DAO plug-in that MetadataServicePlugInProxy creates for form model types,
 * using bills deployed with BillFixture. In the main path, design rows are deployed, saved as
 * runtime metadata, and then the schema is built. The tests then check the metadata tables, the
 * physical tables and the entity cache. Other tests cover a build error, script relations,
 * extension loading, filling locale terms, clearing parent ids, and delete.
 */
package kd.bos.metadata.dao;

import static kd.bos.metadata.dao.BillFixture.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.billtype.BillTypeDao;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

class FormmetaDaoPluginTest {

	/**
	 * Saves the runtime metadata of the deployed form and entity, then builds the schema from it.
	 * The plug-in is returned so that callers can check its build errors.
	 */
	private static IMetadataDaoPlugIn save(String id) {
		IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create("BillFormModel");
		plugIn.saveRuntimeMeta(false, BillFixture.read(id));
		plugIn.builderSchemaAfterSave();
		return plugIn;
	}

	@Test
	void savesRuntimeMetaAndReadsItBack() {
		// The proxy returns a FormmetaDaoPlugin for BaseFormModel as well.
		assertInstanceOf(FormmetaDaoPlugin.class, MetadataServicePlugInProxy.create("BaseFormModel"));
		BillFixture.deploy("fdp_save", "Text");
		save("fdp_save");
		assertEquals("fdp_save", ((FormMetadata) MetadataDao.readRuntimeMeta("fdp_save", MetaCategory.Form)).getKey());
		assertEquals(1, count("select count(*) from t_meta_mainentityinfo where fid = ? and ftablename = ?", "fdp_save", "t_fdp_save"));
		// Ordering by locale id puts the en_US name "Bill" before the default-locale name.
		assertEquals(List.of("Bill", "单据"), DB.query(DBRoute.meta, "select fname from t_meta_mainentityinfo_l where fid = ? order by flocaleid",
				new Object[] { "fdp_save" }, rs -> { List<String> l = new ArrayList<>(); while (rs.next()) l.add(rs.getString(1)); return l; }));
		// Two entity info rows: one for the bill head and one for the entry.
		assertEquals(2, count("select count(*) from t_meta_entityinfo where fid = ? and fisdeleted = '0'", "fdp_save"));
		assertEquals(2, count("select count(*) from t_botp_tabledefine where fmainentitykey = ?", "fdp_save"));
		// The head table gets FID plus the text column; the entry table adds FENTRYID and FSEQ
		// before FQTY.
		assertEquals(List.of("FID", "FTEXT"), DB.getColumnNames(DBRoute.meta, "t_fdp_save"));
		assertEquals(List.of("FID", "FENTRYID", "FSEQ", "FQTY"), DB.getColumnNames(DBRoute.meta, "t_fdp_save_e"));
		MainEntityType type = EntityMetadataCache.getDataEntityType("fdp_save");
		assertEquals("Text", type.getProperties().get("text").getDisplayName().getLocaleValue());
		assertInstanceOf(EntryProp.class, type.getProperties().get("entry"));

		// After a redeploy with a new text name and a second save, the cache returns the new name.
		// The entity info count, taken without a deleted filter, is still 2.
		BillFixture.deploy("fdp_save", "Renamed");
		save("fdp_save");
		assertEquals("Renamed", EntityMetadataCache.getDataEntityType("fdp_save").getProperties().get("text").getDisplayName().getLocaleValue());
		assertEquals(2, count("select count(*) from t_meta_entityinfo where fid = ?", "fdp_save"));
	}

	@Test
	void buildErrorSavesNothing() {
		BasedataField field = new BasedataField();
		field.setId("fdp_errB");
		field.setKey("unit");
		field.setName(new LocaleString("Unit"));
		field.setParentId("fdp_err");
		// fdp_none is never deployed, so this basedata field refers to an entity that does not
		// exist.
		field.setBaseEntityId("fdp_none");
		BillFixture.deploy("fdp_err", "Text", field);
		// The first build error has level 2. The checks that follow show nothing was saved: no
		// entity row, no main entity info and no table.
		assertEquals(2, save("fdp_err").getBuildErrors(null).get(0).getLevel());
		assertEquals(0, count("select count(*) from t_meta_entity where fid = ?", "fdp_err"));
		assertEquals(0, count("select count(*) from t_meta_mainentityinfo where fid = ?", "fdp_err"));
		assertFalse(DB.exitsTable(DBRoute.meta, "t_fdp_err"));
	}

	@Test
	void keepsScriptAndLayoutRelationsExtensionsAndTerms() {
		BillFixture.deploy("fdp_rel", "Text");
		FormMetadata layout = new FormMetadata();
		FormAp ap = new FormAp();
		ap.setKey("fdp_layout");
		Plugin script = new Plugin();
		// Saving a FormAp that carries a type-1 plugin records an enabled relation between the
		// page and the script, checked below.
		script.setType(1);
		script.setFpk("fdp_script");
		ap.getPlugins().add(script);
		layout.getItems().add(ap);
		layout.setId("fdp_layout");
		layout.setEntityId("fdp_rel");
		layout.setSrcBizObjId("fdp_rel");
		IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create("BillFormModel");
		plugIn.save(new AbstractMetadata[] { layout });
		assertEquals(1, count("select count(*) from t_meta_scriptrelpage where fpageid = ? and fscriptid = ? and fenable = '1'", "fdp_layout", "fdp_script"));
		// After SrcBizObjId is cleared, afterReadMeta sets it back to the bill's id.
		layout.setSrcBizObjId("");
		plugIn.afterReadMeta(layout);
		assertEquals("fdp_rel", layout.getSrcBizObjId());

		// Three extension rows are inserted directly: fdp_x1 is enabled under fdp_rel, fdp_x2 is
		// disabled, and fdp_x3 is enabled but has fdp_x2 as its parent.
		String ins = "insert into t_meta_formdesign (fid, fmasterid, fparentid, ftype, fenabled, fdata, finheritpath) values (?, 'fdp_rel', ?, '2', ?, ?, ?)";
		DB.execute(DBRoute.meta, ins, new Object[] { "fdp_x1", "fdp_rel", "1", "<x1/>", "fdp_rel" });
		DB.execute(DBRoute.meta, ins, new Object[] { "fdp_x2", "fdp_rel", "0", "<x2/>", "fdp_rel" });
		DB.execute(DBRoute.meta, ins, new Object[] { "fdp_x3", "fdp_x2", "1", "<x3/>", "fdp_rel/fdp_x2" });
		Set<String> without = new HashSet<>();
		// Only fdp_x1's data is loaded; the disabled row and its descendant are collected in
		// without.
		List<ExtMetadataNode> nodes = plugIn.loadExtendNode(OrmUtils.getDataEntityType(DesignFormMeta.class), new MetadataTree(List.of("fdp_rel")), without);
		// The inserted rows are deleted before the asserts run, so a failing assert does not leave
		// them in the table.
		DB.execute(DBRoute.meta, "delete from t_meta_formdesign where fmasterid = 'fdp_rel' and ftype = '2'");
		assertEquals(List.of("<x1/>"), nodes.stream().map(ExtMetadataNode::getData).toList());
		assertEquals(Set.of("fdp_x2", "fdp_x3"), without);

		EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("fdp_rel", MetaCategory.Entity);
		// Filling the terms adds the en_US locale text to the design entity, so the root gets its
		// en_US name "Bill".
		plugIn.fillMetaTerm(entity, OrmUtils.getDataEntityType(DesignEntityMeta.class), true, new ArrayList<>(List.of("fdp_rel")));
		assertEquals("Bill", entity.getRootEntity().getName().get("en_US"));
		FormMetadata form = (FormMetadata) MetadataDao.readMeta("fdp_rel", MetaCategory.Form);
		plugIn.clearRootChildenParentId(form);
		// Item 1 is the FieldAp, whose parent was the root; after clearRootChildenParentId its
		// parent id is the empty string.
		assertEquals("", form.getItems().get(1).getParentId());
	}

	@Test
	void deleteRemovesEntityInfoAndBillTypes() {
		BillFixture.deploy("fdp_del", "Text");
		save("fdp_del");
		// The bill type row goes into the basedata route and points at the bill through
		// fbillformid.
		DB.execute(DBRoute.basedata, "insert into t_bas_billtype (fid, fnumber, fbillformid) values (?, ?, ?)", new Object[] { 8801L, "fdp_bt", "fdp_del" });
		assertEquals(1, BillTypeDao.loadBillTypeObjects("fdp_del").size());
		// delete removes the main entity info and its locale rows, marks both entity info rows as
		// deleted rather than removing them, and removes the bill's types.
		MetadataServicePlugInProxy.create("BillFormModel").delete("fdp_del");
		assertEquals(0, count("select count(*) from t_meta_mainentityinfo where fid = ?", "fdp_del"));
		assertEquals(0, count("select count(*) from t_meta_mainentityinfo_l where fid = ?", "fdp_del"));
		assertEquals(2, count("select count(*) from t_meta_entityinfo where fid = ? and fisdeleted = '1'", "fdp_del"));
		assertEquals(0, count("select count(*) from t_bas_billtype where fbillformid = ?", "fdp_del"));
		// an id that is not stored deletes nothing
		MetadataServicePlugInProxy.create("BillFormModel").delete("fdp_none");
		assertEquals(2, count("select count(*) from t_meta_entityinfo where fid = ? and fisdeleted = '1'", "fdp_del"));
	}
}

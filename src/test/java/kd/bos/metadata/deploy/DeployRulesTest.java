/*
 * Tests the deploy rules for an extension stored as a diff over its parent bill, for routing
 * through app-group tables, and for language-only packages. extension() is the shared setup for
 * the first two tests: it deploys the parent bill and its en_US row, then deploys extension dp6xX
 * as a diff against the parent read back from the database. The tests then compare design reads,
 * runtime reads and group reads of the same ids.
 */
package kd.bos.metadata.deploy;

import static kd.bos.metadata.deploy.DeployFixture.bill;
import static kd.bos.metadata.deploy.DeployFixture.count;
import static kd.bos.metadata.deploy.DeployFixture.deploy;
import static kd.bos.metadata.deploy.DeployFixture.deployer;
import static kd.bos.metadata.deploy.DeployFixture.el;
import static kd.bos.metadata.deploy.DeployFixture.form;
import static kd.bos.metadata.deploy.DeployFixture.pack;
import static kd.bos.metadata.deploy.DeployFixture.query;
import static kd.bos.metadata.deploy.DeployFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;

class DeployRulesTest {

	/**
	 * Replaces the item's name with a LocaleString that holds only the en_US text, and returns the
	 * same metadata.
	 */
	static EntityMetadata en(EntityMetadata e, String itemId, String text) {
		LocaleString name = new LocaleString();
		name.setItem("en_US", text);
		e.getItemById(itemId).setName(name);
		return e;
	}

	static String name(EntityMetadata e, String itemId, String localeId) {
		// Returns the item's text in that locale; the result is null if that locale has no text.
		return e.getItemById(itemId).getName().get(localeId);
	}

	/** An extension dp6xX of bill dp6x renaming its text (en_US too) and adding a field. */
	static String extension(String group) {
		deploy(null, bill("dp6x", "Text"));
		// A second package adds only the parent's en_US locale row.
		deployer(null).deployMetadata(pack("dp6x", row(en(bill("dp6x", "Text"), "dp6xT", "Text en"), "en_US")));
		EntityMetadata base = (EntityMetadata) MetadataDao.readMeta("dp6x", MetaCategory.Entity);
		// Both reads come from the same row: base stays unchanged as the base of the diff, and ext
		// is edited into the extension.
		EntityMetadata ext = (EntityMetadata) MetadataDao.readMeta("dp6x", MetaCategory.Entity);
		ext.setId("dp6xX");
		ext.setParentId("dp6x");
		ext.setMasterId("dp6x");
		ext.setDevType("2");
		ext.getItemById("dp6xT").setName(new LocaleString("Ext text"));
		// The added field's parent is the parent bill's root, dp6x.
		ext.getItems().add(el(new TextField(), "dp6xN", "added", "Added", "dp6x"));
		DeployMetadata pack = new DeployMetadata();
		// The master id is set in advance, so pack keeps dp6x instead of using the extension id.
		pack.setMasterId("dp6x");
		// The design row holds only the diff of ext against base, and the en_US row carries "Ext
		// en". The method returns what deployMetadata returns, which the test below expects to be
		// the master id dp6x.
		return deployer(group).deployMetadata(pack(pack, "dp6xX", ext.convertToDesignMeta(new MetadataSerializer("BillFormModel").buildDiffXml(ext, base, false)),
				row(en(ext, "dp6xT", "Ext en"), "en_US")));
	}

	@Test
	void anExtensionIsReadOverItsParentAndItsTextsWinAtRuntime() {
		assertEquals("dp6x", extension(null));
		EntityMetadata ext = (EntityMetadata) MetadataDao.readMeta("dp6xX", MetaCategory.Entity);
		// Reading the extension's design merges it over its parent, so qty comes from dp6x while
		// the text and the added field come from the extension.
		assertEquals("dp6xX dp6x Ext text Added qty", ext.getId() + " " + ext.getParentId() + " " + ext.getItemById("dp6xT").getName()
				+ " " + ext.getItemById("dp6xN").getName() + " " + ext.getItemById("dp6xQ").getName());
		EntityMetadata runtime = (EntityMetadata) MetadataDao.readRuntimeMeta("dp6x", MetaCategory.Entity);
		// The runtime read of the parent carries the extension's texts in both locales and also
		// its added field.
		assertEquals("dp6x Ext text Ext en Added", runtime.getId() + " " + name(runtime, "dp6xT", "zh_CN") + " " + name(runtime, "dp6xT", "en_US")
				+ " " + runtime.getItemById("dp6xN").getName());
		EntityMetadata design = (EntityMetadata) MetadataDao.readMeta("dp6x", MetaCategory.Entity);
		EntityMetadata asBase = (EntityMetadata) new MetadataReader().readMeta("dp6x", design.getDesingerMetaType(), true, true);
		// The parent's own design has neither the extension's text nor its field.
		assertEquals("Text null Text en null", design.getItemById("dp6xT").getName() + " " + design.getItemById("dp6xN") + " "
				+ name(asBase, "dp6xT", "en_US") + " " + asBase.getItemById("dp6xN"));
	}

	@Test
	void aGroupDeployWritesAndReadsTheGroupTablesAndTheDefaultGroupTheBaseOnes() {
		extension("dp6g");
		// With group dp6g, the extension's design and locale rows go to the _dp6g tables and none
		// goes to the base table.
		assertEquals("0 1 1", count("t_meta_entitydesign", "dp6xX") + " " + count("t_meta_entitydesign_dp6g", "dp6xX") + " "
				+ count("t_meta_entitydesign_l_dp6g", "dp6xX"));
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup("dp6g");
		// A reader set to the group reads the group rows, with the parent's qty merged in.
		EntityMetadata gray = (EntityMetadata) reader.readMeta("dp6xX", OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
		assertEquals("Ext text Ext en qty", name(gray, "dp6xT", "zh_CN") + " " + name(gray, "dp6xT", "en_US") + " " + gray.getItemById("dp6xQ").getName());

		// Deploying with the group "defaultGroup" writes to the base form table.
		deployer("defaultGroup").deployMetadata(pack("dp6d", row(form("dp6d", "BillFormModel", "Text"), null)));
		assertEquals(1, count("t_meta_formdesign", "dp6d"));
	}

	@Test
	void aLanguagePackageReplacesItsLocaleRowsOnly() {
		DeployMetadata pack = new DeployMetadata();
		pack.setMultilanguage(true);
		pack.setBizappId("dp6app");
		pack.setBizunitId("dp6unit");
		// The first package is marked multilanguage and carries app and unit ids; both packages
		// hold only an en_US row.
		deployer(null).deployMetadata(pack(pack, "dp6l", row(en(bill("dp6l", "Text"), "dp6lT", "One"), "en_US")));
		deployer(null).deployMetadata(pack("dp6l", row(en(bill("dp6l", "Text"), "dp6lT", "Two"), "en_US")));
		// Only the locale row is stored, and the second package replaces it, so the count stays at
		// 1.
		assertEquals("0 1", count("t_meta_entitydesign", "dp6l") + " " + count("t_meta_entitydesign_l", "dp6l"));
		// No business-unit relation row is written for this package, even though it carries app
		// and unit ids.
		assertEquals("", query("select fid from t_meta_bizunitrelform where fformid = ?", "dp6l"));
	}
}

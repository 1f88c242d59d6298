/*
 * Tests MetaDeploy on bills, apps, scripts, cards, schemas and cloud packages, and on copying
 * stored rows into a group's tables. Packages are built with DeployFixture and deployed through
 * deployer. Results are read back through MetadataDao or MetadataReader, or counted in the tables
 * with raw SQL. The group tests register a group in the kd.bos.db.appgroups system property and
 * restore the old value afterward.
 */
package kd.bos.metadata.deploy;

import static kd.bos.metadata.deploy.DeployFixture.bill;
import static kd.bos.metadata.deploy.DeployFixture.count;
import static kd.bos.metadata.deploy.DeployFixture.deploy;
import static kd.bos.metadata.deploy.DeployFixture.deployer;
import static kd.bos.metadata.deploy.DeployFixture.form;
import static kd.bos.metadata.deploy.DeployFixture.pack;
import static kd.bos.metadata.deploy.DeployFixture.query;
import static kd.bos.metadata.deploy.DeployFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

class MetaDeployTest {

	/**
	 * Renders each item as "class id key name parentId", joined by ", "; a null parent prints as
	 * "null".
	 */
	static String items(List<? extends AbstractElement> items) {
		return items.stream().map(i -> i.getClass().getSimpleName() + " " + i.getId() + " " + i.getKey() + " " + i.getName()
				+ " " + i.getParentId()).collect(Collectors.joining(", "));
	}

	/**
	 * Deploys the form and the bill in one package that carries app and unit ids.
	 */
	static String deployBill(String id, String textName) {
		DeployMetadata pack = new DeployMetadata();
		pack.setBizappId("dp6app");
		pack.setBizunitId("dp6unit");
		return deployer(null).deployMetadata(pack(pack, id, row(form(id, "BillFormModel", textName), null), row(bill(id, textName), null)));
	}

	@Test
	void deploysFormAndEntityAndReadsThemBackRenamedOnRedeploy() {
		assertEquals("dp6b", deployBill("dp6b", "Text"));
		FormMetadata f = (FormMetadata) MetadataDao.readMeta("dp6b", MetaCategory.Form);
		EntityMetadata e = (EntityMetadata) MetadataDao.readMeta("dp6b", MetaCategory.Entity);
		// Only the root has a null parent; qty's name is "qty" because field uses the key as the
		// name.
		assertEquals("FormAp dp6b dp6b Bill null, FieldAp dp6bFA text Text dp6b, EntryAp dp6bEA entry Entry dp6b", items(f.getItems()));
		assertEquals("BillEntity dp6b dp6b Bill null, TextField dp6bT text Text dp6b, EntryEntity dp6bE entry Entry dp6b, "
				+ "DecimalField dp6bQ qty qty dp6bE", items(e.getItems()));
		// The entity's app id comes from the package.
		assertEquals("dp6b dp6b dp6b dp6app", f.getId() + " " + f.getKey() + " " + f.getEntityId() + " " + e.getBizappId());
		// The id and the number lookups agree because the bill's key equals its id.
		assertEquals("dp6b dp6b dp6b", MetadataDao.getIdByNumber("dp6b", MetaCategory.Entity) + " " + MetadataDao.getNumberById("dp6b")
				+ " " + MetadataDao.getEntityNumberById("dp6b"));

		// A redeploy renames the text in both rows but keeps one entity design row; the unit
		// relation records the package's app and unit ids.
		deployBill("dp6b", "Renamed");
		assertEquals("Renamed", ((EntityMetadata) MetadataDao.readMeta("dp6b", MetaCategory.Entity)).getItemById("dp6bT").getName().toString());
		assertEquals("Renamed", ((FormMetadata) MetadataDao.readMeta("dp6b", MetaCategory.Form)).getItem("dp6bFA").getName().toString());
		assertEquals(1, count("t_meta_entitydesign", "dp6b"));
		assertEquals("dp6app dp6unit", query("select fbizappid, fbizunitid from t_meta_bizunitrelform where fformid = ?", "dp6b"));
	}

	@Test
	void deploysAnAppAndReadsItBack() {
		AppMetadata app = new AppMetadata();
		app.setId("dp6app");
		app.setNumber("dp6_app");
		app.setBizCloudID("dp6cloud");
		app.getAppElement().setName(new LocaleString("App"));
		DeployAppMetadata pack = new DeployAppMetadata();
		// deployAppMetadata returns the ids it deployed as a list.
		assertEquals(List.of("dp6app"), deployer(null).deployAppMetadata(pack(pack, "dp6app", row(app, null))));
		AppMetadata back = (AppMetadata) new MetadataReader().readMeta("dp6app", OrmUtils.getDataEntityType(DesignAppMeta.class), false);
		assertEquals("dp6_app dp6cloud App", back.getNumber() + " " + back.getBizCloudID() + " " + back.getName());
		// The stored industry id is "0", since the app was built without setting one.
		assertEquals("0", query("select findustryid from t_meta_bizapp where fid = ?", "dp6app"));
	}

	@Test
	void deploysScriptsCardsAndSchemas() {
		MetaDeploy deploy = deployer(null);
		String scripts = "<DeployScript><Scripts><Script><id>dp6s1</id><number>dp6_js1</number><content>a()</content></Script>"
				+ "<Script><id>dp6s2</id><number>dp6_js2</number><content>b()</content></Script></Scripts></DeployScript>";
		deploy.deployScript(scripts);
		// Deploying the same scripts twice leaves one row for each id, so the two counts add up to
		// 2.
		deploy.deployScript(scripts);
		assertEquals(2, count("t_meta_script", "dp6s1") + count("t_meta_script", "dp6s2"));
		deploy.deployCard("<DeployCard><Cards><Card><id>dp6c</id><number>dp6_card</number><name>卡片</name><multilanguagetext>"
				+ "<CardLocale><localeid>en_US</localeid><name>Card</name></CardLocale></multilanguagetext></Card></Cards></DeployCard>");
		deploy.deploySchema("<DeploySchema><Schemas><Schema><id>dp6k</id><number>dp6_schema</number><formid>dp6b</formid>"
				+ "</Schema></Schemas></DeploySchema>");
		// The card gets one row and two locale rows, although the package gives only one
		// CardLocale.
		assertEquals("1 2 1", count("t_meta_card", "dp6c") + " " + count("t_meta_card_l", "dp6c") + " " + count("t_meta_schema", "dp6k"));
	}

	@Test
	void aGroupsScriptsCardsAndSchemasGoToItsTablesOnceTheDatabaseSetsTheGroupUp() {
		MetaDeploy gray = deployer("dp6n");
		String scripts = "<DeployScript><Scripts><Script><id>dp6n1</id><number>dp6_n1</number></Script>"
				+ "<Script><id>dp6n2</id><number>dp6_n2</number></Script></Scripts></DeployScript>";
		// Before dp6n is added to kd.bos.db.appgroups, deploying to that group throws a
		// KDException.
		assertThrows(KDException.class, () -> gray.deployScript(scripts));
		String groups = System.getProperty("kd.bos.db.appgroups");
		// The group is appended to the list, and the finally block restores the old value so later
		// tests see the original groups.
		System.setProperty("kd.bos.db.appgroups", groups + ",dp6n");
		try {
			gray.deployScript(scripts);
			gray.deployCard("<DeployCard><Cards><Card><id>dp6nc</id><number>dp6_nc</number></Card></Cards></DeployCard>");
			gray.deploySchema("<DeploySchema><Schemas><Schema><id>dp6nk</id><number>dp6_nk</number></Schema></Schemas></DeploySchema>");
		} finally {
			System.setProperty("kd.bos.db.appgroups", groups);
		}
		// Only the group tables receive the rows; the base script table has none for dp6n1.
		assertEquals("2 0 1 1", query("select count(*) from t_meta_script_dp6n") + " " + count("t_meta_script", "dp6n1") + " "
				+ count("t_meta_card_dp6n", "dp6nc") + " " + count("t_meta_schema_dp6n", "dp6nk"));
	}

	@Test
	void deploysACloudAndCopiesSuperMetasIntoAGrayGroup() {
		String pack = pack("dp6cl", row(form("dp6cl", "BillFormModel", "Text"), null), row(bill("dp6cl", "Text"), null));
		// replace changes both the opening and the closing root tag; that package writes no form
		// row, while the plain DeployMetadata package below does.
		deployer(null).deployCloud(pack.replace("DeployMetadata>", "DeployCloudMetadata>"));
		assertEquals(0, count("t_meta_formdesign", "dp6cl"));
		deployer(null).deployCloud(pack);
		assertEquals(1, count("t_meta_formdesign", "dp6cl"));
		EntityMetadata longNumber = bill("dp6cx", "Text");
		// A key repeated 30 times is 150 characters long. The deploy throws an exception whose
		// message ends with "sql:deployCloud", and no form row is left behind.
		longNumber.setKey("dp6cx".repeat(30));
		String bad = pack("dp6cx", row(form("dp6cx", "BillFormModel", "Text"), null), row(longNumber, null));
		assertTrue(assertThrows(KDException.class, () -> deployer(null).deployCloud(bad)).getMessage().endsWith("sql:deployCloud"));
		assertEquals(0, count("t_meta_formdesign", "dp6cx"));

		MetaDeploy gray = deployer("dp6s");
		deploy(null, bill("dp6su", "Text"));
		gray.deployMetadata(pack("dp6sg", row(form("dp6sg", "BillFormModel", "Text"), null)));
		// deploySuperMetas copies the listed ids' rows from the base table into the group's table.
		// Copying dp6su a second time still leaves one row, next to dp6sg, which was deployed
		// straight to the group.
		gray.deploySuperMetas("t_meta_formdesign", new Object[] { "dp6su", "dp6cl" });
		gray.deploySuperMetas("t_meta_formdesign", new Object[] { "dp6su" });
		assertEquals("1 1 1", count("t_meta_formdesign_dp6s", "dp6su") + " " + count("t_meta_formdesign_dp6s", "dp6cl") + " "
				+ count("t_meta_formdesign_dp6s", "dp6sg"));
	}
}

/*
 * Builds entity metadata in memory on the test route and checks that AlterTableUtil creates the
 * tables it implies. These are the main, split, multi-language, sign, multi-basedata, entry,
 * sub-entry and tree-entry tables, with their columns, primary keys and foreign-key index. It also
 * checks that a rerun adds only missing columns and tables, that existing rows reach new split
 * tables, and that ext runs add only ext fields. A last test covers schema lookup and the key type
 * of deployed basedata.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.ca.SignOperate;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SplitTable;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;

class AlterTableUtilTest {

	private static final DBRoute ROUTE = DBRoute.of("test");

	/**
	 * Uses the id as the key too, so every item's key equals its id.
	 */
	private static <T extends EntityItem<?>> T add(EntityMetadata meta, T item, String id, String parentId) {
		item.setId(id);
		item.setKey(id);
		item.setParentId(parentId);
		meta.getItems().add(item);
		return item;
	}

	private static <T extends Entity<?, ?>> T entity(EntityMetadata meta, T entity, String id, String parentId, String table) {
		add(meta, entity, id, parentId).setTableName(table);
		return entity;
	}

	private static Field<?> field(EntityMetadata meta, Field<?> field, String id, String parentId, String column) {
		add(meta, field, id, parentId).setFieldName(column);
		return field;
	}

	/**
	 * The index is rebuilt on each call because the tests add items between calls. The result is
	 * true when any entity's tables changed. The ext flag switches every entity to createExtTable.
	 */
	private static boolean createAll(EntityMetadata meta, boolean ext) {
		meta.createIndex(true);
		boolean done = false;
		for (Entity<?, ?> e : meta.getEntitys()) {
			// The right-hand side is evaluated for every entity, so all are processed even after
			// one returns true.
			done |= ext ? new AlterTableUtil().createExtTable(meta, e, false, null) : new AlterTableUtil().createTable(meta, e, false);
		}
		return done;
	}

	private static List<String> columns(String table) {
		return DB.getColumnNames(ROUTE, table);
	}

	@Test
	void createsTablesThenAddsOnlyMissingColumns() {
		EntityMetadata meta = new EntityMetadata();
		BillEntity bill = entity(meta, new BillEntity(), "atu", null, "T_ATU");
		// Must match ROUTE, which the assertions query.
		bill.setdbRoute("test");
		// A sign rule with one sign operation; the assertions expect it to create T_ATU_SN.
		CertRule rule = new CertRule();
		rule.getSignoperate().add(new SignOperate());
		bill.getSignField().add(rule);
		// Split table A; the field far in table group A goes to T_ATU_A instead of the main table.
		SplitTable split = new SplitTable();
		split.setSuffix("A");
		bill.getSplitTables().add(split);
		field(meta, new TextField(), "name", "atu", "FNAME");
		field(meta, new DecimalField(), "amount", "atu", "FAMOUNT");
		field(meta, new TextField(), "far", "atu", "FFAR").setTableGroup("A");
		// The multi-language field goes to T_ATU_L, keyed by FPKID with FID and FLOCALEID.
		field(meta, new MuliLangTextField(), "desc", "atu", "FDESC");
		((MulBasedataField) field(meta, new MulBasedataField(), "tags", "atu", "FTAGS")).setTableName("T_ATU_TAGS");
		entity(meta, new EntryEntity(), "entry", "atu", "T_ATU_E");
		field(meta, new DecimalField(), "qty", "entry", "FQTY");
		entity(meta, new SubEntryEntity(), "sub", "entry", "T_ATU_SE");
		TreeEntryEntity tree = entity(meta, new TreeEntryEntity(), "tree", "atu", "T_ATU_TE");

		assertTrue(createAll(meta, false));
		// The main table keeps only FID, FNAME and FAMOUNT, because far, desc and tags are stored
		// elsewhere.
		assertEquals(List.of("FID", "FNAME", "FAMOUNT"), columns("T_ATU"));
		assertEquals(List.of("FID"), DB.getPrimaryKeys(ROUTE, "T_ATU"));
		assertEquals(List.of("FID", "FFAR"), columns("T_ATU_A"));
		assertEquals(List.of("FPKID", "FID", "FLOCALEID", "FDESC"), columns("T_ATU_L"));
		assertEquals(List.of("FID", "FCLEARTEXT", "FSIGNTEXT", "FUSERID"), columns("T_ATU_SN"));
		// The multi-basedata field gets its own table, named by its table name, holding one
		// FBASEDATAID per row.
		assertEquals(List.of("FPKID", "FID", "FBASEDATAID"), columns("T_ATU_TAGS"));
		// The entry table links to the bill by FID, is keyed by FENTRYID and has the index
		// idx_ATU_E_fk.
		assertEquals(List.of("FID", "FENTRYID", "FSEQ", "FQTY"), columns("T_ATU_E"));
		assertEquals(List.of("FENTRYID"), DB.getPrimaryKeys(ROUTE, "T_ATU_E"));
		assertTrue(DB.exitsIndex(ROUTE, "T_ATU_E", "idx_ATU_E_fk"));
		// The sub-entry table links to its entry by FENTRYID and is keyed by FDETAILID.
		assertEquals(List.of("FENTRYID", "FDETAILID", "FSEQ"), columns("T_ATU_SE"));
		assertEquals(List.of("FDETAILID"), DB.getPrimaryKeys(ROUTE, "T_ATU_SE"));
		// The tree entry adds FPARENTID to the entry columns.
		assertEquals(List.of("FID", "FENTRYID", "FSEQ", "FPARENTID"), columns("T_ATU_TE"));
		// An unchanged metadata gives false on a second run.
		assertFalse(createAll(meta, false));

		// Rows are inserted before split B is added, so the next run must carry them into the new
		// split tables.
		DB.execute(ROUTE, "insert into T_ATU(FID) values (?)", new Object[] { "R1" });
		DB.execute(ROUTE, "insert into T_ATU_TE(FID,FEntryId) values (?,?)", new Object[] { "R1", "E1" });
		SplitTable split2 = new SplitTable();
		split2.setSuffix("B");
		bill.getSplitTables().add(split2);
		// The same split B is given to the bill and the tree entry, giving T_ATU_B and T_ATU_TE_B.
		tree.getSplitTables().add(split2);
		field(meta, new TextField(), "remark", "atu", "FREMARK");
		// True, since FREMARK and the B tables are added; FNAME and FAMOUNT are not added again.
		assertTrue(createAll(meta, false));
		assertEquals(List.of("FID", "FNAME", "FAMOUNT", "FREMARK"), columns("T_ATU"));
		// The new split tables hold the keys of the rows already present.
		assertEquals("R1", DB.query(ROUTE, "select FID from T_ATU_B", rs -> rs.next() ? rs.getString(1) : null));
		assertEquals("E1", DB.query(ROUTE, "select FEntryId from T_ATU_TE_B", rs -> rs.next() ? rs.getString(1) : null));

		field(meta, new TextField(), "base2", "atu", "FBASE2");
		field(meta, new TextField(), "ext1", "atu", "FEXT1").setExt(true);
		// The ext run adds FEXT1 but not FBASE2, which is not marked ext.
		assertTrue(createAll(meta, true));
		assertEquals(List.of("FID", "FNAME", "FAMOUNT", "FREMARK", "FEXT1"), columns("T_ATU"));
	}

	@Test
	void anOldMultiLangTableOfALongKeyBillGetsAStringRowKey() {
		// The table already exists with a BIGINT FID and no FPKID column.
		DB.execute(ROUTE, "CREATE TABLE T_ATUL_L (FID BIGINT NOT NULL, FLOCALEID VARCHAR(10))");
		EntityMetadata meta = new EntityMetadata();
		BillEntity bill = entity(meta, new BillEntity(), "atul", null, "T_ATUL");
		bill.setdbRoute("test");
		bill.setPkType(1);
		field(meta, new MuliLangTextField(), "desc", "atul", "FDESC");
		createAll(meta, false);
		// Succeeds only if createAll added FPKID as a column that takes the string L1.
		DB.execute(ROUTE, "insert into T_ATUL_L(FPKID,FID,FLOCALEID) values (?,?,?)", new Object[] { "L1", 7L, "zh_CN" });
		assertEquals("L1", DB.query(ROUTE, "select FPKID from T_ATUL_L", rs -> rs.next() ? rs.getString(1) : null));
	}

	/**
	 * Saves a base entity's design metadata with the given key type, which getBasedataPkType then
	 * reads by the entity id.
	 */
	private static void deployBasedata(String id, int pkType) {
		EntityMetadata meta = new EntityMetadata();
		entity(meta, new BaseEntity(), id, null, "T_" + id).setPkType(pkType);
		meta.setId(id);
		meta.setModelType("BaseFormModel");
		String xml = new MetadataSerializer("BaseFormModel").serializeToString(meta, null);
		BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignEntityMeta.class), new Object[] { meta.convertToDesignMeta(xml) });
	}

	@Test
	void looksUpSchemasAndBasedataKeyTypes() {
		DB.execute(ROUTE, "CREATE TABLE T_ATU_LOOK (FID BIGINT NOT NULL PRIMARY KEY, FNAME NVARCHAR(20))");
		// A missing table gives null, not an empty schema.
		assertNull(AlterTableUtil.getTableSchema("test", "T_ATU_NONE"));
		// The table is found by its lower-case name, and the column by mixed case.
		DbMetadataTable schema = AlterTableUtil.getTableSchema("test", "t_atu_look");
		assertTrue(schema.getColumns().TryGetValue("fName", new RefObject<>()));
		assertFalse(schema.getColumns().TryGetValue("FNONE", new RefObject<>()));

		deployBasedata("atu_bdstr", 0);
		deployBasedata("atu_bdlong", 1);
		BasedataField field = new BasedataField();
		field.setBaseEntityId("atu_bdstr");
		// The deployed key types 0 and 1 give 12 and -5.
		assertEquals(12, AlterTableUtil.getBasedataPkType(field));
		field.setBaseEntityId("atu_bdlong");
		assertEquals(-5, AlterTableUtil.getBasedataPkType(field));
	}
}

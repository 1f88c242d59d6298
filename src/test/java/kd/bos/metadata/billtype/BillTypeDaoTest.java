/*
 * Tests BillTypeDao against rows written straight into the design, runtime-entity and bill type
 * tables. One bill has two bill types, and only 9101 has field rows. The tests check that the
 * design and runtime loaders agree, that a bill type without field rows gives no differential
 * infos, and that cached infos are reused until the bill type's modify time changes.
 */
package kd.bos.metadata.billtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.FieldApInfoUtils;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.service.metadata.MetadataService;

/**
 * A bill with two bill types; the first makes qty must-input and hides amount.
 */
class BillTypeDaoTest {

    /**
     * Used as the form number, the entity key and the bill form id in every inserted row.
     */
    private static final String BILL = "bttest_bill";
    /**
     * Modify time in milliseconds for fmodifytime; touch raises it by 1000, so each touch writes a
     * later time than any earlier one.
     */
    private static long time = 1000;

    /**
     * Sets the element's id, key and parent id and returns the same element, so it can be added in
     * one expression.
     */
    private static <T extends AbstractElement> T el(T el, String id, String key, String parentId) {
        el.setId(id);
        el.setKey(key);
        el.setParentId(parentId);
        return el;
    }

    @BeforeAll
    static void setUp() {
        EntityMetadata entity = new EntityMetadata();
        // The entity root and the form root share the id BTTEST1 and the key BILL; every field and
        // field control below is parented to that id.
        entity.getItems().add(el(new BillEntity(), "BTTEST1", BILL, null));
        FormMetadata form = new FormMetadata();
        form.getItems().add(el(new BillFormAp(), "BTTEST1", BILL, null));
        // Builds the text fields fname, fqty and famount with the controls aname, aqty and
        // aamount. Only name is must-input in the entity, so the must-input flag on qty must come
        // from the bill type.
        for (String key : new String[] { "name", "qty", "amount" }) {
            entity.getItems().add(el(new TextField(), "f" + key, key, "BTTEST1"));
            ((TextField)entity.getItems().get(entity.getItems().size() - 1)).setMustInput("name".equals(key));
            form.getItems().add(el(new FieldAp(), "a" + key, key, "BTTEST1"));
            ((FieldAp)form.getItems().get(form.getItems().size() - 1)).setFieldId("f" + key);
        }
        entity.setId("BTTEST1");
        form.setId("BTTEST1");
        MetadataSerializer ser = new MetadataSerializer("BillFormModel");
        // Both design rows hold the metadata serialized under the BillFormModel model type.
        exec("INSERT INTO t_meta_entitydesign (fid, fnumber, fmodeltype, fdata) VALUES ('BTTEST1', ?, 'BillFormModel', ?)",
                BILL, ser.serializeToString(entity, null));
        exec("INSERT INTO t_meta_formdesign (fid, fnumber, fmodeltype, fentityid, fdata) VALUES ('BTTEST1', ?, 'BillFormModel', "
                + "'BTTEST1', ?)", BILL, ser.serializeToString(form, null));
        exec("INSERT INTO t_meta_entity (fpkid, fid, fnumber, fkey, ftype, fdata) VALUES ('BTTEST1', 'BTTEST1', ?, ?, ?, ?)", BILL, BILL,
                RuntimeMetaType.Entity.getValue(), "{\"_Type_\":\"BillEntityType\",\"Name\":\"" + BILL + "\",\"Version\":\"1\"}");
        // Both bill types start with the same modify time.
        for (long id : new long[] { 9101, 9102 }) {
            exec("INSERT INTO t_bas_billtype (fid, fnumber, fbillformid, fmodifytime) VALUES (?, ?, ?, ?)", id, "bt" + id, BILL,
                    new Timestamp(time));
        }
        // Bill type 9101 makes qty must-input and hides amount in all five statuses. Bill type
        // 9102 has no rows.
        exec("INSERT INTO t_bas_billtypefield (fentryid, fid, ffieldkey, fmustinput) VALUES (91011, 9101, 'qty', '1')");
        exec("INSERT INTO t_bas_billtypefield (fentryid, fid, ffieldkey, fvisiblenew, fvisibleedit, fvisibleview, fvisiblesubmit, "
                + "fvisibleaudit) VALUES (91012, 9101, 'amount', '0', '0', '0', '0', '0')");
    }

    private static void exec(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    /**
     * Expects exactly two infos, qty then amount. qty is visible in edit although its row sets
     * only fmustinput. amount carries the field id famount from the entity metadata, is not
     * must-input and is hidden in every status of FieldApInfoUtils.STATUSES.
     */
    private static void check(List<DifferentialControlInfo> infos) {
        assertEquals(2, infos.size());
        assertEquals("qty", infos.get(0).getFieldKey());
        assertTrue(infos.get(0).isMustInput());
        assertTrue(infos.get(0).isVisible("edit"));
        assertEquals("amount", infos.get(1).getFieldKey());
        assertEquals("famount", infos.get(1).getFieldId());
        assertFalse(infos.get(1).isMustInput());
        for (String status : FieldApInfoUtils.STATUSES) {
            assertFalse(infos.get(1).isVisible(status));
        }
    }

    /**
     * Only bill type 9101's modify time moves; 9102 keeps the initial time.
     */
    private static void touch() {
        exec("UPDATE t_bas_billtype SET fmodifytime = ? WHERE fid = 9101", new Timestamp(time += 1000));
    }

    @Test
    void loads() {
        // Bill type objects are keyed by their long id.
        assertEquals(Set.of(9101L, 9102L), BillTypeDao.loadBillTypeObjects(BILL).keySet());
        // One entry row each for qty and amount.
        assertEquals(2, BillTypeDao.loadFieldEntryRows(BILL, 9101).size());
        check(BillTypeDao.loadDifferentialControlInfos(BILL, 9101));
        // The runtime loader must give the same infos as the design loader.
        check(BillTypeDao.loadRuntimeDiffControlInfos(BILL, 9101));
        // 9102 has no field rows, so it has no differential infos.
        assertTrue(BillTypeDao.loadDifferentialControlInfos(BILL, 9102).isEmpty());
        // The full infos of 9102 still cover all three fields of the bill.
        assertEquals(3, BillTypeDao.loadFullControlInfos(BILL).get(9102L).size());
    }

    @Test
    void cachesUntilModified() {
        // Sets the bill type check interval to 0 for this test; it is cleared at the end.
        System.setProperty("kd.bos.billtype.checkInterval", "0");
        List<DifferentialControlInfo> first = BillTypeDao.loadDifferentialControlInfosFromCache(BILL, 9101);
        check(first);
        // The first cache load also leaves a BilltypeCtlInfo runtime meta under the key 9101.
        assertNotNull(new MetadataService().loadEntityRuntimeMeta(BILL, RuntimeMetaType.BilltypeCtlInfo.getValue(), "9101"));
        // The modify time has not changed, so the same list instance comes back.
        assertSame(first, BillTypeDao.loadDifferentialControlInfosFromCache(BILL, 9101));
        BillTypeDao.storeDifferentialControlInfos(BILL, 9101L, new ArrayList<>());
        // Storing an empty list is not seen while the modify time is unchanged.
        assertSame(first, BillTypeDao.loadDifferentialControlInfosFromCache(BILL, 9101));
        touch();
        // After the modify time moves, the stored empty list is read.
        assertTrue(BillTypeDao.loadDifferentialControlInfosFromCache(BILL, 9101).isEmpty());
        BillTypeDao.deleteBillTypeRuntime(BILL, 9101L);
        touch();
        // With the stored runtime deleted and the time moved again, the infos are rebuilt from the
        // bill type rows: a new instance with the same content.
        List<DifferentialControlInfo> rebuilt = BillTypeDao.loadDifferentialControlInfosFromCache(BILL, 9101);
        assertNotSame(first, rebuilt);
        check(rebuilt);
        assertEquals(Set.of(9101L, 9102L), BillTypeDao.loadAllDifferentialControlInfosFromCache(BILL).keySet());
        System.clearProperty("kd.bos.billtype.checkInterval");
    }
}

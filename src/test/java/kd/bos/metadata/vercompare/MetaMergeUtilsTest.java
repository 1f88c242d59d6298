/*
 * Checks two MetaMergeUtils lookups against rows inserted once for the whole class: a base form,
 * an extension form that points to it, and an extended app.
 */
package kd.bos.metadata.vercompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class MetaMergeUtilsTest {

    @BeforeAll
    static void rows() {
        String form = "insert into t_meta_formdesign (fid, fnumber, fmodeltype, ftype, fmasterid) values (?, ?, ?, ?, ?)";
        // The extension row (ftype 2) names mmu_base as its master and the base row (ftype 0) has
        // an empty master, so each branch of getMasterId has a row to find.
        DB.execute(DBRoute.meta, form, new Object[] { "mmu_ext", "mmu_bill_ext", "BillFormModel", "2", "mmu_base" });
        DB.execute(DBRoute.meta, form, new Object[] { "mmu_base", "mmu_bill", "BillFormModel", "0", "" });
        DB.execute(DBRoute.meta, "insert into t_meta_bizapp (fid, fnumber, ftype, fmasterid) values (?, ?, ?, ?)",
                new Object[] { "mmu_app", "mmu_app", "2", "mmu_app_base" });
    }

    @Test
    void modelTypeByNumber() {
        assertEquals("BillFormModel", MetaMergeUtils.getModelTypeByNumber("mmu_bill"));
        assertNull(MetaMergeUtils.getModelTypeByNumber("mmu_none"));
    }

    @Test
    void masterIdFollowsExtensionsOnly() {
        assertEquals("mmu_base", MetaMergeUtils.getMasterId("mmu_ext", "page"));
        // A base form whose master is empty gives back its own id, and an unknown type such as
        // card gives null even for a stored id.
        assertEquals("mmu_base", MetaMergeUtils.getMasterId("mmu_base", "page"));
        assertEquals("mmu_app_base", MetaMergeUtils.getMasterId("mmu_app", "app"));
        assertNull(MetaMergeUtils.getMasterId("mmu_none", "page"));
        assertNull(MetaMergeUtils.getMasterId("mmu_ext", "card"));
    }
}

/*
 * Reads the extension X of the fixture bill inside and outside BizObjExtPreviewService test mode,
 * with the stored extension row changed between reads by status and entity data. In test mode, X
 * is merged with an open row of the tested id. buildTestRuntimeMeta writes runtime rows and caches
 * under the number extb_bill_test. The assertions check which items appear, that rebuilding does
 * not add rows, and that the test object cache is empty afterwards.
 */
package kd.bos.metadata.extensible;

import static kd.bos.metadata.extensible.ExtFixture.X;
import static kd.bos.metadata.extensible.ExtFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

class BizObjExtPreviewServiceTest {

    @BeforeAll
    static void deploy() {
        ExtFixture.deploy();
    }

    /** The keys of the form's and the entity's items of X, as read in the current mode. */
    private static String keys(String testId) {
        // The items are collected between startTestMode and endTestMode. Ending in finally keeps a
        // failing read from leaving test mode on for later reads in the same test.
        BizObjExtPreviewService.startTestMode(testId);
        try {
            return ((FormMetadata) MetadataDao.readMeta(X, MetaCategory.Form)).getItems().stream().map(i -> i.getKey()).collect(Collectors.toList())
                    + " " + ((EntityMetadata) MetadataDao.readMeta(X, MetaCategory.Entity)).getItems().stream().map(i -> i.getKey()).collect(Collectors.toList());
        } finally {
            BizObjExtPreviewService.endTestMode();
        }
    }

    private static int rows(String table) {
        // Counts the rows written for the test object, with id AEXTB and number extb_bill_test.
        return DB.query(DBRoute.meta, "select count(*) from " + table + " where fid = ? and fnumber = ?", new Object[] { "AEXTB", "extb_bill_test" },
                rs -> rs.next() ? rs.getInt(1) : 0);
    }

    @Test
    void testModeReadsTheExtensionRowAndBuildsTheTestForm() {
        row("1", true);
        // With status 1 and entity data, txt2 appears in both the form and the entity.
        assertEquals("[extb_bill_ext, txt, entry, txt2] [extb_bill_ext, txt, entry, txt2]", keys(X));
        // Outside test mode, the stored X is read without txt2.
        assertEquals("[extb_bill_ext, txt, entry]", ((FormMetadata) MetadataDao.readMeta(X, MetaCategory.Form)).getItems().stream()
                .map(i -> i.getKey()).collect(Collectors.toList()).toString());
        BizObjExtPreviewService.buildTestRuntimeMeta(X);
        assertEquals("extb_bill_test", FormMetadataCache.getFormConfig("extb_bill_test").getEntityTypeId());
        assertEquals("ftxt", EntityMetadataCache.getDataEntityType("extb_bill_test").getProperties().get("txt").getAlias());
        // The per-build object cache must be empty again after the build.
        assertNull(BizObjExtPreviewService.testObjectCache.get());
    }

    @Test
    void onlyAnOpenRowOfTheTestedIdIsShown() {
        String stored = "[extb_bill_ext, txt, entry] [extb_bill_ext, txt, entry]";
        // With status 2, txt2 shows on the form but not on the entity, whose row carries no entity
        // data.
        row("2", false);
        assertEquals("[extb_bill_ext, txt, entry, txt2] [extb_bill_ext, txt, entry]", keys(X));
        // Status 0 falls back to the stored metadata.
        row("0", true);
        assertEquals(stored, keys(X));
        row("1", true);
        // An open row of X is ignored while a different id, here B, is being tested.
        assertEquals(stored, keys("1EXTB"));
    }

    @Test
    void rebuildReplacesTheTestRowsAndClearsNewColumns() {
        row("1", true);
        BizObjExtPreviewService.buildTestRuntimeMeta(X);
        List<Integer> built = List.of(rows("t_meta_form"), rows("t_meta_entity"));
        assertFalse(built.contains(0));
        // A second build leaves the same row counts, so it replaces the test rows instead of
        // adding to them.
        BizObjExtPreviewService.buildTestRuntimeMeta(X);
        assertEquals(built, List.of(rows("t_meta_form"), rows("t_meta_entity")));
        // The txt2 property comes out of the rebuilt type with an empty alias.
        assertEquals("", EntityMetadataCache.getDataEntityType("extb_bill_test").getProperties().get("txt2").getAlias());
        // An id with no extension makes the build throw, and the cache is still left empty.
        assertThrows(RuntimeException.class, () -> BizObjExtPreviewService.buildTestRuntimeMeta("2NONE"));
        assertNull(BizObjExtPreviewService.testObjectCache.get());
    }
}

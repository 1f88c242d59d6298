/*
 * Tests how ExtensibleDao resolves extension lock types and looks up base property ids, using
 * metadata that ExtFixture deploys once before all tests. getExtLockType is called either with
 * metadata read through ext() or with the id X directly. It is checked for set values, fallbacks
 * to broader keys, and cases that yield defaults. getBasePropIds and getBaseOperationPropIds read
 * and write a caller-supplied IPageCache under keys of the form base_<id>_<prop> and
 * operation_<id>_<prop>, so a filled entry is returned in place of a fresh lookup.
 */
package kd.bos.metadata.extensible;

import static kd.bos.metadata.extensible.ExtFixture.B;
import static kd.bos.metadata.extensible.ExtFixture.M;
import static kd.bos.metadata.extensible.ExtFixture.X;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.defaults;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.lock;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.speciallock;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.unlock;
import static kd.bos.metadata.extensible.ExtensibleDao.getBaseOperationPropIds;
import static kd.bos.metadata.extensible.ExtensibleDao.getBasePropIds;
import static kd.bos.metadata.extensible.ExtensibleDao.getCommonExtLockType;
import static kd.bos.metadata.extensible.ExtensibleDao.getExtLockType;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

class ExtensibleDaoTest {

    /**
     * Runs once before any test, because every test reads the metadata that ExtFixture deploys.
     */
    @BeforeAll
    static void deploy() {
        ExtFixture.deploy();
    }

    /**
     * Each call reads X again in the Form category, so a test that changes the result uses its own
     * reference.
     */
    private static AbstractMetadata ext() {
        return MetadataDao.readMeta(X, MetaCategory.Form);
    }

    @Test
    void lockTypesAndBaseIdsOfAnExtension() {
        assertEquals(unlock, getExtLockType(ext(), "Field", M, "T1", "MustInput"));
        assertEquals(lock, getExtLockType(ext(), "FormRule", M, "ea1", "r1"));
        // A property name with no setting yields defaults rather than failing.
        assertEquals(defaults, getExtLockType(ext(), "Field", M, "T1", "Nope"));
        // This overload takes the metadata id instead of read metadata.
        assertEquals(speciallock, getExtLockType(X, "Field", M, "E1", "Rules"));
        // A new cache, so the lookups below are not answered by entries left over from another
        // test.
        IPageCache cache = new PageCache();
        assertEquals(Set.of("r1", "r2"), getBasePropIds(cache, MetaCategory.Form, X, "ea1", "Rules"));
        assertEquals(Set.of("p1", "p2"), getBaseOperationPropIds(cache, X, "op1", "Plugins"));
        assertEquals("extb_bill", ExtensibleDao.getBaseMetadata(B, MetaCategory.Form).getKey());
        assertEquals(Set.of("Name", "MustInput", "Hidden", "Lock"), ExtensibleDao.getLightProperties("FieldAp").get("TextField"));
    }

    @Test
    void ownSettingsThenRulesOnlyForExtensionsUnderLimits() {
        assertEquals(speciallock, getExtLockType(ext(), "Field", M, "T1", "ClientRules"));
        assertEquals(defaults, getExtLockType(ext(), "Operation", M, "T1", "MustInput"));
        // The same ea1/Rules query yields defaults here, for metadata read by id B, for X with an
        // ISV set, and for X with global extension limits turned off.
        assertEquals(defaults, getExtLockType(MetadataDao.readMeta(B, MetaCategory.Form), "Field", M, "ea1", "Rules"));
        AbstractMetadata isv = ext();
        isv.setIsv("kdxk");
        assertEquals(defaults, getExtLockType(isv, "Field", M, "ea1", "Rules"));
        AbstractMetadata free = ext();
        free.setEnableGlobalExtLimits(false);
        assertEquals(defaults, getExtLockType(free, "Field", M, "ea1", "Rules"));
    }

    @Test
    void rulesFallBackToBroaderKeys() {
        // An empty property name still resolves, to speciallock, through a broader key.
        assertEquals(speciallock, getExtLockType(ext(), "FormRule", M, "ea1", ""));
        // r9 has no own setting, so the result comes from the fallback, which here is lock.
        assertEquals(lock, getExtLockType(ext(), "BizRule", M, "E1", "r9"));
        assertEquals(defaults, getCommonExtLockType("Operation", M, "", "Rules"));
        // An unknown ap type gives an empty map, not null.
        assertEquals(Map.of(), ExtensibleDao.getLightProperties("NoSuchAp"));
    }

    @Test
    void baseIdsComeFromThePageCacheAndNeedALock() {
        IPageCache cache = new PageCache();
        // A lookup that finds nothing still stores "[]" under base_ea1_Key, which the next
        // assertion checks.
        assertEquals(Set.of(), getBasePropIds(cache, MetaCategory.Form, X, "ea1", "Key"));
        assertEquals("[]", cache.get("base_ea1_Key"));
        // A filled cache entry wins over the metadata, so the cached value comes back as is.
        cache.put("base_ea1_Rules", "[\"cached\"]");
        assertEquals(Set.of("cached"), getBasePropIds(cache, MetaCategory.Form, X, "ea1", "Rules"));
        // The overload with a flag and a converter turns the raw value into a set, here a
        // single-element set holding "entry".
        assertEquals(Set.of("entry"), getBasePropIds(cache, MetaCategory.Entity, X, "E1", "Key", false, v -> Set.of((String) v)));
        assertEquals(Set.of(), getBaseOperationPropIds(cache, B, "op1", "Plugins"));
        cache.put("operation_op1_Plugins", "[\"cached\"]");
        // The operation lookup also answers from its cache key when that key is filled.
        assertEquals(Set.of("cached"), getBaseOperationPropIds(cache, X, "op1", "Plugins"));
    }
}

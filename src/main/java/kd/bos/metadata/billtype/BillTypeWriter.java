package kd.bos.metadata.billtype;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.RuntimeMetaType;

/**
 * Stores a bill type's differential control infos as a runtime row of its entity (T_META_ENTITY, FTYPE
 * BilltypeCtlInfo, FKEY the bill type id, FID the entity's id so the row goes when the entity's runtime
 * metadata is rebuilt) and deletes them.
 */
public class BillTypeWriter {

    /**
     * The FTYPE code that marks these rows apart from the entity's other runtime rows sharing its
     * FNUMBER.
     */
    private static final int TYPE = RuntimeMetaType.BilltypeCtlInfo.getValue();

    public static void storeDifferentialControlInfos(String entityNumber, Long billTypeId,
            List<DifferentialControlInfo> difInfos) {
        // Deleting first leaves at most one row per entity and bill type, so storing again
        // replaces the infos.
        deleteBillTypeRuntime(entityNumber, billTypeId);
        // FID comes from the entity's own runtime row, the one whose FKEY is its number, so the
        // stored row goes with it.
        String entityId = DB.query(DBRoute.meta, "SELECT FID FROM T_META_ENTITY WHERE FNUMBER = ? AND FKEY = ? AND FTYPE = ?",
                new Object[] { entityNumber, entityNumber, RuntimeMetaType.Entity.getValue() }, rs -> rs.next() ? rs.getString(1) : "");
        DB.execute(DBRoute.meta, "INSERT INTO T_META_ENTITY (FPKID, FID, FNUMBER, FKEY, FTYPE, FDATA) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { DB.genStringId("T_META_ENTITY"), entityId, entityNumber, String.valueOf(billTypeId), TYPE,
                        SerializationUtils.toJsonString(difInfos) });
    }

    public static void deleteBillTypeRuntime(String entityNumber, Long billTypeId) {
        DB.execute(DBRoute.meta, "DELETE FROM T_META_ENTITY WHERE FNUMBER = ? AND FKEY = ? AND FTYPE = ?",
                new Object[] { entityNumber, String.valueOf(billTypeId), TYPE });
    }

    /**
     * Deletes the bill type's stored infos whatever its entity.
     */
    public static void deleteBillTypeRuntime(Long billTypeId) {
        // FNUMBER is not matched, so the bill type's rows under every entity are deleted.
        DB.execute(DBRoute.meta, "DELETE FROM T_META_ENTITY WHERE FKEY = ? AND FTYPE = ?",
                new Object[] { String.valueOf(billTypeId), TYPE });
    }
}

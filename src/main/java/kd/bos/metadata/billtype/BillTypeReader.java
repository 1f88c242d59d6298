package kd.bos.metadata.billtype;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.FieldApInfoUtils;

/**
 * Reads the bill types of a bill (entity bos_billtype, table t_bas_billtype; their field control rows in
 * t_bas_billtypefield) and the bill's layouts (the bill's form and the forms inheriting from it).
 */
public class BillTypeReader {

    /**
     * The field control row's visible and lock properties, each with the form status it is for.
     */
    public static final Map<String, String> VISIBLE2STATUS = new LinkedHashMap<>();
    public static final Map<String, String> LOCK2STATUS = new LinkedHashMap<>();

    static final String BILLTYPE = "bos_billtype";

    static {
        // Filled once at class load, in STATUSES order, from "visiblenew" to "new" up to
        // "lockaudit" to "audit".
        for (String status : FieldApInfoUtils.STATUSES) {
            VISIBLE2STATUS.put("visible" + status, status);
            LOCK2STATUS.put("lock" + status, status);
        }
    }

    /**
     * The bos_billtype entity type, shipped as /SystemEntity/bos_billtype.json.
     */
    static MainEntityType getBillTypeType() {
        // Resolved through EntityMetadataCache on every call.
        return EntityMetadataCache.getDataEntityType(BILLTYPE);
    }

    public static Map<Object, DynamicObject> loadBillTypeObjects(String entityNumber) {
        return load(BillTypeQueryHelper.queryAllBillTypeID(entityNumber));
    }

    /**
     * Loads from the database through loadBillTypeObjects, exactly as that method does.
     */
    public static Map<Object, DynamicObject> loadSubBillTypeObjectsFromCache(String entityNumber) {
        return loadBillTypeObjects(entityNumber);
    }

    public static Map<Object, DynamicObject> loadSubBillTypeObjectsFromCache(List<Long> billTypeIds) {
        return load(billTypeIds.toArray());
    }

    private static Map<Object, DynamicObject> load(Object[] billTypeIds) {
        // Keyed by primary key, in the order BusinessDataReader returns the objects. A repeated id
        // keeps a single entry.
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : BusinessDataReader.load(billTypeIds, getBillTypeType(), false)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    /**
     * The bill type, or null when there is none of this id for this bill.
     */
    public static DynamicObject loadBillTypeObject(String entityNumber, long billTypeId) {
        DynamicObject obj = BusinessDataReader.read(billTypeId, getBillTypeType(), false);
        // A bill type whose billformid names another bill counts as not found. entityNumber must
        // not be null once a row is read.
        return obj != null && entityNumber.equals(obj.getString("billformid")) ? obj : null;
    }

    /**
     * The bill type's field control rows; none when the bill has no such bill type.
     */
    public static DynamicObjectCollection loadFieldEntryRows(String entityNumber, long billTypeId) {
        DynamicObject obj = loadBillTypeObject(entityNumber, billTypeId);
        // With no bill type, a new blank bos_billtype object is asked for its entries, so the
        // caller never gets null from here.
        return (obj == null ? new DynamicObject(getBillTypeType()) : obj).getDynamicObjectCollection("fieldcontrolentry");
    }

    /**
     * The bill's layouts by form id, each a map with its "number": the bill's own form and the forms
     * inheriting from it.
     */
    public static Map<String, Map<String, Object>> loadBillLayoutByFormId(String entityNumber) {
        // AND binds tighter than OR. The query finds the bill's own form by number, or any form of
        // type '1' whose parent has that number. Both parameters are the entity number. Only
        // direct children match, so a form inheriting from an inheriting layout is left out.
        return DB.query(DBRoute.meta, "SELECT fid, fnumber FROM t_meta_formdesign WHERE fnumber = ? OR ftype = '1' AND "
                + "fparentid IN (SELECT fid FROM t_meta_formdesign WHERE fnumber = ?)", new Object[] { entityNumber, entityNumber }, rs -> {
                    // A HashMap, so the layouts come back in no set order.
                    Map<String, Map<String, Object>> layouts = new HashMap<>();
                    while (rs.next()) {
                        Map<String, Object> layout = new HashMap<>();
                        layout.put("number", rs.getString(2));
                        layouts.put(rs.getString(1), layout);
                    }
                    return layouts;
                });
    }

    /**
     * The number of the layout, or "" when it is not one of the bill's layouts.
     */
    public static String loadLayoutNumber(String entityNumber, String layoutId) {
        Map<String, Object> layout = loadBillLayoutByFormId(entityNumber).get(layoutId);
        return layout == null ? "" : (String)layout.get("number");
    }

    /**
     * The bill type's modify time ("modifytime"), as this node last read it from the database.
     */
    public static DynamicObject loadModifyTimeFromCache(String entityNumber, long billTypeId) {
        // On a miss the database is read, and that read stores the entry. The second get returns
        // what it stored.
        DynamicObject obj = (DynamicObject)BillTypeLocalCache.getModifyTime(billTypeId);
        if (obj == null) {
            loadModifyTimeFormDB(entityNumber, billTypeId);
            obj = (DynamicObject)BillTypeLocalCache.getModifyTime(billTypeId);
        }
        return obj;
    }

    /**
     * The bill type's modify time in the database (0 when it has none), which the cached one is set to.
     */
    public static long loadModifyTimeFormDB(String entityNumber, long billTypeId) {
        Date time = DB.query(DBRoute.basedata, "SELECT fmodifytime FROM t_bas_billtype WHERE fid = ?",
                new Object[] { billTypeId }, rs -> rs.next() ? rs.getTimestamp(1) : null);
        // The time is cached as a bos_billtype object holding only id and modifytime. This happens
        // even when no row is found, in which case modifytime is null.
        DynamicObject obj = new DynamicObject(getBillTypeType());
        obj.set("id", billTypeId);
        obj.set("modifytime", time);
        BillTypeLocalCache.putModifyTime(billTypeId, obj);
        // Milliseconds since the epoch. A missing row or a null time gives 0.
        return time == null ? 0 : time.getTime();
    }

    /**
     * The modify times of the bill's bill types by id, 0 for those without one.
     */
    public static Map<Object, Long> loadModifytimesFormDB(String entityNumber) {
        return DB.query(DBRoute.basedata, "SELECT fid, fmodifytime FROM t_bas_billtype WHERE fbillformid = ?",
                new Object[] { entityNumber }, rs -> {
                    Map<Object, Long> times = new HashMap<>();
                    while (rs.next()) {
                        Date time = rs.getTimestamp(2);
                        // Ids are read as long, so the map keys are Long and a lookup by another
                        // key type misses. A null time gives 0.
                        times.put(rs.getLong(1), time == null ? 0L : time.getTime());
                    }
                    return times;
                });
    }
}

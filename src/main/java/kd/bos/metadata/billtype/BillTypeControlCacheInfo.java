package kd.bos.metadata.billtype;

import java.util.List;

import kd.bos.entity.DifferentialControlInfo;

/**
 * A bill type's cached differential control infos, with the bill type's modify time they were built for.
 * An entry times out after 30 minutes; the modify time is checked against the database at most every
 * kd.bos.billtype.checkInterval milliseconds (system property, default 60000).
 */
public class BillTypeControlCacheInfo {

    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final long TIME_OUT = 30 * 60 * 1000L;

    private final long billTypeModifyTime;
    private final long createTime = System.currentTimeMillis();
    /**
     * Starts at creation, so the first version check is due one interval after the entry is built.
     * It is volatile so a reset made by one thread is seen by the others.
     */
    private volatile long lastCheckVersionTime = createTime;
    private List<DifferentialControlInfo> deffControlInfos;

    public BillTypeControlCacheInfo(long billTypeId, long billTypeModifyTime) {
        this.billTypeModifyTime = billTypeModifyTime;
    }

    public long getBillTypeModifyTime() {
        return billTypeModifyTime;
    }

    public List<DifferentialControlInfo> getDeffControlInfos() {
        return deffControlInfos;
    }

    public void setDeffControlInfos(List<DifferentialControlInfo> deffControlInfos) {
        this.deffControlInfos = deffControlInfos;
    }

    public boolean isTimeOut() {
        // Measured from creation, not from the last check, so an entry times out after 30 minutes
        // even if it is checked.
        return System.currentTimeMillis() - createTime > TIME_OUT;
    }

    public boolean needCheckVersion() {
        // The interval is read on every call, so a changed property takes effect at once. A value
        // that does not parse as a long falls back to 60000.
        return System.currentTimeMillis() - lastCheckVersionTime >= Long.getLong("kd.bos.billtype.checkInterval", 60000L);
    }

    public void resetLastCheckVersionTime() {
        lastCheckVersionTime = System.currentTimeMillis();
    }
}

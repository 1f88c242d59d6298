package kd.bos.metadata.extensible;

/**
 * 锁类型
 * lock:不可用   defaults:默认  unlock:可用
 * */
public enum ExtLockTypeEnum {

    /**
     * 不可用
     * */
    lock,


    /**
     * 默认
     * */
    defaults,


    /**
     * 可用
     * */
    unlock,

    /**
     * 特殊的锁定 不可用，但显示，例如操作按钮
     * */
    speciallock,

    /**
     * 隐藏
     * */
    hide;

    /**
     * Returns the constant name, e.g. "speciallock", so string form matches the declared names.
     */
    @Override
    public String toString() {
        return this.name();
    }
}

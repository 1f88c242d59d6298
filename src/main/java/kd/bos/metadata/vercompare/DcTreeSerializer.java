package kd.bos.metadata.vercompare;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcSerializer;

/**
 * <p>DcTree序列化工具类，比较当前对象与参照对象生成差异化的<code>DcTreeNode</code>树，
 * 并可将DcTreeNode树合并到参照对象上反序列化出对象</p>
 *
 * @see DcTreeNode
 * @see DcBinder
 * @see DcTreeSerializerReadImplement
 * @see DcTreeSerializerWriteImplement
 */
public class DcTreeSerializer extends DcSerializer{

    /**
     * 反序列化时是否只处理本地化值
     */
    private boolean onlyLocaleVale;
    /**
     * 反序列化时集合是否忽略主键值
     */
    private boolean collIgnorePKValue;
    /**
     * Whether properties without a column are left out of the tree and of the merge
     */
    private boolean needDBIgnore;
    /**
     * 序列化时是否只输出有差异的节点
     */
    private boolean onlyDiff = true;

    public DcTreeSerializer(DcBinder binder) {
        super(binder);
    }

    public DcTreeSerializer(Iterable<IDataEntityType> dts) {
        super(dts);
    }

    /**
     * A new writer is made per call, so it picks up the current onlyDiff, DB-ignore and
     * complex-property settings. onlyDiff is true unless changed, so unchanged nodes are left out
     * by default.
     */
    public final DcTreeNode serialize(Object currentEntity, Object baseEntity) {
        DcTreeSerializerWriteImplement writer = new DcTreeSerializerWriteImplement(getBinder(), getSerializeComplexProperty(), isLocaleValueFull());
        writer.setOnlyDiff(isOnlyDiff());
        writer.setNeedDBIgnore(isNeedDBIgnore());
        return writer.diffCompare(null, currentEntity, baseEntity);
    }

    /**
     * Merges the tree onto baseEntity using the current collection-key, locale and DB-ignore
     * settings. endInitialize runs only after the whole merge.
     */
    public final Object deserialize(DcTreeNode dcTreeNode, Object baseEntity) {
        DcTreeSerializerReadImplement reader = new DcTreeSerializerReadImplement(getBinder(), this.collIgnorePKValue, isLocaleValueFull());
        reader.setOnlyLocaleValue(isOnlyLocaleVale());
        reader.setNeedDBIgnore(isNeedDBIgnore());
        Object result = reader.diffMerge(dcTreeNode, null, baseEntity);
        reader.endInitialize();
        return result;
    }

    public final boolean isOnlyLocaleVale() {
        return onlyLocaleVale;
    }

    public final void setOnlyLocaleVale(boolean onlyLocaleVale) {
        this.onlyLocaleVale = onlyLocaleVale;
    }

    public final boolean isCollIgnorePKValue() {
        return collIgnorePKValue;
    }

    public final void setCollIgnorePKValue(boolean collIgnorePKValue) {
        this.collIgnorePKValue = collIgnorePKValue;
    }

    public final boolean isNeedDBIgnore() {
        return needDBIgnore;
    }

    public final void setNeedDBIgnore(boolean needDBIgnore) {
        this.needDBIgnore = needDBIgnore;
    }

    public boolean isOnlyDiff() {
        return onlyDiff;
    }

    public void setOnlyDiff(boolean onlyDiff) {
        this.onlyDiff = onlyDiff;
    }
}

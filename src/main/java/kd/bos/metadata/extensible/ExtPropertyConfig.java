/*
 * Plain mutable holder for one property's extension setting: a type, model type, element, property
 * name and lock mode. Each has a getter and setter with no validation, so all fields start null.
 */
package kd.bos.metadata.extensible;

/**
 * 属性通用配置
 *
 */
public class ExtPropertyConfig {

    private String type;

    /**
     * 模型类型
     */
    private String modelType;

    /**
     * 元素 基元数据 通用属性
     */
    private String element;

    /**
     * 属性名称
     */
    private String propertyName;


    /**
     * 锁定方式
     */
    private ExtLockTypeEnum extLockType;
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public ExtLockTypeEnum getExtLockType() {
        return extLockType;
    }

    /**
     * Stores the value as given; null leaves the lock mode unset rather than falling back to
     * ExtLockTypeEnum.defaults.
     */
    public void setExtLockType(ExtLockTypeEnum extLockTypeEnum) {
        this.extLockType = extLockTypeEnum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

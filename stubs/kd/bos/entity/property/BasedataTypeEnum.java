// Small stand-in for the platform's kd.bos.entity.property.BasedataTypeEnum, written from this module's calls.
package kd.bos.entity.property;

/**
 * The kind of data a reference field points to.
 */
public enum BasedataTypeEnum {
	BaseData
}

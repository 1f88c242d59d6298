// Small stand-in for the platform's kd.bos.entity.property.FieldDefValueType, written from this module's calls.
package kd.bos.entity.property;

/**
 * How a field's default value is given; Function: by a call of funcName with funcParameter.
 */
public enum FieldDefValueType {
	Function
}

// Small stand-in for the platform's kd.bos.entity.property.CreaterProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * The creator of an object, filled by the platform.
 */
public class CreaterProp extends UserProp {
}

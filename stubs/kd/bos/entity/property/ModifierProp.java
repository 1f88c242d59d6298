// Small stand-in for the platform's kd.bos.entity.property.ModifierProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * The last modifier of an object, filled by the platform.
 */
public class ModifierProp extends UserProp {
}

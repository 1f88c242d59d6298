// Small stand-in for the platform's kd.bos.entity.property.UserProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * A user field's property: a basedata property referring to users.
 */
public class UserProp extends BasedataProp {
}

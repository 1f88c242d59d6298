// Small stand-in for the platform's kd.bos.entity.BillEntityType, written from this module's calls.
package kd.bos.entity;

/**
 * The runtime type of a bill entity.
 */
public class BillEntityType extends MainEntityType {
}

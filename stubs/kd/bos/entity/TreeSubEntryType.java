// Small stand-in for the platform's kd.bos.entity.TreeSubEntryType, written from this module's calls.
package kd.bos.entity;

/**
 * The row type of a tree-shaped sub-entry.
 */
public class TreeSubEntryType extends EntryType {
}

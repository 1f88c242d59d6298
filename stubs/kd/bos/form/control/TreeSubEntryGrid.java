// Small stand-in for the platform's kd.bos.form.control.TreeSubEntryGrid, written from this module's calls.
package kd.bos.form.control;

public class TreeSubEntryGrid extends SubEntryGrid {
}

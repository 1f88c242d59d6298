// Small stand-in for the platform's kd.bos.form.control.TreeEntryGrid, written from this module's calls.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
}

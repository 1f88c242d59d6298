// Small stand-in for the platform's kd.bos.form.control.SubEntryGrid, written from this module's calls.
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}

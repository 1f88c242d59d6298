// Small stand-in for the platform's kd.bos.form.control.EntryFieldContainer, written from this module's calls.
package kd.bos.form.control;

import kd.bos.form.container.Container;

/**
 * A container of entry grid columns.
 */
public class EntryFieldContainer extends Container {
}

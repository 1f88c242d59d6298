// Small stand-in for the platform's kd.bos.form.control.AbstractGrid, written from this module's calls.
package kd.bos.form.control;

import kd.bos.form.container.Container;

/**
 * A grid; its items are the columns (field editors and column groups).
 */
public abstract class AbstractGrid extends Container {
}

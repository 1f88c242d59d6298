// Small stand-in for the platform's kd.bos.form.ShowType, written from this module's calls.
package kd.bos.form;

/**
 * How a form is shown; the form designer stores the constant's name.
 */
public enum ShowType {

	Default, Modal, NonModal, Floating, MainNewTabPage, NewTabPage, NewWindow, InContainer, InCurrentForm
}

// Small stand-in for the platform's kd.bos.form.field.DecimalFlexEdit, written from this module's calls.
package kd.bos.form.field;

public class DecimalFlexEdit extends DecimalEdit {
}

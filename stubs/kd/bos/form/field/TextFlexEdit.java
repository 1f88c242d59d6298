// Small stand-in for the platform's kd.bos.form.field.TextFlexEdit, written from this module's calls.
package kd.bos.form.field;

public class TextFlexEdit extends FieldEdit {
}

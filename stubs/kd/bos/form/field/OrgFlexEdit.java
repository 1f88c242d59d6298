// Small stand-in for the platform's kd.bos.form.field.OrgFlexEdit, written from this module's calls.
package kd.bos.form.field;

public class OrgFlexEdit extends BasedataFlexEdit {
}

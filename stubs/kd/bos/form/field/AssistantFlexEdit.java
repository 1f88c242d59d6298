// Small stand-in for the platform's kd.bos.form.field.AssistantFlexEdit, written from this module's calls.
package kd.bos.form.field;

public class AssistantFlexEdit extends BasedataFlexEdit {
}

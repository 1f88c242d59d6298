// Small stand-in for the platform's kd.bos.form.field.AmountEdit, written from this module's calls.
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {

	private boolean voucherEditor;

	public boolean isVoucherEditor() {
		return voucherEditor;
	}

	public void setVoucherEditor(boolean voucherEditor) {
		this.voucherEditor = voucherEditor;
	}
}

// Small stand-in for the platform's kd.bos.form.field.RefBillEdit, written from this module's calls.
package kd.bos.form.field;

/**
 * The F7 editor of a bill reference field: the basedata F7 settings, and showOnlyAudited to list
 * audited bills only.
 */
public class RefBillEdit extends BasedataEdit {

	private boolean showOnlyAudited;

	public boolean isShowOnlyAudited() {
		return showOnlyAudited;
	}

	public void setShowOnlyAudited(boolean showOnlyAudited) {
		this.showOnlyAudited = showOnlyAudited;
	}
}

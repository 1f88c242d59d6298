// Small stand-in for the platform's kd.bos.form.field.BasedataEdit, written from this module's calls.
package kd.bos.form.field;

/**
 * The F7 editor of a basedata field: the properties shown and searched while editing, the
 * display style, the list layout, and the batch fill, used, frequent and multiple select options.
 */
public class BasedataEdit extends FieldEdit {

	private String displayProp;
	private String editSearchProp;
	private boolean f7BatchFill;
	private boolean showUsed;
	private int displayStyle;
	private String layoutId;
	private boolean showFrequent;
	private boolean f7MultipleSelect;

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	public boolean isF7BatchFill() {
		return f7BatchFill;
	}

	public void setF7BatchFill(boolean f7BatchFill) {
		this.f7BatchFill = f7BatchFill;
	}

	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	public int getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(int displayStyle) {
		this.displayStyle = displayStyle;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public boolean isShowFrequent() {
		return showFrequent;
	}

	public void setShowFrequent(boolean showFrequent) {
		this.showFrequent = showFrequent;
	}

	public boolean isF7MultipleSelect() {
		return f7MultipleSelect;
	}

	public void setF7MultipleSelect(boolean f7MultipleSelect) {
		this.f7MultipleSelect = f7MultipleSelect;
	}
}

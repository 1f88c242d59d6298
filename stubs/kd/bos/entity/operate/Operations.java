// Small stand-in for the platform's kd.bos.entity.operate.Operations, written from this module's calls.
package kd.bos.entity.operate;

/**
 * The keys of an entity's standard operations, one per operation type (null when it has none).
 */
public class Operations {

	private String save;
	private String submit;
	private String unSubmit;
	private String audit;
	private String unAudit;
	private String statusConvert;
	private String delete;

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	public String getUnSubmit() {
		return unSubmit;
	}

	public void setUnSubmit(String unSubmit) {
		this.unSubmit = unSubmit;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getUnAudit() {
		return unAudit;
	}

	public void setUnAudit(String unAudit) {
		this.unAudit = unAudit;
	}

	public String getStatusConvert() {
		return statusConvert;
	}

	public void setStatusConvert(String statusConvert) {
		this.statusConvert = statusConvert;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}
}

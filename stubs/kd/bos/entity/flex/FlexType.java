// Small stand-in for the platform's kd.bos.entity.flex.FlexType, written from this module's calls.
package kd.bos.entity.flex;

/**
 * A flex type (a row of t_bas_flextype): its number and name, the number of the form holding its
 * data and that form's data table.
 */
public class FlexType {

	private int id;
	private String number;
	private String name;
	private String formNumber;
	private String flexDataTable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getFlexDataTable() {
		return flexDataTable;
	}

	public void setFlexDataTable(String flexDataTable) {
		this.flexDataTable = flexDataTable;
	}
}

// Small stand-in for the platform's kd.bos.entity.BasedataEntityType, written from this module's calls.
package kd.bos.entity;

/**
 * The runtime type of a basedata entity, with the names of its number and name properties.
 */
public class BasedataEntityType extends MainEntityType {

	private String numberProperty = "number";
	private String nameProperty = "name";

	public BasedataEntityType() {
	}

	public BasedataEntityType(String name) {
		super(name);
	}

	public String getNumberProperty() {
		return numberProperty;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}

	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}
}

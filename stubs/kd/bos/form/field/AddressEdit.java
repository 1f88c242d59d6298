// Small stand-in for the platform's kd.bos.form.field.AddressEdit, written from this module's calls.
package kd.bos.form.field;

/**
 * The editor of an address field; zoneField is the JSON map of zone field keys it fills.
 */
public class AddressEdit extends BasedataEdit {

	private String zoneField;

	public String getZoneField() {
		return zoneField;
	}

	public void setZoneField(String zoneField) {
		this.zoneField = zoneField;
	}
}

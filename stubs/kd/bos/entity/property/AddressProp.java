// Small stand-in for the platform's kd.bos.entity.property.AddressProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * An address field's property; zoneField is a JSON map from field keys to the zone parts they take.
 */
public class AddressProp extends BasedataProp {

	private String zoneField;

	public String getZoneField() {
		return zoneField;
	}

	public void setZoneField(String zoneField) {
		this.zoneField = zoneField;
	}
}

// Small stand-in for the platform's kd.bos.entity.RefPropType, written from this module's calls.
package kd.bos.entity;

/**
 * The properties an entity reads from one referenced entity: its number, the property names joined
 * by commas, and whether it is the entity's master.
 */
public class RefPropType {

	private String id;
	private String props;
	private boolean master;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}
}

/*
 * Adds flex layout settings to the client map a container builds. After the base map with its
 * children is built, it always writes the type "flexpanel", the direction under "dr" and wrap
 * under "wr". It writes justifyContent under "jc" only when that is not blank.
 */
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * A panel laying out its children in a row or a column (flex layout).
 */
public class FlexPanelAp extends ContainerAp<Container> {

	/**
	 * The starting values "row" and true match the DefaultValueAttribute values on the getters.
	 */
	private String direction = "row";
	private boolean wrap = true;
	private String justifyContent;

	@SimplePropertyAttribute(name = "Direction")
	@DefaultValueAttribute("row")
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@SimplePropertyAttribute(name = "Wrap")
	@DefaultValueAttribute("true")
	public boolean isWrap() {
		return wrap;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	@SimplePropertyAttribute(name = "JustifyContent")
	public String getJustifyContent() {
		return justifyContent;
	}

	public void setJustifyContent(String justifyContent) {
		this.justifyContent = justifyContent;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "flexpanel");
		ctl.put("dr", direction);
		ctl.put("wr", wrap);
		// A blank value, such as null or "  ", leaves the map with no jc key at all.
		if (StringUtils.isNotBlank(justifyContent)) {
			ctl.put("jc", justifyContent);
		}
		return ctl;
	}
}

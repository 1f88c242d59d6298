/*
 * EntryFieldContainerAp describes a nested container inside an entry grid, with a header, a
 * lower-cased key, visibility, direction ("dr") and wrap ("wr"). Its "children" list comes from
 * its items. Nested containers add their own control maps, and every other visible item is cast to
 * EntryFieldAp and adds its column maps. createChildControls is overridden with an empty body.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryFieldContainer;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldContainerAp extends ContainerAp<EntryFieldContainer> 
{
	/**
	 * Written as "dr" in the control map; "row" unless set.
	 */
	private String direction = "row";
	@SimplePropertyAttribute
	public String getDirection()
	{
		return direction;
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}
	private boolean wrap=true;
	@SimplePropertyAttribute(name="Wrap")
	@DefaultValueAttribute("true")
	public boolean isWrap()
	{
		return wrap;
	}

	public void setWrap(boolean wrap)
	{
		this.wrap = wrap;
	}
	@Override
	public Map<String, Object> createControl() 
	{
		Map<String, Object> ctl = super.createControl();
		ctl.put("header", getName());
		// Children are built by createColumns below, in item order.
		ctl.put("children", createColumns());
		ctl.put("dataIndex", getKey().toLowerCase());
		ctl.put("type", "container");
		
		// Invisible forces "vi" to 0, overriding getVisibleValue.
		if (isInvisible()) 
		{
			ctl.put("vi", 0);
		} 
		else 
		{
			ctl.put("vi", getVisibleValue());
		}
		ctl.put("dr", direction);
		ctl.put("wr", wrap);
		return ctl;
	}
	
	@Override
	protected void createChildControls(Map<String, Object> ctl) 
	{
		
	}
	
	private List<Object> createColumns()
	{
		List<Object> cols = new ArrayList<Object>();
		for(ControlAp<?> item : this.getItems())
		{
			// Items whose visible value is 0 are skipped, together with everything nested inside
			// them.
			if(item.getVisibleValue() == 0)
			{
				continue;
			}
			if (item instanceof EntryFieldContainerAp)
			{
				cols.add(item.createControl());
				continue;
			}
			// Any item that is not a nested container must be an EntryFieldAp, or this cast throws
			// ClassCastException.
			EntryFieldAp fldAp = (EntryFieldAp) item;
			List<Object> newCols = fldAp.createColumns();
			cols.addAll(newCols);
		}
		return cols;
	}

	@Override
	protected EntryFieldContainer createRuntimeControl()
	{
		return new EntryFieldContainer();
	}
	
	@Override
	protected void setRuntimeSimpleProperties(Container ctl)
	{
		super.setRuntimeSimpleProperties(ctl);
	}
}

/*
 * EntryFieldGroupAp builds a column-group header for an entry grid. The header is a fresh map with
 * name, lower-cased key, collapse flags, visibility, alignment, tips and a "children" list.
 * Children are built recursively: nested groups produce group maps with the same orderAndFilter
 * code, and EntryFieldAp items add column maps whose first entry gets "filter" and "sort" flags
 * set from that code. The no-argument createControl passes 0, which leaves both flags true.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.Tips;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldGroupAp extends ContainerAp<Container> 
{
	static final private String DEFAULT = "default";
	static final private String FILTER = "filter";
	static final private String SORT = "sort";
	
	private boolean hide;
	private boolean freeze;
	private boolean merge;
	
	// 是否可折叠
	private boolean groupCollapsible;
	// 默认是否折叠
	private boolean groupDefaultCollapse;
	
	/**
	 * "default" means no alignment, so no "text-align" key is written.
	 */
	private String textAlign = DEFAULT;
	
	private Tips ctlTips;
	
	@ComplexPropertyAttribute
	public Tips getCtlTips()
	{
		return ctlTips;
	}
	public void setCtlTips(Tips ctlTips)
	{
		this.ctlTips = ctlTips;
	}
	
	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute(value="default")
	public String getTextAlign()
	{
		return textAlign;
	}

	@Override
	public void setTextAlign(String textAlign)
	{
		this.textAlign = textAlign;
	}
	/**
	 * @return the freeze
	 */
	@SimplePropertyAttribute(name="Freeze")
	public boolean isFreeze()
	{
		return freeze;
	}

	/**
	 * @param isFreeze the freeze to set
	 */
	public void setFreeze(boolean isFreeze)
	{
		this.freeze = isFreeze;
	}
	
	/**
	 * @return the hide
	 */
	@SimplePropertyAttribute(name="Hide")
	public boolean isHide()
	{
		return hide;
	}

	/**
	 * @param isHide the hide to set
	 */
	public void setHide(boolean isHide)
	{
		this.hide = isHide;
	}

	/**
	 * @return the merge
	 */
	@SimplePropertyAttribute(name="Merge")
	public boolean isMerge()
	{
		return merge;
	}

	/**
	 * @param isMerge the merge to set
	 */
	public void setMerge(boolean isMerge)
	{
		this.merge = isMerge;
	}


	/**
	 * @return the groupCollapsible
	 */
	@SimplePropertyAttribute(name="GroupCollapsible")
	public boolean isGroupCollapsible()
	{
		return groupCollapsible;
	}

	/**
	 * @param groupCollapsible the groupCollapsible to set
	 */
	public void setGroupCollapsible(boolean groupCollapsible)
	{
		this.groupCollapsible = groupCollapsible;
	}

	/**
	 * @return the groupDefaultCollapse
	 */
	@SimplePropertyAttribute(name="GroupDefaultCollapse")
	public boolean isGroupDefaultCollapse()
	{
		return groupDefaultCollapse;
	}

	/**
	 * @param defaultCollapsed the groupDefaultCollapse to set
	 */
	public void setGroupDefaultCollapse(boolean defaultCollapsed)
	{
		this.groupDefaultCollapse = defaultCollapsed;
	}
	
	@Override
	public Map<String, Object> createControl()
	{
		
		// The map is built fresh rather than from super.createControl, so only the keys below are
		// sent.
		Map<String, Object> ctl = new HashMap<String, Object>(6);
		ctl.put("header", getName());
		// Code 0 falls to the default branch of createOrderAndFilterColumn, leaving filter and
		// sort true on every column.
		ctl.put("children", createColumns(0));
		ctl.put("dataIndex", getKey().toLowerCase());
		ctl.put("groupcollapsible", isGroupCollapsible());
		ctl.put("groupdefaultcollapse", isGroupDefaultCollapse());
		if (isInvisible()) 
		{
			ctl.put("vi", 0);
		} 
		else 
		{
			ctl.put("vi", getVisibleValue());
		}
		if(!DEFAULT.equals(getTextAlign()))
		{
			ctl.put("text-align", getTextAlign());
		}
		if (this.getCtlTips() != null)
		{
			ctl.put("tips", getCtlTips());
		}
		return ctl;
	}
	/**
	 * Same output as createControl() except that orderAndFilter is passed down to every nested
	 * group and column.
	 */
	public Map<String, Object> createControl(int orderAndFilter)
	{
		
		Map<String, Object> ctl = new HashMap<String, Object>(6);
		ctl.put("header", getName());
		ctl.put("children", createColumns(orderAndFilter));
		ctl.put("dataIndex", getKey().toLowerCase());
		ctl.put("groupcollapsible", isGroupCollapsible());
		ctl.put("groupdefaultcollapse", isGroupDefaultCollapse());
		if (isInvisible()) 
		{
			ctl.put("vi", 0);
		} 
		else 
		{
			ctl.put("vi", getVisibleValue());
		}
		if(!DEFAULT.equals(getTextAlign()))
		{
			ctl.put("text-align", getTextAlign());
		}
		if (this.getCtlTips() != null)
		{
			ctl.put("tips", getCtlTips());
		}
		return ctl;
	}
	
	@Override
	protected void createChildControls(Map<String, Object> ctl) 
	{
		
	}
	
	private List<Object> createColumns(int orderAndFilter)
	{
		List<Object> cols = new ArrayList<Object>();
		for(ControlAp<?> item : this.getItems())
		{
			// Items are skipped when their visible value is 0 or they report hidden, and their
			// nested columns are skipped with them.
			if(item.getVisibleValue() == 0||item.isHidden())
			{
				continue;
			}
			if (item instanceof EntryFieldGroupAp)
			{
				EntryFieldGroupAp group =  (EntryFieldGroupAp)item;
				cols.add(group.createControl(orderAndFilter));
				continue;
			}
		    // Non-group items must be EntryFieldAp, or the cast throws ClassCastException.
		    EntryFieldAp fldAp = (EntryFieldAp) item;
			List<Object> newCols = fldAp.createColumns();
			// The flags go on the first column map only, and EntryFieldAp.createColumns returns
			// exactly one.
			createOrderAndFilterColumn(newCols,orderAndFilter);
			cols.addAll(newCols);
		}
		return cols;
	}
	private void createOrderAndFilterColumn(List<Object> cols,int orderAndFilter)
	{
		// A null or empty list is left untouched.
		if(cols==null||cols.isEmpty()){
			return;
		}
		Map<String,Object> col=(Map<String,Object>)cols.get(0);
		// Both flags start true and the switch only clears them: 1 clears both, 2 clears filter
		// only, 3 clears sort only, and any other value including 0 keeps both true.
		col.put(FILTER, true);
		col.put(SORT, true);
		switch(orderAndFilter)
		{
		case 1:
			col.put(FILTER, false);
		    col.put(SORT, false);
		    break;
		case 2:
			col.put(FILTER, false);
		    break;
		case 3:
		    col.put(SORT, false);
		    break;
		default:
		    break;	
		}
		
	}
}

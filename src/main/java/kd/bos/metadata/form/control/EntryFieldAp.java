/*
 * EntryFieldAp holds the settings of one field column in an entry grid and turns them into three
 * outputs. createRuntimeControl returns a runtime FieldEdit, createControl returns a control map,
 * and createColumns returns a one-element list of column maps. Most column keys are written only
 * when a value differs from its default, so a missing key stands for the default. The two
 * container classes in this document call createColumns on each visible child and merge the
 * results into their "children" lists.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.metadata.entity.businessfield.PriceField;

public class EntryFieldAp extends FieldAp
{  
	/**
	 * createColumns compares the text alignment with this value and writes "text-align" only when
	 * they differ.
	 */
	static final private String DEFAULT = "default";
	
	/**
	 * Copied onto DecimalEdit runtime controls, and written as "sum" in the column map only when
	 * nonzero.
	 */
	private int summary;
	
	private boolean voucherEditor;
	
	private boolean freeze;
	
	private String dataSourceField;

	/**
	 * @return the summary
	 */
	@SimplePropertyAttribute
	public int getSummary()
	{
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(int summary)
	{
		this.summary = summary;
	}

	/**
	 * @return the voucherEditor
	 */
	@SimplePropertyAttribute(name="VoucherEditor")
	public boolean isVoucherEditor()
	{
		return voucherEditor;
	}

	/**
	 * @param isVoucherEditor the voucherEditor to set
	 */
	public void setVoucherEditor(boolean isVoucherEditor)
	{
		this.voucherEditor = isVoucherEditor;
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
	 * @return the dataSourceField
	 */
	@SimplePropertyAttribute(name="DataSourceField")
	public String getDataSourceField()
	{
		return dataSourceField;
	}

	/**
	 * @param dataSourceField the dataSourceField to set
	 */
	public void setDataSourceField(String dataSourceField)
	{
		this.dataSourceField = dataSourceField;
	}
	
	/**
	 * Starts true, matching its DefaultValueAttribute; createControl always writes it as "fu", but
	 * createColumns writes "fu" only when it is false.
	 */
	private boolean fireUpdEvt=true;
	@Override
	@SimplePropertyAttribute(name="FireUpdEvt")
	@DefaultValueAttribute("true")
	public boolean isFireUpdEvt()
	{
		return fireUpdEvt;
	}

	@Override
	public void setFireUpdEvt(boolean fireUpdEvt)
	{
		this.fireUpdEvt = fireUpdEvt;
	}
	private boolean hideFieldTitle;
	@SimplePropertyAttribute(name="HideFieldTitle")
	public boolean isHideFieldTitle()
	{
		return hideFieldTitle;
	}

	public void setHideFieldTitle(boolean isHideFieldTitle)
	{
		this.hideFieldTitle = isHideFieldTitle;
	}

	private String oTitleReport;

	@SimplePropertyAttribute
	public String getOTitleReport()
	{
		return oTitleReport;
	}

	public void setOTitleReport(String oTitleReport)
	{
		this.oTitleReport = oTitleReport;
	}

	private String xTitleReport;

	@SimplePropertyAttribute
	public String getXTitleReport()
	{
		return xTitleReport;
	}

	public void setXTitleReport(String xTitleReport)
	{
		this.xTitleReport = xTitleReport;
	}
	private int checkBoxReportShowStyle;
	@SimplePropertyAttribute
	public int getCheckBoxReportShowStyle()
	{
		return checkBoxReportShowStyle;
	}

	public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle)
	{
		this.checkBoxReportShowStyle = checkBoxReportShowStyle;
	}
	    /**
	     * Copied onto FlexEdit runtime controls by createRuntimeControl; false unless set.
	     */
	    private boolean isNeedSplit = false;

	    @SimplePropertyAttribute(name="NeedSplit")
	    @DefaultValueAttribute("false")
	    public boolean isNeedSplit()
	    {
		        return isNeedSplit;
	    }

	    public void setNeedSplit(boolean isNeedSplit)
	    {
		        this.isNeedSplit = isNeedSplit;
		    }
    
    /**
     * When true, createColumns adds "headerCheckbox" set to true; otherwise the key is left out.
     */
    private boolean showHeaderCheckbox = false;
    @SimplePropertyAttribute(name="ShowHeaderCheckbox")
    public boolean isShowHeaderCheckbox()
    {
        return showHeaderCheckbox;
    }
    
    public void setShowHeaderCheckbox(boolean showHeaderCheckbox)
    {
        this.showHeaderCheckbox = showHeaderCheckbox;
    }

	@Override
	public FieldEdit createRuntimeControl()
	{
		// The base class builds the editor, and the checks below copy settings only onto the
		// matching editor subtypes; any other editor type is returned as the base built it.
		FieldEdit fieldEdit = super.createRuntimeControl();
		if (fieldEdit instanceof DecimalEdit)
		{
			((DecimalEdit) fieldEdit).setSummary(summary);
		}
		
		// The voucher flag is passed only when it is true, so an AmountEdit is not touched when
		// this control's flag is false.
		if (fieldEdit instanceof AmountEdit && isVoucherEditor())
		{
			((AmountEdit) fieldEdit).setVoucherEditor(isVoucherEditor());
		}
		// FlexEdit相关属性设置
		if (fieldEdit instanceof FlexEdit){
			 ((FlexEdit) fieldEdit).setNeedSplit(isNeedSplit());
		}
		return fieldEdit;
	}

	@Override
	public Map<String, Object> createControl()
	{
		Map<String, Object> ctl = super.createControl();
	
		// A null width writes no "w" key here.
		if(this.getWidth()!=null)
		{
			ctl.put("w", this.getWidth());
		}
		ctl.put("fu",fireUpdEvt);
		return ctl;
	}

	public List<Object> createColumns()
	{
		// One map describes the whole column, and most keys below are written only for non-default
		// values to keep the map small.
		Map<String, Object> col = new HashMap<String, Object>(16);
		if (getField() != null)
		{
			// The data index is the lower-cased key, for example "Amount1" becomes "amount1"; a
			// control with no bound field gets neither "dataIndex" nor "editor".
			col.put("dataIndex", this.getKey().toLowerCase());
		}
		if(this.getField() instanceof PriceField){
			col.put("roundMethod", "1");
		}
		col.put("header", this.getName());
		if(this.getWidth()!=null)
		{
			col.put("w", this.getWidth());
		}
		if(!DEFAULT.equals(getTextAlign()))
		{
			col.put("text-align", getTextAlign());
		}
		if(getSummary() != 0)
		{
			col.put("sum", getSummary());
		}
		if(isHyperlink())
		{
			col.put("ln", true);
		}
		if(isVoucherEditor())
		{
			col.put("isVoucherEditor", true);
		}
		// The lock value is the one key besides "header" and "vi" that is written on every call.
		col.put("l", getLockValue(getLock()));
		
		// Invisible forces "vi" to 0 whatever getVisibleValue would return.
		if (isInvisible())
		{
			col.put("vi", 0);
		}
		else
		{
			col.put("vi", getVisibleValue());
		}
		// Size 12 counts as the default, so 14 writes "fs" as 14 while 12 writes nothing.
		if(this.getFontSize()!=12)
		{
			col.put("fs", this.getFontSize());
		}
		if(StringUtils.isNotBlank(this.getForeColor())){
			col.put("fc", this.getForeColor());
		}
		if(StringUtils.isNotBlank(this.getBackColor())){
			col.put("bc", this.getBackColor());
		}

		if (getField() != null)
		{
			Map<String, Object> ctl = createEditor();
			col.put("editor", ctl);
		}

		if (getCtlTips() != null)
		{
			col.put("tips", getCtlTips());
		}
		// Only a false flag is written, because true is the default.
		if(!this.isFireUpdEvt())
		{
			col.put("fu",fireUpdEvt);
		}
		if(isHideFieldTitle())
		{
			col.put("hft", hideFieldTitle);
		}
		if (this.isShowHeaderCheckbox()) {
			col.put("headerCheckbox", true);
		}
		// A single-element list is returned, and callers use addAll, which keeps their column
		// lists flat.
		List<Object> cols = new ArrayList<Object>();
		cols.add(col);
		return cols;
	}
}

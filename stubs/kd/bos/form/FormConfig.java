// Small stand-in for the platform's kd.bos.form.FormConfig, written from this module's calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

/**
 * A runtime form's configuration: caption, size, show type, entity, plug-ins, model type, version,
 * field hash code, rule counts, header decimal and date-time field count, tab layout and the list
 * forms used. Stored as JSON in the form's Config row.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, property = ControlTypes.TYPE, defaultImpl = FormConfig.class)
@JsonTypeIdResolver(ControlTypes.TypeResolver.class)
public class FormConfig {

	/**
	 * Plain bean of form settings, read from and written to JSON through ControlTypes. showTitle
	 * starts true and plugins starts as an empty list; every other field keeps its Java default
	 * (null, false or zero) until set.
	 */
	private LocaleString caption;
	private LocaleString width;
	private LocaleString height;
	private ShowType showType;
	private boolean showTitle = true;
	private String entityTypeId;
	private List<Plugin> plugins = new ArrayList<>();
	private String modelType;
	private String version;
	private String fieldHashCode;
	private int ruleCount;
	private int kFlowRuleCount;
	private int hdFieldCount;
	private boolean tabLayout;
	private boolean customForm;
	private boolean hasBinderMap;
	private String listFormId;
	private String f7ListFormId;
	private String listUserOption;
	private boolean qingView;
	private String appId;
	private String bizAppNumber;
	private String userGuide;
	private boolean allowDoubleClick;
	private String listOpenLayoutBill;

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public LocaleString getHeight() {
		return height;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public List<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFieldHashCode() {
		return fieldHashCode;
	}

	public void setFieldHashCode(String fieldHashCode) {
		this.fieldHashCode = fieldHashCode;
	}

	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	public int getKFlowRuleCount() {
		return kFlowRuleCount;
	}

	public void setKFlowRuleCount(int kFlowRuleCount) {
		this.kFlowRuleCount = kFlowRuleCount;
	}

	public int getHDFieldCount() {
		return hdFieldCount;
	}

	public void setHDFieldCount(int hdFieldCount) {
		this.hdFieldCount = hdFieldCount;
	}

	public boolean isTabLayout() {
		return tabLayout;
	}

	public void setTabLayout(boolean tabLayout) {
		this.tabLayout = tabLayout;
	}

	public boolean isCustomForm() {
		return customForm;
	}

	public void setCustomForm(boolean customForm) {
		this.customForm = customForm;
	}

	public boolean isHasBinderMap() {
		return hasBinderMap;
	}

	public void setHasBinderMap(boolean hasBinderMap) {
		this.hasBinderMap = hasBinderMap;
	}

	public String getListFormId() {
		return listFormId;
	}

	public void setListFormId(String listFormId) {
		this.listFormId = listFormId;
	}

	public String getF7ListFormId() {
		return f7ListFormId;
	}

	public void setF7ListFormId(String f7ListFormId) {
		this.f7ListFormId = f7ListFormId;
	}

	public String getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(String listUserOption) {
		this.listUserOption = listUserOption;
	}

	public boolean isQingView() {
		return qingView;
	}

	public void setQingView(boolean qingView) {
		this.qingView = qingView;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	public String getUserGuide() {
		return userGuide;
	}

	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}

	public boolean isAllowDoubleClick() {
		return allowDoubleClick;
	}

	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}

	public String getListOpenLayoutBill() {
		return listOpenLayoutBill;
	}

	public void setListOpenLayoutBill(String listOpenLayoutBill) {
		this.listOpenLayoutBill = listOpenLayoutBill;
	}
}

/*
 * Models an app's design metadata as an AbstractMetadata of model type AppModel, whose serialized
 * properties are the number, cloud id, the nested AppElement and the menu list. The number is also
 * the key, and it is copied into the design row and into each locale row. Each locale row also
 * gets the app name in its own language. Reading a design row copies the number back, and locale
 * terms are applied through a LangWriter over this model type's binder.
 */
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.lang.LangWriter;

/**
 * The design metadata of an app (model type "AppModel"): its number, the cloud it belongs to, the
 * app element and its menus.
 */
public class AppMetadata extends AbstractMetadata {

	private String number;
	private String bizCloudID;
	private AppElement appElement = new AppElement();
	private List<AppMenuElement> appMenus = new ArrayList<>();
	/**
	 * Set by beginInit and cleared by endInit; isInitialized returns it as it stands.
	 */
	private boolean initializing;

	public AppMetadata() {
		setModelType(MetadataServicePlugInProxy.APP_MODEL);
	}

	@SimplePropertyAttribute(name = "Number")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(name = "BizCloudID")
	public String getBizCloudID() {
		return bizCloudID;
	}

	public void setBizCloudID(String bizCloudID) {
		this.bizCloudID = bizCloudID;
	}

	@ComplexPropertyAttribute(name = "AppElement")
	public AppElement getAppElement() {
		return appElement;
	}

	public void setAppElement(AppElement appElement) {
		this.appElement = appElement;
	}

	@CollectionPropertyAttribute(name = "AppMenus", collectionItemPropertyType = AppMenuElement.class)
	public List<AppMenuElement> getAppMenus() {
		return appMenus;
	}

	public void setAppMenus(List<AppMenuElement> appMenus) {
		this.appMenus = appMenus;
	}

	/**
	 * The menus by id.
	 */
	public Map<String, AppMenuElement> getMapMenus() {
		// Keeps menu order. A later menu with the same id replaces the value of the earlier entry,
		// which stays in the first position.
		Map<String, AppMenuElement> map = new LinkedHashMap<>();
		for (AppMenuElement menu : appMenus) {
			map.put(menu.getId(), menu);
		}
		return map;
	}

	@Override
	public String getKey() {
		return number;
	}

	@Override
	public LocaleString getName() {
		// Null when there is no app element, so callers of getName must allow for null.
		return appElement == null ? null : appElement.getName();
	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignAppMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignAppMetaL.class);
	}

	@Override
	public void beginInit() {
		initializing = true;
	}

	@Override
	public void endInit() {
		initializing = false;
	}

	@Override
	public boolean isInitialized() {
		return initializing;
	}

	@Override
	protected void fillTermRes() {
	}

	@Override
	public void fillTermRes(Map<String, Map<String, Object>> map) {
		// Null or empty term maps change nothing; otherwise the map is passed to the LangWriter as
		// a one-item list.
		if (map != null && !map.isEmpty()) {
			new LangWriter(new MetadataSerializer(getModelType()).getBinder(), this, Collections.singletonList(map))
					.setLocaleValue(null, true);
		}
	}

	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		super.setDesignMeta(designMeta);
		// Set after the base class has filled the row.
		designMeta.setNumber(number);
	}

	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);
		designMetaL.setNumber(number);
		// Picks the name in this row's locale, e.g. localeId "zh_CN" gives the Chinese name; null
		// when the app has no name.
		designMetaL.setName(getName() == null ? null : getName().getItem(localeId));
	}

	@Override
	public void convertFromDesignMeta(DesignMeta designMeta) {
		super.convertFromDesignMeta(designMeta);
		// The number is restored after the base class reads the common fields.
		setNumber(designMeta.getNumber());
	}
}

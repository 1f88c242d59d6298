// Small stand-in for the platform's kd.bos.entity.devportal.AppMenuElement, written from this module's calls.
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A menu of an app's design metadata: the form it opens and how, its place in the menu tree
 * (parent, seq) and its texts and icons. Each property is one XML element of the app's metadata.
 */
public class AppMenuElement {

	private String id;
	private String number;
	private LocaleString name = new LocaleString();
	private LocaleString caption = new LocaleString();
	private LocaleString description = new LocaleString();
	private String formId;
	private String formNumber;
	private String parentId;
	private short seq;
	private String visible;
	private String menuType;
	private String openType;
	private String permission;
	private String parameter;
	private String parameterType;
	private String linkUrl;
	private String iconShortcut;
	private String vectorImage;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	@SimplePropertyAttribute
	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	@SimplePropertyAttribute
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@SimplePropertyAttribute
	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute
	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	@SimplePropertyAttribute
	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	@SimplePropertyAttribute
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@SimplePropertyAttribute
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@SimplePropertyAttribute
	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	@SimplePropertyAttribute
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@SimplePropertyAttribute
	public String getIconShortcut() {
		return iconShortcut;
	}

	public void setIconShortcut(String iconShortcut) {
		this.iconShortcut = iconShortcut;
	}

	@SimplePropertyAttribute
	public String getVectorImage() {
		return vectorImage;
	}

	public void setVectorImage(String vectorImage) {
		this.vectorImage = vectorImage;
	}
}

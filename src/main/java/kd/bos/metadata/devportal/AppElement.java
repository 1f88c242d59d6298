/*
 * Holds the app's own settings inside its app metadata as a plain bean. Each getter carries a
 * SimplePropertyAttribute name under which the serializers read and write it, with Id as the
 * primary key. Name and description are texts per language, the sequence is a Short defaulting to
 * 0, and every other setting is a string.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The app itself in its metadata: its name, place in the portal, home page and how it is shown.
 */
public class AppElement {

	private String id;
	/**
	 * Starts as an empty LocaleString rather than null, so getName always has texts to add to
	 * until a setter replaces them.
	 */
	private LocaleString name = new LocaleString();
	private LocaleString description = new LocaleString();
	/**
	 * Starts at 0, matching the default value declared on its getter.
	 */
	private Short seq = 0;
	private String dbRoute;
	private String image;
	private String mainFormID;
	private String mainFormType;
	private String homeURL;
	private String openType;
	private String allUserApp;
	private String userType;
	private String orgFunc;
	private String visible;
	private String deployStatus;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Texts per language; the designer's map written by MetadataSerializer carries only the
	 * binder's language.
	 */
	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "Description")
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute(name = "Seq")
	@DefaultValueAttribute("0")
	public Short getSeq() {
		return seq;
	}

	/**
	 * Takes a Short, so null can be set and replaces the starting 0.
	 */
	public void setSeq(Short seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "DbRoute")
	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	@SimplePropertyAttribute(name = "Image")
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@SimplePropertyAttribute(name = "MainFormID")
	public String getMainFormID() {
		return mainFormID;
	}

	public void setMainFormID(String mainFormID) {
		this.mainFormID = mainFormID;
	}

	/**
	 * "1" when the home page is a URL, otherwise a form.
	 */
	@SimplePropertyAttribute(name = "MainFormType")
	public String getMainFormType() {
		return mainFormType;
	}

	public void setMainFormType(String mainFormType) {
		this.mainFormType = mainFormType;
	}

	@SimplePropertyAttribute(name = "HomeURL")
	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	@SimplePropertyAttribute(name = "OpenType")
	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	@SimplePropertyAttribute(name = "AllUserApp")
	public String getAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(String allUserApp) {
		this.allUserApp = allUserApp;
	}

	@SimplePropertyAttribute(name = "UserType")
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@SimplePropertyAttribute(name = "OrgFunc")
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	@SimplePropertyAttribute(name = "Visible")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	/**
	 * "2" once the app is deployed.
	 */
	@SimplePropertyAttribute(name = "DeployStatus")
	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}
}

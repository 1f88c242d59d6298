/*
 * Maps one row of T_META_APPRUNTIME on the sys.meta route, with FID as the primary key. Each
 * getter's SimplePropertyAttribute alias binds it to its column. Many fields share names with
 * AppElement's (dbroute, image, opentype, alluserapp, usertype, orgfunc, visible, deployStatus)
 * and hold the same kind of string values here as flat columns. The cloud and the home page are
 * each kept twice, once by id and once by number.
 */
package kd.bos.metadata.devportal;

import java.sql.Timestamp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The runtime row of an app in T_META_APPRUNTIME, written when the app is published: its number
 * (FAPPID), cloud, place in the portal, home page and how it is opened and shown; FDATA holds the
 * rest as JSON.
 */
@DataEntityTypeAttribute(tableName = "T_META_APPRUNTIME", dbRouteKey = "sys.meta")
public class AppRuntimeMeta {

	private String id;
	private String appid;
	/**
	 * Primitive int, so an unset sequence reads as 0, unlike AppElement's nullable Short.
	 */
	private int seq;
	private String cloudid;
	/**
	 * Pairs with cloudid: the same cloud by number instead of id.
	 */
	private String cloudnum;
	private String dbroute;
	private String image;
	private String homeid;
	/**
	 * Pairs with homeid: the same home page by number instead of id.
	 */
	private String homenum;
	private String opentype;
	private String alluserapp;
	private String usertype;
	private String orgfunc;
	private String visible;
	private String deployStatus;
	/**
	 * java.sql.Timestamp stored in FTIMESTAMP; null until set.
	 */
	private Timestamp timestamp;
	private String data;

	/**
	 * Primary key of the row; it is separate from appid.
	 */
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Appid", alias = "FAPPID")
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@SimplePropertyAttribute(name = "Seq", alias = "FSEQ")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "Cloudid", alias = "FCLOUDID")
	public String getCloudid() {
		return cloudid;
	}

	public void setCloudid(String cloudid) {
		this.cloudid = cloudid;
	}

	@SimplePropertyAttribute(name = "Cloudnum", alias = "FCLOUDNUM")
	public String getCloudnum() {
		return cloudnum;
	}

	public void setCloudnum(String cloudnum) {
		this.cloudnum = cloudnum;
	}

	@SimplePropertyAttribute(name = "Dbroute", alias = "FDBROUTE")
	public String getDbroute() {
		return dbroute;
	}

	public void setDbroute(String dbroute) {
		this.dbroute = dbroute;
	}

	@SimplePropertyAttribute(name = "Image", alias = "FIMAGE")
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@SimplePropertyAttribute(name = "Homeid", alias = "FHOMEID")
	public String getHomeid() {
		return homeid;
	}

	public void setHomeid(String homeid) {
		this.homeid = homeid;
	}

	@SimplePropertyAttribute(name = "Homenum", alias = "FHOMENUM")
	public String getHomenum() {
		return homenum;
	}

	public void setHomenum(String homenum) {
		this.homenum = homenum;
	}

	@SimplePropertyAttribute(name = "Opentype", alias = "FOPENTYPE")
	public String getOpentype() {
		return opentype;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	@SimplePropertyAttribute(name = "Alluserapp", alias = "FALLUSERAPP")
	public String getAlluserapp() {
		return alluserapp;
	}

	public void setAlluserapp(String alluserapp) {
		this.alluserapp = alluserapp;
	}

	@SimplePropertyAttribute(name = "Usertype", alias = "FUSERTYPE")
	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	@SimplePropertyAttribute(name = "Orgfunc", alias = "FORGFUNC")
	public String getOrgfunc() {
		return orgfunc;
	}

	public void setOrgfunc(String orgfunc) {
		this.orgfunc = orgfunc;
	}

	@SimplePropertyAttribute(name = "Visible", alias = "FVISIBLE")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute(name = "DeployStatus", alias = "FDEPLOYSTATUS")
	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

	@SimplePropertyAttribute(name = "Timestamp", alias = "FTIMESTAMP")
	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	@SimplePropertyAttribute(name = "Data", alias = "FDATA")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

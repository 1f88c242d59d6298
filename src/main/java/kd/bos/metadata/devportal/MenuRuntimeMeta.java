/*
 * Maps one row of T_META_MENURUNTIME through the aliases on its getters, with FID as the primary
 * key. A menu's place in the tree comes from FPARENTID, which points at another menu row, and FSEQ
 * orders it among its siblings. What opening the menu does comes from the form, parameter and
 * open-type columns or from a link URL. Its names in each language are kept in MenuRuntimeMetaL
 * rows whose FID equals this id.
 */
package kd.bos.metadata.devportal;

import java.sql.Timestamp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The runtime row of a visible menu of a published app in T_META_MENURUNTIME: the app number
 * (FAPPID), its place in the menu tree, the form it opens and how; FDATA holds its icons as JSON.
 */
@DataEntityTypeAttribute(tableName = "T_META_MENURUNTIME", dbRouteKey = "sys.meta")
public class MenuRuntimeMeta {

	private String id;
	private String appid;
	/**
	 * This is a primitive int, so it is never null and a new bean starts at 0.
	 */
	private int seq;
	private String formid;
	/**
	 * Both parameter columns are kept as plain strings, and this class neither parses params nor
	 * checks it against paramtype.
	 */
	private String paramtype;
	private String params;
	private String opentype;
	private String permission;
	/**
	 * Holds another menu's id, which places this menu under that one in the tree.
	 */
	private String parentid;
	private String navivector;
	private String shortcuticon;
	private String menuType;
	private String linkUrl;
	/**
	 * java.sql.Timestamp rather than Date, so the fractional seconds of FTIMESTAMP are kept in the
	 * bean.
	 */
	private Timestamp timestamp;
	/**
	 * Holds the raw JSON text of FDATA, which is not parsed here, so readers of the icons decode
	 * it themselves.
	 */
	private String data;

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

	/**
	 * FSEQ orders menus that share a parent, and a lower value comes first only if the reader
	 * sorts ascending on it.
	 */
	@SimplePropertyAttribute(name = "Seq", alias = "FSEQ")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "Formid", alias = "FFORMID")
	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	@SimplePropertyAttribute(name = "Paramtype", alias = "FPARAMTYPE")
	public String getParamtype() {
		return paramtype;
	}

	public void setParamtype(String paramtype) {
		this.paramtype = paramtype;
	}

	@SimplePropertyAttribute(name = "Params", alias = "FPARAMS")
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	@SimplePropertyAttribute(name = "Opentype", alias = "FOPENTYPE")
	public String getOpentype() {
		return opentype;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	@SimplePropertyAttribute(name = "Permission", alias = "FPERMISSION")
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	/**
	 * Rows with the same FPARENTID are siblings, and FSEQ orders them.
	 */
	@SimplePropertyAttribute(name = "Parentid", alias = "FPARENTID")
	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	@SimplePropertyAttribute(name = "Navivector", alias = "FNAVIVECTOR")
	public String getNavivector() {
		return navivector;
	}

	public void setNavivector(String navivector) {
		this.navivector = navivector;
	}

	@SimplePropertyAttribute(name = "Shortcuticon", alias = "FSHORTCUTICON")
	public String getShortcuticon() {
		return shortcuticon;
	}

	public void setShortcuticon(String shortcuticon) {
		this.shortcuticon = shortcuticon;
	}

	@SimplePropertyAttribute(name = "MenuType", alias = "FMENUTYPE")
	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	@SimplePropertyAttribute(name = "LinkUrl", alias = "FLINKURL")
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@SimplePropertyAttribute(name = "Timestamp", alias = "FTIMESTAMP")
	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The getter returns the JSON exactly as stored, or null when FDATA is empty.
	 */
	@SimplePropertyAttribute(name = "Data", alias = "FDATA")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

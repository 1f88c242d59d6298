/*
 * Builds the runtime copy of app metadata: for each saved AppMetadata it rewrites the app row, its
 * per-language rows, its visible menus and their per-language rows in the runtime tables, inside
 * one new transaction per app. saveRuntimeMeta drives the work. Helpers look up form numbers, form
 * ids, form names, cloud numbers and sub apps, and small builders fill the row objects that
 * saveRuntimeMetaToDb passes to BusinessDataWriter. The appGroup field is shared state: when it
 * holds a non-blank name other than "defaultGroup", table names and ORM entity aliases get a group
 * suffix and lookups fall back to the default-group tables. Set the group before calling
 * saveRuntimeMeta or fillMetaTerm.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.Base39Coder;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;

public class AppMetaDaoPlugin implements IMetadataDaoPlugIn {

	/**
	 * Runtime app table; its language rows live in the same name with an _L suffix, and both names
	 * go through getTableName before use.
	 */
	protected static final String T_META_APPRUNTIME_STR = "T_META_APPRUNTIME";
	protected static final String T_META_MENURUNTIME_STR = "T_META_MENURUNTIME";
	
	private static final String FORMDESIGN_TABLE = "T_META_FORMDESIGN";
	private static final String CACHEKEY_FORMNUMBER = "formnumber";
	protected static final String DELETE_FROM = "DELETE FROM %s ";
	/**
	 * Format templates whose %s takes a table name from getTableName; SqlBuilder.appendIn appends
	 * the IN list after them.
	 */
	protected static final String SELECT_FID_FROM_S_WHERE_FAPPID = "SELECT FID FROM %s WHERE FAPPID ";
	private static final String TABLE_T_DEVP_APPWHITELIST = "T_DEVP_APPWHITELIST";
	/**
	 * Filled by isAppWhiteList with the table and a flag type, so type "isapphelper" tests column
	 * Fisapphelper = '1' for the given app id.
	 */
	private static final String SELECT_1_FROM_S_WHERE_FBIZAPPID_AND_F_S_1 = "select 1 from %s where FBIZAPPID = ? AND F%s = '1'";
	
	// 灰度发布时:此字段表示灰度子空间
	private String appGroup;
	
	public String getAppGroup() {
		return appGroup;
	}

	@Override
	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Returns the FNUMBER of the cloud row with this id, or null when no row matches;
	 * saveRuntimeMeta replaces null with a single space.
	 */
	private String getCloudNumberById(String id) {
		String sql = String.format("select FNUMBER from %s where FID = ? ", "T_META_BIZCLOUD");
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", java.sql.Types.VARCHAR,id);
		ResultSetHandler<String> action = rs -> {
				if (rs.next()) {
					return rs.getString("FNUMBER");
				}
				return null;
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}
	
	/**
	 * Default runtime source: one entry, the master app loaded by the reader in runtime mode
	 * (second argument true). saveRuntimeMeta rejects an empty list and skips null entries.
	 */
	protected List<AbstractMetadata> buildRuntimeMetaList(AppDesignMetaReader reader, String appMasterId, 
			@SuppressWarnings("unused") String currentMetaId) {
		List<AbstractMetadata> list = new ArrayList<>();
		list.add(reader.loadMeta(appMasterId, true));
		return list;
	}
	
	/**
	 * Loads the stored runtime app row by id through the group-aware entity type; the metadata
	 * argument is not read. Returns null when nothing is stored, and saveRuntimeMeta then keeps
	 * the current number.
	 */
	protected AppRuntimeMeta getAppRuntimeMeta(AppMetadata appRuntimeMetadata,String id) {
		String[] ids = new String[] {id};
		IDataEntityType dataEntityType = getGrayDataEntityType(OrmUtils.getDataEntityType(AppRuntimeMeta.class));
		Object[] datas = BusinessDataReader.load(ids, dataEntityType);
		if (datas.length > 0) {
			return (AppRuntimeMeta)datas[0];
		}else {
			return null;
		}
	}
	
	/**
	 * Deletes the app's language rows before its main rows, matching FAPPID against every given
	 * number, so an old and a new app number can be cleared in one call.
	 */
	protected void deleteAppRuntimeMeta(AppMetadata appRuntimeMetadata,String... numbers) {
		SqlBuilder deleteLangSql = new SqlBuilder();
		deleteLangSql.appendIn(String.format(DELETE_FROM, getTableName("T_META_APPRUNTIME_L"))  + " WHERE FAPPID ", (Object[])numbers);
		DB.execute(DBRoute.meta,deleteLangSql);
		
		SqlBuilder deleteSql = new SqlBuilder();
		deleteSql.appendIn(String.format(DELETE_FROM, getTableName(T_META_APPRUNTIME_STR)) + " WHERE FAPPID ", (Object[])numbers);
		DB.execute(DBRoute.meta,deleteSql);
	}
	
	/**
	 * Saves all objects with the entity type of the first element's class, so the array must hold
	 * one type only; an empty array writes nothing. The metadata argument is not read.
	 */
	protected void saveRuntimeMetaToDb(AbstractMetadata appRuntimeMetadata, Object[] runtimeMetas) {
		if (runtimeMetas.length == 0) {
			return;
		}
		IDataEntityType runtimeMetaType = getGrayDataEntityType(OrmUtils.getDataEntityType(runtimeMetas[0].getClass()));
		BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
	}
	
	/**
	 * Same as the protected overload, without the metadata argument.
	 */
	private void saveRuntimeMetaToDb(Object[] runtimeMetas) {
		if (runtimeMetas.length == 0) {
			return;
		}
		IDataEntityType runtimeMetaType = getGrayDataEntityType(OrmUtils.getDataEntityType(runtimeMetas[0].getClass()));
		BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
	}
	
	/**
	 * Collects the FIDs of the app's menus, removes their language rows by FID, then removes the
	 * menu rows by app number. When no menu row matches, neither delete runs.
	 */
	protected void deleteMenuRuntimeMeta(AppMetadata appRuntimeMetadata,String... numbers) {
		SqlBuilder selectMenuLangFIDSql = new SqlBuilder();
		selectMenuLangFIDSql.appendIn(String.format(SELECT_FID_FROM_S_WHERE_FAPPID, getTableName(T_META_MENURUNTIME_STR)), (Object[])numbers);
		ResultSetHandler<List<Object>> callBackLangHanlder = rs -> {
					List<Object> menuIds1 = new ArrayList<>();
					try {
						while (rs.next()) {
							
							Object menuId = rs.getObject("FID");
							menuIds1.add(menuId);
						}
					} catch (SQLException e) {
						throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
					}
					return menuIds1;
			};
		List<Object> menuIds = DB.query(DBRoute.meta, selectMenuLangFIDSql, callBackLangHanlder);
		if (!menuIds.isEmpty()) {
			SqlBuilder deleteMenuLangSql = new SqlBuilder();
			deleteMenuLangSql.appendIn(String.format(DELETE_FROM, getTableName("T_META_MENURUNTIME_L")) + " WHERE FID", menuIds);
			DB.execute(DBRoute.meta, deleteMenuLangSql);
			SqlBuilder deleteMenuSql = new SqlBuilder();
			deleteMenuSql.appendIn(String.format(DELETE_FROM, getTableName(T_META_MENURUNTIME_STR)) + " WHERE FAPPID ", (Object[])numbers);
			DB.execute(DBRoute.meta, deleteMenuSql);
		}
	}
	
	/**
	 * Returns the type unchanged in the default group. Otherwise it clones the type and gives the
	 * clone the suffixed table alias, e.g. T_META_APPRUNTIME with group g1 becomes
	 * T_META_APPRUNTIME_g1, so ORM reads and writes hit the group tables without changing the
	 * shared type.
	 */
	protected IDataEntityType getGrayDataEntityType(IDataEntityType dataEntityType) {
		if (StringUtils.isBlank(this.appGroup) || "defaultGroup".equals(this.appGroup)) {
			return dataEntityType;
		}
		IDataEntityType det;
		try {
			det = (IDataEntityType) dataEntityType.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}
		det.setAlias(getTableName(det.getAlias()));
		return det;
	}
	
	/**
	 * Rebuilds runtime rows for each AppMetadata in the array; other metadata kinds are skipped
	 * and isDraft is not read.
	 */
	@Override
	public void saveRuntimeMeta(boolean isDraft,AbstractMetadata[] metadatas) {
		AppDesignMetaReader adr = new AppDesignMetaReader();
		adr.setAppGroup(appGroup);
		for (AbstractMetadata metadata : metadatas) {
			if (!(metadata instanceof AppMetadata)) {
				continue;
			}
			String curId = metadata.getId();
			// Sub apps are reloaded in design form and saved again through AppWriter in the same
			// group before the parent's runtime rows are rebuilt.
			List<String> relIds = getSubApps(curId);
			List<AppMetadata> metas = new ArrayList<>();
			if (relIds != null) {
				for (String relId : relIds) {
					AppMetadata appMeta = adr.loadMeta(relId, false);
					metas.add(appMeta);
				}
			}
			if (metas.size() > 0) {
				AppWriter writer = new AppWriter();
				writer.setAppGroup(this.appGroup);
				writer.save(metas.toArray(new AppMetadata[metas.size()]));
			}
			AppMetadata appMetadata = (AppMetadata)metadata;
			String appMetaId = appMetadata.getId();
			adr.updateAppNumberAndIdCache(appMetaId, appMetadata.getNumber());
			// Apps with dev type "2" build runtime data from their master; every other app uses
			// its own id as the master id.
			String appMetaMasterId = appMetadata.getMasterId(); 
			if (!"2".equals(appMetadata.getDevType())) {				
				appMetaMasterId = appMetadata.getId();
			}
			
			List<AbstractMetadata> runtimeMetaList = buildRuntimeMetaList(adr, appMetaMasterId, curId);
			if (runtimeMetaList.isEmpty()) {
				throw new KDException(BosErrorCode.nullError, "appMetadata is null");
			}

			// The master's design metadata supplies the deploy status copied onto the runtime
			// entries below.
			AppMetadata appDesignMetadata = adr.loadMeta(appMetaMasterId, false);
			
			List<String> langs = getEnableLangs();
			
			for (AbstractMetadata r : runtimeMetaList) {
				AppMetadata appMetadataFull = (AppMetadata) r;
				
				// When this app is not its own master, its deploy status is overwritten with the
				// master's, so the runtime row follows the master's state.
				if (!appMetaId.equals(appMetaMasterId) && appMetadataFull != null && appDesignMetadata != null) {
					String deployStatus = appMetadataFull.getAppElement().getDeployStatus();
					String masterDeployStatus = appDesignMetadata.getAppElement().getDeployStatus();
					if (!masterDeployStatus.equals(deployStatus)) {
						appMetadataFull.getAppElement().setDeployStatus(masterDeployStatus);
					}
				}
				
				if(appMetadataFull == null){
					continue;
				}
				// Null values become a single space before they reach the row objects; the rest of
				// the loop keeps this convention.
				String number = appMetadataFull.getNumber();
				if (number == null) number = " ";
				String id = appMetadataFull.getId();
				if (id == null) id = " ";
				Short seq = appMetadataFull.getAppElement().getSeq();
				
				//设置所属应用分类
				String cloudId = appMetadataFull.getBizCloudID();
				if (cloudId == null) cloudId = " ";
				String cloudNum = getCloudNumberById(cloudId);
				if (cloudNum == null) cloudNum = " ";
				
				//设置数据库路由范围
				String dbRoute = appMetadataFull.getAppElement().getDbRoute();
				
				//设置应用图片
				String image = appMetadataFull.getAppElement().getImage();
				
				//设置默认主页
				String homeId = appMetadataFull.getAppElement().getMainFormID();
				String homeNum = " ";
				String homeURL = " ";
				
				String mainFormType = appMetadataFull.getAppElement().getMainFormType();
				String isv = appMetadataFull.getIsv();
				// 主页类型为1时使用主页URL, 否则使用主页表单
				if("1".equals(mainFormType)) {
					homeURL = appMetadataFull.getAppElement().getHomeURL();
					homeNum = " ";
					homeId = " ";
				}else {
					homeURL = " ";
					// A form id that no longer maps to a number clears both home id and home
					// number instead of keeping an id with no number.
					if (StringUtils.isNotBlank(homeId)) {
						homeNum = getFormNumberById(homeId);
						if(homeNum == null) {
							homeId = " ";
							homeNum = " ";
						}
					}else {
						homeId = " ";
					}
				}
				
				//设置打开方式
				String openType = appMetadataFull.getAppElement().getOpenType();
				//设置所有用户可用
				String allUserApp = appMetadataFull.getAppElement().getAllUserApp();
				//设置允许使用的用户类型
				String userType  = appMetadataFull.getAppElement().getUserType();
				if (userType ==null) {
					userType = " ";
				}
				//设置使用组织
				String orgFunc = appMetadataFull.getAppElement().getOrgFunc();
				if(StringUtils.isBlank(orgFunc)){
						orgFunc = " ";
				}
				
				// One timestamp is shared by the app row and every menu row written in this pass.
				Timestamp curTime = new Timestamp(System.currentTimeMillis());
				
				// The stored row's app id is the number used at the last build. If the app was
				// renumbered, rows under both the old and the new number are removed below.
				AppRuntimeMeta oldRuntimeMeta = getAppRuntimeMeta(appMetadataFull, id);
				String oldNumber = number;
				if (oldRuntimeMeta != null) {
					oldNumber = oldRuntimeMeta.getAppid();
				}
				// Each app gets its own new transaction. The deletes and inserts commit together;
				// any Throwable marks rollback and is rethrown, so a failed build leaves the
				// previous runtime rows in place.
				try(TXHandle txh = TX.requiresNew()){
					try {
						deleteMenuRuntimeMeta(appMetadataFull, oldNumber, number);
						deleteAppRuntimeMeta(appMetadataFull, oldNumber, number);
						
						// 应用是否可见
						String visible = appMetadataFull.getAppElement().getVisible();
						// 应用发布状态
						String deployStatus = appMetadataFull.getAppElement().getDeployStatus();
						// Boolean.getBoolean reads a JVM system property and is false when unset,
						// in which case rows are always rebuilt. When it is true, rows are written
						// only for an app that is visible ("1" or "true") and has deploy status
						// "2"; any other app keeps no runtime rows after the deletes above.
						boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
						if( !buildEnable || (("1".equals(visible)||"true".equals(visible)) && "2".equals(deployStatus))){
							Map<String, Object> appDataXml = buildAppDataXml(image, dbRoute, mainFormType, homeURL, isv);
							
							//应用目录
							AppRuntimeMeta appRuntimeMeta = buildAppRuntimeMeta(number, id, seq, cloudId, cloudNum, dbRoute,
										image, homeId, homeNum, openType, allUserApp, userType, orgFunc, curTime, appDataXml);
							
							appRuntimeMeta.setVisible(visible);
							appRuntimeMeta.setDeployStatus(deployStatus);
							
							saveRuntimeMetaToDb(appMetadataFull, new Object[] {appRuntimeMeta});
							
							LocaleString name = appMetadataFull.getAppElement().getName();
							LocaleString desc = appMetadataFull.getAppElement().getDescription();
							// One id is preallocated per enabled language and consumed in order,
							// only for languages that get a row. For example, with three languages
							// and only en_US filled, the first id is used and the other two are
							// not.
							List<AppRuntimeMetaL> appRuntimeMetaLList = new ArrayList<>(langs.size());
							long[] appRunMetaPKs = DB.genGlobalLongIds(langs.size());
							int appMetaLIdx = 0;
							for (String lang : langs) {
								String nameLang = name.get(lang);
								if (StringUtils.isBlank(nameLang) && StringUtils.isBlank(desc.get(lang))) {
									continue;
								}
								if (nameLang == null) nameLang = " ";
								AppRuntimeMetaL appRuntimeMetaL = buildAppRuntimeMetaL(appRunMetaPKs[appMetaLIdx], number, lang, nameLang, desc);
								appRuntimeMetaLList.add(appRuntimeMetaL);
								appMetaLIdx++;
							}
							saveRuntimeMetaToDb(appMetadataFull, appRuntimeMetaLList.toArray());
							
							// A help center menu is appended in memory only when no menu id ends
							// in #hpce and the app is whitelisted for isapphelper.
							boolean hasHelpCenterFlag = hasHelpCenterMenu(appMetadataFull);
							if (!hasHelpCenterFlag && isAppWhiteList(appRuntimeMeta.getId(),"isapphelper")) {
								appMetadataFull.getAppMenus().add(buildHelpMenu(appMetadataFull));
							}
		
							// Names are keyed by menu form number and looked up per menu below; a
							// missing or empty entry falls back to reading the form metadata.
							Map<String, LocaleString> formNameMap = getFormNameMap(appMetadataFull.getAppMenus(), langs);
							
							List<MenuRuntimeMeta> menuRuntimeMetaList = new ArrayList<>(10);
							List<MenuRuntimeMetaL> menuRuntimeMetaLList = new ArrayList<>(10);
							
							for (AppMenuElement menu : appMetadataFull.getAppMenus()) {
								// Only menus whose visible flag is "true" or "1" get runtime rows.
								if (!"true".equals(menu.getVisible()) && !"1".equals(menu.getVisible())) {
									continue;
								}
		
								String menuId = menu.getId();
								short menuSeq = menu.getSeq();
								String formId = menu.getFormNumber();
								String bizFormId = menu.getFormId();
								// Reconciles the menu's form number and form id. A missing number
								// is looked up from the id. When both exist but disagree, the
								// number found in the design table wins: with number A and an id
								// whose number is B, the id is reloaded from A if A exists, else
								// the number becomes B. An id with no number is reloaded from the
								// given number.
								if (StringUtils.isBlank(formId) && StringUtils.isNotBlank(bizFormId)) {
									formId = getFormNumberById(bizFormId);
								} else if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(bizFormId)) {
									String formNumById = getFormNumberById(bizFormId);
									if (StringUtils.isNotBlank(formNumById)) {
										if (!formId.equals(formNumById)) {
											if (checkNumber(formId)) {
												bizFormId = getFormIdByNumber(formId);
											}else if (checkNumber(formNumById)) {
												formId = formNumById;
											}
										}
									}else {
										bizFormId = getFormIdByNumber(formId);
									}
								}
								if (formId == null || formId.length() == 0) formId = " ";
								if (bizFormId == null || bizFormId.length() == 0) bizFormId = " ";
								
								String paramType = menu.getParameterType();
								if (paramType == null || paramType.length() == 0) paramType = " ";
								
								String parameters = menu.getParameter();
								
								String menuOpenType = menu.getOpenType();
								if (menuOpenType == null || menuOpenType.length() == 0) menuOpenType = " ";
								
								String permission = menu.getPermission();
								if (permission == null || permission.length() == 0) permission = " ";
								
								//设置上级目录id
								String menuParentId = menu.getParentId();
								// Menus without a parent, or whose parent is not in the app's menu
								// map, hang directly under the master app id.
								if (StringUtils.isBlank(menuParentId) || appMetadataFull.getMapMenus().get(menuParentId) == null) {
									menuParentId = appMetaMasterId;
								} 
								if (menuParentId == null || menuParentId.length() == 0) menuParentId = " ";
								
								//设置矢量图路径
								String naviVector = menu.getVectorImage();
								
								//设置快捷图标路径
								String shortcutIcon = menu.getIconShortcut();
								
								LocaleString menuName = menu.getName();
								LocaleString menuDesc = menu.getDescription();
								LocaleString formName = formNameMap.get(menu.getFormNumber());
								if (formName == null || formName.isEmpty()) {
									formName = getFormNameFromMeta(bizFormId, formId);
								}
								// Only non-blank icon paths go into the JSON data column, kept in
								// insertion order.
								Map<String, Object> menuDataXml = new LinkedHashMap<>();
								if (StringUtils.isNotBlank(naviVector)) {
									menuDataXml.put("naviVector", naviVector);
								}
								if (StringUtils.isNotBlank(shortcutIcon)) {
									menuDataXml.put("shortcutIcon", shortcutIcon);
								}
								
								// 菜单元数据信息
								MenuRuntimeMeta menuRuntimeMeta = buildMenuRuntimeMeta(menuId, number, menuSeq, formId, paramType, parameters,
										menuOpenType, permission, menuParentId,naviVector, shortcutIcon, curTime,
										menuDataXml, menu.getMenuType(), menu.getLinkUrl());
								menuRuntimeMetaList.add(menuRuntimeMeta);
								
								//多语言信息
								long[] menuMetaLPk = DB.genGlobalLongIds(langs.size());
								int menuMetaLIdx = 0;
								for (String lang : langs) {
									String menuName_Lang = menuName.get(lang);
									
									if (StringUtils.isBlank(menuName_Lang) && StringUtils.isBlank(menuDesc.get(lang)) 
										&& StringUtils.isBlank(formName.get(lang))) {
										continue;
									}
									if (menuName_Lang == null) menuName_Lang = " ";
									MenuRuntimeMetaL menuRuntimeMetaL = buildMenuRuntimeMetaL(menuMetaLPk[menuMetaLIdx], menuId, lang, menuName_Lang, menuDesc, formName);
									menuRuntimeMetaLList.add(menuRuntimeMetaL);
									menuMetaLIdx++;
								}
							}
							if(!menuRuntimeMetaList.isEmpty()){
								saveRuntimeMetaToDb(appMetadataFull,menuRuntimeMetaList.toArray());
							}
							if(!menuRuntimeMetaLList.isEmpty()){
								saveRuntimeMetaToDb(appMetadataFull,menuRuntimeMetaLList.toArray());
							}
						}
					}catch(Throwable t) {
						txh.markRollback();
						throw t;
					}
					// Cache cleanup runs after the rows are written and before the transaction
					// handle closes, for this app, its master and the old number.
					adr.cleanAppCache(appMetaId, appMetaMasterId, oldNumber);
				}
			}
		}
	}

	/**
	 * Returns an empty LocaleString unless both ids are present and the number exists in the
	 * current or default design table. The design is read in the current group first, then by a
	 * reader with no group when a gray group finds nothing. Print models are cast to
	 * PrintMetadata, all other models to FormMetadata.
	 */
	private LocaleString getFormNameFromMeta(String bizFormId, String formId) {
		LocaleString formName = new LocaleString();
		if (StringUtils.isNotBlank(bizFormId) && StringUtils.isNotBlank(formId) 
				&& checkNumber(formId)) {
			MetadataReader reader = new MetadataReader();
			reader.setAppGroup(this.appGroup);
			AbstractMetadata formMeta = reader.readMetaForMetadataDao(bizFormId, OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
			if (formMeta == null && isGrayGroup()) {
				reader = new MetadataReader();
				formMeta = reader.readMetaForMetadataDao(bizFormId, OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
			}
			if(formMeta != null) {
				if ("PrintModel".equals(formMeta.getModelType())) {
					PrintMetadata pm = (PrintMetadata)formMeta;
					formName = pm.getName();
				} else {
					FormMetadata fm = (FormMetadata)formMeta;
					formName = fm.getName();
				}
			}
		}
		return formName;
	}
	
	/**
	 * Gathers the form numbers of menus that carry a form id (null menus skipped, duplicates
	 * merged by the set) and queries their names in one statement. Returns an empty map when no
	 * menu qualifies.
	 */
	private Map<String, LocaleString> getFormNameMap(List<AppMenuElement> menuElementList, List<String> langs) {
		if (menuElementList == null || menuElementList.isEmpty()) {
			return new HashMap<>(1);
		}
		Set<String> formIdList = new HashSet<>(10);
		menuElementList.forEach(menu -> {
				if (menu != null && StringUtils.isNotBlank(menu.getFormId())) {
					formIdList.add(menu.getFormNumber());
				}
			});
		if (formIdList.isEmpty()) {
			return new HashMap<>(0);
		}
		return getRuntimeFormName(formIdList);
	}


	/**
	 * Joins the main entity table with its language table and merges the rows into one
	 * LocaleString per fid, one entry per locale. Fids without language rows are absent from the
	 * map.
	 */
	private Map<String, LocaleString> getRuntimeFormName(Set<String> formIdList) {
		SqlBuilder sql = new SqlBuilder();
		sql.append("select a.fid,b.fname,b.flocaleid from t_meta_mainentityinfo a join t_meta_mainentityinfo_l b on a.fid = b.fid where ");
		sql.appendIn("a.fid", formIdList.toArray(new Object[formIdList.size()]));
		ResultSetHandler<Map<String, LocaleString>> callBackHanlder = (rs) -> { 
				Map<String, LocaleString> map = new HashMap<>(16);
				try {
					while (rs.next()) {
						String formId = rs.getString(1);
						String name = rs.getString(2);
						String localeId = rs.getString(3);
						LocaleString nameLocale = new LocaleString();
						if (map.get(formId) != null) {
							nameLocale = map.get(formId);
						}
						nameLocale.put(localeId, name);
						
						map.put(formId, nameLocale);
					}
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL, e.getMessage());
				}
				
				return map;
			}; 
		return DB.query(DBRoute.meta, sql, callBackHanlder);
	}

	/**
	 * Builds one menu language row. The primary key is the preallocated long encoded with
	 * Base39Coder; description and form name come from the locale strings for this language and
	 * may be null.
	 */
	private MenuRuntimeMetaL buildMenuRuntimeMetaL(long id, String menuId, String lang, String menuName_Lang,
			LocaleString menuDesc, LocaleString formName) {
		MenuRuntimeMetaL menuRuntimeMetaL = new MenuRuntimeMetaL();
		menuRuntimeMetaL.setPkid(Base39Coder.toString(id));
		menuRuntimeMetaL.setId(menuId);
		menuRuntimeMetaL.setLocaleid(lang);
		menuRuntimeMetaL.setName(menuName_Lang);
		menuRuntimeMetaL.setDescription(menuDesc.get(lang));
		menuRuntimeMetaL.setFormname(formName.get(lang));
		return menuRuntimeMetaL;
	}

	/**
	 * Copies the plain menu fields into a row and stores the icon map as a JSON string in the data
	 * field.
	 */
	private MenuRuntimeMeta buildMenuRuntimeMeta(String menuId, String number, int menuSeq, String formId,
			String paramType, String parameters, String menuOpenType, String permission, String menuParentId,
			String naviVector, String shortcutIcon, Timestamp curTime,
			Map<String, Object> menuDataXml) {
		MenuRuntimeMeta menuRuntimeMeta = new MenuRuntimeMeta();
		menuRuntimeMeta.setId(menuId);
		menuRuntimeMeta.setAppid(number);
		menuRuntimeMeta.setSeq(menuSeq);
		menuRuntimeMeta.setFormid(formId);
		menuRuntimeMeta.setParamtype(paramType);
		menuRuntimeMeta.setParams(parameters);
		menuRuntimeMeta.setOpentype(menuOpenType);
		menuRuntimeMeta.setPermission(permission);
		menuRuntimeMeta.setParentid(menuParentId);
		menuRuntimeMeta.setNavivector(naviVector);
		menuRuntimeMeta.setShortcuticon(shortcutIcon);
		menuRuntimeMeta.setTimestamp(curTime);
		menuRuntimeMeta.setData(SerializationUtils.toJsonString(menuDataXml));
		return menuRuntimeMeta;
	}

	/**
	 * Adds menu type and link URL on top of the base builder; saveRuntimeMeta uses this overload.
	 */
	private MenuRuntimeMeta buildMenuRuntimeMeta(String menuId, String number, int menuSeq, String formId,
			String paramType, String parameters, String menuOpenType, String permission, String menuParentId,
			String naviVector, String shortcutIcon, Timestamp curTime,
			Map<String, Object> menuDataXml, String menuType, String linkUrl) {
		MenuRuntimeMeta menuRuntimeMeta = buildMenuRuntimeMeta(menuId, number, menuSeq, formId, paramType, parameters, menuOpenType, permission,
				menuParentId, naviVector, shortcutIcon, curTime, menuDataXml);
		menuRuntimeMeta.setMenuType(menuType);
		menuRuntimeMeta.setLinkUrl(linkUrl);
		return menuRuntimeMeta;
	}
	
	/**
	 * Creates the help center entry that opens bas_appstarted, with a fresh id and the app's own
	 * visibility, so the visible-menu filter treats it like the app.
	 */
	private AppMenuElement buildHelpMenu(AppMetadata appMetadataFull) {
		
		AppMenuElement appStarter = new AppMenuElement();
		
		String helpCenterUuid = Uuid16.create().toString();
		
		// The id is the first 11 characters of a new Uuid16 plus #hpce; hasHelpCenterMenu relies
		// on this suffix to avoid adding a second entry.
		String subHelpCenterUuid =  helpCenterUuid.substring(0, 11);
		
		String helpCenterId = subHelpCenterUuid + "#hpce";
		
		appStarter.setId(helpCenterId);
	  
		// The sequence is fixed at 32766, one below Short.MAX_VALUE (32767).
		Short appStartedMenuSeq = (short)32766;
		
        appStarter.setSeq(appStartedMenuSeq);
        
        appStarter.setFormNumber("bas_appstarted");
        
        appStarter.setNumber("helpcentermenu");
        
        appStarter.setParameter(" ");
       
        appStarter.setVectorImage("kdfont kdfont-tishixinxi_l");
        appStarter.setIconShortcut("/icons/pc/entrance/helpcentre.png");
        
        // Caption, name and description share the same three locale texts; other enabled languages
        // get no text for this menu.
        Map<String, String> locValues = new HashMap<>();
        locValues.put("zh_CN", "帮助中心");
        locValues.put("zh_TW", "幫助中心");
        locValues.put("en_US", "Help center");
        
        LocaleString asCaption = LocaleString.fromMap(locValues);
        appStarter.setCaption(asCaption);
        
        LocaleString asName = LocaleString.fromMap(locValues);
        appStarter.setName(asName);
        
        LocaleString asDesc = LocaleString.fromMap(locValues);
        appStarter.setDescription(asDesc);
        
        appStarter.setVisible(appMetadataFull.getAppElement().getVisible());
        return appStarter;
	}

	/**
	 * Builds one app language row keyed by the Base39-encoded preallocated id; the description for
	 * this language may be null.
	 */
	private AppRuntimeMetaL buildAppRuntimeMetaL(long id, String number, String lang, String nameLang, LocaleString desc) {
		AppRuntimeMetaL appRuntimeMetaL = new AppRuntimeMetaL();
		appRuntimeMetaL.setPkid(Base39Coder.toString(id));
		appRuntimeMetaL.setAppid(number);
		appRuntimeMetaL.setLocaleid(lang);
		appRuntimeMetaL.setName(nameLang);
		appRuntimeMetaL.setDescription(desc.get(lang));
		return appRuntimeMetaL;
	}

	/**
	 * Fills the runtime app row and stores the extra settings map as a JSON string in the data
	 * field.
	 */
	private AppRuntimeMeta buildAppRuntimeMeta(String number, String id, int seq, String cloudId, String cloudNum,
			String dbRoute, String image,
			String homeId, String homeNum, String openType, String allUserApp, String userType, String orgFunc,
			Timestamp curTime, Map<String, Object> appDataXml) {
		AppRuntimeMeta appRuntimeMeta = new AppRuntimeMeta();
		appRuntimeMeta.setAppid(number);
		appRuntimeMeta.setId(id);
		appRuntimeMeta.setSeq(seq);
		appRuntimeMeta.setCloudid(cloudId);
		appRuntimeMeta.setCloudnum(cloudNum);
		appRuntimeMeta.setDbroute(dbRoute);
		appRuntimeMeta.setImage(image);
		appRuntimeMeta.setHomeid(homeId);
		appRuntimeMeta.setHomenum(homeNum);
		appRuntimeMeta.setOpentype(openType);
		appRuntimeMeta.setAlluserapp(allUserApp);
		appRuntimeMeta.setUsertype(userType);
		appRuntimeMeta.setOrgfunc(orgFunc);
		appRuntimeMeta.setTimestamp(curTime);
		appRuntimeMeta.setData(SerializationUtils.toJsonString(appDataXml));
		return appRuntimeMeta;
	}

	/**
	 * Keeps only non-blank values, so the single-space placeholders are left out. For example,
	 * image "a.png", mainFormType "0" and homeURL " " yield {"image":"a.png","mainFormType":"0"}.
	 */
	private Map<String, Object> buildAppDataXml(String image, String dbRoute, String mainFormType, String homeURL, String isv) {
		Map<String, Object> appDataXml = new LinkedHashMap<>();
		if (StringUtils.isNotBlank(image)) {
			appDataXml.put("image", image);
		}
		if (StringUtils.isNotBlank(dbRoute)) {
			appDataXml.put("dbRoute", dbRoute);
		}
		if (StringUtils.isNotBlank(mainFormType)) {
			appDataXml.put("mainFormType", mainFormType);
		}
		if (StringUtils.isNotBlank(homeURL)) {
			appDataXml.put("homeURL", homeURL);
		}
		if (StringUtils.isNotBlank(isv)) {
			appDataXml.put("isv", isv);
		}
		return appDataXml;
	}

	/**
	 * Uses the numbers of the enabled languages from the internationalisation service, skipping
	 * blank ones. When the service returns none, it falls back to a fixed-size list of zh_CN,
	 * zh_TW and en_US.
	 */
	private List<String> getEnableLangs() {
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> languages = inteService.getEnabledLang();
		List<String> langs;
		if (!CollectionUtils.isEmpty(languages)) {
			langs = new ArrayList<>();
			for (EnabledLang language : languages) {
				if(StringUtils.isNotBlank(language.getNumber())) {
					langs.add(language.getNumber());
				}
			}
		} else {
			langs = Arrays.asList("zh_CN","zh_TW","en_US");
		}
		return langs;
	}
	
	/**
	 * True when the number exists in the form design table of the current group or, failing that,
	 * of the default group.
	 */
	private boolean checkNumber(String formId) {
		boolean isExists = checkNumber(this.appGroup, formId);
		if (!isExists) {
			return checkNumber("defaultGroup", formId);
		}
		return isExists;
	}
	
	/**
	 * Checks one group's form design table; a returned value above zero counts as present.
	 */
	private boolean checkNumber(String appGroup, String formId) {
		String sql = String.format("select 1 from %s where FNUMBER = ? ", AppGroupUtils.getAppGroupTableName(appGroup, FORMDESIGN_TABLE));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter("FNUMBGER", java.sql.Types.VARCHAR, formId);
		return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Boolean>() {
			
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return (rs.getInt(1) > 0);
				}
				return false;
			}
					
		});
	}

	/**
	 * Looks up the current group first, and the default group only when a gray group is set and
	 * nothing was found.
	 */
	private String getFormNumberById(String id) {
		String number = getNumberById(this.appGroup, id);
		if (StringUtils.isBlank(number) && isGrayGroup()) {
			number = getNumberById("defaultGroup", id);
		}
		return number;
	}
	
	/**
	 * Resolves a form number to its id, retrying with a reader that has no group when a gray-group
	 * lookup comes back blank.
	 */
	private String getFormIdByNumber(String formNumberById) {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(this.appGroup);
		String number = reader.loadIdByNumber(formNumberById, MetaCategory.Form);
		if (StringUtils.isBlank(number) && isGrayGroup()) {
			reader = new MetadataReader();
			number = reader.loadIdByNumber(formNumberById, MetaCategory.Form);
		}
		return number;
	}
	
	// 按表单id查询表单编码, 依次使用线程缓存、分布式缓存和数据库
	private String getNumberById(String appGroup, String id) {
		// The thread cache key is the id plus ".formnumber", and the loader runs only on a miss.
		// Only non-blank database results are written to the distributed cache, so a form with no
		// number is queried again on the next miss.
		String number = ThreadCache.get(id + "." + CACHEKEY_FORMNUMBER, new CacheLoader<String>(){
			@Override
			public String load() {
				String num = MetaCacheUtils.getDistributeCache(id, CACHEKEY_FORMNUMBER, 0);
				if (num != null) {
					return num;
				}
				String sql = String.format("select FNumber from %s where FId = ? ", AppGroupUtils.getAppGroupTableName(appGroup, FORMDESIGN_TABLE));
				SqlParameter[] params = new SqlParameter[1];
				params[0] = new SqlParameter(":FId", java.sql.Types.VARCHAR,id);
				ResultSetHandler<String> action = new ResultSetHandler<String>() {
					
					@Override
					public String handle(ResultSet rs) throws Exception {
						if (rs.next()) {
							return rs.getString(1);
						}
						return null;
					}
				};
				num = DB.query(DBRoute.meta, sql, params, action);
				if (StringUtils.isNotBlank(num)) {
					MetaCacheUtils.putDistributeCache(id, CACHEKEY_FORMNUMBER, 0, num);
				}
				return num;		
			}
			
		} );
		return number;
	}

	//查询子应用，按线程缓存标记可排除外部系统应用
	protected  List<String> getSubApps(String id) {
		String sql = String.format("SELECT FID from %s WHERE FPARENTID = ?", getTableName("T_Meta_BizApp"));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FPARENTID", java.sql.Types.VARCHAR, id);
		
		// String.valueOf turns a missing cache entry into "null", which parses as false. External
		// apps (FType '2') are excluded only when the entry reads as true.
		Boolean ignoreExt = Boolean.valueOf(String.valueOf(ThreadCache.get("AppMetaDao.querySubApp.ignoreExtApp")));
		if (ignoreExt) {
			sql += " and FType != '2' ";
		}
		
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				
				while (rs.next()) {
					list.add(rs.getString("FId"));
				}
				
				return list;
			}
		};
		List<String> list = DB.query(DBRoute.meta, sql, params, action);
		// 灰度发布: 查询非灰度数据
		if(isGrayGroup()) {
			sql = "SELECT FID from T_Meta_BizApp WHERE FPARENTID = ?";
			if (ignoreExt) {
				sql += " and FType != '2' ";
			}
			List<String> bizappIds = DB.query(DBRoute.meta, sql,params, action);
			for (String appId : bizappIds) {
				if (!list.contains(appId)) {
					list.add(appId);
				}
			}
		}
		return list;
	}

	@Override
	public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
		// Delegates with isDraft false.
		saveRuntimeMeta(false, metadatas);
	}
	
	@Override
	public void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime,
			List<String> ids) {
		// Fills term resources only for runtime reads with at least one id, and only outside gray
		// groups.
		if (!runtime) {
			return;
		}
		if (ids.isEmpty()) {
			return;
		}
		if (AppGroupUtils.isGrayGroup() || (StringUtils.isNotBlank(this.appGroup) 
				&& !"defaultGroup".equals(this.appGroup))) {
			return;
		}
		// The last id is removed from the caller's list and used as the main id. The remaining ids
		// are passed as the others, so the caller's list is one shorter after the call.
		String id = ids.remove(ids.size() - 1);
		Map<String, Map<String, Object>> localeData = MetadataDao.loadFullMetaTerm(designerMetaType, id, ids.toArray(new String[0]));
		meta.fillTermRes(localeData);
	}
	
	/**
	 * 判断是否在白名单中
	 * @param appId
	 * @param type
	 * @return
	  */
	private boolean isAppWhiteList(String appId,String type){
		// True when the whitelist table has a row for this app with the type's flag column set to
		// '1'.
		String sql = String.format(SELECT_1_FROM_S_WHERE_FBIZAPPID_AND_F_S_1, TABLE_T_DEVP_APPWHITELIST,type);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FBIZAPPID", java.sql.Types.VARCHAR, appId);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return (rs.getInt(1) > 0);
				}
				return false;
			}
					
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}
	
	// 判断是否含有帮助中心菜单,是则返回true，否则返回false
	private boolean hasHelpCenterMenu(AppMetadata appMetadata) {
		// Scans every menu; an id ending in #hpce marks a help center menu, including one added
		// earlier by buildHelpMenu.
		for (AppMenuElement menu : appMetadata.getAppMenus()) {
			String menuId = menu.getId();
			if (menuId.endsWith("#hpce")) {
				return true;
			}
		}
		
		return false;
	}

	private boolean isGrayGroup() {
		// A gray group is any non-blank group other than "defaultGroup"; a blank or default group
		// means the base tables.
		return StringUtils.isNotBlank(this.appGroup) && !"defaultGroup".equals(this.appGroup);
	}

	/**
	 * In a gray group the group is appended as a suffix, e.g. T_META_MENURUNTIME with group g1
	 * becomes T_META_MENURUNTIME_g1; otherwise the name is returned unchanged.
	 */
	protected String getTableName(String tableName) {
		if (isGrayGroup()) {
			return String.format("%s_%s", tableName, this.appGroup);
		}
		return tableName;
	}
	
}

/*
 * Deploys serialized design metadata (scripts, cards, schemas, form metadata, app metadata and
 * cloud metadata) into metadata tables, optionally redirected to gray copies of those tables. Each
 * deploy method deserializes the content, then deletes and re-saves the objects inside a new
 * transaction, marking it for rollback and rethrowing on any failure. The only shared state is the
 * DeployParameter, whose app group decides the table suffix through getGrayTableName. Form and
 * cloud deploys also take a distributed lock per account and id, and some deploys clear caches
 * only after their transaction has closed.
 */
package kd.bos.metadata.deploy;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.archive.tablemanager.meta.Column;
import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.IndexColumnString;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.archive.tablemanager.meta.PkInfo;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.gray.GrayDeployMetadataWriter;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.util.SAXReaderUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class MetaDeploy {

	/**
	 * Format for wrapped errors: the cause's message first, then the name of the failing deploy
	 * operation, which is passed in place of SQL text.
	 */
	private static final String ERROR_STR_SQL = "Error:%s. sql:%s";
	/**
	 * Supplies the app group; a non-blank group sends every read and write here to the suffixed
	 * gray tables.
	 */
	private DeployParameter deployParam;
    private static Log log = LogFactory.getLog(MetaDeploy.class);
	public MetaDeploy(DeployParameter deployParam) {
		super();
		this.deployParam = deployParam;
	}

	public void deployScript(String content) {
		// Only the first object's entity type is used for the whole batch, so all scripts in one
		// content are expected to share a type.
		DeployScript deployNew = DeployScript.create(content);
		List<DynamicObject> designDatas = deployNew.getScripts();
		if (designDatas.isEmpty()) {
			return;
		}
		IDataEntityType dt = getDataEntityType(designDatas.get(0).getDataEntityType());
		try (TXHandle h = TX.requiresNew()) {
			try {
				Object[] pks = new Object[designDatas.size()];
				int i = 0;
				for (DynamicObject o : designDatas) {
					pks[i] = o.get("id");
					// Marking each object dirty makes the writer persist it as changed data even
					// though it was just deserialized.
					o.getDataEntityState().setDirty(true);
					i++;
				}
				// Deleting by the same ids before saving turns the save into a replace: existing
				// rows with those ids are removed and the new ones inserted, all within one
				// transaction.
				BusinessDataWriter.delete(dt, pks);
				BusinessDataWriter.save(dt, designDatas.toArray());
			} catch (Throwable e) {
				h.markRollback();
				// KDException and OrmException pass through unchanged; any other Throwable is
				// wrapped with ERROR_STR_SQL so callers only ever see a KDException or an
				// OrmException.
				if (e instanceof KDException) {
					throw (KDException) e;
				}
				if (e instanceof OrmException) {
					throw (OrmException) e;
				}
				throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployScript"));
			}
		}
		// Runs only after the transaction handle has closed without an exception, so cache entries
		// keyed by each script's number are dropped only once the new rows are committed.
		for (DynamicObject o : designDatas) {
			MetaCacheUtils.removeDistributeCache(o.getString("number"));
		}
	}

	public void deployCard(String content) {
		DcxmlSerializer serializer = new DcxmlSerializer(DeployCard.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);

		DeployCard deployNew = (DeployCard) serializer.deserializeFromString(content, null);
		List<DynamicObject> designDatas = deployNew.getCards();
		if (designDatas.isEmpty()) {
			return;
		}
		IDataEntityType dt = getDataEntityType(designDatas.get(0).getDataEntityType());
		try (TXHandle h = TX.requiresNew()) {
			try {
				Object[] pks = new Object[designDatas.size()];
				int i = 0;
				for (DynamicObject o : designDatas) {
					pks[i] = o.get("id");
					o.getDataEntityState().setDirty(true);
					// Multilanguage child rows must be marked dirty too, or the save would write
					// the parent without its language texts after the delete removed them.
					DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
					if (multilangCols != null) {
						for (DynamicObject multilang : multilangCols) {
							multilang.getDataEntityState().setDirty(true);
						}
					}
					i++;
				}
				BusinessDataWriter.delete(dt, pks);
				BusinessDataWriter.save(dt, designDatas.toArray());
			} catch (Throwable e) {
				h.markRollback();
				if (e instanceof KDException) {
					throw (KDException) e;
				}
				if (e instanceof OrmException) {
					throw (OrmException) e;
				}
				throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployCard"));
			}
		}
	}

	/**
	 * Same replace-by-id flow as deployCard, applied to schema objects; unlike deployScript, no
	 * cache is cleared afterwards.
	 */
	public void deploySchema(String content) {

		DcxmlSerializer serializer = new DcxmlSerializer(DeploySchema.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);

		DeploySchema deployNew = (DeploySchema) serializer.deserializeFromString(content, null);
		List<DynamicObject> designDatas = deployNew.getSchemas();
		if (designDatas.isEmpty()) {
			return;
		}
		IDataEntityType dt = getDataEntityType(designDatas.get(0).getDataEntityType());
		try (TXHandle h = TX.requiresNew()) {
			try {
				Object[] pks = new Object[designDatas.size()];
				int i = 0;
				for (DynamicObject o : designDatas) {
					pks[i] = o.get("id");
					o.getDataEntityState().setDirty(true);
					DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
					if (multilangCols != null) {
						for (DynamicObject multilang : multilangCols) {
							multilang.getDataEntityState().setDirty(true);
						}
					}
					i++;
				}
				BusinessDataWriter.delete(dt, pks);
				BusinessDataWriter.save(dt, designDatas.toArray());
			} catch (Throwable e) {
				h.markRollback();
				if (e instanceof KDException) {
					throw (KDException) e;
				}
				if (e instanceof OrmException) {
					throw (OrmException) e;
				}
				throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deploySchema"));
			}
		}

	}

	public String deployMetadata(String content) {
		DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);
		DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);

		// Returns the master id when the metadata has one, otherwise its own id.
		return deployMetadata(deployNew);
	}

	/**
	 * 新应用发布时先走到这里，去插入devportal 表的页面元数据
	 * 
	 * @param deployNew
	 */
	public String deployMetadata(DeployMetadata deployNew) {
		// The id feeds both the lock key and, when a business unit and app are given, the page
		// relation row.
		String formId = deployNew.getId();

		try (DLock lock = DLock.create("/GrayMetaDeploy/deployMetadata/" + RequestContext.get().getAccountId() + "/"
				+ formId.replace("/", "aaaaaa")).fastMode()) {
			try {
				// Only the thread that wins tryLock writes anything; a thread that loses goes to
				// the else branch and writes no metadata.
				if (lock.tryLock()) {
					List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
					try (TXHandle h = TX.requiresNew()) {
						try {
							// 写入页面与业务单元、应用的关联
							if (!deployNew.isMultilanguage()) {
								String bizUnitid = deployNew.getBizunitId();
								String bizAppid = deployNew.getBizappId();
								if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
									insertPageIntoDevportal(formId, bizUnitid, bizAppid);
									for (AbstractDesignMeta dmeta : designDatas) {
										if (dmeta instanceof DesignFormMeta || dmeta instanceof DesignEntityMeta) {
											((DesignMeta) dmeta).setBizappId(bizAppid);
										}
									}
								}
							}
							// Every meta is prepared and deleted before any is saved, so a save
							// never collides with a row that a later delete in the same batch
							// would remove.
							for (AbstractDesignMeta dmeta : designDatas) {
								dmeta.deployMetadata();
								deleteDesignMeta(dmeta);
							}
							for (AbstractDesignMeta dmeta : designDatas) {
								saveDesignMeta(dmeta);
							}

						} catch (Throwable e) {
							h.markRollback();
							if (e instanceof KDException) {
								throw (KDException) e;
							}
							if (e instanceof OrmException) {
								throw (OrmException) e;
							}
							throw new KDException(e, BosErrorCode.sQL,
									String.format(ERROR_STR_SQL, e.getMessage(), "deployMetadata"));
						}
					}
				} else {
					// Blocks until the lock is free; the finally block then releases it at once,
					// so this caller returns without deploying.
					lock.lock();// 等待到锁
				}
			} finally {
				lock.unlock();// 保证一定释放锁
			}
		}

		// The id is returned whether or not this thread did the deploy.
		return deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();

	}

	/**
	 * 同步superbill的单据及其单据行数据
	 * 
	 * @param tableName
	 * @param ids       灰度包环境下fid集合
	 */
	public void deploySuperMetas(String tableName, Object[] ids) {
		// An empty id array returns early, since appendIn would have nothing to build an IN list
		// from.
		if (ids.length == 0) {
			return;
		}
		// 逐行拼接 insert into table2 select A.id , A.name , A.address from table1 A
		// where ... and not exists ..
		Imeta meta = MetaFactory.getMeta(DBRoute.meta);
		// Requires at least one column and one primary key column, because get(0) is used on both
		// lists.
		List<Column> columnList = meta.queryColumns(DBRoute.meta, tableName);
		PkInfo pkInfo = meta.queryPkInfo(DBRoute.meta, tableName);

		SqlBuilder sql = new SqlBuilder();
		// Example with table T, columns FID and FNAME, key FID, group g: insert into T_g select
		// A.FID,A.FNAME from T A where FID in (...) and not exists (select 1 from T_g WHERE FID =
		// A.FID).
		sql.append("insert into ").append(getGrayTableName(tableName)).append(" select ");
		sql.append("A.").append(columnList.get(0).getColumnName());
		for (int i = 1; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			sql.append(",A.").append(column.getColumnName());
		}
		sql.append(" from ").append(tableName).append(" A where ").appendIn("FID", ids);
		// The not exists clause compares every primary key column, so rows already copied are
		// skipped and running it again inserts no duplicates.
		sql.append(" and not exists (select 1 from ").append(getGrayTableName(tableName)).append(" WHERE ");
		List<IndexColumnString> icsList = pkInfo.getColumnNameList();
		IndexColumnString indexColumnString = icsList.get(0);
		sql.append(indexColumnString.getColumn()).append(" = A.").append(indexColumnString.getColumn());
		for (int i = 1; i < icsList.size(); i++) {
			sql.append(" AND ").append(icsList.get(i).getColumn()).append(" = A.")
					.append(icsList.get(i).getColumn());
		}
		sql.append(")");
		
		DB.execute(DBRoute.meta, sql);
	}

	public List<String> deployAppMetadata(String content) {
		// 反序列化发布内容
		DcxmlSerializer serializer = new DcxmlSerializer(DeployAppMetadata.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);
		DeployAppMetadata deployNew = (DeployAppMetadata) serializer.deserializeFromString(content, null);
		// All metas are deleted before any is saved, the same two-pass order as deployMetadata.
		List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
		try (TXHandle h = TX.requiresNew()) {
			try {
				for (AbstractDesignMeta dmeta : designDatas) {
					deleteDesignMeta(dmeta);
				}
				for (AbstractDesignMeta dmeta : designDatas) {
					if (dmeta instanceof DesignAppMeta) {
						DesignAppMeta desianAppMeta = (DesignAppMeta) dmeta;
						// A missing industry id is stored as 0 rather than null.
						if (desianAppMeta.getIndustryId() == null) {
							desianAppMeta.setIndustryId(0L);
						}
					}
					saveDesignMeta(dmeta);
				}
			} catch (OrmException e) {
				h.markRollback();
				throw e;
			} catch (Throwable e) {
				h.markRollback();
				throw new KDException(e, BosErrorCode.sQL,
						String.format(ERROR_STR_SQL, e.getMessage(), "deployAppMetadata"));
			}
		}
		String id = deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();

		//清除客户端缓存
		MetaRebuilder mr = new MetaRebuilder(this.getAppGroup());
		// Cache is cleared after the transaction closes, using both the deployed id and the
		// resolved master id.
		mr.clearAppCache(deployNew.getId(), id);

		List<String> appIds = new ArrayList<>();
		appIds.add(id);
		// Always a single-element list holding the master id or, without one, the app's own id.
		return appIds;
	}

	public void deployCloud(String content) {
		// The cheap substring test comes first; only then is the XML parsed to check that
		// DeployCloudMetadata is really the root element, and in that case nothing is deployed.
		if (content.contains("DeployCloudMetadata")) {
			SAXReader reader = SAXReaderUtil.getSAXReader();
			Reader strReader = new StringReader(content);
			try {
				Document doc = reader.read(strReader);
				String rooElementName = doc.getDocument().getRootElement().getName();
				if ("DeployCloudMetadata".equals(rooElementName)) {
					return;
				}
			} catch (DocumentException ex) {
				// Parse failures surface as OrmException, the same type the serializer path can
				// raise.
				throw new OrmException("Deserialize.DocumentException", ex.getMessage(), ex);
			}
		}
		// 创建serializer
		DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);
		DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
		List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
		// 当前发布云元数据加资源项锁，防止并发发布云元数据导致的数据不一致的情况
		String cloudId = deployNew.getId();
		try (DLock lock = DLock.create("MetaDeploy.deployCloud" + RequestContext.get().getAccountId() + "_" + cloudId)
				.fastMode()) {
			// Unlike deployMetadata, a thread that fails tryLock does not wait; it logs and skips
			// the deploy.
			if (lock.tryLock()) {
				try {
					try (TXHandle h = TX.requiresNew()) {
						try {
							// Each meta is deleted and then saved before the next one is
							// processed. A KDException is rewrapped; any other runtime exception,
							// such as an OrmException, is rethrown. Each rolls the transaction back.
							for (AbstractDesignMeta dmeta : designDatas) {
								deleteDesignMeta(dmeta);
								saveDesignMeta(dmeta);
							}
						} catch (KDException e) {
							h.markRollback();
							throw new KDException(e, BosErrorCode.sQL,
									String.format(ERROR_STR_SQL, e.getMessage(), "deployCloud"));
						} catch (RuntimeException e) {
							h.markRollback();
							throw e;
						}
					}
				} finally {
					lock.unlock();
				}
			} else {
				log.warn(String.format("云：%s并发执行，已有其他执行云元数据线程获得锁，当前线程忽略执行。", cloudId));
			}
		}
		// 清除方案缓存
		MetadataDao.cleanPreinsdataCache();

		MetadataDao.cleanAllPortalAppCache();
	}

	/**
	 * 保存元数据
	 * 
	 * @param dmeta
	 */
	private void saveDesignMeta(AbstractDesignMeta dmeta) {
		// A new writer is built per call with the current app group, so each call writes to the
		// gray tables of that group.
		GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(this.getAppGroup());

		// Logs only for gray deploys, identifying the group and meta number.
		if (StringUtils.isNotBlank(this.getAppGroup())) {
			log.info("MetaDeploy.saveDesignMeta -- getAppGroup():{}, meta_number:{}", this.getAppGroup(), dmeta.getNumber());
		}
		writer.saveDesignMeta(dmeta);
	}

	/**
	 * 删除元数据
	 * 
	 * @param dmeta
	 */
	private void deleteDesignMeta(AbstractDesignMeta dmeta) {
		// Mirrors saveDesignMeta: the writer targets the same group, so delete and save act on the
		// same tables.
		GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(this.getAppGroup());
		
		if (StringUtils.isNotBlank(this.getAppGroup())) {
			log.info("MetaDeploy.deleteDesignMeta -- getAppGroup():{}, meta_number:{}", this.getAppGroup(), dmeta.getNumber());
		}
		writer.deleteDesignMeta(dmeta);
	}

	@SuppressWarnings("unused")
	private void delFormLang(DesignMetaL metaL) {
		// The entity type's alias is swapped for the gray table name, so the delete targets the
		// same table a gray save would use.
		IDataEntityType metadataType = getDataEntityType(metaL);
		String delSql = String.format("delete from %s where fid = ? and FLOCALEID=? ", metadataType.getAlias());
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, metaL.getId());
		params[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, metaL.getLocaleId());
		// Uses the entity type's own route key when present, otherwise the meta route.
		DBRoute route = StringUtils.isBlank(metadataType.getDBRouteKey()) ? DBRoute.meta
				: DBRoute.of(metadataType.getDBRouteKey());
		DB.execute(route, delSql, params);
	}

	private static void insertPageIntoDevportal(String formid, String bizUnitId, String bizAppId) {
		// 先删除，后插入
		String delSql = "delete from T_META_BIZUNITRELFORM where FFORMID = ?;";
		SqlParameter[] delParams = new SqlParameter[1];
		delParams[0] = new SqlParameter(":FFORMID", Types.VARCHAR, formid);
		String insertSql = "insert into T_META_BIZUNITRELFORM (FID,FBIZAPPID,FBIZUNITID,FFORMID) values (?,?,?,?);";
		SqlParameter[] insertParams = new SqlParameter[4];
		// Each call generates a fresh row id, so the relation row's id changes on every deploy.
		insertParams[0] = new SqlParameter(":FID", Types.VARCHAR, DB.genStringId("T_META_BIZUNITRELFORM"));
		insertParams[1] = new SqlParameter(":FBIZAPPID", Types.VARCHAR, bizAppId);
		insertParams[2] = new SqlParameter(":FBIZUNITID", Types.VARCHAR, bizUnitId);
		insertParams[3] = new SqlParameter(":FFORMID", Types.VARCHAR, formid);
		try {
			DB.execute(DBRoute.meta, delSql, delParams);
			DB.execute(DBRoute.meta, insertSql, insertParams);
		} catch (Throwable e) {
			throw new KDException(e, BosErrorCode.sQL,
					String.format(ERROR_STR_SQL, e.getMessage(), "DeployMetadata"));
		}
	}

	/**
	 * @param dmeta
	 * @return 获取替身表
	 */
	private IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
		// Resolves the ORM type registered for the meta's class, then redirects it to the gray
		// table.
		return getDataEntityType(OrmUtils.getDataEntityType(dmeta.getClass()));
	}

	private IDataEntityType getDataEntityType(IDataEntityType dataEntityType) {
		IDataEntityType det;
		try {
			// Cloned so that changing the alias affects only this deploy and not the shared entity
			// type.
			det = (IDataEntityType) dataEntityType.clone();
		} catch (CloneNotSupportedException ex) {
			throw new KDException(ex, BosErrorCode.bOS, ex.getMessage(), "getDataEntityType");
		}
		// Alias is the table name; see getGrayTableName for the suffix rule.
		det.setAlias(getGrayTableName(det.getAlias()));
		return det;
	}

	private static List<String> queryRelateMetaIds(SqlBuilder sqlBuilder) {
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {

			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				// Collects the FID column of each row in result order; an empty result gives an
				// empty list.
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					list.add(rs.getString("FID"));
				}
				return list;
			}
		};
		return DB.query(DBRoute.meta, sqlBuilder, action);
	}

	private String getGrayTableName(String tabName) {
		// A blank group keeps the table name; otherwise the group is appended, e.g. T_META_FORM
		// with group g1 becomes T_META_FORM_g1.
		if (StringUtils.isBlank(this.getAppGroup())) {
			return tabName;
		}
		return String.format("%s_%s", tabName, this.getAppGroup());
	}

	private String getAppGroup() {
		return this.deployParam.getAppGroup();
	}

}

/*
 * Brings an entity's database tables into line with its metadata by creating missing tables,
 * adding missing columns to existing ones, and building side tables for multilingual text,
 * signatures, multi-select basedata and attachments. createTable looks up each table's schema
 * through dbImpl. It then hands off to genCreateTableSql or genAlterTableSql, which append
 * SqlObjects to one shared list that is executed in order afterwards. Newly created split tables
 * are then filled with the key values already in the base table. Calls for the same table name are
 * serialized through the static lockMap. Column comments are run in the background on the alter
 * path, or appended to the DDL list on the create path.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataColumnCollection;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.ITreeEntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.SplitTable;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IDBField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.threads.ThreadPools;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;

public class AlterTableUtil {
    private static final Log log = LogFactory.getLog(AlterTableUtil.class);
    private static final String SQL = "ALTER TABLE %s ADD %s %s DEFAULT(0) NOT NULL;";
    private static final String ALTER_TABLE_ADD_TWOS = "ALTER TABLE %s ADD %s ";
    private static final String INT_DEFAULT_NOT_NULL = "%s INT DEFAULT(-1) NOT NULL";
    private static final String ALTER_ADD_SQL = "ALTER TABLE %s ADD %s;";
    private static final String ALTER_ADD_NCLOB_SQL = "ALTER TABLE %s ADD %s NCLOB NULL;";
    private static final String CREATE_SQL = "CREATE TABLE %s (";
    private static final String NOT_NULL = " NOT NULL,";
    private static final String NCLOB_NULL = "%s NCLOB NULL,";
    private static final String CONSTRAINT = "CONSTRAINT ";
    private static final String PRIMARY_KEY = " PRIMARY KEY(%s));";
    private static final String FCLEAR_TEXT = "FClearText";
    private static final String FSIGN_TEXT = "FSignText";
    private static final String FUSER_ID = "FuserId";
    private static final String NOT_NULL_END = " NOT NULL;";
    private static final String NOTNULL = " NOT NULL";
    private static final String DEFAULT_NVARCHAR = " DEFAULT(' ');";
    private static final String DEFAULT_BIGINT = " DEFAULT(0);";
    private static final String FPK_ID = "FPKID";
    private static final String FLOCALE_ID = "FLocaleID";
    private static final String BIG_INT = "%s BIGINT";
    private static final String NVARCHAR_DEFAULT_SQL = "%s NVARCHAR(50) DEFAULT(' ') NOT NULL";
    /**
     * Maps a table name to the monitor guarding its DDL. putIfAbsent lets threads that arrive
     * while an entry exists share one object and run one after another. The entry is removed once
     * that table's work has finished.
     */
    private static final ConcurrentHashMap<String, Object> lockMap = new ConcurrentHashMap<String, Object>();
    /**
     * Schema reads, DDL execution, the key query and the batch inserts in createTable go through
     * this object, as does the schema read for the multilingual table. The sign, multi-select
     * basedata and attachment generators call the static getTableSchema directly instead.
     */
    private IAlterTableUtilDB dbImpl = new AlterTableUtilDB();

    /**
     * Passes extSchema=true, which only affects tables that already exist: their alter pass then
     * considers only fields flagged isExt. A missing table is still created with all of its
     * fields.
     */
    protected boolean createExtTable(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final boolean useSharding, final String trackParentTableName) {
        return this.createTable(entityMetadata, entity, useSharding, trackParentTableName, true);
    }

    /**
     * Same as the four-argument overload with no tracking parent table name and extSchema off.
     */
    protected boolean createTable(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final boolean useSharding) {
        return this.createTable(entityMetadata, entity, useSharding, null, false);
    }

    /**
     * trackParentTableName only reaches ShardingUtil when a table is created with useSharding set.
     */
    protected boolean createTable(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final boolean useSharding, final String trackParentTableName) {
        return this.createTable(entityMetadata, entity, useSharding, trackParentTableName, false);
    }

    /**
     * Returns true only when at least one generated statement was executed without an exception. A
     * null split-table list skips all work and returns false, because every step below sits inside
     * that null check.
     */
    private boolean createTable(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final boolean useSharding, final String trackParentTableName, final boolean extSchema) {
        boolean result = false;
        // The whole run, including early returns, happens inside a TX.notSupported handle that
        // try-with-resources closes.
        try (TXHandle h = TX.notSupported()) {
            final List<SplitTable> splitTables = entity.getSplitTables();
            // A blank name, or the placeholder "t_isv_xxx" (trimmed, case ignored), makes the
            // method return false before any database access.
            if (StringUtils.isBlank(entity.getTableName()) || StringUtils.equalsIgnoreCase("t_isv_xxx", entity.getTableName().trim())) {
                return false;
            }
            final List<String> suffixList = new ArrayList<String>();
            // An empty list still reaches the base-table work below; only null skips it. Suffixes
            // that are null or empty are dropped.
            if (splitTables != null) {
                String suffix = null;
                for (final SplitTable s : splitTables) {
                    suffix = s.getSuffix();
                    if (suffix != null && StringUtils.isNotEmpty(suffix)) {
                        suffixList.add(suffix);
                    }
                }
                // queryFields lists the columns copied from the base table into new split tables;
                // hintFkField is the column used for the sharding hint. Both default to "fid" for
                // entity kinds not matched below.
                String queryFields = "fid";
                String hintFkField = "fid";
                // Held in an AtomicBoolean so the anonymous ResultSetHandler further down can read
                // the flag through an effectively final reference.
                final AtomicBoolean isSingleField = new AtomicBoolean(true);
                final Entity parentEntity = this.findParentEntity(entityMetadata, entity);
                // A bill or a subclass of it copies its key; an entry other than a sub-entry its
                // owner's key and row key; a sub-entry its parent row's key and its own row key.
                if (entity instanceof BillEntity) {
                    hintFkField = queryFields = ((BillEntity)entity).getPkFieldName();
                }
                else if (entity instanceof EntryEntity && !(entity instanceof SubEntryEntity)) {
                    // parentEntity comes from findParentEntity, which returns the root entity for
                    // a top-level entry; "fid" is the fallback when no parent was found.
                    hintFkField = ((parentEntity != null) ? ((BillEntity)parentEntity).getPkFieldName() : "fid");
                    queryFields = hintFkField + ',' + ((EntryEntity)entity).getEntryPkFieldName();
                    isSingleField.set(false);
                }
                else if (entity instanceof SubEntryEntity) {
                    // For a sub-entry the parent is the enclosing entry, so the parent row key
                    // becomes the hint column; "fentryid" is the fallback when no parent was
                    // found.
                    hintFkField = ((parentEntity != null) ? ((EntryEntity)parentEntity).getEntryPkFieldName() : "fentryid");
                    queryFields = hintFkField + ',' + ((SubEntryEntity)entity).getEntryPkFieldName();
                    isSingleField.set(false);
                }
                final List<SqlObject> sqlList = new ArrayList<SqlObject>();
                final ArrayList<String> fieldsCommentSql = new ArrayList<String>(10);
                final List<String> tableNameSuffix = new ArrayList<String>();
                // Index 0, the empty suffix, stands for the base table, so the base table is
                // always handled before its split tables. For example, suffixes ["a","b"] give
                // ["", "a", "b"].
                tableNameSuffix.add("");
                tableNameSuffix.addAll(suffixList);
                DbMetadataTable entityMainTableSchema = null;
                final String dbRoueKey = entityMetadata.getDBRouteKey();
                final List<SqlObject> splitTableSqlList = new ArrayList<SqlObject>();
                final String tableName = entity.getTableName();
                final Object newLock = new Object();
                // putIfAbsent returns the existing monitor, or null when newLock was stored, in
                // which case newLock itself is the monitor.
                Object lockObj = lockMap.putIfAbsent(tableName, newLock);
                if (lockObj == null) {
                    lockObj = newLock;
                }
                synchronized (lockObj) {
                    for (int i = 0; i < tableNameSuffix.size(); ++i) {
                        final String t_suffix = tableNameSuffix.get(i);
                        String newTableName = tableName;
                        if (StringUtils.isNotBlank(t_suffix)) {
                            // Example: base "t_demo" with suffix "a" gives "t_demo_a".
                            newTableName = String.format("%s_%s", tableName, t_suffix);
                        }
                        final DbMetadataTable tableSchema = this.dbImpl.getTableSchema(dbRoueKey, newTableName, false);
                        if (StringUtils.isBlank(t_suffix)) {
                            entityMainTableSchema = tableSchema;
                        }
                        if (tableSchema == null) {
                            // When the table is missing, its full CREATE statement and side tables
                            // are generated; otherwise only the missing columns are added.
                            this.genCreateTableSql(entityMetadata, entity, newTableName, sqlList, useSharding, trackParentTableName);
                            // Only split tables (i > 0) that did not exist yet get an insert
                            // template. An existing split table, or a freshly created base table,
                            // is not back-filled.
                            if (i > 0) {
                                final StringBuilder insertSql = new StringBuilder();
                                if (isSingleField.get()) {
                                    // Example: a bill with key "fid" yields "insert into
                                    // t_demo_a(fid) values(?)".
                                    insertSql.append("insert into ").append(newTableName).append("(").append(queryFields).append(") values(?)");
                                }
                                else {
                                    // Example: an entry with queryFields "fid,fentryid" yields
                                    // "insert into t_demo_a(fid,fentryid) values(?,?)".
                                    insertSql.append("insert into ").append(newTableName).append("(").append(queryFields).append(") values(?,?)");
                                }
                                splitTableSqlList.add(new SqlObject(insertSql.toString(), (kd.bos.db.SqlParameter[])null));
                            }
                        }
                        else {
                            // fieldsCommentSql is only filled on this alter path;
                            // genCreateTableSql keeps its comments in its own list.
                            this.genAlterTableSql(entityMetadata, entity, tableSchema, newTableName, sqlList, useSharding, extSchema, fieldsCommentSql);
                        }
                    }
                    // Statements run one by one in generation order, so each CREATE TABLE comes
                    // before the ALTERs and indexes that target the same table. An exception stops
                    // the loop, leaves result false and propagates out.
                    if (sqlList != null && sqlList.size() > 0) {
                        for (final SqlObject sqlObject : sqlList) {
                            final DBRoute dbRoute = new DBRoute(dbRoueKey);
                            this.dbImpl.execute(dbRoute, sqlObject.getSql(), sqlObject.getParams());
                        }
                        result = true;
                    }
                    // Comment statements run only when the tenant property "add.fieldcomment" is
                    // true. They run on a pool thread after the DDL above has been issued, so
                    // createTable does not wait for them.
                    if (SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "add.fieldcomment") && !fieldsCommentSql.isEmpty()) {
                        ThreadPools.executeOnce("Metadata-FieldsCommentSql", () -> {
                            for (final String fieldComment : fieldsCommentSql) {
                                final DBRoute dbRoute = new DBRoute(dbRoueKey);
                                this.dbImpl.execute(dbRoute, fieldComment, new SqlParameter[0]);
                            }
                        });
                    }
                    // copy the key values of existing rows into the newly created split tables
                    if (!splitTableSqlList.isEmpty()) {
                        // Runs only after the DDL loop, so the newly created split tables exist
                        // before rows are inserted into them. The rows are read from the base
                        // table, not from a split table.
                        final String sql = "select " + queryFields + " from " + entity.getTableName();
                        final List<Object> inRange = new ArrayList<Object>();
                        final List<Object[]> dataSet = this.dbImpl.query(new DBRoute(dbRoueKey), sql, new ResultSetHandler<List<Object[]>>() {
                            @Override
                            public List<Object[]> handle(final ResultSet rs) throws Exception {
                                final List<Object[]> list = new ArrayList<Object[]>();
                                while (rs.next()) {
                                    if (isSingleField.get()) {
                                        list.add(new Object[] { rs.getObject(1) });
                                    }
                                    else {
                                        list.add(new Object[] { rs.getObject(1), rs.getObject(2) });
                                    }
                                    // Only the first column, the parent key, goes into inRange; it
                                    // feeds the sharding hint's in_range condition.
                                    inRange.add(rs.getObject(1));
                                }
                                return list;
                            }
                        });
                        // An empty base table leaves the new split tables empty.
                        if (!dataSet.isEmpty()) {
                            for (final SqlObject sqlObject : splitTableSqlList) {
                                if (useSharding) {
                                    String parentTableName;
                                    // Without a resolved parent the entity's own table is the
                                    // sharding anchor; otherwise the parent's table is, matching
                                    // hintFkField, which is the parent key.
                                    if (parentEntity == null) {
                                        parentTableName = entity.getTableName();
                                    }
                                    else {
                                        parentTableName = parentEntity.getTableName();
                                    }
                                    // The hint narrows routing to the shards holding the keys in
                                    // inRange. try-with-resources clears it after each batch.
                                    try (ShardingHintContext shc = ShardingHintContext.createAndSet(parentTableName, new HintCondition[] { new HintCondition(hintFkField, FilterType.in_range, inRange) })) {
                                        this.dbImpl.executeBatch(new DBRoute(dbRoueKey), sqlObject.getSql(), dataSet);
                                    }
                                }
                                else {
                                    this.dbImpl.executeBatch(new DBRoute(dbRoueKey), sqlObject.getSql(), dataSet);
                                }
                            }
                        }
                    }
                    // Reached only when everything above succeeded. After an exception the entry
                    // stays in the map, and later callers for the same name keep locking on that
                    // monitor.
                    lockMap.remove(tableName);
                }
            }
            // Stays false when nothing needed changing, even though split-table inserts may still
            // have run.
            return result;
        }
    }

    /**
     * True as soon as any field in the list is flagged isExt; false for an empty list.
     */
    private boolean hasExtField(final List<Field> entityFieldList) {
        for (final Field fld : entityFieldList) {
            if (fld.isExt()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens nested entities depth first, in item order. Every item that is not an Entity is
     * cast to Field, so any other item type throws ClassCastException.
     */
    private List<Field> getAllFields(final List<EntityItem<?>> items) {
        final List<Field> fields = new ArrayList<Field>();
        for (final EntityItem<?> item : items) {
            if (item instanceof Entity) {
                fields.addAll(this.getAllFields(((Entity)item).getItems()));
            }
            else {
                fields.add((Field)item);
            }
        }
        return fields;
    }

    /**
     * Starts from the metadata root, so a top-level entry resolves to the root entity. The root
     * itself, and any entity not found under an EntryEntity chain, resolve to null.
     */
    private Entity findParentEntity(final EntityMetadata entityMetadata, final Entity<?, ?> entity) {
        final MainEntity rootEntity = entityMetadata.getRootEntity();
        final List<EntityItem<?>> items = rootEntity.getItems();
        return this.collectExplicitlyParentEntity(items, entity, rootEntity);
    }

    /**
     * Recursion descends only through EntryEntity items, carrying the current container as
     * parentEntity. The first entry whose key equals entity's key returns that container.
     */
    private Entity collectExplicitlyParentEntity(final List<EntityItem<?>> items, final Entity<?, ?> entity, final Entity parentEntity) {
        for (final EntityItem<?> item : items) {
            if (item instanceof EntryEntity) {
                if (StringUtils.equals(entity.getKey(), item.getKey())) {
                    return parentEntity;
                }
                // A nested match returns the enclosing EntryEntity rather than the root.
                final Entity explicitlyParentEntity = this.collectExplicitlyParentEntity(((EntryEntity)item).getItems(), entity, (EntryEntity)item);
                if (explicitlyParentEntity != null) {
                    return explicitlyParentEntity;
                }
            }
        }
        return null;
    }

    /**
     * Appends ALTER statements for every column or side table missing from tableSchema, in the
     * order: key columns, entry-specific columns, field columns, then side tables. When isExtMeta
     * is set, only ext fields are considered. An empty entity table name or target name produces
     * nothing.
     */
    private void genAlterTableSql(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final DbMetadataTable tableSchema, final String tableName, final List<SqlObject> sqlList, final boolean useSharding, final boolean isExtMeta, final ArrayList<String> fieldsCommentSql) {
        if (StringUtils.isEmpty(entity.getTableName()) || StringUtils.isEmpty(tableName)) {
            return;
        }
        String sql = "";
        final List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
        String pkFieldName = null;
        String pkFieldType = null;
        // The first BillEntity in getEntitys supplies the key. A pkType of 0 maps to
        // "NVARCHAR(36)" and any other value to "BIGINT". With no BillEntity both values stay
        // null, and the key-column step below is skipped by its empty check.
        for (final Entity<?, ?> billEntity : entityList) {
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity)billEntity).getPkFieldName();
                pkFieldType = this.getPkFieldType((((BillEntity)billEntity).getPkType() == 0) ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }
        // Sub-entries and link entries key on their parent. When the parent is an entry, its row
        // key replaces the bill key; a missing parent item ends generation for this table.
        if (entity instanceof SubEntryEntity || entity instanceof LinkEntryEntity) {
            final EntityItem<?> parentItem = entityMetadata.getItemById(entity.getParentId());
            if (!(parentItem instanceof BillEntity)) {
                if (parentItem instanceof EntryEntity) {
                    pkFieldName = ((EntryEntity)parentItem).getEntryPkFieldName();
                }
                else if (parentItem == null) {
                    return;
                }
            }
        }
        if (!this.existsFieldInTableSchema(tableSchema, pkFieldName) && !StringUtils.isEmpty(pkFieldName)) {
            // Example: key "fid" of type BIGINT on "t_demo" gives "ALTER TABLE t_demo ADD fid
            // BIGINT DEFAULT(0) NOT NULL;".
            sql = String.format("ALTER TABLE %s ADD %s %s DEFAULT(0) NOT NULL;", tableName, pkFieldName, pkFieldType);
            fieldsCommentSql.add(String.format("COMMENT ON COLUMN %1$s.%2$s IS '%3$s';", tableName, pkFieldName, pkFieldName));
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        }
        if (entity instanceof MainEntity) {
            // The entity-type column is 36 characters wide. It is added only on the base table,
            // never on a split table.
            if (entity instanceof BillEntity && !this.existsFieldInTableSchema(tableSchema, ((BillEntity)entity).getEntityTypeId()) && StringUtils.isNotBlank(((BillEntity)entity).getEntityTypeId()) && tableName.equalsIgnoreCase(entity.getTableName())) {
                final String entityTypeId = ((BillEntity)entity).getEntityTypeId();
                sql = String.format("ALTER TABLE  %s ADD  %s varchar(36) DEFAULT('') NOT NULL;", tableName, entityTypeId);
                fieldsCommentSql.add(String.format("COMMENT ON COLUMN %1$s.%2$s IS '%3$s';", tableName, entityTypeId, entityTypeId));
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
        else {
            // Any entity that is not a MainEntity is cast to EntryEntity here, so other entity
            // kinds reach this line only at the cost of a ClassCastException.
            final String entryPkField = ((EntryEntity)entity).getEntryPkFieldName();
            final String entrySeqField = ((EntryEntity)entity).getSeqFieldName();
            if (!this.existsFieldInTableSchema(tableSchema, entryPkField) && !StringUtils.isEmpty(entryPkField)) {
                sql = String.format("ALTER TABLE %s ADD %s %s DEFAULT(0) NOT NULL;", tableName, entryPkField, pkFieldType);
                fieldsCommentSql.add(String.format("COMMENT ON COLUMN %1$s.%2$s IS '%3$s';", tableName, entryPkField, entryPkField));
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // Tree entries also need a parent-row key column, typed like the bill key.
            if (entity instanceof ITreeEntryEntity) {
                final String entryParentPkField = ((ITreeEntryEntity)entity).getEntryParentPkFieldName();
                if (!this.existsFieldInTableSchema(tableSchema, entryParentPkField) && !StringUtils.isEmpty(entryParentPkField)) {
                    sql = String.format("ALTER TABLE %s ADD %s %s DEFAULT(0) NOT NULL;", tableName, entryParentPkField, pkFieldType);
                    fieldsCommentSql.add(String.format("COMMENT ON COLUMN %1$s.%2$s IS '%3$s';", tableName, entryParentPkField, entryParentPkField));
                    sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                }
            }
            // The sequence column lives only on the base table; split tables share the base row's
            // sequence.
            if (!StringUtils.isEmpty(entrySeqField) && !this.existsFieldInTableSchema(tableSchema, entrySeqField) && tableName.equalsIgnoreCase(entity.getTableName())) {
                sql = String.format("ALTER TABLE %s ADD %s int DEFAULT(0) NOT NULL;", tableName, entrySeqField);
                fieldsCommentSql.add(String.format("COMMENT ON COLUMN %1$s.%2$s IS '%3$s';", tableName, entrySeqField, entrySeqField));
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
        final List<MuliLangTextField> mulLangFields = new ArrayList<MuliLangTextField>();
        final List<MulBasedataField> mulBDFields = new ArrayList<MulBasedataField>();
        final List<IAttachmentField> attachmentFields = new ArrayList<IAttachmentField>();
        final List<Field<?>> listFields = new ArrayList<Field<?>>();
        Field<?> itemField = null;
        final List<? extends EntityItem<?>> entityItem = entity.getItems();
        for (final EntityItem<?> item : entityItem) {
            if (item instanceof Field) {
                itemField = (Field<?>)item;
                // In ext mode, fields not flagged isExt are skipped before any classification.
                if (isExtMeta && !itemField.isExt()) {
                    continue;
                }
                listFields.add(itemField);
            }
        }
        for (final Field<?> field : listFields) {
            if (field instanceof MuliLangTextField) {
                mulLangFields.add((MuliLangTextField)field);
                // Non-global multilingual fields get their columns only in the "_L" table. Global
                // ones fall through and also get a column in this table.
                if (!((MuliLangTextField)field).isGL()) {
                    continue;
                }
            }
            if (field instanceof IAttachmentField) {
                attachmentFields.add((IAttachmentField)field);
            }
            else if (field instanceof MulBasedataField) {
                mulBDFields.add((MulBasedataField)field);
            }
            else {
                // Each field belongs to one physical table; for example, a field mapped to
                // "t_demo_a" adds columns only when tableName is "t_demo_a".
                if (!tableName.equalsIgnoreCase(field.getTableName(entity))) {
                    continue;
                }
                final List<IDBField> dbFields = field.getDBFields();
                for (final IDBField dbField : dbFields) {
                    // Each DB field appends its own ALTER statements and comment SQL, judged
                    // against tableSchema.
                    dbField.addAlterTableField(sqlList, tableName, tableSchema, fieldsCommentSql);
                }
            }
        }
        // Side tables hang off the base table, so they are generated only when tableName is the
        // entity's own table and not once for each split table.
        if (mulLangFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertMulLangTableSQL(entityMetadata, entity, mulLangFields, sqlList, useSharding);
        }
        // A signature table is generated only when the first sign rule has at least one sign
        // operation, and only along the base table (not once more for each split table).
        if (entity instanceof BillEntity && ((BillEntity)entity).getSignField().size() > 0 && ((BillEntity)entity).getSignField().get(0).getSignoperate().size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertSignTableSQL(entityMetadata, entity, sqlList);
        }
        if (mulBDFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertMulBsdTableSQL(entityMetadata, entity, mulBDFields, sqlList);
        }
        if (attachmentFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertAttachmentTableSQL(entityMetadata, entity, attachmentFields, sqlList);
        }
        if (entity instanceof MainEntity && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genIssueTableSQL(entityMetadata, entity, sqlList);
        }
    }

    private static boolean isPrivacyField(final Field<?> field) {
        return field.isPrivacyField();
    }

    /**
     * Convenience overload that also loads primary-key info.
     */
    public static DbMetadataTable getTableSchema(final String dbKey, final String tableName) {
        return getTableSchema(dbKey, tableName, true);
    }

    /**
     * Returns null when the table does not exist. Otherwise it returns a schema holding one column
     * entry per name from DB.getColumnNames, plus, when withPkInfo is set, one setPrimaryKey call
     * per key column.
     */
    public static DbMetadataTable getTableSchema(final String dbKey, final String tableName, final boolean withPkInfo) {
        if (!DB.exitsTable(DBRoute.of(dbKey), tableName)) {
            return null;
        }
        final List<String> columnNames = DB.getColumnNames(DBRoute.of(dbKey), tableName);
        final DbMetadataTable metadataTable = new DbMetadataTable();
        final DbMetadataColumnCollection col = new DbMetadataColumnCollection(metadataTable);
        for (final String name : columnNames) {
            col.add(new DbMetadataColumn(name));
        }
        if (withPkInfo) {
            final List<String> pks = DB.getPrimaryKeys(DBRoute.of(dbKey), tableName);
            for (final String pk : pks) {
                metadataTable.setPrimaryKey(new DbMetadataColumn(pk));
            }
        }
        metadataTable.setColumns(col);
        return metadataTable;
    }

    /**
     * Builds one CREATE TABLE statement for tableName, then appends a foreign-key index,
     * side-table DDL and column comments to sqlList in that order. Every field is included,
     * whatever its isExt flag.
     */
    private void genCreateTableSql(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final String tableName, final List<SqlObject> sqlList, final boolean useSharding, final String trackParentTableName) {
        final List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
        String pkFieldName = null;
        String pkFieldType = null;
        for (final Entity<?, ?> billEntity : entityList) {
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity)billEntity).getPkFieldName();
                pkFieldType = this.getPkFieldType((((BillEntity)billEntity).getPkType() == 0) ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }
        boolean existsEntryPKFieldName = false;
        final StringBuilder sb = new StringBuilder();
        // With sharding the table is registered in the runtime sharding config before creation.
        // Without it, the statement is guarded by a KSQL_USERTABLES existence check so that it
        // does nothing if the table appeared meanwhile.
        if (useSharding) {
            ShardingUtil.ensureAdd2CurrentRuntimeShardingConfig(entityMetadata, entity, tableName, trackParentTableName);
        }
        else {
            sb.append(String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') ", tableName));
        }
        sb.append(String.format("CREATE TABLE %s (", tableName));
        // Sub-entries and link entries open with their parent key column, which is the parent
        // entry's row key when the parent is an entry.
        if (entity instanceof SubEntryEntity || entity instanceof LinkEntryEntity) {
            final EntityItem<?> parentItem = entityMetadata.getItemById(entity.getParentId());
            if (!(parentItem instanceof BillEntity)) {
                if (parentItem instanceof EntryEntity) {
                    pkFieldName = ((EntryEntity)parentItem).getEntryPkFieldName();
                }
                else if (parentItem == null) {
                    return;
                }
            }
            // Example: key "fentryid" of type BIGINT gives "fentryid BIGINT NOT NULL,".
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(" NOT NULL,");
        }
        else {
            // An entry with an explicit foreign-key name uses it in place of the bill key for its
            // first column, the PK fallback and the index.
            if (entity instanceof EntryEntity && ((EntryEntity)entity).getFkFieldName() != null) {
                pkFieldName = ((EntryEntity)entity).getFkFieldName();
            }
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(" NOT NULL,");
        }
        // Only entries with a non-empty row key set existsEntryPKFieldName. That flag later makes
        // the row key the primary key and adds the foreign-key index.
        if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity)entity).getEntryPkFieldName())) {
            sb.append(((EntryEntity)entity).getEntryPkFieldName()).append(" ").append(pkFieldType).append(" NOT NULL,");
            existsEntryPKFieldName = true;
        }
        // The sequence column is added only on the base table of an entry with a key.
        if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(entity.getKey()) && tableName.equalsIgnoreCase(entity.getTableName())) {
            sb.append(((EntryEntity)entity).getSeqFieldName()).append(" int DEFAULT(0) NOT NULL,");
        }
        if (entity instanceof ITreeEntryEntity) {
            final String entryParentPkField = ((ITreeEntryEntity)entity).getEntryParentPkFieldName();
            if (StringUtils.isNotBlank(entryParentPkField)) {
                sb.append(entryParentPkField).append(" ").append(pkFieldType).append(" DEFAULT(0) NOT NULL,");
            }
        }
        // Bills get the 36-character entity-type column only on their base table.
        if (entity instanceof BillEntity && StringUtils.isNotBlank(((BillEntity)entity).getEntityTypeId()) && tableName.equalsIgnoreCase(entity.getTableName())) {
            sb.append(((BillEntity)entity).getEntityTypeId()).append(" varchar(36) DEFAULT('') NOT NULL , ");
        }
        if (!StringUtils.isEmpty(entity.getSrcEntityDisaKey())) {}
        final List<MuliLangTextField> mulLangFields = new ArrayList<MuliLangTextField>();
        final List<MulBasedataField> mulBDFields = new ArrayList<MulBasedataField>();
        final List<IAttachmentField> attachmentFields = new ArrayList<IAttachmentField>();
        final List<Field<?>> listFields = new ArrayList<Field<?>>();
        Field<?> itemField = null;
        final List<? extends EntityItem<?>> entityItem = entity.getItems();
        for (final EntityItem<?> item : entityItem) {
            if (item instanceof Field) {
                itemField = (Field<?>)item;
                listFields.add(itemField);
            }
        }
        final ArrayList<String> fieldsCommentSql = new ArrayList<String>(listFields.size());
        // Attachment and multi-select basedata fields get their own tables rather than columns
        // here; the other fields are checked for multilingual handling first.
        for (final Field<?> field : listFields) {
            if (field instanceof IAttachmentField) {
                attachmentFields.add((IAttachmentField)field);
            }
            else if (field instanceof MulBasedataField) {
                mulBDFields.add((MulBasedataField)field);
            }
            else {
                // A non-global multilingual field with a name gets no column in this table, only
                // in the "_L" table.
                if (field instanceof MuliLangTextField && !StringUtils.isEmpty(field.getFieldName())) {
                    mulLangFields.add((MuliLangTextField)field);
                    if (!((MuliLangTextField)field).isGL()) {
                        continue;
                    }
                }
                // Fields mapped to another physical table, such as a different split table, add no
                // column here.
                if (!tableName.equalsIgnoreCase(field.getTableName(entity))) {
                    continue;
                }
                final List<IDBField> fields = field.getDBFields();
                for (final IDBField idbField : fields) {
                    final String fieldDesc = idbField.getCreateTableFieldDesc();
                    // Comments are generated even when the column description is empty.
                    idbField.generateFieldsComment(tableName, fieldsCommentSql);
                    if (fieldDesc.length() <= 0) {
                        continue;
                    }
                    // The description is appended as is, with nothing added between it and the
                    // next item. It must therefore end with its own separator, as the fixed
                    // columns above end with ",".
                    sb.append(fieldDesc);
                }
            }
        }
        sb.append("CONSTRAINT ");
        // Drops the first two characters of the name, so "t_demo_a" becomes "pk_demo_a". A name of
        // two characters or fewer is used whole.
        final String pkName = "pk_" + ((tableName.length() > 2) ? tableName.substring(2) : tableName);
        sb.append(pkName);
        sb.append(" PRIMARY KEY(");
        // Entries with a row key are keyed on that row key; everything else is keyed on
        // pkFieldName, which may be the foreign-key name from above.
        final String colName = existsEntryPKFieldName ? ((EntryEntity)entity).getEntryPkFieldName() : pkFieldName;
        sb.append(colName).append("));");
        // Returns sb unchanged; see getShardingTableSql.
        final String sql = this.getShardingTableSql(tableName, pkFieldName, sb.toString());
        sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        if (existsEntryPKFieldName) {
            // Example: "t_demo_e" with foreign key "fid" gives "create index idx_demo_e_fk on
            // t_demo_e(fid ASC)".
            final String sqlFKIndex = String.format("create index idx_%s_fk on %s(%s ASC)", (tableName.length() > 2) ? tableName.substring(2) : tableName, tableName, pkFieldName);
            sqlList.add(new SqlObject(sqlFKIndex, new SqlParameter[0]));
        }
        // Side tables come after the main CREATE and only for the base table, so their DDL follows
        // the table they reference.
        if (mulLangFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertMulLangTableSQL(entityMetadata, entity, mulLangFields, sqlList, useSharding);
        }
        if (entity instanceof BillEntity && ((BillEntity)entity).getSignField().size() > 0 && ((BillEntity)entity).getSignField().get(0).getSignoperate().size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertSignTableSQL(entityMetadata, entity, sqlList);
        }
        if (mulBDFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertMulBsdTableSQL(entityMetadata, entity, mulBDFields, sqlList);
        }
        if (attachmentFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genAlertAttachmentTableSQL(entityMetadata, entity, attachmentFields, sqlList);
        }
        if (entity instanceof MainEntity && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.genIssueTableSQL(entityMetadata, entity, sqlList);
        }
        if (entity instanceof MainEntity && !StringUtils.isEmpty(tableName) && tableName.equalsIgnoreCase(entity.getTableName())) {
            this.GenAlertTVRelationTableSQL(entityMetadata, entity, sqlList);
        }
        // Comments are appended last and run synchronously with the DDL, whatever the tenant's
        // "add.fieldcomment" setting.
        for (final String fieldComment : fieldsCommentSql) {
            sqlList.add(new SqlObject(fieldComment, new SqlParameter[0]));
        }
    }

    /**
     * Renames the passed field to fieldName before describing it, so the caller's field object
     * keeps the new name. A blank name or an empty description appends nothing.
     */
    private void genCreateGeoPointFieldSql(final StringBuilder sb, final String fieldName, final Field<?> field) {
        if (StringUtils.isNotBlank(fieldName)) {
            field.setFieldName(fieldName);
            final String fieldDesc = this.GenFieldDesc(field);
            if (fieldDesc.length() > 0) {
                sb.append(fieldDesc).append(",");
            }
        }
    }

    /**
     * Adds the column only when fieldName is not blank and not already in tableSchema. Like the
     * create variant, it renames the passed field first.
     */
    private void genAlterGeoPointFieldSql(final List<SqlObject> sqlList, final String fieldName, final DbMetadataTable tableSchema, final String tableName, final Field<?> field) {
        if (StringUtils.isNotBlank(fieldName) && !this.existsFieldInTableSchema(tableSchema, fieldName)) {
            field.setFieldName(fieldName);
            final String fieldDesc = this.GenFieldDesc(field);
            if (fieldDesc.length() > 0) {
                sqlList.add(new SqlObject(String.format("ALTER TABLE %s ADD %s;", tableName, fieldDesc), new SqlParameter[0]));
            }
        }
    }

    /**
     * Returns createTableSql unchanged; tableName and shardingColumn do not affect the result.
     */
    private String getShardingTableSql(final String tableName, final String shardingColumn, final String createTableSql) {
        return createTableSql;
    }

    private void GenAlertTVRelationTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<SqlObject> sqlList) {
    }

    private void genIssueTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<SqlObject> sqlList) {
    }

    /**
     * Keeps the "_SN" signature table in step. The bill key comes from the first BillEntity, and
     * the remaining columns are fixed names. An empty entity table name produces nothing.
     */
    private void genAlertSignTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<SqlObject> sqlList) {
        final StringBuilder sb = new StringBuilder();
        String sql = "";
        String pkFieldName = null;
        String pkFieldType = null;
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        for (final Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity)billEntity).getPkFieldName();
                pkFieldType = this.getPkFieldType((((BillEntity)billEntity).getPkType() == 0) ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }
        // Example: "t_demo" gives "t_demo_SN", whose primary key constraint becomes "pk_demo_SN".
        final String signTableName = entity.getTableName() + "_SN";
        // Uses the static getTableSchema, not dbImpl, without loading primary-key info.
        final DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), signTableName, false);
        if (null == tableSchema) {
            // The CREATE holds only the key; the text, signature and user columns follow as
            // separate ALTERs that run after it in sqlList order.
            sb.append(String.format("CREATE TABLE %s (", signTableName));
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(" NOT NULL,");
            sb.append("CONSTRAINT ");
            final String pkName = "pk_" + ((signTableName.length() > 2) ? signTableName.substring(2) : signTableName);
            sb.append(pkName);
            sb.append(String.format(" PRIMARY KEY(%s));", pkFieldName));
            sql = this.getShardingTableSql(signTableName, pkFieldName, sb.toString());
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            sql = String.format("ALTER TABLE %s ADD %s NCLOB NOT NULL;", signTableName, "FClearText");
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            sql = String.format("ALTER TABLE %s ADD %s varchar(500) NOT NULL;", signTableName, "FSignText");
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            sql = String.format("ALTER TABLE %s ADD %s varchar(20) NOT NULL;", signTableName, "FuserId");
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            // Example: "t_demo_SN" gets index "idx_t_demo_SN_SIGNID" on FID. The index is created
            // only together with the table.
            sql = String.format("CREATE INDEX %s ON %s(FID);", "idx_" + signTableName + "_SIGNID", signTableName);
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        }
        else {
            if (!this.existsFieldInTableSchema(tableSchema, pkFieldName)) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL;", signTableName, pkFieldName);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!this.existsFieldInTableSchema(tableSchema, "FClearText")) {
                sql = String.format("ALTER TABLE %s ADD %s NCLOB NOT NULL;", signTableName, "FClearText");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!this.existsFieldInTableSchema(tableSchema, "FSignText")) {
                sql = String.format("ALTER TABLE %s ADD %s varchar(500) NOT NULL;", signTableName, "FSignText");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!this.existsFieldInTableSchema(tableSchema, "FuserId")) {
                sql = String.format("ALTER TABLE %s ADD %s varchar(20) NOT NULL;", signTableName, "FuserId");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
    }

    /**
     * Keeps the "<table>_L" multilingual table in step. It creates the table with FPKID as primary
     * key, or adds any missing key and locale columns, then adds each multilingual field's columns
     * when missing.
     */
    private void genAlertMulLangTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<MuliLangTextField> multiLangFields, final List<SqlObject> sqlList, final boolean useSharding) {
        final StringBuilder sb = new StringBuilder();
        final String mulLangTablePKField = "FPKID";
        String sql = "";
        String defaultValue = "";
        String pkFieldName = null;
        String pkFieldType = null;
        String mulLangPkFieldType = null;
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        for (final Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity)billEntity).getPkFieldName();
                // FPKID is always NVARCHAR(36), whatever the bill's pkType.
                mulLangPkFieldType = this.getPkFieldType(Types.NVARCHAR);
                pkFieldType = this.getPkFieldType((((BillEntity)billEntity).getPkType() == 0) ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }
        final String mulLangTableName = entity.getTableName() + "_L";
        final DbMetadataTable tableSchema = this.dbImpl.getTableSchema(entityMetadata.getDBRouteKey(), mulLangTableName, false);
        // The default clause follows the key type: "NVARCHAR(36)" gives " DEFAULT(' ');", "BIGINT"
        // gives " DEFAULT(0);", and anything else gives none. The clause carries the statement's
        // closing semicolon.
        if (StringUtils.equals("NVARCHAR(36)", pkFieldType)) {
            defaultValue = " DEFAULT(' ');";
        }
        else if (StringUtils.equals("BIGINT", pkFieldType)) {
            defaultValue = " DEFAULT(0);";
        }
        if (null == tableSchema) {
            if (useSharding) {
                // Registered under the lower-cased name, for example "t_demo_l" for "t_demo_L".
                ShardingUtil.ensureAdd2CurrentRuntimeShardingConfig(entityMetadata, entity, mulLangTableName.toLowerCase(), null);
            }
            sb.append(String.format("CREATE TABLE %s (", mulLangTableName));
            sb.append(mulLangTablePKField).append(" ").append(mulLangPkFieldType).append(" NOT NULL,");
            sb.append("CONSTRAINT ");
            final String pkName = "pk_" + ((mulLangTableName.length() > 2) ? mulLangTableName.substring(2) : mulLangTableName);
            sb.append(pkName);
            sb.append(String.format(" PRIMARY KEY(%s));", mulLangTablePKField));
            sql = this.getShardingTableSql(mulLangTableName, pkFieldName, sb.toString());
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            // A main entity's rows link back through the bill key, an entry's through its row key.
            if (entity instanceof MainEntity) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL" + defaultValue, mulLangTableName, pkFieldName);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity)entity).getEntryPkFieldName())) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL" + defaultValue, mulLangTableName, ((EntryEntity)entity).getEntryPkFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            sql = String.format("ALTER TABLE %s ADD %s varchar(10) NOT NULL DEFAULT('');", mulLangTableName, "FLocaleID");
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            // Entries index on their row key and bills on their own key. Any other main entity is
            // cast to BillEntity here.
            final String entryPkId = ((entity instanceof EntryEntity) ? ((EntryEntity)entity).getEntryPkFieldName() : ((BillEntity)entity).getPkFieldName());
            // Example: "t_demo_L" gives index "idx_demo_L_0" on (key, FLocaleId).
            sql = String.format("CREATE INDEX %s ON %s(" + entryPkId + ",FLocaleId);", "idx_" + mulLangTableName.substring(2) + "_0", mulLangTableName);
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        }
        else {
            // Existing table: only the key and locale columns that are missing are added.
            if (!this.existsFieldInTableSchema(tableSchema, mulLangTablePKField)) {
                sql = String.format("ALTER TABLE %s ADD %s " + mulLangPkFieldType + " NOT NULL DEFAULT(' ');", mulLangTableName, mulLangTablePKField);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (entity instanceof MainEntity && !this.existsFieldInTableSchema(tableSchema, pkFieldName)) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL" + defaultValue, mulLangTableName, pkFieldName);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!(entity instanceof MainEntity) && !this.existsFieldInTableSchema(tableSchema, ((EntryEntity)entity).getEntryPkFieldName())) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL" + defaultValue, mulLangTableName, ((EntryEntity)entity).getEntryPkFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!this.existsFieldInTableSchema(tableSchema, "FLocaleID")) {
                sql = String.format("ALTER TABLE %s ADD %s varchar(10) NOT NULL DEFAULT('');", mulLangTableName, "FLocaleID");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
        // Runs for both branches. When the table was just created, tableSchema is null, so
        // existsFieldInTableSchema is false and every column is added.
        for (final MuliLangTextField field : multiLangFields) {
            if (StringUtils.isNotEmpty(field.getFieldName()) && !this.existsFieldInTableSchema(tableSchema, field.getFieldName())) {
                sql = String.format("ALTER TABLE %s ADD %s;", mulLangTableName, IDBField.genFieldDesc(field));
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // Encrypted fields also get an NCLOB column under their encrypt field name.
            if (field.isEncrypt() && StringUtils.isNotEmpty(field.getEncryptFieldName()) && !this.existsFieldInTableSchema(tableSchema, field.getEncryptFieldName())) {
                sql = String.format("ALTER TABLE %s ADD %s NCLOB NULL;", mulLangTableName, field.getEncryptFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // Privacy fields also get an NCLOB shadow column named after the field plus "_pr", for
            // example "fname_pr".
            if (field.isPrivacyField() && StringUtils.isNotEmpty(field.getFieldName()) && !this.existsFieldInTableSchema(tableSchema, field.getFieldName() + "_pr")) {
                sql = String.format("ALTER TABLE %s ADD %s NCLOB NULL;", mulLangTableName, field.getFieldName() + "_pr");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
    }

    /**
     * Creates one link table per multi-select basedata field, joining owner rows to basedata ids.
     * Tables that already exist are left as they are.
     */
    private void genAlertMulBsdTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<MulBasedataField> mulBasedataFields, final List<SqlObject> sqlList) {
        final String mulBsdTablePKField = "FPKID";
        final String bsdFKField = "FBasedataId";
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        final Entity<?, ?> rootEntity = entityMetadata.getRootEntity();
        // Works only when the metadata root is a BillEntity; otherwise nothing is generated.
        if (rootEntity != null && rootEntity instanceof BillEntity) {
            final String pkFieldName = ((BillEntity)rootEntity).getPkFieldName();
            final String pkFieldType = this.getPkFieldType((((BillEntity)rootEntity).getPkType() == 0) ? Types.NVARCHAR : Types.BIGINT);
            String fkFieldName = pkFieldName;
            // Entry owners link through their row key. A blank link column aborts generation for
            // every field in the list.
            if (entity instanceof EntryEntity) {
                fkFieldName = ((EntryEntity)entity).getEntryPkFieldName();
            }
            if (StringUtils.isBlank(fkFieldName)) {
                return;
            }
            String sql = "";
            for (final MulBasedataField mulBsdfield : mulBasedataFields) {
                final String mulBsdTableName = mulBsdfield.getTableName();
                final DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), mulBsdTableName, false);
                final StringBuilder sb = new StringBuilder();
                // Skips a field whose table already exists or whose table name is blank.
                if (null != tableSchema || !StringUtils.isNotBlank(mulBsdTableName)) {
                    continue;
                }
                sb.append("CREATE TABLE ").append(mulBsdTableName).append("(");
                // FPKID is BIGINT, the owner column is typed like the bill key, and FBasedataId
                // takes the field's own DB type through getPkFieldType.
                sb.append(mulBsdTablePKField).append(" ").append(this.getPkFieldType(Types.BIGINT)).append(" NOT NULL,");
                sb.append(fkFieldName).append(" ").append(pkFieldType).append(" NOT NULL,");
                sb.append(bsdFKField).append(" ").append(this.getPkFieldType(mulBsdfield.getFieldDBType())).append(" NOT NULL,");
                sb.append("CONSTRAINT ");
                final String pkName = "pk_" + ((mulBsdTableName.length() > 2) ? mulBsdTableName.substring(2) : mulBsdTableName);
                sb.append(pkName);
                sb.append(String.format(" PRIMARY KEY(%s));", mulBsdTablePKField));
                sql = this.getShardingTableSql(mulBsdTableName, pkFieldName, sb.toString());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                // Example: "t_demo_mb" with owner column "fid" gives "create index idx_demo_mb_fk
                // on t_demo_mb(fid ASC)".
                final String sqlFKIndex = String.format("create index idx_%s_fk on %s(%s ASC)", (mulBsdTableName.length() > 2) ? mulBsdTableName.substring(2) : mulBsdTableName, mulBsdTableName, fkFieldName);
                sqlList.add(new SqlObject(sqlFKIndex, new SqlParameter[0]));
            }
        }
    }

    /**
     * Creates one table per attachment field whose table is missing. Each has a BIGINT FPKID
     * primary key, an owner key column and FBasedataId, the last two added by ALTER after the
     * CREATE.
     */
    private void genAlertAttachmentTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<IAttachmentField> attachmentFields, final List<SqlObject> sqlList) {
        StringBuilder sb = new StringBuilder();
        final String attachmentTablePKField = "FPKID";
        final String attFKField = "FBasedataId";
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        String pkFieldName = null;
        String pkFieldType = null;
        String defaultValue = "";
        for (final Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity)billEntity).getPkFieldName();
                pkFieldType = this.getPkFieldType((((BillEntity)billEntity).getPkType() == 0) ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }
        // Same default clause as for the multilingual table: " DEFAULT(' ');" for NVARCHAR(36), "
        // DEFAULT(0);" for BIGINT.
        if (StringUtils.equals("NVARCHAR(36)", pkFieldType)) {
            defaultValue = " DEFAULT(' ');";
        }
        else if (StringUtils.equals("BIGINT", pkFieldType)) {
            defaultValue = " DEFAULT(0);";
        }
        String sql = "";
        for (final IAttachmentField attfield : attachmentFields) {
            sb = new StringBuilder();
            final String attTableName = attfield.getTableName();
            final DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), attTableName, false);
            // Existing attachment tables are not altered, and blank table names are skipped.
            if (null != tableSchema) {
                continue;
            }
            if (!StringUtils.isNotBlank(attTableName)) {
                continue;
            }
            sb.append(String.format("CREATE TABLE %s (", attTableName));
            sb.append(attachmentTablePKField).append(" BIGINT NOT NULL,");
            sb.append("CONSTRAINT ");
            final String pkName = "pk_" + ((attTableName.length() > 2) ? attTableName.substring(2) : attTableName);
            sb.append(pkName);
            sb.append(String.format(" PRIMARY KEY(%s));", attachmentTablePKField));
            sql = this.getShardingTableSql(attTableName, pkFieldName, sb.toString());
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            // Main entities link through the bill key, entries through a non-empty row key.
            if (entity instanceof MainEntity) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL" + defaultValue, attTableName, pkFieldName);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity)entity).getEntryPkFieldName())) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL" + defaultValue, attTableName, ((EntryEntity)entity).getEntryPkFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // FBasedataId is typed like the bill key, not taken from the attachment field.
            sql = String.format("ALTER TABLE %s ADD %s %s NOT NULL" + defaultValue, attTableName, attFKField, pkFieldType);
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        }
    }

    /**
     * False for a null schema or an empty name, so every column counts as missing for a table that
     * does not exist yet. Otherwise it looks the name up through the column collection's
     * TryGetValue.
     */
    private static boolean existsFieldInTableSchema(final DbMetadataTable tableSchema, final String fieldName) {
        boolean exists = false;
        if (tableSchema != null && !StringUtils.isEmpty(fieldName)) {
            DbMetadataColumn value = null;
            exists = tableSchema.getColumns().TryGetValue(fieldName, new RefObject<DbMetadataColumn>(value));
        }
        return exists;
    }

    /**
     * Delegates to IDBField.genFieldDesc; the result is spliced into ALTER and CREATE text.
     */
    private static String GenFieldDesc(final Field<?> field) {
        return IDBField.genFieldDesc(field);
    }

    /**
     * Reads the referenced base entity's metadata and returns Types.VARCHAR when the first bill or
     * query entity has pkType 0, otherwise Types.BIGINT. It returns 0 when neither kind of entity
     * is present.
     */
    public static int getBasedataPkType(final IBasedataField field) {
        final EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readMeta(field.getBaseEntityId(), MetaCategory.Entity);
        int pkType = 0;
        for (final Entity<?, ?> entity : entityMetadata.getEntitys()) {
            if (entity instanceof BillEntity || entity instanceof QueryEntity) {
                pkType = ((((MainEntity)entity).getPkType() == 0) ? Types.VARCHAR : Types.BIGINT);
                break;
            }
        }
        return pkType;
    }

    /**
     * Maps a java.sql.Types code to column DDL: NVARCHAR gives "NVARCHAR(36)", BIGINT gives
     * "BIGINT", VARCHAR gives "VARCHAR(36)" and INTEGER gives "INTEGER". Any other code falls back
     * to "NVARCHAR(36)".
     */
    private String getPkFieldType(final int pkInt) {
        String pkFieldType = null;
        switch (pkInt) {
            case Types.NVARCHAR: {
                pkFieldType = "NVARCHAR(36)";
                break;
            }
            case Types.BIGINT: {
                pkFieldType = "BIGINT";
                break;
            }
            case Types.VARCHAR: {
                pkFieldType = "VARCHAR(36)";
                break;
            }
            case Types.INTEGER: {
                pkFieldType = "INTEGER";
                break;
            }
            default: {
                pkFieldType = "NVARCHAR(36)";
                break;
            }
        }
        return pkFieldType;
    }

    /**
     * Replaces the database access used by createTable and by the multilingual schema lookup. The
     * static getTableSchema calls elsewhere are not affected.
     */
    protected void setAlterTableUtilDB(final IAlterTableUtilDB alterTableUtilDB) {
        this.dbImpl = alterTableUtilDB;
    }
}

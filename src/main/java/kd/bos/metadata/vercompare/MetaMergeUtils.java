/*
 * Runs single-row lookups against the metadata database route: a form's model type by its number,
 * and the master id of a form or app by its id. Each query reads only the first row and returns
 * null when there is none.
 */
package kd.bos.metadata.vercompare;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * @Description 元数据比较解析的工具库
 */
public class MetaMergeUtils {

    public static String getModelTypeByNumber(String number) {
        String sql = "select fmodeltype from t_meta_formdesign where fnumber = ?";
        SqlParameter[] parameters = new SqlParameter[1];
        parameters[0] = new SqlParameter(":fnumber", Types.VARCHAR, number);
        ResultSetHandler<String> action = rs -> {
            if (rs.next()) {
                return rs.getString("fmodeltype");
            }
            return null;
        };
        return DB.query(DBRoute.meta, sql, parameters, action);
    }

    /**
     * operateType picks the table: "page" for form designs and "app" for business apps. Any other
     * value returns null without querying.
     */
    public static String getMasterId(String id, String operateType) {

        String tableName = "";
        if (StringUtils.equals("page", operateType)) {
            tableName = "t_meta_formdesign";
        } else if (StringUtils.equals("app", operateType)) {
            tableName = "t_meta_bizapp";
        }

        if (StringUtils.isBlank(tableName)) {
            return null;
        }
        // At this point tableName is one of the two literals above; the id itself is bound as a
        // parameter.
        String sql = String.format("select ftype,fmasterid from %s where fid = ?", tableName);
        SqlParameter[] parameters = new SqlParameter[1];
        parameters[0] = new SqlParameter(":ftype", Types.VARCHAR, id);
        ResultSetHandler<String> action = rs -> {
            if (rs.next()) {
                String type = rs.getString("ftype");
                // A row of type "2" yields its fmasterid; any other type returns the given id as
                // its own master. For example, type "1" for id f1 gives f1.
                if ("2".equals(type)) {
                    return rs.getString("fmasterid");
                }
                return id;
            }
            return null;
        };
        return DB.query(DBRoute.meta, sql, parameters, action);
    }
}

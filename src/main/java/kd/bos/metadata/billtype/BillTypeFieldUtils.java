package kd.bos.metadata.billtype;

import java.util.Map;

import kd.bos.entity.BillTypeControlInfo;
import kd.bos.metadata.FieldApInfoUtils;

/**
 * The control settings of a bill's fields as its runtime metadata has them (with extensions applied).
 */
public class BillTypeFieldUtils {

    /**
     * Reads the form and, where needed, the entity as runtime metadata. The entity number also
     * serves as the form number.
     */
    public static Map<String, BillTypeControlInfo> getRuntimeFullControlInfos(String entityNumber) {
        return FieldApInfoUtils.getFullControlInfos(entityNumber, entityNumber, true);
    }

    public static Map<String, BillTypeControlInfo> getRuntimeFullControlInfos(String layoutNumber, String entityNumber) {
        return FieldApInfoUtils.getFullControlInfos(layoutNumber, entityNumber, true);
    }
}

// Small stand-in for the platform's kd.bos.entity.flex.FlexEntityMetaUtils, written from this module's calls.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Flex types and flex properties, read from t_bas_flextype and t_bas_flexproperty (names per
 * language in t_bas_flexproperty_l), and the runtime properties of flex properties.
 */
public class FlexEntityMetaUtils {

	private static final String ASSISTANT_ENTITY = "bos_assistantdata_detail";

	/**
	 * The flex type with this id, or null.
	 */
	public static FlexType getFlexType(int id) {
		return DB.query(DBRoute.basedata, "SELECT FNUMBER, FNAME, FFORMNUMBER, FFLEXDATATABLE FROM T_BAS_FLEXTYPE WHERE FID = ?",
				new Object[] { id }, rs -> {
					if (!rs.next()) {
						return null;
					}
					FlexType type = new FlexType();
					type.setId(id);
					type.setNumber(rs.getString(1));
					type.setName(rs.getString(2));
					type.setFormNumber(rs.getString(3));
					type.setFlexDataTable(rs.getString(4));
					return type;
				});
	}

	/**
	 * The flex properties with these ids, in id order; ids not stored are skipped.
	 */
	public static List<FlexProperty> getFlexProperty(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<>();
		}
		String sql = "SELECT P.FID, P.FNUMBER, P.FGLNAME, P.FFLEXFIELD, P.FORGFUNC, P.FORGFUNCNUMBER, P.FINDEX, P.FVALUESOURCE,"
				+ " P.FVALUETYPE, P.FDISPLAYSTYLE, P.FASSISTANTTYPE, P.FDATATYPE, P.FPRECISION, P.FSCALE, P.FMIN, P.FMAX,"
				+ " P.FDATAMAXLEN, P.FBASEDATAVALUECONDITION, L.FLOCALEID, L.FNAME FROM T_BAS_FLEXPROPERTY P"
				+ " LEFT JOIN T_BAS_FLEXPROPERTY_L L ON L.FID = P.FID WHERE P.FID IN ("
				+ String.join(",", Collections.nCopies(ids.size(), "?")) + ") ORDER BY P.FID";
		Map<Long, FlexProperty> props = DB.query(DBRoute.basedata, sql, ids.toArray(), rs -> {
			Map<Long, FlexProperty> map = new LinkedHashMap<>();
			while (rs.next()) {
				FlexProperty p = map.get(rs.getLong(1));
				if (p == null) {
					p = new FlexProperty();
					p.setId(rs.getLong(1));
					p.setNumber(rs.getString(2));
					p.setGLName(rs.getString(3));
					p.setFlexField(rs.getString(4));
					p.setOrgFunc(rs.getLong(5));
					p.setOrgFuncNumber(rs.getString(6));
					p.setIndex(rs.getInt(7));
					p.setValueSource(rs.getString(8));
					p.setValueType(rs.getString(9));
					p.setDisplayStyle(FlexProperty.DisplayStyle.values()[rs.getInt(10)]);
					p.setAssistantType(rs.getString(11));
					p.setDataType(rs.getString(12));
					p.setPrecision(rs.getInt(13));
					p.setScale(rs.getInt(14));
					p.setMin(rs.getString(15));
					p.setMax(rs.getString(16));
					p.setDatamaxlen(rs.getInt(17));
					p.setBasedataValueCondition(rs.getString(18));
					map.put(p.getId(), p);
				}
				if (rs.getString(19) != null) {
					if (p.getName() == null) {
						p.setName(new LocaleString());
					}
					p.getName().setItem(rs.getString(19), rs.getString(20));
				}
			}
			return map;
		});
		return new ArrayList<>(props.values());
	}

	/**
	 * The runtime property of a flex property on the flex entity: named "$$<flexFieldKey>__<flexField>",
	 * stored in the column flexField; basedata (an org property when limited to an organization
	 * function), assistant data, a decimal or a text.
	 */
	public static DynamicProperty createProperty(String flexFieldKey, FlexProperty fp) {
		DynamicProperty prop;
		if ("1".equals(fp.getValueType()) || "2".equals(fp.getValueType())) {
			BasedataProp bp;
			if ("2".equals(fp.getValueType())) {
				bp = new AssistantProp();
				((AssistantProp) bp).setAsstTypeId(fp.getAssistantType());
			} else if (fp.getOrgFunc() != 0) {
				bp = new OrgProp();
				((OrgProp) bp).setOrgFunc(fp.getOrgFuncNumber());
			} else {
				bp = new BasedataProp();
			}
			MainEntityType baseType = EntityMetadataCache.getDataEntityType("2".equals(fp.getValueType()) ? ASSISTANT_ENTITY : fp.getValueSource());
			List<String> refProps = new ArrayList<>();
			if (baseType instanceof BasedataEntityType) {
				refProps.add(((BasedataEntityType) baseType).getNumberProperty());
				refProps.add(((BasedataEntityType) baseType).getNameProperty());
				bp.setNumberProp(((BasedataEntityType) baseType).getNumberProperty());
			}
			bp.setBaseEntityId(baseType.getName());
			bp.setComplexType(baseType.getSubEntityType(refProps));
			bp.setDisplayProp(fp.getDisplayStyle().getDisplayProperty());
			prop = bp;
		} else if ("3".equals(fp.getValueType())) {
			Object dataType = fp.getDataTypeObject();
			if (dataType instanceof FlexProperty.FlexDecimal) {
				DecimalProp dp = new DecimalProp();
				dp.setPrecision(((FlexProperty.FlexDecimal) dataType).getPrecision());
				dp.setScale(((FlexProperty.FlexDecimal) dataType).getScale());
				prop = dp;
			} else {
				TextProp tp = new TextProp();
				tp.setMaxLength(fp.getDatamaxlen());
				prop = tp;
			}
		} else {
			throw new KDException(BosErrorCode.typeMismatch, "Unsupported flex value type " + fp.getValueType());
		}
		prop.setName(String.format("$$%s__%s", flexFieldKey, fp.getFlexField()));
		prop.setAlias(fp.getFlexField());
		prop.setDisplayName(fp.getName() != null ? fp.getName() : new LocaleString(fp.getGLName()));
		return prop;
	}

	/**
	 * Whether flex metadata building is logged in detail (system property flex.outlog).
	 */
	public static boolean isOutLog() {
		return Boolean.getBoolean("flex.outlog");
	}
}

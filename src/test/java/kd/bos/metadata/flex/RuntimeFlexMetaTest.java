/*
 * Checks that RuntimeFlexMeta builds a flex form from stored rows. The test inserts a flex type
 * 913 (number rfm_aux, form number rfm_flexdata, data table t_rfm_flexdata) and two flex
 * properties: f01 as text of length 50, and f02 as decimal with precision 10 and scale 2. It also
 * stores the entity metadata of rfm_flexdata in T_META_ENTITY. It then builds from
 * CreateFlexMetaArgs and checks the controls, the form config, the client meta and the entity
 * type.
 */
package kd.bos.metadata.flex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormConfig;
import kd.bos.form.ShowType;

class RuntimeFlexMetaTest {

	@Test
	void buildsFlexFormFromStoredFlexType() {
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_flextype (fid, fnumber, fname, fformnumber, fflexdatatable) VALUES (?,?,?,?,?)",
				new Object[] { 913, "rfm_aux", "Aux", "rfm_flexdata", "t_rfm_flexdata" });
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_flexproperty (fid, fflexfield, fvaluetype, fdatatype, fdatamaxlen) VALUES (?,?,?,?,?)",
				new Object[] { 9131L, "f01", "3", "text", 50 });
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_flexproperty (fid, fflexfield, fvaluetype, fdatatype, fprecision, fscale) VALUES (?,?,?,?,?,?)",
				new Object[] { 9132L, "f02", "3", "decimal", 10, 2 });
		// The entity that is stored under the flex type's form number, serialized to JSON in
		// FDATA.
		BasedataEntityType flexData = new BasedataEntityType("rfm_flexdata");
		DB.execute(DBRoute.meta, "INSERT INTO T_META_ENTITY (FPKID, FID, FNUMBER, FKEY, FTYPE, FDATA) VALUES (?,?,?,?,?,?)",
				new Object[] { "rfm1", "rfm1", "rfm_flexdata", "rfm_flexdata", RuntimeMetaType.Entity.getValue(), EntityItemTypes.toJsonString(flexData) });
		CreateFlexMetaArgs args = new CreateFlexMetaArgs();
		args.setFlexFieldKey("aux");
		args.setFlexTypeId(913);
		// f02 is listed before f01, and the controls come back in that same order.
		args.setPropertyIds(List.of(9132L, 9131L));
		RuntimeFlexMeta meta = new RuntimeFlexMeta(args);

		List<String> controls = meta.getControls();
		assertEquals(2, controls.size());
		// A control key is "$$", then the flex field key, then "__", then the fflexfield value:
		// aux and f02 give $$aux__f02.
		assertTrue(controls.get(0).contains("\"_Type_\":\"DecimalFlexEdit\",\"key\":\"$$aux__f02\""), controls.get(0));
		assertTrue(controls.get(1).contains("\"_Type_\":\"TextFlexEdit\",\"key\":\"$$aux__f01\""), controls.get(1));
		FormConfig config = meta.getFormConfig();
		assertEquals("rfm_aux", config.getEntityTypeId());
		assertEquals(ShowType.Floating, config.getShowType());
		assertEquals("kd.bos.form.plugin.FlexFormPlugin", config.getPlugins().get(0).getClassName());
		Map<String, Object> client = meta.getClientFormMeta();
		// The client key joins the form number and the flex field key with "__".
		assertEquals("rfm_flexdata__aux", client.get("key"));
		assertEquals("320px", client.get("w").toString());

		FlexEntityType dt = meta.getDataEntityType();
		// The entity alias comes from fflexdatatable, and each flex property's alias comes from
		// its fflexfield column.
		assertEquals("t_rfm_flexdata", dt.getAlias());
		// The primary key is a LongProp stored as BIGINT.
		assertEquals(Types.BIGINT, ((LongProp) dt.getPrimaryKey()).getDbType());
		assertEquals(2, dt.getFlexProperties().size());
		assertTrue(dt.getProperties().get("$$aux__f01") instanceof TextProp);
		assertTrue(dt.getProperties().get("$$aux__f02") instanceof DecimalProp);
		assertEquals("f02", dt.getProperties().get("$$aux__f02").getAlias());
	}
}

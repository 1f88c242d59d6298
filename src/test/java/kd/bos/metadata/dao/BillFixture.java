/*
 * Builds one bill's form and entity metadata in code and deploys them through MetaDeploy, so the
 * tests can then read the design rows back and save them. deploy builds the form, and it calls
 * entity twice with different root names to get the default-locale entity and the en_US entity. It
 * serializes all three as design rows into one DeployMetadata package. read and count query the
 * stored result after a deploy.
 */
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Deploys a bill numbered like its id, with tables t_&lt;id&gt; and t_&lt;id&gt;_e: a form of a FormAp, a
 * FieldAp and an EntryAp; an entity of a BillEntity named "单据" (en_US "Bill"), a TextField "text"
 * (column FTEXT) and an EntryEntity "entry" with a DecimalField "qty" (column FQTY).
 */
final class BillFixture {

	/**
	 * Sets id, key, name and parent on the given element and returns that same element, so items
	 * can be built inline inside an add call; root items pass a null parentId.
	 */
	private static <T extends AbstractElement> T el(T el, String id, String key, String name, String parentId) {
		el.setId(id);
		el.setKey(key);
		el.setName(new LocaleString(name));
		el.setParentId(parentId);
		return el;
	}

	private static EntityMetadata entity(String id, String billName, String textName, EntityItem<?>[] extra) {
		EntityMetadata e = new EntityMetadata();
		// The casts by index below depend on this add order: 0 is the BillEntity, 1 the TextField,
		// 2 the EntryEntity and 3 the DecimalField.
		e.getItems().add(el(new BillEntity(), id, id, billName, null));
		((BillEntity) e.getItems().get(0)).setTableName("t_" + id);
		e.getItems().add(el(new TextField(), id + "T", "text", textName, id));
		((TextField) e.getItems().get(1)).setFieldName("FTEXT");
		e.getItems().add(el(new EntryEntity(), id + "E", "entry", "Entry", id));
		((EntryEntity) e.getItems().get(2)).setTableName("t_" + id + "_e");
		// qty's parent is the entry's id (id + "E"), so the field belongs to the entry table, not
		// the head.
		e.getItems().add(el(new DecimalField(), id + "Q", "qty", "Qty", id + "E"));
		((DecimalField) e.getItems().get(3)).setFieldName("FQTY");
		// Extra items go after the four fixed ones, so the indices above stay valid; List.of
		// throws a NullPointerException if any extra item is null.
		e.getItems().addAll(List.of(extra));
		e.setId(id);
		e.setModelType("BillFormModel");
		return e;
	}

	static void deploy(String id, String textName, EntityItem<?>... extra) {
		FormMetadata f = new FormMetadata();
		f.getItems().add(el(new BillFormAp(), id, id, "单据", null));
		f.getItems().add(el(new FieldAp(), id + "FA", "text", textName, id));
		((FieldAp) f.getItems().get(1)).setFieldId(id + "T");
		f.getItems().add(el(new EntryAp(), id + "EA", "entry", "Entry", id));
		f.setId(id);
		f.setEntityId(id);
		f.setModelType("BillFormModel");
		MetadataSerializer ser = new MetadataSerializer("BillFormModel");
		// The two entities differ only in the root's name: e holds the default-locale text and en
		// holds the en_US text.
		EntityMetadata e = entity(id, "单据", textName, extra), en = entity(id, "Bill", textName, extra);
		DeployMetadata pack = new DeployMetadata();
		pack.setId(id);
		pack.setMasterId(id);
		pack.getDesignMetas().add(f.convertToDesignMeta(ser.serializeToString(f, null)));
		pack.getDesignMetas().add(e.convertToDesignMeta(ser.serializeToString(e, null)));
		// The third row is the en_US locale row of the entity, made by convertToDesignMetaL rather
		// than a plain design row.
		pack.getDesignMetas().add(en.convertToDesignMetaL("en_US", ser.serializeToString(en, null)));
		// The package is serialized to XML with the DeployMetadata binder, and MetaDeploy takes
		// that string.
		new MetaDeploy(new DeployParameter()).deployMetadata(new DcxmlSerializer(DeployMetadata.getDCBinder()).serializeToString(pack, null));
	}

	/** The bill's form and entity as read from the design rows. */
	static AbstractMetadata[] read(String id) {
		// Index 0 is the form and index 1 is the entity.
		return new AbstractMetadata[] { MetadataDao.readMeta(id, MetaCategory.Form), MetadataDao.readMeta(id, MetaCategory.Entity) };
	}

	static int count(String sql, Object... params) {
		// Returns the first column of the first row, or 0 when the query returns no row.
		return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getInt(1) : 0);
	}
}

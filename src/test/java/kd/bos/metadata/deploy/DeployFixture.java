/*
 * Builds forms, bills and basedata in code, turns each into a design row or a locale row, wraps
 * the rows in an indented DeployMetadata XML package and deploys it through MetaDeploy for an app
 * group. The usual order is bill or base, then form, then row, then pack, then
 * deployer(...).deployMetadata, and deploy chains all of these steps. count and query read the
 * metadata database back as plain strings.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Deploy packages as the platform writes them. A bill "&lt;id&gt;" (table t_&lt;id&gt;): a form of a
 * FormAp, a FieldAp (&lt;id&gt;FA) and an EntryAp (&lt;id&gt;EA); an entity of a BillEntity, a TextField
 * text (&lt;id&gt;T, column ftext) and an EntryEntity entry (&lt;id&gt;E) with a DecimalField qty (&lt;id&gt;Q).
 */
public final class DeployFixture {

	/**
	 * Sets id, key, name and parent on the element and returns it, so it can be used inline.
	 */
	public static <T extends AbstractElement> T el(T el, String id, String key, String name, String parentId) {
		el.setId(id);
		el.setKey(key);
		el.setName(new LocaleString(name));
		el.setParentId(parentId);
		return el;
	}

	public static <T extends Field<?>> T field(T field, String id, String key, String parentId) {
		// The name is the key, and the column is "f" followed by the key; for example, key qty
		// gives column fqty.
		el(field, id, key, key, parentId).setFieldName("f" + key);
		return field;
	}

	public static FormMetadata form(String id, String model, String textName) {
		FormMetadata f = new FormMetadata();
		// The root is a plain FormAp named "Bill"; its FieldAp points to the entity's TextField
		// through id + "T".
		f.getItems().add(el(new FormAp(), id, id, "Bill", null));
		f.getItems().add(el(new FieldAp(), id + "FA", "text", textName, id));
		((FieldAp) f.getItems().get(1)).setFieldId(id + "T");
		f.getItems().add(el(new EntryAp(), id + "EA", "entry", "Entry", id));
		f.setId(id);
		f.setEntityId(id);
		f.setModelType(model);
		return f;
	}

	public static EntityMetadata bill(String id, String textName, EntityItem<?>... extra) {
		TextField text = el(new TextField(), id + "T", "text", textName, id);
		text.setFieldName("ftext");
		EntryEntity entry = el(new EntryEntity(), id + "E", "entry", "Entry", id);
		entry.setTableName("t_" + id + "_e");
		// Item order is text, entry, then qty under the entry, followed by any extras; entity puts
		// the root before all of these.
		List<EntityItem<?>> items = new ArrayList<>(List.of(text, entry, field(new DecimalField(), id + "Q", "qty", id + "E")));
		items.addAll(List.of(extra));
		return entity(new BillEntity(), id, "BillFormModel", items);
	}

	/** A basedata of a number and a name field, with long ids. */
	public static EntityMetadata base(String id, String number) {
		BaseEntity root = new BaseEntity();
		root.setPkType(1);
		// The number and name field ids refer to the two fields built below with the same suffixes
		// N and M.
		root.setNumberFieldId(id + "N");
		root.setNameFieldId(id + "M");
		EntityMetadata e = entity(root, id, "BaseFormModel",
				List.of(field(new TextField(), id + "N", "number", id), field(new MuliLangTextField(), id + "M", "name", id)));
		// The key, which is the number, is set apart from the id; deploy copies it onto the form.
		e.setKey(number);
		return e;
	}

	private static EntityMetadata entity(MainEntity root, String id, String model, List<EntityItem<?>> items) {
		EntityMetadata e = new EntityMetadata();
		// Every root gets the name "Bill" and the table t_ + id, and it is added before all other
		// items.
		el(root, id, id, "Bill", null).setTableName("t_" + id);
		e.getItems().add(root);
		e.getItems().addAll(items);
		e.setId(id);
		e.setModelType(model);
		return e;
	}

	/** The design row of the metadata, or with a locale its locale row (texts of that locale). */
	public static AbstractDesignMeta row(AbstractMetadata meta, String localeId) {
		MetadataSerializer ser = new MetadataSerializer(meta.getModelType());
		// Without a locale, the plain design row is built.
		if (localeId == null) {
			return meta.convertToDesignMeta(ser.serializeToString(meta, null));
		}
		// The binder's locale is set before serializing, so the XML holds that locale's texts for
		// convertToDesignMetaL.
		ser.getBinder().setLCId(localeId);
		return meta.convertToDesignMetaL(localeId, ser.serializeToString(meta, null));
	}

	public static String pack(DeployMetadata pack, String id, AbstractDesignMeta... rows) {
		pack.setId(id);
		// Keeps a master id the caller has already set (for example, the parent of an extension);
		// otherwise the master id is the package id.
		pack.setMasterId(pack.getMasterId() == null ? id : pack.getMasterId());
		for (AbstractDesignMeta row : rows) {
			pack.getDesignMetas().add(row);
		}
		DcxmlSerializer serializer = new DcxmlSerializer(new DeployMetadataBinder());
		serializer.setIndent(true);
		serializer.setNewlines(true);
		return serializer.serializeToString(pack, null);
	}

	public static String pack(String id, AbstractDesignMeta... rows) {
		return pack(new DeployMetadata(), id, rows);
	}

	public static MetaDeploy deployer(String appGroup) {
		DeployParameter param = new DeployParameter();
		// A null appGroup is passed through unchanged; the tests use null for the base tables.
		param.setAppGroup(appGroup);
		return new MetaDeploy(param);
	}

	/** Deploys the form and entity of the bill (or basedata) into the app group's tables. */
	public static String deploy(String appGroup, EntityMetadata e) {
		// The form's text caption is always "Text", and the form takes the entity's key so that
		// both share the same number.
		FormMetadata f = form(e.getId(), e.getModelType(), "Text");
		f.setKey(e.getKey());
		return deployer(appGroup).deployMetadata(pack(e.getId(), row(f, null), row(e, null)));
	}

	public static int count(String table, String id) {
		// The table name is joined into the SQL and only the id is bound; the single count value
		// is parsed from the string query returns.
		return Integer.parseInt(query("select count(*) from " + table + " where FID = ?", id));
	}

	/** The rows of a query: columns joined by " ", rows by "; ". */
	public static String query(String sql, Object... params) {
		// Two rows of two columns give "a b; c d", no rows give "", and a null column shows as
		// "null".
		return DB.query(DBRoute.meta, sql, params, rs -> {
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				List<String> cols = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					cols.add(rs.getString(i));
				}
				rows.add(String.join(" ", cols));
			}
			return String.join("; ", rows);
		});
	}
}

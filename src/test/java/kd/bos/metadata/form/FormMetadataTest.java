/*
 * Tests FormMetadata on the bill k7bill and on a form built in memory. deploy serializes a form
 * and an entity into one DeployMetadata package and deploys it. bound() then reads both back
 * through MetadataDao and binds them before each test checks item indexing, entity binding, the
 * runtime meta rows, the designer payload and the list layout. memForm adds items in reverse
 * order, with several entry kinds, rule kinds and an optional tab layout. The helpers el, field
 * and rule fill ids and keys, and map walks the parsed JSON.
 */
package kd.bos.metadata.form;

import static kd.bos.entity.RuntimeMetaType.Client;
import static kd.bos.entity.RuntimeMetaType.Config;
import static kd.bos.entity.RuntimeMetaType.DateTimeFields;
import static kd.bos.entity.RuntimeMetaType.DecimalFields;
import static kd.bos.entity.RuntimeMetaType.Form;
import static kd.bos.entity.RuntimeMetaType.Rule;
import static kd.bos.entity.RuntimeMetaType.TabLayout;
import static kd.bos.entity.RuntimeMetaType.Version;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployMetadataBinder;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.TreeSubEntryEntity;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.kflow.rule.KFlowRule;

@SuppressWarnings("unchecked")
class FormMetadataTest {

	/**
	 * Sets id, key, parent, and a name equal to the key in upper case, so k7bill gets the caption
	 * K7BILL. Only a ControlAp has an index to set.
	 */
	private static <T extends AbstractElement> T el(T el, String id, String key, String parentId, int index) {
		el.setId(id);
		el.setKey(key);
		el.setName(new LocaleString(key.toUpperCase()));
		el.setParentId(parentId);
		if (el instanceof ControlAp) {
			((ControlAp<?>) el).setIndex(index);
		}
		return el;
	}

	/**
	 * Casts to FieldAp, so ap must be a FieldAp or a subclass of it; otherwise the cast throws.
	 */
	private static <T extends ControlAp<?>> T field(T ap, String fieldId) {
		((FieldAp) ap).setFieldId(fieldId);
		return ap;
	}

	private static <T extends BizRule> T rule(T rule, String id) {
		rule.setId(id);
		return rule;
	}

	/**
	 * Each Integer step indexes a list and every other step keys a map. For example, map(client,
	 * "items", 1) returns client.items[1]. The last value is cast to a map.
	 */
	private static Map<String, Object> map(Object value, Object... path) {
		for (Object p : path) {
			value = p instanceof Integer ? ((List<Object>) value).get((Integer) p) : ((Map<String, Object>) value).get(p);
		}
		return (Map<String, Object>) value;
	}

	/**
	 * Deploys the bill k7bill: a BillFormAp (plug-ins b.P row 2, a.P row 1, a form rule locking the
	 * head field and qty) with a panel holding the head FieldAp and an EntryAp of a column and a column
	 * group of one column; its entity a BillEntity, a TextField and an EntryEntity with a TextField and
	 * a DecimalField.
	 */
	@BeforeAll
	static void deploy() {
		// The entity: a bill root, the head text field billno, and an entry E holding material and
		// qty.
		EntityMetadata e = new EntityMetadata();
		e.getItems().addAll(List.of(el(new BillEntity(), "k7bill", "k7bill", null, 0), el(new TextField(), "k7T", "billno", "k7bill", 0),
				el(new EntryEntity(), "k7E", "entry", "k7bill", 0), el(new TextField(), "k7M", "material", "k7E", 0),
				el(new DecimalField(), "k7D", "qty", "k7E", 0)));
		e.setId("k7bill");
		e.setModelType("BillFormModel");
		FormMetadata f = new FormMetadata();
		BillFormAp root = el(new BillFormAp(), "k7bill", "k7bill", null, 0);
		root.setWidth(new LocaleString("960px"));
		// Plug-ins are added with row 2 first; the runtime config is expected to list a.P before
		// b.P.
		for (int row : new int[] { 2, 1 }) {
			kd.bos.metadata.Plugin p = new kd.bos.metadata.Plugin();
			p.setClassName(row == 1 ? "a.P" : "b.P");
			p.setRowKey(row);
			root.getPlugins().add(p);
		}
		FormRule rule = new FormRule();
		rule.setId("R1");
		// The lock action names element ids (the head FieldAp k7FA and the DecimalField k7D); the
		// client JSON is expected to show them as the keys billno,qty.
		rule.getTrueActions().add(new HashMap<>(Map.of("type", "lock", "ids", "k7FA,k7D")));
		root.getRules().add(rule);
		f.getItems().addAll(List.of(root, el(new FlexPanelAp(), "k7P", "panel", "k7bill", 0), field(el(new FieldAp(), "k7FA", "billno", "k7P", 0), "k7T"),
				el(new EntryAp(), "k7EA", "entry", "k7bill", 1), field(el(new EntryFieldAp(), "k7C1", "material", "k7EA", 0), "k7M"),
				el(new EntryFieldGroupAp(), "k7G", "grp", "k7EA", 1), field(el(new EntryFieldAp(), "k7C2", "qty", "k7G", 0), "k7D")));
		((EntryAp) f.getItems().get(3)).setEntryId("k7E");
		f.setId("k7bill");
		f.setEntityId("k7bill");
		f.setModelType("BillFormModel");
		// Both metadata go through the BillFormModel serializer into design metas in one package.
		// That package is written as XML with DeployMetadataBinder before MetaDeploy deploys it.
		MetadataSerializer ser = new MetadataSerializer("BillFormModel");
		DeployMetadata pack = new DeployMetadata();
		pack.setId("k7bill");
		pack.setMasterId("k7bill");
		pack.getDesignMetas().add(f.convertToDesignMeta(ser.serializeToString(f, null)));
		pack.getDesignMetas().add(e.convertToDesignMeta(ser.serializeToString(e, null)));
		new MetaDeploy(new DeployParameter()).deployMetadata(new DcxmlSerializer(new DeployMetadataBinder()).serializeToString(pack, null));
	}

	/**
	 * Returns the data of the first row of the given type; get() throws if no such row exists.
	 */
	private static String data(List<RuntimeFormMeta> metas, RuntimeMetaType type) {
		return metas.stream().filter(m -> m.getType() == type.getValue()).findFirst().get().getData();
	}

	/**
	 * Reads the deployed form and entity, then binds them, so that getField on a FieldAp and
	 * getEntry on an EntryAp resolve.
	 */
	private static FormMetadata bound() {
		FormMetadata f = (FormMetadata) MetadataDao.readMeta("k7bill", MetaCategory.Form);
		f.bindEntityMetadata((EntityMetadata) MetadataDao.readMeta("k7bill", MetaCategory.Entity));
		return f;
	}

	@Test
	void indexesAndBindsTheReadBackBill() {
		FormMetadata f = bound();
		assertSame(f.getItems().get(0), f.getRootAp());
		assertInstanceOf(BillFormAp.class, f.getRootAp());
		// After reading back, each plug-in carries the id of the metadata that holds it.
		assertEquals("k7bill", f.getRootAp().getPlugins().get(0).getMetadataId());
		EntryAp entry = (EntryAp) f.getItem("k7EA");
		assertEquals("k7E", entry.getEntry().getId());
		// The entry ap's children are its column and its column group, in index order.
		assertEquals(List.of("material", "grp"), entry.getItems().stream().map(ControlAp::getKey).toList());
		assertSame(f.getItem("k7C2"), ((EntryFieldGroupAp) f.getItem("k7G")).getItems().get(0));
		assertInstanceOf(DecimalField.class, ((FieldAp) f.getItem("k7C2")).getField());
		// k7bill's entry ap leaves the binder map empty, unlike memForm's entry.
		assertTrue(f.getBinderMap().isEmpty());
	}

	@Test
	void buildsConfigControlTreeAndClientJson() {
		List<RuntimeFormMeta> metas = bound().buildRuntimeMetadata("v7");
		// The rows come back in this order, so the assertions below read them by position.
		assertEquals(List.of(Rule, Config, Version, Form, Client).stream().map(RuntimeMetaType::getValue).toList(),
				metas.stream().map(RuntimeFormMeta::getType).toList());
		assertTrue(metas.get(0).getData().contains("\"id\":\"R1\""));
		FormConfig config = ControlTypes.fromJsonString(metas.get(1).getData(), FormConfig.class);
		assertEquals("k7bill", config.getEntityTypeId());
		assertEquals(List.of("a.P", "b.P"), config.getPlugins().stream().map(Plugin::getClassName).toList());
		assertTrue(config.getPlugins().stream().allMatch(Plugin::isEnabled));
		assertEquals("960px", config.getWidth().getLocaleValue());
		assertEquals(1, config.getRuleCount());
		assertEquals("v7", config.getVersion());
		// The Version row holds the version string itself.
		assertEquals("v7", metas.get(2).getData());

		FormRoot root = ControlTypes.fromJsonString(metas.get(3).getData(), FormRoot.class);
		assertEquals(1, root.getRuleCount());
		// The grid is the root's second item, because the panel has index 0 and the entry ap has
		// index 1.
		EntryGrid grid = (EntryGrid) root.getItems().get(1);
		assertEquals("entry", grid.getEntryKey());
		assertEquals(List.of("material", "grp"), grid.getItems().stream().map(Control::getKey).toList());
		FieldEdit qty = (FieldEdit) ((Container) grid.getItems().get(1)).getItems().get(0);
		assertEquals("qty", qty.getFieldKey());
		// A field inside a column group still carries its entry's key.
		assertEquals("entry", qty.getEntryKey());

		Map<String, Object> client = SerializationUtils.fromJsonString(metas.get(4).getData(), Map.class);
		List<Map<String, Object>> cols = (List<Map<String, Object>>) map(client, "items", 1).get("columns");
		// The client columns begin with rk and seq before the designed ones, and rk is hidden.
		assertEquals(List.of("rk", "seq", "material", "grp"), cols.stream().map(c -> c.get("dataIndex")).toList());
		assertEquals(false, cols.get(0).get("visible"));
		assertEquals("qty", map(cols.get(3), "children", 0).get("dataIndex"));
		assertEquals("billno,qty", map(client, "acts", "R1", "ta", 0).get("keys"));
	}

	@Test
	void buildsDesignerPayloadReadingTheEntity() {
		// Builds the designer payload from a form that has not been bound; the entity tree
		// assertion shows that the entity is read there.
		Map<String, Object> meta = ((FormMetadata) MetadataDao.readMeta("k7bill", MetaCategory.Form)).buildDesignMeta("zh_CN");
		assertEquals("BillFormAp", map(meta, "ui").get("type"));
		assertEquals("EntryFieldGroupAp", map(meta, "ui", "items", 1, "items", 1).get("type"));
		// formmeta lists all seven form items that deploy wrote.
		assertEquals(7, ((List<?>) map(meta, "formmeta").get("Items")).size());
		assertEquals("qty", map(meta, "entitytree", "Items", 1, "Items", 1).get("Key"));
		assertEquals("K7BILL", meta.get("caption"));
		assertTrue(map(meta, "localeItems", "form").containsKey("k7C2"));
		assertTrue(map(meta, "localeItems", "entity").containsKey("k7D"));
		assertNull(meta.get("entityreadonly"));
	}

	@Test
	void billListGivesItsConfigAndLayoutRows() {
		FormMetadata f = bound();
		FormMetadata list = new FormMetadata();
		// A list layout with a FormAp root and one field bound to the bill's billno field.
		list.getItems().addAll(List.of(el(new FormAp(), "k7L", "k7list", null, 0), field(el(new FieldAp(), "k7LF", "billno", "k7L", 0), "k7T")));
		((BillFormAp) f.getRootAp()).setListMeta(list);
		// Only the List-type rows; the bill gives two of them, keyed Config and List.
		List<RuntimeFormMeta> rows = f.buildRuntimeMetadata("v7").stream().filter(m -> m.getType() == RuntimeMetaType.List.getValue()).toList();
		assertEquals(List.of("Config", "List"), rows.stream().map(RuntimeFormMeta::getKey).toList());
		assertEquals("k7bill", ControlTypes.fromJsonString(rows.get(0).getData(), FormConfig.class).getEntityTypeId());
		Map<String, Object> layout = SerializationUtils.fromJsonString(rows.get(1).getData(), Map.class);
		// The layout names the bill it belongs to.
		assertEquals("k7bill", layout.get("billFormId"));
		assertEquals("billno", map(layout, "items", 0).get("key"));
	}

	/**
	 * A form built in memory, its root last: a head decimal, an org-time-zone date-time and a date
	 * field; grids of an entry keyed "Entry" shown under another key, its sub-entry, a tree entry and
	 * its tree sub-entry; a form rule of another rule type, a form rule, an entry-grid rule, an entry
	 * rule and a flow rule.
	 */
	private static FormMetadata memForm(boolean tab) {
		EntityMetadata e = new EntityMetadata();
		DateTimeField dt = el(new DateTimeField(), "DT", "bizdate", "B", 0);
		DateField day = el(new DateField(), "DF", "day", "B", 0);
		// Both date fields get time-zone transfer type "2", but only bizdate is expected in the
		// DateTimeFields row.
		dt.setTimeZoneTransType("2");
		day.setTimeZoneTransType("2");
		EntryEntity entry = el(new EntryEntity(), "E", "Entry", "B", 0);
		entry.getRules().add(rule(new BizRule(), "ER"));
		e.getItems().addAll(List.of(el(new BillEntity(), "B", "k7mem", null, 0), el(new DecimalField(), "D", "amount", "B", 0), dt, day, entry,
				el(new SubEntryEntity(), "S", "sub", "E", 0), el(new TreeEntryEntity(), "TE", "tree", "B", 0), el(new TreeSubEntryEntity(), "TS", "tsub", "TE", 0)));
		FormMetadata f = new FormMetadata();
		// Items are added between beginInit and endInit, with the root last; the tests expect the
		// root at index 0 afterwards.
		f.beginInit();
		FormAp root = el(new FormAp(), "B", "k7mem", null, 0);
		FormRule other = rule(new FormRule(), "R1");
		// R1's rule type is "Other"; the runtime Rule row and the rule counts leave it out.
		other.setRuleType("Other");
		root.getRules().addAll(List.of(other, rule(new FormRule(), "R2")));
		root.getKFlowRules().add(rule(new KFlowRule(), "K1"));
		root.setTabLayout(new kd.bos.metadata.TabLayout());
		root.getTabLayout().setEnabled(tab);
		// Indexes 1 to 4 place the four grids after the head fields, which have index 0, so the
		// runtime root holds them at positions 3 to 6.
		EntryAp ea = el(new EntryAp(), "EA", "entryap", "B", 1), sa = el(new EntryAp(), "SA", "subap", "B", 2);
		EntryAp ta = el(new EntryAp(), "TA", "tree", "B", 3), tsa = el(new EntryAp(), "TSA", "tsubap", "B", 4);
		ea.setEntryId("E");
		ea.getRules().add(rule(new FormRule(), "R3"));
		sa.setEntryId("S");
		ta.setEntryId("TE");
		tsa.setEntryId("TS");
		f.getItems().addAll(List.of(tsa, ta, sa, ea, field(el(new FieldAp(), "FD", "amount", "B", 0), "D"),
				field(el(new FieldAp(), "FT", "bizdate", "B", 0), "DT"), field(el(new FieldAp(), "FY", "day", "B", 0), "DF"), root));
		f.endInit();
		f.setId("B");
		f.setModelType("BillFormModel");
		// Binding gives each ap its field or entry, and sub-grid lookups then follow the entity's
		// parent links.
		f.bindEntityMetadata(e);
		return f;
	}

	@Test
	void sortsRootFirstAndCountsOnlyFormRules() {
		FormMetadata f = memForm(false);
		assertEquals("k7mem", f.getItems().get(0).getKey());
		List<RuntimeFormMeta> metas = f.buildRuntimeMetadata("v1");
		List<?> rules = SerializationUtils.fromJsonStringToList(metas.get(0).getData(), Map.class);
		// One rule group for the root key and one for the entry key "Entry".
		assertEquals(List.of("k7mem", "Entry"), rules.stream().map(r -> ((Map<?, ?>) r).get("key")).toList());
		// The root's R2, the entry's ER and the entry ap's R3; R1 of type Other is dropped.
		assertEquals(List.of("R2", "ER", "R3"), rules.stream().flatMap(r -> ((List<Map<?, ?>>) ((Map<?, ?>) r).get("rules")).stream()).map(r -> r.get("id")).toList());
		// The second row, keyed _kflowrule, carries the flow rules, so the config counts one.
		assertEquals("_kflowrule", metas.get(1).getKey());
		FormConfig config = ControlTypes.fromJsonString(data(metas, Config), FormConfig.class);
		// 3 counts R2, ER and R3.
		assertEquals(3, config.getRuleCount());
		assertEquals(1, config.getKFlowRuleCount());
		FormRoot root = ControlTypes.fromJsonString(data(metas, Form), FormRoot.class);
		// The grid at position 3 is entryap, which counts its entry's ER plus its own R3.
		assertEquals(2, ((EntryGrid) root.getItems().get(3)).getRuleCount());
	}

	@Test
	void entryKindsGiveGridsAndSubEntryGrids() {
		FormMetadata f = memForm(false);
		// S is a child of E, so EA lists subap; TS is a child of TE, so TA lists tsubap.
		assertEquals(List.of("subap"), ((EntryAp) f.getItem("EA")).getSubEntryGrids());
		assertEquals(List.of("tsubap"), ((EntryAp) f.getItem("TA")).getSubEntryGrids());
		// The entry whose key differs from its ap key is mapped from "entry" to its ap key
		// entryap.
		assertEquals(List.of("entryap"), f.getBinderMap().get("entry"));
		FormRoot root = f.getRootAp().buildRuntimeControl();
		assertEquals(List.of(EntryGrid.class, SubEntryGrid.class, TreeEntryGrid.class, TreeSubEntryGrid.class),
				root.getItems().subList(3, 7).stream().map(Object::getClass).toList());
	}

	@Test
	void listsHeadFieldsAndLaysOutTabs() {
		List<RuntimeFormMeta> metas = memForm(true).buildRuntimeMetadata("v1");
		// The DecimalFields and DateTimeFields rows each list head field keys as a JSON array.
		assertEquals("[\"amount\"]", data(metas, DecimalFields));
		assertEquals("[\"bizdate\"]", data(metas, DateTimeFields));
		FormConfig config = ControlTypes.fromJsonString(data(metas, Config), FormConfig.class);
		assertEquals(2, config.getHDFieldCount());
		// With the tab layout enabled, the config reports it and a TabLayout row holds a tab item
		// at position 3, while the client JSON has no tab.
		assertTrue(config.isTabLayout());
		Map<String, Object> tabs = SerializationUtils.fromJsonString(data(metas, TabLayout), Map.class);
		assertEquals("tab", map(tabs, "items", 3).get("type"));
		assertFalse(data(metas, Client).contains("\"tab\""));
	}
}

/*
 * Deploys three base entities, an app, a flex type row and the bill fixture once, before all the
 * tests. The tests then read the bill back as runtime metadata and check the item index, the built
 * MainEntityType, the runtime metadata list, the object type references, the build errors and the
 * client editors. Two tests build entities that are not deployed, to cover route lookup through an
 * app relation and resolution inside a gray app group.
 */
package kd.bos.metadata.entity;

import static kd.bos.metadata.deploy.DeployFixture.base;
import static kd.bos.metadata.deploy.DeployFixture.bill;
import static kd.bos.metadata.deploy.DeployFixture.deploy;
import static kd.bos.metadata.deploy.DeployFixture.deployer;
import static kd.bos.metadata.deploy.DeployFixture.el;
import static kd.bos.metadata.deploy.DeployFixture.field;
import static kd.bos.metadata.deploy.DeployFixture.pack;
import static kd.bos.metadata.deploy.DeployFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.businessfield.AddressField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.Operation;

class EntityMetadataBuildTest {

	/**
	 * Id under which dp6_zone is deployed. The zone field dp6eZ points at it, and the address
	 * field takes its zone from that field.
	 */
	static final String ZONE = "1TSC7NE=4=QZ";

	/**
	 * Bill dp6e of the deploy fixture plus a basedata field, a zone field, an address taking its zone
	 * from it, a reference to the bill itself, a flex field on the basedata field, a basedata field
	 * in the entry and a tree sub-entry under the entry; a save operation.
	 */
	static EntityMetadata fixture() {
		BasedataField bd = field(new BasedataField(), "dp6eBD", "base", "dp6e");
		bd.setBaseEntityId("dp6b6");
		bd.setDisplayProp("number(name)");
		bd.setFilter(new FilterCondition());
		bd.getFilter().setExpression("number like 'A%'");
		BasedataField zone = field(new BasedataField(), "dp6eZ", "zone", "dp6e");
		zone.setBaseEntityId(ZONE);
		AddressField addr = field(new AddressField(), "dp6eAD", "addr", "dp6e");
		// The JSON names the zone field by its id, dp6eZ. The built AddressProp reports it by key
		// instead, as {"zone":"zone","alias":"z"}.
		addr.setZoneField("{\"dp6eZ\":\"zone\",\"alias\":\"z\"}");
		RefBillField ref = field(new RefBillField(), "dp6eRB", "ref", "dp6e");
		ref.setBillEntityId("dp6e");
		FlexField flex = field(new FlexField(), "dp6eFX", "flex", "dp6e");
		// 6061 matches the t_bas_flextype row inserted in deployAll. From that row the build takes
		// the form number dp6_flexform, and dp6b6 comes from setRefBaseFieldId, both seen on fflex
		// in the object type refs.
		flex.setFlexTypeId(6061);
		flex.setRefBaseFieldId("dp6b6");
		flex.setControlFieldId("dp6eBD");
		BasedataField eb = field(new BasedataField(), "dp6eEB", "entrybase", "dp6eE");
		eb.setBaseEntityId("dp6b6");
		// The tree sub-entry hangs under the entry dp6eE and has its own table. The text field
		// treetext is placed in it by the parent id dp6eTS.
		TreeSubEntryEntity tree = el(new TreeSubEntryEntity(), "dp6eTS", "tree", "Tree", "dp6eE");
		tree.setTableName("t_dp6e_tree");
		EntityMetadata e = bill("dp6e", "Text", bd, zone, addr, ref, flex, eb, tree, field(new TextField(), "dp6eTT", "treetext", "dp6eTS"));
		e.setBizappId("dp6eapp");
		Operation save = el(new Operation(), "dp6eOP", "save", "Save", null);
		save.setOperationType("save");
		e.getRootEntity().getOperations().add(save);
		return e;
	}

	@BeforeAll
	static void deployAll() {
		deploy(null, base("dp6b6", "dp6_base"));
		// AddressProp reports dp6_address as its base entity even though the address field sets
		// none, so that entity must be deployed under this id before the fixture is built.
		deploy(null, base("164XT=U+7TY+", "dp6_address"));
		deploy(null, base(ZONE, "dp6_zone"));
		AppMetadata app = new AppMetadata();
		app.setId("dp6eapp");
		app.setNumber("dp6_eapp");
		app.setBizCloudID("bos");
		deployer(null).deployAppMetadata(pack(new DeployAppMetadata(), "dp6eapp", row(app, null)));
		// The row is deleted before the insert so that running deployAll again does not add a
		// duplicate of id 6061.
		DB.execute(DBRoute.basedata, "delete from t_bas_flextype where fid = ?", new Object[] { 6061 });
		DB.execute(DBRoute.basedata, "insert into t_bas_flextype (fid, fnumber, fname, fformnumber, fflexdatatable) values (?, ?, ?, ?, ?)",
				new Object[] { 6061, "dp6fx", "Flex", "dp6_flexform", "t_dp6_flex" });
		// The bill goes last, after every entity, app and flex type it references exists.
		deploy(null, fixture());
	}

	static EntityMetadata read() {
		return (EntityMetadata) MetadataDao.readRuntimeMeta("dp6e", MetaCategory.Entity);
	}

	static String keys(List<? extends EntityItem<?>> items) {
		return items.stream().map(EntityItem::getKey).collect(Collectors.joining(","));
	}

	/** Each property as "Kind name alias", with the rows' properties of a collection in brackets. */
	static String props(IDataEntityType dt) {
		// Collection properties recurse into their item type, so entries and the tree sub-entry
		// appear nested in brackets.
		return dt.getProperties().stream().map(p -> p.getClass().getSimpleName() + " " + p.getName() + " " + p.getAlias()
				+ (p instanceof ICollectionProperty ? " " + ((ICollectionProperty) p).getItemType().getClass().getSimpleName() + " "
						+ ((ICollectionProperty) p).getItemType().getAlias() + "[" + props(((ICollectionProperty) p).getItemType()) + "]" : ""))
				.collect(Collectors.joining(", "));
	}

	static String errors(EntityMetadata e) {
		// The build runs first because the errors are collected while building; each error is
		// printed as "element level property".
		e.buildDataEntityType();
		return e.getBuildErrors().stream().map(err -> err.getElementId() + " " + err.getLevel() + " " + err.getPropertyName())
				.collect(Collectors.joining(", "));
	}

	@Test
	void indexesTheItemsAndLooksThemUp() {
		EntityMetadata e = read();
		// Lookups are kind-specific: getFieldById on the entry id dp6eE and getEntryById on the
		// field id dp6eQ both return null.
		assertEquals("dp6e text qty null tree null", e.getRootEntity().getKey() + " " + e.getItemById("dp6eT").getKey() + " "
				+ e.getFieldById("dp6eQ").getKey() + " " + e.getFieldById("dp6eE") + " " + e.getEntryById("dp6eTS").getKey() + " "
				+ e.getEntryById("dp6eQ"));
		assertEquals("dp6eAD dp6eEB", e.getFieldByKey("addr").getId() + " " + e.getFieldByKey("entrybase").getId());
		// Items are grouped by the entity that holds them: the root holds text through flex, the
		// entry holds qty, entrybase and tree, and the tree holds treetext.
		assertEquals("dp6e:text,entry,base,zone,addr,ref,flex entry:qty,entrybase,tree tree:treetext", e.getEntitys().stream()
				.map(en -> en.getKey() + ":" + keys(en.getItems())).collect(Collectors.joining(" ")));
	}

	@Test
	void buildsTheRuntimeTypeWithEachPropertyKindAndAlias() {
		EntityMetadata e = read();
		MainEntityType dt = e.buildDataEntityType();
		assertEquals("BillEntityType dp6e t_dp6e bos dp6_eapp", dt.getClass().getSimpleName() + " " + dt.getName() + " " + dt.getAlias()
				+ " " + dt.getAppId() + " " + dt.getBizAppNumber());
		// Each basedata, address or bill reference yields the object property plus an _id property
		// on the same column, such as base and base_id on fbase. The bill reference's id is a
		// VarcharProp, and the flex field has no id property. Collection properties have a null
		// alias, while their item types carry the table name.
		assertEquals("VarcharProp id FID, TextProp text ftext, EntryProp entry null EntryType t_dp6e_e[VarcharProp id FEntryId, "
				+ "IntegerProp seq FSeq, DecimalProp qty fqty, BasedataProp entrybase fentrybase, LongProp entrybase_id fentrybase, "
				+ "TreeSubEntryProp tree null TreeSubEntryType t_dp6e_tree[VarcharProp id FDetailId, IntegerProp seq FSeq, "
				+ "VarcharProp pid FParentDetailId, BooleanProp isGroupNode null, TextProp treetext ftreetext]], "
				+ "BasedataProp base fbase, LongProp base_id fbase, BasedataProp zone fzone, LongProp zone_id fzone, "
				+ "AddressProp addr faddr, LongProp addr_id faddr, RefBillProp ref fref, VarcharProp ref_id fref, FlexProp flex fflex", props(dt));
		BasedataProp base = (BasedataProp) dt.getProperties().get("base");
		// The display property number(name) is kept as it is, while the number and edit-search
		// properties resolve to number.
		assertEquals("dp6_base number(name) number number base_id", base.getBaseEntityId() + " " + base.getDisplayProp() + " "
				+ base.getNumberProp() + " " + base.getEditSearchProp() + " " + base.getRefIdProp().getName());
		assertEquals("dp6_address {\"zone\":\"zone\",\"alias\":\"z\"}", ((AddressProp) dt.getProperties().get("addr")).getBaseEntityId()
				+ " " + ((AddressProp) dt.getProperties().get("addr")).getZoneField());
		// The bill reference points back at the bill itself, with billno as its number property.
		assertEquals("dp6e billno", ((BasedataProp) dt.getProperties().get("ref")).getBaseEntityId() + " "
				+ ((BasedataProp) dt.getProperties().get("ref")).getNumberProp());
		// Sorted, so the check does not depend on the order in which the referenced types are
		// collected.
		assertEquals("dp6_address:name,number dp6_base:name,number dp6_zone:name,number dp6e:billno", dt.getRefPropTypes().stream()
				.map(t -> t.getId() + ":" + t.getProps()).sorted().collect(Collectors.joining(" ")));
		assertEquals("", errors(e));
	}

	@Test
	void theRuntimeTypeTakesTheRouteOfTheAppItIsPlacedIn() {
		// Only these two rows link dp6r to an app whose route is dp6route. The bill dp6r is never
		// deployed and still takes that route when built.
		DB.execute(DBRoute.meta, "insert into t_meta_bizapp (fid, fdbroute) values (?, ?)", new Object[] { "dp6rapp", "dp6route" });
		DB.execute(DBRoute.meta, "insert into t_meta_bizunitrelform (fid, fbizappid, fformid) values (?, ?, ?)",
				new Object[] { "dp6rrel", "dp6rapp", "dp6r" });
		assertEquals("dp6route", bill("dp6r", "Text").buildDataEntityType().getDBRouteKey());
	}

	@Test
	void buildsTheRuntimeMetadataInOrderAndTheObjectTypeRefs() {
		EntityMetadata e = read();
		// The version argument ends up in the serialized type, as back.getVersion() shows.
		List<RuntimeEntityMeta> metas = e.buildRuntimeMetadata("v1");
		assertEquals("dp6e 24, dp6e 20, save 21, dp6e 22, base 31, dp6e 26, dp6e 25, CtrlType 27, dp6e 29", metas.stream()
				.map(m -> m.getKey() + " " + m.getType()).collect(Collectors.joining(", ")));
		// Index 1 is the entity entry, type 20, which the next assert matches against
		// RuntimeMetaType.Entity.
		RuntimeEntityMeta entity = metas.get(1);
		MainEntityType back = (MainEntityType) EntityItemTypes.fromJsonString(entity.getData());
		assertEquals("dp6e dp6e " + RuntimeMetaType.Entity.getValue() + " v1", entity.getId() + " " + entity.getNumber() + " "
				+ entity.getType() + " " + back.getVersion());
		// Building the type from JSON must give back the same properties and aliases as building
		// it directly.
		assertEquals(props(e.buildDataEntityType()), props(back));
		// Each reference is listed with the table of the entity that holds its field, so entrybase
		// carries t_dp6e_e and the root fields carry t_dp6e.
		assertEquals("fentrybase  dp6_base t_dp6e_e, fbase dp6b6 dp6_base t_dp6e, fzone " + ZONE + " dp6_zone t_dp6e, "
				+ "faddr 164XT=U+7TY+ dp6_address t_dp6e, fref  dp6e t_dp6e, fflex dp6b6 dp6_flexform t_dp6e", e.buildObjectTypeRefs().stream()
				.map(r -> r.getFieldName() + " " + r.getRefEntityId() + " " + r.getRefObjectTypeId() + " " + r.getTableName())
				.collect(Collectors.joining(", ")));
	}

	@Test
	void reportsLevelTwoErrorsForMissingOrWrongReferences() {
		// Each case starts from a fresh fixture with one defect, so the errors of different cases
		// never mix.
		EntityMetadata noBase = fixture();
		((BasedataField) noBase.getItemById("dp6eBD")).setBaseEntityId(null);
		EntityMetadata unknown = fixture();
		((BasedataField) unknown.getItemById("dp6eBD")).setBaseEntityId("dp6none");
		EntityMetadata mustTree = fixture();
		((EntryEntity) mustTree.getItemById("dp6eTS")).setEntryMustInput(true);
		EntityMetadata zone = fixture();
		((BasedataField) zone.getItemById("dp6eZ")).setBaseEntityId("dp6b6");
		assertEquals("dp6eBD 2 BaseEntityId; dp6eBD 2 BaseEntityId; dp6eTS 2 EntryMustInput; dp6eAD 2 ZoneField", errors(noBase) + "; "
				+ errors(unknown) + "; " + errors(mustTree) + "; " + errors(zone));
		// A mandatory tree sub-entry passes once a key field is set.
		EntityMetadata keyed = fixture();
		keyed.getEntryById("dp6eTS").setEntryMustInput(true);
		keyed.getEntryById("dp6eTS").setKeyFieldId("dp6eTT");
		assertEquals("", errors(keyed));
	}

	@Test
	void createsTheClientEditorsOfReferenceFields() {
		EntityMetadata e = read();
		// Each map is copied into a TreeMap so its keys print in sorted order. The display
		// property number(name) comes out as dsp=number,name.
		assertEquals("{con=(), dsp=number,name, dst=0, ep=number, flexKey=flex, multiLine=false, type=basedata}",
				new TreeMap<>(e.getFieldById("dp6eBD").createEditor()).toString());
		assertEquals("{dsp=billno, dst=0, ep=billno, type=basedata}", new TreeMap<>(e.getFieldById("dp6eRB").createEditor()).toString());
		assertEquals("{dsp=name, dst=0, ep=number, multiLine=false, qan=false, type=address, vtb=false}",
				new TreeMap<>(e.getFieldById("dp6eAD").createEditor()).toString());
	}

	@Test
	void aGrayBuildFindsTheBaseEntityAndAppDeployedToItsGroupOnly() {
		EntityMetadata gray = base("dp6gb", "dp6_graybase");
		// Setting pk type 0 on the gray base entity turns the reference id property into a
		// VarcharProp instead of a LongProp once the entity is found.
		gray.getRootEntity().setPkType(0);
		deploy("dp6g", gray);
		AppMetadata app = new AppMetadata();
		app.setId("dp6gapp");
		app.setNumber("dp6_gapp");
		deployer("dp6g").deployAppMetadata(pack(new DeployAppMetadata(), "dp6gapp", row(app, null)));
		String built = "";
		// With a null group, the gray base entity and app are not found, giving a null app id, a
		// LongProp and one build error. With the group dp6g, both resolve and the build has no
		// errors.
		for (String group : new String[] { null, "dp6g" }) {
			BasedataField bd = field(new BasedataField(), "dp6gBD", "base", "dp6g");
			bd.setBaseEntityId("dp6gb");
			EntityMetadata e = bill("dp6g", "Text", bd);
			e.setBizappId("dp6gapp");
			e.setBuildContext(new MetaBuildContext());
			e.getBuildContext().setRebuildAppGroup(group);
			MainEntityType dt = e.buildDataEntityType();
			BasedataProp prop = (BasedataProp) dt.getProperties().get("base");
			built += dt.getAppId() + " " + prop.getBaseEntityId() + " " + prop.getRefIdProp().getClass().getSimpleName() + " "
					+ e.getBuildErrors().size() + "; ";
		}
		assertEquals("null null LongProp 1; dp6_gapp dp6_graybase VarcharProp 0; ", built);
	}
}

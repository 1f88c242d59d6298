/*
 * Tests how EntityMetadataUtil turns designer item maps (each a "_Type_" plus its properties) into
 * entity metadata, field trees, filter columns and data-model rows. Before all tests, a basedata
 * emu_unit and then a bill emu_bill are stored as design, form and runtime rows. The bill's unit
 * field names emu_unit as its BaseEntityId, so the lookups of unit.number and unit.name read the
 * fields of the stored basedata. The tree test and the filter test depend on that order of setup.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.MemoryDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * The "Items" values are read from untyped maps and cast to lists of maps.
 */
@SuppressWarnings("unchecked")
class EntityMetadataUtilTest {

    /**
     * Builds an insertion-ordered map from alternating key and value arguments; an odd count
     * throws ArrayIndexOutOfBoundsException at kv[i + 1], and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> item(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Designer items of a bill: text and combo on the head, an entry with a date and a basedata field. */
    private static List<Map<String, Object>> bill() {
        // Each call returns a new mutable list, so no test sees items another test built or
        // changed.
        return new ArrayList<>(List.of(
                item("_Type_", "BillEntity", "Id", "emu_bill", "Key", "emu_bill", "Name", "测试单", "TableName", "t_emu_bill"),
                item("_Type_", "TextField", "Id", "emu_txt", "Key", "txt", "Name", "文本", "ParentId", "emu_bill", "FieldName", "ftxt"),
                item("_Type_", "ComboField", "Id", "emu_cmb", "Key", "cmb", "Name", "状态", "ParentId", "emu_bill", "FieldName", "fcmb",
                        "Items", List.of(item("Value", "A", "Caption", "甲"), item("Value", "B", "Caption", "乙"))),
                item("_Type_", "EntryEntity", "Id", "emu_entry", "Key", "entry", "Name", "明细", "ParentId", "emu_bill", "TableName", "t_emu_entry"),
                item("_Type_", "DateField", "Id", "emu_date", "Key", "bizdate", "Name", "日期", "ParentId", "emu_entry", "FieldName", "fdate"),
                item("_Type_", "BasedataField", "Id", "emu_unitf", "Key", "unit", "Name", "单位", "ParentId", "emu_entry", "FieldName", "funitid",
                        "BaseEntityId", "emu_unit")));
    }

    @BeforeAll
    static void deploy() {
        // emu_unit is stored first; the bill below refers to it through its unit field.
        deploy(EntityMetadataUtil.getEntityMetadata(new ArrayList<>(List.of(
                item("_Type_", "BaseEntity", "Id", "emu_unit", "Key", "emu_unit", "Name", "计量单位", "TableName", "t_emu_unit"),
                item("_Type_", "TextField", "Id", "emu_num", "Key", "number", "Name", "编码", "ParentId", "emu_unit", "FieldName", "fnumber"),
                item("_Type_", "TextField", "Id", "emu_name", "Key", "name", "Name", "名称", "ParentId", "emu_unit", "FieldName", "fname")))),
                "BaseFormModel");
        deploy(EntityMetadataUtil.getEntityMetadata(bill()), "BillFormModel");
    }

    /** Saves the design rows (entity and form) and the runtime rows of the metadata. */
    private static void deploy(EntityMetadata meta, String modelType) {
        // The metadata takes its id from the root entity, so here the ids are emu_unit and
        // emu_bill.
        meta.setId(meta.getRootEntity().getId());
        meta.setModelType(modelType);
        String xml = new MetadataSerializer(modelType).serializeToString(meta, null);
        // Saves the entity design row under the type the metadata itself reports.
        BusinessDataWriter.save(meta.getDesingerMetaType(), new Object[] { meta.convertToDesignMeta(xml) });
        // A minimal form row that ties the id, the number (the entity key), the entity id and the
        // model type together.
        DesignFormMeta form = new DesignFormMeta();
        form.setId(meta.getId());
        form.setNumber(meta.getKey());
        form.setEntityId(meta.getId());
        form.setModelType(modelType);
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignFormMeta.class), new Object[] { form });
        BusinessDataWriter.save(OrmUtils.getDataEntityType(RuntimeEntityMeta.class), meta.buildRuntimeMetadata("1").toArray());
    }

    private static String keys(Map<String, Object> node) {
        // Lists the "Key" of each map in the node's "Items", e.g. "[txt, cmb, entry]".
        return ((List<Map<String, Object>>) node.get("Items")).stream().map(i -> (String) i.get("Key")).collect(Collectors.toList()).toString();
    }

    private static String texts(TreeNode node) {
        // Renders each child as "id=text", e.g. "txt=文本(txt)".
        return node.getChildren().stream().map(n -> n.getId() + "=" + n.getText()).collect(Collectors.toList()).toString();
    }

    @Test
    void fieldTreesListHeadFieldsAndEntry() {
        // The tree comes from the deployed bill, looked up by its number; the entry is the third
        // item (index 2) and holds its own Items.
        Map<String, Object> tree = EntityMetadataUtil.getBillFieldTreeByNumber("emu_bill");
        assertEquals("[txt, cmb, entry]", keys(tree));
        assertEquals("[bizdate, unit]", keys(((List<Map<String, Object>>) tree.get("Items")).get(2)));

        // The tree is built from the raw items. Head fields are grouped under _headNode_, the
        // entry's text gets the suffix "(单据体)", and each field's text is "name(key)".
        TreeNode root = new EntityMetadataUtil().initTreeFields(bill(), false);
        assertEquals("[_headNode_=单据头, entry=明细(单据体)]", texts(root));
        assertEquals("[txt=文本(txt), cmb=状态(cmb)]", texts(root.getChildren().get(0)));
        TreeNode entry = root.getChildren().get(1);
        assertEquals("[bizdate=日期(bizdate), unit=单位(unit)]", texts(entry));
        // The basedata field unit expands into emu_unit's fields, with ids prefixed by "unit." and
        // captions prefixed by the basedata's name.
        assertEquals("[unit.number=计量单位.编码, unit.name=计量单位.名称]", texts(entry.getChildren().get(1)));
    }

    @Test
    void filterColumnsCoverFieldsAndBasedataProperties() {
        List<Map<String, Object>> columns = new EntityMetadataUtil().getFilterColumns(EntityMetadataUtil.getEntityMetadata(bill()));
        // Head fields come first, then the entry fields. The basedata field is replaced by one
        // column per property of emu_unit: name first, then number.
        assertEquals("[txt text emu_bill, cmb enum emu_bill, bizdate date entry, unit.name text entry, unit.number text entry]",
                columns.stream().map(c -> c.get("fieldName") + " " + c.get("type") + " " + c.get("entryEntity"))
                        .collect(Collectors.toList()).toString());
        // Index 1 is the combo column; its items are the two options A and B.
        assertEquals(2, ((List<?>) columns.get(1).get("items")).size());
        // The caption of a basedata property joins the entry's name, the field's name and the
        // property's name with dots.
        assertEquals("明细.单位.编码", columns.get(4).get("fieldCaption"));
        assertEquals("emu_unit", columns.get(4).get("entityId"));
    }

    @Test
    void initFieldsWritesOneRowPerItemIntoTheModelEntry() {
        MemoryDataModel model = new MemoryDataModel();
        List<String> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Arguments: the model, the items, the entry key "fields", and then the field keys for
        // parent, field key, field name and checked flag.
        new EntityMetadataUtil(model, bill(), "fields", "parent", "fieldkey", "fieldname", "checked")
                .initFields(List.of("emu_cmb", "emu_entry"), keys, names, false);
        // keys and names receive only the two selected items, in the order given.
        assertEquals("[cmb, entry] [状态, 明细]", keys + " " + names);
        // The entry gets four rows even though only two ids were selected; row 1 is the combo
        // under the bill's name and row 3 is the entry itself, and both are checked.
        assertEquals(4, model.getEntryRowCount("fields"));
        assertEquals("测试单 cmb 状态 true", model.getValue("parent", 1) + " " + model.getValue("fieldkey", 1) + " "
                + model.getValue("fieldname", 1) + " " + model.getValue("checked", 1));
        assertEquals("明细 entry true", model.getValue("parent", 3) + " " + model.getValue("fieldkey", 3) + " " + model.getValue("checked", 3));
    }
}

/*
 * Builds one form and entity pair and deploys it as bill B. The same objects are then changed in
 * place and deployed again as the extension X, this time with design XML written by hand. A static
 * flag under synchronized lets deploy run only once per class load, so every test class can call
 * it. row writes the BizObjExtMeta record for X that the preview tests read in test mode.
 */
package kd.bos.metadata.extensible;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.rule.FormRule;

/**
 * A deployed bill B (text field T1, entry E1 with form rules r1 and r2 on its grid ea1, operation
 * op1 with plug-ins p1 and p2) and its extension X, whose own Field settings unlock T1's MustInput
 * and leave its ClientRules to the rules; the extension row of X adds field txt2 (T2).
 */
final class ExtFixture {

    /**
     * M is the model type used by the serializer, both deployed metadata and the extension row.
     */
    static final String M = "BillFormModel", B = "1EXTB", X = "2EXTX";
    /**
     * The flag is set before deploying, so a failed deployment is not retried by later calls.
     */
    private static boolean deployed;

    static synchronized void deploy() {
        if (deployed) {
            return;
        }
        deployed = true;
        FormMetadata f = new FormMetadata();
        BillFormAp ap = new BillFormAp();
        ap.setId(B);
        ap.setName(new LocaleString("Bill"));
        FieldAp fa = new FieldAp();
        fa.setId("fa1");
        fa.setKey("txt");
        fa.setFieldId("T1");
        fa.setParentId(B);
        EntryAp ea = new EntryAp();
        ea.setId("ea1");
        ea.setKey("entry");
        ea.setEntryId("E1");
        ea.setParentId(B);
        for (String id : new String[] { "r1", "r2" }) {
            FormRule rule = new FormRule();
            rule.setId(id);
            ea.getRules().add(rule);
        }
        f.getItems().add(ap);
        f.getItems().add(fa);
        f.getItems().add(ea);
        EntityMetadata e = new EntityMetadata();
        BillEntity be = new BillEntity();
        be.setId(B);
        be.setName(new LocaleString("Bill"));
        be.setTableName("tk_extb_bill");
        Operation op = new Operation();
        op.setId("op1");
        op.setKey("save");
        op.setOperationType("save");
        for (String pk : new String[] { "p1", "p2" }) {
            Plugin p = new Plugin();
            p.setFpk(pk);
            op.getPlugins().add(p);
        }
        be.getOperations().add(op);
        TextField t = new TextField();
        t.setId("T1");
        t.setKey("txt");
        t.setParentId(B);
        t.setFieldName("ftxt");
        EntryEntity en = new EntryEntity();
        en.setId("E1");
        en.setKey("entry");
        en.setParentId(B);
        en.setTableName("tk_extb_entry");
        e.getItems().add(be);
        e.getItems().add(t);
        e.getItems().add(en);
        // The form and the entity share the id B and the model type; the form reaches the entity
        // through setEntityId.
        for (AbstractMetadata m : new AbstractMetadata[] { f, e }) {
            m.setId(B);
            m.setModelType(M);
        }
        f.setKey("extb_bill");
        e.setKey("extb_bill");
        f.setEntityId(B);
        MetadataSerializer ser = new MetadataSerializer(M);
        // B's XML is serialized here, before the objects below are changed, so the fields set for
        // X never reach B.
        deploy(B, f, ser.serializeToString(f, null), e, ser.serializeToString(e, null));
        // The same objects become X: devType 2, with B as both parent and master.
        for (AbstractMetadata m : new AbstractMetadata[] { f, e }) {
            m.setId(X);
            m.setDevType("2");
            m.setParentId(B);
            m.setMasterId(B);
        }
        f.setKey("extb_bill_ext");
        e.setKey("extb_bill_ext");
        f.setEntityId(X);
        // X's design rows are not serialized from the objects. The form row carries only the lock
        // settings for T1, and the entity row is an empty element.
        deploy(X, f, "<FormMetadata><ExtElements><ExtElement><Type>Field</Type><Items><Item><Id>T1</Id><Props>"
                + "<Prop><Id>MustInput</Id><LockType>unlock</LockType></Prop><Prop><Id>ClientRules</Id><LockType>defaults</LockType></Prop>"
                + "</Props></Item></Items></ExtElement></ExtElements></FormMetadata>", e, "<EntityMetadata/>");
    }

    private static void deploy(String id, FormMetadata f, String formXml, EntityMetadata e, String entityXml) {
        DeployMetadata dm = new DeployMetadata();
        dm.setId(id);
        // Both design metas travel in one DeployMetadata under the given id.
        dm.getDesignMetas().add(f.convertToDesignMeta(formXml));
        dm.getDesignMetas().add(e.convertToDesignMeta(entityXml));
        new MetaDeploy(new DeployParameter()).deployMetadata(dm);
    }

    /**
     * Stores the extension row of X with the status; with entity false, without entity data.
     */
    static void row(String status, boolean entity) {
        BizObjExtMeta row = new BizObjExtMeta();
        row.setId(X);
        row.setMasterid(B);
        row.setParentid(B);
        row.setStatus(status);
        row.setModelType(M);
        // The form data places txt2 on X and refers to T2, which exists only in the entity data,
        // or in none when entity is false.
        row.setFormdata("<FormMetadata><Items><FieldAp><Id>fa2</Id><Key>txt2</Key><ParentId>" + X
                + "</ParentId><FieldId>T2</FieldId></FieldAp></Items></FormMetadata>");
        row.setEntitydata(entity ? "<EntityMetadata><Items><TextField><Id>T2</Id><Key>txt2</Key><ParentId>" + X
                + "</ParentId><FieldName>ftxt2</FieldName></TextField></Items></EntityMetadata>" : "");
        // The tests call this again and again with the same id X and expect the latest status and
        // data to apply.
        BusinessDataWriter.save(OrmUtils.getDataEntityType(BizObjExtMeta.class), new Object[] { row });
    }
}

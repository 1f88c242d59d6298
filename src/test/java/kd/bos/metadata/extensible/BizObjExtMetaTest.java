package kd.bos.metadata.extensible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

class BizObjExtMetaTest {

    @Test
    void savedRowReadsBackAndUpdates() {
        IDataEntityType type = OrmUtils.getDataEntityType(BizObjExtMeta.class);
        BizObjExtMeta meta = new BizObjExtMeta();
        meta.setId("boe_1");
        meta.setMasterid("boe_form");
        meta.setStatus("1");
        meta.setFormdata("<FormMetadata/>");
        meta.setModelType("BillFormModel");
        BusinessDataWriter.save(type, new Object[] { meta });
        meta.setStatus("2");
        BusinessDataWriter.save(type, new Object[] { meta });

        BizObjExtMeta read = BusinessDataReader.read("boe_1", type, false);
        assertEquals("boe_form", read.getMasterid());
        assertEquals("2", read.getStatus());
        assertEquals("<FormMetadata/>", read.getFormdata());
        assertEquals("BillFormModel", read.getModelType());
        assertNull(BusinessDataReader.read("boe_none", type, false));
    }
}

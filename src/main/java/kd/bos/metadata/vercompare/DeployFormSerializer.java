/*
 * Reads the xml text from XmlSerializer into a DeployMetadata object, using DcxmlSerializer with
 * the given binder; when none is given, a DeployMetadataBinder is used. serializerToObject must be
 * called before getDeployMetadata.
 */
package kd.bos.metadata.vercompare;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployMetadataBinder;

/**
 * <p>DeployMetadata 对象序列化类</p>
 */
public class DeployFormSerializer extends XmlSerializer {

    /**
     * Null until serializerToObject succeeds; each call replaces it with a newly parsed object.
     */
    private DeployMetadata deployMetadata;

    public DeployFormSerializer(DcBinder dcBinder, String xml) {
        super(dcBinder, xml);
    }

    public DeployFormSerializer(String xml) {
        this(new DeployMetadataBinder(), xml);
    }

    public DeployMetadata getDeployMetadata() {
        return deployMetadata;
    }

    @Override
    public void serializerToObject() {
        if (xml == null) {
            throw new IllegalArgumentException("params error");
        }
        DcxmlSerializer serializer = new DcxmlSerializer(getDcBinder());
        serializer.setColloctionIgnorePKValue(true);
        this.deployMetadata = (DeployMetadata) serializer.deserializeFromString(xml, null);
    }
}

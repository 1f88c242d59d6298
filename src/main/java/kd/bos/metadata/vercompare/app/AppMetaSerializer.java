/*
 * Turns a deployment XML into application metadata for version comparison. The constructor runs
 * the superclass parse and then serializerToObject, which scans the parsed deployment's design
 * metas for the app design meta and its localized variant. The data XML of the last one matched is
 * deserialized with an "AppModel" serializer. This yields two results: the metadata merged over
 * its parent, when it names a parent, and that parent metadata alone.
 */
package kd.bos.metadata.vercompare.app;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.vercompare.DeployFormSerializer;

public class AppMetaSerializer extends DeployFormSerializer
{
	private AppMetadata appMetadata;
	private AppMetadata baseAppMetadata;

	private DesignAppMeta designAppMeta;
	private DesignAppMetaL designAppMetaL;
	private MetadataSerializer serializer;

	public AppMetadata getAppMetadata() {
		return this.appMetadata;
	}

	public AppMetadata getBaseAppMetadata() {
		return this.baseAppMetadata;
	}

	public DesignAppMeta getDesignAppMeta() {
		return this.designAppMeta;
	}

	public DesignAppMetaL getDesignAppMetaL() {
		return this.designAppMetaL;
	}

	public MetadataSerializer getSerializer() {
		return this.serializer;
	}

	public AppMetaSerializer(String xml)
	{

		super(xml);

		serializerToObject();
	}

	public void serializerToObject() {
		super.serializerToObject();
		String xml = null;
		DeployAppMetadata deployAppMetadata = (DeployAppMetadata)getDeployMetadata();
		// Each match overwrites xml, so the data of the last matching design meta wins; if nothing
		// matches, xml stays null and neither metadata field is set.
		if ((deployAppMetadata != null) && 
				(!deployAppMetadata.getDesignMetas().isEmpty()))
			for (AbstractDesignMeta designMeta : deployAppMetadata.getDesignMetas())
				if ((designMeta instanceof DesignAppMeta)) {
					this.designAppMeta = ((DesignAppMeta)designMeta);
					xml = designMeta.getDataXml();
				}
				else if ((designMeta instanceof DesignAppMetaL)) {
					this.designAppMetaL = ((DesignAppMetaL)designMeta);
					xml = designMeta.getDataXml();
				}
		// The serializer is created even when xml is null, so getSerializer never returns null
		// after construction; callers take its binder from here.
		this.serializer = new MetadataSerializer("AppModel", true);
		handleAppMetadata(this.serializer, xml);
	}

	private void handleAppMetadata(MetadataSerializer serializer, String xml) {
		if (xml != null) {
			this.appMetadata = ((AppMetadata)getMetadata(serializer, xml));
			this.baseAppMetadata = ((AppMetadata)getBaseMetadata(serializer, xml));
		}
	}

	private AbstractMetadata readBaseMetadata(AbstractMetadata metadata) {
		MetadataReader reader = new MetadataReader();
		// Extends filling is turned off only when the dev type equals "2"; any other value, null
		// included, turns it on.
		boolean isOriForm = !"2".equals(metadata.getDevType());
		reader.setFillExtends(isOriForm);
		return reader.readMeta(metadata.getParentId(), metadata.getDesingerMetaType(), false, true);
	}

	private Object getBaseMetadata(MetadataSerializer serializer, String xml) {
		AbstractMetadata sourceMeta = (AbstractMetadata)serializer.deserializeFromXml(xml, null);
		// A blank parent id means there is no parent to read, so the base metadata stays null.
		if (StringUtils.isBlank(sourceMeta.getParentId())) {
			return null;
		}

		return readBaseMetadata(sourceMeta);
	}

	/**
	 * The XML is deserialized twice: first on its own to learn the parent id, then over the parent
	 * read from the store so the result is the merged metadata. With the call to getBaseMetadata,
	 * the parent is read twice per construction.
	 */
	private Object getMetadata(MetadataSerializer serializer, String xml)
	{
		AbstractMetadata sourceMeta = (AbstractMetadata)serializer.deserializeFromXml(xml, null);
		// Without a parent, the first deserialization is already the final result.
		if (StringUtils.isBlank(sourceMeta.getParentId())) {
			return sourceMeta;
		}
		AbstractMetadata sourceBaseMetadata = readBaseMetadata(sourceMeta);
		return serializer.deserializeFromXml(xml, sourceBaseMetadata);
	}
}

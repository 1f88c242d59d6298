/*
 * Compares two versions of application XML and merges a selected difference tree back into a
 * design meta. compare parses both versions and keeps their serializers in fields. merge reads
 * those fields, so compare must run first on the same instance. Merge results go through a diff
 * XML against the last version's parent and end up as a design meta carrying the base version's
 * keys and audit fields.
 */
package kd.bos.metadata.vercompare.app;

import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.vercompare.DcTreeNode;
import kd.bos.metadata.vercompare.DcTreeSerializer;
import kd.bos.metadata.vercompare.MergeContext;

public class XcAppMetadata extends XmlAppMetadata
{
	private AppMetaSerializer lastSerializer;
	private AppMetaSerializer baseSerializer;
	private AppMetadata appMetadata;

	public AppMetaSerializer getLastSerializer() {
		return this.lastSerializer;
	}

	public AppMetaSerializer getBaseSerializer() {
		return this.baseSerializer;
	}

	public AppMetadata getAppMetadata() {
		return this.appMetadata;
	}

	/**
	 * xmlVer1 is taken as the latest version and xmlVer2 as the base; the tree comes from
	 * serialize(base, last), using only the latest version's binder.
	 */
	public DcTreeNode compare(String xmlVer1, String xmlVer2, boolean isOnlyDiff)
	{
		this.lastSerializer = new AppMetaSerializer(xmlVer1);
		AppMetadata lastAppMetadata = this.lastSerializer.getAppMetadata();
		this.baseSerializer = new AppMetaSerializer(xmlVer2);
		AppMetadata baseAppMetadata = this.baseSerializer.getAppMetadata();
		DcTreeSerializer dcTreeSerializer = new DcTreeSerializer(this.lastSerializer.getSerializer().getBinder());
		dcTreeSerializer.setOnlyDiff(isOnlyDiff);
		return dcTreeSerializer.serialize(baseAppMetadata, lastAppMetadata);
	}

	public Object merge(Object baseEntity, DcTreeNode dcTreeNode, MergeContext mergeContext) {
		// With no tree, baseEntity is kept as is. The returned object is the latest version's own
		// design meta, given only the base version's pk id or modify data.
		if (dcTreeNode == null) {
			this.appMetadata = ((AppMetadata)baseEntity);
			if (mergeContext.isMultiLang()) {
				// In multi-language mode, the localized meta carries the base version's pk id
				// rather than its own.
				this.lastSerializer.getDesignAppMetaL().setPkId(this.baseSerializer.getDesignAppMetaL().getPkId());
				return this.lastSerializer.getDesignAppMetaL();
			}
			setDesignMeta(this.lastSerializer.getDesignAppMeta(), this.baseSerializer.getDesignAppMeta());
			return this.lastSerializer.getDesignAppMeta();
		}

		DcTreeSerializer dcTreeSerializer = new DcTreeSerializer(this.lastSerializer.getSerializer().getBinder());
		// The tree's differences are applied onto baseEntity to form the merged metadata.
		this.appMetadata = ((AppMetadata)dcTreeSerializer.deserialize(dcTreeNode, baseEntity));

		IMetadataDaoPlugIn plugIn = MetadataServicePlugInProxy.create("AppModel");
		// Root children's parent ids are cleared on both the merged metadata and the latest
		// version's parent, so both sides of the diff below get the same treatment.
		plugIn.clearRootChildenParentId(this.appMetadata);
		if (this.lastSerializer.getBaseAppMetadata() != null) {
			plugIn.clearRootChildenParentId(this.lastSerializer.getBaseAppMetadata());
		}
		// The diff is taken against the latest version's parent; that argument is null when the
		// latest version names no parent.
		String xml = this.lastSerializer.getSerializer().buildDiffXml(
				this.appMetadata, this.lastSerializer
				.getBaseAppMetadata(), false);
		if (mergeContext.isMultiLang()) {
			DesignMetaL designMetaL = this.appMetadata.convertToDesignMetaL(
					mergeContext.getLocaleId(), xml);
			designMetaL.setPkId(this.baseSerializer.getDesignAppMetaL().getPkId());
			return designMetaL;
		}

		// Null description and reference app id are then replaced with empty strings before the
		// base audit fields are copied.
		DesignMeta meta = this.appMetadata.convertToDesignMeta(xml);

		fillAppMetadata((DesignAppMeta)meta);
		setDesignMeta((DesignAppMeta)meta, this.baseSerializer.getDesignAppMeta());

		return meta;
	}

	private void fillAppMetadata(DesignAppMeta meta)
	{
		if (meta.getDescription() == null) {
			meta.setDescription("");
		}
		if (meta.getRefAppId() == null)
			meta.setRefAppId("");
	}

	private void setDesignMeta(DesignAppMeta designMeta, DesignAppMeta baseDesignMeta)
	{
		// If either meta is missing, the target is left unchanged.
		if ((designMeta == null) || (baseDesignMeta == null)) {
			return;
		}

		// The merged meta keeps the base version's modify date and modifier, not those of the
		// latest version.
		designMeta.setModifyDate(baseDesignMeta.getModifyDate());
		designMeta.setModifier(baseDesignMeta.getModifier());
	}
}
